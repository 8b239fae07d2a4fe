/*
 * Robolectric tests of the general settings screen, the upgrade screen and restoring a purchase,
 * using the billing object and settings() from AppTestCase. The settings test turns the reminders
 * on and off and checks the scheduled alarms and the picked time. It also clears flags and history
 * after confirming each step. The purchase tests own products on the billing object, then restore
 * them or run the buy flow. completeStorePurchase clicks buy and hands the store intent back as a
 * successful result, and confirm presses the latest support dialog's positive button.
 */
package com.zaltanex.pocketprep.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.BillingServiceStandIn;
import com.zaltanex.pocketprep.AppTestCase;
import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.datastore.NotificationManager;
import com.zaltanex.pocketprep.model.Question;
import com.zaltanex.pocketprep.model.QuestionOfTheDay;
import com.zaltanex.pocketprep.presentationmodel.GeneralSettingsPresentationModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * General settings, the upgrade screen and restoring a purchase.
 */
public class SettingsAndPurchaseTest extends AppTestCase {

    @Before
    public void install() {
        installed();
    }

    @Test
    public void settingsToggleTheRemindersAndClearFlagsAndHistory() {
        // Creates an exam so there is exam history for the reset to delete.
        beginTest();
        Question flagged = helper().getQuestionDao().queryForAll().get(0);
        flagged.isFlagged = true;
        helper().getQuestionDao().update(flagged);
        // A question-of-the-day row gives the reset a second kind of history to remove.
        helper().getQuestionOfTheDayDao().create(new QuestionOfTheDay(flagged, new Date()));
        GeneralSettingsActivity screen = start(GeneralSettingsActivity.class);
        assertEquals("Tap to set", text(screen, R.id.scheduledExamDateLabel));

        // Clicking the reminder row and the alert switch turns both on, and each schedules an
        // alarm under its own notification id.
        screen.findViewById(R.id.dailyStudyReminder).performClick();
        screen.findViewById(R.id.qotdAlertSwitch).performClick();
        ShadowAlarmManager.ScheduledAlarm study = alarm(NotificationManager.NOTE_ID_STUDY);
        assertEquals(AlarmManager.INTERVAL_DAY, study.interval);
        assertTrue(alarm(NotificationManager.NOTE_ID_QOTD) != null);
        assertTrue(settings().dailyStudyRemindersEnabled() && settings().qotdAlertsEnabled());

        screen.findViewById(R.id.studyNotificationTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Picking 18:30 shows in 12-hour form as "6:30", while the study alarm's trigger time has
        // hour 18 and minute 30 in local time.
        picker.updateTime(18, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(text(screen, R.id.studyNotificationTimeLabel).startsWith("6:30"));
        Calendar studyTime = Calendar.getInstance();
        studyTime.setTimeInMillis(alarm(NotificationManager.NOTE_ID_STUDY).triggerAtTime);
        assertEquals(18, studyTime.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, studyTime.get(Calendar.MINUTE));

        // Turning the switch off cancels the study alarm, so the lookup finds none.
        screen.findViewById(R.id.dailyStudyReminderSwitch).performClick();
        assertEquals(null, alarm(NotificationManager.NOTE_ID_STUDY));

        screen.findViewById(R.id.clearFlaggedQuestionsButton).performClick();
        // Clearing flags only happens after the confirmation dialog's positive button is pressed.
        confirm();
        assertEquals(0, helper().getQuestionDao().queryForEq("isFlagged", true).size());
        assertEquals("Flags cleared", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.resetHistoryButton).performClick();
        confirm();
        // The reset deletes both the exams and the question-of-the-day rows.
        assertEquals(0, helper().getExamDao().countOf());
        assertEquals(0, helper().getQuestionOfTheDayDao().countOf());
        assertEquals("History reset", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreWithNoPurchaseSaysOopsAndStaysUnpaid() {
        // Only a product other than the premium code is owned, so the restore finds nothing to
        // unlock.
        billing.own("bonus_pack");
        GeneralSettingsActivity screen = start(GeneralSettingsActivity.class);

        screen.findViewById(R.id.restorePurchaseButton).performClick();
        idle();

        assertEquals("Oops", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        assertFalse(settings().paidContentEnabled());
    }

    @Test
    public void restoreOfAnOwnedPurchaseUnlocksPaidContent() {
        billing.own("premium");
        GeneralSettingsActivity screen = start(GeneralSettingsActivity.class);

        screen.findViewById(R.id.restorePurchaseButton).performClick();
        idle();
        AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Success!", shadowOf(success).getTitle().toString());
        // Paid content and the hidden upgrade row are checked only after the success dialog is
        // confirmed.
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(settings().paidContentEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.upgradeRow).getVisibility());

        // With the flag reset, the static restore is run against a new billing object that owns
        // only the promotional product, and it still unlocks paid content.
        settings().setPaidContentEnabled(false);
        BillingServiceStandIn promotion = new BillingServiceStandIn(app);
        promotion.own("premium_offer");
        assertTrue(GeneralSettingsPresentationModel.restorePurchase(settings(), promotion));
        assertTrue(settings().paidContentEnabled());
    }

    @Test
    public void buyingWhatTheStoreDoesNotCompleteUnlocksNothing() {
        UpgradeActivity upgrade = start(UpgradeActivity.class);
        // Twelve free questions out of forty are unlocked before purchase.
        assertEquals("12 of 40 questions unlocked", text(upgrade, R.id.upgradeDescription));

        // Nothing is owned here, so the returned purchase is not completed and a toast reports it.
        completeStorePurchase(upgrade);

        assertFalse(settings().paidContentEnabled());
        assertEquals("The purchase was not completed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCompletedPurchaseOfThePromotionUnlocksPaidContent() {
        // The premium code is switched to the promotion, which the billing object owns, so this
        // purchase completes.
        settings().setPremiumProductCode("premium_offer");
        billing.own("premium_offer");
        // The promo-price extra makes the screen show the special-offer title.
        UpgradeActivity upgrade = start(UpgradeActivity.class,
                new Intent(app, UpgradeActivity.class).putExtra(UpgradeActivity.SHOW_PROMO_PRICE_EXTRA, true));
        assertEquals("Special Offer", text(upgrade, R.id.upgradeTitle));

        completeStorePurchase(upgrade);

        assertTrue(settings().paidContentEnabled());
        assertTrue(upgrade.isFinishing());
    }

    /**
     * Buy, and let the store's purchase screen return what it was handed.
     */
    private void completeStorePurchase(UpgradeActivity upgrade) {
        upgrade.findViewById(R.id.buyButton).performClick();
        // The request is read before the result is delivered and its code is checked afterwards.
        ShadowActivity.IntentSenderRequest request = shadowOf(upgrade).getLastIntentSenderRequest();
        Intent storeScreen = nextStarted();
        // The store's intent goes back as the result data with RESULT_OK, so the screen reads the
        // same intent it launched.
        shadowOf(upgrade).receiveResult(storeScreen, android.app.Activity.RESULT_OK, storeScreen);
        assertEquals(UpgradeActivity.PURCHASE_REQUEST_CODE, request.requestCode);
    }

    private void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
