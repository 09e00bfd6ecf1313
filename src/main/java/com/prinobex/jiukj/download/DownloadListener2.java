/*
 * Callbacks a download reports through: total size, paused byte count, percent progress, finished
 * file, failure text.
 */
package com.prinobex.jiukj.download;

import java.io.File;

/**
 * 下载监听
 *
 */
public interface DownloadListener2 {
    public void onStart(int fileSize);

    public void onPause(int currentSize);

    public void onComplete(File file);

    public void onFailure(String error);

    public void onProgress(int progress);
}
