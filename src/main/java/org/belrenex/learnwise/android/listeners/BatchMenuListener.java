package org.belrenex.learnwise.android.listeners;

import org.belrenex.learnwise.android.models.BatchListModel;

/**
 * One callback per batch menu action, each receiving the batch it applies to.
 */
public interface BatchMenuListener {
    void onBatchOpen(BatchListModel.Batch batch);

    void onBatchEditMenu(BatchListModel.Batch batch);

    void onBatchDeleteMenu(BatchListModel.Batch batch);

    void onBatchShare(BatchListModel.Batch batch);

    void onBatchArchive(BatchListModel.Batch batch);
}
