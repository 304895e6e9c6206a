package download;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stages of one download. Only onStart requires a non-null argument.
 */
public interface DownloadCallback {
    void onError(@Nullable String str, @NotNull String str2);

    void onFailure(@Nullable String str);

    void onProgress(@Nullable String str, int i);

    void onStart(@NotNull String str);

    void onSuccess(@Nullable String str);
}
