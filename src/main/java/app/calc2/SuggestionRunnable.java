/*
 * Wraps one Member so that Geometry.process handles it whenever this Runnable is run.
 */
package app.calc2;

import app.keyboard.Member;

public final class SuggestionRunnable implements Runnable {
    public final Member action;

    public SuggestionRunnable(final Member action) {
        this.action = action;
    }

    @Override public final void run() {
        Geometry.process(action);
    }
}
