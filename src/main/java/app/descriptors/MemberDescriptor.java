/*
 * Named, annotated declaration contract that also links to the ClassMetadata containing it.
 */
package app.descriptors;

public interface MemberDescriptor extends AnnotatedDescriptor, DeclarationDescriptor, NamedElement {
    ClassMetadata getContainingClass();
}
