/*
 * Drives one editor row: a StickureEditorView plus title, label, hint and an action button found
 * under a root view. Most methods forward to the editor view and do nothing when it is null, and
 * the getters then return null or 0. showScene remembers the Category it shows, stores its key as
 * a setting and runs a HistoryManager, while the KeyboardPage2 setters only change the editor's
 * scene. The action button opens a TabbedDialog titled with the label text, using the stored
 * range, only when rangeStart differs from -1, its starting value.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.DesignerApp;
import app.core.HistoryManager;
import app.core.KeyboardDatabase;
import app.core.StyleHelper;
import app.core.StringResources;
import app.keyboard.Category;
import app.keyboard.DesignElement;
import app.keyboard.KeyboardPage2;
import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.CustomControlScrollView;
import de.renrivia.keyboarddesigner.Controls.KeyViewStyler;
import de.renrivia.keyboarddesigner.Controls.StickureEditorView;

public class StickureEditorHolder extends KeyViewStyler implements View.OnClickListener {
   /**
    * Last Category passed to showScene and returned by getScene; KeyboardPage2 scenes set through
    * setScene leave it unchanged.
    */
   private Category currentScene;
   private final Button actionButton;
   private final StickureEditorView editorView;
   private final TextView hintText;
   private final TextView labelText;
   /**
    * rangeStart and rangeEnd begin at -1; onClick opens the dialog only when rangeStart isn't -1.
    */
   private int rangeEnd;
   private int rangeStart;
   private final TextView titleText;

   /**
    * Looks up all child views under root at once, so root must contain the title, label, editor,
    * action button and hint views.
    */
   public StickureEditorHolder(int labelRes, View root) {
      this.rangeStart = -1;
      this.rangeEnd = -1;
      this.rootView = root;
      this.headerView = root.findViewById(ResourceIds.editorContainer);
      this.titleText = (TextView)root.findViewById(ResourceIds.editorTitle);
      // The title color index depends on dark mode, the same choice setDarkMode makes later.
      this.titleText.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 87 : 29));
      this.labelText = StyleHelper.findTextView(ResourceIds.editorLabel, root);
      this.labelText.setText(StringResources.getString2(labelRes));
      // A labelRes of -1 hides the label; 8 is View.GONE.
      if (labelRes == -1) {
         this.labelText.setVisibility(8);
      }

      this.editorView = (StickureEditorView)root.findViewById(ResourceIds.stickureEditor);
      // The editor view is its own touch listener and gets this holder as its template editor.
      this.editorView.setOnTouchListener(this.editorView);
      this.editorView.setTemplateStickureEditor(this);
      this.actionButton = StyleHelper.styleButton((Button)root.findViewById(ResourceIds.editorActionButton), this);
      // The action button starts disabled.
      StyleHelper.setButtonEnabled(this.actionButton, false);
      this.hintText = StyleHelper.findTextView(ResourceIds.editorHint, root);
      this.hintText.setTextColor(StyleHelper.getColor(22));
   }

   public void refreshEditor() {
      if (this.editorView != null) {
         this.editorView.refresh();
      }

   }

   public void hideEditor() {
      this.editorView.hide();
   }

   public void setWizardMessageType(int msg) {
      if (this.editorView != null) {
         this.editorView.setCalledMessageTypeStickurePreviewWizardCompleted(msg);
      }

   }

   public void setChangeActionType(int action) {
      this.editorView.setCalledActionOnStickureChanged(action);
   }

   public void setTouchMessageType(int msg) {
      if (this.editorView != null) {
         this.editorView.setCalledMessageTypeOnTouch(msg);
      }

   }

   public void setScrollView(CustomControlScrollView scrollview) {
      if (this.editorView != null) {
         this.editorView.setCustomScrollViewToStopVerticalScrolling(scrollview);
      }

   }

   /**
    * Re-applies dark or light colors to label, title and editor, then calls the inherited refresh.
    */
   public void setDarkMode(boolean scene) {
      StyleHelper.setTextColorForState(this.labelText, scene);
      this.titleText.setTextColor(StyleHelper.getColor(scene ? 87 : 29));
      this.editorView.setDarkMode(scene);
      this.refresh();
   }

   public void setInputViews(EditText... controls) {
      this.editorView.setEditTextControlsToRemoveFocusFrom(controls);
   }

   public void setFullView(boolean scene) {
      if (this.editorView != null) {
         this.editorView.setIsFullView(scene);
      }

   }

   public void setUseCallbackForDraw(boolean scene) {
      if (this.editorView != null) {
         this.editorView.setIsUseCallbackForDrawIfRequired(scene);
      }

   }

   public void setUsedByKeyboard(boolean scene) {
      this.editorView.setIsUsedByKeyboard(scene);
   }

   public void pasteStickure(DesignElement scene) {
      this.editorView.pasteStickure(scene, true);
   }

   public void showSceneDefault(Category scene) {
      this.showScene(scene, true);
   }

   /**
    * Remembers scene before drawing, so getScene returns it even without an editor view; an empty
    * key leaves setting 42 unchanged.
    */
   public void showScene(Category scene, boolean refreshNow) {
      this.currentScene = scene;
      if (this.editorView != null) {
         this.editorView.showScene(scene.getData(), refreshNow);
      }

      if (!scene.getKey().isEmpty()) {
         KeyboardDatabase.setSetting(42, scene.getKey());
      }

      (new HistoryManager()).execute(new Object[]{2, scene});
   }

   public void setScene(KeyboardPage2 scene) {
      this.setSceneAndRefresh(scene, true);
   }

   /**
    * Shows the page and then calls updateEditor; setSceneWithoutUpdate skips that second step and
    * always refreshes at once.
    */
   public void setSceneAndRefresh(KeyboardPage2 scene, boolean refreshNow) {
      this.editorView.showScene(scene, refreshNow);
      this.updateEditor();
   }

   public void setTimeCounter(int counter) {
      this.editorView.setTimeCounter(counter);
   }

   /**
    * Takes a raw View visibility value, unlike setVisible, which maps true and false to VISIBLE
    * and GONE.
    */
   public void setViewVisibility(int visibility) {
      this.rootView.setVisibility(visibility);
   }

   public void setSceneWithoutUpdate(KeyboardPage2 scene) {
      this.editorView.showScene(scene, true);
   }

   public void loadEditorResources(Context context) {
      if (this.editorView != null) {
         this.editorView.loadResources(true, context);
      }

   }

   public void clearScene() {
      if (this.editorView != null) {
         this.editorView.clearScene();
      }

   }

   public void saveChanges() {
      if (this.editorView != null) {
         this.editorView.saveChanges();
      }

   }

   public void redoChanges() {
      if (this.editorView != null) {
         this.editorView.redoChanges();
      }

   }

   public void setZoomLevel(int level) {
      if (this.editorView != null) {
         this.editorView.setZoomLevel(level);
      }

   }

   public void fitToScreen() {
      if (this.editorView != null) {
         this.editorView.fitToScreen();
      }

   }

   @Override
   public View getView() {
      return this.rootView;
   }

   @Override
   public void setVisible(boolean visible) {
      // GONE rather than INVISIBLE, so a hidden row takes no layout space.
      this.rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
   }

   public void releaseEditor() {
      if (this.editorView != null) {
         this.editorView.release();
      }

   }

   public DesignElement getClipboardStickure() {
      // Null when there is no editor view.
      return this.editorView == null ? null : this.editorView.getClipboardStickureBaseObject();
   }

   /**
    * The click goes to TabbedDialog.showWithTitle, which replaces any open tabbed dialog and uses
    * action code 8.
    */
   public void onClick(View view) {
      if (view.getId() == ResourceIds.editorActionButton && this.rangeStart != -1) {
         TabbedDialog.showWithTitle(this.labelText.getText().toString(), this.rangeStart, this.rangeEnd);
      }

   }

   public int getViewId() {
      return this.rootView.getId();
   }

   public DesignElement getSelectedStickure() {
      return this.editorView == null ? null : this.editorView.getSelectedStickureBaseObject();
   }

   public Category getScene() {
      return this.currentScene;
   }

   public KeyboardPage2 getCurrentScene() {
      return this.editorView != null ? this.editorView.getCurrentStickureScene() : null;
   }

   /**
    * Reports 0 without an editor view.
    */
   public int getTimeCounter() {
      return this.editorView == null ? 0 : this.editorView.getTimeCounter();
   }

   /**
    * The cast needs the editor's layout params to be LinearLayout.LayoutParams; the negative 44 dp
    * left margin pulls the editor leftwards after shiftLeft.
    */
   public void shiftEditorLeft() {
      if (this.editorView != null) {
         this.editorView.shiftLeft();
         LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.editorView.getLayoutParams();
         layoutParams.leftMargin = (int)StyleHelper.dpToPixels(-44.0F);
         this.editorView.setLayoutParams(layoutParams);
      }

   }

   /**
    * Passes -1 for both width and height; setHeightDp passes -1 only for the width.
    */
   public void resetEditorSize() {
      if (this.editorView != null) {
         this.editorView.resize(-1, -1);
      }

   }

   public void updateEditor() {
      if (this.editorView != null) {
         this.editorView.update();
      }

   }

   public void setEditing(boolean editing) {
      if (this.editorView != null) {
         this.editorView.setEditing(editing);
      }

   }

   public void setEditorName(String name) {
      if (this.editorView != null) {
         this.editorView.setName(name);
      }

   }

   public void setEditorDescription(String description) {
      if (this.editorView != null) {
         this.editorView.setDescription(description);
      }

   }

   public void setEditingEnabled(boolean enabled) {
      if (this.editorView != null) {
         this.editorView.setEditable(enabled);
      }

   }

   /**
    * Renames the current scene; its name is the label shown under the figures.
    */
   public void setLabel(String label) {
      KeyboardPage2 scene = this.getCurrentScene();
      if (scene != null) {
         scene.setName(label);
         // The scene's folder, when there is one, takes the same title, so both names stay equal.
         if (scene.getFolder() != null) {
            scene.getFolder().setTitle(label);
         }
         // The preview is cleared before updateEditor runs.
         scene.clearPreview();
         this.updateEditor();
      }

   }

   /**
    * Converts the height from dp to pixels with dpToPixels and truncates it to int; the width is
    * passed as -1.
    */
   public void setHeightDp(int height) {
      if (this.editorView != null) {
         this.editorView.resize(-1, (int)StyleHelper.dpToPixels((float)height));
      }

   }

   /**
    * A compact row shows only the editor, without title, label and hint.
    */
   public void setCompact(boolean compact) {
      // Only these three views change; the editor view and the action button keep their
      // visibility.
      int visibility = compact ? View.GONE : View.VISIBLE;
      this.titleText.setVisibility(visibility);
      this.labelText.setVisibility(visibility);
      this.hintText.setVisibility(visibility);
   }
}
