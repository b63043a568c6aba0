package com.niit.parentapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.niit.parentapp.utils.VersionChecker;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.stub.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/*
 * The start: runs the school API stand-in, launches the manifest's launcher activity in Robolectric,
 * lets the splash delay pass and prints the screen reached. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // 0 lets the system pick a free port; -Dstub.port fixes one.
        SchoolServer server = SchoolServer.start(Integer.getInteger("stub.port", 0));
        try {
            System.out.println("School API stand-in: http://127.0.0.1:" + server.port() + "/greenfield");
            Activity screen = launch(server);
            System.out.println("Screen reached: " + describe(screen));
        } finally {
            server.stop();
        }
    }

    /** Starts the launcher activity with the store page and the Directions service on the stand-in and returns the screen reached after the splash. */
    public static Activity launch(SchoolServer server) throws Exception {
        // Both static addresses must be set before the launcher is built, or its first requests go
        // to the real services.
        VersionChecker.STORE_URL = "http://127.0.0.1:" + server.port() + "/store/apps/details?id=com.niit.parentapp";
        APIExecutor.MAPS_URL = "http://127.0.0.1:" + server.port() + "/";
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first launcher activity of this package. An empty result throws here.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, main).setup().get();
        // The store page is read in the background: wait until its answer is posted to the main looper.
        CountDownLatch read = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in submission order. This countdown
        // therefore runs only after the store read queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(read::countDown);
        // The result of await is ignored: after 30 seconds the start goes on whether or not the
        // read finished.
        read.await(30, TimeUnit.SECONDS);
        // Runs the messages posted with a delay of up to 3 seconds, the splash's hand-off among
        // them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            return splash;
        }
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    /** The activity's name, its extras and the texts that are shown on it. */
    public static String describe(Activity activity) {
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName());
        if (activity.getIntent().getExtras() != null) {
            for (String key : activity.getIntent().getExtras().keySet()) {
                text.append(" ").append(key).append("=").append(activity.getIntent().getExtras().get(key));
            }
        }
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (shown != null && shown.length() > 0) {
                text.append("\n  ").append(shown);
            } else if (hint != null && hint.length() > 0) {
                text.append("\n  [").append(hint).append("]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
