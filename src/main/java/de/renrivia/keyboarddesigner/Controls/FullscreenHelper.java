package de.renrivia.keyboarddesigner.Controls;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import app.core.DesignerApp;

/**
 * Keeps dialogs fullscreen while the activity showing them is: a dialog window brings the system
 * bars back, so it gets the activity's immersive flags again.
 */
public class FullscreenHelper {
    /**
     * True while the current activity's window has FLAG_FULLSCREEN; false without an activity.
     */
    public static boolean isEnabled() {
        Activity activity = DesignerApp.getActivity();
        return activity != null && activity.getWindow() != null
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * Hides the system bars of the current activity again.
     */
    public static void apply() {
        Activity activity = DesignerApp.getActivity();
        if (activity != null && activity.getWindow() != null) {
            applyTo(activity.getWindow().getDecorView());
        }
    }

    /**
     * Sticky immersive mode: the bars come back on a swipe from the edge and hide again by
     * themselves.
     */
    public static void applyTo(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
