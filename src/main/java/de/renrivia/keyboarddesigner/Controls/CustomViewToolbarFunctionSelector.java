/*
 * Draws a rounded panel with two labels for a keyboard key: "K item - row" and "P page", each
 * counted from 1. setKeyboardFunction stores the key and calls updateDisplay. On the main thread
 * that invalidates the view at once; on any other thread it posts a ToolbarSelectorTask to the
 * main looper. The spacing, baseline and paint are computed once in the constructor and reused by
 * every onDraw.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Locale;

import app.core.StyleHelper;
import app.keyboard.KeyboardKey;
import app.ui.ToolbarSelectorTask;

public class CustomViewToolbarFunctionSelector extends AppCompatImageView {
    private KeyboardKey function;
    private float spacing;
    private float baselineY;
    private float padding;
    private float lineHeight;
    private float gap;
    private Paint textPaint;

    public CustomViewToolbarFunctionSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMetrics();
    }

    /**
     * Uses postInvalidate, which may be called from any thread.
     */
    public static void redraw(CustomViewToolbarFunctionSelector customViewToolbarFunctionSelector) {
        customViewToolbarFunctionSelector.postRedraw();
    }

    private void initMetrics() {
        this.spacing = StyleHelper.getSpacingXs();
        // The baseline is two thirds of dpToPixels(12). If that returns 24, the text sits at y 16.
        this.baselineY = (StyleHelper.dpToPixels(12.0f) / 3.0f) * 2.0f;
        this.padding = StyleHelper.dpToPixels(10.0f);
        this.lineHeight = StyleHelper.getTinySpacing();
        this.gap = StyleHelper.dpToPixels(12.0f);
        this.textPaint = StyleHelper.getPaint(44);
    }

    private void postRedraw() {
        postInvalidate();
    }

    public void updateDisplay() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            new Handler(Looper.getMainLooper()).post(new ToolbarSelectorTask(this));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The view's pixel size is divided by StyleHelper.density before it is passed, the same
        // scaled units the other StyleHelper draw calls here receive.
        StyleHelper.drawRoundedRect(canvas, 0.0f, 0.0f, ((float) getWidth()) / StyleHelper.density, ((float) getHeight()) / StyleHelper.density, StyleHelper.getTinySpacing(), StyleHelper.getPaint(26));
        if (this.function != null) {
            // A key with no getKey() value gives an empty label. Otherwise the first number is the
            // item's index in its column and the second is that column's index in the board's key
            // rows, each plus 1, so the third item of the first row reads "K 3 - 1".
            String keyText = this.function.getKey() == null ? "" : String.format(Locale.US, "K %d - %d", Integer.valueOf(this.function.getKey().getColumn().indexOfItem(this.function.getKey()) + 1), Integer.valueOf(this.function.getKey().getColumn().getBoard().getKeyRows().indexOf(this.function.getKey().getColumn()) + 1));
            String pageText = String.format(Locale.US, "P %d", Integer.valueOf(this.function.getPageIndex() + 1));
            // The page label starts after the key text plus four times dpToPixels(5). With spacing
            // 4, text width 30 and dpToPixels(5) = 10, it starts at x 74.
            float currentX = this.spacing + StyleHelper.measurePaintText(this.textPaint, keyText) + (StyleHelper.dpToPixels(5.0f) * 4.0f);
            StyleHelper.drawTextSafe(canvas, keyText, this.spacing, this.baselineY, this.textPaint);
            StyleHelper.drawTextSafe(canvas, pageText, currentX, this.baselineY, this.textPaint);
        }
    }

    /**
     * Passing null clears the labels and leaves only the panel on the next draw.
     */
    public void setKeyboardFunction(KeyboardKey keyboardKey) {
        this.function = keyboardKey;
        updateDisplay();
    }
}
