/*
 * Downloads a post's image list into the app's download folder and reports progress to a listener.
 * download calls onStart, then runs downloadImages on an RxJava io thread. Each image is fetched
 * through Glide, copied into the folder and registered with MediaSaver, and then its one-based
 * count is emitted. ProgressObserver receives the counts on the Android main thread, turns them
 * into percentages of the list size, and reports success or the error message. When the loop ends,
 * the saved paths are stored on the bean.
 */
package download;

import app.res.StorageUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import download.model.TikTokBean;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.Glide;

import mi.tiktokloader.BaseApplication;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public final class ImageDownloader {
    @NotNull
    public static final ImageDownloader INSTANCE = new ImageDownloader();
    private static int maxProgress = 100;

    private ImageDownloader() {
    }

    /**
     * Copies source into target in 1 KB chunks; FileOutputStream truncates an existing target.
     * Both streams are closed on success and on failure, where the error is rethrown.
     */
    private final void copyFile(File source, File target) throws IOException {
        FileOutputStream fileOutputStream = null;
        FileInputStream fileInputStream = new FileInputStream(source);
        try {
            fileOutputStream = new FileOutputStream(target);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
        } catch (Throwable th) {
            fileInputStream.close();
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            throw th;
        }
        fileInputStream.close();
        fileOutputStream.close();
    }

    /**
     * Keeps the name a single path segment, e.g. "a/b\c0.jpg" becomes "a_b_c0.jpg".
     */
    private static String toFileName(String name) {
        return name.replace('/', '_').replace('\\', '_');
    }

    /**
     * Observable.create routes any exception thrown here to the observer's onError, so a failing
     * image ends the run and later images are not fetched.
     */
    private static final void downloadImages(TikTokBean tikTokBean, String downloadDir, ObservableEmitter emitter) throws IOException, InterruptedException, ExecutionException {
        Intrinsics.checkNotNullParameter(tikTokBean, "$tikTokBean");
        Intrinsics.checkNotNullParameter(downloadDir, "$downloadDir");
        Intrinsics.checkNotNullParameter(emitter, "emitter");
        ArrayList localPaths = new ArrayList();
        List<String> imgList = tikTokBean.getImgList();
        if (imgList != null) {
            int index = 0;
            for (String url : imgList) {
                int count = index + 1;
                // index overflowed
                if (index < 0) {
                    kotlin.collections.CollectionsKt.throwIndexOverflow();
                }
                BaseApplication.Companion companion = BaseApplication.companion;
                // Integer.MIN_VALUE equals Glide's Target.SIZE_ORIGINAL, so the full-size file is
                // fetched; get() blocks this io thread until the file is ready.
                File file = Glide.with(companion.getApplication()).downloadOnly().load(url).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                String title = tikTokBean.getTitle();
                // An empty title falls back to the downloaded file's name.
                if (title.length() == 0) {
                    title = file.getName();
                }
                // index is zero-based: title "cat" gives cat0.jpg and cat1.jpg, while the emitted
                // counts are 1 and 2.
                String fileName = toFileName(title + index + ".jpg");
                File dir = new File(downloadDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File targetFile = new File(downloadDir, fileName);
                if (!targetFile.exists()) {
                    targetFile.createNewFile();
                }
                Intrinsics.checkNotNullExpressionValue(file, "file");
                INSTANCE.copyFile(file, targetFile);
                MediaSaver.saveImage(companion.getApplication(), targetFile.getAbsolutePath(), System.currentTimeMillis());
                // The count is emitted only after the copy and media registration, so progress
                // reaches the total once the last image is saved.
                emitter.onNext(Integer.valueOf(count));
                String absolutePath = targetFile.getAbsolutePath();
                Intrinsics.checkNotNullExpressionValue(absolutePath, "targetFilePath.absolutePath");
                localPaths.add(absolutePath);
                index = count;
            }
        }
        // With a null list nothing is fetched and the stream completes at once.
        emitter.onComplete();
        tikTokBean.setImgLocalPath(localPaths);
    }

    public final void download(@NotNull TikTokBean tikTokBean, @NotNull DownloadListener downloadListener) {
        Intrinsics.checkNotNullParameter(tikTokBean, "tikTokBean");
        Intrinsics.checkNotNullParameter(downloadListener, "downloadListener");
        final String downloadDir = StorageUtils.INSTANCE.getDownloadDir(BaseApplication.companion.getApplication());
        // onStart runs on the caller's thread before any work is scheduled.
        downloadListener.onStart();
        List<String> imgList = tikTokBean.getImgList();
        // With a null list total is 1, though no count is then emitted.
        final int size = imgList != null ? imgList.size() : 1;
        Observable.create(emitter -> downloadImages(tikTokBean, downloadDir, emitter)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ProgressObserver(downloadListener, size));
    }

    public interface DownloadListener {
        void onProgress(float progress);

        void onStart();

        void onSuccess();

        void onError(String msg);
    }

    /**
     * Turns emitted counts into percentages for the listener, and passes on an error's message.
     */
    public static final class ProgressObserver implements Observer {
        @NotNull
        final DownloadListener listener;
        /**
         * Denominator of the percentage, set from the list size in download.
         */
        final int total;

        ProgressObserver(@NotNull DownloadListener listener, int total) {
            this.listener = listener;
            this.total = total;
        }

        @Override
        public void onSubscribe(@NotNull io.reactivex.disposables.Disposable d) {
            Intrinsics.checkNotNullParameter(d, "d");
        }

        public void updateProgress(int count) {
            // E.g. count 3 of total 4 gives 75.0.
            this.listener.onProgress((((float) count) * 1.0f) / ((float) this.total) * 100.0f);
        }

        @Override
        public void onComplete() {
            this.listener.onSuccess();
        }

        @Override
        public void onError(@NotNull Throwable e) {
            Intrinsics.checkNotNullParameter(e, "e");
            e.printStackTrace();
            // A null message becomes the text "null".
            this.listener.onError(String.valueOf(e.getMessage()));
        }

        @Override
        public void onNext(Object value) {
            updateProgress(((Number) value).intValue());
        }
    }
}
