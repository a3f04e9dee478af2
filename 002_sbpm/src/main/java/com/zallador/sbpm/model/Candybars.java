/*
 * Bundles three Candybar collections, typed by ProcessTask, TaskType and CaseType, together with a
 * paging flag and a message into one JAXB root element for XML output. Each field is set on its
 * own, and nothing ties the collections to each other or to the flag.
 */
package com.zallador.sbpm.model;

import java.util.Collection;
import java.util.Collections;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Encapsulates the candybar information into POJO for XML marshaling
 * 
 */
@XmlRootElement
public class Candybars
{
    private Collection<Candybar<ProcessTask>> processTypeCandybars;

    private Collection<Candybar<TaskType>> taskTypeCandybars;

    private Collection<Candybar<CaseType>> caseTypeCandybars;

    /**
     * Boxed, so it has three states. An unset value stays null, and a caller that unboxes it to
     * boolean gets a NullPointerException.
     */
    private Boolean hasMoreItems;

    private String message;

    public Boolean getHasMoreItems()
    {
        return hasMoreItems;
    }

    public void setHasMoreItems(Boolean hasMoreItems)
    {
        this.hasMoreItems = hasMoreItems;
    }

    public Collection<Candybar<ProcessTask>> getProcessTypeCandybars()
    {
        // Only this collection getter guards against null, returning an immutable empty list. The
        // task-type and case-type getters below return null when unset, so callers must check
        // those.
        return processTypeCandybars != null ? processTypeCandybars : Collections.emptyList();
    }

    public void setProcessTypeCandybars(Collection<Candybar<ProcessTask>> processTypeCandybars)
    {
        this.processTypeCandybars = processTypeCandybars;
    }

    public Collection<Candybar<TaskType>> getTaskTypeCandybars()
    {
        return taskTypeCandybars;
    }

    public void setTaskTypeCandybars(Collection<Candybar<TaskType>> taskTypeCandybars)
    {
        this.taskTypeCandybars = taskTypeCandybars;
    }

    public Collection<Candybar<CaseType>> getCaseTypeCandybars()
    {
        return caseTypeCandybars;
    }

    public void setCaseTypeCandybars(Collection<Candybar<CaseType>> caseTypeCandybars)
    {
        this.caseTypeCandybars = caseTypeCandybars;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
