/*
 * Provides the shared frame for the app's screens: a navigation drawer, a toolbar used as the
 * action bar, and an upgrade banner that turns into a premium notice once paid content is enabled.
 * Drawer and settings callbacks start the matching activity, and most of them first skip the
 * launch if that activity is already in the foreground. A database helper is acquired lazily for
 * the activity and released in onDestroy. An update chain runs from an availability check to a
 * content fetch to a question load; each task takes its own helper reference and releases it in
 * onPostExecute, and all of them share the progressDialog field.
 */
package com.zaltanex.pocketprep.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.Utils.ConnectionCheck;
import com.zaltanex.pocketprep.Utils.CurrentActivityCheck;
import com.zaltanex.pocketprep.datastore.DataStoreHelper;
import com.zaltanex.pocketprep.datastore.MixpanelManager;
import com.zaltanex.pocketprep.datastore.QuestionManager;
import com.zaltanex.pocketprep.datastore.RemoteStoreHelper;
import com.zaltanex.pocketprep.presentationmodel.GeneralSettingsPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.GradePresentationModel;
import com.zaltanex.pocketprep.presentationmodel.NavigationMenuPresentationModel;
import com.uservoice.uservoicesdk.UserVoice;

import java.io.File;
import java.util.Date;

/**
 * Subclasses get the drawer, toolbar and theming set up by onCreate, and can override the settings
 * callbacks that are left empty here.
 */
public abstract class BaseActivity extends AppCompatActivity implements NavigationMenuPresentationModel.NavigationMenuListener, GeneralSettingsPresentationModel.GeneralSettingsListener {
    /**
     * Null until getHelper first runs and again after onDestroy releases it; at most one reference
     * is held through this field.
     */
    private DataStoreHelper dataStoreHelper = null;
    /**
     * Holds the fragment a subclass last placed in the content area.
     */
    protected Fragment fragment;
    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle drawerToggle;
    private String[] menuItemTitles;
    protected ActionBar actionBar;
    protected Toolbar toolbar;
    private View drawerView;
    private ListView drawerList;
    private View upgradeUnlockBanner;
    private Button upgradeButton;
    private TextView upgradeText;
    ImageView ivLock;
    private boolean userLearnedDrawer = false;
    private boolean fromSavedInstance = false;
    protected NavigationMenuPresentationModel navigationMenuPresentationModel;
    protected GeneralSettingsPresentationModel generalSettingsPresentationModel;
    /**
     * Shared by the update chain: it is replaced when checking starts and again when retrieval
     * starts, and each task dismisses whichever dialog is current at that moment.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navigationMenuPresentationModel = new NavigationMenuPresentationModel(this);
        navigationMenuPresentationModel.setCallback(this);

        // getHelper here acquires the database helper during onCreate, so this activity holds it
        // until onDestroy.
        generalSettingsPresentationModel = new GeneralSettingsPresentationModel(this, getHelper());
        generalSettingsPresentationModel.setCallback(this);

        // Must come before the findViewById calls below, which read views from this layout.
        setContentView(R.layout.activity_main);

        // selectItem indexes this array by drawer position, so it needs at least as many entries
        // as the drawer adapter has rows, or a click throws ArrayIndexOutOfBoundsException.
        menuItemTitles = getResources().getStringArray(R.array.nav_menu_item_titles);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView = findViewById(R.id.left_drawer);
        drawerList = (ListView) findViewById(R.id.navigationListView);
        upgradeUnlockBanner = findViewById(R.id.upgradeUnlockBanner);
        ivLock = (ImageView)findViewById(R.id.ivLock);
        upgradeText = (TextView) findViewById(R.id.upgradeText);

        // The banner and the button both lead to the same purchase action on the settings model.
        upgradeUnlockBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generalSettingsPresentationModel.showPaidContentPurchase();
            }
        });
        upgradeButton = (Button) findViewById(R.id.upgradeButton);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generalSettingsPresentationModel.showPaidContentPurchase();
            }
        });
        drawerList.setAdapter(navigationMenuPresentationModel.getAdapter());
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is cleared before the toolbar becomes the action bar, so the toolbar starts
        // with no title text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Invalidating the options menu on open and close makes the menu get prepared again, so it
        // can change with the drawer state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open,
                R.string.drawer_close) {

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }
        };
        // Registers the toggle so its icon follows the drawer while it slides.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // Runs after the banner views are found, because updateDisplay changes them.
        updateDisplay();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called again after onCreate so the toggle icon matches the drawer state after any
        // restored instance state is applied.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button first, opening or closing the drawer; other items
        // fall through to the default handling.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A task that ends after this finds its dialog already gone from the closed window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // The helper is released only if this activity acquired it, so each getHelper through the
        // field is matched by exactly one releaseHelper.
        if (dataStoreHelper != null) {
            OpenHelperManager.releaseHelper();
            dataStoreHelper = null;
        }
    }

    /**
     * Acquires the helper on the first call and returns the same instance after that; a call after
     * onDestroy would acquire a new reference that nothing here releases.
     */
    protected DataStoreHelper getHelper() {
        if (dataStoreHelper == null) {
            dataStoreHelper = OpenHelperManager.getHelper(this, DataStoreHelper.class);
        }
        return dataStoreHelper;
    }

    @Override
    public void showHome() {
        // The drawer is closed even when MainActivity is already showing, so choosing Home there
        // only hides the drawer.
        drawerLayout.closeDrawer(drawerView);

        // The check compares a fully qualified class name written as a string, so renaming or
        // moving the activity class silently disables it.
        if (!CurrentActivityCheck.isForeground("com.zaltanex.pocketprep.activity.MainActivity", this)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void showGeneralSettings() {
        // Unlike the other drawer actions, this one closes the drawer only when it starts a new
        // screen.
        if (!CurrentActivityCheck.isForeground("com.zaltanex.pocketprep.activity.GeneralSettingsActivity", this)) {
            drawerLayout.closeDrawer(drawerView);
            Intent intent = new Intent(this, GeneralSettingsActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void showPaidContentPurchase() {
        drawerLayout.closeDrawer(drawerView);

        if (!CurrentActivityCheck.isForeground("com.zaltanex.pocketprep.activity.UpgradeActivity", this)) {
            Intent intent = new Intent(this, UpgradeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void showTestSettings() {
        drawerLayout.closeDrawer(drawerView);

        if (!CurrentActivityCheck.isForeground("com.zaltanex.pocketprep.activity.CreateExamActivity", this)) {
            Intent intent = new Intent(this, CreateExamActivity.class);
            // With this extra set to true, CreateExamActivity opens directly on the settings
            // screen, with no back stack entry.
            intent.putExtra(CreateExamActivity.SHOW_SETTINGS_EXTRA, true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
    
    @Override
    public void showSupport() {
        drawerLayout.closeDrawer(drawerView);
        
        // There is no foreground check here; the support screen is launched only with a
        // connection, and otherwise a long snackbar is anchored to the drawer layout.
        if (ConnectionCheck.hasConnection(this)) {
            UserVoice.launchUserVoice(this);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            Snackbar snackbar = Snackbar.make(drawerLayout, "No Internet Connection!", Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }
    
    @Override
    public void showFeedback() {
        drawerLayout.closeDrawer(drawerView);

        if (!CurrentActivityCheck.isForeground("com.zaltanex.pocketprep.activity.FeedbackActivity", this)) {
            Intent intent = new Intent(this, FeedbackActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            // Tracked only when the feedback screen is actually started, not when it is already in
            // front.
            MixpanelManager.getInstance().track("selected feedback");
        }
    }

    /**
     * The settings model's listener overloads forward to the drawer versions, so both paths behave
     * the same way.
     */
    @Override
    public void showGeneralSettings(GeneralSettingsPresentationModel generalSettingsPresentationModel) {
        showGeneralSettings();
    }

    @Override
    public void showPaidContentPurchase(GeneralSettingsPresentationModel generalSettingsPresentationModel) {
        showPaidContentPurchase();
    }

    /**
     * Left empty here so that subclasses can react to a scheduled exam date.
     */
    @Override
    public void examDateScheduled(GeneralSettingsPresentationModel generalSettingsPresentationModel) {
    }

    /**
     * Left empty here so that subclasses can react to a set study notification time.
     */
    @Override
    public void studyNotificationTimeSet(GeneralSettingsPresentationModel generalSettingsPresentationModel) {
    }

    /**
     * Call only after onCreate, because actionBar is set there. setStatusBarColor exists from API
     * 21 on, so the check is SDK_INT >= LOLLIPOP.
     */
    @SuppressLint("NewApi")
    protected void applyStandardTheme() {
        setTheme(R.style.PocketPrep);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark));

        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.primary)));
    }

    /**
     * A null model falls back to the standard theme; otherwise the theme, the status bar color
     * (API 21 and up) and the action bar color all come from the grade model.
     */
    @SuppressLint("NewApi")
    protected void applyGradeTheme(GradePresentationModel gradePresentationModel) {
        if (gradePresentationModel != null) {
            setTheme(gradePresentationModel.getThemeForGrade());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setStatusBarColor(getResources().getColor(gradePresentationModel.getDarkColorForGrade()));

            // Dereferences actionBar, so, as with applyStandardTheme, this must run after
            // onCreate.
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(gradePresentationModel.getColorForGrade())));
        } else {
            applyStandardTheme();
        }
    }

    /**
     * Forwards a drawer list click's position to selectItem.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * The model acts on the position first; then the row is checked, the title is taken from
     * menuItemTitles at the same index, and the drawer closes.
     */
    private void selectItem(int position) {
        navigationMenuPresentationModel.onMenuItemSelected(position);
        drawerList.setItemChecked(position, true);
        setTitle(menuItemTitles[position]);
        drawerLayout.closeDrawer(drawerView);
    }

    /**
     * Changes the banner only when paid content is enabled; otherwise it leaves the layout's
     * default upgrade look in place, so it never switches back.
     */
    public void updateDisplay(){
        if (upgradeUnlockBanner != null) {
            if (generalSettingsPresentationModel.paidContentEnabled()) {
                upgradeUnlockBanner.setBackgroundColor(getResources().getColor(R.color.premium_sky_bg));
                upgradeButton.setVisibility(View.GONE);
                ivLock.setImageResource(R.drawable.abc_btn_rating_star_off_mtrl_alpha);
                upgradeText.setText("You're using the premium version");
                upgradeText.setTextSize(18);
            }
        }
    }

    /**
     * Starts the update chain: the check may lead to a fetch, and a fetch that returns a file
     * leads to a question load.
     */
    public void checkUpdatedContentAvailability() {
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so only the task's onPostExecute can dismiss this dialog.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Checking Updates...");
        progressDialog.setTitle("Please wait");
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        CheckRemoteContentAvailabilityTask checkRemoteContentAvailabilityTask = new CheckRemoteContentAvailabilityTask();
        // The task gets this activity as its context and acquires the shared helper itself, so the
        // helper stays open until the task ends, even after this activity is destroyed.
        checkRemoteContentAvailabilityTask.context = this;
        checkRemoteContentAvailabilityTask.dataStoreHelper = OpenHelperManager.getHelper(this, DataStoreHelper.class);
        checkRemoteContentAvailabilityTask.execute();
    }

    /**
     * As an inner class, the task reaches the activity's progressDialog, drawerLayout and settings
     * model.
     */
    private class CheckRemoteContentAvailabilityTask extends RemoteStoreHelper.CheckRemoteContentAvailabilityTask {

        @Override
        protected void onPostExecute(Boolean contentAvailable) {
            // The helper is released before the early return below, so the reference taken in
            // checkUpdatedContentAvailability is returned in every case.
            OpenHelperManager.releaseHelper();
            progressDialog.dismiss();
            // A destroyed activity's window can show no dialog; a new one checks again.
            if (isFinishing() || isChangingConfigurations()) {
                return;
            }

            // A null result counts as no update; the null check also keeps the Boolean unboxing
            // from throwing.
            if (contentAvailable != null && contentAvailable == true) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.updated_content_available));
                builder.setMessage(getString(R.string.download_updated_content_prompt));
                builder.setPositiveButton(getString(R.string.download), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The fetch takes its own helper reference, which it releases in its
                        // onPostExecute.
                        FetchRemoteContentTask fetchRemoteContentTask = new FetchRemoteContentTask();
                        fetchRemoteContentTask.context = context;
                        // progressDialog is replaced after the fetch starts; LoadQuestionsTask, or
                        // the fetch when it gets no file, later dismisses this new dialog.
                        fetchRemoteContentTask.dataStoreHelper = OpenHelperManager.getHelper(context, DataStoreHelper.class);
                        fetchRemoteContentTask.execute();

                        progressDialog = new ProgressDialog(context);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Retrieving data...");
                        progressDialog.setTitle("Please wait");
                        progressDialog.setIndeterminate(true);
                        progressDialog.show();
                    }
                });

                builder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining only closes the prompt; the check date below has already been
                        // recorded.
                        dialog.cancel();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            } else {
                Snackbar.make(drawerLayout, "No update was found!", Snackbar.LENGTH_SHORT).show();
            }

            // Recorded whether or not an update was found, but not when the early return above was
            // taken.
            generalSettingsPresentationModel.setLastUpdatedContentCheckDate(new Date());
        }
    }

    /**
     * A null file ends the chain and dismisses the retrieving dialog; a file is passed on to a
     * question load.
     */
    private class FetchRemoteContentTask extends RemoteStoreHelper.FetchRemoteContentTask {
        @Override
        protected void onPostExecute(File contentFile) {
            if (contentFile != null) {
                LoadQuestionsTask loadQuestionsTask = new LoadQuestionsTask();
                loadQuestionsTask.context = context;
                loadQuestionsTask.dataStoreHelper = OpenHelperManager.getHelper(context, DataStoreHelper.class);
                loadQuestionsTask.contentFile = contentFile;
                loadQuestionsTask.execute();
            } else {
                progressDialog.dismiss();
            }
            // Released after the load has taken its own reference, so the helper's reference count
            // does not reach zero between the two tasks.
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * Last step of the chain: it releases the load's helper reference, closes the retrieving
     * dialog and reports completion.
     */
    private class LoadQuestionsTask extends QuestionManager.LoadQuestionsTask {

        @Override
        protected void onPostExecute(Void result) {
            OpenHelperManager.releaseHelper();
            progressDialog.dismiss();
            Snackbar.make(drawerLayout, "Download Complete", Snackbar.LENGTH_LONG).show();
        }
    }
}
