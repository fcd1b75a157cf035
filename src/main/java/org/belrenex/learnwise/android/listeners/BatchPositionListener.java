/*
 * Callback reporting a selected position together with a batch.
 */
package org.belrenex.learnwise.android.listeners;

import org.belrenex.learnwise.android.models.newmodels.BatchesDataModel;

public interface BatchPositionListener {
    void onBatchSelected(int position, BatchesDataModel.Batches batch);
}
