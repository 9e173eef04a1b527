package app.ui;

import app.keyboard.Category;

/**
 * Posted to the main looper by PanelDialog.openOnUiThread, so the dialog is opened there.
 */
public final class DateTimeFormatterFactory implements Runnable {
    public final StickureEditorHolder owner;
    public final int slotIndex;
    public final Category selectedItem;

    public DateTimeFormatterFactory(StickureEditorHolder owner, int slotIndex, Category selectedItem) {
        this.owner = owner;
        this.slotIndex = slotIndex;
        this.selectedItem = selectedItem;
    }

    @Override
    public final void run() {
        PanelDialog.open(owner, slotIndex, selectedItem);
    }
}
