/*
 * Packages an activity and a message as a Runnable whose run passes both to
 * DesignerApp.showToastOn, so the call happens only when something runs it.
 */
package app.core;

import android.app.Activity;

public final class ActivityRunnable implements Runnable {
    public final Activity activity;
    public final String message;

    public ActivityRunnable(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        DesignerApp.showToastOn(this.activity, this.message);
    }
}
