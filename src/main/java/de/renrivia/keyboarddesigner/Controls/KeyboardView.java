package de.renrivia.keyboarddesigner.Controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import app.core.DesignerApp;
import app.core.KeySequence;
import app.core.KeyboardDatabase;
import app.core.StyleHelper;
import app.keyboard.BallGame;
import app.keyboard.CandidateStrip;
import app.keyboard.FillStyle;
import app.keyboard.GridCell;
import app.keyboard.GridColumn;
import app.keyboard.GridRow;
import app.keyboard.KeyboardConfig;
import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardKey;
import app.keyboard.KeyboardKey2;
import app.keyboard.KeyboardPage;
import app.keyboard.KeyboardTheme2;
import app.keyboard.Member;
import app.keyboard.PageLayout;
import app.keyboard.TextRun;
import app.keyboard.TextWord;
import app.res.ResourceIds;
import app.ui.KeyboardViewRefreshTask;
import app.ui.KeyboardViewRefresher;
import app.ui.KeyboardViewResetTask;
import app.ui.KeyboardViewStaticTask;

/**
 * The keyboard drawn from a design: the designer's previews and the input method's keyboard.
 * Every view registers itself under its view id, so the rest of the code reaches a keyboard by id
 * without holding the view. The design is laid out in dp by KeyboardDesign.arrange; this view
 * only draws what the model computed. Touches go to the view's OnTouchListener (KeyboardHandler).
 */
public class KeyboardView extends View {
    private static final Map<Integer, KeyboardView> views = new HashMap<Integer, KeyboardView>();
    // The view that arranged a design last, so a design shared by two views is laid out again for
    // the one that draws it.
    private static final Map<KeyboardDesign, KeyboardView> arrangedBy = new WeakHashMap<KeyboardDesign, KeyboardView>();
    private static final Map<KeyboardConfig, Bitmap> previewCache = new WeakHashMap<KeyboardConfig, Bitmap>();
    // The design and mode of the input method, set when KeyboardDatabase selects them.
    private static KeyboardDesign usedDesign;
    private static Member usedMode;
    private static boolean emojiSelectionShown;
    private static int usedEmojiCategory;

    private KeyboardDesign design;
    private String usedLanguage;
    private KeyboardTheme2 separateKeyColorSet;
    private FillStyle separateKeyBackground;
    private boolean movementFlag = true;
    private boolean flagN = true;
    private boolean designMode;
    private boolean suspended;
    private boolean mustSetInitValues = true;
    private float arrangedWidth;
    private float arrangedHeight;
    /** The height (dp) that the view's holder fixes for it; 0 when the view takes its design's. */
    private float heightLimit;
    private boolean touching;
    private Window window;
    private WindowManager.LayoutParams pendingWindowParams;
    private float originalCanvasWidth;
    private float originalCanvasHeight;
    private boolean positionEditing;
    private int positionStartX;
    private int positionStartY;
    private KeyboardPage currentPopup;
    private KeyboardKey selectedPopupFunction;
    private PageLayout pressedKey;
    private boolean assistantShown;
    private AssistantView assistantView;
    private BallGame ballGame;
    private String message;
    private int messageOffset;
    private long messageSerial;
    private final Paint messagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint messageBackPaint = new Paint();
    private final Paint overlayPaint = new Paint();

    public KeyboardView(Context context) {
        super(context);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.designMode = getId() != ResourceIds.keyboardView;
        this.messagePaint.setColor(Color.WHITE);
        this.messagePaint.setTextAlign(Paint.Align.CENTER);
        this.messagePaint.setTextSize(StyleHelper.dpToPixels(14.0F));
        this.messageBackPaint.setColor(0xC0202020);
        this.overlayPaint.setColor(0x80808080);
        register();
    }

    private void register() {
        if (getId() != View.NO_ID) {
            synchronized (views) {
                // The input method's keyboard stays the one found by its id while a designer's
                // preview with that id attaches.
                KeyboardView registered = views.get(getId());
                if (isInputMethodView() || registered == null || !registered.isInputMethodView()) {
                    views.put(getId(), this);
                }
            }
        }
    }

    @Override
    public void setId(int id) {
        removeSelfFromViews();
        super.setId(id);
        register();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Several dialogs use the same id; the one on screen is the one found by id.
        register();
    }

    // ----- registry -----

    public static KeyboardView getViewById(int id) {
        synchronized (views) {
            return views.get(id);
        }
    }

    public static void unregister(int id) {
        synchronized (views) {
            views.remove(id);
        }
    }

    public void removeSelfFromViews() {
        synchronized (views) {
            if (views.get(getId()) == this) {
                views.remove(getId());
            }
        }
    }

    private static List<KeyboardView> allViews() {
        synchronized (views) {
            return new ArrayList<KeyboardView>(views.values());
        }
    }

    /**
     * Draws the view again, from any thread.
     */
    public static void invalidateViewById(int id) {
        KeyboardView view = getViewById(id);
        if (view != null) {
            view.postInvalidate();
        }
    }

    /**
     * Lays the design of the view out again and draws it, for a changed design, mode or size.
     */
    public static void refresh(int id) {
        KeyboardView view = getViewById(id);
        if (view != null) {
            view.refreshKeys();
        }
    }

    public static void invalidateMainView() {
        refresh(ResourceIds.keyboardView);
    }

    public static void invalidateEmojiView() {
        invalidateViewById(ResourceIds.keyboardView);
    }

    /**
     * Reads the design's settings again (after a setting changed) and refreshes the keyboard.
     */
    public static void reloadDesignAndRefresh() {
        KeyboardDesign design = usedDesign != null ? usedDesign : KeyboardDatabase.getCurrentLayout();
        if (design != null) {
            design.invalidate();
        }
        new Handler(Looper.getMainLooper()).post(new KeyboardViewResetTask());
    }

    public static void setDesignAndMode(KeyboardDesign design, Member mode) {
        usedDesign = design;
        usedMode = mode;
    }

    public static void closeAllPopups() {
        for (KeyboardView view : allViews()) {
            view.closePopup();
        }
    }

    public static void clearBitmapCaches() {
        synchronized (previewCache) {
            previewCache.clear();
        }
    }

    // ----- input method state -----

    public static boolean isDebugLogging() {
        return DesignerApp.isDebugBuild() && KeyboardDatabase.isTimingLogEnabled();
    }

    public static void debugLog(String text) {
        DesignerApp.logTiming(text);
    }

    public static boolean isMeasureTimeEnabled() {
        return KeyboardDatabase.isTimingLogEnabled();
    }

    /**
     * The text strip follows the cursor while it is shown and not dragged by the user.
     */
    public static boolean isCursorTrackingEnabled() {
        KeyboardDesign design = usedDesign != null ? usedDesign : KeyboardDatabase.getCurrentLayout();
        return design != null && design.getMagnifier() != null && design.getMagnifier().getUsage() != 0
                && !design.getMagnifier().isDragging();
    }

    /**
     * Typing ends a notice and the pressed-key highlight of the input method's keyboard.
     */
    public static void onBeforeInput() {
        KeyboardView view = getViewById(ResourceIds.keyboardView);
        if (view != null && view.message != null) {
            view.message = null;
            view.postInvalidate();
        }
    }

    public static void setEmojiSelectionShown(boolean shown) {
        emojiSelectionShown = shown;
        new Handler(Looper.getMainLooper()).post(new KeyboardViewStaticTask());
    }

    public static int getSelectedEmojiCategoryOfUsedKeyboard() {
        return usedEmojiCategory;
    }

    public static KeySequence getPressedKeyboardKeyPressSymbolOfUsedKeyboard() {
        KeyboardView view = getViewById(ResourceIds.keyboardView);
        return view != null && view.pressedKey != null ? view.pressedKey.getPrimaryText() : KeySequence.empty();
    }

    public static void showHintMessage(String text, int millis) {
        showHintMessageWithOffset(text, millis, 0);
    }

    public static void showHintMessageWithOffset(String text, int millis, int offset) {
        KeyboardView view = getViewById(ResourceIds.keyboardView);
        if (view != null) {
            view.showMessageWithOffset(text, millis, offset);
        }
    }

    public static void playEasterEgg(String text, Context context) {
        KeyboardView view = getViewById(ResourceIds.keyboardView);
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            view.ballGame = new BallGame(view, view.getWidth(), view.getHeight(), context);
            view.postInvalidate();
        }
    }

    public static void endEasterEgg() {
        KeyboardView view = getViewById(ResourceIds.keyboardView);
        if (view != null) {
            view.ballGame = null;
            view.postInvalidate();
        }
    }

    // ----- size and window -----

    /**
     * Gives the view at least the height of its design.
     */
    public static void ensureMinHeightOf(KeyboardView view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int height = view.getDrawingHeightPI();
        if (params != null && height > 0 && params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /**
     * Hands the window parameters kept by setWindowParamsForUpdate to the window.
     */
    public static void restoreLayoutParamsOf(KeyboardView view) {
        if (view.window != null && view.pendingWindowParams != null) {
            view.window.setAttributes(view.pendingWindowParams);
            view.pendingWindowParams = null;
        }
    }

    public void setWindow(Window window) {
        this.window = window;
        register();
    }

    public void setWindowParamsForUpdate(WindowManager.LayoutParams params) {
        this.pendingWindowParams = params;
        post(new KeyboardViewRefresher(this));
    }

    /**
     * The canvas the input method lays the design out on, kept in dp from the first screen width.
     */
    public void setOriginalCanvasWidthPIIfNotDoneYet(int widthPx) {
        if (this.originalCanvasWidth <= 0.0F) {
            this.originalCanvasWidth = widthPx / StyleHelper.density;
            this.originalCanvasHeight = StyleHelper.getScreenHeight() / StyleHelper.density;
        }
    }

    public float getOriginalCanvasWidthPI() {
        return this.originalCanvasWidth > 0.0F ? this.originalCanvasWidth : StyleHelper.getScreenWidth() / StyleHelper.density;
    }

    public float getOriginalCanvasHeightPI() {
        return this.originalCanvasHeight > 0.0F ? this.originalCanvasHeight : StyleHelper.getScreenHeight() / StyleHelper.density;
    }

    public void resetCanvas() {
        this.originalCanvasWidth = 0.0F;
        this.originalCanvasHeight = 0.0F;
        this.mustSetInitValues = true;
    }

    /**
     * The height the design needs, in pixels.
     */
    public int getDrawingHeightPI() {
        KeyboardDesign shown = getViewKeyboardDesign();
        return shown == null ? 0 : (int) Math.ceil(shown.getHeight() * StyleHelper.density);
    }

    public void beginPositionEdit(int x, int y) {
        this.positionEditing = true;
        this.positionStartX = x;
        this.positionStartY = y;
        postInvalidate();
    }

    /**
     * Moves the floating keyboard window: x is the design centre and y the distance from the
     * bottom of the screen, both in dp.
     */
    public void moveTo(int x, int y) {
        KeyboardDesign shown = getViewKeyboardDesign();
        if (this.window == null || shown == null) {
            return;
        }
        WindowManager.LayoutParams attributes = this.window.getAttributes();
        attributes.x = (int) (x * StyleHelper.density - shown.getWidth() / 2.0F * StyleHelper.density);
        attributes.y = (int) Math.max(0.0F, StyleHelper.getScreenHeight() - shown.getHeight() * StyleHelper.density - y * StyleHelper.density);
        this.window.setAttributes(attributes);
    }

    public void endPositionEdit() {
        this.positionEditing = false;
        refreshKeys();
    }

    // ----- design -----

    public void setKeyboardDesignToDraw(KeyboardDesign design) {
        this.design = design;
        this.mustSetInitValues = true;
    }

    public KeyboardDesign getViewKeyboardDesign() {
        if (this.design != null) {
            return this.design;
        }
        // The designer's previews show the design being edited; the input method's view and the
        // view under its calculator the design chosen for the text field.
        if (usedDesign != null && showsTextField()) {
            return usedDesign;
        }
        return !showsTextField() && DesignerApp.getCurrentDesign() != null
                ? DesignerApp.getCurrentDesign() : KeyboardDatabase.getCurrentLayout();
    }

    /**
     * The input method's view is the one given its window; a designer's preview (a colour scheme's
     * row or dialog) may have the same id.
     */
    private boolean isInputMethodView() {
        return getId() == ResourceIds.keyboardView && this.window != null;
    }

    /** The input method's view and the view under its calculator show the text field's keyboard. */
    private boolean showsTextField() {
        return isInputMethodView() || getId() == ResourceIds.calculatorKeyboard;
    }

    public Member getViewKeyboardMode() {
        KeyboardDesign shown = getViewKeyboardDesign();
        if (shown == null) {
            return null;
        }
        // As with the design: the input method's views show the field's mode, the designer's
        // previews the mode chosen in the designer.
        Member mode = showsTextField() ? usedMode : DesignerApp.getCurrentLayout();
        if (this.design == null && mode != null && shown.getModes().contains(mode)) {
            return mode;
        }
        return shown.getCurrentMember();
    }

    public void setUsedLanguage(String language) {
        this.usedLanguage = language;
        this.mustSetInitValues = true;
    }

    public void setIsMustSetInitValues(boolean mustSetInitValues) {
        this.mustSetInitValues = mustSetInitValues;
        if (mustSetInitValues) {
            post(new KeyboardViewRefreshTask(this));
        }
    }

    public void setIsDesignMode(boolean designMode) {
        this.designMode = designMode;
    }

    public void suspendDrawing() {
        this.suspended = true;
    }

    public void setSeparateKeyColorKeySet(KeyboardTheme2 colorSet) {
        this.separateKeyColorSet = colorSet;
    }

    public void setSeparateKeyBackgroundColor(FillStyle background) {
        this.separateKeyBackground = background;
    }

    public void setMovementFlag(boolean movementFlag) {
        this.movementFlag = movementFlag;
    }

    public void setFlagN(boolean flagN) {
        this.flagN = flagN;
    }

    public void setAssistantView(boolean shown, AssistantView assistantView) {
        this.assistantShown = shown;
        this.assistantView = assistantView;
        postInvalidate();
    }

    public AssistantView getAssistantView() {
        return this.assistantShown ? this.assistantView : null;
    }

    // ----- input state -----

    public void setTouching(boolean touching) {
        this.touching = touching;
    }

    public boolean isTouching() {
        return this.touching;
    }

    /**
     * The key under the finger, drawn highlighted; its symbol is the script's pressed key.
     */
    public void setPressedKey(PageLayout key) {
        this.pressedKey = key;
        postInvalidate();
    }

    public void setCurrentlyShownKeyboardPopup(KeyboardPage popup) {
        this.currentPopup = popup;
        this.selectedPopupFunction = null;
        postInvalidate();
    }

    public KeyboardPage getCurrentlyShownKeyboardPopup() {
        return this.currentPopup;
    }

    public KeyboardKey getSelectedPopupFunction() {
        return this.selectedPopupFunction;
    }

    /**
     * The popup key under the finger, drawn highlighted and run when the finger lifts.
     */
    public void setSelectedPopupFunction(KeyboardKey function) {
        this.selectedPopupFunction = function;
        postInvalidate();
    }

    public boolean closePopup() {
        boolean open = this.currentPopup != null;
        this.currentPopup = null;
        this.selectedPopupFunction = null;
        if (open) {
            postInvalidate();
        }
        return open;
    }

    /**
     * The emoji variant selection is the popup shown on top of a popup.
     */
    public boolean closeSecondaryPopup() {
        if (!emojiSelectionShown) {
            return false;
        }
        setEmojiSelectionShown(false);
        return true;
    }

    public void clearSelection() {
        this.pressedKey = null;
        this.selectedPopupFunction = null;
        postInvalidate();
    }

    public void resetState() {
        this.touching = false;
        this.positionEditing = false;
        clearSelection();
    }

    public void stopInput() {
        this.ballGame = null;
        this.message = null;
        closePopup();
        resetState();
    }

    public void showMessage(String text, int millis) {
        showMessageWithOffset(text, millis, 0);
    }

    /**
     * Shows a notice over the keyboard for millis ms; offset moves it down by that many key rows.
     */
    public void showMessageWithOffset(String text, int millis, int offset) {
        this.message = text;
        this.messageOffset = offset;
        final long serial = ++this.messageSerial;
        postInvalidate();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (KeyboardView.this.messageSerial == serial) {
                    KeyboardView.this.message = null;
                    invalidate();
                }
            }
        }, millis);
    }

    // ----- drawing -----

    public void refreshKeys() {
        this.mustSetInitValues = true;
        post(new KeyboardViewRefreshTask(this));
        postInvalidate();
    }

    private String getLanguage() {
        return this.usedLanguage != null ? this.usedLanguage : KeyboardDatabase.getLanguage();
    }

    /**
     * Lays the design out for this view's width when it was laid out for another view or size,
     * a designer's preview no higher than its holder lets it be. The input method arranges its
     * design itself (EditorConnector), for the size level chosen.
     */
    private void arrangeIfNeeded(KeyboardDesign shown, int widthPx) {
        if (widthPx <= 0) {
            return;
        }
        float widthDp = isInputMethodView() ? getOriginalCanvasWidthPI() : widthPx / StyleHelper.density;
        float heightDp = !isInputMethodView() && this.heightLimit > 0 ? this.heightLimit : StyleHelper.getScreenHeight() / StyleHelper.density;
        if (isInputMethodView() && shown.isInputView() && !this.mustSetInitValues) {
            return;
        }
        // The view under the calculator shows the keyboard as the input method laid it out.
        if (getId() == ResourceIds.calculatorKeyboard && shown.isInputView()) {
            return;
        }
        // A refresh asked for from here on (a mode key on the key thread) is kept for the next frame.
        boolean refresh = this.mustSetInitValues;
        this.mustSetInitValues = false;
        Member mode = getViewKeyboardMode();
        if (refresh || arrangedBy.get(shown) != this || this.arrangedWidth != widthDp || this.arrangedHeight != heightDp
                || shown.getCurrentMember() != mode) {
            shown.arrange(widthDp, heightDp, false, mode, false, getLanguage(), 1,
                    isInputMethodView() || getId() != ResourceIds.keyboardView ? getId() : View.NO_ID);
            arrangedBy.put(shown, this);
            this.arrangedWidth = widthDp;
            this.arrangedHeight = heightDp;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        this.heightLimit = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) / StyleHelper.density : 0;
        KeyboardDesign shown = getViewKeyboardDesign();
        int height = 0;
        if (shown != null && !this.suspended) {
            arrangeIfNeeded(shown, width);
            height = getDrawingHeightPI();
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getId() == ResourceIds.keyboardView && h < getDrawingHeightPI()) {
            post(new KeyboardViewRefreshTask(this));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.suspended) {
            return;
        }
        BallGame game = this.ballGame;
        if (game != null) {
            drawBallGame(canvas, game);
            return;
        }
        KeyboardDesign shown = getViewKeyboardDesign();
        if (shown == null) {
            return;
        }
        arrangeIfNeeded(shown, getWidth());
        drawKeyboard(canvas, 0, shown, getViewKeyboardMode(), 0.0F, true, true);
        // The function editor's popup view lays its popup out around its key as it is drawn, so
        // keys added there are placed and can be hit.
        KeyboardPage popup = this.currentPopup;
        if (popup != null && getId() == ResourceIds.keyboardViewPopup) {
            popup.relayout(false);
        }
        if (popup != null) {
            drawPopup(canvas, popup);
        }
        if (!this.movementFlag || this.positionEditing) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), this.overlayPaint);
        }
        if (this.message != null) {
            drawMessage(canvas, shown);
        }
    }

    /**
     * Draws an arranged design: background, key backgrounds and labels, and with bars also the
     * candidate bar and, in the views that show the field, its text strip. offsetY (px) moves
     * everything down, extraHeight (dp) extends the background below the keys.
     */
    public void drawKeyboard(Canvas canvas, int offsetY, KeyboardDesign shown, Member mode, float extraHeight, boolean bars, boolean background) {
        canvas.save();
        canvas.translate(0, offsetY);
        if (background) {
            FillStyle back = this.separateKeyBackground != null ? this.separateKeyBackground : shown.getColorKeyboardBackground();
            Paint paint = back == null ? null : back.getPaint();
            if (paint != null) {
                canvas.drawRect(0, 0, Math.max(canvas.getWidth(), shown.getWidth() * StyleHelper.density),
                        (shown.getHeight() + extraHeight) * StyleHelper.density, paint);
            }
        }
        for (GridRow row : shown.getKeyRows()) {
            for (PageLayout key : (List<PageLayout>) row.getItems2()) {
                drawKey(canvas, shown, key, mode);
            }
        }
        if (bars) {
            drawWordBar(canvas, shown.getWordBar());
            drawTextStrip(canvas, shown.getMagnifier());
        }
        canvas.restore();
    }

    private void drawKey(Canvas canvas, KeyboardDesign shown, PageLayout key, Member mode) {
        Paint fill = key.getFillPaint();
        Paint text = key.getTextPaint();
        if (this.separateKeyColorSet != null) {
            fill = this.separateKeyColorSet.getBack() == null ? fill : this.separateKeyColorSet.getBack().getPaint();
            text = this.separateKeyColorSet.getFore() == null ? text : this.separateKeyColorSet.getFore().getPaint();
        }
        float left = key.getContentLeft();
        float top = key.getContentTop();
        float right = key.getContentRight();
        float bottom = key.getContentBottom();
        // The rounding is a percentage of half the smaller key side.
        float radius = Math.max(0.0F, Math.min(right - left, bottom - top) / 2.0F * shown.getKeyRoundCorners() / 100.0F);
        if (fill != null) {
            StyleHelper.drawRoundedRect(canvas, left, top, right, bottom, radius, fill);
        }
        if (key == this.pressedKey) {
            StyleHelper.drawRoundedRect(canvas, left, top, right, bottom, radius, this.overlayPaint);
        }
        if (this.designMode && this.flagN && key.isSelectedFlagSet()) {
            Paint outline = new Paint(text != null ? text : this.messagePaint);
            outline.setStyle(Paint.Style.STROKE);
            outline.setStrokeWidth(StyleHelper.dpToPixels(2.0F));
            StyleHelper.drawRoundedRect(canvas, left, top, right, bottom, radius, outline);
        }
        if (text == null) {
            return;
        }
        int lines = key.getItemCount();
        // The y of a line is its middle; the baseline sits a third of the text size below it.
        float baselineShift = text.getTextSize() / 3.0F / StyleHelper.density;
        if (lines <= 1) {
            StyleHelper.drawTextSafe(canvas, key.getPrimaryText().toString(), key.getCenterX(), key.getLineY(0, mode) + baselineShift, text);
        } else {
            for (int i = 0; i < lines; i++) {
                StyleHelper.drawTextSafe(canvas, key.getWordAt(i).toString(), key.getCenterX(), key.getLineY(i, mode) + baselineShift, text);
            }
        }
    }

    private void drawWordBar(Canvas canvas, KeyboardKey2 bar) {
        if (bar == null || !bar.isEnabled() || bar.getEndY() <= bar.getStartY()) {
            return;
        }
        FillStyle back = bar.getBaseOkKeyOrDefault();
        if (back != null && back.getPaint() != null) {
            StyleHelper.drawScaledRect(canvas, bar.getStartX(), bar.getStartY(), bar.getEndX(), bar.getEndY(), back.getPaint());
        }
        canvas.save();
        canvas.clipRect(bar.getStartX() * StyleHelper.density, bar.getStartY() * StyleHelper.density,
                bar.getEndX() * StyleHelper.density, bar.getEndY() * StyleHelper.density);
        for (Object item : bar.getKeyRowsCopy()) {
            TextWord word = (TextWord) item;
            StyleHelper.drawTextSafe(canvas, word.getText(), word.getLeft() + bar.getTextOffsetX() - bar.getScrollOffset(),
                    word.getCenterY(), bar.getPaintFor(word.getStyle()));
        }
        canvas.restore();
    }

    private void drawTextStrip(Canvas canvas, CandidateStrip strip) {
        if (strip == null || !showsTextField() || strip.getUsage() == 0 || strip.getContentBottom() <= strip.getContentOffset()) {
            return;
        }
        canvas.save();
        canvas.clipRect(strip.getViewportStart() * StyleHelper.density, strip.getContentOffset() * StyleHelper.density,
                strip.getViewWidth() * StyleHelper.density, strip.getContentBottom() * StyleHelper.density);
        // A key runs on its own thread and may rebuild the runs (reloadItems) while they are drawn.
        for (Object item : strip.getItemList().toArray()) {
            TextRun run = (TextRun) item;
            Paint back = run.getBackgroundPaint();
            if (back != null) {
                StyleHelper.drawScaledRect(canvas, run.getLeft(), run.getTop(), run.getRight(), run.getBottom(), back);
            }
            // Only the character runs hold text; the runs between them mark the cursor places.
            if (run.getKind() == 1) {
                StyleHelper.drawTextSafe(canvas, run.toString(), run.getTextX(), strip.getLabelMidY(), run.getLinePaint());
            }
        }
        canvas.restore();
    }

    private void drawPopup(Canvas canvas, KeyboardPage popup) {
        FillStyle back = popup.getColorBackgroundOrDefault();
        if (back != null && back.getPaint() != null) {
            StyleHelper.drawScaledRect(canvas, popup.getLeft(), popup.getTop(), popup.getRight(), popup.getBottom(), back.getPaint());
        }
        for (GridColumn row : popup.getKeyRows()) {
            for (GridCell cell : row.getCells()) {
                KeyboardTheme2 colors = cell.getPrimaryKeySetOrDefault();
                if (colors == null) {
                    continue;
                }
                Paint fill = colors.getBack() == null ? null : colors.getBack().getPaint();
                if (fill != null) {
                    StyleHelper.drawScaledRect(canvas, cell.getInnerLeft(), cell.getInnerTop(), cell.getInnerRight(), cell.getInnerBottom(), fill);
                }
                if (cell.getPopupFunction() != null && cell.getPopupFunction() == this.selectedPopupFunction) {
                    StyleHelper.drawScaledRect(canvas, cell.getInnerLeft(), cell.getInnerTop(), cell.getInnerRight(), cell.getInnerBottom(), this.overlayPaint);
                }
                Paint text = colors.getFore() == null ? null : colors.getFore().getPaint();
                if (text != null && cell.getPopupLabel() != null) {
                    StyleHelper.drawTextSafe(canvas, cell.getPopupLabel().toString(), cell.getCenterX(),
                            cell.getCenterY() + text.getTextSize() / 3.0F / StyleHelper.density, text);
                }
            }
        }
    }

    private void drawMessage(Canvas canvas, KeyboardDesign shown) {
        String text = this.message;
        if (text == null) {
            return;
        }
        float rowHeight = shown.getUnitHeight() * StyleHelper.density;
        float top = shown.getTopOffset() * StyleHelper.density + this.messageOffset * rowHeight;
        float textHeight = this.messagePaint.getTextSize();
        canvas.drawRect(0, top, getWidth(), top + textHeight * 2.0F, this.messageBackPaint);
        canvas.drawText(text, getWidth() / 2.0F, top + textHeight * 1.35F, this.messagePaint);
    }

    private void drawBallGame(Canvas canvas, BallGame game) {
        canvas.drawRect(0, 0, game.getWidth(), game.getHeight(), game.getBackgroundPaint());
        canvas.drawLine(game.getInnerRight(), 0, game.getInnerRight(), game.getHeight(), game.getLinePaint());
        canvas.drawRect(game.getPadMinX(), game.getPadMinY(), game.getPadMaxX(), game.getPadMaxY(), game.getBorderPaint());
        canvas.drawCircle(game.getBallX(), game.getBallY(), game.getBallRadius(), game.getBallPaint());
        canvas.drawText(game.getTitle(), game.getInnerRight() + game.getKeyWidth() / 2.0F, game.getKeyHeight() / 2.0F, game.getTextPaint());
        canvas.drawText(String.valueOf(game.getLevel()), game.getInnerRight() + game.getKeyWidth() / 2.0F, game.getKeyHeight() * 1.5F, game.getTextPaint());
    }

    /**
     * Draws a small picture of a bundle item's design into the image view, cached per item.
     */
    public static void renderKeyPreview(ImageView imageView, KeyboardConfig item) {
        Bitmap bitmap;
        synchronized (previewCache) {
            bitmap = previewCache.get(item);
        }
        KeyboardDesign shown = item.getLayout();
        if (bitmap == null && shown != null) {
            float scale = 1.0F / 3.0F;
            float widthDp = StyleHelper.getScreenWidth() / StyleHelper.density;
            shown.arrange(widthDp, StyleHelper.getScreenHeight() / StyleHelper.density, false, null, false, KeyboardDatabase.getLanguage(), 1, imageView.getId());
            int width = Math.max(1, (int) (StyleHelper.getScreenWidth() * scale));
            int height = Math.max(1, (int) (shown.getHeight() * StyleHelper.density * scale));
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.scale(scale, scale);
            KeyboardView painter = new KeyboardView(imageView.getContext());
            painter.setIsDesignMode(false);
            painter.drawKeyboard(canvas, 0, shown, null, 0.0F, false, true);
            shown.clearPreview();
            synchronized (previewCache) {
                previewCache.put(item, bitmap);
            }
        }
        imageView.setImageBitmap(bitmap);
    }
}
