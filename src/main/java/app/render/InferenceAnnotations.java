package app.render;

import names.QualifiedName;
import util.CollectionsUtil;

import java.util.Set;

/**
 * Singleton exposing the qualified names of the inference-related annotations.
 */
public final class InferenceAnnotations {

    public static final InferenceAnnotations INSTANCE = new InferenceAnnotations();

    private InferenceAnnotations() {
    }

    /**
     * A fixed set of two names, built once. getAnnotations returns this same set on every call.
     */
    private static final Set<QualifiedName> annotationFqNames = CollectionsUtil.setOf(new QualifiedName[]{new QualifiedName("kotlin.internal.NoInfer"), new QualifiedName("kotlin.internal.Exact")});

    public final Set<QualifiedName> getAnnotations() {
        return annotationFqNames;
    }
}
