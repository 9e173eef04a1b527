/*
 * Edits the modes of the current design in a dialog held as one static instance. A SpinnerRow
 * lists the mode labels, a text input holds the name, and two summary rows show the portrait and
 * landscape summaries of the current layout. Most public static methods forward to that instance
 * and do nothing while it is null; open creates it first. A selection flows from the spinner into
 * DesignerApp.selectLayout, and updateFields then reads DesignerApp.getCurrentLayout back into the
 * fields. openDialog rebuilds the dialog, fills it, then posts the show to the main looper.
 */
package app.ui;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import app.core.DesignerApp;
import app.core.Entitlements;
import app.core.KeyboardDatabase;
import app.core.StyleHelper;
import app.core.StringResources;
import app.keyboard.Member;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ThemeResIds;
import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import de.renrivia.keyboarddesigner.Controls.SpinnerRow;
import de.renrivia.keyboarddesigner.Controls.TextInputControl;
import de.renrivia.keyboarddesigner.Controls.UIControls;

import java.util.ArrayList;

public class ControlsDialog implements View.OnClickListener {
   /**
    * Mode picker; the key of its selected item is cast to Member wherever it is read.
    */
   private SpinnerRow controls;
   private Dialog dialog;
   private ControlRowView labelField;
   private TextInputControl textControl;
   private ControlRowView valueField;
   /**
    * Shared instance behind the static methods; null until open runs, and set back to null by
    * destroyDialog.
    */
   private static ControlsDialog instance;

   /**
    * Builds the dialog at once; if DesignerApp has no main activity, the dialog and all field
    * views stay null.
    */
   public ControlsDialog() {
      this.buildDialog();
   }

   public static void showDialogFrom(ControlsDialog controlsDialog) {
      controlsDialog.showDialog();
   }

   /**
    * With one mode the left control is disabled; with two or more it is enabled.
    */
   private void updateMultiSelectState() {
      this.controls.setLeftEnabled(DesignerApp.getCurrentDesign().getModes().size() > 1);
   }

   /**
    * Persists the typed name, then hides the dialog and refreshes views, but keeps the instance so
    * a later open can reuse it.
    */
   public static void saveAndDismiss() {
      if (instance != null) {
         instance.saveCurrentItem();
         instance.dismissDialog(instance.dialog);
      }

   }

   /**
    * The main-activity refresh and the async preview refresh run even when dialog is null, so
    * callers get updated views either way.
    */
   private void dismissDialog(Dialog dialog) {
      if (dialog != null) {
         dialog.hide();
         UIControls.dismissIfShowing(dialog);
      }

      if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getMainActivity() != null) {
         DesignerApp.getMainActivity().refreshViews();
      }

      if (DesignerApp.getEditor() != null) {
         DesignerApp.getEditor().refreshPreviewAsync();
      }

   }

   public static void addItem() {
      if (instance != null) {
         instance.createAndAddItem();
      }

   }

   public static void refreshSelected(boolean refreshList) {
      if (instance != null) {
         instance.refreshSelection(refreshList);
      }

   }

   public static void applyCurrent() {
      if (instance != null) {
         instance.applyCurrentItem();
      }

   }

   /**
    * Stores what UIControls.dismissDialog returns and drops the instance, so the next open builds
    * a fresh controller.
    */
   public static void destroyDialog() {
      if (instance != null) {
         instance.dialog = UIControls.dismissDialog(instance.dialog);
         instance = null;
      }

   }

   /**
    * Returns null when no dialog exists; otherwise the Member key of the spinner's selected item.
    */
   public static Member getCurrentItem() {
      return instance != null ? (Member)instance.controls.getSelectedItem().key : null;
   }

   private void buildDialog() {
      // A rebuild first dismisses the old dialog, which also refreshes the main views and the
      // preview.
      if (this.dialog != null) {
         this.dismissDialog(this.dialog);
      }

      if (DesignerApp.getMainActivity() != null) {
         this.dialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialogTheme);
         this.dialog.setCancelable(true);
         this.dialog.setContentView(LayoutResIds.controlsDialog);
         if (this.dialog.getWindow() != null) {
            // Width is 90% of the screen width, truncated to int: a 1080 px screen gives 972 px.
            this.dialog.getWindow().getAttributes().width = (int)((float)StyleHelper.getScreenWidth() * 0.9F);
         }

         this.dialog.findViewById(ResourceIds.controlsDialogRoot).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialogBackgroundDark : DrawableResIds.dialogBackgroundLight);
         // The spinner starts with an empty list; updateFields fills it with the design's mode
         // labels. Its fifth argument is 131 when purchases are allowed and 8 otherwise.
         this.controls = new SpinnerRow(StringResources.getString2(ResourceIds2.layoutsTitle), this.dialog.findViewById(ResourceIds.layoutSpinnerRow), new ArrayList(), 12, Entitlements.isPurchaseAllowed() ? 131 : 8, StringResources.getSymbol(27));
         this.controls.setApply(ResourceIds2.layoutsHelp, -1);
         this.controls.setLeftIcon(StyleHelper.getIconDrawable(DrawableResIds.iconLeft), 176);
         this.controls.setRightIcon(StyleHelper.getIconDrawable(DrawableResIds.iconRight), 177);
         this.controls.setPlacement(0, 0);
         this.controls.setActive(true);
         this.textControl = new TextInputControl(ResourceIds2.nameTitle, this.dialog.findViewById(ResourceIds.nameInputRow), (String)null, 3, 18);
         // 16384 equals Android's InputType.TYPE_TEXT_FLAG_CAP_SENTENCES value.
         this.textControl.setInputTypeAndFlag(16384);
         this.textControl.setRowColumn(ResourceIds2.nameHelp, -1);
         this.textControl.setPlacement(1, 0);
         // The 46 and 45 given to the label and value rows are the same codes that openLabelEditor
         // and openFieldEditor send through KeyboardHandler.
         this.labelField = new ControlRowView(ResourceIds2.labelTitle, this.dialog.findViewById(ResourceIds.labelRow), "", 46);
         this.labelField.setPendingCode(ResourceIds2.labelHelp, -1);
         this.labelField.setPlacement(1, 1);
         this.valueField = new ControlRowView(ResourceIds2.valueTitle, this.dialog.findViewById(ResourceIds.valueRow), "", 45);
         this.valueField.setPendingCode(ResourceIds2.valueHelp, -1);
         this.valueField.setPlacement(1, 3);
         Button button = (Button)this.dialog.findViewById(ResourceIds.closeButton);
         // The close button reports its clicks to onClick on this controller.
         StyleHelper.styleButton(button, this);
      }
   }

   private void showDialog() {
      if (this.dialog != null) {
         this.dialog.show();
      }

   }

   /**
    * Reorders through KeyboardDatabase.moveFunctionUp, reloads the spinner labels, then pushes the
    * spinner selection to DesignerApp without rebuilding the list a second time.
    */
   public static void setCurrentItem(Member item) {
      if (instance != null) {
         KeyboardDatabase.moveFunctionUp(item);
         instance.controls.replaceItems(DesignerApp.getCurrentDesign().buildModeLabels(false));
         instance.refreshSelection(false);
      }

   }

   /**
    * Billing state is updated whenever a designer and a billing manager exist, even if no dialog
    * instance does.
    */
   public static void saveAndNotify() {
      if (instance != null) {
         instance.saveCurrentItem();
      }

      if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getBillingManager() != null) {
         DesignerApp.getBillingManager().updateState();
      }

   }

   /**
    * Writes the typed name into the current layout, saves it, and relabels the selected spinner
    * entry so the list shows the new name without a reload; skipped when there is no current
    * layout or the dialog was never built.
    */
   private void saveCurrentItem() {
      if (DesignerApp.getCurrentLayout() != null && this.textControl != null) {
         DesignerApp.getCurrentLayout().setName(this.textControl.getText());
         KeyboardDatabase.saveMode(DesignerApp.getCurrentLayout(), true);
         this.controls.setSelectedLabel(this.textControl.getText());
      }

      if (DesignerApp.getDesignerOrNull() != null) {
         DesignerApp.vibrateKey();
      }

   }

   /**
    * Sets the name through setTextAndNotify, whereas updateFields fills it with
    * setTextWithoutFlag.
    */
   public static void setTitleText(String text) {
      if (instance != null) {
         instance.textControl.setTextAndNotify(text);
      }

   }

   /**
    * Selects the spinner entry by key, then makes that entry's Member the current layout.
    */
   public static void setItemName(String name) {
      if (instance != null) {
         instance.controls.selectByKey(name);
         DesignerApp.selectLayout((Member)instance.controls.getSelectedItem().key);
      }

   }

   /**
    * The instance is created once, but each call rebuilds the dialog inside openDialog.
    */
   public static void open() {
      if (instance == null) {
         instance = new ControlsDialog();
      }

      instance.openDialog();
   }

   public static void openFieldEditor() {
      KeyboardHandler.sendMessage(45);
   }

   public static void openLabelEditor() {
      KeyboardHandler.sendMessage(46);
   }

   public static void refreshFields(boolean refreshList) {
      if (instance != null) {
         instance.updateFields(refreshList);
      }

   }

   /**
    * The spinner selection must reach DesignerApp first, because updateFields reads the current
    * layout from there; with no selection the current layout is left unchanged.
    */
   public void refreshSelection(boolean refreshList) {
      if (this.controls.getSelectedItem() != null) {
         DesignerApp.selectLayout((Member)this.controls.getSelectedItem().key);
      }

      refreshFields(refreshList);
   }

   /**
    * The new Member is saved and the label list rebuilt before selectByValue, so the member is in
    * the list when it is selected; then the fields refresh, it becomes current, and the preview
    * view is invalidated.
    */
   public void createAndAddItem() {
      Member member = KeyboardDatabase.createKey(DesignerApp.getCurrentDesign(), null, false, false);
      KeyboardDatabase.saveMode(member, true);
      this.controls.setItems(DesignerApp.getCurrentDesign().buildModeLabels(false));
      this.controls.selectByValue(member);
      this.refreshSelection(true);
      DesignerApp.selectLayout(member);
      this.updateMultiSelectState();
      KeyboardView.invalidateViewById(ResourceIds.keyboardPreview);
   }

   /**
    * Removes the current layout from the current design and falls back to the design's first mode;
    * when the spinner exists, its list is rebuilt and the first mode is selected again after the
    * list changes.
    */
   public void applyCurrentItem() {
      if (DesignerApp.getCurrentLayout() != null && DesignerApp.getCurrentDesign() != null) {
         DesignerApp.getCurrentDesign().removeMode(DesignerApp.getCurrentLayout());
         DesignerApp.selectLayout(DesignerApp.getCurrentDesign().getFirstMode());
         if (this.controls != null) {
            this.controls.setItems(DesignerApp.getCurrentDesign().buildModeLabels(false));
            this.controls.selectByValue(DesignerApp.getCurrentDesign().getFirstMode());
            DesignerApp.selectLayout(DesignerApp.getCurrentDesign().getFirstMode());
         }
      }

      // Runs even when nothing was removed, so the left control and the preview reflect the
      // current mode count.
      this.updateMultiSelectState();
      KeyboardView.invalidateViewById(ResourceIds.keyboardPreview);
   }

   /**
    * Only the close button is handled: it saves and updates billing, then dismisses while keeping
    * the instance.
    */
   public void onClick(View view) {
      if (view.getId() == ResourceIds.closeButton) {
         saveAndNotify();
         this.dismissDialog(this.dialog);
      }

   }

   /**
    * The show is posted to the main looper so it runs on the main thread after the fields were
    * filled.
    */
   public void openDialog() {
      this.buildDialog();
      refreshFields(true);
      (new Handler(Looper.getMainLooper())).post(new DialogShowRunnable(this));
   }

   /**
    * Field visibility follows whether a current layout exists; with none, the rows are hidden and
    * nothing else is updated.
    */
   public void updateFields(boolean refreshList) {
      Member item = DesignerApp.getCurrentLayout();
      this.textControl.setVisible(item != null);
      this.labelField.setVisible(item != null);
      this.valueField.setVisible(item != null);
      if (DesignerApp.getCurrentLayout() != null) {
         // refreshList rebuilds the labels and selects the layout through selectValueLater rather
         // than at once.
         if (refreshList) {
            this.controls.setItems(DesignerApp.getCurrentDesign().buildModeLabels(false));
            this.controls.selectValueLater(item);
         }

         this.textControl.setTextWithoutFlag(item != null ? item.getName() : "");
         this.labelField.setPrimaryText(item != null ? item.getPortraitSummary() : "");
         this.valueField.setPrimaryText(item != null ? item.getLandscapeSummary() : "");
         this.updateMultiSelectState();
         // External designs use the alternative label title and hide the value row; for example,
         // an external design with a current layout shows only the name and label rows under the
         // spinner.
         this.labelField.setTitleResource(!DesignerApp.getCurrentDesign().isExternal() ? ResourceIds2.labelTitle : ResourceIds2.labelTitleAlternative);
         this.valueField.setVisible(item != null && !DesignerApp.getCurrentDesign().isExternal());
         if (DesignerApp.getDesignerOrNull() != null) {
            DesignerApp.vibrateKey();
         }

      }
   }
}
