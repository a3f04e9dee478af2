// Stand-in for My webMethods Server's full-text (Hpstra) index table of a task type
// (com.webmethods.portal.service.meta2.dbo.HpstraIndexTable).
package com.webmethods.portal.service.meta2.dbo;

import java.util.ArrayList;
import java.util.List;

public class HpstraIndexTable
{
    private final List<DisplayField> fields = new ArrayList<DisplayField>();

    /** A table of the named business-data fields. */
    public HpstraIndexTable(List<String> fieldNames)
    {
        if (fieldNames != null)
        {
            for (String name : fieldNames)
            {
                fields.add(new DisplayField(name));
            }
        }
    }

    public List<DisplayField> getFields()
    {
        return fields;
    }

    /** One full-text indexed field. */
    public static class DisplayField
    {
        private final String fieldName;

        public DisplayField(String fieldName)
        {
            this.fieldName = fieldName;
        }

        public String getFieldName()
        {
            return fieldName;
        }
    }
}
