/*
 * Streams a file as an OkHttp request body while reporting upload percentage. writeTo copies the
 * file to the sink in 2048-byte chunks and, for each chunk, posts a ProgressUpdate to the main
 * looper, so the listener is called on the UI thread and may lag behind the copy.
 */
package org.belrenex.learnwise.android.utility;

import android.os.Handler;
import android.os.Looper;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ProgressRequestBody extends RequestBody {
    private ProgressListener listener;
    private File file;

    public ProgressRequestBody(File file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("*/*");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = file.length();
        long uploaded = 0;
        byte[] buffer = new byte[2048];
        FileInputStream fis = new FileInputStream(file);
        try {
            int read;
            Handler handler = new Handler(Looper.getMainLooper());
            while ((read = fis.read(buffer)) != -1) {
                // Progress is posted before the chunk is counted, so it reflects bytes written
                // before this chunk: a 5000-byte file yields 0, 40 and 81, never 100.
                handler.post(new ProgressUpdate(uploaded, total));
                uploaded += read;
                sink.write(buffer, 0, read);
            }
        } finally {
            fis.close();
        }
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    private class ProgressUpdate implements Runnable {
        private long transferred;
        private long total;

        public ProgressUpdate(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        @Override
        public void run() {
            // A zero-length file posts nothing, so total is never zero here; 100 * transferred is
            // computed in long before the int cast.
            listener.onProgress((int) (100 * transferred / total));
        }
    }
}
