/*
 * Descriptor type exposing an outer type and an inline flag, both checked by
 * DescriptorUtils.isValidClass.
 */
package app.descriptors;

public interface ClassType extends DescriptorType {
    DescriptorType getOuterType();
    boolean isInline();
}
