/*
 * Shows one question: its text, an optional image, an optional passage behind a details toggle,
 * and the list of possible answers. The presentation model and answer adapter are injected through
 * setters. onCreateView binds the views, routes taps back to the model, then calls updateDisplay.
 * updateDisplay reads everything from the model, and the listener callback updateQuestionDisplay
 * simply reruns it. HTML goes to a WebView when the model says it needs one; otherwise it goes to
 * a TextView, and only one of the pair is visible at a time.
 */
package com.zaltanex.pocketprep.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.solovyev.android.views.llm.LinearLayoutManager;
import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.adapter.HtmlListTagHandler;
import com.zaltanex.pocketprep.adapter.PossibleAnswerListAdapter;
import com.zaltanex.pocketprep.model.QuestionImage;
import com.zaltanex.pocketprep.presentationmodel.ExamQuestionPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.QuestionPresentationModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class QuestionFragment  extends BaseFragment implements ExamQuestionPresentationModel.ExamQuestionListener {

    /**
     * The view fields stay null until onCreateView runs, which is why updateDisplay null-checks
     * them before touching them.
     */
    TextView questionTextView;
    WebView questionWebView;
    ImageView questionImageView;
    Button detailsButton;
    TextView passageTextView;
    ImageView passageImageView;
    WebView passageWebView;

    RecyclerView answersRecyclerView;
    /**
     * The adapter reaches the RecyclerView only inside updateDisplay, so an adapter set after the
     * view exists shows up only at the next refresh.
     */
    private PossibleAnswerListAdapter answerListAdapter;

    private QuestionPresentationModel questionPresentationModel;

    /**
     * The setter does not refresh anything; the caller must call updateDisplay, or rely on
     * onCreateView doing so.
     */
    public void setQuestionPresentationModel(QuestionPresentationModel questionPresentationModel) {
        this.questionPresentationModel = questionPresentationModel;
    }

    public void setAnswerListAdapter(PossibleAnswerListAdapter answerListAdapter) {
        this.answerListAdapter = answerListAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View fragment = inflater.inflate(R.layout.fragment_question, container, false);

        ViewGroup questionContentLayout = (ViewGroup) fragment.findViewById(R.id.questionContentLayout);

        questionTextView = (TextView) fragment.findViewById(R.id.textView);
        questionWebView = (WebView) fragment.findViewById(R.id.webView);
        questionImageView = (ImageView) fragment.findViewById(R.id.questionImageView);
        // The tap handlers assume the model has been set before the user can tap; with no model
        // they would throw.
        questionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionFragment.this.questionPresentationModel.showQuestionImageViewer();
            }
        });

        detailsButton = (Button) fragment.findViewById(R.id.showDetailsButton);
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionFragment.this.questionPresentationModel.togglePassageHidden();
            }
        });

        passageTextView = (TextView) fragment.findViewById(R.id.passageTextView);
        passageWebView = (WebView) fragment.findViewById(R.id.passageWebView);
        passageImageView = (ImageView) fragment.findViewById(R.id.passageImageView);
        passageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionFragment.this.questionPresentationModel.showPassageImageViewer();
            }
        });

        // Disabling change animations makes a changed answer row redraw in place instead of
        // cross-fading between old and new content.
        answersRecyclerView = (RecyclerView) fragment.findViewById(R.id.answersRecyclerView);
        ((SimpleItemAnimator) answersRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        answersRecyclerView.setLayoutManager(layoutManager);

        // Fills the new views from whatever model and adapter were injected before creation.
        updateDisplay();

        return fragment;
    }

    /**
     * Each part of the screen is refreshed only if its views exist. The adapter is attached even
     * when no model is set.
     */
    public void updateDisplay() {
        if (questionPresentationModel != null) {
            String html = questionPresentationModel.getQuestionHtml();
            // The model decides the renderer. When a WebView is needed, the HTML is wrapped with
            // the colour "#BBB" before loading.
            if (QuestionPresentationModel.getRequiresWebViewRendering(html)) {
                html = QuestionPresentationModel.getWrappedHtml(html, "#BBB");

                if (questionWebView != null) {
                    questionWebView.setVisibility(View.VISIBLE);
                    questionWebView.loadData(html, "text/html", null);
                    // 0x00000000 is fully transparent ARGB, so the fragment's background shows
                    // behind the page.
                    questionWebView.setBackgroundColor(0x00000000);
                    questionTextView.setVisibility(View.GONE);
                }
            } else {
                if (questionTextView != null) {
                    questionTextView.setVisibility(View.VISIBLE);
                    // The tag handler is passed to Html.fromHtml to handle tags that fromHtml does
                    // not render itself.
                    questionTextView.setText(Html.fromHtml(html, null, new HtmlListTagHandler()));
                    questionWebView.setVisibility(View.GONE);
                }
            }

            if (questionImageView != null) {
                QuestionImage image = questionPresentationModel.getQuestionImage();
                // Reading the file needs a context; while detached, getActivity() returns null and
                // the image is hidden instead.
                if (image != null && getActivity() != null) {
                    File imageFile;
                    try {
                        // image.path is resolved against the app's private files directory.
                        imageFile = new File(getActivity().getFilesDir(), image.path);
                        FileInputStream fis = new FileInputStream(imageFile);
                        Drawable d = Drawable.createFromStream(fis, null);
                        fis.close();

                        questionImageView.setImageDrawable(d);
                        questionImageView.setVisibility(View.VISIBLE);
                    } catch (IOException e) {
                        questionImageView.setVisibility(View.GONE);
                    }
                } else {
                    questionImageView.setVisibility(View.GONE);
                }
            }

            if (detailsButton != null) {
                // The button appears only when there is a passage, but its label still tracks the
                // hidden flag while the button is gone.
                if (questionPresentationModel.hasPassage()) {
                    detailsButton.setVisibility(View.VISIBLE);
                } else {
                    detailsButton.setVisibility(View.GONE);
                }
                if (questionPresentationModel.isPassageHidden()) {
                    detailsButton.setText("Show Details");
                } else {
                    detailsButton.setText("Hide Details");
                }
            }

            if (passageImageView != null) {
                QuestionImage image = questionPresentationModel.getPassageImage();
                // As for the question image, a detached fragment loads nothing here.
                if (image != null && getActivity() != null) {
                    File imageFile;
                    try {
                        imageFile = new File(getActivity().getFilesDir(), image.path);
                        FileInputStream fis = new FileInputStream(imageFile);
                        Drawable d = Drawable.createFromStream(fis, null);
                        fis.close();

                        passageImageView.setImageDrawable(d);
                        // Once loaded, the passage image obeys the same hidden flag as the passage
                        // text.
                        passageImageView.setVisibility(questionPresentationModel.isPassageHidden() ? View.GONE : View.VISIBLE);
                    } catch (IOException e) {
                        passageImageView.setVisibility(View.GONE);
                    }
                } else {
                    passageImageView.setVisibility(View.GONE);
                }
            }

            // Reuses the html variable for the passage, with the same WebView or TextView choice
            // as the question.
            if (questionPresentationModel.hasPassageHtml()) {
                html = questionPresentationModel.getPassageHtml();
                if (QuestionPresentationModel.getRequiresWebViewRendering(html)) {
                    html = QuestionPresentationModel.getWrappedHtml(html, "#BBB");

                    if (passageWebView != null) {
                        // The passage is visible unless the model marks it hidden. The other view
                        // of the pair is always set to GONE.
                        passageWebView.setVisibility(questionPresentationModel.isPassageHidden() ? View.GONE : View.VISIBLE);
                        passageWebView.loadData(html, "text/html", null);
                        passageWebView.setBackgroundColor(0x00000000);
                        passageTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (passageTextView != null) {
                        passageTextView.setVisibility(questionPresentationModel.isPassageHidden() ? View.GONE : View.VISIBLE);
                        passageTextView.setText(Html.fromHtml(html, null, new HtmlListTagHandler()));
                        passageWebView.setVisibility(View.GONE);
                    }
                }
            } else {
                // With no passage HTML, both passage views are hidden, whatever the hidden flag
                // says.
                if (passageTextView != null) {
                    passageTextView.setVisibility(View.GONE);
                }
                if (passageWebView != null) {
                    passageWebView.setVisibility(View.GONE);
                }
            }
        }

        // The adapter is set again on every refresh, which makes the RecyclerView rebind all of
        // its rows.
        if (answersRecyclerView != null) {
            if (answerListAdapter != null) {
                answersRecyclerView.setAdapter(answerListAdapter);
            }
        }
    }

    /**
     * The listener callback performs the same full refresh as the fragment does itself.
     */
    @Override
    public void updateQuestionDisplay() {
        updateDisplay();
    }
}
