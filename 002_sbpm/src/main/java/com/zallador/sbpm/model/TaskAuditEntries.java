package com.zallador.sbpm.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
	This will be exposed to the javascript layer in the form of a JSON
	Hence the variables should be exposed with the getters and setters
*/

@XmlRootElement
public class TaskAuditEntries {
	private Collection<TaskAuditModel> taskAuditEntries;
    private boolean moreAvailable;  
	

	 @XmlElement
    public Collection<TaskAuditModel> getTaskAuditEntries() {
      return taskAuditEntries;
    }

    public void setTaskAuditEntries(Collection<TaskAuditModel> taskAuditEntries) {
        this.taskAuditEntries = taskAuditEntries;
    }
    
    /**
	 * @return the moreAvailable
	 */
	public boolean isMoreAvailable() {
		return moreAvailable;
	}

	/**
	 * @param moreAvailable the moreAvailable to set
	 */
	public void setMoreAvailable(boolean moreAvailable) {
		this.moreAvailable = moreAvailable;
	}

}
