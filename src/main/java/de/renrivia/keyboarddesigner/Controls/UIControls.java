/*
 * Builds and holds the main designer screen: a toolbar, a seven-page ViewPager with its tab strip,
 * the preview KeyboardView, a floating hint box and a full-screen progress panel. setUpUI inflates
 * the layout and wires the pager, the preview and the menu to the shared KeyboardHandler instance,
 * which also receives the message codes sent by most dialog buttons here. The page fragments are
 * kept in MainPagerAdapter; the getPageX accessors read them from there and fall back to a
 * FragmentManager tag lookup. Static helpers show and dismiss dialogs, move focus and hide the
 * soft keyboard, and several of them reach the controls through DesignerApp.getDesignerOrNull().
 * bindMenuItems must run before updateMenuItems or setMenuEnabled can change the menu.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import de.renrivia.keyboarddesigner.KDHolder;
import de.renrivia.keyboarddesigner.MainActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.res.DrawableResIds;
import app.res.KeyboardDesignDialog;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import app.core.DesignerApp;
import app.core.Entitlements;
import app.core.HistoryManager;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.StyleHelper;
import app.core.StringResources;

import app.keyboard.Category;
import app.keyboard.FigureNode;
import app.keyboard.GridCell;
import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardKey;
import app.keyboard.KeyboardPage2;
import app.keyboard.Member;
import app.keyboard.PageLayout;
import app.keyboard.Phrase;
import app.keyboard.RouteSegment;
import app.keyboard.WordList;

import app.keyboard2.KeyboardTestRunner;

import app.ui.AssistantPopup;
import app.ui.ClickStubs;
import app.ui.ControlRowView;
import app.ui.ControlsDialog;
import app.ui.ControlsStubs;
import app.ui.FunctionPickerDialog;
import app.ui.GridDialog;
import app.ui.HintDialog;
import app.ui.ItemDialog;
import app.ui.ItemEditorDialog;
import app.ui.KeyboardDialogFragment;
import app.ui.KeyboardSettingsDialog;
import app.ui.OptionsDialog2;
import app.ui.PanelDialog;
import app.ui.PhraseDialog;
import app.ui.StickureEditorHolder;
import app.ui.StubHelper;
import app.ui.TipDialog;
import app.ui.WizardDialog;

/**
 * Views and listeners are plain fields filled by setUpUI, showHint and bindMenuItems, so every
 * getter returns null until the matching setup step has run.
 */
public class UIControls  {
        // cached rects to reduce allocations during hit tests
        private static Rect drawingRect;
        /**
         * Two-slot buffer for getLocationInWindow, reused and overwritten by every isPointInView
         * call just like drawingRect.
         */
        private static int[] windowLocation;
        /**
         * Static, set by setUpProgress once a progress holder exists; progressHolder itself
         * belongs to an instance, so onTabHint also checks isProgressNull before trusting this
         * flag.
         */
        private static boolean initialized;
        /**
         * Guards setUpUI: once true, calls with isRefresh false return at once, so a second
         * setContentView only happens on an explicit refresh.
         */
        private boolean isSetUp = false;
        /**
         * Returned by getListenerScroll and closed by onResumeRefresh through dismissDialog.
         */
        private ColorSchemeControl onPageListener;
        /**
         * Set by setOnScrollListener but returned by getListenerTab; onResumeRefresh calls
         * applyAndClose on it.
         */
        private KeyColorPicker onScrollListener;
        /**
         * Set by setListenerTab and returned by getListenerTabSelf; onResumeRefresh calls
         * applyAndClose on it.
         */
        private KeyColorPicker onTabChangedListener;
        /**
         * While false, showHint looks up and styles every hint view; setUpUI resets it so the
         * views are looked up again in the new content view.
         */
        private boolean isHintShown = false;

        private TabLayout tabLayout;
        private Toolbar toolbar;
        /**
         * Found in setUpUI; setUpTabs needs it already set because it registers the page-change
         * listener that keeps the tab strip in step with swiping.
         */
        private CustomViewPager viewPager;
        private MainPagerAdapter pagerAdapter;
        /**
         * Preview keyboard; updateKeyboardView shows it only on pages 0 to 2 and only while
         * KeyboardDatabase.isFlagW1() is true.
         */
        private KeyboardView keyboardView;
        /**
         * Holder whose height setTopLayoutVisible sets to a quarter of the screen;
         * getTopLayoutRatio reports that height in density units.
         */
        private LinearLayout bottomLayout;
        /**
         * Shown and hidden opposite to the progress panel by setProgressVisible.
         */
        private RelativeLayout overlayLayout;
        /**
         * Floating hint box; showHint places it through its RelativeLayout margins and hideHint
         * sets it to GONE.
         */
        private RelativeLayout hintLayout;
        private LinearLayout topLayout;

        /**
         * Title of the hint box, looked up in showHint; updateHintSelection reads its height for
         * the touch offset and writes the selected entry's title into it.
         */
        private TextView hintTitleText;

        /**
         * Each hintRowN and hintLabelN pair matches selectedHintIndex value N: the label is
         * hit-tested and the row gets the highlight background. The pairs use indices 0 to 10 and
         * 12 to 15, so 11 never occurs. All are null until showHint first runs.
         */
        private View hintRow0;
        private TextView hintLabel0;
        private View hintRow1;
        private TextView hintLabel1;
        private View hintRow2;
        private TextView hintLabel2;
        private View hintRow6;
        private TextView hintLabel6;
        private View hintRow3;
        private TextView hintLabel3;
        private View hintRow7;
        private TextView hintLabel7;
        private View hintRow4;
        private TextView hintLabel4;
        private View hintRow8;
        private TextView hintLabel8;
        private View hintRow5;
        private TextView hintLabel5;
        private View hintRow9;
        private TextView hintLabel9;
        private View hintRow10;
        private TextView hintLabel10;
        private View hintRow14;
        private TextView hintLabel14;
        private View hintRow15;
        private TextView hintLabel15;
        private View hintRow12;
        private TextView hintLabel12;
        private View hintRow13;
        private TextView hintLabel13;
        /**
         * Top-left margins of the hint box in pixels, clamped by showHint so the box starts on
         * screen.
         */
        private int hintX;
        private int hintY;

        /**
         * Taken from the list StyleHelper.setupTabs returns, at positions 0, 2 and 3; position 1
         * is not kept.
         */
        private ImageView topImageView;
        /**
         * Shows the input-method warning chosen in updateImageVisibility.
         */
        private ImageView middleImageView;
        private ImageView bottomImageView;

        /**
         * Bound by bindMenuItems from the inflated options menu and null before that;
         * setMenuEnabled checks only menuItem1 and updateMenuItems only menuItem15 before touching
         * the rest.
         */
        private MenuItem menuItem1;
        private MenuItem menuItem2;
        private MenuItem menuItem3;
        private MenuItem menuItem4;
        private MenuItem menuItem5;
        private MenuItem menuItem6;
        private MenuItem menuItem7;
        private MenuItem menuItem8;
        private MenuItem menuItem9;
        private MenuItem menuItem10;
        private MenuItem menuItem11;
        private MenuItem menuItem12;
        private MenuItem menuItem13;
        private MenuItem menuItem14;
        private MenuItem menuItem15;
        private MenuItem menuItem16;
        private MenuItem menuItem17;

        /**
         * Progress panel created lazily by setUpProgress; setProgressVisible dereferences it, so
         * it must exist before a hint is shown.
         */
        private StickureEditorHolder progressHolder;
        /**
         * Start at time zero, so the twenty-second windows of isJsonRecentlyChanged and
         * isRecentlyChanged are closed until updateMenuItems stamps them.
         */
        private Date lastSwipeTimeA = new Date(0);
        private Date lastSwipeTimeB = new Date(0);
        /**
         * Controls notified by notifyUpdatables and deselectAllUpdatables; addUpdatable keeps out
         * entries already present by equals.
         */
        private final List<KeyControl> updatableViews = new ArrayList<>();
        /**
         * 999 matches no hint index, so the first label the finger reaches is always taken as a
         * change of selection.
         */
        private int selectedHintIndex = 999;
        /**
         * Raw map filled by callers through getFragmentCache; getCachedFragment looks it up with
         * an autoboxed Integer key.
         */
        private final HashMap fragmentCache = new HashMap();

        /**
         * Builds the screen at once through setUpUI, so the activity must be able to take
         * setContentView at construction time.
         */
        public UIControls(MainActivity activity) {
                setUpUI(activity, false);
        }

        /**
         * Page positions used by the pager, the tag lookups and the menu rules: home 0, json 1,
         * editor 2, settings 3, help 4, layers 5, tools 6; they must match the cases of
         * MainPagerAdapter.getItem.
         */
        public static int getPageIndexJson() {
                return 1;
        }


        /**
         * Switching a focused view to not focusable makes Android drop its focus; switching both
         * flags back at once lets it take focus again later. Returns whether the field had focus,
         * and an unfocused field is left untouched.
         */
        public static boolean isFocusedAndRefocus(EditText text) {
                if (text.isFocused()) {
                        text.setFocusableInTouchMode(false);
                        text.setFocusable(false);
                        text.setFocusableInTouchMode(true);
                        text.setFocusable(true);
                        return true;
                }
                return false;
        }

        public static int getPageIndexHome() {
                return 0;
        }

        /**
         * Does nothing before setUpUI has found the pager.
         */
        public void setCurrentPage(int pageIndex) {
                if (this.viewPager != null) {
                        this.viewPager.setCurrentItem(pageIndex);
                }
        }

        public static int getPageIndexEditor() {
                return 2;
        }

        /**
         * The height is reset on every call, hidden or shown, before the visibility change: for a
         * screen of 2400 pixels, integer division gives 600. Before setUpUI nothing happens.
         */
        public void setTopLayoutVisible(boolean visible) {
                if (this.bottomLayout != null) {
                        this.bottomLayout.getLayoutParams().height = StyleHelper.getScreenHeight() / 4;
                        this.bottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
        }

        /**
         * setListenerTab, setListenerScroll and setOnScrollListener only store a reference; the
         * three are read back by the matching getters and closed by onResumeRefresh.
         */
        public void setListenerTab(KeyColorPicker setListener) {
                this.onTabChangedListener = setListener;
        }

        public static int getPageIndexTools() {
                return 6;
        }

        public void setListenerScroll(ColorSchemeControl setListener) {
                this.onPageListener = setListener;
        }

        public static int getPageIndexLayers() {
                return 5;
        }

        void setOnScrollListener(KeyColorPicker setListener) {
                this.onScrollListener = setListener;
        }

        public static int getPageIndexSettings() {
                return 3;
        }

        public TabLayout getTabLayout() {
                return tabLayout;
        }

        /**
         * The fragment setters write straight into pagerAdapter, which setUpUI creates; a refresh
         * through setUpUI replaces the adapter, so fragments registered earlier are only found
         * again by the getPageX tag lookups.
         */
        void setListenerKeyboardSettings(KeyboardSettingsFragment setListener) {
               this.pagerAdapter.setKeyboardSettingsFragment(setListener);
        }

        public static int getPageIndexHelp() {
                return 4;
        }

        void setListenerEdit(SettingsFragment setListener) {
               this.pagerAdapter.setSettingsFragment(setListener);
        }

        public Toolbar getToolbar() {
                return toolbar;
        }

        void setListenerKeyEditor(KeyEditorFragment setListener) {
               this.pagerAdapter.setKeyEditorFragment(setListener);
        }

        /**
         * Falls back to 20 before setUpUI has found the toolbar; before the first layout pass
         * getHeight returns 0.
         */
        public int getToolbarHeight() {
                return this.toolbar == null ? 20 : this.toolbar.getHeight();
        }

        void setListenerSettings2(SettingsFragment2 setListener) {
               this.pagerAdapter.setSettingsFragment2(setListener);
        }

        public CustomViewPager getViewPager() {
                return viewPager;
        }

        void setListenerKeyEdit(KeyEditFragment setListener) {
               this.pagerAdapter.setKeyEditFragment(setListener);
        }

        /**
         * Closes the assistant popup first, then passes closeMain false so dismissAllDialogs does
         * not close it a second time; supportTest true makes the rest skip when the activity is
         * already destroyed.
         */
        public void resetTabsAndUi() {
                AssistantPopup.dismissInstance(true);
                dismissAllDialogs(false, true);
        }

        void setListenerLayers(KeyboardControlsFragment setListener) {
               this.pagerAdapter.setKeyboardControlsFragment(setListener);
        }

        void setListenerHelp(KeyboardEditorFragment setListener) {
               this.pagerAdapter.setKeyboardEditorFragment(setListener);
        }

        /**
         * Supplies the seven pages and keeps a reference to each fragment it hands out, so the
         * getPageX accessors can reach them without a tag lookup.
         */
        public static class MainPagerAdapter extends FragmentStatePagerAdapter {
                /**
                 * Starts at -1 so the first getCount call differs from 7 and runs
                 * notifyDataSetChanged once; later calls return 7 without notifying.
                 */
                private int lastCount = -1;
                private KeyboardSettingsFragment keyboardSettingsFragment;
                private final FragmentManager fragmentManager;

                MainPagerAdapter(FragmentManager fragmentManager) {
                        super(fragmentManager);
                        this.fragmentManager = fragmentManager;
                }

                /**
                 * The count never changes, so the notification fires only on the first call after
                 * construction.
                 */
                @Override
                public int getCount() {
                        if (7 != this.lastCount) {
                                this.lastCount = 7;
                                notifyDataSetChanged();
                        }
                        return 7;
                }

                /**
                 * Every notifyDataSetChanged, such as the one in refreshSettingsState, makes the
                 * pager treat all pages as gone and build them again through getItem, which hands
                 * back the fragments the designer still knows.
                 */
                @Override
                public int getItemPosition(Object obj) {
                        return POSITION_NONE;
                }

                /**
                 * If super.saveState throws, the catch leaves bundle null and null is returned, so
                 * the pager then restores no state at all.
                 */
                @Override
                public Parcelable saveState() {
                        Bundle bundle = null;
                        try {
                                bundle = (Bundle) super.saveState();
                                // the saved fragment states are not kept
                                if (bundle != null) {
                                        bundle.putParcelableArray("states", null);
                                }
                        } catch (Exception e) {
                        }
                        return bundle;
                }

                /**
                 * For index 0 to 6 the fragment the designer already knows is reused, otherwise a
                 * new one is made, and either is stored in the matching field so the getters and
                 * later getItem calls see it. designer.getPageX itself reads this adapter's field
                 * first, then the FragmentManager tag.
                 */
                @Override
                public Fragment getItem(int index) {
                        Fragment fragment = null;
                        UIControls designer = DesignerApp.getDesignerOrNull();
                        if (designer != null) {
                                switch (index) {
                                        case 0: {
                                                this.settingsFragment = designer.getPageHome() != null ? designer.getPageHome()
                                                : new SettingsFragment();
                                                fragment = this.settingsFragment;
                                                break;
                                        }

                                        case 1: {
                                                this.keyboardSettingsFragment = designer.getPageJson() != null ? designer.getPageJson()
                                                : new KeyboardSettingsFragment();
                                                fragment = this.keyboardSettingsFragment;
                                                break;
                                        }

                                        case 2: {
                                                this.keyEditorFragment = designer.getPageEditor() != null ? designer.getPageEditor()
                                                : new KeyEditorFragment();
                                                fragment = this.keyEditorFragment;
                                                break;
                                        }

                                        case 3: {
                                                this.keyEditFragment = designer.getPageSettings() != null ? designer.getPageSettings()
                                                : new KeyEditFragment();
                                                fragment = this.keyEditFragment;
                                                break;
                                        }

                                        case 4: {
                                                this.keyboardEditorFragment = designer.getPageHelp() != null ? designer.getPageHelp()
                                                : new KeyboardEditorFragment();
                                                fragment = this.keyboardEditorFragment;
                                                break;
                                        }

                                        case 5: {
                                                this.keyboardControlsFragment = designer.getPageLayers() != null ? designer.getPageLayers()
                                                : new KeyboardControlsFragment();
                                                fragment = this.keyboardControlsFragment;
                                                break;
                                        }

                                        case 6: {
                                                this.settingsFragment2 = designer.getPageTools() != null ? designer.getPageTools()
                                                : new SettingsFragment2();
                                                fragment = this.settingsFragment2;
                                                break;
                                        }
                                }
                        }
                        // With no designer yet, or an index outside 0 to 6, a fresh
                        // SettingsFragment is returned without being stored in any field.
                        return fragment != null ? fragment : new SettingsFragment();
                }

                /**
                 * The fragment getters return null until getItem or the matching setter has filled
                 * the field.
                 */
                KeyboardSettingsFragment getKeyboardSettingsFragment() {
                        return this.keyboardSettingsFragment;
                }

                private SettingsFragment settingsFragment;

                SettingsFragment getSettingsFragment() {
                        return this.settingsFragment;
                }

                private KeyEditorFragment keyEditorFragment;

                KeyEditorFragment getKeyEditorFragment() {
                        return this.keyEditorFragment;
                }

                private SettingsFragment2 settingsFragment2;

                SettingsFragment2 getSettingsFragment2() {
                        return this.settingsFragment2;
                }

                private KeyEditFragment keyEditFragment;

                KeyEditFragment getKeyEditFragment() {
                        return this.keyEditFragment;
                }

                private KeyboardControlsFragment keyboardControlsFragment;

                KeyboardControlsFragment getKeyboardControlsFragment() {
                        return this.keyboardControlsFragment;
                }

                private KeyboardEditorFragment keyboardEditorFragment;

                KeyboardEditorFragment getKeyboardEditorFragment() {
                        return this.keyboardEditorFragment;
                }

                void setKeyboardSettingsFragment(KeyboardSettingsFragment keyboardSettingsFragment) {
                        this.keyboardSettingsFragment = keyboardSettingsFragment;
                }

                void setSettingsFragment(SettingsFragment settingsFragment) {
                        this.settingsFragment = settingsFragment;
                }

                void setKeyEditorFragment(KeyEditorFragment keyEditorFragment) {
                        this.keyEditorFragment = keyEditorFragment;
                }

                void setSettingsFragment2(SettingsFragment2 settingsFragment2) {
                        this.settingsFragment2 = settingsFragment2;
                }

                void setKeyEditFragment(KeyEditFragment keyEditFragment) {
                        this.keyEditFragment = keyEditFragment;
                }

                void setKeyboardControlsFragment(KeyboardControlsFragment keyboardControlsFragment) {
                        this.keyboardControlsFragment = keyboardControlsFragment;
                }

                void setKeyboardEditorFragment(KeyboardEditorFragment keyboardEditorFragment) {
                        this.keyboardEditorFragment = keyboardEditorFragment;
                }
        }

        /**
         * Plain getters for views found in setUpTabs and setUpUI; all return null before those
         * have run.
         */
        public ImageView getTopImageView() {
                return topImageView;
        }

        public ImageView getBottomImageView() {
                return bottomImageView;
        }

        public KeyboardView getKeyboardView() {
                return keyboardView;
        }

        /**
         * Returns topLayout, the LinearLayout found under ResourceIds.D4, not the field
         * bottomLayout.
         */
        public LinearLayout getBottomLayout() {
                return topLayout;
        }

        /**
         * Converts the holder's pixel height to density units: 600 pixels at density 3.0 gives
         * 200.0. Returns 0 before setUpUI.
         */
        public float getTopLayoutRatio() {
                if (this.bottomLayout == null) {
                        return 0.0F;
                }
                return  this.bottomLayout.getLayoutParams().height / StyleHelper.density;
        }

        /**
         * Window y of the tab strip plus its height plus the pager height, in pixels: tabs at y
         * 200, 120 high, with a 1500 pixel pager give 1820. Needs setUpUI done, since both views
         * are dereferenced.
         */
        public float getTabsHeight() {
                int[] location = new int[2];
                this.tabLayout.getLocationInWindow(location);
                return location[1] + this.tabLayout.getHeight() + this.viewPager.getHeight();
        }

        /**
         * Returns onTabChangedListener, stored by setListenerTab.
         */
        public KeyColorPicker getListenerTabSelf() {
                return this.onTabChangedListener;
        }

        /**
         * Returns onPageListener, stored by setListenerScroll.
         */
        public ColorSchemeControl getListenerScroll() {
                return this.onPageListener;
        }

        /**
         * Returns onScrollListener, stored by setOnScrollListener.
         */
        public KeyColorPicker getListenerTab() {
                return this.onScrollListener;
        }

        /**
         * 999 until a hint label is first hit; otherwise one of 0 to 10 or 12 to 15.
         */
        public int getSelectedHintIndex() {
                return this.selectedHintIndex;
        }

        public StickureEditorHolder getProgressHolder() {
                return this.progressHolder;
        }

        /**
         * Asks the fragment on the given page for its scroll view; the home page uses
         * findScrollView and the others getScrollView. Null comes back without a designer, before
         * the page fragment exists, or for an index outside 0 to 6.
         */
        public ScrollView getScrollViewForPage(int pageIndex) {
                if (DesignerApp.getDesignerOrNull() != null) {
                        switch (pageIndex) {
                                case 0:
                                        return DesignerApp.getDesignerOrNull().getPageHome() != null ? DesignerApp.getDesignerOrNull().getPageHome().findScrollView()
                                                : null;
                                case 1:
                                        return DesignerApp.getDesignerOrNull().getPageJson() != null ? DesignerApp.getDesignerOrNull().getPageJson().getScrollView()
                                                : null;
                                case 2:
                                        return DesignerApp.getDesignerOrNull().getPageEditor() != null ? DesignerApp.getDesignerOrNull().getPageEditor().getScrollView()
                                                : null;
                                case 3:
                                        return DesignerApp.getDesignerOrNull().getPageSettings() != null ? DesignerApp.getDesignerOrNull().getPageSettings().getScrollView()
                                                : null;
                                case 4:
                                        return DesignerApp.getDesignerOrNull().getPageHelp() != null ? DesignerApp.getDesignerOrNull().getPageHelp().getScrollView()
                                                : null;

                                case 5:
                                        return DesignerApp.getDesignerOrNull().getPageLayers() != null ? DesignerApp.getDesignerOrNull().getPageLayers().getScrollView()
                                                : null;
                                case 6: {
                                      return DesignerApp.getDesignerOrNull().getPageTools() != null ? DesignerApp.getDesignerOrNull().getPageTools().getScrollView()
                                                : null;
                                }
                        }
                }
                return null;
        }

        /**
         * The int key is autoboxed to Integer, so only entries put under Integer keys are found;
         * an entry of another type under that key makes the cast throw.
         */
        public KeyboardDialogFragment getCachedFragment(int fragmentId) {
                return this.fragmentCache.containsKey(fragmentId) ? (KeyboardDialogFragment) this.fragmentCache.get(fragmentId) : null;
        }

        /**
         * Runs the refresh of whichever page the pager shows, or page 0 before setUpUI.
         */
        public void selectCurrentTab() {
                selectTab(getCurrentPageIndex());
        }

        /**
         * No effect before setUpUI has found the pager.
         */
        public void setSwipingEnabled(boolean isEnabled) {
                if (this.viewPager != null) {
                        this.viewPager.setTabsSwipingEnabled(isEnabled);
                }
        }

        /**
         * Hands out the live map, not a copy, so changes by callers are seen by getCachedFragment.
         */
        public HashMap getFragmentCache() {
                return this.fragmentCache;
        }

        /**
         * getDrawingRect gives the view's bounds in its own coordinates; offsetting by its window
         * position moves them to window coordinates, so the point must be in window coordinates
         * too. An unscrolled 200 by 80 view at window (100, 300) gives the rectangle (100, 300) to
         * (300, 380): point (150, 350) is inside, while (150, 380) is outside because
         * Rect.contains excludes the bottom and right edges.
         */
        public static boolean isPointInView(View view, int rawX, int rawY) {
                if (drawingRect == null) {
                        drawingRect = new Rect();
                }
                view.getDrawingRect(drawingRect);
                if (windowLocation == null) {
                        windowLocation = new int[2];
                }
                view.getLocationInWindow(windowLocation);
                drawingRect.offset(windowLocation[0], windowLocation[1]);
                return drawingRect.contains(rawX, rawY);
        }

        /**
         * Only the page at pos runs its own refresh, and only if its fragment exists; the preview
         * update at the end runs for every position because the preview shows on pages 0 to 2
         * only.
         */
        public void selectTab(int pos) {
                if (pos == getPageIndexHome() && getPageHome() != null) {
                        getPageHome().scheduleViewBuild();
                }
                if (pos == getPageIndexJson() && getPageJson() != null) {
                        getPageJson().refreshCache();
                }
                if (pos == getPageIndexEditor() && getPageEditor() != null) {
                        getPageEditor().refreshOnUiThread();
                }
                if (pos == getPageIndexSettings() && getPageSettings() != null) {
                        getPageSettings().refreshWhenVisible();
                }
                if (pos == getPageIndexHelp() && getPageHelp() != null) {
                        getPageHelp().refreshOnUiThread();
                }
                if (pos == getPageIndexTools() && getPageTools() != null) {
                        getPageTools().initViewsIfNeeded();
                }
                if (pos == getPageIndexLayers() && getPageLayers() != null) {
                        getPageLayers().refreshUi();
                }
                postKeyboardViewUpdate();
        }

        /**
         * Row wrappers are unwrapped to their view, and a plain View comes back as is. The wrapper
         * checks come first, so an object that is both a wrapper and a View yields the wrapper's
         * view. null and other types give null.
         */
        public static View getViewOf(Object obj) {
                if (obj instanceof SpinnerRow) {
                        return ((SpinnerRow) obj).getView();
                }
                if (obj instanceof ControlRowView) {
                        return ((ControlRowView) obj).getView();
                }
                if (obj instanceof ActionRowPanel) {
                        return ((ActionRowPanel) obj).getView();
                }
                if (obj instanceof SeekBarRow) {
                        return ((SeekBarRow) obj).getView();
                }
                if (obj instanceof TriStateControl) {
                        return ((TriStateControl) obj).getView();
                }
                if (obj instanceof View) {
                        return (View) obj;
                }
                return null;
        }

        /**
         * Posts hideSoftKeyboard to the main thread; without a main activity nothing is posted,
         * which hideSoftKeyboard needs because it reads the activity's input method service.
         */
        public static void requestFocusKeyboard(View view) {
                if (DesignerApp.getMainActivity() != null) {
                        DesignerApp.runOnMain(() -> hideSoftKeyboard(view));
                }
        }

        /**
         * When showing, the counter goes to the progress holder; when hiding, it goes to the
         * settings page's editor view if that exists. The holder is refreshed either way, and the
         * overlay takes the opposite visibility. progressHolder must already exist.
         */
        private void setProgressVisible(boolean visible, int time) {
                this.progressHolder.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
                if (visible) {
                        this.progressHolder.setTimeCounter(time);
                } else if (getPageSettings() != null && getPageSettings().getEditorView() != null) {
                        getPageSettings().getEditorView().setTimeCounter(time);
                }
                this.progressHolder.updateEditor();
                this.overlayLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        }

        /**
         * Menu items with an action view do not deliver their own clicks, so clicks and long
         * clicks on the action view are routed to KeyboardHandler through the static handlers. The
         * action view must contain an ImageView with id y2 for the icon.
         */
        private MenuItem bindMenuItemWithIcon(Menu menu, int menuId, int iconRes) {
                MenuItem item = menu.findItem(menuId);
                item.setOnMenuItemClickListener(KeyboardHandler.getInstance());
                item.getActionView().setOnClickListener(view -> handleMenuItemClick(item, view));
                item.getActionView().setOnLongClickListener(view -> handleMenuItemLongClick(item, view));
                ((ImageView) item.getActionView().findViewById(ResourceIds.y2)).setImageResource(iconRes);
                return item;
        }

        /**
         * Menu.findItem returns null for an id absent from this menu, and setting the listener
         * then throws, so every id bound here must be in the inflated menu.
         */
        private MenuItem bindMenuItem(Menu menu, int menuId) {
                MenuItem item = menu.findItem(menuId);
                item.setOnMenuItemClickListener(KeyboardHandler.getInstance());
                return item;
        }

        /**
         * Same binding as bindMenuItem, with the icon replaced by a drawable built at bind time.
         */
        private MenuItem bindMenuItemDrawable(Menu menu, int menuId, Drawable icon) {
                MenuItem item = bindMenuItem(menu, menuId);
                item.setIcon(icon);
                return item;
        }

        /**
         * Must get the inflated options menu. Only menuItem4 is bound with an action view; items
         * 14 and 15 get badge icons whose text is empty in test mode, and items 16 and 17 always
         * carry their badge text.
         */
        public void bindMenuItems(Menu menu) {
                this.menuItem1 = bindMenuItem(menu, ResourceIds.U4);
                this.menuItem2 = bindMenuItem(menu, ResourceIds.E4);
                this.menuItem3 = bindMenuItem(menu, ResourceIds.J4);
                this.menuItem4 = bindMenuItemWithIcon(menu, ResourceIds.R4, DrawableResIds.b0);
                this.menuItem5 = bindMenuItem(menu, ResourceIds.P4);
                this.menuItem6 = bindMenuItem(menu, ResourceIds.F4);
                this.menuItem7 = bindMenuItem(menu, ResourceIds.K4);
                this.menuItem8 = bindMenuItem(menu, ResourceIds.Q4);
                this.menuItem9 = bindMenuItem(menu, ResourceIds.I4);
                this.menuItem10 = bindMenuItem(menu, ResourceIds.N4);
                this.menuItem11 = bindMenuItem(menu, ResourceIds.G4);
                this.menuItem12 = bindMenuItem(menu, ResourceIds.H4);
                this.menuItem13 = bindMenuItem(menu, ResourceIds.O4);
                this.menuItem14 = bindMenuItemDrawable(menu, ResourceIds.M4, StyleHelper.getBadgeDrawable(DrawableResIds.Q, DesignerApp.isTestMode() ? "" : "Pos", 0, 13));
                this.menuItem15 = bindMenuItemDrawable(menu, ResourceIds.T4, StyleHelper.getBadgeDrawable(DrawableResIds.R, DesignerApp.isTestMode() ? "" : "Pos", 0, 13));
                this.menuItem16 = bindMenuItemDrawable(menu, ResourceIds.L4, StyleHelper.getBadgeDrawable(DrawableResIds.Q, "Fun", 0, 13));
                this.menuItem17 = bindMenuItemDrawable(menu, ResourceIds.S4, StyleHelper.getBadgeDrawable(DrawableResIds.R, "Fun", 0, 13));
        }

        /**
         * Resets the shown state of the json page and marks the editor and settings pages not
         * ready; other pages are left as they are, and nothing happens before the activity has
         * controls.
         */
        public static void refreshFragments(MainActivity activity) {
                if (activity.getControls() != null) {
                        if (activity.getControls().getPageJson() != null) {
                                activity.getControls().getPageJson().clearShown();
                        }
                        if (activity.getControls().getPageEditor() != null) {
                                activity.getControls().getPageEditor().markNotReady();
                        }

                        if (activity.getControls().getPageSettings() != null) {
                                activity.getControls().getPageSettings().markNotReady();
                        }
                }
        }

        /**
         * The two listeners keep tab and pager in step in both directions: a tap on a tab moves
         * the pager and a swipe moves the tab indicator. Visibility value 8 is View.GONE, so the
         * bottom tab image starts hidden.
         */
        private void setUpTabs(MainActivity mainActivity) {
                this.tabLayout = (TabLayout) mainActivity.findViewById(ResourceIds.Ic);
                this.tabLayout.setBackgroundColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 65 : 3));
                this.tabLayout.setTabTextColors(StyleHelper.getColor(0), StyleHelper.getColor(21));
                this.tabLayout.setSelectedTabIndicatorColor(StyleHelper.getColor(21));
                this.tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(this.viewPager));
                this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));
                List tabImages = StyleHelper.setupTabs(this.tabLayout);
                this.topImageView = (ImageView) tabImages.get(0);
                this.middleImageView = (ImageView) tabImages.get(2);
                this.bottomImageView = (ImageView) tabImages.get(3);
                this.bottomImageView.setVisibility(8);
                showTabIcon();
        }

        /**
         * Tabs without a custom view are left uncoloured. A custom view must contain both the tab_title
         * text and the tab_icon image, or the cast call fails.
         */
        private void highlightTab(int selectedIndex) {
                for (int index = 0; index < this.tabLayout.getTabCount(); index++) {
                        TabLayout.Tab tab = this.tabLayout.getTabAt(index);
                        if (tab != null && tab.getCustomView() != null) {
                                ((TextView) tab.getCustomView().findViewById(ResourceIds.tab_title)).setTextColor(index == selectedIndex ? StyleHelper.getColor(21) : StyleHelper.getColor(0));
                                ((ImageView) tab.getCustomView().findViewById(ResourceIds.tab_icon)).setColorFilter(index == selectedIndex ? StyleHelper.getColor(21) : StyleHelper.getColor(0));
                        }
                }
        }

        /**
         * Must run on the UI thread because it changes visibility; postKeyboardViewUpdate posts it
         * there. Pages 0, 1 and 2 show the preview when the flag allows, page 3 and above hide it.
         */
        private void updateKeyboardView() {
                this.keyboardView.setVisibility(this.viewPager.getCurrentItem() < 3 && KeyboardDatabase.isFlagW1() ? View.VISIBLE : View.GONE);
                this.keyboardView.postInvalidate();
        }

        /**
         * Skipped before setUpUI or while no design is loaded.
         */
        public void postKeyboardViewUpdate() {
                if (this.keyboardView != null && DesignerApp.getCurrentDesign() != null) {
                        DesignerApp.runOnMain(() -> updateKeyboardView());
                }
        }

        /**
         * Checked by onTabHint together with the static initialized flag.
         */
        private boolean isProgressNull() {
                return this.progressHolder == null;
        }

        /**
         * False before a progress holder exists, as well as while it is hidden.
         */
        public boolean isProgressShowing() {
                return this.progressHolder != null && this.progressHolder.getView().getVisibility() == View.VISIBLE;
        }

        /**
         * Returns early while the activity is destroyed; otherwise an open key editor refreshes,
         * the design dialog closes, the three pickers kept by the designer apply and close, and
         * the remaining dialogs are dismissed.
         */
        public void onResumeRefresh() {
                if (DesignerApp.getMainActivity() != null && DesignerApp.getMainActivity().isDestroyed()) {
                        return;
                }

                if (KeyEditDialog.isDialogShowing()) {
                        KeyEditDialog.postRefreshFor();
                }
                if (KeyboardDesignDialog.isDialogShowing()) {
                        KeyboardDesignDialog.dismiss();
                }
                if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getListenerTabSelf() != null) {
                        DesignerApp.getDesignerOrNull().getListenerTabSelf().applyAndClose();
                }
                if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getListenerTab() != null) {
                        DesignerApp.getDesignerOrNull().getListenerTab().applyAndClose();
                }
                if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getListenerScroll() != null) {
                        DesignerApp.getDesignerOrNull().getListenerScroll().dismissDialog();
                }
                KeyboardDialogManager.dismissAll(true);
                PhraseDialog.hideInstance(true);
        }

        /**
         * False when no editor exists; otherwise whether its input view is visible.
         */
        public static boolean isRecording() {
                return DesignerApp.getEditor() != null ? DesignerApp.getEditor().isInputViewVisible() : false;
        }

        /**
         * The touch y is moved down by twice the title height before each test: with a 40 pixel
         * title, a touch at y 500 tests y 580. Labels are checked in a fixed order and the first
         * hit label that is not already selected becomes the selection. If the point is over the
         * selected label or over none, the method returns without touching the rows. showHint must
         * have run, since the labels are read here.
         */
        public void updateHintSelection(float f, float f2) {
                int height = this.hintTitleText.getHeight();
                if (this.selectedHintIndex != 0 && isPointInView(this.hintLabel0, (int) f, (int) f2 + height * 2)) {
                        this.selectedHintIndex = 0;
                        this.hintTitleText.setText(ResourceIds2.res_7f1404d2);
                } else if (this.selectedHintIndex != 1 && isPointInView(this.hintLabel1, (int) f, (int) f2 + height * 2)) {
                        this.selectedHintIndex = 1;
                        this.hintTitleText.setText(ResourceIds2.res_7f1404ce);
                } else if (this.selectedHintIndex != 2 && isPointInView(this.hintLabel2, (int) f, (int) f2 + height * 2)) {
                        this.selectedHintIndex = 2;
                        this.hintTitleText.setText(ResourceIds2.res_7f1404d5);
                } else if (this.selectedHintIndex != 6 && isPointInView(this.hintLabel6, (int) f, (int) f2 + height * 2)) {
                        this.selectedHintIndex = 6;
                        this.hintTitleText.setText(ResourceIds2.res_7f1404d7);
                } else if (this.selectedHintIndex != 3 && isPointInView(this.hintLabel3, (int) f, (int) f2 + height * 2)) {
                        this.selectedHintIndex = 3;
                        this.hintTitleText.setText(ResourceIds2.res_7f1404d3);
                } else if (this.selectedHintIndex != 7 && isPointInView(this.hintLabel7, (int) f, (int) f2 + height * 2)) {
                        this.selectedHintIndex = 7;
                        this.hintTitleText.setText(ResourceIds2.res_7f1404cd);
                } else if (this.selectedHintIndex != 4 && isPointInView(this.hintLabel4, (int) f, (int) f2 + height * 2)) {
                        this.selectedHintIndex = 4;
                        this.hintTitleText.setText(ResourceIds2.res_7f1404cb);
                } else if (this.selectedHintIndex != 8 && isPointInView(this.hintLabel8, (int) f, (int) f2 + height * 2)) {
                        this.selectedHintIndex = 8;
                        this.hintTitleText.setText(ResourceIds2.res_7f1404cc);
                } else if (this.selectedHintIndex != 5 && isPointInView(this.hintLabel5, (int) f, (int) f2 + height * 2)) {
                        this.selectedHintIndex = 5;
                        this.hintTitleText.setText(ResourceIds2.res_7f1404cf);
                } else if (this.selectedHintIndex != 9 && isPointInView(this.hintLabel9, (int) f, (int) f2 + height * 2)) {
                        this.selectedHintIndex = 9;
                        this.hintTitleText.setText(ResourceIds2.res_7f1404d6);
                } else if (this.selectedHintIndex != 10 && isPointInView(this.hintLabel10, (int) f, (int) f2 + height * 2)) {
                        this.selectedHintIndex = 10;
                        this.hintTitleText.setText(ResourceIds2.res_7f1404d4);
                } else if (this.selectedHintIndex != 14 && isPointInView(this.hintLabel14, (int) f, (int) f2 + height * 2)) {
                        this.selectedHintIndex = 14;
                        this.hintTitleText.setText(ResourceIds2.res_7f1404d0);
                } else if (this.selectedHintIndex != 15 && isPointInView(this.hintLabel15, (int) f, (int) f2 + height * 2)) {
                        this.selectedHintIndex = 15;
                        this.hintTitleText.setText(ResourceIds2.res_7f1404d1);
                } else if (this.selectedHintIndex != 12 && isPointInView(this.hintLabel12, (int) f, (int) f2 + height * 2)) {
                        this.selectedHintIndex = 12;
                        this.hintTitleText.setText(ResourceIds2.res_7f1404c8);
                } else if (this.selectedHintIndex == 13 || !isPointInView(this.hintLabel13, (int) f, (int) f2 + height * 2)) {
                        return;
                } else {
                        this.selectedHintIndex = 13;
                        this.hintTitleText.setText(ResourceIds2.res_7f1404c9);
                }
                // Exactly one row gets the highlighted background, the one matching the new index;
                // all others are cleared.
                StyleHelper.setSwitchBackground(this.hintRow0, this.selectedHintIndex == 0);
                StyleHelper.setSwitchBackground(this.hintRow1, this.selectedHintIndex == 1);
                StyleHelper.setSwitchBackground(this.hintRow2, this.selectedHintIndex == 2);
                StyleHelper.setSwitchBackground(this.hintRow6, this.selectedHintIndex == 6);
                StyleHelper.setSwitchBackground(this.hintRow3, this.selectedHintIndex == 3);
                StyleHelper.setSwitchBackground(this.hintRow7, this.selectedHintIndex == 7);
                StyleHelper.setSwitchBackground(this.hintRow4, this.selectedHintIndex == 4);
                StyleHelper.setSwitchBackground(this.hintRow8, this.selectedHintIndex == 8);
                StyleHelper.setSwitchBackground(this.hintRow5, this.selectedHintIndex == 5);
                StyleHelper.setSwitchBackground(this.hintRow9, this.selectedHintIndex == 9);
                StyleHelper.setSwitchBackground(this.hintRow10, this.selectedHintIndex == 10);
                StyleHelper.setSwitchBackground(this.hintRow14, this.selectedHintIndex == 14);
                StyleHelper.setSwitchBackground(this.hintRow15, this.selectedHintIndex == 15);
                StyleHelper.setSwitchBackground(this.hintRow12, this.selectedHintIndex == 12);
                StyleHelper.setSwitchBackground(this.hintRow13, this.selectedHintIndex == 13);
        }

        /**
         * Drops the static dialog instances; applyTheme ends with this so dialogs built with the
         * previous colours are released.
         */
        public static void resetAllViews() {
                KeyboardEditorDialog.release();
                DesignDialogs.releaseAllDialogs();
                AssistantPopup.clearPopup();
                PanelDialog.destroy();
                OptionsDialog2.release();
                ItemDialog.release();
                GridDialog.release();
                ControlsDialog.destroyDialog();
                ImagePreviewDialog.destroy();
                KeyboardSettingsDialog.releaseInstance();
                ClickStubs.onCancel();
                KeyboardDialogManager.release();
                KeyboardDialogFragment.clearDialogs();
                PhraseDialog.releaseInstance();
                KeyboardDesignDialog.releaseDialog();
                ItemEditorDialog.releaseDialog();
        }

        /**
         * Whole seconds since lastSwipeTimeA, using integer division: stamped 19 999 ms ago gives
         * 19 and true, 20 000 ms ago gives 20 and false.
         */
        private boolean isJsonRecentlyChanged() {
                return (new Date().getTime() - this.lastSwipeTimeA.getTime()) / 1000L < 20L;
        }

        /**
         * Same twenty-second window as isJsonRecentlyChanged, measured from lastSwipeTimeB.
         */
        private boolean isRecentlyChanged() {
                return (new Date().getTime() - this.lastSwipeTimeB.getTime()) / 1000L < 20L;
        }


        /**
         * requireNonNull throws NullPointerException at once when there is no activity; otherwise
         * the dialog is built on the UI thread, so any thread may call this.
         */
        private void showDialogOnUi(String title, String message) {
                Activity activity = DesignerApp.getActivity();
                Objects.requireNonNull(activity);
                activity.runOnUiThread(() -> showAlertDialog(title, message));
        }

        /**
         * Badge text for menuItem2 and menuItem3: pages 2 and 3 share one string, pages 1 and 4
         * each have their own, and every other page, like test mode, gets an empty badge.
         */
        private String getTabTitle(int pageIndex) {
                if (DesignerApp.isTestMode()) {
                        return "";
                }
                switch (pageIndex) {
                        case 1:
                                return StringResources.getString2(ResourceIds2.res_7f14048f);
                        case 3:
                        case 2: {
                                return StringResources.getString2(ResourceIds2.res_7f140491);
                        }
                        case 4: {
                                return StringResources.getString2(ResourceIds2.res_7f140493);
                        }
                        default:
                                return "";
                }
        }

        /**
         * Clears the selected state of every registered control; the list itself is kept.
         */
        public void deselectAllUpdatables() {
                for (KeyControl updatableView : this.updatableViews) {
                        updatableView.setSelectedState(false);
                }
        }

        /**
         * Duplicates by equals are skipped, so a control is notified once even if added again.
         */
        public void addUpdatable(KeyControl updatableView) {
                if (!updatableViews.contains(updatableView)) {
                        updatableViews.add(updatableView);
                }
        }
        /**
         * Calls refreshState on each registered control in order of registration; setUpUI ends
         * with this.
         */
        public void notifyUpdatables() {
                for (KeyControl updatableView : this.updatableViews) {
                        updatableView.refreshState();
                }
        }

        /**
         * The action's arguments are passed to handleForwardedClick by position: value becomes the
         * message code sent to KeyboardHandler and undoMessageType becomes the text id of the
         * follow-up snackbar. Nothing is shown without a main activity.
         */
        public static void showSnackbarAction(View view, int undoMessageResId, int actionStringResId, int undoMessageType, int value, Object object) {
                if (DesignerApp.getMainActivity() != null) {
                        Snackbar snackbar = Snackbar.make(view, undoMessageResId, Snackbar.LENGTH_SHORT).setAction(actionStringResId, clicked -> handleForwardedClick(value, object, undoMessageType, clicked));
                        snackbar.getView().setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.k1 : DrawableResIds.l1);
                        snackbar.show();
                }
        }

        /**
         * Builds the holder on the full-screen view wc with id -1 and sets the static flag;
         * without a main activity nothing is built, while onTabHint still expects a holder
         * afterwards.
         */
        private void setUpProgress() {
                if (DesignerApp.getMainActivity() != null) {
                        this.progressHolder = new StickureEditorHolder(-1, DesignerApp.getMainActivity().findViewById(ResourceIds.wc));
                        this.progressHolder.setFullView(true);
                        this.progressHolder.loadEditorResources(KDHolder.getAppContext());
                        initialized = true;
                }
        }

        /**
         * Status text of the running keyboard test; updateSubtitleText posts this only while the
         * test runner runs.
         */
        private void updateSubtitle() {
                toolbar.setSubtitle(KeyboardTestRunner.getStatusText());
        }

        /**
         * Shows the dialog only while the main activity exists and is not finishing; any exception
         * from show is swallowed and reported as false, so true means show returned normally.
         */
        public static boolean showDialogSafely(Dialog dialog) {
                try {
                        if (DesignerApp.getMainActivity() != null && !DesignerApp.getMainActivity().isFinishing()) {
                                dialog.show();
                                return true;
                        }
                } catch (Exception e) {
                }
                return false;
        }

        /**
         * Always returns null so a caller can write the result back into its dialog field;
         * exceptions from dismiss are swallowed.
         */
        public static Dialog dismissDialog(Dialog dialog) {
                if (dialog != null) {
                        try {
                                dialog.dismiss();
                        } catch (Exception e) {
                        }
                }
                return null;
        }

        /**
         * A null dialog throws inside the try and is swallowed, so null is allowed and does
         * nothing.
         */
        public static void dismissIfShowing(Dialog dialog) {
                try {
                        if (dialog.isShowing()) {
                                dialog.dismiss();
                        }
                } catch (Exception e) {
                }
        }

        /**
         * Creates the holder when missing, shows the panel, shows the scene for the category, then
         * reloads resources and sets the counter; without a designer nothing happens.
         */
        public static void onTabHint(Category category, int time) {
                UIControls designer = DesignerApp.getDesignerOrNull();
                if (designer != null) {
                        if (!initialized || designer.isProgressNull()) {
                                designer.setUpProgress();
                        }
                        designer.setProgressVisible(true, time);
                        designer.progressHolder.showSceneDefault(category);
                        designer.progressHolder.loadEditorResources(KDHolder.getAppContext());
                        designer.progressHolder.setTimeCounter(time);
                }
        }

        /**
         * Hiding passes the counter to the settings page's editor view through setProgressVisible;
         * a progress holder must already exist.
         */
        public static void hideTabHint(int time) {
                UIControls designer = DesignerApp.getDesignerOrNull();
                if (designer != null) {
                        designer.setProgressVisible(false, time);
                }
        }

        /**
         * setContentView must run first because every findViewById below searches the new content.
         * The pager must be set before setUpTabs, which registers listeners on it. Hint views are
         * not looked up here; showHint does that later.
         */
        public void setUpUI(MainActivity mainActivity, boolean isRefresh) {

                // A repeated call without isRefresh keeps the existing views and adapter.
                if (this.isSetUp && !isRefresh) {
                        return;
                }

                this.isSetUp = true;
                // The hint views belonged to the replaced content view, so showHint must look them
                // up again.
                this.isHintShown = false;
                DesignerApp.logTiming("START UIControls() Part 0 : setContentView(main)");
                mainActivity.setContentView(LayoutResIds.a);
                DesignerApp.logTiming("START UIControls() Part 0.1");
                this.topLayout = (LinearLayout) mainActivity.findViewById(ResourceIds.D4);
                this.topLayout.setBackgroundColor(StyleHelper.getColor(23));
                mainActivity.findViewById(ResourceIds.h4).setBackgroundColor(StyleHelper.getColor(23));
                DesignerApp.logTiming("START UIControls() Part 0.2");
                this.toolbar = (Toolbar) mainActivity.findViewById(ResourceIds.Cd);
                this.toolbar.setBackgroundColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 65 : 3));
                DesignerApp.logTiming("START UIControls() Part 0.5");
                // Makes the toolbar the action bar, so the options menu later passed to
                // bindMenuItems is inflated into it.
                mainActivity.setSupportActionBar(this.toolbar);
                DesignerApp.logTiming("START UIControls() Part 1");
                // A refresh creates a new adapter whose fragment fields start empty, so the
                // getPageX accessors fall back to the tag lookup.
                this.pagerAdapter = new MainPagerAdapter(mainActivity.getSupportFragmentManager());
                DesignerApp.logTiming("START UIControls() Part 2");
                KeyboardDatabase.initCurrentState();
                KeyboardDatabase.hasActiveSession();
                this.viewPager = (CustomViewPager) mainActivity.findViewById(ResourceIds.Th);
                this.viewPager.setAdapter(this.pagerAdapter);
                this.viewPager.setOnPageChangeListener(KeyboardHandler.getInstance());
                this.viewPager.setBackgroundColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 73 : 1));
                // With six pages kept off screen besides the one shown, all seven pages stay alive
                // while swiping, so page fragments and their views persist between visits.
                this.viewPager.setOffscreenPageLimit(6);
                this.viewPager.requestDisallowInterceptTouchEvent(true);
                DesignerApp.logTiming("START UIControls() Part 3");
                setUpTabs(mainActivity);
                DesignerApp.logTiming("START UIControls() Part 4");
                DesignerApp.logTiming("START UIControls() Part 5");
                this.keyboardView = (KeyboardView) mainActivity.findViewById(ResourceIds.J2);
                // Touches on the preview go to KeyboardHandler, and its parent is told not to
                // intercept them so scrolling containers do not take the gesture.
                this.keyboardView.setOnTouchListener(KeyboardHandler.getInstance());
                this.keyboardView.getParent().requestDisallowInterceptTouchEvent(true);
                DesignerApp.logTiming("START UIControls() Part 6");
                DesignerApp.logTiming("START UIControls() Part 7");
                this.bottomLayout = (LinearLayout) mainActivity.findViewById(ResourceIds.S2);
                DesignerApp.logTiming("START UIControls() Part 8");
                this.overlayLayout = (RelativeLayout) mainActivity.findViewById(ResourceIds.t5);
                this.hintLayout = (RelativeLayout) mainActivity.findViewById(ResourceIds.C5);

                // The subtitle depends on the current page and design, so it is set last, once the
                // pager exists.
                updateSubtitleText();
                // Highlights tab 0 even on a refresh; updateTabs then calls setCurrentPageOnUi
                // again with the page actually shown.
                setCurrentPageOnUi(0);
                notifyUpdatables();
        }

        /**
         * Only recolours the tab titles and icons on the UI thread; the pager page is not changed.
         */
        public void setCurrentPageOnUi(int index) {
                if (DesignerApp.getMainActivity() != null) {
                        DesignerApp.getMainActivity().runOnUiThread(() -> highlightTab(index));
                }
        }

        /**
         * The first matching case sets the subtitle: a running test posts its status; selection
         * mode shows its own text; a missing design or layout shows a prompt; pages 1 and 2 show
         * design name, arrow symbol and layout name, empty in test mode; all other pages clear it.
         * The first case needs a main activity, otherwise the checks continue with selection mode.
         */
        public void updateSubtitleText() {
                if (KeyboardTestRunner.isRunning() && DesignerApp.getMainActivity() != null) {
                        DesignerApp.getMainActivity().runOnUiThread(() -> updateSubtitle());
                } else if (DesignerApp.isSelectionMode()) {
                        this.toolbar.setSubtitle(ResourceIds2.res_7f140029);
                } else if (DesignerApp.getCurrentDesign() == null || DesignerApp.getCurrentLayout() == null) {
                        this.toolbar.setSubtitle(ResourceIds2.res_7f14047f);
                } else if (getCurrentPageIndex() == getPageIndexJson() || getCurrentPageIndex() == getPageIndexEditor()) {
                        this.toolbar.setSubtitle(!DesignerApp.isTestMode() ? String.format("%s %s %s", DesignerApp.getCurrentDesign().getName(), KeyboardDatabase.getArrowSymbol(), DesignerApp.getCurrentLayout().getName()) : "");
                } else {
                        this.toolbar.setSubtitle("");
                }
        }

        /**
         * A down then an up event at the field's top-left corner, so the field reacts as if
         * tapped.
         */
        private static void simulateTouch(EditText editText) {
                editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0.0F, 0.0F, 0));
                editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0.0F, 0.0F, 0));
        }

        /**
         * Needs a main activity, whose input method service is read before the checks; a null view
         * hides nothing. Flag 0 requests plain hiding.
         */
        private static void hideSoftKeyboard(View view) {
                InputMethodManager imm = (InputMethodManager) DesignerApp.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
        }

        /**
         * The only button closes the dialog; must run on the UI thread, as showDialogOnUi
         * arranges.
         */
        private static void showAlertDialog(String title, String message) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(DesignerApp.getMainActivity());
                dialog.setTitle(title);
                dialog.setMessage(message);
                dialog.setNegativeButton(ResourceIds2.res_7f140738, (dialogInterface, which) -> {});
                dialog.show();
        }

        /**
         * Fixed title and message; reached through runOnUiThreadSafe so it is built on the UI
         * thread.
         */
        private static void showPermissionDialog() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(DesignerApp.getMainActivity());
                dialog.setTitle(ResourceIds2.res_7f14005e);
                dialog.setMessage(ResourceIds2.res_7f14031a);
                dialog.setNegativeButton(ResourceIds2.res_7f140738, (dialogInterface, which) -> {});
                dialog.show();
        }

        /**
         * Sends the message code with its object to KeyboardHandler, then confirms with a short
         * snackbar on the clicked view, styled for dark or light mode.
         */
        public static void handleForwardedClick(int undoMessageType, Object object, int undoMessageResId, View view) {
                KeyboardHandler.sendMessageWithObject(undoMessageType, object);
                Snackbar snackbar = Snackbar.make(view, undoMessageResId, Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.k1 : DrawableResIds.l1);
                snackbar.show();
        }

        /**
         * Refreshes each existing page, then enables or disables activity components by name,
         * resets the page size limit and rebuilds all pages through notifyDataSetChanged. One try
         * wraps everything, so an exception in an early step silently skips all later ones.
         */
        private void refreshSettingsState() {
                try {
                        if (getPageHome() != null) {
                               getPageHome().scheduleIconUpdate();
                        }

                        if (getPageJson() != null) {
                               getPageJson().updateEnabledStates();
                        }

                        if (getPageEditor() != null) {
                               getPageEditor().applyTextStyle();
                        }

                        if (getPageTools() != null) {
                                getPageTools().updateDependentControls();
                        }

                        if (getPageHelp() != null) {
                              getPageHelp().updateSaveRow();
                        }

                        if (getPageSettings() != null) {
                                getPageSettings().updateGroupWidths();
                        }

                        // The Import component is always enabled, the TTF and ZIP ones always
                        // disabled, and the Debug one follows the build type.
                        FileUtils.setComponentEnabled(".MainActivityImport", true);
                        FileUtils.setComponentEnabled(".MainActivityTTF", false);
                        FileUtils.setComponentEnabled(".MainActivityDebug", DesignerApp.isDebugBuild());
                        FileUtils.setComponentEnabled(".MainActivityZIP", false);
                        KeyboardPage2.resetMaxSize();
                       // Together with POSITION_NONE this makes the pager rebuild every page.
                       this.pagerAdapter.notifyDataSetChanged();
                } catch (Exception ignored) {
                }
        }

        /**
         * Each existing page recolours itself, then the pager, toolbar and tabs take the
         * background for the current mode, and finally the static dialogs are released so none
         * keeps the old colours.
         */
        public void applyTheme() {
                if (getPageHome() != null) {
                        getPageHome().applyTheme();
                }
                if (getPageJson() != null) {
                        getPageJson().applyTheme();
                }
                if (getPageEditor() != null) {
                        getPageEditor().applyTheme();
                }
                if (getPageSettings() != null) {
                        getPageSettings().applyTheme();
                }
                if (getPageHelp() != null) {
                        getPageHelp().applyTheme();
                }
                if (getPageTools() != null) {
                        getPageTools().applyTheme();
                }
                if (getPageLayers() != null) {
                        getPageLayers().applyTheme();
                }
                if (this.viewPager != null) {
                        this.viewPager.setBackgroundColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 73 : 1));
                }
                if (this.toolbar != null) {
                        this.toolbar.setBackgroundColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 65 : 3));
                }
                if (this.tabLayout != null) {
                        this.tabLayout.setBackgroundColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 65 : 3));
                }
                DesignerApp.getMainActivity();
                resetAllViews();
        }

        /**
         * The home page's switch is the only source: its state is pushed to every other page and
         * stored as "1" or "0". Without a home page the state is false, so all pages and the
         * setting are switched off. The previous stored value above 0 counts as on.
         */
        public void syncSwitchState() {
                int storedState = KeyboardDatabase.getSettingInt(KeyboardDatabase.SWITCH_STATE);
                boolean checked = false;
                boolean wasChecked = storedState > 0;
                if (getPageHome() != null) {
                        checked = getPageHome().isSwitchChecked();
                        getPageHome().setSwitchState(checked);
                }
                if (getPageJson() != null) {
                        getPageJson().setSwitchState(checked);
                }
                if (getPageEditor() != null) {
                        getPageEditor().setSwitchState(checked);
                }
                if (getPageSettings() != null) {
                        getPageSettings().setSwitchState(checked);
                }
                if (getPageTools() != null) {
                        getPageTools().setSwitchState(checked);
                }
                if (getPageHelp() != null) {
                        getPageHelp().setSwitchState(checked);
                }
                if (getPageLayers() != null) {
                        getPageLayers().setSwitchState(checked);
                }
                KeyboardDatabase.setSetting(KeyboardDatabase.SWITCH_STATE, checked ? "1" : "0");
                // a hint is shown the first time the switch gets turned on
                if (checked && !wasChecked) {
                        HintDialog.show(ResourceIds2.res_7f1407a1, ResourceIds2.res_7f14044c, ResourceIds2.res_7f1403fd);
                }
        }

        /**
         * The warning shows when the keyboard is either not enabled or not the default input
         * method. Not enabled gives the c0 image, enabled but not default the d0 image. 0 and 8
         * are View.VISIBLE and View.GONE.
         */
        public void updateImageVisibility() {
                if (this.middleImageView != null) {
                        boolean enabled = FileUtils.isKeyboardInputMethodEnabled();
                        boolean showWarning = !(enabled && FileUtils.isDefaultInputMethod());
                        this.middleImageView.setVisibility(showWarning ? 0 : 8);
                        if (showWarning) {
                                int drawable;
                                if (!FileUtils.isKeyboardInputMethodEnabled()) {
                                        drawable = DrawableResIds.c0;
                                } else if (FileUtils.isDefaultInputMethod()) {
                                        drawable =  android.R.color.transparent;
                                } else {
                                        drawable = DrawableResIds.d0;
                                }

                                this.middleImageView.setImageResource(drawable);
                        }
                }
        }

        /**
         * Both buttons send message 24 to KeyboardHandler; the positive one first moves the pager
         * to page 3, the settings page.
         */
        public void showActionDialog() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(DesignerApp.getMainActivity());
               dialog.setTitle(ResourceIds2.res_7f14005f);
               dialog.setMessage(StringResources.getString2(ResourceIds2.res_7f140045));
               dialog.setNegativeButton(ResourceIds2.res_7f140059, (dialogInterface, which) -> onSwitchTab24(dialogInterface, which));
               dialog.setPositiveButton(ResourceIds2.res_7f14005a, (dialogInterface, which) -> onConfirmClick(dialogInterface, which));
               dialog.show();
        }

        /**
         * While the adapter holds no json fragment, it is looked up under the tag
         * "android:switcher:" plus the pager id, a colon and page index 1, and whatever is found,
         * even null, is stored in the adapter. A null result makes the lookup repeat on the next
         * call.
         */
        public KeyboardSettingsFragment getPageJson() {
                if (this.pagerAdapter == null) {
                        return null;
                } else {
                        // fragments restored by the pager are found by its default tag
                        if (this.pagerAdapter.getKeyboardSettingsFragment() == null && DesignerApp.getMainActivity() != null) {
                                this.pagerAdapter.setKeyboardSettingsFragment((KeyboardSettingsFragment) DesignerApp.getMainActivity().getSupportFragmentManager().findFragmentByTag(new StringBuilder().append("android:switcher:").append(ResourceIds.Th).append(":").append(UIControls.getPageIndexJson()).toString()));
                        }
                        return this.pagerAdapter.getKeyboardSettingsFragment();
                }
        }

        /**
         * Posts to the main looper so the page refreshes run on the UI thread after the current
         * work, from any calling thread.
         */
        public void postRefresh() {
                new Handler(Looper.getMainLooper()).post(() -> refreshSettingsState());
        }

        /**
         * A null list enables all thirteen items handled here; otherwise an item is enabled only
         * if its id, as an Integer, is in the list. menuItem4 to menuItem7 are left as they are.
         */
        public void setMenuEnabled(List menuItemList) {
                if (this.menuItem1 != null) {
                        this.menuItem1.setEnabled(menuItemList == null || menuItemList.contains(this.menuItem1.getItemId()));
                        this.menuItem2.setEnabled(menuItemList == null || menuItemList.contains(this.menuItem2.getItemId()));
                        this.menuItem8.setEnabled(menuItemList == null || menuItemList.contains(this.menuItem8.getItemId()));
                        this.menuItem3.setEnabled(menuItemList == null || menuItemList.contains(this.menuItem3.getItemId()));
                        this.menuItem14.setEnabled(menuItemList == null || menuItemList.contains(this.menuItem14.getItemId()));
                        this.menuItem15.setEnabled(menuItemList == null || menuItemList.contains(this.menuItem15.getItemId()));
                        this.menuItem16.setEnabled(menuItemList == null || menuItemList.contains(this.menuItem16.getItemId()));
                        this.menuItem17.setEnabled(menuItemList == null || menuItemList.contains(this.menuItem17.getItemId()));
                        this.menuItem9.setEnabled(menuItemList == null || menuItemList.contains(this.menuItem9.getItemId()));
                        this.menuItem10.setEnabled(menuItemList == null || menuItemList.contains(this.menuItem10.getItemId()));
                        this.menuItem11.setEnabled(menuItemList == null || menuItemList.contains(this.menuItem11.getItemId()));
                        this.menuItem12.setEnabled(menuItemList == null || menuItemList.contains(this.menuItem12.getItemId()));
                        this.menuItem13.setEnabled(menuItemList == null || menuItemList.contains(this.menuItem13.getItemId()));
                }
        }

        public SettingsFragment getPageHome() {
                if (this.pagerAdapter == null) {
                        return null;
                }

                if (this.pagerAdapter.getSettingsFragment() == null && DesignerApp.getMainActivity() != null) {
                        this.pagerAdapter.setSettingsFragment((SettingsFragment) DesignerApp.getMainActivity().getSupportFragmentManager().findFragmentByTag(new StringBuilder().append("android:switcher:").append(ResourceIds.Th).append(":").append(UIControls.getPageIndexHome()).toString()));
                }

                return this.pagerAdapter.getSettingsFragment();
        }

        /**
         * Skipped before bindMenuItems, without a main activity or before the pager exists; the
         * rules then run on the UI thread against the page shown at that moment.
         */
        public void updateMenuItems() {
                if (this.menuItem15 != null && DesignerApp.getMainActivity() != null && DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getViewPager() != null) {
                        DesignerApp.getMainActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                        int currentItem = DesignerApp.getDesignerOrNull().getViewPager().getCurrentItem();
                                        UIControls.this.menuItem1.setVisible(currentItem == 0);
                                        // The badge shows the patch version, empty in test mode;
                                        // when flag X0 is set, the badge uses a different style
                                        // and size.
                                        UIControls.this.menuItem1.setIcon(StyleHelper.getBadgeDrawable(DrawableResIds.P, DesignerApp.isTestMode() ? "" : DesignerApp.getPatchVersion(), KeyboardDatabase.isFlagX0Set() ? 1 : 0, KeyboardDatabase.isFlagX0Set() ? 30 : 13));
                                        UIControls.this.menuItem2.setVisible(currentItem == getPageIndexJson() || currentItem == getPageIndexEditor() || currentItem == getPageIndexHelp() );
                                        UIControls.this.menuItem2.setIcon(StyleHelper.getBadgeDrawable(DrawableResIds.q, UIControls.this.getTabTitle(currentItem), 0, 13));
                                        UIControls.this.menuItem8.setVisible(currentItem == 1 || currentItem == getPageIndexHelp() || currentItem == getPageIndexLayers());
                                        UIControls.this.menuItem3.setVisible(currentItem == 1 || currentItem == getPageIndexEditor() || currentItem == getPageIndexHelp());
                                        UIControls.this.menuItem3.setIcon(StyleHelper.getBadgeDrawable(DrawableResIds.C, UIControls.this.getTabTitle(currentItem), 0, 13));
                                        // On page 2, for example, menuItem4 shows and is enabled
                                        // only if a later design step exists; on page 3 it depends
                                        // on a later sticker step instead. Its label shows the
                                        // matching history time.
                                        boolean startIt = currentItem == getPageIndexJson() || currentItem == getPageIndexEditor() || currentItem == getPageIndexSettings();
                                        boolean startEnd = (currentItem == getPageIndexJson() || currentItem == getPageIndexEditor()) && HistoryManager.hasNextDesign() || currentItem == getPageIndexSettings() && HistoryManager.hasNextSticker();
                                        UIControls.this.menuItem4.setVisible(startIt);
                                        UIControls.this.menuItem4.setEnabled(startEnd);
                                        if (currentItem == getPageIndexJson() || currentItem == getPageIndexEditor()) {
                                                ((TextView) UIControls.this.menuItem4.getActionView().findViewById(ResourceIds.rg)).setText(HistoryManager.getDesignTime());
                                        } else if (currentItem == getPageIndexSettings()) {
                                                ((TextView) UIControls.this.menuItem4.getActionView().findViewById(ResourceIds.rg)).setText(HistoryManager.getStickerTime());
                                        }
                                        UIControls.this.menuItem6.setVisible(currentItem == getPageIndexJson() || currentItem == getPageIndexEditor());
                                        UIControls.this.menuItem7.setVisible(Entitlements.isPurchaseAllowed() && currentItem == getPageIndexEditor());
                                        // Visible on pages 1 and 2 while an earlier design step
                                        // exists, or within twenty seconds after one last existed;
                                        // on page 3 the same rule uses the sticker history. The
                                        // stamps set further down keep the item visible briefly
                                        // after the history becomes empty.
                                        UIControls.this.menuItem5.setVisible((HistoryManager.hasPreviousDesign() || UIControls.this.isJsonRecentlyChanged()) && (currentItem == getPageIndexJson() || currentItem == getPageIndexEditor()) || (HistoryManager.hasPreviousSticker() || UIControls.this.isRecentlyChanged()) && currentItem == getPageIndexSettings());
                                        // The badge shows the active step number of the history
                                        // belonging to the page: sticker steps on page 3, design
                                        // steps elsewhere.
                                        UIControls.this.menuItem5.setIcon(StyleHelper.getBadgeDrawableCached(DrawableResIds.V, new StringBuilder().append(currentItem == getPageIndexSettings() ? HistoryManager.getActiveStickerStep() : HistoryManager.getActiveDesignStep()).append("").toString(), 0, 13, true));
                                        boolean showHints = KeyboardDatabase.isShowHints();
                                        // menuItem14 and menuItem15 form a pair: on page 2 outside
                                        // selection mode exactly one of them shows, picked by the
                                        // hints setting; menuItem16 and menuItem17 do the same
                                        // with the tips setting.
                                        UIControls.this.menuItem14.setVisible(!showHints && currentItem == getPageIndexEditor() && !DesignerApp.isSelectionMode());
                                        UIControls.this.menuItem15.setVisible(showHints && currentItem == getPageIndexEditor() && !DesignerApp.isSelectionMode());
                                        boolean showTips = KeyboardDatabase.isShowTips();
                                        UIControls.this.menuItem16.setVisible(!showTips && currentItem == getPageIndexEditor() && !DesignerApp.isSelectionMode());
                                        UIControls.this.menuItem17.setVisible(showTips && currentItem == getPageIndexEditor() && !DesignerApp.isSelectionMode());
                                        // Always hidden, but its title still follows the page.
                                        UIControls.this.menuItem9.setVisible(false);
                                        UIControls.this.menuItem9.setTitle(currentItem == 1 ? ResourceIds2.res_7f140023 : ResourceIds2.res_7f140025);
                                        UIControls.this.menuItem10.setVisible(currentItem == getPageIndexEditor() && Entitlements.isPurchaseAllowed());
                                        UIControls.this.menuItem11.setVisible((currentItem == 1 || currentItem == getPageIndexEditor()) && Entitlements.isPurchaseAllowed());
                                        UIControls.this.menuItem11.setTitle(currentItem == 1 ? ResourceIds2.res_7f140020 : ResourceIds2.res_7f140022);
                                        UIControls.this.menuItem11.setIcon(StyleHelper.getBadgeDrawable(DrawableResIds.A, StringResources.getString2(currentItem == 1 ? ResourceIds2.res_7f14048f : ResourceIds2.res_7f140491), 0, 13));
                                        UIControls.this.menuItem12.setVisible(currentItem == getPageIndexEditor() && Entitlements.isPurchaseAllowed());
                                        UIControls.this.menuItem12.setIcon(StyleHelper.getBadgeDrawable(DrawableResIds.A, StringResources.getString2(ResourceIds2.res_7f140490), 0, 13));
                                        // Visible only on page 2 while cached keys exist; its
                                        // badge shows their count.
                                        UIControls.this.menuItem13.setVisible((currentItem != getPageIndexEditor() || DesignerApp.getCachedKeys().isEmpty()) ? false : true);
                                        UIControls.this.menuItem13.setIcon(StyleHelper.getBadgeDrawable(DrawableResIds.q, new StringBuilder().append(DesignerApp.getCachedKeys().size()).append(" ").append(StringResources.getString2(DesignerApp.getLayout() == null ? ResourceIds2.res_7f140491 : ResourceIds2.res_7f140490)).toString(), 0, 13));
                                        UIControls.this.updateSubtitleText();
                                        // Stamps the time whenever an earlier step exists, which
                                        // opens the twenty-second window used above.
                                        if (HistoryManager.hasPreviousDesign()) {
                                                UIControls.this.lastSwipeTimeA = new Date();
                                        }
                                        if (HistoryManager.hasPreviousSticker()) {
                                                UIControls.this.lastSwipeTimeB = new Date();
                                        }
                                        // Both variant checks can apply, and the Beta title would
                                        // then replace the Alpha one; in test mode the title is
                                        // left as it is.
                                        if (DesignerApp.isVariantA() && !DesignerApp.isTestMode()) {
                                                UIControls.this.toolbar.setTitle(StringResources.getString2(ResourceIds2.res_7f140061) + " (Alpha)");
                                        }
                                        if (DesignerApp.isVariantB() && !DesignerApp.isTestMode()) {
                                                UIControls.this.toolbar.setTitle(StringResources.getString2(ResourceIds2.res_7f140061) + " (Beta)");
                                        }
                                }
                        });
                }
        }

        /**
         * Same cache-or-tag lookup as getPageJson, using page index 6.
         */
        public SettingsFragment2 getPageTools() {
                if (this.pagerAdapter == null) {
                        return null;
                }

                if (this.pagerAdapter.getSettingsFragment2() == null && DesignerApp.getMainActivity() != null) {
                        this.pagerAdapter.setSettingsFragment2((SettingsFragment2) DesignerApp.getMainActivity().getSupportFragmentManager().findFragmentByTag(new StringBuilder().append("android:switcher:").append(ResourceIds.Th).append(":").append(UIControls.getPageIndexTools()).toString()));
                }

                return this.pagerAdapter.getSettingsFragment2();
        }

        /**
         * Same cache-or-tag lookup as getPageJson, using page index 4.
         */
        public KeyboardEditorFragment getPageHelp() {
                if (this.pagerAdapter == null) {
                        return null;
                }

                if (this.pagerAdapter.getKeyboardEditorFragment() == null && DesignerApp.getMainActivity() != null) {
                        this.pagerAdapter.setKeyboardEditorFragment((KeyboardEditorFragment) DesignerApp.getMainActivity().getSupportFragmentManager().findFragmentByTag(new StringBuilder().append("android:switcher:").append(ResourceIds.Th).append(":").append(UIControls.getPageIndexHelp()).toString()));
                }

                return this.pagerAdapter.getKeyboardEditorFragment();
        }

        /**
         * Same cache-or-tag lookup as getPageJson, using page index 5.
         */
        public KeyboardControlsFragment getPageLayers() {
                if (this.pagerAdapter == null) {
                        return null;
                }

                if (this.pagerAdapter.getKeyboardControlsFragment() == null && DesignerApp.getMainActivity() != null) {
                        this.pagerAdapter.setKeyboardControlsFragment((KeyboardControlsFragment) DesignerApp.getMainActivity().getSupportFragmentManager().findFragmentByTag(new StringBuilder().append("android:switcher:").append(ResourceIds.Th).append(":").append(UIControls.getPageIndexLayers()).toString()));
                }

                return this.pagerAdapter.getKeyboardControlsFragment();
        }

        /**
         * The TabLayout's first child holds the tab views; the tab at the layers index is made
         * visible if both exist.
         */
        public void showTabIcon() {
                if (this.tabLayout.getChildAt(0) != null && ((ViewGroup) this.tabLayout.getChildAt(0)).getChildAt(UIControls.getPageIndexLayers()) != null) {
                        ((ViewGroup) this.tabLayout.getChildAt(0)).getChildAt(UIControls.getPageIndexLayers()).setVisibility(View.VISIBLE);
                }
        }

        /**
         * Same cache-or-tag lookup as getPageJson, using page index 2.
         */
        public KeyEditorFragment getPageEditor() {
                if (this.pagerAdapter == null) {
                        return null;
                }

                if (this.pagerAdapter.getKeyEditorFragment() == null && DesignerApp.getMainActivity() != null) {
                        this.pagerAdapter.setKeyEditorFragment((KeyEditorFragment) DesignerApp.getMainActivity().getSupportFragmentManager().findFragmentByTag(new StringBuilder().append("android:switcher:").append(ResourceIds.Th).append(":").append(UIControls.getPageIndexEditor()).toString()));
                }

                return this.pagerAdapter.getKeyEditorFragment();
        }

        /**
         * Same cache-or-tag lookup as getPageJson, using page index 3.
         */
        public KeyEditFragment getPageSettings() {
                if (this.pagerAdapter == null) {
                        return null;
                }

                if (this.pagerAdapter.getKeyEditFragment() == null && DesignerApp.getMainActivity() != null) {
                        this.pagerAdapter.setKeyEditFragment((KeyEditFragment) DesignerApp.getMainActivity().getSupportFragmentManager().findFragmentByTag(new StringBuilder().append("android:switcher:").append(ResourceIds.Th).append(":").append(UIControls.getPageIndexSettings()).toString()));
                }

                return this.pagerAdapter.getKeyEditFragment();
        }

        /**
         * Falls back to page 0 before setUpUI has found the pager.
         */
        public int getCurrentPageIndex() {
                if (getViewPager() != null) {
                        return getViewPager().getCurrentItem();
                }
                return 0;
        }

        /**
         * The KeyboardHandler result is returned so the long click counts as consumed when it says
         * so.
         */
        public static boolean handleMenuItemLongClick(MenuItem menuItem, View view) {
                return KeyboardHandler.getInstance().onMenuClick(menuItem);
        }

        /**
         * Forwards a click on a menu action view to the same KeyboardHandler entry point used by
         * plain menu items.
         */
        public static void handleMenuItemClick(MenuItem menuItem, View view) {
                KeyboardHandler.getInstance().onMenuItemClick(menuItem);
        }

        /**
         * With supportTest false the steps run even after the activity is destroyed; with true
         * they are skipped then. The steps close or commit each open dialog, re-enable the stub
         * helpers and open the panel; the assistant popup closes only when closeMain is true.
         */
        public void dismissAllDialogs(boolean closeMain, boolean supportTest) {
                if (!supportTest || DesignerApp.getMainActivity() == null || !DesignerApp.getMainActivity().isDestroyed()) {
                        KeyboardEditorDialog.dismiss(true);
                        if (KeyEditDialog.isDialogShowing()) {
                                KeyEditDialog.postRefreshFor();
                        }
                        TipDialog.dismiss(true);
                        StubHelper.setEnabled(true);
                        ControlsStubs.setEnabled(true);
                        DesignDialogs.dismissAll(true);
                        if (WizardDialog.isShowing()) {
                                WizardDialog.dismissInstance(true, false);
                        }
                        DialogController.openPanel();
                        if (closeMain) {
                                AssistantPopup.dismissInstance(true);
                        }
                        GridDialog.dismiss(true);
                        PanelDialog.postUpdate(true);
                        ItemEditorDialog.commitAndClose(true);
                        SettingsDialog.saveSettings(true);
                        FunctionPickerDialog.closeInstance(true);
                }
        }

        /**
         * Needs the hint box from setUpUI; also turns off swiping in KeyboardHandler.
         */
        public void hideHint() {
                this.hintLayout.setVisibility(View.GONE);
                KeyboardHandler.disableSwipe();
        }

        /**
         * The hint views are looked up and filled only on the first call after setUpUI; later
         * calls only move the box. Nothing happens without a hint layout or activity.
         */
        public void showHint(float keyX, float keyY, MainActivity mainActivity) {
                if (this.hintLayout != null && mainActivity != null) {
                        if (!this.isHintShown) {
                                this.isHintShown = true;
                                this.hintLayout.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.k1 : DrawableResIds.l1);
                                StyleHelper.setSwitchBackground(mainActivity.findViewById(ResourceIds.c4), true);
                                this.hintTitleText = StyleHelper.styleTextDefault(mainActivity.findViewById(ResourceIds.wh));
                                this.hintTitleText.setText("Action press");
                                this.hintRow0 = mainActivity.findViewById(ResourceIds.W3);
                                this.hintLabel0 = StyleHelper.styleTextPrimary(mainActivity.findViewById(ResourceIds.oh));
                           this.hintLabel0.setText(FileUtils.capitalize(StringResources.getString2(ResourceIds2.res_7f14003a)));
                                this.hintRow1 = mainActivity.findViewById(ResourceIds.e4);
                                this.hintLabel1 = StyleHelper.styleTextPrimary(mainActivity.findViewById(ResourceIds.vh));
                        this.hintLabel1.setText(FileUtils.capitalize(StringResources.getString2(ResourceIds2.res_7f140036)));
                                this.hintRow2 = mainActivity.findViewById(ResourceIds.b4);
                                this.hintLabel2 = StyleHelper.styleTextPrimary(mainActivity.findViewById(ResourceIds.th));
                           this.hintLabel2.setText(FileUtils.capitalize(StringResources.getString2(ResourceIds2.res_7f14003e)));
                                this.hintRow6 = mainActivity.findViewById(ResourceIds.T3);
                                this.hintLabel6 = StyleHelper.styleTextPrimary(mainActivity.findViewById(ResourceIds.lh));
                        this.hintLabel6.setText(FileUtils.capitalize(StringResources.getString2(ResourceIds2.res_7f140040)));
                                this.hintRow3 = mainActivity.findViewById(ResourceIds.S3);
                                this.hintLabel3 = StyleHelper.styleTextPrimary(mainActivity.findViewById(ResourceIds.kh));
                           this.hintLabel3.setText(FileUtils.capitalize(StringResources.getString2(ResourceIds2.res_7f14003b)));
                                this.hintRow7 = mainActivity.findViewById(ResourceIds.Y3);
                                this.hintLabel7 = StyleHelper.styleTextPrimary(mainActivity.findViewById(ResourceIds.qh));
                        this.hintLabel7.setText(FileUtils.capitalize(StringResources.getString2(ResourceIds2.res_7f140035)));
                                this.hintRow4 = mainActivity.findViewById(ResourceIds.X3);
                                this.hintLabel4 = StyleHelper.styleTextPrimary(mainActivity.findViewById(ResourceIds.ph));
                           this.hintLabel4.setText(FileUtils.capitalize(StringResources.getString2(ResourceIds2.res_7f140033)));
                                this.hintRow8 = mainActivity.findViewById(ResourceIds.P3);
                                this.hintLabel8 = StyleHelper.styleTextPrimary(mainActivity.findViewById(ResourceIds.hh));
                        this.hintLabel8.setText(FileUtils.capitalize(StringResources.getString2(ResourceIds2.res_7f140034)));
                                this.hintRow5 = mainActivity.findViewById(ResourceIds.V3);
                                this.hintLabel5 = StyleHelper.styleTextPrimary(mainActivity.findViewById(ResourceIds.nh));
                           this.hintLabel5.setText(FileUtils.capitalize(StringResources.getString2(ResourceIds2.res_7f140037)));
                                this.hintRow9 = mainActivity.findViewById(ResourceIds.Z3);
                                this.hintLabel9 = StyleHelper.styleTextPrimary(mainActivity.findViewById(ResourceIds.rh));
                        this.hintLabel9.setText(FileUtils.capitalize(StringResources.getString2(ResourceIds2.res_7f14003f)));
                                this.hintRow10 = mainActivity.findViewById(ResourceIds.Q3);
                                this.hintLabel10 = StyleHelper.styleTextPrimary(mainActivity.findViewById(ResourceIds.ih));
                           this.hintLabel10.setText(FileUtils.capitalize(StringResources.getString2(ResourceIds2.res_7f14003c)));
                                this.hintRow14 = mainActivity.findViewById(ResourceIds.d4);
                                this.hintLabel14 = StyleHelper.styleTextPrimary(mainActivity.findViewById(ResourceIds.uh));
                               this.hintLabel14.setText(FileUtils.capitalize(StringResources.getString2(ResourceIds2.res_7f140038)));
                                this.hintRow15 = mainActivity.findViewById(ResourceIds.a4);
                                this.hintLabel15 = StyleHelper.styleTextPrimary(mainActivity.findViewById(ResourceIds.sh));
                                this.hintLabel15.setText(FileUtils.capitalize(StringResources.getString2(ResourceIds2.res_7f140039)));
                                this.hintRow12 = mainActivity.findViewById(ResourceIds.U3);
                                this.hintLabel12 = StyleHelper.styleTextPrimary(mainActivity.findViewById(ResourceIds.mh));
                         this.hintLabel12.setText(FileUtils.capitalize(StringResources.getString2(ResourceIds2.res_7f140031)));
                                this.hintRow13 = mainActivity.findViewById(ResourceIds.R3);
                                this.hintLabel13 = StyleHelper.styleTextPrimary(mainActivity.findViewById(ResourceIds.jh));
                           this.hintLabel13.setText(FileUtils.capitalize(StringResources.getString2(ResourceIds2.res_7f140032)));
                        }
                        this.hintLayout.requestLayout();
                        this.hintLabel0.requestLayout();
                        // The box is taken as 200 density units wide and centred on keyX, then
                        // clamped to the screen: at density 3 that is 600 pixels, so on a 1080
                        // pixel screen keyX 100 gives 0 and keyX 1000 gives min(700, 480) = 480.
                        int hintWidth = (int) StyleHelper.dpToPixels(200.0F);
                        this.hintX = (int) Math.min(Math.max(0.0F, keyX - hintWidth / 2.0F), StyleHelper.getScreenWidth() - hintWidth);
                        this.hintY = (int) Math.max(0.0F, keyY);
                        // The hint box must sit in a RelativeLayout, since its layout params are
                        // cast to RelativeLayout.LayoutParams.
                        ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams) this.hintLayout.getLayoutParams();
                        layoutParams.setMargins(this.hintX, this.hintY, 0, 0);
                        this.hintLayout.setLayoutParams(layoutParams);
                        this.hintLayout.requestLayout();
                        this.hintLayout.setVisibility(View.VISIBLE);
                }
        }

        /**
         * Confirming sends message 137 with the given string to KeyboardHandler; cancelling only
         * closes.
         */
        public void showConfirmDialog(String str) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(DesignerApp.getMainActivity());
               dialog.setTitle(ResourceIds2.res_7f14005d);
               dialog.setMessage(StringResources.formatResource(ResourceIds2.res_7f140048, str));
               dialog.setPositiveButton(ResourceIds2.res_7f140740, (dialogInterface, which) -> onNamedClick(str, dialogInterface, which));
               dialog.setNegativeButton(ResourceIds2.res_7f140735, (dialogInterface, which) -> {});
               dialog.show();
        }

        /**
         * Looks up the string and shows it under the info title, built on the UI thread.
         */
        public void showInfoResId(int i) {
                showInfoMessage(StringResources.getString2(i));
        }

        /**
         * The message and the button text use the singular form when the list has one element and
         * the plural otherwise; objects other than KeyboardDesign and Member leave the message
         * empty. Confirming reads the first element, so the list must not be empty.
         */
        public void showMultiDialog(Object obj, List list) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(DesignerApp.getMainActivity());
               dialog.setTitle(ResourceIds2.res_7f14005d);
                if (obj instanceof KeyboardDesign) {
                       dialog.setMessage(StringResources.formatResource(list.size() == 1 ? ResourceIds2.res_7f140053 : ResourceIds2.res_7f140054, ((KeyboardDesign) obj).getName(), "" + list.size()));
                } else if (obj instanceof Member) {
                       dialog.setMessage(StringResources.formatResource(list.size() == 1 ? ResourceIds2.res_7f140055 : ResourceIds2.res_7f140056, ((Member) obj).getName(), "" + list.size()));
                }
               dialog.setPositiveButton(list.size() == 1 ? ResourceIds2.res_7f14005b : ResourceIds2.res_7f14005c, (dialogInterface, which) -> onListItemClick(list, dialogInterface, which));
               dialog.setNegativeButton(ResourceIds2.res_7f14072b, (dialogInterface, which) -> {});
               dialog.show();
        }

        /**
         * Saves and closes the controls dialog, then sends message 29 with the first list element.
         */
        public static void onListItemClick(List list, DialogInterface dialogInterface, int i) {
                ControlsDialog.saveAndDismiss();
                KeyboardHandler.sendMessageWithObject(29, list.get(0));
        }

        /**
         * The message is chosen by the object's type; a PageLayout or GridCell without a label, or
         * with one holding no keys, gets a plain message, and selection mode always gives the
         * plain PageLayout message. Confirming sends message i with the object to KeyboardHandler.
         */
        public void showErrorDialog(Object obj, int i) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(DesignerApp.getMainActivity());
               dialog.setTitle(ResourceIds2.res_7f14005d);
                if (obj instanceof KeyboardDesign) {
                       dialog.setMessage(StringResources.formatResource(ResourceIds2.res_7f140046, ((KeyboardDesign) obj).getName()));
                } else if (obj instanceof Member) {
                       dialog.setMessage(StringResources.formatResource(ResourceIds2.res_7f14004a, ((Member) obj).getName()));
                } else if (obj instanceof PageLayout) {
                        if (DesignerApp.isSelectionMode() || ((PageLayout) obj).getPrimaryText() == null || ((PageLayout) obj).getPrimaryText().keyCount() <= 0) {
                               dialog.setMessage(StringResources.getString2(ResourceIds2.res_7f14004f));
                        } else {
                               dialog.setMessage(StringResources.formatWithSymbol(ResourceIds2.res_7f140049, ((PageLayout) obj).getPrimaryText()));
                        }
                } else if (obj instanceof KeyboardKey) {
                       dialog.setMessage(StringResources.getString2(ResourceIds2.res_7f140047));
                } else if (obj instanceof GridCell) {
                        if (((GridCell) obj).getPopupLabel() == null || ((GridCell) obj).getPopupLabel().keyCount() <= 0) {
                               dialog.setMessage(StringResources.getString2(ResourceIds2.res_7f14004c));
                        } else {
                               dialog.setMessage(StringResources.formatWithSymbol(ResourceIds2.res_7f14004b, ((GridCell) obj).getPopupLabel()));
                        }
                } else if (obj instanceof WordList) {
                       dialog.setMessage(StringResources.formatResource(ResourceIds2.res_7f140051, ((WordList) obj).getTitle()));
                } else if (obj instanceof Phrase) {
                       dialog.setMessage(StringResources.formatResource(ResourceIds2.res_7f140050, ((Phrase) obj).getTitle()));
                } else if (obj instanceof HistoryManager) {
                       dialog.setMessage(StringResources.getString2(ResourceIds2.res_7f140044));
                } else if (obj instanceof KeyboardPage2) {
                       dialog.setMessage(StringResources.getString2(ResourceIds2.res_7f14004e));
                } else if ((obj instanceof FigureNode) || (obj instanceof RouteSegment)) {
                       dialog.setMessage(StringResources.getString2(ResourceIds2.res_7f14004d));
                }
               dialog.setPositiveButton(ResourceIds2.res_7f140740, (dialogInterface, which) -> onDialogAction(i, obj, dialogInterface, which));
               dialog.setNegativeButton(ResourceIds2.res_7f140735, (dialogInterface, which) -> {});
               dialog.show();
        }

        /**
         * Looks up the string and shows it under the error title, built on the UI thread.
         */
        public void showErrorResId(int i) {
                showErrorMessage(StringResources.getString2(i));
        }

        public void showErrorMessage(String str) {
                showDialogOnUi(StringResources.getString2(ResourceIds2.res_7f14005e), str);
        }

        public void showInfoMessage(String str) {
                showDialogOnUi(StringResources.getString2(ResourceIds2.res_7f14005f), str);
        }

        /**
         * Each button sends its own message code and object through onObjectClick, so code 8 makes
         * that button only close the dialog.
         */
        public void showChoiceDialog(int i, int i3, int i4, Object obj, int i5, Object obj2) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(DesignerApp.getMainActivity());
               dialog.setTitle(i);
               dialog.setMessage(i3);
               dialog.setPositiveButton(ResourceIds2.res_7f140740, (dialogInterface, which) -> onObjectClick(i4, obj, dialogInterface, which));
               dialog.setNegativeButton(ResourceIds2.res_7f140058, (dialogInterface, which) -> onObjectClick(i5, obj2, dialogInterface, which));
               dialog.show();
        }

        /**
         * Message 8 is not sent; every other code goes to KeyboardHandler with the object.
         */
        public static void onObjectClick(int what, Object object, DialogInterface dialogInterface, int i) {
                if (what != 8) {
                        KeyboardHandler.sendMessageWithObject(what, object);
                }
        }

        /**
         * A null window is ignored, and the colour is applied only on SDK level 34 and below.
         */
        public static void setNavigationBarColor(Window window, int i) {
                if (window == null) {
                        return;
                }

                if (Build.VERSION.SDK_INT <= 34) {
                         window.setNavigationBarColor(i);
                }
        }

        /**
         * Shows the permission dialog on the UI thread; the activity must not be null.
         */
        public static void runOnUiThreadSafe(Activity activity) {
                activity.runOnUiThread(() -> showPermissionDialog());
        }

        public static void onDialogAction(int what, Object object, DialogInterface dialogInterface, int which) {
                KeyboardHandler.sendMessageWithObject(what, object);
        }

        public static void onNamedClick(String str, DialogInterface dialogInterface, int i) {
                KeyboardHandler.sendMessageWithObject(137, str);
        }

        /**
         * Flag 2 is InputMethodManager.SHOW_FORCED, so the toggle forces the keyboard to show;
         * nothing happens without a main activity or input method service.
         */
        public static void toggleKeyboard() {
                if (DesignerApp.getMainActivity() != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) DesignerApp.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                                inputMethodManager.toggleSoftInput(2, 0);
                        }
                }
        }

        /**
         * Switches to page 3, the settings page, before sending message 24, so the handler runs
         * with that page current.
         */
        public static void onConfirmClick(DialogInterface dialogInterface, int i) {
                if (DesignerApp.getDesignerOrNull() != null) {
                        DesignerApp.getDesignerOrNull().getViewPager().setCurrentItem(3);
                }
                KeyboardHandler.sendMessage(24);
        }

        /**
         * The no-argument Handler binds to the calling thread's looper, so this must be called on
         * a looper thread such as the main thread; the tap follows 200 ms later.
         */
        public static void focusWithDelay(EditText editText) {
                new Handler().postDelayed(() -> simulateTouch(editText), 200L);
        }

        private static void onSwitchTab24(DialogInterface dialogInterface, int i) {
                KeyboardHandler.sendMessage(24);
        }


        /**
         * Rebuilds the screen when forced, then brings the tab highlight, the warning image and
         * the menu up to date. Runs on the UI thread (DesignerUpdateRunnable).
         */
        public void updateTabs(MainActivity activity, boolean force) {
                if (force) {
                        // isRefresh true bypasses the isSetUp guard, so the content view, pager
                        // and adapter are rebuilt.
                        setUpUI(activity, true);
                }
                setCurrentPageOnUi(getCurrentPageIndex());
                updateImageVisibility();
                updateMenuItems();
        }

        /**
         * After the design or its history changed: the menu (undo, redo, subtitle) and the
         * preview are updated. Both are posted, so any thread may call this.
         */
        public void refresh() {
                // Menu first, then the preview; both are posted to the UI thread.
                updateMenuItems();
                postKeyboardViewUpdate();
        }

        /*
         * The designer's statics, reached through the instance by the rows and dialogs.
         */

        public MainActivity getActivity() {
                return DesignerApp.getMainActivity();
        }

        public app.core.BillingManager getBillingManager() {
                return DesignerApp.getBillingManager();
        }

        /**
         * Returns the current design from DesignerApp.getCurrentDesign, not
         * DesignerApp.getCurrentLayout.
         */
        public KeyboardDesign getCurrentLayout() {
                return DesignerApp.getCurrentDesign();
        }

        public WordList getCurrentProfile() {
                return DesignerApp.getCurrentProfile();
        }

        public void closeBilling() {
                DesignerApp.closeBilling();
        }

        public void updateDarkMode() {
                DesignerApp.updateDarkMode();
        }

        public void vibrateKey() {
                DesignerApp.vibrateKey();
        }

        /** The closing tour's highlighted views are released (it passes null), as highlightCodes does. */
        public void applyDesignToViews(List ids) {
                highlightCodes(ids);
        }

        public void setReady(boolean ready) {
                DesignerApp.setReady(ready);
        }

        /**
         * After a background load finished: the page on show reads the loaded data again.
         */
        public void update() {
                // Posted to the main thread so the page refresh in selectTab touches views only
                // there.
                DesignerApp.runOnMain(() -> selectCurrentTab());
        }

        /**
         * Reads the design's settings again and redraws the preview.
         */
        public void reloadKeyboard() {
                KeyboardView.reloadDesignAndRefresh();
        }

        /**
         * A null view does nothing. Otherwise the view gives up its focus and the soft keyboard
         * is hidden.
         */
        public static void clearFocus(View view) {
                if (view != null) {
                        view.clearFocus();
                        hideSoftKeyboard(view);
                }
        }

        /**
         * While the assistant runs, the pages cannot be swiped; the assistant switches them
         * itself.
         */
        public void setAssistantActive(boolean active) {
                setSwipingEnabled(!active);
        }

        public void onAssistantCreated() {
                // Creating the assistant turns swiping off through setAssistantActive.
                setAssistantActive(true);
        }

        /**
         * The design picker of the design page (1), or null before that page exists.
         */
        public SpinnerRow getDesignList() {
                return getPageJson() != null ? getPageJson().getLayoutPicker() : null;
        }

        /**
         * Confirming sends message code with arg (and the view) to the KeyboardHandler; the view
         * only gives the dialog its context. Nothing is shown without a main activity.
         */
        public static void showConfirmDialog(View view, int titleRes, int messageRes, int buttonRes, int code, int arg) {
                if (DesignerApp.getMainActivity() == null) {
                        return;
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(DesignerApp.getMainActivity());
                dialog.setTitle(titleRes);
                dialog.setMessage(messageRes);
                // The view is captured by the lambda and sent as the object of the message,
                // together with code, arg and 0.
                dialog.setPositiveButton(buttonRes, (dialogInterface, which) -> KeyboardHandler.sendMessage(code, arg, 0, view));
                dialog.setNegativeButton(ResourceIds2.res_7f140735, (dialogInterface, which) -> {});
                dialog.show();
        }

        // ---- guided tour

        /**
         * A tour step with a box under the toolbar (kind 7) needs the preview keyboard shown below
         * the pages; other steps leave it shown or hidden. Each step sizes it to a quarter of the
         * screen, so that the middle box lies above it.
         */
        public void openDesigner(boolean open) {
                // true shows the holder; false keeps its current visibility. Either way
                // setTopLayoutVisible resizes it to a quarter of the screen height, so nothing
                // happens before setUpUI has found it.
                setTopLayoutVisible(open || (this.bottomLayout != null && this.bottomLayout.getVisibility() == View.VISIBLE));
        }

        /**
         * The view ids the current tour step points at are drawn activated; those of the previous
         * step are released first. Ids without a view in the main screen are skipped.
         */
        public void highlightCodes(List ids) {
                Activity activity = getActivity();
                if (activity == null) {
                        return;
                }
                // Ids from the previous call are released even when the new list is null, so
                // passing null clears all highlights.
                for (Object id : this.highlightedIds) {
                        View view = activity.findViewById((Integer) id);
                        if (view != null) {
                                view.setActivated(false);
                        }
                }
                this.highlightedIds.clear();
                if (ids == null) {
                        return;
                }
                // Each id must be an Integer view id; ids without a view are skipped and not
                // remembered, so the next call only releases views that were actually activated.
                for (Object id : ids) {
                        View view = activity.findViewById((Integer) id);
                        if (view != null) {
                                view.setActivated(true);
                                this.highlightedIds.add(id);
                        }
                }
        }

        /**
         * Ids activated by the last highlightCodes call, released at the start of the next one.
         */
        private final List highlightedIds = new ArrayList();
}
