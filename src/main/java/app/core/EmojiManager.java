/*
 * Keeps the emoji palette as static shared state. createCategories reads a UTF-16 asset of "U"
 * emoji rows and "G" group-name rows into emojiCategories, a SparseArray from category id to a
 * List of EmojiManager entries. It then adds a last-used list, ten favourite lists (ids 800 to
 * 809) and an ordering list under id 999. Each instance pairs one KeySequence with its category, a
 * skin-tone index and an optional cached PageLayout. The static add, remove, swap and trim methods
 * edit those lists and mirror favourites as strings in favouritesByCategory. Most of them also
 * clear cached views and rewrite Favourites.csv or LastUsed.csv. Many of them read emojiCategories
 * without a null check, so createCategories must run first.
 */
package app.core;

import android.graphics.Paint;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.keyboard.PageLayout;

import de.renrivia.keyboarddesigner.KDHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

public class EmojiManager {
    /**
     * detectSkinTone searches only indices 1 to 5, so index 0 never sets a tone. stripSkinTones
     * removes all six codes.
     */
    public static final String[] SKIN_TONE_CODES = new String[]{"1F7E8", "1F3FF", "1F3FE", "1F3FD", "1F3FC", "1F3FB"};
    public static final Integer FAVOURITES_CATEGORY = 999;
    public static final Integer LAST_USED_CATEGORY = 998;
    public static final Integer PLACEHOLDER_CATEGORY = 997;
    /**
     * The favourite ids are the inclusive range FIRST_CATEGORY to FIRST_CATEGORY + CATEGORY_SPAN,
     * that is 800 to 809, ten ids. Every loop and range check in this class uses that same
     * inclusive bound.
     */
    public static final Integer FIRST_CATEGORY = 800;
    public static final Integer CATEGORY_SPAN = 9;
    /**
     * addLastUsed removes the element at this index after inserting at the front.
     */
    private static final Integer MAX_RECENT = 20;
    /**
     * Maps a favourite id to a List of emoji strings in KeySequence.toString form, parallel to the
     * EmojiManager lists in emojiCategories. findFavouritePosition and favouriteCategoryCount read
     * only this map.
     */
    private static final SparseArray favouritesByCategory = new SparseArray();
    /**
     * Maps a category id to a List of EmojiManager. It is null until createCategories runs, and
     * each run replaces it wholesale.
     */
    private static SparseArray emojiCategories;
    /**
     * Per-category counts from countAvailable, filled lazily. Each count depends on
     * getDefaultKeyHeight at the moment it was computed, so resetCounts must be called for counts
     * to follow a later change of that value.
     */
    private static SparseIntArray countCache = null;
    private final int categoryId;
    private PageLayout view;
    private KeySequence emoji;
    /**
     * Holds -1 when no code is found, or 1 to 5 from detectSkinTone. clearSkinTone sets it to 0.
     */
    private int skinToneIndex;

    /**
     * Skin tone is derived at construction by calling containsText on emoji, so emoji must not be
     * null. view may be null and usually is.
     */
    public EmojiManager(PageLayout view, int categoryId, KeySequence emoji, String label) {
        this.view = view;
        this.categoryId = categoryId;
        this.emoji = emoji;
        detectSkinTone();
    }

    /**
     * Takes "emoji;category" lines for one category. A line needs at least two characters before
     * its first ";", or it is skipped. The category's keys in favouritesByCategory are replaced by
     * the file's.
     */
    public static List loadFavourites(int categoryId) {
        String text = FileUtils.readFileText(FileUtils.resolveFile("Emoji", "Favourites.csv", false));
        String[] lines = text.split("\n");
        List list = new ArrayList();
        // The old string list for this id is dropped before parsing. A file with no lines for the
        // id therefore leaves no key for it in favouritesByCategory.
        favouritesByCategory.remove(categoryId);
        for (String line : lines) {
            if (line.indexOf(";") > 1) {
                String[] data = line.split(";");
                KeySequence emoji = KeySequence.parseKeys(data[0]);
                // Every qualifying line is parsed, even when it belongs to another category. A
                // non-numeric category field throws NumberFormatException out of this method, and
                // createCategories does not catch it.
                if (Integer.parseInt(data[1]) == categoryId) {
                    list.add(new EmojiManager(null, categoryId, emoji, null));
                    List items = (List) favouritesByCategory.get(categoryId);
                    if (items == null) {
                        items = new ArrayList();
                        favouritesByCategory.put(categoryId, items);
                    }
                    // The mirror holds toString form, while the file holds the toPlainText form
                    // written by toCsv. removeEmoji and findFavouritePosition match against the
                    // toString form.
                    items.add(emoji.toString());
                }
            }
        }
        return list;
    }

    /**
     * Reads one emoji per non-blank line, the format saveLastUsed writes. File order is kept, so
     * index 0 stays the most recent entry, as addLastUsed expects.
     */
    public static List loadLastUsed() {
        String text = FileUtils.readFileText(FileUtils.resolveFile("Emoji", "LastUsed.csv", false));
        String[] lines = text.split("\n");
        List list = new ArrayList();
        for (String line : lines) {
            if (!line.isEmpty()) {
                list.add(new EmojiManager(null, LAST_USED_CATEGORY, KeySequence.parseKeys(line), null));
            }
        }
        return list;
    }

    /**
     * For each favourite id, drops only the final EmojiManager of its list and empties its string
     * list, but keeps the key. Then it clears all cached views. Nothing is written to disk here.
     */
    public static void trimCategories() {
        for (int category = FIRST_CATEGORY; category <= FIRST_CATEGORY + CATEGORY_SPAN; category++) {
            List removeList = (List) emojiCategories.get(category);
            if (removeList != null) {
                EmojiManager lastEmoji = null;
                // Walks to the end only to find the last element.
                for (Object obj : removeList) {
                    lastEmoji = (EmojiManager) obj;
                }
                if (lastEmoji != null) {
                    // List.remove(Object) relies on equals. No equals is declared in this class,
                    // so it matches this exact instance.
                    removeList.remove(lastEmoji);
                }
            }
            List favouriteList = (List) favouritesByCategory.get(category);
            if (favouriteList != null) {
                favouriteList.clear();
            }
        }
        refreshViews();
    }

    /**
     * Removes every entry whose emoji is sameAs the item's from each favourite list and one equal
     * string from each mirror. It then saves favourites, clears views and, if asked, records the
     * emoji as last used.
     */
    public static void removeEmoji(EmojiManager item, boolean addToRecent) {
        for (int category = FIRST_CATEGORY; category <= FIRST_CATEGORY + CATEGORY_SPAN; category++) {
            List categoryList = (List) emojiCategories.get(category);
            if (categoryList != null) {
                EmojiManager matchedFavourite = null;
                for (Object obj : categoryList) {
                    EmojiManager emojiManager = (EmojiManager) obj;
                    if (emojiManager.getEmoji().sameAs(item.getEmoji())) {
                        matchedFavourite = emojiManager;
                    }
                }
                // A list is only rebuilt when at least one match was found. The filter pass below
                // also drops any further duplicates the single remove left behind.
                if (matchedFavourite != null) {
                    categoryList.remove(matchedFavourite);
                    List updatedList = new ArrayList();
                    for (Object obj : categoryList) {
                        EmojiManager emojiManager = (EmojiManager) obj;
                        if (!emojiManager.getEmoji().sameAs(item.getEmoji())) {
                            updatedList.add(emojiManager);
                        }
                    }
                    // The category now holds a new list object, so a list reference taken earlier
                    // from getEmojis for it no longer sees changes.
                    emojiCategories.put(category, updatedList);
                }
            }
            List favouriteList = (List) favouritesByCategory.get(category);
            if (favouriteList != null) {
                // List.remove(Object) takes out only the first equal string.
                favouriteList.remove(item.getEmoji().toString());
            }
        }
        saveFavourites();
        refreshViews();
        if (addToRecent) {
            // getLabel returns null, so the recorded entry gets a null label.
            addLastUsed(item.getEmoji(), item.getLabel());
        }
    }

    /**
     * The next countAvailable call rebuilds every count from scratch.
     */
    public static void resetCounts() {
        countCache = null;
    }

    /**
     * Writes all ten favourite lists in id order as "plain;categoryId" lines through
     * writeUtf16File. loadFavourites reads this format back.
     */
    public static void saveFavourites() {
        List items = new ArrayList();
        for (int category = FIRST_CATEGORY; category <= FIRST_CATEGORY + CATEGORY_SPAN; category++) {
            // getEmojis gives an empty list for a missing id, so absent categories add nothing.
            items.addAll(getEmojis(category));
        }
        String csvData = toCsv(true, items);
        FileUtils.writeUtf16File(FileUtils.resolveFile("Emoji", "Favourites.csv", false), csvData, false);
    }

    /**
     * Writes one plain emoji per line with no category column, matching loadLastUsed.
     */
    public static void saveLastUsed() {
        String csvData = toCsv(false, getEmojis(LAST_USED_CATEGORY));
        FileUtils.writeUtf16File(FileUtils.resolveFile("Emoji", "LastUsed.csv", false), csvData, false);
    }

    /**
     * createCategories calls this on an untoned base entry that is followed by its toned form.
     */
    private void clearSkinTone() {
        skinToneIndex = 0;
    }

    /**
     * Swaps two entries within one category list and saves favourites. It does nothing if the list
     * is missing or either instance is absent from it.
     */
    public static void swapEmoji(EmojiManager firstEmoji, EmojiManager secondEmoji, int categoryId) {
        // indexOf uses equals, which is identity here, so both arguments must be the very
        // instances stored in the list.
        List categoryList = (List) emojiCategories.get(categoryId);
        if (categoryList != null) {
            int firstIndex = categoryList.indexOf(firstEmoji);
            int secondIndex = categoryList.indexOf(secondEmoji);
            if (firstIndex != -1 && secondIndex != -1) {
                // Removing the higher index first keeps the lower one valid, and inserting at the
                // lower index first restores the length before the higher insert. Example: first
                // at 5, second at 2 → remove 5, remove 2, insert first at 2, insert second at 5,
                // leaving them swapped.
                if (firstIndex > secondIndex) {
                    categoryList.remove(firstIndex);
                    categoryList.remove(secondIndex);
                    categoryList.add(secondIndex, firstEmoji);
                    categoryList.add(firstIndex, secondEmoji);
                } else {
                    categoryList.remove(secondIndex);
                    categoryList.remove(firstIndex);
                    categoryList.add(firstIndex, secondEmoji);
                    categoryList.add(secondIndex, firstEmoji);
                }
                // With their views cleared, isVisibleAt returns false for both until setView is
                // called again.
                firstEmoji.setView(null);
                secondEmoji.setView(null);
                saveFavourites();
            }
        }
    }

    /**
     * Moves an emoji into one favourite category. removeEmoji first takes it out of every
     * favourite list and saves; then a fresh entry is appended to the target list and its string
     * to the mirror, and favourites are saved again.
     */
    public static void addFavourite(int categoryId, EmojiManager emojiManager) {
        removeEmoji(emojiManager, false);
        // The list is fetched after removeEmoji on purpose. removeEmoji may have replaced the list
        // object, and appending to the earlier one would be lost.
        List categoryList = (List) emojiCategories.get(categoryId);
        if (categoryList != null) {
            categoryList.add(new EmojiManager(null, categoryId, emojiManager.getEmoji(), emojiManager.getLabel()));
        }
        List favouriteList = (List) favouritesByCategory.get(categoryId);
        if (favouriteList == null) {
            favouriteList = new ArrayList();
            favouritesByCategory.put(categoryId, favouriteList);
        }
        favouriteList.add(emojiManager.getEmoji().toString());
        saveFavourites();
    }

    /**
     * Moves an emoji to the front of the recent list. Example: [A,B,C] with B gives [B,A,C]. The
     * method does nothing, not even a save, when the emoji is already first or when no last-used
     * list exists yet.
     */
    public static void addLastUsed(KeySequence emoji, String label) {
        List recentEmojis = (List) emojiCategories.get(LAST_USED_CATEGORY);
        if (recentEmojis != null) {
            if (!recentEmojis.isEmpty() && ((EmojiManager) recentEmojis.get(0)).getEmoji().sameAs(emoji)) {
                return;
            }
            // The list is walked backwards, so removing an index never shifts elements not yet
            // visited. The survivors lose their cached views because each moves down one slot.
            for (int index = recentEmojis.size() - 1; index >= 0; index--) {
                EmojiManager recentEmoji = (EmojiManager) recentEmojis.get(index);
                if (recentEmoji.getEmoji().sameAs(emoji)) {
                    recentEmojis.remove(index);
                } else {
                    recentEmoji.setView(null);
                }
            }
            recentEmojis.add(0, new EmojiManager(null, LAST_USED_CATEGORY, emoji, label));
            if (recentEmojis.size() > MAX_RECENT) {
                // The cast selects remove(int index) rather than remove(Object). Only the element
                // at index 20 is removed per call.
                recentEmojis.remove((int) MAX_RECENT);
            }
            saveLastUsed();
        }
    }

    /**
     * Steps the value read by getDefaultKeyHeight down through 5 to 0, wrapping 0 to 5.
     * getSkinTonePaint and countAvailable read the same value.
     */
    public static void previousSkinTone() {
        int currentSetting = KeyboardDatabase.getDefaultKeyHeight();
        if (currentSetting == 0) {
            KeyboardDatabase.setDefaultKeyHeight(5);
        } else {
            currentSetting -= 1;
            KeyboardDatabase.setDefaultKeyHeight(currentSetting);
        }
    }

    /**
     * Steps the same stored value up, wrapping 5 back to 0. Example: 4 → 5, 5 → 0.
     */
    public static void nextSkinTone() {
        int currentSetting = KeyboardDatabase.getDefaultKeyHeight();
        if (currentSetting == 5) {
            KeyboardDatabase.setDefaultKeyHeight(0);
        } else {
            currentSetting += 1;
            KeyboardDatabase.setDefaultKeyHeight(currentSetting);
        }
    }

    /**
     * Clears the cached view of every entry in every category. Any exception during the walk is
     * swallowed, and entries after it keep their views.
     */
    public static void refreshViews() {
        try {
            if (emojiCategories != null) {
                for (int index = 0; index < emojiCategories.size(); index++) {
                    List categoryList = (List) emojiCategories.valueAt(index);
                    for (Object obj : categoryList) {
                        EmojiManager emojiManager = (EmojiManager) obj;
                        emojiManager.setView(null);
                    }
                }
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Joins the lists in order, one line per entry ending in "\n". With includeCategory a line is
     * plain text, ";" and the category id, such as an entry in 801 giving "<plain>;801". An empty
     * input gives an empty string.
     */
    public static String toCsv(boolean includeCategory, List... lists) {
        StringBuilder sb = new StringBuilder();
        for (List list : lists) {
            for (Object obj : list) {
                EmojiManager emojiManager = (EmojiManager) obj;
                if (includeCategory) {
                    sb.append(emojiManager.getEmoji().toPlainText());
                    sb.append(";").append(emojiManager.getCategoryId());
                    sb.append("\n");
                } else {
                    sb.append(emojiManager.getEmoji().toPlainText());
                    sb.append("\n");
                }
            }
        }
        return sb.toString();
    }

    public static void createCategories() {
        int maxCategoryId = 0;
        // The map is replaced before the compact-mode check. In compact mode it stays empty, with
        // no favourite, last-used or ordering lists.
        emojiCategories = new SparseArray();
        if (DesignerApp.isCompactMode()) {
            return;
        }
        DesignerApp.logTiming("START createEmojiCategories() Part 1");
        Dictionary groupNamesMap = new Hashtable();
        try {
            // Each line is kind;codepoints;categoryId with an optional fourth label field.
            InputStreamReader reader = new InputStreamReader(KDHolder.getAppContext().getAssets().open("emoji_data_list.csv"), StandardCharsets.UTF_16);
            BufferedReader bufferedReader = new BufferedReader(reader);
            EmojiManager previousEmoji = null;
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                String[] data = line.split(";");
                // The third field is parsed for every row kind, so each line needs at least three
                // fields and a numeric third one. NumberFormatException is not caught here.
                int categoryId = Integer.parseInt(data[2]);
                if (data[0].equals("U")) { // Unicode data
                    if (emojiCategories.get(categoryId) == null) {
                        emojiCategories.put(categoryId, new ArrayList());
                    }
                    KeySequence emoji = parseCodePoints(data[1]);
                    List category = (List) emojiCategories.get(categoryId);
                    // Sequences containing FE0F are not added. Their category list is still
                    // created and maxCategoryId is still raised for them.
                    boolean hasVariant = emoji.containsText("FE0F");
                    if (category != null && !hasVariant) {
                        EmojiManager currentEmoji = new EmojiManager(null, categoryId, emoji, data.length > 3 ? data[3] : "");
                        category.add(currentEmoji);
                        // This runs when an untoned kept entry is directly followed by a toned one
                        // whose plain text, with tone codes stripped, equals it. The base then
                        // gets index 0, so hasVariants counts it, and outside ids 800 to 809
                        // isAvailableFor accepts it only for request 0.
                        if (previousEmoji != null && !previousEmoji.hasSkinTone() && currentEmoji.hasSkinTone() && previousEmoji.getEmoji().toPlainText().equals(currentEmoji.stripSkinTones())) {
                            previousEmoji.clearSkinTone();
                        }
                        previousEmoji = currentEmoji;
                    }
                    maxCategoryId = Math.max(maxCategoryId, categoryId);
                }
                if (data[0].equals("G")) { // Group name
                    // Group names are keyed by the boxed category id, which is the same key the
                    // header lookup below uses.
                    groupNamesMap.put(categoryId, data[1]);
                }
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        DesignerApp.logTiming("START createEmojiCategories() Part 2");
        // These are loaded after the asset into ids 998 and 800 to 809. An asset category using
        // one of those ids is overwritten.
        emojiCategories.put(LAST_USED_CATEGORY, loadLastUsed());
        for (int favouriteId = FIRST_CATEGORY; favouriteId <= FIRST_CATEGORY + CATEGORY_SPAN; favouriteId++) {
            emojiCategories.put(favouriteId, loadFavourites(favouriteId));
        }
        emojiCategories.put(PLACEHOLDER_CATEGORY, new ArrayList());
        List categoryOrder = new ArrayList();
        // The loop below reads categoryIndices[0] up to categoryIndices[maxCategoryId], so asset
        // category ids must stay below 16.
        int[] categoryIndices = new int[]{0, 9, 10, 11, 12, 13, 7, 15, 14, 1, 8, 6, 5, 4, 3, 2};
        // The ordering list starts with ten entries, one per favourite id, all holding the same
        // fixed sequence. One header entry follows for each asset category that exists, in
        // categoryIndices order.
        emojiCategories.put(FAVOURITES_CATEGORY, categoryOrder);
        for (int i = FIRST_CATEGORY; i <= FIRST_CATEGORY + CATEGORY_SPAN; i++) {
            categoryOrder.add(new EmojiManager(null, i, KeySequence.parseKeys("\\u2764"), ""));
        }
        for (int i = 0; i <= maxCategoryId; i++) {
            int index = categoryIndices[i];
            List items = (List) emojiCategories.get(index);
            if (items != null) {
                // A header carries its category's first emoji, or an empty sequence, and its group
                // name, or "".
                EmojiManager categoryDisabledEmoji = new EmojiManager(null, index, items.isEmpty() ? KeySequence.empty() : ((EmojiManager) items.get(0)).getEmoji(), groupNamesMap.get(index) != null ? (String) groupNamesMap.get(index) : "");
                categoryOrder.add(categoryDisabledEmoji);
            }
        }
        DesignerApp.logTiming("START createEmojiCategories() Part 3");
    }

    /**
     * Starts a new thread running ClipboardClearTask and returns at once; nothing here waits for
     * it.
     */
    public static void loadCategoriesAsync() {
        new Thread(new ClipboardClearTask()).start();
    }

    private static KeySequence parseCodePoints(String codePointString) {
        KeySequence result = new KeySequence();
        String[] codePoints = codePointString.split(" ");
        for (String codePoint : codePoints) {
            KeySequence sequence = KeySequence.parseKeys("\\u" + codePoint);
            result.appendAll(sequence);
        }
        return result;
    }

    /**
     * Values 1 to 5 map to the five named paints. 0 and any other value fall back to the yellow
     * paint.
     */
    public static Paint getSkinTonePaint() {
        int currentSkinTone = KeyboardDatabase.getDefaultKeyHeight();
        switch (currentSkinTone) {
            case 1:
                return StyleHelper.getDarkBrownPaint();
            case 2:
                return StyleHelper.getBrownPaint();
            case 3:
                return StyleHelper.getLightBrownPaint();
            case 4:
                return StyleHelper.getBeigePaint();
            case 5:
                return StyleHelper.getPeachPaint();
            default:
                return StyleHelper.getYellowPaint();
        }
    }

    /**
     * Returns the first entry's emoji. An empty or missing favourite id gets the same fixed
     * sequence used for the placeholders in createCategories. Other ids give an empty sequence. It
     * throws if createCategories has not run.
     */
    public static KeySequence getFirstEmoji(int category) {
        List list = (List) emojiCategories.get(category);
        if (list != null && !list.isEmpty()) {
            return ((EmojiManager) list.get(0)).getEmoji();
        } else {
            return category >= FIRST_CATEGORY && category <= FIRST_CATEGORY + CATEGORY_SPAN ? KeySequence.parseKeys("\\u2764") : KeySequence.empty();
        }
    }

    /**
     * Returns the live list, so changes by callers land in emojiCategories. A missing id, or a
     * call before createCategories, gets a new empty list that is not stored.
     */
    public static List getEmojis(int category) {
        List list = emojiCategories == null ? null : (List) emojiCategories.get(category);
        if (list != null) {
            return list;
        } else {
            return new ArrayList();
        }
    }

    /**
     * Counts entries for which isAvailableFor holds at the current stored value, caching the count
     * per category until resetCounts.
     */
    public static int countAvailable(int category) {
        if (countCache == null) {
            countCache = new SparseIntArray();
        }
        if (countCache.indexOfKey(category) < 0) {
            int count = 0;
            for (EmojiManager emoji : (List<EmojiManager>) getEmojis(category)) {
                if (emoji.isAvailableFor(KeyboardDatabase.getDefaultKeyHeight())) {
                    count++;
                }
            }
            countCache.put(category, count);
        }
        return countCache.get(category, 0);
    }

    /**
     * Maps 800 to 809 onto 1 to 10, e.g. 803 → 4, and every other id to -1.
     */
    public static int categoryPosition(int category) {
        if (category >= FIRST_CATEGORY && category <= FIRST_CATEGORY + CATEGORY_SPAN) {
            return category - FIRST_CATEGORY + 1;
        } else {
            return -1;
        }
    }

    /**
     * Applies the same 800 to 809 → 1 to 10 mapping to the entry's own category.
     */
    public static int emojiPosition(EmojiManager emoji) {
        if (emoji.getCategoryId() >= FIRST_CATEGORY && emoji.getCategoryId() <= FIRST_CATEGORY + CATEGORY_SPAN) {
            return emoji.getCategoryId() - FIRST_CATEGORY + 1;
        } else {
            return -1;
        }
    }

    /**
     * Scans the mirrors in SparseArray key order, which is ascending id. It returns the 1-based
     * position of the first favourite id whose list contains the emoji's toString form, or -1.
     */
    public static int findFavouritePosition(EmojiManager emoji) {
        if (favouritesByCategory != null) {
            for (int index = 0; index < favouritesByCategory.size(); index++) {
                int categoryId = favouritesByCategory.keyAt(index);
                List favourites = (List) favouritesByCategory.get(categoryId);
                if (favourites.contains(emoji.getEmoji().toString())) {
                    return categoryId - FIRST_CATEGORY + 1;
                }
            }
        }
        return -1;
    }

    /**
     * Counts ids that have a mirror key, including lists emptied by trimCategories. It is not a
     * count of emojis.
     */
    public static int favouriteCategoryCount() {
        return favouritesByCategory == null ? 0 : favouritesByCategory.size();
    }

    private String stripSkinTones() {
        String result = emoji.toPlainText();
        for (String skinTone : SKIN_TONE_CODES) {
            result = result.replace("\\u" + skinTone, "");
        }
        return result;
    }

    /**
     * Later matches overwrite earlier ones, so a sequence containing several codes gets the
     * highest matching index.
     */
    private void detectSkinTone() {
        skinToneIndex = -1;
        for (int i = 1; i <= 5; i++) {
            if (emoji.containsText(SKIN_TONE_CODES[i])) {
                skinToneIndex = i;
            }
        }
    }

    /**
     * True if any entry's index is not -1, including bases set to 0 in createCategories. The loop
     * does not stop early.
     */
    public static boolean hasVariants(int category) {
        boolean hasVariant = false;
        for (EmojiManager emoji : (List<EmojiManager>) getEmojis(category)) {
            if (emoji.hasSkinTone()) {
                hasVariant = true;
            }
        }
        return hasVariant;
    }

    /**
     * True exactly for the ids 800 to 809 that createCategories fills from Favourites.csv.
     */
    public static boolean isBuiltinCategory(int category) {
        return category >= FIRST_CATEGORY && category <= FIRST_CATEGORY + CATEGORY_SPAN;
    }

    public boolean isStandardCategory() {
        return categoryId >= FIRST_CATEGORY && categoryId <= FIRST_CATEGORY + CATEGORY_SPAN;
    }

    public boolean hasSkinTone() {
        return skinToneIndex != -1;
    }

    /**
     * Entries in ids 800 to 809 always pass. Others fail only when they carry an index different
     * from the request. Examples: index 3 with request 5 → false; index -1 → true for any request.
     */
    public boolean isAvailableFor(int skinToneIndex) {
        if (!isStandardCategory()) {
            if (this.skinToneIndex != -1 && this.skinToneIndex != skinToneIndex) {
                return false;
            }
        }
        return true;
    }

    public void setView(PageLayout view) {
        this.view = view;
    }

    /**
     * Unlike setView, this needs a non-null view because it pushes the new sequence into it.
     * skinToneIndex is not recomputed.
     */
    public void setEmoji(KeySequence emoji) {
        this.emoji = emoji;
        this.view.setSingleEditable(emoji.toEditable());
    }

    /**
     * Returns false whenever the view was cleared by refreshViews, swapEmoji or addLastUsed.
     */
    public boolean isVisibleAt(int x, int y) {
        return view != null && view.containsPoint(x, y);
    }

    public int getCategoryId() {
        return categoryId;
    }

    public PageLayout getView() {
        return view;
    }

    public String getLabel() {
        return null;
    }

    public KeySequence getEmoji() {
        return emoji;
    }
}
