package record

import model.DownloadItem

/**
 * A row is an image album when it holds image paths; any other row is a video.
 */
object DownloadUtil {
    fun isVideo(item: DownloadItem): Boolean = item.fileLocalImgPaths.isNullOrEmpty()

    fun isImages(item: DownloadItem): Boolean = !isVideo(item)

    fun getImagePaths(item: DownloadItem): List<String> =
        item.fileLocalImgPaths?.split(",")?.filter { it.isNotEmpty() } ?: emptyList()
}
