/*
 * Main screen that shows activity_main and initialises the ad manager singleton. When launched by
 * a VIEW intent, it registers the URI's token query parameter in the ConfigApp preference store,
 * but only if the token is new and decrypting it gives a non-empty device string. It then copies
 * the user and password from the default shared preferences into the store once, guarded by the
 * updated flag. Each resume installs a main-looper handler in the static messageHandler field, and
 * that handler shows any CustomException carried by a message as an error message. Search requests
 * open SearchActivity.
 */
package com.obtarex.masdedetv.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.helpers.AppUtils;
import com.obtarex.masdedetv.prefs.PreferenceStore;
import com.obtarex.masdedetv.provider.AdManager;

import java.util.HashSet;
import java.util.Set;

public class MainActivity extends Activity {

    /**
     * Static and public, and reassigned on every onResume with a handler bound to the newest
     * instance; a reference taken before that keeps pointing at the older handler.
     */
    static public Handler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        AdManager.getInstance(this);

        Intent intent = getIntent();
        PreferenceStore preferenceStore = PreferenceStore.getInstance(this.getApplication(), "ConfigApp");

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            String queryParameter = data.getQueryParameter("token");

            //controlamos el registro del token
            Set<String> tokens = (Set<String>) preferenceStore.get("token-ads");
            // A missing entry starts as an empty set, so the first token ever received is never
            // reported as a duplicate.
            if (tokens == null) { // Existe el token-ads?
                tokens = new HashSet<>();
            }
            if (tokens.contains(queryParameter)) { // ya existe el token
                AppUtils.showErrorMessage(this, this.getString(R.string.error_token_register));
            } else { //registro el token
                // An already stored token is rejected before decryption; otherwise only a
                // non-null, non-empty decrypted string lets the token be stored.
                String device = AppUtils.decryptRsa(queryParameter);
                if (device == null || device.isEmpty() ) { // token no válido
                    AppUtils.showMessageDialog(this, this.getString(R.string.error_token_invalid));
                } else {
                    tokens.add(queryParameter);
                    // Writing the set back after adding makes the same token count as already
                    // registered on later launches.
                    preferenceStore.put("token-ads", tokens);
                    AppUtils.showMessageDialog(this,String.format(this.getString(R.string.token_register), device ));
                }
            }
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String usuario = prefs.getString("usuario", "");
        String password = prefs.getString("password", "");
        // la 1 sola vez copio el user,pass de shared... a la config
        if (preferenceStore != null && !preferenceStore.getOrDefault("updated", false) && !usuario.isEmpty() && !password.isEmpty()) {
            // Runs only while updated is false and both values are non-empty; setting updated
            // afterwards stops later launches from copying them again.
            preferenceStore.put("user", usuario);
            preferenceStore.put("pass", password);
            preferenceStore.put("updated", true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        messageHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message message) {

                Object respObj = message.obj;

                if (respObj instanceof CustomException) {
                    try {
                        AppUtils.showErrorMessage(MainActivity.this, ((CustomException) respObj).getMessage());
                    } catch (Exception e) {
                    }
                }
            }
        };
    }

    /**
     * This hook is called when the user signals the desire to start a search.
     * It opens the {@link SearchActivity}.
     *
     * @see android.app.Activity#onSearchRequested()
     */
    @Override
    public boolean onSearchRequested() {

        startActivity(new Intent(this, SearchActivity.class));
        return true;
    }

}
