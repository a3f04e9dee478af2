/*
 * Looks up, updates and gathers attachments for tasks on behalf of a given user. Each call
 * resolves the task URI and the user's portal context through ProviderHelper, then calls either
 * the task business policy or a named portal command. getTaskDetails turns the found ITask into
 * the model Task through TaskUtil, and updateTask sends a property map built from the fields set
 * on the incoming Task. getTaskAttachments walks the sub-tasks of a parent task and runs the
 * attachment command for each one through invoke and getCommand. Portal and runtime failures are
 * wrapped in SbpmException, while getTaskDetails lets its localized not-found error through
 * unchanged.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Task;
import com.zallador.sbpm.model.TaskList;
import com.zallador.sbpm.model.activitystream.TaskAttachment;
import com.zallador.sbpm.providers.ICollaborationTaskProvider;
import com.zallador.sbpm.providers.ITaskDetailsProvider;
import com.zallador.sbpm.util.TaskUtil;
import com.webmethods.caf.faces.data.attachments.IAttachmentItem;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.BizException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.command.ICommand;
import com.webmethods.portal.bizPolicy.command.ICommandManager;
import com.webmethods.portal.bizPolicy.command.impl.CommandBean;
import com.webmethods.portal.bizPolicy.command.task.webservice.GetTaskAttachmentsWS;
import com.webmethods.portal.resources.BizPolicy;
import com.webmethods.portal.service.task.ITask;
import com.webmethods.portal.system.IURI;
import com.webmethods.portal.system.PortalSystem;
import com.webmethods.rtl.util.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is the implementation for the provider which deals with task related operations.
 *
 */
public class TaskDetailsProvider implements ITaskDetailsProvider {

	/**
     * {@inheritDoc}
     */
	@Override
	public Task getTaskDetails (String userID, String taskID) throws SbpmException, BCLocalizedException {
		Task taskDetails = null;
		
		try {
			// The message key passed here is the same one used for the localized error thrown
			// below when no task comes back.
			IURI taskURI = ProviderHelper.getURI(taskID, "SBPAPII0003");
			IContext context = ProviderHelper.getCurrentContext(userID);			
			ITask task = ProviderHelper.getTaskBizPolicy().getTask(context, taskURI);
			// A missing task is reported as a localized error in the user's locale instead of
			// being returned as a null Task.
			if(task == null){
				throw new BCLocalizedException("SBPAPII0003", ProviderHelper.getUserLocale(userID));
			}
			taskDetails = TaskUtil.getTaskDetails(task, context);
		} catch(BCLocalizedException e){
			// Rethrown as-is so the localized message reaches the caller instead of being wrapped
			// by the generic handlers that follow.
			throw e;
		} catch (PortalException e) {
			// The PortalException is wrapped in a plain Throwable first, so the portal exception
			// ends up as the cause of the cause of the SbpmException.
			throw new SbpmException(new Throwable(e));
		} catch (RuntimeException re){
			throw new SbpmException(re);
		} catch (Exception e) {
			throw new SbpmException(e);
		}
		return taskDetails;
	}
	
    /**
     * {@inheritDoc}
     */
	@Override
    public void updateTask (String user, String taskID, Task updatedTask) throws SbpmException {
    	
        try {
        	IContext context = ProviderHelper.getCurrentContext(user);
        	IURI taskURI = ProviderHelper.getURI(taskID, "SBPAPII0003");
        	// Only fields that carry a value in updatedTask are put into this map, so a partly
        	// filled Task sends just those properties.
        	Map<String, Object> properties = new HashMap<String, Object>();
        	if(updatedTask.getName() != null) {
        		properties.put("name", updatedTask.getName());
        	}
        	if(updatedTask.getDescription() != null){
        		properties.put("description", updatedTask.getDescription());
        	}
        	// A priority of -1 means "not set"; any other value, including 0, is sent.
        	if(updatedTask.getPriority() != -1){
        		properties.put("priority", updatedTask.getPriority());
        	}
        	if(updatedTask.getCustomTaskID() != null){
        		properties.put("customTaskID", updatedTask.getCustomTaskID());
        	}
        	// The date has three cases: null leaves the key out, an empty string puts an explicit
        	// null under the key, and any other string is parsed with a two-digit month/day/year,
        	// 12-hour time and AM/PM marker pattern.
        	if(updatedTask.getExpireDate() != null){
        		if(updatedTask.getExpireDate().isEmpty()){
        			properties.put("expireDate", null);
        		} else {
        			properties.put("expireDate", ProviderHelper.getFormattedDateFromString(updatedTask.getExpireDate(), "MM/dd/yy hh:mm:ss aaa"));
        		}
        	}
        	if(updatedTask.getIsMandatory() != null){
        		properties.put("isMandatory", updatedTask.getIsMandatory());
        	}
        	// Uses the same null / empty / parsed rule as the expire date above.
        	if(updatedTask.getTaskScheduleDate() != null){
        		if(updatedTask.getTaskScheduleDate().isEmpty()){
        			properties.put("taskScheduleDate", null);
        		} else {
        			properties.put("taskScheduleDate", ProviderHelper.getFormattedDateFromString(updatedTask.getTaskScheduleDate(), "MM/dd/yy hh:mm:ss aaa"));
        		}
        	}
        	// All collected properties go to the business policy in one update call.
        	ProviderHelper.getTaskBizPolicy().updateTask(context, taskURI, properties);
        } catch (PortalException e) {
            throw new SbpmException(new Throwable(e));
        } catch (RuntimeException re){
			throw new SbpmException(re);
		} catch (Exception e) {
			throw new SbpmException(e);
		}
    }
	
	public TaskAttachment[] getTaskAttachments (String userID, String parentTaskId, String include) throws SbpmException {
		
		Debug.debug("Inside getAttachment() with params, userId : " + userID + " parentId :" + parentTaskId);
        TaskAttachment[] attachments =null ;

        try {
            IContext context = ProviderHelper.getCurrentContext(userID);
           
            //get all subtask list for parent task
           
            ICollaborationTaskProvider collabTask = new CollaborationTaskProvider();
            //Get taskList for given parent task.
            TaskList list =  collabTask.getCollaborationTaskInstance(userID, parentTaskId);
            // Boolean.parseBoolean gives true only for "true" in any letter case, so null or any
            // other text turns attachment data off.
            boolean includeAttachmentData = Boolean.parseBoolean(include);
            //Get all subtasks for a given parent task and invoke the attachments command for each subTask
            Collection<Task> tasks = list.getTasks();
           
            // Attachments from every sub-task are collected into this one list in the order the
            // task list iterates.
            final List<TaskAttachment> found = new ArrayList<TaskAttachment>();
            final Iterator<Task> iterator = tasks.iterator();
            while(iterator.hasNext()){
            	
                Task task = iterator.next();

                // A new command bean is built for each sub-task, carrying its id as a string and
                // the shared include flag.
                GetTaskAttachmentsWS.GetTaskAttachmentsCommandBean bean = new GetTaskAttachmentsWS.GetTaskAttachmentsCommandBean();
                bean.setTaskID( String.valueOf(task.getId()));
            	bean.setIncludeAttachmentData(includeAttachmentData);
            	Debug.debug("taskId :" +bean.getTaskID()+"  includeAttachmentData :" + include);
			 
			 // The command result is cast to IAttachmentItem[], and each item is wrapped using the
			 // same include flag that was sent to the command.
			 for (IAttachmentItem item : (IAttachmentItem[]) invoke(context,"getTaskAttachments_ws",bean)) {
				 found.add(new TaskAttachment(item, includeAttachmentData));
			 }
            }
            // When there are no sub-tasks or no attachments, the caller gets a zero-length array,
            // not null.
            attachments = found.toArray(new TaskAttachment[0]);
           
        }catch (PortalException e) {
            e.printStackTrace();
            throw new SbpmException(new Throwable(e));
        } catch (RuntimeException re){
            re.printStackTrace();
            throw new SbpmException(re);
        } catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
        }

        return attachments;  
	}

    /**
     * <p>
     * invoke a command and get the returned object
     * </p>
     * 
     * 
     * @param context
     * @param commandName
     * @param commandBean
     * @return
     * @throws PortalException
     */
    public Object invoke(IContext context, String commandName, CommandBean commandBean) throws PortalException {
        // getCommand throws when the name is not registered, so handle is only reached with a real
        // command.
        ICommand command = getCommand(context, commandName);
        return command.handle(context, commandBean);
    }
    
    /**
     * <p>
     * get a command
     * </p>
     * 
     * @param context
     * @param commandName
     * @return
     * @throws BizException
     */
    protected ICommand getCommand(IContext context, String commandName) throws BizException {
        // The command manager is taken from the portal component provider under the key "command",
        // and the command is then looked up by name for this context.
        ICommand command = ((ICommandManager) PortalSystem.getComponentProvider("command"))
                .getCommand(context, commandName);
        if (command == null) {
            // The unknown command name is passed as the argument of the business-policy error
            // message.
            throw new BizException(BizPolicy.class, "POP.002.0005", new Object[]{ commandName });
        }
        return command;
    }
    
}
