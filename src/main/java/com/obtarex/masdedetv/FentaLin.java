/*
 * Sets up the application process at start: crash reporting, a Firebase instance token lookup, and
 * the default Realm configuration that later Realm.getDefaultInstance() calls open.
 */
package com.obtarex.masdedetv;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

public class FentaLin extends androidx.multidex.MultiDexApplication {
    public static boolean isReady = false;
    public static String token = "";

    @Override public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
        String token = FirebaseInstanceId.getInstance().getToken();

        Realm.init(this);


        // When a stored file is at an older schema version, opening it runs SchemaMigration to
        // bring it up to version 5.
        RealmMigration migration = new SchemaMigration();
        // specify a custom schema name
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("myrealm.realm")
                .schemaVersion(5) // Must be bumped when the schema changes
                .migration(migration)
                .build();
        Realm.setDefaultConfiguration(config);

    }
}
