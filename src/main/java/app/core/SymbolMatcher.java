/*
 * Turns a drawn symbol into numbers and ranks stored reference symbols against it. The symbol is
 * held as a map from grid-coordinate strings to Key cells, each carrying edge and toggle flags.
 * updateDebugText drives the work: it reads the map and grid size from a DrawSymbolView, calls
 * computeFeatures, and measures the resulting 14-entry vector against every row that
 * loadSymbolData read from an asset file. It then sorts the scores and pushes the leading codes
 * into KeyEditDialog favorites and into a debug string on the view. The reference list, the last
 * vector and the last submitted task are static, so every call shares them; startDebugTask hands a
 * SymbolDrawTask to a fresh single-thread executor, cancelling the one it submitted before.
 */
package app.core;

import android.content.Context;

import de.renrivia.keyboarddesigner.Controls.DrawSymbolView;
import de.renrivia.keyboarddesigner.Controls.KeyEditDialog;
import de.renrivia.keyboarddesigner.KDHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Every field and method is static, so the class is used without instances.
 */
public abstract class SymbolMatcher {

    /**
     * Reference rows, each an int[] whose element 0 is a symbol code and whose elements 1 to 14
     * line up with feature indices 0 to 13; null until loadSymbolData first runs, and raw-typed,
     * so each element is cast back to int[] when read.
     */
    private static ArrayList symbolData;

    /**
     * Future of the task most recently submitted by startDebugTask, kept so the next call can
     * cancel it.
     */
    private static Future pendingTask;

    /**
     * Primary vector from the last updateDebugText run that got past its equality check; because
     * it starts empty, the first 14-entry vector never equals it and the first run always
     * proceeds.
     */
    private static int[] lastFeatures = new int[0];

    /**
     * Public entry to the private ordering, returning a negative, zero or positive value in the
     * manner of Integer.compare.
     */
    public static int compareFeatures(int[] inputPoints1, int[] inputPoints2) {
        return compareFeatureVectors(inputPoints1, inputPoints2);
    }

    /**
     * Runs feature extraction and ranking synchronously on the calling thread, unlike
     * startDebugTask.
     */
    public static void showSymbolDebug(DrawSymbolView drawSymbolView, int code) {
        updateDebugText(drawSymbolView, code);
    }

    /**
     * Returns two int arrays of length 14: element 0 is the primary vector, and element 1 adds
     * related pair counts into several entries, giving updateDebugText a second distance to
     * measure. Cells are found by Key.coordinateKey(column, row), and coordinates absent from the
     * map read as null neighbours.
     */
    private static Object[] computeFeatures(HashMap<String, Key> hashMap, int gridWidth, int gridHeight) {
        // top collects the smallest flagged column and left the largest, while bottom collects the
        // smallest flagged row and right the largest; 99 and -99 start them beyond the grid so the
        // first flagged cell replaces them.
        int top = 99;
        int bottom = 99;
        int left = -99;
        int right = -99;
        // Each counter below is raised once per cell-and-neighbour pattern found in the first
        // scan, and several of them feed both output vectors.
        int northEastTallRunCount = 0;
        int westToSouthTallRunCount = 0;
        int southToWestTallRunCount = 0;
        int northToWestTallRunCount = 0;
        int northRunCount = 0;
        int isolatedCount = 0;
        int westCount = 0;
        int southCount = 0;
        int eastWestWideRunCount = 0;
        int eastSouthWideRunCount = 0;
        int northWestWideRunCount = 0;
        int northSouthWideRunCount = 0;
        int southWestWideRunCount = 0;

        // The first scan covers columns 0..gridWidth and rows 0..gridHeight inclusive, so a grid
        // width of 3 visits four columns.
        for (int tallColumn = 0; tallColumn <= gridWidth; tallColumn++) {
            // True while the last present cell in this column had a north edge; only cells found
            // in the map update it, so a missing cell does not end a run.
            boolean inTallColumnNorthRun = false;
            for (int tallRow = 0; tallRow <= gridHeight; tallRow++) {
                String key = Key.coordinateKey(tallColumn, tallRow);
                // Neighbours may fall at -1 or one past the grid; such keys miss in the map and
                // their items stay null.
                String keyLeft = Key.coordinateKey(tallColumn - 1, tallRow);
                String keyRight = Key.coordinateKey(tallColumn + 1, tallRow);
                String keyBottom = Key.coordinateKey(tallColumn, tallRow - 1);
                String keyBottomLeft = Key.coordinateKey(tallColumn - 1, tallRow - 1);
                String keyBottomRight = Key.coordinateKey(tallColumn + 1, tallRow - 1);
                String keyTop = Key.coordinateKey(tallColumn, tallRow + 1);
                if (hashMap.containsKey(key)) {
                    Key keyItem = hashMap.get(key);

                    Key keyItemBottom = null;
                    if (hashMap.containsKey(keyBottom)) {
                        keyItemBottom = hashMap.get(keyBottom);
                    }
                    Key keyItemLeft = null;
                    if (hashMap.containsKey(keyLeft)) {
                        keyItemLeft = hashMap.get(keyLeft);
                    }
                    Key keyItemRight = null;
                    if (hashMap.containsKey(keyRight)) {
                        keyItemRight = hashMap.get(keyRight);
                    }
                    Key keyItemBottomLeft = null;
                    if (hashMap.containsKey(keyBottomLeft)) {
                        keyItemBottomLeft = hashMap.get(keyBottomLeft);
                    }
                    Key keyItemBottomRight = null;
                    if (hashMap.containsKey(keyBottomRight)) {
                        keyItemBottomRight = hashMap.get(keyBottomRight);
                    }
                    Key keyItemTop = null;
                    if (hashMap.containsKey(keyTop)) {
                        keyItemTop = hashMap.get(keyTop);
                    }

                    // Only cells with some flag widen the box that the second scan walks.
                    if (keyItem.hasAnyFlag()) {
                        //Welche senkrecht gespeicherte Spalte enthält ein Symbol mit Pressungen?
                        if (tallColumn > left) {
                            left = tallColumn;
                        }
                        if (tallColumn < top) {
                            top = tallColumn;
                        }
                        // A west, south or east edge pushes the column bound to column + 1, so the
                        // box also takes in the next column.
                        if ((keyItem.isWestEdge() || keyItem.isSouthEdge() || keyItem.isEastEdge()) && left < (tallColumn + 1)) {
                            left = tallColumn + 1;
                        }
                        //Welche waagerecht gespeicherte Spalte enthält ein Symbol mit Pressungen?
                        if (tallRow > right) {
                            right = tallRow;
                        }
                        if (tallRow < bottom) {
                            bottom = tallRow;
                        }
                        // Likewise a west, south or north edge pushes the row bound to row + 1.
                        if ((keyItem.isWestEdge() || keyItem.isSouthEdge() || keyItem.isNorthEdge()) && right < (tallRow + 1)) {
                            right = tallRow + 1;
                        }
                    }
                    //Gruppiere Nord-Seiten in senkrechten Spalten
                    if (!keyItem.isNorthEdge() && inTallColumnNorthRun) {
                        northRunCount++;
                    }
                    inTallColumnNorthRun = keyItem.isNorthEdge();
                    //isolierte Pressungen finden:
                    boolean isIsolated = keyItem.isToggled() &&
                            !keyItem.isEastEdge() && !keyItem.isNorthEdge() && !keyItem.isWestEdge() &&
                            (keyItemBottom == null || !keyItemBottom.isNorthEdge() && !keyItemBottom.isSouthEdge()) &&
                            (keyItemLeft == null || !keyItemLeft.isEastEdge() && !keyItemLeft.isSouthEdge()) &&
                            (keyItemBottomLeft == null || !keyItemBottomLeft.isWestEdge());
                    if (isIsolated) {
                        isolatedCount++;
                    }
                    // North and east edges in one cell, or an east edge over a north edge
                    // below-right, both count toward index 5 of the primary vector.
                    if (keyItem.isNorthEdge() && keyItem.isEastEdge()) {
                        northEastTallRunCount++;
                    }
                    if (keyItem.isEastEdge() && keyItemBottomRight != null && keyItemBottomRight.isNorthEdge()) {
                        northEastTallRunCount++;
                    }
                    // A north edge beside an east edge on the left, or an east edge above a north
                    // edge, both feed northToWestTallRunCount.
                    if (keyItem.isNorthEdge() && keyItemLeft != null && keyItemLeft.isEastEdge()) {
                        northToWestTallRunCount++;
                    }
                    if (keyItem.isEastEdge() && keyItemBottom != null && keyItemBottom.isNorthEdge()) {
                        northToWestTallRunCount++;
                    }
                    if (keyItem.isWestEdge() && keyItem.isSouthEdge()) {
                        southWestWideRunCount++;
                    }
                    // West/south pairings with the left neighbour, split by which edge sits on
                    // which cell; the split later breaks ties in the letter choice.
                    if (keyItem.isWestEdge() && keyItemLeft != null && keyItemLeft.isSouthEdge()) {
                        westToSouthTallRunCount++;
                    }
                    if (keyItem.isSouthEdge() && keyItemLeft != null && keyItemLeft.isWestEdge()) {
                        southToWestTallRunCount++;
                    }
                    // The same pairings with the cell below, kept apart so that they can decide
                    // between L and R at the end of the cascade.
                    if (keyItem.isWestEdge() && keyItemBottom != null && keyItemBottom.isSouthEdge()) {
                        westCount++;
                    }
                    if (keyItem.isSouthEdge() && keyItemBottom != null && keyItemBottom.isWestEdge()) {
                        southCount++;
                    }
                    // Three patterns feed northWestWideRunCount: both edges in one cell, a north
                    // edge over a west edge below-left, and a west edge over a north edge below.
                    if (keyItem.isNorthEdge() && keyItem.isWestEdge()) {
                        northWestWideRunCount++;
                    }
                    if (keyItem.isNorthEdge() && keyItemBottomLeft != null && keyItemBottomLeft.isWestEdge()) {
                        northWestWideRunCount++;
                    }
                    if (keyItem.isWestEdge() && keyItemBottom != null && keyItemBottom.isNorthEdge()) {
                        northWestWideRunCount++;
                    }
                    // Four patterns feed eastWestWideRunCount: both edges in one cell, or an east
                    // or west edge paired with the other edge on the cell below, below-left or
                    // left.
                    if (keyItem.isEastEdge() && keyItem.isWestEdge()) {
                        eastWestWideRunCount++;
                    }
                    if (keyItem.isEastEdge() && keyItemBottom != null && keyItemBottom.isWestEdge()) {
                        eastWestWideRunCount++;
                    }
                    if (keyItem.isEastEdge() && keyItemBottomLeft != null && keyItemBottomLeft.isWestEdge()) {
                        eastWestWideRunCount++;
                    }
                    if (keyItem.isWestEdge() && keyItemLeft != null && keyItemLeft.isEastEdge()) {
                        eastWestWideRunCount++;
                    }
                    // Four north/south patterns: both edges in one cell, north over south below or
                    // below-right, and south over north below-right.
                    if (keyItem.isNorthEdge() && keyItem.isSouthEdge()) {
                        northSouthWideRunCount++;
                    }
                    if (keyItem.isNorthEdge() && keyItemBottom != null && keyItemBottom.isSouthEdge()) {
                        northSouthWideRunCount++;
                    }
                    if (keyItem.isNorthEdge() && keyItemBottomRight != null && keyItemBottomRight.isSouthEdge()) {
                        northSouthWideRunCount++;
                    }
                    if (keyItem.isSouthEdge() && keyItemBottomRight != null && keyItemBottomRight.isNorthEdge()) {
                        northSouthWideRunCount++;
                    }
                    // Four east/south patterns: both edges in one cell, or an east edge with a
                    // south edge on the left, below or below-right.
                    if (keyItem.isEastEdge() && keyItem.isSouthEdge()) {
                        eastSouthWideRunCount++;
                    }
                    if (keyItem.isEastEdge() && keyItemLeft != null && keyItemLeft.isSouthEdge()) {
                        eastSouthWideRunCount++;
                    }
                    if (keyItem.isEastEdge() && keyItemBottom != null && keyItemBottom.isSouthEdge()) {
                        eastSouthWideRunCount++;
                    }
                    if (keyItem.isEastEdge() && keyItemBottomRight != null && keyItemBottomRight.isSouthEdge()) {
                        eastSouthWideRunCount++;
                    }

                }
            }
            // Closes a north run that lasts to the last row scanned in the column.
            if (inTallColumnNorthRun) {
                northRunCount++;
            }
        }

        // Stays empty when no cell had a flag; it then yields letter code 0.
        String diag = "";
        // The bounds leave their sentinels only after a flagged cell was seen, so the half split
        // runs only on a real box.
        if (right != -99 && left != -99) {
            // Midpoints of the column and row ranges; for example, columns 2..7 give diaX = 5 / 2
            // + 2 = 4.5, so column 4 lands only in the lower half, whereas a midpoint of exactly
            // 4.0 would put column 4 in both halves.
            float diaX = (left - top) / 2f + top;
            float diaY = (right - bottom) / 2f + bottom;
            int tallColumnNorthRunTopHalf = 0;
            int tallRowNorthRunTopHalf = 0;
            int wideRowEastRunLeftHalf = 0;
            int wideRowEastRunRightHalf = 0;
            int wideRowSingleToggleLeftHalf = 0;
            int wideRowSingleToggleRightHalf = 0;
            // The second scan walks rows bottom..right and columns top..left, the box found above,
            // and splits counts by the midpoints.
            for (int wideRow = bottom; wideRow <= right; wideRow++) {
                for (int tallColumn = top; tallColumn <= left; tallColumn++) {
                    String key = Key.coordinateKey(tallColumn, wideRow);
                    String keyLeft = Key.coordinateKey(tallColumn - 1, wideRow);
                    String keyBottom = Key.coordinateKey(tallColumn, wideRow - 1);
                    String keyBottomLeft = Key.coordinateKey(tallColumn - 1, wideRow - 1);
                    Key keyItem = hashMap.get(key);
                    Key keyItemBottom = null;
                    if (hashMap.containsKey(keyBottom)) {
                        keyItemBottom = hashMap.get(keyBottom);
                    }
                    Key keyItemLeft = null;
                    if (hashMap.containsKey(keyLeft)) {
                        keyItemLeft = hashMap.get(keyLeft);
                    }
                    Key keyItemBottomLeft = null;
                    if (hashMap.containsKey(keyBottomLeft)) {
                        keyItemBottomLeft = hashMap.get(keyBottomLeft);
                    }
                    // North edges are split by column half.
                    if (tallColumn <= diaX && keyItem.isNorthEdge()) {
                        tallColumnNorthRunTopHalf++;
                    }
                    if (tallColumn >= diaX && keyItem.isNorthEdge()) {
                        tallRowNorthRunTopHalf++;
                    }
                    // East edges and isolated toggles are split by row half, using the same
                    // isolation test as the first scan.
                    if (wideRow <= diaY) {
                        if (keyItem.isEastEdge()) {
                            wideRowEastRunLeftHalf++;
                        }
                        boolean isIsolated = keyItem.isToggled() &&
                                !keyItem.isEastEdge() && !keyItem.isNorthEdge() && !keyItem.isWestEdge() &&
                                (keyItemBottom == null || !keyItemBottom.isNorthEdge() && !keyItemBottom.isSouthEdge()) &&
                                (keyItemLeft == null || !keyItemLeft.isEastEdge() && !keyItemLeft.isSouthEdge()) &&
                                (keyItemBottomLeft == null || !keyItemBottomLeft.isWestEdge());
                        if (isIsolated) {
                            wideRowSingleToggleLeftHalf++;
                        }
                    }
                    if (wideRow >= diaY) {
                        if (keyItem.isEastEdge()) {
                            wideRowEastRunRightHalf++;
                        }
                        boolean isIsolated = keyItem.isToggled() &&
                                !keyItem.isEastEdge() && !keyItem.isNorthEdge() && !keyItem.isWestEdge() &&
                                (keyItemBottom == null || !keyItemBottom.isNorthEdge() && !keyItemBottom.isSouthEdge()) &&
                                (keyItemLeft == null || !keyItemLeft.isEastEdge() && !keyItemLeft.isSouthEdge()) &&
                                (keyItemBottomLeft == null || !keyItemBottomLeft.isWestEdge());
                        if (isIsolated) {
                            wideRowSingleToggleRightHalf++;
                        }
                    }
                }
            }
            // When the north-edge halves differ, the largest of the four half counts picks the
            // letter, with ties settled in the order L, R, T, B; for example, counts 3, 1, 3, 0
            // give L.
            if (tallColumnNorthRunTopHalf != tallRowNorthRunTopHalf) {
                //hier betrachten wir die Verteilung auf die Hälften
                if (Math.max(Math.max(Math.max(tallColumnNorthRunTopHalf, tallRowNorthRunTopHalf), wideRowEastRunLeftHalf), wideRowEastRunRightHalf) == tallColumnNorthRunTopHalf) {
                    diag = "L";
                } else if (Math.max(Math.max(Math.max(tallColumnNorthRunTopHalf, tallRowNorthRunTopHalf), wideRowEastRunLeftHalf), wideRowEastRunRightHalf) == tallRowNorthRunTopHalf) {
                    diag = "R";
                } else if (Math.max(Math.max(Math.max(tallColumnNorthRunTopHalf, tallRowNorthRunTopHalf), wideRowEastRunLeftHalf), wideRowEastRunRightHalf) == wideRowEastRunLeftHalf) {
                    diag = "T";
                } else {
                    diag = "B";
                }
            } else if (wideRowEastRunLeftHalf > wideRowEastRunRightHalf) {
                diag = "T";
            } else if (wideRowEastRunLeftHalf < wideRowEastRunRightHalf) {
                diag = "B";
            } else {
                if (wideRowSingleToggleLeftHalf > wideRowSingleToggleRightHalf) {
                    diag = "T";
                } else if (wideRowSingleToggleLeftHalf < wideRowSingleToggleRightHalf) {
                    diag = "B";
                } else {
                    if (westToSouthTallRunCount > southToWestTallRunCount) {
                        diag = "T";
                    } else if (westToSouthTallRunCount < southToWestTallRunCount) {
                        diag = "B";
                    } else {
                        if (westCount > southCount) {
                            diag = "L";
                        } else if (westCount < southCount) {
                            diag = "R";
                        } else {
                            diag = "C";
                        }
                    }
                }
            }
        }
        // Counts runs of east edges along each row, closing a run when a non-east cell follows or
        // the row ends; as in the column scan, missing cells do not break a run.
        int wideRowEastRunTotal = 0;
        for (int wideRow = 0; wideRow <= gridHeight; wideRow++) {
            boolean wideRowEastRun = false;
            for (int tallColumn = 0; tallColumn <= gridWidth; tallColumn++) {
                String key = Key.coordinateKey(tallColumn, wideRow);
                if (hashMap.containsKey(key)) {
                    Key keyItem = hashMap.get(key);
                    if (!keyItem.isEastEdge() && wideRowEastRun) {
                        wideRowEastRunTotal++;
                    }
                    wideRowEastRun = keyItem.isEastEdge();
                }
            }
            if (wideRowEastRun) {
                wideRowEastRunTotal++;
            }
        }

        int diagonalWestRunTotal = 0;
        // Walks diagonals that rise to the right: each starts at row 0 and a column from gridWidth
        // down to -gridWidth + 1, then steps column and row together until either one leaves the
        // grid. With gridWidth 3 the start columns are 3 down to -2, and negative columns simply
        // miss in the map.
        for (int diagonalStartRow = gridWidth; diagonalStartRow > -gridWidth; diagonalStartRow--) {
            int diagonalRowOffset = 0;
            boolean diagonalWestRun = false;

            for (int diagonalColumn = diagonalStartRow; diagonalRowOffset <= gridHeight && diagonalColumn <= gridWidth; diagonalColumn++, diagonalRowOffset++) {
                String key = Key.coordinateKey(diagonalColumn, diagonalRowOffset);
                if (hashMap.containsKey(key)) {
                    Key keyItem = hashMap.get(key);
                    if (!keyItem.isWestEdge() && diagonalWestRun) {
                        diagonalWestRunTotal++;
                    }
                    diagonalWestRun = keyItem.isWestEdge();
                }
            }
            if (diagonalWestRun) {
                diagonalWestRunTotal++;
            }
        }

        int diagonalSouthRunTotal = 0;
        // Walks anti-diagonals from start columns 2 * gridWidth down to 0: each step adds a row
        // and removes a column until the column drops below 0 or the row passes gridHeight, and
        // south-edge runs are counted as above.
        for (int diagonalStartColumn = gridWidth * 2; diagonalStartColumn >= 0; diagonalStartColumn--) {
            boolean diagonalSouthRun = false;
            int diagonalRow = 0;
            for (int diagonalColumn = diagonalStartColumn; diagonalRow <= gridHeight && diagonalColumn >= 0; diagonalRow++, diagonalColumn--) {
                String key = Key.coordinateKey(diagonalColumn, diagonalRow);
                if (hashMap.containsKey(key)) {
                    Key keyItem = hashMap.get(key);
                    if (!keyItem.isSouthEdge() && diagonalSouthRun) {
                        diagonalSouthRunTotal++;
                    }
                    diagonalSouthRun = keyItem.isSouthEdge();
                }
            }
            if (diagonalSouthRun) {
                diagonalSouthRunTotal++;
            }
        }

        // Char arithmetic turns the letter into its offset from 'A': B = 1, C = 2, L = 11, R = 17
        // and T = 19, while an empty letter leaves 0.
        int diagCode = 0;
        if (diag.length() > 0) {
            diagCode = diag.substring(0, 1).toCharArray()[0] - 65;
        }
        // Index 13 holds the letter code; updateDebugText compares it apart from indices 0 to 12.
        int[] outputPoints = new int[14];

        outputPoints[0] = isolatedCount;
        outputPoints[1] = wideRowEastRunTotal;
        outputPoints[2] = northRunCount;
        outputPoints[3] = diagonalWestRunTotal;
        outputPoints[4] = diagonalSouthRunTotal;
        outputPoints[5] = northEastTallRunCount + northToWestTallRunCount;
        outputPoints[6] = eastWestWideRunCount;
        outputPoints[7] = eastSouthWideRunCount;
        outputPoints[8] = northWestWideRunCount;
        outputPoints[9] = northSouthWideRunCount;
        outputPoints[10] = westCount + southCount;
        outputPoints[11] = westToSouthTallRunCount + southToWestTallRunCount;
        outputPoints[12] = southWestWideRunCount;
        outputPoints[13] = diagCode;
        // The second vector merges pair counts into the run totals: for example, index 1 is the
        // east-run total plus both left-neighbour west/south pairings, and index 5 is fixed at 0.
        return new Object[]{outputPoints, new int[]{isolatedCount, wideRowEastRunTotal + westToSouthTallRunCount + southToWestTallRunCount,
                northRunCount + westCount + southCount, diagonalWestRunTotal + northToWestTallRunCount,
                diagonalSouthRunTotal + northEastTallRunCount, 0, eastWestWideRunCount + northToWestTallRunCount,
                eastSouthWideRunCount + northEastTallRunCount, northWestWideRunCount + northToWestTallRunCount,
                northSouthWideRunCount + northEastTallRunCount, westCount + southCount,
                westToSouthTallRunCount + southToWestTallRunCount, southWestWideRunCount, diagCode}};
    }

    /**
     * Cancels the previous task with interruption, if there is one. Each call builds a new
     * executor and shuts it down right after submitting, which refuses further work but lets the
     * submitted task run before the thread ends.
     */
    public static void startDebugTask(DrawSymbolView drawSymbolView, int code) {
        if(pendingTask != null){
            pendingTask.cancel(true);
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        pendingTask = executor.submit(new SymbolDrawTask(drawSymbolView, code));
        executor.shutdown();
    }

    /**
     * Orders by index 1, then 3, then 2, then 0; for example, {5,2,9,1} sorts before {0,2,9,4}
     * because index 1 ties and index 3 decides (1 < 4).
     */
    private static int compareFeatureVectors(int[] p1, int[] p2) {
        if (p1[1] != p2[1]) {
            return Integer.compare(p1[1], p2[1]);
        }
        if (p1[3] != p2[3]) {
            return Integer.compare(p1[3], p2[3]);
        }
        if (p1[2] != p2[2]) {
            return Integer.compare(p1[2], p2[2]);
        }
        return Integer.compare(p1[0], p2[0]);
    }

    /**
     * Returns early, without touching the favorites, when the primary vector is unchanged;
     * otherwise it scores every reference row and rebuilds both the favorites and the debug text.
     */
    private static void updateDebugText(DrawSymbolView drawSymbolView, int code) {
        Object[] output = computeFeatures(drawSymbolView.getSymbolDrawingEditorPointsToSearchFor(), drawSymbolView.getNumberOfColumns(), drawSymbolView.getNumberOfRows());
        int[] inputPoints = (int[]) output[0];
        int[] inputPointsWithAmb = (int[]) output[1];

        if (Arrays.equals(lastFeatures, inputPoints)) {
            return;
        }
        lastFeatures = inputPoints;
        KeyEditDialog.clearFavoritesFor();

        // Loaded only once: loadSymbolData assigns a list even when it fails, so an empty result
        // is not retried here.
        if (symbolData == null) {
            loadSymbolData();
        }
        // Caps both the favorites added and the codes listed at 100.
        int maxReportEnties = 100;

        // Rows are allocated with length 3, but each one is replaced below by a 4-entry row.
        int[][] scoring = new int[symbolData.size()][3];
        // Prefixes the character for a positive code, so 65 gives "A: "; a code of 0 or less gives
        // no prefix.
        String text = code > 0 ? (char) code + ": " : "";
        StringBuilder debugPoints = new StringBuilder();
        StringBuilder debugPointsWithAmb = new StringBuilder();

        for (int iSymbolDataSet = 0; iSymbolDataSet < symbolData.size(); iSymbolDataSet++) {
            int[] expectedPoints = (int[]) symbolData.get(iSymbolDataSet);
            // Element 0 of a reference row is its symbol code, and feature i is compared with
            // element i + 1.
            int symbolCode = expectedPoints[0];
            int matches = 0;
            int wMatches = 0;
            // Only indices 0 to 12 enter the distances, and only where the row is long enough, so
            // a short row adds less.
            for (int iPointType = 0; iPointType < 13; iPointType++) {
                if (expectedPoints.length > iPointType + 1 && inputPoints[iPointType] != expectedPoints[iPointType + 1]) {
                    // matches grows by each absolute difference, making it an L1 distance in which
                    // lower means closer.
                    matches += Math.abs(inputPoints[iPointType] - expectedPoints[iPointType + 1]);
                    // For the row of the requested code, records the index of each differing
                    // primary feature.
                    if (symbolCode == code) {
                        debugPoints.append(",");
                        debugPoints.append(iPointType);
                    }
                }
                if (expectedPoints.length > iPointType + 1 && inputPointsWithAmb[iPointType] != expectedPoints[iPointType + 1]) {
                    wMatches += Math.abs(inputPointsWithAmb[iPointType] - expectedPoints[iPointType + 1]);
                    // Records the index, the computed value after E and the stored value after F,
                    // so ",3E2F4" means index 3 computed 2 against a stored 4.
                    if (symbolCode == code) {
                        debugPointsWithAmb.append(",");
                        debugPointsWithAmb.append(iPointType);
                        debugPointsWithAmb.append("E");
                        debugPointsWithAmb.append(inputPointsWithAmb[iPointType]);
                        debugPointsWithAmb.append("F");
                        debugPointsWithAmb.append(expectedPoints[iPointType + 1]);
                    }
                }
            }
            if (symbolCode == code) {
                text += debugPoints + "|" + debugPointsWithAmb;
            }
            // Rows without element 14 keep quadDiff at 99.
            int quadDiff = 99;
            if (expectedPoints.length > 14) {
                quadDiff = Math.abs(inputPoints[13] - expectedPoints[14]);
            }
            if (scoring.length > iSymbolDataSet) {
                // Score row: the code, the smaller of the two distances, the letter difference and
                // the primary distance; IntArrayComparator decides which of these entries order
                // the sort.
                scoring[iSymbolDataSet] = new int[]{symbolCode, Math.min(matches, wMatches), quadDiff, matches};
            }
            if (symbolCode == code) {
                // Appends both distances for the requested code, separated by a section sign.
                text += "=" + matches + "\u00a7" + wMatches;
            }
        }

        Arrays.sort(scoring, new IntArrayComparator());

        text += "||";
        // Takes up to 100 sorted rows in order as favorites and appends each one as
        // ",code(letterDiff)".
        for (int i = 0; i < maxReportEnties && i < scoring.length; i++) {
            KeyEditDialog.addFavoriteCode(scoring[i][0]);
            text += "," + scoring[i][0] + "(" + scoring[i][2] + ")";
        }

        drawSymbolView.setDebugText(text);
    }

    /**
     * Replaces the list before reading, so each call reloads from scratch. Without an app context
     * the list stays empty; on an IOException the stack trace is printed and the rows read so far
     * remain.
     */
    public static void loadSymbolData() {
        try {
            symbolData = new ArrayList();
            Context context = KDHolder.getAppContext();
            if (context != null) {
                // ISO-8859-1 maps each byte of the asset to one char.
                InputStreamReader is = new InputStreamReader(context.getAssets().open("draw_symbol_data.txt"), StandardCharsets.ISO_8859_1);
                BufferedReader reader = new BufferedReader(is);

                String line;
                while ((line = reader.readLine()) != null) {
                    // Fields are separated by dots, the -1 limit keeps trailing empty fields, and
                    // FileUtils.parseIntArray turns the fields into the row's int[].
                    symbolData.add(FileUtils.parseIntArray(line.split("\\.", -1)));
                }

                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
