/*
 * Wraps an Exam for the exam screens. It builds one ExamQuestionPresentationModel per exam
 * question, keeping only answered ones once the exam is completed. It narrows that list to an
 * optional knowledge area and tracks a current index into the narrowed list. Navigation runs
 * through setQuestionIndex, which saves the active question id on the exam and asks the
 * ExamListener to show the question. Several other actions call the listener without a null check,
 * so setCallback must come first. Time is a stored durationSecs plus the running session between
 * resumeExam and pauseExam, and grading rebuilds the question lists in completed mode.
 */
package com.zaltanex.pocketprep.presentationmodel;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.datastore.DataStoreHelper;
import com.zaltanex.pocketprep.datastore.ExamManager;
import com.zaltanex.pocketprep.datastore.PreferenceStoreHelper;
import com.zaltanex.pocketprep.model.Exam;
import com.zaltanex.pocketprep.model.ExamKnowledgeArea;
import com.zaltanex.pocketprep.model.ExamQuestion;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Presentation model primarily backed by an Exam. Responsible for the display logic of the
 * exam views.
 */
public class ExamPresentationModel {

    /**
     * Receives the model's display requests; the view implements it and registers it through
     * setCallback.
     */
    public interface ExamListener {

        public void showHome();
        public void showQuestion(ExamPresentationModel examPresentationModel, ExamQuestionPresentationModel questionPresentationModel);
        public void showQuestionList(ExamPresentationModel examPresentationModel);
        public void updateGrade(GradePresentationModel gradePresentationModel);
        public void updateExamDisplay();
        public void showExamResults(ExamPresentationModel examPresentationModel);

    }

    protected Exam exam;
    protected ExamPresentationModel.ExamListener callback = null;
    private DataStoreHelper dataStoreHelper = null;
    protected ExamKnowledgeArea knowledgeAreaFilter = null;
    /**
     * Built lazily by getUnfilteredQuestions; gradeExam sets it back to null so it is rebuilt
     * under the completed-exam rules.
     */
    private List<ExamQuestionPresentationModel> unfilteredQuestions = null;
    /**
     * Holds the questions matching knowledgeAreaFilter, or is the very same list object as
     * unfilteredQuestions when there is no filter.
     */
    private List<ExamQuestionPresentationModel> filteredQuestions = new ArrayList<>();
    /**
     * Position in filteredQuestions, not in the exam's full question list; an index at or past the
     * end makes getCurrentQuestion return null.
     */
    public int questionIndex = 0;
    private List<ExamKnowledgeAreaPresentationModel> examKnowledgeAreaPresentationModels;
    /**
     * Start of the current timed session; null while paused, which makes the running session count
     * as zero seconds.
     */
    private Date displayStartTime;
    private Context context;

    /**
     * The unfiltered list must be built before the filter is applied, because
     * setKnowledgeAreaFilter reads it and then restores questionIndex from exam.activeQuestionId.
     */
    public ExamPresentationModel(Exam exam, @Nullable ExamKnowledgeArea knowledgeAreaFilter, Context context, DataStoreHelper dataStoreHelper) {
        this.context = context;
        this.dataStoreHelper = dataStoreHelper;
        this.exam = exam;
        unfilteredQuestions = getUnfilteredQuestions();
        setKnowledgeAreaFilter(knowledgeAreaFilter);
    }

    public void setCallback(ExamPresentationModel.ExamListener callback) {
        this.callback = callback;
    }

    public Exam getExam() {
        return exam;
    }

    public List<ExamQuestionPresentationModel> getExamQuestions() {
        return filteredQuestions;
    }

    public List<ExamQuestionPresentationModel> getUnfilteredQuestions() {
        if (unfilteredQuestions == null) {
            ArrayList<ExamQuestionPresentationModel> examQuestions = new ArrayList<>();
            for (ExamQuestion question : exam.questions) {
                ExamQuestionPresentationModel examQuestionPresentationModel = new ExamQuestionPresentationModel(this, question, context, dataStoreHelper);
                // In a completed exam, unanswered questions are dropped, so result lists only
                // contain questions that received an answer.
                if (isCompleted()) {
                    if (examQuestionPresentationModel.isAnswered()) {
                        examQuestions.add(examQuestionPresentationModel);
                    }
                } else {
                    examQuestions.add(examQuestionPresentationModel);
                }
            }
            unfilteredQuestions = examQuestions;
        }
        return unfilteredQuestions;
    }

    public void setKnowledgeAreaFilter(ExamKnowledgeArea knowledgeAreaFilter) {
        this.knowledgeAreaFilter = knowledgeAreaFilter;
        // Matching compares knowledge area ids, e.g. a filter for area id 3 keeps only questions
        // whose getKnowledgeAreaId() is 3.
        if (knowledgeAreaFilter != null) {
            ArrayList<ExamQuestionPresentationModel> examQuestions = new ArrayList<>();
            for (ExamQuestionPresentationModel examQuestionPresentationModel : getUnfilteredQuestions()) {
                if (knowledgeAreaFilter.knowledgeArea.id ==
                        examQuestionPresentationModel.getQuestionPresentationModel().getKnowledgeAreaId()) {
                    examQuestions.add(examQuestionPresentationModel);
                }
            }
            filteredQuestions = examQuestions;
        } else {
            // The unfiltered list is shared rather than copied, so both fields refer to one list.
            filteredQuestions = getUnfilteredQuestions();
        }
        // Try to restore the active question
        if (exam.activeQuestionId != 0) {
            for (int i=0; i<filteredQuestions.size(); i++) {
                if (filteredQuestions.get(i).getQuestionPresentationModel().getQuestionId() == exam.activeQuestionId) {
                    questionIndex = i;
                    break;
                }
            }
        }
    }

    public boolean hasKnowledgeAreaFilter() {
        return knowledgeAreaFilter != null;
    }

    public String getKnowledgeAreaFilterName() {
        return knowledgeAreaFilter != null ? knowledgeAreaFilter.knowledgeArea.getName() : "";
    }

    public List<ExamKnowledgeAreaPresentationModel> getExamKnowledgeAreas() {

        // Built once per model and cached; in a completed exam, areas with no answered questions
        // are left out.
        if (examKnowledgeAreaPresentationModels == null) {
            ArrayList<ExamKnowledgeAreaPresentationModel> examKnowledgeAreas = new ArrayList<>();
            for (ExamKnowledgeArea knowledgeArea : exam.knowledgeAreas) {
                if (!isCompleted() || knowledgeArea.answeredCount > 0)
                    examKnowledgeAreas.add(new ExamKnowledgeAreaPresentationModel(knowledgeArea, context, dataStoreHelper, this));
            }

            examKnowledgeAreaPresentationModels = examKnowledgeAreas;
        }

        return examKnowledgeAreaPresentationModels;

    }

    /**
     * Get the completed percentage of this exam
     * @return the percentage of questions answered
     */
    public int getExamProgress(){

        int progress = 0;

        // An exam with no questions counts as 100% to avoid dividing by zero; otherwise the share
        // is truncated, e.g. 2 of 3 answered gives 66.67, then 66.
        if ( exam.questionCount == 0) {

            progress = 100;

        } else {

            double rawProgress = (double) exam.answeredCount / exam.questionCount * 100;
            progress = (int) rawProgress;

        }

        return progress;

    }

    /**
     * Get a label describing this exam's progress
     * @return a label describing this exam's progress
     */
    public String getExamProgressLabel(){

        // Combines the position in the filtered list with the exam's total count, e.g. index 4 in
        // a 20-question exam gives "5/20".
        return String.valueOf(questionIndex + 1) + "/" + exam.questionCount;

    }

    /**
     * Get the question at the current index
     * @return The question at the current index
     */
    public ExamQuestionPresentationModel getCurrentQuestion() {

        if (questionIndex < filteredQuestions.size()) {
            return filteredQuestions.get(questionIndex);
        } else {
            return null;
        }

    }

    /**
     * Check whether a next question exists
     * @return whether a next question exists
     */
    public boolean hasNextQuestion(){

        // True only when the index is not already on the last filtered question; an empty list
        // gives false.
        return questionIndex + 1 < filteredQuestions.size();

    }

    /**
     * Check whether a previous question exists
     * @return whether a previous question exists
     */
    public boolean hasPrevQuestion(){

        return questionIndex - 1 >= 0;

    }

    public void showNextQuestion(){

        if (hasNextQuestion()) {
            setQuestionIndex(questionIndex + 1);
        }

    }

    public void showPrevQuestion(){

        if (hasPrevQuestion()) {
            setQuestionIndex(questionIndex - 1);
        }

    }

    public void showCurrentQuestion(){

        // Re-applies the current index so the active id is saved again, the question's display
        // side effects run, and the listener redraws it.
        setQuestionIndex(questionIndex);

    }

    public void setCurrentQuestion(ExamQuestionPresentationModel examQuestionPresentationModel) {
        // indexOf relies on equality with the entries of filteredQuestions and gives -1 for a
        // model that is not among them.
        setQuestionIndex(filteredQuestions.indexOf(examQuestionPresentationModel));
    }

    public void setQuestionIndex(int index) {

        // The index is stored even when no callback is set or it is out of range; only the side
        // effects below are skipped in those cases.
        questionIndex = index;

        if (callback != null && index < filteredQuestions.size()) {

            ExamQuestionPresentationModel question = filteredQuestions.get(index);
            // The active question id is saved before the question is marked seen and drawn, so
            // reopening the exam restores this position.
            exam.activeQuestionId = question.getQuestionPresentationModel().getQuestionId();
            dataStoreHelper.getExamDao().update(exam);
            question.onQuestionDisplayed();
            callback.showQuestion(this, question);

        }

    }

    public void setQuestionAnswered(ExamQuestionPresentationModel question) {

        // setAnswer calls this only on a question's first answer, so each question raises
        // answeredCount once; an answer set to null is not counted.
        if (question.isAnswered()) {
            exam.answeredCount++;
            dataStoreHelper.getExamDao().update(exam);
        }

        // Force update question list
        callback.updateExamDisplay();

    }

    public void toggleCurrentQuestionFlagged() {

        // Flips the flag, then reads it back to pick which toast message to show.
        QuestionPresentationModel currentQuestion = getCurrentQuestion().getQuestionPresentationModel();
        currentQuestion.flagQuestion(!currentQuestion.isFlagged());

        if (currentQuestion.isFlagged()) {
            Toast toast = Toast.makeText(context, context.getString(R.string.question_flagged), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            Toast toast = Toast.makeText(context, context.getString(R.string.question_unflagged), Toast.LENGTH_SHORT);
            toast.show();
        }

        callback.updateExamDisplay();

    }

    public void showQuestionList(){

        callback.showQuestionList(this);
        callback.updateExamDisplay();

    }

    public void abortExam() {

        // A completed exam cannot be aborted, so no dialog is shown.
        if (isCompleted()) {
            return;
        }

        // Time is banked before the dialog so the open dialog does not count toward the exam.
        pauseExam();

        // Ask for confirmation before quitting
        new AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.warning))
            .setMessage(context.getString(R.string.confirm_quit_exam))
            .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                // Cancel starts a new timed session.
                public void onClick(DialogInterface dialog, int which) {
                    // Resume exam
                    resumeExam();
                }
            })
            .setPositiveButton(context.getString(R.string.quit), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Delete exam
                    ExamManager.cancelExam(exam.id, dataStoreHelper);
                    // Quit cancels the exam through ExamManager.cancelExam, then sends the view
                    // home.
                    callback.showHome();
                }
            })
            .setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    public void showExamResults() {

        // A completed exam goes straight to results; otherwise timing stops before any prompt or
        // grading.
        if (isCompleted()) {

            callback.showExamResults(this);

        } else {

            pauseExam();

            // An unfinished exam needs confirmation, e.g. 18 of 20 answered opens the dialog,
            // while 20 of 20 grades at once.
            if (exam.answeredCount < exam.questionCount) {

                // User was not finished with the exam - prompt them to hand it in
                new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.warning))
                    .setMessage(context.getString(R.string.confirm_unfinished_exam_submission))
                    .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Resume exam
                            resumeExam();
                        }
                    })
                    .setPositiveButton(context.getString(R.string.submit_test), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Proceed with hand-in
                            gradeExam();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();

            } else {

                gradeExam();

            }

        }

    }

    private void gradeExam() {

        // Setting dateCompleted first makes isCompleted true, so clearing unfilteredQuestions and
        // re-applying the current filter rebuilds both lists with answered questions only.
        exam.dateCompleted = new Date();
        ExamManager.calculateExamScore(exam, dataStoreHelper);
        unfilteredQuestions = null;
        setKnowledgeAreaFilter(knowledgeAreaFilter);
        callback.showExamResults(this);

    }

    public void showExamResultsForKnowledgeArea(ExamKnowledgeAreaPresentationModel examKnowledgeArea) {

        // Builds a separate model over the same Exam object, filtered to that area, with its own
        // lists and index but the same listener.
        ExamPresentationModel filterExamPresentationModel = new ExamPresentationModel(exam, examKnowledgeArea.knowledgeArea, context, dataStoreHelper);
        // Reuse our callback for the filtered exam model
        filterExamPresentationModel.callback = callback;
        filterExamPresentationModel.showQuestionList();

    }

    public void updateGradeTheme() {

        callback.updateGrade(getGrade());

    }

    public int getExamId(){

        return exam.id;

    }

    public String getNumberOfQuestionsLabel(){

        // Reports the answered count as a plain integer string.
        return String.format("%d", exam.answeredCount);

    }

    public boolean shouldShowAnswersInteractively() {

        // Stored as a string with "false" as the default; parseBoolean yields true only for
        // "true", ignoring case.
        String showAnswersInteractively = PreferenceStoreHelper.readFromPreferences(context, ExamSettingsPresentationModel.PREF_EXAM_SHOW_ANSWERS_INTERACTIVELY, "false");
        return Boolean.parseBoolean(showAnswersInteractively);

    }

    public boolean shouldShowExamTimer() {

        // A completed exam never shows the live timer; otherwise the setting defaults to "true".
        if (isCompleted())
            return false;

        String liveTimerEnabled = PreferenceStoreHelper.readFromPreferences(context, ExamSettingsPresentationModel.PREF_EXAM_LIVE_TIMER_ENABLED, "true");
        return Boolean.parseBoolean(liveTimerEnabled);

    }

    public String getScoreLabel(){

        return getGrade().getScoreLabel();

    }

    public String getCorrectLabel(){

        return String.format("%d", exam.correctAnswerCount);

    }

    public GradePresentationModel getGrade(){

        // -1 marks an exam with nothing answered; otherwise the score covers answered questions
        // only, e.g. 7 correct of 9 gives 77.78, truncated to 77.
        int grade = -1;

        if (exam.answeredCount > 0) {

            float exactGrade = (float) exam.correctAnswerCount / exam.answeredCount;
            grade = (int) (exactGrade * 100);

        }

        return new GradePresentationModel(grade, context);

    }

    public boolean isCompleted() {

        return exam.dateCompleted != null;

    }

    public String getExamDateLabel() {

        return isCompleted() ?
            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(exam.dateCompleted) :
            context.getString(R.string.in_progress);

    }

    public void resumeExam() {

        // A completed exam starts no new session, so its duration stays fixed.
        if (!isCompleted())
            displayStartTime = new Date();
    }

    public void pauseExam() {

        // Adds the running session to the stored total and saves it; clearing the start time makes
        // a second pause add nothing.
        exam.durationSecs += getCurrentSessionDurationSecs();
        dataStoreHelper.getExamDao().update(exam);
        displayStartTime = null;

    }

    private long getCurrentSessionDurationSecs() {

        long elapsedExamDuration = 0;
        if (displayStartTime != null) {
            Date currentDate = new Date();
            long difference = currentDate.getTime() - displayStartTime.getTime();
            // Whole seconds only, e.g. 2500 ms adds 2.
            elapsedExamDuration += (long) Math.floor(difference / 1000.0);
        }
        return elapsedExamDuration;

    }

    public long getExamDurationSecs() {

        return exam.durationSecs + getCurrentSessionDurationSecs();

    }

    public int getExamMinutes() {

        long elapsedExamDuration = getExamDurationSecs();
        // Total seconds split into minutes, e.g. 125 s gives 2 here and 5 in getExamSeconds.
        long elapsedExamMins = (long) Math.floor(elapsedExamDuration / 60.0);
        return (int) elapsedExamMins;

    }

    public int getExamSeconds() {

        long elapsedExamDuration = getExamDurationSecs();
        long elapsedExamMins = getExamMinutes();
        return (int) (elapsedExamDuration - elapsedExamMins * 60);

    }

    public String getExamTimerLabel() {

        long elapsedExamDuration = getExamDurationSecs();
        long elapsedExamMins = elapsedExamDuration / 60;
        // Long division already floors non-negative values, e.g. 125 s gives "02:05"; 100 minutes
        // or more print with more digits.
        elapsedExamDuration = (long) (elapsedExamDuration - Math.floor(elapsedExamMins * 60));

        return String.format("%02d:%02d", elapsedExamMins, elapsedExamDuration);

    }

    public String getExamMinutesLabel() {

        return String.format("%d", getExamMinutes());

    }

    public String getExamSecondsLabel() {

        return String.format("%d", getExamSeconds());

    }

    public static ExamPresentationModel getExamById(int examId, Context context, DataStoreHelper dataStoreHelper) {

        // Returns null when no exam is found; otherwise the model has no filter and no callback
        // yet.
        Exam exam = ExamManager.getExamById(examId, dataStoreHelper);
        ExamPresentationModel examPresentationModel = null;

        if (exam != null) {
            examPresentationModel = new ExamPresentationModel(exam, null, context, dataStoreHelper);
        }

        return examPresentationModel;

    }

}
