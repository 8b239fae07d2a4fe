/*
 * Static database operations on practice exams, all done through DataStoreHelper DAOs. An exam is
 * built by drawing questions in turn from each chosen knowledge area, and it is scored by
 * recounting its answers. The class also finds the newest unfinished exam, lists or cancels exams,
 * clears question flags and wipes study progress. The nested abstract AsyncTask classes run this
 * work off the main thread. Callers subclass one, set its public dataStoreHelper field and any
 * options before execute, and handle the result in their own callbacks. Exam rows own ExamQuestion
 * and ExamKnowledgeArea rows through exam_id, so deletions remove those child rows first.
 */
package com.zaltanex.pocketprep.datastore;

import android.os.AsyncTask;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.zaltanex.pocketprep.model.Exam;
import com.zaltanex.pocketprep.model.ExamKnowledgeArea;
import com.zaltanex.pocketprep.model.ExamQuestion;
import com.zaltanex.pocketprep.model.KnowledgeArea;
import com.zaltanex.pocketprep.model.Question;
import com.zaltanex.pocketprep.model.QuestionOfTheDay;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class ExamManager {

    /**
     * Recomputes all counters from scratch, then saves them. For example, three exam questions
     * with two answered and one correct give questionCount 3, answeredCount 2 and
     * correctAnswerCount 1. The same counts are added to the knowledge area of each question. The
     * exam's questions and knowledgeAreas collections must be loaded, and each question's
     * knowledge area must be one of the exam's areas.
     */
    public static void calculateExamScore(Exam exam, DataStoreHelper dataStoreHelper) {

        exam.questionCount = 0;
        exam.answeredCount = 0;
        exam.correctAnswerCount = 0;
        for (ExamKnowledgeArea knowledgeArea : exam.knowledgeAreas) {
            knowledgeArea.questionCount = 0;
            knowledgeArea.answeredCount = 0;
            knowledgeArea.correctAnswerCount = 0;
        }

        for (ExamQuestion question : exam.questions) {
            ExamKnowledgeArea examKnowledgeArea = null;
            for (ExamKnowledgeArea knowledgeArea : exam.knowledgeAreas) {
                // Knowledge areas are matched by id, not by object identity, since exam areas and
                // question areas are loaded separately.
                if (knowledgeArea.knowledgeArea.id == question.question.knowledgeArea.id) {
                    examKnowledgeArea = knowledgeArea;
                    break;
                }
            }

            exam.questionCount++;
            examKnowledgeArea.questionCount++;

            if (question.answer != null) {
                exam.answeredCount++;
                examKnowledgeArea.answeredCount++;
                // A question counts as correct only when the stored answer text equals the
                // question's answerHtml exactly.
                if (question.answer.equals(question.question.answerHtml)) {
                    exam.correctAnswerCount++;
                    examKnowledgeArea.correctAnswerCount++;
                }
            }
        }

        //Save progress
        RuntimeExceptionDao<ExamKnowledgeArea, Integer> examKnowledgeAreaDao = dataStoreHelper.getExamKnowledgeAreaDao();
        // The per-area counters are written before the exam row. Each row is a separate update.
        for (ExamKnowledgeArea knowledgeArea : exam.knowledgeAreas) {
            examKnowledgeAreaDao.update(knowledgeArea);
        }

        RuntimeExceptionDao<Exam, Integer> examDao = dataStoreHelper.getExamDao();
        examDao.update(exam);
    }

    /**
     * Unfinished exams are those with a null dateCompleted, sorted newest first by dateCreated.
     * The first is returned and every older one is cancelled, so at most one stays unfinished.
     * Returns null when there are none or the query cannot be built.
     */
    private static Exam getActiveExam(DataStoreHelper dataStoreHelper) {
        Exam exam = null;
        try {
            RuntimeExceptionDao<Exam, Integer> examDao = dataStoreHelper.getExamDao();

            QueryBuilder<Exam, Integer> queryBuilder = examDao.queryBuilder();

            Where<Exam, Integer> where = queryBuilder.where();

            where.isNull("dateCompleted");
            queryBuilder.orderBy("dateCreated", false);

            PreparedQuery<Exam> preparedQuery = queryBuilder.prepare();

            List<Exam> inProgressExams = examDao.query(preparedQuery);
            Iterator<Exam> iterator = inProgressExams.iterator();
            if (iterator.hasNext()) {
                exam = iterator.next();

                // Only the newest unfinished exam stays active; older ones are cancelled.
                while (iterator.hasNext()) {
                    Exam invalidExam = iterator.next();
                    cancelExam(invalidExam.id, dataStoreHelper);
                }
            }
        } catch (SQLException e) {

        }
        return exam;
    }

    /**
     * Returns null when no exam has this id.
     */
    public static Exam getExamById(int id, DataStoreHelper dataStoreHelper) {

        RuntimeExceptionDao<Exam, Integer> examDao = dataStoreHelper.getExamDao();
        Exam exam = examDao.queryForId(id);

        return exam;
    }

    /**
     * sortBy is a column name handed straight to orderBy. If the query cannot be prepared, an
     * empty list is returned instead of null.
     */
    public static List<Exam> getExams(DataStoreHelper dataStoreHelper, String sortBy, boolean sortAscending) {
        List<Exam> exams;
        try {
            RuntimeExceptionDao<Exam, Integer> examDao = dataStoreHelper.getExamDao();

            QueryBuilder<Exam, Integer> queryBuilder = examDao.queryBuilder();


            queryBuilder.orderBy(sortBy, sortAscending);

            PreparedQuery<Exam> preparedQuery = queryBuilder.prepare();
            exams = examDao.query(preparedQuery);
        } catch (SQLException e) {
            exams = new ArrayList<Exam>();
        }
        return exams;
    }

    private static void clearFlaggedQuestions(DataStoreHelper dataStoreHelper) {

        RuntimeExceptionDao<Question, Integer> questionDao = dataStoreHelper.getQuestionDao();
        // Only flagged questions are loaded, and each one is unflagged and updated on its own.
        List<Question> flaggedQuestions = questionDao.queryForEq("isFlagged", true);
        for (Question question : flaggedQuestions) {
            question.isFlagged = false;
            questionDao.update(question);
        }
    }

    /**
     * Deletes all exams and questions of the day, then restores every question to its starting
     * state. Child rows are removed before exams so that no ExamQuestion or ExamKnowledgeArea
     * points at a deleted exam.
     */
    private static void resetContent(DataStoreHelper dataStoreHelper) {
        //Clear Exams
        RuntimeExceptionDao<ExamQuestion, Integer> examQuestionDao = dataStoreHelper.getExamQuestionDao();
        examQuestionDao.delete(examQuestionDao.queryForAll());

        RuntimeExceptionDao<ExamKnowledgeArea, Integer> examKnowledgeAreaDao = dataStoreHelper.getExamKnowledgeAreaDao();
        examKnowledgeAreaDao.delete(examKnowledgeAreaDao.queryForAll());

        RuntimeExceptionDao<Exam, Integer> examDao = dataStoreHelper.getExamDao();
        examDao.delete(examDao.queryForAll());

        //Clear Question of the days
        RuntimeExceptionDao<QuestionOfTheDay, Integer> questionOfTheDayDao = dataStoreHelper.getQuestionOfTheDayDao();
        questionOfTheDayDao.delete(questionOfTheDayDao.queryForAll());

        //Reset Questions
        final RuntimeExceptionDao<Question, Integer> questionDao = dataStoreHelper.getQuestionDao();
        final List<Question> questions = questionDao.queryForAll();
        // callBatchTasks runs all the question updates as one batch, instead of one write per
        // question.
        questionDao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (Question question : questions) {
                    // Setting isSpecial back to true and experience to 0 puts every question at
                    // the front of the practice-exam ordering again.
                    question.isSpecial = true;
                    question.isFlagged = false;
                    question.experience = 0;
                    questionDao.update(question);
                }
                return null;
            }
        });
    }

    /**
     * Removes an exam's questions and knowledge-area rows by exam_id, then the exam itself. An
     * unknown id does nothing.
     */
    public static void cancelExam(int examId, DataStoreHelper dataStoreHelper) {

        Exam exam = ExamManager.getExamById(examId, dataStoreHelper);
        if (exam != null) {
            //Delete all the exam questions
            RuntimeExceptionDao<ExamQuestion, Integer> examQuestionDao = dataStoreHelper.getExamQuestionDao();
            examQuestionDao.delete(examQuestionDao.queryForEq("exam_id", exam));

            //Delete the knowledge areas
            RuntimeExceptionDao<ExamKnowledgeArea, Integer> examKnowledgeAreaDao = dataStoreHelper.getExamKnowledgeAreaDao();
            examKnowledgeAreaDao.delete(examKnowledgeAreaDao.queryForEq("exam_id", exam));

            //Delete the exam
            RuntimeExceptionDao<Exam, Integer> examDao = dataStoreHelper.getExamDao();
            examDao.delete(exam);
        }
    }

    /**
     * Returns getActiveExam's result. This may be null, and any extra unfinished exams are
     * cancelled along the way.
     */
    public static abstract class GetActiveExamTask extends AsyncTask<Object[], Integer, Exam> {
        public DataStoreHelper dataStoreHelper;
        @Override
        protected Exam doInBackground(Object[]... params) {
            return getActiveExam(dataStoreHelper);
        }
    }

    /**
     * Options must be set before execute. questionCount is an upper limit, since the exam gets
     * fewer questions when the filtered areas run out.
     */
    public static abstract class CreatePracticeExamTask extends AsyncTask<Object[], Integer, Exam> {
        public DataStoreHelper dataStoreHelper;
        public int questionCount = 10;
        public boolean premiumContentUnlocked = false;
        public boolean flaggedQuestionsOnly = false;
        public boolean showAnswersInteractively = false;
        public boolean showLiveTestTimer = true;
        /**
         * When this is null, no area is queried and the exam is saved with zero questions.
         */
        public List<KnowledgeArea> includedKnowledgeAreas = null;

        @Override
        protected Exam doInBackground(Object[]... params) {
            Exam exam = null;
            try {
                RuntimeExceptionDao<Question, Integer> questionDao = dataStoreHelper.getQuestionDao();
                RuntimeExceptionDao<Exam, Integer> examDao = dataStoreHelper.getExamDao();
                RuntimeExceptionDao<ExamQuestion, Integer> examQuestionDao = dataStoreHelper.getExamQuestionDao();
                RuntimeExceptionDao<ExamKnowledgeArea, Integer> examKnowledgeAreaDao = dataStoreHelper.getExamKnowledgeAreaDao();

                //Create the exam object
                exam = new Exam();
                exam.flaggedQuestionsOnly = flaggedQuestionsOnly;
                exam.showAnswersInteractively = showAnswersInteractively;
                exam.showLiveTestTimer = showLiveTestTimer;
                // The exam is saved first so it has an id before its child rows refer to it.
                examDao.create(exam);

                //Create an exam knowledge area for each included knowledge area.
                List<Iterator<Question>> knowledgeAreaQuestions = new ArrayList<Iterator<Question>>();
                if (includedKnowledgeAreas != null) {
                    for (KnowledgeArea knowledgeArea : includedKnowledgeAreas) {


                        ExamKnowledgeArea examKnowledgeArea = new ExamKnowledgeArea(exam, knowledgeArea);
                        examKnowledgeAreaDao.create(examKnowledgeArea);


                        //Set up a query object for all questions involved, filtered to this knowledge area.
                        QueryBuilder<Question, Integer> queryBuilder = questionDao.queryBuilder();
                        // Each eq adds a condition, and and(2) merges the last two into one. Every
                        // later filter is therefore ANDed with everything before it: this area,
                        // not archived, then optionally flagged and free.
                        Where<Question, Integer> where = queryBuilder.where().eq("knowledge_area_id", knowledgeArea);
                        where.eq("isArchived", false);
                        where.and(2);

                        //Filter to flagged questions if applicable.
                        if (flaggedQuestionsOnly) {
                            where.eq("isFlagged", true);
                            where.and(2);
                        }

                        //Filter to free questions if premium content is not unlocked.
                        if (!premiumContentUnlocked) {
                            where.eq("isFree", true);
                            where.and(2);
                        }

                        //Order by special, experience
                        queryBuilder.orderBy("isSpecial", false);
                        // Special questions come first, then those with the least experience. id
                        // breaks ties so the same data always gives the same order.
                        queryBuilder.orderBy("experience", true);
                        queryBuilder.orderBy("id", true); //To make it consistent.

                        PreparedQuery<Question> preparedQuery = queryBuilder.prepare();

                        List<Question> questionList = questionDao.query(preparedQuery);

                        // One iterator per area is kept so the loop below can take a single
                        // question at a time from each area.
                        Iterator<Question> questionIt = questionList.iterator();
                        knowledgeAreaQuestions.add(questionIt);
                    }
                }

                //Generate questions for the exam until we hit the requested number or run out of questions.
                int examQuestionCount = 0;
                List<ExamQuestion> examQuestions = new ArrayList<>(questionCount);
                Iterator<Iterator<Question>> knowledgeAreaQuestionListIterator = knowledgeAreaQuestions.iterator();
                boolean wrappedKnowledgeAreas = false;
                // Takes one question per area in turn. For example, with area A holding 3
                // questions, area B holding 1 and a limit of 5, the picks are A1, B1, A2 and A3. A
                // full pass that adds nothing then ends the loop at 4 questions.
                while (examQuestionCount < questionCount) {

                    if (knowledgeAreaQuestionListIterator.hasNext()) {
                        Iterator<Question> questionIt = knowledgeAreaQuestionListIterator.next();
                        if (questionIt.hasNext()) {
                            Question question = questionIt.next();
                            ExamQuestion examQuestion = new ExamQuestion(exam,question);
                            examQuestionDao.create(examQuestion);
                            examQuestions.add(examQuestion);
                            examQuestionCount++;
                            wrappedKnowledgeAreas = false;
                        }
                    }
                    else {
                        // wrappedKnowledgeAreas is reset whenever a question is added. Seeing it
                        // still true at the end of a pass means that pass added nothing, and with
                        // no areas at all the loop ends on the second check.
                        if (wrappedKnowledgeAreas) { //Exit if we wrapped around without adding a question as there are no more questions to add.
                            break;
                        }

                        wrappedKnowledgeAreas = true;
                        knowledgeAreaQuestionListIterator = knowledgeAreaQuestions.iterator();
                    }
                }

                // The exam is reloaded from the database, then questionCount is set to the number
                // actually drawn, which can be below the requested number.
                examDao.refresh(exam);
                exam.questionCount = examQuestionCount;
                examDao.update(exam);

                return exam;
            } catch (SQLException e) {
                return exam;
            }
        }
    }


    /**
     * sortBy and sortAscending are passed straight to getExams and must be set before execute.
     */
    public static abstract class GetExamsTask extends AsyncTask<Object[], Integer, List<Exam>> {
        public DataStoreHelper dataStoreHelper;
        public String sortBy;
        public boolean sortAscending;
        @Override
        protected List<Exam> doInBackground(Object[]... params) {
            return getExams(dataStoreHelper, sortBy, sortAscending);
        }
    }

    /**
     * Runs resetContent in the background, which deletes all exams and questions of the day and
     * resets every question's progress.
     */
    public static abstract class ResetContentTask extends AsyncTask<Object[], Integer, Void> {
        public DataStoreHelper dataStoreHelper;

        @Override
        protected Void doInBackground(Object[]... params) {
            resetContent(dataStoreHelper);
            return null;
        }
    }

    /**
     * Runs clearFlaggedQuestions in the background.
     */
    public static abstract class ClearFlaggedQuestionsTask extends AsyncTask<Object[], Integer, Void> {
        public DataStoreHelper dataStoreHelper;

        @Override
        protected Void doInBackground(Object[]... params) {
            clearFlaggedQuestions(dataStoreHelper);
            return null;
        }
    }

}
