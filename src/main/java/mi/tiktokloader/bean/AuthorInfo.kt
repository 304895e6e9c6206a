package mi.tiktokloader.bean

import androidx.annotation.Keep
import d9.c_2

/**
 * Keep stops code shrinking from removing this class; Int and Boolean fields are non-null, while
 * every String and avatarThumb may be null.
 */
@Keep
data class AuthorInfo(
    @c_2("avatarThumb")
    val avatarThumb: AvatarThumb?,
    @c_2("avatarUri")
    val avatarUri: String?,
    @c_2("customVerify")
    val customVerify: String?,
    @c_2("enterpriseVerifyReason")
    val enterpriseVerifyReason: String?,
    @c_2("followStatus")
    val followStatus: Int,
    @c_2("followerCount")
    val followerCount: Int,
    @c_2("followerStatus")
    val followerStatus: Int,
    @c_2("isAdFake")
    val isAdFake: Boolean,
    @c_2("isOverFollower")
    val isOverFollower: Boolean,
    @c_2("nickname")
    val nickname: String?,
    @c_2("remarkName")
    val remarkName: String?,
    @c_2("roleTitle")
    val roleTitle: String?,
    @c_2("secUid")
    val secUid: String?,
    @c_2("secret")
    val secret: Int,
    @c_2("totalFavorited")
    val totalFavorited: Int,
    @c_2("uid")
    val uid: String?
)
