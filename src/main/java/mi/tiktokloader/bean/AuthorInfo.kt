/*
 * Holds one author's profile as read from JSON through Gson, with each property bound to its JSON
 * key by @SerializedName. Text and nested fields are nullable because the keys may be missing.
 * Numeric and boolean fields are primitives, so Gson leaves them at 0 or false when their keys are
 * absent.
 */
package mi.tiktokloader.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AuthorInfo(
    @SerializedName("avatarThumb")
    val avatarThumb: AvatarThumb?,
    @SerializedName("avatarUri")
    val avatarUri: String?,
    @SerializedName("customVerify")
    val customVerify: String?,
    @SerializedName("enterpriseVerifyReason")
    val enterpriseVerifyReason: String?,
    @SerializedName("followStatus")
    val followStatus: Int,
    @SerializedName("followerCount")
    val followerCount: Int,
    @SerializedName("followerStatus")
    val followerStatus: Int,
    @SerializedName("isAdFake")
    val isAdFake: Boolean,
    @SerializedName("isOverFollower")
    val isOverFollower: Boolean,
    @SerializedName("nickname")
    val nickname: String?,
    @SerializedName("remarkName")
    val remarkName: String?,
    @SerializedName("roleTitle")
    val roleTitle: String?,
    @SerializedName("secUid")
    val secUid: String?,
    @SerializedName("secret")
    val secret: Int,
    @SerializedName("totalFavorited")
    val totalFavorited: Int,
    @SerializedName("uid")
    val uid: String?
)
