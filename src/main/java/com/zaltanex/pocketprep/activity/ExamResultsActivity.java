/*
 * Hosts a finished exam's results, its question list and single questions, swapping them in one
 * content container as the exam model calls back through ExamListener. onCreate loads the exam
 * from the id extra and registers this activity as its callback. It applies the grade theme before
 * super.onCreate and, for a go-again run, prepares an exam settings model. It then asks the model
 * for the results screen. Menu items go to the exam model, and the go-again item starts a new
 * test. The beginExam callback then opens ExamActivity on the new exam and closes this screen.
 */
package com.zaltanex.pocketprep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.datastore.MixpanelManager;
import com.zaltanex.pocketprep.presentationmodel.ExamPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.ExamQuestionPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.ExamSettingsPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.GradePresentationModel;

public class ExamResultsActivity extends BaseActivity implements ExamPresentationModel.ExamListener, ExamSettingsPresentationModel.ExamSettingsListener {

    /**
     * Intent extra keys. A missing int extra reads as -1 and a missing go-again flag reads as
     * false.
     */
    public static final String EXAM_ID_EXTRA = "examIdExtra";
    public static final String QUESTION_INDEX_EXTRA = "questionIndexExtra";
    public static final String KNOWLEDGE_AREA_ID_EXTRA = "knowledgeAreaIdExtra";
    public static final String SHOW_GO_AGAIN_EXTRA = "goAgainExtra";

    public ExamPresentationModel examPresentationModel;
    public ExamSettingsPresentationModel examSettingsPresentationModel;

    ExamQuestionFragment examQuestionFragment;
    FilterQuestionListFragment questionListFragment;
    ExamResultsFragment examResultsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int examId = getIntent().getIntExtra(EXAM_ID_EXTRA, -1);
        examPresentationModel = ExamPresentationModel.getExamById(examId, this, getHelper());
        examPresentationModel.setCallback(this);

        // The theme is set before super.onCreate because an Android theme must be in place before
        // views are inflated.
        setTheme(examPresentationModel.getGrade().getThemeForGrade());

        super.onCreate(savedInstanceState);


        // The settings model exists only when the go-again extra is true. onCreateOptionsMenu
        // inflates the go-again menu under the same flag.
        boolean showGoAgain = getIntent().getBooleanExtra(SHOW_GO_AGAIN_EXTRA, false);
        if (showGoAgain) {
            examSettingsPresentationModel = new ExamSettingsPresentationModel(generalSettingsPresentationModel, this, getHelper());
            examSettingsPresentationModel.setCallback(this);
        }

        int questionIndex = getIntent().getIntExtra(QUESTION_INDEX_EXTRA, -1);
        // A negative value, including a missing extra, keeps the model's own current question.
        if (questionIndex >= 0) {
            examPresentationModel.setQuestionIndex(questionIndex);
        }

        int knowledgeAreaId = getIntent().getIntExtra(KNOWLEDGE_AREA_ID_EXTRA, -1);

        // Replaces the drawer icon with an up arrow. Tapping it goes to the parent screen, as the
        // home menu item does.
        drawerToggle.setDrawerIndicatorEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        final ExamResultsActivity activity = this;
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(activity);
            }
        });

        // The screen is not built here. It is requested from the model, like every later screen
        // change.
        examPresentationModel.showExamResults();
    }

    /**
     * Refreshes only the fragments this activity has created. Both references are kept after later
     * replacements.
     */
    @Override
    public void updateExamDisplay() {
        if (examPresentationModel != null) {
            if (examQuestionFragment != null) {
                examQuestionFragment.updateDisplay();
            }
            if (questionListFragment != null) {
                questionListFragment.updateDisplay();
            }
        }
    }

    @Override
    public void updateGrade(GradePresentationModel gradePresentationModel) {
        applyGradeTheme(gradePresentationModel);
        invalidateOptionsMenu();
    }

    @Override
    public void showCreateExam(ExamSettingsPresentationModel examSettingsPresentationModel) {
    }

    @Override
    public void showExamSettings(ExamSettingsPresentationModel examSettingsPresentationModel) {
    }

    @Override
    public void updateExamSettingsDisplay() {
    }

    @Override
    public void showQuestion(ExamPresentationModel examPresentationModel, ExamQuestionPresentationModel examQuestion) {
        this.examPresentationModel = examPresentationModel;

        examQuestionFragment = new ExamQuestionFragment();
        examQuestionFragment.setContext(this);
        examQuestionFragment.setExamPresentationModel(examPresentationModel);
        examQuestionFragment.setExamQuestionPresentationModel(examQuestion);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, examQuestionFragment).commit();

        applyStandardTheme();
        invalidateOptionsMenu();
        examQuestionFragment.updateDisplay();
    }

    @Override
    public void showQuestionList(ExamPresentationModel examPresentationModel) {
        this.examPresentationModel = examPresentationModel;

        questionListFragment = new FilterQuestionListFragment();
        questionListFragment.setExamPresentationModel(examPresentationModel);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, questionListFragment).commit();

        applyStandardTheme();
        invalidateOptionsMenu();

        if (examPresentationModel.hasKnowledgeAreaFilter()) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(examPresentationModel.getKnowledgeAreaFilterName());
        } else {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void showExamResults(ExamPresentationModel examPresentationModel) {
        this.examPresentationModel = examPresentationModel;

            examResultsFragment = new ExamResultsFragment();
            examResultsFragment.setPresentationModel(examPresentationModel);

        actionBar.setDisplayShowTitleEnabled(false);
        invalidateOptionsMenu();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, examResultsFragment).commit();

        applyGradeTheme(examPresentationModel.getGrade());
        examResultsFragment.updateDisplay();
    }

    @Override
    public void beginExam(ExamPresentationModel examPresentationModel) {
        // Opens the new exam by its id in ExamActivity and finishes this activity, so Back does
        // not return to the old results.
        MixpanelManager.getInstance().track("began practice questions (go again)");

        // open the new exam in the exam activity and close the results
        Intent intent = new Intent(this, ExamActivity.class);
        intent.putExtra(ExamActivity.EXAM_ID_EXTRA, examPresentationModel.getExamId());
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        boolean showGoAgain = getIntent().getBooleanExtra(SHOW_GO_AGAIN_EXTRA, false);
        if (showGoAgain) {
            getMenuInflater().inflate(R.menu.menu_exam_results, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are mapped here only when super did not handle them. The flag action toggles the
        // exam's current question, not a question picked in a list.
        boolean result = super.onOptionsItemSelected(item);

        if (!result) {
            int id = item.getItemId();

            if (id == R.id.action_navigate_test) {
                examPresentationModel.showQuestionList();
                result = true;
            } else if (id == R.id.action_flag_question) {
                examPresentationModel.toggleCurrentQuestionFlagged();
                result = true;
            } else if (id == R.id.action_show_current_question) {
                examPresentationModel.showCurrentQuestion();
                result = true;
            } else if (id == R.id.action_go_again) {
                examSettingsPresentationModel.beginTest();
                result = true;
            } else if (id == android.R.id.home) {
                NavUtils.navigateUpFromSameTask(this);

                result = true;
            }
        }

        return result;
    }
}
