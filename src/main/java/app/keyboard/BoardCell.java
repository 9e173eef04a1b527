/*
 * Describes a cell placed over a PageLayout key, whose distance and sector angle from an optional
 * parent cell are fixed once in the constructor. Several getters read the globally selected key
 * from KeyboardDatabase and fall back to -100 or an empty string when it or the owner is missing.
 * findChildren collects design paths near the origin for this cell's distance and caches them.
 * updateHit and isUnset share selectedIndex, where -9999 means no index has been recorded.
 */
package app.keyboard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.calc2.Geometry;
import app.calc2.PathNode;
import app.core.KeyboardDatabase;
import app.core.StyleHelper;

public class BoardCell
{
  private final PageLayout owner;
  private final String label;
  private List children;
  private final BoardCell parent;
  private int originX;
  private int originY;
  private int extentX;
  private int extentY;
  private int selectedIndex;
  private int distance;
  private int angle;
  private List cachedChildren = null;
  
  public BoardCell(PageLayout page, int i, int j, int k, int l, String s, BoardCell parent)
  {
    selectedIndex = -9999;
    owner = page;
    originX = i;
    originY = j;
    extentX = k;
    extentY = l;
    label = s;
    this.parent = parent;
    // A root cell with a null parent gets -1; otherwise this is the distance from the parent's
    // origin to this origin.
    distance = parent == null ? -1 : Geometry.distanceBetween(parent.originX, parent.originY, i, j);
    // Scale ratio of the selected key's owner, or 0 when there is no selected key or it has no
    // owner; it is used only by the sector calculation on the next line.
    float f = KeyboardDatabase.getCurrentSelectedKey() != null && KeyboardDatabase.getCurrentSelectedKey().getOwner() != null ? KeyboardDatabase.getCurrentSelectedKey().getOwner().getScaleRatio() : 0.0F;
    angle = parent != null ? Geometry.sectorBetween(parent.originX, parent.originY, i, j, f) : -1;
  }
  
  public float getBoundX()
  {
    return owner != null ? owner.getCenterX() : -100.0F;
  }
  
  public float getBoundY()
  {
    return owner != null ? owner.getY() : -100.0F;
  }
  
  public int getSpread(int i)
  {
    // Width of the sector range between i and the recorded index, taken as the absolute difference
    // of the range's two ends.
    int ai[] = Geometry.sectorRange(i, selectedIndex);
    return Math.abs(ai[0] - ai[1]);
  }
  
  public int getDistance()
  {
    return distance;
  }
  
  public int angleTo(PathNode feature2, float f)
  {
    return Geometry.sectorBetween(feature2.getEnd().getCenterX(), feature2.getEnd().getY(), originX, originY, f);
  }
  
  public int angleFrom(PathNode feature2, float f)
  {
    return Geometry.sectorBetween(feature2.getStart().getCenterX(), feature2.getStart().getY(), originX, originY, f);
  }

  public int getAngle()
  {
    return angle;
  }
  
  public float getScoreLeft()
  {
    float f = -100f;
    if (owner != null && KeyboardDatabase.getCurrentSelectedKey() != null)
      f = owner.getCenterXOffset(KeyboardDatabase.getCurrentSelectedKey());
    return f;
  }
  
  public float getScoreRight()
  {
    float f = -100f;
    if (owner != null && KeyboardDatabase.getCurrentSelectedKey() != null)
      f = owner.getLineY(0, KeyboardDatabase.getCurrentSelectedKey());
    return f;
  }
  
  public PageLayout getOwner()
  {
    return owner;
  }
  
  public List getChildren()
  {
    return children;
  }
  
  public List findChildren(KeyboardDesign design)
  {
    // The first call fixes the result, so later calls return the same list even when a different
    // design is passed.
    if (cachedChildren != null) {
      return cachedChildren;
    }
    cachedChildren = new ArrayList();
    if ((owner != null) && (design != null))
    {
      
      List keys = design.keysInRange(originX, originY);
      Iterator it = keys.iterator();
      while (it.hasNext())
      {
        PageLayout key = (PageLayout) it.next();
        // Only keys that return a non-null path list for this distance contribute; a null owner or
        // design leaves the cached list empty.
        if (key.getPaths(distance) != null)
          cachedChildren.addAll(key.getPaths(distance));
      };
      
      return cachedChildren;
      
    }
    
    return cachedChildren;
  }
  
  public float getRadius()
  {
    if (owner != null)
      return Math.min(owner.getWidth(), owner.getHeight()) / 2 / StyleHelper.density;
    
    return StyleHelper.dpToPixels(3.0F);
  }
  
  public String getName()
  {
    // The selected key, the owner's primary text key for it and that key's symbol must all be
    // non-null before the symbol text is returned.
    if ((owner != null) && (KeyboardDatabase.getCurrentSelectedKey() != null) && 
        (owner.findPrimaryTextKey(KeyboardDatabase.getCurrentSelectedKey()) != null) && 
        (owner.findPrimaryTextKey(KeyboardDatabase.getCurrentSelectedKey()).getSymbol() != null))
      return owner.findPrimaryTextKey(KeyboardDatabase.getCurrentSelectedKey()).getSymbol().toString();
    return "";
  }
  
  public int getOriginX()
  {
    return originX;
  }
  
  public int getOriginY()
  {
    return originY;
  }
  
  public boolean isUnset()
  {
    return selectedIndex == -9999;
  }
  
  public void updateHit(int i, int x, int y)
  {
    if (owner != null)
    {
      // Edges count as inside. A point inside the owner's bounds returns early and leaves
      // selectedIndex unchanged, so only a point outside records i; without an owner nothing
      // happens.
      float left = owner.getLeftEdge();
      if (!(left > (float)x) && !(owner.getRight() < (float)x))
      {
        float top = owner.getTop();
        if (!(top > (float)y) && !(owner.getBottom() < (float)y))
          return;
      }
      selectedIndex = i;
    }
  }
  
  public void setChildren(List list)
  {
    children = list;
  }
}
