/*
 * Backs the home screen. It loads the menu titles and icon ids from resources, exposes them for
 * binding, and turns menu selections and button events into calls on a HomeListener. It also owns
 * a GeneralSettingsPresentationModel built from the same context and data store, and keeps that
 * model's listener in step with its own. The callback starts null, so setCallback has to run
 * before any selection or show method, or those calls throw NullPointerException.
 */
package com.zaltanex.pocketprep.presentationmodel;

import android.content.Context;
import android.content.res.TypedArray;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.datastore.DataStoreHelper;

import java.util.Arrays;
import java.util.List;

import org.robobinding.annotation.PresentationModel;

@PresentationModel
public class HomePresentationModel {

    HomeListener callback = null;
    Context context;
    GeneralSettingsPresentationModel generalSettingsPresentationModel;
    private String[] menuItemTitles;
    private TypedArray menuItemIcons;

    DataStoreHelper dataStoreHelper;

    public HomePresentationModel(Context context, DataStoreHelper dataStoreHelper) {
        this.context = context;
        this.dataStoreHelper = dataStoreHelper;
        // Created once here, so every showHomeMenu call hands the listener the same settings
        // instance.
        this.generalSettingsPresentationModel = new GeneralSettingsPresentationModel(context, dataStoreHelper);
        menuItemTitles = context.getResources().getStringArray(R.array.home_menu_item_titles);
        // The TypedArray is kept for the model's lifetime and returned as is by getMenuItemIcons.
        menuItemIcons = context.getResources().obtainTypedArray(R.array.home_menu_item_icon_ids);
    }

    public void setCallback(HomeListener callback) {
        this.callback = callback;
        // HomeListener extends GeneralSettingsListener, so the same object also serves as the
        // settings model's listener.
        this.generalSettingsPresentationModel.setCallback(callback);
    }

    public List<String> getMenuItemTitles() {
        // Returns a fixed-size list view over the resource array, so add or remove on it throws.
        return Arrays.asList(menuItemTitles);
    }

    public TypedArray getMenuItemIcons() {
        return menuItemIcons;
    }

    public void onMenuItemSelected(int menuItemIndex) {
        // Indexes 0 to 4 each map to one listener call. An index below the title count but above
        // 4, or a negative index, matches no case and does nothing.
        if (menuItemIndex < menuItemTitles.length) {
            switch (menuItemIndex) {

                case 0:
                    callback.showPractice();
                    break;
                case 1:
                    callback.showQuestionOfTheDay();
                    break;
                case 2:
                    callback.showMyTestHistory();
                    break;
                case 3:
                    callback.showBonusQuestions();
                    break;
                case 4:
                    callback.showTipsAndTricks();
                    break;
            }
        }
    }

    public void showHomeMenu() {
        // Passes this model and its settings model so the listener receives both together.
        callback.showHomeMenu(this, generalSettingsPresentationModel);
    }

    public void showQuestionOfTheDay() {
        callback.showQuestionOfTheDay();
    }

    public void showMyTestHistory() {
        callback.showMyTestHistory();
    }

    public void showBonusQuestions() {
        callback.showBonusQuestions();
    }

    public void showTipsAndTricks() {
        callback.showTipsAndTricks();
    }

    public interface HomeListener extends GeneralSettingsPresentationModel.GeneralSettingsListener {

        void showPractice();

        void showQuestionOfTheDay();

        void showBonusQuestions();

        void showTipsAndTricks();

        void showMyTestHistory();

        void showHomeMenu(HomePresentationModel homePresentationModel, GeneralSettingsPresentationModel generalSettingsPresentationModel);
    }
}
