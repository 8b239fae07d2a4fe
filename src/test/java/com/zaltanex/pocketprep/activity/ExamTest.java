/*
 * Drives a running exam screen through the views and menu of ExamActivity, and checks the results
 * on the exam's presentation model and in the database. Most tests start from beginTest(); the
 * image and passage tests use paidTestOf() for one knowledge area and jump to a question by serial
 * through showSerial(). The small helpers read the current question model, find answer rows by
 * position, check the stored flag in the question table, and count live "Exam Timer" threads. That
 * thread count is how the test proves that leaving a question stops its timer.
 */
package com.zaltanex.pocketprep.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.zaltanex.pocketprep.AppTestCase;
import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.datastore.ExamManager;
import com.zaltanex.pocketprep.model.Exam;
import com.zaltanex.pocketprep.presentationmodel.ExamQuestionPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.ExamSettingsPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.QuestionPresentationModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Taking a test: questions, answers, navigation, the question list, flags, submitting and aborting.
 */
public class ExamTest extends AppTestCase {

    /**
     * Each test runs on the installed bank, so beginTest() can draw its 10 questions.
     */
    @Before
    public void install() {
        installed();
    }

    @Test
    public void takeATestAndSubmitItWithAWarningForUnansweredQuestions() throws Exception {
        ExamActivity exam = start(ExamActivity.class, beginTest());
        QuestionFragment question = exam.examQuestionFragment.questionFragment;
        // On the first question the previous button is hidden but keeps its space (INVISIBLE, not
        // GONE).
        assertEquals(View.INVISIBLE, exam.findViewById(R.id.prevButton).getVisibility());
        assertEquals(View.VISIBLE, exam.findViewById(R.id.examTimer).getVisibility());
        assertEquals("1/10", exam.examProgressLabel.getText().toString());
        // The shown text is compared with the model's HTML after removing paragraph tags and
        // trimming, since the view holds plain text.
        assertEquals(stripped(current(exam).getQuestionPresentationModel().getQuestionHtml()), question.questionTextView.getText().toString().trim());
        // The timer thread count is taken as a baseline before any move, so later checks compare
        // against it rather than against zero.
        long timers = examTimers();
        // A one-element array serves as a counter the lambda can change.
        int[] redrawn = {0};
        current(exam).setListener(() -> redrawn[0]++);

        answerRow(exam, 0).findViewById(R.id.clickable).performClick();
        assertTrue(((RadioButton) answerRow(exam, 0).findViewById(R.id.radioButton)).isChecked());
        assertTrue(current(exam).isAnswered());
        // One answer click redraws the question model once.
        assertEquals(1, redrawn[0]);
        // One answered question of 10 puts the progress bar at 10.
        assertEquals(10, exam.examProgress.getProgress());

        exam.findViewById(R.id.nextButton).performClick();
        idle();
        assertEquals("2/10", exam.examProgressLabel.getText().toString());

        // Opens the question list through the options menu; it has one row per question, 10 here.
        shadowOf(exam).clickMenuItem(R.id.action_navigate_test);
        idle();
        RecyclerView list = (RecyclerView) exam.findViewById(R.id.questionRecyclerView);
        assertEquals(10, list.getAdapter().getItemCount());
        // answers show at the end: no row marks right or wrong while the test runs
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int mark : new int[]{R.id.correctAnswerIcon, R.id.incorrectAnswerIcon}) {
                View icon = list.getChildAt(i).findViewById(mark);
                assertTrue(icon == null || icon.getVisibility() != View.VISIBLE);
            }
        }
        // Row 9 is the tenth question, so the progress label moves to "10/10".
        list.getChildAt(9).findViewById(R.id.clickable).performClick();
        idle();
        assertEquals("10/10", exam.examProgressLabel.getText().toString());
        // the timers of the questions and list left behind have stopped
        for (int wait = 0; wait < 50 && examTimers() > timers; wait++) {
            Thread.sleep(20);
        }
        assertTrue(examTimers() <= timers);

        // Flagging twice toggles the stored flag on and then off; the toast confirms the second
        // change.
        shadowOf(exam).clickMenuItem(R.id.action_flag_question);
        assertTrue(storedFlag(exam));
        shadowOf(exam).clickMenuItem(R.id.action_flag_question);
        assertFalse(storedFlag(exam));
        assertEquals("Question unflagged", ShadowToast.getTextOfLatestToast());

        // Nine questions are still unanswered, so scoring shows a warning first, and only its
        // positive button submits.
        exam.findViewById(R.id.scoreTestButton).performClick();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent results = nextStarted();
        assertEquals(ExamResultsActivity.class.getName(), results.getComponent().getClassName());
        assertTrue(results.getBooleanExtra(ExamResultsActivity.SHOW_GO_AGAIN_EXTRA, false));
        Exam graded = ExamManager.getExamById(results.getIntExtra(ExamActivity.EXAM_ID_EXTRA, -1), helper());
        // The graded exam counts the single answer given and has a completion date, so it is
        // finished.
        assertEquals(1, graded.answeredCount);
        assertTrue(graded.dateCompleted != null);
    }

    @Test
    public void abortingAfterConfirmationDeletesTheTestAndGoesHome() {
        ExamActivity exam = start(ExamActivity.class, beginTest());

        shadowOf(exam).clickMenuItem(R.id.action_abort_test);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, helper().getExamDao().countOf());
    }

    @Test
    public void showingAnswersAsIGoMakesTheFirstAnswerFinalAndExplainsIt() {
        ExamSettingsPresentationModel asIGo = new ExamSettingsPresentationModel(settings(), app, helper());
        asIGo.setShowAnswersInteractively(true);
        asIGo.saveSettings();
        ExamActivity exam = start(ExamActivity.class, beginTest());
        QuestionPresentationModel question = current(exam).getQuestionPresentationModel();
        // Finds the position of one right and one wrong answer in the displayed answer list so
        // rows can be clicked by index.
        int correct = question.getPossibleAnswers().indexOf(answerOf(question, true));
        int wrong = question.getPossibleAnswers().indexOf(answerOf(question, false));

        answerRow(exam, wrong).findViewById(R.id.clickable).performClick();
        // With answers shown as you go, the first click is final, so this second click on the
        // right answer leaves the question marked wrong.
        answerRow(exam, correct).findViewById(R.id.clickable).performClick();
        idle();

        assertFalse(current(exam).isAnsweredCorrectly());
        assertEquals(View.VISIBLE, answerRow(exam, wrong).findViewById(R.id.incorrectAnswerIcon).getVisibility());
        // Both marks show: the chosen wrong answer and the right one, and the right row offers its
        // explanation.
        assertEquals(View.VISIBLE, answerRow(exam, correct).findViewById(R.id.correctAnswerIcon).getVisibility());
        assertEquals("Show Explanation", text(answerRow(exam, correct), R.id.showHideExplain));
    }

    @Test
    public void tablesGoToAWebViewAndPassagesShowAndHide() throws Exception {
        ExamActivity exam = start(ExamActivity.class, paidTestOf(area("Mathematics")));
        // Serial 110 is a Mathematics question with a table passage, reached only through a paid
        // test of that area.
        showSerial(exam, 110);
        QuestionFragment question = exam.examQuestionFragment.questionFragment;

        // The passage web view starts hidden and appears only after the details button is tapped.
        assertEquals(View.GONE, question.passageWebView.getVisibility());
        question.detailsButton.performClick();
        idle();

        // The fragment is read again so the assertions see the one the activity holds after the
        // tap.
        question = exam.examQuestionFragment.questionFragment;
        assertEquals(View.VISIBLE, question.passageWebView.getVisibility());
        assertEquals("Hide Details", question.detailsButton.getText().toString());
    }

    @Test
    public void aQuestionLeftForTheListRedrawsItsPassageImageWithoutItsScreen() throws Exception {
        ExamActivity exam = start(ExamActivity.class, paidTestOf(area("Science")));
        showSerial(exam, 118);
        // The fragment is kept from before the list opens, so updateDisplay() below runs on a
        // fragment whose screen is no longer shown.
        QuestionFragment question = exam.examQuestionFragment.questionFragment;
        shadowOf(exam).clickMenuItem(R.id.action_navigate_test);
        idle();

        question.updateDisplay();
        // Redrawing that fragment must not fail, and it leaves the passage image hidden.
        assertEquals(View.GONE, question.passageImageView.getVisibility());
    }

    @Test
    public void aQuestionImageOpensTheZoomableViewerAndCloseReturns() throws Exception {
        ExamActivity exam = start(ExamActivity.class, paidTestOf(area("Mathematics")));
        showSerial(exam, 107);
        // Serial 107 has a question image; tapping it loads the copied file into a WebView through
        // a file URL.
        assertEquals(View.VISIBLE, exam.examQuestionFragment.questionFragment.questionImageView.getVisibility());

        exam.examQuestionFragment.questionFragment.questionImageView.performClick();
        idle();
        WebView viewer = (WebView) exam.findViewById(R.id.imageWebView);
        assertEquals("file:///" + new File(app.getFilesDir(), "images/triangle_figure.png").getAbsolutePath(),
                shadowOf(viewer).getLastLoadedUrl());

        exam.findViewById(R.id.closeButton).performClick();
        idle();
        // Closing removes the viewer from the layout and shows the question image again.
        assertNull(exam.findViewById(R.id.imageWebView));
        assertEquals(View.VISIBLE, exam.findViewById(R.id.questionImageView).getVisibility());
    }

    /**
     * Counts live threads by exact name; the count includes any that are ending but have not yet
     * ended.
     */
    private static long examTimers() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("Exam Timer")).count();
    }

    /**
     * Sets as current the question whose id equals the serial; if none match, the current question
     * stays as it was. The looper then runs so the display follows.
     */
    private static void showSerial(ExamActivity exam, int serial) {
        for (ExamQuestionPresentationModel question : exam.examPresentationModel.getExamQuestions()) {
            if (question.getQuestionPresentationModel().getQuestionId() == serial) {
                exam.examPresentationModel.setCurrentQuestion(question);
            }
        }
        idle();
    }

    /**
     * Reads the flag from the question table, matching its "serial" column to the question id;
     * get(0) throws if no row matches.
     */
    private boolean storedFlag(ExamActivity exam) {
        int serial = current(exam).getQuestionPresentationModel().getQuestionId();
        return helper().getQuestionDao().queryForEq("serial", serial).get(0).isFlagged;
    }

    private static ExamQuestionPresentationModel current(ExamActivity exam) {
        return exam.examPresentationModel.getCurrentQuestion();
    }

    private static View answerRow(ExamActivity exam, int position) {
        return exam.examQuestionFragment.questionFragment.answersRecyclerView.getChildAt(position);
    }

    /**
     * Returns the first answer whose correctness equals the given value, or null if none does.
     */
    private static String answerOf(QuestionPresentationModel question, boolean correct) {
        List<String> answers = question.getPossibleAnswers();
        for (String answer : answers) {
            if (question.isCorrectAnswer(answer) == correct) {
                return answer;
            }
        }
        return null;
    }

    /**
     * Only paragraph tags are removed, so the text comparison holds only for questions whose HTML
     * has no other markup.
     */
    private static String stripped(String html) {
        return html.replace("<p>", "").replace("</p>", "");
    }
}
