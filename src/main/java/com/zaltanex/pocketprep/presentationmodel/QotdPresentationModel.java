/*
 * Wraps one stored question of the day for display. It holds the record, a
 * QuestionPresentationModel for the underlying question, and a showResult flag that controls
 * whether the result is visible. The screen records a choice with setAnswer, which saves it at
 * once, then calls checkAnswer to reveal the result and redraw through the listener. Seeing or
 * answering the question also recomputes its experience and saves it on both the day record and
 * the question.
 */
package com.zaltanex.pocketprep.presentationmodel;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.zaltanex.pocketprep.datastore.DataStoreHelper;
import com.zaltanex.pocketprep.model.Question;
import com.zaltanex.pocketprep.model.QuestionOfTheDay;

import java.text.SimpleDateFormat;

public class QotdPresentationModel {

	QuestionOfTheDay qotd;
	Context context;

	protected QotdHistoryPresentationModel.QuestionOfTheDayListener callback=null;
	
	private QuestionPresentationModel questionPresentationModel;
	
	DataStoreHelper dataStoreHelper;
	boolean showResult=false;

	public QotdPresentationModel(QuestionOfTheDay qotd, Context context, DataStoreHelper dataStoreHelper){
		this.context=context;
		this.dataStoreHelper=dataStoreHelper;
		this.qotd=qotd;
		questionPresentationModel=new QuestionPresentationModel(qotd.question, context, dataStoreHelper);
		// A question that is already answered opens with its result visible, which also stops
		// setAnswer from changing the stored answer.
		showResult=isAnswered();
	}
	
	public void setCallback(QotdHistoryPresentationModel.QuestionOfTheDayListener callback){
		this.callback=callback;
	}
	
	public QuestionPresentationModel getQuestionPresentationModel(){
		return questionPresentationModel;
	}
	
	public boolean shouldShowResult(){
		return showResult;
	}
	
	public boolean isAnswered(){
		return qotd.answer!=null;
	}
	
	public boolean isAnsweredCorrectly(){
		return (isAnswered() && questionPresentationModel.isCorrectAnswer(qotd.answer));
	}
	
	public boolean isSelectedAnswer(String answer){
		// The isAnswered guard avoids calling equals on a null answer, so an unanswered day gives
		// false for every choice.
		return isAnswered() && qotd.answer.equals(answer);
	}
	
	public String getAnswer(){
		return qotd.answer;
	}
	
	public String getMonthLabel(){
		// Formats with the default locale. For example, a record created on 7 March gives "Mar"
		// here in an English locale and "07" from getDayLabel.
		SimpleDateFormat sdf=new SimpleDateFormat("MMM");
		return sdf.format(qotd.dateCreated);
	}
	
	public String getDayLabel(){
		SimpleDateFormat sdf=new SimpleDateFormat("dd");
		return sdf.format(qotd.dateCreated);
	}
	
	public void questionDisplayed(){
		qotd.questionSeen=true;
		// That call already saves the question, and updateQuestionExperience saves it again after
		// calcExperience.
		questionPresentationModel.questionDisplayed();
		updateQuestionExperience();
	}
	
	public void setAnswer(String answer){
		// The answer can change freely until checkAnswer, or an existing answer, sets showResult;
		// after that these calls are ignored.
		if(!shouldShowResult()){
			qotd.answer=answer;
			dataStoreHelper.getQuestionOfTheDayDao().update(qotd);
			updateQuestionExperience();
		}
	}
	
	public void checkAnswer(){
		showResult=true;
		if(callback!=null){
			callback.showQotdQuestion(this);
		}
	}
	
	public void showQuestion(){
		if(callback!=null){
			callback.showQotdQuestion(this);
		}
	}
	
	protected void updateQuestionExperience(){
		RuntimeExceptionDao<QuestionOfTheDay,Integer>qotdDao = dataStoreHelper.getQuestionOfTheDayDao();
		RuntimeExceptionDao<Question, Integer> questionDao=dataStoreHelper.getQuestionDao();
		// Both the day record and its question are written after calcExperience, so whatever that
		// call changes on either object is persisted.
		qotd.calcExperience();
		qotdDao.update(qotd);
		questionDao.update(qotd.question);
	}

}
