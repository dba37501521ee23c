/*
 * Annotated declaration contract exposing an owner ClassId, nested types, and members looked up by
 * a Block value passed as the name.
 */
package app.descriptors;

import kotlin.reflect.jvm.internal.impl.name.ClassId;
import functions.Block;

import java.util.Collection;

public interface ScopeProvider extends AnnotatedDescriptor, Declaration {
    ClassId getOwnerClassId();
    Collection getNestedTypes();
    Collection getMembersByName(Block name);
}
