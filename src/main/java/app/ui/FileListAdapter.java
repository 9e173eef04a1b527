/*
 * Feeds a list with one row per font entry (ResourceRef) of a KeyboardBundle. getView inflates a
 * fresh row on each call and ignores convertView. It fills in the checkbox, name, info text, font
 * preview and an image button, and stores the row position as an Integer tag on the checkbox and
 * the button. A checkbox change writes setActive on that entry and sends viewMode through
 * KeyboardHandler.sendMessage. A click elsewhere on the row toggles the checkbox, so it takes the
 * same path. A click on the image button (id t0) hands the entry's file to ExportUtils.shareFile.
 */
package app.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ExportUtils;
import app.core.StyleHelper;
import app.core.StringResources;
import app.keyboard.KeyboardBundle;
import app.keyboard.ResourceRef;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import de.renrivia.keyboarddesigner.Controls.DesignDialogs;

import java.io.File;

public class FileListAdapter
  extends BaseAdapter
  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
  private final KeyboardBundle data;
  private final LayoutInflater inflater;
  private final int itemType;
  /**
   * Message code sent through KeyboardHandler.sendMessage after every checkbox change.
   */
  private int viewMode;
  
  public FileListAdapter(Activity activity, KeyboardBundle data, int viewMode, int itemType)
  {
    inflater = ((LayoutInflater)activity.getSystemService("layout_inflater"));
    this.data = data;
    this.viewMode = viewMode;
    this.itemType = itemType;
  }
  
  @Override
  public int getCount()
  {
    return data.countFonts();
  }
  
  @Override
  public Object getItem(int position)
  {
    if (data.getFonts().size() >= position) {
      return data.getFonts().get(position);
    }
    return null;
  }
  
  @Override
  public long getItemId(int position)
  {
    // Every row reports id 0, so row ids can't be used to tell entries apart.
    return 0L;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // A new row is inflated with a null parent on every call, so row views are never reused and
    // the layout root's own layout attributes are not applied against the list.
    View row = inflater.inflate(LayoutResIds.i0, null);
    ResourceRef item = (ResourceRef)getItem(position);
    StyleHelper.styleTextPrimary(row.findViewById(ResourceIds.Zg)).setVisibility(8);
    StyleHelper.styleTextPrimary(row.findViewById(ResourceIds.Yg)).setVisibility(8);
    CheckBox box = StyleHelper.styleCheckBox((CheckBox)row.findViewById(ResourceIds.H0), this);
    // onCheckedChanged reads this tag to find the entry, because one listener serves every row.
    box.setTag(Integer.valueOf(position));
    // The listener is detached while the stored state is applied. Otherwise setChecked would call
    // onCheckedChanged, writing setActive back and sending a message just to draw the row.
    box.setOnCheckedChangeListener(null);
    box.setChecked(item.isActive());
    box.setOnCheckedChangeListener(this);
    StyleHelper.styleTextPrimary(row.findViewById(ResourceIds.Nh)).setText(item.getFileName());
    TextView infoView = StyleHelper.styleTextPrimary(row.findViewById(ResourceIds.rg));
    int i;
    // The info text is VISIBLE (0) only for entries whose isExists is true, and GONE (8)
    // otherwise.
    if (item.isExists()) {
      i = 0;
    } else {
      i = 8;
    }
    infoView.setVisibility(i);
    CharSequence info;
    // The text is a fixed string while DesignDialogs.hasItemsInPrimaryMode() is true; otherwise it
    // is a string formatted with the entry's subfolder.
    if (DesignDialogs.hasItemsInPrimaryMode()) {
      info = StringResources.getString2(ResourceIds2.res_7f14032c);
    } else {
      info = StringResources.formatResource(ResourceIds2.res_7f14032b, item.getSubfolder());
    }
    infoView.setText(info);
    StyleHelper.showFontPreview((ImageView)row.findViewById(ResourceIds.A2), item.getFile());
    View shareButton = StyleHelper.styleImageButtonWithDrawable((ImageButton)row.findViewById(ResourceIds.t0), StyleHelper.getScaledDrawable(DrawableResIds.Z, 20.0F, 20.0F), this);
    shareButton.setVisibility(0);
    shareButton.setTag(Integer.valueOf(position));
    row.setOnClickListener(this);
    return row;
  }
  
  @Override
  public void onCheckedChanged(CompoundButton button, boolean checked)
  {
    ((ResourceRef)getItem(((Integer)button.getTag()).intValue())).setActive(checked);
    KeyboardHandler.sendMessage(viewMode);
  }
  
  @Override
  public void onClick(View view)
  {
    if (view.getId() == ResourceIds.t0)
    {
      File file = ((ResourceRef)getItem(((Integer)view.getTag()).intValue())).getFile();
      // Entries without a file are skipped, so nothing is shared.
      if (file != null) {
        ExportUtils.shareFile(file);
      }
    }
    else
    {
      // Here the view is the row itself. Flipping its checkbox fires onCheckedChanged, because
      // getView reattached the listener.
      CompoundButton button = (CheckBox)view.findViewById(ResourceIds.H0);
      button.setChecked(!button.isChecked());
    }
  }
}
