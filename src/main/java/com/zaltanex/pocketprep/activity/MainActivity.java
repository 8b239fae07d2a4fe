/*
 * Builds the home screen from a HomePresentationModel that calls back into this activity through
 * HomeListener. The model's showHomeMenu puts a HomeFragment in the content area, and each menu
 * choice starts its own activity. generalSettingsPresentationModel, fragment and getHelper are
 * inherited from BaseActivity. After the menu is shown, onCreate starts the content update check
 * if the settings say one is due.
 */
package com.zaltanex.pocketprep.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.presentationmodel.GeneralSettingsPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.HomePresentationModel;

/**
 * The home screen: exam countdown, upgrade banner and the main menu. Once a day it also checks
 * for updated content.
 */
public class MainActivity extends BaseActivity implements HomePresentationModel.HomeListener {

    private HomePresentationModel homePresentationModel;
    protected HomeFragment homeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        homePresentationModel = new HomePresentationModel(this, getHelper());
        // The callback is set before showHomeMenu so that any call the model makes back to this
        // listener reaches the activity.
        homePresentationModel.setCallback(this);
        homePresentationModel.showHomeMenu();

        if (generalSettingsPresentationModel.shouldCheckForRemoteContentUpdate()) {
            checkUpdatedContentAvailability();
        }
    }

    @Override
    public void showHomeMenu(HomePresentationModel homePresentationModel, GeneralSettingsPresentationModel generalSettingsPresentationModel) {
        homeFragment = new HomeFragment();
        homeFragment.setContext(this);
        homeFragment.setHomePresentationModel(homePresentationModel);
        homeFragment.setGeneralSettingsPresentationModel(generalSettingsPresentationModel);
        // Also stored in the inherited fragment field. homeFragment keeps its own reference so
        // that examDateScheduled can refresh the countdown.
        fragment = homeFragment;

        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, homeFragment).commit();
    }

    @Override
    public void showPractice() {
        startActivity(new Intent(this, CreateExamActivity.class));
    }

    @Override
    public void showQuestionOfTheDay() {
        startActivity(new Intent(this, QuestionOfTheDayActivity.class));
    }

    @Override
    public void showMyTestHistory() {
        startActivity(new Intent(this, ExamHistoryActivity.class));
    }

    @Override
    public void showBonusQuestions() {
        startActivity(new Intent(this, SocialSharingActivity.class));
    }

    @Override
    public void showTipsAndTricks() {
        startActivity(new Intent(this, TipsActivity.class));
    }

    @Override
    public void examDateScheduled(GeneralSettingsPresentationModel generalSettingsPresentationModel) {
        // homeFragment is null until showHomeMenu has run, and the refresh is skipped until then.
        if (homeFragment != null) {
            homeFragment.updateView();
        }
    }
}
