/*
 * A callback contract with a single notice for when a connection is suspended.
 */
package play.services.api;

public interface ConnectionCallbacks {

    void onConnectionSuspended();
   
}
