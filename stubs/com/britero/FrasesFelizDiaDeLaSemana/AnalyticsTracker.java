// Stand-in for the analytics service, which is not rebuilt here: events only go to the log.
package com.britero.FrasesFelizDiaDeLaSemana;

import android.util.Log;

public final class AnalyticsTracker {
    private AnalyticsTracker() {
    }

    /** Would send an event to the analytics service; the stand-in logs it. */
    public static void trackEvent(String category, String action, String label) {
        Log.d("AnalyticsTracker", category + " / " + action + " / " + label);
    }
}
