/*
 * Shows a login form with a captcha for a TV app and moves to MainActivity once a user profile is
 * loaded. Each resume rebinds the views and starts loadCaptcha, which asks MegaDedeProvider
 * whether a session exists. If it does, loadUser runs straight away; if not, the captcha image is
 * shown for the user to type. The login button checks the three fields and hands them to
 * LoginTask, which calls back into loadUser, showProgress and loadCaptcha. At most one instance of
 * each of the three background tasks runs at a time, and onStop cancels them all.
 */
package com.obtarex.masdedetv.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtarex.masdedetv.FentaLin;
import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.activities.MainActivity;
import com.obtarex.masdedetv.helpers.AppUtils;
import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.prefs.PreferenceStore;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.model.Login;
import com.obtarex.masdedetv.model.User;
import com.obtarex.masdedetv.provider.MegaDedeProvider;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

import io.realm.Realm;

/**
 * The fields with no access modifier are read and written by LoginTask, which lives in the same
 * package.
 */
public class LoginFragment extends Fragment {

    EditText captchaField;
    /**
     * Holds the Login returned by the last captcha check. LoginTask fills in the credentials on
     * this same object, or creates one if no check has produced it yet.
     */
    Login login;
    private EditText usernameField;
    private EditText passwordField;
    private Button loginButton;
    private ImageView captchaImage;
    /**
     * Each task reference is kept so that a new run starts only when the previous one is null or
     * FINISHED, and so that onStop can cancel it.
     */
    private AsyncTask<Void, Void, Object> captchaTask;
    private AsyncTask loginTask;
    private AsyncTask userLoadTask;

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // The background is set here because the view does not exist until onCreateView has
        // returned.
        v.setBackground(getResources().getDrawable(R.drawable.background));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The views are looked up again on every resume, so these fields always point at the
        // current view hierarchy.
        usernameField = (EditText) getView().findViewById(R.id.username);
        passwordField = (EditText) getView().findViewById(R.id.password);
        loginButton = (Button) getView().findViewById(R.id.login);
        captchaField = (EditText) getView().findViewById(R.id.login_captcha);
        captchaImage = (ImageView) getView().findViewById(R.id.img_captcha);

        loadCaptcha();

        // The saved credentials come from the same "ConfigApp" store that LoginTask writes to
        // after a successful login. A missing user becomes "", so the equalsIgnoreCase calls below
        // cannot throw.
        String username = (String) PreferenceStore.getInstance(getActivity(), "ConfigApp").get("user");
        String pass = (String) PreferenceStore.getInstance(getActivity(), "ConfigApp").get("pass");
        if (username == null) {
            username = "";
        }
        // If the stored user is "sampleuser" in any letter case, both fields are left empty. For
        // example, "SampleUser" with any password shows two blank fields.
        usernameField.setText(username.equalsIgnoreCase("sampleuser") ? "" : username);
        passwordField.setText(username.equalsIgnoreCase("sampleuser") ? "" : pass);

        setupListeners();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping cancels any login, user-load or captcha task still running, so their results
        // never reach a fragment that is no longer visible.
        com.obtarex.masdedetv.helpers.AppUtils.cancelTasks(loginTask, userLoadTask, captchaTask);
    }

    final void loadCaptcha() {
        // This guard lets repeated resumes or failed logins request a new captcha only once the
        // previous request has finished.
        if (captchaTask == null || captchaTask.getStatus() == AsyncTask.Status.FINISHED) {
            OkHttpClient client = MegaDedeProvider.getInstance(getActivity()).getClient();
            // The downloader wraps the provider's own OkHttpClient, so the captcha image is
            // fetched with the same client as the login check.
            final OkHttp3Downloader downloader = new OkHttp3Downloader(client);
            captchaTask = new AsyncTask() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgress(true);
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    // The one-element array lets the anonymous listener hand back its result.
                    // Because it is read as soon as checkLogin returns, only a listener call made
                    // before that return is seen.
                    final Object[] result = {null};
                    MegaDedeProvider.getInstance(getActivity()).checkLogin(new ResultListener<Login>() {
                        @Override
                        public void onSuccess(Login _login) {
                            result[0] = _login;
                        }

                        @Override
                        public void onError(CustomException e) {
                            com.obtarex.masdedetv.helpers.AppUtils.postErrorToMain(e);
                        }
                    });

                    // This is null when the check failed or called onError, and onPostExecute then
                    // just hides the progress.
                    return result[0];
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    if (null != o) {
                        login = (Login) o;
                        if (login != null) {
                            // An existing session skips the form and loads the profile directly.
                            // The progress stays hidden only until loadUser finishes.
                            if (login.isLogged()) {
                                loadUser();
                            } else {
                                if (getActivity() != null) {
                                    // A new Picasso instance is built for each load so that the
                                    // image request uses the downloader built above. The activity
                                    // check avoids building it after the fragment has been
                                    // detached.
                                    Picasso p = new Picasso.Builder(getActivity()).downloader(downloader).build();
                                    p.load(login.getCaptcha()).into(captchaImage);
                                }
                            }
                        } else {
                            AppUtils.showErrorMessage(getActivity(), "No se ha podido conectar con la web.");
                        }
                    }
                    showProgress(false);
                }
            }.execute();
        }
    }

    private void setupListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View focusView;
                focusView = getView().findFocus();
                if (focusView != null) {
                    //Hide the keyboard
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }

                String username = usernameField.getText().toString();
                String password = passwordField.getText().toString();
                String captcha = captchaField.getText().toString();

                // The checks run in a fixed order (captcha, then username, then password), and
                // only the first empty field is reported.
                if (captcha.isEmpty()) {
                    com.obtarex.masdedetv.helpers.AppUtils.showErrorMessage(getActivity(), "Introduce el n\u00famero de la imagen");
                } else if (username.isEmpty()) {
                    com.obtarex.masdedetv.helpers.AppUtils.showErrorMessage(getActivity(), "Debes indicar un nombre de usuario o email.");
                } else if (password.isEmpty()) {
                    com.obtarex.masdedetv.helpers.AppUtils.showErrorMessage(getActivity(), "Debes introducir tu contrase\u00f1a.");
                } else {
                    // The shared FentaLin flag is cleared before each validated login attempt,
                    // ahead of starting the task.
                    FentaLin.isReady = false;
                    login(username, password, captcha);
                }
            }
        });

        captchaField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Pressing the keyboard's Send action on the captcha field is treated as a click
                // on the login button, so it goes through the same checks.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    loginButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void login(String username, String password, String captcha) {
        if (loginTask == null || loginTask.getStatus() == AsyncTask.Status.FINISHED) {
            // The task gets the raw username and password for saving later. The execute parameters
            // carry the same values plus the captcha, and those are trimmed before they are sent.
            loginTask = new LoginTask(this, username, password);
            loginTask.execute(username, password, captcha);
        }
    }

    final void loadUser() {
        if (userLoadTask == null || userLoadTask.getStatus() == AsyncTask.Status.FINISHED) {
            userLoadTask = new AsyncTask() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    final Object[] result = {null};
                    MegaDedeProvider provider = MegaDedeProvider.getInstance(getActivity());
                    // The Realm instance is opened on the worker thread and lent to the provider.
                    // It is closed before returning, so the provider must finish using it inside
                    // getInfoUser and loadHostFilters.
                    Realm realm = Realm.getDefaultInstance();
                    provider.setRealm(realm);
                    provider.getInfoUser(new ResultListener<User>() {
                        @Override
                        public void onSuccess(User user) {
                            result[0] = user;
                        }

                        @Override
                        public void onError(CustomException e) {
                            com.obtarex.masdedetv.helpers.AppUtils.postErrorToMain(e);
                        }
                    });
                    // The host filters are loaded after the user info, whether or not getInfoUser
                    // succeeded.
                    provider.loadHostFilters();

                    if (realm != null && !realm.isClosed()) {
                        realm.close();
                    }

                    return result[0];
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    // MainActivity starts only when a User came back. Otherwise the form
                    // reappears, and any error has already been posted by postErrorToMain.
                    if (null != o) {
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                    }
                    showProgress(false);
                }
            };
            userLoadTask.execute();
        }
    }

    final void showProgress(boolean show) {
        // The form becomes INVISIBLE, so it keeps its layout space while the spinner shows. The
        // spinner becomes GONE when hidden. Both calls need a live view from getView().
        getView().findViewById(R.id.form).setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        getView().findViewById(R.id.progressBar2).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
