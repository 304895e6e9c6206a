/*
 * Holds one download entry: the source link, title, video and cover URLs, optional image URLs with
 * their local paths, and progress, state and output file location. Link, title and the two URLs
 * are final. Progress, download state, file path, file name and local image paths change through
 * setters as a download goes on. equals and hashCode include every field, the mutable ones too, so
 * an entry's hash changes after any setter runs. The second constructor fills defaults from a bit
 * mask before delegating to the first.
 */
package download.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TikTokBean {
    private int downloadId;
    @NotNull
    private final String link;
    private int progress;
    @NotNull
    private final String title;
    @NotNull
    private final String coverUrl;
    /**
     * hasImages treats null and an empty list the same, as having no images.
     */
    @Nullable
    private List<String> imgList;
    /**
     * The only list with a setter; this class replaces it whole and never edits it in place.
     */
    @Nullable
    private List<String> imgLocalPath;
    @NotNull
    private final String videoUrl;
    @Nullable
    private String extra;
    private int downloadState;
    /**
     * Defaults to "" when the mask constructor selects the default, so an empty string means no
     * path has been set.
     */
    @NotNull
    private String filePath;
    @NotNull
    private String fileName;

    public TikTokBean(int downloadId, @NotNull String link, @NotNull String title, @NotNull String videoUrl, @NotNull String coverUrl, @Nullable List<String> imgList, @Nullable List<String> imgLocalPath, @Nullable String extra, int progress, int downloadState, @NotNull String filePath, @NotNull String fileName) {
        // Each non-null parameter is checked before any field is assigned, so a null here throws
        // and leaves no half-built object. imgList, imgLocalPath and extra are passed through
        // unchecked.
        Intrinsics.checkNotNullParameter(link, "link");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(videoUrl, "videoUrl");
        Intrinsics.checkNotNullParameter(coverUrl, "coverUrl");
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        this.downloadId = downloadId;
        this.link = link;
        this.title = title;
        this.videoUrl = videoUrl;
        this.coverUrl = coverUrl;
        this.imgList = imgList;
        this.imgLocalPath = imgLocalPath;
        this.extra = extra;
        this.progress = progress;
        this.downloadState = downloadState;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    // each set bit in mask selects the default value for the matching parameter
    public TikTokBean(int downloadId, String link, String title, String videoUrl, String coverUrl, List imgList, List imgLocalPath, String extra, int progress, int downloadState, String filePath, String fileName, int mask, DefaultConstructorMarker marker) {
        // Bits 32 through 2048 map in order to imgList, imgLocalPath, extra, progress,
        // downloadState, filePath and fileName. Lower bits are ignored, so the first five
        // arguments are always used as given. For example, mask 1536 (1024+512) sets downloadState
        // to 0 and filePath to "" and keeps the other arguments.
        this(downloadId, link, title, videoUrl, coverUrl, (mask & 32) != 0 ? null : imgList, (mask & 64) != 0 ? null : imgLocalPath, (mask & 128) != 0 ? null : extra, (mask & 256) != 0 ? 0 : progress, (mask & 512) != 0 ? 0 : downloadState, (mask & 1024) != 0 ? "" : filePath, (mask & 2048) != 0 ? "" : fileName);
    }

    @NotNull
    public final String getCoverUrl() {
        return this.coverUrl;
    }

    @Nullable
    public final String getExtra() {
        return this.extra;
    }

    @NotNull
    public final String getFilePath() {
        return this.filePath;
    }

    @Nullable
    public final List<String> getImgList() {
        return this.imgList;
    }

    @Nullable
    public final List<String> getImgLocalPath() {
        return this.imgLocalPath;
    }

    /**
     * Compares every field, the mutable ones included, so the same entry stops equalling an
     * earlier copy after its progress or state changes.
     */
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TikTokBean)) {
            return false;
        }
        TikTokBean other = (TikTokBean) obj;
        if (this.downloadId != other.downloadId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.link, other.link)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, other.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.videoUrl, other.videoUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.coverUrl, other.coverUrl)) {
            return false;
        }
        // Lists are compared with List equality: same elements in the same order, and null equals
        // only null.
        if (!Intrinsics.areEqual(this.imgList, other.imgList)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.imgLocalPath, other.imgLocalPath)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.extra, other.extra)) {
            return false;
        }
        if (this.progress != other.progress) {
            return false;
        }
        if (this.downloadState != other.downloadState) {
            return false;
        }
        if (!Intrinsics.areEqual(this.filePath, other.filePath)) {
            return false;
        }
        return Intrinsics.areEqual(this.fileName, other.fileName);
    }

    public final int getDownloadState() {
        return this.downloadState;
    }

    @NotNull
    public final String getFileName() {
        return this.fileName;
    }

    public final int getProgress() {
        return this.progress;
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    @NotNull
    public final String getVideoUrl() {
        return this.videoUrl;
    }

    public int hashCode() {
        // Builds a 31-based polynomial over the fields in the same order equals checks them.
        // downloadId is multiplied by 31 eleven times, once per field after it. Non-null fields
        // are hashed directly, and int overflow simply wraps.
        int hashCode = ((((((((this.downloadId * 31) + this.link.hashCode()) * 31) + this.title.hashCode()) * 31) + this.videoUrl.hashCode()) * 31) + this.coverUrl.hashCode()) * 31;
        int extraHash = 0;
        List<String> imgList = this.imgList;
        int hashCode3 = (hashCode + (imgList == null ? 0 : imgList.hashCode())) * 31;
        List<String> imgLocalPath = this.imgLocalPath;
        int hashCode4 = (hashCode3 + (imgLocalPath == null ? 0 : imgLocalPath.hashCode())) * 31;
        String extra = this.extra;
        // Like both lists, a null extra adds 0 to the hash.
        if (extra != null) {
            extraHash = extra.hashCode();
        }
        return ((((((((hashCode4 + extraHash) * 31) + this.progress) * 31) + this.downloadState) * 31) + this.filePath.hashCode()) * 31) + this.fileName.hashCode();
    }

    /**
     * Any int is stored; no range or transition between states is checked here.
     */
    public final void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public final void setFileName(@NotNull String fileName) {
        // A null fileName throws, keeping the non-null guarantee set by the constructor.
        Intrinsics.checkNotNullParameter(fileName, "<set-?>");
        this.fileName = fileName;
    }

    public final void setFilePath(@NotNull String filePath) {
        Intrinsics.checkNotNullParameter(filePath, "<set-?>");
        this.filePath = filePath;
    }

    /**
     * Accepts null, which clears the local paths; hasImages does not look at this list.
     */
    public final void setImgLocalPath(@Nullable List<String> imgLocalPath) {
        this.imgLocalPath = imgLocalPath;
    }

    /**
     * Any int is stored; no bounds are checked here.
     */
    public final void setProgress(int progress) {
        this.progress = progress;
    }

    @NotNull
    public String toString() {
        // Prints both lists in full through their own toString, so large image lists make long
        // output.
        return "TikTokBean(downloadId=" + this.downloadId + ", link=" + this.link + ", title=" + this.title + ", videoUrl=" + this.videoUrl + ", coverUrl=" + this.coverUrl + ", imgList=" + this.imgList + ", imgLocalPath=" + this.imgLocalPath + ", extra=" + this.extra + ", progress=" + this.progress + ", downloadState=" + this.downloadState + ", filePath=" + this.filePath + ", fileName=" + this.fileName + ')';
    }
}
