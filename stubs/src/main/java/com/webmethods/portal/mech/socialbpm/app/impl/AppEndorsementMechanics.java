// Stand-in for My webMethods Server's keywords of application items (tasks) over the in-memory KeywordStore.
package com.webmethods.portal.mech.socialbpm.app.impl;

import com.webmethods.portal.mech.IMechanics;
import com.webmethods.portal.mech.socialbpm.app.IAppEndorsementMechanics;
import com.webmethods.portal.mech.socialkeyword.impl.KeywordStore;
import com.webmethods.portal.system.IURI;

import java.util.List;

public class AppEndorsementMechanics implements IAppEndorsementMechanics, IMechanics
{
    /** Tags the item with the keywords (type "tag"), making new keywords as needed. */
    public void addKeywordToApp(List<String> keywordNames, IURI app)
    {
        KeywordStore.getInstance().tag(app, keywordNames);
    }

    public void deleteKeywordFromApp(IURI app, List<String> keywordNames)
    {
        KeywordStore.getInstance().untag(app, keywordNames);
    }
}
