// The start path: update prompt, first school, more schools, log-in branches, forgot password, first-login password, coming back.
package com.niit.parentapp;

import static com.niit.parentapp.TestApp.click;
import static com.niit.parentapp.TestApp.next;
import static com.niit.parentapp.TestApp.snackbar;
import static com.niit.parentapp.TestApp.text;
import static com.niit.parentapp.TestApp.type;
import static com.niit.parentapp.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.niit.parentapp.activity.AddMoreSchoolActivity;
import com.niit.parentapp.activity.AddSchoolActivity;
import com.niit.parentapp.activity.ChangePasswordActivity;
import com.niit.parentapp.activity.CreatePasswordActivity;
import com.niit.parentapp.activity.LoginActivity;
import com.niit.parentapp.activity.SplashActivity;
import com.niit.parentapp.menudrawer.MenuActivity;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Each test gets a fresh SchoolServer, started with port 0 and stopped afterwards. Tests reach it
 * through port() and TestApp.schoolUrl.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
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
    public void newerStoreVersionShowsUpdatePromptAndNotNowGoesOn() throws Exception {
        // A newer store version makes the splash open the update prompt, whose status text names
        // that version.
        server.setStoreVersion("2.0");
        Activity splash = AppStart.launch(server);
        assertEquals(SplashActivity.class, splash.getClass());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(((TextView) prompt.findViewById(R.id.tvStatus)).getText().toString().contains("2.0"));

        prompt.findViewById(R.id.tvNotNow).performClick();
        // After Not now, the splash moves on once three seconds of looper time pass. With nothing
        // saved, the next screen is AddSchoolActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(AddSchoolActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstSchoolIsCheckedByServerThenLoginListsIt() {
        // The screen is built directly, with From set to splash as on the launch path.
        Activity add = Robolectric.buildActivity(AddSchoolActivity.class,
                new Intent().putExtra("From", "splash")).setup().get();
        // Submitting with both fields empty asks for the URL first, and a URL alone then asks for
        // the nickname, so the checks run in that order.
        click(add, R.id.tvSubmit);
        assertEquals(add.getString(R.string.enter_call_url), snackbar(add));
        type(add, R.id.etAddSchool, TestApp.schoolUrl(server));
        click(add, R.id.tvSubmit);
        assertEquals(add.getString(R.string.valid_nick_name), snackbar(add));

        // No school is registered under this path on the server, so only a toast appears and no
        // screen starts.
        type(add, R.id.etAddSchool, "http://127.0.0.1:" + server.port() + "/riverside");
        type(add, R.id.etNickName, "Riverside");
        click(add, R.id.tvSubmit);
        waitFor(() -> "No school is registered at this address.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(add).getNextStartedActivity());

        // A successful add opens LoginActivity marked addSchool, with one radio button per saved
        // school and the URL stored as schoolUrl.
        Activity login = TestApp.addSchool(server);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("addSchool", login.getIntent().getStringExtra("From"));
        RadioGroup schools = login.findViewById(R.id.rgSchoolSel);
        assertEquals(1, schools.getChildCount());
        assertEquals("Greenfield", ((RadioButton) schools.getChildAt(0)).getText().toString());
        assertEquals(TestApp.schoolUrl(server), CommonUtils.getPreferences(login, "schoolUrl"));
    }

    @Test
    public void loginAddListsSchoolsAddsOneAndSubmitReturnsToLogin() {
        Activity login = TestApp.addSchool(server);
        // tvAdd on login opens AddMoreSchoolActivity with its submit button visible and the
        // already saved school listed.
        click(login, R.id.tvAdd);
        Activity more = next(login);
        assertEquals(AddMoreSchoolActivity.class, more.getClass());
        assertEquals(View.VISIBLE, more.findViewById(R.id.tvSubmit).getVisibility());
        RadioGroup schools = more.findViewById(R.id.rgSchoolSel);
        assertEquals(1, schools.getChildCount());

        type(more, R.id.etAddSchool, "http://127.0.0.1:" + server.port() + "/riverside");
        type(more, R.id.etNickName, "Riverside");
        click(more, R.id.tvAdd);
        waitFor(() -> "No school is registered at this address.".equals(ShadowToast.getTextOfLatestToast()));
        // The server root is accepted and appended as a second school after the first one.
        type(more, R.id.etAddSchool, "http://127.0.0.1:" + server.port() + "/");
        type(more, R.id.etNickName, "Main Campus");
        click(more, R.id.tvAdd);
        waitFor(() -> schools.getChildCount() == 2);
        assertEquals("Main Campus", ((RadioButton) schools.getChildAt(1)).getText().toString());

        // Checking a listed school fills the URL field with that school's address.
        schools.getChildAt(0).performClick();
        assertEquals(TestApp.schoolUrl(server), text(more, R.id.etAddSchool));
        // Submit returns to a new LoginActivity marked addMoreSchool, which lists both schools
        // with the first one checked.
        click(more, R.id.tvSubmit);
        Activity back = next(more);
        assertEquals(LoginActivity.class, back.getClass());
        assertEquals("addMoreSchool", back.getIntent().getStringExtra("From"));
        RadioGroup listed = back.findViewById(R.id.rgSchoolSel);
        assertEquals(2, listed.getChildCount());
        assertEquals(listed.getChildAt(0).getId(), listed.getCheckedRadioButtonId());
    }

    @Test
    public void goodLoginOpensMenuAndStartingAgainLandsThere() throws Exception {
        Activity login = TestApp.addSchool(server);
        Activity menu = TestApp.logIn(login, TestApp.USER, TestApp.PASSWORD);
        assertEquals(MenuActivity.class, menu.getClass());
        assertTrue(login.isFinishing());
        // The first student's id is stored as the current student, and start_date must be 01/04
        // with a four-digit year.
        assertEquals("2001", CommonUtils.getPreferences(menu, "student_id"));
        assertTrue(CommonUtils.getPreferences(menu, "start_date").matches("01/04/\\d{4}"));

        // With the login data saved, a fresh launch skips login and lands on the menu, still
        // marked as coming from splash.
        Activity again = AppStart.launch(server);
        assertEquals(MenuActivity.class, again.getClass());
        assertEquals("splash", again.getIntent().getStringExtra("From"));
    }

    @Test
    public void wrongPasswordOrUnknownUserShowsServerMessage() {
        Activity login = TestApp.addSchool(server);
        ((RadioGroup) login.findViewById(R.id.rgSchoolSel)).getChildAt(0).performClick();
        type(login, R.id.etUserName, TestApp.USER);
        type(login, R.id.etPassword, "Sky2026red");
        click(login, R.id.tv_login);
        // The server's own message text is shown in the snackbar, and a failed attempt starts no
        // screen.
        waitFor(() -> "Invalid password. Please try again.".equals(snackbar(login)));

        type(login, R.id.etUserName, "nobody");
        type(login, R.id.etPassword, TestApp.PASSWORD);
        click(login, R.id.tv_login);
        waitFor(() -> "User name does not exist.".equals(snackbar(login)));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void passwordPolicyThatFailsShowsAMessageAndAnEmptyOneLetsTheParentIn() {
        Activity login = TestApp.addSchool(server);
        // A 500 from the policy check stops login with the server_not_responding text, so that
        // check is part of the login path.
        server.setFailing("ChangePasswordFirstTime/CheckPasswordPolicy", 500);
        ((RadioGroup) login.findViewById(R.id.rgSchoolSel)).getChildAt(0).performClick();
        type(login, R.id.etUserName, TestApp.USER);
        type(login, R.id.etPassword, TestApp.PASSWORD);
        click(login, R.id.tv_login);
        waitFor(() -> login.getString(R.string.server_not_responding).equals(snackbar(login)));
        assertNull(shadowOf(login).getNextStartedActivity());

        // After setFailing with 0 and an empty policy list, login still reaches the menu, so an
        // empty policy blocks nothing.
        server.setFailing("ChangePasswordFirstTime/CheckPasswordPolicy", 0);
        synchronized (server) {
            server.data().add("passwordPolicy", new JsonArray());
        }
        assertEquals(MenuActivity.class, TestApp.logIn(login, TestApp.USER, TestApp.PASSWORD).getClass());
    }

    @Test
    public void passwordCountSendsFirstLoginToCreateAndExpiredToChange() {
        Activity login = TestApp.addSchool(server);
        // A first login goes to CreatePasswordActivity, with the user id and the typed password as
        // extras, and the login response is not saved.
        Activity create = TestApp.logIn(login, "kmehta", "Temp2026pass");
        assertEquals(CreatePasswordActivity.class, create.getClass());
        assertEquals("1002", create.getIntent().getStringExtra("userId"));
        assertEquals("Temp2026pass", create.getIntent().getStringExtra("oldPassword"));
        assertEquals("", CommonUtils.getPreferences(login, "loginResponseData"));

        // An expired password goes to ChangePasswordActivity, and the user name and the
        // minimum-length flag are stored first.
        Activity change = TestApp.logIn(login, "pnair", "Old2020pass");
        assertEquals(ChangePasswordActivity.class, change.getClass());
        assertEquals("pnair", CommonUtils.getPreferences(login, "user_name"));
        assertTrue(CommonUtils.getPreferencesBoolean(login, "MIN_PASS_LENGTH_PREF_IS_AVAILABLE"));
    }

    @Test
    public void forgotPasswordShowsServerAnswer() {
        Activity login = TestApp.addSchool(server);
        ((RadioGroup) login.findViewById(R.id.rgSchoolSel)).getChildAt(0).performClick();
        type(login, R.id.etUserName, "nobody");
        // An unknown name gets the server's not-found message.
        click(login, R.id.tv_forgot_password);
        waitFor(() -> "User name does not exist.".equals(snackbar(login)));

        type(login, R.id.etUserName, TestApp.USER);
        click(login, R.id.tv_forgot_password);
        // The progress dialog is an AlertDialog too: wait for the answer's dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .contains("rohit.sharma@example.com"));
    }

    @Test
    public void createPasswordOnFirstLoginSavesItAndTheNewOneLogsIn() {
        Activity login = TestApp.addSchool(server);
        Activity create = TestApp.logIn(login, "kmehta", "Temp2026pass");
        // This pair breaks the policy and is refused without waiting, so the check runs before any
        // request.
        type(create, R.id.etNewPassword, "garden77");
        type(create, R.id.etConfirmPassword, "garden77");
        click(create, R.id.tvCreatePassword);
        assertEquals(create.getString(R.string.PleSeeHint), snackbar(create));

        // A taken user name is refused by the server, and the screen stays open so that another
        // name can be tried.
        type(create, R.id.etUserName, TestApp.USER);
        type(create, R.id.etNewPassword, "Garden7leaf");
        type(create, R.id.etConfirmPassword, "Garden7leaf");
        click(create, R.id.tvCreatePassword);
        waitFor(() -> "This user name is already taken.".equals(snackbar(create)));
        assertFalse(create.isFinishing());

        // Only the user name changes, and the valid password pair typed before is still in place.
        type(create, R.id.etUserName, "kavitam");
        click(create, R.id.tvCreatePassword);
        waitFor(create::isFinishing);
        synchronized (server) {
            // The user at index 1 of users now carries the new name and password.
            JsonObject user = server.data().getAsJsonArray("users").get(1).getAsJsonObject();
            assertEquals("kavitam", user.get("userName").getAsString());
            assertEquals("Garden7leaf", user.get("password").getAsString());
        }

        // Logging in with the new name and password reaches the menu.
        Activity menu = TestApp.logIn(login, "kavitam", "Garden7leaf");
        assertEquals(MenuActivity.class, menu.getClass());
    }
}
