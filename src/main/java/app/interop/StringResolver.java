/*
 * Looks up string resources by name at run time. The lookup package is the one that owns
 * ResourceIds.resourceId, so names resolve in that package rather than in the caller's.
 */
package app.interop;

import android.content.Context;
import android.content.res.Resources;
import resources.ResourceIds;

public class StringResolver
{
    private final Resources resources;
    private final String packageName;

    public StringResolver(Context context) {
        Preconditions.checkNotNull(context);

        this.resources = context.getResources();
        // The package name is resolved once here and reused for every lookup.
        this.packageName = resources.getResourcePackageName(ResourceIds.resourceId);
    }


    // Looks up a string resource by name; returns null when it doesn't exist.
    public String getString(String name) {
        int stringId = resources.getIdentifier(
                name, "string", packageName);
        // getIdentifier returns 0 for an unknown name, so 0 is the "not found" check.
        return stringId == 0 ? null : resources.getString(stringId);
    }

}
