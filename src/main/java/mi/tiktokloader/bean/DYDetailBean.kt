/*
 * Gson parses a detail response into this; authorInfo stays null if the key is absent.
 */
package mi.tiktokloader.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DYDetailBean(
    @SerializedName("authorInfo")
    val authorInfo: AuthorInfo?
) {
}
