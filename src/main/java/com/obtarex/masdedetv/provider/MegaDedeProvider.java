/*
 * Scrapes a catalogue website for series, films, episode links and user lists, turning its HTML
 * pages (often wrapped in a JSON object with a content field) into Realm model objects and handing
 * them to ResultListener callbacks. Each request this class runs itself uses Retrofit's blocking
 * execute(), so its methods must run off Android's main thread, and most of them call their
 * listener before returning. A persisted cookie session is shared through the cookies field and
 * AppUtils storage, and ensureSession logs in again with stored credentials when a page answers
 * 401. When setRealm has supplied an open Realm, fichas, enlaces and resolved links are served
 * from it for one hour before being fetched again. Playback runs getEnlaces, then getVideoUrl,
 * which reads a redirect without following it, then resolveVideo, which hands the final address to
 * ResolverSession.
 */
package com.obtarex.masdedetv.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.github.javiersantos.piracychecker.PiracyCheckerUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.obtarex.masdedetv.FentaLin;
import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.helpers.AppUtils;
import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.model.Actor;
import com.obtarex.masdedetv.model.Capitulo;
import com.obtarex.masdedetv.model.ConfigFiltro;
import com.obtarex.masdedetv.model.Enlace;
import com.obtarex.masdedetv.model.Ficha;
import com.obtarex.masdedetv.model.Filtro;
import com.obtarex.masdedetv.model.Host;
import com.obtarex.masdedetv.model.Idioma;
import com.obtarex.masdedetv.model.LinkVideo;
import com.obtarex.masdedetv.model.Lista;
import com.obtarex.masdedetv.model.Login;
import com.obtarex.masdedetv.model.Preview;
import com.obtarex.masdedetv.model.ResponseAjax;
import com.obtarex.masdedetv.model.SharedPreferencesUser;
import com.obtarex.masdedetv.model.Status;
import com.obtarex.masdedetv.model.Temporada;
import com.obtarex.masdedetv.model.TipoFicha;
import com.obtarex.masdedetv.model.TokenPubli;
import com.obtarex.masdedetv.model.User;
import com.obtarex.masdedetv.model.Video;
import com.obtarex.masdedetv.model.ads.AdNetwork;
import com.obtarex.masdedetv.model.ads.AdProvider;
import com.obtarex.masdedetv.model.ads.AdType;
import com.obtarex.masdedetv.prefs.PreferenceStore;
import com.obtarex.masdedetv.provider.net.LinkCache;
import com.obtarex.masdedetv.provider.net.LocalHosts;
import com.obtarex.masdedetv.provider.net.UserAgent;
import com.fentalin.resolver.model.ResolvedResult;

import adblock.ResolverSession;

import okhttp3.CipherSuite;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import io.reactivex.functions.Consumer;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MegaDedeProvider {
    /**
     * Static, so every provider instance in the process shares it; isAllowedHost loads it lazily
     * through loadHostFilters, and its entries are matched as substrings of a link's host icon
     * address.
     */
    private static List<String> hostFilters;
    /**
     * Main client behind service: OkHttp's default redirect following stays on, and its cookie jar
     * persists every cookie through AppUtils; getClient hands the same instance out.
     */
    private final OkHttpClient client;
    /**
     * Retrofit interface bound to client; nearly every method in the class issues its requests
     * through it, so they all share that client's cookie session.
     */
    private final ApiService service;
    /**
     * In-memory view of the session cookies, rebuilt from storage on each loadForRequest and
     * merged by cookie name on each saveFromResponse; the cookie jars of both client and the
     * resolver client write to it.
     */
    private List<Cookie> cookies;
    /**
     * Optional; while it is null or closed, the one-hour caches in fetchSerie, getFichaPeli,
     * getEnlaces and getVideoUrl are skipped, and getConfigFiltros returns without a callback.
     */
    private Realm realm;
    /**
     * Supplies string resources, preferences and cookie storage; getInstance sets it right after
     * construction, so the cookie jars read it through getContext.
     */
    private Context context;

    private MegaDedeProvider() {
        // Twenty threads, at most twenty requests in flight and one per host; OkHttp applies these
        // limits to enqueued calls, while the execute() calls in this class run on the caller's
        // thread.
        Dispatcher dispatcher = new Dispatcher(Executors.newFixedThreadPool(20));
        dispatcher.setMaxRequests(20);
        dispatcher.setMaxRequestsPerHost(1);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // The interceptor stays in the chain but logs nothing at level NONE.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.dispatcher(dispatcher);
        // Keeps up to 100 idle connections, each for 30 seconds, so the many page requests made
        // against the same site can reuse open connections.
        okHttpBuilder.connectionPool(new ConnectionPool(100, 30, TimeUnit.SECONDS));
        okHttpBuilder.addInterceptor(interceptor);
        okHttpBuilder.cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> pCookies) {

                // Cookies are keyed by name only, so a new cookie replaces an older one of the
                // same name even if its domain differs; for example, a stored session cookie and a
                // fresh one with that name end as just the fresh one.
                Map<String, Cookie> listCookies = new HashMap<>();
                if (cookies != null) {
                    for (Cookie c : cookies) {
                        listCookies.put(c.name(), c);
                    }
                }
                for (Cookie c : pCookies) {
                    listCookies.put(c.name(), c);
                }
                // The merged list replaces the field, and the complete set, not only the cookies
                // from this response, is written to storage below.
                cookies = new ArrayList<>(listCookies.values());
                Set<String> values = new HashSet<>();
                for (Cookie c : cookies) {
                    // Each cookie is stored as c.name(), c.value() and c.domain() joined by "@=@". The loader
                    // below feeds the parts to builder.name, builder.value and builder.domain in that same
                    // order, so the two sides must change together.
                    values.add(c.name() + "@=@" + c.value() + "@=@" + c.domain());
                }
                //Save cookies
                AppUtils.saveCookies(getContext(), values);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                //Get saved cookies
                Set<String> cookies = AppUtils.loadCookies(getContext());
                // The field is reset before parsing so it mirrors storage exactly; anything that
                // was only in memory is dropped here.
                MegaDedeProvider.this.cookies = new ArrayList<>();

                // A missing stored set is treated as empty, which yields an empty cookie list for
                // the request.
                if (cookies == null) cookies = new HashSet<>();

                for (String sCookie : cookies) {
                    // Only name, value and domain survive the round trip, so rebuilt cookies carry
                    // Cookie.Builder defaults for path, expiry and flags; an entry with fewer than
                    // three parts, or a name or domain the builder rejects, is skipped by the
                    // empty catch.
                    String[] sCookieData = sCookie.split("@=@");
                    try {
                        Cookie.Builder builder = new Cookie.Builder();
                        builder.name(sCookieData[0]);
                        builder.value(sCookieData[1]);
                        builder.domain(sCookieData[2]);
                        Cookie webCookie = builder.build();
                        MegaDedeProvider.this.cookies.add(webCookie);
                    } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
                    }
                }
                if (MegaDedeProvider.this.cookies != null) {
                    return MegaDedeProvider.this.cookies;
                }
                return new ArrayList<>();
            }
        });
        // LocalHosts receives the builder after the cookie jar is set and before build(), the same
        // order as in the other two client factories.
        LocalHosts.apply(okHttpBuilder);
        client = okHttpBuilder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Base URL for Retrofit's relative paths; most calls in this class pass a full HttpUrl
        // instead.
        retrofitBuilder.baseUrl(HttpUrl.parse("https://www.megadede.com/"));
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofitBuilder.client(client);

        service = retrofitBuilder.build().create(ApiService.class);

        createPlainService();
    }

    /**
     * Creates a fresh provider, with its own clients, connection pool and thread pool, on every
     * call; instances still share stored cookies through AppUtils and the static hostFilters.
     */
    public static MegaDedeProvider getInstance(Context context) {
        MegaDedeProvider provider = new MegaDedeProvider();
        provider.setContext(context);
        return provider;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * When doc.getElementById("input-email") is null, the listener gets no callback. Any exception, including a
     * missing captcha image, ends as the generic login error.
     */
    public void checkLogin(final ResultListener<Login> listener) {
        //Obtiene el token de seguridad y el captcha para realizar el login,
        //si ya hay un usuario logeado el servidor responde con 302

        final Login login = new Login();
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", UserAgent.getUserAgent());
            // The login popup is requested with the User-Agent from UserAgent, unlike
            // loginWithCredentials, which asks for the login page without extra headers.
            Call<ResponseBody> checkLoginCall = service.getLoginPopup(headers);
            Response<ResponseBody> response;
            response = checkLoginCall.execute();
            if (response.code() == 302) {
                //Ya hay un usuario logeado
                login.setLogged(true);
                listener.onSuccess(login);
                return;
            }
            login.setLogged(false);
            String body = response.body().string();
            Element doc = Jsoup.parse(body, "UTF-8");
            if (doc.getElementById("input-email") != null) {
                Map<String, String> metas = new HashMap<>();
                // Jsoup's attr returns an empty string for a missing attribute, so each meta tag
                // is stored, nameless ones under the empty key; only _token is read afterwards.
                for (Element meta : doc.getElementsByTag("meta")) {
                    if (meta.attr("name") != null) {
                        metas.put(meta.attr("name"), meta.attr("content"));
                    }
                }
                // The token is kept on the Login object because submitLogin sends it back both as
                // the X-CSRF-Token header and as the _token form field.
                login.setToken(metas.get("_token"));
                // The captcha image address goes to the caller, who shows it so the user can type
                // the text that submitLogin sends in the captcha field.
                login.setCaptcha(doc.select("img[alt=captcha]").first().attr("src"));
                listener.onSuccess(login);
            }
        } catch (Exception e) {
            listener.onError(new CustomException(context.getString(R.string.error_login)));
        }
    }

    //Obtener los capitulos pendientes
    public void getPendingFichas(ResultListener<List<Ficha>> listener) {
        RealmList<Ficha> fichas = new RealmList<>();
        // Only the pending-series endpoint is read; the answer is a JSON object whose content
        // field holds the HTML cards parsed below.
        Call<ResponseBody> call = service.getPendingSeries();
        try {
            Response<ResponseBody> response;
            response = call.execute();
            // When the response or its body is null, the listener is not called at all.
            if (response != null && response.body() != null) {

                // A 401 makes ensureSession log in again; only a failed re-login stops the parse
                // with the session error.
                if (!ensureSession(response)) {
                    listener.onError(new CustomException("getPending", context.getString(R.string.error_session)));
                    return;
                }
                String content = response.body().string();
                Gson gson = new Gson();
                // ResponseAjax wraps the HTML; getContent supplies the fragment that Jsoup parses.
                ResponseAjax resultJson = gson.fromJson(content, ResponseAjax.class);
                Element doc = Jsoup.parse(resultJson.getContent(), "UTF-8");
                if (doc != null) {
                    Elements mediaRoot = doc.select("div.media-container");
                    if (mediaRoot.size() > 0) {
                        String temp = "";
                        Ficha ficha;
                        Elements links;
                        for (Element media : mediaRoot) {
                            ficha = new Ficha();
                            // Elements.attr reads the attribute of the first matching element, so
                            // a card's dropdown carries its id.
                            links = media.select("div.media-dropdown.mini.dropdown.model");

                            try {
                                ficha.setId(Integer.valueOf(links.attr("data-id")));
                            } catch (IndexOutOfBoundsException e) {
                            }
                            // Each card in this list is typed as a series, since the endpoint only
                            // lists pending series episodes.
                            ficha.setTipo(TipoFicha.SERIE);
                            // From here links holds every anchor in the card; href comes from the
                            // first, and the title, cover, year and rating are looked up inside
                            // them.
                            links = media.select("a");

                            try {
                                ficha.setEnlace(links.attr("href"));
                            } catch (IndexOutOfBoundsException e) {
                            }

                            try {
                                // first() returns null when no title div exists, which makes the
                                // chain throw before the title is set.
                                ficha.setTitulo(links.select("div.media-title").first().text().trim());
                            } catch (IndexOutOfBoundsException e) {
                            }

                            try {
                                ficha.setPortada(links.select("img.media-cover-img").get(0).attr("src"));
                            } catch (IndexOutOfBoundsException e) {
                            }
                            try {
                                ficha.setYear(links.select("div.media-info .year").get(0).text().trim());
                            } catch (IndexOutOfBoundsException e) {
                            }
                            try {
                                ficha.setValoracion(links.select("div.media-info .value").get(0).text().trim());
                            } catch (IndexOutOfBoundsException e) {
                            }

                            Temporada temporada = new Temporada();
                            int temp_temp = 0;
                            int temp_cap = 0;

                            // Case-insensitive: "2X05 Name" also matches, and toLowerCase below
                            // lets the split on "x" work for it, giving season 2 and episode 5.
                            if (ficha.getTitulo() != null && ficha.getTitulo().matches("(?i)\\d+x\\d+( .*)?")) {

                                // For example, "1x01 - Esto es el titulo" gives season 1 and
                                // episode 1, and the title becomes "- Esto es el titulo". A title
                                // without an NxM prefix is kept whole, with season and episode 0.
                                temp = ficha.getTitulo().split(" ")[0]; //1x01 - Esto es el titulo
                                String[] epsTemp = temp.toLowerCase().split("x");
                                temp_temp = Integer.valueOf(epsTemp[0]);
                                temp_cap = Integer.valueOf(epsTemp[1]);
                                //Renombrar titulo excluyendo el 1x01
                                ficha.setTitulo(ficha.getTitulo().substring(temp.length()).trim());
                            }
                            // The season parsed from the title, or 0, is kept on the ficha so
                            // callers can tell which season holds the unseen episode.
                            ficha.setTemporadaUnseen(temp_temp);
                            temporada.setFichaId(ficha.getId());
                            temporada.setNumero(temp_temp);
                            // Each ficha gets a skeleton of one season holding one episode, enough
                            // to point at the next pending episode without loading the full series
                            // page.
                            RealmList<Capitulo> capitulos = new RealmList<>();
                            Capitulo capitulo;
                            capitulo = new Capitulo();
                            capitulo.setTempId(temporada.getNumero());
                            capitulo.setFichaId(ficha.getId());
                            capitulo.setNumero(temp_cap);
                            // The episode date is the time of parsing, not an air date taken from
                            // the page.
                            capitulo.setFecha(Calendar.getInstance().getTime());
                            capitulo.setStatus(Status.Capitulo.UNSEEN);
                            capitulos.add(capitulo);
                            temporada.setCapitulos(capitulos);
                            RealmList<Temporada> temporadas = new RealmList<>();
                            temporadas.add(temporada);
                            ficha.setTemporadas(temporadas);
                            fichas.add(ficha);
                        }
                    }
                }
                // A page without cards still succeeds, with an empty list.
                listener.onSuccess(fichas);
            }
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError(new CustomException(e.getMessage()));
        }
    }

    public void postSettings(final ResultListener<Boolean> listener) {
        //Envia la configuracion de la web con setting_4 activado
        try {
            // getMetaTokens makes an extra request to the index page; if that fails or the session
            // is invalid the map is empty and _token is sent as null.
            Map<String, String> tokens = getMetaTokens();
            HttpUrl url = HttpUrl.parse("https://www.megadede.com/config/setsettings");
            // HttpUrl.parse returns null for a malformed address; throwing lets the catch below
            // report false.
            if (url == null) throw new IOException();
            Map<String, String> map = new HashMap<>();
            map.put("_token", tokens.get("_token"));
            map.put("setting_4", "1");
            Call<ResponseBody> call = service.postSettings(url, map);
            Response<ResponseBody> response;
            response = call.execute();
            // Only a 200 counts as success; every failure is reported through onSuccess(false), so
            // this method never calls onError.
            listener.onSuccess(response.code() == 200);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onSuccess(false);
        }
    }

    public void postLanguage(final ResultListener<Boolean> listener) {
        try {
            // Same steps as postSettings: fresh CSRF token from the index page, then a form post,
            // here asking for the "es" language.
            Map<String, String> tokens = getMetaTokens();
            HttpUrl url = HttpUrl.parse("https://www.megadede.com/config/setlanguage");
            if (url == null) throw new IOException();
            Map<String, String> map = new HashMap<>();
            map.put("_token", tokens.get("_token"));
            map.put("language", "es");
            Call<ResponseBody> call = service.postLanguage(url, map);
            Response<ResponseBody> response;
            response = call.execute();
            // As in postSettings, non-200 codes and exceptions both come back as onSuccess(false).
            listener.onSuccess(response.code() == 200);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onSuccess(false);
        }
    }

    public void getActors(String url, final ResultListener<List<Actor>> listener) {
        List<Actor> actors = new ArrayList<>();
        // url is expected to be absolute, as it comes from a data-url attribute of a series or
        // film page.
        HttpUrl urlS = HttpUrl.parse(url);
        try {
            Call<ResponseBody> call = service.getPageAjax(urlS);
            Response<ResponseBody> response;
            response = call.execute();
            if (response != null && response.body() != null) {
                String content = response.body().string();
                // Undoes JSON-style escaping before HTML parsing: escaped quotes, newlines, tabs
                // and slashes are replaced first, then unescapeJava handles the rest, such as
                // unicode escapes; for example the text a href=\"\/x\" becomes a href="/x".
                content = StringEscapeUtils.unescapeJava(content
                        .replace("\\\"", "\"")
                        .replace("\\n", "\n")
                        .replace("\\t", "\t")
                        .replace("\\/", "/")
                        .replace("\\", "\\"));
                Element doc = Jsoup.parse(content, "UTF-8");

                if (doc != null) {
                    Elements stars;
                    Elements rightSide;
                    Actor actor;
                    Elements actorInfo;

                    // Jsoup's select returns an empty list, not null, when nothing matches, so a
                    // page without actors yields an empty result.
                    stars = doc.select("li.star-container");
                    if (stars != null) {
                        for (Element star : stars) {
                            actor = new Actor();
                            rightSide = star.select("img.icon");
                            if (rightSide.size() > 0) {
                                // The portrait comes from the first img.icon inside the star item.
                                actor.setImagen(rightSide.attr("src"));
                            }
                            rightSide = star.select("div.star-text");
                            if (rightSide.size() > 0) {
                                // text() joins the text of every matching div, so an actor with
                                // two main-text divs gets both names concatenated.
                                actorInfo = rightSide.select("div.text-main");
                                if (actorInfo != null) {
                                    actor.setNombre(actorInfo.text());
                                }
                                actorInfo = rightSide.select("div.text-sub");
                                if (actorInfo != null) {
                                    actor.setRol(actorInfo.text());
                                }
                            }
                            actors.add(actor);
                        }
                    }
                }
            }
            // Success is reported even when the response or body was null, with the list still
            // empty.
            listener.onSuccess(actors);
        } catch (IOException e) {
            e.printStackTrace();
            // A network failure is reported with empty code and message, so callers only learn
            // that it failed.
            listener.onError(new CustomException("", ""));
        }
    }

    public void setRealm(Realm realm) {
        // The caller owns this Realm and its lifecycle; Realm instances are confined to the thread
        // that opened them, so the provider's methods must run on that same thread.
        this.realm = realm;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void loginWithCredentials(String username, String password, final ResultListener<Boolean> listener) {
        try {

            Response<ResponseBody> response;
            // A 302 here is taken to mean an existing session; any other answer is parsed for the
            // login form.
            Call<ResponseBody> checkLoginCall = service.getLoginPage();
            response = checkLoginCall.execute();

            if (response.code() == 302) {
                //Ya hay un usuario logeado
                listener.onSuccess(true);
                return;
            }
            String body = response.body().string();
            Element doc = Jsoup.parse(body, "UTF-8");
            // When doc.getElementById("input-email") is null, the listener gets no callback, so ensureSession
            // keeps its default of true.
            if (doc.getElementById("input-email") != null) {
                Map<String, String> metas = new HashMap<>();
                for (Element meta : doc.getElementsByTag("meta")) {
                    if (meta.attr("name") != null) {
                        metas.put(meta.attr("name"), meta.attr("content"));
                    }
                }
                Map<String, String> headers = new HashMap<>();
                Map<String, String> form = new HashMap<>();
                // The same CSRF value is sent in the header and in the _token form field, both
                // taken from the meta tags of the login page.
                headers.put("X-CSRF-Token", metas.get("_token"));
                form.put("email", username);
                form.put("password", password);
                // The app field carries a fixed value, unlike submitLogin, which sends captcha and
                // popup fields instead.
                form.put("app", "APP_ID_PLACEHOLDER");
                form.put("_token", metas.get("_token"));

                Call<ResponseBody> postLoginCall = service.postLogin(headers, form);
                body = null;
                response = postLoginCall.execute();
                // A redirect to an address containing "login" means the server rejected the
                // attempt; stored cookies are cleared so the next try starts without a stale
                // session. A redirect without a Location header makes get return null, and the
                // catch below turns that into the generic login error.
                if (response.code() >= 302 && response.headers().get("Location").contains("login")) {
                    //No se pudo logear
                    AppUtils.clearCookies(context);
                    throw new CustomException(context.getString(R.string.error_autenticacion));
                }

                // Error statuses read their body from response.errorBody() and the others from
                // response.body().
                if (response.code() >= 400) {
                    body = response.errorBody().string();
                } else {
                    body = response.body().string();
                }

                // Success is recognised only by one of two exact JSON redirect strings in the
                // body, with slashes escaped as JSON writes them; any change to the server's reply
                // text would fall through to the checks below.
                if (body.contains("{\"redirect\":\"https:\\/\\/api.plusdede.com\"}")
                        || body.contains("{\"redirect\":\"https:\\/\\/www.plusdede.com\"}")) {
                    //Logeado correctamente
                    listener.onSuccess(true);
                    return;
                }

                // A body mentioning "incorrectos" is read as wrong credentials: cookies are
                // cleared and the authentication message is used.
                if (body.contains("incorrectos")) {
                    //Credenciales incorrectas
                    AppUtils.clearCookies(context);
                    throw new CustomException(context.getString(R.string.error_autenticacion));
                }
                // Any other answer ends as the generic login error.
                throw new CustomException(context.getString(R.string.error_login));
            }
        } catch (NullPointerException | CustomException e) {
            // A CustomException keeps the message chosen above; a NullPointerException, for
            // instance from a missing body, becomes the generic login error.
            if (e instanceof CustomException)
                listener.onError((CustomException) e);
            else
                listener.onError(new CustomException("post", context.getString(R.string.error_login)));
        } catch (Exception e) {
            listener.onError(new CustomException("post", context.getString(R.string.error_login)));
        }
    }

    public void submitLogin(Login login, final ResultListener<Boolean> listener) {
        // Provider para logearse se envia un post al servicio login y se guardan las cookies recibidas
        // del servidor
        try {
            Map<String, String> headers = new HashMap<>();
            Map<String, String> form = new HashMap<>();
            // Browser-like XHR headers: the CSRF token from checkLogin, the XMLHttpRequest marker,
            // the site as Referer and Origin, and Spanish-first language preferences.
            headers.put("X-CSRF-Token", login.getToken());
            headers.put("X-Requested-With", "XMLHttpRequest");
            headers.put("Referer", "https://www.megadede.com/");
            headers.put("Origin", "https://www.megadede.com/");
            headers.put("User-Agent", UserAgent.getUserAgent());
            headers.put("Accept-Language", "es-ES,es;q=0.8,en-US;q=0.5,en;q=0.3");
            headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
            headers.put("Accept-Charset", "UTF-8");
            form.put("_token", login.getToken());
            form.put("email", login.getUsername());
            form.put("password", login.getPassword());
            // The captcha text the user read from the image that checkLogin returned, and popup=1
            // for the popup form that checkLogin loaded.
            form.put("captcha", login.getCaptcha());
            form.put("popup", "1");
            Response<ResponseBody> response;

            Call<ResponseBody> call = service.postLogin(headers, form);
            String body = null;
            response = call.execute();
            // Same rejection rule as loginWithCredentials: a redirect to a login address clears
            // stored cookies and reports an authentication error.
            if (response.code() >= 302 && response.headers().get("Location").contains("login")) {
                //No se pudo logear
                AppUtils.clearCookies(context);
                throw new CustomException(context.getString(R.string.error_autenticacion));
            }
            if (response.code() >= 400) {
                body = response.errorBody().string();
            } else {
                body = response.body().string();
            }

            // The success strings here differ from those in loginWithCredentials, so a change to
            // the server's redirect reply has to be made in both methods.
            if (body.contains("{\"redirect\":\"https:\\/\\/api.megadede.com\"}")
                    || body.contains("{\"redirect\":\"https:\\/\\/www.megadede.com\"}")) {
                //Logeado correctamente
                listener.onSuccess(true);
                return;
            }

            if (body.contains("incorrectos")) {
                //Credenciales incorrectas
                AppUtils.clearCookies(context);
                throw new CustomException(context.getString(R.string.error_autenticacion));
            }
            throw new CustomException(context.getString(R.string.error_login));
        } catch (NullPointerException | CustomException e) {
            // Same error mapping as loginWithCredentials: explicit errors pass through, null
            // pointers become the generic login error.
            if (e instanceof CustomException)
                listener.onError((CustomException) e);
            else
                listener.onError(new CustomException("post", context.getString(R.string.error_login)));

        } catch (Exception e) {
            listener.onError(new CustomException("post", context.getString(R.string.error_login)));
        }
    }

    private ApiService createPlainService() {
        /**
         * Crea una instancia del servicio con LinkCache y registro completo de las peticiones.
         */

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs full headers and bodies of each call made through this client.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

        okHttpBuilder.cookieJar(new LinkCache());

        okHttpBuilder.addInterceptor(interceptor);
        // configureClient widens the TLS cipher list and allows cleartext connections for this
        // client only.
        configureClient(okHttpBuilder);
        LocalHosts.apply(okHttpBuilder);
        OkHttpClient okHttpClient = okHttpBuilder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(okHttpClient);
        // Uses the Gson from AppUtils.createGson rather than the default converter used for
        // service.
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(AppUtils.createGson()));
        retrofitBuilder.baseUrl(HttpUrl.parse("https://www.megadede.com/"));
        return retrofitBuilder.build().create(ApiService.class);
    }

    private ApiService createResolverService() {

        // Each call builds a new client with its own thread pool and connection pool; getVideoUrl
        // calls it once per link it resolves.
        Dispatcher dispatcher = new Dispatcher(Executors.newFixedThreadPool(20));
        dispatcher.setMaxRequests(20);
        dispatcher.setMaxRequestsPerHost(1);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.dispatcher(dispatcher);
        okHttpBuilder.connectionPool(new ConnectionPool(100, 30, TimeUnit.SECONDS));
        okHttpBuilder.addInterceptor(interceptor);
        // Sin seguir redirecciones para poder leer la cabecera Location
        okHttpBuilder.followRedirects(false);
        // Also applies to redirects between http and https, so the redirect response itself comes
        // back with its Location header.
        okHttpBuilder.followSslRedirects(false);

        // Repeats the main client's cookie jar and writes into the same cookies field and storage,
        // so the redirect request carries the logged-in session and any cookie it sets joins that
        // session.
        okHttpBuilder.cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> pCookies) {

                Map<String, Cookie> listCookies = new HashMap<>();
                if (cookies != null) {
                    for (Cookie c : cookies) {
                        listCookies.put(c.name(), c);
                    }
                }
                for (Cookie c : pCookies) {
                    listCookies.put(c.name(), c);
                }

                cookies = new ArrayList<>(listCookies.values());

                Set<String> values = new HashSet<>();
                for (Cookie c : cookies) {
                    values.add(c.name() + "@=@" + c.value() + "@=@" + c.domain());
                }
                //Save cookies

                AppUtils.saveCookies(getContext(), values);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                //Get saved cookies
                Set<String> cookies = AppUtils.loadCookies(getContext());
                MegaDedeProvider.this.cookies = new ArrayList<>();

                if (cookies == null) cookies = new HashSet<>();

                for (String sCookie : cookies) {
                    String[] sCookieData = sCookie.split("@=@");
                    try {
                        Cookie.Builder builder = new Cookie.Builder();
                        builder.name(sCookieData[0]);
                        builder.value(sCookieData[1]);
                        builder.domain(sCookieData[2]);
                        Cookie webCookie = builder.build();
                        MegaDedeProvider.this.cookies.add(webCookie);
                    } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
                    }
                }
                if (MegaDedeProvider.this.cookies != null) {
                    return MegaDedeProvider.this.cookies;
                }
                return new ArrayList<>();
            }
        });

        LocalHosts.apply(okHttpBuilder);

        OkHttpClient okHttpClient = okHttpBuilder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(HttpUrl.parse("https://www.megadede.com/"));
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofitBuilder.client(okHttpClient);
        return retrofitBuilder.build().create(ApiService.class);
    }

    public Call<ResponseBody> getUpdateConfigCall() {
        // Returns the call unexecuted, so the caller chooses between execute and enqueue.
        return service.getUpdateConfig();
    }

    public void getPublicityToken(final String adRepr, final ResultListener<String> listener) {
        // The token request carries the ad name passed in and a fixed app label as its two
        // parameters.
        final Call<TokenPubli> call = service.getToken(adRepr, "masdedetv");
        try {
            Response<TokenPubli> response;
            response = call.execute();
            // A null response or body gives no callback.
            if (response != null && response.body() != null) {
                listener.onSuccess(response.body().getToken());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure is reported as onSuccess(null), never onError, so callers must check for a
            // null token.
            listener.onSuccess(null);
        }
    }

    /**
     * When FentaLin.isReady is true, the call is refused before any request is made.
     */
    public void markEpisodeSeen(final String id, final String status, final ResultListener<Boolean> listener) {
        //Provider para marcar el episodio
        if (FentaLin.isReady) {
            listener.onError(new CustomException(context.getString(R.string.mode_invited_actived)));
            return;
        }
        try {
            // Fetches a fresh CSRF token from the index page just before the post.
            Map<String, String> tokens = getMetaTokens();
            // The episode id and the status form the path; for example id "123" and status "seen"
            // end the address with set/episode/123/seen.
            HttpUrl url = HttpUrl.parse("https://www.megadede.com/set/episode/" + id + "/" + status);

            if (url == null) {
                listener.onError(new CustomException("postMarcarCapitulo", "URL invalida"));
                return;
            }

            Map<String, String> map = new HashMap<>();
            // The token goes in the header map handed to postMarkEpisode, under the X-CSRF-Token
            // name.
            map.put("X-CSRF-Token", tokens.get("_token"));

            Call call = service.postMarkEpisode(url, map);
            Response<ResponseBody> response;
            response = call.execute();
            boolean success = response.code() == 200;
            // The local copy changes only after the server answered 200 and a Realm has been set.
            if (realm != null && success) {
                realm.beginTransaction();
                Capitulo cap = realm.where(Capitulo.class).equalTo("id", Integer.valueOf(id)).findFirst();
                if (cap != null) {
                    // The status text, upper-cased, must equal a Status.Capitulo constant name
                    // ("seen" becomes SEEN); any other text throws and ends in the error callback.
                    cap.setStatus(Status.Capitulo.valueOf(status.toUpperCase()));
                    realm.insertOrUpdate(cap);
                }
                realm.commitTransaction();
            }

            listener.onSuccess(success);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(new CustomException(context.getString(R.string.error_server_check_capitulo)));
        }
    }

    /**
     * synchronized stops two resolutions on the same provider from being set up at the same time.
     * The key sent is the SHA-256 of PiracyCheckerUtils.getAPKSignature(context) followed by the remote "SECRET"
     * value. The version sent is the remote "LATEST_VERSION".
     */
    private synchronized void resolveVideo(String host, String link, final ResultListener<LinkVideo> listener) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        String secret = remoteConfig.getString("SECRET");
        new ResolverSession(context, remoteConfig.getString("LATEST_VERSION"))
                .resolve(host, link, sha256(PiracyCheckerUtils.getAPKSignature(context) + secret))
                .toObservable()
                .defaultIfEmpty(new Object())
                .subscribe((Consumer<Object>) result -> {
                    if (result instanceof ResolvedResult) {
                        // Only the URL of the ResolvedResult is kept, wrapped in a LinkVideo.
                        LinkVideo linkVideo = new LinkVideo(((ResolvedResult) result).getUrl());
                        String url_video = " Resolve getAPILINKS " + link + " - " + linkVideo.getSrc();
                        listener.onSuccess(linkVideo);
                    } else {
                        String url_video = " Resolve ERROR " + link;
                        listener.onError(new CustomException(context.getString(R.string.error_video_no_encontrado)));

                    }
                }, throwable -> {
                    String url_video = " Resolve ERROR " + link;
                    listener.onError(new CustomException(context.getString(R.string.error_video_no_encontrado)));
                });
    }

    private void fetchSerie(final String url, Integer id, boolean searching, final ResultListener<Ficha> listener) {
        //Provider para obtener la ficha de una serie donde se obtiene toda la informacion de la serie,
        // actores, temporadas, capitulos, etc. No incluye los enlaces del capitulo o ficha
        Ficha fichaCache = null;
        Ficha fichaAntigua = null;
        Ficha ficha = null;
        // searching skips the cache and forces a network fetch; with no open Realm the fetch
        // happens too.
        if (realm != null && !realm.isClosed() && !searching) {
            if (id != null) {
                // An id lookup is preferred; without one the page address stored in enlace finds
                // the record.
                fichaCache = realm.where(Ficha.class).equalTo("id", id).findFirst();
            } else {
                fichaCache = realm.where(Ficha.class).equalTo("enlace", url).findFirst();
            }
            if (fichaCache != null) {
                // An unmanaged copy of the cached record is kept even when it is stale, to be
                // returned if the network fetch fails.
                fichaAntigua = realm.copyFromRealm(fichaCache);
                Calendar timestamp = Calendar.getInstance();
                timestamp.setTime(fichaCache.getTimestamp());
                // Cached data is fresh for one hour: a ficha saved at 10:00 is served from Realm
                // at 10:30 (11:00 is not before 10:30) but refetched at 11:05.
                timestamp.add(Calendar.HOUR, 1);
                if (timestamp.getTime().before(Calendar.getInstance().getTime())) {
                    //Guardo en otra variable la ficha antigua si hay conexión mostrar la nueva
                    //sino mostrar la antigua
                    fichaCache = null;
                }
            } else {
                fichaCache = null;
            }
        } else {
            fichaCache = null;
        }

        if (fichaCache != null) {
            // copyFromRealm gives the caller an unmanaged object, not tied to the Realm or its
            // thread.
            listener.onSuccess(realm.copyFromRealm(fichaCache));
            return;
        }

        HttpUrl urlS = HttpUrl.parse(url);
        // A malformed address gives the URL error when a listener is present, and nothing
        // otherwise.
        if (urlS == null) {
            if (listener != null)
                listener.onError(new CustomException("", context.getString(R.string.error_server_url)));
            return;
        }
        Call<ResponseBody> call = service.getSeriesPage(urlS);
        try {
            Response<ResponseBody> response;
            response = call.execute();

            if (response != null && response.body() != null) {

                // A 401 triggers a re-login; only a failed one stops here with the session error.
                if (!ensureSession(response)) {
                    listener.onError(new CustomException("", context.getString(R.string.error_session)));
                    return;
                }

                String content = response.body().string();
                // Same unescaping as getActors, since this page also arrives with JSON-escaped
                // HTML.
                content = StringEscapeUtils.unescapeJava(content
                        .replace("\\\"", "\"")
                        .replace("\\n", "\n")
                        .replace("\\t", "\t")
                        .replace("\\/", "/")
                        .replace("\\", "\\"));

                Element doc = Jsoup.parse(content, "UTF-8");

                if (doc != null) {
                    ficha = new Ficha();
                    Elements leftSide;
                    Elements rightSide;
                    // The left column holds the metadata; when it is missing, an empty Ficha still
                    // goes through the save and onSuccess below.
                    leftSide = doc.select("div.page-item");

                    if (!leftSide.isEmpty()) {
                        ficha.setEnlace(url);
                        Elements selectAux = leftSide.select("div.media-dropdown.dropdown.model");
                        if (!selectAux.isEmpty()) {
                            try {
                                ficha.setId(Integer.valueOf(selectAux.attr("data-id")));
                            } catch (ClassCastException ex) {
                            }

                            // data-model "4" marks a film and "5" a series; other values leave the
                            // type unset.
                            switch (selectAux.attr("data-model")) {
                                case "4":
                                    ficha.setTipo(TipoFicha.PELICULA);
                                    break;
                                case "5":
                                    ficha.setTipo(TipoFicha.SERIE);
                                    break;
                            }

                            // Any data-value other than the four known ones maps to NOTHING.
                            switch (selectAux.attr("data-value")) {
                                case "seen":
                                    ficha.setStatus(Status.Ficha.SEEN);
                                    break;
                                case "following":
                                    ficha.setStatus(Status.Ficha.FOLLOWING);
                                    break;
                                case "favorite":
                                    ficha.setStatus(Status.Ficha.FAVORITE);
                                    break;
                                case "pending":
                                    ficha.setStatus(Status.Ficha.PENDING);
                                    break;
                                default:
                                    ficha.setStatus(Status.Ficha.NOTHING);
                                    break;
                            }
                        }


                        selectAux = leftSide.select("div.plot.expandable");
                        // text() of an empty selection is an empty string, so description, year
                        // and duration become empty rather than null when their elements are
                        // missing.
                        if (selectAux != null) {
                            ficha.setDescription(selectAux.text());
                        }

                        selectAux = leftSide.select("div.item-vote > span.value");
                        if (selectAux.size() > 0) {
                            ficha.setValoracion(selectAux.text());
                        }
                        selectAux = leftSide.select("div.your-vote > span.value");
                        if (selectAux.size() > 0) {
                            ficha.setTuValoracion(selectAux.text());
                        }

                        // Year and duration are the content div that follows a strong label whose
                        // text contains the given word.
                        selectAux = leftSide.select("strong:contains(Fecha) + div.mini-content");
                        if (selectAux != null) {
                            ficha.setYear(selectAux.text());
                        }

                        selectAux = leftSide.select("strong:contains(Duración) + div.mini-content");
                        if (selectAux != null)
                            ficha.setDuracion(selectAux.text());

                        selectAux = leftSide.select("div.genre-container");
                        if (selectAux.size() > 0) {
                            selectAux = selectAux.select("li");
                            if (selectAux != null) {
                                // Genres are joined with a comma and space; for example items
                                // Drama and Crimen give "Drama, Crimen".
                                StringBuilder generosBuilder = new StringBuilder();
                                for (Element i : selectAux) {
                                    if (generosBuilder.toString().isEmpty()) {
                                        generosBuilder.append(i.text());
                                    } else {
                                        generosBuilder.append(", ").append(i.text());
                                    }
                                }
                                ficha.setGenero(generosBuilder.toString());
                            }
                        }
                        selectAux = leftSide.select("img.medium-avatar");
                        if (selectAux != null)
                            ficha.setPortada(selectAux.attr("src"));

                        selectAux = leftSide.select("div.img");
                        if (selectAux.size() > 0)
                            ficha.setPoster(AppUtils.extractGroup("(http.+?)\\)", selectAux.attr("style")));

                        selectAux = leftSide.select("h1.big-title");
                        if (selectAux.size() > 0) {
                            ficha.setTitulo(selectAux.first().text());
                        }

                        rightSide = doc.select("div.col-sm-8.col-md-9");
                        if (rightSide != null) {
                            // Seasons are built with the id parsed above as their parent id, which
                            // is null when the page gave none.
                            ficha.setTemporadas(parseSeasons(rightSide, ficha.getId()));
                        }

                        selectAux = doc.select("div.comments-container");
                        if (selectAux.size() > 0) {
                            selectAux = selectAux.select("div.onload");
                            if (selectAux.size() > 0) {
                                String urlComentarios = selectAux.attr("data-url");
                                // Relative comment addresses get the site base prefixed; an
                                // address already containing it is kept as is.
                                if (!urlComentarios.contains("https://www.megadede.com/"))
                                    urlComentarios = "https://www.megadede.com/" + urlComentarios;
                                ficha.setUrlComentarios(urlComentarios);
                            }
                        }

                        // This timestamp drives the one-hour freshness check at the top of this
                        // method.
                        ficha.setTimestamp(Calendar.getInstance().getTime());

                        Elements starsContainer = doc.select("div.stars-container");
                        if (starsContainer.size() > 0) {
                            selectAux = starsContainer.select("li.star-container");
                            if (selectAux != null) {
                                Actor actor;
                                Elements actorInfo;
                                Elements actorText;
                                for (Element element : selectAux) {
                                    actor = new Actor();

                                    actorInfo = element.select("img.icon");
                                    if (actorInfo.size() > 0) {
                                        actor.setImagen(actorInfo.attr("src"));
                                    }
                                    actorInfo = element.select("div.star-text");
                                    if (actorInfo.size() > 0) {
                                        actorText = actorInfo.select("div.text-main");
                                        if (actorText != null) {
                                            actor.setNombre(actorText.text());
                                        }
                                        actorText = actorInfo.select("div.text-sub");
                                        if (actorText != null) {
                                            actor.setRol(actorText.text());
                                        }
                                    }
                                    ficha.addActor(actor);
                                }
                                selectAux = starsContainer.select("div.onclick.load-more-icon.no-json");
                                if (!selectAux.isEmpty()) {
                                    final Ficha finalFicha = ficha;
                                    // getActors runs synchronously and calls back before
                                    // returning, so the extra actors are on the ficha before it is
                                    // saved below.
                                    getActors(selectAux.attr("data-url"), new ResultListener<List<Actor>>() {
                                        @Override
                                        public void onSuccess(List<Actor> results) {
                                            finalFicha.addActors(results);
                                        }

                                        @Override
                                        public void onError(CustomException exception) {

                                        }
                                    });
                                }
                            }
                        }
                    }
                }
                try {
                    if (realm != null && !realm.isClosed()) {
                        final Ficha finalFicha = ficha;
                        // copyToRealmOrUpdate replaces any stored ficha with the same primary key,
                        // so a refetch overwrites the stale copy.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm r) {
                                r.insertOrUpdate(r.copyToRealmOrUpdate(finalFicha));
                            }
                        });
                    }
                    // onSuccess sits inside the try, so when the transaction throws
                    // IllegalStateException the listener gets no callback.
                    listener.onSuccess(ficha);
                } catch (IllegalStateException e) {
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a network failure the stale copy kept above is returned instead of an error when
            // one exists.
            if (fichaAntigua != null) {
                listener.onSuccess(fichaAntigua);
            } else {
                listener.onError(new CustomException(context.getString(R.string.error_server_ficha)));
            }
        }
    }

    public void getFicha(String url, String ficha_id, TipoFicha tipoFicha, Boolean searching, final ResultListener<Ficha> listener) {
        //Provider para obtener una ficha si la ficha es una serie se devuelve la ficha de serie,
        // si es una pelicula devuelve la ficha de la pelicula
        Integer id = null;
        try {
            // A non-numeric or null id leaves id null, which makes the cache lookup use the page
            // address.
            id = Integer.valueOf(ficha_id);
        } catch (NumberFormatException ignored) {
        }
        if (searching == null) {
            searching = false;
        }
        if (tipoFicha == TipoFicha.PELICULA) {
            getFichaPeli(url, id, searching, listener);
        } else if (tipoFicha == TipoFicha.SERIE) {
            fetchSerie(url, id, searching, listener);
        } else {
            // Any type other than film or series, including null, is an error with an empty
            // message.
            listener.onError(new CustomException("getFicha", ""));
        }
    }

    private RealmList<Temporada> parseSeasons(Elements rightSide, Integer idPadre) {
        RealmList<Temporada> temporadas = new RealmList<>();
        Elements selectAux;

        // Jsoup's ~= matches the class attribute against a regular expression, where each dot
        // stands for any character, so the space-separated classes of episode lists match.
        selectAux = rightSide.select("ul[class~=nav.nav-pills.nav-stacked.episode-container.model*]");
        if (selectAux != null) {
            Temporada temporada;
            Elements checkSeason;
            RealmList<Capitulo> capitulos;
            Elements linksChap;
            Capitulo capitulo;
            Elements chapChecks;
            SimpleDateFormat dateFormat;

            for (Element item : selectAux) {
                temporada = new Temporada();
                temporada.setFichaId(idPadre);
                try {
                    temporada.setNumero(Integer.valueOf(item.attr("data-season")));
                } catch (ClassCastException ex) {
                    ex.printStackTrace();
                }

                // A season counts as seen only when its check-season element carries the seen
                // class.
                checkSeason = item.select("div.check-season.seen");
                if (checkSeason.size() > 0)
                    temporada.setStatus(Status.Temporada.SEEN);
                else
                    temporada.setStatus(Status.Temporada.UNSEEN);

                capitulos = new RealmList<>();
                linksChap = item.select("a.show-close-footer.episode.model");
                if (linksChap.size() > 0) {
                    for (Element chap : linksChap) {
                        capitulo = new Capitulo();
                        try {
                            capitulo.setId(Integer.valueOf(chap.attr("data-id")));
                        } catch (ClassCastException ex) {
                            ex.printStackTrace();
                        }
                        // The site base is always prefixed to data-href here, without the contains
                        // check used for other links.
                        capitulo.setEnlace("https://www.megadede.com/" + chap.attr("data-href"));
                        chapChecks = chap.select("div.name");
                        if (chapChecks.size() > 0) {
                            Elements numCaps = chapChecks.select("span.num");
                            if (numCaps.size() > 0) {
                                try {
                                    // The episode's season and ficha ids are set only in this
                                    // branch, so an episode without a number span keeps them
                                    // unset.
                                    capitulo.setNumero(Integer.valueOf(numCaps.text()));
                                    capitulo.setTempId(temporada.getNumero());
                                    capitulo.setFichaId(idPadre);
                                } catch (ClassCastException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // ownText takes only the div's own text, leaving out the number span,
                            // so a name div holding the number 3 and the text Pilot gives the
                            // title Pilot.
                            capitulo.setTitulo(chapChecks.get(0).ownText());
                        }
                        chapChecks = chap.select("div.date");
                        if (chapChecks.size() > 0) {
                            // The date must be day-month-year with two, two and four digits; text
                            // that does not parse leaves the date null.
                            dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                            try {
                                capitulo.setFecha(dateFormat.parse(chapChecks.text()));
                            } catch (ParseException ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (chap.attr("class").contains("seen")) {
                            capitulo.setStatus(Status.Capitulo.SEEN);
                        } else {
                            capitulo.setStatus(Status.Capitulo.UNSEEN);
                        }
                        capitulos.add(capitulo);
                    }
                    // Seasons with no episode links keep no episode list at all, not an empty one.
                    temporada.setCapitulos(capitulos);
                }
                temporadas.add(temporada);
            }
        }
        return temporadas;
    }


    public void getInfoUser(final ResultListener<User> listener) {
        //Provider para obtener los datos del usuario al refrescar la pantalla principal, datos
        // como el nombre, y la imagen del usuario. Regirese a SharedPrefs
        // para obtener todas las preferencias del usuario
        try {
            Response<ResponseBody> response;
            Call<ResponseBody> call = service.getIndex();
            response = call.execute();
            if (response != null && response.body() != null) {

                if (!ensureSession(response)) {
                    listener.onError(new CustomException("", context.getString(R.string.error_session)));
                    return;
                }

                // Called without a listener, it fills the filter configuration in Realm on first
                // use and reports nothing.
                getConfigFiltros(null);
                Element doc = Jsoup.parse(response.body().string(), "UTF-8");

                if (doc != null) {
                    // Missing avatar, image or name elements make the calls below throw
                    // NullPointerException, reported with the user-data error.
                    Element user = doc.select("div.user-info div.top-avatar").first();
                    Element photo = user.select("img").first();
                    Element name = user.select("span.username").first();

                    // The user id is six single digits separated by slashes inside the avatar
                    // address; for example a path segment 1/2/3/4/5/6 gives "123456".
                    Pattern pattern = Pattern.compile("[0-9]\\/[0-9]\\/[0-9]\\/[0-9]\\/[0-9]\\/[0-9]");
                    Matcher matcher = pattern.matcher(photo.attr("src"));
                    // When the avatar address has no such digits, the id stays "0".
                    String idUser = "0";
                    if (matcher.find()) {
                        idUser = matcher.group().replace("/", "");
                    }
                    //Obtener los datos del usuario y su filtro desde Realm

                    User u = realm.where(User.class).equalTo("idUser", idUser).findFirst();
                    Filtro f = realm.where(Filtro.class).equalTo("idUser", idUser).findFirst();
                    if (u == null) {
                        //Usuario no encontrado en memoria se crea con los datos "por defecto"
                        u = new User();
                        u.setIdUser(idUser);
                        u.setPhoto(photo.attr("src"));
                        u.setName(name.text().trim());
                        // Default settings for a user seen for the first time on this device,
                        // saved at once so the next refresh finds them.
                        u.setServerPort(String.valueOf(8000));
                        u.setWifi(true);
                        u.setInicio("3");
                        u.setReproductor("2");
                        u.setReproduccionAuto(true);
                        u.setNumIntentos("5");
                        u.setGestorDescargas("2");
                        u.setServerAuto(false);
                        u.setDescargas(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString());

                        realm.beginTransaction();
                        realm.insertOrUpdate(u);
                        realm.commitTransaction();
                    } else {
                        // Both branches end with an unmanaged User, whose declared fields hold the
                        // real values; the reflection loop below reads those fields directly.
                        u = realm.copyFromRealm(u);
                    }

                    if (f == null) {
                        f = new Filtro();
                        f.setIdUser(idUser);
                        f.setStreamcloud(true);
                        f.setStreaminto(true);
                        f.setStreamplay(true);
                        f.setPowvideo(true);
                        f.setOpenload(true);
                        f.setGamovideo(true);
                        f.setEs(true);
                        f.setLat(true);
                        f.setUs(true);
                        f.setCat(true);
                        f.setFr(true);
                        f.setIt(true);
                        f.setDe(true);
                        f.setGa(true);
                        f.setJp(true);
                        f.setOther(true);
                        f.setGuardarUltimo(false);
                        f.setAplicarAuto(false);

                        realm.beginTransaction();
                        realm.insertOrUpdate(f);
                        realm.commitTransaction();
                    } else {
                        f = realm.copyFromRealm(f);
                    }

                    //Obtener todos los atributos de User
                    SharedPreferences.Editor preferenceEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();

                    // Each field annotated with SharedPreferencesUser is written to the default
                    // preferences under the annotation's key; only String and Boolean values are
                    // copied, so null or other types are skipped.
                    Field[] fields = User.class.getDeclaredFields();

                    for (Field field : fields) {
                        boolean isAccessible = field.isAccessible();
                        field.setAccessible(true);
                        if (field.isAnnotationPresent(SharedPreferencesUser.class)) {
                            SharedPreferencesUser sharedPreferencesUser = field.getAnnotation(SharedPreferencesUser.class);
                            Object valor;
                            String clave;
                            try {
                                clave = sharedPreferencesUser.value();
                                valor = field.get(u);
                                if (valor instanceof String) {
                                    preferenceEditor.putString(clave, String.valueOf(valor));
                                } else if (valor instanceof Boolean) {
                                    preferenceEditor.putBoolean(clave, Boolean.valueOf(String.valueOf(valor)));
                                }
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                        // The accessible flag is restored to what it was before this field was
                        // read.
                        field.setAccessible(isAccessible);
                    }
                    preferenceEditor.apply();

                    // Only some Filtro flags are copied, under short keys in the private
                    // filtroPrefs file; the rest stay in Realm only.
                    SharedPreferences.Editor preferenceEditorFilter =
                            context.getSharedPreferences("filtroPrefs", Context.MODE_PRIVATE).edit();

                    preferenceEditorFilter.putBoolean("gamovideo", f.isGamovideo());
                    preferenceEditorFilter.putBoolean("vidoza", f.isStreamplay());
                    preferenceEditorFilter.putBoolean("es", f.isEs());
                    preferenceEditorFilter.putBoolean("lat", f.isLat());
                    preferenceEditorFilter.putBoolean("us", f.isUs());
                    preferenceEditorFilter.putBoolean("cat", f.isCat());
                    preferenceEditorFilter.putBoolean("fr", f.isFr());
                    preferenceEditorFilter.putBoolean("de", f.isDe());
                    preferenceEditorFilter.putBoolean("it", f.isIt());
                    preferenceEditorFilter.putBoolean("jp", f.isJp());
                    preferenceEditorFilter.putBoolean("ga", f.isGa());
                    preferenceEditorFilter.putBoolean("other", f.isOther());
                    preferenceEditorFilter.putBoolean("guardarUltimo", f.isGuardarUltimo());
                    preferenceEditorFilter.putBoolean("aplicarAuto", f.isAplicarAuto());

                    preferenceEditorFilter.apply();

                    listener.onSuccess(u);
                    return;
                }
            }
        } catch (NullPointerException e) {
            // A missing element or an unset Realm both end here with the user-data message.
            listener.onError(new CustomException("getInfoUser", "Error en los datos obtenidos del usuario"));
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached on IOException and when the response or its body is null.
        listener.onError(new CustomException("getInfoUser", "Error al obtener datos del usuarios"));
    }

    private Map<String, String> getMetaTokens() {
        // Returns meta name to content pairs from the index page; the map stays empty on a failed
        // session or an IOException, so callers then read a null _token.
        Map<String, String> tokens = new HashMap<>();
        try {
            Response<ResponseBody> response;
            Call<ResponseBody> call = service.getIndex();
            response = call.execute();
            if (response != null && response.body() != null) {

                if (!ensureSession(response)) {
                    return tokens;
                }

                Element doc = Jsoup.parse(response.body().string(), "UTF-8");
                if (doc != null) {
                    for (Element meta : doc.getElementsByTag("meta")) {
                        if (meta.attr("name") != null) {
                            tokens.put(meta.attr("name"), meta.attr("content"));
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tokens;
    }

    public void getTusListas(String url, final ResultListener listener) {
        //Provider para obtener las listas del usuario
        RealmList<Lista> listas = new RealmList<>();

        HttpUrl urlS = HttpUrl.parse(url);
        if (urlS == null) {
            if (listener != null)
                listener.onError(new CustomException("getTusListas", context.getString(R.string.error_server_url)));
            return;
        }

        // Uses the service's getEpisodes method to fetch the lists page.
        Call<ResponseBody> call = service.getEpisodes(urlS);
        try {
            Response<ResponseBody> response;
            response = call.execute();
            if (response != null && response.body() != null) {

                if (!ensureSession(response)) {
                    listener.onError(new CustomException("getTusListas", context.getString(R.string.error_session)));
                    return;
                }

                String content = response.body().string();
                content = StringEscapeUtils.unescapeJava(content
                        .replace("\\\"", "\"")
                        .replace("\\n", "\n")
                        .replace("\\t", "\t")
                        .replace("\\/", "/")
                        .replace("\\", "\\"));
                Element doc = Jsoup.parse(content, "UTF-8");

                if (doc != null) {
                    Elements bodyList;

                    // Two layouts are handled: a fragment whose body directly holds div.lista
                    // items, as returned for more results, and a full page where they sit in
                    // div.content.
                    if (doc.select("body > div.lista").size() > 0) {
                        bodyList = doc.select("body");
                    } else {
                        bodyList = doc.select("div.content");
                    }
                    if (bodyList.size() > 0) {
                        Elements listasList = new Elements();
                        boolean matchesList = false;

                        Lista lista;
                        String urlMas = "";
                        Elements data;
                        Elements aux;
                        // Lists are collected only until the "Listas que sigues" heading, so
                        // followed lists are left to getListasQueSigues; for children lista A,
                        // lista B, an onclick element, the heading and lista C, this keeps A and B
                        // and takes urlMas from the onclick element.
                        for (Element element : bodyList.get(0).children()) {
                            if (!matchesList) {
                                if (element.hasClass("lista")) {
                                    listasList.add(element);
                                }
                                if (element.hasClass("onclick")) {
                                    urlMas = element.attr("data-url");
                                    if (!urlMas.contains("https://www.megadede.com/"))
                                        urlMas = "https://www.megadede.com/" + urlMas;
                                }
                            }
                            if (element.text().equals("Listas que sigues")) {
                                matchesList = true;
                            }
                        }


                        for (Element listaDiv : listasList) {
                            lista = new Lista();
                            lista.setUrlMas(urlMas);
                            data = listaDiv.select("a");
                            if (data.size() > 0) {
                                lista.setNombre(data.text());
                                lista.setEnlace(data.attr("href"));
                                if (!lista.getEnlace().contains("https://www.megadede.com/"))
                                    lista.setEnlace("https://www.megadede.com/" + lista.getEnlace());
                            }

                            data = listaDiv.select("div.lista-creator-container");
                            if (data.size() > 0) {
                                data = data.select("a.nice");
                                if (data.size() > 0) {
                                    lista.setAutor(data.text());
                                }
                            }
                            data = listaDiv.select("div.lista-stat.badge");
                            if (data.size() > 0) {
                                for (Element badge : data) {
                                    // The outer HTML of each badge is searched for its label;
                                    // Follow reads its number span, while Series and Pelis keep
                                    // the text after the first colon, so "Series: 12" gives "12".
                                    if (badge.toString().contains("Follow:")) {
                                        aux = badge.select("span.number");
                                        if (aux.size() > 0) {
                                            lista.setSeguidores(aux.text());
                                        }
                                    }
                                    if (badge.toString().contains("Series:")) {
                                        String sSeries = badge.text();
                                        lista.setSeries(sSeries.substring(sSeries.indexOf(":") + 1).trim());
                                    }
                                    if (badge.toString().contains("Pelis:")) {
                                        String sPelis = badge.text();
                                        lista.setPelis(sPelis.substring(sPelis.indexOf(":") + 1).trim());
                                    }
                                }
                            }
                            data = listaDiv.select("div.description");
                            if (data.size() > 0) {
                                lista.setDescripcion(data.text());
                            }
                            try {
                                lista.setId(Integer.valueOf(listaDiv.attr("data-id")));
                            } catch (ClassCastException ex) {
                                ex.printStackTrace();
                            }
                            lista.setTipoFicha(TipoFicha.LISTA);
                            listas.add(lista);
                        }
                    }
                }
            }
            // Success is reported even when nothing was parsed, with an empty list.
            listener.onSuccess(listas);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError(new CustomException("getTusListas", e.getMessage()));
        }
    }

    private boolean ensureSession(Response<ResponseBody> response) {
        // A one-element array lets the anonymous listener store the outcome; loginWithCredentials
        // calls back before returning.
        final boolean[] isValid = {true};
        // Only 401 triggers a re-login; every other status code counts as a valid session.
        if (response.code() == 401) {
            // Credentials come from the ConfigApp PreferenceStore entries user and pass.
            String email = (String) PreferenceStore.getInstance(context, "ConfigApp").get("user");
            String password = (String) PreferenceStore.getInstance(context, "ConfigApp").get("pass");
            loginWithCredentials(email, password, new ResultListener() {
                @Override
                public void onSuccess(Object result) {
                    isValid[0] = (Boolean) result;
                }

                @Override
                public void onError(CustomException exception) {
                    isValid[0] = false;
                }
            });
        }
        return isValid[0];
    }

    public void getFichaFromIds(String url, String server_id, final ResultListener<Ficha> listener) {
        try {
            // Calls getEnlaces with id 0 and server_id as the parent id; a non-numeric server_id
            // retries with no parent id, which skips the link cache.
            getEnlaces(url, 0, server_id == null ? null : Integer.valueOf(server_id), false, listener);
        } catch (NumberFormatException ignored) {
            getEnlaces(url, 0, null, false, listener);
        }
    }

    public void getEnlaces(String url, Integer id, Integer idPadre, boolean searching, final ResultListener listener) {
        //Provider para obtener los enlaces de una ficha, si searching es true se ignoran los enlaces
        // almacenados en memoria obligando a obtenerlos de nuevo desde el servicio
        if (isIdListed(id)) {
            listener.onError(new CustomException("Los enlaces han sido retirados por DCMA."));
            return;
        }
        RealmList<Enlace> enlacesRealm = new RealmList<>();
        List<Enlace> enlaces = null;
        if (realm != null && !realm.isClosed() && !searching) {
            if (idPadre != null) {
                // Cached links are looked up by parent id, so without one the cache is skipped.
                enlaces = realm.where(Enlace.class).equalTo("idPadre", idPadre).findAll();
            }
            if (enlaces != null && !enlaces.isEmpty()) {
                enlaces = realm.copyFromRealm(enlaces);
                Calendar timestamp = Calendar.getInstance();
                // Freshness is judged by the first cached link's timestamp, with the same one-hour
                // rule as the ficha caches.
                timestamp.setTime(enlaces.get(0).getTimestamp());
                timestamp.add(Calendar.HOUR, 1);
                if (timestamp.getTime().before(Calendar.getInstance().getTime())) {
                    enlaces = null;
                }
            }
        } else {
            enlaces = null;
        }
        if (enlaces != null && enlaces.size() > 0) {
            // A fresh, non-empty cache is returned without any request to the site.
            enlacesRealm.addAll(enlaces);
            listener.onSuccess(enlacesRealm);
            return;
        }

        Element doc;
        Elements links;
        Pattern pattern;
        Matcher matcher;
        Element host;
        Elements aux;

        Enlace enlace;
        try {
            HttpUrl urlS = HttpUrl.parse(url);
            if (urlS == null) throw new IOException();
            Call<ResponseBody> call = service.getLinksPage(urlS);
            Response<ResponseBody> response;
            response = call.execute();
            if (response != null && response.body() != null) {
                if (!ensureSession(response)) {
                    listener.onError(new CustomException("getEnlaces", context.getString(R.string.error_session)));
                    return;
                }
                String jsonString = response.body().string();
                // The page comes as JSON whose content field holds the HTML with the links.
                JSONObject jsonObject = new JSONObject(jsonString);
                jsonString = jsonObject.getString("content");
                doc = Jsoup.parse(jsonString, "UTF-8");
                if (doc != null) {
                    // Each link is an anchor whose class matches the aporte, clearfix and quality
                    // pattern.
                    links = doc.select("a[class~=aporte.clearfix.quality-?]");
                    for (Element link : links) {
                        aux = link.select("div.host");
                        if (aux == null)
                            continue;

                        aux = aux.select("img");
                        // isAllowedHost throws IOException when no host filters could be loaded,
                        // which ends the whole call with the link error.
                        if (aux == null || !isAllowedHost(aux.attr("src")))
                            continue;

                        enlace = new Enlace();
                        pattern = Pattern.compile("hosts\\/(.+?)\\.");
                        matcher = pattern.matcher(aux.attr("src"));
                        String host_name = "";
                        // The last hosts/ match in the icon address wins; for example an icon path
                        // ending in hosts/abc.png gives abc, which must name a Host constant once
                        // upper-cased.
                        while (matcher.find()) {
                            host_name = matcher.group(1);
                        }
                        if ("".equals(host_name))
                            continue;
                        enlace.setHost(Host.valueOf(host_name.toUpperCase(Locale.ROOT)));
                        aux = link.select("div.uploader");
                        if (aux.size() > 0) {
                            aux = aux.select("span.fake-link.nice");
                            if (aux.size() > 0) {
                                enlace.setAuthor(aux.text());
                            }
                        }
                        aux = link.select("div.language");
                        if (aux.size() > 0) {
                            // links is reassigned here, but the enclosing for-each took its
                            // iterator from the original selection, so the loop still visits every
                            // link.
                            links = aux.select("img");
                            //Extraer idioma de audio
                            pattern = Pattern.compile("flags\\/(.+?)\\.");
                            matcher = pattern.matcher(links.get(0).attr("src"));
                            if (matcher.find()) {
                                host_name = matcher.group(1);
                            }
                            switch (host_name) {
                                case "spanish":
                                case "latino":
                                case "english":
                                case "catalan":
                                case "french":
                                case "german":
                                case "italian":
                                case "japanese":
                                case "galician":
                                    enlace.setIdiomaAudio(Idioma.valueOf(host_name.toUpperCase(Locale.ROOT)));
                                    break;
                                case "others":
                                default:
                                    enlace.setIdiomaAudio(Idioma.OTHERS);
                            }
                            //Extraer idioma de subtitulos
                            if (links.size() > 1) {
                                host = links.get(1);
                                pattern = Pattern.compile("flags\\/(.+?)\\.");
                                matcher = pattern.matcher(host.attr("src"));
                                if (matcher.find()) {
                                    host_name = matcher.group(1);
                                }
                                switch (host_name) {
                                    case "spanish":
                                    case "latino":
                                    case "english":
                                    case "catalan":
                                    case "french":
                                    case "german":
                                    case "italian":
                                    case "japanese":
                                    case "galician":
                                        enlace.setIdiomaSub(Idioma.valueOf(host_name.toUpperCase(Locale.ROOT)));
                                        break;
                                    case "others":
                                    default:
                                        enlace.setIdiomaSub(Idioma.OTHERS);
                                }
                            }
                        }

                        aux = link.select("div.videoquality");
                        if (aux != null)
                            enlace.setCalidadVideo(aux.text());

                        aux = link.select("div.audioquality");
                        if (aux != null)
                            enlace.setCalidadAudio(aux.text());

                        aux = link.select("div.actions");
                        if (aux.size() > 0) {
                            aux = aux.select("span.number");
                            if (aux.size() > 0) {
                                try {
                                    // The report count comes from the actions block; with no
                                    // number span it is 0, and with no actions block it stays
                                    // unset.
                                    enlace.setReportes(Integer.valueOf(aux.text()));
                                } catch (ClassCastException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                enlace.setReportes(0);
                            }

                        }
                        enlace.setEnlaceAporte(link.attr("href"));
                        // The link's data-id is its key, later used by getVideoUrl's cache lookup.
                        enlace.setId(link.attr("data-id"));
                        // The parent id ties the link to the cache lookup at the top of this
                        // method.
                        enlace.setIdPadre(idPadre);
                        enlace.setTimestamp(Calendar.getInstance().getTime());

                        // The hide_streamcloud preference drops links of that host after they are
                        // parsed.
                        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_streamcloud", false)
                                && enlace.getHost() == Host.STREAMCLOUD) {
                            continue;
                        }

                        enlacesRealm.add(enlace);
                    }

                }
            }
            // The links are returned without being written to Realm here.
            listener.onSuccess(enlacesRealm);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError(new CustomException(context.getString(R.string.error_server_get_enlace)));
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError(new CustomException(context.getString(R.string.error_server_get_enlace)));
        }
    }

    /**
     * When FentaLin.isReady is true, the call is refused. The result is true only for status 200,
     * and any exception becomes onError.
     */
    public void rateFicha(String id, String valor, String exactValue, final ResultListener listener) {
        if (FentaLin.isReady) {
            listener.onError(new CustomException(context.getString(R.string.mode_invited_actived)));
            return;
        }
        try {
            Map<String, String> tokens = getMetaTokens();
            // The address is the url_marcar resource followed by id, valor and exactValue
            // separated by slashes.
            HttpUrl url = HttpUrl.parse(context.getString(R.string.url_marcar) + id + "/" + valor + "/" + exactValue);
            if (url == null) {
                listener.onError(new CustomException("postValorarFicha", context.getString(R.string.error_session)));
                return;
            }
            Map<String, String> map = new HashMap<>();
            // The CSRF token from the index page goes in the header map handed to postMarkFicha.
            map.put("X-CSRF-Token", tokens.get("_token"));

            Call call = service.postMarkFicha(url, map);
            Response<ResponseBody> response;
            response = call.execute();
            listener.onSuccess(response.code() == 200);
        } catch (Exception e) {
            listener.onError(new CustomException(context.getString(R.string.error_server_check_ficha)));
        }
    }

    //Provider que verifica si una ficha ha sido reportada por DCMA
    private boolean isIdListed(Integer id) {
        Call<ResponseBody> call = service.getDcmaIds();
        try {
            Response<ResponseBody> response;
            response = call.execute();
            if (response != null && response.body() != null) {
                String content = response.body().string();
                if (content != null && !content.isEmpty()) {
                    JSONObject object = new JSONObject(content);
                    // The takedown list is a JSON object with an id array of integers; the ficha
                    // is listed when any entry equals id.
                    JSONArray array = object.getJSONArray("id");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            // A null id makes the comparison throw NullPointerException, caught
                            // below, so it counts as not listed.
                            if (array.getInt(i) == id) {
                                return true;
                            }
                        }
                    } else {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, and any response without content, counts as not listed.
        return false;
    }

    private boolean isAllowedHost(String host) throws IOException {
        //Comprueba si la url del host contiene alguno de los filtros de hosts
        if (hostFilters == null || hostFilters.isEmpty()) {
            loadHostFilters();
        }
        boolean isAllowed = false;
        // If loadHostFilters failed and left hostFilters null, getEnlaces reports the error.
        if (hostFilters == null) throw new IOException();
        for (String filter : hostFilters) {
            // The host address is lower-cased and tested for each filter as a substring; for
            // example a filter abc accepts an icon path ending in hosts/abc.png.
            if (isAllowed || host.toLowerCase().contains(filter)) {
                isAllowed = true;
            }
            if (isAllowed) break;
        }
        return isAllowed;
    }

    public void getConfigFiltros(ResultListener<ArrayList<ConfigFiltro>> listener) {
        // Without an open Realm there is no callback at all.
        if (realm == null || realm.isClosed()) {
            return;
        }
        RealmResults<ConfigFiltro> filtroResultsqueries = realm.where(ConfigFiltro.class).findAll();
        // Once the filter configuration is stored it is served from Realm and never refetched
        // here.
        if (!filtroResultsqueries.isEmpty()) {
            if (listener != null)
                listener.onSuccess(new ArrayList<>(realm.copyFromRealm(filtroResultsqueries)));
            return;
        }

        Response<ResponseBody> response;
        Response<ResponseBody> response2;
        HttpUrl filmUrl;
        HttpUrl serieUrl;
        try {
            filmUrl = HttpUrl.parse("https://www.megadede.com/pelis/all");
            Call<ResponseBody> call = service.getPage(filmUrl);
            response = call.execute();

            serieUrl = HttpUrl.parse("https://www.megadede.com/series/all");
            Call<ResponseBody> call2 = service.getPage(serieUrl);
            response2 = call2.execute();
            // Both pages are parsed into one map, so an option offered for films and for series
            // ends as a single ConfigFiltro whose type adds both page types.
            ResponseBody[] responses = new ResponseBody[]{response.body(), response2.body()};
            HashMap<String, ConfigFiltro> filters = new HashMap<>();
            for (ResponseBody responseBody : responses) {
                parseFiltros(responseBody, filters);
            }

            ArrayList<ConfigFiltro> filtros = new ArrayList<>(filters.values());
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(filtros);
            realm.commitTransaction();
            if (listener != null)
                listener.onSuccess(new ArrayList<>(filtros));
            return;
        } catch (IOException e) {
            // Only IOException is reported; with a null listener failures are silent.
            if (listener != null)
                listener.onError(new CustomException("getConfigFiltro", ""));
        }
    }

    public void getVideoUrl(String idEnlace, String enlaceAporte, String host, ResultListener<LinkVideo> listener) {
        //Provider para obtener las url de reproducción de un enlace
        Enlace enlace = null;
        if (realm != null && !realm.isClosed()) {
            Enlace enlaceCache = null;
            if (idEnlace != null) {
                // The cache lookup needs the link id; without it the link page is always fetched.
                enlaceCache = realm.where(Enlace.class).equalTo("id", idEnlace).findFirst();
            }
            if (enlaceCache != null) {
                enlace = realm.copyFromRealm(enlaceCache);
                Calendar timestamp = Calendar.getInstance();
                timestamp.setTime(enlace.getTimestamp());
                timestamp.add(Calendar.HOUR, 1);
                // The same one-hour rule as the other caches: a stale link is dropped and reloaded
                // from the page.
                if (timestamp.getTime().before(Calendar.getInstance().getTime())) {
                    enlace = null;
                }
            }
        }

        // A fresh cached link that already has its real address skips the two page requests below.
        if (enlace != null && enlace.getUrlReal() != null && !enlace.getUrlReal().isEmpty()) {
            resolveVideo(host.toLowerCase(Locale.ROOT), enlace.getUrlReal(), listener);
            return;
        }

        String jsonString;
        HttpUrl serieUrl;

        serieUrl = HttpUrl.parse(enlaceAporte);
        if (serieUrl == null) {
            listener.onError(new CustomException("getURLServer", "URL invalida"));
            return;
        }
        try {
            Response<ResponseBody> responseCall;
            Call<ResponseBody> call = service.getAporte(serieUrl);
            responseCall = call.execute();

            if (responseCall == null || responseCall.body() == null) {
                throw new IOException(context.getString(R.string.error_no_parsear));
            }

            // A failed re-login is reported with the invalid-URL error rather than the session
            // error.
            if (!ensureSession(responseCall)) {
                listener.onError(new CustomException("getURLServer", "URL invalida"));
                return;
            }

            jsonString = responseCall.body().string();
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonString = jsonObject.getString("content");
            String redirectLink;

            Element doc = Jsoup.parse(jsonString, "UTF-8");
            if (doc == null) {
                throw new IOException(context.getString(R.string.error_no_parsear));
            }
            Elements linkCheck;
            // The real target sits behind the anchor in div.visit-buttons; relative addresses get
            // the site base prefixed.
            linkCheck = doc.select("div.visit-buttons");
            if (linkCheck.size() > 0) {
                linkCheck = linkCheck.select("a");
                if (linkCheck.size() > 0) {
                    redirectLink = linkCheck.attr("href");
                    if (!redirectLink.contains("https://www.megadede.com/"))
                        redirectLink = "https://www.megadede.com/" + redirectLink;
                } else {
                    throw new IOException(context.getString(R.string.error_no_parsear));
                }
            } else {
                throw new IOException(context.getString(R.string.error_no_parsear));
            }

            HttpUrl serieVid;
            serieVid = HttpUrl.parse(redirectLink);
            if (serieVid == null)
                throw new IOException(context.getString(R.string.error_video_no_encontrado));
            // The resolver client does not follow redirects, so the 302 reply is kept and its
            // Location header read; any other status counts as video not found.
            Call<ResponseBody> server = createResolverService().getRedirect(serieVid);
            responseCall = server.execute();

            if (responseCall == null || responseCall.code() != 302) {
                throw new IOException(context.getString(R.string.error_video_no_encontrado));
            }

            redirectLink = responseCall.headers().get("Location");

            // enlace is non-null here only for a fresh cached link that had no real address, so
            // only such links get the address stored.
            if (enlace != null) {
                enlace.setUrlReal(redirectLink);
                try {
                    if (realm != null && !realm.isClosed()) {
                        final Enlace finalEnlace = enlace;
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm r) {
                                r.insertOrUpdate(r.copyToRealmOrUpdate(finalEnlace));
                            }
                        });
                    }
                } catch (IllegalStateException e) {
                }
            }

            PreferenceManager.getDefaultSharedPreferences(context);

            // The host name is lower-cased with Locale.ROOT before it goes to resolveVideo.
            resolveVideo(host.toLowerCase(Locale.ROOT), redirectLink, listener);

        } catch (IOException e) {
            e.printStackTrace();
            listener.onError(new CustomException("getURLVideo", context.getString(R.string.error_no_parsear)));
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError(new CustomException("getURLVideo", context.getString(R.string.error_no_parsear)));
        }
    }

    public void getListasTop(String url, final ResultListener<RealmList<Lista>> listener) {
        //Provider para obtener las listas mas populares
        RealmList<Lista> listas = new RealmList<>();
        HttpUrl urlS = HttpUrl.parse(url);
        if (urlS == null) {
            if (listener != null)
                listener.onError(new CustomException("getListasTop", context.getString(R.string.error_server_url)));
            return;
        }
        Response<ResponseBody> response;
        // Uses the service's getVideos method to fetch the top lists page.
        Call<ResponseBody> call = service.getVideos(urlS);
        try {
            response = call.execute();
            if (response != null && response.body() != null) {

                if (!ensureSession(response)) {
                    listener.onError(new CustomException("getListasTop", context.getString(R.string.error_session)));
                    return;
                }

                String content = response.body().string();
                content = StringEscapeUtils.unescapeJava(content
                        .replace("\\\"", "\"")
                        .replace("\\n", "\n")
                        .replace("\\t", "\t")
                        .replace("\\/", "/")
                        .replace("\\", "\\"));
                Element doc = Jsoup.parse(content, "UTF-8");
                if (doc != null) {
                    Elements sideLeft;

                    // Same two layouts as getTusListas, except that the full page is narrowed to
                    // the content block containing "populares".
                    if (doc.select("body > div.lista").size() > 0) {
                        sideLeft = doc.select("body");
                    } else {
                        sideLeft = doc.select("div.content:contains(populares)");
                    }

                    if (sideLeft.size() > 0) {
                        Elements listasList;

                        Lista lista;
                        String urlMas = "";
                        Elements auxLink;
                        Elements slide;
                        RealmList<Preview> previewsList;
                        Elements data;
                        Preview preview;

                        auxLink = sideLeft.select("div.onclick.load-more-icon.no-json");
                        if (auxLink.size() > 0) {
                            urlMas = auxLink.attr("data-url");
                            if (!urlMas.contains("https://www.megadede.com/"))
                                urlMas = "https://www.megadede.com/" + urlMas;
                        }

                        listasList = sideLeft.select("div.lista");
                        for (Element listaContainer : listasList) {
                            lista = new Lista();
                            lista.setUrlMas(urlMas);
                            // A follow button block with the following class marks lists the user
                            // already follows.
                            if (listaContainer.select("div.follow-lista-buttons.following").size() > 0) {
                                lista.setStatus(Status.Lista.FOLLOWING);
                            } else {
                                lista.setStatus(Status.Lista.NOTHING);
                            }

                            data = listaContainer.select("h4 > a");
                            if (data.size() > 0) {
                                lista.setNombre(data.text());
                                lista.setEnlace(data.attr("href"));
                                if (!lista.getEnlace().contains("https://www.megadede.com/"))
                                    lista.setEnlace("https://www.megadede.com/" + lista.getEnlace());
                            }

                            data = listaContainer.select("div.lista-creator-container");
                            if (data.size() > 0) {
                                data = data.select("a.nice");
                                if (data.size() > 0) {
                                    lista.setAutor(data.text());
                                }
                            }
                            data = listaContainer.select("div.lista-stat.badge");
                            if (data.size() > 0) {
                                for (Element badge : data) {
                                    if (badge.toString().contains("Follow:")) {
                                        // data is reassigned inside the badge loop, but the
                                        // for-each took its iterator from the original selection,
                                        // so every badge is still visited.
                                        data = badge.select("span.number");
                                        if (data.size() > 0) {
                                            lista.setSeguidores(data.text());
                                        }
                                    }
                                    if (badge.toString().contains("Series:")) {
                                        String sSeries = badge.text();
                                        lista.setSeries(sSeries.substring(sSeries.indexOf(":") + 1).trim());
                                    }
                                    if (badge.toString().contains("Pelis:")) {
                                        String sPelis = badge.text();
                                        lista.setPelis(sPelis.substring(sPelis.indexOf(":") + 1).trim());
                                    }
                                }
                            }
                            data = listaContainer.select("div.description");
                            if (data.size() > 0) {
                                lista.setDescripcion(data.text());
                            }
                            try {
                                lista.setId(Integer.valueOf(listaContainer.attr("data-id")));
                            } catch (ClassCastException ex) {
                                ex.printStackTrace();
                            }
                            lista.setTipoFicha(TipoFicha.LISTA);
                            // Up to six covers are kept per list, read from data-src; covers
                            // without one are skipped and not counted, so with eight covers where
                            // the second has none, covers 1 and 3 to 7 are kept.
                            data = listaContainer.select("div.media-container-all");
                            if (data.size() > 0) {
                                int count = 0;
                                auxLink = data.select("div.media-container");
                                previewsList = new RealmList<>();
                                for (Element aux_element : auxLink) {
                                    preview = new Preview();

                                    slide = aux_element.select("img[class~=media-cover-img*]");
                                    if (slide.size() > 0) {
                                        preview.setImagen(slide.attr("data-src"));
                                    }
                                    if (preview.getImagen() == null || preview.getImagen().isEmpty())
                                        continue;
                                    previewsList.add(preview);

                                    count++;
                                    if (count == 6)
                                        break;
                                }
                                lista.setPreviews(previewsList);
                            }
                            listas.add(lista);
                        }
                    }
                }
            }
            listener.onSuccess(listas);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError(new CustomException("getListasTop", e.getMessage()));
        }
    }

    private void getFichaPeli(final String url, Integer id, boolean searching, final ResultListener<Ficha> listener) {
        Ficha fichaCache = null;
        Ficha fichaAntigua = null;
        Ficha ficha = null;
        if (realm != null && !realm.isClosed() && !searching) {
            if (id != null) {
                fichaCache = realm.where(Ficha.class).equalTo("id", id).findFirst();
            } else {
                fichaCache = realm.where(Ficha.class).equalTo("enlace", url).findFirst();
            }
            if (fichaCache != null) {
                fichaAntigua = realm.copyFromRealm(fichaCache);
                Calendar timestamp = Calendar.getInstance();
                timestamp.setTime(fichaCache.getTimestamp());
                timestamp.add(Calendar.HOUR, 1);
                if (timestamp.getTime().before(Calendar.getInstance().getTime())) {
                    //Guardo en otra variable la ficha antigua si hay conexión mostrar la nueva
                    //sino mostrar la antigua
                    fichaCache = null;
                }
            } else {
                fichaCache = null;
            }
        } else {
            fichaCache = null;
        }

        if (fichaCache != null) {
            listener.onSuccess(realm.copyFromRealm(fichaCache));
            return;
        }

        HttpUrl urlS = HttpUrl.parse(url);
        if (urlS == null) {
            if (listener != null)
                listener.onError(new CustomException("getFichaPeli", context.getString(R.string.error_server_url)));
            return;
        }

        // Film pages are fetched with the same service method as series pages.
        Call<ResponseBody> call = service.getSeriesPage(urlS);
        try {
            Response<ResponseBody> response;
            response = call.execute();

            if (response != null && response.body() != null) {

                if (!ensureSession(response)) {
                    listener.onError(new CustomException("getFichaPeli", context.getString(R.string.error_session)));
                    return;
                }

                String content = response.body().string();
                content = StringEscapeUtils.unescapeJava(content
                        .replace("\\\"", "\"")
                        .replace("\\n", "\n")
                        .replace("\\t", "\t")
                        .replace("\\/", "/")
                        .replace("\\", "\\"));

                Element doc = Jsoup.parse(content, "UTF-8");

                if (doc != null) {
                    ficha = new Ficha();
                    Elements leftSide;
                    // Parsed like fetchSerie's left column, but without seasons and with a links
                    // button handled at the end.
                    leftSide = doc.select("div.page-item");

                    if (!leftSide.isEmpty()) {
                        ficha.setEnlace(url);
                        Elements selectAux = leftSide.select("div.media-dropdown.dropdown.model");
                        if (!selectAux.isEmpty()) {
                            try {
                                ficha.setId(Integer.valueOf(selectAux.attr("data-id")));
                            } catch (ClassCastException ex) {
                            }

                            switch (selectAux.attr("data-model")) {
                                case "4":
                                    ficha.setTipo(TipoFicha.PELICULA);
                                    break;
                                case "5":
                                    ficha.setTipo(TipoFicha.SERIE);
                                    break;
                            }

                            switch (selectAux.attr("data-value")) {
                                case "seen":
                                    ficha.setStatus(Status.Ficha.SEEN);
                                    break;
                                case "following":
                                    ficha.setStatus(Status.Ficha.FOLLOWING);
                                    break;
                                case "favorite":
                                    ficha.setStatus(Status.Ficha.FAVORITE);
                                    break;
                                case "pending":
                                    ficha.setStatus(Status.Ficha.PENDING);
                                    break;
                                default:
                                    ficha.setStatus(Status.Ficha.NOTHING);
                                    break;
                            }
                        }


                        selectAux = leftSide.select("div.plot.expandable");
                        if (selectAux != null) {
                            ficha.setDescription(selectAux.text());
                        }

                        selectAux = leftSide.select("div.item-vote > span.value");
                        if (selectAux.size() > 0) {
                            ficha.setValoracion(selectAux.text());
                        }
                        selectAux = leftSide.select("div.your-vote > span.value");
                        if (selectAux.size() > 0) {
                            ficha.setTuValoracion(selectAux.text());
                        }

                        selectAux = leftSide.select("strong:contains(Fecha) + div.mini-content");
                        if (selectAux != null) {
                            ficha.setYear(selectAux.text());
                        }

                        selectAux = leftSide.select("strong:contains(Duración) + div.mini-content");
                        if (selectAux != null)
                            ficha.setDuracion(selectAux.text());

                        selectAux = leftSide.select("div.genre-container");
                        if (selectAux.size() > 0) {
                            selectAux = selectAux.select("li");
                            if (selectAux != null) {
                                StringBuilder generosBuilder = new StringBuilder();
                                for (Element i : selectAux) {
                                    if (generosBuilder.toString().isEmpty()) {
                                        generosBuilder.append(i.text());
                                    } else {
                                        generosBuilder.append(", ").append(i.text());
                                    }
                                }
                                ficha.setGenero(generosBuilder.toString());
                            }
                        }
                        selectAux = leftSide.select("img.medium-avatar");
                        if (selectAux != null)
                            ficha.setPortada(selectAux.attr("src"));

                        selectAux = leftSide.select("div.img");
                        if (selectAux.size() > 0)
                            ficha.setPoster(AppUtils.extractGroup("(http.+?)\\)", selectAux.attr("style")));

                        selectAux = leftSide.select("h1.big-title");
                        if (selectAux.size() > 0) {
                            ficha.setTitulo(selectAux.first().text());
                        }

                        selectAux = doc.select("div.comments-container");
                        if (selectAux.size() > 0) {
                            selectAux = selectAux.select("div.onload");
                            if (selectAux.size() > 0) {
                                String urlComentarios = selectAux.attr("data-url");
                                if (!urlComentarios.contains("https://www.megadede.com/"))
                                    urlComentarios = "https://www.megadede.com/" + urlComentarios;
                                ficha.setUrlComentarios(urlComentarios);
                            }
                        }

                        ficha.setTimestamp(Calendar.getInstance().getTime());

                        Elements starsContainer = doc.select("div.stars-container");
                        if (starsContainer.size() > 0) {
                            selectAux = starsContainer.select("li.star-container");
                            if (selectAux != null) {
                                Actor actor;
                                Elements actorInfo;
                                Elements actorText;
                                for (Element element : selectAux) {
                                    actor = new Actor();
                                    actorInfo = element.select("img.icon");
                                    if (actorInfo.size() > 0) {
                                        actor.setImagen(actorInfo.attr("src"));
                                    }
                                    actorInfo = element.select("div.star-text");
                                    if (actorInfo.size() > 0) {
                                        actorText = actorInfo.select("div.text-main");
                                        if (actorText != null) {
                                            actor.setNombre(actorText.text());
                                        }
                                        actorText = actorInfo.select("div.text-sub");
                                        if (actorText != null) {
                                            actor.setRol(actorText.text());
                                        }
                                    }
                                    ficha.addActor(actor);
                                }
                                selectAux = starsContainer.select("div.onclick.load-more-icon.no-json");
                                if (!selectAux.isEmpty()) {
                                    final Ficha finalFicha = ficha;
                                    getActors(selectAux.attr("data-url"), new ResultListener<List<Actor>>() {
                                        @Override
                                        public void onSuccess(List<Actor> results) {
                                            finalFicha.addActors(results);
                                        }

                                        @Override
                                        public void onError(CustomException exception) {

                                        }
                                    });
                                }
                            }
                        }

                        // The links button's data-href is made absolute, and getFichaFromIds
                        // fetches the links synchronously, so they are on the ficha before it is
                        // saved.
                        selectAux = leftSide.select("button.show-close-footer.btn.btn-primary");
                        if (selectAux.size() > 0) {
                            String enlace = selectAux.attr("data-href");
                            if (enlace != null && !enlace.isEmpty()) {
                                String enlacesUrl = "";
                                if (!enlace.contains("https://www.megadede.com/")) {
                                    enlacesUrl = "https://www.megadede.com/" + selectAux.attr("data-href");
                                } else {
                                    enlacesUrl = enlace;
                                }
                                final Ficha finalFicha = ficha;
                                // getFichaFromIds gets no server id here, so the links are fetched
                                // with id 0 and no parent id, skipping the link cache.
                                getFichaFromIds(enlacesUrl, null, new ResultListener() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        finalFicha.setEnlaces((RealmList<Enlace>) object);
                                    }

                                    @Override
                                    public void onError(CustomException exception) {

                                    }
                                });
                            }
                        }
                    }
                }
                try {
                    if (realm != null && !realm.isClosed()) {
                        final Ficha finalFicha = ficha;
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm r) {
                                r.insertOrUpdate(r.copyToRealmOrUpdate(finalFicha));
                            }
                        });
                    }
                    // As in fetchSerie, an IllegalStateException from the transaction leaves the
                    // listener without a callback.
                    listener.onSuccess(ficha);
                } catch (IllegalStateException ignored) {
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (fichaAntigua != null) {
                // A network failure returns the stale cached copy when one was kept.
                listener.onSuccess(fichaAntigua);
                return;
            }

            listener.onError(new CustomException(context.getString(R.string.error_server_ficha)));
        }
    }

    public void loadHostFilters() {
        Call call = service.getHostFilters();
        try {
            // The body is cast to a String array; Arrays.asList gives a fixed-size list, so it is
            // replaced by an ArrayList before the defaults are added. A null body makes
            // Arrays.asList throw, the catch swallows it, and hostFilters keeps its previous
            // value.
            hostFilters = Arrays.asList((String[]) call.execute().body());
            if (hostFilters == null || hostFilters.isEmpty()) {
                // An empty server list is replaced by two built-in host names.
                hostFilters = new ArrayList<>();
                hostFilters.add("gamovideo");
                hostFilters.add("vidoza");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getListado(String url, String genre_id, String language, String year_from, String year_to, String quality, final ResultListener listener) {
        List<Ficha> fichas = new ArrayList<>();
        url += "";
        // Parameters that are null are sent empty; for example genre "7", quality "hd" and no
        // language or years give genre_id=7, an empty language, year=1900;<current year> and
        // quality=hd.
        url += "?genre_id=" + (genre_id != null ? genre_id : "");
        url += "&language=" + (language != null ? language : "");

        // A missing start year becomes 1900 and a missing end year the current year, so the range
        // is never left open.
        year_from = year_from == null || year_from.isEmpty() ? "1900" : year_from;
        year_to = year_to == null || year_to.isEmpty() ? String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) : year_to;
        url += "&year=" + year_from + ";" + year_to;
        url += "&quality=" + (quality != null ? quality : "");


        HttpUrl urlS = HttpUrl.parse(url);
        if (urlS == null) {
            if (listener != null)
                listener.onError(new CustomException("getListado", context.getString(R.string.error_server_url)));
            return;
        }
        Call<ResponseBody> call = service.getPage(urlS);
        try {
            Response<ResponseBody> response;
            response = call.execute();
            if (response != null && response.body() != null) {

                if (!ensureSession(response)) {
                    listener.onError(new CustomException("getListado", "Session invalida"));
                    return;
                }

                String content = response.body().string();
                content = StringEscapeUtils.unescapeJava(content
                        .replace("\\\"", "\"")
                        .replace("\\n", "\n")
                        .replace("\\t", "\t")
                        .replace("\\/", "/")
                        .replace("\\", "\\"));
                Element doc = Jsoup.parse(content, "UTF-8");
                if (doc != null) {
                    Elements listFichas;
                    listFichas = doc.select("div.media-container");
                    if (listFichas.size() > 0) {
                        Ficha ficha;
                        Elements links;
                        Elements data;
                        for (Element media : listFichas) {
                            ficha = new Ficha();
                            // The mini dropdown carries the id, type and status, decoded with the
                            // same rules as the ficha pages.
                            links = media.select("div.media-dropdown.mini.dropdown.model");
                            if (links.size() > 0) {
                                try {
                                    ficha.setId(Integer.valueOf(links.attr("data-id")));
                                } catch (ClassCastException ex) {
                                }

                                switch (links.attr("data-model")) {
                                    case "4":
                                        ficha.setTipo(TipoFicha.PELICULA);
                                        break;
                                    case "5":
                                        ficha.setTipo(TipoFicha.SERIE);
                                        break;
                                }

                                switch (links.attr("data-value")) {
                                    case "seen":
                                        ficha.setStatus(Status.Ficha.SEEN);
                                        break;
                                    case "following":
                                        ficha.setStatus(Status.Ficha.FOLLOWING);
                                        break;
                                    case "favorite":
                                        ficha.setStatus(Status.Ficha.FAVORITE);
                                        break;
                                    case "pending":
                                        ficha.setStatus(Status.Ficha.PENDING);
                                        break;
                                    default:
                                        ficha.setStatus(Status.Ficha.NOTHING);
                                        break;
                                }
                            }
                            links = media.select("a");
                            if (links.size() > 0) {
                                ficha.setEnlace(links.attr("href"));

                                data = links.select("img[class~=media-cover-img*]");
                                if (data.size() > 0) {
                                    // Lazy-loaded covers have an empty src, so data-src is used as
                                    // the fallback.
                                    ficha.setPortada(data.attr("src"));
                                    if (ficha.getPortada() ==
                                            null ||
                                            ficha.getPortada().isEmpty()) {
                                        ficha.setPortada(data.attr("data-src"));
                                    }
                                }

                                data = links.select("div.year");
                                if (data.size() > 0) {
                                    ficha.setYear(data.text());
                                }

                                data = links.select("div.value");
                                if (data.size() > 0) {
                                    ficha.setValoracion(data.text());
                                }

                                data = links.select("div.media-title");
                                if (data.size() > 0) {
                                    ficha.setTitulo(data.first().text());
                                }
                            }
                            fichas.add(ficha);
                        }
                    }
                }
            }
            // The result is a plain list, not written to Realm.
            listener.onSuccess(fichas);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError(new CustomException(e.getMessage()));
        }
    }

    private void parseFiltros(ResponseBody responseBody, HashMap<String, ConfigFiltro> filters) {
        //Obtiene todos los filtros disponibles para configurar idioma, calidad y genero
        if (responseBody != null) {
            String jsonString;
            try {
                // The JSON title tells which page the content came from.
                JSONObject jsonObject = new JSONObject(responseBody.string());
                jsonString = jsonObject.getString("content");
                Element filtros = Jsoup.parse(jsonString, "UTF-8");
                ConfigFiltro f;
                String szType;
                if (filtros != null) {
                    String sType = jsonObject.getString("title");
                    int iType = 0;
                    // A title containing Series gives type 1 and one matching Películas gives type
                    // 2; other titles give 0.
                    if (sType.contains("Series") || sType.contains("Series".toLowerCase())) {
                        iType = 1;
                    } else if (sType.equalsIgnoreCase("Películas") || sType.contains("Películas".toLowerCase())) {
                        iType = 2;
                    }

                    HashMap<String, String> configAttributes = new HashMap<>();

                    // Genre, quality and the two language selectors are read with these CSS
                    // queries; each matching option or input becomes one filter.
                    configAttributes.put("GENEROS", "select[name='genre_id'] option");
                    configAttributes.put("CALIDAD", "input[name='quality']");
                    configAttributes.put("LANGUAGE", "select[name='language'] option");
                    configAttributes.put("SUBLANGUAGE", "select[name='sublanguage'] option");

                    for (String config : configAttributes.keySet()) {
                        Element aux;
                        Elements divAux;
                        ArrayList<Element> options = filtros.select(configAttributes.get(config));
                        for (int i = 0; i < options.size(); i++) {
                            aux = options.get(i);
                            // Filters are keyed by value and kind, for example "7-GENEROS", so the
                            // same value in different kinds stays separate.
                            szType = aux.val() + "-" + config;
                            if (filters.containsKey(szType)) {
                                f = filters.get(szType);
                            } else {
                                f = new ConfigFiltro();
                            }
                            f.setId(aux.val());
                            f.setTypeConfig(config);
                            String nombreFiltro = aux.text().trim();
                            // Quality inputs have no text, so their name comes from the label
                            // whose for attribute equals the input's id.
                            if (nombreFiltro.isEmpty() && aux.tagName().equalsIgnoreCase("input")) {
                                divAux = filtros.select("div.half label[for='" + aux.id() + "']");
                                nombreFiltro = divAux.text();
                            }
                            f.setName(nombreFiltro.trim());
                            if (f.getType() == null) {
                                f.setType(0);
                            }
                            // Types add up across pages: an option on the films page (2) and on
                            // the series page (1) ends with type 3.
                            f.setType(f.getType() + iType);
                            filters.put(szType, f);
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public Video toVideo(Capitulo capitulo, Ficha ficha, String enlaceAporte, Idioma idioma) {
        //Convierte un capitulo o una pelicula en un video y lo guarda en Realm
        Video video = new Video();
        // Series videos take id, number, season and status from the episode, titled as number and
        // title, for example 3 and Pilot give "3 - Pilot"; films take everything from the ficha,
        // and capitulo is not read.
        if (ficha.getTipo() == TipoFicha.SERIE) {
            video.setId(capitulo.getId());
            video.setTitulo(capitulo.getNumero() + " - " + capitulo.getTitulo());
            video.setEnlaceAporte(enlaceAporte);
            video.setIdioma(idioma);
            video.setPortada(ficha.getPortada());
            video.setPoster(ficha.getPoster());
            video.setStatus(capitulo.getStatus() == Status.Capitulo.SEEN ? Status.Video.SEEN : Status.Video.UNSEEN);
            video.setIdFicha(ficha.getId());
            video.setTipoFicha(ficha.getTipo());
            video.setTemporada(capitulo.getTempId());
            video.setNumeroCapitulo(capitulo.getNumero());
        } else {
            video.setId(ficha.getId());
            video.setEnlaceAporte(enlaceAporte);
            video.setTitulo(ficha.getTitulo());
            video.setValoracion(ficha.getValoracion());
            video.setSinopsis(ficha.getDescription());
            video.setPortada(ficha.getPortada());
            video.setPoster(ficha.getPoster());
            video.setStatus(ficha.getStatus() == Status.Ficha.SEEN ? Status.Video.SEEN : Status.Video.UNSEEN);
            video.setTipoFicha(ficha.getTipo());
        }

        // A default instance of its own, closed a few lines below, so the provider's realm field
        // stays as the caller set it.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(video);
        realm.commitTransaction();
        realm.close();
        return video;
    }

    public void getListasQueSigues(String url, final ResultListener listener) {
        //Provider para obtener las listas que el usuario sigue
        RealmList<Lista> listas = new RealmList<>();

        HttpUrl urlS = HttpUrl.parse(url);
        if (urlS == null) {
            if (listener != null)
                listener.onError(new CustomException("getListasQueSigues", context.getString(R.string.error_server_url)));
            return;
        }

        Call<ResponseBody> call = service.getEpisodes(urlS);
        try {
            Response<ResponseBody> response;
            response = call.execute();
            if (response != null && response.body() != null) {

                if (!ensureSession(response)) {
                    listener.onError(new CustomException("getListasQueSigues", context.getString(R.string.error_session)));
                    return;
                }

                String content = response.body().string();
                content = StringEscapeUtils.unescapeJava(content
                        .replace("\\\"", "\"")
                        .replace("\\n", "\n")
                        .replace("\\t", "\t")
                        .replace("\\/", "/")
                        .replace("\\", "\\"));
                Element doc = Jsoup.parse(content, "UTF-8");

                if (doc != null) {
                    Elements bodyList;

                    boolean newVersion;

                    // A fragment with lists directly in the body holds only followed lists, so
                    // matching starts at once; on a full page it starts at the "Listas que sigues"
                    // heading, the opposite half of what getTusListas keeps.
                    if (doc.select("body > div.lista").size() > 0) {
                        newVersion = true;
                        bodyList = doc.select("body");
                    } else {
                        bodyList = doc.select("div.content");
                        newVersion = false;
                    }
                    if (bodyList.size() > 0) {
                        Elements listasList = new Elements();
                        boolean matchesList = newVersion;

                        Lista lista;
                        String urlMas = "";
                        Elements data;
                        Elements aux;
                        for (Element element : bodyList.get(0).children()) {
                            if (!matchesList && element.text().equals("Listas que sigues")) {
                                matchesList = true;
                            }
                            if (matchesList) {
                                if (element.hasClass("lista")) {
                                    listasList.add(element);
                                }
                                if (element.hasClass("onclick")) {
                                    urlMas = element.attr("data-url");
                                    if (!urlMas.contains("https://www.megadede.com/"))
                                        urlMas = "https://www.megadede.com/" + urlMas;
                                }
                            }

                        }


                        for (Element listaDiv : listasList) {
                            lista = new Lista();
                            lista.setUrlMas(urlMas);
                            // Each list found here is marked FOLLOWING, since only followed lists
                            // are collected.
                            lista.setStatus(Status.Lista.FOLLOWING);
                            data = listaDiv.select("a");
                            if (data.size() > 0) {
                                lista.setNombre(data.text());
                                lista.setEnlace(data.attr("href"));
                                if (!lista.getEnlace().contains("https://www.megadede.com/"))
                                    lista.setEnlace("https://www.megadede.com/" + lista.getEnlace());
                            }

                            data = listaDiv.select("div.lista-creator-container");
                            if (data.size() > 0) {
                                data = data.select("a.nice");
                                if (data.size() > 0) {
                                    lista.setAutor(data.text());
                                }
                            }
                            data = listaDiv.select("div.lista-stat.badge");
                            if (data.size() > 0) {
                                for (Element badge : data) {
                                    if (badge.toString().contains("Follow:")) {
                                        aux = badge.select("span.number");
                                        if (aux.size() > 0) {
                                            lista.setSeguidores(aux.text());
                                        }
                                    }
                                    if (badge.toString().contains("Series:")) {
                                        String sSeries = badge.text();
                                        lista.setSeries(sSeries.substring(sSeries.indexOf(":") + 1).trim());
                                    }
                                    if (badge.toString().contains("Pelis:")) {
                                        String sPelis = badge.text();
                                        lista.setPelis(sPelis.substring(sPelis.indexOf(":") + 1).trim());
                                    }
                                }
                            }
                            data = listaDiv.select("div.description");
                            if (data.size() > 0) {
                                lista.setDescripcion(data.text());
                            }
                            try {
                                lista.setId(Integer.valueOf(listaDiv.attr("data-id")));
                            } catch (ClassCastException ex) {
                                ex.printStackTrace();
                            }
                            lista.setTipoFicha(TipoFicha.LISTA);
                            listas.add(lista);
                        }
                    }
                }
            }
            listener.onSuccess(listas);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError(new CustomException("getListasQueSigues", e.getMessage()));
        }
    }

    public void getAdProvider(ResultListener listener) {
        //Obtiene la configuracion de la red de publicidad
        Call<ResponseBody> call = service.getAdProvider();
        Response<ResponseBody> response;
        try {
            response = call.execute();
            if (response != null && response.body() != null) {
                String content = response.body().string();
                // An empty body gives no callback.
                if (content != null && !content.isEmpty()) {
                    JSONObject object = new JSONObject(content);
                    int provider = object.getInt("AdProvider");

                    String sAdType = object.getString("adType");
                    AdType adType;
                    try {
                        // An unknown adType falls back to REWARDED.
                        adType = AdType.valueOf(sAdType.toUpperCase(Locale.ROOT));
                    } catch (Exception e) {
                        adType = AdType.REWARDED;
                    }
                    int rewards = object.getInt("reward");
                    boolean premium = object.getBoolean("premium");
                    String sTill = object.getString("till");
                    // The deprecated Date(String) constructor parses till; text it cannot parse
                    // throws, which ends in onError.
                    Date till = new Date(sTill);

                    AdNetwork adNetwork = new AdNetwork();
                    adNetwork.setAdType(adType);
                    adNetwork.setReward(rewards);
                    adNetwork.setPremium(premium);
                    adNetwork.setTill(till);
                    // Every provider number, 3 or any other, maps to AdProvider.UNITY.
                    switch (provider) {
                        case 3:
                        default:
                            adNetwork.setAdProvider(AdProvider.UNITY);
                            break;
                    }

                    listener.onSuccess(adNetwork);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(new CustomException("getAdProvider", e.getMessage()));
        }

    }


    private String sha256(final String base) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset; Android's Base64 with only URL_SAFE
            // keeps padding and wraps lines, so the 32-byte hash gives 44 characters ending in one
            // "=", followed by a newline.
            final byte[] hash = digest.digest(base.getBytes());
            return Base64.encodeToString(hash, Base64.URL_SAFE);
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when SHA-256 is unavailable, giving an empty key.
        return "";
    }

    private OkHttpClient.Builder configureClient(final OkHttpClient.Builder okHttpClient) {
        List<CipherSuite> protocols = new ArrayList<>();
        // Starts from the MODERN_TLS suites and adds two ECDHE-ECDSA CBC suites.
        protocols.addAll(ConnectionSpec.MODERN_TLS.cipherSuites());
        protocols.add(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA);
        protocols.add(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA);
        final ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
        specBuilder.cipherSuites(protocols.toArray(new CipherSuite[0]));
        // The widened TLS spec is tried alongside CLEARTEXT, so this client can also reach plain
        // http addresses.
        okHttpClient.connectionSpecs(Arrays.asList(specBuilder.build(), ConnectionSpec.CLEARTEXT));
        return okHttpClient;
    }
}
