/*
 * Holds a URL together with a map of extra headers, both null until set.
 */
package com.fentalin.resolver.model.streamingServers;

import androidx.annotation.Keep;

import java.util.HashMap;

@Keep
public class APIResult {
    private String url;
    /**
     * Declared as HashMap rather than Map, so the setter only accepts a HashMap.
     */
    private HashMap<String, String> aditionalHeaders;

    public HashMap<String, String> getAditionalHeaders() {
        return aditionalHeaders;
    }

    public String getUrl() {
        return url;
    }

    public void setAditionalHeaders(HashMap<String, String> aditionalHeaders) {
        this.aditionalHeaders = aditionalHeaders;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
