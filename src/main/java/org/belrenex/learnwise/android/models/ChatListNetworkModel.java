/*
 * Gson maps a response's "data" object into DataList, and that object's "chats" key into a
 * ChatListModel. Callers reach the chats through getmDataList().getChatListModel(). Either step is
 * null when its JSON key is absent.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class ChatListNetworkModel extends NetworkModel {

    @SerializedName("data")
    private DataList mDataList;

    public DataList getmDataList() {
        return mDataList;
    }

    public void setmDataList(DataList mDataList) {
        this.mDataList = mDataList;
    }

    public static class DataList {

        @SerializedName("chats")
        private ChatListModel chatListModel;

        public ChatListModel getChatListModel(){
            return chatListModel;
        }

        public void setChatListModel(ChatListModel chatListModel){
            this.chatListModel = chatListModel;
        }
    }
}
