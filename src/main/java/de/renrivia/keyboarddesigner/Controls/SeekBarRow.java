/*
 * Binds one settings row to the keyboard message bus: a seek bar with plus and minus buttons, an
 * optional check box, an icon button and an apply button. The bar counts from 0, and the lower
 * bound is kept in the bar's tag, so every shown or returned value is progress plus tag.
 * getCurrentValue may also negate that value or replace it with a fixed limit, depending on the
 * check box. Progress and check changes send their codes through KeyboardHandler unless the code
 * is 8 or the one-shot suppressListener flag is set, and either callback clears that flag. Holding
 * plus or minus steps the bar every 80 ms until the finger lifts or an end of the bar is reached.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.DesignerApp;
import app.core.StyleHelper;
import app.core.StringResources;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.ResourceIds;
import app.ui.TabbedDialog;

public class SeekBarRow extends KeyViewStyler implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnLongClickListener, View.OnTouchListener {
    private final TextView detailView;
    private final Button applyButton;
    private final TextView titleView;
    private final CheckBox checkBox;
    private final View rowView;
    private SeekBar seekBar;
    private TextView valueView;
    private final TextView iconView;
    private TextView hintView;
    /**
     * Message code sent on each unsuppressed progress change; 8 sends nothing.
     */
    private int changeCode;
    /**
     * Message code sent on each unsuppressed check change; 8 sends nothing.
     */
    private int toggleCode;
    /**
     * Dialog action and argument for the apply button; both stay -1 until setClickAction sets
     * them, and until then a click on apply does nothing.
     */
    private int clickAction = -1;
    private int clickArg = -1;
    private final int formatId;
    private boolean refreshOnCheck = true;
    private int minValue;
    private int maxValue;
    /**
     * Inverts which check state counts as active in getCurrentValue and updateCheckVisibility.
     */
    private final boolean reversed;
    /**
     * Either 999999, meaning the active check state negates the value, or the value
     * getCurrentValue returns in place of the bar's value while the check box is active.
     */
    private final int limit;
    private final boolean hasCheckOption;
    /**
     * Set on touch down or long click and cleared on up or cancel; startRepeat reads it before
     * every step to know when to stop.
     */
    private boolean holding = false;
    /**
     * Message code for the icon button, sent with this row as the object; 8 sends nothing.
     */
    private int rightAction = 8;
    /**
     * One-shot: the next progress or check callback skips its message and then clears the flag.
     */
    private boolean suppressListener = false;
    /**
     * Absolute value restored when the box is unchecked while the bar sits at 0; -1 means none is
     * set.
     */
    private float pendingValue = -1;
    public SeekBarRow(int titleId, int formatId, int layoutId, View rootView, int min, int max, int select, float value) {
        this(titleId, formatId, rootView.findViewById(layoutId), min, max, select, value);
    }

    private void updateValueText() {
        // For example, progress 3 with a tag of 10 is formatted as 13.
        valueView.setText(StringResources.getStringWithInt(formatId, seekBar.getProgress() + (int) seekBar.getTag()));
    }

    private void updateCheckVisibility() {
        // The row below is shown when the check box is hidden, when not reversed and unchecked, or
        // when reversed, with a check option, and checked; for example, not reversed and checked
        // hides it.
        boolean checkVisible = (hasCheckOption && reversed && checkBox.isChecked()) || (!reversed && !checkBox.isChecked());
        rowView.setVisibility(checkVisible || (checkBox.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
    }

    private void startRepeat(final View target) {
        // The repeat runs only while the button is held and the bar can still move in the
        // button's direction. It stops once that end of the bar is reached.
        if (holding && ((target.getId() == ResourceIds.uf && seekBar.getProgress() < seekBar.getMax())
                || (target.getId() == ResourceIds.mf && seekBar.getProgress() > 0))) {
            if (target.getId() == ResourceIds.uf)
                seekBar.setProgress(seekBar.getProgress() + 1);
            if (target.getId() == ResourceIds.mf)
                seekBar.setProgress(seekBar.getProgress() - 1);
            // Reschedules itself on the main thread every 80 ms, and the holding check above ends
            // the chain once onTouch sees the finger lift.
            new Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            startRepeat(target);
                        }
                    }
                    , 80);
        }
    }

    public void setMaxValue(int maxValue) {
        // The bar spans only the distance between the bounds, so min 5 and max 20 give a maximum
        // of 15; the tag is not changed here.
        seekBar.setMax(maxValue - minValue);
        this.maxValue = maxValue;
    }

    public void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        // The tag carries the lower bound that every value read adds and every value write
        // subtracts.
        seekBar.setTag(minValue);
        seekBar.setMax(maxValue - minValue);
        this.maxValue = maxValue;
        updateValueText();
    }

    public void setRangeQuiet(int minValue, int maxValue) {
        this.minValue = minValue;
        // Silences the progress callback that the new range may cause; no callback leaves the
        // flag cleared as well.
        suppressListener = true;
        seekBar.setMax(maxValue - minValue);
        suppressListener = false;
        this.maxValue = maxValue;
    }

    public SeekBarRow(int titleId, int formatId, int layoutId, Dialog rootView, int min, int max, int select, float value) {
        this(titleId, formatId, rootView.findViewById(layoutId), min, max, select, value);
    }

    public SeekBarRow(int titleId, int formatId, View rootView, int min, int max, int select, float value) {
        // Defaults: limit -1, no toggle message (8), no check box (caption -1) and no reversal.
        this(titleId, formatId, rootView, min, max, -1, select, value, 8, -1, false);
    }

    public SeekBarRow(int titleId, int formatId, View rootView, int min, int max, int negate, int select, float value, int check, int caption, boolean reverted) {
        this.rootView = rootView;
        headerView = rootView.findViewById(ResourceIds.h4);
        changeCode = select;
        toggleCode = check;
        this.formatId = formatId;
        this.reversed = reverted;
        // A caption of -1 hides the check box and turns off the limit rule in getCurrentValue; the
        // negation rule still applies if limit is 999999.
        this.hasCheckOption = caption != -1;
        this.limit = negate;
        this.minValue = min;
        this.maxValue = max;
        titleView = StyleHelper.findTextView(ResourceIds.Nh, rootView);
        titleView.setText(StringResources.getString2(titleId));
        if (titleId == -1) titleView.setVisibility(View.GONE);
        detailView = rootView.findViewById(ResourceIds.sg);
        detailView.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 87 : 29));
        checkBox = StyleHelper.styleCheckBox((CheckBox) rootView.findViewById(ResourceIds.I0), this);
        if (hasCheckOption) checkBox.setText(caption);
        checkBox.setVisibility(caption != -1 ? View.VISIBLE : View.GONE);
        rowView = rootView.findViewById(ResourceIds.i4);
        valueView = StyleHelper.findTextView(ResourceIds.Sh, rootView);
        // Initial progress is the value minus the lower bound; for example, value 12 with min 4
        // starts the bar at 8.
        seekBar = StyleHelper.createSeekBar(ResourceIds.K6, min, max, rootView, this, (int) value - min);
        hintView = StyleHelper.findTextView(ResourceIds.Pg, rootView);
        hintView.setTextColor(StyleHelper.getColor(22));
        TextView plus = StyleHelper.styleTextButton((TextView) rootView.findViewById(ResourceIds.uf), this);
        plus.setCompoundDrawablesWithIntrinsicBounds(StyleHelper.getIconDrawable(DrawableResIds.q), null, null, null);
        plus.setOnLongClickListener(this);
        plus.setOnTouchListener(this);
        TextView minus = StyleHelper.styleTextButton((TextView) rootView.findViewById(ResourceIds.mf), this);
        minus.setCompoundDrawablesWithIntrinsicBounds(StyleHelper.getIconDrawable(DrawableResIds.W), null, null, null);
        minus.setOnLongClickListener(this);
        minus.setOnTouchListener(this);
        iconView = StyleHelper.styleTextButton((TextView) rootView.findViewById(ResourceIds.rf), this);
        applyButton = StyleHelper.styleButton((Button) rootView.findViewById(ResourceIds.Z), this);
        // Enabled only by setClickAction, once there is a dialog action to open.
        StyleHelper.setButtonEnabled(applyButton, false);


        updateValueText();
        addLeadingView(seekBar);
        addTrailingView(rootView.findViewById(ResourceIds.uf));
        addTrailingView(rootView.findViewById(ResourceIds.mf));
    }


    public int getCurrentValue() {

        // For example, progress 5 with a tag of 10 gives 15. With limit 999999 and the box checked
        // (not reversed), the result is -15. With a check option, limit 50 and the box checked,
        // the result is 50.
        int res = seekBar.getProgress() + (int) seekBar.getTag();
        if (hasCheckOption || limit == 999999) {
            if (limit == 999999) {
                if (reversed ? !checkBox.isChecked() : (checkBox.isChecked()))
                    res = -res;
            } else if (reversed ? !checkBox.isChecked() : checkBox.isChecked()) {
                res = limit;
            }
        }
        return res;
    }
    public void setCheckText(int textId) {
        checkBox.setText(textId);
    }

    public void setDetail(int detailId) {
        detailView.setText(StringResources.getString2(detailId));
    }

    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void clearSilence() {
        this.suppressListener = false;
    }

    public void setRefreshOnCheck(boolean refresh) {
        refreshOnCheck = refresh;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (refreshOnCheck)
            updateCheckVisibility();
        // Read before the progress reset below, because setProgress can run onProgressChanged,
        // which clears the flag.
        boolean silent = suppressListener;
        // On uncheck, a bar left at 0 with a positive lower bound moves to the pending absolute
        // value; for example, pending 12 with a tag of 5 gives progress 7. This is skipped in
        // negation mode.
        if (!b && seekBar.getProgress() == 0 && (int) seekBar.getTag() > 0 && pendingValue != -1) {
            if (limit != 999999)
                seekBar.setProgress((int) pendingValue - (int) seekBar.getTag());
        }
        if (!silent && toggleCode != 8)
            KeyboardHandler.sendMessage(toggleCode);
        // Cleared after every check change, so one silent call never silences more than this
        // callback.
        suppressListener = false;

    }

    public void setValue(int value) {
        // Converts an absolute value to progress; SeekBar clamps any result outside 0 to max.
        seekBar.setProgress(value - (int) seekBar.getTag());
    }

    public void setValueQuiet(float value) {
        // If the progress is already equal, no callback runs, so the reset after the call keeps
        // the flag from swallowing a later real change.
        suppressListener = true;
        seekBar.setProgress((int) (value - (int) seekBar.getTag()));
        suppressListener = false;
    }

    public void setPendingValue(float value) {
        pendingValue = value;
    }

    public void setAction(boolean visible, int action, int icon) {
        this.rightAction = action;
        iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
        iconView.setCompoundDrawablesWithIntrinsicBounds(StyleHelper.getIconDrawable(icon), null, null, null);
    }

    public void setRowVisibility(int v){
        rootView.setVisibility(v);
    }

    @Override
    public void setVisible(boolean v){
        rootView.setVisibility(v ? View.VISIBLE : View.GONE);
    }

    public void setCheckedState(boolean b) {
        this.checkBox.setChecked(b);
        updateCheckVisibility();
    }
    void setCheckedSilently(boolean b) {
        // setChecked calls back only when the state really changes, so the flag is also reset here
        // afterwards.
        this.suppressListener = true;
        this.checkBox.setChecked(b);
        this.suppressListener = false;
        updateCheckVisibility();
    }

    /**
     * Reapplies StyleHelper styling to the same view ids, passing no listeners and -1 as progress,
     * then recolours the detail text and calls refresh().
     */
    public void applyTheme(boolean dark) {
        StyleHelper.setTextColorForState(titleView, dark);
        StyleHelper.styleCheckBox((CheckBox) rootView.findViewById(ResourceIds.I0), null);
        StyleHelper.findTextView(ResourceIds.Sh, rootView);
        StyleHelper.createSeekBar(ResourceIds.K6, minValue, maxValue, rootView, this, -1);
        StyleHelper.findTextView(ResourceIds.Pg, rootView);
        StyleHelper.styleTextButton((TextView) rootView.findViewById(ResourceIds.uf), null);
        StyleHelper.styleTextButton((TextView) rootView.findViewById(ResourceIds.mf), null);
        StyleHelper.styleTextButton((TextView) rootView.findViewById(ResourceIds.rf), null);
        detailView.setTextColor(StyleHelper.getColor(dark ? 87 : 29));
        refresh();
    }

    public void setCheckEnabled(boolean enabled) {
        checkBox.setEnabled(enabled);
        if (enabled) {
            // A null filter removes the gray tint that the disabled branch adds.
            checkBox.getBackground().setColorFilter(null);
            checkBox.setTextColor(StyleHelper.getColor(5));
        } else {
            checkBox.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            checkBox.setTextColor(StyleHelper.getColor(23));
        }
    }

    public void setClickAction(int action, int args) {
        this.clickAction = action;
        this.clickArg = args;
        StyleHelper.setButtonEnabled(applyButton, true);
    }
    public void setApplyVisible(boolean visible){
        applyButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Opens the dialog for the configured action, with the row title as its heading.
        if (view.getId() == ResourceIds.Z && (clickAction != -1)) {
            TabbedDialog.showWithTitle(titleView.getText().toString(), clickAction, clickArg);
        }
        if (view.getId() == ResourceIds.uf) {
            // A single step; SeekBar clamps at either end, and the change goes through
            // onProgressChanged like any other.
            seekBar.setProgress(seekBar.getProgress() + 1);
        }
        if (view.getId() == ResourceIds.mf) {
            seekBar.setProgress(seekBar.getProgress() - 1);
        }
        if (view.getId() == ResourceIds.rf) {
            if (rightAction != 8) {
                KeyboardHandler.sendMessageWithObject(rightAction, this);
            }
        }

    }

    @Override
    public boolean onLongClick(View view) {
        holding = true;
        startRepeat(view);
        // Returns false, so the long click is left unconsumed.
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        updateValueText();
        // Runs for user drags and for programmatic setProgress calls alike; only the one-shot flag
        // tells them apart.
        if (!suppressListener && changeCode != 8)
            KeyboardHandler.sendMessage(changeCode);
        suppressListener = false;
    }

    void setHint(int hint) {
        // A hint of -1 hides the hint line.
        if (hintView != null) {
            hintView.setVisibility(hint != -1 ? View.VISIBLE : View.GONE);
            if (hint != -1)
                hintView.setText(hint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        int evt = e.getAction();
        switch (evt) {
            case MotionEvent.ACTION_DOWN:
                holding = true;
                // Returns false in every case, so click and long-click handling still run; this
                // listener only keeps holding up to date.
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                holding = false;
                return false;
        }
        return false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setEditable(boolean editable) {
        // Locks the bar and the check box together; setCheckEnabled also grays the box.
        seekBar.setEnabled(editable);
        setCheckEnabled(editable);
    }

    /**
     * The lock hint names the product a locked row needs; it is shown as the row's subtitle.
     */
    public void setLockHint(int hint) {
        setDetail(hint);
    }
}
