package org.belrenex.learnwise.android.models;

import com.google.b.a.c_2;

/**
 * The data field holds a UserListModel; it is null until set.
 */
public class StudentListNetworkModel extends NetworkModel {

    @c_2(a = "data")
    private UserListModel mStudentsListModel;

    public UserListModel getmStudentsListModel() {
        return mStudentsListModel;
    }

    public void setmStudentsListModel(UserListModel mStudentsListModel) {
        this.mStudentsListModel = mStudentsListModel;
    }
}
