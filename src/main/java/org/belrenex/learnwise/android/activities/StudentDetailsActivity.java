/*
 * Shows a participant's photo, name, phone and email, taken from the "participant" intent extra.
 * onCreate first binds the views and then reads the extras. Reading the extras may swap the block
 * layout for the unblock layout or hide all three action buttons. Finally the text fields and
 * image are filled from the participant.
 */
package org.belrenex.learnwise.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.belrenex.learnwise.android.models.Participant;
import org.belrenex_foundation.learnwise.android.R;

public class StudentDetailsActivity extends AppCompatActivity {

    private ImageView profileImage;
    private TextView nameView;
    private TextView phoneView;
    private TextView emailView;
    private Button releaseButton;
    private Button blockButton;
    private Button unblockButton;

    private Participant participant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_details);
        // Views have to be bound first because reading the extras changes button visibility.
        initViews();
        readParticipantFromIntent();
        bindParticipantDetails();
    }

    private void bindParticipantDetails() {
        String url = participant.getmProfilePic();
        // A null or empty URL keeps the layout's image. Otherwise the placeholder shows while
        // loading and again if the load fails.
        if (url != null && !"".equals(url)) {
            Picasso.with(this).load(url)
                    .placeholder(R.drawable.ic_profile_placeholder_copy_12)
                    .error(R.drawable.ic_profile_placeholder_copy_12)
                    .into(profileImage);
        }
        nameView.setText(participant.getmFullName());
        phoneView.setText(participant.getmPhone());
        emailView.setText(participant.getmEmailId());
    }

    private void readParticipantFromIntent() {
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("participant")) {
                    participant = getIntent().getExtras().getParcelable("participant");
                    showUnblockLayoutIfBlocked(participant);
                }
                // Only the presence of a "caller" extra matters, not its value; it hides the
                // release, block and unblock buttons.
                if (getIntent().getExtras().containsKey("caller")) {
                    releaseButton.setVisibility(View.GONE);
                    blockButton.setVisibility(View.GONE);
                    unblockButton.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        getDelegate().getSupportActionBar().setTitle(getString(R.string.student_details));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StudentDetailsActivity.this.finish();
            }
        });
        profileImage = findViewById(R.id.img_student_profile);
        nameView = findViewById(R.id.tv_student_name);
        phoneView = findViewById(R.id.tv_student_phone_number);
        emailView = findViewById(R.id.tv_student_email_id);
        releaseButton = findViewById(R.id.btn_release_student);
        blockButton = findViewById(R.id.btn_block_student);
        unblockButton = findViewById(R.id.btn_unblock_student);
    }

    private void showUnblockLayoutIfBlocked(Participant participant) {
        if (participant != null) {
            if (participant.getmUserStatus() != null) {
                // Status id "4" hides the block layout and shows the unblock layout; any other id
                // leaves the layouts as inflated.
                if (participant.getmUserStatus().getmStatusId().equals("4")) {
                    findViewById(R.id.blockLayout).setVisibility(View.GONE);
                    findViewById(R.id.unblockLayout).setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
