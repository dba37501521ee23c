package app.render;

/** How properties are rendered. */
public interface PropertyRenderer {
}
