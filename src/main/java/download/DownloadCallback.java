/*
 * Callbacks reporting a URL's download start, progress, success, failure or error message.
 */
package download;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DownloadCallback {
    void onError(@Nullable String url, @NotNull String msg);

    void onFailure(@Nullable String url);

    void onProgress(@Nullable String url, int progress);

    void onStart(@NotNull String url);

    void onSuccess(@Nullable String url);
}
