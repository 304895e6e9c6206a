/*
 * Registers an already written image or video file with Android's MediaStore. Each save checks
 * that the file exists, builds shared name, size and time columns, adds type-specific ones and
 * inserts into the external files table. Below API 29 the entry points at the file through _data.
 * From API 29 the entry is inserted pending under a relative path, the file's bytes are copied
 * into it, and then it is published, or deleted if copying fails.
 */
package download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import app.res.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class MediaSaver {
    public static final String TAG = "g";

    /**
     * Logs a missing path and returns false so the caller skips the save.
     */
    private static boolean checkFileExists(String filepath) {
        boolean fileExists = fileExists(filepath);
        if (!fileExists) {
            Log.e(TAG, "文件不存在 path = " + filepath);
        }
        return fileExists;
    }

    /**
     * Any exception from File is treated as absent.
     */
    private static boolean fileExists(String filename) {
        try {
            return new File(filename).exists();
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Checks suffixes on the lower-cased name, e.g. "IMG.PNG" gives image/png; any other suffix,
     * such as webp, falls back to image/jpeg.
     */
    private static String imageMimeType(String filename) {
        String lowerCase = filename.toLowerCase();
        if (lowerCase.endsWith("jpg") || lowerCase.endsWith("jpeg")) {
            return "image/jpeg";
        }
        if (lowerCase.endsWith("png")) {
            return "image/png";
        }
        return lowerCase.endsWith("gif") ? "image/gif" : "image/jpeg";
    }

    /**
     * A time of 0 or below means now, e.g. 0 and -5 both give the current milliseconds.
     */
    private static long timeOrNow(long time) {
        return time <= 0 ? System.currentTimeMillis() : time;
    }

    /**
     * "clip.3GP" gives video/3gp; every other suffix gives video/mp4.
     */
    private static String videoMimeType(String filename) {
        String lowerCase = filename.toLowerCase();
        if (lowerCase.endsWith("mp4") || lowerCase.endsWith("mpeg4")) {
            return "video/mp4";
        }
        return lowerCase.endsWith("3gp") ? "video/3gp" : "video/mp4";
    }

    /**
     * Builds the columns both saves share: title and display name from the file name, the two
     * dates and the size. Callers pass an already resolved time, so timeOrNow leaves it unchanged
     * here.
     */
    private static ContentValues buildValues(String filepath, long timeMills) {
        ContentValues contentValues = new ContentValues();
        File file = new File(filepath);
        long timeOrNow = timeOrNow(timeMills);
        contentValues.put("title", file.getName());
        contentValues.put("_display_name", file.getName());
        // The MediaStore keeps these two in seconds.
        contentValues.put("date_modified", Long.valueOf(timeOrNow / 1000));
        // Integer division drops the remainder, e.g. 1500 ms is stored as 1.
        contentValues.put("date_added", Long.valueOf(timeOrNow / 1000));
        // From API 29 the MediaStore makes the entry's own file from relative_path and refuses a private _data path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) contentValues.put("_data", file.getAbsolutePath());
        // _size is read from the file at this point, so the file must be fully written before
        // saving.
        contentValues.put("_size", Long.valueOf(file.length()));
        return contentValues;
    }

    /**
     * Saves with no width or height; a timeMills of 0 or less is replaced by now.
     */
    public static void saveImage(Context context, String filename, long timeMills) {
        saveImageWithSize(context, filename, timeMills, 0, 0);
    }

    /**
     * Width and height are stored only when positive; saveImage passes 0 for both, which leaves
     * them unset.
     */
    public static void saveImageWithSize(Context context, String filename, long timeMills, int width, int height) {
        if (!checkFileExists(filename)) {
            return;
        }
        long timeOrNow = timeOrNow(timeMills);
        ContentValues values = buildValues(filename, timeOrNow);
        // datetaken stays in milliseconds, unlike the seconds columns from buildValues.
        values.put("datetaken", Long.valueOf(timeOrNow));
        values.put("orientation", 0);
        int sdkInt = Build.VERSION.SDK_INT;
        if (width > 0) {
            values.put("width", width);
        }
        if (height > 0) {
            values.put("height", height);
        }
        values.put("mime_type", imageMimeType(filename));
        ContentResolver contentResolver = context.getContentResolver();
        if (sdkInt >= Build.VERSION_CODES.Q) {
            // The relative_path column is only used from API 29. It places the entry under
            // Download/DIR_NAME/images, pending until its bytes are copied in.
            values.put("relative_path", Environment.DIRECTORY_DOWNLOADS + "/" + StorageUtils.DIR_NAME + "/images");
            values.put("is_pending", 1);
        }
        // insert returns the new entry's Uri, or null if the resolver refuses it.
        Uri uri = contentResolver.insert(MediaStore.Files.getContentUri("external"), values);
        // Below API 29 nothing more is done: the entry refers to the existing file through _data.
        if (sdkInt >= Build.VERSION_CODES.Q) {
            // Copy the file content into the pending MediaStore entry, then publish it.
            values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
            // Any failure while copying is printed and the unfinished entry is removed. The
            // streams are closed before publishing, and by the try on a failure.
            try (ParcelFileDescriptor openFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "w");
                 FileOutputStream fileOutputStream = new FileOutputStream(openFileDescriptor.getFileDescriptor());
                 FileInputStream fileInputStream = new FileInputStream(new File(filename))) {
                // Copies in 8 KB chunks until read returns -1.
                byte[] buffer = new byte[8192];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.close();
                fileInputStream.close();
                openFileDescriptor.close();
                // Clearing first makes the update change only is_pending, which publishes the
                // entry.
                values.clear();
                values.put("is_pending", 0);
                contentResolver.update(uri, values, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                // uri is null when insert failed, which leaves nothing to remove.
                if (uri != null) {
                    contentResolver.delete(uri, null, null);
                }
            }
        }
    }

    /**
     * Same flow as saveImageWithSize, with video columns; duration, width and height are stored
     * only when positive.
     */
    public static void saveVideoWithSize(Context context, String filename, long timeMills, int width, int height, long duration) {
        if (!checkFileExists(filename)) {
            return;
        }
        long timeOrNow = timeOrNow(timeMills);
        ContentValues values = buildValues(filename, timeOrNow);
        try {
            values.put("datetaken", Long.valueOf(timeOrNow));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (duration > 0) {
            values.put("duration", Long.valueOf(duration));
        }
        int sdkInt = Build.VERSION.SDK_INT;
        if (width > 0) {
            values.put("width", Integer.valueOf(width));
        }
        if (height > 0) {
            values.put("height", Integer.valueOf(height));
        }
        values.put("mime_type", videoMimeType(filename));
        ContentResolver contentResolver = context.getContentResolver();
        if (sdkInt >= Build.VERSION_CODES.Q) {
            // Videos go under Movies: the MediaStore refuses a video entry under Download.
            values.put("relative_path", Environment.DIRECTORY_MOVIES + "/" + StorageUtils.DIR_NAME + "/videos");
            // From API 29, date_added is the current time in seconds, e.g. 5500 ms becomes 5.
            values.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
            values.put("is_pending", 1);
        }
        // Below API 29 this insert is the whole save, pointing at the file through _data.
        Uri uri = contentResolver.insert(MediaStore.Files.getContentUri("external"), values);
        if (sdkInt >= Build.VERSION_CODES.Q) {
            // Copy the file content into the pending MediaStore entry, then publish it.
            values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
            try (ParcelFileDescriptor openFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "w");
                 FileOutputStream fileOutputStream = new FileOutputStream(openFileDescriptor.getFileDescriptor());
                 FileInputStream fileInputStream = new FileInputStream(new File(filename))) {
                byte[] buffer = new byte[8192];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.close();
                fileInputStream.close();
                openFileDescriptor.close();
                // Only is_pending is updated, which publishes the video; a copy failure deletes
                // the entry instead.
                values.clear();
                values.put("is_pending", 0);
                contentResolver.update(uri, values, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                if (uri != null) {
                    contentResolver.delete(uri, null, null);
                }
            }
        }
    }

    /**
     * timeMills is the time in milliseconds (0 or less means now). Width and height are left
     * unset.
     */
    public static void saveVideo(Context context, String filepath, long timeMills, long duration) {
        saveVideoWithSize(context, filepath, timeMills, 0, 0, duration);
    }
}
