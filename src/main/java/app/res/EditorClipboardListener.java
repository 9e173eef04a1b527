/*
 * Forwards each primary clip change on a ClipboardManager to
 * EditorConnector.readClipboardFromConnector, passing the stored connector and the same manager.
 */
package app.res;

import android.content.ClipboardManager;

import de.renrivia.keyboarddesigner.EditorConnector;

public final class EditorClipboardListener implements ClipboardManager.OnPrimaryClipChangedListener {

    public final EditorConnector connector;
    public final ClipboardManager clipboardManager;

    public EditorClipboardListener(EditorConnector connector, ClipboardManager clipboardManager) {
        this.connector = connector;
        this.clipboardManager = clipboardManager;
    }

    @Override
    public final void onPrimaryClipChanged() {
        // The platform calls this once per clip change after the listener is added with
        // addPrimaryClipChangedListener.
        EditorConnector.readClipboardFromConnector(connector, clipboardManager);
    }
}
