/*
 * Hosts SocialSharingFragment, which calls back through SocialSharingListener. Each social action
 * turns a string resource into a URI and hands it to an ACTION_VIEW intent, so the page opens in
 * whatever app handles it. The action bar shows the bonus questions title.
 */
package com.zaltanex.pocketprep.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zaltanex.pocketprep.R;

/**
 * Bonus questions: each social action opens its page outside the app.
 */
public class SocialSharingActivity extends BaseActivity implements SocialSharingFragment.SocialSharingListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.bonus_questions);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        showSocialSharingHome();
    }

    @Override
    public void showSocialSharingHome() {
        SocialSharingFragment socialSharingFragment = new SocialSharingFragment();
        socialSharingFragment.setCallback(this);
        socialSharingFragment.setGeneralSettingsPresentationModel(generalSettingsPresentationModel);
        // Also kept in the inherited fragment field, as the other screens do with their main
        // fragment.
        fragment = socialSharingFragment;

        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, socialSharingFragment).commit();
    }

    @Override
    public void showFacebookLike() {
        openPage(R.string.facebook_like_url);
    }

    @Override
    public void showFacebookMention() {
        openPage(R.string.facebook_mention_url);
    }

    @Override
    public void showTwitterFollow() {
        openPage(R.string.twitter_follow_url);
    }

    private void openPage(int urlId) {
        // The address is read from string resources, so the three actions differ only in the
        // resource id passed in.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(urlId))));
    }
}
