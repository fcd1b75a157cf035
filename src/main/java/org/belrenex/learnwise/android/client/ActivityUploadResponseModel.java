/*
 * Typed response for activity file uploads, with no fields beyond NetworkModel.
 */
package org.belrenex.learnwise.android.client;

import org.belrenex.learnwise.android.models.NetworkModel;

public class ActivityUploadResponseModel extends NetworkModel {
}
