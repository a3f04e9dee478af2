package com.zallador.sbpm.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.zallador.sbpm.adapters.TaskDataSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@edu.umd.cs.findbugs.annotations.SuppressWarnings({
        "EI_EXPOSE_REP",
        "EI_EXPOSE_REP2"  })
public class Task {
    private int id = 0;
    private String status = null;
    private String createdBy = null;
    private String createdDate = null;
    private String taskDefinitionURI = null;
    private String name = null;
    private String description = null;
    private String lastModifiedDate = null;
    private String lastModifiedBy = null;
    private int priority = -1;                                  // -1 indicates that the priority is null;
    private int versionNumber = 0;
    private List<String> acceptedByList = null;
    private List<String> contributedByList = null;
    private String lastAcceptedBy = null;
    private String lastAcceptedDate = null;
    private String taskTypeId;
    private TaskType taskType;

    private List<String> assignedToList = null;
    private List<String> delegatedToList = null;
    private List<String> delegatedFromList = null;
    private List<String> processedRulesList = null;
    private String expireDate = null;
    private int pendingUpdates = 0;

    private String processInstanceID = null;
    private String processModelID = null;
    private String processModelVersion = null;
    private String processDetailsPortletAlias = null;
    private String stepID = null;
    private int stepIteration = 0;
    private int processIteration = 0;
    private String auditContext = null;

    private String customTaskID = null;

    private String collaborationProcessID = null;
    private String collaborationStepID = null;
    private int m_parentTaskID = 0;
    private List<Task> children; // This will be populated if this is a parent task

    private List<String> assignedToDisplayList = null;
    private List<String> contributedByDisplayList = null;
    private List<String> delegatedFromDisplayList = null;
    private List<String> delegatedToDisplayList = null;
    private String createdByDisplay = null;
    private String lastModifiedByDisplay = null;
    private String lastAcceptedByDisplay = null;

    private int childTaskCount = 0;
    private boolean childTasks = false;

    @JsonSerialize(using=TaskDataSerializer.class)
    private Map taskData;  //map of taskProperty objects

    private Map<String,String> delegationMap;  //key=id, value=name

    private Integer isMandatory = 0;

    private String taskScheduleDate = null;

    private String duration = null;

    private String taskDetailGadgetURI = null;

    
    public String getTaskScheduleDate() {
        return taskScheduleDate;
    }

    public void setTaskScheduleDate(String nextStartDate) {
        this.taskScheduleDate = nextStartDate;
    }

    
    public Integer getIsMandatory() {
        return this.isMandatory;
    }

    public void setIsMandatory(Integer isMandatory) {
        this.isMandatory = isMandatory;
    }


    
    //GETTERS, SETTERS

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
     * @return the status
     */
    
    public String getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the createdBy
     */
    
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * @param createdBy the createdBy to set
     */
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * @return the createdDate
     */
    
    public String getCreatedDate() {
        return createdDate;
    }

    /**
     * @param createdDate the createdDate to set
     */
    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * @return the name
     */
    
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the description
     */
    
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the taskDefinitionURI
     */
    
    public String getTaskDefinitionURI() {
        return taskDefinitionURI;
    }

    /**
     * @param taskDefinitionURI the taskDefinitionURI to set
     */
    public void setTaskDefinitionURI(String taskDefinitionURI) {
        this.taskDefinitionURI = taskDefinitionURI;
    }

    /**
     * @return the lastModifiedDate
     */
    
    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    /**
     * @param lastModifiedDate the lastModifiedDate to set
     */
    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    /**
     * @return the lastModifiedBy
     */
    
    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    /**
     * @param lastModifiedBy the lastModifiedBy to set
     */
    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    /**
     * @return the priority
     */
    
    public int getPriority() {
        return priority;
    }

    /**
     * @param priority the priority to set
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * @return the versionNumber
     */
    
    public int getVersionNumber() {
        return versionNumber;
    }

    /**
     * @param versionNumber the versionNumber to set
     */
    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    /**
     * @return the acceptedByList
     */
    
    public List<String> getAcceptedByList() {
        return acceptedByList;
    }

    /**
     * @param acceptedByList the acceptedByList to set
     */
    public void setAcceptedByList(List<String> acceptedByList) {
        this.acceptedByList = acceptedByList;
    }

    /**
     * @return the contributedByList
     */
    
    public List<String> getContributedByList() {
        return contributedByList;
    }

    /**
     * @param contributedByList the contributedByList to set
     */
    public void setContributedByList(List<String> contributedByList) {
        this.contributedByList = contributedByList;
    }

    /**
     * @return the lastAcceptedBy
     */
    
    public String getLastAcceptedBy() {
        return lastAcceptedBy;
    }

    /**
     * @param lastAcceptedBy the lastAcceptedBy to set
     */
    public void setLastAcceptedBy(String lastAcceptedBy) {
        this.lastAcceptedBy = lastAcceptedBy;
    }

    /**
     * @return the lastAcceptedByDisplay
     */
    
    public String getLastAcceptedByDisplay() {
        return lastAcceptedByDisplay;
    }

    /**
     * @param lastAcceptedByDisplay the lastAcceptedByDisplay to set
     */
    public void setLastAcceptedByDisplay(String lastAcceptedByDisplay) {
        this.lastAcceptedByDisplay = lastAcceptedByDisplay;
    }
    /**
     * @return the lastAcceptedDate
     */
    
    public String getLastAcceptedDate() {
        return lastAcceptedDate;
    }

    /**
     * @param lastAcceptedDate the lastAcceptedDate to set
     */
    public void setLastAcceptedDate(String lastAcceptedDate) {
        this.lastAcceptedDate = lastAcceptedDate;
    }
    /**
     * @return the assignedToList
     */
    
    public List<String> getAssignedToList() {
        return assignedToList;
    }

    /**
     * @param assignedToList the assignedToList to set
     */
    public void setAssignedToList(List<String> assignedToList) {
        this.assignedToList = assignedToList;
    }

    /**
     * @return the delegatedToList
     */
    
    public List<String> getDelegatedToList() {
        return delegatedToList;
    }

    /**
     * @param delegatedToList the delegatedToList to set
     */
    public void setDelegatedToList(List<String> delegatedToList) {
        this.delegatedToList = delegatedToList;
    }

    /**
     * @return the delegatedFromList
     */
    
    public List<String> getDelegatedFromList() {
        return delegatedFromList;
    }

    /**
     * @param delegatedFromList the delegatedFromList to set
     */
    public void setDelegatedFromList(List<String> delegatedFromList) {
        this.delegatedFromList = delegatedFromList;
    }

    /**
     * @return the delegatedFromDisplayList
     */
    
    public List<String> getDelegatedFromDisplayList() {
        return delegatedFromDisplayList;
    }

    /**
     * @param delegatedFromDisplayList the delegatedFromDisplayList to set
     */
    public void setDelegatedFromDisplayList(List<String> delegatedFromDisplayList) {
        this.delegatedFromDisplayList = delegatedFromDisplayList;
    }

    /**
     * @return the delegatedToDisplayList
     */
    
    public List<String> getDelegatedToDisplayList() {
        return delegatedToDisplayList;
    }

    /**
     * @param delegatedToDisplayList the delegatedToDisplayList to set
     */
    public void setDelegatedToDisplayList(List<String> delegatedToDisplayList) {
        this.delegatedToDisplayList = delegatedToDisplayList;
    }

    /**
     * @return the processedRulesList
     */
    
    public List<String> getProcessedRulesList() {
        return processedRulesList;
    }

    /**
     * @param processedRulesList the processedRulesList to set
     */
    public void setProcessedRulesList(List<String> processedRulesList) {
        this.processedRulesList = processedRulesList;
    }

    /**
     * @return the expireDate
     */
    
    public String getExpireDate() {
        return expireDate;
    }

    /**
     * @param expireDate the expireDate to set
     */
    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * @return the pendingUpdates
     */
    
    public int getPendingUpdates() {
        return pendingUpdates;
    }

    /**
     * @param pendingUpdates the pendingUpdates to set
     */
    public void setPendingUpdates(int pendingUpdates) {
        this.pendingUpdates = pendingUpdates;
    }

    /**
     * @return the processInstanceID
     */
    
    public String getProcessInstanceID() {
        return processInstanceID;
    }

    /**
     * @param processInstanceID the processInstanceID to set
     */
    public void setProcessInstanceID(String processInstanceID) {
        this.processInstanceID = processInstanceID;
    }

    /**
     * @return the processModelID
     */
    
    public String getProcessModelID() {
        return processModelID;
    }

    /**
     * @param processModelID the processModelID to set
     */
    public void setProcessModelID(String processModelID) {
        this.processModelID = processModelID;
    }

    /**
     * @return the processModelVersion
     */
    
    public String getProcessModelVersion() {
        return processModelVersion;
    }

    /**
     * @param processModelVersion the processModelVersion to set
     */
    public void setProcessModelVersion(String processModelVersion) {
        this.processModelVersion = processModelVersion;
    }

    /**
     * @return the processDetailsPortletAlias
     */
    
    public String getProcessDetailsPortletAlias() {
        return processDetailsPortletAlias;
    }

    /**
     * @param processDetailsPortletAlias the processDetailsPortletAlias to set
     */
    public void setProcessDetailsPortletAlias(String processDetailsPortletAlias) {
        this.processDetailsPortletAlias = processDetailsPortletAlias;
    }

    /**
     * @return the stepID
     */
    
    public String getStepID() {
        return stepID;
    }

    /**
     * @param stepID the stepID to set
     */
    public void setStepID(String stepID) {
        this.stepID = stepID;
    }

    /**
     * @return the stepIteration
     */
    
    public int getStepIteration() {
        return stepIteration;
    }

    /**
     * @param stepIteration the stepIteration to set
     */
    public void setStepIteration(int stepIteration) {
        this.stepIteration = stepIteration;
    }

    /**
     * @return the processIteration
     */
    
    public int getProcessIteration() {
        return processIteration;
    }

    /**
     * @param processIteration the processIteration to set
     */
    public void setProcessIteration(int processIteration) {
        this.processIteration = processIteration;
    }

    /**
     * @return the auditContext
     */
    
    public String getAuditContext() {
        return auditContext;
    }

    /**
     * @param auditContext the auditContext to set
     */
    public void setAuditContext(String auditContext) {
        this.auditContext = auditContext;
    }

    /**
     * @return the customTaskID
     */
    
    public String getCustomTaskID() {
        return customTaskID;
    }

    /**
     * @param customTaskID the customTaskID to set
     */
    public void setCustomTaskID(String customTaskID) {
        this.customTaskID = customTaskID;
    }

    /**
     * @return the collaborationProcessID
     */
    
    public String getCollaborationProcessID() {
        return collaborationProcessID;
    }

    /**
     * @param collaborationProcessID the collaborationProcessID to set
     */
    public void setCollaborationProcessID(String collaborationProcessID) {
        this.collaborationProcessID = collaborationProcessID;
    }

    /**
     * @return the collaborationStepID
     */
    
    public String getCollaborationStepID() {
        return collaborationStepID;
    }

    /**
     * @param collaborationStepID the collaborationStepID to set
     */
    public void setCollaborationStepID(String collaborationStepID) {
        this.collaborationStepID = collaborationStepID;
    }

    /**
     * @return the m_parentTaskID
     */
    
    public int getM_parentTaskID() {
        return m_parentTaskID;
    }

    /**
     * @param m_parentTaskID the m_parentTaskID to set
     */
    public void setM_parentTaskID(int m_parentTaskID) {
        this.m_parentTaskID = m_parentTaskID;
    }

    /** return The list of children tasks
    */
    @XmlElement
    
    public List<Task> getChildren() {
        return children;
    }

    /**
     * @param children the list of children tasks to set
    */
    public void setChildren(List<Task> children) {
        this.children = children;
    }
    
    /**
     * Adds a child task, creating the list of children if needed
    */
    public void addChildren(Task task) {
        if(children == null)
        	children = new ArrayList<Task>();
        children.add(task);
    }

    /**
     * @return the taskTypeId
     */
    public String getTaskTypeId() {
        return taskTypeId;
    }

    /**
     * @param taskTypeId the taskTypeId to set
     */
    public void setTaskTypeId(String taskTypeId) {
        this.taskTypeId = taskTypeId;
    }
 
    /**
     * @return the TaskType 
     */
    public TaskType getTaskType() {
        return taskType;
    }

    /**
     * @param taskType the taskType to set
     */
    public void setTaskType(TaskType taskType) {
        this.taskType = taskType;
    }
   
    /**
     * @return the assignedToDisplayList
     */
    
    public List<String> getAssignedToDisplayList() {
        return assignedToDisplayList;
    }

    /**
     * @param assignedToDisplayList the assignedToDisplayList to set
     */
    public void setAssignedToDisplayList(List<String> assignedToDisplayList) {
        this.assignedToDisplayList = assignedToDisplayList;
    }
    /**
     * @return the contributedByDisplayList
     */
    
    public List<String> getContributedByDisplayList() {
        return contributedByDisplayList;
    }

    /**
     * @param contributedByDisplayList the contributedByDisplayList to set
     */
    public void setContributedByDisplayList(List<String> contributedByDisplayList) {
        this.contributedByDisplayList = contributedByDisplayList;
    }

    /**
     * @return the createdByDisplay
     */
    
    public String getCreatedByDisplay() {
        return createdByDisplay;
    }

    /**
     * @param createdByDisplay the createdByDisplay to set
     */
    public void setCreatedByDisplay(String createdByDisplay) {
        this.createdByDisplay = createdByDisplay;
    }

    /**
     * @return the lastModifiedByDisplay
     */
    
    public String getLastModifiedByDisplay() {
        return lastModifiedByDisplay;
    }

    /**
     * @param lastModifiedByDisplay the lastModifiedByDisplay to set
     */
    public void setLastModifiedByDisplay(String lastModifiedByDisplay) {
        this.lastModifiedByDisplay = lastModifiedByDisplay;
    }

    /**
     * @return the taskData
     */
    public Map getTaskData() {
        return taskData;
    }

    /**
     * @param taskData the taskData to set
     */
    public void setTaskData(Map taskData) {
        this.taskData = taskData;
    }

    public int getChildTaskCount() {
        return this.childTaskCount;
    }

    public void setChildTaskCount(int childTaskCount) {
        this.childTaskCount = childTaskCount;
    }

    public boolean hasChildTasks() {
        return this.childTasks;
    }

    public void setChildTasks(boolean childTasks) {
        this.childTasks = childTasks;
    }

    /**
     * @return the delegationMap
     */
    public Map<String,String> getDelegationMap() {
        return delegationMap;
    }

    /**
     * @param delegationMap the delegationMap to set
     */
    public void setDelegationMap(Map<String,String> delegationMap) {
        this.delegationMap = delegationMap;
    }

    /**
     * @return the duration
     */
    public String getDuration() {
        return this.duration;
    }

    /**
     * @param duration the duration to set
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }
    
    /**
     * @return the taskDetailGadgetURI
     */
    public String getTaskDetailGadgetURI() {
        return taskDetailGadgetURI;
    }

    /**
     * @param taskDetailGadgetURI the taskDetailGadgetURI to set
     */
    public void setTaskDetailGadgetURI(String taskDetailGadgetURI) {
        this.taskDetailGadgetURI = taskDetailGadgetURI;
    }
}
