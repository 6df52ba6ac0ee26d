// Stand-in for the site, its config/API hosts and the resolver API, serving a small catalogue on
// loopback. This file is the HTTP server: sessions, login, routing by path, config/API/resolver answers.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import standin.Catalogue.Episode;
import standin.Catalogue.Ficha;
import standin.Catalogue.Link;
import standin.Catalogue.Lista;
import standin.Pages.E;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One process for every host, routed by path: /raw/* (config host), /v1/* and /blocker (API host),
 * /embed/* and /media/* (the simulated video hosts), /img/* and /images/* (pictures), and everything
 * else is the site. Pages carry absolute https://www.megadede.com/ URLs; pictures and media carry
 * this server's loopback base URL.
 */
public final class SiteServer {
    static final String SITE = Pages.SITE;
    static final String CONFIG = "https://config.example/raw/";
    static final String COOKIE = "mdsession";
    static final String APP_ID = "APP_ID_PLACEHOLDER";
    static final String MEDIA_RESOURCE = "/standin/clip.mp4";
    /** What the resolver's REGEX step runs on the embed page (group 1 = the media URL). */
    static final String FILE_REGEX = "file:\\s*\"([^\"]+)\"";
    private static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";
    private static final Pattern EMBED = Pattern.compile("^https://www\\.megadede\\.com/embed/([a-z]+)/(\\d+)$");

    /** One browser session: the logged-in user (null = anonymous), its CSRF token and captcha challenge. */
    static final class Session {
        final String id;
        volatile String user, csrf, captcha, nonce;

        Session(String id, String csrf) { this.id = id; this.csrf = csrf; }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final Catalogue cat = new Catalogue();
    private final Pages pages = new Pages(cat, this::baseUrl);
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Gson gsonNulls = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final byte[] media;
    private volatile int latestVersion = 0;
    private volatile String expectedKey; // null: every resolver call is refused
    /** Ficha ids served in filter.json (DMCA list): 999, which is no catalogue id. */
    private final List<Integer> dmcaIds = List.of(999);
    private volatile String lastCaptcha;

    private SiteServer(int port) throws IOException {
        try (InputStream in = SiteServer.class.getResourceAsStream(MEDIA_RESOURCE)) {
            if (in == null) throw new IOException("missing resource " + MEDIA_RESOURCE);
            media = in.readAllBytes();
        }
        // Binds only the loopback address, so unlike the public hosts this stub imitates, it
        // answers requests from the same machine alone.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    // ---- public API ----

    /** Starts a server bound to 127.0.0.1 on the port (0 = ephemeral). */
    public static SiteServer start(int port) {
        try {
            SiteServer s = new SiteServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Version served in updateTV.json; 0 (default) means "no update". The app shows a dialog only if it is above its versionCode. */
    public void setLatestVersion(int version) { latestVersion = version; }

    /** The resolver key the app must send: Base64.URL_SAFE(SHA-256(signature + secret)), compared without a trailing line break. */
    public void setResolverKey(String signature, String secret) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((signature + secret).getBytes(StandardCharsets.UTF_8));
            expectedKey = Base64.getUrlEncoder().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Test only: the answer of the most recently issued captcha. */
    public String lastCaptcha() { return lastCaptcha; }

    public static void main(String[] args) {
        SiteServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 2) s.setResolverKey(args[1], args[2]);
        System.out.println(s.baseUrl());
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) {
        try (ex) {
            URI uri = ex.getRequestURI(); // a target such as "//lista/5" parses as authority "lista" + path "/5"
            String raw = uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
            String path = (raw == null || raw.isEmpty() ? "/" : raw).replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            if (path.startsWith("/raw/")) config(ex, path);
            else if (path.startsWith("/v1/") || path.equals("/blocker")) api(ex, path);
            else if (path.startsWith("/embed/") || path.startsWith("/media/")) videoHost(ex, path);
            else if (path.startsWith("/img/") || path.startsWith("/images/")) picture(ex, path);
            else site(ex, path);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, JSON, json(Map.of("error", String.valueOf(e))));
            } catch (Exception ignored) {
                // headers already sent
            }
        }
    }

    // ---- the site ----

    private void site(HttpExchange ex, String path) throws IOException {
        Session s = session(ex);
        if (s == null) {
            s = newSession(null);
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + s.id + "; Path=/; HttpOnly");
        }
        String[] seg = path.substring(1).split("/");
        String method = ex.getRequestMethod();
        boolean get = method.equals("GET") || method.equals("HEAD"), post = method.equals("POST");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());

        if (path.equals("/") && get) { sendPage(ex, s, "Inicio", pages.index(user(s)), false, true); return; }
        if (path.equals("/login") && get) { loginPage(ex, s, "1".equals(q.get("popup"))); return; }
        if (path.equals("/login") && post) { login(ex, s); return; }
        if (seg[0].equals("captcha") && seg.length == 2 && get) { captchaImage(ex, s, seg[1]); return; }
        if (s.user == null) { send(ex, 401, JSON, json(Map.of("error", "No has iniciado sesión"))); return; }
        String user = s.user;

        if (post) {
            if (path.equals("/config/setsettings") || path.equals("/config/setlanguage")) settings(ex, s, path);
            else if (seg[0].equals("set") && seg.length == 4 && seg[1].equals("episode")) markEpisode(ex, s, seg[2], seg[3]);
            else if (seg[0].equals("set") && seg.length == 5 && seg[1].equals("usermedia")) markFicha(ex, s, seg[2], seg[3], seg[4]);
            else send(ex, 404, JSON, json(Map.of("error", "no encontrado")));
            return;
        }
        if (!get) { send(ex, 405, JSON, json(Map.of("error", "método no permitido"))); return; }

        Catalogue.Filter filter = Catalogue.Filter.of(q);
        switch (seg[0]) {
            case "pelis", "series" -> {
                int model = seg[0].equals("pelis") ? Catalogue.FILM : Catalogue.SERIES;
                String name = model == Catalogue.FILM ? "Películas" : "Series";
                String sec = seg.length == 1 ? "new" : seg[1];
                if (model == Catalogue.SERIES && sec.equals("mypending") && seg.length == 3) {
                    sendPage(ex, s, "Capítulos pendientes", Pages.div("pending").c(pages.pending(user)), true, false);
                } else if (seg.length <= 2 && Set.of("new", "all", "top", "recommended", "pending", "favorites", "seen").contains(sec)
                        || (model == Catalogue.SERIES && sec.equals("following") && seg.length == 2)) {
                    List<Ficha> list = cat.section(user, model, sec, null, filter);
                    E content = Pages.div("listing").c(sec.equals("all") ? pages.filters() : null, pages.cards(list, user));
                    // /pelis/all and /series/all are also the filter pages: always JSON, titled exactly "Películas"/"Series".
                    sendPage(ex, s, sec.equals("all") ? name : name + " · " + sec, content, sec.equals("all"), false);
                } else notFound(ex);
            }
            case "search" -> {
                String text = seg.length == 2 ? URLDecoder.decode(seg[1], StandardCharsets.UTF_8) : "";
                sendPage(ex, s, "Búsqueda", Pages.div("listing").c(pages.cards(cat.section(user, 0, "search", text, filter), user)), false, false);
            }
            case "peli", "serie" -> {
                Ficha f = seg.length == 2 ? cat.bySlug(seg[0].equals("peli") ? Catalogue.FILM : Catalogue.SERIES, seg[1]) : null;
                if (f == null) notFound(ex);
                else sendPage(ex, s, f.title(), pages.ficha(f, user), false, false);
            }
            case "ficha" -> {
                Ficha f = seg.length == 3 && seg[2].equals("reparto") ? cat.fichas.get(intOr(seg[1])) : null;
                if (f == null) notFound(ex);
                else sendPage(ex, s, "Reparto", Pages.e("ul").c(pages.moreActors(f)), false, false);
            }
            case "comentarios" -> {
                Ficha f = seg.length == 2 ? cat.fichas.get(intOr(seg[1])) : null;
                if (f == null) notFound(ex);
                else sendPage(ex, s, "Comentarios", Pages.div("comments").t("Sin comentarios"), false, false);
            }
            case "aportes" -> aportes(ex, s, seg);
            case "listas" -> {
                if (seg.length == 1) sendPage(ex, s, "Listas", pages.topLists(user, page(q)), false, false);
                else if (seg.length == 2 && seg[1].equals("mine")) sendPage(ex, s, "Mis listas", pages.myLists(user), false, false);
                else notFound(ex);
            }
            case "lista" -> {
                Lista l = seg.length == 2 ? cat.listas.get(intOr(seg[1])) : null;
                if (l == null) notFound(ex);
                else sendPage(ex, s, l.name(), pages.listaPage(l, user, filter, page(q)), false, false);
            }
            default -> notFound(ex);
        }
    }

    /** Links page, aporte page (both always JSON) and the visit step (302 to the host embed page). */
    private void aportes(HttpExchange ex, Session s, String[] seg) throws IOException {
        if (seg.length != 3) { notFound(ex); return; }
        int id = intOr(seg[2]);
        switch (seg[1]) {
            case "peli" -> {
                Ficha f = cat.fichas.get(id);
                if (f == null || f.model() != Catalogue.FILM) notFound(ex);
                else sendPage(ex, s, "Enlaces", pages.links(cat.linksOfFilm(id)), true, false);
            }
            case "episodio" -> {
                if (!cat.episodes.containsKey(id)) notFound(ex);
                else sendPage(ex, s, "Enlaces", pages.links(cat.linksOfEpisode(id)), true, false);
            }
            case "ver" -> {
                Link l = cat.links.get(id);
                if (l == null) notFound(ex);
                else sendPage(ex, s, "Enlace", pages.aporte(l), true, false);
            }
            case "visit" -> {
                Link l = cat.links.get(id);
                if (l == null) { notFound(ex); return; }
                // The Location header points at an embed path on the site's own domain, which this
                // stub also serves itself, whereas a real visit step leads to the external video
                // host.
                ex.getResponseHeaders().set("Location", SITE + "embed/" + l.host() + "/" + l.id());
                send(ex, 302, HTML, new byte[0]);
            }
            default -> notFound(ex);
        }
    }

    private void loginPage(HttpExchange ex, Session s, boolean popup) throws IOException {
        if (s.user != null) { // already logged in: 302 WITHOUT Location, so the app's client does not follow it
            send(ex, 302, JSON, json(Map.of("logged", true)));
            return;
        }
        String captchaUrl = null;
        if (popup) {
            s.captcha = digits(5);
            s.nonce = token(8);
            lastCaptcha = s.captcha;
            captchaUrl = baseUrl() + "captcha/" + s.nonce + ".png";
        }
        sendPage(ex, s, "Entrar", pages.login(popup, captchaUrl), false, true);
    }

    private void captchaImage(HttpExchange ex, Session s, String file) throws IOException {
        String nonce = file.endsWith(".png") ? file.substring(0, file.length() - 4) : file;
        Session owner = nonce.equals(s.nonce) ? s
                : sessions.values().stream().filter(x -> nonce.equals(x.nonce)).findFirst().orElse(null);
        String answer = owner == null ? null : owner.captcha;
        if (answer == null) notFound(ex);
        else {
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            send(ex, 200, "image/png", Images.captcha(answer));
        }
    }

    /** POST /login, answered exactly as the app decides; never a 3xx. */
    private void login(HttpExchange ex, Session s) throws IOException {
        Map<String, String> f = query(body(ex));
        String expected = s.captcha; // every attempt consumes the challenge
        s.captcha = null;
        s.nonce = null;
        if (!csrfOk(s, f.get("_token"), ex.getRequestHeaders().getFirst("X-CSRF-Token"))) {
            send(ex, 419, JSON, json(Map.of("error", "Sesión caducada")));
            return;
        }
        // The captcha-less "app" channel (no popup, app id given) is only reachable through the app's dead re-login path.
        boolean appChannel = f.get("popup") == null && APP_ID.equals(f.get("app"));
        if (!appChannel && (expected == null || !expected.equals(f.getOrDefault("captcha", "").trim()))) {
            send(ex, 200, JSON, json(Map.of("error", "El código de la imagen no es válido")));
            return;
        }
        Catalogue.User u = cat.authenticate(f.getOrDefault("email", "").trim(), f.getOrDefault("password", "").trim());
        if (u == null) {
            send(ex, 200, JSON, json(Map.of("error", "Usuario o contraseña incorrectos")));
            return;
        }
        sessions.remove(s.id); // new session id and CSRF token for the logged-in session
        Session fresh = newSession(u.name());
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + fresh.id + "; Path=/; HttpOnly");
        // The app looks for these exact bytes, slashes escaped as \/.
        String marker = appChannel ? "{\"redirect\":\"https:\\/\\/www.plusdede.com\"}" : "{\"redirect\":\"https:\\/\\/www.megadede.com\"}";
        send(ex, 200, JSON, marker.getBytes(StandardCharsets.UTF_8));
    }

    private void settings(HttpExchange ex, Session s, String path) throws IOException {
        Map<String, String> f = query(body(ex));
        if (!csrfOk(s, f.get("_token"), null)) { send(ex, 419, JSON, json(Map.of("error", "Sesión caducada"))); return; }
        Catalogue.UserState st = cat.state(s.user);
        synchronized (cat) {
            if (path.endsWith("setsettings") && f.containsKey("setting_4")) st.setting4 = f.get("setting_4");
            if (path.endsWith("setlanguage") && f.containsKey("language")) st.language = f.get("language");
        }
        send(ex, 200, JSON, json(Map.of("ok", true)));
    }

    private void markEpisode(HttpExchange ex, Session s, String id, String status) throws IOException {
        body(ex);
        if (!csrfOk(s, null, ex.getRequestHeaders().getFirst("X-CSRF-Token"))) { send(ex, 419, JSON, json(Map.of("error", "Sesión caducada"))); return; }
        Episode ep = cat.episodes.get(intOr(id));
        if (ep == null) { notFound(ex); return; }
        if (!status.equals("seen") && !status.equals("unseen")) { send(ex, 422, JSON, json(Map.of("error", "estado no válido"))); return; }
        cat.setSeen(s.user, ep.id(), status.equals("seen"));
        send(ex, 200, JSON, json(Map.of("ok", true)));
    }

    /** {url_marcar}{model}/{id}/{status}; status 1..10 is taken as the user's vote (stand-in extension). */
    private void markFicha(HttpExchange ex, Session s, String model, String id, String status) throws IOException {
        body(ex);
        if (!csrfOk(s, null, ex.getRequestHeaders().getFirst("X-CSRF-Token"))) { send(ex, 419, JSON, json(Map.of("error", "Sesión caducada"))); return; }
        Ficha f = cat.fichas.get(intOr(id));
        if (f == null || f.model() != intOr(model)) { notFound(ex); return; }
        int vote = intOr(status);
        if (vote >= 1 && vote <= 10) cat.setVote(s.user, f.id(), vote);
        else if (Catalogue.FICHA_STATUSES.contains(status) && !(status.equals("following") && f.model() == Catalogue.FILM)) {
            cat.setStatus(s.user, f.id(), status);
        } else { send(ex, 422, JSON, json(Map.of("error", "estado no válido"))); return; }
        send(ex, 200, JSON, json(Map.of("ok", true)));
    }

    // ---- config host ----

    private void config(HttpExchange ex, String path) throws IOException {
        int v = latestVersion;
        switch (path) {
            case "/raw/updateTV.json" -> {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("update", v > 0);
                m.put("path", v > 0 ? CONFIG + "update.html" : "");
                if (v > 0) {
                    m.put("version", v);
                    m.put("mensaje", "<b>Nueva versión " + v + "</b> disponible");
                    m.put("required", false);
                    m.put("regEx", "href=\"(https://config\\.example/raw/[^\"]+\\.apk)\"");
                }
                send(ex, 200, JSON, json(m));
            }
            case "/raw/adProviderTV.json" -> send(ex, 200, JSON, json(new LinkedHashMap<>(Map.of("AdProvider", 3,
                    "adType", "REWARDED", "reward", 3, "premium", false, "till", "Tue, 01 Jan 2030 00:00:00 GMT"))));
            case "/raw/filter.json" -> send(ex, 200, JSON, json(Map.of("id", dmcaIds)));
            case "/raw/update.html" -> {
                String apk = CONFIG + "standin-" + v + ".apk";
                send(ex, 200, HTML, ("<!DOCTYPE html>" + Pages.e("html").c(Pages.e("body").c(
                        Pages.e("a").a("href", apk).t("Descargar versión " + v)))).getBytes(StandardCharsets.UTF_8));
            }
            default -> {
                if (v > 0 && path.matches("/raw/standin-\\d+\\.apk")) { // an APK only while an update is published
                    ex.getResponseHeaders().set("Content-Disposition", "attachment");
                    send(ex, 200, "application/vnd.android.package-archive", placeholderApk());
                } else notFound(ex);
            }
        }
    }

    /** Not an installable APK: a small zip whose only entry says so (the stand-in cannot build or sign one). */
    private static byte[] placeholderApk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("Stand-in download: not an installable package.\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    // ---- API host: token, servers, blocker, resolver ----

    private void api(HttpExchange ex, String path) throws IOException {
        switch (path) {
            case "/v1/token" -> {
                // The ad-free token must be made with the private key matching the app's public key.
                // The stand-in has none: it answers a well-formed blob that the app's RSA check refuses.
                String user = query(ex.getRequestURI().getRawQuery()).getOrDefault("user", "");
                send(ex, 200, JSON, json(Map.of("token", refusedToken(user))));
            }
            case "/v1/servers" -> send(ex, 200, JSON, json(Catalogue.HOSTS));
            case "/blocker" -> send(ex, 200, "text/plain; charset=utf-8",
                    "ads.example\ntracker.example;/pixel\n".getBytes(StandardCharsets.UTF_8));
            default -> {
                Matcher m = Pattern.compile("^/v1/resolver/(steps|step)/([a-z]+)$").matcher(path);
                if (m.matches()) resolver(ex, m.group(1), m.group(2));
                else notFound(ex);
            }
        }
    }

    /** 512 bytes (the RSA-4096 block size) starting with 0x00, so decryption runs and fails on padding. */
    private static String refusedToken(String user) {
        byte[] block = new byte[512];
        Random r = new Random(user.hashCode());
        r.nextBytes(block);
        block[0] = 0;
        return Base64.getEncoder().encodeToString(block);
    }

    private void resolver(HttpExchange ex, String kind, String host) throws IOException {
        String method = ex.getRequestMethod();
        if (!Set.of("POST", "PUT", "PATCH").contains(method)) { send(ex, 405, JSON, json(Map.of("error", "method"))); return; }
        JsonObject req;
        try {
            req = new JsonParser().parse(body(ex)).getAsJsonObject();
        } catch (Exception e) {
            send(ex, 400, JSON, json(Map.of("error", "bad request")));
            return;
        }
        String secret = str(req, "secret");
        if (secret != null && secret.endsWith("\n")) secret = secret.substring(0, secret.length() - 1);
        if (secret != null && secret.endsWith("\r")) secret = secret.substring(0, secret.length() - 1);
        if (expectedKey == null || secret == null || !MessageDigest.isEqual(expectedKey.getBytes(StandardCharsets.UTF_8),
                secret.getBytes(StandardCharsets.UTF_8))) {
            send(ex, 403, JSON, json(Map.of("error", "invalid key")));
            return;
        }
        String url = str(req, "url");
        Matcher m = EMBED.matcher(url == null ? "" : url);
        Link link = m.matches() && m.group(1).equals(host) ? cat.links.get(intOr(m.group(2))) : null;
        if (link == null || !link.host().equals(host)) { send(ex, 404, JSON, json(Map.of("error", "unknown link"))); return; }

        if (kind.equals("steps")) {
            // Step 0: GET the embed page, REGEX on its content into result.file; step 1: RESULT.
            JsonObject regex = new JsonObject();
            regex.addProperty("action", "REGEX");
            regex.addProperty("location", "CONTENT");
            regex.addProperty("locationKey", "");
            regex.addProperty("eval", FILE_REGEX);
            regex.addProperty("result", "%s");
            regex.addProperty("resultLocation", "RESULT");
            regex.addProperty("resultKey", "file");
            JsonArray steps = new JsonArray();
            steps.add(step(url, "GET", 0, regex));
            steps.add(step(url, "RESULT", 1, null));
            send(ex, 200, JSON, gsonNulls.toJson(steps).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // POST_API step: without data, describe the HTTP call; with data (the fetched page), extract the URL.
        String data = str(req, "data");
        JsonObject resp = new JsonObject();
        if (data == null || data.isEmpty()) {
            JsonObject d = new JsonObject(), rd = new JsonObject();
            d.addProperty("httpURL", url);
            d.addProperty("httpMethod", "GET");
            d.add("httpParams", new JsonObject());
            d.add("httpAditionalHeaders", new JsonObject());
            rd.addProperty("content", true);
            rd.addProperty("contentWithRegex", FILE_REGEX);
            d.add("responseData", rd);
            d.addProperty("followRedirects", true);
            d.addProperty("sendHeaders", false);
            d.addProperty("newHttpCall", true);
            d.addProperty("newApiCall", true);
            d.addProperty("encoding", "UTF-8");
            resp.add("descriptors", d);
            resp.add("result", JsonNull.INSTANCE);
        } else {
            Matcher fm = Pattern.compile(FILE_REGEX).matcher(data);
            String file = fm.find() ? fm.group(1) : (data.startsWith("http") && !data.contains("<") ? data.trim() : null);
            if (file == null) { send(ex, 404, JSON, json(Map.of("error", "video not found"))); return; }
            JsonObject r = new JsonObject();
            r.addProperty("url", file);
            r.add("aditionalHeaders", new JsonObject());
            resp.add("descriptors", JsonNull.INSTANCE);
            resp.add("result", r);
        }
        send(ex, 200, JSON, gsonNulls.toJson(resp).getBytes(StandardCharsets.UTF_8));
    }

    /** A DescriptorSteps object with every field present (the app's Kotlin class has no defaults under Gson). */
    private static JsonObject step(String url, String method, int index, JsonObject responseStep) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        o.addProperty("method", method);
        o.addProperty("step", index);
        o.add("additionalHeader", new JsonObject());
        o.add("params", new JsonObject());
        JsonArray rd = new JsonArray();
        if (responseStep != null) rd.add(responseStep);
        o.add("responseData", rd);
        o.add("result", JsonNull.INSTANCE);
        return o;
    }

    // ---- video hosts and pictures ----

    private void videoHost(HttpExchange ex, String path) throws IOException {
        String[] seg = path.substring(1).split("/");
        if (seg[0].equals("embed") && seg.length == 3) {
            Link l = cat.links.get(intOr(seg[2]));
            if (l == null || !l.host().equals(seg[1])) { notFound(ex); return; }
            String page = "<!DOCTYPE html>" + Pages.e("html").c(Pages.e("head").c(Pages.e("meta").a("charset", "utf-8"),
                    Pages.e("title").t(l.host())), Pages.e("body").c(pages.embed(l)));
            send(ex, 200, HTML, page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Link l = seg.length == 2 && seg[1].endsWith(".mp4") ? cat.links.get(intOr(seg[1].substring(0, seg[1].length() - 4))) : null;
        if (l == null || !l.playable()) { notFound(ex); return; }
        // Every playable link streams the same bundled clip, whatever its id or host, unlike a
        // real video host, which serves each link's own file.
        serveRange(ex, media, "video/mp4");
    }

    /** Whole file (200) or one byte range (206, Content-Range); 416 when the range cannot be met. */
    private static void serveRange(HttpExchange ex, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("^bytes=(\\d*)-(\\d*)$").matcher(range.trim());
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            send(ex, 200, type, data);
            return;
        }
        long n = data.length, start, end;
        if (m.group(1).isEmpty()) { // suffix range: the last N bytes
            start = Math.max(0, n - Long.parseLong(m.group(2)));
            end = n - 1;
        } else {
            start = Long.parseLong(m.group(1));
            end = m.group(2).isEmpty() ? n - 1 : Math.min(n - 1, Long.parseLong(m.group(2)));
        }
        if (start >= n || end < start) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + n);
            send(ex, 416, null, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + n);
        send(ex, 206, type, Arrays.copyOfRange(data, (int) start, (int) end + 1));
    }

    private void picture(HttpExchange ex, String path) throws IOException {
        String[] seg = path.substring(1).split("/");
        int[] size = switch (seg.length > 1 ? seg[1] : "") {
            case "cover" -> new int[]{200, 300};
            case "poster" -> new int[]{640, 360};
            case "actor", "avatar" -> new int[]{96, 96};
            case "hosts" -> new int[]{96, 32};
            case "flags" -> new int[]{32, 20};
            default -> null;
        };
        if (size == null || !path.endsWith(".png")) { notFound(ex); return; }
        ex.getResponseHeaders().set("Cache-Control", "max-age=3600");
        // Any .png name under a known folder answers 200 with a placeholder generated from its
        // path and cached for reuse. A real image host would answer 404 for a picture it does not
        // have.
        send(ex, 200, "image/png", pictures.computeIfAbsent(path, p -> Images.placeholder(size[0], size[1], p)));
    }

    // ---- helpers ----

    private Catalogue.User user(Session s) { return s.user == null ? null : cat.users.get(s.user); }

    private Session session(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) {
                    Session s = sessions.get(kv[1].trim());
                    if (s != null) return s;
                }
            }
        }
        return null;
    }

    private Session newSession(String user) {
        Session s = new Session(token(16), token(20));
        s.user = user;
        sessions.put(s.id, s);
        return s;
    }

    private static boolean csrfOk(Session s, String formToken, String headerToken) {
        if (formToken == null && headerToken == null) return false;
        return (formToken == null || formToken.equals(s.csrf)) && (headerToken == null || headerToken.equals(s.csrf));
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    /** Query or form parsing that keeps ';' inside values and treats a second '?' like '&' (the app appends "?..." to URLs that already have one). */
    static Map<String, String> query(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.replace('?', '&').split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            out.putIfAbsent(decode(kv[0]), kv.length == 2 ? decode(kv[1]) : "");
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static int page(Map<String, String> q) {
        int p = intOr(q.getOrDefault("page", "1"));
        return p < 1 ? 1 : p;
    }

    private static int intOr(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private byte[] json(Object o) { return gson.toJson(o).getBytes(StandardCharsets.UTF_8); }

    /**
     * A page: Wrapped JSON {"title","content"} for an XHR request or a JSON-only page, else a full
     * HTML document (with the CSRF meta token). htmlOnly pages (index, login) are always HTML.
     */
    private void sendPage(HttpExchange ex, Session s, String title, E content, boolean jsonOnly, boolean htmlOnly) throws IOException {
        boolean xhr = "XMLHttpRequest".equalsIgnoreCase(ex.getRequestHeaders().getFirst("X-Requested-With"));
        if (!htmlOnly && (xhr || jsonOnly)) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("title", title);
            m.put("content", content.toString());
            send(ex, 200, JSON, json(m));
            return;
        }
        String doc = "<!DOCTYPE html>" + Pages.e("html").c(
                Pages.e("head").c(Pages.e("meta").a("charset", "utf-8"), Pages.e("meta").a("name", "_token").a("content", s.csrf),
                        Pages.e("title").t(title)),
                Pages.e("body").c(content));
        send(ex, 200, HTML, doc.getBytes(StandardCharsets.UTF_8));
    }

    private void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, JSON, json(Map.of("error", "no encontrado")));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
