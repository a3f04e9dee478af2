/*
 * Declares user-scoped create, read, update and delete operations on group task templates, each
 * template addressed by an integer id.
 */
package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.groupTask.GroupTaskTemplate;
import com.zallador.sbpm.model.groupTask.GroupTemplateAllList;

public interface IGroupTaskTemplateProvider
{
    GroupTaskTemplate getGroupTaskTemplate(String userId, int templateId) throws SbpmException;
    GroupTemplateAllList getAllGroupTaskTemplates(String userId) throws SbpmException;
    /**
     * Saving returns a String, while deleting and updating return an int; the implementation
     * decides what these values mean.
     */
    String saveGroupTaskTemplate(String userId, GroupTaskTemplate template) throws SbpmException; 
    int deleteGroupTaskTemplate(String userId, int templateId) throws SbpmException; 
    int updateGroupTaskTemplate(String userId, GroupTaskTemplate template) throws SbpmException;
}
