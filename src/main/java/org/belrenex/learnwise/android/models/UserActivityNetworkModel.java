/*
 * Top-level shape of the activity feed response: Gson maps "data" to UserActivityData, its
 * "activities" object to UserActivitiesModel, and that model's own "data" array holds the entries.
 * Callers reach the list through two getters in turn, and each one returns null when its key is
 * absent from the JSON.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * Root model for user activity network request
 */
public class UserActivityNetworkModel extends NetworkModel{
    @SerializedName("data")
    private UserActivityData mUserActivityData;

    public UserActivityData getmUserActivityData() {
        return mUserActivityData;
    }

    public void setmUserActivityData(UserActivityData mUserActivityData) {
        this.mUserActivityData = mUserActivityData;
    }

    public static class UserActivityData {
        @SerializedName("activities")
        private UserActivitiesModel mUserActivitiesModel;

        public UserActivitiesModel getmUserActivitiesModel() {
            return mUserActivitiesModel;
        }

        public void setmUserActivitiesModel(UserActivitiesModel mUserActivitiesModel) {
            this.mUserActivitiesModel = mUserActivitiesModel;
        }
    }
}
