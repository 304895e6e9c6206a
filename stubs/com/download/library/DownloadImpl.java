// Stand-in for the Downloader library's DownloadImpl (com.download.library): real HTTP downloads with
// OkHttp into the target file on OkHttp's background threads, reported to the listener on the main looper.
package com.download.library;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DownloadImpl {
    private static final int STATUS_SUCCESSFUL = 1005;
    private static final int STATUS_CANCELED = 1006;
    private static final int STATUS_ERROR = 1007;
    private static final long PROGRESS_INTERVAL_MS = 200;
    private static DownloadImpl instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Extra> running = new CopyOnWriteArrayList<>();

    private DownloadImpl() {
    }

    /**
     * The context is not used here, while the library keeps it for its download tasks.
     */
    public static synchronized DownloadImpl getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadImpl();
        }
        return instance;
    }

    /** The request, to be given a target and enqueued. */
    public Extra with(String url) {
        return new Extra(this, url);
    }

    /** Stops every running download of url (status 1006). */
    public void cancel(String url) {
        for (Extra extra : running) {
            if (extra.url.equals(url)) {
                extra.cancel();
            }
        }
    }

    void enqueue(Extra extra, DownloadListenerAdapter listener) {
        extra.call = client.newCall(new Request.Builder().url(extra.url).build());
        running.add(extra);
        extra.call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(extra, listener, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    save(extra, r, listener);
                    finish(extra, listener, null);
                } catch (IOException e) {
                    finish(extra, listener, e);
                }
            }
        });
    }

    private void save(Extra extra, Response response, DownloadListenerAdapter listener) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        ResponseBody body = response.body();
        long total = body.contentLength();
        String disposition = response.header("Content-Disposition");
        String mime = response.header("Content-Type");
        main.post(() -> listener.onStart(extra.url, null, disposition, mime, total, extra));
        File dir = extra.target.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        long start = System.currentTimeMillis();
        long lastReport = start;
        long done = 0;
        // Writes the file from its first byte each time, with no resuming of a partial file as the
        // library offers.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(extra.target)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                    lastReport = now;
                    progress(extra, listener, done, total, now - start);
                }
            }
        }
        progress(extra, listener, done, total, System.currentTimeMillis() - start);
    }

    private void progress(Extra extra, DownloadListenerAdapter listener, long done, long total, long usedTime) {
        main.post(() -> listener.onProgress(extra.url, done, total, usedTime));
    }

    /** A cancelled or failed download leaves no partial file behind. */
    private void finish(Extra extra, DownloadListenerAdapter listener, IOException error) {
        running.remove(extra);
        int status = extra.cancelled ? STATUS_CANCELED : error == null ? STATUS_SUCCESSFUL : STATUS_ERROR;
        if (status != STATUS_SUCCESSFUL) {
            extra.target.delete();
        }
        Uri uri = status == STATUS_SUCCESSFUL ? Uri.fromFile(extra.target) : null;
        main.post(() -> {
            listener.onDownloadStatusChanged(extra, status);
            listener.onResult(error, uri, extra.url, extra);
        });
    }
}
