/*
 * Stateless Runnable whose run calls KeyboardTestRunner.startTests.
 */
package app.res;

import app.keyboard2.KeyboardTestRunner;

public final class ShowKeyboardHelpRunnable implements Runnable {

    @Override
    public final void run() {
        KeyboardTestRunner.startTests();
    }
}
