/*
 * Builds the exam setup screen. It inflates the layout, wires the upgrade banner to the general
 * settings model's purchase flow and the begin-test label to the exam settings model, and fills a
 * knowledge-area list through an adapter that gets both models. Both models must be injected
 * through the setters before onCreateView runs, because the adapter is built from them there.
 * updateExamSettingsDisplay copies the model's labels into whichever views exist, so it can be
 * called again later to refresh the screen.
 */
package com.zaltanex.pocketprep.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.solovyev.android.views.llm.LinearLayoutManager;
import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.adapter.PossibleKnowledgeAreaListAdapter;
import com.zaltanex.pocketprep.presentationmodel.ExamSettingsPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.GeneralSettingsPresentationModel;

public class CreateExamFragment extends BaseFragment {
    /**
     * Supplies every settings label and the begin-test action; it is only ever set from outside
     * through its setter.
     */
    private ExamSettingsPresentationModel examSettingsPresentationModel;
    /**
     * Its paid-content flag decides whether the upgrade banner shows, and its purchase flow runs
     * when the banner is tapped.
     */
    private GeneralSettingsPresentationModel generalSettingsPresentationModel;
    /**
     * These views are kept as fields so updateExamSettingsDisplay can refresh them later; they
     * stay null until onCreateView runs.
     */
    View upgradeUnlockBanner;
    TextView questionCountLabel;
    TextView showAnswersInteractivelyLabel;
    TextView showLiveTestTimerLabel;
    TextView flaggedQuestionsOnlyLabel;
    RecyclerView knowledgeAreaRecyclerView;

    /**
     * The adapter takes whatever value is here when onCreateView runs, so a later call does not
     * reach it; the begin-test handler reads the field at tap time.
     */
    public void setExamSettingsPresentationModel(ExamSettingsPresentationModel examSettingsPresentationModel) {
        this.examSettingsPresentationModel = examSettingsPresentationModel;
    }

    /**
     * Like the exam model, this is read by the adapter at view creation and by the banner handler
     * and banner visibility at their own call times.
     */
    public void setGeneralSettingsPresentationModel(GeneralSettingsPresentationModel generalSettingsPresentationModel) {
        this.generalSettingsPresentationModel = generalSettingsPresentationModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, Android never calls this fragment's onCreateOptionsMenu, so the
        // create-exam menu items would not be added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_create_exam, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View fragment = inflater.inflate(R.layout.fragment_create_exam, container, false);

        upgradeUnlockBanner = fragment.findViewById(R.id.upgradeUnlockBanner);
        // The listener reads the general settings field when tapped, so that model must be set by
        // then.
        upgradeUnlockBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generalSettingsPresentationModel.showPaidContentPurchase();
            }
        });

        //Question count
        questionCountLabel = (TextView) fragment.findViewById(R.id.questionCountLabel);

        //Show answers interactively
        showAnswersInteractivelyLabel = (TextView) fragment.findViewById(R.id.showAnswersInteractivelyLabel);

        //Show live test timer
        showLiveTestTimerLabel = (TextView) fragment.findViewById(R.id.showLiveTestTimerLabel);

        //Flagged questions only
        flaggedQuestionsOnlyLabel = (TextView) fragment.findViewById(R.id.flaggedQuestionsOnlyLabel);

        //Knowledge Areas
        knowledgeAreaRecyclerView = (RecyclerView) fragment.findViewById(R.id.knowledge_area_recycler);
        // A fixed size lets the RecyclerView avoid re-measuring itself when its adapter's contents
        // change.
        knowledgeAreaRecyclerView.setHasFixedSize(true);

        // This is the LinearLayoutManager imported from the org.solovyev library, not the
        // support-library class that ExamListFragment uses.
        final RecyclerView.LayoutManager knowledgeAreaLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        knowledgeAreaRecyclerView.setLayoutManager(knowledgeAreaLayoutManager);

        // A new adapter is built on each view creation from the two models as they stand now,
        // along with the row layout id.
        final PossibleKnowledgeAreaListAdapter adapter = new PossibleKnowledgeAreaListAdapter(examSettingsPresentationModel, generalSettingsPresentationModel, R.layout.list_item_knowledge_area);
        knowledgeAreaRecyclerView.setAdapter(adapter);

        //Begin Test
        TextView beginTest = (TextView) fragment.findViewById(R.id.begin_test_label);
        beginTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                examSettingsPresentationModel.beginTest();
            }
        });

        // Fills the labels now that the views exist; any earlier call found these fields null and
        // left them alone.
        updateExamSettingsDisplay();

        return fragment;
    }

    /**
     * Each view is null-checked, so calling this before onCreateView changes nothing for the
     * missing views. With no exam settings model, only the banner is updated.
     */
    public void updateExamSettingsDisplay() {
        if (examSettingsPresentationModel != null) {
            if (questionCountLabel != null) {
                questionCountLabel.setText(examSettingsPresentationModel.getQuestionCountLabel());
            }
            if (showAnswersInteractivelyLabel != null) {
                // This label's text is picked from two string resources by the boolean, unlike the
                // other labels, whose text the model supplies.
                if (!examSettingsPresentationModel.getShowAnswersInteractively()) {
                    showAnswersInteractivelyLabel.setText(getResources().getString(R.string.interactive_answers_disabled_label));
                } else {
                    showAnswersInteractivelyLabel.setText(getResources().getString(R.string.interactive_answers_enabled_label));
                }
            }
            if (showLiveTestTimerLabel != null) {
                showLiveTestTimerLabel.setText(examSettingsPresentationModel.getShowLiveTestTimerLabel());
            }
            if (flaggedQuestionsOnlyLabel != null) {
                flaggedQuestionsOnlyLabel.setText(examSettingsPresentationModel.getFlaggedQuestionsOnlyLabel());
            }
            if (knowledgeAreaRecyclerView != null) {
                // postInvalidate only schedules a redraw of the list view; it does not notify the
                // adapter, so rows are not rebound by this call.
                knowledgeAreaRecyclerView.postInvalidate();
            }
        }
        if (upgradeUnlockBanner != null) {
            // GONE hides the banner and takes no space once paid content is enabled; otherwise the
            // banner is shown.
            upgradeUnlockBanner.setVisibility(generalSettingsPresentationModel.paidContentEnabled() ? View.GONE : View.VISIBLE);
        }
    }

}
