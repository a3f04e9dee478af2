// Stand-in for My webMethods Server's task search term (com.webmethods.portal.service.task.TaskSearchQueryTerm):
// fields, an operator and a value.
package com.webmethods.portal.service.task;

/**
 * Operators: "=", "<>", "<", "<=", ">", ">=", "like", "not like", "contains", "in", "not in",
 * "between", "is empty", "is not empty", "is null", "is not null".
 */
public class TaskSearchQueryTerm
{
    private final String[] fields;
    private String operator;
    private Object value;

    public TaskSearchQueryTerm(String field, String operator, Object value)
    {
        this(new String[] { field }, operator, value);
    }

    public TaskSearchQueryTerm(String[] fields, String operator, Object value)
    {
        this.fields = fields;
        this.operator = operator;
        this.value = value;
    }

    /** The fields, as the term holds them (changes to the array change the term). */
    public String[] getFields()
    {
        return fields;
    }

    public String getOperator()
    {
        return operator;
    }

    public void setOperator(String operator)
    {
        this.operator = operator;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }
}
