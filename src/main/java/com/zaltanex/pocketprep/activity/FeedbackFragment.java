/*
 * One fragment class serves several feedback screens: the layout id decides what is inflated, and
 * whichever of six known views that layout contains are wired to the matching FeedbackListener
 * method. For a view the layout lacks, findViewById returns null and that view is skipped. The
 * layout id must be set before the view is created. The callback is read only when a view is
 * tapped.
 */
package com.zaltanex.pocketprep.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zaltanex.pocketprep.R;

public class FeedbackFragment extends BaseFragment {
    /**
     * Defaults to the home layout when setFragmentLayoutId is never called.
     */
    int fragmentLayoutId = R.layout.fragment_feedback_home;

    private View goodFeedback;
    private View badFeedback;
    private Button rateUsButton;
    private Button bonusQuestionsButton;
    private Button supportButton;
    private Button sendNoteButton;
    private FeedbackListener callback;

    /**
     * The click listeners call this without a null check, so it must be set before the user can
     * tap.
     */
    public void setCallback(FeedbackListener callback) {
        this.callback = callback;
    }

    /**
     * Takes effect only at the next onCreateView; a view that already exists keeps its old layout.
     */
    public void setFragmentLayoutId(int fragmentLayoutId) {
        this.fragmentLayoutId = fragmentLayoutId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(fragmentLayoutId, container, false);

        goodFeedback = fragment.findViewById(R.id.goodFeedback);
        // Null when the inflated layout has no view with this id, so no listener is attached.
        if (goodFeedback != null) {
            goodFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.showFeedbackGood();
                }
            });
        }

        badFeedback = fragment.findViewById(R.id.badFeedback);
        if (badFeedback != null) {
            badFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.showFeedbackBad();
                }
            });
        }

        rateUsButton = (Button) fragment.findViewById(R.id.rateUsButton);
        if (rateUsButton != null) {
            rateUsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.showRateUs();
                }
            });
        }

        // The bonus questions button leads to social sharing, not to a question screen.
        bonusQuestionsButton = (Button) fragment.findViewById(R.id.bonusQuestionsButton);
        if (bonusQuestionsButton != null) {
            bonusQuestionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.showSocialNetworkSharing();
                }
            });
        }

        supportButton = (Button) fragment.findViewById(R.id.supportButton);
        if (supportButton != null) {
            supportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.showSupport();
                }
            });
        }

        sendNoteButton = (Button) fragment.findViewById(R.id.sendNoteButton);
        if (sendNoteButton != null) {
            sendNoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.showContactUs();
                }
            });
        }

        return fragment;
    }

    /**
     * Implemented by the host activity; each method names one navigation target that the
     * fragment's views can trigger.
     */
    public interface FeedbackListener {
        void showFeedbackHome();
        void showFeedbackGood();
        void showFeedbackBad();
        void showRateUs();
        void showSocialNetworkSharing();
        void showSupport();
        void showContactUs();
    }
}
