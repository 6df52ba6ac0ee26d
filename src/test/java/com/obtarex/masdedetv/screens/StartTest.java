/*
 * Covers the splash screen's start-up paths. With no session it opens login after fetching the
 * ad-block host list, and if it is left mid-work it opens nothing. A newer version on the site
 * brings up an update dialog and a download, and ad-free tokens that are invalid or already
 * registered are refused with a message. The update tests share updateDialog and accept, and reset
 * the site's version in finally. Background work runs either through the idle helpers or by hand,
 * once the AsyncTask executor is replaced.
 */
package com.obtarex.masdedetv.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.ScreenTest;
import com.obtarex.masdedetv.activities.LoginActivity;
import com.obtarex.masdedetv.activities.SplashActivity;
import com.obtarex.masdedetv.prefs.PreferenceStore;
import com.obtarex.masdedetv.services.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ScreenTest {

    @Test
    public void withNoSessionTheSplashOpensTheLoginScreen() {
        start(SplashActivity.class, new Intent());
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // the ad-block host list it downloaded on the way
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "adblocker.txt").length() > 0);
    }

    @Test
    public void leavingTheSplashWhileItSendsTheSiteSettingsOpensNoOtherScreen() {
        logIn("ana", "ana-pass-1");
        List<Runnable> tasks = new ArrayList<>(); // each task waits until the test runs it
        // Replacing the executor with the list's add keeps every task queued until the test runs
        // it, so the splash can be stopped between two steps.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup();
        // Running the first task, which loads the user, queues the next one, which sends the site
        // settings; both run before the screen is torn down.
        idleUntil("the user to load", () -> !tasks.isEmpty());
        tasks.remove(0).run();
        idleUntil("the site settings to be sent", () -> !tasks.isEmpty());
        tasks.remove(0).run();
        // The splash is destroyed before the main looper is idled, so any result posted back from
        // the tasks arrives after the screen is gone, and no activity may start.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Starts the splash with this version on the site; gives the update dialog it shows. */
    private static AlertDialog updateDialog(int version) {
        // The site then announces this version; the tests pass 2 and 3 as newer ones and reset it
        // to 0 afterwards.
        server.setLatestVersion(version);
        // as on a device, the public Downloads folder lies in external storage (Robolectric keeps the two apart)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        start(SplashActivity.class, new Intent());
        // The dialog follows background checks, so the main looper is idled until one has been
        // shown.
        idleUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** ACTUALIZAR: gives the download the app asks the service for. */
    private static Intent accept(AlertDialog dialog) {
        // Clicking ACTUALIZAR only asks for the service; idling lets the click's work finish, and
        // the service intent it started is returned for the test to run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void aNewerVersionOnTheSiteShowsTheUpdateDialog() {
        try {
            AlertDialog dialog = updateDialog(2);
            assertEquals("Se ha encontrado una nueva versión", shadowOf(dialog).getTitle().toString());
            assertEquals("ACTUALIZAR", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

            // the service reads the update page and downloads the APK it names
            Robolectric.buildIntentService(DownloadService.class, accept(dialog)).create().handleIntent();
            // handleIntent runs the service's work on this thread, so the install intent can be
            // read right after.
            Intent install = nextStarted();
            assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
            // The APK reaches the installer as a content URI, not a file path.
            assertEquals("content", install.getData().getScheme());
            // The file must be in the public Downloads folder that updateDialog pointed at
            // external storage.
            assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "FentaLin2.apk").length() > 0);
        } finally {
            // Resetting in finally means a failed assertion still leaves no update announced for
            // the next test.
            server.setLatestVersion(0);
        }
    }

    @Test
    public void aFailedUpdateDownloadIsNotInstalledAndTheAppGoesOn() {
        try {
            Intent download = accept(updateDialog(3));
            // the site withdraws the update before the download: its APK is gone
            server.setLatestVersion(0);
            // The download runs only after the withdrawal, so the service finds the APK missing.
            Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();
            Intent next = nextStarted();
            // The failure must start no install, and the app goes on to login, since this test
            // sets up no session.
            assertNotEquals(Intent.ACTION_INSTALL_PACKAGE, next.getAction());
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            server.setLatestVersion(0);
        }
    }

    @Test
    public void anAdFreeTokenIsRefusedWhenInvalidAndWhenAlreadyRegistered() {
        // This token is expected to be refused as invalid.
        start(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("masdedetv://token?token=bm90LWEtdG9rZW4=")));
        assertEquals(string(R.string.error_token_invalid), latestMessage());
        nextStarted(); // the splash goes on, so none of its work runs on into the next test

        // Putting the token into the token-ads set of the ConfigApp store makes it count as
        // registered, so offering it again gives the already-registered message.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication(), "ConfigApp")
                .put("token-ads", new HashSet<>(Collections.singleton("registrado")));
        start(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("masdedetv://token?token=registrado")));
        assertEquals(string(R.string.error_token_register), latestMessage());
        nextStarted();
    }
}
