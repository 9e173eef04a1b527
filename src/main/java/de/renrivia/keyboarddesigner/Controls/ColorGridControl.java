/*
 * Builds a grid of nine color swatches inside gridView and feeds a picked color back to the
 * KeyColorPicker. Each swatch is colored from swatchColors and keeps its RGB array as its view
 * tag. A click reaches onClick, which passes that RGB to colorTag.setRgb. updateHighlight compares
 * every swatch's tag with a given color, so only the matching swatch keeps a contrasting symbol.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import app.core.StringResources;
import app.core.StyleHelper;
import app.res.ResourceIds;

public class ColorGridControl implements View.OnClickListener
{
	private final View gridView;
	private final View swatch0, swatch1, swatch2, swatch3, swatch4, swatch5, swatch6, swatch7, swatch8;
	private final KeyColorPicker colorTag;
	
	/**
	 * swatchColors must hold at least nine Integer[] entries of at least three channels each, in
	 * swatch order. A shorter list throws IndexOutOfBoundsException, and any other element type
	 * throws ClassCastException.
	 */
	ColorGridControl(KeyColorPicker colorTag, View gridView, List swatchColors)
	{
		this.gridView = gridView;
		this.colorTag = colorTag;
		
		swatch0 = setupSwatch(gridView.findViewById(ResourceIds.swatch0), (Integer[])swatchColors.get(0));
		swatch1 = setupSwatch(gridView.findViewById(ResourceIds.swatch1), (Integer[])swatchColors.get(1));
		swatch2 = setupSwatch(gridView.findViewById(ResourceIds.swatch2), (Integer[])swatchColors.get(2));
		swatch3 = setupSwatch(gridView.findViewById(ResourceIds.swatch3), (Integer[])swatchColors.get(3));
		swatch4 = setupSwatch(gridView.findViewById(ResourceIds.swatch4), (Integer[])swatchColors.get(4));
		swatch5 = setupSwatch(gridView.findViewById(ResourceIds.swatch5), (Integer[])swatchColors.get(5));
		swatch6 = setupSwatch(gridView.findViewById(ResourceIds.swatch6), (Integer[])swatchColors.get(6));
		swatch7 = setupSwatch(gridView.findViewById(ResourceIds.swatch7), (Integer[])swatchColors.get(7));
		swatch8 = setupSwatch(gridView.findViewById(ResourceIds.swatch8), (Integer[])swatchColors.get(8));
	}
	
	// The selected swatch shows its symbol in the inverted color, the others in their own color
	private void highlightSwatch(View swatch, int red, int green, int blue)
	{
		// Compares the stored channels one by one. For example, tag {200, 50, 0} with r=200, g=50,
		// b=0 is highlighted and gets text (55, 205, 255). Any other color gives text (200, 50,
		// 0), the same as the background set in setupSwatch, so the symbol blends in.
		boolean isHighlighted = ((Integer[])swatch.getTag())[0] == red && ((Integer[])swatch.getTag())[1] == green && ((Integer[])swatch.getTag())[2] == blue;
		TextView tv = (TextView)swatch;
		
		int r = 255 - ((Integer[])swatch.getTag())[0];
		int g = 255 - ((Integer[])swatch.getTag())[1];
		int b = 255 - ((Integer[])swatch.getTag())[2];
		
		if(isHighlighted == false)
		{
			r = ((Integer[])swatch.getTag())[0];
			g = ((Integer[])swatch.getTag())[1];
			b = ((Integer[])swatch.getTag())[2];
		}

		tv.setTextColor(StyleHelper.makeArgb(255, r, g, b));
	}
	
	/**
	 * The swatch must be a TextView. Every swatch starts with its symbol in the inverted color, as
	 * if all were selected, until updateHighlight runs.
	 */
	private View setupSwatch(View swatch, Integer[] rgb)
	{
		swatch.setBackgroundColor(StyleHelper.makeArgb(255, rgb[0], rgb[1], rgb[2]));
		
		TextView textView = (TextView)swatch;
		textView.setTextColor(StyleHelper.makeArgb(255, 255 - rgb[0], 255 - rgb[1], 255 - rgb[2]));
		textView.setText(StringResources.getSymbol(60).toString()); 
		
		swatch.setTag(rgb);
		swatch.setOnClickListener(this);
		
		return swatch;
	}
	
	public void updateHighlight(int r, int g, int b)
	{
		highlightSwatch(swatch0, r, g, b);
		highlightSwatch(swatch1, r, g, b);
		highlightSwatch(swatch2, r, g, b);
		highlightSwatch(swatch3, r, g, b);
		highlightSwatch(swatch4, r, g, b);
		highlightSwatch(swatch5, r, g, b);
		highlightSwatch(swatch6, r, g, b);
		highlightSwatch(swatch7, r, g, b);
		highlightSwatch(swatch8, r, g, b);
	}
	
	public void setVisible(boolean visible)
	{
		gridView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	@Override
    public void onClick(View v)
    {
	    // Only forwards the tag's color; the highlight stays where it is until updateHighlight is
	    // called.
	    Integer[] rgb = (Integer[])v.getTag();
	    colorTag.setRgb(rgb[0], rgb[1], rgb[2]);
    }
}
