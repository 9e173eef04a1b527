/*
 * Builds scripted keyboard test suites as one flat list of TestStep objects, then drives that list
 * one step at a time while the keyboard reports input events. startTests resets the shared static
 * state, queues the enabled suites and the key-binding checks, and executes step 0. onInputEvent
 * then finishes each step and executes the next once the step's started, checked, updated and
 * finished flags are all set. Script tests take a separate path: code blocks run through
 * ScriptExecution, and onScriptResult compares each TEXT result and starts the next block. Every
 * field is static, and the step list stays null until startTests creates it.
 */
package app.keyboard2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.core.DesignerApp;
import app.core.Entitlements;
import app.core.KeyValuePair;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.TextState;

import app.script.CodeBlock;
import app.script.ScriptExecution;

import app.ui.TipDialog;

import app.keyboard.KeyboardDesign;
import app.keyboard.Member;

/**
 * Holds no instance state: all fields and methods are static, so callers use the class only
 * through its static methods.
 */
public abstract class KeyboardTestRunner {
    /**
     * Prefix of every in-progress status line from getStatusText; only setDesignName writes it.
     */
    private static String designName;
    /**
     * Written by setTesting and read by isSuspended; startTests clears it.
     */
    private static boolean suspended;
    /**
     * Pairs of script source (key) and expected TEXT result (value), consumed in order by
     * startCodeBlock and onScriptResult.
     */
    private static List codeBlocks;
    /**
     * Suite switches read by startTests. Flags A to F also decide whether the run counts as a step
     * test, which gates the input-method check, the old-design cleanup, the binding checks and the
     * start of step execution; flag G only starts the script blocks.
     */
    static boolean runSuiteA = true;
    static boolean runSuiteB = true;
    static boolean runSuiteC = true;
    static boolean runSuiteD = true;
    static boolean runSuiteE = false;
    static boolean runSuiteF = false;
    static boolean runSuiteG = false;
    static boolean runSuiteH = false;
    private static int breakStep = -1; // steps from this index on are not executed, -1 runs all steps
    /**
     * Log texts of finished steps, each followed by ", "; emptied when tests start.
     */
    static String stepLog = "";
    /**
     * Time value passed to every TestStep built through addStep, addRangeStep, addExpectedStep and
     * addCodeWithMode; titled steps do not receive it.
     */
    private static int defaultTime = 500;
    /**
     * Raw list of TestStep objects in execution order. It is null before the first startTests and
     * again after the success hint has run, which makes currentStep return null.
     */
    private static ArrayList steps;
    /**
     * Index of the step being executed; resetTestState sets it to -1 so that the first advanceStep
     * lands on 0.
     */
    private static int stepIndex;
    /**
     * Counts how often advanceStep finds a checked end step while not stepping; the success hint
     * fires on the second such pass.
     */
    private static int waitCount;
    /**
     * While true, advanceStep(false) leaves the index unchanged, so a finished step does not roll
     * on to the next one.
     */
    static boolean stepping;
    /**
     * Two-element results of KeyboardDatabase.findDesignAndMode. addPressCheck and addReleaseCheck
     * cast element 0 to KeyboardDesign and element 1 to Member.
     */
    private static Object[] leftPressTargets;
    private static Object[] centerPressTargets;
    private static Object[] rightPressTargets;
    private static Object[] leftReleaseTargets;
    private static Object[] centerReleaseTargets;
    private static Object[] rightReleaseTargets;
    /**
     * True from startTests until the input-method check fails, the success hint runs or
     * clearRunning is called; onInputEvent ignores events while it is false.
     */
    private static boolean running;
    private static boolean importDone;
    /**
     * Wall-clock milliseconds at startTests, used for the elapsed seconds in the success hint.
     */
    private static long startTime;
    /**
     * Trace entries appended when a step starts and when a step completes on any event other than
     * 1; cleared by startTests.
     */
    private static ArrayList log = new ArrayList<>();
    private static int marker = -1;
    /**
     * Last step number other than -1 seen by getStatusText. It is kept across steps, so the status
     * line still shows a code while the current step has none.
     */
    private static int lastCode = -1;
    /**
     * Mismatch description from the last check event. It is empty when that check passed, in which
     * case getStatusText shows the flag letters instead.
     */
    private static String status = "";
    /**
     * One-based number of the script block last started; buildScriptTests resets it to 0 and
     * startCodeBlock increments it before each run.
     */
    private static int blockNumber = 1;
    /**
     * Index into codeBlocks of the running block; onScriptResult compares it with the last index
     * to choose between finishing and chaining.
     */
    private static int blockIndex = 0;
    /**
     * Collects "number: expected" entries of passed blocks, separated by " | ".
     */
    private static String passedBlocks = "";
    /**
     * Expected TEXT of the running block, taken from the pair's value by startCodeBlock.
     */
    private static String expectedOutput = "";


    /**
     * Resets run state, builds the step list from the enabled suites and starts execution. The
     * order matters: the input-method check passes before anything is deleted, and the bindings
     * are loaded before checkBindings reads them. checkBindings appends its steps after all suite
     * steps, so they run last. If only script tests are enabled, no step execution starts and the
     * script blocks run on their own.
     */
    public static void startTests() {
        startTime = System.currentTimeMillis();
        // Only suites A to F add steps; the script suite is left out of this flag.
        boolean testing = runSuiteA || runSuiteB || runSuiteC || runSuiteD || runSuiteE || runSuiteF;
        running = true;
        stepping = false;
        suspended = false;
        importDone = false;
        steps = new ArrayList<>();
        stepLog = "";
        lastCode = -1;
        log.clear();

        // Returns with running cleared and the step list empty.
        if (testing && !FileUtils.isDefaultInputMethod()) {
            TipDialog.showText("Testing Error", "The keyboard of the Keyboard Designer must be selected!", "OK");
            running = false;
            return;
        }
        // Removes designs left under the four test names by earlier runs, before new ones are
        // created under the same names.
        if (testing) {
            deleteOldDesigns();
        }
        if (testing) {
            // Fills the six target arrays that checkBindings dereferences, so it has to come
            // first.
            loadKeyboardBindings();
        }
        // Each flag adds its suite's steps in this fixed order. The first step queued by each of
        // the six step builders carries the letter of its flag, A to F.
        if (runSuiteA) buildDesignBSuite();
        if (runSuiteB) buildModeBSuite();
        if (runSuiteC) buildDesignCSuite();
        if (runSuiteD) buildDesignASuite();
        if (runSuiteE) buildDesignESuite();
        if (runSuiteF) buildExportSuite();
        if (runSuiteG) buildScriptTests();

        if (testing) {
            checkBindings();
        }

        // Step 0 is executed only here, once all steps, including the binding checks, are in the
        // list.
        if (testing) {
            resetTestState();
        }
    }

    /**
     * Sets the index to -1 so that the forced advance moves to step 0 and executes it; waitCount
     * and stepLog start from zero for the run.
     */
    private static void resetTestState() {
        stepIndex = -1;
        waitCount = 0;
        stepLog = "";
        advanceStep(true);
    }

    /**
     * Writes the suspended flag, not the running flag; startTests resets it to false.
     */
    public static void setTesting(boolean ts) {
        suspended = ts;
    }

    public static boolean isSuspended() {
        return suspended;
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * True once the import of the test's shared design has finished, so the keyboard does not
     * start it again while the text is still in the field.
     */
    public static boolean isImportDone() {
        return importDone;
    }

    public static void setImportDone(boolean done) {
        importDone = done;
    }

    /**
     * Stops onInputEvent from processing events without touching the step list.
     */
    public static void clearRunning() {
        running = false;
    }

    public static int getMarker() {
        return marker;
    }

    public static void setMarker(int marker) {
        KeyboardTestRunner.marker = marker;
    }

    public static void setDesignName(String name) {
        designName = name;
    }

    static int getStepIndex() {
        return stepIndex;
    }

    /**
     * True when fewer than ten steps remain from the current index on. For 100 steps, index 91
     * gives 101 > 100 and returns true, while index 90 gives 100 and returns false; a null list
     * gives false.
     */
    static boolean isNearEnd() {
        ArrayList steps = KeyboardTestRunner.steps;
        return steps != null && stepIndex + 10 > steps.size();
    }

    /**
     * Queues the steps that fill in a key: type 21 with the index, type 23 with the action, type
     * 24 with the label, and type 27 with a Boolean that is TRUE only when there is no text. When
     * text is given, type 27 gets FALSE and a type 25 step carries the text. With confirm set, a
     * sync step (type 22) follows. All these steps get position -1.
     */
    private static void addKeyEntry(int index, int action, String label, String text, boolean confirm) {
        addCodeWithArg(21, index, -1);
        addCodeWithArg(23, action, -1);
        addCodeWithValue(24, label, -1);
        if (text == null) addCodeWithValue(27, Boolean.TRUE, -1);
        else {
            addCodeWithValue(27, Boolean.FALSE, -1);
            addCodeWithValue(25, text, -1);
        }
        if (confirm) {
            addSync();
        }
    }

    /**
     * Same as addKeyEntry with no text and a trailing sync, so type 27 carries TRUE.
     */
    private static void addKeyDown(int index, int action, String label) {
        addKeyEntry(index, action, label, null, true);
    }

    /**
     * Queues a type 36 step with the action as argument; addMenuCommand places one after each menu
     * key.
     */
    private static void addPauseCode(int action) {
        addCodeWithArg(36, action, -1);
    }

    // ---------------------------  Test Suite Design A --------------------------

    private static void buildDesignASuite() {
        // Queues the suite built when runSuiteD is set. It starts with a titled type 5 step tagged
        // "D", then creates Test Design A and Test Mode A and five keys, and checks text and undo
        // text after each key press. It ends with the record start and a type 11 step that deletes
        // Test Design A again.
        addTitledStep("", 0, 5, "D");
        addSimpleCode(45, 0);
        addDesignCreate("Test Design A", 20, 20, 2, 50, 75, 450, 5, 90, 200);
        addModeCreate("Test Mode A", true, true, true, true, false, false, true, true);

        // Each key is created and then filled. A and B carry text, C and D are filled through
        // addKeyDown with no text, and the action 4 entries get a check code after them.
        addKeyCreate(100,100);
        addKeyEntry(0, 1, "A", "A", true);
        addKeyCreate(50,100);
        addKeyEntry(0, 1, "B", "B", true);
        addKeyCreate(100,50);
        addKeyDown(0, 1, "C");
        addKeyCreate(100,200);
        addKeyDown(0, 1, "D");
        addKeyCreate(100,100);
        // The same key is filled twice, with no new key in between: entry 0 labelled DEL with
        // check code 0, then entry 1 labelled ALL with check code 4, each ended by a sync.
        addKeyEntry(0, 4, "DEL", null, false);
        addCheckCode(0);
        addSync();
        addKeyEntry(1, 4, "ALL", null, false);
        addCheckCode(4);
        addSync();
        addRecordMark(0);

        // From here on the steps exercise the keys: each addKeyStep compares the field text after
        // the key and the text the undo check expects. Example: step 3 presses C on "AB" and
        // expects "ABC", with undo text "AB".
        addTitledCheck(String.format("Check on mode '%s'", "Test Mode A"), 2, "Test Design A", "Test Mode A");
        addKeyStep(1, "A", "A", "");
        addKeyStep(2, "B", "AB", "A");
        addKeyStep(3, "C", "ABC", "AB");
        addKeyStep(4, "DEL", "AB", "ABC");
        // Position 5 uses a type 29 check instead of type 28 and expects an empty field after DEL
        // on "AB".
        addCharChange(5, "DEL", "", "AB");

        // Each following block is preceded by reassigning the DEL key's check code: 5 for steps 6
        // to 9, 6 for steps 10 to 15 and 1 for steps 16 to 25.
        addKeyboardDelete("DEL");
        addDeleteStep(0);
        addCheckCode(5);
        addSync();

        //---------------------------------------------------------
        addRecordMark(0);

        addKeyStep(6, "A", "A", "");
        addKeyStep(7, "B", "AB", "A");
        addKeyStep(8, "C", "ABC", "AB");
        addKeyStep(9, "DEL", "", "ABC");
        addKeyboardDelete("DEL");
        addDeleteStep(0);
        addCheckCode(6);
        addSync();

        //---------------------------------------------------------
        addRecordMark(0);

        addKeyStep(10, "A", "A", "");
        addKeyStep(11, "B", "AB", "A");
        addKeyStep(12, "C", "ABC", "AB");
        // A selection is placed before each DEL. With the caret at 1 in "ABC", DEL is expected to
        // leave "A"; at 1 in "A", the text stays "A".
        addSelectionRange(1, 1);
        addKeyStep(13, "DEL", "A", "ABC");
        addSelectionRange(1, 1);
        addKeyStep(14, "DEL", "A", "A");
        addSelectionRange(0, 0);
        addKeyStep(15, "DEL", "", "A");
        addKeyboardDelete("DEL");
        addDeleteStep(0);
        addCheckCode(1);
        addSync();

        //---------------------------------------------------------
        addRecordMark(0);

        addKeyStep(16, "A", "A", "");
        addKeyStep(17, "A", "AA", "A");
        addKeyStep(18, "B", "AAB", "AA");
        addKeyStep(19, "C", "AABC", "AAB");
        // With code 1 and the range 2 to 3 in "AABC", DEL is expected to give "AAC"; at the end of
        // the text it changes nothing, as step 22 expects for "AC" at 2.
        addSelectionRange(2, 3);
        addKeyStep(20, "DEL", "AAC", "AABC");
        addSelectionRange(1, 1);
        addKeyStep(21, "DEL", "AC", "AAC");
        addSelectionRange(2, 2);
        addKeyStep(22, "DEL", "AC", "AC");
        addSelectionRange(0, 0);
        addKeyStep(23, "DEL", "C", "AC");
        addSelectionRange(1, 1);
        addKeyStep(24, "DEL", "C", "C");
        addSelectionRange(0, 0);
        addKeyStep(25, "DEL", "", "C");
        // Adds a SPACE key with text " " for the next block.
        addKeyPress("SPACE", " ", 1, 0);

        //---------------------------------------------------------
        addRecordMark(0);
        addKeyStep(26, "A", "A", "");
        addKeyStep(27, "B", "AB", "A");
        addKeyStep(28, "C", "ABC", "AB");
        addKeyStep(29, "SPACE", "ABC ", "ABC");
        addKeyStep(30, "C", "ABC C", "ABC ");
        addKeyStep(31, "D", "ABC CD", "ABC C");
        addKeyStep(32, "C", "ABC CDC", "ABC CD");
        addKeyStep(33, "B", "ABC CDCB", "ABC CDC");
        addKeyStep(34, "A", "ABC CDCBA", "ABC CDCB");
        addKeyboardDelete("DEL");
        // The DEL key gets more entries: WR at index 2 with check code 3, TE at index 3 with code
        // 6 and UN at index 5 with action 9. The SPACE key then gets WL at index 2 with code 2.
        addKeyEntry(2, 4, "WR", null, false);
        addCheckCode(3);
        addSync();
        addKeyEntry(3, 4, "TE", null, false);
        addCheckCode(6);
        addSync();
        addKeyEntry(5, 9, "UN", null, false);
        addSync();
        addKeyboardDelete("SPACE");
        addKeyEntry(2, 4, "WL", null, false);
        addCheckCode(2);
        addSync();

        addRecordMark(0);
        // Caret at 7 in "ABC CDCBA"; each type 35 step carries the entry index 2 and the key
        // label. The keys C, D, C, B and A then retype the text.
        addSelectionRange(7, 7);
        addSpaceKey("SPACE", 2, "ABC BA", 35);
        addSpaceKey("DEL", 2, "ABC ", 36);

        addKeyCheck("C", "ABC C", 37);
        addKeyCheck("D", "ABC CD", 38);
        addKeyCheck("C", "ABC CDC", 39);
        addKeyCheck("B", "ABC CDCB", 40);
        addKeyCheck("A", "ABC CDCBA", 99);

        // Titled type 0 steps compare field text and type 1 steps compare undo text, the same pair
        // addCharAndUndoCheck produces.
        addSelectionRange(1, 1);
        addTitledStep("Undo on move left", 43, 0, "ABC CDCBA");
        addTitledStep("Check undo after undo", 44, 1, "ABC CDCB", "ABC CDCBA");

        addSelectionRange(9,9);
        addSpaceKey("SPACE", 2, "ABC ", 45);
        addTitledStep("Delete word left on move down from pos 9", 46, 0, "ABC ");
        addTitledStep("Check undo after deleteUTF8 word left from end", 47, 1, "ABC CDCBA", "ABC ");
        addSpaceKey("DEL", 5, "ABC CDCBA", 48);


        // Record start before the type 11 step that deletes the suite's design by name.
        addRecordStart();

        addDeleteDesign("Delete Test Design A", 11, "Test Design A", 9999);
    }

    // ---------------------------  Test Suite Design B --------------------------

    private static void buildDesignBSuite() {
        // Queues the suite built when runSuiteA is set. It creates Test Design B with keys A,
        // SPACE and UNDO plus seven delete buttons, each with its own check code. It then checks
        // each button on "AAA AAA AAA", first with a caret at 5 and then with a selection from 3
        // to 5, each followed by UNDO checks. The design is deleted at the end.
        addTitledStep("", 0, 5, "A");
        addSimpleCode(45, 0);
        addDesignCreate("Test Design B", 20, 20, 2, 50, 75, 222, 5, 90, 200);
        addModeCreate("Test Mode B", true, true, true, true, false, false, true, true);

        addKeyPress("A", "A", 1, 0);
        addKeyPress("SPACE", " ", 1, 0);
        addKeyPress("UNDO", null, 9, 0);

        // Each button is a new key with action 4 and a different check code: DEL LW 2, DEL RW 3,
        // DEL LC 0, DEL RC 1, DEL TB 5, DEL TE 6, DEL ALL 4.
        addButtonClick("DEL LW", 2);
        addButtonClick("DEL RW", 3);
        addButtonClick("DEL LC", 0);
        addButtonClick("DEL RC", 1);
        addButtonClick("DEL TB", 5);
        addButtonClick("DEL TE", 6);
        addButtonClick("DEL ALL", 4);

        addRecordMark(0);
        addKeyStep(1, "A", "A", "");
        addKeyStep(2, "DEL LC", "", "A");

        // A type 28 check at position -1 retypes A after DEL LC emptied the field, so the numbered
        // steps that follow start from "A".
        addKeyCheck("A", "A", -1);
        addKeyStep(3, "A", "AA", "A");
        addKeyStep(4, "A", "AAA", "AA");
        addKeyStep(5, "SPACE", "AAA ", "AAA");
        addKeyStep(6, "A", "AAA A", "AAA ");
        addKeyStep(7, "DEL LW", "AAA ", "AAA A");
        addKeyStep(8, "UNDO", "AAA A", "AAA ");
        addKeyStep(9, "A", "AAA AA", "AAA A");
        addKeyStep(10, "A", "AAA AAA", "AAA AA");
        addKeyStep(11, "SPACE", "AAA AAA ", "AAA AAA");
        addKeyStep(12, "A", "AAA AAA A", "AAA AAA ");
        addKeyStep(13, "A", "AAA AAA AA", "AAA AAA A");
        addKeyStep(14, "A", "AAA AAA AAA", "AAA AAA AA");

        // Caret 5 sits inside the middle word of "AAA AAA AAA", which spans indices 4 to 6. DEL LW
        // is expected to leave "AAA AA AAA", and a second press "AA AAA".
        addSelectionRange(5,5);
        addKeyStep(15, "DEL LW", "AAA AA AAA", "AAA AAA AAA");
        addKeyStep(16, "DEL LW", "AA AAA", "AAA AA AAA");
        addKeyStep(17, "UNDO", "AAA AA AAA", "AAA AAA AAA");
        addKeyStep(18, "UNDO", "AAA AAA AAA", "AAA AAA AA");

        addSelectionRange(5,5);
        addKeyStep(19, "DEL RW", "AAA A AAA", "AAA AAA AAA");
        addKeyStep(20, "DEL RW", "AAA A", "AAA A AAA");
        addKeyStep(21, "UNDO", "AAA A AAA", "AAA AAA AAA");
        addKeyStep(23, "UNDO", "AAA AAA AAA", "AAA AAA AA");

        addSelectionRange(5,5);
        addKeyStep(24, "DEL LC", "AAA AA AAA", "AAA AAA AAA");
        addKeyStep(25, "DEL LC", "AAAAA AAA", "AAA AA AAA");
        addKeyStep(26, "UNDO", "AAA AA AAA", "AAA AAA AAA");
        addKeyStep(27, "UNDO", "AAA AAA AAA", "AAA AAA AA");

        addSelectionRange(5,5);
        addKeyStep(28, "DEL RC", "AAA AA AAA", "AAA AAA AAA");
        addKeyStep(29, "DEL RC", "AAA A AAA", "AAA AA AAA");
        addKeyStep(30, "UNDO", "AAA AA AAA", "AAA AAA AAA");
        addKeyStep(31, "UNDO", "AAA AAA AAA", "AAA AAA AA");

        addSelectionRange(5,5);
        addKeyStep(32, "DEL TB", "AA AAA", "AAA AAA AAA");
        addKeyStep(33, "UNDO", "AAA AAA AAA", "AAA AAA AA");

        addSelectionRange(5,5);
        addKeyStep(34, "DEL TE", "AAA A", "AAA AAA AAA");
        addKeyStep(35, "UNDO", "AAA AAA AAA", "AAA AAA AA");

        addSelectionRange(5,5);
        addKeyStep(36, "DEL ALL", "", "AAA AAA AAA");
        addKeyStep(37, "UNDO", "AAA AAA AAA", "AAA AAA AA");

        // The same buttons now run on the range 3 to 5, which spans the first space. DEL LW is
        // expected to give "AA AAA" and DEL RW "AAA AAA".
        addSelectionRange(3,5);
        addKeyStep(38, "DEL LW", "AA AAA", "AAA AAA AAA");
        addKeyStep(39, "DEL LW", "AA AAA", "AA AAA");
        addKeyStep(40, "UNDO", "AA AAA", "AAA AAA AAA");
        addKeyStep(41, "UNDO", "AAA AAA AAA", "AAA AAA AA");

        addSelectionRange(3,5);
        addKeyStep(42, "DEL RW", "AAA AAA", "AAA AAA AAA");
        addKeyStep(43, "DEL RW", "AAA", "AAA AAA");
        addKeyStep(44, "UNDO", "AAA AAA", "AAA AAA AAA");
        addKeyStep(45, "UNDO", "AAA AAA AAA", "AAA AAA AA");

        addSelectionRange(3,5);
        addKeyStep(46, "DEL LC", "AAAAA AAA", "AAA AAA AAA");
        addKeyStep(47, "DEL LC", "AAAA AAA", "AAAAA AAA");
        addKeyStep(48, "UNDO", "AAAAA AAA", "AAA AAA AAA");
        addKeyStep(49, "UNDO", "AAA AAA AAA", "AAA AAA AA");

        addSelectionRange(3,5);
        addKeyStep(50, "DEL RC", "AAAAA AAA", "AAA AAA AAA");
        addKeyStep(51, "DEL RC", "AAAA AAA", "AAAAA AAA");
        addKeyStep(51, "UNDO", "AAAAA AAA", "AAA AAA AAA");
        addKeyStep(53, "UNDO", "AAA AAA AAA", "AAA AAA AA");

        addSelectionRange(3,5);
        addKeyStep(54, "DEL TB", "AA AAA", "AAA AAA AAA");
        addKeyStep(55, "UNDO", "AAA AAA AAA", "AAA AAA AA");

        addSelectionRange(3,5);
        addKeyStep(56, "DEL TE", "AAA", "AAA AAA AAA");
        addKeyStep(57, "UNDO", "AAA AAA AAA", "AAA AAA AA");

        addSelectionRange(3,5);
        addKeyStep(58, "DEL ALL", "", "AAA AAA AAA");
        addKeyStep(59, "UNDO", "AAA AAA AAA", "AAA AAA AA");


        addRecordStart();
        addDeleteDesign("Delete Test Design B", 11, "Test Design B", 999);
    }


    // ---------------------------  Popup Test Suite --------------------------

    private static void buildDesignCSuite() {
        // Queues the suite built when runSuiteC is set. It creates Test Design A with an ENTER key
        // and a POPUP key whose toolbar holds ten buttons: A, B, D RC, M CL, M L, UNDO, REDO, CUT,
        // COPY and PASTE. It then alternates popup and menu checks against the expected field
        // text.
        addTitledStep("", 0, 5, "C");
        addSimpleCode(45, 0);
        addDesignCreate("Test Design A", 20, 20, 2, 50, 75, 222, 5, 90, 200);
        addModeCreate("Test Mode A", true, true, true, true, false, false, true, true);

        addKeyPress("ENTER", null, 15, 0);
        // Created with confirm false, so no sync follows until after the last toolbar button.
        addKeyEvent("POPUP", null, 5, 1, false);

        // Type 48 with 2 as argument, at position 1.
        addSelection(2,1);
        // The first button is placed at row 0, column 0 with size 90 by 120 at position 2. The
        // later ones come from addToolbarAction, which queues a type 39 step before each button
        // and skips placement; they take positions 3 to 11.
        addToolbarButton(0, 0, "A", "A", 1,
                90, 120, 2);
        addToolbarAction("B", "B", 1,
                100, 100, 3);
        addToolbarAction("D RC", null, 4,
                100, 100, 4);
        // Extra steps sit between buttons: check code 1 follows D RC, pause code 5 follows M CL
        // and wait step 3 follows M L.
        addCheckCode(1);
        addToolbarAction("M CL", null, 14,
                100, 100, 5);
        addPauseCode(5);
        addToolbarAction("M L", null, 8,
                100, 100, 6);
        addWaitStep(3);
        addToolbarAction("UNDO", null, 9,
                100, 100, 7);
        addToolbarAction("REDO", null, 10,
                100, 100, 8);
        addToolbarAction("CUT", null, 12,
                100, 100, 9);
        addToolbarAction("COPY", null, 11,
                100, 100, 10);
        addToolbarAction("PASTE", null, 13,
                100, 100, 11);
        addSync();
        addRecordMark(0);

        addTitledCheck(String.format("Check on mode '%s'", "Test Mode A"), 2, "Test Design A", "Test Mode A");
        // Each popup check (type 46) opens POPUP and expects the current text, then a menu check
        // (type 47) picks a button and expects the resulting text. Example: with "BA" and the
        // caret at 1, D RC is expected to leave "B".
        addPopupCheck("POPUP", "", 12);
        addMenuCheck("B", "B", 13);
        addPopupCheck("POPUP", "B", 14);
        addMenuCheck("A", "BA", 15);
        addSelectionRange(1,1);
        addPopupCheck("POPUP", "BA", 16);
        addMenuCheck("D RC", "B", 17);
        addPopupCheck("POPUP", "B", 18);
        addMenuCheck("M CL", "B", 19);
        // Position checks compare the selection: after M CL in "B", the range is expected to be 0
        // to 1.
        addPositionCheck(10, 0, 1);
        addPopupCheck("POPUP", "B", 21);
        addMenuCheck("A", "A", 22);
        // After ENTER on "A", the caret is expected at 2, the end of "A\n".
        addCursorCheck(23, "ENTER", 2, 2);
        addPopupCheck("POPUP", "A\n", 24);
        addMenuCheck("B", "A\nB", 25);
        addPopupCheck("POPUP", "A\nB", 26);
        addMenuCheck("M L", "A\nB", 27);
        addPositionCheck(27, 2, 2);
        addPopupCheck("POPUP", "A\nB", 28);
        addMenuCheck("UNDO", "A\n", 29);
        addPopupCheck("POPUP", "A\n", 30);
        addMenuCheck("REDO", "A\nB", 31);
        addPositionCheck(31, 2, 2);
        // selections
        addPopupCheck("POPUP", "A\nB", 35);
        addMenuCheck("M CL", "A\nB", 36);
        addPositionCheck(37, 1, 2);
        addPopupCheck("POPUP", "A\nB", 38);
        addMenuCheck("M CL", "A\nB", 39);
        addPositionCheck(39, 0, 2);
        addPopupCheck("POPUP", "A\nB", 40);
        addMenuCheck("COPY", "A\nB", 41);
        addPopupCheck("POPUP", "A\nB", 42);
        // Each PASTE after COPY is expected to add one more "A\n": "A\nB" becomes "A\nA\nB" and
        // then "A\nA\nA\nB".
        addMenuCheck("PASTE", "A\nA\nB", 43);
        addPopupCheck("POPUP", "A\nA\nB", 44);
        addMenuCheck("PASTE", "A\nA\nA\nB", 45);
        addPopupCheck("POPUP", "A\nA\nA\nB", 46);
        addMenuCheck("M CL", "A\nA\nA\nB", 47);
        addPositionCheck(40, 5, 6);
        addPopupCheck("POPUP", "A\nA\nA\nB", 48);
        addMenuCheck("M CL", "A\nA\nA\nB", 49);
        addPositionCheck(43, 4, 6);
        addPopupCheck("POPUP", "A\nA\nA\nB", 50);
        addMenuCheck("CUT", "A\nA\nB", 51);



        addRecordStart();

        addDeleteDesign("Delete Test Design A", 11, "Test Design A", 9999);
    }


    // -------------------------  Cursor Test Suite ----------------------

    private static void buildModeBSuite() {
        // Queues the suite built when runSuiteB is set, with 3 as the third design value. It
        // creates keys for text, menu commands (action 14), custom keys (action 8) and COPY, CUT
        // and PASTE, then runs caret and selection checks on "AAA AAA AAA\nAAA".
        addTitledStep("", 0, 5, "B");
        addSimpleCode(45, 0);
        addDesignCreate("Test Design B", 20, 20, 3, 50, 75, 222, 5, 90, 200);
        addModeCreate("Test Mode B", true, true, true, true, false, false, true, true);

        addKeyPress("A", "A", 1, 0);
        addKeyPress("SPACE", " ", 1, 0);
        addKeyPress("ENTER", null, 15, 0);
        addKeyPress("UNDO", null, 9, 0);

        // The number after each label becomes the pause code (type 36) for menu commands and the
        // wait step (type 37) for custom keys.
        addMenuCommand("M LW", 7);
        addMenuCommand("M RW", 8);
        addMenuCommand("M LC", 5);
        addMenuCommand("M RC", 6);
        addMenuCommand("M ALL", 2);
        addMenuCommand("M NOT", 3);
        addMenuCommand("M AON", 4);
        addMenuCommand("M SA", 0);
        addMenuCommand("M ST", 1);

        addCustomKey("C TB", 8);
        addCustomKey("C TE", 9);
        addCustomKey("C LB", 6);
        addCustomKey("C LE", 7);
        addCustomKey("C PW", 5);
        addCustomKey("C NW", 4);
        addMenuCommand("M TGL", 9);
        addCustomKey("C L", 3);
        addCustomKey("C R", 1);
        addCustomKey("C UP", 0);
        addCustomKey("C DN", 2);

        addKeyPress("COPY", null, 11, 0);
        addKeyPress("CUT", null, 12, 0);
        addKeyPress("PASTE", null, 13, 0);

        // Types the 15-character text "AAA AAA AAA\nAAA": the first line spans indices 0 to 10,
        // the newline is 11 and the second line starts at 12.
        addRecordMark(0);
        addKeyStep(1, "A", "A", "");
        addKeyStep(2, "A", "AA", "A");
        addKeyStep(3, "A", "AAA", "AA");
        addKeyStep(4,"SPACE", "AAA ", "AAA");
        addKeyStep(5, "A", "AAA A", "AAA ");
        addKeyStep(6, "A", "AAA AA", "AAA A");
        addKeyStep(7, "A", "AAA AAA", "AAA AA");
        addKeyStep(8,"SPACE", "AAA AAA ", "AAA AAA");
        addKeyStep(9, "A", "AAA AAA A", "AAA AAA ");
        addKeyStep(10, "A", "AAA AAA AA", "AAA AAA A");
        addKeyStep(11, "A", "AAA AAA AAA", "AAA AAA AA");
        addKeyStep(12, "ENTER", "AAA AAA AAA\n", "AAA AAA AAA");
        addKeyStep(13, "A", "AAA AAA AAA\nA", "AAA AAA AAA\n");
        addKeyStep(14, "A", "AAA AAA AAA\nAA", "AAA AAA AAA\nA");
        addKeyStep(15, "A", "AAA AAA AAA\nAAA", "AAA AAA AAA\nAA");

        addSelectionRange(3,5);
        addPositionCheck(16, 3, 5);

        // Cursor checks give the key and the expected start and end. From 1, C DN is expected at
        // 13, column 1 of the second line (12 + 1). From 14, C UP lands at 2. C NW steps to 4, 8,
        // 12 and then to the end at 15.
        addCursorCheck(17, "C R", 5, 5);
        addCursorCheck(18,"C R", 6, 6);
        addCursorCheck(19,"C R", 7, 7);
        addCursorCheck(20, "C L", 6, 6);
        addCursorCheck(21, "C L", 5, 5);
        addCursorCheck(22, "C PW", 4, 4);
        addCursorCheck(23,"C PW", 0, 0);
        addCursorCheck(24,"C NW", 4, 4);
        addCursorCheck(25,"C NW", 8, 8);
        addCursorCheck(26,"C NW", 12, 12);
        addCursorCheck(27,"C NW", 15, 15);
        addCursorCheck(28, "C L", 14, 14);
        addCursorCheck(29, "C UP", 2, 2);
        addCursorCheck(30,"C L", 1, 1);
        addCursorCheck(31,"C DN", 13, 13);
        addCursorCheck(32,"C LB", 12, 12);
        addCursorCheck(33,"C TB", 0, 0);
        addCursorCheck(34, "C LE", 11, 11);
        addCursorCheck(35, "C TE", 15, 15);

        addSelectionRange(3, 5);
        addPositionCheck(16, 3, 5);

        // Selection keys move one end of the range: from 3 to 5, M LC is expected to give 2 to 5,
        // and two M RC presses 2 to 6 and then 2 to 7.
        addCursorCheck(36,"M LC", 2, 5);
        addCursorCheck(37,"M RC", 2, 6);
        addCursorCheck(38,"M RC", 2, 7);
        addCursorCheck(39,"C R", 7, 7);
        addCursorCheck(40,"M LW", 4, 7);
        addSelectionRange(3, 5);
        addCursorCheck(41,"M RW", 3, 7);
        addCursorCheck(42,"M RW", 3, 11);
        addCursorCheck(43,"M LW", 0, 11);
        addSelectionRange(4, 4);
        // After M SA at 4, C L is expected to give 3 to 4, and two C R presses 4 to 4 and then 4
        // to 5. After M ST, C R gives 5 to 5.
        addCursorCheck(44,"M SA", 4, 4);
        addCursorCheck(45, "C L", 3, 4);
        addCursorCheck(46, "C R", 4, 4);
        addCursorCheck(47, "C R", 4, 5);
        addCursorCheck(48,"M ST", 4, 5);
        addCursorCheck(49, "C R", 5, 5);
        addCursorCheck(50, "C R", 6, 6);
        addCursorCheck(51,"M TGL", 6, 6);
        addCursorCheck(52,"C PW", 4, 6);
        addCursorCheck(53,"M TGL", 4, 6);
        addCursorCheck(54,"C PW", 0, 0);
        addCursorCheck(55,"M TGL", 0, 0);
        addCursorCheck(56,"C R", 0, 1);
        addCursorCheck(57,"C DN", 0, 13);
        addCursorCheck(58,"C R", 0, 14);
        addCursorCheck(59,"C UP", 0, 0);
        addCursorCheck(60,"M SA", 0, 0);
        addCursorCheck(61,"C R", 0, 1);
        addCursorCheck(62,"C R", 0, 2);
        addCursorCheck(63,"C R", 0, 3);
        addCursorCheck(64,"M ST", 0, 3);
        // COPY of the range 0 to 3 is expected to leave the caret at 3. Each PASTE then inserts
        // "AAA" at the caret, growing the text from 15 to 18 and then 21 characters.
        addCursorCheck(65,"COPY", 3, 3);
        addKeyStep(66,"PASTE", "AAAAAA AAA AAA\nAAA", "AAA AAA AAA\nAAA");
        addKeyStep(67,"PASTE", "AAAAAAAAA AAA AAA\nAAA", "AAAAAA AAA AAA\nAAA");
        addCursorCheck(68,"M LW", 0, 9);
        // CUT of the range 0 to 9 removes the nine leading A characters, leaving 12 characters.
        // Pasting at the end, position 12, appends them again, and M ALL then expects 0 to 21.
        addKeyStep(69,"CUT", " AAA AAA\nAAA", "AAAAAAAAA AAA AAA\nAAA");
        addCursorCheck(70,"C TE", 12, 12);
        addKeyStep(71,"PASTE", " AAA AAA\nAAAAAAAAAAAA", " AAA AAA\nAAA");
        addCursorCheck(72,"M ALL", 0, 21);
        addCursorCheck(73,"M NOT", 21, 21);

        addRecordStart();
        addDeleteDesign("Delete Test Design B", 11, "Test Design B", 999);
    }


    // ----------------------------  Import/Export Design Tests -------------------------

    private static void buildExportSuite() {
        // Calls Entitlements.setFlags(1) while the list is built, not as a step; checkBindings
        // calls Entitlements.refresh after all suites are queued.
        Entitlements.setFlags(1);

        String name = "Test Design Export";
        addTitledStep("", 0, 5, "F");
        addDesignCreate(name, 20, 20, 2, 50, 75, 222, 5, 90, 200);
        // All mode flags are false, so both flag steps carry "0|0|0|0".
        addModeCreate("Test Mode A", false, false, false, false, false, false, false, false);
        addKeyCreate(100, 100);
        addKeyEntry(0, 1, "A", "A", true);
        addKeyCreate(100, 100);
        addKeyEntry(0, 1, "2", null, true);
        addKeyCreate(100, 100);
        // The MODE entry is followed by a type 38 step naming the mode Standard at position 1.
        addKeyEntry(0, 2, "MODE", null, false);
        addModeChange("Standard", 1);
        addSync();

        addButtonClick("D-ALL", 4);
        addMenuCommand("M-ALL", 2);
        addKeyCreate(100, 100);
        addKeyEntry(0, 6, "KD", null, false);
        addKeyCreate(100, 100);
        addKeyEntry(0, 3, "DONE", null, false);

        addKeyCreate(100, 100);
        addKeyEntry(0, 16, "D-NL", null, false);
        addCustomKey("MC", 3);
        addKeyEvent("POPUP", null, 5, 1, false);

        addToolbarButton(0,0,"A", "A", 1,
                100, 100, 1);
        addToolbarAction("CUT", null, 12,
                100, 100, 1);
        addToolbarAction("COPY", null, 11,
                100, 100, 1);
        addToolbarAction("PASTE", null, 13,
                100, 100, 1);
        // Type 50 with the export design name at position 0 and type 49 at position 1 come before
        // the titled ExportTest step at position 2.
        addCodeWithValue(50, name, 0);
        addSimpleCode(49, 1);

        name = "Test Design Import";
        addTitledStep("ExportTest", 2, 7, "O");
        addModeText( 3,"2" , "");
        addSimpleCode(53, 4);
        addSimpleCode(52, 5);
        addRecordStart();
        // After the record start, two steps are queued: type 0 with argument -1 at position 6, and
        // type 1 with the import name at position 7. Type 1 is the type addDesignCreate uses for a
        // design name. The final type 8 check receives both design names.
        addCodeWithArg(0, -1, 6);
        addCodeWithValue(1, name, 7);
        addTitledCheck("KeyboardDesignComparision", 8, "Test Design Export", "Test Design Import");
    }


    // ------------------------------- Script Test --------------------------

    private static void buildScriptTests() {
        // Fills codeBlocks with script sources and the TEXT value each must produce, then starts
        // block 0; the rest run one after another from onScriptResult. No TestStep is added.
        blockNumber = 0;
        passedBlocks = "";
        codeBlocks = new ArrayList<>();
        // Examples of expected values: "1 + 2 * 3" must give "7", and "10 / 4 +3 *4" must give 2.5
        // + 12 = "14.5".
        codeBlocks.add(new KeyValuePair("string tmp = substring(\"abc\", 1);\nTEXT = tmp;", "bc"));
        codeBlocks.add(new KeyValuePair("TEXT = 1 + 2 * 3;", "7"));
        codeBlocks.add(new KeyValuePair("TEXT = 10 / 4 +3 *4;", "14.5"));
        codeBlocks.add(new KeyValuePair("TEXT = \"Drei\" + 4;", "Drei4"));
        codeBlocks.add(new KeyValuePair("float len = length(\"ABCdef\");\nTEXT = len;", "6"));
        codeBlocks.add(new KeyValuePair("float posi = position(\"a,bc\",\"b\");\nfloat posi2 = position(\"a,bcb\",\"b\", 3);\nTEXT = posi + \"|\" + posi2;", "2|4"));
        codeBlocks.add(new KeyValuePair("TEXT = substring(\"KEYBO\", 2) + \"(|\" + substring(\"KEYBO\", 0, 2);", "YBO(|KE"));
        codeBlocks.add(new KeyValuePair("string tmp= \"Hallo\";if (tmp = \"Hallo\") {\n" +
                "  tmp = \"test\";\n" +
                "}\n" +
                "TEXT = tmp;", "test"));
        codeBlocks.add(new KeyValuePair("float test = 1;\n" +
                "print(test);\n" +
                "TEXT = TEXT + test;", "PRINT[1]1"));
        codeBlocks.add(new KeyValuePair("float test = inputFloat(\"\") + inputFloat(\"\");\nTEXT = test;", "84"));

        codeBlocks.add(new KeyValuePair("TEXT = replace(\"abc\", \"b\", \"z\");", "azc"));
        codeBlocks.add(new KeyValuePair("TEXT = repeat(\"Yes\", 3);", "YesYesYes"));
        codeBlocks.add(new KeyValuePair("if (TEXT = \"\") TEXT = \"Yes\";", "Yes"));
        codeBlocks.add(new KeyValuePair("if (TEXT = \"ELSE\") TEXT = \"Yes\";else TEXT = \"No\";", "No"));
        codeBlocks.add(new KeyValuePair("TEXT = trim(\" abc \");", "abc"));
        codeBlocks.add(new KeyValuePair("TEXT = upper(\" abc \");", " ABC "));
        codeBlocks.add(new KeyValuePair("TEXT = lower(\" AbC \");", " abc "));
        codeBlocks.add(new KeyValuePair("TEXT = contains(\"ABC\", \"BC\");", "TRUE"));
        codeBlocks.add(new KeyValuePair("TEXT = contains(\"ABC\", \"D\");", "FALSE"));
        codeBlocks.add(new KeyValuePair("TEXT = inputString();", "INPUT"));
        codeBlocks.add(new KeyValuePair("TEXT = length(inputString());", "5"));
        codeBlocks.add(new KeyValuePair("TEXT = replace(\"Coffee and tea\", \"\\s\", \"_\");", "Coffee_and_tea"));

        codeBlocks.add(new KeyValuePair("TEXT = \"012345678\";\n" +
                "TEXT = last(\"0\");", "0"));
        codeBlocks.add(new KeyValuePair("TEXT = \"0123456784A\";\n" +
                "TEXT = \"R\" + next(\"0\") + next(\"4\") + next(\"4\", 2) + next(\"a\") + next(\"a\", 1, false);", "R-149-110"));
        codeBlocks.add(new KeyValuePair("TEXT = inputString();\n" +
                "TEXT = TEXT + 1;\n" +
                "TEXT = TEXT + 2;\n" +
                "TEXT = TEXT + 3;\n" +
                "TEXT = TEXT + 4;", "INPUT1234"));
        codeBlocks.add(new KeyValuePair("string test = \"soming\";\n" +
                "TEXT = insert(test, 3, \"ETH\");", "somETHing"));
        codeBlocks.add(new KeyValuePair("TEXT = round(123.4256, 3);", "123.426"));
        codeBlocks.add(new KeyValuePair("TEXT = round(123.4256);", "123"));
        // The expected values of the two date blocks are computed here from the current date in
        // the default locale. For the second block, a day of "09" parses to 9 and the expected
        // text is "10".
        codeBlocks.add(new KeyValuePair("TEXT = dateToString(\"dd.MM.yyyy\");", new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date())));
        codeBlocks.add(new KeyValuePair("TEXT = dateToFloat(\"dd\") + 1;", "" + (Integer.parseInt(new SimpleDateFormat("dd", Locale.getDefault()).format(new Date())) + 1)));

        codeBlocks.add(new KeyValuePair("TEXT = stringToFloat(\"10\") + 2;", "12"));
        codeBlocks.add(new KeyValuePair("TEXT = 8 * -2;", "-16"));
        codeBlocks.add(new KeyValuePair("TEXT = 8 * -2 + 4;", "-12"));
        codeBlocks.add(new KeyValuePair("TEXT = (8 * -2) + 6;", "-10"));
        codeBlocks.add(new KeyValuePair("TEXT = (8 * -2) < -1;", "TRUE"));
        codeBlocks.add(new KeyValuePair("TEXT = (8 * -2) > 22;", "FALSE"));
        codeBlocks.add(new KeyValuePair("float test = -17;\n" +
                "if(test < -16)\n TEXT = 4;\nelse TEXT = 5;", "4"));
        codeBlocks.add(new KeyValuePair("if(-4 > -16)\n TEXT = 8;\nelse TEXT = 9;", "8"));
        codeBlocks.add(new KeyValuePair("if(-4 < -16)\n TEXT = 8;\nelse TEXT = 9;", "9"));
        codeBlocks.add(new KeyValuePair("if(4 < 16)\n TEXT = 8;\nelse TEXT = 9;", "8"));
        codeBlocks.add(new KeyValuePair("if(-4 <> -16)\n TEXT = 6;\nelse TEXT = 7;", "6"));
        codeBlocks.add(new KeyValuePair("if(-4 != -16)\n TEXT = 2;\nelse TEXT = 3;", "2"));
        codeBlocks.add(new KeyValuePair("if(-4 < 16)\n TEXT = 4;\nelse TEXT = 5;", "4"));
        codeBlocks.add(new KeyValuePair("if(4 < -16)\n TEXT = 4;\nelse TEXT = 5;", "5"));
        codeBlocks.add(new KeyValuePair("if(contains(\"abc\", \"a\"))\n" +
                " TEXT = 1;\n" +
                "else TEXT = 0;", "1"));
        codeBlocks.add(new KeyValuePair("if(contains(\"abc\", \"z\"))\n" +
                " TEXT = 1;\n" +
                "else TEXT = 0;", "0"));
        codeBlocks.add(new KeyValuePair("if(contains(\"abc\" + 2 + \"z\" , \"z\"))\n" +
                " TEXT = 1;\n" +
                "else TEXT = 0;", "1"));
        codeBlocks.add(new KeyValuePair("if(contains(replace(\"abc\", \"b\", \"d\") + \"z\" , \"d\"))\n" +
                " TEXT = 1;\n" +
                "else TEXT = 0;", "1"));
        codeBlocks.add(new KeyValuePair("if(contains(replace(\",;a\", \"a\", \"d\") + \"z\" , \";\"))\n" +
                " TEXT = 1;\n" +
                "else TEXT = 0;", "1"));
        codeBlocks.add(new KeyValuePair("TEXT = contains(\"a\\\"b\", \"a\");", "TRUE"));
        codeBlocks.add(new KeyValuePair("TEXT = contains(\"a,b\", \",\");", "TRUE"));
        codeBlocks.add(new KeyValuePair("TEXT = contains(\"a,b\", \".\");", "FALSE"));
        codeBlocks.add(new KeyValuePair("if(true) if (true) TEXT = \"All true\";", "All true"));
        codeBlocks.add(new KeyValuePair("if(1 + 5 = 6 & 2 + 3 = 5) TEXT = \"Yes\";", "Yes"));
        codeBlocks.add(new KeyValuePair("if(1 + 5 = 6 & true | false) TEXT = \"Test\"; else TEXT = \"Else\";", "Test"));
        codeBlocks.add(new KeyValuePair("if(1 + 5 = 6 & true & false) TEXT = \"Test\"; else TEXT = \"Else\";", "Else"));
        codeBlocks.add(new KeyValuePair("if(1 + 5 = (2 * (1+2)) & true) TEXT = \"Test\"; else TEXT = \"Else\";", "Test"));

        codeBlocks.add(new KeyValuePair("TEXT = min(5,8);", "5"));
        codeBlocks.add(new KeyValuePair("TEXT = max(5,8);", "8"));

        codeBlocks.add(new KeyValuePair("TEXT = \"012345678\";\n" +
                "TEXT = last(\"A\");", "-1"));
        codeBlocks.add(new KeyValuePair("TEXT = \"012345678\";\n" +
                "TEXT = last(\"A\", 1, false, true);", "0"));
        codeBlocks.add(new KeyValuePair("TEXT = \"012345678\";\n" +
                "TEXT = last(\"A\", false, true);", "0"));
        codeBlocks.add(new KeyValuePair("TEXT = \"012345678\";\n" +
                "TEXT = next(\"A\");", "-1"));
        codeBlocks.add(new KeyValuePair("TEXT = \"012345678\";\n" +
                "TEXT = next(\"A\", 1, false, true);", "9"));
        codeBlocks.add(new KeyValuePair("TEXT = \"012345678\";\n" +
                "TEXT = next(\"A\", false, true);", "9"));
        // Writes through save under a fixed name; starting from 3 and adding 1, it expects "4".
        codeBlocks.add(new KeyValuePair("string filename = \"Test1234\";\n" +
                "save(filename, 3);\n" +
                "float value = load(filename);\n" +
                "value = value + 1;" +
                "save(filename, value);\n" +
                "TEXT = load(filename);", "4"));
        codeBlocks.add(new KeyValuePair("TEXT = length(\"Hallo\") - 2;", "3"));
        codeBlocks.add(new KeyValuePair("TEXT = length(\"Hallo\") - length(\"This\");", "1"));
        // Expects the values 0 to 4 joined with ", "; the separator is only added when i is above
        // 0.
        codeBlocks.add(new KeyValuePair("TEXT=\"\";\n" +
                "for (float i=0;i<5;i=i+1){if(i>0)\n" +
                "TEXT=TEXT+\", \";\n" +
                "TEXT = TEXT + i;\n" +
                "}", "0, 1, 2, 3, 4"));
        codeBlocks.add(new KeyValuePair("TEXT = dateToString(\"dd.MM.yy\", floatToDate(2017, 3, 11));", "11.03.17"));
        codeBlocks.add(new KeyValuePair("TEXT = floatToDate(2017, 3, 18) - floatToDate(2017, 3, 11);", "7d "));
        codeBlocks.add(new KeyValuePair("TEXT = timeSpanToString(4d + 2d);", "6d "));
        codeBlocks.add(new KeyValuePair("TEXT = timeSpanToFloat(4d + 2d);", "8640"));
        codeBlocks.add(new KeyValuePair("TEXT = timeSpanToFloat(4d + 6h, \"Td\");", "4"));
        codeBlocks.add(new KeyValuePair("TEXT = timeSpanToFloat(4d + 6h, \"td\");", "4.25"));
        codeBlocks.add(new KeyValuePair("TEXT = floatToDate(2017, 3, 11, 12, 0, 0, 500) - floatToDate(2017, 3, 11, 12, 0, 0, 200);", "300S"));
        codeBlocks.add(new KeyValuePair("TEXT = timeSpanToFloat(floatToDate(2017, 3, 11, 12, 0, 1, 500) - floatToDate(2017, 3, 11, 12, 0, 0, 200), \"TS\");", "1300"));
        codeBlocks.add(new KeyValuePair("TEXT = floatToDate(2017, 3, 11, 12, 0, 1, 500) - floatToDate(2017, 3, 11, 12, 0, 0, 200);", "1s 300S"));

        // The five following else-if chains differ only in test's value: 1, 2 and 4 pick their own
        // branch, while 5 and 8 both fall to the final else and expect "5".
        codeBlocks.add(new KeyValuePair(
                "float test = 1;\n" +
                "if (test = 1) \n" +
                "  TEXT= \"1\";\n" +
                "else if (test = 2)\n" +
                "TEXT = \"2\";\n" +
                "else if (test = 3)\n" +
                "TEXT = \"3\";\n" +
                "else if (test = 4)\n" +
                "TEXT = \"4\";\n" +
                "else\n" +
                "TEXT = \"5\";",
                 "1"));
        codeBlocks.add(new KeyValuePair(
                "float test = 2;\n" +
                        "if (test = 1) \n" +
                        "  TEXT= \"1\";\n" +
                        "else if (test = 2)\n" +
                        "TEXT = \"2\";\n" +
                        "else if (test = 3)\n" +
                        "TEXT = \"3\";\n" +
                        "else if (test = 4)\n" +
                        "TEXT = \"4\";\n" +
                        "else\n" +
                        "TEXT = \"5\";",
                "2"));
        codeBlocks.add(new KeyValuePair(
                "float test = 4;\n" +
                        "if (test = 1) \n" +
                        "  TEXT= \"1\";\n" +
                        "else if (test = 2)\n" +
                        "TEXT = \"2\";\n" +
                        "else if (test = 3)\n" +
                        "TEXT = \"3\";\n" +
                        "else if (test = 4)\n" +
                        "TEXT = \"4\";\n" +
                        "else\n" +
                        "TEXT = \"5\";",
                "4"));
        codeBlocks.add(new KeyValuePair(
                "float test = 5;\n" +
                        "if (test = 1) \n" +
                        "  TEXT= \"1\";\n" +
                        "else if (test = 2)\n" +
                        "TEXT = \"2\";\n" +
                        "else if (test = 3)\n" +
                        "TEXT = \"3\";\n" +
                        "else if (test = 4)\n" +
                        "TEXT = \"4\";\n" +
                        "else\n" +
                        "TEXT = \"5\";",
                "5"));
        codeBlocks.add(new KeyValuePair(
                "float test = 8;\n" +
                        "if (test = 1) \n" +
                        "  TEXT= \"1\";\n" +
                        "else if (test = 2)\n" +
                        "TEXT = \"2\";\n" +
                        "else if (test = 3)\n" +
                        "TEXT = \"3\";\n" +
                        "else if (test = 4)\n" +
                        "TEXT = \"4\";\n" +
                        "else\n" +
                        "TEXT = \"5\";",
                "5"));

        // The same five cases again, with braces around every branch.
        codeBlocks.add(new KeyValuePair(
                "float test = 1;\n" +
                        "if (test = 1) {\n" +
                        "  TEXT= \"1\";\n" +
                        "} else if (test = 2) {\n" +
                        "TEXT = \"2\";\n" +
                        "} else if (test = 3) {\n" +
                        "TEXT = \"3\";\n" +
                        "} else if (test = 4) {\n" +
                        "TEXT = \"4\";\n" +
                        "} else {\n" +
                        "TEXT = \"5\";\n" +
                        "}",
                "1"));
        codeBlocks.add(new KeyValuePair(
                "float test = 2;\n" +
                        "if (test = 1) {\n" +
                        "  TEXT= \"1\";\n" +
                        "} else if (test = 2) {\n" +
                        "TEXT = \"2\";\n" +
                        "} else if (test = 3) {\n" +
                        "TEXT = \"3\";\n" +
                        "} else if (test = 4) {\n" +
                        "TEXT = \"4\";\n" +
                        "} else {\n" +
                        "TEXT = \"5\";\n" +
                        "}",
                "2"));
        codeBlocks.add(new KeyValuePair(
                "float test = 4;\n" +
                        "if (test = 1) {\n" +
                        "  TEXT= \"1\";\n" +
                        "} else if (test = 2) {\n" +
                        "TEXT = \"2\";\n" +
                        "} else if (test = 3) {\n" +
                        "TEXT = \"3\";\n" +
                        "} else if (test = 4) {\n" +
                        "TEXT = \"4\";\n" +
                        "} else {\n" +
                        "TEXT = \"5\";\n" +
                        "}",
                "4"));
        codeBlocks.add(new KeyValuePair(
                "float test = 5;\n" +
                        "if (test = 1) {\n" +
                        "  TEXT= \"1\";\n" +
                        "} else if (test = 2) {\n" +
                        "TEXT = \"2\";\n" +
                        "} else if (test = 3) {\n" +
                        "TEXT = \"3\";\n" +
                        "} else if (test = 4) {\n" +
                        "TEXT = \"4\";\n" +
                        "} else {\n" +
                        "TEXT = \"5\";\n" +
                        "}",
                "5"));
        codeBlocks.add(new KeyValuePair(
                "float test = 8;\n" +
                        "if (test = 1) {\n" +
                        "  TEXT= \"1\";\n" +
                        "} else if (test = 2) {\n" +
                        "TEXT = \"2\";\n" +
                        "} else if (test = 3) {\n" +
                        "TEXT = \"3\";\n" +
                        "} else if (test = 4) {\n" +
                        "TEXT = \"4\";\n" +
                        "} else {\n" +
                        "TEXT = \"5\";\n" +
                        "}",
                "5"));

        // Only block 0 is started here; onScriptResult starts each later block.
        startCodeBlock(0);
    }

    // -------------------------  Mode Change Test Suite ----------------------

    private static void buildDesignESuite() {
        // Queues the suite built when runSuiteE is set. It creates Test Design A with keys A to E
        // and a MODE key that switches to Standard. It then gives Standard its flags and six keys
        // at row 0, indices 0 to 5 (a, b, c, '.', SPACE and MODE), whose MODE key switches back to
        // Test Mode A. The checks type across both modes and compare the current mode after each
        // switch.
        addTitledStep("", 0, 5, "E");
        addSimpleCode(45, 0);
        addDesignCreate("Test Design A", 20, 20, 2, 50, 75, 222, 5, 90, 200);
        addModeCreate("Test Mode A", true, true, true, true, false, false, true, true);

        addKeyCreate(100, 100);
        addKeyEntry(0, 1, "A", "A", true);
        addKeyCreate(100, 100);
        addKeyEntry(0, 1, "B", "B", true);
        addKeyCreate(100, 100);
        addKeyDown(0, 1, "C");
        addKeyCreate(100, 100);
        addKeyDown(0, 1, "D");
        addKeyCreate(100, 100);
        addKeyDown(0, 1, "E");
        addKeyCreate(100, 100);
        addKeyEntry(0, 2, "MODE", null, false);
        addModeChange("Standard", 1);
        addSync();

        addModeReset();
        // formatFlags turns these into "1|0|0|0" for both groups.
        addModeFlags("Standard", true, false, false, false, true, false, false, false);
        addSimpleCode(56, -1);
        addKeyboardReset();
        addKeyAt(0, 0);
        addKeyEntry(0, 1, "a", "a", true);
        addKeyAt(1, 0);
        addKeyEntry(0, 1, "b", null, true);
        addKeyAt(2, 0);
        addKeyEntry(0, 1, "c", null, true);
        addKeyAt(3, 0);
        addKeyEntry(0, 1, ".", ".", true);
        addKeyAt(4, 0);
        addKeyEntry(0, 1, "SPACE", " ", true);
        addKeyAt(5, 0);
        addKeyEntry(0, 2, "MODE", null, true);
        addModeChange("Test Mode A", 1);
        addSync();

        // Record mark 1 here, where the other suites use mark 0.
        addRecordMark(1);
        addTitledStep("Wait", 10, 1);
        // Titled mode steps carry an expected mode, which onInputEvent compares with the name of
        // KeyboardDatabase.getCurrentSelectedKey().
        addTitledModeStep(String.format("Check on mode '%s'", "Test Mode A"), 1, "Test Mode A", 2, "Test Design A", "Test Mode A");
        addKeyStep(2, "A", "A", "");
        addKeyStep(3, "b", "Ab", "A");
        addKeyStep(4, "c", "Abc", "Ab");
        addKeyStep(5, ".", "Abc.", "Abc");
        addKeyStep(7, "SPACE", "Abc. ", "Abc.");
        addKeyStep(8, "B", "Abc. B", "Abc. ");
        addTitledStep("Wait", 10, 1);
        // MODE in Test Mode A is expected to switch to Standard, and the MODE key there to switch
        // back, so step 11 types C on "Abc. B" in Test Mode A again.
        addTitledModeStep("Mode Change", 8, "Test Mode A", 2, "Test Design A", "Standard");
        addModeText(9, "MODE", "Test Mode A");
        addTitledStep("Wait", 10, 1);
        addTitledModeStep("Mode Change", 10, "Test Mode A", 2, "Test Design A", "Test Mode A");
        addKeyStep(11, "C", "Abc. BC", "Abc. B");
        addModeText(12, "MODE", "Test Mode A");
        addTitledStep("Wait", 10, 1);
        addTitledModeStep("Mode Change", 13, "Standard", 2, "Test Design A", "Standard");
        addKeyStep(14, "b", "Abc. BCb", "Abc. BC");
        addRecordMark(0);
        addRecordStart();
        addDeleteDesign("Delete Test Design A", 11, "Test Design A", 9999);
    }

    // ----------------------------  Test infrastructure methods -------------------------

    private static void addWaitStep(int action) {
        addCodeWithArg(37, action, -1);
    }

    /**
     * Sync step (type 22) that the builders use to close a group of key setup steps.
     */
    private static void addSync() {
        addSimpleCode(22, -1);
    }

    private static void addKeyPress(String label, String text, int action, int index) {
        addKeyEvent(label, text, action, index, true);
    }

    /**
     * Pairs addKeyCreate(100, 100) with one addKeyEntry on the new key.
     */
    private static void addKeyEvent(String label, String text, int action, int index, boolean confirm) {
        addKeyCreate(100, 100);
        addKeyEntry(index, action, label, text, confirm);
    }

    /**
     * Type 12 with 3 as first argument and the mark as second. addRecordStart (first argument 1)
     * and addKeyboardReset (first argument 2) use the same type.
     */
    private static void addRecordMark(int mark) {
        addCodeWithTwoArgs(12, 3, mark, -1);
    }

    /**
     * Both key lookups start with a keyboard reset. Type 31 gets either the label as value
     * (addKeyboardDelete) or index and row as arguments (addKeyAt).
     */
    private static void addKeyboardDelete(String label) {
        addKeyboardReset();
        addCodeWithValue(31, label, -1);
    }

    private static void addKeyAt(int index, int row) {
        addKeyboardReset();
        addCodeWithTwoArgs(31, index, row, -1);
    }

    private static void addSelectionRange(int start, int end) {
        addCodeWithTwoArgs(32, start, end, -1);
    }

    /**
     * The value becomes the step's argument and position its position.
     */
    private static void addSelection(int value, int position) {
        addCodeWithArg(48, value, position);
    }

    /**
     * A menu command is a new key with action 14, followed by a pause code holding its number and
     * a sync.
     */
    private static void addMenuCommand(String label, int action) {
        addKeyCreate(100, 100);
        addKeyEntry(0, 14, label, null, true);
        addPauseCode(action);
        addSync();
    }

    /**
     * Type 38 with the mode name as value; the builders place it right after a MODE key entry.
     */
    private static void addModeChange(String mode, int position) {
        addCodeWithValue(38, mode, position);
    }

    private static void addRecordStart() {
        addCodeWithArg(12, 1, -1);
    }

    /**
     * Queues one check per binding array. Press checks use type 15 and release checks type 16
     * before the flag string. The single "1" in the flag string moves from the first to the third
     * slot for the values 1, 2 and 3 passed to findDesignAndMode. It ends with
     * Entitlements.refresh.
     */
    private static void checkBindings() {
        addPressCheck(leftPressTargets, "1||");
        addPressCheck(centerPressTargets, "|1|");
        addPressCheck(rightPressTargets, "||1");
        addReleaseCheck(leftReleaseTargets, "1||");
        addReleaseCheck(centerReleaseTargets, "|1|");
        addReleaseCheck(rightReleaseTargets, "||1");
        Entitlements.refresh();
    }

    /**
     * targets must hold a KeyboardDesign at 0 and a Member at 1, or the casts throw. Their names
     * select the design (type 0) and the mode (type 26) before the flag string is queued in a type
     * 17 step followed by a type 18 step.
     */
    private static void addPressCheck(Object[] targets, String flags) {
        addRecordStart();
        addCodeWithValue(0, ((KeyboardDesign) targets[0]).getName(), -1);
        addModeReset();
        addCodeWithValue(26, ((Member) targets[1]).getName(), -1);
        addSimpleCode(15, -1);
        addCodeWithValue(17, flags, -1);
        addSimpleCode(18, -1);
    }

    /**
     * Identical to addPressCheck except for type 16 in place of 15, the same pair addModeCreate
     * uses before its first and second flag groups.
     */
    private static void addReleaseCheck(Object[] targets, String flags) {
        addRecordStart();
        addCodeWithValue(0, ((KeyboardDesign) targets[0]).getName(), -1);
        addModeReset();
        addCodeWithValue(26, ((Member) targets[1]).getName(), -1);
        addSimpleCode(16, -1);
        addCodeWithValue(17, flags, -1);
        addSimpleCode(18, -1);
    }

    /**
     * Each new key starts with a keyboard reset, then a titled type 13 step and the two values as
     * types 19 and 20.
     */
    private static void addKeyCreate(int posX, int posY) {
        addKeyboardReset();
        addCodeNamed("Create Key", 13, -1);
        addCodeWithArg(19, posX, -1);
        addCodeWithArg(20, posY, -1);
    }

    /**
     * Titled step with no arguments or value, using defaultTime.
     */
    private static void addCodeNamed(String title, int type, int position) {
        addStep(title, type, 0,0, null, defaultTime, position);
    }

    /**
     * Deletes every design under the four test names, looking each name up again after every
     * delete until none is left. count is shared by all four loops, so at most 100 deletions
     * happen in total, and once that is reached the remaining names are skipped. Example: three
     * old copies of Test Design A and two of Test Design B give the message "5 test designs
     * deleted."
     */
    private static void deleteOldDesigns() {
        KeyboardDesign existing = KeyboardDatabase.findLayoutByName("Test Design A");
        int count = 0;
        while (existing != null && count < 100) {
            KeyboardDatabase.deleteDesign(existing);
            existing = KeyboardDatabase.findLayoutByName("Test Design A");
            count++;
        }
        existing = KeyboardDatabase.findLayoutByName("Test Design B");
        while (existing != null && count < 100) {
            KeyboardDatabase.deleteDesign(existing);
            existing = KeyboardDatabase.findLayoutByName("Test Design B");
            count++;
        }
        existing = KeyboardDatabase.findLayoutByName("Test Design Export");
        while (existing != null && count < 100) {
            KeyboardDatabase.deleteDesign(existing);
            existing = KeyboardDatabase.findLayoutByName("Test Design Export");
            count++;
        }
        existing = KeyboardDatabase.findLayoutByName("Test Design Import");
        while (existing != null && count < 100) {
            KeyboardDatabase.deleteDesign(existing);
            existing = KeyboardDatabase.findLayoutByName("Test Design Import");
            count++;
        }
        DesignerApp.showMessage(count + " test designs deleted.");
    }

    /**
     * Queues a mode reset, a titled type 55 step, the name (type 14), two groups of four flags,
     * and a closing type 56 step. Each flag group is written as a string between type 15 or 16 and
     * type 18. Example: true, true, true, true, false, false, true, true gives "1|1|1|1" and
     * "0|0|1|1".
     */
    private static void addModeCreate(String name, boolean popupAxis, boolean contextAxis, boolean insertAxis, boolean moveAxis, boolean removeAxis, boolean symbolAxis, boolean menuAxis, boolean copyToolbar) {
        addModeReset();
        addCodeNamed("Create " + name, 55, -1);
        addCodeWithValue(14, name, -1);
        addSimpleCode(15, -1);
        addCodeWithValue(17, formatFlags(popupAxis, contextAxis, insertAxis, moveAxis), -1);
        addSimpleCode(18, -1);
        addSimpleCode(16, -1);
        addCodeWithValue(17, formatFlags(removeAxis, symbolAxis, menuAxis, copyToolbar), -1);
        addSimpleCode(18, -1);
        addSimpleCode(56, -1);
    }

    /**
     * Same flag steps as addModeCreate, but it targets an existing mode by name through type 26,
     * without the reset, create or closing step.
     */
    private static void addModeFlags(String name, boolean popupAxis, boolean contextAxis, boolean insertAxis, boolean moveAxis, boolean removeAxis, boolean symbolAxis, boolean menuAxis, boolean copyToolbar) {
        addCodeWithValue(26, name, -1);
        addSimpleCode(15, -1);
        addCodeWithValue(17, formatFlags(popupAxis, contextAxis, insertAxis, moveAxis), -1);
        addSimpleCode(18, -1);
        addSimpleCode(16, -1);
        addCodeWithValue(17, formatFlags(removeAxis, symbolAxis, menuAxis, copyToolbar), -1);
        addSimpleCode(18, -1);
    }

    // joins the flags as "1"/"0" separated by '|'
    private static String formatFlags(boolean... flags) {
        StringBuilder builder = new StringBuilder();
        for (boolean flag : flags) {
            builder.append(flag ? "1" : "0");
            builder.append("|");
        }
        // Drops the trailing separator; an empty argument list returns an empty string. Example:
        // (true, false, true) builds "1|0|1|" and returns "1|0|1".
        return builder.length() == 0 ? builder.toString() : builder.substring(0, builder.length() - 1);
    }

    /**
     * A mode reset is a keyboard reset (type 12, argument 2) plus a type 54 step with argument 0.
     */
    private static void addModeReset() {
        addCodeWithArg(12, 2, -1);
        addCodeWithArg(54, 0, -1);
    }

    private static void addKeyboardReset() {
        addCodeWithArg(12, 2, -1);
    }

    /**
     * Starts a record and queues a titled type 13 step and a type 57 step. It then queues the name
     * and the nine numbers as types 1 to 10 in parameter order. Example: fontSize 20 goes out as
     * type 2 and colorScheme 200 as type 10.
     */
    private static void addDesignCreate(String name, int fontSize, int keySpace, int keyCorner, int keyX, int keyY, int padding, int paddingCorner, int haptic, int colorScheme) {
        addRecordStart();
        addCodeNamed("Create " + name, 13, -1);
        addSimpleCode(57, -1);
        addCodeWithValue(1, name, -1);
        addCodeWithArg(2, fontSize, -1);
        addCodeWithArg(3, keySpace, -1);
        addCodeWithArg(4, keyCorner, -1);
        addCodeWithArg(5, keyX, -1);
        addCodeWithArg(6, keyY, -1);
        addCodeWithArg(7, padding, -1);
        addCodeWithArg(8, paddingCorner, -1);
        addCodeWithArg(9, haptic, -1);
        addCodeWithArg(10, colorScheme, -1);
    }

    /**
     * A button is a new key with action 4, its check code and a sync.
     */
    private static void addButtonClick(String label, int action) {
        addKeyCreate(100, 100);
        addKeyEntry(0, 4, label, null, true);
        addCheckCode(action);
        addSync();
    }

    private static void addCheckCode(int action) {
        addCodeWithArg(30, action, -1);
    }

    /**
     * A custom key has action 8, then a wait step (type 37) holding the number, and a sync.
     */
    private static void addCustomKey(String label, int action) {
        addKeyCreate(100, 100);
        addKeyEntry(0, 8, label, null, true);
        addWaitStep(action);
        addSync();
    }

    private static void addDeleteStep(int index) {
        addCodeWithArg(21, index, -1);
    }

    /**
     * Toolbar actions skip placement (column -1) and get a type 39 step before the button's
     * fields, all at the same position.
     */
    private static void addToolbarAction(String label, String text, int action, int width, int height, int position) {
        addSimpleCode(39, position);
        addToolbarButton(-1, -1, label, text, action, width, height, position);
    }

    /**
     * Queues a toolbar button's fields at the given position. Placement (type 44) is only queued
     * when column is 0 or more, and it carries row before column. Type 27 is true only for an
     * action 1 button without text. Example: "UNDO" with action 9 gets false, and "A" with text
     * gets a type 25 step and false.
     */
    private static void addToolbarButton(int column, int row, String label, String text, int action, int width, int height, int position) {
        if (column > -1) {
            addCodeWithTwoArgs(44, row, column, position);
        }
        addCodeWithValue(40, label, position);
        addCodeWithArg(43, action, position);
        if (text != null) {
            addCodeWithValue(25, text, position);
        }
        boolean executeKey = text == null && action == 1;
        addCodeWithValue(27, executeKey, position);
        addCodeWithArg(41, width, position);
        addCodeWithArg(42, height, position);
    }

    /**
     * Popup (46), menu (47), key (28) and delete (29) checks share one shape: the label as value
     * and the expected field text.
     */
    private static void addPopupCheck(String label, String text, int position) {
        addCodeWithExpected(46, label, text, position);
    }

    private static void addMenuCheck(String label, String text, int position) {
        addCodeWithExpected(47, label, text, position);
    }

    private static void addKeyCheck(String label, String text, int position) {
        addCodeWithExpected(28, label, text, position);
    }

    private static void addDeleteCheck(String label, String text, int position) {
        addCodeWithExpected(29, label, text, position);
    }

    /**
     * A type 29 check followed by the char and undo steps for the same position.
     */
    private static void addCharChange(int position, String label, String text, String undoText) {
        addDeleteCheck(label, text, position);
        addCharAndUndoCheck(position, text, undoText);
    }

    /**
     * Queues three steps for one key press. Example: addKeyStep(2, "B", "AB", "A") gives a type 28
     * step for label B expecting "AB" at position 2, a titled "Char 2" type 0 step with "AB", and
     * an "Undo 2" type 1 step with "A" and "AB".
     */
    private static void addKeyStep(int position, String label, String text, String undoText) {
        addKeyCheck(label, text, position);
        addCharAndUndoCheck(position, text, undoText);
    }

    /**
     * Queues one type 35 step with the entry index as argument and the label as value.
     */
    private static void addSpaceKey(String label, int index, String checkKeyboard, int checkResult) {
        addCodeWithArgAndValue(35, index, label, -1);
    }

    /**
     * Type 28 with argument 0, the label as value and the mode set as expected mode, so that
     * onInputEvent checks the mode after the key.
     */
    private static void addModeText(int position, String label, String mode) {
        addCodeWithMode(28, 0, label, mode, position);
    }

    private static void addCursorKey(String label, int start, int end, int position) {
        addCodeWithRange(28, label, start, end, position);
    }

    /**
     * A key step with the expected range, then a titled type 3 step with start and end as strings.
     * Example: (17, "C R", 5, 5) gives "Pos 17" with "5" and "5".
     */
    private static void addCursorCheck(int position, String label, int start, int end) {
        addCursorKey(label, start, end, position);
        addPositionCheck(position, start, end);
    }

    private static void addPositionCheck(int position, int start, int end) {
        addTitledStep("Pos " + position, position, 3, "" + start, "" + end);
    }

    private static void addCharAndUndoCheck(int position, String text, String undoText) {
        addTitledStep("Char " + position, position, 0, text);
        addTitledStep("Undo " + position, position, 1, undoText, text);
    }

    /**
     * Queues the step that removes a suite's design; callers pass type 11 and the design name as
     * value.
     */
    private static void addDeleteDesign(String title, int type, Object value, int position) {
        addStep(title, type, 0, 0, value, defaultTime, position);
    }

    /**
     * Titled steps use the four-argument TestStep constructor and so carry no value, time or
     * expected range. args may be empty, as in the "Wait" steps.
     */
    private static void addTitledStep(String title, int position, int type, String... args) {
        steps.add(new TestStep(title, type, position, args));
    }

    private static void addTitledModeStep(String title, int position, String mode, int type, String... args) {
        TestStep step = new TestStep(title, type, position, args);
        step.setExpectedMode(mode);
        steps.add(step);
    }

    /**
     * Checks built here get position -1.
     */
    private static void addTitledCheck(String title, int type, String... args) {
        steps.add(new TestStep(title, type, -1, args));
    }

    private static void addSimpleCode(int type, int position) {
        addStep("", type, 0, 0, null, defaultTime, position);
    }

    private static void addCodeWithArg(int type, int arg, int position) {
        addStep("", type, arg, 0, null, defaultTime, position);
    }

    private static void addCodeWithTwoArgs(int type, int arg1, int arg2, int position) {
        addStep("", type, arg1, arg2, null, defaultTime, position);
    }

    private static void addCodeWithArgAndValue(int type, int arg, Object value, int position) {
        addStep("", type, arg, 0, value, defaultTime, position);
    }

    /**
     * Like addStep, but it also sets an expected mode before adding the step.
     */
    private static void addCodeWithMode(int type, int arg, Object value, String mode, int position) {
        TestStep step = new TestStep("", type, arg, 0, value, defaultTime, null, position);
        step.setExpectedMode(mode);
        steps.add(step);
    }

    private static void addCodeWithValue(int type, Object value, int position) {
        addStep("", type, 0, 0, value, defaultTime, position);
    }

    private static void addCodeWithRange(int type, Object value, int start, int end, int position) {
        addRangeStep("", type, 0, 0, value, defaultTime, start, end, position);
    }

    private static void addCodeWithExpected(int type, Object value, String expected, int position) {
        addExpectedStep("", type, 0, 0, value, defaultTime, expected, position);
    }

    /**
     * All untitled and value steps go through here with a null expected text; range and
     * expected-text steps use the two helpers below.
     */
    private static void addStep(String title, int type, int arg1, int arg2, Object value, int time, int position) {
        steps.add(new TestStep(title, type, arg1, arg2, value, time, null, position));
    }

    private static void addRangeStep(String title, int type, int arg1, int arg2, Object value, int time, int start, int end, int position) {
        steps.add(new TestStep(title, type, arg1, arg2, value, time, start, end, position));
    }

    private static void addExpectedStep(String title, int type, int arg1, int arg2, Object value, int time, String expected, int position) {
        steps.add(new TestStep(title, type, arg1, arg2, value, time, expected, position));
    }

    /**
     * Looks up the design and mode bound for each of the values 1, 2 and 3, once with true and
     * once with false; checkBindings reads the arrays later.
     */
    private static void loadKeyboardBindings() {
        leftPressTargets = KeyboardDatabase.findDesignAndMode(1, true);
        centerPressTargets = KeyboardDatabase.findDesignAndMode(2, true);
        rightPressTargets = KeyboardDatabase.findDesignAndMode(3, true);
        leftReleaseTargets = KeyboardDatabase.findDesignAndMode(1, false);
        centerReleaseTargets = KeyboardDatabase.findDesignAndMode(2, false);
        rightReleaseTargets = KeyboardDatabase.findDesignAndMode(3, false);
    }

    /**
     * Reads the source and expected text from the pair at index, counts the block and hands the
     * source to ScriptExecution; the result comes back through onScriptResult.
     */
    private static void startCodeBlock(int index) {
        String code = (String) ((KeyValuePair) codeBlocks.get(index)).key;
        expectedOutput = (String) ((KeyValuePair) codeBlocks.get(index)).value;
        blockNumber++;
        blockIndex = index;
        ScriptExecution.run(new CodeBlock(code), 2);
    }

    /**
     * Passes only when the result equals the expected text and does not start with "ERROR". On a
     * pass, the block is added to passedBlocks, for example "1: bc | 2: 7". The next block then
     * starts, or after the last index a success dialog lists all blocks. On a failure, a dialog
     * shows the expected and the real text, and no further block starts.
     */
    public static void onScriptResult(String result) {
        if (!result.startsWith("ERROR") && result.equals(expectedOutput)) {
            if (!passedBlocks.isEmpty()) {
                passedBlocks = passedBlocks + " | ";
            }
            passedBlocks = passedBlocks + blockNumber + ": " + expectedOutput;
            if (blockIndex == codeBlocks.size() - 1) {
                TipDialog.showText("Testing successful", "All " + blockNumber + " code blocks are fine! " + passedBlocks, "OK");
            } else {
                startCodeBlock(blockIndex + 1);
            }
        } else {
            TipDialog.showText("Error in test " + blockNumber, "EXP:" + expectedOutput + "\nREAL:" + result, "OK");
        }
    }

    /**
     * With force set, it always moves to the next index; otherwise it moves only when a current
     * step exists and stepping is off. The step is executed only while the index is inside the
     * list and below breakStep.
     */
    private static void advanceStep(boolean force) {
        if (force || currentStep() != null && !stepping) {
            stepIndex++;
            ArrayList steps = KeyboardTestRunner.steps;
            if (steps != null && steps.size() > stepIndex && (breakStep == -1 || stepIndex < breakStep)) {
                log.add("Start: " + stepIndex + " = " + ((TestStep) steps.get(stepIndex)).getExpectedText());
                ((TestStep) steps.get(stepIndex)).execute();
            }
        }
        // The success hint runs when no next step exists, or when the current step is an end step
        // that is checked while not stepping. waitCount is incremented only when those earlier
        // conditions hold, and the post-increment equals 1 only on the second such pass, so the
        // hint fires then.
        if (DesignerApp.getActivity() != null && (getNextStep() == null
                || currentStep().isEndStep() && currentStep().isChecked() && !stepping && waitCount++ == 1)) {
            showSuccessHint();
        }
    }

    /**
     * Clears running at once, then on the UI thread shows the step count and the elapsed whole
     * seconds and drops the step list. Example: 12,400 ms since startTests shows 12 seconds,
     * because the division truncates. With steps null, getStatusText reports completion.
     */
    private static void showSuccessHint() {
        running = false;
        DesignerApp.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long seconds = (System.currentTimeMillis() - startTime) / 1000L;
                TipDialog.showText("Hint",
                        String.format("Test successfully completed after %s steps in %s seconds!\n",
                                Integer.valueOf(stepIndex), Long.valueOf(seconds)), "OK");
                steps = null;
            }
        });
    }

    // called by the keyboard for every input event while a test is running
    public static void onInputEvent(int event, int detail) {
        // Events 0, 1 and 2 set one flag each; 3 and 7 set all four. Event 5 compares field text,
        // selection or mode, and event 6 compares only the mode. After every event, the step
        // completes once its started, checked, updated and finished flags are set; the selection
        // flag is not needed.
        if (running && currentStep() != null) {
            TestStep step = currentStep();
            switch (event) {
                case 0:
                    step.setInputStarted(true);
                    break;
                case 1:
                    step.setSelectionChanged(true);
                    break;
                case 2:
                    step.setInputUpdated(true);
                    break;
                case 3:
                case 7:
                    step.setInputStarted(true);
                    step.setInputUpdated(true);
                    step.setSelectionChanged(true);
                    step.setInputFinished(true);
                    break;
                case 5: {
                    int field = TextState.current();
                    // A step passes if it expects neither text nor selection, if the text matches,
                    // if both selection ends match, or if its expected mode equals the current
                    // key's name. Otherwise status names the mismatch, preferring mode over
                    // selection over text. Example: an expected "AB" against the text "A" gives
                    // "AB but A".
                    if (step.getExpectedText() == null && step.getExpectedSelectionStart() == -1
                            || step.getExpectedText() != null && step.getExpectedText().equals(TextState.text(field))
                            || step.getExpectedSelectionStart() == TextState.selectionStart(field)
                                    && step.getExpectedSelectionEnd() == TextState.selectionEnd(field)
                            || step.getExpectedMode() != null && step.getExpectedMode().equals(KeyboardDatabase.getCurrentSelectedKey().getName())) {
                        status = "";
                        step.setChecked(true);
                    } else if (step.getExpectedMode() != null) {
                        status = KeyboardDatabase.getCurrentSelectedKey().getName() + " but " + step.getExpectedMode();
                    } else if (step.getExpectedSelectionStart() != -1) {
                        status = step.getExpectedSelectionStart() + "/" + step.getExpectedSelectionEnd() + " but "
                                + TextState.selectionStart(field) + "/" + TextState.selectionEnd(field);
                    } else {
                        status = step.getExpectedText() + " but " + TextState.text(field);
                    }
                    break;
                }
                case 6:
                    // When the step has expected text, it passes here only if its expected mode is
                    // set and equals the current key's name; a step without expected text always
                    // passes.
                    if (step.getExpectedText() != null && (step.getExpectedMode() == null
                            || !step.getExpectedMode().equals(KeyboardDatabase.getCurrentSelectedKey().getName()))) {
                        status = KeyboardDatabase.getCurrentSelectedKey().getName() + " but " + step.getExpectedMode();
                    } else {
                        status = "";
                        step.setChecked(true);
                    }
                    break;
                default:
                    break;
            }
            if (DesignerApp.getEditor() != null) {
                DesignerApp.getEditor().refreshTestInfo();
            }
            // Completion needs all four flags. The log entry is skipped for event 1, and the
            // step's log text, if any, is appended to stepLog before advancing.
            if (steps != null && currentStep() != null && currentStep().isInputStarted() && currentStep().isChecked()
                    && currentStep().isInputUpdated() && currentStep().isInputFinished()) {
                if (event != 1) {
                    log.add(event + " - " + detail + (currentStep().isInputStarted() ? "Y" : "N")
                            + (currentStep().isChecked() ? "Y" : "N") + (currentStep().isInputUpdated() ? "Y" : "N"));
                }
                if (currentStep() != null) {
                    currentStep().finish();
                    if (currentStep().getLogText() != null && currentStep().getLogText().length() > 0) {
                        stepLog = stepLog + currentStep().getLogText() + ", ";
                    }
                }
                // advanceStep(false) does nothing while stepping is on, so the finished step stays
                // current.
                advanceStep(false);
            }
        }
    }

    /**
     * A null argument leaves its flag unchanged, so callers can set any subset; without a current
     * step nothing happens.
     */
    static void setEventFlags(Boolean started, Boolean updated, Boolean selectionChanged, Boolean finished) {
        if (started != null && currentStep() != null) {
            currentStep().setInputStarted(started);
        }
        if (updated != null && currentStep() != null) {
            currentStep().setInputUpdated(updated);
        }
        if (selectionChanged != null && currentStep() != null) {
            currentStep().setSelectionChanged(selectionChanged);
        }
        if (finished != null && currentStep() != null) {
            currentStep().setInputFinished(finished);
        }
    }

    /**
     * Without a current step, it reports the completed count. With a mismatch status, it shows the
     * design, index, status and last code. Otherwise it stores the step's number as the last code
     * when that number is not -1, and shows Y or N for started, updated, selection changed and
     * finished. Example: Test Design A, index 12, flags true, false, true, false and code 5 give
     * "Test Design A.12: YNYN (5)".
     */
    public static String getStatusText() {
        if (currentStep() == null) {
            return String.format("Tests completed after %d steps", Integer.valueOf(stepIndex));
        }
        String none = " -";
        if (status.length() > 0) {
            String code = lastCode != -1 ? " (" + lastCode + ")" : none;
            return String.format("%s.%d: %s%s", designName, stepIndex, status, code);
        }
        if (currentStep().getNumber() != -1) {
            lastCode = currentStep().getNumber();
        }
        String started = currentStep().isInputStarted() ? "Y" : "N";
        String updated = currentStep().isInputUpdated() ? "Y" : "N";
        String selectionChanged = currentStep().isSelectionChanged() ? "Y" : "N";
        String finished = currentStep().isInputFinished() ? "Y" : "N";
        String code = lastCode != -1 ? " (" + lastCode + ")" : none;
        return String.format("%s.%d: %s%s%s%s%s", designName, stepIndex, started, updated, selectionChanged, finished, code);
    }

    /**
     * Returns null for a missing or empty list; otherwise the step at stepIndex, which must lie
     * inside the list.
     */
    private static TestStep currentStep() {
        ArrayList steps = KeyboardTestRunner.steps;
        return steps != null && steps.size() != 0 ? (TestStep) steps.get(stepIndex) : null;
    }


    /**
     * Null when the list is missing or stepIndex is at or past the last element.
     */
    private static TestStep getNextStep() {
        ArrayList steps = KeyboardTestRunner.steps;
        if (steps != null && steps.size() > stepIndex + 1) return (TestStep) steps.get(stepIndex + 1);
        return null;
    }

}
