/*
 * Read-only access to two lists of rights, implemented by ImmutableRightsPair.
 */
package app.rights;

import java.util.List;

public interface RightsPair {
    List getFirst();

    List getSecond();
}
