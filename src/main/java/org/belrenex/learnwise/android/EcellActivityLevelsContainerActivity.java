/*
 * Hosts the e-cell activity screens in one fragment container and moves between them. Launched
 * with only an e-cell, it opens the activity-level list; launched with an activity as well, it
 * opens that activity's details. The public show methods replace the container content with list,
 * form, template or detail fragments. onBackPressed chooses the next screen from the fragment
 * currently shown, or else finishes with RESULT_OK. Storage permission requests come back through
 * onRequestPermissionsResult, which uses the request code to resume image picking, downloading or
 * file picking in the current fragment.
 */
package org.belrenex.learnwise.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import org.belrenex.learnwise.android.ecell.EcellActivityDetailsFragment;
import org.belrenex.learnwise.android.ecell.EcellActivityFormFragment;
import org.belrenex.learnwise.android.ecell.EcellActivityLevelsFragment;
import org.belrenex.learnwise.android.ecell.EcellTemplateDetailFragment;
import org.belrenex.learnwise.android.models.EcellActivityLevelListModel;
import org.belrenex.learnwise.android.models.EcellActivityListModel;
import org.belrenex.learnwise.android.models.EcellActivityTemplateDataModel;
import org.belrenex.learnwise.android.models.EcellActivityTypeListModel;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class EcellActivityLevelsContainerActivity extends AppCompatActivity
        {

    /**
     * E-cell that every form and details screen is built for; onTemplateSelected and
     * onLevelSelected do nothing while it is null.
     */
    private EcellDataModel.Ecell ecell;

    /**
     * With only the e-cell passed, readIntentExtras opens the level list.
     */
    public static Intent createIntent(Activity activity, EcellDataModel.Ecell ecell) {
        Intent intent = new Intent(activity, EcellActivityLevelsContainerActivity.class);
        intent.putExtra(EcellDataModel.Ecell.class.getName(), ecell);

        return intent;
    }

    /**
     * Passing an activity as well makes readIntentExtras open that activity's details instead of
     * the list.
     */
    public static Intent createIntent(Activity activity, EcellActivityListModel.Activity act, EcellDataModel.Ecell ecell) {
        Intent intent = new Intent(activity, EcellActivityLevelsContainerActivity.class);
        intent.putExtra(EcellActivityListModel.Activity.class.getName(), act);
        intent.putExtra(EcellDataModel.Ecell.class.getName(), ecell);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_e_cell_activation);
        // On a fresh start the first fragment is added from the extras. On recreation only ecell
        // is reloaded from the intent, because the FragmentManager restores the fragments itself
        // and adding again would place a second one in the container.
        if (savedInstanceState == null) {
            readIntentExtras();
        } else {
            ecell = getIntent().getParcelableExtra(EcellDataModel.Ecell.class.getName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isFacultyUser = AppUtils.isUserTypeFour(this);
        LearnWiseApplication.getInstance().logScreenView(isFacultyUser,"Ecell Select an Activity Screen");
    }

    /**
     * The activity branch needs both extras, so an activity without an e-cell shows nothing. The
     * details screen is added with false for the back-stack flag, as it is the first screen.
     */
    private void readIntentExtras() {
        if (this.getIntent().getExtras() != null) {
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey(EcellActivityListModel.Activity.class.getName())) {
                    if (extras.containsKey(EcellDataModel.Ecell.class.getName())) {
                        ecell = extras.getParcelable(EcellDataModel.Ecell.class.getName());
                        showActivityLevels((EcellActivityListModel.Activity) extras.getParcelable(EcellActivityListModel.Activity.class.getName()),
                                ecell, false);
                    }
                }else if(extras.containsKey(EcellDataModel.Ecell.class.getName())) {
                    ecell = extras.getParcelable(EcellDataModel.Ecell.class.getName());
                    showActivityList();
                }
            }
        }
    }

    public void onTemplateSelected(EcellActivityTemplateDataModel.EcellActivityTemplate template) {
        if (template != null && ecell != null) {
            showTemplateFragment(ecell, template);
        }
    }

    /**
     * response is passed through unchanged to the form fragment built from the level.
     */
    public void onLevelSelected(EcellActivityLevelListModel.EcellActivityLevel level, EcellActivityTypeListModel response) {
        if (level != null && ecell != null) { showLevelFragment(ecell, level,response); }
    }

    public void showActivityList() {
        Fragment fragment = EcellActivityLevelsFragment.newInstance();
        AppUtils.switchFragment(getSupportFragmentManager(), R.id.eCell_frame_container, fragment, false,
                0);
    }

    /**
     * Template and level forms pass true as the switchFragment flag, while the list, detail and
     * edit screens pass false.
     */
    private void showTemplateFragment(EcellDataModel.Ecell ecell, EcellActivityTemplateDataModel.EcellActivityTemplate template) {
        if (ecell != null && template != null) {
            Fragment fragment = EcellActivityFormFragment.newFromTemplate(ecell, template);
            AppUtils.switchFragment(getSupportFragmentManager(), R.id.eCell_frame_container, fragment, true,
                    1);
        }
    }

    private void showLevelFragment(EcellDataModel.Ecell ecell, EcellActivityLevelListModel.EcellActivityLevel level, EcellActivityTypeListModel response) {
        if (ecell != null && level != null ) {
            Fragment fragment = EcellActivityFormFragment.newFromLevel(ecell, level,response);
            AppUtils.switchFragment(getSupportFragmentManager(), R.id.eCell_frame_container, fragment, true,
                    1);
        }
    }

    /**
     * Detail and edit both build the same form fragment type from an existing activity, through
     * different factory methods.
     */
    public void showActivityDetail(EcellActivityListModel.Activity activity) {
        if (activity != null) {
            Fragment fragment = EcellActivityFormFragment.newFromActivity(activity);
            AppUtils.switchFragment(getSupportFragmentManager(), R.id.eCell_frame_container, fragment, false,
                    1);
        }
    }

    public void showActivityEdit(EcellActivityListModel.Activity activity) {
        if (activity != null) {
            Fragment fragment = EcellActivityFormFragment.newForEdit(activity);
            AppUtils.switchFragment(getSupportFragmentManager(), R.id.eCell_frame_container, fragment, false,
                    1);
        }
    }

    public void showTemplateDetail(EcellActivityTemplateDataModel.EcellActivityTemplate template) {

        Fragment fragment = EcellTemplateDetailFragment.newInstance(template);
        AppUtils.switchFragment(getSupportFragmentManager(), R.id.eCell_frame_container, fragment, false,
                1);
    }

    /**
     * onBackPressed calls this with false to replace an updated form with fresh details of the
     * same activity.
     */
    public void showActivityLevels(EcellActivityListModel.Activity activity, EcellDataModel.Ecell ecell, boolean addToBackstack){
        Fragment fragment = EcellActivityDetailsFragment.newInstance(activity, ecell);
        AppUtils.switchFragment(getSupportFragmentManager(), R.id.eCell_frame_container, fragment, addToBackstack,
                1);
    }

    /**
     * Anchored to the fragment container; a null message shows "Error".
     */
    public void showError(String message, String type) {
        Snackbar.make(findViewById(R.id.eCell_frame_container), message == null ? "Error" : message,
                Snackbar.LENGTH_LONG)
                .show();
    }

    /**
     * Routes by the fragment in the container. A form whose activity was updated is swapped for
     * that activity's details instead of being popped, and an unchanged form uses the default back
     * behaviour. Template detail returns to the level list, while details and any other fragment
     * close the screen with RESULT_OK.
     */
    @Override
    public void onBackPressed() {

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.eCell_frame_container);
        if(fragment instanceof  EcellActivityFormFragment){
            if(((EcellActivityFormFragment) fragment).isActivityUpdated()){
                showActivityLevels(((EcellActivityFormFragment)fragment).getActivityModel(), ecell, false);
            }else {
                super.onBackPressed();
            }
        } else if(fragment instanceof EcellTemplateDetailFragment) {
            showActivityList();
        } else if(fragment instanceof EcellActivityDetailsFragment) {
            finishWithResult();
        } else {
            finishWithResult();
        }
    }

    public void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

            /**
             * Gives callers the same back routing as the system back key.
             */
            public void handleBack() { onBackPressed(); }

            /**
             * Returns true when storage writing is already granted or the device runs below API
             * 23. Otherwise it starts the system request with requestCode and returns false; the
             * outcome arrives later in onRequestPermissionsResult.
             */
            public boolean requestStoragePermission(Context mContext, int requestCode) {
                boolean permissionGranted = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (mContext.checkSelfPermission(Manifest.permission.
                            WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        AppUtils2.log("Permission is granted");
                    } else {
                        AppUtils2.log("Permission is revoked");
                        ActivityCompat.requestPermissions(this, new String[]
                                {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                        permissionGranted = false;
                    }
                } else { //permission is automatically granted on sdk<23 upon installation
                    AppUtils2.log("Permission is granted");
                }
                return permissionGranted;
            }

            @Override
            public void onRequestPermissionsResult(int requestCode,
                                                   String[] permissions, int[] grantResults) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                // An empty grantResults, as when the request is cancelled, counts as denied. Codes
                // 1 and 2 expect the form fragment in the container and pass the same code on to
                // pickImage, while 4 and 5 expect the details fragment. Only 4 and 5 show a toast
                // on denial; a denied 1 or 2 does nothing.
                switch (requestCode) {
                    case 1:
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            EcellActivityFormFragment activityFormFragment = (EcellActivityFormFragment) getSupportFragmentManager().
                                    findFragmentById(R.id.eCell_frame_container);
                            if (activityFormFragment != null ) {
                                activityFormFragment.pickImage(requestCode);
                            }
                        }
                        break;
                    case 2:
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            EcellActivityFormFragment activityFormFragment = (EcellActivityFormFragment) getSupportFragmentManager().
                                    findFragmentById(R.id.eCell_frame_container);
                            if (activityFormFragment != null ) {
                                activityFormFragment.pickImage(requestCode);
                            }
                        }
                        break;
                    case 4:
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            EcellActivityDetailsFragment detailFragment = (EcellActivityDetailsFragment) getSupportFragmentManager().
                                    findFragmentById(R.id.eCell_frame_container);
                            if (detailFragment != null ) {
                                detailFragment.startDownloadService();
                            }

                        }else{
                            Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 5:
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            EcellActivityDetailsFragment detailFragment = (EcellActivityDetailsFragment) getSupportFragmentManager().
                                    findFragmentById(R.id.eCell_frame_container);
                            if (detailFragment != null ) {
                                detailFragment.openFilePicker();
                            }

                        }else{
                            Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                        }
                    default:
                        break;
                }
            }

        }
