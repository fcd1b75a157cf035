/*
 * Gson maps the levels response in two steps: the top-level data object becomes LevelData, and its
 * ecell_activity_types member becomes the level list. Status and error fields are inherited from
 * NetworkModel.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the activity levels call. The levels sit at data.ecell_activity_types.
 */
public class EcellActivityLevelNetworkModel extends NetworkModel {

    @SerializedName("data")
    private LevelData mData;

    public LevelData getmData() {
        return mData;
    }

    public static class LevelData {

        @SerializedName("ecell_activity_types")
        private EcellActivityLevelListModel mLevelListModel;

        public EcellActivityLevelListModel getmLevelListModel() {
            return mLevelListModel;
        }
    }
}
