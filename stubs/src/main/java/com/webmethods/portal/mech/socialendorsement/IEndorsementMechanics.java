// Stand-in for My webMethods Server's endorsement mechanics
// (com.webmethods.portal.mech.socialendorsement.IEndorsementMechanics).
package com.webmethods.portal.mech.socialendorsement;

import java.util.List;

public interface IEndorsementMechanics
{
    void endorseUser(String user, List<Integer> keywordIDs, String endorser);

    void endorseUser(String user, String endorser, double rating, List<Integer> keywordIDs);
}
