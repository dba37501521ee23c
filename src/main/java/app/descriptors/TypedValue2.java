package app.descriptors;

import names.Name;

/**
 * Named, typed and annotated descriptor that also reports its nullability.
 */
public interface TypedValue2 extends AnnotatedDescriptor {

    Name getName();

    DescriptorType getType();

    boolean isNullable();
}
