/*
 * A single shared hint dialog, built on demand and kept in a static instance. showHint and show
 * create the instance if needed, then updateHint fills the message, top padding, confirm label and
 * event code, and posts a DeferredRunnable to the main looper. The confirm button sends the event
 * code to KeyboardHandler unless it is 8, then dismisses and clears the instance; the other button
 * only dismisses. hide tears down the Dialog and sets it to null, so the next updateHint rebuilds
 * it.
 */
package app.ui;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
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

public class HintDialog implements View.OnClickListener {
    /**
     * Shared instance used by the static methods; null until the first showHint or show, and again
     * after a clearing dismiss.
     */
    private static HintDialog instance;

    private Dialog dialog;
    private TextRow panel;
    private int eventCode;
    private Button confirmButton;

    public HintDialog() {
        this.buildDialog();
    }

    public static void showDialog(HintDialog dialog) {
        dialog.show();
    }

    /**
     * With clear false, the instance is kept with a null dialog, which updateHint rebuilds on next
     * use.
     */
    public static void dismissInstance(boolean clear) {
        if (instance != null) {
            instance.hide();
            if (clear) {
                instance = null;
            }
        }
    }

    private void buildDialog() {
        // Tears down any earlier dialog before a new one replaces it.
        if (dialog != null) {
            hide();
        }
        dialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.a);
        dialog.setCancelable(true);
        dialog.setContentView(LayoutResIds.L);

        if (dialog.getWindow() != null) {
            // Sets the width to 90% of the screen width, so a 1080-pixel screen gives 972.
            dialog.getWindow().getAttributes().width = (int) (StyleHelper.getScreenWidth() * 0.9f);
        }

        dialog.findViewById(ResourceIds.p1).setBackgroundResource(
                DesignerApp.isDarkMode() ? DrawableResIds.k1 : DrawableResIds.l1);

        panel = new TextRow(-1, -1, dialog.findViewById(ResourceIds.I9));
        panel.setPlacement(0, 0);

        confirmButton = StyleHelper.styleButton((Button) dialog.findViewById(ResourceIds.E), this);
        StyleHelper.styleButton((Button) dialog.findViewById(ResourceIds.D), this);
    }

    private void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public static void showHint(int messageId, int offset, int buttonLabelId, int eventCode) {
        if (instance == null) {
            instance = new HintDialog();
        }
        instance.updateHint(messageId, offset, buttonLabelId, eventCode);
    }

    /**
     * Setting the field to null afterwards makes show a no-op and lets updateHint rebuild the
     * dialog.
     */
    void hide() {
        if (dialog != null) {
            dialog.hide();
            UIControls.dismissIfShowing(dialog);
            dialog = null;
        }
    }

    public void updateHint(int textId, int topPadding, int buttonLabelId, int eventCode) {
        if (dialog == null) {
            buildDialog();
        }
        panel.setValueText(StringResources.getString2(textId));
        panel.setTopPadding(topPadding);
        confirmButton.setText(buttonLabelId);
        this.eventCode = eventCode;

        // Posted after every field is set; the runnable runs on the main thread after this call
        // returns.
        new Handler(Looper.getMainLooper()).post(new DeferredRunnable(this));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.E) {
            if (eventCode != 8) {
                KeyboardHandler.sendMessage(eventCode);
                dismissInstance(true);
            }
        }
        if (view.getId() == ResourceIds.D) {
            dismissInstance(true);
        }
    }

    /**
     * A plain notice: the title text above the message text, and a confirm button that only
     * closes it (-1 is no message code, so the handler ignores what the button sends).
     */
    public static void show(int titleId, int messageId, int buttonLabelId) {
        if (instance == null) {
            instance = new HintDialog();
        }
        instance.updateHint(messageId, 0, buttonLabelId, -1);
        // Replaces the text updateHint just set, putting the title above the message with a blank
        // line between.
        instance.panel.setValueText(StringResources.getString2(titleId) + "\n\n" + StringResources.getString2(messageId));
    }
}
