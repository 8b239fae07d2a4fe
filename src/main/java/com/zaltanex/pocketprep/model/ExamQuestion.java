/*
 * Records one question within an exam, with the chosen answer, whether it was seen and whether it
 * was correct. It also records the experience points this pairing has added to the shared
 * Question. setAnswer grades an answer against the question's answer text. calcExperience then
 * moves the question's experience total by the change in this row's points, so calling it again is
 * harmless.
 */
package com.zaltanex.pocketprep.model;

import com.j256.ormlite.field.DatabaseField;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExamQuestion {

    public static final String EXAM_FIELD_NAME = "exam_id";
    public static final String QUESTION_FIELD_NAME = "question_id";
    public static final String ANSWER_FIELD_NAME = "answer";
    public static final String DATE_ANSWERED_FIELD_NAME = "dateAnswered";

    @DatabaseField(generatedId = true)
    int id;

    /**
     * Indexed foreign key that Exam's eager questions collection uses; auto-refresh loads the full
     * exam with the row.
     */
    @DatabaseField(canBeNull = false, columnName = EXAM_FIELD_NAME, foreign = true, foreignAutoRefresh = true, index = true)
    public Exam exam;

    @DatabaseField(canBeNull = false, columnName = QUESTION_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
    public Question question;

    @DatabaseField(canBeNull = false)
    public boolean questionSeen = false;

    @DatabaseField(columnName = DATE_ANSWERED_FIELD_NAME)
    public Date dateAnswered;

    @DatabaseField(columnName = ANSWER_FIELD_NAME)
    public String answer;

    @DatabaseField(canBeNull = false)
    public boolean isCorrectAnswer = false;

    /**
     * Points this row has already added to question.experience; calcExperience compares against it
     * to apply only the change.
     */
    @DatabaseField(canBeNull = false)
    public int experience = 0;

    ExamQuestion() {
        // for ORMLite
    }

    public ExamQuestion(Exam exam, Question question) {
        this.exam = exam;
        this.question = question;
    }

    /**
     * A null answer clears both dateAnswered and correctness. A non-null answer is correct only on
     * an exact, case-sensitive match with question.answerHtml, and dateAnswered is left as it was.
     * The question must be set, or the comparison throws.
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

        // Example: previously seen only (experience 1), now also correct, so pts is 2 and the
        // question gains 1. A later call with the same state changes nothing, and clearing the
        // answer takes the 1 back.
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
                "exam=" + exam + ", " +
                "question=" + question + ", " +
                "hasAnswer=" + (dateAnswered != null) + ", " +
                "isCorrectAnswer=" + isCorrectAnswer;
    }
}
