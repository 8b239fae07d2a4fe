package com.zaltanex.pocketprep.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;

import com.zaltanex.pocketprep.AppTestCase;
import com.zaltanex.pocketprep.activity.MainActivity;
import com.zaltanex.pocketprep.activity.QuestionOfTheDayActivity;
import com.zaltanex.pocketprep.activity.SplashScreen;
import com.zaltanex.pocketprep.activity.UpgradeActivity;
import com.zaltanex.pocketprep.datastore.NotificationManager;
import com.zaltanex.pocketprep.presentationmodel.GeneralSettingsPresentationModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scheduled notifications, what they show and open, and pushed messages.
 */
public class NotificationTest extends AppTestCase {

    @Before
    public void install() {
        installed();
    }

    @Test
    public void aFiredAlarmShowsItsNotificationThatOpensItsScreen() {
        settings().toggleQotdAlertsEnabled();
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(NotificationManager.NOTE_ID_QOTD);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        new NotificationReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());

        Notification shown = shownNotification();
        assertEquals("Reminder", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your question of the day is ready.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(QuestionOfTheDayActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Your question of the day is ready.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePromotionOffersThePromoPriceOnTheUpgradeScreen() {
        Intent promotion = new Intent(app, NotificationReceiver.class).putExtra("requestType", NotificationReceiver.NOTE_TYPE_ALERT)
                .putExtra("requestCode", NotificationManager.NOTE_ID_PROMOTION).putExtra("message", "offer");

        new NotificationReceiver().onReceive(app, promotion);

        Intent target = shadowOf(shownNotification().contentIntent).getSavedIntent();
        assertEquals(UpgradeActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(target.getBooleanExtra(UpgradeActivity.SHOW_PROMO_PRICE_EXTRA, false));
        assertEquals("premium_offer", settings().getPremiumProductCode());
    }

    @Test
    public void studyAndQuestionOfTheDayRequestsOpenTheirScreens() {
        new NotificationReceiver().onReceive(app, new Intent().putExtra("requestType", NotificationReceiver.NOTE_TYPE_STUDY));
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        new NotificationReceiver().onReceive(app, new Intent().putExtra("requestType", NotificationReceiver.NOTE_TYPE_QOTD));
        assertEquals(QuestionOfTheDayActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void bootSchedulesEverythingAgain() {
        settings().toggleDailyStudyRemindersEnabled();
        Calendar examDay = Calendar.getInstance();
        examDay.add(Calendar.DATE, 5);
        GeneralSettingsPresentationModel settings = settings();
        settings.setCallback(new MainActivity());
        settings.setScheduledExamDate(examDay.getTime());
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        assertEquals(Collections.emptyList(), alarmCodes());

        new NotificationReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(Arrays.asList(NotificationManager.NOTE_ID_STUDY, NotificationManager.NOTE_ID_INACTIVITY,
                NotificationManager.NOTE_ID_PROMOTION, NotificationManager.NOTE_ID_EXAM_DAY,
                NotificationManager.NOTE_ID_FOLLOW_UP), alarmCodes());
    }

    @Test
    public void paidUsersGetNoPromotionAndAPastExamOnlyItsFollowUpThatOpensTheStorePage() {
        premium();
        GeneralSettingsPresentationModel settings = settings();
        settings.setCallback(new MainActivity());
        // an exam dated today has begun: its follow-up falls at 09:00 tomorrow
        settings.setScheduledExamDate(Calendar.getInstance().getTime());
        assertEquals(Collections.singletonList(NotificationManager.NOTE_ID_FOLLOW_UP), alarmCodes());

        new NotificationReceiver().onReceive(app, shadowOf(alarm(NotificationManager.NOTE_ID_FOLLOW_UP).operation).getSavedIntent());
        assertEquals("market://details?id=com.pocketprep.hiset",
                shadowOf(shownNotification().contentIntent).getSavedIntent().getDataString());

        // two days on, the follow-up has passed too
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DATE, -2);
        settings.setScheduledExamDate(twoDaysAgo.getTime());
        assertEquals(Collections.emptyList(), alarmCodes());
    }

    @Test
    public void aPushedMessageIsShownAsANotification() throws Exception {
        Intent push = new Intent("com.parse.push.intent.RECEIVE")
                .putExtra("com.parse.Data", new JSONObject().put("alert", "New questions are here").toString());

        new PushReceiver().onReceive(app, push);

        assertEquals("New questions are here",
                shownNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Parse opens the launcher activity as a task stack
        List<Intent> opened = new ArrayList<>();
        new PushReceiver().onReceive(new ContextWrapper(app) {
            @Override
            public int startActivitiesAsUser(Intent[] intents, Bundle options, UserHandle user) {
                opened.addAll(Arrays.asList(intents));
                return 0;
            }
        }, new Intent("com.parse.push.intent.OPEN").putExtras(push));
        assertEquals(SplashScreen.class.getName(), opened.get(opened.size() - 1).getComponent().getClassName());
    }

    private Notification shownNotification() {
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }
}
