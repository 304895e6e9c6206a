/*
 * Gson parses an author record into this; the JSON key unique_id maps to uniqueId, and other keys
 * map to same-named fields.
 */
package mi.tiktokloader.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TTAuthor(
    @SerializedName("avatar")
    val avatar: String?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("nickname")
    val nickname: String?,
    @SerializedName("unique_id")
    val uniqueId: String
) {
}
