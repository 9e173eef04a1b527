package app.res;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import app.core.BillingManager;
import app.core.AppId;
import app.core.DesignerApp;
import app.core.Entitlements;
import app.core.HistoryManager;
import app.core.KeyboardDatabase;
import app.core.StyleHelper;

import app.keyboard.ActionRecord;
import app.keyboard.CandidateStrip;
import app.keyboard.Category;
import app.keyboard.GridCell;
import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardKey;
import app.keyboard.KeyboardKey2;
import app.keyboard.KeyboardPage;
import app.keyboard.KeyboardPage2;
import app.keyboard.Member;
import app.keyboard.PageLayout;
import app.keyboard.TextRun;
import app.keyboard.TextWord;
import app.keyboard.WordList;

import app.ui.AssistantPopup;
import app.ui.ControlRowView;
import app.ui.ControlsDialog;
import app.ui.GridDialog;
import app.ui.ItemDialog;
import app.ui.ItemEditorDialog;
import app.ui.KeyboardSettingsDialog;
import app.ui.OptionsDialog;
import app.ui.OptionsDialog2;
import app.ui.PanelDialog;
import app.ui.PhraseDialog;
import app.ui.WizardDialog;

import de.renrivia.keyboarddesigner.CalendarCalculator.CalculatorImageView;
import de.renrivia.keyboarddesigner.Controls.DesignDialogs;
import de.renrivia.keyboarddesigner.Controls.DialogController;
import de.renrivia.keyboarddesigner.Controls.KeyColorPicker;
import de.renrivia.keyboarddesigner.Controls.KeyEditDialog;
import de.renrivia.keyboarddesigner.Controls.KeyEditorFragment;
import de.renrivia.keyboarddesigner.Controls.KeyboardDialogManager;
import de.renrivia.keyboarddesigner.Controls.KeyboardEditorDialog;
import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import de.renrivia.keyboarddesigner.Controls.TriStateControl;
import de.renrivia.keyboarddesigner.Controls.SettingsDialog;
import de.renrivia.keyboarddesigner.Controls.SettingsFragment2;
import de.renrivia.keyboarddesigner.Controls.TextInputControl;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import de.renrivia.keyboarddesigner.EditorConnector;
import de.renrivia.keyboarddesigner.MainActivity;

/**
 * The designer's controller, a Handler on the main looper. Rows, dialogs and the test runner send
 * it integer message codes; each code calls the entry point of the screen that sent it. Code 8
 * means "no action" everywhere and is never sent. It is also the click listener of the toolbar
 * items and of the dialogs' OK buttons, the pager's page listener and the touch listener of the
 * keyboard previews.
 */
public class KeyboardHandler extends Handler implements MenuItem.OnMenuItemClickListener, ViewPager.OnPageChangeListener, View.OnTouchListener, View.OnClickListener {
    private static KeyboardHandler instance;
    /**
     * Set by the keyboard while a gesture is under way; key presses are not started meanwhile.
     */
    private static boolean inputSuppressed = false;
    private static boolean swipeEnabled = false;
    private static float lastX;
    private static float lastY;
    /**
     * The pending hold of a candidate bar word, cancelled by cancelScheduledTimers.
     */
    private static Runnable pendingHold;
    /**
     * The pending long press on the designer's preview, which opens the action hint.
     */
    private static Runnable pendingHint;
    private static PageLayout touchedKey;
    /**
     * The touch on the keyboard of the input method: the key it went down on (null over the bars
     * or an open popup), its press, where it went down (dp), and whether a swipe or the hold has
     * already run a slot, so lifting runs no tap.
     */
    private static PageLayout keyDown;
    private static ActionRecord keyPress;
    private static float downX;
    private static float downY;
    private static boolean keyDone;
    /**
     * The pending hold of that key, then its repeats, cancelled when the finger lifts.
     */
    private static Runnable pendingKeyHold;

    private KeyboardHandler(Looper looper) {
        super(looper);
    }

    /**
     * Created on first use and bound to the main looper, wherever the first caller runs.
     */
    public static KeyboardHandler getInstance() {
        if (instance == null) {
            instance = new KeyboardHandler(Looper.getMainLooper());
        }
        return instance;
    }

    public static void sendMessage(int what) {
        getInstance().obtainMessage(what).sendToTarget();
    }

    public static void sendMessage(int what, int arg1, int arg2, Object obj) {
        getInstance().obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    public static void sendMessageWithObject(int what, Object obj) {
        getInstance().obtainMessage(what, obj).sendToTarget();
    }

    /**
     * An intent that opened the app with a file or text goes to the import dialog.
     */
    public static void startIntent(Intent intent) {
        if (intent != null && DesignerApp.getMainActivity() != null) {
            DesignDialogs.showForIntent(intent, DesignerApp.getMainActivity());
        }
    }

    /**
     * Ends the swipe over the action hint, so the next move no longer selects a row.
     */
    public static void disableSwipe() {
        swipeEnabled = false;
    }

    public static void setInputSuppressed(boolean suppressed) {
        inputSuppressed = suppressed;
    }

    public static boolean isInputSuppressed() {
        return inputSuppressed;
    }

    /**
     * A list adapter's check box changed; the export and import dialog recounts what is chosen.
     */
    public static void onSelectionChanged(int selectionMode) {
        DesignDialogs.triggerRefresh();
    }

    /**
     * The test runner's new design is now current: the design page and the preview show it.
     */
    public static void setDesignSelected() {
        if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageJson() != null && DesignerApp.getCurrentDesign() != null) {
            DesignerApp.getDesignerOrNull().getPageJson().showLayout(DesignerApp.getCurrentDesign());
        }
        KeyboardView.invalidateViewById(ResourceIds.keyboardView);
    }

    /**
     * Runs the hold action of the candidate bar word once the design's hold time has passed,
     * unless the touch ends first.
     */
    public static void scheduleFunctionPress(final KeyboardDesign owner, final TextWord word) {
        cancelScheduledTimers();
        if (owner == null || owner.getWordBar() == null) {
            return;
        }
        final KeyboardKey2 bar = owner.getWordBar();
        final float x = lastX;
        final float y = lastY;
        pendingHold = new Runnable() {
            @Override
            public void run() {
                pendingHold = null;
                if (bar.isTouchActive()) {
                    bar.onTapUp(word, x, y);
                }
            }
        };
        getInstance().postDelayed(pendingHold, owner.getDurationHold());
    }

    public static void cancelScheduledTimers() {
        if (pendingHold != null) {
            getInstance().removeCallbacks(pendingHold);
            pendingHold = null;
        }
    }

    /**
     * The listener of the action button of the spinner rows' action items.
     */
    public static View.OnClickListener getPendingCode() {
        return getInstance();
    }

    /**
     * A completed word list load changes what the preview and the word list page show.
     */
    public static void clearCaches() {
        if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageHelp() != null) {
            DesignerApp.getDesignerOrNull().getPageHelp().applyPendingUpdates();
        }
        KeyboardView.invalidateViewById(ResourceIds.keyboardView);
    }

    public static float lastX() {
        return lastX;
    }

    /**
     * Forgets the touch in progress, as when the keyboard is closed.
     */
    public static void reset() {
        cancelScheduledTimers();
        cancelHint();
        cancelKeyHold();
        keyDown = null;
        inputSuppressed = false;
        swipeEnabled = false;
        touchedKey = null;
    }

    private static void cancelHint() {
        if (pendingHint != null) {
            getInstance().removeCallbacks(pendingHint);
            pendingHint = null;
        }
    }

    // ---- toolbar

    /**
     * The toolbar items' actions are inferred from where updateMenuItems shows them.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        UIControls designer = DesignerApp.getDesignerOrNull();
        if (designer == null) {
            return false;
        }
        int id = item.getItemId();
        int page = designer.getCurrentPageIndex();
        // key page toolbar
        if (page == UIControls.getPageIndexEditor() && onKeyPageItem(designer, id)) {
            designer.updateMenuItems();
            return true;
        }
        if (id == ResourceIds.U4) {
            // Page 0: the version badge opens the "what's new" dialog.
            DialogController.showDialog();
        } else if (id == ResourceIds.J4) {
            // Pages 1, 2 and 4: delete, after a confirmation that sends 29.
            Object target = null;
            if (page == UIControls.getPageIndexJson()) {
                target = DesignerApp.getCurrentDesign();
            } else if (page == UIControls.getPageIndexEditor()) {
                target = DesignerApp.getCurrentKey();
            } else if (page == UIControls.getPageIndexHelp()) {
                target = DesignerApp.getCurrentProfile();
            }
            if (target != null) {
                designer.showErrorDialog(target, 29);
            }
        } else if (id == ResourceIds.R4) {
            // Undo (one step to an older entry) of the design history (pages 1 and 2) or of the sticker history (page 3).
            if ((page == UIControls.getPageIndexJson() || page == UIControls.getPageIndexEditor()) && designer.getPageJson() != null) {
                designer.getPageJson().redoLayout();
            } else if (page == UIControls.getPageIndexSettings() && designer.getPageSettings() != null && designer.getPageSettings().getKeyFromEditor() != null) {
                HistoryManager.redoSticker(designer.getPageSettings().getKeyFromEditor(), designer.getPageSettings().getEditorView());
            }
        } else if (id == ResourceIds.P4) {
            // Redo (back toward the newest entry) of the design history (pages 1 and 2) or of the sticker history (page 3).
            if ((page == UIControls.getPageIndexJson() || page == UIControls.getPageIndexEditor()) && designer.getPageJson() != null) {
                designer.getPageJson().undoLayout();
            } else if (page == UIControls.getPageIndexSettings() && designer.getPageSettings() != null && designer.getPageSettings().getKeyFromEditor() != null) {
                HistoryManager.undoSticker(designer.getPageSettings().getKeyFromEditor(), designer.getPageSettings().getEditorView());
            }
        } else if (id == ResourceIds.E4) {
            // Page 1: new designs from the templates the user ticks.
            if (page == UIControls.getPageIndexJson()) {
                KeyboardDesignDialog.show();
            } else if (page == UIControls.getPageIndexHelp()) {
                // Page 4: a new word list, as the page's first row makes it.
                createWordList(designer);
            }
        } else if (id == ResourceIds.M4 || id == ResourceIds.T4) {
            // Position hints on (M4, shown while off) or off (T4).
            KeyboardDatabase.setCacheEnabled(id == ResourceIds.M4);
            KeyboardView.invalidateViewById(ResourceIds.keyboardPreview);
        } else if (id == ResourceIds.L4 || id == ResourceIds.S4) {
            // Function labels on (L4, shown while off) or off (S4).
            KeyboardDatabase.setEnabled(id == ResourceIds.L4);
            KeyboardView.invalidateViewById(ResourceIds.keyboardPreview);
        } else {
            return false;
        }
        designer.updateMenuItems();
        return true;
    }

    /**
     * The key page's copy (G4), paste (H4), paste keys (O4) and export (N4) items, which
     * updateMenuItems shows only for a paying user. The copy puts the chosen key into the cached
     * keys and keeps the mode it was copied in; both pastes copy the cached key's functions of that
     * mode onto the chosen key in the current mode, as PageLayout.copyFrom does, and save it.
     * Extra (K4) is not handled: nothing in the code shows what it does.
     */
    private boolean onKeyPageItem(UIControls designer, int id) {
        PageLayout key = DesignerApp.getCurrentKey();
        if (id == ResourceIds.G4) {
            DesignerApp.getCachedKeys().clear();
            if (key != null) {
                DesignerApp.getCachedKeys().add(key);
            }
            DesignerApp.setLayout(key == null ? null : DesignerApp.getCurrentLayout());
        } else if (id == ResourceIds.H4 || id == ResourceIds.O4) {
            PageLayout source = DesignerApp.getCachedKeys().isEmpty() ? null : (PageLayout) DesignerApp.getCachedKeys().get(0);
            // A key pasted onto itself would first delete the lists it copies from.
            if (key != null && source != null && !key.equals(source) && DesignerApp.getLayout() != null && DesignerApp.getCurrentLayout() != null) {
                key.copyFrom(DesignerApp.getCurrentLayout(), source, DesignerApp.getLayout());
                key.getColumn().getBoard().setModified(true);
                KeyboardDatabase.saveKey(key, true, true, null);
                if (designer.getPageEditor() != null) {
                    designer.getPageEditor().refreshKeyboard(key);
                }
                KeyboardView.invalidateViewById(ResourceIds.J2);
            }
        } else if (id == ResourceIds.N4) {
            // Export with the design group ticked (the shown designs with their colours, fonts
            // and images); stickers and word lists are not ticked.
            DesignDialogs.showWithFlags(true, false, false);
        } else {
            return false;
        }
        return true;
    }

    /**
     * A long click on the redo item's action view opens the history grid.
     */
    public boolean onMenuClick(MenuItem item) {
        if (item.getItemId() == ResourceIds.R4) {
            GridDialog.show();
            return true;
        }
        return false;
    }

    // ---- pager

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        UIControls designer = DesignerApp.getDesignerOrNull();
        if (designer != null) {
            designer.selectTab(position);
            designer.setCurrentPageOnUi(position);
            designer.updateSubtitleText();
            designer.updateMenuItems();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // ---- dialog buttons

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.okButton) {
            DialogController.resetAndClose();
        } else if (id == ResourceIds.closeButton) {
            DialogController.close();
        } else if (id == ResourceIds.statusDialogButton) {
            if (DesignerApp.getControlsListener() != null) {
                DesignerApp.getControlsListener().dismiss();
            }
        } else if (id == ResourceIds.optionsDoneButton) {
            OptionsDialog.applyAndClose(true);
        } else if (id == ResourceIds.e0) {
            KeyboardDesignDialog.applyAndClose();
        } else if (id == ResourceIds.button) {
            // The character dialog's candidate button: its letter goes to the layout it names.
            KeyEditDialog.applyPrefix();
        }
        // keyboard panels
        if (DesignerApp.getEditor() != null) {
            if (id == ResourceIds.importStartButton) {
                // The import panel's Start: the designs pasted into the field are imported.
                DesignerApp.getEditor().onClick(view);
            } else if (id == ResourceIds.importCloseButton) {
                // Close (Cancel while an import runs): the keys are shown again.
                DesignerApp.getEditor().cancelSpellCheck();
            }
        }
    }

    // ---- keyboard previews

    /**
     * The designer's preview selects the key under the finger; holding it opens the action hint,
     * and sliding over the hint picks a row. The function editor's popup view selects and moves
     * its keys. Every other keyboard view handles its own touches.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The bar above the calculator takes touches as the keyboard's own bar does.
        if (DesignerApp.getEditor() != null && (view == DesignerApp.getEditor().getKeyboardView()
                || view.getId() == ResourceIds.calculatorKeyboard)) {
            return onKeyboardTouch((KeyboardView) view, event);
        }
        // The keyboard's calculator: a finger going down on one of its keys presses it.
        if (view instanceof CalculatorImageView) {
            CalculatorImageView calculator = (CalculatorImageView) view;
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && calculator.activity != null) {
                calculator.activity.pressKey(calculator.keyAt(event.getX(), event.getY()));
            }
            return true;
        }
        // The function editor's popup: a finger going down on a key selects it, and where it
        // lifts the selected key is moved to (as the editor's pins allow).
        KeyboardPage popup = view.getId() == ResourceIds.keyboardViewPopup ? ((KeyboardView) view).getCurrentlyShownKeyboardPopup() : null;
        if (popup != null) {
            int x = (int) (event.getX() / StyleHelper.density - popup.getLeft());
            int y = (int) (event.getY() / StyleHelper.density - popup.getTop());
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                KeyboardEditorDialog.selectPopupKeyAt(x, y);
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                KeyboardEditorDialog.movePopupKey(x, y);
            }
            return true;
        }
        lastX = event.getX();
        lastY = event.getY();
        UIControls designer = DesignerApp.getDesignerOrNull();
        if (designer == null || view != designer.getKeyboardView() || inputSuppressed) {
            return false;
        }
        final float rawX = event.getRawX();
        final float rawY = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedKey = findKey(event.getX(), event.getY());
                if (touchedKey != null) {
                    cancelHint();
                    pendingHint = new Runnable() {
                        @Override
                        public void run() {
                            pendingHint = null;
                            UIControls ui = DesignerApp.getDesignerOrNull();
                            if (ui != null && DesignerApp.getMainActivity() != null) {
                                swipeEnabled = true;
                                ui.showHint(rawX, rawY, DesignerApp.getMainActivity());
                            }
                        }
                    };
                    postDelayed(pendingHint, DesignerApp.getCurrentDesign() != null ? DesignerApp.getCurrentDesign().getDurationHold() : 500);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (swipeEnabled) {
                    designer.updateHintSelection(rawX, rawY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                cancelHint();
                if (swipeEnabled) {
                    // The hint rows stand for the key's function slots.
                    int slot = designer.getSelectedHintIndex();
                    designer.hideHint();
                    selectKey(touchedKey);
                    if (slot >= 0 && slot < 16 && designer.getPageEditor() != null) {
                        designer.setCurrentPage(UIControls.getPageIndexEditor());
                        designer.getPageEditor().highlightSlot(slot);
                    }
                } else if (touchedKey != null) {
                    selectKey(touchedKey);
                }
                touchedKey = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                cancelHint();
                if (swipeEnabled) {
                    designer.hideHint();
                }
                touchedKey = null;
                return true;
            default:
                return true;
        }
    }

    /**
     * The keyboard of the input method, in dp as its design: the word bar and the text strip take
     * the touches that go down on them, an open popup runs the key the finger lifts on, and a key
     * runs its slots through its functions: 11 on down, a swipe's slot on a move, 1 once held for
     * the design's hold time (repeated as its function says), 0 on a tap, then the lock slots and
     * release.
     */
    private boolean onKeyboardTouch(KeyboardView view, MotionEvent event) {
        float x = event.getX() / StyleHelper.dpToPixels(1.0F);
        float y = event.getY() / StyleHelper.dpToPixels(1.0F);
        lastX = x;
        lastY = y;
        KeyboardDesign design = view.getViewKeyboardDesign();
        EditorConnector connector = DesignerApp.getEditor();
        if (design == null || connector == null) {
            return false;
        }
        KeyboardKey2 bar = design.getWordBar();
        CandidateStrip strip = design.getMagnifier();
        KeyboardPage popup = view.getCurrentlyShownKeyboardPopup();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelKeyHold();
                keyDown = null;
                keyDone = false;
                if (bar.isEnabled()) {
                    bar.onTouchDown((int) x, (int) y);
                    if (bar.isTouchActive()) {
                        return true;
                    }
                }
                if (strip.getUsage() != 0) {
                    strip.onTouchDown((int) x, (int) y);
                    if (strip.isDragging()) {
                        return true;
                    }
                }
                if (popup != null) {
                    return true;
                }
                keyDown = findKeyIn(design, x, y);
                if (keyDown == null) {
                    return true;
                }
                downX = x;
                downY = y;
                view.setPressedKey(keyDown);
                view.setTouching(true);
                KeyboardKey tap = keyDown.getPrimaryNode();
                DesignerApp.vibrateKey();
                DesignerApp.playKeySound(tap == null ? null : tap.getOutput(), null, tap == null ? 0 : tap.getType());
                keyPress = ActionRecord.create(keyDown, view.getViewKeyboardMode(), view);
                keyPress.markStart();
                if (keyDown.getTouchNode() != null) {
                    keyPress.setMode(11);
                    keyDown.queueAction(11, keyPress);
                }
                final PageLayout held = keyDown;
                pendingKeyHold = new Runnable() {
                    @Override
                    public void run() {
                        pendingKeyHold = null;
                        onKeyHeld(held);
                    }
                };
                postDelayed(pendingKeyHold, design.getDurationHold());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (bar.isTouchActive()) {
                    bar.onDrag(x, y);
                } else if (strip.isDragging()) {
                    strip.onDrag((int) x, (int) y);
                } else if (popup != null) {
                    GridCell cell = popup.findKeyAtPoint(x, y);
                    view.setSelectedPopupFunction(cell == null ? null : cell.getPopupFunction());
                } else if (connector.isSelectionCaptured()) {
                    connector.dragCursor((int) x);
                } else if (keyDown != null && !keyDone && keyDown.handleSwipe((int) x, (int) y, downX, downY, design, keyPress)) {
                    keyDone = true;
                    cancelKeyHold();
                }
                return true;
            case MotionEvent.ACTION_UP:
                cancelKeyHold();
                if (bar.isTouchActive()) {
                    bar.onTouchUp((int) x, (int) y);
                    view.postInvalidate();
                    return true;
                }
                if (strip.isDragging()) {
                    strip.onTouchUp((int) x, (int) y);
                    view.postInvalidate();
                    return true;
                }
                if (popup != null) {
                    if (view.getSelectedPopupFunction() != null || popup.findKeyAtPoint(x, y) != null) {
                        connector.runPopupFunction((int) x, (int) y, keyPress);
                    }
                    view.closePopup();
                } else if (keyDown != null && !keyDone && !inputSuppressed) {
                    keyPress.setMode(0);
                    keyDown.queueAction(0, keyPress);
                }
                if (connector.isSelectionCaptured()) {
                    connector.endCursorDrag();
                }
                endKeyTouch(view, x, y);
                return true;
            case MotionEvent.ACTION_CANCEL:
                cancelKeyHold();
                endKeyTouch(view, x, y);
                return true;
            default:
                return true;
        }
    }

    /**
     * The hold slot runs once the key is held; a function that repeats runs again after its first
     * delay and then at its period while the finger stays. Without a hold slot, a tap function
     * that repeats does so.
     */
    private static void onKeyHeld(final PageLayout key) {
        if (key != keyDown || keyDone) {
            return;
        }
        KeyboardKey node = key.getHorizontalNode();
        int held = 1;
        if (node == null && key.getPrimaryNode() != null && key.getPrimaryNode().getRepeatAfterFirstTouch() >= 0) {
            node = key.getPrimaryNode();
            held = 0;
        }
        if (node == null) {
            return;
        }
        final int slot = held;
        final ActionRecord press = keyPress;
        keyDone = true;
        press.setMode(slot);
        key.queueAction(slot, press);
        final int first = node.getRepeatAfterFirstTouch();
        final int period = node.getRepeatPeriod() > 0 ? node.getRepeatPeriod() : first;
        if (first >= 0) {
            pendingKeyHold = new Runnable() {
                @Override
                public void run() {
                    if (key == keyDown) {
                        key.queueAction(slot, press);
                        getInstance().postDelayed(this, Math.max(1, period));
                    }
                }
            };
            getInstance().postDelayed(pendingKeyHold, first);
        }
    }

    private static void cancelKeyHold() {
        if (pendingKeyHold != null) {
            getInstance().removeCallbacks(pendingKeyHold);
            pendingKeyHold = null;
        }
    }

    /**
     * Every touch ends with the lock slots and release, which frees the gestures for the next one.
     */
    private static void endKeyTouch(KeyboardView view, float x, float y) {
        if (keyDown != null) {
            keyDown.handleTouch(keyPress, (int) x, (int) y);
            keyDown.release(keyPress);
        }
        keyDown = null;
        inputSuppressed = false;
        view.setTouching(false);
        view.clearSelection();
    }

    private static PageLayout findKeyIn(KeyboardDesign design, float dx, float dy) {
        for (PageLayout key : (List<PageLayout>) design.keysInRange((int) dx, (int) dy)) {
            if (key.hitTest(dx, dy, dx, dy)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Keys are laid out in dp; the point is converted from pixels first.
     */
    private static PageLayout findKey(float x, float y) {
        // The key under the finger is looked up in the design the preview draws.
        UIControls designer = DesignerApp.getDesignerOrNull();
        KeyboardDesign design = designer != null && designer.getKeyboardView() != null
                ? designer.getKeyboardView().getViewKeyboardDesign() : null;
        if (design == null) {
            return null;
        }
        float px = StyleHelper.dpToPixels(1.0F);
        return findKeyIn(design, x / px, y / px);
    }

    private static void selectKey(PageLayout key) {
        if (key == null) {
            return;
        }
        if (DesignerApp.isSelectionMode()) {
            DesignerApp.toggleSelectedKey(key);
        } else {
            DesignerApp.selectKey(key);
        }
        KeyboardView.invalidateViewById(ResourceIds.keyboardPreview);
    }

    /**
     * The test runner's touches (0 down, 14 move, 1 up) go to the keyboard view at the key's
     * position, which is given in dp.
     */
    private static void dispatchTouch(int action, int x, int y) {
        KeyboardView view = KeyboardView.getViewById(ResourceIds.keyboardView);
        if (view == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, StyleHelper.dpToPixels(x), StyleHelper.dpToPixels(y), 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    // ---- message codes

    @Override
    public void handleMessage(Message msg) {
        UIControls designer = DesignerApp.getDesignerOrNull();
        KeyEditorFragment keyPage = designer == null ? null : designer.getPageEditor();
        switch (msg.what) {
            // touches sent by the test runner, which carry the Integer 2; the option rows of
            // OptionsDialog send 0 to 3 with their view and are read when the dialog closes
            case 0:
                if (msg.obj instanceof Integer) {
                    dispatchTouch(MotionEvent.ACTION_DOWN, msg.arg1, msg.arg2);
                }
                break;
            case 1:
                if (msg.obj instanceof Integer) {
                    dispatchTouch(MotionEvent.ACTION_UP, msg.arg1, msg.arg2);
                }
                break;
            case 14:
                if (msg.obj instanceof Integer) {
                    dispatchTouch(MotionEvent.ACTION_MOVE, msg.arg1, msg.arg2);
                }
                break;
            case 73:
                KeyboardView.invalidateViewById(ResourceIds.keyboardView);
                break;
            // design page
            case 2:
                if (designer != null && designer.getPageJson() != null) {
                    designer.getPageJson().commitChanges();
                }
                break;
            case 7:
                if (designer != null && designer.getPageJson() != null && designer.getPageJson().getCurrentLayout() != null) {
                    // The chosen design becomes current without refilling the chooser, whose
                    // auto-select would send 7 again; the same design again changes nothing.
                    designer.getPageJson().saveCurrent(false);
                    designer.updateMenuItems();
                }
                break;
            case 78:
                if (designer != null && designer.getPageJson() != null) {
                    designer.getPageJson().startFetch();
                }
                break;
            // design page rows
            case 183:
                // The chooser's right icon: new designs from the templates the user ticks.
                KeyboardDesignDialog.show();
                break;
            case 212:
                // The tag row shows the design's language, which the behaviour dialog edits.
                if (DesignerApp.getCurrentDesign() != null) {
                    KeyboardDialogManager.open();
                }
                break;
            case 213:
                // The layout group was expanded or collapsed; its sliders follow.
                if (designer != null && designer.getPageJson() != null) {
                    designer.getPageJson().updateSliderStates();
                }
                break;
            case 185:
                KeyboardSettingsDialog.saveKeyValues();
                break;
            // key page
            case 4:
                if (keyPage != null) {
                    keyPage.applyAllKeysSettings();
                }
                break;
            case 59:
                if (keyPage != null) {
                    keyPage.applyRotationSetting();
                }
                break;
            case 95:
                if (keyPage != null) {
                    // The picked design becomes current, the design page following, as its own chooser does.
                    DesignerApp.applyDesign(keyPage.getSelectedLayout(), true, false, false);
                    keyPage.onKeyboardLayoutSelected(keyPage.getSelectedLayout(), false);
                }
                break;
            case 96:
                if (keyPage != null) {
                    DesignerApp.selectLayout(keyPage.getSelectedKeyboard());
                }
                break;
            case 9:
            case 10:
            case 52:
            case 53:
            case 54:
            case 55:
            case 265:
            case 266:
            case 267:
            case 268:
            case 269:
            case 270:
            case 271:
            case 272:
            case 273:
            case 274:
                if (keyPage != null) {
                    keyPage.highlightSlot(slotOf(msg.what));
                }
                break;
            case 196:
                if (keyPage != null && msg.obj instanceof ControlRowView) {
                    keyPage.onSlotOptionChosen((ControlRowView) msg.obj);
                }
                break;
            // character dialog
            case 260:
                // A tab was chosen (obj = its index); the tab is kept and its views shown.
                if (msg.obj instanceof Integer) {
                    KeyEditDialog.saveTabAndRefresh();
                }
                break;
            case 6:
                // The group spinner: the grid shows the chosen group's characters.
                KeyEditDialog.refreshTabs();
                break;
            case 19:
                // The search row's arrow or search action starts the search for its text.
                KeyEditDialog.onTabClosed();
                break;
            case 275:
                // The key text was edited: the dialog is laid out again and its candidates rebuilt.
                KeyEditDialog.refreshEditDialog();
                break;
            // function editor
            case 194:
            case 195:
                // A slot's or sub-row's icon (shown to a paying user) opens the function editor.
                if (msg.obj instanceof ControlRowView) {
                    KeyboardEditorDialog.show((ControlRowView) msg.obj);
                }
                break;
            case 11:
            case 263:
            case 278:
                KeyboardEditorDialog.commitAndRefresh();
                break;
            case 65:
                // Sent after the "same as label" box changed; the commit stores its state
                // (toggleOutputSameAsLabel would flip it back and send 65 again).
                KeyboardEditorDialog.commitAndRefresh();
                break;
            case 58:
                KeyboardEditorDialog.updateRepeatSliders();
                break;
            case 74:
                // The function type, popup key type, mark, delete, magnifier and repeat mode rows.
                KeyboardEditorDialog.updateFunctionOnUiThread();
                break;
            case 180:
                KeyboardEditorDialog.toggleFunctionSort();
                break;
            case 179:
                KeyboardEditorDialog.restoreFunctionType();
                break;
            case 27:
                KeyboardEditorDialog.resetLabel();
                break;
            case 197:
                KeyboardEditorDialog.deleteKeyFunction();
                break;
            case 261:
            case 262:
                KeyboardEditorDialog.updateListFields();
                break;
            case 5:
                // The editor's label row; the behaviour dialog's size row also sends 5.
                if (msg.obj != null && msg.obj == KeyboardEditorDialog.getLabelField()) {
                    KeyEditDialog.showDialog((ControlRowView) msg.obj, 8, KeyboardEditorDialog.getEditedKeyFunction(), 8, 0);
                }
                break;
            case 66:
                if (msg.obj instanceof ControlRowView) {
                    KeyEditDialog.showDialog((ControlRowView) msg.obj, 9, KeyboardEditorDialog.getEditedKeyFunction(), 8, 0);
                }
                break;
            case 75:
                if (msg.obj instanceof ControlRowView) {
                    KeyEditDialog.showDialog((ControlRowView) msg.obj, 10, KeyboardEditorDialog.getEditedKeyFunction(), 8, 0);
                }
                break;
            case 28:
                // Popup and appearance rows of the editor; the behaviour dialog's size slider
                // also sends 28 and waits for its own apply.
                if (isFunctionEditorShown()) {
                    KeyboardEditorDialog.commitAndRefresh();
                    KeyboardEditorDialog.refreshPopupKey();
                }
                break;
            case 26:
                // A confirmed delete of the editor's selected popup key; the test runner sends 26
                // without an object.
                if (msg.obj instanceof GridCell) {
                    KeyboardDatabase.deletePopupKey((GridCell) msg.obj, true);
                    ((GridCell) msg.obj).getColumn().removeCell((GridCell) msg.obj);
                    KeyboardEditorDialog.selectFirstPopupKey();
                    KeyboardEditorDialog.refreshAll(true, true);
                }
                break;
            case 229:
                // The editor's toggle sends its state; the app settings page's panel sends none.
                if (msg.obj instanceof Integer) {
                    KeyboardEditorDialog.commitAndRefresh();
                } else if (DesignerApp.getEditor() != null) {
                    // The settings page's action row, shown while a prepared file waits, sends it.
                    DesignerApp.getEditor().sendPendingFile();
                }
                break;
            case 279:
            case 280:
                // Edit (1) or new (0) script of the edited function; the row shows only with the
                // keyboard product.
                if (Entitlements.isLicenseValid() && KeyboardEditorDialog.getEditedKeyFunction() != null) {
                    ItemEditorDialog.open(KeyboardEditorDialog.getEditedKeyFunction(), msg.what == 279 ? 1 : 0);
                }
                break;
            case 132:
                if (msg.obj instanceof KeyColorPicker) {
                    ((KeyColorPicker) msg.obj).showKeyDialog();
                }
                break;
            case 49:
                OptionsDialog.refreshIfNeeded();
                break;
            case 231:
                // Re-syncs the popup list rows with the spinners; it closes nothing.
                OptionsDialog2.dismiss();
                break;
            // word lists
            case 124:
                // The word list page's first row makes a new list; the test page's third control
                // also sends 124 and is left alone here.
                if (designer != null && designer.getCurrentPageIndex() == UIControls.getPageIndexHelp()) {
                    createWordList(designer);
                }
                break;
            case 142:
                if (designer != null && designer.getPageHelp() != null) {
                    designer.getPageHelp().applySelectedItem();
                }
                break;
            case 144:
            case 145:
                // The language, use and option rows; the save row (145) shows only with a licence.
                if (designer != null && designer.getPageHelp() != null) {
                    designer.getPageHelp().saveCurrentItem();
                }
                break;
            case 291:
                // The second row opens the dialog that adds words and phrases to the shown list.
                PhraseDialog.open();
                break;
            case 129:
                // The phrase field: a changed text (obj the text) shows the matching entries; its
                // arrow and enter add the text to the list.
                if (msg.obj instanceof CharSequence) {
                    PhraseDialog.updateInstance();
                } else {
                    PhraseDialog.dismissInstance();
                }
                break;
            case 146:
                // The picker is enabled only for a text that is not in the list yet, and adds it.
                PhraseDialog.dismissInstance();
                break;
            // export and import
            case 84:
            case 174:
                // A list's check box, the image option, the emoji favourites option and the
                // replace mode row: the rows recount what is chosen.
                DesignDialogs.triggerRefresh();
                break;
            case 161:
                // The bundle's row (its name, author and date) opens the fields that edit them.
                DesignDialogs.showSettingsDialog();
                break;
            case 162:
                DesignDialogs.showCharDialog();
                break;
            case 286:
                DesignDialogs.showLayoutDialog();
                break;
            case 163:
                DesignDialogs.showShiftDialog();
                break;
            case 164:
                DesignDialogs.showKeyListDialog();
                break;
            case 165:
                DesignDialogs.showMacroDialog();
                break;
            case 166:
                DesignDialogs.showModifierDialog();
                break;
            case 173:
                // The unsupported files row lists them read-only.
                DesignDialogs.showSymbolDialog();
                break;
            case 168:
                DesignDialogs.triggerActionFour();
                break;
            case 287:
                DesignDialogs.triggerActionOne();
                break;
            case 169:
                DesignDialogs.triggerActionTwo();
                break;
            case 170:
                DesignDialogs.triggerActionThree();
                break;
            case 171:
                DesignDialogs.triggerActionFive();
                break;
            case 172:
                DesignDialogs.triggerActionSix();
                break;
            case 167:
                DesignDialogs.triggerSaveName();
                break;
            case 249:
                DesignDialogs.triggerToggleRefresh();
                break;
            // home page
            case 76:
                // The first status row, as the test page's first control (16).
                openInputMethodSettings();
                break;
            case 88:
                // The second status row, as 17.
                showInputMethodPicker();
                break;
            case 127:
                // The header's switch (obj its new state) stores setting 19; every page's rows follow it.
                if (msg.obj instanceof Integer) {
                    KeyboardDatabase.setSetting(KeyboardDatabase.settingIdTheme, (Integer) msg.obj == TriStateControl.FIRST ? "1" : "0");
                    if (designer != null) {
                        designer.syncSwitchState();
                    }
                }
                break;
            case 100:
                // "Start tutorial" (the keyboard's confirm panel sends it too): the tour's first
                // scene, as after the first-run wizard; with the designer closed, the keyboard starts
                // the designer, which sends 100 again once it is set up (MainActivity.handleIntent).
                if (designer != null) {
                    AssistantPopup.showScene(0);
                } else {
                    DesignerApp.getEditor().startActivity(new Intent(DesignerApp.getEditor(), MainActivity.class)
                            .putExtra(MainActivity.EXTRA_TOUR, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case 57:
                // "Open settings" (the keyboard's confirm panel sends it too): the system's keyboard
                // settings, as 16.
                openInputMethodSettings();
                break;
            case 105:
                // The style row (paying users): the tour's scene 106 waits for 105 from it and goes
                // on in the phrase dialog.
                PhraseDialog.open();
                break;
            // help
            case 139:
                // The tour's header box (an X): the scene leaves the keyboard and the popup closes.
                AssistantPopup.hideScene();
                AssistantPopup.dismissInstance(true);
                break;
            // test page rows
            case 135:
                // The second setup row (shown until the keyboard is the default): the input
                // method picker, as 17.
                showInputMethodPicker();
                break;
            case 77:
                if (designer != null && designer.getPageLayers() != null) {
                    designer.getPageLayers().syncDebugMode();
                }
                break;
            case 80:
                // The notes row, shown only in the switch's Wear test state, sends the text and
                // where it changed; the watch side puts its cursor one past that place.
                if (designer != null && designer.getPageLayers() != null && msg.obj != null) {
                    designer.getPageLayers().sendToWear(msg.obj.toString(), msg.arg1);
                }
                break;
            case 61:
                // The test page's checkbox shows setting 7 (the timing log); a click stores it.
                if (designer != null && designer.getPageLayers() != null) {
                    KeyboardDatabase.setSetting(KeyboardDatabase.settingIndex7, designer.getPageLayers().isSizeChecked() ? "1" : "0");
                }
                break;
            case 293:
                // The store row's first button: the save hint.
                if (designer != null && designer.getPageLayers() != null) {
                    designer.getPageLayers().saveState();
                }
                break;
            // settings page
            case 190:
                // The storage row measures the archive again and shows the figures.
                if (designer != null && designer.getPageTools() != null) {
                    SettingsFragment2.accessStartStorageThread(designer.getPageTools());
                }
                break;
            case 282:
                // The variables dialog's close button: the dialog closes, its fields are stored and
                // it is kept for the next open (its save button drops it).
                SettingsDialog.saveSettings(false);
                break;
            case 284:
                // A field's picker button copies the variable name of that field.
                if (msg.obj instanceof TextInputControl) {
                    SettingsDialog.dispatchAction(((TextInputControl) msg.obj).getViewId());
                }
                break;
            // (229, the action row, sends no obj and is told apart in the function editor's case.)
            // text strip of the keyboard (CandidateStrip.onTouchUp / onDrag)
            case 30:
                // The arrow zone at the strip's right end: the cursor goes to the text's end.
                if (stripOfKeyboard() != null) {
                    stripOfKeyboard().scrollToMax();
                }
                break;
            case 31:
                // A tap on a character (arg1 its offset) takes it in or out of the selection.
                if (DesignerApp.getEditor() != null) {
                    DesignerApp.getEditor().setSelectionAt(msg.arg1);
                }
                break;
            case 34:
                // A tap on the gap before a character (arg1 its offset) puts the cursor there.
                if (DesignerApp.getEditor() != null) {
                    DesignerApp.getEditor().setCursor(msg.arg1);
                }
                break;
            case 32:
            case 33:
                // A swipe up (32) or down (33) on a run runs the strip's action for that run.
                if (msg.obj instanceof TextRun && stripOfKeyboard() != null) {
                    if (msg.what == 32) {
                        stripOfKeyboard().handleUpperItem((TextRun) msg.obj);
                    } else {
                        stripOfKeyboard().handleLowerItem((TextRun) msg.obj);
                    }
                }
                break;
            // sticker page
            case 235:
                if (designer != null && designer.getPageSettings() != null) {
                    designer.getPageSettings().applyEditedText();
                }
                break;
            case 232:
                if (designer != null && designer.getPageSettings() != null) {
                    designer.getPageSettings().applyCaseRestriction();
                }
                break;
            case 242:
                // The label row, which shows the current sticker's name; sharing the sticker runs
                // that row's progress bar (the share thread hides it again). Licensed, as the
                // keyboard's sticker send.
                if (designer != null && designer.getPageSettings() != null) {
                    designer.getPageSettings().showKeyPreview();
                }
                break;
            case 253:
                // The label row's button that stays unlocked: the sticker browser, where a sticker
                // is picked, moved up (239) or deleted (251), and its folders are renamed (247) or
                // deleted (248).
                if (designer != null && designer.getPageSettings() != null) {
                    designer.getPageSettings().updateEditorView();
                }
                break;
            case 289:
                // A locked part of the label row shows the licence it needs.
                if (msg.obj instanceof ControlRowView) {
                    ((ControlRowView) msg.obj).setLockHint(Entitlements.getLockHint(BillingManager.PRODUCT_KEYBOARD));
                }
                break;
            case 247:
                // The name dialog of a browser entry: the remembered entry gets the text.
                if (msg.obj instanceof String) {
                    PanelDialog.setTitle((String) msg.obj);
                }
                break;
            case 252:
                // The name dialog's keyboard action; done (6) closes it and sends its text.
                if (msg.obj instanceof Integer) {
                    ItemDialog.dismissIfMatch((Integer) msg.obj);
                }
                break;
            case 248:
                if (msg.obj instanceof Category) {
                    PanelDialog.discardPage((Category) msg.obj);
                }
                break;
            case 251:
                if (msg.obj instanceof Category) {
                    PanelDialog.deletePage((Category) msg.obj);
                }
                break;
            case 239:
                if (msg.obj instanceof String) {
                    KeyboardDatabase.moveEntryUp((String) msg.obj);
                }
                break;
            // word list page
            case 143:
                if (designer != null && designer.getPageHelp() != null) {
                    designer.getPageHelp().applyNameEdit();
                }
                break;
            // layouts dialog
            case 175:
            case 181:
                ControlsDialog.open();
                break;
            case 3:
                if (msg.obj instanceof CharSequence) {
                    ControlsDialog.saveAndNotify();
                }
                break;
            case 12:
                ControlsDialog.refreshSelected(false);
                break;
            case 176:
                ControlsDialog.applyCurrent();
                break;
            case 177:
                ControlsDialog.addItem();
                break;
            case 45:
                OptionsDialog.open(1);
                break;
            case 46:
                OptionsDialog.open(0);
                break;
            // behaviour dialog
            case 35:
            case 147:
                // The title and the comment rows of the design page.
                KeyboardDialogManager.open();
                break;
            case 134:
                KeyboardDialogManager.applyMain();
                break;
            case 148:
                KeyboardDialogManager.showLayout();
                break;
            case 149:
                KeyboardDialogManager.showKeys();
                break;
            case 150:
                KeyboardDialogManager.showOptions();
                break;
            case 151:
                KeyboardDialogManager.showStyle();
                break;
            case 152:
                KeyboardDialogManager.refreshControlsIfShown();
                break;
            case 153:
            case 154:
            case 155:
            case 156:
            case 157:
            case 158:
                KeyboardDialogManager.showSize(msg.what - 153);
                break;
            // test page
            case 47:
                // Only the entered command runs: enter sends the action id, a keystroke the text.
                if (designer != null && designer.getPageLayers() != null && msg.obj instanceof Integer) {
                    designer.getPageLayers().handleCommand();
                }
                break;
            case 128:
                if (designer != null && designer.getPageLayers() != null) {
                    designer.getPageLayers().toggleSettings();
                }
                break;
            case 140:
                if (designer != null && designer.getPageLayers() != null) {
                    designer.getPageLayers().showLog();
                }
                break;
            // app settings page
            case 56:
            case 125:
            case 126:
                if (designer != null && designer.getPageTools() != null) {
                    designer.getPageTools().saveSettings();
                }
                break;
            case 264:
                if (designer != null && designer.getPageTools() != null) {
                    designer.getPageTools().saveDefaultSetting();
                }
                break;
            // wizard and test page: the system's input method settings and picker
            case 16:
                openInputMethodSettings();
                break;
            case 17:
                showInputMethodPicker();
                break;
            // the wizard's scene has played to its end
            case 281:
                WizardDialog.resumeLoading();
                break;
            // a confirmed delete (UIControls.showMultiDialog / showErrorDialog)
            case 29:
                deleteObject(msg.obj);
                break;
            // history
            case 189:
                if (msg.obj instanceof Object[] && ((Object[]) msg.obj).length == 2) {
                    Object[] report = (Object[]) msg.obj;
                    String target = report[0] == null ? "" : report[0].toString();
                    if (report[1] instanceof KeyboardDesign) {
                        HistoryManager.recordDesignChange((KeyboardDesign) report[1], msg.arg1, target);
                    } else if (report[1] instanceof KeyboardPage2) {
                        HistoryManager.recordStickerChange((KeyboardPage2) report[1], msg.arg1, target);
                    }
                }
                break;
            case 192:
                if (msg.obj instanceof Integer) {
                    HistoryManager.restoreHistoryEntry((Integer) msg.obj);
                }
                break;
            // colours and history
            case 41:
                // A colour row's edit button, preview or image opens its colour dialog.
                if (msg.obj instanceof KeyColorPicker) {
                    ((KeyColorPicker) msg.obj).showColorDialog();
                }
                break;
            case 85:
                // The fill type, image file and gradient rows of the open colour dialog.
                if (KeyColorPicker.getOpenPicker() != null) {
                    KeyColorPicker.getOpenPicker().updateColorDisplay();
                }
                break;
            default:
                // Codes whose action could not be recovered do nothing (see the report).
                break;
        }
        // The tour's step moves on once the code it waits for has done its own action.
        List waiting = AssistantPopup.getWaitingActions();
        if (waiting != null && waiting.contains(msg.what)) {
            AssistantPopup.replayScene();
        }
    }

    /**
     * The text strip of the design the keyboard of the input method shows.
     */
    private static CandidateStrip stripOfKeyboard() {
        KeyboardView view = KeyboardView.getViewById(ResourceIds.keyboardView);
        return view == null || view.getViewKeyboardDesign() == null ? null : view.getViewKeyboardDesign().getMagnifier();
    }

    /**
     * The sixteen function slots of the key page in slot order: 9, 10, 52 to 55, 265 to 274.
     */
    private static int slotOf(int what) {
        if (what == 9) {
            return 0;
        }
        if (what == 10) {
            return 1;
        }
        if (what >= 52 && what <= 55) {
            return what - 50;
        }
        return what - 259;
    }

    /**
     * The function editor is shown: it exists and its window was not hidden.
     */
    private static boolean isFunctionEditorShown() {
        return KeyboardEditorDialog.getKeyFunction() != null && KeyboardEditorDialog.getRootView() != null
                && KeyboardEditorDialog.getRootView().isShown();
    }

    private static void openInputMethodSettings() {
        // From the designer, or from the keyboard itself while the designer is closed.
        Context context = DesignerApp.getMainActivity() != null ? DesignerApp.getMainActivity() : DesignerApp.getEditor();
        if (context != null) {
            Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static void showInputMethodPicker() {
        if (DesignerApp.getMainActivity() != null) {
            InputMethodManager manager = (InputMethodManager) DesignerApp.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.showInputMethodPicker();
            }
        }
    }

    /**
     * A new, empty word list in the current language, stored and shown as a finished list load
     * (WordLoadTask) does: with no title given, the list is named after its language.
     */
    private static void createWordList(UIControls designer) {
        String language = KeyboardDatabase.getCurrentDesignName();
        WordList list = KeyboardDatabase.saveWordList(AppId.empty(), language, language, true);
        if (designer.getPageHelp() != null) {
            designer.getPageHelp().refreshSelectors();
            designer.getPageHelp().setCurrentItem(list);
        }
    }

    /**
     * Deletes the confirmed object from the database and shows what takes its place.
     */
    private static void deleteObject(Object obj) {
        UIControls designer = DesignerApp.getDesignerOrNull();
        if (obj instanceof KeyboardDesign) {
            if (obj.equals(DesignerApp.getCurrentDesign()) && designer != null && designer.getPageJson() != null) {
                designer.getPageJson().reloadCurrent();
            } else {
                KeyboardDatabase.deleteDesign((KeyboardDesign) obj);
            }
        } else if (obj instanceof Member) {
            KeyboardDatabase.deleteMode((Member) obj);
        } else if (obj instanceof PageLayout) {
            KeyboardDatabase.deleteKey((PageLayout) obj, true);
        } else if (obj instanceof WordList) {
            KeyboardDatabase.deleteWordList((WordList) obj);
            if (designer != null && designer.getPageHelp() != null) {
                designer.getPageHelp().refreshSelectors();
            }
        } else {
            return;
        }
        KeyboardView.invalidateViewById(ResourceIds.keyboardPreview);
        if (designer != null) {
            designer.updateMenuItems();
        }
    }
}
