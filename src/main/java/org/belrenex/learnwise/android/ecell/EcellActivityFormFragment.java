/*
 * Drives a form for creating or editing an ecell activity and sending it to the server. A factory
 * method stores its inputs and a flow id in the arguments. Once the view exists, onActivityCreated
 * uses that flow to fill the form from a template, from a level with its activity types, or from
 * an existing activity; one edit flow also fetches the type list from the server. Cover and logo
 * images go through chained pick and crop results. saveForm reads, validates and packs the fields
 * for the current flow, then either creates or updates by id; replies are handled only while the
 * fragment is added.
 */
package org.belrenex.learnwise.android.ecell;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.belrenex.learnwise.android.EcellActivityLevelsContainerActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.customviews.CustomEditText;
import org.belrenex.learnwise.android.models.EcellActivityDetailsNetworkModel;
import org.belrenex.learnwise.android.models.EcellActivityLevelListModel;
import org.belrenex.learnwise.android.models.EcellActivityListModel;
import org.belrenex.learnwise.android.models.EcellActivityTemplateDataModel;
import org.belrenex.learnwise.android.models.EcellActivityType;
import org.belrenex.learnwise.android.models.EcellActivityTypeListModel;
import org.belrenex.learnwise.android.models.EcellActivityTypeNetworkModel;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.MenuEntry;
import org.belrenex_foundation.learnwise.android.R;

/**
 * One onClick handles every view registered in bindClickListeners, switching on the view id.
 */
public class EcellActivityFormFragment extends Fragment implements View.OnClickListener {

    /**
     * Flow ids stored under "event_screen_flow" in the arguments. They decide how the form is
     * filled, which parameter builder runs on save and whether the request is an update;
     * isEditFlow treats 2 and 4 as edits.
     */
    private static final int EVENT_TEMPLATE_FLOW = 1;
    private static final int EVENT_ED_FLOW = 2;
    private static final int EVENT_FLOW = 3;
    private static final int EVENT_LEVEL_ED_FLOW = 4;

    /**
     * Request codes for startActivityForResult: 1 and 2 pick an image, 3 and 4 crop it. A pick for
     * 1 leads to crop 3 and a pick for 2 to crop 4. They share values with the flow ids but are
     * only compared against request codes.
     */
    private static final int COVER_PHOTO_REQUEST = 1;
    private static final int LOGO_REQUEST = 2;
    private static final int CROP_COVER_PHOTO_REQUEST = 3;
    private static final int CROP_LOGO_REQUEST = 4;

    private View rootView;
    /**
     * Starts as the template flow and is overwritten in initFromArguments when the arguments carry
     * a known flow id.
     */
    private int screenFlow = EVENT_TEMPLATE_FLOW;
    private ProgressDialog progressDialog;
    /**
     * Images sent on save as base64 JPEG. They are filled by a crop result or, in the template
     * flow, by a downloaded template image; null sends an empty string.
     */
    private Bitmap coverPhoto;
    private Bitmap logoBitmap;
    /**
     * Becomes true after a successful create or update and is exposed through isActivityUpdated.
     */
    private boolean activityUpdated = false;

    private EcellDataModel.Ecell ecell;
    private EcellActivityListModel.Activity activity;
    private EcellActivityLevelListModel.EcellActivityLevel activityLevel;
    private EcellActivityTypeListModel activityTypeList;
    private EcellActivityTemplateDataModel.EcellActivityTemplate template;
    /**
     * File Uri the crop activity writes to. It is set in startCrop and read back in
     * onActivityResult when the crop returns.
     */
    private Uri imageUri;

    /**
     * Creation from a template: only the ecell, the template and the flow id go into the
     * arguments. Images, title, descriptions, level and type are copied from the template once the
     * view is ready.
     */
    public static EcellActivityFormFragment newFromTemplate(EcellDataModel.Ecell ecell, EcellActivityTemplateDataModel.EcellActivityTemplate template) {
        EcellActivityFormFragment fragment = new EcellActivityFormFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EcellDataModel.Ecell.class.getName(), ecell);
        bundle.putParcelable(EcellActivityTemplateDataModel.EcellActivityTemplate.class.getName(), template);
        bundle.putInt("event_screen_flow", EVENT_TEMPLATE_FLOW);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creation from a level: the supplied type list fills the activity type spinner. On save, the
     * selected type and the level's type id are sent.
     */
    public static EcellActivityFormFragment newFromLevel(EcellDataModel.Ecell ecell, EcellActivityLevelListModel.EcellActivityLevel activityLevel, EcellActivityTypeListModel activityTypeList) {
        EcellActivityFormFragment fragment = new EcellActivityFormFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EcellDataModel.Ecell.class.getName(), ecell);
        bundle.putParcelable(EcellActivityLevelListModel.EcellActivityLevel.class.getName(), activityLevel);
        bundle.putParcelable(EcellActivityTypeListModel.class.getName(), activityTypeList);
        bundle.putInt("event_screen_flow", EVENT_FLOW);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Edit of an existing activity without loading activity types. The type spinner is never set
     * up, and the update sends no type or level ids.
     */
    public static EcellActivityFormFragment newFromActivity(EcellActivityListModel.Activity activity) {
        EcellActivityFormFragment fragment = new EcellActivityFormFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EcellActivityListModel.Activity.class.getName(), activity);
        bundle.putInt("event_screen_flow", EVENT_ED_FLOW);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Edit that also fetches activity types from the server, shows the type row and sends level
     * and type ids with the update.
     */
    public static EcellActivityFormFragment newForEdit(EcellActivityListModel.Activity activity) {
        EcellActivityFormFragment fragment = new EcellActivityFormFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EcellActivityListModel.Activity.class.getName(), activity);
        bundle.putInt("event_screen_flow", EVENT_LEVEL_ED_FLOW);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Inflates with a null parent and no attach. Listeners, error watchers and the duration
     * spinner are bound here, so they exist before onActivityCreated fills the fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_activity_creation_form, null, false);
        bindClickListeners();
        return rootView;
    }

    /**
     * Logs a screen view on every resume, not only on first display.
     */
    @Override
    public void onResume() {
        super.onResume();
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), "Ecell Activity Creation Form Screen");
    }

    /**
     * Arguments are read here, after onCreateView has set rootView, because every restore path
     * writes into views found through rootView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFromArguments();
    }

    private void initFromArguments() {
        // With no arguments or no flow id nothing happens: screenFlow keeps its default and the
        // form stays empty. An unknown id matches no case either.
        if (getArguments() != null && getArguments().containsKey("event_screen_flow")) {
            switch (getArguments().getInt("event_screen_flow")) {
                case EVENT_TEMPLATE_FLOW:
                    screenFlow = EVENT_TEMPLATE_FLOW;
                    restoreTemplateArgs(getArguments());
                    break;
                case EVENT_ED_FLOW:
                    screenFlow = EVENT_ED_FLOW;
                    restoreActivityArgs(getArguments());
                    break;
                case EVENT_FLOW:
                    screenFlow = EVENT_FLOW;
                    restoreLevelArgs(getArguments());
                    break;
                case EVENT_LEVEL_ED_FLOW:
                    screenFlow = EVENT_LEVEL_ED_FLOW;
                    restoreEditArgs(getArguments());
                    break;
            }
        }
    }

    /**
     * Needs all three keys. If any is missing nothing is restored, and a save in this flow sends
     * nothing because ecell or activityLevel stays null.
     */
    private void restoreLevelArgs(Bundle args) {
        if (args.containsKey(EcellDataModel.Ecell.class.getName())
                && args.containsKey(EcellActivityLevelListModel.EcellActivityLevel.class.getName())
                && args.containsKey(EcellActivityTypeListModel.class.getName())) {
            ecell = args.getParcelable(EcellDataModel.Ecell.class.getName());
            activityLevel = args.getParcelable(EcellActivityLevelListModel.EcellActivityLevel.class.getName());
            activityTypeList = args.getParcelable(EcellActivityTypeListModel.class.getName());

            showLevel(activityLevel);
            showActivityTypeRow();
            // getSelectedActivityType later indexes this same activityTypeList by the spinner
            // position, so the adapter and the list must keep one order.
            setupActivityTypeSpinner(activityTypeList);
        }
    }

    private void restoreActivityArgs(Bundle args) {
        if (args.containsKey(EcellActivityListModel.Activity.class.getName())) {
            activity = getArguments().getParcelable(EcellActivityListModel.Activity.class.getName());
            populateFields(activity);
        }
    }

    private void restoreEditArgs(Bundle args) {
        if (args.containsKey(EcellActivityListModel.Activity.class.getName())) {
            activity = args.getParcelable(EcellActivityListModel.Activity.class.getName());
            // The fetch is asynchronous. Fields are filled now, and the type spinner is built and
            // set to the activity's type only when handleActivityTypesResponse stores the list.
            loadActivityTypes();
            if (activity != null) {
                showActivityTypeRow();
                populateFields(activity);
            }
        }
    }

    /**
     * Runs once the type list arrives. It needs both the activity and the list; otherwise the
     * spinner is left as it is.
     */
    private void refreshActivityType() {
        if (activity != null && activityTypeList != null) {
            setupActivityTypeSpinner(activityTypeList);
            selectActivityType(activity.getActivityType());
        }
    }

    private void restoreTemplateArgs(Bundle args) {
        if (args.containsKey(EcellDataModel.Ecell.class.getName())
                && args.containsKey(EcellActivityTemplateDataModel.EcellActivityTemplate.class.getName())) {
            ecell = args.getParcelable(EcellDataModel.Ecell.class.getName());
            template = args.getParcelable(EcellActivityTemplateDataModel.EcellActivityTemplate.class.getName());
            if (template != null) {
                // Images load before the text. In this flow the downloaded bitmaps are also kept
                // as the form's cover and logo, so a template save can send them without the user
                // picking new ones.
                loadImages(template.getCoverPhoto(), template.getLogoImage());
                setTitleText(template.getName());
                setDescriptionText(template.getDescription());
                setShortDescText(template.getShortDesc());
                showLevel(template.getEcellActivityLevel());
                showActivityTypeName(template.getmEcellActivityType());
            }
        }
    }

    /**
     * Returns the activity the form was opened with, replaced by the server's copy after a
     * successful create or update.
     */
    public EcellActivityListModel.Activity getActivityModel() {
        return activity;
    }

    private void populateFields(EcellActivityListModel.Activity activity) {
        if (activity != null) {
            setTitleText(activity.getName());
            setShortDescText(activity.getShortDescription().isEmpty() ? "" : activity.getShortDescription());
            loadImages(activity.getCoverPhoto(), activity.getLogo());
            // Server dates use "yyyy-MM-dd HH:mm:ss". The start date is split into a display date
            // "EEE, MMM dd, yyyy" and a display time "hh:mm a", the exact formats
            // getStartDateCalendar and getTimeCalendar parse back on save. For example, 14:05:00
            // shows as 02:05 PM.
            setStartDateText(
                    AppUtils.formatCalendar(AppUtils.parseCalendar(activity.getStartDate(), "yyyy-MM-dd HH:mm:ss"), "EEE, MMM dd, yyyy")
            );
            setTimeText(AppUtils.formatCalendar(AppUtils.parseCalendar(activity.getStartDate(), "yyyy-MM-dd HH:mm:ss"), "hh:mm a"));
            setSeatsText(activity.getNoOfSeats());
            setDescriptionText(activity.getDescription());
            setVenueText(activity.getActivityVenue());
            setAluminiChecked(activity.isAluminiInvited());
            showLevel(activity.getLevelName());
            showActivityTypeName(activity.getActivityType());
            applyDuration(activity.getDurationDays(), activity.getDurationHours());
            // For an activity that is not invite-only, hasPendingMembers is false, so
            // selectAnyoneCanJoin ticks the box here instead of showing its error.
            applyJoiningOption(activity.isInviteOnly());
            // Selects publish only when the stored option equals the publish value 1; any other
            // value selects draft.
            applySavingOption(activity.getActivityPublishOption() == SavingOption.EVENTS_SAVING_AS_PUBLISH.getValue());
        }
    }

    /**
     * Loads a URL into the given view through a Picasso Target; an empty URL loads nothing and
     * leaves the view and the stored bitmaps untouched. The flag is false for the cover view and
     * true for the logo view, as loadImages passes them, and picks which stored bitmap a result or
     * failure updates. The URL must be non-null.
     */
    private void loadImage(String imageUrl, final ImageView imageView, final boolean isCoverPhoto) {
        if (!imageUrl.isEmpty()) {
            com.squareup.picasso.Target target = new com.squareup.picasso.Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
                    setImageIfPresent(imageView, bitmap);
                    // Downloaded template images are kept so they are submitted with the form
                    if (screenFlow == EVENT_TEMPLATE_FLOW) {
                        if (!isCoverPhoto) {
                            setCoverPhoto(bitmap);
                        } else {
                            setLogo(bitmap);
                        }
                    }
                }

                // A failed load clears the matching stored bitmap in every flow, so the save then
                // sends an empty string for that image.
                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    if (!isCoverPhoto) {
                        setCoverPhoto((Bitmap) null);
                    } else {
                        setLogo((Bitmap) null);
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            AppUtils.loadIntoTarget(getActivity(), imageUrl, target);
        }
    }

    /**
     * Every view registered here is routed to onClick. The title, short description, description
     * and venue views have no case there, so clicking them does nothing.
     */
    private void bindClickListeners() {
        rootView.findViewById(R.id.tv_title).setOnClickListener(this);
        rootView.findViewById(R.id.tv_short_desc).setOnClickListener(this);
        rootView.findViewById(R.id.rel_start_date).setOnClickListener(this);
        rootView.findViewById(R.id.rel_time).setOnClickListener(this);
        rootView.findViewById(R.id.rel_description).setOnClickListener(this);
        rootView.findViewById(R.id.rel_venue).setOnClickListener(this);
        rootView.findViewById(R.id.fab_save).setOnClickListener(this);
        rootView.findViewById(R.id.img_navigation_back).setOnClickListener(this);
        rootView.findViewById(R.id.lin_publish).setOnClickListener(this);
        rootView.findViewById(R.id.lin_draft).setOnClickListener(this);
        rootView.findViewById(R.id.lin_invite_only).setOnClickListener(this);
        rootView.findViewById(R.id.lin_any_one_join).setOnClickListener(this);
        rootView.findViewById(R.id.rel_logo_container).setOnClickListener(this);
        rootView.findViewById(R.id.img_edit_cover_photo_right).setOnClickListener(this);

        setupErrorWatchers();
        setupDurationSpinner();
    }

    /**
     * Keeps the two radio buttons exclusive by setting both; getSavingOption reads only the
     * publish button.
     */
    private void selectPublish() {
        ((RadioButton) rootView.findViewById(R.id.rd_publish)).setChecked(true);
        ((RadioButton) rootView.findViewById(R.id.rd_save_as_draft)).setChecked(false);
    }

    private void selectDraft() {
        ((RadioButton) rootView.findViewById(R.id.rd_publish)).setChecked(false);
        ((RadioButton) rootView.findViewById(R.id.rd_save_as_draft)).setChecked(true);
    }

    /**
     * Sets both boxes so only one is ticked; getJoiningOption reads only the invite-only box.
     */
    private void selectInviteOnly() {
        ((CheckBox) rootView.findViewById(R.id.check_invite_only)).setChecked(true);
        ((CheckBox) rootView.findViewById(R.id.check_any_one)).setChecked(false);
    }

    /**
     * While an edited invite-only activity still has pending members, switching to anyone-can-join
     * is refused: a snackbar is shown and both boxes stay unchanged.
     */
    private void selectAnyoneCanJoin() {

        if (activity != null && hasPendingMembers(activity)) {
            showError(getString(R.string.accept_participants));
        } else {
            ((CheckBox) rootView.findViewById(R.id.check_invite_only)).setChecked(false);
            ((CheckBox) rootView.findViewById(R.id.check_any_one)).setChecked(true);
        }
    }

    /**
     * Pairs each input with its error label so that typing hides a shown validation error. The
     * pairs match those built in buildValidationErrors.
     */
    private void setupErrorWatchers() {
        watchErrorClear(R.id.tv_title, R.id.tv_event_error_txt);
        watchErrorClear(R.id.tv_short_desc, R.id.tv_short_desc_error_txt);
        watchErrorClear(R.id.tv_start_date, R.id.tv_start_date_error_txt);
        watchErrorClear(R.id.tv_time, R.id.tv_time_error_txt);
        watchErrorClear(R.id.ed_durattion, R.id.tv_duration_error_txt);
        watchErrorClear(R.id.ed_no_seats, R.id.tv_no_students_error_txt);
        watchErrorClear(R.id.tv_description, R.id.tv_desc_error_txt);
        watchErrorClear(R.id.tv_venue, R.id.tv_venue_error_txt);
    }

    private void showActivityTypeRow() {
        rootView.findViewById(R.id.rel_activity_type).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.view_activity_type_divider).setVisibility(View.VISIBLE);
    }

    /**
     * Builds the type spinner from the list in its given order. A null model or a null inner list
     * leaves the spinner without an adapter.
     */
    private void setupActivityTypeSpinner(EcellActivityTypeListModel data) {
        if (data != null && data.getEcellActivityTypeList() != null) {

            Spinner spinner = rootView.findViewById(R.id.sp_activity_type);

            ArrayAdapter<EcellActivityType> adapter = new ArrayAdapter<EcellActivityType>(getActivity(), R.layout.item_duration_spinner, data.getEcellActivityTypeList()) {
                // The closed view drops its top and bottom padding but keeps left and right. It
                // then shows the type's name in place of the adapter's default text.
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    int paddingLeft = view.getPaddingLeft();
                    int paddingRight = view.getPaddingRight();
                    view.setPadding(paddingLeft, 0, paddingRight, 0);
                    bindActivityTypeText(view, getItem(position));
                    return view;
                }
            };

            adapter.setDropDownViewResource(R.layout.item_duration_spinner);
            spinner.setAdapter(adapter);
        }
    }

    /**
     * When the type is not in the list, nothing is selected and the current position stays.
     */
    private void selectActivityType(EcellActivityType ecellActivityType) {
        int pos = indexOfActivityType(activityTypeList, ecellActivityType);
        if (pos != -1) {
            Spinner spinner = rootView.findViewById(R.id.sp_activity_type);
            spinner.setSelection(pos);
        }
    }

    /**
     * Linear search by id. For ids [a, b, c] and a target with id b it returns 1. It returns -1
     * when the list is missing or no id matches; the target itself must be non-null.
     */
    private int indexOfActivityType(EcellActivityTypeListModel activityTypeList, EcellActivityType activityType) {
        int index = -1;
        if (activityTypeList != null && activityTypeList.getEcellActivityTypeList() != null) {
            for (int i = 0; i < activityTypeList.getEcellActivityTypeList().size(); i++) {
                EcellActivityType model = activityTypeList.getEcellActivityTypeList().get(i);
                if (model.getmId().equals(activityType.getmId())) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    private void bindActivityTypeText(View dataView, EcellActivityType data) {
        if (data != null) {
            TextView view = (TextView) dataView;
            view.setText(data.getmEcellActivityTypeName());
        }
    }

    /**
     * Position 0 is days and 1 is hours; getDurationParts and durationUnitIndex depend on this
     * order.
     */
    private void setupDurationSpinner() {

        List<String> spinnerData = new ArrayList<>();
        spinnerData.add(getString(R.string.days_text));
        spinnerData.add(getString(R.string.hours_text));

        Spinner spinner = rootView.findViewById(R.id.sp_duration_type);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_duration_spinner, spinnerData) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                int paddingLeft = view.getPaddingLeft();
                int paddingRight = view.getPaddingRight();
                view.setPadding(paddingLeft, 0, paddingRight, 0);
                return view;
            }
        };

        adapter.setDropDownViewResource(R.layout.item_duration_spinner);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the unit changes only the hint. The typed number stays and is read in
                // the new unit on save.
                setDurationHint(durationUnitName(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Opens the image chooser only when the host reports storage permission. The request code
     * comes back in onActivityResult and decides cover versus logo. The cast means the fragment
     * must be hosted by EcellActivityLevelsContainerActivity.
     */
    public void pickImage(int requestCode) {
        boolean hasStoragePermission = ((EcellActivityLevelsContainerActivity) getActivity()).requestStoragePermission(getActivity(), requestCode);
        if (hasStoragePermission) {

            Intent getPictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            getPictureIntent.setType("image/*");
            getPictureIntent.setAction(Intent.ACTION_GET_CONTENT);

            Intent chooserIntent = Intent.createChooser(getPictureIntent, getString(R.string.select_image));

            startActivityForResult(chooserIntent, requestCode);
        }
    }

    private SavingOption getSavingOption() {
        boolean published = ((RadioButton) rootView.findViewById(R.id.rd_publish)).isChecked();
        return published ? SavingOption.EVENTS_SAVING_AS_PUBLISH : SavingOption.EVENTS_SAVING_AS_DRAFT;
    }

    private JoiningOption getJoiningOption() {
        boolean inviteOnly = ((CheckBox) rootView.findViewById(R.id.check_invite_only)).isChecked();
        return inviteOnly ? JoiningOption.EVENTS_JOINING_INVITE_ONLY : JoiningOption.EVENTS_JOINING_ANY_ONE_CAN_JOIN;
    }

    private void applyJoiningOption(boolean inviteOnly) {
        if (inviteOnly) {
            selectInviteOnly();
        } else {
            selectAnyoneCanJoin();
        }
    }

    /**
     * True only in an edit flow, for an invite-only activity with a positive pending count; a
     * count of zero allows switching to anyone-can-join.
     */
    private boolean hasPendingMembers(EcellActivityListModel.Activity activity) {
        return activity != null && isEditFlow() && activity.isInviteOnly() && activity.getPendingMemberCount() > 0;
    }

    private void applySavingOption(boolean activityPublished) {
        if (activityPublished) {
            selectPublish();
        } else {
            selectDraft();
        }
    }

    /**
     * Position 0 gives the days label; any other position gives hours.
     */
    private String durationUnitName(int position) {
        return position == 0 ? getString(R.string.days_text) : getString(R.string.hours_text);
    }

    private void setDurationHint(String hint) {
        ((EditText) rootView.findViewById(R.id.ed_durattion)).setHint(hint);
    }

    // The duration is entered either in days or in hours; the other part is sent as "0".
    private String[] getDurationParts() {
        Spinner spinner = rootView.findViewById(R.id.sp_duration_type);
        String days;
        String hours;

        // With days selected and the field "3", this returns {"3", "0"}; with hours selected it
        // returns {"0", "3"}. An empty field gives an empty part, which validation then reports.
        if (spinner.getSelectedItemPosition() == 0) {
            days = getDurationText();
            hours = "0";
        } else {
            days = "0";
            hours = getDurationText();
        }

        return new String[]{days, hours};
    }

    /**
     * Indexes the same list that filled the adapter with the spinner's position. It returns null
     * when no list is loaded, and the level flows then skip the submit.
     */
    private EcellActivityType getSelectedActivityType() {
        EcellActivityType ecellActivityType = null;
        if (activityTypeList != null && activityTypeList.getEcellActivityTypeList() != null) {
            Spinner spinner = rootView.findViewById(R.id.sp_activity_type);
            int pos = spinner.getSelectedItemPosition();
            ecellActivityType = activityTypeList.getEcellActivityTypeList().get(pos);
        }
        return ecellActivityType;
    }

    /**
     * Fills the unit spinner and the number field from the stored days and hours, showing
     * whichever part the chosen unit names.
     */
    private void applyDuration(String days, String hours) {
        int pos = durationUnitIndex(days, hours);
        setDurationUnit(pos);
        setDurationText(pos == 0 ? days : hours);
    }

    /**
     * Only days decides: empty or "0" picks hours (1), anything else picks days (0). Days "2" with
     * hours "0" shows 2 days; days "0" with hours "5" shows 5 hours.
     */
    private int durationUnitIndex(String days, String hours) {
        return (days.isEmpty() || "0".equals(days)) ? 1 : 0;
    }

    private void setDurationUnit(int pos) {
        Spinner spinner = rootView.findViewById(R.id.sp_duration_type);
        spinner.setSelection(pos);
    }

    private void setDurationText(String days) {
        ((EditText) rootView.findViewById(R.id.ed_durattion)).setText(days);
    }

    /**
     * The cover goes with flag false and the logo with flag true; loadImage relies on this pairing
     * to store each bitmap in the right field.
     */
    private void loadImages(String coverPhoto, String logo) {
        loadImage(coverPhoto, (ImageView) rootView.findViewById(R.id.img_cover_photo), false);
        loadImage(logo, (ImageView) rootView.findViewById(R.id.img_logo), true);
    }

    private void setImageIfPresent(ImageView imageView, Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rel_logo_container:
                pickImage(LOGO_REQUEST);
                break;
            case R.id.img_edit_cover_photo_right:
                pickImage(COVER_PHOTO_REQUEST);
                break;
            case R.id.img_navigation_back:
                // Back is handed to the host activity's own back handling.
                getActivity().onBackPressed();
                break;
            case R.id.rel_start_date:
                openStartDatePicker();
                break;
            case R.id.rel_time:
                openTimePicker();
                break;
            case R.id.lin_invite_only:
                selectInviteOnly();
                break;
            case R.id.lin_any_one_join:
                selectAnyoneCanJoin();
                break;
            case R.id.lin_publish:
                selectPublish();
                break;
            case R.id.lin_draft:
                selectDraft();
                break;
            case R.id.fab_save:
                saveForm();
                break;
        }
    }

    /**
     * Handles two stages. A pick result resolves the chosen Uri and starts the matching crop; a
     * crop result loads the cropped file from imageUri into the stored bitmap and the view.
     * Cancelled results and other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Uri uri;

        if (((requestCode == COVER_PHOTO_REQUEST) || (requestCode == LOGO_REQUEST)) && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                // A successful pick with no intent shows a toast and starts no crop.
                AppUtils2.showToast(getActivity(), "Invalid File");
            } else {
                uri = data.getData();
                Uri selectedImageUri = AppUtils.resolveImageUri(getActivity(), uri);

                // An unresolvable Uri ends the flow with no message.
                if (selectedImageUri != null) {
                    if (requestCode == COVER_PHOTO_REQUEST) {
                        startCrop(selectedImageUri, CROP_COVER_PHOTO_REQUEST);
                    } else {
                        startCrop(selectedImageUri, CROP_LOGO_REQUEST);
                    }
                }
            }
        } else if ((requestCode == CROP_COVER_PHOTO_REQUEST || requestCode == CROP_LOGO_REQUEST) && resultCode == Activity.RESULT_OK && data != null) {

            // The crop output is read from the file Uri set in startCrop, not from the returned
            // intent. The intent must still be non-null to reach this branch.
            if (imageUri != null) {
                Bitmap photo = AppUtils.loadBitmapFromUri(getActivity(), imageUri);
                if (requestCode == CROP_COVER_PHOTO_REQUEST) {
                    storeCoverPhoto(photo);
                    // Shows the newly stored bitmap; showCoverPhoto ignores null.
                    showCoverPhoto(getCoverPhoto());
                } else if (requestCode == CROP_LOGO_REQUEST) {
                    storeLogo(photo);
                    showLogo(getLogo());
                }
            }
        }
    }

    /**
     * Starts the platform crop action for the picked image and returns whether it was launched. A
     * null Uri returns false; a device without a crop activity also returns false and shows a
     * toast.
     */
    private boolean startCrop(Uri entityUri, int requestCode) {

        boolean started = false;

        try {
            if (entityUri != null) {
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                cropIntent.setDataAndType(entityUri, "image/*");
                configureCropIntent(requestCode, cropIntent);
                // With return-data false, the cropped image is expected in the EXTRA_OUTPUT file
                // rather than in the result intent, which is where onActivityResult reads it.
                cropIntent.putExtra("return-data", false);

                File file = createImageFile("CROP_");
                try {
                    // A failure to create the file is only logged, and the Uri is still handed to
                    // the crop activity.
                    file.createNewFile();
                } catch (IOException e) {
                    Log.e("IO", String.valueOf(e));
                    AppUtils2.logError("io", e.getMessage());
                }
                // Kept in a field because the crop result arrives later in onActivityResult, which
                // has only this Uri to find the file.
                imageUri = Uri.fromFile(file);
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(cropIntent, requestCode);
                started = true;
            }
        } catch (ActivityNotFoundException e) {
            Log.e("ActivityException", String.valueOf(e));
            Toast.makeText(getActivity(), "Whoops - your device doesn't support the crop action!", Toast.LENGTH_SHORT).show();
        }
        return started;
    }

    /**
     * Adds cover or logo crop extras depending on the request code; any other code adds none.
     */
    private void configureCropIntent(int requestCode, Intent intent) {
        switch (requestCode) {
            case CROP_COVER_PHOTO_REQUEST:
                applyCoverCropExtras(intent);
                break;
            case CROP_LOGO_REQUEST:
                applyLogoCropExtras(intent);
                break;
        }
    }

    /**
     * The cover crop is locked to 16:9 and scaled to the cover width and height dimension
     * resources.
     */
    private Intent applyCoverCropExtras(Intent intent) {
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 16);
        intent.putExtra("aspectY", 9);
        intent.putExtra("scale", true);
        intent.putExtra("outputX", getResources().getDimensionPixelSize(R.dimen.ecell_cover_image_size_width));
        intent.putExtra("outputY", getResources().getDimensionPixelSize(R.dimen.ecell_cover_image_size_height));
        return intent;
    }

    /**
     * The logo crop is square, with both sides taken from the same dimension resource.
     */
    private Intent applyLogoCropExtras(Intent intent) {
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("outputX", getResources().getDimensionPixelSize(R.dimen.ecell_logo_image_size));
        intent.putExtra("outputY", getResources().getDimensionPixelSize(R.dimen.ecell_logo_image_size));
        return intent;
    }

    /**
     * Names the file inside a mypics directory on external storage. The name is the prefix (IMG_
     * when null or empty), the current time in milliseconds and .jpg, for example CROP_ followed
     * by the millis. A file already present with that name is deleted and recreated empty.
     */
    private File createImageFile(String prefix) {

        if (prefix == null || "".equalsIgnoreCase(prefix)) {
            prefix = "IMG_";
        }

        File dir = new File(Environment.getExternalStorageDirectory() + "/mypics/");
        if (!dir.exists()) {
            boolean created = dir.mkdir();
            if (created) {
                AppUtils2.log(dir.getAbsolutePath() + " directory created");
            }
        }
        File newFile = new File(dir, prefix + System.currentTimeMillis()
                + ".jpg");
        if (newFile.exists()) {
            newFile.delete();
            try {
                newFile.createNewFile();
            } catch (IOException e) {
                Log.e("createNewFile: ", String.valueOf(e));
            }
        }
        return newFile;
    }

    /**
     * Used for crop results; setCoverPhoto does the same assignment and serves image loads.
     */
    private void storeCoverPhoto(Bitmap coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    private void showCoverPhoto(Bitmap coverPhoto) {
        if (coverPhoto != null) {
            ((ImageView) rootView.findViewById(R.id.img_cover_photo)).setImageBitmap(coverPhoto);
        }
    }

    private void storeLogo(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }

    private void showLogo(Bitmap logoBitmap) {
        if (logoBitmap != null) {
            ((ImageView) rootView.findViewById(R.id.img_logo)).setImageBitmap(logoBitmap);
        }
    }

    /**
     * Read by saveForm when building request parameters.
     */
    public Bitmap getLogo() {
        return logoBitmap;
    }

    public void setLogo(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }

    public Bitmap getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(Bitmap coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    /**
     * Parses the shown date with the same format used to display it. An empty field returns null,
     * which validation reports as a missing date.
     */
    private Calendar getStartDateCalendar() {
        String startDateString = ((TextView) rootView.findViewById(R.id.tv_start_date)).getText().toString();
        return startDateString != null && !startDateString.isEmpty() ?
                AppUtils.parseCalendar(startDateString, "EEE, MMM dd, yyyy") : null;
    }

    /**
     * Ignores null or empty input, so a missing date keeps whatever the field already shows.
     */
    private void setStartDateText(String startDate) {
        if (startDate != null && !startDate.isEmpty()) {
            ((TextView) rootView.findViewById(R.id.tv_start_date)).setText(startDate);
        }
    }

    /**
     * The null check turns a missing value into an empty string, so validation can trim it.
     */
    private String getTitleText() {
        String title = ((CustomEditText) rootView.findViewById(R.id.tv_title)).getText().toString();
        return title != null ? title : "";
    }

    private void setTitleText(String title) {
        ((CustomEditText) rootView.findViewById(R.id.tv_title)).setText(title);
    }

    /**
     * Besides reading the text, this moves the cursor to the end, so every save repositions it.
     */
    private String getDescriptionText() {
        String desc = ((CustomEditText) rootView.findViewById(R.id.tv_description)).getText().toString();
        desc = desc != null ? desc : "";
        ((CustomEditText) rootView.findViewById(R.id.tv_description)).setSelection(desc.length());
        return desc;
    }

    /**
     * The text must be non-null, because its length places the cursor at the end.
     */
    private void setDescriptionText(String desc) {
        ((CustomEditText) rootView.findViewById(R.id.tv_description)).setText(desc);
        ((CustomEditText) rootView.findViewById(R.id.tv_description)).setSelection(desc.length());
    }

    private String getDurationText() {
        String duration = ((TextView) rootView.findViewById(R.id.ed_durattion)).getText().toString();
        return duration != null ? duration : "";
    }

    private String getSeatsText() {
        String seats = ((TextView) rootView.findViewById(R.id.ed_no_seats)).getText().toString();
        return seats != null ? seats : "";
    }

    /**
     * Shows the int as text, so a seat count of 0 appears as "0" and passes the empty check.
     */
    private void setSeatsText(int seats) {
        ((TextView) rootView.findViewById(R.id.ed_no_seats)).setText("" + seats);
    }

    /**
     * Merges the time field with the date field: year, month and day come from the date; hour,
     * minute and second from the time; milliseconds stay as Calendar.getInstance left them. For
     * "02:30 PM" the hour of day is 14 and the minute 30. With no date the time-only calendar is
     * returned; with no time the result is null.
     */
    private Calendar getTimeCalendar() {
        String timeStr = ((TextView) rootView.findViewById(R.id.tv_time)).getText().toString();
        if (timeStr != null && !timeStr.isEmpty()) {
            Calendar dateCalendar = getStartDateCalendar();
            Calendar timeCalendar = AppUtils.parseCalendar(timeStr, "hh:mm a");
            Calendar outputCalendar = null;
            if (dateCalendar != null) {
                outputCalendar = Calendar.getInstance();
                outputCalendar.set(
                        dateCalendar.get(Calendar.YEAR),
                        dateCalendar.get(Calendar.MONTH),
                        dateCalendar.get(Calendar.DAY_OF_MONTH),
                        timeCalendar.get(Calendar.HOUR_OF_DAY),
                        timeCalendar.get(Calendar.MINUTE),
                        timeCalendar.get(Calendar.SECOND)
                );
            } else {
                outputCalendar = timeCalendar;
            }
            return outputCalendar;
        }
        return null;
    }

    private void setTimeText(String time) {
        if (time != null && !time.isEmpty()) {
            ((TextView) rootView.findViewById(R.id.tv_time)).setText(time);
        }
    }

    private String getVenueText() {
        String venue = ((CustomEditText) rootView.findViewById(R.id.tv_venue)).getText().toString();
        return venue != null ? venue : "";
    }

    private void setVenueText(String venue) {
        ((CustomEditText) rootView.findViewById(R.id.tv_venue)).setText(venue);
        ((CustomEditText) rootView.findViewById(R.id.tv_venue)).setSelection(venue.length());
    }

    private String getShortDescText() {
        String shortDesc = ((CustomEditText) rootView.findViewById(R.id.tv_short_desc)).getText().toString();
        return shortDesc != null ? shortDesc : "";
    }

    private void setShortDescText(String shortDesc) {
        ((CustomEditText) rootView.findViewById(R.id.tv_short_desc)).setText(shortDesc);
    }

    private void showLevel(EcellActivityLevelListModel.EcellActivityLevel data) {
        if (data != null) {
            ((TextView) rootView.findViewById(R.id.tv_level)).setText(data.getActivityLevelName());
        }
    }

    private void showActivityTypeName(EcellActivityType data) {
        if (data != null) {
            ((TextView) rootView.findViewById(R.id.tv_activity_type)).setText(data.getmEcellActivityTypeName());
        }
    }

    private boolean isAluminiChecked() {
        return ((SwitchCompat) rootView.findViewById(R.id.switch_alumini)).isChecked();
    }

    private void setAluminiChecked(boolean checked) {
        ((SwitchCompat) rootView.findViewById(R.id.switch_alumini)).setChecked(checked);
    }

    private void openStartDatePicker() {
        showDatePickerDialog();
    }

    private void openTimePicker() {
        showTimePickerDialog();
    }

    /**
     * Opens at the field's date or today and passes the current moment to setMinDate2. The chosen
     * date is written back in the format getStartDateCalendar parses.
     */
    private void showDatePickerDialog() {
        DatePickerFragment datePicker = new DatePickerFragment();
        datePicker.setSelectedDate(startDatePickerCalendar());
        datePicker.setDateFormat("EEE, MMM dd, yyyy");
        datePicker.setMinDate2(currentCalendar());
        datePicker.setOnDateSetListener(new DatePickerFragment.OnDateSetCallback() {
            @Override
            public void onDateSelected(String date, Calendar selected) {
                setStartDateText(date);
            }
        });
        datePicker.show(getChildFragmentManager(), "startDateTag");
    }

    private Calendar currentCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        return cal;
    }

    /**
     * Opens at the shown time, or with a null selection when the field is empty. The chosen time
     * is written back as "hh:mm a".
     */
    private void showTimePickerDialog() {
        TimePickerFragment timePicker = new TimePickerFragment();
        timePicker.setSelectedTime(getTimeCalendar());
        timePicker.setTimeFormat("hh:mm a");

        timePicker.setOnTimeSetListener(new TimePickerFragment.OnTimeSetCallback() {
            @Override
            public void onTimeSelected(String time, Calendar selected) {
                setTimeText(time);
            }
        });
        timePicker.show(getChildFragmentManager(), "timepickerdialog");
    }

    /**
     * Falls back to now when the date field is empty or cannot be parsed.
     */
    private Calendar startDatePickerCalendar() {
        Calendar cal = Calendar.getInstance();
        return getStartDateCalendar() != null ? getStartDateCalendar() : cal;
    }

    /**
     * Shows the progress dialog and sends the params with method code 2 when isPut is true, 1
     * otherwise. The reply goes to handleSubmitResponse, which hides the dialog.
     */
    private void submitRequest(String url, Map<String, String> params, boolean isPut) {

        showProgress(getString(R.string.loading_msg));

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(url);
        apiRequest.setParams(params);
        apiRequest.setMethod(isPut ? 2 : 1);
        apiRequest.setResult(new EcellActivityDetailsNetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleSubmitResponse(request);
            }
        });
        new NetworkManager().execute(apiRequest);
    }

    /**
     * Ignores the reply once the fragment is no longer added, since the handlers need its activity
     * and resources. The dialog is then left for onDestroyView to dismiss.
     */
    private void handleSubmitResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());

        if (isAdded()) {
            EcellActivityDetailsNetworkModel response = (EcellActivityDetailsNetworkModel) request.getResult();

            // Success needs both a zero timeout and a successful status. The flow then picks
            // update or create handling.
            if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
                if (isEditFlow()) {
                    onActivityUpdated(response.getmEcellActivityDetailsData());
                } else {
                    onEcellActivityCreated(response.getmEcellActivityDetailsData());
                }
            } else {

                // Prefers the server's error message when an error object is present, else the
                // request's own; showError replaces null with a generic string.
                String errMsg = request.getErrorMessage();
                if (response != null) {
                    errMsg = response.getmErrorObj() != null ? response.getmErrorObj().getmErrorMsg() : errMsg;
                }

                showError(errMsg);
            }
            hideProgress();
        }
    }

    /**
     * Logs the creation with the ecell's name and id, keeps the returned activity, sets the
     * updated flag and asks the host to go back. With no activity in the reply, the host finishes
     * with a result instead.
     */
    private void onEcellActivityCreated(EcellActivityDetailsNetworkModel.EcellActivityDetailsData data) {
        if (ecell != null) {
            LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()), "Ecell Activity Creation", "Ecell Activity is created", ecell.getName() + "( Id -" + ecell.getId() + ")");
        }
        if (data != null && data.getmActivity() != null) {
            activity = data.getmActivity();
            setActivityUpdated(true);
            ((EcellActivityLevelsContainerActivity) getActivity()).handleBack();
        } else {
            ((EcellActivityLevelsContainerActivity) getActivity()).finishWithResult();
        }
    }

    /**
     * Edit counterpart of the creation handler. The log uses the activity as opened, before the
     * reply replaces it, and a toast confirms the update.
     */
    private void onActivityUpdated(EcellActivityDetailsNetworkModel.EcellActivityDetailsData data) {
        if (activity != null) {
            LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()), "Ecell Activity Edit", "Ecell Activity is Edited", activity.getName() + "( Id -" + activity.getId() + ")");
        }
        if (data != null && data.getmActivity() != null) {
            activity = data.getmActivity();
            setActivityUpdated(true);
            ((EcellActivityLevelsContainerActivity) getActivity()).handleBack();
            Toast.makeText(getContext(), getString(R.string.activity_updated), Toast.LENGTH_SHORT).show();
        } else {
            ((EcellActivityLevelsContainerActivity) getActivity()).finishWithResult();
        }
    }


    public boolean isActivityUpdated() {
        return activityUpdated;
    }

    public void setActivityUpdated(boolean activityUpdated) {
        this.activityUpdated = activityUpdated;
    }

    /**
     * Reuses one dialog across calls, changing only its message; it is skipped when the fragment
     * is detached.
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

    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void showError(String errMsg) {

        Snackbar.make(rootView.findViewById(R.id.co_page_info),
                errMsg != null ? errMsg : getString(R.string.error), Snackbar.LENGTH_LONG).show();
    }


    /**
     * Dismisses any dialog still showing so it does not outlive the fragment's view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Flows 2 and 4 update an existing activity; flows 1 and 3 create one.
     */
    private boolean isEditFlow() {
        return screenFlow == EVENT_ED_FLOW || screenFlow == EVENT_LEVEL_ED_FLOW;
    }

    /**
     * Zeroes seconds and milliseconds on the calendar passed in, so the time sent is whole
     * minutes, for example 14:30:00.
     */
    private void clearSeconds(Calendar timeCalendar) {
        timeCalendar.set(Calendar.SECOND, 0);
        timeCalendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Reads every field before validating, so all missing fields are flagged together. Enum
     * choices become their int values 0 or 1. Each flow then checks the objects it needs and sends
     * nothing, with no message, when one is null.
     */
    private void saveForm() {

        String title = getTitleText();
        String shortDesc = getShortDescText();
        Calendar startDate = getStartDateCalendar();
        Calendar time = getTimeCalendar();
        // Each call rebuilds the array from the same spinner and field, so both indices come from
        // one state.
        String days = getDurationParts()[0];
        String hours = getDurationParts()[1];
        String seats = getSeatsText();
        String desc = getDescriptionText();
        String venue = getVenueText();

        int joining = getJoiningOption() == JoiningOption.EVENTS_JOINING_INVITE_ONLY ?
                JoiningOption.EVENTS_JOINING_INVITE_ONLY.getValue()
                : JoiningOption.EVENTS_JOINING_ANY_ONE_CAN_JOIN.getValue();

        int saving = getSavingOption() == SavingOption.EVENTS_SAVING_AS_PUBLISH ?
                SavingOption.EVENTS_SAVING_AS_PUBLISH.getValue()
                : SavingOption.EVENTS_SAVING_AS_DRAFT.getValue();

        boolean alumini = isAluminiChecked();

        if (validateForm(title, shortDesc, startDate, time, days, hours, seats, desc, venue)) {

            switch (screenFlow) {
                case EVENT_TEMPLATE_FLOW:
                    if (ecell != null && template != null) {
                        // Template creation: posted to the collection URL with the ecell and
                        // template ids.
                        submitRequest(ApiEndpoints.ecellActivityUrl(),
                                buildTemplateParams(ecell.getId(), template.getId(),
                                        title, shortDesc, startDate, time, days, hours,
                                        seats, desc, venue, alumini,
                                        getCoverPhoto(), getLogo(), joining, saving),
                                false);
                    }
                    break;
                case EVENT_ED_FLOW:
                    if (activity != null) {
                        // Plain edit: sent as an update to the activity's own URL, with no ecell,
                        // level or type ids.
                        submitRequest(ApiEndpoints.ecellActivityByIdUrl(activity.getId()),
                                buildEditParams(title, shortDesc, startDate, time, days, hours,
                                        seats, desc, venue, alumini,
                                        getCoverPhoto(), getLogo(), joining, saving),
                                true);
                    }
                    break;
                case EVENT_FLOW:
                    if (ecell != null && activityLevel != null) {
                        // Level creation needs a selected type; without a loaded type list the
                        // save does nothing.
                        EcellActivityType type = getSelectedActivityType();
                        if (type != null) {
                            submitRequest(ApiEndpoints.ecellActivityUrl(), buildCreateParams(ecell.getId(),
                                    activityLevel.getTypeId(), type.getmId(),
                                    title, shortDesc, startDate, time, days, hours,
                                    seats, desc, venue, alumini,
                                    getCoverPhoto(), getLogo(), joining, saving),
                                    false);
                        }
                    }
                    break;
                case EVENT_LEVEL_ED_FLOW:
                    if (activity != null) {
                        EcellActivityType activityType = getSelectedActivityType();
                        // The level comes from the activity being edited, not from the
                        // activityLevel field, which this flow never sets.
                        EcellActivityLevelListModel.EcellActivityLevel activityLevel = activity.getLevelName();
                        if (activityLevel != null && activityType != null) {
                            submitRequest(ApiEndpoints.ecellActivityByIdUrl(activity.getId()),
                                    buildLevelParams(
                                            activityLevel.getTypeId(), activityType.getmId(),
                                            title,
                                            shortDesc, startDate, time, days, hours,
                                            seats, desc, venue, alumini, getCoverPhoto(),
                                            getLogo(), joining, saving),
                                    true);
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Maps form values to the request keys for creating from a level: levelId goes under
     * ecell_activity_type_id and typeId under ecell_activity_group_id. The date is sent as
     * "yyyy-MM-dd" and the time as "HH:mm:ss"; booleans and enums become "1" or "0" strings.
     */
    private Map<String, String> buildCreateParams(String ecellId, String levelId, String typeId,
                                                  String title, String shortDesc,
                                                  Calendar startDate, Calendar time, String days,
                                                  String hours, String seats, String desc,
                                                  String venue, boolean alumini,
                                                  Bitmap coverPhoto, Bitmap logo,
                                                  int joiningOption, int savingOption) {

        // time is non-null here because validation rejected a missing time.
        clearSeconds(time);

        Map<String, String> params = new HashMap<>();
        params.put("ecell_id", ecellId);
        params.put("ecell_activity_type_id", levelId);
        params.put("ecell_activity_group_id", typeId);
        params.put("name", title);
        params.put("short_description", shortDesc);
        params.put("start_date", AppUtils.formatCalendar(startDate, "yyyy-MM-dd"));
        params.put("time", AppUtils.formatCalendar(time, "HH:mm:ss"));
        params.put("duration_days", days);
        params.put("duration_hours", hours);
        params.put("participants", seats);
        params.put("description", desc);
        params.put("venue", venue);
        params.put("invite_alumini_status", alumini ? "1" : "0");
        // A HashMap keeps the last put for each key. is_invite_only therefore ends as the joining
        // option, and cover_photo and logo as the encoded image or an empty string.
        params.put("is_invite_only", "0");
        params.put("cover_photo", "");
        params.put("logo", "");
        params.put("is_invite_only", "" + joiningOption);
        params.put("ecell_activity_status", "" + savingOption);
        if (coverPhoto != null) {
            params.put("cover_photo", encodeBitmap(coverPhoto));
        } else {
            params.put("cover_photo", "");
        }
        if (logo != null) {
            params.put("logo", encodeBitmap(logo));
        } else {
            params.put("logo", "");
        }
        return params;
    }

    /**
     * Same keys as creation minus ecell_id. It serves the update that also carries level and type
     * ids.
     */
    private Map<String, String> buildLevelParams(String levelId, String typeId,
                                                 String title, String shortDesc,
                                                 Calendar startDate, Calendar time, String days,
                                                 String hours, String seats, String desc,
                                                 String venue, boolean alumini,
                                                 Bitmap coverPhoto, Bitmap logo,
                                                 int joiningOption, int savingOption) {

        clearSeconds(time);

        Map<String, String> params = new HashMap<>();
        params.put("name", title);
        params.put("ecell_activity_type_id", levelId);
        params.put("ecell_activity_group_id", typeId);
        params.put("short_description", shortDesc);
        params.put("start_date", AppUtils.formatCalendar(startDate, "yyyy-MM-dd"));
        params.put("time", AppUtils.formatCalendar(time, "HH:mm:ss"));
        params.put("duration_days", days);
        params.put("duration_hours", hours);
        params.put("participants", seats);
        params.put("description", desc);
        params.put("venue", venue);
        params.put("invite_alumini_status", alumini ? "1" : "0");
        params.put("is_invite_only", "0");
        params.put("cover_photo", "");
        params.put("is_invite_only", "" + joiningOption);
        params.put("ecell_activity_status", "" + savingOption);
        if (coverPhoto != null) {
            params.put("cover_photo", encodeBitmap(coverPhoto));
        } else {
            params.put("cover_photo", "");
        }
        if (logo != null) {
            params.put("logo", encodeBitmap(logo));
        } else {
            params.put("logo", "");
        }
        return params;
    }

    /**
     * Creation keys with the template id in place of the level and type ids.
     */
    private Map<String, String> buildTemplateParams(String ecellId, String templateId,
                                                    String title, String shortDesc,
                                                    Calendar startDate, Calendar time, String days,
                                                    String hours, String seats, String desc,
                                                    String venue, boolean alumini,
                                                    Bitmap coverPhoto, Bitmap logo,
                                                    int joiningOption, int savingOption) {

        clearSeconds(time);

        Map<String, String> params = new HashMap<>();
        params.put("ecell_id", ecellId);
        params.put("ecell_activity_template_id", templateId);
        params.put("name", title);
        params.put("short_description", shortDesc);
        params.put("start_date", AppUtils.formatCalendar(startDate, "yyyy-MM-dd"));
        params.put("time", AppUtils.formatCalendar(time, "HH:mm:ss"));
        params.put("duration_days", days);
        params.put("duration_hours", hours);
        params.put("participants", seats);
        params.put("description", desc);
        params.put("venue", venue);
        params.put("invite_alumini_status", alumini ? "1" : "0");
        params.put("is_invite_only", "0");
        params.put("cover_photo", "");
        params.put("logo", "");
        params.put("is_invite_only", "" + joiningOption);
        params.put("ecell_activity_status", "" + savingOption);
        if (coverPhoto != null) {
            params.put("cover_photo", encodeBitmap(coverPhoto));
        } else {
            params.put("cover_photo", "");
        }
        if (logo != null) {
            params.put("logo", encodeBitmap(logo));
        } else {
            params.put("logo", "");
        }
        return params;
    }

    /**
     * Update keys without any ecell, template, level or type id.
     */
    private Map<String, String> buildEditParams(String title, String shortDesc,
                                                Calendar startDate, Calendar time,
                                                String days, String hours, String seats,
                                                String desc, String venue, boolean alumini,
                                                Bitmap coverPhoto, Bitmap logo,
                                                int joiningOption, int savingOption) {

        clearSeconds(time);
        Map<String, String> params = new HashMap<>();
        params.put("name", title);
        params.put("short_description", shortDesc);
        params.put("start_date", AppUtils.formatCalendar(startDate, "yyyy-MM-dd"));
        params.put("time", AppUtils.formatCalendar(time, "HH:mm:ss"));
        params.put("duration_days", days);
        params.put("duration_hours", hours);
        params.put("participants", seats);
        params.put("description", desc);
        params.put("venue", venue);
        params.put("invite_alumini_status", alumini ? "1" : "0");
        params.put("is_invite_only", "0");
        params.put("cover_photo", "");
        params.put("is_invite_only", "" + joiningOption);
        params.put("ecell_activity_status", "" + savingOption);
        if (coverPhoto != null) {
            params.put("cover_photo", encodeBitmap(coverPhoto));
        } else {
            params.put("cover_photo", "");
        }

        if (logo != null) {
            params.put("logo", encodeBitmap(logo));
        } else {
            params.put("logo", "");
        }
        return params;
    }

    /**
     * Compresses to JPEG at quality 100, Base64-encodes without line breaks and adds a data URI
     * prefix, so each image travels as one self-describing string.
     */
    private String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return "data:image/jpeg;base64," + StringUtils.newStringUtf8(Base64.encodeBase64(outputStream.toByteArray(), false));
    }

    /**
     * Shows every collected error, not just the first, and returns true only when the list is
     * empty.
     */
    private boolean validateForm(String title, String shortDesc, Calendar startDate, Calendar time,
                                 String days, String hours, String seats, String desc, String venue) {

        Boolean valid = false;

        List<MenuEntry> errorMenuEntries = buildValidationErrors(title, shortDesc, startDate, time, days, hours, seats, desc, venue);
        if (errorMenuEntries.isEmpty()) {
            valid = true;
        } else {
            for (MenuEntry menuEntry : errorMenuEntries) {
                showValidationError(menuEntry);
            }
        }

        return valid;
    }

    /**
     * Uses the entry's getPosition value as the error view id: that view is made visible, given
     * the label, and its parent is asked to bring it into focus so the form moves toward it.
     */
    private void showValidationError(MenuEntry menuEntry) {
        rootView.findViewById(menuEntry.getPosition()).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(menuEntry.getPosition())).setText(menuEntry.getLabel());
        rootView.findViewById(menuEntry.getPosition()).getParent().requestChildFocus(rootView.findViewById(menuEntry.getPosition()), rootView.findViewById(menuEntry.getPosition()));
    }

    /**
     * Text counts as empty after trimming, so spaces alone fail. Each error pairs a field id, an
     * error label id and a message.
     */
    private List<MenuEntry> buildValidationErrors(String title, String shortDesc, Calendar startDate, Calendar time, String days, String hours, String seats, String desc, String venue) {

        List<MenuEntry> errors = new ArrayList<>();

        if (title.trim().isEmpty()) {
            errors.add(new MenuEntry(R.id.tv_title, R.id.tv_event_error_txt, getString(R.string.enter_event_name)));
        }

        if (shortDesc.trim().isEmpty()) {
            errors.add(new MenuEntry(R.id.tv_short_desc, R.id.tv_short_desc_error_txt, getString(R.string.enter_short_desc)));
        }
        if (startDate == null) {
            errors.add(new MenuEntry(R.id.tv_start_date, R.id.tv_start_date_error_txt, getString(R.string.enter_choose_date)));
        }

        if (time == null) {
            errors.add(new MenuEntry(R.id.tv_time, R.id.tv_time_error_txt, getString(R.string.enter_choose_time)));
        }

        // getDurationParts always fills the unused part with "0", so an empty field reaches the
        // inner checks. With days selected and nothing typed, days is "" and hours "0", which
        // gives the missing-days message.
        if (days.trim().isEmpty() && hours.isEmpty()) {
            errors.add(new MenuEntry(R.id.ed_durattion, R.id.tv_duration_error_txt, getString(R.string.enter_duration)));
        } else {
            if (days.trim().isEmpty()) {
                errors.add(new MenuEntry(R.id.ed_durattion, R.id.tv_duration_error_txt, getString(R.string.enter_no_days)));
            }

            if (hours.trim().isEmpty()) {
                errors.add(new MenuEntry(R.id.ed_durattion, R.id.tv_duration_error_txt, getString(R.string.enter_no_hours)));
            }
        }

        if (seats.trim().isEmpty()) {
            errors.add(new MenuEntry(R.id.ed_no_seats, R.id.tv_no_students_error_txt, getString(R.string.enter_no_seats)));
        }

        if (desc.trim().isEmpty()) {
            errors.add(new MenuEntry(R.id.tv_description, R.id.tv_desc_error_txt, getString(R.string.enter_agenda_desc)));
        }

        if (venue.trim().isEmpty()) {
            errors.add(new MenuEntry(R.id.tv_venue, R.id.tv_venue_error_txt, getString(R.string.enter_agenda_venue)));
        }

        return errors;
    }

    /**
     * Hides the error label once the field has any text. Clearing the field again does not reshow
     * it; only the next save does.
     */
    private void watchErrorClear(int textViewId, final int errorId) {
        final TextView view = rootView.findViewById(textViewId);
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String editText = view.getText().toString();
                if (editText.length() > 0) {
                    rootView.findViewById(errorId).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Publish state, sent as ecell_activity_status and compared with the activity's stored option
     * when editing.
     */
    public enum SavingOption {
        EVENTS_SAVING_AS_DRAFT(0),
        EVENTS_SAVING_AS_PUBLISH(1);

        private int savingOption;

        SavingOption(int savingOption) {
            this.savingOption = savingOption;
        }

        public int getValue() {
            return savingOption;
        }
    }

    /**
     * Joining mode, sent as is_invite_only.
     */
    private enum JoiningOption {

        EVENTS_JOINING_ANY_ONE_CAN_JOIN(0),
        EVENTS_JOINING_INVITE_ONLY(1);

        private int joiningOption;

        JoiningOption(int joiningOption) {
            this.joiningOption = joiningOption;
        }

        public int getValue() {
            return joiningOption;
        }
    }

    /**
     * Fetches activity types with method code 0, showing the shared progress dialog until
     * handleActivityTypesResponse runs.
     */
    private void loadActivityTypes() {
        showProgress(getString(R.string.loading_msg));
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.ecellActivityGroupsUrl());
        apiRequest.setMethod(0);
        apiRequest.setResult(new EcellActivityTypeNetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleActivityTypesResponse(request);
            }
        });
        new NetworkManager().execute(apiRequest);
    }

    /**
     * On success with a non-null inner list, the list is stored and the spinner refreshed; an
     * empty but non-null list is stored too. On failure, AppUtils handles the request error and
     * the host is asked to show the message.
     */
    private void handleActivityTypesResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());

        if (isAdded()) {
            EcellActivityTypeNetworkModel response = (EcellActivityTypeNetworkModel) request.getResult();

            if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
                if (response != null && response.getmData().getmActivityTypeListModel() != null
                        && response.getmData().getmActivityTypeListModel().getEcellActivityTypeList() != null) {
                    setActivityTypeList(response.getmData().getmActivityTypeListModel());
                }
            } else {

                String errMsg = request.getErrorMessage();
                if (response != null) {
                    errMsg = response.getmErrorObj() != null ? response.getmErrorObj().getmErrorMsg() : errMsg;
                    AppUtils.handleResponseError(request, getActivity());
                }

                ((EcellActivityLevelsContainerActivity) getActivity()).showError(errMsg, "");
            }
            hideProgress();
        }
    }

    /**
     * Setting the list goes through here so the spinner is rebuilt and the edited activity's type
     * is selected.
     */
    private void setActivityTypeList(EcellActivityTypeListModel data) {
        activityTypeList = data;
        refreshActivityType();
    }
}
