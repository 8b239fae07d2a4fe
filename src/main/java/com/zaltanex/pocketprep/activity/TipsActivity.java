/*
 * Hosts a TipsFragment and replaces the drawer icon with an up arrow that returns to the parent
 * activity.
 */
package com.zaltanex.pocketprep.activity;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;

import com.zaltanex.pocketprep.R;

public class TipsActivity extends BaseActivity {

    protected TipsFragment tipsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the drawer indicator off, the toolbar's navigation button runs the listener set
        // below.
        drawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final TipsActivity activity = this;
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(activity);
            }
        });

        tipsFragment = new TipsFragment();
        // The fragment is also stored in the inherited fragment field.
        fragment = tipsFragment;

        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, tipsFragment).commit();
    }
}
