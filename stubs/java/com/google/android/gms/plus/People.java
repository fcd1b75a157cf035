/*
 * Stand-in for play-services-plus 16.0.0's com.google.android.gms.plus.People, which is not served.
 * Only the members the app calls.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public interface People {

    Person getCurrentPerson(GoogleApiClient client);
}
