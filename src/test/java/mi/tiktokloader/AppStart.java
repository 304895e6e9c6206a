package mi.tiktokloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import app.res.ViewIds;

import java.util.concurrent.TimeUnit;

import mi.tiktokloader.ui.splash.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way a launcher does, with Robolectric as its host: opens the manifest's launcher
 * activity, lets the splash count down, then prints what the home screen shows. With -Dlink=... the
 * link is typed into the link field and submitted, then each window that is showing is printed, the
 * result dialog included. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws InterruptedException {
        Robolectric.setupContentProvider(InitializationProvider.class, "bility.dy.downloader.androidx-startup");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent next = null;
        for (int second = 0; second < 30 && next == null; second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("the splash never opened the home screen");
        }
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("== " + home.getClass().getSimpleName());
        print(home.getWindow().getDecorView(), "");
        String link = System.getProperty("link");
        if (link != null && !link.isEmpty()) {
            ((EditText) home.findViewById(ViewIds.input_link)).setText(link);
            home.findViewById(ViewIds.startButton).performClick();
            // The page is fetched on a background thread: give it real time as well as clock time.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            System.out.println("== after submitting " + link);
            print(home.getWindow().getDecorView(), "");
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("== window " + dialog.getClass().getSimpleName());
                    print(dialog.getWindow().getDecorView(), "");
                }
            }
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + name + " \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println(indent + name + " [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
