/*
 * Keeps the settings, geometry and touch handling of a horizontal strip that shows the current
 * editor text as alternating gap runs and character runs. computeItemSize and then layout turn the
 * percentage settings and host metrics into pixel bounds. reloadItems uses these bounds to rebuild
 * the shared items list around scrollPosition, and the touch handlers use them for hit tests. A
 * gesture starts at onTouchDown, which records the press and clears the consumed flag; drags
 * scroll the strip or post messages 32 and 33, and the release posts 30, 51, 31 or 34 to
 * KeyboardHandler. handleUpperItem and handleLowerItem map a run to its configured action, which
 * fires at most once per gesture, and toJson and loadFromJson store the settings under four-letter
 * keys.
 */
package app.keyboard;

import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import de.renrivia.keyboarddesigner.EditorConnector;

import java.util.Vector;

import app.core.CodePoint;
import app.core.DesignerApp;
import app.core.FileUtils;
import app.core.KeySequence;
import app.core.StringResources;
import app.core.StyleHelper;
import app.core.TextState;
import app.res.KeyboardHandler;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CandidateStrip: die horizontale Vorschauleiste über der Tastatur.
 */
public class CandidateStrip {

    /**
     * Left X where item placement starts; layout copies it from the host's side width and
     * reloadItems adds it to the scroll offset when placing runs.
     */
    private float viewportStart;
    /**
     * Full host width; rightBound and pageItemCount are derived from it in layout.
     */
    private float viewWidth;

    /** Laufende X-Position beim Anordnen der Einträge. */
    private float scrollX;
    /**
     * Left edge of the inner area, one side margin (itemSize * lowerWidth / 100) right of
     * viewportStart; it is only read through its getter.
     */
    private float leftBound;
    /**
     * Right edge of the inner area, one side margin left of viewWidth; the button zones are
     * measured leftwards from here.
     */
    private float rightBound;
    /**
     * itemsStart and itemsEnd form the vertical inner band, one side margin inside contentOffset
     * and contentBottom; the label Y positions lie between them.
     */
    private float itemsStart;
    private float itemsEnd;
    /**
     * Start of the rightmost button zone; a release whose down and up X both lie at or beyond it
     * posts message 30.
     */
    private float overflowStart;
    /**
     * Right cut-off for runs: reloadItems drops every run except the first whose left edge lies
     * beyond it.
     */
    private float leadingLimit;
    /**
     * Start of the zone left of the overflow button, which onTouchUp maps to message 51 for
     * password input; in that case it also replaces overflowStart in the maxScrollIndex formula.
     */
    private float trailingLimit;
    /**
     * One side margin left of trailingLimit; it is only exposed through getMinBound.
     */
    private float minBound;
    /**
     * Vertical touch band: onTouchDown ignores presses with Y above contentOffset or below
     * contentBottom, which is contentOffset plus itemSize.
     */
    private float contentOffset;
    private float contentBottom;

    /**
     * Strip height in pixels, set by computeItemSize; layout derives the side margin from it and
     * onDrag uses half of it as the vertical swipe threshold.
     */
    private int itemSize;
    /**
     * Press position of the current gesture, compared with later X values to decide whether the
     * finger stayed within one character width.
     */
    private int touchDownX;
    private int touchDownY;
    /**
     * Run under the finger at press time, or null when the press hit no run; taps and swipes act
     * only while the finger is over a run of the same group.
     */
    private TextRun pressedItem;
    /**
     * X of the previous drag event, so each onDrag call scrolls by the movement since the last
     * event rather than since the press.
     */
    private int lastTouchX;
    /**
     * Caret index remembered by a tap on a character run, or -1 for none; reloadItems marks the
     * gap at this index, and clearSelection collapses the editor selection onto it.
     */
    private int selectedIndex = -1;
    /**
     * While true, scrollToSelected leaves the scroll position alone.
     */
    private boolean busy = false;
    /**
     * Set once an action has fired in the current gesture; onDrag, onTouchUp and
     * dispatchItemAction then return early until the next accepted onTouchDown clears it.
     */
    private boolean consumed;
    /**
     * True from an accepted press until the release.
     */
    private boolean dragging = false;
    /**
     * labelMidY sits near the middle of the inner band, labelTopY halfway between itemsStart and
     * labelMidY, and labelBaseY halfway between labelMidY and itemsEnd.
     */
    private float labelMidY;
    private float labelTopY;
    private float labelBaseY;
    /**
     * Number of item pitches needed to cover viewWidth, rounded up; reloadItems reads up to twice
     * this many characters past the scroll position, or exactly this many in preview mode.
     */
    private int pageItemCount;
    /**
     * Whole item pitches that fit left of the button zone, minus one; scrollToPosition subtracts
     * it so that the target index lands near the right edge instead of the left.
     */
    private int maxScrollIndex;
    /**
     * Pixel width of one character plus one gap, used to convert between scrollPosition units and
     * pixels.
     */
    private float itemPitch;
    /**
     * Passed to updateTextSize on both fallback paints in layout.
     */
    private int textColor;
    /**
     * Fractional text index shown at the left edge; onDrag keeps it between 0 and the text length.
     */
    private float scrollPosition = 0.0f;
    /**
     * Toggled by toggleFlipped, which also redraws the strip, and cleared by clearFlipped.
     */
    private boolean flipped = false;
    private boolean compact;
    /** Wirksame Vordergrund-Farbe nach layout(). */
    private FillStyle fallbackForeground;
    /** Wirksame Sonder-Farbe nach layout(). */
    private FillStyle fallbackSpecial;

    /**
     * Runs on display, in left-to-right order; reloadItems replaces the contents in place, so any
     * holder of getItemList sees the same Vector change.
     */
    private final Vector items = new Vector();
    /**
     * Action per run kind and swipe direction: 1 calls deleteCharAt, 2 toggleCaseAt, 3
     * insertSuggestion, and any other value does nothing in dispatchItemAction.
     */
    private int chUpperFirst;
    private int chDownFirst;
    private int cuUpperFirst;
    private int cuDownFirst;
    /**
     * Sizes in percent: height of the host unit height, charWidth and upperWidth of the host unit
     * width, lowerWidth of itemSize as side margin, and fontSize of the base font size.
     */
    private int height;
    private int charWidth;
    private int lowerWidth;
    private int upperWidth;
    private int fontSize;
    /**
     * When 0, buildTitleText returns the off title instead of the size summary.
     */
    private int usage;
    /**
     * Optional paints: a null value falls back to a host color in the matching getter, except
     * foreground and special, which fall back to the paints layout stores.
     */
    private FillStyle charPaint;
    private FillStyle boxPaint;
    private FillStyle foregroundPaint;
    private FillStyle specialPaint;
    private FillStyle ccPaint;
    /**
     * toJson writes this paint without a null check, so it must be set before saving; the short
     * constructor supplies one, and loadFromJson keeps the old value when its key is missing.
     */
    private FillStyle cuPaint;

    /**
     * Sequences kept per kind and direction; only the och and ocu ones reach dispatchItemAction,
     * as its symbols argument.
     */
    private KeySequence schUpper;
    private KeySequence schDown;
    private KeySequence scuUpper;
    private KeySequence scuDown;
    private KeySequence ochUpper;
    private KeySequence ochDown;
    private KeySequence ocuUpper;
    private KeySequence ocuDown;
    /**
     * Supplies metrics, colors and the word bar position; layout, touch handling and the paint
     * getters all dereference it.
     */
    private KeyboardDesign host;

    public CandidateStrip(
            int height,
            int charWidth,
            int lowerWidth,
            int upperWidth,
            int fontSize,
            int usage,
            FillStyle charPaint,
            FillStyle boxPaint,
            FillStyle foregroundPaint,
            FillStyle specialPaint,
            FillStyle ccPaint,
            FillStyle cuPaint,
            int chUpperFirst,
            int chDownFirst,
            int cuUpperFirst,
            int cuDownFirst,
            KeySequence schUpper,
            KeySequence schDown,
            KeySequence scuUpper,
            KeySequence scuDown,
            KeySequence ochUpper,
            KeySequence ochDown,
            KeySequence ocuUpper,
            KeySequence ocuDown,
            KeyboardDesign host) {
    // Only stores the settings; no pixel geometry exists until computeItemSize and then layout
    // have run.
    this.height = height;
    this.charWidth = charWidth;
    this.lowerWidth = lowerWidth;
    this.upperWidth = upperWidth;
    this.fontSize = fontSize;
    this.usage = usage;
    this.charPaint = charPaint;
    this.boxPaint = boxPaint;
    this.foregroundPaint = foregroundPaint;
    this.specialPaint = specialPaint;
    this.ccPaint = ccPaint;
    this.cuPaint = cuPaint;
    this.chUpperFirst = chUpperFirst;
    this.chDownFirst = chDownFirst;
    this.cuUpperFirst = cuUpperFirst;
    this.cuDownFirst = cuDownFirst;
    this.schUpper = schUpper;
    this.schDown = schDown;
    this.scuUpper = scuUpper;
    this.scuDown = scuDown;
    this.ochUpper = ochUpper;
    this.ochDown = ochDown;
    this.ocuUpper = ocuUpper;
    this.ocuDown = ocuDown;
    this.host = host;
}

    CandidateStrip(KeyboardDesign host) {
        // Defaults are height 100, charWidth 100, lowerWidth 8, upperWidth 50, fontSize 100, usage
        // 1, and all action types 0; of the paints only cuPaint is set.
        this(100, 100, 8, 50, 100, 1, null, null, null, null, null, new FillStyle(), 0, 0, 0, 0,
                null, null, null, null, null, null, null, null, host);
    }

    /** Beispiel-Einträge für die Vorschau der Leiste. */
    public static Vector createDefaultItems(CandidateStrip candidateStrip) {
        // Seven sample runs alternate gap and character, with three fixed code points; only the
        // last gap gets true as its first flag.
        Vector defaultItems = new Vector();
        defaultItems.add(new TextRun(candidateStrip, 0, 2, false, false));
        defaultItems.add(new TextRun(candidateStrip, new CodePoint(75), 1, 2, false));
        defaultItems.add(new TextRun(candidateStrip, 0, 2, false, false));
        defaultItems.add(new TextRun(candidateStrip, new CodePoint(101), 1, 2, false));
        defaultItems.add(new TextRun(candidateStrip, 0, 2, false, false));
        defaultItems.add(new TextRun(candidateStrip, new CodePoint(111), 1, 2, false));
        defaultItems.add(new TextRun(candidateStrip, 0, 2, true, false));
        // Each setHorizontalRange call returns the X where the next run begins, so the runs are
        // laid out end to end starting at 0.
        int popLeft = 0;
        for (TextRun item : (Vector<TextRun>) defaultItems) {
            popLeft = (int) (item.setHorizontalRange((float) popLeft));
        }
        return defaultItems;
    }

    /* (package) */
    static Vector getItems(CandidateStrip candidateStrip) {
        // Returns the live list, not a copy; these static accessors give the anonymous Thread
        // subclass in reloadItems access to the fields.
        return candidateStrip.items;
    }

    /* (package) */
    static int peekSelectedIndex(CandidateStrip candidateStrip) {
        return candidateStrip.selectedIndex;
    }

    /* (package) */
    static float peekScrollPosition(CandidateStrip candidateStrip) {
        return candidateStrip.scrollPosition;
    }

    /* (package) */
    static int peekPageItemCount(CandidateStrip candidateStrip) {
        return candidateStrip.pageItemCount;
    }

    /* (package) */
    static float peekItemPitch(CandidateStrip candidateStrip) {
        return candidateStrip.itemPitch;
    }

    /* (package) */
    static float peekScrollX(CandidateStrip candidateStrip) {
        return candidateStrip.scrollX;
    }

    /* (package) */
    static float peekViewportStart(CandidateStrip candidateStrip) {
        return candidateStrip.viewportStart;
    }

    /* (package) */
    static void assignScrollPosition(CandidateStrip candidateStrip, float scrollPos) {
        candidateStrip.scrollPosition = scrollPos;
    }

    /* (package) */
    static void assignScrollX(CandidateStrip candidateStrip, float scrollX) {
        candidateStrip.scrollX = scrollX;
    }

    private float scaledFontSize() {
        // Unscaled pixel font size, e.g. base 20 with fontSize 150 gives 30; layout divides it by
        // StyleHelper.density.
        return host.getBaseFontSize() * fontSize / 100.0f;
    }

    /**
     * Each check ends the gesture when it matches, so at most one message is posted per release.
     */
    public void onTouchUp(int mouseX, int mouseY) {
        dragging = false;
        if (consumed) {
            return;
        }
        // The press must also have started in the button zone, so a drag that merely ends there
        // posts nothing.
        if (mouseX >= overflowStart && touchDownX >= overflowStart) {
            DesignerApp.vibrateKey();
            DesignerApp.playKeySound(null, null, 0);
            KeyboardHandler.sendMessage(30);
            return;
        }
        // trailingLimit lies left of overflowStart, so this test also covers the overflow zone;
        // the earlier check makes the overflow button win there.
        if (mouseX >= trailingLimit && touchDownX >= trailingLimit &&
                DesignerApp.getEditor().isPasswordInput()) {
            DesignerApp.vibrateKey();
            DesignerApp.playKeySound(null, null, 0);
            KeyboardHandler.sendMessage(51);
            return;
        }
        TextRun currentItem = itemAt(mouseX, mouseY);
        // Within one character width counts as a tap, e.g. charWidthPx 40, down at 100, up at 130:
        // |100 - 130| = 30 < 40.
        boolean isStationary = (Math.abs(touchDownX - mouseX) < getCharWidthPx());

        // A tap fires only if the run under the release shares its group with the run pressed, so
        // sliding from one character to the next does nothing.
        if (currentItem == null || !currentItem.isSameGroup(pressedItem) || !isStationary) {
            return;
        }

        if (currentItem.getKind() == 1) {
            int currentId = TextState.current();
            // The first tap remembers the caret index only when there is no remembered index and
            // the selection is empty; otherwise the tap forgets it.
            if (selectedIndex == -1 && TextState.selectionStart(currentId) == TextState.selectionEnd(currentId)) {
                selectedIndex = TextState.selectionStart(currentId);
            } else {
                selectedIndex = -1;
            }
            DesignerApp.vibrateKey();
            DesignerApp.playKeySound(null, null, 0);
            KeyboardHandler.sendMessage(31, currentItem.getGroupId(), 0, null);
            return;
        }

        // Any other run kind forgets the remembered caret before posting message 34 with the run's
        // group id.
        selectedIndex = -1;
        DesignerApp.vibrateKey();
        DesignerApp.playKeySound(null, null, 0);
        KeyboardHandler.sendMessage(34, currentItem.getGroupId(), 0, null);
    }

    public void clearSelection(EditorConnector editorConnector) {
        // No-op while nothing is remembered; otherwise the editor selection collapses onto the
        // remembered index, which is then cleared.
        if (selectedIndex != -1) {
            editorConnector.selectRange(selectedIndex, selectedIndex, false);
            selectedIndex = -1;
        }
    }

    public void scrollToMax() {
        // Moves the editor caret to the end of the text when an editor exists, then scrolls so
        // that the end is visible.
        int lengthId = TextState.length(TextState.current());
        if (DesignerApp.getEditor() != null) {
            DesignerApp.getEditor().setCursor(lengthId);
        }
        scrollToPosition(lengthId);
    }

    public void scrollToSelected() {
        // The connector edits the text around a tapped run; the strip keeps its scroll meanwhile.
        if (busy) {
            return;
        }
        scrollToPosition(TextState.selectionStart(TextState.current()));
    }

    // While busy, cursor moves made by the connector do not scroll the strip.
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    // A new field starts with no remembered caret index.
    public void reset() {
        selectedIndex = -1;
    }

    /**
     * Rebuilds the runs at the current scroll position, e.g. after text or layout changes.
     */
    public void refresh() {
        reloadItems(scrollPosition, false);
    }

    public void scrollToPosition(float position) {
        // Puts position near the right edge: with maxScrollIndex 14, position 30 scrolls to 16,
        // and position 5 clamps to 0.
        reloadItems(Math.max(0.0f, position - maxScrollIndex), false);
    }

    /**
     * isAlertsOnly selects preview mode, which shows a slice of the sample text with index 1 as
     * caret and redraws the preview view instead of the strip view.
     */
    public void reloadItems(final float newScrollPosition, final boolean isAlertsOnly) {
        final CandidateStrip scrollBar = this;
        // run() is called directly, not start(), so the body runs synchronously on the caller's
        // thread and items is complete when reloadItems returns.
        new Thread() {
            @Override
            public void run() {
                try {
                    CandidateStrip.getItems(CandidateStrip.this).clear();
                    CandidateStrip.assignScrollPosition(CandidateStrip.this, newScrollPosition);
                    int currentOffset = TextState.current();
                    // One character before the scroll position is loaded so that a partly scrolled
                    // run on the left is still drawn, e.g. scrollPosition 10.5 gives 9.
                    int offsetLengthLimit = (int) Math.max(0.0f, CandidateStrip.peekScrollPosition(CandidateStrip.this) - 1.0f);
                    // E.g. pageItemCount 10, scrollPosition 9.5 and length 40 give min(29.5, 40),
                    // truncated to 29; the end index is exclusive.
                    int offsetEndLimit = isAlertsOnly ? CandidateStrip.peekPageItemCount(CandidateStrip.this) : (int) Math.min(CandidateStrip.peekScrollPosition(CandidateStrip.this) + (CandidateStrip.peekPageItemCount(CandidateStrip.this) * 2), TextState.length(currentOffset));
                    KeySequence symbolsBetween = isAlertsOnly ? new KeySequence(StringResources.getString2(ResourceIds2.SAMPLE_TEXT)).slice(offsetLengthLimit, offsetEndLimit) : new KeySequence(DesignerApp.getEditor().getTextRange(offsetLengthLimit, offsetEndLimit));
                    int selectionEnd = isAlertsOnly ? 1 : TextState.selectionEnd(currentOffset);
                    int selectionStart = isAlertsOnly ? 1 : TextState.selectionStart(currentOffset);
                    // The trailing gap goes in first with group id end and is marked when the
                    // selection ends exactly there; the loop below then inserts in front of it.
                    CandidateStrip.getItems(CandidateStrip.this).add(0, new TextRun(scrollBar, 0, offsetEndLimit, selectionEnd == offsetEndLimit, false));
                    if (symbolsBetween != null) {
                        /* Zeichen von hinten einfügen, bis die Bildschirmbreite gefüllt ist */
                        int i = symbolsBetween.keyCount() - 1;
                        int currentWidth = 0;
                        while (i >= 0) {
                            // Stops once the accumulated run widths reach the screen width, so
                            // only the tail of the loaded range is kept when the text is wider.
                            if (!(currentWidth < StyleHelper.getScreenWidth())) {
                                break;
                            }
                            int offsetPosition = offsetLengthLimit + i;
                            // Half-open test: a character counts as selected when its index is at
                            // least selectionStart and below selectionEnd.
                            boolean rangeInside = offsetPosition >= selectionStart && offsetPosition < selectionEnd;
                            CandidateStrip.getItems(CandidateStrip.this).add(0, new TextRun(scrollBar, symbolsBetween.keyAtOrNull(i), 1, offsetPosition, rangeInside));
                            currentWidth = (int) ((float) currentWidth + ((TextRun) CandidateStrip.getItems(CandidateStrip.this).get(0)).getWidth());
                            // The gap before a character is marked when the caret is collapsed at
                            // that index or when it equals the remembered caret index.
                            boolean isOnly = offsetPosition == selectionStart && offsetPosition == selectionEnd || CandidateStrip.peekSelectedIndex(CandidateStrip.this) == offsetPosition;
                            CandidateStrip.getItems(CandidateStrip.this).add(0, new TextRun(scrollBar, 0, offsetPosition, isOnly, rangeInside && selectionStart != offsetPosition));
                            currentWidth = (int) ((float) currentWidth + ((TextRun) CandidateStrip.getItems(CandidateStrip.this).get(0)).getWidth());
                            i -= 1;
                        }
                    }

                    float scrolledItems = CandidateStrip.peekScrollPosition(CandidateStrip.this) - offsetLengthLimit;
                    CandidateStrip scrollTv = CandidateStrip.this;
                    // The strip shifts left by the fractional part, e.g. scrollPosition 10.5,
                    // start 9, pitch 60 and viewportStart 8 give -1.5 * 60 + 8 = -82.
                    CandidateStrip.assignScrollX(scrollTv, (int) (-scrolledItems * CandidateStrip.peekItemPitch(scrollTv)) + CandidateStrip.peekViewportStart(scrollTv));
                    for (TextRun textrun : (Vector<TextRun>) CandidateStrip.getItems(CandidateStrip.this)) {
                        CandidateStrip scrollTv2 = CandidateStrip.this;
                        // The X where each run ends, truncated to int, becomes the start of the
                        // next run.
                        CandidateStrip.assignScrollX(scrollTv2, (int) textrun.setHorizontalRange(CandidateStrip.peekScrollX(scrollTv2)));
                    }
                    /* Einträge außerhalb des sichtbaren Bereichs entfernen */
                    int itemIndex = CandidateStrip.getItems(CandidateStrip.this).size() - 1;
                    // The loop stops before index 0, so the leftmost run is never removed even
                    // when it lies outside the visible range.
                    while (itemIndex > 0) {
                        if (((TextRun) CandidateStrip.getItems(CandidateStrip.this).get(itemIndex)).getLeft() > scrollBar.getLeadingLimit() ||
                                ((TextRun) CandidateStrip.getItems(CandidateStrip.this).get(itemIndex)).getRight() < 0.0f) {
                            CandidateStrip.getItems(CandidateStrip.this).remove(itemIndex);
                        }
                        itemIndex -= 1;
                    }
                } catch (Exception e) {
                    // The trace is printed, and an empty list is shown rather than a partly built
                    // one.
                    e.printStackTrace();
                    CandidateStrip.getItems(CandidateStrip.this).clear();
                }

                // This is reached even when the rebuild threw, because the catch above ends it.
                // The list is then left empty.
                if (!isAlertsOnly) {
                    KeyboardView.invalidateViewById(ResourceIds.STRIP_VIEW);
                } else {
                    KeyboardView.invalidateViewById(ResourceIds.STRIP_PREVIEW_VIEW);
                }
            }
        }.run();
    }

    public void handleLowerItem(TextRun item) {
        // A character run (kind 1) uses the ch settings and any other kind uses the cu settings,
        // in the downward direction.
        if (item.getKind() == 1) {
            dispatchItemAction(chDownFirst, ochDown, item);
        } else {
            dispatchItemAction(cuDownFirst, ocuDown, item);
        }
    }

    public void handleUpperItem(TextRun item) {
        // Upward counterpart of handleLowerItem, with the same choice by run kind.
        if (item.getKind() == 1) {
            dispatchItemAction(chUpperFirst, ochUpper, item);
        } else {
            dispatchItemAction(cuUpperFirst, ocuUpper, item);
        }
    }

    private void dispatchItemAction(int actionType, KeySequence symbols, TextRun item) {
        // consumed is set for types 1 to 3 even when the run's kind does not match, so a
        // mismatched swipe still uses up the gesture; types 1 and 2 act only on kind 1, type 3
        // only on kind 0.
        switch (actionType) {
            case 1 -> {
                if (consumed) {
                    return;
                }
                consumed = true;
                if (item.getKind() == 1) {
                    DesignerApp.vibrateKey();
                    DesignerApp.playKeySound(null, null, 4);
                    DesignerApp.getEditor().deleteCharAt(CandidateStrip.this, item.getGroupId());
                }
            }
            case 2 -> {
                if (consumed) {
                    return;
                }
                consumed = true;
                if (item.getKind() == 1) {
                    DesignerApp.vibrateKey();
                    DesignerApp.playKeySound(null, null, 0);
                    DesignerApp.getEditor().toggleCaseAt(CandidateStrip.this, item.getGroupId());
                }
            }
            case 3 -> {
                if (consumed) {
                    return;
                }
                consumed = true;
                if (item.getKind() == 0) {
                    DesignerApp.vibrateKey();
                    DesignerApp.playKeySound(null, null, 0);
                    DesignerApp.getEditor().insertSuggestion(CandidateStrip.this, item.getGroupId(), symbols);
                }
            }
        }
    }

    /**
     * Needs layout to have run, because the scroll step divides by itemPitch.
     */
    public void onDrag(int mouseX, int mouseY) {
        if (consumed) {
            return;
        }
        boolean isStationary = (Math.abs(touchDownX - mouseX) < getCharWidthPx());
        // A vertical move of more than half the strip height counts as a swipe, e.g. itemSize 120
        // needs more than 60 pixels.
        boolean movedUp = touchDownY - mouseY > (itemSize / 2);
        // The run under the current X must be in the same group as the pressed run and the finger
        // within one character width horizontally.
        if (movedUp && pressedItem != null && pressedItem.isSameGroup(itemAtX(mouseX)) && isStationary) {
            KeyboardHandler.sendMessageWithObject(32, pressedItem);
        }
        boolean movedDown = mouseY - touchDownY > (itemSize / 2);
        if (movedDown && pressedItem != null && pressedItem.isSameGroup(itemAtX(mouseX)) && isStationary) {
            KeyboardHandler.sendMessageWithObject(33, pressedItem);
        }
        // Moving right scrolls towards the start of the text, e.g. 30 pixels with pitch 60 lower
        // scrollPosition by 0.5.
        scrollPosition -= (mouseX - lastTouchX) / itemPitch;

        if (scrollPosition < 0.0f) {
            scrollPosition = 0.0f;
        }

        int currentIndex = TextState.current();
        // Clamped to the text length, so the strip cannot scroll past the end.
        if (scrollPosition > TextState.length(currentIndex)) {
            scrollPosition = TextState.length(currentIndex);
        }
        lastTouchX = mouseX;
        // refresh rebuilds the runs synchronously before the view is invalidated.
        refresh();
        KeyboardView.invalidateViewById(ResourceIds.STRIP_VIEW);
    }

    public void onTouchDown(int mouseX, int mouseY) {
        // Presses outside the vertical band or outside the input view start no gesture, and the
        // later handlers keep the previous gesture's state.
        if (contentOffset > mouseY || contentBottom < mouseY) {
            return;
        }
        if (!host.isInputView()) {
            return;
        }
        touchDownX = mouseX;
        lastTouchX = mouseX;
        touchDownY = mouseY;
        pressedItem = itemAt(mouseX, mouseY);
        // A new gesture clears consumed, so actions may fire again.
        consumed = false;
        dragging = true;
    }

    public void resetPaints() {
        // Every paint is reset only when present, including the fallback paints created in layout.
        if (charPaint != null) {
            charPaint.reset();
        }
        if (boxPaint != null) {
            boxPaint.reset();
        }
        if (foregroundPaint != null) {
            foregroundPaint.reset();
        }
        if (fallbackForeground != null) {
            fallbackForeground.reset();
        }
        if (specialPaint != null) {
            specialPaint.reset();
        }
        if (fallbackSpecial != null) {
            fallbackSpecial.reset();
        }
        if (cuPaint != null) {
            cuPaint.reset();
        }
        if (ccPaint != null) {
            ccPaint.reset();
        }
    }

    /** Berechnet alle Grenzen und Abmessungen der Leiste neu. */
    public void layout(boolean isInputView) {
        // Requires computeItemSize first, because the side margin uses itemSize, e.g. itemSize 120
        // and lowerWidth 8 give a margin of 9.6.
        float sideWidth = (itemSize * lowerWidth / 100.0f);
        viewportStart = host.getSideWidth();
        viewWidth = host.getWidth();
        leftBound = viewportStart + sideWidth;
        rightBound = viewWidth - sideWidth;
        // When no own paint is set, the one returned by the host default's copy() is used; when an
        // own paint is set, that same object receives the scaling and resets below.
        if (foregroundPaint == null) {
            fallbackForeground = getDefaultForegroundPaint().copy();
        } else {
            fallbackForeground = foregroundPaint;
        }
        if (specialPaint == null) {
            fallbackSpecial = getDefaultSpecialPaint().copy();
        } else {
            fallbackSpecial = specialPaint;
        }
        // Only the foreground paint is scaled by fontSize; the special paint keeps its own size.
        fallbackForeground.setScale(fontSize / 100.0f);
        fallbackForeground.updateTextSize(textColor);
        fallbackForeground.reset();
        fallbackSpecial.updateTextSize(textColor);
        fallbackSpecial.reset();
        // The button zone is 1.1 times the wider of two symbols in density-independent units.
        float iconsWidth = Math.max(StyleHelper.measurePaintText(fallbackForeground.getPaint(-1), StringResources.getSymbol(24).toString()) / StyleHelper.density, StyleHelper.measurePaintText(fallbackForeground.getPaint(-1), StringResources.getSymbol(50).toString()) / StyleHelper.density) * 1.1f;
        // Zones right to left, e.g. rightBound 1000, iconsWidth 50, margin 9.6: overflowStart 950,
        // leadingLimit 940.4, trailingLimit 890.4, minBound 880.8.
        overflowStart = rightBound - iconsWidth;
        leadingLimit = overflowStart - sideWidth;
        trailingLimit = leadingLimit - iconsWidth;
        minBound = trailingLimit - sideWidth;
        float top;
        // In the input view the strip starts below the host's word bar; otherwise it starts at the
        // top.
        if (isInputView) {
            top = host.getWordBar().getEndY();
        } else {
            top = 0.0f;
        }
        contentOffset = top;
        itemsStart = top + sideWidth;
        contentBottom = top + itemSize;
        itemsEnd = contentBottom - sideWidth;
        // The label baseline sits below the band centre by the scaled font size divided by density
        // and by 3.2.
        labelMidY = ((itemsEnd - itemsStart) / 2.0f) + (scaledFontSize() / StyleHelper.density / 3.2f) + itemsStart;
        labelTopY = ((labelMidY - itemsStart) / 2.0f) + itemsStart;
        labelBaseY = (((itemsEnd - labelMidY) / 2.0f) + labelMidY);
        // E.g. viewWidth 1000 and pitch 60 give ceil(16.7) = 17 items per page.
        pageItemCount = (int) Math.ceil(viewWidth / (getCharWidthPx() + getUpperWidthPx()));
        itemPitch = getUpperWidthPx() + getCharWidthPx();
        // E.g. overflowStart 950 and pitch 60 give floor(15.83 - 1) = 14; password input measures
        // up to trailingLimit instead.
        maxScrollIndex = (int) Math.floor((DesignerApp.getEditor() != null && DesignerApp.getEditor().isPasswordInput() ? trailingLimit : overflowStart) / itemPitch - 1.0f);
    }

    public float getViewportStart() {
        return viewportStart;
    }

    public float getViewWidth() {
        return viewWidth;
    }

    public float getLeftBound() {
        return leftBound;
    }

    public float getRightBound() {
        return rightBound;
    }

    public float getContentOffset() {
        return contentOffset;
    }

    public float getContentBottom() {
        return contentBottom;
    }

    public float getItemsStart() {
        return itemsStart;
    }

    public float getItemsEnd() {
        return itemsEnd;
    }

    public float getOverflowStart() {
        return overflowStart;
    }

    public float getLeadingLimit() {
        return leadingLimit;
    }

    public float getTrailingLimit() {
        return trailingLimit;
    }

    public float getMinBound() {
        return minBound;
    }

    public int getItemSize() {
        return itemSize;
    }

    public float getLabelMidY() {
        return labelMidY;
    }

    float getLabelTopY() {
        return labelTopY;
    }

    float getLabelBaseY() {
        return labelBaseY;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Returns the live list that reloadItems rebuilds.
     */
    public Vector getItemList() {
        return items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public float getScrollPosition() {
        return scrollPosition;
    }

    /**
     * Only read by layout, so it takes effect on the next layout call.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setBoxPaint(FillStyle boxPaint) {
        this.boxPaint = boxPaint;
    }

    public void setCharPaint(FillStyle charPaint) {
        this.charPaint = charPaint;
    }

    public void setCuPaint(FillStyle cuPaint) {
        this.cuPaint = cuPaint;
    }

    public void setForegroundPaint(FillStyle foregroundPaint) {
        this.foregroundPaint = foregroundPaint;
    }

    public void setSpecialPaint(FillStyle specialPaint) {
        this.specialPaint = specialPaint;
    }

    public FillStyle getCharPaint() {
        return charPaint;
    }

    public FillStyle getBoxPaint() {
        return boxPaint;
    }

    public FillStyle getForegroundPaint() {
        return foregroundPaint;
    }

    public FillStyle getSpecialPaint() {
        return specialPaint;
    }

    public FillStyle getCuPaint() {
        return cuPaint;
    }

    public void setChDownFirst(int chDownFirst) {
        this.chDownFirst = chDownFirst;
    }

    public void setChUpperFirst(int chUpperFirst) {
        this.chUpperFirst = chUpperFirst;
    }

    public void setCuDownFirst(int cuDownFirst) {
        this.cuDownFirst = cuDownFirst;
    }

    public int getChDownFirst() {
        return chDownFirst;
    }

    public int getChUpperFirst() {
        return chUpperFirst;
    }

    public int getCuDownFirst() {
        return cuDownFirst;
    }

    public void setCuUpperFirst(int cuUpperFirst) {
        this.cuUpperFirst = cuUpperFirst;
    }

    public int getCuUpperFirst() {
        return cuUpperFirst;
    }

    public FillStyle getDefaultSpecialPaint() {
        // Special paint used by layout when none is set.
        return host.getKeyColorSet().getSubFunction();
    }

    public void setSchUpper(KeySequence schUpper) {
        this.schUpper = schUpper;
    }

    public KeySequence getSchUpper() {
        return schUpper;
    }

    public void setSchDown(KeySequence schDown) {
        this.schDown = schDown;
    }

    public KeySequence getSchDown() {
        return schDown;
    }

    public void setScuUpper(KeySequence scuUpper) {
        this.scuUpper = scuUpper;
    }

    public KeySequence getScuUpper() {
        return scuUpper;
    }

    public void setScuDown(KeySequence schDown) {
        this.scuDown = schDown;
    }

    public KeySequence getScuDown() {
        return scuDown;
    }

    public void setOchUpper(KeySequence ochUpper) {
        this.ochUpper = ochUpper;
    }

    public KeySequence getOchUpper() {
        return ochUpper;
    }

    public void setOchDown(KeySequence ochDown) {
        this.ochDown = ochDown;
    }

    public KeySequence getOchDown() {
        return ochDown;
    }

    public void setOcuUpper(KeySequence ocuUpper) {
        this.ocuUpper = ocuUpper;
    }

    public KeySequence getOcuUpper() {
        return ocuUpper;
    }

    public void setOcuDown(KeySequence ocuDown) {
        this.ocuDown = ocuDown;
    }

    public KeySequence getOcuDown() {
        return ocuDown;
    }

    public void clearFlipped() {
        flipped = false;
    }

    public void setAllLabels(
            int chUpperFirst, KeySequence schUpper, KeySequence ochUpper,
            int chDownFirst, KeySequence schDown, KeySequence ochDown,
            int cuUpperFirst, KeySequence scuUpper, KeySequence ocuUpper,
            int cuDownFirst, KeySequence scuDown, KeySequence ocuDown) {
        this.chUpperFirst = chUpperFirst;
        this.schUpper = schUpper;
        this.ochUpper = ochUpper;
        this.chDownFirst = chDownFirst;
        this.schDown = schDown;
        this.ochDown = ochDown;
        this.cuUpperFirst = cuUpperFirst;
        this.scuUpper = scuUpper;
        this.ocuUpper = ocuUpper;
        this.cuDownFirst = cuDownFirst;
        this.scuDown = scuDown;
        this.ocuDown = ocuDown;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public boolean isCompact() {
        return compact;
    }

    public FillStyle getCcPaint() {
        return this.ccPaint;
    }

    public void setCcPaint(FillStyle p) {
        this.ccPaint = p;
    }

    public void setHeight(int h) {
        this.height = h;
    }

    public void setCharWidth(int w) {
        this.charWidth = w;
    }

    public void setLowerWidth(int w) {
        this.lowerWidth = w;
    }

    public void setUpperWidth(int w) {
        this.upperWidth = w;
    }

    public void setFontSize(int s) {
        this.fontSize = s;
    }

    public void setUsage(int u) {
        this.usage = u;
    }

    public void setHost(KeyboardDesign host) {
        this.host = host;
    }

    public KeyboardDesign getHost() {
        return this.host;
    }

    boolean isFlipped() {
        return this.flipped;
    }

    /**
     * Redraws the strip view at once so the new state shows.
     */
    public void toggleFlipped() {
        this.flipped = !this.flipped;
        KeyboardView.invalidateViewById(ResourceIds.STRIP_VIEW);
    }

    public KeySequence buildLabel(int type, KeySequence sequence1, KeySequence sequence2) {
        // sequence1 adds a prefix followed by ": " when it is non-empty.
        KeySequence label = new KeySequence();

        if (sequence1 != null && sequence1.keyCount() > 0) {
            label.appendAll(sequence1).appendAll(new KeySequence(": "));
        }
        // Types 0 to 3 replace the label with the resource text, dropping the prefix; other types
        // keep the prefix.
        switch(type) {
            default -> {
            }
            case 1 -> {
                label = StringResources.formatSymbols(ResourceIds2.ACTION_DELETE_LABEL);
            }
            case 2 -> {
                label = StringResources.formatSymbols(ResourceIds2.ACTION_TOGGLE_LABEL);
            }
            case 0 -> {
                label = StringResources.formatSymbols(ResourceIds2.ACTION_NONE_LABEL);
            }
            case 3 -> {
                label = StringResources.formatSymbols(ResourceIds2.ACTION_INSERT_LABEL);
            }
        }
        // sequence2 is appended after ": " with spaces replaced, for every type.
        if(sequence2 != null && sequence2.keyCount() > 0) {
            label.appendAll(new KeySequence(": " + sequence2.replaceSpaces()));
        }
        return label;
    }

    public KeySequence buildTitleText() {
        // Usage 0 shows the off title; any other value shows height, charWidth and upperWidth,
        // e.g. 100, 100, 50 for the defaults.
        if (usage == 0) {
            return new KeySequence(StringResources.getString2(ResourceIds2.USAGE_OFF_TITLE));
        }
        return new KeySequence(StringResources.formatResource(ResourceIds2.SIZE_TITLE_FORMAT, "" + height, "" + charWidth, "" + upperWidth));
    }

    public JSONObject toJson() {
        // Sizes and action types are always written; optional paints are left out when null and
        // sequences when null or empty.
        JSONObject result = new JSONObject();
        try {
            result.put("Heig", height);
            result.put("WiCh", charWidth);
            result.put("WiCu", upperWidth);
            result.put("WiBo", lowerWidth);
            result.put("FoSi", fontSize);
            result.put("Usag", usage);
            if (charPaint != null)         result.put("CoCh", charPaint.toSpec());
            if (boxPaint != null)         result.put("CoBo", boxPaint.toSpec());
            if (foregroundPaint != null)         result.put("CoFo", foregroundPaint.toSpec());
            if (specialPaint != null)         result.put("CoSF", specialPaint.toSpec());
            if (ccPaint != null)         result.put("CoCC", ccPaint.toSpec());
            // cuPaint is written without a null check.
            result.put("CuCu", cuPaint.toSpec());
            result.put("FChU", chUpperFirst);
            result.put("FChD", chDownFirst);
            result.put("FCuU", cuUpperFirst);
            result.put("FCuD", cuDownFirst);

            if (schUpper != null && schUpper.keyCount() > 0)         result.put("SChU", schUpper.toCompactString());
            if (schDown != null && schDown.keyCount() > 0)         result.put("SChD", schDown.toCompactString());
            if (scuUpper != null && scuUpper.keyCount() > 0)         result.put("SCuU", scuUpper.toCompactString());
            if (scuDown != null && scuDown.keyCount() > 0)         result.put("SCuD", scuDown.toCompactString());

            if (ochUpper != null && ochUpper.keyCount() > 0)         result.put("OChU", ochUpper.toCompactString());
            if (ochDown != null && ochDown.keyCount() > 0)         result.put("OChD", ochDown.toCompactString());
            if (ocuUpper != null && ocuUpper.keyCount() > 0)         result.put("OCuU", ocuUpper.toCompactString());
            if (ocuDown != null && ocuDown.keyCount() > 0)         result.put("OCuD", ocuDown.toCompactString());

        } catch (JSONException e) {
            // On a JSONException the object is returned with the keys written so far.
            return result;
        }
        return result;
    }

    public void loadFromJson(JSONObject json) {
        try {
            // Missing size keys keep their current values.
            if (FileUtils.hasJsonInt(json, "Heig")) height = json.getInt("Heig");
            if (FileUtils.hasJsonInt(json, "WiCh")) charWidth = json.getInt("WiCh");
            if (FileUtils.hasJsonInt(json, "WiCu")) upperWidth = json.getInt("WiCu");
            if (FileUtils.hasJsonInt(json, "WiBo")) lowerWidth = json.getInt("WiBo");
            if (FileUtils.hasJsonInt(json, "FoSi")) fontSize = json.getInt("FoSi");
            if (FileUtils.hasJsonInt(json, "Usag")) usage = json.getInt("Usag");

            // Missing paint keys reset the paint to null, so it falls back to host colors.
            if (FileUtils.hasJsonString(json, "CoCh"))
                charPaint = new FillStyle(json.getString("CoCh"), false, true, false);
            else charPaint = null;
            if (FileUtils.hasJsonString(json, "CoBo"))
                boxPaint = new FillStyle(json.getString("CoBo"), false, true, false);
            else boxPaint = null;
            if (FileUtils.hasJsonString(json, "CoFo"))
                foregroundPaint = new FillStyle(json.getString("CoFo"), false, true, false);
            else foregroundPaint = null;
            if (FileUtils.hasJsonString(json, "CoSF"))
                specialPaint = new FillStyle(json.getString("CoSF"), false, true, false);
            else specialPaint = null;
            if (FileUtils.hasJsonString(json, "CoCC"))
                ccPaint = new FillStyle(json.getString("CoCC"), false, true, false);
            else ccPaint = null;
            // Unlike the other paints, a missing CuCu key keeps the current cuPaint.
            if (FileUtils.hasJsonString(json, "CuCu"))
                cuPaint = new FillStyle(json.getString("CuCu"), false, true, false);

            // Missing action keys reset the action to 0, which dispatchItemAction treats as no
            // action.
            if (FileUtils.hasJsonInt(json, "FChU"))
                chUpperFirst = json.getInt("FChU");
            else chUpperFirst = 0;
            if (FileUtils.hasJsonInt(json, "FChD"))
                chDownFirst = json.getInt("FChD");
            else chDownFirst = 0;
            if (FileUtils.hasJsonInt(json, "FCuU"))
                cuUpperFirst = json.getInt("FCuU");
            else cuUpperFirst = 0;
            if (FileUtils.hasJsonInt(json, "FCuD"))
                cuDownFirst = json.getInt("FCuD");
            else cuDownFirst = 0;

            // Missing sequence keys reset the sequence to null.
            if (FileUtils.hasJsonString(json, "SChU"))
                schUpper = KeySequence.parseKeys(json.getString("SChU"));
            else schUpper = null;
            if (FileUtils.hasJsonString(json, "SChD"))
                schDown = KeySequence.parseKeys(json.getString("SChD"));
            else schDown = null;
            if (FileUtils.hasJsonString(json, "SCuU"))
                scuUpper = KeySequence.parseKeys(json.getString("SCuU"));
            else scuUpper = null;
            if (FileUtils.hasJsonString(json, "SCuD"))
                scuDown = KeySequence.parseKeys(json.getString("SCuD"));
            else scuDown = null;

            if (FileUtils.hasJsonString(json, "OChU"))
                ochUpper = KeySequence.parseKeys(json.getString("OChU"));
            else ochUpper = null;
            if (FileUtils.hasJsonString(json, "OChD"))
                ochDown = KeySequence.parseKeys(json.getString("OChD"));
            else ochDown = null;
            if (FileUtils.hasJsonString(json, "OCuU"))
                ocuUpper = KeySequence.parseKeys(json.getString("OCuU"));
            else ocuUpper = null;
            if (FileUtils.hasJsonString(json, "OCuD"))
                ocuDown = KeySequence.parseKeys(json.getString("OCuD"));
            else ocuDown = null;
        } catch (JSONException e) {
            // A failure mid-way leaves the fields read so far updated and the rest unchanged.
            e.printStackTrace();
        }
    }

    private TextRun itemAtX(int x) {
        TextRun match = null;
        for (TextRun textrun : (Vector<TextRun>) items) {
            // Edges are inclusive and the loop does not stop at the first match, so on a shared
            // edge the later, right-hand run wins.
            if (textrun.getLeft() <= (float) x && textrun.getRight() >= (float) x) {
                match = textrun;
            }
        }
        return match;
    }

    private TextRun itemAt(int mouseX, int mouseY) {
        TextRun result = null;
        // Same rule as itemAtX, but testing both coordinates through containsPoint; null when no
        // run contains the point.
        for (TextRun run : (Vector<TextRun>) items) {
            if (run.containsPoint(mouseX, mouseY)) {
                result = run;
            }
        }
        return result;
    }

    public FillStyle getBasePaint() {
        return host.getKeyColorSet().getBack();
    }

    public FillStyle getBoxPaintOrDefault() {
        // Box paint falls back to the host's key background.
        return boxPaint != null ? boxPaint : getBasePaint();
    }

    public FillStyle getCharPaintOrDefault() {
        // Character paint falls back to the host keyboard background.
        return charPaint != null ? charPaint : getDefaultCharPaint();
    }

    public FillStyle getDefaultCharPaint() {
        return host.getColorKeyboardBackground();
    }

    public FillStyle getCcPaintOrDefault() {
        // ccPaint falls back to the host popup background.
        return ccPaint != null ? ccPaint : getDefaultCcPaint();
    }

    public FillStyle getDefaultCcPaint() {
        return host.getColorPopupBackground();
    }

    public FillStyle getForegroundPaintOrFallback() {
        // Before the first layout call this is null when no own foreground paint is set.
        return foregroundPaint != null ? foregroundPaint : fallbackForeground;
    }

    public FillStyle getDefaultForegroundPaint() {
        return host.getKeyColorSet().getFore();
    }

    public FillStyle getSpecialPaintOrFallback() {
        return specialPaint != null ? specialPaint : fallbackSpecial;
    }

    public int getHeight() {
        return height;
    }

    public int getCharWidth() {
        return charWidth;
    }

    public int getUpperWidth() {
        return upperWidth;
    }

    public int getUsage() {
        return usage;
    }

    public int getLowerWidth() {
        return lowerWidth;
    }

    public int getFontSize() {
        return fontSize;
    }

    float getCharWidthPx() {
        // Rounded up to whole pixels, e.g. unitWidth 37 and charWidth 100 give 37; upperWidth 50
        // gives 18.5, rounded to 19, so the pitch is 56.
        return (float) Math.ceil(host.getUnitWidth() * charWidth / 100.0f);
    }

    float getUpperWidthPx() {
        return (float) Math.ceil(host.getUnitWidth() * upperWidth / 100.0f);
    }

    public void computeItemSize() {
        // Capped at half the screen height, e.g. unitHeight 50 and height 300 give 150, but a
        // screen height of 240 caps it at 120.
        itemSize = (int) Math.min(
                host.getUnitHeight() * height / 100.0f,
                StyleHelper.getScreenHeight() / 2.0f);
    }

}
