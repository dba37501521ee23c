/*
 * Annotated declaration contract reporting a Name, a DescriptorType and a nullability flag.
 */
package app.descriptors;

import kotlin.reflect.jvm.internal.impl.name.Name;

public interface TypedValue2 extends AnnotatedDescriptor {

    Name getName();

    DescriptorType getType();

    boolean isNullable();
}
