/*
 * Data holder with five string fields: url, step, data, headers and secret, each with a plain
 * getter and setter; headers is kept as one string, not a map.
 */
package com.obtarex.masdedetv.model;

public class APIRequest {

    private String url;
    private String step;
    private String data;
    private String headers;
    private String secret;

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
}
