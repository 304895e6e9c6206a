package download;

import android.content.Context;
import android.widget.ImageView;

import bility.dy.downloader.R;

import com.bumptech.glide.request.a_2;

import kotlin.jvm.internal.Intrinsics;

import k2.c_2;

import org.jetbrains.annotations.NotNull;

import y2.r_2;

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
     * Loads url into imageView with a placeholder drawable. If i > 0, the y2.g_2 and r_2(i)
     * transforms are added. If i <= 0, the image loads without them, which is also the
     * default-argument case.
     */
    public final void load(@NotNull Context context, @NotNull ImageView imageView, @NotNull String str, int i) {
        k2.f_2 l;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(imageView, "imageView");
        Intrinsics.checkNotNullParameter(str, "url");
        a_2 q = c_2.t(context).q(str);
        if (i > 0) {
            q = q.f0(new y2.g_2(), new r_2(i));
        }
        l = (k2.f_2) q.S(R.drawable.iv_place_holder);
        l.u0(imageView);
    }

    /**
     * Applies y2.g_2 and the h3.g_2.h0() options. Unlike load, no placeholder is set.
     */
    public final void loadWithOptions(@NotNull Context context, @NotNull ImageView imageView, @NotNull String str) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(imageView, "imageView");
        Intrinsics.checkNotNullParameter(str, "url");
        k2.f_2 d0 = (k2.f_2) c_2.t(context).q(str).d0(new y2.g_2());
        d0.b(h3.g_2.h0()).u0(imageView);
    }
}
