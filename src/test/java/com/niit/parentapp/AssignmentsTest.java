// Assignments from the dashboard tile: the month grid marks assignment days, a tap lists the day's assignments.
package com.niit.parentapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.niit.parentapp.activity.AssignmentsActivity;
import com.niit.parentapp.activity.AssignmentsOldActivity;
import com.niit.parentapp.adapter.AssignmentAdapter;
import com.niit.parentapp.adapter.GridCellAssignmentAdapter;
import com.niit.parentapp.model.Assignment;
import com.niit.parentapp.webApi.AssignmentMonth;
import com.niit.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each test gets a newly started SchoolServer from startServer, stopped by stopServer. The static
 * helpers are package-visible and work on any screen with the calendar grid.
 */
@RunWith(RobolectricTestRunner.class)
public class AssignmentsTest {
    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the home screen's dashboard tile with this label and returns the screen it starts, with its month loaded. */
    static Activity openTile(Activity home, String label) {
        RecyclerView tiles = home.findViewById(R.id.rv_data_types);
        // Waits until the dashboard tiles are bound.
        TestApp.waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 0);
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            // Scrolls to the tile and lays the list out on a 1080 by 4000 area, so position i has
            // a bound holder to read and click.
            tiles.scrollToPosition(i);
            tiles.measure(0, 0);
            tiles.layout(0, 0, 1080, 4000);
            RecyclerView.ViewHolder tile = tiles.findViewHolderForAdapterPosition(i);
            if (label.equals(((TextView) tile.itemView.findViewById(R.id.tv_desc)).getText().toString())) {
                tile.itemView.performClick();
                Activity screen = TestApp.next(home);
                GridView grid = screen.findViewById(R.id.calendar);
                // Returns only once the calendar grid has an adapter.
                TestApp.waitFor(() -> grid.getAdapter() != null);
                return screen;
            }
        }
        // Thrown when no tile's description equals the label.
        throw new AssertionError("no tile " + label);
    }

    /** The grid's cell view for this day of the month shown (not a padding cell). */
    static TextView day(Activity screen, int day) {
        GridView grid = screen.findViewById(R.id.calendar);
        // Builds a fresh cell view for the day's position rather than reading one already on
        // screen.
        return grid.getAdapter().getView(position(grid, day), null, grid).findViewById(R.id.calendar_day_gridcell);
    }

    /** The grid position of this day of the month shown. */
    static int position(GridView grid, int day) {
        // Grid items are strings that start with the day number and a dash, and cells of the
        // neighbouring months contain -GREY-. Example: day 1 matches an item starting 1- but not
        // one starting 11-.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String cell = (String) grid.getAdapter().getItem(i);
            if (cell.startsWith(day + "-") && !cell.contains("-GREY-")) {
                return i;
            }
        }
        throw new AssertionError("no day " + day);
    }

    static TextView leadingBlank(Activity screen) {
        GridView grid = screen.findViewById(R.id.calendar);
        // Position 0 is the grid's first cell. The blank-cell test uses it only when the last cell
        // is not a blank.
        return grid.getAdapter().getView(0, null, grid).findViewById(R.id.calendar_day_gridcell);
    }

    static boolean marked(TextView cell) {
        // A day counts as marked when its background was made from circle_event_two. A cell
        // without a background is never marked.
        return cell.getBackground() != null && shadowOf(cell.getBackground()).getCreatedFromResId() == R.drawable.circle_event_two;
    }

    static boolean selected(TextView cell) {
        // Selected means the background was made from circle_event_selected. A missing background
        // counts as not selected.
        return cell.getBackground() != null && shadowOf(cell.getBackground()).getCreatedFromResId() == R.drawable.circle_event_selected;
    }

    private static List<String> titles(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.rvAssignment);
        // Lays the list out on a tall area so its rows become child views. Only the children
        // present after layout are read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvAssignmentTitle)).getText().toString());
        }
        return titles;
    }

    private static void tap(Activity screen, TextView cell, int rows) {
        // Clicks the cell, then waits until the list holds exactly rows items.
        cell.performClick();
        RecyclerView list = screen.findViewById(R.id.rvAssignment);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == rows);
    }

    private static String monthTitle(LocalDate month) {
        // Builds the expected header from the full month name in the default locale, a space and
        // the year.
        return month.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault()) + " " + month.getYear();
    }

    @Test
    public void monthGridMarksAssignmentDaysAndATapListsThatDaysAssignments() {
        Activity screen = openTile(TestApp.home(server), "Assignment");
        assertEquals(AssignmentsActivity.class, screen.getClass());
        assertEquals("Assignments", TestApp.text(screen, R.id.tvHeader));
        // The screen opens on the current month.
        assertEquals(monthTitle(LocalDate.now()), TestApp.text(screen, R.id.currentmonth));
        // Day 5 has assignments in the server data and day 4 has none.
        assertEquals(true, marked(day(screen, 5)));
        assertEquals(false, marked(day(screen, 4)));

        // Tapping day 5 loads its two assignments.
        tap(screen, day(screen, 5), 2);
        assertEquals(List.of("Fractions worksheet", "Parts of a plant"), titles(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.tvNodata).getVisibility());
    }

    @Test
    public void prevAndNextMoveAMonth() {
        Activity screen = openTile(TestApp.home(server), "Assignment");
        TestApp.click(screen, R.id.prevMonth);
        // Waits until the header shows last month.
        TestApp.waitFor(() -> TestApp.text(screen, R.id.currentmonth).equals(monthTitle(LocalDate.now().minusMonths(1))));
        tap(screen, day(screen, 14), 1);
        assertEquals(List.of("Poem recitation"), titles(screen));

        TestApp.click(screen, R.id.nextMonth);
        TestApp.waitFor(() -> TestApp.text(screen, R.id.currentmonth).equals(monthTitle(LocalDate.now())));
        // Moving to the next month clears the day's list, while the grid still marks day 11.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rvAssignment)).getAdapter().getItemCount());
        assertEquals(true, marked(day(screen, 11)));
    }

    @Test
    public void blankCellTappedAfterAMarkedDayLoadsNoOtherDay() {
        Activity screen = openTile(TestApp.home(server), "Assignment");
        // Selects day 9 first, so its single assignment is listed.
        tap(screen, day(screen, 9), 1);
        GridView grid = screen.findViewById(R.id.calendar);
        // Index of the grid's last cell, checked below for the -GREY- marker.
        int last = grid.getAdapter().getCount() - 1;
        // The last cell is a blank of the next month whenever the month does not end on a Saturday; the first a blank of the month before.
        TextView blank = ((String) grid.getAdapter().getItem(last)).contains("-GREY-")
                ? grid.getAdapter().getView(last, null, grid).findViewById(R.id.calendar_day_gridcell)
                : leadingBlank(screen);
        blank.performClick();
        // A request would have put up its progress dialog at once.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        // The blank is not selected, and day 9's list stays as it was.
        assertEquals(false, selected(blank));
        assertEquals(List.of("Rivers of India"), titles(screen));
    }

    private static AssignmentMonth event(int day, int status) {
        // Builds a month entry for one day. Status 1 marks the day and 0 does not, as the grid
        // test shows.
        AssignmentMonth event = new AssignmentMonth();
        event.dayKey = day;
        event.assignmentStatus = status;
        return event;
    }

    @Test
    public void gridReadsEachDaysEventByItsDayKey() {
        AssignmentsActivity screen = (AssignmentsActivity) openTile(TestApp.home(server), "Assignment");
        LocalDate now = LocalDate.now();
        GridView grid = screen.findViewById(R.id.calendar);
        // Only some days, out of day order.
        grid.setAdapter(new GridCellAssignmentAdapter(screen, R.id.calendar_day_gridcell, now.getMonthValue(), now.getYear(),
                now.getMonthValue(), now.getYear(), List.of(event(9, 1), event(5, 1), event(1, 0)), screen));
        // Day 5's entry with status 1 is found even though it is not first, and day 1's status 0
        // leaves that day unmarked.
        assertEquals(true, marked(day(screen, 5)));
        assertEquals(false, marked(day(screen, 1)));
        // A cell view of a marked day, reused for a day without an entry.
        View cell = grid.getAdapter().getView(position(grid, 5), null, grid);
        grid.getAdapter().getView(position(grid, 20), cell, grid);
        assertEquals(false, marked(cell.findViewById(R.id.calendar_day_gridcell)));
        // Tapping day 9 loads its list through the screen passed as the adapter's last argument.
        tap(screen, day(screen, 9), 1);
        assertEquals(List.of("Rivers of India"), titles(screen));
    }

    /** Waits until no progress dialog is showing. */
    private static void settle() {
        // Polls until every shown ProgressDialog has closed, ignoring dialogs of other kinds.
        TestApp.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    private static String isoDay(int offset) {
        // Gives the ISO date (yyyy-MM-dd) that lies the given number of days from today. Negative
        // offsets give past days.
        return LocalDate.now().plusDays(offset).toString();
    }

    /** Gives the first child these assignments only: subject id, name, the day given and the day due (days from today). */
    private void assignments(Object[]... rows) {
        // Replaces the first child's assignments under the server lock. Ids and names carry the
        // running index, so the third row becomes T2 and "Mathematics 2".
        synchronized (server) {
            JsonArray list = new JsonArray();
            for (Object[] r : rows) {
                JsonObject a = new JsonObject();
                a.addProperty("assignmentID", "T" + list.size());
                // Each row must hold Integer, String, Integer, Integer in that order, or these
                // casts throw ClassCastException.
                a.addProperty("subjectID", (Integer) r[0]);
                a.addProperty("subjectName", (String) r[1]);
                a.addProperty("assignmentName", r[1] + " " + list.size());
                a.addProperty("assignmentDate", isoDay((Integer) r[2]));
                a.addProperty("endDate", isoDay((Integer) r[3]));
                list.add(a);
            }
            server.data().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("students").get(0).getAsJsonObject().add("assignments", list);
        }
    }

    private Activity openOld() {
        TestApp.home(server);
        // Signs in first, then builds AssignmentsOldActivity directly rather than through a tile.
        return Robolectric.buildActivity(AssignmentsOldActivity.class).setup().get();
    }

    @Test
    public void subjectListLoadsTheFirstSubjectsAssignmentsOnce() {
        // Two Mathematics assignments, given 1 and 2 days ago and due in 3 and 4 days.
        assignments(new Object[]{2, "Mathematics", -1, 3}, new Object[]{2, "Mathematics", -2, 4});
        RecyclerView list = openOld().findViewById(R.id.rvAssignment);
        // Waits for at least two rows and for every progress dialog to close, then requires
        // exactly two, so a second load that added the same rows again would show as four.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() >= 2);
        settle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void historyListsTheChosenDaysAssignmentsAndSeeMoreItsNextPage() {
        // Eleven assignments, each given and due yesterday.
        Object[][] rows = new Object[11][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new Object[]{2, "Mathematics", -1, -1};
        }
        assignments(rows);
        Activity screen = openOld();
        RecyclerView list = screen.findViewById(R.id.rvAssignment);
        TestApp.click(screen, R.id.tvHistory);
        // History shows a first page of ten rows.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvSeemore).getVisibility());
        TestApp.click(screen, R.id.tvSeemore);
        // See-more adds the eleventh to the same list, and the link is hidden afterwards.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals(View.GONE, screen.findViewById(R.id.tvSeemore).getVisibility());
    }

    @Test
    public void rowReboundToAnAssignmentWithoutDetailShowsNoFormerDescription() {
        Activity screen = openTile(TestApp.home(server), "Assignment");
        Assignment detailed = new Assignment();
        detailed.assignmentDetail = "<p>Read chapter 2.</p>";
        Assignment plain = new Assignment();
        plain.assignmentDetail = "";
        AssignmentAdapter adapter = new AssignmentAdapter(screen, List.of(detailed, plain));
        AssignmentAdapter.ViewHolder holder = adapter.onCreateViewHolder(screen.findViewById(R.id.rvAssignment), 0);
        // Binds the holder first to HTML detail and then to empty detail. The description must be
        // empty, not the former text.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", TestApp.text(holder.itemView, R.id.tvCircularDriscriptions));
    }

    @Test
    public void saveAskedBeforeTheStoragePermissionWritesTheFileOnceGranted() {
        Activity screen = openTile(TestApp.home(server), "Assignment");
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "NIIT/fractions.txt");
        // Deleted first, so the existence checks below see only what this test writes.
        file.delete();
        tap(screen, day(screen, 5), 2);
        RecyclerView list = screen.findViewById(R.id.rvAssignment);
        TestApp.row(list, 0).findViewById(R.id.tvSave).performClick();
        // The tap only asks for the permission and writes nothing.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(false, file.exists());
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivers the grant with request code 1. The file is written within this call, since it
        // is checked right after.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(true, file.exists());
        TestApp.waitFor(() -> screen.getString(R.string.assignment_save).equals(TestApp.snackbar(screen)));
    }

    @Test
    public void emptyAnswerShowsNoData() {
        AssignmentsActivity screen = (AssignmentsActivity) openTile(TestApp.home(server), "Assignment");
        // Calls the grid click callback directly. The empty answer it gets shows the no-data label
        // and leaves the list without rows.
        screen.onGridItemClickListener(0, 1, 1);
        TestApp.waitFor(() -> screen.findViewById(R.id.tvNodata).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rvAssignment)).getAdapter().getItemCount());
    }
}
