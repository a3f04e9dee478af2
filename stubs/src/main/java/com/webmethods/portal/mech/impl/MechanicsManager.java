// Stand-in for My webMethods Server's mechanics registry: named mechanics of the parts of the stand-in,
// the directory-service factory for a directory service thing, and the thing mechanics (container, content,
// portlet, viewable, access) for any other thing.
package com.webmethods.portal.mech.impl;

import com.webmethods.portal.mech.IMechanics;
import com.webmethods.portal.mech.IMechanicsManager;
import com.webmethods.portal.mech.access.impl.AccessMechanics;
import com.webmethods.portal.mech.alias.impl.AliasMechanics;
import com.webmethods.portal.mech.dir.impl.DirSystemMechanics;
import com.webmethods.portal.mech.dir.impl.PrincipalAttributeMechanics;
import com.webmethods.portal.mech.schedule.impl.TaskScheduleMechanics;
import com.webmethods.portal.mech.socialbpm.app.impl.AppEndorsementMechanics;
import com.webmethods.portal.mech.socialbpm.chart.impl.ChartMechanics;
import com.webmethods.portal.mech.socialbpm.comments.impl.CommentsMechanics;
import com.webmethods.portal.mech.socialendorsement.impl.EndorsementMechanics;
import com.webmethods.portal.mech.socialguidance.impl.GuidanceMechanics;
import com.webmethods.portal.mech.socialkeyword.impl.KeywordMechanics;
import com.webmethods.portal.mech.task.impl.TaskMechanics;
import com.webmethods.portal.service.dir.impl.DirServiceFactory;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.system.IURI;

public class MechanicsManager implements IMechanicsManager
{
    /** The mechanics of that name, or null. */
    public Object getMechanics(String name)
    {
        switch (name == null ? "" : name)
        {
            case "taskschedule":
                return new TaskScheduleMechanics();
            case "task":
                return new TaskMechanics();
            case "socialbpmchart":
                return new ChartMechanics();
            case "principalattribute":
                return new PrincipalAttributeMechanics();
            case "directorysystem":
                return new DirSystemMechanics();
            case "socialbpmComments":
                return new CommentsMechanics();
            case "socialKeywords":
                return new KeywordMechanics();
            case "socialGuidance":
                return new GuidanceMechanics();
            case "socialEndorsement":
                return new EndorsementMechanics();
            case "socialAppEndorsement":
                return new AppEndorsementMechanics();
            case "alias":
                return new AliasMechanics();
            case "access":
                return new AccessMechanics();
            default:
                return null;
        }
    }

    public IMechanics getMechanics(String name, IThingID thingID)
    {
        return (IMechanics) getMechanics(name);
    }

    /** A directory service's factory for a directory service thing, else the thing mechanics. */
    public IMechanics getMechanics(IThingID thingID)
    {
        if (thingID != null && DirectoryStore.getInstance().directory(thingID) != null)
        {
            return new DirServiceFactory();
        }
        return new ThingMechanics();
    }

    public Object getMechanics(IURI uri)
    {
        return new ThingMechanics();
    }
}
