/*
 * Lists the folders and files of one ecell path fetched from the server, and hands a chosen file
 * or the whole folder to the system DownloadManager. onCreate reads the intent extras and builds
 * the views, and building the views starts the listing request; its response fills the directory
 * and file lists, which become FilesDirectoryModel rows for FilesAdapter. Adapter callbacks either
 * open a new instance of this activity for a subfolder, carrying counter forward, or fetch a file
 * URL from the server and enqueue it. Every download first checks storage permission, and the
 * permission request code decides which download resumes. downloadId is shared with the broadcast
 * receiver, which shows a toast two seconds after that download completes.
 */
package org.belrenex.learnwise.android.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.adapters2.FilesAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.customviews.CustomTextView;
import org.belrenex.learnwise.android.models.DownloadSingleFileModel;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.models.FilesDirectoryModel;
import org.belrenex.learnwise.android.models.ecellactivitydownload.EcellDownloadModel;
import org.belrenex.learnwise.android.utility.LinearLayoutManagerWrapper;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class EcellDownloadFeatureActivity extends AppCompatActivity implements FilesAdapter.FileActionListener {
    private String activityId;
    private String languageCode;
    private TextView emptyStateText;
    private EcellDataModel.Ecell ecell;
    private String resourcePath;
    /**
     * Path of the file picked in onFileSelected, kept while the storage permission dialog is open.
     */
    private String pendingResourcePath;
    private String userType;
    private String downloadUrl;
    private FilesAdapter adapter;
    /**
     * Folder depth. It stays at -1 when the intent has no counter extra, and any value of zero or
     * below is treated as the top-level folder.
     */
    private int counter = 0;
    private CustomTextView downloadAllText;
    private Toolbar toolbar;
    private RelativeLayout downloadLayout;
    private DownloadManager downloadManager;
    /**
     * Id of the most recently enqueued download. Each enqueue overwrites it, so the receiver
     * reacts only to the latest download.
     */
    private long downloadId;
    List<String> directoryNames;
    List<String> fileResources;
    List<String> fileNames;
    List<String> directoryPaths;
    private List<FilesDirectoryModel> items;
    private ImageView downloadAllButton;
    private RecyclerView folderRecycler;
    private List<String> directories;
    private List<String> files;
    private String[] fileParts;
    private String[] directoryParts;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecell_download_feature);
        readIntentExtras();
        initViews();
        // DOWNLOAD_COMPLETE is broadcast for every DownloadManager download, so the receiver
        // compares ids before reacting. This registration must stay paired with the unregister in
        // onDestroy.
        IntentFilter filter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        registerReceiver(downloadReceiver, filter);
    }
    private void readIntentExtras() {
        if (getIntent()!=null){
            resourcePath=getIntent().getStringExtra(getString(R.string.resource_path));
            activityId=getIntent().getStringExtra(getString(R.string.activity_id));
            userType=getIntent().getStringExtra(getString(R.string.user_type));
            ecell=getIntent().getParcelableExtra(getString(R.string.ecell_Info));
            // -1 is the default when the extra is absent, so a launch without it counts as top
            // level in loadDownloadData.
            counter=getIntent().getIntExtra(getString(R.string.counter),-1);
        }
    }
    private BroadcastReceiver downloadReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // A missing extra yields -1, which cannot equal an id from enqueue, so such broadcasts
            // are ignored.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id == downloadId) {
                // The toast waits 2000 ms after the completion broadcast. It uses the receiver's
                // context, so it can still show after the activity has finished.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, getString(R.string.download_completed), Toast.LENGTH_SHORT).show();
                    }
                }, 2000);
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering balances onCreate. Dismissing the dialog prevents a window from staying
        // attached to the destroyed activity.
        unregisterReceiver(downloadReceiver);
        dismissProgress();
    }
    /**
     * Maps the device's Indonesian language code to the bahasa code sent to the server, and caches
     * the result in the languageCode field.
     */
    private String getLanguageCode() {
        languageCode = Locale.getDefault().getLanguage();
        if(languageCode.equals(getString(R.string.indonesian_language_code))){
            languageCode=getString(R.string.bahasa_lang_code);
        }
        return languageCode;
    }
    private void loadDownloadData() {
        if (AppUtils2.isNetworkAvailable(EcellDownloadFeatureActivity.this)) {
            showProgress(getString(R.string.loading_msg));
            ApiRequest apiRequest = new ApiRequest();
            HashMap<String, String> headers = new HashMap<>();
            String userToken = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token");
            // The Authorization header is added only for a non-empty token, built as "Bearer", the
            // space resource, and the token.
            if (!userToken.isEmpty()) {
                headers.put("Authorization", "Bearer" + getString(R.string.space) + userToken);
            }
            // The top-level folder also offers "download all"; sub folders do not
            if(counter<=0) {
                // The path is URL-encoded so it fits in one URL value. The top-level endpoint also
                // carries the language and user type, while the folder endpoint carries only the
                // activity id and path.
                apiRequest.setUrl(ApiEndpoints.getEcellDownloadUrl(activityId, URLEncoder.encode(resourcePath), getLanguageCode(), userType));
                downloadLayout.setVisibility(View.VISIBLE);
            }else {
                downloadLayout.setVisibility(View.GONE);
                apiRequest.setUrl(ApiEndpoints.getEcellFolderDownloadUrl(activityId, URLEncoder.encode(resourcePath)));
            }
            apiRequest.setMethod(0);
            apiRequest.setResult(new EcellDownloadModel());
            apiRequest.setHeaders(headers);
            apiRequest.setCallback(new NetworkManager.ResponseCallback() {
                @Override
                public void onResponse(ApiRequest apiRequest) {
                    // The dialog is dismissed before the result is examined, so it closes on both
                    // success and failure.
                    dismissProgress();
                    handleDownloadResponse(apiRequest);
                }
            });
            NetworkManager requestManager = new NetworkManager();
            requestManager.execute(apiRequest);
        } else {
            Toast.makeText(EcellDownloadFeatureActivity.this, getString(R.string.no_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleDownloadResponse(ApiRequest apiRequest) {
        EcellDownloadModel downloadModel = (EcellDownloadModel) apiRequest.getResult();
        // Success needs both a zero timeout and a success status. A successful response whose data
        // is null leaves the list unpopulated, with no empty-state text.
        if (apiRequest.getTimeout() == 0 && downloadModel.getmStatus().ismIsSuccess()) {
            if (downloadModel.getDownloadData() != null) {
                populateLists(downloadModel);
            }
        } else {
            // Starts from the request's own error message and switches to the server's error
            // message when the response carries an error object; the text is then logged as a
            // warning.
            String error = getString(R.string.error_txt) + apiRequest.getErrorMessage();
            if (downloadModel != null) {
                error = (downloadModel.getmErrorObj() != null) ? (getString(R.string.error_txt) + downloadModel.getmErrorObj().getmErrorMsg()) : error;
                AppUtils.handleResponseError(apiRequest, EcellDownloadFeatureActivity.this);
            }
            ErrorLogger.tag(getString(R.string.practicumApiListRequest));
            ErrorLogger.warn(error);
        }
    }

    private void populateLists(EcellDownloadModel downloadModel) {
        // Results are appended to the lists created in initLists rather than replacing them.
        if (!downloadModel.getDownloadData().getDirectories().isEmpty()) {
            directories.addAll(downloadModel.getDownloadData().getDirectories());
        }
        if (!downloadModel.getDownloadData().getFiles().isEmpty()) {
            files.addAll(downloadModel.getDownloadData().getFiles());
        }
        // With neither folders nor files, the list and both download-all controls are hidden and
        // the empty-state text is shown instead.
        if(downloadModel.getDownloadData().getDirectories().isEmpty() && downloadModel.getDownloadData().getFiles().isEmpty()){
            emptyStateText.setVisibility(View.VISIBLE);
            folderRecycler.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            downloadAllText.setVisibility(View.GONE);
            downloadAllButton.setVisibility(View.GONE);
        }else{
            folderRecycler.setVisibility(View.VISIBLE);
            downloadAllText.setVisibility(View.VISIBLE);
            downloadAllButton.setVisibility(View.VISIBLE);
            emptyStateText.setVisibility(View.GONE);
        }
        fileParts = new String[files.size()];
        directoryParts = new String[directories.size()];
        directoryNames = new ArrayList<>();
        fileResources = new ArrayList<>();
        fileNames = new ArrayList<>();
        directoryPaths = new ArrayList<>();
        items = new ArrayList<>();
        fileResources.addAll(files);
        directoryPaths.addAll(directories);
        // Directories are added before files, so folders appear above files in the adapter. Each
        // display name is the last segment after splitting on the R.string.backslash separator: a
        // path of Docs, separator, Week1 shows as Week1. The full path is kept as the resource
        // path for later requests.
        for (int i = 0; i < directoryPaths.size(); i++) {
            directoryParts = directoryPaths.get(i).split(getString(R.string.backslash));
            FilesDirectoryModel directoryItem = new FilesDirectoryModel();
            directoryItem.setFileName(directoryParts[directoryParts.length - 1]);
            directoryItem.setMime(getString(R.string.directory_text));
            directoryItem.setResourcePath(directories.get(i));
            items.add(directoryItem);
        }
        // Files follow the directory rule: the last path segment is the display name and the full
        // path is kept. They are marked with the file_text mime so the adapter can tell them from
        // folders.
        for (int i = 0; i < fileResources.size(); i++) {
            fileParts = fileResources.get(i).split(getString(R.string.backslash));
            FilesDirectoryModel networkItem = new FilesDirectoryModel();
            networkItem.setMime(getString(R.string.file_text));
            networkItem.setFileName(fileParts[fileParts.length - 1]);
            networkItem.setResourcePath(files.get(i));
            items.add(networkItem);
        }
        setupRecycler();
    }
    /**
     * Saves into the public Downloads directory under the URL's last path segment, which excludes
     * any query. For example, .../files/notes.pdf?sig=x is saved as notes.pdf. Setting downloadId
     * lets the receiver recognise the completion.
     */
    private long enqueueDownload(Uri downloadUri) {
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDescription(downloadUri.getLastPathSegment());
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadUri.getLastPathSegment());
        downloadId = downloadManager.enqueue(request);
        return downloadId;
    }
    /**
     * Order matters here. Views are looked up before loadDownloadData toggles downloadLayout, and
     * initLists runs first because populateLists appends to those lists.
     */
    private void initViews() {
        downloadAllText=findViewById(R.id.download_all);
        downloadAllButton=findViewById(R.id.ib_download_all);
        folderRecycler=findViewById(R.id.folderRecycler);
        downloadLayout=findViewById(R.id.download_layout);
        emptyStateText=findViewById(R.id.empty_state_download);
        setupToolbar();
        initLists();
        loadDownloadData();
        downloadAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any exception from starting the download is logged and shown as a toast instead
                // of crashing the click handler.
                try {
                    startDownload(pendingResourcePath);
                }catch (Exception ex){
                    Log.e("EcellDownloadFeature", ex.getMessage());
                    Toast.makeText(EcellDownloadFeatureActivity.this, getString(R.string.error_txt) + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * The title is set on the toolbar before setSupportActionBar, after which getSupportActionBar
     * returns it. The back arrow finishes this instance, returning to the parent folder's screen.
     */
    private void setupToolbar() {
        toolbar=findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setToolbarTitle();
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * English titles and unmatched cases use the raw userType. For Spanish, the two recognised
     * user types are replaced by their localized labels, followed by the space and the
     * ecell_resources text.
     */
    private void setToolbarTitle() {
        if(getLanguageCode().equals(getString(R.string.english_language_code))){
            toolbar.setTitle(userType+getString(R.string.space)+getString(R.string.ecell_resources));
        }else if(getLanguageCode().equals(getString(R.string.spanish_language_code))&& userType.equals(getString(R.string.eleader_text))){
            toolbar.setTitle(getString(R.string.eleader)+getString(R.string.space)+getString(R.string.ecell_resources));
        }else if(getLanguageCode().equals(getString(R.string.spanish_language_code))&& userType.equals(getString(R.string.emember_text))){
            toolbar.setTitle(getString(R.string.emember)+getString(R.string.space)+getString(R.string.ecell_resources));
        }else {
            toolbar.setTitle(userType+getString(R.string.space)+getString(R.string.ecell_resources));
        }
    }

    /**
     * DownloadManager fetches the URL itself without the app's request headers, so the bearer
     * token is attached to the request directly. The file goes to public Downloads as userType
     * plus the zip_format suffix, and downloadId is updated for the receiver.
     */
    private void downloadAll() {
        if (AppUtils2.isNetworkAvailable(EcellDownloadFeatureActivity.this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Uri uri = Uri.parse(buildDownloadUrl());
                downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.addRequestHeader("Authorization", "Bearer" + getString(R.string.space) + AppUtils.getUserToken(EcellDownloadFeatureActivity.this));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                Toast.makeText(EcellDownloadFeatureActivity.this, getString(R.string.download_continue), Toast.LENGTH_LONG).show();
                request.setTitle(userType);
                request.setDescription(userType);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, userType + getString(R.string.zip_format));
                downloadId = downloadManager.enqueue(request);
            } else {
                Uri uri = Uri.parse(buildDownloadUrl());
                downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.addRequestHeader("Authorization", "Bearer" + getString(R.string.space) + AppUtils.getUserToken(EcellDownloadFeatureActivity.this));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                Toast.makeText(EcellDownloadFeatureActivity.this, getString(R.string.download_continue), Toast.LENGTH_LONG).show();
                request.setTitle(userType);
                request.setDescription(userType);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, userType + getString(R.string.zip_format));
                downloadId = downloadManager.enqueue(request);
            }
        } else {
            Toast.makeText(EcellDownloadFeatureActivity.this, getString(R.string.no_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Uses this instance's resourcePath, language and userType, so the archive covers the folder
     * this screen was opened on.
     */
    private String buildDownloadUrl() {
        return ApiEndpoints.getDownloadAllUrl(this.resourcePath, getLanguageCode(), this.userType);
    }
    /**
     * Must run before loadDownloadData, whose response handler calls addAll on these lists.
     */
    private void initLists() {
        directories=new ArrayList<>();
        files=new ArrayList<>();
    }
    /**
     * Builds a new adapter over items each time. The ecell is passed through so the adapter can
     * hand it back in onFileSelected.
     */
    private void setupRecycler() {
        LinearLayoutManagerWrapper layoutManager = new LinearLayoutManagerWrapper(this);
        folderRecycler.setLayoutManager(layoutManager);
        folderRecycler.setHasFixedSize(true);
        adapter = new FilesAdapter(EcellDownloadFeatureActivity.this, items, EcellDownloadFeatureActivity.this,ecell);
        folderRecycler.setAdapter(adapter);
    }

    /**
     * Adapter callback for a file row. It downloads at once when permission is held; otherwise the
     * request uses code 1, which onRequestPermissionsResult maps back to downloadFile.
     */
    @Override
    public void onFileSelected(EcellDataModel.Ecell ecell, String filePath) {
        if (hasStoragePermission()) {
            downloadFile(ecell, filePath);
        } else {
            // Kept so the permission callback can resume the same file.
            pendingResourcePath=filePath;
            requestFolderPermission();
        }
    }
    /**
     * Download-all entry point. The permission request uses code 2, so a grant resumes
     * downloadAll.
     */
    public void startDownload(String filePath) {
        if (hasStoragePermission()) {
            downloadAll();
        } else {
            requestDownloadPermission();
        }
    }
    /**
     * Increments this instance's counter and passes it on, so the child screen gets a positive
     * depth and loads the folder endpoint without download-all. Opening more folders from the same
     * screen keeps increasing it, and every positive value behaves the same.
     */
    @Override
    public void onDirectorySelected(String folderPath) {
        counter++;
        Intent intent =new Intent(EcellDownloadFeatureActivity.this,EcellDownloadFeatureActivity.class);
        intent.putExtra(getString(R.string.resource_path),folderPath);
        intent.putExtra(getString(R.string.activity_id),activityId);
        intent.putExtra(getString(R.string.user_type),userType);
        intent.putExtra(getString(R.string.ecell_Info),ecell);
        intent.putExtra(getString(R.string.counter),counter);
        startActivity(intent);
    }

    // Request code 1: single file download, request code 2: download all
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On a grant, the single-file case resumes with the ecell field from the intent and the
        // saved pendingResourcePath. A denial or an empty result array, as when the dialog is
        // interrupted, only shows the permission toast.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadFile(ecell, pendingResourcePath);
            }else {
                Toast.makeText(this, getString(R.string.permission_text), Toast.LENGTH_SHORT).show();
            }
        } else if(requestCode == 2){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadAll();
            }else {
                Toast.makeText(this, getString(R.string.permission_text), Toast.LENGTH_SHORT).show();
            }
        }

    }
    /**
     * First step of a single-file download. It asks the server for a file URL using the
     * download_text resource, the ecell id and the encoded path, and handleSingleFileResponse then
     * enqueues the returned URL.
     */
    private void downloadFile( EcellDataModel.Ecell ecell, String filePath) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest apiRequest = new ApiRequest();
        HashMap<String, String> headers = new HashMap<>();
        String userToken = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token");
        if (!userToken.isEmpty()) {
            headers.put("Authorization", "Bearer" + getString(R.string.space) + userToken);
        }
        apiRequest.setUrl(ApiEndpoints.getSingleFileDownloadUrl(getString(R.string.download_text), ecell.getId(), URLEncoder.encode(filePath)));
        apiRequest.setMethod(0);
        apiRequest.setHeaders(headers);
        apiRequest.setResult(new DownloadSingleFileModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                dismissProgress();
                handleSingleFileResponse(apiRequest);
            }
        });
        NetworkManager requestManager = new NetworkManager();
        requestManager.execute(apiRequest);

    }
    private void handleSingleFileResponse(ApiRequest apiRequest) {
        DownloadSingleFileModel downloadModel = (DownloadSingleFileModel) apiRequest.getResult();
        if(apiRequest.getTimeout()==0&&downloadModel.getmStatus().ismIsSuccess()){
            // A returned URL equal to the R.string.empty_text string enqueues nothing and shows no
            // toast, even though the status was successful.
            if(!getString(R.string.empty_text).equals(downloadModel.getmUrl())){
                downloadUrl=downloadModel.getmUrl();
                // The URL is kept in downloadUrl, and enqueueDownload stores the new id in
                // downloadId.
                enqueueDownload(Uri.parse(downloadUrl));
                Toast.makeText(EcellDownloadFeatureActivity.this, getString(R.string.download_continue), Toast.LENGTH_SHORT).show();
            }
        }else {
            // The error path matches handleDownloadResponse: the server's error message is
            // preferred when present, and the error is logged under the same tag.
            String error = getString(R.string.error_txt) + apiRequest.getErrorMessage();
            if (downloadModel != null) {
                error = (downloadModel.getmErrorObj() != null) ? (getString(R.string.error_txt) + downloadModel.getmErrorObj().getmErrorMsg()) : error;
                AppUtils.handleResponseError(apiRequest, EcellDownloadFeatureActivity.this);
            }
            ErrorLogger.tag(getString(R.string.practicumApiListRequest));
            ErrorLogger.warn(error);
        }
    }
    /**
     * One dialog is reused, so repeated loads update its message instead of stacking new dialogs.
     */
    private void showProgress(String text) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    /**
     * Code 1 routes the result back to the single-file branch of onRequestPermissionsResult.
     */
    private void requestFolderPermission() {
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
    }
    /**
     * Code 2 routes the result back to the download-all branch.
     */
    private void requestDownloadPermission() {
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
    }
    /**
     * Only WRITE_EXTERNAL_STORAGE is checked; both download paths call this before writing to
     * public Downloads.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }
}
