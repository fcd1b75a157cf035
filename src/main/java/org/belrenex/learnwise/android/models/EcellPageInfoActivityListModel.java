/*
 * Holds one set of activity entries Gson reads from the "data" array, together with the object
 * under "meta" as a MetaModel; unlike the sibling list models it is not Parcelable.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EcellPageInfoActivityListModel {

    @SerializedName(value = "data")
    private List<EcellActivityViewModel> eventList;

    @SerializedName(value = "meta")
    private MetaModel metaModel;

    public List<EcellActivityViewModel> getEventList() {
        return eventList;
    }

    public void setEventList(List<EcellActivityViewModel> eventList) {
        this.eventList = eventList;
    }

    public MetaModel getMetaModel() {
        return metaModel;
    }

    public void setMetaModel(MetaModel metaModel) {
        this.metaModel = metaModel;
    }

}
