/*
 * Shows the general settings screen as a child screen of the app. onCreate swaps the drawer
 * indicator for an up arrow, sets the title and asks the presentation model to show settings. The
 * listener callbacks do the rest: showGeneralSettings creates or reuses one
 * GeneralSettingsFragment, hands it the model and places it in the content container. The
 * exam-date and notification-time callbacks only refresh that fragment. Both the toolbar arrow and
 * the home menu item lead up to the parent screen.
 */
package com.zaltanex.pocketprep.activity;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.presentationmodel.GeneralSettingsPresentationModel;

public class GeneralSettingsActivity
        extends BaseActivity
        implements GeneralSettingsPresentationModel.GeneralSettingsListener {

    protected GeneralSettingsFragment generalSettingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the drawer indicator off, the toggle shows the up arrow, and its clicks reach the
        // navigation listener set below instead of opening the drawer.
        drawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("General Settings");

        final GeneralSettingsActivity activity = this;
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(activity);
            }
        });

        generalSettingsPresentationModel.showGeneralSettings();
    }


    @Override
    public void showGeneralSettings(GeneralSettingsPresentationModel generalSettingsPresentationModel) {
        // The fragment is created only once and reused on later calls, so repeated calls put the
        // same instance back into the container.
        if (generalSettingsFragment == null) {
            generalSettingsFragment = new GeneralSettingsFragment();
        }
        generalSettingsFragment.setPresentationModel(generalSettingsPresentationModel);
        // Stores the model and fragment in the inherited fields, so later uses of
        // generalSettingsPresentationModel, such as the one in onCreate, see the model passed
        // here.
        this.generalSettingsPresentationModel = generalSettingsPresentationModel;
        this.fragment = generalSettingsFragment;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_fragment, generalSettingsFragment)
                .commit();
    }


    @Override
    public void examDateScheduled(GeneralSettingsPresentationModel generalSettingsPresentationModel) {
        // The fragment stays null until showGeneralSettings has run, so a callback that arrives
        // earlier is dropped.
        if (generalSettingsFragment != null) {
            generalSettingsFragment.updateDisplay();
        }
    }


    @Override
    public void studyNotificationTimeSet(GeneralSettingsPresentationModel generalSettingsPresentationModel) {
        if (generalSettingsFragment != null) {
            generalSettingsFragment.updateDisplay();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the item first, and up navigation runs only for the home item when
        // the base class did not handle it.
        boolean ret = super.onOptionsItemSelected(item);
        if (!ret) {
            if (item.getItemId() == android.R.id.home) {
                NavUtils.navigateUpFromSameTask(this);
                ret = true;
            }
        }
        return ret;
    }

}
