// Stand-in for Atlassian's com.atlassian.confluence.util.longrunning.LongRunningTaskManager: runs
// each task on its own thread and keeps it for the user who started it.
package com.atlassian.confluence.util.longrunning;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.core.task.longrunning.LongRunningTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LongRunningTaskManager {
    private final Map<LongRunningTaskId, Map.Entry<String, LongRunningTask>> tasks = new ConcurrentHashMap<>();

    public LongRunningTaskId startLongRunningTask(ConfluenceUser user, LongRunningTask task) {
        LongRunningTaskId id = new LongRunningTaskId();
        tasks.put(id, Map.entry(user == null ? "" : user.getName(), task));
        Thread thread = new Thread(task, "long-running-task-" + id);
        thread.setDaemon(true);
        thread.start();
        return id;
    }

    public LongRunningTask getLongRunningTask(ConfluenceUser user, LongRunningTaskId taskId) {
        Map.Entry<String, LongRunningTask> entry = tasks.get(taskId);
        if (entry == null || !entry.getKey().equals(user == null ? "" : user.getName())) {
            return null;
        }
        return entry.getValue();
    }
}
