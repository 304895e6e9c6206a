// Stand-in for the Downloader library's DownloadListenerAdapter (com.download.library): every callback does
// nothing until overridden; DownloadImpl calls them on the main looper.
package com.download.library;

import android.net.Uri;

public class DownloadListenerAdapter {
    /** Status change: 1005 done, 1006 cancelled, 1007 error. */
    public void onDownloadStatusChanged(Extra extra, int status) {
    }

    /** Result: throwable null and uri the file on success. */
    public boolean onResult(Throwable throwable, Uri uri, String url, Extra extra) {
        return false;
    }

    /** Start, once the response headers are in; contentLength is -1 when unknown. */
    public void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra) {
    }

    /** Progress: bytes so far, total (-1 when unknown) and milliseconds since the start. */
    public void onProgress(String url, long downloaded, long length, long usedTime) {
    }
}
