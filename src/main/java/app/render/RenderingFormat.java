/*
 * Output formats for rendering: pretty, debug, or none.
 */
package app.render;

public enum RenderingFormat {
    PRETTY,
    DEBUG,
    NONE
}
