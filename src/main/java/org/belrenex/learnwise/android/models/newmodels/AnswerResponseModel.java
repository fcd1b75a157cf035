package org.belrenex.learnwise.android.models.newmodels;

import org.belrenex.learnwise.android.models.NetworkModel;

/**
 * Response of posting the baseline answers. It adds nothing to NetworkModel.
 */
public class AnswerResponseModel extends NetworkModel {
}
