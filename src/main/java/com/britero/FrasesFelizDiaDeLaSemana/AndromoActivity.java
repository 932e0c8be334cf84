/*
 * Sets up every screen in a fixed order in onCreate: the subclass inflates its layout, the view
 * found by R.id.toolbar becomes the support action bar, Up is shown as isParentReachable answers,
 * and a call to onDelayedAdLoad is queued on the main looper and dropped again in onDestroy. Up
 * navigation and ReachabilityChecker both read the parent from getParentClassNamesArray and use
 * only its first element. Subclasses supply the layout and the answers of the abstract hooks.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 Base of the app's screens.
 *
 * onCreate inflates the layout through the setContentView() hook, sets up the
 * toolbar, shows Up when the parent activity can be reached and, after a
 * delay, calls onDelayedAdLoad().
 */
public abstract class AndromoActivity extends AppCompatActivity {
    //
    // Delay before onDelayedAdLoad() is called.
    //
    static final long AD_LOAD_DELAY_MS = 3000;
    /**
     * Bound to the main looper, so the delayed runnable always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        // Must come before findViewById, since the toolbar lives in the layout the subclass
        // inflates here.
        setContentView();
        if (isToolbarEnabled()) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // A layout without a toolbar view skips the action bar setup and shows no Up arrow.
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                // After setSupportActionBar the support action bar wraps the toolbar, so it is not
                // null here.
                getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
            }
        }
        // Posted once per onCreate; an activity that is recreated queues its own call on the new
        // instance.
        handler.postDelayed(delayedAdLoad, AD_LOAD_DELAY_MS);
    }

    @Override
    protected void onDestroy() {
        // Without this the runnable, which holds the activity, would call onDelayedAdLoad up to
        // 3000 ms after the screen is gone.
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    /**
     Sends Up to the activity named first in getParentClassNamesArray(),
     reusing it if it is already in the task.
     */
    @Override
    public boolean onSupportNavigateUp() {
        String[] parent = getParentClassNamesArray();
        // Returning false reports that Up was not handled when no parent is named.
        if (parent == null || parent.length == 0) {
            return false;
        }
        Intent upIntent = new Intent().setClassName(this, parent[0]);
        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(upIntent);
        // Closes this screen even when the parent was not yet in the task, so Back from the parent
        // does not return here.
        finish();
        return true;
    }

    /**
     Sets the toolbar (and activity) title.
     */
    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(titleId);
        }
    }

    /**
     Called once, AD_LOAD_DELAY_MS after onCreate, so subclasses can load
     their ads again. The base has nothing to load.
     */
    public void onDelayedAdLoad() {
    }

    /** Inflates the activity's layout. */
    protected abstract void setContentView();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    /** Class name and label of the parent activity. */
    public abstract String[] getParentClassNamesArray();

    /**
     Tells whether an activity's parent can be reached.
     */
    public static class ReachabilityChecker {
        /**
         * @param activity the child activity; only an AndromoActivity names a parent
         * @param style the caller's navigation style ("material"); it does not change the check
         * @return true when the parent class named by the activity resolves to an activity
         * of this app
         */
        public boolean isReachable(Activity activity, String style) {
            // Other activities have no getParentClassNamesArray, so they never count as reachable.
            if (!(activity instanceof AndromoActivity)) {
                return false;
            }
            String[] parent = ((AndromoActivity) activity).getParentClassNamesArray();
            if (parent == null || parent.length == 0) {
                return false;
            }
            Intent intent = new Intent().setClassName(activity, parent[0]);
            // resolveActivityInfo gives null when the package manager finds no activity of that
            // class name in this app's package.
            return intent.resolveActivityInfo(activity.getPackageManager(), 0) != null;
        }
    }
}
