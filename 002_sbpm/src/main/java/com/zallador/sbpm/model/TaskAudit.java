/*
 * Turns a platform task audit entry into a flat bean whose getters expose its values for JSON or
 * XML output. The entry constructor stores the entry and calls initialize(), which copies the id,
 * the task URI as a string, the creation date and the version number directly. The initialize*
 * methods derive the rest: difference strings, a source name, a localized operation label and the
 * raw operation code. Those methods all read the stored entry, so they need it set first; the
 * no-arg constructor leaves it null and relies on the setters.
 */
package com.zallador.sbpm.model;

import com.webmethods.caf.faces.data.task.TaskProviderUtils;
import com.webmethods.portal.mech.task.impl.TaskHelper;
import com.webmethods.portal.service.meta2.thing.impl.ThingID;
import com.webmethods.portal.service.task.ITaskAuditEntry;
import com.webmethods.portal.system.IURI;
import com.webmethods.rtl.util.obj.DifferenceEntry;
import com.webmethods.rtl.util.obj.DifferenceMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

/**
	This will be exposed to the javascript layer in the form of a JSON
	Hence the variables should be exposed with the getters and setters
*/
@XmlRootElement
public class TaskAudit {
    /**
     * Has no getter or setter; it only feeds the initialize methods.
     */
    private ITaskAuditEntry entry;
    private int id;
    private String taskURI;
    private Date createdDate;
    private String source;
    private String operationType;
    private int taskVersionNumber;
    /**
     * Holds one string per difference entry. It is null when the audit entry has no properties
     * map, and an empty array when that map has no "difference" value.
     */
    private String[] difference;
    private int operationCode;

    public TaskAudit() {
    }

    public TaskAudit(ITaskAuditEntry entry) {
        this.entry = entry;
        initialize();
    }

    /**
     * Each step reads the entry on its own, so the order of the steps does not change the result.
     */
    private void initialize() {
        this.initializeDifference();
        this.setId(entry.getID());
        this.setTaskURI(entry.getTaskURI().toString());
        this.setCreatedDate(entry.getCreatedDate());
        this.initializeSource();
        this.initializeOperationType();
        this.setTaskVersionNumber(entry.getTaskVersionNumber());
        this.initializeOperationCode();
    }

    public void initializeDifference() {
        String[] differences = null;
        Map<?,?> props = entry.getProperties();
        // With no properties map the method skips the list and leaves difference null, not empty.
        if (props != null) {
            List<String> entries = new ArrayList<String>();
            // The value under "difference" is cast to DifferenceMap. A missing key yields an empty
            // array, and a map of two entries yields a two-element array of their toString()
            // texts.
            DifferenceMap map = (DifferenceMap) props.get("difference");
            if (map != null) {
                for (Iterator<?> i = map.iterator(); i.hasNext();) {
                    DifferenceEntry de = (DifferenceEntry) i.next();
                    entries.add(de.toString());
                }
            }
        differences = entries.toArray(new String[0]);
        }
        this.difference = differences; 
    }

    public void initializeSource() {
        String source = null; 
		IURI sourceURI = entry.getSourceURI();
		// A ThingID source is resolved to a principal name through TaskHelper. If that lookup
		// throws, the stack trace is printed and source stays null.
		if(sourceURI instanceof ThingID){
			try {
				source = TaskHelper.principalName((ThingID) sourceURI);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			// Any other URI kind is kept as its plain string form.
			source = sourceURI.toString(); 
		}
        this.setSource(source);
    }

    public void initializeOperationType() {
        // Builds the resource key by appending the operation int to a fixed prefix. For example,
        // operation 3 looks up "com.webmethods.caf.task.audit.operation.3".
        this.setOperationType(TaskProviderUtils.getTaskResource("com.webmethods.caf.task.audit.operation." + entry.getOperation()));
    }

    public void initializeOperationCode() {
        // Keeps the raw operation int next to the localized label, because both are read from the
        // same entry.getOperation() value.
        this.setOperationCode(entry.getOperation());
    }

    

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    

    /**
     * @return the taskURI
     */
    public String getTaskURI() {
        return taskURI;
    }

    /**
     * @param taskURI the taskURI to set
     */
    public void setTaskURI(String taskURI) {
        this.taskURI = taskURI;
    }

    

    /**
     * @return the createdDate
     */
    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * @param createdDate the createdDate to set
     */
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    

    /**
     * @return the Source
     */
    public String getSource() {
        return source;
    }

    /**
     * @param source the source to set
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * @return the operation type
     */
    public String getOperationType() {
        return operationType;
    }

    /**
     * @param operationType
     */
    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    /**
     * @return the task version number
     */
    public int getTaskVersionNumber() {
        return taskVersionNumber;
    }

    /**
     * @param taskVersionNumber
     */
    public void setTaskVersionNumber(int taskVersionNumber) {
        this.taskVersionNumber = taskVersionNumber;
    }

    /**
     * @return the difference
     */
    public String[] getDifference() {
        return difference;
    }

    /**
     * @param difference
     */
    public void setDifference(String[] difference) {
        this.difference = difference;
    }

    /**
     * @return the OperationCodeType
     */
    public int getOperationCode() {
        return this.operationCode;
    }

    public void setOperationCode(int operationCode) {
        this.operationCode = operationCode;
    }

}
