/*
 * Keeps cookies in memory, keyed by host name, so OkHttp sends back to each host what it last set;
 * they are lost when the instance is discarded.
 */
package com.obtarex.masdedetv.provider.net;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LinkCache implements CookieJar {

    private HashMap<String, List<Cookie>> cookies = new HashMap<>();

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> list) {
        // Las cookies de gamovideo no se guardan
        if (!url.host().contains("gamovideo")) {
            // Replaces the host's list rather than merging, so a response setting one cookie drops
            // the others kept for that host.
            cookies.put(url.host(), list);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        if (cookies != null && cookies.containsKey(url.host())) {
            return cookies.get(url.host());
        }

        return new ArrayList<>();
    }
}
