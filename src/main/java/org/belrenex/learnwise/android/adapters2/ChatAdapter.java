/*
 * Feeds a RecyclerView with chat messages, one block_chat row per message, shown either on the
 * participant side or on the user side. setMessages supplies the list and triggers a full rebind.
 * onCreateViewHolder inflates rows, and onBindViewHolder hands each position to bindMessage.
 * bindMessage picks the side from the message type and fills time, name, decoded text and profile
 * picture, with Picasso loading pictures and a placeholder as fallback. Until setMessages is
 * called the list is null and the adapter reports no rows.
 */
package org.belrenex.learnwise.android.adapters2;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.List;

import org.belrenex.learnwise.android.models.ChatListModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class ChatAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference from setMessages; null until then, which getItemCount treats as an empty
     * list.
     */
    private List<ChatListModel.ChatMessage> messages;

    /**
     * Used on every bind for colours, drawables, Picasso and the relative-time text.
     */
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ChatViewHolder holder = (ChatViewHolder) viewHolder;
        bindChatViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChatViewHolder(parent, viewType);
    }

    public ChatAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole list and redraws every row; there is no per-item notification, so callers
     * pass the full list each time.
     */
    public void setMessages(List<ChatListModel.ChatMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public ChatViewHolder createChatViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_chat, parent, false);
        return new ChatViewHolder(view);
    }

    /**
     * RecyclerView binds only positions below getItemCount, so the list is non-null here.
     */
    public void bindChatViewHolder(ChatViewHolder holder, int position) {
        ChatListModel.ChatMessage message = messages.get(position);
        bindMessage(message, holder, message.getmChatMessageType());
    }

    /**
     * Type 0 renders a participant message; any other value, for example 1, renders the user's own
     * message. Each branch sets visibility, colours and background explicitly because holders are
     * recycled: a row last bound as a participant message must hide the participant layout when
     * reused for the user.
     */
    private void bindMessage(ChatListModel.ChatMessage message, ChatViewHolder holder, int messageType) {
        AppUtils.formatCalendar(AppUtils.parseCalendar(message.getTime(), "yyyy-MM-dd HH:mm:ss"), "MMM dd, yyyy h:mm a");
        if (messageType == 0) {
            holder.userLayout.setVisibility(View.GONE);
            holder.participantLayout.setVisibility(View.VISIBLE);
            holder.participantImage.setVisibility(View.VISIBLE);
            holder.participantNameText.setVisibility(View.VISIBLE);
            holder.participantNameText.setGravity(Gravity.START);
            holder.participantNameText.setTextColor(ContextCompat.getColor(context, R.color.black_gray));
            holder.participantTimeText.setTextColor(ContextCompat.getColor(context, R.color.black_gray));
            holder.participantMessageText.setTextColor(ContextCompat.getColor(context, R.color.black_gray));
            holder.participantChatContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_bubble_grey));
            // This is to show participant's profile pics
            loadProfilePic(message.getParticipant().getmProfilePic(), holder.participantImage);
            // The stored time is parsed with pattern yyyy-MM-dd HH:mm:ss and shown relative to now
            // from its epoch milliseconds.
            Calendar calendar = AppUtils.parseCalendar(message.getTime(), "yyyy-MM-dd HH:mm:ss");
            holder.participantTimeText.setText(AppUtils.getRelativeTime(calendar.getTimeInMillis(), context));
            holder.participantNameText.setText(message.getParticipant().getmFullName());
            // Text is URL-decoded as UTF-8, so 'Hi+there%21' is shown as 'Hi there!'. A null
            // message clears the text so a recycled row does not keep an earlier message.
            if (message.getMessage() != null) {
                try {
                    holder.participantMessageText.setText(URLDecoder.decode(message.getMessage(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // Java always supports UTF-8, so this branch only logs and leaves the text as
                    // it was.
                    Log.e("onBindViewHolder: ", String.valueOf(e));
                }
            } else {
                holder.participantMessageText.setText("");
            }
        } else {
            holder.userLayout.setVisibility(View.VISIBLE);
            holder.participantLayout.setVisibility(View.GONE);
            // The user's own rows hide the name; it is still set below but not shown.
            holder.userNameText.setVisibility(View.GONE);
            holder.userImage.setVisibility(View.VISIBLE);
            holder.userNameText.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.timeText.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.chatMessageText.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.chatMessageText.setGravity(Gravity.END);
            holder.chatContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_bubble));
            // This is to show user's profile pics
            loadProfilePic(message.getParticipant().getmProfilePic(), holder.userImage);
            Calendar calendar = AppUtils.parseCalendar(message.getTime(), "yyyy-MM-dd HH:mm:ss");
            holder.timeText.setText(AppUtils.getRelativeTime(calendar.getTimeInMillis(),context));
            holder.userNameText.setText(message.getParticipant().getmFullName());
            if (message.getMessage() != null) {
                try {
                    String encodedMessage = URLDecoder.decode(message.getMessage(), "UTF-8");
                    holder.chatMessageText.setText(encodedMessage);
                } catch (UnsupportedEncodingException e) {
                    Log.e("onBindViewHolder: ", String.valueOf(e));
                }
            } else {
                holder.chatMessageText.setText("");
            }
        }
    }

    /**
     * With a non-empty URL Picasso loads into the view. Otherwise any pending request for this
     * recycled view is cancelled, so an earlier load cannot replace the placeholder later. The
     * image is then cleared and the placeholder is set as the view background.
     */
    private void loadProfilePic(String profilePicUrl, ImageView imageView) {
        if (profilePicUrl != null && !profilePicUrl.isEmpty()) {
            Picasso.with(context).load((Uri.parse(profilePicUrl))).into(imageView);
        } else {
            AppUtils2.log("Check");
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageDrawable(null);
            imageView.setBackgroundResource(R.drawable.ic_profile_placeholder_copy_12);
        }
    }

    @Override
    public int getItemCount() {
        return (messages == null) ? 0 : messages.size();
    }


}
