package app.core;

import java.io.File;

import app.keyboard.KeyboardPage2;

/**
 * A thread to create shareable files.
 */
class FileShareThread extends Thread {
    final KeyboardPage2 page;
    /**
     * A thread to create shareable files.
     * @param page The page to share.
     */
    FileShareThread(KeyboardPage2 page) {
        this.page = page;
    }

    /**
     * Resets keyboard preview UI.
     */
    static void clearCurrentKeyboard() {
        // The designer must not be null here, because this method does not check it.
        DesignerApp.getDesignerOrNull().getPageSettings().resetState();
    }

    /**
     * Runs the process.
     */
    @Override
    public void run() {
        // exportGif may give null, which shareFile ignores.
        File file = StickureDrawer.exportGif(page);
        ExportUtils.shareFile(file);
        // The UI reset is posted to the main thread, and only while the designer and its page
        // settings exist.
        if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageSettings() != null) {
            DesignerApp.runOnMain(new StarterRunnable());
        }
    }
}
