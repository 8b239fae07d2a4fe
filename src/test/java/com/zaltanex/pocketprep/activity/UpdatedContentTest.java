/*
 * Robolectric tests of the update check that runs when the home screen starts. Before each test a
 * temporary folder is laid out, a content server process is started over its root, and launch() is
 * called; after each test the process is destroyed and awaited. Tests write export.json and any
 * image files into the folder, start MainActivity, and check the offer dialog, the no-update
 * snackbar, the stored questions and the copied files. Helpers write files, read a question by
 * serial and build a question record in the export's JSON form.
 */
package com.zaltanex.pocketprep.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.zaltanex.pocketprep.AppTestCase;
import com.zaltanex.pocketprep.model.Question;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The daily check for updated content, against the content bucket stand-in.
 */
public class UpdatedContentTest extends AppTestCase {

    @Rule
    public TemporaryFolder bucket = new TemporaryFolder();
    private Process server;
    private File cloudFolder;

    @Before
    public void startBucket() throws Exception {
        // Creates the nested ppappcontent/hiset folder; every file the tests write goes there.
        cloudFolder = bucket.newFolder("ppappcontent", "hiset");
        server = startContentBucket(bucket.getRoot());
        launch();
    }

    @After
    public void stopBucket() throws Exception {
        server.destroy();
        // Waits for the process to end so the next test starts from a stopped server.
        server.waitFor();
    }

    @Test
    public void aNewerExportIsOfferedDownloadedAndLoadedBySerial() throws Exception {
        // Serial 101 already exists and gets a new question text; 201 is new and brings an image.
        JSONObject changed = questionJson(101, "What is 12 + 16?", "28", null);
        JSONObject added = questionJson(201, "What is 30 - 4?", "26", "hiset/images/new_figure.png");
        write("export.json", new JSONObject().put("exportDate", "2026-12-01 10:00:00")
                .put("items", new JSONArray().put(changed).put(added)).toString().getBytes(StandardCharsets.UTF_8));
        new File(cloudFolder, "images").mkdir();
        write("images/new_figure.png", new byte[]{1, 2, 3, 4});
        // Only serial 201 is new, so after loading the count should be one higher while 101 is
        // updated in place.
        long questionCount = helper().getQuestionDao().countOf();

        start(MainActivity.class);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the offer starts the download, and idle runs it to the end.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("<p>What is 12 + 16?</p>", question(101).questionHtml);
        assertEquals("<p>26</p>", question(201).answerHtml);
        assertEquals(questionCount + 1, helper().getQuestionDao().countOf());
        // The image is stored under the app's files directory at the same relative path named in
        // the JSON.
        assertTrue(new File(app.getFilesDir(), "hiset/images/new_figure.png").isFile());
    }

    @Test
    public void withNoNewerExportTheCheckEndsInNoUpdate() throws Exception {
        File export = write("export.json", "{}".getBytes(StandardCharsets.UTF_8));
        // A last-modified time of zero milliseconds makes the export older than the installed
        // content, so no offer is shown.
        export.setLastModified(0);

        MainActivity home = start(MainActivity.class);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("No update was found!",
                ((TextView) home.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void anUnreachableBucketEndsTheCheckInNoUpdate() throws Exception {
        // Stopping the server first makes the content unreachable; calling destroy and waitFor
        // again in the after step has no further effect on a process that has ended.
        stopBucket();

        MainActivity home = start(MainActivity.class);

        assertEquals("No update was found!",
                ((TextView) home.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void aDownloadCutShortLoadsNothingAndLeavesTheScreenFree() throws Exception {
        write("export.json", new JSONObject().put("exportDate", "2026-12-01 10:00:00")
                .put("items", new JSONArray().put(questionJson(101, "What is 12 + 16?", "28", null))).toString().getBytes(StandardCharsets.UTF_8));
        String before = question(101).questionHtml;
        MainActivity home = start(MainActivity.class);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();

        // The download is queued by the click and runs in idle, with the thread already
        // interrupted.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the download runs on this thread, which is interrupted during the transfer
        Thread.currentThread().interrupt();
        idle();
        // Clears the interrupt flag so it does not carry into later code.
        Thread.interrupted();

        // The question keeps its old text, no progress dialog stays open and no snackbar is shown.
        assertEquals(before, question(101).questionHtml);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(home.findViewById(android.support.design.R.id.snackbar_text));
    }

    @Test
    public void aHomeScreenRecreatedDuringTheCheckLeavesTheOfferToTheNewOne() throws Exception {
        write("export.json", "{}".getBytes(StandardCharsets.UTF_8));
        List<Runnable> tasks = new ArrayList<>();
        // The executor only collects tasks, so the check started by the first screen is held until
        // after the recreate.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();

        home.recreate();
        // The held check finishes only after the screen has been recreated, and no alert dialog
        // may then be showing.
        tasks.get(0).run();
        idle();

        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AlertDialog && dialog.isShowing());
        }
    }

    private File write(String key, byte[] bytes) throws Exception {
        File file = new File(cloudFolder, key);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private Question question(int serial) {
        // get(0) throws if no question has the serial.
        return helper().getQuestionDao().queryForEq("serial", serial).get(0);
    }

    private static JSONObject questionJson(int serial, String question, String answer, String image) throws Exception {
        JSONObject json = new JSONObject().put("Serial", serial).put("App Name", "HiSET")
                .put("Knowledge Area", "Mathematics").put("Question", question).put("Passage", "")
                .put("Answer", answer).put("Explanation", "").put("Type", "Multiple Choice")
                .put("Date Added", "2026-12-01 10:00:00");
        // Six distractor fields are always present; only the first is non-empty.
        for (int d = 1; d <= 6; d++) {
            json.put("Distractor " + d, d == 1 ? "1" : "");
        }
        // The images object is added only when an image path is given.
        if (image != null) {
            json.put("images", new JSONObject().put("Question", image));
        }
        return json;
    }
}
