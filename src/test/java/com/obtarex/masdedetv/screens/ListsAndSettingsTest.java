/*
 * Drives the lists, marked-titles and settings screens, plus the push-message service, under
 * Robolectric, with a user logged in before each test. Each test starts a screen from an intent
 * and waits on the main looper until its rows or grid have content. It then compares the titles
 * shown with the ones the user is expected to see. Some tests leave a screen mid-load or recreate
 * it, and check that content still arrives and the loading overlay clears. The settings test
 * follows log-out to the stored user and a fresh login check, and the last test hands a message
 * straight to the messaging service and reads the notification it posts.
 */
package com.obtarex.masdedetv.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ListRow;

import com.google.firebase.messaging.RemoteMessage;
import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.ScreenTest;
import com.obtarex.masdedetv.activities.ListasActivity;
import com.obtarex.masdedetv.activities.LoginActivity;
import com.obtarex.masdedetv.activities.MainActivity;
import com.obtarex.masdedetv.activities.MisFichasActivity;
import com.obtarex.masdedetv.activities.ResultadoListasActivity;
import com.obtarex.masdedetv.activities.SettingsActivity;
import com.obtarex.masdedetv.model.Login;
import com.obtarex.masdedetv.model.Lista;
import com.obtarex.masdedetv.prefs.PreferenceStore;
import com.obtarex.masdedetv.services.FirebaseNotificationService;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ListsAndSettingsTest extends ScreenTest {

    /**
     * Runs before every test, so each screen here opens with ana's session; the settings test is
     * the one that ends it.
     */
    @Before
    public void logInAna() {
        logIn("ana", "ana-pass-1");
    }

    @Test
    public void listasShowTopFollowedAndOwnListsAndOpenOne() {
        ListasActivity listas = start(ListasActivity.class, menuEntry(R.string.menu_listas));
        // Three rows are expected: top lists, followed lists and the user's own lists, each read
        // by its header into the titles of its items in order.
        Map<String, List<String>> rows = rows(listas, 3);
        assertEquals(List.of("Clásicos", "Para el finde"), rows.get("Listas Top")); // the first page, most followed first
        assertEquals(List.of("Clásicos luis"), rows.get("Listas que sigues")); // name and author: all the links of its card
        assertEquals(List.of("Para el finde"), rows.get("Tus listas"));

        // The first item of the first row is Clásicos, as the assertion on the top row shows; it
        // is clicked through the browse fragment's listener with no views, just the item.
        Lista clasicos = (Lista) ((ListRow) browse(listas).getAdapter().get(0)).getAdapter().get(0);
        browse(listas).getOnItemViewClickedListener().onItemClicked(null, clasicos, null, null);
        // The click leaves a started intent rather than a running screen, so the result screen is
        // built from that intent here.
        ResultadoListasActivity lista = start(ResultadoListasActivity.class, nextStarted());
        VerticalGridFragment grid = fragment(lista, VerticalGridFragment.class);
        // The grid's adapter is only there once loading has produced it, so the wait checks for
        // null before size.
        idleUntil("the list's titles", () -> grid.getAdapter() != null && grid.getAdapter().size() > 0);
        assertEquals("Clásicos", grid.getTitle());
        // the list's first page; the screen has no step that asks for the next one
        assertEquals(List.of("El último faro", "La receta de Marta", "Sombras en el puerto"), titles(grid.getAdapter()));
    }

    @Test
    public void listasLoadAgainWhenTheUserComesBackMidLoad() {
        // The screen comes from leftMidLoad, which this test ties to a user coming back while the
        // load is still running; the own-lists row must still fill and the overlay must still
        // clear.
        ListasActivity listas = leftMidLoad(ListasActivity.class, menuEntry(R.string.menu_listas));
        assertEquals(List.of("Para el finde"), rows(listas, 3).get("Tus listas"));
        idleUntilNoOverlay(listas);
    }

    @Test
    public void listasLoadAgainWhenTheScreenIsRecreated() {
        // setup() takes the screen through create, start and resume; the first rows call lets that
        // load finish, so the rows after recreate() must come from the new instance loading again.
        ActivityController<ListasActivity> screen = Robolectric.buildActivity(ListasActivity.class, menuEntry(R.string.menu_listas)).setup();
        rows(screen.get(), 3);
        assertEquals(List.of("Para el finde"), rows(screen.recreate().get(), 3).get("Tus listas"));
    }

    @Test
    public void aListsTitlesShowWithoutTheOverlayWhenTheUserComesBackMidLoad() {
        // The extras are the list page's address and its name, the same pair the lists screen
        // hands on; this list is expected to hold two titles.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultadoListasActivity.class);
        intent.putExtra("url", "https://www.megadede.com/lista/30");
        intent.putExtra("titulo", "Para el finde");
        ResultadoListasActivity lista = leftMidLoad(ResultadoListasActivity.class, intent);
        VerticalGridFragment grid = fragment(lista, VerticalGridFragment.class);
        idleUntil("the list's titles", () -> grid.getAdapter() != null && grid.getAdapter().size() == 2);
        idleUntilNoOverlay(lista);
    }

    @Test
    public void misFichasShowsTheUsersMarkedTitles() {
        Map<String, List<String>> rows = rows(start(MisFichasActivity.class, new Intent()), 4); // a row for each list that is not empty
        assertEquals(List.of("- La llave"), rows.get("Capítulos"));
        assertEquals(List.of("Código roto"), rows.get("Series que sigues"));
        assertEquals(List.of("Órbita cero"), rows.get("Películas favoritas"));
        assertEquals(List.of("La receta de Marta"), rows.get("Películas vistas"));
    }

    @Test
    public void misFichasShowWithoutTheOverlayWhenTheUserComesBackMidLoad() {
        // Waiting for all four rows first makes the overlay check apply to a finished load.
        MisFichasActivity misFichas = leftMidLoad(MisFichasActivity.class, new Intent());
        rows(misFichas, 4);
        idleUntilNoOverlay(misFichas);
    }

    @Test
    public void settingsShowItsPreferencesAndLogOutEndsTheSession() {
        SettingsActivity settings = start(SettingsActivity.class, menuEntry(R.string.menu_opciones));
        PreferenceFragment preferences = fragment(settings, PreferenceFragment.class);
        // The settings screen holds three preferences, and the about entry shows the app version
        // as its summary.
        assertEquals(3, preferences.getPreferenceScreen().getPreferenceCount());
        assertEquals("1.0", preferences.findPreference("acerca_de").getSummary());

        // Position 2 is the third and last preference, clicked through the screen's own item
        // handler.
        preferences.getPreferenceScreen().onItemClick(null, null, 2, 0); // clean_session
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Log-out leaves the stored user empty in the ConfigApp store rather than keeping the old
        // name.
        assertEquals("", PreferenceStore.getInstance(settings, "ConfigApp").get("user"));
        // The session must be gone on the site too: a fresh login check through the provider
        // reports the user as not logged in.
        Result<Login> page = new Result<>();
        provider().checkLogin(page);
        assertFalse(page.get().isLogged());
    }

    @Test
    public void aPushMessagePostsANotificationThatOpensTheMainMenu() {
        Bundle extras = new Bundle();
        extras.putString("gcm.n.title", "Novedades");
        extras.putString("gcm.n.body", "Nuevos capítulos de Código roto");
        // The extras use the keys RemoteMessage reads its notification part from, so
        // onMessageReceived sees both a title and a body.
        Robolectric.setupService(FirebaseNotificationService.class).onMessageReceived(new RemoteMessage(extras));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 1, the id the service is expected to post with.
        Notification posted = shadowOf(manager).getNotification(1);
        assertEquals("Novedades", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nuevos capítulos de Código roto", posted.extras.getString(Notification.EXTRA_TEXT));
        // Tapping must open the main menu, and the auto-cancel flag makes the notification go away
        // once tapped.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }
}
