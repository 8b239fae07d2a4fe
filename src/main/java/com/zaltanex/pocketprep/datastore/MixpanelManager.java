/*
 * Holds one shared Mixpanel analytics client, created in initialize from the project token that
 * BrandConfigManager supplies for the context, and sends named events through it.
 */
package com.zaltanex.pocketprep.datastore;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class MixpanelManager {

    private static MixpanelManager sharedInstance = new MixpanelManager();

    public static MixpanelManager getInstance() {
        return sharedInstance;
    }

    private MixpanelAPI mixpanel;

    private MixpanelManager() {
    }

    public void initialize(Context context) {
        String projectToken = BrandConfigManager.getInstance(context).getMixpanelKey();
        mixpanel = MixpanelAPI.getInstance(context, projectToken);
    }

    /**
     * Requires initialize to have run first, since mixpanel stays null until then.
     */
    public void track(String eventName) {
        mixpanel.track(eventName);
    }


}
