/*
 * Settings that a renderer reads and writes, covering excluded annotations, modifiers, debug mode,
 * receiver placement, type normalization and companion objects.
 */
package app.render;

import java.util.Set;

public interface RendererOptions {

    /**
     * Static helpers that read the override and open flags from the options' TypeRenderingOptions,
     * so callers need not fetch that object themselves.
     */
    public static abstract class RendererUtils {
        public static boolean isOverrideRendered(RendererOptions rendererOptions) {
            return rendererOptions.getTypeRenderingOptions().isOverride();
        }

        public static boolean isOpenRendered(RendererOptions rendererOptions) {
            return rendererOptions.getTypeRenderingOptions().isOpen();
        }
    }

    boolean isRenderingEnabled();

    boolean isDebugMode();

    void setExcludedAnnotations(Set excludedAnnotations);

    void setDebugMode(boolean debugMode);

    void setAnnotationArgumentsRendering(AnnotationArgumentsRendering annotationArgumentsRendering);

    void setModifiers(Set modifiers);

    void setPropertyRenderer(PropertyRenderer propertyRenderer);

    void setReceiverAfterName(boolean receiverAfterName);

    void setRenderCompanionObject(boolean renderCompanionObject);

    void setRenderUnabbreviated(boolean renderUnabbreviated);

    void setRenderUnitReturnType(boolean renderUnitReturnType);

    void setTypeNormalizer(TypeNormalizer typeNormalizer);

    /**
     * Only modifiers and debug mode can be read back through this interface; the other settings
     * here are write-only.
     */
    Set getModifiers();

    TypeRenderingOptions getTypeRenderingOptions();

    void setDefaultParameterValues(boolean defaultParameterValues);

    void setNestedClassifiers(boolean nestedClassifiers);

}
