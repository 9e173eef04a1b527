/*
 * Draws a guided overlay on top of the designer screen and routes touches through it to the views
 * underneath. The overlay follows the current MenuPage scene: it dims the screen except around
 * highlighted items, outlines them, and draws rounded info boxes with wrapped text and scroll
 * indicators, a header square with crossed lines, and an optional input label strip. setScene is
 * the central entry point: it builds or reuses a MenuPage, records history, syncs the designer's
 * tab and view pager, and schedules delayed redraw, refresh and hide tasks on the main looper.
 * Geometry is kept in density-independent units and multiplied by StyleHelper.density only when
 * converting to pixels. The pendingNext and pendingPrevious flags carry state from one setScene
 * call to the next.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import app.core.DesignerApp;
import app.core.KeyboardDatabase;
import app.core.StringResources;
import app.core.StyleHelper;
import app.keyboard.Highlight;
import guide.MenuPage;
import app.keyboard.InfoBox;
import app.keyboard.InfoBoxEntry;
import app.res.KeyboardHandler;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.ui.AssistantHideTask;
import app.ui.AssistantPopup;
import app.ui.AssistantRedrawTask;
import app.ui.AssistantRefreshTask;
import app.ui.AssistantRunnable;
import panels.MenuMetrics;

public class AssistantView extends androidx.appcompat.widget.AppCompatImageView implements View.OnTouchListener {
    /**
     * Size in pixels (20dp); getTextHeight uses it to scale the tap-versus-drag threshold in
     * handleDrag.
     */
    public static final float textHeight = StyleHelper.dpToPixels(20f);
    public static final float cornerRadius = StyleHelper.dpToPixels(5f);
    private Paint textPaint;
    private Paint linePaint;
    /**
     * Side of the header square, in density-independent units when a designer exists (toolbar
     * height divided by density); set only in setScene.
     */
    private float viewHeight = 0;
    /**
     * 5dp converted back to density-independent units, so it matches the other geometry that
     * onDraw multiplies by density.
     */
    private float padding = 0;
    private int currentTopic = 0;
    private int currentSceneCounter = 0;
    /**
     * Holds int[]{topic, counter} pairs, appended by setScene whenever the previous scene should
     * be remembered.
     */
    private List sceneHistory = new ArrayList<>();
    private MenuPage assistantScene;
    private Paint strokePaint;
    private Paint shadowPaint;
    private Paint fillPaint;
    /**
     * Start y of a drag on an info box; handleDrag measures scroll distance against it on move and
     * up.
     */
    private float touchStartY;
    /**
     * Info box grabbed on ACTION_DOWN; it stays set until ACTION_UP, so moves without a preceding
     * hit are ignored.
     */
    private InfoBox pressedItem = null;
    /**
     * Offscreen target recreated for each info box on every onDraw pass, sized to that box.
     */
    private Bitmap sceneBitmap;
    private Canvas sceneCanvas;
    private boolean pendingNext = false;
    private boolean pendingPrevious = false;
    /**
     * Set only by expandAndShow; while true, setScene skips pager sync, recentring and code
     * highlighting and sizes the view instead, and onDraw omits the header square.
     */
    private boolean ignoreSceneChange = false;
    /**
     * Cached on first use by setDrawingHeight so later height changes edit the same object.
     */
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Starts at one third of the screen height; computeDrawingHeight replaces it with the height
     * actually given to the view.
     */
    private float heightKeyboardTopSpace = StyleHelper.getScreenHeight() / 3f;
    /**
     * Last scroll position seen on the scene's cached scroll view, so onScrollChanged reacts only
     * to real movement.
     */
    private int lastScrollY = 0;

    public AssistantView(Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaints();
    }

    /**
     * Both static entry points show AssistantPopup on the designer's bottom layout; they require a
     * designer, since getDesignerOrNull is dereferenced directly.
     */
    public static void resetAssistant() {
        applyAssistantState();
    }

    public static void updateScroll(final AssistantView inner) {
        inner.onScrollChanged();
    }

    public static void refreshAssistantState() {
        refreshAssistantStateNow();
    }

    /**
     * Height is the smaller of one third of the screen and the first row's range in pixels, then
     * shrunk so it plus the keyboard fits on screen. Example: screen 1800px gives a cap of 600; a
     * range of 250 at density 2 gives 500, so 500; a keyboard drawing height of 1400 makes 1900 >
     * 1800, so the height becomes 400.
     */
    private void computeDrawingHeight() {
        KeyboardView keyboard = KeyboardView.getViewById(ResourceIds.keyboardView);
        float maxHeight = StyleHelper.getScreenHeight() / 3f;
        // Only the first row is measured; a missing scene or one with no rows yields height 0.
        float contentHeight = assistantScene != null && !assistantScene.getRows().isEmpty()
                ? ((InfoBox) assistantScene.getRows().get(0)).getRange() * StyleHelper.density
                : 0f;
        heightKeyboardTopSpace = Math.min(maxHeight, contentHeight);
        if (keyboard != null && heightKeyboardTopSpace + keyboard.getDrawingHeightPI() > StyleHelper.getScreenHeight()) {
            heightKeyboardTopSpace = StyleHelper.getScreenHeight() - keyboard.getDrawingHeightPI();
        }
        setDrawingHeight(heightKeyboardTopSpace);
    }

    public static float getTextHeight() {
        return textHeight;
    }

    /**
     * Redraws first; then, when the cached scroll view has moved since the last check, stores the
     * new position and posts AssistantHideTask 200 ms later on the main thread.
     */
    private void onScrollChanged() {
        refresh();
        if (assistantScene != null && assistantScene.getCachedScroll() != null && lastScrollY != assistantScene.getCachedScroll().getScrollY()) {
            lastScrollY = assistantScene.getCachedScroll().getScrollY();
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new AssistantHideTask(this), 200);
        }
    }

    /**
     * The names do not match the factories: shadowPaint gets the red stroke and fillPaint the
     * shadow paint; onDraw uses fillPaint for the dimming fill and backgrounds and shadowPaint for
     * the second pass of the scroll chevrons.
     */
    private void initPaints() {
        textPaint = StyleHelper.createBoldTextPaint();
        linePaint = StyleHelper.createTitlePaint();
        strokePaint = StyleHelper.createWhiteStrokePaint();
        shadowPaint = StyleHelper.createRedStrokePaint();
        fillPaint = StyleHelper.createShadowPaint();
    }

    private static void applyAssistantState() {
        AssistantPopup.showInstance(DesignerApp.getDesignerOrNull().getBottomLayout());
    }

    private static void refreshAssistantStateNow() {
        AssistantPopup.showInstance(DesignerApp.getDesignerOrNull().getBottomLayout());
    }

    /**
     * Resets the scene's scroll view to the top, then smooth-scrolls toward each qualifying
     * highlight in turn, so the last qualifying item decides the final position; any exception is
     * swallowed so callers carry on.
     */
    private void scrollToCurrentItem() {
        if (DesignerApp.getDesignerOrNull() == null) return;
        try {
            // Scrollable scenes use their own scroll view, others the cached one; either may be
            // null, which skips all scrolling.
            ScrollView scrollView = assistantScene.isScrollable()
                    ? assistantScene.getScrollView()
                    : assistantScene.getCachedScroll();
            if (scrollView != null) {
                scrollView.scrollTo(0, 0);
                int[] location = new int[2];
                scrollView.getLocationInWindow(location);
                // Window bottom of the scroll view divided by density, e.g. top 300 + height 900 =
                // 1200px at density 2 gives 600; it shadows the field of the same name.
                int viewHeight = (int) ((location[1] + scrollView.getHeight()) / StyleHelper.density);
                for (int i = 0; i < assistantScene.getItems().size(); i++) {
                    if (assistantScene.isScrollable() && ((Highlight) assistantScene.getItems().get(i)).getView() != null && ((Highlight) assistantScene.getItems().get(i)).isEnabled()) {
                        // Target centres the item: top 1000 and bottom 1200 give a middle of 1100,
                        // minus half of a 900px viewport, scrolls to 650.
                        scrollView.smoothScrollTo(0, ((Highlight) assistantScene.getItems().get(i)).getView().getTop() + (((Highlight) assistantScene.getItems().get(i)).getView().getBottom() - ((Highlight) assistantScene.getItems().get(i)).getView().getTop()) / 2 - scrollView.getHeight() / 2);
                    } else if (((Highlight) assistantScene.getItems().get(i)).getView() != null && (((Highlight) assistantScene.getItems().get(i)).isEnabled() || ((Highlight) assistantScene.getItems().get(i)).getView().getBottom() > StyleHelper.getScreenHeight())) {
                        scrollView.smoothScrollTo(0, ((Highlight) assistantScene.getItems().get(i)).getView().getTop() + (((Highlight) assistantScene.getItems().get(i)).getView().getBottom() - ((Highlight) assistantScene.getItems().get(i)).getView().getTop()) / 2 - scrollView.getHeight() / 2);
                        // When the item's bottom exceeds twice the computed window value, scrolls
                        // a further 100 pixels.
                        if (((Highlight) assistantScene.getItems().get(i)).getView().getBottom() - viewHeight > viewHeight) {
                            scrollView.scrollBy(0, 100);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Calls setLayoutParams only when the height really changes, so repeated calls with the same
     * height do not request a new layout; the view must already have layout params on first use.
     */
    private void setDrawingHeight(float height) {
        if (layoutParams == null) {
            layoutParams = getLayoutParams();
        }
        if (layoutParams.height != height) {
            layoutParams.height = (int) height;
            setLayoutParams(layoutParams);
        }
    }

    /**
     * Copies times, action and meta state into a new single-pointer event moved by the given pixel
     * offsets; each call obtains a fresh MotionEvent.
     */
    public MotionEvent offsetEvent(MotionEvent event, float offsetX, float offsetY) {
        return MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getX() + offsetX, event.getY() + offsetY, event.getMetaState());
    }

    public MenuPage getCurrentAssistantScene() {
        return assistantScene;
    }

    public int getCurrentSceneCounter() {
        return currentSceneCounter;
    }

    public int getCurrentTopic() {
        return currentTopic;
    }

    public float getHeightKeyboardTopSpace() {
        return heightKeyboardTopSpace;
    }

    public List<Integer> getWaitingForAction() {
        // Returns null when no scene has been set yet.
        return assistantScene == null ? null : assistantScene.getPendingCodes();
    }

    /**
     * Writes "0" to the animation setting, detaches this view from the keyboard view and redraws
     * it, then lets the editor end the assistant when one exists.
     */
    public void close() {
        KeyboardDatabase.setSetting(KeyboardDatabase.settingIdAnimation, "0");
        KeyboardView keyboard = KeyboardView.getViewById(ResourceIds.keyboardView);
        if (keyboard != null) {
            keyboard.setAssistantView(false, null);
            KeyboardView.invalidateViewById(ResourceIds.keyboardView);
        }
        if (DesignerApp.getEditor() != null)
            DesignerApp.getEditor().finishAssistant();
    }

    /**
     * The counterpart of close: the view is shown in its keyboard again, with the scene it has.
     * The setting is left as it is.
     */
    public void open() {
        setVisibility(View.VISIBLE);
        KeyboardView keyboard = KeyboardView.getViewById(ResourceIds.keyboardView);
        if (keyboard != null) {
            keyboard.setAssistantView(true, this);
            KeyboardView.invalidateViewById(ResourceIds.keyboardView);
        }
        refresh();
    }

    /**
     * Non-submenu scenes can always continue; a submenu scene additionally needs a designer whose
     * billing manager reports a purchase; a scene must be set first.
     */
    public boolean canContinue() {
        return !assistantScene.isSubmenu() || (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getBillingManager().getPurchase() != null);
    }

    /**
     * Recentres the current item, then invalidates directly on the main thread or posts
     * AssistantRedrawTask from any other thread, since view invalidation belongs on the UI thread.
     */
    public void refresh() {
        scrollToCurrentItem();
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            invalidate();
        } else {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new AssistantRedrawTask(this));
        }
    }

    /**
     * Coordinates are in density-independent units. When the header is shown the square sits at
     * the right edge: a 1080px screen at density 3 is 360 wide, so with viewHeight 56 it spans x
     * 304 to 360; otherwise it starts at 0.
     */
    public void handleDrag(float x, float y, int action) {
        int headerOffset = assistantScene.isHeaderShown() ? (int) (StyleHelper.getScreenWidth() / StyleHelper.density - viewHeight) : 0;
        if (assistantScene.isHeaderShown()) {
            StyleHelper.getScreenWidth();
        }
        // Action 0 is ACTION_DOWN, so only a press inside the header square posts message 139
        // through KeyboardHandler.
        if (x >= headerOffset && x <= headerOffset + viewHeight && y <= viewHeight && action == 0) {
            KeyboardHandler.sendMessage(139);
        }

        if (action == MotionEvent.ACTION_DOWN) {
            // Every row is tested, so when boxes overlap the last matching one in the list becomes
            // the pressed box.
            for (InfoBox scrollTrack : (List<InfoBox>) assistantScene.getRows()) {
                if (x >= scrollTrack.getLeft() && y >= scrollTrack.getMin() && x <= scrollTrack.getRight() && y < scrollTrack.getValue()) {
                    touchStartY = y;
                    pressedItem = scrollTrack;
                }
            }
        }

        if (action == MotionEvent.ACTION_MOVE && pressedItem != null) {
            // While dragging, the box only gets a temporary offset; the real scroll is applied on
            // release.
            pressedItem.setOffset(touchStartY - y);
        }

        // On release the temporary offset is cleared and the whole distance applied as a scroll; a
        // movement below textHeight/15 also counts as a tap, e.g. 60px at density 3 gives 4, so
        // moving less than 4 units hit-tests the entries.
        if (action == MotionEvent.ACTION_UP && pressedItem != null) {
            pressedItem.setOffset(0);
            pressedItem.scroll(touchStartY - y);
            if (Math.abs(touchStartY - y) < getTextHeight() / 15) {
                pressedItem.hitTestItems(x, y, this);
            }
            refresh();
            pressedItem = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the text height in density-independent units, e.g. 60px / 2 / 3 = 10; used as left
        // text inset and scrollbar width basis.
        float textPadding = textHeight / 2f / StyleHelper.density;
        // Inset of the crossed lines inside the header square, one third of its side.
        float indent = viewHeight / 3f;

        // First pass marks each highlight's area before the dimming fill: API 26 and above go
        // through drawRoundedShape, older versions clip the item's pixel rectangle out with
        // DIFFERENCE so the fill below leaves it untouched.
        for (int i = 0; i < assistantScene.getItems().size(); i++) {
            ((Highlight) assistantScene.getItems().get(i)).updateBounds(assistantScene.isScrollable());
            if (Build.VERSION.SDK_INT >= 26) {
                StyleHelper.drawRoundedShape(canvas, ((Highlight) assistantScene.getItems().get(i)).getLeft(), ((Highlight) assistantScene.getItems().get(i)).getTop(), ((Highlight) assistantScene.getItems().get(i)).getRight(), ((Highlight) assistantScene.getItems().get(i)).getBottom(), cornerRadius);
            } else {
                canvas.clipRect(((Highlight) assistantScene.getItems().get(i)).getLeft() * StyleHelper.density, ((Highlight) assistantScene.getItems().get(i)).getTop() * StyleHelper.density, ((Highlight) assistantScene.getItems().get(i)).getRight() * StyleHelper.density, ((Highlight) assistantScene.getItems().get(i)).getBottom() * StyleHelper.density, android.graphics.Region.Op.DIFFERENCE);
            }
        }

        // Dims everything the earlier pass left drawable.
        canvas.drawPaint(fillPaint);

        // Outlines are widened by half the stroke width (in density-independent units) so the
        // stroke lies just outside each highlight rather than over it.
        for (int i = 0; i < assistantScene.getItems().size(); i++) {
            if (((Highlight) assistantScene.getItems().get(i)).hasTarget()) {
                StyleHelper.drawRoundedRect(canvas, ((Highlight) assistantScene.getItems().get(i)).getLeft() - strokePaint.getStrokeWidth() / 2f / StyleHelper.density, ((Highlight) assistantScene.getItems().get(i)).getTop() - strokePaint.getStrokeWidth() / 2f / StyleHelper.density, ((Highlight) assistantScene.getItems().get(i)).getRight() + strokePaint.getStrokeWidth() / 2f / StyleHelper.density, ((Highlight) assistantScene.getItems().get(i)).getBottom() + strokePaint.getStrokeWidth() / 2f / StyleHelper.density, cornerRadius, strokePaint);
            }
        }

        // Each info box is drawn as a background, an optional debug label with the scene key, then
        // its content rendered into a bitmap of the box's pixel size (at least 1x1) so text and
        // indicators cannot spill outside the box.
        for (int i = 0; i < assistantScene.getRows().size(); i++) {
            InfoBox scrollTrack = (InfoBox) assistantScene.getRows().get(i);
            StyleHelper.drawRoundedRect(canvas, scrollTrack.getLeft(), scrollTrack.getMin(), scrollTrack.getRight(), scrollTrack.getValue(), cornerRadius, fillPaint);
            if (DesignerApp.isDebugBuild()) {
                String debug = "Code: " + assistantScene.getKey();
                StyleHelper.drawTextSafe(canvas, debug, scrollTrack.getTrackTop() - StyleHelper.measurePaintText(textPaint, debug) / 2f / StyleHelper.density, scrollTrack.getValue(), textPaint);
            }
            sceneBitmap = Bitmap.createBitmap((int) Math.max(1f, scrollTrack.getWidth() * StyleHelper.density), (int) Math.max(1f, scrollTrack.getRange() * StyleHelper.density), Bitmap.Config.ARGB_8888);
            sceneCanvas = new Canvas(sceneBitmap);
            // Moves the box's top-left corner to the bitmap origin plus one pixel, matching the
            // one-pixel offset used when the bitmap is drawn back.
            sceneCanvas.translate((-1 * scrollTrack.getLeft()) * StyleHelper.density + 1, (-1 * scrollTrack.getMin()) * StyleHelper.density + 1);
            // Entry positions must be computed before the entries' coordinates are read below.
            scrollTrack.layout();
            for (int j = 0; j < scrollTrack.getItems().size(); j++) {
                // Selected entries get an outline; a highlighted one also gets the symbol from
                // getSymbol(60) left of its box, on the line of its last text line.
                if (((InfoBoxEntry) scrollTrack.getItems().get(j)).isSelected()) {
                    StyleHelper.drawRoundedRect(sceneCanvas, ((InfoBoxEntry) scrollTrack.getItems().get(j)).getTextY(), ((InfoBoxEntry) scrollTrack.getItems().get(j)).getBoxRight(), ((InfoBoxEntry) scrollTrack.getItems().get(j)).getBoxTop(), ((InfoBoxEntry) scrollTrack.getItems().get(j)).getBoxBottom(), cornerRadius, strokePaint);
                    if (((InfoBoxEntry) scrollTrack.getItems().get(j)).isHighlighted()) {
                        StyleHelper.drawTextSafe(sceneCanvas, StringResources.getSymbol(60).toString(), ((InfoBoxEntry) scrollTrack.getItems().get(j)).getBoxTop() - InfoBoxEntry.getSampleWidth(), ((InfoBoxEntry) scrollTrack.getItems().get(j)).getLineY(((InfoBoxEntry) scrollTrack.getItems().get(j)).getLines().size() - 1), textPaint);
                    }
                }

                for (int k = 0; k < ((InfoBoxEntry) scrollTrack.getItems().get(j)).getLines().size(); k++) {
                    StyleHelper.drawTextSafe(sceneCanvas, (String) ((InfoBoxEntry) scrollTrack.getItems().get(j)).getLines().get(k), ((InfoBoxEntry) scrollTrack.getItems().get(j)).getLineHeight() + textPadding, ((InfoBoxEntry) scrollTrack.getItems().get(j)).getLineY(k), ((InfoBoxEntry) scrollTrack.getItems().get(j)).getPaint());
                }
            }

            // When the box can scroll, a thin thumb is drawn near the right edge, offset by the
            // thumb position; chevrons show whether content remains above (not at start) and below
            // (not at end).
            if (scrollTrack.canScroll()) {
                StyleHelper.drawScaledRect(sceneCanvas, scrollTrack.getRight() - textPadding, scrollTrack.getMin() + scrollTrack.getThumbOffset() + cornerRadius, scrollTrack.getRight() - textPadding / 4f * 3f, scrollTrack.getMin() + scrollTrack.getThumbOffset() + scrollTrack.getFraction() + cornerRadius, strokePaint);

                if (!scrollTrack.isAtStart()) {
                    // Each chevron side is drawn first with fillPaint and then again with
                    // shadowPaint on top of it.
                    StyleHelper.drawScaledLine(sceneCanvas, scrollTrack.getTrackLeft(), scrollTrack.getThumbRight(), scrollTrack.getTrackTop() + 0.5f, scrollTrack.getThumbTop(), fillPaint);
                    StyleHelper.drawScaledLine(sceneCanvas, scrollTrack.getTrackTop() - 0.5f, scrollTrack.getThumbTop(), scrollTrack.getTrackRight(), scrollTrack.getThumbRight(), fillPaint);
                    StyleHelper.drawScaledLine(sceneCanvas, scrollTrack.getTrackLeft(), scrollTrack.getThumbRight(), scrollTrack.getTrackTop() + 0.5f, scrollTrack.getThumbTop(), shadowPaint);
                    StyleHelper.drawScaledLine(sceneCanvas, scrollTrack.getTrackTop() - 0.5f, scrollTrack.getThumbTop(), scrollTrack.getTrackRight(), scrollTrack.getThumbRight(), shadowPaint);
                }

                if (!scrollTrack.isAtEnd()) {
                    StyleHelper.drawScaledLine(sceneCanvas, scrollTrack.getTrackLeft(), scrollTrack.getThumbLeft(), scrollTrack.getTrackTop() + 0.5f, scrollTrack.getThumbBottom(), fillPaint);
                    StyleHelper.drawScaledLine(sceneCanvas, scrollTrack.getTrackTop() - 0.5f, scrollTrack.getThumbBottom(), scrollTrack.getTrackRight(), scrollTrack.getThumbLeft(), fillPaint);
                    StyleHelper.drawScaledLine(sceneCanvas, scrollTrack.getTrackLeft(), scrollTrack.getThumbLeft(), scrollTrack.getTrackTop() + 0.5f, scrollTrack.getThumbBottom(), shadowPaint);
                    StyleHelper.drawScaledLine(sceneCanvas, scrollTrack.getTrackTop() - 0.5f, scrollTrack.getThumbBottom(), scrollTrack.getTrackRight(), scrollTrack.getThumbLeft(), shadowPaint);
                }
            }

            // Copies the finished box content back at the box's pixel origin plus one pixel,
            // undoing the translation applied to sceneCanvas.
            canvas.drawBitmap(sceneBitmap, scrollTrack.getLeft() * StyleHelper.density + 1, scrollTrack.getMin() * StyleHelper.density + 1, null);
        }

        // Same right-edge placement as in handleDrag, so the drawn square and its touch area
        // coincide.
        int offsetX = assistantScene.isHeaderShown() ? (int) (StyleHelper.getScreenWidth() / StyleHelper.density - viewHeight) : 0;
        if (assistantScene.isHeaderShown()) {
            StyleHelper.getScreenWidth();
        }
        int widthPart = (int) viewHeight;
        // The square is a background, an inset outline and two diagonals forming a cross, drawn
        // only for enabled scenes outside expanded mode.
        if (assistantScene.isEnabled() && !ignoreSceneChange) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            StyleHelper.drawRoundedRect(canvas, offsetX, 0f, offsetX + viewHeight, viewHeight, cornerRadius, fillPaint);
            StyleHelper.drawRoundedRect(canvas, offsetX + padding, padding, offsetX + viewHeight - padding, viewHeight - padding, cornerRadius, strokePaint);
            StyleHelper.drawScaledLine(canvas, offsetX + indent, indent, offsetX + viewHeight - indent, viewHeight - indent, strokePaint);
            StyleHelper.drawScaledLine(canvas, offsetX + indent, viewHeight - indent, offsetX + viewHeight - indent, indent, strokePaint);
        }

        // Loaded scenes show a label strip from the square's right edge to the screen edge and
        // report the input area to AssistantPopup; other scenes hide the assistant popup on every
        // draw.
        if (assistantScene.isLoaded()) {
            String reloadText = StringResources.getString2(ResourceIds2.assistantInputLabel);
            // Label width in density-independent units, used both as the notch size of the outline
            // and to centre the label over it.
            int knobHeight = (int) (StyleHelper.measurePaintText(textPaint, reloadText) / StyleHelper.density);
            float textX = padding * 2f + widthPart;
            float cornerRadius = AssistantView.cornerRadius;
            textPaint.setTextAlign(Paint.Align.CENTER);

            StyleHelper.drawRoundedRect(canvas, widthPart, 0f, StyleHelper.getScreenWidth() / StyleHelper.density, viewHeight, cornerRadius, fillPaint);
            StyleHelper.drawRoundedRectOffset(canvas, widthPart + padding, padding * 3f, StyleHelper.getScreenWidth() / StyleHelper.density - padding, viewHeight - padding, cornerRadius, knobHeight + 2f * padding, strokePaint);
            StyleHelper.drawTextSafe(canvas, reloadText, (int) (textX + cornerRadius + knobHeight / 2d), padding * 4f, textPaint);
            AssistantPopup.setInputBounds(widthPart + cornerRadius, padding * 4f, StyleHelper.getScreenWidth() / StyleHelper.density - cornerRadius);
        } else {
            AssistantPopup.hideAssistant();
        }

        // textPaint is shared with MenuPage, which gets it in its constructor, so left alignment
        // is restored after the centred drawing.
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touch coordinates are converted to density-independent units to match the highlight
        // bounds.
        float x = event.getX() / StyleHelper.density;
        float y = event.getY() / StyleHelper.density;

        // The first visible highlight containing the point consumes the touch; only touches
        // outside all of them reach handleDrag.
        for (int i = 0; i < assistantScene.getItems().size(); i++) {
            if (x > ((Highlight) assistantScene.getItems().get(i)).getLeft() && y > ((Highlight) assistantScene.getItems().get(i)).getTop() && x < ((Highlight) assistantScene.getItems().get(i)).getRight() && y < ((Highlight) assistantScene.getItems().get(i)).getBottom() && ((Highlight) assistantScene.getItems().get(i)).isVisible()) {
                Highlight targetItem = (Highlight) assistantScene.getItems().get(i);
                // A non-negative code switches to that scene and remembers the current one in the
                // history.
                if (targetItem.getCode() > -1) {
                    setScene(targetItem.getCode(), targetItem.getIndex(), true);
                }
                if (DesignerApp.getDesignerOrNull() != null) {
                    // Two copies of the event shifted up by getUsableWidth and by the status bar
                    // height, both converted to pixels, for views that sit below those areas.
                    MotionEvent adjustedMain = offsetEvent(event, 0f, -StyleHelper.getUsableWidth() * StyleHelper.density);
                    MotionEvent adjustedAssistant = offsetEvent(event, 0f, -StyleHelper.getStatusBarHeight() * StyleHelper.density);
                    float assistHeight = AssistantPopup.getAssistantHeight();
                    float popupHeight = AssistantPopup.getInputBottom();
                    // Scrollable scenes forward the touch to the scene's own view, shifted by the
                    // target's left edge and the view's window top.
                    if (assistantScene.isScrollable()) {
                        if (assistantScene.getView() != null) {
                            int[] location = new int[2];
                            assistantScene.getView().getLocationInWindow(location);
                            assistantScene.getView().dispatchTouchEvent(offsetEvent(event, -targetItem.getLeft() * StyleHelper.density, -location[1]));
                        }
                    } else {
                        // Points within assistHeight, and also below the usable-width band while
                        // the selected index is before the settings page, go to one of three
                        // stacked bands: up to getUsableWidth the bottom layout gets the raw
                        // event, up to assistHeight the secondary keyboard gets the first shifted
                        // copy, up to the popup bottom the view pager gets the second.
                        if (!(y > assistHeight) && (DesignerApp.getSelectedIndex() < UIControls.getPageIndexSettings() || !(y > StyleHelper.getUsableWidth()))) {
                            View categorySelector;
                            if (y <= StyleHelper.getUsableWidth()) {
                                DesignerApp.getDesignerOrNull().getBottomLayout().dispatchTouchEvent(event);
                            } else if (y <= assistHeight) {
                                categorySelector = KeyboardView.getViewById(ResourceIds.secondaryKeyboard);
                                if (categorySelector != null) {
                                    categorySelector.dispatchTouchEvent(adjustedMain);
                                }
                            } else if (y <= popupHeight) {
                                DesignerApp.getDesignerOrNull().getViewPager().dispatchTouchEvent(adjustedAssistant);
                            }
                        } else {
                            // All other touches go to the view pager, shifted by the window top of
                            // the scene category's scroll view.
                            View categorySelector = DesignerApp.getDesignerOrNull().getScrollViewForPage(assistantScene.getCategory());
                            if (categorySelector != null) {
                                int[] location = new int[2];
                                categorySelector.getLocationInWindow(location);
                                DesignerApp.getDesignerOrNull().getViewPager().dispatchTouchEvent(offsetEvent(event, 0f, -location[1] + StyleHelper.getStatusBarHeight() * StyleHelper.density));
                                // When the last highlight is an assistant item, its text input
                                // takes focus and shows the soft keyboard, and false is returned
                                // so the touch is not reported as consumed.
                                if (!assistantScene.getItems().isEmpty() && ((Highlight) assistantScene.getItems().get(assistantScene.getItems().size() - 1)).isAssistant()) {
                                    AssistantPopup.dismissInstance(true);
                                    ((TextInputControl) ((Highlight) assistantScene.getItems().get(assistantScene.getItems().size() - 1)).getControl()).requestInputFocus();
                                    ((TextInputControl) ((Highlight) assistantScene.getItems().get(assistantScene.getItems().size() - 1)).getControl()).showSoftKeyboard();
                                    return false;
                                }
                            }
                        }
                    }
                }
                return true;
            }
        }

        // Touches outside all highlights drive info-box dragging, the header square and tap
        // hit-testing, followed by a redraw.
        handleDrag(x, y, event.getActionMasked());
        refresh();
        return true;
    }

    public void recalculateHeight() {
        computeDrawingHeight();
    }

    /**
     * Overridden because the view handles touches itself; always reports the click as handled.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    public void clearHistory() {
        // Replaces the list instead of clearing it.
        sceneHistory = new ArrayList<>();
    }

    public void showScene(int code) {
        // Opens a scene at sub id 0 and remembers the current one.
        setScene(code, 0, true);
    }

    public void setScene(int pageId, int subId, boolean rememberPrevious) {
        // currentTopic starts at 0, so the first remembered call already pushes {0, 0}; negative
        // topics are never pushed.
        if (currentTopic > -1 && rememberPrevious) {
            sceneHistory.add(new int[]{currentTopic, currentSceneCounter});
        }

        try {
            currentTopic = pageId;
            currentSceneCounter = subId;
            // A new MenuPage is built only when the page or sub id changes or the current one
            // reports itself modified. Otherwise the same instance is reused.
            if (assistantScene == null || assistantScene.getPageId() != pageId || assistantScene.getSubId() != subId || assistantScene.isModified()) {
                assistantScene = new MenuPage(pageId, subId, textPaint, linePaint);
            }
            // Without a designer the view's own pixel height is used instead of the toolbar
            // height.
            if (DesignerApp.getDesignerOrNull() == null) {
                viewHeight = getHeight();
            } else {
                viewHeight = DesignerApp.getDesignerOrNull().getToolbarHeight() / StyleHelper.density;
            }
            padding = StyleHelper.dpToPixels(5f) / StyleHelper.density;
            if (DesignerApp.getDesignerOrNull() != null) {
                // Opening the designer may resize the top layout; a changed ratio means the
                // scene's geometry was computed for the old size.
                float previewHeight = DesignerApp.getDesignerOrNull().getTopLayoutRatio();
                DesignerApp.getDesignerOrNull().openDesigner(assistantScene.hasRowType7());
                // A box under the toolbar (kind 7) is built again once the preview it ends at is sized.
                if (previewHeight != DesignerApp.getDesignerOrNull().getTopLayoutRatio()) {
                    assistantScene = new MenuPage(pageId, subId, textPaint, linePaint);
                }
            }
            // Switches the view pager to the scene's category when it differs and is not negative,
            // then rebuilds if MenuMetrics' top changed as a result.
            if (!ignoreSceneChange && DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getViewPager() != null && DesignerApp.getDesignerOrNull().getViewPager().getCurrentItem() != assistantScene.getCategory() && assistantScene.getCategory() > -1) {
                float top = MenuMetrics.getTop();
                DesignerApp.getDesignerOrNull().getViewPager().setCurrentItem(assistantScene.getCategory());
                // An upper box is built again for the page now shown, whose first rows it leaves free.
                if (top != MenuMetrics.getTop()) {
                    assistantScene = new MenuPage(pageId, subId, textPaint, linePaint);
                }
            }

            if (!ignoreSceneChange) {
                scrollToCurrentItem();
                if (DesignerApp.getDesignerOrNull() != null) {
                    DesignerApp.getDesignerOrNull().highlightCodes(assistantScene.getExtraCodes());
                }
            } else {
                // Expanded mode only resizes the view to fit the scene's first info box.
                computeDrawingHeight();
            }

            // Two-step handshake: a completed scene sets pendingPrevious, a ready one pendingNext;
            // the next scene that is neither acts on the flag, with pendingPrevious checked first.
            // E.g. completed A then plain B: B selects the current tab and posts AssistantRunnable
            // after 500 ms; ready A then plain B: B dismisses dialogs and posts
            // AssistantRefreshTask after 500 ms. Both flags are cleared either way.
            if (assistantScene.isCompleted()) {
                pendingPrevious = true;
            } else if (assistantScene.isReady()) {
                pendingNext = true;
            } else if (pendingPrevious && DesignerApp.getDesignerOrNull() != null) {
                DesignerApp.getDesignerOrNull().selectCurrentTab();
                pendingPrevious = false;
                pendingNext = false;
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new AssistantRunnable(), 500);
            } else if (pendingNext && DesignerApp.getDesignerOrNull() != null) {
                DesignerApp.getDesignerOrNull().dismissAllDialogs(false, true);
                pendingPrevious = false;
                pendingNext = false;
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new AssistantRefreshTask(), 500);
            }

            if (subId == 0) {
                // Only the first sub scene of a page marks the page as seen.
                MenuPage.markSeen(pageId);
            }

            // Compact scenes dismiss the popup and return before focus, redraw and the delayed
            // hide task.
            if (assistantScene.isCompact()) {
                AssistantPopup.dismissInstance(true);
                return;
            }

            UIControls.requestFocusKeyboard(this);
            refresh();
            // Stores the current scroll position so onScrollChanged reacts only to movement after
            // this scene was shown.
            lastScrollY = assistantScene != null && assistantScene.getCachedScroll() != null ? assistantScene.getCachedScroll().getScrollY() : 0;
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new AssistantHideTask(this), 200);
        } catch (Exception exception) {
        }
    }

    public void replayScene() {
        // Does nothing when the scene names no next state; otherwise the current ids are
        // remembered before moving on.
        if (assistantScene.getNextState() > -1) {
            MenuPage done = assistantScene;
            // A step that names itself is built again, so that it checks its requirement anew.
            assistantScene = null;
            setScene(done.getNextState(), done.getNextLevel(), true);
        }
    }

    /**
     * The flag is set before sizing so that the following setScene takes the expanded path; it
     * stays set for later scenes and draws.
     */
    public void expandAndShow() {
        ignoreSceneChange = true;
        computeDrawingHeight();
        showScene(600);
    }
}
