package com.zaltanex.pocketprep.activity;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.presentationmodel.ExamPresentationModel;

/**
 * The question list of a graded exam, limited to the model's knowledge area when it has a filter;
 * a tap shows that question.
 */
public class FilterQuestionListFragment extends QuestionListFragment {

    @Override
    public void setExamPresentationModel(ExamPresentationModel examPresentationModel) {
        // Set before the super call, so whatever that call builds uses the result row layout.
        setListItemLayoutId(R.layout.list_item_question_result);
        super.setExamPresentationModel(examPresentationModel);
        setExamQuestions(examPresentationModel.getExamQuestions());
    }
}
