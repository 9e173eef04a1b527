/*
 * Check-change listener that stores its adapter, row index and row holder, and on every toggle
 * passes them, with the button and its new state, to ChoiceListAdapter.handleCheckChange.
 */
package app.ui;

import android.widget.CompoundButton;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final ChoiceListAdapter owner;
    public final int index;
    public final RowHolder item;

    public CheckChangeListener(ChoiceListAdapter owner, int index, RowHolder item) {
        this.owner = owner;
        this.index = index;
        this.item = item;
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean checked) {
        ChoiceListAdapter.handleCheckChange(this.owner, this.index, this.item, view, checked);
    }
}
