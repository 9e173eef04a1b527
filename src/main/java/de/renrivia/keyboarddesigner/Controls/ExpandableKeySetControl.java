/*
 * Shows a collapsible section: a header with title, state text, preview image and arrow buttons
 * above a body of child controls. Children are registered in groups, and setExpanded walks the
 * normal, always and optional lists. It gates each child on the expanded state, a group-specific
 * entitlement, and membership in the locked or hidden lists, then updates the sub mode and may
 * send collapsedAction. Clicks on the title, preview image or expand arrow toggle the state. The
 * left arrow sends expandedState with this control through KeyboardHandler.
 */
package de.renrivia.keyboarddesigner.Controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.core.DesignerApp;
import app.core.Entitlements;
import app.core.KeySequence;
import app.core.StringResources;
import app.core.StyleHelper;
import app.keyboard.FillStyle;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.ResourceIds;
import app.ui.AssistantPopup;
import app.ui.TabbedDialog;

// Collapsible section that shows or hides its child controls
public class ExpandableKeySetControl extends KeyViewStyler implements View.OnClickListener
{
	private final TextView titleText;
	private final TextView stateText;
	private final TextView toggleArrow;
	private final TextView leftArrow;
	private final Button applyButton;
	
	// Message ids sent through KeyboardHandler, 8 sends nothing
	private int collapsedAction = 8, expandedState;
	private boolean expanded = false;
	private final ImageView previewImage;
	private FillStyle[] previewColors;
	private boolean enabled = true;
	private RelativeLayout container;
	private int pressedRow = -1, pressedCol = -1;
	private boolean allowAll = true;
	private boolean isExpandedFlag = false;
	
	/**
	 * These lists are filled by field initializers, which run before the constructor body, so the
	 * setExpanded call in the constructor can iterate them.
	 */
	private List normalChildren = new ArrayList();
	private List alwaysChildren = new ArrayList();
	private List optionalChildren = new ArrayList();
	private List lockedChildren = new ArrayList();
	private List hiddenChildren = new ArrayList();

	public ExpandableKeySetControl(int title, View view)
	{
		this.rootView = view;

		headerView = view.findViewById(ResourceIds.header);
		captionView = StyleHelper.findTextView(ResourceIds.title, view);
		captionView.setText(StringResources.getString2(title));
		container = (RelativeLayout)view.findViewById(ResourceIds.sectionLayout);
		container.setBackgroundResource(DesignerApp.isDarkMode() ? DrawableResIds.kd6_expandable_key_set_background_universal : DrawableResIds.kd6_expandable_key_set_background_universal_background);

		super.container = view.findViewById(ResourceIds.body); 
		titleText = StyleHelper.styleTextDefault((TextView)view.findViewById(ResourceIds.valueText));
		titleText.setOnClickListener(this);
		titleText.setTag(this);
		
		previewImage = (ImageView)view.findViewById(ResourceIds.previewImage);
		previewImage.setOnClickListener(this);
		
		stateText = (TextView)view.findViewById(ResourceIds.subtitle);
		stateText.setTextColor(StyleHelper.getColor(DesignerApp.isDarkMode() ? 87 : 29)); 
	
		leftArrow = StyleHelper.styleTextButton((TextView)view.findViewById(ResourceIds.leftArrow), this);
		leftArrow.setVisibility(View.GONE);
		
		toggleArrow = StyleHelper.styleTextButton((TextView)view.findViewById(ResourceIds.expandToggle), this);
		// Runs while no children are registered and collapsedAction is still 8, so no child is
		// touched and no message is sent.
		setExpanded(false);
		toggleArrow.setOnClickListener(this);
		
		applyButton = StyleHelper.styleButton((Button)view.findViewById(ResourceIds.applyButton), this);
		StyleHelper.setButtonEnabled(applyButton, false);
	}
	
	@Override
	public void setVisible(boolean visible)
	{
		rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
		
		// Hiding walks the child lists directly and leaves isExpandedFlag alone. Showing again
		// restores the previous state through setExpanded, which also re-sends collapsedAction if
		// the section was expanded.
		if(visible == false)
		{
			Iterator iter = normalChildren.iterator();
			
			while(iter.hasNext())
			{
				KeyViewStyler control = (KeyViewStyler)iter.next();
				control.setVisible(false);
			}

			iter = alwaysChildren.iterator();
			
			while(iter.hasNext())
			{
				KeyViewStyler control = (KeyViewStyler)iter.next();
				control.setVisible(false);
			}

			iter = optionalChildren.iterator();
			
			while(iter.hasNext())
			{
				KeyViewStyler control = (KeyViewStyler)iter.next();
				control.setVisible(false);
			}
		}
		else
			setExpanded(isExpandedFlag);
	}
	
	/**
	 * Each add re-applies the current state so new children match it at once; on an expanded
	 * section this also sends collapsedAction again.
	 */
	public void addNormalChildren(KeyViewStyler...items)
	{
		normalChildren.addAll(Arrays.asList(items));
		setExpanded(isExpandedFlag);
	}
	
	public void addAlwaysChildren(KeyViewStyler...items)
	{
		alwaysChildren.addAll(Arrays.asList(items));
		setExpanded(isExpandedFlag);
	}

	@Override
    public void onClick(View view)
    {
		if(!enabled)
			return;

		// Apply only acts once pressedRow holds a value other than -1.
		if(view.getId() == ResourceIds.applyButton && pressedRow != -1)
			TabbedDialog.showWithTitle(captionView.getText().toString(), pressedRow, pressedCol);

		// The title text, preview image and arrow all toggle, since each registers this object as
		// its listener.
		if(view.getId() == ResourceIds.expandToggle || view.getId() == ResourceIds.valueText || view.getId() == ResourceIds.previewImage)
			setExpanded(!isExpandedFlag);
		
		// expandedState starts at 0, which is sent; only 8 suppresses the message.
		if(view.getId() == ResourceIds.leftArrow && expandedState != 8)
			KeyboardHandler.sendMessageWithObject(expandedState, this);
    }

	public boolean isExpanded()
	{
		return isExpandedFlag;
	}

	public void setCollapsedAction(int collapsedAction)
	{
		this.collapsedAction = collapsedAction;
	}
	
	public void setPreviewColors(FillStyle...colors)
	{
	    previewColors = colors;
		previewImage.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.GONE);
		// Each color gets a square of 30 dp. For example, if that comes to 90 px, three colors
		// make a 270 by 90 bitmap and color 1 fills x 90 to 180. An empty array still gets a 1 px
		// wide bitmap, since Bitmap.createBitmap rejects a width of 0.
		int size = (int)StyleHelper.dpToPixels(30.0f);
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, colors.length * size), size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		try
		{
			for(int i = 0; i < colors.length; i++)
			{
				// Tiled styles draw a size by size bitmap; others fill the square with their
				// Paint.
				if(colors[i].isTiled() == true)
					canvas.drawBitmap(colors[i].getBitmap(size, size), i * size, 0, null);
				else
					canvas.drawRect(i * size, 0, (i + 1)* size, size, colors[i].getPaint());
			}
		}
		catch(Exception e) {}
		
		previewImage.setImageBitmap(bmp);
	}
	
	public void setExpanded(boolean expanded)
	{
		isExpandedFlag = expanded;
		toggleArrow.setCompoundDrawablesWithIntrinsicBounds(StyleHelper.getIconDrawable(expanded == true ? DrawableResIds.kd6_image_button_ic_keyboard_arrow_up_black_24dp : DrawableResIds.kd6_image_button_ic_keyboard_arrow_down_black_24dp), null, null, null);
		
		Iterator iter = normalChildren.iterator();
			
		while(iter.hasNext())
		{
			KeyViewStyler control = (KeyViewStyler)iter.next();
			// A normal child shows only when the section is expanded. It must also be unlocked or
			// the build must be variant B, and it must be unhidden or the build must be a debug
			// build.
			control.setVisible(expanded == true && (lockedChildren.contains(control) == false || DesignerApp.isVariantB()) && (hiddenChildren.contains(control) == false || DesignerApp.isDebugBuild()));
		}

		iter = alwaysChildren.iterator();
					
		while(iter.hasNext())
		{
			KeyViewStyler control = (KeyViewStyler)iter.next();
			// Always children also need isPurchaseAllowed, and optional children below need
			// isLicenseValid; the lock and hidden rules are the same.
			control.setVisible(expanded == true && Entitlements.isPurchaseAllowed() && (lockedChildren.contains(control) == false || DesignerApp.isVariantB()) && (hiddenChildren.contains(control) == false || DesignerApp.isDebugBuild()));
		}
		
		iter = optionalChildren.iterator();
							
		while(iter.hasNext())
		{
			KeyViewStyler control = (KeyViewStyler)iter.next();
			control.setVisible(expanded == true && Entitlements.isLicenseValid() && (lockedChildren.contains(control) == false || DesignerApp.isVariantB()) && (hiddenChildren.contains(control) == false || DesignerApp.isDebugBuild()));
		}

		if(AssistantPopup.isShowing() == true)
		{
			// Any expand or collapse hides an assistant scene that waits for action 0 and has
			// input text.
			if(AssistantPopup.getWaitingActions() != null && AssistantPopup.getWaitingActions().contains(0) && AssistantPopup.hasInputText())
				AssistantPopup.hideScene();
		}

		updateSubMode(expanded ? 1 : 0);

		// collapsedAction is sent on every call with expanded true, including re-applies from
		// setVisible and the add methods, not just on a user toggle.
		if(expanded && collapsedAction != 8)
			KeyboardHandler.sendMessage(collapsedAction);
	}

	public void setEnabledState(boolean enabled)
	{
		StyleHelper.setTextColorForState(captionView, enabled);
		// Uses the same two backgrounds the constructor picks by dark mode, here picked by the
		// enabled flag.
		container.setBackgroundResource(enabled == true ? DrawableResIds.kd6_expandable_key_set_background_universal : DrawableResIds.kd6_expandable_key_set_background_universal_background);
		StyleHelper.styleTextDefault(titleText);
		StyleHelper.styleTextButton(toggleArrow, null);
		StyleHelper.styleTextButton(leftArrow, null);
		stateText.setTextColor(StyleHelper.getColor(enabled ? 87 : 29)); 
		refresh();
	}
	
	public void setStateText(int text)
	{
		stateText.setText(StringResources.getString2(text));
	}
	
	public void setSingleLineTitle()
	{
		titleText.setSingleLine();
	}
	
	public void setTitleText(String text)
	{
		titleText.setText(text);
	}
	
	public void setTitleFromItem(KeySequence item)
	{
		// A null item clears the title.
		titleText.setText(item == null ? "" : item.asCharSequence());
	}

	/**
	 * The lock hint names the product a locked section needs; it is shown as the state text.
	 */
	public void setLockHint(int hint)
	{
		setStateText(hint);
	}
}
