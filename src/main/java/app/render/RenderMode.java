/*
 * Three rendering modes covering override, open, and combined open-override output.
 */
package app.render;

public enum RenderMode {
    RENDER_OVERRIDE,
    RENDER_OPEN,
    RENDER_OPEN_OVERRIDE
}
