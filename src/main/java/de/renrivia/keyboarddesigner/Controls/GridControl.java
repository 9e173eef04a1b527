/*
 * Builds a control from a given layout that shows a header, a value label, a row of image tiles
 * with one column per keyboard theme, a confirm button and a footer message. The constructor looks
 * up each child view once and keeps it in a field. refreshGrid later recolours the texts and swaps
 * in a new adapter when the theme mode changes. A confirm click opens a tabbed dialog titled with
 * the header text, but only after a row has been selected.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import app.res.ResourceIds;

import app.core.DesignerApp;
import app.core.StyleHelper;
import app.core.StringResources;

import app.ui.ImageListAdapter;
import app.ui.TabbedDialog;

import app.keyboard.KeyboardTheme;

public class GridControl extends KeyViewStyler implements View.OnClickListener {
	private final TextView titleView;

	private final TextView headerView;

	private final GridView keyGrid;

	private final Button confirmButton;

	private final TextView footerView;

	/**
	 * -1 stands for no selected cell; onClick checks the row against it before opening the dialog.
	 */
	private int selectedRow = -1;

	private int selectedColumn = -1;

	/**
	 * Constructs a new GridControl
	 * 
	 * @param titleId
	 * @param layoutRoot
	 */
	GridControl(int titleId, View layoutRoot) {
		this.rootView = layoutRoot;
		this.container = layoutRoot.findViewById(ResourceIds.grid_container);
		this.titleView = (TextView) layoutRoot.findViewById(ResourceIds.value_label);
		this.titleView.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 87 : 29));
		this.headerView = StyleHelper.findTextView(ResourceIds.grid_title, layoutRoot);
		this.headerView.setText(StringResources.getString2(titleId));
		// The header text is set before the -1 check, so a missing title only hides the view.
		if (titleId == -1) {
			this.headerView.setVisibility(View.GONE);
		}
		this.keyGrid = (GridView) layoutRoot.findViewById(ResourceIds.theme_grid);
		final ImageListAdapter imageListAdapter = new ImageListAdapter(layoutRoot.getContext());
		this.keyGrid.setAdapter(imageListAdapter);
		// The frame width is widened by the same count so every column fits; for example, 3 themes
		// give 3 × 88 = 264 dp.
		this.keyGrid.setNumColumns(KeyboardTheme.getThemes().size());
		layoutRoot.findViewById(ResourceIds.theme_grid_frame).getLayoutParams().width
			= (int) StyleHelper.dpToPixels((KeyboardTheme.getThemes().size() * 88)); // tiles have 88dp each size
		this.confirmButton = StyleHelper.styleButton((Button) layoutRoot.findViewById(ResourceIds.confirm_button), this);
		// The button starts disabled, so it cannot confirm before a cell is chosen.
		StyleHelper.setButtonEnabled(this.confirmButton, false);
		this.footerView = StyleHelper.findTextView(ResourceIds.message_text, layoutRoot);
		this.footerView.setTextColor(StyleHelper.getColor(22));
	}

	@Override
	public View getView() {
		return rootView;
	}

	@Override
	public void setVisible(boolean visible) {
		rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * @param isDarkMode if the dark mode theme is used
	 */
	public void refreshGrid(boolean isDarkMode) {
		StyleHelper.setTextColorForState(headerView, isDarkMode); // sets the color theme

		StyleHelper.findTextView(ResourceIds.message_text, rootView);
		// A new adapter replaces the old one so the tiles are drawn again for the new mode.
		final ImageListAdapter imageListAdapter = new ImageListAdapter(rootView.getContext());
		keyGrid.setAdapter(imageListAdapter);

		titleView.setTextColor(StyleHelper.getColor(isDarkMode ? 87 : 29));
		refresh();
	}

	@Override
	public void onClick(final View view) {
		// Without the row check, the dialog would open with -1 as its row and column.
		if (view.getId() == ResourceIds.confirm_button && selectedRow != -1) {
			TabbedDialog.showWithTitle(headerView.getText().toString(), this.selectedRow, this.selectedColumn);
		}
	}
}
