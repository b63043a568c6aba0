package com.niit.parentapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.niit.parentapp.activity.AddSchoolActivity;
import com.niit.stub.SchoolServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/*
 * Drives the app as a parent would: waits for the stand-in server's answers on the main looper,
 * follows started activities, and walks the start path (add the school, log in).
 */
public final class TestApp {
    public static final String USER = "rsharma";
    public static final String PASSWORD = "Sky2026blue";

    private TestApp() {
    }

    /** Idles the main looper until the condition holds (answers arrive from the server's thread). */
    public static void waitFor(BooleanSupplier condition) {
        // A wall-clock deadline, because the answers come from another thread and idle() runs only
        // what is already queued. The check repeats every 20 ms for at most 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Queued callbacks must run before each check, or an answer posted to the main looper
            // would never be seen.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test here instead of quietly ending the wait early.
                throw new AssertionError(e);
            }
        }
        // fail throws, so waitFor never returns unless the condition held.
        fail("timed out");
    }

    /** Waits for the activity to start another one and returns that one, created and resumed. */
    public static Activity next(Activity from) {
        // The array carries the intent out of the lambda. getNextStartedActivity hands each intent
        // out once, so the one that ended the wait must be the one kept.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(started[0]);
    }

    public static Activity start(Intent intent) {
        try {
            // The intent has to name its component. An intent without one gives a null component
            // here and throws.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume, as the screen would be
            // when shown.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Like next, but returns the controller, for a screen the test leaves and comes back to. */
    public static ActivityController<? extends Activity> nextController(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
            // This returns the controller and not the activity, so the test can pause and resume
            // the screen later.
            return Robolectric.buildActivity(type, started[0]).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The row at this position of a list, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        // A RecyclerView binds holders only for laid-out rows, so the row is scrolled in first and
        // then waited for. A position outside the adapter ends in the timeout.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the home screen's dashboard tile with this label. */
    public static void tile(Activity home, String label) {
        RecyclerView tiles = home.findViewById(R.id.rv_data_types);
        waitFor(() -> tiles.getAdapter() != null);
        // Each tile is scrolled in one at a time, so a list longer than the screen still gets
        // searched. It makes one pass and fails if no label matches.
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            View tile = row(tiles, i);
            if (label.equals(((TextView) tile.findViewById(R.id.tv_desc)).getText().toString())) {
                tile.performClick();
                return;
            }
        }
        fail("no tile " + label);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        // Posted work from the click handler runs before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the last snackbar shown on the activity, or null. */
    public static String snackbar(Activity activity) {
        View[] found = new View[1];
        // This walks the whole window depth-first. With several snackbar texts, the last one
        // visited wins.
        findSnackbar(activity.getWindow().getDecorView(), found);
        return found[0] == null ? null : ((TextView) found[0]).getText().toString();
    }

    private static void findSnackbar(View view, View[] found) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            found[0] = view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                findSnackbar(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The address a parent types for the stand-in school. */
    public static String schoolUrl(SchoolServer server) {
        return "http://127.0.0.1:" + server.port() + "/greenfield";
    }

    /** Adds the stand-in school from the first screen; returns the login screen it opens. */
    public static Activity addSchool(SchoolServer server) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddSchoolActivity.class).putExtra("From", "splash");
        Activity add = Robolectric.buildActivity(AddSchoolActivity.class, intent).setup().get();
        type(add, R.id.etAddSchool, schoolUrl(server));
        type(add, R.id.etNickName, "Greenfield");
        click(add, R.id.tvSubmit);
        return next(add);
    }

    /** Picks the first school on the login screen, signs in, and returns the screen that opens. */
    public static Activity logIn(Activity login, String user, String password) {
        RadioGroup schools = login.findViewById(R.id.rgSchoolSel);
        // The login screen needs at least one school button, or getChildAt(0) gives null and the
        // click throws.
        schools.getChildAt(0).performClick();
        type(login, R.id.etUserName, user);
        type(login, R.id.etPassword, password);
        click(login, R.id.tv_login);
        return next(login);
    }

    /** Adds the school and signs in as the parent with two children; returns the home screen. */
    public static Activity home(SchoolServer server) {
        // The school is added first because the login screen picks from the added schools.
        return logIn(addSchool(server), USER, PASSWORD);
    }
}
