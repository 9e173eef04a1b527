/*
 * Records one keyboard action: when it was created, when it started, which mode and target key it
 * ended on, and the X/Y offsets. The static create factory is the only way to build a record and
 * it puts each new record into a shared history capped at 20. Callers should call markStart, then
 * setMode, setOffsetX/Y and setTarget. toString picks a pending or complete format depending on
 * whether a target is set. getHistory turns the kept records into strings, oldest first.
 */
package app.keyboard;

import de.renrivia.keyboarddesigner.Controls.KeyboardView;

import java.util.ArrayList;
import java.util.List;

import app.core.DesignerApp;
import app.core.KeyValuePair;
import app.core.StringResources;
import app.res.ResourceIds2;

public class ActionRecord {
    /**
     * Shared by every record across the class. create adds at index 0, so index 0 is always the
     * newest record.
     */
    private static final List HISTORY = new ArrayList();
    private final long createdAt;
    private final Member context;
    private KeyboardView view;
    private long startTime;
    private long endTime;
    /**
     * -1 means no mode has been set, and modeLabel shows the "none" label for it.
     */
    private int mode = -1;
    private KeyboardKey target;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    private final PageLayout owner;
    private boolean reported = false;
    /**
     * Holds KeyValuePair items whose value must be a Long, because describeTimeline casts each
     * value to Long.
     */
    private List events = new ArrayList();

    private ActionRecord(PageLayout owner, Member context, KeyboardView view) {
        createdAt = System.currentTimeMillis();
        this.owner = owner;
        this.context = context;
        this.view = view;
    }

    public static ActionRecord create(PageLayout owner, Member context, KeyboardView view) {
        ActionRecord record = new ActionRecord(owner, context, view);
        // newest first, only the last 20 records are kept
        HISTORY.add(0, record);
        // After the 21st add, remove(20) drops the last element, which is the oldest record.
        if (HISTORY.size() > 20) {
            HISTORY.remove(20);
        }
        return record;
    }

    /**
     * Modes 0 through 5 each get their own label. Any other value, including the default -1, falls
     * back to the "none" label fetched first.
     */
    private String modeLabel() {
        String modeString = StringResources.getString2(ResourceIds2.modeLabelNone);
        switch (this.mode) {
            case 0:
                return StringResources.getString2(ResourceIds2.modeLabel0);
            case 1:
                return StringResources.getString2(ResourceIds2.modeLabel1);
            case 2:
                return StringResources.getString2(ResourceIds2.modeLabel2);
            case 3:
                return StringResources.getString2(ResourceIds2.modeLabel3);
            case 4:
                return StringResources.getString2(ResourceIds2.modeLabel4);
            case 5:
                return StringResources.getString2(ResourceIds2.modeLabel5);
            default:
                return modeString;
        }
    }

    public String toString() {
        if (this.target == null) {
            // With no target yet, only the symbol of the context's primary text key is shown, or
            // the no-member label if there is none.
            return String.format(StringResources.getString2(ResourceIds2.recordFormatPending), this.owner.findPrimaryTextKey(this.context) == null ? StringResources.getString2(ResourceIds2.noMemberLabel) : this.owner.findPrimaryTextKey(this.context).getSymbol().toString());
        }
        // Arguments in order: the symbol, the delay from creation to markStart, the mode label,
        // the time from markStart to setTarget, and the target name. The offsets are then appended
        // after "|" separators.
        return String.format(StringResources.getString2(ResourceIds2.recordFormatComplete), this.owner.findPrimaryTextKey(this.context) == null ? StringResources.getString2(ResourceIds2.noMemberLabel) : this.owner.findPrimaryTextKey(this.context).getSymbol().toString(), Long.valueOf(this.startTime - this.createdAt), modeLabel(), Long.valueOf(this.endTime - this.startTime), this.target.getName()) + "|" + this.offsetX + "|" + this.offsetY;
    }

    // oldest record first
    public static String[] getHistory() {
        int count = HISTORY.size();
        String[] entries = new String[count];
        // The assignment sits in the loop condition and fills the array in reverse. With count 3,
        // i=2 writes entries[0] and i=0 writes entries[2]. A null toString would stop the loop and
        // leave the remaining slots null.
        for (int i = count - 1; i >= 0 && (entries[(count - i) - 1] = ((ActionRecord) HISTORY.get(i)).toString()) != null; i--) {
        }
        return entries;
    }

    /**
     * Returns the previous flag, so only the first call returns false. Callers can use this to act
     * on a record once.
     */
    public boolean markReported() {
        boolean wasReported = this.reported;
        if (!wasReported) {
            this.reported = true;
        }
        return wasReported;
    }

    public KeyboardView getView() {
        return this.view;
    }

    public String describeTimeline() {
        StringBuilder timeline = new StringBuilder("START: ");
        List<String> points = new ArrayList<>();
        long previous = 0;
        for (int i = 0; i < this.events.size(); i++) {
            KeyValuePair event = (KeyValuePair) this.events.get(i);
            // Only the first event with a given key counts, and later duplicates are skipped.
            if (event != null && !points.contains(event.key.toString())) {
                points.add(event.key.toString());
                // The first counted event only sets the baseline. For example,
                // (a,100),(b,150),(a,170),(c,200) gives "START: b:50,  c:50,  ".
                if (previous > 0) {
                    timeline.append(event.key.toString());
                    timeline.append(":");
                    timeline.append(((Long) event.value).longValue() - previous);
                    timeline.append(",  ");
                }
                previous = ((Long) event.value).longValue();
            }
        }
        return timeline.toString();
    }

    public void markStart() {
        this.startTime = System.currentTimeMillis();
    }

    public void addEvent(KeyValuePair event) {
        this.events.add(event);
    }

    public void setMode(int i) {
        this.mode = i;
    }

    public void setTarget(KeyboardKey kk) {
        this.target = kk;
        // endTime is stamped here, so the duration in toString measures up to the moment the
        // target is set.
        this.endTime = System.currentTimeMillis();
        if (DesignerApp.isDebugBuild() && DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getCurrentLayout() != null) {
            DesignerApp.isDemoMode();
        }
    }

    public void setOffsetY(float j) {
        this.offsetY = j;
    }

    public void setView(KeyboardView d) {
        this.view = d;
    }

    public void setOffsetX(float i) {
        this.offsetX = i;
    }
}
