/*
 * Ad networks the config can name; AdManager acts only on UNITY.
 */
package com.obtarex.masdedetv.model.ads;

public enum AdProvider {
    ADMOB, UNITY, STARTAPP, APPNEXT, APPLOVIN
}
