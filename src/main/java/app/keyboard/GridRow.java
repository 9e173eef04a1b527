/*
 * Holds the page layouts of one row of a keyboard design and registers itself with that design
 * when it is built. loadFromJson finds the item named by ColN, or pads new items in to reach it,
 * applies size and style fields, then passes each element of up to sixteen function arrays to the
 * item with a fixed slot number. layout sets the row's horizontal extent, right-aligned at a given
 * position, and places every item, shifting x positions past a split point when asked. The collect
 * and apply methods run a query or refresh on every item and gather the results in item order.
 */
package app.keyboard;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

import app.core.AppId;
import app.core.Entitlements;
import app.core.KeyboardDatabase;
import app.core.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GridRow extends LayoutRow {
  /**
   * Row extent set by layout. containsPosition reads left and right.
   */
  private final ArrayList<PageLayout> items = new ArrayList(); private final KeyboardDesign board; private float width; private float left;
  private float right;
  
  /**
   * Passes the same arguments to each item's refreshLinks, in list order.
   */
  void applyToItems(Member paramMember, String paramString, int paramInt) {
    for (PageLayout pageLayout : (ArrayList<PageLayout>) getItems2()) {
      pageLayout.refreshLinks(paramMember, paramString, paramInt);
    }
  }

  /**
   * Concatenates each item's matches in item order. The collect methods return an empty list when
   * there are no items.
   */
  List collectItemsByBoard(KeyboardDesign paramKeyboardDesign) {
    ArrayList<Object> arrayList = new ArrayList();
    
    for (PageLayout pageLayout : this.items) {
      arrayList.addAll(pageLayout.collectLinksFor(paramKeyboardDesign));
    }
    return arrayList;
  }
  
  List collectItemsByTarget(Member paramMember) {
    ArrayList<Object> arrayList = new ArrayList();
    
    for (PageLayout pageLayout : this.items) {
      arrayList.addAll(pageLayout.collectLinksForKey(paramMember));
    }
    
    return arrayList;
  }
  
  List collectItemsByCode(int paramInt) {
    ArrayList<Object> arrayList = new ArrayList();
    
    for (PageLayout pageLayout : this.items) {
      arrayList.addAll(pageLayout.collectLinksOfType(paramInt));
    }
    
    return arrayList;
  }
  
  float getWidth() {
    return this.width;
  }

  
  /**
   * Hands itself to the board's addRow during construction.
   */
  public GridRow(KeyboardDesign paramKeyboardDesign) {
    this.board = paramKeyboardDesign;
    paramKeyboardDesign.addRow(this);
  }
  
  void addItem(PageLayout paramPageLayout) {
    this.items.add(paramPageLayout);
  }
  
  /**
   * Unlike addItemAt, this neither clamps the index nor sets the item's column. An index past the
   * size makes ArrayList throw IndexOutOfBoundsException.
   */
  void insertItem(int paramInt, PageLayout paramPageLayout) {
    this.items.add(paramInt, paramPageLayout);
  }


  
  /**
   * Inclusive check against the extent from the last layout. Both bounds are zero before any
   * layout.
   */
  boolean containsPosition(int paramInt) {
    return (this.left <= paramInt && paramInt <= this.right);
  }
  
  /**
   * The last matching item wins. Returns null when no item contains the point.
   */
  PageLayout findItemAt(int paramInt1, int paramInt2) {
    PageLayout pageLayout = null;
    
    for (PageLayout pageLayout1 : (ArrayList<PageLayout>) getItems2()) {
      if (pageLayout1.containsPoint(paramInt1, paramInt2)) {
        pageLayout = pageLayout1;
      }
    } 
    
    return pageLayout;
  }

  
  public KeyboardDesign getBoard() {
    return this.board;
  }

  public int indexOfItem(PageLayout paramPageLayout) {
    return (this.items.contains(paramPageLayout) ? this.items.indexOf(paramPageLayout) : -1);
  }

  
  public ArrayList getItems2() {
    return this.items;
  }

  public List<PageLayout> getLayoutItems() {
    return this.items;
  }

  public void loadFromJson(JSONObject paramJSONObject, Dictionary paramDictionary, boolean paramBoolean) {
    try {
      // A missing ColN targets the first item.
      int i = FileUtils.hasJsonInt(paramJSONObject, "ColN") ? paramJSONObject.getInt("ColN") : 0;
      
      PageLayout pageLayout = null;
      
      // Pads the row with new items until the requested index exists.
      for (int added = 0; this.items.size() <= i && added < 100 && (this.items.size() < Entitlements.getDesignLevel() || 
        Entitlements.getDesignLevel() == -1); added++) {
        pageLayout = new PageLayout();
        pageLayout.setColumn(this);
        pageLayout.setSelectedFlag(true);
        this.items.add(pageLayout);
      } 
      
      // Padding that stops short of index i drops the entry.
      if (this.items.size() <= i) {
        pageLayout = null;
      }
      // Reached only when nothing was added: the existing item at index i is reused.
      if (pageLayout == null && this.items.size() > i) {
        pageLayout = this.items.get(i);
      }
      
      // When padding does reach index i, the last item added is exactly the one at i, because the
      // loop stops once the size exceeds i. Example: with 2 items and ColN 4, items are added at
      // 2, 3 and 4.
      if (pageLayout != null) {
        // Existing items get the flag too, not only padded ones.
        pageLayout.setSelectedFlag(true);
        if (FileUtils.hasJsonString(paramJSONObject, "ID")) {
          pageLayout.setModel(new AppId(paramJSONObject.getString("ID")));
        }
        if (FileUtils.hasJsonInt(paramJSONObject, "Widt")) {
          pageLayout.setWidth(paramJSONObject.getInt("Widt"));
        }
        if (FileUtils.hasJsonInt(paramJSONObject, "Heig")) {
          pageLayout.setHeight(paramJSONObject.getInt("Heig"));
        }
        // Fill and stroke styles are read through readOptional, which is given their current
        // values.
        pageLayout.fillStyle = KeyboardTheme2.readOptional(pageLayout.fillStyle, paramJSONObject, "Colo", paramBoolean);
        pageLayout.strokeStyle = KeyboardTheme2.readOptional(pageLayout.strokeStyle, paramJSONObject, "ColM", paramBoolean);
        if (FileUtils.hasJsonInt(paramJSONObject, "SuTy")) {
          pageLayout.setSubTypeRatio(paramJSONObject.getInt("SuTy"));
        }
        // Each function array is read into its own slot, numbered 0 to 15 in this fixed order.
        // Each element gets one loadFromJson call, with the item as both receiver and argument. An
        // absent array causes no call.
        if (FileUtils.hasJsonArray(paramJSONObject, "FuPr")) {
          for (int index = 0; index < paramJSONObject.getJSONArray("FuPr").length(); index++) {
            pageLayout.loadFromJson(0, paramJSONObject.getJSONArray("FuPr").getJSONObject(index), paramDictionary, pageLayout, paramBoolean);
          }
        }
        if (FileUtils.hasJsonArray(paramJSONObject, "FuHo")) {
          for (int index = 0; index < paramJSONObject.getJSONArray("FuHo").length(); index++) {
            pageLayout.loadFromJson(1, paramJSONObject.getJSONArray("FuHo").getJSONObject(index), paramDictionary, pageLayout, paramBoolean);
          }
        }
        if (FileUtils.hasJsonArray(paramJSONObject, "FuUp")) {
          for (int index = 0; index < paramJSONObject.getJSONArray("FuUp").length(); index++) {
            pageLayout.loadFromJson(2, paramJSONObject.getJSONArray("FuUp").getJSONObject(index), paramDictionary, pageLayout, paramBoolean);
          }
        }
        if (FileUtils.hasJsonArray(paramJSONObject, "FuRi")) {
          for (int index = 0; index < paramJSONObject.getJSONArray("FuRi").length(); index++) {
            pageLayout.loadFromJson(3, paramJSONObject.getJSONArray("FuRi").getJSONObject(index), paramDictionary, pageLayout, paramBoolean);
          }
        }
        if (FileUtils.hasJsonArray(paramJSONObject, "FuDo")) {
          for (int index = 0; index < paramJSONObject.getJSONArray("FuDo").length(); index++) {
            pageLayout.loadFromJson(4, paramJSONObject.getJSONArray("FuDo").getJSONObject(index), paramDictionary, pageLayout, paramBoolean);
          }
        }
        if (FileUtils.hasJsonArray(paramJSONObject, "FuLe")) {
          for (int index = 0; index < paramJSONObject.getJSONArray("FuLe").length(); index++) {
            pageLayout.loadFromJson(5, paramJSONObject.getJSONArray("FuLe").getJSONObject(index), paramDictionary, pageLayout, paramBoolean);
          }
        }
        if (FileUtils.hasJsonArray(paramJSONObject, "FuUR")) {
          for (int index = 0; index < paramJSONObject.getJSONArray("FuUR").length(); index++) {
            pageLayout.loadFromJson(6, paramJSONObject.getJSONArray("FuUR").getJSONObject(index), paramDictionary, pageLayout, paramBoolean);
          }
        }
        if (FileUtils.hasJsonArray(paramJSONObject, "FuDR")) {
          for (int index = 0; index < paramJSONObject.getJSONArray("FuDR").length(); index++) {
            pageLayout.loadFromJson(7, paramJSONObject.getJSONArray("FuDR").getJSONObject(index), paramDictionary, pageLayout, paramBoolean);
          }
        }
        if (FileUtils.hasJsonArray(paramJSONObject, "FuDL")) {
          for (int index = 0; index < paramJSONObject.getJSONArray("FuDL").length(); index++) {
            pageLayout.loadFromJson(8, paramJSONObject.getJSONArray("FuDL").getJSONObject(index), paramDictionary, pageLayout, paramBoolean);
          }
        }
        if (FileUtils.hasJsonArray(paramJSONObject, "FuUL")) {
          for (int index = 0; index < paramJSONObject.getJSONArray("FuUL").length(); index++) {
            pageLayout.loadFromJson(9, paramJSONObject.getJSONArray("FuUL").getJSONObject(index), paramDictionary, pageLayout, paramBoolean);
          }
        }
        if (FileUtils.hasJsonArray(paramJSONObject, "FuTo")) {
          for (int index = 0; index < paramJSONObject.getJSONArray("FuTo").length(); index++) {
            pageLayout.loadFromJson(10, paramJSONObject.getJSONArray("FuTo").getJSONObject(index), paramDictionary, pageLayout, paramBoolean);
          }
        }
        if (FileUtils.hasJsonArray(paramJSONObject, "FuTc")) {
          for (int index = 0; index < paramJSONObject.getJSONArray("FuTc").length(); index++) {
            pageLayout.loadFromJson(11, paramJSONObject.getJSONArray("FuTc").getJSONObject(index), paramDictionary, pageLayout, paramBoolean);
          }
        }
        if (FileUtils.hasJsonArray(paramJSONObject, "FuCC")) {
          for (int index = 0; index < paramJSONObject.getJSONArray("FuCC").length(); index++) {
            pageLayout.loadFromJson(12, paramJSONObject.getJSONArray("FuCC").getJSONObject(index), paramDictionary, pageLayout, paramBoolean);
          }
        }
        if (FileUtils.hasJsonArray(paramJSONObject, "FuCW")) {
          for (int index = 0; index < paramJSONObject.getJSONArray("FuCW").length(); index++) {
            pageLayout.loadFromJson(13, paramJSONObject.getJSONArray("FuCW").getJSONObject(index), paramDictionary, pageLayout, paramBoolean);
          }
        }
        if (FileUtils.hasJsonArray(paramJSONObject, "FuLK")) {
          for (int index = 0; index < paramJSONObject.getJSONArray("FuLK").length(); index++) {
            pageLayout.loadFromJson(14, paramJSONObject.getJSONArray("FuLK").getJSONObject(index), paramDictionary, pageLayout, paramBoolean);
          }
        }
        if (FileUtils.hasJsonArray(paramJSONObject, "FuLO")) {
          for (int index = 0; index < paramJSONObject.getJSONArray("FuLO").length(); index++) {
            pageLayout.loadFromJson(15, paramJSONObject.getJSONArray("FuLO").getJSONObject(index), paramDictionary, pageLayout, paramBoolean);
          }
        }
      } 
    } catch (JSONException jSONException) {
      KeyboardDatabase.handleError(jSONException);
    } 
  }
  
  /**
   * An index at or past the end appends. In both cases the item is linked to this row.
   */
  public void addItemAt(int paramInt, PageLayout paramPageLayout) {
    if (paramInt >= this.items.size()) {
      this.items.add(paramPageLayout);
    } else {
      this.items.add(paramInt, paramPageLayout);
    }  paramPageLayout.setColumn(this);
  }
  
  /**
   * True while the index after this row's index is below getRows(). An absent row has index -1 and so also counts
   * as having a next row.
   */
  boolean hasNext() {
    return (getBoard().getKeyRows().indexOf(this) + 1 < getBoard().getNumberOfRows());
  }
  
  /**
   * False for the first row and for a row that is not in the board's list.
   */
  boolean hasPrevious() { return (getBoard().getKeyRows().indexOf(this) > 0); }

  
  /**
   * Does not clear the item's column reference.
   */
  public void removeItem(PageLayout paramPageLayout) {
    this.items.remove(paramPageLayout);
  }

  
  /**
   * Items without a fill style are skipped entirely. For the rest, the fill style is reset before
   * the colour sets of their functions' popups, and null functions are skipped.
   */
  public void updateFunctions() {
    for (PageLayout pageLayout : this.items) {
      if (pageLayout.getFillStyle() != null) {
        pageLayout.getFillStyle().recycle();
        
        for (KeyboardKey keyboardKey : (List<KeyboardKey>) pageLayout.collectAllLinks()) {
          if (keyboardKey != null && keyboardKey.getPopup() != null) {
            keyboardKey.getPopup().clearPressed();
          }
        } 
      } 
    } 
  }

  
  /**
   * Only fill styles get the alpha. Stroke styles are untouched, and items without a fill style
   * are skipped.
   */
  public void setOpacity(int paramInt) {
    for (PageLayout pageLayout : this.items) {
      if (pageLayout.getFillStyle() != null) {
        pageLayout.getFillStyle().applyAlpha(paramInt);
      }
    } 
  }
  
  /**
   * Width is percentSize percent of paramFloat2, ending at right = paramInt. Each item can only
   * move left further out. Example: 200 at 50 percent with right 500 gives left 400; an item with
   * height value 80 reaches 500-160, so left becomes 340.
   */
  void layout(float paramFloat1, int paramInt, float paramFloat2, float paramFloat3, int paramInt1, float paramFloat4, float paramFloat5, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, float paramFloat6, KeyboardDesign paramKeyboardDesign) {
    // Param 2 scales the row width, item heights and vertical positions. Param 3 with offset param
    // 4 scales horizontal positions. Params 5 and 6 drive the split shift, which the third flag
    // turns on.
    float f1 = paramFloat2 * this.percentSize / 100.0F;
    float f2 = paramInt;
    float f3 = f2 - f1;
    this.left = f3;
    this.width = f1;
    this.right = f2;
    
    for (PageLayout pageLayout : (ArrayList<PageLayout>) getItems2()) {
      this.left = Math.min(this.left, f2 - pageLayout.getHeightValue() * paramFloat2 / 100.0F);
      float itemLeft = pageLayout.percentLeft * paramFloat3 / 100.0F + paramFloat4;
      // Horizontal positions past the split point are shifted by the split width.
      if (paramBoolean3 && itemLeft + 1.0F > paramFloat6) {
        // The shift adds param 5 minus twice param 6. Example: split 300, param 5 400 and an x of
        // 350 give 150.
        itemLeft = paramFloat5 - paramFloat6 + itemLeft - paramFloat6;
      }
      float itemTop = paramFloat1 + pageLayout.percentTop * paramFloat2 / 100.0F;
      float itemRight = pageLayout.percentRight * paramFloat3 / 100.0F + paramFloat4;
      // The two thresholds differ by two units. With split 300, a left edge at 299.5 is shifted
      // because 300.5 exceeds 300, but a right edge at 300.5 is not because 299.5 does not.
      if (paramBoolean3 && itemRight - 1.0F > paramFloat6) {
        itemRight = paramFloat5 - paramFloat6 + itemRight - paramFloat6;
      }
      // The bottom edge is never shifted. The item also gets both scales, the int, param 5, the
      // first two flags and the design.
      pageLayout.layout(itemLeft, itemTop, itemRight, paramFloat1 + pageLayout.percentBottom * paramFloat2 / 100.0F, paramFloat3, paramFloat2, paramInt1, paramFloat5, paramBoolean1, paramBoolean2, paramKeyboardDesign);
    } 
  }
}
