/*
 * Styles a panel row. The rootView background and headerView padding are chosen from a mode, a
 * position subMode and dark or light theme. Mode 1 picks the Alt resources, mode 2 the Accent
 * ones, and any other mode the plain set. subMode 0 to 3 picks the Single, First, Middle or Last
 * shape. mode, subMode and selected are kept so that refresh and applyState can restyle the row
 * after a theme change, with selection taking over from the position styling.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.res.DrawableResIds;

import app.core.DesignerApp;
import app.core.FileUtils;
import app.core.StyleHelper;

public abstract class KeyViewStyler {
    protected View rootView;
    protected View headerView;
    protected View container;
    protected List trailingViews = new ArrayList();
    protected List leadingViews = new ArrayList();
    TextView captionView;
    private boolean selected = false;
    private int mode;
    private int subMode;

    public void addLeadingView(View child) {
        this.leadingViews.add(child);
    }

    public void addTrailingView(View child) {
        this.trailingViews.add(child);
    }

    public void applySelected(boolean selected) {
        applySelection(selected, DesignerApp.isDarkMode());
    }

    /**
     * A selected row uses the plain resource only for mode 0 and the Alt resource for every other
     * mode, mode 2 included. Header padding is 2 * pad at the sides, top 0 or 1.25 * pad, and
     * bottom 2 * pad or 3 * pad. With pad 8 and mode 1 that is (16, 10, 16, 24).
     */
    public void applySelection(boolean selected, boolean darkMode) {
        this.selected = selected;
        int pad = (int) StyleHelper.getSpacingXs();
        if (selected) {
            View view = this.headerView;
            if (view != null) {
                int padSide = pad * 2;
                view.setPadding(padSide, (int) ((this.mode == 0 ? 0.0d : 1.25d) * ((double) pad)), padSide, pad * (this.mode == 0 ? 2 : 3));
            }
            FileUtils.setMarginsLater(this.rootView, 0, 0, 0, 0);
            if (darkMode) {
                this.rootView.setBackgroundResource(this.mode == 0 ? DrawableResIds.panelSelectedDark : DrawableResIds.panelAltSelectedDark);
                return;
            } else {
                this.rootView.setBackgroundResource(this.mode == 0 ? DrawableResIds.panelSelectedLight : DrawableResIds.panelAltSelectedLight);
                return;
            }
        }
        // An unselected row always gets the Single shape, whatever subMode is stored. Its header
        // padding is three quarters of pad on the left, so 6 for pad 8, and no margins are reset.
        // Calling applyState afterwards restores the position styling.
        if (darkMode) {
            this.rootView.setBackgroundResource(this.mode == 0 ? DrawableResIds.panelSingleDark : DrawableResIds.panelAltSingleDark);
        } else {
            this.rootView.setBackgroundResource(this.mode == 0 ? DrawableResIds.panelSingleLight : DrawableResIds.panelAltSingleLight);
        }
        View view2 = this.headerView;
        if (view2 != null) {
            view2.setPadding((int) ((((float) pad) / 4.0f) * 3.0f), 0, pad, pad * 2);
        }
    }

    public View getView() {
        return this.rootView;
    }

    public void refresh() {
        applyState(DesignerApp.isDarkMode());
    }

    /**
     * Reapplies the selection if the row is selected, otherwise the stored mode and subMode, so
     * one call restyles the row for a new theme.
     */
    public void applyState(boolean darkMode) {
        if (this.selected) {
            applySelection(true, darkMode);
        } else {
            setModes(this.mode, this.subMode, darkMode);
        }
    }

    /**
     * Also resets mode to 0.
     */
    public void setSubMode(int subMode) {
        setPlacement(0, subMode);
    }

    public void setPlacement(int mode, int subMode) {
        setModes(mode, subMode, DesignerApp.isDarkMode());
    }

    public void setModes(int mode, int subMode, boolean isDarkMode) {
        this.mode = mode;
        this.subMode = subMode;
        applyStyle(this.rootView, mode, subMode, isDarkMode);
    }

    /**
     * A null view skips the background, but header padding and rootView margins are still applied.
     * Margins always go to rootView, even when another view is passed. A subMode outside 0 to 3
     * changes nothing. Bottom padding is 2 * pad for Single, 0 for First and Middle, and for Last
     * 2 * pad in mode 0 or pad otherwise.
     */
    public void applyStyle(View view, int mode, int subMode, boolean isDarkMode) {
        int pad = (int) StyleHelper.getSpacingXs();
        if (view != null) {
            if (mode == 1) {
                if (subMode == 0) {
                    view.setBackgroundResource(isDarkMode ? DrawableResIds.panelAltSingleDark : DrawableResIds.panelAltSingleLight);
                } else if (subMode == 1) {
                    view.setBackgroundResource(isDarkMode ? DrawableResIds.panelAltFirstDark : DrawableResIds.panelAltFirstLight);
                } else if (subMode == 2) {
                    view.setBackgroundResource(isDarkMode ? DrawableResIds.panelAltMiddleDark : DrawableResIds.panelAltMiddleLight);
                } else if (subMode == 3) {
                    view.setBackgroundResource(isDarkMode ? DrawableResIds.panelAltLastDark : DrawableResIds.panelAltLastLight);
                }
            } else if (mode == 2) {
                if (subMode == 0) {
                    view.setBackgroundResource(isDarkMode ? DrawableResIds.panelAccentSingleDark : DrawableResIds.panelAccentSingleLight);
                } else if (subMode == 1) {
                    view.setBackgroundResource(isDarkMode ? DrawableResIds.panelAccentFirstDark : DrawableResIds.panelAccentFirstLight);
                } else if (subMode == 2) {
                    view.setBackgroundResource(isDarkMode ? DrawableResIds.panelAccentMiddleDark : DrawableResIds.panelAccentMiddleLight);
                } else if (subMode == 3) {
                    view.setBackgroundResource(isDarkMode ? DrawableResIds.panelAccentLastDark : DrawableResIds.panelAccentLastLight);
                }
            } else if (subMode == 0) {
                view.setBackgroundResource(isDarkMode ? DrawableResIds.panelSingleDark : DrawableResIds.panelSingleLight);
            } else if (subMode == 1) {
                view.setBackgroundResource(isDarkMode ? DrawableResIds.panelFirstDark : DrawableResIds.panelFirstLight);
            } else if (subMode == 2) {
                view.setBackgroundResource(isDarkMode ? DrawableResIds.panelMiddleDark : DrawableResIds.panelMiddleLight);
            } else if (subMode == 3) {
                view.setBackgroundResource(isDarkMode ? DrawableResIds.panelLastDark : DrawableResIds.panelLastLight);
            }
        }
        if (subMode == 0) {
            View view2 = this.headerView;
            if (view2 != null) {
                view2.setPadding(pad, 0, pad, pad * 2);
            }
            FileUtils.setMarginsLater(this.rootView, 0, 0, 0, 0);
        } else if (subMode == 1) {
            View view3 = this.headerView;
            if (view3 != null) {
                view3.setPadding(pad, 0, pad, 0);
            }
            FileUtils.setMarginsLater(this.rootView, 0, 0, 0, 0);
        } else if (subMode == 2) {
            View view4 = this.headerView;
            if (view4 != null) {
                view4.setPadding(pad, 0, pad, 0);
            }
            FileUtils.setMarginsLater(this.rootView, 0, 0, 0, 0);
        } else if (subMode == 3) {
            View view5 = this.headerView;
            if (view5 != null) {
                view5.setPadding(pad, 0, pad, pad * (mode == 0 ? 2 : 1));
            }
            FileUtils.setMarginsLater(this.rootView, 0, 0, 0, 0);
        }
    }

    protected void setVisible(boolean isVisible) {
        this.rootView.setVisibility(isVisible ? 0 : 8);
    }

    /**
     * Restyles without storing subMode, so a later refresh or applyState goes back to the stored
     * position.
     */
    public void updateSubMode(int subMode) {
        applyStyle(this.rootView, this.mode, subMode, DesignerApp.isDarkMode());
    }
}
