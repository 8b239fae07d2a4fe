/*
 * Stores one wrong answer option for a question, linked by an indexed foreign key so it loads into
 * Question.distractions.
 */
package com.zaltanex.pocketprep.model;

import com.j256.ormlite.field.DatabaseField;

public class QuestionDistractor {

    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField(canBeNull = false, foreign = true, index = true)
    public Question question;

    @DatabaseField
    public String distractionHtml;

    /**
     * Package-private no-arg constructor that ORMLite uses when it builds rows.
     */
    QuestionDistractor() {
        // for ORMLite
    }

    public QuestionDistractor(String distractionHtml, Question question) {
        this.distractionHtml = distractionHtml;
        this.question = question;
    }
}
