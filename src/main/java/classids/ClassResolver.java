package classids;

import descriptors.ClassDescriptor;

import names.ClassId;
import names.FqName;
import names.Name;

import java.util.Collection;

/**
 * Looks up class descriptors by id, and checks for or lists the classes in a package.
 */
public interface ClassResolver {
    ClassDescriptor resolveClass(ClassId classId);

    boolean hasClass(FqName packageName, Name name);

    Collection listClasses(FqName packageName);
}
