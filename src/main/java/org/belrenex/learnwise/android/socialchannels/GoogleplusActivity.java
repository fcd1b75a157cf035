/*
 * Signs in or out with Google Plus, chosen by the "intent_purpose" extra, through a
 * GoogleApiClient that connects in onStart and disconnects in onStop. For login, onConnected
 * checks for a current person and asks for GET_ACCOUNTS where runtime permissions apply. It then
 * fetches an OAuth token with GoogleAuthUtil on an AsyncTask, and handleToken builds a type 3
 * SocialSignInInfo, delivers it to the SocialLoginManager singleton and signs out. For logout,
 * onConnected clears the default account at once. isResolving and shouldResolve are saved across
 * recreation and track whether a resolution or consent screen is showing, so reconnects after
 * onActivityResult do not start a second one.
 */
package org.belrenex.learnwise.android.socialchannels;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.net.HttpURLConnection;

import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

/*
 * Handles the GooglePlus signin
 */
public class GoogleplusActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static, so it outlives each instance. readIntentPurpose keeps the old value when there are
     * no extras, and only the logout path resets it to NONE.
     */
    private static PendingAction pendingAction = PendingAction.NONE;
    private GoogleApiClient googleApiClient;
    private ProgressDialog progressDialog;
    /**
     * True while a connection resolution (request code 1) or an auth consent screen (request code
     * 2) is showing. During that time onConnected skips the login fetch and onConnectionFailed
     * starts no resolution.
     */
    private boolean isResolving = false;
    /**
     * Set once the first connection failure has been handed to resolveConnectionFailure, so later
     * failures take the first branch of onConnectionFailed. It is cleared on connect and whenever
     * the user declines a resolution.
     */
    private boolean shouldResolve = false;
    /**
     * Lets resolveConnectionFailure run only for the first failure that arrives while
     * shouldResolve is false.
     */
    private boolean failureHandled = false;
    private SocialChannelListener socialSignInCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        socialSignInCallback = SocialLoginManager.getInstance();

        // Restores the flags so a recreated activity does not launch a second resolution while one
        // is still showing.
        if (savedInstanceState != null) {
            isResolving = savedInstanceState.getBoolean("is_resolving");
            shouldResolve = savedInstanceState.getBoolean("should_resolve");
        }
        readIntentPurpose(getIntent().getExtras());
        //initialise the google apiclient with permission
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(Plus.API).addScope(new Scope("profile"))
                .addScope(new Scope("email"))
                .build();
        // The dialog stays up until a token is delivered, permission is denied, auth recovery is
        // refused, the token fetch fails, or the activity is destroyed.
        showProgress("Loading Google Plus");
    }

    /**
     * Only records the action; onConnected performs it once the client is connected. getInt gives
     * 0 for a missing key, and 0 or any other unknown value leaves the action unchanged.
     */
    private void readIntentPurpose(Bundle bundle) {
        if (bundle != null) {
            //keep the purpose
            switch (bundle.getInt("intent_purpose")) {
                case 1:
                    pendingAction = PendingAction.LOGIN;
                    break;
                case 2:
                    pendingAction = PendingAction.LOGOUT;
                    break;
            }
        }
    }

    /**
     * A null current person stops the flow here, with the progress dialog still showing.
     */
    private void fetchProfileIfConnected(boolean isSuccessful) {
        if (isSuccessful && Plus.PeopleApi.getCurrentPerson(googleApiClient) != null) {
            requestAccountPermission();
        }
    }

    //Get the accounts permission and proceed
    private void requestAccountPermission() {
        // GET_ACCOUNTS is requested at runtime only from API 23 (M). Older versions hold it from
        // install and go straight to the token fetch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //ask for permission
            if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 12 is the one matched in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS},
                        12);
            } else {
                fetchAccessTokenAndSignIn();
            }
        } else {
            fetchAccessTokenAndSignIn();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 12) {
            // An empty grantResults, which arrives when the request is interrupted, counts as a
            // denial.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchAccessTokenAndSignIn();
            } else {
                AppUtils2.showToast(this, "Permission Denied");
                hideProgress();
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reuses a single dialog, so repeated calls change its message instead of stacking dialogs.
     */
    private void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     *  getAccessToken from the account name.
     */
    private void fetchAccessTokenAndSignIn() {
        // When googleApiClient.isConnected() is false, nothing is fetched and the dialog stays shown.
        if (googleApiClient.isConnected()) {
            // Read on the main thread while the client is connected, and captured for the
            // background call.
            final String accountName = Plus.AccountApi.getAccountName(googleApiClient);
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    //Fetch the token on background thread
                    return fetchToken(params);
                }

                @Override
                protected void onPostExecute(String token) {
                    handleToken(token);
                }

                /** The message of a failure that no consent screen can resolve. */
                private String error;

                // Runs on the AsyncTask's background thread because getToken blocks on the
                // network. Returns the token, or null on any failure.
                protected String fetchToken(Void... params) {
                    HttpURLConnection conn = null;
                    String token = null;
                    try {
                        final String SCOPE_MY_PROFILE = "oauth2:https://www.googleapis.com/auth/plus.login";
                        final String SCOPE_EMAIL = "https://www.googleapis.com/auth/plus.profile.emails.read";
                        // The two scopes are joined with a space behind the "oauth2:" prefix into
                        // one scope string.
                        token = GoogleAuthUtil.getToken(GoogleplusActivity.this, accountName, SCOPE_MY_PROFILE + " " + SCOPE_EMAIL);
                        return token;
                    } catch (UserRecoverableAuthException e) {
                        Log.e(GoogleplusActivity.this.getString(R.string.exception_error_text), String.valueOf(e));
                        // Shows the consent screen under request code 2. On approval,
                        // onActivityResult re-runs the permission and token steps; on refusal it
                        // finishes. Meanwhile, isResolving keeps handleToken from treating the
                        // null token as a failure.
                        startActivityForResult(e.getIntent(), 2);
                        isResolving = true;
                    } catch (Exception e) {
                        // Any other failure returns null, and handleToken shows it and finishes.
                        Log.e(GoogleplusActivity.this.getString(R.string.exception_error_text), String.valueOf(e));
                        // Kept for the toast in handleToken; a null message is shown as "null"
                        // after the error text.
                        error = e.getMessage();
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                    return null;
                }

                protected void handleToken(String token) {
                    // Only a non-null token leads to delivery and to signOutAndFinish. When onStop
                    // has disconnected the client meanwhile, onConnected fetches the token again.
                    // A null token while a consent screen shows waits for onActivityResult.
                    if (token != null && googleApiClient.isConnected()) {
                        // The account name is what gets stored as the email address.
                        String accountEmail = Plus.AccountApi.getAccountName(googleApiClient);
                        Person p = Plus.PeopleApi.getCurrentPerson(googleApiClient);
                        String fName, lName;
                        Person.Name pName = p.getName();
                        fName = pName.getGivenName();
                        lName = pName.getFamilyName();

                        String id = p.getId();
                        String ppUrl = "";
                        // Without an image url, the profile picture url is stored as an empty
                        // string.
                        if (p.getImage().hasUrl()) {
                            ppUrl = p.getImage().getUrl();
                        }

                        SocialSignInInfo signInInfo = new SocialSignInInfo();
                        //Google Plus
                        signInInfo.setSocialType(3);
                        signInInfo.setAccessToken(token);
                        signInInfo.setLastName(lName);
                        signInInfo.setFirstName(fName);
                        signInInfo.setEmailId(accountEmail);
                        signInInfo.setSocialId(id);
                        signInInfo.setProfilePicUrl(ppUrl);

                        if (socialSignInCallback != null) {
                            socialSignInCallback.deliverSignInResult(signInInfo);
                        }
                        hideProgress();
                        signOutAndFinish();
                    } else if (token == null && !isResolving) {
                        // No consent screen is showing, so the sign-in ends with the error, as a
                        // denied permission does.
                        AppUtils2.showToast(GoogleplusActivity.this, getString(R.string.error_txt) + error);
                        hideProgress();
                        finish();
                    }
                }
            }.execute();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each connect ends in onConnected or onConnectionFailed. Because onStop disconnects,
        // returning to the activity runs onConnected again.
        googleApiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // Checked on every resume, not only at creation; an unavailable Play services result shows
        // the platform's error dialog.
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            googleAPI.getErrorDialog(this,
                    result,
                    result,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            shouldResolve = false;
                            // Cancelling this dialog clears shouldResolve and ends the attempt.
                            finish();
                        }
                    }).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with connect in onStart, so the client holds no connection while the activity is
        // not visible.
        googleApiClient.disconnect();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore them after recreation, such as a rotation while a
        // resolution screen is up.
        outState.putBoolean("is_resolving", isResolving);
        outState.putBoolean("should_resolve", shouldResolve);
    }

    /**
     * Request code 1 is a connection resolution and code 2 is auth consent. For any code,
     * isResolving is cleared and googleApiClient.connect() is called, even after finish().
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Connection resolution
        if (requestCode == 1) {
            // Declining the connection resolution ends the attempt.
            if (resultCode != RESULT_OK) {
                shouldResolve = false;
                finish();
            }
        }
        //User recoverable auth error
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Consent was granted, so the permission check and token fetch run again from the
                // start.
                requestAccountPermission();
            } else {
                shouldResolve = false;
                hideProgress();
                finish();
            }
            isResolving = false;
        }
        isResolving = false;
        // Reconnecting lets onConnected or onConnectionFailed pick up once the resolution screen
        // has closed.
        googleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // A successful connection needs no further resolution.
        shouldResolve = false;
        if (pendingAction == PendingAction.LOGIN) {
            // While a consent screen is open the login fetch waits, and onActivityResult restarts
            // it.
            if (!isResolving) {
                //client connected and either signin or signout is there.
                fetchProfileIfConnected(true);
            }
        }

        if (pendingAction == PendingAction.LOGOUT) {
            // Logout needs only a connection: it clears the default account, reports type 3 and
            // finishes. The action is then reset, so a later connection does nothing.
            signOutAndFinish();
            pendingAction = PendingAction.NONE;
        }
    }

    @Override
    public void onConnectionSuspended(int integer) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failures after shouldResolve has been set either start the offered resolution under
        // request code 1 or report the Play services state.
        if (!isResolving && shouldResolve) {
            if (connectionResult.hasResolution()) {
                try {
                    connectionResult.startResolutionForResult(this, 1);
                    isResolving = true;
                } catch (IntentSender.SendIntentException e) {
                    Log.e(getString(R.string.exception_error_text), String.valueOf(e));
                    isResolving = false;
                    // When the resolution intent cannot be sent, connecting again produces a fresh
                    // onConnected or onConnectionFailed.
                    googleApiClient.connect();
                }
            } else {
                showPlayServicesError();
            }

        } else if (!failureHandled) {
            // A failure that arrives while a resolution is showing, once the first one has been
            // handled, is ignored.
            failureHandled = true;
            resolveConnectionFailure(connectionResult);
        }
    }

    /**
     * Acts only when Play services itself is unavailable; when it is available, nothing is shown
     * and the activity stays open.
     */
    private void showPlayServicesError() {
        //Check google services and take action.
        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            // When googleAPI.isUserResolvableError(result) is false, only a toast is shown and the activity stays
            // open.
            if (googleAPI.isUserResolvableError(result)) {
                // Request code 1 routes the dialog's outcome through the connection-resolution
                // branch of onActivityResult.
                googleAPI.getErrorDialog(this,
                        result,
                        1,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                shouldResolve = false;
                                finish();
                            }
                        }).show();
            } else {
                Toast.makeText(this, googleAPI.getErrorString(result), Toast.LENGTH_SHORT).show();
                shouldResolve = false;
            }
        }
    }

    /**
     * Marks that failures should be resolved and starts the resolution offered by the result under
     * request code 1, unless one is already showing.
     */
    public void resolveConnectionFailure(ConnectionResult connectionResult) {
        //Starts the resolution flow from Google Play services for the failed connection
        shouldResolve = true;
        // shouldResolve was just set to true, so isResolving and the result decide here. A result
        // without a resolution starts nothing, so it must not mark one as showing.
        if (!isResolving && shouldResolve && connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 1);
                isResolving = true;
            } catch (IntentSender.SendIntentException e) {
                Log.e(getString(R.string.exception_error_text), String.valueOf(e));
                isResolving = false;
                googleApiClient.connect();
            }
        }
    }

    /**
     * The listener is told of type 3 and the activity finishes whether or not googleApiClient.isConnected()
     * holds.
     */
    private void signOutAndFinish() {
        // Clearing the default account needs a connected client, so a disconnected one is left
        // alone.
        if (googleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(googleApiClient);
            googleApiClient.disconnect();
        }
        if (socialSignInCallback != null) {
            socialSignInCallback.requestSocialLogin(3);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it does not outlive the activity's window.
        hideProgress();
    }

    /**
     * The action onConnected performs; with NONE, a connection does nothing.
     */
    private enum PendingAction {
        NONE,
        LOGIN,
        LOGOUT
    }
}
