package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

import org.belrenex.learnwise.android.models.NetworkModel;

/**
 * Answer of the final-assessment check: "data" says whether the student may take the final
 * assessment and, when there is one, names its quiz.
 */
public class FinalAssessmentResponseModel extends NetworkModel {

    @SerializedName("data")
    private FinalAssessment mData;

    public FinalAssessment getmData() {
        return mData;
    }

    public static class FinalAssessment {

        @SerializedName("eligible")
        private boolean eligible;

        @SerializedName("final_assessment")
        private FinalAssessmentObject finalAssessmentObject;

        public boolean isEligible() {
            return eligible;
        }

        public FinalAssessmentObject getFinalAssessmentObject() {
            return finalAssessmentObject;
        }
    }

    public static class FinalAssessmentObject {

        @SerializedName("nid")
        private String nid;

        public String getNid() {
            return nid;
        }
    }
}
