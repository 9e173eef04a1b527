package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.await;
import static de.renrivia.keyboarddesigner.DesignerSteps.draw;
import static de.renrivia.keyboarddesigner.DesignerSteps.find;
import static de.renrivia.keyboarddesigner.DesignerSteps.query;
import static de.renrivia.keyboarddesigner.DesignerSteps.showPage;
import static de.renrivia.keyboarddesigner.DesignerSteps.shownDialogWith;
import static de.renrivia.keyboarddesigner.DesignerSteps.start;
import static de.renrivia.keyboarddesigner.DesignerSteps.tapPreviewKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import app.core.BillingManager;
import app.core.DesignerApp;
import app.core.KeyValuePair;
import app.core.StyleHelper;
import app.keyboard.GridCell;
import app.keyboard.GridColumn;
import app.keyboard.GridRow;
import app.keyboard.KeyboardKey;
import app.keyboard.PageLayout;
import app.res.R;
import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.KeyEditDialog;
import de.renrivia.keyboarddesigner.Controls.KeyboardEditorDialog;
import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Rows and dialogs on a phone's screen, their texts measured as a device measures them: a
 * finger's tap at the middle of a row's value, of a dialog's field and of its OK, and a drag on
 * a row's slider. The designer starts once a process, so the jobs run one after the other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RowsOnPhoneTest {
    @Test
    public void rowsAndDialogsAnswerAFingerOnAPhone() throws Exception {
        MainActivity activity = start(null).get();
        if (!"1".equals(query("select value from Setting where _id = ?", "19"))) {
            tap(activity.findViewById(ResourceIds.headerRow).findViewById(ResourceIds.g0));
        }

        // Text picked by the design page's chooser, then Alpha again, then Alpha's second mode in
        // the layouts dialog: Alpha's stored font size and the labels' size in the preview and in
        // the keyboard bound to a field stay as they were.
        String alpha = activity.getString(R.string.alphaLayoutName);
        showPage(UIControls.getPageIndexJson());
        Spinner designChooser = find(activity.findViewById(ResourceIds.layout_spinner), Spinner.class);
        assertEquals(alpha, designChooser.getSelectedItem().toString());
        String fontSize = query("select fontSize from Design where name = ?", alpha);
        float previewLabel = DesignerApp.getCurrentDesign().getKeyAt(0, 0).getTextPaint().getTextSize();
        KeyboardSteps keys = new KeyboardSteps();
        keys.focusText();
        float keyboardLabel = keys.key("Q").getTextPaint().getTextSize();
        choose(designChooser, positionOf(designChooser, activity.getString(R.string.textLayoutName)));
        choose(designChooser, positionOf(designChooser, alpha));
        showPage(UIControls.getPageIndexEditor());
        tap(activity.findViewById(R.id.keysSelector).findViewById(ResourceIds.we));
        Dialog layouts = shownDialogWith(ResourceIds.layoutSpinnerRow);
        Spinner modes = find(layouts.findViewById(ResourceIds.layoutSpinnerRow), Spinner.class);
        choose(modes, 1);
        assertEquals(fontSize, query("select fontSize from Design where name = ?", alpha));
        assertEquals(previewLabel, DesignerApp.getCurrentDesign().getKeyAt(0, 0).getTextPaint().getTextSize(), 0);
        keys.focusText();
        assertEquals(keyboardLabel, keys.key("Q").getTextPaint().getTextSize(), 0);
        choose(modes, 0);
        tap(layouts.findViewById(ResourceIds.closeButton));

        // The design page's row count slider, in its opened group, dragged to the left.
        showPage(UIControls.getPageIndexJson());
        tap(activity.findViewById(ResourceIds.layout_group).findViewById(ResourceIds.expandToggle));
        String id = DesignerApp.getCurrentDesign().getId().toString();
        String rows = query("select numberOfRows from Design where _id = ?", id);
        drag(find(activity.findViewById(ResourceIds.row_count_row), SeekBar.class), 0.1f);
        assertNotEquals(rows, query("select numberOfRows from Design where _id = ?", id));

        // A key colour row's colour dialog: its blue slider dragged to the right end that shows,
        // and OK stores the colour with blue FF and closes the dialog's window.
        tap(activity.findViewById(ResourceIds.colors_group).findViewById(ResourceIds.expandToggle));
        tap(activity.findViewById(ResourceIds.key_color_row).findViewById(ResourceIds.editColorButton));
        Dialog colours = ShadowDialog.getLatestDialog();
        drag((SeekBar) colours.findViewById(ResourceIds.firstBlueSeekBar), 1);
        tap(colours.findViewById(ResourceIds.colorDialogOk));
        assertEquals("FF", query("select colorPopupBackground from Design where _id = ?", id).substring(5, 7));
        assertTrue(!colours.getWindow().getDecorView().isAttachedToWindow());

        // The first scheme row's keyboard preview opens the scheme dialog.
        tap(activity.findViewById(ResourceIds.first_scheme_row).findViewById(ResourceIds.keyboardView));
        Dialog scheme = shownDialogWith(ResourceIds.doneButton);
        assertTrue(scheme != null);
        scheme.onBackPressed();
        settle();

        // Slot 0's value opens the character dialog; the typed text is stored by its OK and drawn
        // by the preview, which draws the mode chosen in the designer while the keyboard shows
        // Alpha's upper mode.
        showPage(UIControls.getPageIndexEditor());
        settle();
        KeyboardView preview = activity.findViewById(ResourceIds.J2);
        assertEquals(DesignerApp.getCurrentDesign().getModes().get(0), preview.getViewKeyboardMode());
        assertTrue(DesignerApp.getCurrentDesign().getKeyByName("q") != null);
        PageLayout key = DesignerApp.getCurrentDesign().getKeyAt(0, 0);
        tapPreviewKey(activity, key);
        await(() -> activity.findViewById(R.id.llSlotOptions0).isShown());
        tap(activity.findViewById(R.id.llSlotOptions0).findViewById(ResourceIds.primaryText));
        await(KeyEditDialog::isDialogShowing);
        Dialog characters = ShadowDialog.getLatestDialog();
        EditText text = find(characters.findViewById(ResourceIds.inputRow), EditText.class);
        tap(text);
        text.setText("Qx");
        tap(characters.findViewById(ResourceIds.okButton));
        await(() -> "1".equals(query("select count(*) from Function where keyID = ? and modeID = ? and actionType = 0 and symbol = ?",
                key.getModel().toString(), DesignerApp.getCurrentLayout().getIdentifier().toString(), "Qx")));
        settle();
        assertEquals("Qx", key.getPrimaryText().toString());

        // Text typed by the keyboard is drawn by the keyboard's strip, not by the preview.
        keys.focusText();
        keys.tap("H", "i");
        List<Paint> drawn = new ArrayList<>();
        preview.draw(new Canvas(Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String drawnText, float x, float y, Paint paint) {
                drawn.add(paint);
            }
        });
        Paint stripText = DesignerApp.getCurrentDesign().getMagnifier().getForegroundPaintOrFallback().getPaint(-1);
        assertTrue(!drawn.isEmpty() && !drawn.contains(stripText));

        // The key page's layout chooser: another design picked in its open list is the current
        // design, read by the chooser after the page is rebound and by the design page's chooser.
        Spinner designs = find(activity.findViewById(R.id.layoutSelector), Spinner.class);
        int other = designs.getSelectedItemPosition() == 0 ? 1 : 0;
        String picked = designs.getItemAtPosition(other).toString();
        choose(designs, other);
        tapPreviewKey(activity, DesignerApp.getCurrentDesign().getKeyAt(0, 0));
        settle();
        assertEquals(picked, DesignerApp.getCurrentDesign().getName());
        assertEquals(picked, designs.getSelectedItem().toString());
        assertEquals(picked, find(activity.findViewById(ResourceIds.layout_spinner), Spinner.class).getSelectedItem().toString());

        // The keys chooser: the second mode picked is the current layout.
        modes = find(activity.findViewById(R.id.keysSelector), Spinner.class);
        choose(modes, 1);
        assertEquals(DesignerApp.getCurrentDesign().getModes().get(1), DesignerApp.getCurrentLayout());
        assertEquals(1, modes.getSelectedItemPosition());

        // A word list's phrase dialog: a phrase typed in its field and added, then OK; the list
        // row counts it.
        showPage(UIControls.getPageIndexHelp());
        tap(activity.findViewById(ResourceIds.firstActionRow).findViewById(ResourceIds.primaryButton));
        await(() -> DesignerApp.getCurrentProfile() != null);
        tap(activity.findViewById(ResourceIds.secondActionRow).findViewById(ResourceIds.primaryButton));
        Dialog phrases = ShadowDialog.getLatestDialog();
        EditText phrase = find(phrases.findViewById(ResourceIds.insertRow), EditText.class);
        tap(phrase);
        phrase.setText("market");
        tap(phrases.findViewById(ResourceIds.insertRow).findViewById(ResourceIds.action_button));
        tap(phrases.findViewById(ResourceIds.btnOK));
        assertTrue(!phrases.isShowing());
        Spinner lists = find(activity.findViewById(ResourceIds.layoutChoice), Spinner.class);
        await(() -> lists.getSelectedItem().toString().contains("(1 "));

        // A paying user's function editor: its type chooser keeps room beside its caption and
        // lock hint; another type picked in its open list is stored by OK.
        showPage(UIControls.getPageIndexEditor());
        DesignerSteps.buyDesignProduct();
        tapPreviewKey(activity, DesignerApp.getCurrentDesign().getKeyAt(0, 1));
        tapPreviewKey(activity, DesignerApp.getCurrentDesign().getKeyAt(0, 0));
        settle();
        tap(activity.findViewById(R.id.llSlotOptions2).findViewById(ResourceIds.startLabel));
        await(() -> KeyboardEditorDialog.getKeyFunction() != null);
        KeyboardKey function = KeyboardEditorDialog.getKeyFunction();
        Dialog editor = ShadowDialog.getLatestDialog();
        Spinner types = find(editor.findViewById(ResourceIds.tspnnrFunctionType), Spinner.class);
        int type = types.getSelectedItemPosition() == 1 ? 2 : 1;
        choose(types, type);
        tap(editor.findViewById(ResourceIds.btnOk));
        assertEquals(((KeyValuePair) types.getItemAtPosition(type)).key.toString(), query("select type from Function where _id = ?", function.getId().toString()));

        // The popup type, then type 38 from there, picked in the opened editor, each stored by OK.
        for (int stored : new int[] {5, 38}) {
            pickFunctionType(activity, stored);
            tap(ShadowDialog.getLatestDialog().findViewById(ResourceIds.btnOk));
            assertEquals(String.valueOf(stored), query("select type from Function where _id = ?", function.getId().toString()));
        }

        // With the keyboard product, type 30's font chooser lists the default font; OK stores it.
        DesignerSteps.buy(BillingManager.PRODUCT_KEYBOARD);
        Dialog fonts = pickFunctionType(activity, 30);
        Spinner font = find(fonts.findViewById(ResourceIds.tspnnrMode30Option), Spinner.class);
        middle(font);
        assertEquals("", ((KeyValuePair) font.getItemAtPosition(0)).key);
        tap(fonts.findViewById(ResourceIds.btnOk));
        assertEquals("30", query("select type from Function where _id = ?", function.getId().toString()));

        // More, beside OK, opens the function's options.
        tap(activity.findViewById(R.id.llSlotOptions2).findViewById(ResourceIds.startLabel));
        Dialog more = ShadowDialog.getLatestDialog();
        tap(more.findViewById(ResourceIds.btnMore));
        await(() -> ShadowDialog.getLatestDialog() != more && ShadowDialog.getLatestDialog().isShowing());
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE));
        more.onBackPressed();

        // A popup of two keys, the second of type 1: opened again, the editor shows the first; a
        // finger on the second selects it, its type 4 is stored by OK and the first keeps its
        // type; with the properties unpinned the second is dragged before the first.
        Dialog popup = pickFunctionType(activity, 5);
        tap(popup.findViewById(ResourceIds.imgBtnAddPopupKey));
        Spinner keyTypes = find(popup.findViewById(ResourceIds.tspnnrPopupKeyFunctionType), Spinner.class);
        choose(keyTypes, positionOf(keyTypes, 1));
        tap(popup.findViewById(ResourceIds.btnOk));
        tap(activity.findViewById(R.id.llSlotOptions2).findViewById(ResourceIds.startLabel));
        List<GridCell> popupKeys = ((GridColumn) function.getPopup().getKeyRows().get(0)).getCells();
        GridCell first = popupKeys.get(0);
        GridCell second = popupKeys.get(1);
        assertEquals(0, ((KeyValuePair) keyTypes.getSelectedItem()).key);
        touchPopupKey(popup, MotionEvent.ACTION_DOWN, second);
        touchPopupKey(popup, MotionEvent.ACTION_UP, second);
        assertEquals(1, ((KeyValuePair) keyTypes.getSelectedItem()).key);
        choose(keyTypes, positionOf(keyTypes, 4));
        tap(popup.findViewById(ResourceIds.imgBtnPinProperties));
        touchPopupKey(popup, MotionEvent.ACTION_DOWN, second);
        touchPopupKey(popup, MotionEvent.ACTION_UP, first);
        tap(popup.findViewById(ResourceIds.btnOk));
        assertEquals("0", query("select type from Function where _id = ?", first.getPopupFunction().getId().toString()));
        assertEquals("4", query("select type from Function where _id = ?", second.getPopupFunction().getId().toString()));
        assertEquals(second, popupKeys.get(0));

        // A letter key's function shows no popup row.
        tapPreviewKey(activity, letterKey());
        settle();
        tap(activity.findViewById(R.id.llSlotOptions0).findViewById(ResourceIds.startLabel));
        assertEquals(1, KeyboardEditorDialog.getKeyFunction().getType());
        assertTrue(!ShadowDialog.getLatestDialog().findViewById(ResourceIds.tspnnrPopupKeyFunctionType).isShown());
        ShadowDialog.getLatestDialog().onBackPressed();

        // The rotation row's box, cleared on a key bound after another, gives the key its own
        // rotation.
        tapPreviewKey(activity, DesignerApp.getCurrentDesign().getKeyAt(0, 1));
        PageLayout turned = DesignerApp.getCurrentDesign().getKeyAt(0, 0);
        tapPreviewKey(activity, turned);
        settle();
        if (!activity.findViewById(R.id.sliderRotation).isShown()) {
            tap(activity.findViewById(R.id.keyInfo).findViewById(ResourceIds.expandToggle));
        }
        tap(activity.findViewById(R.id.sliderRotation).findViewById(ResourceIds.I0));
        assertNotEquals("-1", query("select sureTypeZonePercent from Key where _id = ?", turned.getModel().toString()));

        // The key colour dialog's fill type chooser, shown to a paying user, shows its subtitle.
        showPage(UIControls.getPageIndexJson());
        tap(activity.findViewById(ResourceIds.key_color_row).findViewById(ResourceIds.editColorButton));
        middle(ShadowDialog.getLatestDialog().findViewById(ResourceIds.fillTypeSpinner).findViewById(ResourceIds.sg));
    }

    /** The function editor opened from slot 2's icon, the type picked in its type chooser. */
    private static Dialog pickFunctionType(MainActivity activity, int type) throws InterruptedException {
        tap(activity.findViewById(R.id.llSlotOptions2).findViewById(ResourceIds.startLabel));
        await(() -> KeyboardEditorDialog.getKeyFunction() != null);
        Dialog editor = ShadowDialog.getLatestDialog();
        Spinner types = find(editor.findViewById(ResourceIds.tspnnrFunctionType), Spinner.class);
        choose(types, positionOf(types, type));
        return editor;
    }

    /** A finger on the key of the editor's popup, at its middle. */
    private static void touchPopupKey(Dialog editor, int action, GridCell key) {
        View keys = editor.findViewById(ResourceIds.keyboardViewPopup);
        float[] at = middle(keys);
        float x = at[0] + (key.getCenterX() * StyleHelper.density - keys.getWidth() / 2f);
        float y = at[1] + (key.getCenterY() * StyleHelper.density - keys.getHeight() / 2f);
        Rect shown = new Rect();
        assertTrue(keys.getGlobalVisibleRect(shown) && shown.contains((int) x, (int) y));
        touch(keys.getRootView(), action, x, y);
        settle();
    }

    /** The first key of the current design whose first function types a character (type 1). */
    private static PageLayout letterKey() {
        for (GridRow row : DesignerApp.getCurrentDesign().getKeyRows()) {
            for (PageLayout key : (List<PageLayout>) row.getItems2()) {
                if (((KeyboardKey) key.getPrimaryItems().get(0)).getType() == 1) {
                    return key;
                }
            }
        }
        throw new AssertionError("no letter key");
    }

    /** Where the function type chooser lists the type. */
    private static int positionOf(Spinner chooser, int type) {
        for (int i = 0; i < chooser.getCount(); i++) {
            if (Integer.valueOf(type).equals(((KeyValuePair) chooser.getItemAtPosition(i)).key)) {
                return i;
            }
        }
        throw new AssertionError(type);
    }

    /** Where the chooser lists the entry with the name. */
    private static int positionOf(Spinner chooser, String name) {
        for (int i = 0; i < chooser.getCount(); i++) {
            if (chooser.getItemAtPosition(i).toString().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /** A finger on the chooser, then on the entry at the position in its open list. */
    private static void choose(Spinner chooser, int position) {
        tap(chooser);
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView(), ListView.class);
        // The list dragged by a finger until the entry shows whole.
        while (position >= list.getLastVisiblePosition() && list.canScrollList(1)
                || position <= list.getFirstVisiblePosition() && list.canScrollList(-1)) {
            list.scrollListBy(position >= list.getLastVisiblePosition() ? list.getHeight() / 2 : -list.getHeight() / 2);
            settle();
        }
        tap(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** The frames of the screen and of its dialogs go by, drawn as a device draws them. */
    private static void settle() {
        for (int i = 0; i < 6; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            draw(DesignerApp.getMainActivity().getWindow().getDecorView());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    draw(dialog.getWindow().getDecorView());
                }
            }
        }
    }

    /** The view scrolled into sight, and where a finger finds its middle in its window. */
    private static float[] middle(View view) {
        if (view.getRootView() == DesignerApp.getMainActivity().getWindow().getDecorView()) {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertTrue(!dialog.isShowing());
            }
        }
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        settle();
        Rect shown = new Rect();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float[] middle = {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
        assertTrue(view.getGlobalVisibleRect(shown) && shown.contains((int) middle[0], (int) middle[1]));
        return middle;
    }

    /** A finger's tap at the middle of the view. */
    private static void tap(View view) {
        float[] at = middle(view);
        touch(view.getRootView(), MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(view.getRootView(), MotionEvent.ACTION_UP, at[0], at[1]);
        settle();
    }

    /** A finger down at the slider's middle, moved to the given part of its shown width and lifted. */
    private static void drag(SeekBar bar, float part) {
        float[] at = middle(bar);
        Rect shown = new Rect();
        bar.getLocalVisibleRect(shown);
        float to = at[0] - bar.getWidth() / 2f + shown.left + shown.width() * part;
        touch(bar.getRootView(), MotionEvent.ACTION_DOWN, at[0], at[1]);
        for (int i = 1; i <= 4; i++) {
            touch(bar.getRootView(), MotionEvent.ACTION_MOVE, at[0] + (to - at[0]) * i / 4, at[1]);
        }
        touch(bar.getRootView(), MotionEvent.ACTION_UP, to, at[1]);
        settle();
    }

    private static void touch(View window, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
