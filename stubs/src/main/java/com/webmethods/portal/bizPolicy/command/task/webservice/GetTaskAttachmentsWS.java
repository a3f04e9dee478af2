// Stand-in for My webMethods Server's "getTaskAttachments_ws" command
// (com.webmethods.portal.bizPolicy.command.task.webservice.GetTaskAttachmentsWS) over the in-memory task engine.
package com.webmethods.portal.bizPolicy.command.task.webservice;

import com.webmethods.caf.faces.data.attachments.IAttachmentItem;
import com.webmethods.caf.faces.data.comments.impl.AttachmentItem;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.command.ICommand;
import com.webmethods.portal.bizPolicy.command.ICommandBean;
import com.webmethods.portal.bizPolicy.command.impl.CommandBean;
import com.webmethods.portal.mech.socialbpm.comments.impl.CommentStore;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.portal.service.task.impl.TaskEngine;

import java.util.List;
import java.util.Map;

/**
 * Returns the attachments of a task of the in-memory task engine as attachment items (their things); the caller
 * makes its attachment models from them.
 */
public class GetTaskAttachmentsWS implements ICommand
{
    /** Properties "taskID" and "includeAttachmentData" ("true"/"false"). */
    public ICommandBean createBean(IContext context, Map<String, String> properties)
    {
        return new GetTaskAttachmentsCommandBean(properties);
    }

    /** An IAttachmentItem[] of the task's attachments; PortalException for an unknown task. */
    public Object handle(IContext context, ICommandBean bean)
    {
        GetTaskAttachmentsCommandBean request = (GetTaskAttachmentsCommandBean) bean;
        IThingID task = ThingService.getInstance().resolve(request.getTaskID());
        if (task == null || TaskEngine.getInstance().getTask(task) == null)
        {
            throw new PortalException("No such task: " + request.getTaskID());
        }
        List<Thing> attachments = CommentStore.children(ThingService.getInstance().getThing(task),
            CommentStore.ATTACHMENT);
        IAttachmentItem[] items = new IAttachmentItem[attachments.size()];
        for (int i = 0; i < items.length; i++)
        {
            items[i] = new AttachmentItem(attachments.get(i));
        }
        return items;
    }

    /** The command's parameters. */
    public static class GetTaskAttachmentsCommandBean extends CommandBean
    {
        public GetTaskAttachmentsCommandBean()
        {
        }

        public GetTaskAttachmentsCommandBean(Map<String, String> properties)
        {
            super(properties);
        }

        public String getTaskID()
        {
            return getProperty("taskID");
        }

        public void setTaskID(String taskID)
        {
            getProperties().put("taskID", taskID);
        }

        public boolean isIncludeAttachmentData()
        {
            return Boolean.parseBoolean(getProperty("includeAttachmentData"));
        }

        public void setIncludeAttachmentData(boolean includeAttachmentData)
        {
            getProperties().put("includeAttachmentData", String.valueOf(includeAttachmentData));
        }
    }
}
