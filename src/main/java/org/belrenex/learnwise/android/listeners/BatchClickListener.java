/*
 * Callback reporting which batch was chosen, along with its position.
 */
package org.belrenex.learnwise.android.listeners;

import org.belrenex.learnwise.android.models.newmodels.BatchesDataModel;

public interface BatchClickListener {
    void onBatchChosen(BatchesDataModel.Batches batch, int pos);
}
