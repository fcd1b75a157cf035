/*
 * Lists notifications in a RecyclerView. Each row shows the notification text, a relative time
 * derived from its timestamp, and the sending user's profile picture loaded through Picasso. The
 * list is passed once to the constructor and never replaced, and one LayoutInflater made from the
 * context is reused for every row.
 */
package org.belrenex.learnwise.android.adapters2;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.List;

import org.belrenex.learnwise.android.models.NotificationListModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex_foundation.learnwise.android.R;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    private List<NotificationListModel.Notification> notifications;
    private Context context;
    private LayoutInflater inflater;

    public NotificationAdapter(Context context, List<NotificationListModel.Notification> notifications) {
        this.context = context;
        // Built once here from the constructor's context, rather than per row in
        // onCreateViewHolder.
        inflater = LayoutInflater.from(context);
        this.notifications = notifications;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.notification_inflate, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        NotificationListModel.Notification notification = notifications.get(position);
        // The timestamp string must match yyyy-MM-dd HH:mm:ss; its millisecond value is handed to
        // AppUtils.getRelativeTime together with the context.
        Calendar date = AppUtils.parseCalendar(notification.getNotificationDate(), "yyyy-MM-dd HH:mm:ss");
        holder.notificationTime.setText(AppUtils.getRelativeTime(date.getTimeInMillis(), context));
        holder.notificationText.setText(notification.getNotificationText());
        // A notification without a user shows the bell drawable. A user without a picture URL gets
        // the profile placeholder instead, via loadProfilePic.
        if(notification.getUser() != null){
            loadProfilePic(holder.profileImage,notification.getUser().getmProfilePic());
        } else {
            // Cancelling stops a load started for a previous notification in this recycled holder
            // from replacing the bell later.
            Picasso.with(context).cancelRequest(holder.profileImage);
            holder.profileImage.setImageResource(R.drawable.group_4_bell);
        }
    }

    private void loadProfilePic(ImageView profileImage, String mProfilePic) {
        if (mProfilePic != null && !mProfilePic.isEmpty()) {
            Picasso.with(context)
                    .load(Uri.parse(mProfilePic))
                    .placeholder(R.drawable.ic_profile_placeholder_copy_12)
                    .error(R.drawable.ic_profile_placeholder_copy_12)
                    .into(profileImage);
        } else {
            Picasso.with(context).cancelRequest(profileImage);
            profileImage.setImageResource(R.drawable.ic_profile_placeholder_copy_12);
        }
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Non-static inner holder that caches the three views of notification_inflate.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        ImageView profileImage;
        TextView notificationText;
        TextView notificationTime;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.img_faculty);
            notificationText = itemView.findViewById(R.id.notification_text);
            notificationTime = itemView.findViewById(R.id.notification_time);
        }
    }
}
