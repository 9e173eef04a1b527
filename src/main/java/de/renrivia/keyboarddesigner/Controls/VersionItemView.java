/*
 * Fills one release-note row from a '|'-separated string resource chosen by index: the title shows
 * the version label with its localized date, and the rest is rendered as HTML in the description
 * view. buildDescription turns inline markers into HTML tags and assembles warning, known-issue
 * and new-feature sections. setVisible shows or collapses the whole row.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.util.GregorianCalendar;

import app.core.DesignerApp;
import app.core.FileUtils;
import app.core.StyleHelper;
import app.core.StringResources;
import app.res.ResourceIds;
import app.res.ResourceIds2;

public class VersionItemView extends KeyViewStyler {
    private final TextView titleView;

    VersionItemView(int index, View view){
        this.rootView = view;
        this.titleView = (TextView)view.findViewById(ResourceIds.versionMarker);
        // The marker colour comes from one of two StyleHelper colours, depending on dark mode.
        titleView.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 87 : 29));
        TextView title = StyleHelper.findTextView(ResourceIds.versionTitle, view);
        TextView info = StyleHelper.styleTextPrimary(view.findViewById(ResourceIds.versionDescription));
        String s = StringResources.getString2(index);
        String parts[] = s.split("\\|");
        // Field 0 is a six-digit date, field 1 the version label and field 2 the known issues;
        // fields 3 and 4 are optional.
        if(parts.length >= 3 && parts[0].trim().length() == 6){
            parts[0] = parts[0].trim();
            // The digits read as a two-digit year added to 2000, a month lowered by one because
            // GregorianCalendar months are zero-based, and a day. A non-digit character makes
            // parseInt throw NumberFormatException.
            GregorianCalendar vdate = new GregorianCalendar(
                    2000 + Integer.parseInt(parts[0].substring(0,2)),
                    Integer.parseInt(parts[0].substring(2,4)) - 1,
                    Integer.parseInt(parts[0].substring(4,6)));
            // "A" is tested first, so a label containing both letters is marked Alpha.
            String missSpeak = parts[1].contains("A") ? " (Alpha)" : parts[1].contains("B") ? " (Beta)" : "";
            title.setText(String.format("%s%s - %s",parts[1], missSpeak,FileUtils.formatDateWithLocale(vdate, view.getContext())));
            info.setText(Html.fromHtml(buildDescription(parts)));
        } else {
            // A malformed entry shows its field count and the untrimmed length of field 0 instead.
            // The zero check covers a string of only separators, which split returns as an empty
            // array.
            title.setText(String.format("%s - %s ", parts.length, parts.length == 0 ? "0" : parts[0].length()));
        }
    }

    /**
     * Rewrites the elements of the passed array in place. It needs at least three elements,
     * because parts[2] is read without a length check.
     */
    public static String buildDescription(String[] parts) {
        for (int i = 0; i < parts.length; i++)
            parts[i] = parts[i].replace("[URL_START]", "<a href=\"")
                    .replace("[URL_CENTER]", "\">")
                    .replace("[URL_END]", "</a>")
                    .replace("[br]", "<br/>");
        // Field 4 becomes the warning and field 3 the '~'-separated feature list; both are
        // optional and default to empty.
        String warning = parts.length > 4 ? parts[4].trim() : "";
        String knownIssue[] = parts[2].trim().split("~");
        String newFeatures[] = parts.length >= 4 ? parts[3].trim().split("~") : new String[0];
        StringBuilder releaseNote = new StringBuilder();
        boolean addSection = false;
        if(warning.length() > 0) {
            // warning section
            releaseNote.append("<b><i>").append(StringResources.getString2(ResourceIds2.releaseWarning)).append(":</b></i>")
                    .append("<br/>").append(warning).append("<br/><br/>");
        }
        // Whether the known-issues heading is written depends only on the first '~' item being
        // non-empty, and empty items are left out of the list.
        if(knownIssue.length > 0 && knownIssue[0].length() > 0) {
            addSection = true;
            // knownIssue list
            releaseNote.append("<b><i>").append(StringResources.getString2(ResourceIds2.releaseKnownIssues)).append(":</b></i>");
        }
        for (String issue : knownIssue) {
            if(issue.length() > 0)
                releaseNote.append("<br/>- ").append(issue);
        }
        if(newFeatures.length > 0 && newFeatures[0].length() > 0) {
            // new features list
            releaseNote.append(addSection ? "<br/><b><i>" : "<b><i>").append(StringResources.getString2(ResourceIds2.releaseNewFeatures)).append(":</b></i>");
        }
        for (String feature : newFeatures)
        {
            if(feature.length() > 0)
                releaseNote.append("<br/>- ").append(feature);
        }
        return releaseNote.toString();
    }

    @Override
    public void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden row takes no space in its parent layout.
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
