/*
 * Binds an exam's questions to RecyclerView rows that show a number, HTML question text and
 * flagged, answered, correct and incorrect markers. While the exam is not completed, the current
 * question's row is highlighted. The holder forwards taps on its clickable view to the adapter's
 * listener. That listener makes the tapped question current in ExamPresentationModel, redraws the
 * row, then notifies a full data change so every row re-binds and the previous highlight is
 * cleared. Each holder carries its bound position and the two background colours read from
 * resources when it was created.
 */
package com.zaltanex.pocketprep.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.presentationmodel.ExamPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.ExamQuestionPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.QuestionPresentationModel;

import java.util.List;

public class QuestionListAdapter extends RecyclerView.Adapter<QuestionListAdapter.ViewHolder> {

    /**
     * Supplies the completed flag and the current question, and receives setCurrentQuestion on
     * taps.
     */
    private final ExamPresentationModel presentationModel;
    private final List<ExamQuestionPresentationModel> examQuestions;
    private final int listItemLayoutId;

    public QuestionListAdapter(ExamPresentationModel presentationModel, List<ExamQuestionPresentationModel> examQuestions, int listItemLayoutId) {
        this.presentationModel = presentationModel;
        // A null list falls back to the exam's own question list, so the adapter then shows every
        // exam question.
        this.examQuestions = examQuestions != null ? examQuestions : presentationModel.getExamQuestions();
        this.listItemLayoutId = listItemLayoutId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(listItemLayoutId, parent, false);
        ViewHolder vh = new ViewHolder(v, onAnswerItemListener);
        // Both colours are resolved per holder from the parent's context. endColor marks the
        // current question and startColor every other row.
        vh.endColor = parent.getContext().getResources().getColor(R.color.selected_background);
        vh.startColor = parent.getContext().getResources().getColor(R.color.cardview_light_background);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Stored so that clicks and updateView can index examQuestions; it also gives the number
        // label.
        holder.position = position;
        updateView(holder);
    }

    private void updateView(ViewHolder holder) {
        ExamQuestionPresentationModel examQuestionPresentationModel = examQuestions.get(holder.position);
        QuestionPresentationModel questionPresentationModel = examQuestionPresentationModel.getQuestionPresentationModel();

        // Rows are matched to the current question by question id. Once the exam is completed the
        // background is not set at all, so a recycled holder keeps the colour it last had.
        if (holder.background != null && !presentationModel.isCompleted()) {
            if (presentationModel.getCurrentQuestion().getQuestionPresentationModel().getQuestionId() == questionPresentationModel.getQuestionId()) {
                holder.background.setBackgroundColor(holder.endColor);
            } else {
                holder.background.setBackgroundColor(holder.startColor);
            }
        }
        if (holder.flaggedQuestionIcon != null) {
            holder.flaggedQuestionIcon.setVisibility(questionPresentationModel.isFlagged() ? View.VISIBLE : View.GONE);
        }
        // Both result icons depend on isAnsweredCorrectly alone: the incorrect icon shows whenever
        // it is false. The answered icon is set separately from isAnswered.
        if (holder.incorrectAnswerIcon != null) {
            holder.incorrectAnswerIcon.setVisibility(examQuestionPresentationModel.isAnsweredCorrectly() ? View.GONE : View.VISIBLE);
        }
        if (holder.correctAnswerIcon != null) {
            holder.correctAnswerIcon.setVisibility(examQuestionPresentationModel.isAnsweredCorrectly() ? View.VISIBLE : View.GONE);
        }
        if (holder.answeredIcon != null) {
            holder.answeredIcon.setVisibility(examQuestionPresentationModel.isAnswered() ? View.VISIBLE : View.GONE);
        }
        if (holder.questionNumberLabel != null) {
            // Numbers are one-based; for example, position 0 shows "1".
            holder.questionNumberLabel.setText(String.format("%d", holder.position + 1));
        }
        if (holder.textView != null) {
            String questionHtml = questionPresentationModel.getQuestionHtml();
            holder.textView.setText(Html.fromHtml(questionHtml, null, new HtmlListTagHandler()));
        }
    }

    @Override
    public int getItemCount() {
        return examQuestions.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View background;
        public int position;
        public View view;
        public TextView textView;
        public TextView questionNumberLabel;
        public ImageView flaggedQuestionIcon;
        public ImageView answeredIcon;
        public ImageView incorrectAnswerIcon;
        public ImageView correctAnswerIcon;
        public IItemClickListener clickListener;
        public int startColor;
        public int endColor;

        /**
         * The layout must contain a view with id clickable, because its click listener is set
         * without a null check. The other lookups may return null, and updateView checks them.
         */
        public ViewHolder(View v, IItemClickListener clickListener) {
            super(v);
            this.background = v;
            this.view = v.findViewById(R.id.clickable);
            this.textView = v.findViewById(R.id.textView);
            this.questionNumberLabel = v.findViewById(R.id.itemNumberLabel);
            this.flaggedQuestionIcon = v.findViewById(R.id.flaggedQuestionIcon);
            this.answeredIcon = v.findViewById(R.id.answeredIconView);
            this.incorrectAnswerIcon = v.findViewById(R.id.incorrectAnswerIcon);
            this.correctAnswerIcon = v.findViewById(R.id.correctAnswerIcon);
            this.clickListener = clickListener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(this);
        }

        public interface IItemClickListener {
            void onItemClick(ViewHolder viewHolder);
        }
    }


    private ViewHolder.IItemClickListener onAnswerItemListener = new ViewHolder.IItemClickListener() {
        @Override
        public void onItemClick(ViewHolder viewHolder) {
            // The position comes from the holder's last bind. updateView redraws the tapped row at
            // once. notifyDataSetChanged then re-binds every row, so the previously current
            // question drops back to startColor.
            presentationModel.setCurrentQuestion(examQuestions.get(viewHolder.position));
            updateView(viewHolder);
            notifyDataSetChanged();
        }
    };
}
