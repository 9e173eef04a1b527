/*
 * Builds the app's stock keyboard designs in code, stores them through KeyboardDatabase and hands
 * one to the designer screen. Each builder creates a KeyboardDesign and its modes, fills rows of
 * PageLayout cells with one KeyboardKey per mode and, when asked to save, writes the design and
 * its modes first and registers the finished design last. createLayoutOfType picks a builder by
 * number and applies language key rules. createAllLayouts builds a chosen set, adds keys that
 * point from one design to another, and saves them all again in one write session. As an
 * AsyncTask, the class runs createDefaultLayout off the main thread and shows the returned design
 * afterwards.
 */
package app.res;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.core.AppId;
import app.core.DesignerApp;
import app.core.FileStore;
import app.core.HistoryManager;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.KeySequence;
import app.core.KeyValuePair;
import app.core.LanguageCharacters;
import app.core.StringResources;
import app.keyboard.FillStyle;
import app.keyboard.GridCell;
import app.keyboard.GridColumn;
import app.keyboard.GridRow;
import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardKey;
import app.keyboard.KeyboardPage;
import app.keyboard.KeyboardTheme2;
import app.keyboard.Member;
import app.keyboard.PageLayout;

/**
 * Holds only static builders plus the AsyncTask callbacks, and keeps no instance state, so a task
 * object carries nothing beyond what AsyncTask itself holds. With save false, a builder touches
 * KeyboardDatabase only through countDesigns in the design constructor, so a layout can be built
 * without being stored; createLayoutOfType still applies language rules to such a design.
 * buildKeyboard is the exception: it has no flag and registers its design on every call.
 */
public class KeyboardLoadTask extends AsyncTask
{
	/**
	 * Identifier used only by buildKeyboard, which sets it on its design with setId after
	 * constructing it with AppId.empty(). No other builder in this class calls setId, so the
	 * design from buildKeyboard is the only one here with a fixed id.
	 */
	public static final AppId CLIENT_ID = new AppId("35fcf1f0-e5d9-4be9-a011-b9dc927ead89");
	public static int keyWidthBase = 80;
	public static int keyWidthSmall = 30;
	public static int keyWidthMedium = 35;
	public static int keyWidthWide = 100;
	public static int keyWidthXWide = 210;
	public static int spaceWidth = 250;
	public static int keyWidthNarrow = 50;
	public static int columnGap = 2;
	public static int rowGap = 60;

	/**
	 * Sets a whole colour scheme from fixed hex strings. The keyboard and popup backgrounds are
	 * written into the design's existing FillStyle objects through copyFrom, while the key and
	 * popup colour sets receive new FillStyle objects through their setters. Back fills pass false
	 * as the first flag and fore fills pass true; the sub-function fill passes true for all three,
	 * a pattern the other colour methods repeat. Unlike applyContrastTheme, it sets the word bar's
	 * OK-key text and leaves the popup sub-function fill untouched.
	 */
	private static void applyDarkTheme(KeyboardDesign paramKeyboardDesign)
	{
		paramKeyboardDesign.getColorKeyboardBackground().copyFrom(new FillStyle("#242529", false, true, false));
		paramKeyboardDesign.getKeyColorSet().setBack(new FillStyle("#4D5158", false, true, false));
		paramKeyboardDesign.getKeyColorSet().setFore(new FillStyle("#BBDEFB", true, true, false));
		paramKeyboardDesign.getKeyColorSet().setSubFunction(new FillStyle("#90CAF9", true, true, true));
		paramKeyboardDesign.getColorPopupBackground().copyFrom(new FillStyle("#4D5158", false, true, false));
		paramKeyboardDesign.getPopupColorSet().setBack(new FillStyle("#242529", false, true, false));
		paramKeyboardDesign.getPopupColorSet().setFore(new FillStyle("#BBDEFB", true, true, false));
		paramKeyboardDesign.getWordBar().setTextOkKey(new FillStyle("#FFEBCD", true, true, false));
	}

	/**
	 * Gives a single cell its own KeyboardTheme2 made of one back fill and two fore fills, the
	 * second of them with all three flags true, like the sub-function fills elsewhere. Every call
	 * builds three new FillStyle objects, so no two cells share these instances. Builders call it
	 * only after they have placed the cell's keys, and only on cells whose keys are not plain
	 * characters, such as delete cells, type-16 cells and cells whose keys target another mode or
	 * design.
	 */
	private static void applyAccentStyle(PageLayout paramPageLayout)
	{
		paramPageLayout.setFillStyle(new KeyboardTheme2(new FillStyle("#6085BD", false, true, false), new FillStyle("#FFFFFF", true, true, false), new FillStyle("#FFFFFF", true, true, true)));
	}

	/**
	 * Same shape as applyDarkTheme with another set of hex colours. It also sets the popup colour
	 * set's sub-function fill, but it does not set the word bar. Only the two symbols builders
	 * call it, and each does so before its first saveDesign call, so the saved design already
	 * carries these colours.
	 */
	private static void applyContrastTheme(KeyboardDesign paramKeyboardDesign)
	{
		paramKeyboardDesign.getColorKeyboardBackground().copyFrom(new FillStyle("#303030", false, true, false));
		paramKeyboardDesign.getKeyColorSet().setBack(new FillStyle("#000000", false, true, false));
		paramKeyboardDesign.getKeyColorSet().setFore(new FillStyle("#FFFFFF", true, true, false));
		paramKeyboardDesign.getKeyColorSet().setSubFunction(new FillStyle("#BBBBBB", true, true, true));
		paramKeyboardDesign.getColorPopupBackground().copyFrom(new FillStyle("#303030", false, true, false));
		paramKeyboardDesign.getPopupColorSet().setBack(new FillStyle("#000000", false, true, false));
		paramKeyboardDesign.getPopupColorSet().setFore(new FillStyle("#FFFFFF", true, true, false));
		paramKeyboardDesign.getPopupColorSet().setSubFunction(new FillStyle("#BBBBBB", true, true, true));
	}

	/**
	 * Maps a layout number to one builder: 0 alpha, 1 text, 2 emoji, 3 phone, 4 symbol, 5 pin, 6
	 * dial, 7 numeric, 8 the TYPE_COMPACT symbols layout, 9 qwerty and 10 the TYPE_STANDARD
	 * symbols layout. Any other value, including the -1 entry from getLayoutTypes, gives null
	 * without building or saving anything. applyRules is forwarded only to the builders that take
	 * it, and there it sets mode flags only when save is also true. Example: (5, "EN", true, true)
	 * builds the pin layout, marks its mode landscape-number, saves it and then applies language
	 * rules.
	 */
	public static KeyboardDesign createLayoutOfType(int layoutType, String languageCode, boolean applyRules, boolean save)
	{
		KeyboardDesign localKeyboardDesign1;
		switch (layoutType)
		{
			case 0:
				localKeyboardDesign1 = createAlphaLayout(languageCode, applyRules, save);
				break;
			case 1:
				localKeyboardDesign1 = createTextLayout(languageCode, save);
				break;
			case 2:
				localKeyboardDesign1 = createEmojiLayout(save);
				break;
			case 3:
				localKeyboardDesign1 = createPhoneLayout(save);
				break;
			case 4:
				localKeyboardDesign1 = createSymbolLayout(applyRules, save);
				break;
			case 5:
				localKeyboardDesign1 = createPinLayout(applyRules, save);
				break;
			case 6:
				localKeyboardDesign1 = createDialLayout(applyRules, save);
				break;
			case 7:
				localKeyboardDesign1 = createNumericLayout(applyRules, save);
				break;
			case 9:
				localKeyboardDesign1 = createQwertyLayout(languageCode, applyRules, save);
				break;
			case 8:
				localKeyboardDesign1 = createSymbolsLayoutAlt(languageCode, applyRules, save);
				break;
			case 10:
				localKeyboardDesign1 = createSymbolsLayout(languageCode, applyRules, save);
				break;
			default:
				localKeyboardDesign1 = null;
		}
		// A null design from the default branch skips the rule step, so an unknown number never
		// reaches LanguageCharacters, and null goes straight back to the caller.
		if (localKeyboardDesign1 != null) {
			// the text and symbols layouts keep their keys without the language rules
			if ((layoutType != 1) && (layoutType != 8) && (layoutType != 10)) {
				KeyboardDesign localKeyboardDesign2 = localKeyboardDesign1;
				// Looks up the language entries for languageCode and matches them against the
				// design's keys, which are collected in three sorted groups by collectSortedKeysA,
				// B and C; the result is applied with false and null as the remaining arguments.
				// The keys have to be placed before this runs, and they are, because every builder
				// returns a finished design. When save is true, the builder has already called
				// addDesign, so this step changes a design that is already registered;
				// createAllLayouts saves each design again afterwards.
				localKeyboardDesign2.applyRules(LanguageCharacters.matchKeys(LanguageCharacters.entriesFor(languageCode), localKeyboardDesign1.collectSortedKeysA(), localKeyboardDesign1.collectSortedKeysB(), localKeyboardDesign1.collectSortedKeysC()), false, null);
				localKeyboardDesign2.invalidate();
			}
		}
		return localKeyboardDesign1;
	}

	/**
	 * Applies rules and builds the symbols layout in every case, and builds layouts 0 to 6 only
	 * while DesignerApp.isFlagSet() is false; the flag is read once for each of the seven
	 * arguments. Example: with the flag set, only the symbols layout is built and saved, so it is
	 * what the task returns and shows. With the flag clear, alpha comes back, because
	 * createAllLayouts returns the design it saved last.
	 */
	static KeyboardDesign createDefaultLayout()
	{
		return createAllLayouts(true, !DesignerApp.isFlagSet(), !DesignerApp.isFlagSet(), !DesignerApp.isFlagSet(), !DesignerApp.isFlagSet(), !DesignerApp.isFlagSet(), !DesignerApp.isFlagSet(), !DesignerApp.isFlagSet(), true);
	}

	/**
	 * Builds and registers a fixed three-mode keyboard. Its keys show that the first mode types
	 * lowercase letters, the second uppercase and the third symbols. The grid matches
	 * createQwertyLayout cell for cell, except for the first key of the first row, a type-37 key
	 * labelled 'Uni' and 'code' on two lines, and except for the space key's label. It has no save
	 * flag, calls neither saveDesign nor saveMode, is not linked to other designs and is not
	 * passed through language rules.
	 */
	public static void buildKeyboard(Context paramContext)
	{
		// The last constructor argument is KeyboardDatabase.countDesigns(), read before this
		// design is registered. Every builder here uses the same argument shape: a resource-string
		// name, a number from 1 to 5, false, true and the design count.
		KeyboardDesign localKeyboardDesign = new KeyboardDesign(AppId.empty(), StringResources.getString2(ResourceIds2.emergencyLayoutName), 5, false, true, KeyboardDatabase.countDesigns());
		localKeyboardDesign.setId(CLIENT_ID);
		localKeyboardDesign.getColorKeyboardBackground().copyFrom(new FillStyle("#FFFFFF", false, true, false));
		localKeyboardDesign.getKeyColorSet().setBack(new FillStyle("#000000", false, true, false));
		localKeyboardDesign.getKeyColorSet().setFore(new FillStyle("#FFFFFF", true, true, false));
		localKeyboardDesign.getKeyColorSet().setSubFunction(new FillStyle("#FFFFFF", true, true, true));
		localKeyboardDesign.getMagnifier().setUsage(1);
		localKeyboardDesign.getWordBar().setType(0);
		// The constructor supplies the first mode. It is renamed and marked no-card for portrait
		// and landscape, while the uppercase mode created next is marked card in both
		// orientations; the qwerty and alpha layouts use the same pairing.
		Member inMode = localKeyboardDesign.getFirstMode();
		inMode.setName(StringResources.getString2(ResourceIds2.emergencyModeName));
		inMode.setPortraitNoCard(true);
		inMode.setLandscapeNoCard(true);
		// Each new Member takes getModes().size() as its index before addMode appends it.
		// Constructing two Members before adding either one would therefore give both the same
		// index, so every builder here adds each mode right after constructing it.
		Member inMode2 = new Member(AppId.empty(), StringResources.getString2(ResourceIds2.upperCaseModeName), localKeyboardDesign, localKeyboardDesign.getModes().size());
		inMode2.setPortraitCard(true);
		inMode2.setLandscapeCard(true);
		localKeyboardDesign.addMode(inMode2);
		// The third mode gets the next index in the same way and receives no card setter calls, so
		// its card flags stay as the Member constructor leaves them.
		Member inMode3 = new Member(AppId.empty(), StringResources.getString2(ResourceIds2.symbolModeName), localKeyboardDesign, localKeyboardDesign.getModes().size());
		localKeyboardDesign.addMode(inMode3);
		applyDefaultKeys(localKeyboardDesign);
		localKeyboardDesign.getMagnifier().setCharPaint(new FillStyle("#FFFFFF", false, true, false));
		localKeyboardDesign.getMagnifier().setBoxPaint(new FillStyle("#AAAAAA", false, true, false));
		localKeyboardDesign.getMagnifier().setForegroundPaint(new FillStyle("#000000", true, true, false));
		// No row or cell is ever added to the design explicitly: a GridRow takes the design and
		// each PageLayout takes its row in the constructor. linkLayouts and createEmojiLayout
		// later read rows and cells back by index through getKeyRows and getItems2, so they rely
		// on that constructor registration and on the order in which rows and cells are created.
		GridRow inRow = new GridRow(localKeyboardDesign);
		PageLayout inPage = new PageLayout(inRow);
		// One KeySequence object labels the key in all three modes, but each mode gets its own
		// KeyboardKey, so the font size of 50 is set on each of the three keys separately.
		KeySequence localKeySequence = new KeySequence("Uni\ncode");
		KeyboardKey localKeyboardKey1 = new KeyboardKey(37, localKeySequence);
		localKeyboardKey1.setSymbolFontSize(50);
		// placeKey binds a key to this cell for one named mode and returns that key. That return
		// value is why setters such as setSymbolFontSize, setOutputs and setCursorOption are
		// chained straight onto placeKey calls in the builders.
		inPage.placeKey(inMode, localKeyboardKey1);
		KeyboardKey localKeyboardKey2 = new KeyboardKey(37, localKeySequence);
		localKeyboardKey2.setSymbolFontSize(50);
		inPage.placeKey(inMode2, localKeyboardKey2);
		KeyboardKey localKeyboardKey3 = new KeyboardKey(37, localKeySequence);
		localKeyboardKey3.setSymbolFontSize(50);
		inPage.placeKey(inMode3, localKeyboardKey3);
		PageLayout inPage2 = new PageLayout(inRow);
		// These keys take the design and a target Member: the first two modes point at the third
		// mode with symbol 16, and the third mode points back at the first with symbol 17. Each
		// key gets font size 85 through the returned key.
		inPage2.placeKey(inMode, new KeyboardKey(2, StringResources.getSymbol(16), localKeyboardDesign, inMode3)).setSymbolFontSize(85);
		inPage2.placeKey(inMode2, new KeyboardKey(2, StringResources.getSymbol(16), localKeyboardDesign, inMode3)).setSymbolFontSize(85);
		inPage2.placeKey(inMode3, new KeyboardKey(2, StringResources.getSymbol(17), localKeyboardDesign, inMode)).setSymbolFontSize(85);
		// The comma cell is identical in all three modes. Each mode also gets a type-5 shift key
		// that receives the cell itself as its third argument, so '!' sits on the comma cell in
		// every mode.
		PageLayout inPage3 = new PageLayout(inRow);
		inPage3.placeKey(inMode, new KeyboardKey(1, StringResources.textOf(",")));
		inPage3.placeShiftKey(inMode, new KeyboardKey(5, StringResources.textOf("!"), inPage3));
		inPage3.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf(",")));
		inPage3.placeShiftKey(inMode2, new KeyboardKey(5, StringResources.textOf("!"), inPage3));
		inPage3.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf(",")));
		inPage3.placeShiftKey(inMode3, new KeyboardKey(5, StringResources.textOf("!"), inPage3));
		// The space cell passes 400 as an extra constructor number, where plain letter cells pass
		// none; createQwertyLayout uses the same 400 and createAlphaLayout uses 300. Sub-type
		// ratio 100 is set here and on the delete cell only.
		PageLayout inPage4 = new PageLayout(inRow, 400);
		inPage4.setSubTypeRatio(100.0F);
		// The space key's label joins 'Emergency Keyboard', a newline and symbol 0 into one
		// KeySequence through appendAll, while the character 32, a space, is passed as a separate
		// second sequence. The other layouts pass symbol 0 alone as the label of this key.
		KeySequence localKeySequence2 = new KeySequence("Emergency Keyboard").appendAll(new KeySequence("\n")).appendAll(StringResources.getSymbol(0));
		KeyboardKey localKeyboardKey4 = new KeyboardKey(1, localKeySequence2, KeySequence.ofChar(32));
		localKeyboardKey4.setSymbolFontSize(50);
		inPage4.placeKey(inMode, localKeyboardKey4);
		KeyboardKey localKeyboardKey5 = new KeyboardKey(1, localKeySequence2, KeySequence.ofChar(32));
		localKeyboardKey5.setSymbolFontSize(50);
		inPage4.placeKey(inMode2, localKeyboardKey5);
		KeyboardKey localKeyboardKey6 = new KeyboardKey(1, localKeySequence2, KeySequence.ofChar(32));
		localKeyboardKey6.setSymbolFontSize(50);
		inPage4.placeKey(inMode3, localKeyboardKey6);
		// The period cell mirrors the comma cell, with '?' as the type-5 shift key in all three
		// modes.
		PageLayout inPage5 = new PageLayout(inRow);
		inPage5.placeKey(inMode, new KeyboardKey(1, StringResources.textOf(".")));
		inPage5.placeShiftKey(inMode, new KeyboardKey(5, StringResources.textOf("?"), inPage5));
		inPage5.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf(".")));
		inPage5.placeShiftKey(inMode2, new KeyboardKey(5, StringResources.textOf("?"), inPage5));
		inPage5.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf(".")));
		inPage5.placeShiftKey(inMode3, new KeyboardKey(5, StringResources.textOf("?"), inPage5));
		PageLayout inPage6 = new PageLayout(inRow, 200);
		// The type-16 key in the cell built with 200 gets four outputs, symbols 55, 53, 54 and 13,
		// and has repeat switched on. The same chain is repeated for each mode here and in every
		// builder that places a type-16 key.
		inPage6.placeKey(inMode, new KeyboardKey(16, StringResources.getSymbol(1))).setOutputs(StringResources.getSymbol(55), StringResources.getSymbol(53), StringResources.getSymbol(54), StringResources.getSymbol(13)).setRepeatEnabled(true);
		inPage6.placeKey(inMode2, new KeyboardKey(16, StringResources.getSymbol(1))).setOutputs(StringResources.getSymbol(55), StringResources.getSymbol(53), StringResources.getSymbol(54), StringResources.getSymbol(13)).setRepeatEnabled(true);
		inPage6.placeKey(inMode3, new KeyboardKey(16, StringResources.getSymbol(1))).setOutputs(StringResources.getSymbol(55), StringResources.getSymbol(53), StringResources.getSymbol(54), StringResources.getSymbol(13)).setRepeatEnabled(true);
		// The second row holds a 150 cell of keys that target other modes, seven letter cells and
		// a 150 delete cell. Like the space cell, the delete cell has sub-type ratio 100.
		GridRow inRow2 = new GridRow(localKeyboardDesign);
		PageLayout inPage7 = new PageLayout(inRow2, 150);
		// In the first mode the key targets the second mode and has setReturnLastMode; its shift
		// key targets the same mode with symbol 4. From the second and third modes, the key on
		// this cell returns to the first mode with symbol 3.
		inPage7.placeKey(inMode, new KeyboardKey(2, StringResources.getSymbol(2), localKeyboardDesign, inMode2)).setReturnLastMode(true);
		inPage7.placeShiftKey(inMode, new KeyboardKey(2, StringResources.getSymbol(4), localKeyboardDesign, inMode2));
		inPage7.placeKey(inMode2, new KeyboardKey(2, StringResources.getSymbol(3), localKeyboardDesign, inMode));
		inPage7.placeKey(inMode3, new KeyboardKey(2, StringResources.getSymbol(3), localKeyboardDesign, inMode));
		PageLayout inPage8 = new PageLayout(inRow2);
		// Letter cells follow one pattern: lowercase in the first mode, uppercase in the second
		// and a symbol in the third. Adding a mode to this design would need one more placeKey on
		// every cell, or that cell has no key for the new mode.
		inPage8.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("z")));
		inPage8.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("Z")));
		inPage8.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("<")));
		PageLayout inPage9 = new PageLayout(inRow2);
		inPage9.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("x")));
		inPage9.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("X")));
		inPage9.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf(">")));
		PageLayout inPage10 = new PageLayout(inRow2);
		inPage10.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("c")));
		inPage10.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("C")));
		inPage10.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("|")));
		PageLayout inPage11 = new PageLayout(inRow2);
		inPage11.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("v")));
		inPage11.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("V")));
		inPage11.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("+")));
		PageLayout inPage12 = new PageLayout(inRow2);
		inPage12.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("b")));
		inPage12.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("B")));
		inPage12.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("-")));
		PageLayout inPage13 = new PageLayout(inRow2);
		inPage13.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("n")));
		inPage13.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("N")));
		inPage13.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf(";")));
		PageLayout inPage14 = new PageLayout(inRow2);
		inPage14.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("m")));
		inPage14.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("M")));
		inPage14.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf(":")));
		PageLayout inPage15 = new PageLayout(inRow2, 150);
		inPage15.setSubTypeRatio(100.0F);
		// The delete cell places a type-4 key and a type-4 shift key in each mode, both with
		// symbol 7, an empty second sequence and delete option 0. Only the shift keys get the
		// repeat values 333 after first touch and 88 as the period, in whatever units KeyboardKey
		// uses.
		inPage15.placeKey(inMode, new KeyboardKey(4, StringResources.getSymbol(7), KeySequence.empty())).setDeleteOption(0);
		inPage15.placeShiftKey(inMode, new KeyboardKey(4, StringResources.getSymbol(7), KeySequence.empty())).setDeleteOption(0).setRepeatAfterFirstTouch(333).setRepeatPeriod(88);
		inPage15.placeKey(inMode2, new KeyboardKey(4, StringResources.getSymbol(7), KeySequence.empty())).setDeleteOption(0);
		inPage15.placeShiftKey(inMode2, new KeyboardKey(4, StringResources.getSymbol(7), KeySequence.empty())).setDeleteOption(0).setRepeatAfterFirstTouch(333).setRepeatPeriod(88);
		inPage15.placeKey(inMode3, new KeyboardKey(4, StringResources.getSymbol(7), KeySequence.empty())).setDeleteOption(0);
		inPage15.placeShiftKey(inMode3, new KeyboardKey(4, StringResources.getSymbol(7), KeySequence.empty())).setDeleteOption(0).setRepeatAfterFirstTouch(333).setRepeatPeriod(88);
		// The third row has nine letter cells, a to l in the first mode, A to L in the second and
		// brackets, braces, parentheses and slashes in the third, with no shift keys.
		GridRow inRow3 = new GridRow(localKeyboardDesign);
		PageLayout inPage16 = new PageLayout(inRow3);
		inPage16.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("a")));
		inPage16.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("A")));
		inPage16.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("[")));
		PageLayout inPage17 = new PageLayout(inRow3);
		inPage17.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("s")));
		inPage17.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("S")));
		inPage17.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("]")));
		PageLayout inPage18 = new PageLayout(inRow3);
		inPage18.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("d")));
		inPage18.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("D")));
		inPage18.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("{")));
		PageLayout inPage19 = new PageLayout(inRow3);
		inPage19.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("f")));
		inPage19.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("F")));
		inPage19.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("}")));
		PageLayout inPage20 = new PageLayout(inRow3);
		inPage20.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("g")));
		inPage20.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("G")));
		inPage20.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("(")));
		PageLayout inPage21 = new PageLayout(inRow3);
		inPage21.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("h")));
		inPage21.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("H")));
		inPage21.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf(")")));
		PageLayout inPage22 = new PageLayout(inRow3);
		inPage22.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("j")));
		inPage22.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("J")));
		inPage22.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("/")));
		PageLayout inPage23 = new PageLayout(inRow3);
		inPage23.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("k")));
		inPage23.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("K")));
		inPage23.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("\\")));
		PageLayout inPage24 = new PageLayout(inRow3);
		inPage24.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("l")));
		inPage24.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("L")));
		inPage24.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("*")));
		// In the fourth row, q to p, only some cells carry shift keys: q has '@' in the first two
		// modes, while e, r, y, i and p have one in the first mode only.
		GridRow inRow4 = new GridRow(localKeyboardDesign);
		PageLayout inPage25 = new PageLayout(inRow4);
		inPage25.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("q")));
		// The shift key for '@' is placed for the first and second modes; the third mode types '@'
		// directly on this cell and gets no shift key.
		inPage25.placeShiftKey(inMode, new KeyboardKey(5, StringResources.textOf("@"), inPage25));
		inPage25.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("Q")));
		inPage25.placeShiftKey(inMode2, new KeyboardKey(5, StringResources.textOf("@"), inPage25));
		inPage25.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("@")));
		PageLayout inPage26 = new PageLayout(inRow4);
		inPage26.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("w")));
		inPage26.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("W")));
		inPage26.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("'")));
		PageLayout inPage27 = new PageLayout(inRow4);
		inPage27.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("e")));
		inPage27.placeShiftKey(inMode, new KeyboardKey(5, StringResources.textOf("€"), inPage27));
		inPage27.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("E")));
		inPage27.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("~")));
		PageLayout inPage28 = new PageLayout(inRow4);
		inPage28.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("r")));
		inPage28.placeShiftKey(inMode, new KeyboardKey(5, StringResources.textOf("-"), inPage28));
		inPage28.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("R")));
		inPage28.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("°")));
		PageLayout inPage29 = new PageLayout(inRow4);
		inPage29.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("t")));
		inPage29.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("T")));
		inPage29.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("€")));
		PageLayout inPage30 = new PageLayout(inRow4);
		inPage30.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("y")));
		inPage30.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("Y")));
		// Only the first mode gets the '\' shift key on the y cell; the call comes after the
		// second mode's placeKey, but because each call names its mode, the second mode gets no
		// shift key from it.
		inPage30.placeShiftKey(inMode, new KeyboardKey(5, StringResources.textOf("\\"), inPage30));
		inPage30.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("=")));
		PageLayout inPage31 = new PageLayout(inRow4);
		inPage31.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("u")));
		inPage31.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("U")));
		inPage31.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("_")));
		PageLayout inPage32 = new PageLayout(inRow4);
		inPage32.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("i")));
		inPage32.placeShiftKey(inMode, new KeyboardKey(5, StringResources.textOf(":"), inPage32));
		inPage32.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("I")));
		inPage32.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("#")));
		PageLayout inPage33 = new PageLayout(inRow4);
		inPage33.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("o")));
		inPage33.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("O")));
		inPage33.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("%")));
		PageLayout inPage34 = new PageLayout(inRow4);
		inPage34.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("p")));
		inPage34.placeShiftKey(inMode, new KeyboardKey(5, StringResources.textOf(";"), inPage34));
		inPage34.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("P")));
		// textOf receives the whole string, so one key in the third mode carries all three
		// characters of 'thx'; the digit row below uses the same approach for the multi-character
		// faces.
		inPage34.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("thx")));
		GridRow inRow5 = new GridRow(localKeyboardDesign);
		PageLayout inPage35 = new PageLayout(inRow5);
		// In the digit row, the digits and their shift characters are the same in the first two
		// modes, and the third mode swaps in other characters and text faces with no shift keys.
		inPage35.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("1")));
		inPage35.placeShiftKey(inMode, new KeyboardKey(5, StringResources.textOf("!"), inPage35));
		inPage35.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("1")));
		inPage35.placeShiftKey(inMode2, new KeyboardKey(5, StringResources.textOf("!"), inPage35));
		inPage35.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("^")));
		PageLayout inPage36 = new PageLayout(inRow5);
		inPage36.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("2")));
		inPage36.placeShiftKey(inMode, new KeyboardKey(5, StringResources.textOf("\""), inPage36));
		inPage36.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("2")));
		inPage36.placeShiftKey(inMode2, new KeyboardKey(5, StringResources.textOf("\""), inPage36));
		inPage36.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("²")));
		PageLayout inPage37 = new PageLayout(inRow5);
		inPage37.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("3")));
		inPage37.placeShiftKey(inMode, new KeyboardKey(5, StringResources.textOf("§"), inPage37));
		inPage37.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("3")));
		inPage37.placeShiftKey(inMode2, new KeyboardKey(5, StringResources.textOf("§"), inPage37));
		inPage37.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("³")));
		PageLayout inPage38 = new PageLayout(inRow5);
		inPage38.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("4")));
		inPage38.placeShiftKey(inMode, new KeyboardKey(5, StringResources.textOf("$"), inPage38));
		inPage38.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("4")));
		inPage38.placeShiftKey(inMode2, new KeyboardKey(5, StringResources.textOf("$"), inPage38));
		inPage38.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf(":-)")));
		PageLayout inPage39 = new PageLayout(inRow5);
		inPage39.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("5")));
		inPage39.placeShiftKey(inMode, new KeyboardKey(5, StringResources.textOf("%"), inPage39));
		inPage39.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("5")));
		inPage39.placeShiftKey(inMode2, new KeyboardKey(5, StringResources.textOf("%"), inPage39));
		inPage39.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf(";-)")));
		PageLayout inPage40 = new PageLayout(inRow5);
		inPage40.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("6")));
		inPage40.placeShiftKey(inMode, new KeyboardKey(5, StringResources.textOf("&"), inPage40));
		inPage40.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("6")));
		inPage40.placeShiftKey(inMode2, new KeyboardKey(5, StringResources.textOf("&"), inPage40));
		inPage40.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf(":-(")));
		PageLayout inPage41 = new PageLayout(inRow5);
		inPage41.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("7")));
		inPage41.placeShiftKey(inMode, new KeyboardKey(5, StringResources.textOf("/"), inPage41));
		inPage41.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("7")));
		inPage41.placeShiftKey(inMode2, new KeyboardKey(5, StringResources.textOf("/"), inPage41));
		inPage41.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf(":-D")));
		PageLayout inPage42 = new PageLayout(inRow5);
		inPage42.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("8")));
		inPage42.placeShiftKey(inMode, new KeyboardKey(5, StringResources.textOf("("), inPage42));
		inPage42.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("8")));
		inPage42.placeShiftKey(inMode2, new KeyboardKey(5, StringResources.textOf("("), inPage42));
		inPage42.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf("8-)")));
		PageLayout inPage43 = new PageLayout(inRow5);
		inPage43.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("9")));
		inPage43.placeShiftKey(inMode, new KeyboardKey(5, StringResources.textOf(")"), inPage43));
		inPage43.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("9")));
		inPage43.placeShiftKey(inMode2, new KeyboardKey(5, StringResources.textOf(")"), inPage43));
		inPage43.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf(":-X")));
		PageLayout inPage44 = new PageLayout(inRow5);
		inPage44.placeKey(inMode, new KeyboardKey(1, StringResources.textOf("0")));
		inPage44.placeShiftKey(inMode, new KeyboardKey(5, StringResources.textOf("="), inPage44));
		inPage44.placeKey(inMode2, new KeyboardKey(1, StringResources.textOf("0")));
		inPage44.placeShiftKey(inMode2, new KeyboardKey(5, StringResources.textOf("="), inPage44));
		inPage44.placeKey(inMode3, new KeyboardKey(1, StringResources.textOf(":-*")));
		// Registration is the last step, after every key is placed, so an exception in any earlier
		// call leaves the design unregistered.
		KeyboardDatabase.addDesign(localKeyboardDesign);
	}

	/**
	 * Builds five modes over one 5-by-9 grid, so each cell holds five keys, one per mode, taken
	 * from the code-point table. Afterwards it puts a 150,100 cell at the front of rows 1 to 4
	 * whose keys point at the second to fifth modes. save is its only flag, so rule settings never
	 * reach it, and createLayoutOfType still applies language rules to the finished design.
	 */
	private static KeyboardDesign createEmojiLayout(boolean save)
	{
		KeyboardDesign localKeyboardDesign = new KeyboardDesign(AppId.empty(), StringResources.getString2(ResourceIds2.emojiLayoutName), 5, false, true, KeyboardDatabase.countDesigns());
		applyDarkTheme(localKeyboardDesign);
		if (save) KeyboardDatabase.saveDesign(localKeyboardDesign, false, false);
		Member localMember1 = localKeyboardDesign.getFirstMode();
		if (save) KeyboardDatabase.saveMode(localMember1, false);
		// Each new Member takes the current mode count as its index before addMode. saveMode runs
		// before addMode for the second and third modes and after it for the fourth and fifth, and
		// in each case it runs before any key is placed.
		Member localMember2 = new Member(AppId.empty(), StringResources.getString2(ResourceIds2.emojiSecondModeName), localKeyboardDesign, localKeyboardDesign.getModes().size());
		if (save) KeyboardDatabase.saveMode(localMember2, false);
		localKeyboardDesign.addMode(localMember2);
		Member localMember3 = new Member(AppId.empty(), StringResources.getString2(ResourceIds2.emojiThirdModeName), localKeyboardDesign, localKeyboardDesign.getModes().size());
		if (save) KeyboardDatabase.saveMode(localMember3, false);
		localKeyboardDesign.addMode(localMember3);
		Member localMember4 = new Member(AppId.empty(), StringResources.getString2(ResourceIds2.emojiFourthModeName), localKeyboardDesign, localKeyboardDesign.getModes().size());
		localKeyboardDesign.addMode(localMember4);
		if (save) KeyboardDatabase.saveMode(localMember4, false);
		Member localMember5 = new Member(AppId.empty(), StringResources.getString2(ResourceIds2.emojiFifthModeName), localKeyboardDesign, localKeyboardDesign.getModes().size());
		localKeyboardDesign.addMode(localMember5);
		if (save) KeyboardDatabase.saveMode(localMember5, false);
		applyDefaultKeys(localKeyboardDesign);
		// The table holds one row of 45 code points per mode. The loop below reads index k + i * 9
		// for i from 0 to 4 and k from 0 to 8, so each row must keep at least 45 entries or the
		// last cells throw ArrayIndexOutOfBoundsException, and entries past 44 are never read.
		int[][] arrayOfInt = { { 128512, 128513, 128514, 128515, 128516, 128517, 128518, 128519, 128520, 128521, 128522, 128523, 128524, 128525, 128526, 128527, 128528, 128529, 128530, 128531, 128532, 128533, 128534, 128535, 128536, 128537, 128538, 128539, 128540, 128541, 128542, 128543, 128544, 128545, 128546, 128547, 128548, 128549, 128550, 128551, 128552, 128553, 128554, 128515, 128556 }, { 128557, 128558, 128559, 128560, 128561, 128562, 128563, 128564, 128565, 128566, 128567, 128568, 128569, 128570, 128571, 128572, 128573, 128574, 128575, 128576, 128581, 128582, 128583, 128584, 128585, 128586, 128587, 128588, 128589, 128590, 128591, 128640, 128641, 128642, 128643, 128644, 128645, 128646, 128647, 128648, 128648, 128649, 128650, 128651, 128652 }, { 128653, 128654, 128655, 128656, 128657, 128658, 128659, 128660, 128661, 128662, 128663, 128664, 128665, 128666, 128667, 128668, 128669, 128670, 128671, 128672, 128673, 128674, 128675, 128676, 128677, 128678, 128679, 128680, 128681, 128682, 128683, 128684, 128685, 128686, 128687, 128688, 128689, 128690, 128691, 128692, 128693, 128694, 128695, 128696, 128697 }, { 128698, 128699, 128700, 128701, 128702, 128703, 128704, 128705, 128706, 128707, 128708, 128709, 9728, 9729, 9730, 9731, 9732, 9733, 9734, 9735, 9736, 9737, 9738, 9739, 9740, 9741, 9742, 9743, 9744, 9745, 9746, 9747, 9748, 9749, 9750, 9751, 9752, 9753, 9754, 9755, 9756, 9757, 9758, 9759, 9760 }, { 9761, 9762, 9763, 9764, 9765, 9766, 9767, 9768, 9769, 9770, 9771, 9772, 9773, 9774, 9775, 9776, 9777, 9778, 9779, 9780, 9781, 9782, 9783, 9784, 9785, 9786, 9787, 9788, 9789, 9790, 9791, 9792, 9793, 9784, 9785, 9786, 9787, 9788, 9789, 9890, 9891, 9892, 9893, 9894, 9895 } };
		// Example: i = 2 and k = 3 give m = 21, so the fourth cell of the third row gets entry 21
		// from each of the five table rows, one entry per mode.
		for (int i = 0; i < 5; i++)
		{
			// One new GridRow per outer pass gives five rows. The statements after the loop expect
			// them at getKeyRows() indices 1 to 4 and add a cell at index 0 of each of those rows.
			GridRow localGridRow = new GridRow(localKeyboardDesign);
			for (int k = 0; k < 9; k++)
			{
				PageLayout localPageLayout = new PageLayout(localGridRow);
				int m = k + i * 9;
				// Each key passes KeySequence.ofChar with one code point as its only sequence; no
				// shift keys are added on the grid cells.
				localPageLayout.placeKey(localMember1, new KeyboardKey(1, KeySequence.ofChar(arrayOfInt[0][m])));
				localPageLayout.placeKey(localMember2, new KeyboardKey(1, KeySequence.ofChar(arrayOfInt[1][m])));
				localPageLayout.placeKey(localMember3, new KeyboardKey(1, KeySequence.ofChar(arrayOfInt[2][m])));
				localPageLayout.placeKey(localMember4, new KeyboardKey(1, KeySequence.ofChar(arrayOfInt[3][m])));
				localPageLayout.placeKey(localMember5, new KeyboardKey(1, KeySequence.ofChar(arrayOfInt[4][m])));
			}
		}
		((GridRow)localKeyboardDesign.getKeyRows().get(1)).addItemAt(0, new PageLayout(150, 100));
		((PageLayout)((GridRow)localKeyboardDesign.getKeyRows().get(1)).getItems2().get(0)).placeKey(localMember1, new KeyboardKey(2, StringResources.getSymbol(19), localKeyboardDesign, localMember2));
		((PageLayout)((GridRow)localKeyboardDesign.getKeyRows().get(1)).getItems2().get(0)).placeKey(localMember2, new KeyboardKey(2, StringResources.getSymbol(19), localKeyboardDesign, localMember2));
		((PageLayout)((GridRow)localKeyboardDesign.getKeyRows().get(1)).getItems2().get(0)).placeKey(localMember3, new KeyboardKey(2, StringResources.getSymbol(19), localKeyboardDesign, localMember2));
		((PageLayout)((GridRow)localKeyboardDesign.getKeyRows().get(1)).getItems2().get(0)).placeKey(localMember4, new KeyboardKey(2, StringResources.getSymbol(19), localKeyboardDesign, localMember2));
		((PageLayout)((GridRow)localKeyboardDesign.getKeyRows().get(1)).getItems2().get(0)).placeKey(localMember5, new KeyboardKey(2, StringResources.getSymbol(19), localKeyboardDesign, localMember2));
		((GridRow)localKeyboardDesign.getKeyRows().get(2)).addItemAt(0, new PageLayout(150, 100));
		((PageLayout)((GridRow)localKeyboardDesign.getKeyRows().get(2)).getItems2().get(0)).placeKey(localMember1, new KeyboardKey(2, StringResources.getSymbol(20), localKeyboardDesign, localMember3));
		((PageLayout)((GridRow)localKeyboardDesign.getKeyRows().get(2)).getItems2().get(0)).placeKey(localMember2, new KeyboardKey(2, StringResources.getSymbol(20), localKeyboardDesign, localMember3));
		((PageLayout)((GridRow)localKeyboardDesign.getKeyRows().get(2)).getItems2().get(0)).placeKey(localMember3, new KeyboardKey(2, StringResources.getSymbol(20), localKeyboardDesign, localMember3));
		((PageLayout)((GridRow)localKeyboardDesign.getKeyRows().get(2)).getItems2().get(0)).placeKey(localMember4, new KeyboardKey(2, StringResources.getSymbol(20), localKeyboardDesign, localMember3));
		((PageLayout)((GridRow)localKeyboardDesign.getKeyRows().get(2)).getItems2().get(0)).placeKey(localMember5, new KeyboardKey(2, StringResources.getSymbol(20), localKeyboardDesign, localMember3));
		((GridRow)localKeyboardDesign.getKeyRows().get(3)).addItemAt(0, new PageLayout(150, 100));
		((PageLayout)((GridRow)localKeyboardDesign.getKeyRows().get(3)).getItems2().get(0)).placeKey(localMember1, new KeyboardKey(2, StringResources.getSymbol(21), localKeyboardDesign, localMember4));
		((PageLayout)((GridRow)localKeyboardDesign.getKeyRows().get(3)).getItems2().get(0)).placeKey(localMember2, new KeyboardKey(2, StringResources.getSymbol(21), localKeyboardDesign, localMember4));
		((PageLayout)((GridRow)localKeyboardDesign.getKeyRows().get(3)).getItems2().get(0)).placeKey(localMember3, new KeyboardKey(2, StringResources.getSymbol(21), localKeyboardDesign, localMember4));
		((PageLayout)((GridRow)localKeyboardDesign.getKeyRows().get(3)).getItems2().get(0)).placeKey(localMember4, new KeyboardKey(2, StringResources.getSymbol(21), localKeyboardDesign, localMember4));
		((PageLayout)((GridRow)localKeyboardDesign.getKeyRows().get(3)).getItems2().get(0)).placeKey(localMember5, new KeyboardKey(2, StringResources.getSymbol(21), localKeyboardDesign, localMember4));
		((GridRow)localKeyboardDesign.getKeyRows().get(4)).addItemAt(0, new PageLayout(150, 100));
		((PageLayout)((GridRow)localKeyboardDesign.getKeyRows().get(4)).getItems2().get(0)).placeKey(localMember1, new KeyboardKey(2, StringResources.getSymbol(22), localKeyboardDesign, localMember5));
		((PageLayout)((GridRow)localKeyboardDesign.getKeyRows().get(4)).getItems2().get(0)).placeKey(localMember2, new KeyboardKey(2, StringResources.getSymbol(22), localKeyboardDesign, localMember5));
		((PageLayout)((GridRow)localKeyboardDesign.getKeyRows().get(4)).getItems2().get(0)).placeKey(localMember3, new KeyboardKey(2, StringResources.getSymbol(22), localKeyboardDesign, localMember5));
		((PageLayout)((GridRow)localKeyboardDesign.getKeyRows().get(4)).getItems2().get(0)).placeKey(localMember4, new KeyboardKey(2, StringResources.getSymbol(22), localKeyboardDesign, localMember5));
		((PageLayout)((GridRow)localKeyboardDesign.getKeyRows().get(4)).getItems2().get(0)).placeKey(localMember5, new KeyboardKey(2, StringResources.getSymbol(22), localKeyboardDesign, localMember5));
		// By this point rows 1 to 4 each start with a 150,100 cell whose keys, in every mode,
		// point at the second, third, fourth and fifth modes in turn, labelled with symbols 19 to
		// 22. Row 0 gets a leading cell only from linkLayouts, and that cell's keys point at the
		// alpha design.
		if (save) KeyboardDatabase.addDesign(localKeyboardDesign);
		return localKeyboardDesign;
	}

	/**
	 * paramBoolean1 is the rule flag passed to every builder. paramBoolean2 to paramBoolean8
	 * switch on layouts 0 to 6, and paramBoolean9 switches on a symbols layout. Every builder runs
	 * with save true, so each design is already saved and registered before linkLayouts adds keys
	 * that point between designs; the block below then saves every built design again inside one
	 * write session.
	 */
	static KeyboardDesign createAllLayouts(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4, boolean paramBoolean5, boolean paramBoolean6, boolean paramBoolean7, boolean paramBoolean8, boolean paramBoolean9)
	{
		KeyboardDesign localKeyboardDesign1 = null;
		String languageCode = FileUtils.getLanguageCode();
		KeyboardDesign localKeyboardDesign2 = paramBoolean2 ? createLayoutOfType(0, languageCode, paramBoolean1, true) : null;
		KeyboardDesign localKeyboardDesign3 = paramBoolean3 ? createLayoutOfType(1, languageCode, paramBoolean1, true) : null;
		KeyboardDesign localKeyboardDesign4 = paramBoolean4 ? createLayoutOfType(2, languageCode, paramBoolean1, true) : null;
		KeyboardDesign localKeyboardDesign5 = paramBoolean5 ? createLayoutOfType(3, languageCode, paramBoolean1, true) : null;
		KeyboardDesign localKeyboardDesign6 = paramBoolean6 ? createLayoutOfType(4, languageCode, paramBoolean1, true) : null;
		KeyboardDesign localKeyboardDesign7 = paramBoolean7 ? createLayoutOfType(5, languageCode, paramBoolean1, true) : null;
		KeyboardDesign localKeyboardDesign8 = paramBoolean8 ? createLayoutOfType(6, languageCode, paramBoolean1, true) : null;
		// The symbols layout number is 10 when DesignerApp is in compact mode and the feature is
		// not enabled, and 8 otherwise. Example: compact on and feature off gives the
		// TYPE_STANDARD layout; compact off gives the TYPE_COMPACT one.
		KeyboardDesign localKeyboardDesign9 = paramBoolean9 ? createLayoutOfType(DesignerApp.isCompactMode() && !DesignerApp.isFeatureEnabled() ? 10 : 8, languageCode, paramBoolean1, true) : null;
		// Links only alpha, text, emoji and phone; the symbol, pin, dial and symbols designs are
		// saved without keys pointing to other designs. linkLayouts returns at once when alpha was
		// not built, even if the others were.
		linkLayouts(localKeyboardDesign2, localKeyboardDesign3, localKeyboardDesign4, localKeyboardDesign5);
		boolean localSaved = false;
		try
		{
			// Saves run in the reverse of creation order, from the symbols design down to alpha,
			// and each save overwrites the returned value. The result is therefore the
			// lowest-numbered layout that was built: alpha when enabled, otherwise text, and so
			// on, with the symbols design last. If every flag is false, nothing is assigned and
			// null is returned.
			KeyboardDatabase.beginWrite();
			if (localKeyboardDesign9 != null)
			{
				// These saves pass true, true, while the builders' first saveDesign calls pass
				// false, false; the builders' own saves happen before their keys and links exist,
				// and these run after both.
				KeyboardDatabase.saveDesign(localKeyboardDesign9, true, true);
				localKeyboardDesign1 = localKeyboardDesign9;
			}
			if (localKeyboardDesign8 != null)
			{
				KeyboardDatabase.saveDesign(localKeyboardDesign8, true, true);
				localKeyboardDesign1 = localKeyboardDesign8;
			}
			if (localKeyboardDesign7 != null)
			{
				KeyboardDatabase.saveDesign(localKeyboardDesign7, true, true);
				localKeyboardDesign1 = localKeyboardDesign7;
			}
			if (localKeyboardDesign6 != null)
			{
				KeyboardDatabase.saveDesign(localKeyboardDesign6, true, true);
				localKeyboardDesign1 = localKeyboardDesign6;
			}
			if (localKeyboardDesign5 != null)
			{
				KeyboardDatabase.saveDesign(localKeyboardDesign5, true, true);
				localKeyboardDesign1 = localKeyboardDesign5;
			}
			if (localKeyboardDesign4 != null)
			{
				KeyboardDatabase.saveDesign(localKeyboardDesign4, true, true);
				localKeyboardDesign1 = localKeyboardDesign4;
			}
			if (localKeyboardDesign3 != null)
			{
				KeyboardDatabase.saveDesign(localKeyboardDesign3, true, true);
				localKeyboardDesign1 = localKeyboardDesign3;
			}
			if (localKeyboardDesign2 != null)
			{
				KeyboardDatabase.saveDesign(localKeyboardDesign2, true, true);
				localKeyboardDesign1 = localKeyboardDesign2;
			}
			// Set only after every save has returned, so endSession receives true only for a full
			// run; an Exception thrown by any save skips this assignment.
			localSaved = true;
		}
		catch (Exception localException)
		{
			// the session is ended unsuccessfully below and the last saved design is returned
		}
		finally
		{
			// Runs whether or not a save threw, including for errors not caught above, so each
			// session begun by beginWrite here is ended.
			KeyboardDatabase.endSession(localSaved);
		}
		// Runs after the session ends and before the designer, if one exists, is marked ready.
		// When reached from doInBackground, these calls run on AsyncTask's worker thread rather
		// than the main thread.
		DesignerApp.refreshDesign();
		if (DesignerApp.getDesignerOrNull() != null) DesignerApp.getDesignerOrNull().setReady(true);
		return localKeyboardDesign1;
	}

	/**
	 * Builds a single-mode layout in three rows. The first row holds five keys of types 9 to 13
	 * labelled with symbols 31 to 35. The second holds type-8 keys with cursor options 3, 2 and 1,
	 * two type-14 keys with mark options 9 and 4, and a space key. The third holds type-8 keys
	 * with cursor options 5, 0, 4, 8 and 9 and a delete key whose cell gets the accent style.
	 * Font, sure-type zone and magnifier sizes are set before applyDarkTheme and the first save.
	 */
	private static KeyboardDesign createPhoneLayout(boolean save)
	{
		KeyboardDesign localKeyboardDesign = new KeyboardDesign(AppId.empty(), StringResources.getString2(ResourceIds2.phoneLayoutName), 3, false, true, KeyboardDatabase.countDesigns());
		localKeyboardDesign.setFontSize(28);
		localKeyboardDesign.setSureTypeZonePercent(100);
		localKeyboardDesign.getMagnifier().setHeight(60);
		localKeyboardDesign.getMagnifier().setCharWidth(30);
		localKeyboardDesign.getMagnifier().setUpperWidth(60);
		applyDarkTheme(localKeyboardDesign);
		if (save) KeyboardDatabase.saveDesign(localKeyboardDesign, false, false);
		// The phone, numeric, symbol and pin builders use only the constructor's first mode and
		// never call addMode, so each of their cells gets a single placeKey.
		Member localMember = localKeyboardDesign.getFirstMode();
		if (save) KeyboardDatabase.saveMode(localMember, false);
		applyDefaultKeys(localKeyboardDesign);
		GridRow localGridRow1 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout1 = new PageLayout(localGridRow1);
		localPageLayout1.placeKey(localMember, new KeyboardKey(9, StringResources.getSymbol(31)));
		PageLayout localPageLayout2 = new PageLayout(localGridRow1);
		localPageLayout2.placeKey(localMember, new KeyboardKey(10, StringResources.getSymbol(32)));
		PageLayout localPageLayout3 = new PageLayout(localGridRow1);
		localPageLayout3.placeKey(localMember, new KeyboardKey(11, StringResources.getSymbol(33)));
		PageLayout localPageLayout4 = new PageLayout(localGridRow1);
		localPageLayout4.placeKey(localMember, new KeyboardKey(12, StringResources.getSymbol(34)));
		PageLayout localPageLayout5 = new PageLayout(localGridRow1);
		localPageLayout5.placeKey(localMember, new KeyboardKey(13, StringResources.getSymbol(35)));
		GridRow localGridRow2 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout6 = new PageLayout(localGridRow2);
		// The cursor option is set on the key returned by placeKey, not on the cell; the options
		// follow no order across the row, so each key's option must be read at its call.
		localPageLayout6.placeKey(localMember, new KeyboardKey(8, StringResources.getSymbol(30))).setCursorOption(3);
		PageLayout localPageLayout7 = new PageLayout(localGridRow2);
		localPageLayout7.placeKey(localMember, new KeyboardKey(8, StringResources.getSymbol(29))).setCursorOption(2);
		PageLayout localPageLayout8 = new PageLayout(localGridRow2);
		localPageLayout8.placeKey(localMember, new KeyboardKey(8, StringResources.getSymbol(28))).setCursorOption(1);
		PageLayout localPageLayout9 = new PageLayout(localGridRow2);
		localPageLayout9.placeKey(localMember, new KeyboardKey(14, StringResources.getSymbol(43))).setMarkOption(9);
		PageLayout localPageLayout10 = new PageLayout(localGridRow2);
		localPageLayout10.placeKey(localMember, new KeyboardKey(14, StringResources.getSymbol(44))).setMarkOption(4);
		PageLayout localPageLayout11 = new PageLayout(localGridRow2);
		localPageLayout11.placeKey(localMember, new KeyboardKey(1, StringResources.getSymbol(0), KeySequence.ofChar(32)));
		GridRow localGridRow3 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout12 = new PageLayout(localGridRow3);
		localPageLayout12.placeKey(localMember, new KeyboardKey(8, StringResources.getSymbol(45))).setCursorOption(5);
		PageLayout localPageLayout13 = new PageLayout(localGridRow3);
		localPageLayout13.placeKey(localMember, new KeyboardKey(8, StringResources.getSymbol(27))).setCursorOption(0);
		PageLayout localPageLayout14 = new PageLayout(localGridRow3);
		localPageLayout14.placeKey(localMember, new KeyboardKey(8, StringResources.getSymbol(46))).setCursorOption(4);
		PageLayout localPageLayout15 = new PageLayout(localGridRow3);
		localPageLayout15.placeKey(localMember, new KeyboardKey(8, StringResources.getSymbol(39))).setCursorOption(8);
		PageLayout localPageLayout16 = new PageLayout(localGridRow3);
		localPageLayout16.placeKey(localMember, new KeyboardKey(8, StringResources.getSymbol(40))).setCursorOption(9);
		PageLayout localPageLayout17 = new PageLayout(localGridRow3);
		localPageLayout17.placeKey(localMember, new KeyboardKey(4, StringResources.getSymbol(7))).setDeleteOption(0);
		// Only the delete cell in this layout gets the accent style; the phone key, cursor, mark
		// and space cells keep the design's colours from applyDarkTheme.
		applyAccentStyle(localPageLayout17);
		if (save) KeyboardDatabase.addDesign(localKeyboardDesign);
		return localKeyboardDesign;
	}

	/**
	 * Builds three rows: 7 8 9 0, then 4 5 6 and a type-16 key, then 1 2 3 and delete. The locked
	 * flag takes effect only together with save, and then the single mode is hidden and locked
	 * before saveMode stores it. Example: (true, false) returns a design whose mode has neither
	 * flag set. No cell here gets the accent style.
	 */
	private static KeyboardDesign createNumericLayout(boolean locked, boolean save)
	{
		KeyboardDesign localKeyboardDesign = new KeyboardDesign(AppId.empty(), StringResources.getString2(ResourceIds2.numericLayoutName), 3, false, true, KeyboardDatabase.countDesigns());
		applyDarkTheme(localKeyboardDesign);
		if (save) KeyboardDatabase.saveDesign(localKeyboardDesign, false, false);
		Member localMember = localKeyboardDesign.getFirstMode();
		if (locked)
		{
			if (save)
			{
				// The flags are set on the Member before saveMode below, so the first stored copy
				// of the mode already has them.
				localMember.setHidden(true);
				localMember.setLocked(true);
			}
		}
		if (save) KeyboardDatabase.saveMode(localMember, false);
		applyDefaultKeys(localKeyboardDesign);
		GridRow localGridRow1 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout1 = new PageLayout(localGridRow1);
		localPageLayout1.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("7")));
		PageLayout localPageLayout2 = new PageLayout(localGridRow1);
		localPageLayout2.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("8")));
		PageLayout localPageLayout3 = new PageLayout(localGridRow1);
		localPageLayout3.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("9")));
		PageLayout localPageLayout4 = new PageLayout(localGridRow1);
		localPageLayout4.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("0")));
		GridRow localGridRow2 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout5 = new PageLayout(localGridRow2);
		localPageLayout5.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("4")));
		PageLayout localPageLayout6 = new PageLayout(localGridRow2);
		localPageLayout6.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("5")));
		PageLayout localPageLayout7 = new PageLayout(localGridRow2);
		localPageLayout7.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("6")));
		PageLayout localPageLayout8 = new PageLayout(localGridRow2);
		// The type-16 key closes the second row, so the rows have four, four and four cells, and
		// delete closes the third.
		localPageLayout8.placeKey(localMember, new KeyboardKey(16, StringResources.getSymbol(1))).setOutputs(StringResources.getSymbol(55), StringResources.getSymbol(53), StringResources.getSymbol(54), StringResources.getSymbol(13)).setRepeatEnabled(true);
		GridRow localGridRow3 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout9 = new PageLayout(localGridRow3);
		localPageLayout9.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("1")));
		PageLayout localPageLayout10 = new PageLayout(localGridRow3);
		localPageLayout10.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("2")));
		PageLayout localPageLayout11 = new PageLayout(localGridRow3);
		localPageLayout11.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("3")));
		PageLayout localPageLayout12 = new PageLayout(localGridRow3);
		localPageLayout12.placeKey(localMember, new KeyboardKey(4, StringResources.getSymbol(7))).setDeleteOption(0);
		if (save) KeyboardDatabase.addDesign(localKeyboardDesign);
		return localKeyboardDesign;
	}

	/**
	 * Builds four rows: , . + -, then 7 8 9 0, then 4 5 6 and a type-16 key, then 1 2 3 and
	 * delete, with the last two cells accented. With locked and save both true, the mode is marked
	 * portrait-number before saving. Magnifier usage 0 is set after the first save.
	 */
	private static KeyboardDesign createSymbolLayout(boolean locked, boolean save)
	{
		KeyboardDesign localKeyboardDesign = new KeyboardDesign(AppId.empty(), StringResources.getString2(ResourceIds2.symbolLayoutName), 4, false, true, KeyboardDatabase.countDesigns());
		applyDarkTheme(localKeyboardDesign);
		if (save) KeyboardDatabase.saveDesign(localKeyboardDesign, false, false);
		Member localMember = localKeyboardDesign.getFirstMode();
		if (locked)
		{
			if (save) localMember.setPortraitNumber(true);
		}
		if (save) KeyboardDatabase.saveMode(localMember, false);
		localKeyboardDesign.getMagnifier().setUsage(0);
		applyDefaultKeys(localKeyboardDesign);
		GridRow localGridRow1 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout1 = new PageLayout(localGridRow1);
		localPageLayout1.placeKey(localMember, new KeyboardKey(1, StringResources.textOf(",")));
		PageLayout localPageLayout2 = new PageLayout(localGridRow1);
		localPageLayout2.placeKey(localMember, new KeyboardKey(1, StringResources.textOf(".")));
		PageLayout localPageLayout3 = new PageLayout(localGridRow1);
		localPageLayout3.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("+")));
		PageLayout localPageLayout4 = new PageLayout(localGridRow1);
		localPageLayout4.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("-")));
		GridRow localGridRow2 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout5 = new PageLayout(localGridRow2);
		localPageLayout5.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("7")));
		PageLayout localPageLayout6 = new PageLayout(localGridRow2);
		localPageLayout6.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("8")));
		PageLayout localPageLayout7 = new PageLayout(localGridRow2);
		localPageLayout7.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("9")));
		PageLayout localPageLayout8 = new PageLayout(localGridRow2);
		localPageLayout8.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("0")));
		GridRow localGridRow3 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout9 = new PageLayout(localGridRow3);
		localPageLayout9.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("4")));
		PageLayout localPageLayout10 = new PageLayout(localGridRow3);
		localPageLayout10.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("5")));
		PageLayout localPageLayout11 = new PageLayout(localGridRow3);
		localPageLayout11.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("6")));
		PageLayout localPageLayout12 = new PageLayout(localGridRow3);
		localPageLayout12.placeKey(localMember, new KeyboardKey(16, StringResources.getSymbol(1))).setOutputs(StringResources.getSymbol(55), StringResources.getSymbol(53), StringResources.getSymbol(54), StringResources.getSymbol(13)).setRepeatEnabled(true);
		applyAccentStyle(localPageLayout12);
		GridRow localGridRow4 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout13 = new PageLayout(localGridRow4);
		localPageLayout13.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("1")));
		PageLayout localPageLayout14 = new PageLayout(localGridRow4);
		localPageLayout14.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("2")));
		PageLayout localPageLayout15 = new PageLayout(localGridRow4);
		localPageLayout15.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("3")));
		PageLayout localPageLayout16 = new PageLayout(localGridRow4);
		localPageLayout16.placeKey(localMember, new KeyboardKey(4, StringResources.getSymbol(7))).setDeleteOption(0);
		// The delete cell's shift key has an empty label and an empty second sequence but keeps
		// delete option 0 and the repeat values 333 and 88, unlike the other layouts, whose delete
		// shift keys show symbol 7.
		localPageLayout16.placeShiftKey(localMember, new KeyboardKey(4, KeySequence.empty(), KeySequence.empty())).setDeleteOption(0).setRepeatAfterFirstTouch(333).setRepeatPeriod(88);
		applyAccentStyle(localPageLayout16);
		if (save) KeyboardDatabase.addDesign(localKeyboardDesign);
		return localKeyboardDesign;
	}

	/**
	 * Builds one row of twelve cells: digits 0 to 9, a delete key and a type-16 key, the last two
	 * accented. The portrait and landscape heights 10 and 15, the sure-type zone and magnifier
	 * usage 0 are set after the first saveDesign. With locked and save both true, the mode is
	 * marked landscape-number.
	 */
	private static KeyboardDesign createPinLayout(boolean locked, boolean save)
	{
		KeyboardDesign localKeyboardDesign = new KeyboardDesign(AppId.empty(), StringResources.getString2(ResourceIds2.pinLayoutName), 1, false, true, KeyboardDatabase.countDesigns());
		applyDarkTheme(localKeyboardDesign);
		if (save) KeyboardDatabase.saveDesign(localKeyboardDesign, false, false);
		localKeyboardDesign.setKeyboardHeightPortrait(10);
		localKeyboardDesign.setKeyboardHeightLandscape(15);
		localKeyboardDesign.setSureTypeZonePercent(100);
		localKeyboardDesign.getMagnifier().setUsage(0);
		Member localMember = localKeyboardDesign.getFirstMode();
		if (locked)
		{
			// This builder sets a landscape flag only, while the symbol layout sets a portrait one
			// and the dial layout sets both, each only when save is also true.
			if (save) localMember.setLandscapeNumber(true);
		}
		if (save) KeyboardDatabase.saveMode(localMember, false);
		applyDefaultKeys(localKeyboardDesign);
		GridRow localGridRow1 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout1 = new PageLayout(localGridRow1);
		localPageLayout1.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("0")));
		PageLayout localPageLayout2 = new PageLayout(localGridRow1);
		localPageLayout2.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("1")));
		PageLayout localPageLayout3 = new PageLayout(localGridRow1);
		localPageLayout3.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("2")));
		PageLayout localPageLayout4 = new PageLayout(localGridRow1);
		localPageLayout4.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("3")));
		PageLayout localPageLayout5 = new PageLayout(localGridRow1);
		localPageLayout5.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("4")));
		PageLayout localPageLayout6 = new PageLayout(localGridRow1);
		localPageLayout6.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("5")));
		PageLayout localPageLayout7 = new PageLayout(localGridRow1);
		localPageLayout7.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("6")));
		PageLayout localPageLayout8 = new PageLayout(localGridRow1);
		localPageLayout8.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("7")));
		PageLayout localPageLayout9 = new PageLayout(localGridRow1);
		localPageLayout9.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("8")));
		PageLayout localPageLayout10 = new PageLayout(localGridRow1);
		localPageLayout10.placeKey(localMember, new KeyboardKey(1, StringResources.textOf("9")));
		PageLayout localPageLayout11 = new PageLayout(localGridRow1);
		localPageLayout11.placeKey(localMember, new KeyboardKey(4, StringResources.getSymbol(7))).setDeleteOption(0);
		applyAccentStyle(localPageLayout11);
		PageLayout localPageLayout12 = new PageLayout(localGridRow1);
		localPageLayout12.placeKey(localMember, new KeyboardKey(16, StringResources.getSymbol(1))).setOutputs(StringResources.getSymbol(55), StringResources.getSymbol(53), StringResources.getSymbol(54), StringResources.getSymbol(13)).setRepeatEnabled(true);
		applyAccentStyle(localPageLayout12);
		if (save) KeyboardDatabase.addDesign(localKeyboardDesign);
		return localKeyboardDesign;
	}

	/**
	 * Builds two modes. The first holds a dial pad whose digits 2 to 9 carry letter groups as alt
	 * keys; the second holds symbols reached through the '.-(' key, labelled '123' in the second
	 * mode to return. The rows are: * 0 # and that key, then 7 8 9, then 4 5 6 with a type-16 key,
	 * then 1 2 3 with delete. Hold duration 500 and magnifier usage 0 are set before the colours.
	 */
	private static KeyboardDesign createDialLayout(boolean locked, boolean save)
	{
		KeyboardDesign localKeyboardDesign = new KeyboardDesign(AppId.empty(), StringResources.getString2(ResourceIds2.dialLayoutName), 4, false, true, KeyboardDatabase.countDesigns());
		localKeyboardDesign.setDurationHold(500);
		localKeyboardDesign.getMagnifier().setUsage(0);
		applyDarkTheme(localKeyboardDesign);
		if (save) KeyboardDatabase.saveDesign(localKeyboardDesign, false, false);
		Member localMember1 = localKeyboardDesign.getFirstMode();
		if (locked)
		{
			if (save)
			{
				// With locked and save both true, the first mode is marked phone for portrait and
				// landscape before saveMode; otherwise neither flag is set.
				localMember1.setPortraitPhone(true);
				localMember1.setLandscapePhone(true);
			}
		}
		if (save) KeyboardDatabase.saveMode(localMember1, false);
		applyDefaultKeys(localKeyboardDesign);
		// The symbol mode is constructed after applyDefaultKeys and after the first mode was
		// saved, and it takes index 1 from getModes().size() as in the other builders.
		Member localMember2 = new Member(AppId.empty(), StringResources.getString2(ResourceIds2.symbolModeName), localKeyboardDesign, localKeyboardDesign.getModes().size());
		if (save) KeyboardDatabase.saveMode(localMember2, false);
		localKeyboardDesign.addMode(localMember2);
		GridRow localGridRow1 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout1 = new PageLayout(localGridRow1);
		localPageLayout1.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("*")));
		PageLayout localPageLayout2 = new PageLayout(localGridRow1);
		localPageLayout2.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("0")));
		// On the 0 cell, '+' is a shift key of type 1 in the first mode, while the second mode
		// places a key labelled with symbol 0 that passes symbol 32 as its second sequence.
		localPageLayout2.placeShiftKey(localMember1, new KeyboardKey(1, StringResources.textOf("+")));
		localPageLayout2.placeKey(localMember2, new KeyboardKey(1, StringResources.getSymbol(0), StringResources.getSymbol(32)));
		PageLayout localPageLayout3 = new PageLayout(localGridRow1);
		localPageLayout3.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("#")));
		// The cell for the mode keys passes 100 and 200 to the constructor, where the digit cells
		// pass nothing; both of its keys get the accent style through the cell.
		PageLayout localPageLayout4 = new PageLayout(localGridRow1, 100, 200);
		localPageLayout4.placeKey(localMember1, new KeyboardKey(2, StringResources.textOf(".-("), localKeyboardDesign, localMember2));
		localPageLayout4.placeKey(localMember2, new KeyboardKey(2, StringResources.textOf("123"), localKeyboardDesign, localMember1));
		applyAccentStyle(localPageLayout4);
		GridRow localGridRow2 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout5 = new PageLayout(localGridRow2);
		localPageLayout5.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("7")));
		// placeAltKey adds a second key in the same mode, labelled with the letter group and
		// passing symbol 47 as its second sequence. Digits 2 to 9 get their groups this way; 1, 0,
		// * and # get none.
		localPageLayout5.placeAltKey(localMember1, new KeyboardKey(1, StringResources.textOf("PQRS"), StringResources.getSymbol(47)));
		localPageLayout5.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("N")));
		PageLayout localPageLayout6 = new PageLayout(localGridRow2);
		localPageLayout6.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("8")));
		localPageLayout6.placeAltKey(localMember1, new KeyboardKey(1, StringResources.textOf("TUV"), StringResources.getSymbol(47)));
		localPageLayout6.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("+")));
		PageLayout localPageLayout7 = new PageLayout(localGridRow2);
		localPageLayout7.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("9")));
		localPageLayout7.placeAltKey(localMember1, new KeyboardKey(1, StringResources.textOf("WXYZ"), StringResources.getSymbol(47)));
		localPageLayout7.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf(";")));
		GridRow localGridRow3 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout8 = new PageLayout(localGridRow3);
		localPageLayout8.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("4")));
		localPageLayout8.placeAltKey(localMember1, new KeyboardKey(1, StringResources.textOf("GHI"), StringResources.getSymbol(47)));
		localPageLayout8.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("-")));
		PageLayout localPageLayout9 = new PageLayout(localGridRow3);
		localPageLayout9.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("5")));
		localPageLayout9.placeAltKey(localMember1, new KeyboardKey(1, StringResources.textOf("JKL"), StringResources.getSymbol(47)));
		localPageLayout9.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf(",")));
		PageLayout localPageLayout10 = new PageLayout(localGridRow3);
		localPageLayout10.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("6")));
		localPageLayout10.placeAltKey(localMember1, new KeyboardKey(1, StringResources.textOf("MNO"), StringResources.getSymbol(47)));
		localPageLayout10.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf(".")));
		PageLayout localPageLayout11 = new PageLayout(localGridRow3);
		localPageLayout11.placeKey(localMember1, new KeyboardKey(16, StringResources.getSymbol(1))).setOutputs(StringResources.getSymbol(55), StringResources.getSymbol(53), StringResources.getSymbol(54), StringResources.getSymbol(13)).setRepeatEnabled(true);
		localPageLayout11.placeKey(localMember2, new KeyboardKey(16, StringResources.getSymbol(1))).setOutputs(StringResources.getSymbol(55), StringResources.getSymbol(53), StringResources.getSymbol(54), StringResources.getSymbol(13)).setRepeatEnabled(true);
		applyAccentStyle(localPageLayout11);
		GridRow localGridRow4 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout12 = new PageLayout(localGridRow4);
		localPageLayout12.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("1")));
		localPageLayout12.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("(")));
		PageLayout localPageLayout13 = new PageLayout(localGridRow4);
		localPageLayout13.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("2")));
		localPageLayout13.placeAltKey(localMember1, new KeyboardKey(1, StringResources.textOf("ABC"), StringResources.getSymbol(47)));
		localPageLayout13.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("/")));
		PageLayout localPageLayout14 = new PageLayout(localGridRow4);
		localPageLayout14.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("3")));
		localPageLayout14.placeAltKey(localMember1, new KeyboardKey(1, StringResources.textOf("DEF"), StringResources.getSymbol(47)));
		localPageLayout14.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf(")")));
		PageLayout localPageLayout15 = new PageLayout(localGridRow4);
		localPageLayout15.placeKey(localMember1, new KeyboardKey(4, StringResources.getSymbol(7))).setDeleteOption(0);
		localPageLayout15.placeKey(localMember2, new KeyboardKey(4, StringResources.getSymbol(7))).setDeleteOption(0);
		applyAccentStyle(localPageLayout15);
		if (save) KeyboardDatabase.addDesign(localKeyboardDesign);
		return localKeyboardDesign;
	}

	/**
	 * Builds two modes in four rows: one row of mode, space, delete and type-16 cells, then three
	 * rows of keys whose labels list several characters over three lines, each with a shift key of
	 * the same text and an extra argument of 1. Only the first mode's letter keys depend on
	 * languageCode. The exact string "DE" adds umlauts and ß, any other non-null code gets the
	 * plain alphabet, and a null code throws NullPointerException at the first equals. There is no
	 * rule flag, and createLayoutOfType skips language rules for number 1.
	 */
	private static KeyboardDesign createTextLayout(String languageCode, boolean save)
	{
		KeyboardDesign localKeyboardDesign = new KeyboardDesign(AppId.empty(), StringResources.getString2(ResourceIds2.textLayoutName), 3, false, true, KeyboardDatabase.countDesigns());
		localKeyboardDesign.getMagnifier().setUsage(0);
		applyDarkTheme(localKeyboardDesign);
		if (save) KeyboardDatabase.saveDesign(localKeyboardDesign, false, false);
		localKeyboardDesign.setFontSize(25);
		localKeyboardDesign.setButtonSpacing(90);
		localKeyboardDesign.setSureTypeZonePercent(100);
		Member localMember1 = localKeyboardDesign.getFirstMode();
		if (save) KeyboardDatabase.saveMode(localMember1, false);
		Member localMember2 = new Member(AppId.empty(), StringResources.getString2(ResourceIds2.symbolModeName), localKeyboardDesign, localKeyboardDesign.getModes().size());
		if (save) KeyboardDatabase.saveMode(localMember2, false);
		localKeyboardDesign.addMode(localMember2);
		// Hold duration 0 here, as in both symbols layouts, while the dial layout sets 500; the
		// magnifier sizes follow applyDefaultKeys.
		localKeyboardDesign.setDurationHold(0);
		applyDefaultKeys(localKeyboardDesign);
		localKeyboardDesign.getMagnifier().setUpperWidth(75);
		localKeyboardDesign.getMagnifier().setCharWidth(25);
		localKeyboardDesign.getMagnifier().setHeight(40);
		localKeyboardDesign.getMagnifier().setFontSize(150);
		GridRow localGridRow1 = new GridRow(localKeyboardDesign);
		// The four cells of this row pass 100 and 60 to the constructor; only the space cell of
		// the row stays without the accent style.
		PageLayout localPageLayout1 = new PageLayout(localGridRow1, 100, 60);
		localPageLayout1.placeKey(localMember1, new KeyboardKey(2, StringResources.getSymbol(16), localKeyboardDesign, localMember2));
		localPageLayout1.placeKey(localMember2, new KeyboardKey(2, StringResources.getSymbol(17), localKeyboardDesign, localMember1));
		applyAccentStyle(localPageLayout1);
		PageLayout localPageLayout2 = new PageLayout(localGridRow1, 100, 60);
		localPageLayout2.placeKey(localMember1, new KeyboardKey(1, StringResources.getSymbol(0), KeySequence.ofChar(32)));
		localPageLayout2.placeKey(localMember2, new KeyboardKey(1, StringResources.getSymbol(0), KeySequence.ofChar(32)));
		PageLayout localPageLayout3 = new PageLayout(localGridRow1, 100, 60);
		localPageLayout3.placeKey(localMember1, new KeyboardKey(4, StringResources.getSymbol(7))).setDeleteOption(0);
		// In the second mode the delete key uses symbol 8 and delete option 1, while the first
		// mode uses symbol 7 and option 0; both modes' shift keys use option 0 with repeat values
		// 333 and 88.
		localPageLayout3.placeKey(localMember2, new KeyboardKey(4, StringResources.getSymbol(8))).setDeleteOption(1);
		localPageLayout3.placeShiftKey(localMember1, new KeyboardKey(4, StringResources.getSymbol(7), KeySequence.empty())).setDeleteOption(0).setRepeatAfterFirstTouch(333).setRepeatPeriod(88);
		localPageLayout3.placeShiftKey(localMember2, new KeyboardKey(4, StringResources.getSymbol(7), KeySequence.empty())).setDeleteOption(0).setRepeatAfterFirstTouch(333).setRepeatPeriod(88);
		applyAccentStyle(localPageLayout3);
		PageLayout localPageLayout4 = new PageLayout(localGridRow1, 100, 60);
		localPageLayout4.placeKey(localMember1, new KeyboardKey(16, StringResources.getSymbol(1))).setOutputs(StringResources.getSymbol(55), StringResources.getSymbol(53), StringResources.getSymbol(54), StringResources.getSymbol(13)).setRepeatEnabled(true);
		localPageLayout4.placeKey(localMember2, new KeyboardKey(16, StringResources.getSymbol(1))).setOutputs(StringResources.getSymbol(55), StringResources.getSymbol(53), StringResources.getSymbol(54), StringResources.getSymbol(13)).setRepeatEnabled(true);
		applyAccentStyle(localPageLayout4);
		GridRow localGridRow = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout5 = new PageLayout(localGridRow);
		// The comparison is case-sensitive, so "de" or "De" takes the else branch, and every
		// language check in this builder and the symbols builders compares the same way.
		if (languageCode.equals("DE"))
		{
			localPageLayout5.placeKey(localMember1, new KeyboardKey(0, new KeySequence("a ä b c\nd e f\ng h i"), localPageLayout5));
			localPageLayout5.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("a ä b c\nd e f\ng h i"), localPageLayout5, 1));
		}
		else
		{
			localPageLayout5.placeKey(localMember1, new KeyboardKey(5, new KeySequence("a b c\nd e f\ng h i"), localPageLayout5));
			localPageLayout5.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("a b c\nd e f\ng h i"), localPageLayout5, 1));
		}
		// The second mode's keys on these letter cells do not depend on languageCode; they carry
		// groups of brackets and signs in the second row and code-point groups in the third.
		localPageLayout5.placeKey(localMember2, new KeyboardKey(0, new KeySequence("< > ( )\n[ ] { }\n§ % & |"), localPageLayout5));
		localPageLayout5.placeShiftKey(localMember2, new KeyboardKey(5, new KeySequence("< > ( )\n[ ] { }\n§ % & |"), localPageLayout5, 1));
		PageLayout localPageLayout6 = new PageLayout(localGridRow);
		if (languageCode.equals("DE"))
		{
			localPageLayout6.placeKey(localMember1, new KeyboardKey(0, new KeySequence("j k l\nm n o ö\np q r"), localPageLayout6));
			localPageLayout6.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("j k l\nm n o ö\np q r"), localPageLayout6, 1));
		}
		else
		{
			localPageLayout6.placeKey(localMember1, new KeyboardKey(5, new KeySequence("j k l\nm n o\np q r"), localPageLayout6));
			localPageLayout6.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("j k l\nm n o\np q r"), localPageLayout6, 1));
		}
		localPageLayout6.placeKey(localMember2, new KeyboardKey(0, new KeySequence("* # ' -\n_ ² ³ ^\n| µ ~ ´"), localPageLayout6));
		localPageLayout6.placeShiftKey(localMember2, new KeyboardKey(5, new KeySequence("* # ' -\n_ ² ³ ^\n| µ ~ ´"), localPageLayout6, 1));
		PageLayout localPageLayout7 = new PageLayout(localGridRow);
		if (languageCode.equals("DE"))
		{
			localPageLayout7.placeKey(localMember1, new KeyboardKey(5, new KeySequence("s ß t u\nü v w\nx y z"), localPageLayout7));
			localPageLayout7.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("s ß t u\nü v w\nx y z"), localPageLayout7, 1));
		}
		else
		{
			localPageLayout7.placeKey(localMember1, new KeyboardKey(5, new KeySequence("s t u\nv w x\ny z"), localPageLayout7));
			localPageLayout7.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("s t u\nv w x\ny z"), localPageLayout7, 1));
		}
		localPageLayout7.placeKey(localMember2, new KeyboardKey(0, new KeySequence("@ ° € $\n+ - / \\\nthx"), localPageLayout7));
		localPageLayout7.placeShiftKey(localMember2, new KeyboardKey(5, new KeySequence("@ ° € $\n+ - / \\\nthx"), localPageLayout7, 1));
		PageLayout localPageLayout8 = new PageLayout(localGridRow);
		// The punctuation cell has the same text in both modes, main and shift key alike, and it
		// is the only cell of the row to get the accent style.
		localPageLayout8.placeKey(localMember1, new KeyboardKey(5, new KeySequence(". , ! ?\n: ; ( )\n= @ / \""), localPageLayout8));
		localPageLayout8.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence(". , ! ?\n: ; ( )\n= @ / \""), localPageLayout8, 1));
		localPageLayout8.placeKey(localMember2, new KeyboardKey(5, new KeySequence(". , ! ?\n: ; ( )\n= @ / \""), localPageLayout8));
		localPageLayout8.placeShiftKey(localMember2, new KeyboardKey(5, new KeySequence(". , ! ?\n: ; ( )\n= @ / \""), localPageLayout8, 1));
		applyAccentStyle(localPageLayout8);
		GridRow localGridRow3 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout9 = new PageLayout(localGridRow3);
		if (languageCode.equals("DE"))
		{
			localPageLayout9.placeKey(localMember1, new KeyboardKey(5, new KeySequence("A Ä B C\nD E F\nG H I"), localPageLayout9));
			localPageLayout9.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("A Ä B C\nD E F\nG H I"), localPageLayout9, 1));
		}
		else
		{
			localPageLayout9.placeKey(localMember1, new KeyboardKey(5, new KeySequence("A B C\nD E F\nG H I"), localPageLayout9));
			localPageLayout9.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("A B C\nD E F\nG H I"), localPageLayout9, 1));
		}
		// String.format turns each KeySequence into text through its toString for every %s,
		// producing three lines of four code points, twelve in all. Fewer arguments than %s slots
		// would throw MissingFormatArgumentException, and extra ones would be ignored. Font size
		// 90 is set on the main key only, not on its shift key.
		localPageLayout9.placeKey(localMember2, new KeyboardKey(5, new KeySequence(String.format("%s %s %s %s\n%s %s %s %s\n%s %s %s %s", new Object[] { KeySequence.ofChar(128512), KeySequence.ofChar(128513), KeySequence.ofChar(128514), KeySequence.ofChar(128515), KeySequence.ofChar(128516), KeySequence.ofChar(128517), KeySequence.ofChar(128518), KeySequence.ofChar(128519), KeySequence.ofChar(128520), KeySequence.ofChar(128521), KeySequence.ofChar(128522), KeySequence.ofChar(128523) })), localPageLayout9)).setSymbolFontSize(90);
		localPageLayout9.placeShiftKey(localMember2, new KeyboardKey(5, new KeySequence(String.format("%s %s %s %s\n%s %s %s %s\n%s %s %s %s", new Object[] { KeySequence.ofChar(128512), KeySequence.ofChar(128513), KeySequence.ofChar(128514), KeySequence.ofChar(128515), KeySequence.ofChar(128516), KeySequence.ofChar(128517), KeySequence.ofChar(128518), KeySequence.ofChar(128519), KeySequence.ofChar(128520), KeySequence.ofChar(128521), KeySequence.ofChar(128522), KeySequence.ofChar(128523) })), localPageLayout9, 1));
		PageLayout localPageLayout10 = new PageLayout(localGridRow3);
		if (languageCode.equals("DE"))
		{
			localPageLayout10.placeKey(localMember1, new KeyboardKey(5, new KeySequence("J K L\nM N O Ö\nP Q R"), localPageLayout10));
			localPageLayout10.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("J K L\nM N O Ö\nP Q R"), localPageLayout10, 1));
		}
		else
		{
			localPageLayout10.placeKey(localMember1, new KeyboardKey(5, new KeySequence("J K L\nM N O\nP Q R"), localPageLayout10));
			localPageLayout10.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("J K L\nM N O\nP Q R"), localPageLayout10, 1));
		}
		// The same three-line, four-per-line format is used with the next twelve code points from
		// the table, so each second-mode key in this row covers its own range of code points.
		localPageLayout10.placeKey(localMember2, new KeyboardKey(5, new KeySequence(String.format("%s %s %s %s\n%s %s %s %s\n%s %s %s %s", new Object[] { KeySequence.ofChar(128524), KeySequence.ofChar(128525), KeySequence.ofChar(128526), KeySequence.ofChar(128528), KeySequence.ofChar(128529), KeySequence.ofChar(128530), KeySequence.ofChar(128531), KeySequence.ofChar(128532), KeySequence.ofChar(128533), KeySequence.ofChar(128534), KeySequence.ofChar(128535), KeySequence.ofChar(128536) })), localPageLayout10)).setSymbolFontSize(90);
		localPageLayout10.placeShiftKey(localMember2, new KeyboardKey(5, new KeySequence(String.format("%s %s %s %s\n%s %s %s %s\n%s %s %s %s", new Object[] { KeySequence.ofChar(128524), KeySequence.ofChar(128525), KeySequence.ofChar(128526), KeySequence.ofChar(128528), KeySequence.ofChar(128529), KeySequence.ofChar(128530), KeySequence.ofChar(128531), KeySequence.ofChar(128532), KeySequence.ofChar(128533), KeySequence.ofChar(128534), KeySequence.ofChar(128535), KeySequence.ofChar(128536) })), localPageLayout10, 1));
		PageLayout localPageLayout11 = new PageLayout(localGridRow3);
		if (languageCode.equals("DE"))
		{
			localPageLayout11.placeKey(localMember1, new KeyboardKey(5, new KeySequence("S T U\nÜ V W\nX Y Z"), localPageLayout11));
			localPageLayout11.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("S T U\nÜ V W\nX Y Z"), localPageLayout11, 1));
		}
		else
		{
			localPageLayout11.placeKey(localMember1, new KeyboardKey(5, new KeySequence("S T U\nV W X\nY Z"), localPageLayout11));
			localPageLayout11.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("S T U\nV W X\nY Z"), localPageLayout11, 1));
		}
		localPageLayout11.placeKey(localMember2, new KeyboardKey(5, new KeySequence(String.format("%s %s %s %s\n%s %s %s %s\n%s %s %s %s", new Object[] { KeySequence.ofChar(128537), KeySequence.ofChar(128538), KeySequence.ofChar(128539), KeySequence.ofChar(128540), KeySequence.ofChar(128541), KeySequence.ofChar(128542), KeySequence.ofChar(128543), KeySequence.ofChar(128544), KeySequence.ofChar(128545), KeySequence.ofChar(128546), KeySequence.ofChar(128547), KeySequence.ofChar(128548) })), localPageLayout11)).setSymbolFontSize(90);
		localPageLayout11.placeShiftKey(localMember2, new KeyboardKey(5, new KeySequence(String.format("%s %s %s %s\n%s %s %s %s\n%s %s %s %s", new Object[] { KeySequence.ofChar(128537), KeySequence.ofChar(128538), KeySequence.ofChar(128539), KeySequence.ofChar(128540), KeySequence.ofChar(128541), KeySequence.ofChar(128542), KeySequence.ofChar(128543), KeySequence.ofChar(128544), KeySequence.ofChar(128545), KeySequence.ofChar(128546), KeySequence.ofChar(128547), KeySequence.ofChar(128548) })), localPageLayout11, 1));
		PageLayout localPageLayout12 = new PageLayout(localGridRow3);
		// In the first mode one key lists all ten digits and + -, with the same text on its shift
		// key, while the second mode's key on this cell continues the code-point groups.
		localPageLayout12.placeKey(localMember1, new KeyboardKey(5, new KeySequence("1 2 3 4\n5 6 7 8\n9 0 + -"), localPageLayout12));
		localPageLayout12.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("1 2 3 4\n5 6 7 8\n9 0 + -"), localPageLayout12, 1));
		localPageLayout12.placeKey(localMember2, new KeyboardKey(5, new KeySequence(String.format("%s %s %s %s\n%s %s %s %s\n%s %s %s %s", new Object[] { KeySequence.ofChar(128549), KeySequence.ofChar(128550), KeySequence.ofChar(128551), KeySequence.ofChar(128552), KeySequence.ofChar(128553), KeySequence.ofChar(128554), KeySequence.ofChar(128555), KeySequence.ofChar(128556), KeySequence.ofChar(128557), KeySequence.ofChar(128558), KeySequence.ofChar(128559), KeySequence.ofChar(128560) })), localPageLayout12)).setSymbolFontSize(90);
		localPageLayout12.placeShiftKey(localMember2, new KeyboardKey(5, new KeySequence(String.format("%s %s %s %s\n%s %s %s %s\n%s %s %s %s", new Object[] { KeySequence.ofChar(128549), KeySequence.ofChar(128550), KeySequence.ofChar(128551), KeySequence.ofChar(128552), KeySequence.ofChar(128553), KeySequence.ofChar(128554), KeySequence.ofChar(128555), KeySequence.ofChar(128556), KeySequence.ofChar(128557), KeySequence.ofChar(128558), KeySequence.ofChar(128559), KeySequence.ofChar(128560) })), localPageLayout12, 1));
		if (save) KeyboardDatabase.addDesign(localKeyboardDesign);
		return localKeyboardDesign;
	}

	/**
	 * Builds the TYPE_STANDARD one of the two symbols layouts: two modes with contrast colours, a
	 * first row of the mode key, punctuation and delete cells, and two rows of three keys per mode
	 * whose labels list several characters. The shift key of each letter cell lists the same
	 * groups with the three lines reversed; for example "a b c\nd e f\ng h i" becomes "g h i\nd e
	 * f\na b c". createSymbolsLayoutAlt builds the same keys under TYPE_COMPACT and moves the mode
	 * cell to the end of the last row.
	 */
	private static KeyboardDesign createSymbolsLayout(String languageCode, boolean locked, boolean save)
	{
		KeyboardDesign localKeyboardDesign = new KeyboardDesign(AppId.empty(), StringResources.getString2(ResourceIds2.symbolsLayoutName), 3, false, true, KeyboardDatabase.countDesigns());
		// setType is the only design setting that differs from createSymbolsLayoutAlt; font size
		// 30, hold 0, sure-type zone 100, button spacing 90 and round corners 25 are the same in
		// both builders.
		localKeyboardDesign.setType(KeyboardDesign.TYPE_STANDARD);
		localKeyboardDesign.setFontSize(30);
		localKeyboardDesign.setDurationHold(0);
		localKeyboardDesign.setSureTypeZonePercent(100);
		localKeyboardDesign.setButtonSpacing(90);
		localKeyboardDesign.setKeyRoundCorners(25);
		applyContrastTheme(localKeyboardDesign);
		if (save) KeyboardDatabase.saveDesign(localKeyboardDesign, false, false);
		Member localMember1 = localKeyboardDesign.getFirstMode();
		// With locked and save both true, the first mode is flagged as text for portrait and
		// landscape before saveMode; if either flag is false, neither is set. The same rule
		// appears in the alpha, qwerty and alternative symbols builders.
		if (locked)
		{
			if (save)
			{
				localMember1.setPortraitText(true);
				localMember1.setLandscapeText(true);
			}
		}
		if (save) KeyboardDatabase.saveMode(localMember1, false);
		Member localMember2 = new Member(AppId.empty(), StringResources.getString2(ResourceIds2.symbolModeName), localKeyboardDesign, localKeyboardDesign.getModes().size());
		if (save) KeyboardDatabase.saveMode(localMember2, false);
		localKeyboardDesign.addMode(localMember2);
		applyDefaultKeys(localKeyboardDesign);
		localKeyboardDesign.getMagnifier().setUsage(0);
		GridRow localGridRow1 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout1 = new PageLayout(localGridRow1, 100, 75);
		// The two mode keys sit first in the row; '1-:' in the first mode points at the second
		// mode and 'Abc' in the second points back at the first.
		localPageLayout1.placeKey(localMember1, new KeyboardKey(2, StringResources.textOf("1-:"), localKeyboardDesign, localMember2));
		localPageLayout1.placeKey(localMember2, new KeyboardKey(2, StringResources.textOf("Abc"), localKeyboardDesign, localMember1));
		PageLayout localPageLayout2 = new PageLayout(localGridRow1, 100, 75);
		// The label ends with symbol 0 after '. ', joined by string concatenation, so KeySequence
		// receives the symbol's string form. The font size 80 and the vertical correction -7 are
		// set on the main key only.
		KeyboardKey localKeyboardKey1 = localPageLayout2.placeKey(localMember1, new KeyboardKey(0, new KeySequence("? , !\n. " + StringResources.getSymbol(0)), localPageLayout2));
		localKeyboardKey1.setSymbolFontSize(80);
		localKeyboardKey1.setSymbolYCorrection(-7);
		// The shift key puts '. ' and symbol 0 on the first line. The two statements after it
		// reach into its popup, take the first row and that row's second cell, switch off
		// same-as-output and set the output to a single space with reload. They depend on the
		// popup having at least two cells in its first row once placeShiftKey returns, or get(1)
		// fails.
		KeyboardKey localKeyboardKey2 = localPageLayout2.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence(". " + StringResources.getSymbol(0) + "\n? , !"), localPageLayout2, 1));
		((GridCell)((GridColumn)localKeyboardKey2.getPopup().getKeyRows().get(0)).getCells().get(1)).getPopupFunction().setSameAsOutput(false);
		((GridCell)((GridColumn)localKeyboardKey2.getPopup().getKeyRows().get(0)).getCells().get(1)).getPopupFunction().setOutputAndReload(new KeySequence(" "));
		localPageLayout2.placeKey(localMember2, new KeyboardKey(0, StringResources.getSymbol(14)));
		// addPage(1, localMember2, null, 0, 2) gives the second mode's key on this cell a page of
		// extra keys. Each addKeyAt returns a key whose popup function then gets a delete option:
		// 2, 3, 5 and 6 in order, with cursor options 3 and 1 on the last two as well.
		KeyboardPage localKeyboardPage3 = localPageLayout2.addPage(1, localMember2, null, 0, 2);
		localKeyboardPage3.addKeyAt(0, 9, StringResources.getSymbol(31), KeySequence.empty(), 100, 100).getPopupFunction().setDeleteOption(2);
		localKeyboardPage3.addKeyAt(0, 10, StringResources.getSymbol(32), KeySequence.empty(), 100, 100).getPopupFunction().setDeleteOption(3);
		localKeyboardPage3.addKeyAt(1, 8, StringResources.getSymbol(30), KeySequence.empty(), 100, 100).getPopupFunction().setDeleteOption(5).setCursorOption(3);
		localKeyboardPage3.addKeyAt(1, 8, StringResources.getSymbol(28), KeySequence.empty(), 100, 100).getPopupFunction().setDeleteOption(6).setCursorOption(1);
		PageLayout localPageLayout3 = new PageLayout(localGridRow1, 100, 75);
		localPageLayout3.placeKey(localMember1, new KeyboardKey(4, StringResources.getSymbol(7))).setDeleteOption(0);
		localPageLayout3.placeKey(localMember2, new KeyboardKey(0, StringResources.getSymbol(9)));
		// A second page, this one on the delete cell in the second mode, holds five keys labelled
		// from resource strings, with delete options 4, 2, 3, 5 and 6 and font size 80. The first
		// key is added with 100 and 200 as its last two numbers, and the rest with 100 and 100.
		KeyboardPage localKeyboardPage4 = localPageLayout3.addPage(1, localMember2, null, 0, 2);
		localKeyboardPage4.addKeyAt(0, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction4Label)), KeySequence.empty(), 100, 200).getPopupFunction().setDeleteOption(4).setSymbolFontSize(80);
		localKeyboardPage4.addKeyAt(0, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction2Label)), KeySequence.empty(), 100, 100).getPopupFunction().setDeleteOption(2).setSymbolFontSize(80);
		localKeyboardPage4.addKeyAt(0, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction3Label)), KeySequence.empty(), 100, 100).getPopupFunction().setDeleteOption(3).setSymbolFontSize(80);
		localKeyboardPage4.addKeyAt(1, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction5Label)), KeySequence.empty(), 100, 100).getPopupFunction().setDeleteOption(5).setSymbolFontSize(80);
		localKeyboardPage4.addKeyAt(1, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction6Label)), KeySequence.empty(), 100, 100).getPopupFunction().setDeleteOption(6).setSymbolFontSize(80);
		GridRow localGridRow2 = new GridRow(localKeyboardDesign);
		// Letter cells pass 100 and 150 to the constructor. The language checks change only the
		// first mode's letter groups, while the second mode's symbol groups are the same for every
		// languageCode.
		PageLayout localPageLayout4 = new PageLayout(localGridRow2, 100, 150);
		if (languageCode.equals("DE"))
		{
			localPageLayout4.placeKey(localMember1, new KeyboardKey(0, new KeySequence("aäbc\nd e f\ng h i"), localPageLayout4));
			localPageLayout4.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("g h i\nd e f\na ä b c"), localPageLayout4, 1));
		}
		else
		{
			localPageLayout4.placeKey(localMember1, new KeyboardKey(0, new KeySequence("a b c\nd e f\ng h i"), localPageLayout4));
			localPageLayout4.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("g h i\nd e f\na b c"), localPageLayout4, 1));
		}
		localPageLayout4.placeKey(localMember2, new KeyboardKey(0, new KeySequence("' ~ °\n[ ] {\n< > }"), localPageLayout4));
		localPageLayout4.placeShiftKey(localMember2, new KeyboardKey(5, new KeySequence("< > }\n[ ] {\n' ~ °"), localPageLayout4, 1));
		PageLayout localPageLayout5 = new PageLayout(localGridRow2, 100, 150);
		if (languageCode.equals("DE"))
		{
			localPageLayout5.placeKey(localMember1, new KeyboardKey(0, new KeySequence("j k l\nm n o\nöpqr"), localPageLayout5));
			localPageLayout5.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("ö p q r\nm n o\nj k l"), localPageLayout5, 1));
		}
		else
		{
			localPageLayout5.placeKey(localMember1, new KeyboardKey(0, new KeySequence("j k l\nm n o\np q r"), localPageLayout5));
			localPageLayout5.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("p q r\nm n o\nj k l"), localPageLayout5, 1));
		}
		localPageLayout5.placeKey(localMember2, new KeyboardKey(0, new KeySequence("+ - *\n( ) =\n\" $ €"), localPageLayout5));
		localPageLayout5.placeShiftKey(localMember2, new KeyboardKey(5, new KeySequence("\" $ €\n( ) =\n+ - *"), localPageLayout5, 1));
		PageLayout localPageLayout6 = new PageLayout(localGridRow2, 100, 150);
		if (languageCode.equals("DE"))
		{
			localPageLayout6.placeKey(localMember1, new KeyboardKey(0, new KeySequence("sßtu\nü v w\nx y z"), localPageLayout6));
			localPageLayout6.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("x y z\nü v w\ns ß t u"), localPageLayout6, 1));
		}
		else
		{
			localPageLayout6.placeKey(localMember1, new KeyboardKey(0, new KeySequence("s t u\nv w x\ny z"), localPageLayout6));
			localPageLayout6.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("y z\nv w x\ns t u"), localPageLayout6, 1));
		}
		localPageLayout6.placeKey(localMember2, new KeyboardKey(0, new KeySequence("@ : ;\n/ \\ &\n| % #"), localPageLayout6));
		localPageLayout6.placeShiftKey(localMember2, new KeyboardKey(5, new KeySequence("| % #\n/ \\ &\n@ : ;"), localPageLayout6, 1));
		GridRow localGridRow4 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout7 = new PageLayout(localGridRow4, 100, 150);
		if (languageCode.equals("DE"))
		{
			localPageLayout7.placeKey(localMember1, new KeyboardKey(0, new KeySequence("AÄBC\nD E F\nG H I"), localPageLayout7));
			localPageLayout7.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("G H I\nD E F\nA Ä B C"), localPageLayout7, 1));
		}
		else
		{
			localPageLayout7.placeKey(localMember1, new KeyboardKey(0, new KeySequence("A B C\nD E F\nG H I"), localPageLayout7));
			localPageLayout7.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("G H I\nD E F\nA B C"), localPageLayout7, 1));
		}
		// The second mode's keys on the uppercase row take their labels from symbols 56 to 59
		// rather than literal strings, with font size 70 set on the main keys only.
		localPageLayout7.placeKey(localMember2, new KeyboardKey(0, StringResources.getSymbol(56), localPageLayout7)).setSymbolFontSize(70);
		localPageLayout7.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.getSymbol(57), localPageLayout7, 1));
		PageLayout localPageLayout8 = new PageLayout(localGridRow4, 100, 150);
		if (languageCode.equals("DE"))
		{
			localPageLayout8.placeKey(localMember1, new KeyboardKey(0, new KeySequence("J K L\nMNO\nÖPQR"), localPageLayout8));
			localPageLayout8.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("Ö P Q R\nM N O\nJ K L"), localPageLayout8, 1));
		}
		else
		{
			localPageLayout8.placeKey(localMember1, new KeyboardKey(0, new KeySequence("J K L\nMNO\nP Q R"), localPageLayout8));
			localPageLayout8.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("P Q R\nM N O\nJ K L"), localPageLayout8, 1));
		}
		localPageLayout8.placeKey(localMember2, new KeyboardKey(0, StringResources.getSymbol(58), localPageLayout8)).setSymbolFontSize(70);
		localPageLayout8.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.getSymbol(59), localPageLayout8, 1));
		PageLayout localPageLayout9 = new PageLayout(localGridRow4, 100, 150);
		if (languageCode.equals("DE"))
		{
			localPageLayout9.placeKey(localMember1, new KeyboardKey(0, new KeySequence("S T U\nÜVW\nX Y Z"), localPageLayout9));
			localPageLayout9.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("X Y Z\nÜ V W\nS T U"), localPageLayout9, 1));
		}
		else
		{
			localPageLayout9.placeKey(localMember1, new KeyboardKey(0, new KeySequence("S T U\nVWX\nY Z"), localPageLayout9));
			localPageLayout9.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("Y Z\nV W X\nS T U"), localPageLayout9, 1));
		}
		localPageLayout9.placeKey(localMember2, new KeyboardKey(0, new KeySequence("1 2 3\n4567\n8 9 0"), localPageLayout9));
		localPageLayout9.placeShiftKey(localMember2, new KeyboardKey(5, new KeySequence("8 9 0\n4 5 6 7\n1 2 3"), localPageLayout9, 1));
		// The design is registered only when save is true, after every page and key has been
		// added; createLayoutOfType applies no language rules to number 10.
		if (save) KeyboardDatabase.addDesign(localKeyboardDesign);
		return localKeyboardDesign;
	}

	/**
	 * Builds the same key content as createSymbolsLayout under TYPE_COMPACT. Its first row holds
	 * only the punctuation and delete cells, and the mode cell, built with 75 and 150, ends the
	 * last letter row instead of starting the first. createAllLayouts uses this variant unless
	 * DesignerApp is in compact mode with the feature disabled. Both symbols builders name their
	 * design with symbolsLayoutName.
	 */
	private static KeyboardDesign createSymbolsLayoutAlt(String languageCode, boolean locked, boolean save)
	{
		KeyboardDesign localKeyboardDesign = new KeyboardDesign(AppId.empty(), StringResources.getString2(ResourceIds2.symbolsLayoutName), 3, false, true, KeyboardDatabase.countDesigns());
		localKeyboardDesign.setType(KeyboardDesign.TYPE_COMPACT);
		localKeyboardDesign.setFontSize(30);
		localKeyboardDesign.setDurationHold(0);
		localKeyboardDesign.setSureTypeZonePercent(100);
		localKeyboardDesign.setButtonSpacing(90);
		localKeyboardDesign.setKeyRoundCorners(25);
		applyContrastTheme(localKeyboardDesign);
		if (save) KeyboardDatabase.saveDesign(localKeyboardDesign, false, false);
		Member localMember1 = localKeyboardDesign.getFirstMode();
		if (locked)
		{
			if (save)
			{
				localMember1.setPortraitText(true);
				localMember1.setLandscapeText(true);
			}
		}
		if (save) KeyboardDatabase.saveMode(localMember1, false);
		Member localMember2 = new Member(AppId.empty(), StringResources.getString2(ResourceIds2.symbolModeName), localKeyboardDesign, localKeyboardDesign.getModes().size());
		if (save) KeyboardDatabase.saveMode(localMember2, false);
		localKeyboardDesign.addMode(localMember2);
		applyDefaultKeys(localKeyboardDesign);
		localKeyboardDesign.getMagnifier().setUsage(0);
		GridRow localGridRow1 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout1 = new PageLayout(localGridRow1, 100, 75);
		// The punctuation cell is the first cell of the row here, so item indices in this row are
		// one lower than in createSymbolsLayout; its popup change below is the same.
		KeyboardKey localKeyboardKey1 = localPageLayout1.placeKey(localMember1, new KeyboardKey(0, new KeySequence("? , !\n. " + StringResources.getSymbol(0)), localPageLayout1));
		localKeyboardKey1.setSymbolFontSize(80);
		localKeyboardKey1.setSymbolYCorrection(-7);
		// As in createSymbolsLayout, the two statements after this call set the second cell of the
		// popup's first row to emit a single space instead of its own label.
		KeyboardKey localKeyboardKey2 = localPageLayout1.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence(". " + StringResources.getSymbol(0) + "\n? , !"), localPageLayout1, 1));
		((GridCell)((GridColumn)localKeyboardKey2.getPopup().getKeyRows().get(0)).getCells().get(1)).getPopupFunction().setSameAsOutput(false);
		((GridCell)((GridColumn)localKeyboardKey2.getPopup().getKeyRows().get(0)).getCells().get(1)).getPopupFunction().setOutputAndReload(new KeySequence(" "));
		localPageLayout1.placeKey(localMember2, new KeyboardKey(0, StringResources.getSymbol(14)));
		// The second mode's pages on the punctuation and delete cells repeat createSymbolsLayout's
		// pages argument for argument.
		KeyboardPage localKeyboardPage3 = localPageLayout1.addPage(1, localMember2, null, 0, 2);
		localKeyboardPage3.addKeyAt(0, 9, StringResources.getSymbol(31), KeySequence.empty(), 100, 100).getPopupFunction().setDeleteOption(2);
		localKeyboardPage3.addKeyAt(0, 10, StringResources.getSymbol(32), KeySequence.empty(), 100, 100).getPopupFunction().setDeleteOption(3);
		localKeyboardPage3.addKeyAt(1, 8, StringResources.getSymbol(30), KeySequence.empty(), 100, 100).getPopupFunction().setDeleteOption(5).setCursorOption(3);
		localKeyboardPage3.addKeyAt(1, 8, StringResources.getSymbol(28), KeySequence.empty(), 100, 100).getPopupFunction().setDeleteOption(6).setCursorOption(1);
		PageLayout localPageLayout3 = new PageLayout(localGridRow1, 100, 75);
		localPageLayout3.placeKey(localMember1, new KeyboardKey(4, StringResources.getSymbol(7))).setDeleteOption(0);
		localPageLayout3.placeKey(localMember2, new KeyboardKey(0, StringResources.getSymbol(9)));
		KeyboardPage localKeyboardPage4 = localPageLayout3.addPage(1, localMember2, null, 0, 2);
		localKeyboardPage4.addKeyAt(0, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction4Label)), KeySequence.empty(), 100, 200).getPopupFunction().setDeleteOption(4).setSymbolFontSize(80);
		localKeyboardPage4.addKeyAt(0, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction2Label)), KeySequence.empty(), 100, 100).getPopupFunction().setDeleteOption(2).setSymbolFontSize(80);
		localKeyboardPage4.addKeyAt(0, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction3Label)), KeySequence.empty(), 100, 100).getPopupFunction().setDeleteOption(3).setSymbolFontSize(80);
		localKeyboardPage4.addKeyAt(1, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction5Label)), KeySequence.empty(), 100, 100).getPopupFunction().setDeleteOption(5).setSymbolFontSize(80);
		localKeyboardPage4.addKeyAt(1, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction6Label)), KeySequence.empty(), 100, 100).getPopupFunction().setDeleteOption(6).setSymbolFontSize(80);
		GridRow localGridRow2 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout4 = new PageLayout(localGridRow2, 100, 150);
		if (languageCode.equals("DE"))
		{
			localPageLayout4.placeKey(localMember1, new KeyboardKey(0, new KeySequence("aäbc\nd e f\ng h i"), localPageLayout4));
			localPageLayout4.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("g h i\nd e f\na ä b c"), localPageLayout4, 1));
		}
		else
		{
			localPageLayout4.placeKey(localMember1, new KeyboardKey(0, new KeySequence("a b c\nd e f\ng h i"), localPageLayout4));
			localPageLayout4.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("g h i\nd e f\na b c"), localPageLayout4, 1));
		}
		localPageLayout4.placeKey(localMember2, new KeyboardKey(0, new KeySequence("' ~ °\n[ ] {\n< > }"), localPageLayout4));
		localPageLayout4.placeShiftKey(localMember2, new KeyboardKey(5, new KeySequence("< > }\n[ ] {\n' ~ °"), localPageLayout4, 1));
		PageLayout localPageLayout5 = new PageLayout(localGridRow2, 100, 150);
		if (languageCode.equals("DE"))
		{
			localPageLayout5.placeKey(localMember1, new KeyboardKey(0, new KeySequence("j k l\nm n o\nöpqr"), localPageLayout5));
			localPageLayout5.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("ö p q r\nm n o\nj k l"), localPageLayout5, 1));
		}
		else
		{
			localPageLayout5.placeKey(localMember1, new KeyboardKey(0, new KeySequence("j k l\nm n o\np q r"), localPageLayout5));
			localPageLayout5.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("p q r\nm n o\nj k l"), localPageLayout5, 1));
		}
		localPageLayout5.placeKey(localMember2, new KeyboardKey(0, new KeySequence("+ - *\n( ) =\n\" $ €"), localPageLayout5));
		localPageLayout5.placeShiftKey(localMember2, new KeyboardKey(5, new KeySequence("\" $ €\n( ) =\n+ - *"), localPageLayout5, 1));
		PageLayout localPageLayout6 = new PageLayout(localGridRow2, 100, 150);
		if (languageCode.equals("DE"))
		{
			localPageLayout6.placeKey(localMember1, new KeyboardKey(0, new KeySequence("sßtu\nü v w\nx y z"), localPageLayout6));
			localPageLayout6.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("x y z\nü v w\ns ß t u"), localPageLayout6, 1));
		}
		else
		{
			localPageLayout6.placeKey(localMember1, new KeyboardKey(0, new KeySequence("s t u\nv w x\ny z"), localPageLayout6));
			localPageLayout6.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("y z\nv w x\ns t u"), localPageLayout6, 1));
		}
		localPageLayout6.placeKey(localMember2, new KeyboardKey(0, new KeySequence("@ : ;\n/ \\ &\n| % #"), localPageLayout6));
		localPageLayout6.placeShiftKey(localMember2, new KeyboardKey(5, new KeySequence("| % #\n/ \\ &\n@ : ;"), localPageLayout6, 1));
		GridRow localGridRow3 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout7 = new PageLayout(localGridRow3, 100, 150);
		if (languageCode.equals("DE"))
		{
			localPageLayout7.placeKey(localMember1, new KeyboardKey(0, new KeySequence("AÄBC\nD E F\nG H I"), localPageLayout7));
			localPageLayout7.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("G H I\nD E F\nA Ä B C"), localPageLayout7, 1));
		}
		else
		{
			localPageLayout7.placeKey(localMember1, new KeyboardKey(0, new KeySequence("A B C\nD E F\nG H I"), localPageLayout7));
			localPageLayout7.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("G H I\nD E F\nA B C"), localPageLayout7, 1));
		}
		localPageLayout7.placeKey(localMember2, new KeyboardKey(0, StringResources.getSymbol(56), localPageLayout7)).setSymbolFontSize(70);
		localPageLayout7.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.getSymbol(57), localPageLayout7, 1));
		PageLayout localPageLayout8 = new PageLayout(localGridRow3, 100, 150);
		if (languageCode.equals("DE"))
		{
			localPageLayout8.placeKey(localMember1, new KeyboardKey(0, new KeySequence("J K L\nMNO\nÖPQR"), localPageLayout8));
			localPageLayout8.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("Ö P Q R\nM N O\nJ K L"), localPageLayout8, 1));
		}
		else
		{
			localPageLayout8.placeKey(localMember1, new KeyboardKey(0, new KeySequence("J K L\nMNO\nP Q R"), localPageLayout8));
			localPageLayout8.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("P Q R\nM N O\nJ K L"), localPageLayout8, 1));
		}
		localPageLayout8.placeKey(localMember2, new KeyboardKey(0, StringResources.getSymbol(58), localPageLayout8)).setSymbolFontSize(70);
		localPageLayout8.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.getSymbol(59), localPageLayout8, 1));
		PageLayout localPageLayout9 = new PageLayout(localGridRow3, 100, 150);
		if (languageCode.equals("DE"))
		{
			localPageLayout9.placeKey(localMember1, new KeyboardKey(0, new KeySequence("S T U\nÜVW\nX Y Z"), localPageLayout9));
			localPageLayout9.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("X Y Z\nÜ V W\nS T U"), localPageLayout9, 1));
		}
		else
		{
			localPageLayout9.placeKey(localMember1, new KeyboardKey(0, new KeySequence("S T U\nVWX\nY Z"), localPageLayout9));
			localPageLayout9.placeShiftKey(localMember1, new KeyboardKey(5, new KeySequence("Y Z\nV W X\nS T U"), localPageLayout9, 1));
		}
		localPageLayout9.placeKey(localMember2, new KeyboardKey(0, new KeySequence("1 2 3\n4567\n8 9 0"), localPageLayout9));
		localPageLayout9.placeShiftKey(localMember2, new KeyboardKey(5, new KeySequence("8 9 0\n4 5 6 7\n1 2 3"), localPageLayout9, 1));
		// The mode cell is created last in the row, so it follows the three uppercase cells; its
		// keys swap between the two modes as in createSymbolsLayout.
		PageLayout localPageLayout10 = new PageLayout(localGridRow3, 75, 150);
		localPageLayout10.placeKey(localMember1, new KeyboardKey(2, StringResources.textOf("1-:"), localKeyboardDesign, localMember2));
		localPageLayout10.placeKey(localMember2, new KeyboardKey(2, StringResources.textOf("Abc"), localKeyboardDesign, localMember1));
		if (save) KeyboardDatabase.addDesign(localKeyboardDesign);
		return localKeyboardDesign;
	}

	/**
	 * Builds a three-mode layout in five rows, the same grid as buildKeyboard apart from the first
	 * key of the first row. paramBoolean1 gates the text flags on the first mode, and
	 * paramBoolean2 gates every database call, acting as the save flag. Colours are set inline
	 * before the first save, with word bar type 1 and magnifier usage 0, and the popup colour sets
	 * are not touched.
	 */
	private static KeyboardDesign createQwertyLayout(String paramString, boolean paramBoolean1, boolean paramBoolean2)
	{
		KeyboardDesign localKeyboardDesign = new KeyboardDesign(AppId.empty(), StringResources.getString2(ResourceIds2.qwertyLayoutName), 5, false, true, KeyboardDatabase.countDesigns());
		localKeyboardDesign.getColorKeyboardBackground().copyFrom(new FillStyle("#F0F0F0", false, true, false));
		localKeyboardDesign.getKeyColorSet().setBack(new FillStyle("#FFFFFF", false, true, false));
		localKeyboardDesign.getKeyColorSet().setFore(new FillStyle("#000000", true, true, false));
		localKeyboardDesign.getKeyColorSet().setSubFunction(new FillStyle("#9F9184", true, true, true));
		localKeyboardDesign.getMagnifier().setUsage(0);
		localKeyboardDesign.getWordBar().setType(1);
		if (paramBoolean2) KeyboardDatabase.saveDesign(localKeyboardDesign, false, false);
		Member localMember1 = localKeyboardDesign.getFirstMode();
		// The first mode is renamed from its constructor default to the lowercase resource name
		// and marked no-card, and the uppercase mode built next is marked card, matching
		// buildKeyboard and createAlphaLayout.
		localMember1.setName(StringResources.getString2(ResourceIds2.lowerCaseModeName));
		localMember1.setPortraitNoCard(true);
		localMember1.setLandscapeNoCard(true);
		// The text flags are set only when paramBoolean1 and paramBoolean2 are both true, so an
		// unsaved qwerty design never carries them.
		if (paramBoolean1)
		{
			if (paramBoolean2)
			{
				localMember1.setPortraitText(true);
				localMember1.setLandscapeText(true);
			}
		}
		if (paramBoolean2) KeyboardDatabase.saveMode(localMember1, false);
		Member localMember2 = new Member(AppId.empty(), StringResources.getString2(ResourceIds2.upperCaseModeName), localKeyboardDesign, localKeyboardDesign.getModes().size());
		localMember2.setPortraitCard(true);
		localMember2.setLandscapeCard(true);
		if (paramBoolean2) KeyboardDatabase.saveMode(localMember2, false);
		localKeyboardDesign.addMode(localMember2);
		Member localMember3 = new Member(AppId.empty(), StringResources.getString2(ResourceIds2.symbolModeName), localKeyboardDesign, localKeyboardDesign.getModes().size());
		if (paramBoolean2) KeyboardDatabase.saveMode(localMember3, false);
		localKeyboardDesign.addMode(localMember3);
		applyDefaultKeys(localKeyboardDesign);
		GridRow localGridRow1 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout1 = new PageLayout(localGridRow1);
		// The first cell holds a type-6 key whose label is symbol 11 followed by a newline, built
		// with the numbers 2 and 70, and the same key is placed in all three modes.
		localPageLayout1.placeKey(localMember1, new KeyboardKey(6, StringResources.getSymbol(11).appendString("\n"), 2, 70));
		localPageLayout1.placeKey(localMember2, new KeyboardKey(6, StringResources.getSymbol(11).appendString("\n"), 2, 70));
		localPageLayout1.placeKey(localMember3, new KeyboardKey(6, StringResources.getSymbol(11).appendString("\n"), 2, 70));
		PageLayout localPageLayout2 = new PageLayout(localGridRow1);
		// As in buildKeyboard, the first two modes point at the third mode with symbol 16 and the
		// third points back at the first with symbol 17, each at font size 85.
		localPageLayout2.placeKey(localMember1, new KeyboardKey(2, StringResources.getSymbol(16), localKeyboardDesign, localMember3)).setSymbolFontSize(85);
		localPageLayout2.placeKey(localMember2, new KeyboardKey(2, StringResources.getSymbol(16), localKeyboardDesign, localMember3)).setSymbolFontSize(85);
		localPageLayout2.placeKey(localMember3, new KeyboardKey(2, StringResources.getSymbol(17), localKeyboardDesign, localMember1)).setSymbolFontSize(85);
		PageLayout localPageLayout3 = new PageLayout(localGridRow1);
		localPageLayout3.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf(",")));
		localPageLayout3.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("!"), localPageLayout3));
		localPageLayout3.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf(",")));
		localPageLayout3.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("!"), localPageLayout3));
		localPageLayout3.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(",")));
		localPageLayout3.placeShiftKey(localMember3, new KeyboardKey(5, StringResources.textOf("!"), localPageLayout3));
		PageLayout localPageLayout4 = new PageLayout(localGridRow1, 400);
		localPageLayout4.setSubTypeRatio(100.0F);
		localPageLayout4.placeKey(localMember1, new KeyboardKey(1, StringResources.getSymbol(0), KeySequence.ofChar(32)));
		localPageLayout4.placeKey(localMember2, new KeyboardKey(1, StringResources.getSymbol(0), KeySequence.ofChar(32)));
		localPageLayout4.placeKey(localMember3, new KeyboardKey(1, StringResources.getSymbol(0), KeySequence.ofChar(32)));
		PageLayout localPageLayout5 = new PageLayout(localGridRow1);
		localPageLayout5.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf(".")));
		localPageLayout5.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("?"), localPageLayout5));
		localPageLayout5.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf(".")));
		localPageLayout5.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("?"), localPageLayout5));
		localPageLayout5.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(".")));
		localPageLayout5.placeShiftKey(localMember3, new KeyboardKey(5, StringResources.textOf("?"), localPageLayout5));
		PageLayout localPageLayout6 = new PageLayout(localGridRow1, 200);
		localPageLayout6.placeKey(localMember1, new KeyboardKey(16, StringResources.getSymbol(1))).setOutputs(StringResources.getSymbol(55), StringResources.getSymbol(53), StringResources.getSymbol(54), StringResources.getSymbol(13)).setRepeatEnabled(true);
		localPageLayout6.placeKey(localMember2, new KeyboardKey(16, StringResources.getSymbol(1))).setOutputs(StringResources.getSymbol(55), StringResources.getSymbol(53), StringResources.getSymbol(54), StringResources.getSymbol(13)).setRepeatEnabled(true);
		localPageLayout6.placeKey(localMember3, new KeyboardKey(16, StringResources.getSymbol(1))).setOutputs(StringResources.getSymbol(55), StringResources.getSymbol(53), StringResources.getSymbol(54), StringResources.getSymbol(13)).setRepeatEnabled(true);
		GridRow localGridRow2 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout7 = new PageLayout(localGridRow2, 150);
		// The key in the first mode targets the uppercase mode and has setReturnLastMode; its
		// shift key targets the same mode with symbol 4, and the other two modes return to the
		// first.
		localPageLayout7.placeKey(localMember1, new KeyboardKey(2, StringResources.getSymbol(2), localKeyboardDesign, localMember2)).setReturnLastMode(true);
		localPageLayout7.placeShiftKey(localMember1, new KeyboardKey(2, StringResources.getSymbol(4), localKeyboardDesign, localMember2));
		localPageLayout7.placeKey(localMember2, new KeyboardKey(2, StringResources.getSymbol(3), localKeyboardDesign, localMember1));
		localPageLayout7.placeKey(localMember3, new KeyboardKey(2, StringResources.getSymbol(3), localKeyboardDesign, localMember1));
		PageLayout localPageLayout8 = new PageLayout(localGridRow2);
		localPageLayout8.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("z")));
		localPageLayout8.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("Z")));
		localPageLayout8.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("<")));
		PageLayout localPageLayout9 = new PageLayout(localGridRow2);
		localPageLayout9.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("x")));
		localPageLayout9.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("X")));
		localPageLayout9.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(">")));
		PageLayout localPageLayout10 = new PageLayout(localGridRow2);
		localPageLayout10.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("c")));
		localPageLayout10.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("C")));
		localPageLayout10.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("|")));
		PageLayout localPageLayout11 = new PageLayout(localGridRow2);
		localPageLayout11.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("v")));
		localPageLayout11.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("V")));
		localPageLayout11.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("+")));
		PageLayout localPageLayout12 = new PageLayout(localGridRow2);
		localPageLayout12.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("b")));
		localPageLayout12.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("B")));
		localPageLayout12.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("-")));
		PageLayout localPageLayout13 = new PageLayout(localGridRow2);
		localPageLayout13.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("n")));
		localPageLayout13.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("N")));
		localPageLayout13.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(";")));
		PageLayout localPageLayout14 = new PageLayout(localGridRow2);
		localPageLayout14.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("m")));
		localPageLayout14.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("M")));
		localPageLayout14.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(":")));
		PageLayout localPageLayout15 = new PageLayout(localGridRow2, 150);
		localPageLayout15.setSubTypeRatio(100.0F);
		// The delete cell carries no accent style in this layout, while createAlphaLayout accents
		// the same cell.
		localPageLayout15.placeKey(localMember1, new KeyboardKey(4, StringResources.getSymbol(7), KeySequence.empty())).setDeleteOption(0);
		localPageLayout15.placeShiftKey(localMember1, new KeyboardKey(4, StringResources.getSymbol(7), KeySequence.empty())).setDeleteOption(0).setRepeatAfterFirstTouch(333).setRepeatPeriod(88);
		localPageLayout15.placeKey(localMember2, new KeyboardKey(4, StringResources.getSymbol(7), KeySequence.empty())).setDeleteOption(0);
		localPageLayout15.placeShiftKey(localMember2, new KeyboardKey(4, StringResources.getSymbol(7), KeySequence.empty())).setDeleteOption(0).setRepeatAfterFirstTouch(333).setRepeatPeriod(88);
		localPageLayout15.placeKey(localMember3, new KeyboardKey(4, StringResources.getSymbol(7), KeySequence.empty())).setDeleteOption(0);
		localPageLayout15.placeShiftKey(localMember3, new KeyboardKey(4, StringResources.getSymbol(7), KeySequence.empty())).setDeleteOption(0).setRepeatAfterFirstTouch(333).setRepeatPeriod(88);
		GridRow localGridRow3 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout16 = new PageLayout(localGridRow3);
		localPageLayout16.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("a")));
		localPageLayout16.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("A")));
		localPageLayout16.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("[")));
		PageLayout localPageLayout17 = new PageLayout(localGridRow3);
		localPageLayout17.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("s")));
		localPageLayout17.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("S")));
		localPageLayout17.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("]")));
		PageLayout localPageLayout18 = new PageLayout(localGridRow3);
		localPageLayout18.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("d")));
		localPageLayout18.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("D")));
		localPageLayout18.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("{")));
		PageLayout localPageLayout19 = new PageLayout(localGridRow3);
		localPageLayout19.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("f")));
		localPageLayout19.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("F")));
		localPageLayout19.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("}")));
		PageLayout localPageLayout20 = new PageLayout(localGridRow3);
		localPageLayout20.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("g")));
		localPageLayout20.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("G")));
		localPageLayout20.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("(")));
		PageLayout localPageLayout21 = new PageLayout(localGridRow3);
		localPageLayout21.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("h")));
		localPageLayout21.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("H")));
		localPageLayout21.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(")")));
		PageLayout localPageLayout22 = new PageLayout(localGridRow3);
		localPageLayout22.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("j")));
		localPageLayout22.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("J")));
		localPageLayout22.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("/")));
		PageLayout localPageLayout23 = new PageLayout(localGridRow3);
		localPageLayout23.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("k")));
		localPageLayout23.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("K")));
		localPageLayout23.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("\\")));
		PageLayout localPageLayout24 = new PageLayout(localGridRow3);
		localPageLayout24.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("l")));
		localPageLayout24.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("L")));
		localPageLayout24.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("*")));
		GridRow localGridRow4 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout25 = new PageLayout(localGridRow4);
		localPageLayout25.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("q")));
		// The q cell is the only cell with a shift key in both the first and second modes on this
		// row; e, r, y, i and p have one in the first mode only.
		localPageLayout25.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("@"), localPageLayout25));
		localPageLayout25.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("Q")));
		localPageLayout25.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("@"), localPageLayout25));
		localPageLayout25.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("@")));
		PageLayout localPageLayout26 = new PageLayout(localGridRow4);
		localPageLayout26.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("w")));
		localPageLayout26.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("W")));
		localPageLayout26.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("'")));
		PageLayout localPageLayout27 = new PageLayout(localGridRow4);
		localPageLayout27.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("e")));
		localPageLayout27.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("€"), localPageLayout27));
		localPageLayout27.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("E")));
		localPageLayout27.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("~")));
		PageLayout localPageLayout28 = new PageLayout(localGridRow4);
		localPageLayout28.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("r")));
		localPageLayout28.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("-"), localPageLayout28));
		localPageLayout28.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("R")));
		localPageLayout28.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("°")));
		PageLayout localPageLayout29 = new PageLayout(localGridRow4);
		localPageLayout29.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("t")));
		localPageLayout29.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("T")));
		localPageLayout29.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("€")));
		PageLayout localPageLayout30 = new PageLayout(localGridRow4);
		localPageLayout30.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("y")));
		localPageLayout30.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("Y")));
		localPageLayout30.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("\\"), localPageLayout30));
		localPageLayout30.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("=")));
		PageLayout localPageLayout31 = new PageLayout(localGridRow4);
		localPageLayout31.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("u")));
		localPageLayout31.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("U")));
		localPageLayout31.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("_")));
		PageLayout localPageLayout32 = new PageLayout(localGridRow4);
		localPageLayout32.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("i")));
		localPageLayout32.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf(":"), localPageLayout32));
		localPageLayout32.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("I")));
		localPageLayout32.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("#")));
		PageLayout localPageLayout33 = new PageLayout(localGridRow4);
		localPageLayout33.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("o")));
		localPageLayout33.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("O")));
		localPageLayout33.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("%")));
		PageLayout localPageLayout34 = new PageLayout(localGridRow4);
		localPageLayout34.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("p")));
		localPageLayout34.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf(";"), localPageLayout34));
		localPageLayout34.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("P")));
		localPageLayout34.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("thx")));
		GridRow localGridRow5 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout35 = new PageLayout(localGridRow5);
		// In the digit row, each first and second mode pair has a shift symbol, while the third
		// mode types powers and text faces directly.
		localPageLayout35.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("1")));
		localPageLayout35.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("!"), localPageLayout35));
		localPageLayout35.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("1")));
		localPageLayout35.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("!"), localPageLayout35));
		localPageLayout35.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("^")));
		PageLayout localPageLayout36 = new PageLayout(localGridRow5);
		localPageLayout36.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("2")));
		localPageLayout36.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("\""), localPageLayout36));
		localPageLayout36.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("2")));
		localPageLayout36.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("\""), localPageLayout36));
		localPageLayout36.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("²")));
		PageLayout localPageLayout37 = new PageLayout(localGridRow5);
		localPageLayout37.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("3")));
		localPageLayout37.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("§"), localPageLayout37));
		localPageLayout37.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("3")));
		localPageLayout37.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("§"), localPageLayout37));
		localPageLayout37.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("³")));
		PageLayout localPageLayout38 = new PageLayout(localGridRow5);
		localPageLayout38.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("4")));
		localPageLayout38.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("$"), localPageLayout38));
		localPageLayout38.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("4")));
		localPageLayout38.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("$"), localPageLayout38));
		localPageLayout38.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(":-)")));
		PageLayout localPageLayout39 = new PageLayout(localGridRow5);
		localPageLayout39.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("5")));
		localPageLayout39.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("%"), localPageLayout39));
		localPageLayout39.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("5")));
		localPageLayout39.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("%"), localPageLayout39));
		localPageLayout39.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(";-)")));
		PageLayout localPageLayout40 = new PageLayout(localGridRow5);
		localPageLayout40.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("6")));
		localPageLayout40.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("&"), localPageLayout40));
		localPageLayout40.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("6")));
		localPageLayout40.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("&"), localPageLayout40));
		localPageLayout40.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(":-(")));
		PageLayout localPageLayout41 = new PageLayout(localGridRow5);
		localPageLayout41.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("7")));
		localPageLayout41.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("/"), localPageLayout41));
		localPageLayout41.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("7")));
		localPageLayout41.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("/"), localPageLayout41));
		localPageLayout41.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(":-D")));
		PageLayout localPageLayout42 = new PageLayout(localGridRow5);
		localPageLayout42.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("8")));
		localPageLayout42.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("("), localPageLayout42));
		localPageLayout42.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("8")));
		localPageLayout42.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("("), localPageLayout42));
		localPageLayout42.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("8-)")));
		PageLayout localPageLayout43 = new PageLayout(localGridRow5);
		localPageLayout43.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("9")));
		localPageLayout43.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf(")"), localPageLayout43));
		localPageLayout43.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("9")));
		localPageLayout43.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf(")"), localPageLayout43));
		localPageLayout43.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(":-X")));
		PageLayout localPageLayout44 = new PageLayout(localGridRow5);
		localPageLayout44.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("0")));
		localPageLayout44.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("="), localPageLayout44));
		localPageLayout44.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("0")));
		localPageLayout44.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("="), localPageLayout44));
		localPageLayout44.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(":-*")));
		// The design is registered last, when paramBoolean2 is true; createLayoutOfType then
		// applies language rules to it for number 9.
		if (paramBoolean2) KeyboardDatabase.addDesign(localKeyboardDesign);
		return localKeyboardDesign;
	}

	/**
	 * Builds the qwerty grid with extras: placeLongKey uppercase letters in the first mode,
	 * placeSlideKey keys that give 'ss', 'tt' and '...', a cursor cell with keys in four slots, a
	 * page of five actions on the delete cell in each mode, and alt keys on the 9 and 0 cells.
	 * Mode setup, flags and save handling follow createQwertyLayout, with applyDarkTheme instead
	 * of inline colours and accent styles on the non-letter cells.
	 */
	private static KeyboardDesign createAlphaLayout(String languageCode, boolean locked, boolean save)
	{
		KeyboardDesign localKeyboardDesign = new KeyboardDesign(AppId.empty(), StringResources.getString2(ResourceIds2.alphaLayoutName), 5, false, true, KeyboardDatabase.countDesigns());
		if (save) KeyboardDatabase.saveDesign(localKeyboardDesign, false, false);
		Member localMember1 = localKeyboardDesign.getFirstMode();
		localMember1.setName(StringResources.getString2(ResourceIds2.lowerCaseModeName));
		localMember1.setPortraitNoCard(true);
		localMember1.setLandscapeNoCard(true);
		// applyDarkTheme runs after the first saveDesign in this builder, while the other builders
		// set their colours before it; createAllLayouts saves the design again later.
		applyDarkTheme(localKeyboardDesign);
		if (locked)
		{
			if (save)
			{
				localMember1.setPortraitText(true);
				localMember1.setLandscapeText(true);
			}
		}
		if (save) KeyboardDatabase.saveMode(localMember1, false);
		// The uppercase mode is marked card in both orientations before saveMode and addMode, and
		// the symbol mode gets no card flags.
		Member localMember2 = new Member(AppId.empty(), StringResources.getString2(ResourceIds2.upperCaseModeName), localKeyboardDesign, localKeyboardDesign.getModes().size());
		localMember2.setPortraitCard(true);
		localMember2.setLandscapeCard(true);
		if (save) KeyboardDatabase.saveMode(localMember2, false);
		localKeyboardDesign.addMode(localMember2);
		Member localMember3 = new Member(AppId.empty(), StringResources.getString2(ResourceIds2.symbolModeName), localKeyboardDesign, localKeyboardDesign.getModes().size());
		if (save) KeyboardDatabase.saveMode(localMember3, false);
		localKeyboardDesign.addMode(localMember3);
		applyDefaultKeys(localKeyboardDesign);
		GridRow localGridRow1 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout1 = new PageLayout(localGridRow1);
		// The first cell repeats the type-6 key from the qwerty layout in every mode, and its cell
		// is not accented.
		localPageLayout1.placeKey(localMember1, new KeyboardKey(6, StringResources.getSymbol(11).appendString("\n"), 2, 70));
		localPageLayout1.placeKey(localMember2, new KeyboardKey(6, StringResources.getSymbol(11).appendString("\n"), 2, 70));
		localPageLayout1.placeKey(localMember3, new KeyboardKey(6, StringResources.getSymbol(11).appendString("\n"), 2, 70));
		PageLayout localPageLayout2 = new PageLayout(localGridRow1);
		// The cursor cell has no placeKey key of its own. Its four keys go into the long,
		// secondary, alt and slide slots with cursor options 0 to 3 and symbols 27 to 30. When the
		// phone layout is built as well, linkLayouts places a main key at row 0, item 1, which in
		// creation order is this cell.
		localPageLayout2.placeLongKey(localMember1, new KeyboardKey(8, StringResources.getSymbol(27))).setCursorOption(0);
		localPageLayout2.placeLongKey(localMember2, new KeyboardKey(8, StringResources.getSymbol(27))).setCursorOption(0);
		localPageLayout2.placeLongKey(localMember3, new KeyboardKey(8, StringResources.getSymbol(27))).setCursorOption(0);
		localPageLayout2.placeSecondaryKey(localMember1, new KeyboardKey(8, StringResources.getSymbol(28))).setCursorOption(1);
		localPageLayout2.placeSecondaryKey(localMember2, new KeyboardKey(8, StringResources.getSymbol(28))).setCursorOption(1);
		localPageLayout2.placeSecondaryKey(localMember3, new KeyboardKey(8, StringResources.getSymbol(28))).setCursorOption(1);
		localPageLayout2.placeAltKey(localMember1, new KeyboardKey(8, StringResources.getSymbol(29))).setCursorOption(2);
		localPageLayout2.placeAltKey(localMember2, new KeyboardKey(8, StringResources.getSymbol(29))).setCursorOption(2);
		localPageLayout2.placeAltKey(localMember3, new KeyboardKey(8, StringResources.getSymbol(29))).setCursorOption(2);
		localPageLayout2.placeSlideKey(localMember1, new KeyboardKey(8, StringResources.getSymbol(30))).setCursorOption(3);
		localPageLayout2.placeSlideKey(localMember2, new KeyboardKey(8, StringResources.getSymbol(30))).setCursorOption(3);
		localPageLayout2.placeSlideKey(localMember3, new KeyboardKey(8, StringResources.getSymbol(30))).setCursorOption(3);
		applyAccentStyle(localPageLayout2);
		PageLayout localPageLayout3 = new PageLayout(localGridRow1);
		// The mode cell also carries a type-35 shift key with symbol 18 in the first two modes,
		// placed before the main keys; the third mode has none.
		localPageLayout3.placeShiftKey(localMember1, new KeyboardKey(35, StringResources.getSymbol(18)));
		localPageLayout3.placeShiftKey(localMember2, new KeyboardKey(35, StringResources.getSymbol(18)));
		localPageLayout3.placeKey(localMember1, new KeyboardKey(2, StringResources.getSymbol(16), localKeyboardDesign, localMember3)).setSymbolFontSize(85);
		localPageLayout3.placeKey(localMember2, new KeyboardKey(2, StringResources.getSymbol(16), localKeyboardDesign, localMember3)).setSymbolFontSize(85);
		localPageLayout3.placeKey(localMember3, new KeyboardKey(2, StringResources.getSymbol(17), localKeyboardDesign, localMember1)).setSymbolFontSize(85);
		applyAccentStyle(localPageLayout3);
		PageLayout localPageLayout4 = new PageLayout(localGridRow1);
		localPageLayout4.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf(",")));
		localPageLayout4.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("!"), localPageLayout4));
		localPageLayout4.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf(",")));
		localPageLayout4.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("!"), localPageLayout4));
		localPageLayout4.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(",")));
		localPageLayout4.placeShiftKey(localMember3, new KeyboardKey(5, StringResources.textOf("!"), localPageLayout4));
		// The space cell passes 300 where the qwerty layout and buildKeyboard pass 400, and it
		// keeps sub-type ratio 100.
		PageLayout localPageLayout5 = new PageLayout(localGridRow1, 300);
		localPageLayout5.setSubTypeRatio(100.0F);
		localPageLayout5.placeKey(localMember1, new KeyboardKey(1, StringResources.getSymbol(0), KeySequence.ofChar(32)));
		localPageLayout5.placeKey(localMember2, new KeyboardKey(1, StringResources.getSymbol(0), KeySequence.ofChar(32)));
		localPageLayout5.placeKey(localMember3, new KeyboardKey(1, StringResources.getSymbol(0), KeySequence.ofChar(32)));
		PageLayout localPageLayout6 = new PageLayout(localGridRow1);
		localPageLayout6.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf(".")));
		localPageLayout6.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("?"), localPageLayout6));
		localPageLayout6.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf(".")));
		localPageLayout6.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("?"), localPageLayout6));
		localPageLayout6.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(".")));
		localPageLayout6.placeShiftKey(localMember3, new KeyboardKey(5, StringResources.textOf("?"), localPageLayout6));
		// placeSlideKey adds a key labelled '3x' whose second sequence is '...', in the first mode
		// only; the s and t cells get '2x' keys for 'ss' and 'tt' the same way.
		localPageLayout6.placeSlideKey(localMember1, new KeyboardKey(1, StringResources.textOf("3x"), StringResources.textOf("...")));
		PageLayout localPageLayout7 = new PageLayout(localGridRow1, 200);
		localPageLayout7.placeKey(localMember1, new KeyboardKey(16, StringResources.getSymbol(1))).setOutputs(StringResources.getSymbol(55), StringResources.getSymbol(53), StringResources.getSymbol(54), StringResources.getSymbol(13)).setRepeatEnabled(true);
		// Next to the type-16 key, each mode gets a placeLongKey key of type 3 with the same
		// symbol 1 and its second option checked.
		localPageLayout7.placeLongKey(localMember1, new KeyboardKey(3, StringResources.getSymbol(1))).setSecondOptionChecked(true);
		localPageLayout7.placeKey(localMember2, new KeyboardKey(16, StringResources.getSymbol(1))).setOutputs(StringResources.getSymbol(55), StringResources.getSymbol(53), StringResources.getSymbol(54), StringResources.getSymbol(13)).setRepeatEnabled(true);
		localPageLayout7.placeLongKey(localMember2, new KeyboardKey(3, StringResources.getSymbol(1))).setSecondOptionChecked(true);
		localPageLayout7.placeKey(localMember3, new KeyboardKey(16, StringResources.getSymbol(1))).setOutputs(StringResources.getSymbol(55), StringResources.getSymbol(53), StringResources.getSymbol(54), StringResources.getSymbol(13)).setRepeatEnabled(true);
		localPageLayout7.placeLongKey(localMember3, new KeyboardKey(3, StringResources.getSymbol(1))).setSecondOptionChecked(true);
		applyAccentStyle(localPageLayout7);
		GridRow localGridRow2 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout8 = new PageLayout(localGridRow2, 150);
		localPageLayout8.placeKey(localMember1, new KeyboardKey(2, StringResources.getSymbol(2), localKeyboardDesign, localMember2)).setReturnLastMode(true);
		localPageLayout8.placeShiftKey(localMember1, new KeyboardKey(2, StringResources.getSymbol(4), localKeyboardDesign, localMember2));
		localPageLayout8.placeKey(localMember2, new KeyboardKey(2, StringResources.getSymbol(3), localKeyboardDesign, localMember1));
		localPageLayout8.placeKey(localMember3, new KeyboardKey(2, StringResources.getSymbol(3), localKeyboardDesign, localMember1));
		applyAccentStyle(localPageLayout8);
		PageLayout localPageLayout9 = new PageLayout(localGridRow2);
		localPageLayout9.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("z")));
		localPageLayout9.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("Z")));
		// In the first mode each letter cell adds a placeLongKey key with the uppercase letter;
		// the second and third modes get none.
		localPageLayout9.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("Z")));
		localPageLayout9.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("<")));
		PageLayout localPageLayout10 = new PageLayout(localGridRow2);
		localPageLayout10.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("x")));
		localPageLayout10.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("X")));
		localPageLayout10.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("X")));
		localPageLayout10.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(">")));
		PageLayout localPageLayout11 = new PageLayout(localGridRow2);
		localPageLayout11.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("c")));
		localPageLayout11.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("C")));
		localPageLayout11.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("C")));
		localPageLayout11.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("|")));
		PageLayout localPageLayout12 = new PageLayout(localGridRow2);
		localPageLayout12.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("v")));
		localPageLayout12.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("V")));
		localPageLayout12.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("V")));
		localPageLayout12.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("+")));
		PageLayout localPageLayout13 = new PageLayout(localGridRow2);
		localPageLayout13.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("b")));
		localPageLayout13.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("B")));
		localPageLayout13.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("B")));
		localPageLayout13.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("-")));
		PageLayout localPageLayout14 = new PageLayout(localGridRow2);
		localPageLayout14.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("n")));
		localPageLayout14.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("N")));
		localPageLayout14.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("N")));
		localPageLayout14.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(";")));
		PageLayout localPageLayout15 = new PageLayout(localGridRow2);
		localPageLayout15.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("m")));
		localPageLayout15.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("M")));
		localPageLayout15.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("M")));
		localPageLayout15.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(":")));
		PageLayout localPageLayout16 = new PageLayout(localGridRow2, 150);
		localPageLayout16.setSubTypeRatio(100.0F);
		localPageLayout16.placeKey(localMember1, new KeyboardKey(4, StringResources.getSymbol(7), KeySequence.empty())).setDeleteOption(0);
		localPageLayout16.placeShiftKey(localMember1, new KeyboardKey(4, StringResources.getSymbol(7), KeySequence.empty())).setDeleteOption(0).setRepeatAfterFirstTouch(333).setRepeatPeriod(88);
		// On the delete cell, a placeLongKey key with symbol 8 and delete option 1 joins the main
		// and shift keys in every mode.
		localPageLayout16.placeLongKey(localMember1, new KeyboardKey(4, StringResources.getSymbol(8), KeySequence.empty())).setDeleteOption(1);
		localPageLayout16.placeKey(localMember2, new KeyboardKey(4, StringResources.getSymbol(7), KeySequence.empty())).setDeleteOption(0);
		localPageLayout16.placeShiftKey(localMember2, new KeyboardKey(4, StringResources.getSymbol(7), KeySequence.empty())).setDeleteOption(0).setRepeatAfterFirstTouch(333).setRepeatPeriod(88);
		localPageLayout16.placeLongKey(localMember2, new KeyboardKey(4, StringResources.getSymbol(8), KeySequence.empty())).setDeleteOption(1);
		localPageLayout16.placeKey(localMember3, new KeyboardKey(4, StringResources.getSymbol(7), KeySequence.empty())).setDeleteOption(0);
		localPageLayout16.placeShiftKey(localMember3, new KeyboardKey(4, StringResources.getSymbol(7), KeySequence.empty())).setDeleteOption(0).setRepeatAfterFirstTouch(333).setRepeatPeriod(88);
		localPageLayout16.placeLongKey(localMember3, new KeyboardKey(4, StringResources.getSymbol(8), KeySequence.empty())).setDeleteOption(1);
		// addPage(5, mode, '...', 0, 2) attaches a page of five action keys to this cell for each
		// of the three modes. Each page is built in its own block, so changing one action means
		// changing it in all three blocks. The first key uses 200 and 400 as its last numbers and
		// the rest 200 and 200, with delete options 4, 2, 3, 5 and 6.
		KeyboardPage localKeyboardPage1 = localPageLayout16.addPage(5, localMember1, StringResources.textOf("..."), 0, 2);
		localKeyboardPage1.addKeyAt(0, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction4Label)), KeySequence.empty(), 200, 400).getPopupFunction().setDeleteOption(4).setSymbolFontSize(80);
		localKeyboardPage1.addKeyAt(0, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction2Label)), KeySequence.empty(), 200, 200).getPopupFunction().setDeleteOption(2).setSymbolFontSize(80);
		localKeyboardPage1.addKeyAt(0, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction3Label)), KeySequence.empty(), 200, 200).getPopupFunction().setDeleteOption(3).setSymbolFontSize(80);
		localKeyboardPage1.addKeyAt(1, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction5Label)), KeySequence.empty(), 200, 200).getPopupFunction().setDeleteOption(5).setSymbolFontSize(80);
		localKeyboardPage1.addKeyAt(1, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction6Label)), KeySequence.empty(), 200, 200).getPopupFunction().setDeleteOption(6).setSymbolFontSize(80);
		KeyboardPage localKeyboardPage2 = localPageLayout16.addPage(5, localMember2, StringResources.textOf("..."), 0, 2);
		localKeyboardPage2.addKeyAt(0, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction4Label)), KeySequence.empty(), 200, 400).getPopupFunction().setDeleteOption(4).setSymbolFontSize(80);
		localKeyboardPage2.addKeyAt(0, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction2Label)), KeySequence.empty(), 200, 200).getPopupFunction().setDeleteOption(2).setSymbolFontSize(80);
		localKeyboardPage2.addKeyAt(0, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction3Label)), KeySequence.empty(), 200, 200).getPopupFunction().setDeleteOption(3).setSymbolFontSize(80);
		localKeyboardPage2.addKeyAt(1, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction5Label)), KeySequence.empty(), 200, 200).getPopupFunction().setDeleteOption(5).setSymbolFontSize(80);
		localKeyboardPage2.addKeyAt(1, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction6Label)), KeySequence.empty(), 200, 200).getPopupFunction().setDeleteOption(6).setSymbolFontSize(80);
		KeyboardPage localKeyboardPage3 = localPageLayout16.addPage(5, localMember3, StringResources.textOf("..."), 0, 2);
		localKeyboardPage3.addKeyAt(0, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction4Label)), KeySequence.empty(), 200, 400).getPopupFunction().setDeleteOption(4).setSymbolFontSize(80);
		localKeyboardPage3.addKeyAt(0, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction2Label)), KeySequence.empty(), 200, 200).getPopupFunction().setDeleteOption(2).setSymbolFontSize(80);
		localKeyboardPage3.addKeyAt(0, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction3Label)), KeySequence.empty(), 200, 200).getPopupFunction().setDeleteOption(3).setSymbolFontSize(80);
		localKeyboardPage3.addKeyAt(1, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction5Label)), KeySequence.empty(), 200, 200).getPopupFunction().setDeleteOption(5).setSymbolFontSize(80);
		localKeyboardPage3.addKeyAt(1, 4, StringResources.textOf(StringResources.getString2(ResourceIds2.popupAction6Label)), KeySequence.empty(), 200, 200).getPopupFunction().setDeleteOption(6).setSymbolFontSize(80);
		// The accent style is set after all three pages exist, so the style call covers the cell
		// once, not each page.
		applyAccentStyle(localPageLayout16);
		GridRow localGridRow3 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout17 = new PageLayout(localGridRow3);
		localPageLayout17.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("a")));
		localPageLayout17.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("A")));
		localPageLayout17.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("A")));
		localPageLayout17.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("[")));
		PageLayout localPageLayout18 = new PageLayout(localGridRow3);
		localPageLayout18.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("s")));
		localPageLayout18.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("S")));
		localPageLayout18.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("S")));
		// The s cell holds a main key, a long key and a slide key in the first mode, the most
		// slots on any letter cell here.
		localPageLayout18.placeSlideKey(localMember1, new KeyboardKey(1, StringResources.textOf("2x"), StringResources.textOf("ss")));
		localPageLayout18.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("]")));
		PageLayout localPageLayout19 = new PageLayout(localGridRow3);
		localPageLayout19.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("d")));
		localPageLayout19.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("D")));
		localPageLayout19.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("D")));
		localPageLayout19.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("{")));
		PageLayout localPageLayout20 = new PageLayout(localGridRow3);
		localPageLayout20.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("f")));
		localPageLayout20.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("F")));
		localPageLayout20.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("F")));
		localPageLayout20.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("}")));
		PageLayout localPageLayout21 = new PageLayout(localGridRow3);
		localPageLayout21.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("g")));
		localPageLayout21.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("G")));
		localPageLayout21.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("G")));
		localPageLayout21.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("(")));
		PageLayout localPageLayout22 = new PageLayout(localGridRow3);
		localPageLayout22.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("h")));
		localPageLayout22.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("H")));
		localPageLayout22.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("H")));
		localPageLayout22.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(")")));
		PageLayout localPageLayout23 = new PageLayout(localGridRow3);
		localPageLayout23.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("j")));
		localPageLayout23.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("J")));
		localPageLayout23.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("J")));
		localPageLayout23.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("/")));
		PageLayout localPageLayout24 = new PageLayout(localGridRow3);
		localPageLayout24.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("k")));
		localPageLayout24.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("K")));
		localPageLayout24.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("K")));
		localPageLayout24.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("\\")));
		PageLayout localPageLayout25 = new PageLayout(localGridRow3);
		localPageLayout25.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("l")));
		localPageLayout25.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("L")));
		localPageLayout25.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("L")));
		localPageLayout25.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("*")));
		GridRow localGridRow4 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout26 = new PageLayout(localGridRow4);
		localPageLayout26.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("q")));
		localPageLayout26.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("@"), localPageLayout26));
		localPageLayout26.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("Q")));
		localPageLayout26.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("@"), localPageLayout26));
		localPageLayout26.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("Q")));
		localPageLayout26.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("@")));
		PageLayout localPageLayout27 = new PageLayout(localGridRow4);
		localPageLayout27.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("w")));
		localPageLayout27.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("W")));
		localPageLayout27.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("W")));
		localPageLayout27.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("'")));
		PageLayout localPageLayout28 = new PageLayout(localGridRow4);
		localPageLayout28.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("e")));
		localPageLayout28.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("€"), localPageLayout28));
		localPageLayout28.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("E")));
		localPageLayout28.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("E")));
		localPageLayout28.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("~")));
		PageLayout localPageLayout29 = new PageLayout(localGridRow4);
		localPageLayout29.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("r")));
		localPageLayout29.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("-"), localPageLayout29));
		localPageLayout29.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("R")));
		localPageLayout29.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("R")));
		localPageLayout29.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("°")));
		PageLayout localPageLayout30 = new PageLayout(localGridRow4);
		localPageLayout30.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("t")));
		localPageLayout30.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("T")));
		localPageLayout30.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("T")));
		localPageLayout30.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("€")));
		// The t cell's slide key is placed after the third mode's key; each call names its mode,
		// so the slide key belongs to the first mode only.
		localPageLayout30.placeSlideKey(localMember1, new KeyboardKey(1, StringResources.textOf("2x"), StringResources.textOf("tt")));
		PageLayout localPageLayout31 = new PageLayout(localGridRow4);
		localPageLayout31.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("y")));
		localPageLayout31.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("Y")));
		localPageLayout31.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("Y")));
		localPageLayout31.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("\\"), localPageLayout31));
		localPageLayout31.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("=")));
		PageLayout localPageLayout32 = new PageLayout(localGridRow4);
		localPageLayout32.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("u")));
		localPageLayout32.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("U")));
		localPageLayout32.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("U")));
		localPageLayout32.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("_")));
		PageLayout localPageLayout33 = new PageLayout(localGridRow4);
		localPageLayout33.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("i")));
		localPageLayout33.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf(":"), localPageLayout33));
		localPageLayout33.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("I")));
		localPageLayout33.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("I")));
		localPageLayout33.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("#")));
		PageLayout localPageLayout34 = new PageLayout(localGridRow4);
		localPageLayout34.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("o")));
		localPageLayout34.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("O")));
		localPageLayout34.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("O")));
		localPageLayout34.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("%")));
		PageLayout localPageLayout35 = new PageLayout(localGridRow4);
		localPageLayout35.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("p")));
		localPageLayout35.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf(";"), localPageLayout35));
		localPageLayout35.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("P")));
		localPageLayout35.placeLongKey(localMember1, new KeyboardKey(1, StringResources.textOf("P")));
		localPageLayout35.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("thx")));
		GridRow localGridRow5 = new GridRow(localKeyboardDesign);
		PageLayout localPageLayout36 = new PageLayout(localGridRow5);
		localPageLayout36.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("1")));
		localPageLayout36.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("!"), localPageLayout36));
		localPageLayout36.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("1")));
		localPageLayout36.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("!"), localPageLayout36));
		localPageLayout36.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("^")));
		PageLayout localPageLayout37 = new PageLayout(localGridRow5);
		localPageLayout37.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("2")));
		localPageLayout37.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("\""), localPageLayout37));
		localPageLayout37.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("2")));
		localPageLayout37.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("\""), localPageLayout37));
		localPageLayout37.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("²")));
		PageLayout localPageLayout38 = new PageLayout(localGridRow5);
		localPageLayout38.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("3")));
		localPageLayout38.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("§"), localPageLayout38));
		localPageLayout38.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("3")));
		localPageLayout38.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("§"), localPageLayout38));
		localPageLayout38.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("³")));
		PageLayout localPageLayout39 = new PageLayout(localGridRow5);
		localPageLayout39.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("4")));
		localPageLayout39.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("$"), localPageLayout39));
		localPageLayout39.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("4")));
		localPageLayout39.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("$"), localPageLayout39));
		localPageLayout39.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(":-)")));
		PageLayout localPageLayout40 = new PageLayout(localGridRow5);
		localPageLayout40.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("5")));
		localPageLayout40.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("%"), localPageLayout40));
		localPageLayout40.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("5")));
		localPageLayout40.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("%"), localPageLayout40));
		localPageLayout40.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(";-)")));
		PageLayout localPageLayout41 = new PageLayout(localGridRow5);
		localPageLayout41.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("6")));
		localPageLayout41.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("&"), localPageLayout41));
		localPageLayout41.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("6")));
		localPageLayout41.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("&"), localPageLayout41));
		localPageLayout41.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(":-(")));
		PageLayout localPageLayout42 = new PageLayout(localGridRow5);
		localPageLayout42.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("7")));
		localPageLayout42.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("/"), localPageLayout42));
		localPageLayout42.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("7")));
		localPageLayout42.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("/"), localPageLayout42));
		localPageLayout42.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(":-D")));
		PageLayout localPageLayout43 = new PageLayout(localGridRow5);
		localPageLayout43.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("8")));
		localPageLayout43.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("("), localPageLayout43));
		localPageLayout43.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("8")));
		localPageLayout43.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("("), localPageLayout43));
		localPageLayout43.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf("8-)")));
		PageLayout localPageLayout44 = new PageLayout(localGridRow5);
		localPageLayout44.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("9")));
		localPageLayout44.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf(")"), localPageLayout44));
		localPageLayout44.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("9")));
		localPageLayout44.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf(")"), localPageLayout44));
		localPageLayout44.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(":-X")));
		// The 9 and 0 cells also get alt keys of types 9 and 10 with symbols 31 and 32 in every
		// mode, the same type and symbol pairs as the first two keys of the phone layout.
		localPageLayout44.placeAltKey(localMember1, new KeyboardKey(9, StringResources.getSymbol(31)));
		localPageLayout44.placeAltKey(localMember2, new KeyboardKey(9, StringResources.getSymbol(31)));
		localPageLayout44.placeAltKey(localMember3, new KeyboardKey(9, StringResources.getSymbol(31)));
		PageLayout localPageLayout45 = new PageLayout(localGridRow5);
		localPageLayout45.placeKey(localMember1, new KeyboardKey(1, StringResources.textOf("0")));
		localPageLayout45.placeShiftKey(localMember1, new KeyboardKey(5, StringResources.textOf("="), localPageLayout45));
		localPageLayout45.placeKey(localMember2, new KeyboardKey(1, StringResources.textOf("0")));
		localPageLayout45.placeShiftKey(localMember2, new KeyboardKey(5, StringResources.textOf("="), localPageLayout45));
		localPageLayout45.placeKey(localMember3, new KeyboardKey(1, StringResources.textOf(":-*")));
		localPageLayout45.placeAltKey(localMember1, new KeyboardKey(10, StringResources.getSymbol(32)));
		localPageLayout45.placeAltKey(localMember2, new KeyboardKey(10, StringResources.getSymbol(32)));
		localPageLayout45.placeAltKey(localMember3, new KeyboardKey(10, StringResources.getSymbol(32)));
		// The design is registered only with save true and only after the alt keys, so the
		// registered design includes every slot placed above; language rules follow in
		// createLayoutOfType.
		if (save) KeyboardDatabase.addDesign(localKeyboardDesign);
		return localKeyboardDesign;
	}

	/**
	 * Lists the layout numbers as KeyValuePair entries of an Integer and a two-element array of
	 * name and description strings, in the order -1, 9, 0, 1, 4, 5, 3, 2, 6, 8, 10. The -1 entry
	 * uses the no-layout strings; passed to createLayoutOfType, it falls into the default branch
	 * and returns null. Numbers 8 and 10 share one description string but have separate names.
	 * Each call builds a new list.
	 */
	public static List getLayoutTypes()
	{
		ArrayList localArrayList = new ArrayList();
		localArrayList.add(new KeyValuePair(Integer.valueOf(-1), new String[] { StringResources.getString2(ResourceIds2.noLayoutName), StringResources.getString2(ResourceIds2.noLayoutDescription) }));
		localArrayList.add(new KeyValuePair(Integer.valueOf(9), new String[] { StringResources.getString2(ResourceIds2.qwertyLayoutName), StringResources.getString2(ResourceIds2.qwertyLayoutDescription) }));
		localArrayList.add(new KeyValuePair(Integer.valueOf(0), new String[] { StringResources.getString2(ResourceIds2.alphaLayoutName), StringResources.getString2(ResourceIds2.alphaLayoutDescription) }));
		localArrayList.add(new KeyValuePair(Integer.valueOf(1), new String[] { StringResources.getString2(ResourceIds2.textLayoutName), StringResources.getString2(ResourceIds2.textLayoutDescription) }));
		localArrayList.add(new KeyValuePair(Integer.valueOf(4), new String[] { StringResources.getString2(ResourceIds2.symbolLayoutName), StringResources.getString2(ResourceIds2.symbolLayoutDescription) }));
		localArrayList.add(new KeyValuePair(Integer.valueOf(5), new String[] { StringResources.getString2(ResourceIds2.pinLayoutName), StringResources.getString2(ResourceIds2.pinLayoutDescription) }));
		localArrayList.add(new KeyValuePair(Integer.valueOf(3), new String[] { StringResources.getString2(ResourceIds2.phoneLayoutName), StringResources.getString2(ResourceIds2.phoneLayoutDescription) }));
		localArrayList.add(new KeyValuePair(Integer.valueOf(2), new String[] { StringResources.getString2(ResourceIds2.emojiLayoutName), StringResources.getString2(ResourceIds2.emojiLayoutDescription) }));
		localArrayList.add(new KeyValuePair(Integer.valueOf(6), new String[] { StringResources.getString2(ResourceIds2.dialLayoutName), StringResources.getString2(ResourceIds2.dialLayoutDescription) }));
		localArrayList.add(new KeyValuePair(Integer.valueOf(8), new String[] { StringResources.getString2(ResourceIds2.symbolsLayoutName), StringResources.getString2(ResourceIds2.symbolsLayoutDescription) }));
		localArrayList.add(new KeyValuePair(Integer.valueOf(10), new String[] { StringResources.getString2(ResourceIds2.standardSymbolsLayoutName), StringResources.getString2(ResourceIds2.symbolsLayoutDescription) }));
		return localArrayList;
	}

	/**
	 * The arguments are the alpha, text, emoji and phone designs, and any of them may be null.
	 * With phone present, alpha's row 0, item 1 gets a key in each of its three modes that targets
	 * phone's first mode. Emoji and phone each get a new first cell in row 0 whose key targets
	 * alpha's first mode, placed in every emoji mode and in phone's first mode. Text gets one in
	 * its first two modes. Indices 1 and 2 assume alpha has three modes, and index 1 assumes text
	 * has two, as their builders create them.
	 */
	private static void linkLayouts(KeyboardDesign paramKeyboardDesign1, KeyboardDesign paramKeyboardDesign2, KeyboardDesign paramKeyboardDesign3, KeyboardDesign paramKeyboardDesign4)
	{
		// The early return means a text, emoji or phone design built without alpha gets no key
		// pointing back to it.
		if (paramKeyboardDesign1 == null) return;
		if (paramKeyboardDesign4 != null)
		{
			((PageLayout)((GridRow)paramKeyboardDesign1.getKeyRows().get(0)).getItems2().get(1)).placeKey(paramKeyboardDesign1.getFirstMode(), new KeyboardKey(2, StringResources.getSymbol(14), paramKeyboardDesign4, paramKeyboardDesign4.getFirstMode()));
			((PageLayout)((GridRow)paramKeyboardDesign1.getKeyRows().get(0)).getItems2().get(1)).placeKey((Member)paramKeyboardDesign1.getModes().get(1), new KeyboardKey(2, StringResources.getSymbol(14), paramKeyboardDesign4, paramKeyboardDesign4.getFirstMode()));
			((PageLayout)((GridRow)paramKeyboardDesign1.getKeyRows().get(0)).getItems2().get(1)).placeKey((Member)paramKeyboardDesign1.getModes().get(2), new KeyboardKey(2, StringResources.getSymbol(14), paramKeyboardDesign4, paramKeyboardDesign4.getFirstMode()));
			applyAccentStyle((PageLayout)((GridRow)paramKeyboardDesign1.getKeyRows().get(0)).getItems2().get(1));
		}
		if (paramKeyboardDesign3 != null)
		{
			((GridRow)paramKeyboardDesign3.getKeyRows().get(0)).addItemAt(0, new PageLayout(150, 100));
			// Each emoji mode, five from its builder, gets a key labelled with symbol 17 that
			// targets alpha's first mode. The emoji cell is the one new cell here that gets no
			// accent style.
			for (int i = 0; i < paramKeyboardDesign3.getModes().size(); i++) ((PageLayout)((GridRow)paramKeyboardDesign3.getKeyRows().get(0)).getItems2().get(0)).placeKey((Member)paramKeyboardDesign3.getModes().get(i), new KeyboardKey(2, StringResources.getSymbol(17), paramKeyboardDesign1, paramKeyboardDesign1.getFirstMode()));
		}
		if (paramKeyboardDesign4 != null)
		{
			((GridRow)paramKeyboardDesign4.getKeyRows().get(0)).addItemAt(0, new PageLayout());
			((PageLayout)((GridRow)paramKeyboardDesign4.getKeyRows().get(0)).getItems2().get(0)).placeKey(paramKeyboardDesign4.getFirstMode(), new KeyboardKey(2, StringResources.getSymbol(17), paramKeyboardDesign1, paramKeyboardDesign1.getFirstMode()));
			// Phone's new cell holds only a first-mode key, since createPhoneLayout makes one
			// mode, and it is read back at index 0 right after insertion.
			applyAccentStyle((PageLayout)((GridRow)paramKeyboardDesign4.getKeyRows().get(0)).getItems2().get(0));
		}
		if (paramKeyboardDesign2 != null)
		{
			((GridRow)paramKeyboardDesign2.getKeyRows().get(0)).addItemAt(0, new PageLayout(50, 60));
			((PageLayout)((GridRow)paramKeyboardDesign2.getKeyRows().get(0)).getItems2().get(0)).placeKey(paramKeyboardDesign2.getFirstMode(), new KeyboardKey(2, StringResources.getSymbol(15), paramKeyboardDesign1, paramKeyboardDesign1.getFirstMode()));
			((PageLayout)((GridRow)paramKeyboardDesign2.getKeyRows().get(0)).getItems2().get(0)).placeKey((Member)paramKeyboardDesign2.getModes().get(1), new KeyboardKey(2, StringResources.getSymbol(15), paramKeyboardDesign1, paramKeyboardDesign1.getFirstMode()));
			// Text's new cell passes 50 and 60 and uses symbol 15, where emoji and phone use
			// symbol 17; keys exist only for text's two modes.
			applyAccentStyle((PageLayout)((GridRow)paramKeyboardDesign2.getKeyRows().get(0)).getItems2().get(0));
		}
	}

	/**
	 * Sets all magnifier labels in one call of twelve arguments, made of four groups of a number,
	 * a label sequence and a second sequence or null: 2 with symbol 5, 1 with symbol 9, 3 with two
	 * '.' sequences, and 3 with symbol 0 and the character 32. Each builder in this class calls it
	 * once, after its design exists.
	 */
	private static void applyDefaultKeys(KeyboardDesign design)
	{
		design.getMagnifier().setAllLabels(2, StringResources.getSymbol(5), null, 1, StringResources.getSymbol(9), null, 3, new KeySequence('.'), new KeySequence('.'), 3, StringResources.getSymbol(0), new KeySequence(32));
	}

	/**
	 * Runs on AsyncTask's worker thread. The params array is cast to String[] and passed to
	 * loadLayout, whose result becomes the argument of onPostExecute.
	 */
	@Override
	protected Object doInBackground(Object[] params)
	{
		return loadLayout((String[])params);
	}

	/**
	 * An empty hook that onProgressUpdate forwards to; as it is protected and not final, a
	 * subclass can override it to react to progress values.
	 */
	protected void handleProgress(Integer... progress)
	{
	}

	/**
	 * AsyncTask calls this on the main thread with doInBackground's return value, cast back to
	 * KeyboardDesign; a null result from createAllLayouts arrives here as null.
	 */
	@Override
	protected void onPostExecute(Object result)
	{
		showLayout((KeyboardDesign)result);
	}

	/**
	 * Casts the values array to Integer[] for handleProgress, so the array's runtime type has to
	 * be Integer[] for the cast to succeed.
	 */
	@Override
	protected void onProgressUpdate(Object[] values)
	{
		handleProgress((Integer[])values);
	}

	/**
	 * Returns the design from createDefaultLayout, which is the last one createAllLayouts saved.
	 * Because it is protected, a subclass can return another design without changing the
	 * callbacks.
	 */
	protected KeyboardDesign loadLayout(String... params)
	{
		return createDefaultLayout();
	}

	/**
	 * Shows the design in the designer's activity only when both the designer and its activity
	 * exist. Then, outside compact mode, it makes sure the archive directory exists and loads
	 * designs into the history; this second step runs even when no designer is present.
	 */
	protected void showLayout(KeyboardDesign design)
	{
		if ((DesignerApp.getDesignerOrNull() != null) && (DesignerApp.getDesignerOrNull().getActivity() != null)) DesignerApp.getDesignerOrNull().getActivity().showDesign(design);
		if (!DesignerApp.isCompactMode())
		{
			FileStore.ensureArchiveDir();
			HistoryManager.loadDesigns();
		}
	}
}
