/*
 * A row of three sliders plus a defaults toggle. Each slider has a default value, and the toggle
 * stands for all three sitting at their defaults. While the toggle is checked, the sliders are
 * hidden and the getters return the defaults instead of the slider positions. refreshState and
 * applyValues check the toggle exactly when every slider equals its default; applyValues does so
 * without reporting the change. A toggle change sends resourceId through KeyboardHandler unless it
 * is 8 or ignoreCheckChange suppresses that one change.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import app.core.StyleHelper;
import app.res.KeyboardHandler;
import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.KeyViewStyler;
import de.renrivia.keyboarddesigner.Controls.SeekBarRow;

public class SliderRowControl extends KeyViewStyler implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private final Button applyButton;
    private boolean ignoreCheckChange = false;
    private final SeekBarRow sliderA;
    private final SeekBarRow sliderB;
    private final SeekBarRow sliderC;
    /**
     * Serves both as the code given to the first slider and as the message sent on a toggle
     * change; 8 means no message.
     */
    private final int resourceId;
    /**
     * While selectedRow is -1, clicks on the apply button do nothing.
     */
    private int selectedColumn = -1;
    private int selectedRow = -1;
    private final OptionRow toggleRow;
    private int targetA;
    private int targetB;
    private int targetC;

    public SliderRowControl(View parent, int checkText, int textRes, int minLabel, int maxLabel, int resId, int defaultA,
         int startValueB, int maxValueB, int codeB, int defaultB, int startValueC, int maxValueC, int codeC, int defaultC) {
        this.rootView = parent;
        this.headerView = parent.findViewById(ResourceIds.selectionMarker);
        this.toggleRow = new OptionRow(checkText, parent.findViewById(ResourceIds.defaultToggle), textRes, 8);
        this.toggleRow.setCheckListener(this);
        this.targetA = defaultA;
        this.targetB = defaultB;
        this.targetC = defaultC;
        this.resourceId = resId;
        this.sliderA = new SeekBarRow(minLabel, maxLabel, parent.findViewById(ResourceIds.firstSlider), 5, 400, resId, 100.0f);
        this.sliderB = new SeekBarRow(startValueB, maxValueB, parent.findViewById(ResourceIds.secondSlider), -100, 100, codeB, 100.0F);
        this.sliderC = new SeekBarRow(startValueC, maxValueC, parent.findViewById(ResourceIds.thirdSlider), -100, 100, codeC, 100.0f);
        this.applyButton = StyleHelper.styleButton((Button) parent.findViewById(ResourceIds.actionButton), this);
        StyleHelper.setButtonEnabled(this.applyButton, false);
        // The order matters: refreshState first sets the toggle from the starting slider values,
        // then updateSliders hides the sliders if that left the toggle on.
        refreshState();
        updateSliders();
    }

    /**
     * Example: with the toggle on, targetB 0 and sliderB at 30, this returns 0; with the toggle
     * off, it returns 30.
     */
    public int getValueB() {
        if (isToggleOn()) {
            return this.targetB;
        }
        return this.sliderB.getCurrentValue();
    }

    public int getValueC() {
        if (isToggleOn()) {
            return this.targetC;
        }
        return this.sliderC.getCurrentValue();
    }

    public int getValueA() {
        if (isToggleOn()) {
            return this.targetA;
        }
        return this.sliderA.getCurrentValue();
    }

    public boolean isToggleOn() {
        return this.toggleRow.isChecked();
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Slider visibility follows the toggle on every change, even a suppressed one; only the
        // message is skipped.
        updateSliders();
        if (!this.ignoreCheckChange && this.resourceId != 8) {
            KeyboardHandler.sendMessage(this.resourceId);
        }
        // Cleared after each callback, so a suppression covers a single change.
        this.ignoreCheckChange = false;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view.getId() == ResourceIds.actionButton && this.selectedRow != -1) {
            TabbedDialog.showWithTitle(this.toggleRow.getLabelText(), this.selectedRow, this.selectedColumn);
        }
    }

    public void refreshState() {
        this.toggleRow.setChecked(this.sliderA.getCurrentValue() == this.targetA && this.sliderB.getCurrentValue() == this.targetB && this.sliderC.getCurrentValue() == this.targetC);
    }

    /**
     * The flag is set first so that if setting the toggle still raises onCheckedChanged, no
     * message is sent for it.
     */
    public void applyValues() {
        this.ignoreCheckChange = true;
        this.toggleRow.setCheckedSilently(this.sliderA.getCurrentValue() == this.targetA && this.sliderB
                .getCurrentValue() == this.targetB && this.sliderC.getCurrentValue() == this.targetC);
    }

    /**
     * Moves all three sliders quietly. With apply false the toggle keeps its old state, even if
     * the new values now match or leave the defaults.
     */
    public void setValues(int valueA, int valueB, int valueC, boolean apply) {
        this.sliderA.setValueQuiet(valueA);
        this.sliderB.setValueQuiet(valueB);
        this.sliderC.setValueQuiet(valueC);
        if (apply) {
            applyValues();
        }
    }

    public void setIgnoreCheck(boolean ignore) {
        this.ignoreCheckChange = ignore;
    }

    public void setToggle(boolean checked) {
        this.toggleRow.setChecked(checked);
    }

    @Override
    public void setVisible(boolean visible) {
        this.rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateSliders() {
        this.sliderA.setVisible(!isToggleOn());
        this.sliderB.setVisible(!isToggleOn());
        this.sliderC.setVisible(!isToggleOn());
    }

    /**
     * Collapsing hides the sliders; expanding shows them again unless the defaults toggle is on.
     */
    public void setExpanded(boolean expanded) {
        // Example: with expanded true and the toggle on, all three sliders stay hidden.
        this.sliderA.setVisible(expanded && !isToggleOn());
        this.sliderB.setVisible(expanded && !isToggleOn());
        this.sliderC.setVisible(expanded && !isToggleOn());
    }
}
