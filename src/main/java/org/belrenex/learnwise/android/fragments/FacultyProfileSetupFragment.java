/*
 * Shows a profile form for a new faculty user and posts the completed profile to the teacher
 * profile-completion endpoint. getContentView reads the user and token from the arguments, fills
 * the name fields and starts an asynchronous country-code fetch. When the fetch succeeds, the
 * country matching the institute address is preselected; the picker dialog can also fill the
 * country name and phone_code fields. The image path runs gallery pick, then resolveImageUri, then
 * a crop intent writing to croppedImageUri, then profileBitmap, which buildRequestParams
 * Base64-encodes. On a successful response the returned user data is handed to
 * AuthenticationActivity.completeLogin.
 */
package org.belrenex.learnwise.android.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.belrenex.learnwise.android.AuthenticationActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.customviews.RoundedImageView;
import org.belrenex.learnwise.android.ecell.BaseFragment;
import org.belrenex.learnwise.android.ecell.CountryCodeFragment;
import org.belrenex.learnwise.android.models.CountryCodeListModel;
import org.belrenex.learnwise.android.models.CountyCodeNetworkModel;
import org.belrenex.learnwise.android.models.LoginNetworkModel;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

import app.logging.ErrorLogger;

/**
 * Faculty profile setup screen, called for new faculty users
 * to complete profile before going to the next level
 */
public class FacultyProfileSetupFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for the gallery pick, also passed to requestStoragePermission; onActivityResult
     * uses it to tell this result from the crop result.
     */
    private static final int FILE_SELECT_CODE = 1;
    private static final int CROP_SELECT_CODE = 2;
    private User user;
    private String token;
    /**
     * Set by cropImage before the crop activity starts, so that the CROP_SELECT_CODE branch of
     * onActivityResult knows which file to read the cropped image from.
     */
    private Uri croppedImageUri;

    private View rootView;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText mobileField;
    private EditText countryCodeField;
    /**
     * Empty until onCountryCodesResponse replaces it with the server list, so
     * selectCountryFromInstitute finds nothing before the fetch succeeds.
     */
    List<CountryCodeListModel.CountryCode> countryCodes = new ArrayList<CountryCodeListModel.CountryCode>();

    /**
     * Null means no image was chosen; buildRequestParams then sends an empty image_data value.
     */
    private Bitmap profileBitmap = null;

    /**
     * Returns a new instance of this fragment
     */
    public static FacultyProfileSetupFragment newInstance(User mUser, String userToken) {
        // Passing the user and token through arguments lets readArguments recover them when the
        // system recreates the fragment.
        FacultyProfileSetupFragment fragment = new FacultyProfileSetupFragment();
        Bundle args = new Bundle();
        args.putParcelable("user_model", mUser);
        args.putString("user_token", userToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getContentView() {
        rootView = inflateLayout(R.layout.fragment_faculty_set_profile);
        ((AuthenticationActivity) getActivity()).setFullScreen(false);
        setHeaderVisible(false);

        // Must run before initViews, which calls user.getmFirstName() and user.getmLastName()
        // directly, so the "user_model" argument is required.
        readArguments();
        initViews();
        return rootView;
    }

    private void readArguments() {
        if (getArguments() != null) {
            // The user is read only when its key is present, but the token is read regardless;
            // submitProfile calls token.isEmpty(), so a token must be supplied.
            if (getArguments().containsKey("user_model")) {
                user = getArguments().getParcelable("user_model");
            }
            token = getArguments().getString("user_token");
        }
    }

    private void initViews() {
        firstNameField = rootView.findViewById(R.id.faculty_name);
        firstNameField.setText(user.getmFirstName());
        lastNameField = rootView.findViewById(R.id.faculty_last_name);
        lastNameField.setText(user.getmLastName());
        mobileField = rootView.findViewById(R.id.faculty_mobile_number);
        countryCodeField = rootView.findViewById(R.id.faculty_country_code);
        countryCodeField.setOnClickListener(this);
        rootView.findViewById(R.id.submit_button).setOnClickListener(this);
        rootView.findViewById(R.id.upload_profile_image).setOnClickListener(this);

        countryCodeField.setEnabled(false);
        // The request is asynchronous; its result is handled later in onCountryCodesResponse.
        loadCountryCodes();
    }

    private void selectCountryFromInstitute() {
        // Skips preselection when any link from user to institute address is missing.
        if (user == null || user.getmInstitute() == null || user.getmInstitute().getmAddress() == null)
            return;
        for (int i = 0; i < countryCodes.size(); i++) {
            // Matches on exact country name against the institute address. With no match both
            // fields stay empty; if several entries match, the last one wins. Runs only when user,
            // institute and address are non-null.
            if (countryCodes.get(i).getCountryName().equals(user.getmInstitute().getmAddress().getCountry())) {
                countryCodeField.setText(countryCodes.get(i).getCountryName());
                ((EditText) rootView.findViewById(R.id.phone_code)).setText(countryCodes.get(i).getCountryCode());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), " Faculty profile setup screen ");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_button:
                // Validation ends in submission only when every check passes.
                validateForm();
                break;

            case R.id.upload_profile_image:
                onUploadImageClicked();
                break;

            case R.id.faculty_country_code:
                openCountryCodePicker();
                break;
        }
    }

    private void validateForm() {
        // Errors from an earlier attempt are cleared first. The checks run in order and stop at
        // the first failure, so at most one field shows an error; with an empty first name and an
        // empty mobile number, only the first-name error appears.
        clearErrors();
        if (firstNameField == null || "".equals(firstNameField.getText().toString().trim())) {
            ((TextInputLayout) rootView.findViewById(R.id.faculty_name_text_input_layout)).setError(getString(R.string.faculty_setup_error_first_name));
            return;
        }

        if (lastNameField == null || "".equals(lastNameField.getText().toString().trim())) {
            ((TextInputLayout) rootView.findViewById(R.id.faculty_last_name_text_input_layout)).setError(getString(R.string.faculty_setup_error_last_name));
            return;
        }

        if (countryCodeField == null || "".equals(countryCodeField.getText().toString().trim())) {
            ((TextInputLayout) rootView.findViewById(R.id.faculty_country_text_input_layout)).setError(getString(R.string.faculty_setup_error_country_code));
            return;
        }

        if (mobileField == null || "".equals(mobileField.getText().toString().trim())) {
            ((TextInputLayout) rootView.findViewById(R.id.faculty_mobile_text_input_layout)).setError(getString(R.string.faculty_setup_error_mobile));
            return;
        }

        // The format check runs only after the empty check, on the trimmed text.
        if (!AppUtils2.isValidPhone(mobileField.getText().toString().trim())) {
            ((TextInputLayout) rootView.findViewById(R.id.faculty_mobile_text_input_layout)).setError(getString(R.string.faculty_setup_error_mobile_invalid));
            return;
        }

        updateUserFromForm();
    }


    private void updateUserFromForm() {
        // With a null user nothing is sent and no error is shown.
        if (user != null) {
            user.setmFirstName(firstNameField.getText().toString().trim());
            user.setmLastName(lastNameField.getText().toString().trim());
            user.setmPhone(mobileField.getText().toString().trim());
            // The stored country code comes from the phone_code field that country selection
            // fills, not from the country name field.
            user.setmCountryCode(((EditText) rootView.findViewById(R.id.phone_code)).getText().toString().trim());

            submitProfile(user);
        }
    }


    private void clearErrors() {
        ((TextInputLayout) rootView.findViewById(R.id.faculty_name_text_input_layout)).setError(null);
        ((TextInputLayout) rootView.findViewById(R.id.faculty_last_name_text_input_layout)).setError(null);
        ((TextInputLayout) rootView.findViewById(R.id.faculty_country_text_input_layout)).setError(null);
        ((TextInputLayout) rootView.findViewById(R.id.faculty_mobile_text_input_layout)).setError(null);
    }

    private void submitProfile(final User userToSubmit) {

        // The dialog is hidden in the response callback, whether the request succeeded or failed.
        showProgressDialog(getString(R.string.loading_msg));

        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        // The Authorization header is added only for a non-empty token; a null token fails here.
        if (!token.isEmpty()) {
            headers.put("Authorization", "Bearer " + token);
        }
        final ApiRequest request = new ApiRequest();
        request.setHeaders(headers);
        Map<String, String> params = buildRequestParams(userToSubmit);

        request.setUrl(ApiEndpoints.endpointUrl(ApiEndpoint.TEACHERS_COMPLETE_PROFILE));
        // intToString(3) yields the path string "3".
        request.setPath(intToString(3));
        request.setMethod(1);
        // NetworkManager fills this model, which onProfileResponse casts back to
        // LoginNetworkModel.
        request.setResult(new LoginNetworkModel());
        request.setParams(params);
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                hideProgressDialog();
                onProfileResponse(request, userToSubmit);
            }
        });
        NetworkManager manager = new NetworkManager();
        manager.execute(request);
    }

    private void onProfileResponse(ApiRequest request, User mUser) {

        AppUtils2.log(request.getErrorMessage());

        // The response arrives asynchronously; once the fragment is detached, getString and
        // getActivity cannot be used, so the whole response is dropped.
        if (isAdded()) {

            LoginNetworkModel loginNetworkModel = (LoginNetworkModel) request.getResult();

            // Success needs all of these: no timeout, a parsed result, a status object and its
            // success flag. Anything else goes to the error branch.
            if (request.getTimeout() == 0 && loginNetworkModel != null && loginNetworkModel.getmStatus() != null && loginNetworkModel.getmStatus().ismIsSuccess()) {

                // A successful status without user data neither completes login nor shows an
                // error.
                if (loginNetworkModel != null && loginNetworkModel.getmLoginData() != null && loginNetworkModel.getmLoginData().getmUserData() != null) {

                    // The login type of the submitted user is copied onto the returned user data
                    // before it is passed to completeLogin along with the stored token.
                    loginNetworkModel.getmLoginData().getmUserData().setmLoginType(mUser.getmLoginType());

                    ((AuthenticationActivity) getActivity()).completeLogin(token, loginNetworkModel.getmLoginData().getmUserData(), AppUtils2.getPreference(getActivity(), "user_notification_disable"));
                    LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()), " Faculty profile setup ", " SuccessFul setup ", AppUtils2.getPreference(getActivity(), "user_email-tag"));
                }

            } else {
                // The default message uses the request's own error text; a server error object
                // replaces it with its message.
                String errorMessage = getString(R.string.error_txt) + request.getErrorMessage();
                if (loginNetworkModel != null) {

                    if (loginNetworkModel.getmErrorObj() != null) {
                        errorMessage = getString(R.string.error_txt) + loginNetworkModel.getmErrorObj().getmErrorMsg();
                    }
                    // Shared response-error handling runs only when a result model was parsed.
                    AppUtils.handleResponseError(request, getActivity());
                }
                ErrorLogger.tag("ProfileCompletionApi");
                ErrorLogger.warn(errorMessage);
                showErrorSnackbar(errorMessage);
            }
        }
    }


    private Map<String, String> buildRequestParams(User mUser) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("first_name", mUser.getmFirstName());
        params.put("last_name", mUser.getmLastName());
        // Country code and phone number are combined by AppUtils.joinWithDash into one "phone"
        // value.
        params.put("phone", AppUtils.joinWithDash(mUser.getmCountryCode(), mUser.getmPhone()));
        params.put("user_type_id", "3");

        // image_data is always sent, either as a PNG data URI or as an empty string.
        if (profileBitmap != null) {
            params.put("image_data", encodeBitmapToBase64(profileBitmap));
        } else {
            params.put("image_data", "");
        }

        return params;

    }

    private String intToString(int intVal) {
        // String concatenation turns the int into its decimal text, for example 3 into "3".
        return intVal + "";
    }


    private void openCountryCodePicker() {
        CountryCodeFragment countryCodeFragment = CountryCodeFragment.newInstance(true);
        countryCodeFragment.setListener(new CountryCodeFragment.CountryCodeSelectListener() {
            @Override
            public void onCountrySelected(CountryCodeListModel.CountryCode countryCode) {
                FacultyProfileSetupFragment.this.onCountrySelected(countryCode);
            }
        });

        // dismissCountryPicker finds the dialog again by this tag.
        countryCodeFragment.show(getChildFragmentManager(), "countrycodeFragmentTag");
    }

    private void onCountrySelected(CountryCodeListModel.CountryCode countryCode) {
        // A null selection is ignored and leaves the picker open.
        if (countryCode != null) {

            countryCodeField.setText(countryCode.getCountryName());
            ((EditText) rootView.findViewById(R.id.phone_code)).setText(countryCode.getCountryCode());
            dismissCountryPicker();
        }
    }

    private void dismissCountryPicker() {
        CountryCodeFragment fragment = (CountryCodeFragment) getChildFragmentManager().findFragmentByTag("countrycodeFragmentTag");
        // Dismisses only a picker that is found and visible, so a second call does nothing.
        if (fragment != null && fragment.isVisible()) {
            fragment.dismiss();
        }
    }


    private String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value is ignored. The bytes are then Base64-encoded unchunked,
        // with no line breaks, so they form a single data URI string.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        byte[] temp = out.toByteArray();
        final byte[] base64 = Base64.encodeBase64(temp, false);
        String img_str = StringUtils.newStringUtf8(base64);
        // The result has the form "data:image/png;base64," followed by the encoded bytes.
        img_str = "data:image/png;base64," + img_str;
        return img_str;
    }


    //-------------- Image Upload and Crop Section------------------//

    private void onUploadImageClicked() {
        bindViews();
    }


    public void bindViews() {
        // When requestStoragePermission returns false, the user is asked to grant the permission
        // in settings instead.
        if (((AuthenticationActivity) getActivity()).requestStoragePermission(getActivity(), FILE_SELECT_CODE)) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select profile picture."), FILE_SELECT_CODE);
        } else {
            Toast.makeText(getActivity(), "Please enable permission in app settings", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed by request code; any result that is not RESULT_OK is ignored.
        if (requestCode == FILE_SELECT_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                AppUtils2.showToast(getActivity(), "Invalid File");
                return;
            }
            Uri selectedImageUri = data.getData();
            // A URI that cannot be resolved is dropped without a message.
            Uri confirmUri = AppUtils.resolveImageUri(getActivity(), selectedImageUri);
            if (confirmUri != null) {
                cropImage(confirmUri);
            } else {
                return;
            }

        } else if (requestCode == CROP_SELECT_CODE && resultCode == Activity.RESULT_OK) {
            // The bitmap is read from croppedImageUri, the file the crop activity was told to
            // write, not from the returned intent's contents.
            if (data != null && croppedImageUri != null) {
                setProfileBitmap(AppUtils.loadBitmapFromUri(getActivity(), croppedImageUri));
                showProfileImage(getProfileBitmap());
            }
        }
    }

    private boolean cropImage(Uri picUri) {
        // Returns false when picUri is null or no activity handles the crop action; otherwise true
        // once the crop activity is launched.
        boolean isCropPerformed = true;
        try {
            if (picUri != null) {
                //call the standard crop action intent (the user device may not support it)
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                //indicate image type and Uri
                cropIntent.setDataAndType(picUri, "image/*");
                //set crop properties
                cropIntent.putExtra("crop", "true");
                //indicate aspect of desired crop
                cropIntent.putExtra("aspectX", 1);
                // A 1:1 aspect ratio keeps the crop square.
                cropIntent.putExtra("aspectY", 1);
                //indicate output X and Y
                cropIntent.putExtra("scale", true);
                // The output is scaled to 200 x 200 pixels.
                cropIntent.putExtra("outputX", 200);
                cropIntent.putExtra("outputY", 200);
                //retrieve data on return
                cropIntent.putExtra("return-data", false);

                // The crop output goes to a new file named like CROP_<millis>.jpg; a failure to
                // create it is only logged, and the crop still starts.
                File f = createImageFile("CROP_");
                try {
                    f.createNewFile();
                } catch (IOException ex) {
                    Log.e("IO", String.valueOf(ex));
                    AppUtils2.logError("io", ex.getMessage());
                }
                // The URI is stored before launching so that onActivityResult can read the result
                // after the crop activity returns.
                croppedImageUri = Uri.fromFile(f);

                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, croppedImageUri);
                //start the activity - we handle returning in onActivityResult
                startActivityForResult(cropIntent, CROP_SELECT_CODE);
            } else {
                isCropPerformed = false;
            }
        }
        //respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            //display an error message
            Log.e("IO", String.valueOf(anfe));
            // Reached when no activity on the device handles the crop intent action; the method
            // then returns false.
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
            toast.show();
            isCropPerformed = false;

        }
        return isCropPerformed;
    }

    private File createImageFile(String namePrefix) {
        String prefix = namePrefix;
        // A null or empty prefix falls back to "IMG_".
        if (prefix == null || "".equalsIgnoreCase(prefix)) {
            prefix = "IMG_";
        }
        // The folder sits directly under the external storage root; mkdir creates only this one
        // level.
        File folder = new File(Environment.getExternalStorageDirectory() + "/mypics/");
        if (!folder.exists()) {
            if (folder.mkdir()) {
                AppUtils2.log(folder.getAbsolutePath() + " directory created");
            }
        }
        // The timestamp in milliseconds keeps names distinct between calls.
        File f = new File(folder, prefix + System.currentTimeMillis() + ".jpg");
        // A file that already exists is replaced by a new empty one.
        if (f.exists()) {
            f.delete();
            try {
                f.createNewFile();
            } catch (IOException ex) {
                Log.e("createNewFile: ", String.valueOf(ex));
            }
        }
        return f;
    }


    private void setProfileBitmap(Bitmap profileBitmap) {
        this.profileBitmap = profileBitmap;
    }

    private void showProfileImage(Bitmap profileBitmap) {
        // A null bitmap, for example from a failed load, leaves the current image in place.
        if (profileBitmap != null) {
            RoundedImageView profileImage = rootView.findViewById(R.id.upload_profile_image);
            profileImage.setImageBitmap(profileBitmap);
        }
    }


    private Bitmap getProfileBitmap() {
        return profileBitmap;
    }

    public User getUser() {
        return user;
    }

    private void loadCountryCodes() {

        // A plain request with no headers or params; the response is parsed into
        // CountyCodeNetworkModel.
        final ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.phoneCodesUrl());
        request.setMethod(0);
        request.setResult(new CountyCodeNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest req) {
                onCountryCodesResponse(req);
            }
        });

        NetworkManager manager = new NetworkManager();
        manager.execute(request);
    }

    private void onCountryCodesResponse(ApiRequest request) {

        AppUtils2.log(request.getErrorMessage());

        CountyCodeNetworkModel countryCodeModel = (CountyCodeNetworkModel) request.getResult();
        // Success requires a parsed model with a status whose success flag is set.
        if (countryCodeModel != null && countryCodeModel.getmStatus() != null && request.getResult().getmStatus().ismIsSuccess()) {

            // Only a freshly fetched response is saved under "countryCodeTag"; a response served
            // from cache is not written again.
            if (!request.isUseCache()) {
                AppUtils2.saveString(LearnWiseApplication.getAppContext(), "countryCodeTag", request.getResponseText());
            }

            // The server list replaces the current list before the institute country is matched
            // against it.
            countryCodes = countryCodeModel.getDataList().getCountryListModel().getCountryList();
            selectCountryFromInstitute();

        } else if (isAdded()) {
            String errorMessage = getString(R.string.error_txt) + request.getErrorMessage();
            if (countryCodeModel != null) {

                if (countryCodeModel.getmErrorObj() != null) {
                    // The server message is read from the error field list under "errorMessage".
                    errorMessage = getString(R.string.error_txt) + countryCodeModel.getmErrorObj().getmErrorFieldList().get("errorMessage");
                }
                // Failures here are logged but not shown to the user, unlike profile submission
                // errors.
                AppUtils.handleResponseError(request, getActivity());
            }
            ErrorLogger.tag("CountryCodeApi");
            ErrorLogger.warn(errorMessage);

        }
    }

}
