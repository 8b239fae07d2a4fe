/*
 * Handles app broadcasts that reopen or remind the user. After device boot it asks the settings
 * model to schedule the daily study reminders, question-of-the-day alerts and scheduled
 * notifications again. Any other intent is dispatched on the int extra "requestType": alerts post
 * a notification, study reminders open the main screen, and question-of-the-day alerts open that
 * screen. A data-store helper is fetched lazily, shared with handleAlert, and released at the end
 * of each onReceive.
 */
package com.zaltanex.pocketprep.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.activity.MainActivity;
import com.zaltanex.pocketprep.activity.QuestionOfTheDayActivity;
import com.zaltanex.pocketprep.activity.UpgradeActivity;
import com.zaltanex.pocketprep.datastore.DataStoreHelper;
import com.zaltanex.pocketprep.datastore.MixpanelManager;
import com.zaltanex.pocketprep.presentationmodel.GeneralSettingsPresentationModel;

import static com.zaltanex.pocketprep.datastore.NotificationManager.NOTE_ID_FOLLOW_UP;
import static com.zaltanex.pocketprep.datastore.NotificationManager.NOTE_ID_LAPPED_FREE;
import static com.zaltanex.pocketprep.datastore.NotificationManager.NOTE_ID_PROMOTION;
import static com.zaltanex.pocketprep.datastore.NotificationManager.NOTE_ID_QOTD;

public class NotificationReceiver extends WakefulBroadcastReceiver {
    public static final int NOTE_TYPE_ALERT = 0;

    /**
     * This type has no case in the switch in onReceive, so a request of this type does nothing.
     */
    public static final int NOTE_TYPE_DISMISS = 1;

    public static final int NOTE_TYPE_STUDY = 2;

    public static final int NOTE_TYPE_QOTD = 3;


    /**
     * Set lazily by getHelper and cleared again at the end of onReceive, so it is null between
     * broadcasts.
     */
    private DataStoreHelper dataStoreHelper;

    /**
     * The first call in a broadcast acquires the helper, and later calls reuse it, so the single
     * releaseHelper call in onReceive balances the acquisition.
     */
    protected DataStoreHelper getHelper(Context context) {
        if (dataStoreHelper == null) {
            dataStoreHelper = OpenHelperManager.getHelper(context, DataStoreHelper.class);
        }
        return dataStoreHelper;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The action is checked for null before equals, so intents without an action go to the
        // extras branch instead of throwing.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            GeneralSettingsPresentationModel model = new GeneralSettingsPresentationModel(context, getHelper(context));
            model.updateDailyStudyReminders();
            model.updateQotdAlerts();
            model.updateScheduledNotifications();

            Log.d("Notifications Setup", "BOOT_COMPLETED Handled");
        } else {
            try {
                Bundle bundle = intent.getExtras();
                // getInt returns 0 when the key is absent, which equals NOTE_TYPE_ALERT, so an
                // intent without "requestType" is treated as an alert. A missing bundle throws
                // here and ends in the toast below.
                int requestType = bundle.getInt("requestType");

                switch (requestType) {
                    case NOTE_TYPE_ALERT:
                        handleAlert(context, bundle);
                        break;
                    case NOTE_TYPE_STUDY:
                        MixpanelManager.getInstance().track("launched via time to study");
                        Intent mainActivityIntent = new Intent(context.getApplicationContext(), MainActivity.class);
                        // NEW_TASK is required to start an activity from a receiver context, and
                        // CLEAR_TASK makes the main screen start in a fresh task.
                        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        context.startActivity(mainActivityIntent);

                        break;
                    case NOTE_TYPE_QOTD:
                        MixpanelManager.getInstance().track("launched via qotd");

                        Intent qotdIntent = new Intent(context, QuestionOfTheDayActivity.class);
                        // setFlags replaces any earlier flags with NEW_TASK alone, so the existing
                        // task is not cleared here.
                        qotdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(qotdIntent);
                        break;
                }
            } catch (Exception e) {
                // Every failure in the dispatch, including a missing bundle or a failed activity
                // start, is shown only as this short toast.
                Toast.makeText(context, "There was a problem opening the request.", Toast.LENGTH_SHORT).show();
            }
        }

        // The helper acquired for this broadcast is released once it is handled.
        if (dataStoreHelper != null) {
            OpenHelperManager.releaseHelper();
            dataStoreHelper = null;
        }
    }

    /**
     * Builds one notification from the "requestCode", "title" and "message" extras, picks the
     * screen it opens from requestCode, posts it and also shows the message as a toast.
     */
    private void handleAlert(final Context context, Bundle bundle) {
        // If the key is absent this is 0, which reaches the final else unless one of the note ids
        // is 0.
        int requestCode = bundle.getInt("requestCode");
        String title = bundle.getString("title");
        String message = bundle.getString("message");

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);

        notificationBuilder.setLargeIcon(icon);
        notificationBuilder.setSmallIcon(R.drawable.ic_bonus_info);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setColor(context.getResources().getColor(R.color.accent));

        notificationBuilder.setAutoCancel(true);

        Intent intent;

        if (requestCode == NOTE_ID_QOTD) {
            intent = new Intent(context, QuestionOfTheDayActivity.class);
        } else if (requestCode == NOTE_ID_FOLLOW_UP) {
            // The market URI opens the store listing for this app's own package name.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        } else if (requestCode == NOTE_ID_PROMOTION || requestCode == NOTE_ID_LAPPED_FREE) {
            GeneralSettingsPresentationModel model = new GeneralSettingsPresentationModel(context, getHelper(context));
            // The lapped-free and promotion alerts switch the premium product to the offer code
            // before opening the upgrade screen at the promo price.
            model.setPremiumProductCode("premium_offer");

            intent = new Intent(context, UpgradeActivity.class);
            intent.putExtra(UpgradeActivity.SHOW_PROMO_PRICE_EXTRA, true);
        } else {
            intent = new Intent(context, MainActivity.class);
        }

        // Every alert uses request code 0, so FLAG_UPDATE_CURRENT lets a newer alert overwrite the
        // extras of an earlier pending intent. FLAG_ONE_SHOT lets it be sent only once.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(pending);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 means each new alert replaces the one already shown.
        notificationManager.notify(1, notificationBuilder.build());

        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
