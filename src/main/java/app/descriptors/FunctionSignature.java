/*
 * Declaration contract for a callable identified by a CallableId, with suspend and vararg flags,
 * an argument collection and a ClassMetadata from getKind.
 */
package app.descriptors;

import kotlin.reflect.jvm.internal.impl.name.CallableId;

import java.util.Collection;

public interface FunctionSignature extends Declaration {
    boolean isSuspend();
    ClassMetadata getKind();
    Collection getArguments();
    CallableId getCallableId();
    boolean isVararg();
}
