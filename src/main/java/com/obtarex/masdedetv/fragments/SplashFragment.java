/*
 * Drives app start-up: once the storage permission is granted it loads the ad-block data, asks the
 * server about an update, then loads the user and sends one-off settings before opening the main
 * or login screen. Control passes from onResume through the permission callback, the ad-block
 * observable and the update call into loadUser, which each non-update outcome reaches, and from
 * there into loadConfigFlags. An accepted update is downloaded by DownloadService, whose local
 * progress broadcasts move the progress bar and, at 100, start the APK install. The update fields
 * and the two AsyncTask fields are shared between these callbacks and keep work from being
 * repeated.
 */
package com.obtarex.masdedetv.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.obtarex.masdedetv.FentaLin;
import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.activities.LoginActivity;
import com.obtarex.masdedetv.activities.MainActivity;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.helpers.AppUtils;
import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.model.DownloadApk;
import com.obtarex.masdedetv.model.User;
import com.obtarex.masdedetv.prefs.PreferenceStore;
import com.obtarex.masdedetv.provider.MegaDedeProvider;
import com.obtarex.masdedetv.provider.PermissionHelper;
import com.obtarex.masdedetv.services.DownloadService;

import adblock.AdBlocker;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import okhttp3.ResponseBody;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class SplashFragment extends Fragment implements PermissionHelper.PermissionCallback {

    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Filled from the update response in checkForUpdate and read later by the dialog listeners;
     * updateVersion stays 0 unless the response has 'update' set to true.
     */
    private String updateMessage = "";
    private String updatePath = "";
    private int updateVersion = 0;
    /**
     * onResume hands this helper the fragment as its callback, and onRequestPermissionsResult
     * forwards the system's answer to it.
     */
    private PermissionHelper permissionManager = new PermissionHelper();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remote config and the download receiver are set up once per instance here rather than in
        // onResume, so repeated resumes never register the receiver twice.
        setupRemoteConfig();
        registerDownloadReceiver();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration made in onCreate, so progress broadcasts stop reaching a
        // destroyed fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding the helper never learns the outcome, and neither onSuccess nor
        // onDenied would run.
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The views are looked up on every resume; getView() is non-null by now because
        // onCreateView has already returned.
        progressText = getView().findViewById(R.id.progressText);
        progressBar = getView().findViewById(R.id.progressBar);
        String[] permissionsList = new String[]{
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Runs on each resume with request code 123; the outcome comes back through this
        // fragment's PermissionCallback methods, onSuccess and onDenied.
        permissionManager.requestPermissions(getActivity(), permissionsList, 123, this);
    }

    @Override
    public void onSuccess() {
        // The ad-block loader runs on an IO thread and checkForUpdate runs on the main thread once
        // it completes, so the update dialog can be shown directly; since this may run after every
        // resume, checkForUpdate guards itself.
        AdBlocker.Loader
                .createObservable(getActivity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(this::checkForUpdate)
                .subscribe();
    }

    /**
     * Set before the request is enqueued, so a second completion that arrives while the first
     * request is in flight also returns early.
     */
    private boolean updateRequested = false;
    // Runs the update check only once per fragment instance.
    private void checkForUpdate() {
        if (updateRequested) {
            return;
        }
        updateRequested = true;
        MegaDedeProvider.getInstance(getActivity()).getUpdateConfigCall().enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A missing body, text that is not JSON, or an absent 'update' or 'path' key
                    // ends in the catch below, which goes on to loadUser without any dialog.
                    JSONObject root = new JSONObject(response.body().string());
                    Boolean isRequired = false;
                    Boolean updateAvailable = root.getBoolean("update");
                    // The path is read even when no update is offered and is stored below whenever
                    // it is non-empty.
                    updatePath = root.getString("path");
                    if (updateAvailable) {
                        updateVersion = root.getInt("version");
                        updateMessage = root.getString("mensaje");
                        // Both 'required' and 'regEx' are optional keys; without 'required' the
                        // update is offered as optional and can be declined.
                        if (root.has("required")) {
                            isRequired = root.getBoolean("required");
                        }
                        if (root.has("regEx")) {
                            PreferenceStore
                                    .getInstance(getActivity(), "ConfigApp")
                                    .put("updateRegEx", root.getString("regEx"));
                        }
                    }
                    if (updatePath != null && !updatePath.isEmpty()) {
                        PreferenceStore
                                .getInstance(getActivity(), "ConfigApp")
                                .put("updatePath", updatePath);
                    }
                    // Both branches show the dialog only if the remote version is newer and a
                    // message and path exist: remote 42 against an installed 40 shows it, while 40
                    // against 40 goes straight to loadUser.
                    if (isRequired) {
                        if (updateVersion > AppUtils.getVersionCode(getActivity()) && updateMessage != null && !updateMessage.isEmpty() && updatePath != null && !updatePath.isEmpty()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Se ha encontrado una nueva versión");
                            builder.setMessage(Html.fromHtml(updateMessage));
                            builder.setPositiveButton("ACTUALIZAR", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            String path = updatePath;
                                            if (path != null) {
                                                // The file name comes from the version, so 42 gives
                                                // FentaLin42.apk; installApk later looks for the
                                                // name carried in the progress broadcast inside
                                                // Downloads.
                                                String nameApk = String.format("FentaLin%s.apk", updateVersion);
                                                Intent intent = new Intent(getActivity(), DownloadService.class);
                                                intent.putExtra("path", path);
                                                intent.putExtra("nameApk", nameApk);
                                                getActivity().startService(intent);
                                                // Switching the bar to determinate mode lets the
                                                // receiver's setProgress calls show real
                                                // percentages.
                                                progressBar.setIndeterminate(false);
                                            }
                                            break;
                                    }
                                }
                            });
                            // A required update cannot be dismissed and has no cancel button, so
                            // start-up continues only through the download receiver or installApk
                            // reaching loadUser.
                            builder.setCancelable(false);
                            builder.create().show();
                        } else {
                            loadUser();
                        }
                    } else {
                        if (updateVersion > AppUtils.getVersionCode(getActivity()) && updateMessage != null && !updateMessage.isEmpty() && updatePath != null && !updatePath.isEmpty()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Se ha encontrado una nueva versión");
                            builder.setMessage(Html.fromHtml(updateMessage));

                            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            String path = updatePath;
                                            if (path != null) {
                                                String nameApk = String.format("FentaLin%s.apk", updateVersion);
                                                Intent intent = new Intent(getActivity(), DownloadService.class);
                                                intent.putExtra("path", path);
                                                intent.putExtra("nameApk", nameApk);
                                                getActivity().startService(intent);
                                                progressBar.setIndeterminate(false);
                                            }
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            loadUser();
                                            break;
                                    }
                                }
                            };
                            // Dismissing with back or an outside tap continues start-up the same
                            // way the CANCELAR button does.
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    loadUser();
                                }
                            });
                            builder.setPositiveButton("ACTUALIZAR", clickListener);
                            builder.setNegativeButton("CANCELAR", clickListener);
                            builder.setCancelable(true);
                            builder.create().show();
                        } else {
                            loadUser();
                        }
                    }
                } catch (JSONException | IOException | NullPointerException je) {
                    je.printStackTrace();
                    loadUser();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                // A network failure also skips the update check and continues start-up.
                loadUser();
            }
        });
    }

    private void setupRemoteConfig() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Developer mode is off, so the library applies its normal fetch caching rather than
        // fetching on every call.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
        config.setConfigSettings(configSettings);
        config.setDefaults(R.xml.remote_config_defaults);
        // Fetched values become active only after a successful fetch; until then the XML defaults
        // apply.
        Task<Void> t = config.fetch();
        final FirebaseRemoteConfig finalConfig = config;
        // The listener is scoped to the activity, so it is dropped if the activity stops before
        // the fetch completes.
        t.addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()){
                    finalConfig.activateFetched();
                }
            }
        });
    }

    private void registerDownloadReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(downloadReceiver, new IntentFilter("DOWNLOAD_PROGRESS"));
    }

    /**
     * Created with the fragment instance, so it already exists when onCreate registers it.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // DownloadService reports progress as a percentage in the DownloadApk extra; only this
            // action is handled.
            if (intent.getAction().equals("DOWNLOAD_PROGRESS")) {
                DownloadApk download = intent.getParcelableExtra("download");
                // A failed download (progress -1) goes on with the user, as a failed install does
                if (download.getProgress() < 0) {
                    loadUser();
                    return;
                }
                // For progress 45 with 9 of 20 MB done, the bar shows 45 and the text reads
                // "Descargando FentaLin42.apk (9/20) MB".
                progressBar.setProgress(download.getProgress());
                if (download.getProgress() == 100) {
                    progressText.setText("Actualización descargada");
                    // At 100 the file is complete and the install screen is opened instead of a
                    // progress text.
                    installApk(download.getNameApk());
                } else {
                    progressText.setText(String.format("Descargando %s (%d/%d) MB",
                                    download.getNameApk(),
                                    download.getCurrentFileSize(),
                                    download.getTotalFileSize()));
                }
            }
        }
    };

    /**
     * Kept so that loadUser starts a new task only when none exists or the last one has finished.
     */
    private AsyncTask userTask;

    public void onUserLoaded(User user) {
        // Only a null user or one named 'exampleuser' in any letter case sets the ready flag; any
        // other user leaves FentaLin.isReady unchanged.
        if (user == null || user.getName().equalsIgnoreCase("exampleuser")) {
            FentaLin.isReady = true;
        }
    }

    @Override
    public void onDenied() {
        // Denial shows an error dialog whose button opens the app's system settings; start-up does
        // not continue here, and the permission is asked again when onResume runs on return.
        AppUtils.showErrorDialog(getActivity(), "Es necesario que se actualice la aplicación", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionManager.openAppSettings();
            }
        });
    }

    private void loadUser() {
        // Several paths can call loadUser while a task is still running; those calls are ignored
        // until it finishes.
        if (userTask == null || userTask.getStatus() == AsyncTask.Status.FINISHED) {
            userTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    final Object[] result = {null};
                    MegaDedeProvider provider = MegaDedeProvider.getInstance(getActivity());
                    // A Realm instance is bound to the thread that opened it, so it is opened,
                    // used and closed within this background method.
                    Realm realm = Realm.getDefaultInstance();
                    provider.setRealm(realm);
                    // The result is read right after getInfoUser returns, so it is null unless
                    // onSuccess ran before then; onError leaves it null, which leads to the login
                    // screen.
                    provider.getInfoUser(new ResultListener<User>() {
                        @Override
                        public void onSuccess(User user) {
                            result[0] = user;
                        }

                        @Override
                        public void onError(CustomException error) {

                        }
                    });
                    // Runs on the same worker thread while the Realm is still open, before it is
                    // closed below.
                    provider.loadHostFilters();
                    if (realm != null && !realm.isClosed()) {
                        realm.close();
                    }
                    return result[0];
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    // The task may finish after the fragment has left its activity, when
                    // getActivity() would no longer be usable.
                    if (isAdded()) {
                        if (o != null) {
                            onUserLoaded((User) o);
                            loadConfigFlags();
                        } else {
                            // Without a user the login screen replaces the splash, and finishing
                            // the activity keeps back navigation from returning to it.
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }
                }
            };
            userTask.execute();
        }
    }

    private AsyncTask configTask;

    private void loadConfigFlags() {
        // Same guard as loadUser: at most one flag task runs at a time.
        if (configTask == null || configTask.getStatus() == AsyncTask.Status.FINISHED) {
            configTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    PreferenceStore store = PreferenceStore.getInstance(getActivity(), "ConfigApp");
                    // Both flags default to false, so the first run posts the language and the
                    // settings once each.
                    boolean spanishSet = store.getOrDefault("spanish", false);
                    boolean streamcloudSet = store.getOrDefault("streamcloud", false);
                    if (!spanishSet) {
                        MegaDedeProvider.getInstance(getActivity()).postLanguage(new ResultListener<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                if (result) {
                                    // The flag is stored only on a true result, so a failed or
                                    // false post is sent again on a later start-up.
                                    store.put("spanish", true);
                                }
                            }

                            @Override
                            public void onError(CustomException error) {

                            }
                        });
                    }
                    if (!streamcloudSet) {
                        MegaDedeProvider.getInstance(getActivity()).postSettings(new ResultListener<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                if (result) {
                                    store.put("streamcloud", true);
                                }
                            }

                            @Override
                            public void onError(CustomException error) {

                            }
                        });
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    // The user may have left the splash while the flags were sent.
                    if (!isAdded()) {
                        return;
                    }
                    // The main screen opens whatever the posts returned; unlike the login branch,
                    // the splash activity is not finished here.
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                }
            };
            configTask.execute();
        }
    }

    private void installApk(String nameApk) {
        // Expects the APK in the public Downloads directory under the name taken from the progress
        // broadcast.
        File pathApk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), nameApk);
        try {
            Intent install;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkURI = FileProvider.getUriForFile(getActivity(), "com.obtarex.masdedetv.provider", pathApk);
                install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                install.setData(apkURI);
                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                Uri apkURI = Uri.fromFile(pathApk);
                install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(apkURI, "application/vnd.android.package-archive");
                // NEW_TASK lets the installer open as its own task, using a file URI and the APK
                // MIME type on older versions.
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            getActivity().startActivity(install);
            // The splash activity is closed once the installer has been launched.
            getActivity().finish();
        } catch (Exception e) {
            // If the installer cannot be launched, the file is marked for deletion when the VM
            // exits and start-up continues as if there were no update.
            pathApk.deleteOnExit();
            loadUser();
        }
    }
}
