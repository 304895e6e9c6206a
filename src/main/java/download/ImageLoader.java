package download;

import android.content.Context;
import android.widget.ImageView;

import bility.dy.downloader.R;

import com.bumptech.glide.request.BaseRequestOptions;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import org.jetbrains.annotations.NotNull;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public final class ImageLoader {
    @NotNull
    public static final ImageLoader INSTANCE;

    static {
        ImageLoader imageLoader = new ImageLoader();
        INSTANCE = imageLoader;
    }

    private ImageLoader() {
    }

    // Default-argument bridge: bit 8 of the mask replaces i with 0.
    public static void load$default(ImageLoader imageLoader, Context context, ImageView imageView, String str, int i, int mask, Object obj) {
        imageLoader.load(context, imageView, str, (mask & 8) != 0 ? 0 : i);
    }

    /**
     * Loads url into imageView with a placeholder drawable. If i > 0, CenterCrop and RoundedCorners(i)
     * transforms are added. If i <= 0, the image loads without them, which is also the
     * default-argument case.
     */
    public final void load(@NotNull Context context, @NotNull ImageView imageView, @NotNull String str, int i) {
        RequestBuilder l;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(imageView, "imageView");
        Intrinsics.checkNotNullParameter(str, "url");
        BaseRequestOptions q = Glide.with(context).load(str);
        if (i > 0) {
            q = q.transform(new CenterCrop(), new RoundedCorners(i));
        }
        l = (RequestBuilder) q.placeholder(R.drawable.iv_place_holder);
        l.into(imageView);
    }

    /**
     * Applies CenterCrop and the circle-crop options. Unlike load, no placeholder is set.
     */
    public final void loadWithOptions(@NotNull Context context, @NotNull ImageView imageView, @NotNull String str) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(imageView, "imageView");
        Intrinsics.checkNotNullParameter(str, "url");
        RequestBuilder d0 = (RequestBuilder) Glide.with(context).load(str).transform(new CenterCrop());
        d0.apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(imageView);
    }
}
