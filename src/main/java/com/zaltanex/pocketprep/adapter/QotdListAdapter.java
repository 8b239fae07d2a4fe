/*
 * Binds a list of question-of-the-day entries to RecyclerView rows that show month and day labels,
 * the knowledge area, HTML question text and a correct or incorrect marker. onCreateViewHolder
 * inflates the row and gives the holder the adapter's own click listener. onBindViewHolder records
 * the row's position in the holder and draws it through updateView. A tap on the row's clickable
 * view goes from the holder to that listener, which asks the history presentation model to show
 * the tapped entry and then redraws the row. The position stored at bind time is the holder's only
 * link back to the questions list.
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
import com.zaltanex.pocketprep.presentationmodel.QotdHistoryPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.QotdPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.QuestionPresentationModel;

import java.util.List;

public class QotdListAdapter extends RecyclerView.Adapter<QotdListAdapter.ViewHolder> {

    /**
     * Receives the showQuestion call when a row is tapped.
     */
    private final QotdHistoryPresentationModel qotdHistoryPresentationModel;
    /**
     * Backing list, indexed by each holder's bound position; its size is the item count.
     */
    private final List<QotdPresentationModel> questions;
    /**
     * Layout inflated for each row. Any view id it lacks leaves the matching holder field null,
     * and updateView skips null fields.
     */
    private final int listItemLayoutId;

    public QotdListAdapter(QotdHistoryPresentationModel qotdHistoryPresentationModel, List<QotdPresentationModel> questions, int listItemLayoutId) {
        this.qotdHistoryPresentationModel = qotdHistoryPresentationModel;
        this.questions = questions;
        this.listItemLayoutId = listItemLayoutId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(listItemLayoutId, parent, false);
        ViewHolder vh = new ViewHolder(v, onAnswerItemListener);

        // The month, day and knowledge-area labels are looked up only here. The text view and both
        // icons were already set by the ViewHolder constructor, so those lookups repeat its work.
        vh.monthLabel = v.findViewById(R.id.monthLabel);
        vh.dayLabel = v.findViewById(R.id.dayLabel);
        vh.questionTextView = v.findViewById(R.id.textView);
        vh.knowledgeAreaLabel = v.findViewById(R.id.knowledgeAreaLabel);
        vh.correctAnswerIcon = v.findViewById(R.id.correctAnswerIcon);
        vh.incorrectAnswerIcon = v.findViewById(R.id.incorrectAnswerIcon);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Saved so that a later click and updateView can find the entry. It stays unchanged until
        // the holder is bound again.
        holder.position = position;
        updateView(holder);
    }

    /**
     * Redraws a holder from the entry at its stored position. Each branch sets both icons because
     * a recycled holder keeps whatever the previous entry left. Answered correctly shows only the
     * correct icon, answered wrongly shows only the incorrect one, and unanswered shows neither.
     */
    private void updateView(ViewHolder holder) {
        QotdPresentationModel qotdPresentationModel = questions.get(holder.position);
        QuestionPresentationModel questionPresentationModel = qotdPresentationModel.getQuestionPresentationModel();

        if (holder.monthLabel != null) {
            holder.monthLabel.setText(qotdPresentationModel.getMonthLabel());
        }
        if (holder.dayLabel != null) {
            holder.dayLabel.setText(qotdPresentationModel.getDayLabel());
        }
        if (holder.knowledgeAreaLabel != null) {
            holder.knowledgeAreaLabel.setText(qotdPresentationModel.getQuestionPresentationModel().getKnowledgeArea());
        }
        if (qotdPresentationModel.isAnswered()) {
            if (qotdPresentationModel.isAnsweredCorrectly()) {
                if (holder.correctAnswerIcon != null) {
                    holder.correctAnswerIcon.setVisibility(View.VISIBLE);
                }
                if (holder.incorrectAnswerIcon != null) {
                    holder.incorrectAnswerIcon.setVisibility(View.GONE);
                }
            } else {
                if (holder.correctAnswerIcon != null) {
                    holder.correctAnswerIcon.setVisibility(View.GONE);
                }
                if (holder.incorrectAnswerIcon != null) {
                    holder.incorrectAnswerIcon.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (holder.correctAnswerIcon != null) {
                holder.correctAnswerIcon.setVisibility(View.GONE);
            }
            if (holder.incorrectAnswerIcon != null) {
                holder.incorrectAnswerIcon.setVisibility(View.GONE);
            }
        }
        if (holder.questionTextView != null) {
            String questionHtml = questionPresentationModel.getQuestionHtml();
            // No image getter is passed; HtmlListTagHandler receives the tags that Html does not
            // handle itself.
            holder.questionTextView.setText(Html.fromHtml(questionHtml, null, new HtmlListTagHandler()));
        }
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    /**
     * Holds the row's views, its bound position and the click listener. A click on the clickable
     * view is forwarded to clickListener together with the holder itself.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View background;
        public int position;
        public View clickable;
        public IItemClickListener clickListener;

        TextView dayLabel;
        TextView monthLabel;
        TextView questionTextView;
        TextView knowledgeAreaLabel;
        ImageView correctAnswerIcon;
        ImageView incorrectAnswerIcon;

        public ViewHolder(View v, IItemClickListener clickListener) {
            super(v);
            this.background = v;
            this.clickable = v.findViewById(R.id.clickable);
            this.questionTextView = v.findViewById(R.id.textView);
            this.incorrectAnswerIcon = v.findViewById(R.id.incorrectAnswerIcon);
            this.correctAnswerIcon = v.findViewById(R.id.correctAnswerIcon);
            this.clickListener = clickListener;

            // When the layout has no clickable view, the row gets no click listener and ignores
            // taps.
            if (clickable != null) {
                clickable.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(this);
        }

        public interface IItemClickListener {
            void onItemClick(ViewHolder viewHolder);
        }
    }


    /**
     * Created along with the adapter, so it exists before onCreateViewHolder passes it to each
     * holder. It shows the tapped entry through the history model, then redraws only that row from
     * the current list data.
     */
    private ViewHolder.IItemClickListener onAnswerItemListener = new ViewHolder.IItemClickListener() {
        @Override
        public void onItemClick(ViewHolder viewHolder) {
            qotdHistoryPresentationModel.showQuestion(questions.get(viewHolder.position));
            updateView(viewHolder);
        }
    };
}
