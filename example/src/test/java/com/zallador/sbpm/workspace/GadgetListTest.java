package com.zallador.sbpm.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.sbpm.Activator;
import com.zallador.sbpm.model.BCGadget.GadgetInfo;
import com.zallador.sbpm.model.BCGadget.GadgetList;
import com.zallador.sbpm.providers.impl.BCGadgetProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/** Job 20: the gadget list, by gadget names or by module ids. */
class GadgetListTest
{
    /**
     * The field is this bundle's BCGadgetProvider. The registry used in data() is a different
     * class with the same simple name, so it is written out in full there.
     */
    private final BCGadgetProvider gadgets = new BCGadgetProvider();

    @BeforeAll
    static void data()
    {
        Workspace.user("gl7_gus", "Gus", "Gadget");
        // The gl7 prefix keeps these gadgets apart from gadgets that other tests register. The
        // query with no names below returns all of them.
        com.webmethods.portal.service.bcgadget.impl.BCGadgetProvider.registerGadget("gl7Inbox", "/gl7/inbox", "gl7.inbox");
        com.webmethods.portal.service.bcgadget.impl.BCGadgetProvider.registerGadget("gl7Chart", "/gl7/chart", "gl7.chart");
    }

    @Test
    void theListHoldsTheNamedGadgetsWithTheUsersNameAndTheBundleVersion() throws Exception
    {
        // Names match without regard to case, so "GL7INBOX" finds gl7Inbox. The list is
        // comma-separated.
        GadgetList list = gadgets.getGadgetList("gl7_gus", "GL7INBOX,gl7chart");
        assertEquals("gl7Inbox=/gl7/inbox gl7Chart=/gl7/chart", text(list, false));
        assertEquals("Gus Gadget", list.getUserDisplayName());
        Bundle bundle = Activator.getContext().getBundle(); // the bundle's own, not the framework's
        assertEquals("com.zallador.sbpm", bundle.getSymbolicName());
        assertEquals(bundle.getVersion().toString(), list.getVersion());
        // Null names return every registered gadget, so only containment is checked.
        assertTrue(text(gadgets.getGadgetList("gl7_gus", null), false).contains("gl7Inbox=/gl7/inbox gl7Chart=/gl7/chart"),
            "no names: every gadget");
    }

    @Test
    void modulesPickGadgetsByTheirFirstModule() throws Exception
    {
        // Module ids also match without regard to case. An unknown module gives an empty list, not
        // an error.
        assertEquals("gl7.chart=/gl7/chart", text(gadgets.getGadgetListFromModules("GL7.CHART"), true));
        assertEquals("", text(gadgets.getGadgetListFromModules("gl7.none"), true));
    }

    /**
     * Each gadget is written as "key=url", joined by spaces. The key is the module id when modules
     * is true, else the gadget name.
     */
    private static String text(GadgetList list, boolean modules)
    {
        List<String> text = new ArrayList<String>();
        for (GadgetInfo gadget : list.getGadgets())
        {
            text.add((modules ? gadget.getModuleId() : gadget.getGadgetName()) + "=" + gadget.getUrl());
        }
        return String.join(" ", text);
    }
}
