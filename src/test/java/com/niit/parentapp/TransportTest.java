// Transport: the tracking page and the route with the bus, from the dashboard tile against the stand-in server.
package com.niit.parentapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.niit.parentapp.activity.RouteDetailsActivity;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Each test gets a fresh server from startServer and drops it in stopServer. The tests differ
 * mainly in the student_id saved in preferences after login: none, 2002 or 2003. Each value leads
 * the server to a different kind of answer.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {
    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed, and every address below reads the real port back from server.port()
        // rather than assuming one.
        server = SchoolServer.start(0);
        // MAPS_URL is a static field, so it outlives a single test. It is set again before each
        // test, before any activity is built, so that requests made from that base go to this
        // test's server.
        APIExecutor.MAPS_URL = "http://127.0.0.1:" + server.port() + "/";
    }

    @After
    public void stopServer() {
        // Stopping here means the next test's start(0) never meets a server left over from this
        // one.
        server.stop();
    }

    /** The dashboard tile labelled Transport, scrolled into view. */
    private static View transportTile(Activity home) {
        // TestApp.tile could not be used here because the label is read from
        // R.string.transport_menu and the tile view itself is needed.
        RecyclerView tiles = home.findViewById(R.id.rv_data_types);
        String label = home.getString(R.string.transport_menu);
        View[] found = new View[1];
        TestApp.waitFor(() -> {
            // If the adapter is not attached yet, the loop ends at once and the lambda returns
            // false. TestApp.waitFor then idles and asks again, and it fails the test after its
            // 15-second limit.
            for (int i = 0; tiles.getAdapter() != null && i < tiles.getAdapter().getItemCount(); i++) {
                tiles.scrollToPosition(i);
                // Idling after each scroll lets the RecyclerView lay out, so
                // findViewHolderForAdapterPosition can return a holder for position i. Without
                // this it would stay null.
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder holder = tiles.findViewHolderForAdapterPosition(i);
                if (holder != null && label.equals(((TextView) holder.itemView.findViewById(R.id.tv_desc)).getText().toString())) {
                    found[0] = holder.itemView;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static Activity openTransport(Activity home) {
        transportTile(home).performClick();
        return TestApp.next(home);
    }

    private static void idleFor(int seconds) {
        // This advances the paused main looper's clock, so posts delayed by up to that many
        // seconds run. TestApp.waitFor only runs tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void trackingPageShowsRouteAndLoadsGpsDeskAddress() {
        Activity home = TestApp.home(server);
        // The id is saved after login and before the tile is tapped. By the assertions that
        // follow, student 2002 gets a tracking-page route, R9, with route number 9, passed to the
        // screen as extras.
        CommonUtils.savePreferencesString(home, "student_id", "2002");
        Activity route = openTransport(home);
        String url = route.getIntent().getStringExtra("GPS_DESK_URL");
        assertEquals("http://127.0.0.1:" + server.port() + "/gpsdesk/track?routeid=R9", url);
        assertEquals("9", route.getIntent().getStringExtra("ROUTE_NO"));
        assertEquals(route.getString(R.string.transport_route_header, "9"), TestApp.text(route, R.id.tvHeader));
        WebView webView = route.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // The shadow only records the URL given to the WebView; no page is fetched or rendered.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void routeDetailsAndBusAskedAgain() {
        Activity home = TestApp.home(server);
        Activity route = openTransport(home);
        // With no student saved, the tile opens the screen with no extras at all. Everything
        // checked below therefore comes from the screen's own requests.
        assertNull(route.getIntent().getExtras());
        // The route answer arrives from the server's thread, so the test waits rather than
        // asserting at once.
        TestApp.waitFor(() -> TestApp.text(route, R.id.tvRouteNo).equals("7"));
        assertEquals(route.getString(R.string.transport_menu), TestApp.text(route, R.id.tvHeader));
        assertEquals("Kathriguppe Circle", TestApp.text(route, R.id.tvPickup));
        assertEquals("Padmanabhanagar", TestApp.text(route, R.id.tvDrop));
        assertEquals("Ramesh Kumar", TestApp.text(route, R.id.tvDriverName));
        assertEquals("9845070707", TestApp.text(route, R.id.tvDriverMobile));
        LinearLayout stops = route.findViewById(R.id.llStops);
        // There are five stops; only the first and last rows are checked, and text2 is the stop
        // times formatted from the two strings.
        assertEquals(5, stops.getChildCount());
        assertEquals("Banashankari Temple", ((TextView) stops.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals(route.getString(R.string.transport_stop_times, "07:05", "15:10"),
                ((TextView) stops.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());
        assertEquals("Greenfield Public School", ((TextView) stops.getChildAt(4).findViewById(android.R.id.text1)).getText().toString());
        assertEquals(View.GONE, route.findViewById(R.id.webView).getVisibility());

        View busTime = route.findViewById(R.id.tvBusTime);
        // The bus time stays hidden until the first bus answer. That request runs only once the
        // clock is advanced, which idleFor(5) does.
        assertEquals(View.GONE, busTime.getVisibility());
        idleFor(5);
        TestApp.waitFor(() -> busTime.getVisibility() == View.VISIBLE);
        String first = TestApp.text(route, R.id.tvBusTime);
        // Each later answer is asked for after the refresh delay; the server's time moves on.
        TestApp.waitFor(() -> {
            idleFor(5);
            return !TestApp.text(route, R.id.tvBusTime).equals(first);
        });
    }

    @Test
    public void busIsNotAskedWhilePaused() throws Exception {
        Activity home = TestApp.home(server);
        // The screen is built through its controller so that the test can pause and resume it.
        ActivityController<RouteDetailsActivity> controller = Robolectric.buildActivity(RouteDetailsActivity.class,
                new Intent(home, RouteDetailsActivity.class)).setup();
        RouteDetailsActivity route = controller.get();
        TestApp.waitFor(() -> TestApp.text(route, R.id.tvRouteNo).equals("7"));
        idleFor(5);
        TestApp.waitFor(() -> route.findViewById(R.id.tvBusTime).getVisibility() == View.VISIBLE);
        String shown = TestApp.text(route, R.id.tvBusTime);
        controller.pause();
        // The real sleep lets an answer already on its way arrive. idleFor(30) would then fire any
        // refresh still posted after the pause, and the last sleep and idle deliver whatever that
        // refresh brought. The shown time must not change.
        Thread.sleep(1100);
        idleFor(30);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, TestApp.text(route, R.id.tvBusTime));
        controller.resume();
        // After resume, the time has to change again, so asking for the bus must restart without a
        // new screen.
        TestApp.waitFor(() -> {
            idleFor(5);
            return !TestApp.text(route, R.id.tvBusTime).equals(shown);
        });
    }

    @Test
    public void withoutExtrasAGpsDeskRouteShowsTrackingPage() {
        Activity home = TestApp.home(server);
        CommonUtils.savePreferencesString(home, "student_id", "2002");
        Activity route = Robolectric.buildActivity(RouteDetailsActivity.class,
                new Intent(home, RouteDetailsActivity.class)).setup().get();
        WebView webView = route.findViewById(R.id.webView);
        // Without extras, the screen finds the GPS desk route for student 2002 by itself and then
        // shows the tracking page.
        TestApp.waitFor(() -> webView.getVisibility() == View.VISIBLE);
        assertEquals("http://127.0.0.1:" + server.port() + "/gpsdesk/track?routeid=R9", shadowOf(webView).getLastLoadedUrl());
        assertEquals(route.getString(R.string.transport_route_header, "9"), TestApp.text(route, R.id.tvHeader));
    }

    @Test
    public void refusedAnswerShowsServerMessage() {
        Activity home = TestApp.home(server);
        // By the assertions below, the server refuses student 2003. Its message reaches the user
        // as a toast word for word, and no route fields or stop rows are filled.
        CommonUtils.savePreferencesString(home, "student_id", "2003");
        Activity route = Robolectric.buildActivity(RouteDetailsActivity.class,
                new Intent(home, RouteDetailsActivity.class)).setup().get();
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No student 2003 for this user.", ShadowToast.getTextOfLatestToast());
        assertEquals("", TestApp.text(route, R.id.tvRouteNo));
        assertFalse(((ViewGroup) route.findViewById(R.id.llStops)).getChildCount() > 0);
    }
}
