package adblock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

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
        assertTrue(AdBlocker.Loader.isBlocked("https://cdn.eu.ads.example/banner.js"));
    }

    @Test
    public void blocksOnlyTheUrlsThatMatchTheHostFilter() {
        assertTrue(AdBlocker.Loader.isBlocked("https://tracker.example/pixel.gif?id=1"));
        assertFalse(AdBlocker.Loader.isBlocked("https://tracker.example/page.html"));
    }

    @Test
    public void neverBlocksASingleLabelHost() {
        assertFalse(AdBlocker.Loader.isBlocked("http://localhost/ads.js"));
    }
}
