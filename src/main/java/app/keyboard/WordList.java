/*
 * Keeps one word list in memory as a HashMap from phrase title to Phrase, read from and written to
 * the file that FileUtils.getFileById gives for the list id. As an AsyncTask its background work
 * only counts the file's lines into wordCount. Words are present only after load or addWord, and
 * loadIfEmpty loads on demand. updateWord and removeEntry, and renameWord when asked, rewrite the
 * whole file through save and then refresh PhraseDialog and clear caches.
 */
package app.keyboard;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.AppId;
import app.core.KeyValuePair;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.StringResources;
import app.res.ResourceIds2;
import app.ui.PhraseDialog;
import cache.CacheCleaner;
import wordsource.WordSource;

import org.json.JSONException;
import org.json.JSONObject;

public class WordList
  extends AsyncTask
  implements Comparable
{
  public static int MODE_NONE = 0;
  public static int MODE_PRIMARY = 1;
  
  public static int MODE_SECONDARY = 2;
  private WordSource source;
  private int mode;
  private static ArrayList modes;
  /**
   * Starts at -1 and is replaced by load from the file's first line; addWord increments it before
   * using it.
   */
  private int nextId = -1;
  
  private final HashMap words = new HashMap();
  
  /**
   * Holds a time two hours ahead, set by load, save and recordUse; recordUse saves only after that
   * time has passed.
   */
  private Date lastSaved = null;
  
  private AppId ownerId;
  private int listId;
  private int wordCount;
  private String title;
  private Date created;
  private String language;
  private boolean editable;
  
  public WordList(int i, String s, AppId aPPid, Date date, String s1, boolean flag, int j)
  {
    listId = i;
    title = s;
    ownerId = aPPid;
    created = date;
    language = s1;
    editable = flag;
    mode = j;
  }
  
  public static ArrayList defaultModes()
  {
    if (modes == null)
    {
      modes = new ArrayList();
      modes.add(new KeyValuePair(Integer.valueOf(MODE_NONE), StringResources.getString2(ResourceIds2.modeNoneLabel)));
      modes.add(new KeyValuePair(Integer.valueOf(MODE_PRIMARY), StringResources.getString2(ResourceIds2.modePrimaryLabel)));
      modes.add(new KeyValuePair(Integer.valueOf(MODE_SECONDARY), StringResources.getString2(ResourceIds2.modeSecondaryLabel)));
    }
    return modes;
  }
  
  private static int compareByKey(Phrase wordEntry, Phrase wordEntry1)
  {
    return wordEntry.getTitle().compareTo(wordEntry1.getTitle());
  }
  
  public static int compareWords(Phrase wordEntry, Phrase wordEntry1)
  {
    return compareByKey(wordEntry, wordEntry1);
  }
  
  private String serializeWords()
  {
    StringBuilder stringbuilder = new StringBuilder();
    Iterator it = words.values().iterator();
    do
    {
      if (!it.hasNext())
      {
        // The trailing "|" of the last entry is dropped, and an empty map gives "". Each entry is
        // the title, "#", the hashed text, the primary count, "+" and the secondary count.
        return stringbuilder.length() > 0 ? String.valueOf(stringbuilder.subSequence(0, stringbuilder.length() - 1)) : "";
      }
      Phrase entry = (Phrase)it.next();
      stringbuilder.append(entry.getTitle());
      stringbuilder.append("#");
      stringbuilder.append(entry.getHashedText());
      stringbuilder.append(entry.getPrimaryCount());
      stringbuilder.append("+");
      stringbuilder.append(entry.getSecondaryCount());
      stringbuilder.append("|");
    } while (true);
  }
  
  public static String normalizeEntries(List list)
  {
    StringBuilder stringbuilder = new StringBuilder();
    String s = FileUtils.currentDateTime();
    Iterator iterator = list.iterator();
    for ( ; iterator.hasNext();  stringbuilder.append("|"))
    {
      // Escaped commas are swapped for the current date-time string before splitting so they
      // survive the split, and are restored in the text field afterwards.
      String[] parts = ((String)iterator.next()).replace("\\,", s).split(",");
      boolean flag = true;
      // A numeric second field is taken as the weight and skipped as a code. Otherwise the weight
      // defaults to 100 and codes start at the second field.
      if (parts.length <= 1 || !FileUtils.isNumeric(parts[1]))
        flag = false;
      parts[0] = parts[0].replace(s, ",");
      int j = 100;
      if (flag) {
        try {
          j = Integer.parseInt(parts[1]);
        } catch (Exception e) {
        }
      }
      StringBuilder stringbuilder1 = new StringBuilder();
      int i1;
      for (i1 = flag ? 2 : 1; i1 < parts.length; i1++)
      {
        stringbuilder1.append(parts[i1]);
        stringbuilder1.append("#");
      }
      stringbuilder.append(parts[0]);
      stringbuilder.append("#");
      stringbuilder.append(stringbuilder1);
      stringbuilder.append(j);
      stringbuilder.append("+");
    }
    // Example: ["hi,50,ab", "yo"] gives "hi#ab#50+|yo#100+". Each entry ends with its weight and
    // "+", and the final "|" is removed.
    return stringbuilder.length() > 0 ? stringbuilder.subSequence(0, stringbuilder.length() - 1).toString() : "";
  }
  
  @Override
  protected Integer doInBackground(Object... params)
  {
    // Only counts lines; the words themselves are not read here.
    loadWordCount();
    return Integer.valueOf(0);
  }
  
  public boolean addWord(String s, int i, int j, List list)
  {
    // A duplicate title returns false and changes nothing. Otherwise nextId is advanced first, so
    // with nextId 5 the new phrase gets id 6. Nothing is written to disk.
    if (!words.containsKey(s))
    {
      int k = nextId;
      nextId = k + 1;
      wordCount++;
      words.put(s, new Phrase(nextId, s, i, j, list));
      return true;
    }
    return false;
  }
  public int computeMaxScore()
  {
    int max = 0;
    try {
      for (Map.Entry item : (Set<Map.Entry>) words.entrySet())
      {
        max = Math.max(max, ((Phrase)item.getValue()).getPrimaryCount());
      }
    } catch (Exception e) {
    }
    if (max == 0)
      return 100;
    // Returns 90% of the highest primary count, so 200 gives 180, or 100 when the map is empty or
    // every count is 0.
    return (int) (max / 5.0f * 4.5f);
  }
  
  @Override
  public int compareTo(Object obj)
  {
    int i = ((WordList)obj).listId;
    // Equal list ids give 0; other lists are ordered by title, so two different lists that share a
    // title also compare as 0.
    return listId == i ? 0 : title.compareTo(((WordList)obj).title);
  }
  
  public String describe()
  {
    int i;
    String s;
    if (getWordCount() == 1)
      i = ResourceIds2.wordSingular;
    else
      i = ResourceIds2.wordPlural;
    s = getWordCount() + " " + StringResources.getString2(i) + ", " + FileUtils.getLanguageName(language);
    if (mode != MODE_NONE)
    {
      int j;
      if (mode == MODE_PRIMARY)
        j = ResourceIds2.modePrimaryLabel;
      else
        j = ResourceIds2.modeSecondaryLabel;
      s = s + ", " + StringResources.getString2(j);
    }
    return s;
  }
  
  public AppId getOwnerId()
  {
    return ownerId;
  }
  
  public Phrase getWord(String s)
  {
    if (words.containsKey(s))
      return (Phrase)words.get(s);
    return null;
  }
  
  public Collection getEntries()
  {
    return words.values();
  }
  
  public String getLanguage()
  {
    return language;
  }
  
  
  public int getListId()
  {
    return listId;
  }
  
  public String getTitle()
  {
    return title;
  }
  
  public int getWordCount()
  {
    return wordCount;
  }
  
  public String getDisplayTitle()
  {
    String s;
    if (title.isEmpty())
      s = StringResources.getString2(ResourceIds2.untitledList);
    else
      s = title;
    return s;
  }
  
  public boolean hasWords()
  {
    return (words != null) && (!words.isEmpty());
  }
  
  public boolean isEditable()
  {
    return editable;
  }
  
  public void updateWord(long l, String trimmed)
  {
    // Every phrase with this id gets the new text, while map keys stay as they are. The save and
    // refresh run even if no id matched.
    for (Phrase item : (Collection<Phrase>) words.values())
    {
      if (item.getId() == l)
        item.setText(trimmed);
    }
    save();
    PhraseDialog.updateInstance();
    CacheCleaner.clearAll();
  }
  
  public void load()
  {
    String fileitems[];
    int index;
    int tempindex;
    
    lastSaved = FileUtils.nowPlusTwoHours();
    
    String rawTxt = FileUtils.readFileText(FileUtils.getFileById("WordLists", listId));
    
    fileitems = rawTxt.split("\n");
    
    // the first line holds the last id handed out
    
    boolean need_to_rewrite = false;
    
    try {
      if (fileitems.length > 0)
      {
        String rawInt = fileitems[0];
        nextId = Integer.parseInt(rawInt);
      };
    } catch (Exception e) {
      nextId=0;
    };
    
    long fa;
    

    String item;
    for (int x = 1; x < fileitems.length; x++)
    {
      item = fileitems[x];
      
      // line format: id;text#code#code;primary+secondary
      
      index = fileitems[x].indexOf(';');
      // Using the first and the last ';' lets the phrase itself contain ';'. A '+' that comes
      // before the last ';' belongs to the phrase, so no secondary count is read.
      tempindex = fileitems[x].lastIndexOf(';');
      int y = fileitems[x].lastIndexOf('+');
      if (y < tempindex)
        y = -1;
      // Lines with no id before the first ';', or with only one ';', are skipped; this includes
      // the elapsed-time line that save writes last.
      if ((index > 0) && (tempindex > index))
      {
        try
        {
          
          if (TextUtils.isDigitsOnly(fileitems[x].substring(0, index))) {
            fa = Long.parseLong(fileitems[x].substring(0, index));
          } else {
            // A non-digit id is replaced by the next free id, and the file is rewritten after
            // loading so the new ids are kept.
            need_to_rewrite = true;
            int nextid_capture = nextId+1;
            fa = nextid_capture;
            nextId = nextid_capture;
          };
          
          String phrase = item
              .substring(index + 1, tempindex).replace("\\\\n","\n");
          
          ArrayList codes = null;
          
          if (phrase.indexOf('#') > -1)
          {
            codes = new ArrayList(Arrays.asList(phrase.substring(
                phrase.indexOf('#') + 1).split("#")));
            phrase = phrase.substring(0, phrase.indexOf('#'));
          };
          
          String b = item.substring(tempindex + 1);
          
          int h = 0;
          
          // Example: "12;hello#ab;30+4" yields id 12, phrase "hello", codes [ab], primary 30 and
          // secondary 4. Without a '+', the whole tail is the primary count and the secondary
          // count is 0.
          h = y == -1 ? Integer.parseInt(b) : Integer
              .parseInt(b.substring(0, y - tempindex - 1));
          
          int o = y == -1 ? 0 : Integer.parseInt(b.substring(y
              - tempindex));
          
          if (!words.containsKey(phrase))
            words.put(phrase, new Phrase(fa, phrase, h, o, codes));
          
        } catch (Exception e)
        {
          e.getMessage();
        };
      }
    }
    if (need_to_rewrite) {
      save();
    }
  }
  
  public void save()
  {
    try
    {
      lastSaved = FileUtils.nowPlusTwoHours();
      
      long l = System.currentTimeMillis();
      
      StringBuilder sb = new StringBuilder();
      
      // The first line is nextId, then one line per phrase in the format load reads, then the
      // build time in milliseconds.
      sb.append(nextId);
      sb.append("\n");
      
      for (Phrase word : (Collection<Phrase>) words.values())
      {
        sb.append(word.getId());
        sb.append(";");
        sb.append(word.getEscapedTitle());
        sb.append(word.getHashedText());
        sb.append(";");
        sb.append(word.getPrimaryCount());
        sb.append("+");
        sb.append(word.getSecondaryCount());
        sb.append("\n");
      };
      
      sb.append(System.currentTimeMillis() - l);
      
      FileUtils.writeUtf16File(FileUtils.getFileById("WordLists", listId),sb.toString(),false);
    } catch (Exception e) {
    };
    
  }
  public List search(String text)
  {
    int i = 0;
    boolean hasId = false;
    List results = new ArrayList();
    if (!text.isEmpty())
    {
      
      String title = text.toUpperCase();
      loadIfEmpty();
      for (Map.Entry item : (Set<Map.Entry>) words.entrySet())
      {
        // A case-sensitive exact match goes to the front and is not subject to the 100-result cap.
        // Other case-insensitive substring matches are kept up to 100, while i counts all of them.
        if (((Phrase)item.getValue()).getTitle().equals(text))
        {
          results.add(0, item.getValue());
          
          hasId = true;
          i++;
          continue;
        }
        if (!((Phrase)item.getValue()).getTitle().toUpperCase().contains(title))
          continue;

        if (results.size() < 100)
        {
          results.add(item.getValue());
        };
        
        i++;
      };
      List list;
      if (results.size() > 1 && hasId)
        list = results
          .subList(1, results.size());
      else
        list = results;
      // Sorting the subList view reorders results in place and keeps the exact match at index 0.
      Collections.sort(list, new PhraseComparator());
      Phrase item;
      item = new Phrase(hasId ? 1L : 0L, "",
          -1, -1);
      
      // Two header phrases are prepended. The first has id 1 or 0 to show whether an exact match
      // exists, and the second carries the total match count as its id. Example: "cat" over Cat,
      // cart and scatter gives headers 0 and 2.
      results.add(0, item);
      
      item = new Phrase(i, "", -1, -1);
      
      results.add(1, item);
    }
    return results;
  }
  
  public void setLanguage(String s)
  {
    language = s;
  }
  
  public void setTitle(String s)
  {
    title = s;
  }
  
  public void setSource(WordSource wordsource)
  {
    source = wordsource;
  }
  
  public void setMode(int i)
  {
    mode = i;
  }
  
  public void setEditable(boolean flag)
  {
    editable = flag;
  }
  
  public void loadWordCount()
  {
   
    // One line is taken off for the nextId header, and the result never drops below 0.
    int count = FileUtils.countLines(FileUtils.getFileById("WordLists", listId)) - 1;
    wordCount = Math.max(0, count);
  }
  
  public void clearWords()
  {
    words.clear();
  }
  
  public void renameWord(long l, String s, boolean flag)
  {
    // Renaming to a title that already exists does nothing. The phrase is found by id, with the
    // last match winning, then removed under its old key and put back under the new one so the map
    // stays keyed by title.
    if (!words.containsKey(s))
    {
      Phrase entry = null;
      Iterator it = words.values().iterator();
      while (it.hasNext())
      {
        Phrase t = (Phrase) it.next();
        if (t.getId() == l)
          entry = t;
      }
      if (entry != null)
      {
        words.remove(entry.getTitle());
        entry.setTitle(s);
        words.put(s, entry);
        save();
        if (flag)
        {
          PhraseDialog.updateInstance();
          CacheCleaner.clearAll();
        }
      }
    }
  }
  
  public void recordUse(CharSequence sequence)
  {
    if ((words != null) && (words.containsKey(sequence)))
    {
      ((Phrase)words.get(sequence)).boostSecondary();
      // Counts are raised on every call, but the file is written at most once per two-hour window.
      if ((lastSaved != null) && (lastSaved.before(new Date())))
      {
        lastSaved = FileUtils.nowPlusTwoHours();
        int i = 0;
        for (Map.Entry entry : (Set<Map.Entry>) words.entrySet())
          i = Math.max(i, ((Phrase)entry.getValue()).getSecondaryCount());
        // scale the secondary counts down once they grow too large
        if (i > 50000)
        {
          // For example, a maximum of 60000 passes the factor 1.5 to every phrase.
          float f = i / 40000.0F;
          for (Map.Entry entry : (Set<Map.Entry>) words.entrySet())
            ((Phrase)entry.getValue()).scaleSecondary(f);
        }
        save();
      }
    }
  }
  
  public void removeEntry(Phrase wordEntry)
  {
    if (words.containsKey(wordEntry.getTitle()))
    {
      words.remove(wordEntry.getTitle());
      save();
      PhraseDialog.updateInstance();
      CacheCleaner.clearAll();
    }
  }
  
  public boolean removeWord(CharSequence sequence)
  {
    boolean flag = false;
    // Loads first, so a list not yet read can still be edited. Unlike removeEntry, this does not
    // refresh the dialog or the caches.
    loadIfEmpty();
    if (words.containsKey(sequence.toString()))
    {
      words.remove(sequence.toString());
      save();
      flag = true;
    }
    return flag;
  }
  
  public WordSource getSource()
  {
    return source;
  }
  
  
  public void loadIfEmpty()
  {
    if (words.isEmpty())
      load();
  }
  
  public HashMap buildIndex()
  {
    HashMap hashmap = new HashMap();
    Iterator iterator = getEntries().iterator();
    do
    {
      if (!iterator.hasNext())
      {
        return hashmap;
      }
      Phrase entry = (Phrase)iterator.next();
      if (entry.hasLines())
      {
        Iterator iterator1 = entry.getLines().iterator();
        while (iterator1.hasNext())
        {
          String s = (String)iterator1.next();
          // Each line maps to the first phrase title found for it in HashMap iteration order. That
          // order is unspecified, so a line shared by several phrases may point to any of them.
          if (!hashmap.containsKey(s))
            hashmap.put(s, entry.getTitle());
        }
      }
    } while (true);
  }
  
  public int getMode()
  {
    return mode;
  }
  
  public void rescaleWeights(List list)
  {
    if (list == null)
      return;
    int k = 0;
    for (Phrase entry : (List<Phrase>) list)
      k = Math.max(k, entry.getPrimaryCount());
    // Only the given list is scaled; for example, a maximum of 25000 passes the factor 2.5. The
    // file is saved whenever the list is non-null, whether or not anything was scaled.
    if (k > 10000)
    {
      float f = k / 10000.0F;
      for (Phrase entry2 : (List<Phrase>) list)
        entry2.scalePrimary(f);
    }
    this.save();
  }
  
  public void toJson(JSONObject jsonobject, String s)
  {
    try
    {
      JSONObject jsonobject1 = new JSONObject();
      if (!language.isEmpty())
        jsonobject1.put("Language", language.toUpperCase());
      if (!title.isEmpty())
        jsonobject1.put("Title", title);
      if (!ownerId.sameAs(AppId.empty()))
        jsonobject1.put("ID", ownerId.toString());
      jsonobject1.put("Total", wordCount);
      loadIfEmpty();
      // A caller-supplied string replaces the serialized words. When there is neither that string
      // nor any words, the Words key is left out.
      if (s != null)
      {
        jsonobject1.put("Words", s);
      } else
      if (!words.isEmpty())
        jsonobject1.put("Words", serializeWords());
      
      // The target object must already hold a WordLists array; otherwise the JSONException goes to
      // KeyboardDatabase.handleError and nothing is added.
      jsonobject.getJSONArray("WordLists").put(jsonobject1);
    } catch (JSONException e) {
      KeyboardDatabase.handleError(e);
    }
  }
}
