/*
 * Holds one fully qualified name for PlatformDependent, created once when the class loads and
 * shared through a static getter.
 */
package classids;

import kotlin.reflect.jvm.internal.impl.name.FqName;

public abstract class PlatformClassIds {
    private static final FqName platformDependentId = new FqName("kotlin.internal.PlatformDependent");

    public static final FqName getPlatformDependentId() {
        return platformDependentId;
    }
}
