/*
 * Converts a map to and from its JSON text so JAXB can carry a map-typed property as one string.
 * Both directions build a new Jackson ObjectMapper on each call.
 */
package com.zallador.sbpm.adapters;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class AdditionalPropertiesAdapter extends XmlAdapter<String, Map<?,?>> {


    public AdditionalPropertiesAdapter() throws Exception {

    }

    @Override
    public String marshal(Map<?, ?> m) throws Exception {
        return new ObjectMapper().writeValueAsString(m);
    }

    @Override
    public Map<?, ?> unmarshal(String str) throws Exception {

        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(str, Map.class);

    }
}
