// Stand-in for My webMethods Server's social keyword (com.webmethods.portal.service.socialkeyword.Keyword):
// a tag with its id and name (also read from JSON, e.g. a remote task engine's guidance).
package com.webmethods.portal.service.socialkeyword;

public class Keyword
{
    private Integer keywordID;
    private String keywordName;

    public Keyword()
    {
    }

    public Keyword(Integer keywordID, String keywordName)
    {
        this.keywordID = keywordID;
        this.keywordName = keywordName;
    }

    public Integer getKeywordID()
    {
        return keywordID;
    }

    public String getKeywordName()
    {
        return keywordName;
    }

    @Override
    public String toString()
    {
        return keywordName;
    }
}
