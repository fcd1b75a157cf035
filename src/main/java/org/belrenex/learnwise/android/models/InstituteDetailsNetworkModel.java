package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the institute lookup by code: the institute sits under data, then institute.
 * Status and error come from NetworkModel.
 */
public class InstituteDetailsNetworkModel extends NetworkModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("institute")
        private InstituteList.Institute institute;

        public InstituteList.Institute getInstitute() {
            return institute;
        }
    }
}
