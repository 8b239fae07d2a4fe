/*
 * Persists one practice exam through ORMLite. It keeps running counts of questions, answers and
 * correct answers, the elapsed seconds, and the display options chosen for the exam. It also holds
 * eager collections of its ExamQuestion and ExamKnowledgeArea rows, which point back to it through
 * their foreign exam fields.
 */
package com.zaltanex.pocketprep.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Exam {

    /**
     * The column-name constants let queries and ordering refer to columns without repeating string
     * literals.
     */
    public static final String DATE_CREATED_FIELD_NAME = "dateCreated";
    public static final String DATE_COMPLETED_FIELD_NAME = "dateCompleted";
    public static final String QUESTION_COUNT_FIELD_NAME = "questionCount";
    public static final String ANSWERED_COUNT_FIELD_NAME = "answeredCount";
    public static final String CORRECT_ANSWERED_COUNT_FIELD_NAME = "correctAnswerCount";
    public static final String DURATION_SECS_FIELD_NAME = "durationSecs";
    public static final String ACTIVE_QUESTION_ID_FIELD_NAME = "activeQuestionId";
    public static final String SHOW_ANSWERS_INTERACTIVELY_FIELD_NAME = "showAnswersInteractively";
    public static final String SHOW_LIVE_TEST_TIMER_FIELD_NAME = "showLiveTestTimer";
    public static final String FLAGGED_QUESTIONS_ONLY_FIELD_NAME = "flaggedQuestionsOnly";

    @DatabaseField(generatedId = true)
    public int id;

    /**
     * Indexed for queries that filter or sort by completion; stays null until set.
     */
    @DatabaseField(columnName = DATE_COMPLETED_FIELD_NAME, index = true)
    public Date dateCompleted;

    /**
     * Starts at 0 until a question is made active.
     */
    @DatabaseField(columnName = ACTIVE_QUESTION_ID_FIELD_NAME)
    public int activeQuestionId = 0;

    /**
     * Set to the moment the object is constructed, including when ORMLite builds one before
     * filling it from a row.
     */
    @DatabaseField(columnName = DATE_CREATED_FIELD_NAME)
    public Date dateCreated = new Date();

    @DatabaseField(columnName = DURATION_SECS_FIELD_NAME)
    public int durationSecs = 0;

    @DatabaseField(columnName = QUESTION_COUNT_FIELD_NAME)
    public int questionCount = 0;

    @DatabaseField(columnName = ANSWERED_COUNT_FIELD_NAME)
    public int answeredCount = 0;

    @DatabaseField(columnName = CORRECT_ANSWERED_COUNT_FIELD_NAME)
    public int correctAnswerCount = 0;

    @DatabaseField(columnName = SHOW_ANSWERS_INTERACTIVELY_FIELD_NAME)
    public boolean showAnswersInteractively = false;

    @DatabaseField(columnName = SHOW_LIVE_TEST_TIMER_FIELD_NAME)
    public boolean showLiveTestTimer = true;

    @DatabaseField(columnName = FLAGGED_QUESTIONS_ONLY_FIELD_NAME)
    public boolean flaggedQuestionsOnly = false;

    /**
     * Eager, so the questions load together with the exam row; ORMLite fills the rows whose exam
     * field refers to this exam.
     */
    @ForeignCollectionField(eager = true)
    public ForeignCollection<ExamQuestion> questions;

    @ForeignCollectionField(eager = true)
    public ForeignCollection<ExamKnowledgeArea> knowledgeAreas;

    @Override
    public String toString() {
        SimpleDateFormat df = new SimpleDateFormat("MM/dd HH:mm:ss", Locale.US);
        // dateCreated must be non-null here, since formatting a null Date throws; a new exam
        // always has one.
        return "id=" + id + ", " +
                "questionCount=" + questionCount + ", " +
                "answeredCount=" + answeredCount + ", " +
                "correctAnswerCount=" + correctAnswerCount + ", " +
                "dateCreated=" + df.format(dateCreated);
    }
}
