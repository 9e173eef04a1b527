package de.renrivia.keyboarddesigner.Controls;

import app.keyboard.KeyboardBundle;

/**
 * Posted by DesignLoader: hands the loaded bundle to the design dialogs on the UI thread.
 */
final class DeferredUpdate implements Runnable {
    private final KeyboardBundle bundle;

    DeferredUpdate(KeyboardBundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void run() {
        DesignLoader.publishDesign(this.bundle);
    }
}
