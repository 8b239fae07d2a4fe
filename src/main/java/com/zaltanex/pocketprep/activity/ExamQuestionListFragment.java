/*
 * Shows the exam's question list between next and previous controls, with a label that returns to
 * the current question. onCreateView wires those controls to the exam model and adds a
 * QuestionListFragment child loaded with the exam's questions. It then calls updateDisplay, which
 * refreshes the flag menu title, button visibility and label text, and passes the refresh on to
 * the child list. The exam model may be set before or after the view is built, and the child is
 * updated in either case.
 */
package com.zaltanex.pocketprep.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.presentationmodel.ExamPresentationModel;

public class ExamQuestionListFragment extends BaseFragment {

    private ExamPresentationModel examPresentationModel;

    private Menu menu;

    private ImageButton prevButton;
    private ImageButton nextButton;
    private TextView navigateTestLabel;

    private QuestionListFragment questionListFragment;

    /**
     * Before onCreateView the child list is null, so the model is only stored and onCreateView
     * hands it to the child. If the view already exists, the new model and its questions are
     * pushed to the existing child.
     */
    public void setExamPresentationModel(ExamPresentationModel examPresentationModel) {
        this.examPresentationModel = examPresentationModel;

        if (questionListFragment != null) {
            questionListFragment.setExamPresentationModel(examPresentationModel);
            questionListFragment.setExamQuestions(examPresentationModel.getExamQuestions());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_exam_question_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;

        MenuItem flagQuestionItem = menu.findItem(R.id.action_flag_question);
        // As in updateDisplay, the flag title reflects the exam's current question, not a question
        // chosen in the list.
        flagQuestionItem.setTitle(examPresentationModel.getCurrentQuestion().getQuestionPresentationModel().isFlagged() ? R.string.unflag_question : R.string.flag_question);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super is called first and its result is returned unchanged. The flag action only
        // refreshes the child list here, so its flag markers redraw after the toggle made
        // elsewhere.
        boolean result = super.onOptionsItemSelected(item);

        int id = item.getItemId();
        if (id == R.id.action_flag_question) {
            questionListFragment.updateDisplay();
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment =  inflater.inflate(R.layout.fragment_exam_questions_list, container, false);

        nextButton = (ImageButton)fragment.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                examPresentationModel.showNextQuestion();
            }
        });

        prevButton = (ImageButton)fragment.findViewById(R.id.prevButton);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                examPresentationModel.showPrevQuestion();
            }
        });

        navigateTestLabel = (TextView)fragment.findViewById(R.id.navigateTestLabel);

        View navigateTest = fragment.findViewById(R.id.navigateTest);
        navigateTestLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the user back from the list to the single question the exam is on.
                examPresentationModel.showCurrentQuestion();
            }
        });

        questionListFragment = new QuestionListFragment();
        // The row layout is given before the child is committed, so the list uses it when it first
        // builds rows.
        questionListFragment.setListItemLayoutId(R.layout.list_item_question);
        questionListFragment.setExamPresentationModel(examPresentationModel);
        questionListFragment.setExamQuestions(examPresentationModel.getExamQuestions());

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.questionListFragment, questionListFragment).commit();

        // Both the menu and the child's own view may not exist yet, which updateDisplay and its
        // null checks allow for.
        updateDisplay();

        return fragment;
    }

    public void updateDisplay() {
        if (menu != null) {
            MenuItem flagQuestionItem = menu.findItem(R.id.action_flag_question);
            flagQuestionItem.setTitle(examPresentationModel.getCurrentQuestion().getQuestionPresentationModel().isFlagged() ? R.string.unflag_question : R.string.flag_question);
        }

        if (nextButton != null) {
            nextButton.setVisibility(examPresentationModel.hasNextQuestion() ? View.VISIBLE : View.INVISIBLE);
        }
        if (prevButton != null) {
            prevButton.setVisibility(examPresentationModel.hasPrevQuestion() ? View.VISIBLE : View.INVISIBLE);
        }
        if (navigateTestLabel != null) {
            // This screen is the list itself, so the label always reads as hiding the questions.
            // Clicking it returns to the current question.
            navigateTestLabel.setText(R.string.hide_questions);
        }

        if (questionListFragment != null) {
            questionListFragment.updateDisplay();
        }
    }

}
