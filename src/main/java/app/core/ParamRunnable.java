package app.core;

import app.keyboard.Category;
import app.keyboard.KeyboardDesign;

/**
 * Holds the arguments for ImportThread.applyImportResult so the call can run later as a task.
 */
public final  class ParamRunnable implements Runnable {
    public final KeyboardDesign design;
    public final boolean flag;
    public final Category category;

    public ParamRunnable(KeyboardDesign design, boolean flag, Category category) {
        this.design = design; this.flag = flag; this.category = category;
    }
    @Override public final void run() {
        ImportThread.applyImportResult(design, flag, category);
    }
}
