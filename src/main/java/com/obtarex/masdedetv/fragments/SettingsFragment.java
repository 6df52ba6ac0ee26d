/*
 * Builds the settings screen from R.xml.settings and wires three preferences. A checkbox rejects
 * the framework's change and flips itself by hand. An about entry shows the version and a contact
 * dialog. A session entry blanks the stored user and password, clears cookies and opens
 * LoginActivity. The static preferenceListener is registered with the default shared preferences
 * in onCreate and onResume and unregistered in onPause.
 */
package com.obtarex.masdedetv.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Html;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.activities.LoginActivity;
import com.obtarex.masdedetv.helpers.AppUtils;
import com.obtarex.masdedetv.prefs.PreferenceStore;

public class SettingsFragment extends PreferenceFragment {

    private static SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(preferenceListener);
        final CheckBoxPreference streamcloudPref = (CheckBoxPreference) findPreference("hide_streamcloud");
        streamcloudPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning false rejects the framework's update, so the box changes only through
                // this manual flip.
                streamcloudPref.setChecked(!streamcloudPref.isChecked());
                return false;
            }
        });
        Preference version = findPreference("acerca_de");
        // The summary shows the version name obtained from AppUtils.
        version.setSummary(AppUtils.getVersionName(getActivity()));
        version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Html.fromHtml(...).toString() drops the tags, so the dialog receives plain text.
                AppUtils.showMessageDialog(getActivity(), Html.fromHtml("<p>Desarrollador: <b>Example Studio</b><br/>Email: <b>dev@mail.example</b></p>").toString());
                return false;
            }
        });
        Preference logoff = findPreference("clean_session");
        logoff.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PreferenceStore store = PreferenceStore.getInstance(getActivity(), "ConfigApp");
                // Credentials are overwritten with empty strings in the "ConfigApp" store rather
                // than removed.
                store.put("user", "");
                store.put("pass", "");
                // Cookies are cleared before LoginActivity opens, so login starts without the
                // previous session.
                AppUtils.clearCookies(getActivity());
                Intent login = new Intent(getActivity(), LoginActivity.class);
                startActivity(login);
                // Returning false leaves the click unconsumed, so default handling still runs
                // after the login screen starts.
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so changes made while paused
        // are not delivered.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(preferenceListener);
    }
}
