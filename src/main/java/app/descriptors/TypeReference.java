/*
 * Descriptor type carrying a package name, raw type arguments, nullability, a classifier and a
 * debug name string.
 */
package app.descriptors;

import java.util.List;

public interface TypeReference extends DescriptorType {
    String getPackageName();
    List getArguments();
    boolean isNullableType();
    ClassifierKind getClassifier();
    String getDebugName();
}
