/*
 * Delegates and undelegates portal tasks, and creates, lists and deletes scheduled delegation
 * rules. A direct delegation rewrites a task's delegatedFromList and delegatedToList properties,
 * always through delegateTaskImpl. unDelegateTask reaches it through removeDelegations, which
 * either clears every pair or rebuilds the map without one source. A scheduled delegation is an
 * XML rule stored as a child of the task definition's delegation rules folder, and getDelegateRule
 * reads it back by its attribute names. The batch methods take comma-separated task IDs, handle
 * each ID on its own, and return JSON with "Success" and "Failure" message lists.
 */
package com.zallador.sbpm.providers.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.constants.BCMessages;
import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.DelegateTask;
import com.zallador.sbpm.model.IConstants;
import com.zallador.sbpm.model.ScheduleDelegationList;
import com.zallador.sbpm.providers.ITaskDelegationProvider;
import com.webmethods.caf.faces.data.task.ITaskInfo;
import com.webmethods.caf.faces.data.task.TaskProviderUtils;
import com.webmethods.caf.rules.IRule;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.BizException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.ITraits;
import com.webmethods.portal.bizPolicy.biz.IBizPolicyManager;
import com.webmethods.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.webmethods.portal.bizPolicy.biz.task.ITaskBizPolicy;
import com.webmethods.portal.bizPolicy.biz.task.impl.TaskInfoExtended;
import com.webmethods.portal.mech.IMechanicsManager;
import com.webmethods.portal.mech.access.PortalAccessException;
import com.webmethods.portal.mech.storage.IContainerMechanics;
import com.webmethods.portal.mech.task.impl.TaskHelper;
import com.webmethods.portal.service.dir.IDirPrincipal;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.task.ITask;
import com.webmethods.portal.service.task.ITaskDefinition;
import com.webmethods.portal.system.IURI;
import com.webmethods.portal.system.PortalSystem;
import com.webmethods.rtl.date.DateFields;
import com.webmethods.rtl.encode.HTMLEncoder;
import com.webmethods.rtl.util.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class TaskDelegationProvider implements ITaskDelegationProvider{
	 /**
	  * The xtype given to each rule child created in addDelegateRule.
	  */
	 static final String DELEGATION_RULE_XTYPE = "wm_xt_portalrules";
	  /**
	   * Message key used when isDelegated cannot read a task.
	   */
	  private static final String FAILED_TO_RETRIEVE_IS_DELEGATED = "SBPAPII0024";

	  /**
	   * Placeholders are filled in this order: result (the target), fromTimestamp, toTimestamp,
	   * delegationSource, delegationTarget, taskDefinitionURI. The condition is the constant true
	   * and fireOnce is true. getDelegateRule reads the same attribute names back.
	   */
	  static final String DELEGATION_RULE_TEMPLATE = "<rule><condition><boolean constant=\"true\"/></condition><result><string constant=\"%s\"/></result><attributes><attribute name=\"ruleType\">delegation</attribute><attribute name=\"fromTimestamp\">%s</attribute><attribute name=\"fireOnce\">true</attribute><attribute name=\"toTimestamp\">%s</attribute><attribute name=\"delegationSource\">%s</attribute><attribute name=\"delegationTarget\">%s</attribute><attribute name=\"taskDefinitionURI\">%s</attribute></attributes></rule>";
	   
	/**
	 * A failure on one task is recorded and does not stop the others. Only a context lookup or
	 * JSON failure escapes as SbpmException.
	 */
	public String delegateTask(String userId, DelegateTask bean) throws SbpmException {
		try {
			List<String> successList = new ArrayList<String>();
			List<String> failureList = new ArrayList<String>();
			Map<String, List<String>> responseMap = new HashMap<String, List<String>>();
			Debug.debug("Inside delegateTask() with params, taskIDs :" + bean.getTaskIDs()
					+ " sourceUserID :" + Arrays.toString(bean.getSourceUserID())
					+ " targetUserID :" + Arrays.toString(bean.getTargetUserID()));
			IContext context = ProviderHelper.getCurrentContext(userId);
			String selectedTaskIDs = bean.getTaskIDs();

			// A null ID list is not an error: the result then holds two empty lists.
			if (selectedTaskIDs != null) {
				// StringTokenizer skips empty tokens, so "a,,b" yields a and b. Spaces are kept,
				// so "a, b" yields " b".
				StringTokenizer tokenizer = new StringTokenizer(selectedTaskIDs, ",");
				String taskID = null;
				while (tokenizer.hasMoreElements()) {
					taskID = tokenizer.nextToken();
					try {
						// overwriteExisting is true, so the task's existing delegation pairs are
						// replaced, not merged.
						delegateTaskImpl(context, taskID, bean.getSourceUserID(),
								bean.getTargetUserID(), true);
						successList.add(BCMessages.getLocalizedString("SBPAPII0042" ,ProviderHelper.getUserLocale(userId),new String[]{taskID, Arrays.toString(bean.getTargetUserID())}));

					} catch (Exception e) {
						e.printStackTrace();
						Debug.warn("Failed to delegate task, taskID=" + taskID);
						// Failure entries are the exception messages, which can be null.
						failureList.add(e.getMessage());
					}
				}
			}
			responseMap.put("Success", successList);
			responseMap.put("Failure", failureList);
			// Gives an object of the form {"Success":[...],"Failure":[...]}. HashMap fixes no key
			// order.
			return new ObjectMapper().writeValueAsString(responseMap);
		} catch (Exception e) {
			Debug.warn("Failed to delegate task,taskID=" + bean.getTaskIDs());
			e.printStackTrace();
			throw new SbpmException(e);
		}
	}

	/**
	 * Only the first source user is used. A null or empty source array removes every delegation on
	 * the task.
	 */
	public String unDelegateTask(String userId, DelegateTask bean)	throws SbpmException {
		List<String> successList = new ArrayList<>();
		List<String> failureList = new ArrayList<>();
		Map<String, List<String>> responseMap = new HashMap<String, List<String>>();
		try {
			Debug.debug("Inside unDelegateTask() with params, taskIDs :" + bean.getTaskIDs()
					+ " sourceUserID :" + Arrays.toString(bean.getSourceUserID()));

			IContext context = ProviderHelper.getCurrentContext(userId);
			String selectedTaskIDs = bean.getTaskIDs();
			if (selectedTaskIDs != null) {
				StringTokenizer tokenizer = new StringTokenizer(selectedTaskIDs, ",");
				String taskID = null;
				while (tokenizer.hasMoreElements()) {
					taskID = tokenizer.nextToken();
					// A task with no delegation targets is reported as a failure and skipped.
					// isDelegated throws when its lookup fails, and that error is not caught per
					// task, so it ends the whole call.
					if (!isDelegated(context,taskID,userId)) {
						String message = BCMessages.getLocalizedString("SBPAPII0025" ,ProviderHelper.getUserLocale(userId),new String[]{taskID});
						failureList.add(message);
						Debug.debug(message);
						continue;	
					}						
					String fromUserID = null;
					if (bean.getSourceUserID() != null
							&& bean.getSourceUserID().length > 0) {
						fromUserID = bean.getSourceUserID()[0];
					}
					try {
						removeDelegations(context, taskID, fromUserID );
						successList.add(BCMessages.getLocalizedString("SBPAPII0026" ,ProviderHelper.getUserLocale(userId),new String[]{taskID}));
					} catch (Exception e) {
						e.printStackTrace();
							failureList.add(e.getMessage());
					}
				}
			}
			responseMap.put("Success", successList);
			responseMap.put("Failure", failureList);
			return new ObjectMapper().writeValueAsString(responseMap);
		} catch (PortalException e) {
			e.printStackTrace();
			// PortalException is wrapped in a Throwable before SbpmException. The other branches
			// wrap the exception directly.
			throw new SbpmException(new Throwable(e));
		} catch (RuntimeException re) {
			re.printStackTrace();
			throw new SbpmException(re);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}
	}

	/**
	 * Needs non-empty source and target arrays. The debug line already reads index 0, so an empty
	 * array fails at once and surfaces as SbpmException.
	 */
	public void addDelegateRule(String userId, DelegateTask bean) throws SbpmException {
		try {
			Debug.debug("Inside addDelegateRule() with params, taskTypeID :"+ bean.getTaskTypeID() + " sourceUserID :"
					+ bean.getSourceUserID()[0] + " targetUserID :"	+ bean.getTargetUserID()[0]);

			IURI taskTypeURI = PortalSystem.getPortalSystem().acquireURI(bean.getTaskTypeID());

			// When no URI can be acquired, the method returns without creating a rule or raising
			// an error.
			if (taskTypeURI != null) {
				// get the task definition
				ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService().getTaskDefinition(taskTypeURI);
				// get delegation rule folder
				IThingID delegationRulesFolderThingID = (IThingID) taskDef
						.getDelegationRulesFolderURI();

				// get the mechanics since you want to create a rule
				// and make a unique name
				IContainerMechanics containerMechanics = getContainerMechanics(delegationRulesFolderThingID);

				// Start and end dates must match "MM/dd/yy hh:mm:ss a". They are turned into the
				// schedule format that DateFields.parse reads back in getDelegateRule.
				String delegateStartString = TaskProviderUtils.formatScheduleDate(ProviderHelper.getFormattedDateFromString(bean.getStartDate(),"MM/dd/yy hh:mm:ss a"));
				String delegateEndString = TaskProviderUtils.formatScheduleDate(ProviderHelper.getFormattedDateFromString(bean.getEndDate(),"MM/dd/yy hh:mm:ss a"));

				// now create a rule
				String delegationRuleXML = createDelegationRuleXML(
						bean.getTaskTypeID(), bean.getSourceUserID()[0], bean.getTargetUserID()[0],
						delegateStartString, delegateEndString);
				IContext context = ProviderHelper.getCurrentContext(userId);
				// get name from the bizPolicy DirSystem object
				IDirPrincipal dirPrincipal = ProviderHelper.getDirSystemBizPolicy().lookupPrincipalByID(context,bean.getSourceUserID()[0], IConstants.TYPE_USER);
				String principalDN = dirPrincipal.getDN();
				String ruleName = containerMechanics.makeUniqueName(delegationRulesFolderThingID, principalDN);

				// now take the folder ID create an policy on it so we can
				// create the rule
				Map<String, String> properties = new HashMap<String, String>();

				// These three properties define the new child: its rule xtype, its unique name and
				// the rule XML as its storage.
				properties.put("xtype", DELEGATION_RULE_XTYPE);
				properties.put("name", ruleName);
				properties.put("ruleStorage", delegationRuleXML);

				IBizPolicyManager bpm = (IBizPolicyManager) PortalSystem.getBizPolicyProvider();

				IContainerPolicy cp = (IContainerPolicy) bpm.getBizPolicy(delegationRulesFolderThingID);

				// The child is created under the caller's context, so the folder's policy acts as
				// that user.
				IThingID ruleThingID = cp.createChild(context, delegationRulesFolderThingID, properties);

				// A null result is only logged, and the method still returns normally.
				if (ruleThingID == null)
					Debug.warn("ContainerPolicy child has not been created");
			}
		} catch (PortalException e) {
			e.printStackTrace();
			throw new SbpmException(new Throwable(e));
		} catch (RuntimeException re) {
			re.printStackTrace();
			throw new SbpmException(re);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}
	}

	/**
	 * isInbox picks the scope: true limits the rules to this user, false passes null to the
	 * lookup. A null taskTypeID means all task types. A null isInbox fails on unboxing.
	 */
	public ScheduleDelegationList getDelegateRule(String userId,String taskTypeID, Boolean isInbox)
			throws SbpmException {
		try {
			Debug.debug("Inside getDelegateRule() with params, taskTypeID :"+ taskTypeID);
			// Both values are HTML-encoded before use, so IDs with characters such as & reach the
			// rule lookups in escaped form.
			userId = htmlEncode(userId);
			taskTypeID = htmlEncode(taskTypeID);
			List<IRule> rulesList = null;

			if (isInbox && taskTypeID == null)
				rulesList = TaskProviderUtils.getDelegationRulesForUser(userId);
			else if (!isInbox && taskTypeID == null)
				rulesList = TaskProviderUtils.getDelegationRulesForUser(null);
			else if (isInbox && taskTypeID != null)
				rulesList = TaskProviderUtils.getDelegationRulesForUserPerTaskType(userId, taskTypeID);
			else if((!isInbox) && (taskTypeID != null))
				rulesList = TaskProviderUtils.getDelegationRulesForUserPerTaskType(null,taskTypeID);

			ScheduleDelegationList scheduleDelegationList = new ScheduleDelegationList();
			List<DelegateTask> delegateTaskList = new ArrayList<DelegateTask>();
			
			// Each rule becomes one DelegateTask built from the attributes written by
			// DELEGATION_RULE_TEMPLATE.
			for (int i = 0; i < rulesList.size(); i++) {
				IRule rule = rulesList.get(i);
				Map attributes = rule.getAttributes();
				DelegateTask delegateTask = new DelegateTask();

				String delegationSource = (String) attributes.get("delegationSource");
				delegateTask.setSourceUserID(new String[] { delegationSource });

				String delegationTarget = (String) attributes.get("delegationTarget");
				delegateTask.setTargetUserID(new String[] { delegationTarget });

				String taskTypeId = (String) attributes.get("taskDefinitionURI");
				delegateTask.setTaskTypeID(taskTypeId);

				String fromTimestamp = (String) attributes.get("fromTimestamp");
				String toTimestamp = (String) attributes.get("toTimestamp");
				// The context is looked up again for each rule. It controls the date format of the
				// start and end strings.
				IContext context = ProviderHelper.getCurrentContext(userId);
				delegateTask.setStartDate(ProviderHelper.convertToDateFormat(DateFields.parse(fromTimestamp).toDate(),context));
				delegateTask.setEndDate(ProviderHelper.convertToDateFormat(DateFields.parse(toTimestamp).toDate(), context));
				// deleteDelegateRule later matches this thingID. A rule without it throws here,
				// which ends the whole call.
				delegateTask.setThingID(rule.getAttributes().get("thingID").toString());
				
				delegateTaskList.add(delegateTask);
			}
			scheduleDelegationList.setDelegatetasks(delegateTaskList);

			// The total is the number of rules found, with no paging.
			scheduleDelegationList.setTotalRecords(delegateTaskList
					.size());

			return scheduleDelegationList;
		}

		catch (PortalException e) {
			e.printStackTrace();
			throw new SbpmException(new Throwable(e));
		} catch (RuntimeException re) {
			re.printStackTrace();
			throw new SbpmException(re);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}
	}

	public void deleteDelegateRule(String userId, DelegateTask bean)
			throws SbpmException {
		try {
			Debug.debug("Inside deleteDelegateRule() with params, taskTypeID :"
					+ bean.getTaskTypeID());

			// Resolves the task type to its definition, whose delegation rules folder holds the
			// rules to search.
			ITaskDefinition taskDef = ProviderHelper.getTaskDefinition(ProviderHelper.getTaskDefinitionURI(bean.getTaskTypeID()));
			IURI delegationFolderURI = taskDef.getDelegationRulesFolderURI();
			List rulesList = TaskHelper.getRulesList((IThingID) delegationFolderURI,true, false);
			ProviderHelper.getCurrentContext(userId);
			for (int i = 0; i < rulesList.size(); i++) {
				IThingID ruleID = (IThingID) rulesList.get(i);

				// Rules match by the string form of their thing ID. Each match is deleted by its
				// own call, and no match is not an error.
				if (ruleID.toString().equals(bean.getThingID())) {
					List<String> ruleURIs = new ArrayList<String>();
					ruleURIs.add(ruleID.toString());
					TaskProviderUtils.deleteDelegationRules(ruleURIs);
				}
			}
		} catch (PortalException e) {
			e.printStackTrace();
			throw new SbpmException(new Throwable(e));
		} catch (RuntimeException re) {
			re.printStackTrace();
			throw new SbpmException(re);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}
	}

	/**
	 * Returns -1 without updating the task if any user has no directory URI. Otherwise it returns
	 * the result of updateTask.
	 */
	private int delegateTaskImpl(IContext context, String taskID,
			String[] fromUserID, String[] toUserID, boolean overwriteExisting)
			throws Exception, BizException, PortalException {
		String[] fromPrincipalURIs = new String[fromUserID.length];
		for(int i=0; i < fromUserID.length;i++)
		{
			Debug.debug("fromUserID :"+ fromUserID[i]);
			IDirPrincipal dirPrincipal = ProviderHelper.getDirSystemMechanics().lookupPrincipalByID(fromUserID[i],IConstants.TYPE_USER);
			IURI fromPrincipalURI = dirPrincipal.getDirectoryURI();
			if (fromPrincipalURI == null)
				return -1;
			fromPrincipalURIs[i]=fromPrincipalURI.toString();
			Debug.debug("fromPrincipalURIs :"+ fromPrincipalURIs[i]);
		}
		// From here on both arrays hold directory URIs, so the delegation map is keyed by URI, not
		// by user ID.
		fromUserID = fromPrincipalURIs;
		String[] toPrincipalURIs = new String[toUserID.length];
		
		for(int i=0; i < toUserID.length;i++)
		{
			Debug.debug("toUserID :"+ toUserID[i]);
			IDirPrincipal dirPrincipal = ProviderHelper.getDirSystemMechanics().lookupPrincipalByID(toUserID[i],IConstants.TYPE_USER);
			IURI toPrincipalURI = dirPrincipal.getDirectoryURI();
			if (toPrincipalURI == null)
				return -1;
			toPrincipalURIs[i]=toPrincipalURI.toString();
			Debug.debug("toPrincipalURIs :"+ toPrincipalURIs[i]);
		}
		toUserID =toPrincipalURIs;

		IURI taskURI = ProviderHelper.getURI(taskID, "SBPAPII0003");
		Debug.debug("taskURI :"+ taskURI);

		TaskInfoExtended taskInfoEx = (TaskInfoExtended) getTaskInfo(context,taskURI);
		// The version read here goes to updateTask with the new lists.
		int versionNumber = taskInfoEx.getTaskVersionNumber();
		String[] delegateFrom = null;
		String[] delegateTo = null;
		
		// When overwriteExisting is true, the start values are the resolved arrays themselves.
		// When it is false, they are the task's current lists.
		if (!overwriteExisting) {
		// grab current delegated from
		delegateFrom = taskInfoEx.getDelegatedFromList();
		// grab current delegated to
		delegateTo = taskInfoEx.getDelegatedToList();
		} else{
			delegateFrom = fromUserID;
			delegateTo = toUserID;
		}
		Map<String, String> delegateMap = null;

		if (overwriteExisting)
			// always overwrite
			delegateMap = new HashMap<String, String>();
		else {
			delegateMap = taskInfoEx.getDelegationMap();
		}

		if ((fromUserID != null) && (toUserID != null)) {
			// If there are more sources than targets, the extra sources all map to the last
			// target: from [A,B,C] and to [X] give A→X, B→X, C→X. If there are fewer sources, the
			// map is skipped and the lists chosen above are written as they are.
			if (fromUserID.length >= toUserID.length) {
				for (int ix = 0; ix < fromUserID.length; ix++) {
					delegateMap.put(fromUserID[ix], toUserID[Math.min(ix, toUserID.length - 1)]);
				}
				// keySet and values of one unmodified HashMap iterate in the same order, so index
				// i pairs a source with its target. toArray reuses the given array when it is big
				// enough: duplicate sources [A,A] with [X,Y] give map {A→Y} and array [A,null].
				delegateFrom = delegateMap.keySet().toArray(
						delegateFrom);
				delegateTo = delegateMap.values().toArray(delegateTo);
			}
		}
		Map<String, String[]> properties = new HashMap<String, String[]>();
		properties.put("delegatedFromList", delegateFrom);
		properties.put("delegatedToList", delegateTo);
		// Both lists are replaced in one update, so the call sets the task's delegation state
		// whole.
		return ProviderHelper.getTaskBizPolicy().updateTask(context, taskURI,properties, versionNumber, true, false);
	}

	protected int removeDelegations(IContext context, String taskID,
			String fromUserID) throws BizException, PortalException, Exception,
			SbpmException {
		// Stays -1 only if delegateTaskImpl returns it.
		int result = -1;
		// With two empty arrays, delegateTaskImpl's map stays empty and both lists are written as
		// empty, which clears delegation.
		if (fromUserID == null)
			// blast all delegation away
			result = delegateTaskImpl(context, taskID, new String[0],new String[0], true);
		else {
			// remove just this one user from the delegation
			IURI taskURI = ProviderHelper.getURI(taskID, "SBPAPII0003");
			TaskInfoExtended taskInfoEx = (TaskInfoExtended) getTaskInfo(context, taskURI);
			Map<String, String> delegationMap = taskInfoEx.getDelegationMap();
			// The key must match the stored delegation map key exactly. The error message uses
			// fromUserID's locale, not the caller's.
			if (!delegationMap.containsKey(fromUserID)) {
				throw new BCLocalizedException("SBPAPIE0017",ProviderHelper.getUserLocale(fromUserID));
			}
			delegationMap.remove(fromUserID);
			String[] delegatedFromArray = new String[0];
			String[] delegatedToArray = new String[0];

			delegatedFromArray = delegationMap.keySet().toArray(delegatedFromArray);
			delegatedToArray = delegationMap.values().toArray(delegatedToArray);

			// The remaining pairs go back through delegateTaskImpl. It looks each one up as a user
			// ID and then writes the full lists again with overwrite.
			result = delegateTaskImpl(context, taskID, delegatedFromArray,delegatedToArray, true);
		}
		return result;
	}

	/**
	 * Grants access only when the context traits allow access and the task policy allows
	 * "delegate" on this task.
	 */
	protected boolean checkAccess(IContext context, IURI taskURI) throws PortalAccessException, PortalException {
		ITraits traits = context.getTraits();
		boolean hasAccess = false;

		if (traits.hasAccess())
			hasAccess = ProviderHelper.getTaskBizPolicy().canUser(context,taskURI, "delegate", null);
		return hasAccess;
	}

	protected ITaskInfo getTaskInfo(IContext context, IURI taskURI)	throws Exception {
		ITaskBizPolicy m_taskBizPolicy = ProviderHelper.getTaskBizPolicy();
		ITask task = m_taskBizPolicy.getTask(context, taskURI);
		// Always returns a TaskInfoExtended, which is why callers can cast the result to it.
		return new TaskInfoExtended(task);
	}

	// Provide a URI for a taskDefinition, a target principal, and a time frame
	// return the Delegation rule in XML format
	public static String createDelegationRuleXML(String taskTypeID,String fromPrincipalID, String toPrincipalID, String startDate,String endDate) {
		// now create a rule, its values escaped as XML
		return String.format(DELEGATION_RULE_TEMPLATE,new Object[] { htmlEncode(toPrincipalID), htmlEncode(startDate), htmlEncode(endDate),htmlEncode(fromPrincipalID), htmlEncode(toPrincipalID), htmlEncode(taskTypeID) });
	}

	/**
	 * Returns the mechanics for the folder, cast to container mechanics so it can make unique
	 * child names.
	 */
	protected static IContainerMechanics getContainerMechanics(IThingID folderID) throws PortalException {
		// Get the mechanics since you want to create a rule
		// and make a unique name
		IMechanicsManager mgr = (IMechanicsManager) PortalSystem.getMechanicsProvider();
		return (IContainerMechanics) mgr.getMechanics(folderID);
	}

	// Determines if taskID is already delegated
	public boolean isDelegated(IContext context, String taskID,String userId) throws SbpmException, BCLocalizedException {
		boolean bDelegated = false;
		IURI taskURI = null;
		try {
			taskURI = ProviderHelper.getURI(taskID, "SBPAPII0003");

			ITaskInfo m_taskInfo = null;

			m_taskInfo = getTaskInfo(context, taskURI);
			String[] delegatedTo = m_taskInfo.getDelegatedToList();

			// A task counts as delegated only when its delegated-to list is non-null and
			// non-empty. Delegated-from entries alone do not count.
			if ((delegatedTo != null) && (delegatedTo.length > 0))
				bDelegated = true;

			return bDelegated;
		} catch (Exception ex) {
			// Every failure, including a bad task ID, becomes a localized exception that carries
			// the original message.
			throw new BCLocalizedException(FAILED_TO_RETRIEVE_IS_DELEGATED,ProviderHelper.getUserLocale(userId),new String[] { ex.getMessage() });
		}
	}
	
	/**
	 * Used for the getDelegateRule inputs and for every value placed in the rule XML, so
	 * characters such as < and & cannot break the markup.
	 */
	private static String htmlEncode(String inputString) {
		return HTMLEncoder.encoder().encode(inputString);
	}
}
