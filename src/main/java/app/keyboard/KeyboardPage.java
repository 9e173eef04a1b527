/*
 * Holds one popup page of keys as a list of rows, each holding grid cells, and places that popup
 * around the key that owns it. Pages are built through the constructors or from JSON through
 * parseOrUpdate and readJson, written back by toJson with default values left out, and compared by
 * collectDifferences. layoutRows sets left, right, top, bottom, width, height and the percent
 * fields, so the geometry getters, hit tests and isOutside depend on a prior layout. Colours and
 * key sets left null fall back to those of the board reached through
 * owner.getKey().getColumn().getBoard().
 */
package app.keyboard;

import java.util.ArrayList;
import java.util.List;

import app.core.AppId;
import app.core.KeySequence;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.KeyValuePair;
import app.core.StringResources;
import app.res.ResourceIds2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardPage extends RowLayout
{
	/**
	 * Stores the given values, then appends empty rows until there are rowCount of them; the rows
	 * list is already empty here, and a rowCount of zero or less adds none.
	 */
	public KeyboardPage(AppId id,
	                    KeyboardKey owner,
	                    String label,
	                    int rowCount,
	                    int rowPosition,
	                    FillStyle colorBackground,
	                    KeyboardTheme2 keySet,
	                    KeyboardTheme2 altKeySet)
	{
		this.id = id;
		this.owner = owner;
		this.label = label;
		this.rowCount = rowCount;
		this.rowPosition = rowPosition;
		this.colorBackground = colorBackground;
		this.keySet = keySet;
		this.altKeySet = altKeySet;
		while (rows.size() < rowCount)
			this.addRow(new GridColumn(this));
	}

	/**
	 * The keys 0, 1 and 2 match the rowPosition cases used by getTextY and layoutRows: above the
	 * key, centred on it, below it.
	 */
	public static List getAlignmentOptions()
	{
		List resultList = new ArrayList();

		resultList.add(new KeyValuePair(0, StringResources.getString2(ResourceIds2.popupPositionAbove)));
		resultList.add(new KeyValuePair(1, StringResources.getString2(ResourceIds2.popupPositionCentered)));
		resultList.add(new KeyValuePair(2, StringResources.getString2(ResourceIds2.popupPositionBelow)));

		return resultList;
	}

	private ArrayList<GridColumn> getRows()
	{
		return this.rows;
	}

	/**
	 * Overwrites only the fields whose keys are present, except CoBa, whose absence clears the
	 * background to null so the board default is used. Each entry in Keys names its row with RowN,
	 * default 0, and missing rows are appended first. A JSONException is printed and ends the
	 * reading, keeping whatever was already set.
	 */
	private void readJson(JSONObject valueObject, boolean processSubPages)
	{
		try
		{
			if (FileUtils.hasJsonString(valueObject, "ID"))
				this.id = new AppId(valueObject.getString("ID"));
			if (FileUtils.hasJsonInt(valueObject, "Rows"))
				this.rowCount = valueObject.getInt("Rows");
			if (FileUtils.hasJsonString(valueObject, "CoBa"))
				this.colorBackground = new FillStyle(valueObject.getString("CoBa"), false, true,
						false);
			else this.colorBackground = null;
			// The current key set is passed in with the JSON and the key name, and the result
			// replaces it.
			this.keySet = KeyboardTheme2.readOptional(this.keySet, valueObject, "KSKe",
					processSubPages);
			if (FileUtils.hasJsonInt(valueObject, "RPos"))
				this.rowPosition = valueObject.getInt("RPos");
			if (FileUtils.hasJsonArray(valueObject, "Keys"))
			{
				int i;
				for (i = 0; i < valueObject.getJSONArray("Keys")
						.length(); i++)
				{
					JSONObject key_json = valueObject.getJSONArray("Keys")
							.getJSONObject(i);
					int rowN;
					if (FileUtils.hasJsonInt(key_json, "RowN"))
						rowN = key_json.getInt("RowN");
					else rowN = 0;
					int k = 0;
					// k caps the rows one key entry may add at 100, so a RowN of 150 on an empty
					// page stops at 100 rows.
					while (this.rows.size() <= rowN && k < 100)
					{
						GridColumn addedRow = new GridColumn(this);
						rows.add(addedRow);
						k++;
					}
					// False only when the 100-row cap stopped short of rowN; that key entry is
					// then skipped.
					if (this.rows.size() > rowN)
					{
						rows.get(rowN)
								.loadFromJson(key_json, processSubPages);
						if (FileUtils.hasJsonInt(key_json, "ColN"))
						{
							int cellN = key_json.getInt("ColN");
						}
					}
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reuses old when given, reading the JSON into it; with old null a new enabled page is built
	 * from the JSON. When old has an ID different from the JSON's, old is first passed to
	 * KeyboardDatabase.deletePopup and is then still read into and returned. A JSONException from
	 * the ID read makes the result null.
	 */
	static KeyboardPage parseOrUpdate(KeyboardPage old,
	                                  JSONObject valueObject,
	                                  KeyboardKey owner,
	                                  boolean processSubPages)
	{
		KeyboardPage newObj = old;
		try
		{
			if (old != null && FileUtils.hasJsonString(valueObject, "ID"))
				if (!old.getId()
						.toString()
						.equals(valueObject.getString("ID")))
			/* id is different; we have to destroy this old popup */
					KeyboardDatabase.deletePopup(old, false);
			if (old == null) newObj = new KeyboardPage(valueObject, owner, processSubPages);
			else old.readJson(valueObject, processSubPages);
		} catch (JSONException e)
		{
			e.printStackTrace();
			newObj = null;
		}
		return newObj;
	}

	/**
	 * Sums cell counts over every row, not just the visible ones; a null rows list or a null cells
	 * list counts as zero.
	 */
	public int countKeys()
	{
		int count = 0;
		if (this.rows != null) for (GridColumn keyRow : this.rows)
			if (keyRow.cells != null) count += keyRow.cells.size();
		return count;
	}

	public int getRowCount()
	{
		return rowCount;
	}

	/**
	 * Walks rows from last to first, joining with commas the labels of cells whose popup label has
	 * at least one key, with newlines turned into spaces. A result longer than 20 characters is
	 * cut to its first 20 plus "...", so a 25-character list becomes 23 characters.
	 */
	String describeFirstKeys()
	{
		StringBuilder key_function_list = new StringBuilder();
		// Compile list of key functions for display
		for (int r = rows.size() - 1; r >= 0; r--)
		{
			ArrayList<GridCell> row_cells = rows.get(r)
					.getCells();
			for (GridCell cell : row_cells)
				if (cell.getPopupLabel() != null)
					if (cell.getPopupLabel()
							.keyCount() > 0)
					{
						if (key_function_list.length() > 0) key_function_list.append(", ");
						key_function_list.append(cell.getPopupLabel()
								.toString()
								.replace('\n', ' '));
					}
		}
		if (key_function_list.length() > 20)
			key_function_list = new StringBuilder(key_function_list.substring(0, 20) + "...");
		return key_function_list.toString();
	}

	/**
	 * Uses the last layout: one above bottom for position 0, the midpoint for 1, one below top for
	 * 2, and 0 for any other value. With top 100 and bottom 160, position 1 gives 130.
	 */
	public float getTextY()
	{
		float y = 0;
		if (rowPosition == 0) y = bottom - 1;
		if (rowPosition == 1) y = top + ((bottom - top) / 2);
		if (rowPosition == 2) y = top + 1;
		return y;
	}

	public int getRowPosition()
	{
		return rowPosition;
	}

	/**
	 * Tests every row against y measured from top and keeps the last match, so the highest-index
	 * matching row wins; null when none match.
	 */
	public GridColumn findRowAtY(int y)
	{
		GridColumn keyRow = null;
		for (GridColumn row : this.getKeyRows())
			if (row.isInVerticalRange(y, top)) keyRow = row;
		return keyRow;
	}

	/**
	 * Null until layoutRows first runs.
	 */
	public ArrayList getVisibleRows()
	{
		return visibleRows;
	}

	public float getWidth()
	{
		return width;
	}

	public float getLeft()
	{
		return left;
	}

	public float getRight()
	{
		return right;
	}

	public float getTop()
	{
		return top;
	}

	public float getBottom()
	{
		return bottom;
	}

	/**
	 * Sets each cell's highlight to whether its popup function matches text under searchType,
	 * clearing it on cells without a function.
	 */
	public boolean setKeysMatching(String text, int searchType)
	{
		int found_any = 0;
		boolean found = false;
		for (GridColumn row : rows)
			for (GridCell cell : row.getCells())
			{
				boolean hou = (cell.getPopupFunction() != null && cell.getPopupFunction()
						.matchesText(text, searchType));
				cell.highlighted = hou;
				if (hou) found_any++;
			}
		if (found_any == 0) found = true;
		return found;
	}

	/**
	 * Only cells whose function has action type 1 are compared, by the string form of their
	 * symbol.
	 */
	public boolean hasKeyWithText(String textInScript)
	{
		boolean textInTheKeyboard = false;
		for (GridColumn row : rows)
			for (GridCell cell : row.getCells())
				if (cell.getPopupFunction()
						.getActionType() == 1)
					if (cell.getPopupFunction()
							.getSymbol()
							.toString()
							.equals(textInScript)) textInTheKeyboard = true;
		return textInTheKeyboard;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Checks every row, including rows past rowCount.
	 */
	boolean containsKeyType(int code)
	{
		boolean found = false;
		for (GridColumn row : rows)
			if (row.hasKeySetWithCode(code)) found = true;
		return found;
	}

	/**
	 * The margins are twice the width and height percents from the last layout; with left 50,
	 * right 150 and widthPercent 5, x of 41 is inside and 39 is outside.
	 */
	public boolean isOutside(float x, float y)
	{
		float margin = widthPercent * 2;
		if (x < left - margin || x > right + margin) return true;
		margin = heightPercent * 2;
		return y < top - margin || y > bottom + margin;
	}

	boolean containsKey(KeyboardDesign theKey)
	{
		boolean found = false;
		for (GridColumn row : rows)
			if (row.hasKeySetWithTarget(theKey)) found = true;
		return found;
	}

	boolean containsFunction(Member function)
	{
		boolean found = false;
		for (GridColumn row : this.rows)
			if (row.hasPopupTarget(function)) found = true;
		return found;
	}

	/**
	 * Repeats the layout from the board's current unit width and height, passing its base font
	 * size as the third argument and the pressY saved by the previous layoutRows call.
	 */
	public void relayout(boolean isPressed)
	{
		layoutRows(owner.getKey()
				.getColumn()
				.getBoard()
				.getUnitWidth(), owner.getKey()
				.getColumn()
				.getBoard()
				.getUnitHeight(), owner.getKey()
				.getColumn()
				.getBoard()
				.getBaseFontSize(), pressY, isPressed);
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setId(AppId id)
	{
		this.id = id;
	}

	/**
	 * Recycles the page key set and each cell's primary key set; altKeySet is left alone.
	 */
	public void clearPressed()
	{
		if (keySet != null) keySet.recycle();
		for (GridColumn r : getRows())
			for (GridCell c : r.getCells())
				if (c.getPrimaryKeySet() != null) c.getPrimaryKeySet()
						.recycle();
	}

	public void setKeySet(KeyboardTheme2 keySet)
	{
		this.keySet = keySet;
	}

	public void setAltKeySet(KeyboardTheme2 altKeySet)
	{
		this.altKeySet = altKeySet;
	}

	public void setColorBackground(FillStyle colorBackground)
	{
		this.colorBackground = colorBackground;
	}

	/**
	 * Pads with empty rows up to index n, so row 3 on an empty page creates rows 0 to 3, then
	 * appends the cell to row n. rowCount is not changed, so layoutRows keeps rows past it out of
	 * visibleRows.
	 */
	public GridCell addKeyAt(int n,
	                         int b,
	                         KeySequence text,
	                         KeySequence additionalFunction,
	                         int v,
	                         int voff)
	{
		while (rows.size() <= n)
			rows.add(new GridColumn(this));
		return rows.get(n)
				.addCell(new GridCell(rows.get(n), b, text, additionalFunction, v, voff));
	}

	public void setRowCount(int rowCount)
	{
		this.rowCount = rowCount;
	}

	/**
	 * Pads rows exactly as addKeyAt does, but builds the cell from a function set and key sets.
	 */
	public GridCell addKeyFromSets(AppId functionSet,
	                               int n,
	                               int b,
	                               int v,
	                               KeyboardTheme2 primarySet,
	                               KeyboardTheme2 secondarySet,
	                               boolean appearance)
	{
		while (rows.size() <= n)
			rows.add(new GridColumn(this));
		return rows.get(n)
				.addCell(new GridCell(functionSet, rows.get(n), b, v, appearance, primarySet, secondarySet));
	}

	public void setRowPosition(int rowPosition)
	{
		this.rowPosition = rowPosition;
	}

	public GridColumn addRow(GridColumn row)
	{
		rows.add(row);
		return row;
	}

	/**
	 * The inherited overload lays out the visible rows before baseWidth and baseHeight are read
	 * below. The popup is then sized from the percents, centred horizontally on the owning key,
	 * placed vertically by rowPosition and kept on the board.
	 */
	void layoutRows(float _width_percent,
	                float _height_percent,
	                int opacity,
	                float px,
	                boolean is_pressed)
	{
		// The sublist is copied into a new list; with rowCount 2 and five rows only rows 0 and 1
		// are kept.
		visibleRows = new ArrayList(this.rows.subList(0, Math.min(rowCount, this.rows.size())));
		pressY = px;
		layoutRows(visibleRows, is_pressed);
		// If the popup is too wide then reduce the width
		float thiswidth = _width_percent * baseWidth / 100;
		// With base width 400 and 50 percent the popup is 200 wide; on a board 150 wide the
		// percent becomes 150 * 100 / 400 = 37.5, so width is 150.
		if (thiswidth > owner.getKey()
				.getColumn()
				.getBoard()
				.getWidth())
			_width_percent = (owner.getKey()
					.getColumn()
					.getBoard()
					.getWidth() * 100.0f) / baseWidth;
		widthPercent = _width_percent;
		heightPercent = _height_percent;
		width = _width_percent * baseWidth / 100;
		height = _height_percent * baseHeight / 100;
		// CENTRE LEFT/RIGHT
		float vxrange = owner.getKey()
				.getRight() - owner.getKey()
				.getLeftEdge();
		// Key centre minus half the popup width; a key from 100 to 140 with width 60 gives left
		// 90.
		left = (vxrange / 2) + owner.getKey()
				.getLeftEdge() - (width / 2);
		// Any other value leaves top from the previous layout.
		switch (rowPosition)
		{
			case 0 -> top = (owner.getKey()
					.getTop() - height);
			case 1 -> top = (((owner.getKey()
					.getBottom() - owner.getKey()
					.getTop()) / 2) + owner.getKey()
					.getTop()) - (height / 2);
			case 2 -> top = owner.getKey()
					.getBottom();
		}
		// A popup taller than the board gets its bottom at the board height, which can make top
		// negative; otherwise top is held at no less than the board's minimum top.
		if (height > owner.getKey()
				.getColumn()
				.getBoard()
				.getHeight()) top = owner.getKey()
				.getColumn()
				.getBoard()
				.getHeight() - height;
		else if (top < owner.getKey()
				.getColumn()
				.getBoard()
				.getMinTop()) top = owner.getKey()
				.getColumn()
				.getBoard()
				.getMinTop();
		right = left + width;
		bottom = top + height;
		// On compact boards the popup is fitted in a circle whose diameter is 95% of the board
		// width, with a margin of 25% of that diameter, first clamping it to 0 to size
		// horizontally and 0 to size minus margin vertically.
		if (owner.getKey()
				.getColumn()
				.getBoard()
				.getType() == KeyboardDesign.TYPE_COMPACT)
		{
			// Fit the popup inside the circle of the compact layout
			float size = owner.getKey()
					.getColumn()
					.getBoard()
					.getWidth();
			// 95% of the keyboard width
			size = size * 0.95f;
			// 25% margin
			float margin = size * 25 / 100;
			if (top < 0)
			{
				top = 0;
				bottom = top + height;
			}
			float maxBottom = size - margin;
			if (bottom > maxBottom)
			{ // Move the lower side up
				bottom = maxBottom;
				top = bottom - height;
			}
			if (right > size)
			{
				right = size;
				left = right - width;
			}
			if (left < 0)
			{
				left = 0;
				right = left + width;
			}
			float center = owner.getKey()
					.getColumn()
					.getBoard()
					.getWidth() / 2;
			float radius = size / 2;
			// Chord length: 2 * SQRT {R^2-[R-X]^2}
			float rightChord = (float) Math.sqrt(Math.abs(Math.pow(radius, 2.0) - Math.pow(Math.abs(radius - right),
					2.0))) * 2;
			float rightHalfChord = rightChord / 2;
			float rightSpan = (rightHalfChord < margin) ? rightChord : rightHalfChord + margin;
			if (rightSpan < height)
			{
				right = (int) (center + Math.sqrt(Math.abs(Math.pow(radius, 2.0) - Math.pow(Math.abs(height / 2),
						2.0))));
				left = right - width;
			}
			float leftChord = (float) Math.sqrt(Math.abs(Math.pow(radius, 2.0) - Math.pow(Math.abs(radius - left),
					2.0))) * 2;
			float leftHalfChord = leftChord / 2;
			if (((leftHalfChord < margin) ? leftChord : leftHalfChord + margin) < height)
			{
				left = (float) (center - Math.sqrt(Math.abs(Math.pow(radius, 2.0) - Math.pow(Math.abs(height / 2),
						2.0))));
				right = left + width;
			}
			// centerMargin is 25% of the board's half width; top or bottom is re-placed from it
			// when the chord at that edge, taken margin further in, is narrower than the popup.
			float centerMargin = center * 25 / 100;
			if ((float) Math.sqrt(Math.abs(Math.pow(radius, 2.0) - Math.pow(Math.abs(radius - top - margin), 2.0)))
					* 2 < width)
			{
				top = (float) (centerMargin + Math.sqrt(Math.abs(Math.pow(radius, 2.0) - Math.pow(Math.abs(width / 2),
						2.0))));
				bottom = top + height;
			}
			if ((float) Math.sqrt(Math.abs(Math.pow(radius, 2.0) - Math.pow(Math.abs(radius - bottom - margin), 2.0)))
					* 2 < width)
			{
				bottom = (float) (centerMargin + Math.sqrt(Math.abs(Math.pow(radius, 2.0) - Math.pow(Math.abs(width / 2),
						2.0))));
				top = bottom - height;
			}
			// The square clamps run again because the circle moves above can push the popup back
			// out.
			if (top < 0)
			{
				top = 0;
				bottom = top + height;
			}
			if (bottom > maxBottom)
			{ // Move the lower side up
				bottom = (int) maxBottom;
				top = bottom - height;
			}
			// A chord still narrower than the popup shrinks width to it; the percent round trip
			// leaves width equal to the chord, and right follows left.
			float topChord = (float) Math.sqrt(Math.abs(Math.pow(radius, 2.0) - Math.pow(Math.abs(radius - top - margin),
					2.0))) * 2;
			if (topChord < width)
			{
				_width_percent = topChord * 100 / baseWidth;
				width = baseWidth * _width_percent / 100;
				right = left + width;
			}
			float bottomChord = (float) Math.sqrt(Math.abs(Math.pow(radius, 2.0) - Math.pow(Math.abs(radius - bottom
					- margin), 2.0))) * 2;
			if (bottomChord < width)
			{
				_width_percent = bottomChord * 100 / baseWidth;
				width = baseWidth * _width_percent / 100;
				right = left + width;
			}
			// The span at the left edge, measured as on the right side, limits height with top
			// kept fixed.
			float leftEdgeChord = (float) Math.sqrt(Math.abs(Math.pow(radius, 2.0) - Math.pow(Math.abs(radius - left),
					2.0))) * 2;
			float leftEdgeHalfChord = leftEdgeChord / 2;
			float leftEdgeSpan;
			if (leftEdgeHalfChord < margin) leftEdgeSpan = leftEdgeChord;
			else leftEdgeSpan = leftEdgeHalfChord + margin;
			if (leftEdgeSpan < height)
			{
				_height_percent = leftEdgeSpan * 100 / baseHeight;
				height = baseHeight * _height_percent / 100;
				bottom = top + height;
			}
			if (!(leftEdgeHalfChord < margin)) leftEdgeChord = leftEdgeHalfChord + margin;
			if (leftEdgeChord < height)
			{
				_height_percent = leftEdgeChord * 100 / baseHeight;
				height = baseHeight * _height_percent / 100;
				bottom = top + height;
			}
		} else
		{
			// On other boards the popup is shifted left so right does not pass px, then right so
			// left is not below 0, keeping width; right 320 with px 300 moves both edges left by
			// 20.
			if (right > px)
			{
				float dif = right - px;
				left -= dif;
				right -= dif;
			}
			if (left < 0)
			{
				right -= left;
				left = 0;
			}
			// Make sure it is not off the bottom
			float maxBottom = owner.getKey()
					.getColumn()
					.getBoard()
					.getBottomEdge();
			// Shifts the whole popup up by its overflow past the board's bottom edge, keeping the
			// height.
			if (bottom > maxBottom)
			{
				float diff = bottom - maxBottom;
				top -= diff;
				bottom -= diff;
			}
		}
		// Now lay out the rows
		float y = bottom;
		// Both key sets receive the opacity argument before the rows are laid out.
		if (keySet != null) keySet.applyAlpha(opacity);
		if (altKeySet != null) altKeySet.applyAlpha(opacity);
		// Every row is laid out here, not only the visible ones; y starts at bottom and falls by
		// each row's share of the height percent, so a row at 50% of 40 takes 20.
		for (GridColumn row : this.getRows())
		{
			float row_height_pixels = (row.heightPercent * _height_percent / 100);
			row.layout(left, bottom, y, _width_percent, _height_percent, opacity);
			y -= row_height_pixels;
		}
	}

	/**
	 * Leaves out values equal to the defaults of KeyboardPage(owner): one row, position 0, null
	 * background and key set. The ID is written only when replaceCaps is 0, and Keys is always
	 * written as one flat array of cells in row order.
	 */
	public JSONObject toJson(int replaceCaps)
	{
		JSONObject jo = new JSONObject();
		try
		{
			if (replaceCaps == 0) jo.put("ID", this.id.toString());
			if (rowCount != 1) jo.put("Rows", rowCount);
			if (colorBackground != null) jo.put("CoBa", colorBackground.toSpec());
			if (keySet != null) jo.put("KSKe", keySet.toJson(replaceCaps));
			if (rowPosition != 0) jo.put("RPos", rowPosition);
			JSONArray keys_json = new JSONArray();
			for (GridColumn row : rows)
				for (GridCell key : row.getCells())
					keys_json.put(key.toJson(replaceCaps));
			jo.put("Keys", keys_json);
		} catch (JSONException e)
		{
			KeyboardDatabase.handleError(e);
		}
		return jo;
	}

	public void applyTextScale(float popupTextScale)
	{
		for (GridColumn row : rows)
			if (row.getCells() != null) for (GridCell cell : row.getCells())
				cell.scale(popupTextScale);
	}

	/**
	 * Adds a description for each differing setting; a key set present on one side only adds one
	 * message instead of a nested compare. Rows are compared by index up to this page's count, so
	 * extra rows in sp show only in the row count difference.
	 */
	public void collectDifferences(KeyboardPage sp, List differences)
	{
		FileUtils.addIntDifference("numberOfRows", rowCount, sp.rowCount, differences);
		FileUtils.addIntDifference("positionRelatedToKey", rowPosition, sp.rowPosition,
				differences);
		FileUtils.addSettingDifference("keyboardColorPopupBackground", colorBackground,
				sp.colorBackground, differences);
		if (keySet == null && sp.keySet != null || keySet != null && sp.keySet == null) differences.add(
				"Key set missing!");
		else if (keySet != null) keySet.collectDifferences(sp.keySet, differences);
		FileUtils.addIntDifference("Number of rows", rows.size(), sp.rows.size(),
				differences);
		for (int i = 0; i < rows.size(); i++)
			if (sp.rows.size() <= i) differences.add("Row: " + i + " not present");
			else rows.get(i)
					.collectDifferences(sp.rows.get(i), differences);
	}

	public AppId getId()
	{
		return id;
	}

	KeyboardTheme2 getDefaultKeySet()
	{
		return owner.getKey()
				.getColumn()
				.getBoard()
				.getMarkedColorSet();
	}

	KeyboardTheme2 getDefaultAltKeySet()
	{
		return owner.getKey()
				.getColumn()
				.getBoard()
				.getPopupColorSet();
	}

	/**
	 * Returns the popup function of the first row's cell at index floor(size / 2), which is 2 for
	 * both 5 and 4 cells, or null when there are no rows or the first row is empty.
	 */
	public KeyboardKey getMiddleKeyOwner()
	{
		return (rows.size() > 0 && rows.get(0)
				.getCells()
				.size() > 0) ? rows.get(0)
				.getCells()
				.get((int) Math.floor(rows.get(0)
						.getCells()
						.size() / 2.0f)).getPopupFunction() : null;
	}

	public float getHeight()
	{
		return height;
	}

	/**
	 * Returns null instead of throwing when row or column is past the end; both indexes must be
	 * zero or more.
	 */
	public GridCell getKeyAt(int column, int row)
	{
		return (this.getKeyRows()
				.size() > row && this.getKeyRows()
				.get(row)
				.getCells()
				.size() > column) ? this.getKeyRows()
				.get(row)
				.getCells()
				.get(column) : null;
	}

	/**
	 * Keeps the last cell whose label text equals function, so among duplicate labels the latest
	 * in row order wins.
	 */
	public GridCell findKeyByText(String function)
	{
		GridCell rb = null;
		for (GridColumn rr : this.getKeyRows())
			for (GridCell rc : rr.getCells())
				if (rc.getPopupLabel() != null && rc.getPopupLabel()
						.toString()
						.equals(function)) rb = rc;
		return rb;
	}

	/**
	 * Clamps y to bottom so presses below the popup still reach the last row, then takes the first
	 * row whose range holds y with offset 0, where findKeyInRowAt measures from left and top.
	 */
	public GridCell findKeyAtPoint(float x, float y)
	{
		if (y > bottom) y = bottom;
		GridCell key_cell = null;
		for (GridColumn row : getRows())
			if (key_cell == null && row.isInVerticalRange(y, 0)) key_cell = row.findCellAt(x, y, 0, 0);
		return key_cell;
	}

	public GridCell findKeyInRowAt(int x, int y)
	{
		GridCell key_cell = null;
		for (GridColumn row : getKeyRows())
		{
			if (key_cell == null && row.isInVerticalRange(y, top))
				key_cell = row.findCellAt(x, y, left, top);
		}
		return key_cell;
	}

	public KeyboardTheme2 getKeySet()
	{
		return keySet;
	}

	public KeyboardTheme2 getAltKeySet()
	{
		return altKeySet;
	}

	KeyboardTheme2 getAltKeySetOrDefault()
	{
		return (altKeySet == null) ? owner.getKey()
				.getColumn()
				.getBoard()
				.getMarkedColorSet() : altKeySet;
	}

	KeyboardTheme2 getKeySetOrDefault()
	{
		return (keySet == null) ? owner.getKey()
				.getColumn()
				.getBoard()
				.getPopupColorSet() : keySet;
	}

	public FillStyle getColorBackground()
	{
		return colorBackground;
	}

	public FillStyle getColorBackgroundOrDefault()
	{
		return (colorBackground == null) ? owner.getKey()
				.getColumn()
				.getBoard()
				.getColorPopupBackground() : colorBackground;
	}

	public KeyboardKey getOwner()
	{
		return owner;
	}

	public ArrayList<GridColumn> getKeyRows()
	{
		return rows;
	}

	/**
	 * Every row of the page, laid out or not, as the popup key editor counts them.
	 */
	@Override
	public List<LayoutRow> getLayoutRows()
	{
		// A new list, so callers adding or removing entries do not change the page's own rows.
		return new ArrayList<LayoutRow>(rows);
	}

	/**
	 * Every row, including those past rowCount, in row index order.
	 */
	private final ArrayList<GridColumn> rows = new ArrayList<>();
	private AppId id;
	private final KeyboardKey owner;
	private String label;
	/**
	 * Number of rows layoutRows puts into visibleRows; it may be lower than rows.size().
	 */
	private int rowCount;
	/**
	 * One of the keys 0, 1 or 2 from getAlignmentOptions.
	 */
	private int rowPosition;
	private FillStyle colorBackground;
	private KeyboardTheme2 keySet;
	private KeyboardTheme2 altKeySet;
	/**
	 * Starts false; the JSON constructor and setEnabled set it to true.
	 */
	private boolean enabled;
	private ArrayList visibleRows; /* ONLY 'rowCount' subset */
	/**
	 * Press position from the last layoutRows, reused by relayout and used as the right-edge limit
	 * on boards that are not compact.
	 */
	private float pressY;
	private float width;
	private float height;
	private float left;
	private float right;
	private float top;
	private float bottom;
	/**
	 * Percents from the last layout after any width shrink; isOutside takes its margins from them.
	 */
	private float widthPercent;
	private float heightPercent;

	public String getLabel()
	{
		return label;
	}

	/**
	 * Leaves the background and both key sets null so the board defaults apply.
	 */
	KeyboardPage(AppId id,
	             KeyboardKey owner,
	             String label,
	             int rowCount,
	             int rowPosition)
	{
		this(id, owner, label, rowCount, rowPosition, null, null, null);
	}

	/**
	 * Empty id and label, one row, position 0.
	 */
	public KeyboardPage(KeyboardKey owner)
	{
		this(AppId.empty(), owner, "", 1, 0);
	}

	/**
	 * readJson runs after the one default row exists, so a Rows value only changes rowCount;
	 * further rows come from each key's RowN.
	 */
	public KeyboardPage(JSONObject json_object, KeyboardKey owner, boolean processSubPages)
	{
		this(owner);
		this.readJson(json_object, processSubPages);
		this.enabled = true;
	}

	/**
	 * A changed page marks its owning function as changed.
	 */
	public void setChanged(boolean changed)
	{
		// A page without an owner ignores the call.
		if (owner != null) owner.setChanged(changed);
	}
}
