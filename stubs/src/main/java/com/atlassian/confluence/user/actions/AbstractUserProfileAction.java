// Stand-in for Atlassian's com.atlassian.confluence.user.actions.AbstractUserProfileAction.
package com.atlassian.confluence.user.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;

public abstract class AbstractUserProfileAction extends ConfluenceActionSupport {
}
