/*
 * Holds one key cell of a keyboard layout: for each of sixteen gesture slots it maps a Member to a
 * FunctionList of KeyboardKey functions, and it turns those functions and a KeyboardDesign into
 * on-screen geometry and touch actions. refreshLinks picks the matching functions of every slot
 * for one member and caches the first of each as a node. layout then computes the cell's
 * rectangles and one label anchor per slot, which the label getters shift by drag offsets and
 * per-key corrections. handleSwipe, handleTouch and release compare pointer coordinates with the
 * laid-out edges and hand the chosen slot's filtered list to CallQueue, keeping gesture progress
 * in static fields shared by all cells. toJson, loadFromJson, copyFrom and setLinkAt move
 * functions in and out of the maps, copying keys through their JSON form.
 */
package app.keyboard;

import android.graphics.Paint;
import android.text.Editable;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.calc2.PathGroups;
import app.calc2.PathNode;
import app.core.AppId;
import app.core.CallQueue;
import app.core.DesignerApp;
import app.core.KeyValuePair;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.KeySequence;
import app.core.StyleHelper;
import app.core.StringResources;
import app.res.KeyboardHandler;
import app.res.ResourceIds2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is one key cell of a keyboard page. It keeps sixteen link maps, indexed 0 to 15, each
 * mapping a Member to its FunctionList. The same index-to-map order is used by getMapByIndex,
 * addFunction, queueAction, setSelectedFunction, addKeyAt, loadKeyFromJson and copyFrom, so all of these
 * must change together.
 */
public class PageLayout
  extends LayoutItem
{
  /**
   * Gesture state is static, so one tracking session is shared by every PageLayout instance;
   * gestureStartX and gestureStartY hold the point of the last accepted diagonal step in
   * handleSwipe and are the origin for the next threshold test.
   */
  private static int gestureStartX;
  private static int gestureStartY;
  /**
   * Counts the circular steps in handleSwipe, starting at 1; each newly seen diagonal adds one,
   * the lock is decided when the count reaches 3, and no diagonal is recorded once it is 5.
   */
  private static int gestureStepCount;
  /**
   * Set once any slot fires during a touch; while it is true handleSwipe skips every diagonal and
   * directional test. Only clearGestureFlag, called from release, resets it.
   */
  private static boolean gestureHandled;
  /**
   * True from the first handleSwipe call of a circular gesture until the circle completes, a
   * directional slot fires, or release runs.
   */
  private static boolean gestureTracking;
  /**
   * These four flags each record one diagonal already seen in the current circle, by movement
   * rather than by name: gestureRight for x and y both rising, gestureLeft for x falling and y
   * rising, gestureDown for x rising and y falling, gestureUp for both falling.
   */
  private static boolean gestureRight;
  private static boolean gestureLeft;
  private static boolean gestureDown;
  private static boolean gestureUp;
  /**
   * Chosen at the second accepted diagonal; true sends the finished circle to the slot 12 items,
   * false to the slot 13 items.
   */
  private static boolean gestureDirectionLocked;
  /**
   * centerX, centerY and the many Base, Band and X fields below are label anchor points written by
   * layout and partly by layoutEdit; each label getter reads one of them, so layout must have run
   * before anything is drawn.
   */
  private float centerX;
  /**
   * The Base copies written by layoutEdit (centerXBase, centerYBase, middleXBase, leftBase,
   * rightBase, contentLeftBase, contentRightBase) are unshifted x values that shiftBounds adds its
   * offset to.
   */
  private float centerXBase;
  private float centerY;
  private float centerYBase;
  private float centerRightBase;
  private float middleXBase;
  private float centerTopBase;
  /**
   * One tenth of the design unit width; the minimum travel for a circular step and for the
   * near-edge forms of the swipe tests.
   */
  private float gestureThreshold;
  private float centerLeftBase;
  /**
   * True when drawSymbolBitmap reported true for at least one function during the last layout
   * call.
   */
  private boolean touchedFlag;
  private float centerTopBase2;
  /**
   * True when the cell's top, rounded to three decimals, is zero; handleSwipe then also lets an up
   * swipe fire at y 0, where the pointer cannot move above the cell.
   */
  private boolean compactFlag;
  /**
   * The item lists of slots 6 to 15 start null, are rebuilt by findMatches in refreshLinks and are
   * set back to null when the member has no list in that slot.
   */
  private List upRightItems;
  private float centerRightBase2;
  /**
   * Half the design unit width and height, truncated to int; a straight swipe must leave the cell
   * by this distance, a diagonal one by half of it, before the slot fires.
   */
  private int horizontalPadding;
  private List downRightItems;
  private float centerBottomBase;
  private int verticalPadding;
  private List downLeftItems;
  private float centerLeftBase2;
  private List upLeftItems;
  private float centerBottomBase2;
  private List toItems;
  private float centerLeftBase3;
  private List touchItems;
  private float centerYBase2;
  private List centerCenterItems;
  private float rightEdgeBase;
  private List centerWidthItems;
  private float topEdgeBase;
  private List lockItems;
  private float rightEdgeBase2;
  private List lockOpenItems;
  private float bottomEdgeBase;
  private float leftEdgeBase;
  private float bottomEdgeBase2;
  private float leftEdgeBase2;
  private float topEdgeBase2;
  private float leftQuarterBase;
  private float upperBandY;
  private float lowerBandX;
  private float leftBandX;
  private float leftEdgeBase3;
  private float bottomBandY;
  private float rightBandX;
  private float centerRightX;
  private float centerTopX;
  private float centerBottomX;
  private float lowerRightX;
  private float lowerLeftX;
  /**
   * Paints and fonts are rebuilt from the fill style on each layout or layoutEdit call; before
   * either runs they are null.
   */
  private Paint fillPaint;
  private Paint textPaint;
  /**
   * Outer cell rectangle as passed to layout; containsPoint, hitTest, the swipe tests and the
   * outer size getters all use it.
   */
  private float leftEdge;
  private Paint linePaint;
  private float top;
  private TextPaint titleTextFont;
  private float right;
  private TextPaint lineTextFont;
  private float bottom;
  /**
   * Each of these flags tells whether the fill style has one border side, set in layout, and the
   * side differs from the name: hasBottomLink follows the top border, hasTopLink the right,
   * hasRightLink the bottom and hasLeftLink the left.
   */
  private boolean hasBottomLink;
  /**
   * Inner rectangle used by isOutsidePrimary: the outer one pulled in by the zone share on each
   * side that has a neighbouring cell or row.
   */
  private float innerLeft;
  private boolean hasTopLink;
  private float innerTop;
  private boolean hasRightLink;
  private float innerRight;
  private boolean hasLeftLink;
  private float innerBottom;
  /**
   * True when the primary node has type 9 (firstAfterStart) or type 10 (firstAfterEnd) and there
   * is no slot 1 node; both are set in layout.
   */
  private boolean firstAfterStart;
  /**
   * Content rectangle: the outer one with half the button spacing taken off each side; getWidth
   * and getHeight measure it and most label anchors start from it.
   */
  private float contentLeft;
  private boolean firstAfterEnd;
  private float contentTop;
  /**
   * Number of text lines of the primary node and the Editable built for each line; rebuilt by
   * layout and refreshEditables, replaced by setSingleEditable.
   */
  private int editableCount;
  private float contentRight;
  private List editables;
  private float contentBottom;
  /**
   * Plain flag kept for callers; within this class only its getter and setter touch it.
   */
  private boolean selectedFlag;
  /**
   * Inset rectangle: the content rectangle moved inwards by the key border width on each side
   * where the fill style has that border, the moved values truncated to whole numbers.
   */
  private float insetLeft;
  private float leftBase;
  private float insetTop;
  private float rightBase;
  private float insetRight;
  private float contentLeftBase;
  private float insetBottom;
  private float contentRightBase;
  /**
   * The sixteen link maps, in getMapByIndex order 0 to 15. Keys are Members, values FunctionLists;
   * entries are created lazily by the get*Links getters, addToMap and copyLinksInto.
   */
  private final HashMap primaryLinks = new HashMap();
  private final HashMap horizontalLinks = new HashMap();
  private final HashMap upLinks = new HashMap();
  private final HashMap rightLinks = new HashMap();
  private final HashMap downLinks = new HashMap();
  private final HashMap leftLinks = new HashMap();
  private final HashMap upRightLinks = new HashMap();
  private final HashMap downRightLinks = new HashMap();
  private final HashMap downLeftLinks = new HashMap();
  private final HashMap upLeftLinks = new HashMap();
  private final HashMap toLinks = new HashMap();
  private final HashMap touchLinks = new HashMap();
  private final HashMap centerCenterLinks = new HashMap();
  private final HashMap centerWidthLinks = new HashMap();
  private final HashMap lockLinks = new HashMap();
  private final HashMap lockOpenLinks = new HashMap();
  /**
   * Filtered function lists of slots 0 to 5 for the member of the last refreshLinks call;
   * queueAction and the swipe handlers enqueue these lists.
   */
  private List primaryItems = new ArrayList();
  private List horizontalItems = new ArrayList();
  private List upItems = new ArrayList();
  private List rightItems = new ArrayList();
  private List downItems = new ArrayList();
  private List leftItems = new ArrayList();
  /**
   * First element of each slot's filtered list after refreshLinks, or null; a non-null node of a
   * type other than 0 is what makes most gestures live, and nodes supply label sizes and x and y
   * corrections.
   */
  private KeyboardKey primaryNode = null;
  private KeyboardKey horizontalNode = null;
  private KeyboardKey upNode = null;
  private KeyboardKey rightNode = null;
  private KeyboardKey downNode = null;
  private KeyboardKey leftNode = null;
  private KeyboardKey upRightNode = null;
  private KeyboardKey downRightNode = null;
  private KeyboardKey downLeftNode = null;
  private KeyboardKey upLeftNode = null;
  private KeyboardKey toNode = null;
  private KeyboardKey touchNode = null;
  private KeyboardKey centerCenterNode = null;
  private KeyboardKey centerWidthNode = null;
  private KeyboardKey lockNode = null;
  private KeyboardKey lockOpenNode = null;
  /**
   * -1 means no drag. While set, every position getter returns twice its anchor minus the offset,
   * see setDragOffset and resetDrag.
   */
  private float dragOffsetX = -1.0F;
  private float dragOffsetY = -1.0F;
  /**
   * Created lazily by addPath; null until the first path is added, so getPaths returns null before
   * that.
   */
  private PathGroups drawables = null;
  /**
   * Id of the cell, written as ID by toJson only in mode 0.
   */
  private AppId model;
  private GridRow column;
  /**
   * Width and height percentages of the cell; 100 is the default and is left out of the JSON.
   */
  private int width;
  private int height;
  /**
   * Zone percentage override for the inner rectangle; -1 means layout uses the design's
   * getSureTypeZonePercent instead.
   */
  private float subTypeRatio;
  /**
   * Own fill and stroke styles; null when the cell takes the board's colour sets, see
   * getFillOrDefault and getStrokeOrDefault.
   */
  KeyboardTheme2 fillStyle;
  KeyboardTheme2 strokeStyle;

  /**
   * Main constructor: width and height percentages, an integer zone ratio where -1 means the
   * design default, and the two own styles. The cell adds itself to the grid row when one is
   * given.
   */
  public PageLayout(GridRow paramGridRow, AppId paramAppId, int paramInt1, int paramInt2, int paramInt3, KeyboardTheme2 paramKeyboardTheme21, KeyboardTheme2 paramKeyboardTheme22)
  {
    this.model = paramAppId;
    this.column = paramGridRow;
    this.width = paramInt1;
    this.height = paramInt2;
    // The integer ratio widens to float; every other constructor passes -1 here.
    this.subTypeRatio = paramInt3;
    this.fillStyle = paramKeyboardTheme21;
    this.strokeStyle = paramKeyboardTheme22;
    // The inherited percent fields are kept equal to width and height here and in setWidth and
    // setHeight, because layout reads the inherited ones when placing labels.
    this.widthPercent = paramInt1;
    this.heightPercent = paramInt2;
    // Without a row the cell is not registered and column stays null; isFirstColumn, isLastColumn,
    // toJson, getRowIndex, getColumnIndex and layout all dereference column, so setColumn must
    // give it a row before those run.
    if (paramGridRow != null) {
      paramGridRow.addItem(this);
    }
  }

  /**
   * True when this cell is the first item of its row; layout then keeps the inner left edge on the
   * outer left edge.
   */
  private boolean isFirstColumn()
  {
    return this.column.indexOfItem(this) == 0;
  }
  
  /**
   * Maps a slot index to its link map; any index outside 0 to 15 gives null, which every caller
   * checks before use.
   */
  private HashMap getMapByIndex(int paramInt)
  {
    HashMap localHashMap = null;
    switch (paramInt)
    {
    case 0: 
      localHashMap = this.primaryLinks;
      break;
    case 1: 
      localHashMap = this.horizontalLinks;
      break;
    case 2: 
      localHashMap = this.upLinks;
      break;
    case 3: 
      localHashMap = this.rightLinks;
      break;
    case 4: 
      localHashMap = this.downLinks;
      break;
    case 5: 
      localHashMap = this.leftLinks;
      break;
    case 6: 
      localHashMap = this.upRightLinks;
      break;
    case 7: 
      localHashMap = this.downRightLinks;
      break;
    case 8: 
      localHashMap = this.downLeftLinks;
      break;
    case 9: 
      localHashMap = this.upLeftLinks;
      break;
    case 10: 
      localHashMap = this.toLinks;
      break;
    case 11: 
      localHashMap = this.touchLinks;
      break;
    case 12: 
      localHashMap = this.centerCenterLinks;
      break;
    case 13: 
      localHashMap = this.centerWidthLinks;
      break;
    case 14: 
      localHashMap = this.lockLinks;
      break;
    case 15: 
      localHashMap = this.lockOpenLinks;
    }
    return localHashMap;
  }
  
  /**
   * True when this cell is the last item of its row, so layout keeps the inner right edge on the
   * outer right edge.
   */
  private boolean isLastColumn()
  {
    return this.column.indexOfItem(this) == this.column.getItems2().size() - 1;
  }
  
  /**
   * The keys 0 to 5 are the function-type numbers that getType returns. Type 5 is the one
   * the link scans treat as carrying a target page.
   */
  public static List getPageNames()
  {
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(new KeyValuePair(Integer.valueOf(0), StringResources.getString2(ResourceIds2.functionTypeNone)));
    localArrayList.add(new KeyValuePair(Integer.valueOf(1), StringResources.getString2(ResourceIds2.functionTypeText)));
    localArrayList.add(new KeyValuePair(Integer.valueOf(2), StringResources.getString2(ResourceIds2.functionTypeKey)));
    localArrayList.add(new KeyValuePair(Integer.valueOf(3), StringResources.getString2(ResourceIds2.functionTypeCommand)));
    localArrayList.add(new KeyValuePair(Integer.valueOf(4), StringResources.getString2(ResourceIds2.functionTypeSwitch)));
    localArrayList.add(new KeyValuePair(Integer.valueOf(5), StringResources.getString2(ResourceIds2.functionTypeGroup)));
    return localArrayList;
  }
  
  /**
   * Adds paramKeyboardKey to the member's list in paramHashMap, creating the list when absent.
   * With paramBoolean true and the list just grown to one entry, a blank type 0 key for slot
   * paramInt is added after it, so a member's first list made through addFunction holds two keys;
   * every place and add method passes false.
   */
  private void addToMap(HashMap paramHashMap, Member paramMember, KeyboardKey paramKeyboardKey, boolean paramBoolean, int paramInt)
  {
    if (!paramHashMap.containsKey(paramMember)) {
      paramHashMap.put(paramMember, new FunctionList());
    }
    FunctionList localFunctionList = (FunctionList)paramHashMap.get(paramMember);
    if (localFunctionList != null)
    {
      localFunctionList.addFunction(paramKeyboardKey);
      // the first key of a new list gets an empty companion entry
      if ((paramBoolean) && (localFunctionList.size2() == 1)) {
        localFunctionList.addFunction(new KeyboardKey(paramMember, this, 0, paramInt));
      }
    }
  }
  
  /**
   * Serialises the cell into a JSONObject; paramInt is passed on to the style and key serialisers,
   * and only mode 0 writes the ID.
   */
  public JSONObject toJson(int paramInt)
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      if (paramInt == 0) {
        localJSONObject.put("ID", this.model.toString());
      }
      // Position is saved as the column index within the row and the row index within the board,
      // each -1 when the item is not found.
      localJSONObject.put("ColN", this.column.getItems2().indexOf(this));
      localJSONObject.put("RowN", this.column.getBoard().getKeyRows().indexOf(this.column));
      // Defaults are left out: a width or height of 100 and a ratio of -1 are not written, so a
      // reader must assume them when the keys are missing.
      if (this.width != 100) {
        localJSONObject.put("Widt", this.width);
      }
      if (this.height != 100) {
        localJSONObject.put("Heig", this.height);
      }
      if (this.fillStyle != null) {
        localJSONObject.put("Colo", this.fillStyle.toJson(paramInt));
      }
      if (this.strokeStyle != null) {
        localJSONObject.put("ColM", this.strokeStyle.toJson(paramInt));
      }
      if (this.subTypeRatio != -1.0F) {
        localJSONObject.put("SuTy", this.subTypeRatio);
      }
      // Each non-empty map becomes one array under a four-letter key. A map that only holds
      // members with empty lists still counts as non-empty and gives an empty array, which happens
      // after a get*Links getter created an entry.
      if (!this.primaryLinks.isEmpty()) {
        localJSONObject.put("FuPr", toJsonArray(this.primaryLinks, paramInt));
      }
      if (!this.horizontalLinks.isEmpty()) {
        localJSONObject.put("FuHo", toJsonArray(this.horizontalLinks, paramInt));
      }
      if (!this.upLinks.isEmpty()) {
        localJSONObject.put("FuUp", toJsonArray(this.upLinks, paramInt));
      }
      if (!this.rightLinks.isEmpty()) {
        localJSONObject.put("FuRi", toJsonArray(this.rightLinks, paramInt));
      }
      if (!this.downLinks.isEmpty()) {
        localJSONObject.put("FuDo", toJsonArray(this.downLinks, paramInt));
      }
      if (!this.leftLinks.isEmpty()) {
        localJSONObject.put("FuLe", toJsonArray(this.leftLinks, paramInt));
      }
      if (!this.upRightLinks.isEmpty()) {
        localJSONObject.put("FuUR", toJsonArray(this.upRightLinks, paramInt));
      }
      if (!this.downRightLinks.isEmpty()) {
        localJSONObject.put("FuDR", toJsonArray(this.downRightLinks, paramInt));
      }
      if (!this.downLeftLinks.isEmpty()) {
        localJSONObject.put("FuDL", toJsonArray(this.downLeftLinks, paramInt));
      }
      if (!this.upLeftLinks.isEmpty()) {
        localJSONObject.put("FuUL", toJsonArray(this.upLeftLinks, paramInt));
      }
      if (!this.toLinks.isEmpty()) {
        localJSONObject.put("FuTo", toJsonArray(this.toLinks, paramInt));
      }
      if (!this.touchLinks.isEmpty()) {
        localJSONObject.put("FuTc", toJsonArray(this.touchLinks, paramInt));
      }
      if (!this.centerCenterLinks.isEmpty()) {
        localJSONObject.put("FuCC", toJsonArray(this.centerCenterLinks, paramInt));
      }
      if (!this.centerWidthLinks.isEmpty()) {
        localJSONObject.put("FuCW", toJsonArray(this.centerWidthLinks, paramInt));
      }
      if (!this.lockLinks.isEmpty()) {
        localJSONObject.put("FuLK", toJsonArray(this.lockLinks, paramInt));
      }
      if (!this.lockOpenLinks.isEmpty()) {
        localJSONObject.put("FuLO", toJsonArray(this.lockOpenLinks, paramInt));
      }
    }
    catch (JSONException localJSONException)
    {
      // A failing put goes to KeyboardDatabase.handleError and the object built up to that point
      // is still returned.
      KeyboardDatabase.handleError(localJSONException);
    }
    return localJSONObject;
  }
  
  /**
   * Like every get*Links getter, this creates and stores an empty list the first time a member is
   * asked for, so even a read adds a member entry to the map.
   */
  public FunctionList getTouchLinks(Member paramMember)
  {
    if (!this.touchLinks.containsKey(paramMember)) {
      this.touchLinks.put(paramMember, new FunctionList());
    }
    return (FunctionList)this.touchLinks.get(paramMember);
  }
  
  /**
   * Font size percent of the slot 7 node; 100 when refreshLinks selected no node. The other
   * get*Size methods follow the same rule for their slots.
   */
  public int getDownRightSize()
  {
    return this.downRightNode != null ? this.downRightNode.getFontSize() : 100;
  }
  
  /**
   * Set in layout from the fill style's right border, see the hasTopLink field.
   */
  public boolean isTopLinkEnabled()
  {
    return this.hasTopLink;
  }
  
  /**
   * Flattens a link map into one array: every non-null key of every non-null member, each
   * serialised with the member's JmId so the reader can look the member up again. The order
   * follows HashMap iteration, not insertion, so array order says nothing about list positions.
   */
  public JSONArray toJsonArray(HashMap paramHashMap, int paramInt)
  {
    JSONArray localJSONArray = new JSONArray();
    if (paramHashMap != null)
    {
      Iterator localIterator = ((Set<Member>)paramHashMap.keySet()).iterator();
      while (localIterator.hasNext())
      {
        Member localMember = (Member)localIterator.next();
        if ((localMember != null) && (paramHashMap.get(localMember) != null))
        {
          Iterator localIterator2 = ((FunctionList)paramHashMap.get(localMember)).getItems().iterator();
          while (localIterator2.hasNext())
          {
            KeyboardKey localKeyboardKey = (KeyboardKey)localIterator2.next();
            if (localKeyboardKey != null) {
              localJSONArray.put(localKeyboardKey.toJson(localMember.getJmId(), paramInt));
            }
          }
        }
      }
    }
    return localJSONArray;
  }
  
  /**
   * Slot 4 list of the member, created empty on first request.
   */
  public FunctionList getDownLinks(Member paramMember)
  {
    if (!this.downLinks.containsKey(paramMember)) {
      this.downLinks.put(paramMember, new FunctionList());
    }
    return (FunctionList)this.downLinks.get(paramMember);
  }
  
  /**
   * Label of the slot 1 node, an empty sequence when refreshLinks found none.
   */
  public KeySequence getHorizontalText()
  {
    return this.horizontalNode != null ? this.horizontalNode.getSymbol() : KeySequence.empty();
  }
  
  /**
   * Set in layout from the fill style's top border, see the hasBottomLink field.
   */
  public boolean isBottomLinkEnabled()
  {
    return this.hasBottomLink;
  }
  
  /**
   * Adds a blank type 0 function to slot paramInt for the member through addToMap with the
   * companion switch on, so the member's first function in a slot arrives together with a second
   * blank key. The key is built with this cell and the slot index, and the owner setters that
   * addKeyAt uses are not called. An index outside 0 to 15 builds the key and drops it.
   */
  public void addFunction(Member paramMember, int paramInt)
  {
    KeyboardKey localKeyboardKey = new KeyboardKey(paramMember, this, 0, paramInt);
    switch (paramInt)
    {
    case 0: 
      addToMap(this.primaryLinks, paramMember, localKeyboardKey, true, 0);
      break;
    case 1: 
      addToMap(this.horizontalLinks, paramMember, localKeyboardKey, true, 1);
      break;
    case 2: 
      addToMap(this.upLinks, paramMember, localKeyboardKey, true, 2);
      break;
    case 3: 
      addToMap(this.rightLinks, paramMember, localKeyboardKey, true, 3);
      break;
    case 4: 
      addToMap(this.downLinks, paramMember, localKeyboardKey, true, 4);
      break;
    case 5: 
      addToMap(this.leftLinks, paramMember, localKeyboardKey, true, 5);
      break;
    case 6: 
      addToMap(this.upRightLinks, paramMember, localKeyboardKey, true, 6);
      break;
    case 7: 
      addToMap(this.downRightLinks, paramMember, localKeyboardKey, true, 7);
      break;
    case 8: 
      addToMap(this.downLeftLinks, paramMember, localKeyboardKey, true, 8);
      break;
    case 9: 
      addToMap(this.upLeftLinks, paramMember, localKeyboardKey, true, 9);
      break;
    case 10: 
      addToMap(this.toLinks, paramMember, localKeyboardKey, true, 10);
      break;
    case 11: 
      addToMap(this.touchLinks, paramMember, localKeyboardKey, true, 11);
      break;
    case 12: 
      addToMap(this.centerCenterLinks, paramMember, localKeyboardKey, true, 12);
      break;
    case 13: 
      addToMap(this.centerWidthLinks, paramMember, localKeyboardKey, true, 13);
      break;
    case 14: 
      addToMap(this.lockLinks, paramMember, localKeyboardKey, true, 14);
      break;
    case 15: 
      addToMap(this.lockOpenLinks, paramMember, localKeyboardKey, true, 15);
    }
  }
  
  /**
   * Slot 8 list of the member, created empty on first request.
   */
  public FunctionList getDownLeftLinks(Member paramMember)
  {
    if (!this.downLeftLinks.containsKey(paramMember)) {
      this.downLeftLinks.put(paramMember, new FunctionList());
    }
    return (FunctionList)this.downLeftLinks.get(paramMember);
  }
  
  /**
   * Font size percent of the slot 1 node, 100 without one.
   */
  public int getHorizontalSize()
  {
    return this.horizontalNode != null ? this.horizontalNode.getFontSize() : 100;
  }
  
  public boolean isSelectedFlagSet()
  {
    return this.selectedFlag;
  }
  
  /**
   * Selects, for one member, the functions each slot shows; paramString and paramInt go to the
   * FunctionList filters. Slots 0 to 5 refill their lists through filterInto, slots 6 to 15 get
   * fresh lists from findMatches or null without a member list. bool records whether any of the
   * member's lists holds functions at all, counted before filtering, and the last statement uses
   * it to set the inherited visible flag.
   */
  void refreshLinks(Member paramMember, String paramString, int paramInt)
  {
    boolean bool = false;
    FunctionList localFunctionList = (FunctionList)this.primaryLinks.get(paramMember);
    if (localFunctionList != null)
    {
      // filterInto receives the previous list and its result is stored back, so the field is
      // whatever list it returns.
      this.primaryItems = localFunctionList.filterInto(this.primaryItems, paramString, paramInt);
      if (localFunctionList.getItems().size() > 0) {
        bool = true;
      }
    }
    else {
      // No list for this member: the previous selection is cleared so functions picked for another
      // member are not shown.
      this.primaryItems.clear();
    }
    // The node is the first filtered function; the size, label and swipe code all read these nodes
    // rather than the lists.
    this.primaryNode = (this.primaryItems.size() > 0 ? (KeyboardKey)this.primaryItems.get(0) : null);
    localFunctionList = (FunctionList)this.horizontalLinks.get(paramMember);
    if (localFunctionList != null)
    {
      this.horizontalItems = localFunctionList.filterInto(this.horizontalItems, paramString, paramInt);
      // Equivalent to bool staying true or becoming true when this unfiltered list is non-empty;
      // the same step repeats for every slot below.
      if ((!bool) && (localFunctionList.getItems().size() <= 0)) {
        bool = false;
      } else {
        bool = true;
      }
    }
    else
    {
      this.horizontalItems.clear();
    }
    this.horizontalNode = (this.horizontalItems.size() > 0 ? (KeyboardKey)this.horizontalItems.get(0) : null);
    localFunctionList = (FunctionList)this.upLinks.get(paramMember);
    if (localFunctionList != null)
    {
      this.upItems = localFunctionList.filterInto(this.upItems, paramString, paramInt);
      if ((!bool) && (localFunctionList.getItems().size() <= 0)) {
        bool = false;
      } else {
        bool = true;
      }
    }
    else
    {
      this.upItems.clear();
    }
    this.upNode = (this.upItems.size() > 0 ? (KeyboardKey)this.upItems.get(0) : null);
    localFunctionList = (FunctionList)this.rightLinks.get(paramMember);
    if (localFunctionList != null)
    {
      this.rightItems = localFunctionList.filterInto(this.rightItems, paramString, paramInt);
      if ((!bool) && (localFunctionList.getItems().size() <= 0)) {
        bool = false;
      } else {
        bool = true;
      }
    }
    else
    {
      this.rightItems.clear();
    }
    this.rightNode = (this.rightItems.size() > 0 ? (KeyboardKey)this.rightItems.get(0) : null);
    localFunctionList = (FunctionList)this.downLinks.get(paramMember);
    if (localFunctionList != null)
    {
      this.downItems = localFunctionList.filterInto(this.downItems, paramString, paramInt);
      if ((!bool) && (localFunctionList.getItems().size() <= 0)) {
        bool = false;
      } else {
        bool = true;
      }
    }
    else
    {
      this.downItems.clear();
    }
    this.downNode = (this.downItems.size() > 0 ? (KeyboardKey)this.downItems.get(0) : null);
    localFunctionList = (FunctionList)this.leftLinks.get(paramMember);
    if (localFunctionList != null)
    {
      this.leftItems = localFunctionList.filterInto(this.leftItems, paramString, paramInt);
      if ((!bool) && (localFunctionList.getItems().size() <= 0)) {
        bool = false;
      } else {
        bool = true;
      }
    }
    else
    {
      this.leftItems.clear();
    }
    this.leftNode = (this.leftItems.size() > 0 ? (KeyboardKey)this.leftItems.get(0) : null);
    localFunctionList = (FunctionList)this.upRightLinks.get(paramMember);
    if (localFunctionList != null)
    {
      // From slot 6 on the previous list is not reused: findMatches supplies a new one each call.
      this.upRightItems = localFunctionList.findMatches(paramString, paramInt);
      if ((!bool) && (localFunctionList.getItems().size() <= 0)) {
        bool = false;
      } else {
        bool = true;
      }
    }
    else
    {
      // Null rather than empty; the visibility test treats a null list of slots 6 to 15 as no
      // selection, while any non-null list counts.
      this.upRightItems = null;
    }
    this.upRightNode = ((this.upRightItems == null) || (this.upRightItems.size() <= 0) ? null : (KeyboardKey)this.upRightItems.get(0));
    localFunctionList = (FunctionList)this.downRightLinks.get(paramMember);
    if (localFunctionList != null)
    {
      this.downRightItems = localFunctionList.findMatches(paramString, paramInt);
      if ((!bool) && (localFunctionList.getItems().size() <= 0)) {
        bool = false;
      } else {
        bool = true;
      }
    }
    else
    {
      this.downRightItems = null;
    }
    this.downRightNode = ((this.downRightItems == null) || (this.downRightItems.size() <= 0) ? null : (KeyboardKey)this.downRightItems.get(0));
    localFunctionList = (FunctionList)this.downLeftLinks.get(paramMember);
    if (localFunctionList != null)
    {
      this.downLeftItems = localFunctionList.findMatches(paramString, paramInt);
      if ((!bool) && (localFunctionList.getItems().size() <= 0)) {
        bool = false;
      } else {
        bool = true;
      }
    }
    else
    {
      this.downLeftItems = null;
    }
    this.downLeftNode = ((this.downLeftItems == null) || (this.downLeftItems.size() <= 0) ? null : (KeyboardKey)this.downLeftItems.get(0));
    localFunctionList = (FunctionList)this.upLeftLinks.get(paramMember);
    if (localFunctionList != null)
    {
      this.upLeftItems = localFunctionList.findMatches(paramString, paramInt);
      if ((!bool) && (localFunctionList.getItems().size() <= 0)) {
        bool = false;
      } else {
        bool = true;
      }
    }
    else
    {
      this.upLeftItems = null;
    }
    this.upLeftNode = ((this.upLeftItems == null) || (this.upLeftItems.size() <= 0) ? null : (KeyboardKey)this.upLeftItems.get(0));
    localFunctionList = (FunctionList)this.toLinks.get(paramMember);
    if (localFunctionList != null)
    {
      this.toItems = localFunctionList.findMatches(paramString, paramInt);
      if ((!bool) && (localFunctionList.getItems().size() <= 0)) {
        bool = false;
      } else {
        bool = true;
      }
    }
    else
    {
      this.toItems = null;
    }
    this.toNode = ((this.toItems == null) || (this.toItems.size() <= 0) ? null : (KeyboardKey)this.toItems.get(0));
    localFunctionList = (FunctionList)this.touchLinks.get(paramMember);
    if (localFunctionList != null)
    {
      this.touchItems = localFunctionList.findMatches(paramString, paramInt);
      if ((!bool) && (localFunctionList.getItems().size() <= 0)) {
        bool = false;
      } else {
        bool = true;
      }
    }
    else
    {
      this.touchItems = null;
    }
    this.touchNode = ((this.touchItems == null) || (this.touchItems.size() <= 0) ? null : (KeyboardKey)this.touchItems.get(0));
    localFunctionList = (FunctionList)this.centerCenterLinks.get(paramMember);
    if (localFunctionList != null)
    {
      this.centerCenterItems = localFunctionList.findMatches(paramString, paramInt);
      if ((!bool) && (localFunctionList.getItems().size() <= 0)) {
        bool = false;
      } else {
        bool = true;
      }
    }
    else
    {
      this.centerCenterItems = null;
    }
    this.centerCenterNode = ((this.centerCenterItems == null) || (this.centerCenterItems.size() <= 0) ? null : (KeyboardKey)this.centerCenterItems.get(0));
    localFunctionList = (FunctionList)this.centerWidthLinks.get(paramMember);
    if (localFunctionList != null)
    {
      this.centerWidthItems = localFunctionList.findMatches(paramString, paramInt);
      if ((!bool) && (localFunctionList.getItems().size() <= 0)) {
        bool = false;
      } else {
        bool = true;
      }
    }
    else
    {
      this.centerWidthItems = null;
    }
    this.centerWidthNode = ((this.centerWidthItems == null) || (this.centerWidthItems.size() <= 0) ? null : (KeyboardKey)this.centerWidthItems.get(0));
    localFunctionList = (FunctionList)this.lockLinks.get(paramMember);
    if (localFunctionList != null)
    {
      this.lockItems = localFunctionList.findMatches(paramString, paramInt);
      if ((!bool) && (localFunctionList.getItems().size() <= 0)) {
        bool = false;
      } else {
        bool = true;
      }
    }
    else
    {
      this.lockItems = null;
    }
    this.lockNode = ((this.lockItems == null) || (this.lockItems.size() <= 0) ? null : (KeyboardKey)this.lockItems.get(0));
    localFunctionList = (FunctionList)this.lockOpenLinks.get(paramMember);
    if (localFunctionList != null)
    {
      this.lockOpenItems = localFunctionList.findMatches(paramString, paramInt);
      if ((!bool) && (localFunctionList.getItems().size() <= 0)) {
        bool = false;
      } else {
        bool = true;
      }
    }
    else
    {
      this.lockOpenItems = null;
    }
    this.lockOpenNode = ((this.lockOpenItems == null) || (this.lockOpenItems.size() <= 0) ? null : (KeyboardKey)this.lockOpenItems.get(0));
    // hidden only when functions are defined but none of them applies
    this.visible = ((!bool) || (this.primaryNode != null) || (this.horizontalNode != null) || (this.upNode != null) || (this.rightNode != null) || (this.downNode != null) || (this.leftNode != null) || (this.upRightItems != null) || (this.downRightItems != null) || (this.downLeftItems != null) || (this.upLeftItems != null) || (this.toItems != null) || (this.touchItems != null) || (this.centerCenterItems != null) || (this.centerWidthItems != null) || (this.lockItems != null) || (this.lockOpenItems != null));
  }
  
  /**
   * Slot 7 list of the member, created empty on first request.
   */
  public FunctionList getDownRightLinks(Member paramMember)
  {
    if (!this.downRightLinks.containsKey(paramMember)) {
      this.downRightLinks.put(paramMember, new FunctionList());
    }
    return (FunctionList)this.downRightLinks.get(paramMember);
  }
  
  /**
   * Font size percent of the slot 5 node, 100 without one.
   */
  public int getLeftSize()
  {
    return this.leftNode != null ? this.leftNode.getFontSize() : 100;
  }
  
  /**
   * Hands the current filtered list of slot paramInt to CallQueue with the action record, so
   * refreshLinks must already have run for the wanted member. For slots 6 to 15 the list passed
   * can be null; an index outside 0 to 15 does nothing.
   */
  public void queueAction(int paramInt, ActionRecord paramActionRecord)
  {
    switch (paramInt)
    {
    case 0: 
      CallQueue.enqueue(this.primaryItems, paramActionRecord);
      break;
    case 1: 
      CallQueue.enqueue(this.horizontalItems, paramActionRecord);
      break;
    case 2: 
      CallQueue.enqueue(this.upItems, paramActionRecord);
      break;
    case 3: 
      CallQueue.enqueue(this.rightItems, paramActionRecord);
      break;
    case 4: 
      CallQueue.enqueue(this.downItems, paramActionRecord);
      break;
    case 5: 
      CallQueue.enqueue(this.leftItems, paramActionRecord);
      break;
    case 6: 
      CallQueue.enqueue(this.upRightItems, paramActionRecord);
      break;
    case 7: 
      CallQueue.enqueue(this.downRightItems, paramActionRecord);
      break;
    case 8: 
      CallQueue.enqueue(this.downLeftItems, paramActionRecord);
      break;
    case 9: 
      CallQueue.enqueue(this.upLeftItems, paramActionRecord);
      break;
    case 10: 
      CallQueue.enqueue(this.toItems, paramActionRecord);
      break;
    case 11: 
      CallQueue.enqueue(this.touchItems, paramActionRecord);
      break;
    case 12: 
      CallQueue.enqueue(this.centerCenterItems, paramActionRecord);
      break;
    case 13: 
      CallQueue.enqueue(this.centerWidthItems, paramActionRecord);
      break;
    case 14: 
      CallQueue.enqueue(this.lockItems, paramActionRecord);
      break;
    case 15: 
      CallQueue.enqueue(this.lockOpenItems, paramActionRecord);
    }
  }
  
  /**
   * Font size percent of the slot 14 node, 100 without one.
   */
  public int getLockSize()
  {
    return this.lockNode != null ? this.lockNode.getFontSize() : 100;
  }
  
  /**
   * True once any path created a slot 0 entry for the member, including an empty one made by
   * getPrimaryLinks.
   */
  public boolean hasPrimaryLink(Member paramMember)
  {
    return this.primaryLinks.containsKey(paramMember);
  }
  
  /**
   * A function points at paramKeyboardDesign when its target design equals it, or when it is a
   * type 5 function whose popup contains the design; null functions never match.
   */
  private static boolean targetsDesign(KeyboardKey paramKeyboardKey, KeyboardDesign paramKeyboardDesign)
  {
    return (paramKeyboardKey != null) && (((paramKeyboardKey.getTargetDesign() != null) && (paramKeyboardKey.getTargetDesign().equals(paramKeyboardDesign))) || ((paramKeyboardKey.getType() == 5) && (paramKeyboardKey.getPopup() != null) && (paramKeyboardKey.getPopup().containsKey(paramKeyboardDesign))));
  }
  
  /**
   * Scans all sixteen maps and every member's list, gathering each function targetsDesign accepts;
   * the result runs slot 0 to 15, members in HashMap order, and is empty when nothing refers to
   * the design.
   */
  List collectLinksFor(KeyboardDesign paramKeyboardDesign)
  {
    ArrayList localArrayList = new ArrayList();
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.primaryLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (targetsDesign(localKeyboardKey, paramKeyboardDesign)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.horizontalLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (targetsDesign(localKeyboardKey, paramKeyboardDesign)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.upLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (targetsDesign(localKeyboardKey, paramKeyboardDesign)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.rightLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (targetsDesign(localKeyboardKey, paramKeyboardDesign)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.downLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (targetsDesign(localKeyboardKey, paramKeyboardDesign)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.leftLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (targetsDesign(localKeyboardKey, paramKeyboardDesign)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.upRightLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (targetsDesign(localKeyboardKey, paramKeyboardDesign)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.downRightLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (targetsDesign(localKeyboardKey, paramKeyboardDesign)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.downLeftLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (targetsDesign(localKeyboardKey, paramKeyboardDesign)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.upLeftLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (targetsDesign(localKeyboardKey, paramKeyboardDesign)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.toLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (targetsDesign(localKeyboardKey, paramKeyboardDesign)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.touchLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (targetsDesign(localKeyboardKey, paramKeyboardDesign)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.centerCenterLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (targetsDesign(localKeyboardKey, paramKeyboardDesign)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.centerWidthLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (targetsDesign(localKeyboardKey, paramKeyboardDesign)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.lockLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (targetsDesign(localKeyboardKey, paramKeyboardDesign)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.lockOpenLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (targetsDesign(localKeyboardKey, paramKeyboardDesign)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    return localArrayList;
  }
  
  /**
   * Slot 1 list of the member, created empty on first request.
   */
  public FunctionList getHorizontalLinks(Member paramMember)
  {
    if (!this.horizontalLinks.containsKey(paramMember)) {
      this.horizontalLinks.put(paramMember, new FunctionList());
    }
    return (FunctionList)this.horizontalLinks.get(paramMember);
  }
  
  /**
   * Font size percent of the slot 15 node, 100 without one.
   */
  public int getLockOpenSize()
  {
    return this.lockOpenNode != null ? this.lockOpenNode.getFontSize() : 100;
  }
  
  /**
   * True when the member's first function in slot paramInt is a text function (type 1) whose
   * symbol reads paramString and whose output either equals paramString or is not compared because
   * return-last mode is on. Example: symbol a, output a, paramString a gives true; output b gives
   * false unless isReturnLastMode is true. A bad index, a missing list or an empty one gives
   * false.
   */
  public boolean matchesText(int paramInt, String paramString, Member paramMember)
  {
    HashMap localHashMap = getMapByIndex(paramInt);
    boolean bool = false;
    if (localHashMap != null)
    {
      FunctionList localFunctionList = (FunctionList)localHashMap.get(paramMember);
      if ((localFunctionList != null) && (localFunctionList.size2() > 0))
      {
        KeyboardKey localKeyboardKey = (KeyboardKey)localFunctionList.getItems().get(0);
        if ((localKeyboardKey != null) && (localKeyboardKey.getType() == 1) && (localKeyboardKey.getSymbol() != null) && (localKeyboardKey.getSymbol().toString().equals(paramString)) && ((localKeyboardKey.isReturnLastMode()) || ((localKeyboardKey.getOutput() != null) && (localKeyboardKey.getOutput().toString().equals(paramString))))) {
          bool = true;
        }
      }
    }
    return bool;
  }
  
  /**
   * Like collectLinksFor, but a function matches when its target mode equals paramMember or it is
   * a type 5 function whose popup contains a function for that member. Only the slot 0 and slot 1
   * maps are scanned.
   */
  List collectLinksForKey(Member paramMember)
  {
    ArrayList localArrayList = new ArrayList();
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.primaryLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if ((localKeyboardKey != null) && (((localKeyboardKey.getTargetMode() != null) && (localKeyboardKey.getTargetMode().equals(paramMember))) || ((localKeyboardKey.getType() == 5) && (localKeyboardKey.getPopup() != null) && (localKeyboardKey.getPopup().containsFunction(paramMember))))) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.horizontalLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if ((localKeyboardKey != null) && (((localKeyboardKey.getTargetMode() != null) && (localKeyboardKey.getTargetMode().equals(paramMember))) || ((localKeyboardKey.getType() == 5) && (localKeyboardKey.getPopup() != null) && (localKeyboardKey.getPopup().containsFunction(paramMember))))) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    return localArrayList;
  }
  
  /**
   * Slot 5 list of the member, created empty on first request.
   */
  public FunctionList getLeftLinks(Member paramMember)
  {
    if (!this.leftLinks.containsKey(paramMember)) {
      this.leftLinks.put(paramMember, new FunctionList());
    }
    return (FunctionList)this.leftLinks.get(paramMember);
  }
  
  /**
   * Label of the primary node, an empty sequence when there is none.
   */
  public KeySequence getPrimaryText()
  {
    return this.primaryNode != null ? this.primaryNode.getSymbol() : KeySequence.empty();
  }
  
  /**
   * Overlap test of the outer rectangle with a query rectangle whose left, top, right and bottom
   * are paramFloat1 to paramFloat4, edges inclusive. Example: a cell spanning x 0 to 50 and a
   * query spanning 50 to 80 touch at x 50 and count as overlapping if the y ranges also meet.
   */
  public boolean hitTest(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4)
  {
    boolean bool = false;
    if ((this.leftEdge <= paramFloat3) && (this.right >= paramFloat1) && (this.top <= paramFloat4) && (this.bottom >= paramFloat2)) {
      bool = true;
    }
    return bool;
  }
  
  /**
   * A function matches a type directly, or as a type 5 group whose popup contains that type.
   */
  private static boolean hasKeyType(KeyboardKey paramKeyboardKey, int paramInt)
  {
    return (paramKeyboardKey != null) && ((paramKeyboardKey.getType() == paramInt) || ((paramKeyboardKey.getType() == 5) && (paramKeyboardKey.getPopup() != null) && (paramKeyboardKey.getPopup().containsKeyType(paramInt))));
  }
  
  /**
   * Every function in all sixteen maps whose own type or group popup has type paramInt, in slot
   * order 0 to 15; an empty list when none has it.
   */
  List collectLinksOfType(int paramInt)
  {
    ArrayList localArrayList = new ArrayList();
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.primaryLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (hasKeyType(localKeyboardKey, paramInt)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.horizontalLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (hasKeyType(localKeyboardKey, paramInt)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.upLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (hasKeyType(localKeyboardKey, paramInt)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.rightLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (hasKeyType(localKeyboardKey, paramInt)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.downLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (hasKeyType(localKeyboardKey, paramInt)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.leftLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (hasKeyType(localKeyboardKey, paramInt)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.upRightLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (hasKeyType(localKeyboardKey, paramInt)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.downRightLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (hasKeyType(localKeyboardKey, paramInt)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.downLeftLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (hasKeyType(localKeyboardKey, paramInt)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.upLeftLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (hasKeyType(localKeyboardKey, paramInt)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.toLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (hasKeyType(localKeyboardKey, paramInt)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.touchLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (hasKeyType(localKeyboardKey, paramInt)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.centerCenterLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (hasKeyType(localKeyboardKey, paramInt)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.centerWidthLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (hasKeyType(localKeyboardKey, paramInt)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.lockLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (hasKeyType(localKeyboardKey, paramInt)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.lockOpenLinks.values()) {
      for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)localFunctionList.getItems()) {
        if (hasKeyType(localKeyboardKey, paramInt)) {
          localArrayList.add(localKeyboardKey);
        }
      }
    }
    return localArrayList;
  }
  
  /**
   * Slot 14 list of the member, created empty on first request.
   */
  public FunctionList getLockLinks(Member paramMember)
  {
    if (!this.lockLinks.containsKey(paramMember)) {
      this.lockLinks.put(paramMember, new FunctionList());
    }
    return (FunctionList)this.lockLinks.get(paramMember);
  }
  
  /**
   * The primary node's size percent. Without a primary node the value is 100.
   */
  public int getPrimaryWidthValue()
  {
    return this.primaryNode == null ? 100 : this.primaryNode.getFontSize();
  }
  
  /**
   * Slot 15 list of the member, created empty on first request.
   */
  public FunctionList getLockOpenLinks(Member paramMember)
  {
    if (!this.lockOpenLinks.containsKey(paramMember)) {
      this.lockOpenLinks.put(paramMember, new FunctionList());
    }
    return (FunctionList)this.lockOpenLinks.get(paramMember);
  }
  
  /**
   * Font size percent of the slot 3 node, 100 without one.
   */
  public int getRightSize()
  {
    return this.rightNode != null ? this.rightNode.getFontSize() : 100;
  }
  
  public boolean isTouched()
  {
    return this.touchedFlag;
  }
  
  /**
   * All functions of all members in all sixteen slots, unfiltered and including companion blanks.
   * Null entries a list may hold are passed through, which is why layout checks each element
   * before drawing it.
   */
  public List collectAllLinks()
  {
    ArrayList localArrayList = new ArrayList();
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.primaryLinks.values()) {
      localArrayList.addAll(localFunctionList.getItems());
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.horizontalLinks.values()) {
      localArrayList.addAll(localFunctionList.getItems());
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.upLinks.values()) {
      localArrayList.addAll(localFunctionList.getItems());
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.rightLinks.values()) {
      localArrayList.addAll(localFunctionList.getItems());
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.downLinks.values()) {
      localArrayList.addAll(localFunctionList.getItems());
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.leftLinks.values()) {
      localArrayList.addAll(localFunctionList.getItems());
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.upRightLinks.values()) {
      localArrayList.addAll(localFunctionList.getItems());
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.downRightLinks.values()) {
      localArrayList.addAll(localFunctionList.getItems());
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.downLeftLinks.values()) {
      localArrayList.addAll(localFunctionList.getItems());
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.upLeftLinks.values()) {
      localArrayList.addAll(localFunctionList.getItems());
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.toLinks.values()) {
      localArrayList.addAll(localFunctionList.getItems());
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.touchLinks.values()) {
      localArrayList.addAll(localFunctionList.getItems());
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.centerCenterLinks.values()) {
      localArrayList.addAll(localFunctionList.getItems());
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.centerWidthLinks.values()) {
      localArrayList.addAll(localFunctionList.getItems());
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.lockLinks.values()) {
      localArrayList.addAll(localFunctionList.getItems());
    }
    for (FunctionList localFunctionList : (Collection<FunctionList>)this.lockOpenLinks.values()) {
      localArrayList.addAll(localFunctionList.getItems());
    }
    return localArrayList;
  }
  
  /**
   * Slot 0 list of the member, created empty on first request; copyFrom relies on this to read a
   * source cell that has no list.
   */
  public FunctionList getPrimaryLinks(Member paramMember)
  {
    if (!this.primaryLinks.containsKey(paramMember)) {
      this.primaryLinks.put(paramMember, new FunctionList());
    }
    return (FunctionList)this.primaryLinks.get(paramMember);
  }
  
  /**
   * Font size percent of the slot 10 node, 100 without one.
   */
  public int getToSize()
  {
    return this.toNode != null ? this.toNode.getFontSize() : 100;
  }
  
  /**
   * True when the point lies outside the inner rectangle and the primary node is a real function
   * (type other than 0); without a primary node, or with a blank one, it is always false. Example:
   * inner left 20 and right 80, x 15 gives true, x 50 with y inside gives false.
   */
  public boolean isOutsidePrimary(int paramInt1, int paramInt2)
  {
    boolean bool = false;
    if ((this.primaryNode != null) && (this.primaryNode.getType() != 0))
    {
      if ((paramInt1 < this.innerLeft) || (paramInt1 > this.innerRight) || (paramInt2 < this.innerTop) || (paramInt2 > this.innerBottom)) {
        bool = true;
      }
    }
    return bool;
  }
  
  /**
   * Content height, spacing excluded; getOuterHeight gives the full cell height.
   */
  public float getHeight()
  {
    return this.contentBottom - this.contentTop;
  }
  
  /**
   * Slot 3 list of the member, created empty on first request.
   */
  public FunctionList getRightLinks(Member paramMember)
  {
    if (!this.rightLinks.containsKey(paramMember)) {
      this.rightLinks.put(paramMember, new FunctionList());
    }
    return (FunctionList)this.rightLinks.get(paramMember);
  }
  
  /**
   * Font size percent of the slot 2 node, 100 without one.
   */
  public int getUpSize()
  {
    return this.upNode != null ? this.upNode.getFontSize() : 100;
  }
  
  public boolean isFirstAfterEnd()
  {
    return this.firstAfterEnd;
  }
  
  /**
   * Content width, spacing excluded; getOuterWidth gives the full cell width.
   */
  public float getWidth()
  {
    return this.contentRight - this.contentLeft;
  }
  
  /**
   * Slot 10 list of the member, created empty on first request.
   */
  public FunctionList getToLinks(Member paramMember)
  {
    if (!this.toLinks.containsKey(paramMember)) {
      this.toLinks.put(paramMember, new FunctionList());
    }
    return (FunctionList)this.toLinks.get(paramMember);
  }
  
  /**
   * Font size percent of the slot 9 node, 100 without one.
   */
  public int getUpLeftSize()
  {
    return this.upLeftNode != null ? this.upLeftNode.getFontSize() : 100;
  }
  
  public boolean isFirstAfterStart()
  {
    return this.firstAfterStart;
  }
  
  /**
   * Midpoint of the outer rectangle across, ignoring drag offsets; for left 20 and right 80 it is
   * 50.
   */
  public float getCenterX()
  {
    return (this.right - this.leftEdge) / 2.0F + this.leftEdge;
  }
  
  /**
   * Slot 2 list of the member, created empty on first request.
   */
  public FunctionList getUpLinks(Member paramMember)
  {
    if (!this.upLinks.containsKey(paramMember)) {
      this.upLinks.put(paramMember, new FunctionList());
    }
    return (FunctionList)this.upLinks.get(paramMember);
  }
  
  /**
   * Font size percent of the slot 6 node, 100 without one.
   */
  public int getUpRightSize()
  {
    return this.upRightNode != null ? this.upRightNode.getFontSize() : 100;
  }
  
  /**
   * Applies moveUp at position paramInt1 of the member's list in slot paramInt2, without creating
   * a list when the member has none. Since refreshLinks takes the first filtered function as the
   * node, the order left behind decides which one is shown after the next refresh. The page
   * editor, when a designer exists, is told the layout changed even when no list was found.
   */
  public void setSelectedFunction(Member paramMember, int paramInt1, int paramInt2)
  {
    FunctionList localFunctionList = null;
    switch (paramInt2)
    {
    case 0: 
      if (this.primaryLinks.containsKey(paramMember)) {
        localFunctionList = (FunctionList)this.primaryLinks.get(paramMember);
      }
      break;
    case 1: 
      if (this.horizontalLinks.containsKey(paramMember)) {
        localFunctionList = (FunctionList)this.horizontalLinks.get(paramMember);
      }
      break;
    case 2: 
      if (this.upLinks.containsKey(paramMember)) {
        localFunctionList = (FunctionList)this.upLinks.get(paramMember);
      }
      break;
    case 3: 
      if (this.rightLinks.containsKey(paramMember)) {
        localFunctionList = (FunctionList)this.rightLinks.get(paramMember);
      }
      break;
    case 4: 
      if (this.downLinks.containsKey(paramMember)) {
        localFunctionList = (FunctionList)this.downLinks.get(paramMember);
      }
      break;
    case 5: 
      if (this.leftLinks.containsKey(paramMember)) {
        localFunctionList = (FunctionList)this.leftLinks.get(paramMember);
      }
      break;
    case 6: 
      if (this.upRightLinks.containsKey(paramMember)) {
        localFunctionList = (FunctionList)this.upRightLinks.get(paramMember);
      }
      break;
    case 7: 
      if (this.downRightLinks.containsKey(paramMember)) {
        localFunctionList = (FunctionList)this.downRightLinks.get(paramMember);
      }
      break;
    case 8: 
      if (this.downLeftLinks.containsKey(paramMember)) {
        localFunctionList = (FunctionList)this.downLeftLinks.get(paramMember);
      }
      break;
    case 9: 
      if (this.upLeftLinks.containsKey(paramMember)) {
        localFunctionList = (FunctionList)this.upLeftLinks.get(paramMember);
      }
      break;
    case 10: 
      if (this.toLinks.containsKey(paramMember)) {
        localFunctionList = (FunctionList)this.toLinks.get(paramMember);
      }
      break;
    case 11: 
      if (this.touchLinks.containsKey(paramMember)) {
        localFunctionList = (FunctionList)this.touchLinks.get(paramMember);
      }
      break;
    case 12: 
      if (this.centerCenterLinks.containsKey(paramMember)) {
        localFunctionList = (FunctionList)this.centerCenterLinks.get(paramMember);
      }
      break;
    case 13: 
      if (this.centerWidthLinks.containsKey(paramMember)) {
        localFunctionList = (FunctionList)this.centerWidthLinks.get(paramMember);
      }
      break;
    case 14: 
      if (this.lockLinks.containsKey(paramMember)) {
        localFunctionList = (FunctionList)this.lockLinks.get(paramMember);
      }
      break;
    case 15: 
      if (this.lockOpenLinks.containsKey(paramMember)) {
        localFunctionList = (FunctionList)this.lockOpenLinks.get(paramMember);
      }
      break;
    }
    if (localFunctionList != null) {
      localFunctionList.moveUp(paramInt1);
    }
    if ((DesignerApp.getDesignerOrNull() != null) && (DesignerApp.getDesignerOrNull().getPageEditor() != null)) {
      DesignerApp.getDesignerOrNull().getPageEditor().onLayoutChanged(this);
    }
  }
  
  /**
   * Midpoint of the outer rectangle vertically, ignoring drag offsets; getY returns the same
   * value.
   */
  public float getCenterY()
  {
    return (this.bottom - this.top) / 2.0F + this.top;
  }
  
  /**
   * Slot 9 list of the member, created empty on first request.
   */
  public FunctionList getUpLeftLinks(Member paramMember)
  {
    if (!this.upLeftLinks.containsKey(paramMember)) {
      this.upLeftLinks.put(paramMember, new FunctionList());
    }
    return (FunctionList)this.upLeftLinks.get(paramMember);
  }
  
  /**
   * X anchor of the slot 10 label: a quarter of the cell width in from the content left plus a
   * design offset. Like every label getter, it returns the anchor without a drag and twice the
   * anchor minus the drag offset with one, so anchor 40 and drag 10 give 70; then the node's own x
   * correction is added, 0 without a node.
   */
  public float getDownSideAdjust()
  {
    float f = this.dragOffsetX == -1.0F ? this.leftQuarterBase : this.leftQuarterBase - this.dragOffsetX + this.leftQuarterBase;
    return f + (this.toNode == null ? 0.0F : this.toNode.getXCorrection());
  }
  
  /**
   * Replaces the member's list in paramHashMap with copies of paramFunctionList's keys for slot
   * paramInt. Any existing list goes to KeyboardDatabase.deleteFunctionGroup and is removed; a
   * null source leaves the member with no entry, while an empty source leaves an empty list.
   */
  void copyLinksInto(HashMap paramHashMap, int paramInt, Member paramMember, FunctionList paramFunctionList)
  {
    // When the member had no list, an empty one is made here and then deleted and removed at once,
    // so deleteFunctionGroup is called in both cases.
    if (!paramHashMap.containsKey(paramMember)) {
      paramHashMap.put(paramMember, new FunctionList());
    }
    FunctionList localFunctionList1 = (FunctionList)paramHashMap.get(paramMember);
    if (localFunctionList1 != null)
    {
      KeyboardDatabase.deleteFunctionGroup(localFunctionList1, false);
      paramHashMap.remove(paramMember);
    }
    if (paramFunctionList != null)
    {
      FunctionList localFunctionList2 = new FunctionList();
      paramHashMap.put(paramMember, localFunctionList2);
      for (KeyboardKey localKeyboardKey1 : (List<KeyboardKey>)paramFunctionList.getItems())
      {
        // Each copy is rebuilt from toJson(0, 2) through the JSON constructor for this member and
        // slot, then gets an empty id so it does not share the source key's id; owner page and
        // targets are set for this cell before it is added.
        KeyboardKey localKeyboardKey2 = new KeyboardKey(localKeyboardKey1.toJson(0, 2), paramMember, paramInt, false);
        localKeyboardKey2.setId(AppId.empty());
        localKeyboardKey2.setOwnerPage(this);
        localKeyboardKey2.resolveTargets();
        localFunctionList2.addFunction(localKeyboardKey2);
      }
    }
  }
  
  /**
   * X anchor of the slot 12 label, content left plus a design offset; drag and correction rules as
   * in getDownSideAdjust.
   */
  public float getCenterCenterLeft()
  {
    float f = this.dragOffsetX == -1.0F ? this.leftEdgeBase3 : this.leftEdgeBase3 - this.dragOffsetX + this.leftEdgeBase3;
    return f + (this.centerCenterNode == null ? 0.0F : this.centerCenterNode.getXCorrection());
  }
  
  /**
   * Slot 6 list of the member, created empty on first request.
   */
  public FunctionList getUpRightLinks(Member paramMember)
  {
    if (!this.upRightLinks.containsKey(paramMember)) {
      this.upRightLinks.put(paramMember, new FunctionList());
    }
    return (FunctionList)this.upRightLinks.get(paramMember);
  }
  
  /**
   * Y anchor of the slot 10 label, content bottom plus a design offset; drag and correction rules
   * as in getDownSideAdjust.
   */
  public float getUpperDrawAdjust()
  {
    float f = this.dragOffsetY == -1.0F ? this.upperBandY : this.upperBandY - this.dragOffsetY + this.upperBandY;
    return f + (this.toNode == null ? 0 : this.toNode.getYCorrection());
  }
  
  /**
   * Edits slot paramInt1 for the member: paramKeyboardKey1 is removed first, its second argument
   * true only when no replacement follows, then a copy of paramKeyboardKey2, made as in
   * copyLinksInto, is inserted at position paramInt2. The source key itself is never inserted. An
   * index outside 0 to 15 returns with no change; otherwise a list is created for the member if
   * needed.
   */
  public void setLinkAt(int paramInt1, Member paramMember, KeyboardKey paramKeyboardKey1, int paramInt2, KeyboardKey paramKeyboardKey2)
  {
    HashMap localHashMap = getMapByIndex(paramInt1);
    if (localHashMap == null) {
      return;
    }
    if (!localHashMap.containsKey(paramMember)) {
      localHashMap.put(paramMember, new FunctionList());
    }
    FunctionList localFunctionList = (FunctionList)localHashMap.get(paramMember);
    if (localFunctionList != null)
    {
      if (paramKeyboardKey1 != null) {
        localFunctionList.removeFunction(paramKeyboardKey1, paramKeyboardKey2 == null);
      }
      if (paramKeyboardKey2 != null)
      {
        KeyboardKey localKeyboardKey = new KeyboardKey(paramKeyboardKey2.toJson(0, 2), paramMember, paramInt1, false);
        localKeyboardKey.setId(AppId.empty());
        localKeyboardKey.setOwnerPage(this);
        localKeyboardKey.resolveTargets();
        localFunctionList.insertFunction(paramInt2, localKeyboardKey);
      }
    }
  }
  
  /**
   * Y anchor of the slot 12 label, cell centre plus a design offset; drag and correction rules as
   * in getDownSideAdjust.
   */
  public float getCenterCenterBottom()
  {
    float f = this.dragOffsetY == -1.0F ? this.bottomBandY : this.bottomBandY - this.dragOffsetY + this.bottomBandY;
    return f + (this.centerCenterNode == null ? 0 : this.centerCenterNode.getYCorrection());
  }
  
  /**
   * First slot 0 function of the member when it is a type 5 group with a popup, otherwise null;
   * only position 0 is looked at, so a group further down the list is not found.
   */
  public KeyboardKey findPrimaryFunctionKey(Member paramMember)
  {
    if (this.primaryLinks.containsKey(paramMember))
    {
      FunctionList localFunctionList = (FunctionList)this.primaryLinks.get(paramMember);
      if ((localFunctionList != null) && (localFunctionList.getItems().size() > 0) && (((KeyboardKey)localFunctionList.getItems().get(0)).getType() == 5) && (((KeyboardKey)localFunctionList.getItems().get(0)).getPopup() != null)) {
        return (KeyboardKey)localFunctionList.getItems().get(0);
      }
    }
    return null;
  }
  
  /**
   * X anchor of the slot 9 label, content left plus a design offset; drag and correction rules as
   * in getDownSideAdjust.
   */
  public float getUpLeftLabelX()
  {
    float f = this.dragOffsetX == -1.0F ? this.leftEdgeBase2 : this.leftEdgeBase2 - this.dragOffsetX + this.leftEdgeBase2;
    return f + (this.upLeftNode == null ? 0.0F : this.upLeftNode.getXCorrection());
  }
  
  /**
   * Index-based form of copyLinksInto; an index outside 0 to 15 does nothing.
   */
  public void copyLinksAt(Member paramMember, int paramInt, FunctionList paramFunctionList)
  {
    HashMap localHashMap = getMapByIndex(paramInt);
    if (localHashMap != null) {
      copyLinksInto(localHashMap, paramInt, paramMember, paramFunctionList);
    }
  }
  
  /**
   * X anchor of the slot 13 label, content right plus a design offset; drag and correction rules
   * as in getDownSideAdjust.
   */
  public float getCenterWidthRight()
  {
    float f = this.dragOffsetX == -1.0F ? this.rightBandX : this.rightBandX - this.dragOffsetX + this.rightBandX;
    return f + (this.centerWidthNode == null ? 0.0F : this.centerWidthNode.getXCorrection());
  }
  
  /**
   * First slot 0 function of the member when it is a text function (type 1) with at least one
   * symbol key and an output that is not blank after trimming; otherwise null.
   */
  public KeyboardKey findPrimaryTextKey(Member paramMember)
  {
    if (this.primaryLinks.containsKey(paramMember))
    {
      FunctionList localFunctionList = (FunctionList)this.primaryLinks.get(paramMember);
      if ((localFunctionList != null) && (localFunctionList.getItems().size() > 0) && (((KeyboardKey)localFunctionList.getItems().get(0)).getType() == 1) && (((KeyboardKey)localFunctionList.getItems().get(0)).getSymbol().keyCount() > 0) && (((KeyboardKey)localFunctionList.getItems().get(0)).getOutput().toString().trim().length() > 0)) {
        return (KeyboardKey)localFunctionList.getItems().get(0);
      }
    }
    return null;
  }
  
  /**
   * Y anchor of the slot 9 label, content top plus a design offset; drag and correction rules as
   * in getDownSideAdjust.
   */
  public float getUpLeftLabelY()
  {
    float f = this.dragOffsetY == -1.0F ? this.topEdgeBase2 : this.topEdgeBase2 - this.dragOffsetY + this.topEdgeBase2;
    return f + (this.upLeftNode == null ? 0 : this.upLeftNode.getYCorrection());
  }
  
  /**
   * Replaces this cell's functions of paramMember1 in all sixteen slots with copies of
   * paramPageLayout's functions of paramMember2. The source getters create empty lists on demand,
   * so the source gains entries for paramMember2 and this cell ends up with an empty list wherever
   * the source had none.
   */
  public void copyFrom(Member paramMember1, PageLayout paramPageLayout, Member paramMember2)
  {
    copyLinksInto(this.primaryLinks, 0, paramMember1, paramPageLayout.getPrimaryLinks(paramMember2));
    copyLinksInto(this.horizontalLinks, 1, paramMember1, paramPageLayout.getHorizontalLinks(paramMember2));
    copyLinksInto(this.upLinks, 2, paramMember1, paramPageLayout.getUpLinks(paramMember2));
    copyLinksInto(this.rightLinks, 3, paramMember1, paramPageLayout.getRightLinks(paramMember2));
    copyLinksInto(this.downLinks, 4, paramMember1, paramPageLayout.getDownLinks(paramMember2));
    copyLinksInto(this.leftLinks, 5, paramMember1, paramPageLayout.getLeftLinks(paramMember2));
    copyLinksInto(this.upRightLinks, 6, paramMember1, paramPageLayout.getUpRightLinks(paramMember2));
    copyLinksInto(this.downRightLinks, 7, paramMember1, paramPageLayout.getDownRightLinks(paramMember2));
    copyLinksInto(this.downLeftLinks, 8, paramMember1, paramPageLayout.getDownLeftLinks(paramMember2));
    copyLinksInto(this.upLeftLinks, 9, paramMember1, paramPageLayout.getUpLeftLinks(paramMember2));
    copyLinksInto(this.toLinks, 10, paramMember1, paramPageLayout.getToLinks(paramMember2));
    copyLinksInto(this.touchLinks, 11, paramMember1, paramPageLayout.getTouchLinks(paramMember2));
    copyLinksInto(this.centerCenterLinks, 12, paramMember1, paramPageLayout.getCenterCenterLinks(paramMember2));
    copyLinksInto(this.centerWidthLinks, 13, paramMember1, paramPageLayout.getCenterWidthLinks(paramMember2));
    copyLinksInto(this.lockLinks, 14, paramMember1, paramPageLayout.getLockLinks(paramMember2));
    copyLinksInto(this.lockOpenLinks, 15, paramMember1, paramPageLayout.getLockOpenLinks(paramMember2));
  }
  
  /**
   * Y anchor of the slot 13 label, cell centre plus a design offset; drag and correction rules as
   * in getDownSideAdjust.
   */
  public float getCenterWidthMiddle()
  {
    float f = this.dragOffsetY == -1.0F ? this.centerRightX : this.centerRightX - this.dragOffsetY + this.centerRightX;
    return f + (this.centerWidthNode == null ? 0 : this.centerWidthNode.getYCorrection());
  }
  
  /**
   * First slot 2 function of the member under the same text rules as findPrimaryTextKey, otherwise
   * null.
   */
  public KeyboardKey findUpTextKey(Member paramMember)
  {
    if (this.upLinks.containsKey(paramMember))
    {
      FunctionList localFunctionList = (FunctionList)this.upLinks.get(paramMember);
      if ((localFunctionList != null) && (localFunctionList.getItems().size() > 0) && (((KeyboardKey)localFunctionList.getItems().get(0)).getType() == 1) && (((KeyboardKey)localFunctionList.getItems().get(0)).getSymbol().keyCount() > 0) && (((KeyboardKey)localFunctionList.getItems().get(0)).getOutput().toString().trim().length() > 0)) {
        return (KeyboardKey)localFunctionList.getItems().get(0);
      }
    }
    return null;
  }
  
  /**
   * X anchor of the slot 6 label, content right plus a design offset; drag and correction rules as
   * in getDownSideAdjust.
   */
  public float getUpRightLabelX()
  {
    float f = this.dragOffsetX == -1.0F ? this.rightEdgeBase : this.rightEdgeBase - this.dragOffsetX + this.rightEdgeBase;
    return f + (this.upRightNode == null ? 0.0F : this.upRightNode.getXCorrection());
  }
  
  /**
   * Ends a circular gesture in progress; the field is static, so this affects every cell.
   */
  public void clearGestureTracking()
  {
    gestureTracking = false;
  }
  
  /**
   * Index of this cell in its row, -1 when it is not listed there.
   */
  public int getColumnIndex()
  {
    return this.column.getItems2().indexOf(this);
  }
  
  /**
   * First slot 0 function of the member regardless of type, or null when the member has no list or
   * an empty one; unlike primaryNode it ignores the filtering done by refreshLinks.
   */
  public KeyboardKey findFirstPrimaryKey(Member paramMember)
  {
    return (this.primaryLinks.containsKey(paramMember)) && (((FunctionList)this.primaryLinks.get(paramMember)).size2() > 0) ? (KeyboardKey)((FunctionList)this.primaryLinks.get(paramMember)).getItems().get(0) : null;
  }
  
  /**
   * Y anchor of the slot 6 label, content top plus a design offset; drag and correction rules as
   * in getDownSideAdjust.
   */
  public float getUpRightLabelY()
  {
    float f = this.dragOffsetY == -1.0F ? this.topEdgeBase : this.topEdgeBase - this.dragOffsetY + this.topEdgeBase;
    return f + (this.upRightNode == null ? 0 : this.upRightNode.getYCorrection());
  }
  
  /**
   * Lets the next touch fire a slot again; static, so it affects every cell, and release calls it.
   */
  public void clearGestureFlag()
  {
    gestureHandled = false;
  }
  
  /**
   * Returns the live slot 0 selection list, which the next refreshLinks call refills or replaces.
   */
  public List getPrimaryItems()
  {
    return this.primaryItems;
  }
  
  public int getHeightValue()
  {
    return this.height;
  }
  
  /**
   * X anchor of the slot 2 label, halfway between the cell centre and the content left plus a
   * design offset; drag and correction rules as in getDownSideAdjust.
   */
  public float getUpLabelX()
  {
    float f = this.dragOffsetX == -1.0F ? this.centerLeftBase : this.centerLeftBase - this.dragOffsetX + this.centerLeftBase;
    return f + (this.upNode == null ? 0.0F : this.upNode.getXCorrection());
  }
  
  public void setSelectedFlag(boolean paramBoolean)
  {
    this.selectedFlag = paramBoolean;
  }
  
  public AppId getModel()
  {
    return this.model;
  }
  
  public float getOuterHeight()
  {
    return this.bottom - this.top;
  }
  
  /**
   * Y anchor of the slot 2 label, halfway between the content top and the cell centre plus a
   * design offset; drag and correction rules as in getDownSideAdjust.
   */
  public float getUpLabelY()
  {
    float f = this.dragOffsetY == -1.0F ? this.centerTopBase2 : this.centerTopBase2 - this.dragOffsetY + this.centerTopBase2;
    return f + (this.upNode == null ? 0 : this.upNode.getYCorrection());
  }
  
  public void setModel(AppId paramAppId)
  {
    this.model = paramAppId;
  }
  
  /**
   * X anchor of the slot 11 label, a quarter of the cell width in from the content right plus a
   * design offset; drag and correction rules as in getDownSideAdjust.
   */
  public float getTouchLabelX()
  {
    float f = this.dragOffsetX == -1.0F ? this.lowerBandX : this.lowerBandX - this.dragOffsetX + this.lowerBandX;
    return f + (this.touchNode == null ? 0.0F : this.touchNode.getXCorrection());
  }
  
  /**
   * X anchor of the slot 1 label, halfway between the cell centre and the content right plus a
   * design offset; drag and correction rules as in getDownSideAdjust.
   */
  public float getHorizontalLabelX()
  {
    float f = this.dragOffsetX == -1.0F ? this.centerRightBase : this.centerRightBase - this.dragOffsetX + this.centerRightBase;
    return f + (this.horizontalNode == null ? 0.0F : this.horizontalNode.getXCorrection());
  }
  
  /**
   * Editable of text line paramInt, or null when that line was not built; needs layout,
   * refreshEditables or setSingleEditable to have filled the list first.
   */
  public Editable getEditableText(int paramInt)
  {
    return this.editables.size() > paramInt ? (Editable)this.editables.get(paramInt) : null;
  }
  
  /**
   * Keeps the own and inherited height percent equal; the new value reaches the screen only at the
   * next layout.
   */
  public void setHeight(int paramInt)
  {
    this.height = paramInt;
    this.heightPercent = paramInt;
  }
  
  /**
   * Y anchor of the slot 11 label, content bottom plus a design offset; drag and correction rules
   * as in getDownSideAdjust.
   */
  public float getTouchLabelY()
  {
    float f = this.dragOffsetY == -1.0F ? this.leftBandX : this.leftBandX - this.dragOffsetY + this.leftBandX;
    return f + (this.touchNode == null ? 0 : this.touchNode.getYCorrection());
  }
  
  /**
   * Y anchor of the slot 1 label, halfway between the content top and the cell centre plus a
   * design offset; drag and correction rules as in getDownSideAdjust.
   */
  public float getHorizontalLabelY()
  {
    float f = this.dragOffsetY == -1.0F ? this.centerTopBase : this.centerTopBase - this.dragOffsetY + this.centerTopBase;
    return f + (this.horizontalNode == null ? 0 : this.horizontalNode.getYCorrection());
  }
  
  public int getEditableCountValue()
  {
    return this.editableCount;
  }
  
  public void setFillStyle(KeyboardTheme2 paramKeyboardTheme2)
  {
    this.fillStyle = paramKeyboardTheme2;
  }
  
  /**
   * X anchor of the slot 8 label, content left plus a design offset; drag and correction rules as
   * in getDownSideAdjust.
   */
  public float getDownLeftLabelX()
  {
    float f = this.dragOffsetX == -1.0F ? this.leftEdgeBase : this.leftEdgeBase - this.dragOffsetX + this.leftEdgeBase;
    return f + (this.downLeftNode == null ? 0.0F : this.downLeftNode.getXCorrection());
  }
  
  public float getLeftEdge()
  {
    return this.leftEdge;
  }
  
  public KeyboardKey getCenterCenterNode()
  {
    return this.centerCenterNode;
  }
  
  public void setStrokeStyle(KeyboardTheme2 paramKeyboardTheme2)
  {
    this.strokeStyle = paramKeyboardTheme2;
  }
  
  /**
   * Y anchor of the slot 8 label, content bottom plus a design offset; drag and correction rules
   * as in getDownSideAdjust.
   */
  public float getDownLeftLabelY()
  {
    float f = this.dragOffsetY == -1.0F ? this.bottomEdgeBase2 : this.bottomEdgeBase2 - this.dragOffsetY + this.bottomEdgeBase2;
    return f + (this.downLeftNode == null ? 0 : this.downLeftNode.getYCorrection());
  }
  
  public float getRight()
  {
    return this.right;
  }
  
  public KeyboardKey getCenterWidthNode()
  {
    return this.centerWidthNode;
  }
  
  /**
   * Moves the cell to another row without registering it there; callers add it to the row's items
   * themselves.
   */
  void setColumn(GridRow paramGridRow)
  {
    this.column = paramGridRow;
  }
  
  /**
   * X anchor of the slot 7 label, content right plus a design offset; drag and correction rules as
   * in getDownSideAdjust.
   */
  public float getDownRightLabelX()
  {
    float f = this.dragOffsetX == -1.0F ? this.rightEdgeBase2 : this.rightEdgeBase2 - this.dragOffsetX + this.rightEdgeBase2;
    return f + (this.downRightNode == null ? 0.0F : this.downRightNode.getXCorrection());
  }
  
  /**
   * X anchor of the primary text, with the drag rule of getDownSideAdjust; the correction comes
   * from the member's first unfiltered slot 0 function rather than primaryNode.
   */
  public float getCenterXOffset(Member paramMember)
  {
    float f = this.dragOffsetX == -1.0F ? this.centerX : this.centerX - this.dragOffsetX + this.centerX;
    return f + (findFirstPrimaryKey(paramMember) == null ? 0.0F : findFirstPrimaryKey(paramMember).getXCorrection());
  }
  
  public KeyboardKey getTouchNode()
  {
    return this.touchNode;
  }
  
  /**
   * The first function of the tap slot for the member of the last refreshLinks, or null.
   */
  public KeyboardKey getPrimaryNode()
  {
    return this.primaryNode;
  }
  
  public void setSubTypeRatio(float paramFloat)
  {
    this.subTypeRatio = paramFloat;
  }
  
  /**
   * Y anchor of the slot 7 label, content bottom plus a design offset; drag and correction rules
   * as in getDownSideAdjust.
   */
  public float getDownRightLabelY()
  {
    float f = this.dragOffsetY == -1.0F ? this.bottomEdgeBase : this.bottomEdgeBase - this.dragOffsetY + this.bottomEdgeBase;
    return f + (this.downRightNode == null ? 0 : this.downRightNode.getYCorrection());
  }
  
  public float getTop()
  {
    return this.top;
  }
  
  public KeyboardKey getDownNode()
  {
    return this.downNode;
  }
  
  /**
   * Makes the member's first function in slot paramInt a text function whose output is paramString
   * and whose label follows the output, then saves it. With no list or an empty one, a new type 1
   * key is placed through addKeyAt first. Returns true for any index 0 to 15 and false otherwise,
   * with nothing changed.
   */
  public boolean setKeyText(int paramInt, String paramString, Member paramMember)
  {
    HashMap localHashMap = getMapByIndex(paramInt);
    boolean bool = false;
    if (localHashMap != null)
    {
      FunctionList localFunctionList = (FunctionList)localHashMap.get(paramMember);
      KeyboardKey localKeyboardKey;
      if ((localFunctionList != null) && (localFunctionList.size2() > 0))
      {
        localKeyboardKey = (KeyboardKey)localFunctionList.getItems().get(0);
        localKeyboardKey.setType(1);
        localKeyboardKey.setOutput(new KeySequence(paramString));
        localKeyboardKey.setSameAsOutput(true);
        KeyboardDatabase.saveFunction(localKeyboardKey, true, true, null);
      }
      else
      {
        localKeyboardKey = new KeyboardKey(paramMember, this, 1, paramInt);
        addKeyAt(paramInt, paramMember, localKeyboardKey);
        localKeyboardKey.setOutput(new KeySequence(paramString));
        localKeyboardKey.setSameAsOutput(true);
        KeyboardDatabase.saveFunction(localKeyboardKey, true, true, null);
      }
      bool = true;
    }
    return bool;
  }
  
  /**
   * Places an existing key in slot paramInt through its place or add method, each of which sets
   * the key's link index, owner page and owner member and adds no companion; an index outside 0 to
   * 15 does nothing.
   */
  public void addKeyAt(int paramInt, Member paramMember, KeyboardKey paramKeyboardKey)
  {
    switch (paramInt)
    {
    case 0: 
      placeKey(paramMember, paramKeyboardKey);
      break;
    case 1: 
      placeShiftKey(paramMember, paramKeyboardKey);
      break;
    case 2: 
      placeLongKey(paramMember, paramKeyboardKey);
      break;
    case 3: 
      placeSecondaryKey(paramMember, paramKeyboardKey);
      break;
    case 4: 
      placeAltKey(paramMember, paramKeyboardKey);
      break;
    case 5: 
      placeSlideKey(paramMember, paramKeyboardKey);
      break;
    case 6: 
      addUpRightKey(paramMember, paramKeyboardKey);
      break;
    case 7: 
      addDownRightKey(paramMember, paramKeyboardKey);
      break;
    case 8: 
      addDownLeftKey(paramMember, paramKeyboardKey);
      break;
    case 9: 
      addUpLeftKey(paramMember, paramKeyboardKey);
      break;
    case 10: 
      addToKey(paramMember, paramKeyboardKey);
      break;
    case 11: 
      addTouchKey(paramMember, paramKeyboardKey);
      break;
    case 12: 
      addCenterCenterKey(paramMember, paramKeyboardKey);
      break;
    case 13: 
      addCenterWidthKey(paramMember, paramKeyboardKey);
      break;
    case 14: 
      addLockKey(paramMember, paramKeyboardKey);
      break;
    case 15: 
      addLockOpenKey(paramMember, paramKeyboardKey);
    }
  }
  
  /**
   * X anchor of the slot 4 label, halfway between the cell centre and the content left plus a
   * design offset; drag and correction rules as in getDownSideAdjust.
   */
  public float getDownLabelX()
  {
    float f = this.dragOffsetX == -1.0F ? this.centerLeftBase2 : this.centerLeftBase2 - this.dragOffsetX + this.centerLeftBase2;
    return f + (this.downNode == null ? 0.0F : this.downNode.getXCorrection());
  }
  
  public float getBottom()
  {
    return this.bottom;
  }
  
  public KeyboardKey getDownLeftNode()
  {
    return this.downLeftNode;
  }
  
  /**
   * Starts drag display: all position getters switch to twice their anchor minus these values, so
   * anchor 40 with an offset of 10 reads 70; resetDrag returns to -1.
   */
  public void setDragOffset(int paramInt1, int paramInt2)
  {
    this.dragOffsetX = paramInt1;
    this.dragOffsetY = paramInt2;
  }
  
  /**
   * Slot 12 placement; the other add and place methods do the same for their own slot.
   */
  public KeyboardKey addCenterCenterKey(Member paramMember, KeyboardKey paramKeyboardKey)
  {
    addToMap(this.centerCenterLinks, paramMember, paramKeyboardKey, false, 12);
    paramKeyboardKey.setLinkIndex(12);
    paramKeyboardKey.setOwnerPage(this);
    paramKeyboardKey.setOwnerMember(paramMember);
    return paramKeyboardKey;
  }
  
  /**
   * Y anchor of the slot 4 label, halfway between the cell centre and the content bottom plus a
   * design offset; drag and correction rules as in getDownSideAdjust.
   */
  public float getDownLabelY()
  {
    float f = this.dragOffsetY == -1.0F ? this.centerBottomBase2 : this.centerBottomBase2 - this.dragOffsetY + this.centerBottomBase2;
    return f + (this.downNode == null ? 0 : this.downNode.getYCorrection());
  }
  
  // y of text line paramInt when the primary text has several lines, relative to the board
  public float getLineYOnBoard(int paramInt, Member paramMember)
  {
    float f1 = this.centerY;
    int i = getItemCount();
    if (i > 1)
    {
      float f2 = i;
      // Lines split the content height evenly around centerY. With 3 lines and content height 90
      // the step is 30 and lines fall at centerY minus 30, centerY and centerY plus 30; with 2
      // lines and height 60 the even case adds half a step, giving centerY minus 15 and plus 15. A
      // single line stays at centerY.
      float f3 = (this.contentBottom - this.contentTop) / f2;
      int j = i % 2;
      f1 += paramInt * f3 - (f2 / 2.0F * f3 - (j == 0 ? 0.0F : j * f3 / 2.0F));
      if (j == 0) {
        f1 += f3 / 2.0F;
      }
    }
    // While dragging, the line is mirrored about the drag offset after subtracting the board's top
    // offset, scaled by the designer scale and screen density, and truncated to int; the first
    // unfiltered slot 0 function adds its y correction.
    return (this.dragOffsetY != -1.0F ? (int)(f1 + (f1 - this.column.getBoard().getTopOffset() / DesignerApp.defaultScale / StyleHelper.density - this.dragOffsetY)) : f1) + (findFirstPrimaryKey(paramMember) == null ? 0 : findFirstPrimaryKey(paramMember).getYCorrection());
  }
  
  public KeyboardKey getDownRightNode()
  {
    return this.downRightNode;
  }
  
  /**
   * Replaces the line list with exactly one editable and a count of 1, whatever getItemCount would
   * report.
   */
  public void setSingleEditable(Editable paramEditable)
  {
    (this.editables = new ArrayList()).add(paramEditable);
    this.editableCount = 1;
  }
  
  /**
   * Slot 13 placement, same steps as addCenterCenterKey.
   */
  public KeyboardKey addCenterWidthKey(Member paramMember, KeyboardKey paramKeyboardKey)
  {
    addToMap(this.centerWidthLinks, paramMember, paramKeyboardKey, false, 13);
    paramKeyboardKey.setLinkIndex(13);
    paramKeyboardKey.setOwnerPage(this);
    paramKeyboardKey.setOwnerMember(paramMember);
    return paramKeyboardKey;
  }
  
  public Paint getFillPaint()
  {
    return this.fillPaint;
  }
  
  // y of text line paramInt when the primary text has several lines
  public float getLineY(int paramInt, Member paramMember)
  {
    float f1 = this.centerY;
    int i = getItemCount();
    if (i > 1)
    {
      float f2 = i;
      // Same line spacing as getLineYOnBoard; see the worked numbers there.
      float f3 = (this.contentBottom - this.contentTop) / f2;
      int j = i % 2;
      f1 += paramInt * f3 - (f2 / 2.0F * f3 - (j == 0 ? 0.0F : j * f3 / 2.0F));
      if (j == 0) {
        f1 += f3 / 2.0F;
      }
    }
    // While dragging, the line is mirrored about the drag offset without the board offset and
    // truncated to int.
    return (this.dragOffsetY != -1.0F ? (int)(f1 + (f1 - this.dragOffsetY)) : f1) + (findFirstPrimaryKey(paramMember) == null ? 0 : findFirstPrimaryKey(paramMember).getYCorrection());
  }
  
  public KeyboardKey getHorizontalNode()
  {
    return this.horizontalNode;
  }
  
  /**
   * Keeps the own and inherited width percent equal; takes effect at the next layout.
   */
  public void setWidth(int paramInt)
  {
    this.width = paramInt;
    this.widthPercent = paramInt;
  }
  
  /**
   * Slot 11 placement, same steps as addCenterCenterKey.
   */
  public KeyboardKey addTouchKey(Member paramMember, KeyboardKey paramKeyboardKey)
  {
    addToMap(this.touchLinks, paramMember, paramKeyboardKey, false, 11);
    paramKeyboardKey.setLinkIndex(11);
    paramKeyboardKey.setOwnerPage(this);
    paramKeyboardKey.setOwnerMember(paramMember);
    return paramKeyboardKey;
  }
  
  public Paint getTextPaint()
  {
    return this.textPaint;
  }
  
  public KeyboardTheme2 getFillStyle()
  {
    return this.fillStyle;
  }
  
  public KeyboardKey getLeftNode()
  {
    return this.leftNode;
  }
  
  /**
   * Computes all geometry for the cell. paramFloat1 to paramFloat4 are the outer left, top, right
   * and bottom, paramFloat5 and paramFloat6 the sizes the spacing and offsets scale with,
   * paramInt1 an alpha passed to the styles and keys. It sets paints, the content, inner and inset
   * rectangles, the label anchors and the edge flags, rebuilds the line editables, lets each
   * function draw its symbol and, when paramBoolean1 is set, shrinks the design font until the
   * text fits.
   */
  void layout(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, int paramInt1, float paramFloat7, boolean paramBoolean1, boolean paramBoolean2, KeyboardDesign paramKeyboardDesign)
  {
    if (this.fillStyle != null) {
      // Alpha is applied to the own styles before paints are taken from them; cells without own
      // styles paint with the board's sets untouched here.
      this.fillStyle.applyAlpha(paramInt1);
    }
    if (this.strokeStyle != null) {
      this.strokeStyle.applyAlpha(paramInt1);
    }
    // All paints come from getFillOrDefault, so a cell without a fill style needs a board with a
    // marked colour set.
    this.fillPaint = getFillOrDefault().getBack().getPaint(-1);
    this.textPaint = getFillOrDefault().getFore().getPaint(-1);
    this.linePaint = getFillOrDefault().getSubFunction().getPaint(getColumn().getBoard().getFontSizeSub());
    this.titleTextFont = getFillOrDefault().getFore().getTextPaint(-1);
    this.lineTextFont = getFillOrDefault().getSubFunction().getTextPaint(getColumn().getBoard().getFontSizeSub());
    this.leftEdge = paramFloat1;
    this.top = paramFloat2;
    this.right = paramFloat3;
    this.bottom = paramFloat4;
    // Half of what remains after the button spacing percent, scaled by paramFloat5 and
    // paramFloat6. Example: spacing 90 gives 5, so paramFloat5 200 gives an inset of 10 and a cell
    // from 0 to 200 has content from 10 to 190.
    float f3 = (100.0F - paramKeyboardDesign.getButtonSpacing()) / 2.0F;
    float f4 = paramFloat5 * f3 / 100.0F;
    this.contentLeft = (paramFloat1 + f4);
    float f5 = f3 * paramFloat6 / 100.0F;
    this.contentTop = (paramFloat2 + f5);
    this.contentRight = (paramFloat3 - f4);
    this.contentBottom = (paramFloat4 - f5);
    // Zone share: the cell's own ratio, or the design percentage when the ratio is -1.
    float f6 = this.subTypeRatio == -1.0F ? paramKeyboardDesign.getSureTypeZonePercent() : this.subTypeRatio;
    float f7 = paramFloat3 - paramFloat1;
    float f8 = 100.0F - f6;
    // The inner edges move in by the complement of the zone share. Example: width 100 and share 80
    // give 20, so a middle cell's inner rectangle runs from 20 to 80 across.
    float f9 = f7 * f8 / 100.0F;
    float f10 = paramFloat4 - paramFloat2;
    float f11 = f8 * f10 / 100.0F;
    // Outer edges are kept where there is no neighbour: first and last column across, and no
    // previous or next row vertically.
    this.innerLeft = (isFirstColumn() ? paramFloat1 : paramFloat1 + f9);
    this.innerRight = (!isLastColumn() ? paramFloat3 - f9 : paramFloat3);
    this.innerTop = (this.column.hasPrevious() ? paramFloat2 + f11 : paramFloat2);
    this.innerBottom = (this.column.hasNext() ? paramFloat4 - f11 : paramFloat4);
    // Border width as a percent of the content height; a content height of 50 with border width 4
    // moves each bordered side in by 2.
    float f12 = (this.contentBottom - this.contentTop) * paramKeyboardDesign.getKeyBorderWidth() / 100.0F;
    this.insetLeft = ((getFillOrDefault() != null) && (getFillOrDefault().getBorderLeft() != null) ? (int)(this.contentLeft + f12) : this.contentLeft);
    this.insetRight = ((getFillOrDefault() != null) && (getFillOrDefault().getBorderRight() != null) ? (int)(this.contentRight - f12) : this.contentRight);
    this.insetTop = ((getFillOrDefault() != null) && (getFillOrDefault().getBorderTop() != null) ? (int)(this.contentTop + f12) : this.contentTop);
    this.insetBottom = ((getFillOrDefault() != null) && (getFillOrDefault().getBorderBottom() != null) ? (int)(this.contentBottom - f12) : this.contentBottom);
    // f13 and f14 are the centre of the outer rectangle, the base of most label anchors.
    float f13 = f7 / 2.0F + paramFloat1;
    float f14 = f10 / 2.0F + paramFloat2;
    // Design offsets are scaled by the cell's size: f15 is paramFloat5 in hundredths, f16 and f17
    // that value times the width and height percent; a design offset of 10 with paramFloat5 100
    // and width 100 moves an anchor by 10.
    float f15 = paramFloat5 / 100.0F;
    float f16 = this.widthPercent * f15 / 100.0F;
    float f17 = f15 * this.heightPercent / 100.0F;
    this.centerX = (paramKeyboardDesign.getMarginTop() * f16 + f13);
    this.centerY = (paramKeyboardDesign.getMarginBottom() * f17 + f14);
    this.centerRightBase = ((this.contentRight - f13) / 2.0F + f13 + paramKeyboardDesign.getMarginLeft() * f16);
    this.centerTopBase = ((f14 - this.contentTop) / 2.0F + this.contentTop + paramKeyboardDesign.getMarginRight() * f17);
    this.centerLeftBase = (f13 - (this.contentRight - f13) / 2.0F + paramKeyboardDesign.getPaddingTop() * f16);
    this.centerTopBase2 = ((f14 - this.contentTop) / 2.0F + this.contentTop + paramKeyboardDesign.getPaddingBottom() * f17);
    this.centerRightBase2 = ((this.contentRight - f13) / 2.0F + f13 + paramKeyboardDesign.getPaddingLeft() * f16);
    this.centerBottomBase = (this.contentBottom - (this.contentBottom - f14) / 2.0F + paramKeyboardDesign.getPaddingRight() * f17);
    this.centerLeftBase2 = (f13 - (this.contentRight - f13) / 2.0F + paramKeyboardDesign.getGapTop() * f16);
    this.centerBottomBase2 = (this.contentBottom - (this.contentBottom - f14) / 2.0F + paramKeyboardDesign.getGapBottom() * f17);
    this.centerLeftBase3 = (f13 - (this.contentRight - f13) / 2.0F + paramKeyboardDesign.getGapLeft() * f16);
    this.centerYBase2 = (paramKeyboardDesign.getGapRight() * f17 + f14);
    this.rightEdgeBase = (this.contentRight + paramKeyboardDesign.getCornerTop() * f16);
    this.topEdgeBase = (this.contentTop + paramKeyboardDesign.getCornerBottom() * f17);
    this.rightEdgeBase2 = (this.contentRight + paramKeyboardDesign.getCornerLeft() * f16);
    this.bottomEdgeBase = (this.contentBottom + paramKeyboardDesign.getCornerRight() * f17);
    this.leftEdgeBase = (this.contentLeft + paramKeyboardDesign.getIconSize() * f16);
    this.bottomEdgeBase2 = (this.contentBottom + paramKeyboardDesign.getIconPadding() * f17);
    this.leftEdgeBase2 = (this.contentLeft + paramKeyboardDesign.getScaleWidth() * f16);
    this.topEdgeBase2 = (this.contentTop + paramKeyboardDesign.getLabelPadding() * f17);
    // A quarter of the outer width, used for the slot 10, slot 11, slot 14 and slot 15 x anchors.
    float f18 = f7 / 4.0F;
    this.leftQuarterBase = (this.contentLeft + f18 + paramKeyboardDesign.getBorderTop() * f16);
    this.upperBandY = (this.contentBottom + paramKeyboardDesign.getBorderLeft() * f17);
    this.lowerBandX = (this.contentRight - f18 + paramKeyboardDesign.getBorderRight() * f16);
    this.leftBandX = (this.contentBottom + paramKeyboardDesign.getTextTop() * f17);
    this.leftEdgeBase3 = (this.contentLeft + paramKeyboardDesign.getTextBottom() * f16);
    this.bottomBandY = (paramKeyboardDesign.getTextLeft() * f17 + f14);
    this.rightBandX = (this.contentRight + paramKeyboardDesign.getBorderBottom() * f16);
    this.centerRightX = (f14 + paramKeyboardDesign.getTextRight() * f17);
    this.centerTopX = (this.contentLeft + f18 + paramKeyboardDesign.getHintSize() * f16);
    this.centerBottomX = (this.contentTop + paramKeyboardDesign.getHintPadding() * f17);
    this.lowerRightX = (this.contentRight - f18 + paramKeyboardDesign.getHintTop() * f16);
    this.lowerLeftX = (this.contentTop + paramKeyboardDesign.getHintBottom() * f17);
    // Flags are read back by isTopLinkEnabled, isBottomLinkEnabled, hasLeftSide and hasTopSide.
    this.hasBottomLink = (getFillOrDefault().getBorderTop() != null);
    this.hasTopLink = (getFillOrDefault().getBorderRight() != null);
    this.hasRightLink = (getFillOrDefault().getBorderBottom() != null);
    this.hasLeftLink = (getFillOrDefault().getBorderLeft() != null);
    boolean bool;
    // Both flags need the slot 1 node absent; a primary node of type 9 sets firstAfterStart, type
    // 10 sets firstAfterEnd.
    if ((this.horizontalNode == null) && (this.primaryNode != null) && (this.primaryNode.getType() == 9)) {
      bool = true;
    } else {
      bool = false;
    }
    this.firstAfterStart = bool;
    if ((this.horizontalNode == null) && (this.primaryNode != null) && (this.primaryNode.getType() == 10)) {
      bool = true;
    } else {
      bool = false;
    }
    this.firstAfterEnd = bool;
    // The primary node is switched active or inactive before its text lines are read, so the
    // editables built below follow that state.
    setPrimaryActive(paramBoolean2);
    // One styled Editable per text line of the primary node; zero lines gives an empty list.
    this.editableCount = getItemCount();
    this.editables = new ArrayList();
    for (int i = 0; i < this.editableCount; i++) {
      this.editables.add(i, FileUtils.applyTextStyles(getWordAt(i).toEditable()));
    }
    // Paddings and the swipe threshold derive from the design's unit size, so a design change
    // takes effect at the next layout.
    this.horizontalPadding = ((int)(paramKeyboardDesign.getUnitWidth() / 2.0F));
    this.verticalPadding = ((int)(paramKeyboardDesign.getUnitHeight() / 2.0F));
    this.gestureThreshold = (paramKeyboardDesign.getUnitWidth() / 10.0F);
    // Rounding to three decimals absorbs float noise, so a top of 0.0004 still counts as zero.
    this.compactFlag = (Math.round(this.top * 1000.0F) / 1000.0F == 0.0F);
    this.touchedFlag = false;
    for (KeyboardKey localKeyboardKey : (List<KeyboardKey>)collectAllLinks()) {
      if (localKeyboardKey != null) {
        // drawSymbolBitmap is called before the OR so every function draws even after an earlier
        // one has set the flag.
        this.touchedFlag = ((localKeyboardKey.drawSymbolBitmap(paramFloat5, paramFloat6, paramInt1, paramFloat7, paramBoolean2)) || (this.touchedFlag));
      }
    }
    if (paramBoolean1)
    {
      // shrink the font until every text line fits into half the content width
      int j = getItemCount();
      boolean bool2 = true;
      for (int k = 0; (k < j) && (bool2); k++)
      {
        KeySequence localKeySequence = getWordAt(k);
        // A line fits when half its measured width, divided by the screen density, is less than
        // the distance from the cell centre to the content left.
        bool2 = StyleHelper.measurePaintText(this.textPaint, localKeySequence.toString()) / 2.0F / StyleHelper.density < f13 - this.contentLeft;
      }
      // The font size is on the shared design object, so shrinking here changes it for every cell
      // using that design; it drops one step at a time, re-measuring all lines after each step,
      // and stops at 10 even if lines still do not fit. Example: size 14 with a line that fits at
      // 12 ends at 12.
      while ((!bool2) && (paramKeyboardDesign.getFontSize() > 10))
      {
        paramKeyboardDesign.setFontSize(paramKeyboardDesign.getFontSize() - 1);
        paramKeyboardDesign.applyFontScale();
        getFillOrDefault().getFore().reset();
        this.textPaint = getFillOrDefault().getFore().getPaint(-1);
        bool2 = true;
        for (int k = 0; (k < j) && (bool2); k++)
        {
          KeySequence localKeySequence = getWordAt(k);
          bool2 = StyleHelper.measurePaintText(this.textPaint, localKeySequence.toString()) / 2.0F / StyleHelper.density < f13 - this.contentLeft;
        }
      }
    }
  }
  
  /**
   * Slot 4 placement, same steps as addCenterCenterKey.
   */
  public KeyboardKey placeAltKey(Member paramMember, KeyboardKey paramKeyboardKey)
  {
    addToMap(this.downLinks, paramMember, paramKeyboardKey, false, 4);
    paramKeyboardKey.setLinkIndex(4);
    paramKeyboardKey.setOwnerPage(this);
    paramKeyboardKey.setOwnerMember(paramMember);
    return paramKeyboardKey;
  }
  
  public TextPaint getTitleTextPaint()
  {
    return this.titleTextFont;
  }
  
  public KeyboardTheme2 getStrokeStyle()
  {
    return this.strokeStyle;
  }
  
  public KeyboardKey getLockNode()
  {
    return this.lockNode;
  }
  
  /**
   * Lighter geometry pass, setting outer and content rectangles, centre and slot 1, 2 and 4
   * anchors, and storing the unshifted x values that shiftBounds adds its offset to. paramFloat7
   * is the button spacing given directly, and paramInt the sub-function size passed to the line
   * paints.
   */
  void layoutEdit(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, int paramInt, float paramFloat7)
  {
    this.leftEdge = paramFloat1;
    this.leftBase = paramFloat1;
    this.right = paramFloat3;
    this.rightBase = paramFloat3;
    // Same spacing formula as layout, with paramFloat7 in place of the design's spacing.
    float f3 = (100.0F - paramFloat7) / 2.0F;
    float f4 = paramFloat5 * f3 / 100.0F;
    this.contentLeftBase = (this.contentLeft = paramFloat1 + f4);
    float f5 = paramFloat3 - f4;
    this.contentRight = f5;
    this.contentRightBase = f5;
    float f6 = (paramFloat3 - paramFloat1) / 2.0F + paramFloat1;
    float f7 = (paramFloat4 - paramFloat2) / 2.0F + paramFloat2;
    this.centerX = f6;
    this.centerXBase = f6;
    // Half the distance from the cell centre to the content right; the slot 1 x anchor lies this
    // far right of the centre and the slot 4 x anchor this far left.
    float f8 = (f5 - f6) / 2.0F;
    this.centerYBase = (this.centerRightBase = f8 + f6);
    float f9 = paramFloat6 * f3 / 100.0F;
    float f10 = paramFloat2 + f9;
    this.contentTop = f10;
    float f11 = paramFloat4 - f9;
    this.contentBottom = f11;
    this.centerTopBase = ((f7 - f10) / 2.0F + f10);
    this.middleXBase = (this.centerLeftBase2 = f6 - f8);
    this.centerBottomBase2 = (f11 - (f11 - f7) / 2.0F);
    this.centerY = f7;
    this.top = paramFloat2;
    this.bottom = paramFloat4;
    // Here the own fill style is used directly with no board fallback, so this pass needs a
    // non-null fillStyle.
    this.fillPaint = this.fillStyle.getBack().getPaint(-1);
    this.textPaint = this.fillStyle.getFore().getPaint(-1);
    this.titleTextFont = this.fillStyle.getFore().getTextPaint(-1);
    this.linePaint = this.fillStyle.getSubFunction().getPaint(paramInt);
    this.lineTextFont = this.fillStyle.getSubFunction().getTextPaint(paramInt);
  }
  
  /**
   * Slot 8 placement, same steps as addCenterCenterKey.
   */
  public KeyboardKey addDownLeftKey(Member paramMember, KeyboardKey paramKeyboardKey)
  {
    addToMap(this.downLeftLinks, paramMember, paramKeyboardKey, false, 8);
    paramKeyboardKey.setLinkIndex(8);
    paramKeyboardKey.setOwnerPage(this);
    paramKeyboardKey.setOwnerMember(paramMember);
    return paramKeyboardKey;
  }
  
  public Paint getLinePaint()
  {
    return this.linePaint;
  }
  
  /**
   * Own stroke style, or the board's key colour set when none is set; null when there is neither a
   * style nor a row.
   */
  public KeyboardTheme2 getStrokeOrDefault()
  {
    KeyboardTheme2 localKeyboardTheme2 = this.strokeStyle;
    if ((localKeyboardTheme2 == null) && (this.column != null)) {
      localKeyboardTheme2 = this.column.getBoard().getKeyColorSet();
    }
    return localKeyboardTheme2;
  }
  
  public KeyboardKey getLockOpenNode()
  {
    return this.lockOpenNode;
  }
  
  /**
   * Puts every position getter back to its plain anchor.
   */
  public void resetDrag()
  {
    this.dragOffsetX = -1.0F;
    this.dragOffsetY = -1.0F;
  }
  
  /**
   * Slot 7 placement, same steps as addCenterCenterKey.
   */
  public KeyboardKey addDownRightKey(Member paramMember, KeyboardKey paramKeyboardKey)
  {
    addToMap(this.downRightLinks, paramMember, paramKeyboardKey, false, 7);
    paramKeyboardKey.setLinkIndex(7);
    paramKeyboardKey.setOwnerPage(this);
    paramKeyboardKey.setOwnerMember(paramMember);
    return paramKeyboardKey;
  }
  
  public TextPaint getLineTextPaint()
  {
    return this.lineTextFont;
  }
  
  /**
   * Own fill style, or the board's marked colour set when none is set; null when there is neither
   * a style nor a row.
   */
  public KeyboardTheme2 getFillOrDefault()
  {
    KeyboardTheme2 localKeyboardTheme2 = this.fillStyle;
    if ((localKeyboardTheme2 == null) && (this.column != null)) {
      localKeyboardTheme2 = this.column.getBoard().getMarkedColorSet();
    }
    return localKeyboardTheme2;
  }
  
  public KeyboardKey getRightNode()
  {
    return this.rightNode;
  }
  
  /**
   * Loads one key from JSON into slot paramInt. The key's member comes from paramDictionary by its
   * JMID; an unknown member, missing JMID or bad slot index leaves everything unchanged. Keys
   * created here are owned by paramPageLayout, not necessarily this cell, and a JSON error is
   * printed and the load stops.
   */
  public void loadFromJson(int paramInt, JSONObject paramJSONObject, Dictionary paramDictionary, PageLayout paramPageLayout, boolean paramBoolean)
  {
    try
    {
      if ((FileUtils.hasJsonInt(paramJSONObject, "JMID")) && (paramDictionary.get(paramJSONObject.getInt("JMID")) != null))
      {
        Member localMember = (Member)paramDictionary.get(paramJSONObject.getInt("JMID"));
        if (localMember == null) {
          return;
        }
        FunctionList localFunctionList;
        switch (paramInt)
        {
        case 0: 
          localFunctionList = getPrimaryLinks(localMember);
          break;
        case 1: 
          localFunctionList = getHorizontalLinks(localMember);
          break;
        case 2: 
          localFunctionList = getUpLinks(localMember);
          break;
        case 3: 
          localFunctionList = getRightLinks(localMember);
          break;
        case 4: 
          localFunctionList = getDownLinks(localMember);
          break;
        case 5: 
          localFunctionList = getLeftLinks(localMember);
          break;
        case 6: 
          localFunctionList = getUpRightLinks(localMember);
          break;
        case 7: 
          localFunctionList = getDownRightLinks(localMember);
          break;
        case 8: 
          localFunctionList = getDownLeftLinks(localMember);
          break;
        case 9: 
          localFunctionList = getUpLeftLinks(localMember);
          break;
        case 10: 
          localFunctionList = getToLinks(localMember);
          break;
        case 11: 
          localFunctionList = getTouchLinks(localMember);
          break;
        case 12: 
          localFunctionList = getCenterCenterLinks(localMember);
          break;
        case 13: 
          localFunctionList = getCenterWidthLinks(localMember);
          break;
        case 14: 
          localFunctionList = getLockLinks(localMember);
          break;
        case 15: 
          localFunctionList = getLockOpenLinks(localMember);
          break;
        default: 
          localFunctionList = null;
        }
        if (localFunctionList == null) {
          return;
        }
        int i;
        // Posi selects the list position, 0 when absent.
        if (FileUtils.hasJsonInt(paramJSONObject, "Posi")) {
          i = paramJSONObject.getInt("Posi");
        } else {
          i = 0;
        }
        // An existing key at that position is filled in place. Otherwise a blank key is appended
        // at the end, not at Posi: a list of one entry with Posi 3 gains the key at index 1.
        if (localFunctionList.size2() > i) {
          KeyboardKey.loadFromJson((KeyboardKey)localFunctionList.getItems().get(i), localMember, paramJSONObject, paramPageLayout, paramInt, paramBoolean);
        } else {
          KeyboardKey.loadFromJson(localFunctionList.addFunction(new KeyboardKey(localMember, paramPageLayout, 0, paramInt)), localMember, paramJSONObject, paramPageLayout, paramInt, paramBoolean);
        }
      }
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
  }
  
  /**
   * Slot 1 placement, same steps as addCenterCenterKey.
   */
  public KeyboardKey placeShiftKey(Member paramMember, KeyboardKey paramKeyboardKey)
  {
    addToMap(this.horizontalLinks, paramMember, paramKeyboardKey, false, 1);
    paramKeyboardKey.setLinkIndex(1);
    paramKeyboardKey.setOwnerPage(this);
    paramKeyboardKey.setOwnerMember(paramMember);
    return paramKeyboardKey;
  }
  
  /**
   * Name at position paramInt of the member's slot 12 list via getNameAt; a member without a list
   * gives the none label and no list is created. The other getSlot Text methods do the same for
   * their slots.
   */
  public String getSlot12Text(Member paramMember, int paramInt)
  {
    if (!this.centerCenterLinks.containsKey(paramMember)) {
      return StringResources.getString2(ResourceIds2.noneLabel);
    }
    FunctionList localFunctionList = (FunctionList)this.centerCenterLinks.get(paramMember);
    return localFunctionList == null ? StringResources.getString2(ResourceIds2.noneLabel) : localFunctionList.getNameAt(paramInt);
  }
  
  public GridRow getColumn()
  {
    return this.column;
  }
  
  public KeyboardKey getToNode()
  {
    return this.toNode;
  }
  
  /**
   * Installs a copy of paramKeyboardTheme2 but keeps the previous fill style's id, or an empty id
   * when there was none, so the cell's style keeps its identity while its values change.
   */
  public void setStyleKeepId(KeyboardTheme2 paramKeyboardTheme2)
  {
    AppId localAppId;
    if (this.fillStyle == null) {
      localAppId = AppId.empty();
    } else {
      localAppId = this.fillStyle.getId();
    }
    this.fillStyle = paramKeyboardTheme2.copy();
    this.fillStyle.setId(localAppId);
  }
  
  /**
   * Slot 5 placement, same steps as addCenterCenterKey.
   */
  public KeyboardKey placeSlideKey(Member paramMember, KeyboardKey paramKeyboardKey)
  {
    addToMap(this.leftLinks, paramMember, paramKeyboardKey, false, 5);
    paramKeyboardKey.setLinkIndex(5);
    paramKeyboardKey.setOwnerPage(this);
    paramKeyboardKey.setOwnerMember(paramMember);
    return paramKeyboardKey;
  }
  
  public String getSlot13Text(Member paramMember, int paramInt)
  {
    if (!this.centerWidthLinks.containsKey(paramMember)) {
      return StringResources.getString2(ResourceIds2.noneLabel);
    }
    FunctionList localFunctionList = (FunctionList)this.centerWidthLinks.get(paramMember);
    return localFunctionList == null ? StringResources.getString2(ResourceIds2.noneLabel) : localFunctionList.getNameAt(paramInt);
  }
  
  /**
   * X anchor of the slot 5 label, halfway between the cell centre and the content left plus a
   * design offset; drag and correction rules as in getDownSideAdjust.
   */
  public float getLeftLabelX()
  {
    float f = this.dragOffsetX == -1.0F ? this.centerLeftBase3 : this.centerLeftBase3 - this.dragOffsetX + this.centerLeftBase3;
    return f + (this.leftNode == null ? 0.0F : this.leftNode.getXCorrection());
  }
  
  public KeyboardKey getUpNode()
  {
    return this.upNode;
  }
  
  /**
   * Sets a key active or inactive and rebuilds the line editables from the primary node, as the
   * end of layout does, without recomputing geometry.
   */
  public void refreshEditables(KeyboardKey paramKeyboardKey, boolean paramBoolean)
  {
    paramKeyboardKey.setActive(paramBoolean);
    this.editableCount = getItemCount();
    this.editables = new ArrayList();
    for (int i = 0; i < this.editableCount; i++) {
      this.editables.add(i, FileUtils.applyTextStyles(getWordAt(i).toEditable()));
    }
  }
  
  /**
   * Slot 14 placement, same steps as addCenterCenterKey.
   */
  public KeyboardKey addLockKey(Member paramMember, KeyboardKey paramKeyboardKey)
  {
    addToMap(this.lockLinks, paramMember, paramKeyboardKey, false, 14);
    paramKeyboardKey.setLinkIndex(14);
    paramKeyboardKey.setOwnerPage(this);
    paramKeyboardKey.setOwnerMember(paramMember);
    return paramKeyboardKey;
  }
  
  public String getSlot11Text(Member paramMember, int paramInt)
  {
    if (!this.touchLinks.containsKey(paramMember)) {
      return StringResources.getString2(ResourceIds2.noneLabel);
    }
    FunctionList localFunctionList = (FunctionList)this.touchLinks.get(paramMember);
    return localFunctionList == null ? StringResources.getString2(ResourceIds2.noneLabel) : localFunctionList.getNameAt(paramInt);
  }
  
  /**
   * Y anchor of the slot 5 label, cell centre plus a design offset; drag and correction rules as
   * in getDownSideAdjust.
   */
  public float getLeftLabelY()
  {
    float f = this.dragOffsetY == -1.0F ? this.centerYBase2 : this.centerYBase2 - this.dragOffsetY + this.centerYBase2;
    return f + (this.leftNode == null ? 0 : this.leftNode.getYCorrection());
  }
  
  public KeyboardKey getUpLeftNode()
  {
    return this.upLeftNode;
  }
  
  /**
   * Moves the cell across by paramFloat from the values stored by layoutEdit; only x values
   * change, so layoutEdit must run first or the base fields are still 0.
   */
  public void shiftBounds(float paramFloat)
  {
    this.leftEdge = (this.leftBase + paramFloat);
    this.right = (this.rightBase + paramFloat);
    this.contentLeft = (this.contentLeftBase + paramFloat);
    this.contentRight = (this.contentRightBase + paramFloat);
    this.centerX = (this.centerXBase + paramFloat);
    this.centerRightBase = (this.centerYBase + paramFloat);
    this.centerLeftBase2 = (this.middleXBase + paramFloat);
  }
  
  /**
   * Slot 15 placement, same steps as addCenterCenterKey.
   */
  public KeyboardKey addLockOpenKey(Member paramMember, KeyboardKey paramKeyboardKey)
  {
    addToMap(this.lockOpenLinks, paramMember, paramKeyboardKey, false, 15);
    paramKeyboardKey.setLinkIndex(15);
    paramKeyboardKey.setOwnerPage(this);
    paramKeyboardKey.setOwnerMember(paramMember);
    return paramKeyboardKey;
  }
  
  public String getSlot4Text(Member paramMember, int paramInt)
  {
    if (!this.downLinks.containsKey(paramMember)) {
      return StringResources.getString2(ResourceIds2.noneLabel);
    }
    FunctionList localFunctionList = (FunctionList)this.downLinks.get(paramMember);
    return localFunctionList == null ? StringResources.getString2(ResourceIds2.noneLabel) : localFunctionList.getNameAt(paramInt);
  }
  
  /**
   * X anchor of the slot 14 label, a quarter of the cell width in from the content left plus a
   * design offset; drag and correction rules as in getDownSideAdjust.
   */
  public float getLockLabelX()
  {
    float f = this.dragOffsetX == -1.0F ? this.centerTopX : this.centerTopX - this.dragOffsetX + this.centerTopX;
    return f + (this.lockNode == null ? 0.0F : this.lockNode.getXCorrection());
  }
  
  public KeyboardKey getUpRightNode()
  {
    return this.upRightNode;
  }
  
  /**
   * Adds a type 5 function in the given slot (see addKeyAt) and returns its popup, still empty:
   * rowCount rows placed at rowPosition (0 above, 1 over, 2 below the key). A null symbol leaves
   * the key without a label.
   */
  public KeyboardPage addPage(int paramInt1, Member paramMember, KeySequence paramKeySequence, int paramInt2, int paramInt3)
  {
    KeyboardKey keyboardKey = new KeyboardKey(5, paramKeySequence == null ? KeySequence.empty() : paramKeySequence);
    keyboardKey.setPopup(new KeyboardPage(AppId.empty(), keyboardKey, "", paramInt3, paramInt2));
    addKeyAt(paramInt1, paramMember, keyboardKey);
    return keyboardKey.getPopup();
  }
  
  /**
   * Unlike addFunction, this adds no companion key.
   */
  public KeyboardKey placeKey(Member paramMember, KeyboardKey paramKeyboardKey)
  {
    addToMap(this.primaryLinks, paramMember, paramKeyboardKey, false, 0);
    paramKeyboardKey.setLinkIndex(0);
    paramKeyboardKey.setOwnerPage(this);
    paramKeyboardKey.setOwnerMember(paramMember);
    return paramKeyboardKey;
  }
  
  public String getSlot8Text(Member paramMember, int paramInt)
  {
    if (!this.downLeftLinks.containsKey(paramMember)) {
      return StringResources.getString2(ResourceIds2.noneLabel);
    }
    FunctionList localFunctionList = (FunctionList)this.downLeftLinks.get(paramMember);
    return localFunctionList == null ? StringResources.getString2(ResourceIds2.noneLabel) : localFunctionList.getNameAt(paramInt);
  }
  
  /**
   * Y anchor of the slot 14 label, content top plus a design offset; drag and correction rules as
   * in getDownSideAdjust.
   */
  public float getLockLabelY()
  {
    float f = this.dragOffsetY == -1.0F ? this.centerBottomX : this.centerBottomX - this.dragOffsetY + this.centerBottomX;
    return f + (this.lockNode == null ? 0 : this.lockNode.getYCorrection());
  }
  
  /**
   * Text of line paramInt of the primary node, an empty sequence without a node.
   */
  public KeySequence getWordAt(int paramInt)
  {
    return this.primaryNode != null ? this.primaryNode.keyOutputAt(paramInt) : KeySequence.empty();
  }
  
  /**
   * Slot 3 placement, same steps as addCenterCenterKey, with the owner member set before the owner
   * page.
   */
  public KeyboardKey placeSecondaryKey(Member paramMember, KeyboardKey paramKeyboardKey)
  {
    addToMap(this.rightLinks, paramMember, paramKeyboardKey, false, 3);
    paramKeyboardKey.setLinkIndex(3);
    paramKeyboardKey.setOwnerMember(paramMember);
    paramKeyboardKey.setOwnerPage(this);
    return paramKeyboardKey;
  }
  
  public String getSlot7Text(Member paramMember, int paramInt)
  {
    if (!this.downRightLinks.containsKey(paramMember)) {
      return StringResources.getString2(ResourceIds2.noneLabel);
    }
    FunctionList localFunctionList = (FunctionList)this.downRightLinks.get(paramMember);
    return localFunctionList == null ? StringResources.getString2(ResourceIds2.noneLabel) : localFunctionList.getNameAt(paramInt);
  }
  
  /**
   * X anchor of the slot 15 label, a quarter of the cell width in from the content right plus a
   * design offset; drag and correction rules as in getDownSideAdjust.
   */
  public float getLockOpenLabelX()
  {
    float f = this.dragOffsetX == -1.0F ? this.lowerRightX : this.lowerRightX - this.dragOffsetX + this.lowerRightX;
    return f + (this.lockOpenNode == null ? 0.0F : this.lockOpenNode.getXCorrection());
  }
  
  /**
   * Number of text lines of the primary node, 0 without one; line layout and editables depend on
   * it.
   */
  public int getItemCount()
  {
    return this.primaryNode != null ? this.primaryNode.getItemCount() : 0;
  }
  
  public String getSlot1Text(Member paramMember, int paramInt)
  {
    if (!this.horizontalLinks.containsKey(paramMember)) {
      return StringResources.getString2(ResourceIds2.noneLabel);
    }
    FunctionList localFunctionList = (FunctionList)this.horizontalLinks.get(paramMember);
    return localFunctionList == null ? StringResources.getString2(ResourceIds2.noneLabel) : localFunctionList.getNameAt(paramInt);
  }
  
  /**
   * Y anchor of the slot 15 label, content top plus a design offset; drag and correction rules as
   * in getDownSideAdjust.
   */
  public float getLockOpenLabelY()
  {
    float f = this.dragOffsetY == -1.0F ? this.lowerLeftX : this.lowerLeftX - this.dragOffsetY + this.lowerLeftX;
    return f + (this.lockOpenNode == null ? 0 : this.lockOpenNode.getYCorrection());
  }
  
  public int getWidthValue()
  {
    return this.width;
  }
  
  /**
   * Slot 10 placement, same steps as addCenterCenterKey.
   */
  public KeyboardKey addToKey(Member paramMember, KeyboardKey paramKeyboardKey)
  {
    addToMap(this.toLinks, paramMember, paramKeyboardKey, false, 10);
    paramKeyboardKey.setLinkIndex(10);
    paramKeyboardKey.setOwnerPage(this);
    paramKeyboardKey.setOwnerMember(paramMember);
    return paramKeyboardKey;
  }
  
  public String getSlot5Text(Member paramMember, int paramInt)
  {
    if (!this.leftLinks.containsKey(paramMember)) {
      return StringResources.getString2(ResourceIds2.noneLabel);
    }
    FunctionList localFunctionList = (FunctionList)this.leftLinks.get(paramMember);
    return localFunctionList == null ? StringResources.getString2(ResourceIds2.noneLabel) : localFunctionList.getNameAt(paramInt);
  }
  
  /**
   * Paths stored under paramInt, or null while no path has been added.
   */
  public List getPaths(int paramInt)
  {
    PathGroups localPathGroups = this.drawables;
    return localPathGroups == null ? null : localPathGroups.getPaths(paramInt);
  }
  
  public float getOuterWidth()
  {
    return this.right - this.leftEdge;
  }
  
  /**
   * Slot 2 placement, same steps as addCenterCenterKey.
   */
  public KeyboardKey placeLongKey(Member paramMember, KeyboardKey paramKeyboardKey)
  {
    addToMap(this.upLinks, paramMember, paramKeyboardKey, false, 2);
    paramKeyboardKey.setLinkIndex(2);
    paramKeyboardKey.setOwnerPage(this);
    paramKeyboardKey.setOwnerMember(paramMember);
    return paramKeyboardKey;
  }
  
  public String getSlot14Text(Member paramMember, int paramInt)
  {
    if (!this.lockLinks.containsKey(paramMember)) {
      return StringResources.getString2(ResourceIds2.noneLabel);
    }
    FunctionList localFunctionList = (FunctionList)this.lockLinks.get(paramMember);
    return localFunctionList == null ? StringResources.getString2(ResourceIds2.noneLabel) : localFunctionList.getNameAt(paramInt);
  }
  
  /**
   * Lower-cased output of the primary node when it is a text function with an output exactly one
   * character long; otherwise an empty string.
   */
  public String getSingleCharText()
  {
    if ((this.primaryNode != null) && (this.primaryNode.getType() == 1) && (this.primaryNode.getOutput() != null) && (this.primaryNode.getOutput().toString().length() == 1)) {
      return this.primaryNode.getOutput().toString().toLowerCase();
    }
    return "";
  }
  
  /**
   * Drag rule of the label getters applied to the inset edges and content edges, without any node
   * correction.
   */
  public float getInsetLeft()
  {
    return this.dragOffsetX == -1.0F ? this.insetLeft : this.insetLeft - this.dragOffsetX + this.insetLeft;
  }
  
  /**
   * Slot 9 placement, same steps as addCenterCenterKey.
   */
  public KeyboardKey addUpLeftKey(Member paramMember, KeyboardKey paramKeyboardKey)
  {
    addToMap(this.upLeftLinks, paramMember, paramKeyboardKey, false, 9);
    paramKeyboardKey.setLinkIndex(9);
    paramKeyboardKey.setOwnerPage(this);
    paramKeyboardKey.setOwnerMember(paramMember);
    return paramKeyboardKey;
  }
  
  public String getSlot15Text(Member paramMember, int paramInt)
  {
    if (!this.lockOpenLinks.containsKey(paramMember)) {
      return StringResources.getString2(ResourceIds2.noneLabel);
    }
    FunctionList localFunctionList = (FunctionList)this.lockOpenLinks.get(paramMember);
    return localFunctionList == null ? StringResources.getString2(ResourceIds2.noneLabel) : localFunctionList.getNameAt(paramInt);
  }
  
  /**
   * X anchor of the slot 3 label, halfway between the cell centre and the content right plus a
   * design offset; drag and correction rules as in getDownSideAdjust.
   */
  public float getRightLabelX()
  {
    float f = this.dragOffsetX == -1.0F ? this.centerRightBase2 : this.centerRightBase2 - this.dragOffsetX + this.centerRightBase2;
    return f + (this.rightNode == null ? 0.0F : this.rightNode.getXCorrection());
  }
  
  public float getContentLeft()
  {
    return this.dragOffsetX == -1.0F ? this.contentLeft : this.contentLeft - this.dragOffsetX + this.contentLeft;
  }
  
  /**
   * Slot 6 placement, same steps as addCenterCenterKey.
   */
  public KeyboardKey addUpRightKey(Member paramMember, KeyboardKey paramKeyboardKey)
  {
    addToMap(this.upRightLinks, paramMember, paramKeyboardKey, false, 6);
    paramKeyboardKey.setLinkIndex(6);
    paramKeyboardKey.setOwnerPage(this);
    paramKeyboardKey.setOwnerMember(paramMember);
    return paramKeyboardKey;
  }
  
  public String getSlot0Text(Member paramMember, int paramInt)
  {
    if (!this.primaryLinks.containsKey(paramMember)) {
      return StringResources.getString2(ResourceIds2.noneLabel);
    }
    FunctionList localFunctionList = (FunctionList)this.primaryLinks.get(paramMember);
    return localFunctionList == null ? StringResources.getString2(ResourceIds2.noneLabel) : localFunctionList.getNameAt(paramInt);
  }
  
  /**
   * Y anchor of the slot 3 label, halfway between the cell centre and the content bottom plus a
   * design offset; drag and correction rules as in getDownSideAdjust.
   */
  public float getRightLabelY()
  {
    float f = this.dragOffsetY == -1.0F ? this.centerBottomBase : this.centerBottomBase - this.dragOffsetY + this.centerBottomBase;
    return f + (this.rightNode == null ? 0 : this.rightNode.getYCorrection());
  }
  
  public float getInsetRight()
  {
    return this.dragOffsetX == -1.0F ? this.insetRight : this.insetRight - this.dragOffsetX + this.insetRight;
  }
  
  /**
   * Creates the path store on first use, then files the path under paramString.
   */
  public void addPath(PathNode paramPathNode, String paramString)
  {
    if (this.drawables == null) {
      this.drawables = new PathGroups();
    }
    this.drawables.addPath(paramPathNode, paramString);
  }
  
  public String getSlot3Text(Member paramMember, int paramInt)
  {
    if (!this.rightLinks.containsKey(paramMember)) {
      return StringResources.getString2(ResourceIds2.noneLabel);
    }
    FunctionList localFunctionList = (FunctionList)this.rightLinks.get(paramMember);
    return localFunctionList == null ? StringResources.getString2(ResourceIds2.noneLabel) : localFunctionList.getNameAt(paramInt);
  }
  
  /**
   * Index of this cell's row in the board, -1 when the row is not listed.
   */
  public int getRowIndex()
  {
    return this.column.getBoard().getKeyRows().indexOf(this.column);
  }
  
  public float getContentRight()
  {
    return this.dragOffsetX == -1.0F ? this.contentRight : this.contentRight - this.dragOffsetX + this.contentRight;
  }
  
  /**
   * Creates a type 5 function labelled paramKeySequence with a new popup page built from paramInt3
   * and paramInt2. Only slots 0 to 5 place the key; for any other index the popup is still
   * attached and returned but the key is stored nowhere.
   */
  public KeyboardPage addTargetPage(int paramInt1, Member paramMember, KeySequence paramKeySequence, int paramInt2, int paramInt3)
  {
    KeyboardKey localKeyboardKey = new KeyboardKey(paramMember, this, 5, paramKeySequence);
    KeyboardPage localTargetPage = new KeyboardPage(AppId.empty(), localKeyboardKey, null, paramInt3, paramInt2);
    switch (paramInt1)
    {
    case 0: 
      placeKey(paramMember, localKeyboardKey);
      break;
    case 1: 
      placeShiftKey(paramMember, localKeyboardKey);
      break;
    case 2: 
      placeLongKey(paramMember, localKeyboardKey);
      break;
    case 3: 
      placeSecondaryKey(paramMember, localKeyboardKey);
      break;
    case 4: 
      placeAltKey(paramMember, localKeyboardKey);
      break;
    case 5: 
      placeSlideKey(paramMember, localKeyboardKey);
    }
    // The popup is attached after placement, so the placing method runs on a key without a page.
    localKeyboardKey.setPopup(localTargetPage);
    return localTargetPage;
  }
  
  public String getSlot10Text(Member paramMember, int paramInt)
  {
    if (!this.toLinks.containsKey(paramMember)) {
      return StringResources.getString2(ResourceIds2.noneLabel);
    }
    FunctionList localFunctionList = (FunctionList)this.toLinks.get(paramMember);
    return localFunctionList == null ? StringResources.getString2(ResourceIds2.noneLabel) : localFunctionList.getNameAt(paramInt);
  }
  
  public float getSubTypeRatio()
  {
    return this.subTypeRatio;
  }
  
  public float getInsetTop()
  {
    return this.dragOffsetY == -1.0F ? this.insetTop : this.insetTop - this.dragOffsetY + this.insetTop;
  }
  
  /**
   * Lock handling: slot 14 fires when the point is inside the outer rectangle and a slot 14 node
   * exists; otherwise slot 15 fires when the point is outside and a slot 15 node exists. The
   * action record, when given, gets the slot number as its mode.
   */
  public void handleTouch(ActionRecord paramActionRecord, int paramInt1, int paramInt2)
  {
    if ((this.lockNode != null) && (containsPoint(paramInt1, paramInt2)))
    {
      if (paramActionRecord != null) {
        paramActionRecord.setMode(14);
      }
      CallQueue.enqueue(this.lockItems, paramActionRecord);
    }
    else if ((this.lockOpenNode != null) && (!containsPoint(paramInt1, paramInt2)))
    {
      if (paramActionRecord != null) {
        paramActionRecord.setMode(15);
      }
      CallQueue.enqueue(this.lockOpenItems, paramActionRecord);
    }
  }
  
  public String getSlot2Text(Member paramMember, int paramInt)
  {
    if (!this.upLinks.containsKey(paramMember)) {
      return StringResources.getString2(ResourceIds2.noneLabel);
    }
    FunctionList localFunctionList = (FunctionList)this.upLinks.get(paramMember);
    return localFunctionList == null ? StringResources.getString2(ResourceIds2.noneLabel) : localFunctionList.getNameAt(paramInt);
  }
  
  public int getCenterCenterSize()
  {
    return this.centerCenterNode != null ? this.centerCenterNode.getFontSize() : 100;
  }
  
  public float getContentTop()
  {
    return this.dragOffsetY == -1.0F ? this.contentTop : this.contentTop - this.dragOffsetY + this.contentTop;
  }
  
  /**
   * Decides which slot a moving pointer triggers. paramInt1 and paramInt2 are the current point,
   * paramFloat1 and paramFloat2 the point travel is measured from. The circular gesture advances
   * first when slot 12 or 13 has a real function; then the diagonals 6, 7, 8, 9 and the straight
   * slots 2, 3, 4, 5 are tried in that order, and the first that passes enqueues its items, marks
   * the gesture handled and returns true.
   */
  public boolean handleSwipe(int paramInt1, int paramInt2, float paramFloat1, float paramFloat2, KeyboardDesign paramKeyboardDesign, ActionRecord paramActionRecord)
  {
    boolean bool = false;
    // circular gesture: the four diagonal moves must all be seen; the direction of the third one decides
    if (((this.centerCenterNode != null) && (this.centerCenterNode.getType() != 0)) || ((this.centerWidthNode != null) && (this.centerWidthNode.getType() != 0)))
    {
      if (!gestureTracking)
      {
        // First call of a session: the current point becomes the origin and all four diagonal
        // flags are cleared.
        gestureTracking = true;
        gestureStartX = paramInt1;
        gestureStartY = paramInt2;
        gestureStepCount = 1;
        gestureUp = false;
        gestureDown = false;
        gestureLeft = false;
        gestureRight = false;
      }
      else
      {
        int i = gestureStepCount;
        // A diagonal is accepted only when not yet seen and the pointer moved more than
        // gestureThreshold on both axes from the last accepted point, which then becomes the new
        // origin. Example: threshold 5, origin 100 and 100, pointer 108 and 107 sets gestureRight.
        if ((i < 5) && (paramInt1 > gestureStartX + this.gestureThreshold) && (paramInt2 > gestureStartY + this.gestureThreshold) && (!gestureRight))
        {
          gestureRight = true;
          gestureStartX = paramInt1;
          gestureStartY = paramInt2;
          // Step 3 is the second accepted diagonal. The lock records whether one particular
          // diagonal came first, here gestureDown before gestureRight, and KeyboardHandler is told
          // to suppress input.
          if ((gestureStepCount = i + 1) == 3)
          {
            gestureDirectionLocked = gestureDown;
            KeyboardHandler.setInputSuppressed(true);
          }
        }
        else if ((i < 5) && (paramInt1 < gestureStartX - this.gestureThreshold) && (paramInt2 > gestureStartY + this.gestureThreshold) && (!gestureLeft))
        {
          gestureLeft = true;
          gestureStartX = paramInt1;
          gestureStartY = paramInt2;
          if ((gestureStepCount = i + 1) == 3)
          {
            gestureDirectionLocked = gestureRight;
            KeyboardHandler.setInputSuppressed(true);
          }
        }
        else if ((i < 5) && (paramInt1 > gestureStartX + this.gestureThreshold) && (paramInt2 < gestureStartY - this.gestureThreshold) && (!gestureDown))
        {
          gestureDown = true;
          gestureStartX = paramInt1;
          gestureStartY = paramInt2;
          if ((gestureStepCount = i + 1) == 3)
          {
            gestureDirectionLocked = gestureUp;
            KeyboardHandler.setInputSuppressed(true);
          }
        }
        else if ((i < 5) && (paramInt1 < gestureStartX - this.gestureThreshold) && (paramInt2 < gestureStartY - this.gestureThreshold) && (!gestureUp))
        {
          gestureUp = true;
          gestureStartX = paramInt1;
          gestureStartY = paramInt2;
          if ((gestureStepCount = i + 1) == 3)
          {
            gestureDirectionLocked = gestureLeft;
            KeyboardHandler.setInputSuppressed(true);
          }
        }
        // With all four diagonals seen the circle fires slot 12 or 13 by the lock, provided that
        // slot's node exists. The method does not return here, but gestureHandled now keeps every
        // test below from firing.
        if ((gestureUp) && (gestureDown) && (gestureLeft) && (gestureRight))
        {
          if ((gestureDirectionLocked) && (this.centerCenterNode != null)) {
            CallQueue.enqueue(this.centerCenterItems, paramActionRecord);
          }
          if ((!gestureDirectionLocked) && (this.centerWidthNode != null)) {
            CallQueue.enqueue(this.centerWidthItems, paramActionRecord);
          }
          gestureHandled = true;
          clearGestureTracking();
          bool = true;
        }
      }
    }
    if ((!gestureHandled) && (this.upRightNode != null))
    {
      // Up-right fires when the pointer is beyond the top by half the vertical padding and beyond
      // the right by half the horizontal padding, or, for a cell within half a padding of the
      // right edge (getBaseHeight minus right) or of the top, when travel passes the threshold
      // rightwards and upwards; that second form does not check the node's type.
      if (((this.upRightNode.getType() != 0) && (this.top - this.verticalPadding * 0.5F > paramInt2) && (this.right + this.horizontalPadding * 0.5F < paramInt1)) || (((paramKeyboardDesign.getBaseHeight() - this.right < this.horizontalPadding * 0.5F) || (this.top < this.verticalPadding * 0.5F)) && (paramInt1 - paramFloat1 > this.gestureThreshold) && (paramFloat2 - paramInt2 > this.gestureThreshold)))
      {
        if (paramActionRecord != null)
        {
          paramActionRecord.setMode(6);
          // Offsets in design units, computed the same way for all four diagonals: X from the
          // distance above the top, Y from the distance past the right edge. Example: top 100,
          // pointer y 40 and unit height 60 give an X offset of 1.
          paramActionRecord.setOffsetX((this.top - paramInt2) / paramKeyboardDesign.getUnitHeight());
          paramActionRecord.setOffsetY((paramInt1 - this.right) / paramKeyboardDesign.getUnitWidth());
        }
        CallQueue.enqueue(this.upRightItems, paramActionRecord);
        gestureHandled = true;
        clearGestureTracking();
        return true;
      }
    }
    if ((!gestureHandled) && (this.downRightNode != null))
    {
      // Down-right: beyond the bottom and the right by half a padding, or near the right or bottom
      // board edge with enough travel right and down.
      if (((this.downRightNode.getType() != 0) && (this.bottom + this.verticalPadding * 0.5F < paramInt2) && (this.right + this.horizontalPadding * 0.5F < paramInt1)) || (((paramKeyboardDesign.getBaseHeight() - this.right < this.horizontalPadding * 0.5F) || (paramKeyboardDesign.getHeight() - this.bottom < this.verticalPadding * 0.5F)) && (paramInt1 - paramFloat1 > this.gestureThreshold) && (paramInt2 - paramFloat2 > this.gestureThreshold)))
      {
        if (paramActionRecord != null)
        {
          paramActionRecord.setMode(7);
          paramActionRecord.setOffsetX((this.top - paramInt2) / paramKeyboardDesign.getUnitHeight());
          paramActionRecord.setOffsetY((paramInt1 - this.right) / paramKeyboardDesign.getUnitWidth());
        }
        CallQueue.enqueue(this.downRightItems, paramActionRecord);
        gestureHandled = true;
        clearGestureTracking();
        return true;
      }
    }
    if ((!gestureHandled) && (this.downLeftNode != null))
    {
      // Down-left: beyond the bottom and the left by half a padding, or near the left or bottom
      // board edge with enough travel left and down.
      if (((this.downLeftNode.getType() != 0) && (this.bottom + this.verticalPadding * 0.5F < paramInt2) && (this.leftEdge - this.horizontalPadding * 0.5F > paramInt1)) || (((this.leftEdge < this.horizontalPadding * 0.5F) || (paramKeyboardDesign.getHeight() - this.bottom < this.verticalPadding * 0.5F)) && (paramFloat1 - paramInt1 > this.gestureThreshold) && (paramInt2 - paramFloat2 > this.gestureThreshold)))
      {
        if (paramActionRecord != null)
        {
          paramActionRecord.setMode(8);
          paramActionRecord.setOffsetX((this.top - paramInt2) / paramKeyboardDesign.getUnitHeight());
          paramActionRecord.setOffsetY((paramInt1 - this.right) / paramKeyboardDesign.getUnitWidth());
        }
        CallQueue.enqueue(this.downLeftItems, paramActionRecord);
        gestureHandled = true;
        clearGestureTracking();
        return true;
      }
    }
    if ((!gestureHandled) && (this.upLeftNode != null))
    {
      // Up-left: beyond the top and the left by half a padding, or near the left or top edge with
      // enough travel left and up.
      if (((this.upLeftNode.getType() != 0) && (this.top - this.verticalPadding * 0.5F > paramInt2) && (this.leftEdge - this.horizontalPadding * 0.5F > paramInt1)) || (((this.leftEdge < this.horizontalPadding * 0.5F) || (this.top < this.verticalPadding * 0.5F)) && (paramFloat1 - paramInt1 > this.gestureThreshold) && (paramFloat2 - paramInt2 > this.gestureThreshold)))
      {
        if (paramActionRecord != null)
        {
          paramActionRecord.setMode(9);
          paramActionRecord.setOffsetX((this.top - paramInt2) / paramKeyboardDesign.getUnitHeight());
          paramActionRecord.setOffsetY((paramInt1 - this.right) / paramKeyboardDesign.getUnitWidth());
        }
        CallQueue.enqueue(this.upLeftItems, paramActionRecord);
        gestureHandled = true;
        clearGestureTracking();
        return true;
      }
    }
    if ((!gestureHandled) && (this.upNode != null) && (this.upNode.getType() != 0))
    {
      // Up needs the pointer a full vertical padding above the top; a cell at y 0 also fires when
      // the pointer reaches y 0, since it cannot go higher.
      if ((this.top - this.verticalPadding > paramInt2) || ((this.compactFlag) && (paramInt2 == 0)))
      {
        if (paramActionRecord != null)
        {
          paramActionRecord.setMode(2);
          paramActionRecord.setOffsetX((this.top - paramInt2) / paramKeyboardDesign.getUnitHeight());
        }
        CallQueue.enqueue(this.upItems, paramActionRecord);
        gestureHandled = true;
        clearGestureTracking();
        return true;
      }
    }
    if ((!gestureHandled) && (this.rightNode != null) && (this.rightNode.getType() != 0))
    {
      // Right needs a full horizontal padding past the right edge, or a cell within one padding of
      // the board's right side and rightward travel beyond the threshold.
      if ((this.right + this.horizontalPadding < paramInt1) || ((paramKeyboardDesign.getBaseHeight() - this.right < this.horizontalPadding) && (paramInt1 - paramFloat1 > this.gestureThreshold)))
      {
        if (paramActionRecord != null)
        {
          paramActionRecord.setMode(3);
          paramActionRecord.setOffsetY((paramInt1 - this.right) / paramKeyboardDesign.getUnitWidth());
        }
        CallQueue.enqueue(this.rightItems, paramActionRecord);
        gestureHandled = true;
        clearGestureTracking();
        return true;
      }
    }
    if ((!gestureHandled) && (this.downNode != null) && (this.downNode.getType() != 0))
    {
      // Down needs a full padding below the bottom, or a bottom exactly equal to the design's
      // bottom edge and downward travel beyond the threshold.
      if ((this.verticalPadding + this.bottom < paramInt2) || ((this.bottom == paramKeyboardDesign.getBottomEdge()) && (paramInt2 - paramFloat2 > this.gestureThreshold)))
      {
        if (paramActionRecord != null)
        {
          paramActionRecord.setMode(4);
          paramActionRecord.setOffsetX((paramInt2 - this.bottom) / paramKeyboardDesign.getUnitHeight());
        }
        CallQueue.enqueue(this.downItems, paramActionRecord);
        gestureHandled = true;
        clearGestureTracking();
        return true;
      }
    }
    if ((!gestureHandled) && (this.leftNode != null) && (this.leftNode.getType() != 0))
    {
      // Left needs a full padding past the left edge, or a cell within one padding of the board's
      // left side and leftward travel beyond the threshold.
      if ((this.leftEdge - this.horizontalPadding > paramInt1) || ((this.leftEdge < this.horizontalPadding) && (paramFloat1 - paramInt1 > this.gestureThreshold)))
      {
        if (paramActionRecord != null)
        {
          paramActionRecord.setMode(5);
          paramActionRecord.setOffsetY((paramInt1 - this.right) / paramKeyboardDesign.getUnitWidth());
        }
        CallQueue.enqueue(this.leftItems, paramActionRecord);
        gestureHandled = true;
        clearGestureTracking();
        return true;
      }
    }
    // Reached only when no slot fired in this call; true only if the circle completed here.
    return bool;
  }
  
  public String getSlot9Text(Member paramMember, int paramInt)
  {
    if (!this.upLeftLinks.containsKey(paramMember)) {
      return StringResources.getString2(ResourceIds2.noneLabel);
    }
    FunctionList localFunctionList = (FunctionList)this.upLeftLinks.get(paramMember);
    return localFunctionList == null ? StringResources.getString2(ResourceIds2.noneLabel) : localFunctionList.getNameAt(paramInt);
  }
  
  public int getCenterWidthSize()
  {
    return this.centerWidthNode != null ? this.centerWidthNode.getFontSize() : 100;
  }
  
  public float getInsetBottom()
  {
    return this.dragOffsetY == -1.0F ? this.insetBottom : this.insetBottom - this.dragOffsetY + this.insetBottom;
  }
  
  /**
   * End of a touch: fires slot 10 when a node exists, then resets both static gesture fields so
   * the next touch starts fresh on any cell.
   */
  public void release(ActionRecord paramActionRecord)
  {
    if (this.toNode != null)
    {
      if (paramActionRecord != null) {
        paramActionRecord.setMode(10);
      }
      CallQueue.enqueue(this.toItems, paramActionRecord);
    }
    clearGestureTracking();
    clearGestureFlag();
  }
  
  public String getSlot6Text(Member paramMember, int paramInt)
  {
    if (!this.upRightLinks.containsKey(paramMember)) {
      return StringResources.getString2(ResourceIds2.noneLabel);
    }
    FunctionList localFunctionList = (FunctionList)this.upRightLinks.get(paramMember);
    return localFunctionList == null ? StringResources.getString2(ResourceIds2.noneLabel) : localFunctionList.getNameAt(paramInt);
  }
  
  public int getTouchSize()
  {
    return this.touchNode != null ? this.touchNode.getFontSize() : 100;
  }
  
  public float getContentBottom()
  {
    return this.dragOffsetY == -1.0F ? this.contentBottom : this.contentBottom - this.dragOffsetY + this.contentBottom;
  }
  
  /**
   * Without a primary node nothing is changed.
   */
  public void setPrimaryActive(boolean paramBoolean)
  {
    if (this.primaryNode != null) {
      this.primaryNode.setActive(paramBoolean);
    }
  }
  
  public FunctionList getCenterCenterLinks(Member paramMember)
  {
    if (!this.centerCenterLinks.containsKey(paramMember)) {
      this.centerCenterLinks.put(paramMember, new FunctionList());
    }
    return (FunctionList)this.centerCenterLinks.get(paramMember);
  }
  
  public int getDownSize()
  {
    return this.downNode != null ? this.downNode.getFontSize() : 100;
  }
  
  /**
   * Returns hasRightLink, which layout sets from the fill style's bottom border.
   */
  public boolean hasLeftSide()
  {
    return this.hasRightLink;
  }
  
  /**
   * Inclusive point test on the outer rectangle; a point exactly on an edge counts as inside.
   */
  public boolean containsPoint(int paramInt1, int paramInt2)
  {
    boolean bool = false;
    if ((this.leftEdge <= paramInt1) && (paramInt1 <= this.right) && (this.top <= paramInt2) && (paramInt2 <= this.bottom)) {
      bool = true;
    }
    return bool;
  }
  
  public FunctionList getCenterWidthLinks(Member paramMember)
  {
    if (!this.centerWidthLinks.containsKey(paramMember)) {
      this.centerWidthLinks.put(paramMember, new FunctionList());
    }
    return (FunctionList)this.centerWidthLinks.get(paramMember);
  }
  
  public int getDownLeftSize()
  {
    return this.downLeftNode != null ? this.downLeftNode.getFontSize() : 100;
  }
  
  /**
   * Returns hasLeftLink, which layout sets from the fill style's left border.
   */
  public boolean hasTopSide()
  {
    return this.hasLeftLink;
  }
  
  /**
   * Defaults: no row, empty id, 100 by 100 percent, ratio -1 and no own styles.
   */
  public PageLayout()
  {
    this(null, AppId.empty(), 100, 100, -1, null, null);
  }
  
  /**
   * Cell with the given width and height percent, an empty id and no row.
   */
  public PageLayout(int paramInt1, int paramInt2)
  {
    this(AppId.empty(), paramInt1, paramInt2);
  }
  
  /**
   * Cell with the given id and size but no row; setColumn must give it one before layout.
   */
  public PageLayout(AppId paramAppId, int paramInt1, int paramInt2)
  {
    this(null, paramAppId, paramInt1, paramInt2, -1, null, null);
  }
  
  /**
   * Cell registered with the row at default size.
   */
  public PageLayout(GridRow paramGridRow)
  {
    this(paramGridRow, AppId.empty(), 100, 100, -1, null, null);
  }
  
  /**
   * Given width percent, height 100.
   */
  public PageLayout(GridRow paramGridRow, int paramInt)
  {
    this(paramGridRow, paramInt, 100);
  }
  
  /**
   * Given width and height percent, registered with the row.
   */
  public PageLayout(GridRow paramGridRow, int paramInt1, int paramInt2)
  {
    this(paramGridRow, AppId.empty(), paramInt1, paramInt2, -1, null, null);
  }
  
  /**
   * Vertical midpoint of the outer rectangle, same as getCenterY.
   */
  public float getY()
  {
    return (this.bottom - this.top) / 2.0F + this.top;
  }

  /**
   * The functions of paramMember in link map paramInt (0 to 15, see getMapByIndex), created empty
   * like getTouchLinks when the member has none. An index outside 0 to 15 gives an empty list
   * that is not kept.
   */
  public FunctionList getLinksByIndex(Member paramMember, int paramInt)
  {
    HashMap localHashMap = getMapByIndex(paramInt);
    if (localHashMap == null) {
      return new FunctionList();
    }
    if (!localHashMap.containsKey(paramMember)) {
      localHashMap.put(paramMember, new FunctionList());
    }
    return (FunctionList)localHashMap.get(paramMember);
  }
  
  /**
   * The states of a language character in the character check (LanguageCharacter.getEnabled):
   * 0 off (flag P in the list), 1 on, 2 found on a symbol key.
   */
  public static List defaultKeyList()
  {
    // The list order matches the state numbers 0, 1 and 2.
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(new KeyValuePair(Integer.valueOf(0), StringResources.getString2(ResourceIds2.languageCharacterDisabled)));
    localArrayList.add(new KeyValuePair(Integer.valueOf(1), StringResources.getString2(ResourceIds2.languageCharacterEnabled)));
    localArrayList.add(new KeyValuePair(Integer.valueOf(2), StringResources.getString2(ResourceIds2.languageCharacterOnSymbolKey)));
    return localArrayList;
  }
}
