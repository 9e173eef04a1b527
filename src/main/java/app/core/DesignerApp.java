/*
 * Keeps the designer's shared state in static fields around one lazily created instance, and
 * offers the lookups and UI glue that the activity, the keyboard service and the editor pages
 * call. The activity start path runs initDesigner2 and then setupWindow, which styles the system
 * bars and runs initDesignerUI; that in turn posts UI runnables, starts background threads for the
 * character groups and the installed-app list, and decides whether the wizard or a dialog opens.
 * Both entry points take designerLock, and an instance must exist before the getters that read
 * instance fields directly. The current design, shown member and multi-key selection live in
 * static fields and reach the editor pages through the UIControls of the activity held by
 * KDHolder. Everything else derives and caches values: version parts, app labels, input methods,
 * fonts, images, code point groups, and key sound and vibration feedback.
 */
package app.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.res.BaseAppCompatActivity;
import app.res.InputMethodChangeReceiver;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.ui.SpinnerItem;
import app.ui.WizardDialog;

import de.renrivia.keyboarddesigner.Controls.DialogController;
import de.renrivia.keyboarddesigner.Controls.KeyEditDialog;
import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import de.renrivia.keyboarddesigner.Controls.StatusDialog;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import de.renrivia.keyboarddesigner.Controls.VersionItemView;
import de.renrivia.keyboarddesigner.EditorConnector;
import de.renrivia.keyboarddesigner.KDHolder;
import de.renrivia.keyboarddesigner.MainActivity;

import emoji.EmojiConfigBuilder;

import app.keyboard.KeyboardPage2;
import app.keyboard.GridRow;
import app.keyboard.KeyboardDesign;
import app.keyboard.KeyboardKey;
import app.keyboard.Member;
import app.keyboard.PageLayout;
import app.keyboard.RangeList;
import app.keyboard.WordList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class DesignerApp extends androidx.lifecycle.ViewModel {

    /**
     * Key sequence stored by setActionLabel; getActionLabel falls back to KeySequence.empty()
     * while this is null or while no instance exists.
     */
    private KeySequence keyboard;
    private BillingManager billingManager;
    private InputMethodChangeReceiver inputReceiver;
    /**
     * Package-name and label pairs loaded from FileStore and extended by loadInstalledApps and
     * lookupAppLabel; both make their additions under the DesignerApp class lock and save the list
     * back afterwards.
     */
    private ArrayList installedApps;
    private ArrayList tabTitles;
    /**
     * Maps a group title to its code point list. Unicode block titles map to null, and only the
     * default, symbols and emoji groups carry an ArrayList of code points.
     */
    private HashMap characterGroups;
    /**
     * Maps the same group titles to RangeList objects that hold the start and end code points
     * where each block occurs; getGroupRange reads it.
     */
    private HashMap groupRanges;
    private String defaultGroupName;
    /**
     * Created on the first isLowMemory call and reused, so later checks only refresh memoryInfo.
     */
    private ActivityManager activityManager;
    private ActivityManager.MemoryInfo memoryInfo;
    private boolean firstRun = true;
    /**
     * The single shared instance. Most static getters check it for null, but getCharacterGroups,
     * getDefaultGroupName, getTabTitles, getGroupRange, getAppLabel and markFirstRunDone
     * dereference it directly and need it to exist.
     */
    private static DesignerApp instance;
    public static float defaultScale = 2.9f;
    /**
     * Refreshed from KeyboardDatabase.allDesignsReady whenever setPendingRedraw sets or clears a
     * pending redraw; isFeatureEnabled reads it.
     */
    private boolean featureEnabled = false;
    /**
     * The running character search. startSearch cancels it before starting the next one, so a
     * cancelled AsyncTask does not deliver results for an older query.
     */
    private static AsyncTask searchTask;
    /**
     * The design being edited and the member shown. applyDesign sets both together, while
     * selectLayoutAndRefresh changes only the member.
     */
    private static KeyboardDesign currentDesign;
    private static Member currentLayout;
    private static boolean readyFlag;
    private static StatusDialog controlsListener;
    private static boolean redrawPending;
    /**
     * Pager page to restore in createControls; -1 means none was saved.
     */
    private static int selectedIndex;
    /**
     * Multi-select state. selectionMode switches it on and off, and selectedKeys holds the chosen
     * keys in the order they were added; the first one is what the editor page binds when its
     * shown key is removed.
     */
    private static boolean selectionMode;
    private static final List selectedKeys;
    private static WordList currentProfile;
    private static final List cachedKeys;
    /**
     * Per-design-name maps whose Integer keys identify word lists that clearGroupCache releases; a
     * null value, stored by markGroup, marks a name that has nothing to release.
     */
    private static final HashMap groupCache;
    /**
     * Serialises initDesigner2 and setupWindow. Being reentrant, it lets a thread that already
     * holds it call either one again without blocking itself.
     */
    private static final ReentrantLock designerLock;
    private static boolean optionEnabled;
    private static boolean darkMode;
    private static String appVersion;
    private static long lastTimestamp;
    private static final List pendingKeys;
    static final List colorLevels;
    static final List weightLevels;
    /**
     * Published image list. It is volatile so that a list built on the background thread started
     * by setupWindow is seen complete by other threads; null means it must be rebuilt.
     */
    private static volatile List imageFiles;
    private static Member designLayout;
    /**
     * Tri-state caches: -1 means not yet computed, 0 false and 1 true.
     */
    private static int variantAFlag;
    private static int variantBFlag;
    private static int voiceInputFlag;
    /**
     * Stays null until a matching input method is found, so getVoiceInputId repeats its scan on
     * every call until then.
     */
    private static String voiceInputId;
    private static String cachedVersion;
    /**
     * Built once by getInputMethods and kept afterwards.
     */
    private static List inputMethods;
    /**
     * Upper bound of the code point scan in initCharacterGroups2. Its start value 1200000 lies
     * above Character.MAX_CODE_POINT (1114111), so by default the scan covers every code point.
     */
    public static int cleanupInterval;
    /**
     * logBuffer collects the lines written by logTiming, and logStartTime is the millisecond time
     * of its first line; nothing in this class clears the buffer.
     */
    private static long logStartTime;
    private static final StringBuilder logBuffer;

    static {
        // The eight amplitude arrays built here pair up by position with the eight timing arrays
        // below and have matching lengths (3, 15, 9, 9, 3, 15, 9, 9), so index i of colorLevels
        // belongs to index i of weightLevels. The first four top out at 100 and the last four at
        // 255.
        int[] pulseLevels = new int[]{0, 25, 0, 50, 0, 75, 0, 100, 0, 75, 0, 50, 10, 25, 0};
        int[] fadingLevels = new int[]{0, 100, 0, 75, 0, 50, 0, 25, 0};
        int[] risingLevels = new int[]{0, 25, 0, 50, 0, 75, 0, 100, 0};
        int[] strongPulseLevels = new int[]{0, 16, 0, 64, 0, 128, 0, 255, 0, 128, 0, 64, 0, 16, 0};
        int[] strongFadingLevels = new int[]{0, 255, 0, 128, 0, 64, 0, 16, 0};
        int[] strongRisingLevels = new int[]{0, 16, 0, 128, 0, 192, 0, 255, 0};
        List levels = Arrays.asList(new int[]{0, 100, 0}, pulseLevels, fadingLevels, risingLevels, new int[]{0, 255, 0}, strongPulseLevels, strongFadingLevels, strongRisingLevels);
        // Copied into an ArrayList because Arrays.asList returns a fixed-size view backed by the
        // array.
        colorLevels = new ArrayList(levels);
        // Every timing array sums to 100; for example the second one adds up as 4+6+15+50+15+6+4 =
        // 100, and the third as 55+30+10+5 = 100.
        List timings = Arrays.asList(new long[]{0L, 100L, 0L}, new long[]{0L, 4L, 0L, 6L, 0L, 15L, 0L, 50L, 0L, 15L, 0L, 6L, 0L, 4L, 0L}, new long[]{0L, 55L, 0L, 30L, 0L, 10L, 0L, 5L, 0L}, new long[]{0L, 5L, 0L, 10L, 0L, 30L, 0L, 55L, 0L}, new long[]{0L, 100L, 0L}, new long[]{0L, 4L, 0L, 6L, 0L, 15L, 0L, 50L, 0L, 15L, 0L, 6L, 0L, 4L, 0L}, new long[]{0L, 45L, 0L, 35L, 0L, 15L, 0L, 5L, 0L}, new long[]{0L, 5L, 0L, 10L, 0L, 30L, 0L, 55L, 0L});
        weightLevels = new ArrayList(timings);
        redrawPending = false;
        selectedIndex = -1;
        selectionMode = false;
        selectedKeys = new ArrayList();
        cachedKeys = new ArrayList();
        groupCache = new HashMap();
        designerLock = new ReentrantLock();
        optionEnabled = false;
        darkMode = false;
        appVersion = null;
        pendingKeys = new ArrayList();
        // -1 marks the variant and voice checks as not yet computed, so the first call to each one
        // does the real test.
        variantAFlag = -1;
        variantBFlag = -1;
        voiceInputFlag = -1;
        voiceInputId = null;
        cachedVersion = null;
        cleanupInterval = 1200000;
        logBuffer = new StringBuilder();
    }

    /**
     * Both constructors ignore their argument; an instance starts only from its field
     * initialisers.
     */
    public DesignerApp(MainActivity activity) {
    }

    public DesignerApp(EditorConnector connector) {
    }

    /**
     * Replaces any existing instance unconditionally, so the old one's billing manager, app list
     * and character groups are not carried over, and it skips the EmojiCompat setup that
     * ensureInstance performs.
     */
    public static void createInstance(MainActivity activity) {
        instance = new DesignerApp(activity);
    }

    public static void ensureInstance(MainActivity activity) {
        if (instance == null) {
            instance = new DesignerApp(activity);
            // EmojiCompat is initialised only together with the first instance; replaceAll(true)
            // asks it to replace every emoji it can render rather than only those the system font
            // lacks.
            androidx.emoji2.text.EmojiCompat.init((new EmojiConfigBuilder(activity)).replaceAll(true));
        }

    }

    public static void initFromEditor(EditorConnector connector) {
        if (instance == null) {
            instance = new DesignerApp(connector);
            androidx.emoji2.text.EmojiCompat.init((new EmojiConfigBuilder(connector.getBaseContext())).replaceAll(true));
        }

        // Unlike ensureInstance, this database check runs on every call, even when the instance
        // already existed.
        KeyboardDatabase.ensureInstance(true);
    }

    public static void initDesigner2(MainActivity activity) {
        // The lock is held for the whole start-up so that setupWindow on another thread cannot
        // interleave with it; the finally block releases it even when a step throws.
        designerLock.lock();

        try {
            logTiming("START initDesigner()");
            if (instance == null) {
                instance = new DesignerApp(activity);
            }

            // The database is made available before startSync needs it, and billing is nudged last
            // with status -1, which creates a manager if none exists yet.
            KeyboardDatabase.ensureInstance(true);
            logTiming("START initDesigner() Archive");
            KeyboardDatabase.startSync();
            notifyBillingStatus(-1);
            logTiming("DONE initDesigner()");
        } finally {
            designerLock.unlock();
        }

    }

    public static void setupWindow(MainActivity activity, boolean forceInit, boolean updateTabs) {
        designerLock.lock();

        try {
            if (instance == null) {
                instance = new DesignerApp(activity);
            }

            try {
                // Passing false to both light-appearance flags asks for light icons on the status
                // and navigation bars; the status bar colour comes from StyleHelper.
                WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
                insetsController.setAppearanceLightStatusBars(false);
                insetsController.setAppearanceLightNavigationBars(false);
                activity.getWindow().setStatusBarColor(StyleHelper.getColor(23));
                // initDesignerUI runs while the designer lock is held. An exception from it or
                // from the bar setup is reported only when both isDebugBuild and isDebuggable
                // hold, and is otherwise dropped.
                instance.initDesignerUI(activity, forceInit, updateTabs);
            } catch (Exception e) {
                if (isDebugBuild() && isDebuggable()) {
                    if (activity.getControls() != null) {
                        activity.getControls().showErrorMessage(e.getMessage());
                    } else {
                        showMessage(e.getMessage());
                    }

                    // The logged line joins the message with the top stack frame, or with nothing
                    // when the trace is empty.
                    FileStore.logMessage(e.getMessage() + (e.getStackTrace().length > 0 ? e.getStackTrace()[0].toString() : ""));
                    KeyboardDatabase.handleError(e);
                }
            }

            // Runs whether or not the set-up above failed, so an open wizard can move on.
            if (WizardDialog.isShowing()) {
                WizardDialog.tryAdvance();
            }

            (new Thread() {
                @Override
                public void run() {
                    // Image metadata and the key reset run on a fresh thread, so the lock holder
                    // does not wait for disk reads; loadImageFiles caches its result in imageFiles
                    // for later callers.
                    loadImageFiles();
                    KeyboardKey.resetKeyboardKeys(-1);
                }
            }).start();
            if (activity.getControls() != null) {
                activity.getControls().notifyUpdatables();
                // setNavigationBarContrastEnforced exists only from API 29 on, hence the version
                // check.
                if (Build.VERSION.SDK_INT >= 29) {
                    activity.getWindow().setNavigationBarContrastEnforced(false);
                }
            }
        } finally {
            designerLock.unlock();
        }

    }

    /**
     * Does nothing until the activity has controls; the controls are refreshed before the
     * activity's own views.
     */
    public static void refreshControls(MainActivity activity) {
        if (activity.getControls() != null) {
            activity.getControls().refresh();
            activity.refreshViews();
        }
    }

    /**
     * StyleHelper.initialize must come before new UIControls and applyStyles after it. An activity
     * that already has controls, or a null activity, is left alone.
     */
    public static void ensureControls(MainActivity activity) {
        if (activity != null && activity.getControls() == null) {
            StyleHelper.initialize();
            activity.setControls(new UIControls(activity));
            StyleHelper.applyStyles();
        }
    }

    /**
     * Unlike ensureControls it always builds new controls and does not call
     * StyleHelper.initialize. Afterwards it restores the pager page stored by setSelectedIndex,
     * skipping -1.
     */
    private static void createControls(MainActivity activity) {
        activity.setControls(new UIControls(activity));
        StyleHelper.applyStyles();
        if (getDesignerUi().getViewPager() != null && getSelectedIndex() != -1) {
            getDesignerUi().getViewPager().setCurrentItem(getSelectedIndex());
        }
    }

    public static void createControlsFor(MainActivity activity) {
        createControls(activity);
    }

    /**
     * appVersion is set to "" before the lookup, so a missing context or a failed lookup caches ""
     * for the rest of the process; only a null versionName leaves the field null and lets a later
     * call retry.
     */
    public static String getAppVersion() {
        if (appVersion == null) {
            appVersion = "";
            Context context = KDHolder.getAppContext();
            if (context != null) {
                try {
                    appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (Exception e) {
                }
            }
        }

        return appVersion;
    }

    public static String getMajorVersion() {
        return stripToMajor(getAppVersion());
    }

    public static String getMajorMinorVersion() {
        return stripToMinor(getAppVersion());
    }

    public static String getPatchVersion() {
        return stripToPatch(getAppVersion());
    }

    /**
     * 46 is the character code of '.'. The string is cut before the first dot when that dot is not
     * at index 0: "a.b.c.d" gives "a", while "abc" or ".a" come back whole.
     */
    public static String stripToMajor(String version) {
        return version.indexOf(46) > 0 ? version.substring(0, version.indexOf(46)) : version;
    }

    /**
     * Cuts before the second dot: "a.b.c.d" gives "a.b". With fewer than two dots the inner search
     * returns -1 and the whole string is returned.
     */
    public static String stripToMinor(String version) {
        return version.indexOf(46, version.indexOf(46) + 1) > 0 ? version.substring(0, version.indexOf(46, version.indexOf(46) + 1)) : version;
    }

    /**
     * Cuts before the third dot: "a.b.c.d" gives "a.b.c", and "a.b.c" comes back whole because no
     * third dot is found.
     */
    public static String stripToPatch(String version) {
        return version.indexOf(46, version.indexOf(46, version.indexOf(46) + 1) + 1) > 0 ? version.substring(0, version.indexOf(46, version.indexOf(46, version.indexOf(46) + 1) + 1)) : version;
    }

    /**
     * A false update makes this a no-op; with true, getDesignerUi must not be null.
     */
    private static void updateTabs(boolean update, MainActivity activity, boolean force) {
        if (update) {
            getDesignerUi().updateTabs(activity, force);
        }

    }

    public static void updateTabsFor(boolean update, MainActivity activity, boolean force) {
        updateTabs(update, activity, force);
    }

    /**
     * Fills the support text with the cached version and the localised release day, which is ""
     * when the release info cannot be read.
     */
    public static String buildSupportInfo(Context context) {
        return StringResources.formatResource(ResourceIds2.supportInfoText, getCachedVersion(), buildDateString(context));
    }

    // The release info resource is "yyMMdd|...|section2|section3", sections separated by "~".
    private static String buildDateString(Context context) {
        // The six characters of the first section give yy, MM and dd. The year becomes 2000 + yy,
        // and the month is lowered by one because GregorianCalendar counts months from zero;
        // parseInt requires all six to be digits. Fewer than three sections, a first section of
        // another length or a null context yield "".
        String[] parts = StringResources.getString2(getKeyHintRes()).split("\\|");
        return parts.length >= 3 && parts[0].length() == 6 && context != null ? FileUtils.formatDateWithLocale(new GregorianCalendar(2000 + Integer.parseInt(parts[0].substring(0, 2)), Integer.parseInt(parts[0].substring(2, 4)) - 1, Integer.parseInt(parts[0].substring(4, 6))), context) : "";
    }

    public static String buildExtraInfo() {
        // Hands every '|'-separated section of the release info to VersionItemView, which builds
        // the description from them.
        return VersionItemView.buildDescription(StringResources.getString2(getKeyHintRes()).split("\\|"));
    }

    public static String buildSummaryHtml() {
        int section2Count = countSection2();
        int section3Count = countSection3();
        // summaryTexts must split on ", " into at least five entries: 0 and 1 are the single and
        // counted forms for section two, 2 and 3 the same for section three, and 4 is the text
        // used when both counts are 0.
        String[] texts = StringResources.getString2(ResourceIds2.summaryTexts).split(", ");
        StringBuilder builder = new StringBuilder("<i>");
        if (section2Count == 1) {
            builder.append(texts[0]);
        } else if (section2Count > 1) {
            // For example, counts 3 and 1 give "<i>" + format(texts[1], 3) + ", " + texts[2] +
            // "</i><br />", followed by buildExtraInfo.
            builder.append(String.format(texts[1], section2Count));
        }

        if (section2Count > 0 && section3Count > 0) {
            builder.append(", ");
        }

        if (section3Count == 1) {
            builder.append(texts[2]);
        } else if (section3Count > 1) {
            builder.append(String.format(texts[3], section3Count));
        }

        if (section2Count == 0 && section3Count == 0) {
            builder.append(texts[4]);
        }

        builder.append("</i><br />").append(buildExtraInfo());
        return builder.toString();
    }

    private static int countSection2() {
        String[] parts = StringResources.getString2(getKeyHintRes()).split("\\|");
        // Counts the '~'-separated entries of the third section: "x~y~z" gives 3. A blank section
        // splits into one empty string, which the first-element length test turns into 0, and
        // split drops trailing empty entries, so "x~y~" counts 2.
        return parts.length > 2 && parts[2].trim().split("~")[0].length() > 0 ? parts[2].trim().split("~").length : 0;
    }

    private static int countSection3() {
        // Same count for the fourth section, which requires at least four '|'-separated sections.
        String[] parts = StringResources.getString2(getKeyHintRes()).split("\\|");
        return parts.length >= 4 && parts[3].trim().split("~")[0].length() > 0 ? parts[3].trim().split("~").length : 0;
    }

    private void initDesignerUI(MainActivity activity, boolean forceInit, boolean updateTabs) {
        // SearchConfig.mode serves as an entry counter: the body runs only at 0 or below, raises
        // the counter while it works and lowers it at the end, so a nested or overlapping call
        // falls through without doing anything.
        if (SearchConfig.mode <= 0) {
            logTiming("START initDesignerUI() : guiMan.init()");
            ++SearchConfig.mode;
            logTiming("START initDesignerUI() Part 0");
            boolean hasRootView = activity != null && activity.findViewById(ResourceIds.designerRoot) != null;
            // With a null activity neither branch below posts anything. A missing designer UI gets
            // MainActivityRunnable and an existing one gets DesignerUpdateRunnable, both on the UI
            // thread.
            if (activity != null || getDesignerUi() == null || forceInit || !hasRootView) {
                if (getDesignerUi() == null && activity != null) {
                    activity.runOnUiThread(new MainActivityRunnable(activity));
                } else if (getDesignerUi() != null && activity != null) {
                    activity.runOnUiThread(new DesignerUpdateRunnable(updateTabs, activity, forceInit));
                }

                logTiming("START initDesignerUI() Part 1");
                logTiming("START initDesignerUI() Part 2");
                logTiming("START initDesignerUI() Part 3 : tabs");
            }

            logTiming("START initDesignerUI() Part A");
            // The database decides whether the current design needs refreshing before the
            // background init thread starts.
            if (KeyboardDatabase.shouldRefreshDesign()) {
                refreshDesign();
            }

            (new Thread(new InitRunnable())).start();
            logTiming("START initDesignerUI() Part B");
            // Character groups and the app list load once per instance; both loaders start their
            // own threads and return at once, and the app scan starts only while a designer
            // activity exists.
            if (this.characterGroups == null) {
                this.initCharacterGroupsAsync(activity);
            }

            if (installedApps == null) {
                this.loadAppsAsync(KDHolder.getAppContext());
            }

            logTiming("START initDesignerUI() Part C");
            notifyBillingStatus(-1);
            logTiming("START initDesignerUI() Part D");
            // When the setting at settingIndex3 reads "0", the wizard opens at step 0, the running
            // version is stored under modeKey and the menu is refreshed. Otherwise, if the
            // keyboard is not enabled as an input method, the wizard opens at step 2. A wizard
            // that is already showing skips both.
            boolean wizardShown = WizardDialog.isShowing();
            if (!wizardShown) {
                if (KeyboardDatabase.getSettingString(KeyboardDatabase.settingIndex3).equals("0")) {
                    WizardDialog.show(0);
                    KeyboardDatabase.setSetting(KeyboardDatabase.modeKey, getCachedVersion());
                    KeyboardDatabase.refreshNeedsUpdate();
                    if (getDesignerOrNull() != null) {
                        getDesignerOrNull().updateMenuItems();
                    }

                    wizardShown = true;
                } else if (!FileUtils.isKeyboardInputMethodEnabled()) {
                    WizardDialog.show(2);
                }
            }

            KeyboardDatabase.refreshNeedsUpdate();
            // The database's dialog appears only when no wizard is showing or was just opened, so
            // the two are not shown together from here.
            if (KeyboardDatabase.shouldShowDialog() && !wizardShown) {
                DialogController.showDialog();
            }

            logTiming("STOP initDesignerUI()");
            --SearchConfig.mode;
        }

    }

    public static void logTiming(String message) {
        // Writes only when isDebugBuild and the timing log setting are on. Each line starts with
        // the seconds elapsed since the first line, with three decimals: 1234 ms gives "1.234
        // message".
        if (isDebugBuild() && KeyboardDatabase.isTimingLogEnabled() && !isInputService()) {
            StringBuilder log = logBuffer;
            // An empty buffer means this is the first line, so the start time is set there. Since
            // the buffer is not cleared in this class, every later line measures from that first
            // call.
            if (log.length() == 0) {
                logStartTime = System.currentTimeMillis();
                log.append("START\n");
            }

            StringBuilder appended = log.append(String.format(Locale.US, "%.3f", (System.currentTimeMillis() - logStartTime) / 1000.0F)).append(" ").append(message).append("\n");
            // The whole log so far, plus a STOP trailer with the total time, is pushed to the
            // layers page on each call, so the page always shows the latest state.
            if (getDesignerOrNull() != null && getDesignerOrNull().getPageLayers() != null) {
                de.renrivia.keyboarddesigner.Controls.KeyboardControlsFragment.setLogTextOf(getDesignerOrNull().getPageLayers(), appended + "\nSTOP\nTotal time in seconds: " + (System.currentTimeMillis() - logStartTime) / 1000.0F + "\n");
            }
        }
    }

    public static String getTimingLog() {
        return logBuffer.toString();
    }

    public static void markTimestamp() {
        lastTimestamp = System.currentTimeMillis();
    }

    /**
     * An interruption ends the sleep early and is swallowed, which leaves the thread's interrupt
     * flag cleared.
     */
    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    public static String buildJson(String... pairs) {
        JSONObject object = new JSONObject();

        try {
            // Reads the arguments two at a time as key and value. An odd last argument has no
            // partner and is skipped, so ("a","1","b") gives {"a":"1"}, and a repeated key keeps
            // the later value. A JSONException ends the loop, keeping the pairs added so far.
            for (int index = 0; index < pairs.length - 1; index += 2) {
                object.put(pairs[index], pairs[index + 1]);
            }
        } catch (JSONException e) {
        }

        return object.toString();
    }

    /**
     * Malformed text returns null instead of throwing, so callers must check for null.
     */
    public static JSONObject parseJson(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Reads the system navigation_mode setting, where 2 means gesture navigation; before API 29,
     * or when the setting is absent, it answers false.
     */
    public static boolean isGestureNavigation(Context context) {
        if (Build.VERSION.SDK_INT < 29) {
            return false;
        } else {
            try {
                int mode = Settings.Secure.getInt(context.getContentResolver(), "navigation_mode");
                return mode == 2;
            } catch (Settings.SettingNotFoundException e) {
                return false;
            }
        }
    }

    /**
     * False while no instance exists.
     */
    public static boolean isFeatureEnabled() {
        return instance != null && instance.featureEnabled;
    }

    public static boolean isInputService() {
        ensureInitialized();
        return false;
    }

    /**
     * Delegates to KeyboardDatabase.isLoaded; isDebugMode and isDebugEnabled return the same
     * value.
     */
    public static boolean isDebugBuild() {
        return KeyboardDatabase.isLoaded();
    }

    public static boolean isDebuggable() {
        Context context = KDHolder.getAppContext();
        // Tests ApplicationInfo.FLAG_DEBUGGABLE (value 2) in the app flags; false without a
        // context.
        return context != null && (context.getApplicationInfo().flags & 2) != 0;
    }

    public static void markFirstRunDone() {
        // Requires an instance.
        instance.firstRun = false;
    }

    public static DesignerApp getInstance() {
        return instance;
    }

    public static void updateDarkMode() {
        int themeSetting = KeyboardDatabase.getSettingInt(45);
        Context context = KDHolder.getAppContext();
        boolean systemDark = context != null && (context.getResources().getConfiguration().uiMode & 48) == 32;
        // A setting of 2 forces dark mode, 0 follows the system night mode (uiMode & 48 == 32 is
        // UI_MODE_NIGHT_YES), and any other value means light.
        boolean dark = themeSetting == 2 || themeSetting == 0 && systemDark;
        // The flag changes only while an instance and a designer UI exist; otherwise it keeps its
        // old value and a later call picks the change up. Style caches are cleared before
        // applyTheme so the new colours are read.
        if (darkMode != dark && instance != null && getDesignerUi() != null) {
            darkMode = dark;
            StyleHelper.clearCaches();
            getDesignerUi().applyTheme();
        }

    }

    public static boolean isDarkMode() {
        return darkMode;
    }

    /**
     * Needs an activity, or the message is dropped. The work is posted to the UI thread, so this
     * may be called from any thread.
     */
    public static void showMessage(final String message) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ActivityRunnable(activity, message));
        }

    }

    public static void refreshDesign() {
        if (currentDesign == null) {
            // Without a current design the database is asked to load the current keyboard, and
            // currentDesign is read again afterwards.
            KeyboardDatabase.loadCurrentKeyboard();
        }

        if (currentDesign != null) {
            currentDesign.invalidate();
        }

    }

    public static void resetPreferences() {
        KeyboardDatabase.setSetting(46, "2");
    }

    public static boolean isDemoMode() {
        return false;
    }

    public static BillingManager getBillingManager() {
        return instance == null ? null : instance.billingManager;
    }

    /**
     * A previous manager is disconnected before the new one is built, so only one is connected at
     * a time; nothing happens without an instance.
     */
    public static void initBilling(boolean flag, BillingManager.PurchaseListener listener) {
        if (instance != null) {
            closeBilling();
            instance.billingManager = new BillingManager(KDHolder.getAppContext(), flag, listener);
        }

    }

    public static void closeBilling() {
        if (instance != null && instance.billingManager != null) {
            instance.billingManager.disconnect();
            instance.billingManager = null;
        }

    }

    /**
     * With no manager yet, this builds one with flag false and no listener and does not pass the
     * status on; the next call hands its status to that manager.
     */
    private void updateBillingState(int status) {
        if (this.billingManager != null) {
            this.billingManager.setStatus(status);
        } else {
            this.billingManager = new BillingManager(KDHolder.getAppContext(), false, null);
        }

    }

    public static void notifyBillingStatus(int status) {
        if (instance != null) {
            instance.updateBillingState(status);
        }

    }

    public static boolean isEditorReady() {
        // Needs both a keyboard service and a visible input view.
        return KDHolder.getEditor() != null && KDHolder.getEditor().isInputViewVisible();
    }

    public static int getEditorMode() {
        // Falls back to 2 when no keyboard service runs; otherwise it returns the service's IME
        // action.
        return KDHolder.getEditor() == null ? 2 : KDHolder.getEditor().getImeAction();
    }

    public static EditorConnector getEditor() {
        return KDHolder.getEditor();
    }

    public static MainActivity getMainActivity() {
        return KDHolder.getMainActivity();
    }

    public static BaseAppCompatActivity ensureInitialized() {
        KDHolder.getMainActivity();
        return null;
    }

    /**
     * Returns only the designer's main activity; without an instance or an activity it is null,
     * even when the keyboard service is running.
     */
    public static Activity getActivity() {
        if (instance != null) {
            if (getMainActivity() != null) {
                return getMainActivity();
            } else {
                ensureInitialized();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Always posts and never runs inline: on the main thread, new Handler() binds to the main
     * looper anyway, so the runnable runs after the current message is handled.
     */
    public static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            (new Handler()).post(runnable);
        } else {
            (new Handler(Looper.getMainLooper())).post(runnable);
        }

    }

    /**
     * Starts a new thread on every call; there is no pool or queue.
     */
    public static void runInBackground(Runnable runnable) {
        (new Thread(runnable)).start();
    }

    public static void setDesign(KeyboardDesign design) {
        // Updates both the design panel and the key panel, passing true for the design panel flag.
        applyDesign(design, true, true, true);
    }

    public static KeyboardDesign getCurrentDesign() {
        return currentDesign;
    }

    /**
     * Unlike applyDesign, this runs even when the design is already current, neither clears the
     * selection nor changes currentLayout, and passes true to the key page.
     */
    public static void applyDesignToViews(KeyboardDesign design) {
        KeyboardView.invalidateViewById(ResourceIds.keyboardPreview);
        if (getDesignerUi() != null && getDesignerUi().getPageJson() != null) {
            getDesignerUi().getPageJson().showLayoutOnUi(design, true);
        }

        if (getDesignerUi() != null && getDesignerUi().getPageEditor() != null) {
            getDesignerUi().getPageEditor().onKeyboardLayoutSelected(design, true);
        }

    }

    public static void applyDesign(KeyboardDesign design, boolean updateDesignPanel, boolean designPanelFlag, boolean updateKeyPanel) {
        // Only a different design, by equals, is applied, so passing the current one again does
        // nothing; applyDesignToViews is the way to redraw it.
        if (currentDesign == null || !currentDesign.equals(design)) {
            // Selected keys belong to the previous design, so they are cleared before the switch.
            getSelectedKeys().clear();
            currentDesign = design;
            currentLayout = design == null ? null : design.getCurrentMember();
            EmojiManager.refreshViews();
            // A null design still clears the selection and both current fields and redraws the
            // preview.
            if (design != null) {
                design.showMember(design.getCurrentMember(), true);
            }

            KeyboardView view = KeyboardView.getViewById(ResourceIds.keyboardPreview);
            if (view != null) {
                // The preview must recompute its start values for the new design before it
                // redraws.
                view.setIsMustSetInitValues(true);
                view.postInvalidate();
            }

            if (updateDesignPanel && getDesignerUi() != null && getDesignerUi().getPageJson() != null) {
                getDesignerUi().getPageJson().showLayoutOnUi(design, designPanelFlag);
            }

            if (updateKeyPanel && getDesignerUi() != null && getDesignerUi().getPageEditor() != null) {
                // The key page gets false here, where applyDesignToViews passes true.
                getDesignerUi().getPageEditor().onKeyboardLayoutSelected(design, false);
            }
        }

    }

    public static Member getLayout() {
        // designLayout is set only by setLayout and is separate from the currentLayout that
        // getCurrentLayout returns.
        return designLayout;
    }

    public static PageLayout getCurrentKey() {
        // Null until the designer UI and its editor page exist.
        return getDesignerUi() != null && getDesignerUi().getPageEditor() != null ? getDesignerUi().getPageEditor().getSelectedKey() : null;
    }

    public static WordList getCurrentProfile() {
        return getDesignerUi() != null && getDesignerUi().getPageHelp() != null ? getDesignerUi().getPageHelp().getCurrentItem() : null;
    }

    public static KeyboardPage2 getCurrentDesignItem() {
        return instance != null && getDesignerUi() != null && getDesignerUi().getPageSettings() != null ? getDesignerUi().getPageSettings().getKeyFromEditor() : null;
    }

    public static void setActionLabel(KeySequence sequence) {
        // Without an instance the sequence is dropped.
        if (instance != null) {
            instance.keyboard = sequence;
        }

    }

    public static KeySequence getActionLabel() {
        return instance != null && instance.keyboard != null ? instance.keyboard : KeySequence.empty();
    }

    public static WordList setProfile(WordList profile) {
        // Returns its argument so the call can be used inline.
        currentProfile = profile;
        return profile;
    }

    public static WordList getProfile() {
        return currentProfile;
    }

    public static HashMap getCharacterGroups() {
        return instance.characterGroups;
    }

    public static String getDefaultGroupName() {
        return instance.defaultGroupName;
    }

    static List getTabTitles() {
        // Built once, in the order default group, symbols, emoji, the same three groups that
        // initCharacterGroups2 fills with code lists. The default name is null until
        // initCharacterGroupsAsync has run, and the list keeps whatever it held at creation.
        if (instance.tabTitles == null) {
            instance.tabTitles = new ArrayList() {
                {
                    this.add(DesignerApp.getDefaultGroupOf(DesignerApp.getInstance()));
                    this.add(StringResources.getString2(ResourceIds2.symbolsGroupName));
                    this.add(StringResources.getString2(ResourceIds2.emojiGroupName));
                }
            };
        }

        return instance.tabTitles;
    }

    static String getDefaultGroupOf(DesignerApp app) {
        return app.defaultGroupName;
    }

    public static List getInstalledApps() {
        // Returns the shared list itself, not a copy, or null without an instance.
        return instance != null ? instance.installedApps : null;
    }

    public static void cancelSearch() {
        if (searchTask != null) {
            searchTask.cancel(true);
        }

        // Clears the dialog's loading state even when no search was running.
        KeyEditDialog.setLoading(false);
    }

    // A query starting with "\U" is searched as a hex code point.
    public static void startSearch(String query) {
        // Any case of the prefix counts, since the query is upper-cased before the test.
        boolean isHexSearch = query.toUpperCase().startsWith("\\U");
        // Drops the two prefix characters; a one-character query gives "". The hex part is used
        // only when isHexSearch holds: "\Uabc" becomes ["ABC", "isHexSearch"], while "ab" becomes
        // ["AB", "noHexSearch"].
        String hexPart = query.length() > 1 ? query.substring(2) : "";
        KeyEditDialog.clearRecent();
        // A task already cancelled is not cancelled twice; the new task replaces the field in
        // either case.
        if (searchTask != null && !searchTask.isCancelled()) {
            searchTask.cancel(true);
        }

        searchTask = (new Item()).execute(new String[]{isHexSearch ? hexPart.toUpperCase() : query.toUpperCase(), isHexSearch ? "isHexSearch" : "noHexSearch"});
    }

    public static void initCharacterGroupsFor(DesignerApp app, HashMap nameCache, MainActivity activity) {
        app.initCharacterGroups2(nameCache, activity);
    }

    private void loadAppsAsync(final Context context) {
        if (getMainActivity() != null) {
            (new Thread(new ContextRunnable(this, context))).start();
        }

    }

    public static void loadApps(DesignerApp app, Context context) {
        app.loadInstalledApps(context);
    }

    private void loadInstalledApps(Context context) {
        try {
            // Starts from the stored list and adds only packages not already in it. Any exception
            // ends the scan silently, keeping what was added so far. The list is shared with
            // lookupAppLabel, so each change to it is made under the class lock, not the whole scan.
            installedApps = FileStore.loadAppList();
            // added counts new packages so that the sort and save below run only when the list
            // actually changed.
            int added = 0;
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    for (PackageInfo info : packageManager.getInstalledPackages(15)) {
                        synchronized (DesignerApp.class) {
                            if (!KeyValuePair.containsKey(installedApps, info.applicationInfo.packageName)) {
                                installedApps.add(new KeyValuePair(info.applicationInfo.packageName, info.applicationInfo.loadLabel(packageManager)));
                                ++added;
                            }
                        }
                    }
                }
            }

            if (added > 0) {
                synchronized (DesignerApp.class) {
                    // Sorting and saving hold the class lock, so lookupAppLabel cannot add to the
                    // list between the two steps.
                    Collections.sort(installedApps, new CharOrderComparator());
                    FileStore.saveAppList(installedApps);
                }
            }
        } catch (Exception e) {
        }

    }

    public static String getAppLabel(String packageName) {
        // Requires an instance. A package already listed returns its stored label without another
        // lookup.
        // Inside the keyboard the list may not be loaded yet.
        if (instance.installedApps == null) {
            instance.installedApps = FileStore.loadAppList();
        }
        return KeyValuePair.containsKey(instance.installedApps, packageName) ? KeyValuePair.valueForKey(instance.installedApps, packageName).toString() : lookupAppLabel(packageName);
    }

    public static String lookupAppLabel(String packageName) {
        // Returns the package name unchanged when no instance exists, when it is empty or when it
        // is already listed; only an unlisted name triggers a lookup and a save.
        if (instance != null && instance.installedApps == null) {
            instance.installedApps = FileStore.loadAppList();
        }

        if (instance != null && packageName.length() > 0 && !KeyValuePair.containsKey(instance.installedApps, packageName)) {
            String label = packageName;

            try {
                Context context = KDHolder.getAppContext();
                if (context != null) {
                    PackageManager packageManager = context.getPackageManager();
                    // 128 is PackageManager.GET_META_DATA. If the package is not installed, the
                    // name itself stays the label and is still stored, so later calls find it
                    // listed and skip the lookup.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 128);
                    label = (String) packageManager.getApplicationLabel(applicationInfo);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Added, re-sorted and saved under the class lock shared with loadInstalledApps; a
            // sort failure keeps the unsorted order and the list is still saved.
            synchronized (DesignerApp.class) {
                instance.installedApps.add(new KeyValuePair(packageName, label));

                try {
                    Collections.sort(instance.installedApps, new SecondaryOrderComparator());
                } catch (Exception e) {
                }

                FileStore.saveAppList(instance.installedApps);
            }
            return label;
        } else {
            return packageName;
        }
    }

    /**
     * Turns the target app's launch intent into a text/plain SEND that carries the current text.
     * Flags 2097152 and 268435456 are FLAG_ACTIVITY_RESET_TASK_IF_NEEDED and
     * FLAG_ACTIVITY_NEW_TASK, the latter being needed to start an activity from a non-activity
     * context.
     */
    public static void shareWithApp(String packageName, Context context) {
        if (context != null) {
            Intent intent = null;

            try {
                String text = KeyboardDatabase.getCurrentText();
                intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    intent.setAction("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.setFlags(2097152);
                    intent.addFlags(268435456);
                    // Empty text sends no extras; from API 29 on, the text is also put into
                    // EXTRA_CONTENT_QUERY.
                    if (!text.isEmpty()) {
                        intent.putExtra("android.intent.extra.TEXT", text);
                        if (Build.VERSION.SDK_INT >= 29) {
                            intent.putExtra("android.intent.extra.CONTENT_QUERY", text);
                        }
                    }

                    context.startActivity(intent);
                } else {
                    // No launch intent means the app cannot be started, so a message naming its
                    // label is shown instead.
                    String label = getAppLabel(packageName);
                    showMessage(StringResources.formatResource(ResourceIds2.appNotFoundFormat, new String[]{label}));
                }
            } catch (Exception e) {
                // If preparing or starting the SEND fails after the intent was obtained, the same
                // intent is retried as a plain MAIN launch with no type and an empty content
                // query; a second failure is passed to handleError only in debuggable builds.
                if (intent != null) {
                    try {
                        intent.setAction("android.intent.action.MAIN");
                        intent.setType((String) null);
                        if (Build.VERSION.SDK_INT >= 29) {
                            intent.putExtra("android.intent.extra.CONTENT_QUERY", "");
                        }

                        context.startActivity(intent);
                    } catch (Exception e2) {
                        if (isDebuggable()) {
                            KeyboardDatabase.handleError(e2);
                        }
                    }
                }
            }

        }
    }

    public static List getCachedKeys() {
        return cachedKeys;
    }

    public static HashMap getGroupMap(String name) {
        HashMap cache = groupCache;
        // Returns null both for an unknown name and for one stored by markGroup, so callers cannot
        // tell the two cases apart.
        return cache.containsKey(name) ? (HashMap) cache.get(name) : null;
    }

    public static void createGroup(String name) {
        // Replaces any existing map for the name with an empty one.
        groupCache.put(name, new HashMap());
    }

    public static void markGroup(String name) {
        groupCache.put(name, null);
    }

    public static void selectLayout(Member member) {
        selectLayoutAndRefresh(member, true);
    }

    public static void selectLayoutAndRefresh(Member member, boolean refresh) {
        // currentLayout is set even for a member outside the current design, but the editor page
        // and the preview change only when the design's modes contain it.
        currentLayout = member;
        if (member != null && getCurrentDesign() != null && getCurrentDesign().getModes().contains(member)) {
            if (getDesignerUi() != null && getDesignerUi().getPageEditor() != null) {
                getDesignerUi().getPageEditor().onKeySelected(member);
                if (refresh) {
                    // With refresh, the editor rebinds its selected key so the panel shows values
                    // for the new member.
                    getDesignerUi().getPageEditor().bindKey(getDesignerUi().getPageEditor().getSelectedKey());
                }
            }

            member.getOwner().showMember(member, true);
            KeyboardView.invalidateViewById(ResourceIds.keyboardPreview);
        }

    }

    public static Member getCurrentLayout() {
        return currentLayout;
    }

    public static void toggleSelectedKey(PageLayout key) {
        // Removing the key the editor shows rebinds the editor to the first remaining selection,
        // or to null when none is left.
        if (selectedKeys.contains(key)) {
            selectedKeys.remove(key);
            if (getDesignerOrNull() != null && getDesignerOrNull().getPageEditor() != null && getDesignerOrNull().getPageEditor().getSelectedKey() != null && getDesignerOrNull().getPageEditor().getSelectedKey().equals(key)) {
                if (selectedKeys.size() == 0) {
                    getDesignerOrNull().getPageEditor().bindKey((PageLayout) null);
                } else {
                    getDesignerOrNull().getPageEditor().bindKey((PageLayout) selectedKeys.get(0));
                }
            }
        } else {
            selectedKeys.add(key);
            // Adding binds the key only when it is the first selection, so later additions keep
            // the panel on the first key.
            if (getSelectedKeys().size() == 1 && getDesignerOrNull() != null) {
                getDesignerOrNull().getPageEditor().bindKey((PageLayout) selectedKeys.get(0));
            }
        }

    }

    public static void selectKey(PageLayout key) {
        if (getDesignerUi() != null && getDesignerUi().getPageEditor() != null) {
            getDesignerUi().getPageEditor().bindKey(key);
        }

    }

    public static List getSelectedKeys() {
        return selectedKeys;
    }

    public static boolean isSelectedKey(PageLayout key) {
        return selectedKeys.contains(key);
    }

    public static UIControls getDesignerUi() {
        // Null whenever KDHolder has no main activity.
        return KDHolder.getMainActivity() == null ? null : KDHolder.getMainActivity().getControls();
    }

    public static UIControls getDesignerOrNull() {
        // Same as getDesignerUi, but also null while no instance exists.
        if (instance == null) {
            return null;
        } else {
            return getDesignerUi();
        }
    }

    public static void toggleSelectionMode() {
        selectionMode = !selectionMode;
        // Leaving the mode drops every selection. Entering it seeds the selection with the key the
        // editor already shows and switches on the database's cache and enabled flags.
        if (!selectionMode) {
            selectedKeys.clear();
        } else {
            if (getDesignerOrNull() != null && getDesignerOrNull().getPageEditor() != null && getDesignerOrNull().getPageEditor().getSelectedKey() != null) {
                toggleSelectedKey(getDesignerOrNull().getPageEditor().getSelectedKey());
            }

            KeyboardDatabase.setCacheEnabled(true);
            KeyboardDatabase.setEnabled(true);
        }

        // In both directions the menu and key panel are refreshed and the preview is redrawn.
        if (getDesignerOrNull() != null) {
            getDesignerOrNull().updateMenuItems();
            if (getDesignerOrNull().getPageEditor() != null) {
                getDesignerOrNull().getPageEditor().bindKey(getDesignerOrNull().getPageEditor().getSelectedKey());
            }
        }

        KeyboardView.invalidateViewById(ResourceIds.keyboardPreview);
    }

    public static boolean isSelectionMode() {
        return selectionMode;
    }

    public static boolean isQwertz() {
        return false;
    }

    public static boolean isVariantA() {
        // Checked once against the major.minor part of the version: a letter A there, as in
        // "x.yA", makes it true, and the answer is cached for the process. isVariantB does the
        // same for B.
        if (variantAFlag == -1) {
            variantAFlag = getMajorMinorVersion().contains("A") ? 1 : 0;
        }

        return variantAFlag == 1;
    }

    public static boolean isVariantB() {
        if (variantBFlag == -1) {
            variantBFlag = getMajorMinorVersion().contains("B") ? 1 : 0;
        }

        return variantBFlag == 1;
    }

    public static int getPrimaryLabelRes() {
        // Four resources per label: the variant test picks the pair and a German default locale
        // picks the German one of that pair. getSecondaryLabelRes and getKeyHintRes follow the
        // same scheme.
        if (!isVariantA() && !isVariantB()) {
            return Locale.getDefault().getLanguage().equalsIgnoreCase("DE") ? ResourceIds2.primaryLabelDe : ResourceIds2.primaryLabel;
        } else {
            return Locale.getDefault().getLanguage().equalsIgnoreCase("DE") ? ResourceIds2.primaryLabelVariantDe : ResourceIds2.primaryLabelVariant;
        }
    }

    public static int getSecondaryLabelRes() {
        if (!isVariantA() && !isVariantB()) {
            return Locale.getDefault().getLanguage().equalsIgnoreCase("DE") ? ResourceIds2.secondaryLabelDe : ResourceIds2.secondaryLabel;
        } else {
            return Locale.getDefault().getLanguage().equalsIgnoreCase("DE") ? ResourceIds2.secondaryLabelVariantDe : ResourceIds2.secondaryLabelVariant;
        }
    }

    public static int getKeyHintRes() {
        if (!isVariantA() && !isVariantB()) {
            return Locale.getDefault().getLanguage().equalsIgnoreCase("DE") ? ResourceIds2.keyHintDe : ResourceIds2.keyHint;
        } else {
            return Locale.getDefault().getLanguage().equalsIgnoreCase("DE") ? ResourceIds2.keyHintVariantDe : ResourceIds2.keyHintVariant;
        }
    }

    // Digits, letters and ASCII punctuation, followed by the special letters of the device language.
    private static ArrayList buildCharCodes() {
        ArrayList codes = new ArrayList();

        int code;
        // ASCII 48 to 57 come first, then 65 to 126, then 58 to 64, then 32 to 47, so every code
        // from 32 to 126 appears exactly once.
        for (code = 48; code <= 57; ++code) {
            codes.add(code);
        }

        for (code = 65; code <= 126; ++code) {
            codes.add(code);
        }

        for (code = 58; code <= 64; ++code) {
            codes.add(code);
        }

        for (code = 32; code <= 47; ++code) {
            codes.add(code);
        }

        // Extra code points follow for seven languages, keyed by the upper-cased language of the
        // default locale; any other language adds none.
        switch (Locale.getDefault().getLanguage().toUpperCase()) {
            case "DA":
                codes.add(197);
                codes.add(198);
                codes.add(216);
                codes.add(229);
                codes.add(230);
                codes.add(248);
                break;
            case "DE":
                codes.add(223);
                codes.add(228);
                codes.add(246);
                codes.add(252);
                codes.add(196);
                codes.add(214);
                codes.add(220);
                break;
            case "FR":
                codes.add(192);
                codes.add(194);
                codes.add(198);
                codes.add(200);
                codes.add(201);
                codes.add(202);
                codes.add(203);
                codes.add(206);
                codes.add(207);
                codes.add(212);
                codes.add(338);
                codes.add(217);
                codes.add(219);
                codes.add(220);
                codes.add(376);
                codes.add(199);
                codes.add(224);
                codes.add(226);
                codes.add(230);
                codes.add(232);
                codes.add(233);
                codes.add(234);
                codes.add(235);
                codes.add(238);
                codes.add(239);
                codes.add(244);
                codes.add(339);
                codes.add(249);
                codes.add(251);
                codes.add(252);
                codes.add(255);
                codes.add(231);
                break;
            case "IT":
                codes.add(192);
                codes.add(200);
                codes.add(201);
                codes.add(204);
                codes.add(205);
                codes.add(207);
                codes.add(210);
                codes.add(211);
                codes.add(217);
                codes.add(218);
                codes.add(224);
                codes.add(232);
                codes.add(233);
                codes.add(236);
                codes.add(237);
                codes.add(239);
                codes.add(242);
                codes.add(243);
                codes.add(249);
                codes.add(250);
                break;
            case "ES":
                codes.add(193);
                codes.add(201);
                codes.add(205);
                codes.add(211);
                codes.add(218);
                codes.add(220);
                codes.add(209);
                codes.add(225);
                codes.add(233);
                codes.add(237);
                codes.add(243);
                codes.add(250);
                codes.add(252);
                codes.add(241);
                codes.add(170);
                codes.add(186);
                codes.add(161);
                codes.add(191);
                break;
            case "NL":
                codes.add(193);
                codes.add(201);
                codes.add(205);
                codes.add(211);
                codes.add(218);
                codes.add(225);
                codes.add(233);
                codes.add(237);
                codes.add(243);
                codes.add(250);
                codes.add(192);
                codes.add(224);
                codes.add(200);
                codes.add(232);
                codes.add(203);
                codes.add(207);
                codes.add(214);
                codes.add(220);
                codes.add(235);
                codes.add(239);
                codes.add(246);
                codes.add(252);
                codes.add(306);
                codes.add(307);
                break;
            case "PL":
                codes.add(260);
                codes.add(280);
                codes.add(211);
                codes.add(262);
                codes.add(321);
                codes.add(323);
                codes.add(346);
                codes.add(377);
                codes.add(379);
                codes.add(261);
                codes.add(281);
                codes.add(243);
                codes.add(263);
                codes.add(322);
                codes.add(324);
                codes.add(347);
                codes.add(378);
                codes.add(380);
                break;
            default:
                break;
        }

        return codes;
    }

    public static boolean isOptionEnabled() {
        return optionEnabled;
    }

    public static void setOptionEnabled(boolean enabled) {
        // The flag is stored as "1" or "0" as well as kept in memory; isOptionEnabled reads only
        // the in-memory value, which starts false.
        optionEnabled = enabled;
        KeyboardDatabase.setSetting(KeyboardDatabase.settingIdPadding, enabled ? "1" : "0");
    }

    public static boolean isDebugMode() {
        return isDebugBuild();
    }

    public static boolean isDebugEnabled() {
        return isDebugBuild();
    }

    public static boolean isFlagSet() {
        ensureInitialized();
        return redrawPending;
    }

    public static boolean isNoSelection() {
        // The same test that makes initDesignerUI open the wizard at step 0.
        return KeyboardDatabase.getSettingString(KeyboardDatabase.settingIndex3).equals("0");
    }

    public static String identityString(String value) {
        return value;
    }

    public static String getCachedVersion() {
        // identityString returns its argument, so this equals getAppVersion once computed; the
        // value is then read from here without going back to the package manager.
        if (cachedVersion == null) {
            cachedVersion = identityString(getAppVersion());
        }

        return cachedVersion;
    }

    public static void saveVersionSetting() {
        if (isInputService()) {
            KeyboardDatabase.setSetting(KeyboardDatabase.versionKey, getCachedVersion());
        }
    }

    public static boolean isSamsungDevice() {
        return Build.MANUFACTURER.equalsIgnoreCase("samsung");
    }

    public static boolean isOverlayEnabled() {
        return false;
    }

    public static boolean isLimitReached() {
        // True whenever the screen is not wider than it is tall, a square screen included.
        return StyleHelper.getScreenWidth() <= StyleHelper.getScreenHeight();
    }

    public static void showToast(int resId) {
        makeToast(resId);
    }

    public static void showToastAsync(int resId) {
        // Posts the toast to the UI thread; without an activity nothing is shown.
        if (getActivity() != null) {
            Activity activity = getActivity();
            activity.runOnUiThread(new IntRunnable(resId));
        }

    }

    private static void makeToast(int resId) {
        // Uses getActivity as context, so it needs a designer activity and a thread with a looper;
        // showToastAsync posts to the UI thread first.
        Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG).show();
    }

    public static void showToastOn(Activity activity, String text) {
        showToastOnActivity(activity, text);
    }

    private static void showToastOnActivity(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    public static int compareByLabel(KeyValuePair first, KeyValuePair second) {
        return compareByLabelImpl(first, second);
    }

    public static int compareOptionLabels(KeyValuePair first, KeyValuePair second) {
        return compareOptionLabelsImpl(first, second);
    }

    public static int compareAppLabels(KeyValuePair first, KeyValuePair second) {
        return compareAppLabelsImpl(first, second);
    }

    public static int compareImageLabels(SpinnerItem first, SpinnerItem second) {
        return compareImageLabelsImpl(first, second);
    }

    private static int compareAppLabelsImpl(KeyValuePair first, KeyValuePair second) {
        // The label comparisons here compare value or label text case-insensitively by
        // upper-casing both sides first.
        return first.value.toString().toUpperCase().compareTo(second.value.toString().toUpperCase());
    }

    private static int compareImageLabelsImpl(SpinnerItem first, SpinnerItem second) {
        return first.getLabel().toUpperCase().compareTo(second.getLabel().toUpperCase());
    }

    private static int compareByLabelImpl(KeyValuePair first, KeyValuePair second) {
        return first.value.toString().toUpperCase().compareTo(second.value.toString().toUpperCase());
    }

    private static int compareOptionLabelsImpl(KeyValuePair first, KeyValuePair second) {
        return first.value.toString().toUpperCase().compareTo(second.value.toString().toUpperCase());
    }

    public static boolean isLowMemory() {
        try {
            if (instance != null) {
                Context context = KDHolder.getAppContext();
                // The manager and MemoryInfo are created once and reused; getMemoryInfo refreshes
                // the same object on each call.
                if (context != null && (instance.activityManager == null || instance.memoryInfo == null)) {
                    instance.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    instance.memoryInfo = new ActivityManager.MemoryInfo();
                }

                instance.activityManager.getMemoryInfo(instance.memoryInfo);
                return instance.memoryInfo.lowMemory;
            }
        } catch (Exception e) {
        }

        // Answers true when there is no instance or when the query throws, including a missing
        // context on first use, so an unknown state counts as low memory.
        return true;
    }

    public static void cleanupMemory(boolean report, boolean clearAll) {
        try {
            // 1048576 = 1024 × 1024 turns bytes into megabytes.
            double freeBefore = Debug.getNativeHeapFreeSize() / 1048576.0D;
            if (clearAll) {
                KeyboardDatabase.resetOtherKeys(null);
                KeyboardView.clearBitmapCaches();
            }

            // clearAll clears every group; otherwise the group of the current design is kept.
            clearGroupCache(!clearAll);
            if (report) {
                Runtime.getRuntime().gc();
                // The freed amount is rounded to three decimals, so a difference of 1.23456 MB
                // shows as 1.235; it can be negative if the native heap shrank its free space
                // meanwhile.
                showMessage("Memory cleanup completed, " + Math.round((Debug.getNativeHeapFreeSize() / 1048576.0D - freeBefore) * 1000.0D) / 1000.0D + " MB freed!");
            }
        } catch (Exception e) {
            if (isDebugBuild()) {
                KeyboardDatabase.handleError(e);
            }
        }

    }

    public static void clearGroupCache(boolean keepCurrent) {
        // Without keepCurrent, "ALL" is used as the name to keep, so every group is removed unless
        // one is literally named "ALL".
        String keptName = keepCurrent ? KeyboardDatabase.getCurrentDesignName() : "ALL";

        // Walks indexes from the end and re-reads the key array on each pass, because an entry may
        // be removed as it goes.
        for (int index = groupCache.size() - 1; index >= 0; --index) {
            HashMap cache = groupCache;
            String name = cache.keySet().toArray()[index].toString();
            if (!name.equals(keptName)) {
                HashMap group = (HashMap) cache.get(name);
                if (group != null) {
                    for (Object entry : group.entrySet()) {
                        // Every Integer key of a group map identifies word lists that are released
                        // before the group is dropped; a null map releases nothing.
                        KeyboardDatabase.releaseWordLists((Integer) ((Map.Entry) entry).getKey());
                    }
                }

                groupCache.remove(name);
            }
        }

    }

    private void initCharacterGroupsAsync(MainActivity activity) {
        logTiming("START initCharacterGroups()");
        // The maps are created and the default name is read on the calling thread before the
        // loader starts, so a repeated call replaces them with empty ones.
        this.characterGroups = new HashMap();
        this.groupRanges = new HashMap();
        this.defaultGroupName = StringResources.getString2(ResourceIds2.defaultGroupLabel);
        HashMap nameCache = new HashMap();
        (new Thread(new CharacterGroupLoader(this, nameCache, activity))).start();
    }

    private static String translateGroupName(String blockName, HashMap nameCache) {
        // Caches the title-cased form per block name, so each name is converted once per load.
        if (!nameCache.containsKey(blockName)) {
            nameCache.put(blockName, StringResources.toTitleCase(blockName));
        }

        return (String) nameCache.get(blockName);
    }

    public static void saveCharacterGroupsOf(DesignerApp app) {
        app.saveCharacterGroups();
    }

    // Walks all code points and records, per Unicode block, the ranges where the block starts and ends.
    private void initCharacterGroups2(HashMap nameCache, MainActivity activity) {
        String previousBlock = "";
        String previousGroup = "";

        // The bound is the smaller of cleanupInterval and Character.MAX_CODE_POINT; at the start
        // value that is 1114111, so about 1.1 million code points are visited on the loader
        // thread.
        for (int code = 0; code <= Math.min(cleanupInterval, Character.MAX_CODE_POINT); ++code) {
            try {
                Character.UnicodeBlock block = Character.UnicodeBlock.of(code);
                // Unassigned code points have no block and are grouped under "Empty".
                String blockName = block == null ? "Empty" : block.toString();
                // Work happens only where the block changes: at code 128 the block after Basic
                // Latin begins, so that group gets start 128 and Basic Latin gets end 127.
                if (!previousBlock.equals(blockName)) {
                    String groupName = translateGroupName(blockName, nameCache);
                    if (!this.characterGroups.containsKey(groupName)) {
                        this.characterGroups.put(groupName, (Object) null);
                    }

                    // A group seen before, such as "Empty" between blocks, gets another start in
                    // its existing RangeList instead of a new one.
                    RangeList ranges = (RangeList) this.groupRanges.get(groupName);
                    if (ranges != null) {
                        ranges.addStart(code);
                    } else {
                        this.groupRanges.put(groupName, new RangeList(code));
                    }

                    // Closing the previous group at code - 1 is skipped on the first change, when
                    // previousBlock is still "".
                    RangeList previousRanges = (RangeList) this.groupRanges.get(previousGroup);
                    if (!previousBlock.isEmpty() && previousRanges != null) {
                        previousRanges.addEnd(code - 1);
                    }

                    previousBlock = blockName;
                    previousGroup = groupName;
                }
            } catch (Exception e) {
            }
        }

        try {
            // Only these three groups get code lists; the block groups keep their null values.
            this.characterGroups.put(this.defaultGroupName, buildCharCodes());
            this.characterGroups.put(StringResources.getString2(ResourceIds2.symbolsGroupName), buildSymbolCodes());
            this.characterGroups.put(StringResources.getString2(ResourceIds2.emojiGroupName), buildEmojiCodes());
            // The UI update is posted only when the activity already has controls; an exception in
            // this part is swallowed.
            if (activity != null && activity.getControls() != null) {
                activity.runOnUiThread(new TasksRunnable(this));
            }
        } catch (Exception e) {
        }

        logTiming("End initCharacterGroups()");
    }

    private void saveCharacterGroups() {
        try {
            // Hands every group title, sorted by KeyValuePair.sortedPairs, to the key dialog as
            // candidates and refreshes its tabs; failures are ignored.
            KeyEditDialog.setCandidates(KeyValuePair.sortedPairs((String[]) this.characterGroups.keySet().toArray(new String[0])));
            KeyEditDialog.refreshTabs();
        } catch (Exception e) {
        }

    }

    public static ArrayList getGroupRange(String groupName) {
        // Null for a title the scan never met; requires an instance.
        RangeList ranges = (RangeList) instance.groupRanges.get(groupName);
        return ranges == null ? null : ranges.getRanges();
    }

    public static void registerInputReceiver() {
        // Unregisters first, so repeated calls do not register the same receiver twice; the
        // receiver object is created once and reused.
        unregisterInputReceiver();

        try {
            if (instance.inputReceiver == null) {
                instance.inputReceiver = new InputMethodChangeReceiver();
            }

            IntentFilter filter = new IntentFilter("android.intent.action.INPUT_METHOD_CHANGED");
            // Any exception here, including a missing instance or context, is swallowed and leaves
            // the receiver unregistered.
            KDHolder.getAppContext().registerReceiver(instance.inputReceiver, filter);
            if (isInputService()) {
                IntentFilter screenOffFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
                KDHolder.getAppContext().registerReceiver(null, screenOffFilter);
                IntentFilter screenOnFilter = new IntentFilter("android.intent.action.SCREEN_ON");
                KDHolder.getAppContext().registerReceiver(null, screenOnFilter);
            }
        } catch (Exception e) {
        }

    }

    public static void unregisterInputReceiver() {
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which is swallowed; the field keeps the object for the next registration.
        try {
            if (instance != null && instance.inputReceiver != null) {
                KDHolder.getAppContext().unregisterReceiver(instance.inputReceiver);
            }
        } catch (IllegalArgumentException e) {
        }

    }

    public static void copyToClipboard(String text) {
        if (KDHolder.getAppContext() != null) {
            ClipboardManager clipboard = (ClipboardManager) KDHolder.getAppContext().getSystemService("clipboard");
            // The text also serves as the clip's label.
            ClipData clip = ClipData.newPlainText(text, text);
            clipboard.setPrimaryClip(clip);
        }

    }

    public static List getThemeOptions() {
        ArrayList options = new ArrayList();
        options.add(new KeyValuePair(0, StringResources.getString2(ResourceIds2.themeLabel0)));
        options.add(new KeyValuePair(1, StringResources.getString2(ResourceIds2.themeLabel1)));
        options.add(new KeyValuePair(2, StringResources.getString2(ResourceIds2.themeLabel2)));
        return options;
    }

    public static List getKeySizeOptions() {
        ArrayList options = new ArrayList();
        options.add(new KeyValuePair(0, StringResources.getString2(ResourceIds2.keySizeLabel0)));
        options.add(new KeyValuePair(1, StringResources.getString2(ResourceIds2.keySizeLabel1)));
        options.add(new KeyValuePair(2, StringResources.getString2(ResourceIds2.keySizeLabel2)));
        options.add(new KeyValuePair(3, StringResources.getString2(ResourceIds2.keySizeLabel3)));
        options.add(new KeyValuePair(4, StringResources.getString2(ResourceIds2.keySizeLabel4)));
        options.add(new KeyValuePair(5, StringResources.getString2(ResourceIds2.keySizeLabel5)));
        options.add(new KeyValuePair(6, StringResources.getString2(ResourceIds2.keySizeLabel6)));
        options.add(new KeyValuePair(7, StringResources.getString2(ResourceIds2.keySizeLabel7)));
        return options;
    }

    public static void setReady(boolean ready) {
        readyFlag = ready;
    }

    public static boolean isReady() {
        return readyFlag;
    }

    public static void setControlsListener(StatusDialog listener) {
        controlsListener = listener;
    }

    public static StatusDialog getControlsListener() {
        return controlsListener;
    }

    public static void setPendingRedraw(boolean pending) {
        // A false request while nothing is pending is a no-op; every other combination stores the
        // new value and, with an instance, refreshes featureEnabled.
        if (redrawPending || pending) {
            redrawPending = pending;
            if (instance != null && !isInputService()) {
                instance.featureEnabled = KeyboardDatabase.allDesignsReady();
            }
        }

    }

    public static boolean isRedrawPending() {
        return redrawPending;
    }

    public static void setLayout(Member member) {
        designLayout = member;
    }

    public static void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static boolean hasVibrator() {
        // Prefers the activity's vibrator service and falls back to the keyboard service's; false
        // when neither exists.
        Vibrator vibrator = null;
        if (getActivity() != null && getActivity().getSystemService("vibrator") != null) {
            vibrator = (Vibrator) getActivity().getSystemService("vibrator");
        } else if (KDHolder.getEditor() != null && KDHolder.getEditor().getSystemService("vibrator") != null) {
            vibrator = (Vibrator) KDHolder.getEditor().getSystemService("vibrator");
        }

        return vibrator != null && vibrator.hasVibrator();
    }

    public static void playKeySound(KeySequence sequence, KeyEvent event, int keyType) {
        // getMaxRows serves as a volume percentage here: 0 turns key sounds off, and 50 plays them
        // at volume 0.5.
        if (KeyboardDatabase.getMaxRows() > 0) {
            AudioManager audioManager = null;
            if (getActivity() != null && getActivity().getSystemService("audio") != null) {
                audioManager = (AudioManager) getActivity().getSystemService("audio");
            } else if (KDHolder.getEditor() != null && KDHolder.getEditor().getSystemService("audio") != null) {
                audioManager = (AudioManager) KDHolder.getEditor().getSystemService("audio");
            }

            if (audioManager != null) {
                int effect;
                // Space, by KEYCODE_SPACE (62) or a " " sequence, takes precedence over keyType.
                // The effect numbers are AudioManager's FX_KEYPRESS_SPACEBAR (6),
                // FX_KEYPRESS_DELETE (7), FX_KEYPRESS_STANDARD (5), FX_KEYPRESS_RETURN (8) and
                // FX_KEY_CLICK (0).
                if (event != null && event.getKeyCode() == 62 || sequence != null && sequence.toString().equals(" ")) {
                    effect = 6;
                } else if (keyType == 4) {
                    effect = 7;
                } else if (keyType == 1) {
                    effect = 5;
                } else if (keyType == 3 || keyType == 16) {
                    effect = 8;
                } else {
                    effect = 0;
                }

                audioManager.playSoundEffect(effect, (float) KeyboardDatabase.getMaxRows() / 100.0F);
            }
        }

    }

    public static void vibrateOnceWith(Vibrator vibrator) {
        vibrateOnce(vibrator);
    }

    public static void vibrateWithPatternOn(Vibrator vibrator) {
        vibrateWithPattern(vibrator);
    }

    private static void vibrateWithPattern(Vibrator vibrator) {
        // VibratorHelper receives the configured vibration effect from the database.
        VibratorHelper.vibrate(vibrator, KeyboardDatabase.getVibrationEffect());
    }

    private static void vibrateOnce(Vibrator vibrator) {
        // getCachedWidth is the duration in milliseconds passed to Vibrator.vibrate(long).
        vibrator.vibrate(KeyboardDatabase.getCachedWidth());
    }

    public static void vibrateKey() {
        // Vibrates only for durations from 1 to 999 ms.
        if (KeyboardDatabase.getCachedWidth() > 0 && KeyboardDatabase.getCachedWidth() < 1000) {
            Vibrator vibrator = null;
            if (getActivity() != null && getActivity().getSystemService("vibrator") != null) {
                vibrator = (Vibrator) getActivity().getSystemService("vibrator");
            } else if (KDHolder.getEditor() != null && KDHolder.getEditor().getSystemService("vibrator") != null) {
                vibrator = (Vibrator) KDHolder.getEditor().getSystemService("vibrator");
            }

            if (vibrator != null && vibrator.hasVibrator()) {
                // A running vibration is cancelled first and the new one runs on its own thread:
                // VibratorCancelRunnable below API 26 or when no vibration effect is configured,
                // VibratorRunnable otherwise.
                vibrator.cancel();
                if (Build.VERSION.SDK_INT < 26 || KeyboardDatabase.getVibrationEffect() == null) {
                    (new Thread(new VibratorCancelRunnable(vibrator))).start();
                    return;
                }

                (new Thread(new VibratorRunnable(vibrator))).start();
            }
        }

    }

    public static boolean hasVoiceInput() {
        // Without a context the flag stays -1 and the check is retried; once a context exists the
        // answer is fixed for the process, even if enabled input methods change later.
        if (voiceInputFlag == -1) {
            Context context = KDHolder.getAppContext();
            if (context != null) {
                voiceInputFlag = 0;
                InputMethodManager inputMethodManager = (InputMethodManager) context.getApplicationContext().getSystemService("input_method");
                if (inputMethodManager != null) {
                    for (InputMethodInfo info : inputMethodManager.getEnabledInputMethodList()) {
                        if (info.getId().equals("com.google.android.googlequicksearchbox/com.google.android.voicesearch.ime.VoiceInputMethodService") || info.getId().equals("com.google.android.tts/com.google.android.apps.speech.tts.googletts.settings.asr.voiceime.VoiceInputMethodService")) {
                            voiceInputFlag = 1;
                        }
                    }
                }
            }
        }

        return voiceInputFlag == 1;
    }

    public static String getVoiceInputId() {
        // When both listed ids are enabled, the later one in the enabled list wins; a null result
        // is not cached and triggers a new scan on the next call.
        if (voiceInputId == null) {
            Context context = KDHolder.getAppContext();
            if (context != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
                if (inputMethodManager != null) {
                    for (InputMethodInfo info : inputMethodManager.getEnabledInputMethodList()) {
                        if (info.getId().equals("com.google.android.googlequicksearchbox/com.google.android.voicesearch.ime.VoiceInputMethodService") || info.getId().equals("com.google.android.tts/com.google.android.apps.speech.tts.googletts.settings.asr.voiceime.VoiceInputMethodService")) {
                            voiceInputId = info.getId();
                        }
                    }
                }
            }
        }

        return voiceInputId;
    }

    public static List getInputMethods() {
        // The default entry with key "" comes first, then each enabled input method by id and
        // label. The list is built once, so one built without a main activity keeps only the
        // default entry.
        if (inputMethods == null) {
            inputMethods = new ArrayList();
            inputMethods.add(new KeyValuePair("", StringResources.getString2(ResourceIds2.defaultInputMethodLabel)));
            if (getMainActivity() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getMainActivity().getApplicationContext().getSystemService("input_method");
                for (InputMethodInfo info : inputMethodManager.getEnabledInputMethodList()) {
                    inputMethods.add(new KeyValuePair(info.getId(), info.loadLabel(getMainActivity().getPackageManager()).toString()));
                }
            }
        }

        return inputMethods;
    }

    public static List getFontOptions() {
        ArrayList options = new ArrayList();
        options.add(new KeyValuePair("", StringResources.getString2(ResourceIds2.defaultFontLabel)));
        File[] systemFonts = new File("/system/fonts").listFiles();
        if (systemFonts != null) {
            for (File file : systemFonts) {
                // The label is the file name up to its first dot, so "Name-Bold.ttf" gives
                // "Name-Bold", while the key keeps the full name.
                String label = file.getName().contains(".") ? file.getName().substring(0, file.getName().indexOf(46)) : file.getName();
                options.add(new KeyValuePair(file.getName(), label));
            }
        }

        // App-private fonts from the files/fonts folder follow, so a name present in both places
        // appears twice.
        if (getActivity() != null) {
            String fontsPath = getActivity().getFilesDir().getPath() + "/fonts";
            File[] userFonts = new File(fontsPath).listFiles();
            if (userFonts != null) {
                for (File file : userFonts) {
                    String label = file.getName().contains(".") ? file.getName().substring(0, file.getName().indexOf(46)) : file.getName();
                    options.add(new KeyValuePair(file.getName(), label));
                }
            }
        }

        try {
            // The default entry is sorted together with the fonts rather than kept first; a sort
            // failure leaves the insertion order.
            Collections.sort(options, DesignerApp::compareByLabel);
        } catch (Exception e) {
        }

        return options;
    }

    public static List loadImageFiles() {
        // Reads the volatile field once into a local, so a concurrent reload cannot swap the list
        // between the null check and the return.
        List images = imageFiles;
        if (images == null) {
            images = new ArrayList();
            if (getActivity() != null) {
                String imagesPath = getActivity().getFilesDir().getPath() + "/images";
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds reads only width and height, so no pixels are loaded; each
                // entry shows them as "W x H".
                options.inJustDecodeBounds = true;
                File[] files = new File(imagesPath).listFiles();
                if (files != null) {
                    for (File file : files) {
                        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        String size = options.outWidth + " x " + options.outHeight;
                        images.add(new SpinnerItem(file.getName(), size, ResourceIds2.imageItemIcon));
                    }
                }
            }

            try {
                Collections.sort(images, new ItemComparator());
            } catch (Exception e) {
            }

            // Duplicate labels are cleared and the list is published only after sorting; two
            // threads may build it at the same time, and the later write wins.
            SpinnerItem.clearDuplicateLabels(images);
            imageFiles = images;
        }

        return images;
    }

    public static void reloadImageFiles() {
        // Clearing the field first forces loadImageFiles to read the folder again.
        imageFiles = null;
        loadImageFiles();
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage().toUpperCase();
    }

    public static Locale getAppLocale() {
        // The current design name is read as an upper-case two-letter language code; any value not
        // listed maps to English.
        String language = KeyboardDatabase.getCurrentDesignName();
        switch (language) {
            case "DA":
                return Locale.forLanguageTag("da-DK");
            case "DE":
                return Locale.GERMAN;
            case "ES":
                return new Locale("es", "ES");
            case "FR":
                return Locale.FRENCH;
            case "IT":
                return Locale.ITALIAN;
            case "KO":
                return Locale.KOREAN;
            case "NL":
                return Locale.forLanguageTag("nl-NL");
            case "PT":
                return new Locale("pt", "PT");
            default:
                return Locale.ENGLISH;
        }
    }

    public static void runMassChangeTest() {
        if (getDesignerOrNull() != null && getDesignerOrNull().getPageLayers() != null) {
            // Requires at least two rows, each of the first two holding a key; the first key of
            // row 0 and of row 1 are the test subjects.
            if (currentDesign.getNumberOfRows() >= 2 && ((GridRow) currentDesign.getKeyRows().get(0)).getItems2().size() >= 1 && ((GridRow) currentDesign.getKeyRows().get(1)).getItems2().size() >= 1) {
                PageLayout firstKey = (PageLayout) ((GridRow) currentDesign.getKeyRows().get(0)).getItems2().get(0);
                PageLayout secondKey = (PageLayout) ((GridRow) currentDesign.getKeyRows().get(1)).getItems2().get(0);
                int actionCount = getDesignerOrNull().getPageLayers().getTestCount();
                showMessage("Start Mass Change Testing for " + actionCount + " actions on design '" + currentDesign.getName() + "'.");
                int originalSize = firstKey.getWidthValue();
                int doubledSize = originalSize * 2;
                long startTime = System.currentTimeMillis();
                int done;
                // Even passes write the original width and odd passes the doubled one to both
                // keys, recording one history change per key: 3 actions write original, doubled,
                // original and record 6 changes.
                for (done = 0; done < actionCount; done++) {
                    int size;
                    if (done % 2 == 0) {
                        size = originalSize;
                    } else {
                        size = doubledSize;
                    }
                    firstKey.setWidth(size);
                    HistoryManager.recordDesignChange(currentDesign, 4, "");
                    secondKey.setWidth(size);
                    HistoryManager.recordDesignChange(currentDesign, 4, "");
                }
                // Only the first key is set back and saved; the second keeps the width of the last
                // pass.
                firstKey.setWidth(originalSize);
                KeyboardDatabase.saveKey(firstKey, false, true, null);
                // Seconds use integer division, so 1999 ms shows as 1.
                showMessage("Mass Change Testing finished for " + done + " actions in "
                        + (System.currentTimeMillis() - startTime) / 1000L + " seconds. "
                        + HistoryManager.countEntries(currentDesign.getId().toString()) + " archive items present.");
            } else {
                showMessage("There must be at least one row with one key!");
            }
        }
    }

    private static ArrayList buildSymbolCodes() {
        ArrayList codes = new ArrayList();
        // A fixed list of single code points comes first, then five contiguous ranges; the first
        // range skips three codes and the last skips a fixed set of codes plus the span from 9784
        // to 9824.
        codes.add(8635);
        codes.add(9000);
        codes.add(9251);
        codes.add(9166);
        codes.add(10138);
        codes.add(9003);
        codes.add(8998);
        codes.add(8999);
        codes.add(9881);
        codes.add(9676);
        codes.add(8981);
        codes.add(9436);
        codes.add(8226);
        codes.add(10697);
        codes.add(128203);
        codes.add(9088);
        codes.add(11034);
        int code = 9984;

        // From 9984 to 10012 inclusive, except 9994, 9995 and 9996.
        while (code <= 10012) {
            if (code != 9994 && code != 9995 && code != 9996) {
                codes.add(code);
            }

            ++code;
        }

        // The next three ranges are taken whole: 8592 to 8703, 9193 to 9214 and 10624 to 10751.
        code = 8592;

        while (code <= 8703) {
            codes.add(code);
            ++code;
        }

        code = 9193;

        while (code <= 9214) {
            codes.add(code);
            ++code;
        }

        code = 10624;

        while (code <= 10751) {
            codes.add(code);
            ++code;
        }

        code = 9728;

        while (code <= 9983) {
            // A skipped code only advances the counter and continues without being added.
            if (code == 9981 || code == 9978 || code == 9977 || code == 9976 || code == 9975 || code == 9973 || code == 9972 || code == 9971 || code == 9970 || code == 9969 || code == 9968 || code == 9962 || code == 9951 || code == 9934 || code == 9927 || code == 9925 || code == 9924 || code == 9918 || code == 9917 || code == 9855 || code == 9830 || code == 9829 || code == 9828 || code == 9827 || code >= 9784 && code <= 9824 || code == 9748 || code == 9749 || code == 9742 || code == 9743) {
                ++code;
                continue;
            }

            codes.add(code);
            ++code;
        }

        return codes;
    }

    private static ArrayList buildEmojiCodes() {
        ArrayList codes = new ArrayList();
        // One contiguous range from 128512 to 128591 comes first, then a fixed list in the given
        // order. The list is not sorted, and some codes also appear in the symbols group, such as
        // 9000.
        int code = 128512;

        while (code <= 128591) {
            codes.add(code);
            ++code;
        }

        codes.add(129312);
        codes.add(129313);
        codes.add(129314);
        codes.add(129315);
        codes.add(129316);
        codes.add(129317);
        codes.add(129318);
        codes.add(129319);
        codes.add(129320);
        codes.add(129321);
        codes.add(129322);
        codes.add(129323);
        codes.add(129324);
        codes.add(129325);
        codes.add(129326);
        codes.add(129327);
        codes.add(129328);
        codes.add(129329);
        codes.add(129330);
        codes.add(129331);
        codes.add(129332);
        codes.add(129333);
        codes.add(129334);
        codes.add(129335);
        codes.add(129392);
        codes.add(129393);
        codes.add(129394);
        codes.add(129395);
        codes.add(129396);
        codes.add(129397);
        codes.add(129398);
        codes.add(129399);
        codes.add(129400);
        codes.add(129402);
        codes.add(8252);
        codes.add(8265);
        codes.add(8482);
        codes.add(8505);
        codes.add(8596);
        codes.add(8597);
        codes.add(8598);
        codes.add(8599);
        codes.add(8600);
        codes.add(8601);
        codes.add(8617);
        codes.add(8618);
        codes.add(8986);
        codes.add(8987);
        codes.add(9000);
        codes.add(9167);
        codes.add(9194);
        codes.add(9195);
        codes.add(9196);
        codes.add(9197);
        codes.add(9198);
        codes.add(9199);
        codes.add(9200);
        codes.add(9201);
        codes.add(9202);
        codes.add(9203);
        codes.add(9208);
        codes.add(9209);
        codes.add(9210);
        codes.add(9410);
        codes.add(9642);
        codes.add(9643);
        codes.add(9654);
        codes.add(9664);
        codes.add(9723);
        codes.add(9724);
        codes.add(9725);
        codes.add(9726);
        codes.add(9728);
        codes.add(9729);
        codes.add(9730);
        codes.add(9731);
        codes.add(9732);
        codes.add(9742);
        codes.add(9745);
        codes.add(9748);
        codes.add(9749);
        codes.add(9752);
        codes.add(9757);
        codes.add(9760);
        codes.add(9762);
        codes.add(9763);
        codes.add(9766);
        codes.add(9770);
        codes.add(9774);
        codes.add(9775);
        codes.add(9784);
        codes.add(9785);
        codes.add(9786);
        codes.add(9792);
        codes.add(9794);
        codes.add(9800);
        codes.add(9801);
        codes.add(9802);
        codes.add(9803);
        codes.add(9804);
        codes.add(9805);
        codes.add(9806);
        codes.add(9807);
        codes.add(9808);
        codes.add(9809);
        codes.add(9810);
        codes.add(9811);
        codes.add(9823);
        codes.add(9824);
        codes.add(9827);
        codes.add(9829);
        codes.add(9830);
        codes.add(9832);
        codes.add(9851);
        codes.add(9854);
        codes.add(9855);
        codes.add(9874);
        codes.add(9875);
        codes.add(9876);
        codes.add(9877);
        codes.add(9878);
        codes.add(9879);
        codes.add(9881);
        codes.add(9883);
        codes.add(9884);
        codes.add(9888);
        codes.add(9889);
        codes.add(9895);
        codes.add(9898);
        codes.add(9899);
        codes.add(9904);
        codes.add(9905);
        codes.add(9917);
        codes.add(9918);
        codes.add(9924);
        codes.add(9925);
        codes.add(9928);
        codes.add(9934);
        codes.add(9935);
        codes.add(9937);
        codes.add(9939);
        codes.add(9940);
        codes.add(9962);
        codes.add(9968);
        codes.add(9969);
        codes.add(9970);
        codes.add(9971);
        codes.add(9972);
        codes.add(9973);
        codes.add(9975);
        codes.add(9976);
        codes.add(9977);
        codes.add(9978);
        codes.add(9981);
        codes.add(9986);
        codes.add(9989);
        codes.add(9992);
        codes.add(9993);
        codes.add(9994);
        codes.add(9995);
        codes.add(9996);
        codes.add(9997);
        codes.add(9999);
        codes.add(10002);
        codes.add(10004);
        codes.add(10006);
        codes.add(10013);
        codes.add(10017);
        codes.add(10024);
        codes.add(10035);
        codes.add(10036);
        codes.add(10052);
        codes.add(10055);
        codes.add(10060);
        codes.add(10062);
        codes.add(10067);
        codes.add(10068);
        codes.add(10069);
        codes.add(10071);
        codes.add(10083);
        codes.add(10084);
        codes.add(10133);
        codes.add(10134);
        codes.add(10135);
        codes.add(10145);
        codes.add(10160);
        codes.add(10175);
        codes.add(10548);
        codes.add(10549);
        codes.add(11013);
        codes.add(11014);
        codes.add(11015);
        codes.add(11035);
        codes.add(11036);
        codes.add(11088);
        codes.add(11093);
        codes.add(12336);
        codes.add(12349);
        codes.add(12951);
        codes.add(12953);
        codes.add(126980);
        codes.add(127183);
        codes.add(127344);
        codes.add(127345);
        codes.add(127358);
        codes.add(127359);
        codes.add(127374);
        codes.add(127377);
        codes.add(127378);
        codes.add(127379);
        codes.add(127380);
        codes.add(127381);
        codes.add(127382);
        codes.add(127383);
        codes.add(127384);
        codes.add(127385);
        codes.add(127386);
        codes.add(127489);
        codes.add(127490);
        codes.add(127514);
        codes.add(127535);
        codes.add(127538);
        codes.add(127539);
        codes.add(127540);
        codes.add(127541);
        codes.add(127542);
        codes.add(127543);
        codes.add(127544);
        codes.add(127545);
        codes.add(127546);
        codes.add(127568);
        codes.add(127569);
        codes.add(127744);
        codes.add(127745);
        codes.add(127746);
        codes.add(127747);
        codes.add(127748);
        codes.add(127749);
        codes.add(127750);
        codes.add(127751);
        codes.add(127752);
        codes.add(127753);
        codes.add(127754);
        codes.add(127755);
        codes.add(127756);
        codes.add(127757);
        codes.add(127758);
        codes.add(127759);
        codes.add(127760);
        codes.add(127761);
        codes.add(127762);
        codes.add(127763);
        codes.add(127764);
        codes.add(127765);
        codes.add(127766);
        codes.add(127767);
        codes.add(127768);
        codes.add(127769);
        codes.add(127770);
        codes.add(127771);
        codes.add(127772);
        codes.add(127773);
        codes.add(127774);
        codes.add(127775);
        codes.add(127776);
        codes.add(127777);
        codes.add(127780);
        codes.add(127781);
        codes.add(127782);
        codes.add(127783);
        codes.add(127784);
        codes.add(127785);
        codes.add(127786);
        codes.add(127787);
        codes.add(127788);
        codes.add(127789);
        codes.add(127790);
        codes.add(127791);
        codes.add(127792);
        codes.add(127793);
        codes.add(127794);
        codes.add(127795);
        codes.add(127796);
        codes.add(127797);
        codes.add(127798);
        codes.add(127799);
        codes.add(127800);
        codes.add(127801);
        codes.add(127802);
        codes.add(127803);
        codes.add(127804);
        codes.add(127805);
        codes.add(127806);
        codes.add(127807);
        codes.add(127808);
        codes.add(127809);
        codes.add(127810);
        codes.add(127811);
        codes.add(127812);
        codes.add(127813);
        codes.add(127814);
        codes.add(127815);
        codes.add(127816);
        codes.add(127817);
        codes.add(127818);
        codes.add(127819);
        codes.add(127820);
        codes.add(127821);
        codes.add(127822);
        codes.add(127823);
        codes.add(127824);
        codes.add(127825);
        codes.add(127826);
        codes.add(127827);
        codes.add(127828);
        codes.add(127829);
        codes.add(127830);
        codes.add(127831);
        codes.add(127832);
        codes.add(127833);
        codes.add(127834);
        codes.add(127835);
        codes.add(127836);
        codes.add(127837);
        codes.add(127838);
        codes.add(127839);
        codes.add(127840);
        codes.add(127841);
        codes.add(127842);
        codes.add(127843);
        codes.add(127844);
        codes.add(127845);
        codes.add(127846);
        codes.add(127847);
        codes.add(127848);
        codes.add(127849);
        codes.add(127850);
        codes.add(127851);
        codes.add(127852);
        codes.add(127853);
        codes.add(127854);
        codes.add(127855);
        codes.add(127856);
        codes.add(127857);
        codes.add(127858);
        codes.add(127859);
        codes.add(127860);
        codes.add(127861);
        codes.add(127862);
        codes.add(127863);
        codes.add(127864);
        codes.add(127865);
        codes.add(127866);
        codes.add(127867);
        codes.add(127868);
        codes.add(127869);
        codes.add(127870);
        codes.add(127871);
        codes.add(127872);
        codes.add(127873);
        codes.add(127874);
        codes.add(127875);
        codes.add(127876);
        codes.add(127877);
        codes.add(127878);
        codes.add(127879);
        codes.add(127880);
        codes.add(127881);
        codes.add(127882);
        codes.add(127883);
        codes.add(127884);
        codes.add(127885);
        codes.add(127886);
        codes.add(127887);
        codes.add(127888);
        codes.add(127889);
        codes.add(127890);
        codes.add(127891);
        codes.add(127894);
        codes.add(127895);
        codes.add(127897);
        codes.add(127898);
        codes.add(127899);
        codes.add(127902);
        codes.add(127903);
        codes.add(127904);
        codes.add(127905);
        codes.add(127906);
        codes.add(127907);
        codes.add(127908);
        codes.add(127909);
        codes.add(127910);
        codes.add(127911);
        codes.add(127912);
        codes.add(127913);
        codes.add(127914);
        codes.add(127915);
        codes.add(127916);
        codes.add(127917);
        codes.add(127918);
        codes.add(127919);
        codes.add(127920);
        codes.add(127921);
        codes.add(127922);
        codes.add(127923);
        codes.add(127924);
        codes.add(127925);
        codes.add(127926);
        codes.add(127927);
        codes.add(127928);
        codes.add(127929);
        codes.add(127930);
        codes.add(127931);
        codes.add(127932);
        codes.add(127933);
        codes.add(127934);
        codes.add(127935);
        codes.add(127936);
        codes.add(127937);
        codes.add(127938);
        codes.add(127939);
        codes.add(127940);
        codes.add(127941);
        codes.add(127942);
        codes.add(127943);
        codes.add(127944);
        codes.add(127945);
        codes.add(127946);
        codes.add(127947);
        codes.add(127948);
        codes.add(127949);
        codes.add(127950);
        codes.add(127951);
        codes.add(127952);
        codes.add(127953);
        codes.add(127954);
        codes.add(127955);
        codes.add(127956);
        codes.add(127957);
        codes.add(127958);
        codes.add(127959);
        codes.add(127960);
        codes.add(127961);
        codes.add(127962);
        codes.add(127963);
        codes.add(127964);
        codes.add(127965);
        codes.add(127966);
        codes.add(127967);
        codes.add(127968);
        codes.add(127969);
        codes.add(127970);
        codes.add(127971);
        codes.add(127972);
        codes.add(127973);
        codes.add(127974);
        codes.add(127975);
        codes.add(127976);
        codes.add(127977);
        codes.add(127978);
        codes.add(127979);
        codes.add(127980);
        codes.add(127981);
        codes.add(127982);
        codes.add(127983);
        codes.add(127984);
        codes.add(127987);
        codes.add(127988);
        codes.add(127989);
        codes.add(127991);
        codes.add(127992);
        codes.add(127993);
        codes.add(127994);
        codes.add(127995);
        codes.add(127996);
        codes.add(127997);
        codes.add(127998);
        codes.add(127999);
        codes.add(128000);
        codes.add(128001);
        codes.add(128002);
        codes.add(128003);
        codes.add(128004);
        codes.add(128005);
        codes.add(128006);
        codes.add(128007);
        codes.add(128008);
        codes.add(128009);
        codes.add(128010);
        codes.add(128011);
        codes.add(128012);
        codes.add(128013);
        codes.add(128014);
        codes.add(128015);
        codes.add(128016);
        codes.add(128017);
        codes.add(128018);
        codes.add(128019);
        codes.add(128020);
        codes.add(128021);
        codes.add(128022);
        codes.add(128023);
        codes.add(128024);
        codes.add(128025);
        codes.add(128026);
        codes.add(128027);
        codes.add(128028);
        codes.add(128029);
        codes.add(128030);
        codes.add(128031);
        codes.add(128032);
        codes.add(128033);
        codes.add(128034);
        codes.add(128035);
        codes.add(128036);
        codes.add(128037);
        codes.add(128038);
        codes.add(128039);
        codes.add(128040);
        codes.add(128041);
        codes.add(128042);
        codes.add(128043);
        codes.add(128044);
        codes.add(128045);
        codes.add(128046);
        codes.add(128047);
        codes.add(128048);
        codes.add(128049);
        codes.add(128050);
        codes.add(128051);
        codes.add(128052);
        codes.add(128053);
        codes.add(128054);
        codes.add(128055);
        codes.add(128056);
        codes.add(128057);
        codes.add(128058);
        codes.add(128059);
        codes.add(128060);
        codes.add(128061);
        codes.add(128062);
        codes.add(128063);
        codes.add(128064);
        codes.add(128065);
        codes.add(128066);
        codes.add(128067);
        codes.add(128068);
        codes.add(128069);
        codes.add(128070);
        codes.add(128071);
        codes.add(128072);
        codes.add(128073);
        codes.add(128074);
        codes.add(128075);
        codes.add(128076);
        codes.add(128077);
        codes.add(128078);
        codes.add(128079);
        codes.add(128080);
        codes.add(128081);
        codes.add(128082);
        codes.add(128083);
        codes.add(128084);
        codes.add(128085);
        codes.add(128086);
        codes.add(128087);
        codes.add(128088);
        codes.add(128089);
        codes.add(128090);
        codes.add(128091);
        codes.add(128092);
        codes.add(128093);
        codes.add(128094);
        codes.add(128095);
        codes.add(128096);
        codes.add(128097);
        codes.add(128098);
        codes.add(128099);
        codes.add(128100);
        codes.add(128101);
        codes.add(128102);
        codes.add(128103);
        codes.add(128104);
        codes.add(128105);
        codes.add(128106);
        codes.add(128107);
        codes.add(128108);
        codes.add(128109);
        codes.add(128110);
        codes.add(128111);
        codes.add(128112);
        codes.add(128113);
        codes.add(128114);
        codes.add(128115);
        codes.add(128116);
        codes.add(128117);
        codes.add(128118);
        codes.add(128119);
        codes.add(128120);
        codes.add(128121);
        codes.add(128122);
        codes.add(128123);
        codes.add(128124);
        codes.add(128125);
        codes.add(128126);
        codes.add(128127);
        codes.add(128128);
        codes.add(128129);
        codes.add(128130);
        codes.add(128131);
        codes.add(128132);
        codes.add(128133);
        codes.add(128134);
        codes.add(128135);
        codes.add(128136);
        codes.add(128137);
        codes.add(128138);
        codes.add(128139);
        codes.add(128140);
        codes.add(128141);
        codes.add(128142);
        codes.add(128143);
        codes.add(128144);
        codes.add(128145);
        codes.add(128146);
        codes.add(128147);
        codes.add(128148);
        codes.add(128149);
        codes.add(128150);
        codes.add(128151);
        codes.add(128152);
        codes.add(128153);
        codes.add(128154);
        codes.add(128155);
        codes.add(128156);
        codes.add(128157);
        codes.add(128158);
        codes.add(128159);
        codes.add(128160);
        codes.add(128161);
        codes.add(128162);
        codes.add(128163);
        codes.add(128164);
        codes.add(128165);
        codes.add(128166);
        codes.add(128167);
        codes.add(128168);
        codes.add(128169);
        codes.add(128170);
        codes.add(128171);
        codes.add(128172);
        codes.add(128173);
        codes.add(128174);
        codes.add(128175);
        codes.add(128176);
        codes.add(128177);
        codes.add(128178);
        codes.add(128179);
        codes.add(128180);
        codes.add(128181);
        codes.add(128182);
        codes.add(128183);
        codes.add(128184);
        codes.add(128185);
        codes.add(128186);
        codes.add(128187);
        codes.add(128188);
        codes.add(128189);
        codes.add(128190);
        codes.add(128191);
        codes.add(128192);
        codes.add(128193);
        codes.add(128194);
        codes.add(128195);
        codes.add(128196);
        codes.add(128197);
        codes.add(128198);
        codes.add(128199);
        codes.add(128200);
        codes.add(128201);
        codes.add(128202);
        codes.add(128203);
        codes.add(128204);
        codes.add(128205);
        codes.add(128206);
        codes.add(128207);
        codes.add(128208);
        codes.add(128209);
        codes.add(128210);
        codes.add(128211);
        codes.add(128212);
        codes.add(128213);
        codes.add(128214);
        codes.add(128215);
        codes.add(128216);
        codes.add(128217);
        codes.add(128218);
        codes.add(128219);
        codes.add(128220);
        codes.add(128221);
        codes.add(128222);
        codes.add(128223);
        codes.add(128224);
        codes.add(128225);
        codes.add(128226);
        codes.add(128227);
        codes.add(128228);
        codes.add(128229);
        codes.add(128230);
        codes.add(128231);
        codes.add(128232);
        codes.add(128233);
        codes.add(128234);
        codes.add(128235);
        codes.add(128236);
        codes.add(128237);
        codes.add(128238);
        codes.add(128239);
        codes.add(128240);
        codes.add(128241);
        codes.add(128242);
        codes.add(128243);
        codes.add(128244);
        codes.add(128245);
        codes.add(128246);
        codes.add(128247);
        codes.add(128248);
        codes.add(128249);
        codes.add(128250);
        codes.add(128251);
        codes.add(128252);
        codes.add(128253);
        codes.add(128255);
        codes.add(128256);
        codes.add(128257);
        codes.add(128258);
        codes.add(128259);
        codes.add(128260);
        codes.add(128261);
        codes.add(128262);
        codes.add(128263);
        codes.add(128264);
        codes.add(128265);
        codes.add(128266);
        codes.add(128267);
        codes.add(128268);
        codes.add(128269);
        codes.add(128270);
        codes.add(128271);
        codes.add(128272);
        codes.add(128273);
        codes.add(128274);
        codes.add(128275);
        codes.add(128276);
        codes.add(128277);
        codes.add(128278);
        codes.add(128279);
        codes.add(128280);
        codes.add(128281);
        codes.add(128282);
        codes.add(128283);
        codes.add(128284);
        codes.add(128285);
        codes.add(128286);
        codes.add(128287);
        codes.add(128288);
        codes.add(128289);
        codes.add(128290);
        codes.add(128291);
        codes.add(128292);
        codes.add(128293);
        codes.add(128294);
        codes.add(128295);
        codes.add(128296);
        codes.add(128297);
        codes.add(128298);
        codes.add(128299);
        codes.add(128300);
        codes.add(128301);
        codes.add(128302);
        codes.add(128303);
        codes.add(128304);
        codes.add(128305);
        codes.add(128306);
        codes.add(128307);
        codes.add(128308);
        codes.add(128309);
        codes.add(128310);
        codes.add(128311);
        codes.add(128312);
        codes.add(128313);
        codes.add(128314);
        codes.add(128315);
        codes.add(128316);
        codes.add(128317);
        codes.add(128329);
        codes.add(128330);
        codes.add(128331);
        codes.add(128332);
        codes.add(128333);
        codes.add(128334);
        codes.add(128336);
        codes.add(128337);
        codes.add(128338);
        codes.add(128339);
        codes.add(128340);
        codes.add(128341);
        codes.add(128342);
        codes.add(128343);
        codes.add(128344);
        codes.add(128345);
        codes.add(128346);
        codes.add(128347);
        codes.add(128348);
        codes.add(128349);
        codes.add(128350);
        codes.add(128351);
        codes.add(128352);
        codes.add(128353);
        codes.add(128354);
        codes.add(128355);
        codes.add(128356);
        codes.add(128357);
        codes.add(128358);
        codes.add(128359);
        codes.add(128367);
        codes.add(128368);
        codes.add(128371);
        codes.add(128372);
        codes.add(128373);
        codes.add(128374);
        codes.add(128375);
        codes.add(128376);
        codes.add(128377);
        codes.add(128378);
        codes.add(128391);
        codes.add(128394);
        codes.add(128395);
        codes.add(128396);
        codes.add(128397);
        codes.add(128400);
        codes.add(128405);
        codes.add(128406);
        codes.add(128420);
        codes.add(128421);
        codes.add(128424);
        codes.add(128433);
        codes.add(128434);
        codes.add(128444);
        codes.add(128450);
        codes.add(128451);
        codes.add(128452);
        codes.add(128465);
        codes.add(128466);
        codes.add(128467);
        codes.add(128476);
        codes.add(128477);
        codes.add(128478);
        codes.add(128481);
        codes.add(128483);
        codes.add(128488);
        codes.add(128495);
        codes.add(128499);
        codes.add(128506);
        codes.add(128507);
        codes.add(128508);
        codes.add(128509);
        codes.add(128510);
        codes.add(128511);
        codes.add(128640);
        codes.add(128641);
        codes.add(128642);
        codes.add(128643);
        codes.add(128644);
        codes.add(128645);
        codes.add(128646);
        codes.add(128647);
        codes.add(128648);
        codes.add(128649);
        codes.add(128650);
        codes.add(128651);
        codes.add(128652);
        codes.add(128653);
        codes.add(128654);
        codes.add(128655);
        codes.add(128656);
        codes.add(128657);
        codes.add(128658);
        codes.add(128659);
        codes.add(128660);
        codes.add(128661);
        codes.add(128662);
        codes.add(128663);
        codes.add(128664);
        codes.add(128665);
        codes.add(128666);
        codes.add(128667);
        codes.add(128668);
        codes.add(128669);
        codes.add(128670);
        codes.add(128671);
        codes.add(128672);
        codes.add(128673);
        codes.add(128674);
        codes.add(128675);
        codes.add(128676);
        codes.add(128677);
        codes.add(128678);
        codes.add(128679);
        codes.add(128680);
        codes.add(128681);
        codes.add(128682);
        codes.add(128683);
        codes.add(128684);
        codes.add(128685);
        codes.add(128686);
        codes.add(128687);
        codes.add(128688);
        codes.add(128689);
        codes.add(128690);
        codes.add(128691);
        codes.add(128692);
        codes.add(128693);
        codes.add(128694);
        codes.add(128695);
        codes.add(128696);
        codes.add(128697);
        codes.add(128698);
        codes.add(128699);
        codes.add(128700);
        codes.add(128701);
        codes.add(128702);
        codes.add(128703);
        codes.add(128704);
        codes.add(128705);
        codes.add(128706);
        codes.add(128707);
        codes.add(128708);
        codes.add(128709);
        codes.add(128715);
        codes.add(128716);
        codes.add(128717);
        codes.add(128718);
        codes.add(128719);
        codes.add(128720);
        codes.add(128721);
        codes.add(128722);
        codes.add(128725);
        codes.add(128726);
        codes.add(128727);
        codes.add(128736);
        codes.add(128737);
        codes.add(128738);
        codes.add(128739);
        codes.add(128740);
        codes.add(128741);
        codes.add(128745);
        codes.add(128747);
        codes.add(128748);
        codes.add(128752);
        codes.add(128755);
        codes.add(128756);
        codes.add(128757);
        codes.add(128758);
        codes.add(128759);
        codes.add(128760);
        codes.add(128761);
        codes.add(128762);
        codes.add(128763);
        codes.add(128764);
        codes.add(128992);
        codes.add(128993);
        codes.add(128994);
        codes.add(128995);
        codes.add(128996);
        codes.add(128997);
        codes.add(128998);
        codes.add(128999);
        codes.add(129000);
        codes.add(129001);
        codes.add(129002);
        codes.add(129003);
        codes.add(129292);
        codes.add(129293);
        codes.add(129294);
        codes.add(129295);
        codes.add(129296);
        codes.add(129297);
        codes.add(129298);
        codes.add(129299);
        codes.add(129300);
        codes.add(129301);
        codes.add(129302);
        codes.add(129303);
        codes.add(129304);
        codes.add(129305);
        codes.add(129306);
        codes.add(129307);
        codes.add(129308);
        codes.add(129309);
        codes.add(129310);
        codes.add(129311);
        codes.add(129336);
        codes.add(129337);
        codes.add(129338);
        codes.add(129340);
        codes.add(129341);
        codes.add(129342);
        codes.add(129343);
        codes.add(129344);
        codes.add(129345);
        codes.add(129346);
        codes.add(129347);
        codes.add(129348);
        codes.add(129349);
        codes.add(129351);
        codes.add(129352);
        codes.add(129353);
        codes.add(129354);
        codes.add(129355);
        codes.add(129356);
        codes.add(129357);
        codes.add(129358);
        codes.add(129359);
        codes.add(129360);
        codes.add(129361);
        codes.add(129362);
        codes.add(129363);
        codes.add(129364);
        codes.add(129365);
        codes.add(129366);
        codes.add(129367);
        codes.add(129368);
        codes.add(129369);
        codes.add(129370);
        codes.add(129371);
        codes.add(129372);
        codes.add(129373);
        codes.add(129374);
        codes.add(129375);
        codes.add(129376);
        codes.add(129377);
        codes.add(129378);
        codes.add(129379);
        codes.add(129380);
        codes.add(129381);
        codes.add(129382);
        codes.add(129383);
        codes.add(129384);
        codes.add(129385);
        codes.add(129386);
        codes.add(129387);
        codes.add(129388);
        codes.add(129389);
        codes.add(129390);
        codes.add(129391);
        codes.add(129403);
        codes.add(129404);
        codes.add(129405);
        codes.add(129406);
        codes.add(129407);
        codes.add(129408);
        codes.add(129409);
        codes.add(129410);
        codes.add(129411);
        codes.add(129412);
        codes.add(129413);
        codes.add(129414);
        codes.add(129415);
        codes.add(129416);
        codes.add(129417);
        codes.add(129418);
        codes.add(129419);
        codes.add(129420);
        codes.add(129421);
        codes.add(129422);
        codes.add(129423);
        codes.add(129424);
        codes.add(129425);
        codes.add(129426);
        codes.add(129427);
        codes.add(129428);
        codes.add(129429);
        codes.add(129430);
        codes.add(129431);
        codes.add(129432);
        codes.add(129433);
        codes.add(129434);
        codes.add(129435);
        codes.add(129436);
        codes.add(129437);
        codes.add(129438);
        codes.add(129439);
        codes.add(129440);
        codes.add(129441);
        codes.add(129442);
        codes.add(129443);
        codes.add(129444);
        codes.add(129445);
        codes.add(129446);
        codes.add(129447);
        codes.add(129448);
        codes.add(129449);
        codes.add(129450);
        codes.add(129451);
        codes.add(129452);
        codes.add(129453);
        codes.add(129454);
        codes.add(129455);
        codes.add(129460);
        codes.add(129461);
        codes.add(129462);
        codes.add(129463);
        codes.add(129464);
        codes.add(129465);
        codes.add(129466);
        codes.add(129467);
        codes.add(129468);
        codes.add(129469);
        codes.add(129470);
        codes.add(129471);
        codes.add(129472);
        codes.add(129473);
        codes.add(129474);
        codes.add(129475);
        codes.add(129476);
        codes.add(129477);
        codes.add(129478);
        codes.add(129479);
        codes.add(129480);
        codes.add(129481);
        codes.add(129482);
        codes.add(129483);
        codes.add(129485);
        codes.add(129486);
        codes.add(129487);
        codes.add(129488);
        codes.add(129489);
        codes.add(129490);
        codes.add(129491);
        codes.add(129492);
        codes.add(129493);
        codes.add(129494);
        codes.add(129495);
        codes.add(129496);
        codes.add(129497);
        codes.add(129498);
        codes.add(129499);
        codes.add(129500);
        codes.add(129501);
        codes.add(129502);
        codes.add(129503);
        codes.add(129504);
        codes.add(129505);
        codes.add(129506);
        codes.add(129507);
        codes.add(129508);
        codes.add(129509);
        codes.add(129510);
        codes.add(129511);
        codes.add(129512);
        codes.add(129513);
        codes.add(129514);
        codes.add(129515);
        codes.add(129516);
        codes.add(129517);
        codes.add(129518);
        codes.add(129519);
        codes.add(129520);
        codes.add(129521);
        codes.add(129522);
        codes.add(129523);
        codes.add(129524);
        codes.add(129525);
        codes.add(129526);
        codes.add(129527);
        codes.add(129528);
        codes.add(129529);
        codes.add(129530);
        codes.add(129531);
        codes.add(129532);
        codes.add(129533);
        codes.add(129534);
        codes.add(129535);
        return codes;
    }

    // Package of the app whose field the keyboard serves; the connector sets it on each input start.
    private static String currentPackage = null;

    public static void setCurrentPackage(String packageName) {
        // A null or empty value makes getAppName return "".
        currentPackage = packageName;
    }

    public String getAppPackage() {
        return currentPackage;
    }

    /**
     * The first word list of the language, or null when none is installed. Without one the
     * keyboard's prediction store is unloaded.
     */
    public static app.keyboard.WordList getLayoutFor(String language) {
        // Matches languages ignoring case and returns the first match in the database's order;
        // null when the list or the language is null.
        java.util.List lists = KeyboardDatabase.getWordLists();
        if (lists == null || language == null) {
            return null;
        }
        for (Object obj : lists) {
            app.keyboard.WordList list = (app.keyboard.WordList) obj;
            if (language.equalsIgnoreCase(list.getLanguage())) {
                return list;
            }
        }
        return null;
    }

    /**
     * True while the self-tests run; texts that change between runs (badges, version, subtitle)
     * are then left empty.
     */
    public static boolean isTestMode() {
        return app.keyboard2.KeyboardTestRunner.isRunning();
    }

    /**
     * The compact build (for a watch) leaves out history, archive, emoji categories and the
     * update notices. This is the full build.
     */
    public static boolean isCompactMode() {
        return false;
    }

    public static boolean isPortrait() {
        Context context = KDHolder.getAppContext();
        // Anything but landscape, including an undefined orientation or a missing context, counts
        // as portrait.
        return context == null || context.getResources().getConfiguration().orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The keyboard service, when it runs.
     */
    public static Context getServiceContext() {
        return KDHolder.getEditor();
    }

    /**
     * Drops the designer's activity once it is finishing or destroyed, so the checks that read it
     * do not use a dead activity.
     */
    public static void resetMainActivity() {
        MainActivity activity = KDHolder.getMainActivity();
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            KDHolder.detach(activity);
        }
    }

    /**
     * The row index of the key being edited, or 0 when no key is selected.
     */
    public static int getCurrentRow() {
        PageLayout key = getCurrentKey();
        return key != null ? key.getRowIndex() : 0;
    }

    /**
     * Runs once for a new version after the first setup (setting 23 still holds an older one):
     * the running version is stored there, so it does not run again for this version.
     */
    public static void saveLanguageIfNeeded() {
        KeyboardDatabase.setSetting(KeyboardDatabase.actionKey, getCachedVersion());
    }

    /**
     * On a watch, whether the compact watch designs are used instead of the standard ones. This
     * build has no watch keyboard, so it is false.
     */
    public static boolean isDirectDesign2() {
        return false;
    }

    /**
     * The text of the primary clip, or null when the clipboard is empty or cannot be read.
     */
    public CharSequence getClipboardText() {
        Context context = KDHolder.getAppContext();
        if (context == null) {
            return null;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // hasPrimaryClip is checked before getPrimaryClip is read, and a clip with no items also
        // returns null; coerceToText turns a URI or intent item into text.
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip() == null || clipboard.getPrimaryClip().getItemCount() == 0) {
            return null;
        }
        return clipboard.getPrimaryClip().getItemAt(0).coerceToText(context);
    }

    /**
     * The label of the app the keyboard types into, or "" when none is known.
     */
    public String getAppName() {
        return currentPackage == null || currentPackage.length() == 0 ? "" : getAppLabel(currentPackage);
    }

    /**
     * The keyboard never asks for the full-screen extract editor: every field gets
     * IME_FLAG_NO_EXTRACT_UI when input starts.
     */
    public static boolean isFullscreen() {
        return false;
    }

    /**
     * From API 35 on, apps targeting API 35 are laid out edge-to-edge by the system, so the
     * keyboard window must apply the insets itself.
     */
    public static boolean isEdgeToEdge() {
        Context context = KDHolder.getAppContext();
        return context != null && context.getApplicationInfo().targetSdkVersion >= 35;
    }

    /**
     * Whether the device shows a button navigation bar. The system config flag says whether a bar
     * exists at all; gesture navigation leaves only the thin handle.
     */
    public static boolean hasNavigationBar(Context context) {
        // getIdentifier returns 0 when the platform has no such resource, which counts as no
        // navigation bar.
        int resourceId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return resourceId > 0 && context.getResources().getBoolean(resourceId) && !isGestureNavigation(context);
    }

    /**
     * Whether the function editor shows its toolbar with the function's position (key, row and
     * page). Nothing turns it off.
     */
    public static boolean isToolbarEnabled() {
        return toolbarEnabled;
    }

    /**
     * The text commands of a type 23 function, keyed by the command name the function stores:
     * select all, cut, copy and paste.
     */
    public static List getMode23Options() {
        ArrayList options = new ArrayList();
        options.add(new KeyValuePair("selectAll", StringResources.getString2(ResourceIds2.commandSelectAll)));
        options.add(new KeyValuePair("cut", StringResources.getString2(ResourceIds2.commandCut)));
        options.add(new KeyValuePair("copy", StringResources.getString2(ResourceIds2.commandCopy)));
        options.add(new KeyValuePair("paste", StringResources.getString2(ResourceIds2.commandPaste)));
        return options;
    }

    /**
     * Initialised after the static block; nothing in class initialisation reads it earlier, so
     * isToolbarEnabled sees true.
     */
    private static boolean toolbarEnabled = true;
}
