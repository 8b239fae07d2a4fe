/*
 * Shows a question's possible answers as results, reusing PossibleAnswerListAdapter's rows with
 * the result layout. Radio buttons are hidden, every answer is marked correct or incorrect, and
 * the selected answer is highlighted. The correct answer's row can also carry an explanation as
 * HTML text, a WebView or an image, shown or hidden by the question model's explanation flag.
 * onCreateViewHolder replaces the holder's clickListener with a wrapper. For the correct answer
 * the wrapper flips that flag, then it calls the inherited listener and requests a rebind of the
 * row, which runs updateView again.
 */
package com.zaltanex.pocketprep.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.model.QuestionImage;
import com.zaltanex.pocketprep.presentationmodel.QuestionPresentationModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ResultsAnswerListAdapter extends PossibleAnswerListAdapter {

    /**
     * The context must be an Activity, or the cast throws ClassCastException. layoutResourceId is
     * replaced after the superclass constructor has run.
     */
    public ResultsAnswerListAdapter(QuestionPresentationModel questionPresentationModel, String selectedAnswer, PossibleAnswerListener callback, Context context) {
        super(questionPresentationModel, selectedAnswer, callback, (Activity) context);
        this.layoutResourceId = R.layout.list_item_answer_result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder vh = super.onCreateViewHolder(parent, viewType);
        // The superclass's listener is kept and called from the wrapper, so its handling still
        // runs after the toggle.
        final ViewHolder.IItemClickListener parentClickListener = vh.clickListener;
        vh.clickListener = new ViewHolder.IItemClickListener() {
            @Override
            public void onItemClick(ViewHolder viewHolder) {
                String possibleAnswer = possibleAnswers.get(viewHolder.position);
                if (questionPresentationModel.isCorrectAnswer(possibleAnswer)) {
                    questionPresentationModel.toggleExplanationHidden();
                }
                parentClickListener.onItemClick(viewHolder);
                // Rebinding the tapped row makes updateView redraw the label and the explanation
                // views with the toggled flag. For example, when the explanation was hidden, the
                // label turns from "Show Explanation" to "Hide Explanation".
                notifyItemChanged(viewHolder.position);
            }
        };
        return vh;
    }

    @Override
    protected void updateView(ViewHolder holder) {
        // Inherited binding runs first; the code below overrides the parts that differ for
        // results.
        super.updateView(holder);

        String answer = possibleAnswers.get(holder.position);

        if (holder.radioButton != null) {
            holder.radioButton.setVisibility(View.GONE);
        }
        if (holder.background != null) {
            if (isSelectedAnswer(answer)) {
                holder.background.setBackgroundColor(holder.endColor);
            } else {
                holder.background.setBackgroundColor(holder.startColor);
            }
        }
        // Each row's icon depends on whether that answer is correct, not on what was selected, so
        // all answers are marked.
        Boolean isCorrectAnswer = questionPresentationModel.isCorrectAnswer(answer);
        if (holder.correctAnswerIconView != null) {
            holder.correctAnswerIconView.setVisibility(isCorrectAnswer ? View.VISIBLE : View.GONE);
        }
        if (holder.incorrectAnswerIconView != null) {
            holder.incorrectAnswerIconView.setVisibility(isCorrectAnswer ? View.GONE : View.VISIBLE);
        }
        // Only the correct answer's row carries explanation views, and only when the question has
        // an explanation. All other rows hide them in the else branch, because recycled holders
        // keep their earlier visibility.
        if (isCorrectAnswer && questionPresentationModel.hasExplanation()) {
            if (holder.showHideExplain != null) {
                holder.view.setOnClickListener(null);
                holder.showHideExplain.setVisibility(View.VISIBLE);
                holder.showHideExplain.setText(questionPresentationModel.isExplanationHidden() ? "Show Explanation" : "Hide Explanation");
            }
            if (questionPresentationModel.hasExplanationHtml()) {
                String explanationHtml = questionPresentationModel.getExplanationHtml();
                // HTML that the model says needs a WebView is wrapped with the colour #767676 and
                // loaded into the WebView on a transparent background, and the text view is
                // hidden. Other HTML goes through Html.fromHtml into the text view, and the
                // WebView is hidden. Either view's visibility follows the hidden flag.
                if (QuestionPresentationModel.getRequiresWebViewRendering(explanationHtml)) {
                    String styledHtml = QuestionPresentationModel.getWrappedHtml(explanationHtml, "#767676");
                    if (holder.explainWebView != null) {
                        holder.explainWebView.setVisibility(questionPresentationModel.isExplanationHidden() ? View.GONE : View.VISIBLE);
                        holder.explainWebView.loadData(styledHtml, "text/html", null);
                        holder.explainWebView.setBackgroundColor(0x00000000);
                        holder.explainTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (holder.explainTextView != null) {
                        holder.explainTextView.setVisibility(questionPresentationModel.isExplanationHidden() ? View.GONE : View.VISIBLE);
                        holder.explainTextView.setText(Html.fromHtml(explanationHtml, null, new HtmlListTagHandler()));
                        holder.explainWebView.setVisibility(View.GONE);
                    }
                }
            } else {
                // With no explanation HTML both views are hidden, leaving only the image, if there
                // is one.
                holder.explainWebView.setVisibility(View.GONE);
                holder.explainTextView.setVisibility(View.GONE);
            }
            if (holder.explainImageView != null) {
                // The image is read from the app's files directory at its stored path, and its
                // visibility follows the same hidden flag as the text. An IOException, such as a
                // missing file, hides the view instead of failing the bind. A null image or
                // context also hides it.
                QuestionImage explainImage = questionPresentationModel.getExplanationImage();
                if (explainImage != null && context != null) {
                    try {
                        final File questionImageFile = new File(context.getFilesDir(), explainImage.path);
                        FileInputStream stream = new FileInputStream(questionImageFile);
                        Drawable image = Drawable.createFromStream(stream, null);
                        stream.close();
                        holder.explainImageView.setImageDrawable(image);
                        holder.explainImageView.setVisibility(questionPresentationModel.isExplanationHidden() ? View.GONE : View.VISIBLE);
                    } catch (IOException e) {
                        holder.explainImageView.setVisibility(View.GONE);
                    }
                } else {
                    holder.explainImageView.setVisibility(View.GONE);
                }
            }
        } else {
            if (holder.showHideExplain != null) {
                holder.showHideExplain.setVisibility(View.GONE);
            }
            if (holder.explainTextView != null) {
                holder.explainTextView.setVisibility(View.GONE);
            }
            if (holder.explainWebView != null) {
                holder.explainWebView.setVisibility(View.GONE);
            }
            if (holder.explainImageView != null) {
                holder.explainImageView.setVisibility(View.GONE);
            }
        }
    }
}
