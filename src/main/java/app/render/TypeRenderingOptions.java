package app.render;

/** Which modifiers the renderer writes. */
public interface TypeRenderingOptions {
    boolean isOverride();

    boolean isOpen();
}
