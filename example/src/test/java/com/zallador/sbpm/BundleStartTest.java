/*
 * Checks, against the bundle started once through BundleHost, how message codes become texts
 * through BCLocalizedException, SbpmException and BCMessages. A known code gives its English text,
 * even for locales "de" and "ja_JP", and an unknown code gives the code itself. Parameters are
 * filled into the text, and a given status is kept. While the bundle is stopped, every call gives
 * the bare code.
 */
package com.zallador.sbpm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.sbpm.constants.BCMessages;
import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/** Job 1: the bundle starts, registers its message bundles and gives localized error texts. */
class BundleStartTest
{
    @BeforeAll
    static void start() throws Exception
    {
        // The framework is held in a static field, so every test class that calls this shares one
        // running bundle.
        BundleHost.start();
    }

    @Test
    void knownCodeGivesItsEnglishTextAndUnknownCodeGivesTheCode()
    {
        assertEquals("The task could not be found.", new BCLocalizedException("SBPAPII0003", "en").getMessage());
        assertEquals("SBPAPIX9999", new BCLocalizedException("SBPAPIX9999", "en").getMessage());
        assertEquals("The task could not be found.", new SbpmException("SBPAPII0003").getMessage());
    }

    @Test
    void localeWithoutBundleFallsBackToTheDefaultMessagesAndErrors()
    {
        assertEquals("The task is not delegated from this user.", new BCLocalizedException("SBPAPIE0017", "ja_JP").getMessage());
    }

    @Test
    void parametersAreFormattedIntoTheText()
    {
        // Both parameters are filled in order: "7" and "[bob]" give "Task 7 was delegated to
        // [bob]."
        assertEquals("Task 7 was delegated to [bob].", BCMessages.getLocalizedString("SBPAPII0042", "de", new String[] { "7", "[bob]" }));
        assertEquals("Write access is denied: Sales.",
            new BCLocalizedException("SBPAPIE0014", "en", new String[] { "Sales" }).getMessage());
    }

    @Test
    void unknownCodeKeepsTheGivenStatusAndParametersGiveTheCode()
    {
        assertEquals(404, new BCLocalizedException("SBPAPIX9999", "en", 404).getStatus());
        // Passing parameters with an unknown code still gives the bare code.
        assertEquals("SBPAPIX9999", new BCLocalizedException("SBPAPIX9999", "en", new String[] { "Sales" }).getMessage());
        assertEquals(404, new BCLocalizedException("SBPAPIX9999", "en", new String[] { "Sales" }, 404).getStatus());
    }

    @Test
    void whileTheBundleIsStoppedTheCodeIsGiven() throws Exception
    {
        Bundle bundle = Activator.getContext().getBundle();
        bundle.stop();
        try
        {
            assertEquals("SBPAPII0042", BCMessages.getLocalizedString("SBPAPII0042", "de", new String[] { "7", "[bob]" }));
            assertEquals("SBPAPII0003", new BCLocalizedException("SBPAPII0003", "en").getMessage());
            assertEquals("SBPAPIE0014", new BCLocalizedException("SBPAPIE0014", "en", new String[] { "Sales" }).getMessage());
        }
        finally
        {
            // Restarting in finally keeps the shared bundle running for the tests that follow,
            // whichever order they run in.
            bundle.start();
        }
        // After the restart the known code gives its text again.
        assertEquals("The task could not be found.", new BCLocalizedException("SBPAPII0003", "en").getMessage());
    }
}
