/*
 * Turns numbered command messages into actions on the designer's pages, dialogs and keyboard view,
 * one command per message. A caller posts a command with dispatch, which packs a code, two
 * integers and an optional object into a Message for the single handler instance bound to the main
 * looper. handleMessage switches on the code, usually records flags with KeyboardTestRunner,
 * performs the edit, and may post follow-up codes through app.res.KeyboardHandler.sendMessage.
 * Key-press commands look a key up by name in the current layout, remember it in a static field
 * readable through getCurrentKey, and emit a sequence of codes at that key's coordinates, some of
 * them spread over time with delayed posts. Each command that ends with break is followed by
 * KeyboardTestRunner.onInputEvent, while an exception clears the runner, shows a tip dialog and
 * propagates.
 */
package app.keyboard2;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.renrivia.keyboarddesigner.Controls.KeyboardEditorDialog;
import de.renrivia.keyboarddesigner.Controls.KeyboardView;

import java.util.ArrayList;
import java.util.List;

import app.res.ResourceIds;

import app.core.DesignerApp;
import app.core.KeyboardDatabase;

import app.ui.ControlsDialog;
import app.ui.KeyboardDialogFragment;
import app.ui.OptionsDialog;
import app.ui.StubHelper;
import app.ui.TipDialog;

import app.keyboard.GridCell;
import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardKey;
import app.keyboard.KeyboardPage;
import app.keyboard.PageLayout;

public class KeyboardHandler extends android.os.Handler {
    public static void dispatch(int type, int x, int y, Object obj) {
        // obtainMessage(what, arg1, arg2, obj) maps type to msg.what, x to msg.arg1 and y to
        // msg.arg2, so dispatch(31, 2, 5, null) later reaches case 31 with arg1 = 2 and arg2 = 5;
        // sendToTarget queues it on the main looper.
        KeyboardHandler.getInstance().obtainMessage(type, x, y, obj).sendToTarget();
    }

    /**
     * Created lazily by getInstance; every dispatch goes through this one object, so all commands
     * share one queue and run in posting order.
     */
    private static KeyboardHandler instance;
    /**
     * Key most recently looked up by cases 28, 29, 31, 35 and 46. It is assigned before the null
     * check, so after a failed name lookup getCurrentKey returns null instead of the previous key.
     */
    private static PageLayout currentKey;
    /**
     * Popup cell chosen by case 44, either by its text or by grid position.
     */
    private static GridCell currentPopupKey;

    /**
     * Returns whatever the last key-lookup command stored, or null if none has run yet or the last
     * lookup found nothing.
     */
    public static PageLayout getCurrentKey() {
        return currentKey;
    }

    /**
     * Private so that instances come only from getInstance; the looper decides which thread
     * handleMessage runs on.
     */
    private KeyboardHandler(Looper looper) {
        super(looper);
    }

    public static KeyboardHandler getInstance() {
        if (instance == null) {
            // Bound to the main looper, so handleMessage and the no-argument Handler objects
            // created inside it all use the main thread, whichever thread called dispatch.
            instance = new KeyboardHandler(Looper.getMainLooper());
        }
        return instance;
    }

    /**
     * Parses a '|' separated list: "1" is true, other text is false, an empty entry is null.
     */
    private List parseBooleanList(String message) {
        // String.split drops trailing empty strings, so "1||0" gives ["1", "", "0"] but "1|" gives
        // only ["1"], and an empty message gives [""], which becomes a single null.
        String[] parts = message.split("\\|");
        List result = new ArrayList<>();
        for (String x : parts) {
            // Only the exact text "1" yields TRUE, so "1||0" becomes [TRUE, null, FALSE] and "yes"
            // becomes FALSE.
            result.add(x.length() == 0 ? null : Boolean.valueOf(x.equals("1")));
        }
        return  result;
    }

    @Override
    public void handleMessage(android.os.Message inputMessage) {
        // Copied into a final local so the anonymous Thread body below can read it.
        final Message msg = inputMessage;
        // runs synchronously on the calling thread
        new Thread(){
            @Override
            public void run(){
                try{
                    // Unknown codes fall through to default and still reach onInputEvent after the
                    // switch.
                    switch (msg.what) {
                        case 0:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            // An arg1 of -1 means clear the page selection; any other value
                            // selects the entry named by msg.obj, which must then be non-null.
                            if (msg.arg1 == -1) {
                                DesignerApp.getDesignerOrNull().getPageJson().clearSelection();
                                break;
                            }
                            DesignerApp.getDesignerOrNull().getPageJson().selectByName(msg.obj.toString());
                            break;
                        case 1:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            DesignerApp.getDesignerOrNull().getPageJson().setNameText(msg.obj.toString());
                            break;
                        case 2:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            // Cases 2 to 10 pass msg.arg1 straight to a page setter with no range
                            // check here.
                            DesignerApp.getDesignerOrNull().getPageJson().setHeightProgress(msg.arg1);
                            break;
                        case 3:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            DesignerApp.getDesignerOrNull().getPageJson().setHeightProgressAlt(msg.arg1);
                            break;
                        case 4:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            DesignerApp.getDesignerOrNull().getPageJson().setRadiusProgress(msg.arg1);
                            break;
                        case 5:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            DesignerApp.getDesignerOrNull().getPageJson().setAlphaProgress(msg.arg1);
                            break;
                        case 6:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            DesignerApp.getDesignerOrNull().getPageJson().setDelayProgress(msg.arg1);
                            break;
                        case 7:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            DesignerApp.getDesignerOrNull().getPageJson().setDurationProgress(msg.arg1);
                            break;
                        case 8:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            DesignerApp.getDesignerOrNull().getPageJson().setOffsetProgress(msg.arg1);
                            break;
                        case 9:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            DesignerApp.getDesignerOrNull().getPageJson().setRepeatProgress(msg.arg1);
                            break;
                        case 10:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            DesignerApp.getDesignerOrNull().getPageJson().setStrokeProgress(msg.arg1);
                            break;
                        case 11:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            // The pager is reset and code 26 is posted only when msg.obj names the
                            // current design; any other name leaves the view unchanged.
                            if (DesignerApp.getCurrentDesign().getName().equals(msg.obj.toString())) {
                                DesignerApp.getDesignerOrNull().getViewPager().setCurrentItem(0);
                                app.res.KeyboardHandler.sendMessage(26);
                            }
                            break;
                        case 12:
                            // Passes a different flag combination from most cases, with FALSE in
                            // the second and fourth positions.
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.FALSE, null, Boolean.FALSE);
                            // Forwards arg1, arg2 and obj unchanged under code 63, then posts code
                            // 50 behind it.
                            app.res.KeyboardHandler.sendMessage(63, msg.arg1, msg.arg2, msg.obj);
                            app.res.KeyboardHandler.sendMessage(50);
                            break;
                        case 13:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.FALSE, null, Boolean.TRUE);
                            // Forwards the command's arguments unchanged under code 24, with FALSE
                            // as the second flag.
                            app.res.KeyboardHandler.sendMessage(24, msg.arg1, msg.arg2, msg.obj);
                            break;
                        case 14:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            ControlsDialog.setTitleText(msg.obj.toString());
                            break;
                        case 15:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            ControlsDialog.openLabelEditor();
                            break;
                        case 16:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            ControlsDialog.openFieldEditor();
                            break;
                        case 17:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            // msg.obj holds the '|' separated option states; see parseBooleanList
                            // for how entries become TRUE, FALSE or null.
                            OptionsDialog.updateOptions(parseBooleanList(msg.obj.toString()));
                            break;
                        case 18:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            // Passes false to applyAndClose.
                            OptionsDialog.applyAndClose(false);
                            break;
                        case 19:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            DesignerApp.getDesignerOrNull().getPageEditor().setWidthValue(msg.arg1);
                            break;
                        case 20:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            DesignerApp.getDesignerOrNull().getPageEditor().setHeightValue(msg.arg1);
                            break;
                        case 21:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            // msg.arg1 selects the slot to highlight, and code 50 follows right
                            // after.
                            DesignerApp.getDesignerOrNull().getPageEditor().highlightSlot(msg.arg1);
                            app.res.KeyboardHandler.sendMessage(50);
                            break;
                        case 22:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            KeyboardEditorDialog.commit(true);
                            app.res.KeyboardHandler.sendMessage(50);
                            break;
                        case 23:
                            // The type is compared before it is set, because after setFunctionType
                            // the comparison would always be equal.
                            boolean changed = false;
                            if (KeyboardEditorDialog.getFunctionType() != msg.arg1) {
                                changed = true;
                            }
                            // The fourth flag is TRUE only when the function type stays the same,
                            // so a real change is recorded differently.
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, !changed);
                            KeyboardEditorDialog.setFunctionType(msg.arg1);
                            // The controls are rebuilt only when the type actually changed;
                            // sending the current type again leaves them as they are.
                            if (changed) {
                                KeyboardEditorDialog.refreshControls();
                            }
                            break;
                        case 24:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            KeyboardEditorDialog.setLabelText(msg.obj.toString());
                            break;
                        case 25:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            KeyboardEditorDialog.setOutputText(msg.obj.toString());
                            break;
                        case 26:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            ControlsDialog.setItemName(msg.obj.toString());
                            break;
                        case 27:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.FALSE, null, Boolean.TRUE);
                            // msg.obj must be a Boolean here; another type fails the cast and
                            // takes the catch path.
                            KeyboardEditorDialog.setOutputSameAsLabel((Boolean) msg.obj);
                            // Refreshes the editor with (true, false) after the output flag
                            // changes.
                            KeyboardEditorDialog.refreshAll(true, false);
                            // Created on the main thread, so this Handler uses the main looper and
                            // its delayed task runs there too.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    app.res.KeyboardHandler.sendMessage(50);
                                }
                            }, KeyboardDatabase.getCurrentLayout().getDurationHold() * 4);
                            break;
                        case 28:
                            // Null flags are passed where the key-press commands leave values
                            // unchanged.
                            KeyboardTestRunner.setEventFlags(null, Boolean.FALSE, null, null);
                            PageLayout key = KeyboardDatabase.getCurrentLayout().getKeyByName(msg.obj.toString());
                            currentKey = key;
                            if (key == null) {
                                // The message names the key from msg.obj and the name of the
                                // current selected key; the switch then ends without posting any
                                // codes.
                                DesignerApp.getDesignerOrNull().showErrorMessage(String.format("Key '%s' not found for mode '%s'!", msg.obj.toString(), KeyboardDatabase.getCurrentSelectedKey().getName()));
                                break;
                            }
                            // Appends the output of the key's primary text key for the selected
                            // key to the runner's step log, such as " OUT:a|".
                            KeyboardTestRunner.stepLog += " OUT:" + key.findPrimaryTextKey(KeyboardDatabase.getCurrentSelectedKey()).getOutput().toString() + "|";
                            // Coordinates are the key's center x and its top y, truncated to int;
                            // code 0 and code 1 go to the same point with 73 after each, then 50.
                            app.res.KeyboardHandler.sendMessage(0, (int)key.getCenterX(), (int)key.getY(), 2);
                            app.res.KeyboardHandler.sendMessage(73);
                            app.res.KeyboardHandler.sendMessage(1, (int)key.getCenterX(), (int)key.getY(), 2);
                            app.res.KeyboardHandler.sendMessage(73);
                            app.res.KeyboardHandler.sendMessage(50);
                            break;
                        case 29:
                            KeyboardTestRunner.setEventFlags(null, Boolean.FALSE, null, null);
                            // Final so the delayed Runnable below can read the key after this case
                            // has returned.
                            final PageLayout key2 = KeyboardDatabase.getCurrentLayout().getKeyByName(msg.obj.toString());
                            currentKey = key2;
                            if (key2 == null) {
                                DesignerApp.getDesignerOrNull().showErrorMessage(String.format("Key '%s' not found for mode '%s'!", msg.obj.toString(), KeyboardDatabase.getCurrentSelectedKey().getName()));
                                break;
                            }
                            // Only the first half of the sequence is sent now; the second half
                            // waits in the Runnable below.
                            app.res.KeyboardHandler.sendMessage(0, (int)key2.getCenterX(), (int)key2.getY(), 2);
                            app.res.KeyboardHandler.sendMessage(73);
                            final Handler handler3 = new Handler();
                            handler3.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Sent to the same point as code 0, so the two halves mark the
                                    // same key.
                                    app.res.KeyboardHandler.sendMessage(1, (int)key2.getCenterX(), (int)key2.getY(), 2);
                                    app.res.KeyboardHandler.sendMessage(73);
                                    app.res.KeyboardHandler.sendMessage(50);
                                }
                            }, KeyboardDatabase.getCurrentLayout().getDurationHold() * 2);
                            break;
                        case 30:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            // The error is shown when the delete option view is not visible, but
                            // there is no break, so setDeleteOption still runs.
                            if (!KeyboardEditorDialog.isViewShown(ResourceIds.deleteOptionView)) {
                                DesignerApp.getDesignerOrNull().showErrorMessage(String.format("Delete option is not visible!",  msg.obj == null ? "" : msg.obj.toString(),KeyboardDatabase.getCurrentSelectedKey().getName()));
                            }
                            KeyboardEditorDialog.setDeleteOption(msg.arg1);
                            break;
                        case 31:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            // A non-null msg.obj selects by name; otherwise arg1 and arg2 are
                            // passed in that order to getKeyAt.
                            PageLayout selectedKey = msg.obj != null ? DesignerApp.getCurrentDesign().getKeyByName(msg.obj.toString()) : DesignerApp.getCurrentDesign().getKeyAt(msg.arg1, msg.arg2);
                            currentKey = selectedKey;
                            // The key is stored in currentKey and bound to the page editor even
                            // when the lookup returned null.
                            DesignerApp.getDesignerOrNull().getPageEditor().bindKey(selectedKey);
                            break;
                        case 32:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            DesignerApp.getDesignerOrNull().getPageLayers().setSelection(msg.arg1, msg.arg2);
                            break;
                        case 33:
                            // Sets no flags and only posts code 50.
                            app.res.KeyboardHandler.sendMessage(50);
                            break;
                        case 35:
                            KeyboardTestRunner.setEventFlags(null, Boolean.FALSE, null, null);
                            PageLayout key4 = KeyboardDatabase.getCurrentLayout().getKeyByName(msg.obj.toString());
                            currentKey = key4;
                            if (key4 == null) {
                                DesignerApp.getDesignerOrNull().showErrorMessage(String.format("Key '%s' not found for mode '%s'!", msg.obj.toString(), KeyboardDatabase.getCurrentSelectedKey().getName()));
                                break;
                            }
                            // Starts at the key's center x and top y, then sends code 14 and code
                            // 1 at an offset point chosen by msg.arg1.
                            app.res.KeyboardHandler.sendMessage(0, (int)key4.getCenterX(), (int)key4.getY(), 2);
                            app.res.KeyboardHandler.sendMessage(73);
                            // With arg1 = 3, center x 100, width 40 and top y 60, codes 14 and 1
                            // go to (180, 60); arg1 = 2 with height 50 gives (100, -40).
                            app.res.KeyboardHandler.sendMessage(14, computeAdjustedX(key4, msg.arg1), computeAdjustedY(key4, msg.arg1), 2);
                            app.res.KeyboardHandler.sendMessage(73);
                            app.res.KeyboardHandler.sendMessage(1, computeAdjustedX(key4, msg.arg1), computeAdjustedY(key4, msg.arg1), 2);
                            app.res.KeyboardHandler.sendMessage(73);
                            app.res.KeyboardHandler.sendMessage(50);
                            break;
                        case 36:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            KeyboardEditorDialog.setMarkOption(msg.arg1);
                            break;
                        case 37:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            // Passes msg.arg1 as the cursor move option.
                            KeyboardEditorDialog.setCursorMoveOption( msg.arg1);
                            break;
                        case 38:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            // msg.obj names the element to select and must be non-null.
                            KeyboardEditorDialog.selectTargetElement( msg.obj.toString());
                            break;
                        case 39:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            // Adds a popup key without taking any argument from the message.
                            KeyboardEditorDialog.addPopupKey();
                            break;
                        case 40:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            KeyboardEditorDialog.setPopupKeyLabel( msg.obj.toString() );
                            break;
                        case 41:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            KeyboardEditorDialog.setPopupKeyWidth(msg.arg1);
                            break;
                        case 42:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            KeyboardEditorDialog.setPopupKeyHeight(msg.arg1);
                            break;
                        case 43:
                            // Uses FALSE as the fourth flag, unlike the other popup setters around
                            // it.
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.FALSE);
                            KeyboardEditorDialog.setPopupKeyType(msg.arg1);
                            break;
                        case 44:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            // The popup search needs the key function being edited; without it the
                            // command stops.
                            KeyboardKey keyboardMain = KeyboardEditorDialog.getEditedKeyFunction();
                            if (keyboardMain == null) {
                                if (DesignerApp.getDesignerOrNull() != null)
                                    DesignerApp.getDesignerOrNull().showErrorMessage("Keyboard Function Main is NULL!");
                                // Returning here, unlike break, leaves run before the onInputEvent
                                // call at the end.
                                return;
                            }
                            KeyboardPage popup = keyboardMain.getPopup();
                            if (popup == null) {
                                if (DesignerApp.getDesignerOrNull() != null)
                                    DesignerApp.getDesignerOrNull().showErrorMessage("Keyboard Popup of Function Main is NULL!");
                                return;
                            }
                            // A non-null msg.obj searches the popup by text; otherwise arg2 is
                            // passed first and arg1 second to getKeyAt, the reverse of case 31.
                            GridCell key5 = msg.obj != null ? popup.findKeyByText(msg.obj.toString()) : popup.getKeyAt(msg.arg2, msg.arg1);
                            currentPopupKey = key5;
                            KeyboardEditorDialog.selectPopupKey(key5);
                            break;
                        case 45:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            DesignerApp.getDesignerOrNull().getPageLayers().clearInputs();
                            break;
                        case 46:
                            // FALSE is passed in both the second and the fourth flag position.
                            KeyboardTestRunner.setEventFlags(null, Boolean.FALSE, null, Boolean.FALSE);
                            PageLayout key6 = KeyboardDatabase.getCurrentLayout().getKeyByName(msg.obj.toString());
                            currentKey = key6;
                            if (key6 == null) {
                                if (DesignerApp.getDesignerOrNull() != null)
                                    DesignerApp.getDesignerOrNull().showErrorMessage(String.format("Key '%s' not found for mode '%s'!", msg.obj.toString(), KeyboardDatabase.getCurrentSelectedKey().getName()));
                                break;
                            }
                            // Code 0 and the first 73 go out now; the second 73 and code 50 follow
                            // after the delay, and no code 1 is sent.
                            app.res.KeyboardHandler.sendMessage(0, (int)key6.getCenterX(), (int)key6.getY(), 2);
                            app.res.KeyboardHandler.sendMessage(73);
                            final Handler handler2 = new Handler();
                            handler2.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    app.res.KeyboardHandler.sendMessage(73);
                                    app.res.KeyboardHandler.sendMessage(50);
                                }
                            }, KeyboardDatabase.getCurrentLayout().getDurationHold() * 4);
                            break;
                        case 47:
                            KeyboardTestRunner.setEventFlags(null, Boolean.FALSE, null, null);
                            // The search covers only the popup now shown on the keyboard view, so
                            // a popup must already be open.
                            KeyboardView current = KeyboardView.getViewById(ResourceIds.keyboardView);
                            if (current == null) {
                                if (DesignerApp.getDesignerOrNull() != null)
                                    DesignerApp.getDesignerOrNull().showErrorMessage("Keyboard View is NULL!");
                                // A missing view or popup returns and skips onInputEvent, while a
                                // missing key breaks and reaches it.
                                return;
                            }
                            KeyboardPage currentKeyboardPopup = current.getCurrentlyShownKeyboardPopup();
                            if (currentKeyboardPopup == null) {
                                if (DesignerApp.getDesignerOrNull() != null)
                                    DesignerApp.getDesignerOrNull().showErrorMessage("Keyboard Popup is NULL!");
                                return;
                            }
                            GridCell key7 = currentKeyboardPopup.findKeyByText(msg.obj.toString());
                            if (key7 == null) {
                                if (DesignerApp.getDesignerOrNull() != null)
                                    DesignerApp.getDesignerOrNull().showErrorMessage(String.format("Key '%s' not found in popup!", msg.obj.toString()));
                                break;
                            }
                            // Unlike the main-key cases, this one uses the cell's center y and
                            // sends only code 1 at that point, then 73 and 50.
                            app.res.KeyboardHandler.sendMessage(1, (int)key7.getCenterX(), (int)key7.getCenterY(), 2);
                            app.res.KeyboardHandler.sendMessage(73);
                            app.res.KeyboardHandler.sendMessage(50);
                            break;
                        case 48:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            // msg.arg1 gives the popup's row count.
                            KeyboardEditorDialog.setPopupRowCount(msg.arg1);
                            break;
                        case 49:
                            // Builds a VIEW intent for a fixed web address and starts it only when
                            // a main activity exists.
                            Intent i = new Intent("android.intent.action.VIEW");
                            i.setData(Uri.parse("https://www.app-vendor.example/testing/testing.php"));
                            if(DesignerApp.getMainActivity() != null) {
                                DesignerApp.getMainActivity().startActivity(i);
                            }
                            break;
                        case 50:
                            // msg.obj names the layout to export, and it is wrapped in a
                            // one-element list.
                            KeyboardDesign design = KeyboardDatabase.findLayoutByName(msg.obj.toString());
                            ArrayList<KeyboardDesign> designs = new ArrayList<KeyboardDesign>();
                            designs.add(design);
                            if(DesignerApp.getEditor() != null) {
                                // The exported text gets "01" in front and becomes the editor's
                                // pending text; with no editor nothing is set, but code 106 is
                                // still posted.
                                DesignerApp.getEditor().setPendingText("01" + KeyboardDatabase.exportDesigns(designs,new ArrayList<>(),"","","", 3,false));
                            }
                            app.res.KeyboardHandler.sendMessage(106);
                            break;
                        case 51:
                            if(DesignerApp.getEditor() != null) {
                                // Commits an empty string with msg.arg1 and true to the editor,
                                // only when an editor exists.
                                DesignerApp.getEditor().commitTextToField("", msg.arg1, true);
                            }
                            break;
                        case 52:
                            // Resets StubHelper and sets no flags.
                            StubHelper.reset();
                            break;
                        case 54:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            // Both the designer and its page editor are checked, so this case does
                            // nothing when either is absent.
                            if(DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor() != null){
                                DesignerApp.getDesignerOrNull().getPageEditor().clearSelection();
                            }
                            break;
                        case 55:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            ControlsDialog.addItem();
                            break;
                        case 56:
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            // Saves the controls dialog's items and dismisses it.
                            ControlsDialog.saveAndDismiss();
                            break;
                        case 57:
                            // The dialog is dismissed and the design marked as selected before the
                            // flags are set and code 50 is posted.
                            KeyboardDialogFragment.dismissDialog(0);
                            app.res.KeyboardHandler.setDesignSelected();
                            KeyboardTestRunner.setEventFlags(Boolean.TRUE, Boolean.TRUE, null, Boolean.TRUE);
                            app.res.KeyboardHandler.sendMessage(50);
                            break;
                        default:
                            break;
                    }
                    // Runs after every case that ends with break, including unknown codes.
                    KeyboardTestRunner.onInputEvent(4, 0);
                }
                catch(Exception e){
                    // Clears the runner's running state before the error is shown.
                    KeyboardTestRunner.clearRunning();
                    // Uses the exception's message as the tip text, which is null when the
                    // exception carries none.
                    TipDialog.showText("Testing Error", e.getMessage(), "OK");
                    // Rethrowing lets the exception leave handleMessage on the main thread after
                    // the dialog has been requested.
                    throw e;
                }
            }
        }.run();
    }

    /**
     * compute relative x position (e.g. for a swipe)
     * @param key key to start from
     * @param position 3=right 5=left, other values keep the key's x
     * @return x position
     */
    private int computeAdjustedX(PageLayout key, int position) {
        // Starts from the key's center x, truncated to int. The float product is added or
        // subtracted and the compound assignment truncates again, so center 100 and width 40 give
        // 20 for position 5 and 180 for position 3.
        int ax = (int) key.getCenterX();
        switch (position) {
            case 5: ax -= key.getWidth() * 2.0F; break;
            case 3: ax += key.getWidth() * 2.0F; break;
        }
        return ax;
    }

    /**
     * compute relative y position (e.g. for a swipe)
     * @param key key to start from
     * @param position 2=up 4=down, other values keep the key's y
     * @return y position
     */
    private int computeAdjustedY(PageLayout key, int position) {
        // Starts from the key's top y, not its center. Height 50 with y 300 gives 200 for position
        // 2 and 400 for position 4, while positions 3 and 5 keep 300.
        int ay = (int) key.getY();
        switch (position) {
            case 2: ay -= key.getHeight() * 2.0F; break;
            case 4: ay += key.getHeight() * 2.0F; break;
        }
        return ay;
    }

}
