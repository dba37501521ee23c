/*
 * Minimal contract for anything reporting a Name, without extending Declaration.
 */
package app.descriptors;

import kotlin.reflect.jvm.internal.impl.name.Name;

public interface NamedDescriptor {
    Name getName();
}
