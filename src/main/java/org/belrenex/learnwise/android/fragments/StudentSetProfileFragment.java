/*
 * Runs the student profile-completion screen: it reads the User passed in the arguments and a
 * saved token, prefills name, email, institute and photo, and loads phone country codes in the
 * background to preselect the institute's country. The student picks a stream from a list fetched
 * from the server and can pick a photo, which goes through a crop activity before it is kept as a
 * bitmap. On submit the fields are checked in a fixed order; if all pass, they are copied into the
 * same User object and posted to one of two endpoints depending on its login type. A successful
 * reply goes to the host AuthenticationActivity's completeLogin. The fragment relies on
 * getContentView running before onActivityCreated, and on the stream list having loaded before a
 * stream can be chosen.
 */
package org.belrenex.learnwise.android.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.logging.ErrorLogger;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.belrenex.learnwise.android.AuthenticationActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.customviews.RoundedImageView;
import org.belrenex.learnwise.android.ecell.BaseFragment;
import org.belrenex.learnwise.android.ecell.CountryCodeFragment;
import org.belrenex.learnwise.android.models.CountryCodeListModel;
import org.belrenex.learnwise.android.models.CountyCodeNetworkModel;
import org.belrenex.learnwise.android.models.InstituteList;
import org.belrenex.learnwise.android.models.LoginNetworkModel;
import org.belrenex.learnwise.android.models.StreamsData;
import org.belrenex.learnwise.android.models.StreamsNetworkModel;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Screen where a student sets up their profile.
 */

public class StudentSetProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated layout that every later view lookup goes through, so it must be set by
     * getContentView before any other method touches the views.
     */
    private View rootView;
    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText countryCodeEdit;
    private EditText emailEdit;
    private EditText yearEdit;
    private EditText streamEdit;
    private EditText otherStreamEdit;
    private TextView instituteText;
    private RoundedImageView schoolLogoView;
    private RadioGroup genderGroup;
    /**
     * Recomputed on every isYearValid call and then read by the year error message, so the message
     * always shows the range from the most recent check.
     */
    int minYear, maxYear;
    private User user;
    private InstituteList.Institute institute;
    /**
     * Preselected item of the stream dialog: 0 checks the first stream on the first opening, and
     * later openings start from the last stream confirmed with OK.
     */
    int selectedStreamIndex = 0;
    /**
     * Stays null until a successful streams response; collectFormData maps the chosen stream text
     * back to a position in this array.
     */
    String[] streamNames;
    /**
     * Starts empty and is replaced with the server's list when the country-code request succeeds.
     */
    List<CountryCodeListModel.CountryCode> countryCodes = new ArrayList<>();
    /**
     * Set from the downloaded profile picture or from the cropped image; when null, the submit
     * parameters carry an empty image_data.
     */
    private Bitmap profileBitmap = null;
    /**
     * File URI the crop activity is told to write to; onActivityResult reads the bitmap from it
     * when request code 2 returns.
     */
    private Uri cropImageUri;
    /**
     * Read from preferences in readArguments; when non-empty it is passed to completeLogin in
     * place of the token in the submit response.
     */
    private String userToken;

    /**
     * @param user the logged in student
     */
    public static StudentSetProfileFragment newInstance(User user) {
        // The User is stored under "user_model", the same key readArguments reads back.
        StudentSetProfileFragment fragment = new StudentSetProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable("user_model", user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getContentView() {
        // Inflation comes first because bindViews looks up views through rootView. readArguments
        // runs before bindViews because bindViews starts the country-code request, whose callback
        // reads the user's institute address.
        rootView = inflateLayout(R.layout.fragment_student_set_profile);
        ((AuthenticationActivity)getActivity()).setFullScreen(false);
        setHeaderVisible(false);
        readArguments();
        bindViews();
        return rootView;
    }

    private void readArguments() {
        if (getArguments() != null) {
            if (getArguments().containsKey("user_model")) {
                user = getArguments().getParcelable("user_model");
            }
            // The token is only read when arguments exist; otherwise userToken stays null and the
            // response token is used on success.
            userToken = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token");
        }
    }

    /**
     * Method to bind the views
     */
    private void bindViews() {
        nameEdit = rootView.findViewById(R.id.student_name);
        emailEdit = rootView.findViewById(R.id.student_email_id);
        mobileEdit = rootView.findViewById(R.id.student_mobile_no);
        countryCodeEdit = rootView.findViewById(R.id.faculty_country_code);
        yearEdit = rootView.findViewById(R.id.student_graduation_year);
        streamEdit = rootView.findViewById(R.id.edt_add_stream);
        otherStreamEdit = rootView.findViewById(R.id.edt_other_stream);
        // The free-text stream field starts hidden and is shown only when the stream dialog
        // confirms one of the "other" labels.
        otherStreamEdit.setVisibility(View.GONE);
        schoolLogoView = rootView.findViewById(R.id.school_logo);
        instituteText = rootView.findViewById(R.id.txt_institute);
        genderGroup = rootView.findViewById(R.id.radio_group);

        rootView.findViewById(R.id.faculty_country_code).setOnClickListener(this);
        rootView.findViewById(R.id.btn_submit).setOnClickListener(this);
        rootView.findViewById(R.id.profile_photo).setOnClickListener(this);
        rootView.findViewById(R.id.edt_add_stream).setOnClickListener(this);
        // A disabled view delivers no clicks, so while this stays disabled the country is filled
        // by selectCountryFromProfile or onCountrySelected.
        rootView.findViewById(R.id.faculty_country_code).setEnabled(false);
        // Starts the country-code request; the list arrives later in onCountryCodesResponse.
        loadCountryCodes();
    }


    /**
     * Fills the country name field and the phone_code field from the country-code entry whose name
     * equals the institute address's country; if nothing matches, both fields keep their current
     * text.
     */
    private void selectCountryFromProfile() {
        if (user == null || user.getmInstitute() == null || user.getmInstitute().getmAddress() == null)
            return;
        for (int i = 0; i < countryCodes.size(); i++) {
            // Matching runs only when the user, its institute and the institute's address are non-null.
            // Matching is by exact country name; if names repeat, the last match wins.
            if (countryCodes.get(i).getCountryName().equals(user.getmInstitute().getmAddress().getCountry())) {
                countryCodeEdit.setText(countryCodes.get(i).getCountryName());
                ((EditText) rootView.findViewById(R.id.phone_code)).setText(countryCodes.get(i).getCountryCode());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen view on every resume, not only on first display.
        LearnWiseApplication.getInstance().logScreenView(
                AppUtils.isUserTypeFour(getActivity()),
                " Student profile setup screen ");
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id with no case is ignored.
        switch (v.getId()) {
            case R.id.edt_add_stream:
                loadStreams();
                break;
            case R.id.faculty_country_code:
                showCountryDialog();
                break;
            case R.id.btn_submit:
                validateAndSubmit();
                break;
            case R.id.profile_photo:
                onPhotoClick();
                break;
            default:

        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point getContentView has bound the views and read the user, so the prefill can
        // write into the fields.
        loadProfile(user);
    }

    /**
     * Runs only when the stored user is non-null. The institute comes from that stored user, while
     * the picture and fields are filled from the argument, which onActivityCreated passes as the
     * same object.
     */
    private void loadProfile(User user) {
        if (this.user != null) {
            setInstitute(this.user.getmInstitute());
            loadProfilePic(user);
            fillFields(user);
        }
    }
    /**
     *  to fill the profile of student
     * @param user
     */
    private void fillFields(User user) {
        if (user != null) {
            nameEdit.setText(this.user.getmFullName());
            emailEdit.setText(user.getmEmailId());
        }
    }
    private void loadProfilePic(User user) {
        // A null or empty picture URL leaves the default image and a null profileBitmap.
        if (user != null && user.getmProfilePic() != null && !user.getmProfilePic().isEmpty()) {
            loadImage(user.getmProfilePic());
        }
    }
    /**
     * to load profile image with Picasso image loading library
     * @param imageUrl
     */
    private void loadImage(String imageUrl) {
        if (!imageUrl.isEmpty()) {
            // On success the bitmap is both shown and kept for image_data on submit; on failure
            // profileBitmap is cleared so no image is sent. onPrepareLoad does nothing.
            Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            showPhoto(bitmap);
                            setProfileBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            setProfileBitmap(null);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    };
            // The load itself is handed to AppUtils together with this target.
            AppUtils.loadIntoTarget(getActivity(), imageUrl, target);
        }
    }

    public void setInstitute(InstituteList.Institute institute) {
        // A null institute is ignored, so the earlier institute and its label stay in place.
        if (institute != null) {
            this.institute = institute;
            instituteText.setText(this.institute.getmName());
        }
    }

    private void onPhotoClick() {
        openPhotoPicker();
    }

    /**
     * open media picker to pick profile pic.
     */
    public void openPhotoPicker() {
        // When the permission check returns false, only a toast is shown and no picker is
        // launched. Request code 10 is also the code onActivityResult checks for the picked image.
        if (((AuthenticationActivity)getActivity()).requestStoragePermission(getActivity(),10)) {
            Intent intent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            );
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(
                    Intent.createChooser(intent, "Select profile picture."),
                    10
            );
        } else {
            Toast.makeText(getActivity(), "Please enable permission in app settings", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo selection takes two steps: code 10 returns the picked image, which is resolved and
        // sent to the crop activity; code 2 returns after cropping. Example: pick an image, and 10
        // arrives, cropImage launches with code 2; when that returns OK, the bitmap is read from
        // cropImageUri.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (null == data) {
                AppUtils2.showToast(getActivity(), "Invalid File");
                return;
            }
            Uri selectedImageUri = data.getData();
            // If the picked URI can't be resolved, nothing further happens and no message is
            // shown.
            Uri uri = AppUtils.resolveImageUri(getActivity(), selectedImageUri);
            if(uri!=null)
                cropImage(uri);
        } else if (requestCode == 2 && resultCode==Activity.RESULT_OK && data != null && cropImageUri != null) {
            // If the loader yields null, the photo view keeps its previous image, but
            // profileBitmap is cleared and no image is submitted.
            setProfileBitmap(AppUtils.loadBitmapFromUri(getActivity(), cropImageUri));
            showPhoto(getProfileBitmap());
        }
    }

    private void showPhoto(Bitmap bitmap) {
        if (bitmap != null) {
            // The profile_photo view is both the click target that opens the picker and the view
            // that shows the chosen image.
            RoundedImageView profileView = rootView.findViewById(R.id.profile_photo);
            profileView.setImageBitmap(bitmap);
        }
    }

    private void setProfileBitmap(Bitmap profileBitmap) {
        this.profileBitmap =  profileBitmap;
    }

    private Bitmap getProfileBitmap() {
        return profileBitmap;
    }

    /**
     * Returns true once the crop activity has been launched, and false for a null URI or when no
     * activity handles the crop intent.
     */
    private boolean cropImage(Uri uri) {
        try {
            if (uri != null) {
                // Implicit intent for an external crop handler; if none is installed,
                // startActivityForResult throws ActivityNotFoundException, which the outer catch
                // turns into a toast.
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                // indicate image type and Uri
                cropIntent.setDataAndType(uri, "image/*");
                // set crop properties
                cropIntent.putExtra("crop", "true");
                // indicate output X and Y
                cropIntent.putExtra("aspectX", 1);
                // A 1:1 aspect with a 200 by 200 output asks for a square crop.
                cropIntent.putExtra("aspectY", 1);
                cropIntent.putExtra("scale", true);
                cropIntent.putExtra("outputX", 200);
                cropIntent.putExtra("outputY", 200);
                // retrieve data on return
                cropIntent.putExtra("return-data", false);
                // A failure to create the file is logged, and the crop is still launched with that
                // file's URI.
                File croppedImage = createImageFile("CROP_");
                try {
                    croppedImage.createNewFile();
                } catch (IOException e) {
                    Log.e("IO", String.valueOf(e));
                    AppUtils2.logError("io",e.getMessage());
                }

                // Stored before the launch so that the code-2 branch of onActivityResult knows
                // which file to read.
                cropImageUri = Uri.fromFile(croppedImage);
                cropIntent.putExtra("output", cropImageUri);
                startActivityForResult(cropIntent, 2);
                return true;
            }
        } catch (ActivityNotFoundException anfe) {
            // display an error message
            Log.e("IO", String.valueOf(anfe));
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
        return false;
    }

    private File createImageFile(String prefix) {
        // A null or empty prefix falls back to "IMG_".
        if (prefix == null || "".equalsIgnoreCase(prefix)) {
            prefix = "IMG_";
        }

        // The folder sits directly under the external storage root; mkdir creates only this one
        // level.
        File path = new File(Environment.getExternalStorageDirectory() + "/mypics/");

        // Logs only when the folder was missing and got created; if creating it fails, nothing is
        // reported.
        if (!path.exists() && path.mkdir()) {
            AppUtils2.log(path.getAbsolutePath() + " directory created");
        }

        // The name is the prefix plus the current time in milliseconds, so prefix "CROP_" at time
        // 123456 gives "CROP_123456.jpg".
        File f = new File(path, prefix + System.currentTimeMillis() + ".jpg");

        // A file that already has this name is deleted and recreated empty, so the crop output
        // never lands on old content.
        if (f.exists()) {
            f.delete();

            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.e("createNewFile: ", String.valueOf(e));
            }
        }

        return f;
    }

    /*
    show country codes
     */
    private void showCountryDialog() {
        CountryCodeFragment dialogFragment = CountryCodeFragment.newInstance(true);
        // The dialog's selection is forwarded to this fragment's onCountrySelected.
        dialogFragment.setListener(new CountryCodeFragment.CountryCodeSelectListener() {
            @Override
            public void onCountrySelected(CountryCodeListModel.CountryCode countryCode) {
                StudentSetProfileFragment.this.onCountrySelected(countryCode);
            }
        });
        // The same tag is used by dismissCountryDialog to find this dialog again.
        dialogFragment.show(getChildFragmentManager(), "countrycodeFragmentTag");
    }

    /*
    get info of country selected by user
     */
    private void onCountrySelected(CountryCodeListModel.CountryCode countryCode) {
        // A null selection is ignored and leaves the dialog open.
        if (countryCode != null) {
            countryCodeEdit.setText(countryCode.getCountryName());
            ((EditText) rootView.findViewById(R.id.phone_code)).setText(countryCode.getCountryCode());
            dismissCountryDialog();
        }
    }

    private void dismissCountryDialog() {
        CountryCodeFragment dialogFragment = (CountryCodeFragment) getChildFragmentManager().findFragmentByTag("countrycodeFragmentTag");
        // Dismisses only when the tagged dialog exists and is visible; otherwise the call does
        // nothing.
        if (dialogFragment != null && dialogFragment.isVisible())
            dialogFragment.dismiss();
    }

    private void loadStreams() {
        // The progress dialog shown here is hidden in onStreamsResponse, and only while the
        // fragment is still added.
        showProgressDialog(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.allStreamsUrl());
        request.setMethod(0);
        request.setResult(new StreamsNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // The finished request comes back here with its parsed StreamsNetworkModel and any
                // error text.
                onStreamsResponse(request);
            }
        });
        new NetworkManager().execute(request);
    }

    /*
    to streams response
     */
    private void onStreamsResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        // If the fragment has been detached, the response is dropped entirely, including hiding
        // the progress dialog.
        if (isAdded()) {
            hideProgressDialog();
            StreamsNetworkModel result = (StreamsNetworkModel) request.getResult();
            // no error obtained and success is true
            if (request.getTimeout() == 0 && result != null && result.getmStatus() != null && result.getmStatus().ismIsSuccess()) {
                // A successful response with a null data list shows neither a dialog nor an error.
                // Otherwise stream names are copied in order, so 3 entries give a 3-element array
                // that indexes the dialog's items.
                if (result.getData() != null) {
                    streamNames = new String[result.getData().size()];
                    for (int i = 0; i < result.getData().size(); i++) {
                        streamNames[i] = ((StreamsData) result.getData().get(i)).getStreamName();
                    }
                    showStreamDialog(streamNames);
                }
            } else {
                // use common error message if result object is null
                String errorMessage = getString(R.string.error_txt) + request.getErrorMessage();
                // The message starts from the request's error text and is replaced by the server's
                // error message when the result has one; handleResponseError is called only when a
                // result object exists.
                if (result != null) {
                    if (result.getmErrorObj() != null) {
                        errorMessage = getString(R.string.error_txt) + result.getmErrorObj().getmErrorMsg();
                    }
                    AppUtils.handleResponseError(request, getActivity());
                }
                // The tag is set before the warning so the warning is recorded under this API's
                // name.
                ErrorLogger.tag("GetAllStreamsApi");
                ErrorLogger.warn(errorMessage);
                showErrorSnackbar(errorMessage);
            }
        }
    }

    /**
     * to show streams in  a custom dialog
     * @param items
     */
    private void showStreamDialog(final String[] items) {
        // Item clicks have no listener; the checked position is read only when OK is pressed, so
        // cancelling keeps the earlier choice.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(items, selectedStreamIndex, null)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // The confirmed position is kept so the next opening of the dialog
                        // preselects it.
                        selectedStreamIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        streamEdit.setText(items[selectedStreamIndex]);
                        // Compares the trimmed text, ignoring case, against four literal labels. A
                        // match reveals the free-text field; any other stream hides it, clears its
                        // text and error, so no stale text is submitted.
                        if ("Others".equalsIgnoreCase(streamEdit.getText().toString().trim())
                                || "Outros".equalsIgnoreCase(streamEdit.getText().toString().trim())
                                || "Lainnya".equalsIgnoreCase(streamEdit.getText().toString().trim())
                                || "Otros".equalsIgnoreCase(streamEdit.getText().toString().trim())) {
                            otherStreamEdit.setVisibility(View.VISIBLE);
                            ((TextInputLayout) rootView.findViewById(R.id.other_stream_text_input_layout)).setVisibility(View.VISIBLE);
                        } else {
                            otherStreamEdit.setVisibility(View.GONE);
                            otherStreamEdit.setText("");
                            ((TextInputLayout) rootView.findViewById(R.id.other_stream_text_input_layout)).setError(null);
                            ((TextInputLayout) rootView.findViewById(R.id.other_stream_text_input_layout)).setVisibility(View.GONE);
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void validateAndSubmit() {
        // Errors are cleared first so that only the first failing field shows an error after this
        // check.
        clearErrors();
        // Checks run in this order: name, country, mobile present, mobile valid, year present,
        // year in range, stream present, then free-text stream when an "other" label is chosen.
        // The first failure sets its error and stops; only a full pass reaches collectFormData.
        if (nameEdit != null && !"".equals(nameEdit.getText().toString().trim())) {
            if (countryCodeEdit != null && !"".equals(countryCodeEdit.getText().toString().trim())) {
                if (mobileEdit != null && !"".equals(mobileEdit.getText().toString().trim())) {
                    if (!AppUtils2.isValidPhone(mobileEdit.getText().toString().trim()))
                        ((TextInputLayout) rootView.findViewById(R.id.faculty_mobile_text_input_layout)).setError(getString(R.string.faculty_setup_error_mobile_invalid));
                    else {
                        if (yearEdit != null && !"".equals(yearEdit.getText().toString().trim())) {
                            if (isYearValid(yearEdit.getText().toString().trim())) {
                                if (streamEdit != null && !"".equals(streamEdit.getText().toString().trim())) {
                                    if ("Others".equalsIgnoreCase(streamEdit.getText().toString().trim())
                                            || "Outros".equalsIgnoreCase(streamEdit.getText().toString().trim())
                                            || "Lainnya".equalsIgnoreCase(streamEdit.getText().toString().trim())
                                            || "Otros".equalsIgnoreCase(streamEdit.getText().toString().trim())) {
                                        if (otherStreamEdit.getText().toString().trim().isEmpty()) {
                                            ((TextInputLayout) rootView.findViewById(R.id.other_stream_text_input_layout)).setError(getString(R.string.enter_other_stream));
                                        } else {
                                            collectFormData();
                                        }
                                    } else {
                                        collectFormData();
                                    }
                                } else {
                                    ((TextInputLayout) rootView.findViewById(R.id.add_stream_text_input_layout)).setError(getString(R.string.enter_stream));
                                }
                            } else
                                ((TextInputLayout) rootView.findViewById(R.id.year_text_input_layout)).setError(getString(R.string.year_between) + minYear + getString(R.string.to_year) + maxYear);
                        } else
                            ((TextInputLayout) rootView.findViewById(R.id.year_text_input_layout)).setError(getString(R.string.enter_yop));
                    }

                } else {
                    ((TextInputLayout) rootView.findViewById(R.id.faculty_mobile_text_input_layout)).setError(getString(R.string.faculty_setup_error_mobile));
                }
            } else {
                ((TextInputLayout) rootView.findViewById(R.id.faculty_country_code_input_layout)).setError(getString(R.string.faculty_setup_error_country_code));
            }
        } else {
            ((TextInputLayout) rootView.findViewById(R.id.faculty_name_text_input_layout)).setError(getString(R.string.enter_name_error));
        }
    }

    /**
     * The range starts from the user's creation date when the user, its creation date and a
     * non-empty email are all present, and otherwise from today. If the base year is Y, years Y
     * through Y+5 inclusive pass, so Y+6 and Y-1 fail.
     */
    private boolean isYearValid(String year) {
        int enteredYear = Integer.parseInt(year);
        Calendar calendar;
        if (user != null && user.getmCreatedAt() != null && !user.getmEmailId().isEmpty())
            calendar = AppUtils.parseCalendar(user.getmCreatedAt(), "yyyy-MM-dd");
        else
            calendar = Calendar.getInstance();
        minYear = calendar.get(Calendar.YEAR);

        // add changes the calendar in place, which is why minYear is read before it.
        calendar.add(Calendar.YEAR, 5);
        maxYear = calendar.get(Calendar.YEAR);

        if (enteredYear < minYear)
            return false;
        else if (enteredYear > maxYear)
            return false;
        return true;
    }

    private void collectFormData() {
        if (user != null) {
            // Becomes the 1-based position of the last name in streamNames equal to the stream
            // text, or stays 0 if none matches; with {"A","B","C"} and text "B", i is 1 and the
            // value is 2.
            int streamPosition = 0;
            for (int i = 0; i < streamNames.length; i++) {
                if (streamEdit.getText().toString().trim().equals(streamNames[i]))
                    streamPosition = i + 1;
            }
            // One part sets a two-space last name; otherwise only the first two parts are used as
            // first and last name.
            String[] name = AppUtils.splitNameParts(nameEdit.getText().toString().trim());
            if (name.length == 1) {
                user.setmFirstName(name[0]);
                user.setmLastName("  ");
            } else {
                user.setmFirstName(name[0]);
                user.setmLastName(name[1]);
            }
            user.setmEmailId(emailEdit.getText().toString().trim());
            user.setmPhone(mobileEdit.getText().toString().trim());
            user.setmInstitute(institute);
            // The dialling code comes from the phone_code field, not from the country-name field.
            user.setmCountryCode(((EditText) rootView.findViewById(R.id.phone_code)).getText().toString().trim());
            user.setmPassingYear(yearEdit.getText().toString().trim());
            user.setmGender(getGender());
            user.setmStreamId(String.valueOf(streamPosition));
            // Left untrimmed; it is empty whenever a non-"other" stream was confirmed, because the
            // dialog clears it.
            user.setmOtherStream(otherStreamEdit.getText().toString());
            // The fields above are written into the fragment's own User object before it is
            // submitted.
            submitProfile(user);
        }
    }

    private void submitProfile(final User user) {
        showProgressDialog(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        Map<String, String> params;
        Log.d("user-type",String.valueOf(user.getmLoginType()));
        // Login types 0 and 5 use the plain parameter set, the profile-update URL and path "2";
        // every other type uses the social parameter set, which adds social ids, with the social
        // endpoint and path "1".
        if (user.getmLoginType() == 0 ||
                user.getmLoginType() == 5) {
            params = buildParams(user);
            request.setUrl(ApiEndpoints.studentProfileUpdateUrl());
            request.setPath(intToString(2));
        } else {
            params = buildSocialParams(user);
            request.setUrl(ApiEndpoints.endpointUrl(ApiEndpoint.STUDENTS_COMPLETE_PROFILE_SOCIAL));
            request.setPath(intToString(1));
        }
        // Both branches share the method value, the LoginNetworkModel result and the callback.
        request.setMethod(1);
        request.setResult(new LoginNetworkModel());
        request.setParams(params);
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // The progress dialog is hidden before onSubmitResponse checks isAdded, unlike the
                // streams flow, which hides it only after that check.
                hideProgressDialog();
                onSubmitResponse(request, user);
            }
        });
        new NetworkManager().execute(request);
    }

    private void onSubmitResponse(ApiRequest request, User user) {
        AppUtils2.log(request.getErrorMessage());
        if (isAdded()) {
            LoginNetworkModel result = (LoginNetworkModel) request.getResult();
            // no error obtained and success is true
            if (request.getTimeout() == 0 && result != null && result.getmStatus() != null && result.getmStatus().ismIsSuccess()) {
                // A success without login data or user data returns quietly: no completeLogin call
                // and no error shown.
                if (result == null || result.getmLoginData() == null || result.getmLoginData().getmUserData() == null)
                    return;
                // Keep the login type on the returned user object.
                result.getmLoginData().getmUserData().setmLoginType(user.getmLoginType());
                // The saved token, when non-empty, is used; otherwise the token from the response
                // is. The stored notification preference is passed through unchanged.
                if (userToken != null && !"".equals(userToken)) {
                    ((AuthenticationActivity) getActivity()).completeLogin(userToken, result.getmLoginData().getmUserData(), AppUtils2.getPreference(getActivity(), "user_notification_disable"));
                } else {
                    ((AuthenticationActivity) getActivity()).completeLogin(result.getmLoginData().getmUserToken(), result.getmLoginData().getmUserData(), AppUtils2.getPreference(getActivity(), "user_notification_disable"));
                }
                // The success event is logged only after completeLogin has been called.
                LearnWiseApplication.getInstance().logEvent(
                        AppUtils.isUserTypeFour(getActivity()),
                        " Student profile setup ",
                        " SuccessFul setup ",
                        AppUtils2.getPreference(getActivity(), "user_email-tag"));
            }
            else {
                // use common error message if result object is null
                String errorMessage = getString(R.string.error_txt) + request.getErrorMessage();
                // Same error pattern as the streams response: server message when present, else
                // the request's error text, followed by a logged warning and a snackbar.
                if (result != null) {
                    if (result.getmErrorObj() != null) {
                        errorMessage = getString(R.string.error_txt) + result.getmErrorObj().getmErrorMsg();
                    }
                    AppUtils.handleResponseError(request, getActivity());
                }
                ErrorLogger.tag("ProfileCompletionApi");
                ErrorLogger.warn(errorMessage);
                showErrorSnackbar(errorMessage);
            }
        }
    }


    private String intToString(int position) {
        // Plain decimal text, so 2 becomes "2".
        return "" + position;
    }

    private Map<String, String> buildParams(User user) {
        // Delegates to buildFormParams, which builds the parameter map for login types 0 and 5.
        return buildFormParams(user);
    }

    private Map<String, String> buildFormParams(User user) {
        // user_type_id is always "4". institute_id reads the institute set by collectFormData, so
        // an institute must have been set through setInstitute before submitting.
        Map<String, String> params = new HashMap<>();
        params.put("first_name", user.getmFirstName());
        params.put("last_name", user.getmLastName());
        params.put("email", user.getmEmailId());
        params.put("phone", AppUtils.joinWithDash(user.getmCountryCode(), user.getmPhone()));
        params.put("user_type_id", "4");
        params.put("institute_id", user.getmInstitute().getmId());
        params.put("gender", user.getmGender());
        params.put("passing_year", user.getmPassingYear());
        params.put("stream_id", user.getmStreamId());
        params.put("other_stream", user.getmOtherStream());
        // image_data is an empty string when no bitmap was loaded or cropped.
        if (profileBitmap != null)
            params.put("image_data", encodeImage(profileBitmap));
        else
            params.put("image_data", "");
        return params;
    }

    private Map<String, String> buildSocialParams(User user) {
        // Same keys as buildFormParams plus the two social-network fields; the social type is
        // turned into text by string concatenation.
        Map<String, String> params = new HashMap<>();
        params.put("first_name", user.getmFirstName());
        params.put("last_name", user.getmLastName());
        params.put("email", user.getmEmailId());
        params.put("phone", AppUtils.joinWithDash(user.getmCountryCode(), user.getmPhone()));
        params.put("gender", user.getmGender());
        params.put("passing_year", user.getmPassingYear());
        params.put("stream_id", user.getmStreamId());
        params.put("other_stream", user.getmOtherStream());
        params.put("user_type_id", "4");
        params.put("institute_id", user.getmInstitute().getmId());
        params.put("social_network_user_id", user.getmSocialId());
        params.put("social_network_type_id", "" + user.getmSocialType());
        if (profileBitmap != null)
            params.put("image_data", encodeImage(profileBitmap));
        else
            params.put("image_data", "");
        return params;
    }

    private String encodeImage(Bitmap bitmap) {
        // The PNG bytes are Base64-encoded without line breaks and prefixed with a data-URI
        // header. Example: 3 bytes give 4 Base64 characters after "data:image/png;base64,".
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        // The bitmap is compressed as PNG (the quality value is ignored) before encoding.
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        byte[] b = baos.toByteArray();
        return "data:image/png;base64,"+ StringUtils.newStringUtf8(Base64.encodeBase64(b, false));
    }

    private String getGender() {
        // The trimmed label of the checked radio button is what gets sent as gender.
        int selectedID = genderGroup.getCheckedRadioButtonId();
        RadioButton sex = rootView.findViewById(selectedID);
        return sex.getText().toString().trim();
    }

    /**
     * Clears the error on every input layout that validateAndSubmit can mark.
     */
    private void clearErrors() {
        ((TextInputLayout) rootView.findViewById(R.id.faculty_name_text_input_layout)).setError(null);
        ((TextInputLayout) rootView.findViewById(R.id.faculty_country_code_input_layout)).setError(null);
        ((TextInputLayout) rootView.findViewById(R.id.faculty_mobile_text_input_layout)).setError(null);
        ((TextInputLayout) rootView.findViewById(R.id.faculty_mobile_text_input_layout)).setError(null);
        ((TextInputLayout) rootView.findViewById(R.id.year_text_input_layout)).setError(null);
        ((TextInputLayout) rootView.findViewById(R.id.add_stream_text_input_layout)).setError(null);
        ((TextInputLayout) rootView.findViewById(R.id.other_stream_text_input_layout)).setError(null);
    }

    private void loadCountryCodes() {
        // Unlike loadStreams, this request shows no progress dialog.
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.phoneCodesUrl());
        apiRequest.setMethod(0);
        apiRequest.setResult(new CountyCodeNetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onCountryCodesResponse(request);
            }
        });
        NetworkManager manager = new NetworkManager();
        manager.execute(apiRequest);
    }

    /**
     * On success the raw response is saved under "countryCodeTag" unless it was served from cache;
     * then the list is replaced and the institute's country is selected. On failure the message
     * uses the "errorMessage" entry of the server's error field list and is only logged, without a
     * snackbar.
     */
    private void onCountryCodesResponse(ApiRequest apiRequest) {
        if (isAdded()) {
            AppUtils2.log(apiRequest.getErrorMessage());
            CountyCodeNetworkModel responseObj = (CountyCodeNetworkModel) apiRequest.getResult();
            if(responseObj != null && responseObj.getmStatus() != null && apiRequest.getResult().getmStatus().ismIsSuccess()){
                if (!apiRequest.isUseCache()) {
                    AppUtils2.saveString(LearnWiseApplication.getAppContext(), "countryCodeTag", apiRequest.getResponseText());
                }
                countryCodes = responseObj.getDataList().getCountryListModel().getCountryList();
                selectCountryFromProfile();
            } else {
                String errorMessage = getString(R.string.error_txt) + apiRequest.getErrorMessage();
                if (responseObj != null) {
                    if (responseObj.getmErrorObj() != null) {
                        errorMessage = getString(R.string.error_txt) + responseObj.getmErrorObj().getmErrorFieldList().get("errorMessage");
                    }
                    AppUtils.handleResponseError(apiRequest, getActivity());
                }
                ErrorLogger.tag("CountryCodeApi");
                ErrorLogger.warn(errorMessage);
            }
        }
    }
}
