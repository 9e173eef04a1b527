/*
 * Click listener that captures an adapter, row holder and position at bind time and passes them
 * with the clicked view to ChoiceListAdapter.handleRadioClick.
 */
package app.ui;

import android.view.View;

public final class BoundClickListener implements View.OnClickListener
{
	public final ChoiceListAdapter adapter;
	public final RowHolder holder;
	public final int position;

	public BoundClickListener(ChoiceListAdapter adapter, RowHolder holder, int position)
	{
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
	}

	public final void onClick(View view)
	{
		ChoiceListAdapter.handleRadioClick(this.adapter, this.holder, this.position, view);
	}
}
