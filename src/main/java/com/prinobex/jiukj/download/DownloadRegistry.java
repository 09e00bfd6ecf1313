/*
 * Keeps one shared registry that starts download tasks and files them by tag, so every task under
 * a tag can be paused at once.
 */
package com.prinobex.jiukj.download;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下载列表
 *
 */
public class DownloadRegistry {
    private static DownloadRegistry instance;

    private DownloadRegistry() {
    }

    public static DownloadRegistry getInstance() {
        if (instance == null) {
            instance = new DownloadRegistry();
        }
        return instance;
    }

    private HashMap<String, ArrayList<DownloadTask>> tasksByTag = new HashMap<String, ArrayList<DownloadTask>>();

    public void register(DownloadTask task) {
        task.resumeDownload();
        if (!tasksByTag.containsKey(task.getTag())) {
            ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
            tasksByTag.put(task.getTag(), list);
        }

        tasksByTag.get(task.getTag()).add(task);
    }

    public void cancel(String tag) {
        // Null or blank tags are ignored, so tasks filed under such a tag cannot be cancelled
        // here.
        if (tag == null || "".equals(tag.trim())) return;

        if (tasksByTag.containsKey(tag)) {
            // The whole list is dropped before pausing, so cancelling the same tag again finds
            // nothing.
            ArrayList<DownloadTask> list = tasksByTag.remove(tag);
            for (DownloadTask task : list) {
                if (task.isRunning() && task.getTag().equals(tag)) {
                    task.pause();
                }
            }
        }
    }
}
