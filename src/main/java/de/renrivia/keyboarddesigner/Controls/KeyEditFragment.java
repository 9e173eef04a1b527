/*
 * Key editor page: it lets the user rename the current keyboard page and edit its value text,
 * which is kept upper case and no longer than the page's visible count, while a
 * StickureEditorHolder shows and edits the page's scene. onCreateView inflates the layout once per
 * view lifecycle. The controls are built later by buildViews, which refreshWhenVisible schedules
 * on the UI thread through BuildViewsRunnable once data is loaded. Until then the ready flag is
 * false and the edit handlers return early. currentKey is the shared state: updateContent fills
 * the fields from it and finds or creates a page when it is null, and the edit handlers write back
 * to it and save through KeyboardDatabase.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import de.renrivia.keyboarddesigner.KDHolder;

import java.util.Locale;

import app.res.DrawableResIds;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import app.core.DesignerApp;
import app.core.Entitlements;
import app.core.ExportUtils;
import app.core.KeyboardDatabase;
import app.core.StyleHelper;

import app.keyboard.Category;
import app.keyboard.DesignElement;
import app.keyboard.KeyboardPage2;

import app.ui.ControlRowView;
import app.ui.BuildViewsRunnable;
import app.ui.SaveCurrentKeyRunnable;
import app.ui.UpdateContentRunnable;
import app.ui.PanelDialog;
import app.ui.StickureEditorHolder;

public class KeyEditFragment extends Fragment {

    /**
     * Kept across onCreateView calls so the layout is inflated only once; onDestroyView clears it,
     * and getScrollView reads it directly, so it must be non-null there.
     */
    private View rootView;
    private ProgressBar loadingBar;
    private TextInputControl nameField;
    private TextInputControl valueField;
    private ControlRowView labelField;
    private StickureEditorHolder editorView;
    private ActionRowPanel sizeSlider;
    /**
     * The page being edited; null until updateContent finds one or loadCurrentKey or createNewKey
     * supplies one, and every field and editor refresh reads from it.
     */
    private KeyboardPage2 currentKey = null;
    /**
     * Set only at the end of buildViews and cleared by markNotReady; it guards the text handlers,
     * applyTheme and isEditing so they never touch controls that are not built yet.
     */
    private boolean ready = false;

    /* private methods */

    private void buildViews() {
        // Every control wraps a row already inside rootView, so buildViews must run after
        // onCreateView has inflated it.
        sizeSlider = new ActionRowPanel(ResourceIds2.key_size_title, ResourceIds2.key_size_text,
            ResourceIds2.key_size_button, rootView.findViewById(ResourceIds.key_size_row), 250,
            DrawableResIds.ic_size);
        sizeSlider.setPlacement(0, 0);

        labelField = new ControlRowView(ResourceIds2.label_title, rootView.findViewById(ResourceIds.label_row), "", 242);
        labelField.setStartIcon(StyleHelper.getIconDrawable(DrawableResIds.ic_label_first), 233);
        labelField.setTrailingIcon(StyleHelper.getIconDrawable(DrawableResIds.ic_label_second), 234);
        labelField.setEndIcon(StyleHelper.getIconDrawable(DrawableResIds.ic_label_third), 253);
        labelField.setPlacement(0, 0);
        labelField.applySelected(true);
        labelField.setValueText(ResourceIds2.label_hint);

        nameField = new TextInputControl(ResourceIds2.name_title, rootView.findViewById(ResourceIds.name_input), null, 235, 18);
        nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nameField.setPlacement(1, 1);

        valueField = new TextInputControl(ResourceIds2.value_title, rootView.findViewById(ResourceIds.value_input), "", 232, 18);
        valueField.setPlacement(1, 2);
        valueField.setInputTypeCustom();

        editorView = new StickureEditorHolder(ResourceIds2.editor_title, rootView.findViewById(ResourceIds.editor_holder));
        editorView.setScrollView((CustomControlScrollView) rootView.findViewById(ResourceIds.key_edit_scroll_view));
        editorView.setPlacement(1, 3);
        // The editor receives the EditTexts of the name and value controls, so both must be
        // created before this call.
        editorView.setInputViews(nameField.getEditText(), valueField.getEditText());
        editorView.setDarkMode(DesignerApp.isDarkMode());
        editorView.setEditingEnabled(true);

        // updateContent returns early while editorView is null, so it is called only once every
        // control exists; updateGroupWidths likewise needs labelField.
        updateContent();
        updateGroupWidths();

        if (DesignerApp.getDesignerOrNull() != null) {
            DesignerApp.getDesignerOrNull().setListenerKeyEdit(this);
        }
        // Any stored flag other than "0" counts as enabled.
        setSwitchState(!KeyboardDatabase.getSettingString(KeyboardDatabase.CONTROLS_ENABLED).equals("0"));
        clearFields();
        // The loading bar is swapped for the scroll view and ready is set last, so handlers that
        // fire during the build still see ready as false.
        loadingBar.setVisibility(View.GONE);
        getScrollView().setVisibility(View.VISIBLE);
        ready = true;
        KDHolder.markInitialized();
    }

    private void saveCurrentKey() {
        KeyboardDatabase.savePage(currentKey, true, true);
    }

    /* entry points for the task classes, which cannot reach the private methods */

    public static void saveCurrentKeyFrom(KeyEditFragment fragment) {
        fragment.saveCurrentKey();
    }

    public static void buildViewsFrom(KeyEditFragment fragment) {
        fragment.buildViews();
    }

    /* public methods */

    public void refreshLayout() {
        if (editorView != null) {
            editorView.updateEditor();
        }
    }

    public void resetState() {
        if (labelField != null) {
            labelField.hideProgress();
        }
    }

    public void setCurrentKey(KeyboardPage2 key) {
        currentKey = key;
        updateContent();
    }

    public void setSizeText(String text) {
        if (editorView != null) {
            editorView.setEditorName(text);
        }
    }

    public void setHintText(String text) {
        if (editorView != null) {
            editorView.setEditorDescription(text);
        }
    }

    public void clearEditor() {
        if (editorView != null) {
            editorView.refreshEditor();
        }
    }

    /** Apply the edited name to the current key and save it on a background thread. */
    public void applyEditedText() {
        // Edits made before the page is built, or while no page is loaded, are ignored.
        if (currentKey == null || !ready) { return; }

        String currentName = currentKey.getName();
        // Only a changed name is written, and a null stored name counts as changed; typing the
        // same name again causes no save and no label rename.
        if (currentName == null || !currentName.equals(nameField.getText())) {
            currentKey.setName(nameField.getText());
            currentKey.getFolder().setTitle(nameField.getText());

            // The page save runs in the background, while the label rename and the label text
            // update below happen at once without waiting for it.
            DesignerApp.runInBackground(new SaveCurrentKeyRunnable(this));

            KeyboardDatabase.renameLabels(currentKey.getPageId(), currentKey.getName());
            labelField.setPrimaryText(currentKey.getName());
        }
    }

    public void markNotReady() {
        ready = false;
    }

    public void showKeyPreview() {
        if (editorView != null && editorView.getCurrentScene() != null) {
            labelField.showProgress();
            ExportUtils.startShareSticker(editorView.getCurrentScene());
        }
    }

    public void setKeyboard(Category keyboard) {
        if (editorView != null) {
            editorView.showSceneDefault(keyboard);
        }
    }

    public void updateEditorView() {
        PanelDialog.openOnUiThread(editorView, 0, null);
    }

    /** Enforce the character limit on the key value field and turn it to upper case. */
    public void applyCaseRestriction() {
        if (currentKey == null || !ready) { return; }

        // The value may hold at most countVisible() characters; a count of 0 forces the field
        // empty.
        int maxChars = currentKey.countVisible();
        int cursorPos = valueField.getSelectionStart();
        String text = valueField.getText();

        if (maxChars == 0) {
            text = "";
        } else if (text.length() > maxChars) {
            // Overlong text keeps its first maxChars-1 characters plus its last one, so a
            // character typed at the end replaces the last allowed one: with maxChars 3, "ABCD"
            // becomes "AB" + "D" = "ABD".
            text = text.substring(0, maxChars - 1) + text.substring(text.length() - 1);
        }

        // Locale.ROOT makes the upper-casing the same whatever the device locale is.
        String upper = text.toUpperCase(Locale.ROOT);
        // Nothing happens when the text is already trimmed and upper case, so the call that
        // follows a rewrite finds the texts equal and stops.
        if (!valueField.getText().equals(upper)) {
            valueField.setTextWithoutFlag(upper);
            // The cursor is clamped so it cannot point past the shortened text; a cursor at 4 with
            // maxChars 3 moves to 3.
            valueField.setCursorPosition(Math.min(cursorPos, maxChars));
            currentKey.setDescription(upper);
            KeyboardDatabase.savePage(currentKey, true, false);
            editorView.updateEditor();
            KeyboardDatabase.clearModeTargets(currentKey.getPageId());
        }
    }

    public void applyTheme() {
        if (!ready) {
            return;
        }
        sizeSlider.updateContent(DesignerApp.isDarkMode());
        labelField.applyTheme(DesignerApp.isDarkMode());
        nameField.applyTheme(DesignerApp.isDarkMode());
        valueField.applyTheme(DesignerApp.isDarkMode());
        editorView.setDarkMode(DesignerApp.isDarkMode());
    }

    public void updateContent() {
        if (editorView == null) { return; }

        // With no page chosen yet, the page the database finds for text is shown. If there is
        // none, loadCurrentKey creates and saves one and calls updateContent again, which then
        // takes the else branch, so the return skips a second pass over the fields.
        if (currentKey == null && KeyboardDatabase.isDataLoaded()) {
            currentKey = KeyboardDatabase.findPageForText();
            // A fresh install has no sticker yet: the first one is made.
            if (currentKey == null) { loadCurrentKey(); return; }
            editorView.hideEditor();
            editorView.showScene(currentKey.getFolder(), false);
            editorView.setSceneAndRefresh(currentKey, false);
        } else {
            // Also reached with currentKey null while data is not loaded; the fields below are
            // then emptied and disabled.
            editorView.setSceneWithoutUpdate(currentKey);
        }
        labelField.setPrimaryText(currentKey == null ? "" : currentKey.getName());
        nameField.setTextWithoutFlag(currentKey == null ? "" : currentKey.getName());
        valueField.setTextWithoutFlag(currentKey == null ? "" : currentKey.getDescription());
        editorView.updateEditor();
        nameField.setFieldEnabled(currentKey != null);
        valueField.setFieldEnabled(currentKey != null);
    }

    public void setSwitchState(boolean visible) {}

    public void updateGroupWidths() {
        boolean purchased = Entitlements.isLicenseValid();
        // Does nothing until buildViews has created labelField; the license is read first either
        // way.
        if (labelField == null) {
            return;
        }
        labelField.setLeadingVisible(purchased, purchased ? 242 : 289);
        labelField.setStartVisible(purchased, purchased ? 233 : 289);
        labelField.setTrailingVisible(purchased, purchased ? 234 : 289);
    }

    public void showPreview() {
        if (currentKey != null) {
            PanelDialog.openOnUiThread(editorView, 1, Category.getElementsCategory());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A fragment whose view survived keeps its old rootView and controls; ready is reset only
        // when the layout is freshly inflated.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutResIds.fragment_key_edit, container, false);
            loadingBar = StyleHelper.asProgressBar(rootView.findViewById(ResourceIds.loading_bar));
            ready = false;

            // Register this fragment only if activity is fully initialized
            if (KDHolder.isInitialized() && KDHolder.getMainActivity().getControls() != null) {
                KDHolder.getMainActivity().getControls().setListenerKeyEdit(this);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing rootView makes the next onCreateView inflate again, and markNotReady lets
        // refreshWhenVisible rebuild the controls on that new view.
        rootView = null;
        markNotReady();
    }

    public void clearFields() {
        if (nameField != null) {
            nameField.clearInputFocus();
        }
        if (valueField != null) {
            valueField.clearInputFocus();
        }
    }

    public void resetEditor() {
        if (editorView != null) {
            editorView.releaseEditor();
        }
    }

    public void loadCurrentKey() {
        // Needs editorView, so it is only valid after buildViews; the new word list's data becomes
        // the current page and is saved before the fields are refreshed.
        Category wordList = KeyboardDatabase.createWordList();
        currentKey = wordList.getData();
        editorView.showSceneDefault(wordList);
        KeyboardDatabase.savePage(currentKey, true, true);
        updateContent();
    }

    public void createNewKey() {
        // Needs a current page: its folder goes to replaceEntry before the default design takes
        // its place, and the panel index is reset to 0.
        KeyboardDatabase.replaceEntry(currentKey.getFolder(), true);
        PanelDialog.setIndex(0);
        currentKey = KeyboardDatabase.getDefaultDesign();
        editorView.setScene(currentKey);
        editorView.showSceneDefault(currentKey.getFolder());
        updateContent();
        editorView.updateEditor();
    }

    public void commitEdits() {
        if (currentKey != null && editorView != null) {
            // The selected element is removed from the page and null is passed to pasteStickure;
            // the value field is then reloaded from the page's description before the full
            // refresh.
            currentKey.removeElement(editorView.getSelectedStickure());
            editorView.pasteStickure(null);
            valueField.setTextWithoutFlag(currentKey.getDescription());
            editorView.updateEditor();
            updateContent();
        }
    }

    public KeyboardPage2 getKeyFromEditor() {
        if (editorView == null) {
            return null;
        }
        return editorView.getCurrentScene();
    }

    public ScrollView getScrollView() {
        return rootView.findViewById(ResourceIds.key_edit_scroll_view);
    }

    public DesignElement getEditedKey() {
        if (editorView == null) {
            return null;
        }
        return editorView.getSelectedStickure();
    }

    public DesignElement getEditedLayout() {
        if (editorView == null) {
            return null;
        }
        return editorView.getClipboardStickure();
    }

    public StickureEditorHolder getEditorView() {
        return editorView;
    }

    public void refreshWhenVisible() {
        // The first build needs a view, loaded data and the loaded stickers. A built fragment
        // with no key only gets a refresh.
        if (rootView != null && !ready && KeyboardDatabase.isDataLoaded() && KeyboardDatabase.isErrorLogging()) {
            // Handed to runOnUiThread so the build runs on the UI thread whatever thread calls
            // this; it needs the view, ready false, loaded data and the isErrorLogging flag.
            KDHolder.getMainActivity().runOnUiThread(new BuildViewsRunnable(this));
        } else if (ready && currentKey == null) {
            DesignerApp.getActivity().runOnUiThread(new UpdateContentRunnable(this));
        }
    }

    /**
     * True while the page is built and one of its text fields has the focus.
     */
    public boolean isEditing() {
        return ready && (nameField.hasFocus() || valueField.hasFocus());
    }
}
