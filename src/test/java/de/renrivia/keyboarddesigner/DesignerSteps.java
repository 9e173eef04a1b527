package de.renrivia.keyboarddesigner;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import app.core.BillingManager;
import app.core.DesignerApp;
import app.core.StyleHelper;
import app.keyboard.PageLayout;
import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What a user does in the designer: starts it, turns to a page, finds a control on it. */
final class DesignerSteps {
    private DesignerSteps() {
    }

    /** Runs the main looper until the condition holds, as the user waits for the screen. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    static ActivityController<MainActivity> start(Intent intent) throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        await(() -> DesignerApp.getCurrentDesign() != null && app.core.HistoryManager.isLoaded());
        // The first-run wizard, which opens while the keyboard is not set up, closed with the back key.
        if (app.ui.WizardDialog.isShowing()) {
            shownDialogWith(ResourceIds.fh).onBackPressed();
            await(() -> !app.ui.WizardDialog.isShowing());
        }
        return controller;
    }

    static UIControls showPage(int page) throws InterruptedException {
        UIControls designer = DesignerApp.getDesignerOrNull();
        designer.setCurrentPage(page);
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return designer;
    }

    /** A window's frame drawn, as a device draws it, so that what scrolls moves on. */
    static void draw(View window) {
        window.draw(new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** The design product bought: the test's own call to the store stand-in's purchase record. */
    static void buyDesignProduct() throws ReflectiveOperationException {
        buy(BillingManager.PRODUCT_DESIGN);
    }

    /** The product bought through the store stand-in's purchase record, by the test's own call. */
    static void buy(int product) throws ReflectiveOperationException {
        Method purchase = BillingManager.class.getDeclaredMethod("recordPurchase", int.class);
        purchase.setAccessible(true);
        purchase.invoke(null, product);
    }

    /** A value read back from the database file. */
    static String query(String sql, String... args) {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("KeyboardDesignerDB.db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** A finger's tap on a key of the designer's keyboard preview. */
    static void tapPreviewKey(MainActivity activity, PageLayout key) {
        View preview = activity.findViewById(ResourceIds.J2);
        preview.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        preview.layout(0, 0, 720, 400);
        preview.draw(new Canvas(Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888)));
        float x = StyleHelper.dpToPixels(key.getCenterX());
        float y = StyleHelper.dpToPixels(key.getY());
        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The first view of the given type in a row, the row included. */
    static <T extends View> T find(View row, Class<T> type) {
        if (type.isInstance(row)) {
            return type.cast(row);
        }
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                T found = find(((ViewGroup) row).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger on the tour's header box, its X. */
    static void tapTourClose(de.renrivia.keyboarddesigner.Controls.AssistantView tour) {
        float density = StyleHelper.density;
        float box = DesignerApp.getDesignerOrNull().getToolbarHeight() / density;
        int left = tour.getCurrentAssistantScene().isHeaderShown() ? (int) (StyleHelper.getScreenWidth() / density - box) : 0;
        long now = SystemClock.uptimeMillis();
        tour.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (left + box / 2) * density, box / 2 * density, 0));
    }

    /** The dialog on the screen that holds the view. */
    public static Dialog shownDialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.findViewById(id);
            if (dialog.isShowing() && view != null) {
                return dialog;
            }
        }
        return null;
    }
}
