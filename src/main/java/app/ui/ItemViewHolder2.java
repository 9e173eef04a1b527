/*
 * Holds the four row TextViews that IntegerListAdapter caches as each row's tag.
 */
package app.ui;

import android.widget.TextView;

class ItemViewHolder2 {
    TextView count;
    TextView detail;
    TextView subtitle;
    TextView title;

    ItemViewHolder2() {
    }
}
