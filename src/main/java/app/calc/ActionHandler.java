package app.calc;

import android.view.View;

import app.core.KeyboardDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import de.renrivia.keyboarddesigner.CalendarCalculator.CalculatorImageView;

/**
 * Controller of the date/time/value calculator shown in the keyboard. The display has four rows:
 * three earlier entries and the entry being typed (currentEntry). An operand entry carries the
 * operator key pressed before it, so "first op second" is computed by new CalcEntry(first,
 * second) once the next operator or "=" is pressed. Key codes are those of CalculatorImageView.
 */
public class ActionHandler {
    // Whether dates are typed day first (dd.MM.yyyy) or month first, from the device locale.
    public static boolean dayFirst = isDayFirstLocale();
    public static String debugMessage = "";
    // The memory of M+; M recalls it.
    public static CalcEntry pendingAction = null;
    public static boolean showFooter = false;
    public static String footerText = "";

    public CalcEntry firstEntry;
    public CalcEntry secondEntry;
    public CalcEntry thirdEntry;
    public CalcEntry currentEntry;
    private final CalculatorImageView view;

    public ActionHandler(CalculatorImageView view) {
        this.view = view;
        this.currentEntry = new CalcEntry();
        if (view != null) {
            view.setActivity(this);
        }
    }

    public CalcEntry getEntry() {
        return currentEntry;
    }

    /**
     * Shows or hides the calculator. selectionStart is the editor offset the result will be
     * written to; it does not change the calculator itself.
     */
    public void show(boolean visible, int selectionStart) {
        if (view == null) {
            return;
        }
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            view.clearSelection();
            view.redraw();
        }
    }

    /**
     * Runs one calculator key. Disabled keys (CalcEntry.getDisabledKeys) are ignored.
     */
    public void pressKey(int key) {
        if (key < 0 || key > 23) {
            return;
        }
        List disabled = currentEntry.getDisabledKeys();
        if (disabled != null && disabled.contains(key)) {
            return;
        }
        if (key <= 9 || key == 14) {
            currentEntry.appendDigit(key);
        } else if (key >= 15 && key <= 17) {
            currentEntry.setType(key);
        } else if (key == 18) {
            currentEntry.setNow();
        } else if (key == 21) {
            currentEntry.backspace();
        } else if (key == 23) {
            firstEntry = null;
            secondEntry = null;
            thirdEntry = null;
            currentEntry = new CalcEntry();
        } else if (key == 19) {
            if (!currentEntry.input.isEmpty()) {
                // Memory gets a copy, so later keys on the current entry leave it unchanged.
                CalcEntry memory = new CalcEntry();
                copyEntry(currentEntry, memory);
                pendingAction = memory;
            }
        } else if (key == 20) {
            recallMemory();
        } else {
            applyOperator(key);
        }
        if (view != null) {
            view.setSelectedKey(key);
            view.redraw();
        }
        // The word bar offers the entry in each of its formats; a tapped one goes into the field.
        if (KeyboardDatabase.getCurrentLayout() != null) {
            KeyboardDatabase.getCurrentLayout().getWordBar().loadOptions(currentEntry);
        }
    }

    private void applyOperator(int key) {
        currentEntry.fillDefault();
        int mode = currentEntry.getMode();
        if (mode >= 0 && mode <= 3 && thirdEntry != null) {
            CalcEntry result = new CalcEntry(thirdEntry, currentEntry);
            push(currentEntry);
            push(result);
        } else {
            push(currentEntry);
        }
        if (key == 22) {
            // The result becomes the current entry; as mode 4 it blocks a second "=".
            currentEntry = thirdEntry;
            thirdEntry = secondEntry;
            secondEntry = firstEntry;
            firstEntry = null;
        } else {
            currentEntry = new CalcEntry(key);
        }
    }

    private void recallMemory() {
        CalcEntry memory = pendingAction;
        if (memory == null) {
            return;
        }
        copyEntry(memory, currentEntry);
    }

    private static void copyEntry(CalcEntry source, CalcEntry target) {
        switch (source.getType()) {
            case 0:
                target.setDate(source.getCalendar().getTime());
                break;
            case 2:
                target.setDecimalValue(source.getDecimalValue());
                break;
            default:
                target.type = source.type;
                target.input = source.input;
                break;
        }
    }

    private void push(CalcEntry entry) {
        firstEntry = secondEntry;
        secondEntry = thirdEntry;
        thirdEntry = entry;
    }

    private static boolean isDayFirstLocale() {
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
        if (format instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat) format).toPattern();
            return pattern.indexOf('d') < pattern.indexOf('M');
        }
        return true;
    }
}
