/*
 * Starts and stops the OSGi bundle. On start it keeps the bundle context in a static field, starts
 * the BCMessages tracker, and registers one ResourceBundle service for each ResourceBundles
 * constant under the java.util.ResourceBundle interface name. On stop it stops the tracker.
 */
package com.zallador.sbpm;

import com.zallador.sbpm.constants.BCMessages;
import com.zallador.sbpm.resources.ResourceBundles;

import java.util.ResourceBundle;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator implements BundleActivator
{

    public static final String RESOURCE_BUNDLE_NAME = "java.util.ResourceBundle";
    public static final String RESOURCE_TYPE_NAME = "com.zallador.sbpm.resources";
    static BundleContext context;

    /**
     * Returns null until start has stored the context.
     */
    public static BundleContext getContext() {
        return context;
    }


    private static void setContext(BundleContext context) {
        Activator.context = context;
    }

    public void start(BundleContext context) {
        setContext(context);

        BCMessages.addTracker(context);

        // register resource bundles
        try {
            // Each constant is loaded inside its own try, so a bundle that fails to load is
            // skipped and the remaining bundles still register.
            for(ResourceBundles res : ResourceBundles.values())
                try {
                    // The base name is the resources package followed by a dot and the constant's
                    // bundle name, loaded for that constant's locale.
                    ResourceBundle b = ResourceBundle.getBundle(RESOURCE_TYPE_NAME + "." + res.getBundleName(), res.getLocale());
                    getContext().registerService(RESOURCE_BUNDLE_NAME, b, null);
                }
                catch(Exception ee) {

                }

        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void stop(BundleContext context) throws Exception {
        BCMessages.stopTracker();
    }
}
