/*
 * Keeps date, time and number pattern lists for the current design name. Each getter rebuilds its
 * list when none is loaded or the name has changed. It reads the matching array from a JSON object
 * kept in setting 48, falls back to a built-in list, and pads the result to at least ten entries
 * from a default list. Setters change one entry of a loaded list and write the whole JSON object
 * back.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @noinspection ALL
 */
public abstract class FormatPrefs {
    /**
     * Cached date patterns for the design name in dateLocale; null until the first getDatePatterns
     * call.
     */
    private static List dates;
    private static List times;
    private static List numbers;
    /**
     * Holds the design name each list was built for; a mismatch with the current name forces a
     * rebuild.
     */
    private static String dateLocale = "";
    private static String timeLocale = "";
    private static String numberLocale = "";
    /**
     * Holds the parsed setting 48. loadCache reads it once; after that saveList changes it only in
     * memory before writing it back.
     */
    private static JSONObject cache;

    /**
     * Each list has ten slots. Padding copies the entry at the same index, so a list of n entries
     * gets default entries n through nine.
     */
    private static final List defaultDates = new ArrayList() {{ add("dd.MM.yy"); add("MM/dd/yyyy"); add("E"); add(""); add(""); add(""); add(""); add(""); add("yyMMdd"); add("yyyyMMdd"); }};
    private static final List defaultTimes = new ArrayList() {{ add("RyR'y ' RdR'd ' RHR'h ' RmR'm ' RsR's'"); add("Td'd'"); add("TH'h'"); add("Tm'm'"); add("T2H':'2M"); add(""); add(""); add(""); add(""); add(""); }};
    private static final List defaultNumbers = new ArrayList() {{ add("T"); add("T0"); add("0"); add("T1"); add("1"); add("T2"); add("2"); add("T3"); add("3"); add(""); }};

    /**
     * Returns the live cached list, so direct edits to it are not saved; setDatePattern persists
     * them.
     */
    public static List getDatePatterns() {
        final String locale = KeyboardDatabase.getCurrentDesignName();

        if (dates == null || !dateLocale.equals(locale)) {
            loadCache();

            try {
                dates = new ArrayList();
                // A missing cache entry or Date array reaches the catch block through throw null,
                // as does any error while reading. The partial list is then replaced.
                if (cache != null
                && FileUtils.hasJsonObject(cache, locale)
                && FileUtils.hasJsonArray(cache.getJSONObject(locale), "Date")) {
                    for (int i = 0; i < cache.getJSONObject(locale).getJSONArray("Date").length(); i++)
                        dates.add(cache.getJSONObject(locale).getJSONArray("Date").getString(i));
                } else throw null;
            } catch (Exception ignored) {
                // The EN, DE and ES fallbacks hold four patterns; any other name copies all ten
                // defaults.
                switch (locale) {
                    case "EN":
                        dates = new ArrayList() {{
                            add("MM/dd/yyyy");
                            add("MM/dd/yy");
                            add("E, MM/dd/yy");
                            add("E");
                        }};
                        break;
                    case "DE":
                        dates = new ArrayList() {{
                            add("dd.MM.yy");
                            add("dd.MM.yyyy");
                            add("E, dd.MM.yy");
                            add("E");
                        }};
                        break;
                    case "ES":
                        dates = new ArrayList() {{
                            add("MM-dd-yyyy");
                            add("MM-dd-yy");
                            add("E, MM-dd-yy");
                            add("E");
                        }};
                        break;
                    default:
                        dates = new ArrayList(defaultDates);
                        break;
                }
            }

            // Example: the EN fallback has four entries, so indexes four to nine come from
            // defaultDates, giving ten. A stored array longer than ten is kept whole.
            int j = dates.size();
            while (j < 10) {
                dates.add(defaultDates.get(j));
                j++;
            }

            dateLocale = locale;
        }

        return dates;
    }

    /**
     * Follows the same flow as getDatePatterns, reading the Numb array.
     */
    public static List getNumberPatterns() {
        final String locale = KeyboardDatabase.getCurrentDesignName();

        if (numbers == null || !numberLocale.equals(locale)) {
            loadCache();

            try {
                numbers = new ArrayList();
                if (cache != null
                && FileUtils.hasJsonObject(cache, locale)
                && FileUtils.hasJsonArray(cache.getJSONObject(locale), "Numb")) {
                    for (int i = 0; i < cache.getJSONObject(locale).getJSONArray("Numb").length(); i++)
                        numbers.add(cache.getJSONObject(locale).getJSONArray("Numb").getString(i));
                } else throw null;
            } catch (Exception ignored) {
                switch (locale) {
                    // The DE list already has ten entries, so padding adds none; the default
                    // branch copies all ten as well.
                    case "DE":
                        numbers = new ArrayList() {{
                            add("CT");
                            add("CT0");
                            add("C0");
                            add("CT1");
                            add("C1");
                            add("CT2");
                            add("C2");
                            add("CT3");
                            add("C3");
                            add("PT");
                        }};
                        break;
                    default:
                        numbers = new ArrayList(defaultNumbers);
                        break;
                }
            }

            int j = numbers.size();
            while (j < 10) {
                numbers.add(defaultNumbers.get(j));
                j++;
            }

            numberLocale = locale;
        }

        return numbers;
    }

    /**
     * Follows the same flow as getDatePatterns, reading the Time array. The EN, DE and ES
     * fallbacks differ only in the quoted suffixes of the entries at index one to three.
     */
    public static List getTimePatterns() {
        final String locale = KeyboardDatabase.getCurrentDesignName();

        if (times == null || !timeLocale.equals(locale)) {
            loadCache();

            try {
                times = new ArrayList();
                if (cache != null
                && FileUtils.hasJsonObject(cache, locale)
                && FileUtils.hasJsonArray(cache.getJSONObject(locale), "Time")) {
                    for (int i = 0; i < cache.getJSONObject(locale).getJSONArray("Time").length(); i++)
                        times.add(cache.getJSONObject(locale).getJSONArray("Time").getString(i));
                } else throw null;
            } catch (Exception ignored) {
                switch (locale) {
                    case "EN":
                        times = new ArrayList() {{
                            add("RyR'y ' RdR'd ' RHR'h ' RmR'm ' RsR's'");
                            add("Td' days'");
                            add("TH' hours'");
                            add("Tm' minutes'");
                        }};
                        break;
                    case "DE":
                        times = new ArrayList() {{
                            add("RyR'y ' RdR'd ' RHR'h ' RmR'm ' RsR's'");
                            add("Td' Tage'");
                            add("TH' Stunden'");
                            add("Tm' Minuten'");
                        }};
                        break;
                    case "ES":
                        times = new ArrayList() {{
                            add("RyR'y ' RdR'd ' RHR'h ' RmR'm ' RsR's'");
                            add("Td' D\u00edas'");
                            add("TH' Horas'");
                            add("Tm' Minutos'");
                        }};
                        break;
                    default:
                        times = new ArrayList(defaultTimes);
                        break;
                }
            }

            // Four-entry fallbacks are topped up with defaultTimes entries four to nine.
            int j = times.size();
            while (j < 10) {
                times.add(defaultTimes.get(j));
                j++;
            }

            timeLocale = locale;
        }

        return times;
    }

    // setting 48 holds the pattern lists as JSON, keyed by language code
    private static void loadCache() {
        // Runs only while cache is null. An empty setting, or one that fails to parse, leaves an
        // empty JSONObject, so cache is never null afterwards.
        if (cache == null) try {
            final String s = KeyboardDatabase.getSettingString(48);
            if (!s.isEmpty()) cache = new JSONObject(s);
            else cache = new JSONObject();
        } catch (Exception e) {
            cache = new JSONObject();
        }
    }

    /**
     * Stores list l under key n in the object for the current design name and writes the whole
     * cache back to setting 48.
     */
    private static void saveList(String n, List l) {
        if (cache == null) loadCache();

        String code = KeyboardDatabase.getCurrentDesignName();
        if (cache != null) {
            try {
                JSONArray jsonArray = new JSONArray();
                Iterator iterator = l.iterator();
                while (iterator.hasNext()) {
                    String str = (String)iterator.next();
                    jsonArray.put(str);
                }

                JSONObject data = new JSONObject();
                data.put(n, jsonArray);

                // A design with no stored object gets a new one holding only this list; otherwise
                // only key n is replaced, and its other lists are kept.
                if (!FileUtils.hasJsonObject(cache, code)) cache.put( code, data);
                else ((JSONObject)cache.get(code)).put(n, jsonArray);

                // If any step throws, the in-memory list keeps the new value but the setting is
                // left unchanged.
                KeyboardDatabase.setSetting(48, cache.toString());
            } catch (Exception ignored) {
        }}
    }

    /**
     * Does nothing when the list is not loaded, the index is past its end, or the value is already
     * equal, so no write happens in those cases.
     */
    public static void setDatePattern(int index, String value) {
        if (dates != null && dates.size() > index && !((String)dates.get(index)).equals(value)) {
            dates.set(index, value);
            saveList("Date", dates);
    }}

    /**
     * Applies the same checks as setDatePattern and saves under Numb.
     */
    public static void setNumberPattern(int index, String value) {
        if (numbers != null && numbers.size() > index && !((String)numbers.get(index)).equals(value)) {
            numbers.set(index, value);
            saveList("Numb", numbers);
    }}

    /**
     * Applies the same checks as setDatePattern and saves under Time.
     */
    public static void setTimePattern(int index, String value) {
        if (times != null && times.size() > index && !((String)times.get(index)).equals(value)) {
            times.set(index, value);
            saveList("Time", times);
    }}
}
