/*
 * Signs in with LinkedIn through the OAuth 2 authorization code flow. onCreate shows a
 * LinkedInWebFragment, and onPageUrlChanged checks each url it is given. On the redirect url with
 * a code and the matching state, it posts the code to the token endpoint. handleTokenResponse then
 * fetches the profile with the returned access token, and handleProfileResponse delivers a type 2
 * SocialSignInInfo to the SocialLoginManager singleton before finishing. Every failure path closes
 * the activity after dismissing the progress dialog.
 */
package org.belrenex.learnwise.android.socialchannels;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.LinkedInDataModel;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class LinkedInActivity extends AppCompatActivity {
    /**
     * clientId, redirectUri and scope are shared by buildAuthorizationUrl and requestAccessToken,
     * so the token exchange sends the same redirect uri the authorization url used. isRedirectUrl
     * matches urls by that same prefix.
     */
    private static String clientId = "YOUR_LINKEDIN_CLIENT_ID";
    private static String clientSecret = "YOUR_LINKEDIN_CLIENT_SECRET";
    private static String scope = "r_emailaddress";
    private static String redirectUri = "https://www.gmail.com/";
    private static String profileApiUrl = "https://api.linkedin.com/v1/people/";
    private static final SecureRandom stateRandom = new SecureRandom();
    /**
     * Static so onPageUrlChanged can compare the returned state with the one buildAuthorizationUrl
     * last generated. It is null until that method runs, and then every redirect fails the check.
     */
    private static String state;
    private ProgressDialog mProgressDialog;
    private SocialChannelListener socialSignInCallback;
    /**
     * Set just before the fragment is dismissed on a good redirect, so the dismiss listener does
     * not close the activity while the token request is still running.
     */
    private boolean loginCompleted = false;
    private LinkedInWebFragment webViewFragment;

    /**
     * Makes a fresh state on each call and overwrites the previous one, so only the most recently
     * built url can pass the check in onPageUrlChanged. 130 random bits written in base 32 (5 bits
     * per digit, digits 0-9 and a-v) give at most 26 characters.
     */
    public static String buildAuthorizationUrl() {
        state = new BigInteger(130, stateRandom).toString(32);
        return "https://www.linkedin.com/uas/oauth2/authorization?" +
                OAuthParams.responseTypeKey + "=" + OAuthParams.codeKey + "&" +
                OAuthParams.clientIdKey + "=" + clientId + "&" +
                OAuthParams.redirectUriKey + "=" + redirectUri + "&" +
                OAuthParams.stateKey + "=" + state + "&" +
                OAuthParams.scopeKey + "=" + scope;
    }

    private static String getProfileUrl() {
        // "~" selects the signed-in member, and the parenthesised list limits the reply to the
        // fields handleProfileResponse reads.
        return profileApiUrl + "~" + ":(id,first-name,last-name,email-address,picture-url)?format=json";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        socialSignInCallback = SocialLoginManager.getInstance();
        setContentView(R.layout.activity_linked_in);

        setupWebViewFragment();
        showWebViewFragment();
    }

    private void setupWebViewFragment() {
        webViewFragment = new LinkedInWebFragment();
        webViewFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dismissal without a completed login, such as the user closing the dialog, ends
                // the activity without reporting any result.
                if (!loginCompleted) {
                    closeActivity();
                }
            }
        });
    }

    private void showWebViewFragment() {
        webViewFragment.show(getSupportFragmentManager(), "webViewFragment");
    }

    /***
     * Handles a url loaded in the web view; on the redirect url the auth code is exchanged for an access token.
     */
    public void onPageUrlChanged(String url) {
        // Urls outside the redirect prefix are ignored, so ordinary login pages load without
        // effect.
        if (isRedirectUrl(url)) {
            String authCode = null;
            HashMap<String, String> queryParams = parseQueryParams(url);

            // The code is used only when the state matches. A redirect with no query, no code or
            // another state closes the activity with no result; for example, "?code=AB&state=xy"
            // passes only when state equals "xy".
            if (queryParams != null && queryParams.containsKey(OAuthParams.codeKey)
                    && state != null && state.equals(queryParams.get(OAuthParams.stateKey))) {
                authCode = queryParams.get(OAuthParams.codeKey);
                //Dismiss the fragment
                if (webViewFragment != null) {
                    loginCompleted = true;
                    webViewFragment.dismiss();
                }
                //request authentication
                requestAccessToken(authCode);
            } else {
                closeActivity();
            }
        }
    }

    /**
     * Splits on "?" and then on "&" and "=", and returns null when there is no "?". For example,
     * "...?code=AB&state=xy&flag" yields code=AB, state=xy and flag mapped to an empty string.
     * Values are not url-decoded, and for "a=b=c" only "b" is kept.
     */
    private HashMap<String, String> parseQueryParams(String urlPassed) {
        HashMap<String, String> queryParams = null;
        String[] urlParts = urlPassed.split("\\?");
        if (urlParts.length > 1) {
            String query = urlParts[1];
            String[] queryKeyValues = query.split("&");
            queryParams = new HashMap<>();
            for (int index = 0; index < queryKeyValues.length; index++) {
                String[] keyValues = queryKeyValues[index].split("=");
                queryParams.put(keyValues[0], keyValues.length > 1 ? keyValues[1] : "");
            }
        }
        return queryParams;
    }

    private boolean isRedirectUrl(String urlPassed) {
        return urlPassed.startsWith(redirectUri);
    }

    /**
     * Exchanges the code for an access token with a form-encoded request carrying the grant type,
     * code, redirect uri, client id and secret. The reply is parsed into a LinkedInDataModel and
     * handed to handleTokenResponse.
     */
    private void requestAccessToken(String authCode) {
        final String url = "https://www.linkedin.com/uas/oauth2/accessToken";
        showProgress(getString(R.string.loading_msg));

        Map<String, String> params = new HashMap<>();
        params.put(OAuthParams.grantTypeKey, OAuthParams.grantTypeAuthorizationCode);
        params.put(OAuthParams.codeKey, authCode);
        params.put(OAuthParams.redirectUriKey, redirectUri);
        params.put(OAuthParams.clientIdKey, clientId);
        params.put(OAuthParams.clientSecretKey, clientSecret);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(url);
        apiRequest.setBodyType(2);
        apiRequest.setMethod(1);
        apiRequest.setHeaders(headers);
        apiRequest.setResult(new LinkedInDataModel());
        apiRequest.setParams(params);

        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleTokenResponse(request);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }

    private void handleTokenResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        // A getTimeout() of zero is taken as success, and any other value goes down the error
        // path.
        if (request.getTimeout() == 0) {
            LinkedInDataModel dataModel = (LinkedInDataModel) request.getResult();
            if (dataModel != null) {
                //Request the profile.
                fetchProfile(dataModel.getmAccessToken());
            } else {
                // A success without a parsed model delivers null, which the manager drops, and
                // then closes.
                if (socialSignInCallback != null)
                    socialSignInCallback.deliverSignInResult(null);
                closeActivity();
            }
        } else {
            String msg = request.getErrorMessage();
            NetworkModel networkModel = request.getResult();
            if (networkModel != null) {
                if (networkModel.getmErrorObj() != null) {
                    // The server's "errorMessage" field is preferred. Without it the request's own
                    // error text is kept.
                    String fieldMsg = networkModel.getmErrorObj().getmErrorFieldList().get("errorMessage");
                    if (fieldMsg != null) msg = fieldMsg;
                }
            }
            // The error path shows a toast and closes without calling the listener.
            AppUtils2.showToast(this, msg);
            closeActivity();
        }
    }

    private void fetchProfile(final String accessToken) {
        ApiRequest request = new ApiRequest();
        HashMap<String, String> headerMap = new HashMap<>();
        // The token from the exchange goes in as a bearer Authorization header.
        headerMap.put("Authorization", "Bearer " + accessToken);
        request.setUrl(getProfileUrl());
        request.setMethod(0);
        request.setHeaders(headerMap);
        request.setResult(new LinkedInDataModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // The access token is passed along so the sign-in result can carry it.
                handleProfileResponse(request, accessToken);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(request);
    }

    /**
     * Every exit goes through here, so the progress dialog is dismissed before the activity
     * finishes.
     */
    private void closeActivity() {
        hideProgress();
        finish();
    }

    private void handleProfileResponse(ApiRequest request, String accessToken) {
        if (request.getTimeout() == 0) {
            LinkedInDataModel dataModel = (LinkedInDataModel) request.getResult();
            SocialSignInInfo signInInfo;
            // A success without a parsed model delivers nothing and only closes.
            if (dataModel != null) {
                signInInfo = new SocialSignInInfo();
                //LinkedIn
                signInInfo.setSocialType(2);
                signInInfo.setAccessToken(accessToken);
                signInInfo.setLastName(dataModel.getmLastName());
                signInInfo.setFirstName(dataModel.getmFirstName());
                signInInfo.setEmailId(dataModel.getmEmailAddress());
                signInInfo.setSocialId(dataModel.getmProfileId());
                signInInfo.setProfilePicUrl(dataModel.getmProfilePicUrl());

                if (socialSignInCallback != null) {
                    socialSignInCallback.deliverSignInResult(signInInfo);
                    closeActivity();
                }
            }
        } else {
            String msg = request.getErrorMessage();
            NetworkModel networkModel = request.getResult();
            if (networkModel != null) {
                if (networkModel.getmErrorObj() != null) {
                    String fieldMsg = networkModel.getmErrorObj().getmErrorFieldList().get("errorMessage");
                    if (fieldMsg != null) msg = fieldMsg;
                    // The toast appears only when the reply carries an error object, and it uses
                    // the application context.
                    AppUtils2.showToast(LearnWiseApplication.getAppContext(), msg);
                }
            }
            // The failure path reports null to the manager, which drops it.
            if (socialSignInCallback != null)
                socialSignInCallback.deliverSignInResult(null);
        }
        hideProgress();
        closeActivity();
    }

    /**
     * Reuses one dialog, so later calls only replace its message.
     */
    public void showProgress(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Parameter names shared by the authorization url, the redirect parsing and the token request,
     * so all three spell them the same way.
     */
    static class OAuthParams {
        private static String clientIdKey = "client_id";
        private static String redirectUriKey = "redirect_uri";
        private static String responseTypeKey = "response_type";
        private static String codeKey = "code";
        private static String stateKey = "state";
        private static String scopeKey = "scope";
        private static String grantTypeKey = "grant_type";
        private static String grantTypeAuthorizationCode = "authorization_code";
        private static String clientSecretKey = "client_secret";

    }

}
