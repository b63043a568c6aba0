// The menu shell: home dashboard, side drawer, log out and the forced log-out on a changed password.
package com.niit.parentapp;

import static com.niit.parentapp.TestApp.next;
import static com.niit.parentapp.TestApp.text;
import static com.niit.parentapp.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.niit.parentapp.activity.AddMoreSchoolActivity;
import com.niit.parentapp.activity.LoginActivity;
import com.niit.parentapp.activity.TimeTableActivity;
import com.niit.parentapp.menudrawer.MenuActivity;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {
    /**
     * One stub server per test, created in startServer and stopped in stopServer.
     */
    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // Each test starts from a freshly started stub, so changes made to its data do not carry
        // over into other tests.
        server = SchoolServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void homeShowsStudentCardTilesAndBadgeAndATileOpensItsScreen() {
        Activity menu = TestApp.home(server);
        RecyclerView tiles = menu.findViewById(R.id.rv_data_types);
        // Both the tile adapter and the notification badge arrive asynchronously; the wait ends
        // only when the badge reads 5.
        waitFor(() -> tiles.getAdapter() != null && "5".equals(text(menu, R.id.tvNotificationCount)));
        assertEquals("Aarav Sharma", text(menu, R.id.tvName));
        assertEquals("Sec A", text(menu, R.id.tvSection));
        assertEquals("ADM2001", text(menu, R.id.tvAdminNo));
        assertEquals("Class V", text(menu, R.id.tvQualification));
        // Held under the server lock because the test reads the stub's shared JSON tree.
        synchronized (server) {
            // The header shows the second session in the stub's list (index 1), and its value must
            // match.
            JsonObject session = server.data().getAsJsonArray("sessions").get(1).getAsJsonObject();
            assertEquals(session.get("value").getAsString(), text(menu, R.id.tvSessionNo));
        }
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tvNotificationCount).getVisibility());
        assertEquals(14, tiles.getAdapter().getItemCount());

        // The tile is reached with a real touch rather than performClick, so the list's own touch
        // handling decides what opens; getNextStartedActivity reads the intent without launching
        // it.
        tap(menu, row(tiles, "Time Table"));
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(TimeTableActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void drawerShowsRowsAndAddSchoolRowOpensAddOnlyScreen() {
        Activity menu = TestApp.home(server);
        RecyclerView rows = menu.findViewById(R.id.rvMenue);
        // The drawer starts closed, so its list is not shown until the left icon is tapped.
        assertFalse(rows.isShown());
        TestApp.click(menu, R.id.ivLeft);
        assertTrue(rows.isShown());
        assertEquals("Aarav Sharma", text(menu, R.id.tvStudentName));
        assertEquals(11, rows.getAdapter().getItemCount());

        // The row is found by the string resource's text, so the test follows the app's own label.
        tap(menu, row(rows, menu.getString(R.string.add_school_menu)));
        Activity more = next(menu);
        assertEquals(AddMoreSchoolActivity.class, more.getClass());
        // The "menu" value of the From extra puts the add-school screen in add-only mode: the
        // submit button is gone and the add button is visible.
        assertEquals("menu", more.getIntent().getStringExtra("From"));
        assertEquals(View.GONE, more.findViewById(R.id.tvSubmit).getVisibility());
        assertEquals(View.VISIBLE, more.findViewById(R.id.tvAdd).getVisibility());
        // Choosing a drawer row closes the drawer.
        assertFalse(rows.isShown());
    }

    @Test
    public void logoutAsksFirstThenSignsOutAndStartingAgainLandsOnLogin() throws Exception {
        Activity menu = TestApp.home(server);
        // Remembered so the test can check that declining the log-out leaves the stored
        // preferences untouched.
        String start = CommonUtils.getPreferences(menu, "start_date");
        TestApp.click(menu, R.id.ivLeft);
        tap(menu, row(menu.findViewById(R.id.rvMenue), menu.getString(R.string.logout_menu)));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.wishtologout), ((TextView) confirm.findViewById(R.id.tv_logout)).getText().toString());
        // Declining only dismisses the confirm dialog.
        confirm.findViewById(R.id.tvNo).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(start, CommonUtils.getPreferences(menu, "start_date"));

        TestApp.click(menu, R.id.ivLeft);
        tap(menu, row(menu.findViewById(R.id.rvMenue), menu.getString(R.string.logout_menu)));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        Activity login = next(menu);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("logout", login.getIntent().getStringExtra("From"));
        // The login screen is started with FLAG_ACTIVITY_CLEAR_TASK set in its flags.
        assertTrue((login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("You have been logged out successfully.", TestApp.snackbar(menu));
        // After log-out the login form still holds the signed-in user name.
        assertEquals(TestApp.USER, text(login, R.id.etUserName));

        // A fresh launch after log-out starts on the login screen rather than the home screen.
        assertEquals(LoginActivity.class, AppStart.launch(server).getClass());
    }

    @Test
    public void passwordChangedElsewhereLogsOutOnReturn() throws Exception {
        TestApp.home(server);
        synchronized (server) {
            // Changing the password in the stub's data means the password the app holds no longer
            // matches the server's.
            server.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("password", "Sky2027blue");
        }
        Activity menu = AppStart.launch(server);
        // Progress dialogs are AlertDialogs too: wait for the check's own dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Password not matching"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the alert sends the user to the login screen.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class, next(menu).getClass());
    }

    @Test
    public void homePausedAndResumedKeepsOneNotificationPoller() {
        TestApp.home(server);
        // setup() runs create through resume, and idling the main looper lets the posted start-up
        // work run before the thread snapshot is taken.
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Timer threads already alive, for example from the sign-in, are taken as the baseline.
        Set<Thread> before = pollers();
        menu.pause().resume();
        menu.pause().resume();
        // After two pause and resume cycles, exactly one alive timer thread may exist beyond the
        // baseline.
        waitFor(() -> pollers().stream().filter(t -> !before.contains(t)).count() == 1);
    }

    /** The notification pollers' timer threads that are running. */
    private static Set<Thread> pollers() {
        // Matches by the "Timer-" prefix that java.util.Timer gives its threads by default, so any
        // running Timer thread is counted, not only the poller.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).collect(Collectors.toSet());
    }

    /** The row of the list whose text is the title, scrolled into view. */
    private static View row(RecyclerView list, String title) {
        // A RecyclerView only holds child views for rows on screen, so each position is scrolled
        // to and laid out before its children are searched.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                ArrayList<View> texts = new ArrayList<>();
                // findViewsWithText matches any text that contains the title, ignoring case, so
                // the exact equals check below rejects partial matches.
                list.getChildAt(c).findViewsWithText(texts, title, View.FIND_VIEWS_WITH_TEXT);
                // Only the first matching view in the child is compared; a child whose first match
                // is a partial one is skipped.
                if (!texts.isEmpty() && ((TextView) texts.get(0)).getText().toString().equals(title)) {
                    return list.getChildAt(c);
                }
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** A finger tap on the view, through the activity's touch dispatch. */
    private static void tap(Activity activity, View view) {
        assertNotNull(view);
        int[] at = new int[2];
        // getLocationInWindow gives the view's top-left corner in window coordinates. A view at
        // (0, 100) that is 200 wide and 80 high is tapped at (100, 140).
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The down and up events share one start time and are 50 ms apart. Sending them through
        // the activity lets the window hierarchy route them as it would a finger.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click handlers that the touch posted to the main looper before the
        // caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
