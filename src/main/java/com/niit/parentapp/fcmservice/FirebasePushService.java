/*
 * Receives Firebase Cloud Messaging pushes and turns each one into an EventBus event, a system
 * notification or both, depending on which activity is on top of the app's task. onMessageReceived
 * reads the top activity's class name and dispatches on it. The chat screen gets a ChatEvent and
 * no notification. The menu screen gets a notification and a NotificationEvent. A fixed list of
 * other screens gets a notification whose tap opens MenuActivity, and every other case gets one
 * that opens SplashActivity. The three builder methods share one channel id and notification id 0,
 * skip null or empty messages, and branch on SDK level for channels and styling.
 */
package com.niit.parentapp.fcmservice;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.niit.parentapp.R;
import com.niit.parentapp.activity.SplashActivity;
import com.niit.parentapp.eventmodel.NotificationEvent;
import com.niit.parentapp.menudrawer.MenuActivity;
import com.niit.parentapp.model.ChatEvent;

import de.greenrobot.event.EventBus;

/**
 * Firebase calls onMessageReceived off the main thread for data messages, and for notification
 * messages while the app is in the foreground.
 */
public class FirebasePushService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Both this log line and the println below print the whole data map, so every key and
        // value of the payload ends up in the device log.
        Log.d("AppNotification", remoteMessage.getData().toString());
        System.out.println(FirebasePushService.this.getString(R.string.notificaton) + remoteMessage.getData().toString());

        // Route the push according to the activity currently in the foreground
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        // Only the first task is asked for. An empty list leaves className as "", which matches no
        // branch below and reaches the final else. From API 21 this list covers only the app's own
        // tasks, so it names the app's top activity even when another app is in front.
        String className = am.getRunningTasks(1).isEmpty() ? "" : am.getRunningTasks(1).get(0).topActivity.getClassName();

        // The comparison uses the fully qualified class name, ignoring case, so moving or renaming
        // any of these activities changes which branch it takes.
        if (className.equalsIgnoreCase("com.niit.parentapp.activity.MessageChatActivity")) {
            // The event carries no data from the push, and no system notification is shown, so
            // subscribers only learn that something arrived while the chat screen was on top.
            ChatEvent chatEvent = new ChatEvent();
            EventBus.getDefault().post(chatEvent);
        } else if (className.equalsIgnoreCase("com.niit.parentapp.menudrawer.MenuActivity")) {
            // The menu screen gets a notification with no tap action, plus a NotificationEvent;
            // see checkNotificationForMenuActivity.
            checkNotificationForMenuActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.AboutUsActivity")) {
            // Every named screen from here down gets the same handling: a notification whose tap
            // returns to MenuActivity.
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.ActivitiesActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.AboutUsActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.AddSchoolActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.AssignmentsActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.AttendanceCalanderActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.BarChartActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.CalendarActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.ChangePasswordActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.CircularsActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.CircularSubjectActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.ComposeMesaageActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.ContactUsActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.DemoBase")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.DetailsFeeActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.DisciplineActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.ExaminationActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.FeedbackActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.FeesActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.GalleryActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.InfirmaryActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.LibraryActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.LibraryDetailsActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.LoginActivityActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.MessageActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.NewMessageActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.NotificationActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.PrivacyActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.ReservationActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.RouteDetailsActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.ShowReportActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.TermsConditionsActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else if (className.equalsIgnoreCase("com.niit.parentapp.activity.TimeTableActivity")) {
            recieptNotificationForHomeActivity(remoteMessage.getData().get("message"));
        } else {
            // The payload's "message" value is passed on as is. A missing key gives null, which the
            // handlers treat as "show nothing".
            recieptNotification(remoteMessage.getData().get("message"));
        }
    }

    /**
     * Fallback notification for screens not listed in onMessageReceived, including the case where
     * no task was found. It reads the top activity again. If that is now MenuActivity, the tap
     * carries a bare Intent; otherwise the tap starts SplashActivity. The PendingIntent is built
     * before the message check, but nothing is posted for a null or empty message.
     */
    private void recieptNotification(String message) {

        // All three builder methods read this same resource, so every notification from this
        // service goes to one channel.
        String channelId = getApplicationContext().getString(R.string.default_notification_channel_id);

        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        // This is queried again rather than passed in. onMessageReceived already routed
        // MenuActivity elsewhere, so this matches only if the foreground changed between the two
        // lookups.
        String className = am.getRunningTasks(1).isEmpty() ? "" : am.getRunningTasks(1).get(0).topActivity.getClassName();

        Intent intent;
        if (className.equalsIgnoreCase("com.niit.parentapp.menudrawer.MenuActivity")) {
            // An Intent with no component or action, so the PendingIntent built from it names no
            // screen to open.
            intent = new Intent();
        } else {
            intent = new Intent(this, SplashActivity.class);
        }

        // If the target activity is already in the task, the activities above it are finished when
        // the notification is tapped.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later push that builds an equal intent
        // reuses the existing PendingIntent and only replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // An empty string is skipped like null; for example, a payload with message set to ""
        // posts nothing.
        if (message != null && message.length() > 0) {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // From API 26 a notification must name an existing channel or it is not shown, so the
            // channel is created first. Creating it again with the same id is allowed and only
            // updates its name and description.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
                // IMPORTANCE_DEFAULT makes sound without a heads-up banner. Once the channel
                // exists, later calls cannot change its importance.
                NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.quick_school), NotificationManager.IMPORTANCE_DEFAULT);
                // The channel description is overwritten by each message, so system settings show
                // the text of the latest push.
                notificationChannel.setDescription(message);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationBuilder.setSmallIcon(R.mipmap.app_lo);
                notificationBuilder.setContentText(message);
                notificationBuilder.setChannelId(channelId); // Channel ID
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setSound(defaultSoundUri);
                notificationBuilder.setContentIntent(pendingIntent);
                // From API 26 the system ignores this priority and uses the channel's importance
                // instead.
                notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
                // Every notify call in this class uses id 0, so each push replaces the previous
                // notification instead of stacking; after two pushes a second apart, only the
                // second is visible.
                notificationManager.notify(0, notificationBuilder.build());

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Notification notificationW = new NotificationCompat.Builder(this, channelId)
                        .setColor(getResources().getColor(R.color.yellow))
                        .setSmallIcon(R.mipmap.app_lo)
                        .setContentTitle(getString(R.string.quick_school))
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent).build();

                if (notificationManager != null)
                    notificationManager.notify(0 /* ID of notification */, notificationW);

            } else {
                // Below API 21 the plain app icon is used and no accent color is set.
                Notification notificationW = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.app)
                        .setContentTitle(getString(R.string.quick_school))
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent).build();

                if (notificationManager != null)
                    notificationManager.notify(0, notificationW);

            }
        }
    }

    /**
     * Builds the same notification as recieptNotification, but the tap always opens MenuActivity,
     * whatever screen is on top. It is used for every named screen except the chat and menu
     * screens.
     */
    private void recieptNotificationForHomeActivity(String message) {

        Intent intent = new Intent(this, MenuActivity.class);
        // When the user taps, an existing MenuActivity comes back to the front and the screen that
        // was open when the push arrived is finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This shares request code 0 with the PendingIntent in recieptNotification, but the two
        // stay separate because their intents name different activities.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = getString(R.string.default_notification_channel_id);
        if (message != null && message.length() > 0) {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
                NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.quick_school), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(message);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationBuilder.setSmallIcon(R.mipmap.app_lo);
                notificationBuilder.setContentText(message);
                notificationBuilder.setChannelId(channelId); // Channel ID
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setSound(defaultSoundUri);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
                notificationManager.notify(0, notificationBuilder.build());

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Same as the API 21 to 25 branch of recieptNotification, except the message is
                // also set as content info, the small text beside the title.
                Notification notificationW = new NotificationCompat.Builder(this, channelId)
                        .setColor(getResources().getColor(R.color.yellow))
                        .setSmallIcon(R.mipmap.app_lo)
                        .setContentTitle(getString(R.string.quick_school))
                        .setContentText(message)
                        .setContentInfo(message)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent).build();

                if (notificationManager != null) {
                    notificationManager.notify(0 /* ID of notification */, notificationW);
                }
            } else {
                Notification notificationW = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.app)
                        .setContentTitle(getString(R.string.quick_school))
                        .setContentText(message)
                        .setContentInfo(message)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent).build();

                if (notificationManager != null) {
                    notificationManager.notify(0, notificationW);
                }
            }
        }
    }

    /**
     * Used while MenuActivity is on top. It posts a notification with no content intent, so
     * tapping it launches nothing, and then posts a NotificationEvent so the open screen can
     * react.
     */
    private void checkNotificationForMenuActivity(String message) {

        String channelId = getString(R.string.default_notification_channel_id);
        // Both the notification and the event are skipped for a null or empty message, so an empty
        // push never reaches EventBus subscribers from this path.
        if (message != null && message.length() > 0) {

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
                NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.quick_school), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(message);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationBuilder.setSmallIcon(R.mipmap.app_lo);
                notificationBuilder.setContentText(message);
                notificationBuilder.setChannelId(channelId); // Channel ID
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setSound(defaultSoundUri);
                notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
                // Uses id 0 like the other builders, so this replaces any notification this
                // service already posted.
                notificationManager.notify(0, notificationBuilder.build());

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Notification notificationW = new NotificationCompat.Builder(this, channelId)
                        .setColor(getResources().getColor(R.color.yellow))
                        .setSmallIcon(R.mipmap.app_lo)
                        .setContentTitle(getString(R.string.quick_school))
                        .setContentText(message)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .build();

                notificationManager.notify(0, notificationW);
            } else {
                Notification notificationW = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.app)
                        .setContentTitle(getString(R.string.quick_school))
                        .setContentText(message)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .build();

                notificationManager.notify(0, notificationW);
            }
            // The event is posted only after notify, and it carries no data from the push;
            // subscribers only learn that a push arrived while the menu screen was on top.
            NotificationEvent notificationEvent = new NotificationEvent();
            EventBus.getDefault().post(notificationEvent);
        }
    }
}
