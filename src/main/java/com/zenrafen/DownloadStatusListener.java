/*
 * Feeds an UploadFragment's download results into its shared state. Each completed download
 * appends its local path to newpath and starts a convertAllImagesToBitmapFxn task for it on the
 * serial executor. The first failure cancels all downloads and sets isfailed, so later failures
 * are ignored.
 */
package com.zenrafen;

import android.os.AsyncTask;
import android.util.Log;

import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;

class DownloadStatusListener
implements DownloadStatusListenerV1
{
    final UploadFragment uploadFragment;

    DownloadStatusListener(UploadFragment fragment)
    {
        uploadFragment = fragment;
    }

    public void onDownloadComplete(DownloadRequest downloadRequest)
    {
        uploadFragment.newpath.add(downloadRequest.getDestinationURI().getPath());
        // Size minus one is the entry just added, so the third finished download passes index 2
        // and its own path.
        uploadFragment.new convertAllImagesToBitmapFxn(uploadFragment.newpath.size() - 1, uploadFragment.newpath.get(-1 + uploadFragment.newpath.size()))
        .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
    }

    public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage)
    {
        if (!uploadFragment.isfailed)
        {
            uploadFragment.thinDownloadManager.cancelAll();
            Log.e("failed", "failed");
            uploadFragment.isfailed = true;
        }
    }

    public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress)
    {
    }
}
