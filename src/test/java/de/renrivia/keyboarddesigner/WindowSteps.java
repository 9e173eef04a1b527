package de.renrivia.keyboarddesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import app.core.StringResources;
import app.keyboard.CandidateStrip;
import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardKey;
import app.keyboard.TextRun;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.script.CodeBlock;
import org.robolectric.util.ReflectionHelpers;

/**
 * The keyboard's window and panels: a script's message box, the sticker panel, and the text strip
 * that shows the field's text above the keys.
 */
public final class WindowSteps {
    private WindowSteps() {
    }

    public static void stickersMoveAndStrip(KeyboardSteps keys) throws Exception {
        // A key given the sticker panel function (type 20, opening a sticker) in the designer: a
        // free user in a field that takes no GIF gets the notice instead of the panel.
        KeyboardKey gear = (KeyboardKey) keys.key("⚙\n").getPrimaryItems().get(0);
        int type = gear.getType();
        gear.setType(20);
        gear.setPageIndex(0);
        keys.focusText();
        keys.tap("⚙\n");
        assertEquals(StringResources.getString2(ResourceIds2.stickersNotSupported), ReflectionHelpers.getField(keys.keyboard, "message"));
        gear.setType(type);

        // The text strip: a tap on a character selects it, a tap on the gap before a character
        // puts the cursor there, and the arrow at the right end goes to the text's end.
        keys.focusText();
        keys.tap("H", "e", "l", "l", "o");
        CandidateStrip strip = keys.keyboard.getViewKeyboardDesign().getMagnifier();
        tapStrip(keys, run(strip, 1, 1).getCenterX());
        assertEquals(1, keys.edit.getSelectionStart());
        assertEquals(2, keys.edit.getSelectionEnd());
        tapStrip(keys, run(strip, 0, 3).getCenterX());
        assertEquals(3, keys.edit.getSelectionStart());
        assertEquals(3, keys.edit.getSelectionEnd());
        tapStrip(keys, (strip.getOverflowStart() + strip.getRightBound()) / 2);
        assertEquals(5, keys.edit.getSelectionStart());
        keys.assertText("Hello");

        // A swipe up on a character runs the strip's action for it; the designer stored toggle
        // case (2) for it here.
        int upper = strip.getChUpperFirst();
        strip.setChUpperFirst(2);
        touchStrip(keys, run(strip, 1, 0).getCenterX(), -strip.getItemSize());
        keys.assertText("hello");
        strip.setChUpperFirst(upper);

        // The strip's characters are drawn at a size that follows the design's font size.
        KeyboardDesign design = keys.keyboard.getViewKeyboardDesign();
        float size = run(strip, 1, 0).getLinePaint().getTextSize();
        assertTrue(size > 0);
        design.setFontSize(design.getFontSize() * 2);
        keys.focusText();
        keys.tap("H");
        assertEquals(size * 2, run(strip, 1, 0).getLinePaint().getTextSize(), 2);
        design.setFontSize(design.getFontSize() / 2);

        // After a mode key and back the strip still lies below the word bar, where a finger on a
        // character selects it.
        keys.focusText();
        keys.tap("H", "e", "#!=", "abc");
        assertTrue(strip.getContentOffset() >= design.getWordBar().getEndY());
        tapStrip(keys, run(strip, 1, 1).getCenterX());
        assertEquals(1, keys.edit.getSelectionStart());
        assertEquals(2, keys.edit.getSelectionEnd());
    }

    public static void scriptMessageBox(KeyboardSteps keys) {
        // The message box as a script shows it, closed while no script runs: it only goes.
        keys.focusText();
        keys.service.showDialogAsync("Title", "Go on?", "Yes", "No", 6);
        keys.settle();
        View overlay = keys.closeMessageBox();

        // A key given a script that asks with the box: the button tapped is the script's answer.
        KeyboardKey gear = (KeyboardKey) keys.key("⚙\n").getPrimaryItems().get(0);
        int type = gear.getType();
        CodeBlock code = gear.getCodeBlock();
        gear.setType(42);
        gear.setCodeBlock(new CodeBlock("string a = showString(\"Title\", \"Go on?\", \"Yes\", \"No\");\nWRITE_TEXT = a;"));
        keys.focusText();
        keys.tap("⚙\n");
        for (int i = 0; i < 50 && overlay.getVisibility() != View.VISIBLE; i++) {
            keys.settle();
        }
        keys.root.findViewById(ResourceIds.messageBox).findViewById(ResourceIds.Lf).performClick();
        for (int i = 0; i < 50 && keys.edit.getText().length() == 0; i++) {
            keys.settle();
        }
        keys.assertText("Yes");
        assertEquals(View.GONE, overlay.getVisibility());
        gear.setType(type);
        gear.setCodeBlock(code);
    }

    /** The run of that kind (1 a character, 0 the gap before it) at that offset of the field text. */
    private static TextRun run(CandidateStrip strip, int kind, int offset) {
        for (Object item : strip.getItemList()) {
            TextRun run = (TextRun) item;
            if (run.getKind() == kind && run.getGroupId() == offset) {
                return run;
            }
        }
        throw new AssertionError("no run " + kind + " at " + offset + " in " + strip.getItemList());
    }

    /** A finger taps the strip at x (dp), in the middle of its band. */
    private static void tapStrip(KeyboardSteps keys, float x) {
        touchStrip(keys, x, 0);
    }

    /** A finger goes down on the strip at x (dp), in the middle of its band, moves by dy and lifts. */
    private static void touchStrip(KeyboardSteps keys, float x, float dy) {
        CandidateStrip strip = keys.keyboard.getViewKeyboardDesign().getMagnifier();
        float y = (strip.getContentOffset() + strip.getContentBottom()) / 2;
        if (dy == 0) {
            keys.tapAt(x, y);
        } else {
            keys.swipeAt(x, y, dy);
        }
    }
}
