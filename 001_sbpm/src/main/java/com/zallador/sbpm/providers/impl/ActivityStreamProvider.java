/*
 * Routes activity-stream reads, additions and deletions of comments to a back end chosen by
 * comment category. Task comments go through ProviderHelper or through the comments provider
 * registered under "TASKENGINE". Process comments go through a shared
 * ProcessActivityStreamProvider. Case comments go through a CaseActivityStreamProvider that is
 * created lazily, and only when case management is enabled. For the "all" category, task
 * containers come first and any remaining container slots are filled from case history, merged by
 * ActivityStreamUtil.sortedMerge. Most public methods print the stack trace and rewrap failures in
 * SbpmException, while addComment throws a localized exception instead.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.factory.TaskCommentsProviderFactory;
import com.zallador.sbpm.model.CaseActivityComment;
import com.zallador.sbpm.model.TaskCommentsAllList;
import com.zallador.sbpm.model.TaskCommentsByTaskTypeList;
import com.zallador.sbpm.model.activitystream.CommentsCategory;
import com.zallador.sbpm.model.activitystream.CommentsContainer;
import com.zallador.sbpm.model.activitystream.CommentsContainerList;
import com.zallador.sbpm.providers.IActivityStreamProvider;
import com.zallador.sbpm.providers.ICaseActivityStreamProvider;
import com.zallador.sbpm.providers.IProcessActivityStreamProvider;
import com.zallador.sbpm.util.ActivityStreamUtil;
import com.webmethods.rtl.util.Debug;

/**
 * Activity stream implemenation class
 * 
 *
 */
public class ActivityStreamProvider implements IActivityStreamProvider{
	
	/**
	 * Static, so one instance is shared by every ActivityStreamProvider; it remains null for as
	 * long as case management is disabled.
	 */
	private static ICaseActivityStreamProvider caseActivityStreamProvider;
	private static IProcessActivityStreamProvider processActivityStreamProvider = new ProcessActivityStreamProvider();
	
	/**
	 * Builds the case provider on the first call that finds case management enabled; otherwise
	 * returns null, so the case branches fail with a NullPointerException that the callers' catch
	 * blocks rewrap.
	 */
	private static ICaseActivityStreamProvider getCaseActivityStreamProvider() throws SbpmException {
    	if (caseActivityStreamProvider == null && ProviderHelper.isCaseManagementEnabled())
    			caseActivityStreamProvider = new CaseActivityStreamProvider();
 
		return caseActivityStreamProvider;
	}

	@Override
	public CommentsContainer getCommentsByContainerID(String userID, String category,
			String containerID, int numOfComments) throws SbpmException {
		CommentsContainer oCommentsContainer = null;
		try {
			// Only the task category goes to ProviderHelper; every other value, including all and
			// process, is treated as a case and containerID as a case instance ID. A null category
			// throws here and is wrapped below.
			if(category.equals(CommentsCategory.task.getValue())) {
				oCommentsContainer = ProviderHelper.getCommentsByContainerID(userID, category, containerID, numOfComments);
			} else {
				//get case comments
				oCommentsContainer =  getCaseActivityStreamProvider().getCaseActivityHistoryByInstanceID(containerID, userID, numOfComments);
			}
			return  oCommentsContainer;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}
	}
	
	@Override
	public CommentsContainer getLocalCommentsByContainerID(String userID,
			String category, String containerID, int numOfComments)
			throws SbpmException {
	
			CommentsContainer oCommentsContainer = null;
			try {
				
				// userID and category are not used; comments are read by task ID from the provider
				// registered under "TASKENGINE".
				oCommentsContainer = TaskCommentsProviderFactory.getTaskCommentsProvider("TASKENGINE").getCommentsByTaskId(containerID, numOfComments);
				return oCommentsContainer;
				}
			catch (Exception e) {
				e.printStackTrace();
				throw new SbpmException(e);	
			}
	}

	@Override
	public CommentsContainerList getLocalCommentsByContainerType(String userID,
			String category, String containerTypeID, int numOfContainerInstances,
			int numOfCommentPerInstance) throws SbpmException {
		
		// There is no try/catch here, so exceptions from ProviderHelper reach the caller
		// unwrapped.
		return ProviderHelper.getTaskCommentsFromConfiguredTE(userID, category, containerTypeID, numOfContainerInstances, numOfCommentPerInstance);
	}

	@Override
	public CommentsContainerList getCommentsByContainerType(String userID,
			String category, String containerTypeID, int numOfContainerInstances,
			int numOfCommentPerInstance) throws SbpmException {
		CommentsContainerList oCommentsContainerList = null;
		try {
			if(category.equals(CommentsCategory.all.getValue())) {
				//OOB Search
				CommentsContainerList sortedCommentsContainerList = new CommentsContainerList();
				oCommentsContainerList = ProviderHelper.getTaskCommentsFromConfiguredTE(userID, category, containerTypeID, numOfContainerInstances, numOfCommentPerInstance);
				
				if (ProviderHelper.isCaseManagementEnabled()){
					// Keeps the original request size as the cap for the merge, because
					// numOfContainerInstances is reduced below to the slots still free. Example:
					// 10 requested and 4 task containers found, so case history is asked for 6 and
					// the merge is capped at 10.
					int requestedContainers = numOfContainerInstances;
					// Find Comments of case
					try {
						if (oCommentsContainerList != null && oCommentsContainerList.getCommentsContainerAll() != null && oCommentsContainerList.getCommentsContainerAll().size() > 0){
								numOfContainerInstances -= oCommentsContainerList.getCommentsContainerAll().size();
							// If the task containers already fill the request, case history is not
							// queried and the task list is returned as is.
							if (numOfContainerInstances <= 0)
								return oCommentsContainerList;

						}
						CommentsContainerList oAACommentsContainerList = getCaseActivityStreamProvider().getCaseActivityHistory(null, userID, numOfContainerInstances, numOfCommentPerInstance);
						// A null task list is replaced by an empty array, so the merge still runs
						// on case containers alone.
						sortedCommentsContainerList = ActivityStreamUtil.sortedMerge(oCommentsContainerList == null ? new CommentsContainer[0] : oCommentsContainerList.getCommentContainerArray(), oAACommentsContainerList.getCommentContainerArray(), requestedContainers);
					} catch (SbpmException e) {
						// Only an SbpmException from the case side is absorbed: it is logged as a
						// warning and the result falls back to the task-only list. Other exception
						// types reach the outer catch.
						Debug.warn(e);
						sortedCommentsContainerList = oCommentsContainerList;
					}
				}
				else 
					sortedCommentsContainerList = oCommentsContainerList;
				
				oCommentsContainerList = sortedCommentsContainerList;
			}	
			else if(category.equals(CommentsCategory.task.getValue())) {
				//OOB Search
				oCommentsContainerList = ProviderHelper.getTaskCommentsFromConfiguredTE(userID, category, containerTypeID, numOfContainerInstances, numOfCommentPerInstance);
			}
			
			else if(category.equals(CommentsCategory.process.getValue())) {
				//Process Search
				oCommentsContainerList = ProviderHelper.getProcessCommentsFromConfiguredTE(userID, containerTypeID, numOfContainerInstances, numOfCommentPerInstance);		
				
			}
			else {					
				//get case comments
				oCommentsContainerList =  getCaseActivityStreamProvider().getCaseActivityHistory(containerTypeID, userID, numOfContainerInstances, numOfCommentPerInstance);
			}
			
			return oCommentsContainerList;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}	
	}
	
	
	@Override
	public CommentsContainerList getCommentsByProcessType(String containerTypeID,
			String userID, int numOfContainerInstances, int numOfCommentPerInstance)
			throws SbpmException {
		// Delegated to the shared process provider without wrapping exceptions.
		return processActivityStreamProvider.getCommentsByProcessType(containerTypeID, userID, numOfContainerInstances, numOfCommentPerInstance);
	}

	@Override
	public void addComment(String userId, CommentsContainer container)
			throws SbpmException, BCLocalizedException {
		try {
			// Categories other than task, CASE and CASE_TASK fall to default and are silently
			// ignored. A null category throws here and is caught below.
			switch (container.getCommentsCategory()) {
			case task:
				ProviderHelper.addTaskCommentsToConfiguredTaskEngin(userId, container);
				break;
			case CASE:
			case CASE_TASK:
				// Case and case-task comments are first converted into a CaseActivityComment
				// before being stored as a case note.
				CaseActivityComment oCaseActivityComment = ActivityStreamUtil.buildCaseActivityComment(container);
				getCaseActivityStreamProvider().addCaseNote(oCaseActivityComment, userId);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including an unrelated one from the case branch, is reported as
			// message key SBPAPII0032 in the user's locale, with the container ID as its argument.
			// The caught exception is not passed to the new one.
			throw new BCLocalizedException("SBPAPII0032", ProviderHelper.getUserLocale(userId), new String[] { container.getId()});
		}
		
	}

	@Override
	public void addCommentsToLocalTasks(String userId,
			CommentsContainer container) throws SbpmException,
			BCLocalizedException {
		// Unlike addComment, this neither checks the category nor wraps exceptions.
		TaskCommentsProviderFactory.getTaskCommentsProvider("TASKENGINE").addCommentToTask(userId, container);
		
	}

	@Override
	public void deleteComment(String userId, CommentsContainer container)
			throws SbpmException {
		try {
			// Only task comments can be deleted; every other category returns without doing
			// anything.
			switch (container.getCommentsCategory()) {
			case task:
				ProviderHelper.deleteTaskCommentsFromConfiguredTaskEngin(userId, container);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}		
	}

	@Override
	public void deleteCommentsFromLocalTasks(String userId,
			CommentsContainer container) throws SbpmException {
		try {
			TaskCommentsProviderFactory.getTaskCommentsProvider("TASKENGINE").deleteComment(userId, container);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}	
		
	}

	@Override
	public CommentsContainerList getLocalActivityStream(String userID,
			String category, String containerTypeID,
			int numOfContainerInstances, int numOfCommentPerInstance)
			throws SbpmException {
		
		CommentsContainerList oCommentsContainerList = null;
		// Any category other than all and task leaves the result null.
		if(category.equals(CommentsCategory.all.getValue())) {
			oCommentsContainerList = getAllActivityStream(userID, numOfContainerInstances, numOfCommentPerInstance);
		} else if(category.equals(CommentsCategory.task.getValue())) {
			oCommentsContainerList = getTaskActivityStream(userID, containerTypeID, numOfContainerInstances, numOfCommentPerInstance);
		}
		return oCommentsContainerList;
	}
	
	private CommentsContainerList getAllActivityStream(String userID,
			int numOfContainerInstances, int numOfCommentPerInstance) throws SbpmException {
		
		CommentsContainerList oTECommentsContainerList = null;
		
		/* TE comments */
		TaskCommentsAllList oTaskCommentsList = TaskCommentsProviderFactory.getTaskCommentsProvider("TASKENGINE").getTaskCommentsAll(userID, numOfContainerInstances, numOfCommentPerInstance);
		oTECommentsContainerList = new CommentsContainerList(oTaskCommentsList);

		return oTECommentsContainerList;
	}


	private CommentsContainerList getTaskActivityStream(String userID,
			String containerTypeID, int numOfContainerInstances,
			int numOfCommentPerInstance) throws SbpmException {
		
		TaskCommentsByTaskTypeList oTaskCommentsByTaskTypeList = 
				TaskCommentsProviderFactory.getTaskCommentsProvider("TASKENGINE").getCommentsByTaskTypeId(userID, containerTypeID, numOfContainerInstances, numOfCommentPerInstance);
		
		// Wraps the per-task-type result in the same list type the other read methods return.
		return new CommentsContainerList(oTaskCommentsByTaskTypeList);
	}
	
}
