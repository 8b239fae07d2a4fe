/*
 * Covers the create-test screen and its settings panel on an installed bank of 40 questions, of
 * which 12 are free. Tests that begin a test click the begin label, let the main looper run, and
 * read the started ExamActivity intent to find the exam by id. Settings are written by building an
 * ExamSettingsPresentationModel and calling saveSettings(), or by pausing the activity controller.
 * They are then read back through a fresh model. Free and paid users differ: premium() unlocks the
 * switches and the slider, while free users meet locked controls and an upgrade dialog.
 */
package com.zaltanex.pocketprep.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.SeekBar;

import com.zaltanex.pocketprep.AppTestCase;
import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.datastore.ExamManager;
import com.zaltanex.pocketprep.model.Exam;
import com.zaltanex.pocketprep.model.ExamQuestion;
import com.zaltanex.pocketprep.model.Question;
import com.zaltanex.pocketprep.presentationmodel.ExamSettingsPresentationModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Creating a practice test and the test settings.
 */
public class CreateExamTest extends AppTestCase {

    /**
     * Each test starts from the installed bundled bank, so counts such as 40 and 12 hold.
     */
    @Before
    public void install() {
        installed();
    }

    @Test
    public void beginGeneratesATestOfFreeQuestionsRoundRobinOverTheAreas() {
        // seen free questions sort after the unseen paid ones, which a free user must not get
        int mathematics = area("Mathematics").id;
        // Only free Mathematics questions get experience 1; paid ones stay unseen, so a wrong
        // ordering would pull paid questions into the test.
        for (Question question : helper().getQuestionDao().queryForEq("isFree", true)) {
            if (question.knowledgeArea.id == mathematics) {
                question.experience = 1;
                helper().getQuestionDao().update(question);
            }
        }
        CreateExamActivity create = start(CreateExamActivity.class);
        // These default labels show a 10-question test with answers shown at the end and the live
        // timer on.
        assertEquals("10 Questions", text(create, R.id.questionCountLabel));
        assertEquals("Show answers at the end", text(create, R.id.showAnswersInteractivelyLabel));
        assertEquals("Live timer on", text(create, R.id.showLiveTestTimerLabel));
        create.findViewById(R.id.begin_test_label).performClick();
        idle();
        // The exam id travels in the intent extra; -1 is the default when the extra is missing,
        // and then no exam would be found.
        Intent test = nextStarted();

        assertEquals(ExamActivity.class.getName(), test.getComponent().getClassName());
        Exam exam = ExamManager.getExamById(test.getIntExtra(ExamActivity.EXAM_ID_EXTRA, -1), helper());
        List<String> areas = new ArrayList<>();
        for (ExamQuestion question : exam.questions) {
            // Every question must be free even though the seen Mathematics ones sort last.
            assertTrue(question.question.isFree);
            areas.add(question.question.knowledgeArea.getName());
        }
        assertEquals(10, exam.questionCount);
        // Mathematics, Science and Social Studies in turn
        assertEquals(areas.subList(0, 3), areas.subList(3, 6));
        // The first three areas are all different, and the next three repeat them in the same
        // order, which is the round-robin pattern over three areas.
        assertEquals(3, new java.util.HashSet<>(areas.subList(0, 3)).size());
    }

    @Test
    public void anUnfinishedTestIsOfferedForResuming() {
        // beginTest() leaves an exam that has not been submitted, which is what makes the next
        // create screen offer to resume it.
        int examId = beginTest().getIntExtra(ExamActivity.EXAM_ID_EXTRA, -1);

        start(CreateExamActivity.class);
        AlertDialog resume = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button resumes; the same exam id coming back shows that no new exam was
        // made.
        resume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(examId, nextStarted().getIntExtra(ExamActivity.EXAM_ID_EXTRA, -1));
    }

    @Test
    public void aFreeUserWhoHasSeenEveryFreeQuestionIsAskedToUpgrade() {
        // Marks all free questions as seen, so a free user has no unseen question left to draw
        // from.
        for (Question question : helper().getQuestionDao().queryForEq("isFree", true)) {
            question.experience = 1;
            helper().getQuestionDao().update(question);
        }

        CreateExamActivity create = start(CreateExamActivity.class);
        create.findViewById(R.id.begin_test_label).performClick();
        idle();

        AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The upgrade dialog's positive button leads to UpgradeActivity, and the second
        // nextStarted() being null shows that no test was started alongside it.
        assertEquals(UpgradeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }

    @Test
    public void settingsWithNoMatchingQuestionsGiveTheirDialogAndNoTest() {
        // Paid status is needed for the flagged-only filter to take effect; the fresh bank then
        // has no question that matches it.
        premium();
        ExamSettingsPresentationModel flaggedOnly = new ExamSettingsPresentationModel(settings(), app, helper());
        flaggedOnly.setFlaggedQuestionsOnly(true);
        flaggedOnly.saveSettings();

        CreateExamActivity create = start(CreateExamActivity.class);
        create.findViewById(R.id.begin_test_label).performClick();
        idle();

        AlertDialog noMatch = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(noMatch.isShowing());
        assertNull(nextStarted());
        // No exam row is written when nothing matches, so a later resume offer cannot point at an
        // empty test.
        assertEquals(0, helper().getExamDao().countOf());
    }

    @Test
    public void testSettingsAreLockedForFreeUsers() {
        // SHOW_SETTINGS_EXTRA opens the screen on its settings panel rather than the start view.
        ActivityController<CreateExamActivity> controller = Robolectric.buildActivity(CreateExamActivity.class,
                new Intent(app, CreateExamActivity.class).putExtra(CreateExamActivity.SHOW_SETTINGS_EXTRA, true)).setup();
        idle();
        CreateExamActivity settingsScreen = controller.get();

        // For a free user the flagged-only switch, the timer switch and the count slider are all
        // disabled.
        assertFalse(settingsScreen.findViewById(R.id.flaggedQuestionsOnlySwitch).isEnabled());
        assertFalse(settingsScreen.findViewById(R.id.liveTestTimerEnabledSwitch).isEnabled());
        assertFalse(settingsScreen.findViewById(R.id.questionCountSlider).isEnabled());
        assertEquals("12 of 40 questions unlocked", text(settingsScreen, R.id.questionCountDescription));
        // The show-answers choice stays open to free users; pausing the controller is what saves
        // it, as the fresh model read afterwards shows.
        settingsScreen.findViewById(R.id.showAnswersDuring).performClick();
        controller.pause();

        assertTrue(new ExamSettingsPresentationModel(settings(), app, helper()).getShowAnswersInteractively());
    }

    @Test
    public void paidUsersChangeEverySettingAndItIsSaved() {
        premium();
        ActivityController<CreateExamActivity> controller = Robolectric.buildActivity(CreateExamActivity.class,
                new Intent(app, CreateExamActivity.class).putExtra(CreateExamActivity.SHOW_SETTINGS_EXTRA, true)).setup();
        idle();
        CreateExamActivity settingsScreen = controller.get();

        SeekBar slider = (SeekBar) settingsScreen.findViewById(R.id.questionCountSlider);
        // setProgress alone is not relied on; the listener is called by hand with fromUser true,
        // as a drag would call it.
        slider.setProgress(6);
        org.robolectric.Shadows.shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 6, true);
        ((SwitchCompat) settingsScreen.findViewById(R.id.liveTestTimerEnabledSwitch)).setChecked(false);
        settingsScreen.findViewById(R.id.flaggedQuestionsOnly).performClick();
        RecyclerView areas = (RecyclerView) settingsScreen.findViewById(R.id.knowledge_area_recycler);
        // The first area row is Mathematics, so this click turns Mathematics off while Science
        // stays on.
        areas.getChildAt(0).findViewById(R.id.clickable).performClick();
        controller.pause();

        // Slider progress 6 is expected to show as 30 questions, both on the label and in the
        // saved count.
        assertEquals("30", text(settingsScreen, R.id.questionCountLabel));
        ExamSettingsPresentationModel saved = new ExamSettingsPresentationModel(settings(), app, helper());
        assertEquals(30, saved.getQuestionCount());
        assertFalse(saved.getShowLiveTestTimer());
        assertTrue(saved.getFlaggedQuestionsOnly());
        assertFalse(saved.knowledgeAreaEnabled("Mathematics"));
        assertTrue(saved.knowledgeAreaEnabled("Science"));
    }
}
