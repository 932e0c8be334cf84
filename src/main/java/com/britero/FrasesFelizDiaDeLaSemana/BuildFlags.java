/*
 * Holds build-time switches as constants; isWallpaperDisabled only returns WALLPAPER_DISABLED, so
 * changing the constant and rebuilding is the only way to flip it.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

/**
 Features switched on or off when the app is built.
 */
public final class BuildFlags {
    //
    // This build offers "set as wallpaper".
    //
    static final boolean WALLPAPER_DISABLED = false;

    private BuildFlags() {
    }

    /**
     * @return true when this build leaves out "set as wallpaper"
     */
    public static boolean isWallpaperDisabled() {
        return WALLPAPER_DISABLED;
    }
}
