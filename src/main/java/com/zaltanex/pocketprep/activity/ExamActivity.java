/*
 * Runs a practice exam. It loads the exam whose id comes in the launching intent and registers
 * itself as the exam model's listener. As the model calls back, it swaps between a single-question
 * fragment and a question-list fragment, and after each swap it refreshes a progress bar and label
 * added to the toolbar. Menu actions are forwarded to the model. The model is told to resume in
 * onStart and to pause in onStop, and its request to show results opens ExamResultsActivity and
 * closes this screen.
 */
package com.zaltanex.pocketprep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.datastore.MixpanelManager;
import com.zaltanex.pocketprep.presentationmodel.ExamPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.ExamQuestionPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.GradePresentationModel;

public class ExamActivity extends BaseActivity implements ExamPresentationModel.ExamListener {

    /**
     * Intent key for the integer exam id read in onCreate.
     */
    public static final String EXAM_ID_EXTRA = "examIdExtra";
    public static final String QUESTION_INDEX_EXTRA = "questionIndexExtra";
    /**
     * Null until onCreate loads it; updateExamDisplay checks for null before using it.
     */
    public ExamPresentationModel examPresentationModel = null;
    /**
     * Non-null only while the question list is showing, because showQuestion clears it.
     */
    ExamQuestionListFragment examQuestionListFragment;
    ExamQuestionFragment examQuestionFragment;
    ProgressBar examProgress;
    TextView examProgressLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The progress layout fills the toolbar's width and is centred vertically.
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.FILL_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Inflated with no parent, so the root's own layout params are dropped and lp supplies
        // them when it is added.
        View progressLayout = getLayoutInflater().inflate(R.layout.progress_bar, null);
        examProgress = (ProgressBar) progressLayout.findViewById(R.id.test_progress_bar);
        examProgressLabel = (TextView) progressLayout.findViewById(R.id.test_progress_label);

        toolbar.addView(progressLayout, lp);

        // A missing extra gives -1, which is passed to getExamById unchanged.
        int examId = getIntent().getIntExtra(ExamActivity.EXAM_ID_EXTRA, -1);
        examPresentationModel = ExamPresentationModel.getExamById(examId, this, getHelper());
        // The callback is registered first, so any listener calls that showCurrentQuestion makes
        // reach this activity.
        examPresentationModel.setCallback(this);
        examPresentationModel.showCurrentQuestion();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with pauseExam in onStop, so each time the screen becomes visible again the model
        // is told to resume.
        examPresentationModel.resumeExam();
    }

    @Override
    protected void onStop() {
        super.onStop();
        examPresentationModel.pauseExam();
    }

    /**
     * Called by the model and after each fragment swap; it does nothing until the model and both
     * toolbar views exist.
     */
    @Override
    public void updateExamDisplay() {
        if (examPresentationModel != null &&
                examProgress != null &&
                examProgressLabel != null) {
            examProgress.setProgress(examPresentationModel.getExamProgress());
            examProgressLabel.setText(examPresentationModel.getExamProgressLabel());
        }
    }

    @Override
    public void updateGrade(GradePresentationModel gradePresentationModel) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (!super.onOptionsItemSelected(item)) {
            int id = item.getItemId();

            if (id == R.id.action_navigate_test) {
                //Go to question list
                examPresentationModel.showQuestionList();
                handled = true;
            } else if (id == R.id.action_flag_question) {
                //Flag question
                examPresentationModel.toggleCurrentQuestionFlagged();
                // Only a question list that is currently showing is refreshed, so its flag markers
                // change in place.
                if (examQuestionListFragment != null) {
                    examQuestionListFragment.updateDisplay();
                }
                // Makes Android rebuild the options menu after the flag changes, so menu state
                // read from the current question is current.
                invalidateOptionsMenu();
                handled = true;
            } else if (id == R.id.action_show_current_question) {
                //Show current question
                examPresentationModel.showCurrentQuestion();
                handled = true;
            } else if (id == R.id.action_submit_test) {
                //Submit practice exam
                examPresentationModel.showExamResults();
                handled = true;
            } else if (id == R.id.action_abort_test) {
                //Abort Exam
                examPresentationModel.abortExam();
                handled = true;
            } else if (id == android.R.id.home) {
                //Navigate up
                NavUtils.navigateUpFromSameTask(this);
                handled = true;
            }
        } else {
            handled = true;
        }

        return handled;
    }

    @Override
    public void showQuestion(ExamPresentationModel examPresentationModel, ExamQuestionPresentationModel examQuestion) {
        // Dropping the list reference stops the flag action from refreshing a list fragment that
        // this replace removes.
        examQuestionListFragment = null;

        // A new fragment is built for every question shown; replace removes whatever fragment
        // occupied content_fragment.
        examQuestionFragment = new ExamQuestionFragment();
        examQuestionFragment.setContext(this);
        examQuestionFragment.setExamPresentationModel(examPresentationModel);
        examQuestionFragment.setExamQuestionPresentationModel(examQuestion);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_fragment, examQuestionFragment).commit();

        updateExamDisplay();
    }

    @Override
    public void showQuestionList(ExamPresentationModel examPresentationModel) {
        examQuestionListFragment = new ExamQuestionListFragment();
        examQuestionListFragment.setExamPresentationModel(examPresentationModel);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The list slides in from the bottom while the old fragment fades out; question swaps have
        // no custom animation.
        transaction.setCustomAnimations(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
        transaction.replace(R.id.content_fragment, examQuestionListFragment).commit();

        updateExamDisplay();
    }

    @Override
    public void showExamResults(ExamPresentationModel exam) {
        // Logs the submission event through MixpanelManager before leaving the screen.
        MixpanelManager.getInstance().track("submitted practice questions");

        Intent intent = new Intent(this, ExamResultsActivity.class);
        // The id comes from the field, not the exam parameter.
        intent.putExtra(ExamResultsActivity.EXAM_ID_EXTRA, examPresentationModel.getExamId());
        // Results opened from here set the go-again extra to true; the history screen opens
        // results without it.
        intent.putExtra(ExamResultsActivity.SHOW_GO_AGAIN_EXTRA, true);
        startActivity(intent);
        // finish takes the exam off the back stack, so pressing back on the results screen does
        // not return to the submitted exam.
        finish();
    }

}
