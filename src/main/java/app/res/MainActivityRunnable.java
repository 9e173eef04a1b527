/*
 * Captures a MainActivity and, when run, passes it to MainActivity.startExport.
 */
package app.res;

import de.renrivia.keyboarddesigner.MainActivity;

public final class MainActivityRunnable implements Runnable {

    public final MainActivity activity;

    public MainActivityRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity.startExport(activity);
    }
}
