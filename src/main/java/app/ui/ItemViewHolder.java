/*
 * Holds one grid cell's image, label and the theme it currently shows, so ImageListAdapter can
 * rebind recycled cells and its click handler can find the theme.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

import app.keyboard.KeyboardTheme;

public class ItemViewHolder {

    private ImageView image;
    private TextView label;
    private KeyboardTheme item;

    public ImageView getImage() {
        return image;
    }

    public KeyboardTheme getItem() {
        return item;
    }

    public TextView getLabel() {
        return label;
    }

    public void setImage(ImageView image) {
        this.image = image;
    }

    public void setItem(KeyboardTheme item) {
        this.item = item;
    }

    public void setLabel(TextView label) {
        this.label = label;
    }

}
