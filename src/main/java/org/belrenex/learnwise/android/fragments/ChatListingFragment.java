/*
 * Shows a batch's discussion messages in a list, posts new ones, and keeps the list fresh by
 * polling. A fragment made by either newInstance overload gets one of two parcelable batch types.
 * setupViews reads whichever key is present, stores the batch id and name, and loads the list with
 * a loader. Loads run through loadChats, onChatListResponse and showMessages. A send runs through
 * sendTypedMessage, sendMessage and onPostMessageResponse, whose reply carries the refreshed list.
 * A Handler re-posts refreshRunnable while the fragment is resumed: onResume starts it and onPause
 * cancels it.
 */
package org.belrenex.learnwise.android.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.activities.ChatActivity;
import org.belrenex.learnwise.android.adapters2.ChatAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.ecell.BaseFragment;
import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex.learnwise.android.models.ChatListModel;
import org.belrenex.learnwise.android.models.ChatListNetworkModel;
import org.belrenex.learnwise.android.models.newmodels.BatchesDataModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import app.logging.ErrorLogger;
import org.belrenex_foundation.learnwise.android.R;

public class ChatListingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set only when the fragment is created through the BatchesDataModel overload; refreshRunnable
     * polls with its id while it is non-null.
     */
    private BatchesDataModel.Batches batchesInfo;
    /**
     * Set only when the fragment is created through the BatchListModel overload; it is the second
     * batch source that refreshRunnable checks.
     */
    private BatchListModel.Batch batchInfo;
    EditText messageInput;
    private View rootView;
    private LinearLayoutManager layoutManager;
    private ProgressDialog progressDialog;
    private ChatAdapter chatAdapter;
    /**
     * batchName and batchId come from whichever batch argument setupViews read. batchId must be
     * non-null before sendTypedMessage will send, and batchName only feeds the analytics event
     * after a post.
     */
    String batchName;
    String batchId;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment; it
     * schedules refreshRunnable.
     */
    private Handler handler = new Handler();
    /**
     * Quietly reloads the list for each batch that is set, with no loader and no forced scroll,
     * then reschedules itself 30 000 ms later. Once the fragment is detached it stops
     * rescheduling, so the loop ends by itself.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (batchesInfo != null && isAdded()) {
                loadChats(batchesInfo.getmId(), false, false);
                handler.postDelayed(refreshRunnable, 30 * 1000);
            }
            if (batchInfo != null && isAdded()) {
                loadChats(batchInfo.getmId(), false, false);
                handler.postDelayed(refreshRunnable, 30 * 1000);
            }
        }
    };

    /**
     * Stores the batch under "batch_info_tag", the key setupViews checks for the BatchesDataModel
     * type.
     */
    public static ChatListingFragment newInstance(boolean isStudentUser, BatchesDataModel.Batches batchesInfo) {
        ChatListingFragment chatListingFragment = new ChatListingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("student_user_tag", isStudentUser);
        bundle.putParcelable("batch_info_tag", batchesInfo);
        chatListingFragment.setArguments(bundle);
        return chatListingFragment;
    }
    /**
     * Stores the batch under "batch_info", the key setupViews checks for the BatchListModel type.
     */
    public static ChatListingFragment newInstance(boolean isStudentUser, BatchListModel.Batch batchInfo  ) {
        ChatListingFragment chatListingFragment = new ChatListingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("student_user_tag", isStudentUser);
        bundle.putParcelable("batch_info", batchInfo);
        chatListingFragment.setArguments(bundle);
        return chatListingFragment;
    }

    @Override
    protected View getContentView() {
        // rootView must be assigned before bindViews and setupViews, because every findViewById in
        // them goes through it.
        rootView = inflateLayout(R.layout.fragment_chat_listing);
        bindViews();
        setupViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts polling with a short first delay; onPause removes it, so no refresh runs while
        // the screen is in the background.
        startPolling();
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()),"Discussion Screen");
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPolling();
    }

    @Override
    public void onDestroyView() {
        // Dismisses the loader before the view is torn down, including when a response returned
        // early because the fragment had detached.
        hideProgressDialog();
        super.onDestroyView();
    }

    /**
     * Wires the toolbar, the list and the send button. messageInput must be set here because
     * sendTypedMessage reads it.
     */
    private void bindViews() {
        Toolbar toolbar = getToolbar();
        setupToolbar(toolbar);
        setupRecyclerView();
        rootView.findViewById(R.id.rel_send_container).setOnClickListener(this);
        messageInput = rootView.findViewById(R.id.edt_chat_msg);
    }

    private void setupViews() {
        // Each key that is present triggers its own load. The BatchListModel branch runs second,
        // so its id and name stand if both keys are set.
        if (getArguments() != null) {
            if (getArguments().containsKey("batch_info_tag")) {
                batchesInfo = (BatchesDataModel.Batches) getArguments().getParcelable("batch_info_tag");
                if (batchesInfo != null) {
                    batchName = batchesInfo.getmBatchName();
                    batchId = batchesInfo.getmId();
                    loadChats(batchId , true, true);
                }
            }
            if (getArguments().containsKey("batch_info")) {
                batchInfo = (BatchListModel.Batch) getArguments().getParcelable("batch_info");
                if (batchInfo != null) {
                    batchName = batchInfo.getmBatchName();
                    batchId = batchInfo.getmId();
                    loadChats(batchId , true, true);
                }
            }
        }
    }

    /**
     * Treats the list as at the bottom when the visible window reaches the last or second-to-last
     * item. For example, 10 visible rows starting at position 40 of 51 items gives 50 >= 50, so
     * true. With no layout manager it reports false.
     */
    private boolean isScrolledToBottom() {
        boolean shouldScrollBottom = false;
        if (layoutManager != null) {
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
            if ((visibleItemCount + pastVisibleItems) >= (totalItemCount - 1)) {
                shouldScrollBottom = true;
            }
        }
        return shouldScrollBottom;
    }

    /**
     * Refreshes the adapter and decides whether to jump to the newest message. The caller's
     * request is OR-ed with the current scroll position, so a user reading at the bottom keeps
     * following new messages while one scrolled up stays put.
     */
    private void showMessages(List<ChatListModel.ChatMessage> mChatList, boolean shouldScrollBottom) {
        if (chatAdapter != null) {
            // A null or empty list shows the empty view and leaves the adapter's previous messages
            // in place.
            if (mChatList == null || mChatList.isEmpty()) {
                setEmptyViewVisible(true);
            } else {
                setEmptyViewVisible(false);
                String currentUserId = AppUtils2.getPreference(getActivity(), "user_id_tag");
                markOwnMessages(mChatList, currentUserId);

                // check if current list scrolled to bottom
                shouldScrollBottom |= isScrolledToBottom();
                // set adapter data
                chatAdapter.setMessages(mChatList);

                // The bottom check ran before setMessages, so it reflects what the user saw in the
                // old list. The jump targets the last index of the new list, e.g. 25 messages
                // scrolls to position 24.
                if (shouldScrollBottom) {
                    // scroll to bottom
                    RecyclerView recyclerView = rootView.findViewById(R.id.recycler_chat);
                    recyclerView.scrollToPosition(mChatList.size() - 1);
                }
            }
        }
    }

    /**
     * Tags each message by comparing its user id with the stored user_id_tag preference, and the
     * list goes to the adapter with these tags set. An empty list is left unchanged.
     */
    private void markOwnMessages(List<ChatListModel.ChatMessage> mChatList, String currentUserId) {
        if (mChatList != null && !mChatList.isEmpty()) {
            for (int i = 0; i < mChatList.size(); i++) {
                // 1 marks the current user's own messages, 0 everyone else's
                if (mChatList.get(i).getUserId().equals(currentUserId)) {
                    mChatList.get(i).setmChatMessageType(1);
                } else {
                    mChatList.get(i).setmChatMessageType(0);
                }
            }
        }
    }

    /**
     * Requires the host to be an AppCompatActivity with a support action bar, since the up
     * indicator is set on it directly.
     */
    private void setupToolbar(Toolbar toolbar) {
        toolbar.setTitle(getString(R.string.chat_title));
        toolbar.setBackgroundColor(getResources().getColor(R.color.orange_theme_colorPrimary));
        AppUtils2.setStatusBarColor(getActivity(), AppUtils2.parseColor("#33ff6633"));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        setupNavigation(toolbar);
    }

    /**
     * Navigation taps close the host through ChatActivity.close(), so this fragment must be hosted
     * by a ChatActivity.
     */
    private void setupNavigation(Toolbar toolbar) {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ChatActivity) getActivity()).close();
            }
        });
    }

    /**
     * The LinearLayoutManager (vertical by default) is kept in a field so isScrolledToBottom can
     * inspect it. A new adapter is created on each bindViews call.
     */
    private void setupRecyclerView() {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_chat);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        chatAdapter = new ChatAdapter(getActivity());
        recyclerView.setAdapter(chatAdapter);
    }

    /**
     * Posts the already URL-encoded text and the batch id as form parameters. The server's reply
     * is parsed into a ChatListNetworkModel and handled by onPostMessageResponse, which also hides
     * the sending dialog.
     */
    private void sendMessage(String batchId, String message) {
        showProgressDialog(getString(R.string.sending));

        ApiRequest apiRequest = new ApiRequest();

        Map<String, String> params = new HashMap<>();
        params.put("message", message);
        params.put("batch_id", batchId);

        apiRequest.setUrl(ApiEndpoints.endpointUrl(ApiEndpoint.CHAT_POST_MESSAGE));
        apiRequest.setMethod(com.android.volley.Request.Method.POST);
        apiRequest.setParams(params);
        apiRequest.setResult(new ChatListNetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                onPostMessageResponse(apiRequest);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }

    /**
     * The error message is logged before the attachment check, so failures are recorded even after
     * the fragment has gone.
     */
    private void onPostMessageResponse(ApiRequest apiRequest) {
        AppUtils2.logError(apiRequest.getErrorMessage());

        if (!isAdded()) {
            return;
        }

        ChatListNetworkModel chatNetworkModel = (ChatListNetworkModel) apiRequest.getResult();
        // Success needs both no timeout and a success status. The reply's message list then goes
        // through onChatListLoaded, which clears the input and restarts polling. The analytics
        // event is logged only when the reply has a list and a batch name is known.
        if (apiRequest.getTimeout() == 0 && chatNetworkModel.getmStatus().ismIsSuccess()) {
            if (chatNetworkModel.getmDataList() != null && chatNetworkModel.getmDataList().getChatListModel() != null) {
                List<ChatListModel.ChatMessage> mChatList = chatNetworkModel.getmDataList().getChatListModel().getChatList();
                onChatListLoaded(mChatList);
                if (batchName!=null) {
                    LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()), "Discussion", AppUtils2.getPreference(getActivity(), "user_email-tag") + "Send one post on " + batchName, AppUtils2.getPreference(getActivity(), "user_email-tag"));
                }
            }
        } else {
            // Error handling
            String errorMsg = getString(R.string.error_txt) + apiRequest.getErrorMessage();

            // Here the shared response-error handler runs only when the server sent an error
            // object, unlike onChatListResponse, which runs it for any parsed model.
            if (chatNetworkModel != null ) {
                if (chatNetworkModel.getmErrorObj() != null ) {
                    AppUtils.handleResponseError(apiRequest, getActivity());
                    errorMsg = getString(R.string.error_txt) + chatNetworkModel.getmErrorObj().getmErrorMsg();
                }
            }

            ErrorLogger.tag("ChatMessagePostApi");
            ErrorLogger.warn(errorMsg);
            showError(errorMsg);
        }

        // Reached on both the success and error paths, but not when the fragment was detached;
        // onDestroyView dismisses it in that case.
        hideProgressDialog();
    }

    /**
     * Builds a GET for the batch's listing endpoint. Polling passes false for both flags, so
     * refreshes show no dialog and force no scroll, while the first load does both.
     */
    private void loadChats(String batchId, boolean shouldShowLoader, boolean shouldScrollBottomList) {
        if (shouldShowLoader) {
            showProgressDialog(getString(R.string.loading_msg));
        }
        ApiRequest apiRequest = new ApiRequest();

        apiRequest.setUrl(ApiEndpoints.endpointWithCode(ApiEndpoint.CHAT_LISTING, batchId));
        apiRequest.setMethod(com.android.volley.Request.Method.GET);
        apiRequest.setResult(new ChatListNetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                //hide loader
                hideProgressDialog();
                //handle success or failure
                onChatListResponse(apiRequest, shouldScrollBottomList);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }

    /**
     * The scroll flag travels from loadChats through the callback to showMessages. On failure the
     * message prefers the server's error text over the request's own, and it is shown only if the
     * fragment is visible.
     */
    private void onChatListResponse(ApiRequest apiRequest, boolean shouldScrollBottomList) {
        AppUtils2.logError(apiRequest.getErrorMessage());

        if (!isAdded()) {
            return;
        }

        ChatListNetworkModel chatNetworkModel = (ChatListNetworkModel) apiRequest.getResult();
        if (apiRequest.getTimeout() == 0 && chatNetworkModel.getmStatus().ismIsSuccess()) {
            if (chatNetworkModel.getmDataList() != null && chatNetworkModel.getmDataList().getChatListModel() != null) {
                List<ChatListModel.ChatMessage> mChatList = chatNetworkModel.getmDataList().getChatListModel().getChatList();
                showMessages(mChatList, shouldScrollBottomList);
            }
        } else {
            // Error handling

            String errorMsg = getString(R.string.error_txt) + apiRequest.getErrorMessage();
            if (chatNetworkModel != null) {
                if (chatNetworkModel.getmErrorObj() != null) {
                    errorMsg = getString(R.string.error_txt) + chatNetworkModel.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(apiRequest, getActivity());
            }

            ErrorLogger.tag("ChatListingApi");
            ErrorLogger.warn(errorMsg);
            showError(errorMsg);
        }
    }

    /**
     * Switches between VISIBLE and GONE, so a hidden empty view takes no layout space.
     */
    private void setEmptyViewVisible(boolean status) {
        if (status) {
            rootView.findViewById(R.id.rel_empty_chatlist).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.rel_empty_chatlist).setVisibility(View.GONE);
        }
    }

    @Override
    protected void showProgressDialog(String message) {
        // A single dialog is created lazily and reused, so sends and loads share it and whichever
        // response arrives first dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void showError(String errorMessage) {
        // Skips the snackbar when the fragment is detached or hidden, e.g. a polling failure in
        // the background. A null message falls back to the generic error string.
        if (!isAdded() || !isVisible()) {
            return;
        }
        if (errorMessage == null) {
            errorMessage = getString(R.string.error);
        }
        Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.lin_chat), errorMessage, Snackbar.LENGTH_LONG);
        snackbar.show();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.rel_send_container:
                sendTypedMessage();
                break;
        }
    }

    private void sendTypedMessage() {
        // Sends only non-blank text once a batch id is known, so "   " is ignored. The raw text,
        // not the trimmed one, is URL-encoded as UTF-8, so "hi there" is sent as "hi+there".
        if (messageInput.getText() != null && !messageInput.getText().toString().trim().isEmpty() && batchId != null) {
            String encodedMsg = null;
            String typedMsg = messageInput.getText().toString();
            try {
                encodedMsg = URLEncoder.encode(typedMsg, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("sendMessage: ", String.valueOf(e));

            }
            sendMessage(batchId, encodedMsg);
        }
    }

    /**
     * Runs after a successful post: it shows the new list with a forced scroll, clears the input,
     * hides the keyboard and restarts polling.
     */
    private void onChatListLoaded(List<ChatListModel.ChatMessage> mChatList) {
        showMessages(mChatList, true);
        clearInput();
        AppUtils2.hideKeyboard(rootView.findViewById(R.id.edt_chat_msg));

        //Restart polling after a message has been posted.
        stopPolling();
        // After the restart, the next refresh comes 2 seconds later instead of finishing the old
        // 30-second wait, and then repeats every 30 seconds.
        startPolling();
    }

    private void clearInput() {
        ((EditText) rootView.findViewById(R.id.edt_chat_msg)).setText("");
    }

    private void startPolling() {
        // The first refresh after a resume or a post runs 2 000 ms later; refreshRunnable then
        // reschedules itself.
        handler.postDelayed(refreshRunnable, 2 * 1000);
    }

    private void stopPolling() {
        // Removes every pending refreshRunnable post from this handler, which keeps the loop from
        // running while paused.
        handler.removeCallbacks(refreshRunnable);
    }
}
