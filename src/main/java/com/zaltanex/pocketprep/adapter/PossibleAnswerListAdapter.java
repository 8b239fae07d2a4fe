/*
 * Lists a question's possible answers; each row shows the answer text parsed as HTML and a radio
 * button that is checked when the answer equals the selected one. A tap on the row, its radio
 * button or its show/hide-explanation button goes to one shared listener. That listener passes the
 * answer text to the registered PossibleAnswerListener and then redraws the tapped row.
 * setSelectedAnswer changes the stored selection and redraws only the row that was selected
 * before. The answer list and the callback are static, so all instances share them and the latest
 * constructor or setCallback call wins.
 */
package com.zaltanex.pocketprep.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.presentationmodel.QuestionPresentationModel;

import java.util.List;

public class PossibleAnswerListAdapter
extends RecyclerView.Adapter<PossibleAnswerListAdapter.ViewHolder>
{
    protected String selectedAnswer = null;

    public static interface PossibleAnswerListener
    {
        public void answerSelected( String answer );
    }

    /**
     * Static and assigned from the question model in each constructor, so creating another adapter
     * replaces the list seen by all existing ones.
     */
    protected static List<String> possibleAnswers;
    protected static PossibleAnswerListener callback = null;

    protected ViewHolder.IItemClickListener onItemClickListener = new ViewHolder.IItemClickListener()
    {
        @Override
        public void onItemClick( ViewHolder holder )
        {
            // The answer is looked up by the holder's last bound position; the callback runs
            // before the redraw, so any selection change it makes shows up in this row.
            String possibleAnswer = possibleAnswers.get( holder.position );
            if( callback != null ) callback.answerSelected( possibleAnswer );
            updateView( holder );
        }
    };

    public void setCallback( PossibleAnswerListener possibleAnswerListener )
    {
        PossibleAnswerListAdapter.callback = possibleAnswerListener;
    }

    protected int layoutResourceId = R.layout.list_item_answer;

    protected final Activity context;
    protected final QuestionPresentationModel questionPresentationModel;

    public PossibleAnswerListAdapter( QuestionPresentationModel questionPresentationModel, String initialSelectedAnswer, PossibleAnswerListener possibleAnswerListener, Activity context )
    {
        this.questionPresentationModel = questionPresentationModel;
        PossibleAnswerListAdapter.possibleAnswers = questionPresentationModel.getPossibleAnswers();
        this.selectedAnswer = initialSelectedAnswer;
        PossibleAnswerListAdapter.callback = possibleAnswerListener;
        this.context = context;
    }

    public void setSelectedAnswer( String answer )
    {
        // Only the previously selected row is notified here, and the newly selected row is left to
        // be redrawn elsewhere, such as by the click handler's updateView. Passing null clears the
        // selection.
        String prevAnswer = selectedAnswer;

        if( prevAnswer != answer )
        {
            selectedAnswer = answer;
            if( prevAnswer != null )
                notifyItemChanged( getIndexForAnswer( prevAnswer ) );
        }
    }

    public boolean isSelectedAnswer( String answer )
    {
        // False when nothing is selected; otherwise true only if the two strings compare equal.
        // answer must not be null.
        return !( selectedAnswer == null || answer.compareTo( selectedAnswer ) != 0 );
    }

    public int getIndexForAnswer( String answer )
    {
        // Returns -1 when the answer is not in the list.
        return possibleAnswers.indexOf( answer );
    }

    @Override
    public int getItemCount()
    {
        return possibleAnswers.size();
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent, int i )
    {
        // layoutResourceId is protected and non-final, so a subclass can inflate a layout that
        // lacks some of the views the holder looks up.
        View v = LayoutInflater.from( parent.getContext() ).inflate( layoutResourceId, parent, false );
        ViewHolder vh = new ViewHolder( v, onItemClickListener, context );
        vh.endColor = ContextCompat.getColor( parent.getContext(), R.color.selected_background );
        vh.startColor = ContextCompat.getColor( parent.getContext(), R.color.cardview_light_background );
        return vh;
    }

    @Override
    public void onBindViewHolder( ViewHolder holder, int position )
    {
        holder.position = position;
        // Resets the per-holder tapped flag so a recycled holder does not carry it into a new row.
        holder.tapped = false;
        updateView( holder );
    }

    protected void updateView( ViewHolder holder )
    {
        String answer = possibleAnswers.get( holder.position );

        // Each view is set only if the layout has it, since findViewById returns null for a
        // missing id. Html.fromHtml hands any tag it does not handle itself to HtmlListTagHandler.
        if( holder.radioButton != null ) holder.radioButton.setChecked( isSelectedAnswer( answer ) );
        if( holder.textView != null ) holder.textView.setText( Html.fromHtml( answer, null, new HtmlListTagHandler() ) );
    }

    public static class ViewHolder
    extends RecyclerView.ViewHolder
    implements View.OnClickListener
    {
        public boolean tapped = false;
        public int position;
        public View view;
        public View background;
        public TextView textView;
        public TextView titleLabel;
        public RadioButton radioButton;
        public ImageView correctAnswerIconView;
        public ImageView incorrectAnswerIconView;
        public Button showHideExplain;
        public TextView explainTextView;
        public WebView explainWebView;
        public ImageView explainImageView;
        public final Activity context;

        public int startColor;
        public int endColor;

        public IItemClickListener clickListener;

        public ViewHolder( View v, IItemClickListener clickListener, Activity context )
        {
            super( v );
            this.background = v;
            this.context = context;
            view = v.findViewById( R.id.clickable );
            textView = (TextView)v.findViewById( R.id.textView );
            titleLabel = (TextView)v.findViewById( R.id.titleLabel );
            radioButton = (RadioButton)v.findViewById( R.id.radioButton );
            correctAnswerIconView = (ImageView)v.findViewById( R.id.correctAnswerIcon );
            incorrectAnswerIconView = (ImageView)v.findViewById( R.id.incorrectAnswerIcon );
            showHideExplain = (Button)v.findViewById( R.id.showHideExplain );
            explainTextView = (TextView)v.findViewById( R.id.explanationTextView );
            explainWebView = (WebView)v.findViewById( R.id.explanationWebView );
            explainImageView = (ImageView)v.findViewById( R.id.explanationImageView );
            this.clickListener = clickListener;

            // Row and radio button clicks are wired only when the layout has a radio button.
            // showHideExplain, if present, routes to the same onItemClick, so pressing it also
            // reports its row's answer.
            if( this.radioButton != null )
            {
                this.radioButton.setOnClickListener( this );
                this.view.setOnClickListener( this );
            }
            if( this.showHideExplain != null ) this.showHideExplain.setOnClickListener( this );
        }

        @Override
        public void onClick( View v )
        {
            // Passes the whole holder so the listener can read its current position and redraw it.
            clickListener.onItemClick( this );
        }

        public interface IItemClickListener
        {
            public abstract void onItemClick( ViewHolder holder );
        }
    }
}
