/*
 * Struts action for a user profile page. It accepts only GET, always returns the success result,
 * and gives the view the signed-in user's full name.
 */
package com.tngtech.atlassian.compat.confluence10.struts;

import com.atlassian.confluence.user.actions.AbstractUserProfileAction;
import com.atlassian.struts.httpmethod.HttpMethod;
import com.atlassian.struts.httpmethod.PermittedMethods;

public class ProfileActionStruts extends AbstractUserProfileAction {

    @PermittedMethods({HttpMethod.GET})
    public String execute() {
        return "success";
    }

    public String getAuthenticatedUserFullName() {
        return getAuthenticatedUser().getFullName();
    }

}
