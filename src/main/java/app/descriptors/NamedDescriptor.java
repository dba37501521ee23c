package app.descriptors;

import names.Name;

/**
 * Base contract for descriptors that expose only a Name.
 */
public interface NamedDescriptor {
    Name getName();
}
