/*
 * JAXB data holder for a scheduled task rule: name, description, task type, rule set, calendar
 * lookup and a start date string with day, hour and minute offsets. It also carries a
 * ConditionAction, a ConditionJoin and an array of source user IDs. Every field is a plain
 * getter/setter pair with no checks, so each reads as null until set.
 */
package com.zallador.sbpm.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@edu.umd.cs.findbugs.annotations.SuppressWarnings({ "EI_EXPOSE_REP", "EI_EXPOSE_REP2" })
public class ScheduleTask
{
    private String ruleName;

    private String ruleDescription;

    private String taskTypeID;

    private String ruleSet;

    private String startDate;

    // The offsets use boxed Integer, so an offset left unset stays null and stays separate from an
    // explicit 0.
    private Integer daysAfterStartDate;

    private Integer hoursAfterStartDate;

    private Integer minutesAfterStartDate;

    private ConditionAction actions;

    // The getter and setter hand over this array by reference, not by copy; the suppression
    // annotation above covers that.
    private String[] sourceUserID;

    private String calendarLookup;

    // ruleID uses boxed Integer, so it stays null until set rather than reading 0.
    private Integer ruleID;

    private ConditionJoin eventConditionJoins;

    public Integer getRuleID()
    {
        return ruleID;
    }

    public void setRuleID(Integer ruleID)
    {
        this.ruleID = ruleID;
    }

    public String getRuleSet()
    {
        return ruleSet;
    }

    public void setRuleSet(String ruleSet)
    {
        this.ruleSet = ruleSet;
    }

    public String getCalendarLookup()
    {
        return calendarLookup;
    }

    public void setCalendarLookup(String calendarLookup)
    {
        this.calendarLookup = calendarLookup;
    }

    public ScheduleTask()
    {

    }

    public String getRuleName()
    {
        return ruleName;
    }

    public void setRuleName(String ruleName)
    {
        this.ruleName = ruleName;
    }

    public String getRuleDescription()
    {
        return ruleDescription;
    }

    public void setRuleDescription(String ruleDescription)
    {
        this.ruleDescription = ruleDescription;
    }

    public String[] getSourceUserID()
    {
        return sourceUserID;
    }

    public void setSourceUserID(String[] sourceUserID)
    {
        this.sourceUserID = sourceUserID;
    }

    public String getTaskTypeID()
    {
        return taskTypeID;
    }

    public void setTaskTypeID(String taskTypeID)
    {
        this.taskTypeID = taskTypeID;
    }

    public String getStartDate()
    {
        return startDate;
    }

    public void setStartDate(String startDate)
    {
        this.startDate = startDate;
    }

    public Integer getDaysAfterStartDate()
    {
        return daysAfterStartDate;
    }

    public void setDaysAfterStartDate(Integer daysAfterStartDate)
    {
        this.daysAfterStartDate = daysAfterStartDate;
    }

    public Integer getHoursAfterStartDate()
    {
        return hoursAfterStartDate;
    }

    public void setHoursAfterStartDate(Integer hoursAfterStartDate)
    {
        this.hoursAfterStartDate = hoursAfterStartDate;
    }

    public Integer getMinutesAfterStartDate()
    {
        return minutesAfterStartDate;
    }

    public void setMinutesAfterStartDate(Integer minutesAfterStartDate)
    {
        this.minutesAfterStartDate = minutesAfterStartDate;
    }

    public ConditionAction getActions()
    {
        return actions;
    }

    public void setActions(ConditionAction actions)
    {
        this.actions = actions;
    }

    public ConditionJoin getEventConditionJoins()
    {
        return eventConditionJoins;
    }

    public void setEventConditionJoins(ConditionJoin eventConditionJoins)
    {
        this.eventConditionJoins = eventConditionJoins;
    }

}
