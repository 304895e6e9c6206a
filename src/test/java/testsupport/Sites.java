package testsupport;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The video sites for tests: a local server that the hosts file (src/test/resources/hosts) names as
 * douyin.com, tiktok.com, kuaishou.com and so on. Its port has at most 4 digits, as the app's link
 * pattern allows.
 */
public final class Sites {
    private Sites() {
    }

    public static MockWebServer start(Dispatcher dispatcher) throws IOException {
        for (int port = 8700; port < 9999; port++) {
            MockWebServer server = new MockWebServer();
            server.setDispatcher(dispatcher);
            try {
                server.start(InetAddress.getByName("127.0.0.1"), port);
                return server;
            } catch (IOException busy) {
                server.close();
            }
        }
        throw new IOException("no free port");
    }

    /** A link on the site host, e.g. link(server, "v.douyin.com", "/abc") is http://v.douyin.com:8700/abc. */
    public static String link(MockWebServer server, String host, String path) {
        return "http://" + host + ":" + server.getPort() + path;
    }
}
