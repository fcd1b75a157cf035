/*
 * Lists the files of one practicum folder, loaded from the server page by page, and lets a
 * free-text search switch the list and its paging over to search results. onCreate registers a
 * local download-progress receiver, reads the activity type id, title and Ecell from the intent,
 * builds the views and sends the first folder request. Each request runs through NetworkManager
 * and comes back to a handle method, which updates the page counters, lastPageReached and the
 * adapter. Tapping a file first fetches its URL, then opens PdfViewActivity or ExoPlayerActivity,
 * or passes the URL to DownloadService once storage permission is granted. Tapping a folder opens
 * another instance of this activity.
 */
package org.belrenex.learnwise.android.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.belrenex.learnwise.android.DownloadService;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.adapters2.PracticumAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.Download;
import org.belrenex.learnwise.android.models.DownloadSingleFileModel;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.models.newmodels.PracticumDataObject;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.newmodels.PracticumNetworkModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.LinearLayoutManagerWrapper;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Implements PracticumAdapter.PracticumActionListener, so the adapter reports view, download and
 * folder taps back to this activity.
 */
public class PracticumFilesActivity extends AppCompatActivity implements PracticumAdapter.PracticumActionListener {

    /**
     * Read from the intent, with 0 when the extra is absent. It is sent with every list and search
     * request and compared with each item's parsed type id before the adapter is refreshed.
     */
    private int activityTypeId;
    private RecyclerView recyclerView;
    private TextView emptyStateView;
    private PracticumAdapter practicumAdapter;
    /**
     * Collects every browse page received, so later pages are appended to earlier ones instead of
     * replacing them.
     */
    private List<PracticumDataObject> allPracticumFileList;
    /**
     * Holds search results across search pages. It is cleared each time a new search starts.
     */
    private List<PracticumDataObject> searchedPracticumFileList;
    private EditText searchView;
    private ProgressDialog progressDialog;
    int browseMode = 1;
    /**
     * Starts at 0 and is set to 1 by the first search. Nothing in this class sets it back, so from
     * then on scrolling pages through search results.
     */
    int searchMode = 0;
    /**
     * Set true when a next-page request starts and false when its response arrives, so scroll
     * events in between don't send the same page again.
     */
    private boolean loading;
    /**
     * Set from the pagination of each successful response. While true, the scroll listener
     * requests no more pages.
     */
    private boolean lastPageReached;
    /**
     * The file last tapped for view or download. The URL request and its response handler both
     * read it, so it must be set before a URL request is made.
     */
    private PracticumDataObject fileDataObject;
    private String downloadUrl;
    /**
     * Name the adapter passed with the last tap. Its extension decides whether a viewed file
     * counts as a video.
     */
    private String fileName;
    /**
     * Next browse page to request, as computed by getNextPageNumber.
     */
    private int listPageNumber;
    /**
     * Next search page to request, kept apart from listPageNumber so search and browse paging
     * don't overwrite each other.
     */
    private int searchPageNumber;
    /**
     * Static, so it is shared by every instance and filled only once by initVideoFormatsList.
     * Entries include the leading dot to match the substring taken from the last dot of a name.
     */
    private static final ArrayList<String> videoFormatsList = new ArrayList<>();
    private String videoUrl;
    private String title;
    /**
     * Passed on to nested folder activities. Its id goes into every file URL request.
     */
    private EcellDataModel.Ecell ecell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practicum_files);

        // Installs a VM policy built with no detections enabled, replacing any VM policy set
        // before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Registered before any download can start and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, new IntentFilter("message_progress"));
        setUpToolbar();
        initVideoFormatsList();
        getIntentExtra();
        initView();
        // Must come after getIntentExtra and initView: the request uses activityTypeId and title,
        // and its response writes into the lists and adapter that initView creates.
        searchPracticumListByTypeId();
    }

    //Shows a toast once a download reports completion.
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("message_progress")) {
                    Download download = intent.getParcelableExtra("download");
                    // Intermediate progress broadcasts are ignored. A toast appears only when a
                    // Download reports exactly 100.
                    if (download.getProgress() == 100) {
                        Toast.makeText(context, R.string.download_completed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

    private void getIntentExtra() {
        // Missing extras leave activityTypeId at 0 and title and ecell at null.
        activityTypeId = getIntent().getIntExtra("activityTypeId", 0);
        title = getIntent().getStringExtra("title");
        ecell = getIntent().getParcelableExtra(EcellDataModel.Ecell.class.getName());
    }

    private void setUpToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Reads the extra directly instead of the title field, because onCreate calls this before
        // getIntentExtra has filled that field.
        String title = getIntent().getStringExtra("title");
        // True only when the default locale names its own language "español", i.e. a Spanish
        // locale. Only the toolbar text is translated; the title field sent in requests keeps the
        // original value.
        if ("espa\u00f1ol".equals(Locale.getDefault().getDisplayLanguage())) {
            title = translateISO6391ToSpanish(title);
        }
        getDelegate().getSupportActionBar().setTitle(title);

        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Maps the three level names to Spanish, for example "BASIC" to "BASICO". Any other value,
     * including null, is returned unchanged.
     */
    private String translateISO6391ToSpanish(String levelName) {
        if ("BASIC".equals(levelName)) {
            return "BASICO";
        } else if ("ADVANCED".equals(levelName)) {
            return "AVANZADO";
        } else if ("EXTENDED".equals(levelName)) {
            return "EXTENDIDO";
        }
        return levelName;
    }

    private void initView() {
        searchedPracticumFileList = new ArrayList<>();
        initRecyclerView();
        allPracticumFileList = new ArrayList<>();
        searchView = findViewById(R.id.searchView);
        emptyStateView = findViewById(R.id.empty_state_practicum);
        View rootView = findViewById(R.id.parent_layout);
        // Walks the whole layout so that touching anywhere outside a text field closes the soft
        // keyboard.
        setupSoftKeyboardHide(rootView);
        // A search can start from the keyboard's search action or from a tap on the search box's
        // right-hand drawable.
        searchView.setOnEditorActionListener(editorActionListener);

        searchView.setOnTouchListener(onSearchTouchListener);
    }

    /**
     * Recursive. Each non-EditText view gets hideKeyboardTouchListener, and each ViewGroup then
     * passes on to its children. EditTexts are skipped so touching the search box doesn't close
     * the keyboard it opens.
     */
    private void setupSoftKeyboardHide(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(hideKeyboardTouchListener);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupSoftKeyboardHide(innerView);
            }
        }
    }

    private View.OnTouchListener onSearchTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isTouchConsumed = false;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the right drawable. A release counts as a tap
                // on it when x falls within the drawable's width of the right edge; for example,
                // with a 600 px box and a 48 px icon, x must be at least 552. Returning true stops
                // the EditText from handling that touch itself.
                if (event.getX() >= (searchView.getWidth() - searchView.getCompoundDrawables()[2].getBounds().width())) {
                    searchPracticumList();
                    isTouchConsumed = true;
                }
            }
            return isTouchConsumed;
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean isActionDoneHandled = false;
            // Only the search action is handled. Returning false for other actions leaves them to
            // the EditText's default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchPracticumList();
                isActionDoneHandled = true;
            }
            return isActionDoneHandled;
        }
    };

    /**
     * Starts a new search from page one. It clears earlier results and switches scroll paging to
     * search mode, but unlike the next-page loaders it leaves the loading flag unchanged.
     */
    private void searchPracticumList() {
        searchedPracticumFileList.clear();
        searchMode = 1;
        hideSoftKeyboard(PracticumFilesActivity.this);
        showProgress(getString(R.string.loading_msg));
        ApiRequest apiRequest = new ApiRequest();
        HashMap<String, String> headers = new HashMap<>();
        String value = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token");
        // The Authorization header is added only when a user token is stored; otherwise the
        // request goes out without it.
        if (!value.isEmpty()) {
            headers.put("Authorization", "Bearer " + value);
        }
        // The trimmed query is scoped by activity type id and title, so the search runs within the
        // current folder path.
        apiRequest.setUrl(ApiEndpoints.ecellSearchUrl(searchView.getText().toString().trim(), String.valueOf(activityTypeId), title));
        apiRequest.setMethod(0);
        apiRequest.setResult(new PracticumNetworkModel());
        apiRequest.setHeaders(headers);
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleSearchPracticumListResponse(request);
                hideProgress();
            }
        });
        new NetworkManager().execute(apiRequest);
    }

    private void handleSearchPracticumListResponse(ApiRequest request) {
        PracticumNetworkModel response = (PracticumNetworkModel) request.getResult();
        // Success needs both no timeout and a success status in the parsed body. Anything else is
        // logged through logResponseError.
        if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
            lastPageReached = isLastPage(response);
            searchPageNumber = getNextPageNumber(response);

            // The first search page goes through showPracticumFiles, which shows the empty state
            // when nothing matched.
            showPracticumFiles(response.getData().getmFilesObject().getPracticumDataList());
        } else {
            logResponseError(request, response, "PracticumListApiRequest");
        }
    }

    /**
     * Used only for the first page of a search. The list was cleared just before the request, so
     * the page handed to the adapter holds the same items as searchedPracticumFileList.
     */
    private void showPracticumFiles(List<PracticumDataObject> practicumDataList) {
        if (practicumDataList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.VISIBLE);
            String emptyStateText = getString(R.string.no_files_found);
            // Sets an explicit "no files" text, whereas addList relies on whatever text the empty
            // view already holds.
            emptyStateView.setText(emptyStateText);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyStateView.setVisibility(View.GONE);
            searchedPracticumFileList.addAll(practicumDataList);
            practicumAdapter.setPracticumList(practicumDataList);
        }
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.fileRecycler);
        final LinearLayoutManagerWrapper layoutManager = new LinearLayoutManagerWrapper(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        practicumAdapter = new PracticumAdapter(this, this);
        recyclerView.setAdapter(practicumAdapter);
        practicumAdapter.setActionListener(this);
        // Infinite scroll: when the user reaches the bottom of a long enough list, the next page
        // is requested for the current mode.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();


                if (!loading && !lastPageReached) {
                    // All three must hold: the last loaded item is on screen, a first visible
                    // position exists (it is -1 when nothing is laid out), and at least 30 items
                    // are loaded. For example, 30 items with item 22 first and 8 visible gives 22
                    // + 8 = 30, which is at least 30, so a page loads.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0 && totalItemCount >= 30) {
                        if (searchMode == 1) {
                            loadNextPageSearched();
                        } else {
                            loadNextPage();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the search box again, so the next page uses whatever text the box holds when the user
     * scrolls.
     */
    private void loadNextPageSearched() {
        loading = true;
        showProgress(getString(R.string.loading_msg));
        ApiRequest apiRequest = new ApiRequest();
        HashMap<String, String> headers = new HashMap<>();
        String value = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token");
        if (!value.isEmpty()) {
            headers.put("Authorization", "Bearer " + value);
        }
        apiRequest.setUrl(ApiEndpoints.ecellSearchPagedUrl(searchPageNumber, searchView.getText().toString().trim(), String.valueOf(activityTypeId), title));
        apiRequest.setMethod(0);
        apiRequest.setResult(new PracticumNetworkModel());
        apiRequest.setHeaders(headers);
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleSearchedPracticumListResponse(request);
                hideProgress();
            }
        });
        new NetworkManager().execute(apiRequest);
    }

    private void handleSearchedPracticumListResponse(ApiRequest request) {

        // Cleared before the result is checked, so a failed page request doesn't block later
        // scroll-triggered attempts.
        loading = false;
        PracticumNetworkModel response = (PracticumNetworkModel) request.getResult();
        if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
            lastPageReached = isLastPage(response);
            searchPageNumber = getNextPageNumber(response);
            searchedPracticumFileList.addAll(response.getData().getmFilesObject().getPracticumDataList());
            emptyStateView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The whole accumulated list goes to the adapter, so every earlier search page stays
            // visible.
            practicumAdapter.setPracticumList(searchedPracticumFileList);
        } else {
            logResponseError(request, response, "PracticumListApiRequest");
        }
    }

    /**
     * Browse-mode counterpart of loadNextPageSearched. It requests listPageNumber of the folder's
     * files.
     */
    private void loadNextPage() {
        loading = true;
        showProgress(getString(R.string.loading_msg));
        ApiRequest apiRequest = new ApiRequest();
        HashMap<String, String> headers = new HashMap<>();
        String value = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token");
        if (!value.isEmpty()) {
            headers.put("Authorization", "Bearer " + value);
        }
        apiRequest.setUrl(ApiEndpoints.ecellDirectoryFilesByActivityUrl(listPageNumber, String.valueOf(activityTypeId), title));
        apiRequest.setMethod(0);
        apiRequest.setResult(new PracticumNetworkModel());
        apiRequest.setHeaders(headers);
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleNextPracticumPageResponse(request);
                hideProgress();
            }
        });
        new NetworkManager().execute(apiRequest);
    }

    private void handleNextPracticumPageResponse(ApiRequest request) {
        // Cleared before the result is checked, so a failure still lets the next scroll retry.
        loading = false;
        PracticumNetworkModel response = (PracticumNetworkModel) request.getResult();
        if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
            lastPageReached = isLastPage(response);
            listPageNumber = getNextPageNumber(response);
            addPracticumfileList(response.getData().getmFilesObject().getPracticumDataList());
        } else {
            logResponseError(request, response, getString(R.string.practicumApiListRequest));
        }
    }

    /**
     * Appends the page to allPracticumFileList and gives the adapter the full accumulated list,
     * but only when at least one item in the page has a type id equal to activityTypeId. It sets
     * the list once for each such item. Integer.parseInt throws if an item's type id is not
     * numeric.
     */
    private void addPracticumfileList(List<PracticumDataObject> practicumFileList) {
        allPracticumFileList.addAll(practicumFileList);
        for (int i = 0; i < practicumFileList.size(); i++) {
            if (Integer.parseInt(practicumFileList.get(i).getmEcellActivityTypeId()) == activityTypeId) {
                practicumAdapter.setPracticumList(allPracticumFileList);
            }
        }
    }

    /**
     * Loads the first browse page when the activity opens. Unlike loadNextPage, it doesn't set the
     * loading flag.
     */
    private void searchPracticumListByTypeId() {
        showProgress(getString(R.string.loading_msg));
        ApiRequest apiRequest = new ApiRequest();
        HashMap<String, String> headers = new HashMap<>();
        String value = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token");
        if (!value.isEmpty()) {
            headers.put("Authorization", "Bearer " + value);
        }
        apiRequest.setUrl(ApiEndpoints.ecellDirectoryFilesByTypeUrl(String.valueOf(activityTypeId), title));
        apiRequest.setMethod(0);
        apiRequest.setResult(new PracticumNetworkModel());
        apiRequest.setHeaders(headers);
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handlePracticumListResponse(request);
                hideProgress();
            }
        });
        new NetworkManager().execute(apiRequest);
    }

    private void handlePracticumListResponse(ApiRequest request) {
        PracticumNetworkModel response = (PracticumNetworkModel) request.getResult();
        if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
            lastPageReached = isLastPage(response);
            listPageNumber = getNextPageNumber(response);

            //Add list of practicum files to practicum file list
            addList(response.getData().getmFilesObject().getPracticumDataList());
        } else {
            logResponseError(request, response, getString(R.string.practicumApiListRequest));
        }
    }

    /**
     * Stays on the current page when it equals the total, and otherwise moves one page ahead. For
     * example, current 2 of 5 gives 3, and current 5 of 5 gives 5. Callers run isLastPage first on
     * the same response, and the stored value is only used while lastPageReached is false.
     */
    private int getNextPageNumber(PracticumNetworkModel practicumFileResponse) {
        if(practicumFileResponse.getData().getmFilesObject().getMetaModel().getmPagination().getCurrentPage()
                == practicumFileResponse.getData().getmFilesObject().getMetaModel().getmPagination().getTotalPage()) {
            return practicumFileResponse.getData().getmFilesObject().getMetaModel().getmPagination().getCurrentPage();
        } else {
            return practicumFileResponse.getData().getmFilesObject().getMetaModel().getmPagination().getCurrentPage() + 1;
        }
    }

    /**
     * Returns true only when the files object, its meta model and the pagination are all present
     * and the current page equals the total. If any level is missing it returns false, so paging
     * stays open.
     */
    private boolean isLastPage(PracticumNetworkModel practicumFileResponse) {
        return practicumFileResponse.getData().getmFilesObject() != null
                && practicumFileResponse.getData().getmFilesObject().getMetaModel() != null
                && practicumFileResponse.getData().getmFilesObject().getMetaModel().getmPagination() != null
                && practicumFileResponse.getData().getmFilesObject().getMetaModel().getmPagination().getCurrentPage()
                == practicumFileResponse.getData().getmFilesObject().getMetaModel().getmPagination().getTotalPage();
    }

    /**
     * Handles the first browse page. It always appends to allPracticumFileList, shows the empty
     * view when the page is empty, and otherwise gives the adapter this page once any item's type
     * id matches activityTypeId.
     */
    private void addList(List<PracticumDataObject> practicumFileList) {
        allPracticumFileList.addAll(practicumFileList);
        if (practicumFileList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; i < practicumFileList.size(); i++) {
                if (Integer.parseInt(practicumFileList.get(i).getmEcellActivityTypeId()) == activityTypeId) {
                    practicumAdapter.setPracticumList(practicumFileList);
                }
            }
        }
    }

    private View.OnTouchListener hideKeyboardTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideSoftKeyboard(PracticumFilesActivity.this);
            // Returns false so the touched view still gets the event after the keyboard is hidden.
            return false;
        }
    };

    // Method to hide keyboard
    public void hideSoftKeyboard(PracticumFilesActivity activity) {
        // getCurrentFocus is null when nothing has focus, and then there is no window token to
        // hide the keyboard from.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onFileView(PracticumDataObject fileDataObject, String fileMimeType, String fileName) {
        this.fileName = fileName;
        int index = fileName.lastIndexOf(".");
        String fileExtension = fileName.substring(index);
        if ("application/pdf".equals(fileDataObject.getMime())) {
            this.fileDataObject = fileDataObject;
            requestUrlOfPdfToView("view",fileMimeType);
        } else if (videoFormatsList.contains(fileExtension)) {
            this.fileDataObject = fileDataObject;
            requestUrlOfPdfToView("view", fileExtension);
        }
    }

    /**
     * fileDataObject must be set before this call, and its id must parse as an int. requestName
     * ("view" or "download") goes into the URL and later chooses what the response does.
     */
    private void requestUrlOfPdfToView(String requestName, String fileType) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest apiRequest = new ApiRequest();
        HashMap<String, String> headers = new HashMap<>();
        String value = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token");
        if (!value.isEmpty()) {
            headers.put("Authorization", "Bearer " + value);
        }
        // Reads ecell's id, so the activity must have been started with the Ecell extra.
        apiRequest.setUrl(ApiEndpoints.activityFileUrl(Integer.parseInt(fileDataObject.getId()), requestName, ecell.getId()));
        apiRequest.setMethod(0);
        apiRequest.setHeaders(headers);
        apiRequest.setResult(new DownloadSingleFileModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // Here the dialog is hidden before the result is used, the reverse of the order in
                // the list callbacks.
                hideProgress();
                handlePracticumPdfUrlResponse(request, requestName, fileType);
            }
        });
        new NetworkManager().execute(apiRequest);
    }

    /**
     * A "download" request stores the URL and starts DownloadService. Any other request opens a
     * viewer chosen by fileName's extension. The fileType argument is not read here.
     */
    private void handlePracticumPdfUrlResponse(ApiRequest request, String requestName, String fileType) {
        DownloadSingleFileModel response = (DownloadSingleFileModel) request.getResult();
        if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
            if ("download".equals(requestName)) {
                this.downloadUrl = response.getmUrl();
                startDownload(fileDataObject);
            } else {
                if (isVideoFile(fileName) && "download".equals(requestName)) {
                    this.downloadUrl = response.getmUrl();
                    startDownload(fileDataObject);
                } else if (isVideoFile(fileName)) {
                    videoUrl = response.getmUrl();
                    String videoFileName = fileDataObject.getmOriginalFileName();
                    Intent intent = new Intent(PracticumFilesActivity.this, ExoPlayerActivity.class);
                    intent.putExtra(getString(R.string.video_url), videoUrl);
                    intent.putExtra(getString(R.string.videoFileName), videoFileName);
                    startActivity(intent);
                } else {
                    // Any other non-download request is treated as a PDF and opened in
                    // PdfViewActivity.
                    String pdfUrl = response.getmUrl();
                    String pdfFileName = fileDataObject.getmOriginalFileName();
                    Intent intent = new Intent(PracticumFilesActivity.this, PdfViewActivity.class);
                    intent.putExtra(getString(R.string.practicumViewPdfUrl), pdfUrl);
                    intent.putExtra(getString(R.string.pdfFileViewName), pdfFileName);
                    startActivity(intent);
                }
            }
        } else {    //handle error
            logResponseError(request, response, getString(R.string.PracticumPdfFile));
        }
    }

    /**
     * Logs a failed response under the tag, with the server's message when the body carried one,
     * and hands a parsed failure on to AppUtils.handleResponseError.
     */
    private void logResponseError(ApiRequest request, NetworkModel response, String tag) {
        // Starts from the request's own error message and switches to the server's message when
        // the parsed body carries an error object. AppUtils.handleResponseError is called only
        // when there is a parsed body.
        String errorMsg = getString(R.string.error_txt) + request.getErrorMessage();
        if (response != null) {
            if (response.getmErrorObj() != null) {
                errorMsg = getString(R.string.error_txt) + response.getmErrorObj().getmErrorMsg();
            }
            AppUtils.handleResponseError(request, PracticumFilesActivity.this);
        }
        // The Timber tag applies only to the next log call, which is the debug line that follows.
        timber.log.Timber.tag(tag);
        timber.log.Timber.d(errorMsg);
    }

    //Initialize video formats list
    private void initVideoFormatsList() {
        // The list is static, so this guard stops a second instance from adding duplicate entries.
        if (!videoFormatsList.isEmpty()) {
            return;
        }
        videoFormatsList.add(".flv");
        videoFormatsList.add(".mp4");
        videoFormatsList.add(".3gp");
        videoFormatsList.add(".wmv");
        videoFormatsList.add(".avi");
        videoFormatsList.add(".ogg");
        videoFormatsList.add(".qt");
        videoFormatsList.add(".ogx");
        videoFormatsList.add(".oga");
        videoFormatsList.add(".ogv");
        videoFormatsList.add(".webm");
    }

    /**
     * Takes the extension from the last dot, including the dot. The check is case-sensitive, so
     * "lab.mp4" matches while "lab.MP4" yields ".MP4" and does not.
     */
    private boolean isVideoFile(String fileName) {
        int index = fileName.lastIndexOf(".");
        String fileExtension = fileName.substring(index);
        return videoFormatsList.contains(fileExtension);
    }

    //On file download
    @Override
    public void onFileDownload(PracticumDataObject fileDataObject, String fileMimeType, String fileName) {
        // Stores the file before the permission check so that onRequestPermissionsResult can
        // request the same file after the user grants access.
        this.fileName = fileName;
        this.fileDataObject = fileDataObject;
        if (hasStoragePermission()) {
            requestUrlOfPdfToView("download", fileMimeType);
        } else {
            requestStoragePermission();
        }
    }

    //Start new download service
    private void startDownload(PracticumDataObject fileDataObject) {
        // DownloadService receives the URL stored from the last "download" response and the file's
        // original name.
        Intent intent = new Intent(PracticumFilesActivity.this, DownloadService.class);
        intent.putExtra(getString(R.string.practicum_url), downloadUrl);
        intent.putExtra(getString(R.string.fileName), fileDataObject.getmOriginalFileName());
        startService(intent);
    }

    //Check for write permission
    private boolean hasStoragePermission() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (permission == PackageManager.PERMISSION_GRANTED);
    }

    //Request storage permission, if not granted
    private void requestStoragePermission() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 1 is the one onRequestPermissionsResult matches to retry the download.
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // On a grant, the download URL is requested again for the file stored in
                // onFileDownload. A denial or an empty result does nothing for this code.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Request the download url once permission is granted
                    requestUrlOfPdfToView("download", "view");
                }
                break;
            default:
                // Any request code other than 1 shows the permission toast.
                Toast.makeText(PracticumFilesActivity.this, getString(R.string.permission_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reuses one dialog per activity and only updates its message. Overlapping requests therefore
     * share the dialog, and the first response to arrive dismisses it.
     */
    public void showProgress(String message) {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideProgress() {
        if(progressDialog!= null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate. The dialog is dismissed and dropped so it doesn't
        // outlive the activity's window.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        hideProgress();
        progressDialog = null;
        super.onDestroy();
    }

    @Override
    public void onFolderClick(String folderName, String currentTitle) {
        Intent intent = new Intent(this, PracticumFilesActivity.class);
        intent.putExtra("activityTypeId", activityTypeId);
        intent.putExtra("title", currentTitle + "/" + folderName);
        intent.putExtra(EcellDataModel.Ecell.class.getName(), ecell);
        startActivity(intent);
    }
}
