/*
 * Binds the header, grid and optional progress bar of a row layout found by resource id, and
 * exposes grid adapter, click, scroll and progress operations on them.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.KeyViewStyler;

public class GridRow extends KeyViewStyler {

	private final GridView gridView;
	private final ProgressBar progressBar;

	public GridRow(View view) {
		this.rootView = view;
		this.headerView = view.findViewById(ResourceIds.h4);
		this.gridView = (GridView) view.findViewById(ResourceIds.vd);
		this.progressBar = (ProgressBar) view.findViewById(ResourceIds.wd);
	}
	
	/**
	 * Without a progress bar in the layout, progress reads as 0 and setProgress and setVisibility
	 * do nothing; the grid has no such check and must be present.
	 */
	public int getProgress() {
		return this.progressBar == null ? 0 : this.progressBar.getProgress();
	}
	
	public void setAdapter(ListAdapter adapter) {
		this.gridView.setAdapter(adapter);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.gridView.setOnItemClickListener(listener);
	}
	
	public void setProgress(int progress) {
		if (this.progressBar != null)
			this.progressBar.setProgress(progress);
	}
	
	public void setVisibility(int visibility) {
		if (this.progressBar != null)
			this.progressBar.setVisibility(visibility);
	}
	
	public void scrollToPosition(int position) {
		this.gridView.smoothScrollToPosition(position);
	}
}
