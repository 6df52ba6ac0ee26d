/*
 * Ad configuration that keeps provider and type as upper-case strings and converts them to enums
 * on read, with null passing through both ways. The reward value falls back to 3 when it is unset
 * or zero, and the expiry is kept as text.
 */
package com.obtarex.masdedetv.model.ads;

import java.util.Date;
import java.util.Locale;

public class AdNetwork {
    private boolean premium;
    private String adProvider;
    private String adType;
    private Integer reward;
    private String till;

    public AdNetwork() {
    }

    public AdProvider getAdProvider() {
        // Upper-casing with Locale.ROOT lets config text such as "unity" map to UNITY; an unknown
        // name throws IllegalArgumentException.
        return adProvider!= null ? AdProvider.valueOf(this.adProvider.toUpperCase(Locale.ROOT)) : null;
    }

    public AdType getAdType() {
        return adType!= null ? AdType.valueOf(this.adType.toUpperCase(Locale.ROOT)) : null;
    }

    public Integer getReward() {
        // The default is written back, so getReward never returns null or 0: a stored 0 becomes 3
        // here and on every later read.
        if (this.reward == null || this.reward == 0) {
            this.reward = 3;
        }
        return this.reward;
    }

    public Date getTill() {
        // Parses the text that setTill wrote from Date.toString.
        return new Date(this.till);
    }

    public boolean isPremium() {
        return premium;
    }

    public void setAdProvider(AdProvider adProvider) {
        this.adProvider = adProvider!= null ? adProvider.name().toUpperCase() : null;
    }

    public void setAdType(AdType adType) {
        this.adType = adType!= null ? adType.name().toUpperCase() : null;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setReward(Integer reward) {
        this.reward = reward;
    }

    public void setTill(Date till) {
        this.till = till.toString();
    }
}
