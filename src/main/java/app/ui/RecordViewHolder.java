/*
 * Caches the title, detail, icon and six action-button views of one RecordListAdapter row, stored
 * as the row's tag.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

class RecordViewHolder {
    TextView addButton;
    TextView detailText;
    TextView duplicateButton;
    ImageView iconView;
    TextView linkButton;
    TextView moveUpButton;
    TextView removeButton;
    TextView renameButton;
    TextView titleView;

    RecordViewHolder() {
    }
}
