/*
 * A Gson response model whose "data" object is decoded into a UserListModel, next to the fields
 * inherited from NetworkModel. Its getter and setter expose that object unchanged.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class StudentListNetworkModel extends NetworkModel {

    @SerializedName("data")
    private UserListModel mStudentsListModel;

    public UserListModel getmStudentsListModel() {
        return mStudentsListModel;
    }

    public void setmStudentsListModel(UserListModel mStudentsListModel) {
        this.mStudentsListModel = mStudentsListModel;
    }
}
