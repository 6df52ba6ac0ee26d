package com.obtarex.masdedetv;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

// Brings older Realm schemas up to the current version
public class SchemaMigration implements RealmMigration {
    /**
     * Each step tests the current oldVersion and increments it when done, so a later check in this
     * method sees the upgraded version.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
         //DynamicRealm exposes an editable schema
        RealmSchema schema = realm.getSchema();

        // From version 2: add the vidoza and streamixcloud fields to Filtro
        if (oldVersion == 2) {
            // The new Boolean columns are marked required, so they cannot hold null on existing
            // Filtro rows.
            schema.get("Filtro")
                    .addField("vidoza", Boolean.class)
                    .addField("streamixcloud", Boolean.class)
                    .setRequired("vidoza", true)
                    .setRequired("streamixcloud", true);

            oldVersion++;
        }

        // From version 3: add the urlOriginal field to Video
        if (oldVersion == 3) {
            schema.get("Video")
                    .addField("urlOriginal", String.class);

            oldVersion++;
        }

        // APIAdditionalHeaders is created first because LinkVideo's list field needs its schema.
        // LinkVideo must exist before Video can reference it. Removing urlVideo discards its
        // stored values.
        if (oldVersion == 4) {
            //Crear modelo LinkVideo
            schema.create("APIAdditionalHeaders")
                    .addField("key", String.class)
                    .addField("value", String.class);
            schema.create("LinkVideo")
                    .addField("src", String.class)
                    .addField("urlOriginal", String.class)
                    .addField("type", String.class)
                    .addRealmListField("additionalHeaders", schema.get("APIAdditionalHeaders"));
            //Actualización de modelo Listas
            schema.create("Listas")
                    .addRealmListField("listasTop", schema.get("Lista"))
                    .addRealmListField("listasSiguiendo", schema.get("Lista"))
                    .addRealmListField("tusListas", schema.get("Lista"));
            //Actualización de modelo Video
            schema.get("Video")
                    .removeField("urlVideo")
                    .addRealmObjectField("linkVideo", schema.get("LinkVideo"));
            //Actualización de modelo Enlace
            schema.get("Enlace")
                    .addField("urlReal",String.class);
        }



    }
}
