/*
 * Bundles Expert entries with Keyword tags from the imported socialkeyword package into one answer
 * object. Unknown JSON members are ignored when it is read. Both lists stay null until set.
 */
package com.zallador.sbpm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.webmethods.portal.service.socialkeyword.Keyword;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Recommended experts and tags for a task.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class GuidanceList
{
    private List<Expert> expertList;

    /**
     * This list holds Keyword objects directly, not plain strings, so how it serializes depends on
     * how Keyword maps.
     */
    private List<Keyword> tagList;

    public List<Expert> getExpertList()
    {
        return expertList;
    }

    public void setExpertList(List<Expert> expertList)
    {
        this.expertList = expertList;
    }

    public List<Keyword> getTagList()
    {
        return tagList;
    }

    public void setTagList(List<Keyword> tagList)
    {
        this.tagList = tagList;
    }

}
