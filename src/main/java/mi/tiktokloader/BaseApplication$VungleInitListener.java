package mi.tiktokloader;

import android.util.Log;

import com.vungle.ads.InitializationListener;
import com.vungle.ads.VungleError;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * This only logs the result. An init error is neither retried nor passed on, and the app keeps
 * running.
 */
public final class BaseApplication$VungleInitListener implements InitializationListener {
    BaseApplication$VungleInitListener() {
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
