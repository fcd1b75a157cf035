/*
 * Runs the channel set-up flow in one fragment and returns the resulting channel to the caller.
 * createIntent stores the starting channel under its class name. On a fresh start, loadExtras
 * passes that channel to the set-up fragment. returnResult closes the screen with RESULT_OK and
 * the channel in the result intent. A screen view is logged on each resume.
 */
package org.belrenex.learnwise.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.belrenex.learnwise.android.ecell.EcellSetupFragment;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Class to handle the channel set up flow
 */
public class EcellSetUpActivity extends AppCompatActivity {

    public static Intent createIntent(Activity requester, EcellDataModel.Ecell channel) {
        Intent intent = new Intent(requester, EcellSetUpActivity.class);
        intent.putExtra(EcellDataModel.Ecell.class.getName(), channel);
        return intent;
    }

    private void loadExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Without the channel key the container stays empty.
            if (getIntent().getExtras().containsKey(EcellDataModel.Ecell.class.getName())) {
                EcellDataModel.Ecell ecell = (EcellDataModel.Ecell) getIntent().getExtras().get(EcellDataModel.Ecell.class.getName());
                showSetUpFragment(ecell);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_e_cell_activation);

        if (savedInstanceState == null) {
            loadExtras();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // GA screen loaded
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(this), "Ecell SetUp Screen");
    }

    private void showSetUpFragment(EcellDataModel.Ecell ecell) {
        AppUtils.switchFragment(getSupportFragmentManager(), R.id.eCell_frame_container, EcellSetupFragment.newInstance(ecell), false, 0);
    }

    /**
     * A null channel still yields RESULT_OK, but with an empty result intent, so the presence of
     * the extra, not the result code, tells the caller whether a channel came back.
     */
    public void returnResult(EcellDataModel.Ecell ecell) {
        Intent result = new Intent();
        if (ecell != null) {
            result.putExtra(EcellDataModel.Ecell.class.getName(), ecell);
        }
        setResult(RESULT_OK, result);

        finish();
    }
}
