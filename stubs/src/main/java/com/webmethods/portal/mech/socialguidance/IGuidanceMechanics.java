// Stand-in for My webMethods Server's guidance mechanics (com.webmethods.portal.mech.socialguidance.IGuidanceMechanics).
package com.webmethods.portal.mech.socialguidance;

import com.webmethods.portal.service.socialguidance.Guidance;
import com.webmethods.portal.service.socialkeyword.Keyword;
import com.webmethods.portal.system.IURI;

import java.util.List;

public interface IGuidanceMechanics
{
    List<Guidance> getTaskExpertList(List<Integer> keywordIDs, String endorsementType, int startIndex, int endIndex);

    int getTaskExpertsCount(List<Integer> keywordIDs, String endorsementType);

    List<Keyword> listTagsByApp(IURI app);
}
