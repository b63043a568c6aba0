// Assignments from the dashboard tile: the month grid marks assignment days, a tap lists the day's assignments.
package com.niit.parentapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.niit.parentapp.activity.AssignmentsActivity;
import com.niit.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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
        TestApp.waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 0);
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            tiles.scrollToPosition(i);
            tiles.measure(0, 0);
            tiles.layout(0, 0, 1080, 4000);
            RecyclerView.ViewHolder tile = tiles.findViewHolderForAdapterPosition(i);
            if (label.equals(((TextView) tile.itemView.findViewById(R.id.tv_desc)).getText().toString())) {
                tile.itemView.performClick();
                Activity screen = TestApp.next(home);
                GridView grid = screen.findViewById(R.id.calendar);
                TestApp.waitFor(() -> grid.getAdapter() != null);
                return screen;
            }
        }
        throw new AssertionError("no tile " + label);
    }

    /** The grid's cell view for this day of the month shown (not a padding cell). */
    static TextView day(Activity screen, int day) {
        GridView grid = screen.findViewById(R.id.calendar);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String cell = (String) grid.getAdapter().getItem(i);
            if (cell.startsWith(day + "-") && !cell.contains("-GREY-")) {
                return grid.getAdapter().getView(i, null, grid).findViewById(R.id.calendar_day_gridcell);
            }
        }
        throw new AssertionError("no day " + day);
    }

    static TextView leadingBlank(Activity screen) {
        GridView grid = screen.findViewById(R.id.calendar);
        return grid.getAdapter().getView(0, null, grid).findViewById(R.id.calendar_day_gridcell);
    }

    static boolean marked(TextView cell) {
        return cell.getBackground() != null && shadowOf(cell.getBackground()).getCreatedFromResId() == R.drawable.circle_event_two;
    }

    private static List<String> titles(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.rvAssignment);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvAssignmentTitle)).getText().toString());
        }
        return titles;
    }

    private static void tap(Activity screen, TextView cell, int rows) {
        cell.performClick();
        RecyclerView list = screen.findViewById(R.id.rvAssignment);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == rows);
    }

    private static String monthTitle(LocalDate month) {
        return month.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault()) + " " + month.getYear();
    }

    @Test
    public void monthGridMarksAssignmentDaysAndATapListsThatDaysAssignments() {
        Activity screen = openTile(TestApp.home(server), "Assignment");
        assertEquals(AssignmentsActivity.class, screen.getClass());
        assertEquals("Assignments", TestApp.text(screen, R.id.tvHeader));
        assertEquals(monthTitle(LocalDate.now()), TestApp.text(screen, R.id.currentmonth));
        assertEquals(true, marked(day(screen, 5)));
        assertEquals(false, marked(day(screen, 4)));

        tap(screen, day(screen, 5), 2);
        assertEquals(List.of("Fractions worksheet", "Parts of a plant"), titles(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.tvNodata).getVisibility());
    }

    @Test
    public void prevAndNextMoveAMonth() {
        Activity screen = openTile(TestApp.home(server), "Assignment");
        TestApp.click(screen, R.id.prevMonth);
        TestApp.waitFor(() -> TestApp.text(screen, R.id.currentmonth).equals(monthTitle(LocalDate.now().minusMonths(1))));
        tap(screen, day(screen, 14), 1);
        assertEquals(List.of("Poem recitation"), titles(screen));

        TestApp.click(screen, R.id.nextMonth);
        TestApp.waitFor(() -> TestApp.text(screen, R.id.currentmonth).equals(monthTitle(LocalDate.now())));
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rvAssignment)).getAdapter().getItemCount());
        assertEquals(true, marked(day(screen, 11)));
    }

    @Test
    public void blankCellTappedAfterAMarkedDayLoadsNoOtherDay() {
        Activity screen = openTile(TestApp.home(server), "Assignment");
        tap(screen, day(screen, 9), 1);
        GridView grid = screen.findViewById(R.id.calendar);
        int last = grid.getAdapter().getCount() - 1;
        // The last cell is a blank of the next month whenever the month does not end on a Saturday; the first a blank of the month before.
        TextView blank = ((String) grid.getAdapter().getItem(last)).contains("-GREY-")
                ? grid.getAdapter().getView(last, null, grid).findViewById(R.id.calendar_day_gridcell)
                : leadingBlank(screen);
        blank.performClick();
        // A request would have put up its progress dialog at once.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("Rivers of India"), titles(screen));
    }

    @Test
    public void emptyAnswerShowsNoData() {
        AssignmentsActivity screen = (AssignmentsActivity) openTile(TestApp.home(server), "Assignment");
        screen.onGridItemClickListener(0, 1, 1);
        TestApp.waitFor(() -> screen.findViewById(R.id.tvNodata).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rvAssignment)).getAdapter().getItemCount());
    }
}
