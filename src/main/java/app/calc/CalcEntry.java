/*
 * Holds one operand or result of a calculator that works on three kinds of entry, chosen by type:
 * a date with time of day, a duration in seconds, or a decimal number. Keys arrive through
 * appendDigit and backspace, which consult getDisabledKeys and then call reparse. reparse merges
 * the raw digits with a shared template into display text and derives calendar, timeValue or
 * decimalValue from it. getDisabledKeys blocks digits and operators that would form an impossible
 * date or time field, reading the static ActionHandler settings. The two-entry constructor applies
 * the operator stored in the second entry's mode to both operands, writes the result back as
 * digits and marks it with mode 4. Date arithmetic goes through UTC epoch seconds built from the
 * typed fields, so no zone offset or daylight shift enters the result.
 */
package app.calc;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import app.core.DesignerApp;

public class CalcEntry {

    /**
     * Input digits interleaved with the template's letters and spaces, e.g. "25d 12m " after
     * typing 2512 with day first; reparse rebuilds it on every change, and date fields are later
     * read from fixed offsets in it.
     */
    private String formatted;
    /**
     * Wall-clock date and time of a date entry; reparse replaces it with a local calendar whose
     * untyped fields hold the current time.
     */
    private GregorianCalendar calendar;
    /**
     * Parts of a duration as split by splitSeconds; they stay -1 until that runs, which only the
     * arithmetic constructor does.
     */
    private long days = -1;
    private long hours = -1;
    private long minutes = -1;
    private long seconds = -1;
    private BigDecimal decimalValue = new BigDecimal(0);
    /**
     * Seconds: the length of a duration, or UTC epoch seconds for a date produced by
     * date-plus-time or date-minus-time arithmetic; -1 until reparse parses a time entry or
     * arithmetic assigns it.
     */
    private BigDecimal timeValue = new BigDecimal("-1");
    /**
     * Sign of a subtraction result; timeValue then holds the magnitude.
     */
    private boolean negative = false;
    /**
     * Raw digits as typed, without separators: 14 for a date (two-digit day and month in the
     * configured order, four-digit year, then hour, minute, second), 11 for a time (five day
     * digits, then two each for hours, minutes and seconds), or decimal text for a value.
     */
    public String input;
    public int type; //0 -> date & time, 1 -> time, 2 -> value

    private int mode; //0 -> +, 1 -> -, 2 -> x, 3 -> /, 4 -> =, 5 -> none
    /**
     * Shared by all entries and rewritten by initFormats in every constructor, so it follows the
     * ActionHandler.dayFirst setting of the latest construction; each '0' marks a slot for one
     * typed digit and every other character is copied as a separator.
     */
    public static String dateTemplate;
    /**
     * Same slot scheme for durations; reparse also appends its untyped tail to read a partly typed
     * duration with zeros in the missing places.
     */
    public static String timeTemplate = "00000d 00h 00m 00s";

    /**
     * Turns a Date into the 14-digit input layout; the single 'y' prints the full year, so a
     * four-digit year fills four slots.
     */
    SimpleDateFormat formatter;

    /**
     * Empty date entry (type left at its default 0) with no operator (mode 5).
     */
    public CalcEntry(){
        super();
        initFormats();
        input = "";
        formatted = "";
        calendar = new GregorianCalendar();
        mode = 5;
    }

    // Creates an empty entry carrying the operator of the given key (10 +, 11 -, 12 x, 13 /, 22 =)
    public CalcEntry(int key){
        super();
        initFormats();
        input = "";
        formatted = "";
        calendar = new GregorianCalendar();
        // Any other key leaves mode at its int default 0, which the other methods treat as +.
        switch (key) {
            case 10:
                mode = 0;
                break;
            case 11:
                mode = 1;
                break;
            case 12:
                mode = 2;
                break;
            case 13:
                mode = 3;
                break;
            case 22:
                mode = 4;
                break;
        }
    }

    /**
     * Builds the result of applying second's operator (second.mode) to first, dispatching on the
     * pair of operand types. Each branch computes a number, writes it back into input in the same
     * digit layout a user would type, and calls reparse so formatted and the derived values match
     * typed input. Pairs with no branch, and null operands, leave type 0 and input empty, giving
     * an empty date entry marked as a result.
     */
    public CalcEntry(CalcEntry first, CalcEntry second){

        super();
        initFormats();
        input = "";

        if (first != null && second != null) {
            switch (second.mode) {
                case 0: {
                    // Duration plus duration, e.g. 3600 + 86461 = 90061 seconds, which
                    // splitSeconds turns into 1 day 1 h 1 m 1 s and padNumber into the digits
                    // 00001010101.
                    if (first.type == 1 && second.type == 1){
                        timeValue = first.timeValue.add(second.timeValue);
                        if (DesignerApp.isDebugMode()) {
                            ActionHandler.debugMessage = "" + first.timeValue + "+" + second.timeValue + "=" + timeValue;
                        }
                        splitSeconds(timeValue.longValue());
                        type = 1;
                        input = padNumber(days, 5) + padNumber(hours, 2) + padNumber(minutes, 2) + padNumber(seconds, 2);
                        if (DesignerApp.isDebugMode()) {
                            ActionHandler.debugMessage += input;
                        }
                        // reparse reads those digits back, so timeValue ends up recomputed from
                        // days, hours, minutes and seconds.
                        reparse();
                    }
                    // Value plus value keeps BigDecimal's exact sum; its string form becomes
                    // input, which reparse parses back into decimalValue.
                    if (first.type == 2 && second.type == 2){
                        decimalValue = first.decimalValue.add(second.decimalValue);
                        if (DesignerApp.isDebugMode()) {
                            ActionHandler.debugMessage = "" + first.decimalValue + "+" + second.decimalValue + "=" + decimalValue;
                        }
                        type = 2;
                        input = String.valueOf(decimalValue);
                        if (DesignerApp.isDebugMode()) {
                            ActionHandler.debugMessage += input;
                        }
                        reparse();
                    }
                    // Duration plus date: the date's fields are copied into a UTC calendar so the
                    // typed wall-clock time maps to epoch seconds without zone offset or daylight
                    // shift, the duration is added, and the sum is turned back into calendar
                    // fields in UTC.
                    if (first.type == 1 && second.type == 0) {
                        // Starts at the current instant; the six-field set() leaves MILLISECOND
                        // untouched, so the current milliseconds ride along until the division by
                        // 1000 drops them.
                        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                        utc.set(
                                second.calendar.get(Calendar.YEAR),
                                second.calendar.get(Calendar.MONTH),
                                second.calendar.get(Calendar.DAY_OF_MONTH),
                                second.calendar.get(Calendar.HOUR_OF_DAY),
                                second.calendar.get(Calendar.MINUTE),
                                second.calendar.get(Calendar.SECOND)
                        );
                        BigDecimal displacement = new BigDecimal("" + utc.getTimeInMillis() / 1000);
                        timeValue = first.timeValue.add(displacement);
                        // Reading the fields back in UTC undoes the UTC mapping above, so the
                        // digits show the typed date moved by exactly the duration.
                        calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                        calendar.setTimeInMillis(timeValue.multiply(new BigDecimal("1000")).longValue());
                        if (DesignerApp.isDebugMode()) {
                            ActionHandler.debugMessage = "" + first.timeValue + "+" + utc.getTimeInMillis() / 1000 + "=" + timeValue;
                        }
                        type = 0;
                        // Digits are emitted in the same day-first or month-first order that
                        // reparse and the template expect, 14 in all.
                        if (ActionHandler.dayFirst) {
                            input =
                                    padNumber(calendar.get(Calendar.DAY_OF_MONTH), 2) +
                                            padNumber(calendar.get(Calendar.MONTH) + 1, 2) +
                                            padNumber(calendar.get(Calendar.YEAR), 4) +
                                            padNumber(calendar.get(Calendar.HOUR_OF_DAY), 2) +
                                            padNumber(calendar.get(Calendar.MINUTE), 2) +
                                            padNumber(calendar.get(Calendar.SECOND), 2);
                        } else {
                            input =
                                    padNumber(calendar.get(Calendar.MONTH) + 1, 2) +
                                            padNumber(calendar.get(Calendar.DAY_OF_MONTH), 2) +
                                            padNumber(calendar.get(Calendar.YEAR), 4) +
                                            padNumber(calendar.get(Calendar.HOUR_OF_DAY), 2) +
                                            padNumber(calendar.get(Calendar.MINUTE), 2) +
                                            padNumber(calendar.get(Calendar.SECOND), 2);
                        }
                        // reparse swaps this UTC calendar for a local one built from the digits,
                        // while timeValue keeps the epoch seconds.
                        reparse();
                    }
                    // Date plus duration mirrors the branch above with the operands swapped and
                    // gives the same result.
                    if (first.type == 0 && second.type == 1) {
                        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                        utc.set(
                                first.calendar.get(Calendar.YEAR),
                                first.calendar.get(Calendar.MONTH),
                                first.calendar.get(Calendar.DAY_OF_MONTH),
                                first.calendar.get(Calendar.HOUR_OF_DAY),
                                first.calendar.get(Calendar.MINUTE),
                                first.calendar.get(Calendar.SECOND)
                        );
                        BigDecimal displacement = new BigDecimal("" + utc.getTimeInMillis() / 1000);
                        timeValue = new BigDecimal(second.timeValue.add(displacement).toString());
                        calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                        calendar.setTimeInMillis(timeValue.multiply(new BigDecimal("1000")).longValue());
                        if (DesignerApp.isDebugMode()) {
                            ActionHandler.debugMessage = "" + utc.getTimeInMillis() / 1000 + "+" + second.timeValue + "=" + timeValue;
                        }
                        type = 0;
                        if (ActionHandler.dayFirst) {
                            input =
                                    padNumber(calendar.get(Calendar.DAY_OF_MONTH), 2) +
                                            padNumber(calendar.get(Calendar.MONTH) + 1, 2) +
                                            padNumber(calendar.get(Calendar.YEAR), 4) +
                                            padNumber(calendar.get(Calendar.HOUR_OF_DAY), 2) +
                                            padNumber(calendar.get(Calendar.MINUTE), 2) +
                                            padNumber(calendar.get(Calendar.SECOND), 2);
                        } else {
                            input =
                                    padNumber(calendar.get(Calendar.MONTH) + 1, 2) +
                                            padNumber(calendar.get(Calendar.DAY_OF_MONTH), 2) +
                                            padNumber(calendar.get(Calendar.YEAR), 4) +
                                            padNumber(calendar.get(Calendar.HOUR_OF_DAY), 2) +
                                            padNumber(calendar.get(Calendar.MINUTE), 2) +
                                            padNumber(calendar.get(Calendar.SECOND), 2);
                        }
                        reparse();
                    }
                    break;
                }
                case 1: {
                    // Date minus date yields a duration: both dates become UTC epoch seconds and
                    // their difference is stored as a magnitude with its sign in negative.
                    if (first.type == 0 && second.type == 0) {
                        Calendar firstUTC = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                        firstUTC.set(
                                first.calendar.get(Calendar.YEAR),
                                first.calendar.get(Calendar.MONTH),
                                first.calendar.get(Calendar.DAY_OF_MONTH),
                                first.calendar.get(Calendar.HOUR_OF_DAY),
                                first.calendar.get(Calendar.MINUTE),
                                first.calendar.get(Calendar.SECOND)
                        );
                        Calendar secondUTC = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                        secondUTC.set(
                                second.calendar.get(Calendar.YEAR),
                                second.calendar.get(Calendar.MONTH),
                                second.calendar.get(Calendar.DAY_OF_MONTH),
                                second.calendar.get(Calendar.HOUR_OF_DAY),
                                second.calendar.get(Calendar.MINUTE),
                                second.calendar.get(Calendar.SECOND)
                        );
                        timeValue = new BigDecimal("" + (firstUTC.getTimeInMillis() / 1000 - secondUTC.getTimeInMillis() / 1000));
                        if (DesignerApp.isDebugMode()) {
                            ActionHandler.debugMessage = "" + firstUTC.getTimeInMillis() / 1000 + "-" + secondUTC.getTimeInMillis() / 1000 +"="+timeValue;
                        }
                        // Each UTC calendar keeps the milliseconds of the moment it was created,
                        // and getTimeInMillis() / 1000 truncates toward zero. For an instant
                        // before the epoch with leftover milliseconds the quotient lands one
                        // second high, e.g. -1500 ms gives -1 rather than -2, so the difference is
                        // moved by one second when exactly one date is pre-epoch; when both are,
                        // the two offsets cancel.
                        if ((firstUTC.getTimeInMillis() > -1) && (secondUTC.getTimeInMillis() < 0)){
                            // one second more when only the second date lies before the epoch
                            timeValue = timeValue.add(BigDecimal.ONE);
                        }
                        if ((firstUTC.getTimeInMillis() < 0) && (secondUTC.getTimeInMillis() > -1)){
                            // one second less when only the first date lies before the epoch
                            timeValue = timeValue.subtract(BigDecimal.ONE);
                        }
                        // splitSeconds and the padded digits need a non-negative count, so the
                        // magnitude is kept and the sign goes to negative; e.g. -90061 becomes
                        // 90061 with negative true.
                        negative = (timeValue.compareTo(BigDecimal.ZERO) < 0);
                        if (negative) timeValue = timeValue.negate();
                        splitSeconds(timeValue.longValue());
                        type = 1;
                        input = padNumber(days, 5) + padNumber(hours, 2) + padNumber(minutes, 2) + padNumber(seconds, 2);
                        if (DesignerApp.isDebugMode()) {
                            ActionHandler.debugMessage += "," + input +",";
                        }
                        reparse();
                    }
                    // Date minus duration gives a date: the duration's seconds are subtracted from
                    // the date's UTC epoch seconds and converted back through a UTC calendar, as
                    // in the addition branches.
                    if (first.type == 0 && second.type == 1) {
                        Calendar first1UTC = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                        first1UTC.set(
                                first.calendar.get(Calendar.YEAR),
                                first.calendar.get(Calendar.MONTH),
                                first.calendar.get(Calendar.DAY_OF_MONTH),
                                first.calendar.get(Calendar.HOUR_OF_DAY),
                                first.calendar.get(Calendar.MINUTE),
                                first.calendar.get(Calendar.SECOND)
                        );
                        BigDecimal firstDate = new BigDecimal("" + first1UTC.getTimeInMillis() / 1000);
                        timeValue = firstDate.subtract(second.timeValue);
                        calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                        calendar.setTimeInMillis(timeValue.longValue() * 1000);
                        if (DesignerApp.isDebugMode()) {
                            ActionHandler.debugMessage = "" + first1UTC.getTimeInMillis() / 1000 + "-" + second.timeValue + "=" + timeValue;
                        }
                        type = 0;
                        if (ActionHandler.dayFirst) {
                            input =
                                    padNumber(calendar.get(Calendar.DAY_OF_MONTH), 2) +
                                            padNumber(calendar.get(Calendar.MONTH) + 1, 2) +
                                            padNumber(calendar.get(Calendar.YEAR), 4) +
                                            padNumber(calendar.get(Calendar.HOUR_OF_DAY), 2) +
                                            padNumber(calendar.get(Calendar.MINUTE), 2) +
                                            padNumber(calendar.get(Calendar.SECOND), 2);
                        } else {
                            input =
                                    padNumber(calendar.get(Calendar.MONTH) + 1, 2) +
                                        padNumber(calendar.get(Calendar.DAY_OF_MONTH), 2) +
                                        padNumber(calendar.get(Calendar.YEAR), 4) +
                                        padNumber(calendar.get(Calendar.HOUR_OF_DAY), 2) +
                                        padNumber(calendar.get(Calendar.MINUTE), 2) +
                                        padNumber(calendar.get(Calendar.SECOND), 2);
                        }
                        reparse();
                    }
                    // Duration minus duration; a larger second operand gives a negative
                    // difference, stored as magnitude plus the negative flag.
                    if (first.type == 1 && second.type == 1){
                        timeValue = first.timeValue.subtract(second.timeValue);
                        if (DesignerApp.isDebugMode()) {
                            ActionHandler.debugMessage = "" + first.timeValue + "-" + second.timeValue + "=" + timeValue;
                        }
                        negative = (timeValue.compareTo(BigDecimal.ZERO) < 0);
                        if (negative) timeValue = timeValue.negate();
                        splitSeconds(timeValue.longValue());
                        type = 1;
                        input = padNumber(days, 5) + padNumber(hours, 2) + padNumber(minutes, 2) + padNumber(seconds, 2);
                        if (DesignerApp.isDebugMode()) {
                            ActionHandler.debugMessage += input;
                        }
                        reparse();
                    }
                    // Unlike durations, a negative decimal keeps its sign in decimalValue and
                    // input; negative is set only as an extra marker.
                    if (first.type == 2 && second.type == 2){
                        decimalValue = first.decimalValue.subtract(second.decimalValue);
                        if (DesignerApp.isDebugMode()) {
                            ActionHandler.debugMessage = "" + first.decimalValue + "-" + second.decimalValue + "=" + decimalValue;
                        }
                        negative = (decimalValue.compareTo(BigDecimal.ZERO) < 0);
                        type = 2;
                        input = String.valueOf(decimalValue);
                        reparse();
                    }
                    break;
                }
                case 2: {
                    if (first.type == 1 && second.type == 2){
                        // The multiplier is used at its full decimal precision.
                        timeValue = first.timeValue.multiply(second.decimalValue);
                        if (DesignerApp.isDebugMode()) {
                            ActionHandler.debugMessage = "" + first.timeValue + "*" + second.decimalValue + "=" + timeValue;
                        }
                        // longValue drops any fraction, and reparse later recomputes timeValue
                        // from the digits, so the result is whole seconds: 3661 x 1.5 = 5491.5
                        // becomes 5491 s, shown as 1 h 31 m 31 s.
                        splitSeconds(timeValue.longValue());
                        type = 1;
                        input = padNumber(days, 5) + padNumber(hours, 2) + padNumber(minutes, 2) + padNumber(seconds, 2);
                        reparse();
                    }
                    // BigDecimal multiplication without a context is exact, its scale being the
                    // sum of both scales, so no rounding happens here.
                    if (first.type == 2 && second.type == 2){
                        type = 2;
                        decimalValue = first.decimalValue.multiply(second.decimalValue);
                        if (DesignerApp.isDebugMode()) {
                            ActionHandler.debugMessage = "" + first.decimalValue + "*" + second.decimalValue + "=" + decimalValue;
                        }
                        type = 2;
                        input = String.valueOf(decimalValue);
                        reparse();
                    }
                    break;
                }
                case 3: {
                    if (first.type == 1 && second.type == 2){
                        if (second.decimalValue.compareTo(BigDecimal.ZERO) != 0) {
                            // DECIMAL64 rounds to 16 significant digits, half-even, so a
                            // non-terminating quotient does not throw; e.g. 100 / 3 gives
                            // 33.33333333333333, of which the whole-second part 33 is kept.
                            timeValue = first.timeValue.divide(second.decimalValue, MathContext.DECIMAL64);
                            if (DesignerApp.isDebugMode()) {
                                ActionHandler.debugMessage = "" + first.timeValue + "/" + second.decimalValue + "=" + timeValue;
                            }
                        }else{
                            // A zero divisor yields a zero duration instead of an
                            // ArithmeticException; getDisabledKeys also blocks follow-on operators
                            // while a / entry holds zero.
                            timeValue = BigDecimal.ZERO;
                            if (DesignerApp.isDebugMode()) {
                                ActionHandler.debugMessage = "!";
                            }
                        }
                        splitSeconds(timeValue.longValue());
                        type = 1;
                        input = padNumber(days, 5) + padNumber(hours, 2) + padNumber(minutes, 2) + padNumber(seconds, 2);
                        reparse();
                    }
                    if (first.type == 2 && second.type == 2){
                        type = 2;
                        if (second.decimalValue.compareTo(BigDecimal.ZERO) != 0) {
                            try {
                                // With a non-zero divisor the 16-digit context returns a rounded
                                // quotient; if anything is thrown, decimalValue keeps its initial
                                // zero.
                                decimalValue = first.decimalValue.divide(second.decimalValue, MathContext.DECIMAL64);
                                if (DesignerApp.isDebugMode()) {
                                    ActionHandler.debugMessage = "" + first.decimalValue + "/" + second.decimalValue + "=" + decimalValue;
                                }
                            } catch (Exception e) {
                            }
                        }else{
                            decimalValue = new BigDecimal(0);
                            if (DesignerApp.isDebugMode()) {
                                ActionHandler.debugMessage = "!";
                            }
                        }
                        input = String.valueOf(decimalValue);
                        reparse();
                    }
                    break;
                }
            }
        }
        // Marks the entry as a finished result: getOperatorSymbol shows "=" and getDisabledKeys
        // disables the = key for it. The final reparse also sets formatted and calendar when no
        // branch ran.
        mode = 4;
        reparse();
    }

    /**
     * Gives the shared template and this entry's formatter the same field order, chosen by
     * ActionHandler.dayFirst at construction; a later change of that flag does not reach formatter
     * objects already built.
     */
    private void initFormats(){
        if (ActionHandler.dayFirst) {
            dateTemplate = "00d 00m 0000y 00h 00m 00s";
            formatter = new SimpleDateFormat("ddMMyHHmmss");
        }else{
            dateTemplate = "00m 00d 0000y 00h 00m 00s";
            formatter = new SimpleDateFormat("MMddyHHmmss");
        }
    }

    /**
     * Breaks a second count into days, hours, minutes and seconds by successive division and
     * remainder, e.g. 90061 gives 1, 1, 1, 1. Expects a non-negative count, which the subtraction
     * branches ensure by negating first.
     */
    private void splitSeconds(long totalSeconds){
        days = totalSeconds / 86400;
        totalSeconds %= 86400;
        hours = totalSeconds / 3600;
        totalSeconds %= 3600;
        minutes = totalSeconds / 60;
        totalSeconds %= 60;
        seconds = totalSeconds;
    }

    /**
     * Returns the largest digit allowed as the next key, judged from how many digits are already
     * typed; 9 means unrestricted. getDisabledKeys disables every digit above it.
     */
    private int getDigitLimit(){
        int limit = 9;
        switch (type) {
            case 0:
                // Day first: day tens at most 3, at most 1 after a 3, month tens at most 1. Month
                // first: month tens at most 1, at most 2 after a 1, day tens at most 3, at most 1
                // after a 3. In both orders hour tens is at most 2 and at most 3 after a 2, and
                // minute and second tens at most 5.
                if (input.length() == 0) limit = (ActionHandler.dayFirst) ? 3 : 1;
                else if ((input.length() == 1) && (input.substring(0).equals("3")) && ActionHandler.dayFirst) limit = 1;
                else if ((input.length() == 1) && (input.substring(0).equals("1")) && !ActionHandler.dayFirst) limit = 2;
                else if (input.length() == 2) limit = (ActionHandler.dayFirst) ? 1 : 3;
                else if ((input.length() == 3) && (input.substring(2).equals("3")) && !ActionHandler.dayFirst) limit = 1;
                else if (input.length() == 8) limit = 2;
                else if ((input.length() == 9) && (input.substring(8).equals("2"))) limit = 3;
                else if (input.length() == 10) limit = 5;
                else if (input.length() == 12) limit = 5;
                break;
            case 1:
                // The first five (day) digits are free; from position 5 the same hour, minute and
                // second limits as for dates apply, so the part within a day reaches at most
                // 23:59:59.
                if (input.length() == 5) limit = 2;
                else if ((input.length() == 6) && (input.substring(5).equals("2"))) limit = 3;
                else if (input.length() == 7) limit = 5;
                else if (input.length() == 9) limit = 5;
                break;
        }
        return limit;
    }

    // key codes 0-9 are digits, 14 is the decimal point
    public void appendDigit(int key){
        // The computed key list is checked first so a blocked digit or point changes nothing; the
        // length caps then stop a full 11-character time or value, or a full 14-digit date.
        if (getDisabledKeys().contains(key)) return;
        if (((type == 1) || (type == 2)) && (input.length() == 11)) return;
        if ((type == 0) && (input.length() == 14)) return;
        // Keys other than the digits and the point append nothing, but reparse still runs.
        switch (key){
            case 0:
                input += "0";
                break;
            case 1:
                input += "1";
                break;
            case 2:
                input += "2";
                break;
            case 3:
                input += "3";
                break;
            case 4:
                input += "4";
                break;
            case 5:
                input += "5";
                break;
            case 6:
                input += "6";
                break;
            case 7:
                input += "7";
                break;
            case 8:
                input += "8";
                break;
            case 9:
                input += "9";
                break;
            case 14:
                input += ".";
                break;
        }
        reparse();
    }

    /**
     * Removing the last digit also removes any separator reparse had added after it, because
     * formatted is rebuilt from input.
     */
    public void backspace(){
        if (!input.isEmpty()) input = input.substring(0, input.length() - 1);
        reparse();
    }

    /**
     * Left-pads the decimal form with zeros; a longer number is kept whole, so padNumber(7, 2) is
     * "07" and padNumber(12345, 2) stays "12345".
     */
    private String padNumber(long value, int targetLength){
        String number = Integer.toString((int)value);
        while (number.length() < targetLength) number = "0" + number;
        return number;
    }

    /**
     * Rebuilds formatted from input and the template of the current type, then derives calendar,
     * timeValue or decimalValue from it; the methods that change input call it, except
     * setDecimalValue, which sets the value directly.
     */
    private void reparse()
    {
        int i;
        int j;
        switch(type){
            case 0:
                // Walks input (i) and the template (j) together: before each digit, separators are
                // copied up to the next '0' slot, and once input runs out the separators after the
                // last digit are still added, but the loop stops at the next empty slot. With day
                // first, 2512 gives "25d 12m ", while 251 gives "25d 1".
                formatted = "";
                i = 0;
                j = 0;
                while (true) {
                    if ((i < input.length()) || ((j < dateTemplate.length()) && (!dateTemplate.substring(j, j + 1).equals("0")))){
                        while ((dateTemplate.length() > j) && (!dateTemplate.substring(j, j + 1).equals("0"))) {
                            formatted += dateTemplate.substring(j, j + 1);
                            j++;
                        }
                        if (i < input.length()) formatted += input.substring(i, i + 1);
                    }else{
                        break;
                    }
                    i++;
                    j++;
                }
                // Starts from the current local date and time; each field below is overwritten
                // only once its digits are complete, so a partial entry mixes typed fields with
                // today's values.
                calendar = new GregorianCalendar();
                // Groups sit at fixed offsets: first pair 0-1, second pair 4-5, year 8-11, hour
                // 14-15, minute 18-19, second 22-23. Each length test passes only after the whole
                // group is typed, so a single typed day digit (length 1) leaves the day at today's
                // value.
                if (formatted.length() > 1) {
                    if (ActionHandler.dayFirst) {
                        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(formatted.substring(0, 2)));
                    } else {
                        calendar.set(Calendar.MONTH, Integer.parseInt(formatted.substring(0, 2)) - 1);
                    }
                }
                if (formatted.length() > 5) {
                    if (ActionHandler.dayFirst) {
                        calendar.set(Calendar.MONTH, Integer.parseInt(formatted.substring(4, 6)) - 1);
                    }else{
                        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(formatted.substring(4, 6)));
                    }
                }
                if (formatted.length() > 11) calendar.set(Calendar.YEAR, Integer.parseInt(formatted.substring(8, 12)));
                if (formatted.length() > 16) calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(formatted.substring(14, 16)));
                if (formatted.length() > 19) calendar.set(Calendar.MINUTE, Integer.parseInt(formatted.substring(18, 20)));
                if (formatted.length() > 23) calendar.set(Calendar.SECOND, Integer.parseInt(formatted.substring(22, 24)));
                break;
            case 1:
                formatted = "";
                i = 0;
                j = 0;
                while (true) {
                    if ((i < input.length()) || ((j < timeTemplate.length()) && (!timeTemplate.substring(j, j + 1).equals("0")))){
                        while ((timeTemplate.length() > j) && (timeTemplate.charAt(j) != '0')) {
                            formatted += timeTemplate.substring(j, j + 1);
                            j++;
                        }
                        if (i < input.length()) formatted += input.substring(i, i + 1);
                    }else{
                        break;
                    }
                    i++;
                    j++;
                }
                try {
                    // Missing digits read as zeros by appending the untyped tail of the template,
                    // e.g. typing 0000123 gives "00001d 23h " and completes to "00001d 23h 00m
                    // 00s", worth 86400 + 82800 = 169200 seconds.
                    String completed = formatted + timeTemplate.substring(formatted.length());
                    timeValue = BigDecimal.ZERO;
                    if (completed.length() > 4)
                        timeValue = timeValue.add(new BigDecimal(""+Long.parseLong(completed.substring(0, 5)) * (long)86400));
                    if (completed.length() > 8)
                        timeValue = timeValue.add(new BigDecimal(""+Long.parseLong(completed.substring(7, 9)) * (long)3600));
                    if (completed.length() > 12)
                        timeValue = timeValue.add(new BigDecimal(""+Long.parseLong(completed.substring(11, 13)) * (long)60));
                    if (completed.length() > 16)
                        timeValue = timeValue.add(new BigDecimal(""+Long.parseLong(completed.substring(15, 17))));
                }catch (Exception e){
                    // Any exception while parsing empties formatted; timeValue keeps whatever was
                    // summed before it.
                    if (DesignerApp.isDebugMode()) {
                        ActionHandler.debugMessage = e.getMessage();
                    }
                    formatted = "";
                }
                break;
            case 2:
                // Empty input counts as zero, and a leading point gets a 0 prepended so ".5"
                // parses as 0.5.
                if (input.isEmpty()){
                    decimalValue = new BigDecimal(0);
                }else{
                    if (input.indexOf('.') == 0){
                        decimalValue = new BigDecimal("0" + input);
                    }else {
                        decimalValue = new BigDecimal(input);
                    }
                }
                break;
        }
    }

    /**
     * Gregorian rule: divisible by 4 but not by 100, or divisible by 400; 1900 is not a leap year,
     * 2000 is.
     */
    private boolean isLeapYear(int year) {
        return ((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0);
    }

    /**
     * Checks the date part only: typed text plus today's UTC values for untyped fields gives a
     * full date, from which day, month and four-digit year are cut at the template offsets and
     * parsed strictly, so day 31 with month 04 fails. Time fields are not checked, and a completed
     * text shorter than 12 characters counts as invalid.
     */
    private boolean isValidDate() {
        String completed = getFormatted() + getTemplateSuffix();
        if (completed.length() < 12) return false;
        String day;
        String month;
        if (ActionHandler.dayFirst) {
            day = completed.substring(0, 2);
            month = completed.substring(4, 6);
        }else{
            day = completed.substring(4, 6);
            month = completed.substring(0, 2);
        }
        String year = completed.substring(8, 12);
        String date = day + month + year;
        // setLenient(false) makes impossible dates such as day 31 in a 30-day month, or 29
        // February in a non-leap year, throw ParseException instead of rolling over into the next
        // month.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyyy");
        simpleDateFormat.setLenient(false);
        try {
            simpleDateFormat.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    // key codes: 0-9 digits, 10 +, 11 -, 12 x, 13 /, 14 decimal point, 15 date, 16 time, 17 value, 22 =
    public List getDisabledKeys(){
        List disabled = new ArrayList();
        switch (type) {
            // A date entry never takes the point, x or /, nor the date key again; +, - and = stay
            // off until the date part is a real calendar date.
            case 0:
                disabled.add(15);
                disabled.add(14);
                disabled.add(12);
                disabled.add(13);
                if (!isValidDate()) {
                    disabled.add(10);
                    disabled.add(11);
                    disabled.add(22);
                }
                break;
            // A time entry blocks the time key and the point; a value entry blocks the value key,
            // and both block key 18.
            case 1:
                disabled.add(16);
                disabled.add(14);
                disabled.add(18);
                break;
            case 2:
                disabled.add(17);
                disabled.add(18);
                // Only one decimal point per value.
                if (input.indexOf('.') >= 0) disabled.add(14);
        }
        // Day first, with the day typed and the month tens digit just entered: month digits that
        // cannot hold that day are ruled out. Day 30 or 31 with month tens 0 blocks February; day
        // 31 also blocks 04, 06 and 09, and with month tens 1 leaves only 10 and 12. Example:
        // input 310 disables 2, 4, 6 and 9.
        if ((type == 0) && (input.length() == 3) && ActionHandler.dayFirst){
            int buffer = Integer.parseInt(input.substring(0, 2));
            if ((buffer > 29) && input.substring(2, 3).endsWith("0")) disabled.add(2);
            if (buffer > 30){
                if (input.substring(2, 3).endsWith("0")) {
                    disabled.add(4);
                    disabled.add(6);
                    disabled.add(9);
                }
                if (input.substring(2, 3).endsWith("1")) {
                    disabled.add(1);
                    disabled.add(3);
                    disabled.add(4);
                    disabled.add(5);
                    disabled.add(6);
                    disabled.add(7);
                    disabled.add(8);
                    disabled.add(9);
                }
            }else{
                if (input.substring(2, 3).endsWith("1")) {
                    disabled.add(3);
                    disabled.add(4);
                    disabled.add(5);
                    disabled.add(6);
                    disabled.add(7);
                    disabled.add(8);
                    disabled.add(9);
                }
            }
        }
        // Month first, with month 02 typed: the day tens digit is limited to 0, 1 or 2.
        if ((type == 0) && (input.length() == 2) && !ActionHandler.dayFirst
                && (Integer.parseInt(input.substring(0, 2)) == 2)){
            disabled.add(3);
            disabled.add(4);
            disabled.add(5);
            disabled.add(6);
            disabled.add(7);
            disabled.add(8);
            disabled.add(9);
        }
        // Month first, with day tens 3 just typed: months with 31 days allow day 30 or 31, months
        // with 30 days only 30; February never reaches a tens 3 because of the rule above.
        if ((type == 0) && (input.length() == 3) && !ActionHandler.dayFirst){
            final int month = Integer.parseInt(input.substring(0, 2));
            final int firstDayDigit = Integer.parseInt(input.substring(2, 3));
            if ((firstDayDigit == 3) && ((month == 1) || (month == 3) || (month == 5) || (month == 7) || (month == 8) || (month == 10) || (month == 12))) {
                disabled.add(2);
                disabled.add(3);
                disabled.add(4);
                disabled.add(5);
                disabled.add(6);
                disabled.add(7);
                disabled.add(8);
                disabled.add(9);
            }
            if ((firstDayDigit == 3) && ((month == 4) || (month == 6) || (month == 9) || (month == 11))) {
                disabled.add(1);
                disabled.add(2);
                disabled.add(3);
                disabled.add(4);
                disabled.add(5);
                disabled.add(6);
                disabled.add(7);
                disabled.add(8);
                disabled.add(9);
            }
        }
        // At seven digits the day and month are 29 February and three year digits are typed; the
        // year so far times ten is the first candidate, and each final digit is disabled when its
        // year is not a leap year. With day first, input 2902190 gives 1900, so only 4 and 8 stay
        // enabled (1904, 1908).
        if (((type == 0) && ActionHandler.dayFirst &&(input.length() == 7) &&
                input.substring(0, 2).equals("29") && input.substring(2, 4).equals("02"))
            ||
                ((type == 0) && !ActionHandler.dayFirst &&(input.length() == 7) &&
                        input.substring(2, 4).equals("29") && input.substring(0, 2).equals("02"))){
            final int YEAR = Integer.parseInt(input.substring(4)) * 10 ;
            if (!isLeapYear(YEAR)) disabled.add(0);
            if (!isLeapYear(YEAR + 1)) disabled.add(1);
            if (!isLeapYear(YEAR + 2)) disabled.add(2);
            if (!isLeapYear(YEAR + 3)) disabled.add(3);
            if (!isLeapYear(YEAR + 4)) disabled.add(4);
            if (!isLeapYear(YEAR + 5)) disabled.add(5);
            if (!isLeapYear(YEAR + 6)) disabled.add(6);
            if (!isLeapYear(YEAR + 7)) disabled.add(7);
            if (!isLeapYear(YEAR + 8)) disabled.add(8);
            if (!isLeapYear(YEAR + 9)) disabled.add(9);
        }
        // A 0 is blocked after a leading 0, and after a 0 in position 2, so neither pair (day or
        // month) can become 00.
        if ((type == 0) && ((input.length() == 1) && (input.equals("0")) || (input.length() == 3) && (input.substring(2).equals("0")))){
            disabled.add(0);
        }
        // Every digit above the limit is added, e.g. limit 3 blocks 4 through 9. The list may hold
        // a key twice, which does not matter to the contains test appendDigit uses.
        int limit = getDigitLimit();

        if (limit < 9) disabled.add(9);
        if (limit < 8) disabled.add(8);
        if (limit < 7) disabled.add(7);
        if (limit < 6) disabled.add(6);
        if (limit < 5) disabled.add(5);
        if (limit < 4) disabled.add(4);
        if (limit < 3) disabled.add(3);
        if (limit < 2) disabled.add(2);
        if (limit < 1) disabled.add(1);
        // An empty time or value cannot be closed with =, and a result entry (mode 4) cannot take
        // = again.
        if (((input.isEmpty()) && (type != 0)) || (mode == 4)) {
            disabled.add(22);
        }
        // The combining constructor reads the operator from the second operand, so an entry
        // holding / is the divisor; while its value is zero every operator and = are blocked.
        if ((mode == 3) && (decimalValue.compareTo(BigDecimal.ZERO) == 0)) {
            disabled.add(10);
            disabled.add(11);
            disabled.add(12);
            disabled.add(13);
            disabled.add(22);
        }
        // Key 20 is enabled only while ActionHandler.pendingAction is set.
        if (ActionHandler.pendingAction == null) disabled.add(20);
        return disabled;
    }

    /**
     * A value shows decimalValue's string form rather than the raw input, so ".5" appears as 0.5.
     */
    public String getFormatted(){
        switch (type) {
            case 0:
                return formatted;
            case 1:
                return formatted;
            case 2:
                return "" + decimalValue;
            default:
                return "";
        }
    }

    public String getTypeSymbol() {
        switch (type) {
            case 0:
                return "D";
            case 1:
                return "T";
            case 2:
                return "V";
            default:
                return "";
        }
    }

    /**
     * Maps mode to its display symbol; 5 (no operator) gives a blank.
     */
    public String getOperatorSymbol() {
        switch (mode) {
            case 0:
                return "+";
            case 1:
                return "-";
            case 3:
                return "/";
            case 2:
                return "x";
            case 4:
                return "=";
            case 5:
                return " ";
            default:
                return "";
        }
    }

    /**
     * Returns the placeholder text still to be shown after formatted: for a date, today's UTC date
     * in the configured order with zero time; for a time, the rest of the template. isValidDate
     * appends it to fill untyped date fields.
     */
    public String getTemplateSuffix(){
        switch (type) {
            case 0:
                GregorianCalendar currentUTC = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                String suffixTemplate;
                if (ActionHandler.dayFirst) {
                    // padNumber with length 2 leaves a four-digit year whole, so this text lines
                    // up with dateTemplate slot for slot.
                    suffixTemplate = padNumber(currentUTC.get(Calendar.DAY_OF_MONTH), 2) + "d " +
                            padNumber(currentUTC.get(Calendar.MONTH) + 1, 2) + "m " +
                            padNumber(currentUTC.get(Calendar.YEAR), 2) + "y 00h 00m 00s";
                }else{
                    suffixTemplate = padNumber(currentUTC.get(Calendar.MONTH) + 1, 2) + "m " +
                            padNumber(currentUTC.get(Calendar.DAY_OF_MONTH), 2) + "d " +
                            padNumber(currentUTC.get(Calendar.YEAR), 2) + "y 00h 00m 00s";
                }
                // Cutting at formatted's length keeps only the untyped tail, e.g. after "25d " the
                // suffix starts at today's month.
                return suffixTemplate.substring(formatted.length());
            case 1:
                // A formatted text longer than the template yields no suffix.
                if (timeTemplate.length() >= formatted.length()) return timeTemplate.substring(formatted.length());
                return "";
            case 2:
                return "";
            default:
                return "";
        }
    }

    /**
     * Replaces the input with all 14 digits of the given date and reparses; the entry becomes a
     * date with its mode unchanged. setNow does the same for the current moment.
     */
    public void setDate(Date date){
        input = formatter.format(date);
        type = 0;
        reparse();
    }

    public void setNow(){
        input = formatter.format(new Date());
        type = 0;
        reparse();
    }

    /**
     * Sets the value directly without reparse, so decimalValue is the given object with its own
     * scale; input gets its string form for later edits.
     */
    public void setDecimalValue(BigDecimal decimalValue) {
        this.decimalValue = decimalValue;
        input = String.valueOf(decimalValue);
        type = 2;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public int getType() {
        return type;
    }

    // maps the key codes 15 (date), 16 (time) and 17 (value) to the entry type
    public void setType(int type) {
        // Codes other than 15, 16 and 17 leave the type unchanged; input and formatted are not
        // touched here.
        switch (type){
            case 15:
                this.type = 0;
                break;
            case 16:
                this.type = 1;
                break;
            case 17:
                this.type = 2;
                break;
        }
    }

    public BigDecimal getDecimalValue() {
        return decimalValue;
    }

    public BigDecimal getTimeValue() {
        return timeValue;
    }

    public GregorianCalendar getCalendar() {
        return calendar;
    }
    /**
     * Completes a partly typed entry: a date takes its missing digits from today's local date with
     * time 00:00:00, a time is padded with zeros, and a value is left as is; reparse then
     * refreshes the derived fields.
     */
    public void fillDefault(){
        switch (type){
            case 0:
                Calendar calendar = Calendar.getInstance();
                String defaultValue;
                if (ActionHandler.dayFirst) {
                    defaultValue =
                            padNumber(calendar.get(Calendar.DATE), 2) +
                                    padNumber(calendar.get(Calendar.MONTH) + 1, 2) +
                                    padNumber(calendar.get(Calendar.YEAR), 4) +
                                    "000000";
                }else{
                    defaultValue =
                            padNumber(calendar.get(Calendar.MONTH) + 1, 2) +
                                    padNumber(calendar.get(Calendar.DATE), 2) +
                                    padNumber(calendar.get(Calendar.YEAR), 4) +
                                    "000000";
                }
                // Only the untyped tail of the default is appended, so typed digits win: with day
                // first, input 15 keeps day 15 and takes today's month and year.
                input += defaultValue.substring(input.length(), defaultValue.length());
                break;
            case 1:
                // Over-long time input is replaced by the largest duration, 99999 days 23:59:59.
                if (input.length() > 11) input = "99999235959";
                // Pads to 11 digits, e.g. 00002 becomes 00002000000, two days.
                input += "00000000000".substring(input.length(), 11);
                break;
            case 2:
                break;
        }
        reparse();
    }

}
