package layers;

/** A layer of an animation composition, which contents are built for. */
public class Layer {
}
