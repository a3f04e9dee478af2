package com.zallador.sbpm.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A candybar: an item of the candybar list (a process type, task type or case type)
 * with its display name, candybar type (see {@link CandybarType}), pinned state and description.
 *
 * @param <T> the type of the item: ProcessTask, TaskType or CaseType
 */
@XmlRootElement
public class Candybar<T>
{
    private String name;

    private String type;

    private boolean pinned;

    private T item;

    private String description;

    public Candybar()
    {
    }

    public Candybar(String name, String type, boolean pinned, T item, String description)
    {
        this.name = name;
        this.type = type;
        this.pinned = pinned;
        this.item = item;
        this.description = description;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public boolean isPinned()
    {
        return pinned;
    }

    public void setPinned(boolean pinned)
    {
        this.pinned = pinned;
    }

    public T getItem()
    {
        return item;
    }

    public void setItem(T item)
    {
        this.item = item;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

}
