/*
 * AsyncTask that asks the provider for the ad configuration. The provider is obtained on the UI
 * thread in onPreExecute, and the background step hands it a ConfigFetchCallback bound to this
 * task. The reference is dropped in onPostExecute.
 */
package com.obtarex.masdedetv.provider;

import android.os.AsyncTask;

import java.util.Date;

class ConfigFetchTask extends AsyncTask {
    final AdManager adManager;
    /**
     * Time the fetch was requested; the callback stores it as lastFetchTime.
     */
    final Date date;
    MegaDedeProvider linkResolver;

    ConfigFetchTask(AdManager adManager, Date date) {
        this.adManager = adManager;
        this.date = date;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        linkResolver = null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        linkResolver = MegaDedeProvider.getInstance(adManager.activity);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        linkResolver.getAdProvider(new ConfigFetchCallback(this));
        return null;
    }
}
