/*
 * Declaration contract reporting visibility and the final, abstract and synthetic flags.
 */
package app.descriptors;

import kotlin.reflect.jvm.internal.impl.descriptors.Visibility;

public interface DeclarationDescriptor extends Declaration {
    boolean isFinal();
    Visibility getVisibility();
    boolean isAbstract();
    boolean isSynthetic();
}
