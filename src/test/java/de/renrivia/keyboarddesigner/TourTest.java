package de.renrivia.keyboarddesigner;

import static de.renrivia.keyboarddesigner.DesignerSteps.await;
import static de.renrivia.keyboarddesigner.DesignerSteps.query;
import static de.renrivia.keyboarddesigner.DesignerSteps.showPage;
import static de.renrivia.keyboarddesigner.DesignerSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.PopupWindow;
import app.core.DesignerApp;
import app.core.StyleHelper;
import app.keyboard.Highlight;
import app.keyboard.InfoBox;
import app.keyboard.InfoBoxEntry;
import app.keyboard.PageLayout;
import app.res.R;
import app.res.ResourceIds;
import app.ui.AssistantPopup;
import de.renrivia.keyboarddesigner.Controls.AssistantView;
import de.renrivia.keyboarddesigner.Controls.KeyColorPicker;
import de.renrivia.keyboarddesigner.Controls.KeyboardDialogManager;
import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import guide.MenuPage;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The guided tour on a phone's screen, walked by taps on its boxes and on the controls it points
 * at. The designer starts once a process, so the jobs run one after the other in one test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TourTest {
    private static AssistantView shown;

    /** The tour as shown now: a dialog opening under it shows it again in a new window. */
    private static AssistantView tour() {
        View latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(ResourceIds.assistantView);
        shown = latest != null ? (AssistantView) latest : shown;
        return shown;
    }

    private static MenuPage step() {
        return tour().getCurrentAssistantScene();
    }

    /** The screen's frames go by, drawn with the tour's window over them, as a device draws them. */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            DesignerSteps.draw(DesignerApp.getMainActivity().getWindow().getDecorView());
            if (AssistantPopup.isShowing()) {
                DesignerSteps.draw(tour().getRootView());
            }
        }
    }

    /** A finger at the middle of the box's button that leads to the topic's step. */
    private static void tapBox(int topic, int sub) {
        settle();
        for (Object row : step().getRows()) {
            for (Object item : ((InfoBox) row).getItems()) {
                InfoBoxEntry button = (InfoBoxEntry) item;
                if (button.getIndex() == topic && button.getLength() == sub) {
                    tapTour((button.getTextY() + button.getBoxTop()) / 2, (button.getBoxRight() + button.getBoxBottom()) / 2);
                    return;
                }
            }
        }
        fail("no button to " + topic + "/" + sub + " in step " + step().getKey());
    }

    /** A finger at the middle of the control that the step highlights, through the tour's window. */
    private static void tapHighlight() {
        settle();
        Highlight row = (Highlight) step().getItems().get(step().getItems().size() - 1);
        tapTour((row.getLeft() + row.getRight()) / 2f, (row.getTop() + row.getBottom()) / 2f);
    }

    /** A finger's tap on the tour's window at the point, in dp. */
    private static void tapTour(float x, float y) {
        long now = SystemClock.uptimeMillis();
        tour().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * StyleHelper.density, y * StyleHelper.density, 0));
        tour().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x * StyleHelper.density, y * StyleHelper.density, 0));
        settle();
    }

    private static void walk(int... steps) {
        for (int i = 0; i < steps.length; i += 2) {
            tapBox(steps[i], steps[i + 1]);
        }
    }

    /** The home page's tour row opens the tour, walked through its opening steps to the main menu. */
    private static void openTourMenu(MainActivity activity) throws InterruptedException {
        activity.findViewById(ResourceIds.secondAction).findViewById(ResourceIds.primaryButton).performClick();
        await(AssistantPopup::isShowing);
        walk(0, 1, 2, 0, 2, 1, 2, 2, 2, 3, 1, 0);
    }

    /**
     * The window laid out below a phone's 24 dp status bar, as the system's insets give it; the
     * host's window has none, while the app takes the bar off each highlight's window position.
     */
    private static void giveStatusBar(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        Insets bar = Insets.of(0, Math.round(24 * StyleHelper.density), 0, 0);
        decor.setOnApplyWindowInsetsListener((view, insets) -> view.onApplyWindowInsets(new WindowInsets.Builder(insets).setInsets(WindowInsets.Type.statusBars(), bar).build()));
        decor.requestApplyInsets();
        settle();
    }

    private static void assertStep(String key, int page) {
        assertEquals(key, step().getKey());
        assertEquals(page, DesignerApp.getDesignerOrNull().getViewPager().getCurrentItem());
    }

    @Test
    public void theTourMovesOnWithTheControlsItPointsAt() throws Exception {
        // The keyboard's "Start tutorial" starts the designer with its tour; the tour's X closes it
        // while the keyboard, whose own assistant never showed, runs.
        MainActivity activity = start(ImportSteps.startTutorial(new KeyboardSteps())).get();
        await(AssistantPopup::isShowing);
        giveStatusBar(activity);
        DesignerSteps.tapTourClose(tour());
        settle();
        assertFalse(AssistantPopup.isShowing());

        showPage(UIControls.getPageIndexJson());
        await(() -> activity.findViewById(ResourceIds.colors_group) != null && activity.findViewById(ResourceIds.colors_group).isShown());
        activity.findViewById(ResourceIds.colors_group).findViewById(ResourceIds.expandToggle).performClick();
        activity.findViewById(ResourceIds.layout_group).findViewById(ResourceIds.expandToggle).performClick();
        showPage(UIControls.getPageIndexHome());
        await(() -> activity.findViewById(ResourceIds.secondAction).isShown());
        // The home page's switch on, so that the design page's rows answer.
        if (!"1".equals(query("select value from Setting where _id = ?", "19"))) {
            activity.findViewById(ResourceIds.headerRow).findViewById(ResourceIds.g0).performClick();
        }
        openTourMenu(activity);

        // Topic 206 from the tour's menu: the key colour row's click opens its colour dialog and the
        // step after it points into that dialog.
        walk(200, 0, 206, 0, 206, 1);
        assertStep("206-1", UIControls.getPageIndexJson());
        activity.findViewById(ResourceIds.key_color_row).findViewById(ResourceIds.editColorButton).performClick();
        settle();
        assertStep("206-2", UIControls.getPageIndexJson());
        assertNotNull(KeyColorPicker.getOpenPicker());
        assertEquals(KeyColorPicker.getScrollView(), step().getScrollView());
        Dialog colours = ShadowDialog.getLatestDialog();
        walk(1, 0);
        colours.findViewById(ResourceIds.colorDialogOk).performClick();

        // Topic 702: the design page's comment row opens the behaviour dialog, whose title row
        // opens the layout dialog the last step points into, each tapped where the step
        // highlights it; there a tap on the highlighted type row opens its chooser.
        walk(700, 0, 702, 0, 702, 1);
        assertStep("702-1", UIControls.getPageIndexJson());
        tapHighlight();
        assertStep("702-2", UIControls.getPageIndexJson());
        Dialog behaviour = ShadowDialog.getLatestDialog();
        assertTrue(behaviour.isShowing());
        tapHighlight();
        assertStep("702-3", UIControls.getPageIndexJson());
        assertNotNull(KeyboardDialogManager.getLayoutScrollView());
        assertEquals(KeyboardDialogManager.getLayoutScrollView(), step().getScrollView());
        tapHighlight();
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(types.isShowing() && types.getContentView().getRootView().findViewById(ResourceIds.assistantView) == null);
        types.dismiss();
        walk(1, 0);
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.layout_ok_button).performClick();
        behaviour.findViewById(ResourceIds.main_ok_button).performClick();

        // Topic 703: the comment row and then the behaviour dialog's description row, each tapped
        // where the step highlights it, open the behaviour dialog and the style dialog the next
        // step points into.
        walk(700, 0, 703, 0, 703, 1);
        tapHighlight();
        assertStep("703-2", UIControls.getPageIndexJson());
        behaviour = ShadowDialog.getLatestDialog();
        tapHighlight();
        assertStep("703-3", UIControls.getPageIndexJson());
        walk(1, 0);
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.style_ok_button).performClick();
        behaviour.findViewById(ResourceIds.main_ok_button).performClick();

        // Topics 201 and 701 to their ends: the done button beside the rows they point at.
        walk(200, 0, 201, 0, 201, 1);
        assertStep("201-1", UIControls.getPageIndexJson());
        walk(1, 0, 700, 0, 701, 0, 701, 1);
        assertStep("701-1", UIControls.getPageIndexHelp());
        walk(1, 0);
        assertEquals("1", step().getKey());

        // Topic 303 past its second step, whose box lies below the keys chooser it highlights,
        // then the tour's X: it closes with no error.
        walk(300, 0, 303, 0, 303, 1, 303, 2);
        assertStep("303-2", UIControls.getPageIndexEditor());
        DesignerSteps.tapTourClose(tour());
        settle();
        assertFalse(AssistantPopup.isShowing());
        // The preview, in the holder the tour left a quarter of the screen high, holds its keys:
        // a finger on the space bar, the widest key of its bottom row, binds that key.
        KeyboardView preview = activity.findViewById(ResourceIds.J2);
        PageLayout space = null;
        for (PageLayout key : (List<PageLayout>) preview.getViewKeyboardDesign().getKeyRows().get(0).getItems2()) {
            space = space == null || key.getWidthValue() > space.getWidthValue() ? key : space;
        }
        int[] at = new int[2];
        preview.getLocationInWindow(at);
        float x = at[0] + space.getCenterX() * StyleHelper.density;
        float y = at[1] + space.getY() * StyleHelper.density;
        Rect shownPart = new Rect();
        assertTrue(preview.getGlobalVisibleRect(shownPart) && shownPart.contains((int) x, (int) y));
        long now = SystemClock.uptimeMillis();
        preview.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        preview.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        assertEquals(space, DesignerApp.getCurrentKey());
        assertTrue(activity.findViewById(R.id.llSlotOptions0).isShown());

        // Topic 706 shows the word-list page with its list (one made by the page's first row)
        // highlighted, in a box that has a height.
        showPage(UIControls.getPageIndexHelp());
        activity.findViewById(ResourceIds.firstActionRow).findViewById(ResourceIds.primaryButton).performClick();
        await(() -> DesignerApp.getCurrentProfile() != null);
        showPage(UIControls.getPageIndexHome());
        openTourMenu(activity);
        walk(700, 0, 706, 0);
        assertStep("706", UIControls.getPageIndexHelp());
        assertTrue(((Highlight) step().getItems().get(step().getItems().size() - 1)).getView().isShown());
        walk(706, 1);
        assertStep("706-1", UIControls.getPageIndexHelp());

        // 307/1's box lies above the keyboard preview it points at, and its button takes the tour
        // on to 307/2 (whose step is not built: the README tells why).
        DesignerSteps.tapTourClose(tour());
        settle();
        showPage(UIControls.getPageIndexHome());
        openTourMenu(activity);
        walk(300, 0, 307, 0, 307, 1);
        assertStep("307-1", UIControls.getPageIndexEditor());
        walk(307, 2);
        assertEquals(2, tour().getCurrentSceneCounter());
    }
}
