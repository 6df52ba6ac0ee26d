/*
 * Gson-mapped description of one HTTP call: URL, method, query parameters, extra headers, text
 * encoding, four behaviour flags and an APIResponseData on how the reply is to be read. @Keep
 * retains the class and its members under code shrinking, so Gson's reflection still matches field
 * names to JSON keys. Every field is plain state with a getter and setter and no checks.
 */
package com.fentalin.resolver.model.streamingServers;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

@Keep
public class APIDescriptors {
    /**
     * The JSON key is fixed here; every other field binds by its own name, so renaming one changes
     * the key the JSON must use.
     */
    @SerializedName("httpURL")
    private String httpURL;
    private String httpMethod;
    /**
     * Null, not empty, when the JSON has no such object.
     */
    private Map<String, String> httpParams;
    private Map<String, String> httpAditionalHeaders;
    /**
     * Null when the JSON has no responseData object; callers read it without a default.
     */
    private APIResponseData responseData;
    /**
     * All four default to false when the JSON omits them.
     */
    private boolean followRedirects, sendHeaders,newHttpCall, newApiCall;
    private String encoding;

    public String getEncoding() {
        return encoding;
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

    public String getHttpURL() {
        return httpURL;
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

    public void setEncoding(String encoding) {
        this.encoding = encoding;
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

    public void setHttpURL(String httpURL) {
        this.httpURL = httpURL;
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
