/*
 * Static helper layer between the Social BPM providers and the portal runtime. It resolves user
 * contexts, URIs, biz policies and mechanics through the PortalSystem providers, and it reads and
 * writes per-user preferences stored as portlet bean properties. Those preferences drive the
 * outbound REST calls. The task engine URL and its source ("MWS" or otherwise) choose between
 * "/rest/bc/..." and "/bc/..." paths, while the IS, AE and case server URLs are prefixed to
 * relative paths before RestServiceHandler or a Jersey client sends the request. Each task engine
 * helper first calls isTaskEngineUp, which opens a socket and checks the product list, and skips
 * the request when that check returns "false". The remaining helpers turn tasks, principals, saved
 * searches, roles and dates into display strings, term lists or maps.
 */
package com.zallador.sbpm.providers.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.g11n.util.iContext;
import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.IConstants;
import com.zallador.sbpm.model.Product;
import com.zallador.sbpm.model.ProductList;
import com.zallador.sbpm.model.RESTModel;
import com.zallador.sbpm.model.SavedSearch;
import com.zallador.sbpm.model.SavedSearchTerm;
import com.zallador.sbpm.model.TaskType;
import com.zallador.sbpm.model.TaskTypes;
import com.zallador.sbpm.model.UserPreferenceInput;
import com.zallador.sbpm.model.activitystream.CommentsContainer;
import com.zallador.sbpm.model.activitystream.CommentsContainerList;
import com.zallador.sbpm.providers.IPrincipalProvider;
import com.zallador.sbpm.providers.impl.RestServiceHandler.METHOD;
import com.zallador.sbpm.providers.impl.RestServiceHandler.SERVER_TYPE;
import com.zallador.sbpm.util.DefaultSearches;
import com.zallador.sbpm.util.TaskUtil;
import com.webmethods.caf.common.CipherUtil;
import com.webmethods.caf.common.StringTools;
import com.webmethods.caf.faces.data.dir.PrincipalModelFactory;
import com.webmethods.caf.faces.data.dir.PrincipalModelList;
import com.webmethods.caf.faces.data.dir.UserModel;
import com.webmethods.caf.faces.data.object.DateRange;
import com.webmethods.caf.faces.data.task.ITaskInfo;
import com.webmethods.caf.faces.data.task.TaskSavedSearchContentProvider;
import com.webmethods.caf.faces.data.task.impl.DynamicSearchQueryTerm;
import com.webmethods.caf.faces.render.util.HTMLUtils;
import com.webmethods.caf.faces.search.query.ISearchQuery;
import com.webmethods.caf.faces.search.query.SerializableSearchQuery;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.BizException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.IContextProvider;
import com.webmethods.portal.bizPolicy.biz.IBizPolicy;
import com.webmethods.portal.bizPolicy.biz.IBizPolicyManager;
import com.webmethods.portal.bizPolicy.biz.dir.IDirServiceBizPolicy;
import com.webmethods.portal.bizPolicy.biz.dir.IDirSystemBizPolicy;
import com.webmethods.portal.bizPolicy.biz.task.ITaskAuditBizPolicy;
import com.webmethods.portal.bizPolicy.biz.task.ITaskBizPolicy;
import com.webmethods.portal.bizPolicy.biz.task.impl.TaskInfoExtended;
import com.webmethods.portal.bizPolicy.biz.view.IViewablePolicy;
import com.webmethods.portal.bizPolicy.command.ICommandManager;
import com.webmethods.portal.bizPolicy.command.access.SetAces;
import com.webmethods.portal.bizPolicy.impl.ContextFactory;
import com.webmethods.portal.framework.IWebApplication;
import com.webmethods.portal.framework.web.IWebAppRuntimeConfigManager;
import com.webmethods.portal.mech.IMechanics;
import com.webmethods.portal.mech.IMechanicsManager;
import com.webmethods.portal.mech.access.IAccessMechanics;
import com.webmethods.portal.mech.alias.IAliasMechanics;
import com.webmethods.portal.mech.dir.IDirSystemMechanics;
import com.webmethods.portal.mech.dir.IPrincipalAttributeMechanics;
import com.webmethods.portal.mech.portlet.IPortletMechanics;
import com.webmethods.portal.mech.socialbpm.app.IAppEndorsementMechanics;
import com.webmethods.portal.mech.socialbpm.chart.IChartMechanics;
import com.webmethods.portal.mech.socialbpm.comments.ICommentsMechanics;
import com.webmethods.portal.mech.socialendorsement.IEndorsementMechanics;
import com.webmethods.portal.mech.socialguidance.IGuidanceMechanics;
import com.webmethods.portal.mech.socialkeyword.IKeywordMechanics;
import com.webmethods.portal.mech.storage.IContainerMechanics;
import com.webmethods.portal.mech.storage.IContentMechanics;
import com.webmethods.portal.mech.task.ITaskMechanics;
import com.webmethods.portal.mech.task.impl.TaskHelper;
import com.webmethods.portal.service.dir.IDirPrincipal;
import com.webmethods.portal.service.dir.IDirPrincipalList;
import com.webmethods.portal.service.dir.IDirRole;
import com.webmethods.portal.service.dir.IDirService;
import com.webmethods.portal.service.dir.IDirSystem;
import com.webmethods.portal.service.dir.IDirUser;
import com.webmethods.portal.service.global.IGlobalProvider;
import com.webmethods.portal.service.meta2.IMetaManager;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.IThingIDList;
import com.webmethods.portal.service.meta2.thing.impl.ThingID;
import com.webmethods.portal.service.meta2.thing.impl.ThingNameInfo;
import com.webmethods.portal.service.meta2.view.IThingView;
import com.webmethods.portal.service.meta2.view.impl.ThingView;
import com.webmethods.portal.service.portlet.IPortletBean;
import com.webmethods.portal.service.task.ITask;
import com.webmethods.portal.service.task.ITaskDefinition;
import com.webmethods.portal.service.task.ITaskDefinitionService;
import com.webmethods.portal.service.task.ITaskSystem;
import com.webmethods.portal.service.task.TaskSearchQueryTerm;
import com.webmethods.portal.service.task.impl.TaskDefinitionService;
import com.webmethods.portal.service.task.impl.TaskDefinitionView;
import com.webmethods.portal.service.view.IListView;
import com.webmethods.portal.service.view.impl.BasePagingCookie;
import com.webmethods.portal.service.view.impl.SimpleListView;
import com.webmethods.portal.system.IURI;
import com.webmethods.portal.system.PortalSystem;
import com.webmethods.rtl.util.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;

/**
 * Holds no instance fields; apart from canUser, every member is static, so callers use the class
 * without creating it. The only shared mutable-looking state is the stringArrayPreferences list,
 * which is read and never changed.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("IICU_INCORRECT_INTERNAL_CLASS_USE")
public class ProviderHelper
{
    /**
     * Preferences for Social BPM
     */
    public static final String sbpPreferenceAlias = "sbpmPreferences";
    /**
     * Each alias names a portlet whose bean holds one group of preferences.
     * getUserPreferences(String) starts from sbpPreferenceAlias and then merges the process, task,
     * case and dashboard groups in that order, so a key repeated in a later group overrides the
     * earlier value.
     */
    public static final String processPreferenceAlias = "processSbpUserPreferences";
    public static final String taskPreferenceAlias = "taskSbpUserPreferences";
    public static final String casePreferenceAlias = "caseSbpUserPreferences";
    public static final String dashboardPreferenceAlias = "dashboardSbpUserPreferences";

    /**
     * The same JSON media type is set as both input and output content type on every
     * RestServiceHandler call built in this class.
     */
    private static final String JSONContentType =
            "application/json";

    /**
     * Property keys inside the sbpmPreferences bean. TEUrl holds the task engine base URL.
     * TESource decides the path style: a source of "MWS" selects "/rest/bc/...", and other values
     * mostly select "/bc/...".
     */
    public static final String TEURLPreference = "TEUrl";
    public static final String TESourcePreference = "TESource";
    /**
     * Gets the principal name of the currently logged in user, which will be the display name.
     *
     * @param request The request
     * @return A string containing the network alias of the current user
     * @throws PortalException
     */
    @Deprecated
    public static String getCurrentUser(javax.servlet.http.HttpServletRequest request) throws PortalException
    {
        // The servlet's remote user name serves as the user ID for ContextFactory, and the user
        // name is then read back from the acquired context.
        return getCurrentContext(request.getRemoteUser()).getUserName();
    }

    /**
     * Gets the principal uri of the currently logged in user.
     *
     * @param request The request
     * @return An IURI representing the login user.
     * @throws com.webmethods.portal.PortalException
     */
    @Deprecated
    public static IURI getCurrentUserURI(javax.servlet.http.HttpServletRequest request) throws PortalException
    {
        return getCurrentContext(request.getRemoteUser()).getUserID();
    }

    /**
     * Returns the IContext associated with the HttpServletRequest passed in.
     *
     * @param request The request
     * @return The IContext associated with the request
     */
    @Deprecated
    public static IContext getCurrentContext(javax.servlet.http.HttpServletRequest request) throws PortalException
    {
        return getCurrentContext(request.getRemoteUser());
    }

    /**
     * Gets the principal name of the currently logged in user, which will be the display name.
     *
     * @param userID The user id.
     * @return A string containing the network alias of the current user
     * @throws PortalException
     */
    public static String getCurrentUser(String userID) throws PortalException
    {
        return getCurrentContext(userID).getUserName();
    }

    /**
     * Gets the principal uri of the currently logged in user.
     *
     * @param userID The user id.
     * @return An IURI representing the login user.
     * @throws com.webmethods.portal.PortalException
     */
    public static IURI getCurrentUserURI(String userID) throws PortalException
    {
        return getCurrentContext(userID).getUserID();
    }

    /**
     * Returns the IContext associated with the given user id.
     *
     * @param userID The user id.
     * @return The IContext associated with the user
     */
    public static IContext getCurrentContext(String userID) throws PortalException
    {
        // Every method here that takes a plain user ID builds its context through this call, so
        // the user's identity and permissions come from ContextFactory.acquireContext.
        return ContextFactory.acquireContext(userID);
    }

    /**
     * Returns the DN of the input userID.
     * @param userID The user id.
     * @return The DN of the input userID
     */
    public static String getUserDN(String userID) throws PortalException {
        // Acquires a fresh context for the user and returns the DN it carries, without touching
        // the directory mechanics.
        return ContextFactory.acquireContext(userID).getDN();
    }

    /**
     * @return ITaskBizPolicy that can be used to interact with tasks.
     */
    public static ITaskBizPolicy getTaskBizPolicy() throws PortalException
    {
        // The string is the registered biz policy name passed to getBizPolicy. If a policy of
        // another type is registered under that name, the cast throws ClassCastException.
        return (ITaskBizPolicy) getBizPolicy("task");
    }

    /**
     * @return ITaskAuditBizPolicy that can be used to interact with tasks audit.
     */
    public static ITaskAuditBizPolicy getTaskAuditBizPolicy() throws PortalException
    {
        return (ITaskAuditBizPolicy) getBizPolicy("taskAudit");
    }

    /**
     * @return IDirServiceBizPolicy that can be used to interact with directory services.
     */
    public static IDirServiceBizPolicy getDirServiceBizPolicy() throws PortalException
    {
        return (IDirServiceBizPolicy) getBizPolicy("directoryservice");
    }

    /**
     * @return IDirSystemBizPolicy that can be used to interact with the directory.
     */
    public static IDirSystemBizPolicy getDirSystemBizPolicy() throws PortalException
    {
        return (IDirSystemBizPolicy) getBizPolicy("directorysystem");
    }

    /**
     * Returns every task definition from the task system's definition service without any access
     * check. The overload that takes a user filters this same list.
     */
    public static IListView getAllTaskdefinitions() throws PortalException
    {
        ITaskSystem taskSystem = (ITaskSystem) PortalSystem.getTaskProvider();
        ITaskDefinitionService taskDefinitionService = taskSystem.getTaskDefinitionService();
        return taskDefinitionService.getAllTaskDefinitions();
    }
    /**
     * @param userID 
     * @return 
     * @throws SbpmException 
     */
    public static Map<String,TaskType> getTaskTypesFromConfiguredTE(String userID) throws SbpmException{
        // Produces an empty map when the task engine is reported down. Otherwise the map is keyed
        // by task type ID, so if the engine returns two entries with the same ID, the later one
        // wins.
        Map<String,TaskType> taskTypeMap=new HashMap<String,TaskType>();
        try {
            // isTaskEngineUp answers with the string "true" or "false", and parseBoolean turns it
            // back into a flag. Connection and lookup failures arrive as BCLocalizedException and
            // are wrapped below.
            String taskEngineStatus = isTaskEngineUp(userID);
            boolean b_taskEngineStatus = Boolean.parseBoolean(taskEngineStatus);
            if(b_taskEngineStatus) {
                Object TEUrl = getUserPreference(TEURLPreference, userID, ProviderHelper.sbpPreferenceAlias);
                Object TESource=getUserPreference(TESourcePreference, userID, ProviderHelper.sbpPreferenceAlias);
                String resourceURL="";
                // Only an exact "MWS" source gets the "/rest" prefix, and any other value uses the
                // bare "/bc" path. TESource is not null here, because isTaskEngineUp already
                // called toString on it before it could report true.
                if(TESource.toString().equals("MWS")) {
                    resourceURL=TEUrl.toString()+"/rest/bc/candybars/local/taskTypes";
                }else {
                    resourceURL=TEUrl.toString()+"/bc/candybars/local/taskTypes";
                }
                RestContentType contentType = new RestContentType();
                contentType.setInputContentType(JSONContentType);
                contentType.setOutputContentType(JSONContentType);
                // The server type passed is MWS whichever path was chosen above. The JSON body is
                // read straight into TaskTypes.
                Response clientResponse=RestServiceHandler.doGet(resourceURL,userID,SERVER_TYPE.MWS,contentType);
                TaskTypes taskTypes=clientResponse.readEntity(TaskTypes.class);
                Collection<TaskType> taskTypesList=taskTypes.getTaskTypes();
                for (TaskType taskType : taskTypesList) {
                    taskTypeMap.put(taskType.getTaskTypeID(), taskType);
                }
            }
        }catch(SbpmException | BCLocalizedException  e) {
            // Only SbpmException and BCLocalizedException are wrapped. Runtime failures, such as
            // an entity that cannot be read, propagate unchanged.
            throw new SbpmException(e);
        }
        return taskTypeMap;
    }

    /**
     * @param userID the user id.
     * @param container the comment container.
     * @throws SbpmException if an SBPM exception occurs.
     */
    public static void addTaskCommentsToConfiguredTaskEngin(String userID, CommentsContainer container) throws SbpmException {
        try {
            String taskEngineStatus = isTaskEngineUp(userID);
            boolean b_taskEngineStatus = Boolean.parseBoolean(taskEngineStatus);

            if(b_taskEngineStatus) {
                Object TEUrl = getUserPreference(TEURLPreference, userID, ProviderHelper.sbpPreferenceAlias);
                Object TESource=getUserPreference(TESourcePreference, userID, ProviderHelper.sbpPreferenceAlias);

                // Starts from the "/rest" path and switches to the bare path only when the source
                // is exactly "IS". An unrecognised source therefore posts to "/rest" here, while
                // getTaskTypesFromConfiguredTE would use "/bc" for the same value.
                String resourceURL=TEUrl.toString()+"/rest/bc/globalActivitystream/addLocalTaskComments";

                if(TESource.toString().equals("IS")) {
                    resourceURL=TEUrl.toString()+"/bc/globalActivitystream/addLocalTaskComments";
                }
                RestContentType contentType = new RestContentType();
                contentType.setInputContentType(JSONContentType);
                contentType.setOutputContentType(JSONContentType);

                ObjectMapper mapper=new ObjectMapper();
                // Jackson serialises the container to a JSON string before the POST.
                // JsonProcessingException is an IOException, which is why IOException appears in
                // the catch below.
                String strContainer=mapper.writeValueAsString(container);
                // The Response from the POST is not read, so nothing from the engine reaches the
                // caller.
                RestServiceHandler.doPost(resourceURL, userID, SERVER_TYPE.MWS, strContainer, contentType);
            }

        } catch (IOException | SbpmException | BCLocalizedException e) {
            throw new SbpmException(e);
        }
    }
    /**
     * @param userID 
     * @param container 
     * @throws SbpmException 
     */
    public static void deleteTaskCommentsFromConfiguredTaskEngin(String userID, CommentsContainer container) throws SbpmException {
        try {
            String taskEngineStatus = isTaskEngineUp(userID);
            boolean b_taskEngineStatus = Boolean.parseBoolean(taskEngineStatus);

            if(b_taskEngineStatus) {
                Object TEUrl = getUserPreference(TEURLPreference, userID, ProviderHelper.sbpPreferenceAlias);
                Object TESource=getUserPreference(TESourcePreference, userID, ProviderHelper.sbpPreferenceAlias);

                String resourceURL;
                RestContentType contentType = new RestContentType();
                contentType.setInputContentType(JSONContentType);
                contentType.setOutputContentType(JSONContentType);
                ObjectMapper mapper=new ObjectMapper();
                String strContainer=mapper.writeValueAsString(container);
                Response clientResponse;

                // An MWS source receives an HTTP DELETE carrying the serialised container as its
                // body. Any other source receives a POST to the "/bc" path with SERVER_TYPE.IS.
                if(TESource.toString().equals("MWS")) {
                    resourceURL=TEUrl.toString()+"/rest/bc/globalActivitystream/deleteLocalTaskComments";
                    clientResponse=RestServiceHandler.doDelete(resourceURL,userID,SERVER_TYPE.MWS,strContainer,contentType);

                    // When the status is anything but 204 No Content, the body is read as a String
                    // and dropped, which consumes the entity. A 204 response has no body to read.
                    if(clientResponse.getStatus()!=204) {
                        clientResponse.readEntity(String.class);
                    }
                }else {
                    resourceURL=TEUrl.toString()+"/bc/globalActivitystream/deleteLocalTaskComments";
                    clientResponse=RestServiceHandler.doPost(resourceURL,userID, SERVER_TYPE.IS,strContainer,contentType);

                    // Same handling for the IS branch: a body on a non-204 response is drained and
                    // ignored rather than reported.
                    if(clientResponse.getStatus()!=204) {
                        clientResponse.readEntity(String.class);
                    }
                }
            }

        } catch (IOException | SbpmException | BCLocalizedException e) {
            throw new SbpmException(e);
        }
    }
    
    /**
     * @param userID the user id.
     * @param category the category.
     * @param containerTypeID the container type id.
     * @param numOfContainerInstances the number of container instances.
     * @param numOfCommentPerInstance the number of comments per instance.
     * @return The comments container list.
     * @throws com.zallador.sbpm.exceptions.SbpmException
     */
    public static CommentsContainerList getTaskCommentsFromConfiguredTE(String userID, String category,
            String containerTypeID, int numOfContainerInstances, int numOfCommentPerInstance) throws SbpmException{
        // Starts as an empty list, so a task engine that is down yields an empty
        // CommentsContainerList rather than null.
        CommentsContainerList oCommentsContainerList=new CommentsContainerList();
        try {
        	String taskEngineStatus = isTaskEngineUp(userID);
        	
            boolean b_taskEngineStatus = Boolean.parseBoolean(taskEngineStatus);
            if(b_taskEngineStatus) {
                Object TEUrl = getUserPreference(TEURLPreference, userID, ProviderHelper.sbpPreferenceAlias);
                Object teSource = getUserPreference(TESourcePreference, userID, ProviderHelper.sbpPreferenceAlias);

                String resourceURL="";
                if(teSource.toString().equals("MWS")) {
                    // Path segments are joined by plain concatenation with no encoding. For
                    // example, category "task", type "T1", 5 instances and 3 comments become
                    // "<TEUrl>/rest/bc/globalActivitystream/local/byType/task/T1/5/3".
                    resourceURL=TEUrl.toString()+"/rest/bc/globalActivitystream/local/byType/"+category
                            +"/"+ containerTypeID +"/"+ numOfContainerInstances +"/"+ numOfCommentPerInstance;
                }else {
                    resourceURL=TEUrl.toString()+"/bc/globalActivitystream/local/byType/"+category
                            +"/"+ containerTypeID +"/"+ numOfContainerInstances +"/"+ numOfCommentPerInstance;
                }
                RestContentType contentType = new RestContentType();
                contentType.setInputContentType(JSONContentType);
                contentType.setOutputContentType(JSONContentType);
                // SERVER_TYPE.MWS is used for both path styles, and the JSON response is read
                // straight into CommentsContainerList.
                Response clientResponse=RestServiceHandler.doGet(resourceURL,userID,SERVER_TYPE.MWS,contentType);
                oCommentsContainerList=clientResponse.readEntity(CommentsContainerList.class);
            }

            return   oCommentsContainerList;
        }
        catch(SbpmException | BCLocalizedException  e) {
            throw new SbpmException(e);
        }
    }

    /**
     * @param userID the user id.
     * @param category the category.
     * @param containerID the container id.
     * @param numOfComments the number of comments.
     * @return The comment container for this ID.
     * @throws com.zallador.sbpm.exceptions.SbpmException
     */
    public static CommentsContainer getCommentsByContainerID(String userID, String category,
            String containerID, int numOfComments) throws SbpmException{
        // Starts as null, so when the engine is down this method returns null rather than an empty
        // container. Callers must check for it.
        CommentsContainer oCommentsContainer=null;
        try {
            String taskEngineStatus = isTaskEngineUp(userID);
        	
        	
            boolean b_taskEngineStatus = Boolean.parseBoolean(taskEngineStatus);
            if(b_taskEngineStatus) {
                Object TEUrl = getUserPreference(TEURLPreference, userID, ProviderHelper.sbpPreferenceAlias);

                // This URL always uses the "/rest" prefix and does not read the TESource
                // preference, unlike the neighbouring comment helpers.
                String resourceURL=TEUrl.toString()+"/rest/bc/globalActivitystream/"+category
                        +"/"+ containerID +"/" +numOfComments;
                RestContentType contentType = new RestContentType();
                contentType.setInputContentType(JSONContentType);
                contentType.setOutputContentType(JSONContentType);

                Response clientResponse = RestServiceHandler.doGet(resourceURL,userID,SERVER_TYPE.MWS,contentType);
                oCommentsContainer = clientResponse.readEntity(CommentsContainer.class);
            }

            return   oCommentsContainer;
        }
        catch(SbpmException | BCLocalizedException e) {
            throw new SbpmException(e);
        }
    }
    /**
     * @param userID
     * @param containerTypeID
     * @param numOfContainerInstances
     * @param numOfCommentPerInstance
     * @return
     * @throws SbpmException
     */
    public static CommentsContainerList getProcessCommentsFromConfiguredTE(String userID, String containerTypeID,
            int numOfContainerInstances, int numOfCommentPerInstance) throws SbpmException{
        // Starts empty, so an engine reported down yields an empty list.
        CommentsContainerList oCommentsContainerList=new CommentsContainerList();
        try {
        	String taskEngineStatus = isTaskEngineUp(userID);
            boolean b_taskEngineStatus = Boolean.parseBoolean(taskEngineStatus);
            if(b_taskEngineStatus) {
                Object TEUrl = getUserPreference(TEURLPreference, userID, ProviderHelper.sbpPreferenceAlias);
                // Slashes in the type ID are percent-encoded so the whole ID stays one path
                // segment. For example, "proc/model" becomes "proc%2Fmodel". No other characters
                // are encoded.
                containerTypeID = containerTypeID.replace("/", "%2F");
                // In this path the comments-per-instance count comes before the instance count,
                // the reverse of the parameter order. For example, 5 instances and 3 comments per
                // instance give ".../processComments/<type>/3/5".
                String resourceURL=TEUrl.toString()+"/rest/bc/globalActivitystream/local/processComments/"
                        + containerTypeID +"/"+ numOfCommentPerInstance +"/"+ numOfContainerInstances;
                RestContentType contentType = new RestContentType();
                contentType.setInputContentType(JSONContentType);
                contentType.setOutputContentType(JSONContentType);

                Response clientResponse=RestServiceHandler.doGet(resourceURL,userID,SERVER_TYPE.MWS,contentType);
                oCommentsContainerList=clientResponse.readEntity(CommentsContainerList.class);
            }

            return   oCommentsContainerList;
        }
        catch(SbpmException | BCLocalizedException  e) {
            throw new SbpmException(e);
        }
    }

    /**
     * @return A list of ITaskDefinitionViews visible to the given user.
     */
    public static IListView getAllTaskdefinitions(String user) throws PortalException
    {
        // Filters the full definition list down to the definitions the given user may access. It
        // builds a new SimpleListView and leaves the service's list as it was.
        ITaskSystem taskSystem = (ITaskSystem) PortalSystem.getTaskProvider();
        ITaskDefinitionService taskDefinitionService = taskSystem.getTaskDefinitionService();
        IListView allTaskDefinitions = taskDefinitionService.getAllTaskDefinitions();
        SimpleListView view = new SimpleListView();
        Iterator<?> iterator = allTaskDefinitions.iterator();
        
        while (iterator.hasNext()) {		
            TaskDefinitionView taskDefView = (TaskDefinitionView) iterator.next();
            //check access
            if(TaskUtil.hasAccess(user, taskDefView.getTaskTypeID() + TaskInboxNamesProvider.Constants.CUSTOM_INBOX_ALIAS_END_STRING.getValue() )){
                view.add(taskDefView);
            }
        }
        return view;
    }

    /**
     * @param taskDefinitionURI
     * @return A TaskDefinitionView for the ITaskDefinition with the URI passed in.
     */
    public static ITaskDefinition getTaskDefinition(IURI taskDefinitionURI) throws PortalException
    {
        // Fetches the definition by its URI from the task system's definition service. What
        // happens for an unknown URI is left to that service.
        ITaskSystem taskSystem = (ITaskSystem) PortalSystem.getTaskProvider();
        ITaskDefinitionService taskDefinitionService = taskSystem.getTaskDefinitionService();
        return taskDefinitionService.getTaskDefinition(taskDefinitionURI);
    }

    /**
     * This method implemented to get an IURI from an ID String, such as a thing ID, thingDB ID,
     * or thing alias.
     *
     * @param id The ID represented by a String.
     * @return The IURI associated with the passed in ID or null if the String passed in can't resolve
     * to a URI.
     * @throws PortalException
     * @deprecated{Unable to uniquely resolve the URI. id may be the db id}
     */
    @Deprecated
    public static IURI getURI(String id) throws PortalException
    {
        // Resolution runs in up to two steps: path resolution (thing ID or alias) first, then a
        // numeric database ID. For example, "12345" that does not resolve as a path is retried as
        // getURI(12345), while "abc" ends as null.
        IURI uri = null;

        // first lets use this method to see if its a thingID or an alias
        uri = PortalSystem.getPortalSystem().resolveURIByPath(id);

        // if null assume it's a database id
        if (uri == null)
        {
            try
            {
                // convert to integer
                int dbID = Integer.parseInt(id);

                // get uri
                return getURI(dbID);
            }
            catch (NumberFormatException e)
            {
                // everything failed so it must not be a valid aglet
                return uri;
            }
        }

        return uri;
    }
    
    /**
     * 
     * @param id
     * @param messageDBID
     * @return
     * @throws PortalException
     * @throws SbpmException
     */
    public static IURI getURI(String id, String messageDBID) throws PortalException, SbpmException {
        // Wraps getURI(String) so that an unresolved ID becomes an SbpmException carrying the
        // given message key. This overload therefore never returns null.
        IURI uri = getURI(id);
    	
    	if (uri == null) {
    		throw new SbpmException(messageDBID);
    	}    	
    	return uri;
    }

    /**
     * This method implemented to get an IURI from an ID int.
     *
     * @param id The ID represented by an int.
     * @return The IURI associated with the passed in ID or null if the int passed in can't resolve
     * to a URI.
     * @throws PortalException
     */
    public static IURI getURI(int id) throws PortalException
    {
        // Converts a numeric database ID into a URI in the current format, using the thing ID
        // service of the meta manager's default context.
        IMetaManager mm = (IMetaManager) PortalSystem.getMetaProvider();

        // convert the int to a uri
        return mm.getDefaultContext().getThingIDService().convertToCurrentFormat(id);
    }

    public static IURI getTaskDefinitionURI(String taskId) throws PortalException {
        // The resolved URI's string form is acquired again through the portal system. A null
        // result is turned into a PortalException whose cause carries a message key.
        IURI uri = PortalSystem.getPortalSystem().acquireURI(getURI(taskId).toString());

        if (uri == null) {
            throw new PortalException(new Throwable("SBPAPII0040"));
        }

        return uri;
    }

    /**
     * Returns null for null input. Otherwise it builds a list of the same size with each element
     * converted in order by convertThingToString.
     */
    public static List<String> convertThingToStringList(List<?> src) throws Exception {
        List<String> returnValue = null;
        if (src != null) {
            returnValue = new ArrayList<>(src.size());
            for (Object obj : src) {
                String target = convertThingToString(obj);
                returnValue.add(target);

            }
        }
        return returnValue;
    }

    /**
     * A ThingID is reduced to its principal name through TaskHelper, and any other object uses
     * toString. A null element throws NullPointerException from toString.
     */
    public static String convertThingToString(Object obj) throws Exception {
        String target = null;

        // NOTE: Principal to String conversion will return the
        // 'name' portion of a URI
        if(obj instanceof ThingID) {
            target = TaskHelper.principalName((ThingID)obj);
        } else {
            target = obj.toString();
        }
        return target;

    }

    /**
     * @param taskId the task id.
     * @param context the context.
     * @return the ITaskInfo for this ID.
     */
    public static ITaskInfo getTaskInfo(String taskId, IContext context) throws Exception
    {
        // Looks the task up under the supplied context by the URI resolved from taskId. A null
        // task becomes a PortalException, and a found task is wrapped in TaskInfoExtended for the
        // ITaskInfo view.
        ITaskBizPolicy m_taskBizPolicy = getTaskBizPolicy();
        ITask task = m_taskBizPolicy.getTask(context, getURI(taskId));

        if (task == null) {
            throw new PortalException(new Throwable( "Failed to get task info"));
        }

        return new TaskInfoExtended(task);
    }

    /**
     * @return The IDirService associated with the directory system.
     */
    public static IDirService getDirectorySystemService() throws PortalException
    {
        // Casts the directory provider to IDirSystem and returns its system directory service cast
        // to IDirService.
        IDirSystem ds = (IDirSystem) PortalSystem.getDirectoryProvider();
        return (IDirService) ds.getSystemDirectoryService();
    }

    /**
     * This method use to retrieve the IBizPolicy object for requested policy parameter.
     *
     * @param bizPolicyName : requested biz policy parameter
     * @return an instance of IBizPolicy
     */
    public static IBizPolicy getBizPolicy(String bizPolicyName) throws BizException
    {
        // Every named biz policy accessor in this class goes through this call on the biz policy
        // manager taken from PortalSystem.
        IBizPolicyManager bpm = (IBizPolicyManager) PortalSystem.getBizPolicyProvider();

        return bpm.getBizPolicy(bizPolicyName);
    }

    /**
     * Like getBizPolicy, but the manager selects the policy by the thing URI instead of by a
     * registered name.
     */
    public static IBizPolicy getBizPolicyByUri(IURI uri) throws BizException {
        IBizPolicyManager bpm = (IBizPolicyManager) PortalSystem.getBizPolicyProvider();
        return bpm.getBizPolicy(uri);
    }

    /**
     * This method use to get an instance of ITaskMechanics.
     *
     * @return an instance of ITaskMechanics
     */
    public static ITaskMechanics getTaskMechanics() throws PortalException
    {
    	// The mechanics are looked up by the registered name "task". The cast fails with
    	// ClassCastException if that name is bound to another type.
    	return (ITaskMechanics) getMechanicsManager().getMechanics("task");
    }
    

    
    /**
     * This method use to get an instance of IAliasMechanics
     *
     * @return an instance of IAliasMechanics
     */
    public static IAliasMechanics getAliasMechanics() throws PortalException {
        return (IAliasMechanics) getMechanicsManager().getMechanics("alias");
    }
    
    /**
     * Shared entry point for most mechanics lookups here. A few methods call
     * PortalSystem.getMechanicsProvider directly to the same effect.
     */
    public static IMechanicsManager getMechanicsManager() throws PortalException {
    	return (IMechanicsManager) PortalSystem.getMechanicsProvider();
    }
    
    public static ICommandManager getCommandManager() throws PortalException {
    	return (ICommandManager) PortalSystem.getCommandProvider();
    }

    public static void setAccessPermission(IContext context, IThingID containerID, String userID, boolean recursive, int grant, int deny, int exclusive, int delegate, int mask) throws PortalException {
        // The SetAces command is obtained under the admin context, but setAces then runs with the
        // caller's context. The ACE list holds just the one user ID resolved from userID, and the
        // five int masks pass through unchanged.
        SetAces setAces = (SetAces) getCommandManager().getCommand(ContextFactory.acquireAdminContext(), "setAces");
        List<IURI> userIDs = new ArrayList<>();
        userIDs.add(getCurrentContext(userID).getUserID());
        setAces.setAces(context, containerID, userIDs, recursive, grant, deny, exclusive, delegate, mask);
    }

    public static IContainerMechanics getContainerMechanics(IURI containerURI) throws PortalException
    {
        IMechanicsManager mm = getMechanicsManager();

        // Mechanics are chosen by the thing URI itself. If that thing's mechanics are not
        // container mechanics, the cast throws ClassCastException.
        return (IContainerMechanics) mm.getMechanics(containerURI);
    }

    public static IContentMechanics getContentMechanics(IURI containerURI) throws PortalException
    {
        IMechanicsManager mm = getMechanicsManager();

        // Same lookup as getContainerMechanics, but the result is cast to content mechanics, so
        // the URI must name a thing whose mechanics implement IContentMechanics.
        return (IContentMechanics) mm.getMechanics(containerURI);
    }

    public static IGuidanceMechanics getGuidanceMechanics() throws PortalException
    {
        IMechanicsManager mm = getMechanicsManager();

        // The social mechanics accessors differ only in the registered mechanics name they pass:
        // socialGuidance, socialbpmComments, socialKeywords, socialAppEndorsement and
        // socialEndorsement.
        return (IGuidanceMechanics) mm.getMechanics("socialGuidance");
    }

    public static ICommentsMechanics getCommentsMechanics() throws PortalException
    {
        IMechanicsManager mm = getMechanicsManager();

        return (ICommentsMechanics) mm.getMechanics("socialbpmComments");
    }

    public static IKeywordMechanics getKeywordMechanics() throws PortalException
    {
        IMechanicsManager mm = getMechanicsManager();

        return (IKeywordMechanics) mm.getMechanics("socialKeywords");
    }

    public static IAppEndorsementMechanics getAppEndorseMechanics() throws Exception
    {
        IMechanicsManager mm = getMechanicsManager();
        return (IAppEndorsementMechanics) mm.getMechanics("socialAppEndorsement");
    }

    public static IEndorsementMechanics getEndorsementMechanics() throws Exception
    {
        IMechanicsManager mm = getMechanicsManager();
        return (IEndorsementMechanics) mm.getMechanics("socialEndorsement");
    }

    /**
     * Checks whether the user of the request has the given access right on a task.
     *
     * @param request
     * @param taskID
     * @param accessRight
     * @return true if the access right is granted
     */
    public boolean canUser(javax.servlet.http.HttpServletRequest request, String taskID, String accessRight) throws Exception
    {
        // This is the only instance method. An unresolvable task ID returns false before any
        // context is built; otherwise the task biz policy decides, with null passed as its last
        // argument.
        IURI uri = getURI(taskID);

        if (uri == null) {
            return false;
        }    
        IContext context = getCurrentContext(request);
        ITaskBizPolicy policy = getTaskBizPolicy();
        return policy.canUser(context, uri, accessRight, null);
    }

    /**
     * Get all of the process preferences in one go.
     * @param userID
     * @return
     * @throws SbpmException
     */
    public static Map<String,Object> getUserPreferences(String userID) throws SbpmException{
        // Missing base bean gives an immutable empty map, so callers must not add to that result.
        // The two password fields are encrypted only in the base map, before the other four beans
        // are merged. Values merged from those beans are not passed through encryptPasswordFields.
        // If the base bean has null properties, null is returned.
        try {
            //Accept the preferences from 'common Global preferences' portlet of system
            IPortletBean bean = getPortletBean(userID,sbpPreferenceAlias);
            if (bean == null) {
                return Collections.emptyMap();
            }
            Map<String,Object> preferences = bean.getProperties();
            if (preferences != null) {
                // Encryption writes back into the map returned by bean.getProperties(), and the
                // later putAll calls add to that same map.
                encryptPasswordFields(preferences);
                bean = getPortletBean(userID,processPreferenceAlias);
                if (bean != null)
                    preferences.putAll(bean.getProperties());

                bean = getPortletBean(userID,taskPreferenceAlias);
                if (bean != null)
                    preferences.putAll(bean.getProperties());

                bean = getPortletBean(userID,casePreferenceAlias);
                if (bean != null)
                    preferences.putAll(bean.getProperties());

                bean = getPortletBean(userID,dashboardPreferenceAlias);
                if (bean != null)
                    preferences.putAll(bean.getProperties());
            }
            return preferences;
        } catch (Exception e) {
            // Any failure, including one from a secondary bean, is printed and rethrown as
            // SbpmException, so callers get either every group or an exception.
            e.printStackTrace();
            throw new SbpmException(e);
        }

    }

    /**
     * Get all of the preferences stored under the given preference alias.
     * @param userID
     * @param preferenceAlias
     * @return
     * @throws BCLocalizedException
     */
    public static Map<String,Object> getUserPreferences(String userID, String preferenceAlias) throws BCLocalizedException{
        // Returns an immutable empty map when the bean or its properties are missing. Otherwise it
        // returns the bean's map with the password fields encrypted in place.
        Map<String,Object> preferences = null;
        try {
            IPortletBean bean = getPortletBean(userID,preferenceAlias);
            if (bean == null) {
                return Collections.emptyMap();
            }
            preferences = bean.getProperties();
            if(preferences!=null) {
                encryptPasswordFields(preferences);
            }else {
                preferences=Collections.emptyMap();
            }
            return preferences;
        } catch (Exception e) {
            if(Debug.hasDebugPriority()) {
                e.printStackTrace();
            }
            // Any failure becomes a BCLocalizedException with a message key, localised to the
            // user's locale and carrying the alias as its argument. The stack trace is printed
            // only when debug priority is on.
            throw new BCLocalizedException("SBPAPIE0047",getUserLocale(userID), new String[] {preferenceAlias});
        }



    }
    /**
     * @param preferences
     */
    private static void encryptPasswordFields(Map<String, Object> preferences) {
        // Handles exactly two keys, AEPassword and httpProxyPassword. Each non-empty value is
        // replaced by CipherUtil.encrypt of its string form. An exception stops further processing
        // and is not reported, so the map keeps any replacement already made.
        try {
            String AEPassword=preferences.get("AEPassword") == null ? null : preferences.get("AEPassword").toString();
            if(!StringTools.isEmpty(AEPassword)) {
                AEPassword=CipherUtil.encrypt(AEPassword);
                preferences.put("AEPassword", AEPassword);
            }
            String httpProxyPassword=preferences.get("httpProxyPassword") == null ? null : preferences.get("httpProxyPassword").toString();
            if(!StringTools.isEmpty(httpProxyPassword)) {
                httpProxyPassword=CipherUtil.encrypt(httpProxyPassword);
                preferences.put("httpProxyPassword", httpProxyPassword);
            }

        }catch(Exception e) {

        }

    }

    /**
     * Get user preference by name.
     * @param preferenceName the name of the preference.
     * @param userID the user id.
     * @param preferenceType the preference type.
     * @return Object which represents the user preference. Caller should cast this to the expected preference object.
     * @throws com.zallador.sbpm.exceptions.SbpmException
     */
    public static Object getUserPreference(String preferenceName, String userID, String preferenceType) throws SbpmException
    {
        try
        {
            // A null or empty preference type falls back to the sbpmPreferences alias.
            if(preferenceType==null || preferenceType.isEmpty()){
                preferenceType=sbpPreferenceAlias;
            }
            //Accept the preferences from 'common Global preferences' portlet of system
            IPortletBean bean = getPortletBeanByUserPreference(userID,preferenceType);

            // Null is returned when the alias cannot be acquired or no bean exists for the user,
            // so a missing preference and a missing group look the same to callers.
            if(bean == null){
                return null;
            }

            Object preferenceObj = bean.getProperty(preferenceName);
            // Encrypt password fields before returning
            Map map=new HashMap();
            map.put(preferenceName,preferenceObj);
            encryptPasswordFields(map);
            return map.get(preferenceName);

        }
        catch (Exception e)
        {
            // An integrity-constraint violation is logged and treated as "no value" (null). Every
            // other exception is logged and rethrown wrapped in SbpmException.
            if (e instanceof SQLIntegrityConstraintViolationException) {
            	Debug.warn("getUserPreference :" + e.getMessage() + " while retrieving " + preferenceName);
                return null;
            } else {
            	Debug.warn(e);
                throw new SbpmException(e);
            }
        }
    }

    /**
     * These preferences keep the whole String[] in updateUserPreference(String, String, Object,
     * String). For other names, an array submitted over a stored String value is reduced to its
     * first element.
     */
    private static List<String> stringArrayPreferences = Arrays.asList("pinnedProcessTaskTypeList", "pinnedProcessList", "pinnedTaskTypeList", "pinnedCaseTypeList");

    /**
     * The alias is acquired first, and the bean is loaded only when it resolves, so an unknown
     * alias yields null rather than an error. Exceptions from either step are logged and wrapped
     * in SbpmException.
     */
    private static IPortletBean getPortletBeanByUserPreference(String userID, String preferenceType) throws SbpmException {
        try {
            IPortletBean bean =null;
            if (preferenceType != null) {
                IThingID portletUri = acquireURI(preferenceType);
                if (portletUri != null) {
                    bean = getPortletBean(userID, preferenceType);
                }
            }
            if (bean != null) {
                return bean;
            }
            return null;
        } catch (Exception e) {
        	Debug.warn(e);
            throw new SbpmException(e);
        }
    }


    /**
     * update user preference by name.
     * @param userID the user id.
     * @param preferenceName the name of the preference.
     * @param preferenceValue preference value. Caller should cast this to the expected preference object.
     * @param preferenceType the preference type.
     * @throws java.lang.Exception
     */
    public static void updateUserPreference(String userId, String preferenceName, Object preferenceValue,String preferenceType) throws Exception{
        // The current value is read first to learn whether the stored preference is a String. The
        // new value is then written as a one-entry property map through the portlet mechanics for
        // the current user. Failures are logged as fatal and printed, so callers see no exception
        // despite the throws clause.
        IPortletBean bean =null;
        IThingID portletUri=null;
        IPortletMechanics pm=null;
        Object preference=null;
        try{
            IContext context = getCurrentContext(userId);
            if(preferenceType!=null && !(preferenceType.isEmpty())){
                preference = getUserPreference(preferenceName, userId, preferenceType);
            }else{
                preferenceType = sbpPreferenceAlias;
                preference = getUserPreference(preferenceName, userId, sbpPreferenceAlias);
            }

            //check instance of preferenceValue
            if(preferenceValue instanceof String[] && preference instanceof String){

                // String array preferences keep the whole array
                if (!stringArrayPreferences.contains(preferenceName)) {
                    preferenceValue = ((String[])preferenceValue)[0];
                }
            }

            // The portlet URI and its mechanics come from the same alias that getUserPreference
            // read, so the value is written back into the group it was read from.
            portletUri = lookupAlias(preferenceType);
            pm = getPortletMechanics(portletUri);
            
            Map<String, Object> preferences = new HashMap<String, Object>();
            preferences.put(preferenceName, preferenceValue);
            pm.updateProperties(portletUri, context.getUserID(), preferences, null);

     }catch(Exception e){
    	 Debug.fatal(e);
         e.printStackTrace();
     }
    }

    /**
     * Each input is handled on its own, with one read and one updateProperties call per input.
     * There is no stringArrayPreferences exemption here, so every array over a stored String is
     * cut to its first element. The first failure stops the loop, and inputs already written stay
     * written.
     */
    public static void updateUserPreference(String userId, UserPreferenceInput[] prefs) throws Exception {
        Map<String, Object> prefMap = new HashMap<String, Object>();
        IPortletBean bean =null;
        IThingID portletUri=null;
        IPortletMechanics pm=null;
        String preferenceAlias = null;
        try{
            IContext context = getCurrentContext(userId);
            for(UserPreferenceInput input : prefs){
                Object preferenceValue = input.getPreferenceValue();
                preferenceAlias = input.getPreferenceType();
                // A missing type falls back to sbpmPreferences for that input only; the next input
                // sets preferenceAlias again.
                if(preferenceAlias==null || preferenceAlias.isEmpty()){
                    preferenceAlias=sbpPreferenceAlias;
                }
                Object preference = getUserPreference(input.getPreferenceName(), userId, preferenceAlias);
                //check instance of preferenceValue
                if(preferenceValue instanceof String[]  && preference instanceof String){
                    preferenceValue = ((String[])preferenceValue)[0];
                }
                portletUri = lookupAlias(preferenceAlias);
                pm = getPortletMechanics(portletUri);
              
                Map<String, Object> prefMapping = new HashMap<String, Object>();
                prefMapping.put(input.getPreferenceName(),preferenceValue);
                pm.updateProperties(portletUri, context.getUserID(), prefMapping, null);
                prefMapping = null;
            }

        }catch(Exception e){
            Debug.fatal(e);
            Debug.fatal("userId=" + userId);
            // The handler logs the name, type and every value of all inputs, including those
            // written before the failure, so the log shows the whole request.
            for (int i = 0; i < prefs.length; i++) {
                Debug.fatal("PreferenceName=" + prefs[i].getPreferenceName());
                Debug.fatal("PreferenceType=" + prefs[i].getPreferenceType());
                String[] pValue = prefs[i].getPreferenceValue();
                for (int j = 0; j < pValue.length; j++) {
                    Debug.fatal("PreferenceValues=" + pValue[j]);
                }
            }
            e.printStackTrace();
        }
    }

    /**
     * Acquires the URI for an alias and casts it to IThingID, so a key that resolves to a
     * non-thing URI throws ClassCastException.
     */
    public static IThingID lookupAlias(String key) throws PortalException
    {
    	return (IThingID) PortalSystem.getPortalSystem().acquireURI(key);
    }
    
    private static IPortletMechanics getPortletMechanics(IThingID portletUri) throws PortalException {
        IMechanicsManager mm = (IMechanicsManager) PortalSystem.getMechanicsProvider();
        return (IPortletMechanics) mm.getMechanics(portletUri);
    }

    /**
     * Steps run in order: context, alias to URI, mechanics for that URI, bean for the user's ID,
     * then resolveWiring under the user's context before the bean is returned. getUserPreference,
     * getUserPreferences and getPortletBeanByUserPreference all read beans through here.
     */
    static IPortletBean getPortletBean(String userID, String preferenceAlias) throws Exception {
        IContext context = getCurrentContext(userID);
        IThingID portletUri = lookupAlias(preferenceAlias);
        IPortletMechanics pm = getPortletMechanics(portletUri);
        IPortletBean bean = pm.getPortletBean(portletUri, context.getUserID());
        pm.resolveWiring(context, bean);
        return bean;
    }

    /**
     * @return A dir system mechanics instance
     * @throws com.webmethods.portal.PortalException
     */
    public static IDirSystemMechanics getDirSystemMechanics() throws PortalException {
        IMechanicsManager mm = (IMechanicsManager) PortalSystem.getMechanicsProvider();
        // Looks up directory system mechanics by the registered name "directorysystem";
        // getAdminUserID relies on this.
        return (IDirSystemMechanics) mm.getMechanics("directorysystem");
    }

    public static IChartMechanics getChartMechanics() throws PortalException {
        IMechanicsManager mm = (IMechanicsManager) PortalSystem.getMechanicsProvider();
        // Looks up chart mechanics by the registered name "socialbpmchart".
        return (IChartMechanics) mm.getMechanics("socialbpmchart");
    }

    public static String getDataFromIS(String url, String userID) throws SbpmException {
        // Passing null request data makes the three-argument overload issue a GET.
        return getDataFromIS(url,userID,null);
    }

    /**
     * Null requestData selects GET and anything else selects POST, with no model. Exceptions are
     * logged at debug level and wrapped, while a missing IS URL comes back as a null result rather
     * than an exception.
     */
    public static String getDataFromIS(String url, String userID, String requestData) throws SbpmException {
        try {
    	String response = null;
        if(requestData==null){
            response=invokeISREST(url,userID,null,METHOD.GET,null);

        }else{
            response=invokeISREST(url,userID,requestData,METHOD.POST,null);
        }
    	return response;
    	
        } catch (Exception e) {
        	Debug.debug("Failed to get Data from IS : " + e.getMessage() + "\n ");
        	throw new SbpmException(e);
        }
    }

    public static String invokeISREST(String url, String userID, String requestData, METHOD method, RESTModel model) throws SbpmException {

        Object ISUrl=null;
        StringBuilder IS_URL = new StringBuilder();
        ISUrl=getUserPreference("ISUrl", userID, ProviderHelper.sbpPreferenceAlias);
        if(ISUrl!=null && !StringTools.isEmpty((String)ISUrl))
        {
            IS_URL.append((String)ISUrl);
        }
        // With an empty ISUrl preference, a relative url stays relative, fails the next check and
        // reaches the warning branch that returns null.
        if(url !=null && !url.startsWith("http") &&	!url.startsWith("https")){
            IS_URL.append(url);
            url = IS_URL.toString();
        }
        if(url !=null &&(	url.startsWith("http") || url.startsWith("https"))){
            url = url.replace(" ", "%20");
            Response response=null;
            RestContentType contentType = new RestContentType();
            contentType.setInputContentType(JSONContentType);
            contentType.setOutputContentType(JSONContentType);
            try{
                if(method==METHOD.GET){
                    // Each method constant maps to the matching RestServiceHandler call with
                    // SERVER_TYPE.IS, and the body is read as a String whatever the status.
                    response=RestServiceHandler.doGet(url, userID, SERVER_TYPE.IS, contentType, model);
                }
                else if(method==METHOD.POST){
                    response=RestServiceHandler.doPost(url, userID, SERVER_TYPE.IS, requestData, contentType, model);
                }
                else if(method==METHOD.PUT){
                    response=RestServiceHandler.doPut(url, userID, SERVER_TYPE.IS, requestData, contentType, model);
                }
                else if(method==METHOD.DELETE){
                    response=RestServiceHandler.doDelete(url, userID, SERVER_TYPE.IS, requestData, contentType, model);
                }
                return response.readEntity(String.class);

            }catch(Exception e){
                // A timeout is recognised by the text of the exception message and reported with
                // the message from the system property "bc.restclient.timeout.errormessage", or
                // its default text. Other failures keep only their message.
                if(e.getMessage().contains("java.net.SocketTimeoutException")){
                    Debug.debug("Failed to invoke REST Service to IS : Unreachable \\n");
                    throw new SbpmException(System.getProperty("bc.restclient.timeout.errormessage", "Integration Server Unreachable, unable to fetch requested Data"));
                }
                Debug.debug("Failed to invoke REST Service to IS : " + e.getMessage() + "\n ");
                throw new SbpmException(e.getMessage());
            }
        }	
        else{
        	Debug.warn("Failed to get Data from IS : Integration Server URL not set\n ");
            return null;
        }
    }
    
    /**
     * The base URL comes from getCaseManagementServerUrl, which reads the admin user's preference
     * or a system property. When it is empty, the method warns and returns null before any
     * request. A relative url is appended to it; an absolute url is used as given, without space
     * encoding.
     */
    public static String invokeAAREST(String url, String userID, String requestData, METHOD method, RESTModel model) 
    		throws BCLocalizedException, SbpmException {
        Object AAUrl = null;
        StringBuilder AA_URL = new StringBuilder();

        AAUrl = getCaseManagementServerUrl();
        		
        if(AAUrl != null && !StringTools.isEmpty((String)AAUrl)) {
            AA_URL.append((String)AAUrl);
        } else {
        	Debug.warn("Failed to get Data from AA : Agile Apps Server URL not set\n ");
            return null;        	
        }

        if(url !=null && !url.startsWith("http") && !url.startsWith("https")) {
            AA_URL.append(url);
            url = AA_URL.toString();
        }	
        
        Response response=null;
        RestContentType contentType = new RestContentType();
        contentType.setInputContentType(JSONContentType);
        contentType.setOutputContentType(JSONContentType);            
        try {
        	if (method==METHOD.GET) {
                // Same method-to-call mapping as invokeISREST, but with SERVER_TYPE.AA, and the
                // response body is returned as a String.
                response=RestServiceHandler.doGet(url, userID, SERVER_TYPE.AA, contentType, model);
            } else if (method==METHOD.POST) {
                response=RestServiceHandler.doPost(url, userID, SERVER_TYPE.AA, requestData, contentType, model);
            } else if (method==METHOD.PUT) {
                response=RestServiceHandler.doPut(url, userID, SERVER_TYPE.AA, requestData, contentType, model);
            } else if (method==METHOD.DELETE) {
                response=RestServiceHandler.doDelete(url, userID, SERVER_TYPE.AA, requestData, contentType, model);
            }
            return response.readEntity(String.class);
        } catch (Exception e) {
        	Debug.debug("Failed to get Data from AA : " + e.getMessage() + "\n ");
        	// Any failure becomes a BCLocalizedException with a message key, the user's locale,
        	// the localised message as argument and a status of 500.
        	throw new BCLocalizedException("SBPAPIE0050", getUserLocale(userID), 
        			new String[] {e.getLocalizedMessage()}, 500);
        }        
    }
     
    /**
     * The url is used exactly as given, with no base prefix. Any failure is logged as a warning
     * and returns null, so callers cannot tell a failed call from a null body.
     */
    public static String invokeMWSREST(String url, String userID, String requestData, METHOD method, RESTModel model) throws SbpmException {

        Response response=null;
        RestContentType contentType = new RestContentType();
        contentType.setInputContentType(JSONContentType);
        contentType.setOutputContentType(JSONContentType);
        try{
            if(method==METHOD.GET){
                response=RestServiceHandler.doGet(url, userID, SERVER_TYPE.MWS, contentType, model);
            }
            else if(method==METHOD.POST){
                response=RestServiceHandler.doPost(url, userID, SERVER_TYPE.MWS, requestData, contentType, model);
            }
            else if(method==METHOD.PUT){
                response=RestServiceHandler.doPut(url, userID, SERVER_TYPE.MWS, requestData, contentType, model);
            }
            else if(method==METHOD.DELETE){
                response=RestServiceHandler.doDelete(url, userID, SERVER_TYPE.MWS, requestData, contentType, model);
            }
            return response.readEntity(String.class);

        }
        catch(Exception e)
        {
        	Debug.warn("Failed to invoke REST Service to TE : " + e.getMessage() + "\n ");
            return null;
        }

    }
    
    /**
     * This method invokes AE REST Service using Jersey Library
     * @param url
     * @param userID
     * @param requestData
     * @param method
     * @param model
     * @return
     * @throws SbpmException 
     */
    public static String invokeAEREST(String url, String userID, String requestData, METHOD method, RESTModel model) throws SbpmException
    {
        // Username, password and base URL all come from the sbpmPreferences group. The base URL is
        // joined to url by plain concatenation.
        String username =(String) getUserPreference("AEUserName", userID, sbpPreferenceAlias);
        String password =(String) getUserPreference("AEPassword", userID, sbpPreferenceAlias);
        String resourceURL = (String) getUserPreference("AEUrl", userID, sbpPreferenceAlias)+url;

        try {
            // getUserPreference hands back AEPassword already encrypted, so it is decrypted here.
            // If decryption fails, the password becomes empty and the check below throws.
            password=CipherUtil.decrypt(password);

        } catch (Exception e1) {
            password="";
        }

        // Each missing setting raises an unchecked RuntimeException rather than the declared
        // SbpmException.
        if(resourceURL ==null || resourceURL.isEmpty()){
            throw new RuntimeException("Analytical Engine URL not Specified, Please configure the same using Administer Business Console");
        }
        if(username ==null || username.isEmpty()){
            throw new RuntimeException("Analytical Engine Username not Specified, Please configure the same using Administer Business Console");
        }
        if(password ==null || password.isEmpty()){
            throw new RuntimeException("Analytical Engine Password not Specified, Please configure the same using Administer Business Console");
        }
        

        // Basic authentication is registered on a new Jersey client built for this call alone.
        HttpAuthenticationFeature feature = HttpAuthenticationFeature.basic(username, password);
        ClientConfig clientConfig = new ClientConfig();
        clientConfig.register(feature);
        Client client = ClientBuilder.newClient(clientConfig);
        WebTarget webResource = client.target(resourceURL);
        Invocation.Builder builder = webResource.request();
        
        Response response = null;
        String acceptHeader=MediaType.APPLICATION_JSON;		
        // The Accept value comes from the "accept" header when it is non-empty, otherwise from
        // "Accept". Either way the key is removed from the caller's model, so it is not sent a
        // second time by the header loop below. Without such a header, JSON is accepted.
        if(model.getRequestHeaders() != null && (model.getRequestHeaders().containsKey("accept") || model.getRequestHeaders().containsKey("Accept") )) {
        	acceptHeader=model.getRequestHeaders().get("accept");		
        	if(acceptHeader != null && !acceptHeader.isEmpty())
        		model.getRequestHeaders().remove("accept");
        	else {
        		acceptHeader=model.getRequestHeaders().get("Accept");		
        		model.getRequestHeaders().remove("Accept");
        	}
        }
        
        String contentType=MediaType.APPLICATION_JSON;
        // Only the exact key "Content-Type" is honoured. It becomes the entity media type for POST
        // and PUT and is removed from the model's headers.
        if(model.getRequestHeaders() != null && model.getRequestHeaders().containsKey("Content-Type")) {
        	contentType=model.getRequestHeaders().get("Content-Type");		
        	model.getRequestHeaders().remove("Content-Type");
        }
        
        // All remaining model headers are copied onto the request. model itself must not be null,
        // although its header map may be.
        if(model.getRequestHeaders() != null) {
        	for(Map.Entry<String, String> headerEntry:model.getRequestHeaders().entrySet()) {
        		builder.header(headerEntry.getKey(),headerEntry.getValue());
        	}
        }
        if(method==METHOD.GET){
            response = builder.accept(acceptHeader).get();
            
        }
        else if(method==METHOD.POST){
            response = builder.accept(acceptHeader).post(Entity.entity(requestData, contentType));
        }
        else if(method==METHOD.PUT){
            response =  builder.accept(acceptHeader).put(Entity.entity(requestData, contentType));
        }
        else if(method==METHOD.DELETE){
            // DELETE is sent without a body, so requestData is used only by POST and PUT.
            response = builder.accept(acceptHeader).delete();
        }

        // The body is read before the status check so that the error text can be included in the
        // exception. Any status at or above the non-successful threshold constant raises a
        // RuntimeException.
        String output = response.readEntity(String.class);
        
        if (response.getStatus() >= IConstants.HTTP_RESPONSE_STATUS_CODE_NON_SUCCESSFUL_START) {
            throw new RuntimeException("Failed : HTTP error code : "
                    + response.getStatus()+"  "+"Response received from AE :" +output);
        }

        return output;
        
    }

    /**
     * This method invokes generic REST Service using Jersey Library
     * @param url
     * @param userID
     * @param requestData
     * @param method
     * @param model
     * @return
     * @throws SbpmException 
     */
    public static String invokeGenericREST(String url, String userID, String requestData, METHOD method, RESTModel model) throws SbpmException
    {
        // Builds an unauthenticated client and performs a GET on url, with the model's headers
        // copied onto the request.
        ClientBuilder clientBuilder = ClientBuilder.newBuilder();
        Client client = clientBuilder.build();
        WebTarget webResource = client.target(url);
        Invocation.Builder builder = webResource.request();

        if(model.getRequestHeaders() != null) {
            for(Map.Entry<String, String> headerEntry:model.getRequestHeaders().entrySet()) {
                builder.header(headerEntry.getKey(),headerEntry.getValue());
            }
        }
        // The Accept value is taken only from the lowercase "accept" key; null is passed when the
        // model has no headers.
        Response response = builder.accept(model.getRequestHeaders() == null ? null : model.getRequestHeaders().get("accept")).get();
        // Any status other than exactly 200, including other 2xx codes, raises a RuntimeException
        // with the code.
        if (response.getStatus() != 200) {
            throw new RuntimeException("Failed : HTTP error code : "
                    + response.getStatus());}

        return response.readEntity(String.class);

    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("DLS_DEAD_LOCAL_STORE")
    public static boolean isISUp(String userID)
    {

        // Checks reachability only, by opening a TCP socket to the IS URL's host. No HTTP request
        // is made. An empty or missing ISUrl preference returns false without any network access.
        boolean serverStatus = false;
        Socket socket = null;
        Object ISUrl=null;
        try {
            ISUrl=getUserPreference("ISUrl", userID, sbpPreferenceAlias);
            if((ISUrl!=null && !StringTools.isEmpty((String)ISUrl))) {
                URL url = new URL(ISUrl.toString());

                // open a connection to check that the server is reachable
                socket = new Socket(url.getHost(),url.getPort() < 0 ? url.getDefaultPort() : url.getPort());
                serverStatus=true;
            }
        } catch (UnknownHostException e)
        {
            // report error here
        	Debug.warn("IS server is down at url:" +ISUrl);
            e.printStackTrace();
        } catch (IOException e)
        {
            // report error here
        	Debug.warn("IS server is down at url:" +ISUrl);
            e.printStackTrace();
        } catch (Exception e)
        {
            // report error here
        	Debug.warn("IS server is down at url:" +ISUrl);
            e.printStackTrace();
        
        } finally {
            // The socket is closed in finally whether or not the connect succeeded, and a failure
            // to close is only logged at debug level.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Debug.debug(e.getMessage());
                }
            }
        }


        return serverStatus;

    }

    /**
     * API to check if Task Engine is up or not
     * @param userID
     * @return
     */
    @SuppressWarnings({ "finally", "CallToThreadDumpStack" })
    public static String isTaskEngineUp(String userID) throws SbpmException, BCLocalizedException
    {

        // The answer is a String, "true" or "false". An empty TEUrl gives "false" without network
        // access. Otherwise the engine counts as up only when its product list contains an entry
        // named "TaskEngineRuntime". Every comment helper above checks this first.
        boolean serverStatus = false;
        Socket socket = null;
        Object TEUrl=null;
        Object TESource=null;
        try {
            TEUrl= getUserPreference(TEURLPreference, userID, sbpPreferenceAlias);
            TESource=getUserPreference(TESourcePreference, userID, sbpPreferenceAlias);

            if((TEUrl!=null && !StringTools.isEmpty((String)TEUrl))) {
                URL url = new URL (TEUrl.toString());

                // open a connection to check that the server is reachable
                socket = new Socket(url.getHost(),url.getPort() < 0 ? url.getDefaultPort() : url.getPort());

                String resourceURL=null;
                RestContentType contentType = new RestContentType();
                contentType.setInputContentType(JSONContentType);
                contentType.setOutputContentType(JSONContentType);
                Response clientResponse=null;
                // Here the exact source "IS" selects the "/bc" path with SERVER_TYPE.IS, and any
                // other source selects the "/rest" path with SERVER_TYPE.MWS.
                if(TESource.toString().equals("IS")) {
                    resourceURL=TEUrl.toString()+"/bc/productList";
                    clientResponse=RestServiceHandler.doGet(resourceURL,userID,SERVER_TYPE.IS,contentType);
                }else {
                    resourceURL=TEUrl.toString()+"/rest/bc/productList";
                    clientResponse=RestServiceHandler.doGet(resourceURL,userID,SERVER_TYPE.MWS,contentType);
                }

                ProductList productList=clientResponse.readEntity(ProductList.class);
                List<Product> products=productList.getProductList();
                products.iterator();
                // The loop stops at the first product named exactly "TaskEngineRuntime". A list
                // without it leaves the status false.
                for(Product product:products) {
                    if(product.getName().equals("TaskEngineRuntime")) {
                        serverStatus=true;
                        break;
                    }
                }


            }
        } catch (UnknownHostException e) {
        	Debug.warn("Task Engine server is down at url:"+TEUrl);
            e.printStackTrace();
            // The three handlers differ only in message key, so callers can tell an unknown host
            // from other I/O failures and from everything else. Each one passes the exception
            // message as the argument.
            throw new BCLocalizedException("SBPAPII0036",getUserLocale(userID), new String[] {e.getMessage()});
        } catch (IOException e) {
        	Debug.warn("SBPAPII0037:" +TEUrl);
            e.printStackTrace();
            throw new BCLocalizedException("SBPAPII0038",getUserLocale(userID), new String[] {e.getMessage()});
        } catch (Exception e) {
        	Debug.warn("Task Engine server is down at url:" +TEUrl);
            e.printStackTrace();
            throw new BCLocalizedException("SBPAPII0039",getUserLocale(userID), new String[] {e.getMessage()});

        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Debug.debug(e.getMessage());
                }
            }
        }
        return Boolean.toString(serverStatus);


    }

    /**
     * Mechanics registered for the thing itself are used when they implement IAccessMechanics.
     * Otherwise the default mechanics registered as "access" are returned.
     */
    public static IAccessMechanics getAccessMechanics(IThingID thingID) throws PortalException {
        IMechanicsManager mechanicsManager = getMechanicsManager();
        IMechanics mechanics = mechanicsManager.getMechanics(thingID);
        //Get specified Access Mechanics defined for provided thingID
        if (mechanics instanceof IAccessMechanics) {
            return (IAccessMechanics) mechanics;
        }

        //Get default Access Mechanics
        return (IAccessMechanics) mechanicsManager.getMechanics("access");
    }
    
    public static IThingIDList getChildThings(IURI thingURI, String userID) throws PortalException {
        IContainerMechanics containerMechanics = getContainerMechanics(thingURI);
        // thingURI must be an IThingID, or the cast throws ClassCastException. Children are listed
        // for the user's ID, which is taken from a freshly acquired context.
        return containerMechanics.listChildren((IThingID) thingURI, getCurrentContext(userID).getUserID(), 0, -1);
    }
    
    public static Map<?, ?> getIViewPropertiesMap(IURI thingURI, String userID)
		throws PortalException {
    	
    	IContext context = getCurrentContext(userID);
    	
    	// The biz policy is chosen by the thing's URI and must be viewable. The view is taken
    	// under the user's context, and only its property map is returned.
    	IViewablePolicy vp = (IViewablePolicy)getBizPolicyByUri(thingURI);
        return vp.view(context, thingURI).getProperties();
    }

    public static ThingView getThingView(IURI thingURI, String userID)
            throws PortalException {

        IContext context = getCurrentContext(userID);

        IViewablePolicy vp = (IViewablePolicy) getBizPolicyByUri(thingURI);
        // Same view lookup as getIViewPropertiesMap, but the whole view is returned cast to
        // ThingView.
        return (ThingView) vp.view(context, thingURI);
    }

    /**
     * Shifts every Date in Date[]-valued terms earlier by the local zone offset plus the DST
     * offset at the current moment. Example: a +1h zone in summer time gives 7,200,000 ms, so
     * 10:00 becomes 08:00. Dates are changed in place through setTime. A null search returns null.
     */
    private static TaskSavedSearchContentProvider refineDateFields(TaskSavedSearchContentProvider search) throws Exception{
        if(search == null ){
            return null;
        }

        TaskSearchQueryTerm[] searchTerms = search.getSearchQuery().getTerms();

        for(TaskSearchQueryTerm term : searchTerms) {

            if(term.getValue() instanceof Date[]){

                GregorianCalendar cal = new GregorianCalendar();

                Date[] dates = (Date[]) term.getValue();

                for(Date dt: dates){
                    // The offset comes from one calendar set to now, so every date in the array
                    // shifts by the same amount whatever its own season.
                    int offset = cal.get(Calendar.ZONE_OFFSET) +
                            cal.get(Calendar.DST_OFFSET);

                    Date newDate = new Date(dt.getTime() - offset);
                    dt.setTime(newDate.getTime());
                }
                term.setValue(dates);
            }
        }
        return search;

    }

    /**
     * Each SavedSearch becomes a provider keyed by its database ID. Only the two root names shown,
     * matched case-insensitively, get their dates shifted by refineDateFields. A user model is
     * attached only when the search says it needs one. Output order follows input order.
     */
    public static List<TaskSavedSearchContentProvider> getSavedSearchProviders(List<SavedSearch> savedSearchIds, UserModel userModel) throws Exception{

        List<TaskSavedSearchContentProvider> providers = new ArrayList<TaskSavedSearchContentProvider>();

        ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();

        for(SavedSearch searchID : savedSearchIds){

            TaskSavedSearchContentProvider search = new TaskSavedSearchContentProvider();

            search.setSavedSearchID(searchID.getDbID().toString());

            if(searchID.getRootName().equalsIgnoreCase("New Tasks This Week") || searchID.getRootName().equalsIgnoreCase("Tasks That Expire Today")) {

                search = refineDateFields(search);
            }

            if(searchID.getIsUserModelRequired()){
                search.setUserModel(userModel);
            }
            providers.add(search);
        }

        // The context class loader captured before the loop is restored after it on normal return,
        // so the thread leaves with the loader it entered with even if loading a search changed
        // it.
        Thread.currentThread().setContextClassLoader(currentClassLoader);
        return providers;
    }


    public static List<TaskSavedSearchContentProvider> getSavedSearchProviders(Set<String> selectedKeyLinks, UserModel userModel) throws Exception{

        List<TaskSavedSearchContentProvider> providers = new ArrayList<TaskSavedSearchContentProvider>();

        ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();

        for(String searchID : selectedKeyLinks){

            // Each key is HTML-quoted before it is used as a saved search ID.
            searchID = HTMLUtils.quote(searchID);

            TaskSavedSearchContentProvider search = new TaskSavedSearchContentProvider();
            try{
                // A key whose search cannot be loaded is skipped, so the result may be shorter
                // than the input set.
                search.setSavedSearchID(searchID);
            } catch (Exception e) {
                // skip searches that cannot be loaded
                continue;
            }
            List<String> aliasesList = Arrays.asList(search.getSavedSearchItem().getAliases());
            boolean userModelRequired = false;
            // The user model is attached when any alias of the loaded search equals the alias of
            // some DefaultSearches value. Unlike the list overload, every search here goes through
            // refineDateFields.
            for(DefaultSearches defaultSearch: DefaultSearches.values()){
                if(aliasesList.contains(defaultSearch.getAlias())){
                    userModelRequired = true;
                    break;
                }
            }
            if(userModelRequired){
                search.setUserModel(userModel);
            }
            search = refineDateFields(search);
            providers.add(search);
        }

        Thread.currentThread().setContextClassLoader(currentClassLoader);
        return providers;
    }

    public static TaskSavedSearchContentProvider getSavedSearchProviders(String keyLinkID) throws Exception{

        ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();

        TaskSavedSearchContentProvider search = new TaskSavedSearchContentProvider();
        search.setSavedSearchID(keyLinkID);

        // Here the loader is restored before the date shift, right after the search ID is set.
        Thread.currentThread().setContextClassLoader(currentClassLoader);
        search = refineDateFields(search);

        return search;
    }


    //Get ClassLoader of Task implementation
    public static ClassLoader getTaskImplClassLoader() throws ClassNotFoundException {

        // Loads PrincipalModelList by name and returns the class loader that defined it.
        Class<?> principalModelListClass = Class.forName("com.webmethods.caf.faces.data.dir.PrincipalModelList");
        return principalModelListClass.getClassLoader();
    }

    /**
     * Wraps each value in double quotes and joins the values with commas inside brackets. For
     * example, [a, b] becomes ["a","b"] and an empty list becomes []. Quotes inside values are not
     * escaped.
     */
    public static String listify(List<String> values) {
        String delim = "";
        StringBuilder builder = new StringBuilder().append('[');
        for (String proc: values) {
            builder.append(delim).append('"').append(proc).append('"');
            delim = ",";
        }
        builder.append(']');
        return builder.toString();
    }

    public static IPrincipalProvider getPrincipalProvider() {
        // Returns a new PrincipalProvider instance on each call.
        return new PrincipalProvider();
    }

    public static IThingID getAdminThingID() {
         IMetaManager mgr = (IMetaManager) PortalSystem.getMetaProvider();
         // Reads the administrator's user ID from the user service of the meta manager's default
         // context.
         return mgr.getDefaultContext().getUserService().getAdminUserID();
    }

    public static IDirPrincipal getDirPrincipal(String userID) throws SbpmException {
        try {
            IURI principalURI = getCurrentUserURI(userID);
            // The user's URI from its context is looked up in the directory provider and cast to
            // IDirPrincipal. PortalException is wrapped in SbpmException.
            return  (IDirPrincipal)PortalSystem.getDirectoryProvider().lookup(principalURI);
        } catch (PortalException e) {
            throw new SbpmException(e);
        }
    }

    public static IThingID acquireURI(String uri) throws SbpmException {
        try {
            // Casts the acquired URI to IThingID; a PortalException from acquisition is wrapped in
            // SbpmException.
            return  (IThingID)PortalSystem.getPortalSystem().acquireURI(uri);
        } catch (PortalException e) {
            throw new SbpmException(e);
        }
    }

    public static IThingID getFolder(IThingID parentFolder, String folderName) throws SbpmException {
        try {
            // Finds the child of parentFolder with the given name through that folder's container
            // mechanics.
            return  getContainerMechanics(parentFolder).getPrimaryChild(parentFolder, folderName);
        } catch (PortalException e) {
            throw new SbpmException(e);
        }
    }

    /**
     * Returns null for null input. Otherwise each element is mapped through getUserDisplayName, so
     * a null element becomes "" and the list keeps its size.
     */
    public static List<String> thingToDisplayNameList(List<?> userIdList) throws Exception {
        List<String> displayList = null;
        if (userIdList != null) {
            displayList = new ArrayList<>(userIdList.size());
            for (Object obj : userIdList) {
                String displayName = getUserDisplayName(obj);
                displayList.add(displayName);
            }
        }
        return displayList;
    }

    public static List<String> getDelegatedFromList(ITask task) {
        try {
            List delegatedFromList = task.getDelegatedFromList();
            List delegatedToList = task.getDelegatedToList();
            // Pairs the two lists by index up to the shorter length. For example, from [A, B] and
            // to [C] give one entry.
            int size = Math.min(delegatedFromList.size(), delegatedToList.size());
            List result = new ArrayList(size);
            ITaskBizPolicy tbp = (ITaskBizPolicy) ((IBizPolicyManager) PortalSystem.getBizPolicyProvider()).getBizPolicy("task");
            // Uses a context acquired from the context provider with the flag true, not the
            // calling user's context.
            IContext context = ((IContextProvider) PortalSystem.getContextProvider()).acquireContext(true);
            for (int i = 0; i < size; i++) {
                IURI delegatedToURI = (IURI) delegatedToList.get(i);
                IURI delegatedByURI = tbp.getTaskDelegatedBy(context, task.getURI(), delegatedToURI);
                // When the task policy records who delegated to that recipient, that principal's
                // display name is used. Otherwise the delegated-from entry at the same index is
                // used.
                if (delegatedByURI != null) {
                    result.add(getPrincipalDisplayName(TaskHelper.principalName(delegatedByURI)));
                } else {
                    IURI delegatedFromURI = (IURI) delegatedFromList.get(i);
                    result.add(getPrincipalDisplayName(TaskHelper.principalName(delegatedFromURI)));
                }
            }
            return result;
        } catch (PortalException pe) {
            Debug.debug(pe.getMessage());
        } catch (Exception e) {
            Debug.debug(e.getMessage());
        }
        // Any failure is logged at debug level and gives null instead of a list.
        return null;
    }

    public static String getPrincipalDisplayName(String principalID) {
        com.webmethods.caf.faces.data.dir.IPrincipalProvider model;
        // Starts with the raw principal ID, so the ID itself is returned when no model is created
        // or a PortalException occurs.
        String display = principalID;
        try {
            model = PrincipalModelFactory.createPrincipalModel(principalID);
            if (model != null) {
                display = model.getDisplayName();
            }
        } catch (PortalException ex) {
            Debug.debug(ex.getMessage());
        }
        return display;
    }

    public static List<String> getDelegatedToList(ITask task) {
        try {
            List delegatedTo = task.getDelegatedToList();
            // Converts the task's delegated-to principals to display names. Any failure is logged
            // at debug level and returns null.
            return thingToDisplayNameList(delegatedTo);
        } catch (PortalException pe) {
            Debug.debug(pe.getMessage());
        } catch (Exception e) {
            Debug.debug(e.getMessage());
        }
        return null;
    }

    /**
     * Null gives "". A ThingID gives the principal model's display name, or "" when no model
     * exists. Any other object gives its toString. Exceptions are printed, and whatever display
     * held at that point is returned.
     */
    public static String getUserDisplayName(Object obj) {
        String display = "";
        if (obj==null) {
            return "";
        }
        com.webmethods.caf.faces.data.dir.IPrincipalProvider model;
        try {
            if(obj instanceof ThingID) {
                model = PrincipalModelFactory.createPrincipalModel((ThingID)obj);
                if (model != null) {
                    display = model.getDisplayName();
                }
            } else {
                display = obj.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return display;
    }

    public static String getDBIDByAlias(String alias) throws SbpmException {
        IThingID thingId = acquireURI(alias);
        if (thingId != null) {
            // Returns the database ID as a string, or "" when the alias does not resolve. The
            // alias is acquired a second time to read the ID.
            return String.valueOf(acquireURI(alias).getDbID());
        } else {
            return "";
        }
    }

    /**
     * Maps user name to context for each context known to the provider, skipping contexts without
     * a user ID. Two contexts with the same user name keep the later one. On PortalException the
     * result may be null or partly filled.
     */
    public static Map<String, IContext> getContextViewList() throws BizException {
        Map<String, IContext> contextViewList = null;
        try {
            IContextProvider contextProvider = (IContextProvider) PortalSystem.getContextProvider();
            List contexts = contextProvider.getContexts();
            contextViewList = new HashMap<String, IContext>(contexts.size());
            IContext context;
            for (Iterator it = contexts.iterator(); it.hasNext();) {
                // Acquire the context for the logged in user
                context = (IContext) it.next();

                if (context.getUserID() == null) {
                	Debug.warn("Null id for context:");
                    continue;
                }
                Debug.info("Logged in users " + context.getUserName());
                contextViewList.put(context.getUserName(), context);
            }
        } catch (PortalException e) {
            Debug.warn(e);
        }
        return contextViewList;
    }

    public static String getTaskName(String taskId, String userId) {
        try {

            IURI taskURI = getURI(taskId);
            IContext context= getCurrentContext(userId);
            ITask task = getTaskBizPolicy().getTask(context,taskURI);

            // A PortalException gives "", but a task lookup that returns null fails here with
            // NullPointerException.
            return task.getName();

        } catch (PortalException e) {
            Debug.warn(e);
        }
        return "";
    }

    public static ITask getTaskInfo(String taskId,String userId){
        try {

            IURI taskURI= getURI(taskId);
            IContext context=getCurrentContext(userId);
            // Returns the task found under the user's context for the resolved URI, or null when a
            // PortalException occurs.
            return getTaskBizPolicy().getTask(context, taskURI);

        } catch (PortalException e) {
            Debug.warn(e);
        }
        return null;
    }

    /**
     * Returns the aliases of the default searches that require a user.
     * @return
     */
    public static List<String> getUserSearches() {
        // Collects the aliases of the DefaultSearches values flagged isUserRequired, in enum
        // declaration order.
        DefaultSearches[] values = DefaultSearches.values();
        List<String> userSearches = new ArrayList<>();
        for (DefaultSearches defaultSearches : values) {
            if (defaultSearches.isUserRequired()) {
                userSearches.add(defaultSearches.getAlias());
            }
        }
        return userSearches;

    }

    /**
     * @param date
     * @param context
     * @return
     * @throws java.lang.Exception
     */
    public static String convertToDateFormat(Date date, IContext context) throws Exception{
        // A null date gives null. Otherwise the default is the full date-time format for the JVM
        // default locale in the default time zone. When the user's profile holds a "date_format"
        // attribute, a SimpleDateFormat built from that pattern replaces it.
        if(date==null)
            return null;
        IBizPolicyManager bpm = (IBizPolicyManager) PortalSystem.getBizPolicyProvider();
        IDirPrincipal p = ((IDirSystemBizPolicy) bpm.getBizPolicy("directorysystem")).lookupPrincipalByURI(context, context.getUserID());
        IThingID principalAttributeProviderID =(IThingID)PortalSystem.getPortalSystem().acquireURI("pap.user.profile");
        IPrincipalAttributeMechanics pam = getPrincipalAttributeMechanics(principalAttributeProviderID);
        // The pattern is read from the "date_format" attribute of the user profile attribute
        // provider, using the principal's directory URI.
        String  userProfileFormat=(String)pam.getAttribute(p.getDirectoryURI(), principalAttributeProviderID, "date_format");
        DateFormat format=new iContext(Locale.getDefault()).getDateFormatDateTimeInstance(DateFormat.FULL);
        format.setTimeZone(TimeZone.getDefault());
        if(!StringTools.isEmpty(userProfileFormat)){
            format=new SimpleDateFormat(userProfileFormat);
        }
        return format.format(date);
    }

    public static Date getFormattedDateFromString(String dateString, String format) throws ParseException{
        // English month and day names are used for parsing whatever the JVM locale is.
        final SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.ENGLISH);
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -100);
        // Setting the two-digit year start to 100 years before now makes a "yy" year resolve to
        // the latest matching year that is not in the future.
        sdf.set2DigitYearStart(cal.getTime());

        return sdf.parse(dateString);
    }
    public static String getTaskTypeIdForTask(String taskId, String userId){
        try {
            IURI taskURI= getURI(taskId);
            IContext context= getCurrentContext(userId); 
            ITask task = getTaskBizPolicy().getTask(context,taskURI);
            
            // The type ID comes from TaskUtil's task details for the task under the user's
            // context. Any failure, including an unresolved task, is logged and gives "".
            return TaskUtil.getTaskDetails(task, context).getTaskType().getTaskTypeID();

        }

        catch (Exception e) {
        	Debug.warn(e);
        }
        return "";
    }


    public static String getTaskTypeNameForTask(String taskId, String userId){
        try {
            IURI taskURI= getURI(taskId);
            IContext context= getCurrentContext(userId); 
            ITask task = getTaskBizPolicy().getTask(context,taskURI);

            // Same path as getTaskTypeIdForTask, returning the type name instead, and "" on any
            // failure.
            return TaskUtil.getTaskDetails(task, context).getTaskType().getTaskTypeName();

        }

        catch (Exception e) {
        	Debug.warn(e);
        }
        return "";
    }

    public static String getTaskTypeName(String taskTypeId) {
        try {
            // Resolves the type ID through TaskHelper and a new TaskDefinitionService, and returns
            // the definition's description. Any failure is logged and gives "".
            IURI taskTypeURI = TaskHelper.getURI(taskTypeId);
            TaskDefinitionService taskDefservice = new TaskDefinitionService();
            ITaskDefinition taskDef = taskDefservice.getTaskDefinition(taskTypeURI);

            return taskDef.getDescription();
        }
        catch(Exception e) {
            Debug.warn(e);
        }
        return "";
    }

    /**
     * generate task delegation for task task
     * @param task
     * @return
     * @throws java.lang.Exception
     */
    public static List<String> getDelegationList(ITask task) throws Exception{

        // Builds a flat list of alternating delegator and recipient names from the two display
        // lists.
        List<String> delegatedFromDisplayList = getDelegatedFromList(task);
        List<String> delegatedToDisplayList = getDelegatedToList(task);
        List<String> delegationList = new ArrayList<>();
        String[] delegatedFrom = delegatedFromDisplayList.toArray(new String[delegatedFromDisplayList.size()]);
        String[] delegatedTo = delegatedToDisplayList.toArray(new String[delegatedToDisplayList.size()]);
        Map<String, String> delegationMap = new HashMap<>();
        // Pairs are built only when there are at least as many delegators as recipients. A pair is
        // skipped when either side is null.
        if((delegatedFrom != null) && (delegatedTo != null) && (delegatedFrom.length >= delegatedTo.length)){
            for(int ix = 0; ix < delegatedFrom.length; ix++){
                if((delegatedFrom[ix] != null )&& (delegatedTo[ix] != null)){
                    // Keyed by delegator name, so a delegator who appears twice keeps only the
                    // later recipient. HashMap iteration order decides the output order.
                    delegationMap.put(delegatedFrom[ix], delegatedTo[ix]);
                }
            }
        }
        Debug.debug("delegationMap :" + delegationMap);

        // Flattened as [from1, to1, from2, to2, ...].
        for(Map.Entry<String, String> entry: delegationMap.entrySet()){
            delegationList.add(entry.getKey());
            delegationList.add(entry.getValue());
        }
        return delegationList;
    }

    /**
     * @param taskId
     * @param userId
     * @return
     * @throws java.lang.Exception
     */
    public static ITaskDefinition getTaskDefinitionFromTaskId(int taskId, String userId) throws Exception{
        // Resolves the numeric task ID to a URI, loads the task under the user's context and
        // returns the definition it points to.
        IURI taskURI= getURI(taskId);
        IContext context= getCurrentContext(userId);
        ITask task = getTaskBizPolicy().getTask(context,taskURI);
        return getTaskDefinition(task.getTaskDefinitionURI());

    }

    /**
     * Method to give task type display name from task definition view.
     * Falls back to the name when the description is empty.
     * @param taskDefView
     * @return
     * @throws PortalException
     */
    public static String getTaskTypeDisplayName(ITaskDefinition taskDefView ) throws PortalException
    {
        // Uses the description as the display name and falls back to the definition's name when
        // the description is empty.
        String displayName= taskDefView.getDescription();
        if(StringTools.isEmpty(displayName))
        {
            displayName=taskDefView.getName();
        }

        return displayName;
    }

    /**
     * @return the user name of the administrator
     * @throws PortalException
     */
    public static String getAdminUserID() throws PortalException{
    	// Returns the literal "Administrator" when a user with that ID exists in the directory.
    	// Otherwise it returns the user name of the admin context.
    	IDirUser user = (IDirUser) getDirSystemMechanics().lookupPrincipalByID("Administrator", IConstants.TYPE_USER);
        if(user != null) {
        	return "Administrator";
        }
        return ContextFactory.acquireAdminContext().getUserName();
    }	

    /**
     * @return
     * @throws SbpmException
     */
    public static boolean isCaseManagementEnabled() throws SbpmException{

       // True when a case management server URL is found in either the admin preference or the
       // system property.
       if(!StringTools.isEmpty(getCaseManagementServerUrl())) {

        	return true;
        }

       return false;

    }
    /**
     * @return
     * @throws SbpmException
     */

    public static String getCaseManagementServerUrl() throws SbpmException{

	 	String userPreferenceCaseURL;
		try {
			// The URL is read from the administrator's sbpmPreferences group, not from the calling
			// user's, so it is shared by all users.
			userPreferenceCaseURL = (String) getUserPreference("AgileAppsURL", getAdminUserID(), sbpPreferenceAlias);
		} catch (PortalException e) {
			throw new SbpmException(e);
		}
	       if (StringTools.isEmpty(userPreferenceCaseURL)) {
	           
	        	// Falls back to the "casemanagement.server.url" system property, which may itself
	        	// be null.
	        	return System.getProperty("casemanagement.server.url");
	        }
	        else {
	        	return userPreferenceCaseURL;
	        }
    }
    /**
     * Read buffer of 4096 bytes used by copyLarge.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    /**
     * Reads the whole stream into memory. The input stream is not closed here.
     */
    public static byte[] convertToByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input,output);
        return output.toByteArray();
    }
    public static int copy(InputStream input, OutputStream output) throws IOException {
        final long count = copyLarge(input, output);
        // Returns -1 when more than Integer.MAX_VALUE bytes were copied, although all the bytes
        // have still been written to output.
        if (count > Integer.MAX_VALUE) {
          return -1;
        }
        return (int) count;
    }

    /**
     * Reads until read returns -1 and keeps the byte count in a long, so streams over 2 GiB are
     * counted correctly.
     */
    public static long copyLarge(InputStream input, OutputStream output) throws IOException {
        final byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long count = 0;
        int n = 0;
        n = input.read(buffer);
        while (-1 != n) {
          output.write(buffer, 0, n);
          count += n;
          n = input.read(buffer);
        }
        return count;
    }
    
    public static IDirPrincipalList getRoleList(String user) {
        IDirPrincipalList roleList = null;
        try {
            IDirSystem ds = (IDirSystem) PortalSystem.getDirectoryProvider();
            IContext context = getCurrentContext(user);
            IURI principalURI = context.getUserDirectoryURI();
            // The user's directory URI is looked up in the directory system. Role membership is
            // then asked of the directory service that owns that principal.
            IDirPrincipal p = (IDirPrincipal) ds.lookup(principalURI);
            if (p != null) {
                IDirService service = ds.getDirectoryServiceFromThingID(p.getDirectoryServiceThingID());
                roleList = service.getDirPrincipalProvider().getRoleMembership(principalURI);
            }
        } catch (Exception ex) {
            // Null is returned when the principal is not found or any step fails; the error is
            // only logged at info level.
            Debug.info(ex);
        }
        return roleList;
    }
    
    /**
     * Maps each role name to itself, giving a set-like lookup. An empty map means no roles or a
     * failed lookup.
     */
    public static Map<String, String> getRoleNameMap(String user) {
    	IDirPrincipalList roleList = getRoleList(user);
    	Map<String, String> roleNamesMap = new HashMap<String, String>();
    	try {
    		if (roleList != null) {
    			Iterator<IDirPrincipal> itr = roleList.iterator();
    			while(itr.hasNext()) {
    				String roleName = itr.next().getName();
    				roleNamesMap.put(roleName, roleName);
    			}
    		}
    	}
    	catch (Exception e) {
    		Debug.warn(e);
    	}
    	
    	return roleNamesMap;
    }
    
    /**
     * Same lookup as getRoleList, but the owning directory service is asked for group membership
     * instead.
     */
    public static IDirPrincipalList getGroupList(String user) {
        IDirPrincipalList groupList = null;
        try {
            IDirSystem ds = (IDirSystem) PortalSystem.getDirectoryProvider();
            IContext context = getCurrentContext(user);
            IURI principalURI = context.getUserDirectoryURI();
            IDirPrincipal p = (IDirPrincipal) ds.lookup(principalURI);
            if (p != null) {
                IDirService service = ds.getDirectoryServiceFromThingID(p.getDirectoryServiceThingID());
                groupList = service.getDirPrincipalProvider().getGroupMembership(principalURI);
            }
        } catch (Exception ex) {
            Debug.info(ex);
        }
        return groupList;
    }
    
    /**
     * Walks three levels under the "webm.apps.data.security.data" container. It first finds
     * query-object children whose "name" equals one of the user's roles, then their child folders
     * named "BusinessProcesses", and finally collects the distinct "name" of each child of those
     * folders, in order of first appearance.
     */
    public static List<String> getUserAllowedProcesses(String user) throws PortalException{
        
        IListView listChildren = getChildItems(getCurrentContext(user),"webm.apps.data.security.data");
        List<String> userRoles = getUserRoles(user);
        List<String> allowedProcesses = new ArrayList<>();
        if(listChildren!= null && listChildren.size()>0){
            for(Iterator it = listChildren.iterator(); it.hasNext();){
                IThingView view = (IThingView) it.next();
                if(view.getXTypeName().equalsIgnoreCase("wm_bpo_queryobject")){
                    String property = (String)view.getProperty("name");
                    if(userRoles.contains(property)){
                        IListView processNames = getChildItems(getCurrentContext(user), view.getThingID().toString());
                        for(Iterator pNames = processNames.iterator(); pNames.hasNext();){
                            IThingView proc = (IThingView) pNames.next();
                            String folderName = (String)proc.getProperty("name");
                            
                            // The folder name is compared without regard to case. A child with no
                            // "name" property throws NullPointerException here.
                            if(folderName.equalsIgnoreCase("BusinessProcesses")){
                                IListView childItems = getChildItems(getCurrentContext(user), proc.getThingID().toString());
                                for(Iterator processIt = childItems.iterator(); processIt.hasNext();){
                                    IThingView processAllowed = (IThingView)processIt.next();
                                    if (!allowedProcesses.contains((String)processAllowed.getProperty("name"))) {
                                        allowedProcesses.add((String)processAllowed.getProperty("name"));
                                    }
                                }
                            }
                        }
                    }
                }
            
            }
        }
        
        return allowedProcesses;
    }
    
    public static IListView getChildItems(IContext context,String uri) throws PortalException {
        
        IURI thingURI = PortalSystem.getPortalSystem().acquireURI(uri);
        IContainerMechanics containerMechanics = getContainerMechanics(thingURI);
            
        BasePagingCookie cookie = new BasePagingCookie();
        // A page size of Integer.MAX_VALUE puts all children in one page, sorted ascending by
        // "sortid".
        cookie.setPageSize(Integer.MAX_VALUE);
        cookie.setSort("sortid");
        cookie.setOrder("ascending");
            
        return containerMechanics.listChildren((IThingID)thingURI, context.getUserID(), cookie, 0, 1);
    }
    
    /**
     * Returns role names in membership order, or an empty list when the role lookup gave null.
     */
    public static List<String> getUserRoles(String user) throws PortalException{
        
        IDirPrincipalList roleList = getRoleList(user);
        List<String> roleNames = new ArrayList<>();
        if (roleList == null) {
            return roleNames;
        }
        for(Iterator it = roleList.iterator(); it.hasNext();){
            IDirPrincipal dirPrincipal = (IDirPrincipal)it.next();
            roleNames.add(dirPrincipal.getName());
        }

        return roleNames;
    }
    
    public static List<String> getGroupNamesList(String user) {
        // Returns group names in membership order. A null list or an iteration failure leaves the
        // list empty or partly filled.
        IDirPrincipalList groupList = getGroupList(user);
        List<String> groupNamesList = new ArrayList<String>();
        try {
            if (groupList != null) {
                Iterator<IDirPrincipal> itr = groupList.iterator();
                while(itr.hasNext()) {
                    groupNamesList.add(itr.next().getName());
                }
            }
        }
        catch (Exception e) {
            Debug.warn(e);
        }
        return groupNamesList;
    }    
    
    protected static boolean isUseSAMLResponseForAA() {    	
        // Reads the "casemanagement.samlsso.useSAMLResponse" system property, treating it as false
        // when unset.
        return Boolean.valueOf(System.getProperty("casemanagement.samlsso.useSAMLResponse", "false"));    	
	}
   

    /**
     * Converts a serialized search query into saved search terms.
     *
     * @param queryStateString
     * @param requestFrom
     * @return
     */
    public static List<SavedSearchTerm> convertQueryStringToSearchTerms(String queryStateString, String requestFrom) throws Exception {
        List<SavedSearchTerm> searchTerms = null;
        ISearchQuery query = new SerializableSearchQuery();
        query.populateFromSearchStateString(queryStateString);
        // "My Inbox", matched without regard to case, converts the "searchTerms" refine field as a
        // list of dynamic terms. A missing list throws inside getInboxSearchTermsFromSavedSearch.
        if (requestFrom.equalsIgnoreCase("My Inbox")) {
            List<DynamicSearchQueryTerm> dynamicTerms = (List<DynamicSearchQueryTerm>) query.getRefineFields().get("searchTerms");
            searchTerms = getInboxSearchTermsFromSavedSearch(dynamicTerms);
        } else if (requestFrom.equalsIgnoreCase("tlm")) {
            List<DynamicSearchQueryTerm> dynamicTerms = (List<DynamicSearchQueryTerm>) query.getRefineFields().get("searchTerms");
            if(dynamicTerms != null) {
                searchTerms = getInboxSearchTermsFromSavedSearch(dynamicTerms);
            }

        } else {
            // Any other source treats every refine field as a term through
            // getTaskTypeSearchTermsFromSavedSearch. A null requestFrom throws
            // NullPointerException above.
            Map<String,Object> searchTermsMap = query.getRefineFields();
            searchTerms = getTaskTypeSearchTermsFromSavedSearch(searchTermsMap);
        }
        return searchTerms;
    }

    public static List<SavedSearchTerm> getInboxSearchTermsFromSavedSearch(List<DynamicSearchQueryTerm> dynamicTerms) {
        List<SavedSearchTerm> searchTerms = new ArrayList<>();
        // String values get type "". DateRange values get type "date". PrincipalModelList values
        // get type "principal" with their principal IDs. Values of any other type produce a term
        // with only its name set.
        for (DynamicSearchQueryTerm dynamicTerm : dynamicTerms) {
            Object fieldValue = dynamicTerm.getFieldValue();
            List<String> termValue = new ArrayList<>();
            SavedSearchTerm searchTerm = new SavedSearchTerm();
            if (fieldValue instanceof String) {
                termValue.add(fieldValue.toString());
                searchTerm.setTermType("");
                searchTerm.setTermValue(termValue);
            } else if (fieldValue instanceof DateRange) {
                DateRange range = (DateRange) fieldValue;
                String relativeRange = range.getRelativeRange();
                long fixedRange = range.getFixedRange();
                // The relative range is used when the fixed range is zero or less and the relative
                // text is not empty. Otherwise the fixed range is written as a number, for example
                // 86400000 becomes "86400000".
                if ((fixedRange <= 0) && !"".equals(relativeRange)) {
                    termValue.add(range.getRelativeRange());
                } else {
                    termValue.add(Long.toString(range.getFixedRange()));
                }
                searchTerm.setTermType("date");
                searchTerm.setTermValue(termValue);
            } else if (fieldValue instanceof PrincipalModelList) {
                PrincipalModelList modelList = (PrincipalModelList) fieldValue;
                List<String> principalList = new ArrayList<>();
                for (int i = 0; i < modelList.size(); i++) {
                    // Each list entry is cast to UserModel, so an entry of another principal type
                    // throws ClassCastException.
                    UserModel model = (UserModel) modelList.get(i);
                    String principalName = model.getPrincipalID();
                    principalList.add(principalName);
                }
                searchTerm.setTermType("principal");
                searchTerm.setTermValue(principalList);
            }
            searchTerm.setTermName(dynamicTerm.getFieldName());
            searchTerms.add(searchTerm);
        }

        return searchTerms;
    }

    /**
     * Every map entry becomes a term named after its key. List values are used as they are through
     * an unchecked cast to List<String>, other values become a one-element list of their toString,
     * and null leaves the value unset.
     */
    public static List<SavedSearchTerm> getProcessSavedSearch(Map<String, Object> searchTermsMap) {

        List<SavedSearchTerm> searchTerms = new ArrayList<>();
        for (Map.Entry<String, Object> entry : searchTermsMap.entrySet()) {

            Object fieldValue = entry.getValue();
            SavedSearchTerm searchTerm = new SavedSearchTerm();
            searchTerm.setTermName(entry.getKey());

            if (fieldValue != null) {
                if(fieldValue instanceof List){
                    searchTerm.setTermValue((List<String>) fieldValue);
                }else{
                    List<String> termVal=new ArrayList<>();
                    termVal.add(fieldValue.toString());
                    searchTerm.setTermValue(termVal);
                }
            }
            searchTerms.add(searchTerm);
        }

        return searchTerms;
    }

    /**
     * Applies the same String, DateRange and PrincipalModelList rules as the inbox conversion, but
     * to each refine field entry, with the map key as term name.
     */
    public static List<SavedSearchTerm> getTaskTypeSearchTermsFromSavedSearch(Map<String, Object> searchTermsMap) {
        List<SavedSearchTerm> searchTerms = new ArrayList<>();
        for (Map.Entry<String, Object> entry : searchTermsMap.entrySet()){
            Object fieldValue = entry.getValue();
            List<String> termValue = new ArrayList<>();
            SavedSearchTerm searchTerm = new SavedSearchTerm();
            if (fieldValue instanceof String) {
                termValue.add(fieldValue.toString());
                searchTerm.setTermType("");
                searchTerm.setTermValue(termValue);
            } else if (fieldValue instanceof DateRange) {
                DateRange range = (DateRange) fieldValue;
                String relativeRange = range.getRelativeRange();
                long fixedRange = range.getFixedRange();
                if ((fixedRange <= 0) && !"".equals(relativeRange)) {
                    termValue.add(range.getRelativeRange());
                } else {
                    termValue.add(Long.toString(range.getFixedRange()));
                }
                searchTerm.setTermType("date");
                searchTerm.setTermValue(termValue);
            } else if (fieldValue instanceof PrincipalModelList) {
                PrincipalModelList modelList = (PrincipalModelList) fieldValue;
                List<String> principalList = new ArrayList<>();
                for (int i = 0; i < modelList.size(); i++) {
                    UserModel model = (UserModel) modelList.get(i);
                    String principalName = model.getPrincipalID();
                    principalList.add(principalName);
                }
                searchTerm.setTermType("principal");
                searchTerm.setTermValue(principalList);
            }
            searchTerm.setTermName(entry.getKey());
            searchTerms.add(searchTerm);
        }
        return searchTerms;
    }
    
    public static String getUserLocale(String user) {
        try {
            IContext context = ContextFactory.acquireContext(user);
            IBizPolicyManager bpm = (IBizPolicyManager) PortalSystem.getBizPolicyProvider();
            IDirPrincipal p = ((IDirSystemBizPolicy) bpm.getBizPolicy("directorysystem")).lookupPrincipalByURI(context, context.getUserID());
            IThingID principalAttributeProviderID =(IThingID)PortalSystem.getPortalSystem().acquireURI("pap.user.profile");
            IPrincipalAttributeMechanics pam = getPrincipalAttributeMechanics(principalAttributeProviderID);
            // The locale comes from the "locale" attribute of the user profile attribute provider.
            // An empty value falls back to the language of the portal's global default locale.
            String userLocale=(String)pam.getAttribute(p.getDirectoryURI(), principalAttributeProviderID, "locale");
            if (StringTools.isEmpty(userLocale)) {
            	IGlobalProvider globalProvider = (IGlobalProvider) PortalSystem.getGlobalProvider();
            	Locale defaultLocale = globalProvider.getDefaultLocale();
            	userLocale = defaultLocale.getLanguage();
            }
            
            // Only the part before the first ":" is returned, so "de:DE" gives "de". Any failure
            // gives "".
            String[] split = userLocale.split(":");
            return split[0];
        } catch (Exception ex) {
            return "";
        }
    }
    
    /**
     * Tries three lookups in order: the "principalattribute" mechanics bound to the provider ID,
     * then the mechanics of the provider ID itself, then the default "principalattribute"
     * mechanics.
     */
    private static IPrincipalAttributeMechanics getPrincipalAttributeMechanics(IThingID principalAttributeProviderID) throws PortalException{
        IMechanicsManager mm = (IMechanicsManager)PortalSystem.getMechanicsProvider();
        IMechanics mechanics = mm.getMechanics("principalattribute", principalAttributeProviderID);
        if (mechanics instanceof IPrincipalAttributeMechanics) {
            return (IPrincipalAttributeMechanics)mechanics;
        } else {
            // Try it as the url of the engine
            mechanics = mm.getMechanics(principalAttributeProviderID);
            if (mechanics instanceof IPrincipalAttributeMechanics) {
                return (IPrincipalAttributeMechanics) mechanics;
            } else {
                return (IPrincipalAttributeMechanics)mm.getMechanics("principalattribute");
            }
        }

    }
    
    public static IWebAppRuntimeConfigManager getWebAppRuntimeConfigManager() {
        IWebApplication webAppProvider = (IWebApplication)PortalSystem.getWebAppProvider();
		// Returns the runtime config manager of the web application provider.
		return webAppProvider.getWebAppRuntimeConfigManager();
    }
    
    public static boolean hasAdminRoleMembership(String userId) {
    	// Acquire the context for the logged in user
        try {
        	// The admin role is resolved from its alias through the role system. If it does not
        	// resolve, administratorRole stays null and the result is false.
        	IThingID adminRoleID = (IThingID) PortalSystem.getPortalSystem().acquireURI("role.webm.apps.fabric.admin");
        	IDirSystem ds = (IDirSystem) PortalSystem.getDirectoryProvider();
        	IDirRole administratorRole = null;
        	if (adminRoleID != null) {
                administratorRole = ds.getRoleSystem().getRoleFromThing(adminRoleID);
        	}        	
        	boolean adminRole = false;  
            IContext context = getCurrentContext(userId);
            IURI principalURI = context.getUserDirectoryURI();

            IDirPrincipal p = (IDirPrincipal) ds.lookup(principalURI);

            if (p != null && administratorRole != null) {
                IDirService service = ds.getDirectoryServiceFromThingID(p.getDirectoryServiceThingID());
                IDirPrincipalList roles = service.getDirPrincipalProvider().getRoleMembership(principalURI);
                int size = roles.size();            
                for (int i = 0; i < size; i++) {
                    IDirRole role = (IDirRole) roles.get(i);
                    IURI roleDirUri = role.getDirectoryURI();
                    // Roles are compared by directory URI, and the first match ends the scan.
                    if (administratorRole.getDirectoryURI().equals(roleDirUri)) {
                        adminRole = true;
                        break;
                    }
                }
            }            
            if (!adminRole) {
                return false;
            }            
        } catch (Exception e) {
            // Any exception is printed and counts as not being an administrator.
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    public static Object getUserProfileAttribute(String userId, String attribute) {
    	Object result = null;
    	try {
    		IContext context = getCurrentContext(userId);
    		IDirPrincipal p = ((IDirSystemBizPolicy)getBizPolicy("directorysystem")).lookupPrincipalByURI(context, context.getUserID());
            IThingID principalAttributeProviderID =(IThingID)PortalSystem.getPortalSystem().acquireURI("pap.user.profile");
            IPrincipalAttributeMechanics pam = getPrincipalAttributeMechanics(principalAttributeProviderID);            
            // Returns the raw attribute value from the user profile provider for the given
            // attribute name. Null is returned when the value is absent or any step fails.
            result = pam.getAttribute(p.getDirectoryURI(), principalAttributeProviderID, attribute);
            
    	} catch (Exception e) {
    		Debug.warn(e);
    		e.printStackTrace();
    	}
        return result;        
    }
    
    public static String getLocalizedName(String user, Map properties) {
        // The language code comes from getUserLocale, which returns "" on failure.
        String userLocale=ProviderHelper.getUserLocale(user); // Code to fetch locale value from user profile

        Object names = properties.get("names");
        String name = (String) properties.get("name");
        // Without a "names" entry, the plain "name" property is returned.
        if (names == null) {
            return name;
        }
        ArrayList nameList = new ArrayList((Collection<?>) names);
        for (Object object : nameList) {
            if (object instanceof ThingNameInfo.Atom) {
                ThingNameInfo.Atom nameAtom = (ThingNameInfo.Atom) object;  
                // Returns the first name atom whose language equals the user's code exactly. For
                // example, with atoms "en" and "fr" and locale "fr", the "fr" name is returned.
                // With no match, "name" is returned.
                if (nameAtom.getLang().equals(userLocale)) {
                    return nameAtom.getName();
                }
            }
        }
        return name;
    }

}
