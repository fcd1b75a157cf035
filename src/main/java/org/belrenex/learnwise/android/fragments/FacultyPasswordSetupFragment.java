/*
 * Runs the screen shown after a faculty user signs in with a temporary password, where they enter
 * that password, choose a new one and, if still needed, accept the terms and privacy policy. Terms
 * and privacy-policy records are fetched when the view is built, and submitting requires both to
 * be loaded. A valid submit first logs in with the temporary password to get a token, then changes
 * the password with that token and the accepted terms and policy ids. Once that succeeds, the user
 * goes to login completion, the notification screen, or a preferred-language dialog before the
 * profile screen, depending on profile state, user type and the institute's language count.
 */
package org.belrenex.learnwise.android.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.AuthenticationActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.activities.PrivacyPolicyActivity;
import org.belrenex.learnwise.android.activities.TermsAndConditionsActivity;
import org.belrenex.learnwise.android.client.ApiClient;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.customviews.CustomButton;
import org.belrenex.learnwise.android.ecell.BaseFragment;
import org.belrenex.learnwise.android.models.CountryLanguage;
import org.belrenex.learnwise.android.models.InstituteCodeModel;
import org.belrenex.learnwise.android.models.LoginNetworkModel;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.models.newmodels.PrivacyPolicy;
import org.belrenex.learnwise.android.models.newmodels.PrivacyPolicyNetworkModel;
import org.belrenex.learnwise.android.models.newmodels.TermsAndConditions;
import org.belrenex.learnwise.android.models.newmodels.TermsAndConditionsNetworkModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.LanguageUtils;
import org.belrenex.learnwise.android.utility.StatusTypes;
import org.belrenex_foundation.learnwise.android.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Upon successful login with temporary password fragment which will be shown for user to setup temp password with new one
 *
 */
public class FacultyPasswordSetupFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * User passed in through newInstance under the "user_model" key; later steps read its email,
	 * type id and acceptance flags.
	 */
	private User mUser;

	private android.widget.EditText mPasswordField;
	private android.widget.EditText mNewPasswordField;
	private EditText mConfirmPasswordField;

	/**
	 * Language code from the temporary-password login response, used to preselect the matching
	 * label in the language dialog.
	 */
	private String userLanguage;
	private String userToken;
	/**
	 * Copied from the login response's user data just before deciding whether the language dialog
	 * is needed.
	 */
	private boolean languageConsentAccepted;

	private Button mSubmit;
	private android.widget.TextView mPrivacyPolicyText;

	/**
	 * Both records stay null until their fetch succeeds, and submit refuses to continue while
	 * either is null.
	 */
	private TermsAndConditions mTermsAndConditions;
	private PrivacyPolicy mPrivacyPolicy;

	private CheckBox mCheckBoxTermsConditions;
	private TextView invisibleErrorView;
	private View rootView;
	private Spinner languageSpinner;
	/**
	 * Language code picked in the dialog spinner; a label outside the six mapped ones leaves the
	 * previous value in place.
	 */
	private String selectedLanguage;

	/**
	 * @param user
	 * @return fragment with user argument that is loggedIn with temporary password
	 */
	public static FacultyPasswordSetupFragment newInstance(final User user) {
		final FacultyPasswordSetupFragment fragment = new FacultyPasswordSetupFragment();
		final Bundle args = new Bundle();
		// The key must match the one bindViews checks, or mUser stays unset when the view is
		// built.
		args.putParcelable("user_model", user);
		fragment.setArguments(args);
		return fragment;
	}

    @Override
    protected View getContentView() {
		// Order matters: bindViews must set mUser before setBackListener, because
		// updateTermsVisibility reads the user's acceptance flags.
		rootView = inflateLayout(R.layout.sign_in_faculty_flow_email);
		((AuthenticationActivity) getActivity()).setFullScreen(false);
		setHeaderVisible(false);
		bindViews();
		setBackListener();
		return rootView;
	}

	/**
	 * Copies the user out of the fragment arguments, if present, into mUser.
	 */
	private void bindViews() {
		final Bundle args = getArguments();

		if (args != null && args.containsKey("user_model")) {
			mUser = args.getParcelable("user_model");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records a screen view each time the fragment resumes, not only when it is first created.
		LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), " Setup password screen ");
	}

	private void setBackListener() {

		// Wires every clickable view to this fragment's onClick and keeps the text fields and
		// submit button for validation.
		rootView.findViewById(R.id.resend_password).setOnClickListener(this);
		mPasswordField = rootView.findViewById(R.id.password_edittext);
		mNewPasswordField = rootView.findViewById(R.id.new_password_edittext);
		mConfirmPasswordField = rootView.findViewById(R.id.confirm_password_edittext);
		mSubmit = rootView.findViewById(R.id.submit);

		mSubmit.setOnClickListener(this);

		mPrivacyPolicyText = rootView.findViewById(R.id.txt_faculty_privacy_policy);
		mPrivacyPolicyText.setOnClickListener(this);

		final ImageView backImage = rootView.findViewById(R.id.image_back);
		backImage.setOnClickListener(this);
		rootView.findViewById(R.id.txt_faculty_terms_conditions).setOnClickListener(this);

		mCheckBoxTermsConditions = rootView.findViewById(R.id.faculty_check_terms_and_conditions);
		// Ties the submit button's enabled state and colour to the terms checkbox, so the user
		// cannot submit until the box is ticked.
		mCheckBoxTermsConditions.setOnCheckedChangeListener((compoundButton, isChecked) -> {
			if (isChecked) {
				mSubmit.setEnabled(true);
				mSubmit.setBackgroundColor(Color.parseColor("#ff6633"));
			} else {
				mSubmit.setEnabled(false);
				mSubmit.setBackgroundColor(Color.parseColor("#5c000000"));
			}
		});
		// Runs after the checkbox listener is set, so a user who has not accepted both documents
		// starts with submit disabled.
		updateTermsVisibility();
		// Both fetches run at once, each with its own progress dialog; their responses fill
		// mTermsAndConditions and mPrivacyPolicy.
		fetchTermsAndConditions();
		fetchPrivacyPolicy();
	}

	private void updateTermsVisibility() {
		// The terms section is hidden only when both terms and privacy policy are already
		// accepted; otherwise it shows and submit waits for the checkbox.
		if (mUser.getTermsAccepted() && mUser.isPrivacyPolicyAccepted()) {
			rootView.findViewById(R.id.terms_layout).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.terms_layout).setVisibility(View.VISIBLE);
			mSubmit.setEnabled(false);
			mSubmit.setBackgroundColor(Color.parseColor("#5c000000"));
		}
	}

	@Override
	public void onClick(View v) {
		// Routes all clicks registered in setBackListener by view id; unknown ids are ignored.
		switch (v.getId()) {
		case R.id.submit:
			validatePasswordsAndSubmit();
			break;

		case R.id.image_back:
			getActivity().onBackPressed();
			break;

		case R.id.txt_faculty_terms_conditions:
			openTermsAndConditions();
			break;

		case R.id.txt_faculty_privacy_policy:
			openPrivacyPolicy();
			break;

		// Asks for a fresh temporary password to be sent to the user's stored email.
		case R.id.resend_password:
			requestPasswordReset(mUser.getmEmailId());
			break;

		default:
			break;
		}

	}

	// region ---- termsAndConditions ----

	private void openTermsAndConditions() {
		// Opens the terms screen only after the terms fetch has succeeded, so taps before that do
		// nothing.
		if (mTermsAndConditions != null) {
			Intent intent = new Intent(getActivity(), TermsAndConditionsActivity.class);
			startActivity(intent);
		}
	}

	// endregion

	private void openPrivacyPolicy() {
		if (mPrivacyPolicy != null) {
			Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Checks the fields in order and shows only the first failing error, so one tap reports at
	 * most one problem.
	 */
	private void validatePasswordsAndSubmit() {

		// Clears errors left by an earlier attempt before any new check runs.
		clearErrors();

		// Values are trimmed before checking, so a field of only spaces counts as empty.
		if (mPasswordField == null || "".equals(mPasswordField.getText().toString().trim())) {

			final TextInputLayout textInputLayout = rootView.findViewById(R.id.password_text_input_layout);
			textInputLayout.setError(getString(R.string.faculty_setup_temp_password));
		} else if (mNewPasswordField == null || "".equals(mNewPasswordField.getText().toString().trim())) {

			final TextInputLayout textInputLayout = rootView.findViewById(R.id.new_password_text_input_layout);
			textInputLayout.setError(getString(R.string.faculty_setup_new_password));

		} else if (mConfirmPasswordField == null || "".equals(mConfirmPasswordField.getText().toString().trim())) {

			final TextInputLayout textInputLayout = rootView.findViewById(R.id.confirm_password_text_input_layout);
			textInputLayout.setError(getString(R.string.faculty_setup_confirm_password));

		} else if (!mNewPasswordField.getText().toString().trim().equals(mConfirmPasswordField.getText().toString().trim())) {

			// Both values are compared after trimming, so "abc " and "abc" count as a match.
			final TextInputLayout textInputLayout = rootView.findViewById(R.id.confirm_password_text_input_layout);
			textInputLayout.setError(getString(R.string.faculty_setup_password_no_match));
		} else if (mTermsAndConditions == null || mPrivacyPolicy == null) {

			// A failed or unfinished terms or policy fetch blocks submission; only the missing
			// record is fetched again, and the user must tap submit once more.
			showErrorSnackbar(getString(R.string.error));
			if (mTermsAndConditions == null) {
				fetchTermsAndConditions();
			}
			if (mPrivacyPolicy == null) {
				fetchPrivacyPolicy();
			}
		} else {

			loginWithTempPassword();
		}
	}

	private void clearErrors() {
		((TextInputLayout) rootView.findViewById(R.id.password_text_input_layout)).setError(null);
		((TextInputLayout) rootView.findViewById(R.id.new_password_text_input_layout)).setError(null);
		((TextInputLayout) rootView.findViewById(R.id.confirm_password_text_input_layout)).setError(null);
	}

	/**
	 * Institute code from the login response with hyphens removed, later used to look up the
	 * institute's languages.
	 */
	private String instituteCode;

	/**
	 * Logs in with the email, user type id and temporary password to get the token that
	 * changePassword needs.
	 */
	private void loginWithTempPassword() {
		showProgressDialog(getString(R.string.loading_msg));

		final Map<String, String> params = new HashMap<>();
		params.put("email", mUser.getmEmailId());
		params.put("user_type_id", mUser.getmUserTypeId());
		params.put("password", mPasswordField.getText().toString().trim());

		final ApiRequest apiRequest = new ApiRequest();
		apiRequest.setUrl(ApiEndpoints.newLoginUrl());
		apiRequest.setMethod(1);
		apiRequest.setResult(new LoginNetworkModel());
		apiRequest.setParams(params);
		// The progress dialog shown here is hidden in onLoginResponse.
		apiRequest.setCallback(this::onLoginResponse);

		final NetworkManager networkManager = new NetworkManager();
		networkManager.execute(apiRequest);
	}


	/**
	 * On success this leads to changePassword; on failure it builds an error message, logs it and
	 * shows it in a snackbar.
	 */
	private void onLoginResponse(final ApiRequest aApiResponse) {

		final String errorMessage = aApiResponse.getErrorMessage();
		AppUtils2.log(errorMessage);
		// The callback may arrive after the fragment is detached, so nothing touches the UI unless
		// it is still added.
		if (isAdded()) {
			hideProgressDialog();
			final LoginNetworkModel loginNetworkModel = (LoginNetworkModel) aApiResponse.getResult();

			// Check for request time out.
			if (aApiResponse.getTimeout() == 0 && loginNetworkModel.getmStatus().ismIsSuccess()) {
				// Without login data or a token nothing more happens; the progress dialog is
				// already hidden and no error is shown.
				if (loginNetworkModel.getmLoginData() != null && loginNetworkModel.getmLoginData().getmUserToken() != null) {
					if (loginNetworkModel.getmLoginData().getmUserData() != null) {
						instituteCode = loginNetworkModel.getmLoginData().getmUserData().getmInstitute().getmCode();
						userLanguage = loginNetworkModel.getmLoginData().getmUserData().getmUserLanguage();
						// Removes each hyphen together with at most one whitespace character on
						// either side, so "AB - 12" becomes "AB12".
						instituteCode=instituteCode.replaceAll("\\s?-\\s?","");
					}

					// The same login model is passed on, so the later steps use its token and user
					// data.
					changePassword(loginNetworkModel);
				}
			} else {
				// Starts from the request's error message and replaces it with the server's error
				// text when the response includes an error object.
				String errMsg = getString(R.string.error_txt) + aApiResponse.getErrorMessage();
				if (loginNetworkModel != null) {
					if (loginNetworkModel.getmErrorObj() != null) {
						errMsg = getString(R.string.error_txt) + loginNetworkModel.getmErrorObj().getmErrorMsg();
					}
					AppUtils.handleResponseError(aApiResponse, getActivity());
				}
				ErrorLogger.tag(getString(R.string.login_api));
				ErrorLogger.warn(errMsg);
				showErrorSnackbar(errMsg);
			}
		}
	}


	/**
	 * Looks up the institute's languages and either opens the language dialog or goes straight to
	 * the profile screen.
	 */
	public void fetchLanguageOptions(String instituteCode, final LoginNetworkModel loginNetworkModel){


		// With no network only a toast is shown and navigation goes no further.
		if (AppUtils2.isNetworkAvailable(LearnWiseApplication.getAppContext())) {

			Call<InstituteCodeModel> instituteCodeResponseCall = ApiClient.getService().getLanguageFromInstitute(instituteCode);
			instituteCodeResponseCall.enqueue(new Callback<InstituteCodeModel>() {
				@Override
				public void onResponse(Call<InstituteCodeModel> call, Response<InstituteCodeModel> response) {
					String message;
					// A response that is not successful or has no body leads to no navigation and
					// no message.
					if (response.isSuccessful() && response.body() != null) {
						if (response.body().getData() != null) {

							// Example: an institute with two languages and a user who has not
							// given language consent sees the dialog; with one language, or once
							// consent is given, the profile screen opens.
							int  languageCount= response.body().getData().getCountry_languages().size();
							languageConsentAccepted=loginNetworkModel.getmLoginData().getmUserData().isLanguageConsentAccepted();
							if (languageCount>1 && !languageConsentAccepted){
								showLanguageDialog(response.body().getData().getCountry_languages(),loginNetworkModel);
							} else {
								showProfile(loginNetworkModel);
							}
						} else {
							// Reached when the body exists but has no data; the server's error
							// message is shown as a toast.
							message = response.body() != null ? response.body().getmErrorObj().getmErrorMsg() : null;
							Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
						}

					}


				}

				@Override
				public void onFailure(Call<InstituteCodeModel> call, Throwable t) {
					// A failed lookup is logged and shown, then the profile screen opens as when no
					// language choice is needed.
					Log.d("UserLoginFragment", "onFailure : ", t);
					if (isAdded()) {
						Toast.makeText(getContext(), getString(R.string.error_txt) + t.getMessage(), Toast.LENGTH_SHORT).show();
						showProfile(loginNetworkModel);
					}
				}
			});

		} else {
			Toast.makeText(getContext(), getString(R.string.no_internet_msg), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the preferred-language dialog from the institute's languages and continues navigation
	 * whichever button is pressed.
	 */
	private void showLanguageDialog(List<CountryLanguage> list, final LoginNetworkModel model) {

		final Dialog dialog = new Dialog(getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_preferred_language);


		// set default language rather than phone language
		String defaultLanguageCode = LanguageUtils.getLanguage(LearnWiseApplication.getAppContext());
		// Reapplies the app's stored language before the dialog is filled, so its text does not
		// follow the device language.
		LanguageUtils.applyLanguage(getContext(), defaultLanguageCode);

		languageSpinner = dialog.findViewById(R.id.sp_language_selector);
		invisibleErrorView = dialog.findViewById(R.id.tvInvisibleError);

		List<String> languages = new ArrayList<>();

		if(list!=null) {
			// Only language names go into the spinner; the list is then reversed, so server order
			// [A, B, C] shows as [C, B, A].
			for (int i = 0; i < list.size(); i++) {
				languages.add(list.get(i).getLanguageName());
			}

		}
		//reversing language list
		Collections.reverse(languages);

		// Removes top and bottom padding from the collapsed spinner view; dropdown rows use a
		// separate layout set below.
		ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_language_spinner, languages) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
				return view;
			}
		};
		languageAdapter.setDropDownViewResource(R.layout.item_duration_spinner);
		languageSpinner.setAdapter(languageAdapter);

		// The stored label is the default preselection and is replaced when the login's language
		// code is one of the six mapped below.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		String value = prefs.getString("language", "");  //language is key and "" is default value

		if (userLanguage.equals("en")) {
			value = "English";
		}else if (userLanguage.equals("es")) {
			value = "Español";
		}else if (userLanguage.equals("id")) {
			value = "Bahasa";
		}else if (userLanguage.equals("hi")) {
			value = "Hindi";
		} else if (userLanguage.equals("pt")) {
			value = "Portuguese";
		} else if (userLanguage.equals("ar")) {
			value = "Arabic";
		}

		// An empty value leaves the spinner's default first item selected; otherwise the label's
		// position in the adapter list is selected.
		if (!value.equalsIgnoreCase("")) {
			int position = languageAdapter.getPosition(value);
			languageSpinner.setSelection(position);
		}

		// If user change the language of dropDown
		languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Maps the shown label back to a language code, the reverse of the code-to-label
				// mapping above.
				if (view != null && view instanceof TextView) {

					TextView dropDownView = (TextView) view;

					((TextView) view).setTextColor(ContextCompat.getColor(getContext(), R.color.black_gray));
					if (dropDownView.getText().equals("English")) {
						selectedLanguage = "en";

					} else if (dropDownView.getText().equals("Español")) {
						selectedLanguage = "es";
					} else if (dropDownView.getText().equals("Hindi")) {
						selectedLanguage = "hi";
					} else if (dropDownView.getText().equals("Bahasa")) {
						selectedLanguage = "id";
					} else if (dropDownView.getText().equals("Portuguese")) {
						selectedLanguage = "pt";
					}else if (dropDownView.getText().equals("Arabic")) {
						selectedLanguage = "ar";
					}

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});


		CustomButton cancelButton = dialog.findViewById(R.id.btn_cancel);
		CustomButton okButton = dialog.findViewById(R.id.btn_change_language);
		// Confirm saves the choice, applies it, navigates, then tells the server about the new
		// language.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// Apply selection here
				SharedPreferences.Editor editor = prefs.edit();
				// Stores the label rather than the code under the same "language" key read when
				// the dialog opens.
				editor.putString("language", languageSpinner.getSelectedItem().toString());
				editor.apply();

				//set language selection; an unmapped label leaves no code to apply
				if (selectedLanguage != null) {
					LanguageUtils.applyLanguage(getContext(), selectedLanguage);
				}

				// Both buttons set login type 5 before navigating.
				model.getmLoginData().getmUserData().setmLoginType(5);
				// show proper fragment
				boolean navigated = navigateUser(model.getmLoginData().getmUserData(), model.getmLoginData().getmUserToken(), model.getmLoginData().getmNotificatonDisableDuration());

				userToken = model.getmLoginData().getmUserToken();

				// When navigateUser opens no screen, the profile screen is the fallback.
				if (!navigated) {
					showProfile(model);
				}

				// Runs after navigation and uses the token saved by onChangePasswordResponse.
				sendLanguageUpdate();
			}
		});

		// Cancel skips saving and sending a language but navigates the same way as confirm.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
				model.getmLoginData().getmUserData().setmLoginType(5);
				boolean navigated = navigateUser(model.getmLoginData().getmUserData(), model.getmLoginData().getmUserToken(), model.getmLoginData().getmNotificatonDisableDuration());
				userToken = model.getmLoginData().getmUserToken();
				if (!navigated) {
					showProfile(model);
				}
			}
		});
		dialog.show();
		// The width is set after show, so the dialog spans the screen width.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hideProgressDialog();

	}


	/**
	 * Opens the screen for this user and returns whether it opened one.
	 */
	private boolean navigateUser(User userModel, String mUserToken, String mNotificatonDisableDuration) {

		// Email status is checked first, so a bounced address shows the message screen even when
		// terms are accepted.
		if (userModel.getmEmailStatus().equals(StatusTypes.EmailVerificationStatus.BOUNCED.getValue())) {
			((AuthenticationActivity) getActivity()).showMessageFragmentWithTitle(userModel.getmEmailId(), "bounced", mUserToken);
			return true;
		} else if (userModel.getmEmailStatus().equals(StatusTypes.EmailVerificationStatus.HARD_BOUNCED.getValue())) {
			((AuthenticationActivity) getActivity()).showMessageFragmentWithTitle(userModel.getmEmailId(), "hard_bounced", mUserToken);
			return true;
		} else if (userModel.getTermsAccepted() && userModel.isPrivacyPolicyAccepted()) { // tc & pp already accepted
			// From here the terms and policy have been accepted, and the next screen depends on
			// profile completion.
			hideProgressDialog();
			LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()), " Login ", " SuccessFul Login ", AppUtils2.getPreference(getActivity(), "user_email-tag"));

			// For an incomplete profile only user type ids "3" and "4" open a screen; any other id
			// falls through and returns false.
			if (!userModel.ismHasCompletedProfile()) {
				if (userModel.getmUserTypeId().equals("3")) {
					((AuthenticationActivity) getActivity()).showNotificationFragment(userModel, mUserToken);
					return true;
				} else if (userModel.getmUserTypeId().equals("4")) {
					((AuthenticationActivity) getActivity()).showProfileFragment(userModel);
					((AuthenticationActivity) getActivity()).saveUserToken(mUserToken);
					((AuthenticationActivity) getActivity()).saveNotificationSetting(mNotificatonDisableDuration);
					return true;
				}
			} else {
				((AuthenticationActivity) getActivity()).completeLogin(mUserToken, userModel, mNotificatonDisableDuration);
				// A completed profile finishes the login with the token and notification setting.
				return true;
			}
		} else {
			// Terms or policy not yet accepted: the case is logged and false is returned, so the
			// caller opens the profile screen.
			ErrorLogger.tag("Navigating User");
			ErrorLogger.warn("Something wentwrong during navigating the user");
		}
		return false;
	}

	/**
	 * Saves the notification setting and opens the profile screen for the logged-in user.
	 */
	private void showProfile(LoginNetworkModel model) {
		// Saves the notification-disable duration before the profile screen opens.
		AppUtils2.saveString(getActivity(), "user_notification_disable", model.getmLoginData().getmNotificatonDisableDuration());
		((AuthenticationActivity) getActivity()).showProfileFragment(model.getmLoginData().getmUserData());
	}

	// sends the selected language to the server
	private void sendLanguageUpdate() {
		final HashMap<String, String> headers = new HashMap<>();
		// The bearer token is read from preferences under "user_token", which
		// onChangePasswordResponse writes after a successful change.
		headers.put("Authorization", "Bearer " + AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token"));

		final Map<String, String> params = new HashMap<>();

		// "pt" is sent as is. Every other language sends whatever LanguageUtils reports for the
		// context after applyLanguage has run.
		if("pt".equals(selectedLanguage)){
			// Other codes are not read from selectedLanguage; they come from the context after
			// applyLanguage has run.
			params.put("language", "pt");
		}else{
			params.put("language", LanguageUtils.getLanguage(getContext()));
		}

		// The result is checked in onLanguageUpdateResponse, which only reports failures.
		final ApiRequest apiRequest = new ApiRequest();
		apiRequest.setUrl(ApiEndpoints.changeUserLanguageUrl());
		apiRequest.setMethod(1);
		apiRequest.setResult(new NetworkModel());
		apiRequest.setParams(params);
		apiRequest.setHeaders(headers);
		apiRequest.setCallback(this::onLanguageUpdateResponse);

		final NetworkManager networkManager = new NetworkManager();
		networkManager.execute(apiRequest);
	}


	private void onLanguageUpdateResponse(final ApiRequest aApiResponse) {
		final NetworkModel languageNetworkModel = aApiResponse.getResult();
		// Check for request time out.
		if (aApiResponse.getTimeout() != 0 || !languageNetworkModel.getmStatus().ismIsSuccess()) {
			// A timeout or a failed status shows a snackbar, with the server's error text
			// preferred over the request's error message.
			final String errorMessage = aApiResponse.getErrorMessage();
			final String message = languageNetworkModel != null
					&& languageNetworkModel.getmErrorObj()
					!= null ? languageNetworkModel.getmErrorObj().getmErrorMsg()
					: errorMessage;
			showErrorSnackbar(message);
		}

	}

	/**
	 * @param loginNetworkModel
	 */
	private void changePassword(final LoginNetworkModel loginNetworkModel) {

		// The token from the temporary-password login authorises this call; the header is left out
		// when the token is empty.
		final HashMap<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");

		String token = loginNetworkModel.getmLoginData().getmUserToken();
		if (!token.isEmpty()) {
			headers.put("Authorization", "Bearer " + token);
		}

		// The temporary password goes in as the current password. Validation has already checked
		// that the new and confirm fields match and that both acceptance ids are loaded.
		final Map<String, String> params = new HashMap<>();
		params.put("current_password", mPasswordField.getText().toString().trim());
		params.put("new_password", mNewPasswordField.getText().toString().trim());
		// These are the ids of the terms and privacy policy fetched for this screen.
		// They are sent alongside the password change.
		params.put("accepted_tc_id", mTermsAndConditions.getId());
		params.put("accepted_privacy_policy_id", mPrivacyPolicy.getId());

		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setHeaders(headers);
		apiRequest.setUrl(ApiEndpoints.endpointUrl(ApiEndpoint.CHANGE_PASSWORD));
		apiRequest.setMethod(1);
		apiRequest.setResult(new NetworkModel());
		apiRequest.setParams(params);
		// The callback captures the login model and token, because the response handler needs them
		// to save the token and choose the next screen.
		apiRequest.setCallback(result -> onChangePasswordResponse(result, loginNetworkModel, token));
		NetworkManager networkManager = new NetworkManager();
		networkManager.execute(apiRequest);
	}

	/**
	 * Handles the password-change result and hides the progress dialog shown for the login
	 * request, whether the change succeeded or failed.
	 */
	private void onChangePasswordResponse(final ApiRequest aApiResponse, final LoginNetworkModel loginNetworkModel, final String token) {

		final String errorMessage = aApiResponse.getErrorMessage();
		AppUtils2.log(errorMessage);
		// Check for fragment availability.
		if (isAdded()) {
			// Reuses the login model from the first request to choose where the user goes next.
			final NetworkModel emailVerificationNetworkModel = (NetworkModel) aApiResponse.getResult();

			// Check for request time out.
			if (aApiResponse.getTimeout() == 0 && emailVerificationNetworkModel.getmStatus().ismIsSuccess()) {
				AppUtils2.showToast(getActivity(), emailVerificationNetworkModel.getmStatus().getmServerMessage());
				// The token is saved only after a successful change; the language update and later
				// calls read it from preferences.
				AppUtils2.saveString(getActivity(), "user_token", token);

				// A user with a completed profile goes straight to login completion; otherwise the
				// next step depends on the user type.
				if (loginNetworkModel.getmLoginData().getmUserData().ismHasCompletedProfile()) {
					((AuthenticationActivity) getActivity())
							.completeLogin(loginNetworkModel.getmLoginData().getmUserToken(),
									loginNetworkModel.getmLoginData().getmUserData(), loginNetworkModel.getmLoginData().getmNotificatonDisableDuration());

					LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()), " Login ", " SuccessFul Login ", AppUtils2.getPreference(getActivity(), "user_email-tag"));
				} else {

					// Type id "3" saves the notification setting and opens the notification
					// screen; every other type goes through the institute language lookup.
					if (mUser.getmUserTypeId().equals("3")) {
						AppUtils2.saveString(getActivity(), "user_notification_disable", loginNetworkModel.getmLoginData().getmNotificatonDisableDuration());
						((AuthenticationActivity) getActivity()).showNotificationFragment(loginNetworkModel.getmLoginData().getmUserData(), loginNetworkModel.getmLoginData().getmUserToken());
					}else{
						// Uses the instituteCode set in onLoginResponse, which is only filled when
						// the login response included user data.
						fetchLanguageOptions(instituteCode,loginNetworkModel);
					}
					LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()), " Password setup ", " SuccessFul setup ", loginNetworkModel.getmLoginData().getmUserData().getmEmailId());

				}

			} else {
				final String message;
				// Starts from the request's error message and prefers the server's error text when
				// the response has one.
				String errMsg = aApiResponse.getErrorMessage();
				if (emailVerificationNetworkModel
						!= null) {
					if (emailVerificationNetworkModel.getmErrorObj() != null) {
						errMsg = emailVerificationNetworkModel.getmErrorObj().getmErrorMsg();
					}
					AppUtils.handleResponseError(aApiResponse, getActivity());
				}
				message = errMsg;
				// The snackbar is shown only while the fragment is visible.
				if (isVisible()) {
					showErrorSnackbar(message);
				}
			}
			// Runs after either branch, closing the progress dialog opened in
			// loginWithTempPassword.
			hideProgressDialog();

		}
	}

	/**
	 * @param email
	 */
	private void requestPasswordReset(final String email) {

		// Shows progress while the reset request runs; the callback hides it before handling the
		// result.
		showProgressDialog(getString(R.string.loading_msg));

		final Map<String, String> params = new HashMap<>();
		params.put("email", email);

		final ApiRequest apiRequest = new ApiRequest();
		apiRequest.setUrl(ApiEndpoints.endpointUrl(ApiEndpoint.FORGOT_PASSWORD));
		apiRequest.setMethod(1);
		apiRequest.setResult(new LoginNetworkModel());
		apiRequest.setParams(params);
		apiRequest.setCallback(result -> {
			hideProgressDialog();
			onResetPasswordResponse(result);
		});

		final NetworkManager networkManager = new NetworkManager();
		networkManager.execute(apiRequest);
	}

	/**
	 * Method to process reset password response.
	 *
	 * @param aApiRequest instance of (@link ApiRequest).
	 */
	private void onResetPasswordResponse(final ApiRequest aApiRequest) {
		// On success this opens the user screen with the same user and shows the server's message;
		// on failure it logs and shows the error.
		final String errorMessage = aApiRequest.getErrorMessage();
		AppUtils2.log(errorMessage);
		if (isAdded()) {

			final LoginNetworkModel loginNetworkModel = (LoginNetworkModel) aApiRequest.getResult();

			// Check for request time out.
			if (aApiRequest.getTimeout() == 0
					&& loginNetworkModel.getmStatus().ismIsSuccess()) {
				// If everything goes fine, forward user to the next screen.
				((AuthenticationActivity) getActivity()).showUserFragment(mUser);
				// The toast follows the screen change, so the server message shows over the next
				// screen.
				AppUtils2.showToast(getActivity(), loginNetworkModel.getmStatus().getmServerMessage());
			} else {
				// Error text has the same form as in onLoginResponse: the request error, replaced
				// by the server error when one is present.
				String errMsg = getString(R.string.error_txt) + aApiRequest.getErrorMessage();
				if (loginNetworkModel != null) {
					if (loginNetworkModel.getmErrorObj() != null) {
						errMsg =
								getString(R.string.error_txt)
										+ loginNetworkModel.getmErrorObj().getmErrorMsg();
					}
					AppUtils.handleResponseError(aApiRequest, getActivity());
				}
				ErrorLogger.tag(getString(R.string.forget_password_api));
				ErrorLogger.warn(errMsg);
				showErrorSnackbar(errMsg);
			}
		}
	}

	/**
	 * Fetches the terms record whose id is sent with the password change; each call shows its own
	 * progress dialog.
	 */
	private void fetchTermsAndConditions() {

		showProgressDialog(getString(R.string.loading_msg));

		final ApiRequest apiRequest = new ApiRequest();
		// The URL is always built with the English language code resource, whatever language the
		// user has chosen.
		apiRequest.setUrl(ApiEndpoints.termsAndConditionUrl(getString(R.string.english_language_code)));
		apiRequest.setMethod(0);

		apiRequest.setResult(new TermsAndConditionsNetworkModel());
		// The result is handled before the progress dialog is hidden.
		apiRequest.setCallback(result -> {
			onTermsResponse(result);
			hideProgressDialog();
		});

		new NetworkManager().execute(apiRequest);
	}

	/**
	 * A successful response stores the terms record; a failure is only logged, and the record
	 * stays null until submit fetches it again.
	 */
	private void onTermsResponse(final ApiRequest aApiRequest) {

		// Check for fragment availability.
		if (isAdded()) {

			// Get network request model.
			final TermsAndConditionsNetworkModel networkModel = (TermsAndConditionsNetworkModel) aApiRequest.getResult();

			// Check for request time out.
			if (aApiRequest.getTimeout() == 0
					&& networkModel.getmStatus().ismIsSuccess()) {
				// Retrieve the terms and conditions.

				mTermsAndConditions = networkModel.getData();

			} else {
				// The error is only logged, not shown; the user sees the generic error when
				// submitting while the record is missing.
				String errMsg = getString(R.string.error_txt) + aApiRequest.getErrorMessage();
				if (networkModel != null) {
					if (networkModel.getmErrorObj() != null) {
						errMsg = getString(R.string.error_txt) + networkModel.getmErrorObj().getmErrorMsg();
					}
				}
				ErrorLogger.tag(getString(R.string.terms_and_conditions));
				ErrorLogger.warn(errMsg);
			}
		}
	}

	/**
	 * Mirrors fetchTermsAndConditions for the privacy policy, also using the English language
	 * code.
	 */
	private void fetchPrivacyPolicy() {

		showProgressDialog(getString(R.string.loading_msg));

		final ApiRequest apiRequest = new ApiRequest();
		apiRequest.setUrl(ApiEndpoints.privacyPolicyUrl(getString(R.string.english_language_code)));
		apiRequest.setMethod(0);

		apiRequest.setResult(new PrivacyPolicyNetworkModel());
		apiRequest.setCallback(result -> {
			onPrivacyPolicyResponse(result);
			hideProgressDialog();
		});

		new NetworkManager().execute(apiRequest);
	}

	/**
	 * Stores the first element of the returned policy array; failures are only logged, and submit
	 * triggers a new fetch.
	 */
	private void onPrivacyPolicyResponse(final ApiRequest aApiRequest) {

		// Check for fragment availability.
		if (isAdded()) {

			// Get network request model.
			final PrivacyPolicyNetworkModel networkModel = (PrivacyPolicyNetworkModel) aApiRequest.getResult();

			// Check for request time out.
			if (aApiRequest.getTimeout() == 0
					&& networkModel.getmStatus().ismIsSuccess()) {
				// Retrieve the privacy policy.

				mPrivacyPolicy = networkModel.getData()[0];

			} else {
				// Builds the log message the same way as onTermsResponse, preferring the server's
				// error text.
				String errMsg = getString(R.string.error_txt) + aApiRequest.getErrorMessage();
				if (networkModel != null) {
					if (networkModel.getmErrorObj() != null) {
						errMsg = getString(R.string.error_txt) + networkModel.getmErrorObj().getmErrorMsg();
					}
				}
				ErrorLogger.tag(getString(R.string.privacy_policy));
				ErrorLogger.warn(errMsg);
			}
		}
	}
}
