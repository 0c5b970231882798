package it.dallania.seta.downloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
        w.start();
    }

    public void refreshUrl(String url) {
        DownloadWorker w = workers.get(url);
        if (w==null)  w = newWorker(url,url2diskName(url),this);
        w.start();
    }

    /**
     * The worker's onCancelled runs later on the main thread. The entries are dropped now, and
     * checkNow re-evaluates the groups without this URL.
     */
    public void cancelUrl(String url) {
        DownloadWorker w = workers.get(url);
        if (w!=null) {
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
