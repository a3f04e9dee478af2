/*
 * Checks three providers against settings the tests write themselves. GlobalEnvEntriesProvider
 * merges global environment entries under gadgets.config.servers. with a user's server preferences
 * into HostConfig entries. ProductListProvider reads product files under an installation that it
 * finds from the server.home system property. ConnectivityProvider asks the task engine at the
 * user's TEUrl for its product list. Each test makes its own user through Remote, and a finally
 * block undoes any shared change (environment entries, server.home, a started server).
 */
package com.zallador.sbpm.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.sbpm.BundleHost;
import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.gadgets.global.environment.HostConfig;
import com.zallador.sbpm.model.Product;
import com.zallador.sbpm.providers.impl.ConnectivityProvider;
import com.zallador.sbpm.providers.impl.GlobalEnvEntriesProvider;
import com.zallador.sbpm.providers.impl.ProductListProvider;
import com.webmethods.caf.common.CipherUtil;
import com.webmethods.portal.framework.impl.WebAppRuntimeConfigManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.is.IntegrationServer;

/** Job 26: server settings (environment entries), installed products and the task engine's connectivity. */
class ServerSettingsTest
{
    /**
     * Scope name under which the environment entries are written and cleared.
     */
    private static final String GLOBAL = "__global__";
    /**
     * An entry's full name is this prefix, a server id and a property, for example
     * gadgets.config.servers.ss6bam.host.
     */
    private static final String PREFIX = "gadgets.config.servers.";

    @BeforeAll
    static void setUp() throws Exception
    {
        BundleHost.start();
    }

    @Test
    void serversComeFromTheGlobalEnvEntriesAndTheUsersPreferences() throws Exception
    {
        String user = Remote.user("ss6user");
        Remote.pref(user, "ISUrl", "http://is6.example:5555");
        Remote.pref(user, "TEUrl", "https://te6.example:8585");
        Remote.pref(user, "AgileAppsURL", "http://aa6.example:8080");
        Remote.pref(user, "AEUrl", "http://ae6.example:9090");
        Remote.pref(user, "AEUserName", "aeuser");
        Remote.pref(user, "AEPassword", "aepw");
        // Key and value pairs; ss6half has no protocol entry, and the assertions show it is left
        // out of the result.
        String[] complete = { "ss6bam.serverType", "BAM", "ss6bam.host", "bam6.example", "ss6bam.port", "7070", "ss6bam.protocol", "https",
            "ss6half.serverType", "BAM", "ss6half.host", "half6.example", "ss6half.port", "7071" };
        for (int i = 0; i < complete.length; i += 2)
        {
            WebAppRuntimeConfigManager.setEnvEntry(GLOBAL, PREFIX + complete[i], complete[i + 1]);
        }
        try
        {
            // The map is keyed by server id; the user's preferences show up as IS_Default,
            // TE_Default, AA_Default and AE_Default.
            Map<String, HostConfig> servers = new GlobalEnvEntriesProvider().getEnvironmentEntries(user).getAdditionalProperties();
            assertEquals("BAM|https|bam6.example|7070", describe(servers.get("ss6bam")));
            assertFalse(servers.containsKey("ss6half"));
            assertEquals("IS|http|is6.example|5555", describe(servers.get("IS_Default")));
            assertEquals("TE|https|te6.example|8585", describe(servers.get("TE_Default")));
            assertEquals("AA|http|aa6.example|8080", describe(servers.get("AA_Default")));
            HostConfig ae = servers.get("AE_Default");
            assertEquals("AE|http|ae6.example|9090", describe(ae));
            assertEquals("aeuser", ae.getUserName());
            // The AE password is stored encrypted, and CipherUtil.decrypt gives back the
            // preference value.
            assertEquals("aepw", CipherUtil.decrypt(ae.getPassword()));
        }
        finally
        {
            for (int i = 0; i < complete.length; i += 2)
            {
                // Each entry is set back to null so that the next test sees no ss6 servers.
                WebAppRuntimeConfigManager.setEnvEntry(GLOBAL, PREFIX + complete[i], null);
            }
        }
    }

    @Test
    void serverUrlWithoutAPortGivesAnEmptyEntry() throws Exception
    {
        String user = Remote.user("ss6noport");
        // With no port in the URL, the IS_Default entry is still present but its host and server
        // type are null.
        Remote.pref(user, "ISUrl", "http://is6.example");
        HostConfig is = new GlobalEnvEntriesProvider().getEnvironmentEntries(user).getAdditionalProperties().get("IS_Default");
        assertNull(is.getHost());
        assertNull(is.getServerType());
    }

    @Test
    void installedProductsAreReadFromTheInstallationsProductFiles(@TempDir Path installation) throws Exception
    {
        // The products folder is install/products under the installation root, while server.home
        // below points at MWS/server/default under that same root, so the provider has to reach
        // the root from server.home.
        Path products = Files.createDirectories(installation.resolve("install").resolve("products"));
        // Each product line has the form e2ei/11/CODE_VERSION/Name, which splits into code,
        // version and name. The name= line is not a product line.
        Files.write(products.resolve("MWS.properties"), Arrays.asList("name=mws", "product=e2ei/11/MWS_10.15.0.0000/My webMethods Server"),
            StandardCharsets.UTF_8);
        // IS.properties repeats the MWS line; because found is a Set, the check does not show
        // whether the returned list repeats it too.
        Files.write(products.resolve("IS.properties"), Arrays.asList("product=e2ei/11/IS_10.15.0.0003/Integration Server",
            "product=e2ei/11/MWS_10.15.0.0000/My webMethods Server"), StandardCharsets.UTF_8);
        // A subdirectory among the product files must not become a product.
        Files.createDirectories(products.resolve("backup"));
        String serverHome = installation + File.separator + "MWS" + File.separator + "server" + File.separator + "default";
        // server.home is saved first so the finally block can restore it, or clear it when it was
        // unset.
        String before = System.getProperty("server.home");
        System.setProperty("server.home", serverHome);
        try
        {
            Set<String> found = new HashSet<String>();
            for (Product product : new ProductListProvider().getInstalledProductsList("ss6user"))
            {
                found.add(product.getCode() + "|" + product.getVersion() + "|" + product.getName());
            }
            assertEquals(new HashSet<String>(Arrays.asList("MWS|10.15.0.0000|My webMethods Server", "IS|10.15.0.0003|Integration Server")), found);
        }
        finally
        {
            if (before == null)
            {
                System.clearProperty("server.home");
            }
            else
            {
                System.setProperty("server.home", before);
            }
        }
    }

    @Test
    void taskEngineIsUpWhenItListsTheTaskEngineRuntime() throws Exception
    {
        IntegrationServer te = IntegrationServer.start();
        try
        {
            String user = Remote.user("ss6te");
            // ISUrl is empty, and the status depends on TEUrl alone: "true" while the server lists
            // TaskEngineRuntime, with TESource either MWS or IS.
            Remote.servers(user, "", te.url(), "MWS");
            assertEquals("true", new ConnectivityProvider().checkTaskEngineStatus(user));
            Remote.pref(user, "TESource", "IS");
            assertEquals("true", new ConnectivityProvider().checkTaskEngineStatus(user));
            // Without that product the status is "false", and an empty TEUrl also gives "false"
            // instead of an exception.
            te.removeProduct("TaskEngineRuntime");
            assertEquals("false", new ConnectivityProvider().checkTaskEngineStatus(user));
            Remote.pref(user, "TEUrl", "");
            assertEquals("false", new ConnectivityProvider().checkTaskEngineStatus(user));
        }
        finally
        {
            te.stop();
        }
    }

    @Test
    void unreachableTaskEngineIsReported() throws Exception
    {
        String user = Remote.user("ss6down");
        // Nothing answers at a stopped server's URL, so the check throws BCLocalizedException with
        // the reachability message.
        Remote.servers(user, "", Remote.deadUrl(), "MWS");
        BCLocalizedException e = assertThrows(BCLocalizedException.class, () -> new ConnectivityProvider().checkTaskEngineStatus(user));
        assertTrue(e.getMessage().startsWith("The task engine is not reachable: "), e.getMessage());
    }

    private static String describe(HostConfig config)
    {
        return config.getServerType() + "|" + config.getProtocol() + "|" + config.getHost() + "|" + config.getPort();
    }
}
