/*
 * Holds the export date of the content currently stored, one row per version, persisted by ORMLite
 * with a generated id.
 */
package com.zaltanex.pocketprep.model;

import com.j256.ormlite.field.DatabaseField;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ContentVersion {

    /**
     * Column name for exportDate, exposed so queries can use it instead of a literal.
     */
    public static final String EXPORT_DATE_FIELD_NAME = "exportDate";

    @DatabaseField(columnName = EXPORT_DATE_FIELD_NAME)
    public Date exportDate;

    @DatabaseField(generatedId = true)
    public int id;

    @Override
    public String toString() {
        // exportDate must be set before calling toString, since formatting a null Date throws.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd HH:mm:ss", Locale.US);
        return "id=" + id + ", " +
                "exportDate=" + df.format(exportDate);
    }
}
