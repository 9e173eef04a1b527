package de.renrivia.keyboarddesigner.Controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose vertical scrolling can be switched off, for example while a child view (the
 * sticker editor) handles a drag itself.
 */
public class CustomControlScrollView extends ScrollView {
    private boolean scrollingEnabled = true;

    public CustomControlScrollView(Context context) {
        super(context);
    }

    public CustomControlScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomControlScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollingEnabled(boolean enabled) {
        this.scrollingEnabled = enabled;
    }

    public boolean isScrollingEnabled() {
        return this.scrollingEnabled;
    }

    /**
     * With scrolling switched off the view never intercepts, so the children get every touch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.scrollingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.scrollingEnabled && super.onTouchEvent(event);
    }
}
