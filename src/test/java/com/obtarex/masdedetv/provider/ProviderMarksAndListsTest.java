package com.obtarex.masdedetv.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtarex.masdedetv.StandInSite;
import com.obtarex.masdedetv.model.Ficha;
import com.obtarex.masdedetv.model.Lista;
import com.obtarex.masdedetv.model.TipoFicha;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProviderMarksAndListsTest extends StandInSite {

    @Before
    public void logInAna() {
        logIn("ana", "ana-pass-1");
    }

    private static List<String> names(List<Lista> listas) {
        List<String> names = new ArrayList<>();
        for (Lista lista : listas) {
            names.add(lista.getNombre());
        }
        return names;
    }

    @Test
    public void markingAnEpisodeSeenMovesThePendingOne() {
        // the episodes are known from the series page, as on the seasons screen
        Result<Ficha> serie = new Result<>();
        provider().getFicha("https://www.megadede.com/serie/codigo-roto", "101", TipoFicha.SERIE, true, serie);
        serie.get();
        Result<Boolean> marked = new Result<>();
        provider().markEpisodeSeen("5002", "seen", marked);
        assertTrue(marked.get());

        Result<List<Ficha>> pending = new Result<>();
        provider().getPendingFichas(pending);
        assertEquals("- Fuego cruzado", pending.get().get(0).getTitulo());
    }

    @Test
    public void markingAFilmPendingPutsItInThePendingSection() {
        Result<Boolean> rated = new Result<>();
        provider().rateFicha("4", "201", "pending", rated);
        assertTrue(rated.get());

        Result<List<Ficha>> pending = new Result<>();
        provider().getListado("https://www.megadede.com/pelis/pending", "", "", "", "", "", pending);
        assertEquals(1, pending.get().size());
        assertEquals("El último faro", pending.value.get(0).getTitulo());
    }

    @Test
    public void readsTheTopFollowedAndOwnLists() {
        Result<RealmList<Lista>> top = new Result<>();
        provider().getListasTop("https://www.megadede.com/listas", top);
        assertTrue(top.get().size() >= 2);

        Result<List<Lista>> followed = new Result<>();
        provider().getListasQueSigues("https://www.megadede.com/listas/mine", followed);
        assertEquals(1, followed.get().size());
        assertTrue(names(followed.value).get(0).startsWith("Clásicos"));

        Result<List<Lista>> own = new Result<>();
        provider().getTusListas("https://www.megadede.com/listas/mine", own);
        assertEquals(List.of("Para el finde"), names(own.get()));
    }
}
