/*
 * Opens a chat listing screen for one batch. Callers build the launching Intent with one of two
 * newIntent overloads, each storing a batch object of a different model type under its own extra
 * key. On first creation the activity reads whichever keys are present and places a
 * ChatListingFragment for that batch into the frame container. A screen-view event is logged on
 * every creation, including recreations.
 */
package org.belrenex.learnwise.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.fragments.ChatListingFragment;
import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex.learnwise.android.models.newmodels.BatchesDataModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex_foundation.learnwise.android.R;

public class ChatActivity extends AppCompatActivity {
    private static final String BATCH_INFO = "batch_info";
    private static final String BATCH_INFO_TAG = "batch_info_tag";

    public static Intent newIntent(Activity activity, BatchesDataModel.Batches batchInfoTag){
        Intent intent = new Intent(activity,ChatActivity.class);
        intent.putExtra(BATCH_INFO_TAG, batchInfoTag);
        return intent;
    }

    public static Intent newIntent(Activity activity, BatchListModel.Batch batch){
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(BATCH_INFO, batch);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(this),"Chat Screen");
        setContentView(R.layout.activity_course_details);
        // On recreation the fragment manager restores previously added fragments itself, so the
        // extras are handled only on a fresh start.
        if (savedInstanceState == null) {
            handleIntentExtras();
        }

    }

    private void handleIntentExtras(){
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // The two keys are checked separately, so an intent carrying both triggers both
            // fragment placements, the BATCH_INFO one last.
            if (bundle.containsKey(BATCH_INFO_TAG)) {
                showBatchFragment((BatchesDataModel.Batches) bundle.getParcelable(BATCH_INFO_TAG));
            }
            if (bundle.containsKey(BATCH_INFO)) {
                showBatchFragment((BatchListModel.Batch) bundle.getParcelable(BATCH_INFO));
            }
        }
    }
    private void showBatchFragment(BatchesDataModel.Batches batchesData){
        AppUtils.switchFragment(getSupportFragmentManager(),R.id.frame_container, ChatListingFragment.newInstance(false,batchesData),false,0);
    }
    private void showBatchFragment(BatchListModel.Batch batch) {
        AppUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, ChatListingFragment.newInstance(false, batch), false, 0);
    }
    public void close(){
        finish();
    }
}
