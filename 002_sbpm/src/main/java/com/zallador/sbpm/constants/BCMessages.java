package com.zallador.sbpm.constants;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Localized messages of the Business Console: answered from the java.util.ResourceBundle services that the
 * Activator registers (one for each value of resources.ResourceBundles), falling back to the default bundles.
 */
public final class BCMessages
{
    private static final String BASE_NAME_PREFIX = "com.zallador.sbpm.resources.";
    private static final String[] DEFAULT_BUNDLES = { "messages", "errors" };

    private static ServiceTracker<ResourceBundle, ResourceBundle> tracker;

    private BCMessages()
    {
    }

    public static synchronized void addTracker(BundleContext context)
    {
        // Any earlier tracker is closed first, so a second call replaces it instead of leaving two
        // open.
        stopTracker();
        tracker = new ServiceTracker<ResourceBundle, ResourceBundle>(context, ResourceBundle.class, null);
        tracker.open();
    }

    public static synchronized void stopTracker()
    {
        if (tracker != null)
        {
            tracker.close();
            tracker = null;
        }
    }

    /**
     * The messages for a locale ("ja_JP", "de", ...): the bundle of that locale, else of its language,
     * then the default bundles; null when no bundle is registered.
     */
    public static synchronized ResourceBundle getbundle(String locale)
    {
        // getServices gives null when nothing is tracked. Null and empty both return null, and
        // callers then fall back to the key.
        ResourceBundle[] tracked = tracker == null ? null : tracker.getServices(new ResourceBundle[0]);
        if (tracked == null || tracked.length == 0)
        {
            return null;
        }
        List<ResourceBundle> chain = new ArrayList<ResourceBundle>();
        // "ja-JP" and "ja_JP" give the same name. The chain then tries messages_ja_JP, then
        // messages_ja, then messages and errors.
        String name = locale == null ? "" : locale.trim().replace('-', '_');
        if (name.length() > 0)
        {
            addBundle(chain, tracked, "messages_" + name);
            // The index must be above 0, so a name with a leading underscore adds no language
            // bundle.
            if (name.indexOf('_') > 0)
            {
                addBundle(chain, tracked, "messages_" + name.substring(0, name.indexOf('_')));
            }
        }
        for (String defaultBundle : DEFAULT_BUNDLES)
        {
            addBundle(chain, tracked, defaultBundle);
        }
        // The chain may be empty when no registered name matches. Every lookup then misses.
        return new ChainedBundle(chain);
    }

    /**
     * The message for a key in a locale, formatted with its parameters; the key itself when there is no such message.
     */
    public static String getLocalizedString(String key, String locale, String[] params)
    {
        ResourceBundle bundle = getbundle(locale);
        if (bundle == null)
        {
            return key;
        }
        try
        {
            // Single quotes in a message are MessageFormat quotes and must be doubled. With null
            // params, placeholders such as {0} stay in the text.
            return MessageFormat.format(bundle.getString(key), (Object[]) params);
        }
        catch (MissingResourceException e)
        {
            // An unknown key gives the key itself, e.g. "SBPAPIX9999".
            return key;
        }
    }

    private static void addBundle(List<ResourceBundle> chain, ResourceBundle[] tracked, String name)
    {
        for (ResourceBundle bundle : tracked)
        {
            // The match is on the full base name, ignoring case, e.g.
            // com.zallador.sbpm.resources.messages_de. A bundle that matches two names is added
            // only once.
            if ((BASE_NAME_PREFIX + name).equalsIgnoreCase(bundle.getBaseBundleName()) && !chain.contains(bundle))
            {
                chain.add(bundle);
            }
        }
    }

    /** Looks a key up in each bundle in turn. */
    private static final class ChainedBundle extends ResourceBundle
    {
        private final List<ResourceBundle> chain;

        ChainedBundle(List<ResourceBundle> chain)
        {
            this.chain = chain;
        }

        @Override
        protected Object handleGetObject(String key)
        {
            for (ResourceBundle bundle : chain)
            {
                // The first bundle holding the key wins, so locale beats language and language
                // beats the defaults. A miss returns null, and getString turns that into
                // MissingResourceException.
                if (bundle.containsKey(key))
                {
                    return bundle.getObject(key);
                }
            }
            return null;
        }

        @Override
        public Enumeration<String> getKeys()
        {
            // Keys keep their first-seen order, and a key in several bundles appears once.
            Set<String> keys = new LinkedHashSet<String>();
            for (ResourceBundle bundle : chain)
            {
                keys.addAll(bundle.keySet());
            }
            return Collections.enumeration(keys);
        }
    }
}
