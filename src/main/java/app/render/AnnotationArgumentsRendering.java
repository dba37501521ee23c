/*
 * Selects which annotation arguments are rendered: all, only non-synthesized, or none.
 */
package app.render;

public enum AnnotationArgumentsRendering {
    ALL,
    ONLY_NON_SYNTHESIZED,
    NONE
}
