package mi.tiktokloader.ad.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.nativead.NativeAd

/**
 * The frame a native ad is shown in; it stays hidden until an ad is set.
 */
class TemplateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var nativeAd: NativeAd? = null

    init {
        visibility = GONE
    }

    fun setNativeAd(ad: NativeAd) {
        nativeAd = ad
        visibility = VISIBLE
    }
}
