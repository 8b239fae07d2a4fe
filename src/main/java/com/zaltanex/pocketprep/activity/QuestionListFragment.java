/*
 * Lists an exam's questions in a RecyclerView. The exam model and row layout id must be set before
 * setExamQuestions, because that call builds the adapter from them. The adapter goes onto the list
 * at once if the view exists, and otherwise in onCreateView. updateDisplay redraws only the row at
 * the model's current question index.
 */
package com.zaltanex.pocketprep.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.adapter.QuestionListAdapter;
import com.zaltanex.pocketprep.presentationmodel.ExamPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.ExamQuestionPresentationModel;

import java.util.List;

public class QuestionListFragment extends BaseFragment {

    private ExamPresentationModel examPresentationModel;
    private List<ExamQuestionPresentationModel> examQuestions;
    private QuestionListAdapter questionListAdapter;
    private int listItemLayoutId;

    RecyclerView questionsRecyclerView;

    /**
     * Takes effect only for adapters built afterwards, so call it before setExamQuestions.
     */
    public void setListItemLayoutId(int listItemLayoutId) {
        this.listItemLayoutId = listItemLayoutId;
    }

    public void setExamPresentationModel(ExamPresentationModel examPresentationModel) {
        this.examPresentationModel = examPresentationModel;
    }

    public void setExamQuestions(List<ExamQuestionPresentationModel> examQuestions) {
        this.examQuestions = examQuestions;
        // A new adapter is built on each call, capturing the model and layout id current at this
        // moment.
        questionListAdapter = new QuestionListAdapter(this.examPresentationModel, this.examQuestions, this.listItemLayoutId);

        if (questionsRecyclerView != null) {
            questionsRecyclerView.setAdapter(questionListAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View fragment = inflater.inflate(R.layout.fragment_questions_list, container, false);

        questionsRecyclerView = (RecyclerView) fragment.findViewById(R.id.questionRecyclerView);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        questionsRecyclerView.setLayoutManager(layoutManager);
        // The adapter is null here if setExamQuestions has not run yet; it is attached later when
        // that call comes.
        questionsRecyclerView.setAdapter(questionListAdapter);

        updateDisplay();

        return fragment;
    }

    public void updateDisplay() {
        // Does nothing until both the model and the adapter exist.
        if (examPresentationModel == null || questionListAdapter == null) { return; }

        // Only one row is rebound. With questionIndex 3, position 3 redraws, and every other row
        // keeps its old binding.
        questionListAdapter.notifyItemChanged(examPresentationModel.questionIndex);
    }
}
