/*
 * A settings row bound to a row layout that is already inflated. The main constructor finds each
 * child view by id under the given parent, colours it for dark or light mode, and registers this
 * object as the click and check listener. Clicks become KeyboardHandler messages chosen by four
 * stored mode numbers, where 8 means no message. The action button opens a TabbedDialog once
 * setPendingCode has supplied a key. The checkbox controls the footer row, which shows only while
 * the box is unchecked, and can also send defaultMode. bindList records which key of which list
 * the row edits, and postBind hands that binding to the UI thread.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.DesignerApp;
import app.core.KeySequence;
import app.core.StyleHelper;
import app.core.StringResources;
import app.keyboard.FillStyle;
import app.keyboard.FunctionList;
import app.keyboard.KeyboardKey;
import app.keyboard.PageLayout;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.KeyControl;
import de.renrivia.keyboarddesigner.Controls.KeyViewStyler;
import de.renrivia.keyboarddesigner.Controls.KeyboardEditorDialog;

public class ControlRowView extends KeyViewStyler implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private final Button actionButton;
    private final TextView badgeView;
    private final RelativeLayout container;
    private final TextView endLabel;
    private final TextView helpLabel;
    private final ImageView iconView;
    private final CheckBox checkBox;
    private final LinearLayout detailRow;
    /**
     * When false, onClick returns at once, so every click on the row is ignored.
     */
    private boolean detailsEnabled;
    private final LinearLayout footerRow;
    /**
     * -1 means no code yet: onClick ignores the action button, which stays disabled until
     * setPendingCode stores a pair.
     */
    private int pendingKey = -1;
    private int pendingValue = -1;
    private FunctionList adapterList;
    private KeyboardKey item;
    private PageLayout sourceList;
    private int itemIndex;
    private final TextView labelView;
    /**
     * Click modes for the side labels: bottomMode belongs to endLabel, trailingMode to
     * trailingLabel, leadingMode to helpLabel, primaryText and iconView, and topMode to
     * startLabel; a value of 8 keeps onClick silent for that view.
     */
    private int bottomMode;
    private int trailingMode;
    private int leadingMode;
    private int topMode;
    private final KeyControl optionsPanel;
    private final ProgressBar progressBar;
    private final TextView primaryText;
    private final TextView secondaryText;
    private final TextView startLabel;
    /**
     * Message sent when the checkbox changes; 8 means none, and only the resource-id constructor
     * replaces it.
     */
    private int defaultMode = 8;
    private int itemCount;
    /**
     * Suppresses the reaction to one check change; onCheckedChanged clears it after every
     * callback.
     */
    private boolean ignoreNextCheck = false;
    private final TextView tertiaryText;
    private final TextView trailingLabel;
    private final RelativeLayout trailingContainer;

    /**
     * Row without a checkbox: it delegates with checkable false, so the footer ends up visible. It
     * then hides the detail row and the checkbox, which also makes onCheckedChanged ignore later
     * check changes.
     */
    public ControlRowView(int titleRes, View parent, String text, int startMode) {
        this(titleRes, "", parent, text, false, startMode, false);
        this.detailRow.setVisibility(View.GONE);
        this.checkBox.setVisibility(View.GONE);
    }

    /**
     * Checkable row whose check label comes from a string resource. defaultMode is assigned only
     * after the delegated constructor returns, so a check callback raised while the initial state
     * is set still sees 8 and sends no message.
     */
    public ControlRowView(int titleRes, int checkText, View parent, String text, boolean checked, int startMode, int defaultMode) {
        this(titleRes, StringResources.getString2(checkText), parent, text, checked, startMode, true);
        this.defaultMode = defaultMode;
    }

    /**
     * Main constructor: it looks up and styles every child view, then sets the footer from the
     * initial check state; with checkable false the checkbox keeps its layout state.
     */
    public ControlRowView(int titleRes, String checkText, View parent, String text, boolean checked, int startMode, boolean checkable) {
        this.detailsEnabled = true;
        this.rootView = parent;
        this.headerView = parent.findViewById(ResourceIds.selectionMarker);
        TextView textViewFindTextView = StyleHelper.findTextView(ResourceIds.titleLabel, parent);
        this.labelView = textViewFindTextView;
        textViewFindTextView.setText(StringResources.getString2(titleRes));
        // A title resource of -1 hides the title label (8 is View.GONE); its text has already been
        // set above.
        if (titleRes == -1) {
            this.labelView.setVisibility(8);
        }
        RelativeLayout relativeLayout = (RelativeLayout) parent.findViewById(ResourceIds.rowContainer);
        this.container = relativeLayout;
        // The background follows the app's dark mode setting at construction time; applyTheme
        // replaces it later.
        relativeLayout.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.rowBackgroundDark : DrawableResIds.rowBackgroundLight);
        this.detailRow = (LinearLayout) parent.findViewById(ResourceIds.detailRow);
        this.footerRow = (LinearLayout) parent.findViewById(ResourceIds.footerRow);
        TextView textViewStyleTextDefault = StyleHelper.styleTextDefault((TextView) parent.findViewById(ResourceIds.primaryText));
        this.primaryText = textViewStyleTextDefault;
        textViewStyleTextDefault.setText(text);
        this.primaryText.setOnClickListener(this);
        this.primaryText.setTag(this);
        ImageView imageView = (ImageView) parent.findViewById(ResourceIds.iconImage);
        this.iconView = imageView;
        imageView.setOnClickListener(this);
        TextView textView4 = (TextView) parent.findViewById(ResourceIds.secondaryText);
        this.secondaryText = textView4;
        // The secondary text colour depends on dark mode, while the tertiary text always uses the
        // same colour.
        textView4.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 87 : 29));
        TextView textView5 = (TextView) parent.findViewById(ResourceIds.tertiaryText);
        this.tertiaryText = textView5;
        textView5.setTextColor(StyleHelper.getColor(29));
        CheckBox checkBoxStyleCheckBox = StyleHelper.styleCheckBox((CheckBox) parent.findViewById(ResourceIds.optionCheckBox), this);
        this.checkBox = checkBoxStyleCheckBox;
        checkBoxStyleCheckBox.setText(checkText);
        if (checkable) {
            this.checkBox.setChecked(checked);
        }
        // The three side labels and the trailing container start hidden; the icon and text setters
        // below show them when given a mode other than 8.
        TextView textViewStyleTextButton = StyleHelper.styleTextButton((TextView) parent.findViewById(ResourceIds.startLabel), this);
        this.startLabel = textViewStyleTextButton;
        textViewStyleTextButton.setVisibility(View.GONE);
        TextView textViewStyleTextButton2 = StyleHelper.styleTextButton((TextView) parent.findViewById(ResourceIds.endLabel), this);
        this.endLabel = textViewStyleTextButton2;
        textViewStyleTextButton2.setVisibility(View.GONE);
        TextView textViewStyleTextButton3 = StyleHelper.styleTextButton((TextView) parent.findViewById(ResourceIds.trailingLabel), this);
        this.trailingLabel = textViewStyleTextButton3;
        textViewStyleTextButton3.setVisibility(View.GONE);
        RelativeLayout relativeLayout3 = (RelativeLayout) parent.findViewById(ResourceIds.trailingContainer);
        this.trailingContainer = relativeLayout3;
        relativeLayout3.setVisibility(View.GONE);
        this.progressBar = StyleHelper.asProgressBar(parent.findViewById(ResourceIds.progressBar));
        this.optionsPanel = new KeyControl(parent.findViewById(ResourceIds.optionsPanel));
        TextView textViewFindTextView2 = StyleHelper.findTextView(ResourceIds.badgeLabel, parent.findViewById(ResourceIds.badgeLabel));
        this.badgeView = textViewFindTextView2;
        TextView textViewStyleTextButton4 = StyleHelper.styleTextButton((TextView) parent.findViewById(ResourceIds.helpLabel), this);
        this.helpLabel = textViewStyleTextButton4;
        textViewStyleTextButton4.setCompoundDrawablesWithIntrinsicBounds(StyleHelper.getIconDrawable(DrawableResIds.helpIcon), (Drawable) null, (Drawable) null, (Drawable) null);
        Button buttonStyleButton = StyleHelper.styleButton((Button) parent.findViewById(ResourceIds.actionButton), this);
        this.actionButton = buttonStyleButton;
        // Disabled until setPendingCode stores a key and value for the dialog.
        StyleHelper.setButtonEnabled(buttonStyleButton, false);
        // startMode becomes the click mode shared by the primary text, the icon and the help
        // label.
        this.leadingMode = startMode;
        // This runs last, so it overrides any footer change the check listener made above. The
        // footer starts visible when the row is not checked or not checkable.
        setFooterVisible(!checked || !checkable);
    }

    /**
     * Opens the key edit dialog for this row; with no key, 999 is passed in place of the key's
     * delete option.
     */
    private static void bindRowDetails(ControlRowView controlRowView, int code, final KeyboardKey keyboardKey, final int position) {
        de.renrivia.keyboarddesigner.Controls.KeyEditDialog.showDialog(controlRowView, code, keyboardKey, position, keyboardKey == null ? 999 : keyboardKey.getDeleteOption());
    }

    public static void bindRow(ControlRowView controlRowView, int code, KeyboardKey keyboardKey, int position) {
        bindRowDetails(controlRowView, code, keyboardKey, position);
    }

    public int getViewId() {
        return this.rootView.getId();
    }

    public FunctionList getList() {
        return this.adapterList;
    }

    public int getItemCount() {
        return this.itemCount;
    }

    public int getItemIndex() {
        return this.itemIndex;
    }

    public KeyboardKey getItem() {
        return this.item;
    }

    public void setItem(KeyboardKey keyboardKey) {
        this.item = keyboardKey;
    }

    public String getPrimaryString() {
        return this.primaryText.getText().toString();
    }

    public void setPrimaryText(String text) {
        this.primaryText.setText(text);
    }

    /**
     * Records the page, list, position and count for this row. The item is taken from the list
     * only when the index is inside it: with size2() of 3, index 2 gives the third item and index
     * 3 gives null.
     */
    public void bindList(PageLayout pageLayout, FunctionList functionList, int index, int count) {
        this.sourceList = pageLayout;
        this.adapterList = functionList;
        this.itemIndex = index;
        this.itemCount = count;
        this.item = functionList.size2() > index ? (KeyboardKey) functionList.getItems().get(index) : null;
    }

    @Override
    public void setVisible(boolean visible) {
        this.rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isChecked() {
        return this.checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        this.checkBox.setChecked(checked);
    }

    public CharSequence getPrimaryValue() {
        return this.primaryText.getText();
    }

    /**
     * Copies the whole primary text, from 0 to its length, into a new KeySequence.
     */
    public KeySequence getPrimaryDisplay() {
        return new KeySequence(this.primaryText.getText().subSequence(0, this.primaryText.length()));
    }

    /**
     * Does nothing when the main activity or the designer is unavailable. Otherwise it queues a
     * ControlRowBindTask with these arguments on the UI thread, so callers on other threads can
     * bind the row.
     */
    public void postBind(final int code, final KeyboardKey keyboardKey, final int position) {
        if (DesignerApp.getMainActivity() == null || DesignerApp.getDesignerOrNull() == null) {
            return;
        }
        DesignerApp.getMainActivity().runOnUiThread(new ControlRowBindTask(this, code, keyboardKey, position));
    }

    @Override
    // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only a visible checkbox counts: a hidden one, as in the short constructor or after
        // setDetailsVisible(false), neither changes the footer nor sends a message. Checking hides
        // the footer and unchecking shows it.
        if (!this.ignoreNextCheck && this.checkBox.getVisibility() == View.VISIBLE) {
            setFooterVisible(!isChecked);
            if (this.defaultMode != 8) {
                KeyboardHandler.sendMessage(this.defaultMode);
            }
        }
        // Cleared on every callback, so a flag set once suppresses exactly one change.
        this.ignoreNextCheck = false;
    }

    @Override
    // android.view.View.OnClickListener
    public void onClick(View view) {
        if (!this.detailsEnabled) {
            return;
        }
        // The title label's text becomes the dialog title, and the stored key and value are passed
        // with it.
        if (view.getId() == ResourceIds.actionButton && this.pendingKey != -1) {
            TabbedDialog.showWithTitle(this.labelView.getText().toString(), this.pendingKey, this.pendingValue);
        }
        // The branches test different view ids, so one click sends at most one message; each
        // branch is skipped while its mode is 8.
        if ((view.getId() == ResourceIds.helpLabel || view.getId() == ResourceIds.primaryText || view.getId() == ResourceIds.iconImage) && this.leadingMode != 8) {
            KeyboardHandler.sendMessageWithObject(this.leadingMode, this);
        }
        if (view.getId() == ResourceIds.startLabel && this.topMode != 8) {
            KeyboardHandler.sendMessageWithObject(this.topMode, this);
        }
        if (view.getId() == ResourceIds.endLabel && this.bottomMode != 8) {
            KeyboardHandler.sendMessageWithObject(this.bottomMode, this);
        }
        if (view.getId() == ResourceIds.trailingLabel && this.trailingMode != 8) {
            KeyboardHandler.sendMessageWithObject(this.trailingMode, this);
        }
    }

    /**
     * Turns all click handling on or off and greys the help label and the primary text;
     * setOptionsEnabled writes the same flag.
     */
    public void setDetailsEnabled(boolean enabled) {
        this.detailsEnabled = enabled;
        StyleHelper.setTextEnabled(this.helpLabel, enabled);
        StyleHelper.setFocusState(this.primaryText, this.container, enabled);
    }

    /**
     * Shows or hides the detail row and the checkbox together. The footer is set before the box is
     * unchecked, and hiding always shows it. Because the checkbox is hidden before it is
     * unchecked, a resulting onCheckedChanged fails its visibility test and skips both the footer
     * change and the defaultMode message.
     */
    public void setDetailsVisible(boolean visible) {
        this.detailRow.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        setFooterVisible(!visible || !checkBox.isChecked());
        if (!visible) {
            this.checkBox.setChecked(false);
        }
        // While details are shown, the secondary text is INVISIBLE rather than GONE, so it keeps
        // its space.
        this.secondaryText.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Mode 8 hides startLabel and makes its clicks send nothing; any other mode shows it and is
     * sent on click.
     */
    public void setStartIcon(Drawable drawable, int mode) {
        this.startLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, (Drawable) null, (Drawable) null, (Drawable) null);
        this.startLabel.setVisibility(mode == 8 ? View.GONE : View.VISIBLE);
        this.topMode = mode;
    }

    /**
     * Works like setStartIcon, but for endLabel and bottomMode.
     */
    public void setTrailingIcon(Drawable drawable, int mode) {
        this.endLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, (Drawable) null, (Drawable) null, (Drawable) null);
        this.endLabel.setVisibility(mode == 8 ? View.GONE : View.VISIBLE);
        this.bottomMode = mode;
    }

    /**
     * The trailing container is shown or hidden together with trailingLabel, and trailingMode is
     * set.
     */
    public void setEndIcon(Drawable drawable, int mode) {
        this.trailingLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, (Drawable) null, (Drawable) null, (Drawable) null);
        int visibility = mode == 8 ? View.GONE : View.VISIBLE;
        this.trailingLabel.setVisibility(visibility);
        this.trailingContainer.setVisibility(visibility);
        this.trailingMode = mode;
    }

    /**
     * A null sequence gives an empty label; visibility and topMode follow the same rule as
     * setStartIcon.
     */
    public void setStartText(KeySequence keySequence, int mode) {
        this.startLabel.setText(keySequence == null ? "" : keySequence.toString());
        this.startLabel.setVisibility(mode == 8 ? View.GONE : View.VISIBLE);
        this.topMode = mode;
    }

    /**
     * Changes only the enabled look of startLabel and its click mode; its visibility stays as it
     * was.
     */
    public void setStartVisible(boolean enabled, int mode) {
        TextView textView = this.startLabel;
        if (textView != null) {
            StyleHelper.setTextEnabled(textView, enabled);
        }
        this.topMode = mode;
    }

    /**
     * Sets the help label's enabled look; leadingMode also governs clicks on the primary text and
     * the icon.
     */
    public void setLeadingVisible(boolean enabled, int mode) {
        TextView textView = this.helpLabel;
        if (textView != null) {
            StyleHelper.setTextEnabled(textView, enabled);
        }
        this.leadingMode = mode;
    }

    /**
     * The counterpart for endLabel and bottomMode.
     */
    public void setTrailingVisible(boolean enabled, int mode) {
        TextView textView = this.endLabel;
        if (textView != null) {
            StyleHelper.setTextEnabled(textView, enabled);
        }
        this.bottomMode = mode;
    }

    public void setPrimaryLabel(KeySequence keySequence) {
        TextView textView = this.primaryText;
        textView.setText(keySequence == null ? "" : keySequence.asCharSequence());
    }

    /**
     * Finds the title view again by id and does not change its visibility.
     */
    public void setTitleResource(int textRes) {
        ((TextView) this.rootView.findViewById(ResourceIds.titleLabel)).setText(StringResources.getString2(textRes));
    }

    /**
     * Writes the same string to the secondary and tertiary texts; the secondary one is INVISIBLE
     * while the checkbox is visible, matching setDetailsVisible.
     */
    public void setValueText(int textRes) {
        this.secondaryText.setVisibility(this.checkBox.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        this.tertiaryText.setText(StringResources.getString2(textRes));
        this.secondaryText.setText(StringResources.getString2(textRes));
    }

    public void setCheckLabel(String text) {
        this.checkBox.setText(text);
    }

    /**
     * Sets the same flag as setDetailsEnabled, so it also gates all clicks, and additionally greys
     * startLabel and the options panel's buttons.
     */
    public void setOptionsEnabled(boolean enabled) {
        this.detailsEnabled = enabled;
        StyleHelper.setTextEnabled(this.startLabel, enabled);
        this.optionsPanel.setButtonEnabled(this.detailsEnabled);
        StyleHelper.setTextEnabled(this.helpLabel, this.detailsEnabled);
    }

    public void setActionVisible(boolean visible) {
        this.actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void expandOptions() {
        this.optionsPanel.setSelectedState(true);
    }

    /**
     * Passes this row together with the values to the options panel.
     */
    public void setOptionValues(int... values) {
        this.optionsPanel.bind(this, values);
    }

    /**
     * Replaces the primary text with a strip of square swatches, drawn into a bitmap that the icon
     * view shows.
     */
    public void setColorSwatches(final FillStyle... fillStyleArr) {
        this.iconView.setVisibility(View.VISIBLE);
        this.primaryText.setVisibility(View.GONE);
        int iDpToPixels = (int) StyleHelper.dpToPixels(30.0f);
        // Each swatch is 30 dp square. At a density of 2 that is 60 px, so three styles give a 180
        // x 60 bitmap with squares starting at 0, 60 and 120. Math.max keeps the width at 1 for an
        // empty array, because Bitmap.createBitmap rejects a width of zero.
        Bitmap bitmapCreateBitmap = Bitmap.createBitmap(Math.max(1, fillStyleArr.length * iDpToPixels), iDpToPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapCreateBitmap);
        for (int i = 0; i < fillStyleArr.length; i++) {
            int left = iDpToPixels * i;
            canvas.drawRect(left, 0.0f, left + iDpToPixels, iDpToPixels, fillStyleArr[i].getPaint());
        }
        this.iconView.setImageBitmap(bitmapCreateBitmap);
    }

    /**
     * Stores the pair that the action button passes to TabbedDialog, and enables the button.
     */
    public void setPendingCode(int key, int value) {
        this.pendingKey = key;
        this.pendingValue = value;
        StyleHelper.setButtonEnabled(this.actionButton, true);
    }

    /**
     * -1 hides the badge; any other resource id shows it with that string.
     */
    public void setBadgeResource(int textRes) {
        View view = this.badgeView;
        if (view != null) {
            view.setVisibility(textRes == -1 ? View.GONE : View.VISIBLE);
            if (textRes != -1) {
                this.badgeView.setText(textRes);
            }
        }
    }

    /**
     * Re-applies colours and styles for the given theme, then calls the base class refresh.
     */
    public void applyTheme(boolean dark) {
        StyleHelper.setTextColorForState(this.labelView, dark);
        this.container.setBackgroundResource(dark ? DrawableResIds.rowBackgroundDark : DrawableResIds.rowBackgroundLight);
        StyleHelper.styleTextDefault(this.primaryText);
        StyleHelper.findTextView(ResourceIds.badgeLabel, this.rootView);
        StyleHelper.styleTextButton(this.startLabel, null);
        StyleHelper.styleTextButton(this.endLabel, null);
        StyleHelper.styleTextButton(this.trailingLabel, null);
        StyleHelper.styleTextButton(this.helpLabel, null);
        this.optionsPanel.resetOptions(DesignerApp.isDarkMode());
        this.secondaryText.setTextColor(StyleHelper.getColor(dark ? 87 : 29));
        refresh();
    }

    public void setFooterVisible(boolean visible) {
        this.footerRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies the checkbox rule, with the footer visible only while unchecked, without sending
     * defaultMode.
     */
    public void updateFooter() {
        setFooterVisible(!this.checkBox.isChecked());
    }

    /**
     * Shows an indeterminate spinner and raises it above its siblings so the other row views do
     * not cover it.
     */
    public void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBar.setIndeterminate(true);
        this.progressBar.bringToFront();
    }

    public void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
    }

    /**
     * The lock hint names the product a locked row needs; it is shown as the row's value text.
     */
    public void setLockHint(int textRes) {
        setValueText(textRes);
    }

    /**
     * Shows or hides the secondary value text under the row's main text.
     */
    public void setShowIndicator(boolean show) {
        this.secondaryText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Flips the checkbox; the change is reported as a click on it would be.
     */
    public void toggleChecked() {
        this.checkBox.toggle();
    }

    /**
     * A row that is not editable keeps its click action (for example opening a list editor) but
     * its text shows as disabled.
     */
    public void setEditable(boolean editable) {
        StyleHelper.setTextEnabled(this.primaryText, editable);
    }
}
