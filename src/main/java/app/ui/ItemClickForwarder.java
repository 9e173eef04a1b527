/*
 * Item-click listener that passes the adapter view, clicked view, position and id unchanged to
 * KeyEditDialog.onItemSelected.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import de.renrivia.keyboarddesigner.Controls.KeyEditDialog;

public final class ItemClickForwarder implements AdapterView.OnItemClickListener {
  @Override
  public final void onItemClick(AdapterView navigationView, View inputView, int position, long inputId) {
    KeyEditDialog.onItemSelected(navigationView, inputView, position, inputId);
  }
}
