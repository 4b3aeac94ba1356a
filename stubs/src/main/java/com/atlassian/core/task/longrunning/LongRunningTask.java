// Stand-in for Atlassian's com.atlassian.core.task.longrunning.LongRunningTask: a task the host runs
// in the background.
package com.atlassian.core.task.longrunning;

public interface LongRunningTask extends Runnable {
    String getName();

    int getPercentageComplete();

    boolean isComplete();
}
