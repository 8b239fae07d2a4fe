/*
 * Schedules and cancels reminder alarms with AlarmManager; each alarm fires a broadcast to
 * NotificationReceiver carrying a message string. Each reminder kind has a fixed ID that serves as
 * the PendingIntent request code. Scheduling a kind again therefore replaces its earlier alarm,
 * and stopping a kind cancels it. Study and question-of-the-day reminders repeat daily through
 * startNotifications, while the other kinds fire once through scheduleNotification. Every public
 * method goes through getPendingIntent, which builds the identical target and request code that
 * later cancellation must match.
 */
package com.zaltanex.pocketprep.datastore;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.receiver.NotificationReceiver;

import java.util.Calendar;

public class NotificationManager {

    private static NotificationManager sharedInstance = new NotificationManager();

    public static NotificationManager getInstance() {
        return sharedInstance;
    }

    /**
     * The IDs must stay distinct, because two kinds sharing a value would share one PendingIntent.
     * Scheduling or cancelling one kind would then overwrite or cancel the other.
     */
    public static final int NOTE_ID_STUDY = 1000;
    public static final int NOTE_ID_QOTD = 1001;
    public static final int NOTE_ID_INACTIVITY = 1002;
    public static final int NOTE_ID_LAPPED_FREE = 1003;
    public static final int NOTE_ID_PROMOTION = 1004;
    public static final int NOTE_ID_EXAM_DAY = 1005;
    public static final int NOTE_ID_FOLLOW_UP = 1006;

    private NotificationManager() {
    }

    public void startStudyNotifications(Context context, Calendar firstOccurrence) {
        startNotifications(context, NOTE_ID_STUDY, context.getString(R.string.study_notification_message), firstOccurrence);
    }

    public void startQOTDNotifications(Context context, Calendar firstOccurrence) {
        startNotifications(context, NOTE_ID_QOTD, context.getString(R.string.qotd_notification_message), firstOccurrence);
    }

    public void scheduleInactivityNotification(Context context, Calendar occurrence) {
        scheduleNotification(context, NOTE_ID_INACTIVITY, context.getString(R.string.inactivity_notification_message), occurrence);
    }

    public void scheduleLappedFreeNotification(Context context, Calendar occurrence) {
        scheduleNotification(context, NOTE_ID_LAPPED_FREE, context.getString(R.string.lapped_free_notification_message), occurrence);
    }

    public void schedulePromotionNotification(Context context, Calendar occurrence) {
        scheduleNotification(context, NOTE_ID_PROMOTION, context.getString(R.string.promotion_notification_message), occurrence);
    }

    public void scheduleExamDayNotification(Context context, Calendar occurrence) {
        scheduleNotification(context, NOTE_ID_EXAM_DAY, context.getString(R.string.exam_day_notification_message), occurrence);
    }

    public void scheduleFollowUpNotification(Context context, Calendar occurrence) {
        scheduleNotification(context, NOTE_ID_FOLLOW_UP, context.getString(R.string.follow_up_notification_message), occurrence);
    }

    public void stopStudyNotifications(Context context) {
        stopNotifications(context, NOTE_ID_STUDY);
    }

    public void stopQOTDNotifications(Context context) {
        stopNotifications(context, NOTE_ID_QOTD);
    }

    public void cancelInactivityNotification(Context context) {
        stopNotifications(context, NOTE_ID_INACTIVITY);
    }
    public void cancelLappedFreeNotification(Context context) {
        stopNotifications(context, NOTE_ID_LAPPED_FREE);
    }
    public void cancelPromotionNotification(Context context) {
        stopNotifications(context, NOTE_ID_PROMOTION);
    }
    public void cancelExamDayNotification(Context context) {
        stopNotifications(context, NOTE_ID_EXAM_DAY);
    }
    public void cancelFollowUpNotification(Context context) {
        stopNotifications(context, NOTE_ID_FOLLOW_UP);
    }

    /**
     * Sets a one-shot alarm at the calendar's wall-clock time, and RTC_WAKEUP wakes the device for
     * it. A second call with the same noteId replaces the pending alarm rather than adding
     * another.
     */
    private void scheduleNotification(Context context, int noteId, String message, Calendar occurrence) {
        PendingIntent pending = getPendingIntent(context, noteId, message);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, occurrence.getTimeInMillis(), pending);
    }

    /**
     * Repeats every AlarmManager.INTERVAL_DAY from the first occurrence. For example, a first
     * occurrence of 9:00 today fires around 9:00 each following day until stopNotifications
     * cancels it.
     */
    private void startNotifications(Context context, int noteId, String message, Calendar firstOccurrence) {
        PendingIntent pending = getPendingIntent(context, noteId, message);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, firstOccurrence.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
    }

    private void stopNotifications(Context context, int noteId) {
        // The empty message does not stop the lookup from working, because PendingIntent matching
        // ignores extras. The same receiver class and request code are enough to find the
        // scheduled alarm.
        PendingIntent pending = getPendingIntent(context, noteId, "");
        AlarmManager am = ( AlarmManager )context.getSystemService( Context.ALARM_SERVICE );
        am.cancel(pending);
    }

    private PendingIntent getPendingIntent(Context context, int noteId, String message) {
        // Building this intent explicitly with the NotificationReceiver class is what lets
        // schedule and cancel calls match one another.
        Intent notificationIntent = new Intent(context, NotificationReceiver.class);
        notificationIntent.putExtra("requestType", NotificationReceiver.NOTE_TYPE_ALERT);
        notificationIntent.putExtra("title", "Reminder");
        notificationIntent.putExtra("message", message);
        // The ID also travels as an extra, so the receiving side can tell which reminder kind
        // fired.
        notificationIntent.putExtra("requestCode", noteId);
        // The request code is noteId, which keeps one PendingIntent per reminder kind.
        // FLAG_UPDATE_CURRENT swaps in this call's extras, so a rescheduled alarm delivers the
        // latest message.
        return PendingIntent.getBroadcast(context, noteId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
