/*
 * The application object sets up the Mobile Ads and Vungle SDKs at process start, keeps track of
 * the most recently started activity, and shows an app-open ad each time the whole process returns
 * to the foreground while the splash setting is on. onCreate stores the singleton and then runs
 * initAppServices, which creates the AppOpenAdManager before the lifecycle callbacks and the
 * process observer that read it are registered. AppOpenAdManager holds one cached ad, its load
 * time and loading and showing flags. loadAd fetches an ad only when none is usable and the
 * traffic guard allows it. showAd displays the ad, then clears it and loads a fresh one after
 * dismissal.
 */
package mi.tiktokloader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import fraud.AdTrafficGuard;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

import mi.tiktokloader.ad.AdMobManager;
import mi.tiktokloader.settings.SettingHelper;

import analytics.Analytics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    @NotNull
    public static final Companion companion = new Companion(null);
    @Nullable
    private Activity currentActivity;
    /**
     * Set in onCreate, so it is null for any caller that runs before the application is created.
     */
    private static BaseApplication instance;
    /**
     * Created in initAds; every reader throws an uninitialized-property exception if it is still
     * null.
     */
    private AppOpenAdManager appOpenAdManager;

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * The manager is built inside initAds before this object is registered for activity and
     * process events, so those callbacks always find it set.
     */
    private void initAppServices() {
        this.initAds();
        this.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private void initAds() {
        // The completion callback does nothing beyond its null check, and the manager is created
        // right away without waiting for initialization to finish.
        MobileAds.initialize(this, status -> onAdsInitialized(status));
        this.appOpenAdManager = this.new AppOpenAdManager();
        this.initVungle();
    }

    /**
     * Public entry for requesting an ad; it delegates to loadAd, which may do nothing if any of
     * its load conditions fails.
     */
    public final void loadSplashAd(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        AppOpenAdManager manager = this.appOpenAdManager;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appOpenAdManager");
            manager = null;
        }

        manager.loadAd(context);
    }

    @Override
    public void onActivityCreated(@NotNull Activity activity, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    private void initVungle() {
        VungleAds.Companion.init(this, "YOUR_VUNGLE_APP_ID", new VungleInitListener());
    }

    private static void onAdsInitialized(InitializationStatus status) {
        Intrinsics.checkNotNullParameter(status, "status");
    }

    @Override
    public void onActivityDestroyed(@NotNull Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivityPaused(@NotNull Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivityResumed(@NotNull Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivitySaveInstanceState(@NotNull Activity activity, @NotNull Bundle outState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(outState, "outState");
    }

    /**
     * An activity started while an ad is on screen is not recorded, so the previous activity
     * remains the one the next foreground ad is shown on.
     */
    @Override
    public void onActivityStarted(@NotNull Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        AppOpenAdManager manager = this.appOpenAdManager;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appOpenAdManager");
            manager = null;
        }

        if (!manager.getIsShowingAd()) {
            this.currentActivity = activity;
        }

    }

    @Override
    public void onActivityStopped(@NotNull Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        this.initAppServices();
    }

    /**
     * Fires on the process lifecycle's start event, not per activity, so switching between
     * activities of a foregrounded app does not show another ad.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onMoveToForeground() {
        Activity activity = this.currentActivity;
        if (activity != null) {
            if (SettingHelper.INSTANCE.isSplash()) {
                AppOpenAdManager manager = this.appOpenAdManager;
                if (manager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("appOpenAdManager");
                    manager = null;
                }

                manager.showAdIfAvailable(activity);
            }

        }
    }

    /**
     * Inner class that owns the single cached app-open ad and the flags that keep loads and shows
     * from overlapping.
     */
    final class AppOpenAdManager {
        @Nullable
        private AppOpenAd appOpenAd;
        private long loadTimeMillis;
        private boolean isAdLoading;
        private boolean isShowingAd;

        public AppOpenAdManager() {
        }

        // A loaded ad is treated as expired after four hours.
        private boolean isAdAvailable() {
            boolean available;
            // The ad must be non-null and still fresh; a null ad fails here even though
            // loadTimeMillis is then still zero.
            if (this.appOpenAd != null && this.isLoadedWithin(4L)) {
                available = true;
            } else {
                available = false;
            }

            return available;
        }


        /**
         * For numHours 4 the limit is 4 × 3,600,000 = 14,400,000 ms; an ad loaded 14,399,999 ms
         * ago passes, one loaded exactly 14,400,000 ms ago does not.
         */
        private boolean isLoadedWithin(long numHours) {
            return (new Date()).getTime() - this.loadTimeMillis < numHours * DateUtils.HOUR_IN_MILLIS;
        }

        public final boolean getIsShowingAd() {
            return this.isShowingAd;
        }

        public final void loadAd(@NotNull Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            boolean settingOn = SettingHelper.INSTANCE.isSplash();
            boolean loading = this.isAdLoading;
            boolean available = this.isAdAvailable();
            AdTrafficGuard guard = AdTrafficGuard.INSTANCE;
            // The values read above are only for this log line; the condition below reads every
            // one of them again.
            Log.d("ad_tag", "loadAd:settingOn=" + settingOn + ", isAdLoading=" +loading + ", isAdAvailable=" + available + ", fraudCanLoadAd="+guard.canLoadAd());
            // A load starts only when the setting is on, no load is in flight, no usable ad is
            // cached and the guard permits it; otherwise the call returns silently.
            if (SettingHelper.INSTANCE.isSplash() && !this.isAdLoading && !this.isAdAvailable() && guard.canLoadAd()) {
                // Set before the request so repeated calls while it is in flight return early;
                // both load callbacks clear it.
                this.isAdLoading = true;
                AdRequest request = AdMobManager.INSTANCE.buildAdRequest();
                Log.d("ad_tag", "splash start load.");
                // The guard hears of each load start and, below, of each failure; a successful
                // load is not reported to it.
                guard.onLoadStart();
                AppOpenAd.load(context,
                        "YOUR_APP_OPEN_AD_UNIT_ID",
                        request,
                        new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NotNull AppOpenAd ad) {
                        Intrinsics.checkNotNullParameter(ad, "ad");
                        setAppOpenAd(ad);
                        setIsAdLoading(false);
                        // Stamping the time here starts the four-hour window that isAdAvailable
                        // checks.
                        setLoadTimeMillis((new Date()).getTime());
                        Log.d("ad_tag", "splash onAdLoaded.");
                        Analytics.INSTANCE.logEvent("ad_splash_success", null);
                    }

                    @Override
                    public void onAdFailedToLoad(@NotNull LoadAdError loadAdError) {
                        Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
                        setIsAdLoading(false);
                        AdTrafficGuard.INSTANCE.onLoadFailed();
                        Log.d("ad_tag", "splash  onAdFailedToLoad: " + loadAdError.getMessage());
                        Analytics.INSTANCE.logEvent("ad_splash_failed", null);
                    }
                    });
            }

        }


        public final void setIsShowingAd(boolean showing) {
            this.isShowingAd = showing;
        }
        /**
         * Passes a callback whose onFinished does nothing, for callers that need no completion
         * signal.
         */
        public final void showAdIfAvailable(@NotNull final Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            this.showAd(activity, new NoOpCallback());
        }

        /**
         * The callback runs at most once per call: right away when no ad is ready, or later on
         * dismissal or a failure to show. It never runs when an ad is already showing.
         */
        public final void showAd(@NotNull final Activity activity, @Nullable final AdShowCallback callback) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            if (this.isShowingAd) {
                Log.d("ad_tag", "ShowAd, but the app open ad is already showing.");
            } else if (!this.isAdAvailable()) {
                Log.d("ad_tag", "ShowAd, but the app open ad is not ready yet.");
                // Signalling completion before starting the load lets a waiting caller go on
                // without an ad.
                if (callback != null) {
                    callback.onFinished();
                }

                this.loadAd(activity);
            } else {
                Log.d("ad_tag", "Will show ad.");
                AppOpenAd appOpen = this.appOpenAd;
                if (appOpen != null) {
                    // The content callback is attached before show so that the dismissal and
                    // failure events reach it.
                    appOpen.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clearing the ad and the flag first makes the reload below see no
                            // usable ad and no show in progress, so a new request can start.
                            AppOpenAdManager.this.setAppOpenAd(null);
                            AppOpenAdManager.this.setIsShowingAd(false);
                            Log.d("ad_tag", "onAdDismissedFullScreenContent.");
                            AdShowCallback cb = callback;
                            if (cb != null) {
                                cb.onFinished();
                            }

                            AppOpenAdManager.this.loadAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NotNull AdError adError) {
                            Intrinsics.checkNotNullParameter(adError, "adError");
                            // Unlike dismissal, a failure to show does not start a reload; the
                            // next showAd call that finds no ad starts one.
                            AppOpenAdManager.this.setAppOpenAd(null);
                            AppOpenAdManager.this.setIsShowingAd(false);
                            String message = "onAdFailedToShowFullScreenContent: " + adError.getMessage();
                            Log.d("ad_tag", message);
                            AdShowCallback cb = callback;
                            if (cb != null) {
                                cb.onFinished();
                            }

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d("ad_tag", "onAdShowedFullScreenContent.");
                            Analytics.INSTANCE.logEvent("ad_splash_show", null);
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            Analytics.INSTANCE.logEvent("ad_splash_click", null);

                            // Each click is reported to the traffic guard, which also decides in
                            // loadAd whether further loads may start.
                            AdTrafficGuard.INSTANCE.onAdClicked();


                        }
                    });
                }

                // Set before show so that any activity started during the ad is not taken as
                // currentActivity, and a second showAd call only logs.
                this.isShowingAd = true;

                AppOpenAd ad = this.appOpenAd;
                if (ad != null) {
                    ad.show(activity);
                }

            }
        }


        public final void setAppOpenAd(@Nullable AppOpenAd ad) {
            this.appOpenAd = ad;
        }


        public final void setLoadTimeMillis(long time) {
            this.loadTimeMillis = time;
        }

        public final void setIsAdLoading(boolean loading) {
            this.isAdLoading = loading;
        }

        /**
         * Used by showAdIfAvailable as a callback that ignores the completion signal.
         */
        final class NoOpCallback implements AdShowCallback {
            NoOpCallback() {
            }

            @Override
            public void onFinished() {
            }
        }
    }

    /**
     * Only logs the outcome of Vungle initialization; nothing else in this class waits on it.
     */
    static final class VungleInitListener implements InitializationListener {
        VungleInitListener() {
        }

        @Override
        public void onSuccess() {
            Log.d("VungleAds", "Vungle SDK init onSuccess()");
        }

        @Override
        public void onError(@NotNull VungleError vungleError) {
            Intrinsics.checkNotNullParameter(vungleError, "vungleError");
            Log.d("VungleAds", "onError(): " + vungleError.getLocalizedMessage());
        }
    }

    /**
     * Completion signal for showAd, fired when the ad is dismissed or fails to show, or at once
     * when no ad is ready.
     */
    public interface AdShowCallback {
        void onFinished();
    }

    public static final class Companion {
        @NotNull
        public final BaseApplication getApplication() {
            BaseApplication application = BaseApplication.getInstance();
            if (application == null) {
                Intrinsics.throwUninitializedPropertyAccessException("INSTANCE");
                application = null;
            }

            return application;
        }

        private Companion() {
        }

        /**
         * Takes an ignored argument and delegates to the private constructor; the static companion
         * field is created through it.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
