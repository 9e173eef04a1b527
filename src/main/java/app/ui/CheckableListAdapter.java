/*
 * Lists the ThemeEntry codes of a KeyboardBundle as rows, each with a check box bound to the
 * entry's selected flag and a share button. A check box change writes the new state into its entry
 * and then posts actionCode through KeyboardHandler. A tap elsewhere on a row flips that row's
 * check box, and the share button exports the entry's JSON under the entry's name through
 * ExportUtils. Rows find their entry through the list position stored as a tag on the check box
 * and the button.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.core.ExportUtils;
import app.core.StyleHelper;
import app.keyboard.KeyboardBundle;
import app.keyboard.ThemeEntry;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;

public class CheckableListAdapter extends BaseAdapter implements View.OnClickListener, CheckBox.OnCheckedChangeListener {
    private final LayoutInflater inflater;
    private final KeyboardBundle data;
    /**
     * Message code posted through KeyboardHandler after every check box change, so the owner can
     * react to the new selection.
     */
    private final int actionCode;

    public CheckableListAdapter(Activity activity, KeyboardBundle data, int actionCode) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        this.actionCode = actionCode;
    }

    @Override
    public int getCount() {
        return data.countCodes();
    }

    @Override
    public Object getItem(int position) {
        return data.getCodes().size() >= position ? data.getCodes().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused, so each row gets
        // its own tags and listeners.
        View view = inflater.inflate(LayoutResIds.i0, null);
        ThemeEntry item = (ThemeEntry) getItem(position);
        StyleHelper.styleTextPrimary(view.findViewById(ResourceIds.Zg)).setVisibility(View.GONE);
        StyleHelper.styleTextPrimary(view.findViewById(ResourceIds.Yg)).setVisibility(View.GONE);
        CheckBox checkBox = StyleHelper.styleCheckBox((CheckBox) view.findViewById(ResourceIds.H0), this);
        // The position tag is what onCheckedChanged reads to find the ThemeEntry, since one
        // listener serves every row.
        checkBox.setTag(position);
        checkBox.setChecked(item.isSelected());
        StyleHelper.styleTextPrimary(view.findViewById(ResourceIds.Nh)).setText(item.getName());
        StyleHelper.styleTextPrimary(view.findViewById(ResourceIds.rg)).setVisibility(View.GONE);
        ((ImageView) view.findViewById(ResourceIds.A2)).setVisibility(View.GONE);
        View imageButton = StyleHelper.styleImageButtonWithDrawable((ImageButton) view.findViewById(ResourceIds.t0),
                StyleHelper.getScaledDrawable(DrawableResIds.Z, 20, 20), this);
        imageButton.setVisibility(View.VISIBLE);
        // The share button carries its own position tag because onClick receives only the button,
        // not the row.
        imageButton.setTag(position);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
        ((ThemeEntry) getItem((int) compoundButton.getTag())).setSelected(flag);
        KeyboardHandler.sendMessage(actionCode);
    }

    @Override
    public void onClick(View view) {
        // Any clicked view other than the share button is treated as the row, and its check box is
        // flipped; the entry is not changed directly here.
        if(view.getId() != ResourceIds.t0) {
            CheckBox checkBox = (CheckBox) view.findViewById(ResourceIds.H0);
            checkBox.setChecked(!checkBox.isChecked());
        } else {
            // Position tag set on the share button in getView; it selects the entry whose JSON and
            // name are passed to shareJson.
            int id = (int) view.getTag();
            ExportUtils.shareJson(((ThemeEntry) getItem(id)).getJson(), ((ThemeEntry) getItem(id)).getName());
        }
    }
}
