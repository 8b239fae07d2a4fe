/*
 * Shows an indeterminate spinner, then opens MainActivity after 3 seconds. When no content export
 * date is stored, the question import task runs first, and the delay starts only when that task
 * finishes. The back key is swallowed meanwhile, and onDestroy cancels any pending hand-off.
 */
package com.zaltanex.pocketprep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.datastore.BrandConfigManager;
import com.zaltanex.pocketprep.datastore.DataStoreHelper;
import com.zaltanex.pocketprep.datastore.QuestionManager;

public class SplashScreen extends BaseActivity {

    CircularProgressView progressView;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Notification schedules are refreshed on every launch.
        generalSettingsPresentationModel.updateScheduledNotifications();

        progressView = (CircularProgressView)  findViewById(R.id.progress_view);
        progressView.setIndeterminate(true);

        // A null export date is taken to mean the questions have not been loaded yet.
        if (QuestionManager.getContentExportDate(getHelper()) == null) {
            initializeQuestions();
        } else {
            timeHandler();
        }
    }

    private void timeHandler() {
        // The hand-off runs 3000 ms after this call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goNextActivity();
            }
        }, 3000);
    }

    public void initializeQuestions() {
        BrandConfigManager brandConfigManager = BrandConfigManager.getInstance(this);

        // All task fields are filled before execute().
        QuestionManager.InitializeQuestionsTask initializeQuestionsTask = new InitializeQuestionsTask();
        initializeQuestionsTask.context = this;
        // The task holds its own acquire of the helper until it ends.
        initializeQuestionsTask.dataStoreHelper = OpenHelperManager.getHelper(this, DataStoreHelper.class);
        // The number of free questions comes from the brand config.
        initializeQuestionsTask.freeQuestionsCount = brandConfigManager.getFreeQuestions();

        initializeQuestionsTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroyed splash hands on to no screen; a recreated one starts its own delay.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * finish() takes the splash off the back stack. The fade transition is set after startActivity
     * and finish so that it applies to this switch.
     */
    private void goNextActivity() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is ignored while the splash screen is shown
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Subclassed only to hook the end of the import.
     */
    private class InitializeQuestionsTask extends QuestionManager.InitializeQuestionsTask {
        @Override
        protected void onPostExecute(Void aVoid) {
            // This release pairs with the getHelper in initializeQuestions. Only after it do the 3
            // seconds start.
            OpenHelperManager.releaseHelper();
            timeHandler();
        }
    }
}
