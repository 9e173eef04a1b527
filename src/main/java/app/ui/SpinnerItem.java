/*
 * Holds the texts, optional image source, flags and attached data object for one spinner entry,
 * read by SpinnerItemAdapter to fill its rows. The int constructors resolve string resources
 * through StringResources, and the label is the one text field that can be blanked later.
 * getBitmap builds the row image on demand from whichever image source is set, and hasImage
 * applies the same test. clearDuplicateLabels blanks labels repeated by consecutive items so a
 * grouped list shows each label once.
 */
package app.ui;

import android.graphics.Bitmap;

import app.core.FileUtils;
import app.core.StyleHelper;
import app.core.StringResources;

import java.util.List;

public class SpinnerItem {
	private final String caption;
	private final String footer;
	private final String summary;
	private String labelText;
	private final String imagePath;
	private final String imageUri;
	private final boolean highlighted;
    private final boolean tinted;
	/**
	 * Computed once when the class is initialised, from 20 dp.
	 */
	private final static int iconSize = (int) StyleHelper.dpToPixels(20);
    /**
     * The adapter shows its badge view for any value other than -1, so with this default of 8 the
     * badge is visible unless the field is changed.
     */
    int badgeCount = 8;
    Object data;

    public SpinnerItem(
			Object data,
			String imagePath,
			String imageUri,
			String label,
			String summary,
			String footer,
			String caption,
            boolean highlighted,
            boolean tinted) {
		this.data = data;
		this.labelText = label;
		this.imagePath = imagePath;
		this.imageUri = imageUri;
		this.summary = summary;
		this.footer = footer;
		this.caption = caption;
		this.highlighted = highlighted;
        this.tinted = tinted;
    }

	public SpinnerItem(Object data, String imagePath, int labelRes, String summary, int footerRes, int captionRes, boolean highlighted) {
		// Label, footer and caption come from string resources; imageUri is null so only imagePath
		// can supply an image, and tinted defaults to true.
		this(data, imagePath, null, StringResources.getString2(labelRes), summary, StringResources.getString2(footerRes), StringResources.getString2(captionRes), highlighted, true);
	}

    public SpinnerItem(Object data, String imagePath, int labelRes, String summary, int footerRes, int captionRes, boolean highlighted, boolean tinted) {
        this(data, imagePath, null, StringResources.getString2(labelRes), summary, StringResources.getString2(footerRes), StringResources.getString2(captionRes), highlighted, tinted);
    }

	public SpinnerItem(String label, String footer, int labelRes) {
		// The label string doubles as the data object, the image URI and the summary, while
		// labelRes supplies the shown label; such items are selectable, untinted and have an empty
		// caption.
		this(label, null, label, StringResources.getString2(labelRes), label, footer, "", true, false);
    }

	public static void clearDuplicateLabels(List<SpinnerItem> items) {
		// Only the last kept label is compared, so labels A, A, B, A become A, "", B, A; starting
		// from an empty string also leaves leading empty labels unchanged.
		String previousLabel = "";
		for (SpinnerItem item : items) {
			if (previousLabel.equals(item.getLabel())) {
				item.clearLabel();
			}
			else {
				previousLabel = item.getLabel();
			}
		}
	}

	public void clearLabel() {
		this.labelText = "";
	}

	public int getBadgeCount() {
		return badgeCount;
	}

	public String getLabel() {
		return labelText;
	}

	public String getFooter() {
		return footer;
	}

	public Bitmap getBitmap() {
		// Takes the first non-empty source: imagePath goes to createTextIcon at iconSize with
		// paint 39, else the imageUri file is scaled to 60 dp square, else a blank 10x10 ARGB
		// bitmap is returned.
		return imagePath != null && imagePath.length() > 0 ? StyleHelper.createTextIcon(imagePath, iconSize, StyleHelper.getPaint(39))
				: imageUri != null && imageUri.length() > 0 ? FileUtils.createScaledImage(FileUtils.getImageFile(imageUri), (int)StyleHelper.dpToPixels(60), (int)StyleHelper.dpToPixels(60), true)
						: Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
	}

	public String getCaption() {
		return caption;
	}

	public String getSummary() {
		return summary;
	}

	public Object getData() {
		return data;
	}

    public boolean isTinted() {
        return tinted;
    }

	public boolean hasImage() {
		// Uses the same non-empty tests as getBitmap, so it is false exactly when getBitmap falls
		// back to the blank bitmap.
		return imagePath != null && imagePath.length() > 0 || imageUri != null && imageUri.length() > 0;
	}

	public boolean isSelectable() {
		// The highlighted flag doubles as selectability; the adapter's isEnabled uses it to enable
		// or disable rows.
		return highlighted;
	}

}
