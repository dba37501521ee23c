/*
 * Named contract that adds the DescriptorType of a receiver.
 */
package app.descriptors;

public interface ReceiverDescriptor extends NamedDescriptor {
    DescriptorType getReceiverType();
}
