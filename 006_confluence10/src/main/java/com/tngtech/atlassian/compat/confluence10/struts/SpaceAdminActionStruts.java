package com.tngtech.atlassian.compat.confluence10.struts;

import com.atlassian.confluence.spaces.actions.SpaceAdminAction;
import com.atlassian.struts.httpmethod.HttpMethod;
import com.atlassian.struts.httpmethod.PermittedMethods;

/**
 * Space administration Struts action that accepts only GET and always returns the success result,
 * adding nothing else to SpaceAdminAction.
 */
public class SpaceAdminActionStruts extends SpaceAdminAction {

    @PermittedMethods({HttpMethod.GET})
    public String execute() {
        return "success";
    }

}
