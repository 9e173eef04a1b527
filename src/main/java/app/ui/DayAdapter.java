/*
 * Supplies the rows of the history dialog's two grids. In primary mode there is one row per design
 * history entry; in secondary mode there is at most one row, shown only when an archive exists for
 * the current design. Each row shows the entry's date, time and description, plus a button whose
 * icon marks the row as the current step, an earlier one or a later one. Its background colour
 * depends on dark mode and on whether the row is current. Button clicks come back to onClick,
 * which reads the row position from the button tag and either posts a message for the current step
 * or jumps the history to that step.
 */
package app.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import app.core.DesignerApp;
import app.core.Entitlements;
import app.core.FileStore;
import app.core.HistoryManager;
import app.core.ItemRecord;
import app.core.StyleHelper;
import app.res.DrawableResIds;
import app.res.KeyboardHandler;
import app.res.LayoutResIds;
import app.res.ResourceIds;

public class DayAdapter extends BaseAdapter implements View.OnClickListener {
  /**
   * Mode values passed to the constructor; getCount, getView and onClick compare the stored mode
   * against them.
   */
  public static int MODE_PRIMARY = 0;
  public static int MODE_SECONDARY = 1;
  private final LayoutInflater inflater;
  private final int mode;

  public DayAdapter(Context context, int mode) {
    this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    this.mode = mode;
  }

  @Override
  public int getCount() {
    // Secondary mode shows one row only when a current design exists and FileStore reports an
    // archive under its id string; with no design loaded the count is 0.
    return this.mode == MODE_PRIMARY
        ? HistoryManager.getDesignEntryCount()
        : (
            DesignerApp.getCurrentDesign() != null
                && FileStore.archiveExists(DesignerApp.getCurrentDesign().getId().toString())
                ? 1
                : 0
        );
  }

  @Override
  public Object getItem(int position) {
    // Rows are read straight from HistoryManager inside getView, so no item object is handed out
    // here.
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    // A recycled row view is reused as it is; the history entry layout is inflated only when none
    // is passed.
    if (convertView == null) {
      view = this.inflater.inflate(LayoutResIds.historyEntry, parent, false);
    }

    ItemRecord record;
    if (this.mode == MODE_PRIMARY) {
      record = HistoryManager.getDesignEntry(position);
    } else {
      // Secondary rows take their record from HistoryManager.snapshotDesign instead of the design
      // entry list.
      record = HistoryManager.snapshotDesign(position);
    }

    int currentStep;
    if (this.mode == MODE_PRIMARY) {
      currentStep = HistoryManager.getCurrentDesignStep();
    } else {
      // -1 never equals a row position, so no secondary row is styled as current.
      currentStep = -1;
    }

    boolean isCurrent;
    if (position == currentStep) {
      isCurrent = true;
    } else {
      isCurrent = false;
    }

    // Rows before the current step count as earlier; for example, current step 3 makes positions 0
    // to 2 earlier and 4 onward later. A null record or a null date leaves the date and time
    // fields empty instead of failing.
    boolean isEarlier = position < currentStep && this.mode != MODE_SECONDARY;
    StyleHelper.styleTextPrimary(view.findViewById(ResourceIds.entryDate))
        .setText(record != null && record.getDate() != null ? DateFormat.format("dd.MM.yy", record.getDate()) : "");
    StyleHelper.styleTextPrimary(view.findViewById(ResourceIds.entryTime))
        .setText(record != null && record.getDate() != null ? DateFormat.format("HH:mm:ss", record.getDate()) : "");
    StyleHelper.styleTextPrimary(view.findViewById(ResourceIds.entryDescription))
        .setText(record != null ? record.describe() : "");
    View entryButtonView;
    if (isCurrent) {
      entryButtonView =
          StyleHelper.styleImageButton(
              (ImageButton)view.findViewById(ResourceIds.entryButton),
              DrawableResIds.entryCurrentIcon,
              this);
      // The position goes into the tag so onClick can tell which row was tapped. When the record
      // is null and purchase is allowed, the diff check is skipped and the button stays visible.
      entryButtonView.setTag(position);
      // Hidden when not entitled or when the current entry has no differences
      entryButtonView.setVisibility(
          !Entitlements.isPurchaseAllowed()
                  || record != null && HistoryManager.getDesignDiffs(record).size() <= 0
              ? View.GONE
              : View.VISIBLE);
    } else {
      entryButtonView =
          StyleHelper.styleImageButton(
              (ImageButton)view.findViewById(ResourceIds.entryButton),
              isEarlier ? DrawableResIds.entryEarlierIcon : DrawableResIds.entryLaterIcon,
              this);
      // The button on a non-current row is always visible, because tapping it jumps to that step.
      entryButtonView.setTag(position);
      entryButtonView.setVisibility(View.VISIBLE);
    }

    // Each mode has its own pair of StyleHelper colours, one for the current row and one for the
    // rest.
    if (DesignerApp.isDarkMode()) {
      view.findViewById(ResourceIds.entryBackground)
          .setBackgroundColor(StyleHelper.getColor(isCurrent ? 88 : 73));
    } else {
      view.findViewById(ResourceIds.entryBackground)
          .setBackgroundColor(StyleHelper.getColor(isCurrent ? 21 : 4));
    }

    return view;
  }

  @Override
  public void onClick(View view) {
    // Views without a tag are ignored; the tag holds the row position set in getView.
    if (view.getTag() != null) {
      int position = (Integer)view.getTag();
      // Tapping the current step in primary mode does not move the history; it only posts code 192
      // with the position through KeyboardHandler.
      if (this.mode == MODE_PRIMARY && HistoryManager.getCurrentDesignStep() == position) {
        KeyboardHandler.sendMessageWithObject(192, view.getTag());
      } else if (HistoryManager.goToDesignStep(position, this.mode == MODE_SECONDARY)) {
        GridDialog.dismiss(true);
        if (DesignerApp.getDesignerOrNull() != null) {
          DesignerApp.getDesignerOrNull().updateDarkMode();
        }
      }
    }

  }
}
