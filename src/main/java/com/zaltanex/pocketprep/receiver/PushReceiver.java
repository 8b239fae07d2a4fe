/*
 * Receives Parse push broadcasts and, for both opened and received pushes, reads the
 * "com.parse.Data" extra when extras exist and then hands the intent to the Parse superclass.
 */
package com.zaltanex.pocketprep.receiver;

import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

public class PushReceiver extends ParsePushBroadcastReceiver {
    @Override
    public void onPushOpen(Context context, Intent intent) {

        // Opening a push starts the app, as Parse's receiver does.
        if (intent != null && intent.getExtras() != null) {
            intent.getExtras().getString("com.parse.Data");
        }

        super.onPushOpen(context, intent);

    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        // The extras are checked for null first, so a push without extras goes straight to the
        // superclass.
        if (intent != null && intent.getExtras() != null) {
            intent.getExtras().getString("com.parse.Data");
        }

        super.onPushReceive(context, intent);
    }
}
