/*
 * Shows past exams. It creates a history model, adds a knowledge-area spinner to the toolbar and
 * puts an ExamHistoryFragment in the content area. Spinner choices set or clear the model's
 * knowledge-area filter, and a popup from the sort action sets the model's sort order. The
 * activity listens to both history and exam callbacks. Of the exam callbacks, only updateGrade,
 * which applies the grade's theme, and showExamResults, which opens the results screen for one
 * exam, do anything here.
 */
package com.zaltanex.pocketprep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.presentationmodel.ExamHistoryPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.ExamPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.ExamQuestionPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.GradePresentationModel;

import java.util.List;

public class ExamHistoryActivity extends BaseActivity implements
        ExamPresentationModel.ExamListener,
        ExamHistoryPresentationModel.ExamHistoryListener {

    protected ExamHistoryFragment historyFragment;
    private ExamHistoryPresentationModel examHistoryPresentationModel;
    private Spinner knowledgeAreaSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The model has to exist before the spinner is set up, because the spinner's entries come
        // from it.
        examHistoryPresentationModel = new ExamHistoryPresentationModel(this, getHelper());
        examHistoryPresentationModel.setCallback(this);

        View knowledgeAreaSpinnerLayout = getLayoutInflater().inflate(R.layout.spinner_knowledge_area, null);
        knowledgeAreaSpinner = (Spinner) knowledgeAreaSpinnerLayout.findViewById(R.id.knowledgeAreaSpinner);

        // Final so the selection listener can look entries up by position. Whatever string is at
        // index 0 is never used as a filter.
        final List<String> availableKnowledgeAreas = examHistoryPresentationModel.getAvailableKnowledgeAreas();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_knowledge_area, R.id.textView, availableKnowledgeAreas);
        knowledgeAreaSpinner.setAdapter(dataAdapter);
        knowledgeAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: with entries [All, A, B], choosing A (position 1) filters by A, and
                // choosing position 0 clears the filter. A Spinner also reports its first
                // selection once laid out, so the filter is cleared at start.
                if (position == 0) {
                    showUnfilteredExamHistory();
                } else {
                    String selectedKnowledgeArea = availableKnowledgeAreas.get(position);
                    showFilteredExamHistory(selectedKnowledgeArea);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.FILL_HORIZONTAL | Gravity.CENTER_VERTICAL);
        toolbar.addView(knowledgeAreaSpinnerLayout, lp);

        // Passes this activity to the model; showExamHistory below is the listener method that
        // installs the history fragment.
        examHistoryPresentationModel.showExamHistory(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // super runs first so the base class's menu items stay; returning true makes the menu
        // show.
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_exam_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();

        if (id == R.id.action_sort) {
            // The popup is anchored to the sort item's toolbar view, found by the same id as the
            // menu item.
            View menuItemView = findViewById(R.id.action_sort);
            PopupMenu popupMenu = new PopupMenu(this, menuItemView);
            popupMenu.inflate(R.menu.menu_sort_exams);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // An unrecognized popup item returns false and leaves the sort order as it is.
                    boolean result = false;
                    int id = item.getItemId();

                    if (id == R.id.action_sort_most_recent) {
                        examHistoryPresentationModel.setExamSortOrder(ExamHistoryPresentationModel.ExamSortOrder.MostRecent);
                        result = true;
                    } else if (id == R.id.action_sort_highest_score) {
                        examHistoryPresentationModel.setExamSortOrder(ExamHistoryPresentationModel.ExamSortOrder.HighestScore);
                        result = true;
                    } else if (id == R.id.action_sort_lowest_score) {
                        examHistoryPresentationModel.setExamSortOrder(ExamHistoryPresentationModel.ExamSortOrder.LowestScore);
                        result = true;
                    }

                    return result;
                }
            });
            popupMenu.show();

            // The sort item counts as handled once the popup is shown; the chosen order is applied
            // later by the popup's click listener.
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void updateExamDisplay() {

    }

    @Override
    public void showExamHistory(ExamHistoryPresentationModel examHistoryPresentationModel) {
        // Each call builds a new history fragment, stores it in the inherited fragment field as
        // well, and replaces the content fragment with it.
        historyFragment = new ExamHistoryFragment();
        historyFragment.setContext(this);
        historyFragment.setDataStoreHelper(getHelper());
        historyFragment.setExamHistoryPresentationModel(examHistoryPresentationModel);
        fragment = historyFragment;

        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, fragment).commit();
    }

    public void showUnfilteredExamHistory() {
        // A null filter is what shows exams from every knowledge area.
        examHistoryPresentationModel.setKnowledgeAreaNameFilter(null);
    }

    public void showFilteredExamHistory(String knowledgeAreaName) {
        examHistoryPresentationModel.setKnowledgeAreaNameFilter(knowledgeAreaName);
    }

    @Override
    public void updateGrade(GradePresentationModel gradePresentationModel) {
        // Grade updates restyle this screen through the base class's applyGradeTheme.
        applyGradeTheme(gradePresentationModel);
    }

    @Override
    public void showQuestion(ExamPresentationModel exam, ExamQuestionPresentationModel question) {

    }

    @Override
    public void showQuestionList(ExamPresentationModel exam) {

    }

    @Override
    public void showExamResults(ExamPresentationModel examPresentationModel) {
        //Show exam results
        Intent intent = new Intent(this, ExamResultsActivity.class);
        // Unlike ExamActivity, this neither sets the go-again extra nor finishes, so pressing back
        // returns to the history.
        intent.putExtra(ExamResultsActivity.EXAM_ID_EXTRA, examPresentationModel.getExamId());
        startActivity(intent);
    }

}
