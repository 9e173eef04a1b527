/*
 * Feeds a list with one row per image entry (ExportJob) of a KeyboardBundle, using the same row
 * pattern as the other list adapters: a fresh row per getView call, position tags on the checkbox
 * and buttons, and a row click that toggles the checkbox. A checkbox change writes setExported on
 * the entry and sends viewMode through KeyboardHandler.sendMessage. Entries with a custom name get
 * a 200 by 200 preview and no mode button; the others get a mode button labelled by getLabel. The
 * image button (id t0) exports the entry and shares every returned file, and the mode button
 * relabels itself from data.getImageWeight.
 */
package app.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ExportUtils;
import app.core.KeySequence;
import app.core.FileUtils;
import app.core.StyleHelper;
import app.core.StringResources;
import app.keyboard.ExportJob;
import app.keyboard.KeyboardBundle;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import de.renrivia.keyboarddesigner.Controls.DesignDialogs;

import java.io.File;

public class ImageItemListAdapter
  extends BaseAdapter
  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
  private final KeyboardBundle data;
  private final LayoutInflater inflater;
  private final int itemType;
  private int viewMode;
  
  public ImageItemListAdapter(Activity activity, KeyboardBundle data, int viewMode, int itemType)
  {
    inflater = ((LayoutInflater)activity.getSystemService("layout_inflater"));
    this.data = data;
    this.viewMode = viewMode;
    this.itemType = itemType;
  }
  
  /**
   * Maps a mode to a label. 0 gives symbol 67 and 1 gives symbol 68; any other value, such as 2 or
   * -1, gives symbol 67 followed by symbol 68.
   */
  private KeySequence getLabel(int mode)
  {
    if (mode != 0)
    {
      if (mode != 1) {
        return StringResources.getSymbol(67).appendAll(StringResources.getSymbol(68));
      }
      return StringResources.getSymbol(68);
    }
    return StringResources.getSymbol(67);
  }
  
  @Override
  public int getCount()
  {
    return data.countImages();
  }
  
  @Override
  public Object getItem(int position)
  {
    if (data.getImages().size() >= position) {
      return data.getImages().get(position);
    }
    return null;
  }
  
  @Override
  public long getItemId(int position)
  {
    return 0L;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View row = inflater.inflate(LayoutResIds.i0, null);
    ExportJob item = (ExportJob)getItem(position);
    TextView headerView = StyleHelper.styleTextPrimary(row.findViewById(ResourceIds.Zg));
    // i holds 8 (GONE) so it can be reused below when the mode button is hidden.
    int i = 8;
    headerView.setVisibility(8);
    StyleHelper.styleTextPrimary(row.findViewById(ResourceIds.Yg)).setVisibility(8);
    CheckBox box = StyleHelper.styleCheckBox((CheckBox)row.findViewById(ResourceIds.H0), this);
    box.setTag(Integer.valueOf(position));
    // The listener is detached while the stored state is applied, so drawing the row does not
    // write setExported or send a message.
    box.setOnCheckedChangeListener(null);
    box.setChecked(item.isExported());
    box.setOnCheckedChangeListener(this);
    StyleHelper.styleTextPrimary(row.findViewById(ResourceIds.Nh)).setText(item.getTitle());
    TextView infoView = StyleHelper.styleTextPrimary(row.findViewById(ResourceIds.rg));
    int j;
    // The info text is VISIBLE only for entries where isImage is true.
    if (item.isImage()) {
      j = 0;
    } else {
      j = 8;
    }
    infoView.setVisibility(j);
    CharSequence info;
    if (DesignDialogs.hasItemsInPrimaryMode()) {
      info = StringResources.getString2(ResourceIds2.res_7f14032c);
    } else {
      info = StringResources.formatResource(ResourceIds2.res_7f14032b, item.getFolder());
    }
    infoView.setText(info);
    ImageView preview = (ImageView)row.findViewById(ResourceIds.A2);
    // A preview is loaded only for entries with a custom name. It comes from the first file
    // export() returns when the entry has a path, otherwise from FileUtils.getFile("images",
    // title), and is scaled to 200 by 200. Without a custom name, the preview is GONE.
    if (item.hasCustomName())
    {
      File file;
      if (item.getPath() != null) {
        // export() runs during every getView for such rows, not only when sharing.
        file = item.export()[0];
      } else {
        file = FileUtils.getFile("images", item.getTitle());
      }
      preview.setImageBitmap(FileUtils.createScaledImage(file, 200, 200, true));
    }
    else
    {
      preview.setVisibility(8);
    }
    View shareButton = StyleHelper.styleImageButtonWithDrawable((ImageButton)row.findViewById(ResourceIds.t0), StyleHelper.getScaledDrawable(DrawableResIds.Z, 20.0F, 20.0F), this);
    shareButton.setVisibility(0);
    shareButton.setTag(Integer.valueOf(position));
    Button button = StyleHelper.styleButton((Button)row.findViewById(ResourceIds.f), this);
    // The mode button is the inverse of the preview: it is shown only when the entry has no custom
    // name.
    if (!item.hasCustomName()) {
      j = 0;
    } else {
      j = i;
    }
    button.setVisibility(j);
    button.setTag(Integer.valueOf(position));
    // The label reflects the entry's mode at the time the row is drawn.
    button.setText(getLabel(item.getMode()).toString());
    row.setOnClickListener(this);
    return row;
  }
  
  @Override
  public void onCheckedChanged(CompoundButton button, boolean checked)
  {
    ((ExportJob)getItem(((Integer)button.getTag()).intValue())).setExported(checked);
    KeyboardHandler.sendMessage(viewMode);
  }
  
  @Override
  public void onClick(View view)
  {
    if (view.getId() == ResourceIds.t0)
    {
      // export() runs again here, and each returned file is passed to shareFile in order; an empty
      // array shares nothing.
      File[] files = ((ExportJob)getItem(((Integer)view.getTag()).intValue())).export();
      int j = files.length;
      for (int i = 0; i < j; i++) {
        ExportUtils.shareFile(files[i]);
      }
    }
    else if (view.getId() == ResourceIds.f)
    {
      // The tag gives the position. The int that data.getImageWeight returns for that position
      // goes to getLabel, and the button text changes in place without redrawing the row.
      int i = ((Integer)view.getTag()).intValue();
      i = data.getImageWeight(i);
      ((Button)view).setText(getLabel(i).toString());
    }
    else
    {
      // A row click toggles the checkbox, which then runs onCheckedChanged.
      CompoundButton button = (CheckBox)view.findViewById(ResourceIds.H0);
      button.setChecked(!button.isChecked());
    }
  }
}
