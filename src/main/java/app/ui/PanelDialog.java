/*
 * Manages a single shared dialog, kept in the static mMe, that hosts an ItemBrowserPanel for
 * browsing and selecting Category pages. The static entry points act on that instance, and the
 * view-related ones skip their panel work while it is null; open and openOnUiThread create it on
 * first use. Building the dialog registers this class as the show listener and close-button
 * handler, and a DialogKeyListener for back-key navigation. display configures the panel for the
 * caller and slot before showing the dialog, close hides it and can drop the instance, and destroy
 * always drops it.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import app.core.DesignerApp;
import app.core.KeyboardDatabase;
import app.core.StyleHelper;
import app.keyboard.Category;
import app.res.DrawableResIds;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ThemeResIds;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import de.renrivia.keyboarddesigner.KDHolder;

public class PanelDialog implements View.OnClickListener, DialogInterface.OnShowListener {
    /**
     * The one live instance used by every static method; null before the first open and again
     * after destroy or close(true).
     */
    private static PanelDialog mMe;

    /**
     * Set to null whenever the dialog is dismissed, so display can tell that it must call build
     * again.
     */
    private Dialog mDlg;
    private ItemBrowserPanel mPanel;

    public PanelDialog(){
        build();
    }

    public static void open(StickureEditorHolder owner, int slotIndex, Category selectedItem){
        openOnInstance(owner, slotIndex, selectedItem);
    }

    /**
     * Static entry that routes a key event to the given instance's handleKey and returns whether
     * the event was consumed.
     */
    public static boolean dispatchKey(PanelDialog first, DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        return first.handleKey(dialogInterface, keyCode, event);
    }

    public static void close(boolean destroy){
        closeInstance(destroy);
    }

    /**
     * Posts a BooleanRunnable carrying value to the main thread, but only while an instance
     * exists.
     */
    public static void postUpdate(boolean value){
        if (mMe != null){
            DesignerApp.runOnMain(new BooleanRunnable(value));
        }
    }

    private void dismissDialog(){
        if (mDlg != null){
            // Hides the dialog before it is dismissed, then clears the field so a later display
            // rebuilds it.
            mDlg.hide();
            UIControls.dismissDialog(mDlg);
            mDlg = null;
        }
    }

    /**
     * Pages without data are ignored. The second argument to replaceEntry is true only when the
     * page has a parent that is not the deleted category. The database change happens even when no
     * dialog instance exists.
     */
    public static void deletePage(Category item){
        if (item != null && item.getData() != null){
            KeyboardDatabase.replaceEntry(item,
                    item.getParent() != null && !item.getParent().equals(Category.getDeletedCategory()));

            if (mMe != null){
                // Scrolls to the position before the page's order: order 5 scrolls to position 4.
                mMe.mPanel.scrollToPosition(item.getOrder() - 1);
                // If the removed page is the scene open in the editor, the editor falls back to
                // the default design's folder, refreshes, and the change is committed.
                if (mMe.mPanel.getCallbacks().getScene().equals(item)){
                    mMe.mPanel.getCallbacks().showSceneDefault(KeyboardDatabase.getDefaultDesign().getFolder());
                    mMe.mPanel.getCallbacks().updateEditor();
                    ItemBrowserPanel.commitChanges();
                }
            }
        }
    }

    public static void discardPage(Category page){
        if (page != null){
            // Deletes the category outright, then scrolls the same way deletePage does when an
            // instance exists.
            KeyboardDatabase.deleteCategory(page);
            if (mMe != null){
                mMe.mPanel.scrollToPosition(page.getOrder() - 1);
            }
        }
    }

    public static void destroy(){
        if (mMe != null){
            // Stores whatever UIControls.dismissDialog returns before dropping the shared
            // instance.
            mMe.mDlg = UIControls.dismissDialog(mMe.mDlg);
            mMe = null;
        }
    }

    /**
     * Dismisses any earlier dialog first, then creates a cancelable, themed dialog on the main
     * activity with a dark or light background. A new ItemBrowserPanel is created on each new
     * content view, so panel state does not outlive the dialog.
     */
    private void build(){
        if (mDlg != null) {
            dismissDialog();

        }

        mDlg = new Dialog(KDHolder.getMainActivity(), ThemeResIds.dialogTheme);
        mDlg.setCancelable(true);
        mDlg.setContentView(LayoutResIds.panelDialog);

        mDlg.findViewById(ResourceIds.panelDialogLayout).setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.dialogBackgroundDark : DrawableResIds.dialogBackgroundLight);

        mDlg.setOnShowListener(this);

        DialogKeyListener listener = new DialogKeyListener(this);
        mDlg.setOnKeyListener(listener);

        mPanel = new ItemBrowserPanel(mDlg.findViewById(ResourceIds.itemBrowser), null);

        StyleHelper.styleButton((Button) mDlg.findViewById(ResourceIds.closeButton), this);

    }

    /**
     * Only ACTION_DOWN back presses are consumed; any other event returns false, and the dialog
     * then handles it normally.
     */
    private boolean handleKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // Clearing a pending shared item takes priority. Only when none is set does back move
            // the selection up to its parent, and not when the selected item's type is 4.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && ItemBrowserPanel.getSharedItem() != null){
                ItemBrowserPanel.setSharedItem(null);
                mPanel.refreshDeleteVisibility();
                return true;
            }
            else
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mPanel.getSelectedItem().getType() != 4) {
                mPanel.setSelectedItem(mPanel.getSelectedItem().getParent());
                return true;
            }
        }
        return false;
    }

    /**
     * With reset true the next open creates a new instance. With false the instance stays, and
     * display rebuilds the dialog because mDlg is now null.
     */
    private static void closeInstance(boolean reset){
        mMe.dismissDialog();
        if (reset) {
            mMe = null;
        }
    }
    private static void openOnInstance(StickureEditorHolder owner, int slotIndex, Category selectedItem){
        if (mMe == null){
            mMe = new PanelDialog();
        }
            mMe.display(owner, slotIndex, selectedItem);
    }

    /**
     * Passes the index to the panel unchanged, unlike deletePage, which subtracts one from the
     * page order.
     */
    public static void setIndex(int index){
            if (mMe != null){
                mMe.mPanel.scrollToPosition(index);
            }
    }

    /**
     * Applies the title as the panel's filter text.
     */
    public static void setTitle(String title){
            if (mMe != null){
                mMe.mPanel.setFilter(title);
            }
    }

    public static void selectPage(Category item){
        if (mMe != null){
            mMe.setCurrentPage(item);
        }
    }

    public void setCurrentPage(Category item){
        if (mPanel != null){
            mPanel.setSelectedItem(item);
        }
    }

    /**
     * On the main looper this opens directly, the same way open does. From any other thread it
     * posts a DateTimeFormatterFactory with the same three arguments to a main-looper Handler,
     * because Android views must be touched on the UI thread.
     */
    public static void openOnUiThread(StickureEditorHolder owner, int slotIndex, Category selectedItem){
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (mMe == null){
                mMe = new PanelDialog();
            }
            mMe.display(owner, slotIndex, selectedItem);
        }
        else{
            new Handler(Looper.getMainLooper()).post(new DateTimeFormatterFactory(owner, slotIndex, selectedItem));
        }
    }

    @Override
    public void onClick(View v) {
        // The close button only dismisses the dialog and keeps the instance, so the next display
        // builds a fresh dialog.
        if (v.getId() == ResourceIds.closeButton) {
            dismissDialog();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // When the assistant popup is already showing, it is shown again anchored to this dialog's
        // window decor view.
        if (AssistantPopup.isShowing()){
            if (mDlg != null && mDlg.getWindow() != null) {
                AssistantPopup.showInstance(mDlg.getWindow().getDecorView());
            }
        }
    }

    /**
     * Rebuilds the dialog if it was dismissed, points the panel at the caller and mode, then sizes
     * and shows it.
     */
    public void display(StickureEditorHolder owner, int slotIndex, Category selectedItem) {
        if (mDlg == null){
            build();
        }

        mPanel.setCallbacks(owner);
        mPanel.setMode(slotIndex);
        // Keeps pending state only for slot 0.
        mPanel.setKeepPending(slotIndex == 0);
        // An explicit selection takes precedence; otherwise the panel restores its pending
        // selection.
        if (selectedItem != null) {
            mPanel.setSelectedItem(selectedItem);
        }
        else{
            mPanel.restorePending();
        }
        // Slot 1 maps to 8, and every other slot maps to 236.
        mPanel.setSlotIndex(slotIndex == 1 ? 8 : 236);
        // Each display starts with no shared item, which is the first thing handleKey checks on
        // back.
        ItemBrowserPanel.setSharedItem(null);
        // Resizes with ratio 1.0 against the content view before the dialog is shown.
        StyleHelper.resizeDialogWithRatio(mDlg, mDlg.findViewById(ResourceIds.panelDialogContent), 1.0f);
        mDlg.show();
    }
}
