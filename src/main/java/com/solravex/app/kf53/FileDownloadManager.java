/*
 * Process-wide singleton that starts downloads through one FileDownloadContract and records
 * in-progress URLs in a map, so a URL already downloading is not started again. The URL is added
 * before the request is sent and removed when the wrapping listener sees success or failure.
 * checkIsDownload answers from that same map. Removals run on the download thread, and the HashMap
 * has no synchronisation of its own.
 */
package com.solravex.app.kf53;

import java.util.HashMap;

public class FileDownloadManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile FileDownloadManager instance;
    /**
     * Keys are URLs currently downloading. The stored local path is never read here; only key
     * presence matters.
     */
    private HashMap<String, String> downloadIdCache = new HashMap<>();
    private FileDownloadContract fileDownloadContract;


    private FileDownloadManager() {
        fileDownloadContract = new FileDownloadContract();
    }

    public static FileDownloadManager getInstance() {
        if (instance == null) {
            synchronized (FileDownloadManager.class) {
                if (instance == null) {
                    instance = new FileDownloadManager();
                }
            }
        }
        return instance;
    }

    public boolean checkIsDownload(String url) {
        return downloadIdCache.containsKey(url);
    }

    public void download(final String url, String localPath, final FileDownloadContract.OnDownloadListener onDownloadListener) {
        // A second call for a URL already in progress is silently ignored, and its listener
        // receives no callbacks.
        if (!downloadIdCache.containsKey(url)) {
            downloadIdCache.put(url, localPath);
            fileDownloadContract.downLoad(url, localPath, new FileDownloadContract.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String path) {
                    downloadIdCache.remove(url);
                    if (onDownloadListener != null) {
                        onDownloadListener.onDownloadSuccess(path);
                    }
                }

                @Override
                public void onDownloading(int progress, long downloadedSize) {
                    if (onDownloadListener != null) {
                        onDownloadListener.onDownloading(progress, downloadedSize);
                    }
                }

                @Override
                public void onDownloadFailed() {
                    downloadIdCache.remove(url);
                    if (onDownloadListener != null) {
                        onDownloadListener.onDownloadFailed();
                    }
                }
            });
        }
    }


}
