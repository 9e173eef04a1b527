/*
 * An unchecked exception whose message is "Missing " followed by the string form of the feature it
 * holds, for example "Missing null" when it is given null.
 */
package play.services.api;

import common.api.AccountInfo;

public final class MissingFeatureException extends UnsupportedOperationException {
   private final AccountInfo feature;

   public MissingFeatureException(AccountInfo featureIn) {
      this.feature = featureIn;
   }

   @Override
   public String getMessage() {
      return "Missing " + this.feature;
   }
}
