/*
 * Realm-persisted filter option whose primary key is a composite of typeConfig and id, so the same
 * id can appear under different config types without a key clash.
 */
package com.obtarex.masdedetv.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ConfigFiltro extends RealmObject {
    @PrimaryKey
    private String primaryKey;
    private String id;
    private String name;
    private String typeConfig;
    private Integer type;

    public ConfigFiltro() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public Integer getType() {
        return type;
    }

    public String getTypeConfig() {
        return typeConfig;
    }

    public void setId(String id) {
        this.id = id;
        this.setPrimaryKey();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrimaryKey() {
        // Called again by setId and setTypeConfig, so the key ends up reflecting both whatever
        // order they are called in. With typeConfig a and id 7 it becomes a-7, while a field not
        // yet set formats as null, giving null-7.
        this.primaryKey = String.format("%s-%s", this.typeConfig, this.id);
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setTypeConfig(String typeConfig) {
        this.typeConfig = typeConfig;
        this.setPrimaryKey();
    }
}
