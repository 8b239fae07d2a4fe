/*
 * Binds an exam's knowledge areas into rows, reusing ExamListAdapter's ViewHolder so that area
 * rows and exam rows fill the same labels. Rows are read live from the exam model on each bind. A
 * null model counts as empty, so the adapter can exist before an exam is loaded and be pointed at
 * one later through setExamPresentationModel.
 */
package com.zaltanex.pocketprep.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltanex.pocketprep.presentationmodel.ExamKnowledgeAreaPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.ExamPresentationModel;

/**
 * One row per knowledge area of an exam: its score and counts; a tap lists that area's questions.
 */
public class ExamKnowledgeAreaListAdapter extends RecyclerView.Adapter<ExamListAdapter.ViewHolder> {

    private ExamPresentationModel examPresentationModel;
    private final int listItemLayoutId;

    public ExamKnowledgeAreaListAdapter(ExamPresentationModel examPresentationModel, int listItemLayoutId) {
        this.examPresentationModel = examPresentationModel;
        this.listItemLayoutId = listItemLayoutId;
    }

    public void setExamPresentationModel(ExamPresentationModel examPresentationModel) {
        // Nothing here notifies the RecyclerView, so the new model's rows show only after the list
        // is refreshed.
        this.examPresentationModel = examPresentationModel;
    }

    @Override
    public ExamListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExamListAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(listItemLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ExamListAdapter.ViewHolder holder, int position) {
        // Final so that the click listener captures this row's area; position indexes the model's
        // area list directly.
        final ExamKnowledgeAreaPresentationModel knowledgeArea = examPresentationModel.getExamKnowledgeAreas().get(position);
        holder.bind(knowledgeArea.getName(), knowledgeArea.getScoreLabel(), knowledgeArea.getCorrectLabel(),
                knowledgeArea.getTotalLabel(), knowledgeArea.getJudgementalStatement(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        knowledgeArea.showResults();
                    }
                });
    }

    @Override
    public int getItemCount() {
        return examPresentationModel == null ? 0 : examPresentationModel.getExamKnowledgeAreas().size();
    }
}
