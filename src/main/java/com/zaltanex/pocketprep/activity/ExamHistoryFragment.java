/*
 * Shows summary figures from the exam history model above a nested ExamListFragment that lists the
 * model's exams. The figures are totals, correct answers, score, exam count, best score, and a
 * grade-based color and statement. The host must inject the context, the data store helper and the
 * model before the view is created. onCreateView reads the model's exam list once and hands it to
 * the child fragment. updateDisplay copies current model values into whichever views exist and
 * then refreshes the child list, so it can be called again after the model changes.
 */
package com.zaltanex.pocketprep.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.datastore.DataStoreHelper;
import com.zaltanex.pocketprep.presentationmodel.ExamHistoryPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.GradePresentationModel;

public class ExamHistoryFragment extends BaseFragment {

    Context context;
    DataStoreHelper dataStoreHelper;
    TextView questionCountLabel;
    TextView percentageCorrectLabel;
    TextView numberOfCorrectAnswersLabel;
    TextView examCountLabel;
    TextView judgementalStatement;
    View resultsHeaderView;
    CardView resultsHeaderCardView;
    TextView bestGradeLabel;
    /**
     * Must be set before onCreateView, which calls getExams on it without a null check.
     */
    private ExamHistoryPresentationModel examHistoryPresentationModel;
    private ExamListFragment examListFragment;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDataStoreHelper(DataStoreHelper dataStoreHelper) {
        this.dataStoreHelper = dataStoreHelper;
    }

    public void setExamHistoryPresentationModel(ExamHistoryPresentationModel examHistoryPresentationModel) {
        this.examHistoryPresentationModel = examHistoryPresentationModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_exam_history, container, false);

        //Results header
        resultsHeaderView = fragment.findViewById(R.id.results_header);
        resultsHeaderCardView = (CardView) fragment.findViewById(R.id.results_header_card);
        questionCountLabel = (TextView) fragment.findViewById(R.id.questionCountLabel);
        numberOfCorrectAnswersLabel = (TextView) fragment.findViewById(R.id.numberOfCorrectAnswers);
        percentageCorrectLabel = (TextView) fragment.findViewById(R.id.percentageCorrect);
        judgementalStatement = (TextView) fragment.findViewById(R.id.judgementalStatement);
        examCountLabel = (TextView) fragment.findViewById(R.id.examCountLabel);
        bestGradeLabel = (TextView) fragment.findViewById(R.id.bestGradeLabel);

        // A new child list fragment is built on each view creation. The exam list is read from the
        // model only here; updateDisplay does not fetch it again.
        examListFragment = new ExamListFragment();
        // The row layout must be set before setExams, because setExams builds its adapter from the
        // layout id stored at that moment.
        examListFragment.setListItemLayoutId(R.layout.list_item_exam_result);
        examListFragment.setExams(examHistoryPresentationModel.getExams());

        // Using the child fragment manager ties the list fragment's lifecycle to this fragment's.
        final FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.examListFragment, examListFragment).commit();

        updateDisplay();

        return fragment;
    }

    /**
     * Every view is null-checked because this may run before onCreateView. When there is no grade,
     * the colors and statement keep their previous values.
     */
    public void updateDisplay() {
        if (examHistoryPresentationModel != null) {
            GradePresentationModel gradePresentationModel = examHistoryPresentationModel.getGrade();

            if (gradePresentationModel != null) {
                //Grade colors and judgemental statement
                if (resultsHeaderCardView != null) {
                    // The grade gives a color resource id, which is resolved to an actual color
                    // here for both the card and the header.
                    resultsHeaderCardView.setCardBackgroundColor(getResources().getColor(gradePresentationModel.getColorForGrade()));
                }
                if (resultsHeaderView != null) {
                    resultsHeaderView.setBackgroundColor(getResources().getColor(gradePresentationModel.getColorForGrade()));
                }
                if (judgementalStatement != null) {
                    judgementalStatement.setText(gradePresentationModel.getJudgementalStatement());
                }
            }

            //Total questions
            if (questionCountLabel != null) {
                questionCountLabel.setText(examHistoryPresentationModel.getTotalLabel());
            }

            //Number correct
            if (numberOfCorrectAnswersLabel != null) {
                numberOfCorrectAnswersLabel.setText(examHistoryPresentationModel.getCorrectLabel());
            }

            //Score
            if (percentageCorrectLabel != null) {
                percentageCorrectLabel.setText(examHistoryPresentationModel.getScoreLabel());
            }

            //Exam Count
            if (examCountLabel != null) {
                examCountLabel.setText(examHistoryPresentationModel.getExamCountLabel());
            }

            //Best grade
            if (bestGradeLabel != null) {
                bestGradeLabel.setText(examHistoryPresentationModel.getBestScoreLabel());
            }
        }

        // The child list is refreshed even when the history model is null.
        if (examListFragment != null) {
            examListFragment.updateDisplay();
        }
    }

}
