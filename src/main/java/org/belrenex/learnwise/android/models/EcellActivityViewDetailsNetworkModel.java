/*
 * Gson target for a response shaped {"data": {"ecell_activity": {...}}}, where the inner object
 * becomes an EcellActivityViewModel; callers go through getmEcellActivityDetailsData() and then
 * getmEvent(), and each returns null if its key was missing.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class EcellActivityViewDetailsNetworkModel extends NetworkModel {

    @SerializedName("data")
    private EcellActivityDetailsData mEcellActivityDetailsData;

    public EcellActivityDetailsData getmEcellActivityDetailsData() {
        return mEcellActivityDetailsData;
    }

    public void setmEcellActivityDetailsData(EcellActivityDetailsData mEcellActivityDetailsData) {
        this.mEcellActivityDetailsData = mEcellActivityDetailsData;
    }

    public static class EcellActivityDetailsData {

        @SerializedName("ecell_activity")
        private EcellActivityViewModel mEvent;

        public EcellActivityViewModel getmEvent() {
            return mEvent;
        }

        public void setmEvent(EcellActivityViewModel mEvent) {
            this.mEvent = mEvent;
        }
    }

}
