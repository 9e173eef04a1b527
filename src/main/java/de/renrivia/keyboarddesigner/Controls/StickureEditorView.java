package de.renrivia.keyboarddesigner.Controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.core.KeyboardDatabase;
import app.core.PooledItem;
import app.core.StickureDrawer;
import app.core.StyleHelper;
import app.core.TouchTarget;
import app.keyboard.DesignElement;
import app.keyboard.FigureNode;
import app.keyboard.KeyboardPage2;
import app.keyboard.RouteSegment;
import app.res.KeyboardHandler;
import app.ui.StickureEditorHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Canvas of the sticker editor. It draws the current scene (a KeyboardPage2) at the current time
 * counter with StickureDrawer and lets the user pick and drag the figures' handles. In the wizard
 * it plays the scene as an animation instead, and in full view (the progress overlay) it only
 * shows the scene at the counter it is given.
 */
public class StickureEditorView extends View implements View.OnTouchListener {
	/** Same frame time as the exported GIF: 4 hundredths of a second. */
	private static final int FRAME_DELAY = 40;

	private KeyboardPage2 scene = null;
	private DesignElement selected = null;
	private KeyboardPage2 clipboard = null;
	private final List<TouchTarget> touchTargets = new ArrayList<TouchTarget>();
	private StickureEditorHolder templateEditor = null;
	private CustomControlScrollView scrollView = null;
	private EditText[] focusControls = null;
	private String name = "";
	private String description = "";
	private int timeCounter = 0;
	/** Message codes sent through KeyboardHandler; -1 sends nothing. */
	private int wizardCompletedMessage = -1;
	private int touchMessage = -1;
	private int changedMessage = -1;
	private boolean editing = false;
	private boolean editable = false;
	private boolean darkMode = false;
	private boolean fullView = false;
	private boolean useCallbackForDraw = false;
	private boolean usedByKeyboard = false;
	private boolean hidden = false;
	private boolean shiftedLeft = false;
	private boolean updating = false;
	/** Drag state: the segment being moved and where the finger went down, in dp. */
	private RouteSegment dragSegment = null;
	private float downX;
	private float downY;
	private boolean changed = false;
	/** Canvas mapping of the last draw, in dp, so touches use the same coordinates as the targets. */
	private float drawLeft = 0;
	private float drawTop = 0;
	private float drawSize = 1;
	private boolean animating = false;

	private final Runnable frameTick = new Runnable() {
		@Override
		public void run() {
			nextFrame();
		}
	};

	public StickureEditorView(Context context) {
		super(context);
	}

	public StickureEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickureEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/* setup from the holder */

	public void setTemplateStickureEditor(StickureEditorHolder holder) {
		this.templateEditor = holder;
	}

	public StickureEditorHolder getTemplateStickureEditor() {
		return this.templateEditor;
	}

	public void setCalledMessageTypeStickurePreviewWizardCompleted(int msg) {
		this.wizardCompletedMessage = msg;
	}

	public void setCalledMessageTypeOnTouch(int msg) {
		this.touchMessage = msg;
	}

	public void setCalledActionOnStickureChanged(int action) {
		this.changedMessage = action;
	}

	public void setCustomScrollViewToStopVerticalScrolling(CustomControlScrollView view) {
		this.scrollView = view;
	}

	public void setEditTextControlsToRemoveFocusFrom(EditText... controls) {
		this.focusControls = controls;
	}

	public void setDarkMode(boolean darkMode) {
		this.darkMode = darkMode;
		update();
	}

	public void setIsFullView(boolean fullView) {
		this.fullView = fullView;
		update();
	}

	public void setIsUseCallbackForDrawIfRequired(boolean useCallback) {
		this.useCallbackForDraw = useCallback;
	}

	public void setIsUsedByKeyboard(boolean usedByKeyboard) {
		this.usedByKeyboard = usedByKeyboard;
	}

	public void loadResources(boolean force, Context context) {
		if (force || !StickureDrawer.isInitialized()) {
			StickureDrawer.initPaints();
		}
	}

	/** Only an editable view shows the handles and lets touches change the scene. */
	public void setEditable(boolean editable) {
		this.editable = editable;
		update();
	}

	/**
	 * While editing is set the scene is being changed elsewhere (history, browser), so the view
	 * neither draws nor takes touches until it is cleared.
	 */
	public void setEditing(boolean editing) {
		this.editing = editing;
		if (!editing) {
			update();
		}
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
		update();
	}

	public void setDescription(String description) {
		this.description = description == null ? "" : description;
		update();
	}

	/* scene */

	public void showScene(KeyboardPage2 page, boolean refreshNow) {
		if (page != this.scene) {
			this.selected = null;
		}
		this.scene = page;
		this.hidden = false;
		if (this.timeCounter < 0 || page != null && this.timeCounter >= page.getDuration()) {
			this.timeCounter = 0;
		}
		if (refreshNow) {
			refresh();
		}
		if (this.wizardCompletedMessage != -1) {
			startAnimation();
		}
	}

	public KeyboardPage2 getCurrentStickureScene() {
		return this.scene;
	}

	public void clearScene() {
		stopAnimation();
		this.scene = null;
		this.selected = null;
		this.touchTargets.clear();
		update();
	}

	/** Hides the shown scene until the next showScene. */
	public void hide() {
		this.hidden = true;
		update();
	}

	public void release() {
		stopAnimation();
		this.scene = null;
		this.selected = null;
		this.clipboard = null;
		this.touchTargets.clear();
		this.scrollView = null;
		this.focusControls = null;
	}

	/** Marks the scene for a new layout pass and redraws. */
	public void refresh() {
		if (this.scene != null) {
			this.scene.resetStates2();
		}
		update();
	}

	public void update() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	public void setTimeCounter(int counter) {
		this.timeCounter = Math.max(0, counter);
		update();
	}

	public int getTimeCounter() {
		return this.timeCounter;
	}

	/** The scene is drawn against the left edge instead of centred. */
	public void shiftLeft() {
		this.shiftedLeft = true;
		update();
	}

	/** A size of -1 stands for MATCH_PARENT. */
	public void resize(int width, int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			params.width = width;
			params.height = height;
			setLayoutParams(params);
		}
	}

	/* selection and clipboard */

	/** Selects the element (null clears the selection). */
	public void pasteStickure(DesignElement element, boolean redraw) {
		this.selected = element;
		if (redraw) {
			update();
		}
	}

	public DesignElement getSelectedStickureBaseObject() {
		return this.selected;
	}

	public DesignElement getClipboardStickureBaseObject() {
		return this.clipboard;
	}

	/** Copies the current scene to the clipboard. */
	public void saveChanges() {
		if (this.scene != null) {
			this.clipboard = new KeyboardPage2(this.scene.toJson(false));
		}
	}

	/* elements added from the ELEMENTS category */

	/** Adds a figure of the given type (20 or 24) at the centre, shown from the current time. */
	public void setZoomLevel(int level) {
		if (this.scene == null) {
			return;
		}
		FigureNode node = FigureNode.createNode(this.scene, KeyboardPage2.nextId(), "A", this.timeCounter, this.scene.getDuration(), 500, 500, level);
		if (node != null) {
			if (this.timeCounter > 0) {
				node.setVisible(false, 0);
				node.setVisible(true, this.timeCounter);
			}
			this.scene.appendElement(node);
			this.scene.resetStates2();
			this.selected = node;
			elementAdded();
		}
	}

	/** Adds a text element at the centre, shown from the current time. */
	public void fitToScreen() {
		if (this.scene != null) {
			this.selected = this.scene.addKey(500, 500, this.timeCounter);
			elementAdded();
		}
	}

	/** Adds a point on a line of a new figure at the centre, shown from the current time. */
	public void redoChanges() {
		if (this.scene != null) {
			this.selected = this.scene.addPoint(500, 500, null, this.timeCounter);
			elementAdded();
		}
	}

	private void elementAdded() {
		KeyboardDatabase.savePage(this.scene, true, false);
		sendChanged();
		update();
	}

	private void sendChanged() {
		if (this.changedMessage != -1) {
			KeyboardHandler.sendMessage(this.changedMessage);
		}
	}

	/* callbacks from StickureDrawer, KeyboardPage2 and DesignElement */

	public void clearTouchTargets() {
		this.touchTargets.clear();
	}

	public void addTouchTarget(TouchTarget target) {
		this.touchTargets.add(target);
	}

	public void endUpdate() {
		this.updating = false;
	}

	public void invalidateRange(int from, int to) {
		if (this.timeCounter >= from && this.timeCounter <= to) {
			postInvalidate();
		}
	}

	/* animation (wizard) */

	private void startAnimation() {
		if (!this.animating) {
			this.animating = true;
			postDelayed(this.frameTick, FRAME_DELAY);
		}
	}

	private void stopAnimation() {
		this.animating = false;
		removeCallbacks(this.frameTick);
	}

	/** Advances one frame; at the end of the scene the wizard is told and the scene starts again. */
	private void nextFrame() {
		if (!this.animating || this.scene == null) {
			this.animating = false;
			return;
		}
		this.timeCounter++;
		if (this.timeCounter >= this.scene.getDuration()) {
			this.timeCounter = 0;
			if (this.wizardCompletedMessage != -1) {
				KeyboardHandler.sendMessage(this.wizardCompletedMessage);
			}
		}
		invalidate();
		postDelayed(this.frameTick, FRAME_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		super.onDetachedFromWindow();
	}

	/* drawing */

	private boolean isEditable() {
		return this.editable && !this.fullView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.scene == null || this.hidden || this.editing || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		if (!StickureDrawer.isInitialized()) {
			StickureDrawer.initPaints();
		}
		int sizePx = Math.min(getWidth(), getHeight());
		this.drawSize = sizePx / StyleHelper.density;
		this.drawLeft = this.shiftedLeft ? 0 : (getWidth() - sizePx) / 2f / StyleHelper.density;
		this.drawTop = (getHeight() - sizePx) / 2f / StyleHelper.density;
		// The knob size follows the view size, as in StickureDrawer.drawThumbnail.
		int percent = (int) (this.drawSize / (512f / StyleHelper.density) * 100);
		int frame = Math.min(this.timeCounter, Math.max(0, this.scene.getDuration() - 1));
		boolean handles = isEditable();
		PooledItem item = PooledItem.obtain();
		canvas.save();
		if (!this.fullView) {
			StickureDrawer.drawBackdrop(canvas, this.drawLeft, this.drawTop, this.drawSize, this.drawSize, percent, true, true, true);
		}
		this.updating = this.useCallbackForDraw;
		StickureDrawer.drawElements(canvas, this.scene, frame, this.drawLeft, this.drawTop, (int) this.drawSize, percent, 1.0, this.selected, null, handles, false, false, false, this.useCallbackForDraw, this, item);
		if (!this.fullView) {
			KeyboardPage2 preview = this.scene.getPreview(item, false);
			StickureDrawer.drawElements(canvas, preview, frame, this.drawLeft, this.drawTop, (int) this.drawSize, percent, 1.0, null, null, false, true, false, false, false, null, item);
		}
		canvas.restore();
		if (handles) {
			Paint paint = StickureDrawer.getLabelPaint();
			int color = paint.getColor();
			paint.setColor(StyleHelper.getColor(this.darkMode ? 87 : 29));
			float spacing = StyleHelper.getTinySpacing();
			if (this.name.length() > 0) {
				StyleHelper.drawTextSafe(canvas, this.name, this.drawLeft + spacing, this.drawTop + spacing + paint.getTextSize() / StyleHelper.density, paint);
			}
			if (this.description.length() > 0) {
				StyleHelper.drawTextSafe(canvas, this.description, this.drawLeft + spacing, this.drawTop + this.drawSize - spacing, paint);
			}
			paint.setColor(color);
		}
	}

	/* touch */

	private TouchTarget findTarget(float x, float y) {
		TouchTarget best = null;
		double bestDistance = 9999d;
		for (TouchTarget target : this.touchTargets) {
			double distance = target.distanceTo(x, y);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = target;
			}
		}
		return best;
	}

	private void setParentScrolling(boolean enabled) {
		if (this.scrollView != null) {
			this.scrollView.setScrollingEnabled(enabled);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (this.scene == null || this.editing) {
			return false;
		}
		if (!isEditable()) {
			// The wizard and the overlay only report the tap.
			if (event.getAction() == MotionEvent.ACTION_UP && this.touchMessage != -1) {
				KeyboardHandler.sendMessage(this.touchMessage);
			}
			return true;
		}
		float x = event.getX() / StyleHelper.density;
		float y = event.getY() / StyleHelper.density;
		float scale = this.drawSize / 1000f;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				if (this.focusControls != null && !this.usedByKeyboard) {
					for (EditText control : this.focusControls) {
						if (control != null) {
							control.clearFocus();
						}
					}
				}
				TouchTarget target = findTarget(x, y);
				this.changed = false;
				this.downX = x;
				this.downY = y;
				if (target == null) {
					this.selected = null;
					this.dragSegment = null;
				} else {
					this.selected = target.getFirst();
					// A figure marker drags the figure's anchor segment.
					if (target.getFirst() instanceof RouteSegment) {
						this.dragSegment = (RouteSegment) target.getFirst();
					} else if (target.getSecond() instanceof RouteSegment) {
						this.dragSegment = (RouteSegment) target.getSecond();
					} else {
						this.dragSegment = null;
					}
					setParentScrolling(false);
				}
				update();
				return true;
			}
			case MotionEvent.ACTION_MOVE: {
				if (this.dragSegment != null && scale > 0) {
					float dx = (x - this.downX) / scale;
					float dy = (y - this.downY) / scale;
					if (this.dragSegment.updateFromTouch(dx, dy, this.timeCounter, this.scene.getDuration(), this.dragSegment.getParentFrame(), PooledItem.obtain())) {
						this.changed = true;
						this.scene.resetStates2();
						update();
					}
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				if (this.dragSegment != null) {
					this.dragSegment.resetOffset();
					this.dragSegment = null;
				}
				setParentScrolling(true);
				if (this.changed) {
					this.changed = false;
					KeyboardDatabase.savePage(this.scene, true, false);
					sendChanged();
				}
				update();
				return true;
			}
			default:
				return true;
		}
	}
}
