// Stand-in for the site, its config/API hosts and the resolver API, serving a small catalogue on
// loopback. This file renders the page fragments from the catalogue (no canned pages).
package standin;

import standin.Catalogue.Episode;
import standin.Catalogue.Ficha;
import standin.Catalogue.Link;
import standin.Catalogue.Lista;
import standin.Catalogue.Option;
import standin.Catalogue.Role;

import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Supplier;

/** Builds the HTML the app parses. Links to pages are absolute SITE URLs; images and media use the server's base URL. */
final class Pages {
    static final String SITE = "https://www.megadede.com/";
    static final int LIST_PAGE = 3;   // titles per page of a list
    static final int LISTS_PAGE = 2;  // lists per page of the top lists
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private final Catalogue cat;
    private final Supplier<String> asset;

    Pages(Catalogue cat, Supplier<String> asset) {
        this.cat = cat;
        this.asset = asset;
    }

    // ---- a minimal element builder (attributes and text are escaped) ----

    static final class E {
        private static final Set<String> VOID = Set.of("img", "input", "meta", "br", "source", "link");
        private final String tag;
        private final StringBuilder attrs = new StringBuilder(), body = new StringBuilder();

        E(String tag) { this.tag = tag; }

        E a(String name, Object value) {
            if (value != null) attrs.append(' ').append(name).append("=\"").append(esc(String.valueOf(value))).append('"');
            return this;
        }

        /** Escaped text. */
        E t(Object text) { body.append(esc(String.valueOf(text))); return this; }

        /** Child elements (E, already-built String, or an Iterable of those); nulls are skipped. */
        E c(Object... kids) {
            for (Object k : kids) {
                if (k instanceof Iterable<?> it) it.forEach(this::c);
                else if (k != null) body.append(k);
            }
            return this;
        }

        @Override public String toString() {
            return VOID.contains(tag) ? "<" + tag + attrs + ">" : "<" + tag + attrs + ">" + body + "</" + tag + ">";
        }

        static String esc(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }
    }

    static E e(String tag) { return new E(tag); }
    static E div(String cls) { return e("div").a("class", cls); }

    // ---- URLs ----

    static String fichaUrl(Ficha f) { return SITE + (f.model() == Catalogue.FILM ? "peli/" : "serie/") + f.slug(); }
    String img(String path) { return asset.get() + path; }
    String cover(Ficha f) { return img("img/cover/" + f.id() + ".png"); }
    String poster(Ficha f) { return img("img/poster/" + f.id() + ".png"); }
    String mediaUrl(Link l) { return asset.get() + "media/" + l.id() + ".mp4"; }
    String avatar(Catalogue.User u) { return img("img/avatar/" + String.join("/", u.avatarId().split("")) + ".png"); }
    static String rating(double r) { return String.format(Locale.ROOT, "%.1f", r); }

    // ---- index and login ----

    E index(Catalogue.User user) {
        E body = e("div").a("id", "home");
        if (user != null) {
            body.c(div("user-info").c(div("top-avatar").c(
                    e("img").a("src", avatar(user)).a("alt", user.name()),
                    e("span").a("class", "username").t(user.name()))));
        } else {
            body.c(e("a").a("href", SITE + "login").t("Entrar"));
        }
        E nav = e("ul").a("class", "nav");
        for (String s : List.of("pelis", "series", "listas")) nav.c(e("li").c(e("a").a("href", SITE + s).t(s)));
        return body.c(nav);
    }

    E login(boolean popup, String captchaUrl) {
        E form = e("form").a("id", "login-form").a("method", "post").a("action", SITE + "login").c(
                e("input").a("id", "input-email").a("name", "email").a("type", "text"),
                e("input").a("name", "password").a("type", "password"));
        if (popup) {
            form.c(e("img").a("alt", "captcha").a("src", captchaUrl),
                    e("input").a("name", "captcha").a("type", "text"),
                    e("input").a("name", "popup").a("type", "hidden").a("value", "1"));
        }
        return form.c(e("button").a("type", "submit").t("Entrar"));
    }

    // ---- listings ----

    /** One card (div.media-container) as listings, search, lists and the pending page show it. */
    E card(Ficha f, String user, String title) {
        return div("media-container").c(
                div("media-dropdown mini dropdown model").a("data-id", f.id()).a("data-model", f.model())
                        .a("data-value", cat.status(user, f.id())),
                e("a").a("href", fichaUrl(f)).c(
                        e("img").a("class", "media-cover-img").a("src", cover(f)).a("data-src", cover(f)),
                        div("media-title").t(title),
                        div("media-info").c(div("year").t(f.year()), div("value").t(rating(cat.rating(f))))));
    }

    List<E> cards(List<Ficha> fichas, String user) {
        return fichas.stream().map(f -> card(f, user, f.title())).toList();
    }

    /** The filter form of /pelis/all and /series/all (values are URL-safe; no empty option). */
    E filters() {
        E genre = e("select").a("name", "genre_id"), lang = e("select").a("name", "language"),
                sub = e("select").a("name", "sublanguage");
        for (Option o : Catalogue.GENRES) genre.c(e("option").a("value", o.value()).t(o.label()));
        for (Option o : Catalogue.LANGUAGES) {
            lang.c(e("option").a("value", o.value()).t(o.label()));
            sub.c(e("option").a("value", o.value()).t(o.label()));
        }
        E form = e("form").a("class", "filters").c(genre, lang, sub);
        for (Option o : Catalogue.QUALITIES) {
            form.c(div("half").c(e("input").a("type", "radio").a("name", "quality").a("id", "q-" + o.value())
                    .a("value", o.value()), e("label").a("for", "q-" + o.value()).t(o.label())));
        }
        return form;
    }

    /** Pending episodes: per followed/pending series, its first unseen episode, titled "SxEE - name". */
    List<E> pending(String user) {
        List<E> out = new ArrayList<>();
        for (Ficha f : cat.fichas.values()) {
            String st = cat.status(user, f.id());
            if (f.model() != Catalogue.SERIES || !(st.equals("following") || st.equals("pending"))) continue;
            Episode ep = cat.nextUnseen(user, f.id());
            if (ep != null) out.add(card(f, user, String.format("%dx%02d - %s", ep.season(), ep.number(), ep.title())));
        }
        return out;
    }

    // ---- ficha ----

    E ficha(Ficha f, String user) {
        E left = div("page-item").c(
                div("media-dropdown dropdown model").a("data-id", f.id()).a("data-model", f.model())
                        .a("data-value", cat.status(user, f.id())),
                div("img").a("style", "background-image: url(" + poster(f) + ")"),
                e("img").a("class", "medium-avatar").a("src", cover(f)),
                e("h1").a("class", "big-title").t(f.title()),
                div("item-vote").c(e("span").a("class", "value").t(rating(cat.rating(f)))));
        Integer vote = cat.vote(user, f.id());
        if (vote != null) left.c(div("your-vote").c(e("span").a("class", "value").t(vote)));
        E genres = e("ul");
        f.genres().forEach(g -> genres.c(e("li").t(cat.genreName(g))));
        left.c(div("plot expandable").t(f.plot()),
                div("mini-info").c(e("strong").t("Fecha"), div("mini-content").t(f.year())),
                div("mini-info").c(e("strong").t("Duración"), div("mini-content").t(f.minutes())),
                div("genre-container").c(genres));
        if (f.model() == Catalogue.FILM) {
            left.c(e("button").a("class", "show-close-footer btn btn-primary").a("data-href", "aportes/peli/" + f.id())
                    .t("Ver enlaces"));
        }
        E stars = div("stars-container").c(e("ul").c(actors(f.cast().subList(0, Math.min(3, f.cast().size())))));
        if (f.cast().size() > 3) {
            stars.c(div("onclick load-more-icon no-json").a("data-url", SITE + "ficha/" + f.id() + "/reparto"));
        }
        return div("ficha").c(left, f.model() == Catalogue.SERIES ? seasons(f, user) : null, stars,
                div("comments-container").c(div("onload").a("data-url", "comentarios/" + f.id())));
    }

    List<E> actors(List<Role> roles) {
        return roles.stream().map(r -> e("li").a("class", "star-container").c(
                e("img").a("class", "icon").a("src", img("img/actor/" + r.actorId() + ".png")),
                div("star-text").c(div("text-main").t(cat.actors.get(r.actorId()).name()), div("text-sub").t(r.role()))))
                .toList();
    }

    /** The extra actors (beyond the three shown on the ficha). */
    List<E> moreActors(Ficha f) {
        return f.cast().size() > 3 ? actors(f.cast().subList(3, f.cast().size())) : List.of();
    }

    E seasons(Ficha f, String user) {
        E col = div("col-sm-8 col-md-9");
        Map<Integer, List<Episode>> bySeason = new TreeMap<>();
        for (Episode ep : cat.episodesOf(f.id())) bySeason.computeIfAbsent(ep.season(), k -> new ArrayList<>()).add(ep);
        bySeason.forEach((season, eps) -> {
            E ul = e("ul").a("class", "nav nav-pills nav-stacked episode-container model").a("data-season", season);
            if (eps.stream().allMatch(ep -> cat.seen(user, ep.id()))) ul.c(e("li").c(div("check-season seen")));
            for (Episode ep : eps) {
                // "seen" only when seen: the app tests the class attribute by substring.
                String cls = "show-close-footer episode model" + (cat.seen(user, ep.id()) ? " seen" : "");
                ul.c(e("li").c(e("a").a("class", cls).a("data-id", ep.id()).a("data-href", "aportes/episodio/" + ep.id())
                        .c(div("name").c(e("span").a("class", "num").t(ep.number())).t(ep.title()),
                                div("date").t(DATE.format(ep.aired())))));
            }
            col.c(ul);
        });
        return col;
    }

    // ---- links, aporte, embed ----

    E links(List<Link> links) {
        E box = div("aportes");
        for (Link l : links) {
            E lang = div("language").c(e("img").a("src", img("images/flags/" + l.audio() + ".png")));
            if (l.sub() != null) lang.c(e("img").a("src", img("images/flags/" + l.sub() + ".png")));
            box.c(e("a").a("class", "aporte clearfix quality-" + l.quality()).a("data-id", l.id())
                    .a("href", SITE + "aportes/ver/" + l.id()).c(
                            div("host").c(e("img").a("src", img("images/hosts/" + l.host() + ".png"))),
                            lang,
                            div("videoquality").t(Catalogue.label(Catalogue.QUALITIES, l.quality())),
                            div("audioquality").t(l.audioQuality()),
                            div("uploader").c(e("span").a("class", "fake-link nice").t(l.uploader())),
                            div("actions").c(e("span").a("class", "number").t(l.reports()))));
        }
        return box;
    }

    E aporte(Link l) {
        return div("aporte-detail").c(
                div("host-name").t(l.host()),
                div("visit-buttons").c(e("a").a("class", "btn").a("href", SITE + "aportes/visit/" + l.id()).t("Ir al enlace")));
    }

    /** The simulated host page: the video URL both as a source and in a player config the resolver's regex reads. */
    E embed(Link l) {
        if (!l.playable()) return div("error").t("File was deleted");
        String url = mediaUrl(l);
        return div("player").c(
                e("video").a("controls", "controls").c(e("source").a("src", url).a("type", "video/mp4")),
                e("script").c("var player={file:\"" + url + "\"};"));
    }

    // ---- lists ----

    private E badges(E box, Lista l) {
        long series = l.items().stream().filter(i -> cat.fichas.get(i).model() == Catalogue.SERIES).count();
        return box.c(div("lista-stat badge").t("Follow: ").c(e("span").a("class", "number").t(cat.followers(l))),
                div("lista-stat badge").t("Series: " + series),
                div("lista-stat badge").t("Pelis: " + (l.items().size() - series)),
                div("description").t(l.description()));
    }

    private E creator(Lista l) {
        return div("lista-creator-container").t("por ").c(e("a").a("class", "nice").a("href", SITE + "user/" + l.owner()).t(l.owner()));
    }

    /** Top lists, most followed first, LISTS_PAGE per page. */
    E topLists(String user, int page) {
        List<Lista> all = new ArrayList<>(cat.listas.values());
        all.sort(Comparator.comparingInt(cat::followers).reversed().thenComparingInt(Lista::id));
        E content = div("content").c(e("h2").t("Listas populares"));
        for (Lista l : slice(all, page, LISTS_PAGE)) {
            E box = div("lista").a("data-id", l.id());
            if (cat.follows(user, l.id())) box.c(div("follow-lista-buttons following"));
            box.c(e("h4").c(e("a").a("href", SITE + "lista/" + l.id()).t(l.name())), creator(l));
            badges(box, l);
            E previews = div("media-container-all");
            l.items().stream().limit(6).forEach(i -> previews.c(div("media-container")
                    .c(e("img").a("class", "media-cover-img").a("data-src", cover(cat.fichas.get(i))))));
            content.c(box.c(previews));
        }
        if (page * LISTS_PAGE < all.size()) content.c(div("onclick load-more-icon no-json").a("data-url", "listas?page=" + (page + 1)));
        return content;
    }

    /** Own lists, then the "Listas que sigues" heading, then followed lists (full-page layout, one div.content). */
    E myLists(String user) {
        E content = div("content").c(e("h3").t("Tus listas"));
        for (Lista l : cat.listas.values()) {
            if (l.owner().equals(user)) content.c(badges(div("lista").a("data-id", l.id())
                    .c(e("a").a("href", SITE + "lista/" + l.id()).t(l.name())), l));
        }
        content.c(e("h3").t("Listas que sigues"));
        for (Lista l : cat.listas.values()) {
            if (cat.follows(user, l.id())) content.c(badges(div("lista").a("data-id", l.id())
                    .c(e("a").a("href", SITE + "lista/" + l.id()).t(l.name()), creator(l)), l));
        }
        return content;
    }

    /** A list's titles (filtered), LIST_PAGE per page, with a load-more marker when there are more. */
    E listaPage(Lista l, String user, Catalogue.Filter q, int page) {
        List<Ficha> items = l.items().stream().map(cat.fichas::get).filter(f -> cat.matches(f, q)).toList();
        E box = div("lista-items").a("data-id", l.id()).c(e("h1").t(l.name()), cards(slice(items, page, LIST_PAGE), user));
        if (page * LIST_PAGE < items.size()) {
            box.c(div("onclick load-more-icon no-json").a("data-url", "lista/" + l.id() + "?page=" + (page + 1)));
        }
        return box;
    }

    static <T> List<T> slice(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (Math.max(page, 1) - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }
}
