/*
 * Builds the text fragments for one line of the current layout's word bar, chosen by a numeric
 * mode. Each fragment starts from the word bar's getContentTop() value used as x. Fragments use
 * the bar's text paint, except the compared parts of modes 3 and 4, which take per-character
 * paints. The four-argument constructor does all the work; the shorter ones pass empty strings and
 * a null sequence.
 */
package app.keyboard;

import app.core.KeySequence;
import app.core.KeyboardDatabase;
import app.core.StyleHelper;
import app.core.StringResources;
import app.res.ResourceIds2;

import java.util.ArrayList;
import java.util.List;

public class TextLine
{
  private final List chunks = new ArrayList();
  private int mode;
  private KeySequence info;
  
  public TextLine(int i)
  {
    this(i, "", "", null);
  }
  
  public TextLine(int i, String s)
  {
    this(i, s, "", null);
  }
  
  public TextLine(int i, String s, String s1)
  {
    this(i, s, s1, null);
  }
  
  public TextLine(int i, String s, String s1, KeySequence sequence)
  {
    // Without a current layout or word bar nothing is stored: chunks stays empty, mode stays 0 and
    // info stays null, whatever i was.
    if (KeyboardDatabase.getCurrentLayout() != null && KeyboardDatabase.getCurrentLayout().getWordBar() != null)
      {
        
        mode = i;
        info = sequence;
        if (i == 0)
        {
          chunks.add(new TextFragment(s1 + " % " + s, KeyboardDatabase.getCurrentLayout().getWordBar().getContentTop(),
              KeyboardDatabase.getCurrentLayout().getWordBar().getTextPaint()));
          return;
        }
        switch (i)
        {
        case 3:
        case 4:
          // Modes 3 and 4 lay out s compared with s1, then the separator, then s1 compared with s.
          // f is the width of s and f2 adds the separator width, so each piece starts where the
          // previous one ends.
          String s2 = " " + StringResources.getSymbol('?') + " ";
          float f = StyleHelper.measurePaintText(KeyboardDatabase.getCurrentLayout().getWordBar().getTextPaint(), s) / StyleHelper.density;
          float f2 = StyleHelper.measurePaintText(KeyboardDatabase.getCurrentLayout().getWordBar().getTextPaint(), s2) / StyleHelper.density + f;
          // Style 7 is passed so buildFragments adds no bitmap offset.
          chunks.addAll(TextFragment.buildFragments(s, s1, KeyboardDatabase.getCurrentLayout().getWordBar().getContentTop(), KeyboardDatabase.getCurrentLayout().getWordBar(), 7));
          chunks.add(new TextFragment(s2, KeyboardDatabase.getCurrentLayout().getWordBar().getContentTop() + f, KeyboardDatabase.getCurrentLayout().getWordBar().getTextPaint()));
          chunks.addAll(TextFragment.buildFragments(s1, s, KeyboardDatabase.getCurrentLayout().getWordBar().getContentTop() + f2, KeyboardDatabase.getCurrentLayout().getWordBar(), 7));
          return;
        case 5:
         
          // Modes 5 to 10 each give a single fragment from a string resource: 5, 7 and 8 are
          // formatted with s, 6 with s and s1, and 9 and 10 take no arguments.
          chunks.add(new TextFragment(
            StringResources.formatResource(ResourceIds2.textLineMode5, s), KeyboardDatabase.getCurrentLayout().getWordBar().getContentTop(),
            KeyboardDatabase.getCurrentLayout().getWordBar().getTextPaint()));
          return;
        case 6:
         
          chunks.add(new TextFragment(
                StringResources.formatResource(ResourceIds2.textLineMode6, s, s1), KeyboardDatabase.getCurrentLayout().getWordBar().getContentTop(),
              KeyboardDatabase.getCurrentLayout().getWordBar().getTextPaint()));
          return;
        case 7:
         
          chunks.add(new TextFragment(
              StringResources.formatResource(ResourceIds2.textLineMode7, s), KeyboardDatabase.getCurrentLayout().getWordBar().getContentTop(),
              KeyboardDatabase.getCurrentLayout().getWordBar().getTextPaint()));
          return;
        case 8:
         
          chunks.add(new TextFragment(
              StringResources.formatResource(ResourceIds2.textLineMode8, s), KeyboardDatabase.getCurrentLayout().getWordBar().getContentTop(),
              KeyboardDatabase.getCurrentLayout().getWordBar().getTextPaint()));
          return;
        case 9:

          chunks.add(new TextFragment(
              StringResources.getString2(ResourceIds2.textLineMode9), KeyboardDatabase.getCurrentLayout().getWordBar().getContentTop(),
              KeyboardDatabase.getCurrentLayout().getWordBar().getTextPaint()));
          return;
        case 10:
          
          chunks.add(new TextFragment(
              StringResources.getString2(ResourceIds2.textLineMode10), KeyboardDatabase.getCurrentLayout().getWordBar().getContentTop(),
              KeyboardDatabase.getCurrentLayout().getWordBar().getTextPaint()));
          break;
          
        // Any other mode, such as 1, 2 or anything above 10, leaves chunks empty while mode and
        // info are still recorded.
        default:
          return;
        }
        
    }
  }
  public List getChunks()
  {
    return chunks;
  }
  
  public KeySequence getInfo()
  {
    return info;
  }
  
  public int getMode()
  {
    return mode;
  }
}
