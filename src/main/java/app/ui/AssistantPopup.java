/*
 * Runs the assistant that the keyboard designer shows as a full-screen popup, kept as one static
 * instance that most static methods create, reuse or discard. showSceneAt and showAt build the
 * popup when needed, pick a scene by topic and counter, and set the shared shown flag; resetState
 * and dismissPopup clear it again. Text typed into the hidden-by-default input field goes to
 * onTextChanged, which starts a background thread per change. filterKeywords then matches the text
 * against a lazily built label-to-topic map and applies the topic list to the current scene, using
 * a generation counter so a result for older text never overwrites a newer one. The static getters
 * turn screen and design metrics into dp sizes for layout.
 */
package app.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.core.DesignerApp;
import app.core.FileUtils;
import app.core.StyleHelper;
import app.core.StringResources;
import guide.MenuPage;
import app.res.LayoutResIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import de.renrivia.keyboarddesigner.Controls.AssistantView;
import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import de.renrivia.keyboarddesigner.Controls.UIControls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssistantPopup implements TextWatcher {
	
	/**
	 * Scene view inside the popup; replaced each time buildPopup inflates a new layout, so callers
	 * must not keep it across rebuilds.
	 */
	private AssistantView assistantView;
	private EditText inputField;
	
	
	/**
	 * Flag with a public setter and getter; resetState sets it back to false.
	 */
	private static boolean keywordsOnly;
	/**
	 * Set true at the end of showAt and false only in resetState, so a plain dismissPopup leaves
	 * it true.
	 */
	private static boolean shown;
	/**
	 * Shared popup used by every static method; created lazily by showSceneAt and dropped by
	 * clearPopup or dismissInstance(true).
	 */
	private static AssistantPopup instance;
	
	/**
	 * Set to null by dismissPopup, which makes showAt build a fresh window on the next show.
	 */
	PopupWindow popupWindow;
	
	/**
	 * Lowercased keyword to topic id, built once under the class lock; shared by all instances.
	 */
	private static HashMap keywordMap;

	/**
	 * Bumped on the UI thread for each text change before the filter thread starts, so each filter
	 * run records which change it belongs to.
	 */
	private static volatile int filterGeneration;
	/**
	 * Highest generation whose result has been applied; read and written only under the class
	 * lock.
	 */
	private static int appliedGeneration;


	/**
	 * Collects the topic ids whose keyword contains the typed text, or whose id written as digits
	 * equals it. Typing "206" matches topic 206 by number, plus any label containing "206". Empty
	 * text yields an empty list, which is still applied. HashMap order leaves the list order
	 * undefined.
	 */
	private void filterKeywords(CharSequence s) {

    if (assistantView.getCurrentAssistantScene() == null) return;

    // Captured before the long loop so the check below compares against the change that started
    // this run.
    int generation = filterGeneration;
    synchronized (AssistantPopup.class) {
      if (keywordMap == null) buildKeywordMap();
    }

		ArrayList oldList = new ArrayList();
		String content = s.toString().toLowerCase();
		
		for (Object o : keywordMap.entrySet()) {
			
			Map.Entry pair = (Map.Entry) o;
      // The contains check keeps an id from being added twice when two keywords, such as the two
      // extra ones for 206, both match.
      boolean found = content.length() > 0
          && !oldList.contains(pair.getValue())
          && (pair.getKey().toString().contains(content)
          || pair.getValue().toString().equals(content)
      );

			if (found) oldList.add((Integer) pair.getValue());

		}

		synchronized (AssistantPopup.class) {
			// A result for older text is not applied after a newer one.
			if (generation < appliedGeneration) return;
			appliedGeneration = generation;
			this.assistantView.getCurrentAssistantScene().applyFilter(oldList);
		}
		
		// The scene refresh touches views, so it is posted to the UI thread instead of running on
		// this worker thread.
		if (DesignerApp.getMainActivity() != null) {

			DesignerApp.getMainActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					
					refreshAssistant();
					
				}
				
			});

		}
		
		
	}

  /**
   * Keyboard width in dp minus two text heights, floored at 0; with width 360dp, text height 48px
   * and density 3 this is 360 - 2 * 16 = 328.
   */
  public static float getMaxHeight() {

    float textHeightDp = AssistantView.getTextHeight() / StyleHelper.density;
    return Math.max(0, StyleHelper.getKeyboardWidthDp() - textHeightDp * 2);

  }

  /**
   * Safe to call before any popup exists; it does nothing then.
   */
  public static void refreshAssistant() {
    if (instance != null && instance.assistantView != null) {
      instance.assistantView.refresh();
    }
  }

  public int getSceneCounter() {
  	return this.assistantView.getCurrentSceneCounter();
  }
  
  public int getCurrentTopic() {
  	return this.assistantView.getCurrentTopic();
  }
  
  public static void setKeywordsOnly(boolean so) {
  	keywordsOnly = so;
  }
  
  public static boolean isKeywordsOnly() {
  	return keywordsOnly;
  }
  
  public static void showScene(int topic) {
  	showSceneAt(topic, 0);
  }
  
  /**
   * Creates the singleton on first use, then shows it over the designer's bottom layout.
   */
  public static void showSceneAt(int topic, int counter) {
  	if (instance == null)
  		instance = new AssistantPopup();

  	instance.showOnKeyboard(true, topic, counter);
  	
  }

  // link format: "topic-counter"
  public static void showSceneFromLink(String link) {
  	// Any open popup is closed first, even when the link names no topic and nothing is reopened.
  	if (instance != null) instance.dismissPopup();

  	// "3-5" gives topic 3 and counter 5; "3" alone gives counter -1.
  	String[] parts = link.split("-");
  	int topic = FileUtils.parseIntAt(parts, 0);
  	int counter = parts.length > 1 ? FileUtils.parseIntAt(parts, 1) : -1;

  	KeyboardView keyboardView = KeyboardView.getViewById(ResourceIds.keyboardView);
  	if (keyboardView != null) keyboardView.refreshKeys();

  	// A topic of 0 or less only closes the popup and refreshes the keys.
  	if (topic > 0) showSceneAt(topic, counter);
  }

  // reopen the popup above the given view with the current scene
  public static void showInstance(View view) {
  	// The topic and counter are read from the old scene view before showAt rebuilds the popup and
  	// replaces that view.
  	if (instance == null) return;

  	instance.dismissPopup();
  	instance.showAt(view, true, instance.getCurrentTopic(), instance.getSceneCounter());
  }
  
  public static void replayScene() {
  	if (instance != null) instance.assistantView.replayScene();
  }

  public static void hideScene() {
  	if (instance != null) instance.clearScene();
  }

  private void clearScene() {
  	assistantView.close();
  }
  
  /**
   * Screen height divided by four, in dp; 1920px at density 3 gives 160. A density of 0 returns 1
   * instead of dividing by zero.
   */
  public static float getScale() {
    return StyleHelper.density == 0
      ? 1
      : StyleHelper.getScreenHeight() / 4f / StyleHelper.density;
  }

  public static float getAssistantHeight() {
  	return StyleHelper.getUnitSize() + getSceneOffset();
  }
  
  public static float getAssistantTop() {
  	return StyleHelper.getUnitSize() + getSceneOffset();
  }

  public static float getUnitSize() {
    return StyleHelper.getUnitSize();
  }

  public static float getSceneWidth() {
    return StyleHelper.getUnitSize();
  }

  private static float getSceneOffset() {
    return DesignerApp.getCurrentDesign() == null
      ? 0
      : DesignerApp.getCurrentDesign().getTopOffset();
  }

  /**
   * Assistant top plus the view pager height converted to dp; without a designer only the top is
   * returned.
   */
  public static float getInputBottom() {

    float bottom = getAssistantTop();
    return bottom + (DesignerApp.getDesignerOrNull() == null
        ? 0
        : DesignerApp.getDesignerOrNull().getViewPager().getHeight() / StyleHelper.density);

  }


  public static float getHalfTextHeight() {

		return AssistantView.getTextHeight() / StyleHelper.density * .5f;

	}

	/**
	 * Screen width in dp less half a text height, leaving a margin on one side.
	 */
	public static float getInputWidth() {

		return StyleHelper.getScreenWidth() / StyleHelper.density
        - getHalfTextHeight();

	}

	// set bounds for the input field in dp
	public static void setInputBounds(float left, float top, float right) {
		
		// Values are in dp; applyInputLayout converts them to pixels.
		if (instance != null) instance.applyInputLayout(true, left, top, right);
		
	}
	
	public static void hideAssistant() {
		
		if (instance != null) instance.applyInputLayout(false, 0, 0, 0);
		
	}
	
	public static boolean isShowing() {
		
		return shown;
		
	}

  /**
   * Reads the singleton without a null check, so it is only called while an instance exists.
   */
  public static boolean hasInputText() {

    return instance.assistantView.canContinue();

  }

  public static List getWaitingActions() {
    return instance == null ? null : instance.assistantView.getWaitingForAction();
  }

  /**
   * Drops both references without dismissing the window, so the next showScene builds a new
   * instance.
   */
  public static void clearPopup() {
    if (instance != null) {
      instance.popupWindow = null;
      instance = null;
    }
  }

  /**
   * A popup is built at once; if no main activity exists yet, the window stays null and showAt
   * retries.
   */
  public AssistantPopup() {
		
		buildPopup();
		
	}
	
	/**
	 * Hiding sets the field to GONE and leaves its layout untouched; showing replaces its layout
	 * parameters.
	 */
	public void applyInputLayout(boolean show, float left, float top, float right) {
		
		inputField.setVisibility(show ? View.VISIBLE : View.GONE);
		
		if (show) {
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT	
			);
			
			// Left and top are converted from dp to pixels; with left 10, top 40 and density 2 the
			// margins are 20px and 80px.
			params.setMargins(
					(int) (left * StyleHelper.density), 
					(int) (top * StyleHelper.density), 
					0, 
					0
			);

			// Width is the dp span converted to pixels: left 10, right 110 at density 2 gives
			// 200px.
			params.width = (int) ((right - left) * StyleHelper.density);
			
			inputField.setLayoutParams(params);
			
		}
		
	}
	
	public void applyVisibility(boolean show, int scene, int counter) {
		
    assistantView.setVisibility(show ? View.VISIBLE : View.GONE);
		// The scene is set even when the view is hidden.
		assistantView.setScene(scene, counter, true);
		
	}
	
	public void showOnKeyboard(boolean show, int scene, int counter) {
		
		if (DesignerApp.getDesignerOrNull() != null) {
			
			showAt(DesignerApp.getDesignerOrNull().getBottomLayout(), show, scene, counter);
			
		}
		
	}
	
	/**
	 * Shows the popup centred over rootView with the given scene, rebuilding the window if an
	 * earlier dismiss cleared it.
	 */
	public void showAt(View rootView, boolean show, int scene, int counter) {
		
    if (popupWindow == null) {
      buildPopup();
    }

    // Options menu and billing panel are closed so they do not sit over the full-screen popup.
    if (DesignerApp.getDesignerOrNull() != null) {
      if (DesignerApp.getDesignerOrNull().getActivity() != null) {
        DesignerApp.getDesignerOrNull().getActivity().closeOptionsMenu();
      }
      if (DesignerApp.getDesignerOrNull().getBillingManager() != null) {
        DesignerApp.getDesignerOrNull().getBillingManager().hidePanel();
      }
    }

    // History is cleared before the scene is set, so the new scene starts without earlier steps.
    this.assistantView.clearHistory();
		applyVisibility(show, scene, counter);
		
		UIControls.requestFocusKeyboard(assistantView);
		popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		
		shown = true;
		
	}
	
	/**
	 * Clears both flags before dismissing, so isShowing is already false when the designer is
	 * notified.
	 */
	private void resetState() {

		shown = false;
		keywordsOnly = false;
		dismissPopup();
		
	}
	
	/**
	 * Dismisses and forgets the window, then tells the designer the assistant is gone, even when
	 * no window existed.
	 */
	private void dismissPopup() {
		
		if (popupWindow != null) {
			
			if (popupWindow.isShowing()) popupWindow.dismiss();
			popupWindow = null;
			
		}

    if (DesignerApp.getDesignerOrNull() != null) {
      DesignerApp.getDesignerOrNull().applyDesignToViews(null);
      DesignerApp.getDesignerOrNull().setAssistantActive(false);
    }
		
	}
	
	private void buildPopup() {
		
		// Without an activity no inflater exists, so nothing is built and popupWindow keeps its
		// value.
		if (DesignerApp.getMainActivity() == null) return;

		LayoutInflater inflater = (LayoutInflater) DesignerApp.getMainActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// remove old popup
		if (popupWindow != null) {
			dismissPopup();
		}
		
		// inflate the view from xml
		View layout = inflater.inflate(LayoutResIds.assistant_popup, null, false);

		// Window covers the whole screen, and the last argument makes it focusable so the input
		// field can take keyboard input.
		popupWindow = new PopupWindow(
			layout,
      StyleHelper.getScreenWidth(),
      StyleHelper.getScreenHeight(),
			true 
		);

		assistantView = popupWindow.getContentView().findViewById(ResourceIds.assistantView);
		assistantView.setOnTouchListener(assistantView);
		
		inputField = popupWindow.getContentView().findViewById(ResourceIds.assistantInput);
		inputField.setVisibility(View.GONE);
		// This object receives the field's text changes, which start the keyword filter.
		inputField.addTextChangedListener(this);
		
		// Lets the designer react once the new views exist.
		if (DesignerApp.getDesignerOrNull() != null) {
			DesignerApp.getDesignerOrNull().onAssistantCreated();
		}

    // initialize metrics
		StyleHelper.updateKeyboardMetrics();
		
	}
	
	
	/**
	 * Maps each topic's lowercased label to its id; empty labels are skipped, and a label shared
	 * by two topics keeps the later id.
	 */
	private void buildKeywordMap() {

    // on first call: create map
		keywordMap = new HashMap();
		
		for (Integer i : new ArrayList<Integer>() {
			
			{
				
				add(700);
				add(701);
				add(702);
				add(703);
				add(704);
				add(705);
				add(706);
				add(707);
				add(708);
				add(709);
				add(710);
				add(711);
				add(405);
				add(404);
				add(406);
				add(2);
				add(3);
				add(4);
				add(100);
				add(101);
				add(102);
				add(103);
				add(104);
				add(105);
				add(106);
				add(107);
				add(200);
				add(201);
				add(202);
				add(203);
				add(204);
				add(205);
				add(206);
				add(208);
				add(209);
				add(207);
				add(300);
				add(301);
				add(303);
				add(304);
				add(305);
				add(306);
				add(307);
				add(309);
				add(310);
				add(311);
				add(312);
				add(315);
				add(316);
				add(317);
				add(318);
				add(319);
				add(320);
				add(321);
				add(322);
				add(323);
				add(324);
				add(400);
				add(401);
				add(403);
				add(600);
				
			}
			
		}) {
			// add the labels of the keys
			if (StringResources.getString2(MenuPage.labelRes(i)).length() > 0) {
				keywordMap.put(StringResources.getString2(MenuPage.labelRes(i)).toLowerCase(), i);
			}
		
		}
		
		// additional keywords
		keywordMap.put(StringResources.getString2(ResourceIds2.keyword_key_2).toLowerCase(), 2);
		// Extra keywords add more search words for topics 2, 106 and 206; topic 206 gets two.
		keywordMap.put(StringResources.getString2(ResourceIds2.keyword_key_106).toLowerCase(), 106);
		keywordMap.put(StringResources.getString2(ResourceIds2.keyword_key_206).toLowerCase(), 206);
		keywordMap.put(StringResources.getString2(ResourceIds2.keyword_key_206_alt).toLowerCase(), 206);
	}
	
	/**
	 * Resets flags and closes the window; only hide=true also drops the singleton, so a later show
	 * reuses the old object.
	 */
	public static void dismissInstance(boolean hide) {
		if (instance != null) {
			instance.resetState();
			if (hide) instance  = null;
		}
		
	}
	
	/**
	 * Static entry for filtering through a given instance.
	 */
	public static void filterInstance(AssistantPopup inst, CharSequence s) {
		inst.filterText(s);
		
	}

  private void filterText(CharSequence s) {
    filterKeywords(s);
  }
	
	@Override
	public void onTextChanged(final CharSequence s, int start, int before, int count) {
		
		// The counter goes up before the thread starts, so a slower earlier thread sees a lower
		// generation and its result is dropped.
		filterGeneration++;
		Thread t = new Thread(new TextTask(this, s));
		t.start();
		
	}
	

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

		
	}

	@Override
	public void afterTextChanged(Editable s) {

		
	}


}
