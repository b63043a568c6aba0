// Attendance month from a chart bar: the month's five counts, and stepping months only within the session.
package com.niit.parentapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.niit.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.DayOfWeek;
import java.time.LocalDate;

/**
 * Robolectric with native graphics, so the chart that AttendanceChartTest.openChart opens draws
 * real pixels for bars() to find by colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttendanceCalendarTest {
    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // Each test starts its own server here and stops it in stopServer, so no state carries
        // from one test to the next.
        server = SchoolServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstMonthCountsAndStepsWithinSession() {
        Activity chart = AttendanceChartTest.openChart(server);
        // The leftmost bar is the session's April, as AttendanceChartTest checks, so this tap
        // opens April's calendar.
        Activity calendar = AttendanceChartTest.tap(chart, AttendanceChartTest.bars(chart).get(0));
        LocalDate today = LocalDate.now();
        int sessionYear = AttendanceChartTest.sessionYear(today);
        TestApp.waitFor(() -> calendar.findViewById(R.id.llCalender).getVisibility() == View.VISIBLE);
        assertEquals("April " + sessionYear, TestApp.text(calendar, R.id.currentmonth));

        // The first child was absent on April 8th; the other school days up to today count as present.
        int present = 0, absent = 0;
        // Walks April day by day up to today, or to April's end once the month is past, and
        // Sundays count as neither present nor absent. If today is April 5th, only the 1st to the
        // 5th count and the absence on the 8th is not reached yet; if the 8th is a Sunday it is
        // skipped and absent stays 0.
        for (LocalDate day = LocalDate.of(sessionYear, 4, 1); day.getMonthValue() == 4 && !day.isAfter(today); day = day.plusDays(1)) {
            if (day.getDayOfWeek() != DayOfWeek.SUNDAY) {
                if (day.getDayOfMonth() == 8) {
                    absent++;
                } else {
                    present++;
                }
            }
        }
        // Each label is the count joined straight to its string resource with no space, e.g. 20
        // followed by the present text.
        assertEquals(present + calendar.getString(R.string.present), TestApp.text(calendar, R.id.tvPresent));
        assertEquals(absent + calendar.getString(R.string.abbsent), TestApp.text(calendar, R.id.tvAbsent));
        assertEquals(0 + calendar.getString(R.string.leave), TestApp.text(calendar, R.id.tvLeave));
        assertEquals(0 + calendar.getString(R.string.ist_half), TestApp.text(calendar, R.id.tvFirstHalf));
        assertEquals(0 + calendar.getString(R.string.secnd_half), TestApp.text(calendar, R.id.tvSecondHalf));

        // April opens the session: no way back from it. Had it stepped back, "next" would show April again.
        assertEquals(View.INVISIBLE, calendar.findViewById(R.id.prevMonth).getVisibility());
        TestApp.click(calendar, R.id.prevMonth);
        TestApp.click(calendar, R.id.nextMonth);
        // Polls until the title reads May, so next moved exactly one month forward from April.
        TestApp.waitFor(() -> TestApp.text(calendar, R.id.currentmonth).equals("May " + sessionYear));
        TestApp.click(calendar, R.id.prevMonth);
        TestApp.waitFor(() -> TestApp.text(calendar, R.id.currentmonth).equals("April " + sessionYear));
    }
}
