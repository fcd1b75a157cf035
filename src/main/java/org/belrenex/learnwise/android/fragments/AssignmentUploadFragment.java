/*
 * Shows a dialog where a student picks a file, checks its size and extension, uploads it as a
 * multipart request with a progress bar, and removes an earlier submission after confirmation.
 * onCreateDialog reads the activity from the arguments, binds the views and, for the signed-in
 * user among the participants, fetches any existing submission, which turns the upload button into
 * a remove action. Picking goes through the system chooser: onActivityResult stores the Uri,
 * resolveFilePath turns it into a local path (copying download content into the cache when no path
 * can be queried), and uploadFile sends it. The host learns of results through UploadListener,
 * with 1 for an upload and 0 for a removal. The network callbacks share the view fields,
 * fileAttached, uploadedFileId and originalFileName with the click handling.
 */
package org.belrenex.learnwise.android.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Objects;

import okhttp3.MultipartBody;

import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.client.ActivityUploadResponseModel;
import org.belrenex.learnwise.android.client.ApiClient;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.customviews.CustomButton;
import org.belrenex.learnwise.android.customviews.CustomTextView;
import org.belrenex.learnwise.android.ecell.ConfirmationDialog;
import org.belrenex.learnwise.android.models.AssignmentDeleteModel;
import org.belrenex.learnwise.android.models.EcellActivityListModel;
import org.belrenex.learnwise.android.models.GetAssignmentResponseModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.ProgressRequestBody;
import org.belrenex_foundation.learnwise.android.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the click listener for both buttons, and ProgressListener so that ProgressRequestBody
 * can push upload progress into onProgress.
 */
public class AssignmentUploadFragment extends DialogFragment implements View.OnClickListener,
        ProgressRequestBody.ProgressListener {
    /**
     * Request code for the permission request; onPermissionResult and onActivityResult compare
     * against the literal 1, and openFilePicker starts the chooser with 1, so all of these must
     * stay equal.
     */
    final int uploadRequestCode = 1;
    /**
     * Matched exactly against the text from the last dot of the resolved file name, dot and case
     * included: "notes.docx" gives ".docx" and passes, while "notes.DOCX" gives ".DOCX" and is
     * rejected.
     */
    private String[] allowedExtensions = new String[]{".pdf", ".ppt", ".pptx", ".xls", ".xlsx", ".doc",
            ".docx", ".mp4", ".webm", ".zip"};
    /**
     * Set only from the chooser result in onActivityResult; uploadFile resolves it to a path again
     * and shows the please-select toast while it is null.
     */
    private Uri fileUri;
    /**
     * Overwritten for each participant in bindViews, so after the loop it holds the last student's
     * id.
     */
    private String studentId;
    private UploadListener listener;
    private EcellActivityListModel.Activity activity;
    private CustomTextView fileNameView;
    private CustomButton uploadButton, submitButton;
    private Dialog dialog;
    private CustomTextView fileSizeView;
    /**
     * Server id of the existing submission, filled by loadExistingAssignment; deleteAssignment
     * builds its URL from it, so it stays empty until a submission has been loaded.
     */
    private String uploadedFileId = "";
    /**
     * Null until the server reports a submission; updateFileNameDisplay detects that null through
     * its formatted text.
     */
    private String originalFileName;
    /**
     * Decides what the upload button does: true makes it ask for removal, false opens the file
     * chooser.
     */
    private boolean fileAttached = false;
    /**
     * Created anew for each upload and nulled in onDestroyView, which is why onProgress and
     * showMessage check it before use.
     */
    private ProgressDialog progressDialog;

    /**
     * A public no-argument constructor lets the framework re-create the fragment; data arrives
     * through the arguments bundle instead.
     */
    public AssignmentUploadFragment() {
    }

    /**
     * Each of the five authority checks below compares the Uri's authority with one fixed provider
     * authority; resolveFilePath uses them to choose how a path is recovered.
     */
    public static boolean isCallLogUri(Uri uri) {
        return "call_log".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsUri(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocumentUri(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * Queries only the _data column and returns the first row's value; a null cursor, no rows or
     * any exception all give null, and the cursor is closed in finally on every path. selection
     * and selectionArgs narrow the query, as in the media branch, where they pick a single _id.
     */
    public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            } else {
                Log.d("AssignmentUpload", "File directory");
                return null;
            }
        } catch (Exception e) {
            Log.d("AssignmentUpload", String.valueOf(e));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Order matters here: the no-title feature must be requested before setContentView, the
        // argument must be loaded before bindViews reads activity, and updateFileNameDisplay needs
        // fileNameView to be bound.
        dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_activity_upload);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        showDialogIfConnected();
        loadActivityArgument();
        bindViews(dialog);
        updateFileNameDisplay();
        return dialog;
    }

    /**
     * Displays the Dialog if there is an active network connection.
     * Otherwise, dismisses the Dialog.
     */
    private void showDialogIfConnected() {
        // Offline, the dialog is cancelled at once, but onCreateDialog still finishes binding and
        // returns it.
        if (AppUtils2.isNetworkAvailable(getActivity())) {
            dialog.show();
        } else {
            dialog.cancel();
        }
    }

    /**
     * Extracts the Activity argument from the Fragment's arguments.
     */
    private void loadActivityArgument() {
        // activity stays null when there are no arguments or no matching key. That skips the
        // existing-file lookup in bindViews and makes a later online submit fail at
        // activity.getId(), which onClick's NullPointerException handling turns into a toast.
        if (getArguments() != null && getArguments().containsKey(getString(R.string.ecell_activity_details_data))) {
            activity = getArguments().getParcelable(getString(R.string.ecell_activity_details_data));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps fileUri, activity, uploadedFileId and the other plain fields
        // across configuration changes, while onDestroyView drops the view references.
        setRetainInstance(true);
    }

    private void bindViews(Dialog view) {
        submitButton = view.findViewById(R.id.submit_button);
        // Clearing the transformation method shows the label as written, removing any
        // transformation such as all caps.
        submitButton.setTransformationMethod(null);
        uploadButton = view.findViewById(R.id.upload_file);
        uploadButton.setTransformationMethod(null);
        fileNameView = view.findViewById(R.id.file_name);
        fileSizeView = view.findViewById(R.id.file_size);
        bindClickListeners();

        // Runs only when an activity argument was supplied; each student entry whose id equals the
        // signed-in user's id triggers loadExistingAssignment, so a duplicated entry fetches
        // twice.
        if (activity != null) {
            for (int i = 0; i < activity.getParticipantsListModel().getmStudentList().size(); i++) {
                studentId = activity.getParticipantsListModel().getmStudentList().get(i).getmId();
                if (AppUtils.getUserId().equals(activity.getParticipantsListModel().
                        getmStudentList().get(i).getmId())) {
                    loadExistingAssignment(activity, studentId);
                }
            }
        }
    }

    private void bindClickListeners() {
        uploadButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The upload button switches between removal and choosing according to fileAttached. For
        // submit, a NullPointerException from uploadFile, for example from a path that cannot be
        // resolved or a missing activity argument, becomes the upload error toast, and showMessage
        // also closes the progress dialog.
        int id = v.getId();
        if (id == R.id.upload_file) {
            if (fileAttached) {
                confirmRemoval();
            } else {
                chooseFile();
            }
        } else if (id == R.id.submit_button) {
            try {
                uploadFile();
            } catch (NullPointerException e) {
                showMessage(getString(R.string.upload_error_message));
            }
        }
    }

    private void confirmRemoval() {
        // The message is the removal text, a space, the stored original file name and a question
        // mark. The right button deletes and then dismisses; the left button only dismisses.
        final ConfirmationDialog confirmDialog = ConfirmationDialog.newInstance(
                getString(R.string.removal_confirmation_message) + getString(R.string.space)
                        + originalFileName + "?",
                getString(R.string.empty_text),
                getString(R.string.yes_btn_text),
                getString(R.string.no_btn_text));
        confirmDialog.show(getActivity().getSupportFragmentManager(), "deleteConfirmTag");
        confirmDialog.setListener(new ConfirmationDialog.ConfirmationListener() {
            @Override
            public void onLeftClick() {
                confirmDialog.dismiss();
            }

            @Override
            public void onRightClick() {
                deleteAssignment();
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Deletes the file whose id was loaded into uploadedFileId. On success it returns the dialog
     * to its choose-file state and reports 0 through the listener.
     */
    private void deleteAssignment() {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.deleteActivityAssignmentFileUrl(uploadedFileId));
        apiRequest.setMethod(1);
        apiRequest.setResult(new AssignmentDeleteModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                AppUtils2.log(apiRequest.getErrorMessage());

                // The reply can arrive after the fragment has been detached; returning keeps the
                // callback away from the views and getActivity().
                if (!isAdded()) {
                    return;
                }

                AssignmentDeleteModel result = (AssignmentDeleteModel) apiRequest.getResult();
                // Success needs both a zero timeout value and the response's status flag.
                // Otherwise the toast prefers the message in the server's error object and falls
                // back to the request's own error message.
                if (apiRequest.getTimeout() == 0 && result.getmStatus().ismIsSuccess()) {
                    submitButton.setEnabled(true);
                    uploadButton.setText(R.string.choose_file);
                    fileSizeView.setVisibility(View.VISIBLE);
                    fileNameView.setText(R.string.empty_text);
                    fileNameView.setVisibility(View.VISIBLE);
                    // Clearing fileAttached makes the next upload button click open the chooser
                    // again.
                    fileAttached = false;
                    listener.onUploadFinished(dialog, 0);
                    Toast.makeText(getActivity(), result.getmStatus().getmServerMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    String errorMessage = apiRequest.getErrorMessage();
                    String message = (result != null && result.getmErrorObj() != null) ?
                            result.getmErrorObj().getmErrorMsg() : errorMessage;
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });

        new NetworkManager().execute(apiRequest);
    }

    private void chooseFile() {
        if (hasStoragePermission()) {
            openFilePicker();
        } else {
            requestStoragePermission(uploadRequestCode);
        }
    }

    private void requestStoragePermission(final int requestCode) {
        // Requests WRITE_EXTERNAL_STORAGE and then calls onPermissionResult directly with the same
        // code, so the chooser opens in the same step as the request, before the user has answered
        // the system prompt.
        ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission"
                + ".WRITE_EXTERNAL_STORAGE"}, requestCode);
        onPermissionResult(requestCode);
    }

    public void onPermissionResult(int requestCode) {
        // Only code 1 opens the chooser; any exception from opening it is logged and swallowed.
        if (requestCode == 1) {
            try {
                openFilePicker();
            } catch (Exception e) {
                Log.e("AssignmentUpload", e.getMessage());
            }
        }
    }

    /**
     * method to open app based file browser, which only gives us the {@link Uri} to the selected
     * file and not its actual path.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void openFilePicker() {
        Intent intent;
        intent = new Intent(Intent.ACTION_GET_CONTENT);

        // Any MIME type is offered; the openable category limits results to content that can be
        // opened as a stream. Filtering by extension happens later in handleSelectedFile.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_text)), 1);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), getString(R.string.install_file_manager), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 returns early; only code 1 with RESULT_OK goes on, and a missing Intent gives the
        // invalid toast without touching fileUri.
        if (requestCode == 0)
            return;
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                Toast.makeText(getActivity(), getString(R.string.invalid), Toast.LENGTH_SHORT).show();
            } else {
                fileUri = data.getData();
                handleSelectedFile();
            }
        }
    }

    /**
     * On selecting a file from file picker, check if the file size and file extension is valid
     * and pass the file for upload
     */
    private void handleSelectedFile() {
        try {
            // A null path from resolveFilePath makes the File constructor throw; the catch below
            // logs it and leaves the dialog open with fileUri already set.
            final File file = new File(resolveFilePath(getActivity(), fileUri));
            // Integer division yields whole mebibytes, so 524,287,999 bytes gives 499 and passes,
            // while 524,288,000 bytes gives 500 and is rejected.
            final long fileSize = file.length() / 1024 / 1024;
            String filename = file.getName();
            // Takes the text from the last dot onward; a name with no dot makes substring(-1)
            // throw, which lands in the catch below.
            String extension = filename.substring(filename.lastIndexOf("."));
            fileNameView.setText(file.getName());
            if (fileSize >= 500) {
                Toast.makeText(getActivity(), getString(R.string.file_size_error_message), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            } else if (Arrays.asList(allowedExtensions).contains(extension)) {
                // An accepted file is passed to onClick with the fragment's view, whose id decides
                // which branch of onClick, if any, runs.
                onClick(getView());
            } else {
                Toast.makeText(getActivity(), getString(R.string.upload_error_message), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("AssignmentUpload", String.valueOf(e));
        }
    }

    /**
     * method to resolve actual file path from {@link Uri} which results from file picker.
     *
     * @param fileUri uri of the file
     * @return actual path of the file as string
     */
    private String resolveFilePath(final Context context, final Uri fileUri) {
        // Tries strategies by kind of Uri: document Uris are handled by provider authority, plain
        // content Uris are queried for _data, and file Uris give their path. A document Uri with
        // any other authority, an unmatched scheme or any exception gives null.
        try {
            final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
            if (isKitKat && DocumentsContract.isDocumentUri(context, fileUri)) {
                if (isCallLogUri(fileUri)) {
                    // For call log documents, the document id itself is returned as the path.
                    return DocumentsContract.getDocumentId(fileUri);
                } else if (isExternalStorageUri(fileUri)) {
                    // The document id is split at colons into a volume type and a relative path.
                    // Only a type equal, ignoring case, to the primary string resource is joined
                    // to the external storage directory; any other volume gives null.
                    final String[] splits = DocumentsContract.getDocumentId(fileUri).split(":");
                    final String type = splits[0];
                    if (getString(R.string.primary).equalsIgnoreCase(type)) {
                        return Environment.getExternalStorageDirectory() + "/" + splits[1];
                    } else {
                        return null;
                    }
                } else if (isDownloadsUri(fileUri)) {
                    final String id = DocumentsContract.getDocumentId(fileUri);
                    // An id starting with raw: already carries a path after the prefix, and that
                    // path is returned directly.
                    if (id != null && id.startsWith("raw:")) {
                        return id.substring("raw:".length());
                    }
                    String[] contentUriPrefixesToTry = new String[]{
                            "content://downloads/public_downloads",
                            "content://downloads/my_downloads"
                    };
                    for (String contentUriPrefix : contentUriPrefixesToTry) {
                        // A document id that is not a plain number, such as "msf:42", skips the
                        // prefix and ends in the copy step below.
                        try {
                            Uri contentUri = ContentUris.withAppendedId(Uri.parse(contentUriPrefix), Long.valueOf(id));
                            String path = queryDataColumn(context, contentUri, null, null);
                            if (path != null) {
                                return path;
                            }
                        } catch (Exception e) {
                            // try the next prefix
                        }
                    }
                    // When no prefix yields a path, the content is copied into a uniquely named
                    // file in the upload cache directory and the copy's path is returned. A name
                    // that cannot be found or a file that cannot be created gives null.
                    File file = createUniqueFile(getFileName(context, fileUri), getUploadCacheDir(context));
                    if (file != null) {
                        String path = file.getAbsolutePath();
                        copyUriToFile(context, fileUri, path);
                        return path;
                    }
                    return null;
                } else if (isMediaDocumentUri(fileUri)) {
                    // The type part of the id picks the image, video or audio media table by
                    // string resource, and the part after the colon is matched against _id; a type
                    // matching none of them leaves contentUri null.
                    final String[] splits = DocumentsContract.getDocumentId(fileUri).split(":");
                    final String type = splits[0];

                    Uri contentUri = null;
                    if (getString(R.string.image_text).equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if (getString(R.string.video_text).equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if (getString(R.string.audio_text).equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    final String selection = "_id=?";
                    final String[] selectionArgs = new String[]{splits[1]};

                    return queryDataColumn(context, contentUri, selection, selectionArgs);
                }
            } else if (getString(R.string.content).equalsIgnoreCase(fileUri.getScheme())) {
                if (isGooglePhotosUri(fileUri)) {
                    // For Uris with the photos authority, the last path segment is returned as the
                    // path.
                    return fileUri.getLastPathSegment();
                }
                return queryDataColumn(context, fileUri, null, null);
            } else if (getString(R.string.file_text).equalsIgnoreCase(fileUri.getScheme())) {
                return fileUri.getPath();
            }
        } catch (Exception ex) {
            Log.e("AssignmentUpload", ex.getMessage());
            return null;
        }
        return null;
    }

    /**
     * Streams the Uri content into path in 1024-byte chunks, replacing any existing file.
     * IOExceptions are printed rather than thrown and both streams are closed in finally, so the
     * caller returns the path whatever the outcome of the copy.
     */
    private static void copyUriToFile(Context context, Uri fileUri, String path) {
        InputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            inputStream = context.getContentResolver().openInputStream(fileUri);
            outputStream = new BufferedOutputStream(new FileOutputStream(path, false));
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @return file if it is created successfully, otherwise null
     */
    public static File createUniqueFile(String filename, File directory) {
        // Keeps only the last path component, so "a/b.pdf" becomes "b.pdf", and returns null for
        // empty, "." and ".." names.
        if (filename == null) {
            return null;
        }
        filename = new File(filename).getName();
        if (filename.isEmpty() || ".".equals(filename) || "..".equals(filename)) {
            return null;
        }
        File file = new File(directory, filename);
        if (file.exists()) {
            String name = filename;
            String extension = "";
            // On a clash the number goes before the last dot: "report.pdf" becomes
            // "report(1).pdf", then "report(2).pdf" while that is taken. A leading dot counts as
            // no extension, so ".env" becomes ".env(1)".
            int dotIndex = filename.lastIndexOf('.');
            if (dotIndex > 0) {
                name = filename.substring(0, dotIndex);
                extension = filename.substring(dotIndex);
            }
            int number = 0;
            while (file.exists()) {
                number++;
                filename = name + '(' + number + ')' + extension;
                file = new File(directory, filename);
            }
        }

        try {
            // createNewFile returning false, meaning the file already exists, or an IOException
            // both give null.
            if (!file.createNewFile()) {
                return null;
            }
        } catch (IOException ex) {
            Log.w("AssignmentUpload", ex);
            return null;
        }

        clearDirectory(directory);
        return file;
    }

    /**
     * @return a directory for storing cache documents
     */
    public static File getUploadCacheDir(Context context) {
        // Uses a documents folder inside the app cache and creates it with its parents when it is
        // absent.
        File filesDir = context.getCacheDir();
        File dir = new File(filesDir, "documents");

        if (!dir.exists()) {
            dir.mkdirs();
        }

        clearDirectory(context.getCacheDir());
        clearDirectory(dir);

        return dir;
    }

    /**
     * Placeholder for clearing a directory; currently does nothing.
     *
     * @param directory to be cleared
     */
    private static void clearDirectory(File directory) {
    }

    /**
     * Uris with no content type are named from their resolved path, or from the text after the
     * last slash of the Uri string when no path resolves. Typed Uris are named from the
     * DISPLAY_NAME column of the first row.
     */
    public String getFileName(Context context, Uri uri) {
        String filename = null;
        if (context.getContentResolver().getType(uri) == null) {
            if (context != null) {
                String path = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    path = resolveFilePath(context, uri);
                }
                if (path == null) {
                    filename = getFileNameFromPath(uri.toString());
                } else {
                    File file = new File(path);
                    filename = file.getName();
                }
            }
        } else {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                cursor.moveToFirst();
                filename = cursor.getString(index);
                cursor.close();
            }
        }
        return filename;
    }

    public static String getFileNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Uploads the selected file.
     */
    private void uploadFile() {
        MultipartBody.Part fileUpload = null;
        // Without a chosen Uri, only the please-select toast appears. Otherwise the progress
        // dialog is shown before the network check, and the later branches close it through
        // showMessage.
        if (fileUri != null) {
            if (getContext() == null) {
                throw new IllegalStateException("Fragment " + this
                        + " not attached to a context.");
            }
            showProgressDialog();
            File file = null;
            if (fileUri != null) {
                // requireNonNull throws NullPointerException when the Uri cannot be resolved, and
                // onClick turns that into the upload error toast.
                file = new File(Objects.requireNonNull(resolveFilePath(getActivity(), fileUri)));
            }
            if (AppUtils2.isNetworkAvailable(LearnWiseApplication.getAppContext())) {
                try {
                    // ProgressRequestBody reports to this fragment's onProgress while the body is
                    // written. The form part name comes from the file_text string resource and the
                    // file name from the resolved file.
                    ProgressRequestBody fileBody = new ProgressRequestBody(file, this);
                    fileUpload = MultipartBody.Part.createFormData(getString(R.string.file_text), file.getName(), fileBody);
                } catch (Exception e) {
                    Log.d("AssignmentUpload", String.valueOf(e));
                }

                // The token is sent as a Bearer credential, with the versioned media type as the
                // second header argument. activity must have been supplied in the argument.
                ApiClient.getService().uploadActivityFile("Bearer " + AppUtils.getUserToken(getActivity()),
                        "application/vnd.learnwise.v2+json", fileUpload, activity.getId()).enqueue(new Callback<ActivityUploadResponseModel>() {
                    @Override
                    public void onResponse(Call<ActivityUploadResponseModel> call, Response<ActivityUploadResponseModel> response) {
                        // A successful response with a status object shows the server message.
                        // Without one, the generic success message is shown, submit is disabled
                        // and the dialog dismissed. In both cases a listener that has been set
                        // then receives 1.
                        if (response.isSuccessful()) {
                            if (response.body().getmStatus() != null) {
                                showMessage(response.body().getmStatus().getmServerMessage());
                            } else {
                                showMessage(getString(R.string.assignment_success_message));
                                submitButton.setEnabled(false);
                                dialog.dismiss();
                            }
                            if (listener != null) {
                                listener.onUploadFinished(dialog, 1);
                                dialog.dismiss();
                            }
                        } else {
                            // Non-2xx replies show the HTTP status message and leave the dialog
                            // open.
                            showMessage(response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<ActivityUploadResponseModel> call, Throwable t) {
                        showMessage(getString(R.string.failed_uploading_file));
                        dialog.dismiss();
                    }
                });

            } else {
                // Offline, a no-internet toast and a failure message both appear and the dialog
                // closes.
                Toast.makeText(getContext(), getString(R.string.no_internet_msg), Toast.LENGTH_SHORT).show();
                showMessage(getString(R.string.failed_uploading_file));
                dialog.dismiss();
            }
        } else {
            Toast.makeText(getContext(), getString(R.string.please_select_file), Toast.LENGTH_SHORT).show();
        }
    }

    private void showMessage(String message) {
        // The progress dialog is gone when the view was rebuilt during the upload.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(getActivity(), "android.permission"
                + ".WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Fetches the student's submitted files for this activity. Each returned entry overwrites
     * originalFileName and uploadedFileId, so with several entries the last one is shown and is
     * the one a removal deletes.
     */
    private void loadExistingAssignment(EcellActivityListModel.Activity activity, String studentId) {
        updateFileNameDisplay();
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.activityAssignmentFilesUrl(activity.getId(), studentId));
        apiRequest.setMethod(0);
        apiRequest.setResult(new GetAssignmentResponseModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {

                AppUtils2.log(apiRequest.getErrorMessage());

                if (!isAdded()) {
                    return;
                }

                GetAssignmentResponseModel result = (GetAssignmentResponseModel) apiRequest.getResult();
                if (apiRequest.getTimeout() == 0
                        && result.getmStatus().ismIsSuccess()) {
                    if (result.getData() != null) {
                        for (int i = 0; i < result.getData().size(); i++) {
                            originalFileName = result.getData().get(i).getOriginalFilename();
                            uploadedFileId = result.getData().get(i).getId();
                            updateFileNameDisplay();
                            fileAttached = true;
                        }
                        // A non-empty list switches the button to remove, hides the size hint and
                        // disables submit; an empty list restores the choose-file state.
                        if (!result.getData().isEmpty()) {
                            fileNameView.setText(originalFileName);
                            uploadButton.setText(R.string.remove);
                            fileSizeView.setVisibility(View.GONE);
                            submitButton.setEnabled(false);
                        } else {
                            updateFileNameDisplay();
                            fileSizeView.setVisibility(View.VISIBLE);
                            fileNameView.setVisibility(View.VISIBLE);
                            uploadButton.setText(R.string.choose_file);
                        }
                    }
                    // A server error object with code 88 disables both buttons even when the
                    // status reports success.
                    if (result.getmErrorObj() != null && 88 == result.getmErrorObj().getmErrorCode()) {
                        submitButton.setEnabled(false);
                        uploadButton.setEnabled(false);
                    }
                } else {
                    String errorMessage = apiRequest.getErrorMessage();
                    // Any failed fetch disables both buttons before showing the error message.
                    submitButton.setEnabled(false);
                    uploadButton.setEnabled(false);
                    String message = (result != null && result.getmErrorObj() != null) ?
                            result.getmErrorObj().getmErrorMsg() : errorMessage;
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });

        new NetworkManager().execute(apiRequest);
    }

    @Override
    public void onProgress(int progress) {
        // Progress goes straight to the horizontal dialog, whose maximum stays at the default of
        // 100. None is shown once the view was rebuilt during the upload.
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    private void showProgressDialog() {
        // Creates a new horizontal, non-cancelable dialog for each upload; a null number format
        // hides the numeric count under the bar.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.uploading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.show();
    }

    /**
     * Must be set before a removal succeeds, because deleteAssignment calls the listener without a
     * null check; uploads skip the notification when it is null.
     */
    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Update the file name display, using HTML to add an underline.
     */
    private void updateFileNameDisplay() {
        // String.format writes a null name as "null", so "<u>null</u>" marks the no-name case, in
        // which the top margin is zeroed and the text cleared. A file named exactly null also
        // takes this path.
        String fileDisplayName = String.format("<u>%s</u>", originalFileName);

        // Adjust top margin when file name is not available
        if (fileDisplayName.equals("<u>null</u>")) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fileNameView.getLayoutParams();
            params.topMargin = 0;
            fileDisplayName = "";
        }

        fileNameView.setText(Html.fromHtml(fileDisplayName));
        fileNameView.setTextColor(getResources().getColor(R.color.hyperlink_blue));
    }

    /**
     * Called when the view hierarchy associated with the Fragment is being removed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the retained fragment holds no views from the destroyed
        // dialog. The progress dialog is dismissed and nulled, which is the state that onProgress
        // and showMessage check for.
        fileNameView = null;
        submitButton = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        uploadButton = null;
        fileSizeView = null;
    }

    /**
     * Notified when a file has been uploaded (1) or removed (0).
     */
    public interface UploadListener {
        void onUploadFinished(Dialog dialog, int actionCode);
    }
}
