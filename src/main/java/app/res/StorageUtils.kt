package app.res

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Where downloads are written: the app's external Downloads folder, in a sub-folder named DIR_NAME.
 */
object StorageUtils {
    const val DIR_NAME = "DyDownloader"

    fun getDownloadDir(context: Context): String {
        val base = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        val dir = File(base, DIR_NAME)
        dir.mkdirs()
        return dir.absolutePath
    }
}
