package org.belrenex.learnwise.android.listeners;

import org.belrenex.learnwise.android.models.newmodels.AddParticipantNetworkModel;

/**
 * Participant callbacks: delete and select carry only the participant; add, update and remove also
 * carry the status id to set.
 */
public interface ParticipantActionListener {
    void onParticipantDeleted(AddParticipantNetworkModel.AddParticipant participant);

    void onParticipantSelected(AddParticipantNetworkModel.AddParticipant participant);

    void onParticipantAdded(int statusId, AddParticipantNetworkModel.AddParticipant participant);

    void onParticipantUpdated(int statusId, AddParticipantNetworkModel.AddParticipant participant);

    void onParticipantRemoved(int statusId, AddParticipantNetworkModel.AddParticipant participant);
}
