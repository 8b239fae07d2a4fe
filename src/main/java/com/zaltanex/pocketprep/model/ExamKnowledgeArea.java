/*
 * Links an exam to a knowledge area and keeps per-area question, answered and correct counts.
 * ORMLite stores these rows in the table named by the annotation and collects them into
 * Exam.knowledgeAreas.
 */
package com.zaltanex.pocketprep.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ExcludedKnowledgeArea")
public class ExamKnowledgeArea {

    @DatabaseField(generatedId = true)
    public int id;

    /**
     * Indexed foreign key that Exam's eager knowledgeAreas collection uses to find its rows; it
     * must not be null.
     */
    @DatabaseField(canBeNull = false, foreign = true, index = true)
    public Exam exam;

    /**
     * Auto-refresh loads the area's name along with the row instead of leaving only its id set.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    public KnowledgeArea knowledgeArea;

    @DatabaseField
    public int questionCount = 0;

    @DatabaseField
    public int answeredCount = 0;

    @DatabaseField
    public int correctAnswerCount = 0;

    /**
     * Package-private no-arg constructor that ORMLite uses when it builds rows.
     */
    ExamKnowledgeArea() {
        // for ORMLite
    }

    public ExamKnowledgeArea(Exam exam, KnowledgeArea knowledgeArea) {
        this.exam = exam;
        this.knowledgeArea = knowledgeArea;
    }

    @Override
    public String toString() {
        return "id=" + id + ", " +
                "exam=" + exam + ", " +
                "knowledgeArea=" + knowledgeArea;
    }
}
