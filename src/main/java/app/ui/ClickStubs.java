/*
 * Abstract click listener base with two static hooks, onCancel and onDismiss, that do nothing.
 */
package app.ui;

import android.view.View;

public abstract class ClickStubs implements View.OnClickListener {
  public static void onCancel() {}

  public static void onDismiss() {}
}
