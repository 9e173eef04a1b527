/*
 * Handler that, on message 1, checks availability against the application context and asks
 * ApiAvailability to show the error only when the returned code is resolvable; any other message
 * is only logged as a warning.
 */
package common.api;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import handler.BaseHandler;

/**
 * Handler qui, sur le message 1, vérifie la disponibilité et signale l'erreur si elle est résoluble.
 */
final class AvailabilityHandler
  extends BaseHandler {
  // private
  private final Context appContext;
  final ApiAvailability apiAvailability;

  // constructeur
  public AvailabilityHandler(ApiAvailability apiAvailability, Context context) {
    // Binds to the calling thread's looper when it has one, otherwise to the main looper, so the
    // handler can be built on a thread without a looper.
    super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
    this.apiAvailability = apiAvailability;
    this.appContext = context.getApplicationContext();
  }

  @Override
  public final void handleMessage(Message msg) {
    final int what = msg.what;
    if(what != 1) {
      Log.w("GoogleApiAvailability", "Don't know how to handle this message: " + what);

    } else {
      int code = this.apiAvailability.checkAvailability(this.appContext);
      if(this.apiAvailability.isResolvableError(code)) {
        this.apiAvailability.showError(this.appContext, code);
      }
    }
  }
}
