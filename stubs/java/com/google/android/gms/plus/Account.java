/*
 * Stand-in for play-services-plus 16.0.0's com.google.android.gms.plus.Account, which is not served.
 * Only the members the app calls.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {

    String getAccountName(GoogleApiClient client);

    void clearDefaultAccount(GoogleApiClient client);
}
