/*
 * Shows today's question through a child QuestionFragment and swaps an image viewer into the same
 * container when asked. The answer adapter depends on the model. Before the result is revealed, a
 * PossibleAnswerListAdapter takes taps. Afterwards, a ResultsAnswerListAdapter marks the outcome
 * and the label reads correct or incorrect. Taps come back through answerSelected, which stores
 * the answer in the QotdPresentationModel, and updateDisplay rebuilds the whole view from that
 * model's current state.
 */
package com.zaltanex.pocketprep.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.adapter.PossibleAnswerListAdapter;
import com.zaltanex.pocketprep.adapter.ResultsAnswerListAdapter;
import com.zaltanex.pocketprep.model.QuestionImage;
import com.zaltanex.pocketprep.presentationmodel.QotdHistoryPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.QotdPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.QuestionPresentationModel;

/**
 * Today's question: the answer picked is saved, Check Answer reveals whether it was right, and
 * the history of past days is one tap away. Both models must be set before the view is created.
 */
public class QotdQuestionFragment extends BaseFragment
        implements PossibleAnswerListAdapter.PossibleAnswerListener, QuestionPresentationModel.QuestionListener {

    private QotdHistoryPresentationModel qotdHistoryPresentationModel;
    private QotdPresentationModel qotdPresentationModel;
    /**
     * Replaced on each updateDisplay. answerSelected updates whichever adapter is current, so this
     * is null until the view has been built.
     */
    private PossibleAnswerListAdapter answerListAdapter;

    private Button checkAnswerButton;
    private TextView resultLabel;

    public void setQotdHistoryPresentationModel(QotdHistoryPresentationModel qotdHistoryPresentationModel) {
        this.qotdHistoryPresentationModel = qotdHistoryPresentationModel;
    }

    public void setQotdPresentationModel(QotdPresentationModel qotdPresentationModel) {
        this.qotdPresentationModel = qotdPresentationModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_qotd_question, container, false);

        checkAnswerButton = (Button) fragment.findViewById(R.id.checkAnswerButton);
        checkAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler changes no view itself; the label and the adapter only change on a
                // later updateDisplay.
                qotdPresentationModel.checkAnswer();
            }
        });
        resultLabel = (TextView) fragment.findViewById(R.id.resultLabel);
        fragment.findViewById(R.id.showHistoryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qotdHistoryPresentationModel.showQuestionHistory();
            }
        });

        updateDisplay();

        return fragment;
    }

    /**
     * Does nothing until the view exists; the question is shown anew for the current model.
     */
    public void updateDisplay() {
        // checkAnswerButton is set only in onCreateView. isAdded stops work on a detached
        // fragment, since getActivity and getChildFragmentManager are used below.
        if (checkAnswerButton == null || !isAdded()) {
            return;
        }
        QuestionPresentationModel questionPresentationModel = qotdPresentationModel.getQuestionPresentationModel();
        // Registered each time so that the question model's showQuestion and showImageViewer calls
        // reach this fragment.
        questionPresentationModel.setCallback(this);
        // A checked answer gets the results adapter and a correct or incorrect label. An unchecked
        // one gets the selectable adapter, and the label is hidden just below.
        if (qotdPresentationModel.shouldShowResult()) {
            answerListAdapter = new ResultsAnswerListAdapter(questionPresentationModel, qotdPresentationModel.getAnswer(), this, getActivity());
            resultLabel.setText(qotdPresentationModel.isAnsweredCorrectly() ? R.string.answer_correct : R.string.answer_incorrect);
        } else {
            answerListAdapter = new PossibleAnswerListAdapter(questionPresentationModel, qotdPresentationModel.getAnswer(), this, getActivity());
        }
        resultLabel.setVisibility(qotdPresentationModel.shouldShowResult() ? View.VISIBLE : View.GONE);
        // Check Answer shows only while the result is hidden and an answer is picked. For example,
        // answered but unchecked shows it, while checked or unanswered hides it.
        checkAnswerButton.setVisibility(!qotdPresentationModel.shouldShowResult() && qotdPresentationModel.isAnswered() ? View.VISIBLE : View.GONE);
        showQuestion(questionPresentationModel);
    }

    @Override
    public void answerSelected(String answer) {
        // The answer is read back from the model rather than taken from the argument, so the
        // adapter highlights whatever the model kept.
        qotdPresentationModel.setAnswer(answer);
        answerListAdapter.setSelectedAnswer(qotdPresentationModel.getAnswer());
        // Picking the first answer makes Check Answer appear without a full redraw.
        checkAnswerButton.setVisibility(!qotdPresentationModel.shouldShowResult() && qotdPresentationModel.isAnswered() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showQuestion(QuestionPresentationModel questionPresentationModel) {
        QuestionFragment questionFragment = new QuestionFragment();
        questionFragment.setQuestionPresentationModel(questionPresentationModel);
        questionFragment.setAnswerListAdapter(answerListAdapter);
        // replace keeps a single child in the questionFragment container, so the question and the
        // image viewer take turns there.
        getChildFragmentManager().beginTransaction().replace(R.id.questionFragment, questionFragment).commit();
    }

    @Override
    public void showImageViewer(QuestionImage questionImage) {
        ImageViewerFragment imageViewerFragment = new ImageViewerFragment();
        imageViewerFragment.setQuestionPresentationModel(qotdPresentationModel.getQuestionPresentationModel());
        imageViewerFragment.setQuestionImage(questionImage);
        // The viewer takes the question's place until showQuestion or updateDisplay puts the
        // question back.
        getChildFragmentManager().beginTransaction().replace(R.id.questionFragment, imageViewerFragment).commit();
    }
}
