package org.belrenex.learnwise.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.belrenex.learnwise.android.ecell.EcellDraftFragment;
import org.belrenex.learnwise.android.models.EcellActivityListModel;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Class to handle the display and flow of draft channel
 */
public class EcellDraftActivity extends AppCompatActivity {

    /**
     * This is set from the intent's channel. It stays null when the intent has no channel, and
     * openLevels then does nothing.
     */
    private EcellDataModel.Ecell         ecell;

    public static Intent createIntent(Activity requester, EcellDataModel.Ecell channel) {
        Intent intent = new Intent(requester, EcellDraftActivity.class);
        intent.putExtra(EcellDataModel.Ecell.class.getName(), channel);
        return intent;
    }

    /**
     * Method to load channel and show draft screen
     */
    private void loadExtras() {
        // The channel is stored before the fragment is shown, so later calls to openLevels can
        // pass it on.
        if (getIntent() != null && getIntent().getExtras().containsKey(EcellDataModel.Ecell.class.getName())) {
            ecell = (EcellDataModel.Ecell) getIntent().getExtras().get(EcellDataModel.Ecell.class.getName());
            showDraftFragment(ecell);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_e_cell_activation);

        if (savedInstanceState == null) {
            loadExtras();
        } else {
            ecell = getIntent().getParcelableExtra(EcellDataModel.Ecell.class.getName());
        }
    }

    /**
     * The view is logged on every resume, so returning from the levels screen counts as another
     * view.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // GA screen loaded
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(this), "Ecell Draft Screen");
    }

    /**
     * Method to show draft screen
     */
    public void showDraftFragment(EcellDataModel.Ecell channel) {
        AppUtils.switchFragment(getSupportFragmentManager(), R.id.eCell_frame_container, EcellDraftFragment.newInstance(channel), false, 0);
    }

    /**
     * Method to initiate showing the activity levels under the selected activity
     */
    public void openLevels(EcellActivityListModel.Activity activity) {
        // Nothing opens unless an activity was chosen and a channel was loaded from the intent.
        if (activity == null || ecell == null) return;

        startActivity(EcellActivityLevelsContainerActivity.createIntent(this, activity, ecell));
    }

    /**
     * Method to return back with an OK result
     */
    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Back always returns RESULT_OK to the caller.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }
}
