/*
 * Checks AdBlocker.Loader's URL matching and how it handles a download that breaks off. Each test
 * starts from one list written to adblocker.txt and loaded: an exact host, a host with a path
 * filter and a single-label host.
 */
package adblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.obtarex.masdedetv.provider.net.LocalHosts;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdBlockerTest {

    // the list as the splash downloads it to adblocker.txt: "host" or "host;filter" per line
    private static final String HOSTS = "ads.example\ntracker.example;/pixel\nlocalhost\n";

    /**
     * Runs before every test, so the download test's final check compares against this list.
     */
    @Before
    public void loadHosts() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = context.openFileOutput("adblocker.txt", Context.MODE_PRIVATE)) {
            out.write(HOSTS.getBytes(StandardCharsets.UTF_8));
        }
        AdBlocker.Loader.loadHosts(context);
    }

    @Test
    public void blocksAListedHost() {
        assertTrue(AdBlocker.Loader.isBlocked("https://ads.example/banner.js"));
    }

    @Test
    public void blocksASubdomainOfAListedHost() {
        // Two extra labels in front of the listed host still match.
        assertTrue(AdBlocker.Loader.isBlocked("https://cdn.eu.ads.example/banner.js"));
    }

    @Test
    public void blocksOnlyTheUrlsThatMatchTheHostFilter() {
        assertTrue(AdBlocker.Loader.isBlocked("https://tracker.example/pixel.gif?id=1"));
        // Same host, but the path lacks /pixel, so the URL passes.
        assertFalse(AdBlocker.Loader.isBlocked("https://tracker.example/page.html"));
    }

    @Test
    public void neverBlocksASingleLabelHost() {
        // localhost is on the list, yet it must pass.
        assertFalse(AdBlocker.Loader.isBlocked("http://localhost/ads.js"));
    }

    @Test
    public void keepsTheListWhenItsDownloadBreaksOff() throws IOException {
        // the list host answers 200, then the connection drops part-way through the body
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/blocker", ex -> {
            // Promises 1000 body bytes but sends 14 and closes, so the body ends early.
            ex.sendResponseHeaders(200, 1000);
            ex.getResponseBody().write("other.example\n".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        host.start();
        // Port 0 picked a free port, and the listed hosts now lead to this server.
        System.setProperty(LocalHosts.PROPERTY, "http://127.0.0.1:" + host.getAddress().getPort() + "/");
        Context context = RuntimeEnvironment.getApplication();
        try {
            // blockingAwait rethrows an error, so the load must complete despite the short body.
            AdBlocker.Loader.createObservable(context).blockingAwait();
        } finally {
            // Cleared in finally so later tests reach the real hosts even when the load fails.
            System.clearProperty(LocalHosts.PROPERTY);
            host.stop(0);
        }
        assertEquals(HOSTS, new String(Files.readAllBytes(context.getFileStreamPath("adblocker.txt").toPath()), StandardCharsets.UTF_8));
    }
}
