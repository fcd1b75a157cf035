/*
 * Abstract fragment that wraps each subclass's screen in a shared layout made of a toolbar and a
 * frame container. onCreateView inflates the shared layout and finds the container. It then
 * installs the toolbar as the activity's action bar, with an up arrow and no title, and adds the
 * subclass's content view to the container. The root view field backs the toolbar lookup and
 * snackbars, so those helpers work only after onCreateView. One progress dialog is reused across
 * show calls, and it is dismissed and dropped when the view is destroyed.
 */
package org.belrenex.learnwise.android.ecell;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.belrenex_foundation.learnwise.android.R;

public abstract class BaseFragment extends Fragment {

    /**
     * Found in bindViews during onCreateView, so addContentView cannot be called before that.
     */
    private FrameLayout frameContainer;
    private ProgressDialog progressDialog;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected abstract View getContentView();

    /**
     * Subclasses may call this again after onCreateView; each view is appended to the same
     * container.
     */
    protected void addContentView(View contentView) {
        frameContainer.addView(contentView);
    }

    /**
     * Inflated with no parent, so layout params declared on the layout's root element are not
     * applied.
     */
    protected View inflateLayout(int layout) {
        return LayoutInflater.from(getActivity()).inflate(layout, null, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_orangetheme_base, container, false);
        bindViews();
        // getContentView runs inside onCreateView, so subclasses cannot rely on state that is
        // set later in the lifecycle.
        addContentView(getContentView());
        return rootView;
    }

    private void bindViews() {
        frameContainer = rootView.findViewById(R.id.orangetheme_frame_container);
        setupViews();
    }

    private void setupViews() {
        setupToolbar();
    }

    /**
     * The host activity must be an AppCompatActivity, or the cast fails. getSupportActionBar is
     * read only after setSupportActionBar, so it refers to this toolbar.
     */
    private void setupToolbar() {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Looks the toolbar up again on each call rather than caching it.
     */
    protected Toolbar getToolbar() {
        return (Toolbar) rootView.findViewById(R.id.toolbar);
    }

    /**
     * Shows or hides the toolbar above the content.
     */
    protected void setHeaderVisible(boolean visible) {
        getToolbar().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the message, or the generic error for null, in a long Snackbar.
     */
    protected void showErrorSnackbar(String errorMessage) {
        Snackbar.make(rootView, errorMessage == null ? getString(R.string.error) : errorMessage, Snackbar.LENGTH_LONG).show();
    }

    protected void showProgressDialog(String message) {
        // Skipped while detached, because the dialog needs a live activity as its context.
        if (isAdded() && getActivity() != null) {
            // Created once and reused, so a second call only replaces the message on the dialog
            // already showing.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    protected void hideProgressDialog() {
        if (isAdded() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving the view. Nulling it makes the next
        // showProgressDialog build a fresh dialog for the current activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroyView();
    }

}
