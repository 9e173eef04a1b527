/*
 * Declares the base for a client that registers callbacks and exposes the Looper it runs on,
 * together with listener interfaces for connection events and connection failures.
 */
package play.services.api;

import android.os.Looper;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class ClientHolder {
	
   /**
    * Weak keys drop an entry once nothing else holds its client strongly.
    */
   private static final Set activeClients = Collections.newSetFromMap(new WeakHashMap<>());

   public abstract com.google.android.gms.common.api.internal.b_2 register(com.google.android.gms.common.api.internal.b_2 callback);

   public abstract Looper getLooper();

   public interface ConnectionFailedListener extends connection.BaseConnectionFailedListener {
   }

   public interface ConnectionListener extends connection.BaseConnectionListener {
   }
   
}
