/*
 * Stores group task templates as child things of the "group.task.template.container" portal
 * container and reads, lists, updates and deletes them. Each template carries the properties name,
 * isGlobal and owner, plus taskInfo, which is the entry list written as JSON by Jackson and
 * Base64-encoded in UTF-8. The read methods reverse that encoding: getGroupTaskTemplate fetches
 * one template by db id, and getAllGroupTaskTemplates returns those the user may see.
 * saveGroupTaskTemplate creates a child through the container's policy and deleteGroupTaskTemplate
 * removes one the same way. updateGroupTaskTemplate first checks ownership and then rewrites the
 * properties with the context traits switched, restoring them afterwards. Errors are wrapped in
 * SbpmException.
 */
package com.zallador.sbpm.providers.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.groupTask.GroupTaskTemplate;
import com.zallador.sbpm.model.groupTask.GroupTemplateAllList;
import com.zallador.sbpm.model.groupTask.TaskTemplateEntry;
import com.zallador.sbpm.providers.IGroupTaskTemplateProvider;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.ITraits;
import com.webmethods.portal.bizPolicy.biz.IBizPolicyManager;
import com.webmethods.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.webmethods.portal.bizPolicy.command.ICommandManager;
import com.webmethods.portal.bizPolicy.command.meta.UpdateProperties;
import com.webmethods.portal.bizPolicy.impl.Traits;
import com.webmethods.portal.service.meta2.IMetaManager;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.IThingIDList;
import com.webmethods.portal.system.IURI;
import com.webmethods.portal.system.PortalSystem;
import com.webmethods.rtl.encode.Base64;
import com.webmethods.rtl.util.Debug;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupTaskTemplateProvider implements IGroupTaskTemplateProvider {

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public GroupTaskTemplate getGroupTaskTemplate(final String user, final int templateDBId) throws SbpmException {
        try {
            Debug.debug("Get details for template with id - " + templateDBId);

            // The int id is turned into a URI so the thing's properties can be read as the user.
            IURI thingId = ProviderHelper.getURI(templateDBId);
            Map<?, ?> properties = ProviderHelper.getIViewPropertiesMap(thingId, user);
            final GroupTaskTemplate result = new GroupTaskTemplate();
            result.setGroupName((String) properties.get("name"));
            // The int id is stored as a string, the same form getAllGroupTaskTemplates uses and
            // updateGroupTaskTemplate parses back.
            result.setGroupdbID(Integer.toString(templateDBId));
            result.setIsGlobal((Boolean) properties.get("isGlobal"));

            // This reverses the encoding in save and update: Base64 text becomes UTF-8 JSON.
            final String taskInfoJson = new String(Base64.decode(((String) properties.get("taskInfo")).getBytes(StandardCharsets.UTF_8)),
                    "UTF-8");
            final ObjectMapper mapper = new ObjectMapper();
            List<TaskTemplateEntry> taskEntryList = null;
            // Reading into the raw List.class is why the method suppresses unchecked warnings.
            taskEntryList = mapper.readValue(taskInfoJson, List.class);
            result.setTaskTemplateEntryList(taskEntryList);
            Debug.debug("Details for Template - " + templateDBId + "(" + result.getGroupName() + ") has been retrieved.");
            return result;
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
    @SuppressWarnings({"unchecked", "rawtypes"})
    public GroupTemplateAllList getAllGroupTaskTemplates(final String user) throws SbpmException {
        // If the container has no visible children, the result still holds an empty collection
        // rather than null.
        final GroupTemplateAllList result = new GroupTemplateAllList();
        final Collection<GroupTaskTemplate> groupTemplates = new ArrayList<GroupTaskTemplate>();
        final IThingID containerId;
        try {
            // The container is resolved through its alias, the same one used by save and delete.
            containerId = (IThingID) PortalSystem.getPortalSystem().acquireURI("group.task.template.container");

            IThingIDList listChildren = ProviderHelper.getChildThings(containerId, user);

            final ObjectMapper mapper = new ObjectMapper();

            // Each child is read and filtered in turn; children that fail the visibility test are
            // skipped silently.
            for (int i = 0; i < listChildren.size(); i++) {
                final IThingID thingid = listChildren.getThingID(i);
                final Map<?, ?> properties = ProviderHelper.getIViewPropertiesMap(thingid, user);
                final Boolean isGlobal = (Boolean) properties.get("isGlobal");
                // A template is visible if it is global or owned by the user. For example, with
                // isGlobal false, owner "u1" and user "u2", the template is skipped. The Boolean
                // unboxes here, so a child with no isGlobal property throws.
                if (isGlobal || user.equals((properties.get("owner")))) {
                    final GroupTaskTemplate eachTaskTemplate = new GroupTaskTemplate();
                    eachTaskTemplate.setGroupName((String) properties.get("name"));
                    // The db id comes from the thing id as a string; updateGroupTaskTemplate later
                    // reads it back with Integer.parseInt.
                    eachTaskTemplate.setGroupdbID(String.valueOf(thingid.getDbID()));
                    eachTaskTemplate.setIsGlobal(isGlobal);
                    final String taskInfoJson =
                            new String(Base64.decode(((String) properties.get("taskInfo")).getBytes(StandardCharsets.UTF_8)),
                                    "UTF-8");
                    List<TaskTemplateEntry> taskEntryList = null;
                    // One ObjectMapper is reused for every child in the loop.
                    taskEntryList = mapper.readValue(taskInfoJson, List.class);

                    eachTaskTemplate.setTaskTemplateEntryList(taskEntryList);
                    groupTemplates.add(eachTaskTemplate);
                }
            }
            Debug.debug("Total " + groupTemplates.size() + " templates have been retrieved.");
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
        // This is reached only when the whole loop succeeds, because every failure above throws.
        result.setGroupTemplateAll(groupTemplates);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String saveGroupTaskTemplate(final String user, final GroupTaskTemplate template) throws SbpmException {

        final IContext context;
        try {

            context = ProviderHelper.getCurrentContext(user);

            // Creation goes through the container's biz policy, so the new template becomes a
            // child of that container.
            final IThingID containerId = (IThingID) PortalSystem.getPortalSystem().acquireURI("group.task.template.container");
            final IBizPolicyManager bpm = (IBizPolicyManager) PortalSystem.getBizPolicyProvider();
            final IContainerPolicy cp = (IContainerPolicy) bpm.getBizPolicy(containerId);
            final Map<String, String> properties = new HashMap<String, String>(16);
            // The xtype marks the child as a group task template thing.
            properties.put("xtype", "wm_xt_group_tasks_template");
            properties.put("name", template.getGroupName());
            // isGlobal is stored as the text "true" or "false".
            properties.put("isGlobal", String.valueOf(template.getIsGlobal()));
            // The saving user becomes the owner; the listing filter and the update check both
            // compare against this value.
            properties.put("owner", user);

            final List<TaskTemplateEntry> entryList = template.getTaskTemplateEntryList();
            final ObjectMapper mapper = new ObjectMapper();
            final String taskInfoJsonString = mapper.writeValueAsString(entryList);
            // The JSON entry list is Base64-encoded in UTF-8, the form the read methods decode.
            properties.put("taskInfo", Base64.encode(taskInfoJsonString, "UTF-8"));
            cp.createChild(context, containerId, properties);
            Debug.debug("Group Template - " + template.getGroupName() + " has been saved.");
            // Success always returns the constant "ok"; the new child's id is not returned.
            return "ok";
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
    public int deleteGroupTaskTemplate(final String user, final int templateId) throws SbpmException {

        final IContext context;
        try {
            context = ProviderHelper.getCurrentContext(user);
            final IThingID containerId = (IThingID) PortalSystem.getPortalSystem().acquireURI("group.task.template.container");
            final IBizPolicyManager bpm = (IBizPolicyManager) PortalSystem.getBizPolicyProvider();
            final IContainerPolicy cp = (IContainerPolicy) bpm.getBizPolicy(containerId);
            // The template is deleted through the container policy by its URI, with the caller's
            // context.
            IURI thingId = ProviderHelper.getURI(templateId);
            cp.delete(context, thingId);
            Debug.debug("Group Template - " + templateId + " has been deleted.");
            // Success always returns 0; failures throw.
            return 0;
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
    public int updateGroupTaskTemplate(final String user, final GroupTaskTemplate template) throws SbpmException {
        // The db id is parsed outside the try block, so a null or non-numeric id throws
        // NumberFormatException unwrapped, and no traits are changed.
        final String dbID = template.getGroupdbID();
        final ThingService thingService = (ThingService) ((IMetaManager) PortalSystem.getMetaProvider()).getDefaultContext()
                .getThingService();
        final IThingID thingid = thingService.getThingIDFromDbID(Integer.parseInt(dbID));
        IContext context = null;
        ITraits cachedTraits = null;

        try {
            context = ProviderHelper.getCurrentContext(user);
            // The current traits are saved so the finally block can put them back.
            cachedTraits = context.getTraits();

            final ICommandManager commandManager = (ICommandManager) PortalSystem.getCommandProvider();
            // The command is fetched with the user's normal traits, before they are switched.
            final UpdateProperties command = (UpdateProperties) commandManager.getCommand(context, "updateProperties", thingid);
            // Only the stored owner may update. A mismatch throws a localized exception with the
            // user as its argument, which the catch below wraps in SbpmException.
            if (!user.equals(ProviderHelper.getIViewPropertiesMap(thingid, user).get("owner"))) {
                throw new BCLocalizedException("SBPAPIE0014", ProviderHelper.getUserLocale(user), new String[]{user});
            }
            // The traits are switched only after the owner check passes, and only for the property
            // update.
            context.setTraits(Traits.ACCESS_FREE_TRAITS);
            final Map<String, String> propMap = new HashMap<String, String>();
            // Only isGlobal, name and taskInfo are rewritten; owner and xtype keep their saved
            // values.
            propMap.put("isGlobal", String.valueOf(template.getIsGlobal()));
            propMap.put("name", template.getGroupName());
            final List<TaskTemplateEntry> entryList = template.getTaskTemplateEntryList();
            final ObjectMapper mapper = new ObjectMapper();
            final String taskInfoJsonString = mapper.writeValueAsString(entryList);
            propMap.put("taskInfo", Base64.encode(taskInfoJsonString, "UTF-8"));
            command.updateProperties(context, thingid, propMap);
            Debug.debug("Group Template - " + template.getGroupdbID() + "(" + template.getGroupName() + ") has been updated.");
        } catch (Exception e) {
            e.printStackTrace();
            throw new SbpmException(e);
        } finally {
            // context stays null if getCurrentContext threw, and then there is nothing to restore.
            // Otherwise the saved traits are restored whether the update succeeded or failed.
            if (context != null) {
                context.setTraits(cachedTraits);
            }
        }
        // Success always returns 0.
        return 0;
    }

}
