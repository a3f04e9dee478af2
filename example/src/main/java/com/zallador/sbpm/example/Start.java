package com.zallador.sbpm.example;

import com.zallador.sbpm.Activator;
import com.zallador.sbpm.exceptions.BCLocalizedException;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.osgi.framework.Constants;

/**
 * The start: does the host's part and no more. Launches an embedded Apache Felix framework, starts the bundle's
 * Activator with the framework's BundleContext, prints the localized message of a code, then stops.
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
        Activator activator = new Activator();
        activator.start(framework.getBundleContext());
        try
        {
            System.out.println(code + " (" + locale + "): " + new BCLocalizedException(code, locale).getMessage());
        }
        finally
        {
            activator.stop(framework.getBundleContext());
            framework.stop();
            framework.waitForStop(10000);
        }
    }

    /** An embedded Felix framework, started, with its storage in a new temporary folder. */
    public static Felix launch() throws Exception
    {
        Map<String, Object> config = new HashMap<String, Object>();
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("sbpm-felix").toString());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        Felix framework = new Felix(config);
        framework.init();
        framework.start();
        return framework;
    }
}
