/*
 * Type with no fields, used as the element type of the "data" list in EcellCreationNetworkModel.
 */
package org.belrenex.learnwise.android.models;

public class EcellCreationDataModel {

}
