/*
 * Callbacks reporting a view, edit or remove action on one BatchListModel.Batch.
 */
package org.belrenex.learnwise.android.listeners;

import org.belrenex.learnwise.android.models.BatchListModel;

public interface BatchActionListener {

    void onBatchView(BatchListModel.Batch batch);

    void onBatchEdit(BatchListModel.Batch batch);

    void onBatchRemove(BatchListModel.Batch batch);

}
