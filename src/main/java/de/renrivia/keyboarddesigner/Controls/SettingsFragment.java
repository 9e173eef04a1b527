/*
 * Builds and maintains a settings screen made of row controls: purchase options, action rows,
 * status rows, a header switch, a counter grid and a text row. onCreateView inflates the layout
 * once and posts a ViewRefreshTask2 to the main activity's UI thread. The rows are constructed in
 * buildViews, which sets the shared viewsBuilt flag that applyTheme and scheduleViewBuild check.
 * Later refreshes are also posted as tasks built on this fragment (SettingsFragmentUpdateTask,
 * ViewUpdateTask2), and the static run* methods give outside code access to the private build,
 * option-refresh and status-icon methods. onDestroyView clears rootView and the flag so the next
 * onCreateView inflates and builds again.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import de.renrivia.keyboarddesigner.KDHolder;

import app.res.DrawableResIds;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import app.core.DesignerApp;
import app.core.Entitlements;
import app.core.KeyboardDatabase;
import app.core.StyleHelper;
import app.core.StringResources;

import app.ui.AssistantPopup;
import app.ui.ViewRefreshTask2;
import app.ui.ViewUpdateTask2;
import app.ui.SettingsFragmentUpdateTask;
import app.ui.TextRow;

public class SettingsFragment extends Fragment implements DialogInterface.OnShowListener {

    /**
     * Inflated layout. It is inflated only while null, so repeated onCreateView calls reuse it,
     * and every row is bound to a view found inside it; onDestroyView sets it back to null.
     */
    private View rootView;

    /**
     * Header switch. Its FIRST state is what selectHeader applies and what isHeaderSelected
     * reports.
     */
    private TriStateControl headerRow;
    private ActionRowPanel itemRow;
    private ActionRowPanel itemGroup;

    /**
     * Purchase rows. Each subtitle shows either the owned text or a price string from the billing
     * manager, and refreshOptionValues recomputes them.
     */
    private ActionRowPanel primaryOptionItem;
    private ActionRowPanel secondaryOptionItem;
    private ActionRowPanel tertiaryOptionItem;
    private ActionRowPanel itemPanel;
    private ActionRowPanel firstActionItem;
    private ActionRowPanel secondActionItem;

    private ActionRowPanel panelOptionItem;
    private ActionRowPanel thirdActionItem;
    private ActionRowPanel fourthActionItem;
    private ActionRowPanel fifthActionItem;
    private ActionRowPanel sixthActionItem;
    private TextRow         switchItem;
    private GridControl     counterItem;
    /**
     * Status rows. updateStatusIcons shows them only while the error-message setting is non-empty.
     */
    private ActionRowPanel  firstStatusItem;
    private ActionRowPanel secondStatusItem;
    private ActionRowPanel thirdStatusItem;
    /**
     * Becomes true only as the last step of buildViews, so it stays false if the build throws
     * partway; it goes back to false in onDestroyView.
     */
    private boolean viewsBuilt = false;

    /**
     * Called from onDestroyView so that a later scheduleViewBuild is not blocked by a build that
     * belonged to the discarded view.
     */
    public void resetViewsBuilt() {
        viewsBuilt = false;
    }

    /**
     * Each of these three hides only the progress indicator and does nothing before the row
     * exists; the clear...Now variants below call clear() on the row instead.
     */
    public void clearPrimaryOptionItem(){
        if (primaryOptionItem != null) primaryOptionItem.hideProgress();
    }
    public void clearSecondaryOptionItem(){
        if (secondaryOptionItem != null) secondaryOptionItem.hideProgress();
    }
    public void clearTertiaryOptionItem(){
        if (tertiaryOptionItem != null) tertiaryOptionItem.hideProgress();
    }

    /**
     * Every row field is null until buildViews runs, so the early return is what keeps the
     * dereferences below from failing. Each row receives the same current DesignerApp.isDarkMode()
     * value.
     */
    public void applyTheme() {
        if (!viewsBuilt) return;
        headerRow.applyState(DesignerApp.isDarkMode());
        itemRow.updateContent(DesignerApp.isDarkMode());
        itemGroup.updateContent(DesignerApp.isDarkMode());
        itemPanel.updateContent(DesignerApp.isDarkMode());
        panelOptionItem.updateContent(DesignerApp.isDarkMode());
        counterItem.refreshGrid(DesignerApp.isDarkMode());
        switchItem.applyTheme(DesignerApp.isDarkMode());
        primaryOptionItem.updateContent(DesignerApp.isDarkMode());
        secondaryOptionItem.updateContent(DesignerApp.isDarkMode());
        tertiaryOptionItem.updateContent(DesignerApp.isDarkMode());
        firstActionItem.updateContent(DesignerApp.isDarkMode());
        secondActionItem.updateContent(DesignerApp.isDarkMode());
        thirdActionItem.updateContent(DesignerApp.isDarkMode());
        fourthActionItem.updateContent(DesignerApp.isDarkMode());
        firstStatusItem.updateContent(DesignerApp.isDarkMode());
        secondStatusItem.updateContent(DesignerApp.isDarkMode());
        thirdStatusItem.updateContent(DesignerApp.isDarkMode());
        fifthActionItem.updateContent(DesignerApp.isDarkMode());
        sixthActionItem.updateContent(DesignerApp.isDarkMode());
    }

    /**
     * Nothing here is specific to the secondary row. It delegates to refreshOnUiThread, which
     * posts one SettingsFragmentUpdateTask for the whole fragment.
     */
    public void refreshSecondaryOptionItem() {
        refreshOnUiThread();
    }

    /**
     * Dereferences the rows without null checks, so it must run only after buildViews. buildViews
     * and updateStatusIcons call it with the theme-setting result.
     */
    public void setSwitchState(boolean enabled) {
        // The header is the switch itself and stays enabled, so it can turn the rows on again.
        headerRow.setEnabled(true);
        itemRow.setEnabled(enabled);
        itemGroup.setEnabled(enabled);
        primaryOptionItem.setEnabled(enabled);
        secondaryOptionItem.setEnabled(enabled);
        tertiaryOptionItem.setEnabled(enabled);
        itemPanel.setEnabled(enabled);
        firstActionItem.setEnabled(enabled);
        secondActionItem.setEnabled(enabled);
        panelOptionItem.setEnabled(enabled);
        thirdActionItem.setEnabled(enabled);
        fourthActionItem.setEnabled(enabled);
        fifthActionItem.setEnabled(enabled);
        sixthActionItem.setEnabled(enabled);
    }

    /**
     * Does nothing when KDHolder has no main activity; otherwise it queues a ViewUpdateTask2 on
     * that activity's UI thread instead of running it inline.
     */
    public void scheduleIconUpdate() {
        if (KDHolder.getMainActivity() == null) return;
        Activity activity = KDHolder.getMainActivity();
        activity.runOnUiThread(new ViewUpdateTask2(this));
    }

    /**
     * Two settings drive this method. A non-empty error-message string shows the top image and the
     * three status rows; for example, length 3 gives statusIcon and VISIBLE, and length 0 gives a
     * transparent image and GONE. Then a theme setting above zero enables the rows and selects the
     * header.
     */
    private void updateStatusIcons() {
        UIControls designer = DesignerApp.getDesignerOrNull();
        boolean shouldShow = false;
        // The top image is changed only when both the designer and its top image view exist;
        // otherwise the image is skipped and the status-row logic still runs.
        if (designer != null && DesignerApp.getDesignerOrNull().getTopImageView() != null){
            DesignerApp.getDesignerOrNull().getTopImageView().setImageResource(KeyboardDatabase.getSettingString(KeyboardDatabase.ERROR_MESSAGE_TYPE).length() > 0 ? DrawableResIds.statusIcon : android.R.color.transparent);
            shouldShow = KeyboardDatabase.getSettingString(KeyboardDatabase.ERROR_MESSAGE_TYPE).length() > 0;
            DesignerApp.getDesignerOrNull().getTopImageView().setVisibility(shouldShow?View.VISIBLE:View.GONE);
        }
        // Status rows may not exist yet; failures here are ignored
        try {
            firstStatusItem.setRowVisibility(KeyboardDatabase.getSettingString(KeyboardDatabase.ERROR_MESSAGE_TYPE).length() > 0 ? View.VISIBLE : View.GONE);
            secondStatusItem.setRowVisibility(KeyboardDatabase.getSettingString(KeyboardDatabase.ERROR_MESSAGE_TYPE).length() > 0 ? View.VISIBLE : View.GONE);
            thirdStatusItem.setRowVisibility(KeyboardDatabase.getSettingString(KeyboardDatabase.ERROR_MESSAGE_TYPE).length() > 0 ? View.VISIBLE : View.GONE);
        } catch (final Exception exception){

        }
        // The first status row's subtitle is formatted from the current setting's message, and
        // only when a current setting exists.
        if (KeyboardDatabase.currentSetting() != null) {
            firstStatusItem.setSubtitle(StringResources.formatResource(ResourceIds2.firstStatusTitle, KeyboardDatabase.currentSetting().message));
        }
        scheduleIconUpdate();
        // shouldShow now holds the theme test. For example, a setting of 1 enables the rows and
        // selects the header, while 0 disables them and leaves the header's state as it was.
        shouldShow =  (KeyboardDatabase.getSettingInt(KeyboardDatabase.settingIdTheme) > 0);
        setSwitchState(shouldShow);
        if (shouldShow) selectHeader();
    }

    /**
     * Requires rootView to be non-null, since every row is bound through rootView.findViewById.
     * The rows are constructed first, then the UI-thread refresh is posted and the listener is
     * registered, and viewsBuilt is set last.
     */
    private void buildViews() {
        headerRow = new TriStateControl(ResourceIds2.headerRowTitle, ResourceIds2.headerRowText, ResourceIds2.headerRowInfo, rootView.findViewById(ResourceIds.headerRow), 127);
        headerRow.setPendingCodes(ResourceIds2.headerRowHelp,ResourceIds2.headerRowHelpDetail);
        headerRow.setSubMode(1);
        itemRow = new ActionRowPanel(-1, ResourceIds2.itemRowText, ResourceIds2.itemRowInfo, rootView.findViewById(ResourceIds.itemRow), 138);
        itemRow.setPendingAction(ResourceIds2.itemRowHelp, -1);
        itemRow.setSubMode(2);
        itemGroup = new ActionRowPanel( -1, ResourceIds2.itemGroupText, ResourceIds2.itemGroupInfo, rootView.findViewById(ResourceIds.itemGroup), 256,DrawableResIds.rowIcon);
        itemGroup.setPendingAction(ResourceIds2.itemGroupHelp, -1);
        itemGroup.setSubMode(3);
        itemPanel = new ActionRowPanel(ResourceIds2.itemPanelTitle, ResourceIds2.itemPanelText, ResourceIds2.itemPanelInfo, rootView.findViewById(ResourceIds.itemPanel), 105);
        itemPanel.setLabel(ResourceIds2.purchaseNote);
        itemPanel.setPendingAction(ResourceIds2.itemPanelHelp, ResourceIds2.itemPanelHelpDetail);
        itemPanel.setSubMode(1);
        // The style row starts selected only when a purchase is allowed.
        itemPanel.applySelected(Entitlements.isPurchaseAllowed());
        panelOptionItem = new ActionRowPanel( ResourceIds2.panelOptionTitle, ResourceIds2.panelOptionText, ResourceIds2.panelOptionInfo, rootView.findViewById(ResourceIds.panelOption), 110, DrawableResIds.rowIcon);
        panelOptionItem.setLabel(ResourceIds2.purchaseNote );
        panelOptionItem.setPendingAction(ResourceIds2.panelOptionHelp, -1);
        // Sub mode 2 when a purchase is allowed and 1 otherwise; refreshOptionValues reapplies the
        // same rule later.
        panelOptionItem.setSubMode(Entitlements.isPurchaseAllowed()?2:1);
        counterItem = new GridControl( -1, rootView.findViewById(ResourceIds.counterItem));
        counterItem.setSubMode(Entitlements.isPurchaseAllowed()?2:3);
        switchItem = new TextRow( -1, ResourceIds2.switchItemText,  rootView.findViewById(ResourceIds.switchItem));
        switchItem.applySelected(Entitlements.isPurchaseAllowed());
        switchItem.resetExtraColor();
        switchItem.setSubMode(3);
        // Text choice: the owned text if a purchase is allowed, otherwise the alternate price text
        // on devices with a vibrator, otherwise the plain price text. The button id is -1 once
        // owned.
        primaryOptionItem = new ActionRowPanel( ResourceIds2.primaryOptionTitle, Entitlements.isPurchaseAllowed() ? ResourceIds2.optionOwnedText : DesignerApp.hasVibrator() ? ResourceIds2.primaryOptionPriceAlt : ResourceIds2.primaryOptionPrice , ResourceIds2.optionInfo, rootView.findViewById(ResourceIds.primaryOption), 103, DrawableResIds.rowIcon, Entitlements.isPurchaseAllowed() ? -1 : ResourceIds2.primaryOptionButton, 104);
        // The price argument is an empty string while no billing manager exists, so the subtitle
        // can be formatted before billing is available.
        primaryOptionItem.setSubtitle(Entitlements.isPurchaseAllowed() ? StringResources.getString2(ResourceIds2.optionOwnedText) : StringResources.formatResource(DesignerApp.hasVibrator() ? ResourceIds2.primaryOptionPriceAlt : ResourceIds2.primaryOptionPrice, DesignerApp.getBillingManager() == null ? "" : DesignerApp.getBillingManager().getDesignPrice()));
        primaryOptionItem.setLabel(ResourceIds2.purchaseNote );
        primaryOptionItem.setPendingAction(ResourceIds2.primaryOptionHelp, -1);
        primaryOptionItem.setSubMode(0);
        secondaryOptionItem = new ActionRowPanel( ResourceIds2.secondaryOptionTitle, Entitlements.isLicenseValid() ? ResourceIds2.optionOwnedText : ResourceIds2.secondaryOptionPrice , ResourceIds2.optionInfo, rootView.findViewById(ResourceIds.secondaryOption), 113, DrawableResIds.rowIcon, Entitlements.isPurchaseAllowed() ? -1 : ResourceIds2.secondaryOptionButton, 112);
        secondaryOptionItem.setSubtitle(Entitlements.isLicenseValid() ?  StringResources.getString2(ResourceIds2.optionOwnedText) : StringResources.formatResource(ResourceIds2.secondaryOptionPrice, DesignerApp.getBillingManager() == null ? "" : DesignerApp.getBillingManager().getKeyboardPrice()));
        secondaryOptionItem.setLabel(ResourceIds2.secondaryOptionNote);
        secondaryOptionItem.setPendingAction(ResourceIds2.secondaryOptionHelp, -1);
        // The warning hint is added only when DesignerApp reports the option as disabled.
        if (!DesignerApp.isOptionEnabled()) secondaryOptionItem.setHintText(ResourceIds2.secondaryOptionWarning);
        secondaryOptionItem.setSubMode(0);
        tertiaryOptionItem = new ActionRowPanel( ResourceIds2.tertiaryOptionTitle, ResourceIds2.tertiaryOptionPrice , ResourceIds2.tertiaryOptionInfo, rootView.findViewById(ResourceIds.tertiaryOption), 114, -1, ResourceIds2.tertiaryOptionButton, 115);
        // Ownership of this row is tested through Entitlements.checkFlags(4), not through the
        // purchase or license checks used above.
        tertiaryOptionItem.setSubtitle(Entitlements.checkFlags(4) ? StringResources.getString2(ResourceIds2.optionOwnedText) : StringResources.formatResource(ResourceIds2.tertiaryOptionPrice, DesignerApp.getBillingManager() != null ? DesignerApp.getBillingManager().getTestPrice() : "") );
        tertiaryOptionItem.setLabel(ResourceIds2.tertiaryOptionNote );
        // Selected only when KeyboardDatabase reports itself loaded.
        tertiaryOptionItem.applySelected(KeyboardDatabase.isLoaded());
        tertiaryOptionItem.setSubMode(0);
        firstActionItem = new ActionRowPanel( ResourceIds2.firstActionTitle, ResourceIds2.firstActionText, ResourceIds2.firstActionInfo, rootView.findViewById(ResourceIds.firstAction), 64);
        firstActionItem.setPendingAction(ResourceIds2.firstActionHelp, -1);
        firstActionItem.setSubMode(0);
        secondActionItem = new ActionRowPanel( ResourceIds2.secondActionTitle,  ResourceIds2.secondActionText, ResourceIds2.secondActionInfo, rootView.findViewById(ResourceIds.secondAction), 100 , DrawableResIds.rowIcon );
        secondActionItem.setPendingAction(ResourceIds2.secondActionHelp, -1);
        secondActionItem.setSubMode(1);
        thirdActionItem = new ActionRowPanel( ResourceIds2.thirdActionTitle, ResourceIds2.thirdActionText , ResourceIds2.thirdActionInfo, rootView.findViewById(ResourceIds.thirdAction), 57, DrawableResIds.rowIcon);
        thirdActionItem.setPendingAction(ResourceIds2.thirdActionHelp, -1);
        thirdActionItem.setSubMode(2);
        fourthActionItem = new ActionRowPanel( ResourceIds2.fourthActionTitle, ResourceIds2.fourthActionText, ResourceIds2.fourthActionInfo, rootView.findViewById(ResourceIds.fourthAction), 72, DrawableResIds.rowIcon );
        fourthActionItem.setPendingAction(ResourceIds2.fourthActionHelp, -1);
        fourthActionItem.setSubMode(3);
        firstStatusItem = new ActionRowPanel( ResourceIds2.firstStatusTitle, ResourceIds2.firstStatusText, ResourceIds2.firstStatusInfo, rootView.findViewById(ResourceIds.firstStatus), 76, DrawableResIds.statusIcon );
        firstStatusItem.setSubMode(1);
        secondStatusItem = new ActionRowPanel( ResourceIds2.secondStatusTitle, ResourceIds2.secondStatusText, ResourceIds2.secondStatusInfo, rootView.findViewById(ResourceIds.secondStatus), 88, DrawableResIds.statusIcon );
        secondStatusItem.setSubMode(2);
        thirdStatusItem = new ActionRowPanel( ResourceIds2.thirdStatusTitle, ResourceIds2.thirdStatusText, ResourceIds2.thirdStatusInfo, rootView.findViewById(ResourceIds.thirdStatus), 89, DrawableResIds.statusIcon );
        thirdStatusItem.setSubMode(3);
        fifthActionItem = new ActionRowPanel(ResourceIds2.fifthActionTitle,ResourceIds2.fifthActionText, ResourceIds2.fifthActionInfo, rootView.findViewById(ResourceIds.fifthAction), 98 , DrawableResIds.rowIcon);
        fifthActionItem.setPendingAction(ResourceIds2.fifthActionHelp, -1);
        fifthActionItem.setSubMode(1);
        sixthActionItem = new ActionRowPanel(ResourceIds2.sixthActionTitle,ResourceIds2.sixthActionText, ResourceIds2.sixthActionInfo, rootView.findViewById(ResourceIds.sixthAction), 99 , DrawableResIds.rowIcon);
        sixthActionItem.setPendingAction(ResourceIds2.sixthActionHelp, -1);
        sixthActionItem.setSubMode(3);
        // firstStatusItem was assigned just above, so refreshOnUiThread's guard passes here and
        // the update task is posted whenever a main activity exists.
        refreshOnUiThread();
        // The fragment registers itself with the designer only when a designer is present.
        if(DesignerApp.getDesignerOrNull() != null) DesignerApp.getDesignerOrNull().setListenerEdit(this);
        // Same theme rule as in updateStatusIcons, but it is applied here only when a designer
        // exists.
        if (KeyboardDatabase.getSettingInt(KeyboardDatabase.settingIdTheme) > 0 && DesignerApp.getDesignerOrNull() != null) {
            selectHeader();
            setSwitchState(true);

        }
        viewsBuilt = true;
        // Runs after viewsBuilt is set, so KDHolder is marked initialized only once every row has
        // been constructed.
        KDHolder.markInitialized();
    }

    /**
     * Returns without change until the primary and secondary rows exist. Otherwise it recomputes
     * subtitles, button text, enabled state, icons and visibility from Entitlements and the
     * billing manager.
     */
    private void refreshOptionValues() {
        if (primaryOptionItem != null && secondaryOptionItem != null){
            primaryOptionItem.setSubtitle(Entitlements.isPurchaseAllowed() ? StringResources.getString2(ResourceIds2.optionOwnedText) : StringResources.formatResource(DesignerApp.hasVibrator() ? ResourceIds2.primaryOptionPriceAlt : ResourceIds2.primaryOptionPrice, DesignerApp.getBillingManager() == null ? "" : DesignerApp.getBillingManager().getDesignPrice()));
            // Example: not purchased, and the billing manager supports price change, gives
            // optionAltButton with the button disabled by the next line. With no billing manager,
            // the button shows primaryOptionButton and is also disabled.
            primaryOptionItem.setPrimaryText(Entitlements.isPurchaseAllowed() ? -1 : (DesignerApp.getBillingManager() != null && DesignerApp.getBillingManager().isPriceChangeSupported() ? ResourceIds2.optionAltButton : ResourceIds2.primaryOptionButton));
            primaryOptionItem.setPrimaryEnabled(DesignerApp.getBillingManager() != null && !DesignerApp.getBillingManager().isPriceChangeSupported() );
            primaryOptionItem.setIcon(Entitlements.isPurchaseAllowed() ? null : StyleHelper.getIconDrawable(DrawableResIds.buttonIcon ), 216);
            secondaryOptionItem.setSubtitle(Entitlements.isLicenseValid() ? StringResources.getString2(ResourceIds2.optionOwnedText) : StringResources.formatResource(ResourceIds2.secondaryOptionPrice, DesignerApp.getBillingManager() == null ? "" : DesignerApp.getBillingManager().getKeyboardPrice()));
            // Follows the same pattern as the primary row, but keys off isLicenseValid and
            // subscription support.
            secondaryOptionItem.setPrimaryText(Entitlements.isLicenseValid() ? -1 : (DesignerApp.getBillingManager() != null && DesignerApp.getBillingManager().isSubscriptionSupported() ? ResourceIds2.optionAltButton : ResourceIds2.secondaryOptionButton));
            secondaryOptionItem.setPrimaryEnabled(DesignerApp.getBillingManager() != null && !DesignerApp.getBillingManager().isSubscriptionSupported() );
            secondaryOptionItem.setIcon(!Entitlements.isLicenseValid() ? StyleHelper.getIconDrawable(DrawableResIds.buttonIcon ) : null, 217);
            // Once this flag is owned, the secondary action is disabled and the primary action is
            // enabled; when it is not owned, the reverse applies.
            boolean hasTestButton = Entitlements.checkFlags(4);
            tertiaryOptionItem.setSubtitle(hasTestButton ? StringResources.getString2(ResourceIds2.optionOwnedText) : StringResources.formatResource(ResourceIds2.tertiaryOptionPrice, DesignerApp.getBillingManager() != null ? DesignerApp.getBillingManager().getTestPrice() : "") );
            tertiaryOptionItem.setSecondaryEnabled(!hasTestButton);
            tertiaryOptionItem.setPrimaryEnabled(hasTestButton);
            tertiaryOptionItem.setIcon(StyleHelper.getIconDrawable(DrawableResIds.buttonIcon ), 257);
            // The style row and the switch panel are visible only while a purchase is allowed.
            itemPanel.setRowVisibility(Entitlements.isPurchaseAllowed() ? View.VISIBLE : View.GONE);
            panelOptionItem.setSubMode(Entitlements.isPurchaseAllowed() ? 2 : 1);
            switchItem.setPanelVisibility(Entitlements.isPurchaseAllowed() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * These static wrappers let callers outside this class reach the private methods without
     * changing their visibility.
     */
    public static void runUpdateStatusIcons(final SettingsFragment settingsFragment) {
        settingsFragment.updateStatusIcons();
    }

    public static void runBuildViews(final SettingsFragment settingsFragment) {
        settingsFragment.buildViews();
    }

    public static void runRefreshOptionValues(final SettingsFragment settingsFragment) {
        settingsFragment.refreshOptionValues();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout returned by the superclass is not used; the fragment's own rootView is
        // returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate once; the rows are built later on the UI thread
        if (rootView == null) {
            rootView = inflater.inflate(LayoutResIds.settingsFragment, container, false);
            // Posted only on first inflation, after rootView is set, because scheduleViewBuild
            // returns early while rootView is null.
            scheduleViewBuild();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, a later onCreateView inflates a fresh layout and posts a new build. The row
        // fields keep their old objects until that build replaces them.
        rootView = null;
        resetViewsBuilt();
    }

    @Override
    public void onShow(final DialogInterface dialogInterface) {
        // Shows the AssistantPopup again, anchored at the designer's bottom layout, but only if it
        // is already showing and that layout exists.
        if (AssistantPopup.isShowing() && DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getBottomLayout() != null) AssistantPopup.showInstance(DesignerApp.getDesignerOrNull().getBottomLayout());
    }

    public void selectHeader() {
        // Does nothing before buildViews has created the header.
        if (headerRow != null) {
            headerRow.applyState( TriStateControl.FIRST );
        }
    }

    public void refreshOnUiThread() {
        // firstStatusItem is assigned near the end of buildViews, so its null check stops the task
        // from being posted before the rows exist. The task goes to DesignerApp's main activity,
        // not KDHolder's.
        if (firstStatusItem == null) return;
        if (DesignerApp.getMainActivity() != null) DesignerApp.getMainActivity().runOnUiThread(new SettingsFragmentUpdateTask(this));
    }
    public ActionRowPanel getItemRow() {
        return itemRow;
    }
    public ActionRowPanel getStyleControl() {
        return itemPanel;
    }
    public boolean isHeaderSelected() {
        // Returns false before the header exists, as well as for any header state other than
        // FIRST.
        return (headerRow != null && headerRow.getState() == TriStateControl.FIRST);
    }

    public ScrollView findScrollView() {
        // rootView is null between onDestroyView and the next onCreateView, so this lookup needs a
        // live view.
        return rootView.findViewById( ResourceIds.settingsScroll);
    }

    public void clearPrimaryOptionItemNow(){
        // Unlike the hideProgress variants, these call the row's clear(); they too do nothing
        // before the row exists.
        if (primaryOptionItem != null) primaryOptionItem.clear();
    }
    public void clearSecondaryOptionItemNow(){
        if (secondaryOptionItem != null) secondaryOptionItem.clear();
    }
    public void clearTertiaryOptionItemNow(){
        if (tertiaryOptionItem != null) tertiaryOptionItem.clear();
    }
    public void scheduleViewBuild() {
        // Posts a build only when a layout exists, no build has finished yet, and KDHolder has a
        // main activity. For example, a call made after buildViews has completed returns at once.
        if (rootView == null || viewsBuilt || KDHolder.getMainActivity() == null) return;
        Activity activity = KDHolder.getMainActivity();
        activity.runOnUiThread(new ViewRefreshTask2(this));
    }


    /**
     * The home page's switch is on while its rows are enabled, which follows the theme setting.
     */
    public boolean isSwitchChecked() {
        // This is the same greater-than-zero test used by updateStatusIcons and buildViews: 2
        // gives true, and 0 or any negative value gives false.
        return KeyboardDatabase.getSettingInt(KeyboardDatabase.settingIdTheme) > 0;
    }
}
