package de.renrivia.keyboarddesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import app.core.StyleHelper;
import app.keyboard.GridCell;
import app.keyboard.GridColumn;
import app.keyboard.GridRow;
import app.keyboard.KeyboardKey;
import app.keyboard.PageLayout;
import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import java.util.List;
import java.util.function.Predicate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A user of the keyboard: the system binds the keyboard service to the focused field of another
 * app and reports each change of its selection; the finger touches the keyboard's keys.
 */
final class KeyboardSteps {
    /** The keyboard service bound to one text field, as the system binds it to the focused field. */
    public static class FieldConnector extends EditorConnector {
        InputConnection field;

        @Override
        public InputConnection getCurrentInputConnection() {
            return field;
        }
    }

    final FieldConnector service;
    final View root;
    final KeyboardView keyboard;
    EditText edit;
    private int reportedStart;
    private int reportedEnd;

    KeyboardSteps() {
        service = Robolectric.buildService(FieldConnector.class).create().get();
        root = service.onCreateInputView();
        // The keyboard's window, attached to the screen as the system shows it.
        Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(root);
        keyboard = root.findViewById(ResourceIds.keyboardView);
    }

    /** A new field of the given input type gets the focus; the keyboard starts its input. */
    EditText focus(int inputType, int imeOptions) {
        // The field of another app, on its screen and focused.
        edit = new EditText(RuntimeEnvironment.getApplication());
        edit.setInputType(inputType);
        edit.setImeOptions(imeOptions);
        Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(edit);
        edit.requestFocus();
        EditorInfo info = new EditorInfo();
        service.field = edit.onCreateInputConnection(info);
        info.packageName = "com.example.notes";
        service.onStartInput(info, false);
        service.onStartInputView(info, false);
        reportedStart = 0;
        reportedEnd = 0;
        settle();
        return edit;
    }

    EditText focusText() {
        return focus(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, EditorInfo.IME_ACTION_DONE);
    }

    /** The key that shows the label in the keyboard's current layout. */
    PageLayout key(String label) {
        for (GridRow row : keyboard.getViewKeyboardDesign().getKeyRows()) {
            for (PageLayout key : (List<PageLayout>) row.getItems2()) {
                if (key.getPrimaryText().toString().equals(label)) {
                    return key;
                }
            }
        }
        return null;
    }

    private void touch(int action, float xDp, float yDp, long downTime) {
        answerQuestion();
        touch(keyboard, action, xDp, yDp, downTime);
    }

    /** The first-run question hides the keys until it is answered: "No", then "Later". */
    private void answerQuestion() {
        for (int i = 0; i < 2 && root.findViewById(ResourceIds.confirmPanel).getVisibility() == View.VISIBLE; i++) {
            root.findViewById(ResourceIds.confirmNoButton).performClick();
        }
    }

    private static void touch(View view, int action, float xDp, float yDp, long downTime) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                StyleHelper.dpToPixels(xDp), StyleHelper.dpToPixels(yDp), 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the keys with these labels, one after the other. */
    void tap(String... labels) {
        for (String label : labels) {
            PageLayout key = key(label);
            assertNotNull("no key " + label, key);
            long down = SystemClock.uptimeMillis();
            touch(MotionEvent.ACTION_DOWN, key.getCenterX(), key.getY(), down);
            touch(MotionEvent.ACTION_UP, key.getCenterX(), key.getY(), down);
            settle();
        }
    }

    /** A finger goes down on the key and moves by (dx, dy) dp; it stays down. */
    float[] swipe(String label, float dx, float dy) {
        PageLayout key = key(label);
        assertNotNull("no key " + label, key);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, key.getCenterX(), key.getY(), down);
        touch(MotionEvent.ACTION_MOVE, key.getCenterX() + dx, key.getY() + dy, down);
        settle();
        return new float[] {key.getCenterX() + dx, key.getY() + dy, down};
    }

    /** A finger goes down at the point (dp), moves by dy dp and lifts. */
    void swipeAt(float xDp, float yDp, float dy) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, xDp, yDp, down);
        touch(MotionEvent.ACTION_MOVE, xDp, yDp + dy, down);
        touch(MotionEvent.ACTION_UP, xDp, yDp + dy, down);
        settle();
    }

    /** Where the key of the open popup whose function is the one asked for is (dp). */
    float[] popupKey(Predicate<KeyboardKey> function) {
        assertNotNull("no popup", keyboard.getCurrentlyShownKeyboardPopup());
        for (GridColumn row : keyboard.getCurrentlyShownKeyboardPopup().getKeyRows()) {
            for (GridCell cell : row.getCells()) {
                if (cell.getPopupFunction() != null && function.test(cell.getPopupFunction())) {
                    return new float[] {cell.getCenterX(), cell.getCenterY()};
                }
            }
        }
        throw new AssertionError("no such popup key");
    }

    /** Holds the key down for the design's hold time, and returns where it went down (dp). */
    float[] hold(String label) {
        PageLayout key = key(label);
        assertNotNull("no key " + label, key);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, key.getCenterX(), key.getY(), down);
        ShadowLooper.idleMainLooper(keyboard.getViewKeyboardDesign().getDurationHold() + 10, java.util.concurrent.TimeUnit.MILLISECONDS);
        settle();
        return new float[] {key.getCenterX(), key.getY(), down};
    }

    /** Moves the held finger to the point (dp) and lifts it there. */
    void moveAndLift(float[] held, float[] point) {
        float xDp = point[0];
        float yDp = point[1];
        touch(MotionEvent.ACTION_MOVE, xDp, yDp, (long) held[2]);
        touch(MotionEvent.ACTION_UP, xDp, yDp, (long) held[2]);
        settle();
    }

    /** The message box shown above the keys, taken away by its close button. */
    View closeMessageBox() {
        View overlay = root.findViewById(ResourceIds.inputOverlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        root.findViewById(ResourceIds.overlayClose).performClick();
        settle();
        assertEquals(View.GONE, overlay.getVisibility());
        return overlay;
    }

    /**
     * The keys run on the keyboard's own threads; the main looper runs until they are done, and
     * the system reports the field's new selection to the keyboard.
     */
    void settle() {
        for (int i = 0; i < 8; i++) {
            ShadowLooper.idleMainLooper();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 1080, root.getMeasuredHeight());
            if (keyboard.getHeight() > 0) {
                keyboard.draw(new Canvas(Bitmap.createBitmap(1080, keyboard.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            int start = edit.getSelectionStart();
            int end = edit.getSelectionEnd();
            if (start != reportedStart || end != reportedEnd) {
                service.onUpdateSelection(reportedStart, reportedEnd, start, end, -1, -1);
                reportedStart = start;
                reportedEnd = end;
            }
        }
    }

    void assertText(String expected) {
        assertEquals(expected, edit.getText().toString());
    }

    /** Taps the keyboard at the point (dp), for example on a word of its word bar. */
    void tapAt(float xDp, float yDp) {
        tapAt(keyboard, xDp, yDp);
    }

    /** Taps this view of the input method at the point (dp). */
    void tapAt(View view, float xDp, float yDp) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, xDp, yDp, down);
        touch(view, MotionEvent.ACTION_UP, xDp, yDp, down);
        settle();
    }
}
