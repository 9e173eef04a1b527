/*
 * Dialog click listener bound to one data list; each click hands that list, the dialog and the
 * which value to UIControls.onListItemClick.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.List;

import de.renrivia.keyboarddesigner.Controls.UIControls;

public final class ItemClickListener implements DialogInterface.OnClickListener {
    public final List mData;

    public ItemClickListener(List data) {
        mData = data;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UIControls.onListItemClick(mData, dialog, which);
    }
}
