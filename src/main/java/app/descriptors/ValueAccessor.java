/*
 * Named contract that adds a CallableId, returned by getAnnotationClassId, and a separate short
 * Name.
 */
package app.descriptors;

import kotlin.reflect.jvm.internal.impl.name.CallableId;
import kotlin.reflect.jvm.internal.impl.name.Name;

public interface ValueAccessor extends NamedDescriptor {
    CallableId getAnnotationClassId();
    Name getShortName();
}
