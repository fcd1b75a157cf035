/*
 * Stand-in for play-services-plus 16.0.0's com.google.android.gms.plus.Plus, which is not served.
 * Only the members the app calls. The Google+ sign-in service is not rebuilt: a client built with
 * API fails at build time with UnsupportedOperationException.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Plus.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener failedListener) {
                    throw new UnsupportedOperationException("play-services-plus is not available");
                }
            }, new Api.ClientKey<Api.Client>());

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient client) {
            throw new UnsupportedOperationException("play-services-plus is not available");
        }
    };

    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient client) {
            throw new UnsupportedOperationException("play-services-plus is not available");
        }

        @Override
        public void clearDefaultAccount(GoogleApiClient client) {
            throw new UnsupportedOperationException("play-services-plus is not available");
        }
    };

    private Plus() {
    }
}
