/*
 * Descriptor type that wraps another DescriptorType and exposes it.
 */
package app.descriptors;

public interface TypeWrapper extends DescriptorType {
    DescriptorType getUnderlyingType();
}
