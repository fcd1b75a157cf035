/*
 * Screen for entering an institute code. It shows the email of the user from the arguments, takes
 * the code from the verify button or the keyboard's Done action, and looks up a non-blank code
 * over the network. On a successful lookup the institute is stored on that user and the hosting
 * AuthenticationActivity routes onward with it; on failure an error snackbar is shown. Validation
 * errors are gathered as MenuEntry records and shown under their field, and a text watcher hides
 * the error once the field has text. The inflate, header, progress-dialog and snackbar calls come
 * from BaseFragment.
 */
package org.belrenex.learnwise.android.ecell;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.AuthenticationActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.InstituteDetailsNetworkModel;
import org.belrenex.learnwise.android.models.InstituteList;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.MenuEntry;
import org.belrenex.learnwise.android.utility.Tooltip;
import org.belrenex_foundation.learnwise.android.R;

public class InstituteCodeFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {
	private static final String USER_INFO = "user_info_tag";

	private View rootView;
	private User user;

	public InstituteCodeFragment() {}

	public static InstituteCodeFragment newInstance(User userArg) {
		InstituteCodeFragment fragment = new InstituteCodeFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable(USER_INFO, userArg);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	protected View getContentView() {
		// rootView must be assigned before bindViews, which looks up the button, icon and code
		// field in it.
		rootView = inflateLayout(R.layout.fragment_institutecode_verification);
		setHeaderVisible(false);
		bindViews();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		readArguments();
	}

	@Override
	public void onResume() {
		super.onResume();
		LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), "BrandingImage Code Verification screen");
	}

	private void bindViews() {
		rootView.findViewById(R.id.rel_institute_code_verification_btn).setOnClickListener(this);
		rootView.findViewById(R.id.img_question_mark).setOnClickListener(this);
		((EditText) rootView.findViewById(R.id.edt_institute_code)).setOnEditorActionListener(this);
		setBackListener();
	}

	/**
	 * Despite its name, this installs the watcher that hides the code error label once the code
	 * field has text.
	 */
	private void setBackListener() {
		watchField(R.id.edt_institute_code, R.id.tv_code_error_txt);
	}

	private void readArguments() {
		// All three checks must pass before the user is stored and the email shown.
		if (getArguments() != null && getArguments().containsKey(USER_INFO) && getArguments().getParcelable(USER_INFO) != null) {
			setUser((User) getArguments().getParcelable(USER_INFO));
			if (user != null) {
				showEmail(user.getmEmailId());
			}
		}
	}

	private void setUser(User user) {
		this.user = user;
	}

	private void showEmail(String emailId) {
		TextView emailView = rootView.findViewById(R.id.tv_email_id);
		// Concatenating with an empty string makes a null email display as the text "null".
		emailView.setText("" + emailId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_question_mark:
				onHelpClicked();
				break;
			case R.id.rel_institute_code_verification_btn:
				// The keyboard is hidden only on the button path; the Done action goes straight to
				// submitCode.
				AppUtils2.hideKeyboard((EditText) rootView.findViewById(R.id.edt_institute_code));
				submitCode();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			submitCode();
		}
		// Returning false leaves the event unconsumed, so the editor's own Done handling still
		// runs.
		return false;
	}

	private void onHelpClicked() {
		showHelpTooltip();
	}

	private void showHelpTooltip() {
		final Tooltip tooltip = new Tooltip(getActivity());
		if (!tooltip.isShowing() && getActivity() != null) {
			// Showing is posted to the view's message queue so it runs on the UI thread after the
			// current work.
			rootView.post(new Runnable() {
				@Override
				public void run() {
					tooltip.show(rootView.findViewById(R.id.img_question_mark));
				}
			});
		}
	}

	private void submitCode() {
		EditText editText = rootView.findViewById(R.id.edt_institute_code);
		String code = editText.getText().toString();
		if (isInputValid(code)) {
			verifyInstituteCode(code);
		}
	}

	/**
	 * Every collected error is displayed before false is returned; with no errors the code is
	 * accepted.
	 */
	private boolean isInputValid(String code) {
		Boolean validInput = false;
		List<MenuEntry> errorFields = collectErrors(code);
		if (errorFields.isEmpty()) {
			validInput = true;
		} else {
			for (MenuEntry errorField : errorFields) {
				showError(errorField);
			}
		}
		return validInput;
	}

	/**
	 * MenuEntry fields are used as: iconRes for the input's id, position for the error label's id,
	 * label for the message text.
	 */
	private void showError(MenuEntry error) {
		EditText editText = rootView.findViewById(error.getIconRes());
		rootView.findViewById(error.getPosition()).setVisibility(View.VISIBLE);
		((TextView) rootView.findViewById(error.getPosition())).setText(error.getLabel());
	}

	/**
	 * Only a blank code is rejected: "   " trims to empty and yields one entry for the code field,
	 * while " ab " passes.
	 */
	private List<MenuEntry> collectErrors(String code) {
		List<MenuEntry> entries = new ArrayList<>();
		if (code.trim().isEmpty()) {
			entries.add(new MenuEntry(R.id.edt_institute_code, R.id.tv_code_error_txt, getString(R.string.enter_institute_code)));
		}
		return entries;
	}

	private void watchField(int fieldId, final int errorId) {
		final EditText editText = rootView.findViewById(fieldId);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) {
				if (editText.getText().toString().length() > 0) {
					rootView.findViewById(errorId).setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * The progress dialog stays up until onInstituteLoaded runs while the fragment is attached.
	 */
	private void verifyInstituteCode(String code) {
		showProgressDialog(getString(R.string.loading_msg));
		ApiRequest request = new ApiRequest();
		request.setUrl(ApiEndpoints.instituteByCodeUrl(code));
		request.setMethod(0);
		request.setResult(new InstituteDetailsNetworkModel());
		request.setCallback(new NetworkManager.ResponseCallback() {
			@Override
			public void onResponse(ApiRequest request) {
				onInstituteLoaded(request);
			}
		});
		NetworkManager networkManager = new NetworkManager();
		networkManager.execute(request);
	}

	private void onInstituteLoaded(ApiRequest request) {
		AppUtils2.log(request.getErrorMessage());
		// When the fragment was detached meanwhile, the response is ignored entirely.
		if (isAdded()) {
			hideProgressDialog();
			InstituteDetailsNetworkModel model = (InstituteDetailsNetworkModel) request.getResult();

			// Success needs no timeout and a success status; routing happens only when the data
			// also holds an institute, otherwise the screen stays as is with no message.
			if (request.getTimeout() == 0 && model.getmStatus().ismIsSuccess()) {
				if (model.getData() != null && model.getData().getInstitute() != null) {
					storeInstitute(model.getData().getInstitute());
					((AuthenticationActivity) getActivity()).routeAfterLogin(user);
				}
			} else {
				String error = request.getErrorMessage();
				// The server's error message replaces the request's own message when an error
				// object is present.
				if (model != null && model.getmErrorObj() != null) {
					error = model.getmErrorObj().getmErrorMsg();
				}
				showErrorSnackbar(error);
			}
		}
	}

	/**
	 * Without a user the institute is not stored anywhere, but routing still gets the null user.
	 */
	private void storeInstitute(InstituteList.Institute instituteData) {
		if (user != null) {
			user.setmInstitute(instituteData);
		}
	}
}
