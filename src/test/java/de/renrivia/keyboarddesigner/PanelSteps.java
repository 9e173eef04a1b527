package de.renrivia.keyboarddesigner;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import app.core.StyleHelper;
import app.keyboard.KeyboardKey;
import app.keyboard.Note;
import app.keyboard.TextWord;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.script.CodeBlock;
import de.renrivia.keyboarddesigner.CalendarCalculator.CalculatorImageView;
import de.renrivia.keyboarddesigner.Controls.KeyboardView;

/**
 * The keyboard's panels: the clipboard and text histories, the calculator, a scripted key (its
 * text and size level) and the emoji layout.
 */
final class PanelSteps {
    private PanelSteps() {
    }

    public static void historiesCalculatorAndScript(KeyboardSteps keys) throws Exception {
        // Two texts are copied with the editing layout's keys; the clipboard panel lists both,
        // newest first, and picking the older one types it and closes the panel. No key function
        // of the code opens the panel, so the connector's own entry shows it.
        keys.focusText();
        keys.tap("O", "n", "e", "✎", "⬚", "⧉", "abc");
        keys.focusText();
        keys.tap("T", "w", "o", "✎", "⬚", "⧉", "abc");
        keys.focusText();
        EditorConnector.showClipboardFromConnector(keys.service);
        keys.settle();
        View panel = keys.root.findViewById(ResourceIds.clipboardPanel);
        ListView list = keys.root.findViewById(ResourceIds.clipboardList);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // The user scrolls the list down to the older entry.
        list.setSelection(1);
        keys.settle();
        list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(ResourceIds.Se).performClick();
        keys.settle();
        keys.assertText("One");
        assertEquals(View.GONE, panel.getVisibility());
        // The text left in a field when its input ends is listed first in the text history panel.
        keys.tap("␣", "h", "i");
        keys.service.onFinishInputView(true);
        keys.focusText();
        EditorConnector.showPinnedFromConnector(keys.service);
        keys.settle();
        assertEquals("One hi", ((Note) list.getAdapter().getItem(0)).getContent().toString());
        keys.service.onKeyDown(4, null);

        // The calculator: Value 12 + Value 30 = touched on its keys shows 42. No key function of the code opens
        // its panel, so the connector's own entry shows it.
        keys.focusText();
        keys.service.showToolbar(true, 0, 0);
        keys.settle();
        CalculatorImageView calculator = keys.root.findViewById(ResourceIds.calculatorImage);
        assertEquals(View.VISIBLE, calculator.getVisibility());
        // The screen draws the calculator, which sizes its keys.
        calculator.draw(new Canvas(Bitmap.createBitmap(calculator.getWidth(), calculator.getHeight(), Bitmap.Config.ARGB_8888)));
        // M+ keeps Value 5 while the entry goes on to 56; cleared, M gives 5 again.
        for (int key : new int[] {17, 5, 19, 6, 23, 20}) {
            touchCalculator(keys, calculator, key);
        }
        assertEquals("5", calculator.activity.getEntry().getFormatted());
        // Month first, as the test's locale: 02 28 2024 - 03 01 2024 is two days.
        for (int key : new int[] {23, 0, 2, 2, 8, 2, 0, 2, 4, 11, 0, 3, 0, 1, 2, 0, 2, 4, 22, 23}) {
            touchCalculator(keys, calculator, key);
            if (key == 22) {
                assertEquals("00002d 00h 00m 00s", calculator.activity.getEntry().getFormatted());
            }
        }
        // Value 3 - Value 5 keeps its sign.
        for (int key : new int[] {17, 3, 11, 17, 5, 22, 23}) {
            touchCalculator(keys, calculator, key);
            if (key == 22) {
                assertEquals("-2", calculator.activity.getEntry().getFormatted());
            }
        }
        for (int key : new int[] {17, 1, 2, 10, 17, 3, 0, 22}) {
            touchCalculator(keys, calculator, key);
        }
        assertEquals("42", calculator.activity.getEntry().getFormatted());
        // The word bar of the keyboard under the calculator offers the result in its formats; the
        // tapped one is written into the field and the calculator closes.
        KeyboardView under = keys.root.findViewById(ResourceIds.calculatorKeyboard);
        TextWord result = (TextWord) under.getViewKeyboardDesign().getWordBar().getKeyRowsCopy().get(0);
        assertEquals("42", result.getText());
        keys.tapAt(under, (result.getLeft() + result.getRight()) / 2, result.getCenterY());
        keys.assertText("42");
        assertEquals(View.GONE, calculator.getVisibility());

        // A key given a script in the designer writes the script's result into the field; the
        // script reads the name of the app it types into, and replace takes its text as it is.
        keys.focusText();
        KeyboardKey gear = (KeyboardKey) keys.key("⚙\n").getPrimaryItems().get(0);
        int type = gear.getType();
        CodeBlock code = gear.getCodeBlock();
        gear.setType(42);
        gear.setCodeBlock(new CodeBlock("float x = 12 + 30;\nLEVEL = 2;\nWRITE_TEXT = \"Hi \" + replace(APP_NAME, \".\", \"-\");"));
        keys.focusText();
        keys.tap("⚙\n");
        for (int i = 0; i < 50 && keys.edit.getText().length() == 0; i++) {
            keys.settle();
        }
        keys.assertText("Hi com-example-notes");
        // The script's LEVEL sets the keyboard's size level.
        assertEquals(2, EditorConnector.getSizeLevel());
        gear.setType(type);
        gear.setCodeBlock(code);

        // The emoji key on the hold of the symbols key opens the Emoji design; an emoji is typed
        // and its first key leads back to the letters.
        keys.focusText();
        String letters = keys.keyboard.getViewKeyboardDesign().getName();
        float[] held = keys.hold("#!=");
        keys.moveAndLift(held, held);
        assertEquals(keys.root.getContext().getString(ResourceIds2.emojiLayoutName), keys.keyboard.getViewKeyboardDesign().getName());
        keys.tap("\uD83D\uDE00", "abc", "a");
        keys.assertText("\uD83D\uDE00a");
        assertEquals(letters, keys.keyboard.getViewKeyboardDesign().getName());
        keys.focusText();
    }

    /** A finger taps the calculator where it draws the key with that code. */
    private static void touchCalculator(KeyboardSteps keys, CalculatorImageView calculator, int key) {
        for (int y = 0; y < calculator.getHeight(); y += 4) {
            for (int x = 0; x < calculator.getWidth(); x += 4) {
                if (calculator.keyAt(x, y) == key) {
                    keys.tapAt(calculator, x / StyleHelper.density, y / StyleHelper.density);
                    return;
                }
            }
        }
        throw new AssertionError("no calculator key " + key);
    }
}
