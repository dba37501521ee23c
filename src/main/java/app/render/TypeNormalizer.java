package app.render;

/** Normalizes types before they are rendered. */
public interface TypeNormalizer {
}
