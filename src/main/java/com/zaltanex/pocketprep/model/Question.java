/*
 * Stores one question with HTML bodies for the question, passage, answer, explanation and
 * reference, plus the flags and dates used to select and show it. Each question belongs to one
 * KnowledgeArea. It eagerly loads its distractor answers and images, which point back to it by
 * foreign key. Its experience total is adjusted by ExamQuestion and QuestionOfTheDay through their
 * calcExperience methods. imageForType looks up one attached image by kind.
 */
package com.zaltanex.pocketprep.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Question {

    /**
     * Column-name constants for building queries; ANSWER_FIELD_NAME and QUESTION_FIELD_NAME match
     * the column names used by the HTML fields below.
     */
    public static final String ID_FIELD_NAME = "id";
    public static final String EXPERIENCE_FIELD_NAME = "experience";
    public static final String SERIAL_FIELD_NAME = "serial";
    public static final String APP_NAME_FIELD_NAME = "appName";
    public static final String KNOWLEDGE_AREA_FIELD_NAME = "knowledge_area_id";
    public static final String QUESTION_FIELD_NAME = "question";
    public static final String PASSAGE_FIELD_NAME = "passage";
    public static final String ANSWER_FIELD_NAME = "answer";
    public static final String EXPLANATION_FIELD_NAME = "explanation";
    public static final String REFERENCE_FIELD_NAME = "reference";
    public static final String TYPE_FIELD_NAME = "type";
    public static final String DATE_ADDED_FIELD_NAME = "dateAdded";
    public static final String LAST_UPDATED_FIELD_NAME = "lastUpdated";
    public static final String IS_FREE_FIELD_NAME = "isFree";
    public static final String IS_FLAGGED_FIELD_NAME = "isFlagged";
    public static final String IS_SPECIAL_FIELD_NAME = "isSpecial";
    public static final String IS_ARCHIVED_FIELD_NAME = "isArchived";
    public static final String LOCK_STATE_FIELD_NAME = "lockState";
    public static final String ARCHIVED_FIELD_NAME = "archived";

    @DatabaseField(columnName = ID_FIELD_NAME, generatedId = true)
    int id;

    /**
     * Running total adjusted by exam and daily-question rows, and indexed for queries on it; it
     * starts at 0.
     */
    @DatabaseField(canBeNull = false, columnName = EXPERIENCE_FIELD_NAME, index = true)
    public int experience = 0;

    @DatabaseField(canBeNull = false, columnName = SERIAL_FIELD_NAME, index = true)
    public int serial;

    @DatabaseField(canBeNull = false, columnName = APP_NAME_FIELD_NAME)
    public String appName;

    @DatabaseField(canBeNull = false, columnName = KNOWLEDGE_AREA_FIELD_NAME, foreign = true, foreignAutoRefresh = true, index = true)
    public KnowledgeArea knowledgeArea;

    @DatabaseField(canBeNull = false, columnName = QUESTION_FIELD_NAME)
    public String questionHtml;

    @DatabaseField(columnName = PASSAGE_FIELD_NAME)
    public String passageHtml;

    /**
     * Exact text that setAnswer in ExamQuestion and QuestionOfTheDay compares submitted answers
     * against.
     */
    @DatabaseField(canBeNull = false, columnName = ANSWER_FIELD_NAME)
    public String answerHtml;

    @DatabaseField(columnName = EXPLANATION_FIELD_NAME)
    public String explanationHtml;

    @DatabaseField(columnName = REFERENCE_FIELD_NAME)
    public String referenceHtml;

    @DatabaseField(canBeNull = false, columnName = IS_SPECIAL_FIELD_NAME, index = true)
    public boolean isSpecial = false;

    @DatabaseField(canBeNull = false, columnName = IS_FLAGGED_FIELD_NAME)
    public boolean isFlagged = false;

    @DatabaseField(canBeNull = false, columnName = IS_FREE_FIELD_NAME)
    public boolean isFree = false;

    @DatabaseField(canBeNull = false, columnName = IS_ARCHIVED_FIELD_NAME)
    public boolean isArchived = false;

    /**
     * New questions start with lockState 1 unless changed.
     */
    @DatabaseField(canBeNull = false, columnName = LOCK_STATE_FIELD_NAME)
    public int lockState = 1;

    @DatabaseField(canBeNull = false, columnName = ARCHIVED_FIELD_NAME)
    public boolean archived = false;

    @DatabaseField(canBeNull = false, columnName = TYPE_FIELD_NAME)
    public String type;

    @DatabaseField(canBeNull = false, columnName = DATE_ADDED_FIELD_NAME, index = true)
    public Date dateAdded;

    @DatabaseField(canBeNull = false, columnName = LAST_UPDATED_FIELD_NAME)
    public Date lastUpdated;

    /**
     * Eager collections, so the distractors and images load with the question; imageForType
     * iterates images.
     */
    @ForeignCollectionField(eager = true)
    public ForeignCollection<QuestionDistractor> distractions;

    @ForeignCollectionField(eager = true)
    public ForeignCollection<QuestionImage> images;

    Question() {
        // for ORMLite
    }

    /**
     * Builds a question from imported content. The Boolean arguments are unboxed into primitive
     * fields, so passing null throws. lastUpdated starts equal to dateAdded.
     */
    public Question(
            int serial,
            String appName,
            KnowledgeArea knowledgeArea,
            String questionHtml,
            String passageHtml,
            String answerHtml,
            String explanationHtml,
            String referenceHtml,
            Boolean isSpecial,
            Boolean isArchived,
            String type,
            Date dateAdded) {

        this.serial = serial;
        this.appName = appName;
        this.knowledgeArea = knowledgeArea;
        this.questionHtml = questionHtml;
        this.passageHtml = passageHtml;
        this.answerHtml = answerHtml;
        this.explanationHtml = explanationHtml;
        this.referenceHtml = referenceHtml;
        this.isSpecial = isSpecial;
        this.isArchived = isArchived;
        this.type = type;
        this.dateAdded = dateAdded;
        this.lastUpdated = dateAdded;
    }

    @Override
    public String toString() {
        // Both dateAdded and lastUpdated must be non-null here, since formatting a null Date
        // throws.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd HH:mm:ss", Locale.US);
        return "id=" + id + ", " +
                "serial=" + serial + ", " +
                "appName=" + appName + ", " +
                "type=" + type + ", " +
                "experience=" + String.format("%d", experience) + "," +
                "question=" + questionHtml + ", " +
                "dateAdded=" + df.format(dateAdded) + ", " +
                "lastUpdated=" + df.format(lastUpdated) + ", " +
                "isArchived=" + isArchived;
    }

    public boolean hasImageForType(String imageType) {
        return imageForType(imageType) != null;
    }

    /**
     * Returns the first attached image whose type exactly equals imageType, comparing with
     * compareTo, or null when none matches. images must already be loaded; the eager collection is
     * filled when ORMLite reads the question. Example: with images of type "Question" and
     * "Explanation", asking for "Passage" returns null.
     */
    public QuestionImage imageForType(String imageType) {
        for (QuestionImage image : images) {
            if (image.type.compareTo(imageType) == 0) {
                return image;
            }
        }

        return null;
    }
}
