// Stand-in for Atlassian's com.atlassian.bandana.BandanaContext: a marker for a settings scope.
package com.atlassian.bandana;

public interface BandanaContext {
}
