package com.zallador.sbpm.model.collection;

import com.zallador.sbpm.model.UserPreferenceInput;

/**
 * The Class UserPreferenceInputs.
 */
public class UserPreferenceInputs {

    /** The user preference input. */
    private UserPreferenceInput[] userPreferenceInput;

    /**
     * Gets the user preference input.
     *
     * @return the user preference input
     */
    public UserPreferenceInput[] getUserPreferenceInput() {
        return userPreferenceInput;
    }

    /**
     * Sets the user preference input.
     *
     * @param userPref
     *            the new user preference input
     */
    public void setUserPreferenceInput(UserPreferenceInput[] userPref) {
        this.userPreferenceInput = userPref;
    }

}
