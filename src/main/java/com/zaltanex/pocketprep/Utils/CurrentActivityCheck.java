package com.zaltanex.pocketprep.Utils;

import android.content.Context;

public class CurrentActivityCheck {

    /**
     * The drawer that asks belongs to the screen in the foreground, so that screen is the given
     * context.
     */
    public static boolean isForeground(String className, Context context) {
        // Exact class-name match: a subclass of the named screen never counts.
        return context.getClass().getName().equals(className);
    }
}
