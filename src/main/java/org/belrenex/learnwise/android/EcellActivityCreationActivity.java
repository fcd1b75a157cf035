/*
 * Hosts the activity form for one e-cell, built from a chosen template; both arrive as parcelables
 * in the intent, stored under their class names. The form fragment is added only when both extras
 * are present; otherwise the container stays empty. Leaving by back or by finishWithResult always
 * returns RESULT_OK.
 */
package org.belrenex.learnwise.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import org.belrenex.learnwise.android.ecell.EcellActivityFormFragment;
import org.belrenex.learnwise.android.models.EcellActivityTemplateDataModel;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex_foundation.learnwise.android.R;

public class EcellActivityCreationActivity extends AppCompatActivity {

    private EcellDataModel.Ecell ecell;
    private EcellActivityTemplateDataModel.EcellActivityTemplate template;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_e_cell_activation);
        // Extras must be read first, since the fragment is built from the fields they fill.
        readIntentExtras();
        showCreationFragment(ecell,template);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen view on every resume, flagged by the user-type check.
        boolean isFacultyUser = AppUtils.isUserTypeFour(this);
        LearnWiseApplication.getInstance().logScreenView(isFacultyUser,"Ecell Activity Creation Screen");
    }

    private void showCreationFragment(EcellDataModel.Ecell ecell, EcellActivityTemplateDataModel.EcellActivityTemplate template) {
        if (ecell != null && template != null) {
            Fragment fragment = EcellActivityFormFragment.newFromTemplate(ecell, template);
            AppUtils.switchFragment(getSupportFragmentManager(), R.id.eCell_frame_container, fragment, false,
                    0);
        }
    }

    private void readIntentExtras() {
        if (this.getIntent().getExtras() != null) {
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey(EcellDataModel.Ecell.class.getName())) {
                    ecell = extras.getParcelable(EcellDataModel.Ecell.class.getName());
                }

                if (extras.containsKey(EcellActivityTemplateDataModel.EcellActivityTemplate.class.getName())) {
                    template = extras.getParcelable(EcellActivityTemplateDataModel.EcellActivityTemplate.class.getName());
                }
            }
        }
    }

    /**
     * Back also goes through here, so the caller gets RESULT_OK however the screen is closed.
     */
    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }
}
