package com.obtarex.masdedetv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.obtarex.masdedetv.activities.MainActivity;
import com.obtarex.masdedetv.fragments.LoadingFragment;
import com.obtarex.masdedetv.model.Ficha;
import com.obtarex.masdedetv.model.Lista;
import com.obtarex.masdedetv.model.Menu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Drives the app's screens against the stand-in site as a user would. */
public abstract class ScreenTest extends StandInSite {

    private static Path externalStorage;

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Creates the manifest's content providers, as Android does when the app starts (Picasso.get() needs its own). */
    @Before
    public void createProviders() throws Exception {
        // one external storage folder for the run, as on a device: FileProvider caches its root at first creation
        if (externalStorage == null) {
            externalStorage = Files.createTempDirectory("external-storage");
        }
        ShadowEnvironment.setExternalStorageDirectory(externalStorage);
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
    }

    /**
     * Lets the main looper, background tasks and network calls run until the condition holds; the
     * app's clock moves on with the real one, so delayed messages (e.g. Picasso's batches) arrive.
     */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("waited in vain for " + what);
    }

    /** Starts an activity and lets it settle. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts an activity that the user leaves, and comes back to, before its first load ends. */
    protected static <T extends Activity> T leftMidLoad(Class<T> type, Intent intent) {
        List<Runnable> waiting = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(waiting::add); // the first load waits, as behind a slow network
        ActivityController<T> screen;
        try {
            screen = Robolectric.buildActivity(type, intent).create().start().resume();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        screen.pause().stop();
        waiting.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        shadowOf(Looper.getMainLooper()).idle(); // the user is away a while
        return screen.restart().resume().visible().get();
    }

    /** Waits until the screen shows no loading overlay. */
    protected static void idleUntilNoOverlay(Activity activity) {
        idleUntil("no loading overlay", () -> !loading(activity));
    }

    /** Whether the screen shows a loading overlay. */
    protected static boolean loading(Activity activity) {
        return activity.getFragmentManager().getFragments().stream().anyMatch(LoadingFragment.class::isInstance);
    }

    /** The next activity the app asked to start, once it does. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        idleUntil("an activity to start", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Every text the views under root show, one per line. */
    protected static String textOf(View root) {
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView field = (TextView) view;
            if (field.getText().length() > 0) {
                text.append(field.getText()).append('\n');
            } else if (field.getHint() != null) {
                text.append('[').append(field.getHint()).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Opens the main menu and clicks the entry with the given title; gives the screen it starts. */
    protected static Intent menuEntry(int title) {
        MainActivity main = start(MainActivity.class, new Intent());
        Menu entry = new Menu();
        entry.titulo = string(title);
        browse(main).getOnItemViewClickedListener().onItemClicked(null, entry, null, null);
        return nextStarted();
    }

    protected static BrowseFragment browse(Activity activity) {
        return fragment(activity, BrowseFragment.class);
    }

    /** The screen's fragment of that type (a loading overlay may share its container). */
    protected static <T> T fragment(Activity activity, Class<T> type) {
        return type.cast(activity.getFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** Each row's header with the titles it shows, once the screen has loaded the given number of rows. */
    protected static Map<String, List<String>> rows(Activity screen, int count) {
        idleUntil(count + " rows", () -> browse(screen).getAdapter() != null && browse(screen).getAdapter().size() == count);
        return rows(browse(screen).getAdapter());
    }

    protected static Map<String, List<String>> rows(ObjectAdapter adapter) {
        Map<String, List<String>> rows = new LinkedHashMap<>();
        for (int i = 0; i < adapter.size(); i++) {
            ListRow row = (ListRow) adapter.get(i);
            rows.put(row.getHeaderItem().getName(), titles(row.getAdapter()));
        }
        return rows;
    }

    /** The titles of the titles or lists an adapter holds. */
    protected static List<String> titles(ObjectAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int j = 0; j < adapter.size(); j++) {
            Object item = adapter.get(j);
            titles.add(item instanceof Lista ? ((Lista) item).getNombre() : ((Ficha) item).getTitulo());
        }
        return titles;
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The message of the last dialog the app showed, once it shows one. */
    protected static String latestMessage() {
        idleUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected static String screenText(Activity activity) {
        return textOf(activity.getWindow().getDecorView());
    }
}
