/*
 * Keeps one lazily created instance that owns a Dialog with eight OptionRow check rows. show
 * builds a fresh Dialog on each call through reshow, and applyAndClose feeds the eight checked
 * states into KeyboardLoadTask.createAllLayouts, hides the dialog and installs the resulting
 * design. The static getters create and build the instance on first use without showing it;
 * dismiss only hides the dialog, while releaseDialog also drops the instance. A showing
 * AssistantPopup is moved onto the dialog's window when it shows, and its scene is hidden after an
 * apply.
 */
package app.res;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.DesignerApp;
import app.core.StyleHelper;
import app.ui.AssistantPopup;
import app.ui.OptionRow;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import app.keyboard.KeyboardDesign;

public class KeyboardDesignDialog implements DialogInterface.OnShowListener {
    /**
     * Shared by all the static entry points; null until show or a getter first runs, and set back
     * to null by releaseDialog.
     */
    private static KeyboardDesignDialog instance;
    /**
     * Null before a build succeeds and again after hideDialog.
     */
    private Dialog dialog;
    /**
     * Rows A to H are bound to views of the current Dialog and replaced on every build.
     */
    private OptionRow controlRowA;
    private OptionRow controlRowB;
    private OptionRow controlRowC;
    private OptionRow controlRowD;
    private OptionRow controlRowE;
    private OptionRow controlRowF;
    private OptionRow controlRowG;
    private OptionRow controlRowH;

    public static void dismiss() {
        if (instance != null) instance.hideDialog();
    }

    private void hideDialog() {
        if (dialog != null) {
            dialog.hide();
            // Dialog.hide leaves the window in place; the dismiss call ends it, and clearing the
            // field makes the next build start from a new Dialog.
            UIControls.dismissIfShowing(dialog);
            dialog = null;
        }
    }

    public static void applyAndClose() {
        if (instance != null) {
            // Argument order fixes the mapping: after the constant false, row A is the second
            // argument and row H the ninth.
            KeyboardDesign design = KeyboardLoadTask.createAllLayouts(false,
                    instance.controlRowA.isChecked(), instance.controlRowB.isChecked(),
                    instance.controlRowC.isChecked(), instance.controlRowD.isChecked(),
                    instance.controlRowE.isChecked(), instance.controlRowF.isChecked(),
                    instance.controlRowG.isChecked(), instance.controlRowH.isChecked());
            instance.hideDialog();
            // A null design keeps the current one in place; the dialog has already been hidden
            // either way.
            if (design != null && DesignerApp.getDesignerOrNull() != null) {
                DesignerApp.setDesign(design);
                // The design is set even when no main activity exists; only the onDesignChanged
                // notice is skipped.
                if (DesignerApp.getMainActivity() != null)
                    DesignerApp.getMainActivity().onDesignChanged();
            }
        }
        // Runs even when no instance exists, so this call also closes an open assistant scene.
        if (AssistantPopup.isShowing()) AssistantPopup.hideScene();
    }

    public static void releaseDialog() {
        if (instance != null) {
            // Whatever dismissDialog returns is stored, but the instance is dropped right after,
            // so the next access creates a new object and Dialog.
            instance.dialog = UIControls.dismissDialog(instance.dialog);
            instance = null;
        }
    }

    /**
     * Creates and builds the instance on the first call but never shows it; returns null when no
     * main activity was available to build the Dialog from.
     */
    public static View getIndicatorView() {
        if (instance == null) {
            instance = new KeyboardDesignDialog();
            instance.buildDialog();
        }
        if (instance.dialog == null) return null;
        return instance.dialog.findViewById(ResourceIds.I5);
    }

    /**
     * Builds the same way as getIndicatorView; the returned view is the one buildDialog gives a
     * background color.
     */
    public static ScrollView getScrollView() {
        if (instance == null) {
            instance = new KeyboardDesignDialog();
            instance.buildDialog();
        }
        if (instance.dialog == null) return null;
        return (ScrollView) instance.dialog.findViewById(ResourceIds.a6);
    }

    private void buildDialog() {
        // Without a main activity there is no context, so the method returns and leaves the dialog
        // and the rows as they were.
        if (DesignerApp.getMainActivity() == null) return;
        // Hides and clears the previous Dialog so it is not left open when the field is
        // overwritten.
        if (dialog != null) hideDialog();
        dialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.a);
        dialog.setCancelable(true);
        dialog.setContentView(LayoutResIds.D);
        // Registered before any show, so onShow can move the assistant popup onto this window.
        dialog.setOnShowListener(this);

        final View scrollView = dialog.findViewById(ResourceIds.a6);
        scrollView.setBackgroundColor(StyleHelper.getColor(1));
        final TextView textView = (TextView) dialog.findViewById(ResourceIds.rg);
        StyleHelper.styleTextBackground(textView);

        // Each row gets a label string, its row view from this Dialog, a second string and the
        // value 8, which is the same for all eight rows.
        controlRowA = new OptionRow(ResourceIds2.res_7f1407a9, dialog.findViewById(ResourceIds.Wc), ResourceIds2.res_7f140811, 8);
        controlRowB = new OptionRow(ResourceIds2.res_7f1407aa, dialog.findViewById(ResourceIds.Zc), ResourceIds2.res_7f140812, 8);
        controlRowC = new OptionRow(ResourceIds2.res_7f1407a5, dialog.findViewById(ResourceIds.Pc), ResourceIds2.res_7f14080d, 8);
        controlRowD = new OptionRow(ResourceIds2.res_7f1407a4, dialog.findViewById(ResourceIds.Nc), ResourceIds2.res_7f14080c, 8);
        controlRowE = new OptionRow(ResourceIds2.res_7f1407a6, dialog.findViewById(ResourceIds.Tc), ResourceIds2.res_7f14080e, 8);
        controlRowF = new OptionRow(ResourceIds2.res_7f1407a7, dialog.findViewById(ResourceIds.Uc), ResourceIds2.res_7f14080f, 8);
        controlRowG = new OptionRow(ResourceIds2.res_7f1407a8, dialog.findViewById(ResourceIds.Vc), ResourceIds2.res_7f140810, 8);
        controlRowH = new OptionRow(ResourceIds2.res_7f1407ab, dialog.findViewById(ResourceIds.bd), ResourceIds2.res_7f140810, 8);

        final Button applyButton = (Button) dialog.findViewById(ResourceIds.e0);
        StyleHelper.styleButton(applyButton, KeyboardHandler.getInstance());
    }

    /**
     * False when there is no instance, no Dialog, or a Dialog that is built but not showing.
     */
    public static boolean isDialogShowing() { return instance != null && instance.dialog != null && instance.dialog.isShowing(); }

    public static void show() {
        // Unlike the getters, this creates the instance without building it; reshow does the
        // build.
        if (instance == null) instance = new KeyboardDesignDialog();
        instance.reshow();
    }

    public void reshow() {
        // Rebuilds on every call, so the rows are recreated against a new Dialog and checks made
        // on the old rows are not carried over.
        buildDialog();
        if (dialog == null) return;
        // If the first show attempt reports failure, the Dialog is discarded and rebuilt for one
        // more attempt, whose result is not checked.
        if (!UIControls.showDialogSafely(dialog)) {
            dialog = null;
            buildDialog();
            UIControls.showDialogSafely(dialog);
        }
        // Sizing runs only after the show attempts.
        StyleHelper.resizeDialog(dialog, dialog.findViewById(ResourceIds.a));
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Moves an assistant popup that is already showing onto this dialog's decor view.
        if (AssistantPopup.isShowing() && dialog.getWindow() != null) {
            AssistantPopup.showInstance(dialog.getWindow().getDecorView());
        }
    }
}
