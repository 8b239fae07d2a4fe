/*
 * Robolectric tests of the question-of-the-day screen, each run against the content that
 * installed() sets up before it. The first test picks the right answer to today's question, checks
 * it, and opens the history. The second seeds four past days so a free user is over the limit,
 * then checks the upgrade prompt, the history and the upgrade screen. It then switches to premium
 * and expects a new start to show no new alert dialog. The helpers answers and rowOf find the
 * answer list, and find the row whose text matches a stored answer.
 */
package com.zaltanex.pocketprep.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltanex.pocketprep.AppTestCase;
import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.model.Question;
import com.zaltanex.pocketprep.model.QuestionOfTheDay;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class QuestionOfTheDayTest extends AppTestCase {

    @Before
    public void install() {
        installed();
    }

    @Test
    public void answerTodaysQuestionCheckItAndSeeItInTheHistory() {
        QuestionOfTheDayActivity qotd = start(QuestionOfTheDayActivity.class);
        // Read after start, so the first stored row is taken as today's question, and it is
        // expected to come from the paid questions.
        Question question = helper().getQuestionOfTheDayDao().queryForAll().get(0).question;
        assertFalse(question.isFree);
        // Stored HTML wraps the text in paragraph tags while the view shows plain text, so the
        // tags are stripped and the view text trimmed: "<p>What is 2+2?</p>" is compared as "What
        // is 2+2?".
        assertEquals(question.questionHtml.replace("<p>", "").replace("</p>", ""), text(qotd, R.id.textView).trim());
        assertEquals(View.GONE, qotd.findViewById(R.id.checkAnswerButton).getVisibility());

        // rowOf gives -1 when no row matches, and getChildAt(-1) then yields no view, so the click
        // below fails.
        int correct = rowOf(qotd, question.answerHtml);
        answers(qotd).getChildAt(correct).findViewById(R.id.clickable).performClick();
        qotd.findViewById(R.id.checkAnswerButton).performClick();
        // Runs the queued main-looper work so the result label and icons are updated before they
        // are read.
        idle();

        assertEquals("Correct!", text(qotd, R.id.resultLabel));
        assertEquals(View.VISIBLE, answers(qotd).getChildAt(correct).findViewById(R.id.correctAnswerIcon).getVisibility());

        qotd.findViewById(R.id.showHistoryButton).performClick();
        idle();
        RecyclerView history = (RecyclerView) qotd.findViewById(R.id.qotdRecyclerView);
        // Only today's question has been asked, so the history holds exactly one entry.
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, history.getChildAt(0).findViewById(R.id.correctAnswerIcon).getVisibility());
    }

    @Test
    public void onlyFreeUsersPastTheLimitGetTheUpgradePromptAndTheHistory() {
        // Indexes 1 to 4 are used, skipping index 0, so four different paid questions are dated
        // one to four days back.
        List<Question> candidates = helper().getQuestionDao().queryForEq("isFree", false);
        for (int day = 1; day <= 4; day++) {
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DATE, -day);
            helper().getQuestionOfTheDayDao().create(new QuestionOfTheDay(candidates.get(day), date.getTime()));
        }

        QuestionOfTheDayActivity qotd = start(QuestionOfTheDayActivity.class);

        // The upgrade prompt is expected to be the first dialog shown since the screen started.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertTrue(prompt.isShowing());
        RecyclerView history = (RecyclerView) qotd.findViewById(R.id.qotdRecyclerView);
        // today's question comes first, then the four past days, none repeated
        assertEquals(5, history.getAdapter().getItemCount());
        // Serials go into a set, so repeats collapse; a size of five means today's pick differs
        // from all four seeded days.
        Set<Integer> serials = new HashSet<>();
        for (QuestionOfTheDay day : helper().getQuestionOfTheDayDao().queryForAll()) {
            serials.add(day.question.serial);
        }
        assertEquals(5, serials.size());
        assertEquals(View.VISIBLE, qotd.findViewById(R.id.upgradeUnlockBanner).getVisibility());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(UpgradeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The dialogs shown so far are copied so that only dialogs from the second start are
        // checked below.
        premium();
        List<Dialog> shownBefore = new ArrayList<>(ShadowDialog.getShownDialogs());
        qotd = start(QuestionOfTheDayActivity.class);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Any dialog that is new since the snapshot must not be an AlertDialog, so no upgrade
            // prompt appears for a premium user.
            assertTrue(shownBefore.contains(dialog) || !(dialog instanceof AlertDialog));
        }
        assertTrue(qotd.findViewById(R.id.answersRecyclerView) != null);
    }

    private static RecyclerView answers(QuestionOfTheDayActivity qotd) {
        return (RecyclerView) qotd.findViewById(R.id.answersRecyclerView);
    }

    private static int rowOf(QuestionOfTheDayActivity qotd, String answerHtml) {
        RecyclerView answers = answers(qotd);
        for (int i = 0; i < answers.getChildCount(); i++) {
            // The row text is trimmed and wrapped in paragraph tags to match the stored form, the
            // reverse of the stripping done for the question text.
            if (answerHtml.equals("<p>" + text(answers.getChildAt(i), R.id.textView).trim() + "</p>")) {
                return i;
            }
        }
        return -1;
    }
}
