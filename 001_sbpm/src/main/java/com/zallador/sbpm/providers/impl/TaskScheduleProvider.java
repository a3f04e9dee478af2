/*
 * Builds, saves, lists and deletes task schedule rules through the portal's "taskschedule"
 * mechanics, looked up fresh on each call. Add and update copy a ScheduleTask bean into a property
 * map keyed by the mechanics' property names, turning the start date and actions into #{...}
 * expressions on the way. List turns the mechanics' property maps back into ScheduleTask beans and
 * returns them as a JSON array. Every public method prints the stack trace of any failure and
 * rethrows it wrapped in SbpmException.
 */
package com.zallador.sbpm.providers.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.ConditionAction;
import com.zallador.sbpm.model.ConditionTerm;
import com.zallador.sbpm.model.ScheduleTask;
import com.zallador.sbpm.providers.ITaskScheduleProvider;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.mech.IMechanicsManager;
import com.webmethods.portal.mech.schedule.ITaskScheduleMechanics;
import com.webmethods.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskScheduleProvider implements ITaskScheduleProvider {

	/*Add Task Schedule Rule*/
	@Override
	public void addScheduleRule(String userID, ScheduleTask bean) throws SbpmException {
		try {
			String[] userIDs = new String[1];
			userIDs[0] = userID;
			bean.setSourceUserID(userIDs);
			// Get mechanics manager and instantiate the taskScheduleMech model mechanics
			ITaskScheduleMechanics taskScheduleMech;
			taskScheduleMech = (ITaskScheduleMechanics)((IMechanicsManager) PortalSystem
					.getMechanicsProvider()).getMechanics("taskschedule");

			// set scheduleTaskProperty
			Map<String, Object> scheduleTaskProperty = new HashMap<String, Object>();
			scheduleTaskProperty.put("RuleName", bean.getRuleName());
			scheduleTaskProperty.put("RuleDescription", bean.getRuleDescription());
			// The actions are flattened into one expression string; see constructActionExpression
			// for the format.
			scheduleTaskProperty.put("Actions", constructActionExpression(bean.getActions()));
			scheduleTaskProperty.put("DaysAfterStartDate", bean.getDaysAfterStartDate());
			scheduleTaskProperty.put("HoursAfterStartDate", bean.getHoursAfterStartDate());
			scheduleTaskProperty.put("MinutesAfterStartDate", bean.getMinutesAfterStartDate());
			scheduleTaskProperty.put("RuleDescription", bean.getRuleDescription());
			scheduleTaskProperty.put("RuleName", bean.getRuleName());
			scheduleTaskProperty.put("SourceUserID", bean.getSourceUserID());
			// A start date such as task.startDate is stored as #{task.startDate}; a null or empty
			// date is stored as null.
			scheduleTaskProperty.put("StartDate", addHashInString(bean.getStartDate()));
			scheduleTaskProperty.put("TaskTypeID", bean.getTaskTypeID());
			scheduleTaskProperty.put("CalendarLookup", bean.getCalendarLookup());
			scheduleTaskProperty.put("RuleSet", bean.getRuleSet());
			//invoking the mechanics api addScheduleRule
			taskScheduleMech.addScheduleRule( userID, scheduleTaskProperty);

		} catch (PortalException e) {
			// A PortalException is wrapped in an extra Throwable, so the PortalException is the
			// cause of that Throwable rather than the direct cause of the SbpmException.
			e.printStackTrace();
			throw new SbpmException(new Throwable(e));
		} 	
		catch(RuntimeException re){
			re.printStackTrace();
			throw new SbpmException(re);

		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}

	}

	/**
	 * Wraps a non-empty input in expression braces, e.g. "a.b" becomes "#{a.b}"; null or "" gives
	 * null rather than an empty expression.
	 */
	private String addHashInString(String input) {
		String output = null;

		if (input != null && input.length() != 0) {
			output = "#{" + input + "}";
		}

		return output;
	}

	/**
	 * Only the "simpleActions" type (any case) is built term by term; any other type returns the
	 * first term's value as-is, and a null action gives null.
	 */
	private String constructActionExpression(ConditionAction conditionAction) {
		StringBuilder output = new StringBuilder();

		if (conditionAction != null
				&& conditionAction.getActionType().equalsIgnoreCase(
						"simpleActions")) {
			for (ConditionTerm conditionTerm : conditionAction
					.getConditionTerms()) {

				if (conditionTerm.getValue() != null
						&& conditionTerm.getValue().length() != 0) {
					// A term with a value becomes an assignment followed by a call to apply
					// changes. For example, field currentTask.priority with value high yields
					// #{currentTask.priority}=\"high\";#{currentTask.applyChangesNoAccept}; where
					// the quotes are written with a leading backslash.
					output.append(addHashInString(conditionTerm.getFieldName()))
							.append('=')
							.append("\\\""+conditionTerm.getValue()+"\\\"")
							.append(';')
							.append("#{currentTask.applyChangesNoAccept}")
							.append(';');
				} else if ((conditionTerm.getValue() == null || conditionTerm
						.getValue().length() == 0)
						&& conditionTerm.getFieldName().equalsIgnoreCase(
								"currentTask.taskInfo.status.completed")) {
					// The "completed" status term writes plain quotes, while the "expire" branch
					// below writes backslash-escaped quotes.
					output.append("#{currentTask.taskInfo.status} = \"completed\""
							+ ";" + "#{currentTask.applyChangesNoAccept}" + ";");
				} else if ((conditionTerm.getValue() == null || conditionTerm
						.getValue().length() == 0)
						&& conditionTerm.getFieldName().equalsIgnoreCase(
								"currentTask.taskInfo.status.expire")) {
					output.append("#{currentTask.taskInfo.status} = \\\"expired\\\";#{currentTask.applyChangesNoAccept};");
				} else {
					// Any other valueless term is emitted as a bare expression, e.g.
					// currentTask.accept becomes #{currentTask.accept};
					output.append(addHashInString(conditionTerm.getFieldName()))
					.append(';');
				}
			}
			// drop the trailing separator
			String finalStr = output.toString();
			// Every branch ends with ';', so removing the last character drops the final
			// separator. With no terms the builder is empty and substring(0, -1) throws
			// StringIndexOutOfBoundsException, which the callers wrap in SbpmException.
			finalStr = finalStr.substring(0, finalStr.length() - 1);
			return finalStr;
		} else if (conditionAction != null) {
			// Other action types require at least one condition term; the first term's value is
			// passed through as the whole action text.
			return conditionAction.getConditionTerms().get(0).getValue();
		}

		return null;
	}


	/*Update Schedule Rule*/
	@Override
	public void updateScheduleRule(String userID, ScheduleTask bean, String ruleID)throws SbpmException{
		try {
			// Get mechanics manager and instantiate the taskScheduleMech model mechanics
			ITaskScheduleMechanics taskScheduleMech;
			taskScheduleMech = (ITaskScheduleMechanics)((IMechanicsManager) PortalSystem.getMechanicsProvider()).getMechanics("taskschedule");

			// set scheduleTaskProperty
			Map<String, Object> scheduleTaskProperty = new HashMap<String, Object>();
			scheduleTaskProperty.put("RuleName", bean.getRuleName());
			scheduleTaskProperty.put("RuleDescription", bean.getRuleDescription());
			scheduleTaskProperty.put("Actions", constructActionExpression(bean.getActions()));
			scheduleTaskProperty.put("DaysAfterStartDate", bean.getDaysAfterStartDate());
			scheduleTaskProperty.put("HoursAfterStartDate", bean.getHoursAfterStartDate());
			scheduleTaskProperty.put("MinutesAfterStartDate", bean.getMinutesAfterStartDate());
			scheduleTaskProperty.put("RuleDescription", bean.getRuleDescription());
			scheduleTaskProperty.put("RuleName", bean.getRuleName());
			scheduleTaskProperty.put("SourceUserID", bean.getSourceUserID());
			scheduleTaskProperty.put("StartDate", addHashInString(bean.getStartDate()));
			scheduleTaskProperty.put("TaskTypeID", bean.getTaskTypeID());
			scheduleTaskProperty.put("CalendarLookup", bean.getCalendarLookup());
			scheduleTaskProperty.put("RuleSet", bean.getRuleSet());
			//invoking the mechanics api updateScheduleRule
			taskScheduleMech.updateScheduleRule( userID, scheduleTaskProperty,ruleID);

		} 	catch (PortalException e) {
			e.printStackTrace();
			throw new SbpmException(new Throwable(e));

		} 
		catch(RuntimeException re){
			re.printStackTrace();
			throw new SbpmException(re);

		}catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}
	}

	/*List Schedule Rule*/
	@Override
	public String listScheduleRule(String userID, String taskTypeID) throws SbpmException {
		String json =null;
		try{
			// Get mechanics manager and instantiate the taskScheduleMech model mechanics
			ITaskScheduleMechanics taskScheduleMech;

			taskScheduleMech = (ITaskScheduleMechanics)((IMechanicsManager) PortalSystem
					.getMechanicsProvider()).getMechanics("taskschedule");
			
			// Each map is one stored rule, keyed by the same property names used when saving.
			List<Map<String,Object>> listScheduleTask = taskScheduleMech.listScheduleRule(userID, taskTypeID);
			
			
			List<ScheduleTask> ruleList = new ArrayList<ScheduleTask>();
			// Values are cast directly; a stored value of another type throws ClassCastException,
			// which is wrapped below. Actions and SourceUserID are not copied back into the beans.
			for(Map scheduletask : listScheduleTask){
				ScheduleTask scheduleRule = new ScheduleTask();
				scheduleRule.setRuleName((String)scheduletask.get("RuleName"));
				scheduleRule.setRuleDescription((String)scheduletask.get("RuleDescription"));
				scheduleRule.setDaysAfterStartDate((Integer)scheduletask.get("DaysAfterStartDate"));
				scheduleRule.setHoursAfterStartDate((Integer)scheduletask.get("HoursAfterStartDate"));
				scheduleRule.setMinutesAfterStartDate((Integer)scheduletask.get("MinutesAfterStartDate"));
				scheduleRule.setStartDate((String)scheduletask.get("StartDate"));
				scheduleRule.setTaskTypeID((String)scheduletask.get("TaskTypeID"));
				scheduleRule.setCalendarLookup((String)scheduletask.get("CalendarLookup"));
				scheduleRule.setRuleSet((String)scheduletask.get("RuleSet"));
				scheduleRule.setRuleID((Integer)scheduletask.get("RuleID"));
				ruleList.add(scheduleRule);
			}
			
			ObjectMapper mapper = new ObjectMapper();
			
			 // Jackson serialises the beans as a JSON array; an empty rule list gives "[]".
			 json = mapper.writeValueAsString(ruleList);
			
		} 	catch (PortalException e) {
			e.printStackTrace();
			throw new SbpmException(new Throwable(e));

		} 
		catch(RuntimeException re){
			re.printStackTrace();
			throw new SbpmException(re);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}
		return json;
	}

	/*delete Schedule Rule*/
	@Override
	public String deleteScheduleRule(String userID, String ruleID)throws SbpmException {

		try{
			// Get mechanics manager and instantiate the taskScheduleMech model mechanics
			ITaskScheduleMechanics taskScheduleMech;

			taskScheduleMech = (ITaskScheduleMechanics)((IMechanicsManager) PortalSystem
					.getMechanicsProvider()).getMechanics("taskschedule");
			
			
			taskScheduleMech.deleteScheduleRule(userID, ruleID);
			
		} 	catch (PortalException e) {
			e.printStackTrace();
			throw new SbpmException(new Throwable(e));

		} 
		catch(RuntimeException re){
			re.printStackTrace();
			throw new SbpmException(re);

		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}
		// The result is always null; success is signalled only by the absence of an exception.
		return null;
	}

}
