package com.zallador.sbpm.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A page of tasks and the total number of tasks found; an empty list when no task is found.
 */
@XmlRootElement
public class TaskList {
    private int totalRecords;
    private List<Task> tasks = new ArrayList<Task>();

    public int getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    /**
     * @param tasks the tasks; a collection that is not a list is copied into one
     */
    public void setTasks(Collection<Task> tasks) {
        this.tasks = (tasks == null || tasks instanceof List) ? (List<Task>) tasks : new ArrayList<Task>(tasks);
    }

}
