/*
 * The contract for any result that carries a Status.
 */
package play.services.api;

import com.google.android.gms.common.api.Status;

public interface Result {
	Status getStatus();
}
