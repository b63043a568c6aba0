/*
 * Robolectric tests for the academic screens reached from the home tiles: the time table,
 * discipline, circulars, examination reports and the report viewer. Each test gets a newly started
 * SchoolServer, signs in through open, drives views by id and asserts on the rows, dialogs and
 * intents that result. Several tests first change the server's JSON data under synchronized
 * (server), so the app reads the changed answers. Save and download checks use a per-process
 * external storage folder that is emptied before each test. completeDownloads plays the download
 * service by fetching each queued request's URI and broadcasting its completion.
 */
package com.niit.parentapp;

import static com.niit.parentapp.TestApp.click;
import static com.niit.parentapp.TestApp.row;
import static com.niit.parentapp.TestApp.text;
import static com.niit.parentapp.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.niit.parentapp.activity.ShowReportActivity;
import com.niit.parentapp.adapter.CircularSubjectAdapter;
import com.niit.parentapp.adapter.CircularsAdapter;
import com.niit.parentapp.adapter.DisciplineAdapter;
import com.niit.parentapp.provider.GenericFileProvider;
import com.niit.parentapp.utils.HintSpinner;
import com.niit.parentapp.webApi.Circular;
import com.niit.parentapp.webApi.Discipline;
import com.niit.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class AcademicTest {
    /**
     * Authority handed to GenericFileProvider.getUriForFile in opened. It has to equal the one the
     * app uses for its view intents, or no saved file's URI compares equal to the intent's data
     * and opened throws.
     */
    private static final String AUTHORITY = "com.niit.parentapp.com.niit.parentapp.provider";
    /**
     * A new server is started before each test and stopped after it. Tests read and edit its
     * data() under synchronized (server).
     */
    private SchoolServer server;
    /**
     * Download folder of the emptied storage. Files the app saves are expected under its NIIT
     * subfolder.
     */
    private File downloads;

    /**
     * Runs before every test, so each test starts with a new server and an empty storage folder.
     */
    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(0);
        // Emptying here keeps checks such as assertFalse(file.exists()) from seeing a file left by
        // an earlier test.
        downloads = emptyStorage();
    }

    @After
    public void stopServer() {
        // Being in @After, the server is stopped even when a test fails part way.
        server.stop();
    }

    /**
     * Empties the phone's external storage and returns its Download folder. As on a phone, the public
     * folders are inside the storage directory, and it is one folder for the whole run (FileProvider
     * keeps the roots it first saw).
     */
    private static File emptyStorage() throws IOException {
        // The process id in the name keeps the folder the same for every test of one JVM run,
        // while separate runs get separate folders.
        Path root = Paths.get(System.getProperty("java.io.tmpdir"), "parentapp-storage-" + ProcessHandle.current().pid());
        if (Files.exists(root)) {
            // Files.walk lists a directory before its contents. Reverse order therefore puts each
            // child before its parent, so every directory is already empty when its delete runs.
            try (Stream<Path> all = Files.walk(root)) {
                all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        // Recreates the root just deleted, together with any missing parent folders.
        Files.createDirectories(root);
        // Both the storage directory and the public directory point at the same root, so the
        // public Download folder returned below lies inside the emptied root.
        ShadowEnvironment.setExternalStorageDirectory(root);
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /** Signs in and taps the home screen's tile; returns the screen it opens. */
    private Activity open(String tile) {
        // Each call signs in again and taps the tile on that new home screen. TestApp.next returns
        // the activity the tap started.
        Activity home = TestApp.home(server);
        TestApp.tile(home, tile);
        return TestApp.next(home);
    }

    @Test
    public void timeTableRowsShowPeriodsAndADayCellShowsTeacherSubjectAndTime() {
        Activity screen = open("Time Table");
        View first = row(screen.findViewById(R.id.rvTimeTable), 0);
        assertEquals("I", text(first, R.id.tvSrNO));
        // The period time is wrapped in parentheses and split over two lines at the dash. The next
        // test shows the form with a single time.
        assertEquals("(08:30 -\n09:10)", text(first, R.id.tvPeriodTime));
        assertEquals("English", text(first, R.id.tvSub1));
        assertEquals("Social Studies", text(first, R.id.tvSub6));
        // Tapping the third day cell opens a dialog. Its decor view is searched for the teacher,
        // subject and time.
        first.findViewById(R.id.cvSub3).performClick();
        View shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Neha Kulkarni", text(shown, R.id.tvName));
        assertEquals("Science", text(shown, R.id.tvsub));
        assertEquals("08:30-09:10", text(shown, R.id.tvTime));
        // Row 4 is the lunch row: the lunch label is shown and the period number is hidden.
        View lunch = row(screen.findViewById(R.id.rvTimeTable), 4);
        assertEquals(View.VISIBLE, lunch.findViewById(R.id.tvlunch).getVisibility());
        assertEquals(View.GONE, lunch.findViewById(R.id.tvSrNO).getVisibility());
    }

    @Test
    public void disciplineOpensOnRecentAndPreviousListsOlderRecords() {
        Activity screen = open("Discipline");
        RecyclerView rv = screen.findViewById(R.id.rvDiscipline);
        assertEquals("Helped set up the class library.", text(row(rv, 0), R.id.tvReason));
        // The screen opens on the recent tab, which holds two records in this data.
        assertEquals(2, rv.getAdapter().getItemCount());
        // Kept so the wait below can tell that the previous tab installed a new adapter rather
        // than changing this one.
        RecyclerView.Adapter<?> recent = rv.getAdapter();
        click(screen, R.id.tvPrevious);
        waitFor(() -> rv.getAdapter() != recent);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Different reasons from the recent tab prove the rows were replaced and not only
        // recounted.
        assertEquals("Homework not submitted.", text(row(rv, 0), R.id.tvReason));
        assertEquals("Won the inter-house relay.", text(row(rv, 1), R.id.tvReason));
    }

    /** The parent's children in the stand-in's data; edit them under synchronized (server). */
    private JsonArray students() {
        // Returns the first user's students array from the server data. Edits made through it
        // change the answers the server gives afterwards, as the time table test relies on.
        return server.data().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("students");
    }

    @Test
    public void timeTableShowsAPeriodWithOneTimeAndARowWithoutPeriodLabel() {
        // Holds the server's lock while its data changes, as students() asks.
        synchronized (server) {
            for (JsonElement student : students()) {
                JsonArray periods = student.getAsJsonObject().getAsJsonArray("timetable");
                // Every child's first period gets a time without an end part.
                periods.get(0).getAsJsonObject().addProperty("time", "08:30");
                // The second period loses its period label entirely.
                periods.get(1).getAsJsonObject().remove("period");
            }
        }
        Activity screen = open("Time Table");
        RecyclerView rv = screen.findViewById(R.id.rvTimeTable);
        // With one time, the part after the line break is empty, but the parentheses and the break
        // remain.
        assertEquals("(08:30 -\n)", text(row(rv, 0), R.id.tvPeriodTime));
        // A missing label gives an empty number cell, while the row's subjects are still shown.
        assertEquals("", text(row(rv, 1), R.id.tvSrNO));
        assertEquals("Mathematics", text(row(rv, 1), R.id.tvSub1));
    }

    @Test
    public void disciplineTabWhoseAnswerFailsShowsNoDataInsteadOfTheOtherTabsRows() {
        Activity screen = open("Discipline");
        RecyclerView rv = screen.findViewById(R.id.rvDiscipline);
        // Waits for the recent tab's two rows before turning on the failure, so only the previous
        // tab's request meets it.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        // From here the server answers Discipline/GetList with status 500.
        server.setFailing("Discipline/GetList", 500);
        click(screen, R.id.tvPrevious);
        // settle returns once the request's dialog has closed.
        settle();
        // The failed answer empties the list instead of leaving the recent tab's two rows on show.
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNodata).getVisibility());

        // Passing 0 lets the list load again, as the wait for two rows below shows.
        server.setFailing("Discipline/GetList", 0);
        click(screen, R.id.tvRecent);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // With the server stopped, the next request gets no answer at all. This is a second kind
        // of failure that must also empty the list.
        server.stop();
        click(screen, R.id.tvPrevious);
        settle();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNodata).getVisibility());
    }

    @Test
    public void rowsReboundToAnItemWithoutAFieldShowNothingOfTheFormerItem() {
        Activity screen = open("Discipline");
        // Every shown field is set, so binding the empty record next must overwrite each one.
        Discipline full = new Discipline();
        full.reason = "Late for assembly.";
        full.teacherName = "Ravi Menon";
        full.points = "-2";
        full.cardtype = "Yellow";
        full.actionDate = "01-Dec-2026";
        DisciplineAdapter adapter = new DisciplineAdapter(screen, Arrays.asList(full, new Discipline()));
        RecyclerView rv = screen.findViewById(R.id.rvDiscipline);
        DisciplineAdapter.MyViewHolder holder = adapter.onCreateViewHolder(rv, 0);
        // Binding one holder twice is what a recycled row goes through.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // Each field of the former record must now read as empty text.
        for (int id : new int[]{R.id.tvReason, R.id.tvteacherName, R.id.tvActionTaken, R.id.tvYellow, R.id.tvDate}) {
            assertEquals("", text(holder.itemView, id));
        }

        Circular withPhoto = new Circular();
        synchronized (server) {
            // Takes the photo value of the server's first circular, so the first bind has a real
            // image to show.
            withPhoto.circularPhoto = server.data().getAsJsonObject("school").getAsJsonArray("circulars").get(0).getAsJsonObject().get("photo").getAsString();
        }
        List<Circular> circulars = Arrays.asList(withPhoto, new Circular());
        CircularsAdapter groups = new CircularsAdapter(screen, circulars);
        CircularsAdapter.ViewHolder group = groups.onCreateViewHolder(rv, 0);
        groups.onBindViewHolder(group, 0);
        groups.onBindViewHolder(group, 1);
        // After the rebind to a circular without a photo, the group image is made from the
        // place_holder resource, not kept from the former photo.
        assertEquals(R.mipmap.place_holder, shadowOf(((ImageView) group.itemView.findViewById(R.id.iv_image)).getDrawable()).getCreatedFromResId());
        CircularSubjectAdapter items = new CircularSubjectAdapter(screen, circulars);
        CircularSubjectAdapter.ViewHolder item = items.onCreateViewHolder(rv, 0);
        ImageView image = item.itemView.findViewById(R.id.iv_image);
        items.onBindViewHolder(item, 0);
        // A drawable whose created-from resource id is -1 was not made from a resource. It is
        // therefore the loaded photo rather than the placeholder, and the rebind that follows must
        // replace it.
        waitFor(() -> image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == -1);
        items.onBindViewHolder(item, 1);
        assertEquals(R.mipmap.place_holder, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private String circularNo(int id) {
        // Finds a circular's number by its circularID in the server data, so tests compare against
        // whatever number the data holds. It throws an AssertionError when no circular has that
        // id.
        synchronized (server) {
            for (JsonElement c : server.data().getAsJsonObject("school").getAsJsonArray("circulars")) {
                if (c.getAsJsonObject().get("circularID").getAsInt() == id) {
                    return c.getAsJsonObject().get("circularNo").getAsString();
                }
            }
        }
        throw new AssertionError("no circular " + id);
    }

    private static void settle() {
        // Waits until the most recently shown dialog has closed. A dialog must already have been
        // shown, since getLatestDialog gives null otherwise.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Grants the storage permission as the platform does: only to an app whose target is below Android 11. */
    private static void grantStorageIfTheTargetCan() {
        Application app = RuntimeEnvironment.getApplication();
        // Reads the app's declared target, so the same tests hold whether that target is below R
        // or not.
        if (app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Test
    public void circularHistoryAsksForTheChosenMonthAndSeeMoreForItsNextPage() {
        Activity screen = open("Circulars");
        RecyclerView rv = screen.findViewById(R.id.rv_circulars);
        // Lets the first load's dialog close before switching to the history tab.
        settle();
        click(screen, R.id.tvHistory);
        settle();
        // The month chooser appears once the history tab is chosen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_monthList).getVisibility());
        ((HintSpinner) screen.findViewById(R.id.hs_monthName)).setSelection(9);
        // Choosing a month starts a request. Its first page of ten rows begins with the circular
        // whose id is 31.
        String newest = circularNo(31);
        waitFor(() -> rv.getAdapter().getItemCount() == 10 && newest.equals(text(row(rv, 0), R.id.tv_circularNo)));
        // With ten rows shown, see-more stays visible. After the next page it is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_seeMore).getVisibility());
        click(screen, R.id.tv_seeMore);
        String oldest = circularNo(21);
        // The next page replaces the list rather than adding to it: it holds one row, the circular
        // with id 21.
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && oldest.equals(text(row(rv, 0), R.id.tv_circularNo)));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_seeMore).getVisibility());
    }

    /** Opens the newest circular's details and waits for their first five items. */
    private Activity openNewestCircular() {
        Activity list = open("Circulars");
        RecyclerView rv = list.findViewById(R.id.rv_circulars);
        // The circular with id 1 is the one treated here as the newest.
        String number = circularNo(1);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Clicks the container of the row showing that number, which starts the details
            // screen.
            if (number.equals(text(row(rv, i), R.id.tv_circularNo))) {
                row(rv, i).findViewById(R.id.ll_circulars).performClick();
            }
        }
        Activity screen = TestApp.next(list);
        RecyclerView items = screen.findViewById(R.id.rv_circulars_subject);
        // Details arrive in pages, and the first page holds five items.
        waitFor(() -> items.getAdapter().getItemCount() == 5);
        return screen;
    }

    @Test
    public void circularDetailsSeeMoreShowsItsHtmlAndSaveThenViewOpensTheAttachment() throws Exception {
        Activity screen = openNewestCircular();
        RecyclerView items = screen.findViewById(R.id.rv_circulars_subject);
        // the rows have see-more links too: the screen's own is the last view of its layout
        ViewGroup layout = (ViewGroup) items.getParent().getParent();
        View more = layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(R.id.tv_seeMore, more.getId());
        // The second page brings the total from five to seven, and the link is hidden afterwards.
        more.performClick();
        waitFor(() -> items.getAdapter().getItemCount() == 7);
        assertEquals(View.GONE, more.getVisibility());

        View first = row(items, 0);
        assertEquals("Annual Day rehearsal timings", text(first, R.id.tvSubjectCircular));
        // A row's own see-more opens a dialog whose WebView is loaded with the item's HTML.
        first.findViewById(R.id.tv_seeMore).performClick();
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadData().data.startsWith("<p>Annual Day rehearsal timings: please read"));

        grantStorageIfTheTargetCan();
        // With storage granted, the file is written within the click, since it is read right away
        // without waiting.
        first.findViewById(R.id.tvSave).performClick();
        String saved = "Annual Day schedule: 2 pm to 4 pm rehearsals in the hall.";
        File file = new File(downloads, "NIIT/annual_day_schedule.txt");
        assertEquals(saved, contents(file));
        // A snackbar with the circular_save text confirms the save.
        waitFor(() -> screen.getString(R.string.circular_save).equals(TestApp.snackbar(screen)));
        // View starts an ACTION_VIEW intent typed text/plain that grants read permission on its
        // URI. That URI must map back to the saved file.
        first.findViewById(R.id.tvViewSave).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(saved, opened(screen, view.getData()));
    }

    @Test
    public void examinationReportsDownloadOnceStorageIsGranted() throws Exception {
        Activity screen = open("Examination");
        // Opening the screen asks for storage permission. Waiting for that request ensures the
        // screen has reached that point before the grant.
        waitFor(() -> shadowOf(screen).getLastRequestedPermission() != null);
        grantStorageIfTheTargetCan();
        // Delivers the grant as the system would, with request code 1.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant starts eight download requests. completeDownloads serves them all and returns
        // 8.
        assertEquals(8, completeDownloads(screen, 0));
        RecyclerView rv = screen.findViewById(R.id.rvExamination);
        // The list is built only once the downloads have been served.
        waitFor(() -> rv.getAdapter() != null);
        assertEquals(8, rv.getAdapter().getItemCount());
        assertEquals("Unit Test 1 - English", text(row(rv, 0), R.id.tvHeader));
    }

    @Test
    public void circularSaveAskedBeforeTheStoragePermissionWritesTheFileOnceGranted() {
        Activity screen = openNewestCircular();
        RecyclerView items = screen.findViewById(R.id.rv_circulars_subject);
        // Save pressed before any grant only asks for the permission.
        row(items, 0).findViewById(R.id.tvSave).performClick();
        File file = new File(downloads, "NIIT/annual_day_schedule.txt");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Nothing is written before the grant arrives.
        assertFalse(file.exists());
        grantStorageIfTheTargetCan();
        // The grant result alone writes the file the earlier tap asked for, without a second tap.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Annual Day schedule: 2 pm to 4 pm rehearsals in the hall.", contents(file));
        waitFor(() -> screen.getString(R.string.circular_save).equals(TestApp.snackbar(screen)));
    }

    /** The text of the file under Downloads/NIIT that the app's file provider address stands for. */
    private String opened(Activity screen, Uri uri) throws Exception {
        // Walks every file under Downloads/NIIT and builds each one's content URI with the same
        // authority. The first file whose URI equals the given one is read, and an AssertionError
        // is thrown when none matches.
        try (Stream<Path> files = Files.walk(new File(downloads, "NIIT").toPath())) {
            // Casting the method reference to Iterable lets the for-each loop consume the stream.
            for (Path file : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(file) && uri.equals(GenericFileProvider.getUriForFile(screen, AUTHORITY, file.toFile()))) {
                    return contents(file.toFile());
                }
            }
        }
        throw new AssertionError("no file for " + uri);
    }

    /** The file's text, or "" while it cannot be read. */
    private static String contents(File file) {
        // A missing or unreadable file gives "" instead of an exception, so waits can poll a file
        // until it is complete.
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** The download service's part: fetches each new request's address to its destination and broadcasts completion. */
    private static long completeDownloads(Activity screen, long done) throws Exception {
        // Example: the first call with done 0 and eight requests queued serves ids 0 to 7 and
        // returns 8. The see-more call passes 8, serves id 8 and returns 9.
        ShadowDownloadManager service = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
        // Waits until at least one request beyond those already served is queued.
        waitFor(() -> service.getRequestCount() > done);
        for (long id = done; id < service.getRequestCount(); id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(service.getRequest(id));
            // The destination is a file URI, and its path is where the app expects the file.
            File to = new File(request.getDestination().getPath());
            // Creates the folders the destination needs before copying.
            to.getParentFile().mkdirs();
            // Opens the request's URI as a URL and copies the body over any existing file.
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // Announces completion with the request id, as the platform's download service would.
            screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        // The total queued is returned so the next call can pass it as done.
        return service.getRequestCount();
    }

    @Test
    public void reportScreenStaysOpenOnTheReport() {
        // The report address travels in the report_url extra. The screen must stay open, and its
        // WebView must load exactly that address.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowReportActivity.class)
                .putExtra("report_url", TestApp.schoolUrl(server) + "/files/report.html");
        Activity screen = Robolectric.buildActivity(ShowReportActivity.class, intent).setup().get();
        assertFalse(screen.isFinishing());
        assertEquals(TestApp.schoolUrl(server) + "/files/report.html", shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void examinationReportsAreListedWhenDownloadedAndViewOnPageTwoOpensItsOwnReport() throws Exception {
        // Granted before opening, so downloads start without any permission result being
        // delivered.
        grantStorageIfTheTargetCan();
        Activity screen = open("Examination");
        RecyclerView rv = screen.findViewById(R.id.rvExamination);
        ShadowDownloadManager service = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
        waitFor(() -> service.getRequestCount() == 8);
        // The requests are queued but none has completed, so there is no list yet.
        assertNull(rv.getAdapter());
        // done is 8 after this call.
        long done = completeDownloads(screen, 0);
        View first = row(rv, 0);
        assertEquals("Unit Test 1 - English", text(first, R.id.tvHeader));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_seeMore).getVisibility());

        click(screen, R.id.tv_seeMore);
        // See-more queues one more report. Serving from 8 brings the total to 9.
        assertEquals(9, completeDownloads(screen, done));
        waitFor(() -> rv.getAdapter().getItemCount() == 9);
        View last = row(rv, 8);
        assertEquals("Half Yearly - Report Card", text(last, R.id.tvHeader));
        // The second page's row opens a PDF through a content URI whose file holds that row's
        // report title.
        last.findViewById(R.id.tvView).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(opened(screen, view.getData()).contains("(Half Yearly - Report Card - "));

        // The wait polls until the saved file holds the title and ends with the PDF end marker, so
        // the file is fully written.
        last.findViewById(R.id.tvSave).performClick();
        File saved = new File(downloads, "NIIT/2001_HY_ReportCard.pdf");
        waitFor(() -> contents(saved).contains("(Half Yearly - Report Card - ") && contents(saved).endsWith("%%EOF\n"));
        // A row of the first page still opens its own report.
        row(rv, 0).findViewById(R.id.tvView).performClick();
        // The first row's view intent must lead to its own report, not the one just opened.
        assertTrue(opened(screen, shadowOf(screen).getNextStartedActivity().getData()).contains("(Unit Test 1 - English - "));
    }
}
