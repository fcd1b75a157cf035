/*
 * Gson target for a response shaped {"data": {"ecell_activity_templates": {...}}}; callers reach
 * the template data through getmEcellActivityTemplateList() and then
 * getActivityTemplateListDataModel(), and either returns null when its key was absent.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class EcellActivityTemplateListNetworkModel extends NetworkModel {


    @SerializedName("data")
    private EcellActivityTemplateList mEcellActivityTemplateList;

    public EcellActivityTemplateList getmEcellActivityTemplateList() {
        return mEcellActivityTemplateList;
    }

    public void setmEcellActivityTemplateList(EcellActivityTemplateList mEcellActivityTemplateList) {
        this.mEcellActivityTemplateList = mEcellActivityTemplateList;
    }



    /**
     * Middle layer of the JSON shape; its one key maps to a single EcellActivityTemplateDataModel
     * object, not to a JSON array.
     */
    public static class EcellActivityTemplateList{

        @SerializedName("ecell_activity_templates")
        private EcellActivityTemplateDataModel activityTemplateListDataModel;

        public EcellActivityTemplateDataModel getActivityTemplateListDataModel() {
            return activityTemplateListDataModel;
        }

        public void setActivityTemplateListDataModel(EcellActivityTemplateDataModel activityTemplateListDataModel) {
            this.activityTemplateListDataModel = activityTemplateListDataModel;
        }
    }


}
