/*
 * Shows the outcome of one finished exam: it inflates the results layout, binds its labels and
 * fills them from an ExamPresentationModel, with a knowledge-area list underneath. The model can
 * arrive before or after the views exist. Both setPresentationModel and onCreateView call
 * updateDisplay, which does nothing without a model and skips any view still null, so whichever
 * order they run in, the screen is filled once both are present. Taps on the review entry and each
 * resume hand control back to the model.
 */
package com.zaltanex.pocketprep.activity;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.adapter.ExamKnowledgeAreaListAdapter;
import com.zaltanex.pocketprep.presentationmodel.ExamPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.GradePresentationModel;

public class ExamResultsFragment extends BaseFragment {
    /**
     * Package-private view references, null until onCreateView binds them, which is why
     * updateDisplay checks each one.
     */
    TextView examCompletedDateLabel;
    TextView questionCountLabel;
    TextView numberOfCorrectAnswersLabel;
    TextView percentageCorrectLabel;
    TextView numberOfMinutesLabel;
    TextView numberOfSecondsLabel;
    TextView judgementalStatement;
    View reviewAllQuestions;
    CardView resultsHeaderCard;
    View resultsHeaderView;
    private ExamKnowledgeAreaListAdapter knowledgeAreaAdapter;
    private RecyclerView knowledgeAreaRecyclerView;
    private ExamPresentationModel presentationModel;

    /**
     * Stores the model and refreshes at once. Before onCreateView this only stores, because every
     * view is still null, and the later onCreateView call fills them in.
     */
    public void setPresentationModel(ExamPresentationModel presentationModel) {
        this.presentationModel = presentationModel;
        updateDisplay();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag the framework would not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This call is not null-guarded, so a model must be set before the fragment first resumes.
        presentationModel.updateGradeTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_exam_results, container, false);

        resultsHeaderCard = (CardView) fragment.findViewById(R.id.results_header_card);
        resultsHeaderView = fragment.findViewById(R.id.results_header);
        examCompletedDateLabel = (TextView) fragment.findViewById(R.id.examCompletedDate);
        questionCountLabel = (TextView) fragment.findViewById(R.id.questionCountLabel);
        numberOfCorrectAnswersLabel = (TextView) fragment.findViewById(R.id.numberOfCorrectAnswers);
        percentageCorrectLabel = (TextView) fragment.findViewById(R.id.percentageCorrect);
        judgementalStatement = (TextView) fragment.findViewById(R.id.judgementalStatement);
        numberOfMinutesLabel = (TextView) fragment.findViewById(R.id.numberOfMinutes);
        numberOfSecondsLabel = (TextView) fragment.findViewById(R.id.numberOfSeconds);
        reviewAllQuestions = fragment.findViewById(R.id.reviewAllQuestions);
        // The listener reads the field when clicked, so it uses whichever model is current at tap
        // time, not the one present when the view was built.
        reviewAllQuestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentationModel.showQuestionList();
            }
        });

        knowledgeAreaRecyclerView = (RecyclerView) fragment.findViewById(R.id.knowledgeAreaRecycler);
        // The adapter takes the model current at this point; a model set later reaches it through
        // updateDisplay's refresh.
        knowledgeAreaAdapter = new ExamKnowledgeAreaListAdapter(presentationModel, R.layout.list_item_exam_result);
        RecyclerView.LayoutManager knowledgeAreaLayoutManager =
                new LinearLayoutManager(getActivity().getApplicationContext());
        // Vertical list built from the application context rather than the activity.
        knowledgeAreaRecyclerView.setLayoutManager(knowledgeAreaLayoutManager);

        knowledgeAreaRecyclerView.setAdapter(knowledgeAreaAdapter);


        // Fills the labels now if a model was set before the view existed; otherwise
        // setPresentationModel does it later.
        updateDisplay();

        return fragment;
    }

    public void updateDisplay() {
        if (presentationModel != null){
            GradePresentationModel grade = presentationModel.getGrade();
            // With no grade, the header colour and statement keep their layout defaults while the
            // other labels still update.
            if (grade != null) {
                if (resultsHeaderCard != null) {
                    // getColorForGrade yields a colour resource id that getResources resolves, and
                    // the same colour is applied to both the card and the inner header view.
                    resultsHeaderCard.setCardBackgroundColor(getResources().getColor(grade.getColorForGrade()));
                }
                if (resultsHeaderView != null) {
                    resultsHeaderView.setBackgroundColor(getResources().getColor(grade.getColorForGrade()));
                }
                if (judgementalStatement != null){
                    judgementalStatement.setText(grade.getJudgementalStatement());
                }
            }
            if (examCompletedDateLabel != null) {
                examCompletedDateLabel.setText(presentationModel.getExamDateLabel());
            }
            if (questionCountLabel != null) {
                questionCountLabel.setText(presentationModel.getNumberOfQuestionsLabel());
            }
            if (numberOfCorrectAnswersLabel != null) {
                numberOfCorrectAnswersLabel.setText(presentationModel.getCorrectLabel());
            }
            if (percentageCorrectLabel != null) {
                percentageCorrectLabel.setText(presentationModel.getScoreLabel());
            }
            if (numberOfMinutesLabel != null) {
                numberOfMinutesLabel.setText(presentationModel.getExamMinutesLabel());
            }
            if (numberOfSecondsLabel != null) {
                numberOfSecondsLabel.setText(presentationModel.getExamSecondsLabel());
            }
            // Redraws the knowledge area rows from the current model's data.
            if (knowledgeAreaAdapter != null) {
                knowledgeAreaAdapter.setExamPresentationModel(presentationModel);
                knowledgeAreaAdapter.notifyDataSetChanged();
            }
        }
    }
}
