/*
 * Shows a question's possible answers during practice and reveals each answer's correctness only
 * after it has been tried. The question model's attemptedAnswers collection is the shared state.
 * The constructor seeds it with an already selected answer, the wrapped click listener adds tapped
 * answers, and updateView reads it to decide per row between a radio button and a correct or
 * incorrect icon. For example, with A correct and B wrong, tapping B marks B incorrect while A
 * keeps its radio button. Tapping A marks it correct and shows its explanation controls, and a
 * further tap on A flips the explanation flag.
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

public class ShowAsIGoAnswerListAdapter extends PossibleAnswerListAdapter {

    /**
     * The context must be an Activity, or the cast fails. A selected answer passed in counts as
     * attempted from the start, so its correctness shows on the first bind; null adds nothing.
     */
    public ShowAsIGoAnswerListAdapter(QuestionPresentationModel questionPresentationModel, String selectedAnswer, PossibleAnswerListener callback, Context context) {
        super(questionPresentationModel, selectedAnswer, callback, (Activity) context);
        if (selectedAnswer != null) {
            questionPresentationModel.attemptedAnswers.add(selectedAnswer);
        }
        this.layoutResourceId = R.layout.list_item_answer_result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder vh = super.onCreateViewHolder(parent, viewType);
        // The superclass's listener is kept, so its handling runs after the attempt is recorded or
        // the flag is toggled.
        final ViewHolder.IItemClickListener parentClickListener = vh.clickListener;
        vh.clickListener = new ViewHolder.IItemClickListener() {
            @Override
            public void onItemClick(ViewHolder viewHolder) {
                String possibleAnswer = possibleAnswers.get(viewHolder.position);
                // The first tap records the attempt; later taps on the correct answer toggle its explanation
                if (!questionPresentationModel.attemptedAnswers.contains(possibleAnswer)) {
                    questionPresentationModel.attemptedAnswers.add(possibleAnswer);
                } else if (questionPresentationModel.isCorrectAnswer(possibleAnswer)) {
                    questionPresentationModel.toggleExplanationHidden();
                }
                // This wrapper requests no rebind itself, so the updated attempts and flag appear
                // when the row is next bound.
                parentClickListener.onItemClick(viewHolder);
            }
        };
        return vh;
    }

    @Override
    protected void updateView(ViewHolder holder) {
        // Inherited binding runs first; the code below overrides it with state based on attempts.
        super.updateView(holder);

        String answer = possibleAnswers.get(holder.position);

        if (holder.radioButton != null) {
            // The radio button stays only on answers not yet attempted; once an answer is tried,
            // its icon takes the radio button's place.
            holder.radioButton.setVisibility(questionPresentationModel.attemptedAnswers.contains(answer) ? View.GONE : View.VISIBLE);
        }
        if (holder.background != null) {
            // Highlighting follows isSelectedAnswer, not attemptedAnswers.
            if (isSelectedAnswer(answer)) {
                holder.background.setBackgroundColor(holder.endColor);
            } else {
                holder.background.setBackgroundColor(holder.startColor);
            }
        }
        // Attempted answers show their correctness. The correct one also gets the explanation
        // controls when the question has an explanation, and a wrong one hides them.
        if (questionPresentationModel.attemptedAnswers.contains(answer)) {
            Boolean isCorrectAnswer = questionPresentationModel.isCorrectAnswer(answer);
            if (holder.correctAnswerIconView != null) {
                holder.correctAnswerIconView.setVisibility(isCorrectAnswer ? View.VISIBLE : View.GONE);
            }
            if (holder.incorrectAnswerIconView != null) {
                holder.incorrectAnswerIconView.setVisibility(isCorrectAnswer ? View.GONE : View.VISIBLE);
            }
            if (isCorrectAnswer && questionPresentationModel.hasExplanation()) {
                if (holder.showHideExplain != null) {
                    holder.showHideExplain.setVisibility(View.VISIBLE);
                    holder.view.setOnClickListener(null);
                    holder.showHideExplain.setText(questionPresentationModel.isExplanationHidden() ? "Show Explanation" : "Hide Explanation");
                }
                if (questionPresentationModel.hasExplanationHtml()) {
                    String explanationHtml = questionPresentationModel.getExplanationHtml();
                    // HTML that needs a WebView is wrapped with the colour #767676 and loaded
                    // there on a transparent background, and the text view is hidden. Other HTML
                    // goes through Html.fromHtml into the text view, and the WebView is hidden.
                    // Either view's visibility follows the hidden flag.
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
                    // With no explanation HTML both views are hidden, leaving only the image, if
                    // there is one.
                    holder.explainWebView.setVisibility(View.GONE);
                    holder.explainTextView.setVisibility(View.GONE);
                }
                if (holder.explainImageView != null) {
                    // The image is read from the app's files directory at its stored path and
                    // follows the hidden flag. An IOException from opening or reading it hides the
                    // view instead of failing the bind, and so does a null image or context.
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
                // A wrong attempted answer hides all explanation views, which a recycled holder
                // may still show from an earlier correct row.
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
        } else {
            // Untried answers show neither icon nor explanation. Every view is reset because
            // recycled holders keep what an earlier row set.
            if (holder.correctAnswerIconView != null) {
                holder.correctAnswerIconView.setVisibility(View.GONE);
            }
            if (holder.incorrectAnswerIconView != null) {
                holder.incorrectAnswerIconView.setVisibility(View.GONE);
            }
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
