/*
 * Holds a MainActivity so that running it passes the activity to DesignerApp.createControlsFor,
 * only when the Runnable runs.
 */
package app.core;

import de.renrivia.keyboarddesigner.MainActivity;

public final class MainActivityRunnable implements Runnable {
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DesignerApp.createControlsFor(this.activity);
    }
}
