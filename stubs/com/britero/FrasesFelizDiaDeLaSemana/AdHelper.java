// Stand-in for the ad network SDK, which is not rebuilt here: no ad is requested or shown.
package com.britero.FrasesFelizDiaDeLaSemana;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdHelper {
    private AdHelper() {
    }

    /** Would load a banner ad into the container; the stand-in leaves it empty. */
    public static void loadBannerAd(Activity activity, LinearLayout container) {
    }
}
