/*
 * Shows phrase titles in a GridView found under a root view, one simple text cell per title.
 */
package app.ui;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import app.keyboard.Phrase;
import app.res.ResourceIds;

import java.util.ArrayList;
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
  
  public void setItems(List items, int mode)
  {
    // The items are a word list's phrases (PhraseDialog); each row shows a phrase's title.
    List titles = new ArrayList();
    // Every element must be a Phrase; any other element throws ClassCastException at this cast.
    for (Object item : items)
      titles.add(((Phrase) item).getTitle());
    // Each call builds a new adapter and replaces the previous one, so the grid shows only the
    // latest list.
    ArrayAdapter itemAdapter = new ArrayAdapter(rootView.getContext(), android.R.layout.simple_list_item_1, titles);
    grid.setAdapter(itemAdapter);
  }
}
