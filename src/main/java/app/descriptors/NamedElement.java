/*
 * Declaration contract that adds a Name; unlike NamedDescriptor, it is itself a Declaration.
 */
package app.descriptors;

import kotlin.reflect.jvm.internal.impl.name.Name;

public interface NamedElement extends Declaration {
    Name getName();
}
