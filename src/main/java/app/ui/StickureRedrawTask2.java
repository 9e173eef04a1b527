/*
 * Runnable that holds one StickureEditorView and calls its redraw method on whichever thread runs
 * it.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.StickureEditorView;

public final class StickureRedrawTask2 implements Runnable {
    public final StickureEditorView redrawTarget;

    public StickureRedrawTask2(StickureEditorView view) {
        this.redrawTarget = view;
    }

    @Override
    public final void run() {
        this.redrawTarget.redraw();
    }
}
