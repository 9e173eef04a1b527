/*
 * A checked exception that wraps a Status; its message joins the status code and message, such as
 * "8: " when the status message is null.
 */
package play.services.api;

import com.google.android.gms.common.api.Status;

public class StatusException extends Exception {
   protected final Status status;

   public StatusException(Status statusIn) {
      super(statusIn.getStatusCode() + ": " + (statusIn.getStatusMessage() != null ? statusIn.getStatusMessage() : ""));
      this.status = statusIn;
   }

   public Status getStatus() {
      return this.status;
   }
}
