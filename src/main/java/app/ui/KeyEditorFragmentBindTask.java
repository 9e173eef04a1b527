/*
 * Runnable that holds one KeyEditorFragment and, when run, passes it to the static
 * KeyEditorFragment.bindViewsOf.
 */
package app.ui;

import de.renrivia.keyboarddesigner.Controls.KeyEditorFragment;

public final class KeyEditorFragmentBindTask implements Runnable {
    public final KeyEditorFragment target;

    public KeyEditorFragmentBindTask(KeyEditorFragment fragment) {
        this.target = fragment;
    }

    @Override
    public final void run() {
        KeyEditorFragment.bindViewsOf(this.target);
    }
}
