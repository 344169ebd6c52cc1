package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the ThinDownloadManager library (not served): downloads each added request over
 * HTTP into its destination file on a pool of three threads, and reports progress, completion or
 * failure to the request's listener on the main thread. A cancelled request reports failure with
 * ERROR_DOWNLOAD_CANCELLED, as the library does.
 */
public class ThinDownloadManager {

    public static final int ERROR_DOWNLOAD_CANCELLED = 1008;
    public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    public static final int ERROR_HTTP_DATA_ERROR = 1004;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, DownloadRequest> running = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    public ThinDownloadManager() {
    }

    public int add(final DownloadRequest request) {
        final int id = nextId.getAndIncrement();
        request.setDownloadId(id);
        running.put(id, request);
        executor.execute(() -> download(request));
        return id;
    }

    public void cancelAll() {
        for (DownloadRequest request : running.values()) {
            request.cancel();
        }
    }

    public void release() {
        cancelAll();
        executor.shutdown();
    }

    private void download(DownloadRequest request) {
        if (request.isCancelled()) {
            fail(request, ERROR_DOWNLOAD_CANCELLED, "Download cancelled");
            return;
        }
        File destination = new File(request.getDestinationURI().getPath());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            int code = connection.getResponseCode();
            // Every status except 200 fails at once with ERROR_UNHANDLED_HTTP_CODE. The library
            // reads the Location header of a redirect status and requests that address before it
            // gives up with this code.
            if (code != HttpURLConnection.HTTP_OK) {
                fail(request, ERROR_UNHANDLED_HTTP_CODE, "Unhandled HTTP response: " + code);
                return;
            }
            long total = connection.getContentLengthLong();
            File parent = destination.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (request.isCancelled()) {
                        destination.delete();
                        fail(request, ERROR_DOWNLOAD_CANCELLED, "Download cancelled");
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    final long doneNow = done;
                    final int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    if (request.getStatusListenerV1() != null)
                        mainHandler.post(() -> request.getStatusListenerV1().onProgress(request, total, doneNow, percent));
                }
            }
            running.remove(request.getDownloadId());
            if (request.getStatusListenerV1() != null)
                mainHandler.post(() -> request.getStatusListenerV1().onDownloadComplete(request));
        } catch (IOException e) {
            // Every IOException, including a timeout, ends the download at once with
            // ERROR_HTTP_DATA_ERROR. The library retries timeouts under its retry policy, and only
            // then fails with a timeout code of its own.
            destination.delete();
            fail(request, ERROR_HTTP_DATA_ERROR, String.valueOf(e));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void fail(DownloadRequest request, int code, String message) {
        running.remove(request.getDownloadId());
        if (request.getStatusListenerV1() != null)
            mainHandler.post(() -> request.getStatusListenerV1().onDownloadFailed(request, code, message));
    }
}
