/*
 * Walks from sign-in through the drawer's e-cell entry into the e-cell home, then into practicum
 * levels or activity resources, building each next activity from the intent the previous screen
 * started. Tests compare listings with store records, fetch served URLs over HTTP to check file
 * content, and read back view and download counters. Practicum file downloads go through a started
 * DownloadService that the test runs by hand. Resource downloads go through the system
 * DownloadManager and are read from its shadow.
 */
package org.belrenex.learnwise.android;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.belrenex.learnwise.android.activities.EcellDownloadFeatureActivity;
import org.belrenex.learnwise.android.activities.ExoPlayerActivity;
import org.belrenex.learnwise.android.activities.PdfViewActivity;
import org.belrenex.learnwise.android.activities.PracticumFilesActivity;
import org.belrenex.learnwise.android.ecell.EcellFragment;
import org.belrenex.learnwise.android.ecell.EcellHomeFragment;
import org.belrenex.learnwise.android.ecell.EcellPracticumFragment;
import org.belrenex.learnwise.android.utility.DrawerItemType;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import backend.Store;
import org.belrenex_foundation.learnwise.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The e-cell's practicum library (levels, folders, search), its files played, viewed and
 * downloaded, and the activity resources browsed and downloaded.
 */
public class MediaTest extends AppTestBase {

    /**
     * Student account whose institute has an e-cell in the store, as openEcellHome needs.
     */
    private static final String STUDENT = "student@harbor-tech.example";

    // ----- getting there -----

    /** Login → drawer → e-cell home, once its tabs are up. */
    private EcellHomeFragment openEcellHome() {
        HomeActivity home = openHome(STUDENT);
        EcellFragment ecell = tapAndWait(home, DrawerItemType.ECELL, EcellFragment.class);
        EcellHomeFragment ecellHome = waitForChild(ecell, EcellHomeFragment.class);
        TabLayout tabs = ecellHome.getView().findViewById(R.id.tab_layout);
        // The tabs become visible only once the team list has loaded, so the returned home is
        // ready for tab selection.
        waitFor(() -> tabs.getVisibility() == View.VISIBLE);
        return ecellHome;
    }

    /** The e-cell home's practicum tab, once its levels have loaded. */
    private RecyclerView openPracticumTab(EcellHomeFragment ecellHome) {
        TabLayout tabs = ecellHome.getView().findViewById(R.id.tab_layout);
        // Practicum is tab index 3; checking its label first makes a change in tab order fail here
        // and not in a later lookup.
        assertEquals("Practicum", tabs.getTabAt(3).getText().toString());
        tabs.getTabAt(3).select();
        // The practicum fragment may not exist yet after select, so it is looked up again on each
        // check.
        waitFor(() -> practicum(ecellHome) != null && practicum(ecellHome).getView() != null);
        RecyclerView levels = practicum(ecellHome).getView().findViewById(R.id.recycler_practicum);
        // Waiting for row 2 to be laid out means at least three level rows are ready for rowWith.
        waitFor(() -> levels.findViewHolderForAdapterPosition(2) != null);
        return levels;
    }

    /**
     * Scans the e-cell home's child fragments and returns the first practicum fragment, or null if
     * none is attached yet.
     */
    private static EcellPracticumFragment practicum(EcellHomeFragment ecellHome) {
        for (Fragment fragment : ecellHome.getChildFragmentManager().getFragments()) {
            if (fragment instanceof EcellPracticumFragment) return (EcellPracticumFragment) fragment;
        }
        return null;
    }

    /** The practicum tab's BASICO level opened: the files screen the tap starts. */
    private PracticumFilesActivity openBasicLevel() {
        EcellHomeFragment ecellHome = openEcellHome();
        RecyclerView levels = openPracticumTab(ecellHome);
        rowWith(levels, "BASICO").findViewById(R.id.practicumLayout).performClick();
        // The BASICO level shows four rows: its one sub-folder and three files, matching the
        // counts on the level row.
        return openFiles(lastStarted((HomeActivity) ecellHome.getActivity()), 4);
    }

    private static PracticumFilesActivity openFiles(Intent intent, int rows) {
        assertEquals(PracticumFilesActivity.class.getName(), intent.getComponent().getClassName());
        PracticumFilesActivity files = Robolectric.buildActivity(PracticumFilesActivity.class, intent).setup().get();
        RecyclerView list = files.findViewById(R.id.fileRecycler);
        // Waits for both the item count and the last row's view holder, because rowWith and text
        // read laid-out views.
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(rows - 1) != null);
        return files;
    }

    private static List<String> rowTexts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for rows not laid out, so callers use
            // this only after resourceList has waited for the last row.
            texts.add(text(list.findViewHolderForAdapterPosition(i).itemView, id));
        }
        return texts;
    }

    private static Intent nextStarted(AppCompatActivity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The intent is taken off the queue, so the next call waits for a newer start.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next service of this class the app starts (others started before it are skipped). */
    private static Intent startedService(Class<?> service) {
        // A one-element array lets the lambda hand back the found intent.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each check takes one started service off the queue, so services of other classes
            // started before the wanted one are dropped.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && next.getComponent() != null
                    && service.getName().equals(next.getComponent().getClassName())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** A practicum file's count as the backend keeps it: total_view or total_download. */
    private String count(String fileId, String key) {
        // Counters are read back as text, for example "1" after one view.
        return Store.text(Store.find(backend.store().practicumFiles, "id", fileId), key);
    }

    private static byte[] fetch(String url, String authorization) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The Authorization header is sent only when given; practicum files are fetched with null,
        // while the zip needs the user's token.
        if (authorization != null) connection.setRequestProperty("Authorization", authorization);
        // A non-200 response fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static String string(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    // ----- practicum library -----

    @Test
    public void practicumTabListsLevelsThenFoldersFilesAndSearchOfALevel() {
        EcellHomeFragment ecellHome = openEcellHome();
        RecyclerView levels = openPracticumTab(ecellHome);
        View basic = rowWith(levels, "BASICO");
        // Each level row shows its sub-folder and file counts; BASICO has 1 and 3.
        assertEquals("Sub-folders: 1", text(basic, R.id.folders_count));
        assertEquals("Files: 3", text(basic, R.id.files_count));
        assertEquals("Files: 1", text(rowWith(levels, "EXTENDIDO"), R.id.files_count));

        basic.findViewById(R.id.practicumLayout).performClick();
        PracticumFilesActivity files = openFiles(lastStarted((HomeActivity) ecellHome.getActivity()), 4);
        assertEquals("BASIC", files.getSupportActionBar().getTitle());
        RecyclerView list = files.findViewById(R.id.fileRecycler);
        assertEquals("Week 1", text(rowWith(list, "Week 1"), R.id.activityName));
        assertEquals("Files: 1", text(rowWith(list, "Week 1"), R.id.files_count));
        // The upload date is shown as day, short month and year.
        assertEquals("04 Mar, 2024", text(rowWith(list, "Business model canvas.pdf"), R.id.date));
        assertTrue(hasText(list, "Pitch practice.mp4") && hasText(list, "Customer interview notes.txt"));

        // A folder opens the same screen one level down.
        rowWith(list, "Week 1").findViewById(R.id.practicumLayout).performClick();
        // A folder opens the same activity with one row, its single checklist file, titled with
        // the level and folder path.
        PracticumFilesActivity week = openFiles(nextStarted(files), 1);
        assertEquals("BASIC/Week 1", week.getSupportActionBar().getTitle());
        assertTrue(hasText(week.findViewById(R.id.fileRecycler), "Week 1 checklist.txt"));

        // The search covers the level's folders.
        EditText search = files.findViewById(R.id.searchView);
        // The search is run on the level screen, not the folder one, and finds the file stored
        // inside Week 1, leaving a single row.
        search.setText("checklist");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Week 1 checklist.txt", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.fileName));
    }

    @Test
    public void uploadedVideoPlaysInThePlayer() {
        PracticumFilesActivity files = openBasicLevel();
        RecyclerView list = files.findViewById(R.id.fileRecycler);
        // The eye button views the file; for a video it starts ExoPlayerActivity.
        rowWith(list, "Pitch practice.mp4").findViewById(R.id.practicum_eye_layout).performClick();

        ActivityController<ExoPlayerActivity> player = Robolectric.buildActivity(ExoPlayerActivity.class, nextStarted(files)).setup();
        assertEquals("Pitch practice.mp4", player.get().getSupportActionBar().getTitle());
        // The player asks for landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.get().getRequestedOrientation());
        Player exo = ((PlayerView) player.get().findViewById(R.id.video_view)).getPlayer();
        waitFor(() -> exo.getPlaybackState() == Player.STATE_READY);
        // The served file: one second of 32x32 H.264 video; the user presses play.
        assertEquals(1000, exo.getDuration());
        assertEquals("video/avc", exo.getCurrentTrackGroups().get(0).getFormat(0).sampleMimeType);
        // The player loads without starting playback.
        assertFalse(exo.getPlayWhenReady());
        // Practicum file 2 is the video; one view raised its total_view from the store to "1".
        assertEquals("1", count("2", "total_view"));
        // Moving the controller through pause, stop and destroy releases the player after the
        // test.
        player.pause().stop().destroy();
    }

    @Test
    public void pdfOpensInTheViewer() throws Exception {
        PracticumFilesActivity files = openBasicLevel();
        RecyclerView list = files.findViewById(R.id.fileRecycler);
        rowWith(list, "Business model canvas.pdf").findViewById(R.id.practicum_eye_layout).performClick();

        PdfViewActivity viewer = Robolectric.buildActivity(PdfViewActivity.class, nextStarted(files)).setup().get();
        assertEquals("Business model canvas.pdf", viewer.getSupportActionBar().getTitle());
        String url = shadowOf((WebView) viewer.findViewById(R.id.pdf_web_view)).getLastLoadedUrl();
        // The served name replaces the spaces in the file name with hyphens under files/.
        assertEquals(backend.baseUrl() + "files/Business-model-canvas.pdf", url);
        // The viewer's URL is fetched without a token and must return a PDF, starting with its
        // header.
        assertTrue(string(fetch(url, null)).startsWith("%PDF-1.4"));
        // File 1 is the PDF; opening it counted one view.
        assertEquals("1", count("1", "total_view"));
    }

    @Test
    public void fileDownloadsWithProgressNotificationIntoDownloads() throws Exception {
        // As on a device, the public folders lie in external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Read after the public directory is redirected, so the path points into external storage.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        PracticumFilesActivity files = tapDownload("Customer interview notes.txt");

        // The started service intent is run right away through handleIntent, so the checks below
        // see the finished download.
        Robolectric.buildIntentService(DownloadService.class, startedService(DownloadService.class)).create().handleIntent();

        assertEquals("Ask about the problem, not your idea.\n",
                string(Files.readAllBytes(new File(downloads, "Customer interview notes.txt").toPath())));
        NotificationManager manager = (NotificationManager) files.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download uses notification id 0, on the channel the app creates.
        Notification done = shadowOf(manager).getNotification(0);
        assertEquals("Download Notification", done.getChannelId());
        assertEquals("Downloads", manager.getNotificationChannel("Download Notification").getName().toString());
        assertEquals("File Downloaded", shadowOf(done).getContentText().toString());
        // A viewer gets the file through the app's provider; a file URI would not leave the app.
        Uri opened = shadowOf(done.contentIntent).getSavedIntent().getData();
        assertEquals("content", opened.getScheme());
        // Querying the content URI gives the file's display name and a size equal to the file
        // written to Downloads.
        try (Cursor file = files.getContentResolver().query(opened, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("Customer interview notes.txt", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(downloads, "Customer interview notes.txt").length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
        waitFor(() -> "Download completed".equals(ShadowToast.getTextOfLatestToast()));
        // File 3 is the notes file; one download raised total_download to "1".
        assertEquals("1", count("3", "total_download"));
    }

    @Test
    public void fileTheServerNoLongerServesEndsInAFailedDownload() {
        PracticumFilesActivity files = tapDownload("Customer interview notes.txt");
        // Clearing the served files after the tap but before the service runs makes the server
        // fail the fetch.
        backend.store().files.clear();

        Robolectric.buildIntentService(DownloadService.class, startedService(DownloadService.class)).create().handleIntent();

        NotificationManager manager = (NotificationManager) files.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Download failed", shadowOf(shadowOf(manager).getNotification(0)).getContentText().toString());
        // A failed download leaves no file in Downloads.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Customer interview notes.txt").exists());
    }

    /** The basic level's files with storage granted, and the file's download tapped. */
    private PracticumFilesActivity tapDownload(String name) {
        // Storage permission is granted and Downloads created before the screen opens, so the tap
        // goes straight to the download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        PracticumFilesActivity files = openBasicLevel();
        rowWith(files.findViewById(R.id.fileRecycler), name).findViewById(R.id.practicum_download_layout).performClick();
        return files;
    }

    // ----- e-cell activity resources -----

    /** Activities tab → "View all" → the activity's details → its eLeader button's resources screen. */
    private EcellDownloadFeatureActivity openResources(EcellHomeFragment ecellHome, String activityName) {
        // The activities fragment may not exist or have a view yet when e-cell home is first
        // shown.
        waitFor(() -> ecellHome.getActivityFragment() != null && ecellHome.getActivityFragment().getView() != null);
        View tab = ecellHome.getActivityFragment().getView();
        RecyclerView list = tab.findViewById(R.id.recycler_events);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        click(tab, R.id.tv_view_all);
        // View all expands the list to four activities.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // All four rows laid out, as on a tall screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 6000);
        rowWith(list, activityName).performClick();
        AppCompatActivity container = Robolectric.buildActivity(EcellActivityLevelsContainerActivity.class,
                lastStarted((HomeActivity) ecellHome.getActivity())).setup().get();
        View details = container.getWindow().getDecorView();
        // Waits for the chosen activity's title and a visible eLeader button, since the details
        // load after the container starts.
        waitFor(() -> details.findViewById(R.id.tv_Eleader) != null && activityName.equals(text(details, R.id.tv_title))
                && details.findViewById(R.id.tv_Eleader).getVisibility() == View.VISIBLE);
        click(details, R.id.tv_Eleader);
        return Robolectric.buildActivity(EcellDownloadFeatureActivity.class, nextStarted(container)).setup().get();
    }

    private static RecyclerView resourceList(EcellDownloadFeatureActivity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.folderRecycler);
        // Waits for an adapter and the last row laid out, then asserts the exact row count.
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(rows - 1) != null);
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    private static List<DownloadManager.Request> enqueued() {
        ShadowDownloadManager manager = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        List<DownloadManager.Request> requests = new ArrayList<>();
        // Scans ids upward from 0, skipping ids with no request, until as many requests as the
        // manager holds are collected in id order.
        for (long id = 0; requests.size() < manager.getRequestCount(); id++) {
            if (manager.getRequest(id) != null) requests.add(manager.getRequest(id));
        }
        return requests;
    }

    private static ShadowDownloadManager.ShadowRequest shadow(DownloadManager.Request request) {
        // The shadow exposes the request's URI, destination and headers.
        return Shadow.extract(request);
    }

    @Test
    public void resourcesBrowseFoldersDownloadOneFileAndAllAsZip() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EcellDownloadFeatureActivity top = openResources(openEcellHome(), "Pitch Night");
        assertEquals("eLeader Resources", ((Toolbar) top.findViewById(R.id.toolbar)).getTitle());
        RecyclerView list = resourceList(top, 2);
        // Folders first, by the last part of their path.
        assertEquals("Session plans", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.activityName));
        assertEquals("Facilitator guide.pdf", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.fileName));
        // The download-all button shows on the top resource folder and is hidden inside
        // sub-folders.
        assertEquals(View.VISIBLE, top.findViewById(R.id.download_layout).getVisibility());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.downloadLayout).performClick();
        EcellDownloadFeatureActivity folder = Robolectric.buildActivity(EcellDownloadFeatureActivity.class, nextStarted(top)).setup().get();
        RecyclerView sessions = resourceList(folder, 2);
        assertEquals(View.GONE, folder.findViewById(R.id.download_layout).getVisibility());
        // Files in a folder are listed in name order here: Session 1 before Session 2.
        assertEquals(Arrays.asList("Session 1.txt", "Session 2.txt"), rowTexts(sessions, R.id.fileName));

        // One file: its address from the server, then the download manager.
        sessions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.practicum_download_layout).performClick();
        // A single download is queued once the server has returned its address, and a toast
        // confirms the start.
        waitFor(() -> enqueued().size() == 1);
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager.ShadowRequest one = shadow(enqueued().get(0));
        assertEquals(backend.baseUrl() + "files/Session-1.txt", one.getUri().toString());
        // The saved name follows the served file name, with hyphens in place of spaces, under
        // Downloads.
        assertTrue(one.getDestination().getPath().endsWith("/" + Environment.DIRECTORY_DOWNLOADS + "/Session-1.txt"));
        assertEquals("Session 1: warm-up and problem framing.\n", string(fetch(one.getUri().toString(), null)));

        // All of them: a zip of the top folder, fetched with the user's token.
        top.findViewById(R.id.ib_download_all).performClick();
        // The zip request is queued right away, so it is checked without waiting.
        assertEquals(2, enqueued().size());
        ShadowDownloadManager.ShadowRequest all = shadow(enqueued().get(1));
        assertTrue(all.getDestination().getPath().endsWith("/eLeader.zip"));
        // The first request header is Authorization, and it must carry the saved token as a Bearer
        // value.
        String authorization = all.getRequestHeaders().get(0).second;
        assertEquals("Bearer " + pref("user_token"), authorization);
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(fetch(all.getUri().toString(), authorization)))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) entries.add(entry.getName());
        }
        // Files in sub-folders appear in the zip under their folder name, after the top folder's
        // own file.
        assertEquals(Arrays.asList("Facilitator guide.pdf", "Session plans/Session 1.txt", "Session plans/Session 2.txt"), entries);
    }

    // ----- error paths -----

    @Test
    public void levelWithoutFilesAndActivityWithoutResourcesShowTheirEmptyStates() {
        EcellHomeFragment ecellHome = openEcellHome();
        // Market Research Sprint has no resources, so the empty state shows and download-all is
        // hidden.
        EcellDownloadFeatureActivity resources = openResources(ecellHome, "Market Research Sprint");
        waitFor(() -> resources.findViewById(R.id.empty_state_download).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, resources.findViewById(R.id.ib_download_all).getVisibility());

        RecyclerView levels = openPracticumTab(ecellHome);
        // AVANZADO has no files: its screen shows the empty state and hides the list.
        rowWith(levels, "AVANZADO").findViewById(R.id.practicumLayout).performClick();
        Intent intent = lastStarted((HomeActivity) ecellHome.getActivity());
        PracticumFilesActivity files = Robolectric.buildActivity(PracticumFilesActivity.class, intent).setup().get();
        waitFor(() -> files.findViewById(R.id.empty_state_practicum).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, files.findViewById(R.id.fileRecycler).getVisibility());
    }

    @Test
    public void fileOpenedAfterTheSessionEndedReturnsToSignIn() {
        PracticumFilesActivity files = openBasicLevel();
        // The token is removed after the files screen has loaded, so only the view request is
        // refused.
        backend.store().tokens.remove(pref("user_token"));
        RecyclerView list = files.findViewById(R.id.fileRecycler);
        rowWith(list, "Business model canvas.pdf").findViewById(R.id.practicum_eye_layout).performClick();

        waitFor(files::isFinishing);
        assertEquals("", pref("user_token"));
        assertEquals(AuthenticationActivity.class.getName(), nextStarted(files).getComponent().getClassName());
        // The refused view leaves total_view at "0".
        assertEquals("0", count("1", "total_view"));
    }
}
