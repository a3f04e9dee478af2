// Stand-in for My webMethods Server's endorsement mechanics over the in-memory KeywordStore.
package com.webmethods.portal.mech.socialendorsement.impl;

import com.webmethods.portal.mech.IMechanics;
import com.webmethods.portal.mech.socialendorsement.IEndorsementMechanics;
import com.webmethods.portal.mech.socialkeyword.impl.KeywordStore;

import java.util.List;

public class EndorsementMechanics implements IEndorsementMechanics, IMechanics
{
    /** Endorses the user for the keywords with rating 1; users by name or principal URI text. */
    public void endorseUser(String user, List<Integer> keywordIDs, String endorser)
    {
        KeywordStore.getInstance().endorse(user, endorser, 1.0, keywordIDs);
    }

    public void endorseUser(String user, String endorser, double rating, List<Integer> keywordIDs)
    {
        KeywordStore.getInstance().endorse(user, endorser, rating, keywordIDs);
    }
}
