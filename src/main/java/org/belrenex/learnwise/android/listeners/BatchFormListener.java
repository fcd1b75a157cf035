/*
 * Callbacks for a submitted certification, rating and comment on a batch, or a selected batch id.
 */
package org.belrenex.learnwise.android.listeners;

import org.belrenex.learnwise.android.models.newmodels.BatchesDataModel;

public interface BatchFormListener {
    void onBatchFormSubmitted(String certification, String rating, String comment,
                              BatchesDataModel.Batches batch);

    void onBatchIdSelected(String batchId);
}
