/*
 * Declaration contract that exposes its type parameters as a raw, untyped List.
 */
package app.descriptors;

import java.util.List;

public interface TypeParametersHolder extends Declaration {
    List getTypeParameters();
}
