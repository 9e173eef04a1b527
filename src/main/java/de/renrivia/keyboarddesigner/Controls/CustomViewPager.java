/*
 * A ViewPager that catches any exception thrown while changing pages or measuring, and that can be
 * told to stop taking over swipe gestures. Both setCurrentItem overloads and onMeasure wrap the
 * superclass call, and a caught exception is passed to KeyboardDatabase.handleError only when
 * DesignerApp reports both variant B and a debuggable build; otherwise it is dropped.
 * setTabsSwipingEnabled sets the flag that onInterceptTouchEvent reads on each touch event.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.DesignerApp;
import app.core.KeyboardDatabase;

public class CustomViewPager extends ViewPager {
    /**
     * Read on every intercept check, so toggling it takes effect from the next touch event.
     */
    private boolean swipingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        try {
            super.setCurrentItem(item, smoothScroll);
        } catch (Exception e) {
            if (DesignerApp.isVariantB() && DesignerApp.isDebuggable()) {
                KeyboardDatabase.handleError(e);
            }
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        return super.getAdapter();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // When the flag is off, returning false leaves every touch with the child views, so
            // the pager never starts a drag from intercepting.
            if (this.swipingEnabled) {
                return super.onInterceptTouchEvent(event);
            }
            return false;
        } catch (Exception e) {
            // On an exception the pager claims the gesture, so the children get a cancel and later
            // events go to the pager's own onTouchEvent.
            return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception e) {
            if (DesignerApp.isVariantB() && DesignerApp.isDebuggable()) {
                KeyboardDatabase.handleError(e);
            }
        }
    }

    @Override
    public void setCurrentItem(int item) {
        try {
            super.setCurrentItem(item);
        } catch (Exception e) {
            if (DesignerApp.isVariantB() && DesignerApp.isDebuggable()) {
                KeyboardDatabase.handleError(e);
            }
        }
    }

    public void setTabsSwipingEnabled(boolean enabled) {
        this.swipingEnabled = enabled;
    }
}
