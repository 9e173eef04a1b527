/*
 * Feeds a list with one row per design (KeyboardConfig) of a KeyboardBundle, using the same row
 * pattern as the other list adapters: a fresh row per getView call, position tags, and a row click
 * that toggles the checkbox. A checkbox change writes setEnabled on the design and sends viewMode
 * through KeyboardHandler.sendMessage. Each row shows the design's name, its describe() text and a
 * key preview drawn by KeyboardView.renderKeyPreview. The image button (id t0) shares text whose
 * form depends on itemType.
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

import app.core.ExportUtils;
import app.core.KeyboardDatabase;
import app.core.StyleHelper;
import app.keyboard.KeyboardBundle;
import app.keyboard.KeyboardConfig;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;

import de.renrivia.keyboarddesigner.Controls.DesignDialogs;
import de.renrivia.keyboarddesigner.Controls.KeyboardView;

import java.util.ArrayList;

public class ItemListAdapter
  extends BaseAdapter
  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
  private final KeyboardBundle data;
  private final LayoutInflater inflater;
  /**
   * Compared with DesignDialogs.MODE_BUILTIN when sharing, to choose what gets exported.
   */
  private final int itemType;
  private int viewMode;
  
  public ItemListAdapter(Activity activity, KeyboardBundle data, int viewMode, int itemType)
  {
    inflater = ((LayoutInflater)activity.getSystemService("layout_inflater"));
    this.data = data;
    this.viewMode = viewMode;
    this.itemType = itemType;
  }
  
  @Override
  public int getCount()
  {
    // The count comes straight from the bundle's design list, the same list getItem reads from.
    return data.getDesigns().size();
  }
  
  @Override
  public Object getItem(int position)
  {
    if (data.getDesigns().size() >= position) {
      return data.getDesigns().get(position);
    }
    return null;
  }
  
  @Override
  public long getItemId(int position)
  {
    // Every row reports id 0, so ids don't identify designs.
    return 0L;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View row = inflater.inflate(LayoutResIds.i0, null);
    KeyboardConfig item = (KeyboardConfig)getItem(position);
    StyleHelper.styleTextPrimary(row.findViewById(ResourceIds.Zg)).setVisibility(8);
    StyleHelper.styleTextPrimary(row.findViewById(ResourceIds.Yg)).setVisibility(8);
    CheckBox box = StyleHelper.styleCheckBox((CheckBox)row.findViewById(ResourceIds.H0), this);
    box.setTag(Integer.valueOf(position));
    // The listener is detached while the stored state is applied, so drawing the row does not
    // write setEnabled or send a message.
    box.setOnCheckedChangeListener(null);
    box.setChecked(item.isEnabled());
    box.setOnCheckedChangeListener(this);
    StyleHelper.styleTextPrimary(row.findViewById(ResourceIds.Nh)).setText(item.getName());
    StyleHelper.styleTextPrimary(row.findViewById(ResourceIds.rg)).setText(item.describe());
    // The preview image is rendered from the whole config for each row as it is drawn.
    KeyboardView.renderKeyPreview((ImageView)row.findViewById(ResourceIds.A2), item);
    View shareButton = StyleHelper.styleImageButtonWithDrawable((ImageButton)row.findViewById(ResourceIds.t0), StyleHelper.getScaledDrawable(DrawableResIds.Z, 20.0F, 20.0F), this);
    shareButton.setVisibility(0);
    shareButton.setTag(Integer.valueOf(position));
    row.setOnClickListener(this);
    return row;
  }
  
  @Override
  public void onCheckedChanged(CompoundButton button, boolean checked)
  {
    ((KeyboardConfig)getItem(((Integer)button.getTag()).intValue())).setEnabled(checked);
    // Every toggle sends viewMode, even when several rows change in a row.
    KeyboardHandler.sendMessage(viewMode);
  }
  
  @Override
  public void onClick(View view)
  {
    if (view.getId() == ResourceIds.t0)
    {
      int i = ((Integer)view.getTag()).intValue();
      // For MODE_BUILTIN, only this design's layout is passed to KeyboardDatabase.exportDesigns
      // together with the bundle's author, name and description, and the resulting text is shared.
      // In any other mode, the design's own JSON is shared as text.
      if (itemType == DesignDialogs.MODE_BUILTIN)
      {
        ArrayList layouts = new ArrayList();
        layouts.add(((KeyboardConfig)getItem(i)).getLayout());
        ExportUtils.shareText(KeyboardDatabase.exportDesigns(layouts, new ArrayList(), data.getKeyboardAuthor(), data.getKeyboardName(), data.getDescription(), 1, false).toString());
      }
      else
      {
        ExportUtils.shareText(((KeyboardConfig)getItem(i)).getJson().toString());
      }
    }
    else
    {
      // Here the view is the row; flipping its checkbox runs onCheckedChanged.
      CompoundButton button = (CheckBox)view.findViewById(ResourceIds.H0);
      button.setChecked(!button.isChecked());
    }
  }
}
