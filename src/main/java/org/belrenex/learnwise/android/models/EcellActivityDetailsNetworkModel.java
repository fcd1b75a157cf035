/*
 * Maps a single activity details response: data holds an object whose ecell_activity key is parsed
 * into an EcellActivityListModel.Activity.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class EcellActivityDetailsNetworkModel extends NetworkModel {

    public EcellActivityDetailsData getmEcellActivityDetailsData() {
        return mEcellActivityDetailsData;
    }

    public void setmEcellActivityDetailsData(EcellActivityDetailsData mEcellActivityDetailsData) {
        this.mEcellActivityDetailsData = mEcellActivityDetailsData;
    }

    @SerializedName(value = "data")
    private EcellActivityDetailsData mEcellActivityDetailsData;

    /**
     * Only a wrapper; when ecell_activity is missing, getmActivity returns null.
     */
    public static class EcellActivityDetailsData {

        @SerializedName(value = "ecell_activity")
        private EcellActivityListModel.Activity mActivity;

        public EcellActivityListModel.Activity getmActivity() {
            return mActivity;
        }

        public void setmActivity(EcellActivityListModel.Activity mActivity) {
            this.mActivity = mActivity;
        }
    }
}
