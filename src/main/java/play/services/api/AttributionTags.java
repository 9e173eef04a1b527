package play.services.api;

import android.content.Context;

/** 
 * Returns the attribution tag of a context.
 */
public abstract class AttributionTags {
    /**
     * Context.getAttributionTag exists only from API 30 on, and it returns null for a context that
     * has no attribution tag.
     */
    public static String getAttributionTag(Context context) {
        return context.getAttributionTag();
    }
}
