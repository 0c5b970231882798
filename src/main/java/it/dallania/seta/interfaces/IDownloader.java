/*
 * Contract for a downloader that tracks URLs in two groups, blocking or free, chosen by the flag
 * given to addUrl. Each group has its own completion listener, and each URL gives access to its
 * fetched resource or its exception.
 */
package it.dallania.seta.interfaces;

import java.util.List;

public interface IDownloader<T> {
    void addUrl(String url, boolean mustWaitForConclusion);

    void cancelUrl(String url);
    void refreshUrl(String url);

    interface IDownloaderListener<E> {
        void onResult(boolean result, IDownloader<E> downloader);
    }

    void setOnDownloadedAllBlockingListener(IDownloaderListener<T> listener);

    void setOnDownloadedAllFreeListener(IDownloaderListener<T> listener);

    void checkNow();

    T getResource(String url);

    Exception getResourceException(String url);

    List<String> getFreeUrls();

    List<String> getBlockingUrls();
}
