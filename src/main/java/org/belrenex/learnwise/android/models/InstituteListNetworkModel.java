/*
 * Wraps the institute list response: under the status and error fields inherited from
 * NetworkModel, the list sits at data.institutes.data and is reached as
 * getmDataList().getmInstituteListModel().getmInstituteList().
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class InstituteListNetworkModel extends NetworkModel {
    @SerializedName("data")
    private DataList mDataList;

    public DataList getmDataList() {
        return mDataList;
    }

    public void setmDataList(DataList mDataList) {
        this.mDataList = mDataList;
    }

    public static class DataList {

        /**
         * Either wrapper level is null when its key is missing, so each step of that chain needs a
         * null check.
         */
        @SerializedName("institutes")
        private InstituteList mInstituteListModel;

        public InstituteList getmInstituteListModel() {
            return mInstituteListModel;
        }

        public void setmInstituteListModel(InstituteList mInstituteListModel) {
            this.mInstituteListModel = mInstituteListModel;
        }
    }
}
