package com.obtarex.masdedetv.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.ScreenTest;
import com.obtarex.masdedetv.activities.LoginActivity;
import com.obtarex.masdedetv.activities.SplashActivity;
import com.obtarex.masdedetv.prefs.PreferenceStore;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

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
    public void aNewerVersionOnTheSiteShowsTheUpdateDialog() {
        server.setLatestVersion(2);
        try {
            start(SplashActivity.class, new Intent());
            idleUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Se ha encontrado una nueva versión", shadowOf(dialog).getTitle().toString());
            assertEquals("ACTUALIZAR", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        } finally {
            server.setLatestVersion(0);
        }
    }

    @Test
    public void anAdFreeTokenIsRefusedWhenInvalidAndWhenAlreadyRegistered() {
        start(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("masdedetv://token?token=bm90LWEtdG9rZW4=")));
        assertEquals(string(R.string.error_token_invalid), latestMessage());

        PreferenceStore.getInstance(RuntimeEnvironment.getApplication(), "ConfigApp")
                .put("token-ads", new HashSet<>(Collections.singleton("registrado")));
        start(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("masdedetv://token?token=registrado")));
        assertEquals(string(R.string.error_token_register), latestMessage());
    }
}
