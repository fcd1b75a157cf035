/*
 * Maps an activity JSON object with three parts: a folder count, a "files" object holding meta
 * plus a list of practicum entries, and an "ecell_activity_types" object that wraps a list of
 * activity types. Gson fills each field by its serialized key, so the Java names need not match
 * the JSON ones. The two wrappers are inner classes nested in ActivityData.
 */
package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.models.MetaModel;

public class ActivityData {
    /**
     * This is a primitive int, so a missing "folders" key leaves it at 0 rather than null.
     */
    @SerializedName("folders")
    private int folders;

    public int getFolders() {
        return folders;
    }

    public void setFolders(int folders) {
        this.folders = folders;
    }

    @SerializedName("files")
    private PracticumData mFilesObject;

    @SerializedName("ecell_activity_types")
    private ActivityTypeList mActivityTypes;

    public PracticumData getmFilesObject() {
        return mFilesObject;
    }

    public void setmFilesObject(PracticumData mFilesObject) {
        this.mFilesObject = mFilesObject;
    }

    public ActivityTypeList getmActivityTypes() {
        return mActivityTypes;
    }

    public void setmActivityTypes(ActivityTypeList mActivityTypes) {
        this.mActivityTypes = mActivityTypes;
    }


    public class PracticumData {

        @SerializedName("meta")
        MetaModel metaModel;

        /**
         * Callers that build the object through this constructor start with an empty, non-null
         * list, which stays until setPracticumDataList or the "data" key replaces it.
         */
        public PracticumData() {
            this.practicumDataList = new ArrayList<>();
        }

        @SerializedName("data")
        List<PracticumDataObject> practicumDataList;

        public MetaModel getMetaModel() {
            return metaModel;
        }

        public void setMetaModel(MetaModel metaModel) {
            this.metaModel = metaModel;
        }

        public List<PracticumDataObject> getPracticumDataList() {
            return practicumDataList;
        }

        public void setPracticumDataList(List<PracticumDataObject> practicumDataList) {
            this.practicumDataList = practicumDataList;
        }

    }


    public class ActivityTypeList {
        @SerializedName("data")
        private List<ActivityType> activityTypeList;

        /**
         * Like PracticumData, this starts with an empty list, so a read made before any data
         * arrives sees no entries instead of null.
         */
        public ActivityTypeList() {
            this.activityTypeList = new ArrayList<>();
        }

        public List<ActivityType> getActivityTypeList() {
            return activityTypeList;
        }

        public void setActivityTypeList(List<ActivityType> activityTypeList) {
            this.activityTypeList = activityTypeList;
        }

    }

}
