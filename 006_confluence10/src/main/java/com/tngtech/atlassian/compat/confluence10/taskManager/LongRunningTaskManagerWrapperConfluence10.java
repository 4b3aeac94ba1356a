/*
 * Injectable pass-through to Confluence's LongRunningTaskManager. Starting a task for a user
 * yields a LongRunningTaskId, and passing that id with the user later fetches the task.
 */
package com.tngtech.atlassian.compat.confluence10.taskManager;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.longrunning.LongRunningTaskId;
import com.atlassian.confluence.util.longrunning.LongRunningTaskManager;
import com.atlassian.core.task.longrunning.LongRunningTask;

import jakarta.inject.Inject;

public class LongRunningTaskManagerWrapperConfluence10  {

    private final LongRunningTaskManager runningTaskManager;

    @Inject
    public LongRunningTaskManagerWrapperConfluence10(LongRunningTaskManager runningTaskManager) {
        this.runningTaskManager = runningTaskManager;
    }

    public LongRunningTaskId startLongRunningTask(ConfluenceUser user, LongRunningTask task) {
        // The returned id is what getLongRunningTask needs, so callers must keep it to look the
        // task up again.
        return runningTaskManager.startLongRunningTask(user, task);
    }

    public LongRunningTask getLongRunningTask(ConfluenceUser user, LongRunningTaskId taskId) {
        // Delegates with both the user and the id, and returns whatever task the manager gives
        // back.
        return runningTaskManager.getLongRunningTask(user, taskId);
    }

}
