/*
 * Shows a dialog with a days count in its message, and an options panel that gets text from two
 * resource ids. createDialog builds it only once and only when a main activity exists. show
 * rebuilds it after a dismiss. dismiss saves the cached version as a setting and refreshes the
 * dark mode, the current layout and the keyboard view. It then hides the dialog and drops it, so
 * the next show creates a fresh one with the current theme.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ThemeResIds;

import app.core.DesignerApp;
import app.core.KeyboardDatabase;
import app.core.StyleHelper;
import app.core.StringResources;

public class StatusDialog {
    private Dialog dialog;
    private ActionRowPanel optionsPanel;
    private TextView titleView;
    private TextView messageView;

    public StatusDialog() {
        createDialog();
    }

    private void createDialog() {
        // Does nothing if a dialog exists or no main activity is available. In that second case
        // the text fields stay null, and show needs them.
        if (this.dialog == null && DesignerApp.getMainActivity() != null) {
            this.dialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialogTheme);
            this.dialog.setCancelable(true);
            this.dialog.setContentView(LayoutResIds.statusDialog);
            if (this.dialog.getWindow() != null) {
                // Width is 90% of the screen. Height is the smaller of 90% of the screen height
                // and 400 dp: with a screen height of 1000 px and 400 dp equal to 1200 px, it is
                // 900.
                this.dialog.getWindow().getAttributes().width = (int) (StyleHelper.getScreenWidth() * 0.9f);
                this.dialog.getWindow().getAttributes().height = (int) Math.min(((double) StyleHelper.getScreenHeight()) * 0.9d, (double) StyleHelper.dpToPixels(400.0f));
            }
            this.dialog.findViewById(ResourceIds.statusDialogRoot).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialogBackgroundDark : DrawableResIds.dialogBackgroundLight);
            this.titleView = StyleHelper.styleTextPrimary(this.dialog.findViewById(ResourceIds.statusDialogTitle));
            this.messageView = StyleHelper.styleTextPrimary(this.dialog.findViewById(ResourceIds.statusDialogMessage));
            ((TextView) this.dialog.findViewById(ResourceIds.statusDialogNote)).setTextColor(StyleHelper.getColor(22));
            this.optionsPanel = new ActionRowPanel(-1, -1, this.dialog.findViewById(ResourceIds.statusDialogOptions), 8);
            this.optionsPanel.setPrimaryText(-1);
            StyleHelper.styleButton((Button) this.dialog.findViewById(ResourceIds.statusDialogButton), KeyboardHandler.getInstance());
        }
    }

    public void dismiss() {
        // The setting is written and refreshed before the layout and keyboard view are
        // invalidated, so the redraw that follows reads the new value.
        KeyboardDatabase.setSetting(KeyboardDatabase.modeKey, DesignerApp.getCachedVersion());
        KeyboardDatabase.refreshNeedsUpdate();
        if (DesignerApp.getDesignerOrNull() != null) {
            DesignerApp.updateDarkMode();
        }
        if (KeyboardDatabase.getCurrentLayout() != null) {
            KeyboardDatabase.getCurrentLayout().invalidate();
        }
        KeyboardView.invalidateViewById(ResourceIds.keyboardView);
        Dialog dialog = this.dialog;
        if (dialog != null) {
            // Clearing the field after closing makes the next show build a new dialog.
            dialog.hide();
            UIControls.dismissIfShowing(this.dialog);
            this.dialog = null;
        }
    }

    public void show(int days, int buyLinkId, int updateLinkId) {
        if (this.dialog == null) {
            createDialog();
        }
        this.titleView.setText(ResourceIds2.statusDialogTitle);
        // The days value goes into the message text and is also set as the options panel label.
        this.messageView.setText(StringResources.getStringWithInt(ResourceIds2.statusDialogMessage, days));
        this.optionsPanel.setSubtitle(StringResources.getString2(buyLinkId));
        this.optionsPanel.setDetailHtml(StringResources.formatResource(updateLinkId, ""));
        this.optionsPanel.setLabel(days);
        // A dialog cannot be shown on a finishing activity, so in that case show only updates the
        // texts.
        if (DesignerApp.getMainActivity() != null && !DesignerApp.getMainActivity().isFinishing()) {
            this.dialog.show();
        }
    }
}
