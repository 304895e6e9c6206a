// Stand-in for the Downloader library's Extra (com.download.library): one download (its url and target file), which
// DownloadImpl.with(url) returns as the request to fill and start.
package com.download.library;

import java.io.File;

import okhttp3.Call;

public class Extra {
    final DownloadImpl downloader;
    final String url;
    File target;
    volatile Call call;
    volatile boolean cancelled;

    Extra(DownloadImpl downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    /** The target file's path. */
    public Extra target(String path) {
        target = new File(path);
        return this;
    }

    /** Starts the download; the listener hears of it on the main looper. */
    public void enqueue(DownloadListenerAdapter listener) {
        downloader.enqueue(this, listener);
    }

    void cancel() {
        cancelled = true;
        call.cancel();
    }
}
