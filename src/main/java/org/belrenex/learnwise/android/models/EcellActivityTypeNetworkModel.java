/*
 * Gson maps the activity types response in two levels: data becomes TypeData, and its
 * ecell_activity_groups member becomes the type list. Status and error fields are inherited from
 * NetworkModel.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the activity types (groups) call. The types sit at data.ecell_activity_groups.
 */
public class EcellActivityTypeNetworkModel extends NetworkModel {

    @SerializedName("data")
    private TypeData mData;

    public TypeData getmData() {
        return mData;
    }

    public static class TypeData {

        @SerializedName("ecell_activity_groups")
        private EcellActivityTypeListModel mActivityTypeListModel;

        public EcellActivityTypeListModel getmActivityTypeListModel() {
            return mActivityTypeListModel;
        }
    }
}
