/*
 * Sends an action record to a list of keys one at a time. A single key with an empty queue is sent
 * on a new single-thread executor; otherwise each key is paired with the record in a shared static
 * queue that drain works through. runningCount lets only one queued send run until release is
 * called.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.keyboard.ActionRecord;
import app.keyboard.KeyboardKey;

public abstract class CallQueue {
    /**
     * Pending KeyValuePair entries in send order; key holds the ActionRecord and value the
     * KeyboardKey.
     */
    private static final List queue;
    /**
     * Counts sends in flight; drain starts a send only while the count is at most one after its
     * own increment.
     */
    private static int runningCount;
    private static long lastStart;

    static {
        queue = new ArrayList();
        runningCount = 0;
        lastStart = 0;
    }

    public static void execute2(KeyboardKey key, final ActionRecord r) {
        CallQueue.runNow(key, r);
    }

    public static void drain() {
        if (queue.isEmpty()) return;

        runningCount++;
        // after 5 s without progress only the newest entry is kept
        if ((System.currentTimeMillis() - lastStart) > 5000) {
            if (DesignerApp.isDebugBuild()) DesignerApp.showMessage("Last execution outdated...");
            runningCount = 1;
            if (!queue.isEmpty()) queue.removeAll(queue.subList(0, queue.size() - 1));
        }

        // Example: a count of 0 becomes 1 and the head is sent; a second drain before release
        // raises it to 2, sends nothing and drops it back to 1.
        if (runningCount <= 1 && !queue.isEmpty()) {
            final KeyValuePair k = (KeyValuePair)queue.get(0);
            queue.remove(0);
            ((KeyboardKey)k.value).sendKey((ActionRecord)k.key);
        } else runningCount--;
    }

    private static void runNow(KeyboardKey key, ActionRecord key2) {
        key.sendKey(key2);
    }

    public static void release() {
        runningCount--;
        CallQueue.drain();
    }

    public static void enqueue(List< KeyboardKey> list, ActionRecord r) {
        try {
            final List l = new ArrayList(list);
            if (l.size() == 1 && queue.isEmpty()) {
                final KeyboardKey k = (KeyboardKey)l.get(0);
                final ExecutorService exe = Executors.newSingleThreadExecutor();
                exe.execute(new QueueRunnable(k, r));
                exe.shutdown();
                lastStart = System.currentTimeMillis();
            } else {
                if (queue.isEmpty()) lastStart = System.currentTimeMillis();
                    final Iterator iterator = l.iterator();
                    while (iterator.hasNext()) {
                        final KeyboardKey key = (KeyboardKey)iterator.next();
                        queue.add(new KeyValuePair(r, key));
                    }
                CallQueue.drain();
            }
        } catch (Exception e) {
            KeyboardDatabase.handleError(e);
    }}
}
