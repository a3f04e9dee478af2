// Stand-in for the CAF inbox search term (com.webmethods.caf.faces.data.task.impl.DynamicSearchQueryTerm):
// a field name and a value (a String, a DateRange or a PrincipalModelList).
package com.webmethods.caf.faces.data.task.impl;

import java.io.Serializable;

public class DynamicSearchQueryTerm implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String fieldName;
    private Object fieldValue;

    public String getFieldName()
    {
        return fieldName;
    }

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    public Object getFieldValue()
    {
        return fieldValue;
    }

    public void setFieldValue(Object fieldValue)
    {
        this.fieldValue = fieldValue;
    }
}
