/*
 * Builds and shows the design history dialog, keeping one shared instance in the static current
 * field. show creates that instance on first use, and refresh rebuilds the whole Dialog every
 * time, so the title, the design name and both grids match the current design. The first grid
 * lists history entries and the second lists the archive, each through its own DayAdapter. dismiss
 * hides the dialog and can drop the instance, while release dismisses through UIControls and
 * always drops it.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import app.core.DesignerApp;
import app.core.StyleHelper;
import app.core.StringResources;
import app.res.DrawableResIds;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ThemeResIds;
import de.renrivia.keyboarddesigner.Controls.UIControls;

public class GridDialog implements View.OnClickListener, DialogInterface.OnShowListener {
  /**
   * Shared instance used by every static method; it is null until show is first called and again
   * after dismiss(true) or release.
   */
  private static GridDialog current;
  private Dialog dialog;
  private GridView firstGrid;
  private GridView secondGrid;

  public GridDialog() {
    this.build();
  }

  public static void dismiss(boolean clearInstance) {
    if (current != null) {
      current.hideDialog();
      if (clearInstance) {
        current = null;
      }
    }

  }

  /**
   * The reference is cleared after hiding, so a second call does nothing and the next build starts
   * from scratch.
   */
  private void hideDialog() {
    if (this.dialog != null) {
      this.dialog.hide();
      UIControls.dismissIfShowing(this.dialog);
      this.dialog = null;
    }

  }

  public static void release() {
    if (current != null) {
      current.dialog = UIControls.dismissDialog(current.dialog);
      current = null;
    }

  }

  /**
   * Any earlier dialog is hidden first, so each build leaves only one live Dialog for this
   * instance.
   */
  private void build() {
    if (this.dialog != null) {
      this.hideDialog();
    }

    this.dialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialogTheme);
    this.dialog.setCancelable(true);
    this.dialog.setContentView(LayoutResIds.historyDialog);
    if (this.dialog.getWindow() != null) {
      // The window width is set to 90 percent of the screen width, truncated; a 1080 pixel wide
      // screen gives 972.
      this.dialog.getWindow().getAttributes().width = (int)(StyleHelper.getScreenWidth() * 0.9F);
    }

    this.dialog
        .findViewById(ResourceIds.historyDialogRoot)
        .setBackgroundResource(
            DesignerApp.isDarkMode()
                ? DrawableResIds.dialogBackgroundDark
                : DrawableResIds.dialogBackgroundLight);
    this.dialog.setOnShowListener(this);
    // Falls back to the unnamed-design string when no design is loaded or its name is empty.
    String designName =
        DesignerApp.getCurrentDesign() == null
                || DesignerApp.getCurrentDesign().getName().length() == 0
            ? StringResources.getString2(ResourceIds2.unnamedDesign)
            : DesignerApp.getCurrentDesign().getName();
    StyleHelper.setTextString(
        this.dialog.findViewById(ResourceIds.historyTitle),
        StringResources.formatResource(ResourceIds2.historyTitleFormat, designName));
    this.firstGrid = (GridView)this.dialog.findViewById(ResourceIds.historyGrid);
    DayAdapter dayAdapterPrimary = new DayAdapter(DesignerApp.getMainActivity(), DayAdapter.MODE_PRIMARY);
    this.firstGrid.setAdapter(dayAdapterPrimary);
    StyleHelper.setTextString(
        this.dialog.findViewById(ResourceIds.archiveTitle),
        StringResources.getString2(ResourceIds2.archiveTitleText));
    this.secondGrid = (GridView)this.dialog.findViewById(ResourceIds.archiveGrid);
    DayAdapter dayAdapterSecondary = new DayAdapter(DesignerApp.getMainActivity(), DayAdapter.MODE_SECONDARY);
    this.secondGrid.setAdapter(dayAdapterSecondary);
    StyleHelper.styleButton((Button) this.dialog.findViewById(ResourceIds.dialogDoneButton), this);
  }

  private void onBuilt() {}

  public static void show() {
    if (current == null) {
      current = new GridDialog();
    }

    current.refresh();
  }

  public void refresh() {
    this.build();
    this.onBuilt();
    // If showing fails, the reference is cleared first so build does not try to hide the failed
    // dialog; then a fresh dialog is built and shown once more.
    if (!UIControls.showDialogSafely(this.dialog)) {
        this.dialog = null;
        this.build();
        UIControls.showDialogSafely(this.dialog);
    }

    StyleHelper.resizeDialog(this.dialog, this.dialog.findViewById(ResourceIds.historyDialogContent));
  }

  @Override
  public void onClick(View view) {
    // Only the done button uses this listener; it hides the dialog but keeps the shared instance.
    if (view.getId() == ResourceIds.dialogDoneButton) {
      this.hideDialog();
    }

  }

  @Override
  public void onShow(DialogInterface dialogInterface) {
    // Only if the assistant popup is already showing is it shown again with this dialog's decor
    // view, once the new window exists.
    if (AssistantPopup.isShowing()) {
      Dialog shownDialog;
      View decorView;
      if (this.dialog != null && this.dialog.getWindow() != null) {
        shownDialog = this.dialog;
        decorView = shownDialog.getWindow().getDecorView();
        AssistantPopup.showInstance(decorView);
      }
    }
  }
}
