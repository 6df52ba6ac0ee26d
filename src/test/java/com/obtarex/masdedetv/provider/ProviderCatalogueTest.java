package com.obtarex.masdedetv.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obtarex.masdedetv.StandInSite;
import com.obtarex.masdedetv.model.Actor;
import com.obtarex.masdedetv.model.Capitulo;
import com.obtarex.masdedetv.model.ConfigFiltro;
import com.obtarex.masdedetv.model.Enlace;
import com.obtarex.masdedetv.model.Ficha;
import com.obtarex.masdedetv.model.Temporada;
import com.obtarex.masdedetv.model.TipoFicha;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProviderCatalogueTest extends StandInSite {

    @Before
    public void logInAna() {
        logIn("ana", "ana-pass-1");
    }

    private static List<Ficha> listado(String url, String genre, String language, String from, String to, String quality) {
        Result<List<Ficha>> result = new Result<>();
        provider().getListado(url, genre, language, from, to, quality, result);
        return result.get();
    }

    private static List<String> titles(List<Ficha> fichas) {
        List<String> titles = new ArrayList<>();
        for (Ficha ficha : fichas) {
            titles.add(ficha.getTitulo());
        }
        return titles;
    }

    private static Ficha ficha(String url, int id, TipoFicha tipo) {
        Result<Ficha> result = new Result<>();
        provider().getFicha(url, String.valueOf(id), tipo, true, result);
        return result.get();
    }

    @Test
    public void listsASectionAndNarrowsItWithAFilter() {
        List<Ficha> all = listado("https://www.megadede.com/pelis/all", "", "", "", "", "");
        assertEquals(4, all.size());
        assertEquals(TipoFicha.PELICULA, all.get(0).getTipo());

        List<Ficha> scienceFiction = listado("https://www.megadede.com/pelis/all", "4", "", "", "", "");
        assertEquals(List.of("Órbita cero"), titles(scienceFiction));
        List<Ficha> recent = listado("https://www.megadede.com/pelis/all", "", "", "2020", "", "");
        assertEquals(2, recent.size());
    }

    @Test
    public void searchesByTitle() {
        assertEquals(List.of("Código roto"), titles(listado("https://www.megadede.com/search/codigo", null, null, null, null, null)));
        assertTrue(listado("https://www.megadede.com/search/ninguna", null, null, null, null, null).isEmpty());
    }

    @Test
    public void readsThePendingEpisodesAndTheFilterOptions() {
        Result<List<Ficha>> pending = new Result<>();
        provider().getPendingFichas(pending);
        assertEquals(List.of("- La llave"), titles(pending.get()));
        assertEquals(Integer.valueOf(101), pending.value.get(0).getId());
        assertEquals(Integer.valueOf(2), pending.value.get(0).getTemporadas().get(0).getCapitulos().get(0).getNumero());

        Result<ArrayList<ConfigFiltro>> filtros = new Result<>();
        provider().getConfigFiltros(filtros);
        List<String> names = new ArrayList<>();
        for (ConfigFiltro filtro : filtros.get()) {
            names.add(filtro.getTypeConfig() + ":" + filtro.getName());
        }
        assertTrue(names.toString(), names.contains("GENEROS:Drama"));
        assertTrue(names.toString(), names.contains("CALIDAD:HD 720"));
    }

    @Test
    public void readsAFilmWithItsCastAndLinks() {
        Ficha film = ficha("https://www.megadede.com/peli/orbita-cero", 202, TipoFicha.PELICULA);
        assertEquals("Órbita cero", film.getTitulo());
        assertEquals(4, film.getReparto().size());
        assertFalse(film.getEnlaces().isEmpty());

        Result<List<Actor>> actors = new Result<>();
        provider().getActors("https://www.megadede.com/ficha/202/reparto", actors);
        // the ficha shows three; the "more" page has the rest
        assertEquals(1, actors.get().size());
        assertEquals("Tomás Ibáñez", actors.value.get(0).getNombre());
    }

    @Test
    public void readsASeriesWithItsSeasonsAndEpisodes() {
        Ficha serie = ficha("https://www.megadede.com/serie/codigo-roto", 101, TipoFicha.SERIE);
        assertEquals("Código roto", serie.getTitulo());
        List<Temporada> temporadas = serie.getTemporadas();
        assertEquals(2, temporadas.size());
        assertEquals(3, temporadas.get(0).getCapitulos().size());
        Capitulo piloto = temporadas.get(0).getCapitulos().get(0);
        assertEquals("Piloto", piloto.getTitulo());
    }

    @Test
    public void readsTheLinksOfAnEpisodeOnTheHostsTheApiAllows() {
        provider().loadBlockedHosts();
        Result<List<Enlace>> enlaces = new Result<>();
        provider().getEnlaces("https://www.megadede.com/aportes/episodio/5001", 101, 5001, true, enlaces);
        assertFalse(enlaces.get().isEmpty());
        for (Enlace enlace : enlaces.value) {
            assertTrue(enlace.getEnlaceAporte().startsWith("https://www.megadede.com/"));
        }
    }
}
