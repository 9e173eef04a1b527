/*
 * Loads the language character table from a UTF-16 asset once, keeps it in a static list, and
 * hands out copies so callers can change rows without touching the cache. getLanguages, findCode
 * and entriesFor read those copies to list languages, map a code to a position and filter by
 * language. An empty language means the one FileUtils reports. matchKeys and filterByLayout relate
 * rows to keyboard keys by character code, and toPairs and toKeyPairs wrap rows and keys as
 * SortItem entries.
 */
package app.core;

import android.content.Context;
import android.util.SparseIntArray;

import de.renrivia.keyboarddesigner.KDHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardKey;

public abstract class LanguageCharacters {

    /**
     * Parsed rows from the asset, null until a load succeeds. Callers only ever receive copies
     * from loadEntries.
     */
    private static List rawEntries;
    private static ArrayList sortedLanguages;
    /**
     * Maps each language to a SparseIntArray from character code to position, with -1 recorded for
     * codes that were not found.
     */
    private static HashMap sparseCache = new HashMap();

    public static int compareByValue(KeyValuePair a, KeyValuePair b) {
        return compareValues(a, b);
    }

    private static int compareValues(KeyValuePair a, KeyValuePair b) {
        return a.value.toString().compareTo(b.value.toString());
    }

    /**
     * For each row, every primary key whose symbol equals the character adds a copy owned by that
     * key, and every symbol key adds a copy with enabled set to 2. Popup candidates are tried only
     * when neither list matched. A row with no match is kept with a null owner, so each row
     * appears at least once and possibly several times.
     */
    public static List matchKeys(List entries, List primary, List symbols, List candidates) {
        List result = new ArrayList();

        for (LanguageCharacter character : (List<LanguageCharacter>)entries) {
            boolean matched = false;
            for (KeyboardKey key : (List<KeyboardKey>)primary) {
                if (key.getSymbol().sameAs(KeySequence.ofChar(character.getCode()))) {
                    result.add(character.withOwner(key));
                    matched = true;
                }
            }

            for (KeyboardKey key : (List<KeyboardKey>)symbols) {
                if (key.getSymbol().sameAs(KeySequence.ofChar(character.getCode()))) {
                    LanguageCharacter entry = character.withOwner(key);
                    entry.setEnabled(2);
                    result.add(entry);
                    matched = true;
                }
            }

            if (! matched) {
                for (KeyboardKey key : (List<KeyboardKey>)candidates) {
                    if (key.getPopupText() != null
                            && key.getPopupText().containsText("" + (char)character.getCode())) {
                        // Finds the key inside the popup whose text is the character and uses its
                        // popup function as the owner.
                        result.add(character.withOwner(key.getPopup().findKeyByText("" + (char)character.getCode()).getPopupFunction()));
                        matched = true;
                    }
                }
            }

            if (! matched) {
                result.add(character.withOwner(null));
            }
        }

        return result;
    }

    public static String applyReplacements(String text, List replacements) {
        String remaining = text;
        for (LanguageCharacter entry : (List<LanguageCharacter>)replacements) {
            // Replaces each row's code character with its position character, in list order. A
            // later row can therefore rewrite a character produced by an earlier one: rows mapping
            // A to B and then B to C turn "A" into "C".
            remaining = remaining.replace((char) entry.getCode(), (char) entry.getPosition());
        }

        return remaining;
    }

    public static List toPairs(List entries) {
        List pairs = new ArrayList();
        for (LanguageCharacter entry : (List<LanguageCharacter>)entries) {
            // The position is the sort key, and the label is the owner's name, or an empty string
            // when there is no owner.
            pairs.add(new SortItem(entry.getPosition(), entry, entry.getOwner() == null ? "" : entry.getOwner().getName()));
        }

        return pairs;
    }

    public static List toKeyPairs(List keys) {
        List pairs = new ArrayList();
        for (KeyboardKey key : (List<KeyboardKey>)keys) {
            pairs.add(new SortItem(key.getSymbol(), key, key.getName()));
        }

        return pairs;
    }

    /**
     * Adds a row once for each collectSortedKeysA key whose symbol text is its character. Only if
     * none match does it add the row once per collectSortedKeysC key whose popup text contains the
     * character. Rows with no match are dropped, and the result holds the rows themselves, not
     * SortItems.
     */
    public static List filterByLayout(List itemsIn, KeyboardDesign design) {
        List filtered = new ArrayList();
        List active = design.collectSortedKeysA();
        List extra = design.collectSortedKeysC();

        for (SortItem item : (List<SortItem>)itemsIn) {
            LanguageCharacter character = (LanguageCharacter)item.value;
            boolean matched = false;
            for (KeyboardKey key : (List<KeyboardKey>)active) {
                if (key.getSymbol().toString().equals("" + (char)(character.getCode()))) {
                    filtered.add(character);
                    matched = true;
                }
            }

            if (! matched) {
                for (KeyboardKey key : (List<KeyboardKey>)extra) {
                    if (key.getPopupText() != null && key.getPopupText().containsText("" + (char)character.getCode())) {
                        filtered.add(character);
                    }
                }
            }
        }

        return filtered;
    }

    public static List getLanguages() {
        // The list is built until it has entries; after that, later calls return the same list object.
        if (sortedLanguages == null || sortedLanguages.isEmpty()) {
            sortedLanguages = new ArrayList();
            List languages = new ArrayList();

            // Keeps the first occurrence of each language code and pairs it with its display name,
            // and the list is then sorted by that name.
            for (LanguageCharacter language : (List<LanguageCharacter>)loadEntries()) {
                if (! languages.contains(language.getLanguage())) {
                    sortedLanguages.add(new KeyValuePair(language.getLanguage(), FileUtils.getLanguageName(language.getLanguage())));
                    languages.add(language.getLanguage());
                }
            }

            Collections.sort(sortedLanguages, new LanguageOrderComparator());
        }

        return sortedLanguages;
    }

    private static List loadEntries() {
        if (rawEntries == null) {
            loadFromAssets();
        }

        // Returns a fresh copy of each row, or an empty list when the asset could not be loaded.
        List<LanguageCharacter> copies = new ArrayList<>();
        if (rawEntries != null) {
            for (LanguageCharacter character : (List<LanguageCharacter>)rawEntries) {
                copies.add(new LanguageCharacter(character));
            }
        }

        return copies;
    }

    /**
     * Returns the position of the first row for this language and code with enabled equal to 1, or
     * -1, and caches the answer per language. For example, findCode("", 300) uses the current
     * language code, scans once, and later calls for 300 read the cache.
     */
    public static int findCode(String language, int code) {
        if (language.isEmpty()) {
            language = FileUtils.getLanguageCode();
        }

        if (! sparseCache.containsKey(language)) {
            sparseCache.put(language, new SparseIntArray());
        }

        if (((SparseIntArray)sparseCache.get(language)).indexOfKey(code) < 0) {
            int found = -1;
            for (LanguageCharacter entry : (List<LanguageCharacter>)loadEntries()) {
                if (entry.getLanguage().equals(language) && entry.getCode() == code
                        && entry.getEnabled() == 1) {
                    found = entry.getPosition();
                    break;
                }
            }

            // When the table could not be loaded, -1 is returned without caching, so a later call
            // retries the load through loadEntries.
            if (rawEntries == null) {
                return found;
            }

            ((SparseIntArray)sparseCache.get(language)).put(code, found);
        }

        return ((SparseIntArray)sparseCache.get(language)).get(code);
    }

    /**
     * Returns copies of one language's rows in file order; an empty language means the current
     * language code.
     */
    public static List entriesFor(String language) {
        List filtered = new ArrayList();
        if (language.isEmpty()) {
            language = FileUtils.getLanguageCode();
        }

        for (LanguageCharacter character : (List<LanguageCharacter>)loadEntries()) {
            if (character.getLanguage().equals(language)) {
                filtered.add(character);
            }
        }

        return filtered;
    }

    /**
     * Reads one row per line. rawEntries is set only after the whole file is read, so a read
     * failure leaves it unchanged and a later call tries again. Without an app context nothing is
     * loaded.
     */
    public static void loadFromAssets() {
        try {
            Context context = KDHolder.getAppContext();
            if (context != null) {
                InputStream stream = context.getAssets().open("language_specific_characters.csv");
                // UTF_16 decoding picks the byte order from a byte order mark at the start of the
                // stream.
                InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_16);
                BufferedReader buffered = new BufferedReader(reader);

                String line;
                List<LanguageCharacter> entries = new ArrayList<LanguageCharacter>();
                while ((line = buffered.readLine()) != null) {
                    entries.add(new LanguageCharacter(line));
                }

                buffered.close();
                rawEntries = entries;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

}
