/*
 * Records a question served as the daily question, with its creation date, the chosen answer and
 * whether that answer was correct. Its setAnswer and calcExperience match ExamQuestion's. Grading
 * compares against the question's answer text, and the question's experience total moves only by
 * the change in this row's points.
 */
package com.zaltanex.pocketprep.model;

import com.j256.ormlite.field.DatabaseField;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QuestionOfTheDay {

    public static final String DATE_CREATED_FIELD_NAME = "dateCreated";
    public static final String QUESTION_FIELD_NAME = "question_id";
    public static final String DATE_ANSWERED_FIELD_NAME = "dateAnswered";
    public static final String ANSWER_FIELD_NAME = "answer";

    @DatabaseField(generatedId = true)
    int id;

    /**
     * Auto-refresh loads the full question, whose answerHtml setAnswer needs.
     */
    @DatabaseField(canBeNull = false, foreign = true, columnName = QUESTION_FIELD_NAME, foreignAutoRefresh = true)
    public Question question;

    @DatabaseField(canBeNull = false)
    public boolean questionSeen = false;

    @DatabaseField(canBeNull = false, columnName = DATE_CREATED_FIELD_NAME)
    public Date dateCreated;

    @DatabaseField(columnName = DATE_ANSWERED_FIELD_NAME)
    public Date dateAnswered;

    @DatabaseField(columnName = ANSWER_FIELD_NAME)
    public String answer;

    @DatabaseField(canBeNull = false)
    public boolean isCorrectAnswer = false;

    /**
     * Points already added to question.experience by this row; calcExperience uses it to apply
     * only the difference.
     */
    @DatabaseField(canBeNull = false)
    public int experience = 0;

    QuestionOfTheDay() {
        // for ORMLite
    }

    public QuestionOfTheDay(Question question, Date createdDate) {
        this.question = question;
        dateCreated = createdDate;
    }

    /**
     * A null answer clears dateAnswered and correctness. Otherwise correctness is an exact match
     * with question.answerHtml, and dateAnswered is not changed.
     */
    public void setAnswer(String answer) {
        this.answer = answer;

        // auto check the answer
        if (answer == null) {
            dateAnswered = null;
            isCorrectAnswer = false;
        } else {
            isCorrectAnswer = answer.equals(question.answerHtml);
        }
    }

    public void calcExperience() {
        // a questions has 2 possible experience points
        // a correct answer +1
        // seeing the question exp +1
        int pts = 0;

        if (questionSeen)
            pts++;

        if (isCorrectAnswer)
            pts++;

        // Example: seen and correct (experience 2), then the answer is cleared, so pts is 1 and
        // the question loses 1. Repeating the call with the same state leaves the question's total
        // unchanged.
        if (pts != experience) {
            // update question experience
            question.experience += (pts - experience);
        }

        experience = pts;
    }

    @Override
    public String toString() {
        SimpleDateFormat df = new SimpleDateFormat("MM/dd HH:mm:ss", Locale.US);
        return "id=" + id + ", " +
                "question=" + question + ", " +
                "hasAnswer=" + (dateAnswered != null) + ", " +
                "isCorrectAnswer=" + isCorrectAnswer;
    }
}
