package model

/**
 * One row of the downloadInfo table. The defaults make a new row: id 0 lets SQLite assign the id,
 * the NOT NULL text columns start empty and fileRead 0 counts the row as unread.
 */
class DownloadItem(
    var id: Long = 0,
    var fileName: String = "",
    var fileDownloadUrl: String = "",
    var fileCoverUrl: String = "",
    var fileLocalPath: String = "",
    var fileDownloadTime: Long = 0,
    var fileRead: Int = 0,
    // Comma-joined local paths of an image album; empty for a video.
    var fileLocalImgPaths: String? = null,
    // JSON with the parsed detail under "dy_data" or "tt_data".
    var extra: String? = null
)
