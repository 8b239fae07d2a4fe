/*
 * Attaches an image file path to a question, tagged with which part of the question it belongs to.
 * Question.imageForType selects among these by exact type string.
 */
package com.zaltanex.pocketprep.model;

import com.j256.ormlite.field.DatabaseField;

public class QuestionImage {

    /**
     * The three type values this class defines; imageForType matching is exact and case-sensitive.
     */
    public static final String IMAGE_TYPE_QUESTION="Question";
    public static final String IMAGE_TYPE_PASSAGE="Passage";
    public static final String IMAGE_TYPE_EXPLANATION="Explanation";

    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField(canBeNull = false, foreign = true, index = true)
    public Question question;

    @DatabaseField(canBeNull = false)
    public String type;

    /**
     * Required; this string is stored exactly as given when the image is attached.
     */
    @DatabaseField(canBeNull = false)
    public String path;

    QuestionImage() {
        // for ORMLite
    }

    public QuestionImage(Question question, String type, String path) {
        this.question = question;
        this.type = type;
        this.path = path;
    }
}
