/*
 * Wraps one ExamKnowledgeArea result of an exam for display, turning its answered and correct
 * counts into labels and a GradePresentationModel. The grade is recomputed on each call from the
 * wrapped counts, and showResults hands this object to the owning ExamPresentationModel when one
 * was given.
 */
package com.zaltanex.pocketprep.presentationmodel;

import android.content.Context;

import com.zaltanex.pocketprep.datastore.DataStoreHelper;
import com.zaltanex.pocketprep.model.ExamKnowledgeArea;

public class ExamKnowledgeAreaPresentationModel {

    /**
     * Public so ExamHistoryPresentationModel can read its answered and correct counts directly
     * when filtering by area.
     */
    public final ExamKnowledgeArea knowledgeArea;
    protected ExamKnowledgeAreaListener callback = null;
    private final Context context;
    private final DataStoreHelper dataStoreHelper;
    /**
     * May be null, in which case showResults does nothing.
     */
    private final ExamPresentationModel examPresentationModel;

    public ExamKnowledgeAreaPresentationModel(ExamKnowledgeArea knowledgeArea, Context context,
                                              DataStoreHelper dataStoreHelper, ExamPresentationModel examPresentationModel) {

        this.context = context;
        this.dataStoreHelper = dataStoreHelper;
        this.examPresentationModel = examPresentationModel;
        this.knowledgeArea = knowledgeArea;
    }

    public void setCallback(ExamKnowledgeAreaListener callback) {
        this.callback = callback;
    }

    public int getKnowledgeAreaId() {
        return knowledgeArea.id;
    }

    public String getName() {
        // Taken from the nested knowledge area; the history model matches its filter against this
        // with an exact, case-sensitive comparison.
        return knowledgeArea.knowledgeArea.getName();
    }

    public String getScoreLabel() {

        GradePresentationModel grade = getGrade();
        return grade.getScoreLabel();

    }

    public String getCorrectLabel() {

        return String.format("%d", knowledgeArea.correctAnswerCount);

    }

    public String getTotalLabel() {

        return String.format("%d", knowledgeArea.answeredCount);

    }

    public GradePresentationModel getGrade() {

        // Defaults to 100 when nothing in this area was answered, unlike the history total, which
        // uses -1; 3 correct of 4 gives 0.75 and then 75, with fractions truncated.
        int gradePercentage = 100;

        if (knowledgeArea.answeredCount > 0) {

            float scorePercentageDecimal = (float) knowledgeArea.correctAnswerCount / (float) knowledgeArea.answeredCount;
            gradePercentage = (int) (scorePercentageDecimal * 100);

        }

        return new GradePresentationModel(gradePercentage, context);

    }

    public String getJudgementalStatement() {

        GradePresentationModel grade = getGrade();
        return grade.getShortJudgementalStatement();

    }

    public void showResults() {

        if (examPresentationModel != null) {
            examPresentationModel.showExamResultsForKnowledgeArea(this);
        }

    }

    public interface ExamKnowledgeAreaListener {
        void updateExamKnowledgeAreaDisplay(ExamKnowledgeAreaPresentationModel examKnowledgeAreaPresentationModel);
        void showExamKnowledgeAreaResults(ExamPresentationModel examPresentationModel, ExamKnowledgeAreaPresentationModel examKnowledgeAreaPresentationModel);
    }

}
