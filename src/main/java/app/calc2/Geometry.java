package app.calc2;

import java.util.ArrayList;
import java.util.List;

import app.core.DesignerApp;
import app.core.KeyboardDatabase;
import app.keyboard.GridRow;
import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardKey;
import app.keyboard.Member;
import app.keyboard.PageLayout;

/**
 * Distances and directions of glide moves, the letter-pair paths of the current mode's keys, and
 * the glide flags (swipe on, shift, auto space). All state is static.
 */
public abstract class Geometry {

    /**
     * Number of direction sectors; sector 0 points right and they count counter-clockwise.
     */
    private static final int SECTORS = 8;

    private static boolean swipeEnabled = false;
    private static boolean shiftOn = false;
    private static boolean autoSpace = true;

    public static int distanceBetween(int x1, int y1, int x2, int y2) {
        return (int) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Direction sector of the move from (x1, y1) to (x2, y2), 0..7. A scale above 0 multiplies the
     * horizontal part first, so the angle is taken in key units (scale = unit height / unit width).
     * Screen y grows downwards, so "up" is sector 2.
     */
    public static int sectorBetween(float x1, float y1, float x2, float y2, float scale) {
        double dx = (x2 - x1) * (scale > 0 ? scale : 1.0F);
        double dy = y1 - y2;
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) angle += 360;
        return (int) Math.round(angle / (360.0 / SECTORS)) % SECTORS;
    }

    /**
     * The two sectors with the second moved by a full turn where that brings it nearer, so the
     * difference of the pair is the turn between them: (1, 7) gives {1, -1}.
     */
    public static int[] sectorRange(int first, int second) {
        int s = second;
        if (s - first > SECTORS / 2) s -= SECTORS;
        else if (first - s > SECTORS / 2) s += SECTORS;
        return new int[] { first, s };
    }

    /**
     * Rebuilds the letter-pair paths of the current mode in the background.
     */
    public static void update() {
        Member member = KeyboardDatabase.getCurrentSelectedKey();
        if (member != null)
            DesignerApp.runInBackground(new SuggestionRunnable(member));
    }

    /**
     * Gives every key of the member's design that types one letter a path from every such key,
     * itself included (double letters). Each path is kept by its end key under the letter pair.
     */
    public static void process(Member member) {
        if (member == null || member.getOwner() == null) return;
        KeyboardDesign design = member.getOwner();
        List<PageLayout> letterKeys = new ArrayList<PageLayout>();
        List<String> letters = new ArrayList<String>();
        for (GridRow row : design.getKeyRows()) {
            for (PageLayout key : (List<PageLayout>) row.getItems2()) {
                KeyboardKey function = key.findPrimaryTextKey(member);
                if (function == null || function.getOutput().toString().length() != 1) continue;
                letterKeys.add(key);
                letters.add(function.getOutput().toString().toLowerCase());
            }
        }
        for (int i = 0; i < letterKeys.size(); i++) {
            for (int j = 0; j < letterKeys.size(); j++) {
                String pair = letters.get(i) + letters.get(j);
                letterKeys.get(j).addPath(new PathNode(letterKeys.get(i), letterKeys.get(j), pair), pair);
            }
        }
    }

    public static boolean isShiftActive() {
        return shiftOn;
    }

    public static void setShiftOn() {
        shiftOn = true;
    }

    public static void setShiftOff() {
        shiftOn = false;
    }

    public static boolean isAutoSpaceEnabled() {
        return autoSpace;
    }

    public static boolean isSwipeActive() {
        return swipeEnabled;
    }

    public static void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }
}
