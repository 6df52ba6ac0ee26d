/*
 * Holds the descriptors part of an APIResponse. These are the HTTP method, URL, parameters, extra
 * headers and encoding of a request, plus flags for following redirects, sending headers and
 * making a new HTTP or API call. It also holds an APIResponseData saying how the reply is read.
 * Code here only stores and returns these fields.
 */
package com.obtarex.masdedetv.model;

import java.util.Map;

public class APIDescriptors {

    private String enconding;
    /**
     * Header name to header value; null until set.
     */
    private Map<String, String> httpAditionalHeaders;
    private String httpMethod;
    private Map<String, String> httpParams;
    private String httpUrl;
    /**
     * Describes how the reply is to be read; null until set.
     */
    private APIResponseData responseData;
    /**
     * These four flags read false until a setter or a deserializer assigns them.
     */
    private boolean followRedirects;
    private boolean newHttpCall;
    private boolean sendHeaders;
    private boolean newApiCall;

    public String getEnconding() {
        return enconding;
    }

    public Map<String, String> getHttpAditionalHeaders() {
        return httpAditionalHeaders;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public Map<String, String> getHttpParams() {
        return httpParams;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public APIResponseData getResponseData() {
        return responseData;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public boolean isNewApiCall() {
        return newApiCall;
    }

    public boolean isNewHttpCall() {
        return newHttpCall;
    }

    public boolean isSendHeaders() {
        return sendHeaders;
    }

    public void setEnconding(String enconding) {
        this.enconding = enconding;
    }

    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    public void setHttpAditionalHeaders(Map<String, String> httpAditionalHeaders) {
        this.httpAditionalHeaders = httpAditionalHeaders;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setHttpParams(Map<String, String> httpParams) {
        this.httpParams = httpParams;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public void setNewApiCall(boolean newApiCall) {
        this.newApiCall = newApiCall;
    }

    public void setNewHttpCall(boolean newHttpCall) {
        this.newHttpCall = newHttpCall;
    }

    public void setResponseData(APIResponseData responseData) {
        this.responseData = responseData;
    }

    public void setSendHeaders(boolean sendHeaders) {
        this.sendHeaders = sendHeaders;
    }
}
