/*
 * A long-click listener that forwards each long click and its MenuItem to
 * UIControls.handleMenuItemLongClick and returns that method's result as the handled flag.
 */
package app.ui;

import android.view.MenuItem;
import android.view.View;

import de.renrivia.keyboarddesigner.Controls.UIControls;

public final class MenuItemLongClickListener implements View.OnLongClickListener {
    public final MenuItem menuItem;

    public MenuItemLongClickListener(MenuItem item) {
        this.menuItem = item;
    }

    @Override
    public final boolean onLongClick(View view) {
        return UIControls.handleMenuItemLongClick(menuItem, view);
    }
}
