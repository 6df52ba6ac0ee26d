/*
 * Submits the username, password and captcha on a background thread and, on success, asks for a
 * per-user token. The two results arrive through LoginSuccessCallback and TokenCallback. On the
 * main thread, a success saves the credentials and the token, then continues with the fragment's
 * loadUser. An error instead shows its message, clears the captcha and loads a new captcha.
 */
package com.obtarex.masdedetv.fragments;

import android.os.AsyncTask;

import com.obtarex.masdedetv.helpers.AppUtils;
import com.obtarex.masdedetv.prefs.PreferenceStore;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.model.Login;
import com.obtarex.masdedetv.provider.MegaDedeProvider;

import java.util.HashSet;
import java.util.Set;

class LoginTask extends AsyncTask {
    /**
     * Task to login to the application.
     * This task is executed in the background and calls the server to verify the login credentials.
     * If successful, it stores the credentials and loads the user profile.
     */

    private final LoginFragment loginFragment;
    private final String username;
    private final String password;
    /**
     * Both fields are written by the callback classes during doInBackground and read in
     * onPostExecute. Only a submitLogin error sets error; a failure to get the token does not.
     */
    String        token   = null;
    CustomException error   = null;
    LoginTask(LoginFragment loginFragment, String username,String password) {
        this.loginFragment = loginFragment;
        this.username=username;
        this.password = password;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.loginFragment.showProgress(true);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The call must pass exactly username, password and captcha, in that order.
        if (params.length != 3)
            return null;
        if (loginFragment.login == null) {
            loginFragment.login = new Login();
        }
        // The credentials are trimmed before they are sent, but onPostExecute saves the untrimmed
        // values given to the constructor.
        loginFragment.login.setUsername(String.valueOf(params[0]).trim());
        loginFragment.login.setPassword(String.valueOf(params[1]).trim());
        loginFragment.login.setCaptcha(String.valueOf(params[2]).trim());
        final boolean[] loginSuccess = {false};
        MegaDedeProvider megaDedeProvider = MegaDedeProvider.getInstance(loginFragment.getActivity());
        megaDedeProvider.submitLogin(loginFragment.login, new LoginSuccessCallback(this,loginSuccess));
        // The token is requested only after a successful submitLogin, under the same untrimmed
        // username.
        if ( loginSuccess[0]) {
            MegaDedeProvider.getInstance(loginFragment.getActivity()).getPublicityToken(username, new TokenCallback(this));
        }

        return loginSuccess[0];
    }

    @Override
    protected void onPostExecute(Object success) {
        super.onPostExecute(success);
        // An error takes priority over the success flag. A false result with no error just brings
        // the form back without a message.
        if( error ==null) {
            if ((Boolean) success) {
                PreferenceStore preferenceStore = PreferenceStore.getInstance(loginFragment.getActivity(), "ConfigApp");
                preferenceStore.put("user", this.username);
                preferenceStore.put("pass", this.password);
                Set<String> strings = new HashSet<>();
                String s ="=> "+this.token;
                // The token is saved under "token-ads", as a one-element set, only when
                // AppUtils.decryptRsa returns a non-null, non-empty string for it.
                if (!strings.contains(this.token)) {
                    String decryptedToken = AppUtils.decryptRsa(this.token);
                    if (decryptedToken != null) {
                        if (!decryptedToken.isEmpty()) {
                            strings.add(this.token);
                            preferenceStore.put("token-ads", strings);
                        }
                    }

                }
                // The progress stays visible here because loadUser hides it when the profile load
                // ends.
                loginFragment.loadUser();

            } else {
                loginFragment.showProgress(false);
            }
        }else{
            loginFragment.showProgress(false);
            AppUtils.showErrorMessage(
                    loginFragment.getActivity(),error.getMessage());
            // The captcha field is cleared and a new image requested, because a failed attempt
            // needs a new captcha.
            loginFragment.captchaField.setText("");
            loginFragment.loadCaptcha();
        }

    }
}
