/*
 * Accepts a type only if it is a non-inline ClassType with an outer type; anything else, null
 * included, gives false.
 */
package app.descriptors;

public abstract class DescriptorUtils {

    public static final boolean isValidClass(DescriptorType type) {
        ClassType classType = type instanceof ClassType ? (ClassType) type : null;
        return classType != null && classType.getOuterType() != null && !classType.isInline();
    }
}
