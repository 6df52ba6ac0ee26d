package com.obtarex.masdedetv.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.ScreenTest;
import com.obtarex.masdedetv.activities.CapitulosActivity;
import com.obtarex.masdedetv.activities.DetailsActivity;
import com.obtarex.masdedetv.model.Ficha;
import com.obtarex.masdedetv.model.Status;
import com.obtarex.masdedetv.model.TipoFicha;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-television")
public class DetailsTest extends ScreenTest {

    @Before
    public void logInAna() {
        logIn("ana", "ana-pass-1");
    }

    /** The intent a listing card click starts the details screen with. */
    private static Intent details(String url, int id, TipoFicha tipo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class);
        // The id travels as a String here, while capitulos() puts an int under the same key.
        intent.putExtra("id", String.valueOf(id));
        intent.putExtra("url", url);
        intent.putExtra("tipo", tipo.name());
        return intent;
    }

    /** Starts a screen and waits until it shows the text. */
    private static Activity open(Class<? extends Activity> type, Intent intent, String shows) {
        Activity activity = start(type, intent);
        // Waiting on the rendered text means the caller's clicks find views that already exist.
        idleUntil(shows, () -> screenText(activity).contains(shows));
        return activity;
    }

    /** The visible view showing exactly this text. */
    private static View find(View root, String text) {
        // Hidden subtrees are skipped, so a label kept in an invisible view is never returned for
        // clicking.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on the whole text, so "Favorita" does not find "No favorita", and each
        // label picks out one state.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Children are searched depth first in order, and the first visible match wins; a view
        // that is not a group ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    @Test
    public void aFilmFromAListingShowsItsTitleSynopsisAndCast() {
        Result<List<Ficha>> listing = new Result<>();
        // The five empty strings are passed as they stand; the first entry of this listing is the
        // film opened below.
        provider().getListado("https://www.megadede.com/pelis/all", "", "", "", "", "", listing);
        Ficha film = listing.get().get(0);
        assertEquals("El último faro", film.getTitulo());

        Activity activity = open(DetailsActivity.class, details(film.getEnlace(), film.getId(), film.getTipo()), "Reparto");
        // The second wait targets an actor's name, since the cast is checked only after Reparto is
        // clicked.
        find(activity, "Reparto").performClick();
        idleUntil("the cast row", () -> screenText(activity).contains("Lucía Robles"));
        String text = screenText(activity);
        assertTrue(text, text.contains("El último faro (2019)"));
        assertTrue(text, text.contains("Un farero jubilado vuelve a la isla donde desapareció su hermano."));
        // Each actor is expected on its own line, directly followed by the character played.
        assertTrue(text, text.contains("Lucía Robles\nElena\nRaúl Ortega\nMateo"));
    }

    @Test
    public void leavingWhileTheFichaLoadsShowsItWithoutTheOverlayOnReturn() {
        Activity activity = leftMidLoad(DetailsActivity.class,
                details("https://www.megadede.com/peli/la-receta-de-marta", 203, TipoFicha.PELICULA));
        idleUntil("the ficha", () -> screenText(activity).contains("La receta de Marta"));
        idleUntilNoOverlay(activity);
    }

    @Test
    public void aSecondDetailsScreenLeavesTheFirstOnItsOwnFicha() {
        Activity film = open(DetailsActivity.class,
                details("https://www.megadede.com/peli/el-ultimo-faro", 201, TipoFicha.PELICULA), "Favorita");
        // A series' details screen opens on top, yet the first screen must still act on and show
        // its own film.
        open(DetailsActivity.class, details("https://www.megadede.com/serie/codigo-roto", 101, TipoFicha.SERIE), "Capítulos");
        find(film, "Favorita").performClick();
        // The label flips to No favorita once the mark is applied on the film's screen.
        idleUntil("the film marked favourite", () -> find(film, "No favorita") != null);
        assertTrue(screenText(film), screenText(film).contains("El último faro"));
    }

    @Test
    public void markingAFilmPendingReachesTheSiteAndShowsOnReload() {
        Activity activity = open(DetailsActivity.class,
                details("https://www.megadede.com/peli/sombras-en-el-puerto", 204, TipoFicha.PELICULA), "Pendiente");
        find(activity, "Pendiente").performClick();
        // After the click the ficha reloads, the button reads No pendiente, and the confirmation
        // toast follows.
        idleUntil("the reloaded ficha", () -> find(activity, "No pendiente") != null);
        assertEquals("Ficha marcada correctamente.", ShadowToast.getTextOfLatestToast());

        Result<List<Ficha>> pending = new Result<>();
        // Reading the pending list back through the provider shows that the mark reached the site,
        // not just the screen.
        provider().getListado("https://www.megadede.com/pelis/pending", "", "", "", "", "", pending);
        assertEquals("Sombras en el puerto", pending.get().get(0).getTitulo());
    }

    @Test
    public void aSeriesOpensItsSeasonsWithTheirEpisodes() {
        Activity activity = open(DetailsActivity.class,
                details("https://www.megadede.com/serie/codigo-roto", 101, TipoFicha.SERIE), "Capítulos");
        find(activity, "Capítulos").performClick();
        // The Capítulos action only requests CapitulosActivity; the intent is then started by hand
        // with open, so its extras are the ones under test.
        Intent next = nextStarted();
        assertEquals(CapitulosActivity.class.getName(), next.getComponent().getClassName());

        String text = screenText(open(CapitulosActivity.class, next, "1 - Piloto"));
        assertTrue(text, text.contains("Temporada 1"));
        assertTrue(text, text.contains("Temporada 2"));
        assertTrue(text, text.contains("3 - Fuego cruzado"));
    }

    /** The intent the details screen's "Capítulos" action starts the series' seasons with. */
    private static Intent capitulos() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CapitulosActivity.class);
        intent.putExtra("id", 101);
        intent.putExtra("url", "https://www.megadede.com/serie/codigo-roto");
        intent.putExtra("tipo", TipoFicha.SERIE.name());
        return intent;
    }

    @Test
    public void leavingWhileTheSeasonsLoadShowsThemWithoutTheOverlayOnReturn() {
        Activity activity = leftMidLoad(CapitulosActivity.class, capitulos());
        idleUntil("the episodes", () -> screenText(activity).contains("1 - Piloto"));
        idleUntilNoOverlay(activity);
    }

    @Test
    public void markingAnEpisodeSeenChangesItsCardAndTheSite() {
        Activity activity = open(CapitulosActivity.class, capitulos(), "2 - La llave");
        // The episode title sits directly inside its card, so the parent is the card that holds
        // the seen icon.
        View card = (View) find(activity, "2 - La llave").getParent();
        ImageView seen = card.findViewById(R.id.imgVisto);
        // An unseen episode starts with the blank circle outline, and the long click should swap
        // it for the marked one.
        assertEquals(R.drawable.checkbox_blank_circle_outline_white, shadowOf(seen.getDrawable()).getCreatedFromResId());
        card.performLongClick();
        idleUntil("the card marked seen", () ->
                shadowOf(seen.getDrawable()).getCreatedFromResId() == R.drawable.checkbox_marked_circle_outline_white);

        Result<Ficha> serie = new Result<>();
        provider().getFicha("https://www.megadede.com/serie/codigo-roto", "101", TipoFicha.SERIE, true, serie);
        // Season index 0, episode index 1 is 2 - La llave, the episode long-clicked above.
        assertEquals(Status.Capitulo.SEEN, serie.get().getTemporadas().get(0).getCapitulos().get(1).getStatus());
    }

    /** An episode the app has not stored yet is marked on the site, and the mark is reported done. */
    @Test
    public void markingAnEpisodeNotStoredYetReportsSuccess() {
        Result<Boolean> marked = new Result<>();
        // The id is passed as a String with the status word seen, and success must come back even
        // without a stored record of the episode.
        provider().markEpisodeSeen("5003", "seen", marked);
        assertTrue(marked.get());
    }
}
