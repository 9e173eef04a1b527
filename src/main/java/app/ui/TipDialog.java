/*
 * Shows a message dialog with a title, a message and up to three labeled buttons. Each button can
 * carry an action code that is sent through KeyboardHandler.sendMessage when it is clicked. Every
 * show call replaces the static mMe with a new instance, and its constructor hides the previous
 * instance's dialog before building a new one at 90% of the screen width. populate records the
 * action codes and then fills and shows the views on the main activity's UI thread. A button with
 * an empty label is hidden, and any click closes the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import app.core.DesignerApp;
import app.core.StyleHelper;
import app.core.StringResources;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ThemeResIds;
import de.renrivia.keyboarddesigner.Controls.UIControls;

public class TipDialog implements View.OnClickListener{

    /**
     * Latest instance created by showText or showTextWithButtons; dismiss(true) clears it.
     */
    private static TipDialog mMe;
    /**
     * Action codes for the first, second and third buttons, read in onClick.
     */
    private int mAction1;
    private int mAction2;
    private int mAction3;

    private Dialog mDlg;

    /**
     * With no main activity, the constructor builds nothing and leaves mDlg null; populate then
     * skips display for the same reason.
     */
    private TipDialog(){
        if (DesignerApp.getMainActivity() == null) {
            return;
        }
        if (mMe != null){
            mMe.hideDialog();
        }
        buildDialog();
    }

    /**
     * With discard false the instance stays but its dialog is gone; with true the instance is
     * dropped as well.
     */
    public static void dismiss(boolean discard){
        if (mMe != null) {
            mMe.hideDialog();
            if (discard){
                mMe = null;
            }
        }
    }

    /**
     * Hides and dismisses the dialog, then clears the field so a rebuild starts fresh.
     */
    private void hideDialog(){
        if (mDlg != null){
            mDlg.hide();
            UIControls.dismissDialog(mDlg);
            mDlg = null;
        }
    }
    /**
     * Window width becomes 90% of screen width, truncated: 1080 gives 972. The width is set only
     * when the dialog has a window.
     */
    private void buildDialog(){
        mDlg = new Dialog( DesignerApp.getMainActivity(), ThemeResIds.dialogTheme);
        mDlg.setCancelable(true);
        mDlg.setContentView(LayoutResIds.tipDialog);

        if (mDlg.getWindow() != null) {
            mDlg.getWindow().getAttributes().width = (int) (StyleHelper.getScreenWidth() * 0.9f);
        }
        mDlg.findViewById(ResourceIds.tipDialogLayout).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialogBackgroundDark : DrawableResIds.dialogBackgroundLight);
    }

    /**
     * Resolves the three string ids with StringResources.getString2 and shows a dialog with only
     * the first button labeled.
     */
    public static void showResources(int titleId, int messageId, int confirmId){
        showText(StringResources.getString2(titleId),
                StringResources.getString2(messageId),
                StringResources.getString2(confirmId));
    }

    /**
     * Resolves all five string ids and passes them, with their actions, to showTextWithButtons.
     */
    public static void showResourcesWithButtons(int titleId, int messageId,
                                       int confirmId, int action1,
                                       int cancelId, int action2,
                                       int discardId, int action3
                                       ){
        showTextWithButtons(StringResources.getString2(titleId),
                StringResources.getString2(messageId),
                StringResources.getString2(confirmId), action1,
                StringResources.getString2(cancelId), action2,
                StringResources.getString2(discardId), action3);
    }

    public static void showText(String title, String message, String confirmButtonText){
            mMe = new TipDialog();
            // The second and third labels are empty, so those buttons are hidden, and action 8 on
            // all three means a click only closes the dialog.
            mMe.populate(title, message, confirmButtonText, 8, "", 8, "", 8);
    }

    public static void showTextWithButtons(String title, String message,
                                         String confirmButtonText, int action1,
                                         String cancelButtonText, int action2,
                                         String discardButtonText, int action3){
            mMe = new TipDialog();
            mMe.populate(title, message,
                    confirmButtonText, action1,
                    cancelButtonText, action2, discardButtonText,
                    action3);

    }

    /**
     * Action codes are stored at once on the calling thread. The view work runs later on the UI
     * thread, so labels and visibility are applied after the call returns.
     */
    private void populate(final String title, final String message, final String confirmButtonText, int action1, final String cancelButtonText, int action2, final String discardButtonText, int action3){

        mAction1 = action1;
        mAction2 = action2;
        mAction3 = action3;

        if (DesignerApp.getMainActivity() != null) {
            // Captured because inside the anonymous Runnable the keyword this refers to the
            // Runnable, not the dialog that must receive button clicks.
            final TipDialog tipDialog = this;
            DesignerApp.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StyleHelper.styleTextPrimary(mDlg.findViewById(ResourceIds.tipTitle)).setText(title);
                    StyleHelper.styleTextPrimary(mDlg.findViewById(ResourceIds.tipMessage)).setText(message);
                    View dismiss = StyleHelper.styleLabeledButton((Button) mDlg.findViewById(ResourceIds.firstButton), confirmButtonText, tipDialog);
                    // An empty label hides the button with GONE, so it takes no space; a label
                    // such as "OK" keeps it visible.
                    dismiss.setVisibility(confirmButtonText.length() > 0 ? View.VISIBLE : View.GONE);
                    dismiss = StyleHelper.styleLabeledButton((Button) mDlg.findViewById(ResourceIds.secondButton), cancelButtonText, tipDialog);
                    dismiss.setVisibility(cancelButtonText.length() > 0 ? View.VISIBLE : View.GONE);
                    dismiss = StyleHelper.styleLabeledButton((Button) mDlg.findViewById(ResourceIds.thirdButton), discardButtonText, tipDialog);
                    dismiss.setVisibility(discardButtonText.length() > 0 ? View.VISIBLE : View.GONE);

                    // If showing fails, a new dialog is built, because buildDialog replaces mDlg
                    // and its views, so all text, buttons and visibility must be set again before
                    // a second attempt.
                    if (!UIControls.showDialogSafely(mDlg)) {
                        buildDialog();
                        StyleHelper.styleTextPrimary(mDlg.findViewById(ResourceIds.tipTitle)).setText(title);
                        StyleHelper.styleTextPrimary(mDlg.findViewById(ResourceIds.tipMessage)).setText(message);

                        dismiss =  StyleHelper.styleLabeledButton((Button) mDlg.findViewById(ResourceIds.firstButton), confirmButtonText, tipDialog);
                        dismiss.setVisibility(confirmButtonText.length() > 0 ? View.VISIBLE : View.GONE);
                        dismiss = StyleHelper.styleLabeledButton((Button) mDlg.findViewById(ResourceIds.secondButton), cancelButtonText, tipDialog);
                        dismiss.setVisibility(cancelButtonText.length() > 0 ? View.VISIBLE : View.GONE);
                        dismiss = StyleHelper.styleLabeledButton((Button) mDlg.findViewById(ResourceIds.thirdButton), discardButtonText,tipDialog);
                        dismiss.setVisibility(discardButtonText.length() > 0 ? View.VISIBLE : View.GONE);

                        UIControls.showDialogSafely(mDlg);
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view id against the three buttons; a click that matches none still
        // closes the dialog.
        int id = v.getId();
        // an action value of 8 means the button sends no key
        if (id == ResourceIds.firstButton){
           if (mAction1 != 8) {
               KeyboardHandler.sendMessage(mAction1);
           }
        } else  if (id == ResourceIds.secondButton){
            if (mAction2 != 8) {
                KeyboardHandler.sendMessage(mAction2);
            }
        } else  if (id == ResourceIds.thirdButton){
            if (mAction3 != 8) {
                KeyboardHandler.sendMessage(mAction3);
            }
        }
        // Every click hides the dialog, whether or not an action was sent.
        hideDialog();
    }
}
