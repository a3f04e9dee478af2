package com.zallador.sbpm.model;

/**
 * A business data field of a task type: its name, display name, data type
 * and whether it is indexed for search.
 */
public class TaskBusinessDataField {
    private String fieldName;
    private String displayFieldName;
    private String type;
    private boolean indexed;

    public TaskBusinessDataField(String fieldName, String displayFieldName) {
        this.fieldName = fieldName;
        this.displayFieldName = displayFieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getDisplayFieldName() {
        return displayFieldName;
    }

    public void setDisplayFieldName(String displayFieldName) {
        this.displayFieldName = displayFieldName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isIndexed() {
        return indexed;
    }

    public void setIndexed(boolean indexed) {
        this.indexed = indexed;
    }

}
