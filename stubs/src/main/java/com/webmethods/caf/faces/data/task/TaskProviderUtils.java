// Stand-in for the CAF task provider helpers (com.webmethods.caf.faces.data.task.TaskProviderUtils): delegation
// rules kept as things in each task type's delegation rules folder, schedule date texts, task resource texts.
package com.webmethods.caf.faces.data.task;

import com.webmethods.caf.rules.IRule;
import com.webmethods.caf.rules.Rule;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.portal.service.task.impl.TaskDefinitionView;
import com.webmethods.portal.service.task.impl.TaskEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskProviderUtils
{
    private static final Map<String, String> RESOURCES = new HashMap<String, String>();

    static
    {
        String audit = "com.webmethods.caf.task.audit.operation.";
        RESOURCES.put(audit + "1", "Task created");
        RESOURCES.put(audit + "2", "Task updated");
        RESOURCES.put(audit + "3", "Task deleted");
        RESOURCES.put(audit + "4", "Task accepted");
        RESOURCES.put(audit + "5", "Task assigned");
        RESOURCES.put(audit + "6", "Task delegated");
        RESOURCES.put(audit + "7", "Task status changed");
    }

    private TaskProviderUtils()
    {
    }

    /** The text of a task resource key (audit operations: ...audit.operation.1 to 7); the key when unknown. */
    public static String getTaskResource(String key)
    {
        String text = RESOURCES.get(key);
        return text == null ? key : text;
    }

    /** A date as the rule timestamp text (yyyy-MM-dd'T'HH:mm:ss.SSSXXX); null for null. */
    public static String formatScheduleDate(Date date)
    {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(date);
    }

    /** The delegation rules of every task type whose delegationSource is the user (all rules for null). */
    public static List<IRule> getDelegationRulesForUser(String user)
    {
        List<IRule> rules = new ArrayList<IRule>();
        for (TaskDefinitionView definition : TaskEngine.getInstance().definitions())
        {
            rules.addAll(rules(definition, user));
        }
        return rules;
    }

    /** The delegation rules of a task type whose delegationSource is the user (all for null). */
    public static List<IRule> getDelegationRulesForUserPerTaskType(String user, String taskTypeID)
    {
        TaskDefinitionView definition = TaskEngine.getInstance().definition(ThingService.getInstance().resolve(taskTypeID));
        return definition == null ? new ArrayList<IRule>() : rules(definition, user);
    }

    /** Deletes rule things by URI text. */
    public static void deleteDelegationRules(List<String> ruleURIs)
    {
        for (String uri : ruleURIs)
        {
            IThingID rule = ThingService.getInstance().resolve(uri);
            if (rule != null)
            {
                ThingService.getInstance().delete(rule);
            }
        }
    }

    private static List<IRule> rules(TaskDefinitionView definition, String user)
    {
        List<IRule> rules = new ArrayList<IRule>();
        for (Thing thing : ThingService.getInstance().children(definition.getDelegationRulesFolderURI()))
        {
            Object xml = thing.getProperties().get("ruleStorage");
            IRule rule = new Rule(xml == null ? null : xml.toString(), thing.getID());
            Object source = rule.getAttributes().get("delegationSource");
            if (user == null || user.equalsIgnoreCase(source == null ? null : source.toString()))
            {
                rules.add(rule);
            }
        }
        return rules;
    }
}
