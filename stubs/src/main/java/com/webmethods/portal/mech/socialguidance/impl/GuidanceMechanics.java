// Stand-in for My webMethods Server's guidance mechanics: experts for keywords and tags of items, over the
// in-memory KeywordStore. The only endorsement type is "ALL".
package com.webmethods.portal.mech.socialguidance.impl;

import com.webmethods.portal.mech.IMechanics;
import com.webmethods.portal.mech.socialguidance.IGuidanceMechanics;
import com.webmethods.portal.mech.socialkeyword.impl.KeywordStore;
import com.webmethods.portal.service.socialguidance.Guidance;
import com.webmethods.portal.service.socialkeyword.Keyword;
import com.webmethods.portal.system.IURI;

import java.util.ArrayList;
import java.util.List;

public class GuidanceMechanics implements IGuidanceMechanics, IMechanics
{
    /** Experts ranked by endorsements, from startIndex (0-based) to endIndex (exclusive; 0 or less = to the end). */
    public List<Guidance> getTaskExpertList(List<Integer> keywordIDs, String endorsementType, int startIndex,
        int endIndex)
    {
        List<Guidance> experts = KeywordStore.getInstance().experts(keywordIDs);
        int from = Math.min(Math.max(startIndex, 0), experts.size());
        int to = endIndex <= 0 ? experts.size() : Math.max(from, Math.min(endIndex, experts.size()));
        return new ArrayList<Guidance>(experts.subList(from, to));
    }

    public int getTaskExpertsCount(List<Integer> keywordIDs, String endorsementType)
    {
        return KeywordStore.getInstance().experts(keywordIDs).size();
    }

    public List<Keyword> listTagsByApp(IURI app)
    {
        return KeywordStore.getInstance().tags(app);
    }
}
