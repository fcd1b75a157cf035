/*
 * Shows the leadership assignment fragment for one channel passed in the launch intent.
 * createIntent stores the channel under its class name. On a fresh onCreate, loadExtras reads the
 * channel back, logs it and hands it to showAssignFragment. onResume records a screen view through
 * the application's analytics each time the screen resumes. Leaving by back press or by
 * finishWithResult reports RESULT_OK.
 */
package org.belrenex.learnwise.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import org.belrenex.learnwise.android.ecell.EcellLeaderAssignFragment;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Class to show leadership assignment screen of channels
 */
public class EcellLeadershipAssignActivity extends AppCompatActivity {

    public static Intent createIntent(Activity requester, EcellDataModel.Ecell channel) {
        Intent intent = new Intent(requester, EcellLeadershipAssignActivity.class);
        intent.putExtra(EcellDataModel.Ecell.class.getName(), channel);
        return intent;
    }

    /**
     * Method to show selected channel leadership
     */
    private void loadExtras() {
        // Only the presence of the channel key is checked, so a key holding a null value still
        // opens the fragment with null.
        if (getIntent() != null && getIntent().getExtras().containsKey(EcellDataModel.Ecell.class.getName())) {
            EcellDataModel.Ecell ecell = (EcellDataModel.Ecell) getIntent().getExtras().get(EcellDataModel.Ecell.class.getName());
            Log.d("ECELL-LEADERSHIP", String.valueOf(ecell));
            showAssignFragment(ecell);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_e_cell_activation);

        // Skipped on recreation, where the fragment manager restores the fragment already shown.
        if (savedInstanceState == null) {
            loadExtras();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // GA screen loaded
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(this), "Ecell Activation Screen");
    }

    /**
     * Method to show assign fragment
     */
    private void showAssignFragment(EcellDataModel.Ecell channel) {
        AppUtils.switchFragment(getSupportFragmentManager(), R.id.eCell_frame_container, EcellLeaderAssignFragment.newInstance(channel), false, 0);
    }

    /**
     * Method to return result of leadership assigning
     */
    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * A back press also returns RESULT_OK, so the caller cannot tell a back press from an explicit
     * finish.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }
}
