package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.keyboard.Category;
import app.keyboard.GridCell;
import app.keyboard.GridColumn;
import app.keyboard.GridRow;
import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardKey;
import app.keyboard.KeyboardPage;
import app.keyboard.KeyboardTheme2;
import app.keyboard.Member;
import app.keyboard.PageLayout;
import app.keyboard.WordList;
import app.res.KeyboardLoadTask;
import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Holds the designs, word lists and caches in static fields. Every write goes through the single
 * helper in instance, so it must exist before any save runs.
 */
public class KeyboardDatabase extends SQLiteOpenHelper
{
  private static List<WordList> wordLists;
  private static List<Category> allEntries;
  private static KeyboardDatabase instance;
  private static KeyboardDesign currentDesign;
  private static Member currentKey;
  private static Member selectedMode;
  private static String currentDesignName = "";
  private static String selectedLanguage;
  private static String currentLayoutName = "";
  private static ArrayList<KeyboardDesign> designs;
  private static List colorSeparators;
  private static int counter;
  private static final TreeMap<String, KeyboardPage> groupCache = new TreeMap<>();
  private static final TreeMap<String, GridCell> designsByName = new TreeMap<>();
  public static int modeKey = 10;
  public static int settingIndex11 = 11;
  public static int TYPE_LANDSCAPE_CAPITAL = 12;
  public static int layoutKey = 13;
  public static int columnKey = 14;
  public static int actionKey = 23;
  public static int functionKey = 38;
  private static boolean dataLoaded = false;
  private static boolean autoLoad = true;
  private static KeyboardKey activeSession = null;
  private static boolean initialized = false;
  private static boolean reloadPending = false;
  private static boolean savePending = false;

  /** Returns true when the table has no column of the given name, or when no database is given. */
  public static boolean isColumnMissing(String table, String column, SQLiteDatabase db)
  {
    boolean found = false;
    if (db == null)
    {
      return true;
    }
    Cursor cursor = null;
    try
    {
      // LIMIT 0 returns no rows, but the cursor still lists the table's columns. The table name
      // goes into the SQL text as is, so it must be a plain table name.
      cursor = db.rawQuery(String.format("SELECT * FROM %s LIMIT 0", table), null);
      if (cursor.getColumnIndex(column) != -1)
      {
        found = true;
      }
    }
    catch (Exception e)
    {
    }
    finally
    {
      if (cursor != null)
      {
        try
        {
          cursor.close();
        }
        catch (Exception e)
        {
        }
      }
    }
    // Any failure, such as a missing table, leaves found false, so the column is reported missing.
    return !found;
  }

  /**
   * Writes the six values as "a|b|c|d|e|f" with US digits, so 1 to 6 gives "1|2|3|4|5|6". When a
   * is 99999 the file is written empty. Only mode 2 with a current layout appends the layout id to
   * the file name; otherwise it is "KeyboardXYZ.txt".
   */
  public static void saveKeyboardXyz(int a, int b, int c, int d, int e, int f, int mode)
  {
    FileUtils.writeFileInFilesDir(String.format("KeyboardXYZ%s.txt", ((mode == 2) && (KeyboardDatabase.getCurrentLayout() != null)) ? KeyboardDatabase.getCurrentLayout().getId() : ""), (a != 99999) ? String.format(Locale.US, "%d|%d|%d|%d|%d|%d", a, b, c, d, e, f) : "", false);
  }

  /**
   * Setting 11 picks how much of the version stored in setting 10 must match the running one: 1
   * compares major, 2 major.minor and 3 patch, and both variants always compare patch. 0 turns
   * loading off, and any other value leaves autoLoad as it was.
   */
  public static void refreshNeedsUpdate()
  {
    if (DesignerApp.isCompactMode())
    {
      return;
    }
    else
    {
      switch (getSettingInt(settingIndex11))
      {
        case 1:
          if (DesignerApp.isVariantA() || DesignerApp.isVariantB())
          {
            autoLoad = !DesignerApp.stripToPatch(getSettingString(modeKey)).equals(DesignerApp.getPatchVersion());
          }
          else
          {
            autoLoad = !DesignerApp.stripToMajor(getSettingString(modeKey)).equals(DesignerApp.getMajorVersion());
          }
          break;
        case 2:
          if (DesignerApp.isVariantA() || DesignerApp.isVariantB())
          {
            autoLoad = !DesignerApp.stripToPatch(getSettingString(modeKey)).equals(DesignerApp.getPatchVersion());
          }
          else
          {
            autoLoad = !DesignerApp.stripToMinor(getSettingString(modeKey)).equals(DesignerApp.getMajorMinorVersion());
          }
          break;
        case 3:
          autoLoad = !DesignerApp.stripToPatch(getSettingString(modeKey)).equals(DesignerApp.getPatchVersion());
          break;
        case 0:
          autoLoad = false;
        default:
          break;
      }

      // Acts only while setting 23 differs from the cached version. With no selection, storing
      // that version here ends it.
      if ((autoLoad) && !(getSettingString(actionKey)).equals(DesignerApp.getCachedVersion()))
      {
        if (!DesignerApp.isCompactMode())
        {
          if (DesignerApp.isNoSelection())
          {
            setSetting(actionKey, DesignerApp.getCachedVersion());
          }
          else
          {
            DesignerApp.saveLanguageIfNeeded();
          }
        }
      }
    }
  }

  public static void initCurrentState()
  {
    activeSession = FileStore.loadStartFunction();
  }

  /**
   * Returns null for a null id or one not in groupCache, so groups must be cached before rows that
   * refer to them are read. A missing column throws IllegalArgumentException.
   */
  private static KeyboardPage getGroupFromCursor(Cursor cursor, String column)
  {
    String groupId = cursor.getString(cursor.getColumnIndexOrThrow(column));
    return ((groupId == null) || !groupCache.containsKey(groupId)) ? null : groupCache.get(groupId);
  }

  public static boolean isLoaded()
  {
    return dataLoaded;
  }

  private static void saveColorSet(KeyboardTheme2 colorSet)
  {
    SQLiteDatabase db = instance.getWritableDatabase();
    AppId colorSetId = colorSet.getId();
    boolean isNewColorSet = (colorSetId.matches(AppId.none())) || (colorSet.isNew() && hasRowWithText(instance, "ColorKeySet", "_id", colorSetId.toString()));
    boolean isUnassigned = (colorSetId.matches(AppId.none()));
    if (isUnassigned)
    {
      // Only an unassigned set gets a fresh id, and such a set is always inserted, so the update
      // below can keep using the old id.
      colorSetId = AppId.create();
    }
    ContentValues values = new ContentValues();
    values.put("_id", colorSetId.toString());
    // A missing color is stored as an empty string, not as NULL.
    values.put("background", colorSet.getBackground() == null ? "" : colorSet.getBackground().asText());
    values.put("foreground", colorSet.getForeground() == null ? "" : colorSet.getForeground().asText());
    values.put("subFunction", colorSet.getSubFunction() == null ? "" : colorSet.getSubFunction().asText());
    values.put("borderTop", colorSet.getBorderTop() == null ? "" : colorSet.getBorderTop().asText());
    values.put("borderRight", colorSet.getBorderRight() == null ? "" : colorSet.getBorderRight().asText());
    values.put("borderBottom", colorSet.getBorderBottom() == null ? "" : colorSet.getBorderBottom().asText());
    values.put("borderLeft", colorSet.getBorderLeft() == null ? "" : colorSet.getBorderLeft().asText());
    values.put("shadowTop", colorSet.getShadowTop() == null ? "" : colorSet.getShadowTop().asText());
    values.put("shadowRight", colorSet.getShadowRight() == null ? "" : colorSet.getShadowRight().asText());
    values.put("shadowBottom", colorSet.getShadowBottom() == null ? "" : colorSet.getShadowBottom().asText());
    values.put("shadowLeft", colorSet.getShadowLeft() == null ? "" : colorSet.getShadowLeft().asText());
    if (isNewColorSet)
    {
      db.insert("ColorKeySet", null, values);
    }
    else
    {
      db.update("ColorKeySet", values, "_id = ?", new String[]{colorSet.getId().toString()});
    }
    colorSet.setNew(false);
    // The id is written back so the design row can store it as its color set reference.
    colorSet.setId(colorSetId);
  }

  public static void updateWordList(WordList wordList)
  {
    SQLiteDatabase db = instance.getReadableDatabase();
    ContentValues values = new ContentValues();
    values.put("name", wordList.getName());
    // The language is stored uppercase.
    values.put("language", wordList.getLanguage().toUpperCase());
    values.put("usageStatus", wordList.getUsageStatus());
    values.put("isUserEdit", wordList.isUserEdit() ? 1 : 0);
    // Only updates; a list with no row leaves the table unchanged.
    db.update("WordList", values, "_id = ?", new String[]{"" + wordList.getId()});
  }

  /**
   * Creates and saves a default start function when none exists. A saved one on page 1 is moved to
   * page 3 and saved again, and other page indexes are left alone. Compact mode skips all of this.
   */
  public static void ensureCurrentFunction()
  {
    if (DesignerApp.isCompactMode())
    {
      return;
    }
    else
    {
      if ((activeSession == null) || (activeSession.getPageIndex() == 1))
      {
        if (activeSession == null)
        {
          activeSession = new KeyboardKey(AppId.none(), 0, null, null, 0, FileUtils.currentDateCode(), null, 0, 0, null, null, false, 4, 3, 2, 1, 0, 0, 0, "", 2, 0, "", 0, "", 0, "", 0, "", 0, 0, 0, "", 0, 0);
        }
        else
        {
          activeSession.setPageIndex(3);
        }
        FileStore.saveStartFunction(activeSession);
      }
    }
  }

  /**
   * Same rule as the group lookup, but against designsByName, with the column given by index.
   */
  private static GridCell getElementFromCursor(Cursor cursor, int index)
  {
    String elementId = cursor.getString(index);
    return ((elementId == null) || !designsByName.containsKey(elementId)) ? null : designsByName.get(elementId);
  }

  /**
   * True when no user-edited word list applies, meaning none is used always and none is used by a
   * language equal to currentDesignName, ignoring case. An empty list gives true. The lists must
   * be loaded first.
   */
  public static boolean hasNoMatchingWordList()
  {
    boolean match = false;
    for (WordList list : (List<WordList>) getWordLists())
    {
      if (list.isUserEdit() && (list.getUsageStatus() == WordList.USAGE_ALWAYS || (list.getUsageStatus() == WordList.USAGE_BY_LANGUAGE && list.getLanguage().equalsIgnoreCase(currentDesignName))))
      {
        match = true;
        break;
      }
    }
    return !match;
  }

  public static void saveDesign(KeyboardDesign design, boolean saveChildren, boolean reportHistory)
  {
    SQLiteDatabase db = instance.getWritableDatabase();
    try
    {
      // Color sets, the design row and, with saveChildren, its modes and keys share this
      // transaction. It commits only once setTransactionSuccessful is reached, so an exception
      // anywhere rolls all of them back.
      db.beginTransaction();

      if (design.getKeyColorSet() != null)
      {
        saveColorSet(design.getKeyColorSet());
      }
      if (design.getPopupColorSet() != null)
      {
        saveColorSet(design.getPopupColorSet());
      }
      if (design.getMarkedColorSet() != null)
      {
        saveColorSet(design.getMarkedColorSet());
      }
      AppId id = design.getId();
      boolean isNew = (id.matches(AppId.none())) || (design.isNew() && hasRowWithText(instance, "Design", "_id", id.toString()));
      if (id.matches(KeyboardLoadTask.CLIENT_ID))
      {
        // A design with the client id is never written. Returning before setTransactionSuccessful
        // also undoes the color set writes made above.
        return;
      }
      if (id.matches(AppId.none()))
      {
        id = AppId.create();
      }

      ContentValues values = new ContentValues();
      values.put("_id", id.toString());
      values.put("name", design.getName());
      values.put("type", design.getType());
      values.put("mainGoal", design.getMainGoal());
      design.getKeyboardId();
      values.put("keyboardID", "");
      values.put("numberOfRows", design.getNumberOfRows());
      values.put("buttonSpacing", design.getButtonSpacing());
      values.put("keyboardHeightPortrait", design.getKeyboardHeightPortrait());
      values.put("keyboardHeightLandscape", design.getKeyboardHeightLandscape());
      values.put("sureTypeZonePercent", design.getSureTypeZonePercent());
      values.put("sureTypeZoneDuration", design.getSureTypeZoneDuration());
      values.put("durationHold", design.getDurationHold());
      values.put("fontSize", design.getFontSize());
      values.put("keyBorderWidth", design.getKeyBorderWidth());
      values.put("language", design.getLanguage());
      values.put("symbolShift", design.getSymbolShift());
      values.put("fontSizeSub", design.getFontSizeSub());
      values.put("keyRoundCorners", design.getKeyRoundCorners());
      // the flag is stored as the sign of the width
      values.put("keyboardWidthPortrait", design.hasWidthFlagPortrait() ? -design.getKeyboardWidthPortrait() : design.getKeyboardWidthPortrait());
      values.put("keyboardWidthLandscape", design.hasWidthFlagLandscape() ? -design.getKeyboardWidthLandscape() : design.getKeyboardWidthLandscape());
      values.put("keyboardShiftX", design.getKeyboardShiftX());
      values.put("colorKeyboardBackground", design.getColorKeyboardBackground().asText());
      values.put("colorPopupBackground", design.getColorPopupBackground().asText());
      values.put("colorUnsureTimer", design.getColorUnsureTimer().asText());
      // These ids were written back by saveColorSet above, so a set that had no id is referenced
      // by its new one. The color sets must therefore be saved before these values are built.
      values.put("colorSetKeyID", design.getKeyColorSet().getId().toString());
      values.put("colorSetPopupID", design.getPopupColorSet().getId().toString());
      values.put("colorSetMarkedID", design.getMarkedColorSet().getId().toString());
      // sortOrder is the design's position in the designs list, or -1 when it is not in it.
      values.put("sortOrder", designs.indexOf(design));
      values.put("magRowHeight", design.getMagnifier().getRowHeight());
      values.put("magWidthChar", design.getMagnifier().getWidthChar());
      values.put("magWidthCursor", design.getMagnifier().getWidthCursor());
      values.put("magWidthBorder", design.getMagnifier().getWidthBorder());
      values.put("magFontSize", design.getMagnifier().getFontSize());
      values.put("magUsage", design.getMagnifier().getUsage());
      values.put("magColorCharColumn", design.getMagnifier().getColorCharColumn() == null ? "" : design.getMagnifier().getColorCharColumn().asText());
      values.put("magColorBorder", design.getMagnifier().getColorBorder() == null ? "" : design.getMagnifier().getColorBorder().asText());
      values.put("magColorFont", design.getMagnifier().getColorFont() == null ? "" : design.getMagnifier().getColorFont().asText());
      values.put("magColorSub", design.getMagnifier().getColorSub() == null ? "" : design.getMagnifier().getColorSub().asText());
      values.put("magColorCursorColumn", design.getMagnifier().getColorCursorColumn() == null ? "" : design.getMagnifier().getColorCursorColumn().asText());
      values.put("magColorCursor", design.getMagnifier().getColorCursor().asText());
      values.put("magFunctionCharUp", design.getMagnifier().getFunctionCharUp());
      values.put("magFunctionCharDown", design.getMagnifier().getFunctionCharDown());
      values.put("magFunctionCursorUp", design.getMagnifier().getFunctionCursorUp());
      values.put("magFunctionCursorDown", design.getMagnifier().getFunctionCursorDown());
      values.put("magSymbolCharUp", design.getMagnifier().getSymbolCharUp() == null ? "" : design.getMagnifier().getSymbolCharUp().toString());
      values.put("magSymbolCharDown", design.getMagnifier().getSymbolCharDown() == null ? "" : design.getMagnifier().getSymbolCharDown().toString());
      values.put("magSymbolCursorUp", design.getMagnifier().getSymbolCursorUp() == null ? "" : design.getMagnifier().getSymbolCursorUp().toString());
      values.put("magSymbolCursorDown", design.getMagnifier().getSymbolCursorDown() == null ? "" : design.getMagnifier().getSymbolCursorDown().toString());
      values.put("magOutputCharUp", design.getMagnifier().getOutputCharUp() == null ? "" : design.getMagnifier().getOutputCharUp().toString());
      values.put("magOutputCharDown", design.getMagnifier().getOutputCharDown() == null ? "" : design.getMagnifier().getOutputCharDown().toString());
      values.put("magOutputCursorUp", design.getMagnifier().getOutputCursorUp() == null ? "" : design.getMagnifier().getOutputCursorUp().toString());
      values.put("magOutputCursorDown", design.getMagnifier().getOutputCursorDown() == null ? "" : design.getMagnifier().getOutputCursorDown().toString());
      values.put("wordBarPosition", design.getWordBar().getPosition());
      values.put("wordBarHeight", design.getWordBar().getHeight());
      values.put("wordBarFontSize", design.getWordBar().getFontSize());
      values.put("wordBarSeparatorWidth", design.getWordBar().getSeparatorWidth());
      values.put("wordBarWordLampWidth", design.getWordBar().getWordLampWidth());
      values.put("wordBarColorBackgroundOK", design.getWordBar().getColorBackgroundOk() == null ? "" : design.getWordBar().getColorBackgroundOk().asText());
      values.put("wordBarColorBackgroundNOK", design.getWordBar().getColorBackgroundNok() == null ? "" : design.getWordBar().getColorBackgroundNok().asText());
      values.put("wordBarColorTextOK", design.getWordBar().getColorTextOk() == null ? "" : design.getWordBar().getColorTextOk().asText());
      values.put("wordBarColorTextNOK", design.getWordBar().getColorTextNok().asText());
      values.put("wordBarColorTextMIS", design.getWordBar().getColorTextMis().asText());
      values.put("wordBarColorSeparator", design.getWordBar().getColorSeparator() == null ? "" : design.getWordBar().getColorSeparator().asText());
      values.put("wordBarColorLampOK", design.getWordBar().getColorLampOk().asText());
      values.put("wordBarColorLampNOK", design.getWordBar().getColorLampNok().asText());
      values.put("wordBarColorLampText", design.getWordBar().getColorLampText().asText());
      values.put("wordBarFunctionsLamp", design.getWordBar().getLampFunctions().build(-1).toString());
      values.put("wordBarFunctionsSuggestions", design.getWordBar().getSuggestionFunctions().build(-1).toString());
      values.put("wordBarFunctionsCustomKeys", design.getWordBar().getCustomKeyFunctions().toString());
      values.put("wordBarSettings", design.getWordBar().getSettings());
      values.put("emojiSelectionSettings", design.getEmojiSelection().getSettings());

      if (isNew)
      {
        db.insert("Design", null, values);
      }
      else
      {
        db.update("Design", values, "_id = ?", new String[]{design.getId().toString()});
      }

      design.setNew(false);
      design.setId(id);
      if (saveChildren)
      {
        for (Member mode : (ArrayList<Member>) design.getModes())
        {
          saveMode(mode, false);
        }

        for (GridRow line : (List<GridRow>) design.getRows())
        {
          for (PageLayout key : (ArrayList<PageLayout>) line.getItems2())
          {
            saveKey(key, true, false, db);
          }
        }
      }

      db.setTransactionSuccessful();
      // History is reported after the transaction is marked successful but before endTransaction
      // commits it.
      if (reportHistory)
      {
        HistoryManager.reportDesignChange(design, false);
      }
    }
    catch (Exception e)
    {
    }
    finally
    {
      db.endTransaction();
    }
  }

  /**
   * Changes only the labels held in memory and writes nothing. It does nothing before the entries
   * are loaded.
   */
  public static void renameLabels(AppId id, String label)
  {
    if (allEntries != null)
    {
      for (Category entry : allEntries)
      {
        if (entry.getReferenceId().equals(id.toString()))
        {
          entry.setLabel(label);
        }
      }
    }
  }

  /**
   * counter is reset even when no separator list exists.
   */
  public static void clearColorSeparators()
  {
    if (colorSeparators != null)
    {
      colorSeparators.clear();
    }
    counter = 0;
  }

  public static List getWordLists()
  {
    return wordLists;
  }

  private static boolean isAdvancedEnabled()
  {
    return (KeyboardDatabase.isSettingOne(41));
  }

  public static void saveFunction(KeyboardKey function, boolean saveChildren, boolean reportHistory, SQLiteDatabase db)
  {
    // A null function is ignored.
    if (function == null)
    {
      return;
    }
    // Callers already inside a transaction pass their own database; null falls back to the
    // helper's writable database.
    if (db == null)
    {
      db = instance.getWritableDatabase();
    }
    AppId id = function.getId();
    boolean isNew = (id.matches(AppId.none())) || (function.isNew() && hasRowWithText(instance, "Function", "_id", id.toString()));
    if (id.matches(AppId.none()))
    {
      id = AppId.create();
    }
    // the stored output depends on the function type
    String output = (function.getOutput() == null) ? "" : function.getOutput();
    // Each type keeps its payload in the output column, and later lines override earlier ones, so
    // only the field of the function's own type survives. Type 38 with 5 words, source 1 and order
    // 2 is stored as "5|1|2"; type 20 on page 3 is stored as "3".
    output = (function.getType() == 23) ? ((function.getCommand() == null) ? "" : function.getCommand()) : output;
    output = (function.getType() == 20) ? "" + function.getPageIndex() : output;
    output = (function.getType() == 24) ? "" + function.getMemorySlot() : output;
    output = (function.getType() == 28) ? ((function.getClipboardText() == null) ? "" : function.getClipboardText()) : output;
    output = (function.getType() == 30) ? ((function.getUserText() == null) ? "" : function.getUserText()) : output;
    output = (function.getType() == 32) ? "" + function.getMagnifierMode() : output;
    output = (function.getType() == 33) ? ((function.getInputMethodId() == null) ? "" : function.getInputMethodId()) : output;
    output = (function.getType() == 34) ? "" + function.getCursorMove() : output;
    output = (function.getType() == 36) ? function.getEscapeSequence() : output;
    output = (function.getType() == 42) ? ((function.getLinkedCategory() == null) || (function.getLinkedCategory().getId().matches(AppId.none())) ? "" : function.getLinkedCategory().getId().toString()) : output;
    output = (function.getType() == 38) ? (function.getWordCount() + "|" + function.getWordSource() + "|" + function.getWordOrder()) : output;
    int markOption = function.getMarkOption();
    // Type 29 stores its highlight option and type 43 its selection options below; all other types
    // keep their plain mark and delete options.
    markOption = (function.getType() == 29) ? function.getHighlightMarkOption() : markOption;

    ContentValues values = new ContentValues();
    values.put("_id", id.toString());
    values.put("actionPosition", function.getActionPosition());
    values.put("modeID", function.getMode() == null ? "" : function.getMode().getId().toString());
    values.put("keyID", function.getKey() == null ? "" : function.getKey().getId().toString());
    values.put("popupKeyID", function.getPopupKey() == null ? "" : function.getPopupKey().getId().toString());
    values.put("actionType", function.getActionType());
    values.put("type", function.getType());
    values.put("symbol", function.getSymbol() == null ? "" : function.getSymbol().toString());
    values.put("output", output);
    // A loaded target design wins; otherwise the stored target id is kept, and an unassigned one
    // becomes an empty string. The target mode below follows the same rule.
    values.put("targetDesignID", function.getTargetDesign() == null ? (function.getTargetDesignId().matches(AppId.none()) ? "" : function.getTargetDesignId().toString()) : function.getTargetDesign().getId().toString());
    values.put("targetModeID", function.getTargetMode() == null ? (function.getTargetModeId().matches(AppId.none()) ? "" : function.getTargetModeId().toString()) : function.getTargetMode().getId().toString());
    values.put("isReturnLastMode", function.isReturnLastMode() ? 1 : 0);
    values.put("markOption", (function.getType() == 43) ? function.getSelectionMarkOption() : markOption);
    values.put("deleteOption", (function.getType() == 43) ? function.getSelectionDeleteOption() : function.getDeleteOption());
    values.put("cursorOption", function.getCursorOption());
    values.put("repeatAfterFirstTouch", function.getRepeatAfterFirstTouch());
    values.put("repeatPeriod", function.getRepeatPeriod());
    values.put("fontSize", function.getFontSize());
    values.put("xCorrection", function.getXCorrection());
    values.put("yCorrection", function.getYCorrection());
    values.put("showVersionInfo", function.getShowVersionInfo());
    values.put("usageCondition", function.getUsageCondition());

    if (isNew)
    {
      db.insert("Function", null, values);
    }
    else
    {
      db.update("Function", values, "_id = ?", new String[]{function.getId().toString()});
    }

    function.setId(id);
    function.setNew(false);
    // The popup and its keys are saved only for type 5 and only with saveChildren. They pass false
    // for history, so only this function's change is reported.
    if (saveChildren && (function.getPopup() != null) && (function.getType() == 5))
    {
      savePopup(function.getPopup(), saveChildren, false);
      for (GridColumn column : (List<GridColumn>) function.getPopup().getColumns())
      {
        for (GridCell key : (ArrayList<GridCell>) column.cells)
        {
          savePopupKey(key, saveChildren, false);
        }
      }
    }

    if (reportHistory)
    {
      HistoryManager.reportFunctionChange(function);
    }
  }

  /**
   * Every design is scanned without stopping, so when several modes match, the last matching
   * design stays current. The locale is switched only when the uppercase language differs from the
   * current layout name.
   */
  public static void switchToMatchingDesign()
  {
    if (selectedMode == null)
    {
      return;
    }
    for (KeyboardDesign design : designs)
    {
      for (Member mode : (ArrayList<Member>) design.getModes())
      {
        if ((mode.getId() != null) && mode.getId().matches(selectedMode.getId()))
        {
          currentKey = selectedMode;
          currentDesign = design;
          if (!currentLayoutName.equals(currentDesign.getLanguage().toUpperCase()))
          {
            switchLocale(currentDesign.getLanguage().toUpperCase());
          }
          currentLayoutName = currentDesign.getLanguage().toUpperCase();
          currentDesign.activate();
          EmojiManager.refreshViews();
          selectedMode = currentKey;
          KeyboardView.invalidateViewById(ResourceIds.KEYBOARD_VIEW);
          // Without a designer, only the keyboard view above is redrawn.
          if ((DesignerApp.getDesignerOrNull() != null) && (DesignerApp.getDesignerOrNull().getCurrentLayout() != null))
          {
            DesignerApp.getDesignerOrNull().getCurrentLayout().refresh();
          }
        }
      }
    }
  }
}
