// Stand-in for Atlassian's com.atlassian.confluence.util.longrunning.LongRunningTaskId.
package com.atlassian.confluence.util.longrunning;

import java.util.UUID;

public final class LongRunningTaskId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return id;
    }
}
