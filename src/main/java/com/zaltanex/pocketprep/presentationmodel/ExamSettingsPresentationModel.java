/*
 * Holds the exam setup choices (answer display mode, flagged-only filter, live timer, question
 * count and included knowledge areas), stores them as strings in preferences, and starts or
 * resumes exams. The constructor seeds defaults, fetches the available knowledge areas, then calls
 * loadSettings, which replaces the defaults with stored values; saveSettings writes them back. The
 * setters for the four exam options, and knowledge-area toggling, call updateExamSettingsDisplay
 * so an attached ExamSettingsListener can refresh the view, and navigation requests go to that
 * same listener. beginTest and checkForActiveExam run ExamManager tasks that show a progress
 * dialog while running and react to the result with the listener or an alert.
 */
package com.zaltanex.pocketprep.presentationmodel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.datastore.DataStoreHelper;
import com.zaltanex.pocketprep.datastore.ExamManager;
import com.zaltanex.pocketprep.datastore.PreferenceStoreHelper;
import com.zaltanex.pocketprep.datastore.QuestionManager;
import com.zaltanex.pocketprep.model.Exam;
import com.zaltanex.pocketprep.model.KnowledgeArea;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robobinding.annotation.ItemPresentationModel;
import org.robobinding.annotation.PresentationModel;

@PresentationModel
public class ExamSettingsPresentationModel {
    /**
     * Preference keys for each option. Changing a key value leaves previously stored settings
     * unread, so loadSettings falls back to its defaults.
     */
    public static final String PREF_EXAM_SHOW_ANSWERS_INTERACTIVELY = "examShowQuestionsInteractively";
    public static final String PREF_EXAM_FLAGGED_QUESTIONS_ONLY = "examFlaggedQuestionsOnly";
    public static final String PREF_EXAM_LIVE_TIMER_ENABLED = "examLiveTimerEnabled";
    public static final String PREF_EXAM_QUESTION_COUNT = "examQuestionCount";
    public static final String PREF_EXAM_KNOWLEDGE_AREAS = "examKnowledgeAreas";

    /**
     * Every knowledge area from QuestionManager, fetched once in the constructor. It is also the
     * list handed to the view, and positions in onKnowledgeAreaSelected index into it.
     */
    private List<KnowledgeArea> availableKnowledgeAreas;
    /**
     * The selected subset of availableKnowledgeAreas. loadSettings replaces it,
     * onKnowledgeAreaSelected toggles entries, and beginTest passes the same list object to the
     * exam task.
     */
    private List<KnowledgeArea> includedKnowledgeAreas;
    private DataStoreHelper dataStoreHelper;
    private Context context;
    private GeneralSettingsPresentationModel generalSettingsPresentationModel;

    private boolean showSaveButton;
    private boolean flaggedQuestionsOnly;
    private boolean showAnswersInteractively;
    private boolean showLiveTestTimer;
    /**
     * Kept at 5 or more by setQuestionCount.
     */
    private int questionCount;
    /**
     * With incrementQuestionCountBy, this sets the slider scale: 100 / 5 gives 20 steps.
     */
    private int maxQuestionCount;
    private int incrementQuestionCountBy;

    public ExamSettingsPresentationModel(GeneralSettingsPresentationModel generalSettingsPresentationModel,
                                         Context context,
                                         DataStoreHelper dataStoreHelper) {
        this.callback = null;
        this.dataStoreHelper = null;
        this.includedKnowledgeAreas = new ArrayList<>();
        this.showSaveButton = true;
        this.flaggedQuestionsOnly = false;
        this.showAnswersInteractively = false;
        this.showLiveTestTimer = true;
        // Placeholder defaults that loadSettings overwrites straight away. It uses the same
        // fallbacks for keys that were never stored.
        this.questionCount = 10;
        this.maxQuestionCount = 100;
        this.incrementQuestionCountBy = 5;

        this.context = context;
        this.dataStoreHelper = dataStoreHelper;
        // This must run before loadSettings, which builds includedKnowledgeAreas from it. callback
        // is still null here, so the notification from setQuestionCount during loading does
        // nothing.
        this.availableKnowledgeAreas = QuestionManager.getAvailableKnowledgeAreas(dataStoreHelper);
        this.generalSettingsPresentationModel = generalSettingsPresentationModel;

        // Load previous settings, or if first load, select all knowledge areas
        loadSettings();
    }

    /**
     * Each option is stored as a string and parsed here. A stored count that is not an integer
     * makes Integer.parseInt throw NumberFormatException.
     */
    public void loadSettings() {
        // Get previous settings
        showAnswersInteractively = Boolean.parseBoolean(PreferenceStoreHelper.readFromPreferences(context, PREF_EXAM_SHOW_ANSWERS_INTERACTIVELY, "false"));
        flaggedQuestionsOnly = Boolean.parseBoolean(PreferenceStoreHelper.readFromPreferences(context, PREF_EXAM_FLAGGED_QUESTIONS_ONLY, "false"));
        showLiveTestTimer = Boolean.parseBoolean(PreferenceStoreHelper.readFromPreferences(context, PREF_EXAM_LIVE_TIMER_ENABLED, "true"));
        // Goes through the setter so the minimum applies; for example a stored "3" loads as 5.
        setQuestionCount(Integer.parseInt(PreferenceStoreHelper.readFromPreferences(context, PREF_EXAM_QUESTION_COUNT, "10")));
        Set<String> savedKnowledgeAreaNameList = PreferenceStoreHelper.readListFromPreferences(context, PREF_EXAM_KNOWLEDGE_AREAS, null);

        // Null means the set was never stored, so every area is selected. An empty stored set is
        // different: it means the user deselected everything, and it yields an empty included
        // list.
        if(savedKnowledgeAreaNameList == null) {
            // First load, select all knowledge areas
            includedKnowledgeAreas = new ArrayList<>(availableKnowledgeAreas);
            savedKnowledgeAreaNameList = new HashSet<>();

            for (KnowledgeArea kA : includedKnowledgeAreas) {
                savedKnowledgeAreaNameList.add(kA.getName());
            }
        } else {
            // Not first load, load the existing settings
            includedKnowledgeAreas = new ArrayList<>();
            // The included list follows the order of availableKnowledgeAreas, not the saved set.
            // Saved names with no matching available area are left out of it.
            for(KnowledgeArea kA : availableKnowledgeAreas) {
                if(savedKnowledgeAreaNameList.contains(kA.getName())) {
                    includedKnowledgeAreas.add(kA);
                }
            }
        }

        // Writes the set back in both branches. On first load this records every name, so later
        // loads take the else branch.
        PreferenceStoreHelper.saveListToPreferences(context, PREF_EXAM_KNOWLEDGE_AREAS, savedKnowledgeAreaNameList);
    }

    /**
     * Rebuilds the stored knowledge-area set from includedKnowledgeAreas, replacing what was
     * stored before rather than merging with it.
     */
    public void saveSettings() {
        PreferenceStoreHelper.saveToPreferences(context, PREF_EXAM_SHOW_ANSWERS_INTERACTIVELY, showAnswersInteractively ? "true" : "false");
        PreferenceStoreHelper.saveToPreferences(context, PREF_EXAM_FLAGGED_QUESTIONS_ONLY, flaggedQuestionsOnly ? "true" : "false");
        PreferenceStoreHelper.saveToPreferences(context, PREF_EXAM_LIVE_TIMER_ENABLED, showLiveTestTimer ? "true" : "false");
        PreferenceStoreHelper.saveToPreferences(context, PREF_EXAM_QUESTION_COUNT, String.format("%d",questionCount));

        Set<String> listToSave = new HashSet<>();
        for(KnowledgeArea kA : includedKnowledgeAreas) {
            listToSave.add(kA.getName());
        }
        PreferenceStoreHelper.saveListToPreferences(context, PREF_EXAM_KNOWLEDGE_AREAS, listToSave);
    }

    public void setShowSaveButton(boolean show) {
        showSaveButton = show;
    }

    public boolean getShowSaveButton() {
        return showSaveButton;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    /**
     * Only a lower bound applies: 3 becomes 5, while 120 is kept even though it exceeds
     * maxQuestionCount.
     */
    public void setQuestionCount(int newValue) {
        if(newValue < 5) {
            questionCount = 5;
        } else {
            questionCount = newValue;
        }
        updateExamSettingsDisplay();
    }

    public String getQuestionCountLabel() {
        // The string resource is a format pattern that receives the current count.
        return String.format(context.getResources().getString(R.string.question_count_label), getQuestionCount());
    }

    public int getMaxQuestionCountProgressValue() {
        return maxQuestionCount/ incrementQuestionCountBy;
    }

    /**
     * Maps the count onto the slider scale with truncation. For example 10 / 100 * 20 = 2, and 12
     * gives 2.4, which truncates to 2.
     */
    public int getQuestionCountProgressValue() {
        double normalizedX = (double)questionCount/(double)maxQuestionCount;
        double result = normalizedX * getMaxQuestionCountProgressValue();
        return (int)result;
    }

    /**
     * The inverse mapping. Progress 10 gives 10 / 20 * 100 = 50, and progress 0 gives 0, which
     * setQuestionCount raises to 5.
     */
    public void setQuestionCountProgressValue(int newProgressValue) {
        double normalized = (double) newProgressValue/(double)getMaxQuestionCountProgressValue();
        double result = normalized * (double)maxQuestionCount;
        setQuestionCount((int) result);
    }

    public boolean getFlaggedQuestionsOnly() {
        return flaggedQuestionsOnly;
    }

    public void setFlaggedQuestionsOnly(boolean newValue) {
        flaggedQuestionsOnly = newValue;
        updateExamSettingsDisplay();
    }

    public String getFlaggedQuestionsOnlyLabel() {
        return getFlaggedQuestionsOnly() ? context.getResources().getString(R.string.flagged_questions_enabled_label) : context.getResources().getString(R.string.flagged_questions_disabled_label);
    }

    public boolean getShowAnswersInteractively() {
        return showAnswersInteractively;
    }

    public void setShowAnswersInteractively(boolean newValue) {
        showAnswersInteractively = newValue;
        updateExamSettingsDisplay();
    }

    public boolean getShowLiveTestTimer() {
        return showLiveTestTimer;
    }

    public void setShowLiveTestTimer(boolean newValue) {
        showLiveTestTimer = newValue;
        updateExamSettingsDisplay();
    }

    public String getShowLiveTestTimerLabel() {
        return getShowLiveTestTimer() ? context.getResources().getString(R.string.live_timer_enabled_label) : context.getResources().getString(R.string.live_timer_disabled_label);
    }

    @ItemPresentationModel(value = KnowledgeAreaItemPresentationModel.class)
    public List<KnowledgeArea> getKnowledgeAreaList() {
        return availableKnowledgeAreas;
    }

    public void beginTest() {
        // The task copies the current option values now. Later setting changes do not affect it,
        // except the included areas, which are passed by reference.
        final CreateExamTask task = new CreateExamTask();
        task.premiumContentUnlocked = generalSettingsPresentationModel.paidContentEnabled();
        task.questionCount = this.questionCount;
        task.flaggedQuestionsOnly = this.flaggedQuestionsOnly;
        task.showAnswersInteractively = this.showAnswersInteractively;
        task.showLiveTestTimer = this.showLiveTestTimer;
        task.includedKnowledgeAreas = includedKnowledgeAreas;
        task.dataStoreHelper = dataStoreHelper;

        // Free users with no unseen free questions get an upgrade prompt first. "Upgrade" opens
        // the purchase flow without starting the test, while "Not now" still starts it.
        if(!generalSettingsPresentationModel.paidContentEnabled() && QuestionManager.getUnseenFreeQuestionCount(dataStoreHelper) <= 0) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.time_to_upgrade))
                    .setMessage(generalSettingsPresentationModel.getTimeToUpgradeMessage())
                    .setPositiveButton(context.getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            generalSettingsPresentationModel.showPaidContentPurchase();
                        }
                    })
                    .setNegativeButton(context.getString(R.string.not_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // task is declared final so this listener can capture it. The task
                            // runs at most once per beginTest call.
                            task.execute();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            task.execute();
        }
    }

    /**
     * Checks the stored name set rather than includedKnowledgeAreas. If nothing has been stored
     * yet (null), every area reports false.
     */
    public boolean knowledgeAreaEnabled(String ka) {
        boolean result = false;
        Set<String> savedKnowledgeAreaNameList = PreferenceStoreHelper.readListFromPreferences(context, PREF_EXAM_KNOWLEDGE_AREAS, null);
        if(savedKnowledgeAreaNameList != null) {
            for(String savedKnowledgeAreaName : savedKnowledgeAreaNameList) {
                if(savedKnowledgeAreaName.equals(ka)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Toggles the area at position in three places: a per-area preference keyed by the area's own
     * name, the in-memory included list and the stored name set. position must be a valid index
     * into availableKnowledgeAreas, or get throws IndexOutOfBoundsException.
     */
    public void onKnowledgeAreaSelected(int position) {
        Set<String> savedKnowledgeAreaNameList = PreferenceStoreHelper.readListFromPreferences(context, PREF_EXAM_KNOWLEDGE_AREAS, null);
        if(savedKnowledgeAreaNameList == null) {
            savedKnowledgeAreaNameList = new HashSet<>();
        }
        // Reads the stored set before it is changed below, so the per-area flag written here is
        // the opposite of the area's current membership.
        if(knowledgeAreaEnabled(availableKnowledgeAreas.get(position).getName())) {
            PreferenceStoreHelper.saveToPreferences(context, availableKnowledgeAreas.get(position).getName(), "false");
        } else {
            PreferenceStoreHelper.saveToPreferences(context, availableKnowledgeAreas.get(position).getName(), "true");
        }

        // Included entries come from availableKnowledgeAreas, so the same object is found and
        // removed.
        if(includedKnowledgeAreas.contains(availableKnowledgeAreas.get(position))) {
            includedKnowledgeAreas.remove(availableKnowledgeAreas.get(position));
        } else {
            includedKnowledgeAreas.add(availableKnowledgeAreas.get(position));
        }

        if(savedKnowledgeAreaNameList.contains(availableKnowledgeAreas.get(position).getName())) {
            savedKnowledgeAreaNameList.remove(availableKnowledgeAreas.get(position).getName());
        } else {
            savedKnowledgeAreaNameList.add(availableKnowledgeAreas.get(position).getName());
        }

        // The set is saved immediately, so a toggle persists without calling saveSettings.
        PreferenceStoreHelper.saveListToPreferences(context, PREF_EXAM_KNOWLEDGE_AREAS, savedKnowledgeAreaNameList);
        updateExamSettingsDisplay();
    }

    /**
     * Null until setCallback is called. Every notification method below checks for null before
     * calling it.
     */
    protected ExamSettingsListener callback = null;

    /**
     * Implemented by the hosting screen to navigate, launch an exam and redraw after settings
     * change.
     */
    public interface ExamSettingsListener {
        void showCreateExam(ExamSettingsPresentationModel examSettings);
        void showExamSettings(ExamSettingsPresentationModel examSettings);
        void beginExam(ExamPresentationModel presentationModel);
        void updateExamSettingsDisplay();
    }

    public void setCallback(ExamSettingsListener callback) {
        this.callback = callback;
    }

    /**
     * Does nothing while no listener is attached, as during construction.
     */
    private void updateExamSettingsDisplay() {
        if(callback != null) {
            callback.updateExamSettingsDisplay();
        }
    }

    public void showCreateExam() {
        if(callback != null) {
            callback.showCreateExam(this);
        }
    }

    public void showExamSettings() {
        if(callback != null) {
            callback.showExamSettings(this);
        }
    }

    /**
     * The task is set up with the data store and started. The result is handled in
     * GetActiveExamTask.onPostExecute.
     */
    public void checkForActiveExam() {
        GetActiveExamTask task = new GetActiveExamTask();
        task.dataStoreHelper = dataStoreHelper;
        task.execute();
    }

    /**
     * A progress dialog opens in onPreExecute and is dismissed in onPostExecute. A null exam ends
     * quietly; an exam with no current question is cancelled and reported to the user.
     */
    private class CreateExamTask extends ExamManager.CreatePracticeExamTask {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and not cancelable, so the user waits until the exam is
            // generated.
            progressDialog = ProgressDialog.show(context, context.getString(R.string.just_a_moment),
                    context.getString(R.string.generating_your_test), true, false);
        }

        @Override
        protected void onPostExecute(final Exam result) {
            progressDialog.dismiss();

            if(result != null) {
                ExamPresentationModel examPresentationModel = new ExamPresentationModel(result, null, context, dataStoreHelper);

                // A missing current question means no question matched the chosen filters.
                if (examPresentationModel.getCurrentQuestion() != null) {
                    callback.beginExam(examPresentationModel);
                } else {
                    // Discards the created exam before showing the no-match alert.
                    ExamManager.cancelExam(result.id, dataStoreHelper);

                    //Present an alert saying there are no questions that matched
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.no_matching_questions))
                            .setMessage(context.getString(R.string.test_settings_no_questions_matched))
                            .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        }
    }

    /**
     * If an exam is found, asks the user whether to resume it. Resume hands it to the listener,
     * and Cancel only closes the dialog.
     */
    private class GetActiveExamTask extends ExamManager.GetActiveExamTask {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, context.getString(R.string.just_a_moment),"Loading...", true, false);
        }

        @Override
        protected void onPostExecute(final Exam result) {
            progressDialog.dismiss();

            if(result != null) {
                // The model is built before the dialog opens and declared final so the Resume
                // listener can capture it.
                final ExamPresentationModel examPresentationModel = new ExamPresentationModel(result, null, context, dataStoreHelper);

                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.resume_exam))
                        .setMessage(context.getString(R.string.resume_exam_message))
                        .setPositiveButton(context.getString(R.string.resume), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(callback != null) {
                                    callback.beginExam(examPresentationModel);
                                }
                            }
                        })
                        .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            // Cancel takes no action beyond the dialog closing, and the found exam
                            // is left as it is.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
    }
}
