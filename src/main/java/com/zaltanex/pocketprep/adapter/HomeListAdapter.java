/*
 * Backs the home menu list: each row shows a title and icon from HomePresentationModel, and rows 0
 * and 1 also show an on/off badge read from GeneralSettingsPresentationModel. Row backgrounds
 * blend from the secondary color toward the primary color by row position. Each ViewHolder stores
 * the position it was last bound to and forwards taps to the adapter's shared listener. That
 * listener either reports the selected menu item to the home model or toggles the matching setting
 * and rebinds that row. The item count follows the menu title list, so the icons must line up with
 * the titles index by index.
 */
package com.zaltanex.pocketprep.adapter;

import android.animation.ArgbEvaluator;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.presentationmodel.GeneralSettingsPresentationModel;
import com.zaltanex.pocketprep.presentationmodel.HomePresentationModel;

public class HomeListAdapter
    extends RecyclerView.Adapter<HomeListAdapter.ViewHolder>
{
    HomePresentationModel           homePresentationModel;
    GeneralSettingsPresentationModel generalSettingsPresentationModel;

    /**
     * One listener is shared by every holder and receives the holder's last bound position, so a
     * reported position is only as current as the latest onBindViewHolder call.
     */
    private ViewHolder.IMenuItemClickListener onMenuItemListener = new ViewHolder.IMenuItemClickListener()
    {
        @Override
        public void onItemClick( int position )
        {
            homePresentationModel.onMenuItemSelected( position );
        }

        @Override
        public void onSettingClick( int position )
        {
            // Only positions 0 and 1 have a setting behind them; any other position toggles
            // nothing but is still rebound below.
            switch ( position )
            {
                case 0: generalSettingsPresentationModel.toggleDailyStudyRemindersEnabled(); break;
                case 1: generalSettingsPresentationModel.toggleQotdAlertsEnabled(); break;
            }
            // Rebinds the row so its badge text, colors and drawable levels show the new setting
            // value.
            notifyItemChanged( position );
        }
    };

    public HomeListAdapter( HomePresentationModel homePresentationModel, GeneralSettingsPresentationModel generalSettingsPresentationModel )
    {
        this.generalSettingsPresentationModel = generalSettingsPresentationModel;
        this.homePresentationModel = homePresentationModel;
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent, int i )
    {
        View v = LayoutInflater.from( parent.getContext() ).inflate( R.layout.menu_item, parent, false );
        ViewHolder vh = new ViewHolder( v, onMenuItemListener );
        // Colors are resolved once per holder rather than on each bind, and every later bind
        // reuses them; the secondary color is the gradient's start and the primary color is the
        // end it moves toward.
        vh.endColor = parent.getContext().getResources().getColor( R.color.primary );
        vh.startColor = parent.getContext().getResources().getColor( R.color.secondary );
        vh.enabledColor = parent.getContext().getResources().getColor( R.color.correct_green );
        vh.disabledColor = parent.getContext().getResources().getColor( R.color.disabled_text );
        return vh;
    }

    @Override
    public void onBindViewHolder( ViewHolder holder, int position )
    {
        // Stored so the click listeners, which are created once in the holder's constructor,
        // report the row the holder currently shows after it has been recycled.
        holder.position = position;
        updateView( holder );
    }

    private void updateView( ViewHolder holder )
    {
        int position = holder.position;

        //gen features
        holder.titleLabel.setText( homePresentationModel.getMenuItemTitles().get( position ) );
        // Indexes the icon array with the same position as the titles, so the array needs at least
        // as many entries as getItemCount returns.
        holder.iconView.setImageDrawable( homePresentationModel.getMenuItemIcons().getDrawable( position ) );

        //specific features
        int level;
        // Positions 0 and 1 are hard-wired to the reminder and alert settings; every other row
        // hides the badge with INVISIBLE, which keeps its layout space.
        switch( position )
        {
            case 0:
                holder.alertStateView.setVisibility( View.VISIBLE );
                holder.alertTitleLabel.setText( "Reminders" );
                holder.alertTitleLabel.setTextColor( ( generalSettingsPresentationModel.dailyStudyRemindersEnabled() ) ? holder.enabledColor : holder.disabledColor );
                holder.alertStateLabel.setText( ( generalSettingsPresentationModel.dailyStudyRemindersEnabled() ) ? "ON" : "OFF" );
                holder.alertStateLabel.setTextColor( ( generalSettingsPresentationModel.dailyStudyRemindersEnabled() ) ? holder.enabledColor : holder.disabledColor );
                // Level 1 for on and 0 for off is passed to both the badge background and its
                // icon, so level-aware drawables can show the matching state.
                level = ( generalSettingsPresentationModel.dailyStudyRemindersEnabled() ) ? 1 : 0;
                holder.alertStateView.getBackground().setLevel( level );
                holder.alertStateIconView.setImageLevel( level );
                break;

            case 1:
                holder.alertStateView.setVisibility( View.VISIBLE );
                holder.alertTitleLabel.setText( "Alerts" );
                holder.alertTitleLabel.setTextColor( (generalSettingsPresentationModel.qotdAlertsEnabled()) ? holder.enabledColor : holder.disabledColor );
                holder.alertStateLabel.setText( ( generalSettingsPresentationModel.qotdAlertsEnabled() ) ? "ON" : "OFF" );
                holder.alertStateLabel.setTextColor( ( generalSettingsPresentationModel.qotdAlertsEnabled() ) ? holder.enabledColor : holder.disabledColor );
                level = ( generalSettingsPresentationModel.qotdAlertsEnabled() ) ? 1 : 0;
                holder.alertStateView.getBackground().setLevel( level );
                holder.alertStateIconView.setImageLevel( level );
                break;

            // Hiding the badge here is needed because a recycled holder may last have shown a
            // badge for row 0 or 1.
            default:
                holder.alertStateView.setVisibility( View.INVISIBLE );
        }

        // A new ColorDrawable is created on every bind from the position's blended color.
        holder.background.setBackground( new ColorDrawable( backgroundColorForPosition( position, holder) ) );
    }

    @Override
    public int getItemCount()
    {
        return homePresentationModel.getMenuItemTitles().size();
    }

    private Interpolator mBackgroundColorInterpolator = new LinearInterpolator();
    private ArgbEvaluator mBackgroundColorEvaluator = new ArgbEvaluator();

    private int backgroundColorForPosition( int position, ViewHolder holder )
    {
        // ArgbEvaluator blends each channel of startColor toward endColor by this fraction: 0
        // gives the secondary color and 1 would give the primary color.
        float scaledPosition = scaledPosition( position );

        int backgroundColor = (int) mBackgroundColorEvaluator.evaluate(
                scaledPosition,
                holder.startColor,
                holder.endColor
        );

        return backgroundColor;
    }

    /**
     * Maps a position to a blend fraction below 0.6. With 5 items, position 2 gives 2 * (0.6 / 5)
     * = 0.24, and the last row gets 4 * 0.12 = 0.48, so the gradient never reaches the full
     * primary color. An empty list short-circuits to 0 instead of dividing by a size of zero.
     */
    private float scaledPosition( int position )
    {
        float scaledPosition;
        if( homePresentationModel.getMenuItemTitles().size() == 0 )
            scaledPosition = 0;
        else
        {
            float offset = position * ( 0.6f / homePresentationModel.getMenuItemTitles().size() );
            // LinearInterpolator returns its input unchanged, so the fraction stays proportional
            // to position.
            scaledPosition = mBackgroundColorInterpolator.getInterpolation( offset );
        }
        return scaledPosition;
    }

    public static class ViewHolder
            extends RecyclerView.ViewHolder
    {
        public int position;
        public View view;
        public View background;
        public TextView titleLabel;
        public ImageView iconView;
        public View alertStateView;
        public TextView alertTitleLabel;
        public ImageView alertStateIconView;
        public TextView alertStateLabel;

        public int startColor;
        public int endColor;
        public int enabledColor;
        public int disabledColor;

        public IMenuItemClickListener clickListener;
        private View.OnClickListener itemClickListener;
        private View.OnClickListener settingClickListener;

        public ViewHolder(View v, final IMenuItemClickListener clickListener)
        {
            super( v );
            // The root view is kept as background because the adapter replaces its background
            // drawable on each bind.
            background = v;
            view = v.findViewById( R.id.clickable );
            titleLabel = (TextView)v.findViewById(R.id.titleLabel);
            iconView = (ImageView)v.findViewById(R.id.iconView);
            alertStateView = v.findViewById( R.id.alertStateView );
            // The badge's title, icon and state label are looked up inside alertStateView, so that
            // view must exist in menu_item for every row.
            alertTitleLabel = (TextView)alertStateView.findViewById( R.id.alertTitleLabel );
            alertStateIconView = (ImageView)alertStateView.findViewById( R.id.alertStateIconView );
            alertStateLabel = (TextView)alertStateView.findViewById( R.id.alertStateLabel );
            this.clickListener = clickListener;
            itemClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    // Reads ViewHolder.this.position at click time instead of capturing it, so the
                    // reported position follows later rebinds.
                    clickListener.onItemClick( ViewHolder.this.position );
                }
            };
            settingClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    clickListener.onSettingClick( ViewHolder.this.position );
                }
            };
            // A tap on the row area reports a menu selection, and a tap on the badge reports a
            // setting toggle for the same position.
            this.view.setOnClickListener( itemClickListener );
            this.alertStateView.setOnClickListener( settingClickListener );
        }

        public interface IMenuItemClickListener
        {
            public abstract void onItemClick( int position );
            public abstract void onSettingClick( int position );
        }
    }
}
