/*
 * Fetches the signed-in user's notifications and shows them as a list, as an empty state, or as an
 * error snackbar. onCreate finds the three views, then loadNotifications shows the progress bar
 * and sends the request through NetworkManager. The callback goes to handleNotificationsResponse,
 * which hides the progress bar and either passes the list to showNotifications or builds an error
 * message. The views must be found before the request starts, because the response handler uses
 * all three of them.
 */
package org.belrenex.learnwise.android.activities;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.List;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.adapters2.NotificationAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.NotificationListModel;
import org.belrenex.learnwise.android.models.NotificationListNetworkModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Lists the signed-in user's notifications in the order the server sends them. Opened from the
 * bell on the course screens with a plain intent. An empty list shows the empty state.
 */
public class NotificationActivity extends AppCompatActivity {

    private RecyclerView notificationRecyclerView;
    private View emptyView;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setupToolbar();
        notificationRecyclerView = findViewById(R.id.recycler_notifications);
        notificationRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyView = findViewById(R.id.ll_empty_notifications);
        progressBar = findViewById(R.id.progress_notifications);
        // Runs last in onCreate, because it shows progressBar at once and the response later needs
        // the list and empty views.
        loadNotifications();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.notifications_title));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only finishes this screen, so the user returns to whichever
                // screen opened it.
                finish();
            }
        });
    }

    private void loadNotifications() {
        progressBar.setVisibility(View.VISIBLE);
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.endpointUrl(ApiEndpoint.NOTIFICATION_LISTING));
        request.setMethod(0);
        // The empty model is the holder the response is read into; the handler gets it back
        // through getResult and casts it to this type.
        request.setResult(new NotificationListNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest response) {
                handleNotificationsResponse(response);
            }
        });
        new NetworkManager().execute(request);
    }

    private void handleNotificationsResponse(ApiRequest response) {
        // Logs the transport error message on every response, before the finishing check, so it is
        // logged even when the screen is gone.
        AppUtils2.log(response.getErrorMessage());
        // The response can arrive after the user has left with the back arrow; in that case the
        // views are left alone.
        if (isFinishing()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        NotificationListNetworkModel networkModel = (NotificationListNetworkModel) response.getResult();
        // Success needs both conditions: a timeout value of 0 and the server's status flag set.
        if (response.getTimeout() == 0 && networkModel.getmStatus().ismIsSuccess()) {
            // Stays null when the data wrapper or the inner list model is missing, so
            // showNotifications falls back to the empty state instead of failing.
            List<NotificationListModel.Notification> notifications = null;
            if (networkModel.getmNotificationListData() != null
                    && networkModel.getmNotificationListData().getmNotificationListModel() != null) {
                notifications = networkModel.getmNotificationListData().getmNotificationListModel().getNotificationList();
            }
            showNotifications(notifications);
        } else {
            // The default text joins the error label with the transport message; a server error
            // object replaces it. handleResponseError runs only when a model was parsed.
            String message = getString(R.string.error_txt) + response.getErrorMessage();
            if (networkModel != null) {
                if (networkModel.getmErrorObj() != null) {
                    message = getString(R.string.error_txt) + networkModel.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(response, this);
            }
            ErrorLogger.tag("NotificationListingApi");
            ErrorLogger.warn(message);
            // The message is logged under the listing tag, then shown for a long duration in the
            // screen's root container.
            Snackbar.make(findViewById(R.id.notification_container), message, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * A null or empty list shows the empty state instead of the list.
     */
    private void showNotifications(List<NotificationListModel.Notification> notifications) {
        if (notifications == null || notifications.isEmpty()) {
            // Both views are set on every call, so exactly one of the empty state and the list is
            // visible.
            emptyView.setVisibility(View.VISIBLE);
            notificationRecyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            notificationRecyclerView.setVisibility(View.VISIBLE);
            // A new adapter is created for each result instead of an existing one being updated.
            notificationRecyclerView.setAdapter(new NotificationAdapter(this, notifications));
        }
    }
}
