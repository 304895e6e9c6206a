/*
 * Holds one media item's details as read from JSON by Gson, which fills each field from the key
 * named in its @SerializedName annotation. The class has no setters. Until Gson assigns them,
 * object fields stay null and int fields stay 0. Four getters expose cover, play, title and
 * author. equals, hashCode and toString cover every field and also a musicInfo slot that is always
 * null.
 */
package download.model;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

import mi.tiktokloader.bean.TTAuthor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TTDetailBean {
    /**
     * Stays null when the JSON has no "author" key or it holds null, so callers of getAuthor must
     * handle null.
     */
    @SerializedName("author")
    @Nullable
    private TTAuthor author;
    /**
     * Count fields are plain ints, so an absent key leaves 0 and cannot be told apart from a real
     * zero.
     */
    @SerializedName("comment_count")
    private int commentCount;
    @SerializedName("cover")
    @Nullable
    private String cover;
    @SerializedName("create_time")
    private int createTime;
    @SerializedName("digg_count")
    private int diggCount;
    @SerializedName("download_count")
    private int downloadCount;
    @SerializedName("duration")
    private int duration;
    @SerializedName("id")
    @Nullable
    private String id;
    @SerializedName("music")
    @Nullable
    private String music;
    @SerializedName("origin_cover")
    @Nullable
    private String originCover;
    @SerializedName("play")
    @Nullable
    private String play;
    @SerializedName("play_count")
    private int playCount;
    @SerializedName("region")
    @Nullable
    private String region;
    @SerializedName("share_count")
    private int shareCount;
    @SerializedName("size")
    private int size;
    @SerializedName("title")
    @Nullable
    private String title;
    @SerializedName("wm_size")
    private int wmSize;
    /**
     * Kept apart from play; both URLs are nullable and compared independently.
     */
    @SerializedName("wmplay")
    @Nullable
    private String wmplay;

    @Nullable
    public final String getCover() {
        return this.cover;
    }

    @Nullable
    public final String getPlay() {
        return this.play;
    }

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    @Nullable
    public final TTAuthor getAuthor() {
        return this.author;
    }

    /**
     * Fields are checked in declaration order and the first mismatch returns false.
     * Intrinsics.areEqual treats two nulls as equal and otherwise calls the left value's equals.
     */
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TTDetailBean)) {
            return false;
        }
        TTDetailBean other = (TTDetailBean) obj;
        // Authors are compared with their own equals, so two beans match only if their author
        // objects report equality.
        if (!Intrinsics.areEqual(this.author, other.author)) {
            return false;
        }
        if (this.commentCount != other.commentCount) {
            return false;
        }
        if (!Intrinsics.areEqual(this.cover, other.cover)) {
            return false;
        }
        if (this.createTime != other.createTime) {
            return false;
        }
        if (this.diggCount != other.diggCount) {
            return false;
        }
        if (this.downloadCount != other.downloadCount) {
            return false;
        }
        if (this.duration != other.duration) {
            return false;
        }
        if (!Intrinsics.areEqual(this.id, other.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.music, other.music)) {
            return false;
        }
        // This musicInfo check compares two null constants, so it always passes and never changes
        // the result.
        if (!Intrinsics.areEqual((Object) null, null)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.originCover, other.originCover)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.play, other.play)) {
            return false;
        }
        if (this.playCount != other.playCount) {
            return false;
        }
        if (!Intrinsics.areEqual(this.region, other.region)) {
            return false;
        }
        if (this.shareCount != other.shareCount) {
            return false;
        }
        if (this.size != other.size) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, other.title)) {
            return false;
        }
        if (this.wmSize != other.wmSize) {
            return false;
        }
        return Intrinsics.areEqual(this.wmplay, other.wmplay);
    }

    public int hashCode() {
        TTAuthor author = this.author;
        int wmplayHash = 0;
        // Each step multiplies the running total by 31 and adds the next field, with a null object
        // field adding 0. For example, a null author and commentCount 5 give (0*31+5)*31 = 155
        // before cover is added.
        int hashCode = ((author == null ? 0 : author.hashCode()) * 31 + this.commentCount) * 31;
        String cover = this.cover;
        int hashCode2 = (((((hashCode + (cover == null ? 0 : cover.hashCode())) * 31 + this.createTime) * 31 + this.diggCount) * 31 + this.downloadCount) * 31 + this.duration) * 31;
        String id = this.id;
        int hashCode3 = (hashCode2 + (id == null ? 0 : id.hashCode())) * 31;
        String music = this.music;
        // the constant 0 stands for the always-null musicInfo
        int hashCode4 = ((hashCode3 + (music == null ? 0 : music.hashCode())) * 31 + 0) * 31;
        String originCover = this.originCover;
        int hashCode5 = (hashCode4 + (originCover == null ? 0 : originCover.hashCode())) * 31;
        String play = this.play;
        int hashCode6 = ((hashCode5 + (play == null ? 0 : play.hashCode())) * 31 + this.playCount) * 31;
        String region = this.region;
        int hashCode7 = (((hashCode6 + (region == null ? 0 : region.hashCode())) * 31 + this.shareCount) * 31 + this.size) * 31;
        String title = this.title;
        int hashCode8 = ((hashCode7 + (title == null ? 0 : title.hashCode())) * 31 + this.wmSize) * 31;
        String wmplay = this.wmplay;
        // wmplay is the last term, so its hash is added without a further multiply by 31.
        if (wmplay != null) {
            wmplayHash = wmplay.hashCode();
        }
        return hashCode8 + wmplayHash;
    }

    @NotNull
    public String toString() {
        // The author appears under the label ttAuthor, and musicInfo always prints as null.
        return "TTDetailBean(ttAuthor=" + this.author + ", commentCount=" + this.commentCount + ", cover=" + this.cover + ", createTime=" + this.createTime + ", diggCount=" + this.diggCount + ", downloadCount=" + this.downloadCount + ", duration=" + this.duration + ", id=" + this.id + ", music=" + this.music + ", musicInfo=" + null + ", originCover=" + this.originCover + ", play=" + this.play + ", playCount=" + this.playCount + ", region=" + this.region + ", shareCount=" + this.shareCount + ", size=" + this.size + ", title=" + this.title + ", wmSize=" + this.wmSize + ", wmplay=" + this.wmplay + ')';
    }
}
