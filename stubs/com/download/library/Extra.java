// Stand-in for the Downloader library's Extra (com.download.library): one download (its url and target file), which
// d_2.f(url) returns as the request to fill and start.
package com.download.library;

import java.io.File;

import okhttp3.Call;

public class Extra {
    final d_2 downloader;
    final String url;
    File target;
    volatile Call call;
    volatile boolean cancelled;

    Extra(d_2 downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    /** The target file's path. */
    public Extra d(String path) {
        target = new File(path);
        return this;
    }

    /** Starts the download; the listener hears of it on the main looper. */
    public void a(e_2 listener) {
        downloader.enqueue(this, listener);
    }

    void cancel() {
        cancelled = true;
        call.cancel();
    }
}
