/*
 * Runnable that, when run, calls SpinnerRow.runSelectItemDirect with the held row and key-value
 * pair, so the selection can be deferred.
 */
package app.ui;

import app.core.KeyValuePair;
import de.renrivia.keyboarddesigner.Controls.SpinnerRow;

public final class ControlsPairTask implements Runnable {
    public final SpinnerRow owner;
    public final KeyValuePair item;

    public ControlsPairTask(SpinnerRow spinnerRow, KeyValuePair keyValuePair) {
        this.owner = spinnerRow;
        this.item = keyValuePair;
    }

    @Override
    public final void run() {
        SpinnerRow.runSelectItemDirect(this.owner, this.item);
    }
}
