// Stand-in for My webMethods Server's task schedule rule mechanics ("taskschedule"): an in-memory store of
// schedule rules by owner, numbered from 1.
package com.webmethods.portal.mech.schedule.impl;

import com.webmethods.portal.PortalException;
import com.webmethods.portal.mech.IMechanics;
import com.webmethods.portal.mech.schedule.ITaskScheduleMechanics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaskScheduleMechanics implements ITaskScheduleMechanics, IMechanics
{
    private static final String OWNER = "owner";
    private static final List<Map<String, Object>> RULES = new ArrayList<Map<String, Object>>();
    private static int nextID = 1;

    public void addScheduleRule(String userID, Map<String, Object> rule)
    {
        synchronized (RULES)
        {
            Map<String, Object> stored = new LinkedHashMap<String, Object>(rule);
            stored.put("RuleID", nextID++);
            stored.put(OWNER, userID);
            RULES.add(stored);
        }
    }

    public void deleteScheduleRule(String userID, String ruleID)
    {
        synchronized (RULES)
        {
            RULES.remove(find(userID, ruleID));
        }
    }

    public List<Map<String, Object>> listScheduleRule(String userID, String taskTypeID)
    {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        synchronized (RULES)
        {
            for (Map<String, Object> rule : RULES)
            {
                if ((userID == null || userID.equals(rule.get(OWNER)))
                    && (taskTypeID == null || taskTypeID.equals(rule.get("TaskTypeID"))))
                {
                    Map<String, Object> copy = new LinkedHashMap<String, Object>(rule);
                    copy.remove(OWNER);
                    result.add(copy);
                }
            }
        }
        return result;
    }

    public void updateScheduleRule(String userID, Map<String, Object> rule, String ruleID)
    {
        synchronized (RULES)
        {
            Map<String, Object> stored = find(userID, ruleID);
            Object id = stored.get("RuleID");
            Object owner = stored.get(OWNER);
            stored.clear();
            stored.putAll(rule);
            stored.put("RuleID", id);
            stored.put(OWNER, owner);
        }
    }

    private static Map<String, Object> find(String userID, String ruleID)
    {
        for (Map<String, Object> rule : RULES)
        {
            if (String.valueOf(rule.get("RuleID")).equals(ruleID == null ? null : ruleID.trim())
                && (userID == null || userID.equals(rule.get(OWNER))))
            {
                return rule;
            }
        }
        throw new PortalException("No schedule rule " + ruleID + " of " + userID);
    }
}
