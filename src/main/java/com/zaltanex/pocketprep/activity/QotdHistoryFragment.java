/*
 * Lists question-of-the-day entries in a RecyclerView, with today's question, when set, placed
 * ahead of the history. The setters may run before or after the view exists, because setQuestions
 * and onCreateView both rebuild the list through updateDisplay, which waits for the views. The
 * general settings model decides whether the upgrade banner shows and handles its tap. It must be
 * set before the view is created, since updateDisplay reads it there.
 */
package com.zaltanex.pocketprep.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.adapter.QotdListAdapter;
import com.zaltanex.pocketprep.presentationmodel.GeneralSettingsPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.QotdHistoryPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.QotdPresentationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Today's question followed by the past ones; a tap shows that question. Free users also see the
 * upgrade banner.
 */
public class QotdHistoryFragment extends BaseFragment {

    private GeneralSettingsPresentationModel generalSettingsPresentationModel;
    private QotdHistoryPresentationModel qotdHistoryPresentationModel;
    private QotdPresentationModel todaysQuestionPresentationModel;
    /**
     * Starts as an empty list rather than null so that updateDisplay can add it before
     * setQuestions is ever called.
     */
    private List<QotdPresentationModel> questions = new ArrayList<>();

    private View upgradeUnlockBanner;
    private RecyclerView qotdRecyclerView;

    public void setGeneralSettingsPresentationModel(GeneralSettingsPresentationModel generalSettingsPresentationModel) {
        this.generalSettingsPresentationModel = generalSettingsPresentationModel;
    }

    public void setQotdHistoryPresentationModel(QotdHistoryPresentationModel qotdHistoryPresentationModel) {
        this.qotdHistoryPresentationModel = qotdHistoryPresentationModel;
    }

    public void setTodaysQuestionPresentationModel(QotdPresentationModel todaysQuestionPresentationModel) {
        this.todaysQuestionPresentationModel = todaysQuestionPresentationModel;
    }

    /**
     * Set after today's question, which comes first in the list.
     */
    public void setQuestions(List<QotdPresentationModel> questions) {
        // Kept as given, not copied. It must not be null, because updateDisplay passes it to
        // addAll.
        this.questions = questions;
        updateDisplay();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_qotd_history, container, false);

        upgradeUnlockBanner = fragment.findViewById(R.id.upgradeUnlockBanner);
        upgradeUnlockBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generalSettingsPresentationModel.showPaidContentPurchase();
            }
        });

        qotdRecyclerView = (RecyclerView) fragment.findViewById(R.id.qotdRecyclerView);
        qotdRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));

        updateDisplay();

        return fragment;
    }

    private void updateDisplay() {
        // qotdRecyclerView is only set in onCreateView, so earlier calls return here; onCreateView
        // calls again once the views exist.
        if (qotdRecyclerView == null) {
            return;
        }
        // A fresh list on each call, so today's question is never added into questions itself.
        // Example: today's question plus three past ones gives four rows, with today's first.
        List<QotdPresentationModel> allQuestions = new ArrayList<>();
        if (todaysQuestionPresentationModel != null) {
            allQuestions.add(todaysQuestionPresentationModel);
        }
        allQuestions.addAll(questions);
        // A new adapter each time rather than a change notice, so every row is rebound.
        qotdRecyclerView.setAdapter(new QotdListAdapter(qotdHistoryPresentationModel, allQuestions, R.layout.list_item_qotd));
        // The banner is hidden once paid content is enabled and shown to free users.
        upgradeUnlockBanner.setVisibility(generalSettingsPresentationModel.paidContentEnabled() ? View.GONE : View.VISIBLE);
    }
}
