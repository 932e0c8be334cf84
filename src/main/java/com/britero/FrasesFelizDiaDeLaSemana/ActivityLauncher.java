/*
 * Gives screens one static way to start another activity; launch passes the intent unchanged to
 * the starting activity's own startActivity.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.app.Activity;
import android.content.Intent;

/**
 Starts the app's screens from another screen.
 */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    /**
     Starts the activity the intent names, from the given activity.
     */
    public static void launch(Activity from, Intent intent) {
        from.startActivity(intent);
    }
}
