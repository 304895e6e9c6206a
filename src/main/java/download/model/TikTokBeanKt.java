/*
 * Reports whether an entry has at least one image URL: false when its image list is null or empty,
 * otherwise true.
 */
package download.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class TikTokBeanKt {
    public static final boolean hasImages(@NotNull TikTokBean tikTokBean) {
        Intrinsics.checkNotNullParameter(tikTokBean, "<this>");
        Collection imgList = tikTokBean.getImgList();
        return !(imgList == null || imgList.isEmpty());
    }
}
