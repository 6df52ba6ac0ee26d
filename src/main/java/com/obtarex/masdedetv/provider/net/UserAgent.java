package com.obtarex.masdedetv.provider.net;

/**
 * The browser-like User-Agent the app sends where the site expects a browser.
 */
public class UserAgent {
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 9; SHIELD Android TV) "
            + "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.157 Safari/537.36";

    public static String getUserAgent() {
        return USER_AGENT;
    }
}
