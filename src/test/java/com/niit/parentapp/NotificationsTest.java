// The notification list behind the bell, push messages and the device token.
package com.niit.parentapp;

import static com.niit.parentapp.TestApp.click;
import static com.niit.parentapp.TestApp.next;
import static com.niit.parentapp.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.niit.parentapp.activity.ActivitiesActivity;
import com.niit.parentapp.activity.AssignmentsActivity;
import com.niit.parentapp.activity.BarChartActivity;
import com.niit.parentapp.activity.CircularsActivity;
import com.niit.parentapp.activity.DisciplineActivity;
import com.niit.parentapp.activity.ExaminationActivity;
import com.niit.parentapp.activity.FeesActivity;
import com.niit.parentapp.activity.InfirmaryActivity;
import com.niit.parentapp.activity.MessageActivity;
import com.niit.parentapp.activity.MessageChatActivity;
import com.niit.parentapp.activity.RouteDetailsActivity;
import com.niit.parentapp.activity.SplashActivity;
import com.niit.parentapp.eventmodel.NotificationEvent;
import com.niit.parentapp.fcmservice.FirebaseInstanceIDService;
import com.niit.parentapp.fcmservice.FirebasePushService;
import com.niit.parentapp.menudrawer.MenuActivity;
import com.niit.parentapp.model.ChatEvent;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import de.greenrobot.event.EventBus;

/**
 * Each test gets a new SchoolServer. Push tests create FirebasePushService directly and set the
 * reported running task to choose which screen counts as in front.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private SchoolServer server;
    /**
     * The Robolectric application, used for system services, shared preferences and Firebase
     * setup.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void bellListsNotificationsByPageAndEachRowOpensItsScreen() {
        Activity home = TestApp.home(server);
        click(home, R.id.ivRight);
        Activity list = next(home);
        RecyclerView rows = list.findViewById(R.id.rvNotification);
        // The first page shows 10 notifications. See more adds the last 2 and hides the link.
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_seeMore).getVisibility());
        click(list, R.id.tv_seeMore);
        waitFor(() -> rows.getAdapter().getItemCount() == 12);
        assertEquals(View.GONE, list.findViewById(R.id.tv_seeMore).getVisibility());

        // newest first: types 1 to 8, 10, 11, 12, then 9, which opens nothing
        Class<?>[] opens = {ActivitiesActivity.class, AssignmentsActivity.class, BarChartActivity.class,
                CircularsActivity.class, DisciplineActivity.class, ExaminationActivity.class, FeesActivity.class,
                InfirmaryActivity.class, RouteDetailsActivity.class, MessageActivity.class, FeesActivity.class, null};
        // Each tap is checked by the class name of the activity it started. The null entry
        // requires that row 11 starts nothing. getNextStartedActivity removes the intent it
        // returns, so each row's check sees only that row's start.
        for (int i = 0; i < opens.length; i++) {
            TestApp.row(rows, i).findViewById(R.id.llNotification).performClick();
            Intent started = shadowOf(list).getNextStartedActivity();
            assertEquals("row " + i, opens[i] == null ? null : opens[i].getName(),
                    started == null ? null : started.getComponent().getClassName());
        }
    }

    @Test
    public void bellWithNoStoredStudentLeavesNoDialogOpen() {
        Activity home = TestApp.home(server);
        // With student_id stored as an empty string, opening the bell screen must not leave a
        // progress dialog behind. This is checked by the latest dialog staying the same object it
        // was before the tap.
        CommonUtils.savePreferencesString(home, "student_id", "");
        Dialog before = ShadowDialog.getLatestDialog();
        click(home, R.id.ivRight);
        next(home);
        assertSame("no progress dialog", before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pushMessageBecomesANotificationOpeningTheApp() {
        // the app has no task: the tap starts the app from the splash screen
        push("Instalment 2 is due on the 10th.");
        Notification shown = shadowOf(notifications()).getNotification(0);
        assertEquals("Instalment 2 is due on the 10th.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent of the notification's PendingIntent is the Intent a tap would start.
        assertEquals(SplashActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // a feature screen in front: the tap opens the menu
        inFront(CircularsActivity.class);
        push("A new circular is published.");
        shown = shadowOf(notifications()).getNotification(0);
        assertEquals(MenuActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // the menu in front: no tap action, and the menu is told
        inFront(MenuActivity.class);
        Events events = new Events();
        // The subscriber is unregistered in finally, so a push that throws cannot leave it
        // registered for later tests.
        EventBus.getDefault().register(events);
        try {
            push("Aarav was absent today.");
        } finally {
            EventBus.getDefault().unregister(events);
        }
        shown = shadowOf(notifications()).getNotification(0);
        assertEquals("Aarav was absent today.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With the menu in front, the notification is still posted but has no tap action, and
        // exactly one NotificationEvent reaches the bus.
        assertNull(shown.contentIntent);
        assertEquals(1, events.notified);
    }

    @Test
    public void pushWhileAChatIsOpenOnlyTellsTheChat() {
        inFront(MessageChatActivity.class);
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            push("Anita Rao replied to your message.");
        } finally {
            EventBus.getDefault().unregister(events);
        }
        // With a chat in front, only one ChatEvent is posted, and the notification manager holds
        // nothing.
        assertEquals(1, events.chats);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void refreshedTokenIsSentWithTheNextLogin() {
        // Firebase set up afresh for this application, holding a token for the default sender
        FirebaseInstanceId.clearInstancesForTest();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
        // The preference key is built from the default app's sender id, so the token belongs to
        // that sender.
        String sender = FirebaseApp.getInstance().getOptions().getGcmSenderId();
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + sender + "|*", "fcm-token-7Qx2").commit();
        // onTokenRefresh must store the token in the app's preferences under deviceToken.
        Robolectric.buildService(FirebaseInstanceIDService.class).create().get().onTokenRefresh();
        assertEquals("fcm-token-7Qx2", CommonUtils.getPreferences(app, "deviceToken"));

        // Opening home must send the stored token, and the server must record it on user 0.
        TestApp.home(server);
        synchronized (server) {
            assertEquals("fcm-token-7Qx2", server.data().getAsJsonArray("users").get(0).getAsJsonObject().get("deviceToken").getAsString());
        }
    }

    /** What the app posts on its event bus. */
    public static class Events {
        /**
         * Both counters start at 0 for each new Events. The de.greenrobot EventBus delivers to
         * public methods named onEvent, choosing the method by its parameter type.
         */
        int chats, notified;

        public void onEvent(ChatEvent event) {
            chats++;
        }

        public void onEvent(NotificationEvent event) {
            notified++;
        }
    }

    /** Hands the service a data message as Firebase does. */
    private static void push(String message) {
        // A new service is created for every push. "x" is the message's recipient, and only the
        // message data field is set.
        Robolectric.buildService(FirebasePushService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x").addData("message", message).build());
    }

    private void inFront(Class<? extends Activity> screen) {
        // Makes the ActivityManager report a single task whose top activity is the given screen.
        // The push tests rely on this to choose the tap target, or to skip the notification.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, screen);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private NotificationManager notifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fails plainly if the service is missing, so the shadow calls never get a null.
        assertNotNull(manager);
        return manager;
    }
}
