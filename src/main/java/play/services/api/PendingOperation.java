/*
 * Abstracts an operation whose result comes later: callers either register a callback that
 * receives a Status, or block in await for at most the given timeout.
 */
package play.services.api;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

public abstract class PendingOperation {

   public abstract void setResultCallback(final ResultCallback callback);
   
   public abstract Result await(long timeout, TimeUnit units);

   public interface ResultCallback {

        void onResult(Status status);
    }
   
}
