/*
 * Builds the exam history state: it loads exams through ExamManager's task and keeps the completed
 * ones as the unfiltered list. From that list it derives a filtered, sorted list, answered and
 * correct totals, and a best exam. A knowledge-area name filter replaces whole-exam totals with
 * the totals of that area inside each exam. Each load or filter change runs updateHistoryForExams
 * before sortExams, then reports to the ExamHistoryListener, which must be set through setCallback
 * first.
 */
package com.zaltanex.pocketprep.presentationmodel;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.Nullable;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.datastore.DataStoreHelper;
import com.zaltanex.pocketprep.datastore.ExamManager;
import com.zaltanex.pocketprep.datastore.QuestionManager;
import com.zaltanex.pocketprep.model.Exam;
import com.zaltanex.pocketprep.model.KnowledgeArea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ExamHistoryPresentationModel {

    private final Context context;
    private final DataStoreHelper dataStoreHelper;
    /**
     * Left null until setCallback; the filter setter, the sort setter and the load task all call
     * the listener without a null check.
     */
    protected ExamHistoryListener callback = null;
    /**
     * Exam with the highest grade above zero in the current filtered set, or null when none scored
     * above zero; read by getBestScoreLabel.
     */
    private ExamPresentationModel bestExam;
    private String knowledgeAreaNameFilter;

    /**
     * Completed exams from the last load; replaced wholesale by GetExamsTask and never filtered in
     * place.
     */
    private List<ExamPresentationModel> unfilteredExams = new ArrayList<>();
    /**
     * Rebuilt as a new list on every updateHistoryForExams call, so a list obtained earlier from
     * getExams is not updated.
     */
    private List<ExamPresentationModel> filteredExams = new ArrayList<>();
    private ExamSortOrder examSortOrder = ExamSortOrder.MostRecent;
    /**
     * Summed over filteredExams: whole-exam counts with no filter, or the matching knowledge
     * area's counts with one.
     */
    private int answeredCount = 0;
    private int correctAnswerCount = 0;

    public ExamHistoryPresentationModel(Context context, DataStoreHelper dataStoreHelper) {

        this.context = context;
        this.dataStoreHelper = dataStoreHelper;

    }

    public void setCallback(ExamHistoryListener callback) {
        this.callback = callback;
    }

    public List<ExamPresentationModel> getExams() {
        return filteredExams;
    }

    public void setKnowledgeAreaNameFilter(String knowledgeAreaName) {

        this.knowledgeAreaNameFilter = knowledgeAreaName;
        // Recomputes from the unfiltered list so a new filter never narrows an already-filtered
        // set; sorting must follow because the rebuilt list is in unfiltered order.
        updateHistoryForExams(unfilteredExams, knowledgeAreaName);
        sortExams();
        this.callback.showExamHistory(this);
        this.callback.updateGrade(getGrade());

    }

    public void setExamSortOrder(ExamSortOrder sortOrder) {

        this.examSortOrder = sortOrder;
        // Only the order changes here, so totals and grade stay the same and updateGrade is not
        // called.
        sortExams();
        this.callback.showExamHistory(this);

    }

    public String getScoreLabel() {

        GradePresentationModel grade = getGrade();
        return grade.getScoreLabel();

    }


    public String getCorrectLabel() {

        return String.format("%d", correctAnswerCount);
    }

    public String getTotalLabel() {

        return String.format("%d", answeredCount);

    }

    public GradePresentationModel getGrade() {

        // -1 is passed on when nothing has been answered, which also avoids dividing by zero.
        int gradePercentage = -1;

        if (answeredCount > 0) {

            float scorePercentageDecimal = (float) correctAnswerCount / (float) answeredCount;
            // Truncates rather than rounds: 7 correct of 9 answered gives 0.777… times 100, cast
            // to 77.
            gradePercentage = (int) (scorePercentageDecimal * 100);

        }

        return new GradePresentationModel(gradePercentage, context);

    }

    public String getBestScoreLabel() {

        // Stays 0% when no exam in the current set scored above zero, since bestExam is then null.
        String label = "0%";

        if (bestExam != null) {

            // With a filter, the label comes from the first area of the best exam whose name
            // matches exactly, not from the exam's overall score.
            if (knowledgeAreaNameFilter != null) {

                for (ExamKnowledgeAreaPresentationModel knowledgeArea : bestExam.getExamKnowledgeAreas()) {

                    if (knowledgeArea.getName().compareTo(knowledgeAreaNameFilter) == 0) {

                        label = knowledgeArea.getScoreLabel();
                        break;
                    }

                }

            } else {

                label = bestExam.getScoreLabel();

            }


        }

        return label;

    }

    public String getExamCountLabel() {

        return String.format("%d", filteredExams.size());
    }

    public void showExamHistory(ExamPresentationModel.ExamListener examListener) {

        GetExamsTask examsTask = new GetExamsTask();
        examsTask.context = context;
        examsTask.dataStoreHelper = dataStoreHelper;
        examsTask.examHistoryPresentationModel = this;
        examsTask.examHistoryListener = this.callback;
        examsTask.examListener = examListener;
        // Newest first by creation date at load time; onPostExecute then reorders by the current
        // ExamSortOrder.
        examsTask.sortBy = "dateCreated";
        examsTask.sortAscending = false; // DESC (most recent first)
        // Results arrive in GetExamsTask.onPostExecute, which applies the current filter and sort
        // order before notifying the listener captured above.
        examsTask.execute();

    }

    /**
     * Resets totals and bestExam, then walks the exams once; with a null name every exam counts,
     * otherwise only exams containing an area with exactly that name are kept, using that area's
     * counts and grade.
     */
    private void updateHistoryForExams(List<ExamPresentationModel> unfilteredExams, @Nullable String byKnowledgeAreaName) {

        filteredExams = new ArrayList<>();
        knowledgeAreaNameFilter = byKnowledgeAreaName;

        answeredCount = 0;
        correctAnswerCount = 0;
        bestExam = null;

        // Starts at 0 with a strict greater-than, so an exam must score above zero to become best,
        // and on ties the earlier exam in the list wins.
        int bestGrade = 0;

        for (ExamPresentationModel examPresentationModel : unfilteredExams) {

            Exam exam = examPresentationModel.getExam();

            if (byKnowledgeAreaName == null) {

                answeredCount += exam.answeredCount;
                correctAnswerCount += exam.correctAnswerCount;
                filteredExams.add(examPresentationModel);

                GradePresentationModel examGrade = examPresentationModel.getGrade();

                if (examGrade.getGrade() > bestGrade) {

                    bestGrade = examGrade.getGrade();
                    bestExam = examPresentationModel;

                }

            } else {

                List<ExamKnowledgeAreaPresentationModel> examKnowledgeAreas = examPresentationModel.getExamKnowledgeAreas();

                for (ExamKnowledgeAreaPresentationModel examKnowledgeArea : examKnowledgeAreas) {

                    if (examKnowledgeArea.getName().compareTo(byKnowledgeAreaName) == 0) {

                        answeredCount += examKnowledgeArea.knowledgeArea.answeredCount;
                        correctAnswerCount += examKnowledgeArea.knowledgeArea.correctAnswerCount;
                        filteredExams.add(examPresentationModel);

                        GradePresentationModel knowledgeAreaGrade = examKnowledgeArea.getGrade();

                        if (knowledgeAreaGrade.getGrade() > bestGrade) {

                            bestGrade = knowledgeAreaGrade.getGrade();
                            bestExam = examPresentationModel;
                        }

                    }

                }

            }

        }

    }

    private void sortExams() {

        // Collections.sort is stable, so exams that compare equal keep their order from
        // updateHistoryForExams.
        Collections.sort(filteredExams, new Comparator<ExamPresentationModel>() {
            @Override
            public int compare(ExamPresentationModel exam1, ExamPresentationModel exam2) {

                int comparison;

                switch (examSortOrder) {

                    case MostRecent:

                        // An exam with no completion date is treated as completed now, so it sorts
                        // ahead of exams completed in the past; the arguments are swapped for
                        // newest-first.
                        Date mostRecentDate1 = exam1.getExam().dateCompleted != null ? exam1.getExam().dateCompleted : new Date();
                        Date mostRecentDate2 = exam2.getExam().dateCompleted != null ? exam2.getExam().dateCompleted : new Date();
                        comparison = mostRecentDate2.compareTo(mostRecentDate1);
                        break;

                    case HighestScore:
                        // Descending: grades of 65 for exam1 and 80 for exam2 give 15, placing
                        // exam2 first.
                        comparison = exam2.getGrade().getGrade() - exam1.getGrade().getGrade();
                        break;

                    case LowestScore:
                        // Ascending, the mirror of HighestScore.
                        comparison = exam1.getGrade().getGrade() - exam2.getGrade().getGrade();
                        break;

                    default:
                        comparison = 0;
                        break;
                }

                return comparison;

            }
        });

    }

    public List<String> getAvailableKnowledgeAreas() {

        ArrayList<String> knowledgeAreasNames = new ArrayList<>();
        // The localized all-areas label comes first, ahead of the names in the order
        // QuestionManager returns them.
        knowledgeAreasNames.add(context.getString(R.string.all_knowledge_areas));

        List<KnowledgeArea> knowledgeAreas = QuestionManager.getAvailableKnowledgeAreas(dataStoreHelper);
        for (KnowledgeArea knowledgeArea : knowledgeAreas) {
            knowledgeAreasNames.add(knowledgeArea.getName());
        }

        return knowledgeAreasNames;
    }

    public enum ExamSortOrder { MostRecent, HighestScore, LowestScore }

    public interface ExamHistoryListener {

        void updateGrade(GradePresentationModel gradePresentationModel);
        void showExamHistory(ExamHistoryPresentationModel examsPresentationModel);

    }


    /**
     * Extends ExamManager's exam-loading task with a progress dialog and hands the loaded exams
     * back to the outer model; its public fields must be set before execute.
     */
    private class GetExamsTask extends ExamManager.GetExamsTask {

        public Context context;
        public ExamHistoryPresentationModel examHistoryPresentationModel;
        public ExamHistoryListener examHistoryListener;
        public ExamPresentationModel.ExamListener examListener;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
            // it.
            this.progressDialog = ProgressDialog.show(this.context, this.context.getString(R.string.just_a_moment),
                    "Loading Exam History...", true, false);

        }

        @Override
        protected void onPostExecute(List<Exam> exams) {

            ArrayList<ExamPresentationModel> examPresentationModels = new ArrayList<>();

            for (Exam exam : exams) {

                ExamPresentationModel examPresentationModel = new ExamPresentationModel(exam, null, context, dataStoreHelper);

                // Only completed exams enter the history; each gets the ExamListener passed to
                // showExamHistory.
                if (examPresentationModel.isCompleted()) {

                    examPresentationModel.setCallback(this.examListener);
                    examPresentationModels.add(examPresentationModel);

                }

            }

            // Replaces the previous load; the saved filter is reapplied so a reload keeps the
            // current selection.
            examHistoryPresentationModel.unfilteredExams = examPresentationModels;

            examHistoryPresentationModel.updateHistoryForExams(examHistoryPresentationModel.unfilteredExams,
                    examHistoryPresentationModel.knowledgeAreaNameFilter);
            examHistoryPresentationModel.sortExams();

            // The dialog closes before the listener is told, and the list is shown before the
            // grade for the same filtered set.
            this.progressDialog.dismiss();

            this.examHistoryListener.showExamHistory(this.examHistoryPresentationModel);
            this.examHistoryListener.updateGrade(examHistoryPresentationModel.getGrade());
        }
    }

}
