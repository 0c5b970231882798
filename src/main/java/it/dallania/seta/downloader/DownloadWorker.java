/*
 * Downloads a single URL on a background thread with OkHttp, saves the bytes to the given path and
 * reports the outcome to the parent downloader through success or failure. Before the download
 * starts, it writes an empty file to check that storage is writable, and it cancels itself and
 * reports failure if that write fails. The body is read in chunks, bounded by the declared length
 * or read to the end of the stream when the length is unknown. onPostExecute saves the bytes and
 * reports the result. onCancelled reports a cancellation only when no failure was recorded
 * earlier.
 */
package it.dallania.seta.downloader;

import android.os.AsyncTask;

import it.dallania.seta.helpers.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadWorker extends AsyncTask<Void,Float,byte[]> {

    private FileHelper fh = new FileHelper();
    private String localUrl;
    private String localPath;
    private AbstractDownloader localDownloader;
    /**
     * Set by the storage check or by an I/O error. Once it is non-null, onPostExecute reports
     * failure and onCancelled stays silent.
     */
    private Exception lastException=null;

    public DownloadWorker(String url, String path, AbstractDownloader parent) {
        super();
        this.localDownloader = parent;
        this.localUrl = url;
        this.localPath = path;
    }

    public void start() {
        // An AsyncTask can only be executed once, so running the same worker again means making a
        // new one.
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        // Pre-creating empty file to avoid after failure if there's no storage
        if (!fh.saveRaw(localPath,new byte[0])) {
            // Reported as a failure straight away, without waiting for any download result, and
            // not again by onCancelled.
            lastException = new IOException("Unable to write to file");
            cancel(true);
            localDownloader.failure(localUrl, lastException);
        }
    }

    @Override
    protected byte[] doInBackground(Void... voids) {
        byte[] ilBuf = null;

            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder().url(localUrl).get().build();
            Call c = client.newCall(request);
            try ( Response response = c.execute(); ) {

                // Returns null without setting lastException, so onPostExecute hands null to
                // saveRaw and reports whichever result that gives.
                if (!response.isSuccessful())
                    return null;

                // contentLength is -1 when the server declares no length.
                long resLen = response.body().contentLength();
                if (resLen > Integer.MAX_VALUE)
                    throw new IOException("Response too large");
                try ( InputStream is = response.body().byteStream(); ) {
                    // The initial capacity is the declared length capped at 8192. For example, 500
                    // gives 500 and 20000 gives 8192, while an unknown length or 0 gives 8192.
                    ByteArrayOutputStream out = new ByteArrayOutputStream(
                            resLen > 0 ? (int) Math.min(resLen, 8192) : 8192);
                    byte[] chunk = new byte[1000];
                    long remaining = resLen;
                    // For a known length of 2500, the reads ask for at most 1000, 1000 and then
                    // 500 bytes. A length of 0 skips the loop and yields an empty array. An
                    // unknown length reads until the stream ends.
                    while (resLen < 0 || remaining > 0) {
                        int toRead = resLen < 0 ? chunk.length : (int) Math.min(chunk.length, remaining);
                        int bread = is.read(chunk, 0, toRead);
                        if (bread < 0) break;
                        out.write(chunk, 0, bread);
                        remaining -= bread;
                    }
                    ilBuf = out.toByteArray();
                }

            } catch (IOException e) {
                lastException = e;
                // A null result with the exception recorded makes onPostExecute report failure.
                ilBuf = null;
            }

        return ilBuf;
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        if (lastException != null) {
            localDownloader.failure(localUrl, lastException);
            return;
        }
        // The bytes are written over the empty file created in onPreExecute. success is reported
        // only after that write succeeds.
        if (!fh.saveRaw(localPath,bytes))
            localDownloader.failure(localUrl,new IOException("Unable to write to file"));
        else
            localDownloader.success(localUrl);
    }

    @Override
    protected void onCancelled() {
        if (lastException == null) localDownloader.failure(localUrl,new Exception("Canceled"));
    }
}
