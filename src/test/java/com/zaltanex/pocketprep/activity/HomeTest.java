/*
 * Checks the home screen of a freshly installed app: the exam-date prompt and countdown, the menu
 * rows and their alert toggles, and the navigation drawer. The @Before method installs the bank
 * and starts MainActivity, so each test gets a new home with no exam date set and every alert off.
 * Clicks are followed by nextStarted() to read the started intent, by UserVoice.getLaunched() for
 * support, and by alarmCodes() for scheduled notifications.
 */
package com.zaltanex.pocketprep.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.uservoice.uservoicesdk.UserVoice;
import com.zaltanex.pocketprep.AppTestCase;
import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.datastore.NotificationManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestCase {

    /**
     * Set anew before each test by openHome(), so no state is carried between tests.
     */
    private MainActivity home;

    @Before
    public void openHome() {
        installed();
        home = start(MainActivity.class);
    }

    @Test
    public void homeShowsTheDatePromptTheUpgradeBannerAndTheMenu() {
        assertEquals(View.VISIBLE, home.findViewById(R.id.setYourExamDateLabel).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.numberOfDaysToExamLabel).getVisibility());
        // With 40 questions and a free user, the header offers to unlock all 40.
        assertEquals("Unlock all 40 questions", text(home, R.id.questionCountLabel));

        RecyclerView menu = (RecyclerView) home.findViewById(R.id.main_menu_recycler);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            titles.add(text(menu.getChildAt(i), R.id.titleLabel));
        }
        // Exactly five menu rows, in this order; row 2 is the test history used below.
        assertEquals(Arrays.asList("Practice", "Question of the Day", "My Test History", "Bonus Questions", "Tips and Tricks"), titles);

        menu.getChildAt(2).findViewById(R.id.clickable).performClick();
        assertEquals(ExamHistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theFirstTwoRowsToggleTheReminderAndTheQuestionOfTheDayAlert() {
        RecyclerView menu = (RecyclerView) home.findViewById(R.id.main_menu_recycler);
        assertEquals("OFF", text(menu.getChildAt(0), R.id.alertStateLabel));

        // Tapping the first row's alert view turns the daily study reminder on, saves it to the
        // settings and schedules its alarm.
        menu.getChildAt(0).findViewById(R.id.alertStateView).performClick();
        idle();

        assertEquals("ON", text(menu.getChildAt(0), R.id.alertStateLabel));
        // The ON state is shown by background level 1 on the alert view.
        assertEquals(1, menu.getChildAt(0).findViewById(R.id.alertStateView).getBackground().getLevel());
        // The second row's alert is separate and stays OFF.
        assertEquals("OFF", text(menu.getChildAt(1), R.id.alertStateLabel));
        assertTrue(settings().dailyStudyRemindersEnabled());
        assertTrue(alarmCodes().contains(NotificationManager.NOTE_ID_STUDY));
        // Row 2 has no alert, so its alert view is hidden but keeps its space.
        assertEquals(View.INVISIBLE, menu.getChildAt(2).findViewById(R.id.alertStateView).getVisibility());
    }

    @Test
    public void pickingAnExamDateStartsTheCountdownAndSchedulesExamDay() {
        home.findViewById(R.id.setExamDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picked date is ten days from today, so the countdown label reads "10".
        Calendar inTenDays = Calendar.getInstance();
        inTenDays.add(Calendar.DATE, 10);
        picker.updateDate(inTenDays.get(Calendar.YEAR), inTenDays.get(Calendar.MONTH), inTenDays.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Once a date is set, the prompt is gone and the countdown labels take its place, and an
        // exam-day alarm is added.
        assertEquals(View.GONE, home.findViewById(R.id.setYourExamDateLabel).getVisibility());
        assertEquals("10", text(home, R.id.numberOfDaysToExamLabel));
        assertEquals("days until your exam", text(home, R.id.examDaysLabel));
        assertTrue(alarmCodes().contains(NotificationManager.NOTE_ID_EXAM_DAY));
    }

    @Test
    public void theDrawerOpensEachScreen() {
        ListView drawer = (ListView) home.findViewById(R.id.navigationListView);

        // Item 0 is home itself, so nothing is started.
        shadowOf(drawer).performItemClick(0);
        assertNull(nextStarted());
        shadowOf(drawer).performItemClick(1);
        assertEquals(GeneralSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(drawer).performItemClick(2);
        // Item 2 opens the create screen on its settings panel through SHOW_SETTINGS_EXTRA.
        assertTrue(nextStarted().getBooleanExtra(CreateExamActivity.SHOW_SETTINGS_EXTRA, false));
        int launched = UserVoice.getLaunched().size();
        shadowOf(drawer).performItemClick(3);
        // Item 3 launches only UserVoice support and starts no activity.
        assertEquals(Collections.singletonList(UserVoice.SUPPORT), UserVoice.getLaunched().subList(launched, UserVoice.getLaunched().size()));
        shadowOf(drawer).performItemClick(4);
        assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The drawer's upgrade button leads to UpgradeActivity.
        home.findViewById(R.id.upgradeButton).performClick();
        assertEquals(UpgradeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
