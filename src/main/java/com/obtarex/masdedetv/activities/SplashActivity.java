/*
 * Shows the splash layout and, when started by a VIEW intent, registers the URI's token query
 * parameter in the ConfigApp preference store. A token already in the stored token-ads set gives
 * an error message. Otherwise the token is decrypted: a non-empty result is added to the set,
 * saved, and shown in a confirmation dialog, while an empty result gives an invalid-token dialog.
 */
package com.obtarex.masdedetv.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.helpers.AppUtils;
import com.obtarex.masdedetv.prefs.PreferenceStore;

import java.util.HashSet;
import java.util.Set;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Intent intent = getIntent();
        PreferenceStore preferenceStore = PreferenceStore.getInstance(this.getApplication(), "ConfigApp");

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            String queryParameter = data.getQueryParameter("token");

            //controlamos el registro del token
            Set<String> tokens = (Set<String>) preferenceStore.get("token-ads");
            // An absent set becomes an empty one, so a first token is never treated as already
            // registered.
            if (tokens == null) { // Existe el token-ads?
                tokens = new HashSet<>();
            }
            if (tokens.contains(queryParameter)) { // ya existe el token
                AppUtils.showErrorMessage(this, this.getString(R.string.error_token_register));
            } else { //registro el token
                String device = AppUtils.decryptRsa(queryParameter);
                if (device.isEmpty() ) { // token no válido
                    AppUtils.showMessageDialog(this, this.getString(R.string.error_token_invalid));
                } else {
                    tokens.add(queryParameter);
                    // Saving the enlarged set makes the same token be rejected as already
                    // registered on the next launch.
                    preferenceStore.put("token-ads", tokens);
                    AppUtils.showMessageDialog(this,String.format(this.getString(R.string.token_register), device ));
                }
            }
        }

    }

}
