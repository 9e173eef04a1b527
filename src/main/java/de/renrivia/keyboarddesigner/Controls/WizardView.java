/*
 * An image view that paints one of several illustrations on top of its image, chosen by type and
 * position set from outside. Each drawing is laid out in a 200-by-200 unit space. The StyleHelper
 * drawing helpers take units in that space, and direct Path calls multiply them by
 * StyleHelper.density. Type 0 or 1 picks the drawing by position, type 2 always draws the
 * checkmark, and any other type draws only the image. The position 5 graphic is rendered once into
 * a bitmap cached at the canvas size of its first draw.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import app.core.DesignerApp;
import app.core.StyleHelper;
import app.core.StringResources;

import app.keyboard.FillStyle;

import app.res.ColorResIds;
import app.res.ResourceIds2;

public class WizardView extends androidx.appcompat.widget.AppCompatImageView
{
    private final String[] keyLabels = new String[] { "A", "", "", "" };

    private final int[] flags = { 0, 0, 0, 0 };

    private final int[] widths = { 28, 23, 22, 27 };

    private final int[] heights = { 14, 13, 13, 14 };


    private Bitmap cachedBitmap;

    private String text = "";

    private int selectedIndex = -1;

    /**
     * Used only when type is 0 or 1. Values outside 0 to 7 draw nothing extra.
     */
    private int position;

    private int type;


    public WizardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void drawCheckmark(Canvas canvas)
    {

        // Two nested rectangles, 58 to 142 and 60 to 140, leave a 2-unit border. Their colour
        // indices swap with dark mode.
        StyleHelper.drawScaledRect(canvas, 58.0F, 58.0F, 142.0F, 142.0F, StyleHelper.getPaint(DesignerApp.isDarkMode() ? 73 : 18));
        StyleHelper.drawScaledRect(canvas, 60.0F, 60.0F, 140.0F, 140.0F, StyleHelper.getPaint(DesignerApp.isDarkMode() ? 18 : 2));
        Path checkPath = new Path();
        // The path points are multiplied by StyleHelper.density by hand. In units the path runs
        // from (75,110) down to (100,128) and up to (125,70).
        checkPath.moveTo(StyleHelper.density * 75.0F, StyleHelper.density * 110.0F);
        checkPath.lineTo(StyleHelper.density * 100.0F, StyleHelper.density * 128.0F);
        checkPath.lineTo(StyleHelper.density * 125.0F, StyleHelper.density * 70.0F);
        canvas.drawPath(checkPath, StyleHelper.getPaint(19));
    }


    private void drawDirections(Canvas canvas)
    {
        // Corner labels sit at x 43 and 150 and y 40 and 165. The centre label is at (100,107) in
        // a larger 20 dp size.
        StyleHelper.drawScaledRect(canvas, 20.0F, 20.0F, 180.0F, 180.0F, StyleHelper.getPaint(2));

        Paint centerPaint = FillStyle.ofBrown().getPaint(-1);
        centerPaint.setTextSize(StyleHelper.dpToPixels(20.0F));
        StyleHelper.drawTextSafe(canvas, StringResources.getString2(ResourceIds2.labelCenter), 100.0F, 107.0F, centerPaint);


        Paint labelPaint = FillStyle.ofTealFlat().getPaint(-1);
        labelPaint.setTextSize(StyleHelper.dpToPixels(15.0F));

        StyleHelper.drawTextSafe(canvas, StringResources.getString2(ResourceIds2.labelTopRight), 150.0F, 40.0F, labelPaint);
        StyleHelper.drawTextSafe(canvas, StringResources.getString2(ResourceIds2.labelTopLeft), 43.0F, 40.0F, labelPaint);
        StyleHelper.drawTextSafe(canvas, StringResources.getString2(ResourceIds2.labelBottomRight), 150.0F, 165.0F, labelPaint);
        StyleHelper.drawTextSafe(canvas, StringResources.getString2(ResourceIds2.labelBottomLeft), 43.0F, 165.0F, labelPaint);
        StyleHelper.drawTextSafe(canvas, StringResources.getString2(ResourceIds2.labelLeft), 43.0F, 107.0F, labelPaint);

    }


    private void drawIcon(Canvas canvas)
    {
        Bitmap squareIcon = StyleHelper.getSquareBitmap(ColorResIds.squareIcon, "");
        Bitmap scaledBitmap = Bitmap.createBitmap(squareIcon);

        // The icon is drawn at (76,40), and two hint lines go beneath it at y 120 and 150.
        StyleHelper.drawBitmapSafe(canvas, scaledBitmap, 76.0F, 40.0F, StyleHelper.getPaint(4));

        StyleHelper.drawTextSafe(canvas, StringResources.getString2(ResourceIds2.hintLabelTop), 100.0F, 120.0F, StyleHelper.getPaint(DesignerApp.isDarkMode() ? 81 : 16));
        StyleHelper.drawTextSafe(canvas, StringResources.getString2(ResourceIds2.hintLabelBottom), 100.0F, 150.0F, StyleHelper.getPaint(DesignerApp.isDarkMode() ? 81 : 16));
    }

    private void drawKeyboard(Canvas canvas)
    {
        // An outer strip from y 80 to 120, an inner area from x 3 to 170 and a last key from 173
        // to 197. The steel strips at x 4, 59 and 114 are each 15 units wide and repeat every 55
        // units.
        StyleHelper.drawScaledRect(canvas, 0.0F, 80.0F, 200.0F, 120.0F, FillStyle.ofIceNoFill().getPaint(-1));

        StyleHelper.drawScaledRect(canvas, 3.0F, 83.0F, 170.0F, 117.0F, FillStyle.ofPaleBlueNoFill().getPaint(-1));

        StyleHelper.drawScaledRect(canvas, 173.0F, 83.0F, 197.0F, 117.0F, FillStyle.ofSteelNoFill().getPaint(-1));
        StyleHelper.drawScaledRect(canvas, 4.0F, 83.0F, 19.0F, 117.0F, FillStyle.ofSteelNoFill().getPaint(-1));
        StyleHelper.drawScaledRect(canvas, 59.0F, 83.0F, 74.0F, 117.0F, FillStyle.ofSteelNoFill().getPaint(-1));
        StyleHelper.drawScaledRect(canvas, 114.0F, 83.0F, 129.0F, 117.0F, FillStyle.ofSteelNoFill().getPaint(-1));

        StyleHelper.drawScaledRect(canvas, 66.0F, 83.0F, 68.0F, 117.0F, FillStyle.ofRedNoFill().getPaint(-1));

        Paint labelPaint = FillStyle.ofGrayNoFill().getPaint(-1);
        labelPaint.setTextSize(StyleHelper.dpToPixels(20.0F));

        // Takes the first three characters of keyRowLabels and places them 55 units apart at x 39,
        // 94 and 149. The string must hold at least three characters, or substring throws.
        StyleHelper.drawTextSafe(canvas, StringResources.getString2(ResourceIds2.keyRowLabels).substring(0, 1), 39.0F, 108.0F, labelPaint);
        StyleHelper.drawTextSafe(canvas, StringResources.getString2(ResourceIds2.keyRowLabels).substring(1, 2), 94.0F, 108.0F, labelPaint);
        StyleHelper.drawTextSafe(canvas, StringResources.getString2(ResourceIds2.keyRowLabels).substring(2, 3), 149.0F, 108.0F, labelPaint);
        StyleHelper.drawTextSafe(canvas, StringResources.getSymbol(50).toString(), 185.0F, 108.0F, labelPaint);

        Paint hintPaint = FillStyle.ofKeyHint().getPaint(-1);
        hintPaint.setTextSize(StyleHelper.dpToPixels(8.0F));

        // Draws four small hints per key, offset by i*55. For example, i = 2 puts them at x 120
        // and 136.
        for (byte i = 0; i < 3; )
        {
            StyleHelper.drawTextSafe(canvas, ".", (i * 55) + 10.0F, 90.0F, hintPaint);
            StyleHelper.drawTextSafe(canvas, StringResources.getSymbol(0).toString(), (i * 55) + 10.0F, 113.0F, hintPaint);
            StyleHelper.drawTextSafe(canvas, StringResources.getSymbol(5).toString(), (i * 55) + 26.0F, 92.0F, hintPaint);
            StyleHelper.drawTextSafe(canvas, StringResources.getSymbol(9).toString(), (i * 55) + 26.0F, 115.0F, hintPaint);
            i++;
        }

    }


    private void drawGrid(Canvas canvas)
    {
        // Draws twenty pairs of diagonals, each running from y 150 up to y 50, with the second
        // line of a pair shifted 5 units. i = 0 gives -30 to 20 and -25 to 25; i = 19 gives 160 to
        // 210.
        for (byte i = 0; i < 20; )
        {
            StyleHelper.drawScaledLine(canvas, (i * 10) - 30.0F, 150.0F, (i * 10) + 20.0F, 50.0F, StyleHelper.getPaint(17));
            StyleHelper.drawScaledLine(canvas, (i * 10) - 25.0F, 150.0F, (i * 10) + 25.0F, 50.0F, StyleHelper.getPaint(18));
            i++;
        }

        // These rectangles are painted after the lines, over them: top and bottom bands, two side
        // bands and a centre block. Drawing them first would let the lines cross those areas.
        StyleHelper.drawScaledRect(canvas, 0.0F, 40.0F, 200.0F, 60.0F, StyleHelper.getPaint(DesignerApp.isDarkMode() ? 52 : 1));
        StyleHelper.drawScaledRect(canvas, 0.0F, 140.0F, 200.0F, 160.0F, StyleHelper.getPaint(DesignerApp.isDarkMode() ? 52 : 1));
        StyleHelper.drawScaledRect(canvas, 0.0F, 40.0F, 30.0F, 160.0F, StyleHelper.getPaint(DesignerApp.isDarkMode() ? 52 : 1));
        StyleHelper.drawScaledRect(canvas, 170.0F, 40.0F, 200.0F, 160.0F, StyleHelper.getPaint(DesignerApp.isDarkMode() ? 52 : 1));
        StyleHelper.drawScaledRect(canvas, 40.0F, 70.0F, 160.0F, 130.0F, StyleHelper.getPaint(DesignerApp.isDarkMode() ? 52 : 1));


        StyleHelper.drawTextSafe(canvas, StringResources.getString2(ResourceIds2.gridLabelA), 80.0F, 86.0F, StyleHelper.getPaint(DesignerApp.isDarkMode() ? 81 : 16));
        StyleHelper.drawTextSafe(canvas, StringResources.getString2(ResourceIds2.gridLabelB), 115.0F, 105.0F, StyleHelper.getPaint(DesignerApp.isDarkMode() ? 81 : 16));
        StyleHelper.drawTextSafe(canvas, StringResources.getString2(ResourceIds2.gridLabelC), 90.0F, 123.0F, StyleHelper.getPaint(DesignerApp.isDarkMode() ? 81 : 16));
    }


    private void drawCachedGraphic(Canvas canvas)
    {
        if (cachedBitmap == null)
        {
            // Sized to the canvas on first draw. A later size change keeps the old bitmap, because
            // it is only built while null.
            cachedBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(cachedBitmap);
            // A circle of radius 98, then a red wedge from 270 degrees sweeping 210 degrees.
            StyleHelper.drawCircleScaled(bitmapCanvas, 100.0F, 100.0F, 98.0F, StyleHelper.getPaint(15));
            StyleHelper.drawArcScaled(bitmapCanvas, 15.0F, 15.0F, 185.0F, 185.0F, 270.0F, 210.0F, true, FillStyle.ofRed().getPaint(-1));

            Bitmap finalBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas finalCanvas = new Canvas(finalBitmap);

            // The key grid is clipped to a radius-80 circle on a separate bitmap, so the clip does
            // not cut the outer ring and wedge.
            Path circlePath = new Path();
            circlePath.addCircle(StyleHelper.density * 100.0F, StyleHelper.density * 100.0F, StyleHelper.density * 80.0F, Path.Direction.CCW);
            finalCanvas.clipPath(circlePath);

            StyleHelper.drawScaledRect(finalCanvas, 0.0F, 0.0F, 200.0F, 200.0F, StyleHelper.getPaint(1));

            Paint rectPaint = FillStyle.ofIceBlue().getPaint(-1);
            Paint textPaint = FillStyle.ofBrown().getPaint(-1);
            textPaint.setTextSize(StyleHelper.dpToPixels(23.0F));

            // Key columns run 0–25, 40–90, 105–155 and 170–200, and rows follow the same 15-unit
            // gaps. A to D label the 2-by-2 centre keys.
            StyleHelper.drawScaledRect(finalCanvas, 0.0F, 0.0F, 90.0F, 25.0F, rectPaint);
            StyleHelper.drawScaledRect(finalCanvas, 105.0F, 0.0F, 155.0F, 25.0F, rectPaint);
            StyleHelper.drawScaledRect(finalCanvas, 0.0F, 40.0F, 25.0F, 90.0F, rectPaint);
            StyleHelper.drawScaledRect(finalCanvas, 40.0F, 40.0F, 90.0F, 90.0F, rectPaint);
            StyleHelper.drawTextSafe(finalCanvas, "A", 65.0F, 73.0F, textPaint);

            StyleHelper.drawScaledRect(finalCanvas, 105.0F, 40.0F, 155.0F, 90.0F, rectPaint);
            StyleHelper.drawTextSafe(finalCanvas, "B", 130.0F, 73.0F, textPaint);

            StyleHelper.drawScaledRect(finalCanvas, 170.0F, 40.0F, 200.0F, 90.0F, rectPaint);
            StyleHelper.drawScaledRect(finalCanvas, 0.0F, 105.0F, 25.0F, 155.0F, rectPaint);
            StyleHelper.drawScaledRect(finalCanvas, 40.0F, 105.0F, 90.0F, 155.0F, rectPaint);
            StyleHelper.drawTextSafe(finalCanvas, "C", 65.0F, 138.0F, textPaint);

            StyleHelper.drawScaledRect(finalCanvas, 105.0F, 105.0F, 155.0F, 155.0F, rectPaint);
            StyleHelper.drawTextSafe(finalCanvas, "D", 130.0F, 138.0F, textPaint);

            StyleHelper.drawScaledRect(finalCanvas, 170.0F, 105.0F, 200.0F, 155.0F, rectPaint);
            StyleHelper.drawScaledRect(finalCanvas, 40.0F, 170.0F, 90.0F, 200.0F, rectPaint);
            StyleHelper.drawScaledRect(finalCanvas, 105.0F, 170.0F, 155.0F, 200.0F, rectPaint);

            // A 2-unit square marks the centre at (100,100).
            StyleHelper.drawScaledRect(finalCanvas, 99.0F, 99.0F, 101.0F, 101.0F, StyleHelper.getPaint(6));

            // The clipped layer is composited onto the cache, then the temporary bitmap is
            // recycled. Only cachedBitmap is kept for later draws.
            bitmapCanvas.drawBitmap(finalBitmap, 0.0F, 0.0F, null);
            finalBitmap.recycle();
        }

        canvas.drawBitmap(cachedBitmap, 0.0F, 0.0F, null);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // super draws the image first, so the illustration lands on top.
        super.onDraw(canvas);

        // Types 0 and 1 behave the same.
        switch (type)
        {
            case 0:
            case 1:
                switch (position)
                {
                    case 0:
                        drawIcon(canvas);
                        break;
                    case 1:
                        drawGrid(canvas);
                        break;
                    // Positions 0 and 7 both draw the icon, and positions 2 and 3 both draw the
                    // checkmark.
                    case 6:
                        drawKeyboard(canvas);
                        break;
                    case 4:
                        drawDirections(canvas);
                        break;
                    case 5:
                        drawCachedGraphic(canvas);
                        break;
                    case 7:
                        drawIcon(canvas);
                        break;
                    case 2:
                    case 3:
                        drawCheckmark(canvas);
                        break;
                }
                break;
            case 2:
                // Type 2 ignores position.
                drawCheckmark(canvas);
        }
    }

    /**
     * Neither setter calls invalidate, so a new value shows at the next redraw.
     */
    public void setPosition(int pos)
    {
        position = pos;
    }

    public void setType(int t)
    {
        type = t;
    }
}
