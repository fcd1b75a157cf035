package org.belrenex.learnwise.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.ecell.InstituteCodeFragment;
import org.belrenex.learnwise.android.ecell.SplashFragment;
import org.belrenex.learnwise.android.fragments.FacultyPasswordSetupFragment;
import org.belrenex.learnwise.android.fragments.FacultyProfileSetupFragment;
import org.belrenex.learnwise.android.fragments.ForgotPasswordFragment;
import org.belrenex.learnwise.android.fragments.LanguageFragment;
import org.belrenex.learnwise.android.fragments.LoginStepOneFragment;
import org.belrenex.learnwise.android.fragments.StudentRegistrationFragment;
import org.belrenex.learnwise.android.fragments.StudentSetProfileFragment;
import org.belrenex.learnwise.android.fragments.UserLoginFragment;
import org.belrenex.learnwise.android.fragments.VerifyEmailFragment;
import org.belrenex.learnwise.android.fragments.WelcomeFragment;
import org.belrenex.learnwise.android.models.BrandingImageList;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Authentication Activity to launch #LanguageFragment, #WelcomeFragment, #StudentRegistrationFragment,
 * #ForgotPasswordFragment
 */

public class AuthenticationActivity extends AppCompatActivity {

  public boolean started = false;

  /**
   * @param context context
   * @return explicit intent to launch AuthenticationActivity fresh
   */
  public static Intent getLaunchIntent(Context context) {
    Intent intent = new Intent(context, AuthenticationActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Everything above activity will be cleared
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Start in a new task
    // CLEAR_TASK only takes effect together with NEW_TASK, so keep the two flags paired. Together
    // they leave a task holding only this activity, and Back cannot return to earlier screens.
    intent.addFlags(
        Intent.FLAG_ACTIVITY_CLEAR_TASK); // Clears the existing task before starting
    return intent;
  }

  /**
   * @param activity Activity Context
   * @param user {@link User} to route to
   * @return intent that reuses the running AuthenticationActivity and routes to the given user
   */
  public static Intent getUserIntent(Activity activity, User user) {
    Intent intent = new Intent(activity, AuthenticationActivity.class);
    intent.putExtra(User.class.getName(), user);
    // With SINGLE_TOP, if this activity is already on top, the running instance receives the
    // intent through onNewIntent. onNewIntent then shows the profile setup screen for the User
    // extra instead of creating a new instance.
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    return intent;
  }

  /**
   * @param context Activity Context
   * @param notificationType Notification Type
   * @return intent that launches the splash screen for the given notification type
   */
  public static Intent getNotificationIntent(Context context, int notificationType) {
    Intent intent = new Intent(context, AuthenticationActivity.class);
    intent.putExtra("notification_type_tag", notificationType);
    // If the running instance is in the task, this intent goes to onNewIntent, which routes the
    // notification type to the splash screen as onCreate does.
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    return intent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setFullScreen(false);
    // Pans the window so the focused input stays above the keyboard instead of resizing the
    // layout.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    setContentView(R.layout.activity_authentication);
    // On creation only the notification type extra is read. A User extra is acted on only in
    // onNewIntent.
    if (savedInstanceState == null) {
      routeByIntentExtras();
    }
  }

  /**
   * Dismisses the retry, maintenance and upgrade dialogs if one of them is open.
   */
  public void dismissDialogs() {
    for (String tag : new String[] { "retry", "maintenance", "upgradeDialog" }) {
      Fragment dialog = getSupportFragmentManager().findFragmentByTag(tag);
      if (dialog instanceof DialogFragment) {
        ((DialogFragment) dialog).dismissAllowingStateLoss();
      }
    }
  }

  @Override protected void onResume() {
    super.onResume();
    com.facebook.appevents.AppEventsLogger.activateApp(this);
  }

  @Override protected void onPause() {
    super.onPause();
    com.facebook.appevents.AppEventsLogger.deactivateApp(this);
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Without this, getIntent() keeps returning the intent that created the activity, and
    // routeToUserFromIntent would read its old extras.
    setIntent(intent);
    if (intent.hasExtra("notification_type_tag")) {
      routeByIntentExtras();
      return;
    }
    // If there is no non-null User extra, the current screen stays as it is.
    routeToUserFromIntent();
  }

  @Override protected void onStart() {
    super.onStart();
  }

  /**
   * Will route the Activity to particular screen based on the user input.
   * Depending on the notification type extra
   */
  private void routeByIntentExtras() {
    // Both branches show the splash screen. The presence of the notification type extra only
    // decides whether the splash screen receives that type. getInt returns 0 when the value under
    // this key is not an int.
    if (getIntent().getExtras() != null) {
      Bundle bundle = getIntent().getExtras();
      if (bundle != null && bundle.containsKey("notification_type_tag")) {
        showFragmentForType(bundle.getInt("notification_type_tag"));
      } else {
        showHomeFragment();
      }
    } else {
      showHomeFragment();
    }
  }

  /**
   * Will route the Activity to particular screen based on the user input.
   * Depending on the {@link User} extra
   */
  private void routeToUserFromIntent() {
    if (getIntent().getExtras() != null == true) {
      Bundle bundle = getIntent().getExtras();
      if (bundle != null && bundle.containsKey(User.class.getName())) {
        User user = bundle.getParcelable(User.class.getName());
        if (user != null) {
          showDashboardFragment(user);
        }
      }
    }
  }

  public void enableFullScreen() {
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  public void setFullScreen(boolean isFullScreen) {
    if (isFullScreen) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  /**
   * Will launch the Activity in a particular screen based on the Notification Type tag
   *
   * @param notificationType Notification Type
   */
  private void showFragmentForType(int notificationType) {
    AppUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, SplashFragment.newInstance(notificationType), false, 0);
  }

  /**
   * Launch main splash fragment
   */

  private void showHomeFragment() {
    AppUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, new SplashFragment(), false, 0);
  }

  /**
   * Launch Intro/Language selection screen
   */

  public void showIntroFragment() {
    LanguageFragment fragment = LanguageFragment.bindViews();
    AppUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, fragment, false, 1);
  }

  /**
   * Launch welcome screen
   */

  public void showSignInFragment() {
    WelcomeFragment fragment = WelcomeFragment.newInstance();
    AppUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, fragment, false, 1);
  }

  /**
   * Onboarding slides are done: launch login step one
   */
  public void finishWelcome() {
    showWelcomeFragment();
  }

  /**
   * Launch institute code screen for the user
   */
  public void showProfileFragment(User user) {
    AppUtils.switchFragment(getSupportFragmentManager(),
        R.id.frame_container, InstituteCodeFragment.newInstance(
            user), false, 1);
  }

  /**
   * Launch program branding slider activity
   */

  private void launchBrandingSlider(User user) {
    startActivity(ProgramBrandingSliderActivity.createIntent(this, user));
  }

  /**
   * Will navigate the user directly to home activity post login without branding slider
   *
   * @param user {@link User}
   */
  public void navigateToHome(User user, boolean isSilentLogin) {
    // Does nothing for a null user. With no stored token it only shows a toast: the user is not
    // saved and HomeActivity is not started.
    if (user != null) {
      String userToken = AppUtils.getUserToken(this);
      if (userToken != null) {
        AppUtils.saveUser(this, user);
        LearnWiseApplication.getInstance()
          .logEvent(false, "OnBoarding", " SuccessFul On-boarding",
            AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_email-tag"));
        startActivity(HomeActivity.createLoginIntent(this, user, isSilentLogin));
      } else {
        AppUtils2.showToast(this, getString(R.string.try_logout));
      }
    }
  }

  public void navigateToHomeFromNotification(User user, int notificationType) {
    // Same guards as navigateToHome. Only the logged event and the HomeActivity intent, which
    // carries the notification type, differ.
    if (user != null) {
      String userToken = AppUtils.getUserToken(this);
      if (userToken != null) {
        AppUtils.saveUser(this, user);
        LearnWiseApplication.getInstance()
            .logEvent(false, "Push Notification",
                " Home screen Navigation",
                AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_email-tag"));
        startActivity(HomeActivity.createUserNotificationIntent(this, user, notificationType));
      } else {
        AppUtils2.showToast(this, getString(R.string.try_logout));
      }
    }
  }

  public void completeLogin(String userToken, User user, String userNotificationSettings) {
    // The token and notification setting are stored before navigating. navigateToHome stops at a
    // toast if no token is stored.
    saveUserToken(userToken);
    saveNotificationSetting(userNotificationSettings);
    navigateToHome(user, false);
  }

  /**
   * Will route the User to either program Branding slider or Dashboard based on the users {@link List<BrandingImageList.BrandingImage>}
   * container urls. A sample check to see if the list is containing any images with the Type 1 is made. Types other than 1
   * will not be part of the slider view. NOTE: Empty slider will not be launched.
   *
   * @param user {@link User}
   */
  public void routeAfterLogin(User user) {
    // If any link in user, institute, program info, branding model or image list is null, the user
    // goes to the profile setup screen instead of the slider.
    if (user != null && user.getmInstitute() != null && user.getmInstitute().getmProgramInfo() != null) {
      if (user.getmInstitute().getmProgramInfo().getBrandingImageListModel() != null &&
        user.getmInstitute().getmProgramInfo().getBrandingImageListModel()
          .getBrandingImageList() != null && hasTypeOneImages(user.getmInstitute().getmProgramInfo().
        getBrandingImageListModel().getBrandingImageList())) {
        // Before launch the list is replaced with its type "1" images only, so the slider shows no
        // other types. For example, types "1","3","1" leave two images. The check above guarantees
        // at least one image remains, so an empty slider is never launched.
        user.getmInstitute().getmProgramInfo().getBrandingImageListModel().setBrandingImageList(filterTypeOneImages(user.getmInstitute()
          .getmProgramInfo().getBrandingImageListModel().getBrandingImageList()));
        launchBrandingSlider(user);
      } else {
        showDashboardFragment(user);
      }
    } else {
      showDashboardFragment(user);
    }
  }

  /**
   * Checks whether any of the Images has the Type 1
   *
   * @param brandingImageList {@link List}
   * @return true if at least one #BrandingImage has the Type 1
   */
  private boolean hasTypeOneImages(List<BrandingImageList.BrandingImage> brandingImageList) {
    // The type is compared as the string "1", so a null type never matches. A null list yields
    // false.
    if (brandingImageList != null) {
      for (BrandingImageList.BrandingImage image : brandingImageList) {
        if ("1".equals(image.getImageType())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Will filter the Images based on the Type 1
   *
   * @param brandingImageList {@link List}
   * @return List of #BrandingImage on the basis of type.
   */
  private List<BrandingImageList.BrandingImage> filterTypeOneImages(List<BrandingImageList.BrandingImage>
                                                                      brandingImageList) {
    // Always returns a new list, never null. It keeps the input order and is empty when the input
    // is null or has no type "1" images.
    List<BrandingImageList.BrandingImage> filteredImages = new ArrayList<>();
    if (brandingImageList != null) {
      for (BrandingImageList.BrandingImage image : brandingImageList) {
        if ("1".equals(image.getImageType())) {
          filteredImages.add(image);
        }
      }
    }
    return filteredImages;
  }

  /**
   * Saves the user token.
   *
   * @param userToken user token
   */
  public void saveUserToken(String userToken) {
    AppUtils2.saveString(this, "user_token", userToken);
  }

  /**
   * Saves the user's notification disable setting.
   *
   * @param mPushNotificationsEnabled notification setting
   */
  public void saveNotificationSetting(String mPushNotificationsEnabled) {
    AppUtils2.saveString(this, "user_notification_disable", mPushNotificationsEnabled);
  }

  /**
   * Launch student registration screen for the program code
   */
  public void showTextFragment(String programCode) {
    AppUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, StudentRegistrationFragment.newInstance(programCode), false, 1);
  }

  /**
   * Launch login step one screen #LoginStepOneFragment
   */

  public void showWelcomeFragment() {
    LoginStepOneFragment fragment = LoginStepOneFragment.newInstance();
    AppUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, fragment, false, 1);
  }

  /**
   * Launch faculty password setup #FacultyPasswordSetupFragment
   */
  public void showUserFragment(User user) {
    FacultyPasswordSetupFragment f = FacultyPasswordSetupFragment.newInstance(user);
    AppUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, f, false, 1);
  }

  /**
   * Launch student profile setup #StudentSetProfileFragment
   */
  public void showDashboardFragment(User user) {
    StudentSetProfileFragment fragment = StudentSetProfileFragment.newInstance(user);
    AppUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, fragment, false, 1);
  }

  public void showNotificationFragment(User user, String description) {
    FacultyProfileSetupFragment fragment = FacultyProfileSetupFragment.newInstance(user, description);
    AppUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, fragment, false, 1);
  }

  public void showAccountFragment(User user) {
    Fragment frag = UserLoginFragment.newInstance(user);
    AppUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, frag, false, 1);
  }

  public void showProfileEditFragment(User user) {
    Fragment frag = ForgotPasswordFragment.newInstance(user);
    AppUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, frag, false, 1);
  }

  /**
   * Launch Fragment with feature tag
   */
  private void showWelcomeFragmentWithTag(String tag) {
    LoginStepOneFragment fragment = LoginStepOneFragment.newInstance(tag);
    AppUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, fragment, false, 1);
  }

  /**
   * Launch email verification screen
   */
  public void showMessageFragment(String token, String key) {
    Fragment fragment = VerifyEmailFragment.newInstance(token, key);
    AppUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, fragment, false, 1);
  }

  /**
   * Launch email verification screen with a title
   */
  public void showMessageFragmentWithTitle(String token, String key, String title) {
    Fragment fragment = VerifyEmailFragment.newInstanceWithToken(token, key, title);
    AppUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, fragment, false, 1);
  }

  /**
   * Intercept Back button to return to the previous login screen
   */
  @Override public void onBackPressed() {
    // Registration, user login, password setup and profile setup go back to login step one. Forgot
    // password and faculty profile setup go back to user login for the same user. Email
    // verification goes back to login step one with its feature tag. Any other screen, including
    // splash, gets default Back handling.
    Fragment f = getSupportFragmentManager().findFragmentById(R.id.frame_container);
    if (f instanceof StudentRegistrationFragment) {
      showWelcomeFragment();
    } else if (f instanceof UserLoginFragment) {
      showWelcomeFragment();
    } else if (f instanceof FacultyPasswordSetupFragment) {
      showWelcomeFragment();
    } else if (f instanceof StudentSetProfileFragment) {
      showWelcomeFragment();
    } else if (f instanceof ForgotPasswordFragment) {
      showAccountFragment(((ForgotPasswordFragment) f).getUser());
    } else if (f instanceof FacultyProfileSetupFragment) {
      showAccountFragment(((FacultyProfileSetupFragment) f).getUser());
    } else if (f instanceof VerifyEmailFragment) {
      showWelcomeFragmentWithTag(((VerifyEmailFragment) f).getEmail());
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Will check whether the user has granted us a permission to write on the external directory and
   * will open the corresponding prompt if its denied
   *
   * @param context {@link Context}
   * @return True if user has granted permission
   */
  public boolean requestStoragePermission(Context context, int requestId) {
    boolean granted = false;
    // Before Android 6.0, storage permission is granted at install, so it counts as granted
    // without a prompt.
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED) {
        granted = true;
        AppUtils2.log("Permission is granted");
      } else {
        AppUtils2.log("Permission is revoked");
        // Returns false at once. The user's answer arrives later in onRequestPermissionsResult
        // under requestId, where codes 10 and 1 rebind the waiting fragment.
        ActivityCompat.requestPermissions(this, new String[] { Manifest
          .permission.WRITE_EXTERNAL_STORAGE }, requestId);
      }
    } else {
      granted = true;
      AppUtils2.log("Permission is granted");
    }
    return granted;
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // grantResults can be empty when the request is interrupted, so its length is checked first.
    // Only the first result is read, matching the single permission requested. Code 10 rebinds the
    // student profile fragment; other codes fall through to the check below.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 10) {
      AppUtils2.log("Permission: " + permissions[0] + "was " + grantResults[0]);
      StudentSetProfileFragment fragment = (StudentSetProfileFragment) getSupportFragmentManager()
        .findFragmentById(R.id.frame_container);
      if (fragment != null) {
        fragment.openPhotoPicker();
      }
    }

    // Code 1 rebinds the faculty profile fragment. Codes other than 10 and 1 are ignored.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1) {
      AppUtils2.log("Permission: " + permissions[0] + "was " + grantResults[0]);
      FacultyProfileSetupFragment fragment = (FacultyProfileSetupFragment) getSupportFragmentManager()
          .findFragmentById(R.id.frame_container);
      if (fragment != null) {
        fragment.bindViews();
      }
    }
  }
}
