package mi.tiktokloader;

/**
 * onFinished does nothing. It is used when the caller needs no notice that the ad flow ended.
 */
public final class BaseApplication$AppOpenAdManager$NoOpCallback implements BaseApplication.AdShowCallback {
    BaseApplication$AppOpenAdManager$NoOpCallback() {
    }

    @Override
    public void onFinished() {
    }
}
