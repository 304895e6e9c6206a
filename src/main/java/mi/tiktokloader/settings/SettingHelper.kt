/*
 * Reads app settings from Firebase Remote Config, where each of the keys "ad", "common" and
 * "parser" holds a JSON string that is decoded into a data class. Getters fetch the string and
 * decode it again on every call, so nothing is cached except the Remote Config instance. Flag
 * getters treat only the value 1 as on. init sets the fetch interval and starts fetchAndActivate,
 * and when that finishes a SettingUpdateEvent is posted so listeners can read the settings again.
 */
package mi.tiktokloader.settings

import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.annotations.SerializedName
import download.JsonUtils
import event.SettingUpdateEvent
import mi.tiktokloader.utils.EventBusInstance

object SettingHelper {

    /**
     * Lazy, so Firebase.remoteConfig is looked up on first use instead of when the object loads.
     */
    private val remoteConfigLazy = lazy {
        Firebase.remoteConfig
    }

    fun getAdSettings() : ADSettings {
        val config = getRemoteConfig().getString("ad")
        // If decoding yields null, a default ADSettings is returned, in which every ad flag except
        // reward_ad_on is 0.
        return JsonUtils.fromJson(config, ADSettings::class.java) ?: ADSettings()
    }

    private fun getCommonSettings() : CommonSettings {
        val config = getRemoteConfig().getString("common")
        return JsonUtils.fromJson(config, CommonSettings::class.java) ?: CommonSettings()
    }

    private fun getParserSettings() : ParserSettings {
        val config = getRemoteConfig().getString("parser")
        return JsonUtils.fromJson(config, ParserSettings::class.java) ?: ParserSettings()
    }

    private fun getRemoteConfig() = remoteConfigLazy.value

    fun isAutoPaste() : Boolean {
        // Any value other than 1, for example 0 or 2, counts as off.
        return getParserSettings().autoPaste == 1
    }

    fun isBannerHomePage() : Boolean {
        return getAdSettings().bannerHomePage == 1
    }

    fun isDownloadInterstitial() : Boolean {
        return getAdSettings().downloadInterstitial == 1
    }

    fun isDownloadedListBannerOn() : Boolean {
        return getAdSettings().downloadedListBannerOn == 1
    }

    /**
     * Returns the raw integer with no mapping; it defaults to 0 only when the whole parser config
     * fails to decode.
     */
    fun getDyWebParseAB() = getParserSettings().dyWebParseAB

    fun getDyParserType() = getParserSettings().dyParseType

    fun isLiftBannerHomePage() : Boolean {
        return getAdSettings().liftBannerHomePage == 1
    }

    fun isLiftDownloadedListBannerOn() : Boolean {
        return getAdSettings().liftDownloadedListBannerOn == 1
    }

    fun isLiftSplashInterstitial() : Boolean {
        return getAdSettings().liftSplashInterstitial == 1
    }

    fun isNativeHomePage() : Boolean {
        return getAdSettings().nativeHomePage == 1
    }

    fun isReviewVideoInterstitialAdOn() : Boolean {
        return getAdSettings().reviewVideoInterstitialAdOn == 1
    }

    /**
     * Falls back to 8 when the common config cannot be decoded.
     */
    fun getSplashTime() = getCommonSettings().splashTime

    fun isSplashInterstitial() : Boolean {
        return getAdSettings().splashInterstitial == 1
    }

    fun isSplash() : Boolean {
        return getAdSettings().splash == 1
    }

    fun init() {
        val configSettings = remoteConfigSettings {
            // Within 3600 seconds of the last fetch, Remote Config serves cached values instead of
            // fetching again.
            setMinimumFetchIntervalInSeconds(3600L)
        }
        // The settings task is not awaited, so the fetch below starts right away without waiting
        // for it.
        getRemoteConfig().setConfigSettingsAsync(configSettings)
        getRemoteConfig().fetchAndActivate().addOnCompleteListener { task ->
            onFetchComplete(task)
        }
    }

    private fun onFetchComplete(task: Task<*>) {
        // On success the task result is the Boolean from fetchAndActivate, which is only logged.
        val msg = if (task.isSuccessful) task.result.toString() else "Fetch settings failed"
        Log.d(SettingHelper::class.java.simpleName, msg)

        // The event is posted after both successful and failed fetches, so listeners refresh
        // either way.
        EventBusInstance.instance.post(SettingUpdateEvent())
    }

    // region inner

    data class CommonSettings (
        @SerializedName("splash_time") val splashTime : Int = 8
    )

    /**
     * Each property maps to the snake_case key in its SerializedName, and the defaults fill any
     * value that is not passed in.
     */
    data class ParserSettings (
        @SerializedName("dy_parser_type") val dyParseType : Int = 1,
        @SerializedName("dy_web_parser_ab") val dyWebParseAB : Int = 0,
        @SerializedName("auto_paste") val autoPaste : Int = 1
    )

    /**
     * Most fields are 0 or 1 flags, while download_frequency is a comma-separated string such as
     * "1,4,10", and splash_less_min and reward_ad_count are numbers.
     */
    data class ADSettings (
        @SerializedName("ad_all") val adAll : Int = 0,
        @SerializedName("splash") val splash : Int = 0,
        @SerializedName("home_splash") val homeSplash : Int = 0,
        @SerializedName("banner_check_result") val bannerCheckResult : Int = 0,
        @SerializedName("banner_home_page") val bannerHomePage : Int = 0,
        @SerializedName("native_home_page") val nativeHomePage : Int = 0,
        @SerializedName("splash_less_min") val splashLessMin : Int = 2,
        @SerializedName("downloaded_list_banner_on") val downloadedListBannerOn : Int = 0,
        @SerializedName("reward_ad_on") val rewardAdOn : Int = 1,
        @SerializedName("reward_ad_count") val rewardAdCount : Int = 3,
        @SerializedName("review_video_interstitial_ad_on") val reviewVideoInterstitialAdOn : Int = 0,
        @SerializedName("splash_interstitial") val splashInterstitial : Int = 0,
        @SerializedName("download_interstitial") val downloadInterstitial : Int = 0,
        @SerializedName("download_frequency") val downloadInterstitialFrequency : String = "1,4,10",
        @SerializedName("lift_splash_interstitial") val liftSplashInterstitial : Int = 0,
        @SerializedName("lift_banner_home_page") val liftBannerHomePage : Int = 0,
        @SerializedName("lift_downloaded_list_banner_on") val liftDownloadedListBannerOn : Int = 0,
    )

    // endregion
}
