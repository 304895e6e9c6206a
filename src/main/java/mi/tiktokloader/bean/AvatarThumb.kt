/*
 * Gson fills this from the JSON keys named in @SerializedName; @Keep stops code shrinking from
 * renaming those fields.
 */
package mi.tiktokloader.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AvatarThumb(
    @SerializedName("height")
    val height: Int,
    @SerializedName("uri")
    val uri: String?,
    @SerializedName("urlList")
    val urlList: List<String>?,
    @SerializedName("width")
    val width: Int
) {
}
