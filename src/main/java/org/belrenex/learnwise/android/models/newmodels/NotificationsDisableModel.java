package org.belrenex.learnwise.android.models.newmodels;

import org.belrenex.learnwise.android.models.NetworkModel;

/**
 * Response of the notification-pause call; only the status and error are read.
 */
public class NotificationsDisableModel extends NetworkModel {
}
