/*
 * Manages list-picker dialogs keyed by an integer dialog type, each held as a
 * KeyboardDialogFragment in the designer's fragment cache. The static entry points look up the
 * cached fragment through DesignerApp.getDesignerOrNull and return a neutral value (empty list,
 * -1, "", false) or do nothing when the designer or the fragment is absent. showDialog builds a
 * fragment once per type through setupDialog, which creates a custom Dialog holding a grid of
 * ChoiceListAdapter items, a SpinnerRow, an OptionRow and a KeyboardView. Later calls reuse that
 * dialog, reload the preselection and show it through the activity's fragment manager.
 * onCreateDialog hands the prebuilt Dialog to the DialogFragment machinery.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.core.DesignerApp;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.LanguageCharacters;
import app.core.SortItem;
import app.core.StyleHelper;
import app.core.StringResources;
import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardKey;
import app.keyboard2.KeyboardTestRunner;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.KeyboardLoadTask;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ThemeResIds;

import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import de.renrivia.keyboarddesigner.Controls.SpinnerRow;
import de.renrivia.keyboarddesigner.Controls.UIControls;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KeyboardDialogFragment extends DialogFragment implements View.OnClickListener, DialogInterface.OnShowListener {
    /**
     * Built by setupDialog and returned from onCreateDialog; it stays null when setup returned
     * early or the type is unknown, and showDialog then drops the fragment from the cache.
     */
    private Dialog dialog;
    private ChoiceListAdapter listAdapter;
    /**
     * Message code posted with this fragment when the ResourceIds.C button is clicked; the value 8
     * suppresses the message. It is set only in setupDialog, so the first showDialog call per type
     * fixes it.
     */
    private int actionId;
    private SpinnerRow layoutHelper;
    private OptionRow sideAdapter;
    private KeyboardView keyboardView;
    private GridView gridView;
    private TextView titleView;
    /**
     * Static, so it is shared by every fragment. It holds the design last passed to
     * setKeyboardDesign and is not cleared by clearDialogs.
     */
    private static KeyboardDesign currentKeyboard;

    public KeyboardDialogFragment() {}

    // Accessors used by the layout listener
    static Dialog getDialog(KeyboardDialogFragment fragment) {
        return fragment.dialog;
    }

    static GridView getGridView(KeyboardDialogFragment fragment) {
        return fragment.gridView;
    }

    /**
     * Forwards to applyGridHeight of the cached fragment, which changes nothing unless
     * DesignerApp.isLimitReached() is true.
     */
    public static void updateGridHeight(float availableHeight, int dialogType) {
        UIControls designer = DesignerApp.getDesignerOrNull();
        if(designer == null) return;
        KeyboardDialogFragment fragment = designer.getCachedFragment(dialogType);
        if(fragment == null) return;
        fragment.applyGridHeight(availableHeight);
    }

    public static void dismissDialog(int dialogType) {
        UIControls designer = DesignerApp.getDesignerOrNull();
        if (designer != null) {
            KeyboardDialogFragment fragment = designer.getCachedFragment(dialogType);
            if (fragment != null) {
                fragment.hideDialog();
            }
        }
    }

    /**
     * The fragment stays in the cache after hiding, so a later showDialog for the same type shows
     * this same dialog again.
     */
    private void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog.hide();
        }
    }

    /**
     * Each cached dialog is passed to UIControls.dismissDialog and the return value is stored back
     * into the fragment. Emptying the cache afterwards makes the next showDialog for any type
     * build a new fragment through setupDialog.
     */
    public static void clearDialogs() {
        UIControls designer = DesignerApp.getDesignerOrNull();
        if (designer != null) {
            for (Map.Entry entry : (Set<Map.Entry>) designer.getFragmentCache().entrySet()) {
                KeyboardDialogFragment dialogFragment = (KeyboardDialogFragment) entry.getValue();
                if (dialogFragment != null) {
                    dialogFragment.dialog = UIControls.dismissDialog(dialogFragment.dialog);
                }
            }
            designer.getFragmentCache().clear();
        }
    }

    /**
     * Ratio of the type 3 keyboard view's width to the screen width; for example 972 px on a 1080
     * px screen gives 0.9. It returns 0 without a designer and 1.0 when the fragment, its view or
     * a positive screen width is missing, which also avoids dividing by zero.
     */
    public static float getDialogScale() {
        UIControls designer = DesignerApp.getDesignerOrNull();
        if (designer == null) return 0;
        KeyboardDialogFragment fragment = designer.getCachedFragment(3);
        return (fragment == null || fragment.keyboardView == null || StyleHelper.getScreenWidth() <= 0 ? 1.0f : (float) fragment.keyboardView.getWidth() / (float) StyleHelper.getScreenWidth());
    }

    public static KeyboardDesign getCurrentKeyboard() {
        return currentKeyboard;
    }

    /**
     * When the adapter reports every item selected, the result is an empty list rather than the
     * full id list, the same result as when no fragment is cached.
     */
    public static List getDialogItems(int dialogType) {
        UIControls designer = DesignerApp.getDesignerOrNull();
        if(designer == null) return new ArrayList<>();
        KeyboardDialogFragment fragment = designer.getCachedFragment(dialogType);
        return fragment == null || fragment.listAdapter == null ? new ArrayList<>() : (fragment.listAdapter.isAllSelected() ? new ArrayList<>() : fragment.listAdapter.getSelectedIds());
    }

    /**
     * Same rules as getDialogItems, but it returns the selected names.
     */
    public static List getSelectedItems(int dialogType) {
        UIControls designer = DesignerApp.getDesignerOrNull();
        if(designer == null) return new ArrayList<>();
        KeyboardDialogFragment fragment = designer.getCachedFragment(dialogType);
        return fragment == null || fragment.listAdapter == null ? new ArrayList<>() : (fragment.listAdapter.isAllSelected() ? new ArrayList<>() : fragment.listAdapter.getSelectedNames());
    }

    /**
     * Unlike the two methods above, there is no all-selected shortcut: the adapter's rule
     * selection is always returned when a fragment exists.
     */
    public static List getAllItems(int dialogType) {
        UIControls designer = DesignerApp.getDesignerOrNull();
        if(designer == null) return new ArrayList<>();
        KeyboardDialogFragment fragment = designer.getCachedFragment(dialogType);
        return fragment == null || fragment.listAdapter == null ? new ArrayList<>() : (fragment.listAdapter.getSelectedRules());
    }

    public static int getDialogPosition(int dialogType) {
        UIControls designer = DesignerApp.getDesignerOrNull();
        if(designer == null) return -1;
        KeyboardDialogFragment fragment = designer.getCachedFragment(dialogType);
        return fragment == null ? -1 : fragment.getPosition();
    }

    public static String getDialogText(int dialogType) {
        UIControls designer = DesignerApp.getDesignerOrNull();
        if(designer == null) return "";
        KeyboardDialogFragment fragment = designer.getCachedFragment(dialogType);
        // Text of the spinner row's selected value, or "" when there is no fragment or no
        // selection.
        return fragment != null && fragment.layoutHelper.getSelectedValue() != null ? fragment.layoutHelper.getSelectedValue().toString() : "";
    }

    /**
     * Replaces this fragment's dialog with a newly built one. It returns before building when
     * there is no main activity, which leaves dialog null for showDialog to detect. A
     * descriptionResId of -1 hides the option row, null spinnerEntries hide the spinner's apply
     * control, and displayMode 1 shows the title button. The window is given 90% of the screen
     * width, so 1080 px gives 972 px.
     */
    private void setupDialog(int dialogType, int titleResId, List titles, int descriptionResId, int displayMode, int actionId, int choiceNameResId, int choiceValueResId, boolean hasTop, List choiceNames, boolean applyVisible, boolean hasApply, int spinnerDescriptionResId, List spinnerEntries, int spinnerIdString, boolean checkable, List checkNames, List textNames) {
        if(DesignerApp.getMainActivity() == null) return;
        // The previous dialog is hidden before the field is overwritten so it does not remain on
        // screen with no reference to it.
        if (dialog != null) {
            this.hideDialog();
        }
        dialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.a);
        dialog.setCancelable(true);
        dialog.setContentView(LayoutResIds.H);
        if (dialog.getWindow() != null)
            dialog.getWindow().getAttributes().width = (int) (StyleHelper.getScreenWidth() * 0.9f);
        dialog.findViewById(ResourceIds.E5).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.k1 : DrawableResIds.l1);
        // onShow re-anchors the assistant popup to this dialog when the popup is showing.
        dialog.setOnShowListener(this);
        this.actionId = actionId;
        layoutHelper = new SpinnerRow(spinnerDescriptionResId, dialog.findViewById(ResourceIds.oc), spinnerEntries, spinnerIdString);
        layoutHelper.setApplyVisible((spinnerEntries != null));
        layoutHelper.setApply(0, 0);
        StyleHelper.setTextResource(dialog.findViewById(ResourceIds.Mh), titleResId);
        dialog.findViewById(ResourceIds.r4).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.k2 : DrawableResIds.j2);
        gridView = dialog.findViewById(ResourceIds.j2);
        dialog.findViewById(ResourceIds.Z5).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.g2 : DrawableResIds.f2);
        listAdapter = new ChoiceListAdapter(dialog.getContext(), titles, dialogType, displayMode, choiceNameResId, choiceNames, applyVisible, hasApply, checkable, checkNames, textNames);
        gridView.setAdapter(listAdapter);
        // One-shot listener that runs after the first layout, when child positions are known. It
        // sizes the grid to the bottom of its last child and, for any type except 0, shrinks the
        // scroll container to match when the content is shorter. For example, a last child ending
        // at 400 inside a scroll view set to 600 sets both heights to 400 and hides view V1.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so later relayouts do not resize the grid
                // again.
                KeyboardDialogFragment.getGridView(KeyboardDialogFragment.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup vg = KeyboardDialogFragment.getGridView(KeyboardDialogFragment.this);
                // With no children, getChildAt(-1) returns null and no size is changed.
                View lastView = vg.getChildAt(vg.getChildCount() - 1);
                if(lastView != null) {
                    KeyboardDialogFragment.getGridView(KeyboardDialogFragment.this).setLayoutParams
                            (new LinearLayout.LayoutParams(-1, lastView.getBottom()));
                    ScrollView sv = KeyboardDialogFragment.getDialog(KeyboardDialogFragment.this).findViewById(ResourceIds.Z5);
                    boolean setting = lastView.getBottom() < sv.getLayoutParams().height;
                    if (setting) {
                        // Type 0 keeps its scroll container height even when its content is
                        // shorter; only the V1 visibility follows the comparison.
                        if(dialogType != 0)
                            sv.getLayoutParams().height = lastView.getBottom();
                    }
                    KeyboardDialogFragment.getDialog(KeyboardDialogFragment.this).findViewById(ResourceIds.V1).setVisibility(setting ? View.GONE : View.VISIBLE);
                }
            }
        });
        titleView = StyleHelper.styleTextButton(dialog.findViewById(ResourceIds.Df), listAdapter);
        // Only display mode 1 shows the title button; updateTitle later sets its text from the
        // adapter's all-selected state.
        titleView.setVisibility(displayMode == 1 ? View.VISIBLE : View.GONE);
        keyboardView = dialog.findViewById(ResourceIds.D2);
        // Touches on the keyboard preview go to the shared KeyboardHandler instance.
        keyboardView.setOnTouchListener(KeyboardHandler.getInstance());
        dialog.findViewById(ResourceIds.O3).setVisibility(hasTop ? View.VISIBLE : View.GONE);
        dialog.findViewById(ResourceIds.O3).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.e2 : DrawableResIds.d2);
        StyleHelper.styleTextPrimary(dialog.findViewById(ResourceIds.yd));
        sideAdapter = new OptionRow(-1, dialog.findViewById(ResourceIds.G7), descriptionResId, choiceValueResId);
        sideAdapter.setVisible(descriptionResId != -1);
        sideAdapter.setAction(0, 0);
        // Both buttons share onClick, which tells them apart by view id.
        StyleHelper.styleButton((Button) dialog.findViewById(ResourceIds.C), this);
        StyleHelper.styleButton((Button) dialog.findViewById(ResourceIds.B), this);
        // A non-positive height makes applyGridHeight use the measured height of view O3 instead
        // of a supplied keyboard height.
        applyGridHeight(-1.f);
    }

    /**
     * Reports the option row's check state, or false when there is no designer or fragment.
     */
    public static boolean isDialogChecked(int dialogType) {
        UIControls designer = DesignerApp.getDesignerOrNull();
        if(designer == null) return false;
        KeyboardDialogFragment fragment = designer.getCachedFragment(dialogType);
        return fragment != null && fragment.isChecked();
    }

    public static void updateDialogLists(List titles, List choiceNames, List checkNames, int dialogType) {
        UIControls designer = DesignerApp.getDesignerOrNull();
        if(designer == null) return;
        KeyboardDialogFragment fragment = designer.getCachedFragment(dialogType);
        if (fragment != null) {
            fragment.refreshLists(titles, choiceNames, checkNames);
        }
    }

    public static void refreshDialog(int dialogType) {
        UIControls designer = DesignerApp.getDesignerOrNull();
        if(designer == null) return;
        KeyboardDialogFragment fragment = designer.getCachedFragment(dialogType);
        if (fragment != null) {
            fragment.refreshViews();
        }
    }

    /**
     * Both members are null-guarded; markPending is followed only by a posted redraw of the
     * keyboard preview, not by an adapter notification.
     */
    private void refreshViews() {
        if(listAdapter != null)
            listAdapter.markPending();
        if(keyboardView != null)
            keyboardView.postInvalidate();
    }

    public static void setDialogFlag(boolean mode, int dialogType) {
        UIControls designer = DesignerApp.getDesignerOrNull();
        if(designer == null) return;
        KeyboardDialogFragment fragment = designer.getCachedFragment(dialogType);
        if (fragment != null) {
            fragment.setFlag(mode);
        }
    }

    private void setFlag(boolean mode) {
        sideAdapter.setChecked(mode);
    }

    /**
     * Toggles whether the option row's check box is enabled; setupKeyboardDialog drives it from
     * hasEnter.
     */
    private void setExtraFlag(boolean mode) {
        sideAdapter.setCheckEnabled(mode);
    }

    /**
     * A null preselection is passed through as null; otherwise the list goes through
     * ImmutableLists.copyToUnmodifiableList. notifyDataSetInvalidated then makes the grid rebuild
     * its item views.
     */
    private void updateItems(List newData) {
        listAdapter.loadSelection(newData == null ? null : ImmutableLists.copyToUnmodifiableList(newData));
        listAdapter.notifyDataSetInvalidated();
    }

    /**
     * The fragment is cached before setup, so a failed setup is undone at the dialog null check
     * below. Types 0 to 3 have setups; any other type leaves dialog null, and nothing is shown.
     * Case 0 ignores the caller's actionId and preselect and passes its own values. Cases 1 and 2
     * use the caller's values, show the title button and hide the option row.
     */
    public static void showDialog(int dialogType, List preselect, int actionId) {
        UIControls designer = DesignerApp.getDesignerOrNull();
        if (designer == null) return;
        KeyboardDialogFragment fragment = designer.getCachedFragment(dialogType);
        if(fragment == null) {
            fragment = new KeyboardDialogFragment();
            designer.getFragmentCache().put(dialogType, fragment);
            switch (dialogType) {
                case 0: {
                    fragment.setupDialog(dialogType, ResourceIds2.res_7f140635, SortItem.withEmptyLabels(KeyboardLoadTask.getLayoutTypes()),
                            ResourceIds2.res_7f14063c, 0, 81, 206, 8, true, null,
                            false, false, -1, null, 8, false,
                            null, null);
                    break;
                }
                case 1: {
                    fragment.setupDialog(dialogType, ResourceIds2.res_7f140636, SortItem.withEmptyLabels(FileUtils.getLanguages(false)),
                            -1, 1, actionId, 8, 8, false, preselect,
                            false, true, -1, null, 8, false,
                            null, null);
                    break;
                }
                case 2: {
                    fragment.setupDialog(dialogType, ResourceIds2.res_7f140637, SortItem.withEmptyLabels(KeyboardKey.getSymbolOptions()),
                            -1, 1, actionId, 8, 8, false, preselect,
                            false, true, -1, null, 8, false,
                            null, null);

                    break;
                }
                case 3: {
                    // Type 3 takes three sorted key lists from the current design and matches them
                    // against the character entries for the current language code to form the grid
                    // titles. pairsA and pairsB also become the check names and text names.
                    KeyboardDesign record = FileUtils.getCurrentDesignRecord();
                    List pairsA = record.collectSortedKeysA();
                    List pairsB = record.collectSortedKeysB();
                    List pairsC = record.collectSortedKeysC();
                    List matchedKeys = LanguageCharacters.matchKeys
                            (LanguageCharacters.entriesFor(FileUtils.getLanguageCode()), pairsA, pairsB, pairsC);
                    LanguageCharacters.matchKeys
                            (LanguageCharacters.entriesFor(FileUtils.getLanguageCode()), pairsA, pairsB, pairsC);
                    fragment.setupDialog(dialogType, ResourceIds2.res_7f140638, LanguageCharacters.toPairs(matchedKeys),
                            ResourceIds2.res_7f14063a, 1, actionId, 209, 211, true, preselect,
                            false, false, ResourceIds2.res_7f140744, LanguageCharacters.getLanguages(),
                            210, true, pairsA, pairsB);
                    break;
                }
            }
        }
        // Covers setupDialog returning early and dialog types with no case, so no empty fragment
        // stays cached.
        if (fragment.dialog == null) {
            designer.getFragmentCache().remove(dialogType);
            return;
        }
        // The preselection and title are refreshed on every show, including when a cached fragment
        // is reused.
        fragment.updateItems(preselect);
        KeyboardDialogFragment.updateTitle(dialogType);
        StyleHelper.resizeDialog(fragment.dialog, fragment.dialog.findViewById(ResourceIds.t1));
        if(DesignerApp.getMainActivity() != null) {
            // An already-added fragment is removed first, because show adds it again and adding a
            // fragment twice throws IllegalStateException.
            if (fragment.isAdded())
                DesignerApp.getMainActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            fragment.show(DesignerApp.getMainActivity().getSupportFragmentManager(), "");
        }
        if(KeyboardDatabase.isLoaded())
            KeyboardTestRunner.onInputEvent(2, 0);
    }

    /**
     * The cached fragment is looked up with actionId as its dialog type. After the design,
     * language and enter flag are applied, the grid height is recomputed with the design's height
     * used in place of the measured O3 height.
     */
    public static void setupKeyboardDialog(KeyboardDesign keyboardDesign, boolean hasEnter, String language, List currentLayout, int actionId) {
        UIControls designer = DesignerApp.getDesignerOrNull();
        if(designer == null) return;
        KeyboardDialogFragment fragment = designer.getCachedFragment(actionId);
        if (fragment != null) {
            fragment.setKeyboardDesign(keyboardDesign);
            fragment.keyboardView.setUsedLanguage(language);
            fragment.setExtraFlag(hasEnter);
            if(currentLayout != null) fragment.listAdapter.loadSelection(currentLayout);
            keyboardDesign.invalidate();
            KeyboardView.invalidateViewById(ResourceIds.D2);
            updateGridHeight(keyboardDesign.getHeight(), actionId);
        }
    }

    /**
     * The design gets 90% of the screen width minus dpToPixels(26), matching the dialog width from
     * setupDialog. For example, 1080 px gives 972, and with 52 px for 26 dp that is 920.
     */
    private void setKeyboardDesign(KeyboardDesign current) {
        currentKeyboard = current;
        keyboardView.setKeyboardDesignToDraw(current);
        current.setMaxKeys((int) (StyleHelper.getScreenWidth() * 0.9f - StyleHelper.dpToPixels(26.0f)));
        current.invalidate();
        keyboardView.postInvalidate();

    }

    /**
     * The title text depends on whether the adapter reports every item selected; there is no
     * change when the fragment or its adapter is missing.
     */
    public static void updateTitle(int type) {
        UIControls designer = DesignerApp.getDesignerOrNull();
        if(designer == null) return;
        KeyboardDialogFragment fragment = designer.getCachedFragment(type);
        if (fragment != null) {
            if(fragment.listAdapter != null) {
                fragment.titleView.setText(StringResources.getString2
                        (fragment.listAdapter.isAllSelected() ? ResourceIds2.res_7f140165 : ResourceIds2.res_7f140163));
            }
        }
    }

    /**
     * Runs only when DesignerApp.isLimitReached() is true. It starts from screen height minus
     * usable width minus navigation bar height, then subtracts each visible part: the spinner row,
     * r4, yd, O3 (the given height when positive), the option row (at least 40 dp) and twice
     * dpToPixels(52). For example, 2000 - 1080 - 100 = 820, minus r4 at 100 and 208 for the two
     * rows, gives 512. A last child ending at 400 caps this at 400.
     */
    public void applyGridHeight(float height) {
        if(DesignerApp.isLimitReached()) {
            float scaledHeight = StyleHelper.getScreenHeight() - StyleHelper.getUsableWidth() - StyleHelper.getNavigationBarHeight();
            scaledHeight -= (layoutHelper.isRowVisible() ? layoutHelper.getRowHeight() : 0);
            scaledHeight -= dialog.findViewById(ResourceIds.r4).getHeight();
            scaledHeight -= (dialog.findViewById(ResourceIds.yd).getVisibility() == View.VISIBLE ? dialog.findViewById(ResourceIds.yd).getHeight() : 0);
            scaledHeight -= ((dialog.findViewById(ResourceIds.O3).getVisibility() == View.VISIBLE ? (!(height > 0) ? dialog.findViewById(ResourceIds.O3).getHeight() : height) : 0));
            scaledHeight -= (sideAdapter.isVisible() ? Math.max(sideAdapter.getHeight(), StyleHelper.dpToPixels(40.f)) : 0);
            scaledHeight -= (StyleHelper.dpToPixels(52) * 2);
            // The cap applies only when getChildAt returns a view for index getCount() - 1, that
            // is, when the last item is laid out as a child.
            if(gridView.getChildAt(gridView.getCount() - 1) != null)
                scaledHeight = Math.min(gridView.getChildAt(gridView.getCount() - 1).getBottom(), scaledHeight);
            // The float result is truncated by the int cast before it becomes the scroll
            // container's height.
            dialog.findViewById(ResourceIds.Z5).getLayoutParams().height = (int) scaledHeight;
        }
    }

    public int getPosition() {
        return listAdapter.getSelectedId();
    }

    public boolean isChecked() {
        return sideAdapter.isChecked();
    }

    /**
     * The rule selection is cleared before the item, rule and pending lists are replaced. The
     * height is then recomputed from the keyboard view's current height, and the scroll
     * container's height is copied onto the grid so both match. The copy happens even when
     * applyGridHeight changed nothing.
     */
    public void refreshLists(List titles, List choiceNames, List checkNames) {
        listAdapter.clearRuleSelection();
        listAdapter.setItems(titles);
        listAdapter.setRuleOptions(choiceNames);
        listAdapter.setPendingItems(checkNames);
        listAdapter.notifyDataSetInvalidated();
        gridView.postInvalidate();
        applyGridHeight(keyboardView.getHeight());
        dialog.findViewById(ResourceIds.j2).getLayoutParams().height = dialog.findViewById(ResourceIds.Z5).getLayoutParams().height;

    }

    /**
     * Both buttons hide the dialog. Only the ResourceIds.C button also posts actionId with this
     * fragment, and it does not when actionId is 8.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.C) {
            hideDialog();
            if (actionId != 8) {
                KeyboardHandler.sendMessageWithObject(actionId, this);
            }
        }
        if (view.getId() == ResourceIds.B) {
            hideDialog();
        }
    }

    /**
     * When the assistant popup is showing, it is shown again against this dialog's decor view once
     * the dialog window exists.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        if(AssistantPopup.isShowing()) {
            if(dialog != null && dialog.getWindow() != null)
                AssistantPopup.showInstance(dialog.getWindow().getDecorView());
        }
    }

    /**
     * The dialog built in setupDialog is handed to DialogFragment; the default dialog is used only
     * when none was built.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        return dialog;
    }
}
