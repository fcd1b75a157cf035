/*
 * Holds the views of one chat row, looked up once in the constructor so binding does not search
 * the view tree again. The row carries two complete sets of views: one under userLayout for the
 * user's own messages and one under participantLayout for others. On each bind, ChatAdapter shows
 * one of these layouts and hides the other.
 */
package org.belrenex.learnwise.android.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.belrenex_foundation.learnwise.android.R;

class ChatViewHolder extends RecyclerView.ViewHolder {

    TextView chatMessageText;
    ImageView userImage;
    ImageView participantImage;
    TextView timeText;
    TextView userNameText;
    LinearLayout chatContainer;
    TextView participantMessageText;
    TextView participantTimeText;
    TextView participantNameText;
    LinearLayout participantChatContainer;
    View rootView;
    RelativeLayout userLayout;
    RelativeLayout participantLayout;

    /**
     * Each lookup expects block_chat to contain the id; a missing id leaves that field null, and
     * the first bind that uses it fails.
     */
    public ChatViewHolder(View view) {
        super(view);
        rootView = view;
        participantImage = view.findViewById(R.id.img_participants);
        userImage = view.findViewById(R.id.img_user);
        chatMessageText = view.findViewById(R.id.tv_chat_message);
        timeText = view.findViewById(R.id.tv_time);
        userNameText = view.findViewById(R.id.tv_user_name);
        chatContainer = view.findViewById(R.id.lin_chat_container);
        participantMessageText = view.findViewById(R.id.tv_participant_chat_message);
        participantTimeText = view.findViewById(R.id.tv_participant_time);
        participantNameText = view.findViewById(R.id.tv_participant_name);
        participantChatContainer = view.findViewById(R.id.partcipant_chat_container);
        userLayout = view.findViewById(R.id.userLayout);
        participantLayout = view.findViewById(R.id.participantLayout);
    }

}
