/*
 * Ties one ExamQuestion to its owning ExamPresentationModel and wraps the underlying Question in a
 * QuestionPresentationModel. Displaying the question marks it seen and recalculates experience.
 * Setting an answer saves it, notifies the exam model on the first answer, recalculates experience
 * and asks the optional listener to redraw.
 */
package com.zaltanex.pocketprep.presentationmodel;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.zaltanex.pocketprep.datastore.DataStoreHelper;
import com.zaltanex.pocketprep.model.ExamQuestion;
import com.zaltanex.pocketprep.model.Question;

/**
 * Presentation model backed by an ExamQuestion. Responsible for the display logic of a
 * single exam question.
 */
public class ExamQuestionPresentationModel {

    public interface ExamQuestionListener {

        void updateQuestionDisplay();

    }

    private ExamPresentationModel examPresentationModel;
    private QuestionPresentationModel questionPresentationModel;
    private ExamQuestion examQuestion;
    /**
     * Optional; while null, updateQuestionDisplay does nothing.
     */
    private ExamQuestionPresentationModel.ExamQuestionListener listener;
    private Context context;
    private DataStoreHelper dataStoreHelper = null;

    public ExamQuestionPresentationModel(ExamPresentationModel examPresentationModel, ExamQuestion examQuestion, Context context, DataStoreHelper dataStoreHelper) {

        this.context = context;
        this.dataStoreHelper = dataStoreHelper;
        this.examPresentationModel = examPresentationModel;
        this.examQuestion = examQuestion;
        this.questionPresentationModel = new QuestionPresentationModel(examQuestion.question, context, dataStoreHelper);

    }

    public QuestionPresentationModel getQuestionPresentationModel() {

        return questionPresentationModel;

    }

    public void setListener(ExamQuestionPresentationModel.ExamQuestionListener listener) {
        this.listener = listener;
    }

    private void updateQuestionDisplay() {
        if (listener != null) {
            this.listener.updateQuestionDisplay();
        }
    }

    public boolean isAnswered() {

        return examQuestion.answer != null;

    }

    public boolean isAnsweredCorrectly() {

        return isAnswered() && questionPresentationModel.isCorrectAnswer(examQuestion.answer);

    }

    public boolean isSelectedAnswer(String answer) {

        // isAnswered is checked first so a question with no stored answer gives false rather than
        // calling equals on null.
        return isAnswered() && examQuestion.answer.equals(answer);

    }

    /**
     * Get the user's answer of the current question
     * @return the user's answer
     */
    public String getAnswer() {

        return examQuestion.answer;

    }

    public void onQuestionDisplayed() {

        examQuestion.questionSeen = true;
        // questionSeen is only set in memory here; updateQuestionExperience then saves the exam
        // question.
        questionPresentationModel.questionDisplayed();
        updateQuestionExperience();

    }

    /**
     * Set the user's answer for the current question and update its metadata
     * @param answer the user's chosen answer.
     */
    public void setAnswer(String answer) {

        // Answers change only while the exam is in progress, and once a question is answered only
        // when interactive answer display is off, so a revealed answer stays fixed.
        if (!examPresentationModel.isCompleted() && (!isAnswered() || !examPresentationModel.shouldShowAnswersInteractively())) {

            String prevAnswer = examQuestion.answer;
            examQuestion.answer = answer;
            dataStoreHelper.getExamQuestionDao().update(examQuestion);

            // Notify exam of added answer
            if (prevAnswer == null) {
                // A null previous answer means this is the first answer, so the exam's answered
                // count rises once per question even if the answer is changed later.
                examPresentationModel.setQuestionAnswered(this);
            }

            updateQuestionExperience();
            // Experience is recalculated and saved before the listener redraws, so the redraw sees
            // the updated values.
            updateQuestionDisplay();

        }

    }

    protected void updateQuestionExperience() {

        RuntimeExceptionDao<ExamQuestion, Integer> examQuestionDao = dataStoreHelper.getExamQuestionDao();
        RuntimeExceptionDao<Question, Integer>     questionDao     = dataStoreHelper.getQuestionDao();

        // Update XP values and persist changes
        examQuestion.calcExperience();
        // The exam question and its Question are saved through their own DAOs after calcExperience
        // runs.
        examQuestionDao.update(examQuestion);
        questionDao.update(examQuestion.question);

    }

}
