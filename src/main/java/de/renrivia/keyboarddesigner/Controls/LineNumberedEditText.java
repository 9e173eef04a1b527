/*
 * An edit text that paints logical line numbers in a left gutter. On each draw it measures the
 * gutter width, then numbers the first visual line and every visual line that follows a newline
 * character. Wrapped continuation lines therefore get no number. Before drawing the text, it sets
 * the left padding to the gutter width.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.core.DesignerApp;
import app.core.StyleHelper;

public class LineNumberedEditText extends androidx.appcompat.widget.AppCompatEditText
{
    private final Context context;
    private Paint paint;
    private Rect bounds;

    public LineNumberedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        bounds = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // The colour index depends on dark mode and is read once, at construction.
        paint.setColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 86 : 5));
        paint.setTextSize(StyleHelper.getPaint(16).getTextSize() * 0.75f);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.MONOSPACE);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int baseline;
        int lineCount = getLineCount();
        String lineCountString = lineCount + " ";
        // The width is measured from the visual line count plus a space; for 120 lines it measures
        // "120 ". There are never more logical lines than visual lines, so the widest number
        // always fits.
        float gutterWidth = StyleHelper.measurePaintText(paint, lineCountString) + StyleHelper.getSpacingMediumPx();
        int lineNumber = 1;

        for (int i = 0; i < lineCount; i++) {
            baseline = getLineBounds(i, null);
            if (i == 0) {
                canvas.drawText("" + lineNumber, gutterWidth - StyleHelper.getSpacingMediumPx(), baseline - StyleHelper.getTinySpacing(), paint);
                lineNumber++;
                continue;
            }

            // Looks at the character just before the line starts. A newline there means a new
            // logical line; anything else means the line is a wrap.
            char ch = getText().charAt(getLayout().getLineStart(i) - 1);
            if (ch == '\n') {
                canvas.drawText("" + lineNumber, gutterWidth - StyleHelper.getSpacingMediumPx(), baseline - StyleHelper.getTinySpacing(), paint);
                lineNumber++;
            }
        }

        int paddingLeft = (int) gutterWidth;
        // The padding is reset on every draw so the text keeps clear of the gutter as the count
        // grows, for example when it goes from 99 to 100 lines.
        setPadding(paddingLeft, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        super.onDraw(canvas);
    }
}
