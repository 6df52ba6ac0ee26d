// Stand-in for the site, its config/API hosts and the resolver API, serving a small catalogue on
// loopback. This file holds the catalogue data and the per-user state that marks change.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.time.LocalDate;
import java.util.*;
import java.util.stream.Collectors;

/** The catalogue (fichas, episodes, actors, links, lists, users) and what each user has marked. */
final class Catalogue {
    static final int FILM = 4, SERIES = 5;
    static final List<String> FICHA_STATUSES = List.of("following", "pending", "favorite", "seen", "nothing");

    record Option(String value, String label) {}
    record Actor(int id, String name) {}
    record Role(int actorId, String role) {}
    record Ficha(int id, int model, String slug, String title, int year, int minutes, List<Integer> genres,
                 String plot, double rating, int votes, int views, LocalDate added, List<Role> cast) {}
    record Episode(int id, int seriesId, int season, int number, String title, LocalDate aired) {}
    /** episodeId is 0 for a film link; playable=false means the host embed page has no video. */
    record Link(int id, int fichaId, int episodeId, String host, String audio, String sub, String quality,
                String audioQuality, String uploader, int reports, boolean playable) {}
    record Lista(int id, String owner, String name, String description, List<Integer> items, int otherFollowers) {}
    record User(String name, String email, String passwordHash, String avatarId) {}

    /** What one user has marked: ficha status, seen episodes, votes, followed lists, site settings. */
    static final class UserState {
        final Map<Integer, String> status = new HashMap<>();
        final Set<Integer> seen = new HashSet<>();
        final Map<Integer, Integer> votes = new HashMap<>();
        final Set<Integer> followedLists = new HashSet<>();
        String setting4 = "0", language = "";
    }

    static final List<Option> GENRES = List.of(new Option("1", "Acción"), new Option("2", "Drama"),
            new Option("3", "Comedia"), new Option("4", "Ciencia ficción"), new Option("5", "Crimen"));
    /** Values are the flag names the app reads from images/flags/NAME.png (model/Idioma). */
    static final List<Option> LANGUAGES = List.of(new Option("spanish", "Español"), new Option("english", "Inglés"));
    static final List<Option> QUALITIES = List.of(new Option("hd1080", "HD 1080"), new Option("hd720", "HD 720"),
            new Option("sd", "SD"));
    /** Host names are constants of the app's model/Host enum, lower-cased; also the /v1/servers whitelist. */
    static final List<String> HOSTS = List.of("vidoza", "gamovideo", "powvideo", "streamcloud");

    final Map<Integer, Actor> actors = new LinkedHashMap<>();
    final Map<Integer, Ficha> fichas = new LinkedHashMap<>();
    final Map<Integer, Episode> episodes = new LinkedHashMap<>();
    final Map<Integer, Link> links = new LinkedHashMap<>();
    final Map<Integer, Lista> listas = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, UserState> state = new HashMap<>();

    Catalogue() {
        for (String a : List.of("Ana Pérez", "Jorge Lamas", "Lucía Robles", "Tomás Ibáñez", "Carmen Vidal",
                "Raúl Ortega", "Irene Soler")) {
            actors.put(actors.size() + 1, new Actor(actors.size() + 1, a));
        }
        ficha(201, FILM, "el-ultimo-faro", "El último faro", 2019, 104, List.of(2),
                "Un farero jubilado vuelve a la isla donde desapareció su hermano.", 7.4, 80, 5400, "2024-03-02",
                List.of(new Role(3, "Elena"), new Role(6, "Mateo")));
        ficha(202, FILM, "orbita-cero", "Órbita cero", 2021, 118, List.of(1, 4),
                "Una tripulación queda atrapada en una estación sin energía.", 8.2, 150, 9100, "2024-05-10",
                List.of(new Role(2, "Comandante Ruiz"), new Role(5, "Ingeniera Sol"), new Role(7, "Dra. Vega"),
                        new Role(4, "Piloto")));
        ficha(203, FILM, "la-receta-de-marta", "La receta de Marta", 2017, 95, List.of(3),
                "Una cocinera hereda un restaurante y una receta secreta.", 6.1, 40, 2300, "2023-11-20",
                List.of(new Role(5, "Marta")));
        ficha(204, FILM, "sombras-en-el-puerto", "Sombras en el puerto", 2023, 110, List.of(5, 2),
                "Un estibador descubre una red de contrabando.", 7.0, 60, 3100, "2024-06-01",
                List.of(new Role(4, "Nico"), new Role(1, "Comisaria Gil")));
        ficha(101, SERIES, "codigo-roto", "Código roto", 2015, 45, List.of(2, 5),
                "Una inspectora investiga una serie de robos informáticos.", 8.1, 300, 12000, "2024-01-15",
                List.of(new Role(1, "Inspectora"), new Role(2, "Hacker"), new Role(3, "Fiscal"),
                        new Role(6, "Comisario"), new Role(7, "Periodista")));
        episode(5001, 101, 1, 1, "Piloto", "2015-01-20");
        episode(5002, 101, 1, 2, "La llave", "2015-01-27");
        episode(5003, 101, 1, 3, "Fuego cruzado", "2015-02-03");
        episode(5101, 101, 2, 1, "Regreso", "2016-01-12");
        episode(5102, 101, 2, 2, "El topo", "2016-01-19");

        link(9001, 201, 0, "vidoza", "spanish", null, "hd1080", "Original", "pepe", 0, true);
        link(9002, 201, 0, "gamovideo", "english", "spanish", "sd", "Original", "marga", 1, true);
        link(9007, 201, 0, "streamcloud", "spanish", null, "hd1080", "Original", "pepe", 0, true); // hidden by hide_streamcloud
        link(9008, 201, 0, "streamplay", "spanish", null, "hd1080", "Original", "pepe", 0, true); // not on /v1/servers
        link(9003, 202, 0, "vidoza", "english", "spanish", "hd720", "Original", "pepe", 0, true);
        link(9004, 202, 0, "powvideo", "spanish", null, "hd1080", "Estéreo", "rober", 3, false); // embed lacks video
        link(9005, 203, 0, "gamovideo", "spanish", null, "sd", "Original", "marga", 0, true);
        link(9006, 204, 0, "vidoza", "spanish", null, "hd720", "Original", "pepe", 0, true);
        link(9101, 101, 5001, "vidoza", "spanish", null, "hd720", "Original", "pepe", 0, true);
        link(9102, 101, 5001, "gamovideo", "english", "spanish", "sd", "Original", "marga", 0, true);
        link(9103, 101, 5002, "vidoza", "spanish", null, "hd720", "Original", "pepe", 0, true);
        link(9104, 101, 5003, "powvideo", "spanish", null, "hd1080", "Original", "rober", 0, true);
        link(9105, 101, 5101, "vidoza", "english", null, "hd1080", "Original", "pepe", 0, true);
        link(9106, 101, 5102, "gamovideo", "spanish", null, "hd720", "Original", "marga", 0, true);

        user("ana", "ana@example.test", "ana-pass-1", "000042");
        user("luis", "luis@example.test", "luis-pass-2", "000107");
        listas.put(12, new Lista(12, "luis", "Clásicos", "Cine de siempre", List.of(201, 203, 204, 101, 202), 3));
        listas.put(30, new Lista(30, "ana", "Para el finde", "Cosas ligeras", List.of(203, 101), 0));
        listas.put(31, new Lista(31, "luis", "Naves y persecuciones", "Acción espacial", List.of(202), 1));

        UserState ana = state("ana");
        ana.status.put(101, "following");
        ana.status.put(202, "favorite");
        ana.status.put(203, "seen");
        ana.seen.add(5001);
        ana.votes.put(101, 9);
        ana.followedLists.add(12);
        UserState luis = state("luis");
        luis.status.put(201, "pending");
        luis.status.put(204, "favorite");
        luis.followedLists.add(30);
    }

    private void ficha(int id, int model, String slug, String title, int year, int minutes, List<Integer> genres,
                       String plot, double rating, int votes, int views, String added, List<Role> cast) {
        fichas.put(id, new Ficha(id, model, slug, title, year, minutes, genres, plot, rating, votes, views,
                LocalDate.parse(added), cast));
    }

    private void episode(int id, int series, int season, int number, String title, String aired) {
        episodes.put(id, new Episode(id, series, season, number, title, LocalDate.parse(aired)));
    }

    private void link(int id, int ficha, int episode, String host, String audio, String sub, String quality,
                      String audioQuality, String uploader, int reports, boolean playable) {
        links.put(id, new Link(id, ficha, episode, host, audio, sub, quality, audioQuality, uploader, reports, playable));
    }

    private void user(String name, String email, String password, String avatar) {
        users.put(name, new User(name, email, hash(name, password), avatar));
    }

    static String hash(String user, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest(("standin:" + user + ":" + password).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- look-ups ----

    /** The user named by a username or an email, when the password matches; else null. */
    synchronized User authenticate(String login, String password) {
        for (User u : users.values()) {
            if ((u.name().equalsIgnoreCase(login) || u.email().equalsIgnoreCase(login))
                    && u.passwordHash().equals(hash(u.name(), password))) return u;
        }
        return null;
    }

    Ficha bySlug(int model, String slug) {
        return fichas.values().stream().filter(f -> f.model() == model && f.slug().equals(slug)).findFirst().orElse(null);
    }

    List<Episode> episodesOf(int seriesId) {
        return episodes.values().stream().filter(e -> e.seriesId() == seriesId)
                .sorted(Comparator.comparingInt(Episode::season).thenComparingInt(Episode::number)).toList();
    }

    List<Link> linksOfFilm(int fichaId) {
        return links.values().stream().filter(l -> l.fichaId() == fichaId && l.episodeId() == 0).toList();
    }

    List<Link> linksOfEpisode(int episodeId) {
        return links.values().stream().filter(l -> l.episodeId() == episodeId).toList();
    }

    String genreName(int id) {
        return GENRES.stream().filter(o -> o.value().equals(String.valueOf(id))).map(Option::label).findFirst().orElse("");
    }

    static String label(List<Option> options, String value) {
        return options.stream().filter(o -> o.value().equals(value)).map(Option::label).findFirst().orElse(value);
    }

    // ---- per-user state ----

    synchronized UserState state(String user) {
        return state.computeIfAbsent(user, u -> new UserState());
    }

    /** The user's status for a ficha ("nothing" when unmarked or anonymous). */
    synchronized String status(String user, int fichaId) {
        return user == null ? "nothing" : state(user).status.getOrDefault(fichaId, "nothing");
    }

    synchronized void setStatus(String user, int fichaId, String status) {
        if (status.equals("nothing")) state(user).status.remove(fichaId);
        else state(user).status.put(fichaId, status);
    }

    synchronized boolean seen(String user, int episodeId) {
        return user != null && state(user).seen.contains(episodeId);
    }

    synchronized void setSeen(String user, int episodeId, boolean seen) {
        if (seen) state(user).seen.add(episodeId);
        else state(user).seen.remove(episodeId);
    }

    synchronized Integer vote(String user, int fichaId) {
        return user == null ? null : state(user).votes.get(fichaId);
    }

    synchronized void setVote(String user, int fichaId, int vote) {
        state(user).votes.put(fichaId, vote);
    }

    /** Site rating: the catalogue's base votes averaged with every user's vote. */
    synchronized double rating(Ficha f) {
        double sum = f.rating() * f.votes();
        int n = f.votes();
        for (UserState s : state.values()) {
            Integer v = s.votes.get(f.id());
            if (v != null) { sum += v; n++; }
        }
        return n == 0 ? 0 : sum / n;
    }

    synchronized boolean follows(String user, int listaId) {
        return user != null && state(user).followedLists.contains(listaId);
    }

    synchronized int followers(Lista l) {
        int n = l.otherFollowers();
        for (UserState s : state.values()) if (s.followedLists.contains(l.id())) n++;
        return n;
    }

    /** The first episode (season, number order) of a series that the user has not seen, or null. */
    synchronized Episode nextUnseen(String user, int seriesId) {
        return episodesOf(seriesId).stream().filter(e -> !seen(user, e.id())).findFirst().orElse(null);
    }

    // ---- listings ----

    /** Listing filters as the app sends them: genre_id, language, year=FROM;TO, quality. Empty = any. */
    record Filter(String genre, String language, Integer from, Integer to, String quality) {
        static Filter of(Map<String, String> q) {
            Integer from = null, to = null;
            String year = q.getOrDefault("year", "");
            String[] parts = year.split(";", -1);
            try {
                if (parts.length == 2) {
                    if (!parts[0].isBlank()) from = Integer.valueOf(parts[0].trim());
                    if (!parts[1].isBlank()) to = Integer.valueOf(parts[1].trim());
                }
            } catch (NumberFormatException ignored) {
                from = to = null;
            }
            return new Filter(q.getOrDefault("genre_id", "").trim(), q.getOrDefault("language", "").trim(),
                    from, to, q.getOrDefault("quality", "").trim());
        }
    }

    /** Every link of a ficha, episode links included (what the language/quality filters look at). */
    List<Link> allLinks(int fichaId) {
        return links.values().stream().filter(l -> l.fichaId() == fichaId).toList();
    }

    boolean matches(Ficha f, Filter q) {
        if (!q.genre().isEmpty() && f.genres().stream().noneMatch(g -> String.valueOf(g).equals(q.genre()))) return false;
        if (q.from() != null && f.year() < q.from()) return false;
        if (q.to() != null && f.year() > q.to()) return false;
        if (!q.language().isEmpty() && allLinks(f.id()).stream().noneMatch(l -> l.audio().equals(q.language()))) return false;
        return q.quality().isEmpty() || allLinks(f.id()).stream().anyMatch(l -> l.quality().equals(q.quality()));
    }

    static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /**
     * The fichas of a section, filtered. model 0 = both types. section: all, top, new, recommended,
     * following, pending, favorites, seen, search (with the query text).
     */
    synchronized List<Ficha> section(String user, int model, String section, String text, Filter q) {
        Comparator<Ficha> byTitle = Comparator.comparing(f -> fold(f.title()));
        List<Ficha> out = fichas.values().stream().filter(f -> model == 0 || f.model() == model)
                .filter(f -> matches(f, q)).collect(Collectors.toCollection(ArrayList::new));
        switch (section) {
            case "all" -> out.sort(byTitle);
            case "top" -> out.sort(Comparator.comparingInt(Ficha::views).reversed());
            case "new" -> out.sort(Comparator.comparing(Ficha::added).reversed());
            case "recommended" -> {
                out.removeIf(f -> !status(user, f.id()).equals("nothing"));
                out.sort(Comparator.comparingDouble(this::rating).reversed());
            }
            case "following", "pending", "seen" -> { out.removeIf(f -> !status(user, f.id()).equals(section)); out.sort(byTitle); }
            case "favorites" -> { out.removeIf(f -> !status(user, f.id()).equals("favorite")); out.sort(byTitle); }
            case "search" -> { out.removeIf(f -> !fold(f.title()).contains(fold(text.trim()))); out.sort(byTitle); }
            default -> throw new IllegalArgumentException(section);
        }
        return out;
    }
}
