/*
 * Reads the uid from the context's ApplicationInfo; every call within one installed app returns
 * the same number.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.content.Context;

/**
 Identifies the installed app.
 */
public final class AppIdProvider {
    private AppIdProvider() {
    }

    /**
     * @return the app's Linux user id, which the system assigns per installed app
     */
    public static int getAppId(Context context) {
        return context.getApplicationInfo().uid;
    }
}
