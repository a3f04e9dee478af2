// Stand-in for My webMethods Server's social keyword (com.webmethods.portal.service.socialkeyword.Keyword):
// a tag with its id and name.
package com.webmethods.portal.service.socialkeyword;

public class Keyword
{
    private final Integer keywordID;
    private final String keywordName;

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
