/*
 * Hosts the editor screen for one WordList. The layout is inflated once; setUpViews then builds
 * the action rows, spinners, name field and option row over it and keeps currentItem as the list
 * being edited. showItem and setCurrentItem copy the list's title, language, mode and editable
 * flag into the controls, and applyNameEdit and saveCurrentItem write them back through
 * KeyboardDatabase. Many methods check a row field for null because the rows exist only after
 * setUpViews, which needs the rootView created in onCreateView. dataLoaded gates refreshes:
 * refreshOnUiThread posts ControlsListTask only while it is false.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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
import app.core.FileUtils;
import app.core.KeyValuePair;
import app.core.StyleHelper;

import app.keyboard.WordList;

import app.ui.ControlsListTask;
import app.ui.OptionRow;
import app.ui.TextRow;

import cache.CacheCleaner;

public class KeyboardEditorFragment extends Fragment {

    /**
     * Null while no list is selected; the editor controls and the save row are then hidden.
     */
    private WordList currentItem = null;
    private View rootView;
    private ProgressBar loadingBar;

    private ActionRowPanel firstRow;
    private ActionRowPanel secondRow;
    private ActionRowPanel saveRow;
    private TextRow headerRow;
    private SpinnerRow layoutSelector;
    private TextInputControl nameField;
    private SpinnerRow styleSelector;
    private SpinnerRow countSelector;
    private OptionRow valueSlider;
    /**
     * Set by setUpViews and cleared by applyPendingUpdates and onDestroyView.
     */
    private boolean dataLoaded = false;

    /**
     * Runs the view setup of the given fragment.
     * @param fragment fragment whose rows are created.
     */
    public static void setUpViewsFor(KeyboardEditorFragment fragment) {
        fragment.setUpViews();
    }

    /**
     * Needs rootView from onCreateView. The rows must exist before a list is shown, because
     * showItem writes into them. Only after all rows are filled are the loading bar hidden, the
     * scroll view revealed and the holder marked initialized.
     */
    private void setUpViews() {
        // This resolves to the six-argument constructor, so the row has an icon and no second
        // button. A click on its primary button sends 124.
        firstRow = new ActionRowPanel(ResourceIds2.firstRowTitle, ResourceIds2.firstRowDetail, ResourceIds2.firstRowButton, rootView.findViewById(ResourceIds.firstActionRow), 124, DrawableResIds.firstRowIcon);
        firstRow.setPlacement(0,1);

        // A title of -1 hides the subtitle and an icon of -1 leaves the button plain. The second
        // button sends 292.
        secondRow = new ActionRowPanel(-1, ResourceIds2.secondRowDetail, ResourceIds2.secondRowButton, rootView.findViewById(ResourceIds.secondActionRow), 291, -1, ResourceIds2.secondRowSecondButton, 292);
        secondRow.setPlacement(0,2);

        headerRow = new TextRow(-1, ResourceIds2.headerText, rootView.findViewById(ResourceIds.headerRow));
        headerRow.resetExtraColor();
        headerRow.setSubMode(3);

        layoutSelector = new SpinnerRow(ResourceIds2.layoutLabel, ResourceIds.layoutChoice, rootView, KeyboardDatabase.getModeItems(), 142);
        layoutSelector.setPlacement(0,0);
        layoutSelector.setAutoSelect(true);

        nameField = new TextInputControl(ResourceIds2.nameLabel, rootView.findViewById(ResourceIds.nameEdit), null, 143, 18);
        nameField.setInputTypeAndFlag(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nameField.setPlacement(1,0);

        styleSelector = new SpinnerRow(ResourceIds2.styleLabel, ResourceIds.styleChoice, rootView, FileUtils.getLanguages(true), 144);
        styleSelector.setPlacement(1,0);

        countSelector = new SpinnerRow(ResourceIds2.countLabel, ResourceIds.countChoice, rootView, WordList.defaultModes(), 144);
        countSelector.setPlacement(1,0);

        valueSlider = new OptionRow(ResourceIds2.optionTitle, rootView.findViewById(ResourceIds.valueOption), ResourceIds2.optionText, 144);
        valueSlider.setPlacement(1,0);

        // Through the five-int constructor chain, saveRowTitle becomes the subtitle, saveRowDetail
        // the detail text and saveRowButton the button label. The label is set afterwards.
        saveRow = new ActionRowPanel(ResourceIds2.saveRowTitle, ResourceIds2.saveRowDetail, ResourceIds2.saveRowButton, rootView.findViewById(ResourceIds.saveActionRow), 145);
        saveRow.setLabel(ResourceIds2.saveRowLabel);
        saveRow.setPlacement(1,0);
        if (DesignerApp.getDesignerOrNull() != null)
            DesignerApp.getDesignerOrNull().setListenerHelp(this);


        setSwitchState(!KeyboardDatabase.getSettingString(KeyboardDatabase.settingIdTheme).equals("0"));

        // With no current profile, the spinner's selection is shown; otherwise the stored profile
        // is restored.
        if (DesignerApp.getCurrentProfile() == null)
            applySelectedItem();
        else
            showItem(DesignerApp.getCurrentProfile());


        updateEnabledState();
        updateSaveRow();
        loadingBar.setVisibility(View.GONE);
        getScrollView().setVisibility(View.VISIBLE);
        dataLoaded = true;
        KDHolder.markInitialized();
     }


    /**
     * Highlights the given item and shows its values in the fragment.
     * @param value WordList object to display.
     */
    public void setCurrentItem(WordList value){
        // A null value leaves currentItem unchanged but still refreshes visibility.
        if (value != null) {
            currentItem = value;
            if (layoutSelector != null )
                layoutSelector.selectByValue(currentItem);
            showItem(currentItem);
        }
        updateEnabledState();
    }

    public void markDataStale(){
        dataLoaded = false;
    }

    public void applySelectedItem(){
        // Spinner keys are WordList objects; with no selection nothing is shown.
        if (layoutSelector.getSelectedItem() != null)
            showItem((WordList) layoutSelector.getSelectedItem().key);
    }
    public void showItem(WordList value){
        // currentItem takes whatever setProfile returns, which may be null. The controls are
        // filled only once setUpViews has created them.
        currentItem = DesignerApp.setProfile(value);
        if (currentItem != null && nameField != null){
            nameField.setTextAndNotify(currentItem.getTitle());
            styleSelector.selectByValue(currentItem.getLanguage());
            countSelector.selectByValue(currentItem.getMode());
            valueSlider.setChecked(currentItem.isEditable());
        }
        updateEnabledState();
    }

    public void applyPendingUpdates(){
        // Only runs after setup. Clearing the flag afterwards lets refreshOnUiThread post again.
        // Unlike applyTheme, it leaves headerRow untouched.
        if (!dataLoaded)
            return;
        firstRow.updateContent(DesignerApp.isDarkMode());
        secondRow.updateContent(DesignerApp.isDarkMode());
        layoutSelector.applyStyle(DesignerApp.isDarkMode());
        nameField.applyTheme(DesignerApp.isDarkMode());
        styleSelector.applyStyle(DesignerApp.isDarkMode());
        countSelector.applyStyle(DesignerApp.isDarkMode());
        valueSlider.applyTheme(DesignerApp.isDarkMode());
        saveRow.updateContent(DesignerApp.isDarkMode());
        dataLoaded = false;
    }



    public void setSwitchState(boolean value){}
    public void updateSaveRow() {
        // The save row is shown only with a selected list and a valid license.
        if (saveRow != null)
            saveRow.setVisible(currentItem != null && Entitlements.isLicenseValid());
    }

    public void updateEnabledState(){
        // All five editors show only while a list is selected; before setUpViews this does
        // nothing.
        if (layoutSelector != null){
            layoutSelector.setVisible(currentItem != null);
            nameField.setVisible(currentItem != null);
            styleSelector.setVisible(currentItem != null);
            countSelector.setVisible(currentItem != null);
            valueSlider.setVisible(currentItem != null);

        }

    }

    public void refreshSelectors(){
        if (layoutSelector != null) {
            // Keeps the current list if it is still present. Otherwise, for example after that
            // list was deleted, it falls back to the first entry, and with no entries it sets
            // currentItem to null, which hides the editors.
            layoutSelector.setItems(KeyboardDatabase.getModeItems());
            if (currentItem != null && layoutSelector.containsValue(currentItem))
                layoutSelector.selectByValue(currentItem);
            else {
                if (layoutSelector.getItems().size() > 0) {
                    currentItem = (WordList) ((KeyValuePair) layoutSelector.getItems().get(0)).key;
                    layoutSelector.selectByValue(currentItem);
                    applySelectedItem();
                }
                else {
                    currentItem = null;
                }
            }
            updateEnabledState();
        }
    }

    public ScrollView getScrollView(){
        return (ScrollView)rootView.findViewById(ResourceIds.scrollView);
    }

    public WordList getCurrentItem(){
        return currentItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflates once and returns the same view on later calls; onDestroyView drops it so the
        // next call inflates afresh.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutResIds.keyboardEditorFragment, parent, false);
            loadingBar = StyleHelper.asProgressBar(rootView.findViewById(ResourceIds.loadingProgress));
            if (KDHolder.isInitialized() && KDHolder.getMainActivity().getControls() != null)
                KDHolder.getMainActivity().getControls().setListenerHelp(this);
        }
        return rootView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Marking the data stale allows refreshOnUiThread to post a rebuild for the new view.
        rootView = null;
        markDataStale();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    public KeyViewStyler getThemeControl() {
        return saveRow;
    }

    public KeyViewStyler getCreateControl() {
        return firstRow;
    }

    public KeyViewStyler getActivateControl() {
        return valueSlider;
    }

    public KeyViewStyler getListControl() {
        return layoutSelector;
    }

    public KeyViewStyler getPreviewControl() {
        return countSelector;
    }

    public KeyViewStyler getInstallControl() {
        return styleSelector;
    }

    public KeyViewStyler getNameControl() {
        return nameField;
    }

    public void refreshOnUiThread() {

        // Posts only when a view exists, setup has not already run and the database has finished
        // loading.
        if (rootView != null && !dataLoaded && KeyboardDatabase.isDataLoaded())
            KDHolder.getMainActivity().runOnUiThread(new ControlsListTask(this));
    }

    public void applyNameEdit() {
        // Writes only when the typed title differs, then replaces the spinner items so the new
        // title appears there.
        if (currentItem != null && !currentItem.getTitle().equals(nameField.getText())){
            currentItem.setTitle(nameField.getText());
            KeyboardDatabase.updateWordList(currentItem);

            layoutSelector.replaceItems(KeyboardDatabase.getModeItems());
        }

    }

    public void saveCurrentItem() {
        if (currentItem != null) {
            // This must be computed before the setters below overwrite the language and mode.
            // Example: language A changed to B while B is the current design gives true, so the
            // caches are cleared. Both spinners need a selection, and the count key must be an
            // Integer for the int cast.
            boolean updateData = !styleSelector.getSelectedItem().key.toString().equals(currentItem.getLanguage()) &&
                    (styleSelector.getSelectedItem().key.toString().equals(KeyboardDatabase.getCurrentDesignName()) ||
                    currentItem.getLanguage().equals(KeyboardDatabase.getCurrentDesignName()));

            updateData |= (int)countSelector.getSelectedItem().key != currentItem.getMode();

            // Any change of language or mode reloads the selectors after the write.
            boolean refreshData = !styleSelector.getSelectedItem().key.toString().equals(currentItem.getLanguage()) ||
                    (int)countSelector.getSelectedItem().key != currentItem.getMode();

            currentItem.setLanguage(styleSelector.getSelectedItem().key.toString());
            currentItem.setMode((int)countSelector.getSelectedItem().key);
            currentItem.setEditable(valueSlider.isChecked());
            KeyboardDatabase.updateWordList(currentItem);
            // Runs after the write, before any cache clearing.
            KeyboardDatabase.clearPending();
            if (updateData)
                CacheCleaner.clearAll();
            if (refreshData)
                refreshSelectors();
        }
    }

    /**
     * Re-tints every row from the current dark-mode setting; does nothing before setUpViews.
     */
    public void applyTheme(){
        if (layoutSelector == null) {
            return;
        }
        firstRow.updateContent(DesignerApp.isDarkMode());
        secondRow.updateContent(DesignerApp.isDarkMode());
        headerRow.applyTheme(DesignerApp.isDarkMode());
        layoutSelector.applyStyle(DesignerApp.isDarkMode());
        nameField.applyTheme(DesignerApp.isDarkMode());
        styleSelector.applyStyle(DesignerApp.isDarkMode());
        countSelector.applyStyle(DesignerApp.isDarkMode());
        valueSlider.applyTheme(DesignerApp.isDarkMode());
        saveRow.updateContent(DesignerApp.isDarkMode());
    }

    /**
     * The guided tour's keyboard pages (704, 705) put the steps that are still open into the
     * header row, above the install and activate rows they point at. Does nothing before the rows
     * exist.
     */
    public void setInstructions(String text) {
        if (headerRow != null) {
            headerRow.setValueText(text);
        }
    }
}
