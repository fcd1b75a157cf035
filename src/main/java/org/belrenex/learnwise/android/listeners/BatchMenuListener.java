/*
 * Callbacks for batch menu actions: withdraw, leave, open chat, view participants and view course
 * plan, each receiving the batch.
 */
package org.belrenex.learnwise.android.listeners;

import org.belrenex.learnwise.android.models.BatchListModel;

public interface BatchMenuListener {
    void onWithdrawBatch(BatchListModel.Batch batch);

    void onLeaveBatch(BatchListModel.Batch batch);

    void onOpenChat(BatchListModel.Batch batch);

    void onViewParticipants(BatchListModel.Batch batch);

    void onViewCoursePlan(BatchListModel.Batch batch);
}
