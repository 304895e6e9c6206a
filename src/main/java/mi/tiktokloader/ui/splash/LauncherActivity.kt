/*
 * Runs a splash countdown whose length comes from settings, animates the logo and then a loading
 * label, and opens the home screen when the countdown ends. Settings are initialised before the
 * splash time is read. While the splash is shown, it listens on the event bus for setting updates
 * and, depending on flags, schedules an interstitial, loads a splash ad, or preloads an
 * interstitial. The two animations are chained: the logo animation's end starts the label fade-in.
 */
package mi.tiktokloader.ui.splash

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import app.res.ViewIds
import bility.dy.downloader.R
import com.google.common.eventbus.Subscribe
import download.ScreenUtils
import event.SettingUpdateEvent
import mi.tiktokloader.BaseApplication
import mi.tiktokloader.HomeActivity
import mi.tiktokloader.ad.ADThirdManager
import mi.tiktokloader.ad.AdMobManager
import mi.tiktokloader.settings.SettingHelper
import mi.tiktokloader.utils.EventBusInstance
import util.DensityUtils

class LauncherActivity : AppCompatActivity() {

    /**
     * Null until startCountdown runs. Kept so that onDestroy can cancel it.
     */
    private var countDownTimer: CountDownTimer ?= null

    /**
     * Whole seconds left, rounded up. With 2,400 ms left, 2,400 / 1000 = 2, plus 1 gives 3. Set to
     * 0 on finish.
     */
    private var remainingSeconds : Long = 0

    private fun startCountdown(seconds: Long) {
        // A setting of 3 gives 3,000 ms with a tick every second. A zero or negative value makes
        // CountDownTimer finish straight after start.
        countDownTimer = object : CountDownTimer(seconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                remainingSeconds = millisUntilFinished / 1000 + 1
            }

            override fun onFinish() {
                remainingSeconds = 0
                // Reaching the end of the countdown is the only path to the home screen.
                proceedToHome()
            }
        }
        countDownTimer?.start()
    }

    // 初始化Setting相关
    private fun initSettings() {
        // A failure in init is printed and swallowed, so the splash still reads getSplashTime and
        // carries on.
        try {
            SettingHelper.init()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onSplashReady() {}

    private fun startLogoAnimation() {
        // Final Y position of the logo
        val translationY = (ScreenUtils.getScreenHeight() / 2 - DensityUtils.dp2px(90)).toFloat()

        // Posting defers the work until the logo view is attached and laid out, so the y values
        // set here are not overridden by layout.
        findViewById<ImageView>(ViewIds.ivLogo).post {
            // Place the label at the vertical center of the screen
            findViewById<TextView>(ViewIds.tvLoadingLabel).y = (ScreenUtils.getScreenHeight() / 2).toFloat()

            // Show the logo before the animation starts
            findViewById<ImageView>(ViewIds.ivLogo).visibility = View.VISIBLE

            // Move the logo to its final position while fading it in
            ValueAnimator.ofFloat(0.5f, 1f).apply {
                // The value goes from 0.5 to 1, so the logo's y moves from half the target (345 in
                // the example) to the full target (690), and its alpha rises from 0.5 to 1.
                // OvershootInterpolator briefly pushes the value past 1 before it settles.
                addUpdateListener { animation ->
                    val value = animation.animatedValue as Float
                    findViewById<ImageView>(ViewIds.ivLogo).y = translationY * value
                    // Logo fade-in effect
                    findViewById<ImageView>(ViewIds.ivLogo).alpha = value
                }
                interpolator = OvershootInterpolator()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        startFadeInAnimation()
                    }
                })
                duration = 2500
                start()
            }
        }
    }

    /**
     * The label's alpha follows animatedFraction from 0 to 1 over 1.5 s. The loading layout is
     * made visible at once, not after the fade.
     */
    private fun startFadeInAnimation() {
        findViewById<TextView>(ViewIds.tvLoadingLabel).visibility = View.VISIBLE
        ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener { animation ->
                val value = animation.animatedFraction
                findViewById<TextView>(ViewIds.tvLoadingLabel).alpha = value
            }
            duration = 1500
            start()
        }
        // loading布局
        findViewById<LinearLayoutCompat>(ViewIds.loadingLayout).visibility = View.VISIBLE
    }

    private fun goToHome() {
        // 跳转到主页
        val intent = Intent(this, HomeActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Starts the home screen and finishes this activity first, then tells ADThirdManager that the
     * splash is over.
     */
    fun proceedToHome() {
        goToHome()
        ADThirdManager.onSplashFinished()
    }

    /**
     * Registration comes before initSettings, so any SettingUpdateEvent posted afterwards reaches
     * onSettingUpdate. initSettings also precedes the read of the splash time.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // 注册 EventBus
        EventBusInstance.instance.register(this)

        initSettings()

        // 开始倒计时
        startCountdown(SettingHelper.getSplashTime().toLong())

        startLogoAnimation()

        onSplashReady()
    }

    companion object {
    }

    /**
     * Matches the registration in onCreate, so a destroyed splash receives no SettingUpdateEvent,
     * and stops the countdown, so it opens no home screen.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        // 取消订阅 EventBus
        EventBusInstance.instance.unregister(this)

        super.onDestroy()
    }

    /**
     * Only the first matching flag acts, in the order lift-splash interstitial, then splash ad,
     * then splash interstitial. With no flag set, nothing happens. Handler() binds to the calling
     * thread's Looper, and the interstitial plays 1,000 ms later.
     */
    @Subscribe
    fun onSettingUpdate(settingUpdateEvent: SettingUpdateEvent) {
        if (SettingHelper.isLiftSplashInterstitial()) {
            Handler().postDelayed({
                ADThirdManager.playInterest()
            }, 1000)
        } else if (SettingHelper.isSplash()) {
            BaseApplication.getInstance().loadSplashAd(this)
        } else if (SettingHelper.isSplashInterstitial()) {
            AdMobManager.preLoadInterest(this)
        }
    }
}
