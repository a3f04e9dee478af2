// Stand-in for My webMethods Server's indexed business-data field of a task type
// (com.webmethods.portal.service.meta2.dbo.DisplayField).
package com.webmethods.portal.service.meta2.dbo;

public class DisplayField
{
    private final String fieldName;
    private final String displayFieldName;
    private final String bizDataType;

    public DisplayField(String fieldName, String displayFieldName, String bizDataType)
    {
        this.fieldName = fieldName;
        this.displayFieldName = displayFieldName;
        this.bizDataType = bizDataType;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public String getDisplayFieldName()
    {
        return displayFieldName;
    }

    public String getBizDataType()
    {
        return bizDataType;
    }
}
