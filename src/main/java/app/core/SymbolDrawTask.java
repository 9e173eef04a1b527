/*
 * Runnable that keeps a DrawSymbolView and an index given at construction and passes both to
 * SymbolMatcher.showSymbolDebug when run.
 */
package app.core;

import de.renrivia.keyboarddesigner.Controls.DrawSymbolView;

public final class SymbolDrawTask implements Runnable {

    public final DrawSymbolView view;
    public final int index;

    public SymbolDrawTask(final DrawSymbolView view, final int index) {
        this.view = view;
        this.index = index;
    }

    @Override
    public final void run() {
        SymbolMatcher.showSymbolDebug(this.view, this.index);
    }
}
