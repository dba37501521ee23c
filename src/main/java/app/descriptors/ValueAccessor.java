package app.descriptors;

import names.CallableId;
import names.Name;

/**
 * Named descriptor. getAnnotationClassId returns a CallableId, not a ClassId.
 */
public interface ValueAccessor extends NamedDescriptor {
    CallableId getAnnotationClassId();
    Name getShortName();
}
