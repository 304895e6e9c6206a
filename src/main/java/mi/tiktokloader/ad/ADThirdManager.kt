/*
 * Loads Vungle banner and interstitial ads through a process-wide singleton. loadBanner fills a
 * container once with a centred, full-width banner view. The interstitial path shares two fields.
 * preLoadInterest starts a load only when no ad is held and none is in flight. The listener clears
 * the in-flight flag on load success or failure, and playInterest plays the held ad if the SDK
 * reports that it can. onSplashFinished triggers a preload when the setting allows, and ending or
 * failing to play an ad drops it so a later preload can begin.
 */
package mi.tiktokloader.ad

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vungle.ads.BannerAd
import com.vungle.ads.BannerAdSize
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleError
import com.vungle.ads.AdConfig
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.BannerAdListener
import analytics.Analytics
import mi.tiktokloader.BaseApplication
import mi.tiktokloader.settings.SettingHelper
import download.AdCacheCleaner

object ADThirdManager {

    /**
     * True from the start of an interstitial load until onAdLoaded or onAdFailedToLoad runs; it
     * keeps loads from overlapping.
     */
    private var loadingInterest: Boolean = false
    private var interstitialAd: InterstitialAd? = null

    fun loadBanner(context: Context, container: ViewGroup, adId: String, size: BannerAdSize) {
        // A container that already has children is left alone, so repeated calls do not stack
        // banners.
        if (container.childCount > 0) {
            return
        }
        val bannerAd = BannerAd(context, adId, size)

        bannerAd.adListener = object : BannerAdListener {
            override fun onAdEnd(baseAd: BaseAd) {
            }

            override fun onAdStart(baseAd: BaseAd) {
            }

            override fun onAdClicked(baseAd: BaseAd) {
            }

            override fun onAdLeftApplication(baseAd: BaseAd) {
            }

            override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            }

            override fun onAdImpression(baseAd: BaseAd) {
            }

            // The banner view is added only once loading succeeds; a failed load leaves the
            // container empty, so a later call can try again.
            override fun onAdLoaded(baseAd: BaseAd) {
                (baseAd as? BannerAd)?.getBannerView()?.let {
                    container.addView(
                            it,
                            FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT
                            ).apply {
                                gravity = Gravity.CENTER_HORIZONTAL
                            }
                    )
                }
            }

            override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {

            }

        }

        bannerAd.load()
    }


    fun preLoadInterest(context: Context) {
        // Both conditions must hold: for example, after onAdEnd clears interstitialAd while
        // loadingInterest is false, a new load begins.
        if (interstitialAd == null && !loadingInterest) {
            Analytics.logEvent("ad_interest_start")
            Log.d("ADThirdManager", "start load interest")
            loadingInterest = true
            var placementRefId = "YOUR_INTERSTITIAL_PLACEMENT_ID"
            var config = AdConfig()
            var localItrAd = InterstitialAd(context, placementRefId, config)
            localItrAd.adListener = object : InterstitialAdListener {
                override fun onAdEnd(baseAd: BaseAd) {
                    // Dropping the finished ad lets the next preLoadInterest build a fresh one.
                    interstitialAd = null
                }

                override fun onAdStart(baseAd: BaseAd) {

                }

                override fun onAdClicked(baseAd: BaseAd) {

                }

                override fun onAdLeftApplication(baseAd: BaseAd) {

                }

                override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                    interstitialAd = null
                }

                override fun onAdImpression(baseAd: BaseAd) {
                }

                override fun onAdLoaded(baseAd: BaseAd) {
                    Log.d("ADThirdManager", "Ad was loaded.")
                    Log.d("VungleAds", "Ad was loaded.")
                    // Stores the loaded instance for playInterest and ends the in-flight state.
                    interstitialAd = baseAd as InterstitialAd
                    Analytics.logEvent("ad_interest_success")
                    loadingInterest = false
                }

                override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                    // On failure the ad is dropped, and its code and message go into both the log
                    // and the analytics event.
                    interstitialAd = null
                    val errorMessage = "code: ${adError.code}, message: ${adError.message}"
                    Log.d("ADThirdManager", errorMessage)
                    Log.d("VungleAds", errorMessage)

                    Analytics.logEvent("ad_interest_failed") {
                        putString("error_msg", errorMessage)
                    }
                    loadingInterest = false
                }
            }

            localItrAd.load()
            interstitialAd = localItrAd
        }
    }

    /**
     * Called once the splash has opened home: with the lift splash interstitial on, the next one is
     * loaded so that playInterest has an ad to show.
     */
    fun onSplashFinished() {
        if (SettingHelper.isLiftSplashInterstitial()) {
            preLoadInterest(BaseApplication.companion.application)
        }
    }

    fun playInterest() {
        // With no ad held, the ad cache is cleared and a miss is logged; this method never starts
        // a load itself.
        if (interstitialAd == null) {
            AdCacheCleaner.clear()
            Analytics.logEvent("ad_interest_no_hit")
        } else {
            Analytics.logEvent("ad_interest_hit")
            // A held ad counts as a hit even when canPlayAd is false and nothing plays.
            if (interstitialAd?.canPlayAd() == true) {
                interstitialAd?.play()
            }
        }
    }
}
