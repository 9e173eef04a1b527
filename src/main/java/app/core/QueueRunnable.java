/*
 * Carries a key and action record so CallQueue.enqueue can send the key on an executor thread via
 * execute2.
 */
package app.core;

import app.keyboard.ActionRecord;
import app.keyboard.KeyboardKey;

public final  class QueueRunnable implements Runnable {
    public final KeyboardKey key;
    public final ActionRecord record;

    public QueueRunnable(KeyboardKey key, ActionRecord record) {
        this.key = key; this.record = record;
    }
    @Override public final void run() {
        CallQueue.execute2(key, record);
    }
}
