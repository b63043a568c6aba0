// Profile, password, sibling, session, school content, feedback, COVID and settings screens, driven from the drawer.
package com.niit.parentapp;

import static com.niit.parentapp.TestApp.click;
import static com.niit.parentapp.TestApp.next;
import static com.niit.parentapp.TestApp.row;
import static com.niit.parentapp.TestApp.snackbar;
import static com.niit.parentapp.TestApp.text;
import static com.niit.parentapp.TestApp.type;
import static com.niit.parentapp.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.niit.parentapp.activity.ChangePasswordActivity;
import com.niit.parentapp.menudrawer.MenuActivity;
import com.niit.parentapp.menudrawer.ResideMenuItem;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Each test gets a new SchoolServer, started with port 0 and stopped afterwards, so server-side
 * changes made by one test are not seen by the next.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAccountTest {
    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void drawerHeaderShowsTheStudentProfile() {
        Activity home = TestApp.home(server);
        // find walks the window's views depth first and returns the first ResideMenuItem it meets,
        // so this click lands on the first such view in that order.
        find(home.getWindow().getDecorView(), ResideMenuItem.class).performClick();
        // fragment idles the main looper before looking up the tag, so the transaction that shows
        // the profile has run by then.
        View profile = fragment(home, "student_profile_Fragment");
        // The name is filled in after the screen opens, so the test waits for it and only then
        // reads the other fields directly.
        waitFor(() -> shown(profile, R.id.tvStudentName).equals("Aarav Sharma"));
        assertEquals("12", shown(profile, R.id.tvRollNo));
        assertEquals("14-Jun-2015", shown(profile, R.id.tvDOB));
        assertEquals("EN-2015-2001", shown(profile, R.id.tvEnorlNO));
    }

    @Test
    public void myProfileSavesValidDetailsAndRefusesAnInvalidEmail() {
        Activity home = TestApp.home(server);
        drawerRow(home, R.string.my_profile_menu);
        View profile = fragment(home, "My_Profile_Fragment");
        waitFor(() -> shown(profile, R.id.tvEmail).equals("rohit.sharma@example.com"));
        assertEquals("Priya Sharma", shown(profile, R.id.tvMotherName));

        // The first click on the edit view turns editing on. The second click, after new values
        // are written, submits them.
        profile.findViewById(R.id.tvEditProfile).performClick();
        // The at sign is replaced by '#', so the address has no at sign and must fail the email
        // check.
        write(profile, R.id.tvEmail, "rohit#sharma@example.com");
        write(profile, R.id.tvPhone, "9845000001");
        // The latest dialog is kept so that a request, which would open a new progress dialog,
        // shows up as a different object.
        Dialog before = ShadowDialog.getLatestDialog();
        profile.findViewById(R.id.tvEditProfile).performClick();
        // Runs the click's queued work, so the snackbar is already shown when it is read.
        idle();
        assertEquals(home.getString(R.string.enter_valid_email), snackbar(home));
        assertSame("nothing is sent", before, ShadowDialog.getLatestDialog());
        // A refused save leaves the form in edit mode, with the fields still enabled.
        assertTrue(profile.findViewById(R.id.tvEmail).isEnabled());

        write(profile, R.id.tvEmail, "rohit@sharma.in");
        profile.findViewById(R.id.tvEditProfile).performClick();
        // Success is taken as the phone field showing the new number once the progress dialog has
        // closed.
        waitFor(() -> shown(profile, R.id.tvPhone).equals("9845000001")
                && !ShadowDialog.getLatestDialog().isShowing());
        // Per the comments in these tests, the server answers nothing while its monitor is held,
        // so both fields are read from one unchanging state.
        synchronized (server) {
            assertEquals("rohit@sharma.in", user("rsharma").get("emailID").getAsString());
            assertEquals("9845000001", user("rsharma").get("mobileNo").getAsString());
        }
        // After a successful save the fields leave edit mode.
        assertFalse(profile.findViewById(R.id.tvEmail).isEnabled());
    }

    @Test
    public void myProfileSaveThatFailsSaysSoAndShowsTheSavedDetailsAgain() {
        Activity home = TestApp.home(server);
        drawerRow(home, R.string.my_profile_menu);
        View profile = fragment(home, "My_Profile_Fragment");
        waitFor(() -> shown(profile, R.id.tvEmail).equals("rohit.sharma@example.com"));
        // setFailing makes this endpoint answer with status 500, which the screen reports with the
        // server_not_responding text.
        server.setFailing("MyProfile/UpdateDetail", 500);
        profile.findViewById(R.id.tvEditProfile).performClick();
        write(profile, R.id.tvEmail, "rohit@sharma.in");
        profile.findViewById(R.id.tvEditProfile).performClick();
        waitFor(() -> home.getString(R.string.server_not_responding).equals(snackbar(home)));
        // After the failed save the email field shows the stored address again, not the one that
        // was typed.
        assertEquals("rohit.sharma@example.com", shown(profile, R.id.tvEmail));
    }

    @Test
    public void changedPasswordFromMyProfileKeepsTheParentSignedIn() {
        Activity home = TestApp.home(server);
        drawerRow(home, R.string.my_profile_menu);
        View profile = fragment(home, "My_Profile_Fragment");
        profile.findViewById(R.id.tvChangePassword).performClick();
        Activity change = next(home);
        type(change, R.id.etOldPassword, TestApp.PASSWORD);
        type(change, R.id.etNewPassword, "Mint4river");
        type(change, R.id.etConfirmPassword, "Mint4river");
        // On success the change-password screen finishes, and the server record then holds the new
        // password.
        click(change, R.id.tvChangePassword);
        waitFor(change::isFinishing);
        synchronized (server) {
            assertEquals("Mint4river", user("rsharma").get("password").getAsString());
        }

        // Back on the menu screen, which checks the password on the server against the saved one.
        Dialog before = ShadowDialog.getLatestDialog();
        // Resuming home by hand stands for the return to the menu. That resume starts the password
        // check, which must open a new progress dialog.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        Dialog check = ShadowDialog.getLatestDialog();
        // Identity, not equality, tells the check's dialog apart from any dialog opened earlier.
        assertTrue(check != before);
        waitFor(() -> !check.isShowing());
        // Any dialog opened after the check would become the latest one, so sameness shows that
        // nothing else opened.
        assertSame("no forced log-out dialog", check, ShadowDialog.getLatestDialog());
    }

    @Test
    public void changePasswordOnFirstLoginAppliesEachPolicyRule() {
        // This user's first login goes straight to the change-password screen, which the class
        // check confirms.
        Activity change = TestApp.logIn(TestApp.addSchool(server), "pnair", "Old2020pass");
        assertEquals(ChangePasswordActivity.class, change.getClass());
        // too short, digit first, three alike, no digit, digit last, holds the user name, repeats 4 of the old one
        for (String bad : new String[]{"Lake4sh", "4Lakeshore", "Laaake4shore", "Lakeshores", "Lake4shore9",
                "Lakepnair4x", "Lake2020x"}) {
            // All three fields are retyped on each round, so each bad value is checked against the
            // same old password.
            type(change, R.id.etOldPassword, "Old2020pass");
            type(change, R.id.etNewPassword, bad);
            type(change, R.id.etConfirmPassword, bad);
            click(change, R.id.tvChangePassword);
            // The bad value is the assertion message, so a failure names the value that got
            // through.
            assertEquals(bad, change.getString(R.string.PleSeeHint), snackbar(change));
            // Lets the previous snackbar time out, so the next round cannot read the one already
            // shown.
            clearSnackbars();
        }
        // The old-password field still holds the value typed on the last loop round, so only the
        // new pair is entered.
        type(change, R.id.etNewPassword, "Lake4shore");
        type(change, R.id.etConfirmPassword, "Lake4shore");
        click(change, R.id.tvChangePassword);
        waitFor(change::isFinishing);
        synchronized (server) {
            assertEquals("Lake4shore", user("pnair").get("password").getAsString());
        }
    }

    @Test
    public void pickingASiblingMakesHomeShowThatStudent() {
        Activity home = TestApp.home(server);
        drawerRow(home, R.string.switch_sibling_menu);
        RecyclerView grid = fragment(home, "sibling_Fragment").findViewById(R.id.rvSibling);
        // The list must hold exactly one entry before the tap, so that row 0 is bound and laid
        // out.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        tapRow(grid, 0);
        Activity menu = next(home);
        assertEquals(MenuActivity.class, menu.getClass());
        // Picking the sibling starts a new MenuActivity and stores that sibling's id as the
        // current student.
        assertEquals("2002", CommonUtils.getPreferences(menu, "student_id"));
        waitFor(() -> text(menu, R.id.tvName).equals("Diya Sharma"));
    }

    @Test
    public void leavingSiblingsBeforeTheAnswerKeepsTheAppRunning() {
        Activity home = TestApp.home(server);
        Dialog waiting;
        synchronized (server) { // the stand-in holds its answer until the screen is left
            drawerRow(home, R.string.switch_sibling_menu);
            // The dialog opened by the sibling request is kept, so the test can later see it
            // close.
            waiting = ShadowDialog.getLatestDialog();
            // Going back while the answer is held means the request completes after its screen has
            // gone.
            home.onBackPressed();
            idle();
        }
        // Once the monitor is released the answer arrives and the dialog must close. The last idle
        // runs any remaining callbacks, and the test passes if none of them throws.
        waitFor(() -> !waiting.isShowing());
        idle();
    }

    @Test
    public void switchSessionAppliesOnSubmitButNotOnBack() {
        Activity home = TestApp.home(server);
        String older;
        synchronized (server) {
            // The first server session is the one that olderSessionPicked selects at spinner index
            // 0.
            older = server.data().getAsJsonArray("sessions").get(0).getAsJsonObject().get("value").getAsString();
        }
        Activity sessions = olderSessionPicked(home);
        // ivLeft acts as back on this screen. The screen finishes, starts nothing and leaves
        // SAVE_SESSION_VALUE empty, so the pick is dropped.
        click(sessions, R.id.ivLeft);
        assertTrue(sessions.isFinishing());
        assertNull(shadowOf(sessions).getNextStartedActivity());
        assertEquals("", CommonUtils.getPreferences(sessions, "SAVE_SESSION_VALUE"));

        Activity again = olderSessionPicked(home);
        click(again, R.id.btnSubmit);
        Activity menu = next(again);
        waitFor(() -> text(menu, R.id.tvSessionNo).equals(older));
        // start_date is stored as day/month/year, so split("/")[2] is the year. For example,
        // "01/04/YYYY" splits into ["01","04","YYYY"], and that year must equal the first four
        // characters of the session value.
        assertEquals(older.substring(0, 4), CommonUtils.getPreferencesString(menu, "start_date").split("/")[2]);
    }

    /** Opens Switch Session; once the current session is preselected, picks the one before it. */
    private static Activity olderSessionPicked(Activity home) {
        drawerRow(home, R.string.switch_session_menu);
        Activity sessions = next(home);
        Spinner spinner = sessions.findViewById(R.id.spinner);
        waitFor(() -> spinner.getAdapter() != null && spinner.getSelectedItemPosition() == 1);
        // The selection only changes the spinner. The back case above shows that nothing is saved
        // until submit.
        spinner.setSelection(0);
        return sessions;
    }

    @Test
    public void aboutAndContactShowTheSchool() {
        Activity home = TestApp.home(server);
        drawerRow(home, R.string.about_school);
        Activity about = next(home);
        // The text loads after the screen opens, so the test waits for it instead of reading it at
        // once.
        waitFor(() -> text(about, R.id.tvContent).contains("founded in 1998"));

        drawerRow(home, R.string.contact_us);
        Activity contact = next(home);
        // The test waits for the address to appear, then reads the phone, landline and email
        // fields directly.
        waitFor(() -> text(contact, R.id.tvAddress).equals("12 Lake View Road, Jayanagar, Bengaluru 560041"));
        assertEquals("+91 98450 11223", text(contact, R.id.tvPhone));
        assertEquals("080 2654 1122", text(contact, R.id.tvLandLine));
        assertEquals("office@greenfield.example", text(contact, R.id.tvEmail));
    }

    @Test
    public void feedbackRefusesANameStartingWithADigit() {
        Activity home = TestApp.home(server);
        drawerRow(home, R.string.feedback);
        Activity feedback = next(home);
        // Only the name is invalid here, since the email and message are valid, so only the name
        // rule can refuse the send.
        type(feedback, R.id.etName, "9Rohit");
        type(feedback, R.id.etEmail, "rohit.sharma@example.com");
        type(feedback, R.id.etMessage, "The bus was late today.");
        click(feedback, R.id.tvSendFeed);
        assertEquals(feedback.getString(R.string.please_enter_valid_name), snackbar(feedback));

        // Only the name is retyped. The email and message fields keep their earlier values.
        type(feedback, R.id.etName, "Rohit");
        click(feedback, R.id.tvSendFeed);
        // Waits until the latest dialog contains a tvMessage view, which the answer's dialog has.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) != null);
        assertEquals("Thank you for your feedback.", shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvMessage));
        synchronized (server) {
            JsonArray sent = server.data().getAsJsonObject("school").getAsJsonArray("feedback");
            // A single stored entry also shows that the refused first attempt sent nothing.
            assertEquals(1, sent.size());
            assertEquals("Rohit", sent.get(0).getAsJsonObject().get("name").getAsString());
        }
    }

    @Test
    public void feedbackWithNoStoredStudentLeavesNoDialogOpen() {
        Activity home = TestApp.home(server);
        drawerRow(home, R.string.feedback);
        Activity feedback = next(home);
        // With the stored student id blank, the send must stop before any progress dialog opens.
        // The identity check below proves this.
        CommonUtils.savePreferencesString(feedback, "student_id", "");
        type(feedback, R.id.etName, "Rohit");
        type(feedback, R.id.etEmail, "rohit.sharma@example.com");
        type(feedback, R.id.etMessage, "The bus was late today.");
        Dialog before = ShadowDialog.getLatestDialog();
        click(feedback, R.id.tvSendFeed);
        assertSame("no progress dialog", before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void covidAnswersAreSavedOnlyWhenEveryQuestionIsAnswered() {
        Activity home = TestApp.home(server);
        drawerRow(home, R.string.covid_menu);
        Activity covid = next(home);
        RecyclerView questions = covid.findViewById(R.id.rvQuestion);
        // The three questions load from the server before any row is used.
        waitFor(() -> questions.getAdapter().getItemCount() == 3);
        assertEquals("Home", shown(row(questions, 0), R.id.tvYes));
        // Rows 0 and 1 are answered No and row 2 is left unanswered, so submit must be refused.
        row(questions, 0).findViewById(R.id.tvNo).performClick();
        row(questions, 1).findViewById(R.id.tvNo).performClick();
        click(covid, R.id.tvSubmit);
        assertEquals(covid.getString(R.string.covid_answer_all), snackbar(covid));
        // A refused submit keeps the screen open.
        assertFalse(covid.isFinishing());

        row(questions, 2).findViewById(R.id.tvYes).performClick();
        click(covid, R.id.tvSubmit);
        waitFor(covid::isFinishing);
        synchronized (server) {
            JsonObject saved = student("rsharma", 0).getAsJsonObject("questionnaireResponse");
            // Answers are stored by question number: the two No answers are saved as 2 and the Yes
            // answer as 1.
            assertEquals("{\"1\":2,\"2\":2,\"3\":1}", saved.toString());
        }
    }

    @Test
    public void settingsSwitchSetsNotificationsAndRowsOpenPrivacyAndSupport() {
        Activity home = TestApp.home(server);
        drawerRow(home, R.string.setting);
        View settings = fragment(home, "moore_Fragment");
        CompoundButton toggle = settings.findViewById(R.id.switchNotification);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // Turning the switch off stores "0" both in the Notification_status preference and in the
        // student's record on the server.
        waitFor(() -> CommonUtils.getPreferences(home, "Notification_status").equals("0"));
        synchronized (server) {
            assertEquals("0", student("rsharma", 0).get("notificationStatus").getAsString());
        }
        assertFalse(toggle.isChecked());

        settings.findViewById(R.id.tvPrivacy).performClick();
        Activity privacy = next(home);
        // Privacy and support open screens with the same tvHeader and tvText ids. The header is a
        // string resource, and the body is waited for because it fills in later.
        assertEquals(home.getString(R.string.privacy), text(privacy, R.id.tvHeader));
        waitFor(() -> text(privacy, R.id.tvText).contains("never shares it"));

        settings.findViewById(R.id.tvSupport).performClick();
        Activity support = next(home);
        assertEquals(home.getString(R.string.support), text(support, R.id.tvHeader));
        waitFor(() -> text(support, R.id.tvText).contains("support@greenfield.example"));
    }

    // ---- helpers ----

    private JsonObject user(String name) {
        // Scans the users array in order and returns the first record whose userName matches. An
        // unknown name throws an AssertionError carrying that name, which fails the test. Callers
        // hold the server's monitor while using it.
        for (JsonElement u : server.data().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("userName").getAsString().equals(name)) {
                return u.getAsJsonObject();
            }
        }
        throw new AssertionError(name);
    }

    private JsonObject student(String name, int index) {
        // Returns the student at that position in the user's students list. Index 0 is the record
        // these tests change.
        return user(name).getAsJsonArray("students").get(index).getAsJsonObject();
    }

    private static String shown(View root, int id) {
        // The id must name a TextView under root, or the cast throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void write(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets shown snackbars time out and leave the screen. */
    private static void clearSnackbars() {
        // Moves the looper clock forward five seconds and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Opens the drawer and taps the row with the given title. */
    private static void drawerRow(Activity home, int title) {
        // ivLeft opens the drawer, and the menu item view is then found anywhere in the window.
        click(home, R.id.ivLeft);
        ResideMenuItem item = find(home.getWindow().getDecorView(), ResideMenuItem.class);
        // The row index is the title's position in menuData, so the title must be one of its
        // entries, since indexOf gives -1 otherwise.
        tapRow(item.rvMenue, item.menuData.indexOf(home.getString(title)));
    }

    /** A finger tap in the middle of the row (after a pause, so that it is no double tap). */
    private static void tapRow(RecyclerView list, int position) {
        // Scrolling first and then letting 500 ms pass lays out the row and spaces this tap from
        // any earlier one.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View row = row(list, position);
        // The coordinates are the row's centre in the list's space. For example, a row at left 0,
        // top 200, width 1080 and height 100 gives x 540 and y 250.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up are sent at one point, 40 ms apart, which is well short of a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static View fragment(Activity activity, String tag) {
        idle();
        // findFragmentByTag returns null for an unknown tag, so a wrong tag fails here with a
        // NullPointerException.
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // A one-slot array lets the lambda store the match, since a lambda cannot assign a local.
        // The null check keeps the first view met.
        Object[] found = new Object[1];
        walk(root, v -> {
            if (found[0] == null && type.isInstance(v)) {
                found[0] = v;
            }
        });
        // When no view of that type exists, the simple class name is the failure message.
        assertNotNull(type.getSimpleName(), found[0]);
        return type.cast(found[0]);
    }

    /**
     * Visits each view before its children, depth first, in child index order.
     */
    private static void walk(View view, java.util.function.Consumer<View> visit) {
        visit.accept(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                walk(((ViewGroup) view).getChildAt(i), visit);
            }
        }
    }
}
