/*
 * Edits the settings for the next exam, working with two models: the exam settings model holds the
 * choices, and the general settings model says whether paid content is enabled and opens the
 * purchase flow. Both models must be set before onCreateView, which reads them to size the slider
 * and build the adapter. Handlers write user choices straight into the exam model,
 * updateExamSettingsDisplay copies both models back into the views, and onPause saves. Until paid
 * content is enabled, the paid-only controls are disabled, their writes are ignored, and three
 * unlock views are shown in their place.
 */
package com.zaltanex.pocketprep.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.solovyev.android.views.llm.LinearLayoutManager;
import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.adapter.PossibleKnowledgeAreaListAdapter;
import com.zaltanex.pocketprep.presentationmodel.ExamSettingsPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.GeneralSettingsPresentationModel;

public class ExamSettingsFragment extends BaseFragment {

    private ExamSettingsPresentationModel examSettingsPresentationModel;
    private GeneralSettingsPresentationModel generalSettingsPresentationModel;

    private View upgradeUnlockBanner;
    private View contentUnlock;
    private View detailsUnlock;

    private RadioButton showAnswersDuringButton;
    private RadioButton showAnswersAtEndButton;
    private SwitchCompat flaggedQuestionsOnlySwitch;
    private SwitchCompat liveTestTimerEnabledSwitch;
    private SeekBar questionCountSlider;
    private TextView questionCountLabel;
    private TextView questionCountDescription;
    private RecyclerView knowledgeAreaRecyclerView;


    /**
     * Both setters only store the model and do not refresh any view; updateExamSettingsDisplay
     * does that.
     */
    public void setExamSettingsPresentationModel(ExamSettingsPresentationModel examSettingsPresentationModel) {
        this.examSettingsPresentationModel = examSettingsPresentationModel;
    }

    public void setGeneralSettingsPresentationModel(GeneralSettingsPresentationModel generalSettingsPresentationModel) {
        this.generalSettingsPresentationModel = generalSettingsPresentationModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_exam_settings, container, false);

        upgradeUnlockBanner = fragment.findViewById(R.id.upgradeUnlockBanner);
        // The banner, detailsUnlock and contentUnlock all open the same purchase flow.
        upgradeUnlockBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generalSettingsPresentationModel.showPaidContentPurchase();
            }
        });

        showAnswersDuringButton = (RadioButton) fragment.findViewById(R.id.showAnswersDuringButton);
        // The radio button and its surrounding row both write the same value. These handlers only
        // change the model, and the checked state of both buttons is set in
        // updateExamSettingsDisplay.
        showAnswersDuringButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                examSettingsPresentationModel.setShowAnswersInteractively(true);
            }
        });

        View showAnswersDuring = fragment.findViewById(R.id.showAnswersDuring);
        showAnswersDuring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                examSettingsPresentationModel.setShowAnswersInteractively(true);
            }
        });

        // Mirror of the pair above, writing false for answers shown at the end.
        showAnswersAtEndButton = (RadioButton) fragment.findViewById(R.id.showAnswersAtEndButton);
        showAnswersAtEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                examSettingsPresentationModel.setShowAnswersInteractively(false);
            }
        });

        View showAnswersAtEnd = fragment.findViewById(R.id.showAnswersAtEnd);
        showAnswersAtEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                examSettingsPresentationModel.setShowAnswersInteractively(false);
            }
        });

        detailsUnlock = fragment.findViewById(R.id.detailsUnlock);
        detailsUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generalSettingsPresentationModel.showPaidContentPurchase();
            }
        });

        flaggedQuestionsOnlySwitch = (SwitchCompat) fragment.findViewById(R.id.flaggedQuestionsOnlySwitch);
        // CompoundButton also fires this listener when updateExamSettingsDisplay calls setChecked
        // with a changed value, so that call writes the model's own value back into it.
        flaggedQuestionsOnlySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //only mark check when allowed
                if (generalSettingsPresentationModel.paidContentEnabled()) {
                    examSettingsPresentationModel.setFlaggedQuestionsOnly(isChecked);
                }
            }
        });

        View flaggedQuestionsOnly = fragment.findViewById(R.id.flaggedQuestionsOnly);
        flaggedQuestionsOnly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (generalSettingsPresentationModel.paidContentEnabled()) {
                    // The row click writes the inverse of the switch's current state, so a switch
                    // that is on writes false. The switch itself is not toggled here, so it only
                    // shows the new value after updateExamSettingsDisplay runs.
                    examSettingsPresentationModel.setFlaggedQuestionsOnly(!flaggedQuestionsOnlySwitch.isChecked());
                }
            }
        });

        liveTestTimerEnabledSwitch = (SwitchCompat) fragment.findViewById(R.id.liveTestTimerEnabledSwitch);
        liveTestTimerEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //only mark check when allowed
                if (generalSettingsPresentationModel.paidContentEnabled()) {
                    examSettingsPresentationModel.setShowLiveTestTimer(isChecked);
                }
            }
        });

        View liveTestTimerEnabled = fragment.findViewById(R.id.liveTestTimerEnabled);
        liveTestTimerEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (generalSettingsPresentationModel.paidContentEnabled()) {
                    // Same row pattern as the flagged-questions row: the inverse of the timer
                    // switch state goes to the model.
                    examSettingsPresentationModel.setShowLiveTestTimer(!liveTestTimerEnabledSwitch.isChecked());
                }
            }
        });

        questionCountSlider = (SeekBar) fragment.findViewById(R.id.questionCountSlider);
        // The slider works in the model's progress units. The model converts them to a question
        // count, which the label reads through getQuestionCount.
        questionCountSlider.setMax(examSettingsPresentationModel.getMaxQuestionCountProgressValue());
        questionCountSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the setProgress call in updateExamSettingsDisplay, so only
                // real drags by a paid user reach the model. Here seekBar.getProgress equals
                // progress.
                if (fromUser && generalSettingsPresentationModel.paidContentEnabled()) {

                    examSettingsPresentationModel.setQuestionCountProgressValue(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        questionCountLabel = (TextView) fragment.findViewById(R.id.questionCountLabel);
        questionCountDescription = (TextView) fragment.findViewById(R.id.questionCountDescription);

        contentUnlock = fragment.findViewById(R.id.contentUnlock);
        contentUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generalSettingsPresentationModel.showPaidContentPurchase();
            }
        });

        // Set up the knowledge area recycler view
        knowledgeAreaRecyclerView = (RecyclerView) fragment.findViewById(R.id.knowledge_area_recycler);

        // Use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        knowledgeAreaRecyclerView.setHasFixedSize(true);

        // Uses the LinearLayoutManager from org.solovyev.android.views.llm, not the support one,
        // with vertical, non reversed order.
        RecyclerView.LayoutManager knowledgeAreaLayoutManager =
                new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayout.VERTICAL, false);
        knowledgeAreaRecyclerView.setLayoutManager(knowledgeAreaLayoutManager);

        // The adapter gets both models so each row can read the exam settings and the paid status.
        // It is not kept in a field, so the list is only reached through knowledgeAreaRecyclerView
        // afterwards.
        PossibleKnowledgeAreaListAdapter adapter = new PossibleKnowledgeAreaListAdapter(examSettingsPresentationModel, generalSettingsPresentationModel,
                R.layout.list_item_knowledge_area_right);
        knowledgeAreaRecyclerView.setAdapter(adapter);

        // Runs after every view is bound, so the first display matches the models.
        updateExamSettingsDisplay();

        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves whatever the handlers wrote into the model each time the fragment leaves the
        // foreground.
        examSettingsPresentationModel.saveSettings();
    }

    /**
     * Copies both models into the views. The views are null-checked but the models are not, so
     * both models must be set before any call.
     */
    public void updateExamSettingsDisplay() {

        if (upgradeUnlockBanner != null) {
            // The banner is visible only while paid content is disabled. detailsUnlock and
            // contentUnlock use the same test, the latter written as a negation with the branches
            // swapped.
            upgradeUnlockBanner.setVisibility(generalSettingsPresentationModel.paidContentEnabled() ? View.GONE : View.VISIBLE);
        }

        // Exactly one of the two radio buttons ends up checked, according to the model flag.
        if (examSettingsPresentationModel.getShowAnswersInteractively()) {
            if (showAnswersDuringButton != null) {
                showAnswersDuringButton.setChecked(true);
            }
            if (showAnswersAtEndButton != null) {
                showAnswersAtEndButton.setChecked(false);
            }
        } else {
            if (showAnswersDuringButton != null) {
                showAnswersDuringButton.setChecked(false);
            }
            if (showAnswersAtEndButton != null) {
                showAnswersAtEndButton.setChecked(true);
            }

        }

        if (detailsUnlock != null) {
            detailsUnlock.setVisibility(generalSettingsPresentationModel.paidContentEnabled() ? View.GONE : View.VISIBLE);
        }

        if (questionCountLabel != null) {
            // Formats the count with the default locale, so a count of 25 becomes "25".
            questionCountLabel.setText(String.format("%d", examSettingsPresentationModel.getQuestionCount()));
        }

        if (questionCountSlider != null) {
            // setProgress fires onProgressChanged with fromUser false, so this does not write back
            // to the model. Disabling the slider blocks drags for users without paid content.
            questionCountSlider.setProgress(examSettingsPresentationModel.getQuestionCountProgressValue());
            questionCountSlider.setEnabled(generalSettingsPresentationModel.paidContentEnabled());
        }

        if (questionCountDescription != null) {
            questionCountDescription.setText(generalSettingsPresentationModel.getAvailableQuestionsLabel());
        }

        if (flaggedQuestionsOnlySwitch != null) {
            flaggedQuestionsOnlySwitch.setChecked(examSettingsPresentationModel.getFlaggedQuestionsOnly());
            flaggedQuestionsOnlySwitch.setEnabled(generalSettingsPresentationModel.paidContentEnabled());
        }

        if (liveTestTimerEnabledSwitch != null) {
            liveTestTimerEnabledSwitch.setChecked(examSettingsPresentationModel.getShowLiveTestTimer());
            liveTestTimerEnabledSwitch.setEnabled(generalSettingsPresentationModel.paidContentEnabled());
        }

        if (contentUnlock != null) {
            contentUnlock.setVisibility(!generalSettingsPresentationModel.paidContentEnabled() ? View.VISIBLE : View.GONE);
        }

        if (knowledgeAreaRecyclerView != null) {
            // Requests a redraw of the list from any thread. Unlike notifyDataSetChanged, it does
            // not make the adapter rebind its rows.
            knowledgeAreaRecyclerView.postInvalidate();
        }
    }
}
