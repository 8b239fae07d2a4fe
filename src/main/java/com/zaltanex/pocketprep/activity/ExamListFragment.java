/*
 * Shows a list of exam models in a vertical RecyclerView, through an ExamListAdapter built from
 * the exams and a row layout id. setExams can run before or after the view exists. It rebuilds the
 * adapter each time and attaches it only if the RecyclerView is already there, while onCreateView
 * builds its own adapter from the stored list. updateDisplay tells whichever adapter is current
 * that its data changed.
 */
package com.zaltanex.pocketprep.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.adapter.ExamListAdapter;
import com.zaltanex.pocketprep.presentationmodel.ExamPresentationModel;

import java.util.List;

public class ExamListFragment extends BaseFragment {

    private int listItemLayoutId;
    private List<ExamPresentationModel> exams;
    private ExamListAdapter examListAdapter;
    private RecyclerView examsRecyclerView;

    /**
     * Must be set before setExams or onCreateView, since both read it when they build the adapter.
     */
    public void setListItemLayoutId(int listItemLayoutId) {
        this.listItemLayoutId = listItemLayoutId;
    }

    public void setExams(List<ExamPresentationModel> exams) {
        this.exams = exams;
        examListAdapter = new ExamListAdapter(exams, listItemLayoutId);
        // Before onCreateView the RecyclerView is still null, so the adapter is only stored here
        // and onCreateView replaces it with its own.
        if (examsRecyclerView != null) {
            examsRecyclerView.setAdapter(examListAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_exams_list, container, false);
        examsRecyclerView = (RecyclerView) fragment.findViewById(R.id.examRecyclerView);
        examListAdapter = new ExamListAdapter(exams, listItemLayoutId);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        examsRecyclerView.setLayoutManager(layoutManager);
        examsRecyclerView.setAdapter(examListAdapter);

        updateDisplay();

        return fragment;
    }

    public void updateDisplay() {
        // Null only if neither setExams nor onCreateView has run yet; in that case nothing is
        // refreshed.
        if (examListAdapter != null) {
            examListAdapter.notifyDataSetChanged();
        }
    }

}
