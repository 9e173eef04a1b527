/*
 * Splits a word into runs of characters that each share one Paint, choosing the Paint by comparing
 * every character with the character at the same index of a second text. Each fragment stores its
 * text, its Paint and the x offset where it starts.
 */
package app.keyboard;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import app.core.StyleHelper;

public class TextFragment
{
  private StringBuilder text;
  private Paint paint;
  private float width;
  
  public static List buildFragments(String text,String other,float x, KeyboardKey2 key,int style)
  {
    // create a list
    List results = new ArrayList();
    
    // style 6 words start after their bitmap
    float bitmapWidth = style == 6 ? key.getBitmapSize() / StyleHelper.density : 0.0F;
    
    x += bitmapWidth;
    
    TextFragment lastfragment = null;
        
    int mode = 1;
    
    for (int index = 0;index<text.length();index++) {
      
      String strCh = text.substring(index,index+1);
      
      float chWidth = StyleHelper.measurePaintText(key.getTextPaint(),strCh)/ StyleHelper.density;
      
      int newMode;
      
      // compare the character with the one at the same position in the other text
      
      if ((index+1)> other.length()) {
        newMode=3;
      } else {
        // 1 marks a matching character, 2 a differing one and 3 one past the end of the other
        // text. Example: "cats" against "cut" gives the runs "c" (1), "a" (2), "t" (1) and "s"
        // (3).
        newMode=matchKind(strCh,other.subSequence(index,index+1));
      };
      
      if ((newMode==mode) && (lastfragment!=null)) {
        lastfragment.append(strCh);
      } else {
        Paint paint = key.getPaintFor(newMode);
        if (paint!=null) {
          lastfragment= new TextFragment(strCh,x,paint);
          
          results.add(lastfragment);
          
          mode=newMode;
        } else {
          // With no Paint for the mode the character is dropped, but x still advances and the next
          // character always opens a new fragment.
          lastfragment = null;
        };
      }
      
      if (newMode!=4) {
        x+=chWidth;
      }
    };
    
    return results;
  }
  
  public TextFragment(CharSequence sequence, float width, Paint paint)
  {
    text = new StringBuilder(sequence);
    // The value stored as width is the x offset where the fragment starts, which is what
    // buildFragments passes in.
    this.width = width;
    this.paint=paint;
  }
  
  private static int matchKind(String strTxt,CharSequence str2)
  {
    int mode;
    if (strTxt.equals(str2)) {
      mode = 1;
    } else {
      mode = 2;
    };
    return mode;
  }
  
  public void append(String strCh)
  {
    text.append(strCh);
  }
  
  public String getText()
  {
    return text.toString();
  }
  
  public Paint getPaint()
  {
    return paint;
  }
  
  public float getWidth()
  {
    return width;
  }
}
