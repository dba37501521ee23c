/*
 * Declares lookups of class descriptors by class id, checks for whether a named class exists in a
 * package, and listing of a package's classes.
 */
package classids;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;

import kotlin.reflect.jvm.internal.impl.name.ClassId;
import kotlin.reflect.jvm.internal.impl.name.FqName;
import kotlin.reflect.jvm.internal.impl.name.Name;

import java.util.Collection;

public interface ClassResolver {
    ClassDescriptor resolveClass(ClassId classId);

    boolean hasClass(FqName packageName, Name name);

    /**
     * This returns a raw Collection, so callers must cast its elements themselves.
     */
    Collection listClasses(FqName packageName);
}
