package app.video

import model.DownloadItem

/**
 * The videos the player pages through, shared by the list that fills it and the player screen.
 */
class PlayerQueue private constructor() {
    class Item(val localPath: String, val title: String)

    var items: List<Item> = emptyList()
        private set

    fun setPlayList(list: List<DownloadItem>) {
        items = list.map { Item(it.fileLocalPath, it.fileName) }
    }

    companion object {
        private val queue = PlayerQueue()

        @JvmStatic
        fun getInstance(): PlayerQueue = queue
    }
}
