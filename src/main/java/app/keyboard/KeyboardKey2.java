/*
 * Holds the settings and touch state of a horizontal bar of word candidates inside a keyboard
 * design, and lays that bar out and draws it. The settings are sizes given as percentages, fill
 * styles, two GestureSets, a list of extra GestureSets and five flags, and they round-trip through
 * JSON via toJson, loadFromJson and create. updateKeyHeight must run before layout. layout derives
 * geometry, paints and an icon bitmap from the owner's metrics, then relayout fills keyRows with
 * TextWords placed left to right. onTouchDown, onDrag and onTouchUp turn touches into scrolling,
 * swipe actions, taps or popup button presses, and every action passes through runAction to
 * dispatchAction. The formatting helpers build date, time and number preview lists that setOptions
 * shows in the bar.
 */
package app.keyboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import de.renrivia.keyboarddesigner.Controls.KeyboardView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import cache.CacheCleaner;
import app.calc.CalcEntry;
import app.core.DesignerApp;
import app.core.Entitlements;
import app.core.FormatPrefs;
import app.core.KeyboardDatabase;
import app.core.KeySequence;
import app.core.KeyValuePair;
import app.core.StyleHelper;
import app.core.StringResources;
import app.core.TextState;
import app.core.FileUtils;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardKey2 {
  /**
   * Built lazily by getTypeChoices and shared by all instances; it holds the keys 0, 1 and 5 at
   * list positions 0, 1 and 2.
   */
  private static List<KeyValuePair> typeChoiceCache;
  /**
   * Selects the geometry branch in layout (0 to 5). relayout rebuilds rows only for 0, 1 and 5,
   * and updateKeyHeight treats 3 and 4 differently.
   */
  private int type;
  /**
   * A percentage of the owner's unit height; updateKeyHeight and the swipe threshold in layout
   * both divide it by 100.
   */
  private int height;
  /**
   * A percentage scale for all four paints; createPaints passes fontSize / 100, so 80 gives 0.8.
   */
  private int fontSize;
  /**
   * A percentage of charWidth used as the gap between words; layout takes its absolute value.
   */
  private int sideWidth;
  /**
   * A percentage; any value above zero turns on the left label area (hasLabelSize) and scales
   * innerPadding.
   */
  private int labelSize;
  /**
   * baseOkKey, baseNoKey, textOkKey and commaKey may be null and then fall back to owner colours
   * through the OrDefault getters. The other styles are used without null checks in createPaints
   * and toJson.
   */
  private FillStyle baseOkKey;
  private FillStyle baseNoKey;
  private FillStyle textOkKey;
  private FillStyle textNoKey;
  private FillStyle textMidKey;
  private FillStyle commaKey;
  private FillStyle lastOkKey;
  private FillStyle lastNoKey;
  private FillStyle lastTextKey;
  /**
   * Actions run for touches that start in the left label area (longPress); they are used without a
   * target word.
   */
  private GestureSet primaryAction;
  /**
   * Actions run for touches on candidate words; they receive the pressed TextWord as a parameter.
   */
  private GestureSet secondaryAction;
  /**
   * Extra GestureSets, stored under the "Keys" array by keysToJson and read back by parseKeys.
   */
  private List keyList;
  /**
   * The four flags plus enabled are packed as "shift|symbol|ctrl|alt|enabled" by getFlagsString
   * and unpacked in the same order by parseFlags.
   */
  private boolean shiftOn;
  private boolean altOn;
  private boolean symbolOn;
  private boolean ctrlOn;
  /**
   * Needed by layout, createPaints, the touch handlers and the OrDefault getters. create leaves it
   * null, so setOwner must run before any of these.
   */
  private KeyboardDesign owner;
  /**
   * Set only by updateKeyHeight; layout reads it for the bar height, the key step and
   * innerPadding.
   */
  private float keyHeightTotal;
  /**
   * Vertical step per row: the full height for bar types and height / (rows - 1) for types 3 and
   * 4. It also sizes the square bitmap.
   */
  private float keyStep;
  private float startX;
  private float startY;
  private float endX;
  private float endY;
  private float labelY;
  private float keyWidth;
  /**
   * Despite its name, this holds the x position where laid-out words begin.
   */
  private float contentTop;
  /**
   * The x position just past the last laid-out word; onDrag uses it to clamp scrollOffset.
   */
  private float contentBottom;
  private float textOffsetX;
  private float textOffsetY;
  private float gap;
  private float charWidth;
  /**
   * Drag distance, in the same units as touch coordinates, past which onDrag treats movement as a
   * swipe.
   */
  private float swipeThreshold;
  /**
   * Set by runAction and cleared in onTouchDown. Once set, onDrag returns at once and onTouchUp
   * skips the candidate tap, so one touch fires at most one swipe action.
   */
  private boolean swiped;
  private float downX;
  private float downY;
  /**
   * Last x seen by onDrag; onTouchUp compares it to downX to tell a tap from a drag.
   */
  private float lastX;
  /**
   * Half the width of each side button area: the left label area and each popup button cover
   * innerPadding * 2.
   */
  private float innerPadding;
  private float dragDeltaX;
  private float dragDeltaY;
  private boolean swipedLeft;
  private boolean swipedUp;
  private boolean swipedRight;
  private boolean swipedDown;
  private boolean tapped;
  private boolean touchActive;

  /**
   * Index into the pattern list of the current calculator entry; the left button in popup mode 12
   * cycles it and updateRepeatText shows that pattern.
   */
  private int repeatCount;
  private boolean enabled;
  /**
   * Both tokenizers start with the same separator characters: space, comma, period, exclamation
   * mark, question mark and newline.
   */
  private KeySequence textTokenizer;
  private KeySequence fallbackTokenizer;
  /**
   * Horizontal scroll of the word row. It is added to touch x before hit testing, so view
   * coordinates map to content coordinates.
   */
  private float scrollOffset;
  /**
   * TextWords currently in the bar, in left-to-right order; replaced by layoutKeys and by
   * setOptions.
   */
  private List keyRows;
  private int bitmapSize;
  /**
   * Bitmap size that the current icon bitmap was drawn for; layout redraws only when bitmapSize
   * differs from it.
   */
  private int bitmapSizeCache;
  private Bitmap bitmap;
  private Paint paintNormal;
  private Paint paintAlt;
  private Paint paintDim;
  private Paint paintIcon;
  /**
   * Set by the right button in popup mode 0. onTouchUp then treats that popup as absent and
   * handles taps on candidates.
   */
  private boolean cancelled;
  /**
   * Popup shown in the bar; its mode selects what the right, middle and left button areas do in
   * onTouchUp.
   */
  private TextLine pendingPopup;
  private int popupIndex;
  /**
   * Starts at 20 and is recomputed by layout from keyWidth and charWidth, then passed to
   * TextState.reset.
   */
  private int keysPerRow;
  /**
   * 0 after layoutKeys, where drags invalidate the suggestion bar view. 1 after loadOptions, where
   * drags refresh the editor preview and the scroll range grows by innerPadding * 4.
   */
  private int refreshMode;
  private TextWord pressedKey;
  /**
   * Word text remembered by dispatchAction case 4; the middle button of popup mode 7 removes it
   * from CacheCleaner.
   */
  private String lastKeyText;
  /**
   * Filled on the first getText call and returned unchanged afterwards.
   */
  private String cachedText;
  /**
   * True when the current touch began in the left label area; this routes gestures to
   * primaryAction instead of secondaryAction.
   */
  private boolean longPress;
  /**
   * Cached result of isAltState: -1 means not computed, 0 false, 1 true. relayout resets it and
   * dispatchAction case 2 overwrites it.
   */
  private int shiftState;
  /**
   * Cached result of isSymbolState, using the same -1, 0, 1 scheme as shiftState.
   */
  private int symbolState;
  private boolean unusedFlag;

  /**
   * Stores every argument as given and sets the runtime state to its idle values; the geometry
   * stays zero until updateKeyHeight and layout run.
   */
  public KeyboardKey2(
          KeyboardDesign owner,
          int type,
          int height,
          int fontSize,
          int sideWidth,
          int labelSize,
          FillStyle baseOkKey,
          FillStyle baseNoKey,
          FillStyle textOkKey,
          FillStyle textNoKey,
          FillStyle textMidKey,
          FillStyle commaKey,
          FillStyle lastOkKey,
          FillStyle lastNoKey,
          FillStyle lastTextKey,
          GestureSet primaryAction,
          GestureSet secondaryAction,
          List keyList,
          boolean shiftOn,
          boolean altOn,
          boolean symbolOn,
          boolean ctrlOn) {
    this.unusedFlag = false;
    this.enabled = true;
    this.textTokenizer = new KeySequence(" ,.!?\n");
    this.fallbackTokenizer = new KeySequence(" ,.!?\n");
    this.keyRows = new ArrayList();
    this.touchActive = false;
    this.longPress = false;
    this.scrollOffset = 0.0F;
    // -1 makes the first isAltState and isSymbolState calls compute their values from the current
    // text and rows.
    this.shiftState = -1;
    this.symbolState = -1;
    this.popupIndex = 0;
    this.keysPerRow = 20;
    this.pressedKey = null;
    this.pendingPopup = null;
    this.cancelled = false;
    this.lastKeyText = null;
    this.cachedText = null;
    this.bitmap = null;
    // Together with the null bitmap, this makes the first layout call create and draw the icon
    // bitmap.
    this.bitmapSizeCache = -1;
    this.refreshMode = 0;
    this.repeatCount = 0;
    this.owner = owner;
    this.type = type;
    this.height = height;
    this.fontSize = fontSize;
    this.sideWidth = sideWidth;
    this.labelSize = labelSize;
    this.baseOkKey = baseOkKey;
    this.baseNoKey = baseNoKey;
    this.textOkKey = textOkKey;
    this.textNoKey = textNoKey;
    this.textMidKey = textMidKey;
    this.commaKey = commaKey;
    this.lastOkKey = lastOkKey;
    this.lastNoKey = lastNoKey;
    this.lastTextKey = lastTextKey;
    this.primaryAction = primaryAction;
    this.secondaryAction = secondaryAction;
    this.keyList = keyList;
    this.shiftOn = shiftOn;
    this.altOn = altOn;
    this.ctrlOn = ctrlOn;
    this.symbolOn = symbolOn;
  }

  /**
   * English or German locale decides the decimal and grouping symbols. The pattern gives no
   * grouping and up to 15 fraction digits with trailing zeros dropped; useGrouping adds groups of
   * three, and a fractionDigits value of zero or more fixes both minimum and maximum digits.
   * Example: 1234.56789, English, grouping, 2 gives "1,234.57"; German with no grouping and -1
   * gives "1234,56789".
   */
  private static String formatNumber(
    BigDecimal value,
    boolean useEnglish,
    boolean useGrouping,
    int fractionDigits) {
    DecimalFormat decimalFormat =
            (DecimalFormat)NumberFormat.getNumberInstance(
              useEnglish ? Locale.ENGLISH : Locale.GERMAN);
    decimalFormat.applyPattern("#.###############"); // up to 15 fraction digits

    if (useGrouping) {
      decimalFormat.setGroupingSize(3);
      decimalFormat.setGroupingUsed(true);
    }

    if (fractionDigits > -1) {
      decimalFormat.setMinimumFractionDigits(fractionDigits);
      decimalFormat.setMaximumFractionDigits(fractionDigits);
    }

    return decimalFormat.format(DecimalUtils.normalize(value));
  }

  /**
   * Builds an instance from stored strings with a null owner. The four flags passed as true are
   * replaced by parseFlags, and keysJson must not be null because parseKeys calls isEmpty on it.
   */
  public static KeyboardKey2 create(
    int type,
    int height,
    int fontSize,
    int sideWidth,
    int labelSize,
    FillStyle baseOkKey,
    FillStyle baseNoKey,
    FillStyle textOkKey,
    FillStyle textNoKey,
    FillStyle textMidKey,
    FillStyle commaKey,
    FillStyle lastOkKey,
    FillStyle lastNoKey,
    FillStyle lastTextKey,
    String primaryJson,
    String secondaryJson,
    String keysJson,
    String flags) {
    KeyboardKey2 key =
            new KeyboardKey2(
                    null,
                    type,
                    height,
                    fontSize,
                    sideWidth,
                    labelSize,
                    baseOkKey,
                    baseNoKey,
                    textOkKey,
                    textNoKey,
                    textMidKey,
                    commaKey,
                    lastOkKey,
                    lastNoKey,
                    lastTextKey,
                    new GestureSet(primaryJson),
                    new GestureSet(secondaryJson),
                    null,
                    true,
                    true,
                    true,
                    true);
    key.keyList = parseKeys(keysJson);
    key.parseFlags(flags);
    return key;
  }

  /**
   * Formats the calendar's instant in the app locale. Any failure, such as an invalid pattern,
   * yields "", which the option builders skip.
   */
  private String formatDate(GregorianCalendar cal, String pattern) {
    try {
      SimpleDateFormat sdf =
              new SimpleDateFormat(pattern, DesignerApp.getAppLocale());
      return sdf.format(cal.getTimeInMillis());
    } catch (Exception ex) {
      return "";
    }
  }

  /**
   * Sums countActions over primaryAction, secondaryAction and every entry of keyList; keyList must
   * not be null.
   */
  private int totalKeyCount() {
    int count =
            this.primaryAction.countActions()
                    + this.secondaryAction.countActions();

    for (Object keyObj : this.keyList) {
      count += ((GestureSet)keyObj).countActions();
    }

    return count;
  }

  /**
   * Type 0 with every percentage at 100. baseOkKey, baseNoKey, textOkKey and commaKey are null, so
   * they follow the owner's colours. By the constructor's argument order, shift is off, alt on,
   * symbol off and ctrl on, while enabled stays true.
   */
  public static KeyboardKey2 createDefault(KeyboardDesign owner) {
    return new KeyboardKey2(
            owner,
            0,
            100,
            100,
            100,
            100,
            null,
            null,
            null,
            FillStyle.ofCoral(),
            FillStyle.ofIndigo(),
            null,
            FillStyle.ofGreen(),
            FillStyle.ofCoralAlt(),
            FillStyle.ofWhite(),
            GestureSet.createSimple(),
            GestureSet.createDefault(),
            new ArrayList(),
            false,
            true,
            false,
            true);
  }

  /**
   * Labels come from resources when first requested and stay cached for later calls.
   */
  public static List getTypeChoices() {
    if (typeChoiceCache == null) {
      typeChoiceCache = new ArrayList();
      typeChoiceCache.add(
              new KeyValuePair(
                      0, StringResources.getString2(ResourceIds2.positionStandard)));
      typeChoiceCache.add(
              new KeyValuePair(
                      1, StringResources.getString2(ResourceIds2.positionSecondary)));
      typeChoiceCache.add(
              new KeyValuePair(
                      5, StringResources.getString2(ResourceIds2.positionInline)));
    }
    return typeChoiceCache;
  }

  // Pattern letters outside quotes: P/p English, C/c German number format,
  // T/t digit grouping, digits the fixed fraction digits; quoted text is copied.
  public static String formatTemplate(
    BigDecimal value, String pattern) {
    // The loop keeps one pending number spec (locale, grouping, digits) and writes it out when a
    // quote opens or the pattern ends. Example: "T2' EUR'" with 1234.5 sets grouping and 2 digits,
    // the first quote flushes "1,234.50", and the quoted text follows, giving "1,234.50 EUR".
    StringBuilder builder = new StringBuilder();
    char[] chars = pattern.toCharArray();
    // -1 means no fixed fraction digits were given.
    int digits = -1;
    boolean inAppliedText = false;
    boolean escapeNext = false;
    boolean hasValue = false;
    boolean useEnglish = true;
    boolean useGrouping = false;

    for (char ch : chars) {
      // A backslash inside quotes copies the next character as it is, including a quote character.
      if (escapeNext) {
        builder.append(ch);
        escapeNext = false;
      } else if (ch == '\'' || ch == '"') {
        // Opening a quote flushes any pending spec and resets it, so each number segment starts
        // with English, no grouping and free digits.
        if (!inAppliedText && hasValue) {
          builder.append(formatNumber(value, useEnglish, useGrouping, digits));
          digits = -1;
          hasValue = false;
          useEnglish = true;
          useGrouping = false;
        }
        inAppliedText = !inAppliedText;
      } else if (ch == '\\' && inAppliedText) {
        escapeNext = true;
      } else if (inAppliedText) {
        builder.append(ch);
      } else if (ch != 'P'
          && ch != 'C'
          && ch != 'p'
          && ch != 'c') {
        if (ch == 'T' || ch == 't') {
          useGrouping = true;
          hasValue = true;
        } else if (Character.isDigit(ch)) {
          // Consecutive digits build a multi-digit count: "1" then "2" gives 1, then 1 * 10 + 2 =
          // 12.
          digits =
              digits == -1
                  ? Integer.parseInt("" + ch)
                  : digits * 10
                      + Integer.parseInt("" + ch);
          hasValue = true;
        }
      } else {
        if (ch == 'P' || ch == 'p') {
          useEnglish = true;
        } else {
          useEnglish = false;
        }
        hasValue = true;
      }
    }

    // A spec left open inside an unclosed quote is dropped; a pattern with no spec letters outputs
    // only its quoted text.
    if (!inAppliedText && hasValue) {
      builder.append(formatNumber(value, useEnglish, useGrouping, digits));
    }

    return builder.toString();
  }

  /**
   * Three sample suggestions with id -1 and style 0, shown when the bar is rebuilt for preview
   * rather than from typed text.
   */
  private List defaultOptions() {
    List options = new ArrayList();
    options.add(
            new TextWord(
                    -1L,
                    StringResources.getString2(ResourceIds2.sampleSuggestionFirst),
                    0));
    options.add(
            new TextWord(
                    -1L,
                    StringResources.getString2(ResourceIds2.sampleSuggestionSecond),
                    0));
    options.add(
            new TextWord(
                    -1L,
                    StringResources.getString2(ResourceIds2.sampleSuggestionThird),
                    0));
    return options;
  }

  /**
   * Missing fields read as false, so "1|0|1" gives shift on, symbol off, ctrl on, and alt and
   * enabled off. A null string turns every flag off because "" is not "1".
   */
  private void parseFlags(String flags) {
    String[] parts =
            flags == null ? new String[]{""} : flags.split("\\|");
    this.shiftOn = parts[0].equals("1");
    this.symbolOn = parts.length > 1 && parts[1].equals("1");
    this.ctrlOn = parts.length > 2 && parts[2].equals("1");
    this.altOn = parts.length > 3 && parts[3].equals("1");
    this.enabled = parts.length > 4 && parts[4].equals("1");
  }

  /**
   * Formats the calendar with every configured date pattern in order, keeping the first copy of
   * each result and dropping empty ones.
   */
  private void fillDateOptions(GregorianCalendar cal) {
    List options = new ArrayList();

    for (Object patternObj : FormatPrefs.getDatePatterns()) {
      String formatted = formatDate(cal, (String)patternObj);
      if (!options.contains(formatted) && !formatted.isEmpty()) {
        options.add(formatted);
      }
    }

    setOptions(options);
  }

  /**
   * Same as fillDateOptions, but formats a decimal with formatTemplate over the number patterns.
   */
  private void fillNumberOptions(BigDecimal value) {
    List options = new ArrayList();

    for (Object patternObj : FormatPrefs.getNumberPatterns()) {
      String formatted = formatTemplate(value, (String)patternObj);
      if (!options.contains(formatted) && !formatted.isEmpty()) {
        options.add(formatted);
      }
    }

    setOptions(options);
  }

  /**
   * Same scheme over the time patterns, formatting through formatWithPattern.
   */
  private void fillFormattedOptions(BigDecimal value) {
    List options = new ArrayList();

    for (Object patternObj : FormatPrefs.getTimePatterns()) {
      String formatted = formatWithPattern(value, (String)patternObj);
      if (!options.contains(formatted) && !formatted.isEmpty()) {
        options.add(formatted);
      }
    }

    setOptions(options);
  }

  /**
   * Styles 4, 2 and 5 are never hit. The loop does not stop at a match, so when words overlap the
   * last one wins, and the result is null while no editor is present.
   */
  private TextWord findKeyAt(int x, int y) {
    TextWord match = null;

    for (Object obj : this.keyRows) {
      TextWord word = (TextWord)obj;
      if (word.getStyle() != 4
        && word.getStyle() != 2
        && word.getStyle() != 5
        && word.contains((int)(x + this.scrollOffset), y)
        && DesignerApp.getEditor() != null) {
        match = word;
      }
    }

    return match;
  }

  public static String formatWithPattern(BigDecimal value, String pattern) {
    return FileUtils.formatDecimalPattern(value, pattern);
  }

  /**
   * Replaces keyRows with words from TextState, or with the sample words when rebuild is true, and
   * places them from left to right.
   */
  private void layoutKeys(boolean rebuild, int state) {
    this.keyRows = new ArrayList();
    List words =
            rebuild
                    ? defaultOptions()
                    : TextState.getAttachedList(state);
    // The highlighted text is the current word, or the selection when the current word is empty,
    // or a sample string in rebuild mode.
    CharSequence selected =
        rebuild
            ? StringResources.getString2(ResourceIds2.sampleSelection)
            : TextState.currentWord(state).length() == 0
                ? TextState.selectedText(state)
                : TextState.currentWord(state);
    // Words start after the label area (textOffsetX * 2 when labels are on) plus one gap;
    // contentTop records that start.
    float current =
            this.startX
                    + (this.hasLabelSize() ? this.textOffsetX * 2.0F : 0.0F)
                    + this.gap;
    this.contentTop = current;

    for (Object obj : words) {
      TextWord word = (TextWord)obj;
      // The limit is eight screen widths in density-independent units. Words past it are left out
      // of keyRows.
      if (current < StyleHelper.getScreenWidth() * 8 / StyleHelper.density) {
        word.layout(this, current, this.startY, selected);
        // Words of style 4, 5 or 2 are laid out at the current x but take no width; the others
        // advance by their width plus a gap on each side.
        current +=
                word.getStyle() != 4
                                && word.getStyle() != 5
                                && word.getStyle() != 2
                        ? word.getWidth() + this.gap * 2.0F
                        : 0.0F;
        this.keyRows.add(word);
      }
    }

    this.contentBottom = current;
    // Back to mode 0, so drags invalidate the bar view instead of the editor preview.
    this.refreshMode = 0;
  }

  /**
   * Shows plain strings as style-0 words starting at startX + gap with no label offset, then asks
   * the editor to redraw its preview.
   */
  private void setOptions(List options) {
    this.keyRows.clear();

    for (Object obj : options) {
      this.keyRows.add(new TextWord(-1L, (String)obj, 0));
    }

    float current = this.startX + this.gap;
    this.contentTop = current;

    for (Object object : this.keyRows) {
      TextWord word = (TextWord)object;
      // Uses the same eight-screen-width limit as layoutKeys, but every option stays in keyRows
      // whether or not it was laid out.
      if (current < StyleHelper.getScreenWidth() * 8 / StyleHelper.density) {
        word.layout(this, current, this.startY, "");
        current += word.getWidth() + this.gap * 2.0F;
      }
    }

    this.contentBottom = current;
    if (DesignerApp.getEditor() != null) {
      DesignerApp.getEditor().refreshPreviewAsync();
    }
  }

  /**
   * Popups of mode 10 are never removed here; any other popup is dropped and the bar view redrawn.
   */
  private void clearPopup() {
    if (this.pendingPopup != null
        && this.pendingPopup.getMode() == 10) {
      return;
    }

    this.pendingPopup = null;
    KeyboardView.invalidateViewById(ResourceIds.suggestionBar);
  }

  /**
   * Expects an object whose "Keys" array holds one GestureSet per element. An empty string gives
   * an empty list. On a JSON error the error is reported and the elements parsed so far are
   * returned.
   */
  private static List parseKeys(String json) {
    List keys = new ArrayList();
    if (!json.isEmpty()) {
      try {
        JSONObject root = new JSONObject(json);
        if (FileUtils.hasJsonArray(root, "Keys")) {
          for (int i = 0; i < root.getJSONArray("Keys").length(); ++i) {
            keys.add(
                            new GestureSet(
                                    root.getJSONArray("Keys").getJSONObject(i)));
          }
        }
      } catch (JSONException ex) {
        KeyboardDatabase.handleError(ex);
      }
    }

    return keys;
  }

  public int getHeight() {
    return this.height;
  }

  public float getTextOffsetY() {
    return this.textOffsetY;
  }

  public float getInnerPadding() {
    return this.innerPadding;
  }

  public float getTextOffsetX() {
    return this.textOffsetX;
  }

  /**
   * For type 0 with a cached choice, the title is that choice's label. Otherwise it is "<language
   * label>: <language name>, <height label>: <height>", with the language part only when an owner
   * is set.
   */
  public String getTitle() {
    StringBuilder title = new StringBuilder();
    if (this.type != 0
            || getTypeChoices() == null
            || typeChoiceCache.size() <= this.type
            || typeChoiceCache.get(this.type) == null) {
      if (this.owner != null) {
        title.append(StringResources.capitalizeResource(ResourceIds2.languageLabel));
        title.append(": ");
        title.append(FileUtils.getLanguageName(this.owner.getLanguage()));
      }

      title.append(title.length() > 0 ? ", " : "");
      title.append(StringResources.capitalizeResource(ResourceIds2.heightLabel));
      title.append(": ");
      title.append(this.height);
      return title.toString();
    } else {
      title.append(
              ((KeyValuePair)typeChoiceCache.get(this.type)).value.toString());
      return title.toString();
    }
  }

  /**
   * True when there is no current text, no rows, or the fourth row has style 6; the result is
   * cached until relayout.
   */
  public boolean isSymbolState() {
    if (this.symbolState == -1) {
      this.symbolState =
              TextState.length(TextState.current()) != 0
                      && !this.keyRows.isEmpty()
                      && (this.keyRows.size() <= 3
                          || ((TextWord)this.keyRows.get(3)).getStyle() != 6)
                  ? 0
                  : 1;
    }

    return this.symbolState == 1;
  }

  /**
   * Returns the first row that is not of style 4, 2 or 5, or null; any exception stops the search
   * and returns what was found.
   */
  public TextWord findFirstKey() {
    TextWord first = null;
    int index = 0;

    try {
      while (index < this.keyRows.size() && first == null) {
        if (((TextWord)this.keyRows.get(index)).getStyle() != 4
          && ((TextWord)this.keyRows.get(index)).getStyle() != 2
          && ((TextWord)this.keyRows.get(index)).getStyle() != 5) {
          first = (TextWord)this.keyRows.get(index);
        }

        ++index;
      }
    } catch (Exception ignored) {
    }

    return first;
  }

  /**
   * True when there is no current text, no rows, or the second row has style 2 and text "Y". The
   * answer selects the Ok or No variant of every gesture.
   */
  public boolean isAltState() {
    if (this.shiftState == -1) {
      this.shiftState =
              TextState.length(TextState.current()) != 0
                      && !this.keyRows.isEmpty()
                      && (
                      this.keyRows.size() <= 1
                          || ((TextWord)this.keyRows.get(1)).getStyle() != 2
                          || !((TextWord)this.keyRows.get(1)).getText().equals("Y"))
                  ? 0
                  : 1;
    }

    return this.shiftState == 1;
  }

  public int getFontSize() {
    return this.fontSize;
  }

  /**
   * True when the secondary set's DownNo action has type 4.
   */
  public boolean hasSecondaryKeyAction() {
    return this.secondaryAction != null
        && this.secondaryAction.getDownNo().getType() == 4;
  }

  public int getRepeatCount() {
    return this.repeatCount;
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  /**
   * The count shown is every action in the three gesture sources plus 4.
   */
  public String getSizeLabel() {
    return StringResources.getStringWithInt(
      ResourceIds2.actionCountLabel, this.totalKeyCount() + 4);
  }

  public boolean isShiftOn() {
    return this.shiftOn;
  }

  public FillStyle getBaseNoKey() {
    return this.baseNoKey;
  }

  public boolean isAltOn() {
    return this.altOn;
  }

  /**
   * Falls back to the owner's keyboard background, so the owner must be set when baseNoKey is
   * null.
   */
  public FillStyle getBaseNoKeyOrDefault() {
    return this.baseNoKey == null
        ? this.owner.getColorKeyboardBackground()
        : this.baseNoKey;
  }

  public boolean isCtrlOn() {
    return this.ctrlOn;
  }

  public FillStyle getBaseOkKey() {
    return this.baseOkKey;
  }

  public boolean isSymbolOn() {
    return this.symbolOn;
  }

  public FillStyle getBaseOkKeyOrDefault() {
    return this.baseOkKey == null
        ? this.owner.getColorKeyboardBackground()
        : this.baseOkKey;
  }

  /**
   * True while the bar shows a calculator popup (modes 11 and 12), so typed separators do not
   * accept a word candidate.
   */
  public boolean isNumberMode() {
    return this.pendingPopup != null
        && (this.pendingPopup.getMode() == 11 || this.pendingPopup.getMode() == 12);
  }

  public boolean isTypeOne() {
    return this.type == 1;
  }

  public FillStyle getCommaKey() {
    return this.commaKey;
  }

  public boolean isCancelled() {
    return this.cancelled;
  }

  /**
   * When commaKey is null, the owner's key colour set provides the foreground.
   */
  public FillStyle getCommaKeyOrDefault() {
    return this.commaKey == null
        ? this.owner.getKeyColorSet().getFore()
        : this.commaKey;
  }

  /**
   * True when the primary set's PrimaryNo action has type 2.
   */
  public boolean isPrimaryOverlay() {
    return this.primaryAction != null
        && this.primaryAction.getPrimaryNo().getType() == 2;
  }

  public FillStyle getTextMidKey() {
    return this.textMidKey;
  }

  public boolean hasSideWidth() {
    return this.sideWidth > 0;
  }

  public FillStyle getTextNoKey() {
    return this.textNoKey;
  }

  public boolean isTouchActive() {
    return this.touchActive;
  }

  public boolean isTypeOneOrTwo() {
    return this.type == 1 || this.type == 2;
  }

  public FillStyle getTextOkKey() {
    return this.textOkKey;
  }

  /**
   * When textOkKey is null, this uses a copy of the owner's key foreground, so later changes to
   * the result do not touch the owner's style object.
   */
  public FillStyle getTextOkKeyOrDefault() {
    return this.textOkKey == null
            ? this.owner.getKeyColorSet().getFore().copy()
            : this.textOkKey;
  }

  public boolean hasLabelSize() {
    return this.labelSize > 0;
  }

  public Paint getTextPaint() {
    return this.paintNormal;
  }

  /**
   * Types 2, 3 and 4 keep their rows. For every type, the cached states are cleared and scrolling
   * restarts at 0 because the rows may have changed.
   */
  public void relayout(boolean rebuild, int state) {
    if (this.type == 0 || this.type == 1 || this.type == 5) {
      this.layoutKeys(rebuild, state);
    }

    this.shiftState = -1;
    this.symbolState = -1;
    this.scrollOffset = 0.0F;
  }

  public FillStyle getLastNoKey() {
    return this.lastNoKey;
  }

  /**
   * The hold action fires only if the pointer stayed within a quarter of the owner's unit height
   * of the down point on both axes.
   */
  public void onTapUp(TextWord word, float x, float y) {
    if (!(Math.abs(x - this.downX) > this.owner.getUnitHeight() / 4.0F)
      && !(Math.abs(y - this.downY) > this.owner.getUnitHeight() / 4.0F)) {
      this.touchActive = false;
      if (this.isAltState() && this.secondaryAction.getHoldOk() != null) {
        this.runAction(this.secondaryAction.getHoldOk(), word);
      }

      if (!this.isAltState() && this.secondaryAction.getHoldNo() != null) {
        this.runAction(this.secondaryAction.getHoldNo(), word);
      }
    }
  }

  public FillStyle getLastOkKey() {
    return this.lastOkKey;
  }

  /**
   * Scrolls the row with the finger and, once movement passes swipeThreshold on one axis only,
   * runs the matching direction action.
   */
  public void onDrag(float x, float y) {
    if (this.swiped) {
      return;
    }

    // Moving the finger right lowers the offset; it is clamped to zero on the left.
    this.scrollOffset -= x - this.lastX;
    if (this.scrollOffset < 0.0F) {
      this.scrollOffset = 0.0F;
    }

    // The right clamp is contentBottom - keyWidth, plus innerPadding * 4 in refresh mode 1.
    // Example: contentBottom 500, keyWidth 300, mode 0 gives a largest offset of 200; a negative
    // span clamps to 0.
    if (this.scrollOffset
      > this.contentBottom - this.keyWidth
      + (this.refreshMode == 1 ? this.innerPadding * 4.0F : 0.0F)) {
      this.scrollOffset =
                    this.refreshMode == 1
                    ? Math.max(
                              0.0F,
            this.contentBottom
              - this.keyWidth
              + this.innerPadding * 4.0F)
                            : Math.max(
                                    0.0F,
              this.contentBottom - this.keyWidth);
    }

    this.lastX = x;
    this.dragDeltaX = x - this.downX;
    this.dragDeltaY = y - this.downY;
    // Each direction needs its axis past the threshold while the other axis is not; a diagonal
    // past both thresholds fires nothing.
    this.swipedUp = this.dragDeltaY < -this.swipeThreshold;
    this.swipedRight = this.dragDeltaX > this.swipeThreshold;
    this.swipedDown = this.dragDeltaY > this.swipeThreshold;
    this.swipedLeft = this.dragDeltaX < -this.swipeThreshold;
    if (this.swipedUp && !this.swipedRight && !this.swipedLeft) {
      // Label-area touches use primaryAction without a target; candidate touches use
      // secondaryAction with the word found at touch down.
      if (this.longPress) {
        if (this.isAltState()
          && this.primaryAction.getUpOk() != null) {
          this.runAction(this.primaryAction.getUpOk());
        }

        if (!this.isAltState()
          && this.primaryAction.getUpNo() != null) {
          this.runAction(this.primaryAction.getUpNo());
        }
      } else {
        if (this.isAltState()
          && this.secondaryAction.getUpOk() != null) {
          this.runAction(this.secondaryAction.getUpOk(), this.pressedKey);
        }

        if (!this.isAltState()
          && this.secondaryAction.getUpNo() != null) {
          this.runAction(this.secondaryAction.getUpNo(), this.pressedKey);
        }
      }
    } else if (this.swipedRight && !this.swipedDown && !this.swipedUp) {
      if (this.longPress) {
        if (this.isAltState()
          && this.primaryAction.getRightOk() != null) {
          this.runAction(this.primaryAction.getRightOk());
        }

        if (!this.isAltState()
          && this.primaryAction.getRightNo() != null) {
          this.runAction(this.primaryAction.getRightNo());
        }
      } else {
        if (this.isAltState()
          && this.secondaryAction.getRightOk() != null) {
          this.runAction(this.secondaryAction.getRightOk(), this.pressedKey);
        }

        if (!this.isAltState()
          && this.secondaryAction.getRightNo() != null) {
          this.runAction(this.secondaryAction.getRightNo(), this.pressedKey);
        }
      }
    } else if (this.swipedDown && !this.swipedRight && !this.swipedLeft) {
      if (this.longPress) {
        if (this.isAltState()
          && this.primaryAction.getDownOk() != null) {
          this.runAction(this.primaryAction.getDownOk());
        }

        if (!this.isAltState()
          && this.primaryAction.getDownNo() != null) {
          this.runAction(this.primaryAction.getDownNo());
        }
      } else {
        if (this.isAltState()
          && this.secondaryAction.getDownOk() != null) {
          this.runAction(this.secondaryAction.getDownOk(), this.pressedKey);
        }

        if (!this.isAltState()
          && this.secondaryAction.getDownNo() != null) {
          this.runAction(this.secondaryAction.getDownNo(), this.pressedKey);
        }
      }
    } else if (this.swipedLeft && !this.swipedDown && !this.swipedUp) {
      if (this.longPress) {
        if (this.isAltState()
          && this.primaryAction.getLeftOk() != null) {
          this.runAction(this.primaryAction.getLeftOk());
        }

        if (!this.isAltState()
          && this.primaryAction.getLeftNo() != null) {
          this.runAction(this.primaryAction.getLeftNo());
        }
      } else {
        if (this.isAltState()
          && this.secondaryAction.getLeftOk() != null) {
          this.runAction(this.secondaryAction.getLeftOk(), this.pressedKey);
        }

        if (!this.isAltState()
          && this.secondaryAction.getLeftNo() != null) {
          this.runAction(this.secondaryAction.getLeftNo(), this.pressedKey);
        }
      }
    }

    // Mode 0 redraws the bar view; mode 1 has the editor redraw its preview.
    if (this.refreshMode == 0) {
      KeyboardView.invalidateViewById(ResourceIds.suggestionBar);
    } else if (this.refreshMode == 1
      && DesignerApp.getEditor() != null) {
      DesignerApp.getEditor().refreshPreviewAsync();
    }
  }

  public FillStyle getLastTextKey() {
    return this.lastTextKey;
  }

  /**
   * Touches above startY or below endY, or when the owner is not the input view, are ignored and
   * leave the previous touch state.
   */
  public void onTouchDown(int x, int y) {
    if (!(this.startY > y) && !(this.endY < y)) {
      if (!this.owner.isInputView()) {
        return;
      }

      this.downX = this.lastX = x;
      this.downY = y;
      this.swiped = false;
      this.touchActive = true;
      // A touch in the left label area counts as longPress only when labels are on and no
      // calculator popup (modes 11, 12) is shown, because mode 12 uses that area as its left
      // button.
      this.longPress =
        x <= this.innerPadding * 2.0F
          && this.hasLabelSize()
                    && (
                            this.pendingPopup == null
          || this.pendingPopup.getMode() != 11
          && this.pendingPopup.getMode() != 12);

      this.pressedKey = this.findKeyAt(x, y);
      // The hold timer is scheduled only for a press on a candidate while a secondary hold action
      // exists.
      if (this.pressedKey != null
          && (this.secondaryAction.getHoldOk() != null
              || this.secondaryAction.getHoldNo() != null)) {
        KeyboardHandler.scheduleFunctionPress(this.owner, this.pressedKey);
      }
    }
  }

  public Paint getPaintIcon() {
    return this.paintIcon;
  }

  /**
   * Ends a touch: it runs a tap action, or it handles a button area of the pending popup.
   */
  public void onTouchUp(int x, int y) {
    this.touchActive = false;
    // lastX changes only in onDrag, so a touch with no drag events gives a zero horizontal
    // distance. Vertical movement may reach up to one bar height.
    this.tapped =
            Math.abs(this.downX - this.lastX) < 10.0F
            && Math.abs(y - this.downY) < this.keyHeightTotal;
    // Cancelled first so a pending hold action cannot fire after release.
    KeyboardHandler.cancelScheduledTimers();
    if (this.longPress && this.tapped) {
      if (this.isAltState()) {
        this.runAction(this.primaryAction.getPrimaryOk());
      } else {
        this.runAction(this.primaryAction.getPrimaryNo());
      }

    } else {
      // With no popup, or a mode-0 popup the user cancelled, a clean tap on a candidate runs the
      // secondary PrimaryOk or PrimaryNo action with that word.
      if (this.pendingPopup == null
          || this.pendingPopup.getMode() == 0
              && this.cancelled) {
        if (this.swiped || !(Math.abs(this.downX - this.lastX) < 10.0F)
    || !(Math.abs(y - this.downY) < this.keyHeightTotal)) {
          return;
        }

        for (Object keyObj : this.keyRows) {
          TextWord word = (TextWord)keyObj;
          if (word.getStyle() != 4
            && word.getStyle() != 2
            && word.getStyle() != 5
            && word.contains((int)(x + this.scrollOffset), y)
            && DesignerApp.getEditor() != null) {
            if (this.isAltState()) {
              this.runAction(this.secondaryAction.getPrimaryOk(), word);
            } else {
              this.runAction(this.secondaryAction.getPrimaryNo(), word);
            }
          }
        }

        return;
      }

      // Button areas are innerPadding * 2 wide. Right is the rightmost area and middle the one to
      // its left; because rightHit implies middleHit, right is tested first. The left area exists
      // only in mode 12.
      boolean rightHit = x > this.endX - this.innerPadding * 2.0F;
      boolean middleHit = x > this.endX - this.innerPadding * 4.0F;
      boolean leftHit =
                    x <= this.innerPadding * 2.0F
              && this.pendingPopup.getMode() == 12;
      if (rightHit) {
        switch (this.pendingPopup.getMode()) {
          case 11:
          case 12:
            if (DesignerApp.getEditor() != null) {
              DesignerApp.getEditor().setToolbarShown(false);
            }
            break;
          case 0:
            this.cancelled = true;
            break;
          case 1:
          case 2:
          case 5:
          case 6:
            this.clearPopup();
            break;
          case 3:
                    // Mode 3 pops and shows one history tooltip; mode 4 below pops two and then
                    // commits the popup's info text.
                    Tooltip tooltip = KeyboardDatabase.popHistory();
            if (tooltip != null) {
              tooltip.showBelow();
            }

            this.clearPopup();
            break;
          case 4:
                    Tooltip confirm = KeyboardDatabase.popHistory();
            if (confirm != null) {
              confirm.showBelow();
            }

                    confirm = KeyboardDatabase.popHistory();
            if (confirm != null) {
              confirm.showBelow();
            }

            if (DesignerApp.getEditor() != null
                    && this.pendingPopup.getInfo() != null) {
              DesignerApp.getEditor()
                          .commitKeyText(this.pendingPopup.getInfo(), null, null);
            }

            this.clearPopup();
            break;
          case 7:
            this.lastKeyText = null;
            this.clearPopup();
            if (DesignerApp.getEditor() != null) {
              DesignerApp.getEditor().setToolbarShown(false);
            }
            break;
        }
      } else if (middleHit) {
        switch (this.pendingPopup.getMode()) {
          case 7:
            // Removes the remembered word from the cache and returns before the remaining checks.
            CacheCleaner.removeEntry(this.lastKeyText);
            this.lastKeyText = null;
            this.clearPopup();
            return;
          case 1:
          case 2:
          case 3:
          case 4:
            this.clearPopup();
            break;
          case 12:
            if (DesignerApp.getEditor() != null) {
              DesignerApp.getEditor().setCalculatorActive(false);
            }
            break;
          case 11:
            if (DesignerApp.getEditor() != null) {
              DesignerApp.getEditor().setCalculatorActive(true);
            }

            // Switching to calculator mode 11 restarts pattern cycling at the first pattern.
            this.repeatCount = 0;
            this.updateRepeatText();
            return;
        }
      } else if (leftHit && DesignerApp.getEditor() != null) {
        // Steps to the next pattern for the entry's kind (0 date, 1 time, 2 number) and wraps at
        // the list size. Example: 3 date patterns and repeatCount 2 give 3, which equals the size
        // and resets to 0.
        this.repeatCount++;
        CalcEntry first =
                DesignerApp.getEditor().getCalendarEntry();
        if (first.getType() == 0
                  && FormatPrefs.getDatePatterns().size() == this.repeatCount
                  || first.getType() == 1
                          && FormatPrefs.getTimePatterns().size() == this.repeatCount
          || first.getType() == 2
                          && FormatPrefs.getNumberPatterns().size() == this.repeatCount) {
          this.repeatCount = 0;
        }

        this.updateRepeatText();
      } else if (this.tapped
        && this.getPendingPopup() != null
        && (this.getPendingPopup().getMode() == 11
              || this.getPendingPopup().getMode() == 12)) {
        for (Object keyObj : this.keyRows) {
          TextWord word = (TextWord)keyObj;
          if (word.getStyle() != 4
            && word.getStyle() != 2
            && word.getStyle() != 5
            && word.contains(
              (int)(x + this.scrollOffset), y)
            && DesignerApp.getEditor() != null) {
            // Action type 8 commits the word as a spell suggestion through dispatchAction; the bar
            // is then rebuilt from the current text.
            this.runAction(new GestureAction(8), word);
            if (DesignerApp.getEditor() != null) {
              DesignerApp.getEditor().setToolbarShown(false);
            }

            this.relayout(
              false,
              TextState.current());
          }
        }
      }

    }
  }

  public KeyboardDesign getOwner() {
    return this.owner;
  }

  public void clearPending() {
    this.pendingPopup = null;
  }

  public GestureSet getSecondaryAction() {
    return this.secondaryAction;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public GestureSet getPrimaryAction() {
    return this.primaryAction;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public List getKeyList() {
    return this.keyList;
  }

  public void setShiftOn(boolean value) {
    this.shiftOn = value;
  }

  public TextLine getPendingPopup() {
    return this.pendingPopup;
  }

  public void setAltOn(boolean value) {
    this.altOn = value;
  }

  /**
   * Popups of modes 8, 10 and 12 survive; any other popup is dropped.
   */
  public void clearPopupIfIdle() {
    if (this.pendingPopup != null
      && this.pendingPopup.getMode() != 8
      && this.pendingPopup.getMode() != 10
      && this.pendingPopup.getMode() != 12) {
      this.pendingPopup = null;
    }
  }

  /**
   * The new list holds the same TextWord objects, so later replacement of keyRows does not change
   * it.
   */
  public List getKeyRowsCopy() {
    List copy = new ArrayList();
    copy.addAll(this.keyRows);
    return copy;
  }

  public void setCtrlOn(boolean value) {
    this.ctrlOn = value;
  }

  /**
   * Always ends with "<height label>: <height> %", prefixed by the type choice label and ", " when
   * the type has a cached label.
   */
  public String getTitleWithPercent() {
    StringBuilder title = new StringBuilder();
    if (getTypeChoices() != null
      && typeChoiceCache.size() > this.type
      && typeChoiceCache.get(this.type) != null) {
      title.append(
                    typeChoiceCache.get(this.type).value.toString());
    }

        title.append(
                title.length() > 0
                        ? ", "
                        : "");
    title.append(StringResources.getString2(ResourceIds2.heightLabel));
    title.append(": ");
    title.append(this.height);
    title.append(" %");
    return title.toString();
  }

  public void setSymbolOn(boolean value) {
    this.symbolOn = value;
  }

  /**
   * Previews the pattern at repeatCount for the editor's calculator entry. It shows the sample
   * value formatted with that pattern under a "<design name> <number>: " prefix, opens the format
   * help dialog, puts the raw pattern in the editor field and focuses it. Example: repeatCount 0
   * gives a prefix ending in " 1: ".
   */
  public void updateRepeatText() {
    List options = new ArrayList();
    if (DesignerApp.getEditor() != null) {
      CalcEntry entry =
              DesignerApp.getEditor().getCalendarEntry();
      String prefix =
                    KeyboardDatabase.getCurrentDesignName()
                            + " "
                            + (this.repeatCount + 1)
                            + ": ";
      // Each kind is handled only while repeatCount is within its pattern list; otherwise no
      // option is added and setOptions empties the bar.
      if (entry.getType() == 0
        && FormatPrefs.getDatePatterns().size()
        > this.repeatCount) {
        options.add(
          prefix
            + this.formatDate(
                                    new GregorianCalendar(2017, 2, 11),
              (String)FormatPrefs
                .getDatePatterns()
                .get(this.repeatCount)));
        DesignerApp.getEditor()
                    .showDialogAsync(
                            StringResources.getString2(ResourceIds2.formatPanelTitle),
                            StringResources.getHtmlResource(ResourceIds2.dateFormatHelp),
                            "",
                            "",
                            8);
        DesignerApp.getEditor()
                    .showMessage(
            ResourceIds2.formatPatternField,
                            8,
            (String)FormatPrefs.getDatePatterns().get(this.repeatCount),
                            -1,
                            1);
        DesignerApp.getEditor().focusTextFieldAsync();
      }

      if (entry.getType() == 1
        && FormatPrefs.getTimePatterns().size()
        > this.repeatCount) {
        DesignerApp.getEditor()
                    .showDialogAsync(
                            StringResources.getString2(ResourceIds2.formatPanelTitle),
                            StringResources.getHtmlResource(ResourceIds2.timeFormatHelp),
                            "",
                            "",
                            8);
        options.add(
          prefix
            + formatWithPattern(
              new BigDecimal("34234232"),
              (String)FormatPrefs
                .getTimePatterns()
                .get(this.repeatCount)));
        DesignerApp.getEditor()
                    .showMessage(
            ResourceIds2.formatPatternField,
                            8,
            (String)FormatPrefs.getTimePatterns().get(this.repeatCount),
                            -1,
                            1);
        DesignerApp.getEditor().focusTextFieldAsync();
      }

      if (entry.getType() == 2
        && FormatPrefs.getNumberPatterns().size()
        > this.repeatCount) {
        DesignerApp.getEditor()
                    .showDialogAsync(
            StringResources.getString2(ResourceIds2.formatPanelTitle),
                            StringResources.getHtmlResource(ResourceIds2.numberFormatHelp),
                            "",
                            "",
                            8);
        // The fixed sample 1234.56789 shows how grouping and fraction digits affect the output.
        options.add(
                        prefix +
            formatTemplate(
              new BigDecimal("1234.56789"),
              (String)FormatPrefs
                .getNumberPatterns()
                .get(this.repeatCount)));
        DesignerApp.getEditor()
                    .showMessage(
                            ResourceIds2.formatPatternField,
                            8,
            (String)FormatPrefs
              .getNumberPatterns()
              .get(this.repeatCount),
                            -1,
                            1);
        DesignerApp.getEditor().focusTextFieldAsync();
      }
    }

    this.setOptions(options);
  }

  public float getScrollOffset() {
    return this.scrollOffset;
  }

  public void setFontSize(int fontSize) {
    this.fontSize = fontSize;
  }

  public void setBaseNoKey(FillStyle style) {
    this.baseNoKey = style;
  }

  /**
   * Without a valid license every state draws with the normal paint. Otherwise state 2 gives the
   * dim paint, 3 the alt paint, and anything else the normal one.
   */
  public Paint getPaintFor(int state) {
    if (!Entitlements.isLicenseValid()) {
      return this.paintNormal;
    }

    switch (state) {
      case 2:
        return this.paintDim;
      case 3:
        return this.paintAlt;
      default:
        return this.paintNormal;
    }
  }

  public void setBaseOkKey(FillStyle style) {
    this.baseOkKey = style;
  }

  /**
   * Writes every setting under the keys that loadFromJson reads. Null optional styles are left
   * out, so loading keeps their current values. A JSON error stops writing and returns the partly
   * filled object.
   */
  public JSONObject toJson() {
    JSONObject root = new JSONObject();

    try {
      root.put("Posi", this.type);
      root.put("Heig", this.height);
      root.put("FoSi", this.fontSize);
      root.put("SeWi", this.sideWidth);
      root.put("LaSi", this.labelSize);
      if (this.baseOkKey != null) {
        root.put("BaOK", this.baseOkKey.toSpec());
      }

      if (this.baseNoKey != null) {
        root.put("BaNO", this.baseNoKey.toSpec());
      }

      if (this.textOkKey != null) {
        root.put("TeOK", this.textOkKey.toSpec());
      }

      root.put("TeNO", this.textNoKey.toSpec());
      root.put("TeMi", this.textMidKey.toSpec());
      if (this.commaKey != null) {
        root.put("CoSe", this.commaKey.toSpec());
      }

      root.put("LaOK", this.lastOkKey.toSpec());
      root.put("LaNO", this.lastNoKey.toSpec());
      root.put("LaTe", this.lastTextKey.toSpec());
      root.put("AKLa", this.primaryAction.toJson(-1));
      root.put("AKSu", this.secondaryAction.toJson(-1));
      // Stored as the object from keysToJson; loadFromJson reads it back as a string and passes it
      // to parseKeys.
      root.put("AKCu", this.keysToJson());
      root.put("Sett", this.getFlagsString());
    } catch (JSONException ignored) {
    }

    return root;
  }

  public int getType() {
    return this.type;
  }

  /**
   * A non-null style is reset when assigned.
   */
  public void setCommaKey(FillStyle style) {
    this.commaKey = style;
    if (style != null) {
      style.reset();
    }
  }

  /**
   * Writes the format that parseKeys reads: an object whose "Keys" array holds each GestureSet's
   * JSON in list order.
   */
  public JSONObject keysToJson() {
    JSONObject root = new JSONObject();

    try {
      JSONArray array = new JSONArray();
      root.put("Keys", array);

      for (Object keyObj : this.keyList) {
        array.put(((GestureSet)keyObj).toJson(0));
      }
    } catch (JSONException ex) {
      KeyboardDatabase.handleError(ex);
    }

    return root;
  }

  public void setTextMidKey(FillStyle style) {
    this.textMidKey = style;
  }

  public Bitmap getBitmap() {
    return this.bitmap;
  }

  public void setTextOkKey(FillStyle style) {
    this.textOkKey = style;
  }

  /**
   * Each paint scales the owner's base font size by fontSize / 100. The owner, textMidKey,
   * textNoKey and lastTextKey must not be null.
   */
  public void createPaints() {
    this.paintNormal =
            this.getTextOkKeyOrDefault()
                    .getLeftAlignedPaint(this.owner.getBaseFontSize(), (float)this.fontSize / 100.0F);
    this.paintAlt =
            this.textMidKey.getLeftAlignedPaint(
                    this.owner.getBaseFontSize(), (float)this.fontSize / 100.0F);
    this.paintDim =
            this.textNoKey.getLeftAlignedPaint(
                    this.owner.getBaseFontSize(), (float)this.fontSize / 100.0F);
    this.paintIcon =
            this.lastTextKey.getPaint(
                    this.owner.getBaseFontSize(), (float)this.fontSize / 100.0F);
  }

  public float getBitmapSize() {
    return this.bitmapSize;
  }

  public void setOwner(KeyboardDesign owner) {
    this.owner = owner;
  }

  public float getCharWidth() {
    return this.charWidth;
  }

  public void setType(int type) {
    this.type = type;
  }

  /**
   * Example: shift on, symbol off, ctrl on, alt off and enabled give "1|0|1|0|1".
   */
  public String getFlagsString() {
    return String.format(
      "%s|%s|%s|%s|%s",
      this.shiftOn ? 1 : 0,
      this.symbolOn ? 1 : 0,
      this.ctrlOn ? 1 : 0,
      this.altOn ? 1 : 0,
      this.enabled ? 1 : 0);
  }

  /**
   * Lists the shift and alt labels separated by ", ", or the no-modifier label when neither is on;
   * ctrl and symbol are not shown.
   */
  public String getDescription() {
    StringBuilder description = new StringBuilder();
    if (this.shiftOn) {
      description.append(
        StringResources.getString2(ResourceIds2.shiftOnLabel));
    }

    if (this.altOn) {
      description.append(
                    description.length() > 0
                            ? ", "
                            : "");
      description.append(
        StringResources.getString2(ResourceIds2.altOnLabel));
    }

    if (!this.shiftOn && !this.altOn) {
      description.append(
        StringResources.getString2(ResourceIds2.noModifierLabel));
    }

    return description.toString();
  }

  public float getContentTop() {
    return this.contentTop;
  }

  public void setSideWidth(int sideWidth) {
    this.sideWidth = sideWidth;
  }

  public int getSideWidth() {
    return this.sideWidth;
  }

  /**
   * popupIndex is always recorded. The popup is replaced only when no calculator popup (11 or 12)
   * is shown: types below 100 create a mode-0 line carrying the message and the type as text, and
   * 100 or more clear it.
   */
  public void setPopup(int type, String message) {
    this.popupIndex = type;
    if (this.pendingPopup == null || this.pendingPopup.getMode() != 11
      && this.pendingPopup.getMode() != 12) {
      this.pendingPopup = type < 100 ? new TextLine(0, message, "" + type) : null;
    }

  }

  /**
   * Fills the bar with formatted options for the entry's kind. Refresh mode 1 is set afterwards,
   * so later drags redraw the editor preview and allow the wider scroll range.
   */
  public void loadOptions(CalcEntry entry) {
    if (entry.getType() == 0) {
      this.fillDateOptions(entry.getCalendar());
    }

    if (entry.getType() == 1) {
      this.fillFormattedOptions(entry.getTimeValue());
    }

    if (entry.getType() == 2) {
      this.fillNumberOptions(entry.getDecimalValue());
    }

    this.refreshMode = 1;
  }

  public float getGap() {
    return this.gap;
  }

  public void setLabelSize(int labelSize) {
    this.labelSize = labelSize;
  }

  /**
   * keyHeightTotal must already be set by updateKeyHeight. createPaints must come before
   * charWidth, because the normal paint measures the text.
   */
  public void layout(boolean rebuild) {
    // Example: unit height 120, height 100 and density 2 give a threshold of 60.
    this.swipeThreshold =
            this.owner.getUnitHeight()
                    * (float)this.height
                    / 100.0F
                    / StyleHelper.density;
    this.createPaints();
    // Types 0 and 1 sit at the top, 2 below the owner's magnifier, and 5 at the owner's top
    // offset; types 3 and 4 are vertical strips. Any other type keeps the previous geometry.
    switch (this.type) {
      case 0:
      case 1:
        this.keyWidth = this.owner.getBaseHeight();
        this.keyStep = this.keyHeightTotal;
        this.startX = this.owner.getSideWidth();
        this.startY = 0.0F;
        this.endX =
                this.owner.getSideWidth() + this.keyWidth;
        this.endY = this.keyHeightTotal;
        break;
      case 2:
        this.keyWidth = this.owner.getBaseHeight();
        this.keyStep = this.keyHeightTotal;
        this.startX = this.owner.getSideWidth();
        this.startY = this.owner.getMagnifier().getContentBottom();
        this.endX =
                this.owner.getSideWidth() + this.keyWidth;
        this.endY =
                this.owner.getMagnifier().getContentBottom()
              + this.keyHeightTotal;
        break;
      case 3:
        this.keyWidth =
                this.owner.getUnitHeight()
                                * (float)this.height
                        / 100.0F;
        // The strip height is split into one step fewer than the owner's row count.
        this.keyStep =
                this.keyHeightTotal
                        / (float)(this.owner.getNumberOfRows() - 1);
        this.startX = 0.0F;
        this.startY = 0.0F;
        this.endX = this.keyWidth;
        this.endY = this.keyHeightTotal;
        break;
      case 4:
        this.keyWidth =
                this.owner.getUnitHeight()
                        * (float)this.height
                        / 100.0F;
        this.keyStep =
                this.keyHeightTotal
                        / (float)(this.owner.getNumberOfRows() - 1);
        this.startX = this.owner.getSideWidth() - this.keyWidth;
        this.startY = 0.0F;
        this.endX = this.owner.getWidth();
        this.endY = this.keyHeightTotal;
        break;
      case 5:
        this.keyWidth = this.owner.getBaseHeight();
        this.keyStep = this.keyHeightTotal;
        this.startX = this.owner.getSideWidth();
        this.startY = this.owner.getTopOffset();
        this.endX =
                this.owner.getSideWidth() + this.keyWidth;
        this.endY =
                this.owner.getTopOffset()
              + this.keyHeightTotal;
        break;
    }

    // Half the width of "W" in density-independent units.
    this.charWidth =
            StyleHelper.measurePaintText(this.paintNormal, "W")
                    / StyleHelper.density
                    / 2.0F;
    // Example: charWidth 10 and sideWidth 50 give a gap of 5.
    this.gap = this.charWidth * (float)Math.abs(this.sideWidth) / 100.0F;
    // Example: keyHeightTotal 60, charWidth 10 and labelSize 100 give min(60, 40) * 1 / 2 - 1 =
    // 19. A labelSize of 0 gives -1.
    this.innerPadding =
            Math.min(
              this.keyHeightTotal,
              this.charWidth * 4.0F)
                    * (float)this.labelSize
                            / 100.0F
                    / 2.0F
                    - 1.0F;
    // Puts the label baseline two thirds of the way down the bar; startY 0 and endY 60 give 40.
    this.labelY = this.startY + (this.endY - this.startY) / 2.0F * 4.0F / 3.0F;
    this.textOffsetX =
            this.innerPadding
                    + StyleHelper.getTinySpacing()
                    / StyleHelper.density;
    this.textOffsetY = this.labelY;
    this.keysPerRow =
            (int)Math.ceil(
              this.keyWidth
                            / (
                                    this.charWidth
                                            + StyleHelper.dpToPixels(20.0F)
                        / StyleHelper.density));
    TextState.reset(this.keysPerRow);
    // The icon bitmap is a square of keyStep pixels after scaling by density, never negative.
    this.bitmapSize = (int)Math.max(0.0F, this.keyStep * StyleHelper.density);
    if (this.bitmapSize != this.bitmapSizeCache
      || this.bitmap == null) {
      this.bitmap =
                    Bitmap.createBitmap(
                            this.bitmapSize, this.bitmapSize, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(this.bitmap);
      Drawable icon =
                    StyleHelper.getScaledDrawable(
                            DrawableResIds.barIcon, (float)this.bitmapSize, (float)this.bitmapSize);
      if (icon != null) {
        // Integer division scales the icon to about two thirds: a size of 100 gives 100 / 3 * 2 =
        // 66.
        int size = this.bitmapSize / 3 * 2;
        icon.setBounds(0, 0, size, size);
        StyleHelper.tintDrawable(
          icon, this.getTextOkKeyOrDefault().getPaint());
        icon.draw(canvas);
        // Recorded only when the icon loads, so a missing icon makes the next layout create a new
        // bitmap again.
        this.bitmapSizeCache = this.bitmapSize;
      }
    }

    this.relayout(rebuild, TextState.current());
  }

  public int getPopupIndex() {
    return this.popupIndex;
  }

  /**
   * Types 3 and 4 take the owner's row height. Others use height percent of the unit height, so a
   * unit height of 120 and height 50 give 60.
   */
  public void updateKeyHeight() {
    if (this.type != 4 && this.type != 3) {
      this.keyHeightTotal =
                    this.owner.getUnitHeight()
                            * (float)this.height
                            / 100.0F;
    } else {
      this.keyHeightTotal = this.owner.getRowHeight();
    }
  }

  /**
   * Options are primary (key 0), secondary (key 1), then one numbered entry per keyList element,
   * all with key 2, so only their list position tells them apart.
   */
  public List buildTypeOptions() {
    List options = new ArrayList();
    options.add(
            new KeyValuePair(
                    0, StringResources.getString2(ResourceIds2.primaryActionsOption)));
    options.add(
      new KeyValuePair(
                    1, StringResources.getString2(ResourceIds2.secondaryActionsOption)));

    for (int i = 1; i <= this.keyList.size(); ++i) {
      options.add(
                    new KeyValuePair(
                            2, StringResources.getStringWithInt(ResourceIds2.customKeyOption, i)));
    }

    return options;
  }

  public void setPendingPopup(TextLine pendingPopup) {
    this.pendingPopup = pendingPopup;
  }

  public int getTypeIndex() {
    return this.type;
  }

  /**
   * Each key is optional and overwrites only its own field. A JSON error is printed and stops
   * loading, keeping the fields already assigned.
   */
  public void loadFromJson(JSONObject root) {
    try {
      if (FileUtils.hasJsonInt(root, "Posi")) {
        this.type = root.getInt("Posi");
      }
      if (FileUtils.hasJsonInt(root, "Heig")) {
        this.height = root.getInt("Heig");
      }
      if (FileUtils.hasJsonInt(root, "FoSi")) {
        this.fontSize = root.getInt("FoSi");
      }
      if (FileUtils.hasJsonInt(root, "SeWi")) {
        this.sideWidth = root.getInt("SeWi");
      }
      if (FileUtils.hasJsonInt(root, "LaSi")) {
        this.labelSize = root.getInt("LaSi");
      }
      if (FileUtils.hasJsonString(root, "BaOK")) {
        this.baseOkKey = new FillStyle(root.getString("BaOK"), false, true, false);
      }
      if (FileUtils.hasJsonString(root, "BaNO")) {
        this.baseNoKey = new FillStyle(root.getString("BaNO"), false, true, false);
      }
      if (FileUtils.hasJsonString(root, "TeOK")) {
        this.textOkKey = new FillStyle(root.getString("TeOK"), true, true, false);
      }
      if (FileUtils.hasJsonString(root, "TeNO")) {
        this.textNoKey = new FillStyle(root.getString("TeNO"), true, true, false);
      }
      if (FileUtils.hasJsonString(root, "TeMi")) {
        this.textMidKey = new FillStyle(root.getString("TeMi"), true, true, false);
      }
      if (FileUtils.hasJsonString(root, "CoSe")) {
        this.commaKey = new FillStyle(root.getString("CoSe"), false, true, false);
      }
      if (FileUtils.hasJsonString(root, "LaOK")) {
        this.lastOkKey = new FillStyle(root.getString("LaOK"), false, true, false);
      }
      if (FileUtils.hasJsonString(root, "LaNO")) {
        this.lastNoKey = new FillStyle(root.getString("LaNO"), false, true, false);
      }
      if (FileUtils.hasJsonString(root, "LaTe")) {
        this.lastTextKey = new FillStyle(root.getString("LaTe"), true, true, false);
      }
      if (FileUtils.hasJsonString(root, "AKLa")) {
        this.primaryAction = new GestureSet(root.getString("AKLa"));
      }
      if (FileUtils.hasJsonString(root, "AKSu")) {
        this.secondaryAction = new GestureSet(root.getString("AKSu"));
      }
      if (FileUtils.hasJsonString(root, "AKCu")) {
        this.keyList = parseKeys(root.getString("AKCu"));
      }
      if (FileUtils.hasJsonString(root, "Sett")) {
        this.parseFlags(root.getString("Sett"));
      }
    } catch (JSONException ex) {
      ex.printStackTrace();
    }
  }

  public float getKeyStep() {
    return this.keyStep;
  }

  /**
   * Feedback (vibration and sound) comes first when requested; unknown types give only the
   * feedback.
   */
  public void dispatchAction(int type, boolean playFeedback, Object... params) {
    TextWord word = null;
    if (playFeedback) {
      DesignerApp.vibrateKey();
      DesignerApp.playKeySound(null, null, 0);
    }

    switch (type) {
      case 1:
        // Case 1 moves to the next word list, redraws the owner, the bar and the current layout,
        // clears the cache and commits the current text segment.
        KeyboardDatabase.switchLocale(
                KeyboardDatabase.nextWordListName());
        if (this.getOwner() != null) {
          this.getOwner().invalidate();
        }

        KeyboardView.invalidateViewById(ResourceIds.suggestionBar);
        if (DesignerApp.getDesignerOrNull() != null
                && DesignerApp.getDesignerOrNull().getCurrentLayout() != null) {
          DesignerApp.getDesignerOrNull().getCurrentLayout().invalidate();
        }

        CacheCleaner.clearAll();
        TextState.commitSegment(TextState.current());
        break;
      case 2:
        CacheCleaner.toggle();
        // With the cache now enabled, alt state is forced on; otherwise it is marked for
        // recomputation on the next isAltState call.
        this.shiftState = CacheCleaner.isEnabled() ? 1 : -1;
        KeyboardView.invalidateViewById(ResourceIds.suggestionBar);
        break;
      case 3:
      case 5:
        if (params.length > 0
          && params[0] instanceof TextWord) {
          word = (TextWord)params[0];
        }

        if (word != null
                && DesignerApp.getEditor() != null) {
          // Case 5 asks the editor to add its suffix, case 3 does not. When the active word bar
          // has symbolOn, a mode-3 popup keeps the word and the committed text for that bar's
          // right button.
          String formatted =
                        DesignerApp.getEditor()
                      .commitWithSuffix(
                        word.getText(),
                                        type == 5);
          if (KeyboardDatabase.getCurrentLayout() != null
            && KeyboardDatabase.getCurrentLayout()
            .getWordBar()
            != null
            && KeyboardDatabase.getCurrentLayout()
            .getWordBar()
            .isSymbolOn()) {
                        KeyboardDatabase.getCurrentLayout()
                        .getWordBar()
                        .setPendingPopup(
                          new TextLine(3, word.getText(), formatted));
          }
        }
        break;
      case 4:
        if (params.length > 0
          && params[0] instanceof TextWord) {
          word = (TextWord)params[0];
        }

        if (word != null) {
          // The popup goes on the current layout's word bar, which may be a different instance
          // from this one, while lastKeyText is stored here.
          this.lastKeyText = word.getText();
          if (KeyboardDatabase.getCurrentLayout() != null
            && KeyboardDatabase.getCurrentLayout().getWordBar() != null) {
            KeyboardDatabase.getCurrentLayout()
                .getWordBar()
                .setPendingPopup(
                  new TextLine(
                    7,
                    word.getText()));
          }
        }
        break;
      case 6:
        // Cases 6 and 7 toggle a stored setting between "0" and "1" and reload the design, but
        // only when shiftOn or altOn allows it; otherwise a hint shows for 3000 ms.
        if (this.shiftOn) {
          int setting = KeyboardDatabase.settingIdLast;
          String newValue = KeyboardDatabase.isSettingOne(setting) ? "0" : "1";
          KeyboardDatabase.setSetting(setting, newValue);
          KeyboardView.reloadDesignAndRefresh();
        } else {
          KeyboardView.showHintMessage(StringResources.getString2(ResourceIds2.optionDisabledHint), 3000);
        }
        break;
      case 7:
        if (this.altOn) {
          int setting = KeyboardDatabase.defaultFontSize;
          String newValue = KeyboardDatabase.isSettingOne(setting) ? "0" : "1";
          KeyboardDatabase.setSetting(setting, newValue);
          KeyboardView.reloadDesignAndRefresh();
        } else {
          KeyboardView.showHintMessage(StringResources.getString2(ResourceIds2.optionDisabledHint), 3000);
        }
        break;
      case 8:
        if (params.length > 0
                && params[0] instanceof TextWord) {
          word = (TextWord)params[0];
        }

        if (word != null && DesignerApp.getEditor() != null) {
          DesignerApp.getEditor().commitSpellSuggestion(word.getText());
        }
    }

  }

  public int getLabelSize() {
    return this.labelSize;
  }

  /**
   * Null actions are ignored. A real action marks the touch as swiped, so later drags and the
   * candidate tap do nothing for this touch.
   */
  public void runAction(
    GestureAction action, Object... params) {
    if (action != null) {
      this.swiped = true;
      this.dispatchAction(action.getType(), true, params);
    }
  }

  public float getStartX() {
    return this.startX;
  }

  public float getEndX() {
    return this.endX;
  }

  public KeySequence getTextTokenizer() {
    return this.textTokenizer;
  }

  public float getStartY() {
    return this.startY;
  }

  /**
   * Computed once; later changes to the tokenizer are not reflected.
   */
  public String getText() {
    if (this.cachedText == null) {
      this.cachedText = this.textTokenizer.toString();
    }

    return this.cachedText;
  }

  public float getEndY() {
    return this.endY;
  }

  public float getKeyHeight() {
    return this.keyHeightTotal;
  }

  /**
   * Midpoint between startY and endY, which layout sets.
   */
  public float getCenterY() {
    return this.startY + (this.endY - this.startY) / 2.0F;
  }
}
