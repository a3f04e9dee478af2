// Stand-in for My webMethods Server's guidance entry (com.webmethods.portal.service.socialguidance.Guidance):
// an expert with the score of the endorsements that made them one.
package com.webmethods.portal.service.socialguidance;

public class Guidance
{
    private final String userId;
    private final String displayName;
    private final int rating;

    public Guidance(String userId, String displayName, int rating)
    {
        this.userId = userId;
        this.displayName = displayName;
        this.rating = rating;
    }

    /** The expert's principal URI text. */
    public String getUserId()
    {
        return userId;
    }

    /** The expert's user name. */
    public String getDisplayName()
    {
        return displayName;
    }

    /** The summed rating of the endorsements (an endorsement without a rating counts 1). */
    public int getRating()
    {
        return rating;
    }
}
