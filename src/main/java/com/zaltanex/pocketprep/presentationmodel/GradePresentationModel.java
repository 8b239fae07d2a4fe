/*
 * Turns an integer percentage grade into display values. It produces a percent label, a statement
 * picked from a string array, and a style and two colour resource ids chosen from four grade
 * bands. A negative grade stands for no results and gets its own label, message, style and colours
 * in every method. Each method reads the grade through getGrade and reads resources through the
 * stored Context, so nothing is cached between calls.
 */
package com.zaltanex.pocketprep.presentationmodel;

import android.content.Context;

import com.zaltanex.pocketprep.R;

public class GradePresentationModel {

    int grade;
    Context context;

    public GradePresentationModel(int grade, Context context) {
        this.grade = grade;
        this.context = context;
    }

    public int getGrade() {
        return grade;
    }

    public String getScoreLabel() {
        int grade = getGrade();

        // For example, 87 gives "87%" and -1 gives "--".
        return grade >= 0 ? String.format("%d%%", grade) : "--";
    }


    public String getJudgementalStatement() {

        String statement;
        int grade = getGrade();

        if (grade >= 0) {
            String judgementalStatements[] = context.getResources().getStringArray(R.array.judgemental_statements);
            // Splitting 101 slots evenly across the array keeps grade 100 inside it. With 5
            // statements the increment is 20.2, so grade 45 gives 2.23, which is index 2, and
            // grade 100 gives 4.95, which is index 4. Grades 0 to 100 always land on a valid
            // index.
            double statementIncrement = (double) 101 / judgementalStatements.length;
            int statementIndex = (int) Math.floor(grade / statementIncrement);

            statement = judgementalStatements[statementIndex];
        } else {
            statement = context.getString(R.string.no_results);
        }

        return statement;
    }

    public String getShortJudgementalStatement() {

        String statement;
        int grade = getGrade();

        if (grade >= 0) {
            String judgementalStatements[] = context.getResources().getStringArray(R.array.short_judgemental_statements);
            // Same bucket rule as the long statements, applied to the short array. The increment
            // is recomputed from this array's own length, so the two arrays may differ in size.
            double statementIncrement = (double) 101 / judgementalStatements.length;
            int statementIndex = (int) Math.floor(grade / statementIncrement);

            statement = judgementalStatements[statementIndex];
        } else {
            statement = context.getString(R.string.no_results);
        }

        return statement;
    }

    public int getThemeForGrade() {
        int grade = getGrade();

        // The bands use strict greater-than, so each boundary value falls into the lower band:
        // 76–100 is Superb, 51–75 Good, 26–50 Decent, 0–25 NeedsWork, and anything below 0
        // NoResults. Grade 50 therefore maps to Decent.
        return grade > 75 ?
                R.style.PocketPrep_Results_Superb :
                grade > 50 ?
                        R.style.PocketPrep_Results_Good :
                        grade > 25 ?
                                R.style.PocketPrep_Results_Decent :
                                grade >= 0 ?
                                        R.style.PocketPrep_Results_NeedsWork :
                                        R.style.PocketPrep_Results_NoResults;
    }

    public int getColorForGrade() {
        int grade = getGrade();

        // Same bands as getThemeForGrade, but returning colour resource ids rather than resolved
        // colour values.
        return grade > 75 ?
                R.color.results_superb :
                grade > 50 ?
                        R.color.results_good :
                        grade > 25 ?
                                R.color.results_decent :
                                grade >= 0 ?
                                        R.color.results_needs_work :
                                        R.color.results_none;
    }

    public int getDarkColorForGrade() {
        int grade = getGrade();

        // Same bands again, returning the dark colour variants.
        return grade > 75 ?
                R.color.results_superb_dark :
                grade > 50 ?
                        R.color.results_good_dark :
                        grade > 25 ?
                                R.color.results_decent_dark :
                                grade >= 0 ?
                                        R.color.results_needs_work_dark :
                                        R.color.results_none_dark;
    }
}
