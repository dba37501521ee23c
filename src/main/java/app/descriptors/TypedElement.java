/*
 * Descriptor type that additionally exposes a TypeModel from the types package.
 */
package app.descriptors;

import types.TypeModel;

public interface TypedElement extends DescriptorType {

    TypeModel getType();
}
