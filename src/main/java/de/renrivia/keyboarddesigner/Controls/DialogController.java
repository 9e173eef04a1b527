/*
 * Keeps one app-wide dialog in a static field. showDialog builds it lazily from the main activity
 * and then shows it. close and resetAndClose both hide it, dismiss it and set it to null, so the
 * next showDialog builds a fresh one. resetAndClose first writes the cached version under the mode
 * setting, then refreshes the menu items, the current layout and the keyboard view. openPanel does
 * not touch the dialog; it hands a refresh task to DesignerApp.runOnMain.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import app.core.DesignerApp;
import app.core.KeyboardDatabase;
import app.core.StyleHelper;

import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ThemeResIds;

import app.ui.DialogControllerRefreshTask;

public abstract class DialogController
{
  /**
   * Null until showDialog builds it, and null again after close or resetAndClose.
   */
  private static Dialog dialog;

  public static void close()
  {
    hideDialog();
  }


  public static void resetAndClose()
  {
    // The setting is written before refreshNeedsUpdate and the redraws that follow.
    KeyboardDatabase.setSetting(KeyboardDatabase.modeKey, DesignerApp.getCachedVersion());
    KeyboardDatabase.refreshNeedsUpdate();
    // getDesignerOrNull is called twice, and only the null check stands between the two calls.
    if (DesignerApp.getDesignerOrNull() != null) {
      DesignerApp.getDesignerOrNull().updateMenuItems();
    }
    if (KeyboardDatabase.getCurrentLayout() != null)
    {
      KeyboardDatabase.getCurrentLayout().invalidate();
    }
    KeyboardView.invalidateViewById(ResourceIds.keyboardViewId);
    // Does the same teardown as hideDialog. Skipping the null reset would make showDialog reuse a
    // dismissed dialog.
    if (dialog != null) {
      dialog.hide();
      UIControls.dismissIfShowing(dialog);
      dialog = null;
    }
  }




  static void openPanel()
  {
    DialogControllerRefreshTask task = new DialogControllerRefreshTask();
    DesignerApp.runOnMain(task);
  }

  private static void createDialog()
  {
    // Does nothing if a dialog already exists or there is no main activity. In the second case
    // dialog stays null and showDialog shows nothing.
    if ((dialog == null) && (DesignerApp.getMainActivity() != null))
    {
      dialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialogTheme);
      dialog.setCancelable(true);
      dialog.setContentView(LayoutResIds.dialogLayout);
      if (dialog.getWindow() != null)
      {
        // The width is 90% of the screen. The height is 90% of the screen, capped at 400 dp. For
        // example, a 1000 px screen at density 2 gives min(900, 800) = 800 px.
        dialog.getWindow().getAttributes().width = ((int) (StyleHelper.getScreenWidth() * 0.9F));
        double screenHeightFraction = Math.min(StyleHelper.getScreenHeight() * 0.9D, StyleHelper.dpToPixels(400.0F));
        dialog.getWindow().getAttributes().height = ((int) screenHeightFraction);
      }
      View backgroundView = dialog.findViewById(ResourceIds.dialogBackgroundView);
      // The background is picked once, at build time, from the dark-mode flag. A mode switch only
      // takes effect after the dialog is closed and rebuilt.
      backgroundView.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.darkBackground : DrawableResIds.lightBackground);
      VersionItemView keyHintItem = new VersionItemView(DesignerApp.getKeyHintRes(), dialog.findViewById(ResourceIds.keyHintView));
      keyHintItem.setPlacement(0, 0);
      VersionItemView primaryLabelItem = new VersionItemView(DesignerApp.getPrimaryLabelRes(), dialog.findViewById(ResourceIds.primaryLabelView));
      primaryLabelItem.setPlacement(0, 0);
      VersionItemView secondaryLabelItem = new VersionItemView(DesignerApp.getSecondaryLabelRes(), dialog.findViewById(ResourceIds.secondaryLabelView));
      secondaryLabelItem.setPlacement(0, 0);
      Button closeButton = dialog.findViewById(ResourceIds.closeButton);
      StyleHelper.styleButton(closeButton, KeyboardHandler.getInstance())
          .setCompoundDrawablesWithIntrinsicBounds(null, null, StyleHelper.getIconDrawable(DrawableResIds.closeIcon), null);
      Button okButton = dialog.findViewById(ResourceIds.okButton);
      StyleHelper.styleButton(okButton, KeyboardHandler.getInstance());
    }
  }

  private static void hideDialog()
  {
    if (dialog != null) {
      dialog.hide();
      UIControls.dismissIfShowing(dialog);
      dialog = null;
    }
  }

  public static void showDialog()
  {
    if (dialog == null) {
      createDialog();
    }
    // createDialog can leave dialog null. The isFinishing check keeps the dialog from being shown
    // on an activity that is shutting down.
    if ((dialog != null) && (DesignerApp.getMainActivity() != null)) {
      if (!DesignerApp.getMainActivity().isFinishing()) {
        dialog.show();
      }
    }
  }
}
