// Stand-in for My webMethods Server's keywords of an application item
// (com.webmethods.portal.mech.socialbpm.app.IAppEndorsementMechanics).
package com.webmethods.portal.mech.socialbpm.app;

import com.webmethods.portal.system.IURI;

import java.util.List;

public interface IAppEndorsementMechanics
{
    void addKeywordToApp(List<String> keywordNames, IURI app);

    void deleteKeywordFromApp(IURI app, List<String> keywordNames);
}
