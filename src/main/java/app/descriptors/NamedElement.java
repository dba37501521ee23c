package app.descriptors;

import names.Name;

/**
 * Declaration that exposes a single Name.
 */
public interface NamedElement extends Declaration {
    Name getName();
}
