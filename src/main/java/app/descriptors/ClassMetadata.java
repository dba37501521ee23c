/*
 * Class-level declaration contract combining classifier, declaration and type-parameter views; it
 * exposes raw collections of nested classes, functions, properties, constructors, members,
 * inherited types and sealed subclasses, plus modifier flags and a companion object.
 */
package app.descriptors;

import kotlin.reflect.jvm.internal.impl.name.ClassId;

import java.util.Collection;

public interface ClassMetadata extends ClassifierKind, DeclarationDescriptor, TypeParametersHolder {
    Collection getNestedClasses();
    Collection getFunctions();
    ClassId getClassId();
    ClassMetadata getCompanionObject();
    boolean isValue();
    boolean isExpect();
    boolean isFun();
    boolean isData();
    boolean isSealed();
    boolean isAnnotationClass();
    Collection getProperties();
    Collection getSealedSubclasses();
    Retention getClassKind();
    Collection getConstructors();
    Collection getMembers();
    Collection getInheritedTypes();
}
