/*
 * Stand-in for DBFlow's com.raizlabs.android.dbflow.structure.BaseModel: a model that saves and deletes
 * itself through its table's ModelAdapter. It has no fields and no getters, so it adds nothing to a
 * model's JSON or parcel.
 */
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel {

    /**
     * Inserts this model, or updates the row that matches its primary condition.
     */
    public boolean save() {
        return adapter().save(this);
    }

    /**
     * Removes the row that matches this model's primary condition; false when there was none.
     */
    public boolean delete() {
        return adapter().delete(this);
    }

    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> adapter() {
        return (ModelAdapter<BaseModel>) (ModelAdapter<?>) FlowManager.getModelAdapter(getClass());
    }
}
