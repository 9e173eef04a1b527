/*
 * A copy/paste button tied by bind to another styler control and to a list of clipboard kinds (1,
 * 2, 4 or 5). A click on it does one of three things: it copies the target's data into
 * ClipboardHelper through applyChoice; it pastes the clipboard into the target through
 * applyPending when the clipboard holds one of its kinds; or it clears the clipboard when the
 * button is selected. When two kinds apply, a small dialog placed over the button offers both. A
 * long press locks the clipboard before copying. refreshState works out the selected flag by
 * comparing the clipboard's source and contents with the target and the designer's current key and
 * layout. updateButton then redraws the icon from that flag and the lock.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.core.ClipboardHelper;
import app.core.DesignerApp;
import app.core.KeyboardDatabase;
import app.core.StyleHelper;
import app.keyboard.FunctionList;
import app.keyboard.KeyboardKey;
import app.keyboard.KeyboardTheme2;
import app.keyboard.Member;
import app.keyboard.PageLayout;
import app.keyboard.FillStyle;
import app.res.DrawableResIds;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ThemeResIds;
import app.ui.ControlRowView;

/**
 * Button that copies the data of a bound control to the clipboard and pastes it back.
 */
public class KeyControl extends KeyViewStyler implements View.OnClickListener, View.OnLongClickListener {

    /**
     * The control whose data is copied or pasted. It is set by bind, and instanceof tests on it
     * choose which branch runs in applyChoice, applyPending and refreshState.
     */
    private KeyViewStyler target;
    private final TextView button;
    /**
     * The option buttons of the most recently built popup. They are replaced each time a popup is
     * shown and restyled by resetOptions.
     */
    private TextView firstOption, secondOption;
    /**
     * The open popup, or null. dismissPopup needs it to be non-null.
     */
    private Dialog popup;

    /**
     * Kinds this button handles, in order. Index 0 is the default copy and index 1 the alternative
     * offered in the choice popup. It stays null until bind is called.
     */
    private int[] choices = null;

    /**
     * When true, a click on the main button clears the clipboard instead of pasting into the
     * target.
     */
    private boolean selected2 = false;

    /**
     * Records which popup built the current option buttons: 1 for the choice popup, 2 for the
     * long-press popup. onClick reads it to route clicks on Le and Me.
     */
    private int dialogMode = 0;

    /**
     * The view must contain the Ke text view. The button is registered for both clicks and long
     * clicks, then drawn once before any bind.
     */
    public KeyControl(View view)
    {
        this.rootView = view;

        button = StyleHelper.styleTextButton((TextView) view.findViewById(ResourceIds.Ke), this);
        button.setOnLongClickListener(this);

        updateButton();
    }

    /**
     * Resets the field after dismissing so that a later show does not dismiss the same dialog
     * twice.
     */
    private void dismissPopup()
    {
        popup.dismiss();
        popup = null;
    }

    // option: 1 = function list, 2 = single link, 4 = color scheme, 5 = key style
    private void applyChoice(int option, boolean forceDefault) {

        // Each case stores data only when the target has the type that kind needs. Otherwise
        // nothing is stored and the selected state is left as it was. Kind 5 goes through
        // applyState with forceDefault; the other kinds go through setState.
        switch(option) {
            case 1:
                if (target instanceof ControlRowView) {
                    ClipboardHelper.setState(((ControlRowView) target).getList(), option, this);
                    setSelectedState(true);
                }
                break;
            case 2:
                if (target instanceof ControlRowView) {
                    ClipboardHelper.setState(((ControlRowView) target).getItem(), option, this);
                    setSelectedState(true);
                }
                break;
            case 4:
                if (target instanceof ColorSchemeControl) {
                    ClipboardHelper.setState(((ColorSchemeControl) target).getColorSet(), option, this);
                    setSelectedState(true);
                }
                break;
            case 5:
                if (target instanceof KeyColorPicker) {
                    ClipboardHelper.applyState(((KeyColorPicker) target).getKey(), option, this, forceDefault);
                    setSelectedState(true);
                }
                break;
        }

        // Registered updatables are notified after every call, including when no case matched.
        if (DesignerApp.getDesignerOrNull() != null)
            DesignerApp.getDesignerOrNull().notifyUpdatables();
    }

    /**
     * The target's type picks the branch, and for row views the clipboard kind picks the case.
     * Each branch takes the value with releaseState, writes it into the model and saves it through
     * KeyboardDatabase before redrawing the affected views.
     */
    private void applyPending() {

        if (target instanceof ControlRowView)
        {
            ControlRowView controlRow = (ControlRowView) target;
            PageLayout key = DesignerApp.getCurrentKey();
            Member view = DesignerApp.getCurrentLayout();
            // The row's item count is passed as the position argument to both copyLinksAt and
            // setLinkAt.
            int index = controlRow.getItemCount();

            switch (ClipboardHelper.getKind()) {

                case 1:
                    FunctionList list = (FunctionList) ClipboardHelper.releaseState();

                    if (key != null && view != null) {
                        key.copyLinksAt(view, index, list);
                        // The owning board is flagged modified first, then the key is saved, and
                        // the page editor and the J2 view are redrawn.
                        key.getColumn().getBoard().setModified(true);
                        KeyboardDatabase.saveKey(key, true, true, null);
                        if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor() != null)
                            DesignerApp.getDesignerOrNull().getPageEditor().refreshKeyboard(key);
                        KeyboardView.invalidateViewById(ResourceIds.J2);
                    }
                    break;

                case 2:
                    KeyboardKey item = controlRow.getItem();
                    KeyboardKey link = (KeyboardKey) ClipboardHelper.releaseState();
                    // The selected item's own index within the row. It is passed separately from
                    // the item count above.
                    int slot = controlRow.getItemIndex();

                    if (key != null && view != null) {
                        key.setLinkAt(index, view, item, slot, link);
                        key.getColumn().getBoard().setModified(true);
                        KeyboardDatabase.saveKey(key, true, true, null);
                        if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor() != null)
                            DesignerApp.getDesignerOrNull().getPageEditor().refreshKeyboard(key);
                        KeyboardView.invalidateViewById(ResourceIds.J2);
                    }
                    break;
            }
        }

        if (target instanceof ColorSchemeControl)
        {
            ColorSchemeControl controlRow = (ColorSchemeControl) target;

            // The value is taken from the clipboard before the selection type is read. A null
            // value skips every case.
            KeyboardTheme2 source = (KeyboardTheme2) ClipboardHelper.releaseState();

            if (source != null) {
                // Types 1 to 3 replace one of the primary action's three color sets. Type 4
                // replaces the key's fill style, and types 5 and 6 replace sets on the keyboard
                // and layout settings. Each case deletes the old set from the database first, then
                // stores source.copy(), points the control at the new set and saves its owner.
                switch (controlRow.getSelectionType()) {

                    case 1:
                        if (controlRow.getPrimaryAction() != null) {
                            if (controlRow.getPrimaryAction().getKeyColorSet() != null)
                                KeyboardDatabase.deleteColorSet(controlRow.getPrimaryAction().getKeyColorSet());
                            controlRow.getPrimaryAction().setKeyColorSet(source.copy());
                            controlRow.getPrimaryAction().setModified(true);
                            controlRow.setColorSet(controlRow.getPrimaryAction().getKeyColorSet());
                            controlRow.refreshKeyboards();
                            KeyboardDatabase.saveDesign(controlRow.getPrimaryAction(), false, true);
                        }
                        break;

                    case 2:
                        if (controlRow.getPrimaryAction() != null) {
                            if (controlRow.getPrimaryAction().getPopupColorSet() != null)
                                KeyboardDatabase.deleteColorSet(controlRow.getPrimaryAction().getPopupColorSet());
                            controlRow.getPrimaryAction().setPopupColorSet(source.copy());
                            controlRow.getPrimaryAction().setModified(true);
                            controlRow.setColorSet(controlRow.getPrimaryAction().getPopupColorSet());
                            controlRow.refreshKeyboards();
                            KeyboardDatabase.saveDesign(controlRow.getPrimaryAction(), false, true);
                        }
                        break;

                    case 3:
                        if (controlRow.getPrimaryAction() != null) {
                            if (controlRow.getPrimaryAction().getMarkedColorSet() != null)
                                KeyboardDatabase.deleteColorSet(controlRow.getPrimaryAction().getMarkedColorSet());
                            controlRow.getPrimaryAction().setMarkedColorSet(source.copy());
                            controlRow.getPrimaryAction().setModified(true);
                            controlRow.setColorSet(controlRow.getPrimaryAction().getMarkedColorSet());
                            controlRow.refreshKeyboards();
                            KeyboardDatabase.saveDesign(controlRow.getPrimaryAction(), false, true);
                        }
                        break;

                    case 4:
                        if (controlRow.getKeySettings() != null) {
                            if (controlRow.getKeySettings().getFillStyle() != null)
                                KeyboardDatabase.deleteColorSet(controlRow.getKeySettings().getFillStyle());
                            controlRow.getKeySettings().setFillStyle(source.copy());
                            // Only cases 4 to 6 call recycle on the newly stored set. They save
                            // through saveKey, savePopup or savePopupKey instead of saveDesign.
                            controlRow.getKeySettings().getFillStyle().recycle();
                            controlRow.setColorSet(controlRow.getKeySettings().getFillStyle());
                            controlRow.refreshKeyboards();
                            KeyboardDatabase.saveKey(controlRow.getKeySettings(), false, true, null);
                        }
                        break;

                    case 5:
                        if (controlRow.getKeyboardSettings() != null) {
                            if (controlRow.getKeyboardSettings().getKeySet() != null)
                                KeyboardDatabase.deleteColorSet(controlRow.getKeyboardSettings().getKeySet());
                            controlRow.getKeyboardSettings().setKeySet(source.copy());
                            controlRow.getKeyboardSettings().getKeySet().recycle();
                            controlRow.setColorSet(controlRow.getKeyboardSettings().getKeySet());
                            controlRow.refreshKeyboards();
                            KeyboardDatabase.savePopup(controlRow.getKeyboardSettings(), false, true);
                        }
                        break;

                    case 6:
                        if (controlRow.getLayoutSettings() != null) {
                            if (controlRow.getLayoutSettings().getPrimaryKeySet() != null)
                                KeyboardDatabase.deleteColorSet(controlRow.getLayoutSettings().getPrimaryKeySet());
                            controlRow.getLayoutSettings().setPrimaryKeySet(source.copy());
                            controlRow.getLayoutSettings().getPrimaryKeySet().recycle();
                            controlRow.setColorSet(controlRow.getLayoutSettings().getPrimaryKeySet());
                            controlRow.refreshKeyboards();
                            KeyboardDatabase.savePopupKey(controlRow.getLayoutSettings(), false, true);
                        }
                        break;
                }
            }
        }

        if (target instanceof KeyColorPicker) {
            KeyColorPicker controlRow = (KeyColorPicker) target;

            // The style is copied into the picker's key with copyFrom. The whole current design is
            // then saved, not only the key.
            FillStyle font = (FillStyle) ClipboardHelper.releaseState();

            if (font != null && controlRow.getKey() != null) {
                controlRow.getKey().copyFrom(font);
                controlRow.notifyShowEvent();
                controlRow.redrawPreview();
                KeyboardDatabase.saveDesign(DesignerApp.getCurrentDesign(), true, true);
            }
        }

        // A lock set by a long press skips this step. Without the lock, releaseState runs once
        // more and the designer is refreshed.
        if (!ClipboardHelper.isLocked()) {
            ClipboardHelper.releaseState();
            notifyEditorChanged();
        }
    }

    /**
     * Builds the two-option popup for a long press on kind 5. Both options copy choices[0]; the
     * second passes forceDefault true. dialogMode is set to 2 so onClick can tell these options
     * apart from the choice popup's.
     */
    private void showLongPressPopup()
    {
        if (popup != null)
            dismissPopup();

        popup = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.b);
        popup.setCancelable(true);
        popup.setContentView(LayoutResIds.o0);
        View wnd = popup.findViewById(ResourceIds.W2);
        wnd.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.k1 : DrawableResIds.l1);

        dialogMode = 2;

        // The button's top-left corner on screen, used to place the dialog.
        int[] location = new int[2];
        button.getLocationOnScreen(location);
        int X = location[0];
        int Y = location[1];

        Window w = popup.getWindow();
        WindowManager.LayoutParams wmlp = w.getAttributes();

        // With the window's default centred gravity, x and y are offsets from the screen centre.
        // For example, a 1080-pixel-wide screen with a 200-pixel button at x 100 gives x = -540 +
        // 200 = -340, so the dialog's centre lines up with the button's centre. The y value puts
        // the dialog's centre one button height above the button's top.
        wmlp.x = -(StyleHelper.getScreenWidth() / 2) + (X + (button.getWidth() / 2));   //x position
        wmlp.y = -(StyleHelper.getScreenHeight() / 2) + Y - button.getHeight();         //y position

        w.setAttributes(wmlp);

        firstOption = StyleHelper.styleTextButton((TextView) popup.findViewById(ResourceIds.Le), this);
        secondOption = StyleHelper.styleTextButton((TextView) popup.findViewById(ResourceIds.Me), this);

        firstOption.setText(ResourceIds2.res_7f1401a9);
        secondOption.setText(ResourceIds2.res_7f1401a8);

        popup.show();
    }

    /**
     * Uses the same layout and placement as the long-press popup, with dialogMode 1 and the two
     * options labelled with the names of choices[0] and choices[1]. Both callers reach it only
     * when choices has more than one entry.
     */
    private void showChoicePopup()
    {
        if (popup != null)
            dismissPopup();

        popup = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.b);
        popup.setCancelable(true);
        popup.setContentView(LayoutResIds.o0);
        View wnd = popup.findViewById(ResourceIds.W2);
        wnd.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.k1 : DrawableResIds.l1);

        dialogMode = 1;

        int[] location = new int[2];
        button.getLocationOnScreen(location);
        int X = location[0];
        int Y = location[1];

        Window w = popup.getWindow();
        WindowManager.LayoutParams wmlp = w.getAttributes();

        wmlp.x = -(StyleHelper.getScreenWidth() / 2) + (X + (button.getWidth() / 2));   //x position
        wmlp.y = -(StyleHelper.getScreenHeight() / 2) + Y - button.getHeight();         //y position

        w.setAttributes(wmlp);

        firstOption = StyleHelper.styleTextButton((TextView) popup.findViewById(ResourceIds.Le), this);
        secondOption = StyleHelper.styleTextButton((TextView) popup.findViewById(ResourceIds.Me), this);

        firstOption.setText(ClipboardHelper.getKindLabel(choices[0]));
        secondOption.setText(ClipboardHelper.getKindLabel(choices[1]));

        popup.show();
    }

    /**
     * Called after the clipboard is released. It does nothing while no designer exists.
     */
    private void notifyEditorChanged()
    {
        if (DesignerApp.getDesignerOrNull() != null)
            DesignerApp.getDesignerOrNull().refresh();
    }

    /**
     * The button counts as selected only when the clipboard's source control has a target and one
     * of four kind-specific tests matches. Otherwise the flag is cleared.
     */
    public void refreshState()
    {
        boolean check = false;

        boolean bMatch = (ClipboardHelper.getControlSource() != null && ClipboardHelper.getControlSource().target != null);

        if (bMatch) {

            // Kind 1 matches any row-view target whose item count equals the source row's. The
            // clipboard must also have been filled on the same current key and layout.
            if (ClipboardHelper.getKind() == 1
                    && ClipboardHelper.getControlSource().target instanceof ControlRowView
                    && target instanceof ControlRowView
                    && ((ControlRowView) ClipboardHelper.getControlSource().target).getItemCount() == ((ControlRowView) target).getItemCount()
                    && ClipboardHelper.getLayout() != null
                    && ClipboardHelper.getLayout().equals(DesignerApp.getCurrentKey())
                    && ClipboardHelper.getContextSource() != null
                    && ClipboardHelper.getContextSource().equals(DesignerApp.getCurrentLayout()))
                check = true;

            // Kind 2 matches only the button that did the copy, again on the same key and layout.
            if (ClipboardHelper.getKind() == 2
                    && ClipboardHelper.getControlSource().equals(this)
                    && ClipboardHelper.getLayout() != null
                    && ClipboardHelper.getLayout().equals(DesignerApp.getCurrentKey())
                    && ClipboardHelper.getContextSource() != null
                    && ClipboardHelper.getContextSource().equals(DesignerApp.getCurrentLayout()))
                check = true;

            // Kinds 4 and 5 compare contents, not origin. This button's first choice must be that
            // kind, and the target's color set or key style must equal the clipboard data.
            if (ClipboardHelper.getKind() == 4
                    && choices.length > 0
                    && choices[0] == 4
                    && ((ColorSchemeControl)target).getColorSet() != null
                    && ((ColorSchemeControl)target).getColorSet().sameColorsAs(ClipboardHelper.getKeyData()))
                check = true;

            if (ClipboardHelper.getKind() == 5
                    && choices.length > 0
                    && choices[0] == 5
                    && ((KeyColorPicker)target).getKey() != null
                    && ((KeyColorPicker)target).getKey().equalsStyle(ClipboardHelper.getColorData()))
                check = true;
        }

        // Set directly and again through setSelectedState, which also redraws. updateButton then
        // runs a second time.
        selected2 = check;

        setSelectedState(check);
        updateButton();
    }

    @Override
    public void onClick(View v) {
        // The main button Ke: a paste or clear when the clipboard holds one of this button's
        // kinds, otherwise a copy.
        if (v.getId() == ResourceIds.Ke) {
            if (ClipboardHelper.containsKind(choices)) {
                if (!selected2)
                    applyPending();
                else {
                    // Clearing unlocks the clipboard before releasing it, so a lock from a long
                    // press does not outlive the clear.
                    ClipboardHelper.setLocked(false);
                    ClipboardHelper.releaseState();
                    notifyEditorChanged();
                }
            }
            else {
                // a function list with at most one entry is copied without asking
                if (choices.length > 1
                        && (choices[1] != 1
                            || !(target instanceof ControlRowView)
                            || ((ControlRowView)target).getList().size2() > 1))
                    showChoicePopup();
                else
                if (choices.length > 0){
                    // For example, choices {2, 1} on a row whose list size2 is 1 copies kind 2
                    // directly, with no popup.
                    applyChoice(choices[0], false);
                }
            }
        }

        // First popup option. dialogMode says which popup it came from.
        if (v.getId() == ResourceIds.Le) {
            dismissPopup();
            if (dialogMode == 1) {
                // In choice mode, the first option copies choices[0] and then marks the button
                // selected.
                applyChoice(choices[0], false);
                setSelectedState(true);
            }
            else
            if (dialogMode == 2) {
                applyChoice(choices[0], false);
            }
        }

        if (v.getId() == ResourceIds.Me) {
            dismissPopup();
            if (dialogMode == 1) {
                // In choice mode, the second option copies choices[1]. For a function list, the
                // page editor then refreshes the slot at the row's item count.
                applyChoice(choices[1], false);
                // special case
                if (choices[1] == 1
                    && DesignerApp.getDesignerOrNull() != null
                    && DesignerApp.getDesignerOrNull().getPageEditor() != null)
                    DesignerApp.getDesignerOrNull().getPageEditor().refreshSlot(((ControlRowView)target).getItemCount());
            }
            else
            if (dialogMode == 2) {
                // In long-press mode, the second option copies the same kind as the first, with
                // forceDefault true.
                applyChoice(choices[0], true);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press acts only when the button is not selected and the clipboard holds none of
        // its kinds. The lock set here makes applyPending skip its final release step.
        if (v.getId() == ResourceIds.Ke && !selected2 && !ClipboardHelper.containsKind(choices)) {
            ClipboardHelper.setLocked(true);

            // Uses the same popup test as a click. Without a popup, kind 5 gets the long-press
            // popup and other kinds are copied at once.
            if (choices.length > 1
                    && (choices[1] != 1
                        || !(target instanceof ControlRowView)
                        || ((ControlRowView)target).getList().size2() > 1))
                showChoicePopup();
            else
            if (choices.length > 0 && choices[0] == 5)
                showLongPressPopup();
            else
            if (choices.length > 0)
                applyChoice(choices[0], false);

            if (DesignerApp.getDesignerOrNull() != null)
                DesignerApp.getDesignerOrNull().notifyUpdatables();
        }
        // Returning true in every case consumes the long press, so no click follows it.
        return true;
    }

    public void setButtonEnabled(boolean b)
    {
        StyleHelper.setTextEnabled(button, b);
    }

    /**
     * Sets the flag without checking the clipboard. The next refreshState overwrites it.
     */
    public void setSelectedState(boolean b) {
        selected2 = b;
        updateButton();
    }

    /**
     * Redraws the main button, then restyles the option buttons left from the last popup, if any.
     */
    public void resetOptions(boolean all)
    {
        updateButton();

        if (firstOption != null)
            StyleHelper.styleTextButton(firstOption, null);

        if (secondOption != null)
            StyleHelper.styleTextButton(secondOption, null);
    }

    /**
     * Order of kinds matters: kinds[0] is the default copy and kinds[1] the alternative. Binding
     * makes the root view visible and adds this button to the designer's updatables when a
     * designer exists.
     */
    public void bind(KeyViewStyler target, int ... kinds)
    {
        this.target = target;
        this.choices = kinds;
        this.rootView.setVisibility(View.VISIBLE);

        updateButton();

        if (DesignerApp.getDesignerOrNull() != null)
            DesignerApp.getDesignerOrNull().addUpdatable(this);
    }

    /**
     * Not selected, with a matching kind on the clipboard: icon B is labelled with the clipboard's
     * kind code. Otherwise icon A is drawn. It carries overlay R only when the button is selected,
     * the clipboard is locked and holds a matching kind, and -1 otherwise.
     */
    public void updateButton() {
        if (selected2)
            StyleHelper.setTextSelected(button, true);
        else
            StyleHelper.styleTextButton((TextView) rootView.findViewById(ResourceIds.Ke), this);

        if (!selected2 && ClipboardHelper.containsKind(choices))
            button.setCompoundDrawablesWithIntrinsicBounds(
                    StyleHelper.getIconDrawableWithLabel(DrawableResIds.B, ClipboardHelper.getKindCode()),
                    null, null, null);
        else
            button.setCompoundDrawablesWithIntrinsicBounds(
                    StyleHelper.getIconDrawableWithOverlay(DrawableResIds.A,
                            selected2 && ClipboardHelper.isLocked() && ClipboardHelper.containsKind(choices) ? DrawableResIds.R : -1),
                    null, null, null);
    }
}
