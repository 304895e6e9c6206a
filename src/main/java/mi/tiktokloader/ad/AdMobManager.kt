/*
 * Holds one shared advertising state for the app: banner and native ads are loaded straight into a
 * caller's container, while one interstitial is cached between preloading and display.
 * preLoadInterest starts a single load at a time, and its callback stores the ad and clears the
 * loading flag. showInterstitial either shows the cached ad or runs the caller's fallback at once.
 * InterstitialCallback clears the cache after the ad is dismissed or fails to show, so the next
 * preLoadInterest call can fetch a fresh one. The init block sets the request configuration on
 * first access to the object, before any request here is built.
 */
package mi.tiktokloader.ad

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import bility.dy.downloader.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import mi.tiktokloader.ad.views.TemplateView
import analytics.Analytics
import download.AdCacheCleaner

object AdMobManager {
    /**
     * At most one ready ad is cached here, and null means none is ready; the load callback fills
     * it and InterstitialCallback empties it.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * True while an interstitial request is in flight; both load callbacks reset it, whether the
     * load succeeds or fails.
     */
    private var loading = false
    fun setLoading(value: Boolean) {
        loading = value
    }

    fun setInterstitialAd(ad: InterstitialAd?) {
        this.interstitialAd = ad
    }

    // Devices listed here receive test ads.
    init {
        val testDeviceIds: List<String> = listOf(
            "18CB5164C7DE73B68BB7D1E95572D19A",
            "1BB1BB4E38FD52933DF9A8C0CAA8AD5F",
            "B0A1BEF1261EDC41D94AE1A2C24330E3",
            "FC7BFEAFF9A34D59979609FCA4266118",
            "0E788F0739E400C314492FCEAB457780",
            "65C1D64D29DA8142E02B6D6FA42E3E54"
        )
        // The configuration is set globally through MobileAds, so it applies to every request this
        // object builds afterwards.
        val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)
    }

    /**
     * The initialization status is ignored, and nothing waits for it.
     */
    private fun onInitializationComplete(initializationStatus: InitializationStatus) {}
    private fun addNativeAdView(context: Context, container: ViewGroup, nativeAd: NativeAd) {
        val inflater = LayoutInflater.from(context)
        // Inflating with a null parent drops the layout root's XML layout params, so addView gives
        // it the container's default params; each call appends another view.
        val view = inflater.inflate(R.layout.layout_gnt_view, null)
        val adTemplate = view?.findViewById<TemplateView>(R.id.my_template)
        adTemplate?.setNativeAd(nativeAd)
        container.addView(view)
    }

    fun addBannerView(context: Context, container: ViewGroup, id: String, adSize: AdSize) {
        // Any existing child blocks the load, so repeated calls on the same container do not stack
        // banners.
        if (container.childCount > 0) {
            return
        }
        // Initialization is requested on every banner that passes the guard, and loadAd below runs
        // without waiting for it to finish.
        MobileAds.initialize(container.context) { initializationStatus ->
            onInitializationComplete(
                initializationStatus
            )
        }
        val adView = AdView(context)
        adView.setAdSize(adSize)
        adView.adUnitId = id
        adView.loadAd(buildAdRequest())
        adView.adListener = object : AdListener() {
            override fun onAdClicked() {
                super.onAdClicked()
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                Log.e("AdMobManager", "Banner onAdFailedToLoad $adError")
                Analytics.logEvent("ad_banner_failed") {
                    putString("err_msg", adError.message)
                }
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                Log.e("AdMobManager", "Banner onAdLoaded")
                Analytics.logEvent("ad_banner_success") {
                    putString("adId", id)
                }
            }
        }
        // The banner fills the container's width and takes only the height its ad size needs.
        container.addView(
            adView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
    }

    fun loadNativeAd(context: Context, container: ViewGroup) {
        val builder = AdLoader.Builder(context, "ca-app-pub-3686285986175518/5494720510")
        // Each native ad that loads is appended to the container through addNativeAdView, with no
        // check for children already present.
        builder.forNativeAd { ad -> addNativeAdView(context, container, ad) }
        val adLoader = builder.build()
        adLoader.loadAd(buildAdRequest())
    }


    /**
     * Every load here uses the same default request, with no extras or targeting.
     */
    fun buildAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    fun preLoadInterest(context: Context) {
        // If an ad is already cached or a load is in flight, the call returns without requesting,
        // so a burst of calls yields one request.
        if (interstitialAd == null && !loading) {
            val adRequest: AdRequest = buildAdRequest()
            Analytics.logEvent("ad_interest_start")
            Log.d("AdMobManager", "start load interest")
            // The flag is set before load is called, so calls made while the load runs are
            // skipped.
            loading = true
            InterstitialAd.load(context,
                "ca-app-pub-3686285986175518/7140460554",
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        Log.d("AdMobManager", "Ad was loaded.")
                        this@AdMobManager.setInterstitialAd(interstitialAd)
                        Analytics.logEvent("ad_interest_success")
                        setLoading(false)
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        setInterstitialAd(null)
                        val errorMessage =
                            "domain: ${loadAdError.domain}, code: ${loadAdError.code}, " + "message: ${loadAdError.message}"
                        Log.d("AdMobManager", errorMessage)
                        Analytics.logEvent("ad_interest_failed") {
                            putString(
                                "error_msg",
                                errorMessage
                            )
                        }
                        setLoading(false)
                    }
                })
        }
    }

    fun showInterstitial(context: Context, action: FallbackAction? = null) {
        // With no cached ad, the fallback runs immediately; with an ad, once it is dismissed or
        // fails to show.
        if (interstitialAd == null) {
            AdCacheCleaner.clean()
            Analytics.logEvent("ad_interest_no_hit")
            action?.onFallback()
        } else {
            Analytics.logEvent("ad_interest_hit")
            // The callback is attached before show so that dismissal or a show failure reaches the
            // fallback; context must be an Activity for the cast to succeed.
            interstitialAd?.fullScreenContentCallback = InterstitialCallback(action)
            // The ad stays cached after show; only InterstitialCallback clears it.
            interstitialAd?.show(context as Activity)
        }
    }

    interface FallbackAction {
        fun onFallback()
    }

    /**
     * Both terminal outcomes clear the cached ad and then run the fallback, so the caller's flow
     * continues whether or not the ad was seen.
     */
    class InterstitialCallback(private val fallbackAction: FallbackAction?) : FullScreenContentCallback() {

        override fun onAdDismissedFullScreenContent() {
            Log.d("AdMobManager", "Ad was dismissed.")
            setInterstitialAd(null)
            fallbackAction?.onFallback()
        }

        override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
            Log.d("AdMobManager", "Ad failed to show.")
            setInterstitialAd(null)
            fallbackAction?.onFallback()
        }

        /**
         * Only logs; the ad stays cached until it is dismissed.
         */
        override fun onAdShowedFullScreenContent() {
            Log.d("AdMobManager", "Ad showed fullscreen content.")
            Analytics.logEvent("ad_interest_show")
        }
    }
}
