/*
 * Robolectric tests of the exam results screen and the exam history, for both the screens and the
 * history model alone. takeTest drives a new exam on ExamActivity, answering the first questions
 * right and then wrong, and submits it. It returns the intent started for the results, which
 * carries the exam id. Tests open that intent, or load the exam by its id, and check grades,
 * knowledge-area rows, question review, area filtering and sort order. correctAnswer finds the
 * right option by asking the question's presentation model.
 */
package com.zaltanex.pocketprep.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.zaltanex.pocketprep.AppTestCase;
import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.presentationmodel.ExamQuestionPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.ExamHistoryPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.ExamPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.GradePresentationModel;
import com.zaltanex.pocketprep.presentationmodel.QuestionPresentationModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The results of a graded test, and the history of graded tests.
 */
public class ResultsTest extends AppTestCase {

    @Before
    public void install() {
        installed();
    }

    @Test
    public void resultsShowTheGradeAndAreaRowsAndLeadToEachQuestion() {
        // graded by the answered questions: eight right, one wrong, one left unanswered
        Intent results = takeTest(8, 9);
        // The intent carries the exam id, so the screen shows the exam just taken.
        ExamResultsActivity screen = start(ExamResultsActivity.class, results);

        // Eight right out of nine answered is 88.9%, shown as 88%, so the grade is cut down rather
        // than rounded and the unanswered question does not count.
        assertEquals("88%", text(screen, R.id.percentageCorrect));
        assertEquals("8", text(screen, R.id.numberOfCorrectAnswers));
        assertEquals("9", text(screen, R.id.questionCountLabel));
        assertEquals("Superb! You are ready for the exam.", text(screen, R.id.judgementalStatement));
        // The theme follows the grade; at 88% the Superb style is expected.
        assertEquals(R.style.PocketPrep_Results_Superb, (int) shadowOf(screen).callGetThemeResId());
        RecyclerView areas = (RecyclerView) screen.findViewById(R.id.knowledgeAreaRecycler);
        assertEquals(3, areas.getAdapter().getItemCount());

        screen.findViewById(R.id.reviewAllQuestions).performClick();
        idle();
        RecyclerView questions = (RecyclerView) screen.findViewById(R.id.questionRecyclerView);
        // The review list has nine rows, one per answered question, while the test had ten.
        assertEquals(9, questions.getAdapter().getItemCount());
        // Row 0 was answered right and row 8 wrong, since takeTest answers every index from
        // correctAnswers onward wrongly.
        assertEquals(View.VISIBLE, questions.getChildAt(0).findViewById(R.id.correctAnswerIcon).getVisibility());
        assertEquals(View.VISIBLE, questions.getChildAt(8).findViewById(R.id.incorrectAnswerIcon).getVisibility());
        questions.getChildAt(0).findViewById(R.id.clickable).performClick();
        idle();
        QuestionPresentationModel reviewed = screen.examPresentationModel.getCurrentQuestion().getQuestionPresentationModel();
        // The position of the right option in the model's current order picks the matching row in
        // the answers list.
        int correct = reviewed.getPossibleAnswers().indexOf(correctAnswer(reviewed));
        View correctRow = screen.examQuestionFragment.questionFragment.answersRecyclerView.getChildAt(correct);
        assertEquals(View.VISIBLE, correctRow.findViewById(R.id.correctAnswerIcon).getVisibility());
        assertEquals(View.GONE, correctRow.findViewById(R.id.radioButton).getVisibility());

        // The go-again menu item starts a new exam.
        shadowOf(screen).clickMenuItem(R.id.action_go_again);
        idle();
        assertEquals(ExamActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void resultsGivenAnotherTestShowItsAreaRows() {
        Intent threeAreas = takeTest(10, 10);
        // The second exam has a single answered question and is expected to show one area row.
        Intent oneArea = takeTest(1, 1);
        ExamResultsActivity screen = start(ExamResultsActivity.class, threeAreas);

        // The open screen's fragment is given the second exam's model, loaded by id, and its area
        // list is expected to follow; -1 is only the default if the extra is missing.
        screen.examResultsFragment.setPresentationModel(
                ExamPresentationModel.getExamById(oneArea.getIntExtra(ExamActivity.EXAM_ID_EXTRA, -1), screen, helper()));

        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.knowledgeAreaRecycler)).getAdapter().getItemCount());
    }

    @Test
    public void anAreaRowListsOnlyThatAreasQuestions() {
        ExamResultsActivity screen = start(ExamResultsActivity.class, takeTest(10, 10));
        RecyclerView areas = (RecyclerView) screen.findViewById(R.id.knowledgeAreaRecycler);
        // The second area row's title is kept so it can be compared with the screen title and with
        // each listed question's area.
        String area = text(areas.getChildAt(1), R.id.titleLabel);

        areas.getChildAt(1).findViewById(R.id.clickable).performClick();
        idle();

        assertEquals(area, screen.getSupportActionBar().getTitle().toString());
        for (ExamQuestionPresentationModel question : screen.examPresentationModel.getExamQuestions()) {
            assertEquals(area, question.getQuestionPresentationModel().getKnowledgeArea());
        }
        // The list size matches the filtered model, so no question from another area is shown.
        assertEquals(screen.examPresentationModel.getExamQuestions().size(),
                ((RecyclerView) screen.findViewById(R.id.questionRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void historyTotalsFiltersAndOpensTestResults() {
        takeTest(10, 10);
        takeTest(4, 10);

        ExamHistoryActivity history = start(ExamHistoryActivity.class);
        assertEquals("2", text(history, R.id.examCountLabel));
        // Across both tests 14 of 20 are right, so the average is 70%, while the best test scored
        // 100%.
        assertEquals("70%", text(history, R.id.percentageCorrect));
        assertEquals("100%", text(history, R.id.bestGradeLabel));

        Spinner areas = (Spinner) history.findViewById(R.id.knowledgeAreaSpinner);
        // Spinner position 2 is Science here; its totals are 4 of 6 right, 66.7%, shown cut down
        // as 66%.
        areas.setSelection(2);
        idle();
        // Science is the second, fifth and eighth question: 3 of 3 and 1 of 3 right
        assertEquals("66%", text(history, R.id.percentageCorrect));

        RecyclerView exams = (RecyclerView) history.findViewById(R.id.examRecyclerView);
        // The first history row opens the results screen with a positive exam id.
        exams.getChildAt(0).findViewById(R.id.clickable).performClick();
        Intent results = nextStarted();
        assertEquals(ExamResultsActivity.class.getName(), results.getComponent().getClassName());
        assertTrue(results.getIntExtra(ExamActivity.EXAM_ID_EXTRA, -1) > 0);
    }

    @Test
    public void historySortsByDateOrScoreAndFindsTheBestGradeOfTheFilteredArea() {
        takeTest(4, 10);
        takeTest(10, 10);
        takeTest(7, 10);
        // Built without a screen; the listener does nothing because only the model's lists and
        // labels are read.
        ExamHistoryPresentationModel history = new ExamHistoryPresentationModel(app, helper());
        history.setCallback(new ExamHistoryPresentationModel.ExamHistoryListener() {
            @Override
            public void updateGrade(GradePresentationModel gradePresentationModel) {
            }

            @Override
            public void showExamHistory(ExamHistoryPresentationModel examsPresentationModel) {
            }
        });
        history.showExamHistory(null);
        // Lets any work queued by showExamHistory finish before the lists are read.
        idle();

        history.setExamSortOrder(ExamHistoryPresentationModel.ExamSortOrder.HighestScore);
        assertEquals(Arrays.asList(100, 70, 40), grades(history));
        history.setExamSortOrder(ExamHistoryPresentationModel.ExamSortOrder.LowestScore);
        assertEquals(Arrays.asList(40, 70, 100), grades(history));
        history.setExamSortOrder(ExamHistoryPresentationModel.ExamSortOrder.MostRecent);
        // The most recent test comes first: 70 was taken last, then 100, then 40.
        assertEquals(Arrays.asList(70, 100, 40), grades(history));

        // Science is the second, fifth and eighth question of each test
        history.setKnowledgeAreaNameFilter("Science");
        // Science sits at positions 1, 4 and 7: the 4-right test gets position 1 right, the
        // 10-right test all three and the 7-right test two, giving 6 of 9, with the all-right test
        // as best at 100%.
        assertEquals("6", history.getCorrectLabel());
        assertEquals("9", history.getTotalLabel());
        assertEquals("100%", history.getBestScoreLabel());
    }

    /**
     * Collects the grades in the model's current order, so the list shows the effect of the sort
     * chosen.
     */
    private static List<Integer> grades(ExamHistoryPresentationModel history) {
        List<Integer> grades = new ArrayList<>();
        for (ExamPresentationModel exam : history.getExams()) {
            grades.add(exam.getGrade().getGrade());
        }
        return grades;
    }

    /**
     * Answers the first questions of a new test, the first of them right and the rest wrong, and
     * submits it.
     */
    private Intent takeTest(int correctAnswers, int answered) {
        // beginTest gives the intent that starts a new exam.
        ExamActivity exam = start(ExamActivity.class, beginTest());
        ExamPresentationModel model = exam.examPresentationModel;
        for (int i = 0; i < answered; i++) {
            ExamQuestionPresentationModel question = model.getExamQuestions().get(i);
            QuestionPresentationModel answers = question.getQuestionPresentationModel();
            String answer = correctAnswer(answers);
            // For a wrong answer the right option is removed from the model's option list, so the
            // first remaining one is sure to be wrong.
            if (i >= correctAnswers) {
                answers.getPossibleAnswers().remove(answer);
                answer = answers.getPossibleAnswers().get(0);
            }
            question.setAnswer(answer);
        }
        model.showExamResults();
        // With questions left unanswered a confirmation dialog appears, and its positive button
        // submits the exam anyway.
        if (answered < model.getExamQuestions().size()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
        // The intent started by the submission is the one for the results screen.
        return nextStarted();
    }

    private static String correctAnswer(QuestionPresentationModel question) {
        for (String answer : question.getPossibleAnswers()) {
            if (question.isCorrectAnswer(answer)) {
                return answer;
            }
        }
        // Null when no option counts as correct.
        return null;
    }
}
