/*
 * Shows one tabbed message dialog at a time through a static instance: a title, an optional
 * two-tab strip and a text taken from one of two string resources. showTabbedDialog, showPlain and
 * showWithTitle each dismiss and drop the previous instance before constructing a new one. Each
 * constructor builds the dialog, then queues showDialog on the UI thread. The chosen tab is stored
 * as setting "1" or "2" under settingIdTheme and restored on the next build. actionCode 8 means
 * the primary button sends no message and the secondary button is hidden.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import app.core.DesignerApp;
import app.core.KeyboardDatabase;
import app.core.StyleHelper;
import app.core.StringResources;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ThemeResIds;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import de.renrivia.keyboarddesigner.KDHolder;

import java.util.Objects;

public class TabbedDialog implements View.OnClickListener {
   private Dialog dialog;
   private TabLayout tabLayout;
   private TextView valueText;
   /**
    * Message code sent through KeyboardHandler when the primary button is clicked; 8 sends none.
    */
   private int actionCode;
   private static TabbedDialog instance;

   /**
    * actionCode is set before buildDialog because buildDialog reads it to hide the secondary
    * button.
    */
   private TabbedDialog(int titleRes, int value1Res, int value2Res, int actionCode) {
      this.actionCode = actionCode;
      this.buildDialog(StringResources.getString2(titleRes), value1Res, value2Res);
      this.showWhenReady();
   }

   public static void showDialogFrom(TabbedDialog dialog) {
      dialog.showDialog();
   }

   public static void showTabbedDialog(int titleRes, int value1Res, int value2Res, int actionCode) {
      createInstance(titleRes, value1Res, value2Res, actionCode);
   }

   static void setValueTextOf(TabbedDialog dialog, int textRes) {
      dialog.setValueText(textRes);
   }

   /**
    * With clearInstance false the instance stays, and a later dismissDialog call finds dialog null
    * and resumes the editor instead.
    */
   public static void dismiss(boolean clearInstance) {
      if (instance != null) {
         instance.dismissDialog();
         if (clearInstance) {
            instance = null;
         }
      }

   }

   /**
    * The first call tears down the dialog and invalidates the current design; a call with no
    * dialog only resumes the editor, if one exists.
    */
   private void dismissDialog() {
      if (this.dialog != null) {
         this.dialog.hide();
         UIControls.dismissIfShowing(this.dialog);
         this.dialog = null;
         DesignerApp.getCurrentDesign().invalidate();
      } else if (DesignerApp.getEditor() != null) {
         DesignerApp.getEditor().resumeEditor();
      }

   }

   private void buildDialog(String title, int val1, int val2) {
      if (this.dialog != null) {
         this.dismissDialog();
      }

      this.dialog = new Dialog(KDHolder.getMainActivity(), ThemeResIds.dialogTheme);
      this.dialog.setCancelable(true);
      this.dialog.setContentView(LayoutResIds.tabbedDialog);
      if (this.dialog.getWindow() != null) {
         this.dialog.getWindow().getAttributes().width = (int)((float)StyleHelper.getScreenWidth() * 0.9F);
      }

      this.dialog.findViewById(ResourceIds.tabbedDialogRoot).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialogBackgroundDark : DrawableResIds.dialogBackgroundLight);
      this.tabLayout = (TabLayout)this.dialog.findViewById(ResourceIds.dialogTabs);
      // With no second text (val2 == -1) the tab strip is hidden; 0 and 8 are View.VISIBLE and
      // View.GONE.
      this.tabLayout.setVisibility(val2 != -1 ? 0 : 8);
      this.tabLayout.setBackgroundResource(DrawableResIds.tabBackground);
      this.tabLayout.setTabTextColors(StyleHelper.getColor(0), StyleHelper.getColor(21));
      this.tabLayout.setSelectedTabIndicatorColor(StyleHelper.getColor(21));
      this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
         public void onTabReselected(TabLayout.Tab tab) {
         }

         // Tab 0 shows val1 and any other tab shows val2; the choice is stored only when a second
         // text exists.
         public void onTabSelected(TabLayout.Tab tab) {
            boolean isFirst = tab.getPosition() == 0;
            setValueTextOf(TabbedDialog.this, isFirst ? val1 : val2);
            if (val2 != -1) {
               KeyboardDatabase.setSetting(KeyboardDatabase.settingIdTheme, isFirst ? "1" : "2");
            }

         }

         public void onTabUnselected(TabLayout.Tab tab) {
         }
      });
      StyleHelper.styleTextPrimary(this.dialog.findViewById(ResourceIds.dialogTitle)).setText(title);
      this.valueText = StyleHelper.styleTextPrimary(this.dialog.findViewById(ResourceIds.dialogValueText));
      // Restores the stored tab: "2" selects the second tab only when val2 exists, so a stored "2"
      // with val2 of -1 falls back to tab 0 and val1.
      String savedTab = KeyboardDatabase.getSettingString(KeyboardDatabase.settingIdTheme);
      if (!savedTab.equals("2") || val2 == -1) {
         this.tabLayout.getTabAt(0).select();
         this.valueText.setText(val1);
      } else {
         this.tabLayout.getTabAt(1).select();
         this.valueText.setText(val2);
      }

      Button cancelButton = (Button)this.dialog.findViewById(ResourceIds.primaryButton);
      StyleHelper.styleButton(cancelButton, this);
      View confirmButton = StyleHelper.styleButton((Button)this.dialog.findViewById(ResourceIds.secondaryButton), this);
      // Action code 8 hides the secondary button.
      if (this.actionCode == 8) {
         confirmButton.setVisibility(8);
      }

   }

   private static void createInstance(int titleRes, int value1Res, int value2Res, int actionCode) {
      if (instance != null) {
         dismiss(true);
      }

      instance = new TabbedDialog(titleRes, value1Res, value2Res, actionCode);
   }

   /**
    * Height is the smaller of 90% of the screen height and 600 dp in pixels; a 1000 px tall screen
    * caps at 900 px unless 600 dp is smaller.
    */
   private void showDialog() {
      if (this.dialog.getWindow() != null) {
         this.dialog.getWindow().getAttributes().height = (int)Math.min((double)StyleHelper.getScreenHeight() * 0.9D, (double)StyleHelper.dpToPixels(600.0F));
      }

      this.dialog.show();
   }

   private void setValueText(int textRes) {
      this.valueText.setText(textRes);
   }

   public static void showPlain(int titleRes, int value1Res, int value2Res) {
      if (instance != null) {
         dismiss(true);
      }

      instance = new TabbedDialog(titleRes, value1Res, value2Res, 8);
   }

   /**
    * Nothing happens without a main activity; otherwise the show task runs on that activity's UI
    * thread.
    */
   public static void showOnUiThread(int titleRes, int value1Res, int value2Res, int actionCode) {
      if (DesignerApp.getMainActivity() != null) {
         DesignerApp.getMainActivity().runOnUiThread(new ShowTabbedDialogTask(titleRes, value1Res, value2Res, actionCode));
      }

   }

   public static void showWithTitle(String title, int val1, int val2) {
      if (instance != null) {
         dismiss(true);
      }

      instance = new TabbedDialog(title, val1, val2, 8);
   }

   /**
    * Throws NullPointerException when DesignerApp has no activity; the show itself is deferred to
    * that activity's UI thread.
    */
   private void showWhenReady() {
      if (this.dialog != null) {
         Activity activity = DesignerApp.getActivity();
         Objects.requireNonNull(activity);
         activity.runOnUiThread(new TabDialogShowRunnable(this));
      }
   }

   /**
    * Both buttons dismiss; only the primary one then sends actionCode, and only when it isn't 8.
    */
   public void onClick(View view) {
      if (view.getId() == ResourceIds.primaryButton) {
         this.dismissDialog();
         if (this.actionCode != 8) {
            KeyboardHandler.sendMessage(this.actionCode);
         }
      }

      if (view.getId() == ResourceIds.secondaryButton) {
         this.dismissDialog();
      }

   }

   /**
    * Same as the resource constructor, but takes the title as a ready string.
    */
   private TabbedDialog(String title, int val1, int val2, int actionCode) {
      this.actionCode = actionCode;
      this.buildDialog(title, val1, val2);
      this.showWhenReady();
   }
}
