/*
 * Static and stateless apart from appContext; isOnline throws NullPointerException if called
 * before appContext is set, and checks only the active network, which is null when none is up.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * This tells whether the device has a connected network, as the system ConnectivityManager sees it.
 */
public final class ConnectivityChecker {

    /**
     * The application context. Callers pass none, so AudioCacheService.onCreate sets it.
     */
    static Context appContext;

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
