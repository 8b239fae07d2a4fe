/*
 * Lists knowledge areas from ExamSettingsPresentationModel, one row for each, showing its name and
 * a switch that tells whether that area is enabled. Both the row area and the switch forward taps
 * to one adapter listener. The listener lets the exam model act on the tapped position only when
 * paid content is enabled, and it then rebinds the row from the model. The item layout is passed
 * in through the constructor, so it must contain every id the holder looks up.
 */
package com.zaltanex.pocketprep.adapter;

import android.animation.ArgbEvaluator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.model.KnowledgeArea;
import com.zaltanex.pocketprep.presentationmodel.ExamSettingsPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.GeneralSettingsPresentationModel;

public class PossibleKnowledgeAreaListAdapter
    extends RecyclerView.Adapter<PossibleKnowledgeAreaListAdapter.ViewHolder>
{
    int itemLayoutResourceId;
    GeneralSettingsPresentationModel generalSettingsPresentationModel;
    ExamSettingsPresentationModel examSettingsPresentationModel;

    private ViewHolder.IMenuItemClickListener onMenuItemListener = new ViewHolder.IMenuItemClickListener()
    {
        @Override
        public void onItemClick( ViewHolder holder )
        {
            // The row is redrawn even when paid content is off: a SwitchCompat flips its own
            // checked state when clicked, and updateView sets it back to the value the model
            // reports.
            if( generalSettingsPresentationModel.paidContentEnabled() )
                examSettingsPresentationModel.onKnowledgeAreaSelected( holder.position );
            updateView(holder);
        }
    };

    public PossibleKnowledgeAreaListAdapter( ExamSettingsPresentationModel examSettingsPresentationModel, GeneralSettingsPresentationModel generalSettingsPresentationModel, int itemLayoutResourceId )
    {
        this.itemLayoutResourceId = itemLayoutResourceId;
        this.examSettingsPresentationModel = examSettingsPresentationModel;
        this.generalSettingsPresentationModel = generalSettingsPresentationModel;
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent, int i )
    {
        View v = LayoutInflater.from( parent.getContext() ).inflate( itemLayoutResourceId, parent, false );
        ViewHolder vh = new ViewHolder( v, onMenuItemListener );
        return vh;
    }

    @Override
    public void onBindViewHolder( ViewHolder holder, int position )
    {
        holder.position = position;
        updateView( holder );
    }

    private void updateView( ViewHolder holder )
    {
        KnowledgeArea ka = examSettingsPresentationModel.getKnowledgeAreaList().get( holder.position );
        holder.titleLabel.setText( ka.getName() );
        // The checked state is looked up by area name, while the click handler passes the position
        // to the model.
        holder.aSwitch.setChecked( examSettingsPresentationModel.knowledgeAreaEnabled( ka.getName() ) );
        // A disabled switch ignores taps, but the row's clickable area still reaches the listener,
        // which then only rebinds the row.
        holder.aSwitch.setEnabled( generalSettingsPresentationModel.paidContentEnabled() );
        // The first row hides its horizontal rule so no divider appears above the list.
        holder.hr.setVisibility( holder.position == 0 ? View.GONE : View.VISIBLE );
    }

    @Override
    public int getItemCount()
    {
        return examSettingsPresentationModel.getKnowledgeAreaList().size();
    }

    private Interpolator mBackgroundColorInterpolator = new LinearInterpolator();
    private ArgbEvaluator mBackgroundColorEvaluator = new ArgbEvaluator();

    public static class ViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        public int position;
        public View view;
        public View background;
        public View hr;
        public TextView titleLabel;
        public ImageView iconView;
        public SwitchCompat aSwitch;

        public IMenuItemClickListener clickListener;

        public ViewHolder(View v, IMenuItemClickListener clickListener)
        {
            super( v );
            background = v;
            view = v.findViewById( R.id.clickable );
            hr = v.findViewById( R.id.horizontalRule );
            aSwitch = (SwitchCompat)v.findViewById( R.id.toggleSwitch );
            titleLabel = (TextView) v.findViewById(R.id.titleLabel);
            iconView = (ImageView) v.findViewById(R.id.iconView);
            this.clickListener = clickListener;
            // Both listeners point at this holder, so either tap reports the same row.
            this.view.setOnClickListener( this );
            this.aSwitch.setOnClickListener( this );
        }

        @Override
        public void onClick( View v )
        {
            clickListener.onItemClick( this );
        }

        public interface IMenuItemClickListener
        {
            public abstract void onItemClick( ViewHolder holder );
        }
    }
}
