/*
 * Holds a keyboard page and sticker editor holder so HistoryManager.redoSticker can be posted
 * later as a Runnable.
 */
package app.core;

import app.keyboard.KeyboardPage2;
import app.ui.StickureEditorHolder;

public final  class ApplyRunnable implements Runnable {
    public final KeyboardPage2 page;
    public final StickureEditorHolder holder;

    public ApplyRunnable(KeyboardPage2 page, StickureEditorHolder holder) {
        this.page = page; this.holder = holder;
    }
    @Override public final void run() {
        HistoryManager.redoSticker(page, holder);
    }
}
