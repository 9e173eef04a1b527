/*
 * Builds user-facing text: key-function symbols as KeySequence values, resource strings formatted
 * with arguments, HTML-marked help text and title-cased names. Resource lookups go through
 * KDHolder.getAppContext or DesignerApp.getMainActivity. Several of them return an empty result
 * when no context is available or the id is not positive. Many symbols switch to other code points
 * or plain text below API 23, read once into sdkLevel. getSymbol recurses to build some labels
 * from others, and getHeart keeps its result in a static field.
 */
package app.core;

import android.content.Context;
import android.os.Build;

import app.res.ResourceIds2;
import de.renrivia.keyboarddesigner.KDHolder;

public abstract class StringResources {
    /**
     * Read once at class load; every API-23 check in getSymbol compares against it.
     */
    private static final int sdkLevel = Build.VERSION.SDK_INT;
    /**
     * Filled on first use by getHeart and reused afterwards.
     */
    private static String heartText = null;

    /**
     * Hands the fixed int table to FileUtils.decodeString unchanged as varargs and returns
     * whatever string it builds.
     */
    public static String getSymbolCodes() {
        return FileUtils.decodeString(48, 402, 503, 514, 27, 84, 217, 218, 31, 510, 521, 34, 91, 36, 2025, 126, 2027, 40, 129, 220,
                221, 522, 121, 524, 103, 826, 49, 838, 129, 440, 541, 532, 143, 2044, 57, 114, 2047, 2038, 61, 150, 241,
                242, 143, 454, 555, 68, 257, 126, 549, 2050, 73, 150, 163, 2064, 665, 156, 2067, 668, 81, 260, 171, 472,
                85, 264, 475, 166, 167, 131, 91, 117, 471, 172, 95, 274, 785, 2086, 175, 688, 579, 190, 2091, 592, 105,
                162, 495, 186, 109, 388, 499, 168, 2091, 802, 171, 894, 895, 216, 119, 508, 199, 610, 711, 512, 603,
                202, 715, 206, 2107, 130, 3112, 910, 211, 622, 623, 136, 625, 326, 217, 218, 2119, 163, 143, 2132, 233,
                146, 225, 2146, 337, 238, 539, 740, 174, 154, 196, 197, 198, 149, 200, 160, 3146, 940, 241, 220, 653,
                244, 167, 646, 2157, 658, 759, 228, 951, 952, 175, 764, 555, 256, 179, 236, 369, 370, 183, 362, 573,
                274, 1065, 188, 777, 568, 269, 192, 3178, 972, 251, 294, 197, 213, 787, 288, 589, 280, 213);
    }

    /**
     * Lays characters out in rows of numInRow. A newline goes before every numInRow-th character
     * after the first, and a space goes between the others. With 3 and nine code points, newlines
     * come before the 4th and 7th, giving three rows of three.
     */
    private static KeySequence buildSymbolText(int numInRow, Integer... characters)
    {
        KeySequence text = new KeySequence();
        int n = 0;
        for(Integer s : characters)
        {
            if(n % numInRow == 0 && n > 0)
                text.appendString("\n");
            else if(text.keyCount() > 0)
                text.appendString(" ");

            text.appendAll(KeySequence.ofChar(s));

            n++;
        }

        return text;
    }


    /**
     * Turns the resource's markers into HTML: "[Hi]#x" becomes "<b>Hi</b><br>x". Returns "" when
     * there is no app context or the id is not positive.
     */
    public static String getHtmlResource(int resourceId) {
        String withHTMLTags = "";
        Context ctx = KDHolder.getAppContext();
        if (ctx != null && resourceId > 0) {
            withHTMLTags = ctx.getResources().getString(resourceId);
            withHTMLTags = withHTMLTags.replace("[", "<b>");
            withHTMLTags = withHTMLTags.replace("]", "</b>");
            withHTMLTags = withHTMLTags.replace("#", "<br>");
        }
        return withHTMLTags;
    }

    /**
     * Returns the display symbol for a key function type, or null for an unknown type.
     */
    public static KeySequence getSymbol(int type)
    {
        KeySequence sym = null;

        // Unlisted types, such as 25 or anything above 97, leave sym null. Where sdkLevel is below
        // 23, some types get a different code point or plain text.
        switch (type)
        {
            case 0:	sym = KeySequence.ofChar(0x2423);	break;//space
            // This label comes from a string resource rather than a code point, as do types 41 to
            // 43.
            case 1:	sym = new KeySequence(getString2(ResourceIds2.symbolLabelType1));	break;
            case 2:	sym = KeySequence.ofChar(0x21e7);	break;
            case 3:	sym = KeySequence.ofChar(0x21e9);	break;
            case 4:	sym = KeySequence.ofChar(0x21ea);	break;
            case 5:	sym = KeySequence.ofChar(0x21f5);	break;
            case 6:	sym = KeySequence.ofChar(0x279a);	break;
            case 7:	sym = sdkLevel < 23 ? new KeySequence("<DEL") : KeySequence.ofChar(0x232b);            break;
            case 8:	sym = sdkLevel < 23 ? new KeySequence("DEL>") : KeySequence.ofChar(0x2326);             break;
            case 9:	sym = sdkLevel < 23 ? new KeySequence("DEL") : KeySequence.ofChar(0x2327);          	break;
            case 10: sym = KeySequence.ofChar(0x27a1);				break;
            case 11: sym = KeySequence.ofChar(sdkLevel < 23 ? 0x25cc : 0x2699); break;
            case 12: sym = sdkLevel < 23 ?KeySequence.ofChar('\u2192') : KeySequence.ofChar(0x2315);   break; // →
            case 13: sym = KeySequence.ofChar(sdkLevel < 23 ? 0x21b5 : 0x23ce);           	break;
            case 14: sym = KeySequence.ofChar(0x270e);           	break;
            case 15: sym = KeySequence.ofChar(sdkLevel < 23 ? 0x21bb : 0x2328);           	break;
            case 16: sym = new KeySequence("#!=");               	break;
            case 17: sym = new KeySequence("abc");               	break;
            case 18: sym = KeySequence.ofChar(0x263A);           	break; // ☺
            case 19: sym = KeySequence.ofChar(0x1F63A);           	break;
            case 20: sym = KeySequence.ofChar(0x1F697);           	break;
            case 21: sym = KeySequence.ofChar(0x2608);		break;
            case 22: sym = KeySequence.ofChar(0x2621);		break;
            case 23: sym = sdkLevel < 23 ? KeySequence.ofChar(0x24dc) : KeySequence.ofChar(0x2315); break;
            case 24: sym = KeySequence.ofChar('•').appendString("/A");	 break;
            case 26: sym = KeySequence.ofChar('•');				break;
            case 27: sym = KeySequence.ofChar(8593); 			break; // ↑
            case 28: sym = KeySequence.ofChar(8594); 			break; // →
            case 29: sym = KeySequence.ofChar(8595); 			break; // ↓
            case 30: sym = KeySequence.ofChar(8592); 			break; // ←
            case 31: sym = KeySequence.ofChar(8630); 			break; // ↶
            case 32: sym = KeySequence.ofChar(8631); 			break; // ↷
            case 33: sym = KeySequence.ofChar(0x29C9); 			break;
            case 34: sym = KeySequence.ofChar(0x29C4); 			break;
            case 35: sym = KeySequence.ofChar(0x2380); 			break;
            case 36: sym = KeySequence.ofChar(0x2715); 			break;
            // Composite labels recurse: type 37 is the symbol of type 13 followed by that of type
            // 30.
            case 37: sym = getSymbol(13).appendAll(getSymbol(30)); break;
            case 38: sym = getSymbol(28).appendAll(getSymbol(13)); 	break;
            case 39: sym = KeySequence.ofChar('|').appendAll(getSymbol(30));				break;
            case 40: sym = getSymbol(28).appendAll(KeySequence.ofChar('|')); 				break;
            case 41: sym = new KeySequence(getString2(ResourceIds2.symbolLabelType41));	break;
            case 42: sym = new KeySequence(getString2(ResourceIds2.symbolLabelType42));	break;
            case 43: sym = new KeySequence(getString2(ResourceIds2.symbolLabelType43));	break;
            case 44: sym = KeySequence.ofChar(0x2b1a);			break;
            case 45: sym = KeySequence.ofChar('A').appendAll(getSymbol(30)); break; // A←
            case 46: sym = getSymbol(28).appendAll(KeySequence.ofChar('A')); break; // →A
            case 47:
                     // An empty sequence rather than null, so this type gets a blank label.
                     sym = KeySequence.empty();
                     break;
            case 48: sym = KeySequence.ofChar(0x21a6);			break;
            case 49: sym = KeySequence.ofChar(0x21a4);			break;
            case 50: sym = KeySequence.ofChar(0x2794);			break;
            case 51: sym = KeySequence.ofChar(0x25bc);			break;
            case 52: sym = KeySequence.ofChar(0x21e6);			break;
            case 53: sym = sdkLevel < 23 ? KeySequence.ofChar(0x1f50e) : KeySequence.ofChar(0x2315);			break;
            case 54: sym = KeySequence.ofChar(0x21f0);			break;
            case 55: sym = KeySequence.ofChar(0x21d2);			break;


            // Nine emoji laid out as a three-by-three grid via buildSymbolText.
            case 56: sym = buildSymbolText(3, 0x1f600, 0x1f601, 0x1f602, 0x1f620, 0x1f61b, 0x1f605, 0x1f627, 0x1f607, 0x1f608);
                break;
            // Types 57 and 59 reuse the grids of 56 and 58 with the first and last rows swapped.
            case 57: sym = buildSymbolText(3, 0x1f627, 0x1f607, 0x1f608, 0x1f620, 0x1f61b, 0x1f605, 0x1f600, 0x1f601, 0x1f602);
                break;
            case 58: sym = buildSymbolText(3, 0x1f6b6, 0x1f6b5, 0x1f697, 0x1f6a2, 0x1f69b, 0x2600, 0x1f64f, 0x1f44b, 0x2602);
                break;

            case 59: sym = buildSymbolText(3, 0x1f64f, 0x1f44b, 0x2602, 0x1f6a2, 0x1f69b, 0x2600, 0x1f6b6, 0x1f6b5, 0x1f697);
                break;

            case 60: sym = KeySequence.ofChar(0x2713);			break;
            case 61: sym = KeySequence.ofChar('↑').appendAll(KeySequence.ofChar('↓'));       	break;
            case 62: sym = KeySequence.ofChar(0x01F441);			break;
            case 63: sym = KeySequence.ofChar(0x21d0);			break;
            case 64: sym = KeySequence.ofChar('+');
                break;
            case 65: sym = KeySequence.ofChar(0x2610);			break;
            case 66: sym = KeySequence.ofChar(0x2b1a);			break;
            case 67: sym = KeySequence.ofChar(0x25af);			break;
            case 68: sym = KeySequence.ofChar(0x25ad);			break;
            case 69: sym = KeySequence.ofChar(0x2731);			break;
            case 70: sym = KeySequence.ofChar(0x2672);			break;
            case 71: sym = KeySequence.ofChar(0x10080);			break;
            case 72: sym = KeySequence.ofChar(0x29bb);			break;
            case 73: sym = KeySequence.ofChar(0x29ca);			break;
            case 74: sym = KeySequence.ofChar(0x29f4);			break;
            case 75: sym = KeySequence.ofChar(0x2387);			break;
            case 76: sym = KeySequence.ofChar(0x2383);			break;
            case 77: sym = KeySequence.ofChar(0x29d8);			break;
            case 78: sym = KeySequence.ofChar(0x2669);			break;
            case 79: sym = KeySequence.ofChar(0x299e);
                break;
            case 80: sym = KeySequence.ofChar(0x22b7);			break;
            case 81: sym = KeySequence.ofChar(0x235f);			break;
            case 82: sym = KeySequence.ofChar(0x239a);			break;
            case 83: sym = KeySequence.ofChar(0x23e4);		break;
            case 84: sym = KeySequence.ofChar(0x1D63C).appendAll(KeySequence.ofChar(0x1D44F));           	break;
            case 85: sym = KeySequence.ofChar(0x2460);			break;
            case 86: sym = KeySequence.ofChar(0x2690);      	break;
            case 87: sym = KeySequence.ofChar(0x2469);      	break;
            case 88: sym = KeySequence.ofChar(0x1F5D3);      	break;
            case 89: sym = KeySequence.ofChar(0x21C4);				break;
            case 90: sym = KeySequence.ofChar(0x2311);				break;
            case 91: sym = KeySequence.ofChar(0x2460);				break;
            case 92: sym = new KeySequence("123");
                break;
            case 93: sym = KeySequence.ofChar(0x22D7);				break;
            case 94: sym = new KeySequence("1010");				break;
            case 95: sym = KeySequence.ofChar(0x1D453); break;
            case 96: sym = new KeySequence("+-*/")  ;				break;
            case 97: sym = KeySequence.ofChar(0x2933);				break;
        }

        return sym;
    }

    public static KeySequence textOf(String text) {
        return new KeySequence(text);
    }

    /**
     * Builds the heart once from escape text via KeySequence.parseKeys and stores the string.
     * Later calls return the stored value.
     */
    public static String getHeart() {
        if(heartText == null) {
            heartText = KeySequence.parseKeys("\\u2764").toString();
        }
        return heartText;
    }

    /**
     * Formats a resource from the main activity with KeySequence arguments; with no arguments, ""
     * fills the first placeholder. Returns an empty sequence when the main activity is null.
     */
    public static KeySequence formatSymbols(int resourceId, KeySequence... text) {
        KeySequence formatedText = KeySequence.empty();
        Context context = DesignerApp.getMainActivity();
        if (context != null) {
            if (text.length == 0) {
                String formatStr = String.format(DesignerApp.getMainActivity().getResources().getString(resourceId), "");
                formatedText = new KeySequence(formatStr);
            } else if (text.length == 1) {
                String formatStr = String.format(DesignerApp.getMainActivity().getResources().getString(resourceId), text[0]);
                formatedText = new KeySequence(formatStr);
            } else if (text.length == 2) {
                String formatStr = String.format(DesignerApp.getMainActivity().getResources().getString(resourceId), text[0], text[1]);
                formatedText = new KeySequence(formatStr);
            } else {
                // The cast spreads the array, so each sequence becomes its own format argument
                // instead of one array argument.
                String formatStr = String.format(DesignerApp.getMainActivity().getResources().getString(resourceId), (Object[]) text);
                formatedText = new KeySequence(formatStr);
            }
        }
        return formatedText;
    }
    public static String getString2(int id)
    {
        return formatResource(id);
    }

    /**
     * The number is passed as a string, so the resource needs %s-style placeholders; a %d would
     * throw IllegalFormatConversionException. getStringWithLong below works the same way.
     */
    public static String getStringWithInt(int resourceID, int intParam) {
        return formatResource(resourceID, String.valueOf(intParam));
    }

    public static String getStringWithLong(int resourceID, long longParam) {
        return formatResource(resourceID, String.valueOf(longParam));
    }


    /**
     * Returns "" when the main activity or text is null; otherwise text fills the resource's
     * placeholder.
     */
    public static String formatWithSymbol(int resourceID, KeySequence text) {
        String formatStr = "";
        Context context = DesignerApp.getMainActivity();
        if (context != null && text != null) {
            formatStr = String.format(DesignerApp.getMainActivity().getResources().getString(resourceID), text);
        }
        return formatStr;
    }

    /**
     * Loads String from Strings.xml via its resource ID <String name="xyz">abcde</String>
     * @param stringResId	The String ID number
     * @param params		Optional params to insert in the String like %s %1$s %1$d %2$s d=dec f=floating point s=String ...
     * @return				The String (like "abcde")
     */
    public static String formatResource(int stringResId, String... params) {
        // Ids of zero or below yield "" without any resource lookup.
        if (stringResId > 0) {
            // Without params the string is returned unformatted, so sequences such as %% stay as
            // written.
            if (params.length == 0) {
                String str = KDHolder.getAppContext().getResources().getString(stringResId);
                return str;
            } else {
                return String.format(KDHolder.getAppContext().getResources().getString(stringResId), (Object[]) params);
            }
        }
        return "";
    }

    /**
     * same as formatResource but string starts with uppercase
     */
    public static String capitalizeResource(int stringResId, String... params) {
        // Uppercases only the first character, so "abc" becomes "Abc"; an empty result is returned
        // as is.
        String formatStr = formatResource(stringResId, params);
        if (!formatStr.isEmpty()) {
            formatStr = formatStr.substring(0, 1).toUpperCase() + formatStr.substring(1);
        }
        return formatStr;
    }

    /**
     * Underscores become spaces, the text is lowercased and each word is capitalized and followed
     * by a space: "HELLO_world" gives "Hello World ". Empty tokens from runs of spaces are
     * skipped, and null gives "".
     */
    public static String toTitleCase(String givenString) {
        if (givenString == null) {
            return "";
        }
        String[] arr = givenString.replace("_"," ").toLowerCase().split(" ");
        StringBuilder sb = new StringBuilder();

        for (String s : arr)
            if (!s.isEmpty())
                sb.append(Character.toUpperCase(s.charAt(0))).append(s.substring(1)).append(" ");

        // trimToSize only shrinks the buffer capacity; the trailing space stays in the result.
        sb.trimToSize();

        return sb.toString();
    }
}
