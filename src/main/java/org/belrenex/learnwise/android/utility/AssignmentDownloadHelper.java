package org.belrenex.learnwise.android.utility;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import org.belrenex.learnwise.android.models.DownloadSingleFileModel;

/**
 * Hands an assignment file's URL, as answered by the server, to DownloadManager.
 */
public class AssignmentDownloadHelper {

    /**
     * Queues the download into the public Downloads folder, named after the URL's last path
     * segment, and returns DownloadManager's id for it.
     */
    public static long enqueueDownload(DownloadSingleFileModel model, Context context) {
        Uri downloadUri = Uri.parse(model.getmUrl());
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDescription(downloadUri.getLastPathSegment());
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadUri.getLastPathSegment());
        return downloadManager.enqueue(request);
    }
}
