package testsupport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mi.tiktokloader.settings.SettingHelper;

import org.robolectric.shadows.ShadowLooper;

/** Remote settings for a test: a JSON file for the Remote Config stand-in, fetched as the splash does. */
public final class RemoteSettings {
    private RemoteSettings() {
    }

    public static void fetch(String json) throws IOException {
        File file = File.createTempFile("remote", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("remote.config.file", file.getPath());
        SettingHelper.INSTANCE.init();
        ShadowLooper.idleMainLooper();
    }

    /** The stand-in keeps the last fetched values, so this fetches none before dropping the file. */
    public static void reset() throws IOException {
        fetch("{}");
        System.clearProperty("remote.config.file");
    }
}
