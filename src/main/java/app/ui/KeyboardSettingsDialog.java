/*
 * Shows a dialog of thirty SeekBarRow sliders that edit layout values of the current
 * KeyboardDesign, such as margins, padding, gaps, icon size and hint settings, through one static
 * instance. show() creates the instance on first use, and showDialog() reads the current design,
 * builds the dialog, copies the design's values into the sliders and sizes the window.
 * saveKeyValues() copies slider values back into the design and redraws the preview. The OK button
 * dismisses the dialog, persists the design through KeyboardDatabase and invalidates the keyboard
 * views. The layout, dialog and slider fields are shared by all these paths, so sliders must exist
 * before values are bound or read.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import app.core.DesignerApp;
import app.core.KeyboardDatabase;
import app.core.StyleHelper;
import app.keyboard.KeyboardDesign;
import app.res.DrawableResIds;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ThemeResIds;
import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import de.renrivia.keyboarddesigner.Controls.SeekBarRow;
import de.renrivia.keyboarddesigner.Controls.UIControls;

public class KeyboardSettingsDialog implements View.OnClickListener, DialogInterface.OnShowListener
{
    /**
     * Design being edited, set from DesignerApp.getCurrentDesign in showDialog and null until
     * then; while it is null, saveKeyValues and the recreate path skip their value copying.
     */
    private KeyboardDesign layout;
    /**
     * Preview view from the dialog layout; bindKeyValues posts an invalidate to it before loading
     * slider values.
     */
    private KeyboardView keyboardView;
    /**
     * Current dialog, replaced on every createDialog call and cleared to null on dismiss;
     * recreateDialogIfHidden does nothing while it is null.
     */
    private Dialog dialog;
    private View contentView;
    /**
     * Sliders are recreated by each createDialog call and bound to the newest dialog's views; slot
     * order matters because bindKeyValues and saveKeyValues pair slot N with the same design
     * property in both directions.
     */
    private SeekBarRow keySlot1;
    private SeekBarRow keySlot2;
    private SeekBarRow keySlot3;
    private SeekBarRow keySlot4;
    private SeekBarRow keySlot5;
    private SeekBarRow keySlot6;
    private SeekBarRow keySlot7;
    private SeekBarRow keySlot8;
    private SeekBarRow keySlot9;
    private SeekBarRow keySlot10;
    private SeekBarRow keySlot11;
    private SeekBarRow keySlot12;
    private SeekBarRow keySlot13;
    private SeekBarRow keySlot14;
    private SeekBarRow keySlot15;
    private SeekBarRow keySlot16;
    private SeekBarRow keySlot17;
    private SeekBarRow keySlot18;
    private SeekBarRow keySlot19;
    private SeekBarRow keySlot20;
    private SeekBarRow keySlot21;
    private SeekBarRow keySlot22;
    private SeekBarRow keySlot23;
    private SeekBarRow keySlot24;
    private SeekBarRow keySlot25;
    private SeekBarRow keySlot26;
    private SeekBarRow keySlot27;
    private SeekBarRow keySlot28;
    private SeekBarRow keySlot29;
    private SeekBarRow keySlot30;

    /**
     * Shared instance used by the static entry points; null until show() runs and again after
     * releaseInstance().
     */
    private static KeyboardSettingsDialog instance = null;

    /**
     * Builds the dialog at once, so the slider fields are already set before showDialog runs.
     */
    public KeyboardSettingsDialog()
    {
        createDialog();
    }

    /**
     * Static entry to recreateDialogIfHidden for the given instance; a null argument throws
     * NullPointerException.
     */
    public static void ensureDialogShown(KeyboardSettingsDialog settingsDialog)
    {
        settingsDialog.recreateDialogIfHidden();
    }

    /**
     * Closes the dialog, refreshes the main activity's fragments when a designer and main activity
     * exist, saves and invalidates the design, and redraws keyboardView2. The returned field is
     * null in every case, because a non-null dialog is cleared before the return, so onClick
     * assigning the result keeps dialog null.
     */
    private Dialog dismissDialog()
    {
        if (dialog != null)
        {
            UIControls.dismissIfShowing(dialog);
            dialog.hide();
            // Clearing the field marks the dialog as gone, so a later recreateDialogIfHidden does
            // nothing until showDialog builds a new one.
            dialog = null;
        }
        // The fragment refresh needs both a designer and a main activity; if either is null it is
        // skipped, and the save below still runs.
        if (DesignerApp.getDesignerOrNull() != null)
        {
            if (DesignerApp.getMainActivity() != null)
                DesignerApp.getMainActivity().refreshFragments();
        }

        // Persist the edited design before redrawing
        if (layout != null)
        {
            // Runs only when showDialog has loaded a design; a dismiss before any showDialog skips
            // saving.
            KeyboardDatabase.saveDesign(layout, false, true);
            layout.invalidate();
        }

        // Uses keyboardView2, a different id from the dialog preview keyboardView that
        // bindKeyValues and saveKeyValues redraw.
        KeyboardView.invalidateViewById(ResourceIds.keyboardView2);
        return dialog;
    }

    /**
     * Static teardown that replaces the dialog with UIControls.dismissDialog's result and drops
     * the instance, so the next show() builds a fresh instance and dialog; does nothing when no
     * instance exists.
     */
    public static void releaseInstance()
    {
        if (instance != null)
        {
            instance.dialog = UIControls.dismissDialog(instance.dialog);
            instance = null;
        }
    }

    /**
     * Builds a new dialog on the main activity with the settings theme, makes it cancelable,
     * inflates the settings layout and creates all thirty sliders against its views. Each call
     * replaces the dialog and slider fields, so values must be bound again afterwards, as
     * showDialog and recreateDialogIfHidden do.
     */
    private void createDialog()
    {
        dialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.SettingsDialog);
        dialog.setCancelable(true);
        dialog.setContentView(LayoutResIds.dialog_kbd_settings);
        // Sets the window width to the screen width; if the dialog has no window, the width is
        // left unchanged.
        if (dialog.getWindow() != null) dialog.getWindow().getAttributes().width = StyleHelper.getScreenWidth();
        // Chooses the dark or light background from DesignerApp.isDarkMode at build time, so a
        // mode change appears only after the dialog is rebuilt.
        dialog.findViewById(ResourceIds.dialogRoot).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialog_bg_dark : DrawableResIds.dialog_bg_light);

        contentView = dialog.findViewById(ResourceIds.contentContainer);

        dialog.setOnShowListener(this);

        // The cast expects the keyboardView id in the settings layout to be a KeyboardView; any
        // other view type throws ClassCastException.
        keyboardView = (KeyboardView)dialog.findViewById(ResourceIds.keyboardView);

        // Rows come in pairs: a titled first row (kind 1) and an untitled second row (kind 3)
        keySlot1 = new SeekBarRow(ResourceIds2.strMarginTop, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgMarginTop), -100, 100, 185, 0);
        keySlot1.setSubMode(1);
        // Second rows pass -1 instead of a title string id; apart from that and the view group,
        // all thirty rows get the same arguments: the shared value string and -100, 100, 185, 0.
        keySlot2 = new SeekBarRow(-1, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgMarginBottom), -100, 100, 185, 0);
        keySlot2.setSubMode(3);
        keySlot3 = new SeekBarRow(ResourceIds2.strMarginLeft, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgMarginLeft), -100, 100, 185, 0);
        keySlot3.setSubMode(1);
        keySlot4 = new SeekBarRow(-1, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgMarginRight), -100, 100, 185, 0);
        keySlot4.setSubMode(3);
        keySlot5 = new SeekBarRow(ResourceIds2.strPaddingTop, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgPaddingTop), -100, 100, 185, 0);
        keySlot5.setSubMode(1);
        keySlot6 = new SeekBarRow(-1, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgPaddingBottom), -100, 100, 185, 0);
        keySlot6.setSubMode(3);
        keySlot7 = new SeekBarRow(ResourceIds2.strPaddingLeft, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgPaddingLeft), -100, 100, 185, 0);
        keySlot7.setSubMode(1);
        keySlot8 = new SeekBarRow(-1, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgPaddingRight), -100, 100, 185, 0);
        keySlot8.setSubMode(3);
        keySlot9 = new SeekBarRow(ResourceIds2.strGapTop, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgGapTop), -100, 100, 185, 0);
        keySlot9.setSubMode(1);
        keySlot10 = new SeekBarRow(-1, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgGapBottom), -100, 100, 185, 0);
        keySlot10.setSubMode(3);
        keySlot11 = new SeekBarRow(ResourceIds2.strGapLeft, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgGapLeft), -100, 100, 185, 0);
        keySlot11.setSubMode(1);
        keySlot12 = new SeekBarRow(-1, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgGapRight), -100, 100, 185, 0);
        keySlot12.setSubMode(3);
        keySlot13 = new SeekBarRow(ResourceIds2.strBorderTop, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgBorderTop), -100, 100, 185, 0);
        keySlot13.setSubMode(1);
        keySlot14 = new SeekBarRow(-1, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgBorderBottom), -100, 100, 185, 0);
        keySlot14.setSubMode(3);
        keySlot15 = new SeekBarRow(ResourceIds2.strBorderLeft, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgBorderLeft), -100, 100, 185, 0);
        keySlot15.setSubMode(1);
        keySlot16 = new SeekBarRow(-1, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgBorderRight), -100, 100, 185, 0);
        keySlot16.setSubMode(3);
        keySlot17 = new SeekBarRow(ResourceIds2.strIconSize, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgIconSize), -100, 100, 185, 0);
        keySlot17.setSubMode(1);
        keySlot18 = new SeekBarRow(-1, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgIconMargin), -100, 100, 185, 0);
        keySlot18.setSubMode(3);
        keySlot19 = new SeekBarRow(ResourceIds2.strScaleWidth, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgScaleWidth), -100, 100, 185, 0);
        keySlot19.setSubMode(1);
        keySlot20 = new SeekBarRow(-1, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgTextMargin), -100, 100, 185, 0);
        keySlot20.setSubMode(3);
        keySlot21 = new SeekBarRow(ResourceIds2.strTextBottom, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgTextBottom), -100, 100, 185, 0);
        keySlot21.setSubMode(1);
        keySlot22 = new SeekBarRow(-1, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgTextLeft), -100, 100, 185, 0);
        keySlot22.setSubMode(3);
        keySlot23 = new SeekBarRow(ResourceIds2.strRadiusBottomLeft, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgRadiusBottomLeft), -100, 100, 185, 0);
        keySlot23.setSubMode(1);
        keySlot24 = new SeekBarRow(-1, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgRadiusBottomRight), -100, 100, 185, 0);
        keySlot24.setSubMode(3);
        keySlot25 = new SeekBarRow(ResourceIds2.strRadiusTopLeft, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgRadiusTopLeft), -100, 100, 185, 0);
        keySlot25.setSubMode(1);
        keySlot26 = new SeekBarRow(-1, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgRadiusTopRight), -100, 100, 185, 0);
        keySlot26.setSubMode(3);
        keySlot27 = new SeekBarRow(ResourceIds2.strHintSize, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgHintSize), -100, 100, 185, 0);
        keySlot27.setSubMode(1);
        keySlot28 = new SeekBarRow(-1, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgHintPadding), -100, 100, 185, 0);
        keySlot28.setSubMode(3);
        keySlot29 = new SeekBarRow(ResourceIds2.strHintTop, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgHintTop), -100, 100, 185, 0);
        keySlot29.setSubMode(1);
        keySlot30 = new SeekBarRow(-1, ResourceIds2.strSeekBarValue, dialog.findViewById(ResourceIds.vgHintBottom), -100, 100, 185, 0);
        keySlot30.setSubMode(3);

        // Styles the OK button and registers this object as its click listener, the one place in
        // this class that wires up onClick.
        StyleHelper.styleButton((Button)dialog.findViewById(ResourceIds.btnOk), this);
    }

    /**
     * Asks UIControls.showDialogSafely to show the current dialog; when that returns false, builds
     * a new dialog, rebinds the design's values if a design is loaded, and shows the new dialog
     * the same way. A null dialog skips everything, so after the OK button has dismissed it this
     * method does nothing.
     */
    private void recreateDialogIfHidden()
    {
        if (dialog != null && !UIControls.showDialogSafely(dialog))
        {
            dialog = null;
            createDialog();
            // Without this rebind, the new sliders would keep the values given at construction
            // instead of the design's.
            if (layout != null) bindKeyValues();
            // The result of this second attempt is ignored; a second failure leaves the new dialog
            // unshown, with no retry.
            UIControls.showDialogSafely(dialog);
        }
    }

    /**
     * Loads the thirty design values into their sliders, with slot N reading the property that
     * saveKeyValues writes for slot N; for example, slot 24 reads getTextRight and is written back
     * with setTextRight. Requires a non-null layout and sliders built by createDialog, otherwise
     * it throws NullPointerException.
     */
    private void bindKeyValues()
    {
        // postInvalidate only queues a redraw and may be called from any thread; the id-based
        // invalidate at the end follows once all values are set.
        keyboardView.postInvalidate();

        keySlot1.setValue(layout.getMarginTop());
        keySlot2.setValue(layout.getMarginBottom());
        keySlot3.setValue(layout.getMarginLeft());
        keySlot4.setValue(layout.getMarginRight());
        keySlot5.setValue(layout.getPaddingTop());
        keySlot6.setValue(layout.getPaddingBottom());
        keySlot7.setValue(layout.getPaddingLeft());
        keySlot8.setValue(layout.getPaddingRight());
        keySlot9.setValue(layout.getGapTop());
        keySlot10.setValue(layout.getGapBottom());
        keySlot11.setValue(layout.getGapLeft());
        keySlot12.setValue(layout.getGapRight());
        keySlot13.setValue(layout.getCornerTop());
        keySlot14.setValue(layout.getCornerBottom());
        keySlot15.setValue(layout.getCornerLeft());
        keySlot16.setValue(layout.getCornerRight());
        keySlot17.setValue(layout.getIconSize());
        keySlot18.setValue(layout.getIconPadding());
        keySlot19.setValue(layout.getScaleWidth());
        keySlot20.setValue(layout.getLabelPadding());
        keySlot21.setValue(layout.getTextBottom());
        keySlot22.setValue(layout.getTextLeft());
        keySlot23.setValue(layout.getBorderBottom());
        keySlot24.setValue(layout.getTextRight());
        keySlot25.setValue(layout.getBorderTop());
        keySlot26.setValue(layout.getBorderLeft());
        keySlot27.setValue(layout.getHintSize());
        keySlot28.setValue(layout.getHintPadding());
        keySlot29.setValue(layout.getHintTop());
        keySlot30.setValue(layout.getHintBottom());

        // Redraws the preview by resource id after all thirty values are set, rather than once per
        // value.
        KeyboardView.invalidateViewById(ResourceIds.keyboardView);
    }


    /**
     * Creates the instance on the first call, then always runs showDialog, so each call reloads
     * the current design and builds a new dialog.
     */
    public static void show()
    {
        if (instance == null) instance = new KeyboardSettingsDialog();
        instance.showDialog();
    }

    /**
     * Sizes the dialog through StyleHelper against the dialogContainer view at ratio 1.0f, then
     * refreshes the AssistantPopup only when it is showing.
     */
    private void adjustDialogLayout()
    {
        StyleHelper.resizeDialogWithRatio(dialog, dialog.findViewById(ResourceIds.dialogContainer), 1.0f);
        if (AssistantPopup.isShowing()) AssistantPopup.refreshAssistant();
    }

    /**
     * Copies every slider's current value into the design, using the same slot-to-property pairs
     * as bindKeyValues. Does nothing without an instance or a loaded design. It does not persist
     * anything; in this class only dismissDialog saves, through KeyboardDatabase.saveDesign.
     */
    public static void saveKeyValues()
    {
        if (instance != null && instance.layout != null)
        {
            instance.layout.setMarginTop(instance.keySlot1.getCurrentValue());
            instance.layout.setMarginBottom(instance.keySlot2.getCurrentValue());
            instance.layout.setMarginLeft(instance.keySlot3.getCurrentValue());
            instance.layout.setMarginRight(instance.keySlot4.getCurrentValue());
            instance.layout.setPaddingTop(instance.keySlot5.getCurrentValue());
            instance.layout.setPaddingBottom(instance.keySlot6.getCurrentValue());
            instance.layout.setPaddingLeft(instance.keySlot7.getCurrentValue());
            instance.layout.setPaddingRight(instance.keySlot8.getCurrentValue());
            instance.layout.setGapTop(instance.keySlot9.getCurrentValue());
            instance.layout.setGapBottom(instance.keySlot10.getCurrentValue());
            instance.layout.setGapLeft(instance.keySlot11.getCurrentValue());
            instance.layout.setGapRight(instance.keySlot12.getCurrentValue());
            instance.layout.setCornerTop(instance.keySlot13.getCurrentValue());
            instance.layout.setCornerBottom(instance.keySlot14.getCurrentValue());
            instance.layout.setCornerLeft(instance.keySlot15.getCurrentValue());
            instance.layout.setCornerRight(instance.keySlot16.getCurrentValue());
            instance.layout.setIconSize(instance.keySlot17.getCurrentValue());
            instance.layout.setIconPadding(instance.keySlot18.getCurrentValue());
            instance.layout.setScaleWidth(instance.keySlot19.getCurrentValue());
            instance.layout.setLabelPadding(instance.keySlot20.getCurrentValue());
            instance.layout.setTextBottom(instance.keySlot21.getCurrentValue());
            instance.layout.setTextLeft(instance.keySlot22.getCurrentValue());
            instance.layout.setBorderBottom(instance.keySlot23.getCurrentValue());
            instance.layout.setTextRight(instance.keySlot24.getCurrentValue());
            instance.layout.setBorderTop(instance.keySlot25.getCurrentValue());
            instance.layout.setBorderLeft(instance.keySlot26.getCurrentValue());
            instance.layout.setHintSize(instance.keySlot27.getCurrentValue());
            instance.layout.setHintPadding(instance.keySlot28.getCurrentValue());
            instance.layout.setHintTop(instance.keySlot29.getCurrentValue());
            instance.layout.setHintBottom(instance.keySlot30.getCurrentValue());

            // Invalidates the design once after all thirty setters rather than per value, then
            // redraws the dialog preview by id.
            instance.layout.invalidate();
            KeyboardView.invalidateViewById(ResourceIds.keyboardView);
        }
    }

    /**
     * Reads the current design, builds a new dialog and binds its sliders, queues a
     * ForwardRunnable holding this object on the main looper, then adjusts the dialog size.
     * Creating before binding is required because bindKeyValues writes into the sliders that
     * createDialog makes. The runnable is queued rather than run inline.
     */
    public void showDialog()
    {
        // A null current design is stored as is and makes bindKeyValues throw at its first getter.
        layout = DesignerApp.getCurrentDesign();

        createDialog();
        bindKeyValues();
        new Handler(Looper.getMainLooper()).post(new ForwardRunnable(this));
        adjustDialogLayout();
    }

    @Override
    public void onShow(DialogInterface arg0)
    {

    }

    @Override
    public void onClick(View view)
    {
        // Only the OK button id is handled; clicks from any other view sent to this listener are
        // ignored.
        if (view.getId() == ResourceIds.btnOk)
        {
            dialog = dismissDialog();
        }
    }

}
