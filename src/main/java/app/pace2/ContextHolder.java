/*
 * Base for PACE stage results that holds one TerminalContext, reachable through a package-private
 * getter.
 */
package app.pace2;

import lombok.AccessLevel;
import lombok.Getter;

@Getter(AccessLevel.PACKAGE)
abstract class ContextHolder {

    private final TerminalContext context;

    ContextHolder(TerminalContext context) {
        this.context = context;
    }
}
