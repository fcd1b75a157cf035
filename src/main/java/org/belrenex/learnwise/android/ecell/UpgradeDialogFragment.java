/*
 * Shows a dialog the user cannot cancel, asking them to update the app when response headers
 * demand a newer build. checkForUpdate compares the minimum app id header with the app's own id.
 * If the host activity is in the foreground, it calls showDialog, which packs the values into
 * arguments. When the activity is created, the fragment reads them back, shows the message and
 * records in preferences that the prompt was shown and for which version code. The upgrade button
 * opens the store link and the later button closes the dialog.
 */
package org.belrenex.learnwise.android.ecell;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import org.belrenex.learnwise.android.AuthenticationActivity;
import org.belrenex.learnwise.android.HomeActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

/**
 * App version upgrade dialog. Offers to open the store page for the
 * latest version of the app or to postpone the upgrade.
 */
public class UpgradeDialogFragment extends DialogFragment implements View.OnClickListener {

	private View rootView;
	private String upgradeMessage;
	private String apkUrl;
	/**
	 * Set from the arguments in readArguments; it stays 0 until then.
	 */
	private int versionCode;

	/**
	 * readArguments loads the other values only when the feed_version_name key is present, and
	 * this method always puts it, even as an empty string.
	 */
	public static UpgradeDialogFragment newInstance(String versionName, int versionCode, String upgradeMessage, String APKURL) {
		UpgradeDialogFragment fragment = new UpgradeDialogFragment();
		Bundle args = new Bundle();
		args.putString("feed_version_name", versionName);
		args.putInt("feed_version_code", versionCode);
		args.putString("feed_version_upgrade_message", upgradeMessage);
		args.putString("feed_APK_URL", APKURL);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Shows the upgrade dialog when the minimum app id in the response headers
	 * is above the current one and the activity is in the foreground.
	 */
	public static void checkForUpdate(FragmentActivity activity, Map<String, String> headers) {

		// Without the minimum id header there is nothing to compare, so no dialog is shown.
		if (headers == null || !headers.containsKey("MIN-APP-ID")) {
			return;
		}

		// Both ids are parsed as integers, so a non-numeric header or APP-ID value throws
		// NumberFormatException.
		int minVersionCode = Integer.parseInt(headers.get("MIN-APP-ID"));

		Map<String, ?> appVersionHeaders = AppUtils.getAppVersionHeaders();
		int currentVersionCode = Integer.parseInt((String) appVersionHeaders.get("APP-ID"));

		String versionName = "";
		// Stays empty unless a version header is present. The header message below then overrides
		// the resource text, so headers with both MIN-APP-VERSION and an upgrade message show the
		// header's message.
		String upgradeMessage = "";

		if(headers.containsKey("MIN-APP-VERSION")){
			versionName = headers.get("MIN-APP-VERSION");
			upgradeMessage = activity.getResources().getString(R.string.update_suggestion);
		}

		if(headers.containsKey("MIN-APP-VERSION_UPGRADE_MESSAGE")){
			upgradeMessage = headers.get("MIN-APP-VERSION_UPGRADE_MESSAGE");
		}
		// For example, a MIN-APP-ID of 42 against an APP-ID of 40 shows the dialog, but only while
		// an AuthenticationActivity is started or a HomeActivity is resumed. Any other host
		// activity shows nothing.
		if ((minVersionCode > currentVersionCode) && ((activity instanceof AuthenticationActivity
				&& ((AuthenticationActivity) activity).started) || (activity instanceof HomeActivity
				&& ((HomeActivity) activity).isResumed))) {
			// The store link comes from a string resource, not from the headers.
			showDialog(activity, minVersionCode, versionName, upgradeMessage, activity.getString(R.string.playstore_url));
		}
	}


	public static void setAlreadyShown(Context context, boolean alreadyShown){
		AppUtils2.saveBooleanPreference(context, "upgrade_dialog_alreadyshown_for_current_session_tag", alreadyShown);
	}

	public static void showDialog(FragmentActivity activity, int versionCode, String versionName, String upgradeMessage, String APKURL) {

		UpgradeDialogFragment fragment = UpgradeDialogFragment.newInstance(versionName, versionCode, upgradeMessage, APKURL);
		fragment.show(activity.getSupportFragmentManager(), "upgradeDialog");
		// Makes the dialog not cancellable, so back presses and outside touches do not close it
		// and the user must use its buttons.
		fragment.setCancelable(false);
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);

		LearnWiseApplication.getInstance().logScreenView(
				AppUtils.isUserTypeFour(getActivity()),
				"Application Update Screen");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_upgrade_layout, container, false);
		setupButtons();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.qbmenu_DialogAnimation;
		// Must run before markUpgradePrompted, which saves versionCode; in the other order the
		// saved code would be 0.
		readArguments(getArguments());
		markUpgradePrompted();
	}

	private void markUpgradePrompted() {
		setAlreadyShown(getActivity(), true);
		// Saves the code as a decimal string, for example "42".
		AppUtils2.saveString(getActivity(), "UPGRADE_VERSIONCODE_EXTRA_TAG", "" + versionCode);
	}

	private void setupButtons() {
		rootView.findViewById(R.id.tv_upgrade_btn).setOnClickListener(this);
		rootView.findViewById(R.id.tv_later_btn).setOnClickListener(this);
	}


	private void readArguments(Bundle args) {

		if (args != null && args.containsKey("feed_version_name")) {

			versionCode = args.getInt("feed_version_code");
			upgradeMessage = args.getString("feed_version_upgrade_message");
			apkUrl = args.getString("feed_APK_URL");

			showUpgradeMessage();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_later_btn:
				dismissUpgrade();
				break;
			case R.id.tv_upgrade_btn:
				openPlayStore();
				break;
		}

	}

	private void showUpgradeMessage() {
		((TextView)rootView.findViewById(R.id.tv_upgrade_suggestion)).setText(upgradeMessage);
	}

	private void openPlayStore() {

		// A null or empty link makes the upgrade button do nothing.
		if (apkUrl != null && !apkUrl.isEmpty()) {
			// A failure to start a viewer, such as having no app that handles the link, is shown
			// as a toast and logged instead of crashing.
			try {

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(LearnWiseApplication.getAppContext(),"Unable to Connect Try Again...",Toast.LENGTH_LONG).show();
				Log.e("onUpgradeBtnClick: ", String.valueOf(e));
			}
		}
	}

	private void dismissUpgrade() {
		dismiss();
	}

}
