/*
 * Shows the splash layout in full screen, waits briefly, then sends the user to the home, welcome
 * or intro screen of AuthenticationActivity. The route depends on the stored user token, the
 * stored language preference and whether the stored user has a complete profile and branding data.
 * An optional notification type from the arguments changes the delay and picks the
 * notification-aware way into the home screen.
 */
package org.belrenex.learnwise.android.ecell;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.belrenex.learnwise.android.AuthenticationActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class SplashFragment extends Fragment {

	/**
	 * The navigation runnable is posted to this handler after the chosen delay.
	 */
	private Handler handler = new Handler();

	/**
	 * Reset to true in each onCreate. It is false only when the view is rebuilt without a new
	 * onCreate.
	 */
	private boolean isFirstLaunch = true;

	private View splashView;

	/**
	 * Zero means the splash was not opened from a notification; any other value is passed on to
	 * navigateToHomeFromNotification.
	 */
	private int notificationType = 0;


	public SplashFragment() {
	}

	public static SplashFragment newInstance(int notificationType) {
		SplashFragment fragment = new SplashFragment();
		Bundle args = new Bundle();
		args.putInt("notification_type_tag", notificationType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirstLaunch = true;

		LearnWiseApplication.getInstance().logScreenView(
				AppUtils.isUserTypeFour(getActivity()), "Splash Screen");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		splashView = inflater.inflate(R.layout.fragment_splash, container,
				false);
		((AuthenticationActivity) getActivity()).enableFullScreen();
		readNotificationType();
		scheduleNavigation();
		return splashView;
	}

	private void readNotificationType() {
		if (getArguments() != null
				&& getArguments().containsKey("notification_type_tag")) {
			notificationType = getArguments().getInt(
					"notification_type_tag");
		}
	}

	/**
	 * Waits longer on the first launch and when opened from a notification.
	 */
	private void scheduleNavigation() {
		// The first pass waits 500 ms. Later passes wait 1000 ms when there is a notification type
		// and no time without one; for example, a rebuilt view with type 3 waits one second.
		if (isFirstLaunch) {
			navigateAfterDelay(500);
			isFirstLaunch = false;
		} else {
			if (notificationType != 0) {
				navigateAfterDelay(1000);
			} else {
				navigateAfterDelay(0);
			}
		}
	}

	private boolean isLoggedIn() {
		// Counts any stored user_token other than the empty string as a login, comparing without
		// regard to case.
		return !("".equalsIgnoreCase(AppUtils2.getPreference(getActivity(),
						"user_token")));

	}

	private void navigateAfterDelay(int delayMillis) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// The delay can outlast the fragment. Without this check, getActivity could be
				// null and the casts below would fail.
				if (!SplashFragment.this.isAdded())
					return;

				if (isLoggedIn()) {
					openHomeScreen();
				} else {
					((AuthenticationActivity) getActivity()).dismissDialogs();
					// A stored, non-empty language choice leads to the welcome screen; otherwise
					// the intro screen opens.
					if(AppUtils2.getPreference(getContext(), "language") != null
							&& !"".equals(AppUtils2.getPreference(getContext(), "language"))){
						((AuthenticationActivity) getActivity()).showWelcomeFragment();
					}else{
						openLoginScreen();
					}
				}

			}
		}, delayMillis);
	}

	private void openLoginScreen() {
		((AuthenticationActivity) getActivity()).showIntroFragment();
	}

	private void openHomeScreen() {

		if (AppUtils.isLoggedIn(getActivity())
				&& AppUtils.hasCompletedProfile(getActivity())) {

			User user = AppUtils.loadUser(getActivity());
			// Goes on to the home screen only when the login type is non-zero and the institute,
			// program and branding data are all present.
			if(user.getmLoginType()!=0 && user.getmInstitute() != null && user.getmInstitute().getmProgramInfo() != null && user.getmInstitute().getmProgramInfo().getBrandingInfo() != null){
				if (notificationType == 0) {
					((AuthenticationActivity) getActivity()).navigateToHome(
							AppUtils.loadUser(getActivity()), false);
				} else {
					((AuthenticationActivity) getActivity()).navigateToHomeFromNotification(
							AppUtils.loadUser(getActivity()), notificationType);
				}
			}
			else {
				// Clears the incomplete user data and runs the checks again, so the outer
				// condition picks the next screen from the cleared state.
				AppUtils.clearUserData(getActivity());
				openHomeScreen();
			}

		} else {
			((AuthenticationActivity) getActivity()).showWelcomeFragment();
		}

	}

}
