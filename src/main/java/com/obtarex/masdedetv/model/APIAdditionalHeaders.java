/*
 * Realm-stored key/value pair; APIResult holds a RealmList of these as its additional headers.
 */
package com.obtarex.masdedetv.model;

import io.realm.RealmObject;

public class APIAdditionalHeaders extends RealmObject {

    private String key;
    private String value;

    public APIAdditionalHeaders() {
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
