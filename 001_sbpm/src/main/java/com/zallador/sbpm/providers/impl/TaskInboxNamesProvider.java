/*
 * Builds a JSON object naming the task inboxes a user can open, using the children of the tasks
 * inbox alias. getTaskInboxNames resolves that alias to a URI, fetches its child things for the
 * user, and passes each thing's alias keys to populateMap, which adds at most one entry per thing
 * to a shared map. The finished map is serialized with Jackson. Each failure is printed and
 * rethrown wrapped in SbpmException.
 */
package com.zallador.sbpm.providers.impl;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.providers.ITaskInboxNamesProvider;
import com.zallador.sbpm.util.TaskUtil;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.service.cache.impl.AliasKey;
import com.webmethods.portal.service.meta2.MetaException;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.IThingIDList;
import com.webmethods.portal.system.IURI;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This is the implementation of ITaskInboxNamesProvider
 * 
 */
public class TaskInboxNamesProvider implements ITaskInboxNamesProvider {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTaskInboxNames (String userID) throws SbpmException {
        ObjectMapper mapper = new ObjectMapper();
        // Shared by all iterations; if two things produce the same key, the later put replaces the
        // earlier value, and HashMap gives the JSON fields no set order.
        Map<String, String> map = new HashMap<String, String>();
        try {
            IURI tasksUri = ProviderHelper.getURI (Constants.TASKS_INBOX_ALIAS.getValue());
            IThingIDList thingIdList = ProviderHelper.getChildThings (tasksUri, userID);
            for (int i = 0; i < thingIdList.size (); ++i) {
                IThingID thing = thingIdList.getThingID (i);
                // Which alias wins for a thing depends on the iteration order of this collection,
                // since populateMap stops at the first match.
                Collection<?> keys = ProviderHelper.getAliasMechanics().lookupAliasKeys (thing);
                Iterator<?> keyIterator = keys.iterator();
                populateMap (userID, map, thing, keyIterator);
            }
            // An empty map serializes as "{}", so a user with no accessible inboxes gets an empty
            // object, not an error.
            return mapper.writeValueAsString (map);
        } catch (PortalException e) {
            e.printStackTrace();
            throw new SbpmException (e);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
            throw new SbpmException (e);
        } catch (JsonMappingException e) {
            e.printStackTrace();
            throw new SbpmException (e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new SbpmException (e);
        }  catch (RuntimeException re) {
            re.printStackTrace();
            throw new SbpmException(re);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SbpmException(e);
        }
    }
    
    /**
     * Adds the inbox entry of the given thing to the map, using the first accessible inbox alias key
     * @param userID
     * @param map
     * @param thing
     * @param keyIterator
     * @throws PortalException
     * @throws MetaException
     */
    private void populateMap (String userID, Map<String, String> map, IThingID thing,
			Iterator<?> keyIterator) throws PortalException, MetaException {
		// Keys that are not AliasKey are skipped; the loop ends after the first key that is both a
		// recognised inbox alias and accessible to the user.
		while (keyIterator.hasNext()) {
            Object key = keyIterator.next();
            if (!(key instanceof AliasKey)) {
                continue;
            }
            String alias = ((AliasKey) key).getKeyName();
            if (Constants.DEFAULT_INBOX_ALIAS.getValue().equals(alias) &&  TaskUtil.hasAccess (userID, Constants.DEFAULT_INBOX_ALIAS.getValue())) {
                // The default inbox always uses the fixed key "defaultInbox", with the thing's own
                // name as its value.
                map.put (Constants.DEFAULT_INBOX_JSON_KEY.getValue(), thing.getThing().getName());
                break;
            } else if (alias.endsWith (Constants.CUSTOM_INBOX_ALIAS_END_STRING.getValue()) &&  TaskUtil.hasAccess (userID, alias)) {
                // Strips the suffix: "abc.task.app" has length 12, minus 9 for ".task.app", gives
                // substring(0, 3) = "abc".
                String taskTypeId  = alias.substring (0, alias.length() - Constants.CUSTOM_INBOX_ALIAS_END_STRING.getValue().length());
                map.put (taskTypeId, ProviderHelper.getTaskTypeName(taskTypeId));
                break;
            }
        }
	}

	/**
     * All constants related to this class would go here
     */
    enum Constants {
        TASKS_INBOX_ALIAS("webm.apps.workflow"),
        DEFAULT_INBOX_ALIAS("webm.apps.workflow.inbox"),
        DEFAULT_INBOX_JSON_KEY("defaultInbox"),
        CUSTOM_INBOX_ALIAS_END_STRING (".task.app");

        /**
         * The literal alias or key string that getValue returns for each constant.
         */
        private String value;
        
        private Constants (String value) {
            this.value  = value;
        }
        
        public String getValue() {
            return this.value;
        }
    }

}
