/*
 * Presentation model behind a settings screen, keeping user settings as string preferences and
 * turning them into labels, dialogs and scheduled notifications. Most setters write a preference
 * and then rebuild dependent state: exam, launch, purchase and product-code changes rerun
 * updateScheduledNotifications, reminder toggles and times rerun the matching reminder schedule,
 * and social bonus flags reselect the free question set. Premium access is restored either from a
 * Parse user flag or from Google Play owned purchases, and the result is recorded through
 * setPaidContentEnabled. Results go back to a view through an optional GeneralSettingsListener,
 * and long data resets run as AsyncTasks that show a progress dialog and then a toast.
 */
package com.zaltanex.pocketprep.presentationmodel;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.datastore.BrandConfigManager;
import com.zaltanex.pocketprep.datastore.DataStoreHelper;
import com.zaltanex.pocketprep.datastore.ExamManager;
import com.zaltanex.pocketprep.datastore.NotificationManager;
import com.zaltanex.pocketprep.datastore.PreferenceStoreHelper;
import com.zaltanex.pocketprep.datastore.QuestionManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class GeneralSettingsPresentationModel {

    // region Callback Interface

    public interface GeneralSettingsListener {
        /**
         * Asks the view to display the settings screen for the given model.
         */
        void showGeneralSettings(GeneralSettingsPresentationModel presentationModel);
        /**
         * Asks the view to start the premium purchase flow.
         */
        void showPaidContentPurchase(GeneralSettingsPresentationModel presentationModel);
        /**
         * Fired after an exam date is stored, and also after setLastUpdatedContentCheckDate stores
         * a date.
         */
        void examDateScheduled(GeneralSettingsPresentationModel presentationModel);
        /**
         * Fired after setStudyNotificationTime stores a new reminder time and reschedules
         * reminders.
         */
        void studyNotificationTimeSet(GeneralSettingsPresentationModel presentationModel);
    }

    // endregion

    // region Constants

    public static final String PREF_PAID_CONTENT_ENABLED = "paidContentEnabled";
    public static final String PREF_PREMIUM_PRODUCT_CODE = "premiumProductCode";
    public static final String PREF_FIRST_LAUNCH_DATE = "firstLaunchDate";
    public static final String PREF_SCHEDULED_EXAM_DATE = "scheduledExamDate";
    public static final String PREF_DAILY_STUDY_REMINDERS_ENABLED = "dailyStudyRemindersEnabled";
    public static final String PREF_DAILY_STUDY_REMINDER_TIME = "dailyStudyReminderTime";
    public static final String PREF_QOTD_ALERTS_ENABLED = "qotdAlertsEnabled";
    public static final String PREF_FACEBOOK_LIKED = "facebookLiked";
    public static final String PREF_FACEBOOK_MENTIONED = "facebookMentioned";
    public static final String PREF_TWITTER_FOLLOWED = "twitterFollowed";
    public static final String PREF_LAST_UPDATED_CONTENT_CHECK_DATE = "lastUpdatedContentCheckDate";

    /**
     * Unit chain used for time math: minutesInMilli is 60,000, hoursInMilli is 3,600,000 and
     * daysInMilli is 86,400,000 milliseconds.
     */
    static final long minutesInSecs = 60;
    static final long secondsInMilli = 1000;
    static final long minutesInMilli = minutesInSecs * secondsInMilli;
    static final long hoursInMilli = minutesInMilli * minutesInSecs;
    static final long daysInMilli = hoursInMilli * 24;

    // endregion

    // region Private Members

    private Context context;
    /**
     * Stores dates with day precision only, so any time of day is dropped and a parsed value is
     * midnight in the default time zone.
     */
    private final SimpleDateFormat storageDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final DateFormat presentationDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    private final DateFormat presentationTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    /**
     * Cached question count; 0 means not yet loaded.
     */
    private long totalQuestionCount = 0;

    // endregion

    // region Callback Members

    protected GeneralSettingsListener callback = null;

    /**
     * The callback may stay null; only some paths check for that before calling it.
     */
    public void setCallback(GeneralSettingsListener callback) {
        this.callback = callback;
    }

    public void showGeneralSettings() {
        if (callback != null) {
            callback.showGeneralSettings(this);
        }
    }

    public void showPaidContentPurchase() {
        if (callback != null) {
            callback.showPaidContentPurchase(this);
        }
    }

    // endregion

    // region Data Store Members

    private DataStoreHelper dataStoreHelper = null;

    // endregion

    // region Constructors

    public GeneralSettingsPresentationModel(Context context, DataStoreHelper dataStoreHelper) {
        this.context = context;
        this.dataStoreHelper = dataStoreHelper;
    }

    // endregion

    // region Actions

    public void clearFlaggedQuestions() {
        // The store helper is handed to the task before execute, so the background work runs
        // against this model's data store.
        ClearFlaggedQuestionsTask task = new ClearFlaggedQuestionsTask();
        task.dataStoreHelper = dataStoreHelper;
        task.execute();
    }

    public void resetContent() {
        ResetContentTask task = new ResetContentTask();
        task.dataStoreHelper = dataStoreHelper;
        task.execute();
    }

    public long getTotalQuestionCount() {

        // Zero doubles as the "not loaded" marker, so a store that really holds zero questions is
        // queried again on each call.
        if (totalQuestionCount == 0) {
            totalQuestionCount = QuestionManager.getTotalQuestionCount(dataStoreHelper);
        }

        return totalQuestionCount;
    }

    public String getAvailableQuestionsLabel() {

        String result = "";

        // Paid users see only the total; free users see the unlocked count from the base grant
        // plus social bonuses, followed by the total.
        if (paidContentEnabled()) {
            result = String.format(context.getString(R.string.question_count_slider_description_unlocked), getTotalQuestionCount());
        } else {
            result = String.format(context.getString(R.string.question_count_slider_description_locked), getTotalUnlockedQuestionsCount(), getTotalQuestionCount());
        }

        return result;
    }

    public String getTimeToUpgradeMessage() {
        return String.format(context.getString(R.string.time_to_upgrade_message), getTotalQuestionCount());
    }

    /**
     * Runs restorePurchase off the UI thread; both public fields must be set before execute, and
     * subclasses decide what to do with the Boolean result.
     */
    public static abstract class RestorePurchaseTask extends AsyncTask<Object[], Integer, Boolean> {

        public GeneralSettingsPresentationModel generalSettingsPresentationModel;
        public IInAppBillingService billingService;

        @Override
        protected Boolean doInBackground(Object[]... params) {
            return GeneralSettingsPresentationModel.restorePurchase(generalSettingsPresentationModel, billingService);
        }
    }

    /**
     * Returns true when premium access was restored, first from the Parse user's "premiumUser"
     * flag, else from a Google Play owned purchase; on success paid content is enabled through
     * setPaidContentEnabled, which also reschedules notifications.
     */
    public static Boolean restorePurchase(GeneralSettingsPresentationModel generalSettingsPresentationModel, IInAppBillingService billingService) {

        Boolean result = false;

        ParseUser user = ParseUser.getCurrentUser();

        // User may be null if no user is logged in
        if (user != null) {
            try {
                // Refreshes the user from the server so the premium flag is current; if the fetch
                // fails the user is treated as absent and the Google Play path is tried.
                user.fetch();
            } catch (ParseException e) {
                e.printStackTrace();
                user = null;
            }
        }

        // If the current user has premium status, restore premium status
        if (user != null && user.getBoolean("premiumUser")) {
            generalSettingsPresentationModel.setPaidContentEnabled(true);
            result = true;
        } else {

            try {
                // Try to restore a purchase from Google Play
                Bundle ownedItems = billingService.getPurchases(3, generalSettingsPresentationModel.context.getPackageName(), "inapp", null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                // A response code of 0 is the billing OK result; any other code leaves the result
                // false.
                if (response == 0) {
                    ArrayList<String> ownedSkus =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList =
                            ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                    // The three lists are parallel, so index i refers to the same purchase in
                    // each.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        String sku = ownedSkus.get(i);
                        // Either premium product id counts as a purchase; the first match ends the
                        // loop.
                        if (sku.equals("premium") || sku.equals("premium_offer")) {

                            // Found purchase in Google Play, grant access and attempt to store on Parse
                            generalSettingsPresentationModel.setPaidContentEnabled(true);

                            // User may be null if no user is logged in
                            if (user != null) {
                                user.put("premiumUser", true);
                                // The flag is saved without waiting, so the next restore can take
                                // the faster Parse path.
                                user.saveInBackground();
                            }

                            result = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        return result;
    }

    // endregion

    // region Preference Getters & Setters

    public boolean paidContentEnabled() {
        // Booleans are stored as strings; a missing preference reads as "false".
        return Boolean.parseBoolean(PreferenceStoreHelper.readFromPreferences(context, PREF_PAID_CONTENT_ENABLED, "false"));
    }

    public void setPaidContentEnabled(boolean value) {
        PreferenceStoreHelper.saveToPreferences(context, PREF_PAID_CONTENT_ENABLED, value ? "true" : "false");
        updateScheduledNotifications();
    }

    public String getPremiumProductCode() {
        // Defaults to the "premium" product id when none was saved.
        return PreferenceStoreHelper.readFromPreferences(context, PREF_PREMIUM_PRODUCT_CODE, "premium");
    }

    public void setPremiumProductCode(String premiumProductCode) {
        PreferenceStoreHelper.saveToPreferences(context, PREF_PREMIUM_PRODUCT_CODE, premiumProductCode);
        updateScheduledNotifications();
    }

    public boolean hasFirstLaunchDate() {
        return getFirstLaunchDate() != null;
    }

    public Date getFirstLaunchDate() {
        // A missing key gives null; an unparsable stored value also ends as null after the stack
        // trace is printed.
        String flString = PreferenceStoreHelper.readFromPreferences(context, PREF_FIRST_LAUNCH_DATE, null);
        Date firstLaunchDate = null;
        if (flString != null) {
            try {
                firstLaunchDate = storageDateFormat.parse(flString);
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
        }
        return firstLaunchDate;
    }

    public void setFirstLaunchDate(Date firstLaunchDate) {
        // A null date is ignored, so an existing launch date can never be cleared through this
        // setter.
        if (firstLaunchDate != null) {
            String flString = storageDateFormat.format(firstLaunchDate);
            PreferenceStoreHelper.saveToPreferences(context, PREF_FIRST_LAUNCH_DATE, flString);
            updateScheduledNotifications();
        }
    }

    public boolean hasScheduledExamDate() {
        return getScheduledExamDate() != null;
    }

    public String getScheduledExamDateLabel() {

        String result = null;
        Date examDate = getScheduledExamDate();

        if (examDate != null) {
            // Uses the locale's short date style, unlike the fixed yyyy-MM-dd storage format.
            result = presentationDateFormat.format(examDate);
        }

        return result;
    }

    public Date getScheduledExamDate() {
        String examDateString = PreferenceStoreHelper.readFromPreferences(context, PREF_SCHEDULED_EXAM_DATE, null);
        Date scheduledExamDate = null;

        if (examDateString != null) {
            try {
                scheduledExamDate = storageDateFormat.parse(examDateString);
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
        }
        return scheduledExamDate;
    }

    public void setScheduledExamDate(int year, int month, int day) {

        // Month is zero-based as in Calendar, which matches what DatePickerDialog passes in; the
        // result is local midnight of that day.
        GregorianCalendar calendar = new GregorianCalendar(year, month, day);
        Date enteredDate = new Date(calendar.getTimeInMillis());

        setScheduledExamDate(enteredDate);
    }

    public void setScheduledExamDate(Date scheduledExamDate) {
        // After storing, notifications are rebuilt before the listener is told, so the view sees
        // the new schedule in place.
        if (scheduledExamDate != null) {
            String examDateString = storageDateFormat.format(scheduledExamDate);
            PreferenceStoreHelper.saveToPreferences(context, PREF_SCHEDULED_EXAM_DATE, examDateString);
            updateScheduledNotifications();
            callback.examDateScheduled(this);
        }
    }

    public String getNumberOfDaysToExamLabel() {
        // Formats the whole number of days with no locale grouping.
        return String.format("%d", getNumberOfDaysToExam());
    }

    /**
     * Counts days from now until local midnight of the stored exam date, rounded up; 0 when there
     * is no date or that midnight has already passed, so an exam dated today reports 0.
     */
    public long getNumberOfDaysToExam() {

        Date today = new Date();
        Date examDate = getScheduledExamDate();
        long daysToExam = 0;

        if (examDate != null && today.before(examDate)) {

            long diff = examDate.getTime() - today.getTime();
            // Example: at 18:00 with the exam tomorrow, diff is 6 hours, 6/24 = 0.25, and ceil
            // gives 1 day.
            daysToExam = (long) Math.ceil(diff / (double) daysInMilli);
        }

        return daysToExam;
    }

    public boolean dailyStudyRemindersEnabled() {
        return Boolean.parseBoolean(PreferenceStoreHelper.readFromPreferences(context, PREF_DAILY_STUDY_REMINDERS_ENABLED, "false"));
    }

    public void toggleDailyStudyRemindersEnabled() {
        // Writes the negation of the current value, then reschedules so the alarm matches the new
        // state.
        PreferenceStoreHelper.saveToPreferences(context, PREF_DAILY_STUDY_REMINDERS_ENABLED, !dailyStudyRemindersEnabled() ? "true" : "false");
        updateDailyStudyReminders();
    }

    public void updateDailyStudyReminders() {

        // Existing study reminders are always stopped first, so disabling just leaves none running
        // and enabling never stacks a second schedule.
        NotificationManager.getInstance().stopStudyNotifications(context);

        if (dailyStudyRemindersEnabled()) {

            // Starts from the current instant and moves it to today's stored hour and minute;
            // seconds and milliseconds keep their current values.
            Calendar notificationTime = Calendar.getInstance();
            notificationTime.set(Calendar.HOUR_OF_DAY, getStudyNotificationTimeHour());
            notificationTime.set(Calendar.MINUTE, getStudyNotificationTimeMin());

            Calendar beginningOfDay = Calendar.getInstance();
            // This second calendar holds the current instant; if today's reminder time already
            // passed, the first reminder moves to the same time tomorrow.
            if (beginningOfDay.getTimeInMillis() > notificationTime.getTimeInMillis()) {
                notificationTime.add(Calendar.DATE, 1);
            }

            Log.d("Study Notification Time", notificationTime.toString());

            NotificationManager.getInstance().startStudyNotifications(context, notificationTime);
        }
    }

    public boolean qotdAlertsEnabled() {
        return Boolean.parseBoolean(PreferenceStoreHelper.readFromPreferences(context, PREF_QOTD_ALERTS_ENABLED, "false"));
    }

    public void toggleQotdAlertsEnabled() {
        PreferenceStoreHelper.saveToPreferences(context, PREF_QOTD_ALERTS_ENABLED, !qotdAlertsEnabled() ? "true" : "false");
        updateQotdAlerts();
    }

    public void updateQotdAlerts() {

        // Stops any QOTD schedule before optionally starting one, mirroring
        // updateDailyStudyReminders.
        NotificationManager.getInstance().stopQOTDNotifications(context);

        if (qotdAlertsEnabled()) {

            Calendar notificationTime = Calendar.getInstance();
            // The question of the day alert uses a fixed 9:00 local time, pushed to tomorrow if
            // that moment already passed today.
            notificationTime.set(Calendar.HOUR_OF_DAY, 9);
            notificationTime.set(Calendar.MINUTE, 0);

            Calendar beginningOfDay = Calendar.getInstance();
            if (beginningOfDay.getTimeInMillis() > notificationTime.getTimeInMillis()) {
                notificationTime.add(Calendar.DATE, 1);
            }

            NotificationManager.getInstance().startQOTDNotifications(context, notificationTime);
        }
    }

    public String getStudyNotificationTimeLabel() {

        // The stored value is an offset from midnight, not an instant.
        long notificationTimeMs = getStudyNotificationTimeMs();
        Date d = new Date(notificationTimeMs);

        TimeZone tz = TimeZone.getTimeZone("UTC");
        // Formatting in UTC shows the offset as a clock time in any device zone, e.g. 32400000
        // prints as 9:00 in the short style; the zone stays set on the shared formatter for later
        // calls.
        presentationTimeFormat.setTimeZone(tz);

        return presentationTimeFormat.format(d);
    }

    public long getStudyNotificationTimeMs() {
        // The stored value is milliseconds after midnight; the default decodes through the getters
        // below to hour 9, minute 0.
        String notificationTimeString = PreferenceStoreHelper.readFromPreferences(context, PREF_DAILY_STUDY_REMINDER_TIME, "32400000");
        return Long.parseLong(notificationTimeString);
    }

    public int getStudyNotificationTimeHour() {
        // Example: 52,200,000 / 3,600,000 gives hour 14 after integer division.
        return (int) (getStudyNotificationTimeMs() / hoursInMilli);
    }

    public int getStudyNotificationTimeMin() {
        // Example: 52,200,000 % 3,600,000 = 1,800,000, then / 60,000 gives minute 30.
        return (int) ((getStudyNotificationTimeMs() % hoursInMilli) / minutesInMilli);
    }

    public void setStudyNotificationTime(int hour, int min) {

        // Hour and minute are wrapped into range first; e.g. 14:30 stores 14*3,600,000 + 30*60,000
        // = 52,200,000.
        long calc = (hour % 24) * hoursInMilli + (min % 60) * minutesInMilli;
        PreferenceStoreHelper.saveToPreferences(context, PREF_DAILY_STUDY_REMINDER_TIME, String.format("%d", calc));
        updateDailyStudyReminders();
        callback.studyNotificationTimeSet(this);
    }

    public void pickStudyReminderTime() {

        int initialHour = getStudyNotificationTimeHour();
        int initialMinute = getStudyNotificationTimeMin();

        // The dialog starts at the stored time in 12-hour mode, and a confirmed choice goes
        // through setStudyNotificationTime.
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                setStudyNotificationTime(hourOfDay, minute);
            }
        }, initialHour, initialMinute, false);
        timePickerDialog.setTitle(context.getString(R.string.select_your_study_time));
        timePickerDialog.show();
    }

    public void pickExamDate() {

        Calendar calendar = Calendar.getInstance();
        int initialYear = calendar.get(Calendar.YEAR);
        int initialMonth = calendar.get(Calendar.MONTH);
        int initialDay = calendar.get(Calendar.DAY_OF_MONTH);

        // With an exam set, the day is moved forward by the remaining days; with no exam the
        // picker opens on today.
        if (hasScheduledExamDate()) {
            long daysToExam = getNumberOfDaysToExam();
            initialDay += daysToExam;
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picked values go through the int overload, which builds local midnight and
                // then stores and notifies.
                setScheduledExamDate(year, monthOfYear, dayOfMonth);
            }
        }, initialYear, initialMonth, initialDay);
        datePickerDialog.setTitle(context.getString(R.string.select_your_exam_date));
        datePickerDialog.show();
    }

    /**
     * Rebuilds exam-day, follow-up, inactivity and promotion notifications from current
     * preferences; all four are cancelled first so the call can be repeated after any relevant
     * change without duplicates.
     */
    public void updateScheduledNotifications() {

        NotificationManager notificationManager = NotificationManager.getInstance();

        notificationManager.cancelExamDayNotification(context);
        notificationManager.cancelFollowUpNotification(context);
        notificationManager.cancelInactivityNotification(context);
        notificationManager.cancelPromotionNotification(context);

        Date now = new Date();

        if (hasScheduledExamDate()) {

            Date examDate = getScheduledExamDate();
            long daysToExam = getNumberOfDaysToExam();

            // An exam-day reminder at 8:00 on the exam date is scheduled only while the exam is
            // still ahead.
            if (daysToExam > 0) {
                Calendar notificationTime = Calendar.getInstance();
                notificationTime.setTime(examDate);
                notificationTime.set(Calendar.HOUR_OF_DAY, 8);
                notificationTime.set(Calendar.MINUTE, 0);
                notificationManager.scheduleExamDayNotification(context, notificationTime);
            }

            // The follow-up goes at 9:00 the day after the exam and is skipped once that moment is
            // in the past.
            Calendar notificationTime = Calendar.getInstance();
            notificationTime.setTime(examDate);
            notificationTime.add(Calendar.DAY_OF_YEAR, 1);
            notificationTime.set(Calendar.HOUR_OF_DAY, 9);
            notificationTime.set(Calendar.MINUTE, 0);
            if (notificationTime.getTimeInMillis() > now.getTime()) {
                notificationManager.scheduleFollowUpNotification(context, notificationTime);
            }
        }

        // The inactivity reminder three days from now is skipped once the exam day has been
        // reached.
        if (!hasScheduledExamDate() || getNumberOfDaysToExam() > 0) {
            Calendar notificationTime = Calendar.getInstance();
            notificationTime.add(Calendar.DAY_OF_YEAR, 3);
            notificationManager.scheduleInactivityNotification(context, notificationTime);
        }

        // Paid users lose the lapsed-free notification; free users get a promotion timed from
        // their first launch.
        if (paidContentEnabled()) {
            notificationManager.cancelLappedFreeNotification(context);
        } else {

            // Recording the first launch here reruns this method from inside setFirstLaunchDate;
            // the inner run finds the date set and does not recurse again, and this outer run then
            // finishes the promotion step.
            if (!hasFirstLaunchDate()) {
                setFirstLaunchDate(new Date());
            }

            Date flDate = getFirstLaunchDate();

            Calendar notificationTime = Calendar.getInstance();
            notificationTime.setTime(flDate);
            // Promotion fires at 9:00 two days after first launch and is dropped once that moment
            // has passed.
            notificationTime.add(Calendar.DAY_OF_YEAR, 2);
            notificationTime.set(Calendar.HOUR_OF_DAY, 9);
            notificationTime.set(Calendar.MINUTE, 0);
            if (notificationTime.getTimeInMillis() > now.getTime()) {
                notificationManager.schedulePromotionNotification(context, notificationTime);
            }
        }
    }

    public boolean getFacebookLiked() {
        return Boolean.parseBoolean(PreferenceStoreHelper.readFromPreferences(context, PREF_FACEBOOK_LIKED, "false"));
    }

    public void setFacebookLiked(boolean enabled) {
        PreferenceStoreHelper.saveToPreferences(context, PREF_FACEBOOK_LIKED, enabled ? "true" : "false");
        // Enabling a bonus reselects the free question set using the new unlocked total; disabling
        // only clears the flag.
        if (enabled) {
            QuestionManager.selectFreeQuestions(getTotalUnlockedQuestionsCount(), dataStoreHelper);
        }
    }

    public String getFacebookLikeBonusQuestions() {
        BrandConfigManager configManager = BrandConfigManager.getInstance(context);
        // The bonus amount is formatted with the incremental_value string resource.
        return String.format(context.getString(R.string.incremental_value), configManager.getFacebookLikeBonusQuestions());
    }

    public String getFacebookLikeBonusQuestionsMessage() {

        String result;

        // Paid users get a fixed message, since bonuses add nothing to full access.
        if (paidContentEnabled()) {
            result = context.getString(R.string.facebook_like_paid);
        } else {
            BrandConfigManager configManager = BrandConfigManager.getInstance(context);
            result = String.format(context.getString(R.string.facebook_like_to_unlock), configManager.getFacebookLikeBonusQuestions());
        }

        return result;
    }

    public boolean getFacebookMentioned() {
        return Boolean.parseBoolean(PreferenceStoreHelper.readFromPreferences(context, PREF_FACEBOOK_MENTIONED, "false"));
    }

    public void setFacebookMentioned(boolean enabled) {
        PreferenceStoreHelper.saveToPreferences(context, PREF_FACEBOOK_MENTIONED, enabled ? "true" : "false");
        if (enabled) {
            // Same rule as the like bonus: only enabling reselects free questions.
            QuestionManager.selectFreeQuestions(getTotalUnlockedQuestionsCount(), dataStoreHelper);
        }
    }

    public String getFacebookMentionBonusQuestions() {
        BrandConfigManager configManager = BrandConfigManager.getInstance(context);
        return String.format(context.getString(R.string.incremental_value), configManager.getFacebookMentionBonusQuestions());
    }

    public String getFacebookMentionBonusQuestionsMessage() {

        String result;

        if (paidContentEnabled()) {
            result = context.getString(R.string.facebook_mention_paid);
        } else {
            BrandConfigManager configManager = BrandConfigManager.getInstance(context);
            result = String.format(context.getString(R.string.facebook_mention_to_unlock), configManager.getFacebookMentionBonusQuestions());
        }

        return result;
    }

    public boolean getTwitterFollowed() {
        return Boolean.parseBoolean(PreferenceStoreHelper.readFromPreferences(context, PREF_TWITTER_FOLLOWED, "false"));
    }

    public void setTwitterFollowed(boolean enabled) {
        PreferenceStoreHelper.saveToPreferences(context, PREF_TWITTER_FOLLOWED, enabled ? "true" : "false");
        if (enabled) {
            // Same rule as the other bonuses: only enabling reselects free questions.
            QuestionManager.selectFreeQuestions(getTotalUnlockedQuestionsCount(), dataStoreHelper);
        }
    }

    public String getTwitterFollowBonusQuestions() {
        BrandConfigManager configManager = BrandConfigManager.getInstance(context);
        return String.format(context.getString(R.string.incremental_value), configManager.getTwitterFollowBonusQuestions());
    }

    public String getTwitterFollowBonusQuestionsMessage() {

        String result;

        if (paidContentEnabled()) {
            result = context.getString(R.string.twitter_follow_paid);
        } else {
            BrandConfigManager configManager = BrandConfigManager.getInstance(context);
            result = String.format(context.getString(R.string.twitter_follow_to_unlock), configManager.getTwitterFollowBonusQuestions());
        }

        return result;
    }

    /**
     * Base free questions from brand config, plus each social bonus whose flag is set; e.g. with
     * free 10 and only a like bonus of 5 the total is 15.
     */
    public int getTotalUnlockedQuestionsCount() {

        BrandConfigManager configManager = BrandConfigManager.getInstance(context);
        int result = configManager.getFreeQuestions();

        if (getFacebookLiked()) {
            result += configManager.getFacebookLikeBonusQuestions();
        }

        if (getFacebookMentioned()) {
            result += configManager.getFacebookMentionBonusQuestions();
        }

        if (getTwitterFollowed()) {
            result += configManager.getTwitterFollowBonusQuestions();
        }

        return result;
    }

    public Date getLastUpdatedContentCheckDate() {
        // Returns null when no check date was stored or the stored text does not parse.
        String checkDateString = PreferenceStoreHelper.readFromPreferences(context, PREF_LAST_UPDATED_CONTENT_CHECK_DATE, null);
        Date checkDate = null;

        if (checkDateString != null) {
            try {
                checkDate = storageDateFormat.parse(checkDateString);
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
        }
        return checkDate;
    }

    public void setLastUpdatedContentCheckDate(Date lastUpdatedContentCheckDate) {
        // A null date is ignored; after storing, the listener gets examDateScheduled when a
        // callback is set.
        if (lastUpdatedContentCheckDate != null) {
            String checkDateString = storageDateFormat.format(lastUpdatedContentCheckDate);
            PreferenceStoreHelper.saveToPreferences(context, PREF_LAST_UPDATED_CONTENT_CHECK_DATE, checkDateString);
            if (callback != null) {
                callback.examDateScheduled(this);
            }
        }
    }

    /**
     * Returns true when no check was recorded; otherwise due once a full day has passed since the
     * stored midnight, so a check recorded at any time on one day becomes due from midnight of the
     * next day.
     */
    public boolean shouldCheckForRemoteContentUpdate() {
        Date lastUpdatedDate = getLastUpdatedContentCheckDate();
        boolean shouldCheckForUpdate = true;
        if (lastUpdatedDate != null) {
            Date now = new Date();
            long millisToLastUpdate = lastUpdatedDate.getTime() + daysInMilli;
            Date timeToCheckForUpdate = new Date(millisToLastUpdate);
            shouldCheckForUpdate = timeToCheckForUpdate.before(now);
        }
        return shouldCheckForUpdate;
    }

    // endregion

    // region Async Tasks

    private class ClearFlaggedQuestionsTask extends ExamManager.ClearFlaggedQuestionsTask {

        /**
         * Shown on the UI thread before the background work and dismissed when it completes.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the user waits for the task to finish.
            progressDialog = ProgressDialog.show(context, context.getString(R.string.just_a_moment), context.getString(R.string.resetting_history), true, false);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            Toast toast = Toast.makeText(context, context.getString(R.string.flags_cleared), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Same dialog-and-toast wrapper as ClearFlaggedQuestionsTask, around the base content reset,
     * ending with the history_reset toast.
     */
    private class ResetContentTask extends ExamManager.ResetContentTask {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, context.getString(R.string.just_a_moment), context.getString(R.string.resetting_history), true, false);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            Toast toast = Toast.makeText(context, context.getString(R.string.history_reset), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    //endregion
}
