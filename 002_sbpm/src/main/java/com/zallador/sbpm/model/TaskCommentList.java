package com.zallador.sbpm.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
	This is the container for holding list of task comments.	
	This will be exposed to the javascript layer in the form of a JSON
	Hence the variables should be exposed with the getters and setters
*/

@XmlRootElement
public class TaskCommentList {
	private Collection<TaskComment> taskComments;
    private int next;
    private int totalComments;


	 @XmlElement
    public Collection<TaskComment> getTaskComments() {
      return taskComments;
    }

    public void setTaskComments(Collection<TaskComment> taskComments) {
        this.taskComments = taskComments;
    }

    public int getNext() {
    	return this.next;
    }

    public void setNext(int next){
    	this.next = next;
    }

    public int getTotalComments(){
    	return  this.totalComments;
    }

    public void setTotalComments(int totalComments){
    	this.totalComments = totalComments;
    }
}
