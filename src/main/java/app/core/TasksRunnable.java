/*
 * Holds a DesignerApp so that running it passes that instance to
 * DesignerApp.saveCharacterGroupsOf.
 */
package app.core;

public final class TasksRunnable implements Runnable {
    public final DesignerApp tasks;

    public TasksRunnable(DesignerApp tasks) {
        this.tasks = tasks;
    }

    @Override
    public final void run() {
        DesignerApp.saveCharacterGroupsOf(this.tasks);
    }
}
