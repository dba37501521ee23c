/*
 * Function member contract with type parameters, a suspend flag, a raw parameter list, a return
 * type and an extension receiver.
 */
package app.descriptors;

import java.util.List;

public interface FunctionDescriptor extends MemberDescriptor, TypeParametersHolder {
    boolean isSuspendFunction();
    List getParameterList();
    DescriptorType getReturnType();
    NamedDescriptor getExtensionReceiver();
}
