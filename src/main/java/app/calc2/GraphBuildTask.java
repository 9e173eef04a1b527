package app.calc2;

/**
 * Rebuilds the word graph through WordSuggester.refresh on whichever thread executes it.
 */
public final class GraphBuildTask implements Runnable {

    @Override public final void run() {
        WordSuggester.refresh();
    }
}
