/*
 * Declaration contract exposing annotations, an interface flag and a function lookup keyed by a
 * ClassId.
 */
package app.descriptors;

import kotlin.reflect.jvm.internal.impl.name.ClassId;

import java.util.Collection;

public interface AnnotatedDescriptor extends Declaration {
    Collection getAnnotations();
    boolean isInterface();
    FunctionSignature findFunction(ClassId annotationClassId);
}
