/*
 * Named contract that exposes a raw list of value parameters.
 */
package app.descriptors;

import java.util.List;

public interface ValueList extends NamedDescriptor {
    List getValueParameters();
}
