package com.zaltanex.pocketprep;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zaltanex.pocketprep.activity.CreateExamActivity;
import com.zaltanex.pocketprep.activity.ExamActivity;
import com.zaltanex.pocketprep.activity.SplashScreen;
import com.zaltanex.pocketprep.datastore.DataStoreHelper;
import com.zaltanex.pocketprep.datastore.ExamManager;
import com.zaltanex.pocketprep.datastore.PreferenceStoreHelper;
import com.zaltanex.pocketprep.model.KnowledgeArea;
import com.zaltanex.pocketprep.presentationmodel.GeneralSettingsPresentationModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric with its background tasks run at once on the calling thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;
    protected BillingServiceStandIn billing;
    private DataStoreHelper helper;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // Any AsyncTask runs to completion at once on the thread that executes it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Host quirk: Robolectric's system class loader holds a second copy of the framework, and
        // AppCompat's resources inflate framework drawables through it. Loading the progress
        // drawable once through the app's class loader makes every later ProgressDialog inflate.
        new ProgressBar(app);
        // The Play billing service answers where the app binds it.
        billing = new BillingServiceStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
    }

    @After
    public void tearDownApp() throws Exception {
        // Each test starts the application anew in the same process: the database helper that the
        // screens left open belongs to the last one, and Parse may be set up once.
        OpenHelperManager.getHelper(app, DataStoreHelper.class).close();
        OpenHelperManager.setHelper(null);
        Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(null);
    }

    protected DataStoreHelper helper() {
        // One helper per test; tearDownApp closes the one held by OpenHelperManager.
        if (helper == null) {
            helper = OpenHelperManager.getHelper(app, DataStoreHelper.class);
        }
        return helper;
    }

    /**
     * Starts the app as the launcher does and returns the intent that the splash screen hands on.
     */
    protected Intent launch() {
        Robolectric.buildActivity(SplashScreen.class, launcherIntent()).setup();
        // Runs what the splash screen posted; its delayed work waits for the clock below.
        idle();
        // Moves the main-looper clock on three seconds so the splash screen's delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Consumes the intent, so a later nextStarted sees the one after it.
        return shadowOf(app).getNextStartedActivity();
    }

    protected Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * The bundled bank is loaded, and today's check for updated content is already done.
     */
    protected void installed() {
        launch();
        // Today's date in the stored form marks the daily content check as already done.
        PreferenceStoreHelper.saveToPreferences(app, GeneralSettingsPresentationModel.PREF_LAST_UPDATED_CONTENT_CHECK_DATE,
                new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    /**
     * The user owns premium at the store, and the app has restored it.
     */
    protected void premium() {
        billing.own("premium");
        // Fails the test at once if the restore finds no purchase.
        assertTrue(GeneralSettingsPresentationModel.restorePurchase(settings(), billing));
    }

    protected GeneralSettingsPresentationModel settings() {
        return new GeneralSettingsPresentationModel(app, helper());
    }

    /**
     * Begins a practice test from the create screen with the saved test settings; returns the
     * intent that opens it.
     */
    protected Intent beginTest() {
        CreateExamActivity create = start(CreateExamActivity.class);
        create.findViewById(R.id.begin_test_label).performClick();
        idle();
        return nextStarted();
    }

    /**
     * A test over every question of the areas, as the app generates it for a paid user.
     */
    protected Intent paidTestOf(KnowledgeArea... areas) throws Exception {
        premium();
        ExamManager.CreatePracticeExamTask task = new ExamManager.CreatePracticeExamTask() {
        };
        // Fields are set directly, as the create screen would set them.
        task.dataStoreHelper = helper();
        task.premiumContentUnlocked = true;
        // A count of 100 is expected to cover every question in the given areas.
        task.questionCount = 100;
        task.includedKnowledgeAreas = Arrays.asList(areas);
        // get() returns at once because tasks run on the calling thread; the intent opens the new
        // exam.
        return new Intent(app, ExamActivity.class).putExtra(ExamActivity.EXAM_ID_EXTRA, task.execute().get().id);
    }

    /**
     * Starts the content bucket stand-in over the folder (FOLDER/BUCKET/KEY) in a process of its
     * own; the AWS host names resolve to this machine (see pom.xml).
     */
    protected static Process startContentBucket(File folder) throws Exception {
        // A separate JVM from the compiled classes, serving the folder on port 443.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", "target/classes", "standin.ContentBucketServer", folder.getPath(), "443")
                .redirectErrorStream(true).start();
        // It says so once it serves.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        return server;
    }

    protected KnowledgeArea area(String name) {
        // Throws if no area has that name.
        return helper().getKnowledgeAreaDao().queryForEq("name", name).get(0);
    }

    protected ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    protected ShadowAlarmManager.ScheduledAlarm alarm(int requestCode) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Matched by the request code of the alarm's PendingIntent; null when none matches.
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * The request codes of the scheduled alarms, in order.
     */
    protected List<Integer> alarmCodes() {
        List<Integer> codes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        // Sorted, so the order in which alarms were scheduled does not matter.
        Collections.sort(codes);
        return codes;
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        // The view must be a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup takes the activity through create, start and resume before idling.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent(app, activityClass));
    }

    protected static void idle() {
        // Runs only what is due now; delayed posts need the clock moved on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
