/*
 * Stand-in for Firebase Remote Config: answers from the app's own defaults, so the app runs on
 * the JVM.
 */
package com.google.firebase.remoteconfig;

/**
 * Settings for {@link FirebaseRemoteConfig}. They are kept but change nothing: every fetch
 * completes at once with the defaults.
 */
public class FirebaseRemoteConfigSettings {

    final boolean developerModeEnabled;

    private FirebaseRemoteConfigSettings(Builder builder) {
        developerModeEnabled = builder.developerModeEnabled;
    }

    public static class Builder {
        private boolean developerModeEnabled;

        public Builder() {
        }

        public Builder setDeveloperModeEnabled(boolean enabled) {
            developerModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
