// Stand-in for the UserVoice Android SDK, which no registry serves. It opens no support portal: it
// records what the app asked for, so that a run can see it.
package com.uservoice.uservoicesdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UserVoice {
    public static final String SUPPORT = "support";
    public static final String CONTACT_US = "contactUs";

    private static String forumId;
    private static final List<String> launched = new ArrayList<>();

    public static void init(Context context, String forumId) {
        UserVoice.forumId = forumId;
    }

    public static void launchUserVoice(Context context) {
        launched.add(SUPPORT);
    }

    public static void launchContactUs(Context context) {
        launched.add(CONTACT_US);
    }

    public static String getForumId() {
        return forumId;
    }

    /**
     * What was launched since the start, oldest first.
     */
    public static List<String> getLaunched() {
        return launched;
    }
}
