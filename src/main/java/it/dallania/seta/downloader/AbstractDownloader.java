/*
 * Manages downloads of URLs in two groups, blocking and free, caching each result as a file in the
 * app cache directory and decoding it with the subclass's decodeBytes. Each group has a pending
 * counter that goes up when a worker starts and down in success or failure. success, failure and
 * checkNow are synchronized on the instance. When a counter reaches zero, checkNow posts that
 * group's callback to the main thread, reporting whether every URL in the group has a decoded
 * resource. getResource serves the in-memory resource, or decodes the cached file on demand, for
 * URLs in either group.
 */
package it.dallania.seta.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import it.dallania.seta.helpers.FileHelper;
import it.dallania.seta.interfaces.IDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractDownloader<T> implements IDownloader<T> {

    private static final String TAG = "Downloader";
    /**
     * Shared by all instances, so listener callbacks always run on the main looper, whichever
     * thread reaches checkNow.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Counters
    int blockingCounter = 0;
    /**
     * Each instance has its own counters, and its constructor sets them to zero. A group counts as
     * done when its counter is 0.
     */
    int freeCounter = 0;
    protected final List<String> blockingUrls = new ArrayList<>();
    protected final List<String> freeUrls = new ArrayList<>();
    // Resources repositories
    protected final Map<String, T> resources = new HashMap<>();
    protected final Map<String, Exception> errors = new HashMap<>();
    /**
     * True once a URL's resource is loaded or its download has failed, and false when reading the
     * cached file fails.
     */
    protected final Map<String, Boolean> readyness = new HashMap<>();
    // Callbacks
    private IDownloaderListener<T> freeListener;
    private IDownloaderListener<T> blockingListener;
    // Cache directory for downloaded files
    private String cacheDir;

    /**
     * Keyed by URL, and failure ignores any URL without an entry here.
     */
    protected final Map<String, DownloadWorker> workers = new HashMap<>();

    AbstractDownloader(Context ctx) {
        cacheDir = ctx.getCacheDir().getAbsolutePath();
        blockingCounter = 0;
        freeCounter = 0;
    }

    synchronized void incrementCounter(boolean block) {
        if (block)
            blockingCounter++;
        else
            freeCounter++;
    }

    synchronized void decrementCounter(boolean block) {
        if (block)
            blockingCounter--;
        else
            freeCounter--;
    }

    @Override
    public void setOnDownloadedAllBlockingListener(IDownloaderListener<T> callback) {
        blockingListener = callback;
    }

    @Override
    public void setOnDownloadedAllFreeListener(IDownloaderListener<T> callback) {
        freeListener = callback;
    }

    @Override
    public T getResource(String url) {
        // A URL in neither group yields null, even if a cached file for it exists.
        if (!blockingUrls.contains(url) && !freeUrls.contains(url)) return null;
        return cachedRes(url);
    }

    private T cachedRes(String url) {
        // An in-memory entry is served first. Otherwise an existing file is decoded once and kept
        // in the maps.
        if (readyness.get(url)) return resources.get(url);
        if (!isOnDisk(url)) return null;
        loadFromDisk(url);
        return resources.get(url);
    }

    private void loadFromDisk(String url) {
        byte[] data = loadRaw(url);
        if (data != null) {
            // decodeBytes may return null, which the isBlockingOk and isFreeOk checks count as not
            // ok.
            readyness.put(url, true);
            resources.put(url, decodeBytes(data));
        } else {
            readyness.put(url, false);
            errors.put(url, new IOException("Can't load from cache"));
        }

    }

    private byte[] loadRaw(String url) {
        FileHelper f = new FileHelper();
        return f.loadRaw(url2diskName(url));
    }

    abstract T decodeBytes(byte[] data);


    @Override
    public List<String> getBlockingUrls() {
        // Returns a copy, so callers cannot change the group itself.
        List<String> report = new ArrayList<>();
        report.addAll(blockingUrls);
        return report;
    }

    @Override
    public List<String> getFreeUrls() {
        List<String> report = new ArrayList<>();
        report.addAll(freeUrls);
        return report;
    }

    @Override
    public Exception getResourceException(String url) {
        if (!errors.containsKey(url)) return null;
        return errors.get(url);
    }

    private void dispatchBlockedDone(boolean isOk) {
        // Skips posting when there is no listener. The lambda checks again because the listener
        // may be replaced by null before the post runs.
        if (blockingListener == null) return;
        runOnUiThread(() -> {
            if (blockingListener == null) return;
            blockingListener.onResult(isOk, this);
        });
    }

    private void dispatchFreeDone(boolean isOk) {
        if (freeListener == null) return;
        runOnUiThread(() -> {
            // Checked again on the main thread, as for the blocking group.
            if (freeListener == null) return;
            freeListener.onResult(isOk, this);
        });
    }

    protected boolean isOnDisk(String url) {
        File f = new File(url2diskName(url));
        return f.exists() && f.isFile();
    }

    /**
     * Return a string representing a new filename to use to store files linked to this URL
     *
     * @param url the base URL
     * @return the name of the file
     */
    protected String getDiskAbsolutePath(String url) {
        if (url == null) return null;
        File f = new File(url2diskName(url));
        return f.getAbsolutePath();
    }

    String url2diskName(String url) {
        if (url == null) return null;
        Log.i(TAG, "Translating url: " + url);
        String tname = url;
        tname = tname.replace('\\', '/');
        tname = tname.replace('/', '_');
        tname = tname.replace(':', '.');
        tname = tname.replace('%', '_');
        String diskName = cacheDir + "/dnl_" + tname;
        Log.i(TAG, "To url: " + diskName);
        return diskName;
    }

    private boolean isBlockingReady() {
        for (String key : blockingUrls)
            if (!readyness.get(key)) return false;
        return true;
    }

    private boolean isFreeReady() {
        for (String key : freeUrls)
            if (!readyness.get(key)) return false;
        return true;
    }

    /**
     * Every URL in the group needs a non-null resource. An empty group counts as ok.
     */
    private boolean isBlockingOk() {
        for (String key : blockingUrls)
            if (resources.get(key) == null) return false;
        return true;
    }

    private boolean isFreeOk() {
        for (String key : freeUrls)
            if (resources.get(key) == null) return false;
        return true;
    }

    /**
     * Force a check of readyness and eventually dispatch events
     */
    @Override
    public synchronized void checkNow() {
        // Each call made while a counter is zero posts that group's callback again.
        if (blockingCounter == 0) {
            dispatchBlockedDone(isBlockingOk());
        }
        if (freeCounter == 0) {
            dispatchFreeDone(isFreeOk());
        }
    }

    synchronized void success(String url) {
        Log.i(TAG, "Downloaded OK: " + url);
        // The error is cleared first. loadFromDisk records a new one if the saved file cannot be
        // read back.
        errors.put(url, null);
        loadFromDisk(url);
        // Any URL not in the blocking list is counted against the free group.
        boolean blocking = getBlockingUrls().contains(url);
        decrementCounter(blocking);
        checkNow();
    }

    synchronized void failure(String url, Exception e) {
        Log.i(TAG, "Download KO: " + url);
        // A URL cancelled with cancelUrl has no worker any more and was already counted there.
        if (!workers.containsKey(url)) return;
        errors.put(url, e);
        // Marked ready so the URL counts as settled. Its resource stays as it was, which is null
        // for a newly added URL.
        readyness.put(url, true);
        boolean blocking = getBlockingUrls().contains(url);
        decrementCounter(blocking);
        checkNow();
    }

    private void runOnUiThread(Runnable r) {
        mainHandler.post(r);
    }

}
