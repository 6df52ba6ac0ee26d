/*
 * Holds a result URL and a RealmList of APIAdditionalHeaders; the class itself is not a
 * RealmObject, only the items in its list are.
 */
package com.obtarex.masdedetv.model;

import io.realm.RealmList;

public class APIResult {

    private RealmList<APIAdditionalHeaders> additionalHeaders;
    private String url;

    public RealmList<APIAdditionalHeaders> getAdditionalHeaders() {
        return additionalHeaders;
    }

    public String getUrl() {
        return url;
    }

    public void setAdditionalHeaders(RealmList<APIAdditionalHeaders> additionalHeaders) {
        this.additionalHeaders = additionalHeaders;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
