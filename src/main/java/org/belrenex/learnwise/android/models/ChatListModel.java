package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat messages of a batch: {"data": [message, ...]}.
 */
public class ChatListModel {

    @SerializedName("data")
    private List<ChatMessage> chatList = new ArrayList<>();

    public List<ChatMessage> getChatList() {
        return chatList;
    }

    /**
     * One message. The message text arrives URL-encoded; time is "yyyy-MM-dd HH:mm:ss".
     * mChatMessageType is set by the app: 1 for the user's own messages, 0 for others.
     */
    public static class ChatMessage {

        @SerializedName("user_id")
        private String userId;

        @SerializedName("message")
        private String message;

        @SerializedName("created_at")
        private String time;

        @SerializedName("user")
        private User participant;

        private int mChatMessageType;

        public String getUserId() {
            return userId;
        }

        public String getMessage() {
            return message;
        }

        public String getTime() {
            return time;
        }

        public User getParticipant() {
            return participant;
        }

        public int getmChatMessageType() {
            return mChatMessageType;
        }

        public void setmChatMessageType(int mChatMessageType) {
            this.mChatMessageType = mChatMessageType;
        }
    }
}
