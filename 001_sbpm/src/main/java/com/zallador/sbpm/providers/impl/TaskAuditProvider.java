/*
 * Returns one page of a task's audit history as display models, plus a flag telling whether more
 * entries follow. The page number and size become a 1-based inclusive index range passed to the
 * task audit business policy. Each returned entry is converted with a context-formatted date and a
 * resource message for its operation code. The thread's context class loader is saved on entry and
 * restored in a finally block, and failures are printed and rethrown as SbpmException.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.TaskAudit;
import com.zallador.sbpm.model.TaskAuditEntries;
import com.zallador.sbpm.model.TaskAuditModel;
import com.zallador.sbpm.providers.ITaskAuditProvider;
import com.webmethods.caf.faces.data.task.TaskProviderUtils;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.biz.task.ITaskAuditBizPolicy;
import com.webmethods.portal.service.task.ITaskAuditEntry;
import com.webmethods.portal.system.IURI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/* 
 *
 * This TaskAudit is used for get history of particular task
 */
public class TaskAuditProvider implements ITaskAuditProvider {


	/* @see com.zallador.sbpm.providers.ITaskAuditProvider#getTaskAudit(java.lang.String, java.lang.String, int, int)
	 */
	public TaskAuditEntries getTaskAudit(String userId, String taskId, int pageNumber, int pageSize) throws SbpmException {
		// The context class loader is restored in the finally block
		ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
		
		try {			
			TaskAuditEntries taskAuditEntries = new TaskAuditEntries();
			
			IContext context = ProviderHelper.getCurrentContext(userId);			
			IURI taskURI = ProviderHelper.getURI(taskId, "SBPAPII0003");
			
			// Pages start at 1: page 3 of size 10 gives fromIndex 21 and toIndex 30. A size of 0
			// or less makes toIndex smaller than fromIndex, as does a negative fromIndex, and
			// either case returns null rather than an empty result.
			int fromIndex = (pageNumber - 1) * pageSize + 1;
			int toIndex = fromIndex + pageSize - 1;

			if (fromIndex < 0 || toIndex < fromIndex) {
				return null;
			}

			ITaskAuditBizPolicy taskAuditBizPolicy = ProviderHelper.getTaskAuditBizPolicy();
			
			List<ITaskAuditEntry> auditList = taskAuditBizPolicy.getTaskAudit(context, taskURI, fromIndex, toIndex);
			
			Collection<TaskAuditModel> result = getTaskAuditModel(context, auditList);			
			taskAuditEntries.setTaskAuditEntries(result);
			
			// More entries are reported only when the page came back full and the total from a
			// second, unpaged audit query differs from toIndex. For example, 30 total entries with
			// page 3 of size 10 gives false.
			boolean moreAvailable = auditList.size() == pageSize && taskAuditBizPolicy.getTaskAudit(context, taskURI).size() != toIndex;
			taskAuditEntries.setMoreAvailable(moreAvailable);
			
			return taskAuditEntries;
		} catch (PortalException e) {
			e.printStackTrace();
			throw new SbpmException(new Throwable(e));
		} catch (RuntimeException re) {
			re.printStackTrace();
			throw new SbpmException(re);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		} finally {
			Thread.currentThread().setContextClassLoader(currentClassLoader);
		}
	}

	/**
	 * @param context
	 * @param auditList
	 * @return
	 * @throws Exception
	 */
	private List getTaskAuditModel(IContext context, List<ITaskAuditEntry> auditList) throws Exception {
		// Converts entries in list order. The operation text is looked up under
		// "com.webmethods.caf.task.audit.operation." plus the numeric code, e.g. code 5 uses the
		// key ending ".5".
		List<TaskAuditModel> result = new ArrayList<TaskAuditModel>();		
		
		for (ITaskAuditEntry audit : auditList) {
			
			TaskAudit auditEntry = new TaskAudit(audit);
			
			TaskAuditModel auditModel = new TaskAuditModel();
			auditModel.setCreatedDate(ProviderHelper.convertToDateFormat(auditEntry.getCreatedDate(), context));
			auditModel.setDifference(auditEntry.getDifference());
			auditModel.setId(auditEntry.getId());
			int opCode = auditEntry.getOperationCode();
			String operationMsg = TaskProviderUtils.getTaskResource("com.webmethods.caf.task.audit.operation." + opCode);
			auditModel.setOperationType(operationMsg);
			auditModel.setSource(auditEntry.getSource());
			
			result.add(auditModel);			
		}
		
		return result;
	}
}
