// Attendance chart from its dashboard tile: one bar per month of the session so far, a bar opens its month.
package com.niit.parentapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.niit.parentapp.activity.AttendanceCalanderActivity;
import com.niit.parentapp.activity.BarChartActivity;
import com.niit.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttendanceChartTest {
    /**
     * A fixed size makes bars() and tap() agree on where each bar is drawn.
     */
    private static final int WIDTH = 1000;
    private static final int HEIGHT = 800;

    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in, taps the dashboard's attendance tile and returns the chart screen once its bars came. */
    static Activity openChart(SchoolServer server) {
        Activity home = TestApp.home(server);
        String label = home.getString(R.string.attendance_Home);
        // A one-element array, because the lambda cannot assign a local variable.
        View[] tile = new View[1];
        TestApp.waitFor(() -> {
            RecyclerView tiles = home.findViewById(R.id.rv_data_types);
            // The list may be null or empty until the dashboard has inflated, so the wait keeps
            // polling.
            for (int i = 0; tiles != null && i < tiles.getChildCount(); i++) {
                TextView text = tiles.getChildAt(i).findViewById(R.id.tv_desc);
                // The tile is found by its label text, so its position in the grid does not
                // matter.
                if (label.equals(text.getText().toString())) {
                    tile[0] = tiles.getChildAt(i);
                }
            }
            return tile[0] != null;
        });
        tile[0].performClick();
        Activity chart = TestApp.next(home);
        // The chart becomes visible only after its data arrived.
        TestApp.waitFor(() -> chart.findViewById(R.id.chart1).getVisibility() == View.VISIBLE);
        return chart;
    }

    /** Lays the chart out at WIDTH x HEIGHT (the window's own layout pass may have sized it otherwise). */
    private static BarChart laidOut(Activity chartScreen) {
        BarChart chart = chartScreen.findViewById(R.id.chart1);
        // EXACTLY specs force WIDTH x HEIGHT whatever size the parent would give.
        chart.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, WIDTH, HEIGHT);
        return chart;
    }

    /** The centres of the bars as drawn at WIDTH x HEIGHT, left to right, found by the bars' colours. */
    static List<float[]> bars(Activity chartScreen) {
        // Bars are found from the drawn pixels, so the centres are points a tap really hits.
        BarChart chart = laidOut(chartScreen);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        int[] pixels = new int[WIDTH * HEIGHT];
        bitmap.getPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        List<float[]> bars = new ArrayList<>();
        int start = -1, top = 0, bottom = 0;
        // x runs one column past the edge. That column has no pixels because the inner loop is
        // skipped, so a bar touching the right edge still gets closed.
        for (int x = 0; x <= WIDTH; x++) {
            int first = -1, last = -1;
            for (int y = 0; x < WIDTH && y < HEIGHT; y++) {
                if (isBarColour(pixels[y * WIDTH + x])) {
                    last = y;
                    // first is the topmost bar pixel in this column and last the bottommost.
                    first = first < 0 ? y : first;
                }
            }
            // A bar's vertical extent is taken from its first column only.
            if (first >= 0 && start < 0) {
                start = x;
                top = first;
                bottom = last;
            } else if (first < 0 && start >= 0) {
                // x - 1 is the bar's last coloured column. Columns 100 to 139 give a centre x of
                // 119.5.
                bars.add(new float[]{(start + x - 1) / 2f, (top + bottom) / 2f});
                start = -1;
            }
        }
        return bars;
    }

    /**
     * Only exact ARGB matches count, so blended edge pixels fall outside a bar.
     */
    private static boolean isBarColour(int pixel) {
        for (int colour : BarChartActivity.COLORS) {
            if (pixel == colour) {
                return true;
            }
        }
        return false;
    }

    /** Taps the chart at a bar and returns the screen the tap opens. */
    static Activity tap(Activity chartScreen, float[] bar) {
        // The chart is laid out again so the touch uses the same frame as bars().
        BarChart chart = laidOut(chartScreen);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart make a tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar[0], bar[1], 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bar[0], bar[1], 0));
        return TestApp.next(chartScreen);
    }

    /** First year of the April-to-March session holding the day. */
    static int sessionYear(LocalDate day) {
        // March 2025 gives 2024; April 2025 gives 2025.
        return day.getMonthValue() >= 4 ? day.getYear() : day.getYear() - 1;
    }

    @Test
    public void barPerMonthSoFarAndTapOpensThatMonth() {
        Activity chart = openChart(server);
        LocalDate today = LocalDate.now();
        int sessionYear = sessionYear(today);

        // The session's records run from April; months still to come have no bar.
        List<float[]> bars = bars(chart);
        // Counts months from April through the current month. With today in February 2025 and a
        // session year of 2024, 12 + 2 - 3 = 11.
        assertEquals((today.getYear() - sessionYear) * 12 + today.getMonthValue() - 3, bars.size());

        Activity april = tap(chart, bars.get(0));
        assertTrue(april instanceof AttendanceCalanderActivity);
        // getIntExtra defaults to 0, so a missing extra fails here.
        assertEquals(4, april.getIntent().getIntExtra("CalendarIndex", 0));
        assertEquals(sessionYear, april.getIntent().getIntExtra("select_year", 0));

        Activity thisMonth = tap(chart, bars.get(bars.size() - 1));
        assertTrue(thisMonth instanceof AttendanceCalanderActivity);
        assertEquals(today.getMonthValue(), thisMonth.getIntent().getIntExtra("CalendarIndex", 0));
        // From January to March this year is one more than the session year.
        assertEquals(today.getYear(), thisMonth.getIntent().getIntExtra("select_year", 0));
    }
}
