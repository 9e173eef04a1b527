/*
 * Keeps an ordered list of grid cells for one page and connects the page to GridCell for loading,
 * layout and hit-testing. loadFromJson finds the cell named by an entry's ColN, or pads new cells
 * in to reach it, and applies the entry's fields. layout turns each cell's percent bounds into
 * absolute coordinates and passes them, with the full width and height, to GridCell.layout. The
 * has methods scan every cell's popup function.
 */
package app.keyboard;

import java.util.ArrayList;
import java.util.List;

import app.core.AppId;
import app.core.Entitlements;
import app.core.KeyboardDatabase;
import app.core.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row of GridCells belonging to a page. getLayoutItems hands out the cells list itself, so
 * changes made through either one are seen by both.
 */
public class GridColumn
  extends LayoutRow {
  private KeyboardPage page;
  public ArrayList<GridCell> cells;
  /**
   * Sum of cell widths in absolute units, rebuilt on each layout.
   */
  private float usedWidth;
  private float top;
  private float bottom;
  private float height;
  
  boolean isInVerticalRange(float paramFloat1, float paramFloat2) { return (this.top - paramFloat2 <= paramFloat1 && paramFloat1 <= this.bottom - paramFloat2); }
  
  public GridColumn(KeyboardPage paramKeyboardPage) {
    this.cells = new ArrayList<>();
    
    this.page = paramKeyboardPage;
  }

  
  /**
   * Unlike insertCell, this does not set the cell's column. It returns the same cell.
   */
  public GridCell addCell(GridCell paramGridCell) {
    this.cells.add(paramGridCell);
    return paramGridCell;
  }
  
  /**
   * Cells are compared pairwise by index. Cells that exist only in the other column show up in the
   * count difference but are not listed one by one.
   */
  public void collectDifferences(GridColumn paramGridColumn, List<String> paramList) {
    FileUtils.addIntDifference("Number of keys", this.cells.size(), paramGridColumn.cells.size(), paramList);

    
    for (int index = 0; index < this.cells.size(); index++) {
      if (paramGridColumn.cells.size() <= index) {
        paramList.add("Key: " + index + " not present"); continue;
      } 
      this.cells.get(index).collectDifferences(paramGridColumn.cells.get(index), paramList);
    } 
  }


  float getHeight() {
    return this.height;
  }

  /**
   * Returns the last matching cell in list order, so a later cell wins where cells overlap.
   * Returns null when none match.
   */
  GridCell findCellAt(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4) {
    GridCell gridCell = null;
    
    for (GridCell gridCell1 : getCells()) {
      if (gridCell1.containsPoint(paramFloat1, paramFloat2, paramFloat3, paramFloat4)) {
        gridCell = gridCell1;
      }
    } 
    
    return gridCell;
  }


  public KeyboardPage getPage() {
    return this.page;
  }

  public int indexOfCell(GridCell paramGridCell) { return (this.cells.contains(paramGridCell) ? this.cells.indexOf(paramGridCell) : -1); }
  
  public ArrayList<GridCell> getCells() { return this.cells; }
  
  public List<GridCell> getLayoutItems() { return this.cells; }
  
  void loadFromJson(JSONObject jSONObject, boolean paramBoolean) {
    try {
      int i = FileUtils.hasJsonInt(jSONObject, "ColN") ? jSONObject.getInt("ColN") : 0;
      
      GridCell gridCell = null;
      
      // Pads the column with new cells until the requested index exists.
      for (byte added = 0; this.cells.size() <= i && added < 'd' && (this.cells.size() < Entitlements.getDesignLevel() || 
        
        Entitlements.getDesignLevel() == -1); added++) {
        
        gridCell = new GridCell(this);
        gridCell.setLoaded(true);
        this.cells.add(gridCell);
      } 
      
      // The cell at index i is used, whether it already existed or was just padded in. If the index
      // stays out of range, the entry is ignored.
      if (this.cells.size() > i) {
        gridCell = this.cells.get(i);
      } else {
        gridCell = null;
      }
      
      if (gridCell != null) {
        
        gridCell.setLoaded(true);
        if (FileUtils.hasJsonString(jSONObject, "ID")) {
          gridCell.setKeyId(new AppId(jSONObject.getString("ID")));
        }
        if (FileUtils.hasJsonInt(jSONObject, "Widt")) {
          gridCell.setWidth(jSONObject.getInt("Widt"));
        }
        if (FileUtils.hasJsonInt(jSONObject, "Heig")) {
          gridCell.setHeight(jSONObject.getInt("Heig"));
        }
        // Set on every entry, so an entry without PrSe clears the flag. An int or a boolean value
        // both count as present.
        gridCell.setPreserved(FileUtils.hasJsonInt(jSONObject, "PrSe") || FileUtils.hasJsonBoolean(jSONObject, "PrSe"));
        gridCell.setPrimaryKeySet(KeyboardTheme2.readOptional(gridCell.getPrimaryKeySet(), jSONObject, "KSKe", paramBoolean));
        if (FileUtils.hasJsonObject(jSONObject, "Func"))
          gridCell.setPopupFunction(KeyboardKey.loadFromJson(gridCell.getPopupFunction(), null, jSONObject.getJSONObject("Func"), gridCell, 1, paramBoolean)); 
      } 
    } catch (JSONException jSONException) {
      KeyboardDatabase.handleError(jSONException);
    } 
  }
  
  /**
   * An index at or past the end appends. In both cases the cell is linked to this column.
   */
  public void insertCell(int paramInt, GridCell paramGridCell) {
    if (paramInt >= this.cells.size()) {
      this.cells.add(paramGridCell);
    } else {
      this.cells.add(paramInt, paramGridCell);
    }  paramGridCell.setColumn(this);
  }


  
  /**
   * Checks every cell without stopping early. Cells without a popup function never match.
   */
  boolean hasKeySetWithCode(int paramInt) {
    boolean bool = false;
    
    for (GridCell gridCell : this.cells) {
      if (gridCell.getPopupFunction() != null && gridCell.getPopupFunction().getType() == paramInt) {
        bool = true;
      }
    } 
    
    return bool;
  }
  
  boolean hasKeySetWithTarget(KeyboardDesign paramKeyboardDesign) {
    boolean bool = false;
    
    for (GridCell gridCell : this.cells) {
      if (gridCell.getPopupFunction() != null && gridCell
        .getPopupFunction().getTargetDesign() != null && gridCell
        .getPopupFunction().getTargetDesign().equals(paramKeyboardDesign)) {
        bool = true;
      }
    } 
    
    return bool;
  }
  
  boolean hasPopupTarget(Member paramMember) {
    boolean bool = false;
    
    for (GridCell gridCell : this.cells) {
      if (gridCell.getPopupTarget() != null && gridCell
        .getPopupTarget().equals(paramMember)) {
        bool = true;
      }
    } 
    
    return bool;
  }

  
  /**
   * Does not clear the cell's column reference.
   */
  public void removeCell(GridCell paramGridCell) {
    this.cells.remove(paramGridCell);
  }
  
  void layout(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, int paramInt) {
    // Height is percentSize percent of the total height (param 5), while top comes from
    // percentOffset. Both are measured up from the bottom edge in param 3. Example: bottom 600,
    // total 400 and percentSize 25 give a height of 100.
    float f = paramFloat3 - this.percentSize * paramFloat5 / 100.0F;
    this.top = paramFloat3 - this.percentOffset * paramFloat5 / 100.0F;
    this.bottom = paramFloat3;
    this.height = paramFloat3 - f;
    this.usedWidth = 0.0F;
    
    for (GridCell gridCell : getCells()) {
      // Each edge is the cell's percentage of the total width or height added to the origin.
      // Example: origin 0, width 400, percentLeft 25 and percentRight 50 give 100 and 200.
      float f1 = paramFloat1 + gridCell.percentLeft * paramFloat4 / 100.0F;
      float f2 = paramFloat2 + gridCell.percentTop * paramFloat5 / 100.0F;
      float f3 = paramFloat1 + gridCell.percentRight * paramFloat4 / 100.0F;
      float f4 = paramFloat2 + gridCell.percentBottom * paramFloat5 / 100.0F;
      gridCell.layout(f1, f2, f3, f4, paramFloat4, paramFloat5, paramInt);
      this.usedWidth += gridCell.getWidth() * paramFloat4 / 100.0F;
    } 
  }
}
