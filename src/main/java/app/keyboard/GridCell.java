/*
 * Models one key cell of a page grid. It keeps the cell's size as whole percentages, optional
 * primary and secondary key sets, and a popup function that points back at the cell.
 * GridColumn.layout turns the cell's percent bounds into absolute outer coordinates and calls
 * layout, which derives the inner, label and centre values; the getters for those values read zero
 * until the first layout. toJson writes the keys that GridColumn.loadFromJson reads, and it leaves
 * out fields that still hold their defaults. collectDifferences reports mismatches against another
 * cell as text lines.
 */
package app.keyboard;

import java.util.List;

import app.core.AppId;
import app.core.DesignerApp;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.KeySequence;
import app.core.StyleHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GridCell
  extends LayoutItem
{
  /**
   * Own key sets. When one is null, the OrDefault getters fall back to the page's set.
   */
  private KeyboardTheme2 primaryKeySet;
  private KeyboardTheme2 secondaryKeySet;
  private GridColumn column;
  /**
   * Size as a percentage, 100 by default. The setters and the constructor also write the same
   * value to the inherited widthPercent and heightPercent.
   */
  private int width;
  private int height;
  private boolean loaded;
  /**
   * Outer bounds in absolute units. layout writes them and scale divides them.
   */
  private float top;
  private float bottom;
  private float left;
  private float right;
  /**
   * Null for cells built with the key-set constructor. getPopupLabel, getPopupLabelAt and
   * getPopupItemCount fall back to defaults then, while getType, getPopupColumns, getPopupTarget,
   * getLabelCenterX and getLabelX read it directly.
   */
  private KeyboardKey popupFunction;
  /**
   * Set in layout from whether the effective primary key set has a border on that side.
   */
  private boolean hasRightFunc;
  private boolean hasLeftFunc;
  private boolean hasBottomFunc;
  private boolean hasTopFunc;
  private boolean preserved = false;
  private AppId keyId;
  private float centerX;
  private float centerY;
  private float innerBottom;
  private float innerRight;
  private float innerLeft;
  private float innerTop;
  private float labelLeft;
  private float labelRight;
  private float labelTop;
  private float labelBottom;
  
  /**
   * Writes both the stored width and the inherited widthPercent, so the two never drift apart.
   */
  public void setWidth(int paramInt)
  {
    this.width = paramInt;
    this.widthPercent = paramInt;
  }
  
  public void setHeight(int paramInt)
  {
    this.height = paramInt;
    this.heightPercent = paramInt;
  }
  
  public KeyboardKey getPopupFunction() {
    return this.popupFunction;
  }
  
  /**
   * Also links the key back to this cell through setPopupKey. Passing null just clears the
   * function.
   */
  public void setPopupFunction(KeyboardKey keyboardKey) {
    this.popupFunction = keyboardKey;
    if (keyboardKey != null) {
      keyboardKey.setPopupKey(this);
    }
  }
  
  /**
   * Builds a cell with height 100 and a type-0 popup function that holds empty outputs.
   */
  public GridCell(GridColumn column, int width)
  {
    this(AppId.empty(), column, 0, KeySequence.empty(), KeySequence.empty(), width, 100, false);
  }
  
  
  
  /**
   * Chains to the key-set constructor, which leaves popupFunction null, then assigns a new
   * KeyboardKey directly. setPopupKey is not called on this path.
   */
  private GridCell(AppId keyId, GridColumn column, int functionType, KeySequence output, KeySequence secondaryOutput, int width, int height, boolean preserved)
  {
    this(keyId, column, width, height, preserved, null, null);
    this.popupFunction = new KeyboardKey(this, functionType, output, secondaryOutput);
  }
  
  /**
   * Leaves popupFunction null. Use setPopupFunction to add one later.
   */
  GridCell(AppId keyId, GridColumn column, int width, int height, boolean preserved, KeyboardTheme2 primaryKeySet, KeyboardTheme2 secondaryKeySet)
  {
    this.keyId = keyId;
    this.column = column;
    this.width = width;
    this.height = height;
    this.preserved = preserved;
    this.primaryKeySet = primaryKeySet;
    this.secondaryKeySet = secondaryKeySet;
    this.widthPercent = width;
    this.heightPercent = height;
  }

  
  public GridColumn getColumn() {
    return this.column;
  }
  
  public KeyboardTheme2 getPrimaryKeySetOrDefault() {
    return (this.primaryKeySet == null) ? getColumn().getPage().getKeySetOrDefault() : this.primaryKeySet;
  }
  
  public int getPopupColumns() {
    return this.popupFunction.getFontSize();
  }
  
  public KeySequence getPopupLabel() {
    return (this.popupFunction == null) ? KeySequence.empty() : this.popupFunction.getSymbol();
  }
  
  Member getPopupTarget() {
    return this.popupFunction.getTargetMode();
  }
  
  public int getType() {
    return this.popupFunction.getType();
  }
  
  public KeySequence getPopupLabelAt(int paramInt) {
    // Without a popup function this returns a one-character "0" sequence, not an empty one.
    return (this.popupFunction == null) ? new KeySequence("0") : this.popupFunction.keyOutputAt(paramInt);
  }
  
  public int getPopupItemCount() {
    return (this.popupFunction == null) ? 0 : this.popupFunction.getItemCount();
  }
  
  public int getWidth() {
    return this.width;
  }
  
  public float getOuterWidth() {
    return this.right - this.left;
  }
  
  public float getLabelLeft() {
    return this.labelLeft;
  }
  
  public float getLabelRight() {
    return this.labelRight;
  }
  
  public float getLabelTop() {
    return this.labelTop;
  }
  
  public float getLabelBottom() {
    return this.labelBottom;
  }
  
  public boolean hasBottomFunc() {
    return this.hasBottomFunc;
  }
  
  public boolean hasLeftFunc() {
    return this.hasLeftFunc;
  }
  
  public boolean hasRightFunc() {
    return this.hasRightFunc;
  }
  
  public boolean hasTopFunc() {
    return this.hasTopFunc;
  }

  
  public boolean isLoaded() {
    return this.loaded;
  }
  
  public boolean isPreserved() {
    return this.preserved;
  }
  
  /**
   * Inclusive test after shifting the bounds back by the offsets in params 3 and 4. Example: left
   * 10, right 50 and an x offset of 5 accept x from 5 to 45.
   */
  boolean containsPoint(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4) {
    return (this.left - paramFloat3 <= paramFloat1 && paramFloat1 <= this.right - paramFloat3 && this.top - paramFloat4 <= paramFloat2 && paramFloat2 <= this.bottom - paramFloat4);
  }
  
  public void setLoaded(boolean paramBoolean) {
    this.loaded = paramBoolean;
  }
  
  public void setKeyId(AppId paramAppId) {
    this.keyId = paramAppId;
  }
  
  public void setPrimaryKeySet(KeyboardTheme2 paramKeyboardTheme2) {
    this.primaryKeySet = paramKeyboardTheme2;
  }
  
  public void setSecondaryKeySet(KeyboardTheme2 paramKeyboardTheme2) {
    this.secondaryKeySet = paramKeyboardTheme2;
  }

  
  void setColumn(GridColumn paramGridColumn) {
    this.column = paramGridColumn;
  }
  
  /**
   * Mode 0 also writes the ID. The mode is passed on to the key set and the popup function.
   */
  public JSONObject toJson(int paramInt) {
    JSONObject jSONObject = new JSONObject();
    
    try {
      if (paramInt == 0) {
        jSONObject.put("ID", this.keyId.toString());
      }
      // ColN and RowN are list positions. indexOf gives -1 if the cell is not in its column or the
      // column is not in its page's key rows.
      jSONObject.put("ColN", this.column.getCells().indexOf(this));
      jSONObject.put("RowN", this.column.getPage().getKeyRows().indexOf(this.column));
      // Defaults are left out: preserved is written only when true, and sizes only when not 100.
      // Padded cells in the loader start at these same defaults.
      if (this.preserved) {
        jSONObject.put("PrSe", true);
      }
      if (this.width != 100) {
        jSONObject.put("Widt", this.width);
      }
      if (this.height != 100) {
        jSONObject.put("Heig", this.height);
      }
      if (this.primaryKeySet != null) {
        jSONObject.put("KSKe", this.primaryKeySet.toJson(paramInt));
      }
      if (this.popupFunction != null) {
        jSONObject.put("Func", this.popupFunction.toJson(-2, paramInt));
      }
    } catch (JSONException e) {
      KeyboardDatabase.handleError(e);
    } 
    
    return jSONObject;
  }


  
  /**
   * Unlike setOutput, this also reloads the key. Both do nothing when there is no popup
   * function.
   */
  public void setPopupLabel(KeySequence paramKeySequence) {
    if (this.popupFunction != null) {
      this.popupFunction.setOutputAndReload(paramKeySequence);
    }
  }
  
  /**
   * When only one side has a key set or popup function, one message is added. When both have one,
   * the comparison is delegated; when neither has one, nothing is added.
   */
  public void collectDifferences(GridCell paramGridCell, List<String> paramList) {
    FileUtils.addIntDifference("widthInPercent", this.width, paramGridCell.width, paramList);

    
    FileUtils.addIntDifference("heightInPercent", this.height, paramGridCell.height, paramList);
    if (this.primaryKeySet == null && paramGridCell.primaryKeySet != null) {
      paramList.add("Key set missing!");
    } else if (this.primaryKeySet != null && paramGridCell.primaryKeySet == null) {
      paramList.add("Key set missing!");
    } else if (this.primaryKeySet != null) {
      this.primaryKeySet.collectDifferences(paramGridCell.primaryKeySet, paramList);
    } 
    if (this.popupFunction != null && paramGridCell.popupFunction == null) {
      paramList.add("Missing popup function!");
    } else if (this.popupFunction == null && paramGridCell.popupFunction != null) {
      paramList.add("Missing popup function!");
    } else if (this.popupFunction != null) {
      this.popupFunction.collectDifferences(paramGridCell.popupFunction, paramList);
    } 
  }

  
  public void setPreserved(boolean paramBoolean) {
    this.preserved = paramBoolean;
  }
  
  public float getInnerHeight() {
    return this.innerBottom - this.innerTop;
  }

  
  public void setOutput(KeySequence paramKeySequence) {
    if (this.popupFunction != null) {
      this.popupFunction.setOutput(paramKeySequence);
    }
  }
  
  public float getInnerWidth() {
    return this.innerRight - this.innerLeft;
  }

  
  public float getCenterX() {
    return (this.right - this.left) / 2.0F + this.left;
  }
  
  void layout(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, int paramInt) {
    this.left = paramFloat1;
    this.top = paramFloat2;
    this.right = paramFloat3;
    this.bottom = paramFloat4;
    // Spacing factor: half of what remains of 100 after the board's button spacing. The board is
    // reached through the page's owner key, so that chain must be set before layout runs.
    float f1 = (100.0F - this.column.getPage().getOwner().getKey().getColumn().getBoard().getButtonSpacing()) / 2.0F;
    // Insets scale with the full width (param 5) and the full height (param 6). Example: spacing
    // 90 gives a factor of 5, so width 400 insets each side by 20 and height 200 insets top and
    // bottom by 10.
    float f2 = paramFloat5 * f1 / 100.0F;
    this.innerLeft = paramFloat1 + f2;
    f2 = paramFloat6 * f1 / 100.0F;
    this.innerTop = paramFloat2 + f2;
    f2 = paramFloat5 * f1 / 100.0F;
    this.innerRight = paramFloat3 - f2;
    f2 = paramFloat6 * f1 / 100.0F;
    this.innerBottom = paramFloat4 - f2;
    this.centerX = (paramFloat3 - paramFloat1) / 2.0F + paramFloat1;
    
    // Unlike getCenterY, the stored centre is pushed down by unitWidth / defaultScale / density.
    this.centerY = (paramFloat4 - paramFloat2) / 2.0F + paramFloat2 + this.column.getPage().getOwner().getKey().getColumn().getBoard().getUnitWidth() / DesignerApp.defaultScale / StyleHelper.density;
    
    this.hasTopFunc = (getPrimaryKeySetOrDefault().getBorderTop() != null);
    this.hasRightFunc = (getPrimaryKeySetOrDefault().getBorderRight() != null);
    this.hasBottomFunc = (getPrimaryKeySetOrDefault().getBorderBottom() != null);
    this.hasLeftFunc = (getPrimaryKeySetOrDefault().getBorderLeft() != null);
    // Border thickness is a percentage of the inner height and is used on all four sides. Example:
    // inner height 50 and border width 10 give 5, so an inner left of 20.7 with a left border
    // gives a label left of 25.
    float f = (this.innerBottom - this.innerTop) * this.column
        .getPage().getOwner().getKey().getColumn().getBoard().getKeyBorderWidth() / 100.0F;
    
    // Label bounds shrink on each side that has a border.
    this.labelLeft = (getPrimaryKeySetOrDefault() != null && getPrimaryKeySetOrDefault().getBorderLeft() != null) ? (int)(this.innerLeft + f) : this.innerLeft;
    this.labelRight = (getPrimaryKeySetOrDefault() != null && getPrimaryKeySetOrDefault().getBorderRight() != null) ? (int)(this.innerRight - f) : this.innerRight;
    this.labelTop = (getPrimaryKeySetOrDefault() != null && getPrimaryKeySetOrDefault().getBorderTop() != null) ? (int)(this.innerTop + f) : this.innerTop;
    this.labelBottom = (getPrimaryKeySetOrDefault() != null && getPrimaryKeySetOrDefault().getBorderBottom() != null) ? (int)(this.innerBottom - f) : this.innerBottom;
    
    // Only the cell's own key sets get the alpha. The page defaults are left untouched.
    if (this.primaryKeySet != null) {
      this.primaryKeySet.applyAlpha(paramInt);
    }
    if (this.secondaryKeySet != null) {
      this.secondaryKeySet.applyAlpha(paramInt);
    }
  }
  
  public float getCenterY() {
    return (this.bottom - this.top) / 2.0F + this.top;
  }

  
  /**
   * Only the outer bounds are divided. Inner, label and stored centre values keep their
   * layout-time values until the next layout, while getCenterX, getCenterY and the outer size
   * getters change at once.
   */
  public void scale(float paramFloat) {
    this.left /= paramFloat;
    this.top /= paramFloat;
    this.right /= paramFloat;
    this.bottom /= paramFloat;
  }

  
  public AppId getKeyId() {
    return this.keyId;
  }

  
  public KeyboardTheme2 getDefaultColors() {
    return getColumn().getPage().getDefaultKeySet();
  }
  
  public KeyboardTheme2 getDefaultSecondaryColors() {
    return getColumn().getPage().getDefaultAltKeySet();
  }
  
  public int getHeight() {
    return this.height;
  }
  
  public float getOuterHeight() {
    return this.bottom - this.top;
  }
  
  public float getInnerLeft() {
    return this.innerLeft;
  }
  
  public float getLeft() {
    return this.left;
  }
  
  public float getInnerRight() {
    return this.innerRight;
  }
  
  public float getRight() {
    return this.right;
  }
  
  /**
   * Uses the centre stored at layout time, not getCenterX, and adds the popup function's x
   * correction.
   */
  public float getLabelCenterX() {
    return this.centerX + this.popupFunction.getXCorrection();
  }
  
  public float getInnerTop() {
    return this.innerTop;
  }
  
  public float getTop() {
    return this.top;
  }
  
  public float getInnerBottom() {
    return this.innerBottom;
  }
  
  public float getBottom() {
    return this.bottom;
  }
  
  // Spreads the popup labels evenly over the inner height around the vertical center.
  public int getLabelX(int paramInt) {
    int i = getPopupItemCount();
    float f1 = this.innerBottom - this.innerTop;
    // Example: 3 items over an inner height of 90 gives a step of 30 and positions centerY-30,
    // centerY and centerY+30. Example: 4 items over 80 gives a step of 20 and positions -30, -10,
    // +10 and +30 from the centre. With 0 items the float math gives NaN, which the int cast turns
    // into 0.
    float f2 = f1 / i;
    float f3 = i / 2.0F * f2;
    int remainder = i % 2;
    // Both branches give half a step, so f3 ends as (count - 1) / 2 steps, the offset of item 0
    // from the centre.
    float f4 = (remainder == 0) ? (f2 / 2.0F) : (remainder * f2 / 2.0F);
    f3 -= f4;
    // Each index adds one step. The result uses the stored, shifted centerY, adds the y correction
    // and is truncated to int.
    return (int)(this.centerY - f3 + paramInt * f2 + this.popupFunction.getYCorrection());
  }
  
  public KeyboardTheme2 getPrimaryKeySet() {
    return this.primaryKeySet;
  }
  
  public KeyboardTheme2 getSecondaryKeySet() {
    return this.secondaryKeySet;
  }
  
  public KeyboardTheme2 getSecondaryKeySetOrDefault() {
    return (this.secondaryKeySet == null) ? getColumn().getPage().getAltKeySetOrDefault() : this.secondaryKeySet;
  }
  
  GridCell(GridColumn paramGridColumn, int paramInt1, KeySequence paramKeySequence1, KeySequence paramKeySequence2, int paramInt2, int paramInt3) { this(AppId.empty(), paramGridColumn, paramInt1, paramKeySequence1, paramKeySequence2, paramInt2, paramInt3, false); }
  public GridCell(GridColumn paramGridColumn) { this(AppId.empty(), paramGridColumn, 0, KeySequence.empty(), KeySequence.empty(), 100, 100, false); }
}
