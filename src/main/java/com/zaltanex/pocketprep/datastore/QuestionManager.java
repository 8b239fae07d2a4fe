/*
 * Imports question content from JSON into an ORMLite database and answers queries about it. A JSON
 * document is read from a stream into a JSONObject, its items are shuffled, and each item is
 * upserted by serial as a question with its knowledge area, distractors and images, all inside one
 * batch; the export date is then stored in a single content-version row. On first setup, free
 * questions are then chosen round-robin across knowledge areas. A question of the day is picked
 * once per calendar day and recorded, so later calls that day return the same row. Abstract
 * AsyncTask subclasses run setup, file import and question-of-the-day lookups off the main thread.
 */
package com.zaltanex.pocketprep.datastore;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.model.ContentVersion;
import com.zaltanex.pocketprep.model.KnowledgeArea;
import com.zaltanex.pocketprep.model.Question;
import com.zaltanex.pocketprep.model.QuestionDistractor;
import com.zaltanex.pocketprep.model.QuestionImage;
import com.zaltanex.pocketprep.model.QuestionOfTheDay;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionManager {

    /**
     * Loading must come before free selection, because selection only marks rows that already
     * exist. The images asset folder is then copied to an "images" folder under the app's files
     * directory.
     */
    private static void initQuestions(int freeQuestionsCount, Context context, DataStoreHelper dataStoreHelper) {
        Resources resources = context.getResources();
        InputStream contentStream = resources.openRawResource(R.raw.export);

        loadQuestionsFromInputStream(contentStream, dataStoreHelper);
        selectFreeQuestions(freeQuestionsCount, dataStoreHelper);

        File filesDirectory = context.getFilesDir();
        File imagesDirectory = new File(filesDirectory, "images");
        AssetsHelper.copyAssetFolder(context.getAssets(), "images", imagesDirectory.getPath());
    }

    /**
     * Reads the first content-version row, which loadQuestions keeps as the only one. Returns null
     * when no content has ever been loaded.
     */
    public static Date getContentExportDate(DataStoreHelper dataStoreHelper) {
        RuntimeExceptionDao<ContentVersion, Integer> contentVersionDao = dataStoreHelper.getContentVersionDao();
        List<ContentVersion> contentVersions = contentVersionDao.queryForAll();
        Date exportDate = null;

        if (contentVersions.size() > 0) {
            ContentVersion contentVersion = contentVersions.get(0);
            exportDate = contentVersion.exportDate;
        }

        return exportDate;
    }

    /**
     * Shuffles the array in place with Fisher–Yates and returns the same instance, so the caller's
     * array is changed as well. With length 3, i=2 swaps slot 2 with a random slot in 0..2, i=1
     * swaps slot 1 with slot 0 or 1, and i=0 swaps slot 0 with itself.
     */
    public static JSONArray shuffleJsonArray(JSONArray array) throws JSONException {
        Random rnd = new Random(System.currentTimeMillis());
        for (int i = array.length() - 1; i >= 0; i--) {
            int j = rnd.nextInt(i + 1);
            Object object = array.get(j);
            array.put(j, array.get(i));
            array.put(i, object);
        }
        return array;
    }

    /**
     * Requires an "exportDate" string in "yyyy-MM-dd HH:mm:ss" form and an "items" array. A bad
     * date throws before any question is written.
     */
    public static void loadQuestions(JSONObject questions, DataStoreHelper dataStoreHelper) throws JSONException, ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String exportDateString = questions.getString("exportDate");
        final Date exportDate = sdf.parse(exportDateString);
        // Items are shuffled before insertion, so questions created in this run get their ids in
        // random order.
        final JSONArray items = QuestionManager.shuffleJsonArray(questions.getJSONArray("items"));

        // callBatchTasks runs all the inserts as one batch. An exception from any item propagates
        // out of the batch, and the export date below is then not recorded.
        dataStoreHelper.getQuestionDao().callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject jsonQuestion = items.getJSONObject(i);
                    QuestionManager.loadQuestion(jsonQuestion, dataStoreHelper);
                }
                return null;
            }
        });

        RuntimeExceptionDao<ContentVersion, Integer> contentVersionDao = dataStoreHelper.getContentVersionDao();
        List<ContentVersion> contentVersions = contentVersionDao.queryForAll();

        // Keeps a single content-version row. An existing first row is overwritten, and a row is
        // created only when the table is empty.
        if (contentVersions.size() > 0) {
            ContentVersion contentVersion = contentVersions.get(0);
            contentVersion.exportDate = exportDate;

            contentVersionDao.update(contentVersion);
        } else {
            ContentVersion contentVersion = new ContentVersion();
            contentVersion.exportDate = exportDate;

            contentVersionDao.create(contentVersion);
        }
    }

    /**
     * The FileInputStream is closed inside loadJsonObjectFromInputStream, which closes its stream
     * in a finally block.
     */
    private static void loadQuestionsFromFile(File contentFile, DataStoreHelper dataStoreHelper) throws FileNotFoundException {
        InputStream contentStream = new FileInputStream(contentFile);
        QuestionManager.loadQuestionsFromInputStream(contentStream, dataStoreHelper);
    }

    /**
     * A JSON or date parse failure is logged and swallowed, so callers cannot tell a failed load
     * from a successful one. A null object from the reader, content that is not JSON, loads
     * nothing.
     */
    public static void loadQuestionsFromInputStream(InputStream contentStream, DataStoreHelper dataStoreHelper) {
        JSONObject initialObjects = QuestionManager.loadJsonObjectFromInputStream(contentStream);

        try {
            if (initialObjects != null)
                QuestionManager.loadQuestions(initialObjects, dataStoreHelper);
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole stream as UTF-8 in 1024-char chunks and always closes the stream in the
     * finally block. If an IOException interrupts reading, the text read so far is still parsed.
     * Returns null when the text is not a JSON object, and that includes an empty stream.
     */
    public static JSONObject loadJsonObjectFromInputStream(InputStream contentStream) {
        final Writer writer = new StringWriter();
        char[] buffer = new char[1024];

        try {
            Reader reader = new BufferedReader(new InputStreamReader(contentStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                contentStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        JSONObject result;
        String jsonString = writer.toString();

        try {
            result = new JSONObject(jsonString);
        } catch (JSONException e) {
            result = null;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Null becomes the empty string, and the empty string stays empty, so callers can test
     * length() to spot an absent field. Text that does not start with "<p>" is wrapped, so "Hi"
     * becomes "<p>Hi</p>" while "<p>Hi</p>" is returned unchanged.
     */
    private static String wrapTextWithParagraphTags(String text) {
        if (text == null) {
            text = "";
        } else if (text.length() > 0 && !text.startsWith("<p>")) {
            text = "<p>" + text + "</p>";
        }

        return text;
    }

    /**
     * Upserts one question keyed by its "Serial" and returns the stored entity. "Question",
     * "Passage", "Answer", "Explanation", "Type", "Date Added", "App Name", "Knowledge Area" and
     * all six "Distractor n" keys are required, because getString throws when any of them is
     * missing. "Reference", "Is Special", "Archived" and "images" are optional.
     */
    public static Question loadQuestion(JSONObject jsonQuestion, DataStoreHelper dataStoreHelper) throws JSONException, ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        RuntimeExceptionDao<KnowledgeArea, Integer> knowledgeAreaDao = dataStoreHelper.getKnowledgeAreaDao();
        RuntimeExceptionDao<QuestionDistractor, Integer> distractorDao = dataStoreHelper.getDistractorDao();
        RuntimeExceptionDao<Question, Integer> questionDao = dataStoreHelper.getQuestionDao();
        RuntimeExceptionDao<QuestionImage, Integer> imageDao = dataStoreHelper.getImageDao();

        KnowledgeArea knowledgeArea;
        String knowledgeAreaName = jsonQuestion.getString("Knowledge Area");
        // The name is bound through a SelectArg, so it is sent as a query argument rather than
        // placed in the SQL text.
        SelectArg knowledgeAreaNameArg = new SelectArg();
        knowledgeAreaNameArg.setValue(knowledgeAreaName);

        ListIterator<KnowledgeArea> iterator = knowledgeAreaDao.queryForEq("name", knowledgeAreaNameArg).listIterator();

        // Reuses the first knowledge area with that name and creates one only when none exists.
        // Questions that share a name therefore share one area row.
        if (iterator.hasNext()) {
            knowledgeArea = iterator.next();
        } else {
            knowledgeArea = new KnowledgeArea(knowledgeAreaName);
            knowledgeAreaDao.create(knowledgeArea);
        }

        int serial = jsonQuestion.getInt("Serial");
        String appName = jsonQuestion.getString("App Name");
        String questionHtml = wrapTextWithParagraphTags(jsonQuestion.getString("Question"));
        String passageHtml = wrapTextWithParagraphTags(jsonQuestion.getString("Passage"));
        String answerHtml = wrapTextWithParagraphTags(jsonQuestion.getString("Answer"));
        String explanationHtml = wrapTextWithParagraphTags(jsonQuestion.getString("Explanation"));
        String referenceHtml = wrapTextWithParagraphTags(jsonQuestion.has("Reference") ? jsonQuestion.getString("Reference") : "");
        // Absent flags count as false. Any nonzero integer counts as true, so 2 is treated the
        // same as 1.
        Boolean isSpecial = jsonQuestion.has("Is Special") && jsonQuestion.getInt("Is Special") != 0;
        Boolean isArchived = jsonQuestion.has("Archived") && jsonQuestion.getInt("Archived") != 0;
        String type = jsonQuestion.getString("Type");
        String dateAddedString = jsonQuestion.getString("Date Added");
        Date dateAdded = dateFormat.parse(dateAddedString);

        Question question;
        ListIterator<Question> existingQuestion = questionDao.queryForEq("serial", serial).listIterator();
        // For an existing serial, the content fields, area, archive flag and type are overwritten
        // and lastUpdated is set to now. isSpecial and dateAdded are kept from the stored row.
        if (existingQuestion.hasNext()) {
            question = existingQuestion.next();

            question.appName = appName;
            question.knowledgeArea = knowledgeArea;
            question.questionHtml = questionHtml;
            question.passageHtml = passageHtml;
            question.answerHtml = answerHtml;
            question.explanationHtml = explanationHtml;
            question.referenceHtml = referenceHtml;
            question.isArchived = isArchived;
            question.type = type;
            question.lastUpdated = new Date();
            questionDao.update(question);

            // The old distractors and images are deleted so that the loop below can recreate them
            // from the JSON. Without this step, each re-import would add another copy of each.
            for (QuestionDistractor distractor : question.distractions) {
                distractorDao.delete(distractor);
            }

            for (QuestionImage image : question.images) {
                imageDao.delete(image);
            }
        } else {
            question = new Question(serial, appName, knowledgeArea, questionHtml, passageHtml, answerHtml, explanationHtml, referenceHtml, isSpecial, isArchived, type, dateAdded);
            questionDao.create(question);
        }

        // The JSON keys are "Distractor 1" to "Distractor 6". Blank entries are skipped, so a
        // question with three filled distractors gets three rows.
        for (int d = 0; d < 6; d++) {
            String distractionHtml = wrapTextWithParagraphTags(jsonQuestion.getString(String.format("Distractor %d", d + 1)));
            if (distractionHtml.length() > 0) {
                QuestionDistractor distraction = new QuestionDistractor(distractionHtml, question);
                distractorDao.create(distraction);
            }
        }

        // Each key of the optional "images" object is an image type and its value is the path. One
        // QuestionImage row is created per entry.
        JSONObject images = jsonQuestion.optJSONObject("images");

        if (images != null) {
            Iterator<String> keys = images.keys();

            while (keys.hasNext()) {
                String imageType = keys.next();
                String imagePath = images.getString(imageType);

                QuestionImage image = new QuestionImage(question, imageType, imagePath);
                imageDao.create(image);
            }
        }

        Log.i(QuestionManager.class.getName(), "Added Question: " + question);

        return question;
    }

    /**
     * Tops the free set up to freeQuestionsCount. If 10 are wanted and 4 are already free, 6 more
     * are marked. If the target is at or below the current count, i is zero or negative and the
     * loop does nothing.
     */
    public static void selectFreeQuestions(final int freeQuestionsCount, DataStoreHelper dataStoreHelper) {
        try {
            RuntimeExceptionDao<Question, Integer> questionDao = dataStoreHelper.getQuestionDao();
            RuntimeExceptionDao<KnowledgeArea, Integer> knowledgeAreaDao = dataStoreHelper.getKnowledgeAreaDao();
            int i = 0;

            // Free questions already in the table are counted first, so this method can run again
            // after later imports without going past the target.
            long existingFreeQuestionCount = questionDao.queryBuilder().where().eq("isFree", true).countOf();
            i = (int) (freeQuestionsCount - existingFreeQuestionCount);

            List<Iterator<Question>> knowledgeAreaQuestions = new ArrayList<>();

            Iterator<KnowledgeArea> knowledgeAreaIterator = knowledgeAreaDao.iterator();
            while (knowledgeAreaIterator.hasNext()) {
                KnowledgeArea knowledgeArea = knowledgeAreaIterator.next();

                QueryBuilder<Question, Integer> queryBuilder = questionDao.queryBuilder();

                // and(3) joins the three clauses above with AND: this area, not yet free, and not
                // archived.
                Where<Question, Integer> where = queryBuilder.where().eq("knowledge_area_id", knowledgeArea);
                where.eq("isFree", false);
                where.eq("isArchived", false);
                where.and(3);

                // Special questions come first and then those with the least experience, so these
                // are the ones most likely to be made free.
                queryBuilder.orderBy("isSpecial", false);
                queryBuilder.orderBy("experience", true);

                PreparedQuery<Question> preparedQuery = queryBuilder.prepare();
                List<Question> questionList = questionDao.query(preparedQuery);

                Iterator<Question> it = questionList.iterator();

                knowledgeAreaQuestions.add(it);
            }

            // Takes one question per knowledge area per pass. With a target of 5 and areas A, B
            // and C, the picks go A, B, C, A, B. An area whose questions run out is skipped.
            Iterator<Iterator<Question>> knowledgeAreaQuestionListIterator = knowledgeAreaQuestions.iterator();
            boolean wrappedKnowledgeAreas = false;
            for (int count = 0; count < i; ) {
                if (knowledgeAreaQuestionListIterator.hasNext()) {
                    Iterator<Question> questionIt = knowledgeAreaQuestionListIterator.next();
                    if (questionIt.hasNext()) {
                        Question question = questionIt.next();
                        question.isFree = true;
                        question.lockState = 0;
                        questionDao.update(question);
                        count++;
                        // Any pick clears the flag, so one more full pass over the areas is
                        // allowed.
                        wrappedKnowledgeAreas = false;
                    }
                } else {
                    // Reaching the end of the area list twice in a row without a pick means every
                    // area is used up, so the method returns early with fewer than the target.
                    // That also covers a table with no knowledge areas.
                    if (wrappedKnowledgeAreas) {
                        return;
                    }
                    wrappedKnowledgeAreas = true;
                    knowledgeAreaQuestionListIterator = knowledgeAreaQuestions.iterator();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the count query fails.
     */
    public static long getQotDQuestionCount(DataStoreHelper dataStoreHelper) {
        long questionCount = 0;
        RuntimeExceptionDao<QuestionOfTheDay, Integer> questionOfTheDayDao = dataStoreHelper.getQuestionOfTheDayDao();

        try {
            questionCount = questionOfTheDayDao.queryBuilder().countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return questionCount;
    }

    public static long getTotalQuestionCount(DataStoreHelper dataStoreHelper) {
        long questionCount = 0;
        RuntimeExceptionDao<Question, Integer> questionDao = dataStoreHelper.getQuestionDao();

        try {
            questionCount = questionDao.queryBuilder().countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return questionCount;
    }

    /**
     * Counts free questions whose experience is still 0, which is taken as never seen. Returns 0
     * when the query fails.
     */
    public static long getUnseenFreeQuestionCount(DataStoreHelper dataStoreHelper) {
        long questionCount = 0;
        RuntimeExceptionDao<Question, Integer> questionDao = dataStoreHelper.getQuestionDao();

        try {
            QueryBuilder<Question, Integer> queryBuilder = questionDao.queryBuilder();
            Where<Question, Integer> where = queryBuilder.where().eq("isFree", true);
            where.eq("experience", 0);
            where.and(2);

            questionCount = queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return questionCount;
    }

    /**
     * Returns today's stored question of the day, or picks and stores a new one. Returns null when
     * no question matches.
     */
    private static QuestionOfTheDay getQuestionOfTheDay(DataStoreHelper dataStoreHelper) {
        RuntimeExceptionDao<QuestionOfTheDay, Integer> qotdDao = dataStoreHelper.getQuestionOfTheDayDao();
        RuntimeExceptionDao<Question, Integer> questionDao = dataStoreHelper.getQuestionDao();
        QuestionOfTheDay questionOfTheDay = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date today = null;

        try {
            // Formatting to "yyyy-MM-dd" and parsing back cuts the current time down to midnight.
            // Every call on the same day therefore produces the same Date for the equality lookup.
            String dateToStr = sdf.format(new Date());
            today = sdf.parse(dateToStr);

            ListIterator<QuestionOfTheDay> iterator = qotdDao.queryForEq("dateCreated", today).listIterator();
            if (iterator.hasNext()) {
                questionOfTheDay = iterator.next();
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        if(questionOfTheDay == null) {
            try {
            List<QuestionOfTheDay> existingQuestions = qotdDao.queryForAll();
            // The serials of every past pick are gathered so that a question is never chosen twice
            // as question of the day.
            List<Integer> existingQuestionSerials = new ArrayList<>();
            for (QuestionOfTheDay day : existingQuestions) {
                existingQuestionSerials.add(day.question.serial);
            }

            List<KnowledgeArea> availableKnowledgeAreas = getAvailableKnowledgeAreas(dataStoreHelper);

            // Get Random Knowledge Area
            Random rnd = new Random(System.currentTimeMillis());
            // Needs at least one knowledge area, because nextInt rejects a bound of zero. Areas
            // are drawn with equal chance, whatever the number of questions in each.
            int index = rnd.nextInt(availableKnowledgeAreas.size());
            KnowledgeArea knowledgeArea = availableKnowledgeAreas.get(index);

            QueryBuilder<Question, Integer> questionBuilder = questionDao.queryBuilder();
            // Five clauses go into the and(5) below: not free twice, serial not already used, not
            // archived, and in the chosen area. Only paid questions are used, so the daily pick is
            // one the user cannot otherwise reach for free.
            Where<Question, Integer> where = questionBuilder.where().eq("isFree", false);
            where.notIn("serial", existingQuestionSerials);

            where.eq("isFree", false);
            where.eq("isArchived", false);
            where.eq("knowledge_area_id", knowledgeArea);
            where.and(5);

            questionBuilder.orderBy("isSpecial", false);
            questionBuilder.orderBy("experience", true);

            PreparedQuery<Question> preparedQuery = questionBuilder.prepare();
            List<Question> questionList = questionDao.query(preparedQuery);

            Iterator<Question> it = questionList.iterator();
            // Takes the first row in the order set above, so a special question with the least
            // experience in that area wins. If the chosen area has nothing left, no row is created
            // and null is returned, even when other areas still have candidates.
            if(it.hasNext()) {
                Question question = it.next();
                questionOfTheDay = new QuestionOfTheDay(question, today);
                qotdDao.create(questionOfTheDay);
            }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return questionOfTheDay;
    }

    /**
     * Makes sure today's entry exists first, because getQuestionOfTheDay may create it. It then
     * returns every other entry.
     */
    private static List<QuestionOfTheDay> getPreviousQuestionsOfTheDay(DataStoreHelper dataStoreHelper) {
        RuntimeExceptionDao<QuestionOfTheDay, Integer> qotdDao = dataStoreHelper.getQuestionOfTheDayDao();

        // Make sure we've got today Q'oD
        QuestionOfTheDay todayQotd = getQuestionOfTheDay(dataStoreHelper);
        List<QuestionOfTheDay> qotdList = new ArrayList<>();

        if(todayQotd != null) {
            try {
                // Excludes rows by today's dateCreated, so the history holds earlier days only.
                Where<QuestionOfTheDay, Integer> queryBuilder = qotdDao.queryBuilder().where().not().eq("dateCreated", todayQotd.dateCreated);

                PreparedQuery<QuestionOfTheDay> preparedQuery = queryBuilder.prepare();
                qotdList = qotdDao.query(preparedQuery);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        else {
            qotdList = qotdDao.queryForAll();
        }

        return qotdList;
    }

    /**
     * Sorted by name ascending. Returns an empty list when the query fails.
     */
    public static List<KnowledgeArea> getAvailableKnowledgeAreas(DataStoreHelper dataStoreHelper) {
        RuntimeExceptionDao<KnowledgeArea, Integer> knowledgeAreaDao = dataStoreHelper.getKnowledgeAreaDao();
        List<KnowledgeArea> knowledgeAreaList = new ArrayList<>();

        try {
            QueryBuilder<KnowledgeArea, Integer> queryBuilder = knowledgeAreaDao.queryBuilder();
            queryBuilder.orderBy("name", true);

            PreparedQuery<KnowledgeArea> preparedQuery = queryBuilder.prepare();
            knowledgeAreaList = knowledgeAreaDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return knowledgeAreaList;
    }

    /**
     * Abstract, so a caller subclasses it, sets the three public fields and then executes it. The
     * execute parameters are ignored.
     */
    public static abstract class InitializeQuestionsTask extends AsyncTask<Object[], Integer, Void> {
        public Context context;
        public DataStoreHelper dataStoreHelper;
        public int freeQuestionsCount;

        @Override
        protected Void doInBackground(Object[]... params) {
            QuestionManager.initQuestions(freeQuestionsCount, context, dataStoreHelper);
            return null;
        }
    }

    /**
     * Imports a downloaded content file in the background. contentFile and dataStoreHelper must be
     * set before execute. A missing file is logged and nothing is loaded.
     */
    public static abstract class LoadQuestionsTask extends AsyncTask<Object[], Integer, Void> {
        public DataStoreHelper dataStoreHelper;
        public File contentFile;
        public Context context;

        @Override
        protected Void doInBackground(Object[]... params) {
            try {
                QuestionManager.loadQuestionsFromFile(contentFile, dataStoreHelper);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * May insert a new question-of-the-day row while it runs. The result is null when no question
     * could be picked.
     */
    public static abstract class GetQuestionOfTheDayTask extends AsyncTask<Object[], Integer, QuestionOfTheDay> {
        public DataStoreHelper dataStoreHelper;
        public Context context;

        @Override
        protected QuestionOfTheDay doInBackground(Object[]... params) {
            return QuestionManager.getQuestionOfTheDay(dataStoreHelper);
        }
    }

    /**
     * Runs getPreviousQuestionsOfTheDay off the main thread, so it may also create today's entry
     * as a side effect.
     */
    public static abstract class GetQuestionOfTheDayHistoryTask extends AsyncTask<Object[], Integer, List<QuestionOfTheDay>> {
        public DataStoreHelper dataStoreHelper;
        public Context context;

        @Override
        protected List<QuestionOfTheDay> doInBackground(Object[]... params) {
            return QuestionManager.getPreviousQuestionsOfTheDay(dataStoreHelper);
        }
    }
}
