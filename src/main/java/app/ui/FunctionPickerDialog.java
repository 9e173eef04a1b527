/*
 * Builds and manages a reference dialog that lists the scripting functions and properties, with
 * one row object per entry, each bound to a view in the dlg_function_picker layout. A single
 * shared instance is created lazily by open, which calls showDialogDeferred. That method rebuilds
 * the Dialog if it was hidden, then posts a ShowDialogTask to the main looper, which calls back
 * through showFromInstance into displayDialog. hideDialog dismisses and drops the Dialog, so the
 * next show builds a new one with fresh rows. closeInstance and setItemsEnabled act on the shared
 * instance, while insertFunctionName copies a function name to the clipboard.
 */
package app.ui;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.core.DesignerApp;
import app.core.StyleHelper;
import app.res.R;
import de.renrivia.keyboarddesigner.Controls.UIControls;

/**
 * Dialog to pick a script function or property.
 */
public class FunctionPickerDialog implements View.OnClickListener {

    /**
     * Current Dialog, or null after hideDialog; showDialogDeferred and displayDialog check for
     * null before using it.
     */
    private Dialog dialog;
    /**
     * Header row built over the panel_button_functions_properties view; it is replaced each time
     * createDialog runs.
     */
    private TextRow headerPanel;

    /**
     * Builds the Dialog and every row at once, so the row fields are set as soon as the object
     * exists; nothing is shown until showDialogDeferred posts the show.
     */
    public FunctionPickerDialog() {
        createDialog();
    }

    /**
     * Shortcut for rows without a format resource. It passes -1 into createItemDetailed's format
     * slot and shifts the other arguments along, so i3 to i6 fill the four example slots, i7 is
     * the view id and i8 the placement value. For example, the string row passes example_string
     * and three -1s, so only its first example slot holds a resource.
     */
    private SyncTask createItem(String str, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        return createItemDetailed(str, i, i2, -1, i3, i4, i5, i6, i7, i8);
    }

    /**
     * Builds one row from the name, title, note, format and four example resources plus the view
     * found by id i8, then places it with setPlacement(0, i9). The view is looked up in
     * this.dialog, so this must run after setContentView in createDialog and only while dialog is
     * non-null.
     */
    private SyncTask createItemDetailed(String str, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9) {
        SyncTask item = new SyncTask(str, i, i2, i3, i4, i5, i6, i7, this.dialog.findViewById(i8));
        item.setPlacement(0, i9);
        return item;
    }

    /**
     * (Re-)create this dialog and its items.
     */
    private void createDialog(){
        // Any existing Dialog is dismissed and dropped before a new one takes its place in the
        // field.
        if (dialog != null) {
            hideDialog();
        }

        // setCancelable(true) lets the back key close the Dialog without going through
        // closeInstance, so the instance and the dialog field stay set and a later open shows the
        // same Dialog again instead of rebuilding it.
        dialog = new Dialog(DesignerApp.getMainActivity(), R.style.NaviDialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dlg_function_picker);

        // Width becomes 90% of the screen width, truncated to int; for example, a screen 800
        // pixels wide gives 720. The null check covers a Dialog whose window is not available.
        if (dialog.getWindow() != null) {
            ViewGroup.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = (int) ((float) StyleHelper.getScreenWidth() * 0.9f);
        }

        // The background is chosen from the dark-mode flag at build time; a later mode change only
        // shows once the Dialog is rebuilt.
        View dialogRoot = dialog.findViewById(R.id.nav_dialog_root);
        dialogRoot.setBackgroundResource(DesignerApp.isDarkMode() ? R.drawable.nav_dialog_background : R.drawable.nav_dialog_background_light);

        // Header
        headerPanel =
                new TextRow(R.string.functions_and_properties, R.string.note_available_functions_and_properties, dialog.findViewById(R.id.panel_button_functions_properties));
        headerPanel.setPlacement(0, 0);

        // Each row below passes its function name, its title and note resources, up to four
        // example resources with -1 in unused slots, its view id and a placement value from 0 to
        // 3. Where insertFunctionName has a branch for that view id, it copies this same name.
        stringItem = createItem("string", R.string.string, R.string.note_string, R.string.example_string, -1, -1, -1, R.id.panel_item_string, 1);
        floatItem = createItem("float", R.string.float_s, R.string.note_float, R.string.example_float, -1, -1, -1, R.id.panel_item_float, 2);
        boolItem = createItem("bool", R.string.bool_s, R.string.note_bool, R.string.example_bool, -1, -1, -1, R.id.panel_item_bool, 2);
        dateItem = createItem("date", R.string.date, R.string.note_date, R.string.example_date, R.string.example_date_2, R.string.example_date_3, -1, R.id.panel_item_date, 2);
        timeSpanItem = createItem("timeSpan", R.string.timespan, R.string.note_timespan, R.string.example_timespan, R.string.example_timespan_2, R.string.example_timespan_3, -1, R.id.panel_item_timespan, 3);
        positionItem = createItem("position", R.string.position, R.string.note_position, R.string.example_position, -1, -1, -1, R.id.panel_item_position, 1);
        lengthItem = createItem("length", R.string.length, R.string.note_length, R.string.example_length, -1, -1, -1, R.id.panel_item_length, 2);
        substringItem = createItem("substring", R.string.substring, R.string.note_substring, R.string.example_substring, -1, -1, -1, R.id.panel_item_substring, 2);
        repeatItem = createItem("repeat", R.string.repeat, R.string.note_repeat, R.string.example_repeat, -1, -1, -1, R.id.panel_item_repeat, 2);
        replaceItem = createItem("replace", R.string.replace, R.string.note_replace, R.string.example_replace, R.string.example_replace_2, -1, -1, R.id.panel_item_replace, 2);
        containsItem = createItem("contains", R.string.contains, R.string.note_contains, R.string.example_contains, -1, -1, -1, R.id.panel_item_contains, 2);
        trimItem = createItem("trim", R.string.trim, R.string.note_trim, R.string.example_trim, -1, -1, -1, R.id.panel_item_trim, 2);
        upperItem = createItem("upper", R.string.upper, R.string.note_upper, R.string.example_upper, -1, -1, -1, R.id.panel_item_upper, 2);
        lowerItem = createItem("lower", R.string.lower, R.string.note_lower, R.string.example_lower, -1, -1, -1, R.id.panel_item_lower, 2);
        // next and last are the only rows that fill all four example slots.
        nextItem = createItem("next", R.string.next, R.string.note_next, R.string.example_next, R.string.example_next_2, R.string.example_next_3, R.string.example_next_4, R.id.panel_item_next, 2);
        lastItem = createItem("last", R.string.last, R.string.note_last, R.string.example_last, R.string.example_last_2, R.string.example_last_3, R.string.example_last_4, R.id.panel_item_last, 2);
        roundItem = createItem("round", R.string.round, R.string.note_round, R.string.example_round, R.string.example_round_2, R.string.example_round_2, -1, R.id.panel_item_round, 2);
        minItem = createItem("min", R.string.min, R.string.note_min, R.string.example_min, -1, -1, -1, R.id.panel_item_min, 2);
        maxItem = createItem("max", R.string.max, R.string.note_max, R.string.example_max, -1, -1, -1, R.id.panel_item_max, 2);
        insertItem = createItem("insert", R.string.insert, R.string.note_insert, R.string.example_insert, -1, -1, -1, R.id.panel_item_insert, 3);
        stringToFloatItem = createItem("stringToFloat", R.string.string_to_float, R.string.note_string_to_float, R.string.example_string_to_float, -1, -1, -1, R.id.panel_item_string_to_float, 1);
        stringToUnicodeItem = createItem("stringToUnicode", R.string.string_to_unicode, R.string.note_string_to_unicode, R.string.example_string_to_unicode, -1, -1, -1, R.id.panel_item_string_to_unicode, 2);
        unicodeToStringItem = createItem("unicodeToString", R.string.unicode_to_string, R.string.note_unicode_to_string, R.string.example_unicode_to_string, -1, -1, -1, R.id.panel_item_unicode_to_string, 2);
        // dateToString, dateToFloat, timeSpanToString and timeSpanToFloat use createItemDetailed
        // to add a format resource: format for the two date rows and timespan_format for the two
        // timespan rows.
        dateToStringItem = createItemDetailed("dateToString", R.string.date_to_string, R.string.note_date_to_string, R.string.format, R.string.example_date_to_string, R.string.example_date_to_string_2, R.string.example_date_to_string_3, -1, R.id.panel_item_date_to_string, 2);
        dateToFloatItem = createItemDetailed("dateToFloat", R.string.date_to_float, R.string.note_date_to_float, R.string.format, R.string.example_date_to_float, -1, -1, -1, R.id.panel_item_date_to_float, 2);
        floatToDateItem = createItem("floatToDate", R.string.float_to_date, R.string.note_float_to_date, R.string.example_float_to_date, -1, -1, -1, R.id.panel_item_float_to_date, 2);
        timeSpanToStringItem = createItemDetailed("timeSpanToString", R.string.timespan_to_string, R.string.note_timespan_to_string, R.string.timespan_format, R.string.example_timespan_to_string, -1, -1, -1, R.id.panel_item_timespan_to_string, 2);
        timeSpanToFloatItem = createItemDetailed("timeSpanToFloat", R.string.timespan_to_float, R.string.note_timespan_to_float, R.string.timespan_format, R.string.example_timespan_to_float, -1, -1, -1, R.id.panel_item_timespan_to_float, 3);
        encodeURLItem = createItem("encodeURL", R.string.encode_url, R.string.note_encode_url, R.string.example_encode_url, -1, -1, -1, R.id.panel_item_encode_url, 1);
        decodeURLItem = createItem("decodeURL", R.string.decode_url, R.string.note_decode_url, R.string.example_decode_url, -1, -1, -1, R.id.panel_item_decode_url, 3);
        inputStringItem = createItem("inputString", R.string.input_string, R.string.note_input_string, R.string.example_input_string, -1, -1, -1, R.id.panel_item_input_string, 1);
        inputFloatItem = createItem("inputFloat", R.string.input_float, R.string.note_input_float, R.string.example_input_float, -1, -1, -1, R.id.panel_item_input_float, 2);
        showStringItem = createItem("showString", R.string.show_string, R.string.note_show_string, R.string.example_show_string, -1, -1, -1, R.id.panel_item_show_string, 3);
        ifItem = createItem("if", R.string.if_, R.string.note_if, R.string.example_if, R.string.example_if_2, R.string.example_if_3, -1, R.id.panel_item_if, 1);
        forItem = createItem("for", R.string.for_s, R.string.note_for, R.string.example_for, -1, -1, -1, R.id.panel_item_for, 3);
        printItem = createItem("print", R.string.print, R.string.note_print, R.string.example_print, -1, -1, -1, R.id.panel_item_print, 0);
        saveItem = createItem("save", R.string.save_s, R.string.note_save, R.string.example_save, R.string.example_save_2, R.string.example_save_3, -1, R.id.panel_item_save, 1);
        loadItem = createItem("load", R.string.load, R.string.note_load, R.string.example_load, R.string.example_load_2, -1, -1, R.id.panel_item_load, 2);
        deleteItem = createItem("delete", R.string.delete, R.string.note_delete, R.string.example_delete, -1, -1, -1, R.id.panel_item_delete, 2);
        existsSavedVariableItem = createItem("existsSavedVariable", R.string.exists_saved_var, R.string.note_exists_saved_var, R.string.example_exists_saved_var, -1, -1, -1, R.id.panel_item_exists_saved_var, 2);
        dateSavedVariableItem = createItem("dateSavedVariable", R.string.date_saved_var, R.string.note_date_saved_var, R.string.example_date_saved_var, R.string.example_date_saved_var_2, -1, -1, R.id.panel_item_date_saved_var, 2);
        namesSavedVariablesAsCSVItem = createItem("namesSavedVariablesAsCSV", R.string.names_saved_vars_as_csv, R.string.note_names_saved_vars_as_csv, R.string.example_names_saved_vars_as_csv, R.string.example_names_saved_vars_as_csv_2, -1, -1, R.id.panel_item_names_saved_vars_as_csv, 3);
        exitItem = createItem("exit", R.string.exit, R.string.note_exit, R.string.example_exit, -1, -1, -1, R.id.panel_item_exit, 0);

        // Both buttons route to this object's onClick, which tells them apart by view id.
        StyleHelper.styleButton((Button)dialog.findViewById(R.id.btn_close), this);
        StyleHelper.styleButton((Button)dialog.findViewById(R.id.btn_hint), this);
    }

    /**
     * Copies the field to a local before the check, dismisses through UIControls, hides the Dialog
     * and clears the field. The next showDialogDeferred therefore builds a new Dialog and new
     * rows. Calling it again while already hidden does nothing.
     */
    void hideDialog(){
        Dialog dialog = this.dialog;
        if (dialog != null) {
            UIControls.dismissIfShowing(this.dialog);
            dialog.hide();
            this.dialog = null;
        }
    }

    /**
     * Reached from ShowDialogTask. The null check covers a hideDialog that ran between the post
     * and this call; in that case nothing appears.
     */
    private void displayDialog(){
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Rebuilds first when hideDialog has cleared the Dialog. The show is then posted rather than
     * called directly, so it runs on the main thread after the message currently being handled.
     */
    public void showDialogDeferred() {
        if (dialog == null) {
            createDialog();
        }

        new Handler(Looper.getMainLooper()).post(new ShowDialogTask(this));
    }

    /**
     * Static bridge that lets ShowDialogTask reach the private displayDialog.
     */
    public static void showFromInstance(FunctionPickerDialog functionPickerDialog) {
        functionPickerDialog.displayDialog();
    }

    /**
     * Shared picker, set only by open and cleared only by closeInstance(true); open, closeInstance
     * and setItemsEnabled work through it.
     */
    private static FunctionPickerDialog instance;

    /**
     * With clearInstance false, the object and its row fields survive and open reuses them,
     * rebuilding the Dialog because hideDialog cleared it. With true, the next open constructs a
     * new object. Does nothing when no instance exists.
     */
    public static void closeInstance(boolean clearInstance) {
        FunctionPickerDialog instance = FunctionPickerDialog.instance;
        if (instance != null) {
            instance.hideDialog();
            if (clearInstance) {
                FunctionPickerDialog.instance = null;
            }
        }
    }

    /**
     * Copies the script name for the given row view id via DesignerApp.copyToClipboard; for
     * example, R.id.panel_item_string_to_float copies "stringToFloat". Each test is a separate if
     * rather than else-if, so every comparison runs on each call, and an id with no matching
     * branch leaves the clipboard untouched.
     */
    public static void insertFunctionName(int viewId) {
        if (viewId == R.id.panel_item_string) {
            DesignerApp.copyToClipboard("string");
        }

        if (viewId == R.id.panel_item_float) {
            DesignerApp.copyToClipboard("float");
        }

        if (viewId == R.id.panel_item_bool) {
            DesignerApp.copyToClipboard("bool");
        }

        if (viewId == R.id.panel_item_position) {
            DesignerApp.copyToClipboard("position");
        }

        if (viewId == R.id.panel_item_length) {
            DesignerApp.copyToClipboard("length");
        }

        if (viewId == R.id.panel_item_substring) {
            DesignerApp.copyToClipboard("substring");
        }

        if (viewId == R.id.panel_item_repeat) {
            DesignerApp.copyToClipboard("repeat");
        }

        if (viewId == R.id.panel_item_replace) {
            DesignerApp.copyToClipboard("replace");
        }

        if (viewId == R.id.panel_item_contains) {
            DesignerApp.copyToClipboard("contains");
        }

        if (viewId == R.id.panel_item_trim) {
            DesignerApp.copyToClipboard("trim");
        }

        if (viewId == R.id.panel_item_upper) {
            DesignerApp.copyToClipboard("upper");
        }

        if (viewId == R.id.panel_item_lower) {
            DesignerApp.copyToClipboard("lower");
        }

        if (viewId == R.id.panel_item_next) {
            DesignerApp.copyToClipboard("next");
        }

        if (viewId == R.id.panel_item_last) {
            DesignerApp.copyToClipboard("last");
        }

        if (viewId == R.id.panel_item_round) {
            DesignerApp.copyToClipboard("round");
        }

        if (viewId == R.id.panel_item_min) {
            DesignerApp.copyToClipboard("min");
        }

        if (viewId == R.id.panel_item_max) {
            DesignerApp.copyToClipboard("max");
        }

        if (viewId == R.id.panel_item_string_to_float) {
            DesignerApp.copyToClipboard("stringToFloat");
        }

        if (viewId == R.id.panel_item_unicode_to_string) {
            DesignerApp.copyToClipboard("unicodeToString");
        }

        if (viewId == R.id.panel_item_string_to_unicode) {
            DesignerApp.copyToClipboard("stringToUnicode");
        }

        if (viewId == R.id.panel_item_insert) {
            DesignerApp.copyToClipboard("insert");
        }

        if (viewId == R.id.panel_item_date_to_string) {
            DesignerApp.copyToClipboard("dateToString");
        }

        if (viewId == R.id.panel_item_date_to_float) {
            DesignerApp.copyToClipboard("dateToFloat");
        }

        if (viewId == R.id.panel_item_encode_url) {
            DesignerApp.copyToClipboard("encodeURL");
        }

        if (viewId == R.id.panel_item_decode_url) {
            DesignerApp.copyToClipboard("decodeURL");
        }

        if (viewId == R.id.panel_item_if) {
            DesignerApp.copyToClipboard("if");
        }

        if (viewId == R.id.panel_item_for) {
            DesignerApp.copyToClipboard("for");
        }

        if (viewId == R.id.panel_item_input_string) {
            DesignerApp.copyToClipboard("inputString");
        }

        if (viewId == R.id.panel_item_input_float) {
            DesignerApp.copyToClipboard("inputFloat");
        }

        if (viewId == R.id.panel_item_show_string) {
            DesignerApp.copyToClipboard("showString");
        }

        if (viewId == R.id.panel_item_print) {
            DesignerApp.copyToClipboard("print");
        }

        if (viewId == R.id.panel_item_exit) {
            DesignerApp.copyToClipboard("exit");
        }

        if (viewId == R.id.panel_item_save) {
            DesignerApp.copyToClipboard("save");
        }

        if (viewId == R.id.panel_item_load) {
            DesignerApp.copyToClipboard("load");
        }

        if (viewId == R.id.panel_item_delete) {
            DesignerApp.copyToClipboard("delete");
        }

        if (viewId == R.id.panel_item_date_saved_var) {
            DesignerApp.copyToClipboard("dateSavedVariable");
        }

        if (viewId == R.id.panel_item_names_saved_vars_as_csv) {
            DesignerApp.copyToClipboard("namesSavedVariablesAsCSV");
        }

        if (viewId == R.id.panel_item_exists_saved_var) {
            DesignerApp.copyToClipboard("existsSavedVariable");
        }
    }

    /**
     * Creates the shared instance on first use and asks it to show. Repeated calls reuse the same
     * object and post another show.
     */
    public static void open() {
        if (instance == null) {
            instance = new FunctionPickerDialog();
        }
        // After closeInstance(false), this call rebuilds the Dialog because hideDialog left the
        // field null.
        instance.showDialogDeferred();
    }

    /**
     * Does nothing before the first open or after closeInstance(true).
     */
    public static void setItemsEnabled(boolean enabled) {
        FunctionPickerDialog instance = FunctionPickerDialog.instance;
        if (instance != null) {
            instance.updateItemStates(enabled);
        }
    }

    /**
     * Row objects, reassigned on each createDialog so they point into the current Dialog's views;
     * updateItemStates toggles the ones it lists.
     */
    private SyncTask stringItem;
    private SyncTask floatItem;
    private SyncTask boolItem;
    private SyncTask dateItem;
    private SyncTask timeSpanItem;
    private SyncTask positionItem;
    private SyncTask lengthItem;
    private SyncTask substringItem;
    private SyncTask repeatItem;
    private SyncTask replaceItem;
    private SyncTask containsItem;
    private SyncTask trimItem;
    private SyncTask upperItem;
    private SyncTask lowerItem;
    private SyncTask nextItem;
    private SyncTask lastItem;
    private SyncTask roundItem;
    private SyncTask minItem;
    private SyncTask maxItem;
    private SyncTask insertItem;
    private SyncTask stringToFloatItem;
    private SyncTask stringToUnicodeItem;
    private SyncTask unicodeToStringItem;
    private SyncTask dateToStringItem;
    private SyncTask dateToFloatItem;
    private SyncTask floatToDateItem;
    private SyncTask timeSpanToStringItem;
    private SyncTask timeSpanToFloatItem;
    private SyncTask encodeURLItem;
    private SyncTask decodeURLItem;
    private SyncTask inputStringItem;
    private SyncTask inputFloatItem;
    private SyncTask showStringItem;
    private SyncTask ifItem;
    private SyncTask forItem;
    private SyncTask printItem;
    private SyncTask saveItem;
    private SyncTask loadItem;
    private SyncTask deleteItem;
    private SyncTask existsSavedVariableItem;
    private SyncTask dateSavedVariableItem;
    private SyncTask namesSavedVariablesAsCSVItem;
    private SyncTask exitItem;

    /**
     * Passes the same flag to each listed row's setEnabled. The constructor runs createDialog,
     * which assigns every row field, so these are non-null whenever an instance exists.
     */
    private void updateItemStates(boolean enabled) {
        stringItem.setEnabled(enabled);
        floatItem.setEnabled(enabled);
        boolItem.setEnabled(enabled);
        positionItem.setEnabled(enabled);
        lengthItem.setEnabled(enabled);
        substringItem.setEnabled(enabled);
        repeatItem.setEnabled(enabled);
        replaceItem.setEnabled(enabled);
        containsItem.setEnabled(enabled);
        trimItem.setEnabled(enabled);
        upperItem.setEnabled(enabled);
        lowerItem.setEnabled(enabled);
        nextItem.setEnabled(enabled);
        lastItem.setEnabled(enabled);
        roundItem.setEnabled(enabled);
        minItem.setEnabled(enabled);
        maxItem.setEnabled(enabled);
        stringToFloatItem.setEnabled(enabled);
        stringToUnicodeItem.setEnabled(enabled);
        unicodeToStringItem.setEnabled(enabled);
        encodeURLItem.setEnabled(enabled);
        decodeURLItem.setEnabled(enabled);
        insertItem.setEnabled(enabled);
        dateToStringItem.setEnabled(enabled);
        dateToFloatItem.setEnabled(enabled);
        inputStringItem.setEnabled(enabled);
        inputFloatItem.setEnabled(enabled);
        showStringItem.setEnabled(enabled);
        printItem.setEnabled(enabled);
        ifItem.setEnabled(enabled);
        forItem.setEnabled(enabled);
        exitItem.setEnabled(enabled);
        loadItem.setEnabled(enabled);
        saveItem.setEnabled(enabled);
        existsSavedVariableItem.setEnabled(enabled);
        dateSavedVariableItem.setEnabled(enabled);
        namesSavedVariablesAsCSVItem.setEnabled(enabled);
        deleteItem.setEnabled(enabled);
    }

    /**
     * Close calls closeInstance(true), which hides and drops the shared instance rather than
     * acting on this object directly, so the next open builds a new picker.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            closeInstance(true);
        }
        if (v.getId() == R.id.btn_hint) {
            // Shows a hint dialog with the functions-and-properties title and the integrated
            // programming text resources; the picker itself stays open.
            HintDialog.showHint(R.string.title_functions_and_properties, R.string.integrated_programming, R.string.note_integrated_programming_3, 295);
        }
    }
}
