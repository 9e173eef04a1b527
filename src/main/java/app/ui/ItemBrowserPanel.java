/*
 * Browses a Category tree in a grid backed by RecordListAdapter, with a path title and three
 * icon-text actions. setSelectedItem is the central update: it points the adapter at a category
 * and recomputes the title and the visibility of each action from the category's type and the
 * static sharedItem. onItemClick dispatches on item type. Type 0 items go to a CommitItemRunnable
 * on a new thread, types 10, 11 and 20 to 24 drive the editor callbacks, and types 1, 2, 3, 5 and
 * 6 become the selection. commitItem loads the item's page, importing it first in import mode. It
 * then shows the page as the scene or pastes it into the current scene, depending on mode2.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import app.core.AppId;
import app.core.DesignerApp;
import app.core.FileStore;
import app.core.HistoryManager;
import app.core.KeySequence;
import app.core.KeyboardDatabase;
import app.core.StyleHelper;
import app.core.StringResources;
import app.keyboard.Category;
import app.keyboard.FigureNode;
import app.keyboard.KeyboardPage2;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import de.renrivia.keyboarddesigner.Controls.KeyViewStyler;
import de.renrivia.keyboarddesigner.KDHolder;

import org.json.JSONObject;

public class ItemBrowserPanel
  extends KeyViewStyler
  implements View.OnClickListener, AdapterView.OnItemClickListener
{
  /**
   * Receives every editor action from this panel; setCallbacks can replace it.
   */
  private StickureEditorHolder callbacks;
  /**
   * setSelectedItem sets this only while keepPending is true. restorePending falls back to
   * Category.getStickuresCategory() when it is null.
   */
  private Category pendingItem = null;
  /**
   * Static, so one value is shared by every panel in the process. The sf action moves this item
   * into the selected category and then clears it.
   */
  private static Category sharedItem;
  private final TextView deleteView;
  private final TextView editView;
  private final RecordListAdapter adapter;
  private final GridView gridView;
  private boolean keepPending = false;
  /**
   * Chooses commitItem's behaviour: 0 shows the picked page as the scene, and 1 pastes it into the
   * current scene. With 0, item types 10, 11 and 20 to 24 only raise a toast.
   */
  private int mode2;
  /**
   * While this stays 8, setSlotContent sends nothing.
   */
  private int slotIndex = 8;
  private Category selectedItem = null;
  private final TextView shareView;
  private final TextView titleView;
  
  public ItemBrowserPanel(View rootView, StickureEditorHolder callbacks)
  {
    this.rootView = rootView;
    headerView = rootView.findViewById(ResourceIds.f3);
    this.callbacks = callbacks;
    titleView = ((TextView)rootView.findViewById(ResourceIds.Dh));
    editView = StyleHelper.setIconTextButton((TextView)rootView.findViewById(ResourceIds.tf), DrawableResIds.l0, this);
    deleteView = StyleHelper.setIconTextButton((TextView)rootView.findViewById(ResourceIds.sf), DrawableResIds.B, this);
    shareView = StyleHelper.setIconTextButton((TextView)rootView.findViewById(ResourceIds.Oe), DrawableResIds.q0, this);
    gridView = ((GridView)rootView.findViewById(ResourceIds.l2));
    adapter = new RecordListAdapter(KDHolder.getAppContext());
    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(this);
  }
  
  public static void setSharedItem(Category value)
  {
    sharedItem = value;
  }
  
  public static void commitChanges()
  {
    commitPending();
  }
  
  /**
   * Static bridge into the private commitItem; the panel to act on is passed as the first
   * argument.
   */
  public static void applyItem(ItemBrowserPanel itemBrowserPanel, boolean importMode, Category value)
  {
    itemBrowserPanel.commitItem(importMode, value);
  }
  
  /**
   * Sends the page with slotIndex as the message code, unless the slot is 8 or the page is null.
   */
  private void setSlotContent(KeyboardPage2 value)
  {
    int i = slotIndex;
    if ((i != 8) && (value != null)) {
      KeyboardHandler.sendMessageWithObject(i, value);
    }
  }
  
  public static Category getSharedItem()
  {
    return sharedItem;
  }
  
  /**
   * Returns -1 when no item is shared, otherwise the shared item's type.
   */
  public static int getSharedType()
  {
    Category item = sharedItem;
    int i;
    if (item == null) {
      i = -1;
    } else {
      i = item.getType();
    }
    return i;
  }
  
  /**
   * The editor's stickure edit is finished only in import mode and only when an editor exists. The
   * update post and callbacks.updateEditor() run in either case.
   */
  private void finishEdit(boolean importMode)
  {
    if ((importMode) && (DesignerApp.getEditor() != null)) {
      DesignerApp.getEditor().finishStickureEdit();
    }
    PanelDialog.postUpdate(false);
    callbacks.updateEditor();
  }
  
  private static void commitPending()
  {
    // Copies the key that the page settings get from the editor into their current key;
    // DesignerApp.getDesignerOrNull() must return a designer here.
    DesignerApp.getDesignerOrNull().getPageSettings().setCurrentKey(DesignerApp.getDesignerOrNull().getPageSettings().getKeyFromEditor());
  }
  
  private void commitItem(boolean importMode, Category item)
  {
    // setEditing(true) here and setEditing(false) near the end bracket the whole commit.
    callbacks.setEditing(true);
    finishEdit(importMode);
    KeyboardPage2 page = item.getData();
    if (importMode)
    {
      // In import mode the page is reloaded from the stored stickure JSON. A null or empty result,
      // or JSON that fails to parse, is swallowed by the catch and leaves the item's own page in
      // use.
      String json = FileStore.loadStickureJson(page.getIdString());
      try
      {
        if (json.length() > 0) {
          page = new KeyboardPage2(new JSONObject(json));
        }
      }
      catch (Exception e) {}
      page.setPageId(AppId.constant());
      // The item is removed from the send category's children, and its page is wrapped in a new
      // Category named after the page. That Category also becomes the page's folder, and item
      // refers to the wrapper from then on.
      Category sendCategory = Category.getSendCategory();
      Category pageCategory = new Category("", page.getName(), 0, "", 0);
      sendCategory.getChildren().remove(item);
      pageCategory.setData(page);
      page.setFolder(pageCategory);
      callbacks.hideEditor();
      HistoryManager.clearEmptyKeys();
      HistoryManager.reportStickerChange(page);
      item = pageCategory;
    }
    // mode2 0 shows the item, makes its page the scene and clears any paste. mode2 1 pastes the
    // picked page's elements into the current scene at the time counter and saves that scene. Any
    // other value does neither.
    int i = mode2;
    if (i == 0)
    {
      callbacks.showSceneDefault(item);
      callbacks.setScene(page);
      callbacks.pasteStickure(null);
    }
    else if (i == 1)
    {
      KeyboardPage2 picked = page;
      // From here on, page is the current scene, so refreshState and setSlotContent at the end act
      // on the scene rather than on the picked page.
      page = callbacks.getCurrentScene();
      FigureNode node = page.pasteElements(picked, callbacks.getTimeCounter());
      callbacks.pasteStickure(node);
      KeyboardDatabase.savePage(page, true, false);
    }
    // Only outside import mode, and only when a designer with page settings exists, is an
    // InvokeRunnable posted to the main thread.
    if ((!importMode) && (DesignerApp.getDesignerOrNull() != null) && (DesignerApp.getDesignerOrNull().getPageSettings() != null)) {
      DesignerApp.runOnMain(new InvokeRunnable());
    }
    page.refreshState();
    callbacks.setEditing(false);
    setSlotContent(page);
  }
  
  public void setSlotIndex(int slotIndex)
  {
    this.slotIndex = slotIndex;
  }
  
  public void setKeepPending(boolean keepPending)
  {
    this.keepPending = keepPending;
  }
  
  public void setMode(int mode)
  {
    mode2 = mode;
  }
  
  /**
   * Visibility rules, with 0 as VISIBLE and 8 as GONE. editView shows for any non-null category
   * not of type 4, and shareView for non-null categories not of type 4, 5 or 6. deleteView shows
   * only when an item is shared, the category is not that item's parent, and the category is
   * non-null and not of type 4, 5 or 6. Example: if the shared item's parent is folder A,
   * selecting A hides deleteView, while selecting a different type 2 category shows it.
   */
  public void setSelectedItem(Category category)
  {
    selectedItem = category;
    if (keepPending) {
      pendingItem = category;
    }
    adapter.setSource(category);
    View view = rootView;
    int i = 0;
    if (view != null) {
      // The tf view is the same view as editView; its text is enabled only when a category is
      // given.
      StyleHelper.setTextEnabled((TextView)view.findViewById(ResourceIds.tf), category != null);
    }
    // With no category, the title falls back to Category.getPathPrefix().
    titleView.setText(category == null ? Category.getPathPrefix() : category.getPath());
    view = editView;
    int j = 8;
    int k;
    if ((category != null) && (category.getType() != 4)) {
      k = 0;
    } else {
      k = 8;
    }
    view.setVisibility(k);
    view = shareView;
    if ((category != null) && (category.getType() != 4) && (category.getType() != 5) && (category.getType() != 6)) {
      k = 0;
    } else {
      k = 8;
    }
    view.setVisibility(k);
    view = deleteView;
    k = j;
    if (sharedItem != null)
    {
      k = j;
      if (!sharedItem.getParent().equals(category))
      {
        k = j;
        if (category != null)
        {
          k = j;
          if (category.getType() != 4)
          {
            k = j;
            if (category.getType() != 5)
            {
              k = j;
              if (category.getType() != 6) {
                k = i;
              }
            }
          }
        }
      }
    }
    view.setVisibility(k);
  }
  
  public void setCallbacks(StickureEditorHolder editorHolder)
  {
    callbacks = editorHolder;
  }
  
  public void refreshAdapter()
  {
    RecordListAdapter recordListAdapter = adapter;
    if (recordListAdapter != null) {
      recordListAdapter.lock();
    }
  }
  
  public void restorePending()
  {
    if (pendingItem == null) {
      // The fallback is stored in pendingItem even when keepPending is false.
      pendingItem = Category.getStickuresCategory();
    }
    setSelectedItem(pendingItem);
  }
  
  @Override
  public View getView()
  {
    return rootView;
  }
  
  @Override
  public void setVisible(boolean visible)
  {
    // 0 is VISIBLE and 8 is GONE.
    rootView.setVisibility(visible ? 0 : 8);
  }
  
  @Override
  public void onClick(View view)
  {
    // The three checks are not exclusive, but each compares against a different id. Oe adds a word
    // list under selectedItem, titled from a string resource and given a freshly generated id. It
    // then reloads the grid, scrolls toward its end, selects the new entry and opens ItemDialog on
    // its title.
    if (view.getId() == ResourceIds.Oe)
    {
      Category newItem = KeyboardDatabase.addWordList(StringResources.getString2(ResourceIds2.res_7f140736), AppId.generate().toString(), selectedItem);
      adapter.setSource(selectedItem);
      gridView.setSelection(adapter.getCount());
      adapter.setSelected(newItem);
      ItemDialog.show(new KeySequence(newItem.getTitle()), 247, 1, true);
    }
    // tf moves the selection up to the current category's parent.
    if ((view.getId() == ResourceIds.tf) && (selectedItem != null)) {
      setSelectedItem(selectedItem.getParent());
    }
    // sf moves the shared item into the selected category, then clears sharedItem, reloads the
    // grid and hides deleteView, in that order.
    if ((view.getId() == ResourceIds.sf) && (selectedItem != null) && (sharedItem != null))
    {
      FileStore.moveStickure(sharedItem, selectedItem);
      sharedItem = null;
      adapter.setSource(selectedItem);
      deleteView.setVisibility(8);
    }
  }
  
  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    // Import mode is on only when the callbacks' view id is yc.
    boolean importMode = false;
    if (callbacks.getViewId() == ResourceIds.yc) {
      importMode = true;
    }
    Category item = adapter.getItem(position);
    if ((item.getType() == 0) && (callbacks != null)) {
      try
      {
        // Outside import mode, a type 0 item in the deleted or send area is refused with a toast.
        // Otherwise a CommitItemRunnable carrying this panel, the mode and the item runs on a new
        // thread.
        if ((!importMode) && ((item.isInDeleted()) || (item.isInSend())))
        {
          DesignerApp.showToastAsync(ResourceIds2.res_7f140483);
          return;
        }
        new Thread(new CommitItemRunnable(this, importMode, item)).start();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      // Types 20 to 24 pass their own type number to setZoomLevel. With mode2 0 they, like types
      // 10 and 11, only show a toast. Example: type 22 with mode2 1 calls setZoomLevel(22) and
      // updates the editor, then runs finishEdit and setSlotContent.
      if ((callbacks == null) || ((item.getType() != 20) && (item.getType() != 21) && (item.getType() != 22) && (item.getType() != 23) && (item.getType() != 24))) {
        if ((item.getType() == 11) && (callbacks != null))
        {
          if (mode2 == 0)
          {
            DesignerApp.showToastAsync(ResourceIds2.res_7f140483);
            return;
          }
          callbacks.fitToScreen();
          callbacks.updateEditor();
        }
        else if ((item.getType() == 10) && (callbacks != null))
        {
          if (mode2 == 0)
          {
            DesignerApp.showToastAsync(ResourceIds2.res_7f140483);
            return;
          }
          callbacks.redoChanges();
          callbacks.updateEditor();
        }
        else
        {
          // Only types 1, 2, 3, 5 and 6 become the new selection; any other type returns without
          // any effect.
          if ((item.getType() != 2) && (item.getType() != 3) && (item.getType() != 6) && (item.getType() != 5) && (item.getType() != 1)) {
            return;
          }
          setSelectedItem(item);
          return;
        }
      }
      else
      {
        if (mode2 == 0)
        {
          DesignerApp.showToastAsync(ResourceIds2.res_7f140483);
          return;
        }
        callbacks.setZoomLevel(item.getType());
        callbacks.updateEditor();
      }
      // Reached only after the type 10, 11 and 20 to 24 branches.
      finishEdit(importMode);
      setSlotContent(item.getData());
    }
  }
  
  /**
   * Height of the item grid in dp.
   */
  public void setHeightDp(int height)
  {
    // The dp value is converted and truncated to whole pixels; requestLayout makes the changed
    // height take effect.
    gridView.getLayoutParams().height = (int)StyleHelper.dpToPixels(height);
    gridView.requestLayout();
  }
  
  /**
   * Shows the last folder, or the stickures category when none was shown.
   */
  public void init()
  {
    restorePending();
  }
  
  public Category getSelectedItem()
  {
    return selectedItem;
  }
  
  public StickureEditorHolder getCallbacks()
  {
    return callbacks;
  }
  
  public void scrollToPosition(int position)
  {
    adapter.notifyDataSetInvalidated();
    // A negative position only invalidates the adapter, without scrolling.
    if (position > -1) {
      gridView.smoothScrollToPosition(position);
    }
  }
  
  public void refreshDeleteVisibility()
  {
    adapter.notifyDataSetInvalidated();
    TextView textView = deleteView;
    int i;
    // Checks the delete rule against selectedItem here, excluding only types 4 and 5.
    if ((sharedItem != null) && (!sharedItem.getParent().equals(selectedItem)) && (selectedItem.getType() != 4) && (selectedItem.getType() != 5)) {
      i = 0;
    } else {
      i = 8;
    }
    textView.setVisibility(i);
  }
  
  public void setFilter(String text)
  {
    RecordListAdapter recordListAdapter = adapter;
    if (recordListAdapter != null) {
      // Hands the text to the adapter's renameSelected.
      recordListAdapter.renameSelected(text);
    }
  }
}
