/*
 * Stores text as an ordered list of CodePoint keys, where a key built from text is one char or a
 * surrogate pair. It offers key-based indexes (slice, keyAtOrNull, keyCount) next to char-based
 * ones (subChars, removeRange, keyAtPosition, charCount). The append methods change the sequence
 * in place and return it. Conversions give the raw chars, the joined toUnicodeEscape output, or a
 * fixed-width code string from toCompactString that parseKeys reads back.
 */
package app.core;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.widget.EditText;

import java.nio.CharBuffer;
import java.util.ArrayList;

public class KeySequence implements Comparable, Cloneable {

    /**
     * One entry per key; slices and appendAll share CodePoint objects with their source instead of
     * copying them.
     */
    private final ArrayList<CodePoint> characters;

    public KeySequence(){
        characters = new ArrayList<>();
    }

    /**
     * Adds every char as its own key without pairing surrogates; Java picks this overload for a
     * String argument, so callers that want pairs cast to CharSequence, as replaceSpaces and copy
     * do.
     */
    public KeySequence(String text){
        this();
        for(char cha : text.toCharArray()){
            characters.add(new CodePoint(cha));
        }
    }

    public KeySequence(char character){
        this();
        characters.add(new CodePoint(character));
    }

    public KeySequence(int codePoint){
        this();
        characters.add(new CodePoint(codePoint));
    }

    public KeySequence(CharSequence text){
        this();
        if(text != null){
            for(int pos = 0; pos < text.length(); pos++){
                // A high surrogate followed by any char is joined with that char into one key; a
                // high surrogate at the very end stays a single-char key.
                if(Character.isHighSurrogate(text.charAt(pos)) && text.length() > pos + 1){
                    char[] surrogate = {text.charAt(pos), text.charAt(pos + 1)};
                    characters.add(new CodePoint(surrogate));
                    pos++;
                }
                else{
                    characters.add(
                            new CodePoint(text.charAt(pos))
                    );
                }
            }
        }
    }

    public KeySequence(EditText editText){
        // Only the editor's chars are kept; spans are not carried into the keys.
        this(editText.getText().subSequence(0, editText.length()));
    }

    /**
     * Takes keys from startKey up to but not including endKey, stopping at the source's end; a
     * start at or past keyCount gives an empty sequence.
     */
    public KeySequence(KeySequence sequence, int startKey, int endKey){
        this();

        for(int k = startKey; k < endKey && k < sequence.keyCount(); k++){
            characters.add(
                    sequence.itemAt(k)
            );
        }
    }

    /**
     * Gives CodePoint.empty() for indexes past the end instead of throwing.
     */
    private CodePoint itemAt(int index){
        return
                characters.size() > index ?
                        characters.get(index) : CodePoint.empty()
        ;
    }

    public static KeySequence empty(){
        return new KeySequence();
    }

    public static KeySequence ofChar(int codePoint){
        return (new KeySequence()).appendKey(new CodePoint(codePoint));
    }

    /**
     * Reads three layouts. Text starting with a backslash is cut before each backslash, so "\a\b"
     * gives pieces "\a" and "\b". Text containing '#' takes the number before it as the piece
     * width and cuts the rest into pieces of that width. Anything else is cut into pieces of four.
     * Each piece goes to the CodePoint string constructor.
     */
    public static KeySequence parseKeys(String codesString) {
        KeySequence replacementKeys = new KeySequence();

        try {
            if(codesString.startsWith("\\")){
                int currentPos = 0;

                while(currentPos < codesString.length()){
                    int nextPos = codesString.indexOf("\\", currentPos + 1);
                    // nextPos becomes the piece length, reaching up to the next backslash or to
                    // the end of the string.
                    nextPos = nextPos < 0 ? (codesString.length() - currentPos) : (nextPos - currentPos);

                    replacementKeys.appendKey(
                            new CodePoint(codesString.substring(currentPos, currentPos + nextPos))
                    );

                    currentPos += nextPos;
                }
            }
            else{
                if(codesString.contains("#")){
                    String[] hashSplit = codesString.split("#");
                    // Only the parts before and after the first '#' are used, and the part before
                    // it must parse as an integer.
                    int bytesPerCodePoint = Integer.parseInt(hashSplit[0]);

                    int currentPos = 0;
                    while(currentPos < hashSplit[1].length()){
                        replacementKeys.appendKey(
                                new CodePoint(hashSplit[1].substring(currentPos, currentPos + bytesPerCodePoint))
                        );

                        currentPos += bytesPerCodePoint;
                    }
                }
                else{
                    int currentPos = 0;
                    while(currentPos < codesString.length()){
                        replacementKeys.appendKey(
                                new CodePoint(codesString.substring(currentPos, currentPos + 4))
                        );

                        currentPos += 4;
                    }
                }
            }
        } catch (Exception ignore) {}

        // Any exception ends parsing and returns the keys read so far; for example, "ABCDE" in the
        // four-char layout yields "ABCD" and then fails on the short last piece.
        return replacementKeys;
    }

    /**
     * Concatenates every key's chars in order; the array length equals charCount.
     */
    private char[] flattenChars(){
        char[] characters = new char[charCount()];
        int currentCharacterIndex = 0;
        for(int i = 0; i < this.characters.size(); i++){
            for(int j = 0; j < this.characters.get(i).length(); j++){
                characters[currentCharacterIndex] = this.characters.get(i).getChars()[j];
                currentCharacterIndex ++;
            }
        }

        return characters;
    }

    /**
     * A key matches only when its whole text equals text, so a delimiter spanning more than one
     * key is never counted or found.
     */
    private int countOf(String text){
        int count = 0;
        for(CodePoint code : characters){
            if(code.toString().equals(text)){
                count++;
            }
        }
        return count;
    }

    private int indexOfText(String text){
        int currentIndex = 0;
        for(CodePoint code : characters){
            if(code.toString().equals(text)){
                return currentIndex;
            }
            currentIndex++;
        }
        return -1;
    }

    /**
     * Returns a new sequence and leaves this one unchanged; the copy is rebuilt from toString
     * through the CharSequence constructor, so surrogate pairs are joined.
     */
    public KeySequence replaceSpaces(){
        KeySequence output = new KeySequence((CharSequence) toString());
        for(int index = 0; index < output.characters.size(); index++){
            if(output.characters.get(index).getCodePoint() == 32){
                output.characters.set(index, new CodePoint(9251));
            }
        }

        return output;
    }

    /**
     * Splits at each single-key delimiter. For example, "a,b,,c" split by "," counts 3 delimiters,
     * makes 4 slots and fills "a", "b", "" and "c", the empty piece coming from the adjacent
     * commas. With no delimiter, the array holds this sequence itself, not a copy.
     */
    public KeySequence[] splitBy(String delimiter){
        KeySequence[] output;

        int occurancesCount = countOf(delimiter);

        if(occurancesCount == 0){
            output = new KeySequence[]{this};
        }
        else{
            output = new KeySequence[occurancesCount + 1];
            KeySequence workingSequence = clone();

            int lastDelimiterIndex = workingSequence.indexOfText(delimiter);
            int currentPos = 0;
            while(lastDelimiterIndex != -1){
                output[currentPos] = workingSequence.slice(0, lastDelimiterIndex);
                // Continues after the delimiter key, so no piece contains it and the next search
                // runs over the remainder only.
                workingSequence = workingSequence.suffixFrom(lastDelimiterIndex + 1);
                lastDelimiterIndex = workingSequence.indexOfText(delimiter);
                currentPos++;
            }

            output[currentPos] = workingSequence.clone();
        }
        return output;
    }

    public KeySequence suffixFrom(int start){
        return new KeySequence(this, start, keyCount());
    }

    public KeySequence slice(int start, int end){
        return new KeySequence(this, start, end);
    }

    /**
     * Selects by char index over the flattened chars and rebuilds keys as it goes. A high
     * surrogate at endChar - 1 still pulls in its low partner, so the result can run one char past
     * endChar. A start inside a pair yields the low surrogate as its own key.
     */
    public KeySequence subChars(int startChar, int endChar){
        KeySequence output = new KeySequence();
        char[] processedCharacters = flattenChars();

        for(int i = 0; i < processedCharacters.length; i++){
            if(i >= startChar && i < endChar){
                //First character of an emoji consisting of two char
                if(Character.isHighSurrogate(processedCharacters[i]) && processedCharacters.length > i + 1){
                    char[] surrogate = {processedCharacters[i], processedCharacters[i + 1]};
                    output.characters.add(
                            new CodePoint(surrogate)
                    );
                    i++;
                }
                else{
                    output.characters.add(
                            new CodePoint(processedCharacters[i])
                    );
                }
            }
        }

        return output;
    }

    public CharSequence asCharSequence(){
        // Wraps a freshly built char array, so later changes to the sequence do not show in the
        // returned buffer.
        return CharBuffer.wrap(toCharArray());
    }

    /**
     * Same result as flattenChars, made available to callers.
     */
    public char[] toCharArray(){
        char[] characters = new char[charCount()];
        int currentCharacterIndex = 0;
        for(int i = 0; i < this.characters.size(); i++){
            for(int j = 0; j < this.characters.get(i).length(); j++){
                characters[currentCharacterIndex] = this.characters.get(i).getChars()[j];
                currentCharacterIndex ++;
            }
        }

        return characters;
    }

    public Editable toEditable(){
        Editable output = new SpannableStringBuilder();

        for(CodePoint codePoint : characters){
            output.append(codePoint.asCharSequence());
        }

        return output;
    }

    /**
     * Escapes are separated by single spaces, unlike toPlainText, which joins them directly.
     */
    public String toDisplayString(){
        StringBuilder output = new StringBuilder();

        for(CodePoint codePoint : characters){
            if(output.length() > 0){
                output.append(" ");
            }
            output.append(codePoint.toUnicodeEscape());
        }

        return output.toString();
    }

    /**
     * Changes this sequence and returns it, one key per char with no surrogate pairing, unlike
     * appendKey and appendAll, which add keys as they are.
     */
    public KeySequence appendString(String text) {
        for (char cha : text.toCharArray()) {
            characters.add(new CodePoint(cha));
        }
        return this;
    }

    @Override
    public int compareTo(Object other) {
        return this.toString().compareTo(other.toString());
    }

    public KeySequence appendKey(CodePoint codePoint) {
        characters.add(codePoint);
        return this;
    }

    /**
     * Both sequences then hold the same CodePoint objects; other itself is not changed.
     */
    public KeySequence appendAll(KeySequence other) {
        characters.addAll(other.characters);
        return this;
    }

    @Override
    public KeySequence clone() {
        try {
            super.clone();
        } catch (CloneNotSupportedException ignore) {}
        return new KeySequence(asCharSequence());
    }

    /**
     * Searches the joined toUnicodeEscape output, not the raw characters, so text must be given in
     * that form to match.
     */
    public boolean containsText(String text){
        return this.toPlainText().contains(text);
    }

    public KeySequence copy() {
        return new KeySequence((CharSequence) toString());
    }

    /**
     * Removes each key whose first char index lies in [fromIndex, toIndex). It walks backwards
     * from the last key, so a removal never shifts the keys still to be visited; a supplementary
     * key takes an extra step so nextCharIndex lands on its first char. For example, keys "a", a
     * pair P and "b" (4 chars) with range 1 to 3 lose only P, which starts at char 1; "b" at char
     * 3 stays.
     */
    public KeySequence removeRange(int fromIndex, int toIndex) {
        int nextKeyIndex = characters.size() - 1;
        int nextCharIndex = charCount() - 1;

        while(nextCharIndex >= 0 && nextKeyIndex >= 0){
            if(characters.get(nextKeyIndex).isSupplementary()){
                nextCharIndex--;
            }

            if(nextCharIndex >= fromIndex && nextCharIndex < toIndex){
                characters.remove(nextKeyIndex);
            }

            nextKeyIndex--;
            nextCharIndex--;
        }

        return this;
    }

    public boolean sameAs(KeySequence other){
        return other != null && this.compareTo(other) == 0;
    }

    /**
     * Null past the end, where itemAt would give an empty CodePoint instead.
     */
    public CodePoint keyAtOrNull(int index) {
        return
                characters.size() > index ?
                        characters.get(index) : null
        ;
    }

    /**
     * Returns the key that covers charIndex, and a supplementary key also matches on its second
     * char. For example, with keys "a", a pair P and "b", charIndex 2 is P's second char, and at i
     * = 1 the test 1 + 1 >= 2 picks P. Past the last char, the result is null.
     */
    public CodePoint keyAtPosition(int charIndex){
        char[] charsAsCharArray = flattenChars();
        CodePoint result = null;

        int currentCodePointIndex = 0;
        for(int i = 0; i < charsAsCharArray.length && result == null; i++){
            if(i >= charIndex || (characters.get(currentCodePointIndex).isSupplementary() && i + 1 >= charIndex)) {
                result = characters.get(currentCodePointIndex);
            }

            if(characters.get(currentCodePointIndex).isSupplementary()){
                i++;
            }

            currentCodePointIndex++;
        }

        return result;
    }

    public String toString() {
        StringBuilder output = new StringBuilder();

        for(CodePoint codePoint : characters){
            output.append(codePoint.toString());
        }

        return output.toString();
    }

    public String toPlainText() {
        StringBuilder output = new StringBuilder();

        for(CodePoint codePoint : characters){
            output.append(codePoint.toUnicodeEscape());
        }

        return output.toString();
    }

    /**
     * Pads every key to the widest getHexLength, at least 4, and writes a width other than 4 as an
     * "N#" prefix, the layout parseKeys reads back. For example, keys of lengths 4 and 5 are both
     * padded to 5 and get the prefix "5#".
     */
    public String toCompactString() {
        StringBuilder codesString = new StringBuilder();

        int sequenceLength = 4;
        for(CodePoint codePoint : characters){
            sequenceLength = Math.max(sequenceLength, codePoint.getHexLength());
        }

        for(CodePoint codePoint : characters){
            codesString.append(codePoint.toHexPadded(sequenceLength));
        }

        if(sequenceLength != 4) {
            codesString.insert(0, sequenceLength + "#");
        }

        return codesString.toString();
    }

    /**
     * Sum of key lengths, so a surrogate-pair key counts 2 here but only 1 in keyCount.
     */
    public int charCount(){
        int count = 0;
        for(CodePoint code : characters){
            count += code.length();
        }

        return count;
    }

    public int keyCount(){
        return characters.size();
    }
}
