package com.obtarex.masdedetv.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.app.SearchFragment.SearchResultProvider;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.ObjectAdapter;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.ScreenTest;
import com.obtarex.masdedetv.activities.FiltroActivity;
import com.obtarex.masdedetv.activities.ListadoActivity;
import com.obtarex.masdedetv.activities.MainActivity;
import com.obtarex.masdedetv.activities.SearchActivity;
import com.obtarex.masdedetv.fragments.SearchFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ListadoTest extends ScreenTest {

    @Before
    public void logInAna() {
        logIn("ana", "ana-pass-1");
        provider().getInfoUser(new Result<>()); // as the login screen does once signed in; it loads the filter options
    }

    /**
     * Pending fragment transactions run first, so the current guided step is the one a previous
     * choice pushed; titles must match exactly, and a missing title fails the test.
     */
    private static void choose(Activity activity, String title) {
        activity.getFragmentManager().executePendingTransactions();
        GuidedStepFragment step = GuidedStepFragment.getCurrentGuidedStepFragment(activity.getFragmentManager());
        for (GuidedAction action : step.getActions()) {
            if (action.getTitle().toString().equals(title)) {
                step.onGuidedActionClicked(action);
                return;
            }
        }
        throw new AssertionError(title + " is not offered");
    }

    @Test
    public void filmsShowTheirSectionsAndAFilterNarrowsThem() {
        ListadoActivity listado = start(ListadoActivity.class, menuEntry(R.string.menu_peliculas));
        Map<String, List<String>> rows = rows(listado, 4);
        // Turning the keys into a list makes the assertion order sensitive, so the four sections
        // must appear in this order.
        assertEquals(List.of(string(R.string.menu_todas), string(R.string.menu_mas_vistas), string(R.string.menu_novedades),
                string(R.string.menu_recomendaciones)), new ArrayList<>(rows.keySet()));
        assertEquals(List.of("El último faro", "La receta de Marta", "Órbita cero", "Sombras en el puerto"),
                rows.get(string(R.string.menu_todas)));

        listado.findViewById(androidx.leanback.R.id.title_orb).performClick();
        Intent filtro = nextStarted();
        assertEquals(FiltroActivity.class.getName(), filtro.getComponent().getClassName());
        FiltroActivity filter = start(FiltroActivity.class, filtro);
        // Género opens a sub-step of genres; Drama is chosen there, and the back stack is popped
        // to return to the step that offers Aplicar.
        choose(filter, "Género");
        choose(filter, "Drama");
        filter.getFragmentManager().popBackStackImmediate();
        choose(filter, "Aplicar");
        // Applying finishes the filter screen, whose result intent is delivered below.
        assertTrue(filter.isFinishing());

        // The current adapter is kept so the wait can detect, by identity, its replacement once
        // the filtered rows arrive.
        ObjectAdapter unfiltered = browse(listado).getAdapter();
        // The result is handed to the listing by hand, with the same request intent the filter was
        // started with.
        shadowOf(listado).receiveResult(filtro, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        idleUntil("the filtered rows", () -> browse(listado).getAdapter() != unfiltered);
        // Of the four films, only two are expected under Drama.
        assertEquals(List.of("El último faro", "Sombras en el puerto"), rows(listado, 4).get(string(R.string.menu_todas)));
    }

    /** The filter opened a second time lists each option once, and after a reset opens its quality and language steps. */
    @Test
    public void theFilterOpenedAgainAfterAResetListsEachQualityOnce() {
        ListadoActivity listado = start(ListadoActivity.class, menuEntry(R.string.menu_peliculas));
        rows(listado, 4);
        listado.findViewById(androidx.leanback.R.id.title_orb).performClick();
        Intent filtro = nextStarted();
        FiltroActivity filter = start(FiltroActivity.class, filtro);
        // Restablecer is chosen straight away with no genre picked, and its result is passed back
        // like an applied filter.
        choose(filter, "Restablecer");
        shadowOf(listado).receiveResult(filtro, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        listado.findViewById(androidx.leanback.R.id.title_orb).performClick();
        FiltroActivity again = start(FiltroActivity.class, nextStarted());
        choose(again, "Calidad");
        again.getFragmentManager().executePendingTransactions();
        List<GuidedAction> qualities = GuidedStepFragment.getCurrentGuidedStepFragment(again.getFragmentManager()).getActions();
        // Comparing the count of distinct titles with the list size fails if any quality is
        // offered twice on the second opening.
        assertEquals(qualities.size(), qualities.stream().map(action -> action.getTitle().toString()).distinct().count());
        again.getFragmentManager().popBackStackImmediate();
        choose(again, "Idioma");
        choose(again, "Todos");
    }

    /** Android kills the process while the filter screen is in the background, then brings the screen back. */
    @Test
    public void theFilterComesBackWithItsStepsAfterTheProcessWasKilled() throws Exception {
        ListadoActivity listado = start(ListadoActivity.class, menuEntry(R.string.menu_peliculas));
        listado.findViewById(androidx.leanback.R.id.title_orb).performClick();
        Intent filtro = nextStarted();
        ActivityController<FiltroActivity> filter = Robolectric.buildActivity(FiltroActivity.class, filtro).setup();
        choose(filter.get(), "Género");
        Bundle saved = new Bundle();
        // Pausing and stopping before saving follows the order in which Android sends a screen to
        // the background.
        filter.pause().stop().saveInstanceState(saved);
        for (Field field : FiltroActivity.class.getDeclaredFields()) { // the class's static fields go with the process
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                // Setting null works only on reference types, so a non-final static primitive
                // field would make this throw.
                field.set(null, null);
            }
        }

        // setup(saved) recreates the screen from the saved bundle alone, so the Género step must
        // be rebuilt from it.
        FiltroActivity restored = Robolectric.buildActivity(FiltroActivity.class, filtro).setup(saved).get();
        choose(restored, "Drama");
        restored.getFragmentManager().popBackStackImmediate();
        choose(restored, "Aplicar");
        // The genre chosen after the restore must reach the genero entry of the result's filtro
        // bundle.
        assertEquals("2", shadowOf(restored).getResultIntent().getBundleExtra("filtro").getString("genero"));
    }

    @Test
    public void filmsLoadAgainWhenTheUserComesBackMidLoad() {
        ListadoActivity listado = leftMidLoad(ListadoActivity.class, menuEntry(R.string.menu_peliculas));
        // Four rows are still expected even though the load was left mid way.
        assertEquals(4, rows(listado, 4).size());
        idleUntilNoOverlay(listado);
    }

    @Test
    public void inicioShowsTheUsersOwnRows() {
        Map<String, List<String>> rows = rows(start(ListadoActivity.class, menuEntry(R.string.menu_inicio)), 8);
        assertEquals(List.of("- La llave"), rows.get("Capítulos")); // the first unseen episode, 1x02, of the series she follows
        assertEquals(List.of("Código roto"), rows.get("Series que sigues"));
        assertEquals(List.of("Órbita cero"), rows.get("Películas favoritas"));
        assertEquals(List.of("La receta de Marta"), rows.get("Películas vistas"));
    }

    @Test
    public void theSearchOrbFindsTitles() {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(androidx.leanback.R.id.title_orb).performClick();
        SearchActivity search = start(SearchActivity.class, nextStarted());
        // With no microphone permission the search starts the system's voice input, which answers with the words heard.
        Intent voice = nextStarted();
        // The words heard come back as the RecognizerIntent results list, here the single word
        // faro.
        shadowOf(search).receiveResult(voice, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("faro"))));
        // The fragment is looked up by the interface the assertions below need.
        SearchResultProvider results = fragment(search, SearchResultProvider.class);
        idleUntil("the results", () -> results.getResultsAdapter().size() > 0);
        // The single results row is titled Resultado de la búsqueda and holds only the matching
        // film.
        assertEquals(Map.of("Resultado de la búsqueda", List.of("El último faro")), rows(results.getResultsAdapter()));
    }

    @Test
    public void aSearchLeftMidWayLetsTheNextOneRun() {
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup();
        SearchFragment search = fragment(screen.get(), SearchFragment.class);
        search.onQueryTextChange("faro"); // as the search bar passes the typed text
        // Stopping and restarting leaves the faro search unfinished while the screen is away.
        screen.pause().stop();
        screen.restart().resume();
        idleUntilNoOverlay(screen.get());
        search.onQueryTextChange("receta");
        // Checking the exact contents, not just a non-empty adapter, keeps leftover faro results
        // from satisfying the wait.
        idleUntil("the results", () -> search.getResultsAdapter().size() > 0
                && rows(search.getResultsAdapter()).equals(Map.of("Resultado de la búsqueda", List.of("La receta de Marta"))));
    }
}
