package app.calc2;

import java.util.List;

/**
 * Runs WordSuggester.suggest with the stored cells on whichever thread executes it.
 */
public final class SuggestTask implements Runnable {
    public final List actions;

    public SuggestTask(final List actions) {
        this.actions = actions;
    }

    @Override public final void run() {
        WordSuggester.suggest(actions);
    }
}
