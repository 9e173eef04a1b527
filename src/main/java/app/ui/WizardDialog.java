/*
 * Runs a single setup wizard in a dialog: show creates the one instance, sets its launch mode,
 * rebuilds the dialog and starts loading the first scene. The mode field is the current scene; the
 * next and back buttons move it, skipping the enable and select-keyboard scenes when the input
 * method is already enabled or default, and tryAdvance moves past those scenes once the system
 * state catches up. Each change goes through updateView, which plays arrow and title transitions
 * from previousMode to mode, sets the step counter, fetches the scene's page with background tasks
 * and schedules a ViewUpdateTask on the main thread. hideDialog and dismissInstance tear the
 * dialog down and may open the assistant.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.core.DesignerApp;
import app.core.Entitlements;
import app.core.ExportUtils;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.StickureDrawer;
import app.core.StyleHelper;
import app.core.StringResources;
import app.keyboard.KeyboardPage2;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ThemeResIds;
import de.renrivia.keyboarddesigner.Controls.UIControls;

/** Step-by-step wizard dialog. */
public class WizardDialog implements View.OnClickListener {

    /**
     * Scene ids double as order: next increments mode, so the normal flow runs 1, 2, 3 (data
     * security), 4, 5, 6, and 2 has no named constant but is handled by fetchPage.
     */
    static final int SCENE_ENABLE_KEYBOARD = 1;
    static final int SCENE_KEYBOARD_SELECTED = 4;
    static final int SCENE_DATA_SECURITY = 3;
    static final int SCENE_HOW_TO = -1;
    static final int SCENE_SELECT_KEYBOARD = 5;
    static final int SCENE_INTRO = 6;
    /**
     * Compared only with launchMode, never with mode, even though 2 is also a scene id.
     */
    private static final int MODE_HOWTO = 2;

	private Dialog dialog = null;
    private TextView titleView;
    private StickureEditorHolder stepView;
	/**
	 * Current scene id; compared with previousMode to pick transition animations.
	 */
	private int mode = SCENE_ENABLE_KEYBOARD;
    /**
     * Starts at 0 so the first updateView sees a change from 0 and plays the scene-0 transitions.
     */
    private int previousMode = 0;
	/**
	 * Total steps shown in the title, set by parseAndAdvanceSubPage.
	 */
	private int stepCount;
	/**
	 * One-based position shown as stepNumber / stepCount; it falls behind mode when scenes are
	 * skipped.
	 */
	private int stepNumber = 1;
	/**
	 * Highest scene reached; while loading, back and next can be hidden only when the current
	 * scene is not below it.
	 */
	private int maxReached = 0;

	private Button backButton;
	private Button nextButton;
	private Button moreButton;
	private Button closeButton;
	private Button shareButton;
	/**
	 * Set when a page load starts and cleared by resumeLoading; it hides more and close, and can
	 * hide back and next on scenes not reached before.
	 */
	private boolean loading = false;
	/**
	 * Launch modes 0 and 1 start background reloads in setupDialog, 0 also records a setting on
	 * hide, and MODE_HOWTO starts at the keyboard-selected scene with three steps.
	 */
	private int launchMode;

	private KeyboardPage2 currentPage = null;

    /**
     * The one wizard behind all static entry points; show creates it and dismissInstance with
     * destroyInstance drops it.
     */
    private static WizardDialog instance = null;
    private View prevArrow;
    private View nextArrow;

    /**
     * Resets position for the launch mode. The normal flow counts four fixed steps plus one each
     * when the keyboard is not yet enabled or not yet the default input method: with neither done
     * stepCount is 6, with both done it is 4, matching the scenes onClick skips.
     */
    private void parseAndAdvanceSubPage() {
        if (launchMode == MODE_HOWTO) {
            mode = SCENE_KEYBOARD_SELECTED;
            stepNumber = 1;
            maxReached = 3;
            stepCount = 3;
        }
        else {
            mode = SCENE_ENABLE_KEYBOARD;
            stepNumber = 1;
            maxReached = 1;
            stepCount = 4
                    + (FileUtils.isKeyboardInputMethodEnabled() ? 0 : 1)
                    + (FileUtils.isDefaultInputMethod() ? 0 : 1);
        }
    }

    /**
     * The dialog is built at once; launchMode is still 0 here, so setupDialog starts the mode-0
     * reloads.
     */
    public WizardDialog() {
        setupDialog();
    }

	/**
	 * A null page changes nothing; otherwise loading is set and the page goes to a
	 * PairedUpdateTask on the main thread.
	 */
	private void showPage(KeyboardPage2 page) {
		if (page != null) {
			loading = true;
            DesignerApp.runOnMain(new PairedUpdateTask(this, page));
		}
    }

    private void scheduleUpdate() {
        DesignerApp.runOnMain(new ViewUpdateTask(this));
    }

    /**
     * Callers must update mode and stepNumber, and save previousMode, before calling, since
     * transitions are chosen from that pair.
     */
    private void updateView(boolean setupIfNecessary) {
        // set background transitions if step changed
        if (previousMode != mode) {
            setAnimatedBackground(prevArrow, getTransitionRes(previousMode, mode, 0));
            setAnimatedBackground(nextArrow, getTransitionRes(previousMode, mode, 1));
            setAnimatedBackground(titleView, getTransitionRes(previousMode, mode, 2));
        }

        // The last step shows symbol 60 instead of the counter; step 2 of 6 shows "2 / 6".
        titleView.setText(stepNumber != stepCount
                ? stepNumber + " / " + stepCount
                : StringResources.getSymbol(60).toString());
        // fetchPage starts its background task before the page is handed on.
        if (setupIfNecessary) {
            showPage(fetchPage());
        }

        // A view update is scheduled even when no page was fetched.
        scheduleUpdate();
    }

    /**
     * Delegates to isBackKey, so it returns true only for the back key outside debug builds.
     */
    public static boolean handleKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return isBackKey(dialog, keyCode, event);
    }

    /**
     * Static wrappers expose the private step, button, animation and show methods to code holding
     * a wizard reference.
     */
    public static void showStepOf(WizardDialog wizard, KeyboardPage2 page) {
        wizard.showStep(page);
    }

    public static void updateButtonsOf(WizardDialog wizard) {
        wizard.updateButtons();
    }

    public static void animateStepOf(WizardDialog wizard) {
        wizard.animateStep();
    }

    public static void showDialogOf(WizardDialog wizard) {
        wizard.showDialogNow();
    }

    /**
     * The background is cast to AnimatedVectorDrawable, so resId must name an animated vector; -1,
     * the no-transition value from getTransitionRes, and a null view are skipped.
     */
    private void setAnimatedBackground(View target, int resId) {
        if (target != null && resId != -1) {
            target.setBackgroundResource(resId);
            AnimatedVectorDrawable transition = (AnimatedVectorDrawable) target.getBackground();
            transition.start();
        }
    }

    /**
     * The dialog and event are not read; only the key code and build type decide.
     */
    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && !DesignerApp.isDebugBuild();
    }

    /**
     * Checks each link, so it returns false when no wizard or dialog exists.
     */
    public static boolean isShowing() {
		return instance != null
				&& instance.dialog != null
				&& instance.dialog.isShowing();
	}

	/**
	 * Picks the page loader for the current scene and, for all scenes except the intro, first
	 * starts a matching task on a new thread. An unknown mode returns null, which showPage
	 * ignores.
	 */
	private KeyboardPage2 fetchPage() {
		KeyboardPage2 page = null;

        switch (mode) {
            case SCENE_HOW_TO:
                new Thread(new ResetTask()).start();
                page = KeyboardDatabase.loadHowToStep();
                break;
            case SCENE_ENABLE_KEYBOARD:
                new Thread(new ResetTask()).start();
                page = KeyboardDatabase.loadStepFunction();
                break;
            case SCENE_KEYBOARD_SELECTED:
                new Thread(new ForegroundRefreshTask()).start();
                page = KeyboardDatabase.getActivationStep();
                break;
            case SCENE_DATA_SECURITY:
                new Thread(new ReloadTask2()).start();
                page = KeyboardDatabase.loadDataSecurityPage();
                break;
            case SCENE_SELECT_KEYBOARD:
                new Thread(new StateResetTask()).start();
                page = KeyboardDatabase.getSelectionStep();
                break;
            case SCENE_INTRO:
                page = KeyboardDatabase.getIntroStep();
                break;
            case 2:
                new Thread(new SecondStepTask()).start();
                page = KeyboardDatabase.loadFunctionList();
                break;
        }

		return page;
	}

	/**
	 * Returns a drawable for one target, which 0 being the previous arrow, 1 the next arrow and 2
	 * the title, chosen by the scene being left and, for middle scenes, by direction. Leaving 3
	 * for 4 gives L1, K1, X1; leaving 3 for 1 gives N1, M1, Y1. Unlisted scenes or which values
	 * give -1, meaning no animation.
	 */
	private int getTransitionRes(final int oldScene, final int newScene, final int which) {
        switch (oldScene) {
            case 1:
            case SCENE_INTRO:
                if (which == 0) return DrawableResIds.J1;
                if (which == 1) return DrawableResIds.I1;
                if (which == 2) return DrawableResIds.W1;
                break;
            case 2:
            case 7:
                if (which == 0) return newScene > oldScene ? DrawableResIds.R1 : DrawableResIds.P1;
                if (which == 1) return newScene > oldScene ? DrawableResIds.Q1 : DrawableResIds.O1;
                if (which == 2) return newScene > oldScene ? DrawableResIds.a2 : DrawableResIds.Z1;
                break;
            case SCENE_DATA_SECURITY:
                if (which == 0) return newScene > oldScene ? DrawableResIds.L1 : DrawableResIds.N1;
                if (which == 1) return newScene > oldScene ? DrawableResIds.K1 : DrawableResIds.M1;
                if (which == 2) return newScene > oldScene ? DrawableResIds.X1 : DrawableResIds.Y1;
                break;
            case 0:
                if (which == 0) return DrawableResIds.T1;
                if (which == 1) return DrawableResIds.S1;
                if (which == 2) return DrawableResIds.b2;
                break;
            case SCENE_KEYBOARD_SELECTED:
                if (which == 0) return newScene > oldScene ? DrawableResIds.L1 : DrawableResIds.F1;
                if (which == 1) return newScene > oldScene ? DrawableResIds.K1 : DrawableResIds.E1;
                if (which == 2) return newScene > oldScene ? DrawableResIds.X1 : DrawableResIds.Y1;
                break;
            case SCENE_SELECT_KEYBOARD:
                if (which == 0) return newScene > oldScene ? DrawableResIds.D1 : DrawableResIds.H1;
                if (which == 1) return newScene > oldScene ? DrawableResIds.C1 : DrawableResIds.G1;
                if (which == 2) return newScene > oldScene ? DrawableResIds.U1 : DrawableResIds.V1;
                break;
        }

        return -1;
    }

	/**
	 * Rebuilds the dialog from scratch each time: views are looked up after the layout is set,
	 * styled and wired to this listener, and the scene position is reset for the current
	 * launchMode.
	 */
	private void setupDialog() {
        // Hides the old dialog without opening the assistant, though launch mode 0 still records
        // its setting there.
        if (dialog != null)
            hideDialog(false);

		if (launchMode == 0 || launchMode == 1) {
			new Thread(new ReloadTask()).start();
            new Thread(new ResetTask()).start();
        }

        // Cleared here, but setLaunchMode sets it again through markLoading right after.
        loading = false;

        final DialogInterface.OnKeyListener backKeyListener = new BackKeyListener();

        dialog = new Dialog(DesignerApp.getMainActivity(), ThemeResIds.a);
        dialog.setContentView(LayoutResIds.I);
        if (dialog.getWindow() != null) {
            // Widens the window to 95% of screen width; 1080 px gives 1026.
            dialog.getWindow().getAttributes().width =
                    (int) (StyleHelper.getScreenWidth() * 0.95f);
        }
        dialog.findViewById(ResourceIds.F5).setBackgroundResource(DesignerApp.isDarkMode()
                ? DrawableResIds.k1
                : DrawableResIds.m1);

        prevArrow = dialog.findViewById(ResourceIds.H5);
        nextArrow = dialog.findViewById(ResourceIds.G5);
        // The arrows start with the transition from scene 0 to the first scene.
        setAnimatedBackground(prevArrow, getTransitionRes(0, SCENE_ENABLE_KEYBOARD, 0));
        setAnimatedBackground(nextArrow, getTransitionRes(0, SCENE_ENABLE_KEYBOARD, 1));

        dialog.setOnKeyListener(backKeyListener);
		stepView = new StickureEditorHolder(-1, dialog.findViewById(ResourceIds.zc));
        stepView.shiftEditorLeft();
        stepView.setWizardMessageType(281);

        titleView = dialog.findViewById(ResourceIds.fh);
        titleView.setTextColor(StyleHelper.getColor(21));
        titleView.setBackgroundResource(DrawableResIds.c2);
        titleView.animate();

		backButton = StyleHelper.styleButton(dialog.findViewById(ResourceIds.o0), this);
        backButton.setCompoundDrawablesWithIntrinsicBounds(
                StyleHelper.getIconDrawable(DrawableResIds.r), null, null, null);
		nextButton = StyleHelper.styleButton(dialog.findViewById(ResourceIds.q0), this);
        nextButton.setCompoundDrawablesWithIntrinsicBounds(
                StyleHelper.getIconDrawable(DrawableResIds.t), null, null, null);
        shareButton = StyleHelper.styleButton(dialog.findViewById(ResourceIds.s0), this);
        shareButton.setCompoundDrawablesWithIntrinsicBounds(
                StyleHelper.getIconDrawable(DrawableResIds.Z), null, null, null);
		// Share is visible only in debug builds outside test mode.
		shareButton.setVisibility(!DesignerApp.isDebugBuild() || DesignerApp.isTestMode() ? View.GONE : View.VISIBLE);
        moreButton = StyleHelper.styleButton(dialog.findViewById(ResourceIds.r0), this);
        closeButton = StyleHelper.styleButton(dialog.findViewById(ResourceIds.p0), this);

        // Must follow the launchMode assignment, since the starting scene and step count depend on
        // it.
        parseAndAdvanceSubPage();

		if (!StickureDrawer.isInitialized())
			StickureDrawer.initPaints();
	}

	private void showDialogNow() {
		if (dialog != null)
			dialog.show();
	}

	private void animateStep() {
        stepView.resetEditorSize();
	}

	/**
	 * The page and counter are set before updateEditor redraws; an OwnerRefreshTask runs on the
	 * main looper one second later.
	 */
	private void showStep(final KeyboardPage2 page) {
        stepView.setScene(page);
        stepView.setTimeCounter(0);
        stepView.setTouchMessageType(getPanelGravity());
        stepView.updateEditor();

		new Handler(Looper.getMainLooper()).postDelayed(new OwnerRefreshTask(this), 1000);
	}

    /**
     * Touch message type per scene: 16 on keyboard selected, 17 on select keyboard, 8 elsewhere;
     * 16 and 17 match what the more button sends on those scenes.
     */
    private int getPanelGravity() {
        switch (mode) {
            case SCENE_KEYBOARD_SELECTED:
                return 16;
            case SCENE_SELECT_KEYBOARD:
                return 17;
            default:
                return 8;
        }
    }

    /**
     * Back is hidden on the first scene, throughout the how-to flow and while a newly reached
     * scene loads. Next is hidden past data security, and while a new scene loads for users with
     * neither purchase nor licence outside debug builds. More and close show only past data
     * security and not while loading; more is also hidden from the intro scene on.
     */
    private void updateButtons() {
        boolean startingStep = mode == SCENE_ENABLE_KEYBOARD;
        boolean isFinalStep = mode >= SCENE_INTRO;
        boolean purchasedOrTrial = Entitlements.isPurchaseAllowed()
                || Entitlements.isLicenseValid();

        backButton.setVisibility((startingStep || launchMode == MODE_HOWTO) || (loading && maxReached <= mode) ? View.GONE : View.VISIBLE);
        nextButton.setVisibility((!DesignerApp.isDebugBuild() && !purchasedOrTrial && loading && maxReached <= mode)  || mode > SCENE_DATA_SECURITY ? View.GONE : View.VISIBLE);
		moreButton.setVisibility(loading || mode <= SCENE_DATA_SECURITY || isFinalStep ? View.GONE : View.VISIBLE);
        closeButton.setVisibility(loading || mode <= SCENE_DATA_SECURITY ? View.GONE : View.VISIBLE);

        // More has one text before the keyboard is enabled and another after; close picks among
        // three by enabled and default state.
        if (mode > SCENE_DATA_SECURITY) {
			moreButton.setText(!FileUtils.isKeyboardInputMethodEnabled()
                    ? ResourceIds2.res_7f1406fd
                    : ResourceIds2.res_7f1406fe);
            closeButton.setText(!FileUtils.isKeyboardInputMethodEnabled()
                    ? ResourceIds2.res_7f14065b
                    : !FileUtils.isDefaultInputMethod()
                            ? ResourceIds2.res_7f14065c
                            : ResourceIds2.res_7f14065d);
		}
	}

    public static void requestSkip() {
        if (instance != null)
            instance.skipToEnd();
    }

	/**
	 * Jumps to the intro scene only while showing and once the keyboard is the default input
	 * method; stepNumber becomes stepCount so the title shows the final symbol. previousMode is
	 * not updated, so the transition starts from the scene last left by a click.
	 */
	private void skipToEnd() {
		if (dialog != null && dialog.isShowing() && FileUtils.isDefaultInputMethod()) {
            mode = SCENE_INTRO;
			stepNumber = stepCount;
			updateView(true);
        }
	}

	/**
	 * Ends a load and schedules a view update so buttons hidden during loading can return.
	 */
	public static void resumeLoading() {
        if (instance != null) {
            instance.loading = false;
            instance.scheduleUpdate();
        }
	}

	public static void tryAdvance() {
        if (instance != null)
	    	instance.advanceStep();
	}

	/**
	 * Both checks run in order, so with the keyboard already enabled and default one call moves
	 * from scene 4 through 5 to 6, updating the view twice.
	 */
	private void advanceStep() {
        // delay until keyboard is enabled
        if (mode == SCENE_KEYBOARD_SELECTED && FileUtils.isKeyboardInputMethodEnabled()) {
            mode++;
            stepNumber++;
            updateView(true);
        }
        // delay until KeyboardDesigner is actually the input method
        if (mode == SCENE_SELECT_KEYBOARD && FileUtils.isDefaultInputMethod()) {
            mode++;
            stepNumber++;
            updateView(true);
        }
	}

    /**
     * loading is set before updateView so the fetch and button state see an active load.
     */
    private void markLoading() {
        loading = true;
        updateView(true);
    }

	/**
	 * The existing instance is reused; the constructor has already built a dialog, and
	 * setLaunchMode builds it again for the given mode.
	 */
	public static void show(int launchMode) {
		if (instance == null) {
            instance = new WizardDialog();
        }

		instance.setLaunchMode(launchMode);
	}

    /**
     * Hides, dismisses and drops the dialog, so later calls skip that part. With clearAssistant
     * and a designer present, the assistant opens at scene 0 in keyword mode for launch mode 0 or
     * debug builds.
     */
    void hideDialog(boolean clearAssistant) {
        if (dialog != null) {
            dialog.hide();
            UIControls.dismissIfShowing(dialog);
            dialog = null;
        }

        // Launch mode 0 records the setting even when no dialog exists.
        if (launchMode == 0) {
            KeyboardDatabase.setSetting(KeyboardDatabase.settingIndex3, "1");
        }

        if (clearAssistant)
            if (DesignerApp.getDesignerOrNull() != null)
                if (launchMode == 0 || DesignerApp.isDebugBuild()) {
                    AssistantPopup.setKeywordsOnly(true);
                    AssistantPopup.showScene(0);
                }
    }

    /**
     * Without destroyInstance the wizard stays as the instance with no dialog; with it the next
     * show builds a new wizard.
     */
    public static void dismissInstance(boolean destroyInstance, boolean clearAssistant) {
        if (instance != null) {
            instance.hideDialog(clearAssistant);
            instance.dialog = null;

            if (destroyInstance)
                instance = null;
        }
    }

    @Override
	public void onClick(View v) {
        // Saved before any change so updateView can pick transitions from the old scene to the new
        // one.
        previousMode = mode;
		if (v.getId() == ResourceIds.q0) {
            stepNumber++;
            mode++;

            // skip step if keyboard is already enabled
            if (mode == SCENE_KEYBOARD_SELECTED && FileUtils.isKeyboardInputMethodEnabled())
                mode++;

            // skip step if keyboard is already the default input method
            if (mode == SCENE_SELECT_KEYBOARD && FileUtils.isDefaultInputMethod())
                mode++;

			// Takes the final mode, so skipped scenes count as reached.
			maxReached = Math.max(maxReached, mode);
            stepView.clearScene();
        }
		else if (v.getId() == ResourceIds.o0) {
            // Back from past the keyboard-selected scene jumps to data security rather than one
            // step, so skipped scenes are not revisited; from scene 6 the title becomes 3 /
            // stepCount.
            stepNumber--;

            if (mode > SCENE_KEYBOARD_SELECTED) {
                mode = SCENE_DATA_SECURITY;
                // Scenes up to data security are never skipped, so its step number is its value.
                stepNumber = SCENE_DATA_SECURITY;
            }
            else if (mode > SCENE_ENABLE_KEYBOARD)
                mode--;
            stepView.clearScene();
        }
		else if (v.getId() == ResourceIds.r0) {
            // More sends message 16 or 17 depending on scene; other scenes send nothing.
            if (mode == SCENE_KEYBOARD_SELECTED)
                KeyboardHandler.sendMessage(16);
            else if (mode == SCENE_SELECT_KEYBOARD)
                KeyboardHandler.sendMessage(17);
        }
        else if (v.getId() == ResourceIds.p0)
            hideDialog(true);
		else if (v.getId() == ResourceIds.s0)
            ExportUtils.startShareSticker(instance.stepView.getCurrentScene());

        // Every click, close and share included, ends here and fetches the page for the current
        // mode.
        updateView(true);
	}

	/**
	 * launchMode must be set before setupDialog, which reads it for reloads and the starting
	 * scene; markLoading then fetches the first page, and a DelegatingRunnable is posted to the
	 * main looper last.
	 */
	public void setLaunchMode(int launchMode) {
        this.launchMode = launchMode;

        setupDialog();
        markLoading();

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new DelegatingRunnable(this));
	}
}
