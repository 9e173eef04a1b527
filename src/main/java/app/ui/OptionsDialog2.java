/*
 * Keeps one shared options dialog whose spinner rows choose which keyboard modes get portrait and
 * landscape flags, and writes those choices to KeyboardDatabase when apply is pressed. The static
 * show creates the singleton on first use; showDialog drops any old window, rebuilds every row in
 * createDialog, then posts a DialogRefreshTask whose refreshDialog shows the window and rebuilds
 * it once if showing fails. Apply goes through onClick to dismissDialog, which runs applyValues
 * before closing the window and refreshing fragments. The static dismiss only re-evaluates row
 * visibility, and release drops both window and singleton.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import app.core.DesignerApp;
import app.core.KeyboardDatabase;
import app.core.StyleHelper;
import app.keyboard.KeyboardDesign;
import app.keyboard.Member;
import app.res.DrawableResIds;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ThemeResIds;
import de.renrivia.keyboarddesigner.Controls.SpinnerRow;
import de.renrivia.keyboarddesigner.Controls.UIControls;

/**
 * Serves as its own click listener; createDialog registers it only on the apply button.
 */
public class OptionsDialog2 implements View.OnClickListener {
    /**
     * Shared instance behind the static show, dismiss and release; null until show is first called
     * and again after release.
     */
    private static OptionsDialog2 instance = null;
    private TextRow bottomLeftButton;
    private TextRow bottomRightButton;
    /**
     * Current window; dismissDialog and a failed refreshDialog set it back to null.
     */
    private Dialog dialog = null;
    /**
     * secondaryRow1 to 3 feed the portrait text, number and phone flags in applyValues;
     * alternateSecondary1 to 3 feed the landscape ones.
     */
    private SpinnerRow secondaryRow2;
    private TextRow midLeftButton;
    private SpinnerRow alternateSecondary1;
    private SpinnerRow alternateSecondary2;
    private SpinnerRow alternateSecondary3;
    private SpinnerRow alternateRow2;
    private SpinnerRow alternateRow1;
    /**
     * primaryRow1 and 2 feed the portrait card and no-card flags of the current design;
     * alternateRow1 and 2 feed the landscape ones.
     */
    private SpinnerRow primaryRow2;
    private SpinnerRow primaryRow1;
    private TextRow topLeftButton;
    private TextRow topRightButton;
    private SpinnerRow secondaryRow1;
    private TextRow midRightButton;
    private SpinnerRow secondaryRow3;

    /**
     * Static bridge that lets DialogRefreshTask reach the private refreshDialog.
     */
    public static void refreshFromTask(OptionsDialog2 optionsDialog2) {
        optionsDialog2.refreshDialog();
    }

    /**
     * Needs createDialog to have run, since applyValues reads the row fields. The selections are
     * written first, then the window is hidden and dismissed, and fragments refresh only when both
     * the designer UI and main activity exist. The returned field is null on every path, either
     * already null or cleared here, so onClick's assignment keeps it null.
     */
    private Dialog dismissDialog() {
        applyValues();
        if (this.dialog != null) {
            this.dialog.hide();
            UIControls.dismissIfShowing(this.dialog);
            this.dialog = null;
        }
        if (DesignerApp.getDesignerUi() != null && DesignerApp.getMainActivity() != null) {
            DesignerApp.getMainActivity().refreshFragments();
        }
        return this.dialog;
    }

    /**
     * Does nothing with no instance; otherwise closes the window through UIControls.dismissDialog
     * and forgets the singleton, so the next show builds a fresh instance.
     */
    public static void release() {
        if (instance != null) {
            instance.dialog = UIControls.dismissDialog(instance.dialog);
            instance = null;
        }
    }

    /**
     * Builds the window and every row from the current design and KeyboardDatabase, without
     * showing it; each spinner gets its starting value through selectValueLater.
     */
    private void createDialog() {
        this.dialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.dialogTheme);
        this.dialog.setCancelable(true);
        this.dialog.setContentView(LayoutResIds.optionsDialog);
        // When getWindow returns null the default width stays; otherwise a 1080-pixel-wide screen
        // gives 972.
        if (this.dialog.getWindow() != null) {
            // dialog takes 90% of the screen width
            this.dialog.getWindow().getAttributes().width = (int) (((float) StyleHelper.getScreenWidth()) * 0.9f);
        }
        // The light background is used unless dark mode is on.
        this.dialog.findViewById(ResourceIds.optionsRoot).setBackgroundResource((!DesignerApp.isDarkMode() ? DrawableResIds.lightBackground : DrawableResIds.darkBackground));
        // May be null; each use below then falls back to no preselection, a hidden second spinner
        // or TYPE_NONE.
        KeyboardDesign currentDesign = DesignerApp.getCurrentDesign();
        this.topLeftButton = new TextRow(ResourceIds2.titleOne, -1, this.dialog.findViewById(ResourceIds.rowOne));
        this.topLeftButton.setPlacement(0, 0);
        this.topLeftButton.setInteractive(true);
        this.topRightButton = new TextRow(ResourceIds2.titleTwo, -1, this.dialog.findViewById(ResourceIds.rowTwo));
        this.topRightButton.setPlacement(1, 0);
        this.topRightButton.setInteractive(true);
        this.primaryRow1 = new SpinnerRow(ResourceIds2.spinnerLabelA, this.dialog.findViewById(ResourceIds.spinnerA), KeyboardDatabase.createDefaultPopupList(), 231);
        this.primaryRow1.setPlacement(2, 1);
        this.primaryRow1.selectValueLater(currentDesign != null ? currentDesign.findMode(true) : null);
        this.primaryRow2 = new SpinnerRow(ResourceIds2.spinnerLabelB, this.dialog.findViewById(ResourceIds.spinnerB), KeyboardDatabase.createPopupList(), 231);
        this.primaryRow2.setPlacement(2, 3);
        this.primaryRow2.selectValueLater(currentDesign != null ? currentDesign.findActiveMode(true) : null);
        // The second portrait spinner starts visible only if findMode(true) finds a mode;
        // updateCheckboxes later ties it to the first spinner's position instead.
        this.primaryRow2.setVisible(currentDesign != null && currentDesign.findMode(true) != null);
        this.midRightButton = new TextRow(ResourceIds2.titleThree, -1, this.dialog.findViewById(ResourceIds.rowThree));
        this.midRightButton.setPlacement(1, 0);
        this.midRightButton.setInteractive(true);
        this.alternateRow1 = new SpinnerRow(ResourceIds2.spinnerLabelA, this.dialog.findViewById(ResourceIds.spinnerAltA), KeyboardDatabase.createDefaultPopupList(), 231);
        this.alternateRow1.setPlacement(2, 1);
        this.alternateRow1.selectValueLater(currentDesign != null ? currentDesign.findMode(false) : null);
        this.alternateRow2 = new SpinnerRow(ResourceIds2.spinnerLabelB, this.dialog.findViewById(ResourceIds.spinnerAltB), KeyboardDatabase.createPopupList(), 231);
        this.alternateRow2.setPlacement(2, 3);
        this.alternateRow2.selectValueLater(currentDesign != null ? currentDesign.findActiveMode(false) : null);
        this.alternateRow2.setVisible(currentDesign != null && currentDesign.findMode(false) != null);
        this.bottomLeftButton = new TextRow(ResourceIds2.titleFour, -1, this.dialog.findViewById(ResourceIds.rowFour));
        this.bottomLeftButton.setPlacement(0, 0);
        this.bottomLeftButton.setInteractive(true);
        this.bottomRightButton = new TextRow(ResourceIds2.titleTwo, -1, this.dialog.findViewById(ResourceIds.rowFive));
        this.bottomRightButton.setPlacement(1, 0);
        this.bottomRightButton.setInteractive(true);
        // Standard-type designs list TYPE_COMPACT modes, others and a missing design TYPE_NONE;
        // each of the six field rows gets its own list from a separate call.
        this.secondaryRow1 = new SpinnerRow(ResourceIds2.fieldLabelA, this.dialog.findViewById(ResourceIds.fieldA), KeyboardDatabase.getModeItems(-1, currentDesign != null && currentDesign.isStandardType() ? KeyboardDesign.TYPE_COMPACT : KeyboardDesign.TYPE_NONE), 8);
        this.secondaryRow1.setPlacement(2, 2);
        this.secondaryRow2 = new SpinnerRow(ResourceIds2.fieldLabelB, this.dialog.findViewById(ResourceIds.fieldB), KeyboardDatabase.getModeItems(-1, currentDesign != null && currentDesign.isStandardType() ? KeyboardDesign.TYPE_COMPACT : KeyboardDesign.TYPE_NONE), 8);
        this.secondaryRow2.setPlacement(2, 2);
        this.secondaryRow3 = new SpinnerRow(ResourceIds2.fieldLabelC, this.dialog.findViewById(ResourceIds.fieldC), KeyboardDatabase.getModeItems(-1, currentDesign != null && currentDesign.isStandardType() ? KeyboardDesign.TYPE_COMPACT : KeyboardDesign.TYPE_NONE), 8);
        this.secondaryRow3.setPlacement(2, 3);
        this.midLeftButton = new TextRow(ResourceIds2.titleThree, -1, this.dialog.findViewById(ResourceIds.rowSix));
        this.midLeftButton.setPlacement(1, 0);
        this.midLeftButton.setInteractive(true);
        this.alternateSecondary1 = new SpinnerRow(ResourceIds2.fieldLabelA, this.dialog.findViewById(ResourceIds.fieldAltA), KeyboardDatabase.getModeItems(-1, currentDesign != null && currentDesign.isStandardType() ? KeyboardDesign.TYPE_COMPACT : KeyboardDesign.TYPE_NONE), 8);
        this.alternateSecondary1.setPlacement(2, 2);
        this.alternateSecondary2 = new SpinnerRow(ResourceIds2.fieldLabelB, this.dialog.findViewById(ResourceIds.fieldAltB), KeyboardDatabase.getModeItems(-1, currentDesign != null && currentDesign.isStandardType() ? KeyboardDesign.TYPE_COMPACT : KeyboardDesign.TYPE_NONE), 8);
        this.alternateSecondary2.setPlacement(2, 2);
        this.alternateSecondary3 = new SpinnerRow(ResourceIds2.fieldLabelC, this.dialog.findViewById(ResourceIds.fieldAltC), KeyboardDatabase.getModeItems(-1, currentDesign != null && currentDesign.isStandardType() ? KeyboardDesign.TYPE_COMPACT : KeyboardDesign.TYPE_NONE), 8);
        this.alternateSecondary3.setPlacement(2, 3);
        // Index 1 of each result is the preselected value; the first argument 1, 2 or 3 matches
        // the field row, and the boolean is true for the portrait rows and false for the landscape
        // ones.
        Object[] findDesignAndMode = KeyboardDatabase.findDesignAndMode(1, true);
        Object[] findDesignAndMode2 = KeyboardDatabase.findDesignAndMode(2, true);
        Object[] findDesignAndMode3 = KeyboardDatabase.findDesignAndMode(3, true);
        this.secondaryRow1.selectValueLater(findDesignAndMode[1]);
        this.secondaryRow2.selectValueLater(findDesignAndMode2[1]);
        this.secondaryRow3.selectValueLater(findDesignAndMode3[1]);
        Object[] findDesignAndMode4 = KeyboardDatabase.findDesignAndMode(1, false);
        Object[] findDesignAndMode5 = KeyboardDatabase.findDesignAndMode(2, false);
        Object[] findDesignAndMode6 = KeyboardDatabase.findDesignAndMode(3, false);
        this.alternateSecondary1.selectValueLater(findDesignAndMode4[1]);
        this.alternateSecondary2.selectValueLater(findDesignAndMode5[1]);
        this.alternateSecondary3.selectValueLater(findDesignAndMode6[1]);
        // Routes the apply button's clicks to onClick.
        StyleHelper.styleButton((Button) this.dialog.findViewById(ResourceIds.applyButton), this);
    }

    /**
     * If UIControls.showDialogSafely reports failure, the reference is dropped and the window
     * rebuilt and shown once more; the second result is not checked.
     */
    private void refreshDialog() {
        if (!UIControls.showDialogSafely(this.dialog)) {
            this.dialog = null;
            createDialog();
            UIControls.showDialogSafely(this.dialog);
        }
    }

    /**
     * Applies in a fixed order: portrait card pair, portrait fields, landscape card pair,
     * landscape fields. For a card pair, the design's keys are cleared first, then a non-null
     * chosen Member is flagged and saved with saveMode(..., false); a null selection only clears.
     */
    private void applyValues() {
        KeyboardDesign currentDesign = DesignerApp.getCurrentDesign();
        if (currentDesign != null) {
            Member member = (Member) this.primaryRow1.getSelectedItem().value;
            KeyboardDatabase.clearPinnedKeys(currentDesign);
            if (member != null) {
                member.setPortraitCard(true);
                KeyboardDatabase.saveMode(member, false);
            }
            Member member2 = (Member) this.primaryRow2.getSelectedItem().value;
            KeyboardDatabase.clearHeldKeys(currentDesign);
            if (member2 != null) {
                member2.setPortraitNoCard(true);
                KeyboardDatabase.saveMode(member2, false);
            }
        }
        // The field rows run even with no current design and use their selection directly, so each
        // must hold a Member. Each clear is keyed by the type of the chosen Member's owner, then
        // that Member is flagged and saved with saveMode(..., true).
        KeyboardDatabase.clearQuaternaryFlagOfLayout(((Member) this.secondaryRow1.getSelectedItem().value).getOwner().getType());
        ((Member) this.secondaryRow1.getSelectedItem().value).setPortraitText(true);
        KeyboardDatabase.saveMode((Member) this.secondaryRow1.getSelectedItem().value, true);
        KeyboardDatabase.clearSecondaryFlagOfLayout(((Member) this.secondaryRow2.getSelectedItem().value).getOwner().getType());
        ((Member) this.secondaryRow2.getSelectedItem().value).setPortraitNumber(true);
        KeyboardDatabase.saveMode((Member) this.secondaryRow2.getSelectedItem().value, true);
        KeyboardDatabase.clearTertiaryFlagOfLayout(((Member) this.secondaryRow3.getSelectedItem().value).getOwner().getType());
        ((Member) this.secondaryRow3.getSelectedItem().value).setPortraitPhone(true);
        KeyboardDatabase.saveMode((Member) this.secondaryRow3.getSelectedItem().value, true);
        // Landscape card pair, with the same clear-then-flag steps as the portrait pair.
        if (currentDesign != null) {
            Member member3 = (Member) this.alternateRow1.getSelectedItem().value;
            KeyboardDatabase.clearLatchedKeys(currentDesign);
            if (member3 != null) {
                member3.setLandscapeCard(true);
                KeyboardDatabase.saveMode(member3, false);
            }
            Member member4 = (Member) this.alternateRow2.getSelectedItem().value;
            KeyboardDatabase.clearStickyKeys(currentDesign);
            if (member4 != null) {
                member4.setLandscapeNoCard(true);
                KeyboardDatabase.saveMode(member4, false);
            }
        }
        // Landscape counterparts of the three portrait fields, each again clearing by owner type
        // before flagging and saving.
        KeyboardDatabase.clearFlagOfLayout(((Member) this.alternateSecondary1.getSelectedItem().value).getOwner().getType());
        ((Member) this.alternateSecondary1.getSelectedItem().value).setLandscapeText(true);
        KeyboardDatabase.saveMode((Member) this.alternateSecondary1.getSelectedItem().value, true);
        KeyboardDatabase.resetModesForRow(((Member) this.alternateSecondary2.getSelectedItem().value).getOwner().getType());
        ((Member) this.alternateSecondary2.getSelectedItem().value).setLandscapeNumber(true);
        KeyboardDatabase.saveMode((Member) this.alternateSecondary2.getSelectedItem().value, true);
        KeyboardDatabase.deselectKeysOfLayout(((Member) this.alternateSecondary3.getSelectedItem().value).getOwner().getType());
        ((Member) this.alternateSecondary3.getSelectedItem().value).setLandscapePhone(true);
        KeyboardDatabase.saveMode((Member) this.alternateSecondary3.getSelectedItem().value, true);
    }

    /**
     * Creates the singleton on the first call; every call rebuilds the window so its rows reflect
     * the current design.
     */
    public static void show() {
        if (instance == null) {
            instance = new OptionsDialog2();
        }
        instance.showDialog();
    }

    /**
     * Does nothing before show has created the instance; otherwise only re-evaluates spinner
     * visibility and placement, without closing the window or saving.
     */
    public static void dismiss() {
        if (instance != null) {
            instance.updateCheckboxes();
        }
    }

    /**
     * The old window is dismissed before a new one is built. Showing is posted to the UI thread
     * through DialogRefreshTask; with no main activity the window is built but not shown.
     */
    public void showDialog() {
        this.dialog = UIControls.dismissDialog(this.dialog);
        createDialog();
        if (DesignerApp.getMainActivity() != null) {
            DesignerApp.getMainActivity().runOnUiThread(new DialogRefreshTask(this));
        }
    }

    /**
     * Each pair's second spinner is shown only when the first sits above position 0: position 3
     * shows it and gives setPlacement(2, 1), position 0 hides it and gives setPlacement(2, 0).
     * Reads the row fields, so createDialog must have run.
     */
    public void updateCheckboxes() {
        int selectedPosition;
        boolean visible = this.primaryRow1.getSelectedPosition() > 0;
        if (visible) {
            selectedPosition = 1;
        } else {
            selectedPosition = 0;
        }
        this.primaryRow2.setVisible(visible);
        this.primaryRow1.setPlacement(2, selectedPosition);
        int selectedPosition2 = 0;
        if (this.alternateRow1.getSelectedPosition() > 0) {
            selectedPosition2 = 1;
        }
        this.alternateRow2.setVisible(selectedPosition2 != 0);
        this.alternateRow1.setPlacement(2, selectedPosition2);
    }

    @Override
    public void onClick(View view) {
        // Only the apply button is handled; dismissDialog returns null, so the field is cleared.
        if (view.getId() == ResourceIds.applyButton) {
            this.dialog = dismissDialog();
        }
    }
}
