/*
 * Builds one step of an in-app guided tour for the keyboard designer from a page id and a step
 * number. The constructor's switch fills three outputs: `rows` (`InfoBox` panels of text plus
 * button entries that point at another page/step pair), `items` (`Highlight` targets such as tabs,
 * editor controls, keyboard views or plain rectangles), and progression state
 * (`nextCode`/`nextIndex`, the waiting codes in `nextCodes` and `codes`, scroll and anchor views,
 * and several flags). Callers read all of this through the getters. The private `add*` helpers
 * each build a panel through `createRow` and `addAction`, set `section`, and register highlights,
 * so the last helper called decides most fields. Building a page is not free of side effects: some
 * steps write settings, show or hide the assistant, set the editor project or hide menu metrics,
 * and nothing at all is built when `DesignerApp` has no designer. Static helpers keep the
 * visited-page list in a "|id|" setting and map page ids to title strings.
 */
package guide;

import android.graphics.Paint;
import android.view.View;
import android.widget.ScrollView;

import com.google.android.material.tabs.TabLayout;

import de.renrivia.keyboarddesigner.Controls.KeyboardEditorDialog;
import de.renrivia.keyboarddesigner.Controls.KeyViewStyler;
import de.renrivia.keyboarddesigner.Controls.KeyColorPicker;
import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import de.renrivia.keyboarddesigner.Controls.DesignDialogs;
import de.renrivia.keyboarddesigner.Controls.KeyboardDialogManager;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import de.renrivia.keyboarddesigner.EditorConnector;

import java.util.ArrayList;
import java.util.List;

import app.core.KeyboardDatabase;
import app.core.DesignerApp;
import app.core.Entitlements;
import app.core.FileUtils;
import app.Screen;
import app.keyboard.KeyboardKey;
import app.core.StringResources;
import app.keyboard.Highlight;
import app.keyboard.InfoBox;
import app.keyboard.InfoBoxEntry;
import app.ui.PhraseDialog;
import panels.MenuMetrics;
import ui.AssistantControl;
import app.res.ResourceIds;
import app.res.KeyboardDesignDialog;
import app.res.ResourceIds2;

/**
 * One page of the guided tour: its info boxes, the highlighted targets and the page that follows.
 */
public class MenuPage {

    /**
     * Page id taken from the constructor's mode argument. `addPlain` uses it as the button target,
     * so a title step (sub -1) links to step 0 of its own page. `getKey` and `getPageId` also
     * expose it.
     */
    private final int id;
    /**
     * Step number within the page. The constructor's switch tests its parameter, but
     * `addRowForSub` and `addStepRows` read this field, so it must be assigned before the switch
     * runs or those helpers would always see 0.
     */
    private final int subId;
    /**
     * Kept after construction because `applyFilter` rebuilds the menu panel later and needs the
     * same paint for its entries.
     */
    private final Paint textPaint;

    /**
     * Tab index the step belongs to. Most `add*` helpers overwrite it with their type argument, so
     * the last helper called wins. For example, page 201 sets 1, but its title step then calls
     * `addPlain`, whose type -1 replaces it. `getCategory` returns it and `getCachedScroll` uses
     * it to pick a page scroll view.
     */
    private int section = 0;

    /**
     * Set only by `addItems`, that is, by steps whose panel sits beside a dialog or list. Read
     * through `isHeaderShown`.
     */
    private boolean listShown = false;
    /**
     * Set by steps that end inside a dialog or picker, for example 105/1, 206/2, 702/3 and the
     * final branches of 208/4 and 208/13. Read through `isModified`.
     */
    private boolean changed = false;
    /**
     * Captured once, from `MenuMetrics.isLandscape`, when the main menu page 1 is built. Read
     * through `isCompact`.
     */
    private boolean wide = false;
    /**
     * Stays true except for steps 2/3 and 102/2. Read through `isEnabled`.
     */
    private boolean enabled = true;
    /**
     * Only the main menu page 1 sets this. `isLoaded` returns it.
     */
    private boolean built = false;
    /**
     * Set by steps that re-check live state or loop back to themselves, such as 103/3, 208/3,
     * pages 500 and 600, and every `addMessage` call. Read through `isCompleted`.
     */
    private boolean handled = false;
    /**
     * Set only for steps 1 to 3 of page 3, which share one panel. Read through `isSubmenu`.
     */
    private boolean special = false;
    /**
     * Only `addSubPanel` sets this. `isReady` returns it.
     */
    private boolean anchored = false;
    /**
     * Set by `addItems` and by step 102/2. It goes together with `scrollView`, which those same
     * places assign.
     */
    private boolean scrollable = false;

    /**
     * Next step number paired with `nextCode`. -1 means no step has been stored.
     */
    private int nextIndex = -1;
    /**
     * Next page id paired with `nextIndex`. Several cases assign it after calling a helper on
     * purpose, so that their own pair replaces the one the helper stored.
     */
    private int nextCode = -1;
    /**
     * Codes a waiting step listens for. It is null until a step sets it, so `getPendingCodes`
     * returns null for most steps, unlike `codes`, which starts as an empty list.
     */
    private List nextCodes = null;

    /**
     * Scroll view to move while the step is shown. It is assigned directly by some cases and
     * always by `addItems`, which replaces any earlier value with its sv argument.
     */
    private android.widget.ScrollView scrollView;
    /**
     * View the step's panel relates to, such as a dialog root. Only cases assign it; no helper
     * does. `getView` returns it.
     */
    private View anchorView = null;

    /**
     * `Highlight` objects in the order they were added. The tab highlight from `addRowItems`,
     * `addStringRow`, `addOption` or `addLinks` usually comes before the control highlights.
     */
    private final List items = new ArrayList();
    /**
     * `InfoBox` panels of the step. Many cases call `rows.get(0)` right after a helper to add
     * extra buttons. That works because the list starts empty and each case builds exactly one
     * panel before editing it.
     */
    private final List rows = new ArrayList();

    /**
     * Extra target ids for the step, exposed by `getExtraCodes`. It is replaced with one-element
     * lists in 105/0, 306/1, 307/1, 307/2, 308/2, 308/3, 309/2 and 701/2, and stays empty
     * elsewhere.
     */
    private List codes = new ArrayList();

    /**
     * Filled lazily by `getCachedScroll`, then kept for the life of the page.
     */
    private android.widget.ScrollView cachedScroll = null;

    /**
     * `titlePaint` is used only for the header line of the list pages 1, 100, 200, 300, 400 and
     * 700; everything else uses `textPaint`. Each case returns after building its step, so exactly
     * one branch runs, and an id with no case ends in `default` with no rows at all. By convention
     * a sub of -1 builds the page's title step and 0 upward are its steps.
     */
    public MenuPage(int mode, int sub, Paint textPaint, Paint titlePaint) {
        this.id = mode;
        this.subId = sub;
        this.textPaint = textPaint;

        // Nearly every branch below dereferences the designer. Without one, the page keeps only
        // its id, its sub and the default fields: no rows, no highlights, and -1 for the next page
        // and step.
        if (DesignerApp.getDesignerOrNull() == null) {
            return;
        }

        // Menu pages build one list panel whose entries carry child page ids. Child pages build
        // one step per sub, with buttons or waiting codes that lead to the next page/step pair.
        switch (mode) {
            case 0:
                if (sub == 0) {
                    // Trace: type 0 highlights tab 0, row type 0 takes `createRow`'s default
                    // placement, and id 0 with sub 1 makes `addAction` add a Next button to 0/1.
                    // The home item row is highlighted through `UIControls.getViewOf`.
                    this.addRowItems(0, ResourceIds2.page0Step0Text, 0, 0, 1, DesignerApp.getDesignerOrNull().getPageHome().getItemRow(), null, false, false, textPaint);
                } else if (sub == 1) {
                    // Type -1 skips the tab highlight. Id 2 with sub 0 is outside `addAction`'s
                    // done set, so the button reads Next and leads to 2/0.
                    this.addRowItems(-1, ResourceIds2.page0Step1Text, 3, 2, 0, null, null, false, false, textPaint);
                }
                return;
            case 1: {
                // The main menu ignores sub. Every call builds the same list.
                this.section = 0;
                this.wide = MenuMetrics.isLandscape();
                // Unlike the child-step panels from `createRow`, the menu lists are placed at
                // `Screen.getMenuTop()`.
                InfoBox row = new InfoBox(MenuMetrics.getMargin(), Screen.getMenuTop(), MenuMetrics.getWidth(), MenuMetrics.getHeight());
                row.add(new InfoBoxEntry(ResourceIds2.mainMenuHeader, titlePaint));
                // Entry 500 leads the list only while the keyboard is either not enabled as an
                // input method or not the default one. Once both hold, it disappears.
                if (!FileUtils.isKeyboardInputMethodEnabled() || !FileUtils.isDefaultInputMethod()) {
                    row.add(new InfoBoxEntry(labelRes(500), 500, textPaint));
                }
                row.add(new InfoBoxEntry(labelRes(2), 2, textPaint));
                row.add(new InfoBoxEntry(labelRes(3), 3, textPaint));
                row.add(new InfoBoxEntry(labelRes(200), 200, textPaint));
                row.add(new InfoBoxEntry(labelRes(300), 300, textPaint));
                row.add(new InfoBoxEntry(labelRes(700), 700, textPaint));
                row.add(new InfoBoxEntry(labelRes(100), 100, textPaint));
                row.add(new InfoBoxEntry(labelRes(400), 400, textPaint));
                row.add(new InfoBoxEntry(labelRes(4), 4, textPaint));
                row.add(new InfoBoxEntry(ResourceIds2.mainMenuFooter, textPaint));
                // `layout` runs once, after the last entry, so entry positions reflect the
                // complete list.
                row.layout();
                this.rows.add(row);
                this.built = true;
                // Building page 1 also hides the menu metrics, so even constructing this page
                // changes shared UI state.
                MenuMetrics.setVisible(false);
                return;
            }
            case 2:
                if (sub == -1) {
                    // Title step: `addPlain` gives a panel with a Next button to 2/0.
                    this.addPlain(ResourceIds2.page2Title, textPaint);
                } else if (sub == 0) {
                    // Row type 2 places the panel at `getMiddleTop`. The button leads to 2/1 and
                    // the main keyboard view is highlighted.
                    this.addRowItems(-1, ResourceIds2.page2Step0Text, 2, 2, 1, KeyboardView.getViewById(ResourceIds.mainKeyboard), null, false, false, textPaint);
                } else if (sub == 1) {
                    // Type 0 highlights tab 0 in addition to the tab layout itself. The Next
                    // button leads to 2/2.
                    this.addRowItems(0, ResourceIds2.page2Step1Text, 0, 2, 2, DesignerApp.getDesignerOrNull().getTabLayout(), null, false, false, textPaint);
                } else if (sub == 2) {
                    this.addRowItems(0, ResourceIds2.page2Step2Text, 0, 2, 3, DesignerApp.getDesignerOrNull().getToolbar(), null, false, false, textPaint);
                } else if (sub == 3) {
                    // This last step of page 2 is the only one here that disables the page. Its
                    // row type depends on orientation: 3 (`getTop`) in landscape, 1
                    // (`getLowerTop`) otherwise. Id 1 with sub 0 gives a Done button.
                    this.enabled = false;
                    this.addRowItems(1, ResourceIds2.page2Step3Text, 0, MenuMetrics.isLandscape() ? 3 : 1, 0, DesignerApp.getDesignerOrNull().getKeyboardView(), null, false, false, textPaint);
                }
                return;
            case 3: {
                // Local alias for `this.items`, used by the sub 1 to 3 and sub 8 branches.
                List items = this.items;
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page3Title, textPaint);
                } else if (sub == 0) {
                    // Type -1, so no tab highlight. The Next button jumps to 3/2, which builds the
                    // same panel as 3/1 and 3/3.
                    this.addRowItems(-1, ResourceIds2.page3Step0Text, 3, 3, 2, null, null, false, false, textPaint);
                } else if (sub == 1 || sub == 2 || sub == 3) {
                    this.section = 1;
                    this.special = true;
                    InfoBox row = new InfoBox(MenuMetrics.getMargin(), MenuMetrics.getTop(), MenuMetrics.getWidth(), MenuMetrics.getLowerTop());
                    row.add(new InfoBoxEntry(ResourceIds2.page3Step1Text, textPaint));
                    // This button entry is added directly rather than through `addAction`, so its
                    // Next label and 3/4 target are fixed here.
                    row.add(new InfoBoxEntry(ResourceIds2.buttonNext, 3, 4, textPaint, true));
                    row.layout();
                    this.rows.add(row);
                    if (DesignerApp.getDesignerOrNull() != null) {
                        items.add(new Highlight(DesignerApp.getDesignerOrNull().getKeyboardView(), false));
                        // The tab is fetched at the JSON page index even though `section` was set
                        // to 1 just above.
                        TabLayout.Tab tab = DesignerApp.getDesignerOrNull().getTabLayout().getTabAt(UIControls.getPageIndexJson());
                        if (DesignerApp.getDesignerOrNull().getTabLayout() != null && tab != null) {
                            items.add(new Highlight(tab.view));
                        }
                        // The preview is highlighted twice: once for its view and once for the
                        // editor's key view, and only when both the page editor and the preview
                        // exist.
                        if (DesignerApp.getDesignerOrNull().getPageEditor() != null && DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview() != null) {
                            items.add(new Highlight(DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview().getView()));
                            items.add(new Highlight(DesignerApp.getDesignerOrNull().getPageEditor().getKeyView()));
                        }
                    }
                } else if (sub == 4) {
                    // Sub 4 links straight to 3/7, and the toolbar is highlighted under tab 1.
                    this.addRowItems(1, ResourceIds2.page3Step4Text, 0, 3, 7, DesignerApp.getDesignerOrNull().getToolbar(), null, false, false, textPaint);
                } else if (sub == 7) {
                    // `addSubPanel` forces `section` to 2, marks the page anchored and waits with
                    // next page/step 3/8.
                    this.addSubPanel(ResourceIds2.page3Step7Text, 3, 8, textPaint);
                } else if (sub == 8) {
                    // Assigned before `getTabAt` below so the tab highlighted is tab 2.
                    this.section = 2;
                    InfoBox row = new InfoBox(MenuMetrics.getMargin(), MenuMetrics.getTop(), MenuMetrics.getWidth(), MenuMetrics.getLowerTop());
                    row.add(new InfoBoxEntry(ResourceIds2.page3Step8Text, textPaint));
                    row.add(new InfoBoxEntry(ResourceIds2.buttonNext, 3, 9, textPaint, true));
                    row.layout();
                    this.rows.add(row);
                    TabLayout.Tab tab = DesignerApp.getDesignerOrNull().getTabLayout().getTabAt(this.section);
                    if (DesignerApp.getDesignerOrNull() != null && tab != null) {
                        items.add(new Highlight(tab.view));
                    }
                    if (DesignerApp.getDesignerOrNull() != null) {
                        items.add(new Highlight(DesignerApp.getDesignerOrNull().getToolbar(), false));
                    }
                } else if (sub == 9) {
                    this.section = 2;
                    // `addOption` highlights tab 2 and the editor's sixth control, stores 3/10 as
                    // next page and step, and waits for the single code 9.
                    this.addOption(2, ResourceIds2.page3Step9Text, DesignerApp.getDesignerOrNull().getPageEditor().getSixthControl(), 3, 10, 9, textPaint);
                } else if (sub == 10) {
                    this.section = 2;
                    // Only the scroll view is passed, so the varargs array is empty. `addItems`
                    // therefore adds a rectangle `Highlight` instead of control highlights, and
                    // because resetable is false the rectangle is made invisible. The Next button
                    // leads to 3/11.
                    this.addItems(ResourceIds2.page3Step10Text, 3, 11, textPaint, false, KeyboardEditorDialog.getScrollView());
                } else if (sub == 11) {
                    // The closing step goes back to tab 0, and its Done button targets 1/0, the
                    // main menu.
                    this.section = 0;
                    InfoBox row = new InfoBox(MenuMetrics.getMargin(), MenuMetrics.getTop(), MenuMetrics.getWidth(), MenuMetrics.getHeight());
                    row.add(new InfoBoxEntry(ResourceIds2.page3Step11Text, textPaint));
                    row.add(new InfoBoxEntry(ResourceIds2.buttonDone, 1, 0, textPaint, true));
                    row.layout();
                    this.rows.add(row);
                }
                return;
            }
            case 4:
                // Id 1 with sub 0 falls in `addAction`'s done set, so this one-step page ends with
                // a Done button to the main menu.
                this.addTextRow(-1, ResourceIds2.page4Text, 3, 1, 0, true, textPaint);
                return;
            case 100: {
                // Menu pages use `section` only for `getCategory` and `getCachedScroll`; their
                // entries carry their own target ids.
                this.section = 0;
                InfoBox row = new InfoBox(MenuMetrics.getMargin(), Screen.getMenuTop(), MenuMetrics.getWidth(), MenuMetrics.getHeight());
                // The title string loses every "…" and gains a colon. For example, "Keys…" becomes
                // "Keys:".
                row.add(new InfoBoxEntry(StringResources.getString2(ResourceIds2.page100Title).replace("…", "") + ":", titlePaint));
                row.add(new InfoBoxEntry(labelRes(106), 0, textPaint));
                row.add(new InfoBoxEntry(labelRes(104), 104, 0, textPaint));
                row.add(new InfoBoxEntry(labelRes(101), 101, 0, textPaint));
                row.add(new InfoBoxEntry(labelRes(102), 102, 0, textPaint));
                row.add(new InfoBoxEntry(labelRes(103), 103, 0, textPaint));
                row.add(new InfoBoxEntry(labelRes(105), 105, 0, textPaint));
                // Entry 107 is listed when either purchases are allowed or the user is premium.
                if (Entitlements.isPurchaseAllowed() || Entitlements.isPremium()) {
                    row.add(new InfoBoxEntry(labelRes(107), 107, 0, textPaint));
                }
                row.layout();
                this.rows.add(row);
                return;
            }
            case 101:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page101Title, textPaint);
                } else if (sub == 0) {
                    // Shared intro pattern for the editor pages. Type 1 highlights tab 1, row type
                    // 0 uses the default placement, the Next button leads to 101/1, and the key
                    // preview serves both as the highlighted value and as its anchor.
                    this.addRowItems(1, ResourceIds2.commonIntroText, 0, 101, 1, DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), true, true, textPaint);
                } else if (sub == 1) {
                    // Without a label the step shows the missing-requirement text, highlights the
                    // label hint and stores 101 and 1 as next page and step, the same pair this
                    // check came from.
                    if (this.hasLabel()) {
                        this.addRowItems(1, ResourceIds2.page101Step1Text, 0, 1, 0, DesignerApp.getDesignerOrNull().getPageEditor().getLabelControl(), DesignerApp.getDesignerOrNull().getPageEditor().getLabelControl(), true, true, textPaint);
                    } else if (DesignerApp.getDesignerOrNull() != null) {
                        // `addMessage` takes the step before the page id, so 1 here is `nextIndex`
                        // and 101 is `nextCode`.
                        this.addMessage(1, DesignerApp.getDesignerOrNull().getPageEditor().getLabelHint(), 1, 101, textPaint);
                    }
                } else if (sub == 2) {
                    // Sub 2 builds the success panel of sub 1 without the label check.
                    this.addRowItems(1, ResourceIds2.page101Step1Text, 0, 1, 0, DesignerApp.getDesignerOrNull().getPageEditor().getLabelControl(), DesignerApp.getDesignerOrNull().getPageEditor().getLabelControl(), true, true, textPaint);
                }
                return;
            case 102:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page102Title, textPaint);
                } else if (sub == 0) {
                    this.addRowItems(1, ResourceIds2.commonIntroText, 0, 102, 1, DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), true, true, textPaint);
                } else if (sub == 1) {
                    this.addOption(1, ResourceIds2.page102Step1Text, DesignerApp.getDesignerOrNull().getPageEditor().getPage102Control(), 102, 2, 35, textPaint);
                } else if (sub == 2) {
                    // Scroll state is set here because `addRowItems`, unlike `addItems`, never
                    // touches `scrollable` or `scrollView`.
                    this.scrollable = true;
                    this.enabled = false;
                    this.scrollView = KeyColorPicker.getScrollView();
                    // Type -11 passes the `type != -1` guard, so `getTabAt(-11)` runs. Material's
                    // `TabLayout` returns null for a negative index, so no tab is highlighted, but
                    // `section` becomes -11. The id 1 / sub 0 pair gives a Done button.
                    this.addRowItems(-11, ResourceIds2.page102Step2Text, 1, 1, 0, KeyColorPicker.getOpenFillTypeRow(), KeyColorPicker.getOpenFillTypeRow(), true, false, textPaint);
                    this.changed = true;
                }
                return;
            case 103:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page103Title, textPaint);
                } else if (sub == 0) {
                    // Subs 0 and 1 make the same call. `addRowForSub` then branches on the `subId`
                    // field: the intro leads to 103/1, and the second text leads to 103/2.
                    this.addRowForSub(103, false, textPaint);
                } else if (sub == 1) {
                    this.addRowForSub(103, false, textPaint);
                } else if (sub == 2) {
                    // Subpanel step that waits and leads to 103/3.
                    this.addSubPanel(ResourceIds2.page103Step2Text, 103, 3, textPaint);
                } else if (sub == 3) {
                    // The condition relies on short-circuit order. The link list is only fetched
                    // when the selected key is non-null, and its first item is only read when the
                    // list size is not 0, given a designer.
                    this.handled = true;
                    if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor().getSelectedKey() == null
                            || DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor().getSelectedKey()
                            .getLinksByIndex(DesignerApp.getCurrentLayout(), DesignerApp.getCurrentRow()).size2() == 0
                            || ((KeyboardKey) DesignerApp.getDesignerOrNull().getPageEditor().getSelectedKey()
                            .getLinksByIndex(DesignerApp.getCurrentLayout(), DesignerApp.getCurrentRow()).getItems().get(0)).getType() != 4) {
                        // On failure the retry text points back to 103/3, so the check repeats
                        // until a selected key has a first linked item of type 4.
                        this.addSubPanel(ResourceIds2.page103Step3RetryText, 103, 3, textPaint);
                    } else {
                        // `addOption` waits on code 10 and stores 103/4 as next page and step.
                        this.addOption(2, ResourceIds2.page103Step3Text, DesignerApp.getDesignerOrNull().getPageEditor().getFirstControl(), 103, 4, 10, textPaint);
                    }
                } else if (sub == 4) {
                    // Assigned here and again by `addItems`, which sets `scrollView` from the same
                    // call. The two repeat sliders are the highlighted controls.
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.addItems(ResourceIds2.page103Step4Text, 1, 0, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getRepeatFirstSlider(), KeyboardEditorDialog.getRepeatNextSlider());
                }
                return;
            case 104:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page104Title, textPaint);
                } else {
                    // Every sub other than -1 builds this same panel. Row type 4 sits at the top
                    // of the screen, the Next button leads to 1/1, and three layer settings are
                    // highlighted.
                    this.addTextRow(UIControls.getPageIndexLayers(), ResourceIds2.page104Text, 4, 1, 1, true, textPaint, DesignerApp.getDesignerOrNull().getPageLayers().getFirstSetting(), DesignerApp.getDesignerOrNull().getPageLayers().getSecondSetting(), DesignerApp.getDesignerOrNull().getPageLayers().getThirdSetting());
                }
                return;
            case 105: {
                List items = this.items;
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page105Title, textPaint);
                } else if (sub == 0) {
                    // Sub -1 suppresses the button, so this step advances only through the waiting
                    // codes set below.
                    this.addTextRow(1, ResourceIds2.page105Step0Text, 2, 105, -1, true, textPaint);
                    items.add(new Highlight(DesignerApp.getDesignerOrNull().getKeyboardView(), true));
                    // Double-brace initialisation makes an anonymous `ArrayList` subclass holding
                    // one element. Being created in the constructor, it keeps a reference to this
                    // `MenuPage`.
                    this.nextCodes = new ArrayList() {{
                        add(44);
                    }};
                    // The step waits for code 44 and then leads to 105/1.
                    this.nextCode = 105;
                    this.nextIndex = 1;
                    codes = new ArrayList() {{
                        add(ResourceIds.targetPage105);
                    }};
                } else if (sub == 1) {
                    // `addItems` with 1/0 gives a Done button. The next pair is also set to 1/0,
                    // and the dialog's indicator view becomes the anchor.
                    this.addItems(ResourceIds2.page105Step1Text, 1, 0, textPaint, true, KeyboardDesignDialog.getScrollView());
                    this.changed = true;
                    this.nextCode = 1;
                    this.nextIndex = 0;
                    this.anchorView = KeyboardDesignDialog.getIndicatorView();
                }
                return;
            }
            case 106:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page106Title, textPaint);
                } else if (sub == 0) {
                    // Without purchases the warning replaces the step. `addWarning(0, 1)` gives a
                    // Done button to 1/0, and the early return skips the rest of the branch.
                    if (!Entitlements.isPurchaseAllowed()) {
                        this.addWarning(0, 1, textPaint);
                        return;
                    }
                    if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageHome() != null) {
                        // Sub -1 means no button. The step waits for code 105 and then moves to
                        // 106/1.
                        this.addTextRow(0, ResourceIds2.page106Step0Text, 0, 106, -1, true, textPaint, DesignerApp.getDesignerOrNull().getPageHome().getStyleControl());
                        this.nextCode = 106;
                        this.nextIndex = 1;
                        this.nextCodes = new ArrayList() {{
                            add(105);
                        }};
                    }
                } else if (sub == 1) {
                    // The phrase dialog's scroll view and content view become the step's scroll
                    // and anchor targets. The Done button returns to 1/0.
                    this.addItems(ResourceIds2.page106Step1Text, 1, 0, textPaint, true, PhraseDialog.getScrollView());
                    this.changed = true;
                    this.anchorView = PhraseDialog.findContentView();
                }
                return;
            case 107:
                // Same single Done step as page 4.
                this.addTextRow(-1, ResourceIds2.page107Text, 3, 1, 0, true, textPaint);
                return;
            case 200: {
                // Every entry of this list gets a 3-argument `InfoBoxEntry`, unlike page 100's
                // entries, which pass an extra 0.
                this.section = 1;
                InfoBox row = new InfoBox(MenuMetrics.getMargin(), Screen.getMenuTop(), MenuMetrics.getWidth(), MenuMetrics.getHeight());
                row.add(new InfoBoxEntry(StringResources.getString2(ResourceIds2.page200Title).replace("…", "") + ":", titlePaint));
                row.add(new InfoBoxEntry(labelRes(201), 201, textPaint));
                row.add(new InfoBoxEntry(labelRes(202), 202, textPaint));
                row.add(new InfoBoxEntry(labelRes(203), 203, textPaint));
                row.add(new InfoBoxEntry(labelRes(207), 207, textPaint));
                row.add(new InfoBoxEntry(labelRes(204), 204, textPaint));
                row.add(new InfoBoxEntry(labelRes(205), 205, textPaint));
                row.add(new InfoBoxEntry(labelRes(206), 206, textPaint));
                row.add(new InfoBoxEntry(labelRes(208), 208, textPaint));
                row.add(new InfoBoxEntry(labelRes(209), 209, textPaint));
                row.layout();
                this.rows.add(row);
                return;
            }
            case 201:
                // `section` is set before the branches, but the title step's `addPlain` replaces
                // it with -1.
                this.section = 1;
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page201Title, textPaint);
                } else if (sub == 0) {
                    this.addRowItems(1, ResourceIds2.commonIntroText, 0, 201, 1, DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), true, true, textPaint);
                } else if (sub == 1 || sub == 2) {
                    // Sub 2 bypasses the selection check, so a retry from the message step can be
                    // forced through.
                    if (sub == 2 || this.hasSelection()) {
                        this.addTextRow(1, ResourceIds2.page201Step1Text, 0, 1, 0, true, textPaint, DesignerApp.getDesignerOrNull().getPageEditor().getPage201Control(), DesignerApp.getDesignerOrNull().getPageEditor().getPage201ExtraControl());
                    } else if (DesignerApp.getDesignerOrNull() != null) {
                        // Sends the user back to 201/1 by storing 201 and 1 as next page and step,
                        // with the selection hint highlighted.
                        this.addMessage(1, DesignerApp.getDesignerOrNull().getPageEditor().getSelectionHint(), 1, 201, textPaint);
                    }
                }
                return;
            case 202:
                this.section = 1;
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page202Title, textPaint);
                } else if (sub == 0) {
                    this.addRowItems(1, ResourceIds2.commonIntroText, 0, 202, 1, DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), true, true, textPaint);
                } else if (sub == 1 || sub == 2) {
                    if (sub == 2 || this.hasSelection()) {
                        this.addTextRow(1, ResourceIds2.page202Step1Text, 0, 1, 0, true, textPaint, DesignerApp.getDesignerOrNull().getPageEditor().getPage202Control());
                    } else if (DesignerApp.getDesignerOrNull() != null) {
                        this.addMessage(1, DesignerApp.getDesignerOrNull().getPageEditor().getSelectionHint(), 1, 202, textPaint);
                    }
                }
                return;
            case 203:
                this.section = 1;
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page203Title, textPaint);
                } else if (sub == 0) {
                    this.addRowItems(1, ResourceIds2.commonIntroText, 0, 203, 1, DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), true, true, textPaint);
                } else if (sub == 1 || sub == 2) {
                    if (sub == 2 || this.hasSelection()) {
                        if (DesignerApp.getDesignerOrNull() != null) {
                            this.addTextRow(1, ResourceIds2.page203Step1Text, 0, 1, 0, true, textPaint, DesignerApp.getDesignerOrNull().getPageEditor().getPage203Control());
                        }
                    } else if (DesignerApp.getDesignerOrNull() != null) {
                        this.addMessage(1, DesignerApp.getDesignerOrNull().getPageEditor().getSelectionHint(), 1, 203, textPaint);
                    }
                }
                return;
            case 204:
                this.section = 1;
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page204Title, textPaint);
                } else if (sub == 0) {
                    // Trace: `addWarning(1, 200)` builds a panel whose button targets 200/0. Since
                    // 200 with sub 0 is in `addAction`'s done set, the button reads Done and
                    // returns to the page 200 list.
                    if (!Entitlements.isPurchaseAllowed()) {
                        this.addWarning(1, 200, textPaint);
                        return;
                    }
                    this.addRowItems(1, ResourceIds2.commonIntroText, 0, 204, 1, DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), true, true, textPaint);
                } else if (sub == 1 || sub == 2) {
                    if (sub == 2 || this.hasSelection()) {
                        this.addTextRow(1, ResourceIds2.page204Step1Text, 0, 1, 0, true, textPaint, DesignerApp.getDesignerOrNull().getPageEditor().getPage204Control());
                    } else if (DesignerApp.getDesignerOrNull() != null) {
                        this.addMessage(1, DesignerApp.getDesignerOrNull().getPageEditor().getSelectionHint(), 1, 204, textPaint);
                    }
                }
                return;
            case 205:
                this.section = 1;
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page205Title, textPaint);
                } else if (sub == 0) {
                    this.addRowItems(1, ResourceIds2.commonIntroText, 0, 205, 1, DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), true, true, textPaint);
                } else if (sub == 1 || sub == 2) {
                    // Unlike pages 201 to 204 and 207, this page checks for a label, not a
                    // selection, and highlights the label control as well.
                    if (sub == 2 || this.hasLabel()) {
                        this.addTextRow(1, ResourceIds2.page205Step1Text, 0, 1, 0, true, textPaint, DesignerApp.getDesignerOrNull().getPageEditor().getLabelControl(), DesignerApp.getDesignerOrNull().getPageEditor().getPage205Control());
                    } else if (DesignerApp.getDesignerOrNull() != null) {
                        this.addMessage(1, DesignerApp.getDesignerOrNull().getPageEditor().getLabelHint(), 1, 205, textPaint);
                    }
                }
                return;
            case 206:
                this.section = 1;
                // There is no title branch here, so sub -1 yields no rows, only `section` 1.
                if (sub == 0) {
                    this.addRowItems(1, ResourceIds2.commonIntroText, 0, 206, 1, DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), true, true, textPaint);
                } else if (sub == 1) {
                    this.handled = true;
                    // Unlike most message fallbacks, this one also requires the page editor and
                    // its export hint to exist before showing anything.
                    if (this.hasExport()) {
                        // The option waits on code 41 and stores 206/2 as next page and step.
                        this.addOption(1, ResourceIds2.page206Step1Text, DesignerApp.getDesignerOrNull().getPageEditor().getOptionControl(), 206, 2, 41, textPaint);
                    } else if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor() != null && DesignerApp.getDesignerOrNull().getPageEditor().getExportHint() != null) {
                        this.addMessage(1, DesignerApp.getDesignerOrNull().getPageEditor().getExportHint(), 1, 206, textPaint);
                    }
                } else if (sub == 2) {
                    // The text differs with purchase availability, while the highlighted scroll
                    // view and the Done button to 1/0 stay the same.
                    if (Entitlements.isPurchaseAllowed()) {
                        this.addItems(ResourceIds2.page206Step2ProText, 1, 0, textPaint, true, KeyColorPicker.getScrollView());
                    } else {
                        this.addItems(ResourceIds2.page206Step2Text, 1, 0, textPaint, true, KeyColorPicker.getScrollView());
                    }
                    this.anchorView = KeyColorPicker.getColorRoot();
                    this.changed = true;
                }
                return;
            case 207:
                this.section = 1;
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page207Title, textPaint);
                } else if (sub == 0) {
                    this.addRowItems(1, ResourceIds2.commonIntroText, 0, 207, 1, DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), true, true, textPaint);
                } else if (sub == 1 || sub == 2) {
                    if (sub == 2 || this.hasSelection()) {
                        if (DesignerApp.getDesignerOrNull() != null) {
                            this.addTextRow(1, ResourceIds2.page207Step1Text, 0, 1, 0, true, textPaint, DesignerApp.getDesignerOrNull().getPageEditor().getPage207Control(), Entitlements.isPurchaseAllowed() ? DesignerApp.getDesignerOrNull().getPageEditor().getPage207ExtraControl() : null);
                        }
                    } else if (DesignerApp.getDesignerOrNull() != null) {
                        this.addMessage(1, DesignerApp.getDesignerOrNull().getPageEditor().getSelectionHint(), 1, 207, textPaint);
                    }
                }
                return;
            case 208: {
                // Local alias for `this.rows`, used where extra buttons are appended to the first
                // panel.
                List rows = this.rows;
                this.section = 1;
                if (sub == 0) {
                    // The same gate as 106/0: a pro-required panel with a Done button to the main
                    // menu.
                    if (!Entitlements.isPurchaseAllowed()) {
                        this.addWarning(0, 1, textPaint);
                        return;
                    }
                    this.addRowItems(1, ResourceIds2.commonIntroText, 0, 208, 1, DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), true, true, textPaint);
                } else if (sub == 1) {
                    this.handled = true;
                    if (this.hasExport()) {
                        // Sub -1 leaves the panel without a default button, so the two branch
                        // buttons (208/2 and 208/10) are the only ones. `alignButtons` and a
                        // second `layout` run after they are added.
                        this.addRowItems(-1, ResourceIds2.page208Step1Text, 0, 208, -1, null, null, false, false, textPaint);
                        ((InfoBox) rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage208Step2, 208, 2, textPaint, true));
                        ((InfoBox) rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage208Step10, 208, 10, textPaint, true));
                        ((InfoBox) rows.get(0)).alignButtons();
                        ((InfoBox) rows.get(0)).layout();
                    } else if (DesignerApp.getDesignerOrNull() != null) {
                        this.addMessage(1, DesignerApp.getDesignerOrNull().getPageEditor().getExportHint(), 1, 208, textPaint);
                    }
                } else if (sub == 2) {
                    // Waits on code 41 and stores 208/3 as next page and step.
                    this.addOption(1, ResourceIds2.page208OptionText, DesignerApp.getDesignerOrNull().getPageEditor().getOptionControl(), 208, 3, 41, textPaint);
                } else if (sub == 3) {
                    this.handled = true;
                    // The Next button leads to 208/4, which checks the picker's mode. The open
                    // picker's mode options are highlighted.
                    this.addItems(ResourceIds2.page208ProgressText, 208, 4, textPaint, true, KeyColorPicker.getScrollView(), KeyColorPicker.getOpenPicker().getModeOptions());
                    this.anchorView = KeyColorPicker.getColorRoot();
                } else if (sub == 4) {
                    // This stays on 208/4 while a picker is open with a selected mode key other
                    // than 3. The boxed key is unboxed for the comparison. With no picker open,
                    // the step falls to the finishing branch.
                    if (KeyColorPicker.getOpenPicker() != null
                            && (Integer) KeyColorPicker.getOpenPicker().getModeOptions().getSelectedItem().key != 3) {
                        this.handled = true;
                        this.addItems(ResourceIds2.page208ProgressText, 208, 4, textPaint, true, KeyColorPicker.getScrollView(), KeyColorPicker.getOpenPicker().getModeOptions());
                        this.anchorView = KeyColorPicker.getColorRoot();
                    } else {
                        // A null gradient row is skipped by `addItems`. The panel gets Done to
                        // 1/0, and then a second button to 107/0 is appended and laid out again.
                        this.addItems(ResourceIds2.page208DoneText, 1, 0, textPaint, false, KeyColorPicker.getScrollView(), KeyColorPicker.getOpenPicker() != null ? KeyColorPicker.getOpenPicker().getGradientStartRow() : null);
                        this.anchorView = KeyColorPicker.getColorRoot();
                        this.changed = true;
                        ((InfoBox) rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage107, 107, 0, textPaint, true));
                        ((InfoBox) rows.get(0)).alignButtons();
                        ((InfoBox) rows.get(0)).layout();
                    }
                } else if (sub == 10) {
                    // `addOption` stores 206 and -1. The two assignments after it replace that
                    // pair with 208/11, so their order matters.
                    this.addOption(1, ResourceIds2.page208OptionText, DesignerApp.getDesignerOrNull().getPageEditor().getSecondOptionControl(), 206, -1, 43, textPaint);
                    this.nextCode = 208;
                    this.nextIndex = 11;
                } else if (sub == 11) {
                    this.handled = true;
                    // Action -1 means no button. The step waits for code 43 with 208/12 as next
                    // page and step, and highlights the settings page's editor view.
                    this.addItems(ResourceIds2.page208Step11Text, -1, -1, textPaint, true, DesignerApp.getDesignerOrNull().getPageSettings().getScrollView(), DesignerApp.getDesignerOrNull().getPageSettings().getEditorView());
                    this.anchorView = DesignerApp.getDesignerOrNull().getPageSettings().getView();
                    this.nextCode = 208;
                    this.nextIndex = 12;
                    this.nextCodes = new ArrayList() {{
                        add(43);
                    }};
                } else if (sub == 12) {
                    this.handled = true;
                    // With no picker open yet, step 11 is rebuilt pointing at 208/12 again. Once
                    // one is open, the progress panel leads to 208/13.
                    if (KeyColorPicker.getOpenPicker() == null) {
                        this.addItems(ResourceIds2.page208Step11Text, -1, -1, textPaint, true, DesignerApp.getDesignerOrNull().getPageSettings().getScrollView(), DesignerApp.getDesignerOrNull().getPageSettings().getEditorView());
                        this.anchorView = DesignerApp.getDesignerOrNull().getPageSettings().getView();
                        this.nextCode = 208;
                        this.nextIndex = 12;
                        this.nextCodes = new ArrayList() {{
                            add(43);
                        }};
                    } else {
                        this.addItems(ResourceIds2.page208ProgressText, 208, 13, textPaint, true, KeyColorPicker.getScrollView(), KeyColorPicker.getOpenPicker().getModeOptions());
                        this.anchorView = KeyColorPicker.getColorRoot();
                        this.nextCode = 208;
                        this.nextIndex = 13;
                    }
                } else if (sub == 13) {
                    // Same mode-3 loop as 208/4, but repeating on 208/13.
                    if (KeyColorPicker.getOpenPicker() != null
                            && (Integer) KeyColorPicker.getOpenPicker().getModeOptions().getSelectedItem().key != 3) {
                        this.handled = true;
                        this.addItems(ResourceIds2.page208ProgressText, 208, 13, textPaint, true, KeyColorPicker.getScrollView(), KeyColorPicker.getOpenPicker().getModeOptions());
                        this.anchorView = KeyColorPicker.getColorRoot();
                    } else {
                        this.addItems(ResourceIds2.page208DoneText, 1, 0, textPaint, false, KeyColorPicker.getScrollView(), KeyColorPicker.getOpenPicker() != null ? KeyColorPicker.getOpenPicker().getGradientStartRow() : null);
                        this.anchorView = KeyColorPicker.getColorRoot();
                        this.changed = true;
                        ((InfoBox) rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage107, 107, 0, textPaint, true));
                        ((InfoBox) rows.get(0)).alignButtons();
                        ((InfoBox) rows.get(0)).layout();
                    }
                }
                return;
            }
            case 209: {
                List items = this.items;
                this.section = 1;
                if (sub == 0) {
                    this.addRowItems(1, ResourceIds2.commonIntroText, 0, 209, 1, DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), true, true, textPaint);
                } else if (sub == 1) {
                    if (this.hasExport()) {
                        // Both button highlights are added before `addOption`, so they come ahead
                        // of the tab and option highlights in `items`.
                        items.add(new Highlight(DesignerApp.getDesignerOrNull().getPageEditor().getFirstButton().getView()));
                        items.add(new Highlight(DesignerApp.getDesignerOrNull().getPageEditor().getSecondButton().getView()));
                        // `addOption` stores 206 and -1, which the next two lines override with
                        // 209/2.
                        this.addOption(1, ResourceIds2.page209Step1Text, DesignerApp.getDesignerOrNull().getPageEditor().getSecondOptionControl(), 206, -1, 43, textPaint);
                        this.nextCode = 209;
                        this.nextIndex = 2;
                    } else if (DesignerApp.getDesignerOrNull() != null) {
                        this.addMessage(1, DesignerApp.getDesignerOrNull().getPageEditor().getExportHint(), 1, 209, textPaint);
                    }
                } else if (sub == 2) {
                    // actionSub -1 is not 0, so `addItems` labels the button Next, with target
                    // 1/-1.
                    this.addItems(ResourceIds2.page209Step2Text, 1, -1, textPaint, true, KeyColorPicker.getScrollView());
                    this.anchorView = DesignerApp.getDesignerOrNull().getPageSettings().getView();
                    this.changed = true;
                }
                return;
            }
            case 300: {
                // Entry 320 appears only when `DesignerApp.hasVoiceInput()` is true. Every other
                // entry is always listed.
                this.section = 2;
                InfoBox row = new InfoBox(MenuMetrics.getMargin(), Screen.getMenuTop(), MenuMetrics.getWidth(), MenuMetrics.getHeight());
                row.add(new InfoBoxEntry(StringResources.getString2(ResourceIds2.page300Title).replace("…", "") + ":", titlePaint));
                row.add(new InfoBoxEntry(labelRes(301), 301, textPaint));
                row.add(new InfoBoxEntry(labelRes(306), 306, textPaint));
                row.add(new InfoBoxEntry(labelRes(307), 307, textPaint));
                row.add(new InfoBoxEntry(labelRes(308), 308, textPaint));
                row.add(new InfoBoxEntry(labelRes(309), 309, textPaint));
                row.add(new InfoBoxEntry(labelRes(303), 303, textPaint));
                row.add(new InfoBoxEntry(labelRes(304), 304, textPaint));
                row.add(new InfoBoxEntry(labelRes(310), 310, textPaint));
                row.add(new InfoBoxEntry(labelRes(311), 311, textPaint));
                row.add(new InfoBoxEntry(labelRes(312), 312, textPaint));
                row.add(new InfoBoxEntry(labelRes(324), 324, textPaint));
                row.add(new InfoBoxEntry(labelRes(305), 305, textPaint));
                row.add(new InfoBoxEntry(labelRes(316), 316, textPaint));
                row.add(new InfoBoxEntry(labelRes(317), 317, textPaint));
                row.add(new InfoBoxEntry(labelRes(318), 318, textPaint));
                row.add(new InfoBoxEntry(labelRes(319), 319, textPaint));
                if (DesignerApp.hasVoiceInput()) {
                    row.add(new InfoBoxEntry(labelRes(320), 320, textPaint));
                }
                row.add(new InfoBoxEntry(labelRes(321), 321, textPaint));
                row.add(new InfoBoxEntry(labelRes(322), 322, textPaint));
                row.add(new InfoBoxEntry(labelRes(323), 323, textPaint));
                row.add(new InfoBoxEntry(labelRes(315), 315, textPaint));
                row.layout();
                this.rows.add(row);
                return;
            }
            case 301:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page301Title, textPaint);
                } else if (sub == 0) {
                    // Row editor intro. Type 2 highlights tab 2, and the row preview is both the
                    // value and the anchor. Next leads to 301/1.
                    this.addRowItems(2, ResourceIds2.commonIntroText, 0, 301, 1, DesignerApp.getDesignerOrNull().getPageEditor().getRowPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getRowPreview(), true, true, textPaint);
                } else if (sub == 1) {
                    // Shared subpanel text, waiting and leading to 301/2.
                    this.addSubPanel(ResourceIds2.commonPanelText, 301, 2, textPaint);
                } else if (sub == 2 || sub == 3) {
                    // Sub 3 skips the row check, the same pattern as the 20x pages.
                    if (sub == 3 || this.hasRows()) {
                        if (DesignerApp.getDesignerOrNull() != null) {
                            this.addTextRow(2, ResourceIds2.page301Step2Text, 0, 1, 0, true, textPaint, DesignerApp.getDesignerOrNull().getPageEditor().getPage301Control(), DesignerApp.getDesignerOrNull().getPageEditor().getPage301ExtraControl());
                        }
                    } else if (DesignerApp.getDesignerOrNull() != null) {
                        // Message type 2 sets `section` to 2 and stores 301/2 so the check runs
                        // again.
                        this.addMessage(2, DesignerApp.getDesignerOrNull().getPageEditor().getRowHint(), 2, 301, textPaint);
                    }
                }
                return;
            case 303:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page303Title, textPaint);
                } else if (sub == 5) {
                    // Sub 5 asks for a function type and moves on to 303/6. `scrollView` and
                    // `anchorView` are both set before `addItems`, which only replaces
                    // `scrollView`.
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.addItems(ResourceIds2.page303Step5Text, 303, 6, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                } else if (sub == 6) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.handled = true;
                    // 303/6 shows the done text only when the dialog's function type is 1.
                    // Otherwise it rebuilds step 5, still pointing at 303/6, so the step repeats
                    // until that type is chosen.
                    if (KeyboardEditorDialog.getFunctionType() == 1) {
                        this.addItems(ResourceIds2.page303DoneText, 1, 0, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getOutputField());
                    } else {
                        this.addItems(ResourceIds2.page303Step5Text, 303, 6, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                    }
                } else if (sub >= 0 && sub <= 4) {
                    // Subs 0 to 4 use the shared sequence of `addStepRows` with x1 false, so step
                    // 4's own Next button leads to 303/5.
                    this.addStepRows(mode, false, textPaint);
                }
                return;
            case 304:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page304Title, textPaint);
                } else if (sub == 5) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.addItems(ResourceIds2.page304Step5Text, 304, 6, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                } else if (sub == 6) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.handled = true;
                    // Same check-and-repeat as 303/6, waiting for function type 4 and then
                    // highlighting the delete spinner.
                    if (KeyboardEditorDialog.getFunctionType() == 4) {
                        this.addItems(ResourceIds2.page304DoneText, 1, 0, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getDeleteSpinner());
                    } else {
                        this.addItems(ResourceIds2.page304Step5Text, 304, 6, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                    }
                } else if (sub >= 0 && sub <= 4) {
                    // x1 true: step 4 gets its button through an added hint and a Next button
                    // instead of through `addItems`.
                    this.addStepRows(mode, true, textPaint);
                }
                return;
            case 305:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page305Title, textPaint);
                } else if (sub == 0) {
                    this.addRowItems(2, ResourceIds2.commonIntroText, 0, 305, 1, DesignerApp.getDesignerOrNull().getPageEditor().getRowPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getRowPreview(), true, true, textPaint);
                } else if (sub == 1) {
                    // Because `subId` is 1, `addRowForSub` builds the second text with the second
                    // row preview, leading to 305/2.
                    this.addRowForSub(305, false, textPaint);
                } else if (sub == 2) {
                    this.addSubPanel(ResourceIds2.commonPanelText, 305, 3, textPaint);
                } else if (sub == 3) {
                    // `addLinks` highlights tab 2 and up to six editor controls, then stores 305/4
                    // with six waiting codes.
                    this.addLinks(2, ResourceIds2.commonLinksText, 305, 4, textPaint);
                } else if (sub == 4) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.addItems(ResourceIds2.commonListText, 305, 5, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getLabelField());
                } else if (sub == 5) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.addItems(ResourceIds2.page305Step5Text, 305, 6, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                } else if (sub == 6) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.handled = true;
                    // Type 2 completes the page and highlights the return-after-press checkbox and
                    // the key target spinner. Any other type loops on 305/6.
                    if (KeyboardEditorDialog.getFunctionType() == 2) {
                        this.addItems(ResourceIds2.page305DoneText, 1, 0, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getReturnAfterPressCheckBox(), KeyboardEditorDialog.getKeyTargetSpinner());
                    } else {
                        this.addItems(ResourceIds2.page305Step5Text, 305, 6, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                    }
                }
                return;
            case 306:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page306Title, textPaint);
                } else if (sub == 0) {
                    this.addRowItems(2, ResourceIds2.commonIntroText, 0, 306, 1, DesignerApp.getDesignerOrNull().getPageEditor().getRowPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getRowPreview(), true, true, textPaint);
                } else if (sub == 1) {
                    // Id 1 with sub 0 gives Done. The keyboard view is highlighted and the
                    // keyboard-area target becomes the only extra code.
                    this.addRowItems(2, ResourceIds2.page306Step1Text, 2, 1, 0, DesignerApp.getDesignerOrNull().getKeyboardView(), null, true, true, textPaint);
                    this.codes = new ArrayList() {{
                        add(ResourceIds.keyboardAreaTarget);
                    }};
                }
                return;
            case 307: {
                List items = this.items;
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page307Title, textPaint);
                } else if (sub == 0) {
                    this.addRowItems(2, ResourceIds2.commonIntroText, 0, 307, 1, DesignerApp.getDesignerOrNull().getPageEditor().getRowPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getRowPreview(), true, true, textPaint);
                } else if (sub == 1) {
                    // `isStep307Done` returns false, so subId is 2 and the panel carries a Next
                    // button to 307/2 while also waiting for code 21 with the same next pair.
                    this.addRowItems(2, ResourceIds2.page307Step1Text, 2, 307, isStep307Done() ? -1 : 2, DesignerApp.getDesignerOrNull().getKeyboardView(), null, true, true, textPaint);
                    this.nextCodes = new ArrayList() {{
                        add(21);
                    }};
                    this.nextCode = 307;
                    this.nextIndex = 2;
                    this.codes = new ArrayList() {{
                        add(ResourceIds.targetPage307Step1);
                    }};
                } else if (sub == 2) {
                    this.addRowItems(2, ResourceIds2.page307Step2Text, 2, 1, 0, DesignerApp.getDesignerOrNull().getKeyboardView(), null, true, true, textPaint);
                    // The main keyboard view gets a second highlight, flagged true, on top of the
                    // keyboard view passed to `addRowItems`.
                    items.add(new Highlight(KeyboardView.getViewById(ResourceIds.mainKeyboard), true));
                    this.codes = new ArrayList() {{
                        add(ResourceIds.targetPage307Step2);
                    }};
                }
                return;
            }
            case 308:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page308Title, textPaint);
                } else if (sub == 0 || sub == 1) {
                    // Subs 0 and 1 make the same call; `addRowForSub` tells them apart by the
                    // `subId` field.
                    this.addRowForSub(308, false, textPaint);
                } else if (sub == 2) {
                    // As with 307/1, `isStep308Done` is false, so the button leads to 308/3 and
                    // code 23 is awaited.
                    this.addRowItems(2, ResourceIds2.page308Step2Text, 2, 308, isStep308Done() ? -1 : 3, DesignerApp.getDesignerOrNull().getKeyboardView(), null, true, true, textPaint);
                    this.nextCodes = new ArrayList() {{
                        add(23);
                    }};
                    this.nextCode = 308;
                    this.nextIndex = 3;
                    this.codes = new ArrayList() {{
                        add(ResourceIds.targetPage308Step2);
                    }};
                } else if (sub == 3) {
                    this.addRowItems(2, ResourceIds2.page308Step3Text, 2, 1, 0, DesignerApp.getDesignerOrNull().getKeyboardView(), null, true, true, textPaint);
                    this.items.add(new Highlight(KeyboardView.getViewById(ResourceIds.mainKeyboard), true));
                    this.codes = new ArrayList() {{
                        add(ResourceIds.targetPage308Step3);
                    }};
                }
                return;
            case 309:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page309Title, textPaint);
                } else if (sub == 0) {
                    this.addRowItems(1, ResourceIds2.commonIntroText, 0, 309, 1, DesignerApp.getDesignerOrNull().getPageEditor().getRowPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getRowPreview(), true, true, textPaint);
                } else if (sub == 1) {
                    this.addSubPanel(ResourceIds2.commonPanelText, 309, 2, textPaint);
                } else if (sub == 2) {
                    // The extra code is stored even when the row is skipped.
                    if (DesignerApp.getDesignerOrNull() != null) {
                        this.addRowItems(2, ResourceIds2.page309Step2Text, 2, 1, 0, DesignerApp.getDesignerOrNull().getKeyboardView(), null, true, true, textPaint);
                    }
                    this.codes = new ArrayList() {{
                        add(ResourceIds.targetPage309);
                    }};
                }
                return;
            case 310:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page310Title, textPaint);
                } else if (sub == 5) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    // Page 310 ends at step 5 with Done to 1/0 instead of a sub 6 check.
                    this.addItems(ResourceIds2.page310Step5Text, 1, 0, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                } else if (sub >= 0 && sub <= 4) {
                    this.addStepRows(mode, true, textPaint);
                }
                return;
            case 311:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page311Title, textPaint);
                } else if (sub == 5) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.addItems(ResourceIds2.page311Step5Text, 311, 6, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                } else if (sub == 6) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.handled = true;
                    if (KeyboardEditorDialog.getFunctionType() == 14) {
                        this.addItems(ResourceIds2.page311DoneText, 1, 0, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getMarkSpinner());
                    } else {
                        this.addItems(ResourceIds2.page311Step5Text, 311, 6, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                    }
                } else if (sub >= 0 && sub <= 4) {
                    this.addStepRows(mode, false, textPaint);
                }
                return;
            case 312:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page312Title, textPaint);
                } else if (sub == 5) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.addItems(ResourceIds2.page312Step5Text, 312, 6, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                } else if (sub == 6) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.handled = true;
                    if (KeyboardEditorDialog.getFunctionType() == 8) {
                        this.addItems(ResourceIds2.page312DoneText, 1, 0, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getCursorMoveSpinner());
                    } else {
                        this.addItems(ResourceIds2.page312Step5Text, 312, 6, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                    }
                } else if (sub >= 0 && sub <= 4) {
                    this.addStepRows(mode, true, textPaint);
                }
                return;
            case 315:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page315Title, textPaint);
                } else if (sub == 5) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.addItems(ResourceIds2.page315Step5Text, 315, 6, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                } else if (sub == 6) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.handled = true;
                    if (KeyboardEditorDialog.getFunctionType() == 6) {
                        this.addItems(ResourceIds2.page315DoneText, 1, 0, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getMode6Spinner());
                    } else {
                        this.addItems(ResourceIds2.page315Step5Text, 315, 6, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                    }
                } else if (sub >= 0 && sub <= 4) {
                    this.addStepRows(mode, true, textPaint);
                }
                return;
            case 316:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page316Title, textPaint);
                } else if (sub == 5) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.addItems(ResourceIds2.page316Step5Text, 1, 0, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                } else if (sub == 0 && !Entitlements.isPurchaseAllowed()) {
                    this.addWarning(0, 1, textPaint);
                } else if (sub >= 0 && sub <= 4) {
                    this.addStepRows(mode, false, textPaint);
                }
                return;
            case 317:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page317Title, textPaint);
                } else if (sub == 5) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.addItems(ResourceIds2.page317Step5Text, 317, 6, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                } else if (sub == 6) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.handled = true;
                    if (KeyboardEditorDialog.getFunctionType() == 20) {
                        this.addItems(ResourceIds2.page317DoneText, 1, 0, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getMode20Spinner());
                    } else {
                        this.addItems(ResourceIds2.page317Step5Text, 317, 6, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                    }
                } else if (sub == 0 && !Entitlements.isPremium()) {
                    this.addNotice(0, 1, textPaint);
                } else if (sub >= 0 && sub <= 4) {
                    this.addStepRows(mode, false, textPaint);
                }
                return;
            case 318:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page318Title, textPaint);
                } else if (sub == 5) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.addItems(ResourceIds2.page318Step5Text, 318, 6, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                } else if (sub == 6) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.handled = true;
                    if (KeyboardEditorDialog.getFunctionType() == 24) {
                        this.addItems(ResourceIds2.page318DoneText, 1, 0, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getMode24Spinner());
                    } else {
                        this.addItems(ResourceIds2.page318Step5Text, 318, 6, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                    }
                } else if (sub == 0 && !Entitlements.isPremium()) {
                    this.addNotice(0, 1, textPaint);
                } else if (sub >= 0 && sub <= 4) {
                    this.addStepRows(mode, false, textPaint);
                }
                return;
            case 319:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page319Title, textPaint);
                } else if (sub == 5) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.addItems(ResourceIds2.page319Step5Text, 319, 6, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                } else if (sub == 6) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.handled = true;
                    if (KeyboardEditorDialog.getFunctionType() == 23) {
                        this.addItems(ResourceIds2.page319DoneText, 1, 0, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getMode23Spinner());
                    } else {
                        this.addItems(ResourceIds2.page319Step5Text, 319, 6, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                    }
                } else if (sub == 0 && !Entitlements.isPremium()) {
                    this.addNotice(0, 1, textPaint);
                } else if (sub >= 0 && sub <= 4) {
                    this.addStepRows(mode, false, textPaint);
                }
                return;
            case 320:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page320Title, textPaint);
                } else if (sub == 5) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.addItems(ResourceIds2.page320Step5Text, 1, 0, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                } else if (sub == 0 && !Entitlements.isPremium()) {
                    this.addNotice(0, 1, textPaint);
                } else if (sub >= 0 && sub <= 4) {
                    this.addStepRows(mode, false, textPaint);
                }
                return;
            case 321:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page321Title, textPaint);
                } else if (sub == 5) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.addItems(ResourceIds2.page321Step5Text, 1, 0, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                } else if (sub == 0 && !Entitlements.isPremium()) {
                    this.addNotice(0, 1, textPaint);
                } else if (sub >= 0 && sub <= 4) {
                    this.addStepRows(mode, false, textPaint);
                }
                return;
            case 322:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page322Title, textPaint);
                } else if (sub == 5) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.addItems(ResourceIds2.page322Step5Text, 322, 6, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                } else if (sub == 6) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.handled = true;
                    if (KeyboardEditorDialog.getFunctionType() == 29) {
                        this.addItems(ResourceIds2.page322DoneText, 1, 0, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getMode29Spinner());
                    } else {
                        this.addItems(ResourceIds2.page322Step5Text, 322, 6, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                    }
                } else if (sub == 0 && !Entitlements.isPremium()) {
                    this.addNotice(0, 1, textPaint);
                } else if (sub >= 0 && sub <= 4) {
                    this.addStepRows(mode, false, textPaint);
                }
                return;
            case 323:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page323Title, textPaint);
                } else if (sub == 5) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.addItems(ResourceIds2.page323Step5Text, 1, 0, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                } else if (sub == 0 && !Entitlements.isPremium()) {
                    this.addNotice(0, 1, textPaint);
                } else if (sub >= 0 && sub <= 4) {
                    this.addStepRows(mode, false, textPaint);
                }
                return;
            case 324:
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page324Title, textPaint);
                } else if (sub == 5) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    this.addItems(ResourceIds2.page324Step5Text, 1, 0, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner());
                } else if (sub >= 0 && sub <= 4) {
                    this.addStepRows(mode, false, textPaint);
                }
                return;
            case 400: {
                this.section = 0;
                InfoBox row = new InfoBox(MenuMetrics.getMargin(), Screen.getMenuTop(), MenuMetrics.getWidth(), MenuMetrics.getHeight());
                row.add(new InfoBoxEntry(StringResources.getString2(ResourceIds2.page400Title).replace("…", "") + ":", titlePaint));
                // Entries 404, 405 and 406 appear only when purchases are not allowed, and they
                // come before 401 to 403.
                if (!Entitlements.isPurchaseAllowed()) {
                    row.add(new InfoBoxEntry(labelRes(404), 404, 0, textPaint));
                    row.add(new InfoBoxEntry(labelRes(405), 405, 0, textPaint));
                    row.add(new InfoBoxEntry(labelRes(406), 406, 0, textPaint));
                }
                row.add(new InfoBoxEntry(labelRes(401), 401, 0, textPaint));
                row.add(new InfoBoxEntry(labelRes(402), 402, 0, textPaint));
                row.add(new InfoBoxEntry(labelRes(403), 403, 0, textPaint));
                row.layout();
                this.rows.add(row);
                return;
            }
            case 401:
                this.addTextRow(-1, ResourceIds2.page401Text, 3, 1, 0, true, textPaint);
                return;
            case 402:
                this.addTextRow(-1, ResourceIds2.page402Text, 3, 1, 0, true, textPaint);
                return;
            case 403:
                this.addTextRow(-1, ResourceIds2.page403Text, 3, 1, 0, true, textPaint);
                return;
            case 404:
                this.addTextRow(-1, ResourceIds2.page404Text, 3, 1, 0, true, textPaint);
                return;
            case 405:
                this.addTextRow(-1, ResourceIds2.page405Text, 3, 1, 0, true, textPaint);
                return;
            case 406:
                this.addTextRow(-1, ResourceIds2.page406Text, 3, 1, 0, true, textPaint);
                return;
            case 500:
                // `handled` is set before the checks, so it holds for all three outcomes.
                this.handled = true;
                // The checks run in order: not enabled, then not default. Each of the first two
                // panels leads back to 500/0, so the page re-checks after the user acts.
                if (!FileUtils.isKeyboardInputMethodEnabled()) {
                    this.addTextRow(UIControls.getPageIndexLayers(), ResourceIds2.keyboardNotEnabledText, 4, 500, 0, true, textPaint, DesignerApp.getDesignerOrNull().getPageLayers().getEnableControl());
                } else if (!FileUtils.isDefaultInputMethod()) {
                    this.addTextRow(UIControls.getPageIndexLayers(), ResourceIds2.keyboardNotSelectedText, 4, 500, 0, true, textPaint, DesignerApp.getDesignerOrNull().getPageLayers().getSelectControl());
                } else {
                    // Only when both checks pass does the done text appear, with a Done button and
                    // resetable false.
                    this.addTextRow(-1, ResourceIds2.page500DoneText, 3, 1, 0, false, textPaint);
                }
                return;
            case 600:
                this.handled = true;
                // Step 0 uses row type 5 (the full width, top third of the screen) and leads to
                // 600/1.
                if (sub == 0) {
                    this.addTextRow(-1, ResourceIds2.page600Step0Text, 5, 600, 1, true, textPaint);
                } else if (sub == 1) {
                    // Showing the assistant happens during construction, before the panel exists.
                    AssistantControl.show();
                    // Sub -1 means no default button. The two buttons below lead to 600/3 and
                    // 600/2, and are aligned and laid out after being added.
                    this.addTextRow(-1, ResourceIds2.page600Step1Text, 5, -1, -1, true, textPaint);
                    ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage600Step3, 600, 3, textPaint, true));
                    ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage600Step2, 600, 2, textPaint, true));
                    ((InfoBox) this.rows.get(0)).alignButtons();
                    ((InfoBox) this.rows.get(0)).layout();
                } else if (sub == 2 || sub == 3) {
                    // Only sub 2 clears the visited-page list; sub 3 keeps it. Both hide the
                    // assistant and lead to 600/4.
                    if (sub == 2) {
                        resetAssistant();
                    }
                    AssistantControl.hide();
                    this.addTextRow(-1, ResourceIds2.page600Step2Text, 5, 600, 4, true, textPaint);
                } else if (sub == 4) {
                    // Sub 4 only opens the assistant view and builds no panel, so `rows` stays
                    // empty.
                    KeyboardView.getViewById(ResourceIds.keyboardView).getAssistantView().open();
                }
                return;
            case 2000:
                // Row type 0 with sub -1: a text panel with no button, and with resetable false.
                this.addTextRow(-1, ResourceIds2.page2000Text, 0, -1, -1, false, textPaint);
                return;
            case 700: {
                // This menu uses the home page index, not a fixed tab number.
                this.section = UIControls.getPageIndexHome();
                // Building this menu writes the edit-mode setting as a side effect.
                KeyboardDatabase.setSetting(KeyboardDatabase.EDIT_MODE_KEY, "1");
                InfoBox row = new InfoBox(MenuMetrics.getMargin(), Screen.getMenuTop(), MenuMetrics.getWidth(), MenuMetrics.getHeight());
                row.add(new InfoBoxEntry(StringResources.getString2(ResourceIds2.page700Title).replace("…", "") + ":", titlePaint));
                row.add(new InfoBoxEntry(labelRes(701), 701, textPaint));
                row.add(new InfoBoxEntry(labelRes(702), 702, textPaint));
                row.add(new InfoBoxEntry(labelRes(703), 703, textPaint));
                // Entries 704 and 705 need a current layout that has widgets. Each is tested
                // separately, with the same condition.
                if (KeyboardDatabase.getCurrentLayout() != null && KeyboardDatabase.getCurrentLayout().hasWidgets()) {
                    row.add(new InfoBoxEntry(labelRes(704), 704, textPaint));
                }
                if (KeyboardDatabase.getCurrentLayout() != null && KeyboardDatabase.getCurrentLayout().hasWidgets()) {
                    row.add(new InfoBoxEntry(labelRes(705), 705, textPaint));
                }
                row.add(new InfoBoxEntry(labelRes(706), 706, textPaint));
                row.add(new InfoBoxEntry(labelRes(707), 707, textPaint));
                row.add(new InfoBoxEntry(labelRes(711), 711, textPaint));
                row.add(new InfoBoxEntry(labelRes(708), 708, textPaint));
                row.add(new InfoBoxEntry(labelRes(709), 709, textPaint));
                // Entry 710 is offered to premium users only.
                if (Entitlements.isPremium()) {
                    row.add(new InfoBoxEntry(labelRes(710), 710, textPaint));
                }
                row.layout();
                this.rows.add(row);
                return;
            }
            case 701:
                // The help page index is set first because sub 0's `addTextRow` reads
                // `this.section` as its type.
                this.section = UIControls.getPageIndexHelp();
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page701Title, textPaint);
                } else if (sub == 0) {
                    // Sub -1 suppresses the default button, so the two added buttons lead to 701/1
                    // and 701/2.
                    this.addTextRow(this.section, ResourceIds2.page701Step0Text, 3, 701, -1, true, textPaint);
                    ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage701Step1, 701, 1, textPaint, true));
                    ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage701, 701, 2, textPaint, true));
                    ((InfoBox) this.rows.get(0)).alignButtons();
                    ((InfoBox) this.rows.get(0)).layout();
                } else if (sub == 1) {
                    this.addTextRow(this.section, ResourceIds2.page701Step1Text, 6, 1, 0, true, textPaint, DesignerApp.getDesignerOrNull().getPageHelp().getCreateControl());
                } else if (sub == 2) {
                    // After the row is built, `removeButtons` clears any button entries. The step
                    // then advances on code 24 to 701/3, targeting the keyboard area.
                    this.addRowItems(this.section, ResourceIds2.page701Step2Text, 6, 701, -1, DesignerApp.getDesignerOrNull().getKeyboardView(), null, true, true, textPaint);
                    ((InfoBox) this.rows.get(0)).removeButtons();
                    this.nextCodes = new ArrayList() {{
                        add(24);
                    }};
                    this.nextCode = 701;
                    this.nextIndex = 3;
                    this.codes = new ArrayList() {{
                        add(ResourceIds.keyboardAreaTarget);
                    }};
                } else if (sub == 3) {
                    // Row type 7 takes its height from the designer's top layout ratio. Buttons
                    // are added for 704/0, for 706/1 (premium only) and for Done.
                    this.addTextRow(this.section, ResourceIds2.page701Step3Text, 7, 1, -1, true, textPaint, DesignerApp.getDesignerOrNull().getPageHelp().getNameControl(), DesignerApp.getDesignerOrNull().getPageHelp().getPreviewControl());
                    ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage704, 704, 0, textPaint, true));
                    if (Entitlements.isPremium()) {
                        ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage706, 706, 1, textPaint, true));
                    }
                    ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonDone, 1, 0, textPaint, true));
                    ((InfoBox) this.rows.get(0)).alignButtons();
                    ((InfoBox) this.rows.get(0)).layout();
                }
                return;
            case 702:
                // Pages 702, 703, 708 and 709 share the same opening: an intro to X/1, then a
                // project control with no button waiting for code 147 and moving to X/2.
                this.section = UIControls.getPageIndexJson();
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page702Title, textPaint);
                } else if (sub == 0) {
                    this.addRowItems(1, ResourceIds2.commonIntroText, 0, 702, 1, DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), true, true, textPaint);
                } else if (sub == 1) {
                    this.addTextRow(this.section, ResourceIds2.commonProjectText, 0, -1, -1, true, textPaint, DesignerApp.getDesignerOrNull().getPageEditor().getProjectControl());
                    this.nextCodes = new ArrayList() {{
                        add(147);
                    }};
                    this.nextCode = 702;
                    this.nextIndex = 2;
                } else if (sub == 2) {
                    // The scroll and anchor come from the dialog manager's main dialog. The title
                    // row is highlighted, and code 148 leads to 702/3.
                    this.scrollView = KeyboardDialogManager.getMainScrollView();
                    this.anchorView = KeyboardDialogManager.getMainContentView();
                    this.addItems(ResourceIds2.page702Step2Text, -1, -1, textPaint, true, KeyboardDialogManager.getMainScrollView(), KeyboardDialogManager.getTitleRow());
                    this.nextCodes = new ArrayList() {{
                        add(148);
                    }};
                    this.nextCode = 702;
                    this.nextIndex = 3;
                } else if (sub == 3) {
                    // The final step switches to the layout dialog's scroll and content views and
                    // ends with Done to 1/0.
                    this.scrollView = KeyboardDialogManager.getLayoutScrollView();
                    this.anchorView = KeyboardDialogManager.getLayoutContentView();
                    this.addItems(ResourceIds2.page702Step3Text, 1, 0, textPaint, true, KeyboardDialogManager.getLayoutScrollView(), KeyboardDialogManager.getTypeSpinner());
                    this.changed = true;
                }
                return;
            case 703:
                this.section = UIControls.getPageIndexJson();
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page703Title, textPaint);
                } else if (sub == 0) {
                    this.addRowItems(1, ResourceIds2.commonIntroText, 0, 703, 1, DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), true, true, textPaint);
                } else if (sub == 1) {
                    this.addTextRow(this.section, ResourceIds2.commonProjectText, 0, -1, -1, true, textPaint, DesignerApp.getDesignerOrNull().getPageEditor().getProjectControl());
                    this.nextCodes = new ArrayList() {{
                        add(147);
                    }};
                    this.nextCode = 703;
                    this.nextIndex = 2;
                } else if (sub == 2) {
                    this.scrollView = KeyboardDialogManager.getMainScrollView();
                    this.anchorView = KeyboardDialogManager.getMainContentView();
                    // Like 702/2, but it highlights the description row and waits for code 151.
                    this.addItems(ResourceIds2.page703Step2Text, -1, -1, textPaint, true, KeyboardDialogManager.getMainScrollView(), KeyboardDialogManager.getDescriptionRow());
                    this.nextCodes = new ArrayList() {{
                        add(151);
                    }};
                    this.nextCode = 703;
                    this.nextIndex = 3;
                } else if (sub == 3) {
                    // The last step uses the style dialog and highlights its shift and alt
                    // options.
                    this.scrollView = KeyboardDialogManager.getStyleScrollView();
                    this.anchorView = KeyboardDialogManager.getStyleContentView();
                    this.addItems(ResourceIds2.page703Step3Text, 1, 0, textPaint, true, KeyboardDialogManager.getStyleScrollView(), KeyboardDialogManager.getShiftOption(), KeyboardDialogManager.getAltOption());
                    this.changed = true;
                }
                return;
            case 704:
                this.section = UIControls.getPageIndexLayers();
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page704Title, textPaint);
                } else if (sub == 0) {
                    // With no visible designs, the page offers 701/0 and Done, and skips every
                    // check below.
                    if (KeyboardDatabase.getVisibleDesigns().size() == 0) {
                        this.addStringRow(UIControls.getPageIndexHelp(), StringResources.formatResource(ResourceIds2.noProjectsText, KeyboardDatabase.getCurrentDesignName()), 3, -1, -1, false, textPaint);
                        ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage701, 701, 0, textPaint, true));
                        ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonDone, 1, 0, textPaint, true));
                        ((InfoBox) this.rows.get(0)).alignButtons();
                        ((InfoBox) this.rows.get(0)).layout();
                    } else {
                        this.handled = true;
                        // Every path past this point marks the page handled and writes the
                        // edit-mode setting.
                        KeyboardDatabase.setSetting(KeyboardDatabase.EDIT_MODE_KEY, "1");
                        // The checks run in this order, and the first failing one builds the
                        // panel. An empty layout is reported before setup, install or activation.
                        if (!FileUtils.isKeyboardInputMethodEnabled()) {
                            this.addTextRow(UIControls.getPageIndexLayers(), ResourceIds2.keyboardNotEnabledText, 4, 704, 0, true, textPaint, DesignerApp.getDesignerOrNull().getPageLayers().getEnableControl());
                        } else if (!FileUtils.isDefaultInputMethod()) {
                            this.addTextRow(UIControls.getPageIndexLayers(), ResourceIds2.keyboardNotSelectedText, 4, 704, 0, true, textPaint, DesignerApp.getDesignerOrNull().getPageLayers().getSelectControl());
                        } else if (KeyboardDatabase.getCurrentLayout() != null && KeyboardDatabase.getCurrentLayout().getKeyCount() == 0) {
                            // An empty layout is also handed to the editor page before the panel
                            // offers 702/1.
                            DesignerApp.getDesignerOrNull().getPageEditor().setProject(KeyboardDatabase.getCurrentLayout());
                            this.addTextRow(UIControls.getPageIndexJson(), ResourceIds2.emptyProjectText, 3, -1, -1, false, textPaint);
                            ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage702, 702, 1, textPaint, true));
                            ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonDone, 1, 0, textPaint, true));
                            ((InfoBox) this.rows.get(0)).alignButtons();
                            ((InfoBox) this.rows.get(0)).layout();
                        } else if (needsSetup()) {
                            // Reached only when the layout has keys. `needsSetup` is true for a
                            // current layout without widgets, and the panel then offers pages 708,
                            // 711, 701 and Done.
                            this.addStringRow(UIControls.getPageIndexJson(), StringResources.formatResource(ResourceIds2.setupNeededText, KeyboardDatabase.getCurrentDesignName()), 3, -1, -1, false, textPaint);
                            ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage708, 708, 1, textPaint, true));
                            ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage711, 711, 1, textPaint, true));
                            ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage701, 701, 1, textPaint, true));
                            ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonDone, 1, 0, textPaint, true));
                            ((InfoBox) this.rows.get(0)).alignButtons();
                            ((InfoBox) this.rows.get(0)).layout();
                        } else if (!isInstalled()) {
                            // The help page receives the enable instructions before the panel that
                            // highlights the install control and leads back to 704/0.
                            DesignerApp.getDesignerOrNull().getPageHelp().setInstructions(buildInstructions(false));
                            this.addStringRow(UIControls.getPageIndexHelp(), StringResources.formatResource(ResourceIds2.notInstalledText, KeyboardDatabase.getCurrentDesignName()), 0, 704, 0, false, textPaint, DesignerApp.getDesignerOrNull().getPageHelp().getInstallControl());
                        } else if (needsActivation()) {
                            DesignerApp.getDesignerOrNull().getPageHelp().setInstructions(buildInstructions(true));
                            this.addStringRow(UIControls.getPageIndexHelp(), StringResources.formatResource(ResourceIds2.activationNeededText, KeyboardDatabase.getCurrentDesignName()), 0, 704, 0, false, textPaint, DesignerApp.getDesignerOrNull().getPageHelp().getActivateControl());
                        } else {
                            // When every check passes, the done panel uses row type 7 and
                            // highlights the finish control.
                            this.addTextRow(this.section, ResourceIds2.page704DoneText, 7, 1, 0, true, textPaint, DesignerApp.getDesignerOrNull().getPageLayers().getFinishControl(), DesignerApp.getDesignerOrNull().getPageLayers().getFinishControl());
                        }
                    }
                }
                return;
            case 705:
                this.section = UIControls.getPageIndexLayers();
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page705Title, textPaint);
                } else if (sub == 0) {
                    // Page 705 repeats page 704's checks with 705 as the return page, and its done
                    // panel highlights the finish control once.
                    if (KeyboardDatabase.getVisibleDesigns().size() == 0) {
                        this.addStringRow(UIControls.getPageIndexHelp(), StringResources.formatResource(ResourceIds2.noProjectsText, KeyboardDatabase.getCurrentDesignName()), 3, -1, -1, false, textPaint);
                        ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage701, 701, 0, textPaint, true));
                        ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonDone, 1, 0, textPaint, true));
                        ((InfoBox) this.rows.get(0)).alignButtons();
                        ((InfoBox) this.rows.get(0)).layout();
                    } else {
                        this.handled = true;
                        KeyboardDatabase.setSetting(KeyboardDatabase.EDIT_MODE_KEY, "1");
                        if (!FileUtils.isKeyboardInputMethodEnabled()) {
                            this.addTextRow(UIControls.getPageIndexLayers(), ResourceIds2.keyboardNotEnabledText, 4, 705, 0, true, textPaint, DesignerApp.getDesignerOrNull().getPageLayers().getEnableControl());
                        } else if (!FileUtils.isDefaultInputMethod()) {
                            this.addTextRow(UIControls.getPageIndexLayers(), ResourceIds2.keyboardNotSelectedText, 4, 705, 0, true, textPaint, DesignerApp.getDesignerOrNull().getPageLayers().getSelectControl());
                        } else if (KeyboardDatabase.getCurrentLayout() != null && KeyboardDatabase.getCurrentLayout().getKeyCount() == 0) {
                            DesignerApp.getDesignerOrNull().getPageEditor().setProject(KeyboardDatabase.getCurrentLayout());
                            this.addTextRow(UIControls.getPageIndexJson(), ResourceIds2.emptyProjectText, 3, -1, -1, false, textPaint);
                            ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage702, 702, 1, textPaint, true));
                            ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonDone, 1, 0, textPaint, true));
                            ((InfoBox) this.rows.get(0)).alignButtons();
                            ((InfoBox) this.rows.get(0)).layout();
                        } else if (needsSetup()) {
                            this.addStringRow(UIControls.getPageIndexJson(), StringResources.formatResource(ResourceIds2.setupNeededText, KeyboardDatabase.getCurrentDesignName()), 3, -1, -1, false, textPaint);
                            ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage708, 708, 1, textPaint, true));
                            ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage711, 711, 1, textPaint, true));
                            ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage701, 701, 1, textPaint, true));
                            ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonDone, 1, 0, textPaint, true));
                            ((InfoBox) this.rows.get(0)).alignButtons();
                            ((InfoBox) this.rows.get(0)).layout();
                        } else if (!isInstalled()) {
                            DesignerApp.getDesignerOrNull().getPageHelp().setInstructions(buildInstructions(false));
                            this.addStringRow(UIControls.getPageIndexHelp(), StringResources.formatResource(ResourceIds2.notInstalledText, KeyboardDatabase.getCurrentDesignName()), 0, 705, 0, false, textPaint, DesignerApp.getDesignerOrNull().getPageHelp().getInstallControl());
                        } else if (needsActivation()) {
                            DesignerApp.getDesignerOrNull().getPageHelp().setInstructions(buildInstructions(true));
                            this.addStringRow(UIControls.getPageIndexHelp(), StringResources.formatResource(ResourceIds2.activationNeededText, KeyboardDatabase.getCurrentDesignName()), 0, 705, 0, false, textPaint, DesignerApp.getDesignerOrNull().getPageHelp().getActivateControl());
                        } else {
                            this.addTextRow(this.section, ResourceIds2.page705DoneText, 7, 1, 0, true, textPaint, DesignerApp.getDesignerOrNull().getPageLayers().getFinishControl());
                        }
                    }
                }
                return;
            case 706:
                this.section = UIControls.getPageIndexHelp();
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page706Title, textPaint);
                } else if (sub == 0) {
                    if (KeyboardDatabase.getVisibleDesigns().size() == 0) {
                        this.addStringRow(UIControls.getPageIndexHelp(), StringResources.formatResource(ResourceIds2.noProjectsText, KeyboardDatabase.getCurrentDesignName()), 3, -1, -1, false, textPaint);
                        ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage701, 701, 0, textPaint, true));
                        ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonDone, 1, 0, textPaint, true));
                        ((InfoBox) this.rows.get(0)).alignButtons();
                        ((InfoBox) this.rows.get(0)).layout();
                    } else {
                        // Row type 7 with the project list highlighted and a Next button to 706/1.
                        this.addTextRow(this.section, ResourceIds2.commonProjectListText, 7, 706, 1, true, textPaint, DesignerApp.getDesignerOrNull().getPageHelp().getListControl());
                    }
                } else if (sub == 1) {
                    // No button. The step waits for code 145 and then moves to 706/2.
                    this.addTextRow(this.section, ResourceIds2.page706Step1Text, 7, -1, -1, true, textPaint, DesignerApp.getDesignerOrNull().getPageHelp().getThemeControl());
                    this.nextCodes = new ArrayList() {{
                        add(145);
                    }};
                    this.nextCode = 706;
                    this.nextIndex = 2;
                } else if (sub == 2) {
                    // The design dialog's scroll view and root become the targets, and the Done
                    // button returns to the main menu.
                    this.scrollView = DesignDialogs.getMainScrollView();
                    this.anchorView = DesignDialogs.getMainDialogRoot();
                    this.addItems(ResourceIds2.page706Step2Text, 1, 0, textPaint, true, DesignDialogs.getMainScrollView());
                    this.changed = true;
                }
                return;
            case 707:
                this.section = UIControls.getPageIndexHelp();
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page707Title, textPaint);
                } else if (sub == 0) {
                    if (KeyboardDatabase.getVisibleDesigns().size() == 0) {
                        this.addStringRow(UIControls.getPageIndexHelp(), StringResources.formatResource(ResourceIds2.noProjectsText, KeyboardDatabase.getCurrentDesignName()), 3, -1, -1, false, textPaint);
                        ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage701, 701, 0, textPaint, true));
                        ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonDone, 1, 0, textPaint, true));
                        ((InfoBox) this.rows.get(0)).alignButtons();
                        ((InfoBox) this.rows.get(0)).layout();
                    } else {
                        this.addTextRow(this.section, ResourceIds2.commonProjectListText, 7, 707, 1, true, textPaint, DesignerApp.getDesignerOrNull().getPageHelp().getListControl());
                    }
                } else if (sub == 1) {
                    // The last step highlights the install control and ends with Done.
                    this.addTextRow(this.section, ResourceIds2.page707Step1Text, 7, 1, 0, true, textPaint, DesignerApp.getDesignerOrNull().getPageHelp().getInstallControl());
                }
                return;
            case 708:
                this.section = UIControls.getPageIndexJson();
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page708Title, textPaint);
                } else if (sub == 0) {
                    this.addRowItems(1, ResourceIds2.commonIntroText, 0, 708, 1, DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), true, true, textPaint);
                } else if (sub == 1) {
                    this.addTextRow(this.section, ResourceIds2.commonProjectText, 0, -1, -1, true, textPaint, DesignerApp.getDesignerOrNull().getPageEditor().getProjectControl());
                    this.nextCodes = new ArrayList() {{
                        add(147);
                    }};
                    this.nextCode = 708;
                    this.nextIndex = 2;
                } else if (sub == 2) {
                    this.scrollView = KeyboardDialogManager.getMainScrollView();
                    this.anchorView = KeyboardDialogManager.getMainContentView();
                    // The primary label in the main dialog is highlighted, and the step finishes
                    // with Done.
                    this.addItems(ResourceIds2.commonPreviewText, 1, 0, textPaint, true, KeyboardDialogManager.getMainScrollView(), KeyboardDialogManager.getPrimaryLabel());
                    this.changed = true;
                }
                return;
            case 709:
                this.section = UIControls.getPageIndexJson();
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page709Title, textPaint);
                } else if (sub == 0) {
                    this.addRowItems(1, ResourceIds2.commonIntroText, 0, 709, 1, DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getKeyPreview(), true, true, textPaint);
                } else if (sub == 1) {
                    this.addTextRow(this.section, ResourceIds2.commonProjectText, 0, -1, -1, true, textPaint, DesignerApp.getDesignerOrNull().getPageEditor().getProjectControl());
                    this.nextCodes = new ArrayList() {{
                        add(147);
                    }};
                    this.nextCode = 709;
                    this.nextIndex = 2;
                } else if (sub == 2) {
                    this.scrollView = KeyboardDialogManager.getMainScrollView();
                    this.anchorView = KeyboardDialogManager.getMainContentView();
                    // The size row is highlighted, and code 150 leads to 709/3 in the options
                    // dialog.
                    this.addItems(ResourceIds2.page709Step2Text, -1, -1, textPaint, true, KeyboardDialogManager.getMainScrollView(), KeyboardDialogManager.getSizeRow());
                    this.nextCodes = new ArrayList() {{
                        add(150);
                    }};
                    this.nextCode = 709;
                    this.nextIndex = 3;
                } else if (sub == 3) {
                    this.scrollView = KeyboardDialogManager.getOptionsScrollView();
                    this.anchorView = KeyboardDialogManager.getOptionsContentView();
                    this.addItems(ResourceIds2.page709Step3Text, 1, 0, textPaint, true, KeyboardDialogManager.getOptionsScrollView());
                    this.changed = true;
                }
                return;
            case 710:
                this.section = UIControls.getPageIndexHelp();
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page710Title, textPaint);
                } else if (sub == 0 || sub == 1 || sub == 2 || sub == 3) {
                    // The premium gate returns early, so without premium step 0 shows only the
                    // notice.
                    if (sub == 0 && !Entitlements.isPremium()) {
                        this.addNotice(0, 1, textPaint);
                        return;
                    }
                    // `addStepRows` leads 710/3 into 710/4, which is handled just below instead of
                    // by the helper's sub 4 branch.
                    this.addStepRows(mode, false, textPaint);
                } else if (sub == 4) {
                    this.scrollView = KeyboardEditorDialog.getScrollView();
                    this.anchorView = KeyboardEditorDialog.getContentView();
                    // Both the function type spinner and the mode-28 spinner are highlighted, and
                    // Done ends the page.
                    this.addItems(ResourceIds2.page710Step4Text, 1, 0, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getFunctionTypeSpinner(), KeyboardEditorDialog.getMode28Spinner());
                }
                return;
            case 711:
                this.section = UIControls.getPageIndexHelp();
                if (sub == -1) {
                    this.addPlain(ResourceIds2.page711Title, textPaint);
                } else if (sub == 0) {
                    if (KeyboardDatabase.getVisibleDesigns().size() == 0) {
                        this.addStringRow(UIControls.getPageIndexHelp(), StringResources.formatResource(ResourceIds2.noProjectsText, KeyboardDatabase.getCurrentDesignName()), 3, -1, -1, false, textPaint);
                        ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonPage701, 701, 0, textPaint, true));
                        ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonDone, 1, 0, textPaint, true));
                        ((InfoBox) this.rows.get(0)).alignButtons();
                        ((InfoBox) this.rows.get(0)).layout();
                    } else {
                        this.addTextRow(this.section, ResourceIds2.commonProjectListText, 7, 711, 1, true, textPaint, DesignerApp.getDesignerOrNull().getPageHelp().getListControl());
                    }
                } else if (sub == 1) {
                    // Uses the help page's preview control as value and anchor, with a Done
                    // button.
                    this.addRowItems(this.section, ResourceIds2.commonPreviewText, 0, 1, 0, DesignerApp.getDesignerOrNull().getPageHelp().getPreviewControl(), DesignerApp.getDesignerOrNull().getPageHelp().getPreviewControl(), true, true, textPaint);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Builds a header-only panel with no button. It always moves the step to tab 2 and highlights
     * that tab and the main keyboard view, then waits for code 0 with the given page and step as
     * next. It is the only place that sets `anchored`.
     */
    private void addSubPanel(int header, int nextCode, int nextIndex, Paint textPaint) {
        this.section = 2;
        // Row type 2 placement, built directly without `createRow`, so `setKind` is never called
        // on it.
        InfoBox row = new InfoBox(MenuMetrics.getMargin(), MenuMetrics.getMiddleTop(), MenuMetrics.getWidth(), MenuMetrics.getHeight());
        row.add(new InfoBoxEntry(header, textPaint));
        row.layout();
        this.rows.add(row);
        // `section` was just forced to 2, so this lookup always asks for tab 2.
        if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getTabLayout().getTabAt(this.section) != null) {
            this.items.add(new Highlight(DesignerApp.getDesignerOrNull().getTabLayout().getTabAt(this.section).view));
        }
        if (KeyboardView.getViewById(ResourceIds.mainKeyboard) != null) {
            this.items.add(new Highlight(KeyboardView.getViewById(ResourceIds.mainKeyboard), true));
        }
        this.nextCode = nextCode;
        this.nextIndex = nextIndex;
        this.anchored = true;
        this.nextCodes = new ArrayList() {{
            add(0);
        }};
    }

    /**
     * Parameter order is type, message, step, page. Call sites such as `addMessage(1, hint, 1,
     * 201)` therefore store 201 as `nextCode` and 1 as `nextIndex`.
     */
    private void addMessage(int type, KeyViewStyler message, int nextIndex, int nextCode, Paint textPaint) {
        this.section = type;
        // Sub -1 means the missing-requirement panel has no button; the step advances only through
        // the waiting code.
        this.addTextRow(type, ResourceIds2.requirementMissingText, 0, nextCode, -1, true, textPaint);
        // A null hint gives a panel with no control highlight.
        if (message != null) {
            this.items.add(new Highlight(message.getView(), true, true));
        }
        this.nextCode = nextCode;
        this.nextIndex = nextIndex;
        this.handled = true;
        this.nextCodes = new ArrayList() {{
            add(0);
        }};
    }

    /**
     * Builds a side panel beside a dialog, sets the scroll target, and highlights the given
     * controls or, when none are passed, a rectangle. When `actionId` is -1 no button is added.
     */
    private void addItems(int headerRes, int actionId, int actionSub, Paint textPaint, boolean resetable, ScrollView sv, KeyViewStyler... w) {
        this.scrollable = true;
        this.scrollView = sv;
        // The panel sits at the top, with `getSideHeight` as the fourth argument, so it stays
        // clear of the dialog below.
        InfoBox row = new InfoBox(MenuMetrics.getMargin(), 0.0F, MenuMetrics.getWidth(), MenuMetrics.getSideHeight());
        row.add(new InfoBoxEntry(headerRes, textPaint));
        if (actionId != -1) {
            // The label rule differs from `addAction`'s: only 100/0 or 1/0 read Done here, and
            // 200/0 would read Next. For example, 303/6 gives Next and 1/0 gives Done.
            row.add(new InfoBoxEntry((actionId == 100 || actionId == 1) && actionSub == 0 ? ResourceIds2.buttonDone : ResourceIds2.buttonNext, actionId, actionSub, textPaint, true));
        }
        row.layout();
        this.rows.add(row);
        this.listShown = true;
        // An empty varargs call arrives as a zero-length array, not null, so this branch runs when
        // only the scroll view is passed. The `(int)` casts truncate, so a margin of 12.9 becomes
        // 12.
        if (DesignerApp.getDesignerOrNull() != null && w != null && w.length == 0) {
            Highlight item = new Highlight((int) MenuMetrics.getMargin(), (int) MenuMetrics.getSideHeight(), (int) MenuMetrics.getWidth(), (int) MenuMetrics.getHeight());
            item.setVisible(resetable);
            this.items.add(item);
        } else if (w != null) {
            for (KeyViewStyler subItem : w) {
                if (subItem != null) {
                    this.items.add(new Highlight(subItem.getView(), resetable, true));
                }
            }
        }
    }

    /**
     * Builds the links step: a header-only panel on the given tab, highlights of tab `type` and of
     * each existing first-to-sixth editor control, next page and step from `menuId`/`subId`, and
     * six waiting codes.
     */
    private void addLinks(int type, int headerRes, int menuId, int subId, Paint textPaint) {
        this.section = type;
        InfoBox row = new InfoBox(MenuMetrics.getMargin(), MenuMetrics.getTop(), MenuMetrics.getWidth(), MenuMetrics.getLowerTop());
        row.add(new InfoBoxEntry(headerRes, textPaint));
        row.layout();
        this.rows.add(row);
        if (DesignerApp.getDesignerOrNull() != null) {
            if (DesignerApp.getDesignerOrNull().getTabLayout().getTabAt(type) != null) {
                this.items.add(new Highlight(DesignerApp.getDesignerOrNull().getTabLayout().getTabAt(type).view));
            }
            // Each control is tested separately, so missing controls are skipped and the rest are
            // still highlighted.
            if (DesignerApp.getDesignerOrNull().getPageEditor() != null && DesignerApp.getDesignerOrNull().getPageEditor().getFirstControl() != null) {
                this.items.add(new Highlight(DesignerApp.getDesignerOrNull().getPageEditor().getFirstControl().getView(), DesignerApp.getDesignerOrNull().getPageEditor().getFirstControl()));
            }
            if (DesignerApp.getDesignerOrNull().getPageEditor() != null && DesignerApp.getDesignerOrNull().getPageEditor().getSecondControl() != null) {
                this.items.add(new Highlight(DesignerApp.getDesignerOrNull().getPageEditor().getSecondControl().getView(), DesignerApp.getDesignerOrNull().getPageEditor().getSecondControl()));
            }
            if (DesignerApp.getDesignerOrNull().getPageEditor() != null && DesignerApp.getDesignerOrNull().getPageEditor().getThirdControl() != null) {
                this.items.add(new Highlight(DesignerApp.getDesignerOrNull().getPageEditor().getThirdControl().getView(), DesignerApp.getDesignerOrNull().getPageEditor().getThirdControl()));
            }
            if (DesignerApp.getDesignerOrNull().getPageEditor() != null && DesignerApp.getDesignerOrNull().getPageEditor().getFourthControl() != null) {
                this.items.add(new Highlight(DesignerApp.getDesignerOrNull().getPageEditor().getFourthControl().getView(), DesignerApp.getDesignerOrNull().getPageEditor().getFourthControl()));
            }
            if (DesignerApp.getDesignerOrNull().getPageEditor() != null && DesignerApp.getDesignerOrNull().getPageEditor().getFifthControl() != null) {
                this.items.add(new Highlight(DesignerApp.getDesignerOrNull().getPageEditor().getFifthControl().getView(), DesignerApp.getDesignerOrNull().getPageEditor().getFifthControl()));
            }
            if (DesignerApp.getDesignerOrNull().getPageEditor() != null && DesignerApp.getDesignerOrNull().getPageEditor().getSixthControl() != null) {
                this.items.add(new Highlight(DesignerApp.getDesignerOrNull().getPageEditor().getSixthControl().getView(), DesignerApp.getDesignerOrNull().getPageEditor().getSixthControl()));
            }
        }
        this.nextCode = menuId;
        this.nextIndex = subId;
        // The six codes are fixed in the order listed and do not depend on which controls were
        // highlighted.
        this.nextCodes = new ArrayList() {{
            add(9);
            add(10);
            add(52);
            add(53);
            add(54);
            add(55);
        }};
    }

    /**
     * Header-only panel with no button. It highlights tab `type` and the optional value control,
     * and waits for the single code `altId`, after which `menuId`/`subId` is next.
     */
    private void addOption(int type, int headerRes, KeyViewStyler value, int menuId, int subId, int altId, Paint textPaint) {
        this.section = type;
        InfoBox row = new InfoBox(MenuMetrics.getMargin(), MenuMetrics.getTop(), MenuMetrics.getWidth(), MenuMetrics.getLowerTop());
        row.add(new InfoBoxEntry(headerRes, textPaint));
        row.layout();
        this.rows.add(row);
        if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getTabLayout().getTabAt(type) != null) {
            this.items.add(new Highlight(DesignerApp.getDesignerOrNull().getTabLayout().getTabAt(type).view));
        }
        if (value != null) {
            this.items.add(new Highlight(value.getView(), value));
        }
        this.nextCode = menuId;
        this.nextIndex = subId;
        this.nextCodes = new ArrayList() {{
            add(altId);
        }};
    }

    /**
     * Only subs 0 and 1 build anything. Sub 0 gives the intro leading to code/1, and sub 1 gives
     * the second text leading to code/2, each with the matching row preview highlighted.
     */
    private void addRowForSub(int code, boolean x1, Paint textPaint) {
        if (this.subId == 0 && DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor() != null) {
            this.addRowItems(2, ResourceIds2.commonIntroText, 0, code, 1, DesignerApp.getDesignerOrNull().getPageEditor().getRowPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getRowPreview(), true, true, textPaint);
        } else if (this.subId == 1 && DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor() != null) {
            this.addRowItems(2, ResourceIds2.commonSecondText, 0, code, 2, DesignerApp.getDesignerOrNull().getPageEditor().getSecondRowPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getSecondRowPreview(), true, true, textPaint);
        }
    }

    /**
     * Shared steps 0 to 4 for the row function pages: intro, second text, subpanel, links and
     * label list, each leading to the next sub of `code`. Callers handle steps 5 and 6 themselves.
     */
    private void addStepRows(int code, boolean x1, Paint textPaint) {
        if (this.subId == 0 && DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor() != null) {
            this.addRowItems(2, ResourceIds2.commonIntroText, 0, code, 1, DesignerApp.getDesignerOrNull().getPageEditor().getRowPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getRowPreview(), true, true, textPaint);
        } else if (this.subId == 1 && DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor() != null) {
            this.addRowItems(2, ResourceIds2.commonSecondText, 0, code, 2, DesignerApp.getDesignerOrNull().getPageEditor().getSecondRowPreview(), DesignerApp.getDesignerOrNull().getPageEditor().getSecondRowPreview(), true, true, textPaint);
        } else if (this.subId == 2) {
            this.addSubPanel(ResourceIds2.commonPanelText, code, 3, textPaint);
        } else if (this.subId == 3) {
            if (DesignerApp.getDesignerOrNull() != null) {
                this.addLinks(2, ResourceIds2.commonLinksText, code, 4, textPaint);
            }
        } else if (this.subId == 4) {
            // Only sub 4 sets the editor dialog as scroll and anchor target.
            this.scrollView = KeyboardEditorDialog.getScrollView();
            this.anchorView = KeyboardEditorDialog.getContentView();
            // With x1 true, -1 suppresses `addItems`' own button so the hint can be placed before
            // the Next button added below.
            this.addItems(ResourceIds2.commonListText, x1 ? -1 : code, 5, textPaint, true, KeyboardEditorDialog.getScrollView(), KeyboardEditorDialog.getLabelField());
            // The added entries come after the header. `alignButtons` and `layout` rerun so the
            // new button takes its place. The target is still code/5.
            if (x1) {
                ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.commonListHint, textPaint));
                ((InfoBox) this.rows.get(0)).add(new InfoBoxEntry(ResourceIds2.buttonNext, code, 5, textPaint, true));
                ((InfoBox) this.rows.get(0)).alignButtons();
                ((InfoBox) this.rows.get(0)).layout();
            }
        }
    }

    /**
     * Core panel builder: places a panel by row type, adds the header and the optional button,
     * records it, and highlights the tab and the value's view. `section` takes the type even when
     * it is -1 or out of range.
     */
    private void addRowItems(int type, int headerRes, int rowType, int id, int subId, Object value, KeyViewStyler anchor, boolean fixedDecimals, boolean resetable, Paint textPaint) {
        this.section = type;
        InfoBox row = createRow(rowType);
        row.add(new InfoBoxEntry(headerRes, textPaint));
        addAction(row, id, subId, textPaint);
        row.layout();
        this.rows.add(row);
        // -1 skips the lookup. Other values, including negative ones such as -11, are looked up
        // and skipped when `getTabAt` returns null.
        if (type != -1 && DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getTabLayout().getTabAt(type) != null) {
            this.items.add(new Highlight(DesignerApp.getDesignerOrNull().getTabLayout().getTabAt(type).view));
        }
        // `getViewOf` is called twice, once to test and once to pass the view. The anchor may be
        // null.
        if (value != null && UIControls.getViewOf(value) != null) {
            this.items.add(new Highlight(UIControls.getViewOf(value), fixedDecimals, resetable, false, -1, -1, anchor));
        }
    }

    /**
     * Resolves the string id to its text, then builds exactly as `addStringRow` does.
     */
    private void addTextRow(int type, int headerRes, int rowType, int id, int subId, boolean resetable, Paint textPaint, KeyViewStyler... w) {
        this.addStringRow(type, StringResources.getString2(headerRes), rowType, id, subId, resetable, textPaint, w);
    }

    /**
     * Same steps as `addRowItems`, but for ready-made text and any number of controls. Callers use
     * it for formatted messages such as the no-projects text.
     */
    private void addStringRow(int type, String headerText, int rowType, int id, int subId, boolean resetable, Paint textPaint, KeyViewStyler... w) {
        this.section = type;
        InfoBox row = createRow(rowType);
        row.add(new InfoBoxEntry(headerText, textPaint));
        addAction(row, id, subId, textPaint);
        row.layout();
        this.rows.add(row);
        if (type != -1 && DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getTabLayout().getTabAt(type) != null) {
            this.items.add(new Highlight(DesignerApp.getDesignerOrNull().getTabLayout().getTabAt(type).view));
        }
        if (w != null) {
            for (KeyViewStyler subItem : w) {
                if (subItem != null) {
                    // The styler itself is passed to `Highlight`, whereas `addItems` passes
                    // `subItem.getView()`.
                    this.items.add(new Highlight(subItem, resetable, true));
                }
            }
        }
    }

    /**
     * Gives a pro-required panel on tab `type` whose button targets `menuId`/0. For example,
     * `menuId` 1 or 200 yields Done.
     */
    private void addWarning(int type, int menuId, Paint textPaint) {
        this.addRowItems(type, ResourceIds2.proRequiredText, 3, menuId, 0, null, null, false, false, textPaint);
    }

    /**
     * Same as `addWarning`, but with the premium-required text.
     */
    private void addNotice(int type, int menuId, Paint textPaint) {
        this.addRowItems(type, ResourceIds2.premiumRequiredText, 3, menuId, 0, null, null, false, false, textPaint);
    }

    /**
     * Title step for page `id`: type -1, row type 3, and a button to `id`/0, so the title leads
     * into step 0.
     */
    private void addPlain(int headerRes, Paint textPaint) {
        this.addRowItems(-1, headerRes, 3, this.id, 0, null, null, false, false, textPaint);
    }

    /**
     * Each `has*` check returns false when either the designer or its editor page is missing, so
     * the callers take their message branch.
     */
    private boolean hasLabel() {
        return DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor() != null && DesignerApp.getDesignerOrNull().getPageEditor().hasLabel();
    }

    private boolean hasExport() {
        return DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor() != null && DesignerApp.getDesignerOrNull().getPageEditor().hasExport();
    }

    private boolean hasSelection() {
        return DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor() != null && DesignerApp.getDesignerOrNull().getPageEditor().hasSelection();
    }

    private boolean hasRows() {
        return DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getPageEditor() != null && DesignerApp.getDesignerOrNull().getPageEditor().hasRows();
    }

    // Visited pages are kept in one setting as "|id|" entries.
    public static boolean isRecorded(int id) {
        // A bare contains test would mix up ids, so each id is wrapped in separators. With the
        // setting "|101|205|", 205 matches but 10 and 1 do not.
        return KeyboardDatabase.getSettingString(KeyboardDatabase.visitedPagesKey).contains("|" + id + "|");
    }

    /**
     * Menu pages 100, 200, 300 and 400 are never recorded, and an id is added at most once.
     */
    public static void markSeen(int id) {
        if (!isRecorded(id) && id != 100 && id != 200 && id != 300 && id != 400) {
            // Appending id plus "|" relies on the stored string already ending in "|". For
            // example, "|" becomes "|101|", then "|101|205|".
            KeyboardDatabase.setSetting(KeyboardDatabase.visitedPagesKey, KeyboardDatabase.getSettingString(KeyboardDatabase.visitedPagesKey) + id + "|");
        }
    }

    /**
     * Sub 2 of page 600 starts the tour afresh: the visited list goes back to its empty "|".
     */
    private static void resetAssistant() {
        // Writing the lone separator keeps the format `markSeen` expects for its next append.
        KeyboardDatabase.setSetting(KeyboardDatabase.visitedPagesKey, "|");
    }

    /**
     * Nothing in the app records the keyboard actions of steps 307/1 and 308/2 as done, so those
     * steps keep their next button next to the codes they wait for.
     */
    private static boolean isStep307Done() {
        // With this constant false, step 307/1 always gets a Next button to 307/2 as well as its
        // waiting code 21.
        return false;
    }

    /**
     * Likewise, 308/2 always keeps its Next button to 308/3.
     */
    private static boolean isStep308Done() {
        return false;
    }

    /**
     * The current design serves no input type yet (no text, number or phone mode), so the
     * keyboard has nothing to show it for.
     */
    private static boolean needsSetup() {
        // False when there is no current layout, so the setup panel needs a layout that exists but
        // has no widgets.
        return KeyboardDatabase.getCurrentLayout() != null && !KeyboardDatabase.getCurrentLayout().hasWidgets();
    }

    /**
     * Same test as the keyboard-enabled check used throughout the constructor.
     */
    private static boolean isInstalled() {
        return FileUtils.isKeyboardInputMethodEnabled();
    }

    /**
     * True whenever the keyboard is not the default input method.
     */
    private static boolean needsActivation() {
        return !FileUtils.isDefaultInputMethod();
    }

    /**
     * The step still open for the keyboard: enabling it as an input method, or, with activation,
     * selecting it.
     */
    private static String buildInstructions(boolean activation) {
        // Returns the same texts that pages 500, 704 and 705 show as panel headers.
        return StringResources.getString2(activation ? ResourceIds2.keyboardNotSelectedText : ResourceIds2.keyboardNotEnabledText);
    }

    // Links back to a menu's first step or closing the assistant get the done label.
    private void addAction(InfoBox row, int id, int subId, Paint textPaint) {
        // Sub -1 is the no-button signal used by waiting steps. Otherwise exactly one button entry
        // is added.
        if (subId == -1) {
            return;
        }
        int label;
        // Trace: 200/0 and 1/0 read Done, 600/3 reads Done, and 208/2 or 0/1 read Next.
        if ((id == 100 || id == 200 || id == 1) && subId == 0) {
            label = ResourceIds2.buttonDone;
        } else if (id == 600 && subId == 3) {
            label = ResourceIds2.buttonDone;
        } else {
            label = ResourceIds2.buttonNext;
        }
        row.add(new InfoBoxEntry(label, id, subId, textPaint, true));
    }

    /**
     * Maps a row type to a placement. Types 1 to 7 differ, and any other value, including 0, uses
     * the default placement. The type is stored with `setKind` so `hasRowType7` can find type 7
     * later.
     */
    private InfoBox createRow(int mode) {
        InfoBox row;
        if (mode == 1) {
            row = new InfoBox(MenuMetrics.getMargin(), MenuMetrics.getLowerTop(), MenuMetrics.getWidth(), MenuMetrics.getHeight());
        } else if (mode == 2) {
            row = new InfoBox(MenuMetrics.getMargin(), MenuMetrics.getMiddleTop(), MenuMetrics.getWidth(), MenuMetrics.getHeight());
        } else if (mode == 3) {
            row = new InfoBox(MenuMetrics.getMargin(), MenuMetrics.getTop(), MenuMetrics.getWidth(), MenuMetrics.getHeight());
        } else if (mode == 4) {
            // Type 4 starts at 0 and passes `getTop` as the fourth argument, so the panel lies
            // above the usual top position.
            row = new InfoBox(MenuMetrics.getMargin(), 0.0F, MenuMetrics.getWidth(), MenuMetrics.getTop());
        } else if (mode == 5) {
            // Full screen width in scaled units and a third of the height. For example, a height
            // of 1920 with scale 2.0 gives 320.
            row = new InfoBox(0.0F, 0.0F, Screen.getWidth() / Screen.scale, Screen.getHeight() / Screen.scale / 3.0F);
        } else if (mode == 6) {
            // The second argument is half of the menu height divided by the scale. A height of 800
            // at scale 2.0 gives 200.
            row = new InfoBox(MenuMetrics.getMargin(), MenuMetrics.getHeight() / 2.0F / Screen.scale, MenuMetrics.getWidth(), MenuMetrics.getHeight());
        } else if (mode == 7) {
            // Without a designer, the fourth argument falls back to 1.0F instead of top plus the
            // layout ratio.
            row = new InfoBox(MenuMetrics.getMargin(), MenuMetrics.getTop(), MenuMetrics.getWidth(), DesignerApp.getDesignerOrNull() != null ? MenuMetrics.getTop() + DesignerApp.getDesignerOrNull().getTopLayoutRatio() : 1.0F);
        } else {
            // Default placement: `getTop` with `getLowerTop` as the fourth argument, the same as
            // the hand-built panels of 3/1 and 3/8.
            row = new InfoBox(MenuMetrics.getMargin(), MenuMetrics.getTop(), MenuMetrics.getWidth(), MenuMetrics.getLowerTop());
        }
        row.setKind(mode);
        return row;
    }

    /**
     * This maps a page id to the string id of its title, or -1 when the id has no title here. ResourceIds
     * 1, 600 and 2000, among others, have none.
     */
    public static int labelRes(int id) {
        // Each test returns at once, so the order of the tests does not matter and each id maps to
        // one title.
        if (id == 2) return ResourceIds2.page2Title;
        if (id == 3) return ResourceIds2.page3Title;
        if (id == 4) return ResourceIds2.page4Title;
        if (id == 300) return ResourceIds2.page300Title;
        if (id == 301) return ResourceIds2.page301Title;
        if (id == 200) return ResourceIds2.page200Title;
        if (id == 201) return ResourceIds2.page201Title;
        if (id == 202) return ResourceIds2.page202Title;
        if (id == 203) return ResourceIds2.page203Title;
        if (id == 204) return ResourceIds2.page204Title;
        if (id == 205) return ResourceIds2.page205Title;
        if (id == 206) return ResourceIds2.page206Title;
        if (id == 207) return ResourceIds2.page207Title;
        if (id == 208) return ResourceIds2.page208Title;
        if (id == 209) return ResourceIds2.page209Title;
        if (id == 104) return ResourceIds2.page104Title;
        if (id == 101) return ResourceIds2.page101Title;
        if (id == 102) return ResourceIds2.page102Title;
        if (id == 103) return ResourceIds2.page103Title;
        if (id == 105) return ResourceIds2.page105Title;
        if (id == 106) return ResourceIds2.page106Title;
        if (id == 107) return ResourceIds2.page107Title;
        if (id == 100) return ResourceIds2.page100Title;
        if (id == 500) return ResourceIds2.page500Title;
        if (id == 303) return ResourceIds2.page303Title;
        if (id == 304) return ResourceIds2.page304Title;
        if (id == 305) return ResourceIds2.page305Title;
        if (id == 306) return ResourceIds2.page306Title;
        if (id == 307) return ResourceIds2.page307Title;
        if (id == 308) return ResourceIds2.page308Title;
        if (id == 309) return ResourceIds2.page309Title;
        if (id == 310) return ResourceIds2.page310Title;
        if (id == 311) return ResourceIds2.page311Title;
        if (id == 312) return ResourceIds2.page312Title;
        if (id == 315) return ResourceIds2.page315Title;
        if (id == 316) return ResourceIds2.page316Title;
        if (id == 317) return ResourceIds2.page317Title;
        if (id == 318) return ResourceIds2.page318Title;
        if (id == 319) return ResourceIds2.page319Title;
        if (id == 320) return ResourceIds2.page320Title;
        if (id == 321) return ResourceIds2.page321Title;
        if (id == 322) return ResourceIds2.page322Title;
        if (id == 323) return ResourceIds2.page323Title;
        if (id == 324) return ResourceIds2.page324Title;
        if (id == 400) return ResourceIds2.page400Title;
        if (id == 404) return ResourceIds2.page404Title;
        if (id == 405) return ResourceIds2.page405Title;
        if (id == 406) return ResourceIds2.page406Title;
        if (id == 401) return ResourceIds2.page401Title;
        if (id == 402) return ResourceIds2.page402Title;
        if (id == 403) return ResourceIds2.page403Title;
        if (id == 700) return ResourceIds2.page700Title;
        if (id == 702) return ResourceIds2.page702Title;
        if (id == 706) return ResourceIds2.page706Title;
        if (id == 707) return ResourceIds2.page707Title;
        if (id == 704) return ResourceIds2.page704Title;
        if (id == 701) return ResourceIds2.page701Title;
        if (id == 705) return ResourceIds2.page705Title;
        if (id == 703) return ResourceIds2.page703Title;
        if (id == 709) return ResourceIds2.page709Title;
        if (id == 708) return ResourceIds2.page708Title;
        if (id == 711) return ResourceIds2.page711Title;
        if (id == 710) return ResourceIds2.page710Title;
        // Ids not listed, such as 1, 600 and 2000, get -1, which `applyFilter` passes on to
        // `StringResources`.
        return -1;
    }

    /**
     * True only after `addSubPanel` has run for this step.
     */
    public boolean isReady() {
        return anchored;
    }

    /**
     * Scans every panel without stopping early. It is true when any panel was built with row type
     * 7, as in 701/3, the 704/705 done panels and the project lists.
     */
    public boolean hasRowType7() {
        boolean found = false;
        for (Object row : rows) {
            if (((InfoBox) row).getKind() == 7) found = true;
        }
        return found;
    }

    /**
     * Returns `handled`, which is also set by re-checking and looping steps, not only by finished
     * ones.
     */
    public boolean isCompleted() {
        return handled;
    }

    public boolean isHeaderShown() {
        return listShown;
    }

    public boolean isModified() {
        return changed;
    }

    public boolean isCompact() {
        return wide;
    }

    public boolean isLoaded() {
        return built;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSubmenu() {
        return special;
    }

    /**
     * Returns the live list, so changes a caller makes are seen by this page.
     */
    public List getRows() {
        return rows;
    }

    /**
     * Null unless the step set waiting codes.
     */
    public List getPendingCodes() {
        return nextCodes;
    }

    public int getPageId() {
        return id;
    }

    /**
     * Replaces every panel with a single menu list of the given page ids. `items` and the
     * progression fields are left as they are.
     */
    public void applyFilter(ArrayList codes) {
        rows.clear();
        InfoBox row = new InfoBox(MenuMetrics.getMargin(), Screen.getMenuTop(), MenuMetrics.getWidth(), MenuMetrics.getHeight());
        // The parameter shadows the `codes` field. Only the argument is read, and each element
        // must be an `Integer`.
        for (Object codeObj : codes) {
            Integer code = (Integer) codeObj;
            // A code is listed only if its resolved title string is not empty.
            if (StringResources.getString2(labelRes(code)).length() > 0) {
                row.add(new InfoBoxEntry(textPaint, code));
            }
        }
        row.layout();
        rows.add(row);
    }

    public int getNextState() {
        return nextCode;
    }

    public int getNextLevel() {
        return nextIndex;
    }

    public List getItems() {
        return items;
    }

    public int getCategory() {
        return section;
    }

    /**
     * Fetched on the first call that finds a designer, then reused. While the designer is missing,
     * it returns null and tries again on the next call.
     */
    public android.widget.ScrollView getCachedScroll() {
        if (this.cachedScroll == null && DesignerApp.getDesignerOrNull() != null) {
            this.cachedScroll = DesignerApp.getDesignerOrNull().getScrollViewForPage(this.section);
        }
        return this.cachedScroll;
    }

    public int getSubId() {
        return subId;
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    public View getView() {
        return anchorView;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public List getExtraCodes() {
        return codes;
    }

    /**
     * Step 0 keys by page id alone. For example, 208/0 gives "208", 208/12 gives "208-12", and a
     * title step gives "101--1".
     */
    public String getKey() {
        return subId == 0 ? "" + id : String.format("%d-%d", id, subId);
    }
}
