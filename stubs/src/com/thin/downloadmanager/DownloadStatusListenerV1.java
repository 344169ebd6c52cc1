package com.thin.downloadmanager;

/**
 * Stand-in for the ThinDownloadManager library (not served): a download's outcome, delivered on
 * the main thread.
 */
public interface DownloadStatusListenerV1 {
    void onDownloadComplete(DownloadRequest downloadRequest);

    void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage);

    void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress);
}
