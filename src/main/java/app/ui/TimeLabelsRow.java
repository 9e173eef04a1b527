/*
 * A read-only row of three text labels showing a time, a count and a note; each label is styled
 * and given the light or dark row background when the row is built.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.core.DesignerApp;
import app.core.StyleHelper;
import app.res.DrawableResIds;
import app.res.ResourceIds;
import de.renrivia.keyboarddesigner.Controls.KeyViewStyler;

public class TimeLabelsRow extends KeyViewStyler {
    private final TextView countLabel;
    private final TextView noteLabel;
    private final TextView timeLabel;

    public TimeLabelsRow(View view) {
        this.rootView = view;
        this.headerView = view.findViewById(ResourceIds.selectionMarker);
        this.timeLabel = StyleHelper.styleTextDefault((TextView) view.findViewById(ResourceIds.timeLabel));
        this.timeLabel.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.rowBackgroundDark : DrawableResIds.rowBackgroundLight);
        this.countLabel = StyleHelper.styleTextDefault((TextView) view.findViewById(ResourceIds.countLabel));
        this.countLabel.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.rowBackgroundDark : DrawableResIds.rowBackgroundLight);
        this.noteLabel = StyleHelper.styleTextDefault((TextView) view.findViewById(ResourceIds.noteLabel));
        this.noteLabel.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.rowBackgroundDark : DrawableResIds.rowBackgroundLight);
    }

    public void setReadout(float seconds, int count, String note) {
        // Example: seconds 1.5 and count 3 give "1.5 s" and "3"; the float is printed through its
        // toString and is not rounded.
        this.timeLabel.setText(String.format("%s s", Float.valueOf(seconds)));
        this.countLabel.setText(String.format("%s", Integer.valueOf(count)));
        this.noteLabel.setText(note);
    }

    /**
     * Re-applies the default text style to the three labels and calls the base class refresh; the
     * backgrounds set in the constructor are not changed.
     */
    public void refreshLabels(boolean dark) {
        StyleHelper.styleTextDefault(this.timeLabel);
        StyleHelper.styleTextDefault(this.countLabel);
        StyleHelper.styleTextDefault(this.noteLabel);
        refresh();
    }
}
