/*
 * Shows either the exam creation screen or the exam settings screen in the content area, switching
 * between them when ExamSettingsPresentationModel calls back. SHOW_SETTINGS_EXTRA chooses the
 * first screen, and navigateBackOnUp decides whether the up button pops settings back to creation
 * or navigates to the parent activity. Beginning an exam starts ExamActivity with the exam's id
 * and finishes this activity.
 */
package com.zaltanex.pocketprep.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.datastore.MixpanelManager;
import com.zaltanex.pocketprep.presentationmodel.ExamPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.ExamSettingsPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.GeneralSettingsPresentationModel;

public class CreateExamActivity extends BaseActivity implements ExamSettingsPresentationModel.ExamSettingsListener, GeneralSettingsPresentationModel.GeneralSettingsListener {
    /**
     * When true, settings become the first screen, are not put on the back stack, and up leaves
     * the activity.
     */
    public static final String SHOW_SETTINGS_EXTRA = "showSettingsExtra";
    protected CreateExamFragment createExamFragment;
    protected ExamSettingsFragment examSettingsFragment;
    private ExamSettingsPresentationModel examSettingsPresentationModel;
    /**
     * True only while settings are stacked on top of the create screen; up then pops them instead
     * of leaving.
     */
    boolean navigateBackOnUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must follow super.onCreate, which creates generalSettingsPresentationModel and
        // makes getHelper usable.
        examSettingsPresentationModel = new ExamSettingsPresentationModel(generalSettingsPresentationModel, this, getHelper());
        examSettingsPresentationModel.setCallback(this);

        final CreateExamActivity activity = this;
        // With the drawer indicator disabled, the toolbar shows an up arrow, and tapping it
        // navigates to the parent activity instead of opening the drawer.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(activity);
            }
        });
        drawerToggle.setDrawerIndicatorEnabled(false);

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Example: a launch from the drawer's test settings sets the extra, so the settings screen
        // shows at once and the active exam check is skipped.
        if (getIntent().getBooleanExtra(SHOW_SETTINGS_EXTRA, false)) {
            examSettingsPresentationModel.showExamSettings();
        } else {
            examSettingsPresentationModel.checkForActiveExam();
            examSettingsPresentationModel.showCreateExam();
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the title before going back, because the create screen that back may return to
        // shows none.
        actionBar.setDisplayShowTitleEnabled(false);
        super.onBackPressed();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void showCreateExam(ExamSettingsPresentationModel examSettingsPresentationModel) {
        // The fragments are created once and reused, and both models are set again on each call.
        if (createExamFragment == null) {
            createExamFragment = new CreateExamFragment();
        }

        createExamFragment.setExamSettingsPresentationModel(examSettingsPresentationModel);
        createExamFragment.setGeneralSettingsPresentationModel(generalSettingsPresentationModel);

        this.fragment = createExamFragment;
        // Uses replace without a back stack entry, so back from the create screen leaves the
        // activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, createExamFragment).commit();

        actionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    public void showExamSettings(ExamSettingsPresentationModel examSettingsPresentationModel) {
        if (examSettingsFragment == null) {
            examSettingsFragment = new ExamSettingsFragment();
        }

        examSettingsFragment.setExamSettingsPresentationModel(examSettingsPresentationModel);
        examSettingsFragment.setGeneralSettingsPresentationModel(generalSettingsPresentationModel);

        this.fragment = examSettingsFragment;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, examSettingsFragment);

        // Example: opened without the extra and then switched to settings, the transaction goes on
        // the back stack and the flag becomes true, so up returns to the create screen.
        if (!getIntent().getBooleanExtra(SHOW_SETTINGS_EXTRA, false)) {
            ft.addToBackStack(getString(R.string.test_settings));
            navigateBackOnUp = true;
        }

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.test_settings));

        ft.commit();
    }

    @Override
    public void beginExam(ExamPresentationModel examPresentationModel) {
        MixpanelManager.getInstance().track("began practice questions");

        Intent intent = new Intent(this, ExamActivity.class);
        intent.putExtra(ExamActivity.EXAM_ID_EXTRA, examPresentationModel.getExamId());
        startActivity(intent);
        // Finishing means back from the exam does not return to this creation screen.
        finish();
    }

    @Override
    public void updateExamSettingsDisplay() {
        // Only the fragments created so far are refreshed; either one can still be null.
        if (createExamFragment != null)
            createExamFragment.updateExamSettingsDisplay();

        if (examSettingsFragment != null)
            examSettingsFragment.updateExamSettingsDisplay();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_test_settings) {
            examSettingsPresentationModel.showExamSettings();
        } else if (id == android.R.id.home) {
            // The flag is cleared and the title hidden together with the pop, so the next up
            // leaves for the parent activity.
            if (navigateBackOnUp) {
                navigateBackOnUp = false;
                actionBar.setDisplayShowTitleEnabled(false);
                getSupportFragmentManager().popBackStack();
            }
            else {
                NavUtils.navigateUpFromSameTask(this);
            }
        } else {
            // Other items go to BaseActivity, where the drawer toggle gets the first chance to
            // handle them.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
