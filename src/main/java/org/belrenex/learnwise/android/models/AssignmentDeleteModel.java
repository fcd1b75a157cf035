package org.belrenex.learnwise.android.models;

/**
 * Response of deleting an activity assignment file. It adds nothing to NetworkModel.
 */
public class AssignmentDeleteModel extends NetworkModel {
}
