/*
 * Reports whether a network is available by handing the check to the remote store helper.
 */
package com.zaltanex.pocketprep.Utils;

import android.content.Context;

import com.zaltanex.pocketprep.datastore.RemoteStoreHelper;

public class ConnectionCheck {

    public static boolean hasConnection(Context context) {
        return RemoteStoreHelper.isNetworkAvailable(context);
    }
}
