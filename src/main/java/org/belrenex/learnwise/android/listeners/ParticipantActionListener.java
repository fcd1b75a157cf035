package org.belrenex.learnwise.android.listeners;

import org.belrenex.learnwise.android.models.newmodels.AddParticipantNetworkModel;

/**
 * Participant callbacks: delete and select carry only the participant, add also carries a type,
 * and update and remove a position.
 */
public interface ParticipantActionListener {
    void onParticipantDeleted(AddParticipantNetworkModel.AddParticipant participant);

    void onParticipantSelected(AddParticipantNetworkModel.AddParticipant participant);

    void onParticipantAdded(int participantType, AddParticipantNetworkModel.AddParticipant participant);

    void onParticipantUpdated(int position, AddParticipantNetworkModel.AddParticipant participant);

    void onParticipantRemoved(int position, AddParticipantNetworkModel.AddParticipant participant);
}
