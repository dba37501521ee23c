/*
 * Member contract reporting a DescriptorType and whether a default is present.
 */
package app.descriptors;

public interface TypedFlag extends MemberDescriptor {
    boolean hasDefault();
    DescriptorType getType();
}
