package de.renrivia.keyboarddesigner;

import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;


import de.renrivia.keyboarddesigner.CalendarCalculator.CalculatorImageView;
import de.renrivia.keyboarddesigner.Controls.AssistantView;
import de.renrivia.keyboarddesigner.Controls.KeyboardPositioner;
import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import de.renrivia.keyboarddesigner.Controls.TextInputControl;
import de.renrivia.keyboarddesigner.Controls.UIControls;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.res.EditorVisibilityRunnable;
import app.res.EditorInputFilter;
import app.res.EditorClipboardListener;
import app.res.EditorSaveRunnable;
import app.res.EditorStartRunnable;
import app.DesignOptions;
import app.DialogRunnable;
import app.res.DrawableResIds;
import app.res.EditorFlushRunnable;
import app.res.EditorPasteRunnable;
import app.res.EditorResumeRunnable;
import app.res.EditorUpdateRunnable;
import app.res.ResourceIds;
import app.res.KeyboardHandler;
import app.res.EditorSyncRunnable;
import app.res.EditorToggleRunnable;
import app.res.LayoutResIds;
import app.res.EditorCloseRunnable;
import app.res.WindowMetricsInsets;
import app.res.EditorRefreshRunnable;
import app.res.EditorCommitRunnable;
import app.PreviewVisibilityRunnable;
import app.res.EditorFinishRunnable;
import app.res.EditorReloadRunnable;
import app.res.EditorSelectRunnable;
import app.res.EditorStopRunnable;
import app.res.EditorAttachRunnable;
import app.res.EditorDetachRunnable;
import app.res.EditorTickRunnable;
import app.res.ResourceIds2;
import app.res.WindowInsetsTypes;
import app.res.EditorCursorRunnable;
import app.res.EditorApplyRunnable;
import app.TextInputRunnable;
import app.res.InsetsIgnoringVisibility;

import app.core.DesignerApp;
import app.core.ExportUtils;
import app.core.Entitlements;
import app.core.CallQueue;
import app.core.KeySequence;
import app.core.ClipboardHelper;
import app.core.Features;
import app.core.FormatPrefs;
import app.core.WordLoadTask;
import app.core.KeyboardDatabase;
import app.core.StickureDrawer;
import app.core.TextState;
import app.core.StringResources;
import app.core.StyleHelper;
import app.core.FileUtils;

import app.calc.CalcEntry;
import app.calc.ActionHandler;

import app.script.ScriptExecution;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.TextRow;
import app.ui.ItemBrowserPanel;
import app.ui.StickureEditorHolder;
import app.ui.TextHistoryAdapter;

import app.keyboard.TextWord;
import app.keyboard.KeyboardKey2;
import app.keyboard.TextLine;
import app.keyboard.KeyboardKey;
import app.keyboard.Note;
import app.keyboard.ActionRecord;
import app.keyboard.KeyboardDesign;
import app.keyboard.Member;
import app.keyboard.KeyboardPage;
import app.keyboard.Category;
import app.keyboard.KeyboardPage2;
import app.keyboard.CandidateStrip;
import app.keyboard.Tooltip;

import app.keyboard2.KeyboardTestRunner;

import cache.CacheCleaner;

import tutorial.Tutorial;

import similarity.SimilarityUtils;

/**
 * Besides being the input method, the service receives wearable data changes (onDataChanged),
 * spell checker callbacks, and clicks from every panel button that initAuxPanels, initBottomPanels
 * and showConfirmPanel wire to this.
 */
public class EditorConnector extends InputMethodService implements DataClient.OnDataChangedListener,
        SpellCheckerSession.SpellCheckerSessionListener, View.OnClickListener {
    /**
     * The moving end of the selection while selection mode is on. moveCursor directions 1 and 3
     * step it by one character, and handleSelectionCommand and onUpdateSelection reset it.
     */
    private static int selectionAnchor;
    /**
     * Set to 1 or 2 by moveCursor when an up or down arrow is sent in selection mode, and 0
     * otherwise. The next onUpdateSelection uses it to stretch the selection back out to where the
     * arrow moved the caret, then clears it.
     */
    private static int pendingSelectionSide;
    /**
     * Valid values run from 1 to KeyboardKey.symbolBitmap(), and setSizeLevel ignores anything
     * outside that range. The value is passed to design.arrange in onStartInput and shown in
     * getStatusText.
     */
    private static int sizeLevel = 1;
    private static boolean isPasswordField;
    private static boolean capitalizeSentences;
    private static boolean capitalizeWords;
    /**
     * Set when applyAutoSpaceAfter switches to the auto-shift mode. consumePendingAutoSpace clears
     * it and switches back on the next key event, so the shift applies to one key only.
     */
    private static boolean hasPendingAutoSpace;
    private static boolean multiLineInput;
    private static boolean supportsGifInput;
    private static boolean isTerminalApp;
    private static boolean clipboardHistoryEnabled = true;
    /**
     * The editor's action id masked in onStartInput. performEditorAction sends it, and
     * getImeAction maps it to the value the keys display.
     */
    private static int imeActionId;
    private static boolean isLandscape;
    /**
     * While true, cursor moves and drags extend the selection instead of moving the caret.
     * selectionStart and selectionEnd hold its bounds between calls.
     */
    private static boolean selectionModeActive;
    private static int selectionStart;
    private static int selectionEnd;
    private ItemBrowserPanel assistantController;
    private TextInputControl textField;
    private TextRow popupDialog;
    private String currentPackage;
    private RelativeLayout rootLayout;
    /**
     * Offsets for the floating keyboard in dp, one pair per orientation. -1 means no stored value
     * and is treated as 0 by updatePreviewLayout, while hasCustomPosition counts only positive
     * values.
     */
    private int landscapeY;
    private KeyboardView keyboardView;
    private int portraitX;
    private KeyboardView previewKeyboardView;
    private int portraitY;
    private AssistantView assistantView;
    /**
     * dragOffsetX and dragOffsetY are -1 until the first dragPosition call of a drag records the
     * distance between the touch and the keyboard origin.
     */
    private int dragOffsetX;
    private LinearLayout suggestionBar;
    private int dragOffsetY;
    private LinearLayout clipboardPanel;
    /**
     * The target id that startPositionDrag and showKeyboardPosition receive and pass on to
     * KeyboardDatabase.saveKeyboardXyz.
     */
    private int positionTarget;
    private LinearLayout confirmPanel;
    /**
     * Chooses what applyTextInput and closeTextInput do when the overlay closes: 1 scene name, 2
     * description, 3 label, 4 to 6 script input, 7 the notice from requestWearSync, 8 the
     * calculator format. 0 matches none of these.
     */
    private int dialogType;
    private LinearLayout topPanel;
    private LinearLayout secondPanel;
    private RelativeLayout overlayLayout;
    /**
     * The raw EditorInfo.inputType of the current field, kept so reloadDesignForInput can pick the
     * design again later.
     */
    private int inputType;
    private TextView spellText;
    private TextView spellTitle;
    private TextView clipboardTitle;
    private TextView hintLabel;
    private ProgressBar progressBar;
    private ActionHandler calculatorController;
    private Button spellButton;
    private Button actionButton;
    private ListView historyList;
    private StickureEditorHolder designController;
    /**
     * Text queued for the next editor. onStartInput inserts it and counts the attempt in
     * pendingCount, and drops it once the field holds at least its length or after the second
     * attempt.
     */
    private CharSequence pendingText = null;
    private int pendingCount = 0;
    /**
     * Becomes true once the editor has reported a selection update since onStartInput. While it is
     * false, insertSequence adds a key-down of code 0 and performDelete falls back to DEL key
     * events at the text start.
     */
    private boolean selectionChanged = false;
    private boolean isSpellShown = false;
    private boolean spellCheckRunning = false;
    private boolean isOwnAppEditing = false;
    private boolean forcedPreview = false;
    /**
     * Raw lists holding Note entries, newest first. clipboardHistory holds copied text, and
     * pinnedClips holds text saved from fields. Both are persisted as JSON by saveList.
     */
    private final List clipboardHistory = new ArrayList<>();
    private final List pinnedClips = new ArrayList<>();
    /**
     * Key codes of latched modifier keys (Ctrl, Alt, Shift), stored as Integer. getMetaFlags turns
     * them into KeyEvent meta flags.
     */
    private final List pressedKeyCodes = new ArrayList<>();
    private boolean isClipboardListShown = false;
    private boolean isConfirmShown = false;
    private boolean isSecondPanelShown = false;
    private boolean isTopPanelShown = false;
    private boolean isToolbarShown = false;
    /**
     * Which first-run question the confirm panel shows. 0 is the opening question, 1 the settings
     * question and 2 the tutorial question. onClick reads it to decide what the yes and no buttons
     * do.
     */
    private int spellMode = 0;
    /**
     * UTF_16 is the normal mode. In UTF_8 mode insertSequence skips the key-event path and commits
     * text converted by FileUtils.utf8ToLatin1.
     */
    private Charset charset = StandardCharsets.UTF_16;
    private boolean isInitialized = false;
    private String pendingFilePath = null;
    /**
     * Bit set of text styles toggled by toggleMetaKey. When it is non-zero, commitKeyText styles
     * the text through FileUtils.applyTextStyles before committing.
     */
    private int metaState = 0;
    private boolean selectionCaptured = false;
    private int dragStartX = 0;
    private int dragSelStart = 0;
    private int dragSelEnd = 0;
    /**
     * Selection saved by moveCursor direction 11 and restored by direction 12.
     */
    private int savedSelStart = 0;
    private int savedSelEnd = 0;
    /**
     * True right after commitWithSuffix appended a space. A following punctuation key in
     * commitSequence then removes that space and puts it after the punctuation, and any deletion
     * clears the flag.
     */
    private boolean autoSpaceInserted = false;
    private int lastScreenWidth = 0;
    private int landscapeX = -1;
    /**
     * isHintShown marks the text-input overlay as open, and isEditPanelShown marks the message
     * dialog as open. setCalculatorActive closes whichever is set.
     */
    private boolean isHintShown = false;
    private boolean isEditPanelShown = false;
    /**
     * Ready flags for the lazily inflated panels. Each init method sets its flag, and callers
     * check the flag before touching that panel's views, which stay null until then.
     */
    private boolean isAuxPanelsReady = false;
    private boolean isBottomPanelsReady = false;
    private boolean isSpellPanelReady = false;
    private boolean isSpellTextReady = false;
    private boolean isTitlePanelReady = false;
    private boolean isEmojiPanelReady = false;
    private boolean isAssistantReady = false;
    /**
     * Set when the editor action was sent. refreshSelectionState then does not save the text an
     * app clears after sending as a history entry.
     */
    private boolean actionPerformed = false;
    /**
     * The last input that passed filterInputChars. Rejected input is replaced by this value.
     */
    private CharSequence lastAcceptedText = "";
    private int pendingSelectStart = -1;
    /**
     * Set by showToolbar and read by commitSpellSuggestion to choose among insert-after,
     * replace-selection, replace-partial-word and replace-word.
     */
    private int pasteMode = -1;
    /**
     * True only when the keyboard floats at a custom x and y. applyWindowInsets then adds no
     * bottom padding for system bars.
     */
    private boolean skipInsetPadding = true;
    private EditorClipboardListener clipboardListener;

    /**
     * Static bridges like this one let runnables and listeners in other classes reach the private
     * members. They pass the arguments through unchanged.
     */
    public static void showTextInputFromConnector(EditorConnector connector, int i, String s, int i1, String s2,
            int i2, String s3, boolean z) {
        connector.showTextInput(i, s, i1, s2, i2, s3, z);
    }

    /**
     * Reports input event 5 to KeyboardTestRunner. notifyEditorState and notifyLayout send the
     * same event.
     */
    private static void notifyEditorChanged() {
        KeyboardTestRunner.onInputEvent(5, 0);
    }

    /**
     * Records the touch x and the selection at drag start. dragCursor measures every later
     * position against these values until endCursorDrag clears selectionCaptured.
     */
    private void beginCursorDrag() {
        selectionCaptured = true;
        dragStartX = (int) KeyboardHandler.lastX();
        int state = TextState.current();
        dragSelStart = TextState.selectionStart(state);
        dragSelEnd = TextState.selectionEnd(state);
    }

    private void setTextFieldSelection(int i) {
        textField.setCursorPosition(i);
    }

    private void applyTextInput() {
        // Returns when the overlay was never inflated, so onStartInput and setPreviewVisible can
        // call this before any text dialog existed.
        if (!isBottomPanelsReady) {
            return;
        }
        isHintShown = false;
        overlayLayout.setVisibility(8);
        textField.setVisible(false);
        // The dialog type is not reset here, so the value shown when the overlay opened decides
        // where the text goes.
        int type = this.dialogType;
        switch (type) {
            case 1:
                {
                    StickureEditorHolder editor = this.designController;
                    if (editor != null && editor.getCurrentScene() != null) {
                        this.designController.getCurrentScene().setName(textField.getText());
                        if (this.designController.getCurrentScene().getTextElement() != null) {
                            this.designController.getCurrentScene().getTextElement().setText(textField.getText());
                        }
                        this.designController.getCurrentScene().refreshState();
                        this.designController.refreshEditor();
                        this.designController.updateEditor();
                        keyboardView.setVisibility(8);
                        showTopPanelAsync();
                        KeyboardDatabase.savePage(this.designController.getCurrentScene(), true, true);
                    }
                    break;
                }
            case 2:
                {
                    StickureEditorHolder editor = this.designController;
                    if (editor != null && editor.getCurrentScene() != null) {
                        // Descriptions are stored upper-cased with Locale.ROOT, so the result does
                        // not depend on the device language.
                        this.designController.getCurrentScene().updateDescription(textField.getText().toUpperCase(Locale.ROOT));
                        this.designController.refreshEditor();
                        this.designController.updateEditor();
                        keyboardView.setVisibility(8);
                        showTopPanelAsync();
                        KeyboardDatabase.savePage(this.designController.getCurrentScene(), true, false);
                    }
                    break;
                }
            case 3:
                {
                    StickureEditorHolder editor = this.designController;
                    if (editor != null && editor.getCurrentScene() != null) {
                        this.designController.setLabel(textField.getText());
                        keyboardView.setVisibility(8);
                        showTopPanelAsync();
                        KeyboardDatabase.savePage(this.designController.getCurrentScene(), true, true);
                    }
                    break;
                }
            case 4:
            case 5:
            case 6:
                // Type 6 is answered by the dialog buttons in onTextPanelAction, so closing the
                // overlay continues the script with an empty answer. Types 4 and 5 continue it
                // with the typed text.
                ScriptExecution.continueWith(type == 6 ? "" : textField.getText(), this.dialogType);
                break;
            case 8:
                // Type 8 is the calculator format editor, and closing it turns the calculator off.
                setCalculatorActive(false);
                break;
            default:
                break;
        }
    }

    /**
     * z true brings the keys back. With z false and the toolbar shown, the calculator replaces the
     * keys. Nothing happens until initCalculator has created the preview keyboard, which it does
     * only when a layout was current.
     */
    private void updateCalculatorVisibility(boolean z) {
        if (previewKeyboardView != null) {
            calculatorController.show(!z && isToolbarShown, 0);
            keyboardView.setVisibility(!z && isToolbarShown ? 8 : 0);
            if (z || !isToolbarShown) {
                keyboardView.refreshKeys();
            }
            // Once the toolbar is gone, the prediction caches are cleared and refreshed for the
            // keys shown again.
            if (!isToolbarShown) {
                CacheCleaner.clearAll();
                CacheCleaner.refresh();
            }
        }
    }

    /**
     * Window x is the design centre in px: 200 dp on a 300 dp design at density 2 gives 400 - 300
     * = 100. y counts dp up from the bottom: a screen of 2000 px, a 250 dp design and y 100 give a
     * top of 2000 - 500 - 200 = 1300, floored at StyleHelper.minWindowY().
     */
    private void applyWindowLayout(int width, int height, int x, int y) {
        // Below API 34 the view records the screen width as its canvas width the first time this
        // runs.
        if (Build.VERSION.SDK_INT < 34) {
            keyboardView.setOriginalCanvasWidthPIIfNotDoneYet(StyleHelper.getScreenWidth());
        }
        Window window = getWindow().getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            int top = 0;
            // Only a positive x with a design centres the window there. An x of 0 or less leaves
            // the window at x 0.
            attributes.x = x > 0 && keyboardView.getViewKeyboardDesign() != null
                    ? (int) (x * StyleHelper.density - keyboardView.getViewKeyboardDesign().getWidth() / 2.0F * StyleHelper.density) : 0;
            // A y of 0 keeps the top at 0. Any other y is converted from dp above the bottom into
            // a window top in px.
            if (y != 0 && keyboardView.getViewKeyboardDesign() != null) {
                float screenHeight = StyleHelper.getScreenHeight();
                float designHeight = keyboardView.getViewKeyboardDesign().getHeight();
                float density = StyleHelper.density;
                top = (int) Math.max(screenHeight - designHeight * density - y * density, StyleHelper.minWindowY());
            }
            attributes.y = top;
            attributes.width = width;
            attributes.height = height;
            keyboardView.setWindowParamsForUpdate(attributes);
        }
        DesignerApp.runOnMain(new EditorSyncRunnable(this));
    }

    /**
     * z true shows the calculator and its preview keyboard in place of the keys. z false applies
     * any open text input first and then refreshes the keys and the caches.
     */
    private void setPreviewVisible(boolean z, int i) {
        View preview = this.previewKeyboardView;
        if (preview != null) {
            preview.setVisibility(z ? 0 : 8);
            // The calculator takes the place of the keys, at their height.
            rootLayout.findViewById(ResourceIds.calculatorImage).getLayoutParams().height = keyboardView.getLayoutParams().height;
            calculatorController.show(z, i);
            keyboardView.setVisibility(!z ? 0 : 8);
            if (!z) {
                applyTextInput();
            }
            if (!z) {
                keyboardView.refreshKeys();
                CacheCleaner.clearAll();
                CacheCleaner.refresh();
            }
        }
    }

    private static void refreshKeyboardState() {
        DesignerApp.getMainActivity().getEditorPage().refreshLayout();
    }

    /**
     * Title and adapter are set after layoutHistoryPanel, because that method writes the
     * text-history title and would otherwise overwrite the clipboard title. Adapter view type 1
     * marks the clipboard list.
     */
    private void showClipboardHistory() {
        if (!isTitlePanelReady) {
            initTitlePanel();
        }
        clipboardPanel.setVisibility(0);
        keyboardView.setVisibility(8);
        layoutHistoryPanel();
        clipboardTitle.setText(ResourceIds2.clipboardHistoryTitle);
        historyList.setAdapter(new TextHistoryAdapter(this, clipboardHistory, 1));
        isClipboardListShown = true;
    }

    /**
     * Same layout as showClipboardHistory, but adapter view type 0 marks the pinned list.
     * removeClipboardEntry reads the type back to pick the list.
     */
    private void showPinnedClips() {
        if (!isTitlePanelReady) {
            initTitlePanel();
        }
        clipboardPanel.setVisibility(0);
        keyboardView.setVisibility(8);
        layoutHistoryPanel();
        clipboardTitle.setText(ResourceIds2.textHistoryTitle);
        historyList.setAdapter(new TextHistoryAdapter(this, pinnedClips, 0));
        isClipboardListShown = true;
    }

    private void applyEdgeToEdgeInsets() {
        // Only from API 35 on does the flush runnable run on the main thread to apply edge-to-edge
        // handling.
        if (Build.VERSION.SDK_INT >= 35) {
            DesignerApp.runOnMain(new EditorFlushRunnable(this));
        }
    }

    private void setKeyboardVisible(boolean z) {
        keyboardView.setVisibility(z ? 0 : 8);
    }

    private void setPasteButtonEnabled(boolean z) {
        StyleHelper.setButtonEnabled((Button) rootLayout.findViewById(ResourceIds.sendButton), z);
    }

    /**
     * Closes the message dialog. For type 7 it stores the current app version under both notice
     * keys and saves, which is the notice requestWearSync opens.
     */
    private void closeTextInput() {
        if (!isBottomPanelsReady) {
            return;
        }
        isEditPanelShown = false;
        overlayLayout.setVisibility(8);
        popupDialog.setVisible(false);
        if (dialogType == 7) {
            KeyboardDatabase.setSetting(KeyboardDatabase.keyWearNotice, DesignerApp.getAppVersion());
            KeyboardDatabase.setSetting(KeyboardDatabase.keyNotice, DesignerApp.getAppVersion());
            KeyboardDatabase.save();
        }
    }

    private void showTopPanel() {
        View panel = this.topPanel;
        if (panel != null) {
            panel.setVisibility(0);
        }
        keyboardView.setVisibility(8);
        isTopPanelShown = true;
    }

    private void setSecondButtonEnabled(boolean z) {
        StyleHelper.setButtonEnabled((Button) rootLayout.findViewById(ResourceIds.resetButton), z);
    }

    /**
     * Stickers need premium access or an editor that accepts GIF content. Otherwise a message
     * shows for 3000 ms. Mode 1 opens the send category at 8 dp height, and any other mode opens
     * the sticker category at 244 dp.
     */
    private void showSecondaryPanel(int i) {
        if (!Entitlements.isPremium() && !supportsGifInput) {
            keyboardView.showMessage(StringResources.getString2(ResourceIds2.stickersNotSupported), 3000);
        } else {
            if (!isAuxPanelsReady) {
                initAuxPanels();
            }
            StyleHelper.setButtonBackground((Button) rootLayout.findViewById(ResourceIds.resetButton), true);
            this.secondPanel.setVisibility(0);
            keyboardView.setVisibility(8);
            isSecondPanelShown = true;
            assistantController.setMode(i);
            assistantController.setHeightDp(i != 1 ? 244 : 8);
            assistantController.setSelectedItem(i == 1 ? Category.getSendCategory() : Category.getStickuresCategory());
        }
    }

    /**
     * Turns on shift for the next key when the editor asks for word or sentence capitals. Words:
     * the character before the caret is missing or a space. Sentences: the two characters before
     * it are missing, empty, ". ", "! " or "? ". For example, "Hi. " with the caret at the end
     * yields ". " and shifts. The mode is found with the portrait flag, and hasPendingAutoSpace
     * makes the next key event switch back.
     */
    public static boolean applyAutoSpaceAfter(int state) {
        KeyboardDesign design = KeyboardDatabase.getCurrentLayout();
        boolean applied = false;
        if (capitalizeWords) {
            CharSequence before = TextState.charBeforeSelection(state);
            // findMode takes !isLandscape, meaning portrait, while autoShiftLayout below takes
            // isLandscape directly.
            if ((before == null || before.equals(" ")) && design != null && design.findMode(!isLandscape) != null) {
                KeyboardDatabase.moveSelection(design.findMode(!isLandscape));
                hasPendingAutoSpace = true;
                Member layout = design.autoShiftLayout(isLandscape);
                if (layout != null) {
                    KeyboardDatabase.applyAutoShiftLayout(layout);
                }
                applied = true;
            }
        }
        if (capitalizeSentences) {
            CharSequence before = TextState.twoCharsBeforeSelection(state);
            if ((before == null || before.length() == 0 || before.equals(". ") || before.equals("! ")
                    || before.equals("? ")) && design != null && design.findMode(!isLandscape) != null) {
                KeyboardDatabase.moveSelection(design.findMode(!isLandscape));
                hasPendingAutoSpace = true;
                Member layout = design.autoShiftLayout(isLandscape);
                if (layout != null) {
                    KeyboardDatabase.applyAutoShiftLayout(layout);
                }
                // The sentence branch returns at once. A word-branch match alone is reported
                // through applied.
                return true;
            }
        }
        return applied;
    }

    private void initAssistantView() {
        AssistantView view = (AssistantView) rootLayout.findViewById(ResourceIds.assistantView);
        assistantView = view;
        // The assistant view handles its own touches.
        view.setOnTouchListener(view);
        isAssistantReady = true;
    }

    /**
     * The message goes through Html.fromHtml, and a button shows only when its label is non-empty.
     * requestWearSync passes two empty labels to get a message without buttons. The text field is
     * hidden so the overlay shows only the message box.
     */
    private void showDialog(int type, String title, String message, String positive, String negative) {
        if (!isBottomPanelsReady) {
            initBottomPanels();
        }
        isEditPanelShown = true;
        this.dialogType = type;
        keyboardView.setVisibility(0);
        overlayLayout.setVisibility(0);
        popupDialog.setVisible(true);
        popupDialog.setValueText(title);
        popupDialog.setExtraText(Html.fromHtml(message));
        popupDialog.setLeftButton(!positive.isEmpty(), positive, this);
        popupDialog.setRightButton(!negative.isEmpty(), negative, this);
        textField.setVisible(false);
    }

    /**
     * Runs once. The preview keyboard is only created when a layout is current, and otherwise
     * updateCalculatorVisibility and setPreviewVisible stay inactive.
     */
    private void initCalculator() {
        if (calculatorController == null) {
            calculatorController = new ActionHandler((CalculatorImageView) rootLayout.findViewById(ResourceIds.calculatorImage));
            rootLayout.findViewById(ResourceIds.calculatorImage).setOnTouchListener(KeyboardHandler.getInstance());
            if (KeyboardDatabase.getCurrentLayout() != null) {
                initKeyboardPreview();
            }
        }
    }

    /**
     * Filter for the overlay text field, following InputFilter: returning source keeps the input,
     * and anything else replaces it. Empty source (a deletion) passes. allowed is inserted into a
     * regex character class as is, so "0-9" becomes "[0-9]+". After "5" is accepted, a following
     * "x" is replaced by "5".
     */
    private CharSequence filterInputChars(String allowed, CharSequence source, int start, int end, Spanned dest,
            int dstart, int dend) {
        if (source.equals("")) {
            return "";
        }
        if (source.toString().matches(String.format("[%s]+", allowed))) {
            this.lastAcceptedText = source;
            return source;
        }
        return this.lastAcceptedText;
    }

    private void layoutHistoryPanel() {
        // The panel takes the keys' height so swapping it in does not resize the window.
        clipboardPanel.getLayoutParams().height = keyboardView.getLayoutParams().height;
        clipboardTitle.setText(ResourceIds2.textHistoryTitle);
        if (KeyboardDatabase.getCurrentLayout() != null) {
            clipboardPanel.setBackgroundColor(KeyboardDatabase.getCurrentLayout().getColorKeyboardBackground().getPaint(-1).getColor());
            clipboardTitle.setTextColor(KeyboardDatabase.getCurrentLayout().getKeyColorSet().getFore().getPaint(-1).getColor());
            clipboardTitle.setBackgroundColor(
                    KeyboardDatabase.getCurrentLayout().getKeyColorSet().getBack().getPaint(-1).getColor());
            // The design's base font size is in px. It is divided by density and applied as sp
            // (unit 2), so 32 px at density 2 becomes 16 sp.
            clipboardTitle.setTextSize(2, KeyboardDatabase.getCurrentLayout().getBaseFontSize() / StyleHelper.density);
        }
    }

    /**
     * Prepares the warning shown when imported data is cut off. The ready flag is set even without
     * a keyboard view, and updateSpellState then calls setVisibility on spellTitle.
     */
    private void initSpellText() {
        if (keyboardView != null) {
            spellTitle = StyleHelper.setTextResource(rootLayout.findViewById(ResourceIds.importWarning), ResourceIds2.importIncomplete);
            spellTitle.setTextColor(StyleHelper.getColor(22));
        }
        isSpellTextReady = true;
    }

    /**
     * Opens the overlay's text field for a dialog type. The allowed-character filter is set only
     * when allowedChars is non-empty. With moveCursorToEnd the caret goes after the initial text,
     * or to 0 for null text.
     */
    private void showTextInput(int type, String title, int inputType, String text, int maxLength, String allowedChars,
            boolean moveCursorToEnd) {
        if (!isBottomPanelsReady) {
            initBottomPanels();
        }
        isHintShown = true;
        this.dialogType = type;
        keyboardView.setVisibility(0);
        overlayLayout.setVisibility(0);
        textField.setVisible(true);
        textField.setTitleText(title);
        textField.setInputType(inputType);
        textField.setTextWithoutFlag(text);
        textField.addLengthFilter(maxLength);
        if (allowedChars != null && !allowedChars.isEmpty()) {
            textField.setFilters(new InputFilter[]{new EditorInputFilter(this, allowedChars)});
        }
        if (moveCursorToEnd) {
            textField.setCursorPosition(text != null ? text.length() : 0);
        }
        textField.requestInputFocus();
    }

    private void initTitlePanel() {
        clipboardPanel = (LinearLayout) rootLayout.findViewById(ResourceIds.clipboardPanel);
        clipboardTitle = StyleHelper.setTextResource(rootLayout.findViewById(ResourceIds.clipboardTitle), ResourceIds2.textHistoryTitle);
        historyList = (ListView) rootLayout.findViewById(ResourceIds.clipboardList);
        isTitlePanelReady = true;
    }

    /**
     * Inserts the key text into the overlay field instead of the editor.
     */
    private void setTextFieldText(KeySequence chars) {
        textField.insertText(chars.toString());
    }

    /**
     * True only when the editor belongs to this file's own package, the main activity shows page 3
     * and its editor page is editing. isPreviewEditing combines this with forcedPreview.
     */
    private void checkOwnAppEditing(EditorInfo info) {
        isOwnAppEditing = DesignerApp.getMainActivity() != null && DesignerApp.getMainActivity().getPager().getCurrentItem() == 3
                && info.packageName.equals("de.renrivia.keyboarddesigner")
                && DesignerApp.getMainActivity().getEditorPage() != null
                && DesignerApp.getMainActivity().getEditorPage().isEditing();
    }

    /**
     * Builds the import bar. Its close button is handled by KeyboardHandler, while the start
     * button is styled later in updateSpellState.
     */
    private void initSpellPanel() {
        suggestionBar = (LinearLayout) rootLayout.findViewById(ResourceIds.importPanel);
        progressBar = StyleHelper.asProgressBar(rootLayout.findViewById(ResourceIds.importProgress));
        suggestionBar.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.panelDark : DrawableResIds.panelLight);
        spellText = StyleHelper.setTextResource(suggestionBar.findViewById(ResourceIds.importStatus), ResourceIds2.importDesign);
        actionButton = StyleHelper.styleButton((Button) suggestionBar.findViewById(ResourceIds.importCloseButton), KeyboardHandler.getInstance());
        isSpellPanelReady = true;
    }

    // Exported data is complete when every "AppName" entry has its end marker.
    private boolean containsEndMarker(String s) {
        // Two "AppName" entries with two end markers count as complete. Text cut off inside the
        // second design gives 2 against 1 and shows the warning.
        return FileUtils.countOccurrences("AppName", s) == FileUtils.countOccurrences("\"End\":true}", s);
    }

    /**
     * The confirm panel carries the first-run questions. Its ready flag is named
     * isEmojiPanelReady.
     */
    private void initConfirmPanel() {
        confirmPanel = (LinearLayout) rootLayout.findViewById(ResourceIds.confirmPanel);
        isEmojiPanelReady = true;
    }

    private void requestWearSync() {
        // Outside compact mode and when the database asks for it, the support notice opens as
        // dialog type 7 with no buttons. It is closed through the overlay.
        if (!DesignerApp.isCompactMode() && KeyboardDatabase.shouldSendWearNotice()) {
            showDialogAsync(DesignerApp.buildSupportInfo(getApplicationContext()), DesignerApp.buildExtraInfo(), "", "", 7);
        }
    }

    /**
     * Inflates the sticker editor (243 dp, compact, editable) and the sticker browser bound to it.
     * The send, reset and close buttons report to onClick, and reset stays disabled until
     * updateResetButton sees changes.
     */
    private void initAuxPanels() {
        topPanel = (LinearLayout) rootLayout.findViewById(ResourceIds.stickurePanel);
        topPanel.setBackgroundResource(DrawableResIds.panelBackground);
        designController = new StickureEditorHolder(-1, topPanel);
        designController.setEditingEnabled(true);
        designController.setHeightDp(243);
        designController.setCompact(true);
        secondPanel = (LinearLayout) rootLayout.findViewById(ResourceIds.stickureBrowserPanel);
        secondPanel.setBackgroundResource(DrawableResIds.panelBackground);
        assistantController = new ItemBrowserPanel(rootLayout.findViewById(ResourceIds.stickureBrowser), designController);
        assistantController.init();
        StyleHelper.setButtonBackground(StyleHelper.styleButton((Button) rootLayout.findViewById(ResourceIds.sendButton), this), true);
        StyleHelper.setButtonBackground(StyleHelper.styleButton((Button) rootLayout.findViewById(ResourceIds.resetButton), this), true);
        StyleHelper.setButtonBackground(StyleHelper.styleButton((Button) rootLayout.findViewById(ResourceIds.closeButton), this), true);
        setSecondButtonEnabled(false);
        isAuxPanelsReady = true;
    }

    private void initBottomPanels() {
        overlayLayout = (RelativeLayout) rootLayout.findViewById(ResourceIds.inputOverlay);
        StyleHelper.styleOverlay(overlayLayout, true);
        overlayLayout.setBackgroundResource(DrawableResIds.panelDark);
        // 131073 is TYPE_CLASS_TEXT plus TYPE_TEXT_FLAG_MULTI_LINE, and the IME option 4 set below
        // is IME_ACTION_SEND.
        textField = new TextInputControl(-1, rootLayout.findViewById(ResourceIds.inputField), "", 290, 18, 131073);
        textField.setCloseable(true);
        textField.setImeOptions(4);
        textField.initialize();
        popupDialog = new TextRow(ResourceIds2.messageTitle, ResourceIds2.messageTitle, rootLayout.findViewById(ResourceIds.messageBox));
        popupDialog.setCloseable(true);
        popupDialog.setMaxLines(5);
        hintLabel = StyleHelper.setIconTextButton((TextView) rootLayout.findViewById(ResourceIds.overlayClose), DrawableResIds.closeIcon, this);
        StyleHelper.styleLink(hintLabel, true);
        isBottomPanelsReady = true;
    }

    /**
     * Returns whether a popup was closed, so onKeyDown can consume the back key. The ||
     * short-circuits, so the secondary popup is only closed when no primary popup was. Selection
     * and view state are reset either way.
     */
    private boolean hideAllKeyboards() {
        KeyboardView view = keyboardView;
        if (view == null) {
            return false;
        }
        boolean closed = view.closePopup() || keyboardView.closeSecondaryPopup();
        resetKeyboardSelection();
        keyboardView.resetState();
        return closed;
    }

    /**
     * The calculator's keyboard shares the service window and KeyboardHandler with the main keys.
     */
    private void initKeyboardPreview() {
        if (previewKeyboardView == null) {
            previewKeyboardView = (KeyboardView) rootLayout.findViewById(ResourceIds.calculatorKeyboard);
            previewKeyboardView.setWindow(getWindow().getWindow());
            previewKeyboardView.setOnTouchListener(KeyboardHandler.getInstance());
        }
    }

    /**
     * Compares currentPackage, set earlier in onStartInput, with a fixed list of four terminal
     * client package names. pressKey then sends VT escape sequences there. info is only checked
     * for null.
     */
    private boolean isTerminalEditor(EditorInfo info) {
        if (info == null) {
            return false;
        }
        return currentPackage.equalsIgnoreCase("org.connectbot")
                || currentPackage.equalsIgnoreCase("org.woltage.irssiconnectbot")
                || currentPackage.equalsIgnoreCase("com.pslib.connectbot")
                || currentPackage.equalsIgnoreCase("sk.vx.connectbot");
    }

    /**
     * Both the length and the exact text must match. performEditorAction then plays the effect
     * instead of sending the editor action.
     */
    private boolean isEasterEggEnabled() {
        return TextState.plainTextLength() == 16 && TextState.plainText().equals("EASTEREGG#THX#KD");
    }

    private boolean acceptsGifInput(EditorInfo info) {
        String[] mimeTypes = EditorInfoCompat.getContentMimeTypes(info);
        boolean accepts = false;
        for (String mimeType : mimeTypes) {
            if (ClipDescription.compareMimeTypes(mimeType, "image/gif")) {
                accepts = true;
            }
        }
        return accepts;
    }

    public static void showKeyboardFromConnector(EditorConnector connector) {
        connector.showKeyboardAndHideBar();
    }

    private void startSpellCheck() {
        // The running flag is cleared before cancelSpellCheck runs, so that call only posts its
        // runnable and does not cancel WordLoadTask.
        spellCheckRunning = true;
        WordLoadTask.resetCancel();
        // The detected data are designs: the project reader imports them on its own thread, and
        // the keys come back.
        ExportUtils.importProject(TextState.text(TextState.current()).toString());
        spellCheckRunning = false;
        cancelSpellCheck();
    }

    /**
     * Every bit of flag must be set. For example, 16384 is TYPE_TEXT_FLAG_CAP_SENTENCES.
     */
    private boolean hasInputFlag(EditorInfo info, int flag) {
        return (info.inputType & flag) == flag;
    }

    private void registerWearListener() {
        Activity activity = DesignerApp.getActivity();
        // Throws when no activity is available. onStartInput reports that to handleError, and
        // onFinishInput swallows it.
        Objects.requireNonNull(activity);
        Wearable.getDataClient(activity).addListener(this);
    }

    public static void commitFromConnector(EditorConnector connector) {
        connector.commitTextField();
    }

    private void onTextPanelAction(View view) {
        // For dialog type 6 the pressed button's label is the script's answer. Every button then
        // closes the dialog.
        if (dialogType == 6) {
            ScriptExecution.continueWith(((TextView) view).getText().toString(), dialogType);
        }
        closeTextInput();
    }

    public static void sendCharsFromConnector(EditorConnector connector, KeySequence chars) {
        connector.setTextFieldText(chars);
    }

    private void unregisterWearListener() {
        Activity activity = DesignerApp.getActivity();
        Objects.requireNonNull(activity);
        Wearable.getDataClient(activity).removeListener(this);
    }

    public static void showTopPanelFromConnector(EditorConnector connector) {
        connector.showTopPanel();
    }

    /**
     * True for a single character in the word bar's tokenizer text when either of two routes
     * holds. Route one: shift on, not number mode, accept-on-separator set, and the current word
     * non-empty and not starting with a digit. Route two: alt on, a first candidate present, and
     * accept-on-punctuation set. commitSequence then replaces the word with the top candidate.
     */
    private boolean shouldAutoAccept(CharSequence sequence, KeyboardKey2 bar) {
        return sequence != null && sequence.length() == 1 && (bar.isShiftOn() && !bar.isNumberMode()
                && KeyboardDatabase.isSettingOne(KeyboardDatabase.keyAcceptOnSeparator)
                && TextState.currentWord(TextState.current()).length() > 0
                && !TextUtils.isDigitsOnly(TextState.currentWord(TextState.current()).subSequence(0, 1))
                || bar.isAltOn() && bar.findFirstKey() != null
                && KeyboardDatabase.isSettingOne(KeyboardDatabase.keyAcceptOnPunctuation)) && bar.getTextTokenizer().toString().contains(sequence);
    }

    public static void readClipboardFromConnector(EditorConnector connector, ClipboardManager manager) {
        connector.readClipboard(manager);
    }

    private boolean disablesLearning(EditorInfo info) {
        // True when imeOptions has IME_FLAG_NO_PERSONALIZED_LEARNING (0x1000000) set. It then
        // turns clipboard history off.
        return (info.imeOptions & 16777216) == 16777216;
    }

    public static void updateWindowInsets(EditorConnector connector) {
        connector.applyWindowInsets();
    }

    private boolean isNumberVariation(int i) {
        // 18 is TYPE_CLASS_NUMBER plus TYPE_NUMBER_VARIATION_PASSWORD.
        return i == 18;
    }

    public static void showDialogFromConnector(EditorConnector connector, int i, String s, String s2, String s3,
            String s4) {
        connector.showDialog(i, s, s2, s3, s4);
    }

    /**
     * Reads a stored list shaped as {"Elements":[...]} into Note entries. A missing or empty
     * setting gives an empty list. A parse error stops the loop but keeps the entries read before
     * it.
     */
    private List loadHistory(int key) {
        List list = new ArrayList<>();
        String json = KeyboardDatabase.getSettingString(key);
        if (json != null && !json.isEmpty()) {
            try {
                JSONObject object = new JSONObject(json);
                if (FileUtils.hasJsonArray(object, "Elements")) {
                    for (int i = 0; i < object.getJSONArray("Elements").length(); i++) {
                        JSONObject element = (JSONObject) object.getJSONArray("Elements").get(i);
                        list.add(new Note(element));
                    }
                }
            } catch (JSONException e) {}
        }
        return list;
    }

    public static CharSequence filterFromConnector(EditorConnector connector, String s, CharSequence sequence, int i,
            int i1, Spanned spanned, int i2, int i3) {
        return connector.filterInputChars(s, sequence, i, i1, spanned, i2, i3);
    }

    /**
     * Walks up the parent chain for at most 21 levels and reports true when an ancestor is GONE.
     * The view's own visibility and INVISIBLE parents are not considered.
     */
    private boolean isHiddenInParents(Object o, int depth) {
        if (o instanceof View && depth <= 20) {
            View view = (View) o;
            if (view.getParent() != null && view.getParent() instanceof View) {
                if (((View) view.getParent()).getVisibility() == 8) {
                    return true;
                }
                return isHiddenInParents(view.getParent(), depth + 1);
            }
        }
        return false;
    }

    private void loadClipboardLists() {
        // Loads each list only while it is empty, so repeated calls do not add the same items
        // again.
        if (pinnedClips.isEmpty()) {
            pinnedClips.addAll(loadHistory(KeyboardDatabase.keyTextHistory));
        }
        if (clipboardHistory.isEmpty()) {
            clipboardHistory.addAll(loadHistory(KeyboardDatabase.keyClipboard));
        }
    }

    /**
     * Stores the overlay text as the date, time or number pattern (entry types 0, 1, 2) of the
     * calculator entry, keyed by the word bar's repeat count.
     */
    private void saveEditedText() {
        String text = textField.getText();
        KeyboardDesign design = KeyboardDatabase.getCurrentLayout();
        if (design != null && DesignerApp.getEditor() != null) {
            CalcEntry entry = DesignerApp.getEditor().getCalendarEntry();
            if (entry.getType() == 0) {
                FormatPrefs.setDatePattern(design.getWordBar().getRepeatCount(), text);
            }
            if (entry.getType() == 1) {
                FormatPrefs.setTimePattern(design.getWordBar().getRepeatCount(), text);
            }
            if (entry.getType() == 2) {
                FormatPrefs.setNumberPattern(design.getWordBar().getRepeatCount(), text);
            }
        }
    }

    public static void notifyEditorChangedFromConnector() {
        notifyEditorChanged();
    }

    // Shows the import panel when the text contains exported design or layout data.
    private void updateSpellState() {
        int state = TextState.current();
        // Only the first 400 characters, with spaces removed, are checked for the data markers.
        // The full text is read only once one of them matched.
        String text = TextState.text(state).toString().substring(0, Math.min(400, TextState.length(state)));
        String compact = text.replace(" ", "");
        // During a test run whose import is not yet done, a matching file sends message 107
        // instead of showing the import bar.
        if (KeyboardTestRunner.isRunning() && !KeyboardTestRunner.isImportDone() && FileUtils.isKeyboardDesignerFile(compact)
                && (FileUtils.isDesignsJson(compact) || FileUtils.isStickuresJson(compact))) {
            KeyboardHandler.sendMessage(107);
        } else if (Features.isDesignImportEnabled()) {
            boolean looksLikeData = FileUtils.isKeyboardDesignerFile(compact);
            boolean designFound = looksLikeData && FileUtils.isDesignsJson(compact) && Features.isDesignImportEnabled();
            boolean layoutFound = looksLikeData && FileUtils.isStickuresJson(compact) && Features.isLayoutImportEnabled();
            // The keys stay visible only when no importable data was found and no import is
            // running.
            boolean showKeyboard = !designFound && !layoutFound && !this.spellCheckRunning;
            String fullText = designFound || layoutFound ? TextState.text(state).toString().replace(" ", "") : "";
            boolean incomplete = (designFound || layoutFound) && !containsEndMarker(fullText);
            boolean running = this.spellCheckRunning;
            keyboardView.setVisibility(showKeyboard ? 0 : 8);
            if (incomplete && !isSpellTextReady) {
                initSpellText();
            }
            // The bar is built on demand, even when it will only be hidden.
            if ((running || showKeyboard) && !isSpellPanelReady) {
                initSpellPanel();
            }
            if (isSpellTextReady) {
                this.spellTitle.setVisibility(incomplete ? 0 : 8);
            }
            if (isSpellPanelReady && keyboardView != null) {
                suggestionBar.setVisibility(!showKeyboard ? 0 : 8);
                this.progressBar.setVisibility(running ? 0 : 8);
                // A running import shows 0 percent. Otherwise the label names what was found:
                // designs, layouts or both.
                setSpellStatusText(this.spellCheckRunning ? StringResources.getStringWithInt(ResourceIds2.importProgress, 0)
                        : StringResources.getString2(designFound ? layoutFound ? ResourceIds2.importDesignAndLayout : ResourceIds2.importDesign
                        : ResourceIds2.importLayout));
                Button startButton = spellButton = StyleHelper.styleButton(
                        (Button) suggestionBar.findViewById(ResourceIds.importStartButton), KeyboardHandler.getInstance());
                // A running import is started straight away from here, with the start button
                // disabled.
                if (this.spellCheckRunning) {
                    startSpellCheck();
                    StyleHelper.setButtonEnabled(spellButton, false);
                    StyleHelper.setButtonEnabled(actionButton, true);
                } else {
                    StyleHelper.setButtonEnabled(startButton, true);
                    StyleHelper.setButtonEnabled(actionButton, true);
                    this.progressBar.setProgress(0);
                    actionButton.setText(ResourceIds2.close);
                }
            }
        }
        // When the animation setting is "1", the assistant shows while the design's assistant
        // progress is below 100. Reaching 100 turns the setting off.
        if (KeyboardDatabase.getSettingString(KeyboardDatabase.settingIdAnimation).equals("1") && KeyboardDatabase.getCurrentLayout() != null) {
            if (KeyboardDatabase.getCurrentLayout().getAssistantProgress() < 100.0F) {
                if (!isAssistantReady) {
                    initAssistantView();
                }
                assistantView.expandAndShow();
                assistantView.setVisibility(0);
                keyboardView.setAssistantView(true, assistantView);
            } else {
                KeyboardDatabase.setSetting(KeyboardDatabase.settingIdAnimation, "0");
            }
        } else if (isAssistantReady) {
            // Turned off (the tour's choice or the assistant's close): it leaves the keys.
            keyboardView.setAssistantView(false, null);
            hideAssistantView();
        }
    }

    public static void notifyKeyboardReadyFromConnector() {
        notifyKeyboardReady();
    }

    /**
     * Masking with 0xfff keeps only the class and variation bits. 0x4081 (sentence capitals plus
     * text password) masks to 129 and counts as a password.
     */
    private boolean isPasswordType(int type) {
        int variation = type & 0xfff;
        return isPasswordVariant(variation) || isVisiblePasswordVariant(variation) || isNumberVariation(variation);
    }

    /**
     * Writes the list in the shape loadHistory reads, skipping null entries. JSON errors are
     * reported only for premium users.
     */
    private void saveList(List list, int key) {
        try {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    array.put(((Note) list.get(i)).toJson());
                }
            }
            object.put("Elements", array);
            KeyboardDatabase.setSetting(key, object.toString());
        } catch (JSONException e) {
            if (Entitlements.isPremium()) {
                KeyboardDatabase.handleError(e);
            }
        }
    }

    public static void loadListsFromConnector(EditorConnector connector) {
        connector.loadClipboardLists();
    }

    public static void setKeyboardVisibleFromConnector(EditorConnector connector, boolean z) {
        connector.setKeyboardVisible(z);
    }

    public static void refreshKeyboardFromConnector() {
        refreshKeyboardState();
    }

    /**
     * Static so the input-type bookkeeping can run without an instance. The design and mode are
     * chosen again when the reload setting is "1" or no layout is current. findDesignAndMode
     * returns design at index 0 and mode at index 1, and both must be non-null.
     */
    public static void updateInputState(int type) {
        isLandscape = !StyleHelper.isPortrait();
        if (KeyboardDatabase.getSettingString(KeyboardDatabase.keyReloadDesign).equals("1") || KeyboardDatabase.getCurrentLayout() == null) {
            Object[] selection = KeyboardDatabase.findDesignAndMode(type, !isLandscape);
            Object design = selection[0];
            if (design != null) {
                Object layout = selection[1];
                if (layout != null) {
                    KeyboardDatabase.selectKey((KeyboardDesign) design, (Member) layout);
                }
            }
        }
        // Bit 2 is set for the number and phone classes, so only those skip auto-shift.
        // onShowInputRequested passes 1, a text class, to get it.
        if ((type & 2) != 2) {
            applyAutoSpaceAfter(TextState.current());
        }
        if (KeyboardDatabase.isTourRunning()) {
            KeyboardTestRunner.onInputEvent(6, 0);
        }
    }

    public static void showClipboardFromConnector(EditorConnector connector) {
        connector.showClipboardHistory();
    }

    public static void notifyEditorStateFromConnector() {
        notifyEditorState();
    }

    private boolean isPasswordVariant(int i) {
        return i == 129;
    }

    public static void updateCalculatorFromConnector(EditorConnector connector, boolean z) {
        connector.updateCalculatorVisibility(z);
    }

    private boolean isVisiblePasswordVariant(int i) {
        return i == 225;
    }

    public static void hideTopPanelFromConnector(EditorConnector connector) {
        connector.hideTopPanel();
    }

    private void applyWindowInsets() {
        // Needs the window metrics API (API 30 and later).
        WindowInsets insets = WindowMetricsInsets.getWindowInsets(KDHolder.getAppContext().getSystemService(WindowManager.class).getCurrentWindowMetrics());
        // A floating keyboard gets no padding. Otherwise the padding is the system bars' bottom
        // inset, plus the navigation bar's bottom inset in landscape on devices that have one.
        int bottom = skipInsetPadding ? 0
                : (DesignerApp.hasNavigationBar(getWindow().getContext()) && !StyleHelper.isPortrait()
                ? InsetsIgnoringVisibility.getInsetsIgnoringVisibility(insets, WindowInsets.Type.navigationBars()).bottom : 0)
                + InsetsIgnoringVisibility.getInsetsIgnoringVisibility(insets, WindowInsetsTypes.systemBarsType()).bottom;
        rootLayout.setPadding(0, 0, 0, bottom);
    }

    public static void refreshPreviewFromConnector(EditorConnector connector) {
        connector.refreshPreview();
    }

    public static int getSizeLevel() {
        return sizeLevel;
    }

    private void showKeyboardAndHideBar() {
        keyboardView.setVisibility(0);
        if (keyboardView != null) {
            suggestionBar.setVisibility(8);
        }
    }

    private void commitTextField() {
        textField.requestInputFocus();
    }

    public static void notifyLayoutFromConnector() {
        notifyLayout();
    }

    private void hideTopPanel() {
        View panel = this.topPanel;
        if (panel != null) {
            panel.setVisibility(8);
        }
        keyboardView.setVisibility(0);
        isTopPanelShown = false;
    }

    public static void showPinnedFromConnector(EditorConnector connector) {
        connector.showPinnedClips();
    }

    private void hideSecondPanel() {
        secondPanel.setVisibility(8);
        keyboardView.setVisibility(8);
        isSecondPanelShown = false;
    }

    public static void setTextInputModeFromConnector(EditorConnector connector, int i) {
        connector.setTextFieldSelection(i);
    }

    private void readClipboard(ClipboardManager manager) {
        if (manager.hasPrimaryClip() && manager.getPrimaryClip() != null && manager.getPrimaryClipDescription() != null
                && (manager.getPrimaryClipDescription().hasMimeType("text/plain")
                || manager.getPrimaryClipDescription().hasMimeType("text/html"))
                && manager.getPrimaryClip().getItemAt(0) != null) {
            CharSequence text = manager.getPrimaryClip().getItemAt(0).getText();
            ClipboardHelper.importClipboard(text);
            addClipboardEntry(text);
        }
    }

    public static void setPreviewVisibleFromConnector(EditorConnector connector, boolean z, int i) {
        connector.setPreviewVisible(z, i);
    }

    private static void notifyKeyboardReady() {
        KeyboardTestRunner.onInputEvent(7, 0);
    }

    /**
     * Out-of-range levels are ignored. A valid level redraws the design, and the designer page is
     * updated on its UI thread when that page exists.
     */
    public static void setSizeLevel(int level) {
        if (level >= 1 && level <= KeyboardKey.symbolBitmap()) {
            sizeLevel = level;
            if (KeyboardDatabase.getCurrentLayout() != null) {
                KeyboardDatabase.getCurrentLayout().invalidate();
            }
            KeyboardView.refresh(ResourceIds.keyboardView);
            if (DesignerApp.getActivity() != null && DesignerApp.getMainActivity() != null
                    && DesignerApp.getMainActivity().getEditorPage() != null) {
                DesignerApp.getActivity().runOnUiThread(new EditorFinishRunnable());
            }
        }
    }

    public static void hideSecondPanelFromConnector(EditorConnector connector) {
        connector.hideSecondPanel();
    }

    private static void notifyEditorState() {
        KeyboardTestRunner.onInputEvent(5, 0);
    }

    public static void applyEdgeToEdgeFromConnector(EditorConnector connector) {
        connector.applyEdgeToEdgeInsets();
    }

    private static void notifyLayout() {
        KeyboardTestRunner.onInputEvent(5, 0);
    }

    public static void openSecondaryFromConnector(EditorConnector connector, int i) {
        connector.showSecondaryPanel(i);
    }

    private void refreshPreview() {
        previewKeyboardView.refreshKeys();
    }

    private void setSpellStatusText(String s) {
        spellText.setText(s);
    }

    public void hideSuggestionBar() {
        View bar = this.suggestionBar;
        if (bar != null) {
            bar.setVisibility(8);
        }
    }

    public void setSpellShown(boolean isSpellShown) {
        this.isSpellShown = isSpellShown;
    }

    public void hideClipboardPanel() {
        clipboardPanel.setVisibility(8);
        keyboardView.setVisibility(0);
        isClipboardListShown = false;
    }

    public void setSpellCheckRunning(boolean spellCheckRunning) {
        this.spellCheckRunning = spellCheckRunning;
    }

    /**
     * Inserts chars at position in the candidate strip while keeping the user's selection. The
     * caret moves there, the text is committed, and the old selection is restored shifted by one
     * where it lay at or after position. For example, a caret at 5 with an insert at 3 ends at 6.
     * The strip's scroll moves back by one when the insert lay before it.
     */
    public void insertSuggestion(CandidateStrip area, int position, KeySequence chars) {
        if (getCurrentInputConnection() == null) {
            return;
        }
        int state = TextState.current();
        int start = TextState.selectionStart(state);
        int end = TextState.selectionEnd(state);
        area.setBusy(true);
        selectRange(position, position, false);
        commitTextToField(chars.asCharSequence(), 1, false);
        selectRange(start >= position ? start + 1 : start, end >= position ? end + 1 : end, false);
        area.reloadItems(position < area.getScrollPosition() ? area.getScrollPosition() - 1.0F : area.getScrollPosition(), false);
        area.setBusy(false);
        clearCursorMode();
        keyboardView.refreshKeys();
    }

    /**
     * Grows or shrinks the selection by the strip character at position. With a selection of 2..5:
     * tapping 5 gives 2..6, 1 gives 1..5, 3 gives 2..3, and 8 gives 8..9. A one-character
     * selection tapped on itself collapses to the magnifier's selected index, or to position when
     * there is none.
     */
    public void setSelectionAt(int position) {
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection == null) {
            return;
        }
        int state = TextState.current();
        int start = TextState.selectionStart(state);
        int end = TextState.selectionEnd(state);
        if (end == position) {
            currentInputConnection.setSelection(start, position + 1);
        } else if (start - 1 == position) {
            currentInputConnection.setSelection(position, end);
        } else if (position < end && position > start) {
            currentInputConnection.setSelection(start, position);
        } else if (position == start && position + 1 == end) {
            if (KeyboardDatabase.getCurrentLayout().getMagnifier().getSelectedIndex() != -1) {
                currentInputConnection.setSelection(KeyboardDatabase.getCurrentLayout().getMagnifier().getSelectedIndex(),
                        KeyboardDatabase.getCurrentLayout().getMagnifier().getSelectedIndex());
            } else {
                currentInputConnection.setSelection(position, position);
            }
        } else {
            currentInputConnection.setSelection(position, position + 1);
        }
    }

    public void resetKeyboardSelection() {
        KeyboardView view = keyboardView;
        if (view == null) {
            return;
        }
        view.clearSelection();
    }

    public void setPendingFilePath(String path) {
        pendingFilePath = path;
    }

    /**
     * Ignores empty text and editors that disable learning. Skips the text when it equals the
     * newest entry, and otherwise puts it first and drops the entry at index max. With a max of 0
     * the new entry is removed again and the list stays empty.
     */
    public void addClipboardEntry(CharSequence sequence) {
        if (sequence != null && sequence.length() > 0 && clipboardHistoryEnabled) {
            if (!clipboardHistory.isEmpty() && ((Note) clipboardHistory.get(0)).getContent().equals(sequence)) {
                return;
            }
            clipboardHistory.add(0, new Note(sequence, currentPackage));
            int maxSize = KeyboardDatabase.getSettingInt(KeyboardDatabase.TYPE_PORTRAIT_TEXT);
            if (clipboardHistory.size() > maxSize) {
                clipboardHistory.remove(maxSize);
            }
            saveList(clipboardHistory, KeyboardDatabase.keyClipboard);
            if (isClipboardListShown) {
                notifyClipboardChanged();
            }
        }
    }

    /**
     * Appending "S" to the intro setting makes it non-empty, so onStartInput stops showing the
     * questions.
     */
    public void hideConfirmPanel() {
        if (isConfirmShown) {
            KeyboardDatabase.setSetting(KeyboardDatabase.keyIntro, KeyboardDatabase.getSettingString(KeyboardDatabase.keyIntro) + "S");
            keyboardView.setVisibility(0);
            confirmPanel.setVisibility(8);
            isConfirmShown = false;
            if (KeyboardDatabase.getCurrentLayout() != null) {
                KeyboardDatabase.getCurrentLayout().invalidate();
            }
            KeyboardView.refresh(ResourceIds.keyboardView);
        }
    }

    public void setPendingAutoSpace(boolean z) {
        hasPendingAutoSpace = z;
    }

    /**
     * Unlike the clipboard list, this keeps duplicates and ignores the learning flag. It shares
     * the same size setting.
     */
    public void addTextHistoryEntry(CharSequence sequence) {
        if (sequence != null && sequence.length() > 0) {
            pinnedClips.add(0, new Note(sequence, currentPackage));
            int maxSize = KeyboardDatabase.getSettingInt(KeyboardDatabase.TYPE_PORTRAIT_TEXT);
            if (pinnedClips.size() > maxSize) {
                pinnedClips.remove(maxSize);
            }
            saveList(pinnedClips, KeyboardDatabase.keyTextHistory);
        }
    }

    public void hideInputMethod() {
        requestHideSelf(0);
    }

    public void selectLength(int start, int length) {
        selectRange(start, length + start, true);
    }

    /**
     * Picks the stored offsets for the current orientation, or 0 when usePosition is false or the
     * offset is -1. The window gets the design's size only when an offset is non-zero; otherwise
     * it uses -1 (MATCH_PARENT) wide and -2 (WRAP_CONTENT) high.
     */
    public void updatePreviewLayout(boolean usePosition) {
        int x;
        int y;
        if (isLandscape) {
            x = usePosition && landscapeX != -1 ? landscapeX : 0;
            y = usePosition && landscapeY != -1 ? landscapeY : 0;
        } else {
            x = usePosition && portraitX != -1 ? portraitX : 0;
            y = usePosition && portraitY != -1 ? portraitY : 0;
        }
        int width;
        if (keyboardView.getViewKeyboardDesign() != null && (x != 0 || y != 0)
                && keyboardView.getViewKeyboardDesign().getWidth() != 0.0F) {
            width = (int) (keyboardView.getViewKeyboardDesign().getWidth() * StyleHelper.density);
        } else {
            width = -1;
        }
        int height = keyboardView.getViewKeyboardDesign() != null && (x != 0 || y != 0)
                && keyboardView.getViewKeyboardDesign().getHeight() != 0.0F
                ? (int) (keyboardView.getViewKeyboardDesign().getHeight() * StyleHelper.density) : -2;
        skipInsetPadding = x != 0 && y != 0;
        // With a fixed width and y 0, y becomes the screen height in dp minus the design height. A
        // 2000 px screen at density 2 with a 250 dp design gives 750.
        applyWindowLayout(width, height, x, width != -1 && y == 0
                ? (int) (StyleHelper.getScreenHeight() / StyleHelper.density - keyboardView.getViewKeyboardDesign().getHeight()) : y);
        applyEdgeToEdgeInsets();
    }

    public void dismissKeyboardAsync() {
        if (Looper.getMainLooper() != null) {
            new Handler(Looper.getMainLooper()).post(new EditorUpdateRunnable(this));
        }
    }

    /**
     * TextState and the magnifier are only updated when the editor accepted the selection. With
     * moveCursor set, the magnifier scrolls to start; otherwise it follows the selection only
     * while cursor tracking is on.
     */
    public boolean selectRange(int start, int end, boolean moveCursor) {
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection == null) {
            return false;
        }
        boolean selected = currentInputConnection.setSelection(start, end);
        if (selected) {
            KeyboardDesign design = KeyboardDatabase.getCurrentLayout();
            if (design != null) {
                if (moveCursor && design.getMagnifier() != null) {
                    design.getMagnifier().scrollToPosition(start);
                } else if (KeyboardView.isCursorTrackingEnabled() && design.getMagnifier() != null) {
                    design.getMagnifier().scrollToSelected();
                }
            }
            TextState.setSelectionStart(start);
            TextState.setSelectionEnd(end);
        }
        return selected;
    }

    public void dismissSecondPanelAsync() {
        if (isAuxPanelsReady && isSecondPanelShown && Looper.getMainLooper() != null) {
            new Handler(Looper.getMainLooper()).post(new EditorResumeRunnable(this));
        }
    }

    /**
     * Switches only to an input method that is enabled. Any other id opens the system picker, and
     * failures are ignored.
     */
    public void switchToInputMethod(String imeId) {
        if (imeId != null && !imeId.isEmpty()) {
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
                        .getSystemService("input_method");
                boolean enabled = false;
                if (inputMethodManager != null) {
                    for (InputMethodInfo info : inputMethodManager.getEnabledInputMethodList()) {
                        if (imeId.equals(info.getId())) {
                            enabled = true;
                        }
                    }
                }
                if (enabled) {
                    switchInputMethod(imeId);
                } else {
                    showInputMethodPicker();
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Runs the auto-shift bookkeeping for a snapshot and redraws the keys when the shift changed.
     * Errors are ignored.
     */
    public void handleKeyEvent(int state) {
        try {
            if (consumeKeyEvent(state)) {
                keyboardView.postInvalidate();
            }
        } catch (Exception e) {}
    }

    public void initKeyboardView() {
        // Reuse path: the existing view is kept and only detached from its old parent, because a
        // view can have only one parent and onCreateInputView returns it again.
        if (isInitialized && keyboardView != null && KeyboardDatabase.isInputViewReusable()) {
            updateSpellState();
            if (rootLayout.getParent() != null) {
                ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
            }
            return;
        }
        isInitialized = true;
        KDHolder.attach(this);
        DesignerApp.initFromEditor(this);
        StyleHelper.initialize();
        StyleHelper.updateScreenMetrics();
        int sdk = Build.VERSION.SDK_INT;
        // From API 35, with edge-to-edge on, the window stops fitting the system bars so the view
        // can draw behind them.
        if (sdk >= 35 && DesignerApp.isEdgeToEdge() && getWindow() != null && getWindow().getWindow() != null) {
            androidx.core.view.WindowCompat.setDecorFitsSystemWindows(getWindow().getWindow(), false);
        }
        rootLayout = (RelativeLayout) getLayoutInflater().inflate(LayoutResIds.inputView, null);
        keyboardView = (KeyboardView) rootLayout.findViewById(ResourceIds.keyboardView);
        keyboardView.setWindow(getWindow().getWindow());
        keyboardView.setOnTouchListener(KeyboardHandler.getInstance());
        applyEdgeToEdgeInsets();
        if (sdk >= 29 && getWindow() != null && getWindow().getWindow() != null) {
            getWindow().getWindow().setNavigationBarContrastEnforced(false);
        }
        keyboardView.setKeyboardDesignToDraw(null);
        keyboardView.clearSelection();
        getCurrentInputConnection();
        try {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService("clipboard");
            if (clipboardManager != null) {
                // An older listener is removed first, so a rebuild does not leave two listeners
                // recording each copy.
                if (clipboardListener != null) {
                    clipboardManager.removePrimaryClipChangedListener(clipboardListener);
                }
                clipboardListener = new EditorClipboardListener(this, clipboardManager);
                clipboardManager.addPrimaryClipChangedListener(clipboardListener);
            }
        } catch (Exception e) {
            if (Entitlements.isPremium()) {
                KeyboardDatabase.handleError(e);
            }
        }
        updateSpellState();
        // The prediction cache is only started for designs that use prediction.
        if (KeyboardDatabase.getCurrentLayout() != null && KeyboardDatabase.getCurrentLayout().usesPrediction() && !CacheCleaner.isReady()) {
            CacheCleaner.init();
        }
        KeyboardDatabase.save();
        new Thread(new EditorCloseRunnable(this)).start();
    }

    /**
     * Replaces the whole field text. With keepSelection, the old selection is clamped to the new
     * length: 8..12 becomes 8..10 for a 10-character text, and an end before start is raised to
     * start.
     */
    public void replaceTextField(CharSequence sequence, boolean keepSelection) {
        int start;
        int end;
        if (keepSelection) {
            int state = TextState.current();
            start = TextState.selectionStart(state);
            end = TextState.selectionEnd(state);
        } else {
            end = 0;
            start = 0;
        }
        deleteSelection();
        commitTextToField(sequence, 0, true);
        if (keepSelection) {
            if (start > sequence.length()) {
                start = sequence.length();
            }
            if (end > sequence.length()) {
                end = sequence.length();
            }
            selectRange(start, end < start ? start : end, true);
        }
    }

    public void setProgress(Integer progress) {
        progressBar.setProgress(progress.intValue());
    }

    /**
     * consumePendingAutoSpace runs first and unconditionally, so the previous shift is undone
     * before applyAutoSpaceAfter checks the new position. Putting it after || would skip it
     * whenever a new shift applied.
     */
    public boolean consumeKeyEvent(int state) {
        boolean consumed = consumePendingAutoSpace();
        return applyAutoSpaceAfter(state) || consumed;
    }

    public boolean consumePendingAutoSpace() {
        if (hasPendingAutoSpace) {
            hasPendingAutoSpace = false;
            KeyboardDatabase.switchToMatchingDesign();
            return true;
        }
        return false;
    }

    public void notifyClipboardChanged() {
        if (Looper.getMainLooper() != null) {
            new Handler(Looper.getMainLooper()).post(new EditorSaveRunnable(this));
        }
    }

    // Learns the word before the cursor once a space or punctuation was typed.
    public void updateKeyCache(CharSequence sequence, int state) {
        new Thread() {
            @Override
            public void run() {
                // state is the snapshot from before the insert, so the stored word is the one just
                // finished.
                if (sequence != null && (" ".contentEquals(sequence) || SimilarityUtils.isPunctuation(sequence))) {
                    CacheCleaner.storeWord(TextState.currentWord(state));
                }
            }
        }.start();
    }

    public void showSpellPanel() {
        if (!isSpellPanelReady) {
            initSpellPanel();
        }
        suggestionBar.setVisibility(0);
    }

    /**
     * Commands: 0 and 9 start or toggle selection mode from the current selection, and 1 ends it.
     * 2 selects all and 3 moves the caret to the end. 4 collapses an existing selection to the end
     * and otherwise selects all. 5 and 6 extend left or right by one, and 7 and 8 extend to the
     * word start or end.
     */
    public void handleSelectionCommand(int command, int count, KeySequence chars) {
        int state = TextState.current();
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection == null) {
            return;
        }
        switch (command) {
            case 0:
                selectionModeActive = true;
                selectionStart = TextState.selectionStart(state);
                selectionEnd = TextState.selectionEnd(state);
                selectionAnchor = TextState.selectionStart(state);
                if (KeyboardDatabase.isTourRunning()) {
                    KeyboardTestRunner.onInputEvent(5, 0);
                }
                break;
            case 1:
                selectionModeActive = false;
                if (KeyboardDatabase.isTourRunning()) {
                    KeyboardTestRunner.onInputEvent(5, 0);
                }
                break;
            case 2:
                currentInputConnection.setSelection(0, TextState.length(state));
                break;
            case 3:
                currentInputConnection.setSelection(TextState.length(state), TextState.length(state));
                break;
            case 4:
                currentInputConnection.setSelection(TextState.selectionLength(state) != 0 ? TextState.length(state) : 0,
                        TextState.length(state));
                break;
            case 5:
                currentInputConnection.setSelection(TextState.selectionStart(state) - 1, TextState.selectionEnd(state));
                break;
            case 6:
                currentInputConnection.setSelection(TextState.selectionStart(state), TextState.selectionEnd(state) + 1);
                break;
            case 7:
                currentInputConnection.setSelection(TextState.wordStart(state), TextState.selectionEnd(state));
                break;
            case 8:
                currentInputConnection.setSelection(TextState.selectionStart(state), TextState.wordEnd(state));
                break;
            case 9:
                selectionModeActive ^= true;
                selectionStart = TextState.selectionStart(state);
                selectionEnd = TextState.selectionEnd(state);
                selectionAnchor = TextState.selectionStart(state);
                if (KeyboardDatabase.isTourRunning()) {
                    KeyboardTestRunner.onInputEvent(5, 0);
                }
                break;
            default:
                break;
        }
        keyboardView.refreshKeys();
    }

    public void showPinnedClipsAsync() {
        if (Looper.getMainLooper() != null) {
            new Handler(Looper.getMainLooper()).post(new EditorCommitRunnable(this));
        }
    }

    /**
     * Directions 0 to 3 are up, right, down and left, sent as DPAD key codes 19, 22, 20 and 21.
     * Directions 4 to 9 jump by word, line or document; in selection mode they keep the opposite
     * end. 10 starts a cursor drag, and 11 and 12 save and restore the selection.
     */
    public void moveCursor(int direction) {
        int state = TextState.current();
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection == null) {
            return;
        }
        switch (direction) {
            case 0:
                if (selectionModeActive) {
                    // The caret is parked on the selection start before the arrow key.
                    // onUpdateSelection then extends from the new caret to the old end.
                    pendingSelectionSide = 1;
                    currentInputConnection.setSelection(selectionStart, selectionStart);
                }
                currentInputConnection.sendKeyEvent(new KeyEvent(0, 19));
                currentInputConnection.sendKeyEvent(new KeyEvent(1, 19));
                break;
            case 1:
                if (selectionModeActive) {
                    // The anchor steps right, capped at the text length. When it is still inside
                    // the selection it becomes the new start; otherwise the end grows. For 2..6:
                    // an anchor at 2 gives 3..6, and an anchor at 6 gives 2..7.
                    int min = Math.min(selectionAnchor + 1, TextState.length(state));
                    selectionAnchor = min;
                    selectionStart = min <= selectionEnd && min != TextState.length(state) ? selectionAnchor
                            : selectionStart;
                    selectionEnd = Math.max(selectionAnchor, selectionEnd);
                    selectRange(selectionStart, selectionEnd, true);
                    break;
                }
                currentInputConnection.sendKeyEvent(new KeyEvent(0, 22));
                currentInputConnection.sendKeyEvent(new KeyEvent(1, 22));
                break;
            case 2:
                if (selectionModeActive) {
                    pendingSelectionSide = 2;
                    currentInputConnection.setSelection(selectionEnd, selectionEnd);
                }
                currentInputConnection.sendKeyEvent(new KeyEvent(0, 20));
                currentInputConnection.sendKeyEvent(new KeyEvent(1, 20));
                break;
            case 3:
                if (selectionModeActive) {
                    // The anchor steps left, floored at 0. Inside the selection it becomes the new
                    // end; otherwise the start shrinks. For 2..6: an anchor at 6 gives 2..5, and
                    // an anchor at 2 gives 1..6.
                    int max = Math.max(selectionAnchor - 1, 0);
                    selectionAnchor = max;
                    int start = selectionStart;
                    selectionEnd = max >= start && max != 0 ? max : selectionEnd;
                    selectionStart = Math.min(max, start);
                    selectRange(selectionStart, selectionEnd, true);
                    break;
                }
                currentInputConnection.sendKeyEvent(new KeyEvent(0, 21));
                currentInputConnection.sendKeyEvent(new KeyEvent(1, 21));
                break;
            case 4:
                {
                    int target = TextState.nextWordPosition(state);
                    selectRange(selectionModeActive ? TextState.selectionStart(state) : target, target, true);
                    break;
                }
            case 5:
                {
                    int target = TextState.wordStart(state);
                    selectRange(target, selectionModeActive ? TextState.selectionEnd(state) : target, true);
                    break;
                }
            case 6:
                {
                    int target = TextState.lineStart(state);
                    selectRange(target, selectionModeActive ? TextState.selectionEnd(state) : target, true);
                    break;
                }
            case 7:
                {
                    int target = TextState.lineEnd(state);
                    selectRange(selectionModeActive ? TextState.selectionStart(state) : target, target, true);
                    break;
                }
            case 8:
                // Uses setSelection directly, so TextState follows only when the editor reports
                // the change in onUpdateSelection.
                currentInputConnection.setSelection(0, selectionModeActive ? TextState.selectionEnd(state) : 0);
                break;
            case 9:
                selectRange(selectionModeActive ? TextState.selectionStart(state) : TextState.length(state),
                        TextState.length(state), true);
                break;
            case 10:
                beginCursorDrag();
                // Returns before CallQueue.release, unlike every other direction.
                return;
            case 11:
                {
                    int current = TextState.current();
                    savedSelStart = TextState.selectionStart(current);
                    savedSelEnd = TextState.selectionEnd(current);
                    break;
                }
            case 12:
                selectRange(savedSelStart, savedSelEnd, true);
                break;
            default:
                break;
        }
        CallQueue.release();
    }

    public void closeSpellPanel() {
        suggestionBar.setVisibility(8);
        keyboardView.setVisibility(0);
    }

    /**
     * Uses the inputType stored by onStartInput and the current orientation.
     */
    public void reloadDesignForInput() {
        boolean landscape = isLandscape = !StyleHelper.isPortrait();
        Object[] selection = KeyboardDatabase.findDesignAndMode(inputType, !landscape);
        Object design = selection[0];
        if (design != null) {
            Object layout = selection[1];
            if (layout != null) {
                KeyboardDatabase.selectKey((KeyboardDesign) design, (Member) layout);
            }
        }
    }

    public void setKeyboardVisibleAsync(boolean z) {
        if (Looper.getMainLooper() != null) {
            new Handler(Looper.getMainLooper()).post(new EditorToggleRunnable(this, z));
        }
    }

    public void cancelSpellCheck() {
        if (spellCheckRunning) {
            WordLoadTask.cancel();
        }
        if (Looper.getMainLooper() != null) {
            new Handler(Looper.getMainLooper()).post(new EditorAttachRunnable(this));
        }
    }

    public void refreshPreviewAsync() {
        if (previewKeyboardView != null) {
            DesignerApp.runOnMain(new EditorReloadRunnable(this));
        }
    }

    /**
     * Opens the first question (spellMode 0). Colors, texts and button listeners are only set when
     * a design is given.
     */
    public void showConfirmPanel(KeyboardDesign design) {
        if (!isEmojiPanelReady) {
            initConfirmPanel();
        }
        keyboardView.setVisibility(8);
        confirmPanel.setVisibility(0);
        if (design != null) {
            confirmPanel.setBackgroundColor(StyleHelper.getColor(73));
            rootLayout.findViewById(ResourceIds.confirmContent).setBackgroundColor(StyleHelper.getColor(0));
            TextView view = StyleHelper.styleTextDefault(rootLayout.findViewById(ResourceIds.confirmText));
            StyleHelper.styleTitle(view, true);
            view.setText(ResourceIds2.introQuestion);
            StyleHelper.styleButton((Button) rootLayout.findViewById(ResourceIds.confirmYesButton), this).setText(ResourceIds2.yes);
            StyleHelper.setButtonBackground((Button) rootLayout.findViewById(ResourceIds.confirmYesButton), true);
            StyleHelper.styleButton((Button) rootLayout.findViewById(ResourceIds.confirmNoButton), this).setText(ResourceIds2.no);
            StyleHelper.setButtonBackground((Button) rootLayout.findViewById(ResourceIds.confirmNoButton), true);
        }
        isConfirmShown = true;
        spellMode = 0;
    }

    /**
     * Goes through commitKeyText, so styles, auto-accept and the auto-space move apply to pasted
     * text as to typed text. Only plain-text and HTML clips are pasted.
     */
    public void pasteClipboard(ActionRecord press) {
        ClipboardManager manager = getClipboardManager();
        if (manager.hasPrimaryClip() && manager.getPrimaryClip() != null && manager.getPrimaryClipDescription() != null
                && (manager.getPrimaryClipDescription().hasMimeType("text/plain")
                || manager.getPrimaryClipDescription().hasMimeType("text/html"))) {
            commitKeyText(new KeySequence(manager.getPrimaryClip().getItemAt(0).getText()), null, press);
        }
    }

    public void updateSelectionAndState(int state) {
        handleKeyEvent(state);
        if (KeyboardDatabase.getCurrentLayout() != null) {
            KeyboardDatabase.getCurrentLayout().getMagnifier().scrollToSelected();
        }
    }

    public void setSpellModeToSuggest() {
        spellMode = 2;
        ((TextView) rootLayout.findViewById(ResourceIds.confirmText)).setText(ResourceIds2.introTutorialQuestion);
        ((Button) rootLayout.findViewById(ResourceIds.confirmYesButton)).setText(ResourceIds2.startTutorial);
        ((Button) rootLayout.findViewById(ResourceIds.confirmNoButton)).setText(ResourceIds2.later);
    }

    /**
     * Ctrl (113, 114) adds META_CTRL_ON 0x1000, Alt (57, 58) adds META_ALT_ON 2, and Shift (59,
     * 60) adds META_SHIFT_ON 1. Latched 59 and 113 give 0x1001.
     */
    public int getMetaFlags() {
        int flags = 0;
        for (int i = 0; i < pressedKeyCodes.size(); i++) {
            int code = (Integer) pressedKeyCodes.get(i);
            if (code != 113 && code != 114) {
                switch (code) {
                    case 57:
                    case 58:
                        flags |= 2;
                        break;
                    case 59:
                    case 60:
                        flags |= 1;
                        break;
                    default:
                        break;
                }
            } else {
                flags |= 0x1000;
            }
        }
        return flags;
    }

    public void clearMetaKeys() {
        if (!pressedKeyCodes.isEmpty()) {
            pressedKeyCodes.clear();
            if (KeyboardDatabase.getCurrentLayout() != null) {
                KeyboardDatabase.getCurrentLayout().invalidate();
            }
        }
    }

    public void setSpellModeToPunct() {
        spellMode = 1;
        ((TextView) rootLayout.findViewById(ResourceIds.confirmText)).setText(ResourceIds2.introSettingsQuestion);
        ((Button) rootLayout.findViewById(ResourceIds.confirmYesButton)).setText(ResourceIds2.openSettings);
        ((Button) rootLayout.findViewById(ResourceIds.confirmNoButton)).setText(ResourceIds2.later);
    }

    public boolean isMetaKeyPressed(int code) {
        return !pressedKeyCodes.isEmpty() && pressedKeyCodes.contains(code);
    }

    /**
     * Flips the case of the character at position while keeping the selection. That one character
     * is selected and replaced by the toggled one; since the length is unchanged, start and end
     * are restored as they were.
     */
    public void toggleCaseAt(CandidateStrip area, int position) {
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection == null) {
            return;
        }
        int state = TextState.current();
        if (TextState.length(state) > position) {
            ExtractedText extractedText = currentInputConnection.getExtractedText(new ExtractedTextRequest(), 0);
            char toggled;
            if (Character.isLowerCase(extractedText.text.charAt(position))) {
                toggled = Character.toUpperCase(extractedText.text.charAt(position));
            } else {
                toggled = Character.toLowerCase(extractedText.text.charAt(position));
            }
            CharSequence updated;
            if (position == 0) {
                CharSequence text = extractedText.text;
                updated = TextUtils.concat(Character.toString(toggled), text.subSequence(position + 1, text.length()));
            } else {
                CharSequence text = extractedText.text;
                updated = TextUtils.concat(text.subSequence(0, position - 1), Character.toString(toggled),
                        text.subSequence(position + 1, text.length()));
            }
            extractedText.text = updated;
            int start = TextState.selectionStart(state);
            int end = TextState.selectionEnd(state);
            area.setBusy(true);
            selectRange(position, 1 + position, false);
            currentInputConnection.deleteSurroundingText(0, 0);
            commitTextToField(new KeySequence(toggled).asCharSequence(), 0, false);
            selectRange(start, end, false);
            area.setBusy(false);
            clearCursorMode();
            keyboardView.refreshKeys();
        }
    }

    /**
     * Replaces the word at the caret, or the previous word when the caret is not in one, with
     * sequence while keeping its trailing separators. It returns the replaced word without them.
     * For "helo," the suffix is "," and "helo" is returned, and the text becomes sequence plus
     * ",". Mode 7 deletes the whole current word, and mode 2 deletes back to the word start.
     */
    public String commitWithSuffix(CharSequence sequence, boolean appendSpace) {
        KeyboardView.onBeforeInput();
        int state = TextState.current();
        boolean separatorAfter = TextState.textAfterSelectionLength(state) > 0
                && SimilarityUtils.isPunctuationOrSpace(TextState.textAfterSelection(state).subSequence(0, 1));
        boolean separatorAtWordEnd = TextState.currentWordEnd(state) < TextState.length(state) - 1
                && SimilarityUtils.isPunctuationOrSpace(TextState.text(state).subSequence(TextState.currentWordEnd(state),
                TextState.currentWordEnd(state) + 1));
        boolean spaceAdded;
        // A space is added only when requested and when the character before the caret exists and
        // is not punctuation or space. Either nothing may follow the caret, or neither the next
        // character nor the one at the current word's end may be a separator.
        if (appendSpace && TextState.charBeforeSelection(state) != null
                && TextState.charBeforeSelection(state).length() > 0
                && !SimilarityUtils.isPunctuationOrSpace(TextState.charBeforeSelection(state))
                && (TextState.textAfterSelectionLength(state) == 0 || !separatorAfter && !separatorAtWordEnd)) {
            sequence = sequence + " ";
            spaceAdded = true;
        } else {
            spaceAdded = false;
        }
        if (KeyboardDatabase.getSettingInt(KeyboardDatabase.TYPE_PORTRAIT_TEXT) > 0) {
            KeyboardDatabase.pushHistory(new Tooltip(TextState.text(state), TextState.selectionStart(state),
                    TextState.selectionLength(state)));
        }
        String word = TextState.currentWord(state).toString();
        String suffix;
        String replaced;
        if (!word.isEmpty()) {
            suffix = FileUtils.getTrailingSeparators(word);
            replaced = word.substring(0, word.length() - suffix.length());
            performDelete(7, 1, null);
        } else {
            String previous = TextState.previousWord(state).toString();
            suffix = FileUtils.getTrailingSeparators(previous);
            replaced = previous.substring(0, previous.length() - suffix.length());
            performDelete(2, 1, null);
        }
        commitTextToField(sequence + suffix, 1, false);
        if (KeyboardDatabase.isEditRecording()) {
            KeyboardDatabase.notifyTextChanged(TextState.text(state), TextState.selectionStart(state), TextState.selectionLength(state));
        }
        CacheCleaner.refresh();
        // Remembered so that punctuation typed next moves in front of this space.
        autoSpaceInserted = spaceAdded;
        return replaced;
    }

    public void showTopPanelAsync() {
        if (Looper.getMainLooper() != null) {
            new Handler(Looper.getMainLooper()).post(new EditorDetachRunnable(this));
        }
    }

    public void copySelection(boolean cut) {
        ClipboardManager manager = getClipboardManager();
        int state = TextState.current();
        // The selected text serves as both label and content. Cutting commits an empty string over
        // the selection, and only when something is selected and the designer editor exists.
        manager.setPrimaryClip(ClipData.newPlainText(TextState.selectedText(state), TextState.selectedText(state)));
        if (cut && TextState.selectedText(state).length() > 0 && DesignerApp.getEditor() != null) {
            commitTextToField("", 1, true);
        }
    }

    public void commitSpellSuggestion(String s) {
        int state = TextState.current();
        int end = TextState.selectionEnd(state);
        // Mode 0 inserts after the selection end, and 1 replaces the selection. 2 rebuilds the
        // text, replacing the part after the last space or newline before the caret. 3 replaces a
        // selection, or else the word, with no space added.
        switch (pasteMode) {
            case 0:
                selectRange(end, end, false);
                commitTextToField(s, 1, true);
                break;
            case 1:
                commitTextToField(s, 1, true);
                break;
            case 2:
                {
                    CharSequence before = TextState.textBeforeSelection(state);
                    // "foo ba" before the caret with s "bar" gives "foo " + "bar" + the text after
                    // the selection. The old selection is then restored, clamped.
                    replaceTextField(before.subSequence(0, Math.max(before.toString().lastIndexOf(" ") + 1,
                            before.toString().lastIndexOf("\n") + 1)) + s + TextState.textAfterSelection(state), true);
                    break;
                }
            case 3:
                if (TextState.selectionLength(state) > 0) {
                    commitTextToField(s, 1, true);
                    return;
                }
                commitWithSuffix(s, false);
                break;
            default:
                break;
        }
    }

    public void showSecondaryPanelAsync(int i) {
        if (Looper.getMainLooper() != null) {
            new Handler(Looper.getMainLooper()).post(new EditorSelectRunnable(this, i));
        }
    }

    // Replaces "<hex digits>" after the last space with the matching Unicode character.
    public void insertHexUnicode() {
        String text = TextState.text(TextState.current()).toString();
        int lastSpace = text.lastIndexOf(32);
        if (lastSpace > -1) {
            // The text after the space goes to parseKeys with its length as a prefix. "ab 41"
            // gives lastSpace 2 and the key string "2#41".
            String decoded = KeySequence.parseKeys(text.length() - lastSpace - 1 + "#" + text.substring(lastSpace + 1))
                    .toString();
            if (!decoded.isEmpty()) {
                // The whole field is replaced by the text before the space plus the decoded
                // characters, so the space itself is dropped.
                String replaced = text.substring(0, lastSpace) + decoded;
                deleteSelection();
                commitKeyText(new KeySequence(replaced), null, null);
                return;
            }
        }
        KeyboardView view = KeyboardView.getViewById(ResourceIds.keyboardView);
        if (view != null) {
            view.showMessageWithOffset("{Space " + StringResources.getSymbol(0) + "} + {Hexadecimal Unicode}", 6000, 1);
        }
    }

    public boolean isSelectionCaptured() {
        return selectionCaptured;
    }

    /**
     * Steps are the pixel offset divided by the design's unit width, truncated toward zero. An
     * offset of -90 with units of 40 gives -2. In selection mode negative steps move only the
     * start and positive steps only the end; otherwise both ends move together.
     */
    public void dragCursor(int x) {
        int offset = x - dragStartX;
        KeyboardDesign design = KeyboardDatabase.getCurrentLayout();
        if (design != null && design.getUnitWidth() > 0.0F) {
            int steps = (int) (offset / design.getUnitWidth());
            if (selectionModeActive) {
                selectRange(dragSelStart + Math.min(steps, 0), dragSelEnd + Math.max(steps, 0), true);
            } else {
                selectRange(dragSelStart + steps, dragSelEnd + steps, true);
            }
        }
    }

    public void showDialogAsync(String title, String message, String positive, String negative, int type) {
        DesignerApp.runOnMain(new DialogRunnable(this, type, title, message, positive, negative));
    }

    // Removes all text around the cursor.
    public void deleteSelection() {
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection == null) {
            return;
        }
        int state = TextState.current();
        // The selection is removed first. The snapshot's lengths then still count the text before
        // and after it correctly.
        if (TextState.selectionLength(state) > 0) {
            currentInputConnection.commitText("", 1);
        }
        currentInputConnection.deleteSurroundingText(TextState.selectionStart(state),
                TextState.length(state) - TextState.selectionEnd(state));
        currentInputConnection.commitText("", 1);
    }

    public void endCursorDrag() {
        if (selectionCaptured) {
            CallQueue.release();
            selectionCaptured = false;
            clearCursorMode();
        }
    }

    public void showMessage(int titleId, int i, String s, int i1, int i2) {
        showMessageInternal(StringResources.getString2(titleId), i, s, i1, i2, true, null);
    }

    /**
     * Deletes the character at position without moving the user's caret. Two chars go when a high
     * surrogate stands there (checked only past index 1). A selection after position shifts left
     * by one, so a caret at 7 with a delete at 3 ends at 6, and the strip scroll moves by the
     * deleted length when the delete lay before it.
     */
    public void deleteCharAt(CandidateStrip area, int position) {
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection == null) {
            return;
        }
        int state = TextState.current();
        int start = TextState.selectionStart(state);
        int end = TextState.selectionEnd(state);
        float scroll = area.getScrollPosition();
        int length = 1;
        area.setBusy(true);
        if (position > 1 && Character.isHighSurrogate(TextState.text(state).charAt(position))) {
            length = 2;
        }
        selectRange(position, position, false);
        currentInputConnection.deleteSurroundingText(0, length);
        if (start > position) {
            start = Math.max(0, start - 1);
        }
        if (end > position) {
            end = Math.max(0, end - 1);
        }
        selectRange(start, end, false);
        area.reloadItems(position < scroll ? scroll + length : scroll, false);
        area.setBusy(false);
        clearCursorMode();
        updateSelectionAndState(refreshSelectionState());
        keyboardView.refreshKeys();
    }

    public void showIntro(KeyboardDesign design) {
        showConfirmPanel(design);
    }

    /**
     * TextInputRunnable takes its arguments in a different order from this method's parameters.
     */
    public void showMessageInternal(String title, int type, String text, int inputType, int maxLength,
            boolean moveCursorToEnd, String allowedChars) {
        DesignerApp.runOnMain(new TextInputRunnable(this, type, title, inputType, text, maxLength, allowedChars, moveCursorToEnd));
    }

    /**
     * Removes every entry with equal content from both lists, walking backwards so indices stay
     * valid. The shown adapter is pointed at the list of its view type (0 pinned, 1 clipboard),
     * and only changed lists are saved.
     */
    public void removeClipboardEntry(CharSequence sequence) {
        boolean pinnedChanged = false;
        boolean historyChanged = false;
        for (int i = pinnedClips.size() - 1; i >= 0; i--) {
            if (((Note) pinnedClips.get(i)).getContent().equals(sequence)) {
                pinnedClips.remove(i);
                pinnedChanged = true;
            }
        }
        for (int i = clipboardHistory.size() - 1; i >= 0; i--) {
            if (((Note) clipboardHistory.get(i)).getContent().equals(sequence)) {
                clipboardHistory.remove(i);
                historyChanged = true;
            }
        }
        int kind = ((TextHistoryAdapter) historyList.getAdapter()).getViewType();
        ((TextHistoryAdapter) historyList.getAdapter()).setItems(kind == 0 ? pinnedClips : clipboardHistory);
        if (pinnedChanged) {
            saveList(pinnedClips, KeyboardDatabase.keyTextHistory);
        }
        if (historyChanged) {
            saveList(clipboardHistory, KeyboardDatabase.keyClipboard);
        }
    }

    // The settings page offers its action row while a prepared file waits to be sent.
    public boolean isActionAvailable() {
        return pendingFilePath != null;
    }

    /**
     * Shows the keys again once a dialog of the designer is gone.
     */
    public void resumeEditor() {
        setKeyboardVisibleAsync(true);
    }

    /**
     * The running test's status is shown as the designer's toolbar subtitle.
     */
    public void refreshTestInfo() {
        if (KeyboardTestRunner.isRunning() && DesignerApp.getDesignerOrNull() != null) {
            DesignerApp.getDesignerOrNull().updateSubtitleText();
        }
    }

    public void updateResetButton() {
        // The reset button is enabled only while the current scene has unsaved changes.
        setSecondButtonEnabled(designController.getCurrentScene().hasChanges());
    }

    public void showInputMethodPicker() {
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
                .getSystemService("input_method");
        if (inputMethodManager != null) {
            inputMethodManager.showInputMethodPicker();
        }
    }

    public void finishStickureEdit() {
        showTopPanelAsync();
        setSecondButtonEnabled(false);
    }

    public void confirmTextInput() {
        applyTextInput();
    }

    /**
     * Only positive offsets count, so -1 (not set) and 0 mean the default position.
     */
    public boolean hasCustomPosition() {
        boolean landscape = isLandscape;
        return landscape && (landscapeX > 0 || landscapeY > 0) || !landscape && (portraitX > 0 || portraitY > 0);
    }

    public void startPositionDrag(int target, int x, int y) {
        this.positionTarget = target;
        // The window is stretched to full size so the view can be dragged anywhere on the screen.
        // The next dragPosition call records the grab offset.
        applyWindowLayout(-1, -1, 0, 0);
        keyboardView.refreshKeys();
        keyboardView.beginPositionEdit(x, y);
        dragOffsetX = -1;
        dragOffsetY = -1;
        KeyboardHandler.reset();
    }

    public void finishPositionDrag() {
        updatePreviewLayout(true);
        dragOffsetX = -1;
        dragOffsetY = -1;
        // Both orientations are stored together with the drag target.
        KeyboardDatabase.saveKeyboardXyz(landscapeX, landscapeY, 100, portraitX, portraitY, 100, positionTarget);
        keyboardView.endPositionEdit();
    }

    public boolean isMultiLine() {
        return multiLineInput;
    }

    public void saveCalculatorFormatIfNeeded() {
        // Only the calculator format dialog (type 8) stores its text and updates the word bar.
        if (dialogType == 8) {
            saveEditedText();
            KeyboardDesign design = KeyboardDatabase.getCurrentLayout();
            if (design != null) {
                design.getWordBar().updateRepeatText();
            }
        }
    }

    public void refreshKeyboard() {
        KeyboardView view = keyboardView;
        if (view != null) {
            view.postInvalidate();
        }
    }

    /**
     * On the first call of a drag the offset between touch and keyboard origin is measured. The y
     * origin is the stored value, or the bottom position computed from screen, navigation bar and
     * design heights. Later calls subtract the offset: a keyboard at x 50 grabbed at 120 gives 70,
     * and a touch at 200 then places it at 130.
     */
    public void dragPosition(int x, int y) {
        int offsetX = this.dragOffsetX;
        if (offsetX == -1) {
            boolean landscape = isLandscape;
            this.dragOffsetX = x - (landscape ? landscapeX : portraitX);
            float touchY = y;
            int storedY = landscape ? this.landscapeY : portraitY;
            float currentY;
            if (storedY != -1) {
                currentY = storedY;
            } else {
                currentY = StyleHelper.getScreenHeight() / StyleHelper.density - StyleHelper.getNavigationBarHeight()
                        - keyboardView.getViewKeyboardDesign().getHeight();
            }
            dragOffsetY = (int) (touchY - currentY);
        } else {
            x -= offsetX;
            y -= dragOffsetY;
        }
        if (isLandscape) {
            landscapeX = x;
            this.landscapeY = y;
        } else {
            portraitX = x;
            portraitY = y;
        }
        keyboardView.moveTo(x, y);
    }

    public void toggleCharset() {
        if (charset == StandardCharsets.UTF_16) {
            charset = StandardCharsets.UTF_8;
        } else {
            charset = StandardCharsets.UTF_16;
        }
        if (KeyboardDatabase.getCurrentLayout() != null) {
            KeyboardDatabase.getCurrentLayout().invalidate();
        }
        KeyboardView.refresh(ResourceIds.keyboardView);
    }

    /**
     * The keyboard of the input view, whose touches KeyboardHandler turns into key functions.
     */
    public KeyboardView getKeyboardView() {
        return keyboardView;
    }

    /**
     * A selected popup function wins. Otherwise the function of the popup key under (x, y) runs,
     * if there is one. The press is switched to mode 1 before sending, and the selection is reset
     * in every case.
     */
    public void runPopupFunction(int x, int y, ActionRecord press) {
        KeyboardView view = keyboardView;
        if (view != null) {
            if (view.getSelectedPopupFunction() != null) {
                if (press != null) {
                    press.setMode(1);
                }
                keyboardView.getSelectedPopupFunction().sendKey(press);
            } else {
                KeyboardPage popup = keyboardView.getCurrentlyShownKeyboardPopup();
                float popupX = x;
                float popupY = y;
                if (popup.findKeyAtPoint(popupX, popupY) != null
                        && keyboardView.getCurrentlyShownKeyboardPopup().findKeyAtPoint(popupX, popupY).getPopupFunction() != null) {
                    if (press != null) {
                        press.setMode(1);
                    }
                    keyboardView.getCurrentlyShownKeyboardPopup().findKeyAtPoint(popupX, popupY).getPopupFunction().sendKey(press);
                }
            }
        }
        resetKeyboardSelection();
    }

    public void refreshCandidates() {
        KeyboardView view = keyboardView;
        if (view != null) {
            KeyboardDesign design = view.getViewKeyboardDesign();
            if (design != null && design.getWordBar() != null) {
                design.getWordBar().relayout(false, TextState.current());
            }
        }
    }

    /**
     * A style whose bits are all set is removed by subtraction; otherwise it is ORed in. With
     * state 3, key 1 gives 2 and key 4 gives 7. A selection is then rebuilt with the new styles
     * applied to it.
     */
    public void toggleMetaKey(int metaKey) {
        int current = metaState;
        if ((current & metaKey) == metaKey) {
            metaState = current - metaKey;
        } else {
            metaState = metaKey | current;
        }
        int state = TextState.current();
        if (TextState.selectionLength(state) > 0) {
            CharSequence before = TextState.textBeforeSelection(state);
            CharSequence selected = TextState.selectedText(state);
            CharSequence after = TextState.textAfterSelection(state);
            replaceTextField(TextUtils.concat(before,
                    FileUtils.applyTextStyles(Editable.Factory.getInstance().newEditable(selected.toString())), after), true);
        }
    }

    /**
     * Pressing a latched code again clears all latched modifiers. Ctrl, Alt and Shift are latched.
     * Any other key is sent as one key-down carrying the latched meta flags, and then the latch is
     * cleared.
     */
    public void pressKey(int code) {
        if (pressedKeyCodes.contains(code)) {
            clearMetaKeys();
            return;
        }
        if (code != 113 && code != 114) {
            switch (code) {
                case 57:
                case 58:
                case 59:
                case 60:
                    pressedKeyCodes.add(Integer.valueOf(code));
                    break;
                default:
                    if (!pressedKeyCodes.isEmpty()) {
                        sendEvent(FileUtils.createKeyEventWithMeta(0, code, getMetaFlags(), SystemClock.uptimeMillis()));
                        getPressedKeys().clear();
                        KeyboardDatabase.getCurrentLayout().invalidate();
                    } else {
                        // Terminal apps get VT escape sequences instead of key events.
                        KeySequence chars;
                        // The mapped keys are the Android key codes for Home, Forward Delete, Page
                        // Up, Page Down, Move End and Insert, plus F1 to F12 (131 to 142).
                        if (isTerminalApp) {
                            if (code == 3) {
                                chars = KeySequence.ofChar(27).appendString("[1~");
                            } else if (code == 112) {
                                chars = KeySequence.ofChar(27).appendString("[3~");
                            } else if (code == 92) {
                                chars = KeySequence.ofChar(27).appendString("[5~");
                            } else if (code == 93) {
                                chars = KeySequence.ofChar(27).appendString("[6~");
                            } else if (code == 123) {
                                chars = KeySequence.ofChar(27).appendString("[4~");
                            } else if (code == 124) {
                                chars = KeySequence.ofChar(27).appendString("[2~");
                            } else {
                                switch (code) {
                                    case 131:
                                        chars = KeySequence.ofChar(27).appendString("OP");
                                        break;
                                    case 132:
                                        chars = KeySequence.ofChar(27).appendString("OQ");
                                        break;
                                    case 133:
                                        chars = KeySequence.ofChar(27).appendString("OR");
                                        break;
                                    case 134:
                                        chars = KeySequence.ofChar(27).appendString("OS");
                                        break;
                                    case 135:
                                        chars = KeySequence.ofChar(27).appendString("[15~");
                                        break;
                                    case 136:
                                        chars = KeySequence.ofChar(27).appendString("[17~");
                                        break;
                                    case 137:
                                        chars = KeySequence.ofChar(27).appendString("[18~");
                                        break;
                                    case 138:
                                        chars = KeySequence.ofChar(27).appendString("[19~");
                                        break;
                                    case 139:
                                        chars = KeySequence.ofChar(27).appendString("[20~");
                                        break;
                                    case 140:
                                        chars = KeySequence.ofChar(27).appendString("[21~");
                                        break;
                                    case 141:
                                        chars = KeySequence.ofChar(27).appendString("[23~");
                                        break;
                                    case 142:
                                        chars = KeySequence.ofChar(27).appendString("[24~");
                                        break;
                                    default:
                                        chars = null;
                                        break;
                                }
                            }
                        } else {
                            chars = null;
                        }
                        // Keys without a sequence, or any key outside a terminal, go out as a down
                        // and up key event pair.
                        if (chars == null) {
                            sendEvent(new KeyEvent(0, code));
                            sendEvent(new KeyEvent(1, code));
                        } else {
                            commitKeyText(chars, null, null);
                        }
                    }
                    pressedKeyCodes.clear();
                    break;
            }
        } else {
            pressedKeyCodes.add(Integer.valueOf(code));
        }
        if (KeyboardDatabase.getCurrentLayout() != null) {
            KeyboardDatabase.getCurrentLayout().invalidate();
        }
    }

    /**
     * Resets the current orientation to the design's horizontal shift, taken as a percentage of
     * the free width, with y at the bottom. A shift of 50 with a 400 dp screen and a 300 dp design
     * gives x 50. The layout is then saved and position mode ends.
     */
    public void showKeyboardPosition(int target) {
        this.positionTarget = target;
        KeyboardDesign design = KeyboardDatabase.getCurrentLayout();
        if (keyboardView != null) {
            if (isLandscape) {
                landscapeX = (int) (design.getKeyboardShiftX() * (StyleHelper.getScreenWidth() / StyleHelper.density - design.getWidth())
                        / 100.0F);
                landscapeY = -1;
            } else {
                portraitX = (int) (design.getKeyboardShiftX() * (StyleHelper.getScreenWidth() / StyleHelper.density - design.getWidth())
                        / 100.0F);
                portraitY = -1;
            }
            updatePreviewLayout(true);
            finishPositionDrag();
            KeyboardDatabase.saveKeyboardXyz(99999, 0, 100, 0, 0, 100, this.positionTarget);
            if (DesignerApp.getMainActivity() != null && DesignerApp.getMainActivity().getPositionPage() != null) {
                DesignerApp.getMainActivity().getPositionPage().setPositionMode(false);
            }
            KeyboardPositioner.finish();
        }
    }

    public void toggleForcedPreview() {
        // Forces isPreviewEditing to report true or false regardless of which app is being edited.
        forcedPreview ^= true;
        keyboardView.getViewKeyboardDesign().invalidate();
        keyboardView.refreshKeys();
    }

    public void focusTextFieldAsync() {
        if (textField != null) {
            DesignerApp.runOnMain(new EditorPasteRunnable(this));
        }
    }

    public boolean isSelectionChanged() {
        return selectionChanged;
    }

    public void clearCursorMode() {
        selectionModeActive = false;
    }

    public void clearPendingFile() {
        pendingFilePath = null;
    }

    /**
     * Multi-line fields report -1. NEXT (5), SEARCH (3) and SEND (4) pass through, and any other
     * action maps to GO (2), so DONE (6) gives 2.
     */
    public int getImeAction() {
        if (multiLineInput) {
            return -1;
        }
        int action = imeActionId;
        return action != 5 && action != 3 && action != 4 ? 2 : action;
    }

    public boolean isPasswordInput() {
        return isPasswordField;
    }

    public void setPendingText(CharSequence pendingText) {
        this.pendingText = pendingText;
    }

    public List getPressedKeys() {
        return pressedKeyCodes;
    }

    /**
     * Reads the editor's text into a new TextState snapshot and returns it. It returns 0 when
     * there is no connection, no extracted text or an error.
     */
    public int refreshSelectionState() {
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection == null) {
            return 0;
        }
        try {
            ExtractedText extractedText = currentInputConnection.getExtractedText(new ExtractedTextRequest(), 0);
            if (extractedText != null) {
                int state = TextState.current();
                CharSequence text = extractedText.text;
                // The field became empty while the snapshot still held text, and no editor action
                // was sent: the text cleared by the app is saved as a history entry, except in
                // password fields.
                if ((text == null || text.length() == 0) && TextState.length(state) > 0 && !actionPerformed
                        && !isPasswordField) {
                    addTextHistoryEntry(TextState.text(state));
                }
                return TextState.update(extractedText);
            }
            selectionChanged = false;
        } catch (Exception e) {
            KeyboardDatabase.handleError(e);
        }
        return 0;
    }

    public CalcEntry getCalendarEntry() {
        ActionHandler panel = this.calculatorController;
        return panel != null ? panel.getEntry() : null;
    }

    public boolean isSpellShownState() {
        return isSpellShown;
    }

    /**
     * actionPerformed keeps refreshSelectionState from saving the text an app clears after the
     * action.
     */
    public void performEditorAction() {
        if (isEasterEggEnabled()) {
            KeyboardView.playEasterEgg(TextState.plainText(), getApplicationContext());
        } else {
            InputConnection currentInputConnection = getCurrentInputConnection();
            if (currentInputConnection != null) {
                currentInputConnection.performEditorAction(imeActionId);
                actionPerformed = true;
            }
        }
    }

    public void restoreCursorPosition() {
        int[] position = KeyboardDatabase.loadKeyboardPosition(1);
        // A six-value record holds landscape x and y at 0 and 1 and portrait x and y at 3 and 4.
        // Without one, x comes from the design's shift and y is left unset.
        if (position.length == 6) {
            landscapeX = position[0];
            landscapeY = position[1];
            portraitX = position[3];
            portraitY = position[4];
        } else {
            if (KeyboardDatabase.getCurrentLayout() == null) {
                return;
            }
            KeyboardDesign design = KeyboardDatabase.getCurrentLayout();
            landscapeX = (int) (design.getKeyboardShiftX() * (StyleHelper.getScreenWidth() / StyleHelper.density - design.getWidth())
                    / 100.0F);
            landscapeY = -1;
            portraitX = (int) (design.getKeyboardShiftX() * (StyleHelper.getScreenWidth() / StyleHelper.density - design.getWidth())
                    / 100.0F);
            portraitY = -1;
        }
        updatePreviewLayout(true);
    }

    public KeySequence getCharsetName() {
        return charset == StandardCharsets.UTF_8 ? new KeySequence("8") : new KeySequence("16");
    }

    public boolean isInputViewVisible() {
        return !isHiddenInParents(rootLayout, 0);
    }

    /**
     * Modes: 0 deletes count chars backward, 1 count chars forward, 2 to the word start, 3 to the
     * word end, 4 everything, 5 all before the caret, 6 all after it, 7 the whole current word. A
     * non-empty chars sequence sets count for modes 0 and 1.
     */
    public void performDelete(int mode, int count, KeySequence chars) {
        int state = TextState.current();
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection == null) {
            return;
        }
        if (KeyboardDatabase.isEditRecording()) {
            KeyboardDatabase.pushHistory(new Tooltip(TextState.text(state), TextState.selectionStart(state), 0));
        }
        if (isPasswordField) {
            TextState.recordDelete(mode);
        }
        // A deletion cancels the moving of an automatic space.
        autoSpaceInserted = false;
        switch (mode) {
            case 0:
                if (chars != null && chars.keyCount() > 0) {
                    count = TextState.deleteCountBefore(chars);
                }
                for (int i = 0; i < count; i++) {
                    if (TextState.selectionLength(state) > 0) {
                        currentInputConnection.commitText("", 1);
                    } else if (TextState.selectionStart(state) > 0) {
                        // When the character two before the caret is a high surrogate, the two
                        // chars form one code point and are deleted together.
                        currentInputConnection.deleteSurroundingText(TextState.selectionStart(state) > 1
                                && TextState.selectionStart(state) - 2 < TextState.length(state)
                                && Character.isHighSurrogate(
                                TextState.text(state).charAt(TextState.selectionStart(state) - 2)) ? 2 : 1, 0);
                    } else if (!selectionChanged) {
                        // At the text start with a collapsed selection, DEL is sent as key events,
                        // but only while the editor has not reported a selection update.
                        currentInputConnection.sendKeyEvent(new KeyEvent(0, 67));
                        currentInputConnection.sendKeyEvent(new KeyEvent(1, 67));
                        currentInputConnection.sendKeyEvent(new KeyEvent(0, 0));
                    }
                }
                break;
            case 1:
                if (chars != null && chars.keyCount() > 0) {
                    count = TextState.deleteCountAfter(chars);
                }
                for (int i = 0; i < count; i++) {
                    if (TextState.selectionLength(state) > 0) {
                        currentInputConnection.commitText("", 1);
                    } else if (TextState.textAfterSelectionLength(state) > 0) {
                        currentInputConnection.deleteSurroundingText(0,
                                Character.isHighSurrogate(TextState.text(state).charAt(TextState.selectionEnd(state)))
                                        ? 2 : 1);
                    }
                }
                break;
            case 2:
                if (TextState.selectionStart(state) > 0) {
                    currentInputConnection.deleteSurroundingText(
                            TextState.selectionStart(state) - TextState.wordStart(state), 0);
                    currentInputConnection.commitText("", 1);
                }
                break;
            case 3:
                if (TextState.textAfterSelectionLength(state) > 0) {
                    currentInputConnection.deleteSurroundingText(0,
                            TextState.wordEnd(state) - TextState.selectionEnd(state));
                    currentInputConnection.commitText("", 1);
                }
                break;
            case 4:
                deleteSelection();
                break;
            case 5:
                if (TextState.selectionStart(state) > 0) {
                    currentInputConnection.deleteSurroundingText(TextState.selectionStart(state), 0);
                    currentInputConnection.commitText("", 1);
                }
                break;
            case 6:
                if (TextState.textAfterSelectionLength(state) > 0) {
                    currentInputConnection.deleteSurroundingText(0,
                            TextState.length(state) - TextState.selectionEnd(state));
                    currentInputConnection.commitText("", 1);
                }
                break;
            case 7:
                currentInputConnection.deleteSurroundingText(
                        TextState.selectionStart(state) - TextState.currentWordStart(state),
                        TextState.currentWordEnd(state) - TextState.selectionEnd(state));
                currentInputConnection.commitText("", 1);
                break;
            default:
                break;
        }
        // The snapshot is refreshed before auto-shift and the magnifier use it.
        int newState = refreshSelectionState();
        if (KeyboardDatabase.isEditRecording()) {
            KeyboardDatabase.notifyTextChanged(TextState.text(newState), TextState.selectionStart(newState), 0);
        }
        updateSelectionAndState(newState);
        if (KeyboardView.isCursorTrackingEnabled() && !keyboardView.isTouching() && KeyboardDatabase.getCurrentLayout() != null) {
            keyboardView.setTouching(false);
            KeyboardDatabase.getCurrentLayout().getMagnifier().scrollToSelected();
        }
        if (KeyboardDatabase.isTourRunning()) {
            new Handler(Looper.getMainLooper()).postDelayed(new EditorStartRunnable(), 2000L);
        }
    }

    /**
     * Sets the navigation bar color of the input window to the given value.
     */
    public void setWindowFlags(int flags) {
        if (getWindow() != null) {
            UIControls.setNavigationBarColor(getWindow().getWindow(), flags);
        }
    }

    public ClipboardManager getClipboardManager() {
        return (ClipboardManager) getSystemService("clipboard");
    }

    public boolean isPreviewEditing() {
        return isOwnAppEditing || forcedPreview;
    }

    /**
     * Only acts while the overlay's text field is visible.
     */
    public void setTextFieldSelectionAsync(int i) {
        if (textField.isVisible()) {
            new Handler(Looper.getMainLooper()).post(new EditorCursorRunnable(this, i));
        }
    }

    public int getOffsetX() {
        return isLandscape ? landscapeX : portraitX;
    }

    public boolean isTextInputShown() {
        return isHintShown;
    }

    /**
     * Copies the file into cache/images so the FileProvider authority "<package>.fileprovider" can
     * serve it, then commits it as content to the editor. From API 25 the read permission flag (1)
     * is granted. Failures, including a null file, are ignored.
     */
    public void sendImageFile(File file) {
        try {
            InputConnection currentInputConnection = getCurrentInputConnection();
            if (currentInputConnection == null) {
                return;
            }
            File folder = new File(getCacheDir(), "images");
            if (FileUtils.fileExists(folder.getPath()) || folder.mkdirs()) {
                File copy = new File(folder, file.getName());
                FileUtils.copyFile(copy, file);
                Uri uri = FileProvider.getUriForFile(this, String.format("%s.fileprovider", getPackageName()), copy);
                InputContentInfoCompat contentInfo = new InputContentInfoCompat(uri,
                        new ClipDescription(file.getName(), new String[]{FileUtils.getImageMimeType(file.getName())}), null);
                int flags = Build.VERSION.SDK_INT >= 25 ? 1 : 0;
                InputConnectionCompat.commitContent(currentInputConnection, getCurrentInputEditorInfo(), contentInfo,
                        flags, null);
            }
        } catch (Exception e) {}
    }

    public void commitAndHide(CharSequence sequence) {
        commitTextToField(sequence, 1, true);
        hideClipboardPanel();
    }

    public int getOffsetY() {
        return isLandscape ? landscapeY : portraitY;
    }

    public void sendEvent(KeyEvent event) {
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection != null) {
            currentInputConnection.sendKeyEvent(event);
        }
    }

    /**
     * With a key event, a collapsed selection and UTF-16 mode, the key's code is sent as a fresh
     * down event. Before the editor's first selection update an extra down of code 0 follows, and
     * the up event comes when sendKeyUp is set. Otherwise the text is committed inside a batch
     * edit. The return value is the snapshot from before the insert.
     */
    public int insertSequence(CharSequence sequence, KeyEvent event, int newCursorPosition, boolean updateCursor,
            boolean sendKeyUp) {
        if (isPasswordField) {
            TextState.recordText(sequence);
        }
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection == null) {
            return TextState.current();
        }
        if (KeyboardView.isDebugLogging()) {
            KeyboardView.debugLog("WrEdA");
        }
        int state = TextState.current();
        if (event != null && TextState.selectionStart(state) == TextState.selectionEnd(state)
                && charset != StandardCharsets.UTF_8) {
            KeyEvent down = FileUtils.createKeyEvent(0, event.getKeyCode(), SystemClock.uptimeMillis());
            currentInputConnection.sendKeyEvent(down);
            if (!selectionChanged) {
                currentInputConnection.sendKeyEvent(FileUtils.createKeyEvent(0, 0, SystemClock.uptimeMillis()));
                CallQueue.release();
            }
            if (sendKeyUp) {
                currentInputConnection.sendKeyEvent(FileUtils.createKeyEvent(1, down.getKeyCode(), SystemClock.uptimeMillis()));
            }
        } else {
            currentInputConnection.beginBatchEdit();
            currentInputConnection.commitText(charset == StandardCharsets.UTF_8 ? FileUtils.utf8ToLatin1(sequence) : sequence,
                    newCursorPosition);
            currentInputConnection.endBatchEdit();
        }
        if (KeyboardView.isDebugLogging()) {
            KeyboardView.debugLog("WrEdB");
        }
        if (KeyboardView.isDebugLogging()) {
            KeyboardView.debugLog("WrEdC");
        }
        updateKeyCache(sequence, state);
        // The magnifier's selection is cleared after each insert.
        KeyboardDatabase.getCurrentLayout().getMagnifier().clearSelection(this);
        if (updateCursor && KeyboardView.isCursorTrackingEnabled()) {
            KeyboardDatabase.getCurrentLayout().getMagnifier().scrollToSelected();
        }
        if (KeyboardView.isDebugLogging()) {
            KeyboardView.debugLog("WrEdD");
        }
        return state;
    }

    /**
     * The window position is reloaded whenever a client binds.
     */
    @Override
    public void onBindInput() {
        restoreCursorPosition();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.importStartButton) {
            StyleHelper.setButtonEnabled(spellButton, false);
            StyleHelper.setButtonEnabled(actionButton, true);
            actionButton.setText(ResourceIds2.cancel);
            startSpellCheck();
        } else if (view.getId() == ResourceIds.confirmYesButton) {
            // The first "yes" leads to the settings question. Later answers close the panel and
            // send message 57 for settings or 100 for the tutorial.
            int mode = spellMode;
            if (mode != 0) {
                if (mode != 1) {
                    if (mode == 2) {
                        hideConfirmPanel();
                        KeyboardHandler.sendMessage(100);
                    }
                } else {
                    hideConfirmPanel();
                    KeyboardHandler.sendMessage(57);
                }
            } else {
                setSpellModeToPunct();
            }
        } else if (view.getId() == ResourceIds.confirmNoButton) {
            // The first "no" leads to the tutorial question, and a later "no" closes the panel.
            if (spellMode == 0) {
                setSpellModeToSuggest();
            } else {
                hideConfirmPanel();
            }
        } else if (view.getId() == ResourceIds.sendButton) {
            // Sending a sticker needs the editor's GIF support or premium access. The sticker is
            // sent as a GIF.
            if (supportsGifInput || Entitlements.isPremium()) {
                dismissKeyboardAsync();
                exportKeyboard(designController.getCurrentScene(), designController.getScene());
            }
        } else if (view.getId() == ResourceIds.resetButton) {
            // Reset restores the scene and reapplies the sticker set's default stickers and scale
            // before saving.
            designController.getCurrentScene().resetToDefault();
            designController.getCurrentScene().getTextElement().applyStickerSet(Category.getStickuresCategory(), false);
            designController.getCurrentScene().getTextElement().setScale(Category.getStickuresCategory().getScale());
            KeyboardDatabase.savePage(designController.getCurrentScene(), true, true);
            setSecondButtonEnabled(false);
            StyleHelper.animatePress(rootLayout.findViewById(ResourceIds.resetButton));
        } else if (view.getId() == ResourceIds.closeButton) {
            dismissKeyboardAsync();
        } else if (view.getId() == ResourceIds.overlayClose) {
            // The overlay's close button hosts both the text field and the message box, so both
            // are finished.
            applyTextInput();
            closeTextInput();
        } else if (view.getId() == ResourceIds.Lf || view.getId() == ResourceIds.Mf) {
            onTextPanelAction(view);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        View root = rootLayout;
        if (root != null) {
            // Asks the framework to dispatch insets to the view again after the configuration
            // change.
            root.requestApplyInsets();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Forces the full build path in initKeyboardView. Errors are reported instead of
            // thrown, so the service still starts.
            isInitialized = false;
            initKeyboardView();
            restoreCursorPosition();
        } catch (Exception e) {
            KeyboardDatabase.handleError(e);
        }
    }

    @Override
    public View onCreateInputView() {
        super.onCreateInputView();
        // Later calls take the reuse path when the view is reusable, detaching rootLayout from its
        // old parent first.
        initKeyboardView();
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        // The clipboard listener is removed and the view unregistered before the base class is
        // destroyed.
        ClipboardManager clipboardManager = getClipboardManager();
        if (clipboardListener != null && clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(clipboardListener);
            clipboardListener = null;
        }
        KDHolder.detach(this);
        KeyboardView.unregister(ResourceIds.keyboardView);
        super.onDestroy();
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        return DesignerApp.isFullscreen();
    }

    @Override
    public void onFinishInput() {
        try {
            // Matches the registration at the end of onStartInput, which also happens only in
            // compact mode.
            if (DesignerApp.isCompactMode()) {
                unregisterWearListener();
            }
            KeyboardView view = keyboardView;
            if (view != null) {
                view.stopInput();
            }
        } catch (Exception e) {}
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        int state = TextState.current();
        // Saves the field's text as a history entry when the input view closes, except in password
        // fields. addTextHistoryEntry ignores empty text.
        if (!isPasswordField) {
            addTextHistoryEntry(TextState.text(state));
        }
    }

    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] infos) {
        for (SentenceSuggestionsInfo info : infos) {
            int suggestionsCount = info.getSuggestionsCount();
            for (int i = 0; i < suggestionsCount; i++) {
                int count = info.getSuggestionsInfoAt(i).getSuggestionsCount();
                for (int j = 0; j < count; j++) {
                    info.getSuggestionsInfoAt(i).getSuggestionAt(j);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back (4) closes the topmost layer in this order: clipboard list, first-run questions,
        // sticker browser, sticker editor, toolbar, popups. Each consumes the key; with none open,
        // the base class handles it.
        if (keyCode == 4) {
            if (isTitlePanelReady && isClipboardListShown) {
                hideClipboardPanel();
                return true;
            }
            if (isEmojiPanelReady && isConfirmShown) {
                hideConfirmPanel();
                return true;
            }
            boolean auxReady = isAuxPanelsReady;
            if (auxReady && isSecondPanelShown) {
                dismissSecondPanelAsync();
                return true;
            }
            if (auxReady && isTopPanelShown) {
                dismissKeyboardAsync();
                return true;
            }
            if (calculatorController != null && isToolbarShown) {
                setToolbarShown(false);
                return true;
            }
            if (hideAllKeyboards()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onShowInputRequested(int flags, boolean configChange) {
        KeyboardDesign design = keyboardView.getViewKeyboardDesign();
        // Designs with reloadOnShow clear the selected design and run the input-type step again
        // with 1, a text class, so auto-shift is evaluated too.
        if (design != null && design.getOptions().contains(DesignOptions.reloadOnShow)) {
            KeyboardDatabase.selectKey(null, null);
            updateInputState(1);
        }
        return super.onShowInputRequested(flags, configChange);
    }

    @Override
    public void onStartInput(EditorInfo info, boolean restarting) {
        try {
            super.onStartInput(info, restarting);
            // Stored first because isTerminalEditor and checkOwnAppEditing below read it.
            currentPackage = info.packageName;
            isClipboardListShown = false;
            pendingFilePath = null;
            // Reset before applyTextInput below, so that call matches no dialog type and only
            // hides an open overlay.
            dialogType = 0;
            if (isTitlePanelReady) {
                hideClipboardPanel();
            }
            if (isEmojiPanelReady) {
                hideConfirmPanel();
            }
            KeyboardView.closeAllPopups();
            setToolbarShown(false);
            applyTextInput();
            DesignerApp.setCurrentPackage(currentPackage);
            applyEdgeToEdgeInsets();
            checkOwnAppEditing(info);
            Tutorial.reset();
            if (!DesignerApp.isCompactMode()) {
                // Outside compact mode, IME_FLAG_NO_EXTRACT_UI (0x10000000) is added to this
                // EditorInfo's options.
                info.imeOptions |= 0x10000000;
            }
            inputType = info.inputType;
            // 16384, 8192 and 131072 are the text flags for sentence capitals, word capitals and
            // multi-line.
            capitalizeSentences = hasInputFlag(info, 16384);
            capitalizeWords = hasInputFlag(info, 8192);
            multiLineInput = hasInputFlag(info, 131072);
            isPasswordField = isPasswordType(info.inputType);
            clipboardHistoryEnabled = !disablesLearning(info);
            hasPendingAutoSpace = false;
            supportsGifInput = acceptsGifInput(info);
            isTerminalApp = isTerminalEditor(info);
            selectionChanged = false;
            spellCheckRunning = false;
            actionPerformed = false;
            if (isSecondPanelShown) {
                dismissSecondPanelAsync();
            }
            if (isTopPanelShown) {
                dismissKeyboardAsync();
            }
            if (isAuxPanelsReady) {
                setPasteButtonEnabled(supportsGifInput || Entitlements.isPremium());
            }
            // Masks the action bits plus IME_FLAG_NO_ENTER_ACTION (0x40000000). With that flag set
            // the value exceeds 9999 and becomes SEND (4): 0x40000006 gives 4, while 0x06 stays 6.
            if ((imeActionId = info.imeOptions & 0x400000ff) > 9999) {
                imeActionId = 4;
            }
            DesignerApp.setPendingRedraw(false);
            CharSequence actionLabel = info.actionLabel;
            if (actionLabel != null && actionLabel.length() > 0) {
                // A "|WearTest" suffix (9 chars) is stripped and requests a redraw.
                // "Send|WearTest" gives "Send", and the suffix alone gives no label.
                if (info.actionLabel.toString().endsWith("|WearTest")) {
                    if (info.actionLabel.length() == 9) {
                        DesignerApp.setActionLabel(null);
                    } else {
                        DesignerApp.setActionLabel(new KeySequence(
                                info.actionLabel.toString().substring(0, info.actionLabel.length() - 9)));
                    }
                    DesignerApp.setPendingRedraw(true);
                } else {
                    DesignerApp.setActionLabel(new KeySequence(info.actionLabel));
                }
            } else {
                DesignerApp.setActionLabel(null);
            }
            StyleHelper.updateScreenMetrics();
            // A changed screen width, as after rotation, resets the canvas and reads the metrics
            // again.
            if (lastScreenWidth != StyleHelper.getScreenWidth()) {
                keyboardView.resetCanvas();
                lastScreenWidth = StyleHelper.getScreenWidth();
                StyleHelper.updateScreenMetrics();
            }
            KeyboardDatabase.prepare();
            // This snapshot positions the magnifier below.
            int state = refreshSelectionState();
            updateInputState(info.inputType);
            if (isOwnAppEditing) {
                Tutorial.onKeyboardMode(keyboardView.getViewKeyboardMode());
            }
            KeyboardDesign design = keyboardView.getViewKeyboardDesign();
            // A prediction design without a ready cache starts one and relays the word bar. With
            // no layout for the language the cache is reset; otherwise it is cleared.
            if (design != null && design.usesPrediction() && !CacheCleaner.isReady()) {
                CacheCleaner.init();
                design.getWordBar().relayout(false, TextState.current());
            } else if (DesignerApp.getLayoutFor(KeyboardDatabase.getLanguage()) == null) {
                CacheCleaner.reset();
            } else {
                CacheCleaner.clearAll();
            }
            if (design != null) {
                // The design is arranged for the canvas size, mode, language and size level before
                // the window is placed.
                design.arrange(keyboardView.getOriginalCanvasWidthPI(), keyboardView.getOriginalCanvasHeightPI(), false,
                        keyboardView.getViewKeyboardMode(), false, KeyboardDatabase.getLanguage(), getSizeLevel(),
                        ResourceIds.keyboardView);
            }
            updatePreviewLayout(true);
            hideAllKeyboards();
            clearCursorMode();
            if (isSpellPanelReady) {
                closeSpellPanel();
                progressBar.setProgress(0);
            }
            if (isPasswordField) {
                TextState.clearRecordedText();
            }
            if (design != null) {
                design.getMagnifier().scrollToPosition(TextState.selectionStart(state));
                design.getMagnifier().reset();
                StyleHelper.setPreviewMode(false);
                design.invalidate();
                if (design.getWordBar() != null) {
                    design.getWordBar().relayout(false, TextState.current());
                }
            }
            // The snapshot is read again after the cache reset, so later steps work on fresh text.
            TextState.resetCache();
            refreshSelectionState();
            keyboardView.setTouching(false);
            KeyboardView.setEmojiSelectionShown(false);
            if (design != null) {
                design.getMagnifier().scrollToSelected();
            }
            updateSpellState();
            CharSequence pending = pendingText;
            // Each start tries the pending text once. It is dropped once the field is at least
            // that long, or after the second attempt.
            if (pending != null) {
                pendingCount++;
                insertSequence(pending, null, 1, true, true);
                int newState = refreshSelectionState();
                if (pendingText != null && TextState.length(newState) >= pendingText.length() || pendingCount > 1) {
                    pendingText = null;
                    pendingCount = 0;
                    if (KeyboardDatabase.isTourRunning()) {
                        new Handler(Looper.getMainLooper()).postDelayed(new EditorRefreshRunnable(), 2000L);
                    }
                }
            }
            rootLayout.requestApplyInsets();
            rootLayout.requestLayout();
            rootLayout.invalidate();
            KeyboardView.refresh(ResourceIds.keyboardView);
            if (DesignerApp.isCompactMode()) {
                registerWearListener();
            }
            requestWearSync();
            // The first-run questions show until they are answered (each dismissal stores "S"),
            // after the panels and the notice posted above, which show the keys again.
            if (KeyboardDatabase.getSettingString(KeyboardDatabase.keyIntro).isEmpty()) {
                final KeyboardDesign introDesign = design;
                DesignerApp.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        showIntro(introDesign);
                    }
                });
            }
            // Tour test runs get a delayed tick 2000 ms after input starts.
            if (KeyboardDatabase.isTourRunning() && KeyboardTestRunner.isRunning()) {
                new Handler(Looper.getMainLooper()).postDelayed(new EditorTickRunnable(), 2000L);
            }
        } catch (Exception e) {
            KeyboardDatabase.handleError(e);
        }
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart,
            int candidatesEnd) {
        try {
            super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
            InputConnection currentInputConnection = getCurrentInputConnection();
            if (currentInputConnection == null) {
                return;
            }
            if (KeyboardView.isDebugLogging()) {
                KeyboardView.debugLog("UpSeA");
            }
            selectionChanged = true;
            // After an up arrow parked the caret on the selection start, the selection is
            // stretched from the caret's new place back to the old end. For 40..50 with the caret
            // moved to 10, it becomes 10..50. A caret already at 0 counts as moved.
            if (pendingSelectionSide == 1 && (newSelStart != selectionStart || newSelStart == 0)) {
                pendingSelectionSide = 0;
                selectionStart = newSelStart;
                selectionAnchor = newSelStart;
                currentInputConnection.setSelection(newSelStart, selectionEnd);
            }
            // The down-arrow case stretches from the old start to the caret's new place. A caret
            // already at the text end counts as moved.
            if (pendingSelectionSide == 2
                    && (newSelEnd != selectionEnd || newSelEnd == TextState.length(TextState.current()))) {
                pendingSelectionSide = 0;
                selectionEnd = newSelEnd;
                selectionAnchor = newSelEnd;
                currentInputConnection.setSelection(selectionStart, newSelEnd);
            }
            if (KeyboardView.isDebugLogging()) {
                KeyboardView.debugLog("UpSeB");
            }
            int state = refreshSelectionState();
            if (KeyboardView.isDebugLogging()) {
                KeyboardView.debugLog("UpSeC");
            }
            handleKeyEvent(state);
            // The suggestions follow the word at the cursor.
            refreshCandidates();
            if (KeyboardView.isDebugLogging()) {
                KeyboardView.debugLog("UpSeD");
            }
            if (KeyboardView.isCursorTrackingEnabled() && !keyboardView.isTouching()
                    && keyboardView.getViewKeyboardDesign() != null) {
                keyboardView.setTouching(false);
                keyboardView.getViewKeyboardDesign().getMagnifier().scrollToSelected();
            }
            if (KeyboardView.isDebugLogging()) {
                KeyboardView.debugLog("UpSeE");
            }
            if (KeyboardDatabase.isEditRecording()) {
                KeyboardDatabase.notifyTextChanged(TextState.text(state), TextState.selectionStart(state),
                        TextState.selectionLength(state));
            }
            // The tour's stop runnable is posted 400 ms later, but only once no arrow-driven
            // selection change is pending.
            if (KeyboardDatabase.isTourRunning() && KeyboardTestRunner.isRunning() && pendingSelectionSide == 0) {
                new Handler(Looper.getMainLooper()).postDelayed(new EditorStopRunnable(), 400L);
            }
            // Without a running import, the data check only runs while the import bar is hidden
            // and the keys are visible. A running import is checked on every selection update.
            if (!spellCheckRunning) {
                View bar = this.suggestionBar;
                if ((bar == null || bar.getVisibility() == 8) && keyboardView.getVisibility() == 0) {
                    updateSpellState();
                }
            } else {
                updateSpellState();
            }
            CallQueue.release();
            if (KeyboardView.isDebugLogging()) {
                KeyboardView.debugLog("UpSF");
            }
        } catch (Exception e) {
            KeyboardDatabase.handleError(e);
        }
    }

    @Override
    public void onWindowShown() {
        restoreCursorPosition();
    }

    /**
     * Returns "" when there is no package or the lookup fails. 128 is GET_META_DATA.
     */
    public String getCurrentAppLabel() {
        String label = "";
        try {
            PackageManager packageManager = getPackageManager();
            String packageName = currentPackage;
            if (packageName != null && packageManager != null) {
                label = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 128));
            }
        } catch (Exception e) {}
        return label;
    }

    public void sendPendingFile() {
        String path = pendingFilePath;
        if (path != null) {
            try {
                sendImageFile(FileUtils.getFileOrNull(path));
            } catch (Exception e) {}
        }
        // The path is cleared whether or not the send succeeded.
        pendingFilePath = null;
    }

    /**
     * Commits through the connection and then refreshes the snapshot, so callers such as
     * insertSuggestion read updated positions.
     */
    public void commitTextToField(CharSequence sequence, int newCursorPosition, boolean updateCursor) {
        if (isPasswordField) {
            TextState.recordText(sequence);
        }
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection == null) {
            return;
        }
        currentInputConnection.commitText(sequence, newCursorPosition);
        refreshSelectionState();
        if (updateCursor && KeyboardView.isCursorTrackingEnabled()) {
            KeyboardDatabase.getCurrentLayout().getMagnifier().scrollToSelected();
        }
    }

    public int getMetaState() {
        return metaState;
    }

    /**
     * Renders the sticker page as a GIF, commits it, and records the sticker set as recent.
     */
    public void exportKeyboard(KeyboardPage2 stickure, Category stickerSet) {
        sendImageFile(StickureDrawer.exportGif(stickure));
        KeyboardDatabase.addToRecents(stickerSet);
    }

    public void setTextFieldTextAsync(KeySequence chars) {
        if (textField.isVisible()) {
            new Handler(Looper.getMainLooper()).post(new EditorApplyRunnable(this, chars));
        }
    }

    public void commitSequence(CharSequence sequence, KeyEvent event, boolean sendKeyUp, ActionRecord press) {
        try {
            KeyboardView.onBeforeInput();
            if (KeyboardView.isDebugLogging()) {
                KeyboardView.debugLog("SeInA");
            }
            // Punctuation moves in front of an automatically inserted space.
            boolean moveSpace;
            // "hello " with an automatic space followed by "," becomes "hello, ". The space is
            // deleted here and re-added after the punctuation below, and the key event is dropped
            // then so the text is committed directly.
            if (autoSpaceInserted && SimilarityUtils.isPunctuation(sequence)) {
                moveSpace = true;
                performDelete(0, 1, null);
            } else {
                moveSpace = false;
            }
            autoSpaceInserted = false;
            KeyboardKey2 bar;
            if (press != null && press.getView() != null
                    && press.getView().getViewKeyboardDesign() != null) {
                bar = press.getView().getViewKeyboardDesign().getWordBar();
            } else {
                bar = null;
            }
            // Auto-accept replaces the word with the first candidate, adding a space when the
            // bar's Ctrl flag is on. With the Symbol flag on, an undo popup holding the replaced
            // word is queued.
            if (bar != null && shouldAutoAccept(sequence, bar)) {
                TextWord candidate = bar.findFirstKey();
                if (candidate != null) {
                    String replaced = commitWithSuffix(candidate.getText(), bar.isCtrlOn());
                    if (bar.isSymbolOn()) {
                        bar.setPendingPopup(new TextLine(4, candidate.getText(), replaced, new KeySequence(sequence)));
                    }
                    // When auto-accept already added a space, a typed space is not inserted again.
                    if (autoSpaceInserted && sequence.equals(" ")) {
                        return;
                    }
                }
            }
            int state = TextState.current();
            // The same size setting that limits the history lists also enables undo history here.
            if (KeyboardDatabase.getSettingInt(KeyboardDatabase.TYPE_PORTRAIT_TEXT) > 0) {
                KeyboardDatabase.pushHistory(new Tooltip(TextState.text(state), TextState.selectionStart(state),
                        TextState.selectionLength(state)));
            }
            if (KeyboardView.isDebugLogging()) {
                KeyboardView.debugLog("SeInB");
            }
            int newState = insertSequence(new StringBuilder().append((Object) sequence).append(!moveSpace ? "" : " ")
                    .toString(), moveSpace ? null : event, 1, false, sendKeyUp);
            if (KeyboardDatabase.isEditRecording()) {
                KeyboardDatabase.notifyTextChanged(TextState.text(newState), TextState.selectionStart(newState),
                        TextState.selectionLength(newState));
            }
            if (KeyboardView.isDebugLogging()) {
                KeyboardView.debugLog("SeInC");
            }
        } catch (Exception e) {
            KeyboardDatabase.handleError(e);
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer buffer) {
        Iterator iterator = buffer.iterator();
        while (iterator.hasNext()) {
            DataItem item = ((DataEvent) iterator.next()).getDataItem();
            String path = item.getUri().getPath();
            String text = null;
            String received;
            // Only paths under "/wear_remote" are read, with the CHAR text and the CSP caret
            // position. Other items leave both unset.
            if (path != null && path.startsWith("/wear_remote")) {
                received = DataMapItem.fromDataItem(item).getDataMap().getString("CHAR");
            } else {
                received = null;
            }
            int cursor;
            if (path != null && path.startsWith("/wear_remote")) {
                cursor = DataMapItem.fromDataItem(item).getDataMap().getInt("CSP", -1);
            } else {
                cursor = -1;
            }
            // Only the text before the last '@' is used; a value without '@' is ignored. Example:
            // "a@b.c@x" gives "a@b.c".
            if (received != null && received.contains("@")) {
                text = received.substring(0, received.lastIndexOf("@"));
            }
            if (text != null) {
                replaceTextField(text, true);
            }
            // The received position is advanced by one, so CSP 4 puts the caret at 5.
            if (cursor != -1) {
                cursor++;
                selectRange(cursor, cursor, false);
            }
        }
    }

    public String getCurrentPackage() {
        return currentPackage;
    }

    /**
     * Null input is ignored. Active styles turn the text into styled text and drop the key event.
     */
    public void commitKeyText(KeySequence chars, KeyEvent event, ActionRecord press) {
        if (chars == null) {
            return;
        }
        try {
            if (metaState == 0) {
                commitSequence(chars.toString(), event, true, press);
            } else {
                commitSequence(FileUtils.applyTextStyles(chars.toEditable()), null, true, press);
            }
        } catch (Exception e) {
            KeyboardDatabase.handleError(e);
        }
    }

    /**
     * Joins design, layout, language (upper-cased) and, when design import is on, size into one
     * line, with ", " between the parts present.
     */
    public String getStatusText() {
        StringBuilder builder = new StringBuilder();
        if (KeyboardDatabase.getCurrentLayout() != null) {
            builder.append(StringResources.getString2(ResourceIds2.design));
            builder.append(": ");
            builder.append(KeyboardDatabase.getCurrentLayout().getName());
        }
        Member layout = KeyboardDatabase.getCurrentSelectedKey();
        if (layout != null) {
            builder.append(builder.length() > 0 ? ", " : "");
            builder.append(StringResources.getString2(ResourceIds2.layout));
            builder.append(": ");
            builder.append(KeyboardDatabase.getCurrentSelectedKey().getName());
        }
        if (!KeyboardDatabase.getLanguage().isEmpty()) {
            builder.append(builder.length() > 0 ? ", " : "");
            builder.append(StringResources.getString2(ResourceIds2.language));
            builder.append(": ");
            builder.append(KeyboardDatabase.getLanguage().toUpperCase());
        }
        if (Features.isDesignImportEnabled()) {
            builder.append(builder.length() > 0 ? ", " : "");
            builder.append(StringResources.getString2(ResourceIds2.size));
            builder.append(": ");
            builder.append(sizeLevel);
        }
        return builder.toString();
    }

    /**
     * z true queues popup type 12 on the word bar. z false queues type 11 while the toolbar is
     * shown, or nothing, and closes an open text input or message dialog. Visibility changes
     * follow on the main thread.
     */
    public void setCalculatorActive(boolean z) {
        KeyboardDesign design = KeyboardDatabase.getCurrentLayout();
        if (design != null) {
            if (z) {
                design.getWordBar().setPendingPopup(new TextLine(12));
            } else {
                design.getWordBar().setPendingPopup(isToolbarShown ? new TextLine(11) : null);
                if (isHintShown) {
                    applyTextInput();
                }
                if (isEditPanelShown) {
                    closeTextInput();
                }
            }
        }
        DesignerApp.runOnMain(new EditorVisibilityRunnable(this, z));
    }

    public boolean isSelectionModeActive() {
        return selectionModeActive;
    }

    public void setToolbarShown(boolean z) {
        showToolbar(z, -1, -1);
    }

    public boolean isAutoShiftPending() {
        return hasPendingAutoSpace;
    }

    /**
     * Showing the toolbar first ensures the calculator exists and stores the caret position and
     * paste mode that commitSpellSuggestion reads. Hiding a shown toolbar relays the word bar.
     */
    public void showToolbar(boolean z, int selectStart, int mode) {
        if (z) {
            initCalculator();
            pendingSelectStart = selectStart;
            this.pasteMode = mode;
        }
        KeyboardDesign design = KeyboardDatabase.getCurrentLayout();
        if (design != null) {
            if (z) {
                design.getWordBar().setPendingPopup(new TextLine(11));
            } else if (isToolbarShown) {
                design.getWordBar().relayout(false, TextState.current());
                design.getWordBar().relayout(false, TextState.current());
            }
        }
        isToolbarShown = z;
        DesignerApp.runOnMain(new PreviewVisibilityRunnable(this, z, selectStart));
    }

    /**
     * Returns "" when the clipboard history is empty.
     */
    public CharSequence getLastClipboardText() {
        return !clipboardHistory.isEmpty() ? ((Note) clipboardHistory.get(0)).getContent() : "";
    }

    public String getPendingFilePath() {
        return pendingFilePath;
    }

    public void setCursor(int position) {
        selectRange(position, position, true);
    }

    /**
     * Both ends are clamped to the text, so (-3, 15) on 10 chars gives 0..10. In a password field
     * whose recorded text has the editor's length but a different first char, the recorded text is
     * used instead.
     */
    public CharSequence getTextRange(int start, int end) {
        int state = TextState.current();
        if (isPasswordField && TextState.recordedText(state).length() == TextState.length(state)
                && TextState.recordedText(state).length() > 0
                && TextState.recordedText(state).charAt(0) != TextState.text(state).charAt(0)) {
            return TextState.recordedText(state).subSequence(
                    Math.max(0, Math.min(TextState.recordedText(state).length(), start)),
                    Math.min(end, TextState.recordedText(state).length()));
        }
        return TextState.text(state).subSequence(Math.max(0, Math.min(TextState.length(state), start)),
                Math.min(end, TextState.length(state)));
    }

    public void setActionPerformed(boolean actionPerformed) {
        this.actionPerformed = actionPerformed;
    }

    public void hideAssistantView() {
        assistantView.setVisibility(8);
    }

    /** The tour closed: the keyboard's own assistant, where it has one, leaves the keys. */
    public void finishAssistant() {
        if (isAssistantReady) {
            hideAssistantView();
        }
    }

    @Override
    public void onGetSuggestions(SuggestionsInfo[] infos) {}
}
