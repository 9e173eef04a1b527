/*
 * Holds an Intent and, when run, passes it to KeyboardHandler.startIntent.
 */
package app.res;

import android.content.Intent;

public final class IntentDispatchRunnable implements Runnable {

    public final Intent intent;

    public IntentDispatchRunnable(Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void run() {
        KeyboardHandler.startIntent(intent);
    }
}
