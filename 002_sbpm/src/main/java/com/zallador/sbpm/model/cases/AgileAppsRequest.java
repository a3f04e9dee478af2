package com.zallador.sbpm.model.cases;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zallador.sbpm.model.CaseSavedSearch;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request envelope of the AgileApps REST API. Serialises as
 * <pre>{"platform": {"record": data}}</pre>
 * or, for a view (a {@link CaseSavedSearch}), as
 * <pre>{"platform": {"view": data}}</pre>
 * The data is written with its own serializer, so custom serializers
 * registered on the ObjectMapper apply to it.
 */
public class AgileAppsRequest
{
    private Object data;

    public AgileAppsRequest()
    {
    }

    public void setData(Object data)
    {
        this.data = data;
    }

    @JsonProperty("platform")
    public Map<String, Object> getPlatform()
    {
        Map<String, Object> platform = new LinkedHashMap<String, Object>();
        platform.put(data instanceof CaseSavedSearch ? "view" : "record", data);
        return platform;
    }
}
