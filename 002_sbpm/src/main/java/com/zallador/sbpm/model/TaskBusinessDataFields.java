package com.zallador.sbpm.model;

import java.util.List;

/**
*   This models business data fields mapped to a task.
*   Model class for a list of instances of TaskBusinessDataField
*   The class must be serialized before sending it to the UI
*/

public class TaskBusinessDataFields {

    List<TaskBusinessDataField> taskBusinessDataField;

    /**
     * @return the taskBusinessDataField
     */
    public List<TaskBusinessDataField> getTaskBusinessDataField() {
        return taskBusinessDataField;
    }

    /**
     * @param taskBusinessDataField the taskBusinessDataField to set
     */
    public void setTaskBusinessDataField(List<TaskBusinessDataField> taskBusinessDataField) {
        this.taskBusinessDataField = taskBusinessDataField;
    }



    
}
