package download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import bility.dy.downloader.R;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import org.jetbrains.annotations.NotNull;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public final class ImageLoader {
    @NotNull
    public static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    // Default-argument bridge: bit 8 of the mask replaces cornerRadius with 0.
    public static void load$default(ImageLoader imageLoader, Context context, ImageView imageView, String url, int cornerRadius, int mask, Object obj) {
        imageLoader.load(context, imageView, url, (mask & 8) != 0 ? 0 : cornerRadius);
    }

    /**
     * Loads url into imageView with a placeholder drawable. If cornerRadius > 0, CenterCrop and
     * RoundedCorners(cornerRadius) transforms are added. If cornerRadius <= 0, the image loads
     * without them, which is also the default-argument case.
     */
    public final void load(@NotNull Context context, @NotNull ImageView imageView, @NotNull String url, int cornerRadius) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(imageView, "imageView");
        Intrinsics.checkNotNullParameter(url, "url");
        RequestBuilder<Drawable> request = Glide.with(context).load(url);
        if (cornerRadius > 0) {
            request = request.transform(new CenterCrop(), new RoundedCorners(cornerRadius));
        }
        request.placeholder(R.drawable.iv_place_holder).into(imageView);
    }

    /**
     * Applies CenterCrop and the circle-crop options. Unlike load, no placeholder is set.
     */
    public final void loadWithOptions(@NotNull Context context, @NotNull ImageView imageView, @NotNull String url) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(imageView, "imageView");
        Intrinsics.checkNotNullParameter(url, "url");
        Glide.with(context).load(url).transform(new CenterCrop()).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(imageView);
    }
}
