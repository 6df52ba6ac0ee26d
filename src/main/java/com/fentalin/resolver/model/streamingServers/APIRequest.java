/*
 * Plain holder of five string values, url, step, data, headers and secret, with accessors and a
 * readable toString. @Keep keeps it and its member names under code shrinking.
 */
package com.fentalin.resolver.model.streamingServers;

import androidx.annotation.Keep;

@Keep
public class APIRequest {
    private String url, step, data, headers, secret;

    public String getData() {
        return data;
    }

    public String getHeaders() {
        return headers;
    }

    public String getSecret() {
        return secret;
    }

    public String getStep() {
        return step;
    }

    public String getUrl() {
        return url;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints secret before headers, not in declaration order; unset fields appear as the text
        // null.
        return "APIRequest{" +
                "url='" + url + '\'' +
                ", step='" + step + '\'' +
                ", data='" + data + '\'' +
                ", secret='" + secret + '\'' +
                ", headers='" + headers + '\'' +
                '}';
    }
}
