/*
 * Stand-in for play-services-plus 16.0.0's com.google.android.gms.plus.model.people.Person, which
 * is not served. Only the members the app calls.
 */
package com.google.android.gms.plus.model.people;

public interface Person {

    String getId();

    Name getName();

    Image getImage();

    interface Name {

        String getGivenName();

        String getFamilyName();
    }

    interface Image {

        boolean hasUrl();

        String getUrl();
    }
}
