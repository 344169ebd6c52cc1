package com.zenrafen;

import android.os.AsyncTask;
import android.util.Log;

import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;

class DownloadStatusListener
implements DownloadStatusListenerV1
{
    final UploadFragment uploadFragment;

    DownloadStatusListener(UploadFragment paramUploadFragment)
    {
        uploadFragment = paramUploadFragment;
    }

    public void onDownloadComplete(DownloadRequest paramDownloadRequest)
    {
        uploadFragment.newpath.add(paramDownloadRequest.getDestinationURI().getPath());
        // The index passed is the position of the path just added, so after three completions it
        // is 2. The serial executor runs the conversions one at a time, in completion order.
        uploadFragment.new convertAllImagesToBitmapFxn(uploadFragment.newpath.size() - 1, (String)uploadFragment.newpath.get(-1 + uploadFragment.newpath.size()))
        .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
    }

    public void onDownloadFailed(DownloadRequest paramDownloadRequest, int paramInt, String paramString)
    {
        // The flag makes the cancel-all run once, even when several queued downloads report
        // failure.
        if (!uploadFragment.isfailed)
        {
            uploadFragment.thinDownloadManager.cancelAll();
            Log.e("failed", "failed");
            uploadFragment.isfailed = true;
        }
    }

    public void onProgress(DownloadRequest paramDownloadRequest, long paramLong1, long paramLong2, int paramInt)
    {
    }
}
