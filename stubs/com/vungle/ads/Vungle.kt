// Stand-in for the Vungle SDK (com.vungle.ads), a plain local replacement, no network: VungleAds, InitializationListener,
// VungleError, AdConfig, BaseAd, BannerAd, BannerAdSize, InterstitialAd and their listeners.
package com.vungle.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import kotlin.math.roundToInt

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

class VungleAds {
    companion object {
        /** Always succeeds: onSuccess is posted to the main looper. */
        fun init(context: Context, appId: String, listener: InitializationListener) {
            mainHandler.post { listener.onSuccess() }
        }
    }
}

interface InitializationListener {
    fun onSuccess()
    fun onError(vungleError: VungleError)
}

class VungleError(val code: Int, message: String) : Exception(message)

class AdConfig

interface BaseAdListener {
    fun onAdLoaded(baseAd: BaseAd)
    fun onAdStart(baseAd: BaseAd)
    fun onAdImpression(baseAd: BaseAd)
    fun onAdEnd(baseAd: BaseAd)
    fun onAdClicked(baseAd: BaseAd)
    fun onAdLeftApplication(baseAd: BaseAd)
    fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError)
    fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError)
}

interface BannerAdListener : BaseAdListener

interface InterstitialAdListener : BaseAdListener

abstract class BaseAd(protected val context: Context) {
    var adListener: BaseAdListener? = null
    protected var loaded = false

    /** Always succeeds with a blank ad: onAdLoaded is posted to the main looper. */
    fun load() {
        mainHandler.post {
            loaded = true
            adListener?.onAdLoaded(this)
        }
    }
}

enum class BannerAdSize(val width: Int, val height: Int) {
    BANNER(320, 50),
    VUNGLE_MREC(300, 250)
}

class BannerAd(context: Context, placementId: String, private val size: BannerAdSize) : BaseAd(context) {
    private var bannerView: View? = null

    /** A blank view of the banner size, once loaded. */
    fun getBannerView(): View? {
        if (loaded && bannerView == null) {
            bannerView = object : View(context) {
                override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                    val density = resources.displayMetrics.density
                    setMeasuredDimension(resolveSize((size.width * density).roundToInt(), widthMeasureSpec),
                        resolveSize((size.height * density).roundToInt(), heightMeasureSpec))
                }
            }.apply { setBackgroundColor(Color.LTGRAY) }
        }
        return bannerView
    }
}

class InterstitialAd(context: Context, placementId: String, adConfig: AdConfig) : BaseAd(context) {
    fun canPlayAd(): Boolean = loaded

    /** Reports start, impression, then end on the main looper; the ad plays once. */
    fun play() {
        loaded = false
        mainHandler.post {
            adListener?.onAdStart(this)
            adListener?.onAdImpression(this)
            adListener?.onAdEnd(this)
        }
    }
}
