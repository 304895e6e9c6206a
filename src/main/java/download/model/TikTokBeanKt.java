package download.model;

import gb.o_2;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class TikTokBeanKt {
    /**
     * A null list and an empty list both count as no images.
     */
    public static final boolean hasImages(@NotNull TikTokBean tikTokBean) {
        o_2.f(tikTokBean, "<this>");
        Collection imgList = tikTokBean.getImgList();
        return !(imgList == null || imgList.isEmpty());
    }
}
