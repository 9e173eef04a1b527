/*
 * Shows a singleton dialog where a phrase is typed, saved to the current profile's word list, and
 * matching phrases are listed in a grid. open creates the instance once but rebuilds the dialog on
 * each call through refreshDialog, which first dismisses any old dialog. loadSuggestions and
 * saveEntry read the profile from DesignerApp and do nothing without a designer or profile. When
 * the dialog appears while the assistant popup is showing, the popup is reopened over the dialog's
 * window.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import app.core.DesignerApp;
import app.core.StyleHelper;
import app.keyboard.Phrase;
import app.keyboard.WordList;
import app.res.DrawableResIds;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ThemeResIds;
import de.renrivia.keyboarddesigner.Controls.TextInputControl;
import de.renrivia.keyboarddesigner.Controls.UIControls;

import java.util.List;

public class PhraseDialog implements View.OnClickListener, DialogInterface.OnShowListener {

  /**
   * Shared dialog object used by the static methods; open creates it, while hideInstance(true) and
   * releaseInstance drop it.
   */
  private static PhraseDialog instance = null;

  private TextInputControl phraseField;
  private GridPanel phraseList;
  /**
   * Rebuilt by buildDialog and set to null by dismissDialog, so every use checks it first.
   */
  private Dialog dialog;

  public PhraseDialog() {
    buildDialog();
  }

  public static void show(PhraseDialog phraseDialog) {
    phraseDialog.showDialog();
  }

  private void showDialog() {
    if (dialog != null) dialog.show();
  }

  private void buildDialog() {

    // An existing dialog is closed before a new one replaces it, so only one stays on screen.
    if (dialog != null) {
      dismissDialog();
    }

    dialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.DesignDialogStyle);
    dialog.setCancelable(true);
    dialog.setContentView(LayoutResIds.phrase_dialog);

    if (dialog.getWindow() != null) {
      // Width is set to 90% of the screen: 1080px gives 972px.
      dialog.getWindow().getAttributes().width = (int) (StyleHelper.getScreenWidth() * .9f);
    }

    View v = dialog.findViewById(ResourceIds.basicFrame);

    v.setBackgroundResource(DesignerApp.isDarkMode()
            ? DrawableResIds.rounded_corners_round_darkback_app
            : DrawableResIds.rounded_corners_round_lightback_app);

    dialog.setOnShowListener(this);

    phraseField = new TextInputControl(
        ResourceIds2.phrase_hint, dialog.findViewById(ResourceIds.insertRow), null,
        129,
        18
    );
    phraseField.setArrowButton(true, 129);
    phraseField.setImeOptions(3);
    phraseField.setEditorActionListener(129);
    phraseField.setPickerButton(true, DrawableResIds.picker_icon, 146);
    phraseField.setPickerVisible(false);

    // Grid that lists the matching phrases set by loadSuggestions.
    phraseList = new GridPanel(dialog.findViewById(ResourceIds.phraseList));

    Button button = dialog.findViewById(ResourceIds.btnOK);
    StyleHelper.styleButton(button, this);

  }

  /**
   * Closes the dialog; purge=true also drops the singleton.
   */
  public static void hideInstance(boolean purge) {
    if (instance != null) {
      instance.dismissDialog();
      if (purge) instance = null;
    }
  }

  /**
   * Dismisses if showing, hides, then drops the dialog, so showDialog does nothing until it is
   * rebuilt.
   */
  private void dismissDialog() {
    if (dialog != null) {
      UIControls.dismissIfShowing(dialog);
      dialog.hide();
      dialog = null;
    }
  }

  /**
   * Keeps whatever UIControls.dismissDialog returns as the dialog before the singleton is dropped.
   */
  public static void releaseInstance() {
    if (instance != null) {
      instance.dialog = UIControls.dismissDialog(instance.dialog);
      instance = null;
    }
  }

  private void resetState() {

  }

  /**
   * The instance is reused but its dialog is rebuilt each time.
   */
  public static void open() {

    if (instance == null) {
      instance = new PhraseDialog();
    }

    instance.refreshDialog();

  }

  /**
   * Saves the typed phrase; the dialog itself is not closed here.
   */
  public static void dismissInstance() {
    if (instance != null) {
      instance.saveEntry();
    }
  }

  /**
   * Returns null when no instance or dialog exists.
   */
  public static View findContentView() {
    if (instance != null && instance.dialog != null) {
      return instance.dialog.findViewById(ResourceIds.basicFrame);
    }
    return null;
  }

  public static ScrollView getScrollView() {
    if (instance != null && instance.dialog != null) {
      return (ScrollView) instance.dialog.findViewById(ResourceIds.scrollView);
    }
    return null;
  }

  public static void updateInstance() {
    if (instance != null) {
      instance.loadSuggestions();
    }
  }

  /**
   * Rebuilds the dialog, posts the list task to the main thread's queue, then resizes the dialog
   * to its content frame.
   */
  public void refreshDialog() {

    buildDialog();
    resetState();
    new Handler(Looper.getMainLooper()).post(new ListTask(this));
    StyleHelper.resizeDialog(dialog, dialog.findViewById(ResourceIds.contentFrame));

  }

  /**
   * Adds the typed phrase with score 100 plus the list's max score; only when addWord reports
   * success is the list saved, the source notified, the suggestions reloaded and the help page
   * refreshed.
   */
  public void saveEntry() {

    new Thread() {

      @Override
      public void run() {

        WordList wl = null;

        // The profile is used only while a designer exists; otherwise nothing is saved.
        if (DesignerApp.getDesignerOrNull() != null
            && DesignerApp.getCurrentProfile() != null)
          wl = DesignerApp.getCurrentProfile();

        String word = phraseField.getText();

        if (wl != null) {

          // The list is loaded first so the new word is added to existing entries and not to an
          // empty list.
          wl.loadIfEmpty();
          if (wl.addWord(word, 100, wl.computeMaxScore(), null)) {

            wl.save();

            if (wl.getSource() != null) {
              wl.getSource().onWordAdded(word, 100 + wl.computeMaxScore());
            }

            // update suggestions
            loadSuggestions();

            if (DesignerApp.getDesignerOrNull() != null
                && DesignerApp.getCurrentProfile() != null) {
              DesignerApp.getDesignerOrNull().getPageHelp().markDataStale();
              DesignerApp.getDesignerOrNull().getPageHelp().refreshOnUiThread();
            }

          }

        }
      }
    }.run();



  }

  @Override
  public void onClick(View view) {

    if (view.getId() == ResourceIds.btnOK) {
      // OK only closes the dialog; saving the phrase goes through dismissInstance.
      dismissDialog();
    }

  }

  /**
   * Reopens the assistant popup over the dialog's window so the popup stays on top of the new
   * dialog.
   */
  @Override
  public void onShow(DialogInterface dialogInterface) {

    if (AssistantPopup.isShowing() && dialog != null && dialog.getWindow() != null) {
      AssistantPopup.showInstance(dialog.getWindow().getDecorView());
    }

  }

  public void loadSuggestions() {

    new Thread() {

      @Override
      public void run() {

        // get phrases and show them
        WordList wl = null;
        if (DesignerApp.getDesignerOrNull() != null
            && DesignerApp.getCurrentProfile() != null)
          wl = DesignerApp.getCurrentProfile();

        if (wl != null) {

          // The search result carries two state entries before the phrases.
          List<Phrase> phrases = wl.search(phraseField.getText());
          if (DesignerApp.getMainActivity() != null) {

            DesignerApp.getMainActivity().runOnUiThread(new Runnable() {

              @Override
              public void run() {

                // the first two entries carry the state, the phrases follow
                boolean canAutoComplete = phrases.size() > 0 && (phrases.get(0)).getId() == 1;

                // The second entry's id gives the grid's starting position; with one entry or none
                // it is 0.
                int startPpos = phrases.size() > 1 ? (int) (phrases.get(1)).getId() : 0;

                // With five entries the grid gets entries 2 to 4; with exactly one the whole list
                // is passed, and with two an empty list.
                phraseList.setItems(
                    phrases.size() > 1 ? phrases.subList(2, phrases.size()) : phrases,
                    startPpos
                );

                // The picker appears only for non-empty text that cannot be completed.
                phraseField.setPickerVisible(!canAutoComplete && phraseField.getText().length() > 0);

              }

            });

          }

        }

      }

    }.run();

  }


}
