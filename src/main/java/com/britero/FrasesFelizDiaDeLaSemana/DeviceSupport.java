/*
 * Chooses how a picture gets set: devices whose Build.MANUFACTURER matches the checked name, case
 * ignored, get the system wallpaper picker, all others the ATTACH_DATA chooser. hasCustomHandler
 * and requiresChooser are exact opposites, so exactly one path applies on any device.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 What a device needs to set a picture when the "set picture as"
 (ATTACH_DATA) chooser is missing.
 *
 * Amazon's Fire devices are the ones treated as lacking an ATTACH_DATA
 * activity; there the system wallpaper picker is opened instead, and the
 * picture, already saved to Pictures, can be chosen from it.
 */
public final class DeviceSupport {
    private DeviceSupport() {
    }

    /**
     * @return true when the device has its own handler for a missing chooser
     */
    public static boolean hasCustomHandler() {
        // Calling equalsIgnoreCase on the constant gives false rather than throwing when
        // MANUFACTURER is null.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     Opens the device's own handler: the system wallpaper picker.
     */
    public static void openCustomHandler(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * @return true when a picture must go through the chooser rather than straight
     * to WallpaperManager (asked below Gingerbread only): every device that has
     * the chooser, that is all but those with a custom handler
     */
    public static boolean requiresChooser() {
        return !hasCustomHandler();
    }
}
