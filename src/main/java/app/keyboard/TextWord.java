/*
 * Holds one word with an id and a style, and computes its on-screen box and its per-character
 * fragments when layout is called. Until layout runs, the bounds and width are zero and
 * getFragments returns null.
 */
package app.keyboard;

import app.core.DesignerApp;
import app.core.StyleHelper;

import java.util.List;

public class TextWord
{
  private float left;
  private float top;
  private float right;
  private float bottom;
  private float width;
  private long id;
  private List fragments;
  private int style;
  private String text;
  private float centerX;
  private float centerY;
  
  public TextWord(long l, String s, int i)
  {
    id = l;
    text = s;
    style = i;
  }

  
  public List getFragments()
  {
    return fragments;
  }
  
  public String getText()
  {
    return text;
  }
  
  public int getStyle()
  {
    return style;
  }
  
  public float getWidth()
  {
    return width;
  }
  
  public float getLeft()
  {
    return left;
  }
  
  public float getRight()
  {
    return right;
  }
  
  public float getTop()
  {
    return top;
  }
  
  public float getBottom()
  {
    return bottom;
  }
  
  public float getCenterY()
  {
    return centerY;
  }

  public void layout(KeyboardKey2 key, float x, float y, CharSequence sequence)
  {
    String tmp=text;
    
    // measure the word
    
    float textWidth =  StyleHelper.measurePaintText(key.getTextPaint(),tmp)/ StyleHelper.density;
    // style 6 words also carry a bitmap
    float bitmapWidth = style == 6 ? key.getBitmapSize() / StyleHelper.density : 0.0F;
    
    width=textWidth+bitmapWidth;
    
    // The key's gap is added after the text. With x = 10, width 40 and gap 4, the center is 34 and
    // the right edge is 54.
    this.centerX = (width / 2.0F + x + key.getGap());
    
    left = x;
    
    top = y;
    
    right = (width + x + key.getGap());
    
    bottom = (y + key.getKeyStep());
    
    // The vertical midpoint of the box plus half of keyHeight times the font-size percentage,
    // divided by DesignerApp.defaultScale.
    centerY = top+(bottom-top)/ 2.0F + key.getKeyHeight() * key.getFontSize() / 100.0F
      / DesignerApp.defaultScale / 2.0F;
    
    // Fragments start at x, not at x plus the gap, and compare the word with sequence, which must
    // not be null.
    fragments = TextFragment.buildFragments(tmp, sequence.toString(), x, key, style);
    
  }
  
  @Override
  public String toString()
  {
    return text;
  }
  
  public boolean contains(int x, int y)
  {
    if ((left <= x) && (top <= y) && (right >= x) && (bottom >= y)) {
      return true;
     } else {
      return false;
    }

  }
}
