/*
 * Shows the signed-in user's profile, filling most fields from stored preferences and fetching
 * user details from the server only to show how long notifications are paused. onCreateView
 * inflates the layout and bindViews finds the views, starts the details request and fills the
 * fields; onResume fills the fields again, syncs the host drawer and fetches again. Each network
 * call builds an ApiRequest, runs it through NetworkManager and handles the reply in a callback
 * that first checks isAdded. The single progressDialog field is shared by both request types and
 * by onDestroy. The verify and resend controls send the same email verification request, differing
 * only in how the reply updates the screen.
 */
package org.belrenex.learnwise.android.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.HomeActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.activities.EditProfileActivity;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.customviews.CustomTextView;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.UserDetailsNetworkModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.DrawerItemType;
import org.belrenex.learnwise.android.utility.StatusTypes;
import org.belrenex_foundation.learnwise.android.R;

/**
 * The fragment containing the profile linearLayout.
 *
 */
public class ViewProfileFragment extends Fragment {

    /**
     * The inflated layout; every findViewById in this class goes through it, so it must be set
     * before bindViews, populateViews or any response handler touches views.
     */
    private View rootView;
    private CustomTextView nameView;
    private CustomTextView collegeNameView;
    private CustomTextView collegeMailView;
    private CustomTextView passoutYearView;
    private CustomTextView streamView;
    private CustomTextView phoneView;
    private CustomTextView resendView;
    private CustomTextView notificationsDurationView;
    private ImageView profileImageView;
    private ImageView collegeLogoView;
    private FloatingActionButton editButton;
    private Button verifyButton;
    private ProgressDialog progressDialog;
    private LinearLayout resendLayout;
    /**
     * Set only by a successful user-details response and passed straight to
     * applyNotificationDuration with notificationDisabled.
     */
    private String language;
    private String notificationDisabled = "";

    /**
     * gets the fragment
     * @param tag account tag
     * @return the view profile fragment
     */
    public static ViewProfileFragment newInstance(String tag) {
        ViewProfileFragment fragment = new ViewProfileFragment();
        Bundle args = new Bundle();
        // The tag is stored in the arguments bundle rather than a field, so the framework keeps it
        // when the fragment is recreated.
        args.putString("account_tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews depends on rootView already being assigned here, so these two steps cannot be
        // swapped.
        rootView = inflater.inflate(R.layout.fragment_view_profile_image, null, false);
        bindViews();
        return rootView;
    }


    private void bindViews() {
        nameView = rootView.findViewById(R.id.name);
        collegeNameView = rootView.findViewById(R.id.tv_college_name);
       collegeMailView = rootView.findViewById(R.id.tv_college_mail);
        passoutYearView = rootView.findViewById(R.id.tv_year_of_passout);
        streamView = rootView.findViewById(R.id.stream);
        phoneView = rootView.findViewById(R.id.tv_number);
        collegeLogoView = rootView.findViewById(R.id.img_college_logo);
        profileImageView = rootView.findViewById(R.id.img_profile);
        editButton = rootView.findViewById(R.id.edit);
        verifyButton = rootView.findViewById(R.id.verify);
        resendView = rootView.findViewById(R.id.txt_profile_resend);
        resendLayout = rootView.findViewById(R.id.ll_resend_layout);
        notificationsDurationView= rootView.findViewById(R.id.notifications_duration);

        // The details request is started before the preference-backed fields are filled; its reply
        // is handled through the callback and only changes the notification duration text.
        loadUserDetails();
        populateViews();

    }

    private void loadUserDetails(){
        showProgress(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.userUrl());
        request.setMethod(0);
        // Supplies the model the reply is parsed into; handleUserDetailsResponse casts getResult
        // back to this same type.
        request.setResult(new UserDetailsNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest response) {
                handleUserDetailsResponse(response);
            }
        });
        new NetworkManager().execute(request);
    }

    private void handleUserDetailsResponse(ApiRequest response) {
        // The reply can arrive after the fragment is detached, when getString would throw and the
        // views belong to a dead screen, so the whole reply is ignored then.
        if (isAdded()) {
            AppUtils2.logError(response.getErrorMessage());
            dismissProgress();
            UserDetailsNetworkModel model = (UserDetailsNetworkModel) response.getResult();
            // Success needs both a zero timeout value and a success flag in the parsed status;
            // anything else takes the error branch.
            if (response.getTimeout() == 0 && model.getmStatus().ismIsSuccess()) {
                notificationDisabled=model.getmUserData().getmUserDeatils().getmNotificationDisable();
                language=model.getmUserData().getmUserDeatils().getmUserLanguage();
                applyNotificationDuration(notificationDisabled,language);
            } else {
                // Starts as the error prefix plus the request's own message, then is replaced by
                // the prefix plus the server's message when the model carries an error object.
                String errorMsg = getString(R.string.error_txt) + response.getErrorMessage();
                if (model != null) {
                    errorMsg = model.getmErrorObj() != null ? getString(R.string.error_txt) + model.getmErrorObj().getmErrorMsg() : errorMsg;
                    AppUtils.handleResponseError(response, getActivity());
                }
                ErrorLogger.tag("GetUserData");
                ErrorLogger.warn(errorMsg);
            }
        }

    }

    /**
     * Maps notification codes to a duration label: "1" is one hour, "2" three hours, "3" one day,
     * with language choosing the string. For example, code "2" with language "es" shows the
     * three_horas string. Any other code leaves the view's text unchanged.
     */
    private void applyNotificationDuration(String notificationDisabled,String language) {
        if(notificationDisabled.equals("1")){
            switch(language){
                case "en":
                    notificationsDurationView.setText(getString(R.string.one_hour));
                    break;
                case "es":
                    notificationsDurationView.setText(getString(R.string.one_hora));
                    break;
                case "id":
                    notificationsDurationView.setText(getString(R.string.one_jam));
                    break;
                case "hi":
                    // Hindi and any unlisted language use the same strings as English; only "es"
                    // and "id" have their own strings.
                    notificationsDurationView.setText(getString(R.string.one_hour));
                    break;
                default :
                    notificationsDurationView.setText(getString(R.string.one_hour));
                    break;

            }
        }else if(notificationDisabled.equals("2")){
            switch(language){
                case "en":
                    notificationsDurationView.setText(getString(R.string.three_hours));
                    break;
                case "es":
                    notificationsDurationView.setText(getString(R.string.three_horas));
                    break;
                case "id":
                    notificationsDurationView.setText(getString(R.string.three_jam));
                    break;
                case "hi":
                    notificationsDurationView.setText(getString(R.string.three_hours));
                    break;
                default :
                    notificationsDurationView.setText(getString(R.string.three_hours));
                    break;
            }
        }else if(notificationDisabled.equals("3")){
            switch(language){
                case "en":
                    notificationsDurationView.setText(getString(R.string.one_day));
                    break;
                case "es":
                    notificationsDurationView.setText(getString(R.string.one_dia));
                    break;
                case "id":
                    notificationsDurationView.setText(getString(R.string.one_hari));
                    break;
                case "hi":
                    notificationsDurationView.setText(getString(R.string.one_day));
                    break;
                default :
                    notificationsDurationView.setText(getString(R.string.one_day));
                    break;
            }
        }

    }

    /**
     * method to populate views
     */
    private void populateViews() {
        final String firstName = AppUtils2.getPreference(getActivity(), "user_firstname_tag");
        final String secondName = AppUtils2.getPreference(getActivity(), "user_seccond_name_tag");
        // Both names are joined with one space, so a missing second name still leaves a trailing
        // space.
        nameView.setText(firstName + " " + secondName);
        collegeNameView.setText(AppUtils2.getPreference(getActivity(), "institute_name_tag"));
        collegeMailView.setText(AppUtils2.getPreference(getActivity(), "user_email-tag"));
        String userPhone = AppUtils2.getPreference(getActivity(), "phone");
        // The stored phone value holds a country code and a number; the number part goes in the
        // main field and the code part in a separate prefix view.
        phoneView.setText(AppUtils.getSecondPart(userPhone));
        String countryCode = AppUtils.getFirstPart(userPhone);
        // An empty or null country code falls back to the fixed "+91-" prefix; otherwise the
        // stored code is shown followed by a hyphen.
        if(countryCode!=null&&!countryCode.isEmpty()) {
            ((TextView) rootView.findViewById(R.id.tv_country_code)).setText(countryCode + "-");
        } else{
            ((TextView) rootView.findViewById(R.id.tv_country_code)).setText("+91-");
        }
        String stream = AppUtils2.getPreference(getActivity(), "user_stream_tag");
        // When the stored stream is "others" in any letter case, the free-text stream the user
        // typed is shown instead of the word itself.
        if("others".equalsIgnoreCase(stream)){
            stream = AppUtils2.getPreference(getActivity(), "other_stream");
            streamView.setText(stream);
        }else{
            streamView.setText(AppUtils2.getPreference(getActivity(), "user_stream_tag"));
        }
        passoutYearView.setText(AppUtils2.getPreference(getActivity(), "user_passout_year_tag"));
        final String profileImageUrl = AppUtils2.getPreference(getActivity(), "user_profile_pic_url");
        loadProfileImage(profileImageUrl);
        String instituteImageUrl = AppUtils2.getPreference(getActivity(), "logo_image");
        // The logo is loaded only for a non-empty URL; Picasso shows the institute icon while
        // loading and also when loading fails.
        if(instituteImageUrl!=null && !"".equals(instituteImageUrl)) {
            Picasso.with(getActivity()).load(instituteImageUrl).placeholder(R.drawable.ic_institute).error(R.drawable.ic_institute).into(collegeLogoView);
        }
        // The institute section appears only when an institute id is stored. User type "3" then
        // shows the institute code and hides year and stream; any other type hides the code row
        // again and shows year and stream.
        if(AppUtils2.getPreference(getActivity(), "institute_id_tag")!=null && !AppUtils2.getPreference(getActivity(), "institute_id_tag").isEmpty()) {
            rootView.findViewById(R.id.ll_institute_code).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tv_college_name)).setText(AppUtils2.getPreference(getActivity(), "institute_name_tag"));
            if(AppUtils2.getPreference(getActivity(), "user_type_id_tag").equals("3")){
                setInstituteCode();
                rootView.findViewById(R.id.img_year).setVisibility(View.GONE);
                rootView.findViewById(R.id.tv_year_of_passout).setVisibility(View.GONE);
                rootView.findViewById(R.id.img_stream).setVisibility(View.GONE);
                rootView.findViewById(R.id.stream).setVisibility(View.GONE);
            }else {
                rootView.findViewById(R.id.ll_institute_code).setVisibility(View.GONE);
                rootView.findViewById(R.id.img_year).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.tv_year_of_passout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.img_stream).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.stream).setVisibility(View.VISIBLE);
            }
        }else{
            rootView.findViewById(R.id.ll_institute_code).setVisibility(View.GONE);
       }

        // No result is read back from the edit screen; onResume fills every field again from
        // preferences when the user returns.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils2.hideKeyboard(v);
                Intent editProfileIntent = new Intent(getActivity(), EditProfileActivity.class);
                startActivity(editProfileIntent);
            }
        });

        // request type 2: verify button, 1: resend link
        verifyButton.setOnClickListener(createClickListener(2));
        updateVerifyVisibility();
        // The resend text sends the same request with type 1, so a successful resend shows the
        // toast without changing visibility.
        resendView.setOnClickListener(createClickListener(1));
    }

    /**
     * Captures the request type in the listener so each control sends its own type to
     * requestVerifyEmail and, through it, to the response handler.
     */
    private View.OnClickListener createClickListener(final int verifyCode) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyEmail(verifyCode);
            }
        };
    }

    /**
     * Only the user type checked by isUserTypeFour sees any verification control. Status NOT_VERIFIED
     * shows the verify button, status "3" shows the verified badge, and any other status hides all
     * three.
     */
    private void updateVerifyVisibility(){
        AppUtils2.getPreference(getActivity(), "user_type_id_tag");
        String userStatus = AppUtils2.getPreference(getActivity(), "user_status");
        if (AppUtils.isUserTypeFour(getActivity())) {
            // The NOT_VERIFIED status is compared by its string value because the status is stored
            // as a string preference.
            if (userStatus.equals(StatusTypes.EmailVerificationStatus.NOT_VERIFIED.getValue())) {
                verifyButton.setVisibility(View.VISIBLE);
                resendLayout.setVisibility(View.GONE);
                rootView.findViewById(R.id.verified).setVisibility(View.GONE);
            } else if(userStatus.equals("3")){
                verifyButton.setVisibility(View.GONE);
                resendLayout.setVisibility(View.GONE);
                rootView.findViewById(R.id.verified).setVisibility(View.VISIBLE);

            } else {
                verifyButton.setVisibility(View.GONE);
                resendLayout.setVisibility(View.GONE);
                rootView.findViewById(R.id.verified).setVisibility(View.GONE);

            }
        }else{
            verifyButton.setVisibility(View.GONE);
            resendLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.verified).setVisibility(View.GONE);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on every resume, so changes saved on the edit screen appear without
        // recreating the fragment.
        populateViews();
        ((HomeActivity)getActivity()).selectMenuItem(DrawerItemType.ACCOUNT);
        ((HomeActivity)getActivity()).refreshMenu();
        // Fetches the details again on each resume so the notification duration follows
        // server-side changes; on first display this follows the fetch already started from
        // bindViews.
        loadUserDetails();

        // log the screen view
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), "Account Screen");
    }

    /**
     * Skips null or empty URLs, leaving the view's current image; while loading, the placeholder
     * is shown and no error drawable is set.
     */
    private void loadProfileImage(String profileImageUrl) {
        if (profileImageUrl != null && !profileImageUrl.isEmpty()) {
            Picasso.with(getActivity())
                    .load(Uri.parse(profileImageUrl))
                    .placeholder(R.drawable.ic_profile_placeholder_copy_12)
                    .into(profileImageView);
        }
    }

    private void setInstituteCode(){
        String instCode = AppUtils2.getPreference(getActivity(), "institute_code_tag");
        // Only a code with exactly one hyphen is joined back without it: "AB-12" becomes "AB12",
        // while "A-B-C" or "AB12" are shown as stored.
        String[] instCodeParts = instCode.split("-");
        if(instCodeParts.length==2){
            instCode = instCodeParts[0] + instCodeParts[1];
        }
        ((TextView) rootView.findViewById(R.id.tv_institute)).setText(instCode);
    }

    /**
     * The request is the same for both types, with the same URL, method and result model;
     * requestType only changes how handleVerifyResponse updates the screen.
     */
    private void requestVerifyEmail(final int requestType) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        String url = ApiEndpoints.verifyEmailUrl();
        request.setUrl(url);
        request.setMethod(0);
        request.setResult(new NetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest response) {
                handleVerifyResponse(response, requestType);
            }
        });
        new NetworkManager().execute(request);
    }

    private void handleVerifyResponse(ApiRequest response, int requestType) {
        // As with the details reply, a reply that arrives after detach is dropped, so the dialog
        // and views are not touched.
        if (isAdded()) {
            dismissProgress();
            NetworkModel model = response.getResult();
            if (response.getTimeout() == 0 && model.getmStatus().ismIsSuccess()) {
                // After a successful verify request (type 2), the verify button is swapped for the
                // resend layout so the user can ask for the link again; both types then show the
                // same toast.
                if(requestType==2) {
                    verifyButton.setVisibility(View.GONE);
                    resendLayout.setVisibility(View.VISIBLE);
                }
                Toast.makeText(getActivity(), getString(R.string.verify_email_toast_msg), Toast.LENGTH_LONG).show();
            } else {
                // Builds the logged message the same way as the details handler, preferring the
                // server's error message when the model has one.
                String errorMsg = getString(R.string.error_txt) + response.getErrorMessage();
                if (model != null) {
                    errorMsg = model.getmErrorObj() != null ? getString(R.string.error_txt) + model.getmErrorObj().getmErrorMsg() : errorMsg;
                    AppUtils.handleResponseError(response, getActivity());
                }
                ErrorLogger.tag("VerifyEmailProfileUpdateApi");
                ErrorLogger.warn(errorMsg);
            }
        }
    }


    @Override
    public void onDestroy() {
        // The dialog is dismissed before the fragment is torn down so a dialog left open by an
        // unfinished request does not outlive its activity.
        dismissProgress();
        super.onDestroy();
    }

    /**
     * Creates the dialog once and reuses it for later requests, only updating its message; while
     * detached there is no activity, so nothing is shown.
     */
    protected void showProgress(String msg) {
        if (getActivity() != null) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    protected void dismissProgress() {
        // Dismisses only a dialog that exists and is showing, so repeated calls, or calls before
        // any request, do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
