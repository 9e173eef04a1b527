/*
 * Edits the script attached to one keyboard key in a single shared dialog, which holds a name
 * field, a code editor, a secondary text field and save, cancel, function and property buttons.
 * open creates the instance lazily and calls loadItem, which ensures the key has a code block,
 * builds the Dialog if needed, fills the fields, enables save and posts a SuggestionRunTask. Save
 * writes the code and runs it with ScriptExecution, and save stays disabled until setSecondaryText
 * or another loadItem enables it again. commitAndClose writes the name and code back, exports the
 * block and calls KeyboardEditorDialog.refreshScripts; releaseDialog drops the dialog and instance
 * without writing.
 */
package app.ui;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.core.DesignerApp;
import app.core.KeyboardDatabase;
import app.core.StyleHelper;
import app.core.StringResources;
import app.keyboard.KeyboardKey;
import app.res.R;
import app.script.ScriptExecution;
import de.renrivia.keyboarddesigner.Controls.KeyboardEditorDialog;
import de.renrivia.keyboarddesigner.Controls.LineNumberedEditText;
import de.renrivia.keyboarddesigner.Controls.SettingsDialog;
import de.renrivia.keyboarddesigner.Controls.TextInputControl;
import de.renrivia.keyboarddesigner.Controls.UIControls;

/**
 * Edit dialog to edit the details of a key.
 */
public class ItemEditorDialog implements View.OnClickListener {

    private Dialog dialog;
    /**
     * Mode passed to open; 0 makes loadItem replace the key's code block with a new one.
     */
    private int mode;
    /**
     * Key being edited; commitAndClose and the save button write into its code block.
     */
    private KeyboardKey editedItem;
    private TextInputControl previewControl;
    private LineNumberedEditText codeEditor;
    private EditText secondaryEditText;
    private TextView saveButton;
    private View panel;

    public ItemEditorDialog() {
        createDialog();
    }

    /**
     * Display this dialog.
     *
     * @param editor dialog
     */
    public static void showDialog(ItemEditorDialog editor) {
        editor.displayDialog();
    }

    /**
     * Dismiss this dialog.
     *
     * @param editor dialog
     */
    public static void dismissDialog(ItemEditorDialog editor) {
        editor.hideAndRelease();
    }

    /**
     * Does nothing when no instance exists, and is also reached from the cancel button. A null
     * name or code text is stored as an empty string. The block is exported and refreshScripts is
     * called only after both fields are written, so both see the new values. With clearInstance
     * true, the next open builds a new editor.
     */
    public static void commitAndClose(boolean clearInstance) {
        ItemEditorDialog instance = ItemEditorDialog.instance;
        if (instance != null) {
            instance.scheduleDismissAndApply();
            instance.editedItem.getCodeBlock().setName(instance.previewControl.getText() == null ? "" : instance.previewControl.getText().toString());
            instance.editedItem.getCodeBlock().setCode(instance.codeEditor.getText() != null ? instance.codeEditor.getText().toString() : "");
            KeyboardDatabase.exportBundle(instance.editedItem.getCodeBlock());
            KeyboardEditorDialog.refreshScripts();

            if (clearInstance) {
                ItemEditorDialog.instance = null;
            }
        }
    }

    /**
     * Release this dialog.
     */
    public static void releaseDialog() {
        // Stores whatever UIControls.dismissDialog returns as the dialog field, then drops the
        // instance without writing the name or code back.
        ItemEditorDialog instance = ItemEditorDialog.instance;
        if (instance != null) {
            instance.dialog = UIControls.dismissDialog(instance.dialog);
            ItemEditorDialog.instance = null;
        }
    }

    /**
     * (Re-)create this dialog.
     */
    private void createDialog() {
        // Without a main activity no Dialog can be built; dialog stays null and loadItem returns
        // before touching any field.
        if (DesignerApp.getMainActivity() == null) {
            return;
        }

        if (dialog != null) {
            scheduleDismissAndApply();
        }

        dialog = new Dialog(DesignerApp.getMainActivity(), R.style.NaviDialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dlg_item_editor);

        if (dialog.getWindow() != null) {
            ViewGroup.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // Window width is 90% of the screen width, truncated to int.
            layoutParams.width = (int) ((float) StyleHelper.getScreenWidth() * 0.9f);
        }

        View dialogRoot = dialog.findViewById(R.id.nav_dialog_root);
        dialogRoot.setBackgroundResource(DesignerApp.isDarkMode() ? R.drawable.nav_dialog_background : R.drawable.nav_dialog_background_light);

        // Name field, filled from the code block's name by refreshFields and written back by
        // commitAndClose.
        previewControl =
                new TextInputControl(R.string.binding, dialog.findViewById(R.id.edit_text_text), "", 8, 18);
        previewControl.setPlacement(0, 0);

        panel = dialog.findViewById(R.id.panel);
        panel.setBackgroundResource(DesignerApp.isDarkMode() ? R.drawable.list_background : R.drawable.white_background);

        // The cast requires the edit_text_code view to be a LineNumberedEditText; its text is read
        // into the code block on save and on commit.
        codeEditor = (LineNumberedEditText)dialog.findViewById(R.id.edit_text_code);
        codeEditor.setBackgroundResource(DesignerApp.isDarkMode() ? R.drawable.edittext_background : R.drawable.edittext_background_light);
        codeEditor.setTextColor(DesignerApp.isDarkMode() ? StyleHelper.getColor(86) : StyleHelper.getColor(5));
        secondaryEditText = (EditText)dialog.findViewById(R.id.edit_text_secondary_text);
        secondaryEditText.setBackgroundResource(DesignerApp.isDarkMode() ? R.drawable.edittext_background : R.drawable.edittext_background_light);
        secondaryEditText.setTextColor(DesignerApp.isDarkMode() ? StyleHelper.getColor(86) : StyleHelper.getColor(5));
        StyleHelper.styleButton((Button)dialog.findViewById(R.id.btn_cancel), this);
        // The save button is kept in a field because loadItem, applySecondaryText and onClick
        // enable and disable it.
        saveButton = StyleHelper.styleLabeledButton((Button)dialog.findViewById(R.id.btn_ok), StringResources.getString2(R.string.save), this);
        saveButton.setBackgroundResource(DesignerApp.isDarkMode() ? R.drawable.btn_ok_background : R.drawable.btn_ok_background_light);
        // The property and functions buttons only need styling and this click listener, so they
        // are not kept.
        TextView propertyButton = StyleHelper.styleLabeledButton((Button)dialog.findViewById(R.id.btn_property), StringResources.getSymbol(11).toString(), this);
        propertyButton.setBackgroundResource(DesignerApp.isDarkMode() ? R.drawable.btn_property_background : R.drawable.btn_property_background_light);
        TextView functionsButton = StyleHelper.styleLabeledButton((Button)dialog.findViewById(R.id.btn_functions), StringResources.getSymbol(95).toString(), this);
        functionsButton.setBackgroundResource(DesignerApp.isDarkMode() ? R.drawable.btn_function_background : R.drawable.btn_function_background_light);
    }

    /**
     * Assumes dialog is non-null. Afterwards it is null, so a later loadItem rebuilds the Dialog;
     * the instance itself is kept.
     */
    private void hideAndRelease() {
        dialog.hide();
        UIControls.dismissIfShowing(dialog);
        dialog = null;
    }

    private void displayDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Set new text for display element.
     *
     * @param text text
     */
    public static void setSecondaryText(String text) {
        ItemEditorDialog instance = ItemEditorDialog.instance;
        if (instance != null) {
            instance.applySecondaryText(text);
        }
    }

    /**
     * Needs createDialog to have run at least once, since it writes into secondaryEditText. It
     * also re-enables the save button that onClick disabled.
     */
    private void applySecondaryText(String text) {
        secondaryEditText.setText(text);
        StyleHelper.setTextEnabled(saveButton, true);
        saveButton.setEnabled(true);
    }

    /**
     * Copies the code block's name into the name field, with notification, and its code into the
     * editor. Both editedItem and its code block must already be set.
     */
    private void refreshFields() {
        previewControl.setTextAndNotify(editedItem.getCodeBlock().getName());
        codeEditor.setText(editedItem.getCodeBlock().getCode());
    }

    public static void open(KeyboardKey editedKey, int mode) {
        if (instance == null) {
            instance = new ItemEditorDialog();
        }
        instance.loadItem(editedKey, mode);
    }

    /**
     * Queues a SuggestionClearTask for this editor through DesignerApp.runOnMain; it is skipped
     * when no Dialog exists.
     */
    void scheduleDismissAndApply() {
        if (dialog != null) {
            DesignerApp.runOnMain(new SuggestionClearTask(this));
        }
    }

    /**
     * Shared editor, created by open and cleared by commitAndClose(true) and by releaseDialog.
     */
    private static ItemEditorDialog instance;

    /**
     * Stores the key and mode before anything else. A new code block is created when mode is 0,
     * even if the key already has one, or when the key has none; for example, mode 1 on a key that
     * has a block keeps and shows that block. If the Dialog cannot be built, the key keeps its new
     * block but the method returns before filling the fields.
     */
    public void loadItem(KeyboardKey editedKey, int selectedItem) {
        this.editedItem = editedKey;
        this.mode = selectedItem;

        if (mode == 0 || editedKey.getCodeBlock() == null) {
            editedKey.setCodeBlock(KeyboardDatabase.createBundle());
        }

        if (dialog == null) {
            createDialog();
            if (dialog == null) {
                return;
            }
        }

        // This must follow the bundle setup above, because refreshFields reads getCodeBlock().
        refreshFields();
        StyleHelper.setTextEnabled(saveButton, true);
        saveButton.setEnabled(true);
        // Posted to the main looper, so it runs after the fields above have been filled.
        new Handler(Looper.getMainLooper()).post(new SuggestionRunTask(this));
    }

    /**
     * Save writes only the code, not the name, then runs it with ScriptExecution.run, and save
     * stays disabled until setSecondaryText or loadItem enables it again. The functions and
     * property buttons open FunctionPickerDialog and SettingsDialog on top of this one.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            commitAndClose(true);
        } else if (v.getId() == R.id.btn_ok) {
            // When the editor text is null nothing happens, and save stays enabled.
            if (codeEditor.getText() != null) {
                editedItem.getCodeBlock().setCode(codeEditor.getText().toString());
                StyleHelper.setTextEnabled(saveButton, false);
                saveButton.setEnabled(false);
                ScriptExecution.run(editedItem.getCodeBlock(), 0);
            }
        } else if (v.getId() == R.id.btn_functions) {
            FunctionPickerDialog.open();
        } else if (v.getId() == R.id.btn_property) {
            SettingsDialog.open();
        }
    }
}
