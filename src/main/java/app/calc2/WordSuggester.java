/*
 * Builds a word graph from the stored word lists and turns each swipe step into suggestions.
 * buildGraph splits every phrase in the lists for the current design into chunks and makes one
 * WordNode per distinct chunk. It also indexes each chunk's letter pairs in BigramIndex and counts
 * how often one chunk follows another. computeSuggestions takes the last two cells of the swipe,
 * keeps the keys that fit the move, and registers the words that start with each key. It then
 * matches earlier candidates, grows the suggestion tree and writes the best chunks, joined, into
 * the editor. All state is static and shared by both paths.
 */
package app.calc2;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import app.core.DesignerApp;
import app.core.KeyboardDatabase;
import app.core.TextState;

import app.keyboard.BoardCell;
import app.keyboard.KeyboardDesign;
import app.keyboard.Phrase;
import app.keyboard.TextWord;
import app.keyboard.WordList;

import cache.CacheCleaner;

import de.renrivia.keyboarddesigner.Controls.KeyboardControlsFragment;

public abstract class WordSuggester {
    /**
     * Predecessor id → successor id → number of times the successor followed the predecessor
     * inside one phrase.
     */
    private static final SparseArray<SparseIntArray> transitions = new SparseArray<SparseIntArray>();
    /**
     * Largest count of a chunk that occurred more than once; it is the divisor for the frequency
     * share.
     */
    private static int maxFrequency = 0;
    /**
     * Largest total count of a phrase that repeated a known chunk; getMaxLength returns it.
     */
    private static int maxScore = 0;
    private static List suggestions = null; // Column-structured suggestions in current swipe
    private static ArrayList currentWords = null;
    /**
     * Set by setCurrentWords and read through isEnabled.
     */
    private static boolean swipeEnabled = false;
    private static String currentWord = "";
    /**
     * Starts at 1 and is reset to 1 by buildGraph, so it covers the current graph only. It is the
     * divisor for the transition share.
     */
    private static int maxChainLength = 1;
    private static boolean built = false;
    /**
     * Records whether the first commit of the current swipe is done; clearHeaderFlag resets it.
     */
    private static boolean headerShown = false;
    private static String timingInfo = "";

    public static void refresh() {
        buildGraph();
    }

    public static void suggest(List actions) {
        computeSuggestions(actions);
    }

    public static void setUp() {
        // Hands a GraphBuildTask to DesignerApp.runInBackground, whereas refresh builds the graph
        // on the calling thread.
        DesignerApp.runInBackground(new GraphBuildTask());
    }

    /**
     * Marks, for each index, whether the letter there may pair with the next one; the array is one
     * longer than the word and its last two entries are false. "ach" gives [true, false, false,
     * false], because c before h is not a valid pair.
     */
    private static boolean[] pairFlags(String word) {
        boolean[] arr = new boolean[word.length() + 1];
        for (int i = 0; i < word.length() - 1; i++) {
            char curr = word.charAt(i);
            arr[i] = isValidPair(curr, word.charAt(i + 1));
        }
        if (!word.isEmpty()) arr[word.length() - 1] = false;
        arr[word.length()] = false;
        return arr;
    }
    /**
     * True wherever the character is one of the vowels that isVowel knows.
     */
    private static boolean[] vowelFlags(String word) {
        boolean arr[] = new boolean[word.length()];
        for (int i = 0; i<word.length(); i++) {
            arr[i] = isVowel(word.charAt(i));
        }
        return arr;
    }

    public static void suggestAsync(List actions) {
        // Fewer than two cells give no move to analyse, so the earlier registrations are cleared
        // instead; otherwise each call starts its own thread.
        if(actions.size() < 2) { SuggestionNode.reset(); return; }
        (new Thread(new SuggestTask(actions))).start();
    }

    public static int getMaxCount() {
        return maxChainLength;
    }
    public static int getMaxLength() {
        return maxScore;
    }
    /**
     * Returns how often succ followed pred, or 0 when either one has no entry.
     */
    public static int getEdgeWeight(WordNode pred, WordNode succ) {
        if(transitions.indexOfKey(pred.getId())>-1)
            transitions.get(pred.getId()).indexOfKey(succ.getId());
        return transitions.indexOfKey(pred.getId())>-1 && transitions.get(pred.getId()).indexOfKey(succ.getId())>-1 ?
                transitions.get(pred.getId()).get(succ.getId()) : 0;
    }

    public static String getCurrentWord() {
        return currentWord;
    }

    public static List getSuggestions() {
        return suggestions;
    }

    public static String getTimingLog() { return timingInfo; }

    /**
     * Concatenates the entry at index from each column list that has one; columns ["hal", …],
     * ["lo"], [] with index 0 give "hallo".
     */
    private static String joinWords(int index) {
        StringBuilder buf = new StringBuilder();
        if(suggestions != null) {
            for (int i = 0; i < suggestions.size(); i++) {
                if (((List) suggestions.get(i)).size() > index)
                    buf.append(((SuggestionNode) ((List) suggestions.get(i)).get(index)).getWordText());
            }
        }
        return buf.toString();
    }

    /**
     * Returns false only when next is 'h' or 'k' and curr is 'c', which keeps "ch" and "ck"
     * together.
     */
    private static boolean isValidPair(char curr, char next) {
        return "hk".indexOf(next)==-1 ||
                ("cc").charAt( "hk".indexOf( next ) ) != curr;
    }

    /**
     * Checks lowercase vowels only, umlauts included; tokenize lowercases the text first.
     */
    private static boolean isVowel(char c) {
        return ("aeiouäöü").indexOf(c)!=-1;
    }

    // Returns true if the gesture (swipe) typing feature is currently enabled
    public static boolean isEnabled() { return swipeEnabled; }

    // Main graph generation function. This is used to create the directed graph from which
    // we create the current most plausible suggestions for the current swipe
    private static void buildGraph() {
        // controls receives status text for each list and stays null when no designer exists.
        KeyboardControlsFragment controls = null;
        if(DesignerApp.getDesignerOrNull()!=null)
            controls = DesignerApp.getDesignerOrNull().getPageLayers();
        // Prepare data structures for suggestion generation
        graph = new HashMap();
        // Clearing the maps and resetting the maxima makes scores compare only against this build.
        transitions.clear();
        long beginTime = System.currentTimeMillis();
        maxFrequency = 0;
        maxScore = 0;
        maxChainLength = 1;

        // Process the word lists matching the current design
        for (WordList list : (List<WordList>) KeyboardDatabase.getWordLists()) {
            // Uses only lists whose language equals the current design name, ignoring case.
            if (!list.getLanguage().equalsIgnoreCase(KeyboardDatabase.getCurrentDesignName())) continue;

            if(controls !=null) {
                controls.showStatus(list.getTitle() + ": " + list.getWordCount() + "words");
            }
            new DefaultWordList();
            int prev = -1;
            Collection<Phrase> l = (Collection<Phrase>) list.getEntries();
            for (Phrase p : l) {
                // prev restarts for each phrase, so transitions never run from one phrase into the
                // next.
                prev = -1;
                List<String> words = tokenize(p.getTitle());
                WordNode first = null;
                WordNode old = null;

                for (String word : words) {
                    WordNode wn;
                    // A new chunk gets the graph size before insertion as its id, so ids run 0, 1,
                    // 2, … within one build; it starts with count 1 and an empty transitions map.
                    if (!graph.containsKey(word)) {
                        wn = new WordNode(word, 1, graph.size(), words.size()==1);
                        graph.put(word, wn);
                        transitions.put(wn.getId(), new SparseIntArray());
                        // Index the word's letter pairs
                        BigramIndex.indexWord(wn);
                        if (words.size() == 1)
                            wn.setBonus(10); // Bonus for single words
                    } else {
                        // For a repeated chunk, the count rises, and so does the bonus for
                        // one-chunk phrases; both maxima are updated only here.
                        wn = (WordNode) graph.get(word);
                        maxScore = Math.max(maxScore, p.getTotalCount());
                        if (wn!= null) {
                            wn.incrementCount();
                            if (words.size() == 1)
                                wn.incrementBonus();
                            maxFrequency = Math.max(maxFrequency, wn.getCount());
                        }
                    }
                    if (wn == null) continue;

                    // The first chunk of a phrase has no predecessor; each later chunk is linked
                    // from the previous one with the phrase title.
                    if (first == null) {
                        first = wn;
                    } else {
                        old.addLink(wn, p.getTitle());
                    }
                    if (!words.isEmpty()) {
                        // Distribute the phrase's count over its words
                        int adjustment = p.getTotalCount() / words.size();
                        wn.addScore(adjustment);
                    }
                    if (prev != -1) {
                        SparseIntArray map = transitions.get(prev);
                        if (map == null) {
                            new SparseIntArray().put(wn.getId(), 1);
                        }
                        else {
                            // SparseIntArray.get gives 0 for a missing key, so a first transition
                            // stores 1.
                            int n = map.get(wn.getId()) + 1;
                            maxChainLength = Math.max(maxChainLength, n);
                            transitions.get(prev).put(wn.getId(), n);
                        }
                    }
                    prev = wn.getId();
                    old = wn;
                }
            }
        }
        built = true;
    }

    // Computes the current lists of plausible suggestion words for the current swipe.
    // The actions in this swipe are passed as a list of BoardCell objects.
    private static void computeSuggestions(List action) {
        // Timestamps t0 to t8 bracket each stage, and timingInfo reports the gaps between them.
        long t0 = System.currentTimeMillis();
        long t1=0, t2=0, t3=0, t4=0, t5=0, t6=0, t7=0, t8=0;
        String log = "BASE for " + action.size() + " glide typing points" + "\n";
        KeyboardDesign layout = null;
        try {
            HashMap chunk = new HashMap();

            // Needs at least two cells, which suggestAsync ensures. The position used below is
            // bounds-2, the index of the cell the move starts from: five cells give position 3,
            // for the move from cell 3 to cell 4.
            int bounds = action.size();
            BoardCell currentCell = (BoardCell) action.get(action.size()-2);
            BoardCell nextCell = (BoardCell) action.get(action.size()-1);
            if (bounds > 3) {
                BoardCell firstCell = (BoardCell) action.get(bounds-3);
            }

            if((layout = KeyboardDatabase.getCurrentLayout()) !=null) {
                log += ("Moved from " + currentCell.getName() + " to " + nextCell.getName()
                        + " in direction " + nextCell.getDistance() + "\n");
                // One key unit height is the tolerance for matching a key to the move.
                int tolerance = (int) layout.getUnitHeight();
                List<PathNode> keys = nextCell.findChildren(layout);
                t1 = System.currentTimeMillis();
                for (PathNode key : keys) {
                    // Keeps the first key for each key text that matches the move; duplicates and
                    // keys that do not match are dropped.
                    if (chunk.containsKey(key.getKey()) || !key.matches(currentCell, nextCell, tolerance)) continue;
                    chunk.put(key.getKey(), key);
                }
                t2 = System.currentTimeMillis();
                // nextCell's children are replaced by the accepted keys.
                nextCell.setChildren(new ArrayList(chunk.values()));
            }
            else
                log = "No keyboard design!";
            t3= System.currentTimeMillis();

            log += ("\n" + "\n");

            // Without a layout chunk stays empty, so nothing is registered, but the tree is still
            // expanded and the columns are still collected.
            List words = new ArrayList();
            t4 = System.currentTimeMillis();
            for (Object o : chunk.values()) {
                PathNode key = (PathNode) o;
                // Offset 0 means only words whose first two letters form this key become new
                // candidates at this position.
                words = BigramIndex.lookupWords(key, 0);
                for(Object wo : words) {
                    WordNode wn = (WordNode) wo;
                    SuggestionNode.register(bounds - 2, key, wn);
                }
            }
            t5= System.currentTimeMillis();
            // At position 0 there is nothing earlier to match against.
            if(bounds - 2 > 0)
                SuggestionNode.matchKeys(new ArrayList(chunk.values()), bounds - 2);
            t6 = System.currentTimeMillis();
            SuggestionNode.expandTree(bounds - 2, maxFrequency, false);
            SuggestionTree.getDebugLog();
            t7 = System.currentTimeMillis();
            suggestions = SuggestionNode.collectColumns(maxFrequency, action.size());
            t8 = System.currentTimeMillis();
            if(DesignerApp.getEditor()!=null) {
                String completion = joinWords(0);
                // With shift active, the first letter of the joined text is capitalised.
                if(Geometry.isShiftActive() && !completion.isEmpty())
                    completion = completion.substring(0, 1).toUpperCase() + completion.substring(1);
                // The first commit of a swipe goes through commitSequence, and later commits go
                // through commitWithSuffix until clearHeaderFlag resets the flag.
                if(!headerShown) {
                    headerShown = true;
                    DesignerApp.getEditor().commitSequence(completion, null, false, null);
                }
                else
                    DesignerApp.getEditor().commitWithSuffix(completion, false);
                // Add a blank after the swiped word unless one precedes the cursor already
                if(Geometry.isAutoSpaceEnabled() && Geometry.isSwipeActive())
                    if(TextState.charBeforeSelection(TextState.current())!=null
                            && !TextState.charBeforeSelection(TextState.current()).equals(" "))
                        DesignerApp.getEditor().commitSequence(" ", null, false, null);
            }
            // Reached only when no step above threw; an exception ends the method and leaves
            // timingInfo unchanged.
            timingInfo = "Total "+(t8-t0)
                    +" ["
                    +"AB"+(t1-t0)
                    +" BC"+(t2-t1)+" CD"+(t3-t2)+" DE"+(t4-t3)+" EF"+(t5-t4)+" FG"+(t6-t5)+" GH"+(t7-t6)+" HI"+(t8-t7)+""
                    +"]";
        }
        catch (Exception e) {
        }
    }

    public static void clearHeaderFlag() {
        headerShown = false;
    }

    /**
     * words must be non-null. Swipe is on when the second TextWord reads "Y", and while it is on,
     * shift follows the case of the first letter of word.
     */
    public static void setCurrentWords(ArrayList words, String word) {
        currentWords = words;
        swipeEnabled = currentWords.size()>1 && ((TextWord) currentWords.get(1)).getText().equals("Y");
        currentWord = word;
        Geometry.setSwipeEnabled(swipeEnabled);
        if(swipeEnabled && !word.isEmpty() && word.substring(0,1).equals(word.substring(0, 1).toUpperCase()))
            Geometry.setShiftOn();
        else if(swipeEnabled)
            Geometry.setShiftOff();
        // When swipe is off and word starts with a letter whose uppercase form differs, the
        // capitalised word is passed to CacheCleaner.storeWord.
        if(!swipeEnabled && word.length()>1 && !word.substring(0,1).toUpperCase().equals(word.substring(0, 1)))
            CacheCleaner.storeWord(word.substring(0,1).toUpperCase()+word.substring(1));
    }

    // Splits a word into syllable-like chunks based on vowel and consonant positions
    public static List<String> tokenize(String word) {
        List <String> words = new ArrayList();

        // Punctuation is stripped after lowercasing; spaces remain and split chunks, because they
        // are neither letters nor digits.
        word = word.toLowerCase().replaceAll("\\p{Punct}+", "");

        StringBuilder buf = new StringBuilder();
        boolean wasVowel = false;
        boolean vowel = false;
        boolean wasConsonant = false;
        char c = 0;
        boolean vowels[] = vowelFlags(word);
        boolean pairs[] = pairFlags(word);
        for (int i = 0; i<word.length(); i++) {
            boolean flag = vowels[i];
        }
        for (int i = 0; i<word.length(); i++) {
            // Any character that is not a letter or digit splits
            boolean split = true;
            c = word.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                vowel = vowels[i];
                boolean vowel1 = i<word.length()-1 && vowels[i+1];
                boolean vowel2 = i<word.length()-2 && vowels[i+2];
                boolean vowel3 = i<word.length()-3 && vowels[i+3];
                // A split before character i needs at least two buffered characters, and i must
                // not be the last index. Then either a vowel follows a consonant, with an earlier
                // vowel since the last split and no vowel in the next two characters, or a
                // consonant stands before a vowel after a valid pair, or a consonant that may not
                // pair with the next letter has a vowel two ahead. For "hallo", the second l has o
                // after it, so "hal" is emitted and "lo" starts.
                split = buf.length()>1  && (i<word.length()-1)
                        && ((vowel && !vowel1 && !vowel2 && wasVowel && wasConsonant)
                        || (!vowel && ((vowel1 && pairs[i>0? i-1 : 0])
                        || (!pairs[i] && vowel2))));
                wasVowel = vowel || wasVowel;
                wasConsonant = !vowel;
            }
            if(split && buf.length()>0) {
                words.add(buf.toString());
                // The character that triggered the split starts the next chunk, except a space,
                // which is dropped.
                buf = new StringBuilder(c != ' ' ? c + "" : "");
                wasVowel = vowel;
            }
            else if (c != ' ')
                buf.append(c);
        }
        // A trailing piece becomes its own chunk only if it has more than one character and a
        // vowel was seen, or if nothing was emitted yet; otherwise it is appended to the last
        // chunk, so a final lone consonant joins the chunk before it.
        if (buf.length() > 0) {
            if (wasVowel && buf.length()>1 || words.isEmpty())
                words.add(buf.toString());
            else
                words.set(words.size()-1, words.get(words.size()-1) + buf);
        }
        return words;
    }

    /**
     * Maps chunk text → WordNode; each buildGraph replaces it with a new map.
     */
    private static HashMap graph = null;
}
