/*
 * Holds the views of one list row, its adapter position and a three-way check value. The value is
 * stored as the checkbox's checked flag plus a negated flag. getNextState reads unchecked as 0,
 * checked as 1 and checked-and-negated as -1, and setCheckState writes that same mapping and then
 * calls refreshTitle to tint the checkbox and set the title text. cycleState picks the next value
 * from getCheckState, which reads checked as 0 and unchecked as -1 or 1 depending on the negated
 * flag.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.StyleHelper;
import app.core.StringResources;
import app.res.ResourceIds2;

public class RowHolder {
    private View rowView;
    private CheckBox checkBox;
    private Spinner ruleSpinner;
    private TextView subtitleText;
    private TextView titleText;
    private int position;
    private Spinner optionSpinner;
    private RadioButton radioButton;

    /**
     * Base title text that refreshTitle shows, with a prefix added in the -1 state.
     */
    private String subtitle;
    private boolean negated = false;
    private int state = -1;

    public RowHolder(int position) {
        this.position = position;
    }

    public int getCheckState() {
        // Checked gives 0; unchecked gives -1 when negated, otherwise 1.
        return this.checkBox.isChecked() ? 0 : (this.negated ? -1 : 1);
    }

    public int getNextState() {
        // Unchecked gives 0; checked gives -1 when negated, otherwise 1.
        return this.checkBox.isChecked() ? (this.negated ? -1 : 1) : 0;
    }

    public CheckBox getCheckBox() {
        return this.checkBox;
    }

    public View getRowView() {
        return this.rowView;
    }

    public int getPosition() {
        return this.position;
    }

    public RadioButton getRadioButton() {
        return this.radioButton;
    }

    public Spinner getOptionSpinner() {
        return this.optionSpinner;
    }

    public Spinner getRuleSpinner() {
        return this.ruleSpinner;
    }

    public TextView getSubtitleText() {
        return this.subtitleText;
    }

    public TextView getTitleText() {
        return this.titleText;
    }

    public void setCheckState(int state) {
        // Values other than -1, 0 and 1 change nothing, but the title is still refreshed.
        switch (state) {
            case -1:
                this.checkBox.setChecked(true);
                this.negated = true;
                break;
            case 0:
                this.checkBox.setChecked(false);
                this.negated = false;
                break;
            case 1:
                this.checkBox.setChecked(true);
                this.negated = false;
                break;
        }
        this.refreshTitle();
    }

    public void setCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    public void setRowView(View rowView) {
        this.rowView = rowView;
    }

    public void cycleState() {
        // Maps getCheckState -1 to 0, 0 to 1 and 1 to -1, each written through setCheckState.
        switch (getCheckState()) {
            case -1:
                this.setCheckState(0);
                break;
            case 0:
                this.setCheckState(1);
                break;
            case 1:
                this.setCheckState(-1);
                break;
        }
    }

    public void setPosition(int position) {
        // The adapter's spinner listeners look up the row's item by this value.
        this.position = position;
    }

    public void setRadioButton(RadioButton radioButton) {
        this.radioButton = radioButton;
    }

    public void setOptionSpinner(Spinner optionSpinner) {
        this.optionSpinner = optionSpinner;
    }

    public void setRuleSpinner(Spinner ruleSpinner) {
        this.ruleSpinner = ruleSpinner;
    }

    public void setSubtitleText(TextView subtitleText) {
        this.subtitleText = subtitleText;
    }

    public void setTitle(TextView textView, String subtitle) {
        this.titleText = textView;
        // Sets the base text for refreshTitle, not the text shown now.
        this.subtitle = subtitle;
    }

    public void refreshTitle() {
        // State -1 tints the checkbox and puts a resource string and a space before the base text;
        // 0 and 1 show the base text untinted.
        switch (getNextState()) {
            case -1:
                StyleHelper.setCheckBoxTint(this.checkBox, true);
                this.titleText.setText(StringResources.getString2(ResourceIds2.res_7f140513) + " " + this.subtitle);
                break;
            case 0:
                StyleHelper.setCheckBoxTint(this.checkBox, false);
                this.titleText.setText(this.subtitle);
                break;
            case 1:
                StyleHelper.setCheckBoxTint(this.checkBox, false);
                this.titleText.setText(this.subtitle);
                break;
        }
    }
}
