/*
 * Prints what the home screen shows after a real start, so the start can be checked by eye against
 * a chosen content folder. The test starts the content bucket process first, then launches the
 * splash screen. It builds MainActivity from the intent the splash hands on and accepts one open
 * alert if there is one. It then prints the labels, menu rows, drawer entries and any snackbar.
 * The bucket process is destroyed in a finally block, so it is stopped even when a step throws.
 */
package com.zaltanex.pocketprep;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltanex.pocketprep.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The app's start in its host (README.md): the launcher opens SplashScreen, which loads the bundled
 * questions and hands on to the home screen; this prints what the home screen shows. The content
 * bucket stand-in serves the folder named by -Dbucket (FOLDER/ppappcontent/hiset/...), or nothing.
 * Not one of the tests: run it with -Dtest=LaunchApp.
 */
public class LaunchApp extends AppTestCase {

    @Test
    public void startTheApp() throws Exception {
        // With no -Dbucket, a new empty temporary folder is served, so every content request finds
        // nothing and the app must start from its bundled questions alone.
        String folder = System.getProperty("bucket");
        Process bucket = startContentBucket(folder != null ? new File(folder) : Files.createTempDirectory("bucket").toFile());
        try {
            // launch() runs the splash screen and returns the intent it starts; that intent is
            // used as is, so home gets the same extras the app would give it.
            Intent next = launch();
            MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            idle();
            // Only the latest dialog is checked; a dialog shown earlier and hidden since is not
            // reached.
            Dialog offer = ShadowDialog.getLatestDialog();
            // The alert is printed and accepted only while showing, so the home screen printed
            // next is the one left after that choice.
            if (offer instanceof AlertDialog && offer.isShowing()) {
                System.out.println("Dialog: " + ((TextView) offer.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
                ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
            }
            print(home);
        } finally {
            bucket.destroy();
        }
    }

    /**
     * Prints one screen section per block in a fixed order: header labels, menu rows, drawer
     * items, drawer banner, snackbar.
     */
    private static void print(MainActivity home) {
        System.out.println("== " + home.getClass().getSimpleName() + " ==");
        // Of these labels only the shown ones are printed: the date prompt and the countdown
        // labels are not shown together (HomeTest checks this), so the output tells which state
        // home is in.
        for (int id : new int[]{R.id.setYourExamDateLabel, R.id.setDateLabel, R.id.numberOfDaysToExamLabel,
                R.id.examDaysLabel, R.id.questionCountLabel}) {
            TextView label = (TextView) home.findViewById(id);
            if (label.isShown()) {
                System.out.println(label.getText());
            }
        }
        RecyclerView menu = (RecyclerView) home.findViewById(R.id.main_menu_recycler);
        // Counts only the rows the RecyclerView has laid out, not every adapter item.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            View alert = row.findViewById(R.id.alertStateView);
            // The bracketed alert title and state are added only for rows whose alert view is
            // visible; other rows print just their title.
            System.out.println("  menu: " + text(row, R.id.titleLabel) + (alert.getVisibility() == View.VISIBLE
                    ? "  [" + text(alert, R.id.alertTitleLabel) + " " + text(alert, R.id.alertStateLabel) + "]" : ""));
        }
        ListView drawer = (ListView) home.findViewById(R.id.navigationListView);
        // Each drawer item is expected to be a Map with a "name" key; any other item type fails
        // the cast.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            System.out.println("  drawer: " + ((java.util.Map<?, ?>) drawer.getAdapter().getItem(i)).get("name"));
        }
        System.out.println("  drawer banner: " + text(home, R.id.upgradeText));
        // The snackbar text view exists only while a snackbar is attached, so null means none was
        // shown.
        TextView snackbar = (TextView) home.findViewById(android.support.design.R.id.snackbar_text);
        if (snackbar != null) {
            System.out.println("  snackbar: " + snackbar.getText());
        }
    }
}
