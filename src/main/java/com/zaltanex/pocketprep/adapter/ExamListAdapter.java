/*
 * Turns a list of exam models into result rows, inflating a layout chosen by the caller. The
 * nested ViewHolder finds the labels once per row, and bind fills them;
 * ExamKnowledgeAreaListAdapter reuses both for its own rows. Rows read the list at bind time, so
 * changes to it show after the RecyclerView is refreshed.
 */
package com.zaltanex.pocketprep.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.presentationmodel.ExamPresentationModel;

import java.util.List;

/**
 * One row per exam: its date, score and counts; a tap shows that exam's results.
 */
public class ExamListAdapter extends RecyclerView.Adapter<ExamListAdapter.ViewHolder> {

    /**
     * Held as passed, not copied.
     */
    private final List<ExamPresentationModel> exams;
    private final int listItemLayoutId;

    public ExamListAdapter(List<ExamPresentationModel> exams, int listItemLayoutId) {
        this.exams = exams;
        this.listItemLayoutId = listItemLayoutId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(listItemLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ExamPresentationModel exam = exams.get(position);
        // The judgement column takes the grade's short statement.
        holder.bind(exam.getExamDateLabel(), exam.getScoreLabel(), exam.getCorrectLabel(),
                exam.getNumberOfQuestionsLabel(), exam.getGrade().getShortJudgementalStatement(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exam.showExamResults();
                    }
                });
    }

    @Override
    public int getItemCount() {
        return exams.size();
    }

    /**
     * A result row: title, score, correct and answered counts and a short judgement.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The view that takes the row's tap. It is looked up by its own id, so it may be only part
         * of the row.
         */
        final View clickable;
        final TextView titleLabel;
        final TextView scoreLabel;
        final TextView correctLabel;
        final TextView totalLabel;
        final TextView judgementLabel;

        /**
         * The layout given to either adapter must contain every id looked up here, or the label is
         * null and bind fails.
         */
        public ViewHolder(View v) {
            super(v);
            clickable = v.findViewById(R.id.clickable);
            titleLabel = (TextView) v.findViewById(R.id.titleLabel);
            scoreLabel = (TextView) v.findViewById(R.id.percentageCorrect);
            correctLabel = (TextView) v.findViewById(R.id.numberOfCorrectAnswers);
            totalLabel = (TextView) v.findViewById(R.id.questionCountLabel);
            judgementLabel = (TextView) v.findViewById(R.id.judgementalStatement);
        }

        void bind(String title, String score, String correct, String total, String judgement, View.OnClickListener onClick) {
            titleLabel.setText(title);
            scoreLabel.setText(score);
            correctLabel.setText(correct);
            totalLabel.setText(total);
            judgementLabel.setText(judgement);
            // Set again on every bind, so a recycled row opens its current item and not the
            // previous one.
            clickable.setOnClickListener(onClick);
        }
    }
}
