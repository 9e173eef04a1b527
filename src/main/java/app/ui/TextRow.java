/*
 * Controls one text row: a title, a value text, an optional extra text with its detail area, a
 * hint, two text buttons and a confirm button found in the given layout. The constructor's textRes
 * decides through setTopPadding whether the extra text and detail area show or the value text is
 * padded instead. The confirm button opens a TabbedDialog titled with the value text once an
 * action code is set, and a left-button click reaching onClick sends pendingVisibility through
 * KeyboardHandler.
 */
package app.ui;

import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.core.DesignerApp;
import app.core.StyleHelper;
import app.core.StringResources;
import app.res.KeyboardHandler;
import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.KeyViewStyler;

public class TextRow extends KeyViewStyler implements View.OnClickListener{

	private final Button confirmButton;
	/**
	 * Message code for KeyboardHandler on a left-button click, not a view visibility; a value
	 * equal to View.GONE sends nothing.
	 */
	private int pendingVisibility;
	private int actionArg = -1;
	private int actionCode = -1;
	private final TextView titleView;
	private final TextView valueView;
	private final TextView extraView;
	private final TextView hintView;
	private final TextView leftButton;
	private final TextView rightButton;

	public TextRow(int labelRes, int textRes, View view) {
		rootView = view;
		// This row's header is found by ResourceIds.f3, unlike GridRow, OptionRow and SymbolRow,
		// which use h4.
		headerView = view.findViewById(ResourceIds.f3);
		titleView = (TextView) view.findViewById(ResourceIds.sg);
		titleView.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 0x57 : 0x1d));
		
		// value
		valueView = StyleHelper.findTextView(ResourceIds.Nh, view);
		valueView.setText(StringResources.getString2(labelRes));
		// A labelRes of -1 hides the value text; setValueText with a non-empty text shows it
		// again.
		if (labelRes == -1)
			valueView.setVisibility(View.GONE);
		
		// other
		this.extraView = StyleHelper.findTextView(ResourceIds.rg, view);
		this.leftButton = StyleHelper.styleTextButton((TextView) view.findViewById(ResourceIds.Lf), this);
		this.rightButton = StyleHelper.styleTextButton((TextView) view.findViewById(ResourceIds.Mf), this);
		this.confirmButton = StyleHelper.styleButton((Button) view.findViewById(ResourceIds.Z), this);
		StyleHelper.setButtonEnabled(this.confirmButton, false);
		this.hintView = StyleHelper.findTextView(ResourceIds.Pg, view);
		this.hintView.setTextColor(StyleHelper.getColor(22));
		setTopPadding(textRes);
	}

	@Override
	public View getView() {
		return rootView;
	}
	
	@Override
	public void setVisible(boolean visible) {
		this.rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void applyTheme(boolean active) {
		StyleHelper.setTextColorForState(this.valueView, active);
		StyleHelper.setTextColorForState(this.extraView, active);
		StyleHelper.findTextView(ResourceIds.Pg, this.rootView);
		StyleHelper.setTextBackground(this.leftButton, active);
		StyleHelper.setTextBackground(this.rightButton, active);
		this.titleView.setTextColor(StyleHelper.getColor(active ? 0x57 : 0x1d));
		applyState(active);
	}

	/**
	 * With textRes of -1 the extra text and detail area are hidden and the value text gets a 3 dp
	 * left and a tiny top padding instead; otherwise the extra text shows that resource and the
	 * detail area is shown.
	 */
	public void setTopPadding(int textRes) {
		this.rootView.findViewById(ResourceIds.rg).setVisibility(textRes == -1 ? View.GONE : View.VISIBLE);
		if (textRes != -1) {
			StyleHelper.setTextResource(this.rootView.findViewById(ResourceIds.rg), textRes);
			this.rootView.findViewById(ResourceIds.s4).setVisibility(View.VISIBLE);
		} else {
			this.valueView.setPadding((int) StyleHelper.dpToPixels(3.0F), (int) StyleHelper.getTinySpacing(), 0, 0);
			this.rootView.findViewById(ResourceIds.s4).setVisibility(View.GONE);
		}
	}
		
	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceIds.Z && this.actionCode != -1)
			TabbedDialog.showWithTitle(this.valueView.getText().toString(), this.actionCode, this.actionArg);
		// setLeftButton replaces the button's click listener, so after it this branch runs only if
		// the new listener is this row.
		if (v.getId() == ResourceIds.Lf && pendingVisibility != View.GONE)
			KeyboardHandler.sendMessageWithObject(this.pendingVisibility, this);
	}

    public void setExtraText(Spanned spanned) {
        // An empty span hides the extra text rather than showing a blank line; the argument must
        // not be null.
        if (spanned.length() > 0) {
            TextView extraView = (TextView) this.rootView.findViewById(ResourceIds.rg);
            extraView.setText(spanned);
            extraView.setVisibility(View.VISIBLE);
            return;
        }
        this.rootView.findViewById(ResourceIds.rg).setVisibility(View.GONE);
    }

    public void setMaxLines(int maxLines) {
        if (this.extraView != null) {
            this.extraView.setVerticalScrollBarEnabled(true);
            // The scrolling movement method lets text beyond maxLines be scrolled inside the view
            // instead of being cut off.
            this.extraView.setMovementMethod(new ScrollingMovementMethod());
            this.extraView.setMaxLines(maxLines);
        }
    }

    public void setValueText(String text) {
        // Null or empty text hides the value view, and the text is still set, so an empty string
        // also clears it.
        if ((text == null) || (text.isEmpty())) {
            this.valueView.setVisibility(View.GONE);
        } else {
            this.valueView.setVisibility(View.VISIBLE);
        }
        this.valueView.setText(text);
    }

	public void setPanelVisibility(int rowVisibility) {
		this.rootView.setVisibility(rowVisibility);
	}

	/**
	 * Restores the same color value the hint view gets in the constructor.
	 */
	public void resetExtraColor() {
		((TextView) this.rootView.findViewById(ResourceIds.rg)).setTextColor(StyleHelper.getColor(22));
	}
	
	/**
	 * enabled controls only visibility; the listener replaces any earlier one, including this row.
	 */
	public void setLeftButton(boolean enabled, String leftBtnText, View.OnClickListener listener) {
		this.leftButton.setText(leftBtnText);
		this.leftButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
	    this.leftButton.setOnClickListener(listener);
	}
	
	public void setRightButton(boolean enabled, String rightBtnText, View.OnClickListener listener) {
		this.rightButton.setText(rightBtnText);
		this.rightButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
		this.rightButton.setOnClickListener(listener);
	}
	

	/**
	 * A closeable row is closed by its left and right buttons, so its confirm button is hidden.
	 */
	public void setCloseable(boolean closeable) {
		this.confirmButton.setVisibility(closeable ? View.GONE : View.VISIBLE);
	}

	/**
	 * An interactive row has its confirm button enabled; it starts disabled.
	 */
	public void setInteractive(boolean interactive) {
		StyleHelper.setButtonEnabled(this.confirmButton, interactive);
	}
}
