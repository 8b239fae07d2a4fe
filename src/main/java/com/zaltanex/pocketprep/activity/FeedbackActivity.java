/*
 * Hosts the feedback flow by swapping three FeedbackFragment screens (home, good and bad) into one
 * container. Each screen is the same fragment class with a different layout. Those fragments
 * report taps back through FeedbackListener, and this activity then opens the store listing, the
 * sharing activity or the UserVoice support and contact screens. The toolbar's up arrow leaves for
 * the parent activity.
 */
package com.zaltanex.pocketprep.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;

import com.zaltanex.pocketprep.R;
import com.uservoice.uservoicesdk.UserVoice;

public class FeedbackActivity extends BaseActivity implements FeedbackFragment.FeedbackListener {

    private FeedbackFragment feedbackHomeFragment;
    private FeedbackFragment feedbackGoodFragment;
    private FeedbackFragment feedbackBadFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the drawer icon so the toolbar shows the up arrow, whose clicks are then routed to
        // the listener set below.
        drawerToggle.setDrawerIndicatorEnabled(false);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.feedback);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        final FeedbackActivity activity = this;
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to the parent activity declared for this one, within the same task.
                NavUtils.navigateUpFromSameTask(activity);
            }
        });

        showFeedbackHome();
    }

    @Override
    public void showFeedbackHome() {
        // Each screen's fragment is built once and reused. The replace call is never added to the
        // back stack, so Back leaves the activity instead of returning to the previous feedback
        // screen.
        if (feedbackHomeFragment == null) {
            feedbackHomeFragment = new FeedbackFragment();
            feedbackHomeFragment.setFragmentLayoutId(R.layout.fragment_feedback_home);
            feedbackHomeFragment.setCallback(this);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, feedbackHomeFragment).commit();
    }

    @Override
    public void showFeedbackGood() {
        if (feedbackGoodFragment == null) {
            feedbackGoodFragment = new FeedbackFragment();
            feedbackGoodFragment.setFragmentLayoutId(R.layout.fragment_feedback_good);
            feedbackGoodFragment.setCallback(this);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, feedbackGoodFragment).commit();
    }

    @Override
    public void showFeedbackBad() {
        if (feedbackBadFragment == null) {
            feedbackBadFragment = new FeedbackFragment();
            feedbackBadFragment.setFragmentLayoutId(R.layout.fragment_feedback_bad);
            feedbackBadFragment.setCallback(this);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, feedbackBadFragment).commit();
    }

    @Override
    public void showRateUs() {
        // Opens the store listing for this package, or its web page where no app can handle
        // market links.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    public void showSocialNetworkSharing() {
        Intent intent = new Intent(this, SocialSharingActivity.class);
        startActivity(intent);
    }

    @Override
    public void showSupport() {
        // Hands control to the UserVoice SDK's support screen; showContactUs opens its contact
        // form the same way.
        UserVoice.launchUserVoice(this);
    }

    @Override
    public void showContactUs() {
        UserVoice.launchContactUs(this);
    }
}
