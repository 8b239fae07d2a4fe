/*
 * Loads question-of-the-day records in background tasks and turns them into QotdPresentationModel
 * objects that a listener displays. Opening today's question first fetches it. If it exists and is
 * unanswered, the listener shows it for answering; otherwise the flow falls through to the
 * history. The history flow chains two tasks: the first fetches today's question and opens a
 * progress dialog, then starts a second task that fetches the earlier questions, dismisses that
 * same dialog through the shared field, and hands today's model (possibly null) and the earlier
 * ones to the listener. Call setCallback before starting either flow, because results go straight
 * to the callback.
 */
package com.zaltanex.pocketprep.presentationmodel;

import android.app.ProgressDialog;
import android.content.Context;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.datastore.DataStoreHelper;
import com.zaltanex.pocketprep.datastore.QuestionManager;
import com.zaltanex.pocketprep.model.QuestionOfTheDay;

import java.util.ArrayList;
import java.util.List;

public class QotdHistoryPresentationModel {
	/**
	 * Set by the history task and dismissed by GetPreviousQuestionsTask once the list is ready.
	 */
	ProgressDialog progressDialog;

	public interface QuestionOfTheDayListener{
		public void showQotdQuestion(QotdPresentationModel qotdPresentationModel);
		public void showQotdHistory(QotdPresentationModel todaysQotd, List<QotdPresentationModel> previousQotds);
	}
	
	Context context;
	DataStoreHelper dataStoreHelper;
	protected QuestionOfTheDayListener callback=null;
	
	public QotdHistoryPresentationModel(Context context, DataStoreHelper dataStoreHelper){
		this.context=context;
		this.dataStoreHelper=dataStoreHelper;
	}
	
	public void setCallback(QuestionOfTheDayListener callback){
		this.callback=callback;
	}
	
	/**
	 * True only when the stored count exceeds freeLimit: with freeLimit 5, a count of 5 gives
	 * false and a count of 6 gives true.
	 */
	public boolean isFreeQotDLimitReached(int freeLimit){
		long qotdCount=QuestionManager.getQotDQuestionCount(dataStoreHelper);
		return (freeLimit<qotdCount);
	}
	
	public void showQuestionHistory(){
		ShowQuestionOfTheDayHistoryTask task=new ShowQuestionOfTheDayHistoryTask();
		task.context=context;
		task.dataStoreHelper=dataStoreHelper;
		task.execute();
	}
	
	public void showQuestion(QotdPresentationModel qotd){
		callback.showQotdQuestion(qotd);
	}
	
	public void showTodaysQuestionOfTheDay(){
		ShowTodaysQuestionOfTheDayTask task=new ShowTodaysQuestionOfTheDayTask();
		task.context=context;
		task.dataStoreHelper=dataStoreHelper;
		task.execute();
	}

	private class ShowQuestionOfTheDayHistoryTask extends QuestionManager.GetQuestionOfTheDayTask{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(context,
					context.getString(R.string.just_a_moment),
					context.getString(R.string.loading_qotd_history), true, false);
		}

		@Override
		protected void onPostExecute(QuestionOfTheDay todayQotd){
			GetPreviousQuestionsTask task=new GetPreviousQuestionsTask();
			task.context=context;
			task.dataStoreHelper=dataStoreHelper;
			// Today's model is attached only when it was found; otherwise todayQotd stays null and
			// the listener receives null for it.
			if(todayQotd!=null){
				QotdPresentationModel todayQotdPresentationModel=new QotdPresentationModel(todayQotd, context, dataStoreHelper);
				todayQotdPresentationModel.setCallback(callback);
				task.todayQotd=todayQotdPresentationModel;
			}
			task.execute();
		}
	}

	private class GetPreviousQuestionsTask extends QuestionManager.GetQuestionOfTheDayHistoryTask{
		public QotdPresentationModel todayQotd;

		protected void onPostExecute(List<QuestionOfTheDay> qotdList) {
			List<QotdPresentationModel> qotdPresentationModels=new ArrayList<QotdPresentationModel>();
			for(QuestionOfTheDay qotd : qotdList){
				// Earlier questions get no callback, so their own showQuestion and checkAnswer do
				// nothing, and the screen reaches them through showQuestion on this class.
				QotdPresentationModel qotdPresentationModel=new QotdPresentationModel(qotd, context, dataStoreHelper);
				qotdPresentationModels.add(qotdPresentationModel);
			}
			// This relies on ShowQuestionOfTheDayHistoryTask having opened the dialog first.
			progressDialog.dismiss();
			callback.showQotdHistory(todayQotd, qotdPresentationModels);
		}
	}

	private class ShowTodaysQuestionOfTheDayTask extends QuestionManager.GetQuestionOfTheDayTask{
		/**
		 * This field shadows the outer progressDialog, so the history flow started at the end
		 * opens and closes its own dialog.
		 */
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(context,
					context.getString(R.string.just_a_moment),
					context.getString(R.string.loading_question_of_the_day), true, false);
		}

		protected void onPostExecute(QuestionOfTheDay todayQotd) {
			progressDialog.dismiss();
			if(todayQotd!=null){
				QotdPresentationModel qotdPresentationModel=new QotdPresentationModel(todayQotd, context, dataStoreHelper);
				qotdPresentationModel.setCallback(callback);
				// An answered or missing question falls through to the history, which fetches
				// today's question again.
				if(!qotdPresentationModel.isAnswered()){
					callback.showQotdQuestion(qotdPresentationModel);
					return;
				}
			}
			showQuestionHistory();
		}
	}
}
