/*
 * Keeps one editable page of figure nodes, its base point, a description whose characters become
 * the figures' labels, a level count kept in duration, and optional per-level display orders for
 * the figures. Edits reach the figures through add, paste, duplicate, move and remove calls, and
 * most of them end in resetStates2, which marks every figure dirty and drops the cached preview.
 * handleInput then recomputes every figure's bounds over levels -duration..duration and clears the
 * change flags once a full pass completes. Stored orders live in elementMap and are expanded into
 * indexCache by rebuildIndexCache, which getElementAt and findDisplayIndex read. toJson and
 * loadFromJson map the state to short JSON keys, and reload writes the page through
 * KeyboardDatabase and reads it back through FileStore.
 */
package app.keyboard;

import android.graphics.Paint;

import app.core.AppId;
import app.core.Entitlements;
import app.core.FileStore;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.KeySequence;
import app.core.PooledItem;
import app.core.StyleHelper;
import app.core.StringResources;
import app.res.ResourceIds2;

import de.renrivia.keyboarddesigner.Controls.StickureEditorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardPage2 extends DesignElement {

	/**
	 * Computed once at class load from the icon size and the screen density.
	 */
	public static float unitSize =  StyleHelper.getIconSize()/StyleHelper.density ;
	public static final int PANEL_WIDTH = (int) StyleHelper.dpToPixels(170);
	/**
	 * Set to 299 with a valid license, otherwise 99, at class load; it keeps that value until
	 * resetMaxSize recomputes it.
	 */
	public static int maxElements = computeMaxSize();
	/**
	 * Pre-incremented by nextId, so the first id handed out is 1.
	 */
	private static int idCounter = 0;
	private AppId pageId ;
	private String description;
	/**
	 * Holds FigureNode objects; it stays null until appendElement or a JSON load with an "Elem"
	 * array creates it.
	 */
	private List elements;
	private RouteSegment basePoint;
	private Category folder;
	private KeyboardPage2 preview = null;
	private int duration;
	/**
	 * -1 means no selection; handleInput passes 0 to the figures in that case.
	 */
	private int selectedIndex = -1;
	/**
	 * Memo of pageId's string form; every assignment to pageId must reset it to null so
	 * getIdString recomputes it.
	 */
	private String cachedId = null;
	/**
	 * True while a bounds pass is owed; resetStates2 sets it, a completed handleInput clears it,
	 * and attachEditor accepts a view only while it is set.
	 */
	private boolean editable = true;
	private boolean pendingChange = true;
	private boolean readOnly = false;
	private boolean foldVisible = true;
	/**
	 * Maps a level number to an int[] display order of element indexes; a level without an entry
	 * inherits the order of the level before it.
	 */
	private HashMap elementMap = new HashMap();
	/**
	 * Derived from elementMap, with one resolved order per level from 0 to duration; it stays
	 * empty while elementMap is empty.
	 */
	private final HashMap indexCache = new HashMap();
	private int updateCount = 0;
	private StickureEditorView editorView = null;
	private long startTime = 0;
	private long elapsedTime = 0;

	private static int computeMaxSize() {
		return Entitlements.isLicenseValid() ? 299 : 99;
	}

	public static int nextId() {
		return ++idCounter;
	}

	public static void resetMaxSize() {
		maxElements = computeMaxSize();
	}

	/**
	 * elements stays null here, and the base point is a fresh segment built from basePointValue.
	 */
	public KeyboardPage2(AppId pageId, String name, String description, int basePointValue, int duration) {
		this.pageId = pageId;
		this.name = name;
		this.description = description;
		this.basePoint = new RouteSegment(1, null, 0, 0, basePointValue);
		this.duration = duration;
		this.folder = null;
	}

	/**
	 * With null JSON only an id and a duration of 41 are set; name, description and elements stay
	 * null.
	 */
	public KeyboardPage2(JSONObject json) {
		if (json != null) {
			loadFromJson(json);
		} else {
			this.pageId = AppId.generate();
			this.cachedId = null;
			this.duration = 41;
		}
	}

	public static float getSpacing() {
		return unitSize * 3;
	}

	/**
	 * At least 20, otherwise the name length times 1.5 capped at duration: a 10-character name
	 * gives 15, so 20; a 30-character name with duration 41 gives 45, capped to 41.
	 */
	private int computeTitleWidth() {
		int defaultWidth = 20;
		if ( name == null) {
			return defaultWidth;
		} else {
			return (int) Math.max(defaultWidth, Math.min(duration, name.length() * 1.5f));
		}
	}

	/**
	 * Gathers the base point and every point reachable from each figure into one log, which toJson
	 * stores under "Poin".
	 */
	private JSONArray buildPointsJson() {
		EventLog dataSet = new EventLog();
		if (basePoint != null) {
			dataSet.addEntry(basePoint);
		}
		if (elements != null) {
			for (Object elem : elements) {
				((FigureNode) elem).collectPoints(dataSet);
			}
		}
		return dataSet.toJsonArray();
	}

	/**
	 * Unlike setDescription, this also relabels the figures and marks the page dirty.
	 */
	public void updateDescription(String label) {
		description = label;
		applyDescription(label);
		resetStates2();
	}

	public void setDescription(String desc) {
		description = desc;
	}

	/**
	 * The folder key is updated as well, so the folder keeps pointing at the page's new id.
	 */
	public void resetToDefault() {
		pageId = AppId.generate();
		cachedId = null;
		if (folder != null) {
			folder.setKey(getIdString());
		}
	}

	public void clearId() {
		pageId = AppId.empty();
		cachedId = null;
	}

	public void setPageId(AppId newId) {
		pageId = newId;
		cachedId = null;
	}

	/**
	 * For example, duration 41 gives 35.
	 */
	public int getInnerWidth() {
		return duration - 6;
	}

	/**
	 * Walks from the last figure to the first, so removing index i does not shift the indexes
	 * still to be visited. visible counts the labelled figures from the end down to i. A match is
	 * either the figure itself or a figure whose pivot is the given segment. Any other figure is
	 * asked to drop the element from its own nodes and is removed once it is empty. Any exception
	 * ends the method silently, and then reload is skipped.
	 */
	public void removeElement(DesignElement elem) {
		try {
			boolean needReload = false;
			if (elements != null) {
				int i = elements.size() - 1;
				int visible = 0;
				while (i >= 0) {
					if (((FigureNode) elements.get(i)).hasLabel()) {
						visible++;
					}
					if (((FigureNode) elements.get(i)).equals(elem) || ((elem instanceof RouteSegment) && ((FigureNode) elements.get(i)).getPivotC() != null && ((FigureNode) elements.get(i)).getPivotC().equals(elem))) {
						Object removedItem = elements.get(i);
						elements.remove(elements.get(i));
						// When the remapped orders no longer cover every position, the figure is
						// put back at its old index.
						if (!remapIndexes(i)) {
							elements.add(i, removedItem);
						} else {
							// Cuts the character at index visible-1: description "ABC" with
							// visible 2 becomes "AC", and visible 1 cuts the first character.
							if (description.length() > visible) {
								String prefix = "";
								if (visible > 1) {
									prefix = description.substring(0, visible - 1);
								}
								description = prefix + description.substring(visible);
							}
							needReload = true;
						}
					} else {
						boolean detected = ((FigureNode) elements.get(i)).removeNode(elem);
						if (detected && ((FigureNode) elements.get(i)).isEmpty()) {
							Object currentElem = elements.get(i);
							elements.remove(elements.get(i));
							if (!remapIndexes(i)) {
								elements.add(i, currentElem);
							}
						}
						if (!needReload && detected) {
							needReload = true;
						}
					}
					i--;
				}
			}

			// Saves the page and rebuilds it from the stored JSON, so the figures are re-created
			// from the trimmed state.
			if (needReload) {
				reload();
			}
		} catch (Exception ignored) {
		}
	}

	// Drops the removed index from every stored order; returns whether each order still covers all positions.
	private boolean remapIndexes(int removedIdx) {
		// The cache is only cleared here, not rebuilt; getElementAt rebuilds it when it finds it
		// too short.
		indexCache.clear();
		boolean ok = true;
		for (Object obj : elementMap.entrySet()) {
			Map.Entry entry = (Map.Entry) obj;
			// Slots that are left unfilled keep the value 0.
			int[] replacement = new int[elements.size()];
			int[] groupArr = (int[]) entry.getValue();
			int writePos = 0;
			for (int i = 0; i < groupArr.length; i++) {
				if (groupArr[i] == removedIdx) {
					continue;
				}
				// Keeps indexes that still fall inside the list and moves those above the removed
				// one down by one: order [2,0,1] with index 0 removed and two elements left
				// becomes [1,0].
				if ((groupArr[i] > removedIdx && groupArr[i] - 1 < elements.size() || groupArr[i] < elements.size())
						&& writePos < elements.size()) {
					replacement[writePos] = (groupArr[i] > removedIdx ? groupArr[i] - 1 : groupArr[i]);
					writePos++;
				}
			}
			// Once ok is false it stays false for the remaining levels, and each level's order is
			// replaced whatever the result.
			for (int check = 0; check < elements.size(); check++) {
				boolean match = false;
				for (int j = 0; j < replacement.length; j++) {
					if (replacement[j] == check) {
						match = true;
					}
				}
				if (!ok || !match) {
					ok = false;
				} else {
					ok = true;
				}
			}
			elementMap.put((Integer) entry.getKey(), replacement);
		}
		return ok;
	}

	/**
	 * Gives each labelled figure the next character of text and falls back to "A" when text is
	 * null or too short: "XY" with three labelled figures gives X, Y and A.
	 */
	public void applyDescription(String text) {
		try {
			description = text;
			int idx = 0;
			if (elements != null) {
				for (Object elem : elements) {
					if (((FigureNode) elem).hasLabel()) {
						String c = "A";
						if (text != null && idx < text.length()) {
							c = text.substring( idx, idx + 1);
						}
						((FigureNode) elem).setLabelAndRebuild( c, -duration, duration);
						idx++;
					}
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Builds a separate page holding one origin figure and a connector that carries the trimmed
	 * display name. The measured text width is scaled from 512 to 1000 units and halved, so a
	 * width of 256 gives 250 and a primary length of 1200. With duration 41 and a title width of
	 * 20, the distances are keyed at 21, 27 and 40 and the offsets at 34 and 41.
	 */
	private KeyboardPage2 buildPreview( PooledItem ctx, boolean selected) {
		KeyboardPage2 preview = new KeyboardPage2(AppId.empty(), "", "", 0, duration);
		FigureNode origin = new FigureNode(-1, RouteSegment.fromPolar(-1, preview.getBasePoint(), 50, 950, 0, 0, duration, ctx), this);
		preview.appendElement(origin);

		String label = getDisplayName().trim();
		Paint paint = StyleHelper.getPaint(62);
		paint.setTextSize(StyleHelper.getDefaultTextSize());
		int labelHalf = (int) (StyleHelper.measurePaintText( paint, label) / 512.0f * 1000.0f) / 2;
		int titleWidth = computeTitleWidth();

		int primaryLength = labelHalf + 950;
		RouteSegment primary = RouteSegment.fromPolar(
				302,
				origin.getPivotC(),
				primaryLength,
				0, 0,
				-duration,
				duration,
				ctx);
		primary.setDistance( primaryLength * 100, duration - titleWidth);
		primary.setDistance( (930 - labelHalf) * 100, (int)(duration - titleWidth /3f*2f));
		primary.setDistance( (930 - labelHalf) * 100, duration - 1);
		primary.setOffset( 100 , (int)(duration - titleWidth/6f*2f));
		primary.setOffset( 10 , duration);

		Connector connector = new Connector(primary, new KeySequence(label), 0, -duration, duration, origin, ctx);
		// The label connector shows when folding is visible or when the preview is built for a
		// selected entry.
		connector.setVisible( foldVisible || selected, 0);
		origin.addConstraint( connector);
		// One input pass gives the preview computed bounds before it is returned.
		preview.handleInput(ctx);
		return preview;
	}

	/**
	 * Requires elements to be non-null; each figure applies its constraints in list order.
	 */
	public void releaseElements() {
		for (Object elem : elements) {
			((FigureNode) elem).applyConstraints();
		}
	}

	/**
	 * The page gets a default name, the description "A" matching the first figure's label, and
	 * duration 41. The folder is created after the figure, under the page's id, at the next free
	 * position of the stickures category.
	 */
	public static KeyboardPage2 create( int entryPoint, int entryId, int labelId, int labelValue, int nextId, int curId, Category parent) {
		KeyboardPage2 page = new KeyboardPage2(
				AppId.generate(),
				StringResources.getString2(ResourceIds2.stickureDefault),
				"A",
				nextId,
				41);
		page.appendElement(FigureNode.createNode(
				page,
				nextId,
				"A",
				entryPoint,
				entryId,
				labelId,
				labelValue,
				curId));
		page.setFolder(new Category(
				page.getIdString(),
				page.getName(),
				0,
				parent,
				FileStore.nextPosition(Category.getStickuresCategory())));
		return page;
	}

	/**
	 * Reparents each figure's pivot to this page's base point, and when insertIdx is positive the
	 * figure is hidden at level 0 and shown from insertIdx on. The same figure objects stay in the
	 * source list. Returns the last figure, or null when the source has none.
	 */
	public FigureNode pasteElements( KeyboardPage2 source, int insertIdx) {
		FigureNode last = null;
		for (Object obj : source.getElements()) {
			FigureNode figure = (FigureNode) obj;
			last = figure;
			if (figure.getPivotC() != null) {
				figure.getPivotC().setParent2(basePoint);
				if (insertIdx > 0) {
					figure.setVisible(false, 0);
					figure.setVisible(true, insertIdx);
				}
			}
			appendElement(figure);
		}
		resetStates2();
		return last;
	}

	/**
	 * Empty name and empty description are left out, "FoVi" is written only when false, and "Poin"
	 * only when points exist. A JSONException stops filling and returns what was written so far.
	 */
	public JSONObject toJson( boolean includeParent) {
		JSONObject json = new JSONObject();
		try {
			JSONArray pointsJson = buildPointsJson();
			json.put("ID", pageId.toString());
			if (name == null || name.length() <= 0) {

			} else {
				json.put("Name", name);
			}
			if (includeParent) {
				if (folder == null || folder.getParent() == null) {

				} else {
					json.put("PaFo", folder.getParent().getKey());
				}
			}
			if (description == null || description.length() <= 0) {

			} else {
				json.put("BoCa", description);
			}
			json.put("Time", duration);
			if (foldVisible) {

			} else {
				json.put("FoVi", false);
			}
			if (basePoint != null) {
				json.put("PoBa", basePoint.getNodeId());
			}
			if (hasGroups()) {
				json.put("ElPo", FileUtils.serializeIntArrayMap(elementMap));
			}
			if (elements != null) {
				JSONArray array = new JSONArray();
				for (Object e : elements) {
					array.put(((FigureNode) e).toJson());
				}
				json.put("Elem", array);
			}
			if (pointsJson.length() <= 0) {

			} else {
				json.put("Poin", pointsJson);
			}
		} catch (JSONException ignored) {
		}
		return json;
	}

	public void setReadOnly(boolean state) {
		readOnly = state;
	}

	public AppId getPageId() {
		return pageId;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	/**
	 * A null pageId gives the empty string, and it stays cached until pageId changes.
	 */
	public String getIdString() {
		if (cachedId == null) {
			if (pageId == null) {
				cachedId = "";
			} else {
				cachedId = pageId.toString();
			}
		}
		return cachedId;
	}

	public String getFileName() {
		return "Stickure " + getDisplayName() + ".json";
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public int countVisible() {
		int total = 0;
		if (elements != null) {
			for (Object e : elements) {
				if (((FigureNode) e).hasLabel()) {
					total++;
				}
			}
		}
		return total;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Moves the figure one display slot earlier at the given level. With no stored orders, index 2
	 * of 4 gives [0,2,1,3]. With cached order [0,1,2,3] and index 2: slot 1 takes 2, slot 2 takes
	 * the displaced 1, giving [0,2,1,3] too.
	 */
	public void moveElement(int layer, FigureNode figure) {
		if (!elements.contains(figure)) {
			return;
		}
		int preferredIndex;
		int currentPosition = elements.indexOf(figure);
		rebuildIndexCache();
		int[] order = new int[elements.size()];
		boolean changed = false;
		for (int i = 0; i < elements.size(); i++) {
			if (indexCache.size() == 0) {
				if (i + 1 == currentPosition) {
					preferredIndex = currentPosition;
				} else if (i == currentPosition) {
					preferredIndex = i - 1;
				} else {
					preferredIndex = i;
				}
			} else if (i < ((int[]) indexCache.get(layer)).length - 1 && ((int[]) indexCache.get(layer))[i + 1] == currentPosition) {
				preferredIndex = currentPosition;
			} else if (i > 0 && order[i - 1] == currentPosition) {
				preferredIndex = ((int[]) indexCache.get(layer))[i - 1];
			} else {
				preferredIndex = ((int[]) indexCache.get(layer))[i];
			}
			order[i] = preferredIndex;
			if (order[i] != i) {
				changed = true;
			}
		}
		// An identity result would normally drop the level's entry. When the previous level's
		// order is not the identity, the level would then inherit that order, so the identity is
		// stored explicitly.
		if (!changed && layer > 0 && indexCache.size() > layer) {
			for (int k = 0; k < elements.size(); k++) {
				if (((int[]) indexCache.get(layer - 1))[k] == k) {

				} else {
					changed = true;
				}
			}
		}
		if (!changed) {
			elementMap.remove(layer);
		} else {
			elementMap.put(layer, order);
		}
		rebuildIndexCache();
	}

	/**
	 * The selected flag only matters for the first build; the cached preview is returned until
	 * resetStates2, toggleFoldVisible or a clear call drops it.
	 */
	public KeyboardPage2 getPreview(PooledItem ctx, boolean selected) {
		if (preview == null) {
			preview = buildPreview(ctx, selected);
		}
		return preview;
	}

	public boolean hasPreview() {
		return preview != null;
	}

	public RouteSegment getBasePoint() {
		return basePoint;
	}

	public Category getFolder() {
		return folder;
	}

	public void setFolder(Category newFolder) {
		folder = newFolder;
	}

	/**
	 * Gives pages holding the empty or constant id a fresh id, and renames and rekeys the folder
	 * to match.
	 */
	public void updateFolderIfNeeded() {
		if (pageId.sameAs(AppId.empty())
				|| pageId.sameAs(AppId.constant())) {
			pageId = AppId.generate();
			cachedId = null;
			if (folder != null) {
				folder.setKey(getIdString());
				folder.setTitle(name);
			}
		}
	}

	public void toggleFoldVisible() {
		foldVisible = !foldVisible;
		preview = null;
	}

	public boolean hasChanges() {
		return editable || pendingChange;
	}

	public void clearPreview() {
		preview = null;
	}

	public boolean isFoldVisible() {
		return foldVisible;
	}

	public boolean hasMapping(int level) {
		return elementMap.containsKey(level);
	}

	public boolean hasGroups() {
		return elementMap.size() > 0;
	}

	/**
	 * Checks ctx before each figure and updates its bounds over -duration..duration. If ctx turns
	 * inactive, the editor is released and false is returned with the flags still set, so
	 * hasChanges stays true and a later pass redoes the work. elapsedTime is only updated when the
	 * loop finishes.
	 */
	public boolean handleInput( PooledItem ctx) {
		try {
			updateCount++;
			startTime = System.currentTimeMillis();
			if (elements != null) {
				for (Object elem : elements) {
					if (ctx.isActive()) {
						((FigureNode) elem).updateBounds(
								-duration,
								selectedIndex == -1 ? 0 : selectedIndex,
								duration,
								0,
								(FigureNode) elem,
								ctx);
						continue;
					}
					if (editorView != null) {
						editorView.endUpdate();
					}
					return false;
				}
			}
			elapsedTime = System.currentTimeMillis() - startTime;
			if (ctx.isActive()) {
				editable = false;
				pendingChange = false;
				selectedIndex = -1;
				if (editorView != null) {
					// The view is detached before it is notified, so it receives endUpdate once
					// and needs attachEditor again for the next pass.
					StickureEditorView view = editorView;
					editorView = null;
					view.endUpdate();
					view.postInvalidate();
				}
				return true;
			}
			if (editorView != null) {
				editorView.endUpdate();
			}
			return false;
		} catch (Exception e) {
			if (editorView != null) {
				editorView.endUpdate();
			}
			return false;
		}
	}

	public void resetElementStates() {
		if (elements != null) {
			for (Object elem : elements) {
				((FigureNode) elem).pruneConstraints(0);
			}
		}
	}

	// Resolves the element order for every level, carrying the previous level's order where none is stored.
	public void rebuildIndexCache() {
		// An empty cache is how the other lookups recognise the plain list order.
		if (elementMap.size() == 0 && indexCache.size() == 0) {
			return;
		}
		indexCache.clear();
		if (elementMap.size() != 0) {
			for (int level = 0; level <= duration; level++) {
				int[] order = new int[elements.size()];
				for (int i = 0; i < elements.size(); i++) {
					if (elementMap.containsKey(level) && ((int[]) elementMap.get(level)).length > i) {
						order[i] = ((int[]) elementMap.get(level))[i];
					} else {
						if (level > 0 && indexCache.size() > level - 1 && ((int[]) indexCache.get(level - 1)).length > i) {
							order[i] = ((int[]) indexCache.get(level - 1))[i];
						} else {
							order[i] = i;
						}
					}
				}
				indexCache.put(level, order);
			}
		}
	}

	public void replaceLabel( String oldLabel, String newLabel) {
		replaceLabelAt(oldLabel, newLabel, 0);
	}

	public void removeMapping( int key) {
		elementMap.remove( key);
		rebuildIndexCache();
	}

	public void markDirty2() {
		pendingChange = true;
	}

	/**
	 * A figure named name gets b as its minimum level; otherwise a figure whose first connector's
	 * label 0 equals text gets b as its maximum level.
	 */
	public void updateByLabel( int b, String name, String text) {
		for (Object elem : elements) {
			if (((FigureNode) elem).getName() != null && ((FigureNode) elem).getName().equals(name)) {
				((FigureNode) elem).setMinLevel( b);
				continue;
			}
			if (((FigureNode) elem).getConstraints() == null || ((FigureNode) elem).getConstraints().isEmpty()) {

			} else if (((Connector) ((FigureNode) elem).getConstraints().get(0)).getLabel(0) == null) {

			} else if (((Connector) ((FigureNode) elem).getConstraints().get(0)).getLabel(0).toString().equals(text)) {
				((FigureNode) elem).setMaxLevel(b);
			}
		}
	}

	/**
	 * Without a parent figure, a new figure is anchored at (x, y) relative to the base point. The
	 * returned point sits at zero offset on the parent's pivot and is joined to it by a connector.
	 * A positive scope hides the point at level 0 and shows it from scope on.
	 */
	public RouteSegment addPoint( float x, float y, FigureNode parent, int scope) {
		PooledItem ctx = PooledItem.obtain();
		FigureNode targetParent = parent;
		if (targetParent == null) {
			RouteSegment point = RouteSegment.fromPolar(
					2,
					basePoint,
					(int) x,
					(int) y,
					scope,
					duration,
					duration,
					ctx);
			targetParent = new FigureNode(5, point, this);
			appendElement(targetParent);
		}
		RouteSegment anchor = targetParent.getPivotC();
		RouteSegment newPoint = RouteSegment.fromPolar(
				-1,
				anchor,
				0, 0,
				0,
				duration,
				duration,
				ctx);
		if (scope > 0) {
			newPoint.setVisible( false, 0);
			newPoint.setVisible( true, scope);
		}
		FigureNode departureA = targetParent.findPage(0);
		targetParent.addConstraint(new Connector(
				-1,
				anchor,
				newPoint,
				0,
				scope,
				duration,
				duration,
				departureA,
				ctx));
		resetStates2();
		return newPoint;
	}

	/**
	 * Only the first constraint of each figure is checked, and it is cast to Connector.
	 */
	public void replaceLabelAt( String oldLabel, String newLabel, int idx) {
		for (Object elem : elements) {
			if (((FigureNode) elem).getConstraints() == null || ((FigureNode) elem).getConstraints().isEmpty()) {

			} else if (((Connector) ((FigureNode) elem).getConstraints().get(0)).getLabel(idx) == null) {

			} else if (((Connector) ((FigureNode) elem).getConstraints().get(0)).getLabel(idx).toString().equals(oldLabel)) {
				((Connector) ((FigureNode) elem).getConstraints().get(0)).putLabel(new KeySequence(newLabel), idx);
			}
		}
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * Resolves a display slot to a figure through the level's order: with order [2,0,1], index 0
	 * returns element 2. Out-of-range entries fall back to the plain index.
	 */
	public FigureNode getElementAt( int level, int index) {
		if (indexCache.size() <= level || ((int[]) indexCache.get(level)).length <= index) {
			rebuildIndexCache();
		}
		if (indexCache.size() == 0) {
			return (FigureNode) elements.get(index);
		}
		int resolved;
		if (indexCache.size() > level
				&& ((int[]) indexCache.get(level)).length > index
				&& ((int[]) indexCache.get(level))[index] < elements.size()) {
			resolved = ((int[]) indexCache.get(level))[index];
		} else {
			resolved = index;
		}
		return (FigureNode) elements.get(resolved);
	}

	/**
	 * The layout is stretched while duration still has its old value, and only then is duration
	 * reduced and the page reloaded.
	 */
	public void shrinkWidth( int minWidth, int defaultWidth) {
		stretchElements(
				minWidth,
				defaultWidth,
				findPage(0));
		duration -= defaultWidth;
		reload();
		resetStates2();
		clearPreview();
	}

	/**
	 * duration is raised first so that moveElements works with the new level count; the page is
	 * saved directly instead of reloaded.
	 */
	public void expandWidth( int minWidth, int defaultWidth) {
		duration += defaultWidth;
		moveElements(minWidth, defaultWidth);
		KeyboardDatabase.savePage(this, true, false);
		resetStates2();
		clearPreview();
	}

	/**
	 * resetStates2 owes a bounds pass, and handleInput runs it at once with a fresh context.
	 */
	public void refreshState() {
		resetStates2();
		PooledItem ctx = PooledItem.obtain();
		handleInput(ctx);
		if (preview != null && preview.hasChanges()) {
			preview.handleInput( ctx);
		}
	}

	/**
	 * Inverse of getElementAt: with order [2,0,1], element index 2 gives slot 0. It returns -1
	 * when elements is null or does not hold fl.
	 */
	public int findDisplayIndex( int level, FigureNode fl) {
		int index = elements == null ? -1 : elements.indexOf(fl);
		if (indexCache.size() > level && indexCache.get(level) != null) {
			int resolved = index;
			for (int i = 0; i < ((int[]) indexCache.get(level)).length; i++) {
				if (((int[]) indexCache.get(level))[i] == index) {
					resolved = i;
				}
			}
			index = resolved;
		}
		return index;
	}

	public List getElements() {
		return elements;
	}

	/**
	 * The new index is appended to every stored order, so [1,0] becomes [1,0,2] and the figure
	 * shows last on every customised level.
	 */
	public void appendElement( FigureNode figure) {
		if (elements == null) {
			elements = new ArrayList();
		}
		elements.add(figure);
		figure.setParent(this);
		for (Object obj : elementMap.entrySet()) {
			Map.Entry entry = (Map.Entry) obj;
			entry.setValue(FileUtils.appendInt((int[]) entry.getValue(), elements.size() - 1));
		}
		rebuildIndexCache();
	}

	/**
	 * The first labelled connector of the page's figures, that is the text of a text element, or
	 * null when the page has none.
	 */
	public Connector getTextElement() {
		if (elements != null) {
			for (Object elem : elements) {
				List constraints = ((FigureNode) elem).getConstraints();
				if (constraints != null && !constraints.isEmpty() && constraints.get(0) instanceof Connector && ((Connector) constraints.get(0)).getLabel(0) != null) {
					return (Connector) constraints.get(0);
				}
			}
		}
		return null;
	}

	/**
	 * Only accepted while a bounds pass is owed; handleInput signals the view when that pass ends.
	 */
	public boolean attachEditor( StickureEditorView view) {
		if (editable) {
			editorView = view;
			return true;
		}
		return false;
	}

	/**
	 * Creates a straight copy joined to the original by a new connector in the same figure.
	 * Kind-one segments get length 100; others take their length at scope divided by the scale
	 * source's scale unless they are kind two: 300 at scale 1.5 gives 200. Returns null for
	 * anything but a segment inside a figure.
	 */
	public RouteSegment duplicateElement( DesignElement elem, int scope) {
		if (elem instanceof RouteSegment) {
			RouteSegment orig = (RouteSegment) elem;
			FigureNode frame = orig.getParentFrame();
			if (frame != null) {
				FigureNode root = frame.findPage(0);
				int len;
				if (orig.isKindOne()) {
					len = 100;
				} else {
					len = (int) ((int) orig.getLength(scope)
							/ (!orig.isKindTwo() && orig.getScaleSource() != null ? orig.getScaleSource().getScale(scope) : 1.0));
				}
				RouteSegment copy = RouteSegment.createStraight(-1, orig, len, scope);
				Connector conn = new Connector(
						-1,
						orig,
						copy,
						0,
						scope,
						duration,
						duration,
						root,
						PooledItem.obtain());
				copy.setParent(conn);
				if (scope > 0) {
					conn.setVisible( false, 0);
					conn.setVisible( true, scope);
				}
				frame.addConstraint(conn);
				// Flags are reset and changes propagated before the copy and the frame bounds are
				// computed, so the new geometry shows at once.
				copy.resetFlags(0);
				conn.propagateUp(0);
				PooledItem ctx = PooledItem.obtain();
				copy.computeFull(
						-duration,
						0,
						duration,
						0,
						frame.getPoints(),
						root,
						false,
						ctx);
				frame.updateBounds(
						-duration,
						0,
						duration,
						0,
						root,
						ctx);
				return copy;
			}
		}
		return null;
	}

	/**
	 * Places a new figure at (x, y) relative to the base point, with a connector labelled by the
	 * default symbol text.
	 */
	public RouteSegment addKey( float x, float y, int scope) {
		PooledItem ctx = PooledItem.obtain();
		RouteSegment point = RouteSegment.fromPolar(
				-1,
				basePoint,
				(int) x,
				(int) y,
				scope,
				duration,
				duration,
				ctx);
		if (scope > 0) {
			point.setVisible( false, 0);
			point.setVisible( true, scope);
		}
		FigureNode figure = new FigureNode(-1, point, this);
		figure.addConstraint(new Connector(
				point,
				StringResources.formatSymbols(ResourceIds2.stickureDefault),
				scope,
				duration,
				duration,
				figure,
				ctx));
		appendElement(figure);
		resetStates2();
		return point;
	}

	/**
	 * Each figure is marked dirty from level 0 and editable is set, so the next handleInput
	 * recomputes everything and hasChanges reports true.
	 */
	public void resetStates2() {
		if (elements != null) {
			for (Object elem : elements) {
				((FigureNode) elem).markDirty(0);
			}
		}
		preview = null;
		editable = true;
	}

	/**
	 * Writes the page first so that the stored JSON matches the current state. An empty result
	 * skips the load, and parse errors are ignored.
	 */
	private void reload() {
		KeyboardDatabase.savePage(this, true, false);
		String json = FileStore.loadStickureJson(pageId.toString());
		if (json.length() > 0) {
			try {
				loadFromJson( new JSONObject(json));
			} catch (JSONException ignored) {
			}
		}
	}

	public void clearPreviewCache() {
		preview = null;
	}

	/**
	 * Moves each figure's bounds, the inherited states and the stored level orders by delta from
	 * index.
	 */
	private void moveElements( int index, int delta) {
		resetStates2();
		if (elements != null) {
			for (Object elem : elements) {
				((FigureNode) elem).computeBounds(index, delta);
			}
		}
		shiftStates(index, delta);
		elementMap = FileUtils.shiftIntArrayMap(elementMap, index, delta);
		resetStates2();
	}

	/**
	 * refreshState first computes the bounds so that applyLayout starts from current geometry;
	 * indexCache is passed along when the level orders are shifted.
	 */
	private void stretchElements( int basePoint, int scale, FigureNode parent) {
		resetStates2();
		refreshState();
		resetStates2();
		PooledItem ctx = PooledItem.obtain();
		if (elements != null) {
			for (Object elem : elements) {
				((FigureNode) elem).applyLayout(
						basePoint,
						scale,
						duration,
						duration,
						parent,
						ctx);
			}
		}
		shiftLayout(
				basePoint,
				scale,
				duration);
		elementMap = FileUtils.shiftIntArrayMapRange(
				elementMap,
				indexCache,
				basePoint,
				scale,
				duration);
		resetStates2();
	}

	/**
	 * Keys that are missing leave the current fields unchanged. Points are indexed by node id,
	 * where a later duplicate id replaces an earlier one. Parents are linked through each point's
	 * point index, and the base point is chosen by "PoBa". Figures are built from the same point
	 * map, so they share those objects. A JSONException stops loading part way.
	 */
	public void loadFromJson(JSONObject json) {
		try {
			if (FileUtils.hasJsonString(json, "ID")) {
				setPageId(new AppId(json.getString("ID")));
			} else {
				pageId = AppId.generate();
			}
			if (FileUtils.hasJsonString(json, "Name")) {
				name = json.getString("Name");
			}
			if (FileUtils.hasJsonInt(json, "Time")) {
				duration = json.getInt("Time");
			}
			if (FileUtils.hasJsonString(json, "BoCa")) {
				description = json.getString("BoCa");
			}
			if (FileUtils.hasJsonBoolean(json, "FoVi")) {
				foldVisible = json.getBoolean("FoVi");
			}
			if (FileUtils.hasJsonString(json, "ElPo")) {
				elementMap = FileUtils.parseIntArrayMap(json.getString("ElPo"));
			}
			HashMap pointMap = new HashMap();
			if (FileUtils.hasJsonArray(json, "Poin")) {
				for (int i = 0; i < json.getJSONArray("Poin").length(); i++) {
					RouteSegment point = new RouteSegment(json.getJSONArray("Poin").getJSONObject(i));
					pointMap.put(point.getNodeId(), point);
				}
			}
			for (Object obj : pointMap.entrySet()) {
				Map.Entry entry = (Map.Entry) obj;
				if (((RouteSegment) entry.getValue()).getPointIndex() != -1 && pointMap.containsKey(((RouteSegment) entry.getValue()).getPointIndex())) {
					((RouteSegment) entry.getValue()).setParent2((RouteSegment) pointMap.get(((RouteSegment) entry.getValue()).getPointIndex()));
				}
			}
			if (FileUtils.hasJsonInt(json, "PoBa") && pointMap.containsKey(json.getInt("PoBa"))) {
				basePoint = (RouteSegment) pointMap.get(json.getInt("PoBa"));
			}
			if (FileUtils.hasJsonArray(json, "Elem")) {
				elements = new ArrayList();
				for (int e = 0; e < json.getJSONArray("Elem").length(); e++) {
					elements.add(new FigureNode(json.getJSONArray("Elem").getJSONObject(e), pointMap, this, duration));
				}
			}
			// Marks the figures dirty and reapplies the description, so the labels match the
			// loaded text.
			resetStates2();
			applyDescription(description);
		} catch (JSONException ignored) {
		}
	}

}
