package app.ui;

import android.view.View;
import android.widget.GridView;

import app.res.ResourceIds;

import java.util.List;

public class GridPanel
{
  private GridView grid;
  private View rootView;
  
  GridPanel(View rootView)
  {
    this.rootView = rootView;
    grid = ((GridView)rootView.findViewById(ResourceIds.n2));
  }
  
  /**
   * A new adapter is built on each call, replacing the previous one.
   */
  public void setItems(List items, int mode)
  {
    TextHistoryAdapter itemAdapter = new TextHistoryAdapter(rootView.getContext(), items, mode);
    grid.setAdapter(itemAdapter);
  }
}
