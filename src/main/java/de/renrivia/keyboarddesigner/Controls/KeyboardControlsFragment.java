/*
 * Builds and runs the main control panel: a set of action rows, mode spinners, text inputs,
 * toggles and a debug log view, all attached to a layout that onCreateView inflates once and keeps
 * in rootView. refreshUi posts a SetupViewsRunnable or a RefreshInputsRunnable to the UI thread.
 * setupViews creates every control, syncs the mode switch into the settings, sets settingsPending
 * and then calls refreshInputs. refreshInputs and applyTheme do nothing unless settingsPending is
 * true, and applyTheme clears it when it finishes. The public static helpers let other classes
 * call the private log and setup methods. handleCommand matches the command input's text against
 * fixed phrases and can start a 100 ms timer that updates sizeSlider.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import de.renrivia.keyboarddesigner.KDHolder;

import java.util.List;
import java.util.Objects;

import app.res.DrawableResIds;
import app.res.LayoutResIds;
import app.res.ResourceIds2;
import app.res.ResourceIds;

import app.core.DesignerApp;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.StyleHelper;
import app.core.StringResources;

import app.keyboard.ActionRecord;
import app.keyboard.KeyboardDesign;
import app.keyboard.Member;

import app.calc2.WordSuggester;

import app.ui.ControlsAppendTask;
import app.ui.ControlsLabelTask;
import app.ui.ControlsNameTask;
import app.ui.ControlsRefreshTask;
import app.ui.OptionRow;
import app.ui.RefreshInputsRunnable;
import app.ui.SetupViewsRunnable;
import app.ui.TimeLabelsRow;

import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

/** Fragment with the controls of the main interface. */
public class KeyboardControlsFragment extends Fragment {
  /**
   * Action panels. refreshInputs hides firstControl once the keyboard input method is enabled, and
   * hides secondControl once it is the default input method; thirdControl is shown only in debug
   * mode.
   */
  private ActionRowPanel firstControl;
  private ActionRowPanel secondControl;
  private ActionRowPanel thirdControl;

  /**
   * Its SECOND state is stored by syncDebugMode as "1" under TYPE_LANDSCAPE_TEXT. refreshInputs
   * reads that setting back into the switch.
   */
  private TriStateControl modeSwitch;
  /**
   * The selected values of these spinners are cast to Member by getSelectedWidth and
   * toggleSettings, so every item from getModeItems must be a Member.
   */
  private SpinnerRow controlR;
  private SpinnerRow controlS;
  private SpinnerRow controlT;

  /**
   * getFinishControl returns headerInput.
   */
  private TextInputControl headerInput;
  private TextInputControl inputA;
  private TextInputControl inputB;
  private TextInputControl inputC;
  private TextInputControl repeatInput;
  private TextInputControl commandInput;
  private TextInputControl notesInput;
  private TextInputControl extraInput;
  /**
   * appendLog and setLogText write here only in debug builds; writeLog and handleCommand also
   * write here.
   */
  private TextInputControl logView;

  private OptionRow sizeToggle;
  private OptionRow logToggle;

  private View rootView;
  private ProgressBar progressBar;
  private TimeLabelsRow sizeSlider;

  /**
   * Works inverted: false keeps the timer loop rescheduling, true stops it. It starts as true, so
   * no timer runs until startTimer is called.
   */
  private boolean running = true;
  /**
   * While false, sizeLabel returns an empty string, so the slider readout carries no text label.
   */
  private boolean showSizeLabel = false;
  /**
   * startTimer resets it to 1, and each command that matches none of the first four phrases adds
   * one. sizeLabel treats fewer than 17 as its own case.
   */
  private int timerTicks = 0;
  /**
   * Stays -1 until setSelectedIndex is called.
   */
  private int selectedIndex = -1;
  /**
   * Gates refreshInputs and applyTheme. The end of setupViews sets it; applyTheme,
   * clearSettingsPending and onDestroyView clear it. refreshUi takes the refresh path only while
   * it is true.
   */
  private boolean settingsPending = false;

  /** Appends a line to the log view in debug builds. */
  private void appendLog(String message) {
    // logView is created late in setupViews, so messages that arrive earlier are dropped. A
    // newline always precedes the message, so appending to an empty log leaves a leading blank
    // line.
    if ((logView != null) && (DesignerApp.isDebugBuild())) {
      logView.setTextAndNotify(logView.getText() + "\n" + (message));
    }
  }

  /** Creates the GUI elements of the main interface. */
  private void setupViews() {
    // When the setting is "1", all three spinners list the compact mode items; otherwise they list
    // the TYPE_NONE items. syncDebugMode rewrites this same setting later in this method.
    boolean isLandscapeTextSetting = KeyboardDatabase.getSettingString(
      KeyboardDatabase.TYPE_LANDSCAPE_TEXT).equals("1");

    firstControl = new ActionRowPanel(ResourceIds2.restoreName, ResourceIds2.pixel,
      rootView.findViewById(ResourceIds.panelA), 16,
      DrawableResIds.firstControlIcon);
    firstControl.setPendingAction(ResourceIds2.pendingClearInputMode, -1);
    firstControl.setSubMode(1);

    secondControl = new ActionRowPanel(ResourceIds2.setInputMode, ResourceIds2.node,
      rootView.findViewById(ResourceIds.panelB), 135,
      DrawableResIds.secondControlIcon);
    secondControl.setPendingAction(ResourceIds2.pendingSetInputMode, -1);
    // Sub mode 0 when the keyboard input method is enabled and 3 when it is not; refreshInputs
    // applies the same rule again.
    secondControl.setSubMode(FileUtils.isKeyboardInputMethodEnabled() ? 0 : 3);

    modeSwitch = new TriStateControl(ResourceIds2.portrait, ResourceIds2.debug, ResourceIds2.keyboard,
      rootView.findViewById(ResourceIds.sideC), 77, -1);
    modeSwitch.setPendingCodes(ResourceIds2.pendingPortraitMode, -1);
    modeSwitch.setSubMode(0);

    // The initial item lists are provisional. refreshInputs replaces the items of all three
    // spinners when stored modes exist.
    controlR = new SpinnerRow(ResourceIds2.requency,
      rootView.findViewById(ResourceIds.sideR),
      KeyboardDatabase.getModeItems(-1, (isLandscapeTextSetting ? KeyboardDesign.TYPE_COMPACT : KeyboardDesign.TYPE_NONE)),
      128);
    controlR.setApply(ResourceIds2.pendingSelectMode, ResourceIds2.setInput);
    controlR.setSubMode(1);

    headerInput = new TextInputControl(ResourceIds2.current, rootView.findViewById(ResourceIds.headerR),
      "", 8, 18, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    headerInput.setImeOptions(EditorInfo.IME_ACTION_GO);
    headerInput.setRowColumn(ResourceIds2.pendingMode, -1);
    headerInput.setStatusVisible(true);
    headerInput.setSubMode(2);

    inputC = new TextInputControl(ResourceIds2.lock, rootView.findViewById(ResourceIds.headerS),
      null, 8, 18, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    inputC.setInputTypeAndFlag(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
      | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    inputC.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    inputC.setRowColumn(ResourceIds2.pendingName, -1);
    inputC.setStatusVisible(true);
    inputC.setSubMode(3);

    controlS = new SpinnerRow(ResourceIds2.input, rootView.findViewById(ResourceIds.sideS),
      KeyboardDatabase.getModeItems(-1, (isLandscapeTextSetting ? KeyboardDesign.TYPE_COMPACT : KeyboardDesign.TYPE_NONE)),
      128);
    controlS.setApply(ResourceIds2.pendingSetDefault, -1);
    controlS.setSubMode(1);

    inputA = new TextInputControl(ResourceIds2.layout, rootView.findViewById(ResourceIds.sideA),
      null, 8, 18, InputType.TYPE_CLASS_NUMBER);
    inputA.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    inputA.setRowColumn(ResourceIds2.useDefault, -1);
    inputA.setSubMode(3);

    controlT = new SpinnerRow(ResourceIds2.name,
      rootView.findViewById(ResourceIds.sideT),
      KeyboardDatabase.getModeItems(-1, (isLandscapeTextSetting ? KeyboardDesign.TYPE_COMPACT : KeyboardDesign.TYPE_NONE)),
      128);
    controlT.setApply(ResourceIds2.pendingSetSize, -1);
    controlT.setSubMode(1);

    inputB = new TextInputControl(ResourceIds2.text, rootView.findViewById(ResourceIds.headerT),
      null, 8, 18, InputType.TYPE_CLASS_PHONE);
    inputB.setImeOptions(EditorInfo.IME_ACTION_SEND);
    inputB.setRowColumn(ResourceIds2.pendingHistory, -1);
    inputB.setSubMode(3);

    // Command input.
    commandInput = new TextInputControl(ResourceIds2.command, rootView.findViewById(ResourceIds.commandPanel),
      null, 47, 18, InputType.TYPE_CLASS_TEXT);
    commandInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    // Enter sends 47 with the action id (an Integer); each keystroke sends 47 with the text.
    commandInput.setEditorActionListener(47);
    commandInput.setRowColumn(ResourceIds2.pendingRedraw, -1);
    commandInput.setSubMode(1);

    sizeSlider = new TimeLabelsRow(rootView.findViewById(ResourceIds.commandStyle));
    sizeSlider.setPlacement(0, 3);

    notesInput = new TextInputControl(ResourceIds2.note, rootView.findViewById(ResourceIds.noteC), "",
      80, 18, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    notesInput.setInputTypeAndFlag(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    notesInput.setRowColumn(ResourceIds2.pendingClearInput, -1);
    notesInput.setSubMode(0);

    thirdControl = new ActionRowPanel(ResourceIds2.restore, ResourceIds2.modes,
      ResourceIds2.addFlag, rootView.findViewById(ResourceIds.editorTabStrip), 124, DrawableResIds.thirdControlIcon);
    // thirdControl and repeatInput follow isDebugMode, while the log toggle and log view follow
    // isDebugBuild. These are two separate flags.
    thirdControl.setVisible(DesignerApp.isDebugMode());
    thirdControl.setSubMode(1);

    repeatInput = new TextInputControl(-1, rootView.findViewById(ResourceIds.repeatC),
      null, 8, 18, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    repeatInput.setVisible(DesignerApp.isDebugMode());
    repeatInput.setStatusVisible(true);
    repeatInput.setSubMode(3);

    // Kept in a local and hidden, so no other method here can reach it.
    TextInputControl userNameInput = new TextInputControl(ResourceIds2.storageProvingName,
      rootView.findViewById(ResourceIds.idT), null, 8,
      18, InputType.TYPE_CLASS_DATETIME);
    userNameInput.setVisible(false);

    extraInput = new TextInputControl(ResourceIds2.password, rootView.findViewById(ResourceIds.headerA),
      null, 8, 18, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    extraInput.setRowColumn(ResourceIds2.pendingInput, -1);
    extraInput.setSubMode(0);

    // These panels are constructed but no reference is kept, so nothing in this class updates,
    // themes or enables them later.
    new ActionRowPanel(ResourceIds2.FREE2, ResourceIds2.panelHint,
      rootView.findViewById(ResourceIds.buttonE), 60);

    new ActionRowPanel(ResourceIds2.FREE, ResourceIds2.panelHint,
      rootView.findViewById(ResourceIds.buttonG), 62);

    new ActionRowPanel(ResourceIds2.FREE5, ResourceIds2.panelHint,
      rootView.findViewById(ResourceIds.buttonJ), 79);

    new ActionRowPanel(ResourceIds2.FREE3, ResourceIds2.panelHint,
      rootView.findViewById(ResourceIds.buttonF), 111);

    new ActionRowPanel(ResourceIds2.store, -1, ResourceIds2.panelHint,
      rootView.findViewById(ResourceIds.buttonB), 293, -1, ResourceIds2.panelSecondHint, 294);

    new ActionRowPanel(ResourceIds2.data, -1, ResourceIds2.panelHint,
      rootView.findViewById(ResourceIds.buttonH), 296);

    // Holds isDebugBuild, not isDebugMode, despite the local's name.
    boolean debugMode = DesignerApp.isDebugBuild();
    logToggle = new OptionRow(ResourceIds2.FREE4, rootView.findViewById(ResourceIds.optionC),
      ResourceIds2.token, 140);
    logToggle.setVisible(debugMode);
    // The toggle starts checked only when the settingIdPadding setting is exactly "1".
    // setCheckedSilently is used so the initial state is not handled as a user change.
    logToggle.setCheckedSilently(KeyboardDatabase.getSettingString(KeyboardDatabase.settingIdPadding).equals("1"));
    logToggle.setSubMode(debugMode ? 1 : 0);

    logView = new TextInputControl(-1, rootView.findViewById(ResourceIds.relEditor),
      "", 8, 18);
    logView.setInputTypeAndFlag(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
      | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    logView.setReadOnly(false);
    logView.setSubMode(3);
    if (DesignerApp.isDebugBuild()) {
      logView.setTextAndNotify(DesignerApp.getTimingLog());
    }
    logView.setVisible(debugMode);
    // Example: if dpToPixels returns 16, the padding becomes left 8, top 0, right 16 and bottom 8.
    int padding = (int) StyleHelper.dpToPixels(8.0f);
    logView.getView().setPadding(padding / 2, 0, padding, padding / 2);

    sizeToggle = new OptionRow(ResourceIds2.FREE6, rootView.findViewById(ResourceIds.checkA),
      ResourceIds2.restoreFlag, 61);
    sizeToggle.setCheckedSilently(KeyboardView.isMeasureTimeEnabled());
    sizeToggle.setSubMode(0);

    // Writes the switch's current state into TYPE_LANDSCAPE_TEXT and the redraw flag.
    // refreshInputs, called at the end of this method, reads that setting back into the switch and
    // spinners.
    syncDebugMode();
    if (DesignerApp.getDesignerOrNull() != null) {
      DesignerApp.getDesignerOrNull().setListenerLayers(this);
    }
    // Only the exact value "0" hides the action and confirm buttons; any other value shows them.
    setSwitchState(!KeyboardDatabase.getSettingString(KeyboardDatabase.settingIdTheme).equals("0"));

    progressBar.setVisibility(View.GONE);
    getScrollView().setVisibility(View.VISIBLE);

    // Must be set before refreshInputs runs, because refreshInputs returns at once while
    // settingsPending is false.
    settingsPending = true;
    KDHolder.markInitialized();
    refreshInputs();
  }

  /** Replaces the text of the log view in debug builds. */
  private void setLogText(String text) {
    if ((logView != null) && (DesignerApp.isDebugBuild())) {
      logView.setTextAndNotify(text);
    }
  }

  /** Refreshes the status of the text inputs that show one. */
  private void resetInputs() {
    headerInput.refreshStatus();
    inputC.refreshStatus();
    repeatInput.refreshStatus();
  }

  /** Refreshes the text of the log text box. */
  private void writeLog(StringBuilder log) {
    // Unlike appendLog and setLogText, this has no null or build check, so logView must already
    // exist.
    logView.setTextAndNotify(log.toString());
  }

  /** Starts a timer that updates the size slider until it is stopped or 50 seconds have passed. */
  private void startTimer() {
    // The timer runs on a Handler tied to the looper of the calling thread. Calling this again
    // starts a second loop alongside any loop already running.
    final long startTimestamp = System.currentTimeMillis();
    final int maxRuntimeSeconds = 50;
    running = false;
    showSizeLabel = false;
    timerTicks = 1;
    final Handler handler = new Handler();
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        // Rounds the elapsed time to tenths of a second: 1234 ms becomes 12.34, which rounds to 12
        // and gives 1.2 s.
        float seconds = (float) Math.round((System.currentTimeMillis() - startTimestamp) / 100f) / 10f;
        // After 50 s the value is capped and running is set to true. This tick still updates the
        // slider, then the loop stops.
        if (seconds > maxRuntimeSeconds) {
          running = true;
          seconds = maxRuntimeSeconds;
        }
        // The slider update goes through the main activity's UI thread. If there is no activity
        // the update is skipped, but the loop keeps going.
        if (DesignerApp.getMainActivity() != null) {
          final float finalSeconds = seconds;
          DesignerApp.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              sizeSlider.setReadout(finalSeconds, timerTicks, (sizeLabel(finalSeconds)));
            }
          });
        }
        // Reschedules every 100 ms until running becomes true, either through the 50 s cap or
        // through the "Keyboard Designer" command.
        if (!running) handler.postDelayed(this, 100L);
      }
    };
    // The first tick runs synchronously inside startTimer.
    runnable.run();
  }

  // Entry points for the tasks that run on the UI thread.
  public static void appendLogTo(KeyboardControlsFragment fragment, String message) {
    fragment.appendLog(message);
  }

  public static void setupViewsFor(KeyboardControlsFragment fragment) {
    fragment.setupViews();
  }

  public static void writeLogTo(KeyboardControlsFragment fragment, StringBuilder log) {
    fragment.writeLog(log);
  }

  public static void resetInputsOf(KeyboardControlsFragment fragment) {
    fragment.resetInputs();
  }

  public static void setLogTextOf(KeyboardControlsFragment fragment, String text) {
    fragment.setLogText(text);
  }

  /** Requests the focus for the header input. */
  public void focusHeaderInput() {
    headerInput.getEditText().requestFocus();
  }

  public void focusInputK() {
    inputC.getEditText().requestFocus();
  }

  /**
   * Returns the text of the focused input.
   * @return String.
   */
  public String getFocusedText() {
    // The inputs are checked in a fixed order and the first focused one wins. The notes, repeat
    // and extra inputs are never checked, so focus on them returns "".
    if (headerInput.getEditText().isFocused()) {
      return headerInput.getText();
    }
    if (inputC.getEditText().isFocused()) {
      return inputC.getText();
    }
    if (inputA.getEditText().isFocused()) {
      return inputA.getText();
    }
    if (inputB.getEditText().isFocused()) {
      return inputB.getText();
    }
    if (commandInput.getEditText().isFocused()) {
      return commandInput.getText();
    }
    return "";
  }

  public int getFocusedInputType() {
    if (headerInput.getEditText().isFocused()) {
      return headerInput.getEditText().getInputType();
    }
    if (inputC.getEditText().isFocused()) {
      return inputC.getEditText().getInputType();
    }
    if (inputA.getEditText().isFocused()) {
      return inputA.getEditText().getInputType();
    }
    if (inputB.getEditText().isFocused()) {
      return inputB.getEditText().getInputType();
    }
    if (commandInput.getEditText().isFocused()) {
      return commandInput.getEditText().getInputType();
    }
    // When none of the five inputs has focus, this returns 1, the value of
    // InputType.TYPE_CLASS_TEXT.
    return 1;
  }

  public int getTestCount() {
    int result = 0;
    try {
      // A text that fails to parse and the text "0" both lead to the default. For example, "abc"
      // gives 100, "25" gives 25 and "-3" gives -3.
      result = Integer.parseInt(repeatInput.getText());
    }
    catch (Exception ignored) {

    }
    return (result == 0) ? 100 : result;
  }

  /**
   * Returns the type of the owner of the mode selected in the given spinner.
   * @param mode 2 for the second spinner, 3 for the third, otherwise the first.
   * @return Type of the owner.
   */
  public int getSelectedWidth(int mode) {
    // Mode 2 reads controlS, mode 3 reads controlT, and any other value reads controlR. The result
    // is TYPE_NONE when nothing is selected or the selected Member has no owner.
    if (mode == 2)
      return (controlS.getSelectedValue() == null
        || ((Member) controlS.getSelectedValue()).getOwner() == null) ?
        KeyboardDesign.TYPE_NONE : ((Member) controlS.getSelectedValue()).getOwner().getType();
    else if (mode == 3)
      return (controlT.getSelectedValue() == null
        || ((Member) controlT.getSelectedValue()).getOwner() == null) ?
        KeyboardDesign.TYPE_NONE : ((Member) controlT.getSelectedValue()).getOwner().getType();
    else
      return (controlR.getSelectedValue() == null
        || ((Member) controlR.getSelectedValue()).getOwner() == null) ?
        KeyboardDesign.TYPE_NONE : ((Member) controlR.getSelectedValue()).getOwner().getType();
  }

  /** Returns the ScrollView of the main interface.
   * @return ScrollView.
   */
  public ScrollView getScrollView() {
    // Looks up the view on every call, so rootView must be set, that is, between onCreateView and
    // onDestroyView.
    return (ScrollView) rootView.findViewById(ResourceIds.scrollView);
  }

  /** Returns the first control.
   * @return KeyViewStyler.
   */
  public KeyViewStyler getEnableControl() {
    return firstControl;
  }

  /** Returns the second control.
   * @return KeyViewStyler.
   */
  public KeyViewStyler getSelectControl() {
    return secondControl;
  }

  public KeyViewStyler getFinishControl() {
    return headerInput;
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  public KeyViewStyler getSecondSetting() {
    return controlS;
  }

  public KeyViewStyler getThirdSetting() {
    return controlT;
  }

  /** Returns the first mode spinner.
   * @return KeyViewStyler.
   */
  public KeyViewStyler getFirstSetting() {
    return controlR;
  }

  public boolean isInputKFocused() {
    return inputC.getEditText().hasFocus();
  }

  public boolean isHeaderInputFocused() {
    return headerInput.getEditText().hasFocus();
  }

  /** Sets up the views or refreshes them on the UI thread. */
  public void refreshUi() {
    // After setup, and once the database is ready, the refresh runnable is posted. Otherwise, while
    // a root view exists, the setup runnable is posted on another activity reference. Either
    // reference being null throws here.
    if ((rootView != null) && (settingsPending) && (KeyboardDatabase.isDataLoaded())) {
      Activity activity = KDHolder.getMainActivity();
      Objects.requireNonNull(activity);
      activity.runOnUiThread(new RefreshInputsRunnable(this));
    }
    else if (rootView != null) {
      Activity activity = DesignerApp.getActivity();
      Objects.requireNonNull(activity);
      activity.runOnUiThread(new SetupViewsRunnable(this));
    }
  }

  public boolean hasNotes() {
    return (notesInput != null) && (notesInput.getText().length() > 0);
  }

  public boolean isSizeChecked() {
    // Checking isLoaded first means sizeToggle is not read until the database is loaded.
    return KeyboardDatabase.isLoaded() && sizeToggle.isChecked();
  }

  public boolean isLogChecked() {
    return (logToggle != null) && logToggle.isChecked();
  }

  public boolean hasNotesChecked() {
    // Reports whether the notes input has focus, not a checked state.
    return (notesInput != null) && (notesInput.hasFocus());
  }

  public boolean isRepeatChecked() {
    // Has no null check, so setupViews must have run first.
    return repeatInput.hasFocus();
  }

  /**
   * Sets the selected index and refreshes the notes input.
   * @param index The selected index.
   */
  public void setSelectedIndex(int index) {
    selectedIndex = index;
    if (notesInput != null) {
      // Writes the notes input's own text back through setTextAndNotify, so its notify path runs
      // again after the index changes.
      notesInput.setTextAndNotify(notesInput.getText());
    }
  }

  public void showToast(String text) {
    if (DesignerApp.getMainActivity() != null) {
      DesignerApp.getMainActivity().runOnUiThread(new ControlsLabelTask(this, text));
    }
  }

  /**
   * Ignores every message.
   */
  public void onMessage(String message) {
  }

  /** Applies the selected modes for the current orientation and saves them. */
  public void toggleSettings() {
    // For each spinner, the selected Member's layout type first has one flag cleared, then the
    // portrait or landscape variant of that spinner's flag is set on the Member, and the Member is
    // saved. controlR uses the text flag, controlS the number flag and controlT the phone flag. No
    // spinner is checked for a missing selection.
    if (StyleHelper.isPortrait()) {
      KeyboardDatabase.clearQuaternaryFlagOfLayout(((Member) controlR.getSelectedValue()).getOwner().getType());
      ((Member) controlR.getSelectedValue()).setPortraitText(true);
      KeyboardDatabase.saveMode(((Member) controlR.getSelectedValue()), true);
      KeyboardDatabase.clearSecondaryFlagOfLayout(((Member) controlS.getSelectedValue()).getOwner().getType());
      ((Member) controlS.getSelectedValue()).setPortraitNumber(true);
      KeyboardDatabase.saveMode(((Member) controlS.getSelectedValue()), true);
      KeyboardDatabase.clearTertiaryFlagOfLayout(((Member) controlT.getSelectedValue()).getOwner().getType());
      ((Member) controlT.getSelectedValue()).setPortraitPhone(true);
      KeyboardDatabase.saveMode(((Member) controlT.getSelectedValue()), true);
    }
    else {
      KeyboardDatabase.clearFlagOfLayout(((Member) controlR.getSelectedValue()).getOwner().getType());
      ((Member) controlR.getSelectedValue()).setLandscapeText(true);
      KeyboardDatabase.saveMode(((Member) controlR.getSelectedValue()), true);
      KeyboardDatabase.resetModesForRow(((Member) controlS.getSelectedValue()).getOwner().getType());
      ((Member) controlS.getSelectedValue()).setLandscapeNumber(true);
      KeyboardDatabase.saveMode(((Member) controlS.getSelectedValue()), true);
      KeyboardDatabase.deselectKeysOfLayout(((Member) controlT.getSelectedValue()).getOwner().getType());
      ((Member) controlT.getSelectedValue()).setLandscapePhone(true);
      KeyboardDatabase.saveMode(((Member) controlT.getSelectedValue()), true);
    }
    // Passes the focused input's type to the editor, which is 1 when no tracked input has focus.
    if (DesignerApp.getEditor() != null) {
      DesignerApp.getEditor().updateInputState(getFocusedInputType());
    }
  }

  public void clearSettingsPending() {
    settingsPending = false;
  }

  /**
   * Selects the text of the header input.
   * @param start Start index of the selection.
   * @param end End index of the selection.
   */
  public void setSelection(int start, int end) {
    headerInput.setSelectionRange(start, end);
  }

  public void saveState() {
    KeyboardDatabase.showSaveHint(DesignerApp.getCurrentDesign());
  }

  /** Refreshes the views of the controls. */
  public void applyTheme() {
    // Themes the controls once per setup. Because it clears settingsPending at the end,
    // refreshInputs does nothing afterwards until setupViews runs again.
    if (!settingsPending) return;
    firstControl.updateContent(DesignerApp.isDarkMode());
    secondControl.updateContent(DesignerApp.isDarkMode());
    modeSwitch.applyState(DesignerApp.isDarkMode());
    controlR.applyStyle(DesignerApp.isDarkMode());
    headerInput.applyTheme(DesignerApp.isDarkMode());
    inputC.applyTheme(DesignerApp.isDarkMode());
    controlS.applyStyle(DesignerApp.isDarkMode());
    inputA.applyTheme(DesignerApp.isDarkMode());
    controlT.applyStyle(DesignerApp.isDarkMode());
    inputB.applyTheme(DesignerApp.isDarkMode());
    commandInput.applyTheme(DesignerApp.isDarkMode());
    sizeSlider.refreshLabels(DesignerApp.isDarkMode());
    notesInput.applyTheme(DesignerApp.isDarkMode());
    thirdControl.updateContent(DesignerApp.isDarkMode());
    repeatInput.applyTheme(DesignerApp.isDarkMode());
    extraInput.applyTheme(DesignerApp.isDarkMode());
    logToggle.applyTheme(DesignerApp.isDarkMode());
    logView.applyTheme(DesignerApp.isDarkMode());
    sizeToggle.applyTheme(DesignerApp.isDarkMode());
    settingsPending = false;
  }

  public void refreshDisplay() {
    // headerInput is null until setupViews runs, so no refresh task is posted before then.
    if ((DesignerApp.getMainActivity() != null) && (headerInput != null)) {
      DesignerApp.getMainActivity().runOnUiThread(new ControlsRefreshTask(this));
    }
  }

  /** Enables or disables all rows.
   * @param enabled True if allRows should be enabled, false otherwise.
   */
  public void setSwitchState(boolean enabled) {
    // setupViews creates firstControl first and calls this only after every control exists, so a
    // null firstControl means the views have not been built yet.
    if (firstControl == null) {
      return;
    }
    modeSwitch.setSubmitVisible(enabled);
    firstControl.setActionVisible(enabled);
    secondControl.setActionVisible(enabled);
    controlR.setApplyVisible(enabled);
    headerInput.setConfirmVisible(enabled);
    controlS.setApplyVisible(enabled);
    inputA.setConfirmVisible(enabled);
    controlT.setApplyVisible(enabled);
    inputB.setConfirmVisible(enabled);
    inputC.setConfirmVisible(enabled);
    thirdControl.setActionVisible(enabled);
    commandInput.setConfirmVisible(enabled);
    notesInput.setConfirmVisible(enabled);
    extraInput.setConfirmVisible(enabled);
  }

  /** Shows the action log. */
  public void showLog() {
    // Joins the history with "\n\r" and then strips the trailing pair. For example, ["a", "b"]
    // builds "a\n\rb\n\r" and leaves "a\n\rb". An empty history leaves an empty string.
    StringBuilder log = new StringBuilder();
    String[] actions = ActionRecord.getHistory();
    for (String action : actions) {
      log.append(action);
      log.append("\n\r");
    }
    if (log.length() > 1) {
      log.replace(log.length() - 2, log.length(), "");
    }
    if ((DesignerApp.getMainActivity() != null) && (logView != null)) {
      DesignerApp.getMainActivity().runOnUiThread(new ControlsAppendTask(this, log));
    }
  }

  /** Hidden commands. */
  public void handleCommand() {
    // Matches are exact and case-sensitive. The first three phrases change database state, "K"
    // restarts the timer, and any other text, including "Keyboard Designer", adds one to
    // timerTicks.
    if (commandInput.getText().equals("Start debug mode now!")) {
      KeyboardDatabase.setSureTypeEnabled(true);
    } else if (commandInput.getText().equals("Stop debug mode now!")) {
      KeyboardDatabase.setSureTypeEnabled(false);
    } else if (commandInput.getText().equals("Stop using start function")) {
      KeyboardDatabase.closeActiveSession();
    } else if (commandInput.getText().equals("K")) {
      startTimer();
    } else {
      timerTicks++;
    }
    // This check is separate from the chain above. It stops the timer loop and turns on the label,
    // so the one tick already queued shows the labelled readout with the final seconds and tick
    // count before the loop ends.
    if (commandInput.getText().equals("Keyboard Designer")) {
      running = true;
      showSizeLabel = true;
    }
    if (DesignerApp.isDebugBuild()) {
      // In debug builds the log text is replaced by the tokens joined with " - " plus a newline.
      // For example, tokens [x, y] give "x - y\n".
      String debugText = commandInput.getText();
      List<String> words = WordSuggester.tokenize(debugText);
      StringBuilder debugReport = new StringBuilder();
      for (String word : words) {
        debugReport.append(debugReport.length() > 0 ? " - " : "").append(word);
      }
      debugReport.append("\n");
      logView.setTextAndNotify(debugReport.toString());
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Restores the toggle only if setupViews has already created logToggle; otherwise the saved
    // value is not applied here.
    if ((savedInstanceState != null) && (logToggle != null)) {
      logToggle.setCheckedSilently(savedInstanceState.getBoolean("isShowKeyboardLog", false));
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // Inflates only once and reuses rootView until onDestroyView clears it. The listener is
    // registered here only after setupViews has called KDHolder.markInitialized.
    if (rootView == null) {
      rootView = inflater.inflate(LayoutResIds.fragment_main, container, false);
      progressBar = StyleHelper.asProgressBar(rootView.findViewById(ResourceIds.progressBar));
      if (KDHolder.isInitialized()) {
        if (KDHolder.getMainActivity().getControls() != null) {
          KDHolder.getMainActivity().getControls().setListenerLayers(this);
        }
      }
    }
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // With rootView null, refreshUi posts nothing and the next onCreateView inflates again.
    // Clearing settingsPending stops applyTheme and refreshInputs from touching the old controls,
    // whose fields are still set.
    rootView = null;
    clearSettingsPending();
  }

  /** Stores whether the keyboard log is shown.
   * @param bundle The bundle to write the state to.
   */
  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    if (logToggle != null) {
      // Uses the same key that onActivityCreated reads.
      bundle.putBoolean("isShowKeyboardLog", logToggle.isChecked());
    }
  }

  /** Stores the state of the mode switch and refreshes the keyboard view. */
  public void syncDebugMode() {
    // Only the SECOND state stores "1" and sets the redraw flag; the other states store "0". The
    // keyboard view is then invalidated so it redraws with the new mode.
    boolean debugModeSelected = modeSwitch.getState() == TriStateControl.SECOND;
    KeyboardDatabase.setSetting(KeyboardDatabase.TYPE_LANDSCAPE_TEXT, debugModeSelected ? "1" : "0");
    DesignerApp.setPendingRedraw(debugModeSelected);
    if (DesignerApp.getEditor() != null) {
      DesignerApp.getEditor().updateInputState(getFocusedInputType());
    }
    KeyboardView.invalidateViewById(ResourceIds.keyboardView);
  }

  /** Sends the text to the wearable. */
  public void sendToWear(String text, int flags) {
    if (DesignerApp.getActivity() != null) {
      // Sends a Wearable data item on the "/wear_remote" path. The CHAR value is the text, "@" and
      // a timestamp string, so two sends of the same text produce different data. CSP carries the
      // flags.
      PutDataMapRequest putRequestBuilder = PutDataMapRequest.create("/wear_remote");
      putRequestBuilder.getDataMap().putString("CHAR", text + "@" + FileUtils.currentTimestampString());
      putRequestBuilder.getDataMap().putInt("CSP", flags);
      PutDataRequest request = putRequestBuilder.asPutDataRequest();
      Activity activity = DesignerApp.getActivity();
      Objects.requireNonNull(activity);
      Wearable.getDataClient(activity).putDataItem(request);
    }
  }

  public void showStatus(final String message) {
    if (DesignerApp.getMainActivity() != null) {
      DesignerApp.getMainActivity().runOnUiThread(new ControlsNameTask(this, message));
    }
  }

  /** Refreshes the text inputs. */
  public void refreshInputs() {
    // Does nothing until setupViews sets settingsPending, and again after applyTheme or
    // onDestroyView clears it.
    if (!settingsPending) return;
    // The row updates need the designer and its page layers. After updating the rows, closeBilling
    // is called on the same designer.
    if ((firstControl != null) && (DesignerApp.getDesignerOrNull() != null)
      && (DesignerApp.getDesignerOrNull().getPageLayers() != null)) {
      boolean isInputMethodEnabled = FileUtils.isKeyboardInputMethodEnabled();
      firstControl.setRowVisibility(isInputMethodEnabled ? View.GONE : View.VISIBLE);
      secondControl.setRowVisibility(FileUtils.isDefaultInputMethod() ? View.GONE : View.VISIBLE);
      secondControl.setSubMode(isInputMethodEnabled ? 0 : 3);
      DesignerApp.getDesignerOrNull().closeBilling();
    }
    if (rootView != null) {
      // progressA is shown while the database reports loaded and hidden otherwise.
      rootView.findViewById(ResourceIds.progressA).setVisibility(KeyboardDatabase.isLoaded() ? View.VISIBLE : View.GONE);
    }
    // The redraw flag is rebuilt from the stored setting. It then sets the switch to SECOND or
    // FIRST and shows the notes input only in SECOND.
    DesignerApp.setPendingRedraw(KeyboardDatabase.getSettingString(KeyboardDatabase.TYPE_LANDSCAPE_TEXT).equals("1"));
    modeSwitch.applyState(DesignerApp.isRedrawPending() ? TriStateControl.SECOND : TriStateControl.FIRST);
    notesInput.setVisible(modeSwitch.getState() == TriStateControl.SECOND);
    // The five text inputs get the label "|WearTest" while a redraw is pending, and an empty label
    // otherwise.
    headerInput.setImeLabel(DesignerApp.isRedrawPending() ? "|WearTest" : "");
    inputA.setImeLabel(DesignerApp.isRedrawPending() ? "|WearTest" : "");
    inputB.setImeLabel(DesignerApp.isRedrawPending() ? "|WearTest" : "");
    inputC.setImeLabel(DesignerApp.isRedrawPending() ? "|WearTest" : "");
    commandInput.setImeLabel(DesignerApp.isRedrawPending() ? "|WearTest" : "");
    // Each spinner gets fresh items for the current mode and then selects element 1 of
    // findDesignAndMode for its slot (1, 2 or 3) and the current orientation. This only happens
    // when stored modes exist.
    if (KeyboardDatabase.hasStoredModes()) {
      Object[] entryMode = KeyboardDatabase.findDesignAndMode(1, StyleHelper.isPortrait());
      Object[] entrySecondary = KeyboardDatabase.findDesignAndMode(2, StyleHelper.isPortrait());
      Object[] entryTertiary = KeyboardDatabase.findDesignAndMode(3, StyleHelper.isPortrait());
      controlR.setItems(KeyboardDatabase.getModeItems(-1, (DesignerApp.isRedrawPending() ? KeyboardDesign.TYPE_COMPACT : KeyboardDesign.TYPE_NONE)));
      controlR.selectValueLater(entryMode[1]);
      controlS.setItems(KeyboardDatabase.getModeItems(-1, (DesignerApp.isRedrawPending() ? KeyboardDesign.TYPE_COMPACT : KeyboardDesign.TYPE_NONE)));
      controlS.selectValueLater(entrySecondary[1]);
      controlT.setItems(KeyboardDatabase.getModeItems(-1, (DesignerApp.isRedrawPending() ? KeyboardDesign.TYPE_COMPACT : KeyboardDesign.TYPE_NONE)));
      controlT.selectValueLater(entryTertiary[1]);
    }
  }

  /** Clears the text of the header input and of inputs A, B and C. */
  public void clearInputs() {
    // Only these four inputs are cleared; the command, notes, repeat and extra inputs keep their
    // text.
    headerInput.setTextWithoutFlag("");
    inputA.setTextWithoutFlag("");
    inputB.setTextWithoutFlag("");
    inputC.setTextWithoutFlag("");
  }

  /** Clears the focus of the text inputs. */
  public void releaseViews() {
    // Each input is null-checked, so this can be called before setupViews has built the controls.
    if (headerInput != null) headerInput.clearInputFocus();
    if (inputC != null) inputC.clearInputFocus();
    if (inputA != null) inputA.clearInputFocus();
    if (inputB != null) inputB.clearInputFocus();
    if (extraInput != null) extraInput.clearInputFocus();
    if (commandInput != null) commandInput.clearInputFocus();
    if (repeatInput != null) repeatInput.clearInputFocus();
  }

  /**
   * When the label is shown and timerTicks is below 17, the few-ticks label is used whatever the
   * time. Otherwise the label comes from the first time band the seconds fall below. For example,
   * 20 ticks at 3.5 s gives the below-4 label, and the capped 50.0 s gives the max label.
   */
  private String sizeLabel (float seconds) {
    return showSizeLabel ? ((timerTicks < 17) ? StringResources.getString2(ResourceIds2.timerLabelFewTicks)
        : (seconds < 2.0f) ? StringResources.getString2(ResourceIds2.timerLabelBelow2)
        : (seconds < 3.0f) ? StringResources.getString2(ResourceIds2.timerLabelBelow3)
        : (seconds < 4.0f) ? StringResources.getString2(ResourceIds2.timerLabelBelow4)
        : (seconds < 5.0f) ? StringResources.getString2(ResourceIds2.timerLabelBelow5)
        : (seconds < 7.0f) ? StringResources.getString2(ResourceIds2.timerLabelBelow7)
        : (seconds < 10.0f) ? StringResources.getString2(ResourceIds2.timerLabelBelow10)
        : (seconds < 14.0f) ? StringResources.getString2(ResourceIds2.timerLabelBelow14)
        : (seconds < 20.0f) ? StringResources.getString2(ResourceIds2.timerLabelBelow20)
        : (seconds < 50.0f) ? StringResources.getString2(ResourceIds2.timerLabelBelow50) : StringResources.getString2(ResourceIds2.timerLabelMax))
        : "";
  }

}
