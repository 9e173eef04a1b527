/*
 * Controls one settings row with a label, a title, a check box and an action button found in the
 * given layout. Check box changes are reported through KeyboardHandler using the visibility code
 * given at construction, and the button opens a TabbedDialog once setAction has supplied an action
 * code. setCheckedSilently and onCheckedChanged share the ignoreChange flag so that a programmatic
 * change sends no message.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.DesignerApp;
import app.core.StyleHelper;
import app.core.StringResources;
import app.res.KeyboardHandler;
import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.KeyViewStyler;

public class OptionRow extends KeyViewStyler implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Set only just before a programmatic setChecked and cleared by the next onCheckedChanged,
	 * whether or not that call sent a message.
	 */
	private boolean ignoreChange = false;
	private int actionArg = -1;
	/**
	 * Used as the message code for KeyboardHandler, not as a view visibility here; a value equal
	 * to View.GONE turns the messages off.
	 */
	private int visibility;
	private final LinearLayout detailLayout;
	/**
	 * Stays -1 until setAction runs; meanwhile the button does nothing on click and stays disabled
	 * from the constructor.
	 */
	private int actionCode = -1;
	private TextView title, label;
	private CheckBox checkBox;
	private Button button;

	public OptionRow(int labelRes, View view, int checkRes, int visibility) {
		rootView = view;
		headerView = view.findViewById(ResourceIds.h4);
		this.visibility = visibility;
		
		// label
		label = StyleHelper.findTextView(ResourceIds.Nh, view);
		label.setText(StringResources.getString2(labelRes));
		// A labelRes of -1 hides the label entirely.
		if (labelRes == -1)
			label.setVisibility(View.GONE);
		
		// title
		title = (TextView) view.findViewById(ResourceIds.sg);
		title.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 0x57 : 0x1d));
		
		// details
		detailLayout = (LinearLayout) view.findViewById(ResourceIds.s4);
		
		checkBox = StyleHelper.styleCheckBox((CheckBox) view.findViewById(ResourceIds.J0), this);
		if (checkRes != -1)
			checkBox.setText(checkRes);
			
		button = StyleHelper.styleButton((Button) view.findViewById(ResourceIds.Z), this);
		StyleHelper.setButtonEnabled(button, false);
	}
	
	@Override
	public void setVisible(boolean visible) {
		rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public int getHeight() {
		return rootView.getHeight();
	}
	
	public String getLabelText() {
		return label == null ? "" : label.getText().toString();
	}

	@Override // onCheckedChanged
	public void onCheckedChanged(CompoundButton button1, boolean isChecked) {
		if (!this.ignoreChange && this.visibility != View.GONE)
			KeyboardHandler.sendMessageWithObject(this.visibility, this.rootView);
		ignoreChange = false;
	}
	
	@Override // onClick
	public void onClick(View view) {
		if (view.getId() == ResourceIds.Z && this.actionCode != -1)
			TabbedDialog.showWithTitle(this.label.getText().toString(), this.actionCode, this.actionArg);
	}

	public boolean isChecked() {
		return this.checkBox.isChecked();
	}
	
	public boolean isVisible() {
		return this.rootView.getVisibility() == View.VISIBLE;
	}

	public void setChecked(boolean checked) {
		this.checkBox.setChecked(checked);
	}
	
	// changes the state without sending the change message
	public void setCheckedSilently(boolean checked) {
		// The flag is set only when the state really differs, because setChecked with an unchanged
		// state fires no callback and a left-over flag would swallow the next real change's
		// message.
		if (checked != this.checkBox.isChecked()) {
			this.ignoreChange = true;
			this.checkBox.setChecked(checked);
		}
	}
	
	public void applyTheme(boolean active) {
		StyleHelper.setTextColorForState(label, active);
		StyleHelper.styleCheckBox(checkBox, null);
		title.setTextColor(StyleHelper.getColor(active ? 0x57 : 0x1d));
		refresh();
	}

	public void setCheckText(int check) {
		checkBox.setText(check);
	}
	
	public void setCheckEnabled(boolean enabled) {
		this.checkBox.setEnabled(enabled);
		StyleHelper.setFocusState(this.checkBox, this.checkBox, enabled);
	}
	
	/**
	 * Enables the button; the label's current text becomes the dialog title when it is clicked.
	 */
	public void setAction(int action, int arg) {
		this.actionCode = action;
		this.actionArg = arg;
		StyleHelper.setButtonEnabled(button, true);
	}
	
	public void setButtonVisible(boolean visible) {
		this.button.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setCheckListener(CompoundButton.OnCheckedChangeListener listener) {
		this.checkBox.setOnCheckedChangeListener(listener);
	}
	
	public void setTitleRes(int titleRes) {
		this.title.setText(StringResources.getString2(titleRes));
	}

	/**
	 * The lock hint names the product a locked row needs; it is shown as the row's subtitle.
	 */
	public void setLockHint(int hint) {
		setTitleRes(hint);
	}
}
