/*
 * Screen for the question of the day. On creation it builds the history model with this activity
 * as its listener. It then asks that model either for today's question, or, when a free user has
 * hit the limit, for the history behind an upgrade prompt. The model answers through
 * showQotdQuestion or showQotdHistory. Each of these swaps a lazily created fragment into
 * content_fragment.
 */
package com.zaltanex.pocketprep.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.datastore.BrandConfigManager;
import com.zaltanex.pocketprep.datastore.MixpanelManager;
import com.zaltanex.pocketprep.presentationmodel.QotdHistoryPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.QotdPresentationModel;

import java.util.List;

public class QuestionOfTheDayActivity extends BaseActivity implements QotdHistoryPresentationModel.QuestionOfTheDayListener {

    protected QotdQuestionFragment questionFragment;
    protected QotdHistoryFragment questionListFragment;

    private QotdHistoryPresentationModel qotdHistoryPresentationModel;
    private QotdPresentationModel qotdPresentationModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BrandConfigManager brandConfigManager = BrandConfigManager.getInstance(this);
        MixpanelManager.getInstance().track("attempted qotd");

        // The history model and its callback are set up before super.onCreate runs.
        qotdHistoryPresentationModel = new QotdHistoryPresentationModel(this, getHelper());
        qotdHistoryPresentationModel.setCallback(this);

        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(getString(R.string.question_of_the_day));
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // The daily limit applies only to users without paid content, and the limit value comes
        // from the brand config.
        if (!generalSettingsPresentationModel.paidContentEnabled() && qotdHistoryPresentationModel.isFreeQotDLimitReached(brandConfigManager.getQotdLimit())) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.qotd_limit_reached))
                    .setMessage(getString(R.string.upgrade_for_unlimited_qotd))
                    .setPositiveButton(getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            generalSettingsPresentationModel.showPaidContentPurchase();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        // Cancel only dismisses the dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                     .show();
            // The history is requested whichever dialog button is pressed, so it sits beneath the
            // prompt.
            qotdHistoryPresentationModel.showQuestionHistory();
        } else {
            qotdHistoryPresentationModel.showTodaysQuestionOfTheDay();
        }
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void setTheme(int themeId) {
        super.setTheme(themeId);
    }

    @Override
    public void showQotdQuestion(QotdPresentationModel qotdQuestion) {
        qotdPresentationModel = qotdQuestion;
        // This activity becomes the callback of each question model it shows.
        qotdPresentationModel.setCallback(this);
        // The fragment is created once and reused. The history model is given to it only at
        // creation, since this activity keeps a single one.
        if (questionFragment == null) {
            questionFragment = new QotdQuestionFragment();
            questionFragment.setQotdHistoryPresentationModel(qotdHistoryPresentationModel);
        }
        questionFragment.setQotdPresentationModel(qotdPresentationModel);
        // commit() schedules the transaction, so the fragment's view may not exist yet when
        // updateDisplay is called next.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, questionFragment).commit();
        questionFragment.updateDisplay();
        // The model is told that the question was displayed only after the fragment has been
        // handed it and refreshed.
        qotdPresentationModel.questionDisplayed();
    }

    @Override
    public void showQotdHistory(QotdPresentationModel todaysQuestion, List<QotdPresentationModel> previousQuestions) {
        // The settings model is given once at creation. The history model, today's question and
        // the list are passed on every call.
        if (questionListFragment == null) {
            questionListFragment = new QotdHistoryFragment();
            questionListFragment.setGeneralSettingsPresentationModel(generalSettingsPresentationModel);
        }
        questionListFragment.setQotdHistoryPresentationModel(qotdHistoryPresentationModel);
        questionListFragment.setTodaysQuestionPresentationModel(todaysQuestion);
        questionListFragment.setQuestions(previousQuestions);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, questionListFragment).commit();
    }
}
