/*
 * Loads branding and feature settings from a bundled property-list resource into one lazily
 * created shared instance. Every setting starts with a built-in default, and the file only
 * overrides keys it actually contains. getInstance builds the object and runs loadBrandConfig on
 * the first call only, so later calls return the same values whatever Context they pass. Callers
 * then read the settings through the getters and the public displayReferences flag.
 */
package com.zaltanex.pocketprep.datastore;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;
import com.zaltanex.pocketprep.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class BrandConfigManager {

    /**
     * These initial values stay in effect for any key missing from the file. If a caught exception
     * stops loading partway, fields assigned before the failure keep their file values and the
     * rest keep these defaults.
     */
    private Integer qotdLimit = 15;
    private Integer freeQuestions = 25;
    private Integer facebookMentionBonusQuestions = 10;
    private Integer facebookLikeBonusQuestions = 10;
    private Integer twitterFollowBonusQuestions = 5;
    private String premiumProductId = null;
    private String cloudFolder = null;

    private String parseAppId = null;
    private String parseClientKey = null;
    private String mixpanelKey = null;
    private String userVoiceForumId;
    /**
     * Set from kDisplayReferences with Boolean.parseBoolean, so only the text "true" in any letter
     * case turns it on. Any other value leaves it false.
     */
    public boolean displayReferences = false;

    public Integer getQotdLimit() { return qotdLimit; }
    public Integer getFreeQuestions() { return freeQuestions; }
    public Integer getFacebookLikeBonusQuestions() { return facebookLikeBonusQuestions; }
    public Integer getFacebookMentionBonusQuestions() { return facebookMentionBonusQuestions; }
    public Integer getTwitterFollowBonusQuestions() { return twitterFollowBonusQuestions; }
    public String getCloudFolder() { return cloudFolder; }
    public String getParseAppId() { return parseAppId; }
    public String getParseClientKey() { return parseClientKey; }
    public String getMixpanelKey() { return mixpanelKey; }
    public String getUserVoiceForumId() { return userVoiceForumId; }

    private static BrandConfigManager sharedInstance = null;

    protected BrandConfigManager() {
    }

    /**
     * Only the first call's Context is used to read the resource. Later calls skip loading
     * entirely.
     */
    public static BrandConfigManager getInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new BrandConfigManager();
            sharedInstance.loadBrandConfig(context);
        }

        return sharedInstance;
    }

    public void loadBrandConfig(Context context) {
        try {
            // R.raw.brand_config is the bundled plist that holds the settings.
            InputStream is = context.getResources().openRawResource(R.raw.brand_config);
            NSDictionary rootDict;
            // The finally block closes the stream even when parsing throws. The exception then
            // reaches the catches below.
            try {
                // The cast expects the plist root to be a dictionary.
                rootDict = (NSDictionary) PropertyListParser.parse(is);
            } finally {
                is.close();
            }
            if (rootDict.containsKey("kQotDLimit")) {
                // Numeric values are read through their text form. For example, an integer node 20
                // becomes "20" and then 20.
                qotdLimit = Integer.parseInt(rootDict.objectForKey("kQotDLimit").toString());
            }
            if (rootDict.containsKey("kFreeQuestions")) {
                freeQuestions = Integer.parseInt(rootDict.objectForKey("kFreeQuestions").toString());
            }
            if (rootDict.containsKey("kLikeUsBonuses")) {
                facebookLikeBonusQuestions = Integer.parseInt(rootDict.objectForKey("kLikeUsBonuses").toString());
            }
            if (rootDict.containsKey("kMentionUsBonuses")) {
                facebookMentionBonusQuestions = Integer.parseInt(rootDict.objectForKey("kMentionUsBonuses").toString());
            }
            if (rootDict.containsKey("kFollowUsBonuses")) {
                twitterFollowBonusQuestions = Integer.parseInt(rootDict.objectForKey("kFollowUsBonuses").toString());
            }
            if (rootDict.containsKey("kDisplayReferences")) {
                displayReferences = Boolean.parseBoolean(rootDict.objectForKey("kDisplayReferences").toString());
            }
            if (rootDict.containsKey("kCloudFolder")) {
                cloudFolder = rootDict.objectForKey("kCloudFolder").toString();
                // The value "n/a" in any case means no cloud folder. It is stored as null, so
                // callers only need a null check.
                if (getCloudFolder().equalsIgnoreCase("n/a")) {
                    cloudFolder = null;
                }
            }
            if (rootDict.containsKey("kParseAppId")) {
                parseAppId = rootDict.objectForKey("kParseAppId").toString();
            }
            if (rootDict.containsKey("kParseClientKey")) {
                parseClientKey = rootDict.objectForKey("kParseClientKey").toString();
            }
            if (rootDict.containsKey("kUserVoiceForumID")) {
                userVoiceForumId = rootDict.objectForKey("kUserVoiceForumID").toString();
            }
            if (rootDict.containsKey("kMixpanelAppKey")) {
                mixpanelKey = rootDict.objectForKey("kMixpanelAppKey").toString();
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (PropertyListFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
