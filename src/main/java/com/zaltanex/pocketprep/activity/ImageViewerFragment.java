/*
 * Shows one question image full screen in a WebView with zoom controls, loading it from a file in
 * the app's internal files directory. The close button asks the QuestionPresentationModel to show
 * the question again. The model and the QuestionImage must both be set through their setters
 * before the view is created, because onCreateView uses both.
 */
package com.zaltanex.pocketprep.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.model.QuestionImage;
import com.zaltanex.pocketprep.presentationmodel.QuestionPresentationModel;

import java.io.File;

public class ImageViewerFragment extends BaseFragment {

    WebView webView;
    private ImageButton closeButton;

    private QuestionPresentationModel questionPresentationModel;

    public void setQuestionPresentationModel(QuestionPresentationModel questionPresentationModel) {
        this.questionPresentationModel = questionPresentationModel;
    }

    private QuestionImage questionImage;

    public void setQuestionImage(QuestionImage questionImage) {
        this.questionImage = questionImage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_image_viewer, container, false);

        webView = (WebView) fragment.findViewById(R.id.imageWebView);
        webView.getSettings().setBuiltInZoomControls(true);
        // Overview mode zooms out so that a large image first fits the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);

        closeButton = (ImageButton) fragment.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionPresentationModel.showQuestion();
            }
        });

        updateDisplay();

        return fragment;
    }


    /**
     * Runs only once webView exists. questionImage.path is resolved relative to getFilesDir(), so
     * a path of "img/q1.png" loads that file from inside the app's files directory.
     */
    public void updateDisplay() {
        if (webView != null) {
            File questionImageFile = new File(getActivity().getFilesDir(), questionImage.path);
            webView.loadUrl("file:///" + questionImageFile.getAbsolutePath());
            webView.setBackgroundColor(getActivity().getResources().getColor(R.color.primary_dark));
        }
    }


}
