/*
 * Binds a row layout's header and a DrawSymbolView that handles its own touches, and lets callers
 * resize the row.
 */
package app.ui;

import android.view.View;

import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.DrawSymbolView;
import de.renrivia.keyboarddesigner.Controls.KeyViewStyler;

public class SymbolRow extends KeyViewStyler {

	private final DrawSymbolView symbolView;

	public SymbolRow(View view) {
		this.rootView = view;
		this.headerView = view.findViewById(ResourceIds.h4);
		this.symbolView = (DrawSymbolView) view.findViewById(ResourceIds.xd);
		this.symbolView.setOnTouchListener(this.symbolView);
	}

	public void setHeight(int height) {
		// Acts only when the height changes, so repeated calls with the same value cause no
		// rebuild or redraw; both views get the new height before the symbols are invalidated and
		// redrawn.
		if (this.rootView != null && this.rootView.getLayoutParams().height != height) {
			this.rootView.getLayoutParams().height = height;
			this.symbolView.getLayoutParams().height = height;
			this.symbolView.invalidateSymbols();
			this.symbolView.redraw();
		}
	}
}
