/*
 * Receives the ad configuration request result and installs it on the task's AdManager. A null
 * result and an error both install a UNITY/REWARDED default. Every path records the task's start
 * time as lastFetchTime and then calls initProvider, so the provider is set up after each fetch.
 */
package com.obtarex.masdedetv.provider;

import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.model.ads.AdNetwork;
import com.obtarex.masdedetv.model.ads.AdProvider;
import com.obtarex.masdedetv.model.ads.AdType;

class ConfigFetchCallback implements ResultListener {
    final ConfigFetchTask task;

    ConfigFetchCallback(ConfigFetchTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Object result) {
        if (result != null) {
            // The result must be an AdNetwork, or the cast throws ClassCastException.
            task.adManager.adNetwork = (AdNetwork) result;
            // Uses the time the fetch began, so the hourly refresh in fetchAdConfig is measured
            // from then.
            task.adManager.lastFetchTime = task.date.getTime();
            task.adManager.initProvider();
        } else {
            task.adManager.adNetwork = new AdNetwork();
            task.adManager.adNetwork.setAdProvider(AdProvider.UNITY);
            task.adManager.adNetwork.setAdType(AdType.REWARDED);
            task.adManager.lastFetchTime = task.date.getTime();
            task.adManager.initProvider();
        }
    }

    @Override
    public void onError(CustomException error) {
        task.adManager.adNetwork = new AdNetwork();
        task.adManager.adNetwork.setAdProvider(AdProvider.UNITY);
        task.adManager.adNetwork.setAdType(AdType.REWARDED);
        task.adManager.lastFetchTime = task.date.getTime();
        task.adManager.initProvider();
    }
}
