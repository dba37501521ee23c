package app.descriptors;

/** A type as a descriptor refers to it. */
public interface DescriptorType {
}
