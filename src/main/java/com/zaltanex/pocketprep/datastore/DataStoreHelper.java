/*
 * Opens the app's SQLite database through OrmLite and defines its schema as nine model tables. The
 * tables are created when the database is first made, and all of them are dropped and recreated
 * when the version number rises. The constructor takes the file name from a string resource and
 * passes the raw ormlite_config resource, so OrmLite uses pre-generated table configuration. Each
 * getter creates a RuntimeExceptionDao for its model on first use and caches it. Such a DAO
 * reports SQL errors as unchecked exceptions, so callers need no checked handling. close()
 * releases the database and empties every cache, so DAOs are fetched again after reopening.
 */
package com.zaltanex.pocketprep.datastore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.model.ContentVersion;
import com.zaltanex.pocketprep.model.Exam;
import com.zaltanex.pocketprep.model.ExamKnowledgeArea;
import com.zaltanex.pocketprep.model.ExamQuestion;
import com.zaltanex.pocketprep.model.KnowledgeArea;
import com.zaltanex.pocketprep.model.Question;
import com.zaltanex.pocketprep.model.QuestionDistractor;
import com.zaltanex.pocketprep.model.QuestionImage;
import com.zaltanex.pocketprep.model.QuestionOfTheDay;

import java.sql.SQLException;

public class DataStoreHelper extends OrmLiteSqliteOpenHelper{

    // string resource holding the name of the database file
    private static final int DATABASE_NAME  = R.string.db_name;
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 1;

    // cached DAO objects for each table
    private RuntimeExceptionDao<ContentVersion, Integer> contentVersionRuntimeDao = null;
    private RuntimeExceptionDao<KnowledgeArea, Integer> knowledgeAreaRuntimeDao = null;
    private RuntimeExceptionDao<Question, Integer> questionRuntimeDao = null;
    private RuntimeExceptionDao<QuestionDistractor, Integer> distractorRuntimeDao = null;
    private RuntimeExceptionDao<QuestionImage, Integer> imageRuntimeDao = null;
    private RuntimeExceptionDao<Exam, Integer> examRuntimeDao = null;
    private RuntimeExceptionDao<ExamQuestion, Integer> examQuestionRuntimeDao = null;
    private RuntimeExceptionDao<ExamKnowledgeArea, Integer> examKnowledgeAreaRuntimeDao = null;
    private RuntimeExceptionDao<QuestionOfTheDay, Integer> questionOfTheDayRuntimeDao = null;
    /**
     * Context given at construction, kept for the helper's lifetime.
     */
    private final Context context;

    public DataStoreHelper(Context context) {
        // The name comes from the db_name string resource. The version is DATABASE_VERSION, and
        // R.raw.ormlite_config supplies the table configuration written by DataStoreConfigUtil.
        // Raising DATABASE_VERSION triggers onUpgrade on existing installs.
        super(context, context.getString(R.string.db_name), null, DATABASE_VERSION, R.raw.ormlite_config);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            Log.i(DataStoreHelper.class.getName(), "onCreate");
            // Creates one table per model class, in a fixed order. Any model added to the schema
            // needs a matching line here, in onUpgrade and in close().
            TableUtils.createTable(connectionSource, ContentVersion.class);
            TableUtils.createTable(connectionSource, KnowledgeArea.class);
            TableUtils.createTable(connectionSource, Question.class);
            TableUtils.createTable(connectionSource, QuestionDistractor.class);
            TableUtils.createTable(connectionSource, QuestionImage.class);
            TableUtils.createTable(connectionSource, Exam.class);
            TableUtils.createTable(connectionSource, ExamQuestion.class);
            TableUtils.createTable(connectionSource, ExamKnowledgeArea.class);
            TableUtils.createTable(connectionSource, QuestionOfTheDay.class);
        } catch (SQLException e) {
            Log.e(DataStoreHelper.class.getName(), "Can't create database", e);
            // The failure is logged and rethrown unchecked, so opening the database fails instead
            // of continuing with some tables missing.
            throw new RuntimeException(e);
        }
    }

    /**
     * Every table is dropped, so onCreate recreates them all empty and the bundled questions are
     * loaded again on the next start.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(DataStoreHelper.class.getName(), "onUpgrade");
            // The true argument tells OrmLite to ignore drop errors, so a missing table does not
            // stop the rest from being dropped and recreated.
            TableUtils.dropTable(connectionSource, ContentVersion.class, true);
            TableUtils.dropTable(connectionSource, KnowledgeArea.class, true);
            TableUtils.dropTable(connectionSource, Question.class, true);
            TableUtils.dropTable(connectionSource, QuestionDistractor.class, true);
            TableUtils.dropTable(connectionSource, QuestionImage.class, true);
            TableUtils.dropTable(connectionSource, Exam.class, true);
            TableUtils.dropTable(connectionSource, ExamQuestion.class, true);
            TableUtils.dropTable(connectionSource, ExamKnowledgeArea.class, true);
            TableUtils.dropTable(connectionSource, QuestionOfTheDay.class, true);
            // after we drop the old databases, we create the new ones
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Log.e(DataStoreHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the Database Access Object (DAO) for the ContentVersion class. It will create it or just give the cached
     * value.
     */
    public RuntimeExceptionDao<ContentVersion, Integer> getContentVersionDao() {
        // The first call asks OrmLite for the DAO and later calls return the same object until
        // close() clears it.
        if (contentVersionRuntimeDao == null) {
            contentVersionRuntimeDao = getRuntimeExceptionDao(ContentVersion.class);
        }
        return contentVersionRuntimeDao;
    }

    /**
     * Same lazy caching as getContentVersionDao. The same holds for each getter below, one per
     * table.
     */
    public RuntimeExceptionDao<KnowledgeArea, Integer> getKnowledgeAreaDao() {
        if (knowledgeAreaRuntimeDao == null) {
            knowledgeAreaRuntimeDao = getRuntimeExceptionDao(KnowledgeArea.class);
        }
        return knowledgeAreaRuntimeDao;
    }

    public RuntimeExceptionDao<Question, Integer> getQuestionDao() {
        if (questionRuntimeDao == null) {
            questionRuntimeDao = getRuntimeExceptionDao(Question.class);
        }
        return questionRuntimeDao;
    }

    public RuntimeExceptionDao<QuestionDistractor, Integer> getDistractorDao() {
        if (distractorRuntimeDao == null) {
            distractorRuntimeDao = getRuntimeExceptionDao(QuestionDistractor.class);
        }
        return distractorRuntimeDao;
    }

    public RuntimeExceptionDao<QuestionImage, Integer> getImageDao() {
        if (imageRuntimeDao == null) {
            imageRuntimeDao = getRuntimeExceptionDao(QuestionImage.class);
        }
        return imageRuntimeDao;
    }

    public RuntimeExceptionDao<Exam, Integer> getExamDao() {
        if (examRuntimeDao == null) {
            examRuntimeDao = getRuntimeExceptionDao(Exam.class);
        }
        return examRuntimeDao;
    }

    public RuntimeExceptionDao<ExamQuestion, Integer> getExamQuestionDao() {
        if (examQuestionRuntimeDao == null) {
            examQuestionRuntimeDao = getRuntimeExceptionDao(ExamQuestion.class);
        }
        return examQuestionRuntimeDao;
    }

    public RuntimeExceptionDao<ExamKnowledgeArea, Integer> getExamKnowledgeAreaDao() {
        if (examKnowledgeAreaRuntimeDao == null) {
            examKnowledgeAreaRuntimeDao = getRuntimeExceptionDao(ExamKnowledgeArea.class);
        }
        return examKnowledgeAreaRuntimeDao;
    }

    public RuntimeExceptionDao<QuestionOfTheDay, Integer> getQuestionOfTheDayDao() {
        if (questionOfTheDayRuntimeDao == null) {
            questionOfTheDayRuntimeDao = getRuntimeExceptionDao(QuestionOfTheDay.class);
        }
        return questionOfTheDayRuntimeDao;
    }

    @Override
    public void close() {

        // The parent close runs first, then every cached DAO is set to null. The next getter call
        // then fetches a new DAO instead of reusing one from before the close.
        super.close();
        contentVersionRuntimeDao = null;
        knowledgeAreaRuntimeDao = null;
        questionRuntimeDao = null;
        distractorRuntimeDao = null;
        imageRuntimeDao = null;
        examRuntimeDao = null;
        examQuestionRuntimeDao = null;
        examKnowledgeAreaRuntimeDao = null;
        questionOfTheDayRuntimeDao = null;
    }
}
