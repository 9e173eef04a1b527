/*
 * Runnable whose run step only asks EmojiManager to create its categories.
 */
package app.core;

public final class ClipboardClearTask implements Runnable {

    @Override
    public final void run() {
    	EmojiManager.createCategories();
    }

}
