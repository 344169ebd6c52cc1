package com.thin.downloadmanager;

import android.net.Uri;

/**
 * Stand-in for the ThinDownloadManager library (not served): one download, from a URL to a file
 * URI, with the listener told of its outcome.
 */
public class DownloadRequest {
    private final Uri uri;
    private Uri destinationURI;
    private DownloadStatusListenerV1 statusListener;
    private int downloadId;
    volatile boolean cancelled;

    public DownloadRequest(Uri uri) {
        if (uri == null) throw new NullPointerException("uri");
        String scheme = uri.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
        }
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destinationURI) {
        this.destinationURI = destinationURI;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 statusListener) {
        this.statusListener = statusListener;
        return this;
    }

    public Uri getUri() { return uri; }
    public Uri getDestinationURI() { return destinationURI; }
    public DownloadStatusListenerV1 getStatusListenerV1() { return statusListener; }
    public int getDownloadId() { return downloadId; }

    void setDownloadId(int downloadId) { this.downloadId = downloadId; }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
