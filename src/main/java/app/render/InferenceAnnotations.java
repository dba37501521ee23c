/*
 * Singleton exposing a fixed set of two Kotlin internal annotation names, NoInfer and Exact.
 */
package app.render;

import kotlin.collections.SetsKt;
import kotlin.reflect.jvm.internal.impl.name.FqName;

import java.util.Set;

public final class InferenceAnnotations {

    public static final InferenceAnnotations INSTANCE = new InferenceAnnotations();

    private InferenceAnnotations() {
    }

    private static final Set<FqName> annotationFqNames = SetsKt.setOf(new FqName[]{new FqName("kotlin.internal.NoInfer"), new FqName("kotlin.internal.Exact")});

    /**
     * Returns the same set instance on every call.
     */
    public final Set<FqName> getAnnotations() {
        return annotationFqNames;
    }
}
