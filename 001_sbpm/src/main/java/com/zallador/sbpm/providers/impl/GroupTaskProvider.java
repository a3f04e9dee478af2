/*
 * Creates child tasks under a parent task and exposes the progress of that work by an execution
 * id. The two "new parent" methods first queue a parent task and then pass its id to the matching
 * "existing parent" method. Task entries come either from a stored template, which is looked up by
 * db id and decoded from its "taskInfo" property, or from a GroupTaskTemplate the caller supplies.
 * Each path ends in createGroupTask, which may tag the parent and then calls
 * GroupTaskUtil.createTaskAndReport with the executionId. Callers then use the same executionId
 * with pollSize and pollResult to read the PollingManager singleton, and with clearPollResult to
 * drop the entries. Failures reach the caller as SbpmException.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.groupTask.GroupTaskExecutorResultList;
import com.zallador.sbpm.model.groupTask.GroupTaskTemplate;
import com.zallador.sbpm.model.groupTask.TaskTemplateEntry;
import com.zallador.sbpm.providers.IGroupTaskProvider;
import com.zallador.sbpm.util.GroupTaskUtil;
import com.zallador.sbpm.util.PollingManager;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.system.IURI;
import com.webmethods.rtl.encode.Base64;
import com.webmethods.rtl.util.Debug;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GroupTaskProvider implements IGroupTaskProvider {

    /**
     * {@inheritDoc}
     */
    @Override
    public String createGroupTaskNewParentInstance(final String user, final TaskTemplateEntry parentTaskEntry, final String templateDBId,
                                                   final String executionId, final boolean isSequential) throws SbpmException {

        try {
            // queueNewTask returns the id of the new parent, and that id is passed on as
            // parentTaskInstanceID, so both kinds of creation share one path.
            final String parentTaskID = GroupTaskUtil.queueNewTask(parentTaskEntry, user);//Create new task
            createGroupTaskExistingParentInstance(user, parentTaskID, templateDBId, executionId, isSequential);
            Debug.debug("Task -" + parentTaskID + "has been created");
            // Callers get null; the new parent id appears only in the debug log.
            return null;
        } catch (Exception e) {
            // An SbpmException thrown by the nested call is wrapped again, so the real cause sits
            // one level deeper in the chain.
            throw new SbpmException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String createGroupTaskExistingParentInstance(final String user, final String parentTaskInstanceID, final String templateDBId,
                                                        final String executionId, final boolean isSequential) throws SbpmException {
        try {
            // The template is a portal thing addressed by its db id, and its properties are read
            // on behalf of the user.
            final IURI thingId = ProviderHelper.getURI(templateDBId);
            final Map<?, ?> properties = ProviderHelper.getIViewPropertiesMap(thingId, user);
            // "taskInfo" holds Base64 text, decoded here into a UTF-8 string for getTemplateItems.
            // If the property is missing, the cast value is null and the NullPointerException is
            // wrapped by the RuntimeException branch.
            final String decodedTaskInfo = new String(Base64.decode(((String) properties.get("taskInfo"))
                    .getBytes(StandardCharsets.UTF_8)), "UTF-8");
            final TaskTemplateEntry[] taskTemplateEntryList = GroupTaskUtil.getTemplateItems(decodedTaskInfo);
            // The context's user name, not the raw user argument, becomes the creator passed to
            // createTaskAndReport.
            final IContext context = ProviderHelper.getCurrentContext(user);
            createGroupTask(user, parentTaskInstanceID, Arrays.asList(taskTemplateEntryList), executionId, context, isSequential);
            return null;
        } catch (PortalException e) {
            e.printStackTrace();
            // The PortalException is wrapped in a plain Throwable first, so the cause chain is
            // SbpmException, then Throwable, then PortalException.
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
     * {@inheritDoc}
     */
    @Override
    public String createGroupTask_newParent_noTemplate(final String user, final TaskTemplateEntry parentTaskEntry,
                                                       final GroupTaskTemplate gTaskTemplate, final String executionId,
                                                       final boolean isSequential) throws SbpmException {

        try {
            final String parentTaskID = GroupTaskUtil.queueNewTask(parentTaskEntry, user);//Create new task
            createGroupTask_withParent_noTemplate(user, parentTaskID, gTaskTemplate, executionId, isSequential);
            Debug.debug("New Task -" + parentTaskID + "has been created");
        } catch (Exception e) {
            e.printStackTrace();
            Debug.fatal("Failed to create a new task for group Task Creation.", new SbpmException(e));
            throw new SbpmException(e);
        }
        return null;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String createGroupTask_withParent_noTemplate(final String user, final String parentTaskInstanceID,
                                                        final GroupTaskTemplate gTaskTemplate, final String executionId,
                                                        final boolean isSequential) throws SbpmException {
        try {
            // Unlike the template path, the entries are used as given, with no lookup or Base64
            // decoding.
            final List<TaskTemplateEntry> taskTemplateEntryList = gTaskTemplate.getTaskTemplateEntryList();
            final IContext context = ProviderHelper.getCurrentContext(user);
            createGroupTask(user, parentTaskInstanceID, taskTemplateEntryList, executionId, context, isSequential);
            return null;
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
     * {@inheritDoc}
     */
    @Override
    public int pollSize(final String executionId) throws SbpmException {
        // The value is the queue size that PollingManager holds for this executionId, and it is
        // logged as the number of completed creations.
        final int result = PollingManager.getInstance().queueSize(executionId);
        Debug.debug(result + " task creation process completed.");
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GroupTaskExecutorResultList pollResult(final String executionId) throws SbpmException {
        // Reading the results leaves them in place; only clearPollResult removes them.
        return new GroupTaskExecutorResultList(PollingManager.getInstance().getQueueElements(executionId));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearPollResult(final String executionId) {
        Debug.debug("Clearing Poll Result.");
        // This removes every result stored under executionId, so call it after the last pollResult
        // for that id.
        PollingManager.getInstance().removeKey(executionId);
    }

    /**
     * Creates the group task creation
     *
     * @param user
     * @param parentTaskInstanceID
     * @param taskTemplateEntryList
     * @param executionId
     * @param context
     * @throws Exception
     */
    private void createGroupTask(final String user, final String parentTaskInstanceID,
                                 final List<TaskTemplateEntry> taskTemplateEntryList, final String executionId, final IContext context,
                                 final boolean isSequential)
            throws Exception {
        // The preference value is compared case-insensitively, so "TRUE" also enables tagging. A
        // null preference would throw here, and the public callers wrap that in an SbpmException.
        if (((String) ProviderHelper.getUserPreference("allowGroupTaskTag", user, "sbpmPreferences"))
                .equalsIgnoreCase("true")) {
            //Tag the parent task if tag is allowed
            final IURI taskURI = ProviderHelper.getURI(parentTaskInstanceID, "SBPAPII0003");
            final List<String> tagList = new ArrayList<String>();
            // Exactly one keyword is attached: the name held in the defaultGroupTaskTagName
            // preference.
            tagList.add((String) ProviderHelper.getUserPreference("defaultGroupTaskTagName", user, "sbpmPreferences")); //Defaulttagname
            ProviderHelper.getAppEndorseMechanics().addKeywordToApp(tagList, taskURI);
        }
        // Tagging runs before creation, so if tagging fails no child tasks are created.
        GroupTaskUtil.createTaskAndReport(taskTemplateEntryList, parentTaskInstanceID, context.getUserName(), executionId, isSequential);

    }

}
