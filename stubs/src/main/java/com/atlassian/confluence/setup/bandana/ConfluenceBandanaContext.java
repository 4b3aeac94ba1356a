// Stand-in for Atlassian's com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext.
package com.atlassian.confluence.setup.bandana;

import com.atlassian.bandana.BandanaContext;

public class ConfluenceBandanaContext implements BandanaContext {
    public static final ConfluenceBandanaContext GLOBAL_CONTEXT = new ConfluenceBandanaContext();
}
