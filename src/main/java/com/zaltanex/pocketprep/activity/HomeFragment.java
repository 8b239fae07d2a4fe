/*
 * Shows the home screen: a tappable exam-date area, an upgrade banner, a countdown to the exam and
 * a RecyclerView menu fed by HomeListAdapter. Its two presentation models and a Context come in
 * through setters and must be set before the view is created, because onCreateView passes both
 * models to the adapter and the click listeners. Clicks go to the general settings model, and
 * updateView reads that model back to decide which labels and the banner are shown.
 */
package com.zaltanex.pocketprep.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.adapter.HomeListAdapter;
import com.zaltanex.pocketprep.datastore.DataStoreHelper;
import com.zaltanex.pocketprep.presentationmodel.GeneralSettingsPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.HomePresentationModel;

public class HomeFragment extends BaseFragment {

    View upgradeUnlockBanner;
    TextView questionCountLabel;
    TextView setDateLabel;
    TextView setYourExamDateLabel;
    TextView numberOfDaysToExamLabel;
    TextView examDaysLabel;
    /**
     * updateView uses this to load the singular or plural day label, so it must be set through
     * setContext before updateView runs with an exam date scheduled.
     */
    private Context context;
    private DataStoreHelper dataStoreHelper;

    public void setContext(Context context) {
        this.context = context;
    }

    private GeneralSettingsPresentationModel generalSettingsPresentationModel;

    public void setGeneralSettingsPresentationModel(GeneralSettingsPresentationModel generalSettingsPresentationModel) {
        this.generalSettingsPresentationModel = generalSettingsPresentationModel;
    }

    private HomePresentationModel homePresentationModel;

    public void setHomePresentationModel(HomePresentationModel homePresentationModel) {
        this.homePresentationModel = homePresentationModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets this fragment add items to the activity's options menu.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_home, container, false);

        View setExamDateView = fragment.findViewById(R.id.setExamDate);
        setExamDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exam date picker through the settings model, the same action as the
                // exam date row in GeneralSettingsFragment.
                generalSettingsPresentationModel.pickExamDate();
                generalSettingsPresentationModel.getLastUpdatedContentCheckDate();
            }
        });

        upgradeUnlockBanner = fragment.findViewById(R.id.upgradeUnlockBanner);
        upgradeUnlockBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leads to the same purchase flow as the upgrade button on the settings screen.
                generalSettingsPresentationModel.showPaidContentPurchase();
            }
        });

        questionCountLabel = (TextView) fragment.findViewById(R.id.questionCountLabel);
        setDateLabel = (TextView) fragment.findViewById(R.id.setDateLabel);
        setYourExamDateLabel = (TextView) fragment.findViewById(R.id.setYourExamDateLabel);
        numberOfDaysToExamLabel = (TextView) fragment.findViewById(R.id.numberOfDaysToExamLabel);
        examDaysLabel = (TextView) fragment.findViewById(R.id.examDaysLabel);

        RecyclerView recyclerView = (RecyclerView) fragment.findViewById(R.id.main_menu_recycler);
        // A fixed size tells the RecyclerView that its own size does not depend on the adapter
        // contents, so item changes do not force a full relayout.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // Setup adapter
        HomeListAdapter homeListAdapter = new HomeListAdapter(homePresentationModel, generalSettingsPresentationModel);
        recyclerView.setAdapter(homeListAdapter);

        updateView();

        return fragment;
    }

    /**
     * Does nothing until the settings model is set, and skips each view that is not yet inflated,
     * so it can be called before or after onCreateView.
     */
    public void updateView() {
        if (generalSettingsPresentationModel != null) {
            if (setDateLabel != null) {
                // The prompt labels and the countdown exclude each other: the prompts show only
                // when no exam date is set, and the day count shows only when one is.
                setDateLabel.setVisibility(generalSettingsPresentationModel.hasScheduledExamDate() ? View.GONE : View.VISIBLE);
            }

            if (setYourExamDateLabel != null) {
                setYourExamDateLabel.setVisibility(generalSettingsPresentationModel.hasScheduledExamDate() ? View.GONE : View.VISIBLE);
            }
            if (numberOfDaysToExamLabel != null) {
                if (generalSettingsPresentationModel.hasScheduledExamDate()) {
                    numberOfDaysToExamLabel.setVisibility(View.VISIBLE);
                    numberOfDaysToExamLabel.setText(generalSettingsPresentationModel.getNumberOfDaysToExamLabel());
                } else {
                    numberOfDaysToExamLabel.setVisibility(View.GONE);
                }
            }

            if (examDaysLabel != null) {
                examDaysLabel.setVisibility(generalSettingsPresentationModel.hasScheduledExamDate() ? View.VISIBLE : View.GONE);
                if(generalSettingsPresentationModel.hasScheduledExamDate()) {
                    // A count of exactly 1 picks the singular label; 0, 5 or any other count picks
                    // the plural one.
                    examDaysLabel.setText(generalSettingsPresentationModel.getNumberOfDaysToExam() == 1 ? context.getString(R.string.days_until_exam_singular) : context.getString(R.string.days_until_exam_plural));
                }
            }
            if (upgradeUnlockBanner != null) {
                upgradeUnlockBanner.setVisibility(generalSettingsPresentationModel.paidContentEnabled() ? View.GONE : View.VISIBLE);
            }

            // The count is written only while paid content is disabled, which is also when the
            // banner is visible; once paid content is unlocked, the label keeps its last text. The
            // total from getTotalQuestionCount is put into the unlock_questions_cta format string.
            if(questionCountLabel != null && !generalSettingsPresentationModel.paidContentEnabled()) {
                questionCountLabel.setText(String.format(getString(R.string.unlock_questions_cta), generalSettingsPresentationModel.getTotalQuestionCount()));
            }
        }
    }

}
