/*
 * Builds the settings screen: exam date, daily study reminders and their time, question-of-the-day
 * alerts, upgrade and restore-purchase rows, and buttons to clear flagged questions or reset
 * history. Each tap goes to the GeneralSettingsPresentationModel given through
 * setPresentationModel, which must be set before the view is created. updateDisplay then reads the
 * model back into the switches, labels and row visibility, and destructive actions need a
 * confirmation dialog first. onCreate binds to the Play Store billing service, and restorePurchase
 * passes the bound service to a background task whose result picks one of two dialogs.
 */
package com.zaltanex.pocketprep.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.datastore.MixpanelManager;
import com.zaltanex.pocketprep.presentationmodel.GeneralSettingsPresentationModel;

public class GeneralSettingsFragment extends BaseFragment {
    View scheduledExamDateView;
    TextView scheduledExamDateLabel;
    SwitchCompat qotdAlertSwitch;
    SwitchCompat dailyStudyReminderSwitch;
    View qotdAlertView;
    View dailyStudyReminderView;
    View studyNotificationTimeView;
    TextView studyNotificationTimeLabel;
    private View upgradeRow;
    private View restoreRow;
    private View upgradeHr;
    private View restoreHr;
    Button resetHistoryButton;
    Button clearFlaggedQuestionsButton;
    Button upgradeButton;
    Button restorePurchaseButton;

    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected;
     * restorePurchase copies whatever value it holds at the moment of the tap.
     */
    private IInAppBillingService billingService;
    ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the AIDL proxy so billing calls can be made through the
            // IInAppBillingService interface.
            billingService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    private GeneralSettingsPresentationModel presentationModel;

    public void setPresentationModel(GeneralSettingsPresentationModel presentationModel) {
        this.presentationModel = presentationModel;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding is asynchronous: bindService returns at once, and billingService stays null
        // until the connection callback fires. setPackage gives the intent the explicit target
        // package that Android requires for binding services.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_general_settings, container, false);

        scheduledExamDateView = fragment.findViewById(R.id.scheduledExamDate);
        scheduledExamDateLabel = (TextView) fragment.findViewById(R.id.scheduledExamDateLabel);
        scheduledExamDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentationModel.pickExamDate();
            }
        });

        dailyStudyReminderView = fragment.findViewById(R.id.dailyStudyReminder);
        dailyStudyReminderSwitch = (SwitchCompat) fragment.findViewById(R.id.dailyStudyReminderSwitch);
        // This listener is replaced below by the toggle listener, so tapping the row toggles
        // reminders instead of opening the time picker.
        dailyStudyReminderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentationModel.pickStudyReminderTime();
            }
        });
        // The row and its switch share this listener, so a tap on either flips the setting once.
        // updateDisplay then sets the switch from the model, which overrides the switch's own
        // visual toggle if the two disagree.
        View.OnClickListener toggleDailyStudyRemindersClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentationModel.toggleDailyStudyRemindersEnabled();
                updateDisplay();
            }
        };
        dailyStudyReminderView.setOnClickListener(toggleDailyStudyRemindersClickListener);
        dailyStudyReminderSwitch.setOnClickListener(toggleDailyStudyRemindersClickListener);

        studyNotificationTimeView = fragment.findViewById(R.id.studyNotificationTime);
        studyNotificationTimeLabel = (TextView) fragment.findViewById(R.id.studyNotificationTimeLabel);
        studyNotificationTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentationModel.pickStudyReminderTime();
            }
        });

        qotdAlertView = fragment.findViewById(R.id.qotdAlert);
        qotdAlertSwitch = (SwitchCompat) fragment.findViewById(R.id.qotdAlertSwitch);
        // Uses the same pattern as the daily reminder: the row and the switch share one listener,
        // and the switch is read back from the model after each toggle.
        View.OnClickListener toggleQotdAlertsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentationModel.toggleQotdAlertsEnabled();
                updateDisplay();
            }
        };
        qotdAlertView.setOnClickListener(toggleQotdAlertsClickListener);
        qotdAlertSwitch.setOnClickListener(toggleQotdAlertsClickListener);

        // The event is sent each time onCreateView runs, not once per fragment.
        MixpanelManager.getInstance().track("saw upgrade via app settings");
        // These four views are kept so that updateDisplay can hide them once paid content is
        // enabled.
        upgradeRow = fragment.findViewById(R.id.upgradeRow);
        upgradeHr = fragment.findViewById(R.id.upgradeHr);
        restoreRow = fragment.findViewById(R.id.restoreRow);
        restoreHr = fragment.findViewById(R.id.restoreHr);

        upgradeButton = (Button) fragment.findViewById(R.id.upgradeButton);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presentationModel.showPaidContentPurchase();
            }
        });

        restorePurchaseButton = (Button) fragment.findViewById(R.id.restorePurchaseButton);
        restorePurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restorePurchase();
            }
        });

        clearFlaggedQuestionsButton = (Button) fragment.findViewById(R.id.clearFlaggedQuestionsButton);
        clearFlaggedQuestionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = getActivity();
                // The model is called only from the positive button. The negative button does
                // nothing, and the dialog closes on either button.
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.clear_flagged_questions))
                        .setMessage(context.getString(R.string.confirm_clear_question_flags))
                        .setPositiveButton(context.getString(R.string.clear_flags),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        presentationModel.clearFlaggedQuestions();
                                    }
                                })
                        .setNegativeButton(context.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Nothing
                                    }
                                })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });


        resetHistoryButton = (Button) fragment.findViewById(R.id.resetHistoryButton);
        resetHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = getActivity();
                // Uses the same confirm-first flow: resetContent runs only when the reset button
                // is chosen, and cancel leaves everything unchanged.
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.reset_my_history))
                        .setMessage(context.getString(R.string.confirm_reset_content))
                        .setPositiveButton(context.getString(R.string.reset_history),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        presentationModel.resetContent();
                                    }
                                })
                        .setNegativeButton(context.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Nothing
                                    }
                                })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        // Fills the newly inflated views from the model before the view is returned, so the first
        // frame already shows current settings.
        updateDisplay();

        return fragment;
    }


    /**
     * Each view is null-checked because the activity can call this before onCreateView has
     * inflated the layout; in that case nothing is changed. Every call reads the current model
     * state, so repeated calls just redraw the same values.
     */
    public void updateDisplay() {
        if (scheduledExamDateLabel != null) {
            // When no exam date is set, the label shows the tap_to_set string instead of a date.
            scheduledExamDateLabel.setText(presentationModel.hasScheduledExamDate()
                    ? presentationModel.getScheduledExamDateLabel()
                    : getActivity().getString(R.string.tap_to_set));
        }

        if (qotdAlertSwitch != null) {
            qotdAlertSwitch.setChecked(presentationModel.qotdAlertsEnabled());
        }

        if (studyNotificationTimeLabel != null) {
            studyNotificationTimeLabel.setText(presentationModel.getStudyNotificationTimeLabel());
        }

        if (dailyStudyReminderSwitch != null) {
            dailyStudyReminderSwitch.setChecked(presentationModel.dailyStudyRemindersEnabled());
        }

        // The upgrade row, the restore row and their two dividers follow one rule: all four are
        // GONE when paid content is enabled and VISIBLE otherwise.
        if (upgradeRow != null) {
            upgradeRow.setVisibility(presentationModel.paidContentEnabled() ? View.GONE : View.VISIBLE);
        }

        if (upgradeHr != null) {
            upgradeHr.setVisibility(presentationModel.paidContentEnabled() ? View.GONE : View.VISIBLE);
        }

        if (restoreRow != null) {
            restoreRow.setVisibility(presentationModel.paidContentEnabled() ? View.GONE : View.VISIBLE);
        }

        if(restoreHr != null) {
            restoreHr.setVisibility(presentationModel.paidContentEnabled() ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * A new task is built for each tap and gets the model and the billing service as they are at
     * that moment, so a tap before the service connects gives it a null service. execute is given
     * an empty array, so the task receives no parameters.
     */
    protected void restorePurchase() {
        RestorePurchaseTask restorePurchaseTask = new RestorePurchaseTask();
        restorePurchaseTask.generalSettingsPresentationModel = presentationModel;
        restorePurchaseTask.billingService = billingService;
        restorePurchaseTask.execute(new String[][]{});
    }


    /**
     * Confirming redraws the display, so the upgrade and restore rows follow the model's current
     * paid-content state.
     */
    protected void showPurchaseRestored() {
        new android.app.AlertDialog.Builder(getActivity())
                .setTitle("Success!")
                .setMessage("Your purchase was restored.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        updateDisplay();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Its OK button only closes the dialog and leaves the display unchanged.
     */
    protected void showNoPurchases() {
        new android.app.AlertDialog.Builder(getActivity())
                .setTitle("Oops")
                .setMessage("We don't have any record of your purchase. You may need to log in to Google with a different email.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    /**
     * Adds the fragment's UI around the inherited restore work: a progress dialog while the work
     * runs, then a result dialog.
     */
    private class RestorePurchaseTask extends GeneralSettingsPresentationModel.RestorePurchaseTask {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and not cancelable, so the user cannot dismiss it; it
            // stays up until onPostExecute closes it.
            progressDialog = ProgressDialog.show(GeneralSettingsFragment.this.getActivity(),
                    GeneralSettingsFragment.this.getActivity().getString(R.string.just_a_moment), "Loading...", true, false);
        }

        @Override
        protected void onPostExecute(Boolean purchaseRestored) {
            // The progress dialog is closed before either result dialog opens. true shows the
            // restored message, and false shows the no-purchases message.
            progressDialog.dismiss();
            if (purchaseRestored) {
                showPurchaseRestored();
            } else {
                showNoPurchases();
            }
        }
    }

}
