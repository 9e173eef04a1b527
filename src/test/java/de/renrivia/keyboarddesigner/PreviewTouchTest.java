package de.renrivia.keyboarddesigner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.core.DesignerApp;
import app.core.StyleHelper;
import app.keyboard.KeyboardDesign;
import app.keyboard.PageLayout;
import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A tap on a key of the designer's keyboard preview selects that key for the key page. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTouchTest {
    @Test
    public void tappingAKeyInThePreviewSelectsItForTheKeyPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 100 && DesignerApp.getCurrentDesign() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        KeyboardDesign design = DesignerApp.getCurrentDesign();
        assertNotNull(design);
        // The key page builds its views once the design history has loaded.
        for (int i = 0; i < 400 && !app.core.HistoryManager.isLoaded(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        DesignerApp.getDesignerOrNull().setCurrentPage(UIControls.getPageIndexEditor());
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        View preview = activity.findViewById(ResourceIds.J2);
        preview.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        preview.layout(0, 0, 720, 400);
        preview.draw(new Canvas(Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888)));

        PageLayout key = design.getKeyAt(0, 0);
        float x = StyleHelper.dpToPixels(key.getCenterX());
        float y = StyleHelper.dpToPixels(key.getY());
        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        assertSame(key, DesignerApp.getCurrentKey());
    }
}
