/*
 * Static helpers shared across the app for files in the app's files and cache directories, UTF-16
 * text storage, zip export, date parsing and formatting, text styling and compact string encodings
 * of key-indexed maps. Most file paths go through resolveFile, which builds either
 * filesDir/subdir/name or cacheDir/shares/name from the context held by KDHolder and returns null
 * when no context is available. The text layouts written by the serialize methods ('#' between
 * entries, '|' between key and value) are the ones the parse methods read back, and the shift
 * methods renumber the keys of the same maps. Text styling swaps letters for other code points and
 * appends combining marks according to the editor's meta-state bits, while formatDecimalPattern
 * renders a number of seconds through a small pattern language. Lazily built caches in static
 * fields (language list, character tables, regexes, locale pattern tables) are created on first
 * use and kept for the life of the process.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import app.keyboard.FillStyle;
import app.keyboard.KeyboardBundle;
import app.keyboard.KeyboardDesign;
import app.res.ResourceIds2;
import de.renrivia.keyboarddesigner.EditorConnector;
import de.renrivia.keyboarddesigner.KDHolder;
import similarity.SimilarityUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.Bidi;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract and with only static members, so it acts as a namespace and is never instantiated;
 * every cache below is process-wide static state.
 */
public abstract class FileUtils {

    /**
     * Cached language list with an empty-key default entry at index 0, built once by getLanguages;
     * languagesWithoutDefault holds the same entries without that first one.
     */
    private static ArrayList<KeyValuePair> languages;
    private static ArrayList<KeyValuePair> languagesWithoutDefault;
    /**
     * Lazily built tables from plain characters to styled replacement text, one per style; each is
     * filled on the first call of its converter and reused afterwards.
     */
    private static HashMap<String, String> sansSerifBoldMap;
    private static HashMap<String, String> sansSerifItalicMap;
    private static HashMap<String, String> sansSerifBoldItalicMap;
    /**
     * Both fields hold the same word-break regex, compiled separately on first use by
     * findLastWordEnd and findWordStart respectively.
     */
    private static Pattern wordBreakPattern;
    private static Pattern wordBreakPatternCache;
    /**
     * Unit factors for formatTimeField, which treats its value as seconds: 60 seconds per minute
     * and minutes per hour, 24 hours, 365-day years, and 1000 milliseconds per second.
     */
    private final static BigDecimal sixty = new BigDecimal("60");
    private final static BigDecimal twentyFour = new BigDecimal("24");
    private final static BigDecimal daysPerYear = new BigDecimal("365");
    private final static BigDecimal thousand = new BigDecimal("1000");
    /**
     * Raw pattern-to-locale tables for parseDateAnyLocale, filled on its first call and merged
     * into a fresh map on every call.
     */
    private static HashMap germanLocales = null;
    private static HashMap englishLocales = null;

    /**
     * Uppercases only the first UTF-16 char and leaves the rest as is, so "hELLO" becomes "HELLO";
     * an empty string returns empty and null throws.
     */
    public static String capitalize(String s) {
        if (s.isEmpty())
            return "";

        return s.substring(0,1).toUpperCase() + (s.length() == 1 ? "" : s.substring(1));
    }

    /**
     * Resolves against filesDir/subdir via getFile; without a context getFile returns null and
     * this call throws NullPointerException.
     */
    public static boolean fileExistsIn(String subdir, String filename) {
        return getFile(subdir, filename).exists();
    }

    /**
     * A relative path resolves against the process working directory rather than the app
     * directories.
     */
    public static boolean fileExists(String filepath) {
        return new File(filepath).exists();
    }

    /**
     * File.delete reports failure through its return value, which is discarded, so a missing or
     * undeletable file is left as is; the catch only absorbs runtime exceptions such as
     * SecurityException.
     */
    public static void deleteFile(File file) {
        try {
            file.delete();
        } catch (Exception e) { // Ignore
        }
    }

    /**
     * Resolves filesDir/subdir/filename, creating subdir one level deep if needed; null without a
     * context.
     */
    public static File getFile(String subdir, String filename) {
        return resolveFile(subdir, filename, false);
    }

    /**
     * Searches the system font directory first and the app's private fonts folder second, so a
     * system font shadows an app copy with the same name. A path counts only if it exists and
     * Typeface.createFromFile returns a non-null typeface; null comes back when the context is
     * missing, the name is empty, or neither location qualifies.
     */
    public static File findFontFile(String font) {
        final Context context = KDHolder.getAppContext();
        if (context == null || font.isEmpty())
            return null;

        if (fileExists("/system/fonts/" + font)
                && Typeface.createFromFile("/system/fonts/" + font) != null)
            return new File("/system/fonts/" + font);

        if (fileExists(context.getFilesDir().getPath() + "/fonts/" + font)
                && Typeface.createFromFile(context.getFilesDir().getPath() + "/fonts/" + font) != null)
            return new File(context.getFilesDir().getPath() + "/fonts/" + font);

        return null;
    }

    /**
     * Same location as getShareFile, cacheDir/shares, but any runtime exception is turned into
     * null; a missing context already yields null through resolveFile.
     */
    public static File getFileOrNull(String name) {
        try {
            return getShareFile(name);
        } catch (Exception e) { // Ignore
        }

        return null;
    }

    /**
     * Resolves into cacheDir/shares, the directory that clearSharesCache empties.
     */
    public static File getShareFile(String filename) {
        return resolveFile("", filename, true);
    }

    /**
     * The id's decimal text becomes the file name, so id 42 in subdir "designs" maps to
     * filesDir/designs/42.
     */
    public static File getFileById(String subdir, long id) {
        return resolveFile(subdir, "" + id, false);
    }

    public static File getImageFile(String filename) {
        return getFile("images", filename);
    }

    /**
     * Creates a fresh empty file in the shares cache, deleting any existing file of that name
     * first so the result always starts empty. Returns null when the context is missing, creation
     * fails, or an exception is raised.
     */
    public static File createEmptyFile(String filename) {
        File file = null;

        try {
            file = getShareFile(filename);
            if (file.exists())
                file.delete();

            if (!file.createNewFile())
                file = null;
        } catch (Exception e) { // Ignore
        }

        return file;
    }

    /**
     * Builds cacheDir/shares/filename when tempDirectory is set, ignoring subdir, and
     * filesDir/subdir/filename otherwise. The parent is created with mkdir, which makes a single
     * level, so a nested subdir whose own parent is missing is not created while the File is still
     * returned. An empty subdir resolves to filesDir itself. Returns null when there is no
     * application context.
     */
    public static File resolveFile(String subdir, String filename, boolean tempDirectory) {
        Context context = KDHolder.getAppContext();
        File file = null;
        File dir = null;

        if (tempDirectory) {
            if (context != null)
                file = new File(context.getCacheDir(), "shares");
        } else {
            if (context != null && context.getFilesDir() != null)
                file = new File(context.getFilesDir(), subdir);
        }

        if (file != null) {
            // mkdir's result is not checked: it returns false both when the directory already
            // exists and when creation fails.
            file.mkdir();
            dir = new File(file, filename);
        }

        return dir;
    }

    /**
     * Plain substring checks on the raw JSON text: they match only this exact key spelling with no
     * whitespace before the colon, and a key nested anywhere in the document also counts.
     */
    public static boolean isStickuresJson(String json) {
        return json.contains("\"Stickures\":");
    }

    public static boolean isDesignsJson(String json) {
        return json.contains("\"Designs\":");
    }

    /**
     * Both markers must appear; because the first one includes the opening brace, AppName has to
     * be the very first key with no whitespace after the brace.
     */
    public static boolean isKeyboardDesignerFile(String json) {
        return json.contains("{\"AppName\":\"KeyboardDesigner\"")
                && json.contains("\"AppWebsite\":\"www.app-website.example\"");
    }

    /**
     * Empties the shares cache directory, creating it if absent. Only direct entries are removed;
     * delete fails for a non-empty subdirectory and its result is not checked.
     */
    public static void clearSharesCache() {
        Context context = KDHolder.getAppContext();

        if (context == null)
            return;

        File cacheDir = new File(context.getCacheDir(), "shares");
        if (!cacheDir.exists())
            cacheDir.mkdir();

        File[] cacheFiles = cacheDir.listFiles();

        if (cacheFiles != null)
            for (File f : cacheFiles)
                f.delete();
    }

    /**
     * The has-and-instanceof pairs tell a usable value apart from a key of another type or from
     * JSON null, which org.json stores as JSONObject.NULL and which matches none of these types.
     */
    public static boolean hasJsonObject(JSONObject json, String key) throws JSONException {
        return json.has(key) && json.get(key) instanceof JSONObject;
    }

    public static boolean hasJsonString(JSONObject json, String key) throws JSONException {
        return json.has(key) && json.get(key) instanceof String;
    }

    public static boolean hasJsonBoolean(JSONObject json, String key) throws JSONException {
        return json.has(key) && json.get(key) instanceof Boolean;
    }

    public static boolean hasJsonArray(JSONObject json, String key) throws JSONException {
        return json.has(key) && json.get(key) instanceof JSONArray;
    }

    /**
     * Accepts Float, Double and Integer values only; a Long, which org.json produces for integers
     * outside the int range, returns false.
     */
    public static boolean hasJsonNumber(JSONObject json, String key) throws JSONException {
        return json.has(key) && (json.get(key) instanceof Float
                || json.get(key) instanceof Double
                || json.get(key) instanceof Integer);
    }

    /**
     * Side effect: a Double stored under the key is replaced in the JSON object by its int
     * truncation, so 3.7 becomes 3 and the call then returns true. Values of other types are left
     * untouched.
     */
    public static boolean hasJsonInt(JSONObject json, String key) throws JSONException {
        if (json.has(key) && json.get(key) instanceof Double)
            json.put(key, (int) json.getDouble(key));
        
        return json.has(key) && json.get(key) instanceof Integer;
    }

    /**
     * Reads the system's default input method id and compares it with this app's editor service
     * component. Without a main activity it returns false and calls resetMainActivity instead of
     * reading the setting.
     */
    public static boolean isDefaultInputMethod() {
        String defaultInputMethod = null;

        if (DesignerApp.getMainActivity() != null)
            defaultInputMethod = Settings.Secure.getString(
                    DesignerApp.getMainActivity().getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD);
        else
            DesignerApp.resetMainActivity();
        
        return defaultInputMethod != null
                && defaultInputMethod.equals("de.renrivia.keyboarddesigner/.EditorConnector");
    }

    /**
     * Reports whether any enabled input method belongs to this app's package, looked up through
     * the main activity's InputMethodManager; false when there is no activity or no manager.
     */
    public static boolean isKeyboardInputMethodEnabled() {
        boolean enabled = false;

        if (DesignerApp.getMainActivity() != null) {
            final InputMethodManager inputManager = (InputMethodManager) DesignerApp
                    .getMainActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            if (inputManager != null) for (InputMethodInfo info : inputManager.getEnabledInputMethodList())
                if (info.getPackageName().equals(DesignerApp.getMainActivity().getPackageName())) {
                    enabled = true;
                    break;
                }
        }

        // Runs on every path, whether or not an activity was found.
        DesignerApp.resetMainActivity();

        return enabled;
    }

    /**
     * Returns a copy of the current design, passing the current design count from KeyboardDatabase
     * to copyDesign, or null when no design is active.
     */
    public static KeyboardDesign getCurrentDesignRecord() {
         return DesignerApp.getCurrentDesign() != null
                 ? DesignerApp.getCurrentDesign().copyDesign(KeyboardDatabase.countDesigns())
                 : null;
    }

    /**
     * Each call builds its own SimpleDateFormat because that class is not thread-safe; Locale.US
     * keeps the digits ASCII whatever the device locale.
     */
    public static String currentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String currentDateTimeMillis() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US).format(new Date());
    }

    /**
     * Compact 17-digit stamp without separators; the last pattern of parseDateFlexible reads this
     * exact shape back.
     */
    public static String compactDateTimeMillis() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    public static String currentDateCompact() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * Calendar.add rolls over month and year boundaries, so adding 1 on the last day of a month
     * yields the first of the next; negative days go back.
     */
    public static String dateCodeInDays(int days) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.DATE, days);

        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(cal.getTimeInMillis()));
    }

    public static String currentDateShort() {
        return new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
    }

    /**
     * Same layouts as currentDateTime and currentDateTimeMillis applied to a given Date;
     * parseDateTime and parseDateMillis read them back.
     */
    public static String formatDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    public static String formatDateTimeMillis(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US).format(date);
    }

    public static String currentTimeString() {
        return new SimpleDateFormat("HH:mm:ss:SSS", Locale.US).format(new Date());
    }

    /**
     * Builds a five-character code: two year digits, one letter for the month as char 65 + month
     * (month 3 gives char 68), and the decimal digits of 65 + day (day 7 gives "72"). Since day
     * runs from 1 to 31, 65 + day always has two digits.
     */
    public static KeySequence currentDateCode() {
        char month = (char) (65 + Integer.parseInt(
                new SimpleDateFormat("MM", Locale.US).format(new Date())));

        // The month is a char and is concatenated as a letter, while the day sum is an int and is
        // concatenated as its decimal digits.
        return new KeySequence(new SimpleDateFormat("yy", Locale.US).format(new Date())
                + month
                + (65 + Integer.parseInt(new SimpleDateFormat("dd", Locale.US).format(new Date()))));
    }

    /**
     * Reads a code made by currentDateCode and turns its age into a delay. The month letter minus
     * 66 gives Calendar's zero-based month (char 68 becomes 2) and the day digits minus 65 give
     * the day. Whole days of age minus a 20-day allowance minus a random 0 to 9 are clamped at 0
     * and multiplied by 6: a 35-day-old code with a random 4 gives (35 - 20 - 4) * 6 = 66. A code
     * that is not 5 keys long or fails to parse counts as age 0 and yields 0.
     */
    public static int calculateDelayFromDateCode(KeySequence code) {
        float days = 0;
        int expireDays = 20;

        try {
            if (code.keyCount() == 5) {
                int year = 2000 + Integer.parseInt(code.slice(0, 2).toString());
                char month = code.keyAtOrNull(2).getChars()[0];
                int day = Integer.parseInt(code.slice(3, 5).toString()) - 65;

                Calendar cal = new GregorianCalendar();
                // cal.set keeps the current time of day, so the age is measured from this clock
                // time on the coded date.
                cal.set(year, month - 66, day);

                days = daysSince(cal.getTimeInMillis());
            }
        } catch (Exception e) { // Ignore
        }

        // nextInt(10) draws 0 to 9, so the same code can yield different delays on different
        // calls.
        int mins = (int) (days - expireDays - new Random().nextInt(10));
        mins = Math.max(0, mins);

        return mins * 6;
    }

    /**
     * Integer division truncates: 47 hours ago gives 1, and a timestamp in the future gives zero
     * or a negative count.
     */
    public static long daysSince(long timestamp) {
        return (System.currentTimeMillis() - timestamp) / 1000 / 60 / 60 / 24;
    }

    public static long secondsSince(long timestamp) {
        return (System.currentTimeMillis() - timestamp) / 1000;
    }

    /**
     * Down time and event time are both set to time, and the repeat count and scan code to 0.
     */
    public static KeyEvent createKeyEventWithMeta(int action, int keyCode, int metaState, long time) {
        // device -1: virtual keyboard, flags 6: soft keyboard | keep touch mode
        return new KeyEvent(time, time, action, keyCode, 0, metaState, -1, 0, 6);
    }

    /**
     * Same event as createKeyEventWithMeta with a meta state of 0.
     */
    public static KeyEvent createKeyEvent(int action, int keyCode, long time) {
        return new KeyEvent(time, time, action, keyCode, 0, 0, -1, 0, 6);
    }

    /**
     * Formats a stored date string with the device's date and time formats; an unparseable string
     * yields an empty string rather than the current time.
     */
    public static String formatDateLocale(String strDate, Context context) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

        GregorianCalendar date = parseDateFlexible(strDate);

        return date == null ? "" : (dateFormat.format(date.getTime())
                + " " + timeFormat.format(date.getTime()));
    }

    /**
     * Tries the patterns in the listed order and keeps the first that parses.
     * DateFormat.parse(String) needs only a matching prefix, so the first pattern also accepts the
     * millisecond layout and ignores its ":SSS" tail. Returns null when every pattern throws.
     */
    public static GregorianCalendar parseDateFlexible(String strDate) {
        DateFormat ymdhms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        DateFormat dmyhms = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
        DateFormat emyhms = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss", Locale.US);
        DateFormat emyhmsz = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        DateFormat ymdhmsTz = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        DateFormat ymdThms = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        DateFormat ymdhms2 = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);

        DateFormat[] formats = new DateFormat[]{ymdhms, dmyhms, emyhms, emyhmsz, ymdhmsTz, ymdThms, ymdhms2};
        Date date = null;

        for (DateFormat format : formats) {
            try {
                date = format.parse(strDate);
                break;
            } catch (Exception e) { // Ignore
            }
        }

        GregorianCalendar result = null;

        if (date != null) {
            result = new GregorianCalendar();
            result.setTime(date != null ? date : new Date());
        }

        return result;
    }

    /**
     * Returns the package's versionName, or "none" when the context is missing or the lookup
     * throws.
     */
    static String getAppVersion() {
        String versionName = "none";

        try {
            Context context = KDHolder.getAppContext();
            if (context != null)
                versionName = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) { // Ignore
        }

        return versionName;
    }

    /**
     * Skips views whose layout params carry no margins. The change is posted to the main thread,
     * re-reads the layout params when it runs, and then requests a layout so the new margins take
     * effect.
     */
    public static void setMarginsLater(View child, int left, int top, int right, int bottom) {
        if (!(child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams))
            return;

        DesignerApp.runOnMain(() -> {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            marginParams.setMargins(left, top, right, bottom);
            child.requestLayout();
        });
    }

    /**
     * Always adds a counter: "notes.txt" becomes "notes (1).txt", then "(2)" and so on while the
     * name exists in dir or the bundle ignores it. The extension starts at the last dot, so
     * "a.tar.gz" keeps ".gz" and the base "a.tar". The search stops at 1000 and returns the
     * "(1000)" name whether or not it is free.
     */
    public static String uniqueFileName(String dir, String filename, KeyboardBundle prp) {
        String base = filename;
        String ext = base.indexOf('.') == -1 ? "" : base.substring(base.lastIndexOf('.'));
        if (!ext.isEmpty())
            base = base.substring(0, base.length() - ext.length());

        filename = base + " (1)" + ext;
        int i = 1;

        while ((fileExistsIn(dir, filename) || prp.isIgnored(filename)) && i < 1000) {
            ++i;
            filename = base + " (" + i + ")" + ext;
        }

        return filename;
    }

    /**
     * Copies into a new array one element longer; the input is not modified, so callers must keep
     * the returned array.
     */
    public static int[] appendInt(int[] array, int item) {
        int[] newlines = new int[array.length + 1];
        for (int i = 0; i < array.length; i++)
            newlines[i] = array[i];

        newlines[array.length] = item;

        return newlines;
    }

    /**
     * Writes into the files directory root (empty subdir) in UTF-16, the encoding
     * readFileFromFilesDir expects.
     */
    public static void writeFileInFilesDir(String filename, String body, boolean append) {
        writeUtf16File(resolveFile("", filename, false), body, append);
    }

    /**
     * Returns "" without a context; otherwise reads the file as UTF-16 lines, each followed by
     * '\n'.
     */
    public static String readFileFromFilesDir(String filename) {
        Context context = KDHolder.getAppContext();

        return context == null
                ? ""
                : readFileText(new File(context.getFilesDir(), filename));
    }

    /**
     * Copies source into filesDir/subdir/filename, replacing any file there, and returns
     * copyFile's success flag.
     */
    public static boolean copyFromFilesDir(String subdir, File source, String filename) {
        return copyFile(getFile(subdir, filename), source);
    }

    /**
     * Copies src over dest with a channel transfer, truncating dest when it is opened. Returns
     * true only when no exception occurs; otherwise false. Both channels are closed in finally,
     * and close errors are ignored.
     */
    public static boolean copyFile(File dest, File src) {
        FileChannel in = null, out = null;

        try {
            in = new FileInputStream(src).getChannel();
            out = new FileOutputStream(dest).getChannel();

            // transferFrom copies up to in.size() bytes into dest starting at its position 0.
            out.transferFrom(in, 0, in.size());

            return true;
        } catch (Exception e) { // Ignore
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (Exception e) { // Ignore
            }
        }

        return false;
    }

    /**
     * Creates the file if needed, then writes body encoded as UTF-16, replacing or appending.
     * Java's UTF_16 encoder starts each write with a byte-order mark. Failures, including a
     * missing parent directory, end the call silently.
     */
    public static void writeUtf16File(File file, String body, boolean append) {
        try {
            if (!file.exists() && !file.createNewFile())
                return;

            FileOutputStream stream = new FileOutputStream(file, append);
            try {
                OutputStreamWriter writer = new OutputStreamWriter(stream, StandardCharsets.UTF_16);
                writer.write(body);
                // Closing the writer flushes its buffered chars before the stream itself is closed
                // in finally.
                writer.close();
            } finally {
                stream.close();
            }
        } catch (Exception e) { // Ignore
        }
    }

    /**
     * Keeps line structure: every line, the last one included, ends with '\n'.
     */
    public static String readFileText(File file) {
        return readUtf16Text(file, true);
    }

    /**
     * Decodes the file as UTF-16, honouring a leading byte-order mark. readLine strips \n, \r or
     * \r\n, so with newlines set each line gets a single '\n', and without it the lines are joined
     * directly. On an error the text read so far is returned, which is "" for a missing file.
     */
    public static String readUtf16Text(File file, boolean newlines) {
        StringBuilder result = new StringBuilder();

        try {
            FileInputStream stream = new FileInputStream(file);
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_16));

                String line;
                while ((line = reader.readLine()) != null)
                    result.append(line).append(newlines ? "\n" : "");

                reader.close();
            } finally {
                stream.close();
            }
        } catch (Exception e) { // Ignore
        }

        return result.toString();
    }

    /**
     * Counts '\n' bytes in 1 KB chunks. A non-empty file with no '\n' counts as 1, but otherwise
     * an unterminated last line adds nothing: "a\nb" gives 1 and "a\nb\n" gives 2. Null, missing
     * or unreadable files give 0.
     */
    public static int countLines(File file) {
        int lines = 0;

        if (file != null) {
            try (InputStream is = new BufferedInputStream(new FileInputStream(file))) {
                byte[] c = new byte[1024];
                int count = 0;
                int readChars;
                boolean empty = true;

                while ((readChars = is.read(c)) != -1) {
                    empty = false;
                    for (int i = 0; i < readChars; ++i)
                        if (c[i] == '\n')
                            ++count;
                }

                // content without a line break counts as one line
                lines = count == 0 && !empty ? 1 : count;
            } catch (Exception e) { // Ignore
            }
        }

        return lines;
    }

    /**
     * Counts non-overlapping matches by how much text replace removes: "abab" with "ab" gives (4 -
     * 0) / 2 = 2. An empty part divides by zero and throws ArithmeticException.
     */
    public static int countOccurrences(String part, String text) {
        return (text.length() - text.replace(part, "").length()) / part.length();
    }

    /**
     * Returns the number of chars removed rather than the match count: "abab" with "ab" gives 4.
     */
    public static int countRemovedChars(String text, String part) {
        return text.length() - text.replace(part, "").length();
    }

    /**
     * Always returns a width by height bitmap, even when decoding fails. The image is stretched to
     * full width, its height keeps the aspect ratio, and it is centered vertically. Example: a
     * 400x100 image in 200x100 is drawn at 200x25 with an offset of 37.5, before the division by
     * StyleHelper.density.
     */
    public static Bitmap createScaledImage(File file, int width, int height, boolean withBackground) {
        FileInputStream stream = null;
        Bitmap image = null;

        try {
            stream = new FileInputStream(file);
            // A decoding failure leaves image null; the result bitmap is still created below, left
            // blank or filled with the background.
            image = BitmapFactory.decodeStream(stream);
        } catch (Exception e) { // Ignore
        } finally {
            if (stream != null)
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        // The output has exactly the requested size, independent of the source image's size.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        if (withBackground)
            StyleHelper.drawScaledRect(canvas, 0.0f, 0.0f, width, height, StyleHelper.getPaint(37));

        if (image != null) {
            // Height-to-width ratio of the source; a zero width falls back to a ratio of 1.
            float ratio = file != null && image.getWidth() != 0
                    ? (float) image.getHeight() / image.getWidth()
                    : 1.0f;
            float fullHeight = height;
            // Ratio times the target width gives the height that keeps the aspect ratio: a 300x150
            // source drawn 200 wide gets 100, and in a 160-high target its top offset is 80 - 50 =
            // 30 before the density division.
            int scaledHeight = (int) Math.max(0.1, ratio * width);

            // vertically centered
            StyleHelper.drawBitmapSafe(canvas, Bitmap.createScaledBitmap(image, width, scaledHeight, false), 0.0f,
                    (fullHeight / 2.0f - scaledHeight / 2.0f) / StyleHelper.density, StyleHelper.getPaint(37));
        }

        return result;
    }

    /**
     * "photo.JPG" yields "image/jpg", while a name without a dot or ending in a dot yields
     * "image/png"; the extension is whatever follows the last dot, lowercased.
     */
    public static String getImageMimeType(String file) {
        String ext = file.indexOf('.') == -1 ? "" : file.substring(file.lastIndexOf('.') + 1);

        return "image/" + (ext.isEmpty() ? "png" : ext.toLowerCase());
    }

    /**
     * className is appended to the package name with no separator, so it has to start with a dot,
     * as in ".Name". DONT_KILL_APP keeps the running process alive while the component state
     * changes.
     */
    public static void setComponentEnabled(String className, boolean enabled) {
        Context context = KDHolder.getAppContext();

        if (context == null)
            return;

        String packageName = context.getPackageName();
        ComponentName component = new ComponentName(packageName, packageName + className);
        context.getPackageManager().setComponentEnabledSetting(component,
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Uppercased to match the keys used by getLanguages, so a German default locale gives "DE".
     */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage().toUpperCase();
    }

    /**
     * Scans the full list including the default entry; an unknown code falls back to the default
     * entry's display name, and the empty code matches that entry itself.
     */
    public static String getLanguageName(String code) {
        String name = null;

        for (KeyValuePair pack : getLanguages(true))
            if (pack.key.toString().equals(code))
                name = pack.value.toString();

        return name == null ? StringResources.getString2(ResourceIds2.res_7f140528) : name;
    }

    /**
     * Also true for the empty code, because the list with the default holds an entry keyed "".
     */
    public static boolean hasLanguage(String code) {
        for (KeyValuePair pack : getLanguages(true))
            if (pack.key.toString().equals(code))
                return true;

        return false;
    }

    /**
     * Built on the first call, with display names resolved at that moment and kept. The main
     * entries are sorted by display name; TE is appended after sorting and so always sits last,
     * and the default entry with an empty key sits at index 0 only in the list returned for
     * includeDefault. Both lists are shared static instances, so a caller that modifies one
     * changes later results.
     */
    public static ArrayList<KeyValuePair> getLanguages(boolean includeDefault) {
        if (languages == null) {
            languages = new ArrayList<>();

            languages.add(new KeyValuePair("EN",
                    StringResources.getString2(ResourceIds2.res_7f14051c)));
            languages.add(new KeyValuePair("DE",
                    StringResources.getString2(ResourceIds2.res_7f14051b)));
            languages.add(new KeyValuePair("ES",
                    StringResources.getString2(ResourceIds2.res_7f14051d)));
            languages.add(new KeyValuePair("IT",
                    StringResources.getString2(ResourceIds2.res_7f140522)));
            languages.add(new KeyValuePair("DA",
                    StringResources.getString2(ResourceIds2.res_7f14051a)));
            languages.add(new KeyValuePair("FR",
                    StringResources.getString2(ResourceIds2.res_7f14051f)));
            languages.add(new KeyValuePair("NL",
                    StringResources.getString2(ResourceIds2.res_7f140526)));
            languages.add(new KeyValuePair("PL",
                    StringResources.getString2(ResourceIds2.res_7f140529)));
            languages.add(new KeyValuePair("SV",
                    StringResources.getString2(ResourceIds2.res_7f14052d)));
            languages.add(new KeyValuePair("CS",
                    StringResources.getString2(ResourceIds2.res_7f140519)));
            languages.add(new KeyValuePair("HU",
                    StringResources.getString2(ResourceIds2.res_7f140521)));
            languages.add(new KeyValuePair("FI",
                    StringResources.getString2(ResourceIds2.res_7f14051e)));
            languages.add(new KeyValuePair("HR",
                    StringResources.getString2(ResourceIds2.res_7f140520)));
            languages.add(new KeyValuePair("MT",
                    StringResources.getString2(ResourceIds2.res_7f140525)));
            languages.add(new KeyValuePair("NO",
                    StringResources.getString2(ResourceIds2.res_7f140527)));
            languages.add(new KeyValuePair("PT",
                    StringResources.getString2(ResourceIds2.res_7f14052a)));
            languages.add(new KeyValuePair("RM",
                    StringResources.getString2(ResourceIds2.res_7f14052b)));
            languages.add(new KeyValuePair("SL",
                    StringResources.getString2(ResourceIds2.res_7f14052c)));
            languages.add(new KeyValuePair("TR",
                    StringResources.getString2(ResourceIds2.res_7f14052f)));
            languages.add(new KeyValuePair("AR",
                    StringResources.getString2(ResourceIds2.res_7f140518)));
            languages.add(new KeyValuePair("KO",
                    StringResources.getString2(ResourceIds2.res_7f140523)));
            languages.add(new KeyValuePair("MS",
                    StringResources.getString2(ResourceIds2.res_7f140524)));

            // String.compareTo orders by UTF-16 values, so names starting with accented letters
            // sort after plain ASCII ones instead of by locale rules.
            Collections.sort(languages,
                    (first, second) -> first.value.toString().compareTo(second.value.toString()));

            languages.add(new KeyValuePair("TE",
                    StringResources.getString2(ResourceIds2.res_7f14052e)));

            // The copy is taken before the default is inserted, which keeps the default out of the
            // second list.
            languagesWithoutDefault = new ArrayList<>();
            languagesWithoutDefault.addAll(languages);

            languages.add(0, new KeyValuePair("",
                    StringResources.getString2(ResourceIds2.res_7f140528)));
        }

        return !includeDefault ? languagesWithoutDefault : languages;
    }

    /**
     * Restyles the whole text according to the editor's meta state. Bold plus italic uses the
     * combined table; otherwise bold and italic are applied separately. Underline and
     * strike-through run last, so their combining marks follow the already substituted characters.
     * Without an editor the text is returned unchanged.
     */
    public static Editable applyTextStyles(Editable text) {
        final EditorConnector connector = DesignerApp.getEditor();
        if (connector == null)
            return text;

        // style flags: 1 bold, 2 italic, 4 underline, 8 strike-through
        if ((connector.getMetaState() & 1) == 1
                && (connector.getMetaState() & 2) == 2)
            text = toBoldItalicSans(text);
        else {
            if ((connector.getMetaState() & 1) == 1)
                text = toBoldSans(text);
            if ((connector.getMetaState() & 2) == 2)
                text = toItalicSans(text);
        }

        if ((connector.getMetaState() & 4) == 4)
            text = underline(text);
        if ((connector.getMetaState() & 8) == 8)
            text = strikeThrough(text);

        return text;
    }

    /**
     * Turns each code point into one or two chars via Character.toChars; values above 0xFFFF, like
     * those in the style tables, become surrogate pairs, and an invalid code point throws
     * IllegalArgumentException.
     */
    private static String codePointsToString(Integer... codePoints) {
        if (codePoints.length == 1)
            return new String(Character.toChars(codePoints[0]));

        StringBuilder sb = new StringBuilder();
        for (int codePoint : codePoints) {
            sb.append(new String(Character.toChars(codePoint)));
        }

        return sb.toString();
    }

    /**
     * For each position i the value codes[i] - i is written in decimal, reversed and parsed as one
     * char code. A reversed string longer than three digits whose tail after the third digit is
     * "2" keeps its first three digits, and one whose tail is "3" keeps its first two. Example: at
     * index 1 a code of 2102 gives 2101, reversed "1012", tail "2", so char 101 is appended.
     */
    public static String decodeString(int... codes) {
        StringBuilder sb = new StringBuilder();

        // each code holds the reversed decimal digits of a character, shifted by its index
        for (int i = 0; i < codes.length; i++) {
            String digits = new StringBuffer("" + (codes[i] - i)).reverse().toString();

            if (digits.length() > 3 && digits.substring(3).equals("2"))
                digits = digits.substring(0, 3);
            if (digits.length() > 3 && digits.substring(3).equals("3"))
                digits = digits.substring(0, 2);

            // A difference that is negative reverses to a string ending in '-', and parseInt then
            // throws NumberFormatException.
            sb.append((char) Integer.parseInt(digits));
        }

        return sb.toString();
    }

    /**
     * Flag -2 is Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT, so text without strong characters counts as
     * left-to-right; isRightToLeft is true only when the whole text resolves to right-to-left, so
     * mixed text returns false.
     */
    public static boolean isRightToLeft(CharSequence text) {
        return new Bidi(text.toString(), -2).isRightToLeft();
    }

    public static Editable underline(Editable str) {
        SpannableStringBuilder sb = new SpannableStringBuilder();

        for (int i = 0; i < str.length(); i++) {
            sb.append(str.charAt(i));
            if (!Character.isHighSurrogate(str.charAt(i)))
                sb.append('\u0332');
        }

        return sb;
    }

    /**
     * Same walk as underline with U+0336 as the mark.
     */
    public static Editable strikeThrough(Editable str) {
        SpannableStringBuilder sb = new SpannableStringBuilder();

        for (int i = 0; i < str.length(); i++) {
            sb.append(str.charAt(i));
            if (!Character.isHighSurrogate(str.charAt(i)))
                sb.append('\u0336');
        }

        return sb;
    }

    /**
     * On the first call builds a table from plain letters, digits and precomposed accented letters
     * to replacement text. Letters map to consecutive code points above 0xFFFF, A to Z then a to
     * z, and accented letters to their base letter's replacement followed by a combining mark from
     * the U+0300 block. No replacement contains a key character, so the HashMap's iteration order
     * does not change the result.
     */
    private static Editable toBoldSans(Editable str) {
        if (sansSerifBoldMap == null) {
            sansSerifBoldMap = new HashMap<String, String>() {{
                put("A", codePointsToString(120276));
                put("B", codePointsToString(120277));
                put("C", codePointsToString(120278));
                put("D", codePointsToString(120279));
                put("E", codePointsToString(120280));
                put("F", codePointsToString(120281));
                put("G", codePointsToString(120282));
                put("H", codePointsToString(120283));
                put("I", codePointsToString(120284));
                put("J", codePointsToString(120285));
                put("K", codePointsToString(120286));
                put("L", codePointsToString(120287));
                put("M", codePointsToString(120288));
                put("N", codePointsToString(120289));
                put("O", codePointsToString(120290));
                put("P", codePointsToString(120291));
                put("Q", codePointsToString(120292));
                put("R", codePointsToString(120293));
                put("S", codePointsToString(120294));
                put("T", codePointsToString(120295));
                put("U", codePointsToString(120296));
                put("V", codePointsToString(120297));
                put("W", codePointsToString(120298));
                put("X", codePointsToString(120299));
                put("Y", codePointsToString(120300));
                put("Z", codePointsToString(120301));
                put("a", codePointsToString(120302));
                put("b", codePointsToString(120303));
                put("c", codePointsToString(120304));
                put("d", codePointsToString(120305));
                put("e", codePointsToString(120306));
                put("f", codePointsToString(120307));
                put("g", codePointsToString(120308));
                put("h", codePointsToString(120309));
                put("i", codePointsToString(120310));
                put("j", codePointsToString(120311));
                put("k", codePointsToString(120312));
                put("l", codePointsToString(120313));
                put("m", codePointsToString(120314));
                put("n", codePointsToString(120315));
                put("o", codePointsToString(120316));
                put("p", codePointsToString(120317));
                put("q", codePointsToString(120318));
                put("r", codePointsToString(120319));
                put("s", codePointsToString(120320));
                put("t", codePointsToString(120321));
                put("u", codePointsToString(120322));
                put("v", codePointsToString(120323));
                put("w", codePointsToString(120324));
                put("x", codePointsToString(120325));
                put("y", codePointsToString(120326));
                put("z", codePointsToString(120327));
                put("1", codePointsToString(120813));
                put("2", codePointsToString(120814));
                put("3", codePointsToString(120815));
                put("4", codePointsToString(120816));
                put("5", codePointsToString(120817));
                put("6", codePointsToString(120818));
                put("7", codePointsToString(120819));
                put("8", codePointsToString(120820));
                put("9", codePointsToString(120821));
                put("0", codePointsToString(120812));
                put("Ä", codePointsToString(120276, 0x0308)); // A
                put("Ö", codePointsToString(120290, 0x0308)); // O
                put("Ü", codePointsToString(120296, 0x0308)); // U
                put("ä", codePointsToString(120302, 0x0308)); // a
                put("ö", codePointsToString(120316, 0x0308)); // o
                put("ü", codePointsToString(120322, 0x0308)); // u
                put("Á", codePointsToString(120276, 0x0301)); // A
                put("É", codePointsToString(120280, 0x0301)); // E
                put("Í", codePointsToString(120284, 0x0301)); // I
                put("Ó", codePointsToString(120290, 0x0301)); // O
                put("Ú", codePointsToString(120296, 0x0301)); // U
                put("á", codePointsToString(120302, 0x0301)); // a
                put("é", codePointsToString(120306, 0x0301)); // e
                put("í", codePointsToString(120310, 0x0301)); // i
                put("ó", codePointsToString(120316, 0x0301)); // o
                put("ú", codePointsToString(120322, 0x0301)); // u
                put("À", codePointsToString(120276, 0x0300)); // A
                put("à", codePointsToString(120302, 0x0300)); // a
                put("È", codePointsToString(120280, 0x0300)); // E
                put("è", codePointsToString(120306, 0x0300)); // e
                put("Ë", codePointsToString(120280, 0x0308)); // E
                put("Ï", codePointsToString(120284, 0x0308)); // I
                put("ë", codePointsToString(120306, 0x0308)); // e
                put("ï", codePointsToString(120310, 0x0308)); // i
                put("Ñ", codePointsToString(120289, 0x0303)); // N
                put("ñ", codePointsToString(120315, 0x0303)); // n
                put("Ì", codePointsToString(120284, 0x0300)); // I
                put("Ò", codePointsToString(120290, 0x0300)); // O
                put("Ù", codePointsToString(120296, 0x0300)); // U
                put("ì", codePointsToString(120310, 0x0300)); // i
                put("ò", codePointsToString(120316, 0x0300)); // o
                put("ù", codePointsToString(120322, 0x0300)); // u
                put("Â", codePointsToString(120276, 0x0302)); // A
                put("Ê", codePointsToString(120280, 0x0302)); // E
                put("Î", codePointsToString(120284, 0x0308)); // I
                put("Ô", codePointsToString(120290, 0x0302)); // O
                put("Û", codePointsToString(120296, 0x0302)); // U
                put("Ÿ", codePointsToString(120300, 0x0308)); // Y
                put("Ç", codePointsToString(120278, 0x031C)); // C cedilla
                put("â", codePointsToString(120302, 0x0302)); // a
                put("ê", codePointsToString(120306, 0x0302)); // e
                put("î", codePointsToString(120310, 0x0302)); // i
                put("ô", codePointsToString(120316, 0x0302)); // o
                put("û", codePointsToString(120322, 0x0308)); // u
                put("ÿ", codePointsToString(120326, 0x0308)); // y
                put("ç", codePointsToString(120304, 0x031C)); // c cedilla
                put("Ą", codePointsToString(120276, 0x031C)); // A ogonek
                put("Ę", codePointsToString(120280, 0x031C)); // E ogonek
                put("Ć", codePointsToString(120278, 0x0300)); // C accent
                put("Ł", codePointsToString(120287, 0x0308)); // L with stroke
                put("Ń", codePointsToString(120289, 0x0301)); // N accent
                put("Ś", codePointsToString(120294, 0x0300)); // S accent
                put("Ź", codePointsToString(120301, 0x0301)); // Z accent
                put("Ż", codePointsToString(120301, 0x0300)); // Z dot
                put("ą", codePointsToString(120302, 0x031C)); // a ogonek
                put("ę", codePointsToString(120306, 0x031C)); // e ogonek
                put("ć", codePointsToString(120304, 0x0301)); // c accent
                put("ń", codePointsToString(120315, 0x0300)); // n accent
                put("ś", codePointsToString(120320, 0x0301)); // s accent
                put("ź", codePointsToString(120327, 0x0301)); // z accent
                put("ż", codePointsToString(120327, 0x0300)); // z dot
            }};
        }

        // One pass per table entry, each rebuilding the Editable from a plain String, so spans on
        // the input are lost.
        for (Map.Entry<String, String> stringStringEntry : sansSerifBoldMap.entrySet())
            str = Editable.Factory.getInstance().newEditable(
                    str.toString().replace(stringStringEntry.getKey(),
                            stringStringEntry.getValue()));

        return str;
    }

    /**
     * Italic table built the same way from its own consecutive range; it has no digit entries, so
     * digits pass through unchanged.
     */
    private static Editable toItalicSans(Editable str) {
        if (sansSerifItalicMap == null) {
            sansSerifItalicMap = new HashMap<String, String>() {{
                put("A", codePointsToString(120328));
                put("B", codePointsToString(120329));
                put("C", codePointsToString(120330));
                put("D", codePointsToString(120331));
                put("E", codePointsToString(120332));
                put("F", codePointsToString(120333));
                put("G", codePointsToString(120334));
                put("H", codePointsToString(120335));
                put("I", codePointsToString(120336));
                put("J", codePointsToString(120337));
                put("K", codePointsToString(120338));
                put("L", codePointsToString(120339));
                put("M", codePointsToString(120340));
                put("N", codePointsToString(120341));
                put("O", codePointsToString(120342));
                put("P", codePointsToString(120343));
                put("Q", codePointsToString(120344));
                put("R", codePointsToString(120345));
                put("S", codePointsToString(120346));
                put("T", codePointsToString(120347));
                put("U", codePointsToString(120348));
                put("V", codePointsToString(120349));
                put("W", codePointsToString(120350));
                put("X", codePointsToString(120351));
                put("Y", codePointsToString(120352));
                put("Z", codePointsToString(120353));
                put("a", codePointsToString(120354));
                put("b", codePointsToString(120355));
                put("c", codePointsToString(120356));
                put("d", codePointsToString(120357));
                put("e", codePointsToString(120358));
                put("f", codePointsToString(120359));
                put("g", codePointsToString(120360));
                put("h", codePointsToString(120361));
                put("i", codePointsToString(120362));
                put("j", codePointsToString(120363));
                put("k", codePointsToString(120364));
                put("l", codePointsToString(120365));
                put("m", codePointsToString(120366));
                put("n", codePointsToString(120367));
                put("o", codePointsToString(120368));
                put("p", codePointsToString(120369));
                put("q", codePointsToString(120370));
                put("r", codePointsToString(120371));
                put("s", codePointsToString(120372));
                put("t", codePointsToString(120373));
                put("u", codePointsToString(120374));
                put("v", codePointsToString(120375));
                put("w", codePointsToString(120376));
                put("x", codePointsToString(120377));
                put("y", codePointsToString(120378));
                put("z", codePointsToString(120379));
                put("Ä", codePointsToString(120328, 0x0308)); // A
                put("Ö", codePointsToString(120342, 0x0308)); // O
                put("Ü", codePointsToString(120348, 0x0308)); // U
                put("ä", codePointsToString(120354, 0x0308)); // a
                put("ö", codePointsToString(120368, 0x0308)); // o
                put("ü", codePointsToString(120374, 0x0308)); // u
                put("Á", codePointsToString(120328, 0x0301)); // A
                put("É", codePointsToString(120332, 0x0301)); // E
                put("Í", codePointsToString(120336, 0x0301)); // I
                put("Ó", codePointsToString(120342, 0x0301)); // O
                put("Ú", codePointsToString(120348, 0x0301)); // U
                put("á", codePointsToString(120354, 0x0301)); // a
                put("é", codePointsToString(120358, 0x0301)); // e
                put("í", codePointsToString(120362, 0x0301)); // i
                put("ó", codePointsToString(120368, 0x0301)); // o
                put("ú", codePointsToString(120374, 0x0301)); // u
                put("À", codePointsToString(120328, 0x0300)); // A
                put("à", codePointsToString(120354, 0x0300)); // a
                put("È", codePointsToString(120332, 0x0300)); // E
                put("è", codePointsToString(120358, 0x0300)); // e
                put("Ë", codePointsToString(120332, 0x0308)); // E
                put("Ï", codePointsToString(120336, 0x0308)); // I
                put("ë", codePointsToString(120358, 0x0308)); // e
                put("ï", codePointsToString(120362, 0x0308)); // i
                put("Ñ", codePointsToString(120341, 0x0303)); // N
                put("ñ", codePointsToString(120367, 0x0303)); // n
                put("Ì", codePointsToString(120336, 0x0300)); // I
                put("Ò", codePointsToString(120342, 0x0300)); // O
                put("Ù", codePointsToString(120348, 0x0300)); // U
                put("ì", codePointsToString(120362, 0x0300)); // i
                put("ò", codePointsToString(120368, 0x0300)); // o
                put("ù", codePointsToString(120374, 0x0300)); // u
                put("Â", codePointsToString(120328, 0x0302)); // A
                put("Ê", codePointsToString(120332, 0x0302)); // E
                put("Î", codePointsToString(120336, 0x0308)); // I
                put("Ô", codePointsToString(120342, 0x0302)); // O
                put("Û", codePointsToString(120348, 0x0302)); // U
                put("Ÿ", codePointsToString(120352, 0x0308)); // Y
                put("Ç", codePointsToString(120330, 0x031C)); // C cedilla
                put("â", codePointsToString(120354, 0x0302)); // a
                put("ê", codePointsToString(120358, 0x0302)); // e
                put("î", codePointsToString(120362, 0x0302)); // i
                put("ô", codePointsToString(120368, 0x0302)); // o
                put("û", codePointsToString(120374, 0x0308)); // u
                put("ÿ", codePointsToString(120378, 0x0308)); // y
                put("ç", codePointsToString(120356, 0x031C)); // c cedilla
                put("Ą", codePointsToString(120328, 0x031C)); // A ogonek
                put("Ę", codePointsToString(120332, 0x031C)); // E ogonek
                put("Ć", codePointsToString(120330, 0x0300)); // C accent
                put("Ł", codePointsToString(120339, 0x0308)); // L with stroke
                put("Ń", codePointsToString(120341, 0x0301)); // N accent
                put("Ś", codePointsToString(120346, 0x0300)); // S accent
                put("Ź", codePointsToString(120353, 0x0301)); // Z accent
                put("Ż", codePointsToString(120353, 0x0300)); // Z dot
                put("ą", codePointsToString(120354, 0x031C)); // a ogonek
                put("ę", codePointsToString(120358, 0x031C)); // e ogonek
                put("ć", codePointsToString(120356, 0x0301)); // c accent
                put("ń", codePointsToString(120367, 0x0300)); // n accent
                put("ś", codePointsToString(120372, 0x0301)); // s accent
                put("ź", codePointsToString(120379, 0x0301)); // z accent
                put("ż", codePointsToString(120379, 0x0300)); // z dot
            }};
        }

        for (Map.Entry<String, String> stringStringEntry : sansSerifItalicMap.entrySet())
            str = Editable.Factory.getInstance().newEditable(
                    str.toString().replace(stringStringEntry.getKey(),
                            stringStringEntry.getValue()));

        return str;
    }

    /**
     * Combined table: letters use their own consecutive range, while the digit entries reuse the
     * same code points as the bold table.
     */
    private static Editable toBoldItalicSans(Editable str) {
        if (sansSerifBoldItalicMap == null) {
            sansSerifBoldItalicMap = new HashMap<String, String>() {{
                put("A", codePointsToString(120380));
                put("B", codePointsToString(120381));
                put("C", codePointsToString(120382));
                put("D", codePointsToString(120383));
                put("E", codePointsToString(120384));
                put("F", codePointsToString(120385));
                put("G", codePointsToString(120386));
                put("H", codePointsToString(120387));
                put("I", codePointsToString(120388));
                put("J", codePointsToString(120389));
                put("K", codePointsToString(120390));
                put("L", codePointsToString(120391));
                put("M", codePointsToString(120392));
                put("N", codePointsToString(120393));
                put("O", codePointsToString(120394));
                put("P", codePointsToString(120395));
                put("Q", codePointsToString(120396));
                put("R", codePointsToString(120397));
                put("S", codePointsToString(120398));
                put("T", codePointsToString(120399));
                put("U", codePointsToString(120400));
                put("V", codePointsToString(120401));
                put("W", codePointsToString(120402));
                put("X", codePointsToString(120403));
                put("Y", codePointsToString(120404));
                put("Z", codePointsToString(120405));
                put("a", codePointsToString(120406));
                put("b", codePointsToString(120407));
                put("c", codePointsToString(120408));
                put("d", codePointsToString(120409));
                put("e", codePointsToString(120410));
                put("f", codePointsToString(120411));
                put("g", codePointsToString(120412));
                put("h", codePointsToString(120413));
                put("i", codePointsToString(120414));
                put("j", codePointsToString(120415));
                put("k", codePointsToString(120416));
                put("l", codePointsToString(120417));
                put("m", codePointsToString(120418));
                put("n", codePointsToString(120419));
                put("o", codePointsToString(120420));
                put("p", codePointsToString(120421));
                put("q", codePointsToString(120422));
                put("r", codePointsToString(120423));
                put("s", codePointsToString(120424));
                put("t", codePointsToString(120425));
                put("u", codePointsToString(120426));
                put("v", codePointsToString(120427));
                put("w", codePointsToString(120428));
                put("x", codePointsToString(120429));
                put("y", codePointsToString(120430));
                put("z", codePointsToString(120431));
                put("1", codePointsToString(120813));
                put("2", codePointsToString(120814));
                put("3", codePointsToString(120815));
                put("4", codePointsToString(120816));
                put("5", codePointsToString(120817));
                put("6", codePointsToString(120818));
                put("7", codePointsToString(120819));
                put("8", codePointsToString(120820));
                put("9", codePointsToString(120821));
                put("0", codePointsToString(120812));
                put("Ä", codePointsToString(120380, 0x0308)); // A
                put("Ö", codePointsToString(120394, 0x0308)); // O
                put("Ü", codePointsToString(120400, 0x0308)); // U
                put("ä", codePointsToString(120406, 0x0308)); // a
                put("ö", codePointsToString(120420, 0x0308)); // o
                put("ü", codePointsToString(120426, 0x0308)); // u
                put("Á", codePointsToString(120380, 0x0301)); // A
                put("É", codePointsToString(120384, 0x0301)); // E
                put("Í", codePointsToString(120388, 0x0301)); // I
                put("Ó", codePointsToString(120394, 0x0301)); // O
                put("Ú", codePointsToString(120400, 0x0301)); // U
                put("á", codePointsToString(120406, 0x0301)); // a
                put("é", codePointsToString(120410, 0x0301)); // e
                put("í", codePointsToString(120414, 0x0301)); // i
                put("ó", codePointsToString(120420, 0x0301)); // o
                put("ú", codePointsToString(120426, 0x0301)); // u
                put("À", codePointsToString(120380, 0x0300)); // A
                put("à", codePointsToString(120406, 0x0300)); // a
                put("È", codePointsToString(120384, 0x0300)); // E
                put("è", codePointsToString(120410, 0x0300)); // e
                put("Ë", codePointsToString(120384, 0x0308)); // E
                put("Ï", codePointsToString(120388, 0x0308)); // I
                put("ë", codePointsToString(120410, 0x0308)); // e
                put("ï", codePointsToString(120414, 0x0308)); // i
                put("Ñ", codePointsToString(120393, 0x0303)); // N
                put("ñ", codePointsToString(120419, 0x0303)); // n
                put("Ì", codePointsToString(120388, 0x0300)); // I
                put("Ò", codePointsToString(120394, 0x0300)); // O
                put("Ù", codePointsToString(120400, 0x0300)); // U
                put("ì", codePointsToString(120414, 0x0300)); // i
                put("ò", codePointsToString(120420, 0x0300)); // o
                put("ù", codePointsToString(120426, 0x0300)); // u
                put("Â", codePointsToString(120380, 0x0302)); // A
                put("Ê", codePointsToString(120384, 0x0302)); // E
                put("Î", codePointsToString(120388, 0x0308)); // I
                put("Ô", codePointsToString(120394, 0x0302)); // O
                put("Û", codePointsToString(120400, 0x0302)); // U
                put("Ÿ", codePointsToString(120404, 0x0308)); // Y
                put("Ç", codePointsToString(120382, 0x031C)); // C cedilla
                put("â", codePointsToString(120406, 0x0302)); // a
                put("ê", codePointsToString(120410, 0x0302)); // e
                put("î", codePointsToString(120414, 0x0302)); // i
                put("ô", codePointsToString(120420, 0x0302)); // o
                put("û", codePointsToString(120426, 0x0308)); // u
                put("ÿ", codePointsToString(120430, 0x0308)); // y
                put("ç", codePointsToString(120408, 0x031C)); // c cedilla
                put("Ą", codePointsToString(120380, 0x031C)); // A ogonek
                put("Ę", codePointsToString(120384, 0x031C)); // E ogonek
                put("Ć", codePointsToString(120382, 0x0300)); // C accent
                put("Ł", codePointsToString(120391, 0x0308)); // L with stroke
                put("Ń", codePointsToString(120393, 0x0301)); // N accent
                put("Ś", codePointsToString(120398, 0x0300)); // S accent
                put("Ź", codePointsToString(120405, 0x0301)); // Z accent
                put("Ż", codePointsToString(120405, 0x0300)); // Z dot
                put("ą", codePointsToString(120406, 0x031C)); // a ogonek
                put("ę", codePointsToString(120410, 0x031C)); // e ogonek
                put("ć", codePointsToString(120408, 0x0301)); // c accent
                put("ń", codePointsToString(120419, 0x0300)); // n accent
                put("ś", codePointsToString(120424, 0x0301)); // s accent
                put("ź", codePointsToString(120431, 0x0301)); // z accent
                put("ż", codePointsToString(120431, 0x0300)); // z dot
            }};
        }

        for (Map.Entry<String, String> stringStringEntry : sansSerifBoldItalicMap.entrySet())
            str = Editable.Factory.getInstance().newEditable(
                    str.toString().replace(stringStringEntry.getKey(),
                            stringStringEntry.getValue()));

        return str;
    }

    /**
     * Below 1000 the raw count goes into one resource string; from 1000 up the size is divided by
     * 1000, not 1024, and shown with one decimal in the device locale, so 1536 gives "1.5" or
     * "1,5".
     */
    public static String formatFileSize(long size) {
        if (size < 1000)
            return StringResources.getStringWithLong(ResourceIds2.res_7f140508, size);

        return StringResources.formatResource(ResourceIds2.res_7f140509, String
                .format(Locale.getDefault(), "%.1f", size / 1000.0f));
    }

    /**
     * Adds one entry named by the file's name alone, streaming the file in 2 KB chunks. The entry
     * is left open; the next putNextEntry or finishing the zip closes it. IOExceptions are
     * rethrown wrapped with the file name.
     */
    public static void addFileToZip(File file, ZipOutputStream zip) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            // Directory parts are dropped from the entry name, and ZipOutputStream throws
            // ZipException for a second entry with the same name.
            zip.putNextEntry(new ZipEntry(file.getName()));

            byte[] buffer = new byte[2048];
            int read;
            while ((read = in.read(buffer)) > 0)
                zip.write(buffer, 0, read);
        } catch (IOException e) {
            throw new Exception("Unable to process " + file.getName(), e);
        }
    }

    /**
     * The entry name comes from the empty file created in the shares cache for this name; the
     * content is the text's bytes in the platform default charset, written from memory rather than
     * from that file.
     */
    public static void addTextToZip(CharSequence text, String filename, ZipOutputStream zip) throws Exception {
        File file = createEmptyFile(filename);

        try (InputStream in = new ByteArrayInputStream(text.toString().getBytes())) {
            zip.putNextEntry(new ZipEntry(file.getName()));

            byte[] buffer = new byte[2048];
            int read;
            while ((read = in.read(buffer)) > 0)
                zip.write(buffer, 0, read);
        } catch (IOException e) {
            throw new Exception("Unable to process " + file.getName(), e);
        }
    }

    /**
     * Trims, drops one trailing char that SimilarityUtils.isPunctuation accepts, and trims again,
     * so "Hi!! " loses only its last '!' and becomes "Hi!" when '!' counts as punctuation.
     */
    public static CharSequence trimLastChar(CharSequence str) {
        str = str.toString().trim();

        if (str.length() > 0 && SimilarityUtils.isPunctuation(str.subSequence(str.length() - 1, str.length())))
            str = str.subSequence(0, str.length() - 1);

        return str.toString().trim();
    }

    /**
     * Walks back from the end while SimilarityUtils.isPunctuationOrSpace accepts the char,
     * inserting at the front so the run keeps its order; returns "" when the last char does not
     * qualify.
     */
    public static String getTrailingSeparators(String str) {
        StringBuilder sb = new StringBuilder();

        for (int i = str.length() - 1; i >= 0 && SimilarityUtils.isPunctuationOrSpace(str.substring(i, i + 1)); i--)
            sb.insert(0, str.charAt(i));

        return sb.toString();
    }

    /**
     * match ends at the first char of the trailing run that isPunctuationOrSpace accepts, and the
     * text before it is returned; text made only of such chars becomes empty, and text without
     * such a run is returned as the same object.
     */
    public static CharSequence trimTrailingWhitespace(CharSequence str) {
        CharSequence output = str;

        int match = -1;

        for (int i = str.length() - 1; i >= 0; i--) {
            if (SimilarityUtils.isPunctuationOrSpace(str.subSequence(i, i + 1))) {
                match = i;
            } else
                break;
        }

        return match > -1 ? str.subSequence(0, match) : output;
    }

    /**
     * Walks back while isPunctuationOrSpace rejects the chars and returns where that run begins,
     * the start of the trailing run of ordinary chars. Returns -1 for empty text or when the last
     * char is itself accepted.
     */
    public static int findTrailingWhitespaceStart(CharSequence str) {
        int match = -1;

        for (int i = str.length() - 1; i >= 0; i--) {
            if (!SimilarityUtils.isPunctuationOrSpace(str.subSequence(i, i + 1))) {
                match = i;
            } else
                break;
        }

        return match;
    }

    /**
     * Finds the first word-break match in str and maps its end into the caller's coordinates as
     * end + start - length - 1: for "ab cd" with start 10 the space ends at 3, giving 3 + 10 - 5 -
     * 1 = 7. Empty text or no match returns start unchanged.
     */
    public static int findWordStart(String str, int start) {
        if (str.isEmpty())
            return start;

        if (wordBreakPatternCache == null)
            wordBreakPatternCache = Pattern.compile("[\\p{Punct}&&[^'@-]]|[, \n\r\t()\\[\\]{}]|(?<![a-zA-Z])'|'(?![a-zA-Z])");

        Matcher matcher = wordBreakPatternCache.matcher(str);

        int res = start;

        try {
            if (matcher.find()) {
                res = matcher.end() + start - str.length() - 1;
            }
        } catch (Exception ignore) {
        }

        return res;
    }

    /**
     * Returns the index just past the last break match, where the last word begins: "foo bar"
     * gives 4, and text with no break gives 0.
     */
    public static int findLastWordEnd(String str) {
        // Same pattern as in findWordStart, compiled into its own cached field.
        if (wordBreakPattern == null)
            wordBreakPattern = Pattern.compile("[\\p{Punct}&&[^'@-]]|[, \n\r\t()\\[\\]{}]|(?<![a-zA-Z])'|'(?![a-zA-Z])");

        Matcher matcher = wordBreakPattern.matcher(str);

        int res = 0;

        try {
            while (matcher.find()) {
                res = matcher.end();
            }
        } catch (Exception e) {
            res = 0;
        }

        return res;
    }

    /**
     * Optional sign, then digits, or optional digits, a dot and at least one digit: "-3" and ".5"
     * pass, "1." and "1e3" do not.
     */
    public static boolean isNumeric(String str) {
        return !str.isEmpty() && str.matches("[+-]?(\\d+|\\d*\\.\\d+)");
    }

    /**
     * Collects top-level {...} blocks in order, each with its braces. After a block the search
     * resumes at its closing brace, and an unmatched '{' or a parse failure stops the scan,
     * keeping the blocks already found. "x{a{b}c}y{d}" gives "{a{b}c}" and "{d}".
     */
    public static List extractBraceBlocks(String str) {
        List braces = new ArrayList();
        int start = str.indexOf('{');

        while (start > -1) {
            try {
                int end = findMatchingBrace(str, start + 1, 0);

                if (start < end) {
                    braces.add(str.substring(start, end + 1));
                    start = str.indexOf('{', end);
                } else
                    start = -1;
            } catch (Exception e) {
                start = -1;
            }
        }

        return braces;
    }

    /**
     * Returns the index of the '}' closing the block whose content begins at start. Each '{' met
     * before the next '}' is resolved by recursion and the scan resumes after the brace that call
     * returns. Recursion stops descending past level 12, more than 1000 nested blocks at one level
     * throw, and -1 comes back when no closing brace exists.
     */
    private static int findMatchingBrace(String str, int start, int level) throws Exception {
        int next = str.indexOf('{', start);
        int end = str.indexOf('}', start);

        int count = 0;
        int max = 1000;

        while (next > -1
                && end > -1
                && next < end
                && level <= 12) {
            int lvl = findMatchingBrace(str, next + 1, level + 1);

            next = str.indexOf('{', lvl);
            // lvl is the nested block's closing brace, so the next '}' is searched from just after
            // it.
            end = str.indexOf('}', lvl + 1);

            ++count;
            if (count > max)
                throw new Exception("Broken Keyboard Data");
        }

        return end;
    }

    /**
     * 1000 * 60 * 120 is 7,200,000 ms, well inside int range.
     */
    public static Date nowPlusTwoHours() {
        Date date = new Date();
        date.setTime(date.getTime() + 1000 * 60 * 120);

        return date;
    }

    /**
     * Reads the layout written by currentDateTimeMillis and formatDateTimeMillis; null when the
     * text lacks a matching prefix.
     */
    public static Date parseDateMillis(String strDate) {
        DateFormat ymdhms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
        Date date;

        try {
            date = ymdhms.parse(strDate);
        } catch (ParseException e) {
            date = null;
        }

        return date;
    }

    /**
     * Reads the layout of currentDateTime and formatDateTime; null when the text lacks a matching
     * prefix.
     */
    public static Date parseDateTime(String strDate) {
        DateFormat ymdhms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date;

        try {
            date = ymdhms.parse(strDate);
        } catch (ParseException e) {
            date = null;
        }

        return date;
    }

    /**
     * Unlike the other parsers, an invalid pattern or unparseable text yields the current time
     * instead of null.
     */
    public static Date parseDateWithPattern(String pattern, String strDate) {
        Date date;
        try {
            DateFormat df = new SimpleDateFormat(pattern, Locale.US);

            date = df.parse(strDate);
        } catch (Exception e) {
            date = new Date();
        }

        return date;
    }

    /**
     * java.time needs API 26, so older devices and a null or empty pattern go through
     * parseDateAnyLocale. Otherwise the pattern is applied with the app locale, must match the
     * whole string, and gives midnight in the system zone; null on failure.
     */
    public static Date parseDateWithLocale(String strDate, String pattern) {
        if (pattern == null || pattern.isEmpty() || Build.VERSION.SDK_INT < 26)
            return parseDateAnyLocale(strDate);

        LocalDate date = null;
        try {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern, DesignerApp.getAppLocale());
            date = LocalDate.parse(strDate, formatter);
        } catch (Exception e) { // Ignore
        }

        return date != null ? Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant()) : null;
    }

    /**
     * Tries two fixed US date-time patterns plus the German and English date patterns until one
     * parses the whole string with java.time. Patterns are tried in HashMap iteration order, so a
     * string fitting two of them, such as six digits that fit both ddMMyy and yyMMdd, gets
     * whichever is reached first. If none fit, an ISO-8601 local date-time is tried. Results use
     * the zone offset in effect now; below API 26 the result is always null.
     */
    public static Date parseDateAnyLocale(String strDate) {
        if (germanLocales == null)
            germanLocales = new HashMap() {{
                put("d.M.yyyy", Locale.GERMANY);
                put("d.M.yy", Locale.GERMANY);
                put("dd.MM.yyyy", Locale.GERMANY);
                put("dd.MM.yy", Locale.GERMANY);
                put("ddMMyy", Locale.GERMANY);
                put("yyyy-MM-dd", Locale.GERMANY);
                put("d/M/yy", Locale.GERMANY);
                put("d/M/yyyy", Locale.GERMANY);
                put("dd-MM-yyyy", Locale.GERMANY);
                put("d-M-yyyy", Locale.GERMANY);
                put("d. MMMM yyyy", Locale.GERMANY);
            }};

        if (englishLocales == null)
            englishLocales = new HashMap<String, Locale>() {{
                put("d MMM yyyy", Locale.ENGLISH);
                put("MMMM d, yyyy", Locale.ENGLISH);
                put("MMM d, yyyy", Locale.ENGLISH);
                put("d MMMM yyyy", Locale.ENGLISH);
                put("yyMMdd", Locale.ENGLISH);
                put("MM/dd yy", Locale.ENGLISH);
                put("MM/dd yyyy", Locale.ENGLISH);
            }};

        // Built fresh on each call from the two fixed patterns and both cached tables.
        HashMap locales = new HashMap() {{
            put("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
            put("yyyy-MM-dd HH:mm:ss", Locale.US);

            if (KeyboardDatabase.getCurrentDesignName().equals("DE")) {
                putAll(germanLocales);
                putAll(englishLocales);
            } else {
                putAll(englishLocales);
                putAll(germanLocales);
            }
        }};

        LocalDateTime date = null;

        if (Build.VERSION.SDK_INT >= 26)
            for (Object o : locales.entrySet()) {
                Map.Entry pair = (Map.Entry) o;
                String pattern = (String) pair.getKey();
                Locale loc = (Locale) pair.getValue();

                try {
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern, loc);
                    // Patterns with an hour field parse to a date-time; date-only patterns parse
                    // to a date at the start of the day.
                    date = pattern.contains("H") ? LocalDateTime.parse(strDate, formatter)
                            : LocalDate.parse(strDate, formatter).atStartOfDay();
                    break;
                } catch (Exception e) { // Ignore
                }
            }

        if (date == null && Build.VERSION.SDK_INT >= 26) {
            try {
                date = LocalDateTime.parse(strDate);
            } catch (Exception e) {
                return null;
            }
        }

        return date != null && Build.VERSION.SDK_INT >= 26 ?
                Date.from(date.toInstant(OffsetDateTime.now().getOffset())) : null;
    }

    /**
     * Parses "key|v1,v2#key|..." into Integer keys mapped to int arrays, the layout
     * serializeIntArrayMap writes. Entries without '|' are skipped and an entry with any bad
     * number is dropped whole: "3|1,2#x|4#5" gives only 3 -> [1, 2].
     */
    public static HashMap parseIntArrayMap(String strMap) {
        HashMap map = new HashMap();

        String[] strMapEntries = strMap.split("#");
        for (String strMapEntry : strMapEntries)
            try {
                String[] parts = strMapEntry.split("\\|");
                if (parts.length > 1) {
                    String[] strValues = parts[1].split(",");
                    int[] values = new int[strValues.length];
                    for (int i = 0; i < strValues.length; i++)
                        values[i] = Integer.parseInt(strValues[i]);

                    map.put(Integer.parseInt(parts[0]), values);
                }
            } catch (Exception e) { // Ignore
            }

        return map;
    }

    /**
     * Reads "key|value#..." pairs; an entry with a missing or non-numeric part is skipped, so "7"
     * alone adds nothing and an empty string gives an empty array.
     */
    public static OverridableIntArray parseIntSparseArray(String strMap) {
        OverridableIntArray map = new OverridableIntArray();

        String[] strMapEntries = strMap.split("#");
        for (String strMapEntry : strMapEntries)
            try {
                String[] parts = strMapEntry.split("\\|");
                map.put(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
            } catch (Exception e) { // Ignore
            }

        return map;
    }

    /**
     * Same layout with the value kept as KeySequence text, the layout serializeDateCodeSparseArray
     * writes.
     */
    public static BooleanSparseArray parseComponentSparseArray(String strMap) {
        BooleanSparseArray map = new BooleanSparseArray();

        String[] strMapEntries = strMap.split("#");
        for (String strMapEntry : strMapEntries)
            try {
                String[] parts = strMapEntry.split("\\|");
                map.put(Integer.parseInt(parts[0]), new KeySequence(parts[1]));
            } catch (Exception e) { // Ignore
            }

        return map;
    }

    /**
     * Only the exact value "1" reads as true; anything else is false, matching the 1/0 that
     * serializeBooleanSparseArray writes.
     */
    public static BooleanSparseArray parseBooleanSparseArray(String strMap) {
        BooleanSparseArray map = new BooleanSparseArray();

        String[] strMapEntries = strMap.split("#");
        for (String strMapEntry : strMapEntries)
            try {
                String[] parts = strMapEntry.split("\\|");
                map.put(Integer.parseInt(parts[0]), parts[1].equals("1"));
            } catch (Exception e) { // Ignore
            }

        return map;
    }

    /**
     * Writes entries in the array's index order joined by '#'; each value is cast to Boolean, so a
     * value of another type throws ClassCastException.
     */
    public static String serializeBooleanSparseArray(BooleanSparseArray map) {
        StringBuilder strMap = new StringBuilder();

        for (int i = 0; i < map.size(); i++) {
            if (strMap.length() > 0)
                strMap.append("#");

            strMap.append(map.keyAt(i));
            strMap.append("|");
            strMap.append(((Boolean) map.valueAt(i)) ? 1 : 0);
        }

        return strMap.toString();
    }

    /**
     * Entries with null arrays are left out and HashMap order decides the entry order. {3: [1, 2]}
     * gives "3|1,2"; an empty array is written as "3|", which parseIntArrayMap skips on reading.
     */
    public static String serializeIntArrayMap(HashMap map) {
        StringBuilder strMap = new StringBuilder();

        for (Object o : map.entrySet()) {
            Map.Entry pair = (Map.Entry) o;
            if (pair.getValue() != null) {
                if (strMap.length() > 0)
                    strMap.append("#");

                strMap.append(pair.getKey());
                strMap.append("|");
                for (int i = 0; i < ((int[]) pair.getValue()).length; i++) {
                    if (i > 0)
                        strMap.append(",");

                    strMap.append(((int[]) pair.getValue())[i]);
                }
            }
        }

        return strMap.toString();
    }

    /**
     * Null values are skipped; the others are written as their toString text.
     */
    public static String serializeDateCodeSparseArray(BooleanSparseArray map) {
        StringBuilder strMap = new StringBuilder();

        for (int i = 0; i < map.size(); i++) {
            int key = map.keyAt(i);
            KeySequence datecode = (KeySequence) map.valueAt(i);

            if (datecode != null) {
                if (strMap.length() > 0)
                    strMap.append("#");

                strMap.append(key);
                strMap.append("|");
                strMap.append(datecode.toString());
            }
        }

        return strMap.toString();
    }

    /**
     * SparseIntArray keeps its keys sorted, so the output is in ascending key order.
     */
    public static String serializeSparseIntArray(SparseIntArray layerMap) {
        StringBuilder strMap = new StringBuilder();

        for (int i = 0; i < layerMap.size(); i++) {
            if (strMap.length() > 0)
                strMap.append("#");

            strMap.append(layerMap.keyAt(i));
            strMap.append("|");
            strMap.append(layerMap.valueAt(i));
        }

        return strMap.toString();
    }

    /**
     * Keys below fromKey stay and keys from fromKey upward move by delta: with fromKey 3 and delta
     * 2, keys {1, 3, 5} become {1, 5, 7}. The arrays are shared with the input map, not copied;
     * null in gives null out.
     */
    public static HashMap shiftIntArrayMap(HashMap map, int fromKey, int delta) {
        if (map == null)
            return null;

        HashMap newMap = new HashMap();

        for (Object o : map.entrySet()) {
            Map.Entry pair = (Map.Entry) o;

            // The cast unboxes the key, so the map is expected to hold only Integer keys.
            if ((int) pair.getKey() < fromKey) {
                newMap.put((Integer) pair.getKey(), (int[]) pair.getValue());
            } else { newMap.put((Integer) pair.getKey() + delta, (int[]) pair.getValue()); }
        }

        return newMap;
    }

    /**
     * Here the boundary is inclusive: keys up to and including fromKey stay and larger keys move
     * by delta, so with fromKey 3 and delta 2, keys {1, 3, 5} become {1, 3, 7}.
     */
    public static OverridableIntArray shiftIntSparseArray(OverridableIntArray sparseArray, int fromKey, int delta) {
        if (sparseArray == null)
            return null;

        OverridableIntArray newArray = new OverridableIntArray();

        for (int i = 0; i < sparseArray.size(); i++)
            if (sparseArray.keyAt(i) <= fromKey)
                newArray.put(sparseArray.keyAt(i), sparseArray.valueAt(i));
            else
                newArray.put(sparseArray.keyAt(i) + delta, sparseArray.valueAt(i));

        return newArray;
    }

    /**
     * Same rule as shiftIntSparseArray for boolean values.
     */
    public static BooleanSparseArray shiftBooleanSparseArray(BooleanSparseArray sparseArray, int fromKey, int delta) {
        if (sparseArray == null)
            return null;

        BooleanSparseArray newArray = new BooleanSparseArray();

        for (int i = 0; i < sparseArray.size(); i++)
            if (sparseArray.keyAt(i) <= fromKey)
                newArray.put(sparseArray.keyAt(i), (Boolean) sparseArray.valueAt(i));
            else
                newArray.put(sparseArray.keyAt(i) + delta, (Boolean) sparseArray.valueAt(i));

        return newArray;
    }

    /**
     * Drops keys above maxKey - delta and keys from fromKey through fromKey + delta, and moves
     * keys above fromKey + delta down by delta. With fromKey 2, delta 1 and maxKey 10, keys {1, 2,
     * 3, 4, 10} become {1, 3}: 10 exceeds 9, 2 and 3 fall in the dropped range, and 4 moves to 3.
     */
    public static HashMap shiftIntArrayMapRange(HashMap map, HashMap pIconLocations, int fromKey, int delta, int maxKey) {
        if (map == null)
            return null;

        HashMap newMap = new HashMap();

        for (Object o : map.entrySet()) {
            Map.Entry pair = (Map.Entry) o;

            // Checked first, so a key above maxKey - delta is dropped even when it lies below
            // fromKey.
            if ((int) pair.getKey() > maxKey - delta)
                continue;

            if ((int) pair.getKey() < fromKey) {
                newMap.put((Integer) pair.getKey(), (int[]) pair.getValue());
            } else if ((int) pair.getKey() > fromKey + delta) {
                newMap.put((Integer) pair.getKey() - delta, (int[]) pair.getValue());
            }
        }

        return newMap;
    }

    /**
     * Same range rule as shiftIntArrayMapRange, applied to a sparse int array.
     */
    public static OverridableIntArray shiftIntSparseArrayRange(OverridableIntArray sparseArray, Object dummy, boolean dummy2, int fromKey, int delta, int maxKey) {
        if (sparseArray == null)
            return null;

        OverridableIntArray newArray = new OverridableIntArray();

        for (int i = 0; i < sparseArray.size(); i++)
            if (sparseArray.keyAt(i) > maxKey - delta)
                continue;
            else if (sparseArray.keyAt(i) < fromKey)
                newArray.put(sparseArray.keyAt(i), sparseArray.valueAt(i));
            else if (sparseArray.keyAt(i) > fromKey + delta)
                newArray.put(sparseArray.keyAt(i) - delta, sparseArray.valueAt(i));

        return newArray;
    }

    /**
     * Same range rule for boolean values.
     */
    public static BooleanSparseArray shiftBooleanSparseArrayRange(BooleanSparseArray sparseArray, BooleanSparseArray sparseArray2, int fromKey, int delta, int maxKey) {
        if (sparseArray == null)
            return null;

        BooleanSparseArray newArray = new BooleanSparseArray();

        for (int i = 0; i < sparseArray.size(); i++)
            if (sparseArray.keyAt(i) > maxKey - delta)
                continue;
            else if (sparseArray.keyAt(i) < fromKey)
                newArray.put(sparseArray.keyAt(i), (Boolean) sparseArray.valueAt(i));
            else if (sparseArray.keyAt(i) > fromKey + delta)
                newArray.put(sparseArray.keyAt(i) - delta, (Boolean) sparseArray.valueAt(i));

        return newArray;
    }

    /**
     * Renders a number of seconds through a small pattern language. Field letters y, d, H, m, s
     * and S print years, days, hours, minutes, seconds and milliseconds; repeating a letter sets a
     * minimum width of 2 plus 1 per further repeat, and digits before a letter set the width
     * directly. T before a field prints the total in that unit, t prints it with decimals, and R
     * leaves a zero field empty. Quoted text is copied, a backslash inside quotes escapes the next
     * char, unquoted '.' and ',' are copied, and every other unquoted char is dropped.
     */
    public static String formatDecimalPattern(BigDecimal value, String pattern) {
        StringBuilder res = new StringBuilder();

        int i = 0;
        int len = 0;
        boolean escaped = false;
        boolean quoted = false;
        boolean lastFieldEmpty = false;
        boolean longNumber = false;
        boolean addFractionDigits = false;
        boolean doNotPrintZero = false;
        int minDigits = -1;

        for (char next : pattern.toCharArray()) {
            // len counts repeated field letters already consumed by the lookahead below; they are
            // skipped one per iteration.
            if (len > 0) {
                --len;
            } else if (escaped) {
                // An escaped char is dropped while R is pending and the previous field printed
                // nothing.
                if (!doNotPrintZero || !lastFieldEmpty)
                    res.append(next);

                escaped = false;
            } else if (next == '\'' || next == '"') {
                // Closing a quote clears a pending R, so its suppression of literal text ends with
                // the quoted text.
                if (quoted)
                    doNotPrintZero = false;

                quoted = !quoted;
            } else if (next == '\\' && quoted) {
                escaped = true;
            } else if (!quoted && next != '.' && next != ',' || (doNotPrintZero && lastFieldEmpty)) {
                if (!quoted && (next == 'y' || next == 'd' || next == 'H' || next == 'm' || next == 'S' || next == 's')) {
                    // Lookahead over identical letters: the first repeat sets width 2 and each
                    // further one adds 1, so "HH" pads to two digits and "SSS" to three.
                    while (pattern.length() > i + len + 1 && pattern.toCharArray()[i + len + 1] == next) {
                        if (minDigits == -1)
                            minDigits = 2;
                        else
                            ++minDigits;

                        ++len;
                    }

                    // With value 3725.5 and pattern "HH':'mm':'ss" the fields come out as 01, 02
                    // and 05, giving "01:02:05"; an unquoted ':' would be dropped.
                    String fmt = formatTimeField(value, next, longNumber, addFractionDigits, doNotPrintZero, minDigits);

                    res.append(fmt);

                    // Recorded for the R suppression of the literal that follows.
                    lastFieldEmpty = fmt.isEmpty();

                    // Width and modifiers apply to one field only and are reset after it.
                    minDigits = -1;

                    longNumber = false;
                    addFractionDigits = false;
                    doNotPrintZero = false;
                } else if (!quoted && next == 'T') {
                    longNumber = true;
                } else if (!quoted && next == 't') {
                    addFractionDigits = true;
                } else if (!quoted && next == 'R') {
                    doNotPrintZero = true;
                } else if (!quoted && Character.isDigit(next)) {
                    if (minDigits == -1) {
                        // Consecutive digits build a decimal width, so "12s" pads the seconds to
                        // 12 characters.
                        minDigits = Integer.parseInt("" + next);
                    } else {
                        minDigits = minDigits * 10 + Integer.parseInt("" + next);
                    }
                }
            } else {
                res.append(next);
            }

            ++i;
        }

        return res.toString();
    }

    /**
     * Negative values are treated as 0. With T or t the whole value is converted to the field's
     * unit (3725.5 seconds as 'm' is 62.09...) and printed as an int, or with %f's six decimals
     * for t. Otherwise the value is split into 365-day years, days, hours, minutes, seconds and
     * milliseconds, each the remainder after the larger units, and only the requested part is
     * printed.
     */
    private static String formatTimeField(BigDecimal value, char type, boolean longNumber, boolean addFractionDigits, boolean doNotPrintZero, int minDigits) {
        BigDecimal val = value.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : value;

        String fmt;

        if (longNumber || addFractionDigits) {
            BigDecimal f;

            switch (type) {
                case 'y':
                    f = val.
                            divide(sixty, MathContext.DECIMAL64).
                            divide(sixty, MathContext.DECIMAL64).
                            divide(twentyFour, MathContext.DECIMAL64).
                            divide(daysPerYear, MathContext.DECIMAL64);
                    break;
                case 'd':
                    f = val.
                            divide(sixty, MathContext.DECIMAL64).
                            divide(sixty, MathContext.DECIMAL64).
                            divide(twentyFour, MathContext.DECIMAL64);
                    break;
                case 'H':
                    f = val.
                            divide(sixty, MathContext.DECIMAL64).
                            divide(sixty, MathContext.DECIMAL64);

                    break;
                case 'm':
                    f = val.
                            divide(sixty, MathContext.DECIMAL64);

                    break;
                // Total milliseconds are rounded up, so 1.0001 seconds gives 1001.
                case 'S':
                    f = val.
                            multiply(thousand, MathContext.DECIMAL64).
                            setScale(0, RoundingMode.CEILING);

                    break;
                case 's':
                    f = val.
                            round(MathContext.DECIMAL64);

                    break;
                default:
                    f = BigDecimal.ZERO;
                    break;
            }

            // With R, a total equal to BigDecimal.ZERO prints as an empty string; equals also
            // compares scale.
            if (!doNotPrintZero || !f.equals(BigDecimal.ZERO)) {
                if (addFractionDigits)
                    fmt = String.format(Locale.US, minDigits > 0 ? "%0" + minDigits + "f" : "%f", f.floatValue());
                else
                    fmt = String.format(Locale.US, minDigits > 0 ? "%0" + minDigits + "d" : "%d", f.intValue());
            } else
                fmt = "";
        } else {
            // Whole 365-day years, one year being 31,536,000 seconds.
            int y = val.
                    divide(sixty, MathContext.DECIMAL64).
                    divide(sixty, MathContext.DECIMAL64).
                    divide(twentyFour, MathContext.DECIMAL64).
                    divide(daysPerYear, MathContext.DECIMAL64).
                    intValue();
            BigDecimal years = new BigDecimal(y).
                    multiply(sixty).
                    multiply(sixty.multiply(twentyFour).multiply(daysPerYear));

            // Days, hours and minutes each come from the remainder after subtracting the larger
            // whole units, so 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second.
            int d = val.
                    subtract(years).
                    divide(sixty, MathContext.DECIMAL64).
                    divide(sixty, MathContext.DECIMAL64).
                    divide(twentyFour, MathContext.DECIMAL64).
                    intValue();
            BigDecimal days = new BigDecimal(d).
                    multiply(sixty).
                    multiply(sixty.multiply(twentyFour));

            int h = val.
                    subtract(years).
                    subtract(days).
                    divide(sixty, MathContext.DECIMAL64).
                    divide(sixty, MathContext.DECIMAL64).
                    intValue();
            BigDecimal hours = new BigDecimal(h).
                    multiply(sixty).
                    multiply(sixty);

            int m = val.
                    subtract(years).
                    subtract(days).
                    subtract(hours).
                    divide(sixty, MathContext.DECIMAL64).
                    intValue();
            BigDecimal minutes = new BigDecimal(m).
                    multiply(sixty);

            // intValue truncates the leftover seconds; their fraction goes to the milliseconds
            // below.
            int s = val.
                    subtract(years).
                    subtract(days).
                    subtract(hours).
                    subtract(minutes).
                    intValue();

            // The leftover fraction in milliseconds is rounded up through a float, so 5.5 seconds
            // gives s = 5 and ms = 500.
            int ms = (int) Math.ceil(val.
                    subtract(years).
                    subtract(days).
                    subtract(hours).
                    subtract(minutes).
                    subtract(new BigDecimal(s)).
                    multiply(thousand).
                    floatValue());

            switch (type) {
                case 'y':
                    fmt = y != 0 || !doNotPrintZero ? String.format(Locale.US, minDigits > 0 ? "%0" + minDigits + "d" : "%d", y) : "";
                    break;
                case 'd':
                    fmt = d != 0 || !doNotPrintZero ? String.format(Locale.US, minDigits > 0 ? "%0" + minDigits + "d" : "%d", d) : "";
                    break;
                case 'H':
                    fmt = h != 0 || !doNotPrintZero ? String.format(Locale.US, minDigits > 0 ? "%0" + minDigits + "d" : "%d", h) : "";
                    break;
                case 'm':
                    fmt = m != 0 || !doNotPrintZero ? String.format(Locale.US, minDigits > 0 ? "%0" + minDigits + "d" : "%d", m) : "";
                    break;
                case 'S':
                    fmt = ms != 0 || !doNotPrintZero ? String.format(Locale.US, minDigits > 0 ? "%0" + minDigits + "d" : "%d", ms) : "";
                    break;
                case 's':
                    fmt = s != 0 || !doNotPrintZero ? String.format(Locale.US, minDigits > 0 ? "%0" + minDigits + "d" : "%d", s) : "";
                    break;
                default:
                    fmt = !doNotPrintZero ? String.format(Locale.US, minDigits > 0 ? "%0" + minDigits + "d" : "%d", 0) : "";
                    break;
            }
        }

        return fmt;
    }

    /**
     * Formats with any SimpleDateFormat pattern in Locale.US; a null argument or an invalid
     * pattern gives "" instead of throwing.
     */
    public static String formatDate(String dateFormat, Date date) {
        String res = "";

        if (dateFormat != null && date != null)
            try {
                res = new SimpleDateFormat(dateFormat, Locale.US).format(date);
            } catch (Exception ex) {
                res = "";
            }

        return res;
    }

    /**
     * Date only, in the device's date format; a null date throws.
     */
    public static String formatDateWithLocale(GregorianCalendar date, Context context) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        return dateFormat.format(date.getTime());
    }

    /**
     * Reinterprets the UTF-8 bytes as ISO-8859-1, one char per byte: ASCII text is unchanged,
     * while "ä", two bytes in UTF-8, becomes two chars.
     */
    public static java.lang.CharSequence utf8ToLatin1(java.lang.CharSequence str) {
        String res;
        try {
            res = new String(str.toString().getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
        } catch (Exception ex) {
            res = "";
        }

        return res;
    }

    /**
     * Exact-text check; a space after the colon or the string "true" in quotes does not match.
     */
    public static boolean hasAutoImport(String json) {
        return json.contains("\"AutoImport\":true");
    }

    /**
     * java.sql.Timestamp.toString gives the JDBC layout of date, time and a fractional-second
     * part, in the default time zone.
     */
    public static String currentTimestampString() {
        return new Timestamp(System.currentTimeMillis()).toString();
    }

    /**
     * Returns an array one slot longer than the input, with that last slot left 0; empty strings
     * become 0 and any other non-number throws NumberFormatException, so ["1", "", "3"] gives [1,
     * 0, 3, 0].
     */
    public static int[] parseIntArray(String[] strValues) {
        int[] values = new int[strValues.length + 1];
        for (int i = 0; i < strValues.length; i++)
            values[i] = strValues[i].isEmpty() ? 0 : Integer.parseInt(strValues[i]);

        return values;
    }

    /**
     * Returns 0 when index is out of range, the part is empty, or it is not an integer.
     */
    public static int parseIntAt(String[] parts, int index) {
        if (parts.length > index && !parts[index].isEmpty()) {
            try {
                return Integer.parseInt(parts[index]);
            } catch (Exception e) { // Ignore
            }
        }

        return 0;
    }

    /**
     * Appends "key: v1 | v2" only when the values differ, with %f's six decimals; NaN never equals
     * itself, so a NaN value is always reported.
     */
    public static void addFloatDifference(String key, float value1, float value2, List<String> list) {
        if (value1 != value2)
            list.add(String.format(Locale.US, "%s: %f | %f", key, value1, value2));
    }

    /**
     * Integer counterpart, formatted with %d in Locale.US.
     */
    public static void addIntDifference(String key, int value1, int value2, List<String> list) {
        if (value1 != value2)
            list.add(String.format(Locale.US, "%s: %d | %d", key, value1, value2));
    }

    /**
     * Reports when exactly one side is null or sameAs finds a difference; two nulls count as
     * equal. Uses the default-locale String.format, unlike the float and int variants.
     */
    public static void addDateCodeDifference(String key, KeySequence value1, KeySequence value2, List<String> list) {
        if (value1 == null && value2 != null
                || value1 != null && value2 == null
                || value1 != null && !value1.sameAs(value2))
            list.add(String.format("%s: %s | %s", key, value1, value2));
    }

    /**
     * Compares the two styles by their toSpec text, with the same null rules as
     * addDateCodeDifference; the reported line shows each style's toString.
     */
    public static void addSettingDifference(String key, FillStyle value1, FillStyle value2, List<String> list) {
        if (value1 == null && value2 != null
                || value1 != null && value2 == null
                || value1 != null && !value1.toSpec().equals(value2.toSpec()))
            list.add(String.format("%s: %s | %s", key, value1, value2));
    }

    /**
     * Boolean counterpart, printing true or false.
     */
    public static void addBooleanDifference(String key, boolean value1, boolean value2, List<String> list) {
        if (value1 != value2)
            list.add(String.format("%s: %s | %s", key, value1, value2));
    }

    /**
     * Splits on commas outside double quotes and outside parentheses, trimming each piece: 'a,
     * "b,c", f(x,y)' gives a, "b,c" and f(x,y), quotes kept. Empty pieces between commas are kept,
     * so "a,,b" gives a, "" and b.
     */
    public static List<String> splitCommaList(String str) {
        int pos = 0;
        boolean quote = false;
        int brackets = 0;
        List<String> list = new ArrayList<>();

        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '\"'
                    && (i == 0 || str.charAt(i - 1) != '\\' || !quote))
                quote = !quote;
            if (str.charAt(i) == '(')
                ++brackets;
            if (str.charAt(i) == ')')
                --brackets;
            if (str.charAt(i) == ',' && !quote && brackets == 0) {
                list.add(str.substring(pos, i).trim());
                pos = i + 1;
            }
        }

        // The rest after the last separator is added when it is non-empty before trimming: "a,"
        // gives only "a", while "a, " gives "a" and "".
        if (pos < str.length())
            list.add(str.substring(pos).trim());

        return list;
    }

    /**
     * Same splitting as splitCommaList with ';' as the separator.
     */
    public static List<String> splitSemicolonList(String str) {
        int pos = 0;
        boolean quote = false;
        int brackets = 0;
        List<String> list = new ArrayList<>();

        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '\"'
                    && (i == 0 || str.charAt(i - 1) != '\\' || !quote))
                quote = !quote;
            if (str.charAt(i) == '(')
                ++brackets;
            if (str.charAt(i) == ')')
                --brackets;
            if (str.charAt(i) == ';' && !quote && brackets == 0) {
                list.add(str.substring(pos, i).trim());
                pos = i + 1;
            }
        }

        if (pos < str.length())
            list.add(str.substring(pos).trim());

        return list;
    }
}
