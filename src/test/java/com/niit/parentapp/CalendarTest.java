// School calendar from the dashboard tile: a day's events, days without any, blank cells, months within the session.
package com.niit.parentapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.niit.parentapp.activity.CalendarActivity;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The header text as the screen shows it: the month's full name in the default locale, a
     * space, then the year, e.g. March and the year for any March date.
     */
    private static String title(LocalDate month) {
        return month.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault()) + " " + month.getYear();
    }

    private static List<String> events(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.rvEvents);
        // The list is measured unbounded and laid out 4000 pixels tall so every event gets a child
        // view; the children are counted only after this layout.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvEvent)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks an arrow, then polls until the header shows the title of to; only that title
     * satisfies the wait, so to must be the month one step away.
     */
    private static void move(Activity screen, int arrow, LocalDate to) {
        TestApp.click(screen, arrow);
        TestApp.waitFor(() -> TestApp.text(screen, R.id.currentMonth).equals(title(to)));
    }

    @Test
    public void aTapOnADayListsItsEvents() {
        Activity screen = AssignmentsTest.openTile(TestApp.home(server), "Calendar");
        assertEquals(CalendarActivity.class, screen.getClass());
        assertEquals("Calendar", TestApp.text(screen, R.id.tvHeader));
        assertEquals(title(LocalDate.now()), TestApp.text(screen, R.id.currentMonth));
        // The 18th of the current month carries a mark, and tapping it lists its two events in
        // this order.
        assertEquals(true, AssignmentsTest.marked(AssignmentsTest.day(screen, 18)));

        AssignmentsTest.day(screen, 18).performClick();
        assertEquals(List.of("Science Exhibition", "Inter-house Quiz"), events(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.tvNodata).getVisibility());
    }

    @Test
    public void aDayWithoutEventsShowsNoData() {
        Activity screen = AssignmentsTest.openTile(TestApp.home(server), "Calendar");
        // Day 6 fills the list first, so the empty result for day 1 shows that a tap replaces the
        // events rather than adding to them.
        AssignmentsTest.day(screen, 6).performClick();
        assertEquals(List.of("Parent-Teacher Meeting"), events(screen));

        AssignmentsTest.day(screen, 1).performClick();
        assertEquals(List.of(), events(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNodata).getVisibility());
    }

    @Test
    public void aTapOnALeadingBlankCellChangesNothing() {
        Activity screen = AssignmentsTest.openTile(TestApp.home(server), "Calendar");
        GridView grid = screen.findViewById(R.id.calendar);
        // A month starting on a Sunday has no leading blank: step to one that has.
        LocalDate shown = LocalDate.now();
        // April is the session's first month, where the back arrow stops, so from April the search
        // steps forward instead.
        boolean back = shown.getMonth() != Month.APRIL;
        // Steps a month at a time until the grid's first cell holds -GREY-, the marker of a
        // leading blank.
        while (!((String) grid.getAdapter().getItem(0)).contains("-GREY-")) {
            shown = back ? shown.minusMonths(1) : shown.plusMonths(1);
            move(screen, back ? R.id.prevMonth : R.id.nextMonth, shown);
        }
        // Day 1 is tapped before the blank, and after the blank tap tvNodata must still be
        // visible.
        AssignmentsTest.day(screen, 1).performClick();
        AssignmentsTest.leadingBlank(screen).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNodata).getVisibility());
    }

    @Test
    public void monthsMoveWithinTheSession() {
        Activity screen = AssignmentsTest.openTile(TestApp.home(server), "Calendar");
        LocalDate shown = LocalDate.now();
        // From April the test looks ahead to the next month's 10th and comes back; otherwise it
        // checks the previous month's 22nd, and shown then tracks that month.
        if (shown.getMonth() == Month.APRIL) {
            move(screen, R.id.nextMonth, shown.plusMonths(1));
            AssignmentsTest.day(screen, 10).performClick();
            assertEquals(List.of("Annual Day"), events(screen));
            move(screen, R.id.prevMonth, shown);
        } else {
            move(screen, R.id.prevMonth, shown.minusMonths(1));
            AssignmentsTest.day(screen, 22).performClick();
            assertEquals(List.of("Sports Day"), events(screen));
            shown = shown.minusMonths(1);
        }
        // Back to April, the session's first month, where the back arrow stops.
        while (shown.getMonth() != Month.APRIL) {
            shown = shown.minusMonths(1);
            move(screen, R.id.prevMonth, shown);
        }
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.prevMonth).getVisibility());
        // A click on the hidden arrow must open no dialog and leave the header on April.
        TestApp.click(screen, R.id.prevMonth);
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        assertEquals(title(shown), TestApp.text(screen, R.id.currentMonth));
    }

    @Test
    public void anEarlierSessionOpensOnItsLastMonth() {
        Activity home = TestApp.home(server);
        // The same April-to-March rule as AttendanceChartTest.sessionYear: before April, the
        // session began in the previous year.
        int sessionYear = LocalDate.now().getMonthValue() >= 4 ? LocalDate.now().getYear() : LocalDate.now().getYear() - 1;
        // As SwitchSessionActivity saves the session chosen.
        CommonUtils.savePreferencesString(home, "start_date", "01/04/" + (sessionYear - 1));
        // Dates are saved as dd/MM/yyyy, from April of the year before sessionYear to March of
        // sessionYear, which is the session before the current one.
        CommonUtils.savePreferencesString(home, "end_date", "31/03/" + sessionYear);
        Activity screen = AssignmentsTest.openTile(home, "Calendar");
        // An earlier session opens on its closing March, with next hidden because March ends it
        // and prev still shown.
        assertEquals(title(LocalDate.of(sessionYear, 3, 1)), TestApp.text(screen, R.id.currentMonth));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.nextMonth).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.prevMonth).getVisibility());
    }
}
