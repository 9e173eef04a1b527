/*
 * Holds a DesignerApp and a Context so that running it calls DesignerApp.loadApps with both, on
 * whatever thread invokes run.
 */
package app.core;

import android.content.Context;

public final class ContextRunnable implements Runnable {
    public final DesignerApp tasks;
    public final Context context;

    public ContextRunnable(DesignerApp tasks, Context context) {
        this.tasks = tasks;
        this.context = context;
    }

    @Override
    public final void run() {
        DesignerApp.loadApps(this.tasks, this.context);
    }
}
