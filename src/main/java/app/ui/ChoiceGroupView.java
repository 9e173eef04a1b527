/*
 * A four-option single-choice control built over views already inflated under a root view. The
 * constructor styles each option's layout and text, labels the options from labelIds in order,
 * hides any option text that has no entry in the array, and registers itself as the click listener
 * of every option text. A click maps the clicked view's id to an index and calls setSelected.
 * setSelected stores the index, reports it with the slot through
 * KeyboardHandler.sendMessageWithObject and highlights the one matching layout. With slot 8,
 * clicks change nothing, so the selection then changes only through direct calls to setSelected.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.DesignerApp;
import app.core.StyleHelper;
import app.core.StringResources;
import app.res.KeyboardHandler;
import app.res.ResourceIds;

import de.renrivia.keyboarddesigner.Controls.KeyViewStyler;

public class ChoiceGroupView
  extends KeyViewStyler
  implements View.OnClickListener
{
  private final LinearLayout option0Layout;
  private final LinearLayout option1Layout;
  private final LinearLayout option2Layout;
  private final LinearLayout option3Layout;
  private final TextView option0Text;
  private final TextView option1Text;
  private final TextView option2Text;
  private final TextView option3Text;
  /**
   * Starts at -1, so no option is highlighted and getSelected returns -1 until setSelected first
   * runs with another value.
   */
  private int selected3 = -1;
  private final int slot;
  
  public ChoiceGroupView(View rootView, int[] labelIds, int slot)
  {
    this.rootView = rootView;
    headerView = rootView.findViewById(ResourceIds.h4);
    this.slot = slot;
    option0Layout = StyleHelper.styleLayout((LinearLayout)rootView.findViewById(ResourceIds.o4));
    option0Text = StyleHelper.styleTextSecondary((TextView)rootView.findViewById(ResourceIds.Gh));
    // When labelIds is empty, -1 is passed as the string id; the text view is then set to GONE
    // (8), so whatever text comes back is never seen.
    option0Text.setText(StringResources.getString2(labelIds.length > 0 ? labelIds[0] : -1));
    option0Text.setOnClickListener(this);
    if (labelIds.length < 1) {
      option0Text.setVisibility(8);
    }
    option1Layout = StyleHelper.styleLayout((LinearLayout)rootView.findViewById(ResourceIds.q4));
    option1Text = StyleHelper.styleTextSecondary((TextView)rootView.findViewById(ResourceIds.Ih));
    option1Text.setText(StringResources.getString2(labelIds.length > 1 ? labelIds[1] : -1));
    option1Text.setOnClickListener(this);
    if (labelIds.length < 2) {
      option1Text.setVisibility(8);
    }
    option2Layout = StyleHelper.styleLayout((LinearLayout)rootView.findViewById(ResourceIds.p4));
    option2Text = StyleHelper.styleTextSecondary((TextView)rootView.findViewById(ResourceIds.Hh));
    option2Text.setText(StringResources.getString2(labelIds.length > 2 ? labelIds[2] : -1));
    option2Text.setOnClickListener(this);
    if (labelIds.length < 3) {
      option2Text.setVisibility(8);
    }
    option3Layout = StyleHelper.styleLayout((LinearLayout)rootView.findViewById(ResourceIds.n4));
    option3Text = StyleHelper.styleTextSecondary((TextView)rootView.findViewById(ResourceIds.Fh));
    option3Text.setText(StringResources.getString2(labelIds.length > 3 ? labelIds[3] : -1));
    option3Text.setOnClickListener(this);
    ((TextView)rootView.findViewById(ResourceIds.tg)).setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 87 : 29));
    if (labelIds.length < 4) {
      option3Text.setVisibility(8);
    }
    StyleHelper.setRelativeBackground((RelativeLayout)rootView.findViewById(ResourceIds.m4));
  }
  
  public int getSelected()
  {
    return selected3;
  }
  
  /**
   * Example: starting from -1, setSelected(2) stores 2, sends (slot, 2) and gives the selected
   * background only to option2Layout. Calling setSelected(2) again does nothing because of the
   * equality check.
   */
  public void setSelected(int selected)
  {
    if (selected3 != selected)
    {
      selected3 = selected;
      // The message goes out before the backgrounds change. A value outside 0 to 3 is still stored
      // and sent, but it leaves every layout unhighlighted.
      KeyboardHandler.sendMessageWithObject(slot, selected);
      StyleHelper.setLayoutBackground(option0Layout, selected == 0);
      StyleHelper.setLayoutBackground(option1Layout, selected == 1);
      StyleHelper.setLayoutBackground(option2Layout, selected == 2);
      StyleHelper.setLayoutBackground(option3Layout, selected == 3);
    }
  }
  
  @Override
  public void onClick(View view)
  {
    // With slot 8, every option click is ignored.
    if (slot != 8)
    {
      // The four checks are independent, and each compares against one option text's id; a click
      // on any other view selects nothing.
      if (view.getId() == option0Text.getId()) {
        setSelected(0);
      }
      if (view.getId() == option1Text.getId()) {
        setSelected(1);
      }
      if (view.getId() == option2Text.getId()) {
        setSelected(2);
      }
      if (view.getId() == option3Text.getId()) {
        setSelected(3);
      }
    }
  }
}
