/*
 * Checks the first start from the launcher and a restart after a database upgrade. The first test
 * runs the splash screen once. It then compares the database with the bundled export: the total
 * count, the distinct knowledge areas, the free count from the brand config, the export date and a
 * copied image. The second test empties the questions through onUpgrade and launches again, which
 * shows that the bank is reloaded whenever the table is empty.
 */
package com.zaltanex.pocketprep;

import android.content.Intent;

import com.zaltanex.pocketprep.activity.MainActivity;
import com.zaltanex.pocketprep.activity.SplashScreen;
import com.zaltanex.pocketprep.datastore.BrandConfigManager;
import com.zaltanex.pocketprep.datastore.QuestionManager;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void firstLaunchLoadsTheBundledBankAndOpensHome() throws Exception {
        // The manifest launcher must point at the splash screen, or launch() would not exercise
        // the loading path.
        assertEquals(SplashScreen.class.getName(), launcherIntent().getComponent().getClassName());
        Intent next = launch();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Expected values are derived from the same raw export the splash loads, so the test
        // follows the bundled content rather than fixed counts.
        JSONObject export = QuestionManager.loadJsonObjectFromInputStream(app.getResources().openRawResource(R.raw.export));
        Set<String> areas = new HashSet<>();
        // Collects distinct "Knowledge Area" values; duplicates collapse in the set, so
        // areas.size() is the number of different areas, not the number of questions.
        for (int i = 0; i < export.getJSONArray("items").length(); i++) {
            areas.add(export.getJSONArray("items").getJSONObject(i).getString("Knowledge Area"));
        }
        assertEquals(export.getJSONArray("items").length(), QuestionManager.getTotalQuestionCount(helper()));
        assertEquals(areas.size(), QuestionManager.getAvailableKnowledgeAreas(helper()).size());
        // The number of rows marked isFree must equal the brand config's free count; with the
        // stock bank of 40 that is 12 (CreateExamTest shows "12 of 40").
        assertEquals((long) BrandConfigManager.getInstance(app).getFreeQuestions(),
                helper().getQuestionDao().queryBuilder().where().eq("isFree", true).countOf());
        assertNotNull(QuestionManager.getContentExportDate(helper()));
        // The splash also copies bundled images into the files directory; the exam viewer later
        // loads this same file path.
        assertTrue(new File(app.getFilesDir(), "images/triangle_figure.png").isFile());
    }

    @Test
    public void anUpgradedDatabaseStartsAnewWithTheBundledBank() throws Exception {
        launch();
        // An upgrade from version 1 to 2 is run on the live database and leaves no questions
        // behind.
        helper().onUpgrade(helper().getWritableDatabase(), helper().getConnectionSource(), 1, 2);
        assertEquals(0, helper().getQuestionDao().countOf());

        // The second launch finds the empty table and loads the bundled bank again, restoring all
        // 40 questions.
        launch();

        assertEquals(40, helper().getQuestionDao().countOf());
    }
}
