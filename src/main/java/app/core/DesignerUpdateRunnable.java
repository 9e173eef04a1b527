/*
 * Wraps one tab update so that it can be queued on a thread or handler instead of being called at
 * once.
 */
package app.core;

import de.renrivia.keyboarddesigner.MainActivity;

/**
 * Runs DesignerApp.updateTabsFor later with the flags and the activity captured at construction.
 */
public final class DesignerUpdateRunnable implements Runnable {
    public final boolean updateTabs;
    public final MainActivity activity;
    public final boolean forceInit;

    public DesignerUpdateRunnable(boolean updateTabs, MainActivity activity, boolean forceInit) {
        this.updateTabs = updateTabs;
        this.activity = activity;
        this.forceInit = forceInit;
    }

    @Override
    public final void run() {
        // The fields are final, so later changes to the caller's variables cannot alter the
        // arguments passed here.
        DesignerApp.updateTabsFor(this.updateTabs, this.activity, this.forceInit);
    }
}
