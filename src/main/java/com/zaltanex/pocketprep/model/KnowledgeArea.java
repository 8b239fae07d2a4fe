/*
 * Names a subject area that questions and exam area rows refer to by foreign key; ORMLite
 * generates its id.
 */
package com.zaltanex.pocketprep.model;

import com.j256.ormlite.field.DatabaseField;

public class KnowledgeArea {

    public static final String ID_FIELD_NAME = "id";
    public static final String NAME_FIELD_NAME = "name";

    @DatabaseField(columnName = ID_FIELD_NAME, generatedId = true)
    public int id;

    @DatabaseField(canBeNull = false, columnName = NAME_FIELD_NAME)
    String name;

    /**
     * Package-private no-arg constructor that ORMLite uses when it builds rows.
     */
    KnowledgeArea() {
        // for ORMLite
    }

    public KnowledgeArea(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
