/*
 * Property member contract reporting lateinit and const flags and the property's DescriptorType.
 */
package app.descriptors;

public interface PropertyDescriptor extends MemberDescriptor {
    boolean isLateinit();
    boolean isConst();
    DescriptorType getType();
}
