/*
 * Shows a full-screen branding slider for the user passed in the launch intent. createIntent
 * stores the user under its class name. onCreate sets the window to full screen before inflating
 * the layout, then loadUser hands the user to the slider fragment.
 */
package org.belrenex.learnwise.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import org.belrenex.learnwise.android.ecell.BrandingSliderFragment;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex_foundation.learnwise.android.R;

public class ProgramBrandingSliderActivity extends AppCompatActivity {

    public static Intent createIntent(Activity requester, User user) {
        Intent intent = new Intent(requester, ProgramBrandingSliderActivity.class);
        intent.putExtra(User.class.getName(), user);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_e_cell_activation);

        // Unlike the other screens here, the user is loaded on every onCreate, recreation
        // included.
        loadUser();
    }

    private void loadUser() {
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey(User.class.getName())) {
                User user = extras.getParcelable(User.class.getName());
                // The slider is shown only when the user, its institute and the institute's
                // program info are all present; otherwise the container stays empty.
                if (user != null && user.getmInstitute() != null && user.getmInstitute().getmProgramInfo() != null && user.getmInstitute().getmProgramInfo() != null)
                    showBrandingFragment(user);
            }
        }
    }

    private void showBrandingFragment(User user) {
        AppUtils.switchFragment(getSupportFragmentManager(), R.id.eCell_frame_container, BrandingSliderFragment.newInstance(user), false, 1);
    }

}
