/*
 * Downloads one file per queued intent in the background, saves it in the public Downloads folder,
 * and reports progress through a notification and a local broadcast. onHandleIntent makes sure the
 * notification channel exists and posts the first notification under id 0. It then reads the url
 * and fileName extras and calls startDownload, which fetches the body synchronously with Retrofit
 * and hands it to saveResponseToFile to stream to disk. notificationManager, notificationBuilder
 * and fileName are set in onHandleIntent and read by the later helpers, so those helpers need
 * onHandleIntent to have run first. Every status update reuses id 0 and replaces the previous
 * notification.
 */
package org.belrenex.learnwise.android;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import okhttp3.ResponseBody;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.belrenex.learnwise.android.client.APIInterface;
import org.belrenex.learnwise.android.models.Download;
import org.belrenex_foundation.learnwise.android.R;

import retrofit2.Call;
import retrofit2.Retrofit;

public class DownloadService extends IntentService {

  private NotificationManager notificationManager;
  private NotificationCompat.Builder notificationBuilder;
  /**
   * The reported body length in whole megabytes, recomputed inside the copy loop and read by
   * publishProgress for the notification text.
   */
  private int totalFileSizeMb;
  String fileName;
  String url;

  public DownloadService() {
    super("Download Service");
  }

  @Override protected void onHandleIntent(Intent intent) {
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    String notificationChannelId = "Download Notification";

    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The channel is looked up first, so it is only created on the first download and later runs
      // reuse it by its id.
      NotificationChannel notificationChannel = notificationManager.getNotificationChannel(notificationChannelId);
      if (notificationChannel == null) {
        notificationChannel = new NotificationChannel(notificationChannelId, getString(R.string.channel_name),
            NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription(getString(R.string.download_description));
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        notificationManager.createNotificationChannel(notificationChannel);
      }
    }

    notificationBuilder = new NotificationCompat.Builder(this, notificationChannelId).setSmallIcon(R.drawable.download_copy)
      .setContentTitle(getString(R.string.channel_name))
      .setContentText(getString(R.string.download_description))
      .setOngoing(false)
      .setAutoCancel(true);

    notificationManager.notify(0, notificationBuilder.build());

    url = intent.getStringExtra("url");
    fileName = intent.getStringExtra("fileName");
    startDownload(url);
  }

  private void startDownload(String url) {

    String baseURL = "https://api.app.example/assets/uploads/ecell/activity/";
    Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseURL);
    APIInterface apiInterface = builder.build().create(APIInterface.class);
    Call<ResponseBody> call = apiInterface.downloadFile(url);
    try {
      // This is a synchronous call. An IOException is logged, the notification shows the failure
      // and no file is written.
      ResponseBody response = call.execute().body();
      // If the server answers with an error status, body() is null, and the NullPointerException
      // from contentLength in saveResponseToFile is caught there and shown as a failed download.
      saveResponseToFile(response);
    } catch (IOException e) {
      Log.e("Exception", String.valueOf(e));
      notifyDownloadFailed();
    }
  }

  private void saveResponseToFile(ResponseBody body) {
    InputStream is = null;
    OutputStream output = null;
    try {
      byte[] dataBytes = new byte[4096];
      // contentLength is -1 when the server sends no length.
      long totalFileSizeBytes = body.contentLength();
      File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
      File outputFile = new File(downloadDir, fileName);
      // Rejects names that resolve outside the Downloads folder, such as ones containing ../.
      // Appending the separator also stops a sibling folder such as Downloads2 from passing the
      // prefix test.
      if (!outputFile.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
        throw new IOException("Invalid file name: " + fileName);
      }
      is = new BufferedInputStream(body.byteStream(), 8192);
      output = new FileOutputStream(outputFile);
      int count;
      long total = 0;
      long startTime = System.currentTimeMillis();
      int timeCount = 1;
      while ((count = is.read(dataBytes)) != -1) {
        total += count;
        // Integer truncation of bytes divided by 1048576: a 5,500,000-byte file gives 5 MB.
        totalFileSizeMb = (int) (totalFileSizeBytes / Math.pow(1024, 2));
        // Rounded to the nearest megabyte: 2,621,440 bytes is 2.5 MB and shows as 3.
        double current = Math.round(total / Math.pow(1024, 2));
        // An unknown length (-1) leaves the progress at 0 instead of a negative value.
        int progress = totalFileSizeBytes > 0 ? (int) ((total * 100) / totalFileSizeBytes) : 0;

        // A report is sent once the elapsed time passes the next whole second, and timeCount then
        // moves on by one second. A read that stalls for three seconds therefore yields one
        // report, not three.
        long currentTime = System.currentTimeMillis() - startTime;

        Download download = new Download();
        download.setTotalFileSize(totalFileSizeMb);

        // Publish progress at most once per second
        if (currentTime > 1000 * timeCount) {
          download.setCurrentFileSize((int) current);
          download.setProgress(progress);
          publishProgress(download);
          timeCount++;
        }
        // The write comes after the progress check, so a published count can include a chunk not
        // yet on disk.
        output.write(dataBytes, 0, count);
      }
      output.flush();
      // closeQuietly in the finally block closes both streams again; a second close does nothing
      // for these stream types.
      output.close();
      is.close();
      notifyDownloadComplete(outputFile);
    } catch (Exception e) {
      Log.d("exception", String.valueOf(e));
      notifyDownloadFailed();
    } finally {
      closeQuietly(is);
      closeQuietly(output);
    }
  }

  private void notifyDownloadFailed() {
    // A maximum of 0 with indeterminate set to false removes the progress bar from the
    // notification.
    notificationBuilder.setProgress(0, 0, false);
    notificationBuilder.setContentText("Download failed");
    notificationManager.notify(0, notificationBuilder.build());
  }

  private void closeQuietly(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (IOException e) {
      Log.d("exception", String.valueOf(e));
    }
  }

  private void publishProgress(Download download) {

    broadcastProgress(download);

    notificationBuilder.setProgress(100, download.getProgress(), false);
    notificationBuilder.setContentText(
      "Downloading file " + download.getCurrentFileSize() + "/" + totalFileSizeMb + " MB");
    notificationManager.notify(0, notificationBuilder.build());
  }

  private void broadcastProgress(Download download) {
    // Receivers registered for the message_progress action get a Download under the download
    // extra. LocalBroadcastManager delivers only within this app.
    Intent intent = new Intent("message_progress");

    intent.putExtra("download", download);

    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  private void notifyDownloadComplete(File outputFile) {
    // Only the progress is set, so the sizes keep their default values in this final broadcast.
    Download download = new Download();
    download.setProgress(100);

    broadcastProgress(download);

    // The authority must match a FileProvider declared as the package name plus .fileprovider,
    // otherwise getUriForFile throws IllegalArgumentException.
    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", outputFile);
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(uri, getMimeType(outputFile.getPath()));
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);//used to open the file
    notificationManager.cancel(0);
    notificationBuilder.setProgress(0, 0, false);
    notificationBuilder.setContentText("File Downloaded");
    notificationBuilder.setContentIntent(pendingIntent);
    notificationManager.notify(0, notificationBuilder.build());
  }

  private String getMimeType(String path) {
    String extension = MimeTypeMap.getFileExtensionFromUrl(path);
    if (extension != null) {
      // Returns null for an extension the map does not know, and the view intent then carries no
      // type.
      return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
    return null;
  }

  @Override public void onTaskRemoved(Intent rootIntent) {
    // When the app's task is swiped away, this clears whatever status notification the service
    // last posted under id 0.
    notificationManager.cancel(0);
  }
}
