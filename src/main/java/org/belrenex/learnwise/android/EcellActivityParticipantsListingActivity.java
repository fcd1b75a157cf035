/*
 * Hosts one fragment that lists the participants of one activity within one channel. A caller
 * builds the launch intent with createIntent, which stores the activity and the channel under
 * their class names. On a fresh start, onCreate has loadExtras read both back and pass them to
 * showParticipants, which places the fragment in the eCell frame container. Both a back press and
 * finishWithResult end the screen with RESULT_OK and no data.
 */
package org.belrenex.learnwise.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.belrenex.learnwise.android.ecell.EcellActivityParticipantsFragment;
import org.belrenex.learnwise.android.models.EcellActivityListModel;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Class to display the list of participants in the selected activity
 */
public class EcellActivityParticipantsListingActivity extends AppCompatActivity {

    private EcellActivityListModel.Activity              activity;
    private EcellDataModel.Ecell                         ecell;

    /**
     * Each extra is keyed by its model class name, the same key loadExtras uses to find it again.
     */
    public static Intent createIntent(Activity activity, EcellActivityListModel.Activity selectedActivity,
                                      EcellDataModel.Ecell ecell) {
        Intent intent = new Intent(activity, EcellActivityParticipantsListingActivity.class);
        intent.putExtra(EcellActivityListModel.Activity.class.getName(), selectedActivity);
        intent.putExtra(EcellDataModel.Ecell.class.getName(), ecell);
        return intent;
    }

    private void loadExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Both extras must be present; if either is missing, nothing is loaded and the
            // container stays empty.
            if (getIntent().getExtras().containsKey(EcellDataModel.Ecell.class.getName()) &&
                    getIntent().getExtras().containsKey(EcellActivityListModel.Activity.class.getName())) {
                ecell = (EcellDataModel.Ecell) getIntent().getExtras().get(EcellDataModel.Ecell.class.getName());
                activity = (EcellActivityListModel.Activity)
                        getIntent().getExtras().get(EcellActivityListModel.Activity.class.getName());
                showParticipants(ecell, activity);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_e_cell_activation);

        // On recreation the fragment manager restores the fragment already shown, so loadExtras is
        // skipped and both fields stay null.
        if (savedInstanceState == null) {
            loadExtras();
        }
    }

    /**
     * Method to initiate showing the list of participants in the selected activity
     */
    public void showParticipants(EcellDataModel.Ecell ecell, EcellActivityListModel.Activity activity) {
        // The fragment receives the activity first and the channel second, the reverse of this
        // method's parameter order.
        AppUtils.switchFragment(getSupportFragmentManager(), R.id.eCell_frame_container
                , EcellActivityParticipantsFragment.newInstance(activity, ecell), false, 0);
    }

    /**
     * Method to return back once the list of participants are displayed
     */
    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Back navigation goes through finishWithResult, so the caller sees RESULT_OK rather than the
     * default RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }
}
