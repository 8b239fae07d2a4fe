package com.zaltanex.pocketprep.presentationmodel;

import android.content.ContextWrapper;
import android.content.res.Resources;

import com.zaltanex.pocketprep.AppTestCase;
import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.datastore.BrandConfigManager;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Grade bands and statements, and reading the brand config.
 */
public class GradeAndBrandRulesTest extends AppTestCase {

    @Test
    public void gradesFallIntoBandsStrictlyAboveTheirBounds() {
        int[] grades = {100, 76, 75, 51, 50, 26, 25, 0, -1};
        int[] themes = {R.style.PocketPrep_Results_Superb, R.style.PocketPrep_Results_Superb,
                R.style.PocketPrep_Results_Good, R.style.PocketPrep_Results_Good,
                R.style.PocketPrep_Results_Decent, R.style.PocketPrep_Results_Decent,
                R.style.PocketPrep_Results_NeedsWork, R.style.PocketPrep_Results_NeedsWork,
                R.style.PocketPrep_Results_NoResults};
        int[] colors = {R.color.results_superb, R.color.results_superb, R.color.results_good, R.color.results_good,
                R.color.results_decent, R.color.results_decent, R.color.results_needs_work, R.color.results_needs_work,
                R.color.results_none};
        for (int i = 0; i < grades.length; i++) {
            GradePresentationModel grade = new GradePresentationModel(grades[i], app);
            assertEquals("theme of " + grades[i], themes[i], grade.getThemeForGrade());
            assertEquals("color of " + grades[i], colors[i], grade.getColorForGrade());
        }
    }

    @Test
    public void statementsSpreadTheGradesOverTheirArrays() {
        String[] statements = app.getResources().getStringArray(R.array.judgemental_statements);
        assertEquals(statements[0], new GradePresentationModel(20, app).getJudgementalStatement());
        assertEquals(statements[1], new GradePresentationModel(21, app).getJudgementalStatement());
        assertEquals("Needs work", new GradePresentationModel(0, app).getShortJudgementalStatement());
        assertEquals("No results yet", new GradePresentationModel(-1, app).getShortJudgementalStatement());
        assertEquals("--", new GradePresentationModel(-1, app).getScoreLabel());
    }

    @Test
    public void theBrandConfigReadsKeysPastAMissingOneAndNaAsNoFolder() {
        BrandConfigManager brand = new BrandConfigManager() {
        };
        // kQotDLimit, the first key read, is missing
        brand.loadBrandConfig(withBrandConfig("<dict><key>kFreeQuestions</key><integer>30</integer>"
                + "<key>kCloudFolder</key><string>hiset</string><key>kDisplayReferences</key><string>true</string></dict>"));
        assertEquals(30, (int) brand.getFreeQuestions());
        assertEquals("hiset", brand.getCloudFolder());
        assertTrue(brand.displayReferences);

        brand.loadBrandConfig(withBrandConfig("<dict><key>kCloudFolder</key><string>N/A</string></dict>"));
        assertNull(brand.getCloudFolder());
    }

    private ContextWrapper withBrandConfig(String dict) {
        final String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\">" + dict + "</plist>";
        final Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(plist.getBytes(StandardCharsets.UTF_8));
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }
}
