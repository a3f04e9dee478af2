package com.zallador.sbpm;

import com.zallador.sbpm.example.Start;

import org.apache.felix.framework.Felix;

/** Brings the bundle up once for all tests, the way the start does: Felix, then the Activator. */
public final class BundleHost
{
    private static Felix framework;

    private BundleHost()
    {
    }

    public static synchronized void start() throws Exception
    {
        if (framework == null)
        {
            framework = Start.launch();
            new Activator().start(framework.getBundleContext());
        }
    }
}
