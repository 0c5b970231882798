package it.dallania.seta.downloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

public class BitmapDownloader extends AbstractDownloader<Bitmap> {


    public BitmapDownloader(Context ctx) {
        super(ctx);
    }

    /**
     * Creates the bookkeeping entries that lookups rely on. The URL stays not ready until its
     * worker reports back.
     */
    void newUrl(String url) {
        readyness.put(url, false);
        errors.put(url,null);
        resources.put(url, null);
    }

    private void delUrl(String url) {
        readyness.remove(url);
        errors.remove(url);
        resources.remove(url);
        workers.remove(url);
    }

    private DownloadWorker newWorker(String url,String path,BitmapDownloader parent) {
        DownloadWorker w = new DownloadWorker(url,path,parent);
        workers.put(url,w);
        return w;
    }

    public void addUrl(String url, boolean blocking) {
        if (url == null) return;
        if (blocking && blockingUrls.contains(url)) return;
        // Duplicates are ignored only within a group. The same URL may still be added to the other
        // group.
        if (!blocking && freeUrls.contains(url)) return;
        if (blocking) blockingUrls.add(url);
        else freeUrls.add(url);
        newUrl(url);
        DownloadWorker w = newWorker(url,url2diskName(url),this);
        incrementCounter(blocking);
        w.start();
    }

    public void refreshUrl(String url) {
        DownloadWorker w = workers.get(url);
        // A task runs only once, so a started worker is replaced by a new one.
        if (w==null || w.getStatus() != AsyncTask.Status.PENDING)  w = newWorker(url,url2diskName(url),this);
        incrementCounter(getBlockingUrls().contains(url));
        w.start();
    }

    /**
     * The worker's onCancelled runs later on the main thread and is then ignored, so an unfinished
     * download is counted as done here. The entries are dropped now, and checkNow re-evaluates the
     * groups without this URL.
     */
    public void cancelUrl(String url) {
        DownloadWorker w = workers.get(url);
        if (w!=null) {
            if (w.getStatus() != AsyncTask.Status.FINISHED) decrementCounter(getBlockingUrls().contains(url));
            w.cancel(true);
        }
        delUrl(url);
        if (blockingUrls.contains(url)) blockingUrls.remove(url);
        if (freeUrls.contains(url)) freeUrls.remove(url);
        checkNow();
    }

    @Override
    Bitmap decodeBytes(byte[] data) {
        // Returns null for data that is not an image. The resource then stays null and its group
        // reports not ok.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
