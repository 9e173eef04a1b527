/*
 * DialogFragment that shows the dialog given to newInstance or, when none was supplied, a blank
 * AlertDialog built once and reused. Cancel events are forwarded to the optional listener given at
 * creation.
 */
package common.api;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import internal.Checks;

/**
 * Fragment qui affiche la boîte de dialogue fournie, ou à défaut une boîte de dialogue vide.
 */
public class ErrorDialogFragment extends DialogFragment {
  // attributes
  private Dialog dialog;
  private OnCancelListener cancelListener;
  private Dialog defaultDialog;

  // construction
  public ErrorDialogFragment() {
    super();
  }

  public static ErrorDialogFragment newInstance(Dialog dialog, OnCancelListener cancelListener) {
    ErrorDialogFragment fragment = new ErrorDialogFragment();
    Dialog myDialog = (Dialog) Checks.checkNotNull(dialog, "Cannot display null dialog");
    // Clears the dialog's existing cancel and dismiss listeners, so cancellation reaches the
    // caller only through the listener stored below and onCancel.
    myDialog.setOnCancelListener(null);
    myDialog.setOnDismissListener(null);
    fragment.dialog = myDialog;
    if (cancelListener != null) {
      fragment.cancelListener = cancelListener;
    }
    return fragment;
  }

  // overridable
  @Override
  public void onCancel(DialogInterface dialog) {
    if (cancelListener != null) {
      cancelListener.onCancel(dialog);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = this.dialog;
    // The supplied dialog is held only in a field, so a fragment rebuilt through the no-argument
    // constructor lands here. It calls x0(false) and builds a default AlertDialog, which needs a
    // non-null context.
    if (dialog == null) {
      x0(false);
      if (defaultDialog == null) {
        defaultDialog = new AlertDialog.Builder((Context) Checks.checkNotNull(getContext())).create();
      }
      dialog = defaultDialog;
    }
    return dialog;
  }

  @Override
  public void z0(FragmentManager manager, String tag) {
    super.z0(manager, tag);
  }
}
