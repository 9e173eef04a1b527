/*
 * Runs on its own thread: it reads the live DesignDialogs instance's mode and inputs, builds a
 * KeyboardBundle, and posts DeferredUpdate to the UI thread. publishDesign forwards a bundle to
 * setDesignAndRefresh, and ignores it when no instance exists.
 */
package de.renrivia.keyboarddesigner.Controls;

import app.core.DesignerApp;
import app.core.KeyboardDatabase;
import app.keyboard.KeyboardBundle;

// Loads the design bundle off the UI thread and hands it back to the dialog.
class DesignLoader extends Thread {
    public static void publishDesign(KeyboardBundle design) {
        applyDesign(design);
    }

    private static void applyDesign(KeyboardBundle design) {
        DesignDialogs dialogs = DesignDialogs.getInstance();
        if (dialogs != null) {
            dialogs.setDesignAndRefresh(design);
        }
    }

    @Override
    public void run() {
        KeyboardBundle bundle;
        if (DesignDialogs.getMode(DesignDialogs.getInstance()) == DesignDialogs.MODE_BUILTIN) {
            DesignDialogs dialogs = DesignDialogs.getInstance();
            bundle = KeyboardDatabase.createExportData(DesignDialogs.isStartEnabled(dialogs),
                    DesignDialogs.isStartVisible(dialogs),
                    DesignDialogs.isStartLocked(dialogs), false);
        } else {
            // A non-null pending intent takes precedence over the pending text.
            if (DesignDialogs.getPendingIntent(DesignDialogs.getInstance()) != null) {
                bundle = new KeyboardBundle(DesignDialogs.getPendingIntent(DesignDialogs.getInstance()));
            } else {
                bundle = new KeyboardBundle(DesignDialogs.getPendingText(DesignDialogs.getInstance()));
            }
        }
        // With no main activity the bundle is dropped.
        if (DesignerApp.getMainActivity() != null) {
            DesignerApp.getMainActivity().runOnUiThread(new DeferredUpdate(bundle));
        }
    }
}
