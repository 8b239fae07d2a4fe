/*
 * Tests of the content rules in QuestionManager, ExamManager and the question-of-the-day history,
 * run against installed content. Before each test the three knowledge areas are looked up by name.
 * The tests cover free-question selection, practice-exam generation, per-area scoring, the daily
 * question limit and reloading questions from JSON. generate fills in a practice-exam task, runs
 * it, waits for it and reloads the exam by id. free, question and distractors read rows back from
 * the store.
 */
package com.zaltanex.pocketprep.datastore;

import com.zaltanex.pocketprep.AppTestCase;
import com.zaltanex.pocketprep.model.Exam;
import com.zaltanex.pocketprep.model.ExamKnowledgeArea;
import com.zaltanex.pocketprep.model.ExamQuestion;
import com.zaltanex.pocketprep.model.KnowledgeArea;
import com.zaltanex.pocketprep.model.Question;
import com.zaltanex.pocketprep.model.QuestionOfTheDay;
import com.zaltanex.pocketprep.presentationmodel.QotdHistoryPresentationModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The content rules: free questions, test generation, scoring, the question of the day
 * limit and reloading content.
 */
public class ContentRulesTest extends AppTestCase {

    private KnowledgeArea math;
    private KnowledgeArea science;
    private KnowledgeArea socialStudies;

    @Before
    public void install() {
        installed();
        math = area("Mathematics");
        science = area("Science");
        socialStudies = area("Social Studies");
    }

    @Test
    public void freeQuestionsAreSpreadOverTheAreasSpecialFirstAndOnlyTheShortfallIsAdded() throws Exception {
        Map<String, Integer> perArea = new HashMap<>();
        for (Question question : free()) {
            perArea.merge(question.knowledgeArea.getName(), 1, Integer::sum);
        }
        // Twelve free questions fall four to each area; the order of the map's values does not
        // matter since all are four.
        assertEquals(Arrays.asList(4, 4, 4), new ArrayList<>(perArea.values()));
        // These serials are expected free right after install.
        for (int specialSerial : new int[]{101, 115, 128}) {
            assertTrue(question(specialSerial).isFree);
        }

        // Asking for the twelve already free changes nothing, while asking for fourteen adds only
        // the two missing.
        QuestionManager.selectFreeQuestions(12, helper());
        assertEquals(12, free().size());
        QuestionManager.selectFreeQuestions(14, helper());
        assertEquals(14, free().size());

        // more than there are: every question but the archived one, and no endless loop
        QuestionManager.selectFreeQuestions(100, helper());
        // Asking for more than exist frees 39, all but the archived serial 114.
        assertEquals(39, free().size());
        assertFalse(question(114).isFree);
    }

    @Test
    public void testsTakeTheAreasInTurnUntilEachRunsOutFromFreeOrAllQuestions() throws Exception {
        // three flagged in Mathematics, one in Science, none in Social Studies
        for (int serial : new int[]{101, 102, 103, 120}) {
            Question question = question(serial);
            question.isFlagged = true;
            helper().getQuestionDao().update(question);
        }
        List<String> order = new ArrayList<>();
        // Ten are asked for, but only four questions are flagged: the areas are taken in turn as
        // Mathematics, Science, Mathematics, and then Mathematics alone once Science is used up,
        // with Social Studies giving nothing.
        for (ExamQuestion question : generate(10, true, true, math, science, socialStudies).questions) {
            order.add(question.question.knowledgeArea.getName());
        }
        assertEquals(Arrays.asList("Mathematics", "Science", "Mathematics", "Mathematics"), order);

        // Free questions only stop at 12, paid content allows 39, and no areas gives an empty
        // exam.
        assertEquals(12, generate(100, false, false, math, science, socialStudies).questionCount);
        assertEquals(39, generate(100, true, false, math, science, socialStudies).questionCount);
        assertEquals(0, generate(10, true, false).questionCount);
    }

    @Test
    public void scoresAreCountedPerArea() throws Exception {
        // Six questions taken from three areas in turn give two per area.
        Exam exam = generate(6, true, false, math, science, socialStudies);
        for (ExamQuestion question : exam.questions) {
            // Mathematics right twice, Science wrong twice, Social Studies unanswered
            if (question.question.knowledgeArea.id == math.id) {
                question.answer = question.question.answerHtml;
            } else if (question.question.knowledgeArea.id == science.id) {
                question.answer = "<p>wrong</p>";
            }
            // Each question is saved so the stored rows hold the answers too.
            helper().getExamQuestionDao().update(question);
        }

        ExamManager.calculateExamScore(exam, helper());

        assertEquals(6, exam.questionCount);
        // Mathematics and Science give four answered questions, and only the two Mathematics
        // answers are right.
        assertEquals(4, exam.answeredCount);
        assertEquals(2, exam.correctAnswerCount);
        for (ExamKnowledgeArea area : helper().getExamKnowledgeAreaDao().queryForAll()) {
            // Each area has two questions: Mathematics 2 answered and 2 right, Science 2 answered
            // and 0 right, Social Studies 0 answered.
            int expectedCorrect = area.knowledgeArea.id == math.id ? 2 : 0;
            int expectedAnswered = area.knowledgeArea.id == socialStudies.id ? 0 : 2;
            assertEquals(2, area.questionCount);
            assertEquals(expectedAnswered, area.answeredCount);
            assertEquals(expectedCorrect, area.correctAnswerCount);
        }
    }

    @Test
    public void freeQuestionsOfTheDayAreLimitedOnlyPastTheBrandsLimit() {
        QotdHistoryPresentationModel history = new QotdHistoryPresentationModel(app, helper());
        List<Question> candidates = helper().getQuestionDao().queryForEq("isFree", false);
        // Three past days stay under the brand's limit.
        for (int day = 1; day <= 3; day++) {
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DATE, -day);
            helper().getQuestionOfTheDayDao().create(new QuestionOfTheDay(candidates.get(day), date.getTime()));
        }
        assertFalse(history.isFreeQotDLimitReached(BrandConfigManager.getInstance(app).getQotdLimit()));

        // A fourth row, dated zero milliseconds, reaches the limit, so even an old date counts
        // toward it.
        helper().getQuestionOfTheDayDao().create(new QuestionOfTheDay(candidates.get(4), new java.util.Date(0)));
        assertTrue(history.isFreeQotDLimitReached(BrandConfigManager.getInstance(app).getQotdLimit()));
    }

    @Test
    public void reloadingContentUpdatesQuestionsBySerialAndReplacesTheirAnswers() throws Exception {
        // Serial 102 comes back with new text, a new area named Algebra and a single non-empty
        // distractor.
        JSONObject json = new JSONObject().put("Serial", 102).put("App Name", "HiSET").put("Knowledge Area", "Algebra")
                .put("Question", "What is 9 x 8?").put("Passage", "").put("Answer", "72").put("Explanation", "")
                .put("Type", "Multiple Choice").put("Date Added", "2026-12-01 10:00:00");
        for (int d = 1; d <= 6; d++) {
            json.put("Distractor " + d, d == 1 ? "81" : "");
        }
        long questions = helper().getQuestionDao().countOf();

        QuestionManager.loadQuestion(json, helper());

        Question reloaded = question(102);
        // The count is unchanged because the question is updated by serial rather than added.
        assertEquals(questions, helper().getQuestionDao().countOf());
        assertEquals("<p>What is 9 x 8?</p>", reloaded.questionHtml);
        assertEquals("Algebra", reloaded.knowledgeArea.getName());
        // The old distractors are replaced, leaving only the one from the JSON.
        assertEquals(Collections.singletonList("<p>81</p>"), distractors(reloaded));
        // The new Algebra area makes four available areas.
        assertEquals(4, QuestionManager.getAvailableKnowledgeAreas(helper()).size());
    }

    @Test
    public void contentThatIsNotJsonLoadsNothing() throws Exception {
        long questions = helper().getQuestionDao().countOf();

        // Non-JSON input must not add any question, and the test fails if an exception escapes.
        QuestionManager.loadQuestionsFromInputStream(new java.io.ByteArrayInputStream("<html>".getBytes("UTF-8")), helper());

        assertEquals(questions, helper().getQuestionDao().countOf());
    }

    @Test
    public void aRightAnswerChangedToAWrongOneNoLongerCounts() {
        Question question = question(101);
        // The exam question has a null exam, since only its answer state is checked.
        ExamQuestion examQuestion = new ExamQuestion(null, question);
        QuestionOfTheDay questionOfTheDay = new QuestionOfTheDay(question, new java.util.Date());

        examQuestion.setAnswer(question.answerHtml);
        examQuestion.setAnswer("<p>wrong</p>");
        questionOfTheDay.setAnswer(question.answerHtml);
        questionOfTheDay.setAnswer("<p>wrong</p>");

        assertFalse(examQuestion.isCorrectAnswer);
        assertFalse(questionOfTheDay.isCorrectAnswer);
    }

    private Exam generate(int count, boolean paid, boolean flaggedOnly, KnowledgeArea... areas) throws Exception {
        // An anonymous subclass is built and its public fields are set directly, bypassing any
        // screen.
        ExamManager.CreatePracticeExamTask task = new ExamManager.CreatePracticeExamTask() {
        };
        task.dataStoreHelper = helper();
        task.questionCount = count;
        task.premiumContentUnlocked = paid;
        task.flaggedQuestionsOnly = flaggedOnly;
        task.includedKnowledgeAreas = Arrays.asList(areas);
        // get() blocks until the task finishes; the exam is then reloaded by id so its questions
        // come from the store.
        Exam exam = task.execute().get();
        return ExamManager.getExamById(exam.id, helper());
    }

    private List<Question> free() {
        return helper().getQuestionDao().queryForEq("isFree", true);
    }

    private Question question(int serial) {
        return helper().getQuestionDao().queryForEq("serial", serial).get(0);
    }

    private List<String> distractors(Question question) {
        List<String> result = new ArrayList<>();
        // Distractors are matched on the question_id column using the question object.
        for (com.zaltanex.pocketprep.model.QuestionDistractor distractor : helper().getDistractorDao().queryForEq("question_id", question)) {
            result.add(distractor.distractionHtml);
        }
        return result;
    }
}
