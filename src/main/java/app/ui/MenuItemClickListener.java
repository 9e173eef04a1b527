/*
 * A click listener that forwards each click, with the MenuItem it was built for, to
 * UIControls.handleMenuItemClick.
 */
package app.ui;

import android.view.MenuItem;
import android.view.View;

import de.renrivia.keyboarddesigner.Controls.UIControls;

public final class MenuItemClickListener implements View.OnClickListener {
    public final MenuItem menuItem;

    public MenuItemClickListener(MenuItem item) {
        this.menuItem = item;
    }

    @Override
    public final void onClick(View view) {
        UIControls.handleMenuItemClick(menuItem, view);
    }
}
