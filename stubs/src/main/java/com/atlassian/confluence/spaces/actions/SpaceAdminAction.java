// Stand-in for Atlassian's com.atlassian.confluence.spaces.actions.SpaceAdminAction.
package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;

public abstract class SpaceAdminAction extends ConfluenceActionSupport {
}
