/*
 * Starts MainActivity under Robolectric so the designer fills the database. It then checks the
 * default designs, a rename, a move, a delete and one setting, each against the in-memory objects
 * and against the file.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.keyboard.KeyboardDesign;
import de.renrivia.keyboarddesigner.MainActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The database as the designer uses it. The start runs once a process, so the jobs are checked in
 * one run: the default keyboards at the first start, then saving, reordering and deleting a
 * design and storing a setting, each read back from the database file.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardDatabaseTest {
    /**
     * Opens the database file read-only on every call, so each check sees what was written to disk
     * rather than cached objects; it returns the first column of the first row, or null when the
     * query finds no row.
     */
    private static String query(String sql, String... args) {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("KeyboardDesignerDB.db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void firstStartBuildsDefaultsAndEditsAreStored() {
        // setup runs onCreate, which starts the database on its own thread; idling the main looper
        // then runs the UI work queued so far.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        List<KeyboardDesign> designs = new ArrayList<>();
        KeyboardDatabase.getDesigns().forEach(designs::add);
        assertTrue(designs.size() > 1);
        // The count in the Design table must equal the designs the database hands back.
        assertEquals(String.valueOf(designs.size()), query("select count(*) from Design"));

        // The design at index 1 is used so that moving it up has a place to go.
        KeyboardDesign second = designs.get(1);
        String id = second.getId().toString();
        second.setName("Renamed");
        KeyboardDatabase.saveDesign(second, false, false);
        assertEquals("Renamed", query("select name from Design where _id = ?", id));

        KeyboardDatabase.moveKeyUp(second);
        // Moving the second design up puts it first, with sort order 0.
        assertEquals("0", query("select sortOrder from Design where _id = ?", id));

        KeyboardDatabase.deleteDesign(second);
        assertEquals(null, query("select name from Design where _id = ?", id));
        // After the move it was first, so the design now first must be a different object.
        assertFalse(KeyboardDatabase.getDesigns().iterator().next() == second);

        KeyboardDatabase.setSetting(KeyboardDatabase.settingIndex27, "Author");
        assertEquals("Author", KeyboardDatabase.getSettingString(KeyboardDatabase.settingIndex27));
        // The same value must be readable through the API and from the Setting table row with that
        // id.
        assertEquals("Author", query("select value from Setting where _id = ?", String.valueOf(KeyboardDatabase.settingIndex27)));
    }
}
