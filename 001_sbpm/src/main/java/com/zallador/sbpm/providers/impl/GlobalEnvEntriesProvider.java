/*
 * Gathers server connection settings into a map keyed by alias, from two sources: the env entries
 * of the global web app configuration and the user's preferences. getEnvironmentEntries wraps the
 * map built by getWebAppEnvEntries in a ServerDetails object. getWebAppEnvEntries reads env
 * entries only when the "__global__" config is the same object as the runtime manager's global
 * config. It then adds servers from the user's preferences and stores the result in fEnvEntries
 * before returning it. parseURL turns the preference URLs into HostConfig objects, and getWebApp
 * finds a deployed .war file and parses its WEB-INF/web.xml.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.gadgets.global.environment.HostConfig;
import com.zallador.sbpm.gadgets.global.environment.ServerDetails;
import com.zallador.sbpm.providers.IGlobalEnvEntriesProvider;
import com.webmethods.portal.framework.web.IWebAppRuntimeConfigManager;
import com.webmethods.portal.webapp.config.ICafAppConfig;
import com.webmethods.portal.webapp.config.TypedValue;
import com.webmethods.portal.webapp.config.WebDescriptorAdapter;
import com.webmethods.rtl.util.Debug;
import com.webmethods.rtl.util.FileUtil;
import com.webmethods.rtl.util.StringTools;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class GlobalEnvEntriesProvider implements IGlobalEnvEntriesProvider
{

    /**
     * Holds the server configurations from the last lookup.
     */
    public Map<String, HostConfig> fEnvEntries = null;
    /**
     * getCurrentAppConfig looks up this app name.
     */
    public static String APPNAME = "__global__";
    /**
     * Env entry names have the form prefix + alias + one of the suffixes below, for example
     * "gadgets.config.servers.myIS.host".
     */
    public static String GADGETS_CONFIG = "gadgets.config.servers.";
    public static String SERVER_TYPE = ".serverType";
    public static String HOST = ".host";
    public static String PORT = ".port";
    public static String PROTOCOL = ".protocol";

    @Override
    public Map<String,HostConfig> getWebAppEnvEntries(String userID) throws SbpmException
    {
        // A new map is built on each call, so fEnvEntries is replaced rather than merged.
        Map<String,HostConfig> envEntryMap = new HashMap<String,HostConfig>();

        // obtain reference to global app config
        IWebAppRuntimeConfigManager webAppRuntimeConfigManager = ProviderHelper.getWebAppRuntimeConfigManager();
        ICafAppConfig currentAppConfig = this.getCurrentAppConfig();

        ICafAppConfig globalConfig = webAppRuntimeConfigManager.getCafAppGlobalConfig();


        HostConfig hostConfig;
        // This is a reference comparison. When the two configs are different objects, no env
        // entries are read, and the map holds only the user's servers.
        if (globalConfig == currentAppConfig)
        {
            
            Map<String,TypedValue> envEntryMappings = currentAppConfig.getCafWebAppConfig().getEnvEntries();
            Set<Map.Entry<String,TypedValue>> entrySet =  envEntryMappings.entrySet();

            for(Map.Entry <String, TypedValue> entry : entrySet)
            {
                String refName = entry.getKey();
                if(refName.startsWith(GADGETS_CONFIG))
                {
                    // The alias is the text between the prefix and the last dot. For example,
                    // "gadgets.config.servers.a.b.port" gives "a.b". The name needs a dot after
                    // the prefix, or substring throws StringIndexOutOfBoundsException.
                    String hostAlias = refName.substring(GADGETS_CONFIG.length(), refName.lastIndexOf("."));
                    // Each alias appears under four entry names, so it is built only once, when
                    // the first of them is met.
                    if (!envEntryMap.containsKey(hostAlias))
                    {
                        TypedValue serverType = envEntryMappings.get(GADGETS_CONFIG + hostAlias + SERVER_TYPE);
                        TypedValue host = envEntryMappings.get(GADGETS_CONFIG + hostAlias + HOST);
                        TypedValue portValue = envEntryMappings.get(GADGETS_CONFIG + hostAlias + PORT);
                        TypedValue protocol = envEntryMappings.get(GADGETS_CONFIG + hostAlias + PROTOCOL);
                        // Aliases missing any of the four values are left out of the map.
                        if(serverType != null && host != null && portValue != null && protocol != null)
                        {
                            // A port value that is not numeric makes parseInt throw
                            // NumberFormatException, which is not caught here and leaves the
                            // method.
                            hostConfig = new HostConfig( serverType.getValue(),
                                                         host.getValue(),
                                                         Integer.valueOf(Integer.parseInt(portValue.getValue())),
                                                             protocol.getValue());
                            envEntryMap.put(hostAlias, hostConfig);
                        }
                    }
                }

            }
        }
        // User entries are added afterwards, so they replace any global alias with the same key,
        // such as "IS_Default".
        addUserServersConfig(envEntryMap,userID);
        fEnvEntries = envEntryMap;
        return fEnvEntries;
    }


    /**
     * Add the server settings from the user preferences (IS, TE, AA, AE) to the server configuration list.
     */
    protected void addUserServersConfig(Map envEntryMap, String userID) throws SbpmException
    {
        // Each preference value is cast to String, so a value of another type throws
        // ClassCastException.
        Map<String,Object> preferencesMap = ProviderHelper.getUserPreferences(userID);
        String ISUrl = (String) preferencesMap.get("ISUrl");
        String TEUrl = (String) preferencesMap.get("TEUrl");
        String AEUrl = (String) preferencesMap.get("AEUrl");
        String AEUserName = (String) preferencesMap.get("AEUserName");
        String AEPassword = (String) preferencesMap.get("AEPassword");
        String AgileAppsURL = (String) preferencesMap.get("AgileAppsURL");
        // Each server is added only when its URL preference is non-empty, under a fixed
        // "<type>_Default" key.
        if(!StringTools.isEmpty(ISUrl))
        {
            envEntryMap.put("IS_Default", parseURL("IS",ISUrl));

        }
        if(!StringTools.isEmpty(TEUrl))
        {
            envEntryMap.put("TE_Default", parseURL("TE",TEUrl));

        }
        if(!StringTools.isEmpty(AgileAppsURL))
        {
            envEntryMap.put("AA_Default", parseURL("AA",AgileAppsURL));

        }
        if(!StringTools.isEmpty(AEUrl))
        {
            // AE is the only type that also takes a user name and password from the preferences.
            HostConfig hostConfig = parseURL("AE",AEUrl);
            hostConfig.setUserName(AEUserName);
            hostConfig.setPassword(AEPassword);
            envEntryMap.put("AE_Default", hostConfig);

        }
    }

    /**
     * Parse the URL found in the user configuration, and return a HostConfig object.
     */
    protected HostConfig parseURL(String serverType, String url)
    {
        // This default object is returned when parsing fails or the type is not one of the four,
        // so callers always get a non-null HostConfig.
        HostConfig hostConfig = new HostConfig();
        String serverUrl = new String(url);
        String protocol = null;
        String host = null;
        Integer port = 0;
        try
        {
            protocol = serverUrl.substring(0,serverUrl.indexOf(":"));
            host = serverUrl.substring(serverUrl.indexOf("://")+3,serverUrl.lastIndexOf(":"));
            port = Integer.parseInt(serverUrl.substring(serverUrl.lastIndexOf(":")+1));
            // The four branches build the same object for IS, TE, AA or AE, matched
            // case-insensitively. A port of 0 also leaves the default.
            if(serverType!=null && serverType.equalsIgnoreCase("IS") && host != null && port != 0 && protocol != null)

                hostConfig = new HostConfig(serverType, host, port, protocol);

            else if(serverType!=null && serverType.equalsIgnoreCase("TE") && host != null && port != 0 && protocol != null)

                hostConfig = new HostConfig(serverType, host, port, protocol);

            else if(serverType!=null && serverType.equalsIgnoreCase("AA") && host != null && port != 0 && protocol != null)

                hostConfig = new HostConfig(serverType, host, port, protocol);

            else if(serverType!=null && serverType.equalsIgnoreCase("AE") && host != null && port != 0 && protocol != null)

                hostConfig = new HostConfig(serverType, host, port, protocol);
        }
        catch(StringIndexOutOfBoundsException | NumberFormatException e)
        {
            // Malformed input is only logged, not thrown.
            Debug.warn("Malformed URL "+url+" for serverType "+ serverType);
        }

        return hostConfig;
    }
	
    /**
     * This method will load the web app and parses its web.xml file
     */
    protected WebDescriptorAdapter getWebApp(String appName) throws SbpmException
    {
        WebDescriptorAdapter webApp = null;
        // FileUtil resolves this "deploy:/" path to a location on disk.
        String warPath = "deploy:/" + appName + ".war";
        String realLocation = null;
        try
        {
            realLocation = FileUtil.getRealLocation(warPath);
            File file = new File(realLocation);
            // When the exact path is missing, the parent directory is searched for a file whose
            // name matches ignoring case.
            if (!file.exists())
            {
                String lastSegment = file.getName();
                File[] matchesList = file.getParentFile().listFiles(new FilenameFilter()
                {
                    public boolean accept(File dir, String name)
                    {
                        return (lastSegment.equalsIgnoreCase(name));
                    }
                });
                if (matchesList.length > 0)
                {
                    // listFiles gives no fixed order, so with several matches, which file is
                    // "first" is not defined.
                    realLocation = matchesList[0].getCanonicalPath();
                    // check if more than one matched
                    if (matchesList.length > 1)
                    {
                        // more than one match: the first one is used
                    }
                }
            }
            else
            {
                realLocation = file.getCanonicalPath();
            }
        }
        catch (IOException e)
        {
        }

        if (realLocation != null)
        {
            File realFile = new File(realLocation);
            if (realFile.exists())
            {
                JarFile jarFile = null;
                try
                {
                    jarFile = new JarFile(realFile);
                    ZipEntry entry = jarFile.getEntry("WEB-INF/web.xml"); //$NON-NLS-1$
                    InputStream inStream = jarFile.getInputStream(entry);
                    // Closing the jar in finally also closes inStream, so the descriptor must be
                    // built from it here first. Any failure opening the archive or reading web.xml
                    // is wrapped in SbpmException.
                    webApp = new WebDescriptorAdapter(inStream);
                }
                catch (Exception e)
                {
                    throw new SbpmException(e);
                }
                finally
                {
                    if (jarFile != null)
                    {
                        try
                        {
                            jarFile.close();
                        }
                        catch (IOException e)
                        {
                        }
                    }
                }
            }
        }

        // This is null when no .war file is found.
        return webApp;
    }

    /**
     * Returns the global configuration.
     *
     * @return caf app configuration for __global__
     */
    protected ICafAppConfig getCurrentAppConfig() throws SbpmException
    {
        IWebAppRuntimeConfigManager webAppRuntimeConfigManager = ProviderHelper.getWebAppRuntimeConfigManager();
        ICafAppConfig currentConfig = webAppRuntimeConfigManager.getCafAppConfig(APPNAME);
        if (currentConfig == null)
        {
            // A missing config is reported by throwing rather than by returning null, so
            // getWebAppEnvEntries stops here too.
            throw new SbpmException(APPNAME + "is not configured");
        }
        return currentConfig;
    }

    @Override
    public ServerDetails getEnvironmentEntries(String userID) throws SbpmException
    {
        // This call also replaces fEnvEntries as a side effect.
        Map <String,HostConfig> envEntryMap = getWebAppEnvEntries(userID);
        ServerDetails serverDetails = new ServerDetails();
        serverDetails.setAdditionalProperties(envEntryMap);
        return serverDetails;
    }
}
