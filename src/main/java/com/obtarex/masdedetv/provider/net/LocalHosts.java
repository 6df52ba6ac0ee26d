package com.obtarex.masdedetv.provider.net;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one setting that points the hosts the code names at a base URL on this machine: the system
 * property {@value #PROPERTY} (for example http://127.0.0.1:8080/). Unset by default, and then every
 * URL stays as written. Applied by this interceptor wherever the app builds an OkHttp client, and by
 * {@link #map(String)} where it opens a URL itself.
 */
public final class LocalHosts implements Interceptor {
    public static final String PROPERTY = "masdedetv.localBase";

    private static final List<String> HOSTS = Arrays.asList("www.megadede.com", "config.example", "api.example");

    private final HttpUrl base;

    private LocalHosts(HttpUrl base) {
        this.base = base;
    }

    /** Adds the interceptor to the builder when the setting is there; returns the builder. */
    public static OkHttpClient.Builder apply(OkHttpClient.Builder builder) {
        HttpUrl base = configuredBase();
        if (base != null) {
            builder.addInterceptor(new LocalHosts(base));
        }
        return builder;
    }

    /** The URL as the setting maps it; unset, or another host, it stays as written. */
    public static String map(String url) {
        HttpUrl base = configuredBase();
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        return base == null || parsed == null || !HOSTS.contains(parsed.host()) ? url : new LocalHosts(base).local(parsed).toString();
    }

    /** The base URL the setting gives, or null when it is unset. */
    private static HttpUrl configuredBase() {
        String value = System.getProperty(PROPERTY);
        return value == null ? null : HttpUrl.parse(value);
    }

    private HttpUrl local(HttpUrl url) {
        return url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        if (!HOSTS.contains(url.host())) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().url(local(url)).build());
    }
}
