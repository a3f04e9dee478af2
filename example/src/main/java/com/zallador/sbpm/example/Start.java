package com.zallador.sbpm.example;

import com.zallador.sbpm.Activator;
import com.zallador.sbpm.exceptions.BCLocalizedException;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.osgi.framework.Constants;

/**
 * The start: does the host's part and no more. Launches an embedded Apache Felix framework, installs and starts the
 * bundle, whose Activator the framework starts with the bundle's own BundleContext, prints the localized message of a
 * code, then stops.
 *
 * Arguments: a message code and a locale, e.g. SBPAPII0003 en
 */
public final class Start
{
    private Start()
    {
    }

    public static void main(String[] args) throws Exception
    {
        String code = args.length > 0 ? args[0] : "SBPAPII0003";
        String locale = args.length > 1 ? args[1] : "";

        Felix framework = launch();
        try
        {
            System.out.println(code + " (" + locale + "): " + new BCLocalizedException(code, locale).getMessage());
        }
        finally
        {
            framework.stop();
            framework.waitForStop(10000);
        }
    }

    /**
     * An embedded Felix framework, started, with its storage in a new temporary folder, and the bundle installed and
     * started: the jar or classes folder that holds the Activator. Bundles load their classes from the class path
     * that loaded the framework, so the bundle's classes are the ones the callers use.
     */
    public static Felix launch() throws Exception
    {
        Map<String, Object> config = new HashMap<String, Object>();
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("sbpm-felix").toString());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        config.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_FRAMEWORK);
        config.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
        Felix framework = new Felix(config);
        framework.init();
        framework.start();
        framework.getBundleContext()
            .installBundle("reference:" + Activator.class.getProtectionDomain().getCodeSource().getLocation()).start();
        return framework;
    }
}
