/*
 * Sets up analytics, Parse and UserVoice once per process in onCreate, before any screen runs. The
 * Parse keys and the UserVoice forum id are read from the brand configuration.
 */
package com.zaltanex.pocketprep;

import android.app.Application;

import com.parse.Parse;
import com.uservoice.uservoicesdk.UserVoice;
import com.zaltanex.pocketprep.datastore.BrandConfigManager;
import com.zaltanex.pocketprep.datastore.MixpanelManager;

/**
 * Readies the outside services that the screens use before any of them starts.
 */
public class PocketPrepApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // The brand configuration is fetched first because the Parse and UserVoice calls below
        // take their keys and forum id from it.
        BrandConfigManager brandConfigManager = BrandConfigManager.getInstance(this);
        MixpanelManager.getInstance().initialize(this);
        Parse.initialize(this, brandConfigManager.getParseAppId(), brandConfigManager.getParseClientKey());
        UserVoice.init(this, brandConfigManager.getUserVoiceForumId());
    }
}
