/*
 * Offers bonus questions for social actions, namely a Facebook like, a Facebook mention and a
 * Twitter follow, plus an upgrade banner. The settings model must be set before onCreateView,
 * because onCreateView ends with updateDisplay, which reads it. A social button tap asks the
 * listener to perform the action, records it as done in the settings model, and refreshes, so the
 * button gives way to its done marker. Users with paid content see an all-unlocked banner instead
 * of the upgrade banner and the bonus counts.
 */
package com.zaltanex.pocketprep.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltanex.pocketprep.R;
import com.zaltanex.pocketprep.presentationmodel.GeneralSettingsPresentationModel;

public class SocialSharingFragment extends BaseFragment {

    /**
     * Implemented by the host, which carries out each social action when asked.
     */
    public interface SocialSharingListener {
        void showSocialSharingHome();
        void showFacebookLike();
        void showFacebookMention();
        void showTwitterFollow();
    }

    /**
     * Must be set before any social button can be tapped, since the handlers call it without a
     * null check.
     */
    private SocialSharingListener callback;
    private GeneralSettingsPresentationModel generalSettingsPresentationModel;

    private View allUnlockedBanner;
    private View upgradeUnlockBanner;

    private TextView facebookLikeTextView;
    private TextView facebookLikeBonusTextView;
    private Button facebookLikeButton;
    private View facebookLiked;

    private TextView facebookMentionTextView;
    private TextView facebookMentionBonusTextView;
    private Button facebookMentionButton;
    private View facebookMentioned;

    private TextView twitterFollowTextView;
    private TextView twitterFollowBonusTextView;
    private Button twitterFollowButton;
    private View twitterFollowed;

    /**
     * Default layout; setFragmentLayoutId must come before onCreateView to use another one.
     */
    int fragmentLayoutId = R.layout.fragment_bonus_questions;

    public void setCallback(SocialSharingListener callback) {
        this.callback = callback;
    }

    public void setFragmentLayoutId(int fragmentLayoutId) {
        this.fragmentLayoutId = fragmentLayoutId;
    }

    public void setGeneralSettingsPresentationModel(GeneralSettingsPresentationModel generalSettingsPresentationModel) {
        this.generalSettingsPresentationModel = generalSettingsPresentationModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View fragment = inflater.inflate(fragmentLayoutId, container, false);

        allUnlockedBanner = fragment.findViewById(R.id.allUnlockedBanner);

        upgradeUnlockBanner = fragment.findViewById(R.id.upgradeUnlockBanner);
        // The banner opens the purchase flow through the settings model.
        upgradeUnlockBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generalSettingsPresentationModel.showPaidContentPurchase();
            }
        });


        facebookLikeTextView = (TextView) fragment.findViewById(R.id.facebookLikeTextView);
        facebookLikeBonusTextView = (TextView) fragment.findViewById(R.id.facebookLikeBonusTextView);
        facebookLikeButton = (Button) fragment.findViewById(R.id.facebookLikeButton);
        // The null checks let a replacement layout leave out any social button.
        if (facebookLikeButton != null) {
            facebookLikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.showFacebookLike();
                    // The action counts as done as soon as the tap is handled; nothing here waits
                    // for the outcome of showFacebookLike.
                    generalSettingsPresentationModel.setFacebookLiked(true);
                    // The refresh swaps the button for the liked marker.
                    updateDisplay();
                }
            });
        }
        facebookLiked = fragment.findViewById(R.id.facebookLiked);


        facebookMentionTextView   = (TextView) fragment.findViewById(R.id.facebookMentionTextView);
        facebookMentionBonusTextView = (TextView) fragment.findViewById(R.id.facebookMentionBonusTextView);
        facebookMentionButton = (Button) fragment.findViewById(R.id.facebookMentionButton);
        if (facebookMentionButton != null) {
            facebookMentionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.showFacebookMention();
                    generalSettingsPresentationModel.setFacebookMentioned(true);
                    updateDisplay();
                }
            });
        }
        facebookMentioned = fragment.findViewById(R.id.facebookMentioned);

        twitterFollowTextView = (TextView) fragment.findViewById(R.id.twitterFollowTextView);
        twitterFollowBonusTextView = (TextView) fragment.findViewById(R.id.twitterFollowBonusTextView);
        twitterFollowButton = (Button) fragment.findViewById(R.id.twitterFollowButton);
        if (twitterFollowButton != null) {
            twitterFollowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.showTwitterFollow();
                    generalSettingsPresentationModel.setTwitterFollowed(true);
                    updateDisplay();
                }
            });
        }
        twitterFollowed = fragment.findViewById(R.id.twitterFollowed);

        updateDisplay();

        return fragment;
    }

    /**
     * Expects every view here to exist except the social buttons, which a replacement layout may
     * lack; their blocks are skipped then, as when attaching listeners.
     */
    public void updateDisplay() {
        // Paid content hides the upgrade banner and all three bonus counts and shows the
        // all-unlocked banner; free users get the reverse.
        if (generalSettingsPresentationModel.paidContentEnabled()) {
            upgradeUnlockBanner.setVisibility(View.GONE);

            facebookLikeBonusTextView.setVisibility(View.GONE);
            facebookMentionBonusTextView.setVisibility(View.GONE);
            twitterFollowBonusTextView.setVisibility(View.GONE);

            allUnlockedBanner.setVisibility(View.VISIBLE);
        } else {
            upgradeUnlockBanner.setVisibility(View.VISIBLE);

            facebookLikeBonusTextView.setVisibility(View.VISIBLE);
            facebookLikeBonusTextView.setText(generalSettingsPresentationModel.getFacebookLikeBonusQuestions());

            facebookMentionBonusTextView.setVisibility(View.VISIBLE);
            facebookMentionBonusTextView.setText(generalSettingsPresentationModel.getFacebookMentionBonusQuestions());

            twitterFollowBonusTextView.setVisibility(View.VISIBLE);
            twitterFollowBonusTextView.setText(generalSettingsPresentationModel.getTwitterFollowBonusQuestions());

            allUnlockedBanner.setVisibility(View.GONE);
        }
        // The messages are set whether or not paid content is enabled.
        facebookLikeTextView.setText(generalSettingsPresentationModel.getFacebookLikeBonusQuestionsMessage());
        facebookMentionTextView.setText(generalSettingsPresentationModel.getFacebookMentionBonusQuestionsMessage());
        twitterFollowTextView.setText(generalSettingsPresentationModel.getTwitterFollowBonusQuestionsMessage());

        if (facebookLikeButton != null) {
            // Exactly one of the button and its done marker is visible, chosen by the stored flag.
            if (generalSettingsPresentationModel.getFacebookLiked()) {
                facebookLikeButton.setVisibility(View.GONE);
                facebookLiked.setVisibility(View.VISIBLE);
            } else {
                facebookLikeButton.setVisibility(View.VISIBLE);
                facebookLiked.setVisibility(View.GONE);
            }
        }

        if (facebookMentionButton != null) {
            // Same swap for the mention, keyed on its own stored flag.
            if (generalSettingsPresentationModel.getFacebookMentioned()) {
                facebookMentionButton.setVisibility(View.GONE);
                facebookMentioned.setVisibility(View.VISIBLE);
            } else {
                facebookMentionButton.setVisibility(View.VISIBLE);
                facebookMentioned.setVisibility(View.GONE);
            }
        }

        if (twitterFollowButton != null) {
            // Same swap for the follow.
            if (generalSettingsPresentationModel.getTwitterFollowed()) {
                twitterFollowButton.setVisibility(View.GONE);
                twitterFollowed.setVisibility(View.VISIBLE);
            } else {
                twitterFollowButton.setVisibility(View.VISIBLE);
                twitterFollowed.setVisibility(View.GONE);
            }
        }
    }

}
