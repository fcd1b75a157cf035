package org.belrenex.learnwise.android.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.belrenex.learnwise.android.AuthenticationActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.ecell.RetryDialogFragment;
import org.belrenex.learnwise.android.ecell.UpgradeDialogFragment;
import org.belrenex.learnwise.android.fragments.ServerMaintenanceFragment;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.models.EcellDetailsNetworkModel;
import org.belrenex.learnwise.android.models.InstituteList;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.PermissionListModel;
import org.belrenex.learnwise.android.models.ProgramBrandingModel;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.models.VersionUpdateNetworkModel;
import org.belrenex_foundation.learnwise.android.R;

/**
 * AppUtils class provides utility API.
 */
public class AppUtils {
    // Holds image targets until their load ends, since Picasso keeps them only weakly.
    private static final Set<Target> PENDING_TARGETS = new HashSet<>();

    /**
     * Launches authentication activity.
     *
     * @param context Context of the activity.
     */
    public static void launchAuthentication(Context context) {
        context.startActivity(AuthenticationActivity.getLaunchIntent(context));
    }

    /**
     * Handles server error for the response received.
     *
     * @param result  This is the result object returned by server.
     * @param context Context of the activity.
     */
    public static void handleResponseError(ApiRequest result, Context context) {
        // The checks run in a fixed order: 503 shows maintenance, 500 offers a retry, and only
        // then are the auth error codes examined. A null result or a null context does nothing.
        if (result != null && isServiceUnavailable(result)) {
            // The cast in showMaintenanceFor needs the context to be a FragmentActivity, or it
            // throws ClassCastException.
            if (context != null) {
                showMaintenanceFor(context);
            }
        } else if (result != null && isInternalServerError(result)) {
            // The cast in showRetryFor needs the context to be a FragmentActivity.
            if (context != null) {
                showRetryFor(context);
            }
        } else if (result != null && isAuthError(result)) {
            // The stored session is cleared before authentication is launched, so the new screen
            // never sees the old token. The context must be an Activity for the finish call.
            if (context != null) {
                clearUserData(context);
                launchAuthentication(context);
                ((Activity) context).finish();
            }
        }
    }

    /**
     * displays service unavailable message.
     *
     * @param context Context of the activity.
     */
    private static void showMaintenanceFor(Context context) {
        showMaintenanceDialog((FragmentActivity) context);
    }

    /**
     * Checks whether service is available or not.
     *
     * @param result This is result object,returned from the server.
     * @return boolean,true or false dependending on whether service is available or not.
     */
    private static boolean isServiceUnavailable(ApiRequest result) {
        // The value read through getTimeout is compared with an HTTP status here, and 503 is the
        // trigger for the maintenance screen.
        return result.getTimeout() == 503;
    }

    /**
     * displays retry message.
     *
     * @param context Context of the activity.
     */
    private static void showRetryFor(Context context) {
        showRetryDialog((FragmentActivity) context);
    }

    /**
     * checks whether any internal server error occured or not.
     *
     * @param result This is the result object,returned from the server.
     * @return boolean,true or false depending on whether any internal server error has occured or not.
     */
    private static boolean isInternalServerError(ApiRequest result) {
        return result.getTimeout() == 500;
    }

    /**
     * Checks for any authentication error.
     *
     * @param progress This is the request object,returned from the server.
     * @return boolean,true or false,depending on whether authentication error had occured.
     */
    private static boolean isAuthError(ApiRequest progress) {
        NetworkModel result = progress.getResult();
        // The result, its status and its error object must all be present. Only error codes 10,
        // 12, 122 and 123 count as auth errors.
        return result != null && result.getmStatus() != null
                && result.getmErrorObj() != null &&
                (result.getmErrorObj().getmErrorCode() == 10 ||
                        result.getmErrorObj().getmErrorCode() == 12 ||
                        result.getmErrorObj().getmErrorCode() == 122
                        || result.getmErrorObj().getmErrorCode() == 123);
    }

    /**
     * Displays retry dialog.
     *
     * @param context Context of activity.
     */
    private static void showRetryDialog(FragmentActivity context) {
        RetryDialogFragment retryFragment = RetryDialogFragment.newInstance();
        // The "retry" tag is the name this dialog is registered under in the fragment manager.
        retryFragment.show(context.getSupportFragmentManager(), "retry");
    }

    /**
     * Displays maintenance fragment.
     *
     * @param context Context of activity.
     */
    private static void showMaintenanceDialog(FragmentActivity context) {
        ServerMaintenanceFragment maintenanceFragment = ServerMaintenanceFragment.newInstance();
        // A non-cancelable DialogFragment cannot be dismissed with back or by touching outside it,
        // so the maintenance screen stays up.
        maintenanceFragment.setCancelable(false);
        maintenanceFragment.show(context.getSupportFragmentManager(), "maintenance");
    }

    /**
     * This method is used to get application version headers.
     *
     * @return returns  HashMap (app id and app version).
     */
    public static HashMap<String, String> getAppVersionHeaders() {

        // Starts empty so that if the package lookup fails, the caller still gets a map, just
        // without the two version headers.
        HashMap<String, String> params = new HashMap<>();

        PackageManager manager = LearnWiseApplication.getAppContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(LearnWiseApplication.getAppContext().getPackageName(), 0);
            // versionCode is an int, and appending "" turns it into its decimal text, so 42 is
            // sent as "42".
            params.put("APP-ID", info.versionCode + "");
            params.put("APP-VERSION", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("PackageManager", String.valueOf(e));
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Converts date string into calender format.
     *
     * @param string        This is the date string.
     * @param dateFormatter This is the date format in which date string is present.
     * @return returns Calendar,the Calendar instance.
     */
    public static Calendar parseCalendar(String string, String dateFormatter) {
        SimpleDateFormat sdf;
        Calendar calendar = Calendar.getInstance();
        try {
            sdf = new SimpleDateFormat(dateFormatter);
            // If parsing fails, the Calendar keeps the current time from getInstance, so a bad
            // string silently becomes "now". Parsing uses the device's default zone.
            calendar.setTime(sdf.parse(string));
        } catch (ParseException e) {
            Log.e("getCalenderFromString: ", String.valueOf(e));
        }
        return calendar;
    }

    /**
     * Converts Calendar object to string.
     *
     * @param calendarObj   This is the Calendar object.
     * @param dateFormatter This is the Date format to be used.
     * @return Returns String representation of Calendar object.
     */
    public static String formatCalendar(Calendar calendarObj, String dateFormatter) {
        String result = "";
        // A null calendar or null pattern returns "" instead of throwing.
        if (calendarObj != null && dateFormatter != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormatter);
            result = sdf.format(calendarObj.getTime());
        }
        return result;
    }

    /**
     * This method is used to convert UTC date to Calendar
     *
     * @param utcDate       This is the date string.
     * @param simpleDateFormatStr This is the simple date format in string.
     * @return returns Calendar calendar.
     */
    public static Calendar parseUtcCalendar(String utcDate, String simpleDateFormatStr) {
        Calendar calendar = Calendar.getInstance();
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(simpleDateFormatStr);
            // The returned Calendar shows that UTC instant in the device zone. For example,
            // "12:00" in UTC reads as 17:30 on a UTC+5:30 device.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            calendar.setTime(simpleDateFormat.parse(utcDate));
        } catch (ParseException e) {
            // As in parseCalendar, a failed parse returns the current time rather than null.
            Log.e("getCalenderFromString: ", String.valueOf(e));
        }
        return calendar;
    }

    /**
     * This method is used to format the calendar in the local default time zone.
     *
     * @param calendar       This is the calendar object.
     * @param dateFormatStr  This is the date format in string.
     * @return returns result in local time zone.
     */
    public static String formatCalendarLocal(Calendar calendar, String dateFormatStr) {
        String result = "";
        if (calendar != null && dateFormatStr != null) {
            SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatStr);
            // This formats in the device's default zone, which is the counterpart to reading in
            // UTC with parseUtcCalendar.
            dateFormatter.setTimeZone(TimeZone.getDefault());
            result = dateFormatter.format(calendar.getTime());
        }
        return result;
    }

    /**
     * Formats minutes ago format.
     *
     * @param data          This is the calender object to be formated.
     * @param timeDiffParts This is the difference in time.
     * @param context       Context of activity.
     * @return Returns the formatted string.
     */
    private static String formatMinutesAgo(Calendar data, long[] timeDiffParts, Context context) {
        String result = "";
        if (data != null && timeDiffParts != null) {
            result = timeDiffParts[1] + " " + context.getString(R.string.min_ago);
        }
        return result;
    }

    /**
     * Formats hours ago format.
     *
     * @param data          This is the calender object to be formated.
     * @param timeDiffParts This is the difference in time.
     * @param context       Context of activity.
     * @return Returns the formatted string.
     */
    private static String formatHoursAgo(Calendar data, long[] timeDiffParts, Context context) {
        String result = "";
        if (data != null && timeDiffParts != null) {
            // A count of exactly 1 takes the singular string, and any other count takes the
            // plural.
            if (timeDiffParts[1] == 1) {
                result = timeDiffParts[1] + " " + context.getString(R.string.hour_ago);
            } else {
                result = timeDiffParts[1] + " " + context.getString(R.string.hours_ago);
            }
        }
        return result;
    }

    /**
     * Formats date and time.
     *
     * @param data          This is the calender object to be formated.
     * @param timeDiffParts This is the difference in time.
     * @param context       Context of activity.
     * @return Returns the formatted string.
     */
    private static String formatDateAndTime(Calendar data, long[] timeDiffParts, Context context) {
        String result = "";
        if (data != null && timeDiffParts != null) {
            // The month name comes from the device default locale and the time from the device
            // zone. Both use a 24-hour clock.
            result = formatCalendar(data, "d MMMM") + " " + context.getString(R.string.at) + " " + formatCalendar(data, "HH:mm");
        }
        return result;
    }

    /**
     * Computes time difference in different time units.
     *
     * @param calendar the time to compare with the current time.
     * @return returns long[] object.
     */
    private static long[] elapsedTimeParts(Calendar calendar) {
        // Index 0 holds a bucket from 1 to 5 and index 1 holds the count for that bucket. The
        // limits use int arithmetic, and the largest, 2*24*60*60*1000 = 172,800,000 ms, still fits
        // in an int.
        long[] timeDiffParts = new long[2];
        long timeDiff;
        Calendar compareTime = Calendar.getInstance();
        timeDiff = compareTime.getTimeInMillis() - calendar.getTimeInMillis();
        // A future timestamp gives a negative difference and also lands here, so it reads as "just
        // now".
        if (timeDiff < (60 * 1000)) {//less than a minute
            timeDiffParts[0] = 1;
            timeDiffParts[1] = timeDiff / (60 * 1000);
        } else if (timeDiff < (60 * 60 * 1000)) {//less than an hour
            timeDiffParts[0] = 2;
            // Integer division truncates, so 90,000 ms gives bucket 2 with a count of 1 minute.
            // The count ranges from 1 to 59.
            timeDiffParts[1] = timeDiff / (60 * 1000);
        } else if (timeDiff < (24 * 60 * 60 * 1000)) {//less than a day
            timeDiffParts[0] = 3;
            // 3 h 20 min gives bucket 3 with a count of 3 hours.
            timeDiffParts[1] = timeDiff / (60 * 60 * 1000);

        } else if (timeDiff < (2 * 24 * 60 * 60 * 1000)) {//less than two days
            timeDiffParts[0] = 4;
            timeDiffParts[1] = timeDiff / (24 * 60 * 60 * 1000);
        } else {
            // Bucket 5 leaves index 1 at 0. The date-and-time formatting used for it does not read
            // the count.
            timeDiffParts[0] = 5;
        }

        return timeDiffParts;
    }

    /**
     * Provides today's date.
     *
     * @return Returns today's date in String.
     */
    public static String getTodayDate() {
        Calendar currentDate = Calendar.getInstance();
        // The date is taken in the device's default zone, so near midnight it can differ from the
        // server's day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(currentDate.getTime());
    }


    /**
     * Formats time into relative format.
     *
     * @param timestamp time to be formatted.
     * @param context   context of the activity.
     * @return Returns time in String.
     */
    public static String getRelativeTime(long timestamp, Context context) {
        String result = "";
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        long[] timeDiffParts = elapsedTimeParts(cal);
        // elapsedTimeParts only returns buckets 1 to 5, so this check always passes and the switch
        // always runs.
        if (timeDiffParts[0] != -1) {
            switch ((int) timeDiffParts[0]) {
                case 1:
                    result = context.getString(R.string.just_now);
                    break;
                case 2:
                    result = formatMinutesAgo(cal, timeDiffParts, context);
                    break;
                case 3:
                    result = formatHoursAgo(cal, timeDiffParts, context);
                    break;
                case 4:
                    // Buckets 4 and 5 and the default all give the same absolute "d MMMM at HH:mm"
                    // text.
                    result = formatDateAndTime(cal, timeDiffParts, context);
                    break;
                case 5:
                    result = formatDateAndTime(cal, timeDiffParts, context);
                    break;
                default:
                    result = formatDateAndTime(cal, timeDiffParts, context);
                    break;
            }
        }
        return result;
    }

    /**
     * Switches from one fragment to other fragment.
     *
     * @param fm                fragment manager.
     * @param container         container id ie. below which fragment is added.
     * @param f                 fragment to be displayed.
     * @param addToBackStack    weather to add this fragment to backstack or not.
     * @param typeOfTransaction transaction type (0 or 1).
     */

    public static void switchFragment(FragmentManager fm, int container, Fragment f,
                                      boolean addToBackStack, int typeOfTransaction) {
        // The fragment's class name is used as its tag, so only one instance per class can be
        // found by tag.
        FragmentTransaction ft = fm.beginTransaction();
        // Value 0 and value 1 each make a different call on the transaction. Any other value adds
        // no fragment, but the back-stack step and the final call still run.
        if (typeOfTransaction == 0
                || typeOfTransaction == 1) {
            if (typeOfTransaction == 0) {
                ft.add(container, f, f.getClass().getName());
            }
            if (typeOfTransaction == 1) {
                ft.replace(container, f, f.getClass().getName());
            }
        }
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * This method is used to split a full name into a string array of first name and last
     * name.
     *
     * @param fullName this is the full name string.
     * @return returns the string array of first name and last name.
     */
    public static String[] splitNameParts(String fullName) {

        String[] result = null;

        // A null, empty or all-space name returns null, not an empty array.
        if (fullName != null && fullName.trim().length() > 0) {
            // split(" ") keeps empty tokens between repeated spaces, so "a  b" yields last name "
            // b".
            String[] name = fullName.trim().split(" ");
            // The array is as long as the token count, but only slots 0 and 1 are filled. "a b c"
            // gives ["a", "b c", null], and a single word gives a one-element array.
            result = new String[name.length];

            for (int i = 0; i < name.length; i++) {
                if (i == 0) {
                    result[0] = name[i];
                } else if (i == 1) {
                    result[1] = name[i];
                } else {
                    result[1] += " " + name[i];
                }
            }
        }

        return result;
    }

    /**
     * This method is used to retrieve user token.
     *
     * @param context context of activity.
     * @return returns user token
     */

    public static String getUserToken(Context context) {
        // A missing or empty token both come back as null.
        if (PreferenceUtils.getString(context, "user_token") != null
                && !PreferenceUtils.getString(context, "user_token").isEmpty()) {
            return PreferenceUtils.getString(context, "user_token");
        } else
            return null;
    }

    /**
     * Checks if user has completed profile or not.
     *
     * @param context context of activity.
     * @return true or false depending upon whether the user has completed profile or not.
     */

    public static boolean hasCompletedProfile(Context context) {
        return PreferenceUtils.getBoolean(context, "user_has_completed_profile");
    }

    /**
     * Logs out user and redirects to activity to authentication.
     *
     * @param context context of activity.
     */
    public static void logout(Context context) {
        // The context must be an Activity. The order matches the auth-error path: data is cleared
        // first, then authentication is launched, then this screen is finished.
        clearUserData(context);
        launchAuthentication(context);
        ((Activity) context).finish();
    }

    /**
     * It clears user data.
     *
     * @param context context of activity.
     */
    public static void clearUserData(Context context) {
        // Keys that saveUser also writes are not removed here and survive logout: stream, gender,
        // passing year, creation time, status, institute code, ventures, ecell and language.
        PreferenceUtils.remove(context, "user_token");
        PreferenceUtils.remove(context, "user_type");
        PreferenceUtils.remove(context, "user_type_id_tag");
        PreferenceUtils.remove(context, "user_has_completed_profile");
        PreferenceUtils.remove(context, "user_id_tag");
        PreferenceUtils.remove(context, "user_firstname_tag");
        PreferenceUtils.remove(context, "user_seccond_name_tag");
        PreferenceUtils.remove(context, "user_email-tag");
        PreferenceUtils.remove(context, "user_profile_pic_url");
        PreferenceUtils.remove(context, "phone");
        PreferenceUtils.remove(context, "login_type");
        PreferenceUtils.remove(context, "institute_id_tag");
        PreferenceUtils.remove(context, "institute_name_tag");
        PreferenceUtils.remove(context, "branding_program_id_tag");
        PreferenceUtils.remove(context, "branding_program_name_tag");
        PreferenceUtils.remove(context, "course_type_id");
        PreferenceUtils.remove(context, "branding_type_tag");
        PreferenceUtils.remove(context, "branding_program_logo_tag");
    }

    /**
     * Checks if user is logged in or not.
     *
     * @param context context of activity.
     * @return true or false depending upon whether user is logged in or not.
     */

    public static boolean isLoggedIn(Context context) {
        // Only a stored empty string counts as logged out. Any other value, including null, makes
        // this true, unlike getUserToken, which treats empty and null alike.
        return !"".equalsIgnoreCase(PreferenceUtils.getString(context, "user_token"));
    }

    /**
     * Stores alotted language locale(eg. en,hi).
     *
     * @param context  context of activity.
     * @param language language code.
     */
    public static void saveLanguage(Context context, String language) {
        PreferenceUtils.putString(context, "language", language);
    }

    /**
     * Stores user data in preferences.
     *
     * @param context context of activity.
     * @param user    User Object containing user data.
     */
    public static void saveUser(Context context, User user) {
        if (user != null) {
            PreferenceUtils.putString(context, "user_id_tag", user.getmId());
            PreferenceUtils.putString(context, "user_firstname_tag", user.getmFirstName());
            PreferenceUtils.putString(context, "user_seccond_name_tag", user.getmLastName());
            PreferenceUtils.putString(context, "user_email-tag", user.getmEmailId());
            PreferenceUtils.putString(context, "phone", user.getmPhone());
            PreferenceUtils.putString(context, "user_profile_pic_url", user.getmProfilePic());
            // With a null or empty type id, both type keys keep their previous values.
            if (user.getmUserTypeId() != null && !user.getmUserTypeId().isEmpty()) {
                // Only a boolean for "is type 4" is stored under user_type. loadUser turns it back
                // into "4" or "3", so any other type id reads back as "3".
                PreferenceUtils.putBoolean(context, "user_type", user.getmUserTypeId().equals("4"));
                PreferenceUtils.putString(context, "user_type_id_tag", user.getmUserTypeId());
            }
            PreferenceUtils.putString(context, "user_stream_tag", user.getmStream());
            PreferenceUtils.putString(context, "stream_id", user.getmStreamId());
            PreferenceUtils.putString(context, "gender", user.getmGender());
            PreferenceUtils.putString(context, "other_stream", user.getmOtherStream());
            PreferenceUtils.putString(context, "user_passout_year_tag", user.getmPassingYear());
            PreferenceUtils.putString(context, "user_created_at", user.getmCreatedAt());
            PreferenceUtils.putString(context, "user_status", user.getmEmailStatus());
            PreferenceUtils.putBoolean(context, "user_has_completed_profile", user.ismHasCompletedProfile());
            // The int login type is stored as text, and loadUser parses it back with
            // Integer.parseInt.
            PreferenceUtils.putString(context, "login_type", user.getmLoginType() + "");
            // Institute keys are written only when the institute has an id. loadUser rebuilds the
            // institute only from a non-empty institute_id_tag.
            if (user.getmInstitute() != null && user.getmInstitute().getmId() != null) {
                PreferenceUtils.putString(context, "institute_id_tag", user.getmInstitute().getmId());
                PreferenceUtils.putString(context, "institute_name_tag", user.getmInstitute().getmName());
                PreferenceUtils.putString(context, "institute_code_tag", user.getmInstitute().getmCode());
                PreferenceUtils.putString(context, "has_ventures", user.getmInstitute().getHasVentures());
                PreferenceUtils.putString(context, "has_ecell", user.getmInstitute().getHasEcell());
            }
            if (user.getmInstitute() != null && user.getmInstitute().getmProgramInfo() != null
                    && user.getmInstitute().getmProgramInfo().getBrandingInfo() != null
                    && user.getmInstitute().getmProgramInfo().getBrandingInfo().getId() != null) {
                // The id of the program info goes under the program key, while the nested branding
                // info id goes under branding_type_tag, which is the key loadUser checks.
                PreferenceUtils.putString(context, "branding_program_id_tag", user.getmInstitute().getmProgramInfo().getId());
                PreferenceUtils.putString(context, "branding_program_name_tag", user.getmInstitute().getmProgramInfo().getProgramName());
                PreferenceUtils.putString(context, "course_type_id", user.getmInstitute().getmProgramInfo().getCourseTypeId());
                PreferenceUtils.putString(context, "branding_type_tag", user.getmInstitute().getmProgramInfo().getBrandingInfo().getId());
                PreferenceUtils.putString(context, "branding_program_logo_tag", user.getmInstitute().getmProgramInfo().getProgramLogoUrl());
            }
        }
    }

    /**
     * Retrieves user from preferences.
     *
     * @param context context of activity.
     * @return User object.
     */
    public static User loadUser(Context context) {

        User user = new User();

        user.setmId(PreferenceUtils.getString(context, "user_id_tag"));
        user.setmFirstName(PreferenceUtils.getString(context, "user_firstname_tag"));
        user.setmLastName(PreferenceUtils.getString(context, "user_seccond_name_tag"));
        user.setmEmailId(PreferenceUtils.getString(context, "user_email-tag"));
        user.setmPhone(PreferenceUtils.getString(context, "phone"));
        user.setmProfilePic(PreferenceUtils.getString(context, "user_profile_pic_url"));

        user.setmUserTypeId((PreferenceUtils.getBoolean(context, "user_type")) ?
                "4" : "3");
        user.setmHasCompletedProfile(PreferenceUtils.getBoolean(context, "user_has_completed_profile"));
        user.setmPassingYear(PreferenceUtils.getString(context, "user_passout_year_tag"));
        user.setmStream(PreferenceUtils.getString(context, "user_stream_tag"));
        user.setmStreamId(PreferenceUtils.getString(context, "stream_id"));
        user.setmGender(PreferenceUtils.getString(context, "gender"));
        user.setmOtherStream(PreferenceUtils.getString(context, "other_stream"));
        user.setmUserLanguage(PreferenceUtils.getString(context, "language"));
        user.setmCreatedAt(PreferenceUtils.getString(context, "user_created_at"));
        user.setmEmailStatus(PreferenceUtils.getString(context, "user_status"));

        if (PreferenceUtils.getString(context, "login_type") != null && !PreferenceUtils.getString(context, "login_type").isEmpty()) {
            user.setmLoginType(Integer.parseInt(PreferenceUtils.getString(context, "login_type") + ""));
        }
        // Without a stored institute id, no institute is attached, and so no branding is restored
        // either.
        if (PreferenceUtils.getString(context, "institute_id_tag") != null && !PreferenceUtils.getString(context, "institute_id_tag").isEmpty()) {
            InstituteList.Institute mInstitute = new InstituteList.Institute();
            mInstitute.setmId(PreferenceUtils.getString(context, "institute_id_tag"));
            mInstitute.setmName(PreferenceUtils.getString(context, "institute_name_tag"));
            mInstitute.setHasVentures(PreferenceUtils.getString(context, "has_ventures"));
            mInstitute.setHasEcell(PreferenceUtils.getString(context, "has_ecell"));
            mInstitute.setmCode(PreferenceUtils.getString(context, "institute_code_tag"));
            user.setmInstitute(mInstitute);
        }
        // Branding is restored only onto an institute rebuilt just above.
        if (PreferenceUtils.getString(context, "branding_type_tag") != null && !PreferenceUtils.getString(context, "branding_type_tag").isEmpty()
                && user.getmInstitute() != null) {
            ProgramBrandingModel programBrandingInfo = new ProgramBrandingModel();
            programBrandingInfo.setId(PreferenceUtils.getString(context, "branding_program_id_tag"));
            programBrandingInfo.setProgramName(PreferenceUtils.getString(context, "branding_program_name_tag"));
            programBrandingInfo.setCourseTypeId(PreferenceUtils.getString(context, "course_type_id"));
            programBrandingInfo.setProgramLogoUrl(PreferenceUtils.getString(context, "branding_program_logo_tag"));
            ProgramBrandingModel.BrandingInfo brandingTypeInfo = new ProgramBrandingModel.BrandingInfo();
            brandingTypeInfo.setId(PreferenceUtils.getString(context, "branding_type_tag"));
            programBrandingInfo.setBrandingInfo(brandingTypeInfo);
            user.getmInstitute().setmProgramInfo(programBrandingInfo);
        }

        return user;
    }

    /**
     * This method is used to retrieve user email.
     *
     * @return returns user email
     */

    public static String getUserEmail() {
        // These getters use the application context, so they work without an Activity.
        return PreferenceUtils.getString(LearnWiseApplication.getAppContext(), "user_email-tag");
    }

    /**
     * This method is used to retrieve user id.
     *
     * @return returns user id
     */

    public static String getUserId() {
        return PreferenceUtils.getString(LearnWiseApplication.getAppContext(), "user_id_tag");
    }

    public static String getCourseTypeId() {
        return PreferenceUtils.getString(LearnWiseApplication.getAppContext(), "course_type_id");
    }

    /**
     * This method is used to load Image into given UI view.
     */

    public static void loadImageInto(String url, final ImageView imageView) {
        // url must be non-null. An empty url leaves the view unchanged.
        if (!url.isEmpty()) {
            Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Only this callback, which receives a Bitmap, sets the image. The two
                            // Drawable callbacks leave the view as it was.
                            imageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Drawable drawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable drawable) {

                        }
                    };
            loadIntoTarget(LearnWiseApplication.getAppContext(), url, target);
        }
    }

    /**
     * Loads the image into the target and holds the target until its load ends, since Picasso
     * keeps targets only weakly.
     */
    public static void loadIntoTarget(Context context, String url, final Target target) {
        Target held = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                PENDING_TARGETS.remove(this);
                target.onBitmapLoaded(bitmap, from);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                PENDING_TARGETS.remove(this);
                target.onBitmapFailed(errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                target.onPrepareLoad(placeHolderDrawable);
            }
        };
        PENDING_TARGETS.add(held);
        Picasso.with(context).load(url).into(held);
    }

    /**
     * Checks for user of type four.
     *
     * @param context context of activity.
     * @return true or false,depending on whether user is of type four or not.
     */
    public static boolean isUserTypeFour(Context context) {
        // Compares the stored type id with "4".
        return getUserTypeId(context).equals("4");
    }

    /**
     * Fetches user type id.
     *
     * @param context context of activity.
     * @return String
     */

    public static String getUserTypeId(Context context) {
        return PreferenceUtils.getString(context, "user_type_id_tag");
    }

    /**
     * This method is used to retrieve user's institute name.
     *
     * @param context context of activity.
     * @return String
     */
    public static String getInstituteName(Context context) {
        return PreferenceUtils.getString(context, "institute_name_tag");
    }

    /**
     * Converts a Uri into a bitmap, and returns the bitmap.
     *
     * @param context the context
     * @param uri     the Uri to convert
     * @return the Bitmap for the image, or null if it could not be opened.
     */
    public static Bitmap loadBitmapFromUri(Context context, Uri uri) {
        Bitmap bmp = null;
        // Returns null for a null uri, a missing file, or data BitmapFactory cannot decode. The
        // stream is closed in finally in every case.
        if (uri != null) {
            InputStream in = null;

            {
                try {
                    in = context.getContentResolver().openInputStream(uri);
                    bmp = BitmapFactory.decodeStream(in);
                } catch (FileNotFoundException e) {
                    Log.e("getBitFileNotFound ", String.valueOf(e));
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            Log.e("getBitmapFromUri: ", String.valueOf(e));
                        }
                    }
                }
            }
        }
        return bmp;
    }


    /**
     * Copies the image behind a Uri into the gallery.
     *
     * @param context the context
     * @param uri     the Uri of the image
     * @return the gallery Uri of the saved copy, or null if it could not be created.
     */
    public static Uri resolveImageUri(Context context, Uri uri) {
        Uri gUri = null;
        // A uri without an authority is not opened and yields null.
        if (uri != null && uri.getAuthority() != null) {
            InputStream in = null;
            {
                try {
                    in = context.getContentResolver().openInputStream(uri);
                    // An undecodable stream gives a null bitmap, which saveBitmapToGallery turns
                    // into a null Uri.
                    gUri = saveBitmapToGallery(context, BitmapFactory.decodeStream(in));
                } catch (FileNotFoundException e) {
                    Log.e("getAuthority: ", String.valueOf(e));
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            Log.e("gAuthority: ", String.valueOf(e));
                        }
                    }
                }
            }
        }
        return gUri;
    }


    /**
     * Inserts the bitmap into the media store.
     *
     * @param context the context
     * @param bmp     the bitmap to insert
     * @return the Uri of the inserted image, or null.
     */
    public static Uri saveBitmapToGallery(Context context, Bitmap bmp) {
        Uri gUri = null;
        if (bmp != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The camera folder is created before inserting into the media store.
            ensureCameraDirectory();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, "Title", null);
            // insertImage returns null when the insert fails, and that is passed on as a null Uri.
            gUri = (url != null) ? Uri.parse(url) : null;
        }
        return gUri;
    }

    private static void ensureCameraDirectory() {
        File sdcard = Environment.getExternalStorageDirectory();
        if (sdcard != null) {
            File camDir = new File(sdcard, "DCIM/Camera");
            if (!camDir.exists()) {
                // mkdirs also creates missing parent folders. Its result is not checked.
                camDir.mkdirs();
            }
        }
    }

    /**
     * API function for version update check.
     *
     * @param activity context of activity.
     */
    public static void checkVersionUpdate(final FragmentActivity activity) {
        ApiRequest saveEvent = new ApiRequest();
        HashMap<String, String> headers = new HashMap<>();
        saveEvent.setUrl(ApiEndpoints.endpointUrl(ApiEndpoint.VERSION_UPDATE_CHECK));
        // Method 0 is passed with an empty header map.
        saveEvent.setMethod(0);
        saveEvent.setHeaders(headers);
        // handleVersionUpdateResponse casts getResult() to VersionUpdateNetworkModel, so the
        // result object set here must be of that type.
        saveEvent.setResult(new VersionUpdateNetworkModel());
        saveEvent.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest result) {
                handleVersionUpdateResponse(result, activity);
            }
        });
        new NetworkManager().execute(saveEvent);
    }

    /**
     * Response handler for check version update.
     *
     * @param result   result.
     * @param activity activity.
     */
    private static void handleVersionUpdateResponse(ApiRequest result, FragmentActivity activity) {
        VersionUpdateNetworkModel data = (VersionUpdateNetworkModel) result.getResult();
        // Only a zero value from getTimeout with a successful status counts as a usable response.
        if (result.getTimeout() == 0 && data != null && data.getmStatus() != null
                && data.getmStatus().ismIsSuccess() == true) {
            if (data != null && data.getmVersionData() != null) {
                if (data.getmVersionData().getmLatestVersionInfo() != null) {
                    Map<String, String> headers = new HashMap<>();
                    // The latest version id and name are passed as MIN-APP-ID and MIN-APP-VERSION
                    // for the upgrade check.
                    headers.put("MIN-APP-ID", data.getmVersionData().getmLatestVersionInfo().getVersionId() + "");
                    headers.put("MIN-APP-VERSION", data.getmVersionData().getmLatestVersionInfo().getVersion());
                    UpgradeDialogFragment.checkForUpdate(activity, headers);

                }

            }
        } else if (data != null && data.getmErrorObj() != null) {

        }

    }

    /**
     * Joins two strings with a dash.
     *
     * @param string1 first string.
     * @param string2 Second string.
     * @return joined string.
     */
    public static String joinWithDash(String string1, String string2) {
        // "a" and "b" give "a-b". A null part appears as "null". The parts round-trip through
        // getFirstPart and getSecondPart only if neither contains a dash.
        String result = string1 + getSeparator() + string2;
        return result;
    }

    /**
     * Provides separator value.
     *
     * @return separator in String.
     */
    public static String getSeparator() {
        return "-";
    }

    /**
     * Returns first part of string which was separated by dash.
     *
     * @param string String to be divided.
     * @return first part, or an empty string if there is no dash.
     */
    public static String getFirstPart(String string) {
        String result = "";
        if (string != null && !string.isEmpty()) {
            // split takes a regex, and "-" has no special meaning there. "a-b-c" gives "a".
            // Trailing empty strings are dropped, so "a-" splits to ["a"] and returns "", and "-b"
            // returns "".
            String[] splitArr = string.split(getSeparator());
            if (splitArr != null && splitArr.length > 1) {
                result = splitArr[0];
            }
        }
        return result;
    }


    /**
     * Returns Second part of string which was separated by dash.
     *
     * @param string String to be divided.
     * @return second part, or the given string if there is no dash.
     */
    public static String getSecondPart(String string) {
        String result = string;
        if (string != null && !string.isEmpty()) {
            String[] splitArr = string.split(getSeparator());
            // Only the second piece is kept, so "a-b-c" gives "b". With no dash, or with "a-", the
            // whole string is returned. Null and "" come back unchanged.
            if (splitArr != null && splitArr.length > 1) {
                result = splitArr[1];
            } else {
                result = string;
            }
        }
        return result;
    }

    /**
     * Converts branding service value into a branding type.
     *
     * @param value value.
     * @return branding type matching the value, or the Belrenex branding type.
     */
    public static StatusTypes.BrandingType brandingTypeFromValue(String value) {
        // BELRENEX_BRANDING is also the result for any value that matches none of the three. value
        // must be non-null.
        StatusTypes.BrandingType type = StatusTypes.BrandingType.BELRENEX_BRANDING;
        if (type != null) {
            // The comparison is against the text form of each type's value.
            if (value.equals(StatusTypes.BrandingType.BELRENEX_BRANDING.getValue() + "")) {
                type = StatusTypes.BrandingType.BELRENEX_BRANDING;
            } else if (value.equals(StatusTypes.BrandingType.CO_BRANDING.getValue() + "")) {
                type = StatusTypes.BrandingType.CO_BRANDING;
            } else if (value.equals(StatusTypes.BrandingType.PARTNER_BRANDING.getValue() + "")) {
                type = StatusTypes.BrandingType.PARTNER_BRANDING;
            }
        }
        return type;
    }

    public static boolean hasEcellPermission(EcellDetailsNetworkModel data, int permissionId) {
        boolean hasPermission = false;
        // data must be non-null. A missing link anywhere in the chain gives false.
        if (data.getmData() != null && data.getmData().getmEcellDataModel() != null
                && data.getmData().getmEcellDataModel().getEcell() != null) {
            EcellDataModel.Ecell eCellData = data.getmData().getmEcellDataModel().getEcell();
            if (eCellData.getPermissionListModel() != null &&
                    AppUtils.hasPermission(eCellData.getPermissionListModel(), permissionId)) {
                hasPermission = true;
            }
        }
        return hasPermission;
    }

    public static boolean hasPermission(PermissionListModel model, int permissionId) {
        // A null model or list, or an empty list, gives false. The scan stops at the first
        // matching id.
        if (model != null && model.getPermissionList() != null) {
            boolean hasPermission = false;
            for (PermissionListModel.Permission permission : model.getPermissionList()) {
                if (permission.getId() == permissionId) {
                    hasPermission = true;
                    break;
                }
            }
            return hasPermission;
        } else {
            return false;
        }
    }

    public static String getCategoryColor(int type) {
        // Type 1 and any unknown type share this blue.
        String color = "#42a5f5";
        switch (type) {
            case 1:
                color = "#42a5f5";
                break;
            case 2:
                color = "#ffbb4b";
                break;
            case 3:
                color = "#64c9bf";
                break;
        }

        return color;
    }

    public static String getPracticumLabel(int type, Context context) {
        // The upcoming label is the default for type 2 and any unknown type. Type 3 uses the
        // completed-activity string.
        String practicumLabel = context.getResources().getString(R.string.upcoming_practicum);
        switch (type) {
            case 1:
                practicumLabel = context.getResources().getString(R.string.ongoing_practicum);
                break;
            case 2:
                practicumLabel = context.getResources().getString(R.string.upcoming_practicum);
                break;
            case 3:
                practicumLabel = context.getResources().getString(R.string.completed_activity);
                break;
        }
        return practicumLabel;
    }
}
