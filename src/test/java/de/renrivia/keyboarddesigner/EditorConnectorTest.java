package de.renrivia.keyboarddesigner;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import app.core.KeySequence;
import app.keyboard.KeyboardKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The input method typing into a text field of another app. */
@RunWith(RobolectricTestRunner.class)
public class EditorConnectorTest {
    /** The keyboard service bound to one text field, as the system binds it to the focused field. */
    public static class FieldConnector extends EditorConnector {
        InputConnection field;

        @Override
        public InputConnection getCurrentInputConnection() {
            return field;
        }
    }

    @Test
    public void keyFunctionsTypeAndDeleteInTheField() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        EditorInfo info = new EditorInfo();
        FieldConnector service = Robolectric.buildService(FieldConnector.class).create().get();
        service.field = edit.onCreateInputConnection(info);
        service.onCreateInputView();
        service.onStartInput(info, false);
        ShadowLooper.idleMainLooper();

        new KeyboardKey(1, new KeySequence("hi")).sendKey(null);
        ShadowLooper.idleMainLooper();
        assertEquals("hi", edit.getText().toString());
        // The system reports the new cursor position to the keyboard after each edit.
        service.onUpdateSelection(0, 0, 2, 2, -1, -1);

        KeyboardKey delete = new KeyboardKey(4, new KeySequence("del"));
        delete.setDeleteOption(0);
        delete.sendKey(null);
        ShadowLooper.idleMainLooper();
        assertEquals("h", edit.getText().toString());
    }
}
