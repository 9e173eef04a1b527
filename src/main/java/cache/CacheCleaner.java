package cache;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.core.FileUtils;
import app.core.KeyboardDatabase;
import app.core.TextState;
import app.keyboard.KeyboardDesign;
import app.keyboard.TextWord;
import app.keyboard.WordList;
import de.renrivia.keyboarddesigner.KDHolder;

/**
 * Word prediction for the candidate bar: the words learned while typing (one file per language,
 * "word<TAB>count" lines) and the word lists of the current language. Candidate lists are cached
 * per text state by TextState; every change here drops those caches. TextState asks for candidates
 * while it holds its lock, so the caches are dropped only after this class's lock is released.
 */
public abstract class CacheCleaner {
    private static final Map<String, Integer> learnedWords = new LinkedHashMap<>();
    private static boolean ready = false;
    private static boolean enabled = true;
    private static String language = "";

    public static boolean isReady() {
        return ready;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void toggle() {
        enabled ^= true;
        clearAll();
    }

    /**
     * Loads the learned words of the current language.
     */
    public static void init() {
        load();
        clearAll();
    }

    private static synchronized void load() {
        language = KeyboardDatabase.getLanguage();
        learnedWords.clear();
        File file = learnedFile(language);
        if (file != null && file.exists()) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int tab = line.lastIndexOf('\t');
                    if (tab > 0) {
                        try {
                            learnedWords.put(line.substring(0, tab), Integer.parseInt(line.substring(tab + 1)));
                        } catch (NumberFormatException e) {}
                    }
                }
            } catch (Exception e) {}
        }
        ready = true;
    }

    /**
     * Unloads, for a language without a dictionary: the next start loads again. What was learned
     * stays, so it is still suggested and saved with the next learned word.
     */
    public static void reset() {
        ready = false;
        clearAll();
    }

    // The language changed: the learned words of the new one are read.
    /**
     * Lays the candidate bar of the current design out again from the current text state.
     */
    public static void apply() {
        clearAll();
        refresh();
    }

    public static void refresh() {
        KeyboardDesign design = KeyboardDatabase.getCurrentLayout();
        if (design != null && design.getWordBar() != null) {
            design.getWordBar().relayout(false, TextState.current());
        }
    }

    // A word list changed, so candidates built from it are stale.
    public static void clearAll() {
        TextState.clearAttachedLists();
    }

    /**
     * Learns a typed word, without the punctuation typed after it. Words of one char and words
     * with digits only are not kept.
     */
    public static void storeWord(CharSequence sequence) {
        if (sequence == null) {
            return;
        }
        String word = sequence.toString().trim();
        word = word.substring(0, word.length() - FileUtils.getTrailingSeparators(word).length());
        if (word.length() < 2 || word.matches("[0-9]+")) {
            return;
        }
        synchronized (CacheCleaner.class) {
            Integer count = learnedWords.get(word);
            learnedWords.put(word, count == null ? 1 : count + 1);
            save();
        }
        clearAll();
    }

    public static void removeEntry(CharSequence sequence) {
        synchronized (CacheCleaner.class) {
            if (sequence == null || learnedWords.remove(sequence.toString()) == null) {
                return;
            }
            save();
        }
        clearAll();
    }

    /**
     * Candidates for the word being typed: learned words first, by count, then words of the
     * current language's lists, each starting with the typed word (case ignored) and not equal to
     * it. An empty word or a disabled prediction gives an empty list.
     */
    public static synchronized List suggest(String word, int max) {
        List result = new ArrayList();
        if (!enabled || word == null || word.isEmpty()) {
            return result;
        }
        String prefix = word.toLowerCase(Locale.ROOT);
        List<String> found = new ArrayList<>();
        List<Map.Entry<String, Integer>> learned = new ArrayList<>(learnedWords.entrySet());
        learned.sort((a, b) -> b.getValue() - a.getValue());
        for (Map.Entry<String, Integer> entry : learned) {
            addCandidate(found, entry.getKey(), word, prefix, max);
        }
        List lists = KeyboardDatabase.getWordLists();
        if (lists != null) {
            for (Object obj : lists) {
                WordList list = (WordList) obj;
                if (found.size() >= max || list.getLanguage() == null
                        || !list.getLanguage().equalsIgnoreCase(KeyboardDatabase.getLanguage())) {
                    continue;
                }
                List matches = list.search(word);
                // Entries 0 and 1 of a search result are markers.
                for (int i = 2; i < matches.size(); i++) {
                    addCandidate(found, ((app.keyboard.Phrase) matches.get(i)).getTitle(), word, prefix, max);
                }
            }
        }
        for (String candidate : found) {
            result.add(new TextWord(-1L, candidate, 0));
        }
        return result;
    }

    private static void addCandidate(List<String> found, String candidate, String word, String prefix, int max) {
        if (found.size() < max && candidate != null && !candidate.equalsIgnoreCase(word)
                && candidate.toLowerCase(Locale.ROOT).startsWith(prefix) && !found.contains(candidate)) {
            found.add(candidate);
        }
    }

    private static void save() {
        File file = learnedFile(language);
        if (file == null) {
            return;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, Integer> entry : learnedWords.entrySet()) {
                writer.write(entry.getKey() + "\t" + entry.getValue() + "\n");
            }
        } catch (Exception e) {}
    }

    private static File learnedFile(String lang) {
        Context context = KDHolder.getAppContext();
        if (context == null) {
            return null;
        }
        return new File(context.getFilesDir(), "LearnedWords" + (lang == null ? "" : lang.toUpperCase(Locale.ROOT)) + ".txt");
    }
}
