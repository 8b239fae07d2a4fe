/*
 * Adapts one Question for the question screen. It exposes the question, passage and explanation
 * HTML and images, keeps per-screen state such as hidden panels and a fixed answer order, and
 * writes flag and seen changes straight to the question table. A QuestionListener set through
 * setCallback receives redraw and image-viewer requests; redraws are skipped when no listener is
 * set. Static helpers decide whether HTML needs WebView rendering and wrap it in a styled page.
 */
package com.zaltanex.pocketprep.presentationmodel;

import android.content.Context;

import com.zaltanex.pocketprep.datastore.BrandConfigManager;
import com.zaltanex.pocketprep.datastore.DataStoreHelper;
import com.zaltanex.pocketprep.model.Question;
import com.zaltanex.pocketprep.model.QuestionDistractor;
import com.zaltanex.pocketprep.model.QuestionImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuestionPresentationModel {
	public interface QuestionListener{
		public void showQuestion(QuestionPresentationModel questionPresentationModel);
		public void showImageViewer(QuestionImage image);
	}
	
	private Question question;
	private Context context;
	private List<String> possibleAnswers;
	protected QuestionListener callback=null;
	private DataStoreHelper dataStoreHelper=null;
	/**
	 * Public so the screen can keep the choices already tried on this question.
	 */
	public List<String> attemptedAnswers=new ArrayList<String>();
	
	private boolean passageHidden=true;
	private boolean explanationHidden=true;
	
	private boolean displayReferences=false;
	
	public QuestionPresentationModel(Question question, Context context, DataStoreHelper dataStoreHelper){
		this.context=context;
		this.dataStoreHelper=dataStoreHelper;
		this.question=question;
		
		// The value is read once here, so a later brand config change only affects models created
		// afterwards.
		displayReferences=BrandConfigManager.getInstance(context).displayReferences;
	}

	public void setCallback(QuestionListener callback){
		this.callback=callback;
	}
	
	public int getQuestionId(){
		return question.serial;
	}
	
	public String getKnowledgeArea(){
		return question.knowledgeArea.getName();
	}
	
	public int getKnowledgeAreaId(){
		return question.knowledgeArea.id;
	}
	
	/**
	 * This is a case-sensitive substring test: "<table border=1>" matches but "<TABLE>" does not.
	 * html must be non-null.
	 */
	public static boolean getRequiresWebViewRendering(String html){
		return (html.contains("<table"));
	}
	
	/**
	 * textColor is inserted into the CSS as given, for example "#333333". The style is repeated
	 * for table so table text gets the same colour and size as body text.
	 */
	public static String getWrappedHtml(String html, String textColor){
		String styledHtml =
				"<html><head>" +
				"<style type=\"text/css\">" +
				"body{color: " + textColor + "; font-size: small;}" +
				"table{color: " + textColor + "; font-size: small;}" +
				"</style></head><body>" +
				html +
			    "</body></html>";
		return styledHtml;
	}
	
	public String getQuestionHtml(){
		return question.questionHtml;
	}
	
	public boolean hasPassage(){
		// A passage counts if it has non-empty HTML or a passage-type image, so this can be true
		// while getPassageHtml returns null.
		return (hasPassageHtml() || question.hasImageForType(QuestionImage.IMAGE_TYPE_PASSAGE));
	}
	
	public boolean hasPassageHtml(){
		String passageHtml=getPassageHtml();
		return (passageHtml!=null && passageHtml.length()>0);
	}
	
	public String getPassageHtml(){
		return question.passageHtml;
	}
	
	public QuestionImage getPassageImage(){
		return question.imageForType(QuestionImage.IMAGE_TYPE_PASSAGE);
	}
	
	public void showPassageImageViewer(){
		QuestionImage questionImage=getPassageImage();
		// Nothing happens when there is no passage image; otherwise a callback must already be
		// set.
		if(questionImage!=null){
			callback.showImageViewer(questionImage);
		}
	}
	
	public boolean hasExplanation(){
		return (hasExplanationHtml() || question.hasImageForType(QuestionImage.IMAGE_TYPE_EXPLANATION));
	}
	
	public boolean hasExplanationHtml(){
		String explanationHtml=getExplanationHtml();
		return (explanationHtml!=null && explanationHtml.length()>0);
	}
	
	public String getExplanationHtml(){
		// When references are enabled, a space and the reference HTML, if any, are appended.
		String explanation=question.explanationHtml;
		// For example, explanation "See rule." with reference "Ref 2" gives "See rule. Ref 2", and
		// a null explanation gives just "Ref 2".
		if(displayReferences && question.referenceHtml!=null){
			explanation=(explanation!=null ? explanation+" " : "")+question.referenceHtml;
		}
		return explanation;
	}
	
	public QuestionImage getExplanationImage(){
		return question.imageForType(QuestionImage.IMAGE_TYPE_EXPLANATION);
	}

	public void showExplanationImageViewer(){
		QuestionImage questionImage=getExplanationImage();
		if(questionImage!=null){
			callback.showImageViewer(questionImage);
		}
	}
	
	public QuestionImage getQuestionImage(){
		return question.imageForType(QuestionImage.IMAGE_TYPE_QUESTION);
	}
	
	public void showQuestionImageViewer(){
		QuestionImage questionImage=getQuestionImage();
		if(questionImage!=null){
			callback.showImageViewer(questionImage);
		}
	}
	
	public boolean isFlagged(){
		return question.isFlagged;
	}
	
	public void flagQuestion(boolean flagged){
		// The flag is saved immediately, not batched with other changes.
		question.isFlagged=flagged;
		dataStoreHelper.getQuestionDao().update(question);
	}
	
	public void showQuestion(){
		if(callback!=null){
			callback.showQuestion(this);
		}
	}
	
	public boolean isCorrectAnswer(String answer){
		// This is an exact string match against the stored answer HTML, so only the unchanged
		// string from getPossibleAnswers counts as correct.
		return (question.answerHtml.equals(answer));
	}
	
	public List<String> getPossibleAnswers(){
		// The list is built once and cached, so the shuffled order stays the same across redraws
		// of this model. With three distractors it holds four entries, with the correct answer at
		// a random position.
		if(possibleAnswers==null){
			possibleAnswers=new ArrayList<String>();
			for(QuestionDistractor distractor : question.distractions){
				possibleAnswers.add(distractor.distractionHtml);
			}
			possibleAnswers.add(question.answerHtml);
			Collections.shuffle(possibleAnswers);
		}
		return possibleAnswers;
	}
	
	public boolean isPassageHidden(){
		return passageHidden;
	}
	
	public void togglePassageHidden(){
		passageHidden=!passageHidden;
		// Toggling the passage redraws through the listener when one is set.
		if(callback!=null){
			callback.showQuestion(this);
		}
	}
	
	public boolean isExplanationHidden(){
		return explanationHidden;
	}
	
	/**
	 * Unlike togglePassageHidden, this does not notify the callback, so the caller must refresh
	 * the view itself.
	 */
	public void toggleExplanationHidden(){
		explanationHidden=!explanationHidden;
	}
	
	public void questionDisplayed(){
		// The special mark is cleared and saved the first time the question is shown.
		question.isSpecial=false;
		dataStoreHelper.getQuestionDao().update(question);
	}
}
