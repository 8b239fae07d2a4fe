/*
 * Shows one exam question and its navigation controls inside a host screen. The host calls
 * setContext and setExamPresentationModel first, then setExamQuestionPresentationModel, which
 * picks an answer adapter for how the exam is being taken and registers this fragment as the
 * question's callback. onCreateView wires the next, previous, score and question-list controls to
 * the exam model, refreshes them through updateDisplay, and places a QuestionFragment child in the
 * question container. The question callbacks swap that child between the question and an image
 * viewer, and answerSelected stores the choice on the exam question. When the exam shows a timer,
 * a background Timer ticks once a second and posts to mHandler, which redraws the timer label.
 */
package com.zaltanex.pocketprep.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.adapter.PossibleAnswerListAdapter;
import com.zaltanex.pocketprep.adapter.ResultsAnswerListAdapter;
import com.zaltanex.pocketprep.adapter.ShowAsIGoAnswerListAdapter;
import com.zaltanex.pocketprep.model.QuestionImage;
import com.zaltanex.pocketprep.presentationmodel.ExamPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.ExamQuestionPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.QuestionPresentationModel;

import java.util.Timer;
import java.util.TimerTask;

public class ExamQuestionFragment extends BaseFragment
        implements PossibleAnswerListAdapter.PossibleAnswerListener,
                QuestionPresentationModel.QuestionListener {

    private ExamPresentationModel examPresentationModel;
    private ExamQuestionPresentationModel examQuestionPresentationModel;
    private QuestionPresentationModel questionPresentationModel;
    private PossibleAnswerListAdapter answerListAdapter;
    /**
     * Set by startTimer and cleared by onDestroyView, so each view starts at most one ticking
     * task.
     */
    boolean isTimerStarted = false;
    /**
     * Replaced in every onCreateView, because a Timer that has been cancelled cannot schedule new
     * tasks.
     */
    Timer timer;

    TextView examTimerTextView;
    ImageButton prevButton;
    ImageButton nextButton;
    TextView navigateTestLabel;

    QuestionFragment questionFragment;
    ImageViewerFragment imageViewerFragment;
    View examTimer;

    Context context;

    private Menu menu;
    private Button scoreTestButton;

    public void setContext (Context context) {
        this.context = context;
    }

    public void setExamPresentationModel(ExamPresentationModel examPresentationModel) {
        this.examPresentationModel = examPresentationModel;
    }

    /**
     * Must be called after setExamPresentationModel and setContext, because it reads isCompleted()
     * and casts the context to Activity. A completed exam always gets the results adapter, even
     * when answers are also shown interactively. Show-as-I-go applies only to unfinished exams,
     * and otherwise the plain answer list is used.
     */
    public void setExamQuestionPresentationModel(ExamQuestionPresentationModel examQuestionPresentationModel) {
        this.examQuestionPresentationModel = examQuestionPresentationModel;
        questionPresentationModel = examQuestionPresentationModel.getQuestionPresentationModel();
        questionPresentationModel.setCallback(this);
        if (examPresentationModel.isCompleted()) {
            answerListAdapter = new ResultsAnswerListAdapter(questionPresentationModel, examQuestionPresentationModel.getAnswer(), this, (Activity)context);
        } else if (examPresentationModel.shouldShowAnswersInteractively()) {
            answerListAdapter = new ShowAsIGoAnswerListAdapter(questionPresentationModel, examQuestionPresentationModel.getAnswer(), this, (Activity)context);
        } else {
            answerListAdapter = new PossibleAnswerListAdapter(questionPresentationModel, examQuestionPresentationModel.getAnswer(), this, (Activity)context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (examPresentationModel.isCompleted()) {
            inflater.inflate(R.menu.menu_question_completed, menu);
        } else {
            inflater.inflate(R.menu.menu_question, menu);
        }
        this.menu = menu;

        // The title follows the exam's current question. updateDisplay instead reads this
        // fragment's own question model.
        MenuItem flagQuestionItem = menu.findItem(R.id.action_flag_question);
        flagQuestionItem.setTitle(examPresentationModel.getCurrentQuestion().getQuestionPresentationModel().isFlagged() ? R.string.unflag_question : R.string.flag_question);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Adds no handling of its own. Flag, list and home actions are handled by the host
        // activity, as ExamResultsActivity does.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment =  inflater.inflate(R.layout.fragment_exam_question, container, false);

        // A new Timer is made on every view creation; onDestroyView cancels it and clears
        // isTimerStarted, so a recreated view starts ticking again.
        timer = new Timer("Exam Timer");
        examTimer = fragment.findViewById(R.id.examTimer);
        examTimerTextView = (TextView)fragment.findViewById(R.id.examTimerTextView);

        nextButton = (ImageButton)fragment.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                examPresentationModel.showNextQuestion();
            }
        });

        prevButton = (ImageButton)fragment.findViewById(R.id.prevButton);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                examPresentationModel.showPrevQuestion();
            }
        });

        navigateTestLabel = (TextView)fragment.findViewById(R.id.navigateTestLabel);

        View navigateTest = fragment.findViewById(R.id.navigateTest);
        navigateTestLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateDisplay hides this label whenever the score button is showing.
                if (navigateTestLabel.getVisibility() == View.VISIBLE) {
                    examPresentationModel.showQuestionList();
                }
            }
        });

        scoreTestButton = (Button)fragment.findViewById(R.id.scoreTestButton);
        scoreTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                examPresentationModel.showExamResults();
            }
        });

        // Called before the child question fragment is added. This sets the timer visibility,
        // starts the timer if needed, and shows or hides the buttons for the current position.
        updateDisplay();
        showExamQuestion();

        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks so the handler no longer receives messages for a view that is gone.
        timer.cancel();
        isTimerStarted = false;
    }

    /**
     * Each view is null-checked because hosts may call this before onCreateView has run.
     * ExamResultsActivity.showQuestion does so right after committing the transaction, so only the
     * calls made from onCreateView reach the views.
     */
    public void updateDisplay() {
        if (examTimer != null) {
            examTimer.setVisibility(examPresentationModel.shouldShowExamTimer() ? View.VISIBLE : View.GONE);

            // The timer starts once per view, at most, and only when the exam shows a timer.
            if (examPresentationModel.shouldShowExamTimer() && !isTimerStarted) {
                startTimer();
            }
        }

        if (this.menu != null) {
            MenuItem flagQuestionItem = menu.findItem(R.id.action_flag_question);
            if (flagQuestionItem != null) {
                flagQuestionItem.setTitle(examQuestionPresentationModel.getQuestionPresentationModel().isFlagged() ? R.string.unflag_question : R.string.flag_question);
            }
        }

        if (nextButton != null) {
            // INVISIBLE rather than GONE keeps the button's space, so the other controls do not
            // shift between the first, middle and last questions.
            nextButton.setVisibility(examPresentationModel.hasNextQuestion() ? View.VISIBLE : View.INVISIBLE);
        }
        if (prevButton != null) {
            prevButton.setVisibility(examPresentationModel.hasPrevQuestion() ? View.VISIBLE : View.INVISIBLE);
        }
        if (scoreTestButton != null) {
            // The score button appears only on the last question of an unfinished exam. For
            // example, on the last question with hasNextQuestion false, score is VISIBLE and the
            // list label is GONE. On any earlier question, or once the exam is completed, score is
            // GONE and the label is VISIBLE.
            scoreTestButton.setVisibility(!examPresentationModel.isCompleted() && !examPresentationModel.hasNextQuestion() ? View.VISIBLE : View.GONE);

            if (navigateTestLabel != null) {
                navigateTestLabel.setVisibility(scoreTestButton.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Builds a fresh child every time and replaces whatever occupies the container, including the
     * image viewer. It uses the child fragment manager, so the fragment must already be attached.
     */
    public void showExamQuestion() {
        questionFragment = new QuestionFragment();
        questionFragment.setQuestionPresentationModel(questionPresentationModel);
        questionFragment.setAnswerListAdapter(answerListAdapter);
        getChildFragmentManager().beginTransaction().replace(R.id.questionFragment, questionFragment).commit();
    }

    @Override
    public void showQuestion(QuestionPresentationModel questionPresentationModel) {
        // The parameter is ignored. The fragment always shows the question model it was given in
        // setExamQuestionPresentationModel.
        showExamQuestion();
    }

    @Override
    public void showImageViewer(QuestionImage questionImage) {
        // The viewer takes the question's place in the same container. A later showQuestion
        // callback puts a new QuestionFragment back.
        imageViewerFragment = new ImageViewerFragment();
        imageViewerFragment.setQuestionPresentationModel(questionPresentationModel);
        imageViewerFragment.setQuestionImage(questionImage);
        getChildFragmentManager().beginTransaction().replace(R.id.questionFragment, imageViewerFragment).commit();
    }

    @Override
    public void answerSelected(String answer) {
        // The adapter is given the answer read back from the model, not the raw argument, so the
        // highlighted row matches what was actually stored.
        examQuestionPresentationModel.setAnswer(answer);
        answerListAdapter.setSelectedAnswer(examQuestionPresentationModel.getAnswer());
    }


    /**
     * Updates the timer label on the UI thread each time the timer ticks.
     */
    public Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (examTimerTextView != null) {
                // The label is fetched from the exam model on every tick, so the elapsed or
                // remaining time is worked out there and not counted here.
                examTimerTextView.setText(examPresentationModel.getExamTimerLabel());
            }
        }

    };

    /**
     * The flag is set before scheduling, so repeated updateDisplay calls add no second task. The
     * first tick fires at once (delay 0) and then every 1000 ms at a fixed rate on the Timer's own
     * thread. That is why each run only posts a message to mHandler instead of touching views.
     * This may only run after onCreateView has created a timer that has not been cancelled.
     */
    protected void startTimer(){
        isTimerStarted = true;
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mHandler.obtainMessage(1).sendToTarget();
            }
        }, 0, 1000);
    }

}
