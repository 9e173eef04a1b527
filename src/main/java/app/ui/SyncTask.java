package app.ui;

import android.view.View;
import android.widget.TextView;

import app.core.StringResources;
import app.core.StyleHelper;
import app.res.ResourceIds;

/**
 * One row of the function picker: a script function with its title, note, an optional extra line
 * (such as the format argument) and up to four examples. A resource of -1 leaves its slot empty.
 * A tap on the row copies the function name, through FunctionPickerDialog.insertFunctionName with
 * the row's view id.
 */
public class SyncTask extends TextRow {

	private final String name;
	private boolean enabled = true;

	public SyncTask(String name, int titleRes, int noteRes, int extraRes, int example1, int example2, int example3,
			int example4, View view) {
		super(titleRes, noteRes, view);
		this.name = name;
		// The extra line comes first, then each example on a line of its own.
		StringBuilder examples = new StringBuilder();
		for (int res : new int[] { extraRes, example1, example2, example3, example4 }) {
			if (res != -1) {
				if (examples.length() > 0)
					examples.append('\n');
				examples.append(StringResources.getString2(res));
			}
		}
		TextView exampleView = StyleHelper.findTextView(ResourceIds.Pg, view);
		exampleView.setText(examples.toString());
		exampleView.setVisibility(examples.length() > 0 ? View.VISIBLE : View.GONE);
		view.setOnClickListener(this);
	}

	public String getName() {
		return name;
	}

	/**
	 * A disabled row is drawn inactive and copies nothing.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		rootView.setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		if (v == rootView) {
			if (enabled)
				FunctionPickerDialog.insertFunctionName(v.getId());
			return;
		}
		super.onClick(v);
	}
}
