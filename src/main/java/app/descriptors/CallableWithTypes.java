/*
 * Member contract that also holds type parameters and adds a raw list of type arguments.
 */
package app.descriptors;

import java.util.List;

public interface CallableWithTypes extends MemberDescriptor, TypeParametersHolder {
    List getTypeArgs();
}
