/*
 * Covers the bonus-question screen, the tips page, the feedback flow and support. Social buttons
 * start ACTION_VIEW intents and raise the count of questions marked isFree, which freeQuestions()
 * reads from the database. Feedback choices either start activities or add entries to
 * UserVoice.getLaunched(). Those tests record the list size before the clicks and compare only the
 * entries added after it. Network and package-manager shadows set up the no-connection and
 * no-store cases.
 */
package com.zaltanex.pocketprep.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.uservoice.uservoicesdk.UserVoice;
import com.zaltanex.pocketprep.AppTestCase;
import com.zaltanex.pocketprep.R;

import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bonus questions, tips, feedback and support.
 */
public class FeedbackAndBonusTest extends AppTestCase {

    /**
     * Starts from the installed bank with 12 free questions, the base for the counts below.
     */
    @Before
    public void install() {
        installed();
    }

    @Test
    public void eachSocialActionOpensItsPageAndUnlocksItsBonusQuestions() throws Exception {
        SocialSharingActivity bonus = start(SocialSharingActivity.class);
        assertEquals("+3", text(bonus, R.id.facebookLikeBonusTextView));
        assertEquals("Like us on Facebook to unlock 3 bonus questions", text(bonus, R.id.facebookLikeTextView));

        // A like both opens its page and swaps the button for the liked mark; the free count goes
        // from 12 to 12 + 3 = 15.
        bonus.findViewById(R.id.facebookLikeButton).performClick();
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(app.getString(R.string.facebook_like_url), page.getDataString());
        assertEquals(View.VISIBLE, bonus.findViewById(R.id.facebookLiked).getVisibility());
        assertEquals(View.GONE, bonus.findViewById(R.id.facebookLikeButton).getVisibility());
        assertEquals(15, freeQuestions());

        // The mention and follow actions together raise the free count from 15 to 20.
        bonus.findViewById(R.id.facebookMentionButton).performClick();
        bonus.findViewById(R.id.twitterFollowButton).performClick();
        assertEquals(app.getString(R.string.twitter_follow_url), nextStarted().getDataString());
        assertEquals(20, freeQuestions());
    }

    @Test
    public void paidUsersSeeEverythingUnlocked() {
        // With paid status every question is already open, so the bonus amounts are hidden and the
        // labels lose their unlock wording.
        premium();

        SocialSharingActivity bonus = start(SocialSharingActivity.class);

        assertEquals(View.VISIBLE, bonus.findViewById(R.id.allUnlockedBanner).getVisibility());
        assertEquals(View.GONE, bonus.findViewById(R.id.facebookLikeBonusTextView).getVisibility());
        assertEquals("Like us on Facebook", text(bonus, R.id.facebookLikeTextView));
    }

    @Test
    public void tipsShowTheBundledPage() throws Exception {
        TipsActivity tips = start(TipsActivity.class);

        WebView page = (WebView) tips.findViewById(R.id.tipsWebView);
        assertEquals("file:///android_asset/html/index.html", shadowOf(page).getLastLoadedUrl());
        // The asset must exist and its first byte must be above zero; read() gives -1 for an empty
        // file, which fails the check.
        try (InputStream html = app.getAssets().open("html/index.html")) {
            assertTrue(html.read() > 0);
        }
    }

    @Test
    public void feedbackLeadsToRatingBonusQuestionsSupportAndANote() {
        FeedbackActivity feedback = start(FeedbackActivity.class);

        // A good rating shows the rate and bonus buttons; the rate button opens the store page for
        // the app package.
        feedback.findViewById(R.id.goodFeedback).performClick();
        idle();
        feedback.findViewById(R.id.rateUsButton).performClick();
        assertEquals("market://details?id=com.pocketprep.hiset", nextStarted().getDataString());
        feedback.findViewById(R.id.bonusQuestionsButton).performClick();
        assertEquals(SocialSharingActivity.class.getName(), nextStarted().getComponent().getClassName());

        // showFeedbackHome() goes back to the first choice so the bad-feedback branch can be tried
        // in the same activity.
        feedback.showFeedbackHome();
        idle();
        feedback.findViewById(R.id.badFeedback).performClick();
        idle();
        // Launches made before this point are excluded by recording the current size first.
        int launched = UserVoice.getLaunched().size();
        feedback.findViewById(R.id.supportButton).performClick();
        feedback.findViewById(R.id.sendNoteButton).performClick();
        // The support button launches the support screen, then the note button launches contact,
        // in that order.
        assertEquals(Arrays.asList(UserVoice.SUPPORT, UserVoice.CONTACT_US),
                UserVoice.getLaunched().subList(launched, UserVoice.getLaunched().size()));
        assertEquals("000000", UserVoice.getForumId());
    }

    @Test
    public void rateUsWithoutAStoreAppOpensTheStorePageInABrowser() {
        String page = "https://play.google.com/store/apps/details?id=com.pocketprep.hiset";
        // Only the web page intent is given a handler, so the store-app intent has no activity to
        // resolve.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        // With checkActivities(true), starting an intent that nothing resolves throws, so the app
        // must fall back to the browser page to pass.
        shadowOf(app).checkActivities(true);
        FeedbackActivity feedback = start(FeedbackActivity.class);

        feedback.showRateUs();

        assertEquals(page, nextStarted().getDataString());
    }

    @Test
    public void supportFromTheDrawerWithoutAConnectionSaysSo() {
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity home = start(MainActivity.class);
        int launched = UserVoice.getLaunched().size();

        // Drawer item 3 is support (see HomeTest); without a connection it launches nothing and
        // shows a snackbar instead.
        shadowOf((ListView) home.findViewById(R.id.navigationListView)).performItemClick(3);
        idle();

        assertEquals(launched, UserVoice.getLaunched().size());
        assertEquals("No Internet Connection!",
                ((TextView) home.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
    }

    /**
     * Counts the rows currently marked isFree, which bonus actions raise.
     */
    private long freeQuestions() throws Exception {
        return helper().getQuestionDao().queryBuilder().where().eq("isFree", true).countOf();
    }
}
