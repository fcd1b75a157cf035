/*
 * Runs one Facebook login or logout, chosen by the "intent_purpose" extra, and then finishes.
 * onCreate initialises the SDK, creates the CallbackManager and registers the login callback
 * before handleIntentPurpose starts a login, so the result arriving through onActivityResult
 * reaches onSuccess. onSuccess hands the current token to fetchUserProfile. Its Graph request
 * builds a SocialSignInInfo, passes it to the SocialLoginManager singleton, logs out of Facebook
 * and finishes. Cancel or error just finishes without reporting anything.
 */
package org.belrenex.learnwise.android.socialchannels;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.belrenex.learnwise.android.utility.AppUtils2;

/*
 * Handles Facebook Login
 */
public class FacebookActivity extends AppCompatActivity {
    /**
     * Created in onCreate before registerLoginCallback uses it; onActivityResult forwards every
     * result to it.
     */
    private CallbackManager callbackManager;
    /**
     * The SocialLoginManager singleton read in onCreate; fetchUserProfile skips delivery when it
     * is null.
     */
    private SocialChannelListener socialSignInCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        socialSignInCallback = SocialLoginManager.getInstance();

        // Initialises the SDK before any LoginManager or GraphRequest call made by this activity.
        FacebookSdk.sdkInitialize(getApplicationContext());
        createCallbackManager();
        //registerLoginCallback
        registerLoginCallback();
        //execute function based of intent purpose
        handleIntentPurpose(getIntent().getExtras());
    }

    private void createCallbackManager() {
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Asks the Graph "me" endpoint for the fields set below. When the asynchronous reply arrives,
     * it maps the reply into a SocialSignInInfo of type 1.
     */
    private void fetchUserProfile(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // Stays null, and null is delivered, when the reply has no JSON object or
                        // a field read throws; the manager drops null results.
                        SocialSignInInfo signInInfo = null;
                        if (object != null) {
                            signInInfo = new SocialSignInInfo();
                            try {
                                AppUtils2.log(object.toString());
                                signInInfo.setAccessToken(accessToken.getToken());
                                // "id" is read with getString, so a reply without it throws and
                                // the whole result becomes null. The other fields are optional and
                                // stay null when absent.
                                signInInfo.setSocialId(object.getString("id"));
                                if (object.has("email")) {
                                    signInInfo.setEmailId(object.getString("email"));
                                }
                                if (object.has("first_name")) {
                                    signInInfo.setFirstName(object.getString("first_name"));
                                }
                                if (object.has("last_name")) {
                                    signInInfo.setLastName(object.getString("last_name"));
                                }

                                //Pic
                                String picUrl = getPictureUrl(object);
                                if (picUrl != null) {
                                    signInInfo.setProfilePicUrl(picUrl);
                                }

                                //Facebook
                                signInInfo.setSocialType(1);
                            } catch (JSONException e) {
                                Log.e("Json", String.valueOf(e));
                                signInInfo = null;
                            }
                        }
                        //Deliver the signin info
                        if (socialSignInCallback != null) {
                            socialSignInCallback.deliverSignInResult(signInInfo);
                        }
                        //Logout
                        LoginManager.getInstance().logOut();
                        finish();
                    }
                });
        Bundle parameters = new Bundle();
        // "picture.type(large)" makes the reply nest the image as picture.data.url, which is where
        // getPictureUrl looks.
        parameters.putString("fields", "id,name,email,first_name,last_name,picture.type(large)");
        request.setParameters(parameters);
        // executeAsync returns at once; onCompleted runs later, and the activity stays open until
        // then.
        request.executeAsync();
    }

    //get the profile pic url
    private String getPictureUrl(JSONObject object) {
        // Returned unchanged as an empty string when picture, data or url is missing or parsing
        // fails, so callers never receive null.
        String url = "";

        try {
            if (object.has("picture") && object.getJSONObject("picture").has("data")) {
                JSONObject picture = object.getJSONObject("picture").getJSONObject("data");
                if (picture.has("url")) {
                    url = picture.getString("url");
                }
            }
        } catch (JSONException e) {
            Log.e("Json", String.valueOf(e));
            e.printStackTrace();
        }
        return url;
    }

    /**
     * getInt yields 0 when the key is absent. A missing purpose, like any value other than 1 or 2,
     * therefore starts nothing and leaves the activity open.
     */
    private void handleIntentPurpose(Bundle bundle) {
        if (bundle != null) {
            //keep the purpose
            switch (bundle.getInt("intent_purpose")) {
                case 1:
                    startFacebookLogin();
                    //Do nothing now, Wait for the Callback.
                    break;
                case 2:
                    //Logout and finish activity
                    logOutAndFinish();
                    break;
            }
        }
    }

    private void registerLoginCallback() {
        // Login results reach these callbacks only through callbackManager, which onActivityResult
        // feeds.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                fetchUserProfile(accessToken);
            }

            @Override
            public void onCancel() {
                // Cancel and error finish without notifying the manager, so its listener hears
                // nothing for these outcomes.
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                finish();
            }
        });
    }

    private void startFacebookLogin() {
        List<String> permissions = new ArrayList<>();
        permissions.add("public_profile");
        permissions.add("email");
        permissions.add("user_about_me");
        // Opens the login UI; the outcome comes back through onActivityResult to the callback
        // registered in onCreate.
        LoginManager.getInstance().logInWithReadPermissions(this, permissions);
    }

    private void logOutAndFinish() {
        LoginManager.getInstance().logOut();
        // Tells the manager's listener that a type 1 logout happened, then closes.
        socialSignInCallback.requestSocialLogin(1);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the callback registered in onCreate would never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
