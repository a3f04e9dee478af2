/*
 * Mutable bean for one saved-search link with its hit count. It carries a JAXB root annotation and
 * has no custom logic; every string field is null until set.
 */
package com.zallador.sbpm.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A key link: a saved search shown with the number of tasks it finds.
 */
@XmlRootElement
public class KeyLink
{
    private String id;

    private String keyLinkName;

    private String keyLinkIcon;

    /**
     * A long keeps counts beyond the int range. It reads 0 when never set, which looks the same as
     * a search that found nothing.
     */
    private long count;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getKeyLinkName()
    {
        return keyLinkName;
    }

    public void setKeyLinkName(String keyLinkName)
    {
        this.keyLinkName = keyLinkName;
    }

    public String getKeyLinkIcon()
    {
        return keyLinkIcon;
    }

    public void setKeyLinkIcon(String keyLinkIcon)
    {
        this.keyLinkIcon = keyLinkIcon;
    }

    public long getCount()
    {
        return count;
    }

    public void setCount(long count)
    {
        this.count = count;
    }

}
