package app.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The key-script language as the code-block editor's test run parses it. */
@RunWith(RobolectricTestRunner.class)
public class ScriptExecutionTest {
    @Test
    public void aWellFormedScriptParsesAndAnUnknownNameIsReportedInItsRow() {
        assertNull(ScriptExecution.create("float x = 1 + 2 * 3;\nTEXT = \"a\";", 0).getError());
        assertEquals("Script error: unknownVar in row 2",
                ScriptExecution.create("float x = 1;\nTEXT = unknownVar;", 0).getError().toMessage());
        assertEquals("Syntax error in row 1", ScriptExecution.create("x = 3;", 0).getError().toMessage());
        // A block keeps the statement that ends right before its closing brace.
        assertEquals("Syntax error in row 1", ScriptExecution.create("{x = 3;}", 0).getError().toMessage());
    }
}
