/*
 * Runnable that, when run, calls KeyboardEditorFragment.setUpViewsFor with the held fragment, so
 * view setup runs wherever the task is posted.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyboardEditorFragment;

public final class ControlsListTask implements Runnable {
    public final KeyboardEditorFragment list;

    public ControlsListTask(KeyboardEditorFragment keyboardEditorFragment) {
        this.list = keyboardEditorFragment;
    }

    @Override
    public final void run() {
        KeyboardEditorFragment.setUpViewsFor(this.list);
    }
}
